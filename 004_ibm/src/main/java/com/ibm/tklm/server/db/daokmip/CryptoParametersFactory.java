/*
 * Stores each cryptographic parameter entry of a managed object as its own row, choosing a free
 * index for it. A static block reads once from configuration how many indexes exist and how many
 * duplicate-key failures create retries before giving up. Each pass of create searches the
 * object's rows in descending index order, picks the highest free index, inserts, and closes the
 * result set; a duplicate-key failure, such as a concurrent writer taking the same index, starts a
 * new pass. getInstance lazily creates the single factory that callers share.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TooManyValuesException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.server.db.DataStoreConfig;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

/**
 * The CryptoParameters Factory.
 */
class CryptoParametersFactory {
    /** A single instance object of this DAO type */
    private static CryptoParametersFactory factory = null;

    /** The name of this class for use during logging. */
    private static final String className = CryptoParametersFactory.class.getName();

    /** A reference to the KMS-wide debug logger */
    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Duplicate-key failures wrapped in TklmDataStoreException are retried until this count is
     * reached. With the default of 4, insertTries reaches 1, 2 and 3 and retries, and the fourth
     * failure is rethrown.
     */
    private static int retryLimit;

    private final static int RETRYLIMITDEFAULT = 4;

    /**
     * Indexes run from 0 to maxMultiValues - 1, so the default of 32 allows indexes 0 to 31. The
     * value also seeds prevIndex, which is what makes index maxMultiValues - 1 selectable.
     */
    private static int maxMultiValues;

    private final static int MAX_MULTI_VALUES = 32;

    private static final int INVALID_INDEX = -1;

    static {
        // A failed config read leaves the string null, so the default is used. Text that is not an
        // integer also falls back to the default.
        String retryLimitS = null;
        try {
            retryLimitS = (String) DataStoreConfig.getInstance().get("mv.attribute.retry.constraint");
        } catch (TklmDataStoreException tdse) {
        }

        if (retryLimitS == null) {
            retryLimit = RETRYLIMITDEFAULT;
        } else {
            try {
                retryLimit = Integer.parseInt(retryLimitS);
            } catch (NumberFormatException nfe) {
                retryLimit = RETRYLIMITDEFAULT;
            }
        }
        String maxMultiValuesS = null;
        try {
            maxMultiValuesS = (String) DataStoreConfig.getInstance().get("mv.attribute.max.values");
        } catch (TklmDataStoreException tdse) {

        }

        if (maxMultiValuesS == null) {
            maxMultiValues = MAX_MULTI_VALUES;
        } else {
            try {
                maxMultiValues = Integer.parseInt(maxMultiValuesS);
            } catch (NumberFormatException nfe) {
                maxMultiValues = MAX_MULTI_VALUES;
            }
        }
    }

    /**
     * This method returns the shared instance of the factory that stores cryptographic parameters.
     *
     * @return The shared instance of this factory.
     */
    public static CryptoParametersFactory getInstance() {
        if (factory == null) {
            factory = new CryptoParametersFactory();
        }
        return factory;
    }

