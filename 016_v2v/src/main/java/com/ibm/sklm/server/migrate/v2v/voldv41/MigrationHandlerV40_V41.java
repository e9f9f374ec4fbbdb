/*
 * Drives the restore for migrating SKLM V40 data into V41 from a restore order built in this
 * class, not an inherited one. The constructor first fills sequenceOfRestore41 through
 * populateRestoreTableDetails, then appends KMT_TIMER_TASK, and separately fills tablesToSkip_v41.
 * getVersionSpecificRestoreTablesOrder copies the restore list into an array, and skipTable tests
 * whether a name is in the skip list. The class also reports SKLM_V40 as the source and SKLM_V41
 * as the target, and names its own DB2 properties directory.
 */
package com.ibm.sklm.server.migrate.v2v.voldv41;

import com.ibm.sklm.server.migrate.v2v.voldv40.MigrationHandlerV301_V40;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/*
* For use of handling and sequencing of restore of v40-specific tables in v41
*
*/

public class MigrationHandlerV40_V41 extends MigrationHandlerV301_V40 {

	KMSDebug debug = KMSDebug.getInstance();
	/**
	 * An ordered list of table names; the order in which names are added here is the order
	 * getVersionSpecificRestoreTablesOrder returns.
	 */
	protected List<String> sequenceOfRestore41 = new LinkedList<String>(); //list of tables applicable for SKLM40

	protected List<String> tablesToSkip_v41 = new ArrayList<>();
	
	
	/**
	 * getSourceVersion reads this field, so the source is reported as SKLM_V40.
	 */
	public String tklmSourceVersion = "SKLM_V40";
	
	public MigrationHandlerV40_V41() throws KLMException {
		
		tklmTargetVersion = "SKLM_V41";
		System.out.println("MigrationHandlerV40_V41 initialized");
		// Field initializers have run before this body, so the list already exists. Filling it
		// before the add below puts KMT_TIMER_TASK last, at index 54 of 55 entries.
		populateRestoreTableDetails();
		tablesToSkip_v41.add("KMT_APP_ROLE");
		tablesToSkip_v41.add("KMT_APP_USER_GROUP");
		tablesToSkip_v41.add("KMT_APP_USERGROUP_MEMBERS");
		tablesToSkip_v41.add("KMT_APP_ROLE_MEMBERS");
		tablesToSkip_v41.add("KMT_ALIAS_HANDLE");
		tablesToSkip_v41.add("KMT_MM_INSTANCE");
		tablesToSkip_v41.add("KMT_MM_INSTANCE_STATUS");
		tablesToSkip_v41.add("KMT_MM_AGENT_TRUSTSTORE");
		tablesToSkip_v41.add("KMT_CHANGESET_TRACK");
		tablesToSkip_v41.add("KMT_TIMER_TASK");
		
		
		sequenceOfRestore41.add("KMT_TIMER_TASK");
	}

