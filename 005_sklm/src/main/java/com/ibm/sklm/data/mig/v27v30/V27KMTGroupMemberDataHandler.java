/*
 * Migrates group members like GenericTableDataMigrator2 but leaves the MEMSEQNO column, matched
 * case-insensitively, out of both the insert and the reads.
 */
package com.ibm.sklm.data.mig.v27v30;

public class V27KMTGroupMemberDataHandler extends GenericTableDataMigrator2 {

	@Override
	public boolean skipInsertColumn(String columnName) {

		if ( columnName.equalsIgnoreCase(SKIPCOLS.MEMSEQNO.name()) ) {
			
            return true;
		} 
		return false;
	}
 	private enum SKIPCOLS {
 		MEMSEQNO ; 
 	}
}
