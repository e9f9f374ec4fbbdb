/*
 * Represents a device in a change set by its UUID and moves its rows in KMT_DEVICE and
 * KMT_MACHINE_DEVICE between databases. Reading, deleting and the JSON form all key on deviceId
 * alone, and the alias used for conflict checks is set only through setAlias1. merge reads from a
 * source and writes to a destination in one call. getDeleteConflictDetails checks by alias, then
 * by UUID.
 */
package com.ibm.tklm.common.vobjects.cs;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.DBUtil;
import com.ibm.tklm.common.vobjects.cs.conflict.Conflict;
import com.ibm.tklm.common.vobjects.cs.conflict.DeviceConflict;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Device extends ChangeSetRecordHolder {

	String deviceId;
	/**
	 * Used only by getDeleteConflictDetails; neither constructor nor the JSON form sets it, so a
	 * Device rebuilt from JSON starts with it null and goes straight to the UUID lookup.
	 */
	String alias1;

	public Device(JSONObject jsonObject) {
		this.deviceId = (String) jsonObject.get("deviceId");
	}

	public Device(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String toString() {
		return "Device [ deviceId= " + deviceId + "]";
	}

	@Override
	public String getRecordCollectionType() {
		return "Device";
	}

	/**
	 * Combines getDetailledRecords on the source with DBUtil.consumeRecords on the destination,
	 * the same write that the inherited mergeRecords does for a list already fetched.
	 */
	public void merge(Connection srcConn, Connection destConn) throws Exception {
		List<Record> records = this.getDetailledRecords(srcConn);
		DBUtil.consumeRecords(destConn, records);
	}

	@Override
	public List<Record> getDetailledRecords(Connection srcConn) throws KLMException {
		List<Record> records = new ArrayList<Record>();                                       
		records.addAll(DBUtil.getRecords(srcConn,"KMT_DEVICE","SELECT * from KMT_DEVICE where UUID=?", deviceId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_MACHINE_DEVICE","SELECT * from KMT_MACHINE_DEVICE where DEVICEID=?", deviceId));
		return records;
	}
	
	@Override
	public JSONObject toJSONObject() {
		OrderedJSONObject devObj = new OrderedJSONObject();
		devObj.put("type", this.getRecordCollectionType());
		devObj.put("deviceId", deviceId);
		return devObj;
	}
	
	@Override
	public void deleteRecords(Connection destConn) throws KLMException {
		// KMT_MACHINE_DEVICE rows are removed before the KMT_DEVICE row, the reverse of the read
		// order in getDetailledRecords.
		DBUtil.deleteRecord(destConn,"DELETE from KMT_MACHINE_DEVICE where DEVICEID=?", deviceId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_DEVICE where UUID=?", deviceId);
	}

	@Override
	public Conflict getDeleteConflictDetails(Connection srcConn) throws KLMException {
		// check for name conflict (KEYALIAS1 column) 
		if (this.alias1 != null ) {
			// Matches any device whose KEYALIAS1 equals alias1, so the conflict carries the UUID
			// found on that row, which can differ from deviceId; only the first row is checked.
			List<Record> records = DBUtil.getRecords(srcConn,"KMT_DEVICE","SELECT UUID, KEYALIAS1 from KMT_DEVICE where KEYALIAS1=?", this.alias1);
			int size = records.size();
			if (size > 0 ) {
				DeviceConflict deviceConflict = null;
				Record record = records.get(0);
                List<ColumnData> columnDatas = record.getDataColumns();
                Iterator iterator = columnDatas.iterator();
                while (iterator.hasNext()) {
                	ColumnData columnData = (ColumnData) iterator.next();
                	if (columnData.getName().equalsIgnoreCase("UUID")) {
                		String uuid = (String) columnData.getValue();
                		deviceConflict = new DeviceConflict(uuid, alias1);
                		return deviceConflict;
                	}
                }
			}
		}
		if (this.deviceId != null) {
			// Fallback by UUID: the conflict pairs deviceId with the stored KEYALIAS1, e.g. device
			// "d1" whose row holds KEYALIAS1 "k1" yields ("d1", "k1"); null is returned when no
			// row or column matches.
			List<Record> records = DBUtil.getRecords(srcConn,"KMT_DEVICE","SELECT UUID, KEYALIAS1 from KMT_DEVICE where UUID=?", this.deviceId);
			int size = records.size();
			if (size > 0 ) {
				DeviceConflict deviceConflict = null;
				Record record = records.get(0);
                List<ColumnData> columnDatas = record.getDataColumns();
                Iterator iterator = columnDatas.iterator();
                while (iterator.hasNext()) {
                	ColumnData columnData = (ColumnData) iterator.next();
                	if (columnData.getName().equalsIgnoreCase("KEYALIAS1")) {
                		String aliasName = (String) columnData.getValue();
                		deviceConflict = new DeviceConflict(deviceId, aliasName);
                		return deviceConflict;
                	}
                }
				
			}
		}
		return null;
	}

	public void setAlias1(String name) {
		this.alias1 = name;
		
	}

}
