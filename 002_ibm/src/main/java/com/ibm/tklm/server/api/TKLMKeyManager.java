/*
 * Supplies the server certificate and private key for an SSLContext by looking them up in the data
 * store under one alias. The alias and Config are kept in static fields, so the most recently
 * constructed instance sets them for every instance. When a server alias is needed,
 * chooseServerAlias calls getServerAliases, which rereads the alias from config. If that alias
 * changed, it is adopted, and the database must hold an active, trusted SSL certificate with that
 * alias. getCertificateChain and getPrivateKey then fetch material for the chosen alias, and the
 * client-side methods just return the stored alias.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.X509KeyManager;

/**
 * TKLMKeyManager class is used to create KeyManagers with specific certificates.
 * For SSLContext object.
 */

public class TKLMKeyManager implements X509KeyManager {
	
	private KMSDebug debug = KMSDebug.getInstance();
	
	/**
	 * Same config key that getServerAliases reads as a literal string.
	 */
	static final String SSL_CERT_ALIAS = "config.keystore.ssl.certalias";

	static X509KeyManager nativeKM = null;
	/**
	 * Static and shared by all instances; only the three-argument constructor and getServerAliases
	 * assign it.
	 */
	static String aliasRequired;
	static Config config;
	static String CLASS_NAME = "TKLMKeyManager";
	private char[] passwd;
	private static X509Certificate cert;

    public TKLMKeyManager() {
    }
	
	private static KeyStore memoryKs = null;
	private static String ksPassword = null;
	/**
	 * TKLMKeyManager
	 * 
	 * @param keyStore key store
	 * @param pass password
	 * @param alias required certificate alias
	 */
	public TKLMKeyManager(KeyStore keyStore, char[] pass, String alias) 
	throws Exception
	{
		String METHOD = "TKLMKeyManager";
		try {
			debug.trace("transport", CLASS_NAME, "TKLMKeyManager", "Loading key managers");
			// These assignments overwrite the static values seen by every existing instance.
			aliasRequired = alias;
			config = Config.getInstance();
		} catch( Exception e) {
			debug.trace("transport", CLASS_NAME, METHOD, e);
			e.printStackTrace();
		 	// Any failure is wrapped as the cause of a plain Exception, so callers must inspect
		 	// the cause to see the original error.
		 	throw (Exception) new Exception().initCause(e);
		}
	}
	
	/**
	 * chooseServerAlias
	 * 
	 * @param keyType, issuers,
	 *            socket
	 * @return String
	 */
	public String chooseServerAlias(String keyType, Principal[] issuers,
			Socket socket) {
		
		String METHOD = "chooseServerAlias";		
		debug.entry("transport", CLASS_NAME, METHOD);
		
		// getServerAliases may replace aliasRequired with the config value before returning.
		// Whenever it returns an array, that array holds exactly one alias equal to aliasRequired,
		// so the loop matches on its first element.
		String[] aliasesFound = getServerAliases(keyType, issuers);
		
		
		// A null result means the config has no alias, the database check failed, or an exception
		// occurred. Returning null tells the SSL layer that no server key is available.
		if (aliasesFound == null) {
			debug.trace("transport", CLASS_NAME, METHOD, "getServerAliases returned null");
			return null;
		}

		for(int i=0; i<aliasesFound.length; i++){
			debug.trace("transport", CLASS_NAME, METHOD, 
				"checking alias [" + i + "]=" + aliasesFound[i]);
			if ( aliasRequired.equals(aliasesFound[i])) {
				debug.trace("transport", CLASS_NAME, METHOD, "alias found! " + aliasRequired);
				return aliasRequired;
			}
		}
		debug.exit("transport", CLASS_NAME, "null");
		return null;
	}
	
	// Implementation does not make sense, as only a client will present a 
	// certificate and we are talking about server certs only
	
	/**
	 * chooseClientAlias
	 * 
	 * @param keyType, issuers,
	 *            socket
	 * @return String
	 */
	public String chooseClientAlias(String[] keyType, Principal[] issuers,
			Socket socket) {
		String METHOD = "chooseClientAlias";
		debug.entry("transport", CLASS_NAME, METHOD);
		// Key type, issuers and socket are ignored; the stored alias is returned as is.
		return aliasRequired;
	}
	
