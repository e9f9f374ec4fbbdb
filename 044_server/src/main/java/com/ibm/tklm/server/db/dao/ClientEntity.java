/*
 * Stores, finds and renames client records in KMT_CLIENT, and moves ownership of stored keys,
 * certificates, secret data and opaque objects from a credential string to a client UUID. One
 * shared instance comes from getInstance. Create, lookup, search and rename hand the work to
 * ClientFactory, ClientSearch and ClientUpdate, while delete uses the jdbc Delete helper. The
 * ownership move first runs one UNION query to see whether any live object belongs to the
 * credential, and only then calls the four per-table methods, each of which registers objects,
 * links them to the client, copies the client's device type and finally rewrites OWNER.
 * existsClientWithNoBackup compares client update times with the backup date.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Data access for client records stored in the KMT_CLIENT table.
 */

public class ClientEntity extends TklmEntity {

	/**
	 * Passed as the class identifier to every debug entry, exit and trace call and to
	 * Utils.defaultSqlExceptionHandler.
	 */
	private static final String className = ClientEntity.class.getName();
	/**
	 * Taken once per instance; since instances come only from getInstance, all methods log through
	 * this one debug object.
	 */
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Table name that delete passes to the Delete helper; the other queries in this class write
	 * KMT_CLIENT literally.
	 */
	public static final String TABLE_NAME = "KMT_CLIENT";

	/**
	 * Column IP_HOSTNAME = "IP_HOSTNAME"
	 */
	public static final String COLUMN_IP_HOSTNAME = "IP_HOSTNAME";
	/**
	 * Column PORT = "PORT"
	 */
	public static final String COLUMN_PORT = "PORT";

	/**
	 * Column PRI_EMAIL = "PRI_EMAIL"
	 */
	public static final String COLUMN_PRI_EMAIL = "PRI_EMAIL";

	/**
	 * Column PRI_PHONE = "PRI_PHONE"
	 */
	public static final String COLUMN_PRI_PHONE = "PRI_PHONE";

	/**
	 * Column BKUP_PHONE = "BKUP_PHONE"
	 */
	public static final String COLUMN_BKUP_PHONE = "BKUP_PHONE";

	/**
	 * Column BKUP_EMAIL = "BKUP_EMAIL"
	 */
	public static final String COLUMN_BKUP_EMAIL = "BKUP_EMAIL";

	/**
	 * Column CAPABILITIES = "CAPABILITIES"
	 */
	public static final String COLUMN_CAPABILITIES = "CAPABILITIES";

	/**
	 * Column MECHANISMS = "MECHANISMS"
	 */
	public static final String COLUMN_MECHANISMS = "MECHANISMS";

	/**
	 * Column INFO = "INFO"
	 */
	public static final String COLUMN_INFO = "INFO";

	/**
	 * Column CRYPTO_USAGE = "CRYPTO_USAGE" 
	 */
	public static final String COLUMN_CRYPTO_USAGE = "CRYPTO_USAGE";

	/**
	 * Column NAME = "NAME"
	 */
	public static final String COLUMN_NAME = "NAME";

	/**
	 * Column TYPE = "TYPE" 
	 */
	public static final String COLUMN_TYPE = "TYPE";
	
	/**
	 * The per-table ownership methods read this column from KMT_CLIENT by client UUID to fill
	 * DEVICE_TYPE_ID on the moved objects.
	 */
	public static final String COLUMN_DEV_TYPE_UUID = "DEV_TYPE_UUID";
	
	/**
	 * Column ADD_COL_1 = "ADD_COL_1" 
	 */
	public static final String COLUMN_ADD_COL_1 = "ADD_COL_1";
	
	/**
	 * Column ADD_COL_2 = "ADD_COL_2" 
	 */
	public static final String COLUMN_ADD_COL_2 = "ADD_COL_2";
	
	
	/**
	 * Column ADD_COL_3 = "ADD_COL_3" 
	 */
	public static final String COLUMN_ADD_COL_3 = "ADD_COL_3";
	
	
	/**
	 * Column ADD_COL_4 = "ADD_COL_4" 
	 */
	public static final String COLUMN_ADD_COL_4 = "ADD_COL_4";
	
	/**
	 * Column ADD_COL_5 = "ADD_COL_5" 
	 */
	public static final String COLUMN_ADD_COL_5 = "ADD_COL_5";
	
	/**
	 * Column PUUID = "PUUID" 
	 */
	public static final String COLUMN_PUUID = "PUUID";

	/**
	 * existsClientWithNoBackup compares this column against KMT_BACKUP.LASTBACKUPDATE.
	 */
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	/**
	 * The singleton instance.
	 */
	private static ClientEntity theInstance = null;

	private static final String EXIST_CLIENT_WITH_NO_BACKUP = "SELECT KMT_CLIENT.UUID FROM KMT_CLIENT, KMT_BACKUP WHERE ((KMT_BACKUP.LASTBACKUPDATE IS NULL) OR (KMT_CLIENT.LAST_UPDATE_TIMESTAMP > KMT_BACKUP.LASTBACKUPDATE)) FETCH FIRST ROW ONLY";
	

