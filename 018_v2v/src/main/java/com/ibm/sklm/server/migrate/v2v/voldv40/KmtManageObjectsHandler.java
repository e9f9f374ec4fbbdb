/*
 * Supplies defaults for columns that the target schema has and the source rows lack, when
 * managed-object tables are copied. CREATED_BY, DEVICE_GROUP_TYPE and DEVICE_TYPE_ID count as new
 * columns, and only DEVICE_TYPE_ID gets a non-null value.
 */
package com.ibm.sklm.server.migrate.v2v.voldv40;

import com.ibm.sklm.server.migrate.v2v.v20v25.GenericTableDataHandler;

public class KmtManageObjectsHandler extends GenericTableDataHandler {

	public KmtManageObjectsHandler() {
		System.out.println("KmtManageObjectsHandler initiliazed");
	}

	/**
	 * Matching is exact and case-sensitive, so "created_by" is not treated as new, and a null
	 * colName throws NullPointerException.
	 */
	@Override
	public boolean isNewColumn(String colName) {
		if (colName.equals("CREATED_BY"))
			return true;
		if (colName.equals("DEVICE_GROUP_TYPE"))
			return true;
		if (colName.equals("DEVICE_TYPE_ID"))
			return true;
		return false;
	}

	/*
	 * default device type is 5
	 * @see com.ibm.sklm.server.migrate.v2v.v20v25.GenericTableDataHandler#getObjectForColumn(java.lang.String)
	 */
	@Override
	public Object getObjectForColumn(String colName) throws Exception {
		// CREATED_BY and DEVICE_GROUP_TYPE are new columns too, but they fall through to null
		// here.
		if (colName.equals("DEVICE_TYPE_ID"))
			return 5;
		return null;
	}
	
	
	
}
