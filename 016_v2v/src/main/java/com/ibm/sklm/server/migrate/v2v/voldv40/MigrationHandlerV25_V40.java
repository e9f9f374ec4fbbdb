package com.ibm.sklm.server.migrate.v2v.voldv40;

import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericIgnoreLastUpdateTimestampDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericTableDataHandler;
import com.ibm.sklm.server.migrate.v2v.v25v26.KMTClientDataHandler;
import com.ibm.sklm.server.migrate.v2v.voldv30.KmtCryptoParamsHandler;
import com.ibm.sklm.server.migrate.v2v.voldv301.MigrationHandlerV25_V301;
import com.ibm.tklm.common.exception.KLMException;

import java.util.Properties;

/**
 * This is the class for migration from SKLM V25
 * to SKLM V40
 *
 */
public class MigrationHandlerV25_V40 extends MigrationHandlerV25_V301 {

    /**
     * getSourceVersion and getTargetVersion return these fields, so a subclass changes the
     * reported versions by assigning them in its constructor.
     */
    public String tklmTargetVersion = "SKLM_V40";
    public String tklmSourceVersion = "SKLM_V25";

    public MigrationHandlerV25_V40() throws KLMException {   
        System.out.println("MigrationHandlerV25_V40 initialized");
    	// The superclass constructor has already filled sequenceOfRestore30, so these three tables
    	// are appended after its entries and restored later.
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

    	// A null or blank table name counts as needing a custom handler. The props argument is
    	// ignored by the getCustomDataHandler override below.
    	if (this.needsCustomDataHandler(tableName)) {
    		return getCustomDataHandler(tableName,this.properties);
    	} else {
    		return new GenericTableDataHandler();
    	}

    }
    

	@Override
	protected ITableDataHandler getCustomDataHandler(String tableName,
			Properties props) {
		return (ITableDataHandler) getDataHandlerObject(tableName);
	}

	/**
	 * This method provides the data handler object based on the table name.
	 * Tables without a specific handler get a
	 * GenericIgnoreLastUpdateTimestampDataHandler.
	 * 
	 * @param tableName
	 *            is the table name
	 * @return the object of data handler
	 */
	public Object getDataHandlerObject(String tableName) {
		// The first three checks ignore case, but the KMT_KEY group below matches exact case only,
		// so "kmt_key" falls through to the generic handler.
		if (tableName.equalsIgnoreCase(Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_SECRET_DATA.name())) {
			System.out.println("KMT_OBJ_SECRET_DATA : SecretDataBackupHandler25_26");
			// On this V25 path, secret data gets its own handler rather than
			// KmtManageObjectsHandler.
			return new SecretDataBackupHandler25_40();
			
		} else if (tableName.equalsIgnoreCase("KMT_CLIENT")) {
			 System.out.println("KMT_CLIENT : KMTClientDataHandler returned");
		    return new KMTClientDataHandler();
		}else if(tableName.equalsIgnoreCase(KMT_KMIP_ATTR_CRYPTOPARAMS)){
			 System.out.println("KMT_KMIP_ATTR_CRYPTOPARAMS : KmtCryptoParamsHandler");
			return new KmtCryptoParamsHandler();
		} else if (Constants.TGT_DB_TABLES.KMT_KEY.name().equals(tableName) 
	               || Constants.TGT_DB_TABLES.KMT_CERT.name().equals(tableName) 
	               || Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_OPAQUE.name().equals(tableName) 
	               || Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name().equals(tableName)) {
	        return new KmtManageObjectsHandler();
		} else {
			// This is the fallback for every table without a specific branch, including the tables
			// listed in V25TOV40_CUSTOM_DATA_TABLES.
			return new GenericIgnoreLastUpdateTimestampDataHandler();
		}
	}
	
    /**
     * This verifies whether the given table is in the list of tables for which
     * custom data handlers are required. Ignores case and trailing spaces
     *
     * @param tableName
     *            is the table name
     * @return true if the given table is in the list tables that needs custom
     *         data handler, false otherwise
     */
    
    protected boolean needsCustomDataHandler(String tableName) {
		// Surrounding spaces are trimmed before the case-insensitive match, so " Foo " is compared
		// as "Foo".
		boolean result = false;
		if (tableName == null || tableName.trim().length() == 0) {
			result = true;
		} else {
			tableName = tableName.trim();
			Constants.V25TOV40_CUSTOM_DATA_TABLES tbls[] = Constants.V25TOV40_CUSTOM_DATA_TABLES
					.values();
			for (int i = 0; i < tbls.length; i++) {
				if (tbls[i].name().equalsIgnoreCase(tableName)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
    
    
    /*
     * (non-Javadoc)
     *
     * @see com.ibm.sklm.server.migrate.v2v.common.IMigrationHandler#
     * getMasterTableDetails()
     */
    public String[] getMasterTableDetails() {
	// This is the same master table list that MigrationHandlerV26_V40 returns.
	return Constants.masterDataTablesFor40;
    }

    /**
     * Tables skipped when migrating from V25
     */
    protected enum SKIP_TABLES {
    	/**
    	 * skipTable compares against these names with exact case and no trimming.
    	 */
    	KMT_NOTIFICATIONS,
    	KMT_NOTIFICATION_POLICY,
    	KMT_TEMPL,
    	KMT_KEYSTR,
    	KMT_OBJECT,
    	KMT_OBJECT_CLIENT_RN,
    	KMT_KMIP_CLIENT_ENCRYPT_DECRYPT,
    	KMT_KEY_GROUPS,
    	KMT_KEY_GROUP_MEMBERS,
    	KMT_CFGT_INSTDETAILS,
    	KMT_ALIAS_HANDLE,
    	KMT_EXPORT_KEYGROUP_SUMMARY,
    	KMT_CONFLICT_CHANGES,
    	KMT_MM_INSTANCE,
    	KMT_MM_INSTANCE_STATUS,
    	KMT_MM_AGENT_TRUSTSTORE,
    	KMT_KMIP_WRAPDATA,
    	KMT_CHANGESET_TRACK,
    	KMT_KMIP_ATTR_HSMATTRIBUTES,
    	KMT_MASTER_KEY_MGMT,
    	KMT_DEVICE_TYPE_MASTER_KEY,
    	KMT_CLIENT_POLICY,
    	KMT_CLIENT_POLICY_ACCESS,
    	KMT_CLIENT_USERS,
    	KMT_APP_ROLE,
    	KMT_APP_USER_GROUP,
    	KMT_APP_USERGROUP_MEMBERS,
    	KMT_APP_ROLE_MEMBERS,
    	KMT_TIMER_TASK

    }
    
    public boolean skipTable(String tableName){
    	for(SKIP_TABLES tbl : SKIP_TABLES.values()){
    		// A null tableName never matches, so it is not skipped.
    		if(tbl.name().equals(tableName))
    			return true;
    	}
    	
    	return false;
    }

}
