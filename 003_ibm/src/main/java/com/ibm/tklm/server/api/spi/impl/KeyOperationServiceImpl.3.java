package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.KLMLockException;
import com.ibm.tklm.common.exception.db.dao.DuplicateKeyException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyGroupGenStatus;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.AliasFactory;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import javax.crypto.SecretKey;

/**
 * Key generation and key search for the API layer. Generation validates input, checks permissions
 * in the public overloads and stores keys under the KLM locks.
 */
public class KeyOperationServiceImpl extends KeyOperationServiceSpi {

    private DataStoreLocal store = null;

    private KMIPDataStoreLocal kmipStore = null;
    private static String className = KeyOperationServiceImpl.class.getName();

    private static KMSDebug debug = APIUtil.getDebug();

    private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

    private AuthorizationService authService = null;

    /**
     * Permission checks are done by the public overloads. This method assumes deviceType is
     * already resolved and keyStore is non-null, since the audit calls use keyStore.toString().
     */
    private KeyOpStatus generateKeys(KLMDeviceType deviceType,
            String applicationName, String keyGroupID, String keyPrefix,
            int numOfKeys, KLMKeyStore keyStore) throws KLMException {
        debug.entry("klmapi", className, "generateKeys");

        if (deviceType == null) {
            KLMException ex = new KLMException("CTGKM0514E");
            APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
                    keyPrefix, keyStore.toString(), ex);
            throw ex;
        }

