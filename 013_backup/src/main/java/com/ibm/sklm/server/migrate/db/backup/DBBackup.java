/*
 * Backs up the database tables into page-sized XML files packed into one archive, and restores
 * such an archive in one of two ways: fully, by emptying every table and inserting, or
 * incrementally, by upserting each row and then replaying recorded conflict and delete changes.
 * Table and column metadata come from the schema object SKLMDB through JAXBHelper. The fixed array
 * sequenceOfRestorev26 sets the order in which restore fills tables, and its reverse is the order
 * used to empty them and to read them for incremental backup. Connections come from
 * ConnectionFactory or, in standalone mode, from a locally configured JDBC connection whose schema
 * name prefixes every table.
 */
package com.ibm.sklm.server.migrate.db.backup;

import com.ibm.sklm.server.migrate.backup.JarFileUtils;
import com.ibm.sklm.server.migrate.backup.MigrationConfig;
import com.ibm.sklm.server.migrate.backup.MigrationConfigProperties;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.helper.JAXBHelper;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.Parameters;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.ExternalDriverManagerConnectionProvider;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The private constructor and the eagerly created instance make getInstance the only way to get an
 * object. Every field is static, so all callers share pageCount and directory.
 */
public class DBBackup implements MigrationConfigProperties {
    /**
     * Number of rows each XML page file holds. For example, a table with 120000 matching rows is
     * split into the row ranges [0,50000), [50000,100000) and [100000,120000), and each range is
     * written to its own file.
     */
    private static int pageCount = 50000;
    /**
     * Assigned by archiveDevAuditTable to the dev-audit archive folder. Because the field is
     * static, the last call's folder is what every caller sees.
     */
    private static File directory = null;
    private static final String CLASS_NAME = DBBackup.class.getName();
    private static KMSDebug debug = KMSDebug.getInstance();

    private static DBBackup dbBackup = new DBBackup();

    private DBBackup() {
    }

    public static DBBackup getInstance() {
        return dbBackup;
    }

    /**
     * All tracing goes to the "all" category under this class name; logError below also passes the
     * throwable so its stack is recorded.
     */
    private void log(String txt) {
        debug.trace("all", CLASS_NAME, "log", txt);
    }

    private void logError(String txt, Throwable th) {
        debug.trace("all", CLASS_NAME, "log", txt, th);
    }

    /**
     * Configuration key read before a full backup and a full restore. When it is absent, archiving
     * defaults to on. Any other value goes through Boolean's string rule, so only "true" in any
     * letter case turns it on.
     */
    private static final String SERVED_DATA_ARCHIVE = "enableServedDataArchive";

    /**
     * The random UUID prefix keeps repeated calls with the same dirName from colliding. mkdir
     * creates only the last path level and its result is not checked, so rootDirPath must already
     * exist for the returned directory to exist.
     */
    public static File createTempDirectory(String rootDirPath, String dirName) {

        UUID uuid = UUID.randomUUID();
        String dirFullPath = rootDirPath + File.separator + uuid + "_" + dirName;
        File f = new File(dirFullPath);
        f.mkdir();
        return f;
    }

    /**
     * Command-line entry point. It passes isStandalone true and a null connection, so the backup
     * opens the local connection built from migration properties and uses the DB_SCHEMA prefix.
     * BACKUP_DIR falls back to the working directory, and the returned archive name is printed.
     */
    public static void main(String[] args) throws KLMException {
        MigrationConfig migrationConfig = MigrationConfig.getInstance(false);
        String backupdir = migrationConfig.getProperty("BACKUP_DIR", System.getProperty("user.dir"));
        String backupFile = "backupFile";

        System.out.println(DBBackup.getInstance().backupDatabase(backupdir, backupFile, true, null, ""));
    }

    /**
     * Order in which restore inserts tables. Deletion walks it backwards, so a table is emptied
     * before any table that precedes it here. Incremental backup also reads it backwards. Every
     * name must exist in the schema metadata, because lookups by these names are dereferenced
     * without a null check.
     */
    static String[] sequenceOfRestorev26 = { "KMT_TEMPL", "KMT_SCH_LMGR", "KMT_SCH_LMPR", "KMT_SCH_TASK", "KMT_SCH_TREG", "KMT_METADATA",
            "KMT_NOTIFICATION_POLICY",
            "KMT_POLICY", "KMT_LICENSE", "KMT_BACKUP", "KMT_MACHINE", "KMT_DEVICE", "KMT_KEYPOLICY_RN", "KMT_CERPOLICY_RN",
            "KMT_KMIP_OBJECT_OPAQUE", "KMT_KMIP_ATTR_OBJECTGROUP", "KMT_KMIP_ATTR_CRYPTOPARAMS", "KMT_KMIP_ATTR_CUSTOM", "KMT_KMIP_ATTR_DIGEST",
            "KMT_KMIP_ATTR_LINK", "KMT_KMIP_ATTR_ALTERNATIVE_NAME", "KMT_KMIP_ATTR_APPINFO", "KMT_KMIP_OBJECT_TEMPLATE", "KMT_KMIP_GLOBAL_NAMES",
            "KMT_CERT", "KMT_KEY", "KMT_ALIAS_HANDLE", "KMT_DEVICE_TYPE", "KMT_KEYSTR", "KMT_KMIP_WRAPDATA", "KMT_MACHINE_DEVICE",
            "KMT_KMIP_OBJECT_TEMPLATE_BODY", "KMT_KMIP_ATTR_NAME", "KMT_KMIP_ATTR_CERTISSUER", "KMT_KMIP_ATTR_CERTSUBJECT", "KMT_KEYSTR_RN",
            "KMT_CLIENT", "KMT_DEVICE_TYPE_ATTRIBUTES", "KMT_CERTSTR_RN",
            "KMT_GROUP", "KMT_KMIP_OBJECT_SECRET_DATA", "KMT_OBJECT", "KMT_OBJECT_CLIENT_RN", "KMT_KEY_GROUPS", "KMT_NOTIFICATIONS",
            "KMT_CLIENT_KEY_CERT_LIST", "KMT_GROUP_MEMBERS",
            "KMT_KEY_GROUP_MEMBERS", "KMT_DEVICE_TYPE_MASTER_KEY", "KMT_MASTER_KEY_MGMT", "KMT_CLIENT_POLICY", "KMT_CLIENT_POLICY_ACCESS",
            "KMT_CLIENT_USERS",
            "KMT_CHANGESET_TRACK", };

    /**
     * Tables that deleteDataFromtables empties after the main sequence but that no restore loop
     * fills. KMT_ALIAS_HANDLE and KMT_CHANGESET_TRACK also appear in sequenceOfRestorev26, so
     * their second delete finds them already empty and removes zero rows.
     */
    static String[] additonalDeleteTables = { "KMT_KMIP_CLIENT_ENCRYPT_DECRYPT", "KMT_CFGT_INSTDETAILS", "KMT_ALIAS_HANDLE", "KMT_CONFLICT_CHANGES",
            "KMT_EXPORT_KEYGROUP_SUMMARY", "KMT_CHANGESET_TRACK", "KMT_KMIP_ATTR_HSMATTRIBUTES", };

    /**
     * Column names left out of every generated INSERT, UPDATE and SELECT and of every parameter
     * binding. The SQL builders and the binding methods must skip exactly the same columns, or the
     * placeholder positions drift.
     */
    public static final String COLUMN_MEMSEQNO = "MEMSEQNO";
    public static final String COLUMN_SRNO = "SRNO";

    /**
     * Full restore into a caller-supplied connection. It first empties every table through
     * deleteDataFromTables in standalone mode, which prefixes DB_SCHEMA when conn is non-null, and
     * then inserts through the non-standalone path, which uses unqualified table names on the same
     * connection.
     */
    public void restoreDatabase(String restoreDir, String restoreFile, Connection conn) throws KLMException {
        deleteDataFromTables(restoreDir, restoreFile, true, conn);
        restoreDatabase(restoreDir, restoreFile, false, conn, "");

    }

    /**
     * Delegates with isStandalone false. The schema argument is therefore replaced by an empty
     * prefix and a null conn is taken from ConnectionFactory. Unlike restoreDatabase, no table is
     * emptied first, because the incremental path updates or inserts row by row.
     */
    public void restoreIncrementalDatabaseBackup(String restoreDir, String restoreFile, Connection conn) throws KLMException {
        restoreIncrementalDatabaseBackup(restoreDir, restoreFile, false, conn, "");
    }

    /**
     * Only the table metadata map is built here; restoreDir and restoreFile are not read. The four
     * branches below pick the connection and the schema prefix before the reverse-order delete
     * runs.
     */
    public void deleteDataFromTables(String restoreDir, String restoreFile, boolean isStandalone, Connection conn) throws KLMException {
        SKLMDB sklmdb = new SKLMDB();
        List<TableNameDetails> tableNames = JAXBHelper.getAllTableNameDetails(sklmdb);
        Map<String, TableNameDetails> mapTables = getMapofTables(tableNames);

        String databaseSchema = null;

        // With a given connection, standalone mode still qualifies table names with DB_SCHEMA
        // (defaulting to TKLM_DB_ADMIN from the tip properties). Non-standalone mode leaves names
        // unqualified. Without a connection, standalone mode opens the local JDBC connection and
        // the other mode asks ConnectionFactory.
        if (conn != null) {
            if (isStandalone) {
                databaseSchema = MigrationConfig.getInstance().getProperty("DB_SCHEMA", this.getDBAdmin());
                databaseSchema = databaseSchema + ".";
            } else {
                databaseSchema = "";
            }
        } else {
            if (isStandalone) {
                conn = getLocalConnection();
                databaseSchema = MigrationConfig.getInstance().getProperty("DB_SCHEMA", this.getDBAdmin());
                databaseSchema = databaseSchema + ".";
            } else {
                conn = ConnectionFactory.getInstance().getConnection();
                databaseSchema = "";
            }
        }

        log("Conn=" + conn);

        deleteDataFromtables(conn, databaseSchema, mapTables);

    }

