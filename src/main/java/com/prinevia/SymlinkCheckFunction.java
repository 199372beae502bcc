package com.prinevia;

import java.io.File;

import org.json.JSONArray;

/**
 * Command that reports whether its first argument's path changes when it is made canonical.
 */
public class SymlinkCheckFunction implements JsonCommand {

    public final EncryptionStateChecker pathHelper;

    public SymlinkCheckFunction(EncryptionStateChecker helper) {
        pathHelper = helper;
    }

    @Override
    public Object execute(JSONArray args) {
        String input = pathHelper.optString(args, 0);
        try {
            File testPath = new File(input);
            File canPath = testPath.getCanonicalFile();
            File absPath = testPath.getAbsoluteFile();
            // Canonicalizing resolves symbolic links as well as "." and "..", so "/a/../b" also
            // gives true. Any exception, such as an I/O error, gives false.
            return !(canPath.equals(absPath));
        } catch (Exception ex) {
            return false;
        }
    }

}
