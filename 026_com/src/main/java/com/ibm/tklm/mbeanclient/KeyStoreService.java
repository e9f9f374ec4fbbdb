/*
 * Forwards key-store requests to the server-side KeyStoreServiceMBean through one shared instance.
 * Each method packs its arguments into an array and builds a matching array of fully qualified
 * parameter type names. It hands both to the inherited invoke, which calls the operation of the
 * same name on the MBean found when the instance was built. The reply is then cast to the declared
 * return type, and failures arrive as KLMException, unwrapped when the MBean itself threw one.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKeyStore;

import java.util.Collection;
import java.util.Set;

public class KeyStoreService extends MBeanClient {
	/**
	 * The superclass appends "MBean" to this name, so the lookup query becomes
	 * WebSphere:type=KeyStoreServiceMBean,*.
	 */
	private final static String SERVICE_NAME = "KeyStoreService";
	/* Members */
	private static KeyStoreService client = null;
	
	/* Static methods */
	public static KeyStoreService getInstance() throws KLMException {
		
		// Lazy singleton: the first call builds the client and locates the MBean. If that throws,
		// client stays null and the next call tries again.
		if (client == null) {
			client = new KeyStoreService();
		}
		
		return client;
	}
	/* Constructors */
	private KeyStoreService() throws KLMException {
		
		super(SERVICE_NAME);
	}
	
	public KLMKeyStore getKeyStoreByUuid(String uuid) throws KLMException {

		// Signature entries must match the server operation's parameter types, position for
		// position with pTag.
		String Signature[] = { "java.lang.String" };
		String pTag[] = new String[1];

		pTag[0] = uuid;

		return (KLMKeyStore) invoke("getKeyStoreByUuid", pTag, Signature);
	}

	public KLMKeyStore getKeyStoreByName(String name) throws KLMException {

		String Signature[] = { "java.lang.String" };
		String pTag[] = new String[1];

		pTag[0] = name;
     
		return (KLMKeyStore) invoke("getKeyStoreByName", pTag, Signature);
	}
	

	public Collection<KLMKeyStore> getKeyStores() throws KLMException {

		// Null argument and signature arrays are passed for this operation, which takes no
		// arguments.
		String Signature[] = null;
		String pTag[] = null;

		return (Collection<KLMKeyStore>) invoke("getKeyStores", pTag, Signature);
	}
	
	public Collection<KLMKeyStore> getKeyStoresInfo() throws KLMException {

		String Signature[] = null;
		String pTag[] = null;

		return (Collection<KLMKeyStore>) invoke("getKeyStoresInfo", pTag, Signature);
	}

	public String addKeyStore(String keyStoreLocation, String type, String password, String name, String userId) throws KLMException {

		String Signature[] = { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String",
				"java.lang.String" };
		String pTag[] = new String[5];

		pTag[0] = keyStoreLocation;
		pTag[1] = type;
		pTag[2] = password;
		pTag[3] = name;
		pTag[4] = userId;

		return (String) invoke("addKeyStore", pTag, Signature);

	}
	
	public String addKeyStore(String keyStoreLocation, String type, String password) throws KLMException {
		return addKeyStore(keyStoreLocation, type, password, null, null);
	}
	
	public boolean deleteKeyStoreByName(String name) throws KLMException {

		String Signature[] = { "java.lang.String" };
		String pTag[] = new String[1];

		pTag[0] = name;

		// A null reply is reported as false rather than being unboxed.
		Boolean result = (Boolean) invoke("deleteKeyStoreByName", pTag, Signature);
		if(null != result){
			return result;
		}else{
			return false;
		}
	}
	
	public void updateKeyStore(String storeName, KLMKeyStore newAttrs, String storePwd) throws KLMException {

		// Object[] is needed here because the second argument is a KLMKeyStore, sent to the MBean
		// as the second parameter.
		String[] Signature = { "java.lang.String", "com.ibm.tklm.common.vobjects.KLMKeyStore", "java.lang.String" };
		Object[] pTag = new Object[3];

		pTag[0] = storeName;
		pTag[1] = newAttrs;
		pTag[2] = storePwd;

		invoke("updateKeyStore", pTag, Signature);
	}

	public Set<String> getValidKeyStoreTypes() throws KLMException {

		String Signature[] = null;
		String pTag[] = null;

		return (Set<String>) invoke("getValidKeyStoreTypes", pTag, Signature);
	}
	
	public void validateKeyStoreType(String type, String keyStoreLocation, String userId) throws KLMException {

		String[] Signature = { "java.lang.String", "java.lang.String", "java.lang.String" };
		String[] pTag = new String[3];

		pTag[0] = type;
		pTag[1] = keyStoreLocation;
		pTag[2] = userId;

		invoke("validateKeyStoreType", pTag, Signature);
	}

}
