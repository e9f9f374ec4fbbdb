package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.WrapData;

/**
 * Access point for key wrapping data in KMT_KMIP_WRAPDATA. Writes go through KMIPWrapFactory and
 * reads through KmipWrapDataSearch.
 */
public class KMIPWrapEntity {
    private static KMIPWrapEntity theInstance;

    public final static String TABLE_NAME = "KMT_KMIP_WRAPDATA";
    /**
     * The managed object's UUID plus the UUIDs of the wrapping and MAC/signing keys, followed by
     * the wrapping parameters.
     */
    public final static String COLUMN_MO_UUID = "MANAGED_OBJECT_UUID";
    public final static String COLUMN_WRAP_UUID = "WRAP_KEY_UUID";
    public final static String COLUMN_MACSIGN_UUID = "MACSIGN_KEY_UUID";
    public final static String COLUMN_WRAP_METHOD = "WRAPPING_METHOD";
    public final static String COLUMN_MODE = "BLOCK_CIPHER_MODE";
    public final static String COLUMN_HASH = "HASHING_ALGORITHM";
    public final static String COLUMN_PADDING = "PADDING_METHOD";
    public final static String COLUMN_MAC_SIGNATURE = "MAC_SIGNATURE";
    public final static String COLUMN_IV = "RANDOM_IV";
    public final static String COLUMN_ENCODING = "ENCODING_OPTIONS";

    private final static String CLASS_NAME = KMIPWrapEntity.class.getName();

    private final KMSDebug debug = KMSDebug.getDebug();

    private KMIPWrapEntity() {
    }

    /** Retrieves an instance of the KMIPWrapEntity
     * 
     * @return instance of the KMIPWrapEntity
     */
    public static final KMIPWrapEntity getInstance() {
        // Created on the first call. Later calls return the same instance.
        if (theInstance == null) {
            theInstance = new KMIPWrapEntity();
        }
        return theInstance;
    }

   /**
    * Registers a new WrapData object
    * @param keyWrapData WrapData object that is to be registered
    */

    public void register(WrapData keyWrapData)
            throws TklmDataStoreException {
        final String methodName = "register(keyWrapData)";
        this.debug.entry("klmstoreapi", CLASS_NAME, methodName);

        // All storage work is delegated. The entry trace does not include the WrapData itself.
        KMIPWrapFactory.getInstance().register(keyWrapData);
        
        this.debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

    /**
     * Looks up the Wrap attributes based on the managed object UUID
     * @param objectUuid Managed object UUID for which the wrap attributes have to be retrieved
     * @return Returns a WrapData object that contains the wrap data attributes from the database
     * @throws TklmDataStoreException
     */
    public WrapData lookupByUuid(String objectUuid)
            throws TklmDataStoreException {
        final String methodName = "lookupByUuid(String)";
        this.debug.entry("klmstoreapi", CLASS_NAME, methodName,
                new Object[] {objectUuid});

        KmipWrapDataSearch search = KmipWrapDataSearch.getInstance();
        // Looks up the wrap data for the managed object's UUID.
        WrapData wrapData = search.lookupByUuid(objectUuid);

        this.debug.exit("klmstoreapi", CLASS_NAME, methodName, wrapData);
        return wrapData;
    }
}