	// creating the list of tables to be restored for source db2
	private void populateRestoreTableDetails(){

		System.out.println("In populateRestoreTableDetails of v40_v41 ");
		
		// Fifty-four names are appended in a fixed order: templates and scheduler tables come
		// first, and the three client policy and user tables come at the end.
		sequenceOfRestore41.add("KMT_TEMPL"); 
		sequenceOfRestore41.add("KMT_SCH_LMGR");
		sequenceOfRestore41.add("KMT_SCH_LMPR");
		sequenceOfRestore41.add("KMT_SCH_TASK");
		sequenceOfRestore41.add("KMT_SCH_TREG");
		sequenceOfRestore41.add("KMT_METADATA");
		sequenceOfRestore41.add("KMT_NOTIFICATION_POLICY");
		sequenceOfRestore41.add("KMT_POLICY");
		sequenceOfRestore41.add("KMT_LICENSE");
		sequenceOfRestore41.add("KMT_BACKUP");
		sequenceOfRestore41.add("KMT_DEVAUDIT");
		sequenceOfRestore41.add("KMT_MACHINE");
		sequenceOfRestore41.add("KMT_DEVICE");
		sequenceOfRestore41.add("KMT_KEYPOLICY_RN");
		sequenceOfRestore41.add("KMT_CERPOLICY_RN");
		sequenceOfRestore41.add("KMT_KMIP_OBJECT_OPAQUE");
		sequenceOfRestore41.add("KMT_KMIP_ATTR_OBJECTGROUP");			
		sequenceOfRestore41.add("KMT_KMIP_ATTR_CRYPTOPARAMS");
		sequenceOfRestore41.add("KMT_KMIP_ATTR_CUSTOM");
		sequenceOfRestore41.add("KMT_KMIP_ATTR_DIGEST");
		sequenceOfRestore41.add("KMT_KMIP_ATTR_LINK");		
		sequenceOfRestore41.add("KMT_KMIP_ATTR_ALTERNATIVE_NAME");
		sequenceOfRestore41.add("KMT_KMIP_ATTR_APPINFO");	
		sequenceOfRestore41.add("KMT_KMIP_OBJECT_TEMPLATE");
		sequenceOfRestore41.add("KMT_KMIP_GLOBAL_NAMES");	
		sequenceOfRestore41.add("KMT_CERT");	
		sequenceOfRestore41.add("KMT_KEY");
		sequenceOfRestore41.add("KMT_DEVICE_TYPE");
		sequenceOfRestore41.add("KMT_KEYSTR");
		sequenceOfRestore41.add("KMT_MACHINE_DEVICE");
		sequenceOfRestore41.add("KMT_KMIP_OBJECT_TEMPLATE_BODY");			
		sequenceOfRestore41.add("KMT_KMIP_ATTR_NAME");
		sequenceOfRestore41.add("KMT_KMIP_ATTR_CERTISSUER");
		sequenceOfRestore41.add("KMT_KMIP_ATTR_CERTSUBJECT");
		sequenceOfRestore41.add("KMT_KEYSTR_RN");
		sequenceOfRestore41.add("KMT_KEY_GROUPS");
		sequenceOfRestore41.add("KMT_CLIENT");
		sequenceOfRestore41.add("KMT_DEVICE_TYPE_ATTRIBUTES");
		sequenceOfRestore41.add("KMT_CERTSTR_RN");
		sequenceOfRestore41.add("KMT_GROUP");
		sequenceOfRestore41.add("KMT_KMIP_OBJECT_SECRET_DATA");
		sequenceOfRestore41.add("KMT_OBJECT");
		sequenceOfRestore41.add("KMT_OBJECT_CLIENT_RN");
		sequenceOfRestore41.add("KMT_NOTIFICATIONS");
		sequenceOfRestore41.add("KMT_CLIENT_KEY_CERT_LIST");
		sequenceOfRestore41.add("KMT_GROUP_MEMBERS");
		sequenceOfRestore41.add("KMT_KMIP_WRAPDATA");
		sequenceOfRestore41.add("KMT_KMIP_ATTR_HSMATTRIBUTES");
		sequenceOfRestore41.add("KMT_MM_AGENT_TRUSTSTORE");
		sequenceOfRestore41.add("KMT_MASTER_KEY_MGMT");
		sequenceOfRestore41.add("KMT_DEVICE_TYPE_MASTER_KEY");
		sequenceOfRestore41.add("KMT_CLIENT_POLICY");
		sequenceOfRestore41.add("KMT_CLIENT_POLICY_ACCESS");
		sequenceOfRestore41.add("KMT_CLIENT_USERS");
	}

	@Override
	public String getDB2DetailsDir(){
		// Names the DB2 details directory used for V40 sources.
		return "sklm40properties";
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.sklm.server.migrate.v2v.common.IMigrationHandler#getMasterTableDetails
	 * ()
	 */
	@Override
	public String[] getMasterTableDetails() {
		// Returns null instead of an array, so a caller that asks this handler for master tables
		// must handle null.
		return null;
	}

	@Override
	public String getSourceVersion() {
		return this.tklmSourceVersion;
	}

	public boolean skipTable(String tableName){
		// Matches exactly and case-sensitively against tablesToSkip_v41 only; a null or unlisted
		// name yields false.
		for (String table : tablesToSkip_v41){
			if (table.equals(tableName))
				return true;
		}
		return false;
	}
	
	
	@Override
	public String[] getVersionSpecificRestoreTablesOrder() {
		System.out.println("SIZE OF sequenceOfRestore41 is "+this.sequenceOfRestore41.size());
		// The array is sized from the list and filled by index, so its order matches the order the
		// names were added; with the constructor's entries it holds 55 names.
		String[] array = new String[this.sequenceOfRestore41.size()];
		for(int j=0;j<this.sequenceOfRestore41.size();j++){
			array[j] = this.sequenceOfRestore41.get(j);
		}							
		return array;
	}
}
