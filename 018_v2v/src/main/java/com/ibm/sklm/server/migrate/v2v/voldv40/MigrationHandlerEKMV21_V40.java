/*
 * Migration handler for EKM source data going to the SKLM_V40 target. It keeps the V301 handler's
 * behaviour and overrides only the version labels and the master table list.
 */
package com.ibm.sklm.server.migrate.v2v.voldv40;

import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.voldv301.MigrationHandlerEKMV21_V301;
import com.ibm.tklm.common.exception.KLMException;

public class MigrationHandlerEKMV21_V40 extends MigrationHandlerEKMV21_V301 {

	/**
	 * These two fields are static and mutable, so every instance shares them, and a change made
	 * anywhere alters what the getters below return.
	 */
	public static String tklmTargetVersion = "SKLM_V40";
	public static String tklmSourceVersion="EKM";
	
	
	public MigrationHandlerEKMV21_V40() throws KLMException {
		super();
		System.out.println("MigrationHandlerEKMV21_V40 initialized");
	}

	@Override
	public String getSourceVersion() {
		return tklmSourceVersion;
	}

	@Override
	public String getTargetVersion() {
		return tklmTargetVersion;
	}

	@Override
	public String[] getMasterTableDetails() {
		// This is the same master table array that the V25 and V26 handlers return.
		return Constants.masterDataTablesFor40;
	}
	
	
	
}
