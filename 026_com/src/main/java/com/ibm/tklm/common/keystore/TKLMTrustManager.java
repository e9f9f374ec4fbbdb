/*
 * Decides whether certificate chains presented during TLS handshakes are accepted, for both client
 * and server authentication. A one-time static initialization loads a JCEKS truststore from the
 * keystore directory and keeps its certificate entries in trustList, and the issuers array is the
 * set that chain members are matched against. checkServerTrusted first rebuilds issuers from
 * key-manager certificates plus trustList, while checkClientTrusted uses issuers as it stands.
 * Both walk the chain from the leaf, stop at the first member signed by, or equal to, an issuers
 * entry, and turn any rejection or error into an audited CertificateException.
 */
package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.ws.security.core.ContextManagerFactory;
import com.ibm.wsspi.ssl.TrustManagerExtendedInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivilegedActionException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.X509TrustManager;

public class TKLMTrustManager implements X509TrustManager, TrustManagerExtendedInfo {
  /**
   * Shared trace logger, set by init on first construction; most methods trace through it without
   * a null check, so they rely on init having run.
   */
  protected static KMSDebug debug =null;
  private static String className = TKLMTrustManager.class.getName();
  public static final String DEFAULT_TKLM_TRUSTSTORENAME = "tklmTruststore.jceks";
  public static final String DEFAULT_TKLM_TRUSTSTORTYPE = "jceks";
  public static final String DEFAULT_PROVIDER = "";

  static X509TrustManager nativeTM = null;
  static KeyStore keystore;

  /**
   * Certificates that chain members are matched against; the array is replaced as a whole by
   * setupTrustedCerts and getAcceptedIssuers rather than edited in place.
   */
  private X509Certificate[] issuers = new X509Certificate[1];
  /**
   * Once non-null, loadTrustStore and setupTrustedCerts both return at once, so this reference
   * acts as the loaded marker.
   */
  private static KeyStore truststore;
  protected static Audit audit=null;

  /**
   * Certificate entries copied from the truststore by setupTrustedCerts; appended to every list
   * getAcceptedIssuers builds.
   */
  private static ArrayList<X509Certificate> trustList = new ArrayList<X509Certificate>();
  private static PropertyResource tpr = new PropertyResource(DEFAULT_PROVIDER);
  private static TKLMTrustManager theInstance;
  
  /**
   * Static, so shared initialization runs once across all instances; set only after
   * setupTrustedCerts returns.
   */
  private static boolean initd=false;
  private static boolean initdks=false;

  /**
   * Read once at class load; when false, certificate names are written to traces as asterisks.
   */
  private static boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

  public TKLMTrustManager() throws Exception {
    System.out.println("TKLMTrustManager: empty constructor");
    init();
  }

  /**
   * debug and audit must be set before setupTrustedCerts, which traces and, through
   * loadTrustStore, records audit events.
   */
  private void init() throws Exception {
    if ( initd) {
      return;
    }

    if (debug == null) {
		debug =KMSDebug.getInstance();
	}

	if (audit == null){
		audit=Audit.getInstance();
	}

    setupTrustedCerts();
    initd=true;
  }

  private void init(KeyStore keystore) throws Exception {
    if ( initdks) {
      return;
    }
    initdks = true;

  }

  /**
   * Runs the same shared init as the no-argument constructor; any failure is printed, traced when
   * the logger exists, and rethrown as a plain Exception carrying the original as its cause.
   */
  public TKLMTrustManager(KeyStore keystore)throws Exception {
    System.out.println("TKLMTrustManager: non-empty constructor:");

    try {
      init();

    }catch (Exception e) {
      e.printStackTrace();
      if(debug != null) {
        debug.trace("transport", className, "TKLMTrustManager", e);
      }
      throw (Exception) new Exception().initCause(e);
    }
  }

  /**
   * Rejects a null chain with an audit event; an empty chain falls through and fails because
   * isCertChainTrusted finds no member to trust. The check uses issuers as last built, without the
   * refresh checkServerTrusted performs.
   */
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      System.out.println("===> checkClientTrusted is called!");
	  if(chain != null) {
	    for(int i=0; i<chain.length; i++) {
          if ( shouldDisplaySecretTags ) {
	        debug.trace("transport", "TKLMTrustManager", "checkClientTrusted:", chain[i].getSubjectX500Principal().getName());
          } else {
	        debug.trace("transport", "TKLMTrustManager", "checkClientTrusted:", "******");
          }
      }
	}

