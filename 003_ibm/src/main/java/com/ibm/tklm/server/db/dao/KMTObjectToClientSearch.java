/*
 * Reads the links between key objects and clients, joining the link table KMT_OBJECT_CLIENT_RN to
 * KMT_OBJECT or KMT_CLIENT, through one lazily created instance. Each public method copies one of
 * the base join strings, appends conditions, and adds parameters to NamedParameters in the same
 * order as the ? placeholders they go with. It then runs the SQL through Search and turns the
 * ResultSet into a value object with a private row mapper. Each public method closes the statement
 * and result set in a finally block and passes any SQLException to
 * Utils.defaultSqlExceptionHandler.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class KMTObjectToClientSearch {

	private static final String CLASS_NAME = KMTObjectToClientSearch.class
			.getName();

	/**
	 * Base join of one client's objects, keeping only object rows whose ADD_COL_1 is null; its
	 * single ? takes the client UUID, and callers append AND conditions or ORDER BY to a local
	 * copy.
	 */
	private String allObjectToAClientJoinQuery = 
			"select * from KMT_OBJECT as obj inner join KMT_OBJECT_CLIENT_RN as rn " +
					"ON rn.OBJECT_UUID = obj.UUID where OBJ.ADD_COL_1 IS NULL AND rn.CLIENT_UUID = ?";
	/**
	 * Placeholders are client UUID, then object type, matching the order in which
	 * getObjectsCountToAClient adds its two parameters.
	 */
	private String getObjectCountToAClientJoinQuery = 
			"select count(*) from KMT_OBJECT as obj inner join KMT_OBJECT_CLIENT_RN as rn " +
					"ON rn.OBJECT_UUID = obj.UUID where OBJ.ADD_COL_1 IS NULL AND rn.CLIENT_UUID = ? AND obj.TYPE = ?";

	private String getObjectToAClientContainingSpecificPatternJoinQuery = 
			"select * from KMT_OBJECT as obj inner join KMT_OBJECT_CLIENT_RN as rn " +
					"ON rn.OBJECT_UUID = obj.UUID where OBJ.ADD_COL_1 IS NULL AND rn.CLIENT_UUID = ?";
	/**
	 * Reverse join from one object UUID to its linked clients; unlike the object queries, it has
	 * no ADD_COL_1 condition.
	 */
	private String getClientToAnObjectJoinQuery = 
			"select * from KMT_CLIENT as clnt inner join KMT_OBJECT_CLIENT_RN as rn "
					+
				 	"ON clnt.UUID = rn.CLIENT_UUID where rn.OBJECT_UUID = ?";


	private KMSDebug debug;
	/**
	 * Set on the first getInstance call and reused afterwards.
	 */
	private static KMTObjectToClientSearch theInstance = null;

	private KMTObjectToClientSearch() {
		debug = KMSDebug.getDebug();
	}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static KMTObjectToClientSearch getInstance() {
		if (theInstance == null) {
			theInstance = new KMTObjectToClientSearch();
		}

		return theInstance;
	}

	public KMTObjectToClient getAllKMTObjectsToAClient(String client_uuid)
			throws TklmDataStoreException {

		String methodName = "getAllObjectsToAClient (uuid)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[] { client_uuid });
		
		// Appending to a local string leaves the shared query field unchanged for later calls.
		String allObjectsToClient = allObjectToAClientJoinQuery;
		allObjectsToClient += " ORDER BY obj.LAST_UPDATE_TIMESTAMP";

		Search search = new Search();
		NamedParameters np = new NamedParameters();
		np.addParam("CLIENT_UUID", client_uuid);

		// Rows come back in ascending LAST_UPDATE_TIMESTAMP order, the default direction for ORDER
		// BY.
		ResultSet rs = search.executeSQL(allObjectsToClient, np);
		KMTObjectToClient objToClient = null;

		try {

			objToClient = getAllObjectsForAClient(rs, client_uuid);

		} catch (SQLException sqlException) {
			// If the handler returns instead of throwing, objToClient stays null and null is
			// returned to the caller.
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					// The statement is taken from the result set before the set is closed, so both
					// are released.
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				objToClient == null ? null : objToClient.toString());
		return objToClient;
	}

	public KMTObjectToClient getAllKMTObjectsToAClient(String client_uuid,
			KMTObject kmtTemplate, int offset, int count, boolean needCount,
			CountHolder cntHolder) throws TklmDataStoreException {

		String methodName = "getAllObjectsToAClient (uuid)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[] { client_uuid });

		String allObjectsToClient = allObjectToAClientJoinQuery;
		NamedParameters np = new NamedParameters();
		np.addParam("CLIENT_UUID", client_uuid);

		// A type of zero or below adds no type condition, so the page covers objects of every type
		// for the client.
		if (kmtTemplate.getType() > 0) {
			allObjectsToClient += " AND obj.TYPE = ?";
			np.addParam("TYPE", kmtTemplate.getType());
		}
		allObjectsToClient += " ORDER BY obj.LAST_UPDATE_TIMESTAMP";

		// The inner query is cut to its first count rows, numbered from 1, and the outer query
		// keeps the rows numbered above offset. So rows offset+1 through count are returned; with
		// offset 10 and count 20, rows 11 to 20 come back.
		String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("
				+ allObjectsToClient
				+ "  FETCH FIRST "
				+ String.valueOf(count)
				+ " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "
				+ String.valueOf(offset);

		Search search = new Search();

		// The count runs on the unpaged SQL, so cntHolder receives the total for the client and
		// type filter, not the page size.
		if (needCount) {
			Search.getRecordCount(allObjectsToClient, cntHolder, np);
		}

		// The same parameters serve both queries, because the paging wrapper adds no placeholders
		// and only embeds offset and count as literals.
		ResultSet rs = search.executeSQL(pagingSQL, np);
		KMTObjectToClient objToClient = null;

		try {

			objToClient = getAllObjectsForAClient(rs, client_uuid);

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				objToClient == null ? null : objToClient.toString());
		return objToClient;
	}

	public KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(
			String client_uuid, String namePattern, String uuidPattern)
			throws TklmDataStoreException {

		String methodName = "getAllKMTObjectsContainingSpecificPatternsToAClient (uuid,namePattern,uuidPattern)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[] { client_uuid });

		Search search = new Search();
		NamedParameters np = new NamedParameters();
		np.addParam("CLIENT_UUID", client_uuid);

		// The patterns are passed as parameters of the LIKE conditions
		String andSql = getObjectToAClientContainingSpecificPatternJoinQuery;
		// Each pattern goes to LIKE as given, so the caller must add any % or _ wildcards; a
		// pattern without them matches only the exact value. A null pattern leaves its condition
		// out.
		if (namePattern != null) {
			andSql += " AND obj.NAME LIKE ?";
			np.addParam("NAME", namePattern);
		}
		if (uuidPattern != null) {
			andSql += " AND obj.UUID LIKE ?";
			np.addParam("UUID", uuidPattern);
		}

		// No ORDER BY is appended here, so the order of the returned objects is whatever the
		// database yields.
		ResultSet rs = search.executeSQL(andSql, np);
		KMTObjectToClient objToClient = null;

		try {

			objToClient = getAllObjectsForAClient(rs, client_uuid);

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				objToClient == null ? null : objToClient.toString());
		return objToClient;
	}

	public Integer getObjectsCountToAClient(String client_uuid,
			KMTObjectTypeEnum objectType) throws TklmDataStoreException {

		String methodName = "getAllObjectsToAClient (uuid,objectType)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[] { client_uuid });

		Search search = new Search();
		NamedParameters np = new NamedParameters();
		ResultSet rs = null;

		np.addParam("CLIENT_UUID", client_uuid);

		// The two enum cases are bound as the literal types 1 and 3; every other enum value is
		// bound with its own getType() value.
		if (objectType.getType() == KMTObjectTypeEnum.SYMMETRICKEY.getType()) {
			np.addParam("TYPE", 1);

		} else if (objectType.getType() == KMTObjectTypeEnum.PRIVATEKEY.getType()) {
			np.addParam("TYPE", 3);

		} else {
			np.addParam("TYPE", objectType.getType());
		}

		rs = search.executeSQL(getObjectCountToAClientJoinQuery, np);
		// Stays -1 if the query returns no row.
		Integer result = -1;

		try {
			// A count query yields one row; if more came back, the last value read would win.
			while(rs.next()) {
				result = rs.getInt(1);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, "ObjectsCount : " + result);
		return result;
	}

	/**
	 * Only the non-null fields of the template become AND conditions on the link table, and each
	 * matching row becomes its own KMTObjectToClient.
	 */
	public Collection<KMTObjectToClient> search(KMTObjectToClient objToClient)
			throws TklmDataStoreException {
		String methodName = "search (client)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[] { objToClient });

		NamedParameters filterParams = new NamedParameters();

		mapColumnsToFilterParams(objToClient, filterParams);

		Search search = new Search();
		ResultSet rs = search.searchByANDFilter("KMT_OBJECT_CLIENT_RN",
				"", filterParams);
		Collection<KMTObjectToClient> objToClientList = new ArrayList<KMTObjectToClient>();

		try {
			while (rs.next()) {
				KMTObjectToClient thisObjToClient = processRow(rs);
				objToClientList.add(thisObjToClient);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				"search Count = " + objToClientList.size());
		return objToClientList;
	}

	public KLMClient getClientToAnObject(String objectUUID)
			throws TklmDataStoreException {

		KLMClient client = null;

		String methodName = "getClientToAnObject (objectUUID)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[] { objectUUID });

		Search search = new Search();
		NamedParameters np = new NamedParameters();
		np.addParam( "OBJECT_UUID", objectUUID );

		ResultSet rs = search.executeSQL( getClientToAnObjectJoinQuery, np );

		try {
			client = getKLMClient(rs);

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, (client == null) ? null
				: client.toString());
		return client;
	}
	
	/**
	 * Every row overwrites the same KLMClient, so with several linked clients the last row wins.
	 * With no rows, an empty KLMClient is returned rather than null. Each column is set only if
	 * the result set has it.
	 */
	private KLMClient getKLMClient( ResultSet rs )
			throws TklmDataStoreException, SQLException {

		String methodName = "getKLMClient(ResultSet)";

		KLMClient client = new KLMClient();

		Set<String> colNameSet = Utils.getColumnNameSet(rs);

		while (rs.next()) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"FETCHING RECORD");

			if (colNameSet.contains("NAME")) {
				client.setName(rs.getString("NAME"));
			}
			if (colNameSet.contains("UUID")) {
				client.setUuid(rs.getString("UUID"));
			}
			if (colNameSet.contains("DEV_TYPE_UUID")) {
				client.setDeviceTypeUUID(rs.getInt("DEV_TYPE_UUID"));
			}
			if (colNameSet.contains("TYPE")) {
				client.setType(rs.getInt("TYPE"));
			}
		}

		return client;
	}
	
	/**
	 * Collects every row into one KMTObjectToClient for the given client UUID, adding one
	 * KMTObject per row. Each field is set only when its column is present in the result set.
	 */
	private KMTObjectToClient getAllObjectsForAClient(ResultSet rs, String client_uuid)
			throws TklmDataStoreException, SQLException {

		String methodName = "getAllObjectsForAClient(ResultSet,client_uuid)";

		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		KMTObjectToClient kmtObjToClient = new KMTObjectToClient();
		kmtObjToClient.setClient_uuid(client_uuid);

		// The column name set is read once from the metadata, before iterating, and is used for
		// every row.
		Set<String> colNameSet = Utils.getColumnNameSet(rs);

		int counter = 0;

		while (rs.next()) {
			counter++;

			debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"FETCHING RECORD");

			KMTObject kmtObject = new KMTObject();

			if (colNameSet.contains("UUID")) {
				kmtObject.setUuid(rs.getString("UUID"));
				debug.trace("klmstoreapi", CLASS_NAME, methodName,
						"OBJECT UUID : " + rs.getString("UUID"));
			}
			
			if (colNameSet.contains("NAME")) {
				kmtObject.setName(rs.getString("NAME"));
			}
			
			if (colNameSet.contains("TYPE")) {
				// TYPE is read as a string and parsed to int.
				kmtObject.setType(Integer.parseInt(rs.getString("TYPE")));
			}

			kmtObjToClient.addObjectToClientObjectsList(kmtObject);
		}
		
		debug.trace("klmstoreapi", CLASS_NAME, methodName,
				"Total KMTObjects found is : " + counter);

		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				(kmtObjToClient != null) ? kmtObjToClient.toString() : null);
		return kmtObjToClient;
	}

	/**
	 * Maps the current row, which the caller has already advanced to, into a link holding only the
	 * client and object UUIDs.
	 */
	private KMTObjectToClient processRow(ResultSet rs)
			throws TklmDataStoreException, SQLException {
		String methodName = "processRow(ResultSet)";

		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		KMTObjectToClient kmtObjToClient = new KMTObjectToClient();
		// The column set is rebuilt on each call, so once per row from search.
		Set<String> colNameSet = Utils.getColumnNameSet(rs);

		if (colNameSet.contains("CLIENT_UUID")) {
			kmtObjToClient.setClient_uuid(rs
					.getString("CLIENT_UUID"));
		}

		if (colNameSet.contains("OBJECT_UUID")) {
			kmtObjToClient.setObject_uuid(rs
					.getString("OBJECT_UUID"));
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				(kmtObjToClient != null) ? kmtObjToClient.toString() : null);
		return kmtObjToClient;
	}

	/**
	 * Only non-null UUIDs are added, so a template with both UUIDs null adds no filter parameter.
	 */
	private void mapColumnsToFilterParams(KMTObjectToClient kmtObjToClient,
			NamedParameters filterParams) {
		String client_uuid = kmtObjToClient.getClient_uuid();
		if (client_uuid != null) {
			filterParams.addParam("CLIENT_UUID", client_uuid);
		}

		String obj_uuid = kmtObjToClient.getObject_uuid();
		if (obj_uuid != null) {
			filterParams.addParam("OBJECT_UUID", obj_uuid);
		}
	}
}
