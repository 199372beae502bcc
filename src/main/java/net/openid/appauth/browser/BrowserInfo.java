package net.openid.appauth.browser;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * A description of an installed browser application.
 */
public class BrowserInfo {

    /**
     * The package name of the browser app.
     */
    public final String packageName;

    /**
     * A set of Base64 encoded SHA-512 hashes of the signatures of the app.
     *
     * @see BrowserInfo#hashSignature(Signature)
     */
    public final Set<String> signatureHashes;

    /**
     * The version name of the app (See also: {@link PackageInfo#versionName}).
     */
    public final String versionName;

    /**
     * True if the browser supports Custom Tabs, false otherwise.
     */
    public final Boolean customTabsSupported;

    /**
     * Constructs an instance of {@link BrowserInfo} by inspecting a {@link PackageInfo} instance.
     *
     * @param packageInfo The package information to analyze.
     * @param customTabSupport True if custom tab support was detected.
     */
    public BrowserInfo(PackageInfo packageInfo, boolean customTabSupport) {
        // packageInfo.signatures is only filled when fetched with GET_SIGNATURES. A null array
        // makes hashSignatures throw.
        this(packageInfo.packageName,
                hashSignatures(packageInfo.signatures),
                packageInfo.versionName,
                customTabSupport);
    }

    public BrowserInfo(String packageName, Set<String> signatureHashes,
            String versionName, boolean customTabsSupported) {
        this.packageName = packageName;
        this.signatureHashes = signatureHashes;
        this.versionName = versionName;
        // Boxed from a primitive, so this field is never null and holds the cached Boolean.TRUE or
        // Boolean.FALSE.
        this.customTabsSupported = customTabsSupported;
    }

    /**
     * Calculates a Base64 encoded SHA-512 hash of the specified signature.
     */
    public static String hashSignature(Signature signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            byte[] hashBytes = digest.digest(signature.toByteArray());
            // NO_WRAP keeps the hash on one line. URL_SAFE uses '-' and '_' instead of '+' and
            // '/', so stored hashes must use the same alphabet to match.
            return Base64.encodeToString(hashBytes, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (NoSuchAlgorithmException noSuchAlg) {
            throw new IllegalStateException("Platform does not supportSHA-512 hashing");
        }
    }

    public static Set<String> hashSignatures(Signature[] signatures) {
        // The set collapses duplicate signatures, and an empty array yields an empty set.
        Set<String> result = new HashSet<>();
        for(Signature signature : signatures) {
            result.add(hashSignature(signature));
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (obj instanceof BrowserInfo) {
            BrowserInfo other = (BrowserInfo) obj;
            // packageName and versionName must be non-null here, or this throws
            // NullPointerException. The customTabsSupported check with == works because both sides
            // are cached Boolean instances.
            return this.packageName.equals(other.packageName) &&
                    this.versionName.equals(other.versionName) &&
                    this.customTabsSupported == other.customTabsSupported &&
                    this.signatureHashes.equals(other.signatureHashes);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Fields are mixed with multiplier 92821, and int overflow wraps silently. Each signature
        // hash is folded in turn in the set's iteration order.
        int result = packageName.hashCode() * 92821;
        result += versionName.hashCode();
        result *= 92821;
        result += customTabsSupported ? 1 : 0;
        for(String hash : signatureHashes) {
            result *= 92821;
            result += hash.hashCode();
        }
        return result;
    }
}
