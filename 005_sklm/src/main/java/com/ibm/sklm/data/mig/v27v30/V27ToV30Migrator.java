/*
 * Customizes the inherited migrator through three hooks: which source tables to skip, which tables
 * need a custom data handler, and which handler object copies each such table.
 */
package com.ibm.sklm.data.mig.v27v30;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.common.ITableDataMigrator;
import com.ibm.sklm.data.mig.v25v26.KMTCertDataHandler;
import com.ibm.sklm.data.mig.v26v27.V26ToV27Migrator;

import java.util.Properties;

public class V27ToV30Migrator extends V26ToV27Migrator {

	
	public V27ToV30Migrator(Properties migProperties) {
		super(migProperties);
	}
	
	/**
	 * Returns a new handler on each call, matched by exact name: group members drop MEMSEQNO,
	 * KMT_CERT uses KMTCertDataHandler, device types and key groups add fixed rows after copying,
	 * and four tables use GenericTableDataMigrator2's timestamp fill; any other table gets null.
	 */
	@Override
	protected ITableDataMigrator getCustomDataHandler(String tableName,
			Properties migProperties) {
		
		if ( Constants.TGT_DB_TABLES.KMT_GROUP_MEMBERS.name().equals(tableName)) {
			
			return new V27KMTGroupMemberDataHandler();
		}  if ( Constants.TGT_DB_TABLES.KMT_CERT.name().equals(tableName)) {
			
			return new KMTCertDataHandler();
		} 	
		if ( Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name().equals(tableName)) {
			
			return new V27KMTDeviceTypeHandler();
		} 	
		if ( Constants.TGT_DB_TABLES.KMT_KEY_GROUPS.name().equals(tableName)) {
			
			return new V27KMTKeyGroupHandler();
		}		
		if ( Constants.TGT_DB_TABLES.KMT_CHANGESET_TRACK.name().equals(tableName)) {
			
			return new GenericTableDataMigrator2();
		}		
		if ( Constants.TGT_DB_TABLES.KMT_KMIP_WRAPDATA.name().equals(tableName)) {
			
			return new GenericTableDataMigrator2();
		}		
		if ( Constants.TGT_DB_TABLES.KMT_OBJECT_CLIENT_RN.name().equals(tableName)) {
			
			return new GenericTableDataMigrator2();
		}		
		if ( Constants.TGT_DB_TABLES.KMT_SCH_TASK.name().equals(tableName)) {
			
			return new GenericTableDataMigrator2();
		}	
		return null;
	}
	
	@Override
	protected boolean skipTable(String srcTable) {
		SKIP_TABLES_V27 [] tables = SKIP_TABLES_V27.values();
		for(int val = 0; val < tables.length; val++) {
			if (tables[val].name().equals(srcTable)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean needsCustomDataHandler(String table) {
		
		if ( null == table || table.trim().length() == 0) {
			return true;
		}
		String tmpTable = table.trim();
		Constants.V27TOV30_CUSTOM_DATA_TABLES [] tables = Constants.V27TOV30_CUSTOM_DATA_TABLES.values();
		int len = tables.length ;
		for (int i = 0 ; i < len; i++) {
			
			if ( tables[i].name().equalsIgnoreCase(tmpTable)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Source tables that skipTable leaves out of the copy.
	 */
	private static enum SKIP_TABLES_V27 {
		KMT_ALIAS_HANDLE, KMT_CFGT_INSTDETAILS,KMT_MM_INSTANCE,KMT_MM_INSTANCE_STATUS,KMT_MM_AGENT_TRUSTSTORE,
		KMT_MASTER_KEY_MGMT,KMT_DEVICE_TYPE_MASTER_KEY,KMT_KMIP_ATTR_HSMATTRIBUTES,
		KMT_CHANGESET_TRACK,KMT_KMIP_WRAPDATA,KMT_CLIENT_POLICY,KMT_CLIENT_POLICY_ACCESS, 
		KMT_CLIENT_USERS, KMT_APP_ROLE, KMT_APP_USER_GROUP, KMT_APP_USERGROUP_MEMBERS, 
		KMT_APP_ROLE_MEMBERS ;
	}
}
