package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.server.db.dao.jdbc.Delete;

/**
 * This class contains methods for storing, retrieving and removing the wrap data for a KMIP Managed Object
 */
public class KMIPWrapEntity {

  private static KMIPWrapEntity theInstance = null;

  public static final String TABLE_NAME = "KMT_KMIP_WRAPDATA";

  /**
   * These column names are shared with the inserts in KMIPWrapFactory and with delete below.
   */
  public static final String COLUMN_MO_UUID = "MANAGED_OBJECT_UUID";
  public static final String COLUMN_WRAP_UUID = "WRAP_KEY_UUID";
  public static final String COLUMN_MACSIGN_UUID = "MACSIGN_KEY_UUID";
  public static final String COLUMN_WRAP_METHOD = "WRAPPING_METHOD";
  public static final String COLUMN_MODE = "BLOCK_CIPHER_MODE";
  public static final String COLUMN_HASH = "HASHING_ALGORITHM";
  public static final String COLUMN_PADDING = "PADDING_METHOD";
  public static final String COLUMN_MAC_SIGNATURE = "MAC_SIGNATURE";
  public static final String COLUMN_IV = "RANDOM_IV";
  public static final String COLUMN_ENCODING = "ENCODING_OPTIONS";
  public static final String LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

  private static final String CLASS_NAME = KMIPWrapEntity.class.getName();

  private final KMSDebug debug = KMSDebug.getDebug();

  /**
   * Private constructor for singleton
   */
  private KMIPWrapEntity() {
  }

  /**
   * Returns the instance of KMIPWrapEntity
   * 
   * @return theInstance
   */
  public final static KMIPWrapEntity getInstance() {
    // The instance is created on the first call and reused afterwards.
    if (theInstance == null) {
      theInstance = new KMIPWrapEntity();
    }
    return theInstance;
  }

  /**
   * @param keyWrapData
   * @throws TklmDataStoreException
   */
  public void register(WrapData keyWrapData) throws TklmDataStoreException {
    // One object can get up to two rows, one for each wrapping key UUID that is set.
    String methodName = "register(keyWrapData)";
    debug.entry("klmstoreapi", CLASS_NAME, methodName);

    //create key wrap
    KMIPWrapFactory.getInstance().register(keyWrapData);

    debug.exit("klmstoreapi", CLASS_NAME, methodName);
  }

  /**
   * Get wrap data for a managed object
   * 
   * @param objectUuid
   *            - managed object uuid
   * @throws TklmDataStoreException
   *             - data store exception if table query or data store error occurs
   * @return WrapData object
   */
  public WrapData lookupByUuid(String objectUuid) throws TklmDataStoreException {
    String methodName = "lookupByUuid(String)";
    debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid });

    KmipWrapDataSearch search = KmipWrapDataSearch.getInstance();
    WrapData wrapData = search.lookupByUuid(objectUuid);
    debug.exit("klmstoreapi", CLASS_NAME, methodName, wrapData);

    return wrapData;
  }

  /**
   * Delete wrap data for a managed object
   * 
   * @param objectUuid
   *            - managed object uuid
   * @throws TklmDataStoreException
   *             - data store exception if table query or data store error occurs
   */
  public void delete(String objectUuid) throws TklmDataStoreException {
    // A null UUID deletes nothing. Otherwise the rows keyed by this managed object UUID are
    // targeted, so encryption and MAC rows are removed together.
    if (objectUuid != null) {

      Delete delete = new Delete();
      delete.delete(KMIPWrapEntity.TABLE_NAME, null, KMIPWrapEntity.COLUMN_MO_UUID, objectUuid);
    }
  }
}
