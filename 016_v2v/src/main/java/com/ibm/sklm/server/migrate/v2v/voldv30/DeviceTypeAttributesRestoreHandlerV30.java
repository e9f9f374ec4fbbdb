/*
 * Restore hook for the device-type attributes table, where every hook does nothing except
 * post-restore processing. After the table is restored, that hook runs one SQL update that sets
 * enableKMIPDelete to 'true' for attribute rows whose device type has BASE_FAMILY_ID 14. It finds
 * those device types with a subquery on KMT_DEVICE_TYPE, so that table must already hold its rows.
 * The caller owns the connection, and this code never commits.
 */
package com.ibm.sklm.server.migrate.v2v.voldv30;

import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

public class DeviceTypeAttributesRestoreHandlerV30 implements ITableRestoreDataHandler {

	private static KMSDebug debug = KMSDebug.getInstance();
	private static final String CLASS_NAME = DeviceTypeRestoreHandlerV30.class.getName();
	public static final String KMT_DEVICE_TYPE = "KMT_DEVICE_TYPE";
	public static final String KMT_DEVICE_TYPE_ATTRIBUTES = "KMT_DEVICE_TYPE_ATTRIBUTES";

	/**
	 * Sends the same text to the debug trace under the "all" component and to standard output.
	 */
	protected void log(String txt) {
		debug.trace("all", this.getClass().getName(), "log", txt);
		System.out.println(txt);
	}

	@Override
	public void preTableRestoreProcessing(Connection conn, TableNameDetails tableNameDetails, String backpFilePath) throws Exception {
		return;
	}

	@Override
	public boolean handleTemplateData(SKLMDB sklmdb) throws KLMException {
		// Always returns false without touching the given schema.
		return false;
	}

	@Override
	public void postRestoreTableProcessing(Connection conn, String tableName) throws Exception {
		System.out.println("postRestoreTableProcessing : Modifying P2P attributes data ");

		System.out.println("Updating enableKMIPDelete for PEER_TO_PEER");

		// The subquery selects device types by family id, not by name, so only rows in family 14
		// change, whatever they are called.
		String updateP2P = "UPDATE KMT_DEVICE_TYPE_ATTRIBUTES SET ATTR_VALUE='true' WHERE ATTR_NAME='enableKMIPDelete' AND DEVICE_TYPE_ID IN (SELECT UUID FROM KMT_DEVICE_TYPE WHERE BASE_FAMILY_ID=14)";
		PreparedStatement insertStatement = conn.prepareStatement(updateP2P);
		// The update count is ignored, so zero matching rows is not an error. An SQLException goes
		// to the caller.
		insertStatement.executeUpdate();
		System.out.println("enableKMIPDelete set to true");
		

		System.out.println("POST PROCESSING FINSIHED : " +tableName);
	}

	@Override
	public void processDefaultValues(TableNameDetails tableNameDetails, String databaseSchema, Connection conn, List<String> defaultFiles) throws Exception {
		return;
	}

	@Override
	public void addCustProperty(String property, Object value) {
		return;
	}

	@Override
	public Object getCustProperty(String property) {
		return null;
	}

}
