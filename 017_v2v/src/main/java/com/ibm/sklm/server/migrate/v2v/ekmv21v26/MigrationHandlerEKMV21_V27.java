/*
 * Keeps all EKM migration behaviour of the 2.6 handler and swaps only the master table list for
 * the 2.7 one.
 */
package com.ibm.sklm.server.migrate.v2v.ekmv21v26;

import com.ibm.sklm.server.migrate.v2v.common.Constants;

/**
 * Migrates an EKM source as the 2.6 handler does, with the master data tables of 2.7.
 */
public class MigrationHandlerEKMV21_V27 extends MigrationHandlerEKMV21_V26 {

	@Override
	public String[] getMasterTableDetails() {
		return Constants.masterDataTablesFor27;
	}
}
