package com.ibm.sklm.server.migrate.v2v.voldv41;

import com.ibm.sklm.server.migrate.v2v.voldv40.MigrationHandlerEKMV21_V40;
import com.ibm.tklm.common.exception.KLMException;

/**
 * This is the class for migration from EKM V21 to SKLM V41
 *
 */
public class MigrationHandlerEKMV21_V41 extends MigrationHandlerEKMV21_V40 {
	
	/**
	 * Constructor
	 * @throws KLMException
	 */
    public MigrationHandlerEKMV21_V41() throws KLMException {
    	// The V40 constructor has already run, so only the target version string changes here.
    	this.tklmTargetVersion =  "SKLM_V41";
        System.out.println("MigrationHandlerEKMV21_V41 initialized");
    }
}
