/*
 * Represents a device conflict, identified by a uuid and an alias1 value. It serializes both under
 * keys of the same names after the base type and attribute keys, and can be rebuilt from a JSON
 * record holding those keys.
 */
package com.ibm.tklm.common.vobjects.cs.conflict;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

public class DeviceConflict extends Conflict {

	private String uuid;
	private String alias1;
	
	public DeviceConflict(String uuid, String alias1) {
		this.uuid = uuid;
		this.alias1 = alias1;
	}
	
	/**
	 * Mirrors addToJSONObject by reading uuid and alias1 back. A missing key leaves its field
	 * null.
	 */
	public DeviceConflict (JSONObject josnObjectRecord) {
		this.uuid = (String)josnObjectRecord.get("uuid");
		this.alias1 = (String)josnObjectRecord.get("alias1");
	}

	@Override
	public void addToJSONObject(OrderedJSONObject conflictObj) {
		conflictObj.put("uuid", uuid);
		conflictObj.put("alias1", alias1);
	}

	@Override
	public String getConflictType() {
		return "Device";
	}

	@Override
	public String getAttribute() {
		return "uuid=" + uuid + ",alias1=" + alias1;
	}

}
