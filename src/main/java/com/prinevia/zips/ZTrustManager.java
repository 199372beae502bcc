/*
 * Checks a server's TLS certificate chain against pins. Each certificate's public key is hashed
 * with SHA-256 and Base64-encoded, and the chain is accepted only if PinnedCertStore recognizes
 * that key hash or the chain itself; otherwise checkServerTrusted throws CertificateException. The
 * last chain checked and the whitelist result are kept in public fields that callers can read
 * after the handshake. Client chains are not checked.
 */
package com.prinevia.zips;

import android.util.Base64;

import com.prinevia.zdetection.apisecurity.PinnedCertStore;
import com.prinevia.zlog.ZLog;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class ZTrustManager implements X509TrustManager {

	/**
	 * Overwritten for every certificate the loop examines, so it holds the result for the first
	 * pinned certificate, or for the last certificate if none was pinned.
	 */
	public boolean isWhitelistCertFound = false;
	/**
	 * Set to true before any pin check, so it stays true even when checkServerTrusted then throws.
	 */
	public boolean isServerCertValid = false;
	/**
	 * Stays null until the first checkServerTrusted call, so getAcceptedIssuers and
	 * getCertAccepted return null before then.
	 */
	public X509Certificate[] certAccepted;

	public ZTrustManager() {
	}

	@Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] certificates, final String authType)
	throws CertificateException {

		certAccepted = certificates;
		// An empty chain fails here with ArrayIndexOutOfBoundsException before any pin is checked.
		ZLog.i("checkServerTrusted: DN=" + certificates[0].getIssuerDN());
		isServerCertValid = true;
		try {
			final MessageDigest digest = MessageDigest.getInstance("SHA-256");
			boolean pinnedInPublicKey = false;
			boolean certPinned = false;
			for (int i = 0; i < certAccepted.length; i++) {
				byte[] publicKey = certAccepted[i].getPublicKey().getEncoded();
				digest.update(publicKey, 0, publicKey.length);
				// digest() returns the hash and also resets the MessageDigest, so one instance
				// hashes each key on its own.
				String pinSha256 = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
				pinnedInPublicKey = PinnedCertStore.getInstance().isPublicKeyHashValid(pinSha256);
				// Gets the whole chain rather than certificate i, so it gives the same answer on
				// every pass.
				certPinned = PinnedCertStore.getInstance().isCertValid(certAccepted);
				isWhitelistCertFound = PinnedCertStore.getInstance().isCertInProxyWhitelist(pinSha256);
				ZLog.i("checkServerTrusted, pinned in public key=" + pinnedInPublicKey + ", pinned in cert=" + certPinned + ", whitelist=" + isWhitelistCertFound);
				if (pinnedInPublicKey || certPinned) {
					ZLog.i("checkServerTrusted: cert is pinned.");
					break;
				}
			}
			if (pinnedInPublicKey || certPinned) {
				return;
			} else {
				ZLog.e("This is not one of pinned cert.");
				throw new CertificateException("No pinned cert found: invalid certificate exception.");
			}
		} catch (NoSuchAlgorithmException e) {
			ZLog.e("Cannot generate hash. ");
			throw new CertificateException("Cannot generate hash.", e);
		} catch (KeyStoreException | KeyManagementException | IOException e) {
			ZLog.e("Cannot generate key store. ");
			throw new CertificateException("Cannot generate key store.", e);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return certAccepted;
	}

	public X509Certificate[] getCertAccepted() {
		return certAccepted;
	}

	public boolean HasWhitelistedCert()
	{
	    return isWhitelistCertFound;
	}
}
