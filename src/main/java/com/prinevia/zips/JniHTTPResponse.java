/*
 * Plain holder for an HTTP result: status, headers, body, exception text and certificate data,
 * readable through the getters or the public fields directly.
 */
package com.prinevia.zips;

public class JniHTTPResponse {

    /**
     * Starts with status 0, every reference null and hasWhitelistCert false, so fields that are
     * never set read as those values.
     */
    public JniHTTPResponse(){
        body = null;
        cert = null;
        headers = null;
        exception=null;
        status=0;
        hashCert = null;
        hasWhitelistCert = false;
    }
    public int status;
    public String[] headers;
    public byte[] body;
    public String exception;
    public byte[] cert;
    public String hashCert;
    public boolean hasWhitelistCert;


    public int getStatus()
    {
         return status;
    }

    public String[] getHeaders()
    {
        return headers;

    }

    public byte[] getBody()
    {
        return  body;
    }

    public String getException()
    {
        return  exception;
    }

    public byte[] getCert(){
        return cert;
    }

    public String getHashCert(){
        return hashCert;
    }

    public boolean isHasWhitelistCert(){
        return  hasWhitelistCert;
    }
}
