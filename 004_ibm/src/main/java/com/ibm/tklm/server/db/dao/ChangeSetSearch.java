/*
 * Reads the change-set tracking table back out in three shapes. getAll and getConflicts turn each
 * row into a KLMChangeSet through processRow, which copies only the columns that the result set
 * carries. getCommitedChangeSetRecords builds record holders from rows whose operation type is 0,
 * folding key and device rows into a certificate or key group that shares their change set UUID.
 * getDetailledRecords gives a record holder a connection from ConnectionFactory so it can load its
 * full records. SQL errors go to Utils.defaultSqlExceptionHandler.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.cs.Certificate;
import com.ibm.tklm.common.vobjects.cs.ChangeSetComplexObject;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.Client;
import com.ibm.tklm.common.vobjects.cs.Device;
import com.ibm.tklm.common.vobjects.cs.Key;
import com.ibm.tklm.common.vobjects.cs.KeyGroup;
import com.ibm.tklm.common.vobjects.cs.Record;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChangeSetSearch {
	
    private static final String CLASS_NAME = ChangeSetSearch.class.getName();
    
    private KMSDebug debug = KMSDebug.getDebug();
	
	private static ChangeSetSearch theInstance = null;
	
	/**
	 * Read once when the instance is built; when false, the SQL text and the built record list are
	 * traced as asterisks.
	 */
	private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	
    /**
     * Selects rows with operation type 0 whose referenced table is one of the five listed; note
     * the certificate and key tables named here differ from those in the committed-records query
     * below.
     */
    private static final String GET_CONFLICTS = "SELECT * from " +
            ChangeSetEntity.TABLE_NAME + 
            " where " + ChangeSetEntity.REF_TABLE_NAME	+ 
            " IN ( 'KMT_CERTSTR_RN', 'KMT_KEYSTR_RN', 'KMT_DEVICE', 'KMT_CLIENT', 'KMT_GROUP' )" +
            " and " + ChangeSetEntity.OPERATION_TYPE + "=0" ;
    
    /**
     * Same filter as the conflict query but on the certificate and key tables that
     * getCommitedChangeSetRecords turns into Certificate and Key records.
     */
    private static final String GET_COMMITED_CS_RECORD = "SELECT * from " +
            ChangeSetEntity.TABLE_NAME + 
            " where " + ChangeSetEntity.REF_TABLE_NAME  + 
            " IN ( 'KMT_CERT', 'KMT_KEY', 'KMT_DEVICE', 'KMT_CLIENT', 'KMT_GROUP' )" +
            " and " + ChangeSetEntity.OPERATION_TYPE + "=0" ;

	
	private ChangeSetSearch() {
		
    }
	
    /**
     * Lazily creates the shared instance on the first call and returns it afterwards.
     */
    public static ChangeSetSearch getInstance() {
        if (theInstance == null) {
        	theInstance = new ChangeSetSearch();
        }        
        return theInstance;
    }
    
    public Collection<KLMChangeSet> getAll() throws TklmDataStoreException {
        String methodName = "getAll()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        
        // Fetches every row of the table, the empty string being passed through to searchAll, and
        // maps each row with processRow in result order.
        Search search = new Search();
        ResultSet rs = search.searchAll(ChangeSetEntity.TABLE_NAME, "");
        Collection<KLMChangeSet> changetSetList = new ArrayList<KLMChangeSet>();
        KLMChangeSet change;

        try {
            while (rs.next()) {
                change = processRow(rs);
                changetSetList.add(change);
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (rs != null) {
                    // The statement is reached through the result set and closed first, because
                    // this method never holds the statement that searchAll created.
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "AllChanges Count = " + changetSetList.size());
        return changetSetList;
    }

	private KLMChangeSet processRow(ResultSet rs) throws TklmDataStoreException, SQLException {
        String methodName = "processRow(ResultSet)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        KLMChangeSet changeSet = new KLMChangeSet();
        // Each setter below runs only when its column is present, so a row from a narrower select
        // leaves the other fields at their KLMChangeSet defaults.
        final Set<String> colNameSet = Utils.getColumnNameSet(rs);
        
        if (colNameSet.contains(ChangeSetEntity.OBJECT_TYPE)) {
        	changeSet.setObjectType(rs.getString(ChangeSetEntity.OBJECT_TYPE));
        }
        
        if (colNameSet.contains(ChangeSetEntity.NAME)) {
        	changeSet.setName(rs.getString(ChangeSetEntity.NAME));
        }
        
        if (colNameSet.contains(ChangeSetEntity.REF_UUID)) {
        	changeSet.setReferencedUUID(rs.getString(ChangeSetEntity.REF_UUID));
        }
        
        if (colNameSet.contains(ChangeSetEntity.REF_TABLE_NAME)) {
        	changeSet.setReferencedTableName(rs.getString(ChangeSetEntity.REF_TABLE_NAME));
        }
        
        if (colNameSet.contains(ChangeSetEntity.REF_NAME_ALIAS)) {
        	changeSet.setReferencedNameAlias(rs.getString(ChangeSetEntity.REF_NAME_ALIAS));
        }
        
        if (colNameSet.contains(ChangeSetEntity.CREATION_TIME)) {
        	changeSet.setCreationTime(rs.getTimestamp(ChangeSetEntity.CREATION_TIME));
        }
        
        if (colNameSet.contains(ChangeSetEntity.LAST_UPDATE_TIME)) {
        	changeSet.setUpdatedTime(rs.getTimestamp(ChangeSetEntity.LAST_UPDATE_TIME));
        }
        
        if (colNameSet.contains(ChangeSetEntity.UUID)) {
        	changeSet.setChangeSetUUID(rs.getString(ChangeSetEntity.UUID));
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, (changeSet != null) ? changeSet.toString() : null);

        return changeSet;
	}
	
    public Collection<KLMChangeSet> getConflicts() throws TklmDataStoreException {
        String methodName = "getConflicts";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        // Creates its own statement for the fixed conflict query, then maps the rows exactly as
        // getAll does.
        Statement st = null;
        ResultSet rs = null;
        try {
            st = Utils.createStatement();
            if (shouldDisplaySecretTags) {
            	debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + GET_CONFLICTS);
            } else {
            	debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd= ******");
            }

            rs = st.executeQuery(GET_CONFLICTS);
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sql1Exception) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
                }
            }
        }

        Collection<KLMChangeSet> changetSetList = new ArrayList<KLMChangeSet>();
        KLMChangeSet change;

        try {
            while (rs.next()) {
                change = processRow(rs);
                changetSetList.add(change);
            }
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        } finally {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "AllChanges Count = " + changetSetList.size());
        return changetSetList;
    }
    
    public List<ChangeSetRecordHolder> getCommitedChangeSetRecords() throws TklmDataStoreException {
        String methodName = "getCommitedChangeSetRecords";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        Statement st = null;
        ResultSet rs = null;
    	List<ChangeSetRecordHolder> changesetRecords = null;
        try {
            st = Utils.createStatement();
            rs = st.executeQuery(GET_COMMITED_CS_RECORD);
            changesetRecords = new ArrayList<ChangeSetRecordHolder>();
            // Keyed by change set UUID; holds the latest certificate or key group seen for each
            // change set so later key and device rows can attach to it.
            Map<String, ChangeSetComplexObject> changeSetMap = new HashMap<String, ChangeSetComplexObject>();
            
            while (rs.next()) {
            	
                String chgsetuuid = rs.getString(ChangeSetEntity.UUID);
                String tableName = rs.getString(ChangeSetEntity.REF_TABLE_NAME);
                String uuid = rs.getString(ChangeSetEntity.REF_UUID);
                System.out.println("chgsetuuid=" + chgsetuuid + ", tablename="+ tableName  + ", uuid=" + uuid);
                
                // A certificate row becomes a record of its own and also the merge target for its
                // change set, replacing any earlier certificate or key group stored under the same
                // UUID.
                if(tableName.equals("KMT_CERT")){
                	Certificate cert = new Certificate(uuid);
                	changeSetMap.put(chgsetuuid, cert);
                	changesetRecords.add(cert);
                }
                
                // Merging depends on row order, since the query has no ORDER BY. Example: rows
                // (cs1, KMT_CERT, c1) then (cs1, KMT_KEY, k1) give one Certificate holding key k1;
                // if the key row comes first, the result is a separate Key k1 followed by
                // Certificate c1.
                if(tableName.equals("KMT_KEY")){
                	// Find the parent certificate or key group of the same change set, merge this object into it.
                	ChangeSetComplexObject mergeObject = changeSetMap.get(chgsetuuid);
                	if(mergeObject != null){
                		mergeObject.add("key", uuid);
                	}
                	else{
                		Key key = new Key(uuid);
                    	changesetRecords.add(key);
                	}
                }
                
                // Device rows follow the same rule as key rows: they attach under "device" to an
                // earlier certificate or key group of their change set, else they become a
                // standalone Device record.
                if(tableName.equals("KMT_DEVICE")){
                	// Find the parent certificate or key group of the same change set, merge this object into it.
                	ChangeSetComplexObject mergeObject = changeSetMap.get(chgsetuuid);
                	if(mergeObject != null){
                		mergeObject.add("device", uuid);
                	}
                	else{
                		Device device = new Device(uuid);
                    	changesetRecords.add(device);
                	}
                }
                
                // Clients are never merge targets: each client row is its own record and is not
                // put in the map.
                if(tableName.equals("KMT_CLIENT")){
                	Client client = new Client(uuid);
                	changesetRecords.add(client);
                }
                
                // A key group row is both a record and the merge target for its change set, so
                // keys or devices that follow it in the result set are added to it.
                if(tableName.equals("KMT_GROUP")){
                	KeyGroup kg = new KeyGroup(uuid);
                	changeSetMap.put(chgsetuuid, kg);
                	changesetRecords.add(kg);
                }
            }

            if (shouldDisplaySecretTags) {
            	debug.trace("klmstoreapi", CLASS_NAME, methodName, "changesetRecords=" + changesetRecords);
            } else {
            	debug.trace("klmstoreapi", CLASS_NAME, methodName, "changesetRecords= ******");
            }

        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sql1Exception) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
                }
            }
        } finally {
            // The result set is closed before the statement that produced it, and both references
            // are null-checked because the query may have failed before either was set.
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (st != null) {
                    st.close();
                }
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            }
        }
        // The list is built inside the try, so it stays null if creating the statement or running
        // the query failed and the handler returned.
        return changesetRecords;
    }
    
    /**
     * Delegates to the holder, which receives a connection from ConnectionFactory; the connection
     * is not closed in this method.
     */
    public List<Record> getDetailledRecords(ChangeSetRecordHolder csRecordHolder) throws TklmDataStoreException {
        String methodName = "getDetailledRecords";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
    	List<Record> records = null;
        Connection conn = ConnectionFactory.getInstance().getConnection();
        try {
			records = csRecordHolder.getDetailledRecords(conn);
		} catch (KLMException e) {
			// Holder failures reach the caller as TklmDataStoreException, the only checked
			// exception this method declares.
			throw new TklmDataStoreException(e);
		}

        debug.exit("klmstoreapi", CLASS_NAME, methodName, "Records Count = " + records.size());
        return records;
    }
}
