/*
 * Stores, reads, updates and deletes key metadata rows in the KMT_KEY table, mostly by passing
 * calls to KeyMetaDataFactory (create), KeyMetaDataSearch (reads) and KeyMetaDataUpdate (writes),
 * with entry and exit tracing around them. Alias arguments are lowercased before most alias-based
 * lookups. The delete paths share a common shape: an optional check that no device refers to the
 * key's alias, removal of multivalued attributes through KmipEntityUtils, and removal of keystore
 * relations through KeyStoreRelation. Then, when no relation to any keystore remains, the key's
 * row is either removed or kept with its destroy date set to now. A lazily created singleton and a
 * per-instance debug logger are the only state.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.KeyAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.daokmip.KmipAttributeEntity;
import com.ibm.tklm.server.db.daokmip.KmipEntityUtils;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyMetaDataEntity extends TklmEntity {

    /**
     * Fully qualified class name, passed as the class identifier to every debug entry, exit and
     * trace call.
     */
    public static final String className = KeyMetaDataEntity.class.getName();

    /**
     * Table removed from by the hard delete in delete(String). The COLUMN_ constants that follow
     * name columns of this table.
     */
    public static final String TABLE_NAME = "KMT_KEY";

    public static final String COLUMN_TYPE = "TYPE";

    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";

    public static final String COLUMN_ALGORITHM = "ALGORITHM";

    public static final String COLUMN_LENGTH = "LENGTH";

    public static final String COLUMN_CREATIONDATE = "CREATIONDATE";

    public static final String COLUMN_LASTCHANGEDDATE = "LAST_CHANGED_DATE";

    public static final String COLUMN_EXPIRATIONDATE = "EXPIRATIONDATE";

    public static final String COLUMN_RETIREDATE = "RETIREDATE";

    public static final String COLUMN_DESTROYDATE = "DESTROYDATE";

    public static final String COLUMN_AUTOSTATCHANGE = "AUTOSTATECHANGE";

    public static final String COLUMN_ACTIVATIONDATE = "ACTIVATIONDATE";

    public static final String COLUMN_COMPROMISEDATE = "COMPROMISEDATE";

    public static final String COLUMN_ARCHIVETIME = "ARCHIVETIME";

    public static final String COLUMN_STATE = "STATE";

    public static final String COLUMN_PREVSTATE = "PREVSTATE";

    public static final String COLUMN_OWNER = "OWNER";

    public static final String COLUMN_HASHVALUE = "HASHVALUE";

    public static final String COLUMN_PENDING = "PENDING";

    public static final String COLUMN_KEY_BLOB = "KEY_DATA";

    public static final String COLUMN_X509EXT_SKI = "X509EXT_SKI";

    public static final String COLUMN_SHA1PUBKEY_SKI = "SHA1PUBKEY_SKI";

    public static final String COLUMN_FORMAT = "FORMAT";

    public static final String COLUMN_CREATED_BY = "CREATED_BY";

    /**
     * Every trace call below logs under the "klmstoreapi" component.
     */
    private KMSDebug debug = KMSDebug.getDebug();

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static KeyMetaDataEntity theInstance = null;

    /**
     * Callers obtain the instance through getInstance. The delete paths in this class also create
     * short-lived instances only to call update.
     */
    private KeyMetaDataEntity() {
    }

    /**
     * Lazy initialisation: the first call builds the instance, and every later call returns that
     * same object.
     */
    public static KeyMetaDataEntity getInstance() {
        if (theInstance == null) {
            theInstance = new KeyMetaDataEntity();
        }

        return theInstance;
    }

    /**
     * Returns null for a null key without touching the store. Otherwise it returns whatever
     * KeyMetaDataFactory produces, which may be a different object from the argument. The exit
     * trace logs the input key, not the returned one.
     */
    public KLMKey create(KLMKey key) throws TklmDataStoreException {
        final String methodName = "create(KLMKey)";
        debug.entry("klmstoreapi", className, methodName,
                key != null ? new Object[] { key } : new Object[] { "null" });

        if (key == null) {
            debug.exit("klmstoreapi", className, methodName, "Null Parameters");
            return null;
        }

        KLMKey klmKey = KeyMetaDataFactory.getInstance().create(key);

        debug.exit("klmstoreapi", className, methodName, key.toString());
        return klmKey;
    }

    /**
     * Hard delete by UUID. The key is looked up first so the device check can run before any row
     * is removed. A key still referenced by a device therefore throws KeyAttachedToDeviceException
     * with the table untouched. The row is then deleted, and only after a successful delete are
     * the multivalued and KMIP attribute rows removed.
     */
    public void delete(String keyId) throws TklmDataStoreException {
        final String methodName = "delete(String)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { keyId });

        if (keyId == null) {
            debug.exit("klmstoreapi", className, methodName, "Null Parameters");
            return;
        }

        // A null result skips the device check but still goes on to the row delete, which then
        // finds zero rows.
        KLMKey key = lookup(keyId);
        if (key != null) {
            debug.trace("klmstoreapi", className, methodName, "found the key in database");
            checkAttachedDevice(key);
        }

        Delete delete = new Delete();
        // Deletes from KMT_KEY where the UUID column equals keyId and returns the number of rows
        // removed.
        int count = delete.delete(KeyMetaDataEntity.TABLE_NAME, "", "UUID", keyId);
        // Zero rows means no key had this UUID. The method throws with that UUID set on the
        // exception, so attribute cleanup is never reached.
        if (count == 0) {
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectUUID(keyId);

            throw odnee;
        }

        // remove the multivalued and KMIP attributes of the deleted key
        KmipEntityUtils.deleteMultivaluedAttributes(key);

        // KMIP attribute rows are keyed by the UUID of the looked-up key rather than by the keyId
        // argument.
        KmipAttributeEntity.getInstance().deleteByUuid(key.getUUID());
    }

    /**
     * With soft false this is exactly delete(String). With soft true the KMT_KEY row is kept,
     * multivalued attributes are removed, and an update stamps the destroy date. Keystore
     * relations and the device check are not touched on the soft path.
     */
    public void delete(String keyUuid, boolean soft) throws TklmDataStoreException {
        final String methodName = "delete(String, boolean)";
        if (soft == false) {
            delete(keyUuid);
        } else {
            debug.entry("klmstoreapi", className, methodName);
            KLMKey key = lookup(keyUuid);
            // soft delete: keep the row but set its destroy date
            KmipEntityUtils.deleteMultivaluedAttributes(key);
            // The change set holds only the destroy date and the key's current version, so update
            // receives just these two fields.
            KLMKey keyChanges = new KLMKey();
            // The destroy date is the current instant at the moment of the call.
            Date currentDate = Calendar.getInstance().getTime();
            keyChanges.setDestroyDate(currentDate);
            keyChanges.setVersion(key.getVersion());
            KeyMetaDataEntity kmde = new KeyMetaDataEntity();
            kmde.update(key.getUUID(), keyChanges);
        }
    }

    // marks the KMT object as deleted by setting column1 to "Y"
    private void deleteFromKMTObject(String keyUuid) {
        // Builds a change object with only column1 set and passes it to KMTObjectEntity.update for
        // the row keyed by the key UUID.
        KMTObject objChanges = new KMTObject();
        objChanges.setColumn1("Y");
        KMTObjectEntity kmtObjEntity = KMTObjectEntity.getInstance();
        kmtObjEntity.update(keyUuid, objChanges);
    }

    /**
     * Same as the three-argument delete with the device check turned off.
     */
    public void delete(String keyAlias, String keyStoreName) throws TklmDataStoreException {
        delete(keyAlias, keyStoreName, false);
    }

    /**
     * Removes every key with this alias from one keystore. First, for each matching key, it runs
     * the optional device check and removes multivalued attributes. Next it removes the
     * alias-to-keystore relations. Finally, for each key whose UUID has no relation left in any
     * keystore, it stamps the destroy date and marks the KMT object. A key still linked to another
     * keystore keeps its metadata. Example: key U in keystores A and B, deleted from A, keeps its
     * row unchanged because B still relates to it.
     */
    public void delete(String keyAlias, String keyStoreName, boolean isDeviceCheckRequired) throws TklmDataStoreException {
        final String methodName = "delete(String, String)";
        // keys are always stored in lowercase
        if (keyAlias != null) {
            keyAlias = keyAlias.toLowerCase();
        }
        // One relation helper serves both the bulk relation delete and the per-key reverse lookups
        // below.
        KeyStoreRelation ksr = new KeyStoreRelation();

        // Returns null for a null alias or keystore name, so both loops guard against a null
        // array.
        KLMKey keyList[] = lookupKeyByAlias(keyAlias, keyStoreName);
        String keyUuid = null;

        for (int i = 0; keyList != null && i < keyList.length; i++) {

            // Runs before the relation delete, so a device attached to any checked key throws
            // while the keystore relations are still in place.
            if (isDeviceCheckRequired) {
                checkAttachedDevice(keyList[i]);
            }

            debug.trace("klmstoreapi", className, methodName, (keyList[i] != null ? keyList[i].toString() : "null"));
            KmipEntityUtils.deleteMultivaluedAttributes(keyList[i]);
        }

        // Relations are removed before the reverse lookup so that lookupKeyId below reports only
        // relations in other keystores.
        ksr.delete(keyAlias, keyStoreName);

        for (int i = 0; keyList != null && i < keyList.length; i++) {

            if (keyList[i] != null) {

                keyUuid = keyList[i].getUUID();

                // Only a null result counts as "no other keystore". Any returned array, even one
                // for another keystore, keeps the key alive.
                TklmKeyStoreRelation[] otherKeyRelation = ksr.lookupKeyId(keyUuid);

                if (otherKeyRelation == null) {
                    // Destroy date plus the current version form the whole change set, as in the
                    // soft delete path.
                    KLMKey keyChanges = new KLMKey();
                    Date currentDate = Calendar.getInstance().getTime();
                    keyChanges.setDestroyDate(currentDate);
                    keyChanges.setVersion(keyList[i].getVersion());
                    KeyMetaDataEntity kmde = new KeyMetaDataEntity();
                    kmde.update(keyList[i].getUUID(), keyChanges);
                    // mark the KMT object as destroyed
                    deleteFromKMTObject(keyUuid);
                }
            }
        }
    }

    /**
     * A null key is ignored. Otherwise the device check always runs first, and the relation is
     * removed by alias, keystore name and UUID together, so other keys sharing the alias are not
     * affected. The destroy date is set only when no relation remains. This path does not mark the
     * KMT object as deleted.
     */
    public void delete(KLMKey key) throws TklmDataStoreException {
        final String methodName = "delete(KLMKey)";
        if (key == null) {
            return;
        }

        KeyStoreRelation ksr = new KeyStoreRelation();
        checkAttachedDevice(key);

        debug.trace("klmstoreapi", className, methodName, (key != null ? key.toString() : "null"));

        // Removes only the relation matching all three values of this key.
        ksr.delete(key.getAlias(), key.getKeyStoreName(), key.getUUID());

        TklmKeyStoreRelation[] otherKeyRelation = ksr.lookupKeyId(key.getUUID());

        if (otherKeyRelation == null) {
            KLMKey keyChanges = new KLMKey();
            Date currentDate = Calendar.getInstance().getTime();
            keyChanges.setDestroyDate(currentDate);
            keyChanges.setVersion(key.getVersion());
            KeyMetaDataEntity kmde = new KeyMetaDataEntity();
            kmde.update(key.getUUID(), keyChanges);

        }
        // Runs after the relation work and whether or not other keystores still hold the key.
        KmipEntityUtils.deleteMultivaluedAttributes(key);
    }

    /**
     * Returns null for a null keyId. Otherwise it returns the search result, which may be null
     * when no row matches.
     */
    public KLMKey lookup(String keyId) throws TklmDataStoreException {
        final String methodName = "lookup(String)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { keyId });

        if (keyId == null) {
            debug.exit("klmstoreapi", className, methodName, "Null Parameters");
            return null;
        }

        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        KLMKey key = search.lookup(keyId);

        debug.exit("klmstoreapi", className, methodName, (key != null ? key.toString() : null));
        return key;
    }

    /**
     * A null uuid or null change set makes this a silent no-op. Otherwise KeyMetaDataUpdate
     * applies the change set to the row with this UUID.
     */
    public void update(String uuid, KLMKey changes) throws TklmDataStoreException {
        final String methodName = "update (String, KLMKey)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { uuid, changes });

        if (uuid == null || changes == null) {
            debug.exit("klmstoreapi", className, methodName, "Null parameters");
            return;
        }

        KeyMetaDataUpdate update = KeyMetaDataUpdate.getInstance();
        update.update(uuid, changes);
        debug.exit("klmstoreapi", className, methodName);
    }

    /**
     * Both arguments are required, and a missing one returns null. The alias is lowercased here,
     * so callers passing mixed case still match. The result array may be null, and the exit trace
     * then logs 0.
     */
    public KLMKey[] lookupKeyByAlias(String keyAlias, String keyStoreName) throws TklmDataStoreException {
        final String methodName = "lookup(String, String)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { keyAlias, keyStoreName });

        if (keyAlias == null || keyStoreName == null) {
            debug.exit("klmstoreapi", className, methodName, "Null Parameters");
            return null;
        }

        keyAlias = keyAlias.toLowerCase();

        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        KLMKey[] key = search.lookupKeyByAlias(keyAlias, keyStoreName);

        for (int ix = 0; key != null && ix < key.length; ix++) {
            debug.trace("klmstoreapi", className, methodName,
                    (key[ix] != null ? key[ix].toString() : null));
        }
        debug.exit("klmstoreapi", className, methodName, (key != null ? key.length : 0));
        return key;
    }

    /**
     * Single-state search inside one keystore. A null keystore name returns null. A null alias is
     * passed through unchanged, and a non-null one is lowercased. The returned collection may be
     * null or empty.
     */
    public Collection<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAlias,
            int keyState) throws TklmDataStoreException {
        final String methodName = "searchKeyByKeyStoreNameAndKeyAlias(keyStoreName, keyAlias, keyState)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { keyStoreName, keyAlias,
                keyState });

        if (keyStoreName == null) {
            debug.exit("klmstoreapi", className, methodName, "Null keystore name");
            return null;
        }

        // keys are always stored in lowercase
        if (keyAlias != null) {
            keyAlias = keyAlias.toLowerCase();
        }
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        // The result is only traced when non-empty, and its size is logged as 0 when null.
        Collection<KLMKey> collection = search.searchKeysInKeyStore(keyStoreName, keyAlias, keyState);

        if (collection != null && collection.size() > 0) {
            debug.trace("klmstoreapi", className, methodName, "Keys returned", collection.toArray());
        }
        int size = collection != null ? collection.size() : 0;
        debug.exit("klmstoreapi", className, methodName, "Number of keys that matched search = " + size);

        return collection;
    }

    /**
     * Multi-filter search with state and type arrays, a result limit, device type names and a
     * prefix flag. The only local handling is the null keystore check and lowercasing the alias;
     * every other argument goes to KeyMetaDataSearch unchanged.
     */
    public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAlias, int[] keyState,
            String[] keyType, int numOfKeys, String[] deviceTypeNames, boolean searchPrefix) throws TklmDataStoreException {
        final String methodName = "searchKeysInKeyStore(keyStoreName, keyAlias, keyState[], keyType[], numOfKeys, deviceTypeNames, searchPrefix)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { keyStoreName,
                keyAlias, keyState, numOfKeys, deviceTypeNames, searchPrefix});

        if (keyStoreName == null) {
            debug.exit("klmstoreapi", className, methodName, "Null keystore name");
            return null;
        }

        if (keyAlias != null) {
            keyAlias = keyAlias.toLowerCase();
        }
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        List<KLMKey> keyList = search.searchKeysInKeyStore(keyStoreName, keyAlias,
                keyState, keyType, numOfKeys, deviceTypeNames, searchPrefix);
        if (keyList != null && keyList.size() > 0) {
            debug.trace("klmstoreapi", className, methodName, "Keys returned", keyList.toArray());
        }
        int size = (keyList != null ? keyList.size() : 0);
        debug.exit("klmstoreapi", className, methodName, "Number of keys that matched search = " + size);
        return keyList;
    }

    /**
     * Same as the two-argument form with no device type filter.
     */
    public Collection<KLMKey> searchKeyByTemplate(KLMKey keyTemplate) throws TklmDataStoreException {
        return searchKeyByTemplate(keyTemplate, null);
    }

    /**
     * A null template returns null. Otherwise the template and device type names go straight to
     * KeyMetaDataSearch.
     */
    public Collection<KLMKey> searchKeyByTemplate(KLMKey keyTemplate, String[] deviceTypeNames)
            throws TklmDataStoreException {
        final String methodName = "searchKeyByTemplate(KLMKey)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { keyTemplate });
        if (keyTemplate == null) {
            debug.exit("klmstoreapi", className, methodName, "Null Parameters");
            return null;
        }

        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        Collection<KLMKey> collection = search.searchKeyByTemplate(keyTemplate, deviceTypeNames);

        if (collection != null && collection.size() > 0) {
            debug.trace("klmstoreapi", className, methodName, "Keys returned", collection.toArray());
        }
        int size = (collection != null ? collection.size() : 0);
        debug.exit("klmstoreapi", className, methodName, "Number of keys that matched search = " + size);
        return collection;
    }

    /**
     * Paged form of the template search. offset and count go to KeyMetaDataSearch unchanged.
     */
    public Collection<KLMKey> searchKeyByTemplate(KLMKey keyTemplate, String[] deviceTypeNames, int offset, int count)
            throws TklmDataStoreException {
        final String methodName = "searchKeyByTemplate(KLMKey)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { keyTemplate });
        if (keyTemplate == null) {
            debug.exit("klmstoreapi", className, methodName, "Null Parameters");
            return null;
        }

        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        Collection<KLMKey> collection = search.searchKeyByTemplate(keyTemplate, deviceTypeNames, offset, count);

        if (collection != null && collection.size() > 0) {
            debug.trace("klmstoreapi", className, methodName, "Keys returned", collection.toArray());
        }
        int size = (collection != null ? collection.size() : 0);
        debug.exit("klmstoreapi", className, methodName, "Number of keys that matched search = " + size);
        return collection;
    }

    /**
     * Checks by alias, not UUID, with three separate device searches: one where the device's sym
     * alias, one where key alias 1, and one where key alias 2 equals this key's alias. The first
     * search that returns any device throws an exception listing those devices. Example: a device
     * that has alias "k1" only as key alias 2 passes the first two searches and triggers the
     * third. A key with no alias is never checked.
     */
    private void checkAttachedDevice(KLMKey key) throws KeyAttachedToDeviceException, TklmDataStoreException {
        debug.entry("klmstoreapi", className, "checkAttachedDevice");

        // With no alias there is nothing to match device alias fields against, so the key passes
        // unchecked.
        if (key.getAlias() == null) {
            debug.exit("klmstoreapi", className, "checkAttachedDevice", "Alias is null; nothing to check");
            return;
        }

        // A fresh template is built for each search so that each query sets exactly one alias
        // field.
        KLMDevice deviceSearch = new KLMDevice();
        deviceSearch.setSymAlias(key.getAlias());
        DeviceMetaDataSearch dds = new DeviceMetaDataSearch();
        Collection<KLMDevice> devicesAttachedToKey = dds.searchByTemplate(deviceSearch, null);

        // Throwing here skips the remaining searches, so the exception lists only the devices
        // found by this one field.
        if (devicesAttachedToKey != null && devicesAttachedToKey.size() > 0) {
            throw formatExceptionMessage(devicesAttachedToKey, key);
        }

        deviceSearch = new KLMDevice();
        deviceSearch.setKeyAlias1(key.getAlias());
        dds = new DeviceMetaDataSearch();
        devicesAttachedToKey = dds.searchByTemplate(deviceSearch, null);

        if (devicesAttachedToKey != null && devicesAttachedToKey.size() > 0) {
            throw formatExceptionMessage(devicesAttachedToKey, key);
        }

        deviceSearch = new KLMDevice();
        deviceSearch.setKeyAlias2(key.getAlias());
        dds = new DeviceMetaDataSearch();
        devicesAttachedToKey = dds.searchByTemplate(deviceSearch, null);

        if (devicesAttachedToKey != null && devicesAttachedToKey.size() > 0) {
            throw formatExceptionMessage(devicesAttachedToKey, key);
        }

        debug.exit("klmstoreapi", className, "checkAttachedDevice");
    }

    /**
     * Builds the exception from the devices that matched. Serial numbers are joined with commas in
     * iteration order, for example devices "A1" and "B2" give "A1,B2". The message id takes the
     * alias and that list, and the exception also carries object type KEY, the key UUID and the
     * device collection.
     */
    private KeyAttachedToDeviceException formatExceptionMessage(Collection<KLMDevice> devicesAttachedToKey,
            KLMKey key) {

        String deviceSerialNos = null;
        Iterator<KLMDevice> it = devicesAttachedToKey.iterator();
        boolean first = true;
        while (it.hasNext()) {
            KLMDevice device = it.next();
            // Callers pass only non-empty collections, so the first pass always sets
            // deviceSerialNos before any concatenation.
            if (first == true) {
                deviceSerialNos = device.getSerialNumber();
                first = false;
            } else {
                deviceSerialNos = deviceSerialNos.concat("," + device.getSerialNumber());
            }
        }
        KeyAttachedToDeviceException kade = new KeyAttachedToDeviceException("CTGKM0854E", new Object[] { key.getAlias(),
                deviceSerialNos });
        kade.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEY);
        kade.setObjectUUID(key.getUUID());
        kade.setDevicesAttached(devicesAttachedToKey);
        return kade;
    }

    /**
     * Pass-through to KeyMetaDataSearch with no null checks, alias lowercasing or tracing.
     */
    public List<KLMKey> searchKeysInGroup(String groupId, String aliasPrefix, int numOfKeys)
            throws TklmDataStoreException {
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        return search.searchKeysInGroup(groupId, aliasPrefix, numOfKeys);
    }

    /**
     * Paged group search. needCount and cntHolder are passed to KeyMetaDataSearch unchanged.
     */
    public List<KLMKey> searchKeysInGroup(String groupId, String aliasPrefix, int offset,
            int numOfKeys, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        return search.searchKeysInGroup(groupId, aliasPrefix, offset, numOfKeys, needCount, cntHolder);
    }

    /**
     * Returns the Boolean object from the search unchanged.
     */
    public Boolean isOneKeyInNonCompromisedState(String groupId, int numOfKeys) throws TklmDataStoreException {
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        return search.isOneKeyInNonCompromisedState(groupId, numOfKeys);
    }

    /**
     * Counting pass-through. Unlike the searches above, the alias pattern is not lowercased here.
     */
    public int getKeyCountInKeyStore(String keystoreName, String
            keyAliasPattern, int[] keyState, String[] keyType, String[] deviceTypeNames)
            throws TklmDataStoreException {
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        return search.getKeyCountInKeyStore(keystoreName, keyAliasPattern, keyState,
                keyType, deviceTypeNames);

    }

    /**
     * The pattern reaches KeyMetaDataSearch without lowercasing.
     */
    public String getLastKeyAlias(String keyAliasPattern) throws TklmDataStoreException {
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        return search.getLastKeyAlias(keyAliasPattern);
    }

    public boolean existKeysWithNoBackup() throws TklmDataStoreException {
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        return search.existKeysWithNoBackup();
    }

    /**
     * Offset-based form of the multi-filter search. The null keystore check and alias lowercasing
     * match the non-paged form.
     */
    public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAlias, int[] keyState,
            String[] keyType, int offSet, int numOfKeys, String[] deviceTypeNames,
            boolean searchPrefix)
            throws TklmDataStoreException {

        final String methodName = "searchKeysInKeyStore(keyStoreName, keyAlias, keyState[], keyType[], numOfKeys, deviceTypeNames, searchPrefix)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { keyStoreName,
                keyAlias, keyState, numOfKeys, deviceTypeNames, searchPrefix});

        if (keyStoreName == null) {
            debug.exit("klmstoreapi", className, methodName, "Null keystore name");
            return null;
        }

        if (keyAlias != null) {
            keyAlias = keyAlias.toLowerCase();
        }
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        List<KLMKey> keyList = search.searchKeysInKeyStore(keyStoreName, keyAlias,
                keyState, keyType, offSet, numOfKeys, deviceTypeNames, searchPrefix);
        if (keyList != null && keyList.size() > 0) {
            debug.trace("klmstoreapi", className, methodName, "Keys returned", keyList.toArray());
        }
        int size = (keyList != null ? keyList.size() : 0);
        debug.exit("klmstoreapi", className, methodName, "Number of keys that matched search = " + size);
        return keyList;

    }

    /**
     * Adds a sort column and optional total counting to the paged search. sortCol, needCount and
     * cntHolder reach KeyMetaDataSearch unchanged.
     */
    public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAlias, int[] keyState,
            String[] keyType, int offSet, int numOfKeys, String[] deviceTypeNames,
            boolean searchPrefix, String sortCol, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {

        final String methodName = "searchKeysInKeyStore(keyStoreName, keyAlias, keyState[], keyType[], numOfKeys, deviceTypeNames, searchPrefix)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { keyStoreName,
                keyAlias, keyState, numOfKeys, deviceTypeNames, searchPrefix});

        if (keyStoreName == null) {
            debug.exit("klmstoreapi", className, methodName, "Null keystore name");
            return null;
        }

        if (keyAlias != null) {
            keyAlias = keyAlias.toLowerCase();
        }
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        List<KLMKey> keyList = search.searchKeysInKeyStore(keyStoreName, keyAlias,
                keyState, keyType, offSet, numOfKeys, deviceTypeNames, searchPrefix,
                sortCol, needCount, cntHolder);
        if (keyList != null && keyList.size() > 0) {
            debug.trace("klmstoreapi", className, methodName, "Keys returned", keyList.toArray());
        }
        int size = (keyList != null ? keyList.size() : 0);
        debug.exit("klmstoreapi", className, methodName, "Number of keys that matched search = " + size);
        return keyList;

    }

    /**
     * Lowercases the alias and searches by alias and object type, then copies the result into an
     * array in iteration order. A null or empty result returns null, so callers never receive an
     * empty array. Example: two matching keys give an array of length 2.
     */
    public KLMKey[] getKeyMaterialByAlias(String keyAlias, ObjectType.ObjectTypes keyType)
            throws TklmDataStoreException {
        final String methodName = "getKeyMaterialByAlias(String)";

        if (keyAlias == null) {
            debug.exit("klmstoreapi", className, "getKeyMaterialByAlias(String)", "Null Parameters");
            return null;
        }

        // keys are always stored in lowercase
        keyAlias = keyAlias.toLowerCase();

        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        Collection<KLMKey> klmKey = search.searchKeysByAlias(keyAlias, keyType);

        int length = klmKey != null ? klmKey.size() : 0;
        debug.exit("klmstoreapi", className, "getKeyMaterialByAlias(String)", "Total number of keys=" + length);
        if (length <= 0) {
            return null;
        } else {

            // The array is sized from the collection so the copy loop fills every slot.
            KLMKey[] arrKey = new KLMKey[length];

            Iterator<KLMKey> it = klmKey.iterator();
            int ix = 0;
            while (it.hasNext()) {
                arrKey[ix] = it.next();
                ix++;
            }
            debug.exit("klmstoreapi", className, "getKeyMaterialByAlias(String)", (arrKey != null ? arrKey.length : 0));
            return arrKey;
        }
    }

    /**
     * keyWithSki must not be null, because its SKI fields are read before the search. Only the
     * SHA-1 public key SKI is traced when both are set. The search itself receives the whole
     * template.
     */
    public String getAliasBySKI(KLMKey keyWithSki) throws TklmDataStoreException {
        final String methodName = "getAliasBySKI(KLMKey keyWithSki)";
        debug.entry("klmstoreapi", className, "getAliasBySKI(KLMKey keyWithSki)");
        if (keyWithSki.getSha1PubKeySKI() != null) {
            debug.trace("klmstoreapi", className, "getAliasBySKI(KLMKey keyWithSki)",
                    "SKI - SHA1PUBKEY = " + keyWithSki.getSha1PubKeySKI());
        } else if (keyWithSki.getX509ExtSKI() != null) {
            debug.trace("klmstoreapi", className, "getAliasBySKI(KLMKey keyWithSki)",
                    "SKI -X509EXT = " + keyWithSki.getX509ExtSKI());
        }

        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        return search.searchAliasBySKI(keyWithSki);
    }

    /**
     * Same SKI handling as getAliasBySKI, but it returns the matching key from KeyMetaDataSearch
     * instead of its alias.
     */
    public KLMKey getKeyMaterialBySKI(KLMKey keyWithSki) throws TklmDataStoreException {
        final String methodName = "getKeyMaterialBySKI(KLMKey keyWithSki)";
        debug.entry("klmstoreapi", className, "getKeyMaterialBySKI(KLMKey keyWithSki)");
        if (keyWithSki.getSha1PubKeySKI() != null) {
            debug.trace("klmstoreapi", className, "getKeyMaterialBySKI(KLMKey keyWithSki)",
                    "SKI - SHA1PUBKEY = " + keyWithSki.getSha1PubKeySKI());
        } else if (keyWithSki.getX509ExtSKI() != null) {
            debug.trace("klmstoreapi", className, "getKeyMaterialBySKI(KLMKey keyWithSki)",
                    "SKI -X509EXT = " + keyWithSki.getX509ExtSKI());
        }

        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        return search.searchKeyMaterialBySKI(keyWithSki);
    }

    /**
     * Returns the search's map of string to byte array unchanged, with no filtering here.
     */
    public Map<String, byte[]> getAllWithKeyMaterial() throws TklmDataStoreException {
        final String methodName = "getAllWithKeyMaterial";
        debug.entry("klmstoreapi", className, "getAllWithKeyMaterial");

        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        return search.getAllWithKeyMaterial();
    }

    /**
     * The version goes to KeyMetaDataUpdate together with the new material for the row with this
     * UUID.
     */
    public void updateKeyMaterial(String uuid, byte[] keyMaterial,
            int version) throws TklmDataStoreException {
        KeyMetaDataUpdate updater = KeyMetaDataUpdate.getInstance();
        updater.updateKeyMaterial(uuid, keyMaterial, version);
    }

    /**
     * No argument check. The collection from the search is returned as-is, and only its size is
     * traced, as 0 when null.
     */
    public Collection<KLMKey> getKeysMaterialByDeviceType(int deviceTypeId) throws TklmDataStoreException {
        final String methodName = "getKeyMaterialByDeviceType(int)";

        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        Collection<KLMKey> klmKey = search.searchKeysMaterialByDeviceType(deviceTypeId);

        int length = klmKey != null ? klmKey.size() : 0;
        debug.exit("klmstoreapi", className, "getKeyMaterialByDeviceType(int)", "Total number of keys=" + length);
        return klmKey;
    }

    /**
     * Passes the old and new owner values to KeyMetaDataUpdate unchanged.
     */
    public void updateObjectsOwnerValue(String oldThumb, String newThumb)
            throws TklmDataStoreException {
        KeyMetaDataUpdate updater = KeyMetaDataUpdate.getInstance();
        updater.updateObjectsOwnerValue(oldThumb, newThumb);

    }

    /**
     * Returns null for a null uuid or when the search finds nothing. Otherwise it returns only the
     * first key in the collection's iteration order.
     */
    public KLMKey getKeyMaterialByUUID(String uuid, ObjectType.ObjectTypes keyType)
            throws TklmDataStoreException {
        final String methodName = "getKeyMaterialByUUID(String)";

        if (uuid == null) {
            debug.exit("klmstoreapi", className, "getKeyMaterialByUUID(String)", "Null Parameters");
            return null;
        }

        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();

        KLMKey key = new KLMKey();
        key.setUUID(uuid);

        Collection<KLMKey> klmKey = search.searchKeysByUUID(uuid, keyType);

        int length = klmKey != null ? klmKey.size() : 0;
        debug.exit("klmstoreapi", className, "getKeyMaterialByUUID(String)", "Total number of keys=" + length);
        if (length <= 0) {
            return null;
        } else {

            KLMKey arrKey = new KLMKey();

            Iterator<KLMKey> it = klmKey.iterator();
            // The length check above guarantees at least one element, so this replaces the
            // placeholder.
            if (it.hasNext()) {
                arrKey = it.next();

            }
            debug.exit("klmstoreapi", className, "getKeyMaterialByUUID(String)");
            return arrKey;
        }

    }

    /**
     * Passes the new owner value and the UUID list to KeyMetaDataUpdate unchanged.
     */
    public void updateClientObjectsOwnerValue(String newThumb, List<String> uuidList)
            throws TklmDataStoreException {

        KeyMetaDataUpdate updater = KeyMetaDataUpdate.getInstance();
        updater.updateClientObjectsOwnerValue(newThumb, uuidList);

    }

    /**
     * Same as getAllWithKeyMaterial but limited to one device type id by the search.
     */
    public Map<String, byte[]> getAllWithKeyMaterial(int deviceTypeId) throws TklmDataStoreException {
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        return search.getAllWithKeyMaterial(deviceTypeId);
    }

    /**
     * No null check. The UUID goes straight to KeyMetaDataSearch.
     */
    public KLMKey lookupWithoutMultiValueAttributes(String uuid) throws TklmDataStoreException {
        KeyMetaDataSearch search = KeyMetaDataSearch.getInstance();
        return search.lookupWithoutMultiValueAttributes(uuid);
    }

    /**
     * Removes one key from one named keystore. It runs the optional device check, removes
     * multivalued attributes, and deletes only the relation for this alias, keystore and UUID.
     * When no relation is left, it hard deletes or soft deletes according to PropertyChecker, and
     * it marks the KMT object in both cases. key must not be null, since its alias and UUID are
     * read unconditionally.
     */
    public void deleteByUUID(KLMKey key, String keyStoreName, boolean isDeviceCheckRequired)
            throws TklmDataStoreException {
        final String methodName = "deleteByUUID(KLMKey, String, boolean)";

        if (isDeviceCheckRequired) {
            checkAttachedDevice(key);
        }

        debug.trace("klmstoreapi", className, methodName, (key != null ? key.toString() : "null"));
        KmipEntityUtils.deleteMultivaluedAttributes(key);

        KeyStoreRelation ksr = new KeyStoreRelation();
        // Removes only the key's relation to the named keystore.
        ksr.delete(key.getAlias(), keyStoreName, key.getUUID());

        TklmKeyStoreRelation[] otherKeyRelation = ksr.lookupKeyId(key.getUUID());

        // A null result means the key no longer belongs to any keystore, so its metadata can be
        // retired.
        if (otherKeyRelation == null) {
            // The hard path goes through delete(String). That method runs checkAttachedDevice on
            // the found key even when isDeviceCheckRequired was false, and it removes multivalued
            // attributes a second time.
            if (PropertyChecker.shouldDeleteMetaData()) {
                delete(key.getUUID());
            } else {
                // Soft path: the row is kept with the destroy date set to now and the current
                // version carried in the change set.
                KLMKey keyChanges = new KLMKey();
                Date currentDate = Calendar.getInstance().getTime();
                keyChanges.setDestroyDate(currentDate);
                keyChanges.setVersion(key.getVersion());
                update(key.getUUID(), keyChanges);

            }

            // Runs after either branch, so the KMT object is marked whether the row was removed or
            // only stamped.
            deleteFromKMTObject(key.getUUID());
        }
    }
}
