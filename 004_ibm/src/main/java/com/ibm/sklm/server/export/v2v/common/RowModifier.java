/*
 * Hook that rewrites one exported row's field-name-to-value map before it is stored.
 */
package com.ibm.sklm.server.export.v2v.common;

import com.ibm.tklm.common.exception.KLMException;

import java.util.Map;

public interface RowModifier {
    Map<String, Object> modifyRow(Map<String, Object> fieldsMap) throws KLMException;
   
}
