/*
 * Both methods return the very object they receive, not a copy. Any change a caller makes to the
 * returned row therefore also changes the row it passed in.
 */
package com.ibm.sklm.server.migrate.db.backup;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.exception.KLMException;

import java.util.Map;

/**
 * Row modifier for the KMT_KMIP_ATTR_CUSTOM table. The database backup passes each row as a map
 * keyed by Java field name; the key group export passes it as a JSON object keyed by column name.
 * The row is handed on as it was read.
 */
public class CustomAttributeModifier implements RowModifier, com.ibm.sklm.server.export.RowModifier {

	public Map<String, Object> modifyRow(Map<String, Object> fieldsMap) throws KLMException {
		return fieldsMap;
	}

	public JSONObject modifyRow(JSONObject fieldsMap) throws KLMException {
		return fieldsMap;
	}
}
