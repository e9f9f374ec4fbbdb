/*
 * Adapts the V27-to-V30 handler to an SKLM_V27 to SKLM_V301 migration. Its constructor extends the
 * inherited sequenceOfRestore30 list with three tables, and the overridden getters report this
 * pair of versions.
 */
package com.ibm.sklm.server.migrate.v2v.voldv301;

import com.ibm.sklm.server.migrate.v2v.voldv30.MigrationHandlerV27_V30;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

public class MigrationHandlerV27_V301 extends MigrationHandlerV27_V30 {
	KMSDebug debug = KMSDebug.getInstance();
	
	public String tklmTargetVersion = "SKLM_V301";
	public String tklmSourceVersion = "SKLM_V27";
	
	public MigrationHandlerV27_V301() throws KLMException {
		System.out.println("MigrationHandlerV27_V301 initialized");
		// Added after the superclass has initialised the list, placing these three tables at the
		// end of the restore order it built.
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
