/*
 * Stores the values of a custom attribute for one managed object, giving each value a free
 * INDEX_ID below a configured cap. create reads the object's existing rows for that attribute name
 * in descending index order and picks a slot. It inserts, then repeats with a fresh search until
 * every value is stored. A duplicate-key failure, as from a concurrent writer, leads to another
 * pass, up to a configured retry limit. The static initializer reads both limits once from
 * DataStoreConfig, and every call shares them.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TooManyValuesException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomClient;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.server.db.DataStoreConfig;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

class CustomAttributeFactory {
	private static CustomAttributeFactory factory = null;
	private static final String className = CustomAttributeFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Number of duplicate-key failures create tolerates before rethrowing; read from
	 * mv.attribute.retry.constraint, else 4.
	 */
	private static int retryLimit;
    private static final int RETRYLIMITDEFAULT = 4;
    /**
     * Exclusive upper bound for indexes: the slot search starts as if a row sat at this value, so
     * with 32 the highest usable index is 31.
     */
    static private int maxCustomValues;
    static private final int MAXCUSTOMVALUES = 32;
    static private final int INVALID_INDEX = -1;


    // read the configured limits, falling back to the defaults
    static {
    	// A failed config lookup and a missing key both leave the string null, and a value that
    	// does not parse, such as "abc", also falls back to the default.
    	String retryLimitS = null;
    	try {
    		retryLimitS = (String)DataStoreConfig
				.getInstance().get("mv.attribute.retry.constraint");
		} catch (TklmDataStoreException tdse) {
			// ignore
		}
    	if (retryLimitS == null)
    	{
    		retryLimit = RETRYLIMITDEFAULT;
    	} else {
			try {
				retryLimit = Integer.parseInt(retryLimitS);
			} catch (NumberFormatException nfe) {
				retryLimit = RETRYLIMITDEFAULT;
			}
		}
    	
    	String maxCustomValuesS = null;
    	try {
    		maxCustomValuesS = (String)DataStoreConfig
				.getInstance().get("custom.attribute.max.values");
		} catch (TklmDataStoreException tdse) {
			// ignore
		}
    	if (maxCustomValuesS == null)
    	{
    		maxCustomValues = MAXCUSTOMVALUES;
    	} else {
			try {
				maxCustomValues = Integer.parseInt(maxCustomValuesS);
			} catch (NumberFormatException nfe) {
				maxCustomValues = MAXCUSTOMVALUES;
			}
		}

    }

	public static CustomAttributeFactory getInstance() {
		if (factory == null)
			factory = new CustomAttributeFactory();

		return factory;
	}
	
    /**
     * Returns null for a null attribute; otherwise returns a new attribute of the same server or
     * client kind and name, holding each stored value under the index it was given.
     */
    Custom create(String objectUuid, Custom customAttr) throws TklmDataStoreException
	{
		final String methodName = "create(String,Custom)";

		if (customAttr == null) return null;
		debug.entry("klmstoreapi", className, methodName, new Object[] {objectUuid,customAttr.toString()} );
		
		Custom response = customAttr instanceof CustomServer?new CustomServer(customAttr.getAttributeName()):
														new CustomClient(customAttr.getAttributeName());
		NamedParameters params = getQueryNamedParametersMap(objectUuid, customAttr);
        final String[] orderBy = new String[]{CustomAttributeEntity.COLUMN_INDEX, " DESC "};
		ResultSet rs = null;						// we'll create one if we need it and use it in this method only
		int insertTries = 0;
		// Stays true only until an existing row is seen; while true, one pass inserts all
		// remaining values at consecutive indexes, and after that each pass inserts one value and
		// searches again.
		boolean tabulaRasa = true;					// no rows exist yet inserted for this uuid
		
		Iterator<IndexedAttributeValue> iter = customAttr.getIterator();
		int prevIndex = maxCustomValues;
		int selectedIndex = INVALID_INDEX;

		// Every pass searches again, so a retry sees rows that other writers have inserted
		// meanwhile.
		// A value taken from the iterator but not stored yet, so a retry reuses it.
		IndexedAttributeValue pendingAV = null;
		while (pendingAV != null || iter.hasNext()) {	
			// A failed search is only traced and then treated as an empty list, which sends the
			// next value to index 0.
			if (rs == null)
				try {
					rs = new Search().searchByANDFilter(CustomAttributeEntity.TABLE_NAME, null, params, orderBy, 0);
				} catch (TklmDataStoreException tdse) {
					debug.trace("klmstoreapi", className, methodName, tdse);
					rs = null;
				}
			// Reset on every pass, because a retry must pick its slot from the fresh search alone.
			prevIndex = maxCustomValues;
			selectedIndex = INVALID_INDEX;

			try {
				boolean haveRow = false;
				
				try {
					haveRow = (rs == null)?false:rs.next();
				} catch (SQLException e){
					// treat as no rows
				}

				
				if (!haveRow)	 // list of custom values is empty for this uuid
				{
					selectedIndex = 0;
			
				} else {    // list is not empty, start from the highest index and find an open slot.

					// Walks down from the highest index and takes the first gap. With a cap of 32
					// and rows 5, 4, 2, the first row already leaves room (32 - 5 > 1), so index 6
					// is chosen. With rows 31, 30, 28, the walk passes 31 and 30 and picks 29.
					// Gaps below the lowest existing index are never chosen.
					do {
						tabulaRasa = false;
						int currentIndex = rs.getInt(CustomAttributeEntity.COLUMN_INDEX);
						if (prevIndex - currentIndex > 1) {
							selectedIndex = currentIndex + 1; // found an unused slot, use it
							break;
						}
						prevIndex = currentIndex;
					} while (rs.next());
					// Reached when the indexes run without a gap from the cap down to the lowest
					// row, for example all of 0 to 31.
					if (selectedIndex == INVALID_INDEX) {  
						// no free slot left
						throw new TooManyValuesException("CTGKM1531E");
					}
				}
				NamedParameters np;
				np = new NamedParameters();
				np.addParam(CustomAttributeEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);
				np.addParam(CustomAttributeEntity.COLUMN_ATTR_NAME, customAttr.getAttributeName());
				do {
					IndexedAttributeValue iav = (pendingAV != null) ? pendingAV : iter.next();
					pendingAV = iav;
					Custom.CustomValue cv = (Custom.CustomValue)iav.getAVI();
					np.addParam(CustomAttributeEntity.COLUMN_ATTR_VALUE, cv.getValueAsString());
					np.addParam(CustomAttributeEntity.COLUMN_TYPE, cv.getValueType());
					np.addParam(CustomAttributeEntity.COLUMN_INDEX, selectedIndex);
					np.addParam(CustomAttributeEntity.COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
					debug.trace("klmstoreapi", className, methodName,
							"******* uuid = "+ objectUuid + ", name = "+customAttr.getAttributeName()+", index = " + selectedIndex);
					Insert insert = new Insert();
					insert.execute(CustomAttributeEntity.TABLE_NAME, "", np);
					// The post-increment gives the next value in an empty-list batch the following
					// index, so three values land at 0, 1 and 2.
					response.addEntry(new IndexedAttributeValue(selectedIndex++, cv));
					// Cleared only after both the row and the response entry are in place.
					pendingAV = null;
				} while(iter.hasNext() && tabulaRasa);

			} catch (SQLException sqlException) {
		        // SQL STATE CONSTANTS
		        final String DUPLICATE_KEY_WITH_CONSTRAINT_NAME = "23505";
		        String sqlState = sqlException.getSQLState();
		        System.err.println("SQLState = " + sqlState);
		        sqlException.printStackTrace();
		        // For the duplicate-key state, or once insertTries has reached 2, the state is
		        // only printed and a new pass begins; other states first go to the shared handler.
		        if (!DUPLICATE_KEY_WITH_CONSTRAINT_NAME.equals(sqlState) && ++insertTries < 2) {
		        	Utils.defaultSqlExceptionHandler(CustomAttributeFactory.class.getName(), methodName, sqlException);
		        }
		        continue;
				
			} catch(TklmDataStoreException tklmException) {
				Throwable t = tklmException.getCause();
				// Anything other than a wrapped SQL failure propagates unchanged.
				if ((t == null) || !(t instanceof SQLException)) throw tklmException;
				 SQLException sqlException = (SQLException)t;
	        	final String DUPLICATE_KEY_WITH_CONSTRAINT_NAME = "23505";
		        String sqlState = sqlException.getSQLState();
		        // Another writer took the chosen index, so the pass is retried with a fresh search
		        // until insertTries reaches retryLimit; with the default of 4, the fourth
		        // duplicate is rethrown.
		        if (DUPLICATE_KEY_WITH_CONSTRAINT_NAME.equals(sqlState)) {
		        	insertTries++;
			        if (insertTries < retryLimit ) continue;
		        }
		        	throw tklmException;
				
			} finally {
	            // Closing on every exit from the pass, continue included, leaves rs null, which
	            // forces the search at the top of the next pass.
	            try {
	                if ((rs != null)) {
	                	rs.getStatement().close();
	                	rs.close();
	                }
	            } catch (SQLException sqlException) {
	                // ignore
	            }
				rs = null;
		    }
		    // Reached only when the pass did not fail. Another pass starts while values remain to
		    // be stored.
		    continue;
		}
		debug.exit("klmstoreapi", className, methodName, response==null?null:response.toString());
		return response;
	}

	/**
	 * Filters only on uuid and attribute name, so the search returns every index this attribute
	 * already uses on the object.
	 */
	private NamedParameters getQueryNamedParametersMap(String objectUuid, Custom customAttr) {
		final String methodName = "getQueryNamedParametersMap(Custom)";
		debug.entry("klmstoreapi", className, methodName);
		NamedParameters np = new NamedParameters();
		np.addParam(CustomAttributeEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);
		np.addParam(CustomAttributeEntity.COLUMN_ATTR_NAME, customAttr.getAttributeName());
		return np;
	}

}
