/*
 * Stores a managed object's wrap data as rows in the wrap data table, one row for each wrapping
 * key that is set. register writes up to two rows: one for the encryption key UUID and one for the
 * MAC/sign key UUID. Both rows carry the managed object UUID, wrap method, encoding, IV, MAC
 * signature and a UTC timestamp. Each row takes its mode, hash and padding from the first entry of
 * its own Parameters. KMIPWrapEntity.register calls into this class and supplies the table and
 * column names.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;

/**
 * The <code>KMIPWrapFactory</code> stores the wrap data of KMIP Managed Objects.
 */
public class KMIPWrapFactory {
  /**
   * Shared instance, created on the first getInstance call and reused afterwards; the class holds
   * no other state.
   */
  private static KMIPWrapFactory factory = null;
  private static final String CLASS_NAME = KMIPWrapFactory.class.getName();
  private final KMSDebug debug = KMSDebug.getDebug();

  /**
   * Returns the instance of the Factory class
   * 
   * @return KMIPWrapFactory
   */
  public static KMIPWrapFactory getInstance() {
    if (factory == null) {
      factory = new KMIPWrapFactory();
    }
    return factory;
  }

  /**
   * Register a wrap data for a Managed Object
   * 
   * @param keyWrapData
   *            - wrap data of the managed object
   * @throws TklmDataStoreException
   *             - data store exception if table query or data store error occurs
   */
  void register(WrapData keyWrapData) throws TklmDataStoreException {
    String methodName = "register(keyWrapData)";
    debug.entry("klmstoreapi", CLASS_NAME, methodName);

    // The encryption row is written only when an encryption key UUID is set; if neither UUID is
    // set, the method makes no database write.
    if (keyWrapData.getEncUUID() != null) {
      Parameters parameters = keyWrapData.getEncParameters();
      Iterator<IndexedAttributeValue> iter = parameters.getIterator();
      // Only the first entry of the encryption parameters is read; any later entries are not
      // stored.
      IndexedAttributeValue indexedAV = iter.next();
      Parameters.Mode mode = ((Parameters.ParametersValue) indexedAV.getAVI()).getMode();
      Parameters.Hash hash = ((Parameters.ParametersValue) indexedAV.getAVI()).getHash();
      Parameters.Padding padding = ((Parameters.ParametersValue) indexedAV.getAVI()).getPadding();

      NamedParameters np = new NamedParameters();

      np.addParam(KMIPWrapEntity.COLUMN_MO_UUID, keyWrapData.getUUID());
      np.addParam(KMIPWrapEntity.COLUMN_WRAP_UUID, keyWrapData.getEncUUID());
      np.addParam(KMIPWrapEntity.COLUMN_WRAP_METHOD, keyWrapData.getWrapMethod());
      // A missing hash, padding or mode is stored as -1 rather than null, so a parameters value
      // without padding gives PADDING_METHOD = -1.
      np.addParam(KMIPWrapEntity.COLUMN_HASH, (hash != null ? hash.getValue() : -1));
      np.addParam(KMIPWrapEntity.COLUMN_PADDING, (padding != null ? padding.getValue(): -1));
      np.addParam(KMIPWrapEntity.COLUMN_MODE, (mode != null ? mode.getValue() : -1));
      np.addParam(KMIPWrapEntity.COLUMN_ENCODING, keyWrapData.getEncoding());
      np.addParam(KMIPWrapEntity.COLUMN_IV, keyWrapData.getIV());
      np.addParam(KMIPWrapEntity.COLUMN_MAC_SIGNATURE, keyWrapData.getMacSignature());
      // Each row gets its own timestamp taken at insert time, converted to UTC.
      Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
      np.addParam(KMIPWrapEntity.LASTUPDATETIMESTAMP, ts);

      Insert insert = new Insert();
      insert.execute(KMIPWrapEntity.TABLE_NAME, "", np);
    }
    // This check does not depend on the one above. When both UUIDs are set, two rows share the
    // same managed object UUID: one fills WRAP_KEY_UUID and the other fills MACSIGN_KEY_UUID.
    if (keyWrapData.getMacSignUUID() != null) {
      Parameters parameters = keyWrapData.getMacParameters();
      Iterator<IndexedAttributeValue> iter = parameters.getIterator();
      // The MAC row reads its mode, hash and padding from the MAC parameters, not the encryption
      // ones. Only the first entry is used.
      IndexedAttributeValue indexedAV = iter.next();
      Parameters.Mode mode = ((Parameters.ParametersValue) indexedAV.getAVI()).getMode();
      Parameters.Hash hash = ((Parameters.ParametersValue) indexedAV.getAVI()).getHash();
      Parameters.Padding padding = ((Parameters.ParametersValue) indexedAV.getAVI()).getPadding();

      NamedParameters np = new NamedParameters();

      np.addParam(KMIPWrapEntity.COLUMN_MO_UUID, keyWrapData.getUUID());
      np.addParam(KMIPWrapEntity.COLUMN_MACSIGN_UUID, keyWrapData.getMacSignUUID());
      np.addParam(KMIPWrapEntity.COLUMN_WRAP_METHOD, keyWrapData.getWrapMethod());
      np.addParam(KMIPWrapEntity.COLUMN_HASH, (hash != null ? hash.getValue() : -1));
      np.addParam(KMIPWrapEntity.COLUMN_PADDING, (padding != null ? padding.getValue(): -1));
      np.addParam(KMIPWrapEntity.COLUMN_MODE, (mode != null ? mode.getValue() : -1));
      np.addParam(KMIPWrapEntity.COLUMN_ENCODING, keyWrapData.getEncoding());
      np.addParam(KMIPWrapEntity.COLUMN_IV, keyWrapData.getIV());
      np.addParam(KMIPWrapEntity.COLUMN_MAC_SIGNATURE, keyWrapData.getMacSignature());
      Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
      np.addParam(KMIPWrapEntity.LASTUPDATETIMESTAMP, ts);

      Insert insert = new Insert();
      insert.execute(KMIPWrapEntity.TABLE_NAME, "", np);
    }


    debug.exit("klmstoreapi", CLASS_NAME, methodName);
  }

}
