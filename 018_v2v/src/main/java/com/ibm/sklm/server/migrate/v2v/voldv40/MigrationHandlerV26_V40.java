/*
 * Chooses a data handler for each table when SKLM_V26 data is restored into SKLM_V40. All matching
 * is exact on TGT_DB_TABLES constant names. The scheduler task and crypto params tables get
 * dedicated handlers, managed-object tables get default column values, and everything else ignores
 * the last-update timestamp. The constructor appends the client policy tables to the inherited
 * restore sequence.
 */
package com.ibm.sklm.server.migrate.v2v.voldv40;

import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericIgnoreLastUpdateTimestampDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.V2SchedulerTaskDataHandler;
import com.ibm.sklm.server.migrate.v2v.voldv30.KmtCryptoParamsHandler;
import com.ibm.sklm.server.migrate.v2v.voldv301.MigrationHandlerV26_V301;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

public class MigrationHandlerV26_V40 extends MigrationHandlerV26_V301 {
	KMSDebug debug = KMSDebug.getInstance();
	public String tklmTargetVersion = "SKLM_V40";
	public String tklmSourceVersion="SKLM_V26";
		
	public MigrationHandlerV26_V40() throws KLMException {
		super();
		System.out.println("MigrationHandlerV26_V40 initialized");
		
		// These are added after super() has filled in sequenceOfRestore30.
		sequenceOfRestore30.add("KMT_CLIENT_POLICY");
		sequenceOfRestore30.add("KMT_CLIENT_POLICY_ACCESS");
		sequenceOfRestore30.add("KMT_CLIENT_USERS");
	}

	@Override
	public String getSourceVersion() {
		return tklmSourceVersion;
	}

	@Override
	public String getTargetVersion() {
		return tklmTargetVersion;
	}

	@Override
	public ITableDataHandler getDataHandler(String tableName) {
		// All comparisons here are case-sensitive, and a null tableName fails each one and gets
		// the default handler. Unlike the V25 handler, this one sends KMT_KMIP_OBJECT_SECRET_DATA
		// to KmtManageObjectsHandler.
		if (Constants.TGT_DB_TABLES.KMT_SCH_TASK.name().equals(tableName)) {
			System.out.println("KMT_SCH_TASK : V2SchedulerTaskDataHandler");
			return new V2SchedulerTaskDataHandler();

		} else if (Constants.TGT_DB_TABLES.KMT_KMIP_ATTR_CRYPTOPARAMS.name().equals(tableName)) {
			System.out.println("KMT_KMIP_ATTR_CRYPTOPARAMS : KmtCryptoParamsHandler");
			return new KmtCryptoParamsHandler();

		} else if (Constants.TGT_DB_TABLES.KMT_KEY.name().equals(tableName) ||
				Constants.TGT_DB_TABLES.KMT_CERT.name().equals(tableName) ||
				Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_OPAQUE.name().equals(tableName) ||
				Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_SECRET_DATA.name().equals(tableName) ||
				Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name().equals(tableName)) {
			System.out.println("KMTManagedObjectsdataHandler : KmtCryptoParamsHandler");
			return new KmtManageObjectsHandler();
		} else {
			return new GenericIgnoreLastUpdateTimestampDataHandler();
		}
	}

	@Override
	public String[] getMasterTableDetails() {
		return Constants.masterDataTablesFor40;
	}
}
