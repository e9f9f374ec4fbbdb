/*
 * Narrows the generic handler so that isNewColumn accepts only LAST_UPDATE_TIMESTAMP, and any new
 * column gets a null value.
 */
package com.ibm.sklm.server.migrate.v2v.v20v25;

import com.ibm.sklm.server.migrate.v2v.common.Constants;

/**
 * For tables the source version keeps without a LAST_UPDATE_TIMESTAMP column: on backup that
 * column is not read from the source and stays empty; every other column is read as is.
 */
public class GenericIgnoreLastUpdateTimestampDataHandler extends GenericTableDataHandler {

	@Override
	public boolean isNewColumn(String columnName) {
		return Constants.COL_LAST_UPDATE_TIMESTAMP.equals(columnName);
	}

	/**
	 * Returns null for every name; LAST_UPDATE_TIMESTAMP is the only new column here.
	 */
	@Override
	public Object getObjectForColumn(String columnName) throws Exception {
		return null;
	}
}
