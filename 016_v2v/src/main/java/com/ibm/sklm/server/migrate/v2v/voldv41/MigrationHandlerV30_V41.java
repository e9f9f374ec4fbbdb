package com.ibm.sklm.server.migrate.v2v.voldv41;

import com.ibm.sklm.server.migrate.v2v.voldv40.MigrationHandlerV30_V40;
import com.ibm.tklm.common.exception.KLMException;

/**
 * This is the class for migration from SKLM V30 to SKLM V41
 *
 */
public class MigrationHandlerV30_V41 extends MigrationHandlerV30_V40 {
	
    /**
	 * Constructor
	 * @throws KLMException
	 */
	public MigrationHandlerV30_V41() throws KLMException {
		// These add to the inherited tablesToSkip_v30 entries and keep them.
		tablesToSkip_v30.add("KMT_APP_ROLE");
		tablesToSkip_v30.add("KMT_APP_USER_GROUP");
		tablesToSkip_v30.add("KMT_APP_USERGROUP_MEMBERS");
		tablesToSkip_v30.add("KMT_APP_ROLE_MEMBERS");
		tablesToSkip_v30.add("KMT_TIMER_TASK");
		
		// Appended after the inherited restore entries, so KMT_TIMER_TASK is restored last.
		sequenceOfRestore30.add("KMT_TIMER_TASK");
	    this.tklmTargetVersion =  "SKLM_V41";
	    System.out.println("MigrationHandlerV30_V41 initialized");	
	}
}
