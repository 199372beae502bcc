/*
 * Handles a JSON command by forwarding its parameters to the CertVerifier delegate's
 * verifyCertChainForHost and returning that call's result; its checked exceptions propagate to the
 * caller.
 */
package com.prinevia;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.json.JSONArray;
import org.json.JSONException;

public class CertificateCommandHandler implements JsonCommand {
    public final CertVerifier delegate;

    public CertificateCommandHandler(CertVerifier delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object execute(JSONArray innerParams) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, CertificateException, JSONException {

        // Index 0 is read as a string, and indexes 1 and 2 as arrays, which optJSONArray gives as
        // null when absent or not arrays.
        return delegate.verifyCertChainForHost(delegate.optString(innerParams, 0),
                innerParams.optJSONArray(1), innerParams.optJSONArray(2));
    }
}
