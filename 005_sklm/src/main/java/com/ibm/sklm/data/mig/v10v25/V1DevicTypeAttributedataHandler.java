/*
 * Reads settings from a properties file found under a home directory given as a custom property,
 * and writes them as attribute rows for device type IDs 1, 2 and 3 into the target attribute
 * table; the source connection and table names passed to migrateData are not used. migrateData
 * first loads the file into v1ConfigProps and then calls migrateConfigDataToDB, which reads that
 * field, so the load must come first. For each device type a Properties map is built and handed to
 * addValues, which inserts only attribute names not yet stored for that type, so running the
 * migration again does not duplicate attribute names.
 */
package com.ibm.sklm.data.mig.v10v25;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.common.PropertyConstants;
import com.ibm.sklm.data.mig.v20v25.GenericTableDataMigrator;
import com.ibm.sklm.im.helper.Util;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;

public class V1DevicTypeAttributedataHandler extends GenericTableDataMigrator {

	/**
	 * Keys looked up in the loaded properties file; the two alias keys and the symmetric key set
	 * key are also reused unchanged as attribute names in the target table.
	 */
	private static final String CONF_DSK8K_ACCEPT_UNKNOWN_DRIVES = "ds8k.acceptUnknownDrives";
	private static final String CONF_ACCEPT_UNKNOWN_DRIVES = "drive.acceptUnknownDrives";
	private static final String CONF_DRIVE_DEFAULT_ALIAS1 = "drive.default.alias1";
	private static final String CONF_DRIVE_DEFAULT_ALIAS2 = "drive.default.alias2";
	private static final String CONF_SYMMETRIC_KEYSET = "symmetricKeySet";
	
	/**
	 * Attribute name under which both accept-unknown flags are stored, as "1" or "0", for each
	 * device type.
	 */
	public static final String ACCEPT_UNKNOWN_DRIVES_IN_DB = "device.AutoPendingAutoDiscovery";
	
	// Statements
	protected static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE_ATTRIBUTES.name();	
	/**
	 * Parameter order is name, value, device type ID, UUID, and addValues binds positions 1 to 4
	 * in exactly that order.
	 */
	protected static final String INSERT_SQL =
			"INSERT INTO " + TABLE_NAME + " ("
			+ "ATTR_NAME, "
			+ "ATTR_VALUE, "
			+ "DEVICE_TYPE_ID, "
			+ "UUID) VALUES (?, ?, ?, ?)";
	
	// Members
	private java.util.Properties v1ConfigProps;
	
	/**
	 * @throws Exception
	 * @see com.ibm.sklm.data.mig.v20v25.GenericTableDataMigrator#migrateData(java.lang.String, java.lang.String, java.sql.Connection, java.sql.Connection)
	 */
	@Override
	public void migrateData(String sourceTable, String targetTable, Connection sourceDBConnection, Connection targetDBConnection) throws Exception {
		
		// loadV1Config leaves v1ConfigProps empty rather than null when nothing can be read, so
		// migrateConfigDataToDB still runs and writes the "0" flags.
		loadV1Config();
		migrateConfigDataToDB(targetDBConnection);
	}
	
