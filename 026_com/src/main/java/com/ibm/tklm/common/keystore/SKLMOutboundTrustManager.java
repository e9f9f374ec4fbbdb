/*
 * Builds an X509TrustManager for outbound TLS whose trust decisions come from certificates held in
 * the SKLM database rather than from a keystore file. The constructor looks up a DataSource by
 * JNDI and opens one connection. It loads every trusted certificate of device type 13 into
 * trustedCerts, and the certificate stored under the configured SSL alias into
 * currentKLMServerCerts, then closes the connection. Each stored row is decrypted and parsed by
 * processCertificateRow. At handshake time checkServerTrusted walks the peer chain from the leaf,
 * accepting as soon as one certificate validates against trustedCerts and refusing a chain whose
 * next certificate did not sign the current one.
 */
package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DataStoreNamingException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.KLMCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.net.ssl.X509TrustManager;
import javax.sql.DataSource;

/**
 * The <code>X509TrustManager</code> decides whether certificates provided
 * by SKLM (or the <i>KLM</i>) are considered trustworthy.
 * 
 * Whenever you create an SSL context (or <i>socket factory</i>), you have
 * the opportunity to use custom trust decisions by registering a new trust
 * manager.
 * 
 * To set up a Specific Trust Manager, you need to:
 * 
 * 1) Create a class that implements this interface
 * 
 * 2) Pass an instance of your trust manager in the context that you
 * create. <code>
 *      TrustManager trustManagers[] = new TrustManager[1]; trustManagers[0] =
 *      new MySpecificTrustManager (mySslConfig); SSLContext ctx =
 *      SSLContext.getInstance("SSL"); ctx.init(null, trustManagers, null);
 *      SSLSocketFactory sockfactory = ctx.getSocketFactory();
 *      Socket socket = sockfactory.createSocket("10.0.0.1", 443);
 *      PrintWriter out = new PrintWriter(socket.getOutputStream());
 *      out.println("GET / HTTP/1.0");
 *      out.println();
 *      out.flush();
 *      Sockets obtained from such factories should be used with care.
 *      For example, the read timeout value will not be set.
 *      Users also presumably want to invoke certificate path validation
 *      at the end of each SSL session, to confirm policy is satisfied.
 * 
 * </code>
 */
public class SKLMOutboundTrustManager implements X509TrustManager {

	private static String CLASS_NAME = SKLMOutboundTrustManager.class.getName();

	/**
	 * Shared by every instance and filled lazily by the first constructor call.
	 */
	private static KMSDebug debug;
	private static Config config = null;
	/**
	 * Resolves the CTGKS message keys used in the CertificateExceptions thrown by
	 * checkServerTrusted.
	 */
	private static PropertyResource tpr = new PropertyResource(
			"com.ibm.tklm.messages.");

	/**
	 * Open only while the constructor runs; both loaders read through it, and the constructor
	 * closes it afterwards.
	 */
	private Connection conn = null;

	private static final String SSL_CERT_ALIAS = "config.keystore.ssl.certalias";
	// time at which this instance was created
	private long creationTimestamp = 0L;
	
	// contains all trusted certs with DEVICE_TYPE_ID 13
	X509Certificate[] trustedCerts;
	
	// the trusted cert stored under the configured SSL cert alias
	X509Certificate[] currentKLMServerCerts;

	private static final String DATASOURCE_JNDI_NAME = "jdbc/sklmDS";

