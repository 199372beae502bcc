/*
 * Creates the PKCE values used in the authorization code flow: a random verifier, the challenge
 * derived from it, and the method name that tells the server how the two relate. createVerifier's
 * output goes to deriveChallenge, and the challenge and the method name go into the authorization
 * URL. deriveChallenge and getChallengeMethod each check for SHA-256 on their own and reach the
 * same answer: both choose hashing when it is available and fall back to plain otherwise.
 */
package com.prinevia.zips.oauth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * Utilities related to Proof Key for Code Exchange (PKCE).
 */
public class PkceUtil {

    /**
     * The allowed verifier form: unreserved characters only, 43 to 128 of them.
     */
    private static final Pattern verifierPattern =
            Pattern.compile("^[0-9a-zA-Z\\-\\.\\_\\~]{43,128}$");

    /**
     * Generates a high-entropy cryptographic verifier string, for use in the PKCE protocol.
     */
    public static String createVerifier() {
        // 64 random bytes encode to 86 unpadded Base64 characters, inside the 43 to 128 range.
        return randomUrlSafe(new SecureRandom(), 64);

    }

    /**
     * Generates a URL-safe string from the given source of randomness, using the given number of
     * bytes of entropy.
     */
    public static String randomUrlSafe(SecureRandom random, int numBytes) {
        byte[] randomBytes = new byte[numBytes];
        random.nextBytes(randomBytes);
        // URL_SAFE uses "-" and "_" in place of "+" and "/", NO_PADDING drops "=", and NO_WRAP
        // omits newlines, so the output fits the verifier character set and can go in a URL
        // unescaped.
        return Base64.encodeToString(randomBytes,
                Base64.URL_SAFE|Base64.NO_PADDING|Base64.NO_WRAP);
    }

    /**
     * The code challenge sent with the authorization request: the URL-safe Base64 SHA-256 of the
     * verifier (S256), or the verifier itself where SHA-256 is missing (plain), as
     * getChallengeMethod() names it.
     */
    public static String deriveChallenge(String verifier) {
        try {
            // The 32-byte SHA-256 digest encodes to 43 characters. US_ASCII is enough because the
            // verifier contains only ASCII characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, Base64.URL_SAFE|Base64.NO_PADDING|Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException impossible) {
            return verifier;
        }
    }

    public static String getChallengeMethod() {
        try {
            MessageDigest.getInstance("SHA-256");
            return "S256";
        } catch (NoSuchAlgorithmException impossible) {
            return "plain";
	    }
    }
}
