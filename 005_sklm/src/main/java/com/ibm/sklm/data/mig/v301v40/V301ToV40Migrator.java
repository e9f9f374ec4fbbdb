package com.ibm.sklm.data.mig.v301v40;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.common.ITableDataMigrator;
import com.ibm.sklm.data.mig.v25v26.KMTCertDataHandler;
import com.ibm.sklm.data.mig.v27v30.GenericTableDataMigrator2;
import com.ibm.sklm.data.mig.v27v30.V27KMTGroupMemberDataHandler;
import com.ibm.sklm.data.mig.v30v301.V30ToV301Migrator;

import java.util.Properties;

/**
 * This is the database migrator, migrates the data from database version
 * 3.0.1 to 4.0
 *
 * This class gives the list of tables that has custom code to fetch the data
 * from the source or target tables.
 *
 */
public class V301ToV40Migrator extends V30ToV301Migrator {

	public V301ToV40Migrator(Properties props) {
		super(props);
	}

	/**
	 * The getCustomDataHandler returns the new instance of the Classobject for
	 * table name.
	 *
	 *
	 * @return ITableDataMigrator, returns the instance of Custom Data handler
	 */
	@Override
	protected ITableDataMigrator getCustomDataHandler(String tableName,
			Properties props) {
		// Names must match exactly, case and whitespace included. Any table not listed here gets
		// null.
		if (Constants.TGT_DB_TABLES.KMT_GROUP_MEMBERS.name().equals(tableName)) {
			return new V27KMTGroupMemberDataHandler();
		} else if (Constants.TGT_DB_TABLES.KMT_CERT.name().equals(tableName)) {
			return new KMTCertDataHandler();
		}else if(Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name().equals(tableName)){
			// In this step KMT_DEVICE_TYPE goes through GenericTableDataMigrator2, not the V27
			// device type handler used for 3.0 to 3.0.1.
			return new GenericTableDataMigrator2();
		} else if (Constants.TGT_DB_TABLES.KMT_CHANGESET_TRACK.name().equals(tableName)) {
			return new GenericTableDataMigrator2();
		}else if (Constants.TGT_DB_TABLES.KMT_KMIP_WRAPDATA.name().equals(tableName)) {
			return new GenericTableDataMigrator2();
		}else if (Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_SECRET_DATA.name().equals(tableName)) {
			return new GenericTableDataMigrator2();
		}else if (Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_OPAQUE.name().equals(tableName)) {
			return new GenericTableDataMigrator2();
		}else if (Constants.TGT_DB_TABLES.KMT_KEY.name().equals(tableName)) {
			return new GenericTableDataMigrator2();
		}else if (Constants.TGT_DB_TABLES.KMT_OBJECT_CLIENT_RN.name().equals(tableName)) {
			return new GenericTableDataMigrator2();
		}else if (Constants.TGT_DB_TABLES.KMT_SCH_TASK.name().equals(tableName)) {
			return new GenericTableDataMigrator2();
		}
		return null;

	}

	/**
	 * The skipTable method checks the tableName is present in the list of
	 * SKIP_TABLE List?
	 *
	 * @param tableName
	 *            - table name string
	 * @return returns true if the table name is to be skipped otherwise false
	 */
	@Override
	protected boolean skipTable(String tableName) {
		boolean isSkip = false;
		// Matching is exact and case-sensitive, with no trimming. A null name is never skipped.
		SKIP_TABLES_V301[] types = SKIP_TABLES_V301.values();
		for (int i = 0; i < types.length; i++) {
			SKIP_TABLES_V301 type = types[i];
			if (type.name().equals((tableName))) {
				isSkip = true;
				break;
			}
		}
		return isSkip;
	}

	/**
	 * This function checks whether table needs custom data handler.
	 */
	@Override
	protected boolean needsCustomDataHandler(String tableName) {
		// A null or blank name counts as needing a custom handler.
		if (tableName == null || tableName.trim().length() == 0)
			return true;
		tableName = tableName.trim();
		boolean isSkip = false;
		Constants.V301TOV40_CUSTOM_DATA_TABLES[] types = Constants.V301TOV40_CUSTOM_DATA_TABLES
				.values();
		for (int i = 0; i < types.length; i++) {
			Constants.V301TOV40_CUSTOM_DATA_TABLES type = types[i];
			// This lookup trims and ignores case, but getCustomDataHandler does neither. Despite
			// its name, isSkip set to true means a custom handler is needed.
			if (type.name().equalsIgnoreCase((tableName))) {
				isSkip = true;
				break;
			}
		}
		return isSkip;
	}

	/**
	 * Tables to be skipped.
	 */
	private enum SKIP_TABLES_V301 {
		KMT_ALIAS_HANDLE, KMT_CFGT_INSTDETAILS, 
		KMT_MM_INSTANCE, KMT_MM_INSTANCE_STATUS, KMT_MM_AGENT_TRUSTSTORE,
		KMT_CLIENT_POLICY, KMT_CLIENT_POLICY_ACCESS, KMT_CLIENT_USERS,
		KMT_APP_ROLE, KMT_APP_USER_GROUP, KMT_APP_USERGROUP_MEMBERS,
		KMT_APP_ROLE_MEMBERS
	};

}
