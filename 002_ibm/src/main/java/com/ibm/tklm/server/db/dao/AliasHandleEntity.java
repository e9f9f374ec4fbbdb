/*
 * Keeps one alias counter row per prefix and server instance. The insert and the read both scope
 * the row to the current SKLMInstance id, so two instances using the same prefix keep separate
 * counters. createAliasHandle writes a row and puts the generated id and instance back into the
 * handle; getAliasHandleByPrefix rebuilds a handle from that row.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Entry point for the alias counters of KMT_ALIAS_HANDLE, one per prefix and server instance.
 * Counter changes go to AliasHandleUpdate.
 */
public class AliasHandleEntity extends TklmEntity {

	private static final String CLASS_NAME = AliasHandleEntity.class.getName();
	static final String TABLE_NAME = "KMT_ALIAS_HANDLE";

	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	private static AliasHandleEntity theInstance = null;

	private AliasHandleEntity() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AliasHandleEntity getInstance() {
		if (theInstance == null) {
			theInstance = new AliasHandleEntity();
		}
		return theInstance;
	}

	/**
	 * Inserts the handle for this server instance with a new id, which is set on the handle.
	 */
	public AliasHandle createAliasHandle(AliasHandle aliasHandle) throws TklmDataStoreException {
		// The id is generated here rather than by the database, so it can be set on the handle
		// without reading the row back.
		String uuid = UUIDFactory.getInstance().createUUID();
		String instanceId = SKLMInstance.getSKLMInstance().getInstanceId();
		NamedParameters params = new NamedParameters();
		params.addParam("HANDLE_ID", uuid);
		params.addParam("PREFIX", aliasHandle.getPrefix());
		params.addParam("INSTANCE_ID", instanceId);
		// The starting counter is taken from the handle as given.
		params.addParam("COUNTER_OFFSET", aliasHandle.getCounterOffset());
		// Stamped with the server clock at insert time.
		params.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		new Insert().execute(TABLE_NAME, "", params);
		// The id and instance are set only after execute returns, so an insert that throws leaves
		// the handle unchanged.
		aliasHandle.setUuid(uuid);
		aliasHandle.setInstanceId(instanceId);
		return aliasHandle;
	}

	/**
	 * The handle of the prefix for this server instance, or null.
	 */
	public AliasHandle getAliasHandleByPrefix(String prefix) throws TklmDataStoreException {
		final String methodName = "getAliasHandleByPrefix(prefix)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, prefix);
		NamedParameters params = new NamedParameters();
		params.addParam("PREFIX", prefix);
		params.addParam("INSTANCE_ID", SKLMInstance.getSKLMInstance().getInstanceId());
		// The filter is ANDed, so both the prefix and this instance's id must match.
		ResultSet rs = new Search().searchByANDFilter(TABLE_NAME, "", params);
		AliasHandle aliasHandle = null;
		try {
			// Only the first row is read. A null result set or no row leaves the handle null,
			// which the caller receives as not found.
			if (rs != null && rs.next()) {
				aliasHandle = new AliasHandle(rs.getString("PREFIX"));
				aliasHandle.setUuid(rs.getString("HANDLE_ID"));
				aliasHandle.setInstanceId(rs.getString("INSTANCE_ID"));
				aliasHandle.setCounterOffset(rs.getLong("COUNTER_OFFSET"));
			}
		} catch (SQLException sqlException) {
			// If the handler returns instead of throwing, the method goes on and returns whatever
			// was read so far, possibly null.
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			// Closing in finally releases the result set on every path, including after a SQL
			// error.
			close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, aliasHandle);
		return aliasHandle;
	}

	/**
	 * Adds the value to the counter of the prefix and returns the new counter.
	 */
	public long updateAliasHandleCounterOffset(String prefix, long incrementalCounterOffsetValue)
			throws TklmDataStoreException {
		return AliasHandleUpdate.getInstance().updateAliasHandleCounterOffset(prefix, incrementalCounterOffsetValue);
	}

	/**
	 * Passes the same arguments to AliasHandleUpdate.setAliasHandleCounterOffset and returns its
	 * value.
	 */
	public long setAliasHandleCounterOffset(String prefix, long staticCounterOffsetValue) throws TklmDataStoreException {
		return AliasHandleUpdate.getInstance().setAliasHandleCounterOffset(prefix, staticCounterOffsetValue);
	}
}
