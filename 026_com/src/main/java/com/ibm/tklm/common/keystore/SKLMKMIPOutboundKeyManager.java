/*
 * Supplies the client certificate and private key for outbound TLS connections, choosing a single
 * alias read from configuration. getClientAliases reads the alias under
 * config.keystore.ssl.certalias, stores it in aliasRequired and returns it as the only candidate.
 * chooseClientAlias and chooseServerAlias then rely on that stored value, so getClientAliases must
 * have run on the same instance first. The certificate and key for an alias are fetched from
 * KeyCertManagement inside privileged actions run as the system identity, and each lookup failure
 * is logged and turned into a null result rather than an exception.
 */
package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PrivilegedExceptionAction;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.X509KeyManager;

public class SKLMKMIPOutboundKeyManager implements X509KeyManager {
	private static final String CLASS_NAME = SKLMKMIPOutboundKeyManager.class.getName();
	private static final String SSL_CERT_ALIAS = "config.keystore.ssl.certalias"; // from the config file 

	private static KMSDebug debug = KMSDebug.getInstance();
	/**
	 * Shared by all instances and loaded lazily by the first constructor under the class lock; the
	 * second null check stops a waiting thread from loading it again.
	 */
	private static Config config;

	/**
	 * Alias taken from configuration by getClientAliases. It stays null until that method finds a
	 * configured alias, and the choose methods return it or compare against it.
	 */
	private String aliasRequired = null;
	private long creationTimestamp = 0;

	public SKLMKMIPOutboundKeyManager() throws KLMException {
		if (config == null) {
			synchronized (SKLMKMIPOutboundKeyManager.class) {
				if (config==null) {
					config = Config.getInstance();
				}
			}
		}
		this.creationTimestamp = System.currentTimeMillis();
	}
    public static SKLMKMIPOutboundKeyManager getNewInstance() throws KLMException {
            return new SKLMKMIPOutboundKeyManager();
    }
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        String METHOD = "chooseClientAlias";
        debug.entry("transport", CLASS_NAME, METHOD);

        String chosenAlias = null;

