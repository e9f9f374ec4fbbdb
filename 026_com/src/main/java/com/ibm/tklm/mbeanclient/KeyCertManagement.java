/*
 * Exposes certificate and key management operations as typed Java methods. Each method puts its
 * arguments in a params array and builds a parallel array of fully qualified parameter type names.
 * It passes both, with an operation name, to the inherited invoke and casts the returned Object to
 * the declared result type. A single lazily created instance is shared through getInstance and is
 * bound to SERVICE_NAME through the MBeanClient constructor. Methods keep no state of their own
 * between calls; each works only with local arrays. Overloads that share an operation name differ
 * only in argument count, so their signature arrays differ in length.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KeyGroupGenStatus;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;

import java.util.Collection;
import java.util.List;

/**
 * Every operation method follows one rule: signature lists, position by position, the declared
 * type of each element in params. Adding, removing or reordering an argument means changing both
 * arrays together, or the names and values no longer line up.
 */
public class KeyCertManagement  extends MBeanClient {
	/**
	 * Passed once to the MBeanClient constructor; every invoke on this instance runs with whatever
	 * that constructor set up from it.
	 */
	private static final String SERVICE_NAME = "KeyCertManagement";
	/**
	 * Shared instance, null until the first getInstance call whose constructor completes without
	 * throwing.
	 */
	private static KeyCertManagement client = null;

	/**
	 * Creates the instance on the first call and returns the same object afterwards. If the
	 * constructor throws KLMException, the field stays null and the next call tries again.
	 */
	public static KeyCertManagement getInstance() throws KLMException {
		if (client == null) {
			client = new KeyCertManagement();
		}
		return client;
	}

	/** Private constructor */
	private KeyCertManagement() throws KLMException {
		// A KLMException raised by the superclass constructor propagates out through getInstance.
		super(SERVICE_NAME);
	}

	/** Public API */

	public void generateSelfSignedCertificate(String appUsage, String alias, String commonName,
			String ou, String organization, String locality, String state,
			String zipcode, String country, String validity,
			String keyStoreName, String algorithm) throws KLMException {
		final String opName = "generateSelfSignedCertificate";
		// Twelve String entries, one per element of params. The overload below reuses the same
		// operation name with a thirteenth entry, so the count is what separates the two calls.
		final String[] signature = {
				"java.lang.String", "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String" };
		final String[] params = { appUsage, alias, commonName, organization,
				ou, locality, state, zipcode, country, validity,
				keyStoreName, algorithm };

		// The value returned by invoke is ignored; callers learn of failure only through a thrown
		// KLMException.
		invoke(opName, params, signature);
	}

