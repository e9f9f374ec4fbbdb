/*
 * Reads secret data rows back into SecretData objects. A uuid lookup builds the object from its
 * row and decrypts the stored key password. It reads the previous state and format columns only
 * when the result set has them. It then lets the shared entity utilities add the remaining
 * single-valued columns and the attribute sets kept in other tables. A second query collects the
 * uuid and stored password of every row that is not destroyed and has a password. Both methods
 * close the statement together with the result set in a finally block.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class KmipSecretDataSearch {

  private static final String CLASS_NAME = KmipSecretDataSearch.class.getName();
  private final KMSDebug debug = KMSDebug.getDebug();  
  private  static KmipSecretDataSearch theInstance = null;
  /**
   * Rows with a destroy date or without a password are left out. The password comes back in its
   * stored form.
   */
  private final static String GET_ALL_WITH_KEYMATERIAL = "SELECT UUID,KEYPASSWORD FROM "+KmipSecretDataEntity.TABLE_NAME+" WHERE DESTROYDATE IS NULL AND KEYPASSWORD IS NOT NULL";

  private KmipSecretDataSearch() {
  }

  public static KmipSecretDataSearch getInstance() {
    if (theInstance == null)
      theInstance = new KmipSecretDataSearch();
    return  theInstance;
  }
  
  /**
   * Throws ObjectDoesNotExistException, tagged SECRET_DATA, when no row matches. SQL errors are
   * passed to the shared handler instead.
   */
  public SecretData lookupByUuid(String uuid)
    throws TklmDataStoreException {
    final String method_name = "lookup(String)";
    debug.entry("klmstoreapi", CLASS_NAME, method_name, new Object[] {uuid});

    SecretData data = null;
    Search searchSvc = new Search();

    ResultSet rs = searchSvc.lookup(KmipSecretDataEntity.TABLE_NAME, null,
      	KmipSecretDataEntity.COLUMN_UUID, uuid);
    try {
      if (rs.next()) {
      	data = new SecretData();
		// Used further down to read columns that a given result set may not contain.
		Set<String> columns = Utils.getColumnNameSet(rs);
		String alias = rs.getString(KmipSecretDataEntity.COLUMN_ALIAS);
	    if (alias != null) {
	      data.setAlias(alias);
	    }
		// Read as an object so that a NULL TYPE leaves the type unset rather than turning into 0.
		Integer type = (Integer)rs.getObject(KmipSecretDataEntity.COLUMN_TYPE);
		if (type != null) {
	      data.setType(type);
		}
	    // getInt yields 0 for a NULL VERSION, and that 0 becomes the object's version.
	    data.setVersion(rs.getInt(KmipSecretDataEntity.COLUMN_VERSION));
	
		String keyStoreId = rs.getString(KmipSecretDataEntity.COLUMN_KEYSTOREID);
	    if (keyStoreId != null) {
	      data.setKeyStoreId(keyStoreId);
	    }
		String encryptedPassword = rs.getString(KmipSecretDataEntity.COLUMN_KEYPASSWORD);
	    if (encryptedPassword != null) {
	    	String keyPassword = null;
	    	try {
	    		// A decryption failure is traced and rethrown as a data store exception, so no
	    		// object is returned with an undecoded password.
	    		keyPassword = EncryptionManager.getInstance().decrypt(encryptedPassword);
	    	}catch(EncryptionException ee) {
	    	    debug.trace("klmstoreapi", CLASS_NAME, method_name, ee); 
	    	    throw new TklmDataStoreException(ee);	    	
	    	}
	      data.setKeyPassword(keyPassword);
	    }
		if (columns.contains(KmipSecretDataEntity.COLUMN_PREVSTATE)) {
		    data.setPreviousState(rs.getInt(KmipSecretDataEntity.COLUMN_PREVSTATE));
		}
		if (columns.contains(KmipSecretDataEntity.COLUMN_FORMAT)) {
		    // FORMAT holds a KeyFormat ordinal; for example, a stored 0 maps to the first declared
		    // constant. A value outside the constant range throws ArrayIndexOutOfBoundsException.
		    data.setKeyFormat(KeyFormat.values()[rs.getInt(KmipSecretDataEntity.COLUMN_FORMAT)]);
		}
	
		// Copies the other single-valued columns from this row first. It then loads the
		// multi-valued attributes, which are kept outside this table.
		KmipEntityUtils.appendSinglevaluedAttributes(rs, data, columns);		
		KmipEntityUtils.appendMultivaluedAttributes(data);

      } else {
	    debug.exit("klmstoreapi", CLASS_NAME, method_name, "SecretData=null");
	    ObjectDoesNotExistException ex = new ObjectDoesNotExistException();
	    ex.setObjectUUID(uuid);
	    ex.setObjectType(TklmDataStoreException.OBJECT_TYPE.SECRET_DATA);
	    throw ex;
      }
    } catch (SQLException e) {
      Utils.defaultSqlExceptionHandler(CLASS_NAME, method_name, e);
    } finally {
      try {
      	if (rs != null) {
      		// The statement behind the result set is closed as well, and close errors are ignored
      		// at this point.
      		rs.getStatement().close();
      		rs.close();
      		rs = null;
      	}
      } catch(SQLException e) { }
    }
    debug.exit("klmstoreapi", CLASS_NAME, method_name, data);
    return data;
  }

  public Map <String,String> getAllWithSecret() throws TklmDataStoreException {
	final String method_name = "getAllWithSecret";
	debug.entry("klmstoreapi", CLASS_NAME, method_name);

	Statement stmt = null;
	final String selectCmd = GET_ALL_WITH_KEYMATERIAL;
	ResultSet rs = null;
	try {
		stmt = Utils.createStatement();
		debug.trace("klmstoreapi", CLASS_NAME, method_name, "selectCmd="+selectCmd);
		rs = stmt.executeQuery(selectCmd);
	} catch (SQLException e) {
		Utils.defaultSqlExceptionHandler(CLASS_NAME, method_name, e);
		if (stmt != null) {
			try{ stmt.close(); stmt = null; }catch(SQLException ex) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, method_name, ex);}
		}
	}
	// When the query could not be run, rs stays null and the method returns null rather than an
	// empty map.
	if (rs == null) {
		debug.exit("klmstoreapi", CLASS_NAME, method_name, new Object[] {Integer.valueOf(0)});
		return null;
	}

	Map <String,String> secrets = new HashMap <String,String>();
	try{
		// Adds one entry per row, keyed by uuid, holding the encrypted password as stored.
		while (rs.next()) {
			String uuid = rs.getString(KmipSecretDataEntity.COLUMN_UUID);
			String keyPassword = rs.getString(KmipSecretDataEntity.COLUMN_KEYPASSWORD);
			secrets.put(uuid,keyPassword);
		}
	} catch (SQLException ex) {
		Utils.defaultSqlExceptionHandler(CLASS_NAME, method_name, ex);
	} finally{		
	    try {
	      	if (rs != null) {
	      		// Closes the creating statement along with the result set. Close errors here go to
	      		// the shared handler.
	      		rs.getStatement().close();
	      		rs.close();
	      		rs =null;
	      	}
	    } catch(SQLException e) { Utils.defaultSqlExceptionHandler(CLASS_NAME, method_name, e);}
	}
	debug.exit("klmstoreapi", CLASS_NAME, method_name, "SecretData Count: "+secrets.size());

	return secrets;
}

}