	/**
	 * Creates the trust manager and loads the trusted certificates from the
	 * database.
	 */
	public SKLMOutboundTrustManager() throws Exception {
		// The config is loaded once for the whole class; the second null test inside the lock
		// keeps two racing constructors from both calling Config.getInstance.
		if(config == null) {
			synchronized(SKLMOutboundTrustManager.class) {
				if(config == null) {
					config = Config.getInstance();
				}
			}
		}

		if (debug == null) {
			debug = KMSDebug.getInstance();
		}
		
		// here we create a connection from the datasource.

		try {
			// If the JNDI lookup or getConnection fails, the error is only traced and conn stays
			// null. The loaders then fail inside their own try blocks and return null, so the
			// instance is still built, with null certificate arrays.
			DataSource dataSource = getDataSource();
			conn = dataSource.getConnection();
		} catch (Exception e) {
			debug.trace("logic", CLASS_NAME, "constructor", e);
		}

		// The finally block closes the connection even when a loader throws, so the connection is
		// never held past construction.
		try {
			trustedCerts = setupTrustedClientCert();
			currentKLMServerCerts = setupTrustedServerCerts();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				debug.trace("logic", CLASS_NAME, "constructor", e);
			}
		}
		creationTimestamp = System.currentTimeMillis();
	}

	/**
	 * Creates a new trust manager instance.
	 */
	public static SKLMOutboundTrustManager getNewInstance() throws Exception {
		// Each call builds a fresh instance and re-reads the database, so certificates added later
		// are seen only by instances created after that.
		return new SKLMOutboundTrustManager();
	}

	/**
	 * 
	 * Get a list of trusted certificates form the kmt_cert table int he SKLM db.
	 * 
	 */
	private X509Certificate[] setupTrustedClientCert()
			throws IOException,
			CertificateException, KLMException {

		String METHOD = "setupTrustedClientCert";
		X509Certificate answer[] = null;

		debug.entry("logic", CLASS_NAME, "setupTrustedClientCert");

		try {
			// Failures below are traced and swallowed, so the caller gets null rather than an
			// exception.
			answer = getTrustedClientCerts();

			// An empty result is reported only through the trace; null is still returned, and
			// isTrusted then rejects every certificate.
			if (answer == null || answer.length == 0) {
				debug.trace(
						"keystore",
						CLASS_NAME,
						"setupTrustedClientCert",
						"Error: No SSL server cert found in the database");
			}

		} catch (Exception e) {
			e.printStackTrace();
			debug.trace("logic", CLASS_NAME, "setupTrustedClientCert", e);
		}

		debug.exit("logic", CLASS_NAME, "setupTrustedClientCert");
		return answer;
	}

	/**
	 * Read all trusted KMT_CERT which have DEVICE_TYPE_ID = 13
	 * We only want the SubjectX509 Cert
	 */
	private X509Certificate[] getTrustedClientCerts() {
		String METHOD = "getTrustedClientCerts";
		List<X509Certificate> certList = new ArrayList<X509Certificate>();
		int numberOfCerts = 0;
		debug.entry("logic", CLASS_NAME, "getTrustedClientCerts");

		// Joins each certificate row to its stored key material by UUID and keeps only rows marked
		// trusted.
		String sql = "select ALIAS, KEY_DATA from KMT_CERT,KMT_CERTSTR_RN where KMT_CERT.UUID=KMT_CERTSTR_RN.UUID and DEVICE_TYPE_ID=13 and KMT_CERT.TRUSTED=1";
		debug.trace("klmstoreapi", CLASS_NAME, "getTrustedClientCerts",
				"selectCmd=" + sql);
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement();
			debug.trace("klmstoreapi", CLASS_NAME, "getTrustedClientCerts",
					"selectCmd=" + sql);
			rs = st.executeQuery(sql);
		} catch (Exception e) {
			debug.trace("klmstoreapi", CLASS_NAME, "getTrustedClientCerts",
					"ERROR=" + e.getMessage());
			// On a failed query, both the statement and the shared connection are closed before
			// null is returned.
			try {
				if (st != null) {
					st.close();
				}
			} catch (SQLException e1) {
				debug.trace("klmstoreapi", CLASS_NAME,
						"getTrustedClientCerts",
						"ERROR=" + e1.getMessage());
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e1) {
				debug.trace("klmstoreapi", CLASS_NAME,
						"getTrustedClientCerts",
						"ERROR=" + e1.getMessage());
			}
			debug.exit("klmstoreapi", CLASS_NAME, "getTrustedClientCerts");
			return null;
		}

		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME,
					"getTrustedClientCerts", "null rs ");
			return null;
		}
		KLMCertificate cert;

		try {
			// Each row is decrypted and parsed by processCertificateRow; one bad row aborts the
			// whole load with null instead of being skipped.
			while (rs.next()) {
				cert = processCertificateRow(rs);
				// now turn the KLMCertificate into what each results class wants, a X509
				certList.add(cert.getCertificateMaterial());
				numberOfCerts++;
			}
		} catch (Exception e) {
			debug.trace("klmstoreapi", CLASS_NAME, "getTrustedClientCerts",
					"ERROR=" + e.getMessage());
			return null; 
		} finally {
			try {
				if (rs != null) {
					// Under JDBC rules, closing the owning statement also releases its result set;
					// the explicit rs.close follows for the same cleanup.
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				debug.trace("klmstoreapi", CLASS_NAME, "getTrustedClientCerts",
						"selectCmd=" + sqlException.getMessage());
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, "getTrustedClientCerts",
				"keys matched=" + numberOfCerts);
		// Returns null rather than an empty array when nothing matched, so callers test for null.
		// For example, three matching rows give an array of length 3.
		if (numberOfCerts > 0) {
			X509Certificate answer[] = new X509Certificate[numberOfCerts];
			return certList.toArray(answer);
		}

		return null;
	}

	private DataSource getDataSource() 
			throws DataStoreNamingException {

		DataSource ds = null;

		try {
			// The JNDI name is fixed. A NamingException is wrapped in a DataStoreNamingException
			// carrying that name, so the failure identifies which data source was missing.
			InitialContext initCtx = new InitialContext();
			ds = (DataSource) initCtx.lookup(DATASOURCE_JNDI_NAME);
		} catch (NamingException namingException) {
			DataStoreNamingException dsne = new DataStoreNamingException(
					namingException);
			dsne.setDataSourceName(DATASOURCE_JNDI_NAME);
			throw dsne;
		}
		return ds;
	}


	private X509Certificate[] setupTrustedServerCerts()
			throws IOException,
			CertificateException, KLMException {

		String METHOD = "setupTrustedServerCerts";
		X509Certificate answer[] = null;

		debug.entry("logic", CLASS_NAME, "setupTrustedServerCerts");

		try {
			answer = getTrustedServerCerts();

			if (answer == null || answer.length == 0) {
				debug.trace(
						"keystore",
						CLASS_NAME,
						"setupTrustedServerCerts",
						"Error: No trusted SSL client certs found in the database");
			}

		} catch (Exception e) {
			e.printStackTrace();
			debug.trace("logic", CLASS_NAME, "setupTrustedServerCerts", e);
		}

		debug.exit("logic", CLASS_NAME, "setupTrustedServerCerts");
		return answer;
	}

	/**
	 * Read the trusted KMT_CERT stored under the configured SSL cert alias
	 * (or "sslserver" if the alias cannot be read from the config).
	 * We only want the SubjectX509 Cert
	 */
	private X509Certificate[] getTrustedServerCerts() {
		String METHOD = "getTrustedServerCerts";
		// Always length one: only a single certificate is returned.
		X509Certificate answer[] = new X509Certificate[1];
		debug.entry("logic", CLASS_NAME, "getTrustedServerCerts");
		
		String certAlias = null;
		// Any KLMException while reading the alias falls back to "sslserver" instead of failing
		// the load.
		try {
			certAlias = (String) config
					.get(SSL_CERT_ALIAS);
		} catch (KLMException e1) {
			certAlias = "sslserver";
		}
		
		// Unlike the client query, this one filters by alias through a bind parameter and does not
		// restrict the device type.
		String sql = "select ALIAS, KEY_DATA from KMT_CERT,KMT_CERTSTR_RN where ALIAS = ? "
				+ "and KMT_CERT.UUID=KMT_CERTSTR_RN.UUID and KMT_CERT.TRUSTED=1";
		debug.trace("klmstoreapi", CLASS_NAME, "getTrustedServerCerts",
				"selectCmd=" + sql);
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			st = conn.prepareStatement(sql);
			st.setString(1, certAlias);
			debug.trace("klmstoreapi", CLASS_NAME, "getTrustedServerCerts",
					"selectCmd=" + sql);
			rs = st.executeQuery();
		} catch (Exception e) {
			debug.trace("klmstoreapi", CLASS_NAME, "getTrustedServerCerts",
					"ERROR=" + e.getMessage());
			try {
				if (st != null) {
					st.close();
				}
			} catch (SQLException e1) {
				debug.trace("klmstoreapi", CLASS_NAME,
						"getTrustedServerCerts",
						"ERROR=" + e1.getMessage());
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e1) {
				debug.trace("klmstoreapi", CLASS_NAME,
						"getTrustedServerCerts",
						"ERROR=" + e1.getMessage());
			}
			debug.exit("klmstoreapi", CLASS_NAME, "getTrustedServerCerts");
			return null;
		}

		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME,
					"getTrustedServerCerts", "null rs ");
			return null;
		}
		KLMCertificate cert = null;

		try {
			// If several rows share the alias, each is processed but only the last one is kept.
			while (rs.next()) {
				cert = processCertificateRow(rs);
			}
		} catch (Exception e) {
			debug.trace("klmstoreapi", CLASS_NAME, "getTrustedServerCerts",
					"ERROR=" + e.getMessage());
			return null; 
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				debug.trace("klmstoreapi", CLASS_NAME, "getTrustedServerCerts",
						"selectCmd=" + sqlException.getMessage());
			}
		}

		// now turn the KLMCertificate into what each results class wants, a X509
		answer[0] = cert.getCertificateMaterial();

		// answer.length here is always 1.
		debug.exit("klmstoreapi", CLASS_NAME, "getTrustedServerCerts",
				"keys matched= " + answer.length );

		return answer;
	}

	/**
	 * no action
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		
	}

	/**
	 * check certificate validity
	 * 
	 * @param chain
	 *            the certificate chain
	 * @param authType
	 *            the authentication type
	 * @exception CertificateException
	 *                thrown if the certificate is not trusted
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {

		// Traces every subject DN before the null check, so the offered chain is visible in the
		// log.
		if (chain != null) {
			for (int i = 0; i < chain.length; i++) {
				debug.trace("transport", "TKLMTrustManager",
						"checkClientTrusted:",
						chain[i].getSubjectX500Principal().getName());
			}
		}
		// A null chain is refused with CTGKS0069E. An untrusted chain, or any error during the
		// check including an expired certificate, is refused with CTGKS0070E.
		if (chain == null) {
			throw new CertificateException(tpr.getString("CTGKS0069E"));
		}

		try {
			if (!isCertChainTrusted(chain)) {
				throw new CertificateException(tpr.getString("CTGKS0070E"));
			}
		} catch (Exception e) {
			throw new CertificateException(tpr.getString("CTGKS0070E"));
		}

	}

	/**
	 * return the accepted certificate issuers
	 * 
	 * @return the trusted certificates
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Returns the array loaded at construction, which is null when no trusted certificate was
		// found.
		return trustedCerts;
	}

	/**
	 * Walks the chain from index 0, the leaf, upward. For [leaf, intermediate, root]: if leaf is
	 * not trusted but intermediate signed it, intermediate is tested next. If intermediate is
	 * trusted, the chain passes without looking at root. If no certificate is trusted by the end
	 * of the chain, the result is false.
	 */
	private boolean isCertChainTrusted(X509Certificate[] certChain)
			throws Exception {

		if (certChain == null) {
			debug.trace("transport", CLASS_NAME, "isCertChainTrusted",
					"No cert chain provided");
			return false;
		}

		for (int j = 0; j < certChain.length; j++) {
			if (isTrusted(certChain[j])) {
				return true;
			}
			// the next certificate is only considered if it issued this one
			if (j + 1 < certChain.length
					&& !isIssuedBy(certChain[j], certChain[j + 1])) {
				// Stops at the first broken link, so a trusted certificate placed after an
				// unrelated one is never reached.
				debug.trace("transport", CLASS_NAME, "isCertChainTrusted",
						"Certificate chain is not linked");
				return false;
			}
		}
		return false;
	}

	/**
	 * Succeeds only when all three conditions hold: the issuer's subject DN equals cert's issuer
	 * DN, the issuer is a CA, and cert's signature verifies with the issuer's public key.
	 */
	private boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
		if (cert == null || issuer == null
				|| !cert.getIssuerX500Principal().equals(
						issuer.getSubjectX500Principal())) {
			return false;
		}
		boolean[] keyUsage = issuer.getKeyUsage();
		// getBasicConstraints returns -1 for a non-CA certificate. When a key usage extension is
		// present, bit 5 is keyCertSign, so an array shorter than six or with that bit clear means
		// the issuer may not sign certificates. A missing extension, which gives null, is
		// accepted.
		if (issuer.getBasicConstraints() < 0 || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
			debug.trace("transport", CLASS_NAME, "isIssuedBy", "Issuer is not a CA certificate");
			return false;
		}
		try {
			// Any verification failure, such as a wrong key or an unsupported algorithm, is traced
			// and turned into false.
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			debug.trace("transport", CLASS_NAME, "isIssuedBy", e);
			return false;
		}
	}

	/**
	 * Matches one certificate against trustedCerts only; currentKLMServerCerts is not consulted
	 * here.
	 */
	private boolean isTrusted(X509Certificate clientCert) throws Exception {

		if ((clientCert == null) || (trustedCerts == null)) {
			return false;
		}

		debug.trace("transport", CLASS_NAME, "isTrusted:issuerDN=",
				clientCert.getIssuerDN().toString());

		// An expired or not-yet-valid certificate throws instead of returning false. That ends the
		// chain walk in isCertChainTrusted at once, even if a later certificate would be trusted.
		try {
			clientCert.checkValidity();
		} catch (CertificateExpiredException e) {
			debug.trace("transport", CLASS_NAME, "isTrusted", e);
			throw new Exception(e);
		} catch (CertificateNotYetValidException ev) {
			debug.trace("transport", CLASS_NAME, "isTrusted", ev);
			throw new Exception(ev);
		}

		try {
			if (trustedCerts == null) {
				debug.trace("transport", CLASS_NAME, "isTrusted",
						"NULL ISSUERS");
				return false;
			}

			// There are two ways to match. Either the certificate was signed by a trusted
			// certificate (its issuer DN equals the trusted subject DN and the signature
			// verifies), or it is itself one of the trusted certificates (same subject and equal
			// encoding).
			for (int i = 0; i < trustedCerts.length; i++) {
				X509Certificate tc = trustedCerts[i];
				debug.trace("transport", CLASS_NAME,
						"isTrusted:issuers cert",
						tc.getSubjectX500Principal().getName());
				if (clientCert.getIssuerX500Principal().equals(
						tc.getSubjectX500Principal())) {
					debug.trace("transport", CLASS_NAME, "isTrusted:",
							"match on Issuer & subjectDN:");

					PublicKey issuerKey = tc.getPublicKey();
					try {
						clientCert.verify(issuerKey);
						debug.exit("transport", CLASS_NAME, "isTrusted:issuer", true);
						return true;
					} catch (Exception e) {
						// A failed verification just moves on to the next trusted certificate,
						// since several may share one subject DN.
						debug.trace("transport", CLASS_NAME, "isTrusted:issuer", e);
					}
				} else if (clientCert.getSubjectX500Principal().equals(
						tc.getSubjectX500Principal())) {
					// Reached only when the issuer DN did not match this trusted certificate.
					debug.trace("transport", CLASS_NAME, "isTrusted:",
							"match on SubjectDN & subjectDN:");

					// TODO need to enhance this check, not exact match
					if (tc.equals(clientCert)) {
						debug.exit("transport", CLASS_NAME, "isTrusted:subject",
								true);
						return true;
					}
				}
			}
		} catch (Exception e) {
			debug.trace("transport", CLASS_NAME, "isTrusted", e);
			throw new Exception(e);
		}

		debug.exit("transport", CLASS_NAME, "isTrusted", false);
		return false;
	}
	/**
	 * Turns one KMT_CERT row into a KLMCertificate: the alias is copied as is, and KEY_DATA is
	 * decrypted and parsed as an X.509 certificate.
	 */
	private KLMCertificate processCertificateRow(ResultSet rs) throws Exception {
		final String METHOD = "processCertificateRow(ResultSet)";

		debug.entry("klmstoreapi", CLASS_NAME, METHOD);

		KLMCertificate klmCert = new KLMCertificate();
		String alias;
		byte[] arrKeyEnc;
		byte[] decrypted;

		alias = rs.getString("ALIAS");
		klmCert.setAlias(alias);

		arrKeyEnc = rs.getBytes("KEY_DATA");

		// When KEY_DATA is null, the certificate is returned with only its alias set.
		if (arrKeyEnc != null) {

			decrypted = null;

			try {
				// Decryption errors are rethrown as TklmDataStoreException, and parse errors
				// propagate as CertificateException; both abort the caller's row loop.
				decrypted = EncryptionManager.getInstance(true).decrypt(
						arrKeyEnc);
			} catch (EncryptionException e) {
				debug.trace("klmstoreapi", CLASS_NAME, METHOD, e);
				throw new TklmDataStoreException(e);
			}
			try {
				// The decrypted bytes must be a DER or PEM encoded certificate;
				// generateCertificate reads only the first certificate from the stream.
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				X509Certificate xklmCert = (X509Certificate) certFactory.generateCertificate(
						new ByteArrayInputStream(decrypted));
				klmCert.setCertificateMaterial(xklmCert);
			} catch (java.security.cert.CertificateException e) {
				throw e;
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, METHOD, klmCert.toString());

		return klmCert;
	}

}
