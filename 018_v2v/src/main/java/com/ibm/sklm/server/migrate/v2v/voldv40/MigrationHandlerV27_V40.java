/*
 * Per-table handler choice and table lists for restoring SKLM_V27 data into SKLM_V40. The
 * constructor adds the three client policy tables both to the inherited tablesToSkip list and to
 * sequenceOfRestore30. getDataHandler maps managed-object tables to KmtManageObjectsHandler, the
 * crypto params table to KmtCryptoParamsHandler, and everything else to the timestamp-ignoring
 * generic handler.
 */
package com.ibm.sklm.server.migrate.v2v.voldv40;

import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericIgnoreLastUpdateTimestampDataHandler;
import com.ibm.sklm.server.migrate.v2v.voldv30.KmtCryptoParamsHandler;
import com.ibm.sklm.server.migrate.v2v.voldv301.MigrationHandlerV27_V301;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

public class MigrationHandlerV27_V40 extends MigrationHandlerV27_V301 {
	KMSDebug debug = KMSDebug.getInstance();
	public String tklmTargetVersion = "SKLM_V40";
	public String tklmSourceVersion="SKLM_V27";
			
	public MigrationHandlerV27_V40() throws KLMException {
		// The parent's no-argument constructor runs implicitly before this line, so the inherited
		// lists already exist when the names below are added to them.
		System.out.println("MigrationHandlerV27_V40 initialized");
				
		tablesToSkip.add("KMT_CLIENT_POLICY");
		tablesToSkip.add("KMT_CLIENT_POLICY_ACCESS");
		tablesToSkip.add("KMT_CLIENT_USERS");
		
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
		// Managed-object tables are tested first, then crypto params. Both tests use exact,
		// case-sensitive names, so any other spelling falls through to the default handler.
		if (Constants.TGT_DB_TABLES.KMT_KEY.name().equals(tableName) ||
				Constants.TGT_DB_TABLES.KMT_CERT.name().equals(tableName) ||
				Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_OPAQUE.name().equals(tableName) ||
				Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_SECRET_DATA.name().equals(tableName) ||
				Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name().equals(tableName)) {
			System.out.println("KMTManagedObjectsdataHandler : KmtCryptoParamsHandler");
			return new KmtManageObjectsHandler();
		}else if (Constants.TGT_DB_TABLES.KMT_KMIP_ATTR_CRYPTOPARAMS.name().equals(tableName)) {
			System.out.println("KMT_KMIP_ATTR_CRYPTOPARAMS : KmtCryptoParamsHandler");
			return new KmtCryptoParamsHandler();
		} else {
			return new GenericIgnoreLastUpdateTimestampDataHandler();
		}
	}

	@Override
	public String[] getMasterTableDetails() {
		// This returns the 27_40 master table array, not the For40 array that the V25 and V26
		// handlers use.
		return Constants.masterDataTablesFor27_40;
	}
	
	
	
}