	/**
	 * Each flag becomes "1" only when its setting equals "true" in any letter case, and "0" when
	 * it is missing or has any other value; for example "TRUE" gives "1" while "yes" or an absent
	 * key gives "0".
	 */
	private void migrateConfigDataToDB(Connection targetDBConnection) throws Exception {

		String acceptUnknownDrivesValue = v1ConfigProps.getProperty(CONF_ACCEPT_UNKNOWN_DRIVES);
		String acceptUnknownDS8KDrivesValue = v1ConfigProps.getProperty(CONF_DSK8K_ACCEPT_UNKNOWN_DRIVES);
		String symmetricKeySetValue = v1ConfigProps.getProperty(CONF_SYMMETRIC_KEYSET);
		String defaultAlias1Value = v1ConfigProps.getProperty(CONF_DRIVE_DEFAULT_ALIAS1);
		String defaultAlias2Value = v1ConfigProps.getProperty(CONF_DRIVE_DEFAULT_ALIAS2);
		// The values that should be set in DB
		String acceptUnknownDrivesValueToSet = null;
		String acceptUnknownDS8KDrivesValueToSet = null;

		log("Accept unknown drive configuration settings " + acceptUnknownDrivesValue + " " + acceptUnknownDS8KDrivesValue);
		
		if (acceptUnknownDrivesValue != null && acceptUnknownDrivesValue.equalsIgnoreCase("true") ) {
			acceptUnknownDrivesValueToSet = "1";
		} else {
			acceptUnknownDrivesValueToSet = "0";
		}
		log("Accept unknown drive configuration setting " + acceptUnknownDrivesValueToSet);
		
		if (acceptUnknownDS8KDrivesValue != null && acceptUnknownDS8KDrivesValue.equalsIgnoreCase("true") ) {
			acceptUnknownDS8KDrivesValueToSet = "1";
		} else {
			acceptUnknownDS8KDrivesValueToSet = "0";
		}	
		log("Accept unknown DS8K drive configuration setting " + acceptUnknownDS8KDrivesValueToSet);
		
		// Type 1 gets the general flag plus any default aliases, type 2 the general flag plus any
		// symmetric key set, and type 3 the separate flag read from the ds8k key.
		for (int deviceTypeID = 1; deviceTypeID<4; deviceTypeID ++) {
		
			int id = deviceTypeID;
			java.util.Properties props = new java.util.Properties();
			if (id == 1) {
				props.put(V1DevicTypeAttributedataHandler.ACCEPT_UNKNOWN_DRIVES_IN_DB, acceptUnknownDrivesValueToSet);
				// The null checks matter because Properties inherits Hashtable.put, which throws
				// NullPointerException on a null value, so absent settings are simply left out.
				if(defaultAlias1Value!=null){
					props.put(CONF_DRIVE_DEFAULT_ALIAS1, defaultAlias1Value);
				}
				if(defaultAlias2Value!=null){
					props.put(CONF_DRIVE_DEFAULT_ALIAS2, defaultAlias2Value);
				}
				
			} else if (id == 2) {
				props.put(V1DevicTypeAttributedataHandler.ACCEPT_UNKNOWN_DRIVES_IN_DB, acceptUnknownDrivesValueToSet);
				if(symmetricKeySetValue!=null)
					props.put(CONF_SYMMETRIC_KEYSET, symmetricKeySetValue);
			} else if (id == 3) {
				props.put(V1DevicTypeAttributedataHandler.ACCEPT_UNKNOWN_DRIVES_IN_DB, acceptUnknownDS8KDrivesValueToSet);
			} else {
				log("device type id = " + id + " is outside the range. Do not set update the " + TABLE_NAME +" TABLE" );
			}
			// Add the values to the table
			addValues(targetDBConnection, id, props);
		}

	}

	/**
	 * UUIDs take the form "DTATTR-<id>-<n>", where n starts at 1 on each call and advances only
	 * when a row is actually inserted; for example, type 1 with three new keys yields DTATTR-1-1,
	 * DTATTR-1-2 and DTATTR-1-3.
	 */
	private void addValues(Connection targetDBConnection, int id, java.util.Properties props) throws Exception {
		PreparedStatement pstmnt = targetDBConnection.prepareStatement(INSERT_SQL);
		String uuidPrefix = "DTATTR-" + id + "-";
		int index = 1;
		if (id!=-1) {
			Statement stmnt = targetDBConnection.createStatement();
			Enumeration<?> keys = props.propertyNames();
			ResultSet rs = null;
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();

				// Only insert attributes that are not already present for this device type
				rs =  stmnt.executeQuery("Select UUID from " + TABLE_NAME + " where ATTR_NAME = '" + key +"' AND DEVICE_TYPE_ID = " + id);
				// An empty lookup result means the attribute is not yet present for this type, so
				// only then is the insert bound and run.
				if(!rs.next()){
					pstmnt.setObject(1, key);
					pstmnt.setObject(2, props.getProperty(key));
					pstmnt.setObject(3, id);
					pstmnt.setObject(4, uuidPrefix + index++);
					pstmnt.execute();
				}
			}
		}
	}

	/**
	 * Exceptions are logged and not rethrown, so any failure here leaves v1ConfigProps empty or
	 * partly loaded, and the migration continues with the defaults derived from missing keys.
	 */
	private void loadV1Config()
	{
		java.io.File file = null;
		FileInputStream In = null;
		
		try
		{
			// Created before any step that can fail, so the field is never null after this method,
			// even if the home property is absent or the file does not exist.
			v1ConfigProps = new java.util.Properties();
			String key = PropertyConstants.TKLM_TIP_HOME.name();
			if(containsCustomProperty(key)){
				String value = (String) getCustomProperty(key);
				// The home path from the custom property is normalised by Util.formatPath and
				// joined with a fixed relative path to the settings file.
				file = new java.io.File(Util.formatPath(value) + "/products/tklm/config/TKLMgrConfig.properties");
				
				if(file.isFile()) {
					In = new FileInputStream(file);
					v1ConfigProps.load(In);
					In.close();
				}	
			}
		}catch (Exception e) {
			logException(e);
		}
	}
}
