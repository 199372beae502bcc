/*
 * JSON command that decrypts a file into a destination path. The arguments are source, password
 * and destination, and source and destination may each be a path string or an object with a
 * "filePath" field. The whole source is decrypted into memory, written to a temporary sibling
 * file, and then renamed onto the destination. The rename result is returned.
 */
package com.prinevia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies a file as if it were moved, but it decrypts the file in the process.
 * The decrypted data is written to an intermediate file before moving it to
 * the final destination.
 *
 */
public class FileDecryptCopier implements JsonCommand {
    public final CertVerifier arrayReader;

    public FileDecryptCopier(CertVerifier arrayReader) {
        this.arrayReader = arrayReader;
    }

    @Override
    public Object execute(JSONArray args) throws IOException, GeneralSecurityException, JSONException {
        Object sourceObj = this.arrayReader.optObject( args, 0);
        String password = this.arrayReader.optString( args, 1);
        Object destinationObj = this.arrayReader.optObject( args, 2);

        // A JSONObject must contain "filePath", or getString throws JSONException. Any other value
        // is used through toString.
        String sourcePath = sourceObj instanceof JSONObject ?
                ((JSONObject) sourceObj).getString("filePath") : sourceObj.toString();

        String destinationPath = destinationObj instanceof JSONObject ?
                ((JSONObject) destinationObj).getString("filePath") : destinationObj.toString();

        byte[] ret;
        try (FileInputStream fio = new FileInputStream( sourcePath )) {
            ret = DataUtils.decryptStream(fio, password);
        }

        // The random suffix is appended to the full path, so "/d/out.bin" becomes something like
        // "/d/out.binAb3dE9fQ". That keeps the temporary file in the destination directory, on the
        // same filesystem the rename needs.
        String tmpFile = destinationPath + CertVerifier.randomAlphanumeric(8);
        try (FileOutputStream fos = new FileOutputStream( tmpFile )) {
            byte[] retB = ret;
            fos.write(retB);
        }
        File tmpF = new File( tmpFile );
        // renameTo reports failure by returning false rather than throwing, and that boolean is
        // what the caller receives.
        boolean successful = tmpF.renameTo( new File( destinationPath ) );
        return successful;
    }

}
