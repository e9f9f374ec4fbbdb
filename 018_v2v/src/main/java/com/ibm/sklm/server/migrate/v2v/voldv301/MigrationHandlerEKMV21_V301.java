/*
 * Reuses the EKM-to-V30 migration handler's behaviour unchanged and only reports a different
 * version pair, with both getters reading the two static fields below.
 */
package com.ibm.sklm.server.migrate.v2v.voldv301;

import com.ibm.sklm.server.migrate.v2v.voldv30.MigrationHandlerEKMV21_V30;
import com.ibm.tklm.common.exception.KLMException;

public class MigrationHandlerEKMV21_V301 extends MigrationHandlerEKMV21_V30 {
	/**
	 * Static and non-final, so assigning either field changes the version every instance of this
	 * handler reports.
	 */
	public static String tklmTargetVersion = "SKLM_V301";
	public static String tklmSourceVersion = "EKM";
	public MigrationHandlerEKMV21_V301() throws KLMException {
		System.out.println("MigrationHandlerEKMV21_V301 initialized");
	}
	public String getSourceVersion() {
		return MigrationHandlerEKMV21_V301.tklmSourceVersion;
	}
	public String getTargetVersion() {
		return MigrationHandlerEKMV21_V301.tklmTargetVersion;
	}
}
