/*
 * Defines the common contract for change-set objects: each reports a type name, serializes itself
 * to JSON, reads its rows from a source connection, deletes them from a destination and describes
 * a delete conflict. A static factory rebuilds the matching subclass from JSON by its "type"
 * entry.
 */
package com.ibm.tklm.common.vobjects.cs;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.DBUtil;
import com.ibm.tklm.common.vobjects.cs.conflict.Conflict;

import java.sql.Connection;
import java.util.List;

public abstract class ChangeSetRecordHolder {
	
	public abstract String getRecordCollectionType();
	
	public abstract JSONObject toJSONObject();
	
	public abstract List<Record> getDetailledRecords(Connection srcConn) throws KLMException;
	
	public abstract void deleteRecords(Connection destConn) throws KLMException;

	/**
	 * Hands the given rows, such as a getDetailledRecords result, to DBUtil.consumeRecords on the
	 * destination connection; subclasses inherit it unchanged.
	 */
	public void mergeRecords(Connection destConn, List<Record> records) throws KLMException {
		DBUtil.consumeRecords(destConn, records);
	}

	public static ChangeSetRecordHolder getObjectFromJSONObject(JSONObject josnObjectRecord) {
		ChangeSetRecordHolder changeSetRecordHolder = null;
		
		// These values match the getRecordCollectionType names that the toJSONObject methods write
		// under "type"; an unrecognised type leaves the result null.
		String type = (String) josnObjectRecord.get("type");
		if (type.equals("Key")) {
			changeSetRecordHolder = new Key(josnObjectRecord);
		}else if (type.equals("Certificate")) {
			changeSetRecordHolder = new Certificate(josnObjectRecord);
		}else if (type.equals("Device")) {
			changeSetRecordHolder = new Device(josnObjectRecord);
		}else if (type.equals("KeyGroup")) {
			changeSetRecordHolder = new KeyGroup(josnObjectRecord);
		}else if (type.equals("Client")) {
			changeSetRecordHolder = new Client(josnObjectRecord);
		}else if (type.equals("DeviceType")) {
			changeSetRecordHolder = new DeviceType(josnObjectRecord);
		}
		return changeSetRecordHolder;	
	}

	public abstract Conflict getDeleteConflictDetails(Connection srcConn) throws KLMException;
	
}
