package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyGroupGenStatus;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.KLMService;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.security.Key;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The KeyOperationService class provides a way for the clients to perform key operations
 * 
 */
public abstract class KeyOperationServiceSpi implements KLMService{

    /**
     * Generate a key
     * 
     * @param clientSession. Already established session with or without authentication
     * @param alias Alias of the key
     * @param template template to be used for key generation
     * @param keyStore that contains the secret data
     * 
     * @return KeyOpStatus 
     */
    public abstract KeyOpStatus generateKey(KLMUserSession clientSession, String alias, KLMTemplate template, KLMKeyStore keyStore) throws KLMException;

    /**
     * Overload that takes a name, an alias and a type string instead of a KLMTemplate.
     */
    public abstract KeyOpStatus generateKey(KLMUserSession clientSession,String name, String alias, String type, KLMKeyStore keyStore) throws KLMException;
    
    /**
     * Generate keys
     * 
     * @param clientSession. Already established session with or without authentication
     * @param deviceGroup Name to be given to this device group
     * @param keyGroup Name to be given to this key group
     * @param keyAlgorithm The algorithm of the keys
     * @param keyCount The number of keys to generate
     * @param keyType 
     * 
     * @return KeyGroupGenStatus If successful; the method returns 
     *         KeyGroupGenStatus containing a device group name, key group 
     *         name, and group creation timestamp.
     */
    public abstract KeyGroupGenStatus generateKeyGroup(KLMUserSession clientSession, String deviceGroup, String keyGroup, String keyAlgorithm, int keyCount, String keyType) throws KLMException;
    
    /**
     * Generate keys
     * 
     * @param clientSession. Already established session with or without authentication
     * @param deviceGroup Name to be given to this device group
     * @param keyGroup Name to be given to this key group
     * @param keyAlgorithm The algorithm or key wrapping that will be used 
     * @param keyCount The number of keys to generate
     * @param keyStore
     * 
     * @return KeyOpStatus
     */
    public abstract KeyOpStatus generateKeys(KLMUserSession clientSession, String deviceGroup, String keyGroup, String keyAlgorithm, int keyCount, KLMKeyStore keyStore) throws KLMException;

    /**
     * Deletes the specified key from the server
     * 
     * @param clientSession. already established session with or without authentication
     * @param alias alias of the key to delete 
     * 
     * @return void upon successful completion 
     */
    public abstract void deleteKey(KLMUserSession clientSession, String alias) throws KLMException;

    /**
     * Deletes the specified key from the server
     * 
     * @param clientSession. already established session with or without authentication
     * @param key key that contains attributes of the key to be deleted 
     * 
     * @return void upon successful completion 
     */
    public abstract void deletKey(KLMUserSession clientSession, KLMKey key ) throws KLMException;    
    
    /**
     * destroys the specified key from the server
     * 
     * @param clientSession. already established session with or without authentication
     * @param alias alias of the key to destroy 
     * 
     * @return void upon successful completion 
     */
    public abstract void destroyKey(KLMUserSession clientSession, String alias) throws KLMException;

    /**
     * destroys the specified key from the server
     * 
     * @param clientSession. already established session with or without authentication
     * @param key key that contains attributes of the key to be destroyed 
     * 
     * @return void upon successful completion 
     */
    public abstract void destroyKey(KLMUserSession clientSession, KLMKey key ) throws KLMException;
    
    /**
     * Retrieves the key from the server
     * 
     * @param clientSession. already established session with or without authentication
     * @param alias alias of the key to retrieve
     * 
     * @return key from the server
     */
    public abstract KLMKey searchKey(KLMUserSession clientSession, String alias) throws KLMException;

    
    /**
     * Retrieves the key from the server using device group name or store name
     * 
     * @param clientSession. already established session with or without authentication
     * @param deviceGroupName device group name used to get the keys from the server
     * @param keyStore
     * 
     * @return Collection of keys from the server
     */
    public abstract Collection searchKeys(KLMUserSession clientSession, String deviceGroupName, KLMKeyStore keyStore) throws KLMException; 
    
    /**
     * Retrieves the keys from the server matching the given key
     * 
     * @param clientSession. already established session with or without authentication
     * @param key key used to get the keys from the server
     * 
     * @return Collection of keys from the server
     */
    public abstract Collection searchKeys(KLMUserSession clientSession, KLMKey key) throws KLMException;

