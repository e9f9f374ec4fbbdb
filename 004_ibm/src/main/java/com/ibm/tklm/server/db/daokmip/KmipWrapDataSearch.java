/*
 * Reads the key wrapping data of one managed object from KMT_KMIP_WRAPDATA and merges it into a
 * single WrapData. lookupByUuid selects the rows by MANAGED_OBJECT_UUID, and processRows folds
 * every row into the same object. A row with WRAP_KEY_UUID set fills the encryption part, and a
 * row with MACSIGN_KEY_UUID set fills the MAC/signature part.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

public class KmipWrapDataSearch {

    private static final String CLASS_NAME = KmipWrapDataSearch.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
    private static KmipWrapDataSearch theInstance = null;

    private KmipWrapDataSearch() {
    }

    public final static KmipWrapDataSearch getInstance() {
        if (theInstance == null) {
            theInstance = new KmipWrapDataSearch();
        }
        return theInstance;
    }

    /**
     * Returns null only when the search yields no result set. With a result set but no matching
     * rows, an empty WrapData comes back.
     */
    public WrapData lookupByUuid(String uuid) throws TklmDataStoreException {
        final String methodName = "lookup(String)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, uuid);
        WrapData keyWrapData = null;
        Search search = new Search();
        ResultSet rs = search.lookup("KMT_KMIP_WRAPDATA", null, "MANAGED_OBJECT_UUID", uuid);
        if (rs != null) {
            try {
                keyWrapData = processRows(rs);
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            } finally {
                // Failures while closing are ignored, and the reference is cleared either way.
                try {
                    if (rs != null) {
                        rs.getStatement().close();
                        rs.close();

                    }
                } catch (SQLException e) {
                }
                rs = null;
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, keyWrapData);
        return keyWrapData;
    }

    /**
     * All rows write into one WrapData. With several rows, encoding, wrap method, IV and MAC
     * signature keep the values of the last qualifying row, while the parameters are added once
     * per row. A row holding both WRAP_KEY_UUID and MACSIGN_KEY_UUID fills both parts with the
     * same values and the same Parameters object.
     */
    private WrapData processRows(ResultSet rs) throws SQLException, TklmDataStoreException {
        WrapData wrapdata = new WrapData();
        Parameters params = null;
        while (rs.next()) {
            Parameters.Mode mode = null;
            Parameters.Hash hash = null;
            Parameters.Padding padding = null;
            Object modeValue = rs.getObject("BLOCK_CIPHER_MODE");
            Object hashValue = rs.getObject("HASHING_ALGORITHM");
            Object paddingValue = rs.getObject("PADDING_METHOD");

            // -1 marks an unset value
            if (modeValue != null) {
                // The cast assumes the driver returns these columns as Integer. A stored -1 is
                // skipped, while a value such as 3 becomes new Parameters.Mode(3).
                int iModeValue = (Integer) modeValue;
                if (iModeValue != -1) {
                    mode = new Parameters.Mode(iModeValue);
                }
            }
            if (hashValue != null) {
                int iHashValue = (Integer) hashValue;
                if (iHashValue != -1) {
                    hash = new Parameters.Hash(iHashValue);
                }
            }

            if (paddingValue != null) {
                int iPaddingValue = (Integer) paddingValue;
                if (iPaddingValue != -1) {
                    padding = new Parameters.Padding(iPaddingValue);
                }
            }

            // A Parameters object exists only if at least one of the three values is set. It holds
            // a single entry at index 1 in which only mode, hash and padding are filled. When all
            // three are unset, null is passed to addEncParameters or addMacParameters.
            if (mode != null || hash != null || padding != null) {
                params = new Parameters();
                params.addEntry(new IndexedAttributeValue(1, new Parameters.ParametersValue(
                        mode, hash, padding, null, null, null)));
            }
            String mouuid = rs.getString("MANAGED_OBJECT_UUID");
            String wrapuuid = rs.getString("WRAP_KEY_UUID");
            String macsignuuid = rs.getString("MACSIGN_KEY_UUID");
            // getInt returns 0 for a SQL NULL, so a missing encoding or wrapping method reads as
            // 0.
            int encoding = rs.getInt("ENCODING_OPTIONS");
            int wrapmethod = rs.getInt("WRAPPING_METHOD");
            byte[] iv = rs.getBytes("RANDOM_IV");
            byte[] macsign = rs.getBytes("MAC_SIGNATURE");
            if ((mouuid != null) && (wrapuuid != null)) {
                wrapdata.setEncUUID(wrapuuid);
                wrapdata.setUUID(mouuid);
                wrapdata.addEncParameters(params);
                wrapdata.setEncoding(encoding);
                wrapdata.setWrapMethod(wrapmethod);
                wrapdata.setMacSignature(macsign);
                wrapdata.setIV(iv);

            }
            if ((mouuid != null) && (macsignuuid != null)) {
                wrapdata.setMacSignUUID(macsignuuid);
                wrapdata.setUUID(mouuid);
                wrapdata.addMacParameters(params);
                wrapdata.setEncoding(encoding);
                wrapdata.setWrapMethod(wrapmethod);
                wrapdata.setMacSignature(macsign);
                wrapdata.setIV(iv);

            }
            // The reset stops a later row with no mode, hash or padding from reusing this row's
            // parameters.
            params = null;

        }
        return wrapdata;

    }

}
