package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;

/**
 * TKLMKeyStoreRelation extent. This class provides the means to access
 * TKLMKeyStoreRelation objects.
 */

class KeyStoreRelation {
   /**
    * Table and column names used by KeyStoreRelationSearch for filters and for reading rows. They
    * must match the database schema.
    */
   public static final String TABLE_NAME = "KMT_KEYSTR_RN";
   public static final String COLUMN_KEYGUID = "UUID";
   public static final String COLUMN_KEYSTOREID = "KEYSTOREID";
   public static final String COLUMN_ALIAS = "ALIAS";
   public static final String COLUMN_KEYPASSWORD = "KEYPASSWORD";
   public static final String COLUMN_DEVICE_TYPE = "DEVICE_TYPE_ID";

   private static final String CLASS_NAME = com.ibm.tklm.migration.tklmv1.KeyStoreRelation.class.getName();   

   private static final com.ibm.tklm.common.debug.KMSDebug debug = com.ibm.tklm.common.debug.KMSDebug.getDebug();

   /**
    * Uses to get the array of TKLMKeyStoreRelation objects for a given keyId
    * @param keyId
    * @return the related objects, or null if none were found
    * @throws TklmDataStoreException
    */
    public TklmKeyStoreRelation[] lookupKeyId( String keyId)
                                            throws TklmDataStoreException {
        String METHODNAME = "LookupKeyId(keyId)";
        debug.entry("migrate", CLASS_NAME, METHODNAME, new Object[] { keyId });
        
        TklmKeyStoreRelation[] relatedObjects = com.ibm.tklm.migration.tklmv1.KeyStoreRelationSearch.getInstance().searchByKeyId(keyId);
        debug.exit("migrate", CLASS_NAME, METHODNAME);
         return relatedObjects;
    }

}