    /**
     * Incremental restore. The archive is unpacked into a fresh temp directory, and each table in
     * sequenceOfRestorev26 is upserted by primary key. After all tables are written,
     * KMT_CHANGESET_TRACK rows are replayed: conflict rows re-point references from an old UUID to
     * a new one, and delete rows remove records. Any failure is logged and rethrown as
     * KLMException.
     */
    public void restoreIncrementalDatabaseBackup(String restoreDir, String restoreFile, boolean isStandalone, Connection conn, String databaseSchema)
            throws KLMException {
        // JarFileUtils.readDBArchive extracts the archive into this directory and returns the
        // paths of the extracted files. getFilesForTable later selects each table's page files
        // from that list.
        File dbbackupDir = createTempDirectory(restoreDir, "dbfiles");

        List<String> allFiles = JarFileUtils.readDBArchive(dbbackupDir.getAbsolutePath(), restoreFile);

        SKLMDB sklmdb = new SKLMDB();
        List<TableNameDetails> tableNames = JAXBHelper.getAllTableNameDetails(sklmdb);
        Map<String, TableNameDetails> mapTables = getMapofTables(tableNames);

        // In standalone mode the caller's schema gets a trailing dot and conn is used as passed,
        // so it must not be null. Otherwise a missing conn is taken from ConnectionFactory and
        // table names stay unqualified, whatever schema was passed.
        if (isStandalone) {
            databaseSchema = databaseSchema + ".";
        } else {
            if (conn == null) {
                conn = ConnectionFactory.getInstance().getConnection();
            }
            databaseSchema = "";
        }

        log("Conn=" + conn);
        try {
            for (String tableName : sequenceOfRestorev26) {

                // A name missing from the metadata leaves tableNameDetails null. The log call two
                // lines below then throws, and the catch at the end turns that into a KLMException
                // that aborts the restore.
                TableNameDetails tableNameDetails = mapTables.get(tableName);

                log("Table Name=" + tableName);
                log("Table Name Class=" + tableNameDetails.getJavaFieldName());

                // Skip the Restore for KMT_CHANGESET_TRACK.For incremental we need to process each record to migrate conflict
                // and deleted records.
                if ("KMT_CHANGESET_TRACK".equals(tableName)) {
                    continue;
                }
                // One table can have several page files, such as KMT_KEY0.xml and
                // KMT_KEY50000.xml. Each file is read and upserted in list order.
                List<String> files = getFilesForTable(tableName, allFiles);

                for (String filePath : files) {
                    SKLMDB readSklmdb = JAXBHelper.readXML(filePath);

                    Object table = JAXBHelper.getField(readSklmdb, tableNameDetails.getJavaFieldName());

                    List rows = JAXBHelper.getRows(table);
                    if (rows != null && rows.size() > 0) {

                        // Column metadata is taken from the first row of each file and reused for
                        // every row of that file, so all rows in one file must share the same row
                        // class.
                        List<TableColumnDetails> columnDetails = null;

                        if (columnDetails == null) {
                            columnDetails = JAXBHelper.getAllTableColumnDetails(rows.get(0));
                        }
                        // A null means the table has no usable primary key (MEMSEQNO and SRNO do
                        // not count), so rows cannot be matched and the whole file is skipped.
                        // This check also covers the update SQL, because both builders look at the
                        // same key columns.
                        String selectSql = createPreparedStatemntSQLForSelect(databaseSchema, tableName, columnDetails);
                        if (selectSql == null) {
                            continue;
                        }
                        String insertSql = createPreparedStatemntSQL(databaseSchema, tableName, columnDetails);
                        String updateSql = createPreparedStatemntSQLForUpdate(databaseSchema, tableName, columnDetails);

                        log("SQL for insert in  " + insertSql);
                        log("SQL for update in  " + updateSql);
                        log("SQL for select in  " + selectSql);

                        // The three statements are prepared once per file and reused for every
                        // row; each row rebinds all their parameters before executing.
                        PreparedStatement insertPSSql = conn.prepareStatement(insertSql);
                        PreparedStatement updatePSSql = conn.prepareStatement(updateSql);
                        PreparedStatement selectPSSql = conn.prepareStatement(selectSql);

                        boolean isupdate = false;
                        for (int currentRow = 0; currentRow < rows.size(); currentRow++) {

                            Object row = rows.get(currentRow);
                            log("===============================Processing Row=" + currentRow + " for Table=" + tableName
                                    + "======================");

                            // Upsert step. The row's key values are bound to the SELECT. If any
                            // row comes back, every non-key column is overwritten through UPDATE;
                            // otherwise the full row is inserted. For example, a key whose UUID is
                            // already present is updated in place rather than inserted a second
                            // time.
                            updateValuesForSelectQuery(selectPSSql, columnDetails, row);

                            if (rowExists(selectPSSql)) {
                                log("Update record in table " + tableName);
                                updateValuesForUpdateQuery(updatePSSql, columnDetails, row);
                                updatePSSql.executeUpdate();
                                log("Updated record in table " + tableName);
                            } else {
                                log("insert record in table " + tableName);
                                updateValuesForInsertQuery(insertPSSql, columnDetails, row);
                                insertPSSql.executeUpdate();
                                log("inserted record in table " + tableName);
                            }

                            log("inserted number of rows = SQL for insert in  " + insertSql);
                            log("inserted number of rows = SQL for update in  " + updateSql);
                            log("inserted number of rows = SQL for select in  " + selectSql);

                        }

                    }

                }
                log("Inserted =" + tableName);

            }

            // Change-set rows are handled only after every other table has been written, so the
            // rows they re-point or delete already hold the restored data.
            List<String> files = getFilesForTable("KMT_CHANGESET_TRACK", allFiles);
            TableNameDetails tableNameDetails = mapTables.get("KMT_CHANGESET_TRACK");
            for (String filePath : files) {
                SKLMDB readSklmdb = JAXBHelper.readXML(filePath);

                Object table = JAXBHelper.getField(readSklmdb, tableNameDetails.getJavaFieldName());

                List rows = JAXBHelper.getRows(table);
                if (rows != null && rows.size() > 0) {

                    List<TableColumnDetails> columnDetails = null;

                    if (columnDetails == null) {
                        columnDetails = JAXBHelper.getAllTableColumnDetails(rows.get(0));
                    }

                    // process the changeset records here. complete the conflict or delete operation.

                    for (int currentRow = 0; currentRow < rows.size(); currentRow++) {

                        Object row = rows.get(currentRow);

                        // Both handlers see every change-set row. Each one returns early unless
                        // operationtype equals its own ordinal (CONFLICT or DELETE), so a single
                        // row triggers at most one of them.
                        this.processChangeSetConflictManagment(conn, mapTables, columnDetails, row);

                        this.processChangeSetDeleteQuery(conn, mapTables, columnDetails, row);

                    }

                }
            }

        } catch (Exception e) {
            // Any exception, whether a SQLException, a cast failure or a runtime error from
            // JAXBHelper, is logged with its stack and wrapped. Rows written before the failure
            // are not undone by this method.
            logError(e.getMessage(), e);
            throw new KLMException(e);
        }

    }

    /**
     * Returns true as soon as the key SELECT yields at least one row; the columns are not read.
     */
    private boolean rowExists(PreparedStatement selectPSSql) throws SQLException {
        ResultSet rs = selectPSSql.executeQuery();

        if (rs.next()) {
            return true;
        }

        return false;
    }