	public void generateSelfSignedCertificate(String appUsage, String alias, String commonName,
			String ou, String organization, String locality, String state,
			String zipcode, String country, String validity, String deviceType,
			String keyStoreName, String algorithm) throws KLMException {
		final String opName = "generateSelfSignedCertificate";
		final String[] signature = {
				"java.lang.String", "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };
		// deviceType sits between validity and keyStoreName, so keyStoreName and algorithm move
		// one slot later than in the twelve-argument overload.
		final String[] params = { appUsage, alias, commonName, organization,
				ou, locality, state, zipcode, country, validity, deviceType,
				keyStoreName, algorithm };

		invoke(opName, params, signature);
	}

	public String generateCertRequest(String appUsage, String alias,
			String commonName, String ou, String organization, String locality,
			String state, String zipcode, String country,
			String validity, String keyStoreName, String fileName, String algorithm)
			throws KLMException {
		// The Java method is named generateCertRequest, but the string sent to invoke is
		// generateCertificateRequest.
		final String opName = "generateCertificateRequest";

		final String[] signature = { "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String" };

		final String[] params = { appUsage, alias, commonName, ou, organization,
				locality, state, zipcode, country, validity,
				keyStoreName, fileName, algorithm };

		// The cast succeeds for a String or null result; any other returned type raises
		// ClassCastException here.
		return (String) invoke(opName, params, signature);
	}

	public String generateCertRequest(String appUsage, String alias,
			String commonName, String ou, String organization, String locality,
			String state, String zipcode, String country,
			String validity, String keyStoreName, String deviceType, 
			String fileName, String algorithm)
			throws KLMException {
		final String opName = "generateCertificateRequest";

		final String[] signature = { "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String", 
				"java.lang.String", "java.lang.String", "java.lang.String" };

		// In this overload deviceType follows keyStoreName and precedes fileName. That is a
		// different slot from the self-signed overload, which places deviceType before
		// keyStoreName.
		final String[] params = { appUsage, alias, commonName, ou, organization,
				locality, state, zipcode, country, validity,
				keyStoreName, deviceType, fileName, algorithm };

		return (String) invoke(opName, params, signature);
	}

	public void importCertificate(String certFile, String fileFormat, String certAlias, 
			String storeName, String appUsage, String deviceRole) 
	throws KLMException {
		final  String opName = "importCertificate";
		final  String[] signature = { "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };

		// deviceRole is the sixth and last element, matching the sixth signature entry.
		final  String[] params ={ certFile, fileFormat, certAlias, 
				storeName, appUsage, deviceRole };

		invoke(opName, params, signature);

	}    

	public String importTrustedCertificate(String certFile, String fileFormat, String certAlias) 
	throws KLMException {
		final  String opName = "importTrustedCertificate";
		final  String[] signature = { "java.lang.String", "java.lang.String",
				"java.lang.String"};

		final  String[] params ={ certFile, fileFormat, certAlias};

		// Returns the operation's String result cast directly, with no check here.
		return (String)invoke(opName, params, signature);

	}
	 public void deleteTrustedCertificate(String certAlias)
	 throws KLMException
	 {
		final String opName = "deleteTrustedCertificate";
		final String[] signature = { "java.lang.String" };
		// The alias is sent as the single String argument; its value is not examined here.
		final String[] params = { certAlias  };
        invoke(opName, params, signature);

	 }

	 public Collection<KLMCertificate> searchTrustedCertificates(String certAlias)
	 throws KLMException
	 {
		final String opName = "searchTrustedCertificates";
		final String[] signature = {"java.lang.String" };
		final String[] params = { certAlias  };
       // The cast to Collection<KLMCertificate> is unchecked because generics are erased. Element
       // types are not verified here, so a wrong element type fails only when a caller reads an
       // element.
       return (Collection<KLMCertificate>)invoke(opName, params, signature);

	 }

	public String exportCertificate(String exportFileName, String exportCertFormat,
			String certUUID) throws KLMException {
		final String opName = "exportCertificate";
		final String[] signature = { "java.lang.String", "java.lang.String",
				"java.lang.String" };
		// The certificate is identified by certUUID, the last argument, after the file name and
		// format.
		final String[] params = { exportFileName, exportCertFormat, certUUID };
		return (String) invoke(opName, params, signature);
	}

	/**
	 * One of two searchCertificate overloads sharing an operation name. This one sends one String,
	 * the UUID; the next sends two Strings, an alias and a keystore name.
	 */
	public KLMCertificate searchCertificate(String uuid)
			throws KLMException {
		final String opName = "searchCertificate";
		final String[] signature = { "java.lang.String" };
		final Object[] params = { uuid };
		return (KLMCertificate) invoke(opName, params,
				signature);
	}

	public KLMCertificate searchCertificate(String alias, String keyStoreName)
			throws KLMException {
		final String opName = "searchCertificate";
		final String[] signature = { "java.lang.String", "java.lang.String" };
		final Object[] params = { alias, keyStoreName };
		return (KLMCertificate) invoke(opName, params,
				signature);
	}

	public Collection<KLMCertificate> searchCertificates(KLMCertificate template)
	throws KLMException {
		final String opName = "searchCertificates";
		// The signature entry is the declared class name, KLMCertificate, whatever the runtime
		// class of template is.
		final String[] signature = { "com.ibm.tklm.common.vobjects.KLMCertificate" };
		final Object[] params = { template };
		return (Collection<KLMCertificate>) invoke(opName,
				params, signature);
	}

	/**
	 * Takes the same template argument as searchCertificates; only the operation name sent
	 * differs.
	 */
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMCertificate template)
	throws KLMException {
		final String opName = "searchCertificatesWithPrivateKey";
		final String[] signature = { "com.ibm.tklm.common.vobjects.KLMCertificate" };
		final Object[] params = { template };
		return (Collection<KLMCertificate>) invoke(opName,
				params, signature);
	}

	public void updateCertificate(String uuid, KLMCertificate certAttrs) throws KLMException {
		final String opName = "updateCertificate";
		// The String entry matches uuid and the KLMCertificate entry matches certAttrs, in that
		// order.
		final String[] signature = { "java.lang.String",
				"com.ibm.tklm.common.vobjects.KLMCertificate" };
		final Object[] params = { uuid, certAttrs };
		invoke(opName, params, signature);
	}

	/**
	 * Sends the whole certificate object, not just an identifier, as the only argument.
	 */
	public void destroyCertificate(KLMCertificate klmCert) throws KLMException {
		final String opName = "destroyCertificate";
		final String[] signature = { "com.ibm.tklm.common.vobjects.KLMCertificate" };
		final Object[] params = { klmCert };
		invoke(opName, params, signature);
	}

	/**
	 * numOfKeys travels as a String, so no numeric parsing or range check is made in this method.
	 */
	public KeyOpStatus generateKeys(String appUsage, String keyGroupId,
			String aliasPrefix, String numOfKeys, String keyStoreName)
	throws KLMException {
		final String opName = "generateKeys";
		final String[] signature = { "java.lang.String",
				"java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String" };
		final Object[] params = { appUsage, keyGroupId, aliasPrefix, numOfKeys,
				keyStoreName };
		return (KeyOpStatus) invoke(opName, params, signature);
	}
	
	/**
	 * Takes the same five String types as generateKeys but names the group, and casts the result
	 * to KeyGroupGenStatus.
	 */
	public KeyGroupGenStatus generateKeyGroup(String appUsage, String groupName, String aliasPrefix,
			String numOfKeys, String keyStoreName) throws KLMException {
		final String opName = "generateKeyGroup";
		final String[] signature = { "java.lang.String",
				"java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String" };
		final Object[] params = { appUsage, groupName, aliasPrefix, numOfKeys, keyStoreName };
		return (KeyGroupGenStatus) invoke(opName, params, signature);
	}

	public void destroyKey(KLMKey klmKey) throws KLMException {
		final String opName = "destroyKey";
		final String[] signature = { "com.ibm.tklm.common.vobjects.KLMKey" };
		final Object[] params = { klmKey };
		invoke(opName, params, signature);
	}

	/**
	 * aliasRange is forwarded unchanged as the fifth String; its format is not checked here.
	 */
	public void exportSecretKey(String alias, String keyAlias, String keyStoreName, 
			String fileName, String aliasRange ) throws KLMException {
		final String opName = "exportSecretKey";
		final String[] signature = { "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String" };
		final Object[] params = { alias, keyAlias, keyStoreName,
				fileName, aliasRange };
		invoke(opName, params, signature);
	}

	public void exportPrivateKey(String alias, String keyStoreName, String fileName,
			String password) throws KLMException {
		final String opName = "exportPrivateKey";
		final String[] signature = { "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String" };
		// The password is placed in params as a plain String alongside the other arguments.
		final Object[] params = { alias, keyStoreName, fileName, password };
		invoke(opName, params, signature);
	}

	/**
	 * This six-argument overload inserts oldAlias and newAlias between fileName and usage. The
	 * four-argument overload below leaves them out; both return KeyOpStatus.
	 */
	public KeyOpStatus importSecretKey(String keyStoreName, String keyAlias, String fileName,
			String oldAlias, String newAlias, String usage) 
	throws KLMException {
		final String opName = "importSecretKey";
		final String[] signature = { "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };
		final Object[] params = { keyStoreName, keyAlias, fileName, oldAlias, newAlias, usage };
		return (KeyOpStatus) invoke(opName, params, signature);
	}
	
	public KeyOpStatus importSecretKey(String keyStoreName, String keyAlias,
			String fileName, String usage) throws KLMException {
		final String opName = "importSecretKey";
		final String[] signature = { "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String" };
		final Object[] params = { keyStoreName, keyAlias, fileName, usage };
		return (KeyOpStatus) invoke(opName, params, signature);
	}  
	
	public void importPrivateKey(String keyStoreName, String fileName,
			String keyPwd, String newAlias, String usage, String alias)
			throws KLMException {
		final String opName = "importPrivateKey";
		final String[] signature = { "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String"};
		// keyStoreName comes first and alias last, in the same order as the method's parameter
		// list.
		final Object[] params = {keyStoreName, fileName, keyPwd, newAlias, usage, alias};
		invoke(opName, params, signature);
	}

	public KLMKey searchKey(String keyUUID) throws KLMException {
		final String opName = "searchKey";
		final String[] signature = { "java.lang.String" };
		final Object[] params = { keyUUID };
		return (KLMKey) invoke(opName, params, signature);
	}

	/**
	 * The KLMKey argument acts as a search template; the result cast to Collection<KLMKey> is
	 * unchecked.
	 */
	public Collection<KLMKey> searchKeys(KLMKey klmKey) throws KLMException {
		final String opName = "searchKeys";
		final String[] signature = { "com.ibm.tklm.common.vobjects.KLMKey" };
		final Object[] params = { klmKey };
		return (Collection<KLMKey>) invoke(opName, params, signature);
	}
	
	/**
	 * keyUUID selects the key and klmKey carries the values to apply.
	 */
	public void updateKey(String keyUUID, KLMKey klmKey) throws KLMException {
		final String opName = "updateKey";
		final String[] signature = { "java.lang.String",
				"com.ibm.tklm.common.vobjects.KLMKey" };
		final Object[] params = { keyUUID, klmKey };
		invoke(opName, params, signature);
	}


	public int getKeyCountInGroup(String groupUuid,
			 String prefix) throws KLMException {
		final String opName = "getKeyCountInGroup";
		final String[] signature = { "java.lang.String",
				 "java.lang.String" };
		final Object[] params = { groupUuid, 
				prefix };
		// The Integer result is auto-unboxed to int on return, so the operation must return a
		// non-null Integer or a NullPointerException is thrown.
		Integer num = (Integer) invoke(opName, params, signature);
		return num;
	}


	
	/**
	 * keyState is a boxed Integer, so callers may pass null. The signature still names
	 * java.lang.Integer in that slot.
	 */
	public int getKeyCountInStore(String storeName,
			String keyType, Integer keyState, String prefix)
	throws KLMException {
		final String opName = "getKeyCountInStore";
		final String[] signature = { "java.lang.String",
				"java.lang.String", "java.lang.Integer", "java.lang.String"};
		final Object[] params = { storeName, keyType, keyState, prefix};
		Integer num = (Integer) invoke(opName, params, signature);
		return num; 
	} 

	/**
	 * Same as the previous overload with deviceType appended as a fifth argument and fifth
	 * signature entry.
	 */
	public int getKeyCountInStore(String storeName,
			String keyType, Integer keyState, String prefix, String deviceType)
	throws KLMException {
		final String opName = "getKeyCountInStore";
		final String[] signature = { "java.lang.String",
				"java.lang.String", "java.lang.Integer", "java.lang.String",
				"java.lang.String"};
		final Object[] params = { storeName, keyType, keyState, prefix, deviceType };
		Integer num = (Integer) invoke(opName, params, signature);
		return num; 
	} 

	/**
	 * Returns a raw List; no element type is declared or checked here.
	 */
	public List getKeysInGroup(String groupUuid,
			 String prefix, String numOfKeys) throws KLMException {
		final String opName = "getKeysInGroup";
		final String[] signature = { "java.lang.String",
				 "java.lang.String", "java.lang.String" };
		final Object[] params = { groupUuid, 
				prefix, numOfKeys };
		return (List) invoke(opName, params, signature); 
	}

	public List getKeysInStore(String storeName,
			String keyType, Integer keyState, String prefix, String numOfKeys)
	throws KLMException {
		final String opName = "getKeysInStore";
		final String[] signature = { "java.lang.String",
				"java.lang.String", "java.lang.Integer", "java.lang.String", "java.lang.String" };
		final Object[] params = { storeName, keyType, keyState,
				prefix, numOfKeys };
		return (List) invoke(opName, params, signature); 
	}
	
	/**
	 * Adds deviceType as the sixth argument after numOfKeys; the other five keep their positions.
	 */
	public List getKeysInStore(String storeName,
			String keyType, Integer keyState, String prefix, String numOfKeys, String deviceType)
	throws KLMException {
		final String opName = "getKeysInStore";
		final String[] signature = { "java.lang.String",
				"java.lang.String", "java.lang.Integer", "java.lang.String", "java.lang.String",
				"java.lang.String" };
		final Object[] params = { storeName, keyType, keyState,
				prefix, numOfKeys, deviceType };
		return (List) invoke(opName, params, signature); 
	} 

	public List getToBeExpiredCertificates(int days, String owner,
			Integer notify) throws KLMException {
		final String opName = "getToBeExpiredCertificates";
		final String[] signature = { "java.lang.Integer", "java.lang.String",
				"java.lang.Integer" };
		// days is boxed with new Integer(days) so its runtime type matches the java.lang.Integer
		// signature entry; for example, 30 becomes Integer 30.
		final Object[] params = { new Integer(days), owner, notify };
		return (List) invoke(opName, params, signature); 
	}
	
	public List getToBeExpiredCertificates(int days, String owner,
			Integer notify, String deviceType) throws KLMException {
		final String opName = "getToBeExpiredCertificates";
		final String[] signature = { "java.lang.Integer", "java.lang.String",
				"java.lang.Integer", "java.lang.String" };
		final Object[] params = { new Integer(days), owner, notify, deviceType };
		return (List) invoke(opName, params, signature); 
	}
	
	public List getToBeExpiredCertificates(int days, String owner,
			Integer notify, String[] deviceTypes) throws KLMException {
				final String opName = "getToBeExpiredCertificates";
				// "[Ljava.lang.String;" is the JVM binary name that Class.getName() gives for
				// String[], so it matches the deviceTypes array passed in the fourth slot.
				final String[] signature = { "java.lang.Integer", "java.lang.String",
					"java.lang.Integer", "[Ljava.lang.String;" };
				final Object[] params = { new Integer(days), owner, notify, deviceTypes };
			 return (List) invoke(opName, params, signature); 
	}

	public Collection<KLMCertificate> searchCertificatesByFilter(TklmSearchParameters searchParams)  throws KLMException
	{
		final String opName = "searchCertificatesByFilter";
		// The search filter object is sent whole, typed by its fully qualified class name.
		final String[] signature = { "com.ibm.tklm.common.vobjects.TklmSearchParameters" };
		final Object[] params = { searchParams };
		return (Collection<KLMCertificate>)invoke(opName, params, signature);
	}
	
	public int countDevicesReferencingKey(KLMKey klmKey) throws KLMException {
		final String opName = "countDevicesReferencingKey";
		final String[] signature = { "com.ibm.tklm.common.vobjects.KLMKey" };
		final Object[] params = { klmKey };
		// Unboxed to int on return, so a null result from invoke throws NullPointerException.
		Integer num = (Integer) invoke(opName, params, signature);
		return num;
	}
	public int countDevicesReferencingCert(KLMCertificate klmCert) throws KLMException {
		final String opName = "countDevicesReferencingCert";
		final String[] signature = { "com.ibm.tklm.common.vobjects.KLMCertificate" };
		final Object[] params = { klmCert };
		Integer num = (Integer) invoke(opName, params, signature);
		return num;
	}

	public String createKeyStoreEntryMetaData(String alias,String keyType,
			String keyStoreName, String
			usage) throws KLMException {
		// The four Strings are sent in the order alias, keyType, keyStoreName, usage.
		final String opName = "createKeyStoreEntryMetaData";
		final String[] signature = { "java.lang.String", "java.lang.String",
				"java.lang.String", "java.lang.String" };
		final Object[] params = { alias, keyType, keyStoreName, usage };
		return (String) invoke(opName, params, signature);
	}

	public String addPendingClientCert(KLMClientCertificate clientCert)
	throws KLMException {
		final String opName = "addPendingClientCert";
		final String[] signature = { "com.ibm.tklm.common.vobjects.KLMClientCertificate" };
		// The String cast is applied to whatever the operation returns for the pending client
		// certificate.
		final Object[] params = { clientCert };
		return (String) invoke(opName, params, signature);
	}

	public void releaseKeys()
	throws KLMException {
		final String opName = "releaseKeys";
        // Both arrays are null for this no-argument operation instead of being empty arrays.
        final String [] signature = null;
		final  String [] params = null;
		invoke(opName, params, signature);
	}

	public KLMKey[] getKeyMaterialByAlias(String keyAlias, String keyType)
			 throws KLMException {
		final String opName = "getKeyMaterialByAlias";
		final String[] signature = { "java.lang.String", "java.lang.String"  };
		final Object[] params = { keyAlias, keyType  };
		// The cast needs the result to be an actual KLMKey[] at runtime. An Object[] holding
		// KLMKey elements would still raise ClassCastException.
		return (KLMKey[]) invoke(opName, params, signature);
	}

	public KLMCertificate getCertificateMaterialByAlias(String certAlias)
			 throws KLMException {
		final String opName = "getCertificateMaterialByAlias";
		final String[] signature = { "java.lang.String"  };
		final Object[] params = { certAlias  };
		// A single alias argument; the result is cast to one KLMCertificate, not a collection.
		return (KLMCertificate) invoke(opName, params, signature);
	}
}
