/*
 * Represents a conflict identified by a uuid and a name, and serializes both after the base type
 * and attribute keys. Its reported type label is "DeviceGroup", not a label matching the class
 * name.
 */
package com.ibm.tklm.common.vobjects.cs.conflict;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

public class DeviceTypeConflict extends Conflict {

	private String uuid;
	private String name;
	
	public DeviceTypeConflict(String uuid, String name) {
		this.uuid = uuid;
		this.name = name;
	}
	
	public DeviceTypeConflict (JSONObject josnObjectRecord) {
		this.uuid = (String)josnObjectRecord.get("uuid");
		this.name = (String)josnObjectRecord.get("name");
	}

	@Override
	public void addToJSONObject(OrderedJSONObject conflictObj) {
		conflictObj.put("uuid", uuid);
		conflictObj.put("name", name);
	}

	@Override
	public String getConflictType() {
		// Callers that switch on the type label must match "DeviceGroup" for this class.
		return "DeviceGroup";
	}

	@Override
	public String getAttribute() {
		return "uuid=" + uuid + ",name=" + name;
	}
}
