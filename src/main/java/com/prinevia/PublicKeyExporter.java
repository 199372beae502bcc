/*
 * Turns the certificate given as the first command argument into a Base64 public key string. Input
 * containing a BEGIN CERTIFICATE marker is read as PEM text; anything else is Base64-decoded to
 * DER. The platform X.509 factory parses it, and a BC-provider factory is tried if that fails. If
 * the second argument is true, the key's full encoding is returned. Otherwise RSA yields its
 * modulus, DSA its Y, EC its uncompressed point, and other algorithms their encoding, each passed
 * through CertVerifier.stripLeadingZeros.
 */
package com.prinevia;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Collection;

import org.json.JSONArray;

public class PublicKeyExporter implements JsonCommand {
    public final CertVerifier keyStore;
    public PublicKeyExporter(final CertVerifier keyStore){
        this.keyStore = keyStore;
    }

    @Override
    public Object execute(JSONArray args) throws IOException, NoSuchProviderException, CertificateException {
        String value = this.keyStore.optString(args,0);
        // optBoolean returns false when the second argument is missing.
        boolean base64 = args.optBoolean(1);
        ByteArrayInputStream stream = null;
        if (value.contains("BEGIN CERTIFICATE")) {
            stream = new ByteArrayInputStream(value.getBytes());
        } else {
            // Is Base64
            byte[] certBytes = Base64.decode(value, Base64.DEFAULT);
            stream =  new ByteArrayInputStream (certBytes);
        }
        PublicKey pubKey;
        try{
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            Collection<? extends Certificate> certs = certificateFactory.generateCertificates(stream);
            // Only the first certificate is used, even when the input holds a chain.
            pubKey = certs.toArray(new Certificate[0])[0].getPublicKey();
        }
        catch (Exception exe){
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509", "BC");
            Collection<? extends Certificate> certs = certificateFactory.generateCertificates(stream);
            pubKey = certs.toArray(new Certificate[0])[0].getPublicKey();
        }
        String result;
        if (base64) {
            // getEncoded gives the X.509 SubjectPublicKeyInfo bytes, so this form keeps the
            // algorithm identifier.
            result = Base64.encodeToString(pubKey.getEncoded(), Base64.NO_WRAP);
        }
        else {
            // if RSA public key is requested
            if (pubKey.getAlgorithm ().equalsIgnoreCase ("RSA")) {
                BigInteger n = ((RSAPublicKey)pubKey).getModulus ();
                // toByteArray is two's-complement and adds a zero sign byte when the top bit is
                // set, so a 2048-bit modulus gives 257 bytes before CertVerifier.stripLeadingZeros
                // processes them.
                result = Base64.encodeToString (CertVerifier.stripLeadingZeros(n.toByteArray()), Base64.NO_WRAP);
            }
            else if(pubKey.getAlgorithm ().equalsIgnoreCase ("DSA")) {
                BigInteger n = ((DSAPublicKey)pubKey).getY();
                result = Base64.encodeToString (CertVerifier.stripLeadingZeros(n.toByteArray ()), Base64.NO_WRAP);
            }
            else if (pubKey.getAlgorithm ().equalsIgnoreCase ("EC")) {
                // return the Elliptic Curve Public Key as Base64 of the bytes 04|affineX|affineY
                ECPublicKey ellipticPublicKey = (ECPublicKey) pubKey;
                // Gives the coordinate length in whole bytes by rounding the field size up: a
                // 256-bit field gives (256+7)/8 = 32, and a 521-bit field gives 66.
                int coordLength = (ellipticPublicKey.getParams().getCurve().getField().getFieldSize() + 7) / 8;
                // Each coordinate is right-aligned in a zero-filled array of coordLength bytes so
                // that X and Y have equal, fixed widths; for example, a 31-byte X lands at offsets
                // 1 to 31 of a 32-byte array.
                byte[] keyX = toFixedLength(CertVerifier.stripLeadingZeros(ellipticPublicKey.getW().getAffineX().toByteArray()), coordLength);
                byte[] keyY = toFixedLength(CertVerifier.stripLeadingZeros(ellipticPublicKey.getW().getAffineY().toByteArray()), coordLength);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                byteStream.write(4); // uncompressed point marker
                byteStream.write(keyX);
                byteStream.write(keyY);
                result = Base64.encodeToString(CertVerifier.stripLeadingZeros(byteStream.toByteArray()), Base64.NO_WRAP);
            }
            else {
                result = Base64.encodeToString (CertVerifier.stripLeadingZeros(pubKey.getEncoded()), Base64.NO_WRAP);
            }
        }
        return result;
    }

    /**
     * Copies value into the low-order end of a new array of the given length, padding the front
     * with zeros.
     */
    private static byte[] toFixedLength(byte[] value, int length) {
        byte[] out = new byte[length];
        System.arraycopy(value, 0, out, length - value.length, value.length);
        return out;
    }
}