	/**
	 * Private so that objects of this class come only from getInstance.
	 */
	private ClientEntity() {
	}

	/**
	 * Retrieves the single instance of this class.
	 * 
	 * @return the one and only one instance of the class.
	 */
	public static ClientEntity getInstance() {

			// Created on the first call and reused by every later call.
			if (theInstance == null)
			{
				theInstance = new ClientEntity();
			}
		return theInstance;
	}


	/**
	 * Creates a new client record from the given KLMClient.
	 * 
	 * @param theKLMClient The KLMClient instance to be stored.
	 * @return the created client.
	 */
	public KLMClient create(KLMClient theKLMClient) throws TklmDataStoreException {
		// The entry trace passes the string "null" in place of a null client, so the logged
		// argument array always has one element.
		final String methodName = "create(KLMClient)";
		debug.entry("klmstoreapi", className, methodName,
				(theKLMClient != null) ? new Object[] { theKLMClient }
		: new Object[] { "null" });

		// ClientFactory performs the insert; whatever it returns is handed back unchanged.
		KLMClient newKColinetLMClient = ClientFactory.getInstance().create(theKLMClient);
		debug.exit("klmstoreapi", className,methodName, new Object[] { newKColinetLMClient });
		return newKColinetLMClient;
	}
	/**
	 * A null uuid returns quietly with no error, while a uuid that matches no row raises
	 * ObjectDoesNotExistException tagged as a CLIENT with that uuid.
	 */
	public void delete(String uuid) throws TklmDataStoreException {
		final String methodName = "delete(uuid)";
		debug.entry("klmstoreapi", className, methodName, new Object [] { uuid});

		if (uuid == null) {
			debug.exit("klmstoreapi", className, methodName,
			"Null Parameters");
			return;
		}
		Delete del = new Delete();
		// Removes rows of KMT_CLIENT whose UUID column equals uuid; the returned count decides
		// whether the not-found exception below is thrown.
		int i = del.delete(TABLE_NAME, "", "UUID", uuid);		
		if (i == 0) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(uuid);
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.CLIENT);
			throw odnee;
		}
		debug.exit("klmstoreapi", className, methodName);
	}


	/**
	 * A null uuid returns null without touching the database; otherwise ClientSearch decides the
	 * result, including when nothing matches.
	 */
	public KLMClient lookup(String uuid) throws TklmDataStoreException 
	{ 
		final String methodName = "lookup(uuid)";
		debug.entry("klmapi",className,methodName,new Object[] { uuid });

		if (uuid == null)
		{
			debug.exit("klmapi",className,methodName,null);
			return null;
		}

		ClientSearch search = ClientSearch.getInstance();
		KLMClient client = search.lookup(uuid);
		debug.exit("klmapi",className,methodName,client);
		return client;
	}

	/**
	 * A null host or a negative port returns null without a query; port 0 still goes to the
	 * search, so lookup("h", -1) gives null while lookup("h", 0) is searched.
	 */
	public KLMClient lookup(String hostName, int portNumber) throws TklmDataStoreException 
	{
		final String methodName = "lookup(ip,port)";
		debug.entry("klmapi",className,methodName,new Object[] { hostName,portNumber });

		if (hostName == null || portNumber < 0)
		{
			debug.exit("klmapi",className,methodName,null);
			return null;
		}

		ClientSearch search = ClientSearch.getInstance();
		KLMClient client = search.lookup(hostName,portNumber);
		debug.exit("klmapi",className,methodName,client);
		return client;
	}

	/**
	 * Unfiltered fetch of all clients through ClientSearch.
	 */
	public Collection<KLMClient> getAll() throws TklmDataStoreException
	{
		final String methodName = "getAll()";
		debug.entry("klmapi",className,methodName );

		ClientSearch search = ClientSearch.getInstance();
		Collection<KLMClient> client =  search.getAll();
		debug.exit("klmapi",className,methodName);
		return client;
	}
	

	/**
	 * All paging, filter and count arguments go unchanged to ClientSearch, which fills the
	 * CountHolder when needCount asks for it.
	 */
	public Collection<KLMClient> getAll(KLMClient klmClient, int offset, int currentPageSize , Map<String, String>filters ,boolean needCount, CountHolder count) throws TklmDataStoreException {
		final String methodName = "getAll(offset,count)";
		debug.entry("klmapi", className,methodName);
	
		ClientSearch search = ClientSearch.getInstance();

		Collection<KLMClient> clientList = search.getAll(klmClient,offset, currentPageSize, filters,needCount, count);

		debug.exit("klmapi" , className , methodName);
		return clientList;
	}

/**
 * The given client acts as the search criteria; updateClientName relies on this by setting only
 * the name on an empty KLMClient.
 */
public Collection<KLMClient> searchClient(KLMClient client) throws TklmDataStoreException {
	final String methodName = "searchClient(client)";
	debug.entry("klmapi", className,methodName);
	ClientSearch search=ClientSearch.getInstance();
	Collection<KLMClient> coll = search.search(client);
	debug.exit("klmapi" , className , methodName);
	return coll;
}

