/*
 * Represents a certificate conflict, identified by a uuid and an alias name. It is built either
 * from those two strings or from a JSON record. It appends both values after the type and
 * attribute keys that Conflict.toJSONObject writes.
 */
package com.ibm.tklm.common.vobjects.cs.conflict;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

public class CertificateConflict extends Conflict {
	
	private String uuid;
	private String aliasName;
	
	public CertificateConflict(String uuid, String aliasName) {
		this.uuid = uuid;
		this.aliasName = aliasName;
	}
	
	/**
	 * Reads the same two keys that addToJSONObject writes, so a record produced by toJSONObject
	 * can be read back. A missing key leaves its field null.
	 */
	public CertificateConflict (JSONObject josnObjectRecord) {
		this.uuid = (String)josnObjectRecord.get("uuid");
		this.aliasName = (String)josnObjectRecord.get("aliasName");
	}

	@Override
	public void addToJSONObject(OrderedJSONObject conflictObj) {
		conflictObj.put("uuid", uuid);
		conflictObj.put("aliasName", aliasName);
	}

	@Override
	public String getConflictType() {
		return "Certificate";
	}

	@Override
	public String getAttribute() {
		return "uuid=" + uuid + ",aliasName=" + aliasName;
	}
}
