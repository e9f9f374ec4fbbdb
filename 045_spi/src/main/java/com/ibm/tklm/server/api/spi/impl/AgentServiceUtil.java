/*
 * Builds an SSL socket factory for client connections to agents. loadAgentClientSocketFactory
 * pairs key managers, loaded through a keystore loader found by class name, with trust managers
 * built from the agent truststore table, and passes both to SocketConfigHelper.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.keystore.KeyStoreLoaderInterface;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.server.db.dao.KMTMultiMasterAgentTrustoreEntity;

import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class AgentServiceUtil {

	private static Config config = null;
	public static final  String CONFIG_KS_NAME = "config.keystore.name";
    private static  PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

	static {
		config = TKLMUtil.getConfig();
	}

	public static KeyManager[] loadAgentClientKeyManager(String target) throws Exception {

	  KeyManager[] kms = null;
      // The loader class is resolved by name at runtime; it must implement
      // KeyStoreLoaderInterface, or the cast below throws ClassCastException.
      Class c = Class.forName("com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader");
      
      // A null target falls back to the "TapeKS" keystore name.
      if  (target == null ) {
    	  target = "TapeKS";
      }
      
	  KeyStoreLoaderInterface ksloader =   (KeyStoreLoaderInterface) c.newInstance();
      kms = ksloader.loadKeyManagers(target,"DummyPwd".toCharArray());

	  return kms;
	}
	
	public static TrustManager[] loadAgentClientTrustManager() throws Exception {
		
		// trust the agents' own certificates, which each agent stores in the agent truststore table
		KeyStore agentCerts = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with nulls creates an empty in-memory keystore, which must happen before any
		// certificate entry can be set.
		agentCerts.load(null, null);
		// Aliases join instance id and alias name, so the same alias from two instances stays
		// separate; an identical combined alias replaces the earlier entry.
		for (TrustoreEntry entry : KMTMultiMasterAgentTrustoreEntity.getInstance().getAllTrustedTrustoreEntities(null))
			agentCerts.setCertificateEntry(entry.getInstanceId() + "_" + entry.getAliasName(), entry.getCert());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(agentCerts);
		
		return tmf.getTrustManagers();
	}
	
	public static SSLSocketFactory loadAgentClientSocketFactory(String kmsTarget) throws Exception {
		SocketConfigHelper sh = new SocketConfigHelper();
		
		KeyManager[] kms = loadAgentClientKeyManager(kmsTarget);
		TrustManager[]  tms = loadAgentClientTrustManager();
		SSLSocketFactory  sf = sh.getSocketFactory(kms, tms);
		
		return sf;
	}




}
