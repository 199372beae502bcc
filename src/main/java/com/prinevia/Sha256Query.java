/*
 * JSON command returning the Base64 SHA-256 digest of opts[0]. When opts[1] is true the input is
 * Base64-decoded first and those raw bytes are hashed; otherwise the string's bytes in the
 * platform default charset are hashed.
 */
package com.prinevia;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;

public class Sha256Query implements JsonCommand {
  public final CertVerifier source;

  public Sha256Query(CertVerifier verifier) {
    source = verifier;
  }

  @Override
  public Object execute(JSONArray opts) throws NoSuchAlgorithmException {
    String in = source.optString(opts, 0);
    // A missing second option defaults to false, so opts[0] is treated as plain text.
    boolean input = opts.optBoolean(1, false);
    String output;
    if (input) {
      final byte[] data = Base64.decode(in, Base64.DEFAULT);
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      md.update(data, 0, data.length);
      // The 32-byte digest becomes a 44-character string, and NO_WRAP keeps it on one line.
      output = Base64.encodeToString(md.digest(),Base64.NO_WRAP);
    } else {
      final byte[] data = in.getBytes();
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      md.update(data, 0, data.length);
      output = Base64.encodeToString(md.digest(),Base64.NO_WRAP);
    }
    return output;
  }
}