        if (keyPrefix == null) {
            Object[] msgParms = { pr.getString("CTGKM0513I") };
            KLMException ex = new KLMException("CTGKM0560E", msgParms);
            APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
                    keyPrefix, keyStore.toString(), ex);
            throw ex;
        }

        // Accepted range is 1 to 9999 keys per call. Anything outside fails and is audited before
        // any alias or key is built.
        if (numOfKeys < 1 || numOfKeys > 9999) {
            KLMException ex = new KLMException("CTGKM0598E");
            APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry",
                    keyPrefix, keyStore.toString(), ex);
            throw ex;
        }
        // validate the key alias prefix
        APIUtil.validateKeyAliasPrefix(keyPrefix);

        // lookup the key store
        KLMKeyStore klmStore = APIUtil.getKeyStore(store, keyStore);

        AliasFactory aliasFactory = AliasFactory.getInstance();

        // get a list of KLMKey metadata for the number of keys we are
        // generating.
        String[] aliases = aliasFactory.composeAliasesForPrefix(keyPrefix,
                numOfKeys);
        KLMKey[] klmKeys = constructKLMKeys(aliases, klmStore,
                deviceType.getInstanceId());

        // Generate number of Symmetric Key objects based on info
        // in klmKeys[0]
        SecretKey[] keys = doGenBatchSecretKey(numOfKeys,
                klmKeys[0].getAlgorithm(), klmKeys[0].getLength(), klmStore);

        debug.trace("klmapi", className, "generateKeys",
                "num of  klm keys: " + klmKeys.length + ", num of secret keys: "
                        + keys.length);

        Crypto crypto = new Crypto(klmStore);
        ArrayList groupIds = new ArrayList();
        if (keyGroupID != null) {
            groupIds.add(keyGroupID);
        }
        for (int i = 0; i < klmKeys.length; i++) {
            // add key material into klm key objects
            klmKeys[i].setKeyMaterial(keys[i]);
            // compute hash value with out uuid
            klmKeys[i].setHashValue(crypto.calculateHashValue(keys[i]));
            // The same groupIds list instance is set on every key, so a change to it through one
            // key shows in all of them. The list is empty when no group is given.
            klmKeys[i].setKeyGroupIDs(groupIds);
            debug.trace("klmapi", className, "generateKeys",
                        "generate key metadata is " + klmKeys[i]);
        }

        KeyOpStatus status = null;
        debug.trace("KLMLOCKS", className, "generateKeys", "acquire locks");
        // acquire both locks at once when a group is involved
        if(keyGroupID !=null){ 
            // Both locks are taken in one call when a group is involved, and the finally block
            // releases them in reverse order (group, then backup/restore). Acquisition sits
            // outside the try, so the finally block only ever unlocks locks that were actually
            // obtained.
            KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.groupReadLock});
        }else {
            KLMLock.backupRestoreReadLock.tryLock();  
        }
        try {
            if (keyGroupID != null) {
                GroupServiceImpl groupService = new GroupServiceImpl();
                ConfigServiceImpl configSvc = new ConfigServiceImpl();
                KLMKeyGroup groupTemplate = new KLMKeyGroup();
                groupTemplate.setUuid(keyGroupID);
                KLMGroup group = groupService.getGroup(groupTemplate);

                if (group != null) {
                    debug.trace("klmapi", className, "generateKeys",
                            "found the group " + group);
                    int grpDevType = group.getDeviceType();
                    KLMDeviceType devType = store.lookupDeviceType(grpDevType);

                    String devTypeStr = devType.getName();
                    // The group's device type name must match applicationName, ignoring case. The
                    // check runs only when the group is found, and an exception thrown here still
                    // releases both locks in the finally block.
                    if (!devTypeStr.equalsIgnoreCase(applicationName)) {
                        throw new KLMException("CTGKM1136E");
                    }

                    /*
                     * For a DS5K device type, the number of keys must not exceed the configured
                     * numberOfKeys (12 if unset or invalid) nor 100.
                     */
                    String configNumKeysValue = (String) configSvc.getConfigEntry("numberOfKeys");
                    Integer configNumKeys = 12;
                    if (configNumKeysValue != null) {
                        // A value below 1 falls back to 12. A non-numeric value makes parseInt
                        // throw NumberFormatException.
                        configNumKeys = Integer.parseInt(configNumKeysValue);
                        if (configNumKeys == null || configNumKeys < 1) {
                            configNumKeys = 12;
                        }
                    }

                    int devFam = deviceType.getBaseDeviceFamily();
                    if (devFam == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
                        // The DS5K cap is the smaller of the configured numberOfKeys and 100. With
                        // the entry unset the limit is 12, so 13 keys are rejected. With it set to
                        // 200 the limit is still 100.
                        if (numOfKeys > configNumKeys || numOfKeys > 100) {
                            throw new KLMException("CTGKM1702E");
                        }
                    }

                }
            }
            status = genKeys(klmKeys, klmStore, keyGroupID);
        } finally {
            // release the lock accordingly
            debug.trace("KLMLOCKS", className, "generateKeys", "release locks");
            if(keyGroupID !=null){
                KLMLock.unlock(new KLMLock[]{KLMLock.groupReadLock,KLMLock.backupRestoreReadLock});  
            }else{
                KLMLock.backupRestoreReadLock.unlock();
            }
        }

        debug.exit("klmapi", className, "generateKeys");
        return status;
    }

    /**
     * Creates the group before taking locks, then fills it with generated keys. The group is
     * removed again when the locks fail, when generation throws, or when no key ends up in it.
     */
    @Override
    public KeyGroupGenStatus generateKeyGroup(KLMUserSession user, String applicationName, String groupName,
            String aliasPrefix, int numOfKeys, String keyStoreName) throws KLMException {

        debug.serviceEntry("klmapi", className, "generateKeyGroup");
        if (applicationName == null) {
            KLMException ex = new KLMException("CTGKM0514E");
            APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", aliasPrefix, keyStoreName, ex);
            throw ex;
        }

        KLMDeviceType result = APIUtil.validateSecretKeyUsage(applicationName);
        KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(result);
        authService.checkPermission(user, KLMOperation.Group_Create, dtypeObj);

        GroupServiceImpl groupService = new GroupServiceImpl();
        KLMKeyGroup group = new KLMKeyGroup();
        group.setGroupName(groupName);
        group.setDeviceType(result.getInstanceId());

        groupService.createGroup(user, group);

        KLMGroup klmGroup = null;

        KeyOpStatus status = null;
        boolean throwException = false;

        debug.trace("KLMLOCKS", className, "generateKeyGroup", "acquire locks");
        try {
            // The group already exists at this point. If the locks cannot be taken, it is looked
            // up and deleted on a best-effort basis, failures are only traced, and the original
            // lock exception is rethrown.
            KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock,KLMLock.groupReadLock});
        } catch (KLMLockException ex) {
            // remove the empty key group created above
            debug.trace("klmapi", className, "generateKeyGroup", ex);
            debug.trace("klmapi", className, "generateKeyGroup", "try to delete the generated empty key group");
            try {
                klmGroup = groupService.getGroup(group);
            } catch (KLMException ex2) {
                debug.trace("klmapi", className, "generateKeyGroup", ex2);
            }
            if (klmGroup != null) {
                try {
                    groupService.deleteGroup(klmGroup.getUuid());
                } catch (KLMException ex2) {
                    debug.trace("klmapi", className, "generateKeyGroup", ex2);
                }
            }
            throw ex;
        }
        try {
            
                /*
                 * Get the group we just added
                 */
                try {
                    klmGroup = groupService.getGroup(group);
                } catch (KLMException ex) {
                    throw ex;
                }
                debug.trace("klmapi", className, "generateKeyGroup", "get the generated key group: " + klmGroup);

                // generate keys and add each to the group.
                KLMKeyStore keystore = new KLMKeyStore();
                keystore.setKeyStoreName(keyStoreName);

                try {
                    // The group's uuid is read back from the stored group, because the template
                    // passed to createGroup is looked up again rather than trusted to carry it. If
                    // generation fails, the new group is deleted before the exception is rethrown.
                    status = generateKeys(result, applicationName, klmGroup.getUuid(), aliasPrefix, numOfKeys, keystore);
                } catch (KLMException ex) {
                    /*
                     * If we get an exception here, we should remove the key group from the database
                     */
                    debug.trace("klmapi", className, "generateKeyGroup", ex);
                    debug.trace("klmapi", className, "generateKeyGroup", "delete the new group");
                    try {
                        groupService.deleteGroup(klmGroup.getUuid());
                    } catch (KLMException ex2) {
                        debug.trace("klmapi", className, "generateKeyGroup", ex2);
                    }
                    throw ex;
                }

        } finally {
            // release the locks
            debug.trace("KLMLOCKS", className, "generateKeyGroup", "release locks");
            KLMLock.unlock(new KLMLock[]{KLMLock.groupReadLock,KLMLock.backupRestoreReadLock});
        }

        /*
         * If some keys failed and the group ended up without any key,
         * remove the group and throw an exception
         */
        List exceptions = status.getExceptions();
        if (exceptions != null && !exceptions.isEmpty()) {
            /*
             * Here, verify that we have at least one key in the group
             */
            int count = store.getKeyCountInGroup(klmGroup.getUuid(), null);
            if (count == 0) {
                /*
                 * Remove the group we just created
                 */
                try {
                    groupService.deleteGroup(klmGroup.getUuid());
                } catch (Exception ex) {
                    debug.trace("klmapi", className, "generateKeyGroup", ex);
                }
                throwException = true;

            }

        }
        if (throwException) {
            throw new KLMException("CTGKM3037E", new Object[] { groupName, aliasPrefix });
        }

        KeyGroupGenStatus keyGroupStatus = new KeyGroupGenStatus();
        // The cast relies on getGroup returning a KLMKeyGroup for a group created from a
        // KLMKeyGroup.
        keyGroupStatus.setKeyGroup((KLMKeyGroup) klmGroup);
        keyGroupStatus.setKeyStatus(status);
        // Status 2 means at least one key failed with an exception, and 1 means none did.
        // Duplicated aliases do not affect this value.
        if ((status.getExceptions() != null && !status.getExceptions().isEmpty())) {
            keyGroupStatus.setStatus(2);
        } else {
            keyGroupStatus.setStatus(1);
        }

        return keyGroupStatus;
    }

    @Override
    public KeyOpStatus generateKeys(KLMUserSession user, String applicationName, String keyGroupID, String keyPrefix,
            int numOfKeys, KLMKeyStore keyStore) throws KLMException {
        debug.serviceEntry("klmapi", className, "generateKeys");

        if (applicationName == null) {
            KLMException ex = new KLMException("CTGKM0514E");
            APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", keyPrefix, keyStore.toString(), ex);
            throw ex;
        }

        KLMDeviceType dtype = APIUtil.validateSecretKeyUsage(applicationName);
        KLMResource res = new KLMDeviceTypeObject(dtype);

        authService.checkPermission(user, KLMOperation.Key_Create, res);

        return generateKeys(dtype, applicationName, keyGroupID, keyPrefix, numOfKeys, keyStore);
    }

    /**
     * Stores each key under its own key/cert write lock and reports per-alias outcomes in the
     * returned status. Key material is expected to be set already.
     */
    private KeyOpStatus genKeys(KLMKey[] klmKeys, KLMKeyStore klmStore, String groupId) throws KLMException {
        debug.serviceEntry("klmapi", className, "genKeys");

        KeyOpStatus status = new KeyOpStatus();
        Crypto crypto = new Crypto(klmStore);
        
        /*
         * Handle keys one at a time, each under the key/cert write lock
         */
        for (int i = 0; i < klmKeys.length; i++) {
            debug.trace("KLMLOCKS", className, "genKeys", "acquire keyCertWriteLock");
            // The write lock is taken per key, outside the try, so the finally block never unlocks
            // a lock it did not get. If tryLock throws, the exception leaves the loop and no
            // further keys are attempted.
            KLMLock.keyCertWriteLock.tryLock();
            try {
                // set keystore uuid for this key
                klmKeys[i].setKeyStoreUuid(klmStore.getKeyStoreUuid());
                debug.trace("klmapi", className, "genKeys",
                        "Set key meta data for klmkey=" + klmKeys[i]);

                // add name to key for KMIP spec
                Name kmipName = klmKeys[i].getNames();
                // A KMIP TEXT name is built from the alias only when the key has no name yet. An
                // existing name is kept.
                if (kmipName == null) {
                    kmipName = new Name(new Name.NameValue(Name.NameType.TEXT, klmKeys[i].getAlias()));
                    klmKeys[i].addName(kmipName);
                }

                // Set the key format and record the key digest
                Key jKey = klmKeys[i].getKeyMaterial();
                // The format is set to RAW even when no key material is present. The digest and
                // hash are only recorded when material exists.
                klmKeys[i].setKeyFormat(KeyFormat.RAW);

                if (jKey != null) {
                    APIUtil.recordDigest(jKey, null, klmKeys[i], null, klmStore);
                    klmKeys[i].setHashValue(crypto.calculateHashValue(jKey));
                }

                // The returned key carries the store-assigned UUID. That UUID, not klmKeys[i], is
                // what gets added to the group.
                KLMKey createdKey = kmipStore.createKey(klmKeys[i]);

                String uuid = createdKey.getUUID();
                // Only the returned object gets its activation date converted to UTC. klmKeys[i]
                // keeps its own.
                createdKey.setActivationDate(TKLMUtil.formatDateToUTC(createdKey.getActivationDate()));
                debug.trace("klmapi", className, "genKeys", "returned generated key's uuid=" + uuid);

                // check to see if we need to add this to a key group...
                if (groupId != null) {
                    Collection<String> keyIds = new ArrayList();
                    keyIds.add(uuid);
                    debug.trace("klmapi", className, "genKeys", "add this key to be member of group " + groupId);
                    store.addGroupMembers(keyIds, groupId, KLMGroup.MEMBER_TYPE.KEY.getMemberType());
                }

            } catch (TklmDataStoreException ex) {

                debug.trace("klmapi", className, "genKeys", "catch TklmDataStoreException" + ex);
                
                if (ex instanceof DuplicateKeyException || ex instanceof DuplicateNameException) {
                    debug.trace("klmapi", className, "genKeys", "The exception is DuplicateNameException or DuplicateKeyException");
                    String existingAlias = klmKeys[i].getAlias();
                    status.addDuplicatedAlias(existingAlias);
                    // The continue still runs the finally block, so the lock is released, but it
                    // skips the success audit below. Duplicates are recorded only as duplicated
                    // aliases, never as exceptions, so generateKeyGroup does not count them as
                    // failures.
                    continue;
                } else {
                    // A lone key's store failure is audited and rethrown to the caller. With two
                    // or more keys, each failure is recorded in the status and the rest of the
                    // batch still runs.
                    if (klmKeys.length == 1) {
                        APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", klmKeys[i].getAlias(),
                                klmStore.getKeyStoreName(), ex);
                        throw ex;
                    }

                    status.addFailedAlias(klmKeys[i].getAlias());
                    APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", klmKeys[i].getAlias(),
                            klmStore.getKeyStoreName(), ex);
                    status.addException(ex);

                    continue;
                }

            } finally {
               debug.trace("KLMLOCKS", className, "genKeys", "release keyCertWriteLock");
               KLMLock.keyCertWriteLock.unlock();
            }

            // No exception occurred, keep going
            String keyInfo = "Key Alias: " + klmKeys[i].getAlias() + "\n UUID:" + klmKeys[i].getUUID();
            APIUtil.auditKeyMgmtEventSuccess(this, "addKeyStoreEntry",
                    keyInfo, klmStore.getKeyStoreName());
            status.addSuccessfulAlias(klmKeys[i].getAlias());

        }

        debug.serviceExit("klmapi", className, "genKeys");
        return status;
    }

    /**
     * Looks up by UUID with no permission check. The public overload adds one.
     */
    public KLMKey searchKey(String UUID) throws KLMException {
        debug.serviceEntry("klmapi", className, "searchKey(String)");

        KLMKey result = null;

        try {
            result = kmipStore.getKey(UUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
        } catch (TklmDataStoreException ex) {
            debug.trace("klmapi", className, "searchKey", ex);
            throw ex;
        }

        debug.serviceExit("klmapi", className, "searchKey(String)");
        return result;
    }

    @Override
    public KLMKey searchKey(KLMUserSession user,
            String UUID) throws KLMException {

        debug.serviceEntry("klmapi", className, "searchKey(String)");

        KLMKey result = null;

        try {
            result = searchKey(UUID);

        } catch (TklmDataStoreException ex) {
            // no key is found with the provided uuid, thus make a permission check
            debug.trace("klmapi", className, "searchKey(String)", ex);
            // This runs before the rethrow, so any exception raised by the permission lookup
            // replaces the not-found error.
            authService.getAccessibleResources(user, KLMOperation.Key_List);
            throw ex;
        }

        if (result != null) {
            result = checkSearchPermission(user, result);
        }

        debug.serviceExit("klmapi", className, "searchKey(String)");
        return result;
    }

    @Override
    public Collection searchKeys(KLMUserSession user, String alias,
            KLMKeyStore keystore) throws KLMException {

        debug.serviceEntry("klmapi", className, "searchKeys(KLMUserSession, String, KLMKeyStore)");

        Collection klmKeyCol = null;

        KLMKeyStore klmStore = null;
        // A key store is looked up only when a name is given. An unknown name still triggers the
        // permission lookup before CTGKM0558E is thrown.
        if (keystore.getKeyStoreName() != null) {
            klmStore = APIUtil.getKeyStore(store, keystore);

            if (klmStore == null) {
                authService.getAccessibleResources(user, KLMOperation.Key_List);
                throw new KLMException("CTGKM0558E", new Object[] { keystore.getKeyStoreName() });
            }
        }

        if (alias != null) {

            // search keys matching the alias

            try {
                klmKeyCol = store.searchKeysInKeyStore(klmStore.getKeyStoreName(),
                        alias, -1);
            } catch (TklmDataStoreException ex) {

                debug.trace("klmapi", className, "searchKeys(KLMUserSession, String, KLMKeyStore)",
                        ex);

                // has no key with the provided alias, thus make a permission check
                authService.getAccessibleResources(user, KLMOperation.Key_List);

                throw ex;
            }

            // now, check for permission on results

            if (klmKeyCol != null && !klmKeyCol.isEmpty()) {
                KLMAuthorizationException ex = null;
                ArrayList<KLMKey> result = new ArrayList<KLMKey>();
                KLMKey temp = null;
                for (Iterator it = klmKeyCol.iterator(); it.hasNext();) {
                    temp = (KLMKey) it.next();
                    try {
                        temp = checkSearchPermission(user, temp);
                        if (temp != null) {
                            result.add(temp);
                        }
                    } catch (KLMAuthorizationException e) {
                        debug.trace("klmapi", className, "searchKeys(KLMUserSession, String, KLMKeyStore)",
                                e);
                        ex = e;
                    }
                }

                // Keys that fail the permission check, or for which checkSearchPermission returns
                // null, are dropped. When nothing is left, the last authorization exception caught
                // is thrown.
                if (result.isEmpty()) {
                    debug.serviceExit("klmapi", className, "searchKeys(KLMUserSession, String, KLMKeyStore)",
                            ex);

                    throw ex;
                } else
                    klmKeyCol = result;

            }

        } else {

            // alias is not given, return all accessible keys

            KLMKey searchTemplate = new KLMKey();
            searchTemplate.setKeyStoreName(klmStore.getKeyStoreName());
            Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Key_List);
            klmKeyCol = new ArrayList<KLMKey>();

            List<Integer> deviceTypes = new ArrayList<Integer>();
            // deviceTypes grows with each resource and is searched again on every pass, so the
            // results accumulate across passes.
            for (Iterator it = resources.iterator(); it.hasNext();) {
                KLMDeviceType dtype = ((KLMDeviceTypeObject) it.next()).getDeviceType();
                deviceTypes.add(dtype.getInstanceId());
                searchTemplate.setDeviceTypes(deviceTypes);
                klmKeyCol.addAll(searchKeys(searchTemplate));
            }
        }

        debug.serviceExit("klmapi", className, "searchKeys(KLMUserSession, String, KLMKeyStore)");
        return klmKeyCol;
    }

    /**
     * Runs the template search with no permission check. The callers restrict the template's
     * device types first.
     */
    private Collection searchKeys(KLMKey keyTemplate) throws KLMException {

        debug.serviceEntry("klmapi", className, "searchKeys " + keyTemplate);

        Collection keyCol = null;

        try {

            keyCol = store.searchKeysMeta(keyTemplate, null);

        } catch (TklmDataStoreException ex) {
            debug.trace("klmapi", className, "searchKeys", ex);
            throw ex;
        }

        debug.serviceExit("klmapi", className, "searchKeys");
        return keyCol;
    }

    @Override
    public Collection<KLMKey> searchKeys(KLMUserSession user,
            KLMKey keyTemplate) throws KLMException {

        debug.serviceEntry("klmapi", className, "searchKeys(KLMUserSession, KLMKey) " + keyTemplate);

        int deviceType = keyTemplate.getDeviceType();
        List<Integer> deviceInputTypeList = keyTemplate.getDeviceTypes();

        boolean isDevTypeAvailable = false;

        // An empty or null list, or one whose first entry is -1, means all types. Any other list
        // is treated as specific types, even if -1 appears later in it.
        if (deviceInputTypeList == null || deviceInputTypeList.isEmpty() ||
                deviceInputTypeList.iterator().next() == -1) {
            isDevTypeAvailable = false;
        } else {
            isDevTypeAvailable = true;
        }

        if (isDevTypeAvailable) {
            // have specific device types to search, check each of them

            for (Integer inputType : deviceInputTypeList) {
                // Null entries are skipped without a permission check. Every other listed type
                // must pass the Key_List check or the search stops.
                if (inputType == null) {
                    continue;
                }
                KLMDeviceType dType = new KLMDeviceType();
                dType.setInstanceId(inputType.intValue());
                KLMResource res = new KLMDeviceTypeObject(dType);
                authService.checkPermission(user, KLMOperation.Key_List, res);
            }

        } else {
            // no device type given or -1, search keys of all types
            // make a permission check first
            Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Key_List);

            // A user with no accessible resources gets null, not an empty collection.
            if (res == null || res.isEmpty()) {
                return null;
            }

            // get all accessible device types if this user
            debug.trace("klmapi", className, "searchKeys", "accessible resources:");
            KLMDeviceTypeObject dTypeObj = null;
            KLMDeviceType dType = null;
            for (Iterator<KLMResource> it = res.iterator(); it.hasNext();) {
                dTypeObj = (KLMDeviceTypeObject) it.next();
                dType = dTypeObj.getDeviceType();
                debug.trace("klmapi", className, "searchKeys", dType.toString());

                // When the template already has a list (such as one starting with -1), the
                // accessible ids are appended to that same list, so the caller's list is changed
                // and keeps its -1.
                if (deviceInputTypeList == null)
                    deviceInputTypeList = new ArrayList<Integer>();
                deviceInputTypeList.add(dType.getInstanceId());
            }
        }

        deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
        keyTemplate.setDeviceTypes(deviceInputTypeList);

        Collection<KLMKey> keyCol = null;

        try {

            keyCol = store.searchKeysMeta(keyTemplate);

        } catch (TklmDataStoreException ex) {
            debug.trace("klmapi", className, "searchKeys(KLMUserSession, KLMKey)", ex);
            throw ex;
        }

        debug.serviceExit("klmapi", className, "searchKeys(KLMUserSession, KLMKey)");
        return keyCol;
    }

    @Override
    public Collection searchKeys(KLMUserSession user, String queryStatement)
            throws KLMException {
        // not supported

        throw new UnsupportedOperationException();
    }

}