/**
 * Renames by searching for the old name, changing the first match only and saving it through
 * ClientUpdate. If several clients share the old name, only the first in the collection's
 * iteration order is renamed.
 */
public void updateClientName (String oldname, String newName) throws TklmDataStoreException {
	final String methodName = "updateClientName(String, String )";
	debug.entry("klmapi", className,methodName);
	
	KLMClient client = new KLMClient();
	client.setName(oldname);

	Iterator<KLMClient> iter = null;
	Collection<KLMClient> coll = searchClient(client);
	
	// A null result and an empty result both fall to the else branch; the hasNext test also
	// assigns iter for use inside the block.
	if(coll != null && !coll.isEmpty() && (iter = coll.iterator()).hasNext()) {
		client = (KLMClient) iter.next();
		client.setName(newName);

		ClientUpdate update = ClientUpdate.getInstance();
		update.update(client);
		
	} else {
		ObjectDoesNotExistException obj = new ObjectDoesNotExistException();
		// The exception carries the old name, because no uuid is known when the search found
		// nothing.
		obj.setObjectName(oldname);
		throw obj;
	}
	debug.exit("klmapi" , className , methodName);
}

/**
 * Moves objects owned by thumbCredentails to clientUUID. The per-table work runs only when at
 * least one live object is owned by that string, or is an opaque object with no owner that it
 * created.
 */
