/*
 * After the generic table copy in super.migrateData, adds a fixed set of default device-type
 * attribute rows to KMT_DEVICE_TYPE_ATTRIBUTES in the target database. Each attribute names its
 * device type by NAME. getDeviceTypeId turns that name into the KMT_DEVICE_TYPE UUID and caches it
 * in name2IdMap. addDeviceTypeAttrs skips an attribute when the type is not in the target or a row
 * with the same attribute name and type id already exists. Otherwise it inserts the row with a
 * generated "DTATTR-" UUID. Because the defaults are added after the generic copy, the existence
 * check also sees rows written by that copy.
 */
package com.ibm.sklm.data.mig.v20v25;

import com.ibm.sklm.data.mig.common.Constants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2DeviceTypeAttributeDataHandler extends GenericTableDataMigrator{
	/**
	 * Used only in the existence query, so it must name the same table that INSERT_SQL writes to.
	 */
	protected static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE_ATTRIBUTES.name();
	/**
	 * Placeholder order is name, value, type id, UUID, and addDeviceTypeAttrs binds parameters 1
	 * to 4 in exactly that order.
	 */
	protected static final String INSERT_SQL = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES (ATTR_NAME, ATTR_VALUE, DEVICE_TYPE_ID, UUID) VALUES (?, ?, ?, ?)";

	/**
	 * Attribute names stored in ATTR_NAME; they are also the keys of the duplicate check, so
	 * changing one makes existing rows invisible to that check.
	 */
	protected static final String ENABLE_KMIP_DEL_ATTR = "enableKMIPDelete";
	protected static final String FALSE_VAL = "false";
	protected static final String ADD_NEW_CERTS_ATTR = "AddNewCertsToPending";
	protected static final String ENABLE_MACHINE_AFF_ATTR = "device.enableMachineAffinity";
	protected static final String AUTO_PENDINg_ATTR = "device.AutoPendingAutoDiscovery";
	
	/**
	 * Device type names; each must equal a NAME value in the target KMT_DEVICE_TYPE or its
	 * attributes are silently skipped.
	 */
	protected static final String DT_UNKNOWN = "UNKNOWN";
	protected static final String DT_3592  = "3592"; 
	protected static final String DT_LTO = "LTO"; 
	protected static final String DT_DS8000 = "DS8000";
	protected static final String DT_DS5000 = "DS5000";
	protected static final String DT_GENERIC = "GENERIC";
	protected static final String DT_UNSET = "UNSET";
	protected static final String DT_SSLSERVER = "SSLSERVER";
	protected static final String DT_SSLCLIENT = "SSLCLIENT";
	protected static final String DT_IKEV2SERVER = "IKEV2SERVER";
	protected static final String DT_IKEV2CLIENT = "IKEV2CLIENT";
	protected static final String DT_CONFLICTED = "CONFLICTED";
	protected static final String DT_BRCD_ENCRYPTOR = "BRCD_ENCRYPTOR";
	protected static final String DT_ONESECURE = "ONESECURE";
	protected static final String DT_ETERNUS_DX = "ETERNUS_DX";
	protected static final String DT_IBM_SYSTEM_X_SED = "IBM_SYSTEM_X_SED";
	protected static final String DT_XIV = "XIV";
	protected static final String DT_GPFS = "GPFS";	
	
	/**
	 * Cache from device type name to UUID, created fresh by addDeviceTypeAttrs; getDeviceTypeId
	 * dereferences it, so it must not be called before that.
	 */
	protected Map<String, Integer> name2IdMap = null;
	
	@Override
	public void migrateData(String srcTable, String targetTable, Connection srcConn, Connection targetConn) throws Exception {
		super.migrateData(srcTable, targetTable, srcConn, targetConn);
		addDeviceTypeAttrs(targetConn, getDeviceTypeAttributesForV25());
	}
	
	private void addDeviceTypeAttrs(Connection conn, List<DeviceTypeAttribute> devAttrs) throws Exception {
		name2IdMap = new HashMap<>();
		PreparedStatement insPS = conn.prepareStatement(INSERT_SQL);
		// Counts inserted rows only, so skipped attributes use no number.
		int seq = 1;
		String uuidPrefix = "DTATTR-";
		for(DeviceTypeAttribute attr : devAttrs) {			
			int deviceTypeId = getDeviceTypeId(attr.getDeviceTypeName(), conn);
			// getDeviceTypeId returns -1 when the type name has no row in KMT_DEVICE_TYPE.
			if (deviceTypeId == -1) { // device type not found in target table
				continue;
			}
			// Check if record already exists for a deviceType and attrName
			String selectQuery = "Select UUID from " + TABLE_NAME + " where ATTR_NAME = '" + attr.getAttributeName() + "' AND DEVICE_TYPE_ID = " + deviceTypeId;
			// Any row for this type id and attribute name counts as existing, whatever its value,
			// so existing values are kept.
			Statement stmt = conn.createStatement();
			ResultSet attrRes = stmt.executeQuery(selectQuery);
			if (attrRes.next()) { // record already exists! 
				continue;
			}
			
			insPS.setObject(1, attr.getAttributeName());
			insPS.setObject(2, attr.getAttributeValue());
			insPS.setObject(3, deviceTypeId);
			// Example: if the first two attributes are skipped and the third is inserted, it gets
			// "DTATTR-1" and the next insert gets "DTATTR-2".
			insPS.setObject(4, uuidPrefix+seq);
			insPS.execute();
			seq++;
		}
		
	}
	
	/**
	 * Returns the cached id when present; otherwise queries KMT_DEVICE_TYPE by NAME and caches a
	 * hit.
	 */
	private int getDeviceTypeId(String deviceTypeName, Connection conn) throws Exception{
		if (name2IdMap.containsKey(deviceTypeName)) {
			return name2IdMap.get(deviceTypeName);
		}
		String stmt = "Select UUID from KMT_DEVICE_TYPE Where NAME = '" + deviceTypeName + "'";
		Statement smt = conn.createStatement();
		ResultSet devRes = smt.executeQuery(stmt);
		if (devRes.next()) {
			// UUID is read as an int, and that value becomes DEVICE_TYPE_ID in the attribute rows.
			int id= devRes.getInt(1);
			name2IdMap.put(deviceTypeName, id);
			return id;
		}
		// Misses are not cached, so each later attribute for an absent type queries the database
		// again.
		return -1;
	}
	
	
	/**
	 * Builds 33 entries in insertion order. enableKMIPDelete is set to "false" for 17 types. GPFS
	 * gets AddNewCertsToPending "false" instead. Five types get machine affinity "false", and ten
	 * get the auto-pending attribute "0".
	 */
	private List<DeviceTypeAttribute> getDeviceTypeAttributesForV25(){
		List<DeviceTypeAttribute> devAttrs = new ArrayList<>();
		devAttrs.add(new DeviceTypeAttribute(DT_UNKNOWN, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_3592, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_LTO, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_DS8000, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_DS5000, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_GENERIC, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_UNSET, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_SSLSERVER, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_SSLCLIENT, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_IKEV2SERVER, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_IKEV2CLIENT, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_CONFLICTED, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_BRCD_ENCRYPTOR, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_ONESECURE, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));		
		devAttrs.add(new DeviceTypeAttribute(DT_ETERNUS_DX, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_IBM_SYSTEM_X_SED, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_XIV, ENABLE_KMIP_DEL_ATTR, FALSE_VAL));			
		// GPFS is the only type here given AddNewCertsToPending and is not given enableKMIPDelete.
		devAttrs.add(new DeviceTypeAttribute(DT_GPFS, ADD_NEW_CERTS_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_DS5000, ENABLE_MACHINE_AFF_ATTR, FALSE_VAL));		
		devAttrs.add(new DeviceTypeAttribute(DT_ONESECURE, ENABLE_MACHINE_AFF_ATTR, FALSE_VAL));		
		devAttrs.add(new DeviceTypeAttribute(DT_ETERNUS_DX, ENABLE_MACHINE_AFF_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_IBM_SYSTEM_X_SED, ENABLE_MACHINE_AFF_ATTR, FALSE_VAL));
		devAttrs.add(new DeviceTypeAttribute(DT_XIV, ENABLE_MACHINE_AFF_ATTR, FALSE_VAL));
		// The auto-pending default is the string "0", not FALSE_VAL, because ATTR_VALUE is stored
		// as given.
		devAttrs.add(new DeviceTypeAttribute(DT_3592, AUTO_PENDINg_ATTR, "0"));
		devAttrs.add(new DeviceTypeAttribute(DT_LTO, AUTO_PENDINg_ATTR, "0"));
		devAttrs.add(new DeviceTypeAttribute(DT_DS8000, AUTO_PENDINg_ATTR, "0"));
		devAttrs.add(new DeviceTypeAttribute(DT_DS5000, AUTO_PENDINg_ATTR, "0"));
		devAttrs.add(new DeviceTypeAttribute(DT_BRCD_ENCRYPTOR, AUTO_PENDINg_ATTR, "0"));
		devAttrs.add(new DeviceTypeAttribute(DT_ONESECURE, AUTO_PENDINg_ATTR, "0"));
		devAttrs.add(new DeviceTypeAttribute(DT_ETERNUS_DX, AUTO_PENDINg_ATTR, "0"));
		devAttrs.add(new DeviceTypeAttribute(DT_IBM_SYSTEM_X_SED, AUTO_PENDINg_ATTR, "0"));
		devAttrs.add(new DeviceTypeAttribute(DT_XIV, AUTO_PENDINg_ATTR, "0"));		
		devAttrs.add(new DeviceTypeAttribute(DT_GPFS, AUTO_PENDINg_ATTR, "0"));
		
		
		return devAttrs;
	}
}
