/*
 * Reads secret data rows from KMT_KMIP_OBJECT_SECRET_DATA. lookupByUuid loads one row by UUID into
 * a new SecretData: it decrypts KEYPASSWORD with EncryptionManager, maps the stored TYPE and
 * FORMAT ordinals back to enum constants, reads optional columns only when the result set has
 * them, and then adds attributes through KmipEntityUtils and KmipAttributeSearch. getAllWithSecret
 * returns the still-encrypted KEYPASSWORD of every row that is not destroyed, keyed by UUID. Both
 * methods close the statement and the result set in a finally block.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class KmipSecretDataSearch {

    private static final String CLASS_NAME = KmipSecretDataSearch.class.getName();

    private final KMSDebug debug = KMSDebug.getDebug();

    private static KmipSecretDataSearch theInstance = null;

    /**
     * Matches only rows with no DESTROYDATE that hold a password; the passwords come back as the
     * stored ciphertext strings.
     */
    private static final String GET_ALL_WITH_KEYMATERIAL =
            "SELECT UUID,KEYPASSWORD FROM KMT_KMIP_OBJECT_SECRET_DATA WHERE DESTROYDATE IS NULL AND KEYPASSWORD IS NOT NULL";

    /**
     * When false, the trace replaces the SQL text with "******".
     */
    private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

    private KmipSecretDataSearch() {
    }

    public static KmipSecretDataSearch getInstance() {
        if (theInstance == null) {
            theInstance = new KmipSecretDataSearch();
        }
        return theInstance;
    }

    /**
     * Returns an object that exists in the database with the specified kmip
     * UUID.
     * 
     * @param uuid
     *            the UUID of the object to look for in the
     *            database.
     * @return {@link SecretData}
     * @throws ObjectDoesNotExistException
     *             if the specified kmip UUID does not match
     *             the UUID of any object currently stored in the
     *             database.
     */
    public SecretData lookupByUuid(String uuid) throws TklmDataStoreException {
        // Throws ObjectDoesNotExistException of type SECRET_DATA when no row matches the UUID.
        String methodName = "lookup(String)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid});
        SecretData result = null;

        ResultSet rs = new Search().lookup("KMT_KMIP_OBJECT_SECRET_DATA", null, "UUID", uuid);
        
        try {
            // The exit trace is written before the throw, because throwing skips the exit trace at
            // the end of the method.
            if (!rs.next()) {
                debug.exit("klmstoreapi", CLASS_NAME, methodName, "SecretData=null");
                ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
                odnee.setObjectUUID(uuid);
                odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.SECRET_DATA);
                throw odnee;
            }
            result = new SecretData();
            // The column names are collected so that PREVSTATE, FORMAT and the single-valued
            // attributes are read only when the result set contains them.
            Set<String> colNameSet = Utils.getColumnNameSet(rs);
            String sValue = rs.getString("ALIAS");
            if (sValue != null) {
                result.setAlias(sValue);
            }
            Object value = rs.getObject("TYPE");
            int type = 0;
            // A null TYPE leaves type at 0, so the password decoding below uses Type.values()[0].
            if (value != null) {
                result.setType(((Integer) value).intValue());
                type = ((Integer) value).intValue();
            }

            int version = rs.getInt("VERSION");
            result.setVersion(version);

            sValue = rs.getString("KEYSTORE_UUID");
            if (sValue != null) {
                result.setKeyStoreId(sValue);
            }

            sValue = rs.getString("KEYPASSWORD");
            if (sValue != null) {
                byte[] decryptedB = null;
                try {
                    // Mirrors register: stored string to UTF-8 bytes, then decrypt; any failure
                    // here, including decryption, becomes a TklmDataStoreException.
                    byte[] encryptedB = sValue.getBytes("UTF-8");
                    decryptedB =EncryptionManager.getInstance().decrypt(encryptedB);
                }
                catch (Exception e) {
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
                    throw new TklmDataStoreException(e);
                }

                SecretData.Type sdt = SecretData.Type.PASSWORD;
                try {
                    // TYPE is an ordinal into SecretData.Type.values(); an out-of-range value such
                    // as -1 throws ArrayIndexOutOfBoundsException, which is wrapped, so the
                    // PASSWORD initializer is either replaced or never used.
                    sdt = SecretData.Type.values()[type];
                } catch (Exception e) {
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
                    throw new TklmDataStoreException(e);
                }

                result.setKeyPassword(decryptedB,sdt);
                // The decrypted bytes are zeroed once they have been passed to setKeyPassword.
                Arrays.fill(decryptedB, (byte) 0);

            }

            if (colNameSet.contains("PREVSTATE")) {
                result.setPreviousState(rs.getInt("PREVSTATE"));
            }

            if (colNameSet.contains("FORMAT")) {
                // Reverses the ordinal written by KmipSecretDataFactory.register, e.g. a stored 2
                // becomes KeyFormat.values()[2].
                result.setKeyFormat(KeyFormat.values()[rs.getInt("FORMAT")]);
            }

            KmipEntityUtils.appendSinglevaluedAttributes(rs, result, colNameSet);

            // Multivalued attributes are filled first, then KmipAttributeSearch completes the
            // object from the attribute store.
            KmipEntityUtils.appendMultivaluedAttributes(result);
            try {
                // A missing attribute record is not an error; the object is returned without those
                // attributes.
                KmipAttributeSearch.getInstance().lookup(result);
            } catch (ObjectDoesNotExistException e) {
                debug.trace("klmstoreapi", CLASS_NAME, methodName, "Object not found");
            }
        } catch (SQLException sqlException) {
            // What follows depends on Utils.defaultSqlExceptionHandler; if it returns, the method
            // returns whatever result holds at that point.
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (rs != null) {
                    // The statement is closed through the result set; errors while closing are
                    // ignored so they cannot hide the outcome above.
                    rs.getStatement().close();
                    rs.close();
                }
            } catch (SQLException sql) {
            }
            rs = null;
        }

        debug.exit("klmstoreapi", CLASS_NAME, methodName, result);

        return result;
    }


    /**
     * Returns a map from UUID to the encrypted KEYPASSWORD string, an empty map when no row
     * matches, or null when the query produced no result set.
     */
    public Map<String, String> getAllWithSecret() throws TklmDataStoreException {
        String methodName = "getAllWithSecret";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        Statement st = null;
        ResultSet rs = null;
        
        try {
            // A plain Statement is enough because the query takes no parameters.
            st = Utils.createStatement();
            if(shouldDisplaySecretTags) {
                debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + GET_ALL_WITH_KEYMATERIAL);
            } else {
                debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");
            }
            rs = st.executeQuery(GET_ALL_WITH_KEYMATERIAL);
        } 
        catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            // rs stays null on this path, and the later finally closes only through rs, so the
            // statement is closed here.
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sql1Exception) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
                }
            }
        }
        
        if (rs == null) {
            debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[]{0});
            return null;
        }
        Map<String, String> keyDataMap = new HashMap<String, String>();
        try {
            while (rs.next()) {
                String uuid = rs.getString("UUID");
                String keyData = rs.getString("KEYPASSWORD");
                // Values are put in as read, without decryption; a repeated UUID would keep the
                // last row's value.
                keyDataMap.put(uuid, keyData);
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                    rs.close();
                }
                rs = null;
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "SecretData Count: " + keyDataMap.size());
        return keyDataMap;
    }
}
