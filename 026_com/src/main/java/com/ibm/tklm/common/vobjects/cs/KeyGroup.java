/*
 * Represents a key group in a change set, together with the keys and the optional device carried
 * with it, by nesting Key and Device holders. Members come from JSON, from addKey and setDevice,
 * or from add with a type string. getDetailledRecords gathers the group and membership rows and
 * then each nested holder's rows. deleteRecords walks the same holders in reverse order: device,
 * keys, memberships, group. toJSONObject writes the nesting that the JSON constructor reads back.
 */
package com.ibm.tklm.common.vobjects.cs;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.DBUtil;
import com.ibm.tklm.common.vobjects.cs.conflict.Conflict;
import com.ibm.tklm.common.vobjects.cs.conflict.KeyGroupConflict;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyGroup extends ChangeSetRecordHolder implements ChangeSetComplexObject{
	
	String keyGroupId;
	/**
	 * Never null, because both constructors create it, though it may stay empty.
	 */
	List<Key> keys;
	/**
	 * Optional; when null, no device rows are read, deleted or serialized.
	 */
	Device device;
	
	public KeyGroup(JSONObject josnObjectRecord) {
		keys = new ArrayList<Key>();		
		this.keyGroupId = (String)josnObjectRecord.get("keyGroupId");
		
		// Missing keys or device entries are allowed and leave the list empty or the device null.
		JSONArray keyArrObj = (JSONArray)josnObjectRecord.get("keys");
		if (keyArrObj != null) {
			for (int i = 0;i < keyArrObj.size();i++) {		
				this.keys.add(new Key((JSONObject)keyArrObj.get(i)));
			}
			
		}
		JSONObject devObj = (JSONObject)josnObjectRecord.get("device");
		if (devObj != null) {
			this.device = new Device(devObj);
		}
	}

	public KeyGroup(String keyGroupId) {
		keys = new ArrayList<Key>();
		this.keyGroupId = keyGroupId;
	}
		
	public void addKey(String keyId) {
		keys.add(new Key(keyId));
	}
		
	public void setDevice(String deviceId) {
		this.device = new Device(deviceId);
	}
	
	/**
	 * Only the exact values key and device have an effect; any other type is ignored and a null
	 * type throws NullPointerException. Example: add("device", "D1") replaces any earlier device
	 * with D1.
	 */
	public void add(String type, String keyId) {
		if (type.equals("key")) {
			this.addKey(keyId);
		}
		if (type.equals("device")) {
			this.setDevice(keyId);
		}
	}
	
	public String getRecordCollectionType() {
		return "KeyGroup";
	}
	
	public String toString() {
		return "KeyGroup [ keyGroupId= " + keyGroupId + ", keys=" + keys + ", device=" + device + "]";
	}
	
	/**
	 * Group rows come first, then each key's rows in list order, then the device's rows.
	 */
	public List<Record> getDetailledRecords(Connection srcConn) throws KLMException {
		List<Record> records = new ArrayList<Record>();
		records.addAll(DBUtil.getRecords(srcConn, "KMT_GROUP", "SELECT * from KMT_GROUP where UUID=?", this.keyGroupId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_GROUP_MEMBERS", "SELECT * from KMT_GROUP_MEMBERS where GROUPID=?", this.keyGroupId));
		
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			Key key = (Key) iterator.next();
			records.addAll(key.getDetailledRecords(srcConn));
		}
		if (device != null) {
			records.addAll(device.getDetailledRecords(srcConn));
		}
		return records;
		
	}
	
	/**
	 * Nested holders' rows are deleted before the membership and group rows, the reverse of the
	 * read order.
	 */
	public void deleteRecords(Connection destConn) throws KLMException {
		if (device != null) {
			device.deleteRecords(destConn); 
		}
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			Key key = (Key) iterator.next();
			key.deleteRecords(destConn);
		}
		DBUtil.deleteRecord(destConn, "DELETE from KMT_GROUP_MEMBERS where GROUPID=?", keyGroupId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_GROUP where UUID=?", keyGroupId);
		
		
	}
	
	public JSONObject toJSONObject() {
		
		OrderedJSONObject keyGroupObj = new OrderedJSONObject();
		keyGroupObj.put("type",getRecordCollectionType());
		keyGroupObj.put("keyGroupId", keyGroupId);
		// An empty key list writes no keys entry, which the JSON constructor reads back as an
		// empty list.
		if (keys.size() > 0) {
			JSONArray keyArrObj = new JSONArray();
			for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
				Key key = (Key) iterator.next();
				keyArrObj.add(key.toJSONObject());
			}
			keyGroupObj.put("keys", keyArrObj);
		}
		
		if (device != null) {
			keyGroupObj.put("device", device.toJSONObject());
		}
		return keyGroupObj;
	}

	@Override
	public Conflict getDeleteConflictDetails(Connection srcConn) throws KLMException {
		// Reports the first source row's GROUPNAME; null when the id is null, no row exists, or
		// that column is absent.
		if (keyGroupId != null) {
			List<Record> records = DBUtil.getRecords(srcConn, "KMT_GROUP",
					"SELECT UUID, GROUPNAME from KMT_GROUP where UUID=?", keyGroupId);
			int size = records.size();
			if (size > 0) {
				KeyGroupConflict keyGroupConflict = null;
				Record record = records.get(0);
				List<ColumnData> columnDatas= record.getDataColumns();
				for (Iterator iterator = columnDatas.iterator(); iterator.hasNext();) {
					ColumnData columnData = (ColumnData) iterator.next();
					if (columnData.getName().equalsIgnoreCase("GROUPNAME")){
						String groupName = (String)columnData.getValue();
						keyGroupConflict = new KeyGroupConflict(keyGroupId, groupName);
						return keyGroupConflict;
					}
				}
			}
		}
		return null;
	}

}
