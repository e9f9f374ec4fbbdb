/*
 * Extends the V27 to V40 migration to target SKLM V41. It adds five application role, user group
 * and timer task tables to the inherited skip list and appends KMT_TIMER_TASK to
 * sequenceOfRestore30.
 */
package com.ibm.sklm.server.migrate.v2v.voldv41;

import com.ibm.sklm.server.migrate.v2v.voldv40.MigrationHandlerV27_V40;
import com.ibm.tklm.common.exception.KLMException;

/**
 * This is the class for migration from SKLM V27 to SKLM V41
 *
 */

public class MigrationHandlerV27_V41 extends MigrationHandlerV27_V40 {
	public MigrationHandlerV27_V41() throws KLMException {
		tablesToSkip.add("KMT_APP_ROLE");
		tablesToSkip.add("KMT_APP_USER_GROUP");
		tablesToSkip.add("KMT_APP_USERGROUP_MEMBERS");
		tablesToSkip.add("KMT_APP_ROLE_MEMBERS");
		tablesToSkip.add("KMT_TIMER_TASK");
		
		sequenceOfRestore30.add("KMT_TIMER_TASK");
	    this.tklmTargetVersion =  "SKLM_V41";
		System.out.println("MigrationHandlerV27_V41 initialized");		    	
	}
}
