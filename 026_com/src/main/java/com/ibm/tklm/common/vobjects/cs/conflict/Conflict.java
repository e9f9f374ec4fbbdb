/*
 * Base for conflict records. Each subclass supplies a type label and an attribute summary string,
 * and may add its own keys to the JSON form. toJSONObject and toString both build on these two
 * abstract methods. The static factory rebuilds a conflict from JSON.
 */
package com.ibm.tklm.common.vobjects.cs.conflict;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

public abstract class Conflict {
	
	public abstract String getConflictType();
	
	public abstract String getAttribute();
	
	/**
	 * Returns null for a null record, and also for any type other than exactly "Certificate". A
	 * record with no type key makes type.equals throw a NullPointerException.
	 */
	public static Conflict getObjectFromJSONObject (JSONObject jsonObjectRecord) {
		Conflict conflict = null;
		
		if (jsonObjectRecord != null) {
			String type = (String)jsonObjectRecord.get("type");
			
			if (type.equals("Certificate")) {
				conflict = new CertificateConflict (jsonObjectRecord);
			}
		}
		
		return conflict;
	}

	/**
	 * Writes type and attribute first, then lets the subclass hook append its keys; the ordered
	 * object keeps that insertion order. For example, new CertificateConflict("u1","a1") yields
	 * type=Certificate, attribute=uuid=u1,aliasName=a1, uuid=u1, aliasName=a1.
	 */
	public JSONObject toJSONObject () {
		OrderedJSONObject conflictObj = new OrderedJSONObject();
		conflictObj.put("type", this.getConflictType());
		conflictObj.put("attribute", this.getAttribute());
		addToJSONObject(conflictObj);
		return conflictObj;
	}
	
	/**
	 * Hook that adds nothing by default; subclasses override it to append their own keys.
	 */
	public void addToJSONObject(OrderedJSONObject conflictObj) {
	}
	
	public String toString () {
		return "Conflict [ type="+ this.getConflictType() + ", attribute=" + this.getAttribute() + "]";
	}
	
}
