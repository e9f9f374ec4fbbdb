/*
 * Adapts the inherited V25ToV26Migrator for v26-to-v27 data by overriding three protected methods.
 * skipTable checks names against the local SKIP_TABLES_V26 list. needsCustomDataHandler checks
 * names against Constants.V26TOV27_CUSTOM_DATA_TABLES. getCustomDataHandler maps table names to
 * handler instances. The Properties object is passed straight to the superclass constructor.
 */
package com.ibm.sklm.data.mig.v26v27;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.common.ITableDataMigrator;
import com.ibm.sklm.data.mig.v25v26.KMTCertDataHandler;
import com.ibm.sklm.data.mig.v25v26.KMTDeviceTypeHandler;
import com.ibm.sklm.data.mig.v25v26.V25ToV26Migrator;
import com.ibm.sklm.data.mig.v25v26.V26KMTGroupMemberDataHandler;
import com.ibm.sklm.data.mig.v27v30.GenericTableDataMigrator2;

import java.util.Properties;

/**
 *
 * Migrator class for migrating from V26 to V27 data
 *
 */
public class V26ToV27Migrator extends V25ToV26Migrator {
	
	public V26ToV27Migrator(Properties props) {
		super(props);
	}
	
    @Override
    protected ITableDataMigrator getCustomDataHandler(String tableName,Properties props){
        // Names are matched exactly and case-sensitively here, whereas needsCustomDataHandler
        // trims and ignores case. Group members, cert and device type tables use handlers from the
        // v25v26 package. Four further tables share GenericTableDataMigrator2, with a new instance
        // per call.
        if(Constants.TGT_DB_TABLES.KMT_GROUP_MEMBERS.name().equals(tableName)) {
            return new V26KMTGroupMemberDataHandler();
        }else  if(Constants.TGT_DB_TABLES.KMT_CERT.name().equals(tableName)) {
            return new KMTCertDataHandler();
        }else if(Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name().equals(tableName)) {
            return new KMTDeviceTypeHandler();
        }else if(Constants.TGT_DB_TABLES.KMT_CHANGESET_TRACK.name().equals(tableName)) {
            return new GenericTableDataMigrator2();
        }else if(Constants.TGT_DB_TABLES.KMT_KMIP_WRAPDATA.name().equals(tableName)) {
            return new GenericTableDataMigrator2();
        }else if(Constants.TGT_DB_TABLES.KMT_OBJECT_CLIENT_RN.name().equals(tableName)) {
            return new GenericTableDataMigrator2();
        }else if(Constants.TGT_DB_TABLES.KMT_SCH_TASK.name().equals(tableName)) {
            return new GenericTableDataMigrator2();
        }
        // Any other name, including null, gets no handler.
        return null;
    }

   @Override
    protected boolean skipTable(String tabName){
        // The match is exact and case-sensitive against the enum constant names, so a null or
        // differently cased name returns false.
        SKIP_TABLES_V26[] skipTables = SKIP_TABLES_V26.values();
        for (int i = 0; i < skipTables.length; i++) {
           if(skipTables[i].name().equals(tabName)) {
                return true;
            }
	   }
        return false;
    }

    @Override
    protected boolean needsCustomDataHandler(String tabName){
        // A null or blank name is reported as needing a custom handler.
        if(tabName == null || tabName.trim().length()==0){
            return true;
        }
        tabName = tabName.trim();
        Constants.V26TOV27_CUSTOM_DATA_TABLES[] values = Constants.V26TOV27_CUSTOM_DATA_TABLES.values();
        for (int i = 0; i < values.length; i++) {
           // The comparison uses the trimmed name and ignores case, e.g. " kmt_cert " would match
           // a constant named KMT_CERT.
           if(values[i].name().equalsIgnoreCase(tabName)){
                return true;
           }
	   }
        return false;
    }

     /**
      * The 22 table names that skipTable treats as skipped.
      */
     private enum SKIP_TABLES_V26{
      KMT_KMIP_CLIENT_ENCRYPT_DECRYPT,
      KMT_KEY_GROUPS,
      KMT_KEY_GROUP_MEMBERS,
      KMT_CFGT_INSTDETAILS,
      KMT_ALIAS_HANDLE,
      KMT_CONFLICT_CHANGES,
      KMT_EXPORT_KEYGROUP_SUMMARY,
      KMT_MM_INSTANCE,
      KMT_MM_INSTANCE_STATUS,
      KMT_MM_AGENT_TRUSTSTORE,
      KMT_MASTER_KEY_MGMT,
      KMT_DEVICE_TYPE_MASTER_KEY,
      KMT_KMIP_ATTR_HSMATTRIBUTES,
      KMT_CHANGESET_TRACK,
      KMT_KMIP_WRAPDATA,
      KMT_CLIENT_POLICY,
      KMT_CLIENT_POLICY_ACCESS,
      KMT_CLIENT_USERS,
      KMT_APP_ROLE,
      KMT_APP_USER_GROUP,
      KMT_APP_USERGROUP_MEMBERS,
      KMT_APP_ROLE_MEMBERS,
    }
}
