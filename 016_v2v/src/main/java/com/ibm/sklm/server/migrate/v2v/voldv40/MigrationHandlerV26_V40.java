/*
 * Maps each table restored in an SKLM V26 to V40 migration to the handler that converts its rows,
 * and reports the version pair and the master table list. Restore order and all other behaviour
 * come from MigrationHandlerV26_V301. The constructor appends three client policy and user tables
 * to the inherited sequenceOfRestore30 list. getDataHandler chooses a handler by exact,
 * case-sensitive table name and builds a new one on every call.
 */
package com.ibm.sklm.server.migrate.v2v.voldv40;

import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericIgnoreLastUpdateTimestampDataHandler;
import com.ibm.sklm.server.migrate.v2v.voldv30.KmtCryptoParamsHandler;
import com.ibm.sklm.server.migrate.v2v.voldv301.MigrationHandlerV26_V301;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

/**
 * This is the class for migration from SKLM V26 to SKLM V40
 *
 */

public class MigrationHandlerV26_V40 extends MigrationHandlerV26_V301{

		/**
		 * This is debug object which is used for debug logging.
		 */

		KMSDebug debug = KMSDebug.getInstance();

	    /**
	     * getSourceVersion and getTargetVersion below return these public fields, and
	     * MigrationHandlerV26_V41 reassigns the target after this constructor has run.
	     */
	    public String tklmTargetVersion = "SKLM_V40";
	    public String tklmSourceVersion = "SKLM_V26";

		public MigrationHandlerV26_V40() throws KLMException {	
	        System.out.println("MigrationHandlerV26_V40 initialized");
	    	// The superclass constructor has already run, so these three names go at the end of
	    	// sequenceOfRestore30, after whatever it added.
	    	sequenceOfRestore30.add("KMT_CLIENT_POLICY");
	    	sequenceOfRestore30.add("KMT_CLIENT_POLICY_ACCESS");
	    	sequenceOfRestore30.add("KMT_CLIENT_USERS");
		}

	    /*
	     * (non-Javadoc)
	     * @see
	     * com.ibm.sklm.server.migrate.v2v.common.IMigrationHandler#getSourceVersion
	     * ()
	     */
	    public String getSourceVersion() {
	        return this.tklmSourceVersion;
	    }

	    /*
	     * (non-Javadoc)
	     * @see
	     * com.ibm.sklm.server.migrate.v2v.common.IMigrationHandler#getTargetVersion
	     * ()
	     */
	    public String getTargetVersion() {
	        return this.tklmTargetVersion;
	    }

	    /*
	     * (non-Javadoc)
	     * @see
	     * com.ibm.sklm.server.migrate.v2v.common.IMigrationHandler#getDataHandler(
	     * java.lang.String)
	     */

	    public ITableDataHandler getDataHandler(String tableName) {
	        // The match uses equals, so a null name, or one that differs in case or has extra
	        // spaces, falls through to the generic handler.
	        if (Constants.TGT_DB_TABLES.KMT_KMIP_ATTR_CRYPTOPARAMS.name().equals(tableName)) {
	            System.out.println("KMT_KMIP_ATTR_CRYPTOPARAMS : KmtCryptoParamsHandler");
	            return new KmtCryptoParamsHandler();
	        } else if (Constants.TGT_DB_TABLES.KMT_KEY.name().equals(tableName) 
	               || Constants.TGT_DB_TABLES.KMT_CERT.name().equals(tableName) 
	               || Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_OPAQUE.name().equals(tableName) 
	               || Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_SECRET_DATA.name().equals(tableName) 
	               || Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name().equals(tableName)) {
	        	System.out.println("KMTManagedObjectsdataHandler : KmtCryptoParamsHandler");
	            // Key, certificate, opaque object, secret data and device type rows all share
	            // KmtManageObjectsHandler.
	            return new KmtManageObjectsHandler();
	        } else {
	            // Every other name, null included, gets a new
	            // GenericIgnoreLastUpdateTimestampDataHandler.
	            return new GenericIgnoreLastUpdateTimestampDataHandler();
	        }
	    }
    
	    /*
	     * (non-Javadoc)
	     *
	     * @see com.ibm.sklm.server.migrate.v2v.common.IMigrationHandler#
	     * getMasterTableDetails()
	     */
	    public String[] getMasterTableDetails() {
		// Uses the V40 master table array from Constants instead of defining its own.
		return Constants.masterDataTablesFor40;
	    }
}