public void updateClientObjectsOwnerValue(String thumbCredentails, String clientUUID) throws TklmDataStoreException {
	final String methodName = "updateClientObjectsOwnerValue(String, String )";
	debug.entry("klmapi", className,methodName);
	
	// Five selects joined by UNION, each skipping rows with a DESTROYDATE; only whether a row
	// exists matters, not how many or which.
	String isUpdateRequiredSql   = "(select uuid from KMT_KMIP_OBJECT_OPAQUE where OWNER = ? and DESTROYDATE IS NULL ) UNION (select uuid from KMT_KMIP_OBJECT_OPAQUE where OWNER IS NULL and CREATED_BY = ? and DESTROYDATE IS NULL) UNION (SELECT UUID from KMT_KEY WHERE OWNER = ? and DESTROYDATE IS NULL)"+
			"UNION (SELECT UUID from KMT_CERT WHERE OWNER = ? and DESTROYDATE IS NULL) UNION (SELECT UUID from KMT_KMIP_OBJECT_SECRET_DATA WHERE OWNER = ? and DESTROYDATE IS NULL)";
	
	boolean updateRequired = false;
	
	PreparedStatement pstmt = null;
	try{
		pstmt = Utils.createPreparedStatement(isUpdateRequiredSql);
		// The five placeholders appear once in each UNION branch, in order, and all take the same
		// credential string.
		pstmt.setString(1, thumbCredentails);
		pstmt.setString(2, thumbCredentails);
		pstmt.setString(3, thumbCredentails);
		pstmt.setString(4, thumbCredentails);
		pstmt.setString(5, thumbCredentails);
		
		ResultSet rs = pstmt.executeQuery();

		// One row is enough to require the update, so the result set is not read further.
		if (rs.next()) {
			updateRequired = true;
		}
		
	} catch (SQLException e) {
		// A failed check is reported to the caller as a data store error.
		debug.trace("klmapi", className, methodName, e);
		Utils.defaultSqlExceptionHandler(className, methodName, e);
	} finally {
		// Closing the statement also closes its result set under JDBC, so rs needs no separate
		// close; a failing close is ignored.
		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException e) {
			}
		}
	}
	
	debug.trace("klmapi", className, methodName, "Update required " + updateRequired);
	
	// The tables run in a fixed order: keys, certificates, secret data, opaque objects. Each
	// method prepares and closes its own statements. When the check found no row, none of the four
	// runs, even for rows matched only by CREATED_BY.
	if(updateRequired) {
		kmtKeyUpdate(thumbCredentails, clientUUID);
		kmtCertUpdate(thumbCredentails, clientUUID);
		kmtSecretUpdate(thumbCredentails, clientUUID);
		kmtOpaqueUpdate(thumbCredentails, clientUUID);
	}
	debug.exit("klmapi" , className , methodName);
}

	/**
	 * Four steps, in order. First, each live key owned by the credential that is not yet in
	 * KMT_OBJECT is registered there and linked to the client in KMT_OBJECT_CLIENT_RN. Then the
	 * key's KMT_KEYSTR_RN rows take the client's device type. Last, OWNER is rewritten.
	 */
	public void kmtKeyUpdate(String thumbCredentails, String clientUUID) throws TklmDataStoreException {
		String selectSql = "select * from KMT_KEY where OWNER = ? and DESTROYDATE IS NULL";
		String selectSqlForKmtObject = "select * from KMT_OBJECT where UUID = ?";
		// Matches on CREATED_BY with no DESTROYDATE filter, so every key created by the credential
		// gets the client as owner, including keys the select above did not return.
		String updateSql = "Update KMT_KEY SET OWNER = ? where CREATED_BY = ?";
		String insertIntoKMTObject = "insert into KMT_OBJECT(UUID,TYPE,TYPE_TABLE,LAST_UPDATE_TIMESTAMP) values (?,?,?,?)";
		String insertIntoKMTObjectClientRN = "insert into KMT_OBJECT_CLIENT_RN(CLIENT_UUID,OBJECT_UUID,LAST_UPDATE_TIMESTAMP) values (?,?,?)";
		// Must run before the OWNER update. Once OWNER holds the client UUID, the inner OWNER = ?
		// select no longer finds those keys, and their relation rows would keep the old device
		// type.
		String updateDeviceTypeRelation = "update KMT_KEYSTR_RN set DEVICE_TYPE_ID = (SELECT DEV_TYPE_UUID from KMT_CLIENT where UUID = ?) where UUID IN (SELECT UUID FROM KMT_KEY WHERE OWNER = ?)";
		PreparedStatement pstmt = null;
		PreparedStatement pstmtKmtObject = null;
		PreparedStatement pstmtKmtObjectClientRN = null;
		PreparedStatement pstmtKmtKeyUpdate = null;
		PreparedStatement pstmtKmtObjectSelect = null;
		PreparedStatement pstmtKmtKeyStrRN = null;
		try {
			pstmt = Utils.createPreparedStatement(selectSql);
			pstmt.setString(1, thumbCredentails);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()) {
				String typeStr = rs.getString(COLUMN_TYPE);
				String uuid = rs.getString("UUID");
					// Each helper statement is prepared on first use and rebound for every row, so
					// one statement serves the whole loop.
					if(pstmtKmtObjectSelect == null) {
						pstmtKmtObjectSelect = Utils.createPreparedStatement(selectSqlForKmtObject);
					}
					pstmtKmtObjectSelect.setString(1 , uuid);	
					// Running the same statement again closes the previous rs1 under JDBC, so each
					// row's lookup result is released on the next pass.
					ResultSet rs1 = pstmtKmtObjectSelect.executeQuery();
					// only objects not yet registered in KMT_OBJECT are inserted
					if(!rs1.next()){
				// Maps the TYPE column to a KMT_OBJECT type code by comparing it, ignoring case,
				// with the ObjectTypes names. For example, "private_key" matches PRIVATE_KEY and
				// gives PRIVATEKEY's code, and any other text leaves 0.
				int typeInt = 0;
				if(typeStr.equalsIgnoreCase(ObjectType.ObjectTypes.SYMMETRIC_KEY.name())) {
					typeInt = KMTObjectTypeEnum.SYMMETRICKEY.getType();
				} else if(typeStr.equalsIgnoreCase(ObjectType.ObjectTypes.PUBLIC_KEY.name())) {
					typeInt = KMTObjectTypeEnum.PUBLICKEY.getType();
				} else if(typeStr.equalsIgnoreCase(ObjectType.ObjectTypes.PRIVATE_KEY.name())) {
					typeInt = KMTObjectTypeEnum.PRIVATEKEY.getType();
				}
					if(pstmtKmtObject == null) {
						pstmtKmtObject = Utils.createPreparedStatement(insertIntoKMTObject);
					}
					pstmtKmtObject.setString(1, uuid);
					pstmtKmtObject.setInt(2, typeInt);
					pstmtKmtObject.setString(3, "KMT_KEY");
					// Each insert takes a fresh current time converted by
					// TKLMUtil.formatDateToUTC, so the KMT_OBJECT and link rows may differ by a
					// few milliseconds.
					pstmtKmtObject.setTimestamp(4, TKLMUtil.formatDateToUTC(new java.util.Date()));
					pstmtKmtObject.execute();
					if(pstmtKmtObjectClientRN == null) {
						pstmtKmtObjectClientRN = Utils.createPreparedStatement(insertIntoKMTObjectClientRN);
					}
					// The link row ties the new KMT_OBJECT entry to the client receiving
					// ownership.
					pstmtKmtObjectClientRN.setString(1,clientUUID);
					pstmtKmtObjectClientRN.setString(2, uuid);
					pstmtKmtObjectClientRN.setTimestamp(3, TKLMUtil.formatDateToUTC(new java.util.Date()));
					pstmtKmtObjectClientRN.execute();	
				}	
					}

			pstmtKmtKeyStrRN = Utils.createPreparedStatement(updateDeviceTypeRelation);
			pstmtKmtKeyStrRN.setString(1,clientUUID);
			pstmtKmtKeyStrRN.setString(2, thumbCredentails);
			pstmtKmtKeyStrRN.execute();
			
			// Sets OWNER to clientUUID; it comes after the device type step for the reason given
			// above.
			pstmtKmtKeyUpdate = Utils.createPreparedStatement(updateSql);
			pstmtKmtKeyUpdate.setString(1,clientUUID);
			pstmtKmtKeyUpdate.setString(2, thumbCredentails);
			pstmtKmtKeyUpdate.execute();

		}catch(SQLException e) {
			// A SQL failure stops the remaining statements for this table. It is printed and
			// reported to the caller as a data store error.
			e.printStackTrace();
			Utils.defaultSqlExceptionHandler(className, "kmtKeyUpdate(String, String)", e);
		}finally {
			// Each of the six statements is closed in its own try so that one failing close does
			// not skip the rest; the null checks cover statements never prepared, such as the
			// insert statements when every key was already registered.
			if(pstmt != null) {
				try {
					pstmt.close();
				}catch(SQLException e) {
					
				}
			}
					
			if(pstmtKmtObject != null) {
				try {
					pstmtKmtObject.close();
				}catch(SQLException e) {
				}
			}
					
			if(pstmtKmtObjectClientRN != null) {
				try {
					pstmtKmtObjectClientRN.close();
				}catch(SQLException e) {
					
				}
			}
					
			if(pstmtKmtKeyUpdate != null) {
				try {
					pstmtKmtKeyUpdate.close();
				}catch(SQLException e) {
							
				}
			}
					
			if(pstmtKmtObjectSelect != null) {
				try {
					pstmtKmtObjectSelect.close();
				}catch(SQLException e) {
					
				}
			}
			
			if(pstmtKmtKeyStrRN != null) {
				try {
					pstmtKmtKeyStrRN.close();
				}catch(SQLException e) {
							
				}
			}} 
	
	}
		
	/**
	 * Same four steps as kmtKeyUpdate, applied to KMT_CERT and its KMT_CERTSTR_RN relation table.
	 */
	public void kmtCertUpdate(String thumbCredentails,String clientUUID) throws  TklmDataStoreException{
		String selectSql = "select * from KMT_CERT where OWNER = ? and DESTROYDATE IS NULL";
		String selectSqlForKmtObject = "select * from KMT_OBJECT where UUID = ?";
		String updateSql = "Update KMT_CERT SET OWNER = ? where CREATED_BY = ?";
		String insertIntoKMTObject = "insert into KMT_OBJECT(UUID,TYPE,TYPE_TABLE,LAST_UPDATE_TIMESTAMP) values (?,?,?,?)";
		String insertIntoKMTObjectClientRN = "insert into KMT_OBJECT_CLIENT_RN(CLIENT_UUID,OBJECT_UUID,LAST_UPDATE_TIMESTAMP) values (?,?,?)";
		String updateDeviceTypeRelation = "update KMT_CERTSTR_RN set DEVICE_TYPE_ID = (SELECT DEV_TYPE_UUID from KMT_CLIENT where UUID = ?) where UUID IN (SELECT UUID FROM KMT_CERT WHERE OWNER = ?)";
		PreparedStatement pstmt = null;
		PreparedStatement pstmtKmtObject = null;
		PreparedStatement pstmtKmtObjectClientRN = null;
		PreparedStatement pstmtKmtKeyUpdate = null;
		PreparedStatement pstmtKmtObjectSelect = null;
		PreparedStatement pstmtKmtKeyStrRN = null;
		try {
			pstmt = Utils.createPreparedStatement(selectSql);
			pstmt.setString(1, thumbCredentails);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()) {
				String typeStr = rs.getString(COLUMN_TYPE);
				String uuid = rs.getString("UUID");
					if(pstmtKmtObjectSelect == null) {
						pstmtKmtObjectSelect = Utils.createPreparedStatement(selectSqlForKmtObject);
					}
					pstmtKmtObjectSelect.setString(1 , uuid);	
					ResultSet rs1 = pstmtKmtObjectSelect.executeQuery();
					if(!rs1.next()){
				int typeInt = 0;
				if(typeStr.equalsIgnoreCase(ObjectType.ObjectTypes.SYMMETRIC_KEY.name())) {
					typeInt = KMTObjectTypeEnum.SYMMETRICKEY.getType();
				} else if(typeStr.equalsIgnoreCase(ObjectType.ObjectTypes.PUBLIC_KEY.name())) {
					typeInt = KMTObjectTypeEnum.PUBLICKEY.getType();
				} else if(typeStr.equalsIgnoreCase(ObjectType.ObjectTypes.PRIVATE_KEY.name())) {
					typeInt = KMTObjectTypeEnum.PRIVATEKEY.getType();
				}
					if(pstmtKmtObject == null) {
						pstmtKmtObject = Utils.createPreparedStatement(insertIntoKMTObject);
					}
					pstmtKmtObject.setString(1, uuid);
					// Every certificate registered here gets the CERTIFICATE type code, whatever
					// its TYPE column holds.
					pstmtKmtObject.setInt(2, KMTObjectTypeEnum.CERTIFICATE.getType());
					pstmtKmtObject.setString(3, "KMT_CERT");
					pstmtKmtObject.setTimestamp(4, TKLMUtil.formatDateToUTC(new java.util.Date()));
					pstmtKmtObject.execute();
					if(pstmtKmtObjectClientRN == null) {
						pstmtKmtObjectClientRN = Utils.createPreparedStatement(insertIntoKMTObjectClientRN);
					}
					pstmtKmtObjectClientRN.setString(1,clientUUID);
					pstmtKmtObjectClientRN.setString(2, uuid);
					pstmtKmtObjectClientRN.setTimestamp(3, TKLMUtil.formatDateToUTC(new java.util.Date()));
					pstmtKmtObjectClientRN.execute();	
				}	
					}

			// Runs while OWNER still equals the credential, so the inner select still finds those
			// certificates.
			pstmtKmtKeyStrRN = Utils.createPreparedStatement(updateDeviceTypeRelation);
			pstmtKmtKeyStrRN.setString(1,clientUUID);
			pstmtKmtKeyStrRN.setString(2, thumbCredentails);
			pstmtKmtKeyStrRN.execute();
			
			// Matches on CREATED_BY with no DESTROYDATE filter, as in the key update.
			pstmtKmtKeyUpdate = Utils.createPreparedStatement(updateSql);
			pstmtKmtKeyUpdate.setString(1,clientUUID);
			pstmtKmtKeyUpdate.setString(2, thumbCredentails);
			pstmtKmtKeyUpdate.execute();

		}catch(SQLException e) {
			e.printStackTrace();
			Utils.defaultSqlExceptionHandler(className, "kmtCertUpdate(String, String)", e);
		}finally {
			// Closes the six statements one at a time and ignores failing closes, as in
			// kmtKeyUpdate.
			if(pstmt != null) {
				try {
					pstmt.close();
				}catch(SQLException e) {
					
				}
			}
					
			if(pstmtKmtObject != null) {
				try {
					pstmtKmtObject.close();
				}catch(SQLException e) {
				}
			}
					
			if(pstmtKmtObjectClientRN != null) {
				try {
					pstmtKmtObjectClientRN.close();
				}catch(SQLException e) {
					
				}
			}
					
			if(pstmtKmtKeyUpdate != null) {
				try {
					pstmtKmtKeyUpdate.close();
				}catch(SQLException e) {
							
				}
			}
					
			if(pstmtKmtObjectSelect != null) {
				try {
					pstmtKmtObjectSelect.close();
				}catch(SQLException e) {
					
				}
			}
			if(pstmtKmtKeyStrRN != null) {
				try {
					pstmtKmtKeyStrRN.close();
				}catch(SQLException e) {
							
				}
			}
		} 
	}
	
	/**
	 * Same steps for secret data, except that DEVICE_TYPE_ID is set on KMT_KMIP_OBJECT_SECRET_DATA
	 * itself rather than on a relation table.
	 */
	public void kmtSecretUpdate(String thumbCredentails,String clientUUID) throws  TklmDataStoreException {
		String selectSql = "select * from KMT_KMIP_OBJECT_SECRET_DATA where OWNER = ? and DESTROYDATE IS NULL";
		String selectSqlForKmtObject = "select * from KMT_OBJECT where UUID = ?";
		String updateSql = "Update KMT_KMIP_OBJECT_SECRET_DATA SET OWNER = ? where CREATED_BY = ?";
		String insertIntoKMTObject = "insert into KMT_OBJECT(UUID,TYPE,TYPE_TABLE,LAST_UPDATE_TIMESTAMP) values (?,?,?,?)";
		String insertIntoKMTObjectClientRN = "insert into KMT_OBJECT_CLIENT_RN(CLIENT_UUID,OBJECT_UUID,LAST_UPDATE_TIMESTAMP) values (?,?,?)";
	    String updateDeviceTypeRelation = "update KMT_KMIP_OBJECT_SECRET_DATA set DEVICE_TYPE_ID = (SELECT DEV_TYPE_UUID from KMT_CLIENT where UUID = ?) where OWNER = ?";
		PreparedStatement pstmt = null;
		PreparedStatement pstmtKmtObject = null;
		PreparedStatement pstmtKmtObjectClientRN = null;
		PreparedStatement pstmtKmtKeyUpdate = null;
		PreparedStatement pstmtKmtObjectSelect = null;
		PreparedStatement pstmtKmtKeyStrRN = null;
		try {
			pstmt = Utils.createPreparedStatement(selectSql);
			pstmt.setString(1, thumbCredentails);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()) {
				rs.getString(COLUMN_TYPE);
				// Only UUID is used per row; registration always uses the SECRETDATA type code.
				String uuid = rs.getString("UUID");
					if(pstmtKmtObjectSelect == null) {
						pstmtKmtObjectSelect = Utils.createPreparedStatement(selectSqlForKmtObject);
					}
					pstmtKmtObjectSelect.setString(1 , uuid);	
					ResultSet rs1 = pstmtKmtObjectSelect.executeQuery();
					if(!rs1.next()){
					if(pstmtKmtObject == null) {
						pstmtKmtObject = Utils.createPreparedStatement(insertIntoKMTObject);
					}
					pstmtKmtObject.setString(1, uuid);
					pstmtKmtObject.setInt(2, KMTObjectTypeEnum.SECRETDATA.getType());
					pstmtKmtObject.setString(3, "KMT_KMIP_OBJECT_SECRET_DATA");
					pstmtKmtObject.setTimestamp(4, TKLMUtil.formatDateToUTC(new java.util.Date()));
					pstmtKmtObject.execute();
					if(pstmtKmtObjectClientRN == null) {
						pstmtKmtObjectClientRN = Utils.createPreparedStatement(insertIntoKMTObjectClientRN);
					}
					pstmtKmtObjectClientRN.setString(1,clientUUID);
					pstmtKmtObjectClientRN.setString(2, uuid);
					pstmtKmtObjectClientRN.setTimestamp(3, TKLMUtil.formatDateToUTC(new java.util.Date()));
					pstmtKmtObjectClientRN.execute();	
					
				}	
			}
			
			// Limited to rows whose OWNER still equals the credential, so it runs before the OWNER
			// update.
			pstmtKmtKeyStrRN = Utils.createPreparedStatement(updateDeviceTypeRelation);
			pstmtKmtKeyStrRN.setString(1,clientUUID);
			pstmtKmtKeyStrRN.setString(2, thumbCredentails);
			pstmtKmtKeyStrRN.execute();
					
			// Rewrites OWNER for every secret created by the credential, with or without a
			// DESTROYDATE.
			pstmtKmtKeyUpdate = Utils.createPreparedStatement(updateSql);
			pstmtKmtKeyUpdate.setString(1,clientUUID);
			pstmtKmtKeyUpdate.setString(2, thumbCredentails);
			pstmtKmtKeyUpdate.execute();
		}catch(SQLException e) {
			e.printStackTrace();
			Utils.defaultSqlExceptionHandler(className, "kmtSecretUpdate(String, String)", e);
		}finally {
			if(pstmt != null) {
				try {
					pstmt.close();
				}catch(SQLException e) {
					
				}
			}
					
			if(pstmtKmtObject != null) {
				try {
					pstmtKmtObject.close();
				}catch(SQLException e) {
				}
			}
					
			if(pstmtKmtObjectClientRN != null) {
				try {
					pstmtKmtObjectClientRN.close();
				}catch(SQLException e) {
					
				}
			}
					
			if(pstmtKmtKeyUpdate != null) {
				try {
					pstmtKmtKeyUpdate.close();
				}catch(SQLException e) {
							
				}
			}
					
			if(pstmtKmtObjectSelect != null) {
				try {
					pstmtKmtObjectSelect.close();
				}catch(SQLException e) {
					
				}
			}
			if(pstmtKmtKeyStrRN != null) {
				try {
					pstmtKmtKeyStrRN.close();
				}catch(SQLException e) {
							
				}
			}
		} 
	}
	
	/**
	 * Same steps for opaque objects. The select also takes live objects that have no owner but
	 * were created by the credential, so it binds two placeholders.
	 */
	public void kmtOpaqueUpdate(String thumbCredentails,String clientUUID) throws  TklmDataStoreException {
		String selectSql = "(select UUID from KMT_KMIP_OBJECT_OPAQUE where OWNER = ? and DESTROYDATE IS NULL) UNION (select UUID from KMT_KMIP_OBJECT_OPAQUE where OWNER IS NULL and CREATED_BY = ? and DESTROYDATE IS NULL)";
		String selectSqlForKmtObject = "select * from KMT_OBJECT where UUID = ?";
		String updateSql = "Update KMT_KMIP_OBJECT_OPAQUE SET OWNER = ? where CREATED_BY = ?";
		String insertIntoKMTObject = "insert into KMT_OBJECT(UUID,TYPE,TYPE_TABLE,LAST_UPDATE_TIMESTAMP) values (?,?,?,?)";
		String insertIntoKMTObjectClientRN = "insert into KMT_OBJECT_CLIENT_RN(CLIENT_UUID,OBJECT_UUID,LAST_UPDATE_TIMESTAMP) values (?,?,?)";
		 String updateDeviceTypeRelation = "update KMT_KMIP_OBJECT_OPAQUE set DEVICE_TYPE_ID = (SELECT DEV_TYPE_UUID from KMT_CLIENT where UUID = ?) where OWNER = ?";
		PreparedStatement pstmt = null;
		PreparedStatement pstmtKmtObject = null;
		PreparedStatement pstmtKmtObjectClientRN = null;
		PreparedStatement pstmtKmtKeyUpdate = null;
		PreparedStatement pstmtKmtObjectSelect = null;
		PreparedStatement pstmtKmtKeyStrRN = null;
		try {
			// Both UNION branches take the credential string: the first as OWNER, the second as
			// CREATED_BY.
			pstmt = Utils.createPreparedStatement(selectSql);
			pstmt.setString(1, thumbCredentails);
			pstmt.setString(2, thumbCredentails);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()) {
				String uuid = rs.getString("UUID");
					if(pstmtKmtObjectSelect == null) {
						pstmtKmtObjectSelect = Utils.createPreparedStatement(selectSqlForKmtObject);
					}
					pstmtKmtObjectSelect.setString(1, uuid);	
					ResultSet rs1 = pstmtKmtObjectSelect.executeQuery();
					// Objects that already have a KMT_OBJECT row get neither a new registration
					// nor a new client link.
					if(!rs1.next()){
					if(pstmtKmtObject == null) {
						pstmtKmtObject = Utils.createPreparedStatement(insertIntoKMTObject);
					}
					pstmtKmtObject.setString(1, uuid);
					// Every opaque object registered here gets the OPAQUEOBJECT type code.
					pstmtKmtObject.setInt(2, KMTObjectTypeEnum.OPAQUEOBJECT.getType());
					pstmtKmtObject.setString(3, "KMT_KMIP_OBJECT_OPAQUE");
					pstmtKmtObject.setTimestamp(4, TKLMUtil.formatDateToUTC(new java.util.Date()));
					pstmtKmtObject.execute();
					if(pstmtKmtObjectClientRN == null) {
						pstmtKmtObjectClientRN = Utils.createPreparedStatement(insertIntoKMTObjectClientRN);
					}
					pstmtKmtObjectClientRN.setString(1,clientUUID);
					pstmtKmtObjectClientRN.setString(2, uuid);
					pstmtKmtObjectClientRN.setTimestamp(3, TKLMUtil.formatDateToUTC(new java.util.Date()));
					pstmtKmtObjectClientRN.execute();	
					
				}	
			}
			
			// Touches only rows whose OWNER equals the credential, so objects picked up through
			// the OWNER IS NULL branch are registered and linked but keep their DEVICE_TYPE_ID.
			pstmtKmtKeyStrRN = Utils.createPreparedStatement(updateDeviceTypeRelation);
			pstmtKmtKeyStrRN.setString(1,clientUUID);
			pstmtKmtKeyStrRN.setString(2, thumbCredentails);
			pstmtKmtKeyStrRN.execute();
					
			// The CREATED_BY match also gives the client ownership of those previously unowned
			// objects.
			pstmtKmtKeyUpdate = Utils.createPreparedStatement(updateSql);
			pstmtKmtKeyUpdate.setString(1,clientUUID);
			pstmtKmtKeyUpdate.setString(2, thumbCredentails);
			pstmtKmtKeyUpdate.execute();
		}catch(SQLException e) {
			e.printStackTrace();
			Utils.defaultSqlExceptionHandler(className, "kmtOpaqueUpdate(String, String)", e);
		}finally {
			// Closes the six statements one at a time and ignores failing closes, as in the other
			// per-table methods.
			if(pstmt != null) {
				try {
					pstmt.close();
				}catch(SQLException e) {
					
				}
			}
					
			if(pstmtKmtObject != null) {
				try {
					pstmtKmtObject.close();
				}catch(SQLException e) {
				}
			}
					
			if(pstmtKmtObjectClientRN != null) {
				try {
					pstmtKmtObjectClientRN.close();
				}catch(SQLException e) {
					
				}
			}
					
			if(pstmtKmtKeyUpdate != null) {
				try {
					pstmtKmtKeyUpdate.close();
				}catch(SQLException e) {
							
				}
			}
					
			if(pstmtKmtObjectSelect != null) {
				try {
					pstmtKmtObjectSelect.close();
				}catch(SQLException e) {
					
				}
			}
			if(pstmtKmtKeyStrRN != null) {
				try {
					pstmtKmtKeyStrRN.close();
				}catch(SQLException e) {
							
				}
			}} 
	}
	
	/**
	 * Returns true when any client row pairs with a backup row whose LASTBACKUPDATE is null or
	 * older than the client's LAST_UPDATE_TIMESTAMP. For example, a backup at 10:00 and a client
	 * updated at 10:05 gives true. An empty KMT_BACKUP or KMT_CLIENT yields no joined rows and so
	 * gives false.
	 */
	public boolean existsClientWithNoBackup() throws TklmDataStoreException{
		final String methodName = "existsClientWithNoBackup ()";

		debug.entry("klmstoreapi",className,methodName);
		
		boolean thereIsOneOrMoreClientsWithoutBackup = false;
		Search search = new Search();
	
		// Lists both tables with no join condition, so every client is compared with every backup
		// row; FETCH FIRST ROW ONLY stops at the first match.
		final String sql = "SELECT KMT_CLIENT.UUID FROM KMT_CLIENT, KMT_BACKUP WHERE ((KMT_BACKUP.LASTBACKUPDATE IS NULL) OR (KMT_CLIENT.LAST_UPDATE_TIMESTAMP > KMT_BACKUP.LASTBACKUPDATE)) FETCH FIRST ROW ONLY";

		// The query has no placeholders, so an empty parameter set is passed.
		NamedParameters filterParams = new NamedParameters();

		ResultSet rs = search.executeSQL(sql, filterParams);
		// A null result set from Search is read as no client needing a backup.
		if (rs == null) {
			return false;
		}
		
		try {
			// The query returns at most one row, so a single next() answers the question.
			thereIsOneOrMoreClientsWithoutBackup = rs.next(); 
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
		}
		finally {
			try{
			  if (rs != null){
				 // Closing the statement first also closes rs under JDBC, and the following
				 // rs.close() has no effect on a result set that is already closed.
				 rs.getStatement().close();
				 rs.close();
				 rs = null;
			   }
			}
			catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}
		
		return thereIsOneOrMoreClientsWithoutBackup;

	}

}
