/*
 * Represents a client in a change set by its UUID, optionally with one device type whose rows
 * travel with it. Reading gathers the client, key/cert list and user rows keyed by the client
 * UUID, then the device type's rows. Deleting removes the device type's rows first and the
 * KMT_CLIENT row last. The JSON form nests the device type under "deviceType", and the JSONObject
 * constructor reads it back.
 */
package com.ibm.tklm.common.vobjects.cs;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.DBUtil;
import com.ibm.tklm.common.vobjects.cs.conflict.ClientConflict;
import com.ibm.tklm.common.vobjects.cs.conflict.Conflict;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Client extends ChangeSetRecordHolder implements ChangeSetComplexObject {
	
	/**
	 * Null until set through setDeviceType, add or the JSON constructor; every method that uses it
	 * checks for null first.
	 */
	DeviceType deviceType;
	String clientId;
	
	public Client(JSONObject jsonObject) {
		this.clientId = (String) jsonObject.get("clientId");
		JSONObject devObj = (JSONObject) jsonObject.get("deviceType");
		if (devObj != null) {
			deviceType = new DeviceType(devObj);
		}
	}

	public Client(String clientId) {
		this.clientId = clientId;
	}

	@Override
	public String toString() {
		return "Client [ clientId= " + clientId + ", deviceType=" + deviceType + "]";
	}

	@Override
	public String getRecordCollectionType() {
		return "Client";
	}

	public void setDeviceType(String deviceTypeId) {
		this.deviceType = new DeviceType(deviceTypeId);
	}

	@Override
	public void add(String type, String deviceTypeId) {
		// Only "deviceType" is handled, and each call replaces any device type already set, so a
		// client holds at most one.
		if (type.equals("deviceType")) {
			this.setDeviceType( deviceTypeId);			
		}
	}
	
	@Override
	public List<Record> getDetailledRecords(Connection srcConn) throws KLMException {
		List<Record> records = new ArrayList<Record>();
		// All three queries bind clientId, matching on UUID in KMT_CLIENT and on CLIENT_UUID in
		// the two child tables; deleteRecords uses the same columns.
		records.addAll(DBUtil.getRecords(srcConn,"KMT_CLIENT","SELECT * from KMT_CLIENT where UUID=?", clientId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_CLIENT_KEY_CERT_LIST","SELECT * from KMT_CLIENT_KEY_CERT_LIST where CLIENT_UUID=?", clientId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_CLIENT_USERS","SELECT * from KMT_CLIENT_USERS where CLIENT_UUID=?", clientId));
		if (deviceType != null) {
			records.addAll(deviceType.getDetailledRecords(srcConn));
		}
		return records;
	}

	@Override
	public JSONObject toJSONObject() {
		OrderedJSONObject clientObj = new OrderedJSONObject();
		clientObj.put("type", this.getRecordCollectionType());
		clientObj.put("clientId", clientId);
		if (deviceType != null) {
			clientObj.put("deviceType", deviceType.toJSONObject());
		}
		return clientObj;
	}

	@Override
	public void deleteRecords(Connection destConn) throws KLMException {
		
		// The device type's rows are removed along with the client, before the client's own
		// tables; KMT_CLIENT goes last, after its child rows.
		if (deviceType != null) {
			deviceType.deleteRecords(destConn);
		}
		
		DBUtil.deleteRecord(destConn,"DELETE from KMT_CLIENT_KEY_CERT_LIST where CLIENT_UUID=?", clientId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_CLIENT_USERS where CLIENT_UUID=?", clientId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_CLIENT where UUID=?", clientId);
		
	}

	@Override
	public Conflict getDeleteConflictDetails(Connection srcConn) throws KLMException {
		// look up the client's NAME by its UUID
		if (clientId != null) {
			// Looks the client up in the source by UUID and returns a conflict pairing that UUID
			// with the stored NAME; null comes back when the id is null, no row matches or the
			// first row lacks a NAME column.
			List<Record> records = DBUtil.getRecords(srcConn,"KMT_CLIENT","SELECT UUID, NAME from KMT_CLIENT where UUID=?", clientId);
			int size = records.size();
			if (size > 0 ) {
				ClientConflict clientConflict = null;
				Record record = records.get(0);
                List<ColumnData> columnDatas = record.getDataColumns();
                Iterator iterator = columnDatas.iterator();
                while (iterator.hasNext()) {
                	ColumnData columnData = (ColumnData) iterator.next();
                	if (columnData.getName().equalsIgnoreCase("NAME")) {
                		String name = (String) columnData.getValue();
                		clientConflict = new ClientConflict(clientId, name);
                		return clientConflict;
                	}
                }
			}
		}
		return null;
	}
	
	
}
