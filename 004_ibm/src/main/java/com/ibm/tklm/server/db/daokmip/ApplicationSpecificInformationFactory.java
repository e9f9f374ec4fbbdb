/*
 * Inserts the entries of an application specific information attribute for a managed object,
 * choosing each row's INDEX_ID so it does not clash with the object's existing rows. The static
 * block reads two limits once from the data store configuration: the number of insert retries and
 * the top of the index range. create searches the object's rows by descending index, finds a free
 * index and inserts, repeating the search before each later value. Duplicate-key failures are
 * retried, and the returned attribute carries the indices actually used.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TooManyValuesException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.server.db.DataStoreConfig;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

class ApplicationSpecificInformationFactory {
	private static ApplicationSpecificInformationFactory factory = null;

	private static final String className = ApplicationSpecificInformationFactory.class
			.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	
	/**
	 * Attempts allowed for inserts failing with SQLState 23505; taken from
	 * mv.attribute.retry.constraint, otherwise 4.
	 */
	private static int retryLimit;
	private static final int RETRYLIMITDEFAULT=4;	

	/**
	 * Top of the index range: a gap is searched for below this value. It comes from
	 * mv.attribute.max.values, otherwise 32.
	 */
	private static int maxMultiValues;
	private static final int MAX_MULTI_VALUES=32;	
	private static final int INVALID_INDEX = -1;	
	static{
		String retryLimitS = null;
		try{
			retryLimitS = (String)DataStoreConfig.getInstance().get("mv.attribute.retry.constraint");
		}catch(TklmDataStoreException e){
			// Defaults will be applied later
		}
		
		if(retryLimitS == null){
			retryLimit = RETRYLIMITDEFAULT;
		}else{
			try{
				retryLimit = Integer.parseInt(retryLimitS);
			}catch(NumberFormatException nfe){
				retryLimit = RETRYLIMITDEFAULT;
			}
		}

		
		String maxMultiValuesS = null;
		try{
			maxMultiValuesS = (String)DataStoreConfig.getInstance().get("mv.attribute.max.values");
		}catch(TklmDataStoreException e){
			// Defaults will be applied later
		}
		
		if(maxMultiValuesS == null){
			maxMultiValues = MAX_MULTI_VALUES;
		}else{
			try{
				maxMultiValues = Integer.parseInt(maxMultiValuesS);
			}catch(NumberFormatException nfe){
				maxMultiValues = MAX_MULTI_VALUES;
			}
		}

		
	}

	public static ApplicationSpecificInformationFactory getInstance() {
		if (factory == null) {
			factory = new ApplicationSpecificInformationFactory();
		}
		return factory;
	}

	ApplicationSpecificInformation create(String objectUuid, 
			ApplicationSpecificInformation appID ) throws TklmDataStoreException{
		
		final String methodName = "create(String, ApplicationSpecificInformation)";
		ApplicationSpecificInformation response = new ApplicationSpecificInformation();

		if (appID == null) {
			return null;
		}

		debug.entry("klmstoreapi", className, methodName, new Object[] {
				objectUuid , appID.toString() });

		NamedParameters params = getQueryNamedParametersMap(objectUuid);
		String[] orderBy = { "INDEX_ID"," DESC " };
		ResultSet rs = null;
		int insertTries = 0;
		// Becomes false once any search returns a row. While it is true, the inner loop inserts
		// all values in one pass at 0, 1, 2 and so on; otherwise each outer pass inserts one value
		// and then searches again.
		boolean tabulaRasa = true; // No index found yet
		
		Iterator<IndexedAttributeValue> iter  = 	appID.getIterator();

		// Starting at the range top lets the highest existing row be compared against the limit;
		// for example, with 32 a top row of 31 leaves no gap above it.
		int prevIndex = maxMultiValues;
		int selectedIndex = INVALID_INDEX;

		// A value taken from the iterator but not stored yet, so a retry reuses it.
		IndexedAttributeValue pendingAV = null;
		while (pendingAV != null || iter.hasNext()) {

			// rs is null on every pass because the finally block clears it, so each value gets a
			// fresh search. A failed search counts as no rows and starts at index 0.
			if (rs == null) {
				try {
					// Existing rows of the object, highest index first.
					rs = new Search().searchByANDFilter(
						ApplicationSpecificInformationEntity.TABLE_NAME, null, params,
						orderBy, 0);
				} catch (TklmDataStoreException tdse) {
					debug.trace("klmstoreapi", className, methodName, tdse);
					rs = null;
				}
				// We reset the values
				prevIndex=maxMultiValues;
				selectedIndex = INVALID_INDEX; 
			}

		
			try {
				
				boolean haveRow = false;
				try {
					// A SQLException while stepping is swallowed, and the pass proceeds as if
					// there were no rows.
					haveRow = (rs!= null && rs.next()); 
				} catch (SQLException sqlException) {
				
				}

							
				if (haveRow) {
					// Walks rows from the highest index down and picks the index one above the
					// first row that lies more than 1 below the previous one. Example with max 32
					// and rows 31, 30, 5: the steps 32-31 and 31-30 are 1, then 30-5 is 25, so 6
					// is chosen. If no such step exists, TooManyValuesException is thrown; an
					// index below the lowest row is never chosen.
					while (true) {
						tabulaRasa = false;
						int currentIndex = rs.getInt(ApplicationSpecificInformationEntity.COLUMN_INDEX);
						if ((prevIndex - currentIndex) > 1) {
							// found a gap between prevIndex and currentIndex
							selectedIndex = currentIndex+1;
						} else {

							{		
								
								prevIndex = currentIndex;
								if (rs.next()) {
									continue;
								}
							}
						}
						if (selectedIndex == INVALID_INDEX) {
							throw new TooManyValuesException(
									"CTGKM1531E");
						}
						// If we are here then we have a valid selected index. 
						break;
					}
				} else {
					// no rows found, start at the beginning
					selectedIndex = 0;
				}		
				
				NamedParameters np = new NamedParameters();
							
				np.addParam(ApplicationSpecificInformationEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);


				do{
					IndexedAttributeValue indexedAV = (pendingAV != null) ? pendingAV : iter.next();
					pendingAV = indexedAV;
					
					np.addParam(ApplicationSpecificInformationEntity.COLUMN_APP_INFO, ((ApplicationSpecificInformation.ApplicationSpecificInformationValue)indexedAV.getAVI()).getIdentifier());
					np.addParam(ApplicationSpecificInformationEntity.COLUMN_APP_NAMESPACE, ((ApplicationSpecificInformation.ApplicationSpecificInformationValue)indexedAV.getAVI()).getNamespace());
					// selectedIndex rises after each insert, so on an object with no rows three
					// values get 0, 1 and 2.
					np.addParam(ApplicationSpecificInformationEntity.COLUMN_INDEX, selectedIndex);
					np.addParam(ApplicationSpecificInformationEntity.COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
					Insert insert = new Insert();
					insert.execute(ApplicationSpecificInformationEntity.TABLE_NAME, "", np);
					// Now we rebuild the response
					response.addEntry(new IndexedAttributeValue( selectedIndex++, indexedAV.getAVI() ));
					pendingAV = null;
	
				}while(iter.hasNext() && tabulaRasa);
			}  catch (SQLException sqlException) {
				String sqlState = sqlException.getSQLState();
				System.err.println("SQLState = " + sqlState);
				// print the stack trace
				sqlException.printStackTrace();
				// SQLState 23505 skips both the handler and the counter. For any other state,
				// ++insertTries runs and the handler is called only while the new count is below
				// 2. The loop then continues, and since pendingAV is kept, it searches and tries
				// the same value again.
				if (!"23505".equals(sqlState) && ++insertTries < 2) {
					Utils.defaultSqlExceptionHandler(ApplicationSpecificInformationFactory.class.getName(), methodName, sqlException);
				}
				
				continue;
			}catch(TklmDataStoreException tklmException) {
				// A TklmDataStoreException caused by a SQLException with state 23505 is retried
				// until insertTries reaches retryLimit; with the default 4, the fourth such
				// failure is rethrown. Any other cause is rethrown at once.
				Throwable t = tklmException.getCause();
				if (t != null && (t instanceof SQLException)) {
					SQLException sqlException = (SQLException) t;
					String sqlState = sqlException.getSQLState();
					if ("23505".equals(sqlState)) {
						insertTries++;
						if(insertTries < retryLimit){
							continue;
						}
					}
				}
				throw tklmException;
		
			} finally {
				// Closes the statement and the result set on every path and nulls rs, which forces
				// the next pass to search again.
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
		debug.exit("klmstoreapi", className, methodName, (response == null? null : response.toString()));
		return response;

		
	}


	/**
	 * Filters on the managed object uuid only, so the search sees every index the object already
	 * uses.
	 */
	private NamedParameters getQueryNamedParametersMap(String objectUuid) {

		final String methodName = "getQueryNamedParametersMap(String)";
		debug.entry("klmstoreapi", className, methodName);
		NamedParameters np = new NamedParameters();
		np.addParam(ApplicationSpecificInformationEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);
		return np;
	}


}
