/*
 * Supplies the client certificate and private key for outbound TLS connections, using the
 * certificate alias named in the server configuration. A handshake first calls chooseClientAlias,
 * which goes through getClientAliases: that reads the alias from Config, stores it in
 * aliasRequired and runs a certificate search as system. getCertificateChain and getPrivateKey
 * then fetch the certificate and key for that alias through the inner privileged actions. The
 * static config and the per-instance aliasRequired are shared state, and most failures end in a
 * null return rather than an exception.
 */
package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PrivilegedExceptionAction;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.X509KeyManager;

public class SKLMKMIPOutboundKeyManager implements X509KeyManager 
{
	private static final String CLASS_NAME = SKLMKMIPOutboundKeyManager.class.getName(); 		
	
    /**
     * Config key whose value is the alias of the certificate and key to present.
     */
    private final static String SSL_CERT_ALIAS = "config.keystore.ssl.certalias";
    
	private static KMSDebug debug = KMSDebug.getInstance();
	/**
	 * Shared by all instances and filled on the first construction.
	 */
	private static Config config=null;
	
	/**
	 * Set only by getClientAliases when the config holds an alias; chooseServerAlias and the
	 * certificate search read it, so they see null until that call has run on this instance.
	 */
	private String aliasRequired=null;

	private long creationTimestamp = 0;


	public SKLMKMIPOutboundKeyManager() throws KLMException
	{
		// The check is repeated inside the lock so that a thread which waited on the lock does not
		// fetch the config a second time.
		if (config==null) {
			synchronized(SKLMKMIPOutboundKeyManager.class) {
				if (config==null) {
					config = Config.getInstance();
				}
			}
		}
		
		creationTimestamp = System.currentTimeMillis();
	}
	
	public static SKLMKMIPOutboundKeyManager getNewInstance() throws KLMException
	{
		return new SKLMKMIPOutboundKeyManager();
	}

