/*
 * Stores the cryptographic parameter values of a managed object as rows of
 * KMT_KMIP_ATTR_CRYPTOPARAMS. Each value gets an INDEX_ID slot, and the result pairs each value
 * with the slot it received. create first reads the retry and slot limits from DataStoreConfig
 * into static fields. It then loops: search the object's existing rows highest index first, choose
 * a free slot, insert, and close the result set so the next pass searches afresh. When the object
 * has no rows yet, all values go in one pass with consecutive indices from zero. Duplicate-key
 * failures are retried, reusing the same pending value.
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

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

class CryptoParametersFactory {
	/**
	 * Lazily created shared instance handed out by getInstance.
	 */
	private static CryptoParametersFactory factory = null;
	private final static String className = CryptoParametersFactory.class.getName(); 
    private final KMSDebug debug = KMSDebug.getDebug();
    /**
     * Overwritten from configuration at the start of every create call and shared by all callers;
     * it bounds how many duplicate-key insert failures wrapped in TklmDataStoreException are
     * tolerated.
     */
    private static int retryLimit = 0;
    private static final int RETRYLIMITDEFAULT = 4;
    /**
     * Also overwritten on every create call; the slot scan treats it as a virtual row just above
     * the highest allowed index, so valid indices run from 0 to maxMultiValues - 1.
     */
    private static int maxMultiValues = 0;
    private static final int MAX_MULTI_VALUES = 32;
    /**
     * Marks that no free slot has been chosen yet during a scan of existing rows.
     */
    private final static int INVALID_INDEX = -1;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static CryptoParametersFactory getInstance(){
		if(factory == null){
			factory = new CryptoParametersFactory();
		}
		return factory;
	}
	
	/**
	 * Returns null for null input without touching the database; otherwise returns a new
	 * Parameters holding each inserted value, in iterator order, with the INDEX_ID it was stored
	 * under.
	 */
	Parameters create(String objectUuid, Parameters parameters) throws TklmDataStoreException {
		final String methodName = "create(String, Parameters)";
		Parameters response = new Parameters();
		
		if (parameters == null) {
			return null;
		}
		debug.entry("klmstoreapi", className, methodName, new Object[]{objectUuid,parameters.toString()});

        NamedParameters params = getQueryNamedParametersMap(objectUuid);

        String retryLimitS = null;
        try {
            retryLimitS = (String)DataStoreConfig.getInstance().get("mv.attribute.retry.constraint");
        } catch (TklmDataStoreException e) {
        }
        // A config read failure, a missing setting or a non-numeric value all fall back to
        // RETRYLIMITDEFAULT (4).
        if (retryLimitS == null) {
            retryLimit = CryptoParametersFactory.RETRYLIMITDEFAULT;
        } else {
            try {
                retryLimit = Integer.parseInt(retryLimitS);
            } catch (NumberFormatException nfe)  {
                retryLimit = CryptoParametersFactory.RETRYLIMITDEFAULT;
            }
        }

        String maxMultiValuesS = null;
        try {
            maxMultiValuesS = (String)DataStoreConfig.getInstance().get("mv.attribute.max.values");
        } catch (TklmDataStoreException e) {
        }
        // Same fallback rule as the retry limit, with MAX_MULTI_VALUES (32) as the default.
        if (maxMultiValuesS == null) {
            maxMultiValues = CryptoParametersFactory.MAX_MULTI_VALUES;
        } else {
            try {
                maxMultiValues = Integer.parseInt(maxMultiValuesS);
            } catch (NumberFormatException nfe)  {
                maxMultiValues = CryptoParametersFactory.MAX_MULTI_VALUES;
            }
        }
        
        //select all rows and find the largest INDEX_ID
		String[] orderBy = new String[]{"INDEX_ID", " DESC "};
        ResultSet rs = null;

        // Counts failed attempts across both retry paths for the whole call, not per value.
        int insertTries = 0;
        // toggle flag to denote this is the first time through the process
        boolean tabulaRasa = true;
        Iterator<IndexedAttributeValue> iter = parameters.getIterator();
        int prevIndex = CryptoParametersFactory.maxMultiValues;
        int selectedIndex = CryptoParametersFactory.INVALID_INDEX;
        // Holds the value being inserted; it stays set when an insert fails, so the retry pass
        // writes the same value instead of advancing the iterator.
        IndexedAttributeValue pendingAV = null;
        while (pendingAV != null || iter.hasNext()) {
            // rs is null on the first pass and after every pass, because finally resets it, so
            // each pass re-reads the current rows.
            if (rs == null) {
                try {
                    rs = new Search().searchByANDFilter("KMT_KMIP_ATTR_CRYPTOPARAMS", null, params, orderBy, 0);
                } catch (TklmDataStoreException tdse) {
                    // search failed, proceed as if there were no existing rows
                    debug.trace("klmstoreapi", className, methodName, tdse);
                    rs = null;
                }
                // Scan state restarts with each new search.
                prevIndex = CryptoParametersFactory.maxMultiValues;
                selectedIndex = CryptoParametersFactory.INVALID_INDEX;
            }

            try {
                // Request the first row
                boolean haveRow = false;
                try {
                    haveRow = ((rs != null) && rs.next());
                } catch (SQLException e) {
                    // treated as no rows found
                }
                if (haveRow) {
                    do {
                        tabulaRasa = false;
                        int currentIndex = rs.getInt("INDEX_ID");
                        // Rows arrive in descending INDEX_ID order and the first gap found wins.
                        // With maxMultiValues 32, rows 5,4 give 32-5 > 1, so slot 6. Rows 31,30,28
                        // pass 31 and 30, then 30-28 = 2 gives slot 29.
                        if (prevIndex - currentIndex > 1) {
                            // there is a hole between the current row and the prev row, take it
                            selectedIndex = currentIndex + 1;
                            break;
                        } else {
                            //continue looping to find hole
                            prevIndex = currentIndex;
                        }
                    } while (rs.next());
                    // Reached when every step between consecutive rows, and from maxMultiValues
                    // down to the highest row, is exactly one, for example rows 31 down to 0.
                    if (selectedIndex == CryptoParametersFactory.INVALID_INDEX) {
                        // selectedIndex is still INVALID_INDEX therefore there is no room at the Inn
                        throw new TooManyValuesException("CTGKM1531E");
                    }
                } else {
                    // no rows found, start at zero
                    selectedIndex = 0;
                }

                NamedParameters np = new NamedParameters();
                np.addParam("MANAGED_OBJECT_UUID", objectUuid);

                // for this step the index was obtained in prior step
                boolean moreValues = true;

                do {
                    // Reuses a value left pending by a failed pass. The outer loop condition
                    // guarantees a value is available here, so iter.next() is only called when
                    // hasNext is true.
                    IndexedAttributeValue indexedAV = (pendingAV != null) ? pendingAV : iter.next();
                    pendingAV = indexedAV;
                    Parameters.Mode mode = ((Parameters.ParametersValue)indexedAV.getAVI()).getMode();
                    Parameters.Hash hash = ((Parameters.ParametersValue)indexedAV.getAVI()).getHash();
                    Parameters.Padding padding = ((Parameters.ParametersValue)indexedAV.getAVI()).getPadding();
                    Parameters.Role role = ((Parameters.ParametersValue)indexedAV.getAVI()).getRole();
                    Parameters.IVFlag ivFlag = ((Parameters.ParametersValue)indexedAV.getAVI()).getIvFlag();
                    Parameters.Crypto crypto = ((Parameters.ParametersValue)indexedAV.getAVI()).getCrypto();
                    Parameters.SaltLength saltLength = ((Parameters.ParametersValue)indexedAV.getAVI()).getSaltLength();
                    Parameters.PSource pSource = ((Parameters.ParametersValue)indexedAV.getAVI()).getPSource();
                    Parameters.MaskGeneratorAlgorithm maskGenerator = ((Parameters.ParametersValue)indexedAV.getAVI()).getMaskGeneratorAlgorithm();
                    Parameters.MaskGeneratorHashingAlgorithm maskGeneHashAlgo = ((Parameters.ParametersValue)indexedAV.getAVI()).getMaskGenHashAlgo();
                    Parameters.TagLength tagLength = ((Parameters.ParametersValue)indexedAV.getAVI()).getTagLength();

                    // Absent enumeration fields are stored as -1, an absent IV flag as 0 and an
                    // absent P source as null; P source bytes are decoded as UTF-8 into a string.
                    np.addParam("BLOCK_CIPHER_MODE", (mode != null ? mode.getValue() : -1));
                    np.addParam("HASHING_ALGORITHM", (hash != null ? hash.getValue() : -1));
                    np.addParam("PADDING_METHOD", (padding != null ? padding.getValue() : -1));
                    np.addParam("ROLE_TYPE", (role != null ? role.getValue() : -1));
                    np.addParam("RANDOM_IV", (ivFlag != null ? (ivFlag.getValue() ? 1 : 0) : 0));
                    np.addParam("CRYPTOGRAPHIC_ALGORITHM", (crypto != null ? crypto.getValue() : -1));
                    np.addParam("SALT_LENGTH", (saltLength != null ? saltLength.getValue() : -1));
                    np.addParam("P_SOURCE", (pSource != null ? new String(pSource.getValue(),"UTF-8") : null));
                    np.addParam("MASK_GENERATOR", (maskGenerator != null ? maskGenerator.getValue() : -1));
                    np.addParam("MASK_GENERATOR_HASHING_ALGO", (maskGeneHashAlgo != null ? maskGeneHashAlgo.getValue() : -1));
                    np.addParam("TAG_LENGTH", (tagLength != null ? tagLength.getValue() : -1));
                    np.addParam("INDEX_ID", selectedIndex);
                    np.addParam("LAST_UPDATE_TIMESTAMP", TKLMUtil.formatDateToUTC(new Date()));

                    Insert insert = new Insert();
                    insert.executeWithColumnPositions("KMT_KMIP_ATTR_CRYPTOPARAMS","",np);
                    // The post-increment records the slot just written and advances it for the
                    // next value when the whole batch goes in one pass.
                    response.addEntry(new IndexedAttributeValue(selectedIndex++, indexedAV.getAVI()));
                    pendingAV = null;
                    // with existing rows we need to start over to get 'next' selectedIndex
                    moreValues = iter.hasNext() && tabulaRasa;
                } while (moreValues);
            } catch (SQLException sqlException) {
                // Reached for SQL errors while reading rows or inserting. State 23505 (duplicate
                // key) retries without counting. For any other state, the first failure is passed
                // to Utils.defaultSqlExceptionHandler and later ones are only printed before
                // retrying.
                String sqlState = sqlException.getSQLState();
                System.err.println("SQLState = " + sqlState);
                sqlException.printStackTrace();
                //Check for a primary key constraint violation
                if (!"23505".equals(sqlState)) {
                    insertTries++;
                    if (insertTries < 2) {
                        Utils.defaultSqlExceptionHandler(CryptoParametersFactory.class.getName(), methodName, sqlException);
                    }
                }
                // Try again
                continue;
            } catch (TklmDataStoreException tklmException) {
                // A data-store exception wrapping an SQLException with state 23505 is retried
                // while insertTries stays below retryLimit; with the default 4, the fourth such
                // failure is rethrown. Any other cause is rethrown at once.
                Throwable t = tklmException.getCause();

                if (t != null && t instanceof SQLException) {
                    SQLException sqlException = (SQLException)t;
                    String sqlState = sqlException.getSQLState();
                    if ("23505".equals(sqlState)) {
                        insertTries++;
                        if (insertTries < CryptoParametersFactory.retryLimit) {
                                continue;
                        } else {
                                throw tklmException;
                        }
                    }
                }
                throw tklmException;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Wraps the UTF-8 decoding failure from the P source conversion.
                throw new TklmDataStoreException(e);
            } finally { 
                // Runs on success, retry and throw alike. The statement is closed before the
                // result set, and setting rs to null forces a fresh search on the next pass.
                try {
                    if (rs != null) {
                        rs.getStatement().close();
                        rs.close();
                    }
                }  catch (SQLException sqle) {
                }
                rs = null;
            }
            // loop again for any remaining values
        }

		debug.exit("klmstoreapi", className, methodName, response==null? null : response.toString());
		return response;
	}
	
	/**
	 * Builds the search filter that limits rows to this managed object; the insert builds its own
	 * parameters separately.
	 */
	private NamedParameters getQueryNamedParametersMap(String objectUuid) {
		final String methodName = "getQueryNamedParametersMap(String)";
		debug.entry("klmstoreapi", className, methodName);

		NamedParameters np = new NamedParameters();
		np.addParam("MANAGED_OBJECT_UUID", objectUuid);

		return np;
	}
}
