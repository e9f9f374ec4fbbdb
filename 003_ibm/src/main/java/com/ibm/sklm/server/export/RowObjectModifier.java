/*
 * Rewrites one row's JSON fields, also given a row object the implementation can test by type.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.exception.KLMException;

import java.io.IOException;

public interface RowObjectModifier {
	public JSONObject modifyRow(JSONObject row, Object rowObject)
			throws KLMException, IOException;
}
