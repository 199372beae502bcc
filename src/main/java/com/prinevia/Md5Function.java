/*
 * Command that returns the MD5 digest of its first argument as unwrapped Base64 text, which is
 * always 24 characters since the digest is 16 bytes.
 */
package com.prinevia;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;

public class Md5Function implements JsonCommand {

    public final CertVerifier argReader;

    public Md5Function(CertVerifier parser) {
        this.argReader = parser;
    }

    @Override
    public Object execute(JSONArray args)
            throws NoSuchAlgorithmException {
        String argument = argReader.optString(args, 0);
        String encoded = "";

        // When the second argument is true, the first is Base64-decoded and its bytes are hashed;
        // otherwise the string's bytes in the default charset are hashed.
        if (args.optBoolean(1, false)) {
            byte[] dataByteArray = Base64.decode(argument, Base64.DEFAULT);
            MessageDigest md5er = MessageDigest.getInstance("MD5");

            md5er.update(dataByteArray, 0, dataByteArray.length);
            byte[] hash = md5er.digest();

            encoded = Base64.encodeToString(hash, Base64.NO_WRAP);
        } else {
            byte[] dataByteArray = argument.getBytes();
            MessageDigest md5er = MessageDigest.getInstance("MD5");

            md5er.update(dataByteArray, 0, dataByteArray.length);
            byte[] hash = md5er.digest();

            encoded = Base64.encodeToString(hash, Base64.NO_WRAP);
        }

        return encoded;
    }
}
