/*
 * Writes changes to secret data rows using a version check. Both update paths reject a negative
 * version and read the current uuid and version through lookupForUpdate. They throw
 * ConcurrentUpdateException when the stored version is newer than the caller's. A full update
 * writes only the columns that detectChanges collects, plus the next version, and then refreshes
 * the multi-valued attributes. A secret update always writes the new password and the next
 * version. Because each write raises the stored version by one, a caller's version must be at
 * least the stored one for the next call to succeed.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.exception.db.dao.InvalidVersionException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

class KmipSecretDataUpdate {

   private  static final KMSDebug debug = 
     KMSDebug.getDebug();
   public static final String CLASS_NAME = 
     KmipSecretDataUpdate.class.getName();

  private static KmipSecretDataUpdate theInstance = null;

  private KmipSecretDataUpdate() {
  }

  public static KmipSecretDataUpdate getInstance() {
    if (theInstance == null)
      theInstance = new KmipSecretDataUpdate();
    return theInstance;
  }

  public void update(String uuid, SecretData data)
    throws TklmDataStoreException {
    final String method_name = "update(String, SecretData)";
   	debug.entry("klmstoreapi", CLASS_NAME, method_name, new Object[] {uuid, data.toString()});
    	
    // The version the caller read; it is compared with the stored version before anything is
    // written.
    int version_in_update_req = data.getVersion();

    // Check for invalid version
    if (version_in_update_req < 0) {
      InvalidVersionException ex = new InvalidVersionException();
      ex.setVersion(version_in_update_req);
      throw ex;
    }

    // See if we have an entry that corresponds to the UUID
    SecretData data_in_db = lookupForUpdate(uuid);
    if (data_in_db == null) {
      // The key to be updated does not exist
      ObjectDoesNotExistException ex = new ObjectDoesNotExistException();
      ex.setObjectUUID(uuid);
      ex.setObjectName(data.getAlias());
      ex.setObjectType(TklmDataStoreException.OBJECT_TYPE.SECRET_DATA);
      throw ex;
    }
    // This stored version is the base for both the check below and the new version that gets
    // written.
    int version_in_key_table = data_in_db.getVersion();

    // Check for version mismatch
    if (version_in_key_table > version_in_update_req) {
      // The key probably was updated by another thread sometime between
      // the lookup call and the update call
      ConcurrentUpdateException ex = new ConcurrentUpdateException();
      ex.setVersionInStore(version_in_key_table);
      ex.setVersionInUpdateRequest(version_in_update_req);
      throw ex;
    }

    // The uuid argument replaces any uuid in data before changes are collected, so the change set
    // and attribute updates use the target row.
    data.setUUID(uuid);
    NamedParameters params = detectChanges(data);

    // If no single-valued column changed, the row and its version are left as they are. The
    // multi-valued attributes are still updated below.
    if (params != null && params.size() > 0) {
      // The new version is based on the table, not the request. Example: with version 3 stored, a
      // request with 3 writes 4; a request with 5 also writes 4; a request with 2 fails.
      int updated_version = version_in_key_table + 1;
      params.addParam(KmipSecretDataEntity.COLUMN_VERSION, updated_version);

      NamedParameters cond_params = new NamedParameters();
      cond_params.addParam(KmipSecretDataEntity.COLUMN_UUID, uuid);
      Update updateSvc = new Update();
      updateSvc.execute(KmipSecretDataEntity.TABLE_NAME, "", params, cond_params);
      // Keeps the caller's object in step with the row, so a later update made with it passes the
      // version check.
      data.setVersion(updated_version);
    } 
  	// Runs even when nothing was written to the main row, and it does not raise the version.
  	KmipEntityUtils.updateMultivaluedAttributes(data);
    debug.exit("klmstoreapi", CLASS_NAME, method_name);
  }

  /**
   * Unlike update, this always writes the row, so every successful call raises the stored version
   * by one. The secret is stored as passed, with no encryption applied here.
   */
  public void updateSecret(String uuid,String secret,int expectedVersion) throws TklmDataStoreException {
	    final String method_name = "updateSecret(uuid,secret,version)";
	   	debug.entry("klmstoreapi", CLASS_NAME, method_name);
	    	
	    if (expectedVersion < 0) {
	      InvalidVersionException ex = new InvalidVersionException();
	      ex.setVersion(expectedVersion);
	      throw ex;
	    }

	    // See if we have an entry that corresponds to the UUID
	    SecretData data_in_db = lookupForUpdate(uuid);
	    if (data_in_db == null) {
	      // The key to be updated does not exist
	      ObjectDoesNotExistException ex = new ObjectDoesNotExistException();
	      ex.setObjectUUID(uuid);
	      ex.setObjectType(TklmDataStoreException.OBJECT_TYPE.SECRET_DATA);
	      throw ex;
	    }
	    int version_in_table = data_in_db.getVersion();

	    // Check for version mismatch
	    if (version_in_table > expectedVersion) {
	      // The key probably was updated by another thread sometime between
	      // the lookup call and the update call
	      ConcurrentUpdateException ex = new ConcurrentUpdateException();
	      ex.setVersionInStore(version_in_table);
	      ex.setVersionInUpdateRequest(expectedVersion);
	      throw ex;
	    }

	    Update updateSvc = new Update();
   	    NamedParameters params = new NamedParameters();
	    // Set the keypassword               
	    params.addParam(KmipSecretDataEntity.COLUMN_KEYPASSWORD, secret);
	    // Increase the version
	    params.addParam(KmipSecretDataEntity.COLUMN_VERSION, version_in_table + 1);

        NamedParameters cond_params = new NamedParameters();
        cond_params.addParam(KmipSecretDataEntity.COLUMN_UUID, uuid);

	    updateSvc.execute(KmipSecretDataEntity.TABLE_NAME, "", params, cond_params);
	    debug.exit("klmstoreapi", CLASS_NAME, method_name);
	}
	
  /**
   * A previous state of -1 counts as unset and is not written. The other single-valued attributes
   * come from the shared utility.
   */
  private NamedParameters detectChanges(SecretData data)
	    throws TklmDataStoreException
	  {
	    final String method_name = "detectChanges(SecretData)";
	   	debug.entry("klmstoreapi", CLASS_NAME, method_name, new Object[] {data.toString()});

    NamedParameters params = new NamedParameters();

    // Only a set previous state goes into the change set; for example, 2 is written, while -1 is
    // skipped.
    if (data.getPreviousState() != -1)
      params.addParam(KmipSecretDataEntity.COLUMN_PREVSTATE, data.getPreviousState());
    KmipEntityUtils.appendSinglevaluedAttributes(params, data);
    
    debug.exit("klmstoreapi", CLASS_NAME, method_name);
    return params;
  }

  /**
   * Reads only UUID and VERSION for the version check. A missing row throws
   * ObjectDoesNotExistException tagged with the KEY object type.
   */
  private static SecretData lookupForUpdate(String uuid)
    throws TklmDataStoreException {
    final String method_name = "lookupForUpdate (String)";
	debug.entry("klmstoreapi", CLASS_NAME, method_name, new Object[] {uuid});

	Search searchSvc = new Search();
	ResultSet rs = searchSvc.lookupForUpdate(KmipSecretDataEntity.TABLE_NAME, ""
			, uuid);
	SecretData data = null;
	try {
		if (rs.next())
			data = processForUpdateRow(rs);
		else {
			debug.exit("klmstoreapi", CLASS_NAME, method_name,
					"Key with uuid "+uuid+"does not exist.");
			ObjectDoesNotExistException ex = new ObjectDoesNotExistException();
			ex.setObjectUUID(uuid);
			ex.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEY);
			throw ex;
		}

	} catch (SQLException e) {
	      Utils.defaultSqlExceptionHandler(CLASS_NAME, method_name, e);
	} finally {
      try {
      	if (rs != null) {
      		// Closes the statement behind the result set as well as the result set itself.
      		rs.getStatement().close();
      		rs.close();
      		rs = null;
      	}
      } catch(SQLException e) { Utils.defaultSqlExceptionHandler(CLASS_NAME, method_name, e);}
	}
	debug.exit("klmstoreapi", CLASS_NAME, method_name, data.toString());
	return data;
  }

  /**
   * The caller must already have moved rs onto a row. Only uuid and version are filled in, and
   * everything else in the object stays at its defaults.
   */
  private static SecretData processForUpdateRow(ResultSet rs)
    throws SQLException {

    SecretData data = new SecretData();
    
    data.setUUID(rs.getString(KmipSecretDataEntity.COLUMN_UUID));
    data.setVersion(rs.getInt(KmipSecretDataEntity.COLUMN_VERSION));
    
    debug.exit("klmstoreapi", CLASS_NAME, "processForUpdateRow(ResultSet)", 
    		"Uuid="+data.getUUID()+",Version="+data.getVersion());
    return data;
  }
}
