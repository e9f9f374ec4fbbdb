/*
 * Checks X.509 certificate chains against the certificates held in a JCEKS trust store named
 * trustore.jks in the working directory. The first instance constructed loads the store through
 * setupTrustedCerts into the static truststore and trustList. Every later instance copies
 * trustList into its own issuers array, so all instances share one loaded store. Client chains are
 * judged by isCertChainTrusted and isTrusted against issuers. Server chains go to the platform
 * trust manager built from the same truststore, and both paths report rejection as a
 * CertificateException carrying a message from tpr.
 */
package com.ibm.sklm.data.mig.cluster;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class FileTrustManager implements X509TrustManager {

	// local trust store
	static KeyStore keystore;

	// trusted issuer certificates loaded from the trust store
	private X509Certificate[] issuers = new X509Certificate[1];
	/**
	 * Filled by loadTrustStore; storeTrustManager refuses to build a trust manager while this is
	 * still null.
	 */
	private static KeyStore truststore;
	/**
	 * Static, so it is shared by every instance and later constructors can copy it without reading
	 * the file again.
	 */
	private static ArrayList<X509Certificate> trustList = new ArrayList<X509Certificate>();
	/**
	 * Source of the CTGKS0069E and CTGKS0070E messages used in every rejection below.
	 */
	protected static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

	private static FileTrustManager theInstance = null;

	/**
	 * Set after the first init so later instances reuse trustList; it is set even when
	 * setupTrustedCerts only printed a load failure.
	 */
	private static boolean initd = false;
	private static boolean initdks = false;

	/*
	 * Default Constructor
	 */
	public FileTrustManager() throws Exception {
		System.out.println("TKLMTrustManager: empty constructor");
		init();
	}

	/**
	 * The first call loads the store; later calls copy the shared list, so each instance gets its
	 * own array holding the same certificates.
	 */
	private void init() throws Exception {
		if (initd) {
			this.issuers = trustList.toArray(new X509Certificate[trustList.size()]);
			return;
		}

		setupTrustedCerts();
		initd = true;
	}

	/**
	 * A null chain is rejected with CTGKS0069E. Every other rejection, including an exception
	 * thrown for an expired or not yet valid certificate, becomes CTGKS0070E. An audit event is
	 * attempted first, and a failure of the audit itself is ignored.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
		System.out.println("===> checkClientTrusted is called!");
		if (chain == null) {
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0069E"), null);
			} catch (Exception e0) {
				// auditing failure is ignored
			}
			throw new CertificateException(tpr.getString("CTGKS0069E"));
		}

		try {
			if (!isCertChainTrusted(chain)) {
				throw new CertificateException(tpr.getString("CTGKS0070E"));
			}
		} catch (Exception e) {

			// This catch also receives the CertificateException thrown just above, so an untrusted
			// chain is audited here as well.
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0070E"), e);
			} catch (Exception e0) {
				// auditing failure is ignored
			}
			throw new CertificateException(tpr.getString("CTGKS0070E"));
		}
	}

	/*
	 * Returns true if a certificate of the chain is trusted and each certificate before it was issued by the next.
	 */
	protected boolean isCertChainTrusted(X509Certificate[] chain) throws Exception {
		if (chain == null) {
			return false;
		}
		// Example: for a chain leaf, intermediate, root where only the root is in the store, leaf
		// and intermediate fail isTrusted but each passes isIssuedBy with its successor, and the
		// root passes isTrusted, giving true. A broken link stops the walk with false, and an
		// out-of-date certificate met before a trusted one throws.
		for (int i = 0; i < chain.length; i++) {
			if (isTrusted(chain[i])) {
				return true;
			}
			// the next certificate is only considered if it issued this one
			if (i + 1 < chain.length && !isIssuedBy(chain[i], chain[i + 1])) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Requires both the name link and a valid signature; any exception from verify counts as not
	 * issued.
	 */
	private static boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
		if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
			return false;
		}
		try {
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A certificate outside its validity period throws instead of returning false. Otherwise it is
	 * trusted when a store certificate whose subject matches its issuer verifies its signature, or
	 * when the store holds an equal certificate.
	 */
	private boolean isTrusted(X509Certificate cert) throws Exception {

		if (cert == null || issuers == null) {
			return false;
		}

		try {
			cert.checkValidity();
		} catch (CertificateExpiredException e) {
			throw new Exception(e);
		} catch (CertificateNotYetValidException e) {
			throw new Exception(e);
		}

		try {
			X509Certificate curcert;
			PublicKey public0;
			// check issuers against the new cert
			if (issuers == null) {
				// no certs available
				return false;
			}
			for (int i = 0; i < issuers.length; i++) {
				// loop over the array
				curcert = issuers[i];
				// if the new cert's issuer x500 properties
				// equal the current cert's subject X500 properties,
				// get that pub key and verify it. otherwise verify
				// against the next cert
				if (cert.getIssuerX500Principal().equals(curcert.getSubjectX500Principal())) {
					public0 = curcert.getPublicKey();
					try {
						cert.verify(public0);
						return true;
					} catch (Exception sig) {
						// signature did not verify, try the next issuer
					}
				} else if (cert.getSubjectX500Principal().equals(curcert.getSubjectX500Principal())) {
					if (curcert.equals(cert)) {
						// the cert itself is in the trust store
						return true;
					}
				}
			}
		} catch (Exception e) {
			throw new Exception(e);
		}

		// if no issuers or the cert isn't signed, return false
		return false;
	}

	/**
	 * Server chains bypass issuers and isCertChainTrusted entirely; the platform trust manager
	 * built from truststore decides, and its own CertificateException passes through unchanged.
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException(tpr.getString("CTGKS0069E"));
		}
		X509TrustManager storeManager;
		try {
			storeManager = storeTrustManager();
		} catch (Exception e) {
			throw new CertificateException(tpr.getString("CTGKS0070E"), e);
		}
		storeManager.checkServerTrusted(chain, authType);
	}

	/*
	 * Returns the platform trust manager backed by the local trust store.
	 */
	private static X509TrustManager storeTrustManager() throws Exception {
		// A new TrustManagerFactory is built on every call, so a store reloaded by loadTrustStore
		// takes effect at the next check.
		if (truststore == null) {
			throw new CertificateException(tpr.getString("CTGKS0070E"));
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);
		// The first X509TrustManager the factory offers is used; if it offers none, the check
		// fails with CTGKS0070E.
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new CertificateException(tpr.getString("CTGKS0070E"));
	}

	/**
	 * Returns the issuers array itself. Before any certificates are loaded, this is the initial
	 * one-element array holding null.
	 */
	public X509Certificate[] getAcceptedIssuers() {
		System.out.println("===> getAcceptedIssuers is called!");
		System.out.println(issuers.length);
		return issuers;
	}

	public synchronized void loadTrustStore() throws Exception {

		// Resolved against user.dir, so the program must be started from the directory that holds
		// trustore.jks.
		String trustResourceName = System.getProperty("user.dir") + File.separator + "trustore.jks";
		truststore = KeyStore.getInstance("JCEKS");
		FileInputStream istream = new FileInputStream(trustResourceName);
		truststore.load(istream, "<truststore-password>".toCharArray());
		istream.close();
	}

	/**
	 * Any failure is printed and swallowed, so no exception reaches the caller despite the
	 * declared throws, and issuers keeps its earlier value.
	 */
	public synchronized void setupTrustedCerts() throws IOException, CertificateException, KLMException {
		try {
			loadTrustStore();

			Enumeration aliases = truststore.aliases();
			String alias = null;
			while (aliases.hasMoreElements()) {
				alias = (String) aliases.nextElement();
				// Only entries stored as trusted certificates count; private-key entries and their
				// chains are skipped.
				if (truststore.isCertificateEntry(alias)) {
					trustList.add((X509Certificate) truststore.getCertificate(alias));
				}
			}
			this.issuers = trustList.toArray(new X509Certificate[trustList.size()]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
