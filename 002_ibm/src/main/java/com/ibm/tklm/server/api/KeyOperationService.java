/*
 * Front door for key operations: every method passes its arguments to the KeyOperationServiceSpi
 * held in spi and returns the SPI's result unchanged. Methods that generate, import, adopt,
 * register, create, rekey or remove objects first open a change-set context through
 * ChangesetContextUtil, tagged with an object type and the method name. They close it in a finally
 * block, so the context is cleared whether the SPI call returns or throws. Searches, counts,
 * exports, updates, releases and derivation call the SPI with no context. Only the two delete
 * paths commit the change set themselves, and only after the SPI call succeeds.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyGroupGenStatus;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.cs.Key;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements KLMService as a thin wrapper and keeps no state of its own besides the SPI reference.
 */
public class KeyOperationService implements KLMService {

    /**
     * Set once by the constructor and used by every method, so a null SPI makes every call fail
     * with NullPointerException.
     */
    private KeyOperationServiceSpi spi;

    /**
     * Package-private, so only code in the same package can build an instance.
     */
    KeyOperationService(KeyOperationServiceSpi spi) {
        this.spi = spi;
    }

    /**
     * The deviceType argument is not forwarded; the SPI receives only the user, application name,
     * template and key store.
     */
    public KeyOpStatus generateKey(KLMUserSession user, String applicationName, KLMTemplate keyTemplate,
                                   KLMKeyStore keyStore, String deviceType) throws KLMException {
        String method = "generateKey";
        try {
            // Opened before the SPI call so the context exists for the whole call; the same method
            // name is later passed to clearCSContext.
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
            return spi.generateKey(user, applicationName, keyTemplate, keyStore);
        } finally {
            // Runs on success and on exception alike, so a failed generation does not leave the
            // context open.
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * Overload that takes a key group ID and alias instead of a template; its context handling
     * matches the template-based overload.
     */
    public KeyOpStatus generateKey(KLMUserSession user, String applicationName, String keyGroupID, String alias,
                                   KLMKeyStore keyStore) throws KLMException {
        String method = "generateKey";
        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
            return spi.generateKey(user, applicationName, keyGroupID, alias, keyStore);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    public KeyGroupGenStatus generateKeyGroup(KLMUserSession user, String appUsage, String groupName, String aliasPrefix,
                                              int numOfKeys, String keyStoreName) throws KLMException {
        String method = "generateKeyGroup";
        try {
            // Tagged KEYGROUPS rather than KEY, unlike the per-key generate methods.
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEYGROUPS, method);
            return spi.generateKeyGroup(user, appUsage, groupName, aliasPrefix, numOfKeys, keyStoreName);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * numOfKeys is not checked here; zero or negative values reach the SPI exactly as given.
     */
    public KeyOpStatus generateKeys(KLMUserSession user, String applicationName, String keyGroupID, String aliasPrefix,
                                    int numOfKeys, KLMKeyStore keyStore) throws KLMException {
        String method = "generateKeys";
        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
            return spi.generateKeys(user, applicationName, keyGroupID, aliasPrefix, numOfKeys, keyStore);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    public void deleteKey(KLMUserSession user, String uuid) throws KLMException {
        String method = "deleteKey";
        try {
            // A Key built from the UUID alone becomes the JSON snapshot recorded with the change
            // type SERVICE_DELETE.
            Key key = new Key(uuid);
            // Called inside the try, so clearCSContext still runs if building the snapshot or
            // opening the context throws.
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method, key.toJSONObject(),
                    KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
            spi.deleteKey(user, uuid);
            // Reached only when spi.deleteKey returns normally; if it throws, nothing is committed
            // and the finally block still clears the context.
            ChangesetContextUtil.commit();
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    public void destroyKey(KLMUserSession user, KLMKey klmkey) throws KLMException {
        String method = "destroyKey";
        try {
            // Unlike in deleteKey, the snapshot also carries the alias taken from the KLMKey
            // passed in; a null klmkey fails here with NullPointerException before any context is
            // opened.
            Key key = new Key(klmkey.getUUID());
            key.setAlias(klmkey.getAlias());
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method, key.toJSONObject(),
                    KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
            spi.destroyKey(user, klmkey);
            // As in deleteKey, the commit runs only after a successful destroy; a thrown exception
            // skips it.
            ChangesetContextUtil.commit();
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * The lookups below open no change-set context and hand the SPI's result straight back.
     */
    public KLMKey searchKey(KLMUserSession user, String uuid) throws KLMException {
        return spi.searchKey(user, uuid);
    }

    public Collection searchKeys(KLMUserSession user, String alias, KLMKeyStore keystore) throws KLMException {
        return spi.searchKeys(user, alias, keystore);
    }

    public Collection searchKeys(KLMUserSession user, KLMKey keyTemplate) throws KLMException {
        return spi.searchKeys(user, keyTemplate);
    }

    /**
     * offset and count reach the SPI unchanged, giving a paged form of the template search.
     */
    public Collection searchKeys(KLMUserSession user, KLMKey keyTemplate, int offset, int count) throws KLMException {
        return spi.searchKeys(user, keyTemplate, offset, count);
    }

    /**
     * queryStatement is passed to the SPI as is; it is not parsed or checked here.
     */
    public Collection searchKeys(KLMUserSession user, String queryStatement) throws KLMException {
        return spi.searchKeys(user, queryStatement);
    }

    /**
     * Updates run without a change-set context, unlike the generate, import and delete paths.
     */
    public void updateKey(KLMUserSession user, String uuid, KLMKey keyTemplate) throws KLMException {
        spi.updateKey(user, uuid, keyTemplate);
    }

    /**
     * Exports also run without a change-set context; the file name and alias range are forwarded
     * untouched.
     */
    public void exportSecretKey(KLMUserSession user, String aliasString, String keyAlias, KLMKeyStore keystore,
                                String fileName, String aliasRange) throws KLMException {
        spi.exportSecretKey(user, aliasString, keyAlias, keystore, fileName, aliasRange);
    }

    /**
     * The password travels to the SPI as a String, whereas importPrivateKey takes its password as
     * a char array.
     */
    public void exportPrivateKey(KLMUserSession user, String aliasString, KLMKeyStore keystore, String fileName,
                                 String password) throws KLMException {
        spi.exportPrivateKey(user, aliasString, keystore, fileName, password);
    }

    /**
     * Imports open a KEY context but do not commit it here, in contrast to the delete methods.
     */
    public void importKey(KLMUserSession user, KLMKeyStore originalKeyStore, KLMKeyStore destKeyStore, String keyAlias,
                          KLMKey key) throws KLMException {
        String method = "importKey";
        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
            spi.importKey(user, originalKeyStore, destKeyStore, keyAlias, key);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    public void importPrivateKey(KLMUserSession user, KLMKeyStore keystore, String fileName, char[] keyPwd,
                                 String newAlias, String usage, String alias) throws KLMException {
        String method = "importPrivateKey";
        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
            spi.importPrivateKey(user, keystore, fileName, keyPwd, newAlias, usage, alias);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    public KeyOpStatus importSecretKey(KLMUserSession user, KLMKeyStore keystore, String keyAlias, String fileName,
                                       String usage) throws KLMException {
        String method = "importSecretKey";
        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
            // Passing null for both alias arguments makes this the same as calling the
            // seven-argument overload with oldAlias and newAlias null.
            return spi.importSecretKey(user, keystore, keyAlias, fileName, null, null, usage);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    public KeyOpStatus importSecretKey(KLMUserSession user, KLMKeyStore keystore, String keyAlias, String fileName,
                                       String oldAlias, String newAlias, String usage) throws KLMException {
        String method = "importSecretKey";
        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
            return spi.importSecretKey(user, keystore, keyAlias, fileName, oldAlias, newAlias, usage);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * Both keys go to the SPI under one KEY context, in the order oldKey then newKey.
     */
    public void adoptKey(KLMUserSession user, KLMKey oldKey, KLMKey newKey) throws KLMException {
        String method = "adoptKey";
        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
            spi.adoptKey(user, oldKey, newKey);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    public int getKeyCountInGroup(KLMUserSession user, String groupUuid, String prefix) throws KLMException {
        return spi.getKeyCountInGroup(user, groupUuid, prefix);
    }

    /**
     * keyState is a boxed Integer, so a null state is passed through to the SPI.
     */
    public int getKeyCountInStore(KLMUserSession user, String storeName, String keyType, Integer keyState, String prefix,
                                  String deviceType) throws KLMException {
        return spi.getKeyCountInStore(user, storeName, keyType, keyState, prefix, deviceType);
    }

    public List getKeysInGroup(KLMUserSession user, String groupUuid, String prefix, int numOfKeys) throws KLMException {
        return spi.getKeysInGroup(user, groupUuid, prefix, numOfKeys);
    }

    /**
     * The offset, page size, needCount flag and cntHolder all go to the SPI unchanged; null is not
     * checked here.
     */
    public List getKeysInGroup(KLMUserSession user, String groupUuid, String prefix, int offset, int numOfKeys,
                               boolean needCount, CountHolder cntHolder) throws KLMException {
        return spi.getKeysInGroup(user, groupUuid, prefix, offset, numOfKeys, needCount, cntHolder);
    }

    public List getKeysInStore(KLMUserSession user, String storeName, String keyType, Integer keyState, String prefix,
                               int numOfKeys, String deviceType) throws KLMException {
        return spi.getKeysInStore(user, storeName, keyType, keyState, prefix, numOfKeys, deviceType);
    }

    public List getKeysInStore(KLMUserSession user, String storeName, String keyType, Integer keyState, String prefix,
                               int offSet, int numOfKeys, String deviceType) throws KLMException {
        return spi.getKeysInStore(user, storeName, keyType, keyState, prefix, offSet, numOfKeys, deviceType);
    }

    /**
     * Widest listing overload: adds the sort column and count request to the paged store query,
     * all forwarded unchanged.
     */
    public List getKeysInStore(KLMUserSession user, String storeName, String keyType, Integer keyState, String prefix,
                               int offSet, int numOfKeys, String deviceType, String sortCol, boolean needCount,
                               CountHolder cntHolder) throws KLMException {
        return spi.getKeysInStore(user, storeName, keyType, keyState, prefix, offSet, numOfKeys, deviceType, sortCol,
                needCount, cntHolder);
    }

    public int countDevicesReferencingKey(KLMUserSession user, KLMKey keyTemplate) throws KLMException {
        return spi.countDevicesReferencingKey(user, keyTemplate);
    }

    /**
     * Needs a user session; the one-argument overload at the end of the class calls the SPI's
     * session-less variant instead.
     */
    public KLMKey getKeyWithKeyMaterial(KLMUserSession user, String uuid) throws KLMException {
        return spi.getKeyWithKeyMaterial(user, uuid);
    }

    public KLMKey create(KLMUserSession user, Attribute[] attrs, Name[] templateNames, KLMKeyStore ks,
                         String applicationName, ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {
        String method = "create";
        try {
            // create and register open their context with UNDEFINED rather than KEY or SECRETDATA.
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.UNDEFINED, method);
            return spi.create(user, attrs, templateNames, ks, applicationName, serverSuppliedAttrs);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * The key parameter is a java.security.Key, not the Key class imported for change-set
     * snapshots.
     */
    public KLMKey register(KLMUserSession user, ObjectType.ObjectTypes objectType, java.security.Key key, int keyFormat,
                           Attribute[] attrs, Name[] templateNames, KLMKeyStore ks, String applicationName,
                           ArrayList<Attribute> serverSuppliedAttrs, byte[] digestableBytes) throws KLMException {
        String method = "register";
        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.UNDEFINED, method);
            return spi.register(user, objectType, key, keyFormat, attrs, templateNames, ks, applicationName,
                    serverSuppliedAttrs, digestableBytes);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    public SecretData registerSecretData(KLMUserSession user, byte[] keyBytes, Attribute[] attrs,
                                         Name[] templateNames, KLMKeyStore ks, String applicationName,
                                         Integer secretDataType, ArrayList<Attribute> serverSuppliedAttrs)
            throws KLMException {
        String method = "registerSecretData";
        try {
            // Secret data is tagged SECRETDATA, the same tag createSecret uses.
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.SECRETDATA, method);
            return spi.registerSecretData(user, keyBytes, attrs, templateNames, ks, applicationName,
                    secretDataType, serverSuppliedAttrs);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * The session parameter is named context here but is the same KLMUserSession the other methods
     * take; offset is a boxed Integer and may be null.
     */
    public KLMKey[] rekey(KLMUserSession context, KLMKey originalKey, Integer offset, Name[] templates,
                          Attribute[] attributes, ArrayList<Attribute> serverSuppliedAttrs,
                          boolean returnRefreshedKLMKeys) throws KLMException {
        String method = "rekey";
        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
            return spi.rekey(context, originalKey, offset, templates, attributes, serverSuppliedAttrs,
                    returnRefreshedKLMKeys);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * Runs without a change-set context.
     */
    public void releaseKeys(KLMUserSession user) throws KLMException {
        spi.releaseKeys(user);
    }

    // The boolean flag is accepted for the caller's signature but is not passed on to the SPI.
    public KLMKey derivekey(KLMUserSession usrSession, ObjectType.ObjectTypes cryptoObjectType,
                            KMIPObject originalKey, int derivationMethod, Name[] names, Attribute[] tklmAttrs,
                            ArrayList<Attribute> serverSuppliedAttrs, boolean b, byte[] derivationData,
                            byte[] initializationVector, int iteration, byte[] salt, Parameters cryptoParam,
                            String applicationName, KLMKeyStore ks) throws KMIPException {
        // Declares only KMIPException, and no change-set context is opened for derived keys.
        return spi.derivekey(usrSession, cryptoObjectType, originalKey, derivationMethod, names, tklmAttrs,
                serverSuppliedAttrs, derivationData, initializationVector, iteration, salt, cryptoParam,
                applicationName, ks);
    }

    /**
     * Takes no user session and declares the storage-layer exception type alongside KMIPException.
     */
    public void registerWrapData(WrapData keyWrapData) throws KMIPException, TklmDataStoreException {
        String method = "registerWrapData";
        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
            spi.registerWrapData(keyWrapData);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    public SecretData createSecret(KLMUserSession user, Attribute[] attrs, Name[] templateNames,
                                   KLMKeyStore ks, String applicationName, ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {
        String method = "createSecret";
        try {
            ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.SECRETDATA, method);
            return spi.createSecret(user, attrs, templateNames, ks, applicationName, serverSuppliedAttrs);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * Session-less lookup: no user is passed to the SPI.
     */
    public KLMKey getKeyWithKeyMaterial(String uuid) throws KLMException {
        return spi.getKeyWithKeyMaterial(uuid);
    }
}
