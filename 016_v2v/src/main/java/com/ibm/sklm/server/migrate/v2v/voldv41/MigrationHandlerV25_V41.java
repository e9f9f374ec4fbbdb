package com.ibm.sklm.server.migrate.v2v.voldv41;

import com.ibm.sklm.server.migrate.v2v.voldv40.MigrationHandlerV25_V40;
import com.ibm.tklm.common.exception.KLMException;

/**
 * This is the class for migration from SKLM V25 to SKLM V41
 *
 */
public class MigrationHandlerV25_V41 extends MigrationHandlerV25_V40 {
	
	/**
	 * Constructor
	 * @throws KLMException
	 */
	public MigrationHandlerV25_V41() throws KLMException {
		// Appended after all entries from the V25_V40 constructor, so KMT_TIMER_TASK is restored
		// last.
		sequenceOfRestore30.add("KMT_TIMER_TASK");
	    // getTargetVersion in MigrationHandlerV25_V40 returns this field.
	    this.tklmTargetVersion =  "SKLM_V41";
		System.out.println("MigrationHandlerV25_V41 initialized");		
	}
}
