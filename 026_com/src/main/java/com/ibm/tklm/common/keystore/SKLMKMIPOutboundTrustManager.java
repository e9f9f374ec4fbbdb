/*
 * Decides whether the server certificate chain presented on an outbound TLS connection is trusted,
 * using certificates loaded from KeyCertManagement when the instance is built. The constructor
 * loads trusted SSLClient device-type certificates into trustedCerts, which serve as trust anchors
 * and are returned as accepted issuers. It loads trusted SSL device-type certificates into
 * currentKLMServerCerts. checkServerTrusted walks the chain from the leaf through
 * isCertChainTrusted, which needs each link checked by isIssuedBy until some certificate passes
 * isTrusted against trustedCerts. Every rejection is audited and reported as a
 * CertificateException carrying a message looked up by key.
 */
package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.net.ssl.X509TrustManager;

public class SKLMKMIPOutboundTrustManager implements X509TrustManager {
	/**
	 * Static helpers shared by all instances, set lazily by the first constructor.
	 */
	private static KMSDebug debug;
	private static Config config;
	private static Audit audit;
	private static String className = SKLMKMIPOutboundTrustManager.class.getName();
	private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

	private long creationTimestamp = 0;

	/**
	 * Anchors for isTrusted, filled from trusted SSLClient device-type certificates. It is null if
	 * none were found or loading failed, and then no chain is accepted.
	 */
	X509Certificate[] trustedCerts;			// trusted client certs
	/**
	 * Filled from trusted SSL device-type certificates by setupTrustedClientCert.
	 */
	X509Certificate[] currentKLMServerCerts; 	// the current KLM server cert

	public SKLMKMIPOutboundTrustManager() throws Exception{
		if (config == null) {
			// The lock is the key manager's class object, so both managers serialize their first
			// config load on the same monitor.
			synchronized (SKLMKMIPOutboundKeyManager.class) {
				if (config==null) {
					config = Config.getInstance();
				}
			}
		}
		// debug must be set before the setup calls below, since both trace through it.
		if (debug == null) {
			debug = KMSDebug.getInstance();
		}
		if (audit == null) {
			audit = Audit.getInstance();
		}
		// Certificates are read only here, so changes in the store reach trust decisions only
		// through a new instance, such as one from getNewInstance.
		this.currentKLMServerCerts = setupTrustedClientCert();
		this.trustedCerts = setupTrustedServerCerts();
		this.creationTimestamp = System.currentTimeMillis();
	}