    /**
     * Returns a new Parameters holding each stored value with the index it was given, not the
     * caller's indexes.
     */
    Parameters create(String objectUuid, Parameters parameters) throws TklmDataStoreException {
        String methodName = "create(String, Parameters)";

        Parameters response = new Parameters();

        // Null input returns null before any logging or database access.
        if (parameters == null) {
            return null;
        }

        debug.entry("klmstoreapi", className, methodName, new Object[] { objectUuid, parameters.toString() });

        // Filters on the object uuid only, so the search returns every row of the object.
        NamedParameters params = getQueryNamedParametersMap(objectUuid);

        // Descending order makes the first row the highest index in use, which the gap scan below
        // relies on.
        String orderBy[] = { CryptoParametersEntity.COLUMN_INDEX, " DESC " };
        ResultSet rs = null;
        int insertTries = 0;
        boolean tabulaRasa = true;
        Iterator<IndexedAttributeValue> iter = parameters.getIterator();
        int prevIndex = maxMultiValues;
        int selectedIndex = -1;
        // A value taken from the iterator but not stored yet, so a retry reuses it.
        IndexedAttributeValue pendingAV = null;
        // pendingAV keeps the loop running after the iterator is exhausted when the last value's
        // insert failed and must be retried.
        while (pendingAV != null || iter.hasNext()) {
            // rs is cleared in the finally block, so every pass runs a fresh search and restarts
            // the gap scan.
            if (rs == null) {
                try {
                    rs = (new Search()).searchByANDFilter(CryptoParametersEntity.TABLE_NAME, null, params, orderBy, 0);
                } catch (TklmDataStoreException tdse) {
                    debug.trace("klmstoreapi", className, methodName, tdse);
                    // A failed search counts as an empty table, so index 0 is tried. If rows do
                    // exist, the duplicate-key path then forces another pass.
                    rs = null;
                }
                prevIndex = maxMultiValues;
                selectedIndex = -1;
            }

            try {
                boolean haveRow = false;
                try {
                    haveRow = (rs != null) ? rs.next() : false;
                } catch (SQLException sqlException) {
                    // treated as no existing rows
                }
                if (haveRow) {
                    // look for a free index below the highest one in use
                    do {
                        // Once any row has been seen, each pass inserts a single value and then
                        // searches again.
                        tabulaRasa = false;
                        int currentIndex = rs.getInt(CryptoParametersEntity.COLUMN_INDEX);
                        // Example: rows 31 and 29 give 32 - 31 = 1, so no gap; then 31 - 29 = 2,
                        // so index 30 is chosen. Rows 1 and 0 give 32 - 1 = 31, so index 2 is
                        // chosen.
                        if ((prevIndex - currentIndex) > 1) {
                            selectedIndex = currentIndex + 1;
                            break;
                        }
                        prevIndex = currentIndex;
                    } while (rs.next());
                    // Every index from 0 to maxMultiValues - 1 is taken.
                    if (selectedIndex == -1) {
                        throw new TooManyValuesException("CTGKM1531E");
                    }
                } else {
                    // With no existing rows, numbering starts at 0.
                    selectedIndex = 0;
                }
                NamedParameters np = new NamedParameters();

                np.addParam(CryptoParametersEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);
                // On an empty table, tabulaRasa keeps this loop storing every remaining value in
                // one pass, with indexes 0, 1, 2 and so on.
                do {
                    IndexedAttributeValue indexedAV = (pendingAV != null) ? pendingAV : iter.next();
                    // Holding the value here means a failed insert does not lose it, because the
                    // next pass takes pendingAV instead of advancing the iterator.
                    pendingAV = indexedAV;
                    Parameters.Mode mode = ((Parameters.ParametersValue) indexedAV.getAVI()).getMode();
                    Parameters.Hash hash = ((Parameters.ParametersValue) indexedAV.getAVI()).getHash();
                    Parameters.Padding padding = ((Parameters.ParametersValue) indexedAV.getAVI()).getPadding();
                    Parameters.Role role = ((Parameters.ParametersValue) indexedAV.getAVI()).getRole();
                    Parameters.IVFlag ivFlag = ((Parameters.ParametersValue) indexedAV.getAVI()).getIvFlag();
                    Parameters.Crypto crypto = ((Parameters.ParametersValue) indexedAV.getAVI()).getCrypto();
                    Parameters.SaltLength saltLength = ((Parameters.ParametersValue) indexedAV.getAVI()).getSaltLength();
                    Parameters.PSource pSource = ((Parameters.ParametersValue) indexedAV.getAVI()).getPSource();
                    Parameters.MaskGeneratorAlgorithm maskGenerator = ((Parameters.ParametersValue) indexedAV.getAVI()).getMaskGeneratorAlgorithm();
                    Parameters.MaskGeneratorHashingAlgorithm maskGeneHashAlgo = ((Parameters.ParametersValue) indexedAV.getAVI()).getMaskGenHashAlgo();

                    // An absent enumerated field is stored as -1.
                    np.addParam(CryptoParametersEntity.COLUMN_MODE, (mode != null) ? mode.getValue() : -1);
                    np.addParam(CryptoParametersEntity.COLUMN_HASH, (hash != null) ? hash.getValue() : -1);
                    np.addParam(CryptoParametersEntity.COLUMN_PADDING, (padding != null) ? padding.getValue() : -1);
                    np.addParam(CryptoParametersEntity.COLUMN_ROLE, (role != null) ? role.getValue() : -1);
                    // A missing IV flag is stored as 0, the same as false.
                    np.addParam(CryptoParametersEntity.COLUMN_IVFLAG, (ivFlag != null) ? ((ivFlag.getValue()) ? 1 : 0) : 0);
                    np.addParam(CryptoParametersEntity.COLUMN_CRYPTO, (crypto != null) ? crypto.getValue() : -1);
                    np.addParam(CryptoParametersEntity.COLUMN_SALT_LENGTH, (saltLength != null) ? saltLength.getValue() : -1);
                    // An absent P source is stored as an empty byte array rather than null.
                    np.addParam(CryptoParametersEntity.COLUMN_P_SOURCE, (pSource != null) ? pSource.getValue() : new byte[0]);
                    np.addParam(CryptoParametersEntity.COLUMN_MASK_GENERATOR, (maskGenerator != null) ? maskGenerator.getValue() : -1);
                    np.addParam(CryptoParametersEntity.COLUMN_MASK_GENERATOR_HASHING_ALGO, (maskGeneHashAlgo != null) ? maskGeneHashAlgo.getValue() : -1);
                    np.addParam(CryptoParametersEntity.COLUMN_INDEX, selectedIndex);
                    np.addParam(CryptoParametersEntity.COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));

                    Insert insert = new Insert();

                    insert.executeWithColumnPositions(CryptoParametersEntity.TABLE_NAME, "", np);

                    // selectedIndex is advanced for the next value in the empty-table case.
                    // pendingAV is cleared only after the insert succeeds.
                    response.addEntry(new IndexedAttributeValue(selectedIndex++, indexedAV.getAVI()));
                    pendingAV = null;
                } while (iter.hasNext() && tabulaRasa);
            } catch (SQLException sqlException) {
                String sqlState = sqlException.getSQLState();
                System.err.println("SQLState = " + sqlState);
                sqlException.printStackTrace();
                // SQLState 23505 is a unique-key violation. Here it retries through a new search
                // without counting toward insertTries.
                if ("23505".equals(sqlState)) {
                    // duplicate key: retry with a fresh search
                } else {
                    // Other SQL errors are passed to the default handler only on the first
                    // failure, and the loop continues afterwards.
                    insertTries++;
                    if (insertTries < 2) {
                        Utils.defaultSqlExceptionHandler(CryptoParametersFactory.class.getName(), "create(String, Parameters)", sqlException);
                    }
                }
                continue;
            } catch (TklmDataStoreException tklmException) {
                Throwable t = tklmException.getCause();
                // Only a wrapped unique-key violation is retried, and only within retryLimit.
                // Every other data store failure is rethrown.
                if (t != null && t instanceof SQLException) {
                    SQLException sqlException = (SQLException) t;
                    String sqlState = sqlException.getSQLState();
                    if ("23505".equals(sqlState)) {
                        insertTries++;
                        if (insertTries < retryLimit) {
                            continue;
                        }
                    }
                }
                throw tklmException;
            } finally {
                try {
                    if (rs != null) {
                        // The statement is closed along with the result set because each search
                        // opens its own statement.
                        rs.getStatement().close();
                        rs.close();
                    }
                } catch (SQLException sqlException) {
                }
                rs = null;
            }
            // Reached only after a pass that finished without error; another pass starts while
            // values remain to be stored.
            continue;
        }

        // response is created before the null check, so it is never null at this point.
        debug.exit("klmstoreapi", className, methodName, response == null ? null : response.toString());

        return response;
    } // create(String, Parameters)

    /**
     * Builds the uuid-only filter, so the search sees every index already used by this object.
     */
    private NamedParameters getQueryNamedParametersMap(String objectUuid) {
        String methodName = "getQueryNamedParametersMap(String)";
        debug.entry("klmstoreapi", className, methodName);

        NamedParameters np = new NamedParameters();
        np.addParam(CryptoParametersEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);

        return np;
    }

}
