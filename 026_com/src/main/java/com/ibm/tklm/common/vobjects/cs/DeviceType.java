/*
 * Represents one device type in a change set by its id, and gathers or removes the rows that
 * describe it. getDetailledRecords reads four things: the device type row, its attribute rows, the
 * master key row named by one of those attributes, and the key group rows tied to the id. merge
 * copies that list into a destination through DBUtil. deleteRecords removes the same rows with
 * dependents first, and getDeleteConflictDetails reports the type's name when it still exists at
 * the source.
 */
package com.ibm.tklm.common.vobjects.cs;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.DBUtil;
import com.ibm.tklm.common.vobjects.cs.conflict.Conflict;
import com.ibm.tklm.common.vobjects.cs.conflict.DeviceTypeConflict;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceType extends ChangeSetRecordHolder {
	
	/**
	 * Kept as text, but the integer UUID lookups parse it, so it must be a decimal integer string
	 * there or Integer.parseInt throws NumberFormatException.
	 */
	String deviceTypeId;
	
	/**
	 * Reads the same deviceTypeId key that toJSONObject writes, so a serialized device type can be
	 * rebuilt; the type entry is not read.
	 */
	public DeviceType(JSONObject josnObjectRecord) {
		this.deviceTypeId = (String)josnObjectRecord.get("deviceTypeId");
	}

	public DeviceType(String deviceTypeId) {
		this.deviceTypeId = deviceTypeId;
	}

	@Override
	public String toString() {
		return "DeviceType [ deviceTypeId= " + deviceTypeId + "]";
	}
	
	public String getRecordCollectionType() {
		return "DeviceType";
	}
	
	/**
	 * All rows are read from the source before any are handed to the destination connection.
	 */
	public void merge(Connection srcConn, Connection destConn) throws Exception {
		List<Record> records = getDetailledRecords(srcConn);
		DBUtil.consumeRecords(destConn, records);
	}
	
	public List<Record> getDetailledRecords(Connection srcConn) throws KLMException {
		List<Record> records = new ArrayList<Record>();
		int intDeviceTypeId = Integer.parseInt(this.deviceTypeId);
		records.addAll(DBUtil.getRecords(srcConn, "KMT_DEVICE_TYPE", "SELECT * from KMT_DEVICE_TYPE where UUID=?", intDeviceTypeId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_DEVICE_TYPE_ATTRIBUTES", "SELECT * from KMT_DEVICE_TYPE_ATTRIBUTES where DEVICE_TYPE_ID=?", intDeviceTypeId));
		// The master key is found indirectly: its UUID is the value of this device type's
		// attribute row named deviceTypeMasterKeyUUID.
		records.addAll(DBUtil.getRecords(srcConn, "KMT_DEVICE_TYPE_MASTER_KEY", "SELECT * from KMT_DEVICE_TYPE_MASTER_KEY where UUID=(SELECT ATTR_VALUE from KMT_DEVICE_TYPE_ATTRIBUTES where DEVICE_TYPE_ID=? and ATTR_NAME='deviceTypeMasterKeyUUID')", intDeviceTypeId));
		// Key group rows are matched on the id as text, unlike the integer lookups above.
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KEY_GROUPS", "SELECT * from KMT_KEY_GROUPS where REF_IDENTIFIER=?", deviceTypeId));
		return records;
	}
	

	@Override
	public JSONObject toJSONObject() {
		OrderedJSONObject devObj = new OrderedJSONObject();
		devObj.put("type",getRecordCollectionType());
		devObj.put("deviceTypeId", deviceTypeId);
		
		return devObj;
	}

	@Override
	public void deleteRecords(Connection destConn) throws KLMException {
		// Rows that refer to the device type are removed before the KMT_DEVICE_TYPE row itself,
		// which goes last.
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KEY_GROUPS where REF_IDENTIFIER=?", deviceTypeId);
		// Must run before the attribute rows are deleted on the next line, because this subquery
		// reads them to find the master key UUID; in the other order it would match nothing.
		DBUtil.deleteRecord(destConn, "DELETE from KMT_DEVICE_TYPE_MASTER_KEY  where UUID=(SELECT ATTR_VALUE from KMT_DEVICE_TYPE_ATTRIBUTES where DEVICE_TYPE_ID=? and ATTR_NAME='deviceTypeMasterKeyUUID')", deviceTypeId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_DEVICE_TYPE_ATTRIBUTES  where DEVICE_TYPE_ID=?",  deviceTypeId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_DEVICE_TYPE  where UUID=?",  deviceTypeId);
				
	}

	@Override
	public Conflict getDeleteConflictDetails(Connection srcConn) throws KLMException {
		// Returns the first source row's NAME; it returns null when the id is null, no row exists,
		// or the row has no NAME column.
		if (deviceTypeId != null) {
			List<Record> records = DBUtil.getRecords(srcConn, "KMT_DEVICE_TYPE",
					"SELECT UUID, NAME from KMT_DEVICE_TYPE where UUID=?", Integer.parseInt(deviceTypeId));
			int size = records.size();
			if (size > 0) {
				DeviceTypeConflict devTypeConflict = null;
				Record record = records.get(0);
				List<ColumnData> columnDatas= record.getDataColumns();
				for (Iterator iterator = columnDatas.iterator(); iterator.hasNext();) {
					ColumnData columnData = (ColumnData) iterator.next();
					if (columnData.getName().equalsIgnoreCase("NAME")){
						String aliasName = (String)columnData.getValue();
						devTypeConflict = new DeviceTypeConflict(deviceTypeId, aliasName);
						return devTypeConflict;
					}
				}
			}
		}
		return null;
	}

}
