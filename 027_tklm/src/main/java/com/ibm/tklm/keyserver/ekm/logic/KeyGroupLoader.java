/*
 * Answers trust questions against the key store that EkmManager returns, fetched again on every
 * call. isTrusted looks the certificate up by alias. isTrustedChain walks a chain from its first
 * certificate, accepting at the first stored one and refusing at the first link whose signature
 * fails. loadCertificateBytes lists the public keys of certificate entries. Key store failures are
 * rethrown as KLMException.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.EkmManager;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Decides whether a drive's certificate is trusted: it is when the key server's key store holds
 * that certificate.
 */
public class KeyGroupLoader {

	protected KMSDebug debug = KMSDebug.getInstance();

	private final EkmManager keyServer;

	public KeyGroupLoader(EkmManager keyServer) throws KLMException {
		this.keyServer = keyServer;
	}

	public boolean isTrusted(X509Certificate cert) throws KLMException {
		KeyStore keyStore = keyServer.getKeyStore();
		try {
			// With no key store, nothing is trusted; getCertificateAlias returns the alias of an
			// entry whose certificate matches, or null.
			return keyStore != null && keyStore.getCertificateAlias(cert) != null;
		} catch (Exception e) {
			throw new KLMException(e);
		}
	}

	public boolean isTrustedChain(X509Certificate[] chain) throws KLMException {
		// An empty chain returns false.
		for (int i = 0; i < chain.length; i++) {
			if (isTrusted(chain[i])) {
				return true;
			}
			if (i + 1 < chain.length) {
				try {
					// Each certificate must be signed by the next before the walk moves on. For
					// leaf, intermediate and root with only the root stored, both signatures are
					// checked before the root matches.
					chain[i].verify(chain[i + 1].getPublicKey());
				} catch (Exception e) {
					return false;
				}
			}
		}
		// Reached when no certificate in the chain is stored; the last certificate's own signature
		// is never checked.
		return false;
	}

	/**
	 * The encoded public keys of the certificate entries in the key server's key store.
	 */
	public byte[][] loadCertificateBytes() throws KLMException {
		KeyStore keyStore = keyServer.getKeyStore();
		ArrayList<byte[]> keys = new ArrayList<byte[]>();
		try {
			if (keyStore != null) {
				for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
					String alias = aliases.nextElement();
					// Only certificate entries count, so key entries are skipped.
					if (keyStore.isCertificateEntry(alias)) {
						keys.add(keyStore.getCertificate(alias).getPublicKey().getEncoded());
					}
				}
			}
		} catch (Exception e) {
			throw new KLMException(e);
		}
		return keys.toArray(new byte[keys.size()][]);
	}
}
