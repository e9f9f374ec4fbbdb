/*
 * Extends the V25-to-V30 handler for an SKLM_V25 to SKLM_V301 migration, adding three table names
 * to the inherited restore sequence and overriding the version getters.
 */
package com.ibm.sklm.server.migrate.v2v.voldv301;

import com.ibm.sklm.server.migrate.v2v.voldv30.MigrationHandlerV25_V30;
import com.ibm.tklm.common.exception.KLMException;

public class MigrationHandlerV25_V301 extends MigrationHandlerV25_V30 {
	
	public String tklmTargetVersion = "SKLM_V301";
	public String tklmSourceVersion = "SKLM_V25";
	
	public MigrationHandlerV25_V301() throws KLMException {
		System.out.println("MigrationHandlerV25_V301 initialized");
		// The superclass constructor has already run here, so these three tables follow any
		// entries it placed in sequenceOfRestore30.
		sequenceOfRestore30.add("KMT_MASTER_KEY_MGMT");
		sequenceOfRestore30.add("KMT_DEVICE_TYPE_MASTER_KEY");
		sequenceOfRestore30.add("KMT_MM_AGENT_TRUSTSTORE"); 
	}

	public String getSourceVersion() {
		return tklmSourceVersion;
	}

	public String getTargetVersion() {
		return tklmTargetVersion;
	}
}