    /**
     * Retrieves the key from the server using device group name or store name
     * 
     * @param clientSession. already established session with or without authentication
     * @param name name used to get the keys from the server
     * 
     * @return Collection of keys from the server
     */
    public abstract Collection searchKeys(KLMUserSession clientSession, String name) throws KLMException;
    
    /**
     * Update the key
     * @param clientSession. already established session with or without authentication
     * @param name
     * @param key
     * @throws KLMException 
     */
    public abstract void updateKey(KLMUserSession clientSession, String name, KLMKey key) throws KLMException;

    /**
     * Export the secret key 
     * 
     * @param clientSession. already established session with or without authentication
     * @param devGroup device group of the key
     * @param keyName that contains a key name from the object  
     * @param keyStore key store of the key
     * @param filePassword to protect the exported file
     * @param targetFormat to export the key (for example, jks formatted file)
     * @throws KLMException 
     */
    public abstract void exportSecretKey(KLMUserSession clientSession, String devGroup, String keyName, KLMKeyStore keyStore, 
    		                    String filePassword, String targetFormat) throws KLMException;
    
    /**
     * Export the private key 
     * 
     * @param clientSession. already established session with or without authentication
     * @param devGroup device group of the key
     * @param keyStore key store of the key
     * @param fileName to write the exported key to 
     * @param filePassword to protect the exported file
     * @throws KLMException 
     */
    public abstract void exportPrivateKey(KLMUserSession clientSession, String devGroup, KLMKeyStore keyStore, 
    		String fileName, String filePassword) throws KLMException;
    
    /**
     * Import key into a key store
     * 
     * @param clientSession. already established session with or without authentication
     * @param sourceKeyStore key store to read the key from
     * @param targetKeyStore key store to add the key to
     * @param keyName name of the key
     * @param key information that contains the key data 
     * @throws KLMException 
     */
    public abstract void importKey(KLMUserSession clientSession, KLMKeyStore sourceKeyStore, KLMKeyStore targetKeyStore, String keyName, KLMKey key) throws KLMException;
    
    /**
     * Import private key into a key store
     * 
     * @param clientSession. already established session with or without authentication
     * @param keyStore to add the key to 
     * @param keyName name of the key
     * @param password
     * @param targetFormat
     * @param certLabel
     * @param distributedFormat
     * @throws KLMException 
     */
    public abstract void importPrivateKey(KLMUserSession clientSession, KLMKeyStore keyStore, String keyName, 
    		                char[] password, String targetFormat, String certLabel, String distributedFormat) throws KLMException;
    
    /**
     * Unlike importKey and importPrivateKey, this import returns a KeyOpStatus. It reads from a
     * named file protected by filePassword.
     */
    public abstract KeyOpStatus importSecretKey(KLMUserSession clientSession, KLMKeyStore keyStore, String keyName,
                    String fileName, String filePassword, String fileVersion, String keyAlgorithm) 
                               throws KLMException;

    /**
     * The existing key and the imported key are both passed as KLMKey. Nothing is returned, so a
     * failure shows only as a KLMException.
     */
    public abstract void adoptKey(KLMUserSession clientSession, KLMKey tklmKey, KLMKey importedKey) throws KLMException;

    public abstract int getKeyCountInGroup(KLMUserSession clientSession, String groupName, String algName) throws KLMException;
    
    /**
     * algLength is a boxed Integer, so the signature admits null. An implementation that unboxes
     * it would throw NullPointerException.
     */
    public abstract int getKeyCountInStore(KLMUserSession clientSession, String groupName, String deviceType,
    		Integer algLength, String algName, String family) throws KLMException;
    
    /**
     * Returns a raw List, so the compiler does not check the element type and callers must cast.
     */
    public abstract  List getKeysInGroup (KLMUserSession clientSession, 
    		String keyGroup, String algName, int noOfKeys) throws KLMException;
    
    /**
     * Paged overload: offset and noOfKeys select a window, ascending sets the order, and ch is
     * passed in with the call.
     */
    public abstract  List getKeysInGroup (KLMUserSession clientSession, 
    		String keyGroup, String algName, int offset, int noOfKeys, boolean ascending, CountHolder ch) throws KLMException;
    	
    /**
     * The getKeysInStore overloads differ only in their paging arguments. In each one keyAlgLength
     * is a boxed Integer and the result is a raw List.
     */
    public abstract List getKeysInStore (KLMUserSession clientSession, String keyGroup,
    		String tklmDeviceType, Integer keyAlgLength, String keyAlgType, int maxKeys, String alias) throws KLMException;
    
