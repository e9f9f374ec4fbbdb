/*
 * Reads an object's row from the attribute table back into a KMIPObject. lookup queries by the
 * object's UUID, hands the first matching row to processRow, and its finally block closes the
 * statement and result set on every path. processRow writes the stored values into the object the
 * caller passed in and returns that same object, so callers get their own instance back with
 * fields overwritten, not a fresh copy. A missing row is reported as ObjectDoesNotExistException,
 * which KmipAttributeUpdate catches to detect that no row exists.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.PKCS12FriendlyName;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class KmipAttributeSearch {

	private final KMSDebug debug = KMSDebug.getDebug();
	private static final String CLASS_NAME = KmipAttributeSearch.class.getName();
	private static KmipAttributeSearch theInstance = null;

	private KmipAttributeSearch() {
	}

	public static KmipAttributeSearch getInstance() {
		if (theInstance == null) {
			theInstance = new KmipAttributeSearch();
		}
		return theInstance;
	}


	   public KMIPObject lookup(KMIPObject key) throws TklmDataStoreException{
			final String methodName = "lookup (String)";
			String uuid = key.getUUID();
			
			this.debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid});

			Search search = new Search();

			// Only the first row of the result is used; any further rows for the same UUID are
			// ignored.
			ResultSet rs = search.lookup(KmipAttributeEntity.TABLE_NAME, "", KmipAttributeEntity.COLUMN_MANAGED_OBJECT_UUID, uuid);

			KMIPObject klmKey = null;
			try {
				if (rs.next()) {
					klmKey = processRow(rs,key);
				} else {
			    	this.debug.exit("klmstoreapi", CLASS_NAME, methodName, "Key=null");
		    	  	// The exit is traced before throwing. The exception carries the UUID and is
		    	  	// typed as KEY. Because it is thrown inside the try, the finally block still
		    	  	// closes the result set first.
		    	  	ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
		    	  	odnee.setObjectUUID(uuid);
		    	  	odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEY);
		    	  	throw odnee;
				}
			} catch (SQLException sqlException) {
			    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			} finally {
				try {
					if (rs != null) {
						// Closing the statement obtained from the result set releases it together
						// with the result set itself.
						rs.getStatement().close();
						rs.close();
						rs = null;
					}
				} catch (SQLException sqlException) {
				    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
				}

			}
			this.debug.trace("klmstoreapi", CLASS_NAME, methodName, "Key=" + klmKey.toString());
			this.debug.exit("klmstoreapi", CLASS_NAME, methodName, klmKey.toString());
			return klmKey;
		}

		private KMIPObject processRow(ResultSet rs, KMIPObject key) throws TklmDataStoreException {
			final String methodName = "processRow(ResultSet)";
			this.debug.entry("klmstoreapi", CLASS_NAME, methodName);
			KMIPObject klmKey = key;
			// Each column is read only if the result set includes it, so a query that returns a
			// subset of columns leaves the object's other fields unchanged.
			Set<String> colNameSet = Utils.getColumnNameSet(rs);

			try {

				if (colNameSet.contains(KmipAttributeEntity.COLUMN_OBJECT_TYPE)) {
					String type = rs.getString(KmipAttributeEntity.COLUMN_OBJECT_TYPE);
					// A null type leaves the object's existing type in place.
					if(type!=null)
						klmKey.setObjectType(new ObjectType(new ObjectType.ObjectTypeValue(type)));
				}
				
				
				if (colNameSet.contains(KmipAttributeEntity.COLUMN_SENSITIVE)) {
					// Flags are stored as integers. Exactly 1 maps to true, and any other value
					// maps to false, including 0 and SQL NULL, which getInt returns as 0.
					int sensitive = rs.getInt(KmipAttributeEntity.COLUMN_SENSITIVE);
					if(sensitive==1)
						klmKey.setSensitive(true);
					else
						klmKey.setSensitive(false);
				}
				
				
				
				if(colNameSet.contains(KmipAttributeEntity.COLUMN_ALWAYS_SENSITIVE)){
					int alwaysSensitive = rs.getInt(KmipAttributeEntity.COLUMN_ALWAYS_SENSITIVE);
					if(alwaysSensitive==1)
						klmKey.setAlwaysSensitive(true);
					else
						klmKey.setAlwaysSensitive(false);
				}
				
				if (colNameSet.contains(KmipAttributeEntity.COLUMN_EXTRACTABLE)) {
					int extractable = rs.getInt(KmipAttributeEntity.COLUMN_EXTRACTABLE);
					if(extractable==1)
						klmKey.setExtractable(true);
					else
						klmKey.setExtractable(false);
				}
				
				if (colNameSet.contains(KmipAttributeEntity.COLUMN_NEVER_EXTRACTABLE)) {
					int neverExtractable = rs.getInt(KmipAttributeEntity.COLUMN_NEVER_EXTRACTABLE);
					if(neverExtractable==1)
						klmKey.setNeverExtractable(true);
					else
						klmKey.setNeverExtractable(false);
				}
				
				if(colNameSet.contains(KmipAttributeEntity.COLUMN_PKCS12_FRIENDLY_NAME)){
					String pkcs12name = rs.getString(KmipAttributeEntity.COLUMN_PKCS12_FRIENDLY_NAME);
					if(pkcs12name!=null)
						klmKey.setPKCS12FriendlyName(new PKCS12FriendlyName(pkcs12name));
				}
				
				// Unlike the type and friendly name, the short identifier is copied even when
				// null, which clears any value already on the object.
				if(colNameSet.contains(KmipAttributeEntity.COLUMN_SHORT_UNIQUE_IDENTIFIER)){
					String shortUUID = rs.getString(KmipAttributeEntity.COLUMN_SHORT_UNIQUE_IDENTIFIER);
					klmKey.setShortUUID(shortUUID);
				}
				
			} catch (SQLException sqle) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqle);
			}

			this.debug.exit("klmstoreapi", CLASS_NAME, methodName, klmKey.toString());
			return klmKey;
		}	   
	

}
