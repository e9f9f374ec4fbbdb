/*
 * Sets up migration from SKLM_V30 to SKLM_V40 by extending the V30-to-V301 handler. The
 * constructor appends three client tables to the inherited restore sequence and to the skip list.
 * getDataHandler then picks a row handler for each table and builds a new instance on every call.
 * Five managed-object tables get KmtManageObjectsHandler, the crypto-parameter table gets
 * KmtCryptoParamsHandler, and every other table gets a handler that ignores the last-update
 * timestamp.
 */
package com.ibm.sklm.server.migrate.v2v.voldv40;

import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericIgnoreLastUpdateTimestampDataHandler;
import com.ibm.sklm.server.migrate.v2v.voldv30.KmtCryptoParamsHandler;
import com.ibm.sklm.server.migrate.v2v.voldv301.MigrationHandlerV30_V301;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

public class MigrationHandlerV30_V40 extends MigrationHandlerV30_V301 {

KMSDebug debug = KMSDebug.getInstance();
	
	public String tklmTargetVersion = "SKLM_V40";
	public String tklmSourceVersion = "SKLM_V30";

	/**
	 * super() runs first so the inherited lists exist before anything is added. The three tables
	 * go after whatever the superclass put there, in the order policy, policy access, users.
	 */
	public MigrationHandlerV30_V40() throws KLMException {
		super();

		System.out.println("MigrationHandlerV30_V40 initialized");


	    // list of tables to be restored
	    
	    sequenceOfRestore30.add("KMT_CLIENT_POLICY");
	    sequenceOfRestore30.add("KMT_CLIENT_POLICY_ACCESS");
	    sequenceOfRestore30.add("KMT_CLIENT_USERS");
	    
	    tablesToSkip_v30.add("KMT_CLIENT_POLICY");
	    tablesToSkip_v30.add("KMT_CLIENT_POLICY_ACCESS");
	    tablesToSkip_v30.add("KMT_CLIENT_USERS");
	   
	   
		
	}

	public String getSourceVersion() {
		return tklmSourceVersion;
	}
	
	
	public String getTargetVersion() {
		return tklmTargetVersion;
	}


	@Override
	public ITableDataHandler getDataHandler(String table) {
		// Matching compares against enum constant names with equals, so it is case-sensitive. A
		// null table matches nothing and falls through to the generic handler.
		if (Constants.TGT_DB_TABLES.KMT_KEY.name().equals(table)) {

			System.out.println("KMTManagedObjectsdataHandler : KmtCryptoParamsHandler");
			return new KmtManageObjectsHandler();

		} else if (Constants.TGT_DB_TABLES.KMT_CERT.name().equals(table)) {


			System.out.println("KMTManagedObjectsdataHandler : KmtCryptoParamsHandler");
			return new KmtManageObjectsHandler();
		} else if (Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_OPAQUE.name().equals(table)) {


			System.out.println("KMTManagedObjectsdataHandler : KmtCryptoParamsHandler");
			return new KmtManageObjectsHandler();
		} else if (Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_SECRET_DATA.name().equals(table)) {


			System.out.println("KMTManagedObjectsdataHandler : KmtCryptoParamsHandler");
			return new KmtManageObjectsHandler();
		}
		
		else if (Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name().equals(table)){
			
			System.out.println("KMTManagedObjectsdataHandler : KmtCryptoParamsHandler");
			return new KmtManageObjectsHandler();
		} 
		
		else if (Constants.TGT_DB_TABLES.KMT_KMIP_ATTR_CRYPTOPARAMS.name().equals(table)) {
			
			System.out.println("KMT_KMIP_ATTR_CRYPTOPARAMS : KmtCryptoParamsHandler");			
			return new KmtCryptoParamsHandler();
		}
		return new GenericIgnoreLastUpdateTimestampDataHandler();
	}

	@Override
	public String[] getMasterTableDetails(){
		// Returns the master-data table list defined for the 2.7-to-4.0 path.
		return Constants.masterDataTablesFor27_40;
	}

}
