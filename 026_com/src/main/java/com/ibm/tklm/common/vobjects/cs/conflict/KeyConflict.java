/*
 * Represents a key conflict, identified by a uuid and an alias. Both are written to JSON under the
 * same names, and the JSON constructor reads them back.
 */
package com.ibm.tklm.common.vobjects.cs.conflict;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

public class KeyConflict extends Conflict {

	private String uuid;
	private String alias;
	
	public KeyConflict(String uuid, String alias) {
		this.uuid = uuid;
		this.alias = alias;
	}
	
	public KeyConflict (JSONObject josnObjectRecord) {
		this.uuid = (String)josnObjectRecord.get("uuid");
		this.alias = (String)josnObjectRecord.get("alias");
	}

	@Override
	public void addToJSONObject(OrderedJSONObject conflictObj) {
		conflictObj.put("uuid", uuid);
		conflictObj.put("alias", alias);
	}

	@Override
	public String getConflictType() {
		return "Key";
	}

	/**
	 * For uuid "k1" and alias "a" this returns "uuid=k1,alias=a"; a null field prints as "null".
	 */
	@Override
	public String getAttribute() {
		return "uuid=" + uuid + ",alias=" + alias;
	}
}
