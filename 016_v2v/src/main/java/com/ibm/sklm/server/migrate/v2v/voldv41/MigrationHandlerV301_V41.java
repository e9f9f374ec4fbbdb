/*
 * Adapts the V301 to V40 migration for a V41 target. It reports SKLM_V301 as the source and
 * SKLM_V41 as the target, names its own DB2 properties directory, and decides which tables to skip
 * from its own list, tablesToSkip_v41. The constructor fills that list and appends KMT_TIMER_TASK
 * to the inherited sequenceOfRestore40.
 */
package com.ibm.sklm.server.migrate.v2v.voldv41;

import com.ibm.sklm.server.migrate.v2v.voldv40.MigrationHandlerV301_V40;
import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the class for migration from SKLM V301 to SKLM V41.
 *
 */


public class MigrationHandlerV301_V41 extends MigrationHandlerV301_V40 {

	/**
	 * getSourceVersion returns this field, which is declared in this class, so it gives SKLM_V301.
	 */
	public String tklmSourceVersion = "SKLM_V301";
	
	protected List<String> tablesToSkip_v41 = new ArrayList<>();
	
	public MigrationHandlerV301_V41() throws KLMException{
		
		// This runs after the superclass constructor, so it replaces whatever target that
		// constructor left.
		tklmTargetVersion = "SKLM_V41";
		System.out.println("MigrationHandlerV301_V41 initialized");
		
		tablesToSkip_v41.add( "KMT_CLIENT_POLICY" );
		tablesToSkip_v41.add( "KMT_CLIENT_POLICY_ACCESS");
		tablesToSkip_v41.add( "KMT_CLIENT_USERS");
		tablesToSkip_v41.add("KMT_ALIAS_HANDLE");
		tablesToSkip_v41.add("KMT_MM_INSTANCE");
		tablesToSkip_v41.add("KMT_MM_INSTANCE_STATUS");
		tablesToSkip_v41.add("KMT_MM_AGENT_TRUSTSTORE");
		tablesToSkip_v41.add("KMT_CHANGESET_TRACK");

		tablesToSkip_v41.add("KMT_APP_ROLE");
		tablesToSkip_v41.add("KMT_APP_USER_GROUP");
		tablesToSkip_v41.add("KMT_APP_USERGROUP_MEMBERS");
		tablesToSkip_v41.add("KMT_APP_ROLE_MEMBERS");
		tablesToSkip_v41.add("KMT_TIMER_TASK");
			
		
		sequenceOfRestore40.add("KMT_TIMER_TASK");
	}

	@Override
	public String getSourceVersion() {
		return this.tklmSourceVersion;
	}

	@Override
	public String getTargetVersion() {
		return this.tklmTargetVersion;
	}
	
	@Override
	public String getDB2DetailsDir(){
		return "sklm301properties";
	}
	
	
	public boolean skipTable(String tableName){
		// The match is exact and case-sensitive; null or an unlisted name returns false.
		for (String table : tablesToSkip_v41){
			if (table.equals(tableName))
				return true;
		}
		return false;
	}

}
