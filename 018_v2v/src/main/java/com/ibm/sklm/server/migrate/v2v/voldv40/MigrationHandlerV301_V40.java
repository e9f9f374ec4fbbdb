/*
 * Restore setup for SKLM_V301 data going into SKLM_V40. Unlike its siblings, it keeps its own
 * restore order and skip list instead of extending the inherited ones. The constructor first
 * builds sequenceOfRestore40 through populateRestoreTableDetails, then fills tablesToSkip_v40 and
 * appends the three client policy tables to the order. skipTable consults only tablesToSkip_v40,
 * and getVersionSpecificRestoreTablesOrder hands the order out as an array. getDataHandler picks a
 * per-table handler in the same way the V27 handler does.
 */
package com.ibm.sklm.server.migrate.v2v.voldv40;

import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericIgnoreLastUpdateTimestampDataHandler;
import com.ibm.sklm.server.migrate.v2v.voldv30.KmtCryptoParamsHandler;
import com.ibm.sklm.server.migrate.v2v.voldv301.MigrationHandlerV30_V301;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MigrationHandlerV301_V40 extends MigrationHandlerV30_V301 {
    KMSDebug debug = KMSDebug.getInstance();
    public String tklmTargetVersion = "SKLM_V40";
    public String tklmSourceVersion = "SKLM_V301";

    /**
     * The field initializer runs before the constructor body. populateRestoreTableDetails then
     * replaces this list, so the empty LinkedList created here is never filled.
     */
    protected List<String> sequenceOfRestore40 = new LinkedList<String>();
    /**
     * Only the skipTable override below reads this list; the inherited tablesToSkip is not used by
     * this class.
     */
    protected List<String> tablesToSkip_v40 = new ArrayList<String>();

    public MigrationHandlerV301_V40() throws KLMException {
        System.out.println("MigrationHandlerV301_V40 initialized");
        // This call must come before the appends below, because it assigns a new list that would
        // discard anything added earlier.
        populateRestoreTableDetails();

        // The three client policy tables are both skipped and placed in the restore order.
        this.tablesToSkip_v40.add("KMT_CLIENT_POLICY");
        this.tablesToSkip_v40.add("KMT_CLIENT_POLICY_ACCESS");
        this.tablesToSkip_v40.add("KMT_CLIENT_USERS");

        this.tablesToSkip_v40.add("KMT_ALIAS_HANDLE");
        this.tablesToSkip_v40.add("KMT_MM_INSTANCE");
        this.tablesToSkip_v40.add("KMT_MM_INSTANCE_STATUS");
        this.tablesToSkip_v40.add("KMT_MM_AGENT_TRUSTSTORE");
        this.tablesToSkip_v40.add("KMT_CHANGESET_TRACK");

        sequenceOfRestore40.add("KMT_CLIENT_POLICY");
        sequenceOfRestore40.add("KMT_CLIENT_POLICY_ACCESS");
        sequenceOfRestore40.add("KMT_CLIENT_USERS");

    }

    private void populateRestoreTableDetails() {
        System.out.println("In populateRestoreTableDetails of v301_v40 ");
        // Reassigning the list makes a second call start from an empty list instead of appending
        // duplicates.
        sequenceOfRestore40 = new LinkedList<String>();
        // Entries are kept in insertion order. This method adds 51 names, KMT_TEMPL at index 0
        // through KMT_DEVICE_TYPE_MASTER_KEY at index 50.
        sequenceOfRestore40.add("KMT_TEMPL");
        sequenceOfRestore40.add("KMT_SCH_LMGR");
        sequenceOfRestore40.add("KMT_SCH_LMPR");
        sequenceOfRestore40.add("KMT_SCH_TASK");
        sequenceOfRestore40.add("KMT_SCH_TREG");
        sequenceOfRestore40.add("KMT_METADATA");
        sequenceOfRestore40.add("KMT_NOTIFICATION_POLICY");
        sequenceOfRestore40.add("KMT_POLICY");
        sequenceOfRestore40.add("KMT_LICENSE");
        sequenceOfRestore40.add("KMT_BACKUP");
        sequenceOfRestore40.add("KMT_DEVAUDIT");
        sequenceOfRestore40.add("KMT_MACHINE");
        sequenceOfRestore40.add("KMT_DEVICE");
        sequenceOfRestore40.add("KMT_KEYPOLICY_RN");
        sequenceOfRestore40.add("KMT_CERPOLICY_RN");

        sequenceOfRestore40.add("KMT_KMIP_OBJECT_OPAQUE");
        sequenceOfRestore40.add("KMT_KMIP_ATTR_OBJECTGROUP");
        sequenceOfRestore40.add("KMT_KMIP_ATTR_CRYPTOPARAMS");
        sequenceOfRestore40.add("KMT_KMIP_ATTR_CUSTOM");
        sequenceOfRestore40.add("KMT_KMIP_ATTR_DIGEST");
        sequenceOfRestore40.add("KMT_KMIP_ATTR_LINK");
        sequenceOfRestore40.add("KMT_KMIP_ATTR_ALTERNATIVE_NAME");
        sequenceOfRestore40.add("KMT_KMIP_ATTR_APPINFO");

        sequenceOfRestore40.add("KMT_KMIP_OBJECT_TEMPLATE");
        sequenceOfRestore40.add("KMT_KMIP_GLOBAL_NAMES");
        sequenceOfRestore40.add("KMT_CERT");
        sequenceOfRestore40.add("KMT_KEY");
        sequenceOfRestore40.add("KMT_DEVICE_TYPE");
        sequenceOfRestore40.add("KMT_KEYSTR");

        sequenceOfRestore40.add("KMT_MACHINE_DEVICE");
        sequenceOfRestore40.add("KMT_KMIP_OBJECT_TEMPLATE_BODY");
        sequenceOfRestore40.add("KMT_KMIP_ATTR_NAME");
        sequenceOfRestore40.add("KMT_KMIP_ATTR_CERTISSUER");
        sequenceOfRestore40.add("KMT_KMIP_ATTR_CERTSUBJECT");

        sequenceOfRestore40.add("KMT_KEYSTR_RN");
        sequenceOfRestore40.add("KMT_KEY_GROUPS");
        sequenceOfRestore40.add("KMT_CLIENT");
        sequenceOfRestore40.add("KMT_DEVICE_TYPE_ATTRIBUTES");
        sequenceOfRestore40.add("KMT_CERTSTR_RN");

        sequenceOfRestore40.add("KMT_GROUP");
        sequenceOfRestore40.add("KMT_KMIP_OBJECT_SECRET_DATA");
        sequenceOfRestore40.add("KMT_OBJECT");

        sequenceOfRestore40.add("KMT_OBJECT_CLIENT_RN");
        sequenceOfRestore40.add("KMT_NOTIFICATIONS");
        sequenceOfRestore40.add("KMT_CLIENT_KEY_CERT_LIST");

        sequenceOfRestore40.add("KMT_GROUP_MEMBERS");
        sequenceOfRestore40.add("KMT_KMIP_WRAPDATA");
        sequenceOfRestore40.add("KMT_KMIP_ATTR_HSMATTRIBUTES");
        sequenceOfRestore40.add("KMT_MM_AGENT_TRUSTSTORE");

        sequenceOfRestore40.add("KMT_MASTER_KEY_MGMT");
        sequenceOfRestore40.add("KMT_DEVICE_TYPE_MASTER_KEY");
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
    public String getDB2DetailsDir() {
        // This fixed directory name is returned no matter which tables are involved.
        return "sklm301properties";
    }

    @Override
    public ITableDataHandler getDataHandler(String tableName) {
        // A null or differently cased name matches no branch and gets the generic
        // timestamp-ignoring handler.
        if (Constants.TGT_DB_TABLES.KMT_KEY.name().equals(tableName)
                || Constants.TGT_DB_TABLES.KMT_CERT.name().equals(tableName)
                || Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_OPAQUE.name().equals(tableName)
                || Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_SECRET_DATA.name().equals(tableName)
                || Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name().equals(tableName)) {
            System.out.println("KMTManagedObjectsdataHandler : KmtCryptoParamsHandler");
            return new KmtManageObjectsHandler();
        } else if (Constants.TGT_DB_TABLES.KMT_KMIP_ATTR_CRYPTOPARAMS.name().equals(tableName)) {
            System.out.println("KMT_KMIP_ATTR_CRYPTOPARAMS : KmtCryptoParamsHandler");
            return new KmtCryptoParamsHandler();
        }

        return new GenericIgnoreLastUpdateTimestampDataHandler();
    }

    @Override
    public String[] getMasterTableDetails() {
        return Constants.masterDataTablesFor27_40;
    }

    @Override
    public boolean skipTable(String tableName) {
        // The check is an exact, case-sensitive match; a null tableName never matches, because
        // List entries here are non-null literals.
        for (String table_to_skip : tablesToSkip_v40) {
            if (table_to_skip.equals(tableName))
                return true;
        }
        return false;
    }

    @Override
    public String[] getVersionSpecificRestoreTablesOrder() {
        // With the 51 names from populateRestoreTableDetails plus the 3 appended in the
        // constructor, the size is 54, and the client policy tables sit at indexes 51 to 53.
        System.out.println("SIZE OF sequenceOfRestore40 is " + sequenceOfRestore40.size());
        // Each call builds a new array, so a caller that changes it does not alter
        // sequenceOfRestore40.
        String[] array = new String[sequenceOfRestore40.size()];
        for (int j = 0; j < sequenceOfRestore40.size(); j++) {
            array[j] = sequenceOfRestore40.get(j);
        }

        return array;
    }
}
