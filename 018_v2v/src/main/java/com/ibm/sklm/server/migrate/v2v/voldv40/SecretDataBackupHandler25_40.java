/*
 * Handles secret-data backup rows from 2.5 to 4.0 and marks two columns as new.
 */
package com.ibm.sklm.server.migrate.v2v.voldv40;

import com.ibm.sklm.server.migrate.v2v.v25v26.SecretDataBackupHandler25_26;

public class SecretDataBackupHandler25_40 extends SecretDataBackupHandler25_26 {

	@Override
	public boolean isNewColumn(String columnName) {
		if ( columnName.equals("CREATED_BY")) {
			return true;
		}
		if (columnName.equals("DEVICE_TYPE_ID")) {
			return true;
		}
		return false; // only two extra columns.
	}

	@Override
	public Object getObjectForColumn(String col) throws Exception {
		// DEVICE_TYPE_ID gets the fixed value 5. Any other name comes back as itself, so
		// CREATED_BY yields "CREATED_BY".
		if (col.equals("DEVICE_TYPE_ID")) {
			    return 5;
			}
		else
		return col;
	}

}
