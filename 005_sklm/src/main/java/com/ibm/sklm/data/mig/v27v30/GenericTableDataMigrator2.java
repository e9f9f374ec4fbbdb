/*
 * Default handler that keeps every column and passes values through unchanged, except that a
 * LAST_UPDATE_TIMESTAMP the source could not supply (read failed, value null) gets the current
 * date converted by TKLMUtil.formatDateToUTC.
 */
package com.ibm.sklm.data.mig.v27v30;

import com.ibm.tklm.common.util.TKLMUtil;

import java.sql.Timestamp;
import java.util.Date;

public class GenericTableDataMigrator2 extends AbstractTableDataMigrator {

	public static final String GENERIC_COL_LAST_UPDATE_TIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	
	@Override
	public Object handleColumnValue(String columnName, Object columnData, boolean exceptionOccured) {

		if(exceptionOccured && columnData == null && columnName.equalsIgnoreCase(GENERIC_COL_LAST_UPDATE_TIMESTAMP) ) {

			Timestamp timeStamp = null;

			timeStamp = TKLMUtil.formatDateToUTC(new Date());
			
			return timeStamp;			
		}
		return columnData;		
	}

	@Override
	public boolean skipInsertColumn(String columnName) {
		return false;
	}

	
}