    public abstract int countDevicesReferencingKey(KLMUserSession clientSession, KLMKey key) throws KLMException;

    /**
     * A second overload near the end of this class takes the alias without a session.
     */
    public abstract KLMKey getKeyWithKeyMaterial(KLMUserSession clientSession, String alias)  throws KLMException;
  
    /**
     * create, register, registerSecretData and createSecret all take an Attribute array and,
     * separately, an ArrayList of extra attributes.
     */
    public abstract KLMKey create (KLMUserSession clientSession, 
        Attribute[] attributeValueObject, 
        Name[] nameValue, 
        KLMKeyStore collectionObject,String deviceGroup,
        ArrayList<Attribute> extraAttrs) throws KLMException ;
    
    /**
     * The key material arrives as a java.security.Key. Its length is given separately in
     * algorithmLength, and an iv array is passed with it.
     */
    public abstract KLMKey register(KLMUserSession clientSession,ObjectType.ObjectTypes republishedType,
            Key externalKey, int algorithmLength,
            Attribute[] attributeValueObject, Name[] nameValue,
    		KLMKeyStore store, String deviceGroup,ArrayList<Attribute> extraAttrs,byte[] iv) throws KLMException ;
    
    /**
     * key_len is a boxed Integer, so the signature accepts null.
     */
    public abstract SecretData registerSecretData(KLMUserSession clientSession,  
            byte [] secret, 
            Attribute[] attributeValueObject, 
            Name[] nameValue, 
            KLMKeyStore collectionObject,String deviceGroup,Integer key_len, ArrayList<Attribute> extraAttrs) throws KLMException ;

    /**
     * Declares KMIPException rather than the KLMException used by most methods here. Returns an
     * array of KLMKey, and offset is a boxed Integer.
     */
    public abstract KLMKey[] rekey(KLMUserSession clientSession,KLMKey key,Integer offset,
            Name[] name,
            Attribute[] attribute,
            ArrayList<Attribute> extraAttrs,boolean distribute)  throws KMIPException;
    
    /**
     * Takes only the session and returns nothing, so a failure shows only as a KLMException.
     */
    public abstract void releaseKeys (KLMUserSession clientSession) throws KLMException ;
    
    public abstract List getKeysInStore (KLMUserSession clientSession, String keyGroup,
    		String tklmDeviceType, Integer keyAlgLength, String keyAlgType,int offset, int maxKeys, String alias) throws KLMException;
    
    /**
     * Here sortBy is a String and orderBy is a boolean. offset comes before noOfKeys, in the same
     * order as the overload above.
     */
    public abstract List getKeysInStore (KLMUserSession clientSession, String keyGroup,
    		String tklmDeviceType, Integer keyAlgLength, String keyAlgType,int offset, int noOfKeys, String alias, String sortBy, boolean orderBy, CountHolder ch) throws KLMException;
    
    /**
     * maxKeys and nextKey page the search. The result is a raw Collection, so callers must cast
     * its elements.
     */
    public abstract Collection searchKeys(KLMUserSession clientSession, KLMKey qkey, int maxKeys, int nextKey) throws KLMException;
    
    /**
     * Declares KMIPException rather than KLMException. The base object, the PRF data and IV, the
     * iteration count and the crypto parameters are all passed in one call.
     */
    public abstract KLMKey derivekey(KLMUserSession clientSession,ObjectType.ObjectTypes republishedType,
    		KMIPObject baseObject, Integer length, 
            Name[] name,
            Attribute[] attributes,ArrayList<Attribute> extraAttrs,
            byte[] dataToBeEncrypted, byte[] prf_data, int iterations, 
            byte[] prf_iv, Parameters cryptoParameters, String deviceGroup,KLMKeyStore store) throws KMIPException;

    
    
    /**
     * Takes no session, declares both KMIPException and TklmDataStoreException, and returns a
     * String.
     */
    public abstract String registerWrapData (WrapData wrappedData)throws KMIPException, TklmDataStoreException;
    
    public abstract SecretData createSecret(KLMUserSession clientSession,  
            Attribute[] attributeValueObject, 
            Name[] nameValue, 
            KLMKeyStore collectionObject,String deviceGroup,ArrayList<Attribute> extraAttrs) throws KLMException ;
    
    /**
     * Overload without a KLMUserSession, for callers that hold only the alias.
     */
    public abstract KLMKey getKeyWithKeyMaterial(String alias)  throws KLMException;
}