    	public static SKLMKMIPOutboundTrustManager getNewInstance() throws Exception {
	        return new SKLMKMIPOutboundTrustManager();
    	}
private X509Certificate[] setupTrustedClientCert() throws IOException, java.security.cert.CertificateException, KLMException {
        String METHOD = "setupTrustedClientCert";
        X509Certificate[] answer = null;

	debug.entry("logic", className, "setupTrustedClientCert");
	try { 
        	PrivilegedSSLClientCertAction action = new PrivilegedSSLClientCertAction();
        	// Runs the SSL search as the system identity; a failure is logged and leaves the
        	// result null instead of aborting construction.
        	answer = (X509Certificate[])  ContextManagerFactory.getInstance().runAsSystem(action);
	    	if(answer == null || answer.length == 0){
               debug.trace("keystore", className, "setupTrustedClientCert", "Error: No SSL server cert found in the database");
            }
	} catch(Exception e) {
		e.printStackTrace();
		debug.trace("logic", className, "setupTrustedClientCert", e);
	}
	debug.exit("logic", className, "setupTrustedClientCert");
	return answer;
	}

private X509Certificate[] setupTrustedServerCerts() throws IOException, java.security.cert.CertificateException, KLMException {
        String METHOD = "setupTrustedServerCerts";
        X509Certificate[] answer = null;

        debug.entry("logic", className, "setupTrustedServerCerts");
        try {
            PrivilegedSSLServerCertsAction action = new PrivilegedSSLServerCertsAction();
            // Same pattern for SSLClient certificates; a null or empty result means every later
            // chain is rejected.
            answer = (X509Certificate[])  ContextManagerFactory.getInstance().runAsSystem(action);
            if(answer == null || answer.length == 0){
               debug.trace("keystore", className, "setupTrustedServerCerts", "Error: No trusted SSL client certs found in the database");
            }
        } catch (Exception e) {
            e.printStackTrace();
            debug.trace("logic", className, "setupTrustedServerCerts", e);
        }
        debug.exit("logic", className, "setupTrustedServerCerts");
        return answer;
    }

	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Subjects are traced before validation, so they appear even for chains that are then
		// rejected.
		if (chain != null) {
		    for (int i = 0; i < chain.length; i++) {
			debug.trace("transport", "TKLMTrustManager", "checkClientTrusted:", chain[i].getSubjectX500Principal().getName()); 
		    }
		}
		// A null chain is audited and rejected with CTGKS0069E; a failure to write the audit
		// record is ignored, so the rejection still happens.
		if (chain == null) {
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0069E"),null);
			}
			catch (Exception e) {
				// just incase this fails.
			}
			throw new CertificateException(tpr.getString("CTGKS0069E"));
		}
		try {
			// The CertificateException thrown here is caught just below. A false result and any
			// error from the checks, such as an expired certificate, therefore end the same way:
			// one audit record and CTGKS0070E.
			if(!isCertChainTrusted(chain)) {
				throw new CertificateException(tpr.getString("CTGKS0070E"));
			}
		} catch(Exception e) {
			try {
				TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString("CTGKS0070E"), e);
			}
			catch (Exception e1) {
				// just incase this fails.
			}
			throw new CertificateException(tpr.getString("CTGKS0070E"));
		}
	}
	
	public X509Certificate[] getAcceptedIssuers() {
		// Returns the anchor array itself, which may be null when none were loaded.
		return trustedCerts;
	}
	/**
	 * Trace for chain [leaf, intermediate, root] with only root in trustedCerts: at j=0 the leaf's
	 * issuer matches no anchor, so isIssuedBy(leaf, intermediate) must hold. At j=1 the
	 * intermediate's issuer matches root, its signature verifies and true is returned. An empty
	 * chain, or reaching the last element without a trusted match, gives false.
	 */
	private boolean isCertChainTrusted(final X509Certificate[] certChain) throws Exception {
		if (certChain == null) {
			debug.trace("transport", className, "isCertChainTrusted", "No cert chain provided");
			return false;
		}
		for (int j = 0; j < certChain.length; j++) {
			if(isTrusted(certChain[j]))
				return true;
			// A broken link stops the walk, so a trusted certificate later in the chain cannot
			// rescue an unlinked one before it.
			if (j + 1 >= certChain.length || !isIssuedBy(certChain[j], certChain[j + 1])) {
				debug.trace("transport", className, "isCertChainTrusted", "Certificate chain is not linked at position " + j);
				return false;
			}
		}
		return false;
	}

	/**
	 * Both the name match and a valid signature are required; a matching name alone is not enough.
	 * The issuer must also be a CA certificate allowed to sign certificates.
	 */
	private boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
		if (cert == null || issuer == null
				|| !cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
			return false;
		}
		boolean[] keyUsage = issuer.getKeyUsage();
		// getBasicConstraints is -1 for a non-CA certificate. Index 5 of the key usage array is
		// keyCertSign, and an absent key usage extension (null) does not block the issuer.
		if (issuer.getBasicConstraints() < 0 || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
			debug.trace("transport", className, "isIssuedBy", "Issuer is not a CA certificate");
			return false;
		}
		try {
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			debug.trace("transport", className, "isIssuedBy", e);
			return false;
		}
	}

	private boolean isTrusted(X509Certificate clientCert)  throws Exception {
			
		// Checked before validity, so with no anchors loaded the certificate's dates are never
		// examined and false is returned.
		if (clientCert == null || trustedCerts == null) {
            return false; 
        } 
        debug.trace("transport", className, "isTrusted:issuerDN=", clientCert.getIssuerDN().toString());
		try {
			// check validity
			clientCert.checkValidity();
		} catch (CertificateExpiredException e) {
			debug.trace("transport", className, "isTrusted", e);
			throw new Exception(e);
		} catch (CertificateNotYetValidException ev) {
			debug.trace("transport", className, "isTrusted", ev);
			throw new Exception(ev);
		}
		try {

		    if (trustedCerts == null) {
			debug.trace("transport", className, "isTrusted", "NULL ISSUERS");
			return false;  // nobody is trust worthy!
 		    }
			for ( int i = 0; i < trustedCerts.length; i++) {
				X509Certificate tc = trustedCerts[i];
				debug.trace("transport", className, "isTrusted:issuers cert", tc.getSubjectX500Principal().getName());

	    		// On an issuer match the anchor is treated as the certificate's issuer and must
	    		// verify its signature. A failed verify only moves on, since another anchor may
	    		// share the subject name.
	    		if (clientCert.getIssuerX500Principal().equals(tc.getSubjectX500Principal())) {
	    				debug.trace("transport", className, "isTrusted:", "match on Issuer & subjectDN:");
					// get a public key to verify with
					PublicKey issuerKey = tc.getPublicKey();
				try {
					clientCert.verify(issuerKey);
					debug.exit("transport", className, "isTrusted:issuer", true);
					return true;
				} catch (Exception e) {
					// if this is not a real issuer, can ignore
					debug.trace("transport", className, "isTrusted:issuer", e);
					continue;
				}
	    	} else if (clientCert.getSubjectX500Principal().equals(tc.getSubjectX500Principal())) {
			            debug.trace("transport", className, "isTrusted:", "match on SubjectDN & subjectDN:");
			            if(tc.equals(clientCert)) {
				        debug.exit("transport", className, "isTrusted:subject", true);
				        return true;
			            }
		    }
		}
 	} catch (Exception e) {
		debug.trace("transport", className, "isTrusted", e);
		throw new Exception(e);
	}
		debug.exit("transport", className, "isTrusted", false);
		return false;
	}
	 /**
	  * Loads trusted SSLClient device-type certificates as X509 objects. It returns null when the
	  * search finds nothing or throws, and an empty array when records were found but none had
	  * material.
	  */
	 class PrivilegedSSLServerCertsAction implements PrivilegedExceptionAction<X509Certificate[]> {
          public PrivilegedSSLServerCertsAction()
           {
           }
          public X509Certificate[] run() throws Exception {
                X509Certificate[] finalAnswer = null;
                try {
                    Collection<X509Certificate> tempAnswer = null;
                    KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
                    KLMCertificate searchParams = new KLMCertificate();
                    searchParams.setDeviceType(KLMDeviceType.DefaultDeviceType.SSLClient.ordinal());
                    searchParams.setTrusted(KLMCertificate.TRUSTED); // only want the trusted ones
                    Collection<KLMCertificate> firstQuery = keyCertManagement.searchCertificates(searchParams);
                    if (firstQuery != null && firstQuery.size() > 0) {
                    	tempAnswer = new ArrayList<X509Certificate>(firstQuery.size());
                    	Iterator<KLMCertificate> iter = firstQuery.iterator();
                    	while (iter.hasNext()) {
                    		KLMCertificate thisKCert = iter.next();
                    		X509Certificate thisXCert = thisKCert.getCertificateMaterial();
				// The search record may lack the certificate body. The alias lookup fills it in,
				// and records still without material are skipped.
				if (thisXCert == null) {
					// material not included in the search result, fetch it by alias
					KLMCertificate fullKCert = keyCertManagement.getCertificateMaterialByAlias(thisKCert.getAlias());
					if (fullKCert != null) {
						thisXCert = fullKCert.getCertificateMaterial();
					}
			        }
				if (thisXCert != null) {
                    			tempAnswer.add(thisXCert);
				}
                  	}
                    }
                    if (tempAnswer != null) {	            	
                       finalAnswer = tempAnswer.toArray(new X509Certificate[0]);
		    }
		 } catch(Exception e){
		   SKLMKMIPOutboundTrustManager.debug.trace("transport",getClass().getName(),"run",e);
               	 }
                return finalAnswer;
               }
              }            
	 
      /**
       * Same loading as PrivilegedSSLServerCertsAction, but for trusted SSL device-type
       * certificates; its result goes to currentKLMServerCerts.
       */
      class PrivilegedSSLClientCertAction implements PrivilegedExceptionAction<X509Certificate[]> {
          public PrivilegedSSLClientCertAction()
           {
           }
          public X509Certificate[] run() throws Exception {
                X509Certificate[] finalAnswer = null;
                try {
                   Collection<X509Certificate> tempAnswer = null;
                   KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
                   KLMCertificate searchParams = new KLMCertificate();
                   searchParams.setDeviceType(KLMDeviceType.DefaultDeviceType.SSL.ordinal());
                   searchParams.setTrusted(KLMCertificate.TRUSTED); // only want the trusted ones
                   Collection<KLMCertificate> firstQuery = keyCertManagement.searchCertificates(searchParams);
                  if (firstQuery != null && firstQuery.size() > 0) {
                  	tempAnswer = new ArrayList<X509Certificate>(firstQuery.size());
                  	Iterator<KLMCertificate> iter = firstQuery.iterator();
                  	while (iter.hasNext()) {
                  		KLMCertificate thisKCert = iter.next();
                  		X509Certificate thisXCert = thisKCert.getCertificateMaterial();
                  		if (thisXCert == null) {
					// material not included in the search result, fetch it by alias
					KLMCertificate fullKCert = keyCertManagement.getCertificateMaterialByAlias(thisKCert.getAlias());
					if (fullKCert != null) {
						thisXCert = fullKCert.getCertificateMaterial();
					}
				}
				if (thisXCert != null) {
                  			tempAnswer.add(thisXCert);
				}
                 	 }
                  }
                
                  if (tempAnswer != null) {
                     finalAnswer = tempAnswer.toArray(new X509Certificate[0]);
              	  }
                } catch(Exception e){
                       SKLMKMIPOutboundTrustManager.debug.trace("transport",getClass().getName(),"run",e);
                       e.printStackTrace();
                }
                return finalAnswer;
              }
             }  

}
