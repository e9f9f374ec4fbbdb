/*
 * Lets callers rewrite a row's field-name-to-value map before the row is stored.
 */
package com.ibm.sklm.server.migrate.db.backup;

import com.ibm.tklm.common.exception.KLMException;

import java.util.Map;

public interface RowModifier {

	public Map<String,Object> modifyRow(Map<String,Object> fieldsMap) throws KLMException;
}