        String requestedKeyType = null;
        // Only the first requested key type is passed on, and getClientAliases does not use it.
        if ((keyTypes != null) && (keyTypes.length > 0)) {
            requestedKeyType = keyTypes[0];
        }
        String[] aliasesFound = getClientAliases(requestedKeyType, issuers);
		// A null result means no alias was configured or the privileged search threw, so no alias
		// is chosen and null is returned.
		if (aliasesFound != null) {
			for (int i = 0; i < aliasesFound.length; i++) {
			    debug.trace("transport", CLASS_NAME, METHOD, "checking alias [" + i + "]=" + aliasesFound[i]);
				// The loop does not stop on a match, but the list holds only the configured alias,
				// so at most that one value can be chosen.
				if(this.aliasRequired.equals(aliasesFound[i])) {
					debug.trace("transport", CLASS_NAME, METHOD, "alias found! " + this.aliasRequired);
	                chosenAlias = aliasesFound[i];
				}
			}
		}
        debug.exit("transport", CLASS_NAME, chosenAlias);
		return chosenAlias;
	}

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        String METHOD = "chooseServerAlias";
        debug.entry("transport", CLASS_NAME, METHOD);	
		// Returns whatever getClientAliases last stored, or null on an instance where it has not
		// yet found a configured alias; keyType and issuers are not consulted.
		return this.aliasRequired;
	}

    public X509Certificate[] getCertificateChain(String alias) {
        String METHOD = "getCertificateChain";
        debug.entry("transport", CLASS_NAME, METHOD);

        X509Certificate[] answer = null;
        try {
           PrivilegedSSLServerCertMaterialAction action = new PrivilegedSSLServerCertMaterialAction(alias);
           // The lookup runs as the system identity. If it yields null, the trace call throws and
           // the catch leaves answer null, so callers get either a one-element chain or null.
           X509Certificate cert = (X509Certificate)  ContextManagerFactory.getInstance().runAsSystem(action);
           debug.trace("transport", CLASS_NAME, "getCertificateChain", "Certificate - " + cert.toString());
           answer = new X509Certificate[] {cert};
        }
        catch (Exception e) {
           debug.trace("transport", CLASS_NAME, "getCertificateChain", "NULL Certifictate");
        }
	    return answer;
	}
 
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        String METHOD = "getClientAliases";
        debug.trace("transport", CLASS_NAME, "getClientAliases", "to find alias of KLM server (outbound case)");
        String[] answer = null;
        String certAlias = null;
        try {
         // A KLMException here is only printed; certAlias stays null and the missing alias is
         // reported below.
         certAlias = (String) config.get(SSL_CERT_ALIAS);
        }
        catch (KLMException e){
             e.printStackTrace();
        }
        if (certAlias == null) {
         debug.trace("keystore", CLASS_NAME, "getClientAliases", "Error: No SSL cert alias defined in the config");
        } else {
        try {
            // Stored before the search because PrivilegedSSLServerCertAction reads it to filter by
            // alias.
            this.aliasRequired = certAlias;
            PrivilegedSSLServerCertAction action = new PrivilegedSSLServerCertAction();
            Collection<KLMCertificate> klmCertList = (Collection<KLMCertificate>) ContextManagerFactory.getInstance().runAsSystem(action);
            // The search result only drives this trace: the configured alias is returned even when
            // no trusted SSL certificate with that alias exists.
            if (klmCertList == null || klmCertList.isEmpty()) {           
               debug.trace("keystore", CLASS_NAME, "getClientAliases", "Error: No SSL server cert found in the database");
            }
          answer = new String[] {certAlias};
        }  
        catch (Exception e) {

          e.printStackTrace(); 	
  	      debug.trace("transport", CLASS_NAME, "getClientAliases", e);
	      // Any exception from the privileged search yields null, so chooseClientAlias chooses
	      // nothing.
	      return null;
        }       
        }
        return answer;
    }

	public PrivateKey getPrivateKey(String alias) {
	    String METHOD = "getPrivateKey";
	    debug.entry("transport", CLASS_NAME, METHOD);
	    PrivateKey key = null;
	    try {
		   PrivilegedSSLServerKeyAction action = new PrivilegedSSLServerKeyAction(alias);
		   // As with the chain lookup, a null key makes the trace throw and the catch returns
		   // null.
		   key = (PrivateKey)  ContextManagerFactory.getInstance().runAsSystem(action);
		   debug.trace("transport", CLASS_NAME, "getPrivateKey", "PrivateKey " + key.getAlgorithm());
	    }
	    catch (Exception ie) {
		 debug.trace("transport", CLASS_NAME, "getPrivateKey", "NULL  PrivateKey");
	    }
        return  key;    
	}
	
	public String[] getServerAliases(String keyType, Principal[] issuers) {
        String METHOD = "getServerAliases";
        debug.trace("transport", CLASS_NAME, "getServerAliases", "called, returning NULL");
		// No candidates are offered for inbound use; only chooseServerAlias returns an alias.
		return null;
	}
	/**
	 * Searches for trusted SSL device-type certificates whose alias equals the enclosing
	 * instance's aliasRequired, returning null if the search throws.
	 */
	class PrivilegedSSLServerCertAction implements PrivilegedExceptionAction<Collection<KLMCertificate>> {
          public PrivilegedSSLServerCertAction()
           {                   
           }
          public Collection<KLMCertificate> run() throws Exception {
                Collection<KLMCertificate> list = null;
                try {
                        KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
                        KLMCertificate searchParams = new KLMCertificate();
                        searchParams.setDeviceType(KLMDeviceType.DefaultDeviceType.SSL.ordinal()); 
                        searchParams.setTrusted(KLMCertificate.TRUSTED); // only want the trusted ones
                        searchParams.setAlias(aliasRequired);
                        list = keyCertManagement.searchCertificates(searchParams);
                      } catch(Exception e){
                              SKLMKMIPOutboundKeyManager.debug.trace("transport",getClass().getName(),"run",e);
                      }
                return list;
         }
     }
        class PrivilegedSSLServerCertMaterialAction implements PrivilegedExceptionAction<X509Certificate> {
          String alias;
          public PrivilegedSSLServerCertMaterialAction(String alias)
           {
                this.alias=alias;
           }
          public X509Certificate run() throws Exception {
                X509Certificate cert = null;
                try {
                        KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
                        // A null record or any failure ends in the catch and a null certificate.
                        cert = keyCertManagement.getCertificateMaterialByAlias(alias).getCertificateMaterial();
                      } catch(Exception e){
                              SKLMKMIPOutboundKeyManager.debug.trace("transport",getClass().getName(),"run",e);
                      }
                return cert;
         }
     }
        class PrivilegedSSLServerKeyAction implements PrivilegedExceptionAction<PrivateKey> {
          String alias;
          public PrivilegedSSLServerKeyAction(String alias)
           {
                this.alias=alias;
           }
          public PrivateKey run() throws Exception {
                PrivateKey key = null;
                try {
                        String keyType = "PRIVATE";
                        KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
                        // Only the first entry of the private key material found for the alias is
                        // used. An empty result throws an index exception, which is logged and
                        // gives null.
                        key = (PrivateKey)keyCertManagement.getKeyMaterialByAlias(alias,keyType)[0].getKeyMaterial();
                      } catch(Exception e){
                              SKLMKMIPOutboundKeyManager.debug.trace("transport",getClass().getName(),"run",e);
                      }
                return key;
         }
     }	
}
