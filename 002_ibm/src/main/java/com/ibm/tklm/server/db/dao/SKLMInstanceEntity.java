/*
 * Stores and reads back the row that identifies this server instance. createSKLMInstance inserts
 * the seed, id and generation time as given. getSKLMInstance reads the first row and copies it
 * into the shared SKLMInstance object, so every caller sees the same object. Both methods are
 * reached through the singleton from getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The identity of this server instance in KMT_CFGT_INSTDETAILS: its instance id and the seed and
 * time it was generated from.
 */
public class SKLMInstanceEntity extends TklmEntity {

	private static final String CLASS_NAME = SKLMInstanceEntity.class.getName();
	static final String TABLE_NAME = "KMT_CFGT_INSTDETAILS";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static SKLMInstanceEntity theInstance = null;

	private SKLMInstanceEntity() {
	}

	/**
	 * Synchronized so that concurrent first calls still build only one instance.
	 */
	public static synchronized SKLMInstanceEntity getInstance() {
		if (theInstance == null) {
			theInstance = new SKLMInstanceEntity();
		}
		return theInstance;
	}

	public SKLMInstance createSKLMInstance(SKLMInstance sklmInstance) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		params.addParam("INPUTSEED", sklmInstance.getInputSeed());
		params.addParam("INSTANCEID", sklmInstance.getInstanceId());
		params.addParam("GENERATEDTIME", sklmInstance.getGeneratedTime());
		new Insert().execute(TABLE_NAME, "", params);
		// The argument comes back unchanged; nothing from the insert is added to it.
		return sklmInstance;
	}

	/**
	 * The stored instance, filled into the process-wide SKLMInstance, or null when none is stored.
	 */
	public SKLMInstance getSKLMInstance() throws TklmDataStoreException {
		final String methodName = "getSKLMInstance()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		ResultSet rs = new Search().searchAll(TABLE_NAME, "");
		SKLMInstance sklmInstance = null;
		try {
			// Only the first row is read; a null result set or an empty table leaves the result
			// null.
			if (rs != null && rs.next()) {
				// Each read overwrites the fields of the shared object, so code that already holds
				// it sees the new values.
				sklmInstance = SKLMInstance.getSKLMInstance();
				sklmInstance.setInstanceId(rs.getString("INSTANCEID"));
				sklmInstance.setInputSeed(rs.getLong("INPUTSEED"));
				sklmInstance.setGeneratedTime(rs.getTimestamp("GENERATEDTIME"));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			// Runs on every path, so the statement is released even after an SQL error.
			close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, sklmInstance == null ? null : sklmInstance.getInstanceId());
		return sklmInstance;
	}
}