	// Methods needed to fully implement X509KeyManager
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket)
	{			
		String METHOD = "chooseClientAlias" ;

		debug.entry("transport", CLASS_NAME, METHOD);

		String chosenAlias = null;
		String requestedKeyType = null;
		// Only the first preferred key type is passed on; a null or empty array gives a null key
		// type.
		if (keyTypes!=null && keyTypes.length>0)
			requestedKeyType = keyTypes[0];
		
		// This call also sets aliasRequired, which the loop below compares against, so it must run
		// before the loop.
		String[] aliasesFound = getClientAliases(requestedKeyType, issuers);
		if (aliasesFound!=null) {
			for (int i = 0; i < aliasesFound.length; i++) {
				debug.trace("transport", CLASS_NAME, METHOD, "checking alias ["+i+"]="+aliasesFound[i]);
				// Example: the config alias "sslcert" gives aliasesFound {"sslcert"} and "sslcert"
				// is chosen; with no configured alias the array is null and null is returned.
				if (aliasRequired.equals(aliasesFound[i])) {
					debug.trace("transport", CLASS_NAME, METHOD, "alias found! " + aliasRequired);
					chosenAlias = aliasesFound[i];
				}
			}
		}
		debug.exit("transport", CLASS_NAME, chosenAlias);
		return chosenAlias;
	}
	
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) 
	{		
		 String METHOD = "chooseServerAlias" ;
		 debug.entry("transport", CLASS_NAME, METHOD);
		 
		 // Key type and issuers are ignored; the result is whatever alias getClientAliases last
		 // stored.
		 return aliasRequired;
	}

	public X509Certificate[] getCertificateChain(String alias) 
	{
		String METHOD = "getCertificateChain" ;
		debug.entry("transport", CLASS_NAME, METHOD);
		X509Certificate[] answer = null;

		try{

			PrivilegedSSLServerCertMaterialAction action = new PrivilegedSSLServerCertMaterialAction(alias);
			// If no certificate is found, cert.toString throws, and the catch leaves the chain
			// null rather than an array holding null.
			X509Certificate cert = (X509Certificate) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(action);
			debug.trace("transport", CLASS_NAME, "getCertificateChain", "Certificate - "+cert.toString());
			answer = new X509Certificate[]{cert};

		} catch (Exception e) {
			debug.trace("transport", CLASS_NAME, "getCertificateChain", "NULL Certifictate");
		}
		return answer;
	}
	
	public String[] getClientAliases(String keyType, Principal[] issuers) 
	{		 
		 String METHOD = "getClientAliases" ;
		 debug.trace("transport", CLASS_NAME, "getClientAliases", "to find alias of KLM server (outbound case)");
		 String[] answer = null;
		 
		String certAlias = null;

		try {
			certAlias = (String)config.get(SSL_CERT_ALIAS);
		} catch (KLMException e) {
			e.printStackTrace();
		}
		
		if (certAlias ==  null) {
			debug.trace("keystore", CLASS_NAME, "getClientAliases", "Error: No SSL cert alias defined in the config");				
		}
		else {

			try
			{

				// Stored before the search, because the search action filters on this field.
				aliasRequired=certAlias;				

				Collection<KLMCertificate> klmCertList = null;

				PrivilegedSSLServerCertAction action = new PrivilegedSSLServerCertAction();
				klmCertList = (Collection<KLMCertificate>) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(action);

				// A null or empty search result is only traced; the configured alias is still
				// returned.
				if ((klmCertList == null) || klmCertList.isEmpty()) {					
					debug.trace("keystore", CLASS_NAME, "getClientAliases", "Error: No SSL server cert found in the database");					
				}
				answer = new String[]{certAlias};
			} catch (Exception e) {
				e.printStackTrace();
				debug.trace("transport", CLASS_NAME, "getClientAliases", e);

				// Any failure in the privileged search makes this null, so chooseClientAlias also
				// returns null.
				return null;

			}

		}
		return answer;
	}
	
	public PrivateKey getPrivateKey(String alias) 
	{
		 String METHOD = "getPrivateKey" ;
		 debug.entry("transport", CLASS_NAME, METHOD);
		PrivateKey key = null;

		try{
			
				PrivilegedSSLServerKeyAction action = new PrivilegedSSLServerKeyAction(alias);
				key = (PrivateKey) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(action);
				// A null key makes getAlgorithm throw, and the catch returns null.
				debug.trace("transport", CLASS_NAME, "getPrivateKey", "PrivateKey "+key.getAlgorithm());
			
		}catch(Exception e){
			debug.trace("transport", CLASS_NAME, "getPrivateKey", "NULL  PrivateKey");
		}
		return key;
	}
	
	public String[] getServerAliases(String keyType, Principal[] issuers) 
	{
		 String METHOD = "getServerAliases" ;
		 debug.trace("transport", CLASS_NAME, "getServerAliases", "called, returning NULL");
		 // This manager never offers server-side aliases.
		 return null;
	}

	
	/**
	 * Looks up trusted certificates of the SSL device type under the alias in aliasRequired;
	 * errors are traced and give a null collection.
	 */
	class PrivilegedSSLServerCertAction implements PrivilegedExceptionAction<Collection<KLMCertificate>> {

		public PrivilegedSSLServerCertAction() {
		}

		public Collection<KLMCertificate> run() throws Exception {

			Collection<KLMCertificate> list = null;
			try{
				KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();

				// Search for the trusted SSL certificate with the configured alias
				KLMCertificate searchParams = new KLMCertificate();
				searchParams.setDeviceType(KLMDeviceType.DefaultDeviceType.SSL.ordinal());
				searchParams.setTrusted(KLMCertificate.TRUSTED);
				searchParams.setAlias(aliasRequired);

				list = keyCertManagement.searchCertificates(searchParams);


			} catch (Exception e) {
				debug.trace("transport", this.getClass().getName(), "run", e);
			}
			return list;
		}
	}
	/**
	 * Fetches the stored X.509 certificate for one alias; any lookup error is traced and gives
	 * null.
	 */
	class PrivilegedSSLServerCertMaterialAction implements PrivilegedExceptionAction<X509Certificate> {

		String alias=null;
		public PrivilegedSSLServerCertMaterialAction(String alias) {

			this.alias=alias;
		}

		public X509Certificate run() throws Exception {

			X509Certificate  cert = null;
			try{
				KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();

				cert = ((keyCertManagement.getCertificateMaterialByAlias(alias)).getCertificateMaterial());

			} catch (Exception e) {
				debug.trace("transport", this.getClass().getName(), "run", e);
			}
			
			return cert;
		}
	}
	
	class PrivilegedSSLServerKeyAction implements PrivilegedExceptionAction<PrivateKey> {
	
		String alias=null;
		public PrivilegedSSLServerKeyAction(String alias) {

			this.alias=alias;
		}

		public PrivateKey run() throws Exception {

			PrivateKey key = null;

			try{
				String keyType ="PRIVATE";

				KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();

				// Only the first entry of the returned key material is used; an empty result
				// throws and is caught, so null is returned.
				key = (PrivateKey)((keyCertManagement.getKeyMaterialByAlias(alias, keyType))[0].getKeyMaterial());

			} catch (Exception e) {
				debug.trace("transport", this.getClass().getName(), "run", e);
			}		
			return key;
		}
	}
}