	/**
	 * getCertificateChain
	 * 
	 * @param alias
	 * @return X509Certificate[]
	 */
	public X509Certificate[] getCertificateChain(String alias) {
		
		String METHOD = "getCertificateChain";
		debug.entry("transport", CLASS_NAME, METHOD);
	    X509Certificate cert;
	    try {
			// A missing record shows up as an exception, such as a NullPointerException, and is
			// caught like any other failure, giving null.
			cert = APIUtil.getDataStore()
				.getCertificateMaterialByAlias(alias).getCertificateMaterial();
		} catch (Exception e) {
    		debug.trace("transport", CLASS_NAME, "getCertificateChain" ,"NULL Certifictate");
			return null;
		}
    		// The certificate text is logged only when PropertyChecker allows secret output;
    		// otherwise it is masked.
    		if (PropertyChecker.shouldDisplaySecretTags()) {
    			debug.trace("transport", CLASS_NAME, "getCertificateChain" ,"Certificate - "+ cert.toString());
    		} else {
    			debug.trace("transport", CLASS_NAME, "getCertificateChain" ,"Certificate - "+ "******");
    		}
		// The chain holds only the leaf certificate; no intermediate certificates are added.
		X509Certificate[] certs = {cert};
        return certs;
	}

	/**
	 * getClientAliases
	 * 
	 * @param keyType, issuers
	 * @return String[]
	 */
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		String METHOD = "getClientAliases";
		debug.entry("transport", CLASS_NAME, METHOD);
		return new String[] { aliasRequired };
	}

    public PrivateKey getPrivateKey(String alias) {
		String METHOD = "getPrivateKey";
		debug.entry("transport", CLASS_NAME, METHOD);
		PrivateKey key;
		try {
			// Takes the first private-key match for the alias. An empty result throws
			// ArrayIndexOutOfBoundsException, which the catch turns into null.
			key = (PrivateKey)APIUtil.getDataStore().getKeyMaterialByAlias(alias, ObjectType.ObjectTypes.PRIVATE_KEY)[0].getKeyMaterial();
		} catch (Exception e) {
			debug.trace("transport", CLASS_NAME, "getPrivateKey" ,"NULL  PrivateKey");
			return null;
		}
		// The key text is logged only when PropertyChecker allows secret output; otherwise it is
		// masked.
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.trace("transport", CLASS_NAME, "getPrivateKey" ,"PrivateKey" + key.toString());
		} else {
			debug.trace("transport", CLASS_NAME, "getPrivateKey" ,"PrivateKey" + "******");
		}
		return key;
	}
    
    public String[] getServerAliases(String keyType, Principal[] issuers){
    	String METHOD = "getServerAliases";
    	debug.trace("transport", CLASS_NAME, METHOD, "to find alias "+ aliasRequired);
    	String certAlias=null;
		try {		
			certAlias = (String) config
					.get("config.keystore.ssl.certalias");
			// No alias in config means no server alias at all, so chooseServerAlias also returns
			// null.
			if (certAlias == null) {
				debug.trace("keystore",CLASS_NAME, METHOD,
						"Error: No SSL cert alias defined in the config");
				return null;
			}
			
			// The database lookup runs only when the config alias differs from the stored one.
			// aliasRequired is updated before the search, whatever the search finds.
			if (! certAlias.equals(aliasRequired)) {
				aliasRequired = certAlias;
				KLMCertificate searchParams = new KLMCertificate();
				// The search is restricted to SSL device type, trusted, the new alias and the
				// active state.
				searchParams.setDeviceType(KLMDeviceType.DefaultDeviceType.SSL.ordinal());
				searchParams.setTrusted(KLMCertificate.TRUSTED);
				searchParams.setAlias(aliasRequired);
				searchParams.setState(KLMCertificate.getState("active"));
				Collection<KLMCertificate> klmCertList = APIUtil.getDataStore().searchCertificatesMeta(searchParams,
						null, 1, 2000);

				// Without a matching certificate the method reports no alias rather than offering
				// one the data store cannot back.
				if (klmCertList == null || klmCertList.isEmpty()) {
					debug.trace("keystore", CLASS_NAME, METHOD,
							"Error: No SSL server cert found in the database");
					return null;
				}
			}
		} catch (Exception e) {
			// Any failure in the config read or the search is logged and ends in null, never an
			// exception to the SSL layer.
			e.printStackTrace();
			debug.trace("transport",CLASS_NAME,METHOD,e);
			return null;
		}
		// The returned alias is the config value, which by now equals aliasRequired.
		return new String[] { certAlias };
    }
}
