/*
 * Decides, table by table, whether a table is left out of the migration, copied by a dedicated
 * handler, or handled by the behaviour inherited from V20ToV25Migrator, whose constructor receives
 * the same Properties. The Properties also carry the keystore path, keystore password and
 * TKLM_TIP_HOME values that the key, certificate, certificate-relation and device-type-attribute
 * handlers need.
 */
package com.ibm.sklm.data.mig.v10v25;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.common.ITableDataMigrator;
import com.ibm.sklm.data.mig.common.PropertyConstants;
import com.ibm.sklm.data.mig.v20v25.V20ToV25Migrator;

import java.util.Properties;

public class V10ToV25Migrator extends V20ToV25Migrator {

	/**
	 * Names here are compared with table names exactly and case-sensitively by skipTable, so
	 * adding a constant makes the table of that exact name be skipped.
	 */
	private enum SKIP_TABLES_V1
		{ KMT_BACKUP, KMT_CLIENT, KMT_KEYSTR, KMT_CLIENT_KEY_CERT_LIST, KMT_DEVAUDIT, KMT_TEMPL, KMT_METADATA, KMT_DEVICE_TYPE, KMT_KMIP_ATTR_APPINFO, KMT_KMIP_ATTR_CERTISSUER, KMT_KMIP_ATTR_CERTSUBJECT, KMT_KMIP_ATTR_CRYPTOPARAMS, KMT_KMIP_ATTR_CUSTOM, KMT_KMIP_ATTR_DIGEST, KMT_KMIP_ATTR_LINK, KMT_KMIP_ATTR_NAME, KMT_KMIP_ATTR_OBJECTGROUP, KMT_KMIP_GLOBAL_NAMES, KMT_KMIP_OBJECT_OPAQUE, KMT_KMIP_OBJECT_SECRET_DATA, KMT_KMIP_OBJECT_TEMPLATE, KMT_KMIP_OBJECT_TEMPLATE_BODY, KMT_LICENSE, KMT_MACHINE, KMT_MACHINE_DEVICE, KMT_NOTIFICATIONS, KMT_NOTIFICATION_POLICY }
	
	public V10ToV25Migrator(Properties p) {
		super(p);
	}

	/**
	 * Linear scan over SKIP_TABLES_V1. Unlike needsCustomDataHandler, it neither trims nor ignores
	 * case, so "kmt_backup" or "KMT_BACKUP " is not skipped.
	 */
	protected boolean skipTable(String tableName) {
		SKIP_TABLES_V1 tables[] = SKIP_TABLES_V1.values();
		for ( int i=0; i<tables.length; i++ )
		{
			if ( tables[i].name().equals(tableName) )
				return true;
		}
		return false;
	}

	
	/**
	 * A null or blank name returns true. Otherwise the trimmed name is compared case-insensitively
	 * with every V10TOV25_CUSTOM_DATA_TABLES constant.
	 */
	protected boolean needsCustomDataHandler(String tableName) {
		if ( ( tableName == null ) || (tableName.trim().length() == 0 ) )
			return true;
		tableName = tableName.trim();
		Constants.V10TOV25_CUSTOM_DATA_TABLES tables[] = Constants.V10TOV25_CUSTOM_DATA_TABLES.values();
		for ( int i=0; i<tables.length; i++ )
		{
			if ( tables[i].name().equalsIgnoreCase(tableName) )
				return true;
		}		
		return false;
	}

	
	/**
	 * Builds a new handler on every call, or returns null when no branch matches. The KMT_KEY and
	 * KMT_CERT checks ignore case, while the TGT_DB_TABLES checks below use exact equals, so those
	 * tables are matched only by their exact upper-case names.
	 */
	@Override
	protected ITableDataMigrator getCustomDataHandler(String tableName, Properties p) {
		if ( tableName.equalsIgnoreCase(Constants.V10TOV25_CUSTOM_DATA_TABLES.KMT_KEY.name() ))
		{
			V1KeyDataHandler keyHandler = new V1KeyDataHandler(); 
			// p.get(...).toString() throws NullPointerException when KEYSTORE_FILE_PATH or
			// KEYSTORE_PASSWORD is absent, whereas getProperty for TKLM_TIP_HOME just passes null
			// through.
			keyHandler.addCustomProperty(PropertyConstants.KEYSTORE_FILE_PATH.name(), p.get(PropertyConstants.KEYSTORE_FILE_PATH.name()).toString() );
			keyHandler.addCustomProperty(PropertyConstants.KEYSTORE_PASSWORD.name(), p.get(PropertyConstants.KEYSTORE_PASSWORD.name()).toString() );
			keyHandler.addCustomProperty(PropertyConstants.TKLM_TIP_HOME.name(), p.getProperty(PropertyConstants.TKLM_TIP_HOME.name()) );
			return keyHandler;
		}
		
		if ( tableName.equalsIgnoreCase(Constants.V10TOV25_CUSTOM_DATA_TABLES.KMT_CERT.name() ))
		{
			V1CertDataHandler certHandler = new V1CertDataHandler(); 
			certHandler.addCustomProperty(PropertyConstants.KEYSTORE_FILE_PATH.name(), p.get(PropertyConstants.KEYSTORE_FILE_PATH.name()).toString() );
			certHandler.addCustomProperty(PropertyConstants.KEYSTORE_PASSWORD.name(), p.get(PropertyConstants.KEYSTORE_PASSWORD.name()).toString() );
			certHandler.addCustomProperty(PropertyConstants.TKLM_TIP_HOME.name(), p.getProperty(PropertyConstants.TKLM_TIP_HOME.name()) );
			return certHandler;
		}
		
		if ( tableName.equalsIgnoreCase(Constants.V10TOV25_CUSTOM_DATA_TABLES.KMT_DEVICE.name() ))
			return new V1DeviceDataHandler(); 
 
		if ( Constants.TGT_DB_TABLES.KMT_GROUP_MEMBERS.name().equals(tableName)) 
			return new V1GroupMembersDataHandler(); 
 
		if ( Constants.TGT_DB_TABLES.KMT_GROUP.name().equals(tableName)) 
			return new V1GroupDataHandler(); 
		
		if ( Constants.TGT_DB_TABLES.KMT_KEYSTR_RN.name().equals(tableName)) 
			return new V1KeyRelationHandler(); 
		
		if ( Constants.TGT_DB_TABLES.KMT_CERTSTR_RN.name().equals(tableName)) 
		{
			V1CertRelationHandler certRelnHandler = new V1CertRelationHandler(); 
			// V1CertRelationHandler reads TKLM_TIP_HOME in loadV1Config to locate the config file
			// holding the SSL and drive default aliases.
			certRelnHandler.addCustomProperty(PropertyConstants.TKLM_TIP_HOME.name(), p.getProperty(PropertyConstants.TKLM_TIP_HOME.name()) );
			return certRelnHandler;
		}

		if ( Constants.TGT_DB_TABLES.KMT_SCH_TASK.name().equals(tableName)) 
			return new V1SchedulerTaskDataHandler(); 

		if ( Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE_ATTRIBUTES.name().equals(tableName)) 
		{
			V1DevicTypeAttributedataHandler attDataHandler = new V1DevicTypeAttributedataHandler();
			attDataHandler.addCustomProperty(PropertyConstants.TKLM_TIP_HOME.name(), p.getProperty(PropertyConstants.TKLM_TIP_HOME.name()) );
			return attDataHandler; 
		}
		
		return null;
	}
}
