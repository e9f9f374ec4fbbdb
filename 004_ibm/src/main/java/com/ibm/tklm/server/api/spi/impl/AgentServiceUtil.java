/*
 * Builds the SSL socket factory used to connect to agents. Key managers come from the keystore
 * named in the shared config, trust managers from agent certificates held in the agent truststore
 * table, and both go to SocketConfigHelper. The message resource and config are read once, when
 * the class loads.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.keystore.KeyStoreLoaderInterface;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.server.db.dao.KMTMultiMasterAgentTrustoreEntity;

import java.io.IOException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class AgentServiceUtil {
	
	private static Config config = null;
		
	public static final String CONFIG_KS_NAME = "config.keystore.name";		
	private static PropertyResource tpr = null;
	static{
		tpr = new PropertyResource("com.ibm.tklm.messages.");
		config = TKLMUtil.getConfig();
	}

	public static KeyManager[] loadAgentClientKeyManager(String target) throws Exception{

		KeyManager[] keyManagers = null;
		// The loader is found by class name and created by reflection, so its class must be
		// present at runtime.
		Class<?> loaderClass = Class.forName("com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader");
		
		if(target == null)
			target = "TapeKS";
		
		KeyStoreLoaderInterface ksloader = (KeyStoreLoaderInterface)loaderClass.newInstance();

		//load the key store accordingly
		KeyStoreServiceImpl ksService = new KeyStoreServiceImpl();		
		KLMKeyStore tklmks = null;
		try {
			// If the config key is unset, tklmks stays null and the method returns null key
			// managers rather than failing.
			String ksname = (String) config.get(CONFIG_KS_NAME);
			if(ksname != null) {
				tklmks = ksService.getKeyStoreByName(ksname);
				if(tklmks == null || tklmks.getKeyStorePwd() == null)				
					throw new IOException(tpr.getString("TKLMSSLServer.0"));
			}
		}
		catch(Exception ex) {							
			// Any failure, including the IOException thrown just above, is rethrown as an
			// IOException with the same message.
			throw new IOException(tpr.getString("TKLMSSLServer.0"));
		}

		if(tklmks != null)
			keyManagers = ksloader.loadKeyManagers(target,tklmks.getKeyStorePwd());
		
        return keyManagers;
	}
	
	public static TrustManager[] loadAgentClientTrustManager() throws Exception{
		// trust the agents' own certificates, which each agent stores in the agent truststore table
		KeyStore agentCerts = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with nulls creates an empty in-memory keystore.
		agentCerts.load(null, null);
		// Prefixing the instance ID keeps the same alias from different agents apart; a repeated
		// combined alias replaces the earlier certificate.
		for (TrustoreEntry entry : KMTMultiMasterAgentTrustoreEntity.getInstance().getAllTrustedTrustoreEntities(null))
			agentCerts.setCertificateEntry(entry.getInstanceId() + "_" + entry.getAliasName(), entry.getCert());
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(agentCerts);
		return factory.getTrustManagers();
	}
	
	public static SSLSocketFactory loadAgentClientSocketFactory(String kmsTarget) throws Exception{
		SocketConfigHelper helper = new SocketConfigHelper();
		
		// The key managers may be null if no keystore name is configured.
		KeyManager[] keyManagers = loadAgentClientKeyManager(kmsTarget);
		TrustManager[] trustManagers = loadAgentClientTrustManager();
		return helper.getSocketFactory(keyManagers, trustManagers); 
	}
}
