/*
 * JSON command that returns a file's contents as a string. The path comes from opts[0], either
 * from an object's filePath field or from the element's string form. Paths under /proc/ go through
 * the KnoxPolicyManager's readProcFile, and all others are read directly in 4 KB chunks.
 */
package com.prinevia;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileReadQuery implements JsonCommand {
  public final KnoxPolicyManager procReader;

  public FileReadQuery(KnoxPolicyManager reader) {
    procReader = reader;
  }

  @Override
  public Object execute(JSONArray opts) throws IOException, JSONException {
    String result = "";
    KnoxPolicyManager reader = procReader;
    String path_ = "";
    // opts.get(0) throws JSONException when the array is empty.
    Object fp = opts.get(0);
    if (fp instanceof JSONObject) {
      path_ = ((JSONObject) fp).getString("filePath");
    } else {
      path_ = fp.toString();
    }
    final String path = path_;
    if (path.startsWith("/proc/")) {
      result = reader.readProcFile(path);
    } else {
      // A missing or unreadable file throws IOException to the caller; try-with-resources closes
      // the stream either way.
      try (final FileInputStream file = new FileInputStream(path)) {
        byte[] buf = new byte[4096];
        int len;
        ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        while ((len = file.read(buf)) > 0) {
          baos.write(buf, 0, len);
        }
        // Bytes are decoded with the platform default charset.
        result = new String(baos.toByteArray());
      }
    }
    return result;
  }
}