	if(chain == null) {
      try { TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString(""), null); } catch (Exception e) {}
      throw new CertificateException(tpr.getString(""));
    }

    // The CertificateException thrown for an untrusted chain is caught by the handler below too,
    // so plain rejection and errors such as expiry are audited the same way.
    try {
      if(!isCertChainTrusted(chain)) {
        throw new CertificateException(tpr.getString(""));
      }
    } catch (Exception e) {
      try { TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString(""), e); } catch (Exception e2) {}
      throw new CertificateException(tpr.getString(""));
    }
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType)throws CertificateException  {
    if(chain == null || chain.length == 0) {
      try { TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString(""), null); } catch (Exception e) {}
      throw new CertificateException(tpr.getString(""));
    }

    // Called for its side effect of rebuilding issuers before the chain is checked; the returned
    // array is not needed here.
    getAcceptedIssuers();

    try {
      if(!isCertChainTrusted(chain)) {
        throw new CertificateException(tpr.getString(""));
      }
    } catch (Exception e) {
      try { TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString(""), e); } catch (Exception e2) {}
      throw new CertificateException(tpr.getString(""));
    }
  }

  /**
   * Fetches key-manager certificates through a privileged action run as the system identity,
   * resolves each one's alias to its X509 material, skips aliases with none, appends trustList and
   * publishes the result as issuers. For example, three fetched certificates of which one alias
   * resolves to nothing, plus two in trustList, give four issuers. On an exception the failure is
   * audited and issuers keeps its previous value, which is what gets returned.
   */
  public X509Certificate[] getAcceptedIssuers() {
      System.out.println("===> getAcceptedIssuers is called!");

      PrivilegedConfigCreateAction createAction = new PrivilegedConfigCreateAction(null, null);
      try {
          Collection<KLMCertificate> klmCertList = (Collection<KLMCertificate> ) ContextManagerFactory.getInstance().runAsSystem(createAction);
          ArrayList<X509Certificate> certList = new ArrayList<X509Certificate>();

          if ( klmCertList != null && !klmCertList.isEmpty() ) {
                for (Iterator it=klmCertList.iterator(); it.hasNext(); ) {
                    KLMCertificate c = (KLMCertificate)it.next();

                    KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
                    X509Certificate xc = keyCertManagement.getCertificateMaterialByAlias(c.getAlias()).getCertificateMaterial();

                    if (xc == null) {
                        debug.trace("transport", className, "getAcceptedIssuers", "Error:Did not find cert with alias " + c.getAlias());
                        continue;
                    }

                    if ( shouldDisplaySecretTags ) {
                        debug.trace("transport", className, "getAcceptedIssuers", "adding issuers cert :issuerName="+xc.getSubjectX500Principal().getName()+" alias="+c.getAlias());
                    } else {
                        debug.trace("transport", className, "getAcceptedIssuers", "adding issuers cert :issuerName=******"+" alias="+c.getAlias());
                    }
                    certList.add(xc);
                }
            } else {
                debug.trace("transport", className, "getAcceptedIssuers","certList empty");
            }

            if ( trustList != null ) {
                certList.addAll(trustList);
            }

            synchronized(issuers) {
              issuers = certList.toArray(new X509Certificate[0]);
            }
        }catch (PrivilegedActionException pe) {
            pe.printStackTrace();
            debug.trace("transport", className, "getAcceptedIssuers", pe);
            try { TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString(""), pe); } catch (Exception e) {}
        }catch (Exception ex) {
            ex.printStackTrace();
            debug.trace("transport", className, "getAcceptedIssuers", ex);
            try { TKLMUtil.writeAuditAuthnFailEvent(this, tpr.getString(""), ex); } catch (Exception e) {}
        }
        debug.exit("transport", className, "getAcceptedIssuers:length", issuers.length );
    return issuers;
  }

  /**
   * Only logs the call; the extended info is not stored.
   */
  public void setExtendedInfo(Map info) {
    debug.trace("transport", className, "setExtendedInfo", "===> setExtendedInfo is called!");
    System.out.println("===> setExtendedInfo is called!");
  }

  /**
   * Only logs the call; the properties are not stored.
   */
  public void setCustomProperties(Properties props) {
    debug.trace("transport", className, "setCustomProperties", "===> setCustomProperties is called!");
    System.out.println("===> setCustomProperties is called!");
  }

	public void setSSLConfig(Properties props) {
    debug.trace("transport", className, "setSSLConfig", "===> setSSLConfig is called!");
    System.out.println("===> setSSLConfig is called!");
	  String ksPasswd = props.getProperty("kspasswd");

	  if(ksPasswd != null) {
	  }
	}

	/**
	 * Walks from the leaf toward the root and accepts at the first member isTrusted accepts; until
	 * then each member must be issued by the next. For [leaf, intermediate, root], if the leaf is
	 * not trusted but the intermediate signed it and the intermediate's issuer is in issuers, the
	 * result is true. An empty chain returns false, and an expired member throws from isTrusted
	 * rather than letting later members be tried.
	 */
	private boolean isCertChainTrusted(X509Certificate[] certChain) throws Exception {

	  if (certChain == null) {
	    debug.trace("transport", className, "isCertChainTrusted", "No cert chain provided");
	    return false;
	  }

	  for (int j=0; j< certChain.length; j++) {
	    if(isTrusted(certChain[j])) {
		      return true;
		}
	    // the next certificate is only considered if it issued this one
	    if (j + 1 < certChain.length && !isIssuedBy(certChain[j], certChain[j + 1])) {
	      debug.trace("transport", className, "isCertChainTrusted", "Certificate chain is not linked");
	      return false;
	    }
	  }

	  return false;
	}

	/**
	 * The cheap name comparison runs first; the signature check then confirms the issuer's key
	 * signed cert, and any verification error counts as not issued.
	 */
	private boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
	  if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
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

  /**
   * A certificate is trusted when an issuers entry whose subject equals its issuer name verifies
   * its signature, or when it equals, by encoded form, an issuers entry with the same subject.
   * Validity is checked first against the current time, so an expired or not-yet-valid certificate
   * throws instead of returning false.
   */
  private boolean isTrusted(X509Certificate clientCert) throws Exception {
    if(clientCert == null || issuers == null) {
      return false;
    }
    if ( shouldDisplaySecretTags ) {
      debug.trace("transport",className, "isTrusted:issuerDN=" ,clientCert.getIssuerDN().toString() );
    } else {
      debug.trace("transport",className, "isTrusted:issuerDN=" ,"******" );
    }
    try {
        clientCert.checkValidity();

    }catch (CertificateExpiredException e) {
      debug.trace("transport", className, "isTrusted", e);
      throw new Exception(e);
    }catch (CertificateNotYetValidException ev) {
      debug.trace("transport", className, "isTrusted", ev);
      throw new Exception(ev);
    }

    try {
        if (issuers == null) {
            debug.trace("transport",className, "isTrusted", "NULL ISSUERS" );
            return false;
        }
        for (int i = 0; i < issuers.length; i ++){
            X509Certificate tc = issuers[i];
            if ( shouldDisplaySecretTags ) {
                debug.trace("transport",className, "isTrusted:issuers cert", tc.getSubjectX500Principal().getName() );
            } else {
                debug.trace("transport",className, "isTrusted:issuers cert", "******" );
            }

            if(clientCert.getIssuerX500Principal().equals(tc.getSubjectX500Principal())) {
                debug.trace("transport",className, "isTrusted:", "match on Issuer & subjectDN:" );
                PublicKey issuerKey =tc.getPublicKey();

                // A failed verification only moves on to the next entry, so another trusted
                // certificate with the same subject name but a different key can still match.
                try {
                     clientCert.verify(issuerKey);
                     debug.exit("transport", className, "isTrusted:issuer", true );
                     return true;
                } catch (Exception e) {
                     debug.trace("transport",className, "isTrusted:issuer", e );
                 }
             }
             else if (clientCert.getSubjectX500Principal().equals(tc.getSubjectX500Principal())) {
                  debug.trace("transport",className, "isTrusted:", "match on SubjectDN & subjectDN:" );
                if ( tc.equals(clientCert) ){
                    debug.exit("transport",className, "isTrusted:subject",true);
                    return true;
                }
             }
            }
        }catch (Exception e) {
            debug.trace("transport",className, "isTrusted", e );
        throw new Exception(e);
        }

     debug.exit("transport",className, "isTrusted" ,false);

      return false;

    }

  /**
   * Builds the path as the keystore directory plus tklmTruststore.jceks, opens it as a JCEKS store
   * and unlocks it with TrustStore.getPassword(). A missing file records a failure event and
   * throws, and that exception is caught by the outer handler, which records a second failure
   * event before rethrowing a KLMException. A success event is recorded only after a normal load.
   */
  private synchronized void loadTrustStore() throws KLMException {
    debug.entry("logic", className, "loadTrustStore");
    try {

      if (truststore != null) {
        debug.exit("logic", className,"loadTrustStore");
        return;
      }
      String trustStorePath = EncryptionManager.getKeystoreDir()+
      File.separator  +DEFAULT_TKLM_TRUSTSTORENAME;

      debug.trace("logic", className, "loadTrustStore", "truststore file=" +trustStorePath);

      File trustStoreFile = new File(trustStorePath);

      truststore = KeyStore.getInstance(DEFAULT_TKLM_TRUSTSTORTYPE, DEFAULT_PROVIDER);

      if (!trustStoreFile.exists()) {
        debug.trace("logic", className, "loadTrustStore:Error:file does not exist:", trustStorePath);
        try {
            if(audit.isOn("runtime", "failure")) {
                Runtime_Event re = new Runtime_Event(this, "stop", tpr.getString(""), false);
                re.setAuditMsg(trustStorePath);
                audit.record(re);
            }
        } catch (KLMException kme) { }
        throw new KLMException(tpr.getString(""));
      } else {
        debug.trace("logic", className, "loadTrustStore:", "loading tklm truststore" );

        FileInputStream fis = new FileInputStream(trustStorePath);

        truststore.load(fis, TrustStore.getPassword());

        fis.close();
        debug.exit("logic", className, "loadTrustStore:");
      }

    } catch (Exception e) {

      try {
        if(audit.isOn("runtime", "failure")) {
            Runtime_Event re = new Runtime_Event(this, "stop", tpr.getString(""), false);
            re.setAuditMsg(e.getLocalizedMessage());
            audit.record(re);
        }
      } catch (KLMException kme) { }
      debug.trace("logic", className, "loadTrustStore", e);
      throw new KLMException("");
    }

    try {
      if(audit.isOn("runtime", "success")) {
        Runtime_Event re = new Runtime_Event(this, "stop", tpr.getString(""), true);
        audit.record(re);
      }
    } catch (KLMException kme) { }
    debug.exit("logic", className, "loadTrustStore");
  }


  /**
   * On first use loads the truststore, copies only its trusted-certificate entries into trustList
   * and sets issuers to them, so until getAcceptedIssuers runs issuers holds truststore
   * certificates alone. Exceptions inside are printed and traced, not rethrown, so init still
   * marks itself done when loading fails.
   */
  public synchronized void setupTrustedCerts() throws IOException, CertificateException, KLMException {
    debug.entry("logic", className, "setupTrustedCaCerts");

    try {
      if (truststore != null) {
        debug.exit("logic", className, "setupTrustedCaCerts");
        return;
      }


      loadTrustStore();

      Enumeration<String> aliases = truststore.aliases();

      while (aliases.hasMoreElements()) {
        String str = aliases.nextElement();
        if (truststore.isCertificateEntry(str)) {
          trustList.add((X509Certificate)truststore.getCertificate(str));

          if ( shouldDisplaySecretTags ) {
            debug.trace("logic", className, "setupTrustedCaCerts", "adding trusted cert:" + str);
          } else {
            debug.trace("logic", className, "setupTrustedCaCerts", "adding trusted cert: ******"  );
          }

        }
      }
      issuers = trustList.toArray(new X509Certificate[0]);
    } catch (Exception e) {
      e.printStackTrace();
      debug.trace("logic", className, "setupTrustedCaCerts", e);
    }

    debug.exit("logic", className, "setupTrustedCaCerts:size=", trustList.size() );

  }
}
