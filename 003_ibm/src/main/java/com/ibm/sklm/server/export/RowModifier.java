/*
 * A hook that takes one row as a JSON object and returns the object to keep.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.exception.KLMException;

import java.io.IOException;

public interface RowModifier {
	public JSONObject modifyRow(JSONObject fieldsMap) throws KLMException,
			IOException;
}