    /**
     * Deserializes the change-set's parameter bytes into a Parameters object. resolveClass is
     * overridden so that only classes from an allowed set of package prefixes can be loaded. Any
     * other class name makes readObject fail with InvalidClassException before that class is
     * loaded. The stream is closed in the finally block whether reading succeeds or fails.
     */
    private static Parameters readParameters(ByteArrayInputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream is = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                String componentName = name;
                // Array class names begin with one '[' per dimension. Stripping them leaves the
                // element descriptor: for example, "[[Ljava.lang.String;" becomes
                // "Ljava.lang.String;".
                while (componentName.startsWith("[")) {
                    componentName = componentName.substring(1);
                }
                // Object element descriptors are unwrapped from their L...; form, so
                // "Ljava.lang.String;" is checked as "java.lang.String". A one-character remainder
                // that came from an array, such as "[I" reduced to "I", is a primitive array and
                // is resolved directly.
                if (componentName.startsWith("L") && componentName.endsWith(";")) {
                    componentName = componentName.substring(1, componentName.length() - 1);
                } else if (componentName.length() == 1 && !componentName.equals(name)) {
                    return super.resolveClass(desc);
                }
                // Only classes under these package prefixes are resolved; everything else,
                // including a plain class name that was never an array, is rejected.
                if (componentName.startsWith("java.lang.") || componentName.startsWith("java.util.") || componentName.startsWith("java.math.")
                        || componentName.startsWith("java.sql.") || componentName.startsWith("com.ibm.tklm.")
                        || componentName.startsWith("com.ibm.sklm.")) {
                    return super.resolveClass(desc);
                }
                throw new InvalidClassException(name, "Unexpected class in filter parameters");
            }
        };
        try {
            return (Parameters) is.readObject();
        } finally {
            is.close();
        }
    }

    /**
     * Binds only the primary-key columns, skipping MEMSEQNO and SRNO, in column order. This
     * matches the placeholders that createPreparedStatemntSQLForSelect emits from the same column
     * list.
     */
    private void updateValuesForSelectQuery(PreparedStatement preparedStatement, List<TableColumnDetails> columnDetails, Object row)
            throws SQLException, KLMException {
        int setColumnIndex = 1;

        for (int columnIndex = 0; columnIndex < columnDetails.size(); columnIndex++) {
            TableColumnDetails tableColumnDetails = columnDetails.get(columnIndex);
            if (tableColumnDetails.isPrimaryKey() && !tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO)
                    && !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)) {
                Object value = JAXBHelper.getField(row, tableColumnDetails.getJavaFieldName());

                if (value != null) {
                    // Dates in the XML come back as XMLGregorianCalendar and are converted to a
                    // JDBC Timestamp at the same instant in milliseconds. Blob values are read
                    // fully into a byte array and freed. A null field is bound as null.
                    if (value instanceof XMLGregorianCalendar) {
                        XMLGregorianCalendar cal = (XMLGregorianCalendar) value;
                        value = new Timestamp(cal.toGregorianCalendar().getTimeInMillis());
                    }
                    if (tableColumnDetails.getJavaType().equals(Short.class)) {
                        value = (Short) value;
                    }
                    if (tableColumnDetails.getJavaType().equals(short.class)) {
                        value = (Short) value;
                    }

                    if (value instanceof Blob) {
                        Blob blobValue = (Blob) value;
                        int length = (int) blobValue.length();
                        byte[] data = new byte[length];
                        data = blobValue.getBytes(1L, length);
                        blobValue.free();
                        value = data;
                    }
                }

                preparedStatement.setObject(setColumnIndex, value);

                setColumnIndex++;
            }
        }
    }

    /**
     * SET placeholders come first, then WHERE placeholders, so key values are held back and bound
     * last. For example, with columns UUID (key), NAME and STATE, NAME binds to 1, STATE to 2 and
     * UUID to 3, which matches "UPDATE T SET NAME = ? , STATE = ? WHERE UUID = ?".
     */
    private void updateValuesForUpdateQuery(PreparedStatement preparedStatement, List<TableColumnDetails> columnDetails, Object row)
            throws SQLException, KLMException {
        ArrayList wherePrimaryKeyValues = new ArrayList();
        int setColumnIndex = 1;

        for (int columnIndex = 0; columnIndex < columnDetails.size(); columnIndex++) {
            TableColumnDetails tableColumnDetails = columnDetails.get(columnIndex);
            if (!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) && !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)) {
                Object value = JAXBHelper.getField(row, tableColumnDetails.getJavaFieldName());

                if (value != null) {
                    if (value instanceof XMLGregorianCalendar) {
                        XMLGregorianCalendar cal = (XMLGregorianCalendar) value;
                        value = new Timestamp(cal.toGregorianCalendar().getTimeInMillis());
                    }
                    if (tableColumnDetails.getJavaType().equals(Short.class)) {
                        value = (Short) value;
                    }
                    if (tableColumnDetails.getJavaType().equals(short.class)) {

                        value = (Short) value;
                    }
                    if (value instanceof Blob) {
                        Blob blobValue = (Blob) value;
                        int length = (int) blobValue.length();
                        byte[] data = new byte[length];
                        data = blobValue.getBytes(1L, length);
                        blobValue.free();
                        value = data;
                    }
                }

                if (tableColumnDetails.isPrimaryKey()) {
                    wherePrimaryKeyValues.add(value);
                } else {
                    preparedStatement.setObject(setColumnIndex, value);
                    setColumnIndex++;
                }
            }
        }

        // Key values are appended in the same column order that createPreparedStatemntSQLForUpdate
        // used to build its WHERE clause.
        for (Object primarykey : wherePrimaryKeyValues) {
            preparedStatement.setObject(setColumnIndex, primarykey);
            setColumnIndex++;
        }
    }

    /**
     * Replays a CONFLICT change-set row. The row's serialized parameters must carry OLD_UUID and
     * NEW_UUID. Depending on the referenced table, columns in dependent tables that hold OLD_UUID
     * are rewritten to NEW_UUID, and then the old row is deleted. Rows missing a table name, an
     * operation type, a timestamp or the parameters are logged and skipped rather than failing the
     * restore.
     */
    private void processChangeSetConflictManagment(Connection conn, Map<String, TableNameDetails> mapTables, List<TableColumnDetails> columnDetails,
            Object row) throws SQLException, KLMException {
        String reftablename = (String) JAXBHelper.getField(row, "reftablename");
        if (reftablename == null) {
            log("Some rows missing ref table name information");
            return;
        }
        Short operationType = (Short) JAXBHelper.getField(row, "operationtype");
        if (operationType != null) {
            if (KLMChangeSet.CHANGE_OPERATION_TYPE.CONFLICT.ordinal() != operationType) {
                return;
            }
        } else {

            return;
        }

        // reftablename is looked up in the metadata map and the row class's declared fields are
        // scanned. When both timestamp fields exist, the one declared later wins because the loop
        // does not stop.
        TableNameDetails tableNameDetails = mapTables.get(reftablename);

        String updatedTimeStampColumnName = "last_update_timestamp";

        Field[] fields = tableNameDetails.getRowClass().getDeclaredFields();

        Map<String, Field> tableFiledsForRecordToBeDeletedFromTable = new HashMap<String, Field>();

        for (Field field : fields) {
            tableFiledsForRecordToBeDeletedFromTable.put(field.getName(), field);
            if ("lastupdatetimestamp".equals(field.getName())) {
                log("Check " + tableNameDetails.getTableName() + " : have lastupdatetimestamp column");
                updatedTimeStampColumnName = "last_update_timestamp";

            }
            if ("lastchangeddate".equals(field.getName())) {
                log("Check " + tableNameDetails.getTableName() + " : have lastchangeddate column");
                updatedTimeStampColumnName = "last_changed_date";

            }
        }

        // A missing timestamp causes the row to be skipped, even though only the UUID pair drives
        // the updates below.
        XMLGregorianCalendar objectConflictResolutionTime = (XMLGregorianCalendar) JAXBHelper.getField(row, "lastupdatetimestamp");
        if (objectConflictResolutionTime == null) {
            log("Some rows missing objectConflictResolutionTime for changeset");
            return;
        }
        Timestamp recordDeletedTime = new Timestamp(objectConflictResolutionTime.toGregorianCalendar().getTimeInMillis());
        // Every helper call in this method uses an empty prefix, so table names here are always
        // unqualified, whatever the standalone mode of the restore.
        String databaseSchema = "";
        byte[] referencedObjectMap = (byte[]) JAXBHelper.getField(row, "referencedObjectMap");
        Parameters parameters = new Parameters();
        // When the row has no parameter bytes, the empty Parameters object stays in place and
        // fails the size check below. A decode failure or a rejected class logs and skips the row.
        if (referencedObjectMap != null) {
            ByteArrayInputStream in = new ByteArrayInputStream(referencedObjectMap);
            try {
                parameters = readParameters(in);
            } catch (ClassNotFoundException e) {
                log("Error converting filter parameter to Object");
                return;
            } catch (IOException e) {
                log("Error converting filter parameter to Object");
                return;
            }
        }

        // At least two filled entries are required, because both OLD_UUID and NEW_UUID are read
        // next.
        if (parameters.getFilledParamMap() == null || parameters.getFilledParamMap().size() < 2) {
            log("Some rows missing conflict resolution filter parameters for changeset");
            return;
        }

        String oldUUID = (String) parameters.getFilledParamMap().get("OLD_UUID");
        String newUUID = (String) parameters.getFilledParamMap().get("NEW_UUID");

        // For a conflicting key, every referencing column (string store, KMIP attributes, links in
        // both directions, and group membership) is moved to the new UUID before the old KMT_KEY
        // row is deleted, so the references are updated before that row is removed.
        if ("KMT_KEY".equals(reftablename)) {
            updateValueForTable(conn, databaseSchema, "KMT_KEYSTR_RN", "UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_NAME", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_GLOBAL_NAMES", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_ALTERNATIVE_NAME", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_OBJECTGROUP", "MEMBER_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_APPINFO", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_CRYPTOPARAMS", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_CUSTOM", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_DIGEST", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_LINK", "LINK_SOURCE_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_LINK", "LINK_TARGET_OBJECT_UUID", oldUUID, newUUID);

            updateValueForTable(conn, databaseSchema, "KMT_GROUP_MEMBERS", "MEMBERID", oldUUID, newUUID);
            deleteValueForKey(conn, databaseSchema, "KMT_KEY", "UUID", oldUUID);
        } else if ("KMT_CERT".equals(reftablename)) {
            updateValueForTable(conn, databaseSchema, "KMT_CERTSTR_RN", "UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_NAME", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_GLOBAL_NAMES", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_ALTERNATIVE_NAME", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_OBJECTGROUP", "MEMBER_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_APPINFO", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_CRYPTOPARAMS", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_CUSTOM", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_DIGEST", "MANAGED_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_LINK", "LINK_SOURCE_OBJECT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_ATTR_LINK", "LINK_TARGET_OBJECT_UUID", oldUUID, newUUID);

            deleteValueForKey(conn, databaseSchema, "KMT_CERT", "UUID", oldUUID);
        } else if ("KMT_DEVICE".equals(reftablename)) {
            updateValueForTable(conn, databaseSchema, "KMT_MACHINE_DEVICE", "DEVICEID", oldUUID, newUUID);
            deleteValueForKey(conn, databaseSchema, "KMT_DEVICE", "UUID", oldUUID);
        } else if ("KMT_GROUP".equals(reftablename)) {
            updateValueForTable(conn, databaseSchema, "KMT_GROUP_MEMBERS", "GROUPID", oldUUID, newUUID);
            deleteValueForKey(conn, databaseSchema, "KMT_GROUP", "UUID", oldUUID);
        } else if ("KMT_CLIENT".equals(reftablename)) {
            updateValueForTable(conn, databaseSchema, "KMT_CLIENT", "PUUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_CLIENT_KEY_CERT_LIST", "CLIENT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_NOTIFICATIONS", "CLIENT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_OBJECT_CLIENT_RN", "CLIENT_UUID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KMIP_CLIENT_ENCRYPT_DECRYPT", "CLIENT_UUID", oldUUID, newUUID);

            deleteValueForKey(conn, databaseSchema, "KMT_CLIENT", "UUID", oldUUID);
        } else if ("KMT_KEYSTR_RN".equals(reftablename)) {
            deleteValueForTable(conn, databaseSchema, "KMT_KEYSTR_RN", "ALIAS", oldUUID);
        } else if ("KMT_CERTSTR_RN".equals(reftablename)) {
            deleteValueForTable(conn, databaseSchema, "KMT_CERTSTR_RN", "ALIAS", oldUUID);
            deleteValueForTable(conn, databaseSchema, "KMT_KEYSTR_RN", "ALIAS", oldUUID);
            deleteValueForTable(conn, databaseSchema, "KMT_DEVICE", "KEYALIAS1", oldUUID);
            deleteValueForTable(conn, databaseSchema, "KMT_DEVICE", "KEYALIAS2", oldUUID);
        } else if ("KMT_DEVICE_TYPE".equals(reftablename)) {
            updateIntValueForTable(conn, databaseSchema, "KMT_DEVICE_TYPE_ATTRIBUTES", "DEVICE_TYPE_ID", oldUUID, newUUID);
            updateValueForTable(conn, databaseSchema, "KMT_KEY_GROUPS", "REF_IDENTIFIER", oldUUID, newUUID);

            deleteValueForIntKey(conn, databaseSchema, "KMT_DEVICE_TYPE", "UUID", oldUUID);
        } else {
            log("Nothing to do for " + reftablename);
        }
    }

    /**
     * Rewrites every row whose column equals oldValue to newValue. If no row matches, zero rows
     * are updated and nothing fails; the count is only traced.
     */
    private void updateValueForTable(Connection conn, String databaseSchema, String tableName, String columnName, String oldValue, String newValue)
            throws SQLException {

        String METHOD_NAME = "updateValueForTable";

        String tableDataSql = "Update " + databaseSchema + tableName + " Set " + columnName + "= ? WHERE " + columnName + "= ?";
        debug.trace("all", CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
        PreparedStatement statement = conn.prepareStatement(tableDataSql);
        statement.setString(1, newValue);
        statement.setString(2, oldValue);
        int result = statement.executeUpdate();
        debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
        statement.close();

    }

    /**
     * Same shape as deleteValueForTable, but the key is parsed with Integer.parseInt before
     * binding, so oldValue must be a decimal integer string.
     */
    private void deleteValueForIntKey(Connection conn, String databaseSchema, String tableName, String columnName, String oldValue) throws SQLException {

        String METHOD_NAME = "deleteValueForIntKey";

        String tableDataSql = "Delete From " + databaseSchema + tableName + " WHERE " + columnName + "= ?";
        debug.trace("all", CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
        PreparedStatement statement = conn.prepareStatement(tableDataSql);
        statement.setInt(1, Integer.parseInt(oldValue));
        int result = statement.executeUpdate();
        debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
        statement.close();

    }

    /**
     * Integer version of updateValueForTable; both values are parsed with Integer.parseInt before
     * binding.
     */
    private void updateIntValueForTable(Connection conn, String databaseSchema, String tableName, String columnName, String oldValue, String newValue)
            throws SQLException {

        String METHOD_NAME = "updateIntValueForTable";

        String tableDataSql = "Update " + databaseSchema + tableName + " Set " + columnName + "= ? WHERE " + columnName + "= ?";
        debug.trace("all", CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
        PreparedStatement statement = conn.prepareStatement(tableDataSql);
        statement.setInt(1, Integer.parseInt(newValue));
        statement.setInt(2, Integer.parseInt(oldValue));

        int result = statement.executeUpdate();
        debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
        statement.close();

    }

    /**
     * Deletes every row whose column equals oldValue. The count of removed rows is traced under
     * the name updateValueForTable.
     */
    private void deleteValueForTable(Connection conn, String databaseSchema, String tableName, String columnName, String oldValue) throws SQLException {

        String METHOD_NAME = "updateValueForTable";

        String tableDataSql = "DELETE FROM " + databaseSchema + tableName + "  WHERE " + columnName + "= ?";
        debug.trace("all", CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
        PreparedStatement statement = conn.prepareStatement(tableDataSql);
        statement.setString(1, oldValue);
        int result = statement.executeUpdate();
        debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
        statement.close();

    }

    /**
     * The SQL is built from tableName alone, so the table is addressed unqualified whatever
     * databaseSchema holds.
     */
    private void deleteValueForKey(Connection conn, String databaseSchema, String tableName, String columnName, String oldValue) throws SQLException {

        String METHOD_NAME = "deleteValueForKey";

        String tableDataSql = "Delete From " + tableName + " WHERE " + columnName + "= ?";
        debug.trace("all", CLASS_NAME, METHOD_NAME, "tableDataSql=" + tableDataSql);
        PreparedStatement statement = conn.prepareStatement(tableDataSql);
        statement.setString(1, oldValue);
        int result = statement.executeUpdate();
        debug.trace("all", CLASS_NAME, METHOD_NAME, "number of rows updated=" + result);
        statement.close();

    }

    /**
     * Replays a DELETE change-set row. It builds a DELETE against the referenced table using the
     * row's filter parameters as equality conditions plus a timestamp guard. The guard removes a
     * record only if it was not updated after the recorded deletion time. Rows missing any
     * required piece are logged and skipped.
     */
    private void processChangeSetDeleteQuery(Connection conn, Map<String, TableNameDetails> mapTables, List<TableColumnDetails> columnDetails, Object row)
            throws SQLException, KLMException {
        String tableNameFromRecordToBeDeleted = (String) JAXBHelper.getField(row, "reftablename");
        if (tableNameFromRecordToBeDeleted == null) {
            log("Some rows missing delete table name information");
            return;
        }
        Short operationType = (Short) JAXBHelper.getField(row, "operationtype");
        if (operationType != null) {
            if (KLMChangeSet.CHANGE_OPERATION_TYPE.DELETE.ordinal() != operationType) {
                return;
            }
        } else {

            return;
        }

        TableNameDetails tableNameDetails = mapTables.get(tableNameFromRecordToBeDeleted);

        String updatedTimeStampColumnName = "last_update_timestamp";

        // Picks the table's timestamp column from the row class's declared fields. When both
        // fields exist, the one declared later wins, because this loop has no break.
        Field[] fields = tableNameDetails.getRowClass().getDeclaredFields();

        Map<String, Field> tableFiledsForRecordToBeDeletedFromTable = new HashMap<String, Field>();

        for (Field field : fields) {
            tableFiledsForRecordToBeDeletedFromTable.put(field.getName(), field);
            if ("lastupdatetimestamp".equals(field.getName())) {
                log("Check " + tableNameDetails.getTableName() + " : have lastupdatetimestamp column");
                updatedTimeStampColumnName = "last_update_timestamp";

            }
            if ("lastchangeddate".equals(field.getName())) {
                log("Check " + tableNameDetails.getTableName() + " : have lastchangeddate column");
                updatedTimeStampColumnName = "last_changed_date";

            }
        }

        // The change-set row's own lastupdatetimestamp is the moment of deletion and becomes the
        // upper bound in the guard below.
        XMLGregorianCalendar objectDeletedTime = (XMLGregorianCalendar) JAXBHelper.getField(row, "lastupdatetimestamp");
        if (objectDeletedTime == null) {
            log("Some rows missing deleted time for changeset");
            return;
        }
        Timestamp recordDeletedTime = new Timestamp(objectDeletedTime.toGregorianCalendar().getTimeInMillis());
        byte[] referencedObjectMap = (byte[]) JAXBHelper.getField(row, "referencedObjectMap");
        Parameters parameters = new Parameters();
        if (referencedObjectMap != null) {
            ByteArrayInputStream in = new ByteArrayInputStream(referencedObjectMap);
            try {
                parameters = readParameters(in);
            } catch (ClassNotFoundException e) {
                log("Error converting filter parameter to Object");
                return;
            } catch (IOException e) {
                log("Error converting filter parameter to Object");
                return;
            }
        }
        // At least one filter entry is needed; without one, the WHERE clause would hold only the
        // timestamp guard.
        if (parameters.getFilterParamMap() == null || parameters.getFilterParamMap().size() < 1) {
            log("Some rows missing deleted filter parameters for changeset");
            return;
        }
        // For a filter {UUID: "abc"} on a table with lastchangeddate, the result is "DELETE FROM T
        // WHERE  UUID = ?  AND last_changed_date <= ?". The table name and filter keys come from
        // the change-set data as stored.
        StringBuffer deleteQuery = new StringBuffer("DELETE FROM " + tableNameFromRecordToBeDeleted + " WHERE ");
        int parameterNumber = 1;

        for (Map.Entry<String, Object> entry : parameters.getFilterParamMap().entrySet()) {
            if (parameterNumber > 1) {
                deleteQuery.append(" AND ");
            }
            deleteQuery.append(" " + entry.getKey() + " = ? ");

            parameterNumber++;
        }
        deleteQuery.append(" AND " + updatedTimeStampColumnName + " <= ?");
        log("deleting record : SQL for delete changeset record  " + deleteQuery);

        PreparedStatement preparedStatement = conn.prepareStatement(deleteQuery.toString());

        int setColumnIndex = 1;

        // The filter map is iterated a second time without changes in between, so the values bind
        // in the same order as the keys were written into the SQL. The timestamp takes the last
        // position.
        for (Map.Entry<String, Object> entry : parameters.getFilterParamMap().entrySet()) {
            preparedStatement.setObject(setColumnIndex, entry.getValue());
            setColumnIndex++;
        }

        preparedStatement.setObject(setColumnIndex, recordDeletedTime);
        preparedStatement.executeUpdate();

    }

    /**
     * Binds every column except MEMSEQNO and SRNO in column order. The positions must line up with
     * createPreparedStatemntSQL, which skips the same two columns.
     */
    private void updateValuesForInsertQuery(PreparedStatement preparedStatement, List<TableColumnDetails> columnDetails, Object row)
            throws SQLException, KLMException {
        int setColumnIndex = 1;

        for (int columnIndex = 0; columnIndex < columnDetails.size(); columnIndex++) {
            TableColumnDetails tableColumnDetails = columnDetails.get(columnIndex);
            if (!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) && !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)) {
                Object value = JAXBHelper.getField(row, tableColumnDetails.getJavaFieldName());

                if (value != null) {
                    if (value instanceof XMLGregorianCalendar) {
                        XMLGregorianCalendar cal = (XMLGregorianCalendar) value;
                        value = new Timestamp(cal.toGregorianCalendar().getTimeInMillis());
                    }
                    if (tableColumnDetails.getJavaType().equals(Short.class)) {
                        value = (Short) value;
                    }
                    if (tableColumnDetails.getJavaType().equals(short.class)) {
                        value = (Short) value;
                    }
                    if (value instanceof Blob) {
                        Blob blobValue = (Blob) value;
                        int length = (int) blobValue.length();
                        byte[] data = new byte[length];
                        data = blobValue.getBytes(1L, length);
                        blobValue.free();
                        value = data;
                    }
                }

                preparedStatement.setObject(setColumnIndex, value);

                setColumnIndex++;
            }
        }
    }

    /**
     * Full restore: the archive step may run first, then every page file of every table in
     * sequenceOfRestorev26 is inserted row by row with no existence check. The tables must
     * therefore already be empty, which the three-argument restoreDatabase ensures by deleting
     * first.
     */
    public void restoreDatabase(String restoreDir, String restoreFile, boolean isStandalone, Connection conn, String databaseSchema) throws KLMException {
        // Check the number of records in the DevAudit table.. If the records are more purge the table...
        Config config = TKLMUtil.getConfig(true);
        // Read the properties File
        String enableDevAuditArchiveStr = (String) config.get(SERVED_DATA_ARCHIVE);
        // A null conn is filled from ConnectionFactory here even in standalone mode, because the
        // archive step runs before the standalone or pooled branch below.
        Boolean enableDevAuditArchive = true;
        if (enableDevAuditArchiveStr != null) {
            enableDevAuditArchive = new Boolean(enableDevAuditArchiveStr);
        }
        if (enableDevAuditArchive) {
            if (conn == null) {
                conn = ConnectionFactory.getInstance().getConnection();
            }
            archiveDevAuditTable(conn, isStandalone);
        }

        File dbbackupDir = createTempDirectory(restoreDir, "dbfiles");

        List<String> allFiles = JarFileUtils.readDBArchive(dbbackupDir.getAbsolutePath(), restoreFile);
        SKLMDB sklmdb = new SKLMDB();
        List<TableNameDetails> tableNames = JAXBHelper.getAllTableNameDetails(sklmdb);
        Map<String, TableNameDetails> mapTables = getMapofTables(tableNames);

        // Standalone mode appends a dot to the caller's schema and keeps conn. Otherwise the
        // prefix is emptied and a missing conn is taken from ConnectionFactory.
        if (isStandalone) {
            databaseSchema = databaseSchema + ".";
        } else {
            if (conn == null) {
                conn = ConnectionFactory.getInstance().getConnection();
            }
            databaseSchema = "";
        }

        log("Conn=" + conn);
        try {
            for (String tableName : sequenceOfRestorev26) {

                TableNameDetails tableNameDetails = mapTables.get(tableName);

                log("Table Name=" + tableName);
                log("Table Name Class=" + tableNameDetails.getJavaFieldName());

                List<String> files = getFilesForTable(tableName, allFiles);

                for (String filePath : files) {
                    SKLMDB readSklmdb = JAXBHelper.readXML(filePath);

                    Object table = JAXBHelper.getField(readSklmdb, tableNameDetails.getJavaFieldName());

                    List rows = JAXBHelper.getRows(table);
                    if (rows != null && rows.size() > 0) {
                        // Read all fields
                        List<TableColumnDetails> columnDetails = null;

                        if (columnDetails == null) {
                            columnDetails = JAXBHelper.getAllTableColumnDetails(rows.get(0));
                        }

                        // One INSERT is prepared per page file from that file's first row's
                        // columns. It executes once per row with no batching, so a failure stops
                        // the restore at that row.
                        String insertSql = createPreparedStatemntSQL(databaseSchema, tableName, columnDetails);
                        PreparedStatement insertPSSql = conn.prepareStatement(insertSql);
                        for (int currentRow = 0; currentRow < rows.size(); currentRow++) {

                            Object row = rows.get(currentRow);
                            log("===============================Processing Row=" + currentRow + " for Table=" + tableName
                                    + "======================");

                            // Column binding is done inline, with the same conversions and the
                            // same MEMSEQNO/SRNO skip as updateValuesForInsertQuery.
                            int setColumnIndex = 1;

                            for (int columnIndex = 0; columnIndex < columnDetails.size(); columnIndex++) {
                                TableColumnDetails tableColumnDetails = columnDetails.get(columnIndex);
                                if (!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) && !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)) {
                                    Object value = JAXBHelper.getField(row, tableColumnDetails.getJavaFieldName());

                                    if (value != null) {
                                        if (value instanceof XMLGregorianCalendar) {
                                            XMLGregorianCalendar cal = (XMLGregorianCalendar) value;
                                            value = new Timestamp(cal.toGregorianCalendar().getTimeInMillis());
                                        }
                                        if (tableColumnDetails.getJavaType().equals(Short.class)) {
                                            value = (Short) value;
                                        }

                                        if (tableColumnDetails.getJavaType().equals(short.class)) {

                                            value = (Short) value;
                                        }
                                        if (value instanceof Blob) {
                                            Blob blobValue = (Blob) value;
                                            int length = (int) blobValue.length();
                                            byte[] data = new byte[length];
                                            data = blobValue.getBytes(1L, length);
                                            blobValue.free();
                                            value = data;
                                        }
                                    }

                                    insertPSSql.setObject(setColumnIndex, value);

                                    setColumnIndex++;
                                }
                            }

                            int numberOfInserts = insertPSSql.executeUpdate();

                            log("inserted number of rows = " + numberOfInserts + " in  " + tableName);

                        }

                    }

                }
                log("Inserted =" + tableName);

            }
        } catch (Exception e) {
            logError(e.getMessage(), e);
            throw new KLMException(e);
        }

    }

    /**
     * Indexes the metadata by table name. If two entries share a name, the later one replaces the
     * earlier.
     */
    private Map<String, TableNameDetails> getMapofTables(List<TableNameDetails> tableNames) {
        Map<String, TableNameDetails> tableMap = new HashMap<String, TableNameDetails>();
        for (TableNameDetails tableNameDetails : tableNames) {
            String tableName = tableNameDetails.getTableName();
            tableMap.put(tableName, tableNameDetails);
        }

        return tableMap;
    }

    /**
     * Builds "INSERT INTO schema.table (cols) VALUES (?...)" without MEMSEQNO and SRNO. Example:
     * for columns A, B and SRNO, A and B each get ", " (neither is the last index), SRNO adds
     * nothing, and the trailing-comma check then turns "A, B, " into "A, B ) ".
     */
    private String createPreparedStatemntSQL(String databaseSchema, String tableName, List<TableColumnDetails> columnDetails) {
        StringBuffer insertSql = new StringBuffer();
        insertSql.append("INSERT INTO ").append(databaseSchema).append(tableName).append("  (");
        int columnsSize = columnDetails.size();
        for (int i = 0; i < columnsSize; i++) {
            TableColumnDetails tableColumnDetails = columnDetails.get(i);

            // Ignore MEMSEQNO and SRNO columns.

            if (!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) && !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)) {

                insertSql.append(tableColumnDetails.getColumnName());
                // The comma or close decision uses the raw index, so when the last column is a
                // skipped one, a dangling ", " remains. The endsWith check after the loop trims it
                // and closes the list.
                if (i < columnsSize - 1) {
                    insertSql.append(", ");
                } else {
                    insertSql.append(" ) ");
                }
            }
        }

        if (insertSql.toString().endsWith(", ")) {
            insertSql.setLength(insertSql.length() - 2);
            insertSql.append(" ) ");
        }
        // Placeholders follow the same skip and trailing-comma rule, so their count equals the
        // column count. For example, A, B and SRNO give " ?  ,  ?  ) ".
        insertSql.append(" VALUES ( ");
        for (int i = 0; i < columnsSize; i++) {
            TableColumnDetails tableColumnDetails = columnDetails.get(i);
            if (!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) && !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)) {
                insertSql.append(" ? ");
                if (i < columnsSize - 1) {
                    insertSql.append(", ");
                } else {
                    insertSql.append(" ) ");
                }
            }
        }
        if (insertSql.toString().endsWith(", ")) {
            insertSql.setLength(insertSql.length() - 2);
            insertSql.append(" ) ");
        }
        return insertSql.toString();
    }

    /**
     * SET lists the non-key columns and WHERE lists the key columns, each in column order,
     * skipping MEMSEQNO and SRNO. updateValuesForUpdateQuery relies on this order, binding SET
     * values first and key values last.
     */
    private String createPreparedStatemntSQLForUpdate(String databaseSchema, String tableName, List<TableColumnDetails> columnDetails) {
        StringBuffer updateSql = new StringBuffer();
        updateSql.append("UPDATE ").append(databaseSchema).append(tableName).append("  SET ");
        StringBuffer whereSql = new StringBuffer();
        int columnsSize = columnDetails.size();
        boolean firstParameter = true;
        for (int i = 0; i < columnsSize; i++) {
            TableColumnDetails tableColumnDetails = columnDetails.get(i);
            if (!tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO) && !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)) {
                if (tableColumnDetails.isPrimaryKey()) {
                    if (whereSql.length() < 1) {
                        whereSql.append(tableColumnDetails.getColumnName());
                        whereSql.append(" = ? ");
                    } else {
                        whereSql.append(" AND " + tableColumnDetails.getColumnName());
                        whereSql.append(" = ? ");
                    }
                } else {
                    if (!firstParameter) {
                        updateSql.append(" , ");
                    }
                    firstParameter = false;
                    updateSql.append(tableColumnDetails.getColumnName());
                    updateSql.append(" = ? ");
                }
            }
        }
        // A table with no key columns left after the skip gets null instead of an unconditional
        // UPDATE.
        if (whereSql.length() < 1) {
            return null;
        }
        updateSql.append(" WHERE ");
        updateSql.append(whereSql);

        return updateSql.toString();
    }

    /**
     * Builds "SELECT * FROM schema.table WHERE k1 = ? AND k2 = ?" over the key columns other than
     * MEMSEQNO and SRNO. It returns null when there is no such key, and the incremental restore
     * treats that as a reason to skip the file.
     */
    private String createPreparedStatemntSQLForSelect(String databaseSchema, String tableName, List<TableColumnDetails> columnDetails) {
        StringBuffer selectSql = new StringBuffer();
        selectSql.append("SELECT * FROM ").append(databaseSchema).append(tableName).append(" WHERE ");
        int columnsSize = columnDetails.size();
        boolean tableDescriptionContainPrimaryKey = false;
        StringBuffer whereSql = new StringBuffer();
        for (int i = 0; i < columnsSize; i++) {
            TableColumnDetails tableColumnDetails = columnDetails.get(i);
            if (tableColumnDetails.isPrimaryKey() && !tableColumnDetails.getColumnName().equals(COLUMN_MEMSEQNO)
                    && !tableColumnDetails.getColumnName().equals(COLUMN_SRNO)) {
                tableDescriptionContainPrimaryKey = true;
                if (whereSql.length() == 0) {
                    whereSql.append(tableColumnDetails.getColumnName());
                    whereSql.append(" = ? ");
                } else {
                    whereSql.append(" AND " + tableColumnDetails.getColumnName());
                    whereSql.append(" = ? ");
                }

            }
        }
        if (!tableDescriptionContainPrimaryKey) {
            return null;
        }
        selectSql.append(whereSql);
        return selectSql.toString();

    }

    /**
     * Matches a file whose name is exactly the table name followed by digits and ".xml" after the
     * last separator. KMT_KEY matches ".../KMT_KEY0.xml" and ".../KMT_KEY50000.xml" but not
     * ".../KMT_KEYSTR0.xml", because digits must follow the name directly. The separator is
     * escaped so that a backslash separator works in the pattern.
     */
    private List<String> getFilesForTable(String tableName, List<String> allFiles) {

        Pattern pattern = Pattern.compile(".*\\" + File.separator + tableName + "(\\d+).xml");
        List<String> files = new ArrayList<String>();

        for (String filePath : allFiles) {
            Matcher matcher = pattern.matcher(filePath);

            if (matcher.matches()) {
                log(matcher.group(0));
                log(matcher.group(1));
                files.add(filePath);
            }

        }

        return files;

    }

    /**
     * Empties every restore table in reverse sequence order, then the additional tables also in
     * reverse. Each DELETE failure becomes a KLMException, which stops the remaining deletes.
     */
    private void deleteDataFromtables(Connection conn, String databaseSchema, Map<String, TableNameDetails> mapTables) throws KLMException {
        for (int i = 0; i < sequenceOfRestorev26.length; i++) {
            String tableName = sequenceOfRestorev26[sequenceOfRestorev26.length - (i + 1)];
            log("Deleting Table data=" + tableName);
            String deleteSql = "delete from " + databaseSchema + tableName;
            log("Number of Rows deleted =" + deleteTableData(conn, deleteSql));

        }

        for (int i = 0; i < additonalDeleteTables.length; i++) {
            String tableName = additonalDeleteTables[additonalDeleteTables.length - (i + 1)];
            log("Deleting Table data=" + tableName);
            String deleteSql = "delete from " + databaseSchema + tableName;
            log("Number of Rows deleted =" + deleteTableData(conn, deleteSql));

        }

    }

    /**
     * Runs one unconditional DELETE and returns the number of rows the driver reports as removed.
     */
    private int deleteTableData(Connection conn, String deleteSql) throws KLMException {
        try {
            Statement statement = conn.createStatement();
            return statement.executeUpdate(deleteSql);

        } catch (Exception e) {
            logError(e.getMessage(), e);
            throw new KLMException(e);
        }

    }

    /**
     * Standalone, full-backup shortcut. Note that a non-null conn makes the main method reset
     * databaseSchema to an empty prefix.
     */
    public String backupDatabase(String backupdir, String backupFile, Connection conn, String databaseSchema) throws KLMException {
        return backupDatabase(backupdir, backupFile, true, conn, databaseSchema, false, null);
    }

    public String backupDatabase(String backupdir, String backupFile, boolean isStandalone, Connection conn, String databaseSchema) throws KLMException {
        return backupDatabase(backupdir, backupFile, isStandalone, conn, databaseSchema, false, null);
    }

    /**
     * Incremental shortcut in standalone mode. Only rows whose timestamp column is at or after
     * incrementFromTime are written.
     */
    public String incrementalBackupDatabase(String backupdir, String backupFile, Connection conn, String databaseSchema, Date incrementFromTime)
            throws KLMException {
        return backupDatabase(backupdir, backupFile, true, conn, databaseSchema, true, incrementFromTime);
    }

    /**
     * Common backup path. It picks the connection and the schema prefix, writes page XML files
     * into a fresh UUID-named directory, packs them with JarFileUtils.writeDBArchive, deletes the
     * loose page files and returns the archive name. On any failure the temp directory is removed
     * and the cause is wrapped in KLMException.
     */
    public String backupDatabase(String backupdir, String backupFile, boolean isStandalone, Connection conn, String databaseSchema, boolean isIncremental,
            Date incrementFromTime) throws KLMException {
        File dbbackupDir = createTempDirectory(backupdir, backupFile);
        try {
            // The databaseSchema argument is always overwritten. With a given conn the prefix is
            // empty. Without one, standalone mode uses DB_SCHEMA plus a dot on the local
            // connection, and other modes use ConnectionFactory with no prefix.
            if (conn == null) {
                if (isStandalone) {
                    conn = getLocalConnection();
                    databaseSchema = MigrationConfig.getInstance().getProperty("DB_SCHEMA", this.getDBAdmin());
                    databaseSchema = databaseSchema + ".";
                } else {
                    conn = ConnectionFactory.getInstance().getConnection();
                    databaseSchema = "";
                }
            } else {
                databaseSchema = "";
            }
            log("Conn=" + conn);
            List<String> filePaths = null;
            if (isIncremental) {
                // backup the data which is modified from incrementFromTime.
                filePaths = incrementalBackupDatabaseTables(databaseSchema, dbbackupDir, conn, incrementFromTime);
            } else {
                filePaths = backupDatabaseTables(databaseSchema, dbbackupDir, conn, isStandalone);
            }

            // The page files are deleted only after writeDBArchive returns, so they are still on
            // disk while the archive is written.
            String fileName = JarFileUtils.writeDBArchive(filePaths, dbbackupDir);
            deleteFiles(filePaths);
            return fileName;
        } catch (Exception e) {
            if (dbbackupDir != null) {
                if (dbbackupDir.exists()) {
                    FileUtil.deleteDirectory(dbbackupDir);
                }
            }

            throw new KLMException(e);
        }
    }

    /**
     * Deletes each listed file that still exists. The result of delete is not checked, so a file
     * that cannot be removed stays silently.
     */
    private void deleteFiles(List<String> filePaths) {

        for (String filePath : filePaths) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

        }
    }

    /**
     * Full backup of every table in the schema metadata except KMT_DEVAUDIT, which is archived
     * instead when enabled. Each table is counted and split into pageCount-row ranges. Each range
     * goes to a TablePageThread started in the background, and BackupStatusTracker limits how many
     * run at once. The method returns once the tracker reports completion; the filePaths list is
     * passed to every thread.
     */
    private List<String> backupDatabaseTables(String databaseSchema, File dbbackupDir, Connection conn, boolean isStandAlone) throws KLMException {

        log("Inside backupDatabaseTables");
        long start = System.currentTimeMillis();

        List<String> filePaths = new ArrayList<String>();
        SKLMDB sklmdb = new SKLMDB();
        List<TableNameDetails> tableNames = JAXBHelper.getAllTableNameDetails(sklmdb);
        BackupStatusTracker backupStatusTracker = new BackupStatusTracker();
        try {
            for (TableNameDetails tableNameDetails : tableNames) {
                String tableName = tableNameDetails.getTableName();

                log("Table Name=" + tableNameDetails.getTableName());

                // backup DevAudit table seperately

                if (tableName.equalsIgnoreCase("KMT_DEVAUDIT")) {
                    log("Ignoring KMT_DEVAUDIT For backup. Archiving Dev Audit table");
                    Config config = TKLMUtil.getConfig(true);
                    // Read the properties File
                    String enableDevAuditArchiveStr = (String) config.get(SERVED_DATA_ARCHIVE);
                    Boolean enableDevAuditArchive = true;
                    if (enableDevAuditArchiveStr != null) {
                        enableDevAuditArchive = new Boolean(enableDevAuditArchiveStr);
                    }
                    if (enableDevAuditArchive) {
                        archiveDevAuditTable(conn, isStandAlone);
                    }
                    continue;
                }

                String countSql = "Select count(*) from " + databaseSchema + tableName;

                int totalCount = getNumberOfRows(conn, countSql);

                log("Total Records=" + totalCount);

                // The loop advances i to the end of each range, so for 120000 rows it starts
                // threads for 0-50000, 50000-100000 and 100000-120000. A count of 0 or -1 starts
                // none.
                for (int i = 0; i < totalCount;) {
                    int startRowNum = i;
                    int endRowNum = (startRowNum + pageCount) > totalCount ? totalCount : (startRowNum + pageCount);
                    // Every page gets the same unfiltered SELECT; the start and end row numbers
                    // passed with it decide which rows a thread reads.
                    String tableDataSql = "Select * from " + databaseSchema + tableName;

                    i = endRowNum;

                    log("startRowNum=" + startRowNum + " endRowNum=" + endRowNum);

                    // Polls every five seconds until the tracker allows another thread, which
                    // bounds the number of pages in flight. An interrupt is printed and the
                    // polling continues.
                    while (!backupStatusTracker.canStartNewThread()) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    TablePageThread tablepageThread;
                    // Only KMT_KMIP_ATTR_CUSTOM rows pass through a CustomAttributeModifier; every
                    // other table's thread gets a null modifier.
                    if (tableName.equalsIgnoreCase("KMT_KMIP_ATTR_CUSTOM")) {
                        RowModifier rowModifier = new CustomAttributeModifier();
                        tablepageThread = new TablePageThread(dbbackupDir, conn, filePaths, tableNameDetails, tableName, startRowNum, endRowNum,
                                tableDataSql, rowModifier);
                    } else {
                        tablepageThread = new TablePageThread(dbbackupDir, conn, filePaths, tableNameDetails, tableName, startRowNum, endRowNum,
                                tableDataSql, null);
                    }

                    // The thread is registered before it starts, so the tracker counts it before
                    // any of its work runs.
                    backupStatusTracker.registerThread(tablepageThread);
                    tablepageThread.start();

                }
            }

            // Polls every fifteen seconds until all registered page threads finish, so the caller
            // never archives a partial set of files.
            while (!backupStatusTracker.isProcessingComplete()) {
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            long end = System.currentTimeMillis();
            log("Time taken for taking databse backup  is " + (end - start) + "ms");
        } catch (Exception e) {
            backupStatusTracker.printStatus();
            throw new KLMException(e);
        }

        log("Leaving backupDatabaseTables");
        return filePaths;
    }

    /**
     * Incremental backup. Tables are read in reverse restore order, and only tables whose row
     * class has a lastupdatetimestamp or lastchangeddate field are read. Rows at or after
     * incrementFromTime in UTC are paged exactly as in the full backup, but each page runs on the
     * calling thread. Tables without either field are left out entirely.
     */
    private List<String> incrementalBackupDatabaseTables(String databaseSchema, File dbbackupDir, Connection conn, Date incrementFromTime)
            throws KLMException {

        long start = System.currentTimeMillis();
        List<String> filePaths = new ArrayList<String>();
        SKLMDB sklmdb = new SKLMDB();

        List<TableNameDetails> tableNames = JAXBHelper.getAllTableNameDetails(sklmdb);
        Map<String, TableNameDetails> mapTables = getMapofTables(tableNames);
        try {
            // tables are walked in reverse restore order
            for (int counter = (sequenceOfRestorev26.length - 1); counter >= 0; counter--) {
                TableNameDetails tableNameDetails = mapTables.get(sequenceOfRestorev26[counter]);

                String tableName = tableNameDetails.getTableName();

                log("Table Name=" + tableNameDetails.getTableName());

                if (tableName.equalsIgnoreCase("KMT_DEVAUDIT")) {
                    log("Ignoring KMT_DEVAUDIT");
                    continue;
                }
                String updatedTimeStampColumnName = "last_update_timestamp";
                Field[] fields = tableNameDetails.getRowClass().getDeclaredFields();

                boolean takebackup = false;

                // The first matching field in declared order decides the column, because of the
                // break. The takebackup flag is set only when one of the two exists.
                for (Field field : fields) {
                    if ("lastupdatetimestamp".equals(field.getName())) {
                        log("Check " + tableNameDetails.getTableName() + " : have lastupdatetimestamp column");
                        updatedTimeStampColumnName = "last_update_timestamp";
                        takebackup = true;
                        break;
                    }
                    if ("lastchangeddate".equals(field.getName())) {
                        log("Check " + tableNameDetails.getTableName() + " : have lastchangeddate column");
                        updatedTimeStampColumnName = "last_changed_date";
                        takebackup = true;
                        break;
                    }
                }

                if (takebackup) {
                    String countSql = "";

                    // The cutoff is converted to UTC and embedded as a "yyyy-MM-dd HH:mm:ss"
                    // string literal. The count query and the data query use the same literal, so
                    // the page ranges match the rows counted.
                    Timestamp ts = TKLMUtil.formatDateToUTC(incrementFromTime);
                    // incremental backup take backup for all tables which have lastupdatetimestamp column.
                    countSql = "Select count(*) from " + databaseSchema + tableName + " WHERE " + updatedTimeStampColumnName + " >=  '"
                            + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ts) + "' ";

                    log("countSql=" + countSql);

                    int totalCount = getNumberOfRows(conn, countSql);

                    log("Total Records=" + totalCount);

                    for (int i = 0; i < totalCount;) {
                        int startRowNum = i;
                        int endRowNum = (startRowNum + pageCount) > totalCount ? totalCount : (startRowNum + pageCount);

                        String tableDataSql = "";
                        tableDataSql = "Select * from " + databaseSchema + tableName + " WHERE " + updatedTimeStampColumnName + " >= '"
                                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ts) + "' ";

                        i = endRowNum;
                        log("startRowNum=" + startRowNum + " endRowNum=" + endRowNum);
                        log("tableDataSql=" + tableDataSql);

                        TablePageThread tablepageThread = new TablePageThread(dbbackupDir, conn, filePaths, tableNameDetails, tableName, startRowNum,
                                endRowNum, tableDataSql, null);
                        // run is called rather than start, so each page completes on this thread
                        // before the next begins. A FAILED state ends the whole incremental backup
                        // with an error.
                        tablepageThread.run();
                        IProgress.State state = tablepageThread.getProgress();
                        if (state.equals(IProgress.State.FAILED)) {
                            throw new KLMException("Error while taking the backup.");
                        }
                    }
                }
            }
            long end = System.currentTimeMillis();
            log("Time taken for taking databse backup  is " + (end - start) + "ms");
        } catch (Exception e) {
            log("Exception while taking backup");
            throw new KLMException(e);
        }
        return filePaths;
    }

    /**
     * Returns the first column of the first row parsed as an int, through toString, so any numeric
     * type the driver returns works. It returns -1 when the query yields no row, and the callers'
     * page loops then run zero times.
     */
    private int getNumberOfRows(Connection conn, String countSql) throws KLMException {
        try {
            Statement statement = conn.createStatement();
            ResultSet rs = statement.executeQuery(countSql);
            if (!rs.next()) {
                return -1;
            }
            Object value = rs.getObject(1);
            return Integer.parseInt(value.toString());
        } catch (Exception e) {
            logError(e.getMessage(), e);
            throw new KLMException(e);
        }

    }

    /**
     * Reads one page of a table into a fresh SKLMDB object and marshals it to tableName +
     * startRowNum + ".xml" in dbbackupDir, the naming that getFilesForTable matches on restore.
     * Each database value is converted to the type the JAXB row field expects. The output path is
     * added to filePaths only after the XML is written.
     */
    private void getTablePageDetails(File dbbackupDir, Connection conn, List<String> filePaths, TableNameDetails tableNameDetails, String tableName,
            int startRowNum, int endRowNum, String sql) throws KLMException {

        com.ibm.sklm.server.migrate.db.schema.SKLMDB sklmdb = new com.ibm.sklm.server.migrate.db.schema.SKLMDB();

        try {
            Object table = tableNameDetails.getTableClass().newInstance();
            JAXBHelper.setField(sklmdb, tableNameDetails.getJavaFieldName(), table);

            // ROW_NUMBER numbers the first endRowNum rows of the inner query, and the outer filter
            // keeps numbers above startRowNum. For start 50000 and end 100000, that yields rows
            // 50001 to 100000 of the query's result order.
            String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + sql + "  FETCH FIRST "
                    + String.valueOf(endRowNum) + " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum);

            Statement statement = conn.createStatement();
            ResultSet rs = statement.executeQuery(pagingSQL);
            List<TableColumnDetails> columnDetails = null;
            int currentRow = 0;
            while (rs.next()) {
                Object row = tableNameDetails.getRowClass().newInstance();
                JAXBHelper.addRow(table, row);

                if (columnDetails == null) {
                    columnDetails = JAXBHelper.getAllTableColumnDetails(row);
                }

                log("===============================Processing Row=" + currentRow + " for Table=" + tableName + "======================");

                for (TableColumnDetails tableColumnDetails : columnDetails) {

                    // Values are read by column name, so every column in the row class's metadata
                    // must exist in the result set.
                    Object value = rs.getObject(tableColumnDetails.getColumnName());

                    if (value != null) {
                        // A Timestamp is converted to an XMLGregorianCalendar through a
                        // GregorianCalendar in the default time zone, so that JAXB can write it as
                        // an XML date.
                        if (value instanceof Timestamp) {
                            GregorianCalendar cal = new GregorianCalendar();
                            cal.setTime((Timestamp) value);
                            value = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);

                        }

                        // Short-typed fields assume the driver returns an Integer for these
                        // columns; any other type fails the cast and aborts the page.
                        if (tableColumnDetails.getJavaType().equals(Short.class)) {
                            value = new Short(((Integer) value).shortValue());
                        }
                        if (tableColumnDetails.getJavaType().equals(short.class)) {
                            value = ((Integer) value).shortValue();
                        }
                        if (value instanceof Blob) {
                            Blob blobValue = (Blob) value;
                            int length = (int) blobValue.length();
                            byte[] data = new byte[length];
                            data = blobValue.getBytes(1L, length);
                            // A driver that does not implement Blob.free raises
                            // AbstractMethodError. That error is logged and the bytes already read
                            // are still used.
                            try {
                                blobValue.free();
                            } catch (AbstractMethodError e) {
                                log(e.getMessage());
                                blobValue = null;
                            }
                            value = data;
                        }
                        // A Clob is read in full as a String, starting at position 1 as JDBC
                        // requires.
                        if (value instanceof Clob) {
                            Clob clobValue = (Clob) value;
                            value = clobValue.getSubString(1, (int) clobValue.length());
                        }
                    }

                    JAXBHelper.setField(row, tableColumnDetails.getJavaFieldName(), value);

                }
                currentRow++;

            }

        } catch (Exception e) {
            logError(e.getMessage(), e);
            throw new KLMException(e);
        }

        // The start row number in the file name keeps pages of the same table distinct, for
        // example KMT_CERT0.xml and KMT_CERT50000.xml.
        String outputFilePath = dbbackupDir.getAbsolutePath() + File.separator + tableName + startRowNum + ".xml";

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(outputFilePath);
            JAXBHelper.toXml(sklmdb, fos);
            filePaths.add(outputFilePath);
        } catch (Exception e) {
            logError(e.getMessage(), e);
            throw new KLMException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    logError(e.getMessage(), e);
                }
            }
        }

    }

    /**
     * Opens the standalone connection. It builds a DB2 JDBC URL from DB_IP, DB_PORT and DB_NAME,
     * registers the URL, user, password and driver class with DBPropertiesProviderImpl, and names
     * the provider classes in two system properties before calling ConnectionFactory. Errors from
     * the registration are printed and ignored. A TklmDataStoreException is printed and the method
     * returns null.
     */
    private Connection getLocalConnection() {
        MigrationConfig migrationConfig = MigrationConfig.getInstance();
        String databaseIP = migrationConfig.getProperty("DB_IP", "localhost");
        String databasePort = migrationConfig.getProperty("DB_PORT", "50060");
        String databaseName = migrationConfig.getProperty("DB_NAME", "SKLMDB40");
        String databaseUser = migrationConfig.getProperty("DB_USER", "sklmdb40");
        String databasePassword = migrationConfig.getProperty("DB_PASSWORD", "");
        String databaseType = migrationConfig.getProperty("DB_TYPE", "DB2");
        Connection conn = null;
        String connectionString = "jdbc:db2://" + databaseIP + ":" + databasePort + "/" + databaseName;

        log(connectionString);
        try {
            try {
                DBPropertiesProviderImpl.setConnectionProperties(connectionString, databaseUser, databasePassword, "com.ibm.db2.jcc.DB2Driver");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These system properties are set before the first getConnection call below, so they
            // are already in place whenever ConnectionFactory reads them.
            System.setProperty("tklm.connection.properties.provider", DBPropertiesProviderImpl.class.getName());
            System.setProperty("tklm.connection.provider", ExternalDriverManagerConnectionProvider.class.getName());

            conn = ConnectionFactory.getInstance().getConnection();
            log("Conn=" + conn);

        } catch (TklmDataStoreException e1) {
            e1.printStackTrace();
        }
        return conn;
    }

    /**
     * Reads TKLM_DB_ADMIN from the tip properties as the default schema name. If the properties
     * cannot be loaded, the error is traced and null is returned.
     */
    private String getDBAdmin() {

        Properties properties = null;
        try {
            properties = TKLMUtil.getTipProperties();
        } catch (Exception e1) {
            debug.trace("replication", CLASS_NAME, "getDB2Instance", "Error reading tip.properties for DB2 instance.", e1);
            return null;
        }

        return properties.getProperty("TKLM_DB_ADMIN");
    }

    /**
     * Archives and purges KMT_DEVAUDIT when it holds 100000 rows or more; below that it returns
     * without doing anything. It first makes sure the archive folder exists, then exports the rows
     * through a connection of its own and empties the table on the given connection. Export always
     * comes before purge, so a failed export leaves the rows in place.
     */
    private void archiveDevAuditTable(Connection connection, boolean isStandAlone) throws KLMException {
        final String methodName = "archiveDevAuditTable";
        debug.entry("klmapi", CLASS_NAME, "archiveDevAuditTable");
        try {
            if (this.checkDevAuditRecordNumber(connection) < 100000) {
                return;
            }
            String directorypath = TKLMUtil.getDevAuditArchiveFolderPath();
            directory = new File(directorypath);
            if (!directory.exists()) {
                directory.mkdir();
            }
        } catch (Exception e) {
            debug.trace("klmapi", CLASS_NAME, "archiveDevAuditTable", "Fail to initialize Audit FileName ", e);
            throw new KLMException(e);
        }
        try {
            this.createArchiveForKMTDevAudit(isStandAlone);
            debug.trace("klmapi", CLASS_NAME, "archiveDevAuditTable", "Dev Audit exported successfully");
            this.purgeDevAuditTable(connection);
            debug.trace("klmapi", CLASS_NAME, "archiveDevAuditTable", "Dev Audit Purged successfully");
        } catch (Exception e) {
            debug.trace("klmapi", CLASS_NAME, "archiveDevAuditTable", "Fail to Archive Dev Audit Data", e);
            throw new KLMException(e);
        }
        debug.exit("klmapi", CLASS_NAME, "archiveDevAuditTable");
    }

    /**
     * Empties KMT_DEVAUDIT in a single ALTER TABLE statement instead of a row-by-row DELETE. SQL
     * errors go to Utils.defaultSqlExceptionHandler. The finally block resets
     * ConnectionFactory.restrictAccess to false on every path.
     */
    public void purgeDevAuditTable(Connection conn) throws TklmDataStoreException { // truncate table KMT_DEVAUDIT;
        final String methodName = "purgeDevAuditTable(conn)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        Statement stmt = null;
        try {
            stmt = Utils.createStatement(conn);
            stmt.executeUpdate("ALTER TABLE KMT_DEVAUDIT ACTIVATE NOT LOGGED INITIALLY WITH EMPTY TABLE");
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "Successfully truncated DevAudit Table");
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException sql1Exception) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
                }
            }
        } finally {
            ConnectionFactory.restrictAccess = false;
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

    /**
     * Returns the row count of KMT_DEVAUDIT, or -1 if the count query yields no row. Any failure
     * is rethrown as TklmDataStoreException, which archiveDevAuditTable wraps into a KLMException.
     */
    public int checkDevAuditRecordNumber(Connection conn) throws TklmDataStoreException {
        final String methodName = "checkDevAuditRecordNumber(conn)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        Statement stmt = null;
        int recordCount = -1;
        try {
            stmt = Utils.createStatement(conn);
            ResultSet res = stmt.executeQuery("SELECT COUNT(*) FROM KMT_DEVAUDIT");
            while (res.next()) {
                recordCount = res.getInt(1);
                debug.trace("klmstoreapi", CLASS_NAME, methodName, "Successfully read number of records : " + recordCount);
            }
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "Successfully truncated DevAudit Table");
        } catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName, e.getMessage());
            throw new TklmDataStoreException(e);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return recordCount;
    }

    /**
     * Opens its own connection, local in standalone mode with the DB_SCHEMA prefix or from
     * ConnectionFactory otherwise. It finds the KMT_DEVAUDIT metadata ignoring letter case and
     * hands the export to ServedDataBackup, returning the archive file it creates. If the schema
     * metadata has no KMT_DEVAUDIT entry, the toString call on the null result throws.
     */
    public String createArchiveForKMTDevAudit(boolean isStandalone) throws KLMException {
        String METHOD_NAME = "createArchiveForKMTDevAudit";
        String databaseSchema = "";
        String createdFile = null;
        Connection conn = null;
        try {
            if (isStandalone) {
                conn = getLocalConnection();
                databaseSchema = MigrationConfig.getInstance().getProperty("DB_SCHEMA", this.getDBAdmin());
                databaseSchema = databaseSchema + ".";
            } else {

                conn = ConnectionFactory.getInstance().getConnection();
                databaseSchema = "";

            }
        } catch (Exception e) {
            throw new KLMException(e);
        }
        log("Conn=" + conn);
        SKLMDB sklmdb = new SKLMDB();
        List<TableNameDetails> tableNames = JAXBHelper.getAllTableNameDetails(sklmdb);
        TableNameDetails kmtDevAuditTableName = null;
        for (TableNameDetails tableNameDetails : tableNames) {
            String tableName = tableNameDetails.getTableName();
            if (tableName.equalsIgnoreCase("KMT_DEVAUDIT")) {
                kmtDevAuditTableName = tableNameDetails;
                break;
            }
        }
        log("kmtDevAuditTableName=" + kmtDevAuditTableName.toString());

        try {
            createdFile = ServedDataBackup.getInstance().createKMTDevAuditTableArchive(databaseSchema, conn, kmtDevAuditTableName);
        } catch (Exception e) {
            throw new KLMException(e);
        }
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
        return createdFile;
    }

}
