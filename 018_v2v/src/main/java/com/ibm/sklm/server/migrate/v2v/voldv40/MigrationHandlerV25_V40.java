/*
 * Chooses, table by table, how SKLM_V25 backup data is restored into an SKLM_V40 schema.
 * needsCustomDataHandler first decides whether a table needs special handling. Tables that need it
 * are sent by getDataHandlerObject to a table-specific handler, and every other table gets a plain
 * GenericTableDataHandler. skipTable drops every table named in SKIP_TABLES. The constructor
 * extends the inherited sequenceOfRestore30 with the client policy tables.
 */
package com.ibm.sklm.server.migrate.v2v.voldv40;

import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericIgnoreLastUpdateTimestampDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericTableDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.V2SchedulerTaskDataHandler;
import com.ibm.sklm.server.migrate.v2v.v25v26.KMTClientDataHandler;
import com.ibm.sklm.server.migrate.v2v.voldv30.KmtCryptoParamsHandler;
import com.ibm.sklm.server.migrate.v2v.voldv301.MigrationHandlerV25_V301;
import com.ibm.tklm.common.exception.KLMException;

import java.util.Properties;

/*
 * This class is to handle the restore operation for version 40
 * Used at the time of restore operation
 */
public class MigrationHandlerV25_V40 extends MigrationHandlerV25_V301{
	
	/**
	 * These are instance fields, and only the two getters below read them.
	 */
	public String tklmTargetVersion = "SKLM_V40";
	public String tklmSourceVersion="SKLM_V25";
	
	/**
	 * skipTable compares these constant names to the table name exactly and case-sensitively.
	 */
	protected static enum SKIP_TABLES{KMT_NOTIFICATIONS,KMT_NOTIFICATION_POLICY,
		KMT_TEMPL,KMT_KEYSTR,KMT_OBJECT,KMT_OBJECT_CLIENT_RN,
		KMT_KMIP_CLIENT_ENCRYPT_DECRYPT,KMT_KEY_GROUPS,KMT_KEY_GROUP_MEMBERS,
		KMT_CFGT_INSTDETAILS,KMT_ALIAS_HANDLE,KMT_EXPORT_KEYGROUP_SUMMARY,
		KMT_CONFLICT_CHANGES,KMT_MM_INSTANCE,KMT_MM_INSTANCE_STATUS,KMT_MM_AGENT_TRUSTSTORE,
		KMT_KMIP_WRAPDATA,KMT_CHANGESET_TRACK,KMT_KMIP_ATTR_HSMATTRIBUTES,
		KMT_MASTER_KEY_MGMT,KMT_DEVICE_TYPE_MASTER_KEY,KMT_CLIENT_POLICY,
		KMT_CLIENT_POLICY_ACCESS,KMT_CLIENT_USERS};
		
	public MigrationHandlerV25_V40() 
			throws KLMException {
		 
		super( );
		System.out.println("MigrationHandlerV25_V40 initialized");
		// These calls run after super(), so the parent constructor has finished setting up
		// sequenceOfRestore30 before the three client policy tables are added.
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
		// The default here is GenericTableDataHandler, not the last-update-timestamp-ignoring
		// handler that getDataHandlerObject falls back to.
		if(needsCustomDataHandler(tableName)) {
			return getCustomDataHandler(tableName, this.properties);
		} else
			return new GenericTableDataHandler();
	}
	
	
	@Override
	protected ITableDataHandler  getCustomDataHandler(String tableName, Properties props) {
		return (ITableDataHandler )getDataHandlerObject(tableName);
	}

	@Override
	public Object getDataHandlerObject(String tableName) {
		
		// The checks differ in case rules. The secret data, KMT_CLIENT and crypto params checks
		// ignore case, while the scheduler task check and the managed-object check use exact
		// equals. For example, "kmt_key" misses the KmtManageObjectsHandler branch and gets
		// GenericIgnoreLastUpdateTimestampDataHandler.
		if (tableName.equalsIgnoreCase("KMT_KMIP_OBJECT_SECRET_DATA")) {
			System.out.println("KMT_OBJ_SECRET_DATA : SecretDataBackupHandler25_26");
			return new SecretDataBackupHandler25_40();
			
		} else if (tableName.equalsIgnoreCase("KMT_CLIENT")) {
			System.out.println("KMT_CLIENT : KMTClientDataHandler returned");
			return new KMTClientDataHandler();
		} else if (Constants.TGT_DB_TABLES.KMT_SCH_TASK.name().equals(tableName)) {
			System.out.println("KMT_SCH_TASK : V2SchedulerTaskDataHandler");
			return new V2SchedulerTaskDataHandler();
		} else if (tableName.equalsIgnoreCase(KMT_KMIP_ATTR_CRYPTOPARAMS)) {
			System.out.println("KMT_KMIP_ATTR_CRYPTOPARAMS : KmtCryptoParamsHandler");
			return new KmtCryptoParamsHandler();

		} else if (Constants.TGT_DB_TABLES.KMT_KEY.name().equals(tableName) ||
				Constants.TGT_DB_TABLES.KMT_CERT.name().equals(tableName) ||
				Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_OPAQUE.name().equals(tableName) ||
				Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name().equals(tableName)) {
			// Key, certificate, opaque object and device type rows get the default for the new
			// DEVICE_TYPE_ID column.
			return new KmtManageObjectsHandler();
		}else{
			// Any table matched by none of the branches above ends up here.
			return new GenericIgnoreLastUpdateTimestampDataHandler();
		}
	}

	// null or blank table names are routed to the custom handler as well
	@Override
	protected boolean needsCustomDataHandler(String tableName) {
		
		if (tableName == null || tableName.trim().length()==0)
			return true;
		
		// Trimming lets " KMT_CLIENT " match as well, and the comparison below also ignores case.
		tableName = tableName.trim();
		
		Constants.V25TOV40_CUSTOM_DATA_TABLES[] tbls = Constants.V25TOV40_CUSTOM_DATA_TABLES.values();
		
		// This is a linear scan over the enum constants, so it returns true on the first match and
		// false when nothing matches.
		for (int i = 0; i< tbls.length; i++) {
			if(tbls[i].name().equalsIgnoreCase(tableName))
				return true;
		}
		return false;
	}
	
	@Override
	public String[] getMasterTableDetails() {
		return Constants.masterDataTablesFor40;
	}
	
	@Override
	public boolean skipTable(String tableName) {
		// A null tableName returns false, because name().equals(null) is false for every constant.
		SKIP_TABLES[] tbls = SKIP_TABLES.values();
		for(int i=0;i <tbls.length;i++) {
			if(tbls[i].name().equals(tableName))
				return true;
		}
		return false;
	}
	
}
