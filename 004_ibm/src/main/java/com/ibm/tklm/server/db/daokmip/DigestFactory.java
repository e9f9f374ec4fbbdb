package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TooManyValuesException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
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
 * This class handles the CRUD operations for Digest entity
 */
class DigestFactory {
    private static DigestFactory factory = null;
    private static final String className = DigestFactory.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Both limits are read once, at class load. A missing key, an unreadable configuration or a
     * non-numeric value each fall back to the default. Zero or negative values are kept as given.
     */
    private static int retryLimit;
    private static final int RETRYLIMITDEFAULT = 4;
    private static int maxMultiValues;
    private static final int MAX_MULTI_VALUES = 32;

    private static final int INVALID_INDEX = -1;

    static {
        String retryLimitS = null;
        try {
            retryLimitS = (String) DataStoreConfig.getInstance().get("mv.attribute.retry.constraint");
        } catch (TklmDataStoreException e) {}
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
        } catch (TklmDataStoreException e) {}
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

    /** Retrieves instance of the DigestFactory.
     * 
     * @return instance of the DigestFactory class
     */
    public static DigestFactory getInstance() {
        if (factory == null) {
            factory = new DigestFactory();
        }
        return (factory);
    }
    
   /**
    * The database insertion operation uses the database adapter class method - Insert to insert
    * new rows into the database. Since the attribute can have multiple values, this implementation 
    * places some restrictions on how the values are inserted into the database.
    * The objective is to add separate entries in the database for each of the values of the attribute.
    * The implementation, searches from the maxMultiValues (as read from the data store configuration) to the
    * lowest order number in descending order and tries to find an empty slot where the value can be 
    * inserted into the database. Duplicate key failures on insertion are retried.
    * 
    * 
    * @param objectUuid - The object UUID for which the attributes have to be inserted into the database
    * @param digest - The Digest object that contains the Digest attribute values
    * @return Returns the newly created Digest object
    * @throws TklmDataStoreException
    */
    Digest create(String objectUuid, Digest digest) throws TklmDataStoreException {
    	final String methodName = "create(String, Digest)";
        Digest response = new Digest();
        // A null digest returns null without touching the database.
        if (digest == null) { return(null);};
    	
        this.debug.entry("klmstoreapi", className, methodName,
                new Object[] {objectUuid, digest.toString()});
        
        NamedParameters params = getQueryNamedParametersMap(objectUuid); 

        // Order by index descending
        String[] orderBy = {DigestEntity.COLUMN_INDEX, " DESC "}; 

        ResultSet rs = null;
        int insertTries = 0;
        // Stays true only when the search found no rows for the object. In that case the do-while
        // inserts every value at consecutive indexes from 0. Otherwise it stops after one insert.
        boolean tabulaRasa = true;
        Iterator<IndexedAttributeValue> iter = digest.getIterator();
        int prevIndex = maxMultiValues;
        int selectedIndex = INVALID_INDEX;
        // A value taken from the iterator but not stored yet, so a retry reuses it.
        IndexedAttributeValue pending = null;
        while (pending != null || iter.hasNext()) {
	        // rs is null on the first pass and after every pass, because the finally block clears
	        // it. A retry therefore repeats the search and rescans for a free slot.
	        if (rs == null) {
	        	try {
		        	rs = new Search().searchByANDFilter(DigestEntity.TABLE_NAME, null, params, orderBy, 0);
	        	} catch (TklmDataStoreException tdse) {
	        		this.debug.trace("klmstoreapi", className, methodName, tdse);
	        		rs = null;
	        	}
	        	prevIndex = maxMultiValues;
	        	selectedIndex = INVALID_INDEX;
	        }
			try {
				boolean haveRow = false;
		        // An SQLException from next() is likewise taken as no rows.
		        try {  haveRow = ((rs != null) && rs.next());  }  catch (java.sql.SQLException sqlException) { };
				if (haveRow) {
					while (true) {
				        tabulaRasa = false;
						int currentIndex = rs.getInt(DigestEntity.COLUMN_INDEX);
						// A gap is only found above an existing row. For example, with rows 2, 1,
						// 0 and a limit of 32, the first row gives 32 − 2 = 30 > 1, so index 3 is
						// chosen. Slots below the lowest existing index are never chosen.
						if (prevIndex - currentIndex > 1) {
							selectedIndex = currentIndex + 1;
						} else {
							prevIndex = currentIndex;
							if (rs.next()) {
								continue;
							}
						}
						break;
					}
					// Every step down from the limit was exactly 1, so no free slot was found
					// above a row.
					if (selectedIndex == INVALID_INDEX) {
						throw new TooManyValuesException("CTGKM1531E");
					}
				} else {
					selectedIndex = 0; // no prior rows
				}
				NamedParameters np =  new NamedParameters();
				np.addParam(DigestEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);
				do {
                    IndexedAttributeValue indexedAV = (pending != null) ? pending : iter.next();
                    pending = indexedAV;
					np.addParam(DigestEntity.COLUMN_DIGEST_VALUE, Digest.toHexString(((Digest.DigestValue)indexedAV.getAVI()).getDigest()));
					int hashingAlgorithm = ((Digest.DigestValue)indexedAV.getAVI()).getValue();
					np.addParam(DigestEntity.COLUMN_HASHING_ALGORITHM, hashingAlgorithm);
					np.addParam(DigestEntity.COLUMN_INDEX, selectedIndex);
					int keyFormat = ((Digest.DigestValue)indexedAV.getAVI()).getFormat();
					np.addParam(DigestEntity.COLUMN_KEY_FORMAT, keyFormat);
                    //Set current UTC instant as timestamp
                    np.addParam(DigestEntity.COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
					
					Insert insert = new Insert();
					insert.execute(DigestEntity.TABLE_NAME,"",np);
                    // Records the index actually written. The post-increment gives the next value
                    // the next slot.
                    response.addEntry(new IndexedAttributeValue(selectedIndex++, indexedAV.getAVI()));
                    pending = null;
					int breakNow = tabulaRasa ? 0x0 : 0x1;
					if (breakNow == 1) {
						break;
					}
				} while (iter.hasNext());
			} catch (java.sql.SQLException sqlException) {
				String sqlState = sqlException.getSQLState();
		        System.err.println("SQLState = " + sqlState);
		        sqlException.printStackTrace();
		        // SQLSTATE 23505 is the standard unique-constraint violation: another insert took
		        // the slot. Continuing reruns the search. Other SQL states go to the default
		        // handler only on the first failure.
		        final String PK_KEY_UUID = "23505"; // key will re-generate on next rows queried
	            if (! PK_KEY_UUID.equals(sqlState)) {
	            	++insertTries;
	            	if (insertTries < 2) {
	            		Utils.defaultSqlExceptionHandler(DigestFactory.class.getName(), methodName, sqlException);
	            		continue;
	            	}
	            }
				continue;
			} catch (TklmDataStoreException tklmException) {
				Throwable t = tklmException.getCause();
	            if (t != null) {
	            	if (t instanceof SQLException) {
	            		SQLException sqlException = (SQLException)t;
	            		String sqlState = sqlException.getSQLState();
	    		        final String PK_KEY_UUID = "23505"; // key will re-generate on next rows queried
	                    // A duplicate key wrapped in TklmDataStoreException is retried while
	                    // insertTries < retryLimit. With the default of 4 that allows up to 4
	                    // attempts. Any other cause is rethrown at once.
	                    if (PK_KEY_UUID.equals(sqlState)) {
	    	            	++insertTries;
	    	            	if (insertTries < retryLimit) {
	    	            		continue;
	    	            	}
	                    }
	            	}
	            }
	            throw tklmException;
	        } finally {
			// cleanup rs & stmt
	            try {
			        if (rs != null) {
			            rs.getStatement().close();
			            rs.close();
			        }
	            } catch (java.sql.SQLException sqlException){}
	            rs = null;
			}
			// Reached only when no exception led to a continue. Another pass starts while values
			// remain to be stored.
			continue;
        }
        this.debug.exit("klmstoreapi", className, methodName, (response == null)? null: response.toString());
        return(response);
    }

    
    /**
     * Filters by UUID only, so the search returns the rows at every index.
     */
    private NamedParameters getQueryNamedParametersMap(String objectUuid) {
        final String methodName = "getQueryNamedParametersMap(String)";
        this.debug.entry("klmstoreapi", className, methodName);

        NamedParameters np = new NamedParameters();
        // Define query
        np.addParam(DigestEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);
        
        return np;
    }

}
