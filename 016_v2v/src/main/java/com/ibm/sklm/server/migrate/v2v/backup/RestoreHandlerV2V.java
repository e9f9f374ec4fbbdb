/*
 * Restores a backup archive, a jar whose manifest describes each stored file, into the local
 * installation, converting what it restores through a migration handler chosen by the archive's
 * product version. One shared handler instance holds the state of a run in its fields. restore()
 * claims the run, then initialize() and checkPreconditions() read the manifest into a Backup
 * descriptor, derive the backup key and test the password. After that, configuration files,
 * keystores, multi-master instance passwords, database tables, user roles and rollover tasks are
 * restored in that order. Each step writes Started and Completed markers through RestoreStatusV2V,
 * so running the same archive again after a failure skips the steps already done, while cleanup()
 * resets the per-run fields on every exit and main() drives a standalone run that uses a direct
 * JDBC connection instead of the server's services.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import com.ibm.sklm.server.migrate.backup.BackupType;
import com.ibm.sklm.server.migrate.backup.JarFileUtils;
import com.ibm.sklm.server.migrate.v2v.common.LoginAuthentication;
import com.ibm.sklm.server.migrate.v2v.common.Util;
import com.ibm.sklm.server.migrate.v2v.db.backup.DBBackupV2V;
import com.ibm.sklm.server.migrate.v2v.db.backup.DBPropertiesProviderImpl;
import com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler;
import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.sklm.server.migrate.manifest.schema.InfoType;
import com.ibm.sklm.server.migrate.manifest.schema.KLMType;
import com.ibm.sklm.server.migrate.manifest.schema.SourceOSType;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.ksinterface.KSKeyStoreInterface;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.util.HSMUtil;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.common.vobjects.KLMSchedulerTaskStatus;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.MigrationPasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.backup.BackupRestoreUtils;
import com.ibm.tklm.server.db.DataStoreConfig;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.ExternalDriverManagerConnectionProvider;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.ejb.TimerServiceLocal;
import com.ibm.tklm.server.scheduler.SchedulerService;
import com.ibm.tklm.server.scheduler.TaskDueDateComparator;
import com.ibm.tklm.server.wsadmin.WebsphereAdminAdapter;
import com.ibm.websphere.security.WSSecurityException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.Attributes.Name;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.crypto.spec.SecretKeySpec;
import javax.ejb.Timer;
import javax.security.auth.Subject;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Single shared handler: getInstance() returns the one object whose fields carry a run from
 * restore() through the private step methods to cleanup(), so most of those fields only hold
 * meaningful values while isRunning is true.
 */
public class RestoreHandlerV2V implements BackupType, MigrationConfigPropertiesV2V, RestoreHandlerInterface {

    /**
     * Refreshed by each initialize() call from BackupRestoreUtils.isDatabaseBackupDisabled(). When
     * true, the database step restores nothing but its Completed marker is still written, so a
     * resumed run will not attempt it either.
     */
    private boolean disableDatabaseBackup = false;
    private static final String CLASS_NAME = RestoreHandlerV2V.class.getName();
    private static KMSDebug debug = KMSDebug.getDebug();

    private boolean isRunning = false;
    /**
     * Ordinal of KLMConstants.RESTORE_PROGRESS that restore() advances step by step. cleanup()
     * sets IDLE in its finally block, but restore() then sets COMPLETED, so a finished run,
     * successful or not, reads as COMPLETED until the next run starts.
     */
    private int progress = KLMConstants.RESTORE_PROGRESS.IDLE.ordinal();
    /**
     * -1 before any run and while a run is in progress; afterwards the ordinal of
     * BACKUP_RESTORE_RESULT SUCCESS or FAILURE written by restore().
     */
    private int result = -1;
    /**
     * Set when a run is claimed; cleanup() clears restoreId but leaves this path, so
     * getRestoreFilePath() still reports the last archive after the run ends.
     */
    private String restoreFilePath = null;
    private String restoreId = null;

    /**
     * The archive password as a char array, passed to every JarFileUtils.extract call and used to
     * open backupKeyStore.jceks. It is null when restore() gets no password, which getBackupKey()
     * rejects unless the descriptor names the HSM process type.
     */
    private char[] passwordChars = null;
    private Date startTime = null;
    private File restoreFile = null;
    private File tempDirFile = null;
    /**
     * Built by readBackupDescriptor() during initialize(); every later step walks its file list to
     * find the entries it handles, and cleanup() sets it back to null.
     */
    private Backup backupInfo = null;
    /**
     * Key found by getBackupKey(): either the key stored under backup-key-alias in the archive's
     * key store or the one decrypted from the HSM identifier. It is static, reset to null at the
     * start of each getBackupKey() call, passed with passwordChars to every extraction, and stays
     * null when the archive holds neither.
     */
    public static Key backupKey = null;
    /**
     * Pattern of the per-file FILE-DATE manifest attribute: year, month and day separated by dots,
     * a 24-hour time, and a numeric zone offset such as +0000 matched by the Z letter.
     */
    private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ssZ";

    /**
     * Directory searched by getDB2Properties(): under SystemDrive on Windows, otherwise under the
     * root, or under HOME when the root-level directory is absent.
     */
    private static final String DB_DETAILS_DIR_PATH_V26 = "sklm41properties";
    private static final String DB_DETAILS_FILE = "db2srcit.txt";
    private static final String DB_LINUX_DETAILS_FILE = "db2unix.srcit";
    /**
     * Keys read from the database details file; loadDataSourceProperties() renames them to the
     * DB_* keys that getLocalConnection() and the migration configuration expect.
     */
    private static final String DB2DBNAME = "DB2DBNAME";
    private static final String DB2ADMIN = "DB2ADMIN";
    private static final String DB2PORTSTART = "DB2PORTSTART";

    private static final String DB_DETAILS_DIR_SKLM_V26 = "sklmv30properties";

    private static final String DB2ADMINPWD = "DB2ADMINPWD";

    /**
     * Created lazily by getInstance() and never replaced afterwards.
     */
    private static RestoreHandlerV2V theInstance = null;

    private static PropertyResource resource = null;
    static {
        resource = new PropertyResource("com.ibm.tklm.messages.");
        resource.setLocale(Locale.US);
    }

    public static final String CTGKM0908E = "CTGKM0908E";

    /**
     * JNDI name of the scheduler and names of the two data sources that
     * stopDB2ResourcesAndScheduler(), startDB2Resources() and startScheduler() pass to the server
     * admin adapter.
     */
    private static final String TKLM_SCHEDULER_JNDI_NAME = "sched/sklmScheduler";
    private static final String TKLM_DATASOURCE_NAME = "SKLM DataSource";
    private static final String TKLM_SCHEDULER_XA_DATASOURCE_NAME = "SKLM scheduler XA Datasource";

    public static final String CTGKM0904W = "CTGKM0904W";
    public static final String CTGKM0906E = "CTGKM0906E";
    public static final String CTGKM0907E = "CTGKM0907E";
    public static final String CTGKM0909E = "CTGKM0909E";

    /**
     * Private so that instances come only from getInstance().
     */
    private RestoreHandlerV2V() {
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, so main(),
     * restore callers and the status getters all see one set of run fields.
     */
    public static RestoreHandlerV2V getInstance() {
        if (theInstance == null) {
            theInstance = new RestoreHandlerV2V();
        }

        return theInstance;
    }

    @Override
    public synchronized boolean isRunning() {
        return isRunning;
    }

    @Override
    public synchronized int getProgress() {
        return progress;
    }

    @Override
    public synchronized int getResult(String restoreTaskId) {
        return result;
    }

    @Override
    public String getRestoreFilePath() {
        return restoreFilePath;
    }

    /**
     * True for a run started by main(). It makes getInstancesFromDb() and updateInstanceTable()
     * use getLocalConnection(), and it skips the keystore change notice, rollover restore, task
     * recreation and scheduler restart, all of which need the running server.
     */
    private boolean isStandalone = false;

    @Override
    public int restore(String restoreId, String restoreFilePath, String password) throws KLMException {
        return restore(restoreId, restoreFilePath, password, isStandalone);
    }

    /**
     * Records which parts were restored: configuration, replication, truststore and master
     * keystore. main() sets it from the working directory; otherwise restore() creates it from
     * backupDir on first use and keeps it for later runs.
     */
    BackupStatus backupStatus = null;

    /**
     * Runs one restore and returns the SUCCESS ordinal. Every failure is thrown as a KLMException:
     * either the original one or CTGKM0907E carrying the archive path and the cause's message. The
     * method throws CTGKM0904W when a backup is running and BackupRestoreUtils.CTGKM0903W when
     * another restore already holds the handler.
     */
    public int restore(String restoreId, String restoreFilePath, String password, boolean isStandalone) throws KLMException {
        String METHOD_NAME = "restore";

        this.isStandalone = isStandalone;

        startTime = new Date();
        Object[] params = { restoreId, restoreFilePath };
        debug.entry("klmapi", CLASS_NAME, METHOD_NAME, params);
        RestoreStatusV2V restoreStatusV2V = RestoreStatusV2V.getInstance();
        // String literals are interned, so any code locking this literal uses the same monitor.
        // The check that no backup is running and the claim of this handler therefore happen as
        // one unit.
        synchronized ("BACKUP_RESTORE_LOCK") {
            if (BackupHandlerV2V.getInstance().isRunning()) {
                String messageId = CTGKM0904W;
                Object[] args = null;

                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
                throw new KLMException(messageId, args);
            }

            // isRunning is checked and set under this, matching the synchronized getters, so two
            // callers cannot both claim the handler.
            synchronized (this) {
                if (isRunning()) {
                    String messageId = "BackupRestoreUtils.CTGKM0903W";
                    Object[] args = null;

                    debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
                    throw new KLMException(messageId, args);
                }

                this.restoreId = restoreId;
                this.restoreFilePath = restoreFilePath;
                isRunning = true;

                // A null password clears the password of an earlier run.
                passwordChars = (password != null) ? password.toCharArray() : null;

                // Cleared here so a poller cannot read the previous run's outcome as this run's.
                result = -1;
            }
        }

        // Multi-master instance passwords are read and decrypted now, while the current keys and
        // configuration are still in place; updateMMInstance() re-encrypts them after
        // configuration and keystores have been replaced. isStandalone was set just above, so the
        // query goes to the matching connection.
        Collection<KMTMultiMasterInstance> instances = getInstancesFromDb();

        debug.trace("migrate", CLASS_NAME, METHOD_NAME, "acquire backupRestoreWriteLock lock");

        try {
            // restrictAccess stays true for the whole run. This class clears it only around its
            // own database work and always in the finally block, so no exit path leaves it set.
            ConnectionFactory.restrictAccess = true;

            // initialize restore operation
            progress = KLMConstants.RESTORE_PROGRESS.INITIALIZE.ordinal();
            // initialize() must run before backupStatus is created below, because createTempDir()
            // inside it sets backupDir.
            initialize();

            if (backupStatus == null) {
                backupStatus = BackupStatus.getInstance(backupDir);
            }

            // check preconditions
            checkPreconditions();

            // The status file is named after the archive, so a new run of the same archive finds
            // the markers of an earlier failed run, and each isExists check below skips a step
            // that already completed.
            restoreStatusV2V.init(restoreFile.getName() + RestoreStatusV2V.extension);

            // restore configuration files
            progress = KLMConstants.RESTORE_PROGRESS.RESTORE_CONFIG_FILES.ordinal();

            if (!restoreStatusV2V.isExists("Completed restore configuration files")) {
                restoreStatusV2V.updateStatusFile("Started restore configuration files");

                restoreConfigurationFiles();

                // An archive without replication settings must not leave the current
                // installation's replication file in place, so that file is deleted once the
                // configuration files are restored.
                if (!backupStatus.isReplicationFilesBackup()) {
                    cleanUpPreviousReplicationConfigFile();
                }

                restoreStatusV2V.updateStatusFile("Completed restore configuration files");
            }

            if (!restoreStatusV2V.isExists("Completed restore keystore items")) {
                restoreStatusV2V.updateStatusFile("Started restore keystore items");

                // flush signing cert and secret key to ks instance
                if (!isStandalone) {
                    try {
                        KSKeyStoreInterface ksinterface = KSKeyStoreInterface.getInstance();
                        ksinterface.keystoreChanged();
                    } catch (Exception e) {
                        debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e.toString());
                        throw new KLMException("Shadow keystore not initialized.");
                    }
                }

                // restore keystore items
                progress = KLMConstants.RESTORE_PROGRESS.RESTORE_KEYSTORES.ordinal();
                restoreKeystores();

                restoreStatusV2V.updateStatusFile("Completed restore keystore items");
            }

            if (!restoreStatusV2V.isExists("MM instance updated")) {
                restoreStatusV2V.updateStatusFile("Updating MM instance");
                // Cached encryptors are cleared so the re-encryption below uses keys from the
                // restored keystore and configuration; connection access is opened only for the
                // duration of the update.
                EncryptorFactory.clearEncryptorCache();
                ConnectionFactory.restrictAccess = false;
                updateMMInstance(instances);
                ConnectionFactory.restrictAccess = true;

                restoreStatusV2V.updateStatusFile("MM instance updated");
            }

            // restore from database backup archive
            progress = KLMConstants.RESTORE_PROGRESS.RESTORE_DATABASE.ordinal();

            if (!restoreStatusV2V.isExists("Completed database restore")) {
                restoreStatusV2V.updateStatusFile("Started database restore");

                // With database backup disabled nothing is restored, yet the Completed marker is
                // still written.
                if (disableDatabaseBackup) {
                    debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "-> Database restore disabled");
                } else {
                    restoreDatabase();
                }

                restoreStatusV2V.updateStatusFile("Completed database restore");
            }

            if (!restoreStatusV2V.isExists("Completed user restored")) {
                restoreStatusV2V.updateStatusFile("Started user restore");

                // restoreUserRoles comes from main(). The file path comes from
                // restoreConfigurationFiles(), which sets it only when the archive contains a
                // UsersRolesGroups.txt entry.
                if (restoreUserRoles) {

                    if (userGroupFilePath != null) {
                        migrationHandler.migrateUserRoles(userDir, userGroupFilePath);
                    } else {
                        debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Users roles file not found");
                    }

                }

                restoreStatusV2V.updateStatusFile("Completed user restore");
            }

            if (!restoreStatusV2V.isExists("Completed rollover restore")) {
                restoreStatusV2V.updateStatusFile("Started rollover restore");
                restoreRolloverTasks();
                restoreStatusV2V.updateStatusFile("Completed rollover restore");
            }

            // set success result
            result = KLMConstants.BACKUP_RESTORE_RESULT.SUCCESS.ordinal();

            // The status file is closed and removed only after every step succeeded; after a
            // failure it stays, so the next run resumes where this one stopped.
            restoreStatusV2V.close();
            restoreStatusV2V.clenaup();

        } catch (final Throwable th) {
            // Any failure, Errors included, sets FAILURE before being rethrown; a KLMException
            // passes through unchanged and anything else is wrapped.
            th.printStackTrace();
            System.out.println("Throwable Message : " + th.getMessage());

            // set failure result
            result = KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal();

            if (th instanceof KLMException) {
                throw (KLMException) th;
            } else {
                String messageId = CTGKM0907E;
                Object[] args = new Object[2];
                args[0] = restoreFilePath;
                args[1] = th.getMessage();

                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, th);
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
                throw new KLMException(messageId, args);
            }
        } finally {
            // Runs after success and failure alike. cleanup() resets the run state and, outside
            // standalone mode, the scheduler is restarted; a failure here is only printed, so it
            // cannot replace the restore's own result or exception, and the inner finally always
            // releases isRunning.
            synchronized (this) {
                try {
                    progress = KLMConstants.RESTORE_PROGRESS.CLEANUP.ordinal();

                    // clean up temporary information
                    ConnectionFactory.restrictAccess = false;
                    cleanup();

                    debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "restart the scheduler");

                    if (!isStandalone) {
                        startScheduler();
                    }

                    debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "scheduler starts");
                } catch (final Throwable th) {
                    th.printStackTrace();
                } finally {
                    progress = KLMConstants.RESTORE_PROGRESS.COMPLETED.ordinal();
                    isRunning = false;
                    ConnectionFactory.restrictAccess = false;
                }

                Date endTime = new Date();
                // Elapsed milliseconds divided by 1000.0, so a run of 12345 ms is traced as 12.345
                // seconds.
                debug.trace("klmapi", CLASS_NAME, "restore", "Total time: {0} seconds", new Object[] { (endTime.getTime() - startTime.getTime()) / (double) 1000 });
                debug.exit("klmapi", CLASS_NAME, METHOD_NAME, result);
            }
            debug.trace("migrate", CLASS_NAME, METHOD_NAME, "release backupRestoreWriteLock lock");
        }

        // Only reached when no step threw, so the value returned is always the SUCCESS ordinal.
        return result;
    }

    /**
     * Reloads rollover tasks saved in the archive into the server's timer service; standalone runs
     * skip this. IS_RUNNING_IN_CONTAINER picks which task table is emptied and which is checked:
     * "true" in any case empties KMT_SCH_TASK and checks KMT_TIMER_TASK, while anything else does
     * the reverse. If the checked table still has a row the method returns without loading the
     * file; an SQLException is only printed and loading goes on.
     */
    private void restoreRolloverTasks() throws KLMException {
        String METHOD_NAME = "restoreRolloverTasks";
        if (isStandalone) {
            return;
        }

        String isRunninInsideContainer = System.getenv("IS_RUNNING_IN_CONTAINER");

        // Cleanup old tasks from schedular table
        if ("true" .equalsIgnoreCase(isRunninInsideContainer)) {
            ConnectionFactory.restrictAccess = false;
            Connection conn = ConnectionFactory.getInstance().getConnection();
            ConnectionFactory.restrictAccess = true;

            try {
                Statement stmt = conn.createStatement();
                stmt.execute("DELETE FROM KMT_SCH_TASK");

                // verify old tasks were removed from scheduler table
                ResultSet rs = stmt.executeQuery("Select * from KMT_TIMER_TASK");

                if (rs.next()) {
                    // old tasks are still present, rollover tasks are not restored
                    return;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        } else {
            ConnectionFactory.restrictAccess = false;
            Connection conn = ConnectionFactory.getInstance().getConnection();
            ConnectionFactory.restrictAccess = true;

            try {
                Statement stmt = conn.createStatement();
                stmt.execute("DELETE FROM KMT_TIMER_TASK");

                // verify old tasks were removed from scheduler table
                ResultSet rs = stmt.executeQuery("Select * from KMT_SCH_TASK");

                if (rs.next()) {
                    // old tasks are still present, rollover tasks are not restored
                    return;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // Restore tasks from schedulerTask.txt
        List<FileType> items = backupInfo.getFiles();

        try {
            // Each SCHEDULER item in the descriptor is extracted to this single path, so when
            // there are several, the last one extracted is the one read.
            String rollOverTasksFile = BackupRestoreUtils.getConfigLocation() + File.separator + "config" + File.separator + "schedulerTask.txt";

            for (FileType fileItem : items) {
                System.out.println(fileItem.getName() + " " + fileItem.getType());
                if (fileItem.getType().equals(BackupType.ITEM_TYPE.SCHEDULER.name())) {
                    {
                        FileType schedulerFile = fileItem;
                        JarFile jarFile = null;
                        try {
                            jarFile = new JarFile(restoreFile);
                        } catch (IOException e) {
                            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e.getMessage());
                        }
                        JarFileUtils.extract(jarFile, schedulerFile, rollOverTasksFile, passwordChars, tempDirFile, backupInfo.getInfo().getAlgorithm(), backupKey);
                    }
                }
            }

            File f = new File(rollOverTasksFile);

            // Without the file there is nothing to schedule, and the method returns normally.
            if (f.exists()) {
                TimerServiceLocal timerServiceLocal = APIUtil.getTimerService();
                BufferedReader reader = new BufferedReader(new FileReader(f));
                String task = reader.readLine();
                boolean exists = false;

                // Lines are read until end of file or the first empty line. Each line has its
                // double quotes removed and is split on commas: field 0 is the task id, 1 the
                // name, 4 the start date as yyyy-MM-dd and 6 the details. A line with fewer than
                // seven fields throws ArrayIndexOutOfBoundsException, which restore() reports as
                // CTGKM0907E.
                while (task != null && !task.isEmpty()) {
                    task = task.replace("\"", "");
                    String[] data = task.split(",");
                    String taskId = data[0];
                    String taskName = data[1];
                    String effectiveDate = data[4];
                    String details = data[6];

                    // The task type is the second part of the name split on '|':
                    // "RollOverTask|LTO_DEFAULT_SYSTEM_ROLLOVER" gives
                    // "LTO_DEFAULT_SYSTEM_ROLLOVER", and a name without '|' throws.
                    String[] taskNames = taskName.split("\\|");
                    String taskType = taskNames[1];
                    Date effectiveDateFormatted = new SimpleDateFormat("yyyy-MM-dd").parse(effectiveDate);

                    Collection<Timer> timers = timerServiceLocal.listAllTimers();

                    for (Timer existingTask : timers) {

                        if (existingTask.getInfo() instanceof KLMSchedulerTask) {
                            KLMSchedulerTask schedulerTask = (KLMSchedulerTask) existingTask.getInfo();
                            // The device type is the text after the first '&' in the details:
                            // "k=v&LTO" gives "LTO", while details without '&' give the whole
                            // string because indexOf returns -1 and the substring starts at 0.
                            String taskDeviceType = details.substring(details.indexOf("&") + 1);
                            String existingDeviceType = schedulerTask.getDetails().substring(schedulerTask.getDetails().indexOf("&") + 1);
                            // A saved task counts as present when an existing KLMSchedulerTask
                            // timer has the same start date, the same type and the same device
                            // type ignoring case; only then is creation skipped.
                            if ((effectiveDateFormatted.equals(schedulerTask.getStartTime())) && (taskType.equals(schedulerTask.getTaskType())) && (taskDeviceType.equalsIgnoreCase(existingDeviceType))) {
                                exists = true;
                                break;
                            }

                        }

                    }
                    if (!exists) {
                        KLMSchedulerTask klmSchedulerTask = new KLMSchedulerTask();
                        klmSchedulerTask.setName("RollOverTask");
                        klmSchedulerTask.setTaskType(taskType);
                        klmSchedulerTask.setDetails(details);
                        klmSchedulerTask.setStartTime(new SimpleDateFormat("yyyy-MM-dd").parse(effectiveDate));
                        klmSchedulerTask.setTaskId(taskId);
                        timerServiceLocal.createTimer(klmSchedulerTask);
                        task = reader.readLine();
                        System.out.println("Task created " + klmSchedulerTask);
                    } else {
                        // exists is reset so that a match for this line does not carry over to the
                        // next one.
                        exists = false;
                        task = reader.readLine();
                    }
                }
                reader.close();
            }
        } catch (IOException e) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e.getMessage());
            throw new KLMException(e);
        } catch (ParseException e) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e.getMessage());
            throw new KLMException(e);
        } catch (KLMException ex) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, ex.getMessage());
            throw ex;
        }

        return;
    }

    /**
     * Keeps only the file name and places it in the temporary directory. File.getName() splits on
     * the local separator only, so on a system using '/' a path written with backslashes comes
     * through whole.
     */
    private String resolveDestinationForBackupKeystoreFile(String filePath) throws KLMException {
        String destFilePath = null;

        File destFile = new File(filePath);
        destFilePath = tempDirFile + File.separator + destFile.getName();

        return destFilePath;
    }

    /**
     * Chosen in initialize() from the archive's product version; restore() fails there when no
     * handler exists for that version. It converts the restored configuration, truststore, user
     * roles and passwords for the running version.
     */
    protected IMigrationHandler migrationHandler = null;
    private String userGroupFilePath;

    /**
     * Prepares a run. It checks that the archive is an existing non-directory path, creates the
     * temporary directory (which also sets backupDir), reads the manifest descriptor and picks the
     * migration handler. When user roles will be restored, it also authenticates the admin user
     * named by the handler with the password from the handler's restore property, failing if that
     * property is missing or blank or the login fails.
     */
    private void initialize() throws KLMException, IOException {
        String METHOD_NAME = "initialize";

        restoreFile = new File(restoreFilePath);

        // A missing path or a directory ends the run with CTGKM0906E naming the path.
        if (restoreFile == null || restoreFile.isDirectory() || !restoreFile.exists()) {
            String messageId = CTGKM0906E;
            Object[] args = new Object[1];
            args[0] = restoreFilePath;

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }

        tempDirFile = createTempDir();
        backupInfo = readBackupDescriptor(restoreFile);
        disableDatabaseBackup = BackupRestoreUtils.isDatabaseBackupDisabled();

        String klmVersion = backupInfo.getKLMInfo().getProductVersion();
        debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "klmVersion=" + klmVersion);

        migrationHandler = MigrationHandlerFactory.getMigrationHandler(klmVersion);

        if (migrationHandler == null) {
            throw new KLMException("Migration not handled for the KLM Version=" + klmVersion);
        }

        if (restoreUserRoles) {
            // Check user's authentication
            String tipUser = migrationHandler.getInstallWASUserIdValue();

            String tipUserPwd = migrationHandler.getRestoreAdminUserPwdPropertyValue();

            if (!validate(tipUserPwd, migrationHandler.getRestoreAdminUserPwdProperty())) {
                throw new KLMException(migrationHandler.getRestoreAdminUserPwdProperty() + "is missing or empty");
            }

            // Application server home from the migration configuration, passed with the handler's
            // profile and cell names to the login check.
            String wasHome = MigrationConfigV2V.getInstance().getProperty(WAS_HOME);

            if (!LoginAuthentication.authenticateUser(tipUser, tipUserPwd, wasHome, migrationHandler.getRestoreProfilename(), migrationHandler.getRestoreCellname())) {
                System.out.println("Login Authentication for User " + tipUser + " failed");

                throw new KLMException("Login Authentication for User " + tipUser + " failed");
            }
        }
    }

    /**
     * Restores keystore entries other than backupKeyStore.jceks, which getBackupKey() already
     * used. A truststore entry is extracted beside its target and merged in by the migration
     * handler; the master keystore replaces the existing file, and its key size is written to the
     * configuration. Other keystore entries are not restored, and the jar is closed in the finally
     * block on every path.
     */
    private void restoreKeystores() throws KLMException {
        List<FileType> items = backupInfo.getFiles();
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(restoreFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            for (FileType keystoreFile : items) {
                if ((keystoreFile.getType().equals(BackupType.ITEM_TYPE.KEYSTORE.name())) && (!keystoreFile.getName().endsWith("backupKeyStore.jceks"))) {
                    if (keystoreFile.getName().endsWith("tklmTruststore.jceks")) {
                        String sklmFile = resolveDestinationForKeystoreFile(keystoreFile);
                        // The extracted copy gets the current time in milliseconds appended so it
                        // never overwrites the live truststore:
                        // ".../keystore/tklmTruststore.jceks" becomes
                        // ".../keystore/tklmTruststore.jceks1234" at time 1234, and the handler
                        // merges it into the original path.
                        String tklmFile = sklmFile + new Date().getTime();
                        JarFileUtils.extract(jarFile, keystoreFile, tklmFile, passwordChars, tempDirFile, backupInfo.getInfo().getAlgorithm(), backupKey);
                        try {
                            migrationHandler.migrateTruststore(sklmFile, tklmFile);
                            backupStatus.setTruststoreBackup(true);
                        } catch (Exception e) {
                            debug.trace("all", CLASS_NAME, "restoreKeystores", e);
                            throw new KLMException(e);
                        }
                    } else {
                        if (keystoreFile.getName().endsWith("tklmKeystore.jceks")) {
                            // The old master keystore is deleted first so the restored file fully
                            // replaces it.
                            cleanUpPreviousInternalKeystoreFile();

                            String destFile = resolveDestinationForKeystoreFile(keystoreFile);
                            JarFileUtils.extract(jarFile, keystoreFile, destFile, passwordChars, tempDirFile, backupInfo.getInfo().getAlgorithm(), backupKey);
                            updateKeysizeInConfig(destFile);
                            backupStatus.setMasterKeystoreBackup(true);
                        }
                    }
                }
            }
        } finally {
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void updateKeysizeInConfig(String destFile) throws KLMException {
        Config config = Config.getInstance();
        config.reload();
        String masterPwd;
        String decryptedMasterPwd = null;
        try {
            masterPwd = (String) config.get("tklm.encryption.password");
            // Decrypt with the keystore password handler
            PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
            decryptedMasterPwd = passHandler.operation2(masterPwd);
        } catch (Exception e) {
            throw new KLMException(e);
        }

        KeyStore srcKs = loadKS(destFile, "JCEKS", decryptedMasterPwd);

        int keySize = getKeyLength(srcKs, decryptedMasterPwd);
        config.add("tklm.encryption.keysize", "" + keySize);
        config.write();
    }

    /**
     * Bit length from the encoded key's byte count: a 32-byte key gives 256 and a 16-byte key
     * gives 128. The keystore password doubles as the key password.
     */
    private int getKeyLength(KeyStore ks, String pwd) throws KLMException {
        Key key;
        try {
            key = ks.getKey("tklmcipherkey", pwd.toCharArray());
        } catch (Exception e) {
            throw new KLMException(e);
        }
        return key.getEncoded().length * 8;
    }

    /**
     * Loads a keystore of the given type from a file. Each failure is printed with its cause and
     * wrapped in a KLMException, and the stream is closed in every case.
     */
    private KeyStore loadKS(String ksPath, String ksType, String ksPassword) throws KLMException {
        KeyStore retKs = null;
        FileInputStream ksInStream = null;
        File ksFile = null;

        try {
            ksFile = new File(ksPath);
            ksInStream = new FileInputStream(ksFile);
            retKs = KeyStore.getInstance(ksType);
            retKs.load(ksInStream, ksPassword.toCharArray());
        } catch (KeyStoreException e) {
            System.out.println("Unable to create keystore instance for type " + ksType + " : " + e.toString());
            throw new KLMException(e);
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Unable to load keystore : " + e.toString());
            throw new KLMException(e);
        } catch (CertificateException e) {
            System.out.println("Unable to load keystore : " + e.toString());
            throw new KLMException(e);
        } catch (IOException e) {
            System.out.println("Unable to access keystore file " + ksFile.getAbsolutePath() + " : " + e.toString());
            throw new KLMException(e);
        } finally {
            if (ksInStream != null) {
                try {
                    ksInStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }
            }
        }

        return retKs;
    }

    private String resolveDestinationForKeystoreFile(FileType keystoreFile) throws KLMException {
        String destFile = keystoreFile.getPath();
        String fileName = getName(destFile);
        destFile = BackupRestoreUtils.getConfigLocation() + File.separator + "keystore" + File.separator + fileName;

        File testFile = new File(destFile);
        String dirLocation = testFile.getParentFile().getAbsolutePath();

        testFile = new File(dirLocation);

        if (!testFile.exists()) {
            testFile.mkdirs();
        }

        return destFile;
    }

    /**
     * Builds the Backup descriptor from the archive's manifest. The main section must carry
     * DESCRIPTION, FILE-PATH, PRODUCT-VERSION, SOURCE-OS-DESCRIPTION, SOURCE-OS-TYPE,
     * BACKUP_TIMESTAMP, BACKUP-VERSION, PRODUCT-HOME and CREATED-BY, and each named section adds
     * one FileType. Errors, including the CTGKM0912E thrown for a missing attribute or entry, are
     * caught by the Throwable handler and reported as CTGKM0908E with the archive's canonical
     * path.
     */
    public static Backup readBackupDescriptor(File backupFile) throws KLMException {
        String METHOD_NAME = "readBackupDescriptor";

        Backup restoreInfo = new Backup();
        restoreInfo.setInfo(new InfoType());
        restoreInfo.setKLMInfo(new KLMType());
        restoreInfo.setSourceOS(new SourceOSType());

        debug.entry("klmapi", CLASS_NAME, METHOD_NAME);

        JarFile jarFile = null;
        Manifest manifest = null;
        try {
            jarFile = new JarFile(backupFile);
            manifest = jarFile.getManifest();

            // A jar without a manifest cannot describe its contents, so it is rejected before any
            // attribute is read.
            if (manifest == null) {
                String jarFileName = backupFile.getAbsolutePath();
                String jarEntryName = "META-INF/MANIFEST.MF";
                String destinationPath = jarEntryName;

                throwInvalidJarException(jarFileName, jarEntryName, destinationPath);
            }

            // get Main Attributes
            Attributes attrs = manifest.getMainAttributes();

            String description = attrs.getValue(new Name("DESCRIPTION"));

            if (description == null) {
                String jarFileName = backupFile.getAbsolutePath();
                String jarEntryName = "META-INF/MANIFEST.MF:DESCRIPTION";
                String destinationPath = jarEntryName;

                throwInvalidJarException(jarFileName, jarEntryName, destinationPath);
            }

            restoreInfo.getInfo().setDescription(description);

            String backupFilePath = attrs.getValue(new Name("FILE-PATH"));

            if (backupFilePath == null) {
                String jarFileName = backupFile.getAbsolutePath();
                String jarEntryName = "META-INF/MANIFEST.MF:FILE-PATH";
                String destinationPath = jarEntryName;

                throwInvalidJarException(jarFileName, jarEntryName, destinationPath);
            }

            restoreInfo.getInfo().setPath(backupFilePath);

            String productVersion = attrs.getValue(new Name("PRODUCT-VERSION"));

            if (productVersion == null) {
                String jarFileName = backupFile.getAbsolutePath();
                String jarEntryName = "META-INF/MANIFEST.MF:PRODUCT-VERSION";
                String destinationPath = jarEntryName;

                throwInvalidJarException(jarFileName, jarEntryName, destinationPath);
            }

            restoreInfo.getKLMInfo().setProductVersion(productVersion);

            String sourceOSDescription = attrs.getValue(new Name("SOURCE-OS-DESCRIPTION"));

            if (sourceOSDescription == null) {
                String jarFileName = backupFile.getAbsolutePath();
                String jarEntryName = "META-INF/MANIFEST.MF:SOURCE-OS-DESCRIPTION";
                String destinationPath = jarEntryName;

                throwInvalidJarException(jarFileName, jarEntryName, destinationPath);
            }

            restoreInfo.getSourceOS().setDescription(sourceOSDescription);

            String sourceOSType = attrs.getValue(new Name("SOURCE-OS-TYPE"));

            if (sourceOSType == null) {
                String jarFileName = backupFile.getAbsolutePath();
                String jarEntryName = "META-INF/MANIFEST.MF:SOURCE-OS-TYPE";
                String destinationPath = jarEntryName;

                throwInvalidJarException(jarFileName, jarEntryName, destinationPath);
            }

            restoreInfo.getSourceOS().setType(sourceOSType);

            String timestamp = attrs.getValue(new Name("BACKUP_TIMESTAMP"));

            if (timestamp == null) {
                String jarFileName = backupFile.getAbsolutePath();
                String jarEntryName = "META-INF/MANIFEST.MF:BACKUP_TIMESTAMP";
                String destinationPath = jarEntryName;

                throwInvalidJarException(jarFileName, jarEntryName, destinationPath);
            }

            try {
                // BACKUP_TIMESTAMP must be in XML date-time lexical form. A factory configuration
                // failure is only traced, while a malformed value throws IllegalArgumentException
                // and ends in CTGKM0908E.
                restoreInfo.getInfo().setTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(timestamp));
            } catch (final DatatypeConfigurationException e) {
                debug.trace("klmapi", CLASS_NAME, "Error while setting time", e);
            }

            String backupVersion = attrs.getValue(new Name("BACKUP-VERSION"));

            if (backupVersion == null) {
                String jarFileName = backupFile.getAbsolutePath();
                String jarEntryName = "META-INF/MANIFEST.MF:BACKUP-VERSION";
                String destinationPath = jarEntryName;

                throwInvalidJarException(jarFileName, jarEntryName, destinationPath);
            }

            restoreInfo.getInfo().setVersion(backupVersion);

            String productHomeDir = attrs.getValue(new Name("PRODUCT-HOME"));

            if (productHomeDir == null) {
                String jarFileName = backupFile.getAbsolutePath();
                String jarEntryName = "META-INF/MANIFEST.MF:PRODUCT-HOME";
                String destinationPath = jarEntryName;

                throwInvalidJarException(jarFileName, jarEntryName, destinationPath);
            }

            restoreInfo.getKLMInfo().setProductHome(productHomeDir);

            String createdBy = attrs.getValue(new Name("CREATED-BY"));

            if (createdBy == null) {
                String jarFileName = backupFile.getAbsolutePath();
                String jarEntryName = "META-INF/MANIFEST.MF:CREATED-BY";
                String destinationPath = jarEntryName;

                throwInvalidJarException(jarFileName, jarEntryName, destinationPath);
            }

            restoreInfo.getInfo().setCreatedBy(createdBy);

            // need to take care of PBE_ALGORITHM, so that older version using
            // PBE can be read
            String pbeAlgorithm = attrs.getValue(new Name("PBE_ALGORITHM"));
            if (pbeAlgorithm != null) {
                restoreInfo.getInfo().setAlgorithm(pbeAlgorithm);
            }

            // Algorithm precedence is ALGORITHM, then PBE_ALGORITHM, then "AES": with only
            // PBE_ALGORITHM set to P the result is P, and with neither attribute it is "AES".
            String algorithm = attrs.getValue(new Name("ALGORITHM"));
            if (algorithm == null) {
                if (pbeAlgorithm != null) {
                    algorithm = pbeAlgorithm;
                } else {
                    algorithm = "AES";
                }
            }

            restoreInfo.getInfo().setAlgorithm(algorithm);

            // Get the Map of name/attributes for
            // entries in jar file.
            Map<String, Attributes> entries = manifest.getEntries();

            // Get Iterator of the Set of name/attributes
            // pairs.
            Set<Map.Entry<String, Attributes>> s = entries.entrySet();
            Iterator<Map.Entry<String, Attributes>> i = s.iterator();

            // Loop through Set of name-value pairs
            // and add an item for each entry in jar
            // file.
            while (i.hasNext()) {
                Map.Entry<String, Attributes> entry = i.next();

                // Get jar file entry name (a String)
                String jarEntryName = entry.getKey();

                // Get Attributes object for this entry. A
                // Attributes object is a Map of
                // name/value pairs.
                Attributes entryAttributes = entry.getValue();
                String backupTypeName = entryAttributes.getValue(new Name("BACKUP-TYPE"));

                if (backupTypeName == null) {
                    String jarFileName = backupFile.getAbsolutePath();
                    String jarEntryName2 = "META-INF/MANIFEST.MF:BACKUP-TYPE";
                    String destinationPath2 = jarEntryName2;

                    throwInvalidJarException(jarFileName, jarEntryName2, destinationPath2);
                }

                String itemTypeName = entryAttributes.getValue(new Name("ITEM-TYPE"));

                if (itemTypeName == null) {
                    String jarFileName = backupFile.getAbsolutePath();
                    String jarEntryName2 = "META-INF/MANIFEST.MF:ITEM-TYPE";
                    String destinationPath2 = jarEntryName2;

                    throwInvalidJarException(jarFileName, jarEntryName2, destinationPath2);
                }

                FileType item = null;
                String destinationPath = entryAttributes.getValue(new Name("ORIGINAL-FILE-PATH"));
                if (destinationPath == null) {
                    String jarFileName = backupFile.getAbsolutePath();
                    String jarEntryName2 = "META-INF/MANIFEST.MF:ORIGINAL-FILE-PATH";
                    String destinationPath2 = jarEntryName2;

                    throwInvalidJarException(jarFileName, jarEntryName2, destinationPath2);
                }

                JarEntry jarEntry = jarFile.getJarEntry(jarEntryName);
                if (jarEntry == null) {
                    String jarFileName = jarFile.getName();
                    String jarEntryName2 = jarEntryName;
                    String destinationPath2 = destinationPath;

                    throwInvalidJarException(jarFileName, jarEntryName2, destinationPath2);
                }

                // Database entries keep no path, date or size; their item type is META_DATA, or
                // UNKNOWN for any other ITEM-TYPE.
                if (backupTypeName.equals(BackupType.BACKUP_TYPE.DATABASE.name())) {
                    item = new FileType();

                    if (itemTypeName.equals(BackupType.ITEM_TYPE.META_DATA.name())) {
                        item.setType(BackupType.ITEM_TYPE.META_DATA.name());
                        restoreInfo.getFiles().add(item);
                    } else {
                        item.setType(BackupType.ITEM_TYPE.UNKNOWN.name());
                        restoreInfo.getFiles().add(item);
                    }
                } else if (backupTypeName.equals(BackupType.BACKUP_TYPE.FILE.name())) {
                    // File entries keep their original path, modification time and size; ITEM-TYPE
                    // CONFIG makes a configuration item, and any other value makes a keystore
                    // item.
                    item = new FileType();

                    item.setPath(destinationPath);

                    String fileDate = entryAttributes.getValue(new Name("FILE-DATE"));
                    if (fileDate == null) {
                        String jarFileName = backupFile.getAbsolutePath();
                        String jarEntryName2 = "META-INF/MANIFEST.MF:FILE-DATE";
                        String destinationPath2 = jarEntryName2;

                        throwInvalidJarException(jarFileName, jarEntryName2, destinationPath2);
                    }

                    GregorianCalendar calendar = new GregorianCalendar();
                    // The zone offset in the text decides the instant; GMT is only the formatter's
                    // default zone.
                    calendar.setTime(getTimestampFromFormattedString(DATE_FORMAT, fileDate, TimeZone.getTimeZone("GMT")));

                    try {
                        item.setLastModifiedTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar));
                    } catch (DatatypeConfigurationException e) {
                        debug.trace("klmapi", CLASS_NAME, "Error while setting last modified time", e);
                    }

                    String fileSize = entryAttributes.getValue(new Name("FILE-SIZE"));
                    if (fileSize == null) {
                        String jarFileName = backupFile.getAbsolutePath();
                        String jarEntryName2 = "META-INF/MANIFEST.MF:FILE-SIZE";
                        String destinationPath2 = jarEntryName2;

                        throwInvalidJarException(jarFileName, jarEntryName2, destinationPath2);
                    }

                    // FILE-SIZE must be a decimal integer; anything else throws
                    // NumberFormatException, which ends in CTGKM0908E.
                    item.setSize(new BigInteger(fileSize));

                    if (itemTypeName.equals(BackupType.ITEM_TYPE.CONFIG.name())) {
                        item.setType(ITEM_TYPE.CONFIG.name());
                        restoreInfo.getFiles().add(item);
                    } else {
                        item.setType(BackupType.ITEM_TYPE.KEYSTORE.name());
                        restoreInfo.getFiles().add(item);
                    }
                }

                item.setBackupType(backupTypeName);
                // The jar entry name is what later steps match with endsWith and pass to
                // JarFileUtils.extract.
                item.setName(jarEntryName);
            }

            debug.exit("klmapi", CLASS_NAME, METHOD_NAME, restoreInfo);
        } catch (final Throwable e) {
            e.printStackTrace();

            try {
                String messageId = CTGKM0908E;
                Object[] args = new Object[1];
                args[0] = backupFile.getCanonicalPath();
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
                throw new KLMException(messageId, args);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return restoreInfo;
    }

    /**
     * Parses a date with the given SimpleDateFormat pattern, in the given zone or, when zone is
     * null, the default zone. A ParseException becomes a KLMException.
     */
    public static Date getTimestampFromFormattedString(String format, String date, TimeZone zone) throws KLMException {
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        if (zone != null) {
            formatter.setTimeZone(zone);
        }

        try {
            return formatter.parse(date);
        } catch (ParseException e) {
            throw new KLMException(e);
        }
    }

    /**
     * Restores and converts configuration items; datastore.properties, MMConfig.properties and
     * KerberosConfig.properties are not restored. Before a file is overwritten, the file it
     * replaces is copied beside it as <name>_<random UUID>.backup; the entry is then extracted
     * and, for the main and replication configuration files, handed to the migration handler.
     * Afterwards stored passwords are converted according to the source version, HSM settings are
     * added when pkcs11_config is set, and Config and DataStoreConfig are reloaded.
     */
    private void restoreConfigurationFiles() throws KLMException {
        List<FileType> items = backupInfo.getFiles();
        JarFile jarFile = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            jarFile = new JarFile(restoreFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            for (FileType configFile : items) {
                if ((configFile.getType().equals(BackupType.ITEM_TYPE.CONFIG.name())) && (!configFile.getName().endsWith("datastore.properties"))) {
                    String destFile = resolveDestinationForConfigFile(configFile);

                    File source = new File(destFile);

                    if (!source.getName().equals("MMConfig.properties") && !source.getName().equals("KerberosConfig.properties")) {

                        // A _KeyManagerConfig.properties entry is restored under its own name, but
                        // the file kept as the .backup copy is the matching SKLMConfig.properties:
                        // ".../config/x_KeyManagerConfig.properties" maps to
                        // ".../config/x_SKLMConfig.properties". The replication file name is
                        // mapped the same way.
                        if (configFile.getName().endsWith("_KeyManagerConfig.properties")) {
                            String sklmFile = null;
                            sklmFile = destFile.replace("KeyManagerConfig.properties", "SKLMConfig.properties");
                            source = new File(sklmFile);
                        }

                        if (configFile.getName().endsWith("ReplicationTKLMgrConfig.properties")) {
                            String sklmFile = destFile.replace("ReplicationTKLMgrConfig.properties", "ReplicationSKLMConfig.properties");
                            source = new File(sklmFile);
                        }

                        // Only an existing file is copied; a copy failure stops the restore with
                        // CTGKM0909E naming that file.
                        if (source.exists()) {
                            String sourcePath = source.getParent();

                            UUID uuid = UUID.randomUUID();
                            String targetFileName = source.getName() + "_" + uuid + ".backup";

                            String targetFilePath = sourcePath + File.separator + targetFileName;

                            File target = new File(targetFilePath);

                            target.setLastModified(source.lastModified());

                            try {
                                FileUtil.copy(source, target);
                            } catch (final IOException e) {
                                String messageId = CTGKM0909E;
                                Object[] args = new Object[1];
                                args[0] = source.getAbsolutePath();
                                debug.trace("klmapi", CLASS_NAME, "restoreConfigurationFiles", e);
                                debug.trace("klmapi", CLASS_NAME, "restoreConfigurationFiles", resource.getFormattedString(messageId, args));
                                throw new KLMException(messageId, args);
                            }

                        }

                        JarFileUtils.extract(jarFile, configFile, destFile, passwordChars, tempDirFile, backupInfo.getInfo().getAlgorithm(), backupKey);

                        // Set backup status for SKLM config file
                        if (!configFile.getName().endsWith("ReplicationSKLMConfig.properties") && (configFile.getName().endsWith("_KeyManagerConfig.properties") || configFile.getName().endsWith("SKLMConfig.properties"))) {
                            String sklmFile = null;
                            if (configFile.getName().endsWith("_KeyManagerConfig.properties")) {
                                sklmFile = destFile.replace("KeyManagerConfig.properties", "SKLMConfig.properties");
                            } else {
                                sklmFile = destFile;
                            }
                            migrationHandler.migrateSKLMConfigData(sklmFile, destFile);
                            backupStatus.setConfigFilesBackup(true);
                        }

                        // SKLMReplication
                        if (configFile.getName().endsWith("ReplicationSKLMConfig.properties")) {
                            String sklmFile = null;
                            sklmFile = destFile;
                            // The replication file is both target and source for the handler. Its
                            // presence sets the replication flag that restore() checks before
                            // deleting an existing replication file.
                            migrationHandler.migrateSKLMReplicationConfigData(sklmFile, destFile);
                            backupStatus.setReplicationFilesBackup(true);
                        }

                        // Backup of UserGroups
                        if (configFile.getName().endsWith("UsersRolesGroups.txt")) {
                            // Remembered for the user role step in restore().
                            userGroupFilePath = destFile;
                        }

                    }
                }
            }

            Config config;
            try {
                config = Config.getInstance();
                config.reload();

                String sourceVer = migrationHandler.getSourceVersion();
                System.out.println("Source Version : " + sourceVer);
                String targetVer = migrationHandler.getTargetVersion();

                System.out.println("Target Version : " + targetVer);

                int sourceVersion = 0;
                if (sourceVer.startsWith("SKLM_V")) {
                    sourceVersion = Integer.parseInt(sourceVer.substring(6));
                }

                if (sourceVersion >= 30) {
                    System.out.println("In SKLM_V30 above to V40 Restore process");
                    migrationHandler.decryptPasswordsWithBackupKey_EncryptPasswordsWithPackets(backupKey, passwordChars);
                } else if (!sourceVer.equals("EKM")) {

                    System.out.println("Encrypting password with New Obfuscation Mechanism");

                    MigrationPasswordHandler handler = new MigrationPasswordHandler();
                    String tklmPassword = (String) config.get("tklm.encryption.password");
                    String pkcs11Pin = (String) config.get("pkcs11.pin.obfuscated");

                    if (tklmPassword != null) {
                        String newlyEncryptedPassword = handler.op1(tklmPassword);
                        config.add("tklm.encryption.password", newlyEncryptedPassword);
                    }
                    if (pkcs11Pin != null) {
                        String newlyEncryptedPIN = handler.op1(pkcs11Pin);
                        config.add("pkcs11.pin.obfuscated", newlyEncryptedPIN);
                    }
                }

                // A non-empty pkcs11_config entry in the migration configuration adds the PKCS#11
                // configuration path and turns on useMasterKeyInHSM in the restored configuration.
                String libPath = MigrationConfigV2V.getInstance().getProperty("pkcs11_config");
                if (libPath != null && !libPath.isEmpty()) {
                    config.add("pkcs11.config", libPath);
                    config.add("useMasterKeyInHSM", "true");
                    System.out.println("useMasterKeyInHSM : true");
                }

                config.write();
            } catch (Exception e) {
                e.printStackTrace();
                throw new KLMException(e.getMessage());
            }

            // Reloaded after the write so the keystore, database and later steps read the restored
            // and converted values.
            Config.getInstance().reload();
            DataStoreConfig.getInstance().reload();
        } finally {
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps only the file name of the original path and places it in the config directory under
     * the configuration location.
     */
    private String resolveDestinationForConfigFile(FileType configFile) throws KLMException {
        String origFilePath = configFile.getPath();
        String fileName = getName(origFilePath);
        String tklmConfigDirPath = BackupRestoreUtils.getConfigLocation() + File.separator + "config";
        return tklmConfigDirPath + File.separator + fileName;
    }

    /**
     * Same mapping as resolveDestinationForConfigFile().
     */
    private String resolveDestinationForSchedulerFile(FileType schedulerFile) throws KLMException {
        String origFilePath = schedulerFile.getPath();
        String fileName = getName(origFilePath);
        String tklmConfigDirPath = BackupRestoreUtils.getConfigLocation() + File.separator + "config";
        return tklmConfigDirPath + File.separator + fileName;
    }

    /**
     * Returns the part after the last separator, accepting both '\' and '/'. "C:\a\b.txt" gives
     * "b.txt", "/x/y/c.txt" gives "c.txt", and "C:\a/b\c/d.txt" gives "d.txt"; a name with no
     * separator comes back unchanged because lastIndexOf returns -1.
     */
    private static String getName(String path) {
        String name = null;
        int lastIndex = path.lastIndexOf("\\");

        if (lastIndex != -1) {
            String tempName = path.substring(lastIndex + 1);
            lastIndex = tempName.lastIndexOf("/");

            if (lastIndex != -1) {
                name = tempName.substring(lastIndex + 1);
            } else {
                name = tempName;
            }
        } else {
            lastIndex = path.lastIndexOf("/");
            name = path.substring(lastIndex + 1);
        }

        return name;
    }

    /**
     * Parent directory of the temporary directory, set by createTempDir(); restore() uses it to
     * create BackupStatus when main() has not set one.
     */
    String backupDir = null;
    /**
     * restoreUserRoles, userDir and cleanupTempDirectory are assigned only in main(); a server run
     * keeps these defaults, restoring no user roles and deleting the temporary directory.
     */
    private boolean restoreUserRoles = false;
    private String userDir;
    private boolean cleanupTempDirectory = true;

    /**
     * Creates "<archive name>_restore" inside the resolved backup directory; for an archive named
     * b.jar that is b.jar_restore.
     */
    private File createTempDir() throws KLMException, IOException {
        String tempPath = BackupRestoreUtils.resolveBackupDirectory(null);
        backupDir = tempPath;

        String restoreFileName = restoreFile.getName();
        String tempDirName = restoreFileName + "_restore";

        return BackupRestoreUtils.createTempDirectory(tempPath, tempDirName);
    }

    /**
     * Restores every DATABASE item. Each is extracted to the temporary directory and must be one
     * of the two metadata archives, otherwise the restore stops. Table data is deleted first only
     * while RestoreStatusV2V does not report master data as complete. Server runs open connection
     * access around both calls and pass false; standalone runs pass true to the delete and use the
     * other restoreDatabase overload.
     */
    private void restoreDatabase() throws KLMException {
        List<FileType> files = backupInfo.getFiles();

        RestoreStatusV2V restoreStatusV2V = RestoreStatusV2V.getInstance();

        for (int i = 0; i < files.size(); i++) {
            FileType metadataItem = files.get(i);
            if (metadataItem.getBackupType().equals(BACKUP_TYPE.DATABASE.name())) {
                String destFileStr = extractDB2BackupFile(metadataItem);

                if (destFileStr.endsWith("META_DATA_tklmDbArchive.jar") || destFileStr.endsWith("META_DATA_tklmExportDbArchive.jar")) {

                    if (isStandalone == false) {
                        ConnectionFactory.restrictAccess = false;

                        if (!restoreStatusV2V.isMasterDataComplete()) {
                            DBBackupV2V.getInstance().deleteDataFromTables(tempDirFile.getAbsolutePath(), destFileStr, backupInfo.getKLMInfo().getProductVersion(), false);
                        }

                        DBBackupV2V.getInstance().restoreDatabase(tempDirFile.getAbsolutePath(), destFileStr, backupInfo.getKLMInfo().getProductVersion(), false);
                        ConnectionFactory.restrictAccess = true;
                    } else {
                        if (!restoreStatusV2V.isMasterDataComplete()) {
                            DBBackupV2V.getInstance().deleteDataFromTables(tempDirFile.getAbsolutePath(), destFileStr, backupInfo.getKLMInfo().getProductVersion(), true);
                        }

                        DBBackupV2V.getInstance().restoreDatabase(tempDirFile.getAbsolutePath(), destFileStr, backupInfo.getKLMInfo().getProductVersion());
                    }
                } else {
                    throw new KLMException("Verify you are trying to restore the correct backup archive file");
                }
            }
        }

    }

    /**
     * Extracts one database item to <temp dir>/<entry name> and returns that path. An IOException
     * while opening the jar is printed and wrapped, and the jar is closed on every path.
     */
    private String extractDB2BackupFile(FileType dbFileItem) throws KLMException {
        String restoreDB2Location = tempDirFile.getAbsolutePath();
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(restoreFile);

            String destFile = restoreDB2Location + File.separator + dbFileItem.getName();

            JarFileUtils.extract(jarFile, dbFileItem, destFile, passwordChars, tempDirFile, backupInfo.getInfo().getAlgorithm(), backupKey);

            return destFile;
        } catch (IOException e) {
            e.printStackTrace(System.out);
            throw new KLMException(e);
        } finally {
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from restore()'s finally block. Outside standalone mode it recreates scheduled tasks,
     * with failures only traced, and it deletes the temporary directory unless main() turned that
     * off. The finally block clears the per-run fields whatever happened, so the next run starts
     * again from initialize().
     */
    private void cleanup() {
        try {
            if (!isStandalone) {
                // recreate scheduled tasks
                try {
                    recreateSchedulerTasks();
                } catch (KLMException e) {
                    // only log exception if tasks could not be rescheduled
                    debug.trace("klmapi", CLASS_NAME, "cleanup", "Error recreating scheduled tasks", e);
                }
            }

            // clean up temp files
            if (tempDirFile != null && tempDirFile.exists() && cleanupTempDirectory == true) {
                FileUtil.deleteDirectory(tempDirFile);
            }

        } finally {
            // get ready for new restore request
            tempDirFile = null;
            restoreFile = null;
            backupInfo = null;
            restoreId = null;
            progress = KLMConstants.RESTORE_PROGRESS.IDLE.ordinal();
        }
    }

    /**
     * Resubmits the scheduled tasks. Rollover tasks with a start time in the
     * future are all resubmitted; of the expired ones only the latest is
     * resubmitted and the others are cancelled.
     * 
     * @throws KLMException
     */
    private void recreateSchedulerTasks() throws KLMException {
        // Every task is listed with the pattern "%". The three rollover types are collected for
        // recreateSchedulerRolloverTasks(); any other task is cancelled and resubmitted on its
        // own, with a failure only traced so the remaining tasks are still handled.
        SchedulerService service = SchedulerService.getInstance();
        Collection<KLMSchedulerTaskStatus> tasks = service.listTasks("%");

        if (tasks == null || tasks.size() == 0) {
            // no scheduled tasks, just return
            return;
        }

        // The sets are ordered by TaskDueDateComparator; a TreeSet keeps only one of two tasks its
        // comparator ranks as equal, so the other one is never passed on.
        Set<KLMSchedulerTask> sortedLTORollloverTaskSet = new TreeSet<KLMSchedulerTask>(new TaskDueDateComparator());
        Set<KLMSchedulerTask> sortedJAGSystemDefaultRollloverTaskSet = new TreeSet<KLMSchedulerTask>(new TaskDueDateComparator());
        Set<KLMSchedulerTask> sortedJAGSystemPartnerRollloverTaskSet = new TreeSet<KLMSchedulerTask>(new TaskDueDateComparator());

        for (KLMSchedulerTaskStatus taskStatus : tasks) {
            String taskId = taskStatus.getTaskId();
            KLMSchedulerTask task = service.getTaskInfo(taskId);
            String taskType = task.getTaskType();

            if (taskType.equalsIgnoreCase("LTO_DEFAULT_SYSTEM_ROLLOVER")) {

                sortedLTORollloverTaskSet.add(task);

            } else if (taskType.equalsIgnoreCase("JAG_SYSTEM_DEFAULT_ROLLOVER")) {

                sortedJAGSystemDefaultRollloverTaskSet.add(task);
            } else if (taskType.equalsIgnoreCase("JAG_SYSTEM_PARTNER_ROLLOVER")) {

                sortedJAGSystemPartnerRollloverTaskSet.add(task);

            } else {
                try {
                    service.cancelTask(taskId, true);
                    service.submitTask(task);
                } catch (KLMException e) {
                    debug.trace("klmapi", CLASS_NAME, "recreateSchedulerTasks", e);
                }

            }

        }

        // One value of now is shared by all three groups so they use the same cut-off.
        long now = new Date().getTime();

        // submit latest rollover LTO according to current time and delete
        // invalid rollovers
        recreateSchedulerRolloverTasks(sortedLTORollloverTaskSet, now);

        // submit latest rollover jag default according to current time and
        // delete invalid rollovers
        recreateSchedulerRolloverTasks(sortedJAGSystemDefaultRollloverTaskSet, now);

        recreateSchedulerRolloverTasks(sortedJAGSystemPartnerRollloverTaskSet, now);

    }

    /**
     * Walks the set in comparator order. Every task starting after now is cancelled and
     * resubmitted; among tasks at or before now, the first one reached is resubmitted and each
     * later one is cancelled. With now = 100 and tasks in the order 50, 80, 120: 50 is
     * resubmitted, 80 cancelled and 120 resubmitted. Failures are traced per task and the loop
     * continues.
     */
    private void recreateSchedulerRolloverTasks(Set<KLMSchedulerTask> sortedRollloverTaskSet, long now) throws KLMException {

        if (sortedRollloverTaskSet == null || sortedRollloverTaskSet.size() == 0) {
            return;
        }

        boolean latestRolloverDone = false;
        SchedulerService service = SchedulerService.getInstance();

        for (KLMSchedulerTask task : sortedRollloverTaskSet) {
            String taskId = task.getTaskId();
            Date d = task.getStartTime();

            if (d.getTime() > now) {
                // from now on, all rollover are valid and must be kept active
                try {
                    service.cancelTask(taskId, true);
                    service.submitTask(task);
                    continue;
                } catch (KLMException e) {
                    debug.trace("klmapi", CLASS_NAME, "recreateSchedulerRolloverTasks", e);
                    continue;
                }
            } else {
                // here, all rollover will expire now
                if (!latestRolloverDone) {
                    // set the latest rollover job
                    try {
                        debug.trace("klmapi", CLASS_NAME, "recreateSchedulerRolloverTasks", "Setting latest rollover to:\n" + task);

                        service.cancelTask(taskId, true);
                        service.submitTask(task);
                        latestRolloverDone = true;
                        continue;
                    } catch (KLMException e) {
                        debug.trace("klmapi", CLASS_NAME, "recreateSchedulerRolloverTasks", e);
                        continue;
                    }
                } else {
                    // this is an invalid rollover job, so delete it
                    try {
                        service.cancelTask(taskId, true);
                        debug.trace("klmapi", CLASS_NAME, "recreateSchedulerRolloverTasks", "Canceling invalid rollover:\n" + task);
                    } catch (KLMException e) {
                        debug.trace("klmapi", CLASS_NAME, "recreateSchedulerRolloverTasks", e);
                    }
                }
            }
        }

    }

    /**
     * Runs as the server subject through the admin adapter, stopping the scheduler and pausing
     * both data sources. A checked exception from the action arrives wrapped in
     * PrivilegedActionException; a KLMException inside it is rethrown as is, and anything else is
     * wrapped.
     */
    private void stopDB2ResourcesAndScheduler() throws KLMException {
        try {
            Subject subject = null;
            try {
                subject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
            } catch (WSSecurityException e) {
                debug.trace("klmapi", CLASS_NAME, "stopDB2ResourcesAndScheduler", e.getMessage());
                throw new KLMException(e);
            }

            PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(subject, new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    WebsphereAdminAdapter client = new WebsphereAdminAdapter();

                    client.stopScheduler(TKLM_SCHEDULER_JNDI_NAME);
                    client.pauseDataSource(TKLM_DATASOURCE_NAME);
                    client.pauseDataSource(TKLM_SCHEDULER_XA_DATASOURCE_NAME);

                    return null;
                }
            });
        } catch (final PrivilegedActionException pae) {
            final Exception e = pae.getException();

            if (e instanceof KLMException) {
                throw (KLMException) e;
            } else {
                debug.trace("klmapi", CLASS_NAME, "stopDB2ResourcesAndScheduler", e.getMessage());
                throw new KLMException(e);
            }
        }
    }

    /**
     * Resumes the two data sources as the server subject without starting the scheduler; errors
     * are unwrapped as in stopDB2ResourcesAndScheduler().
     */
    private void startDB2Resources() throws KLMException {
        try {
            Subject subject = null;
            try {
                subject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
            } catch (WSSecurityException e) {
                debug.trace("klmapi", CLASS_NAME, "startDB2Resources, without starting scheduler", e.getMessage());
                throw new KLMException(e);
            }

            PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(subject, new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    WebsphereAdminAdapter client = new WebsphereAdminAdapter();

                    client.resumeDataSource(TKLM_DATASOURCE_NAME);
                    client.resumeDataSource(TKLM_SCHEDULER_XA_DATASOURCE_NAME);

                    return null;
                }
            });
        } catch (final PrivilegedActionException pae) {
            final Exception e = pae.getException();

            if (e instanceof KLMException) {
                throw (KLMException) e;
            } else {
                debug.trace("klmapi", CLASS_NAME, "startDB2Resources", e.getMessage());
                throw new KLMException(e);
            }
        }
    }

    /**
     * Starts the scheduler as the server subject; restore() calls it from its finally block in
     * server runs.
     */
    private void startScheduler() throws KLMException {
        try {
            Subject subject = null;

            try {
                subject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
            } catch (WSSecurityException e) {
                debug.trace("klmapi", CLASS_NAME, "startScheduler", e.getMessage());
                throw new KLMException(e);
            }

            PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(subject, new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    WebsphereAdminAdapter client = new WebsphereAdminAdapter();

                    client.startScheduler(TKLM_SCHEDULER_JNDI_NAME);

                    return null;
                }
            });
        } catch (final PrivilegedActionException pae) {
            final Exception e = pae.getException();

            if (e instanceof KLMException) {
                throw (KLMException) e;
            } else {
                debug.trace("klmapi", CLASS_NAME, "startScheduler", e.getMessage());
                throw new KLMException(e);
            }
        }
    }

    /**
     * Loads database connection values for a standalone run. It reads the details file, renames
     * its keys, sets the loopback address and the given password, and adds the result to the
     * migration configuration.
     */
    private Properties loadTKLMInstallValues(String version, String db2Pwd, MigrationConfigV2V migrationConfig) throws Exception {
        Properties props = loadInstalledDB2Details(version);
        loadDataSourceProperties(props, db2Pwd, migrationConfig);

        migrationConfig.addAdditonalProperties(props);

        return props;
    }

    /**
     * Moves a value from oldKey to each new key: DB2ADMIN=u becomes DB_USER=u and DB_SCHEMA=u,
     * with DB2ADMIN removed. A missing old key changes nothing.
     */
    private void reMapProperty(Properties props, String oldKey, String[] newKeys) {
        String val = (String) props.remove(oldKey);

        if (val != null) {
            for (int i = 0; i < newKeys.length; i++)
                props.setProperty(newKeys[i], val);
        }
    }

    /**
     * Always reads from DB_DETAILS_DIR_PATH_V26, whatever version is passed.
     */
    protected Properties loadInstalledDB2Details(String version) throws Exception {
        String db2DetailsDir = null;
        db2DetailsDir = DB_DETAILS_DIR_PATH_V26;

        return getDB2Properties(db2DetailsDir);
    }

    private static final String EXPORT = "export ";

    /**
     * Locates and parses the database details file. On Windows it is
     * %SystemDrive%/<dir>/db2srcit.txt; elsewhere it is /<dir>/db2unix.srcit, or
     * $HOME/<dir>/db2unix.srcit when /<dir> is not a directory. Each byte becomes one char before
     * the text is loaded as properties, and any failure is replaced by an Exception naming the
     * file.
     */
    private Properties getDB2Properties(String db2DetailsDir) throws Exception {

        String sysDrive = null;
        String db2DetailsFile;
        if (Util.isWindows()) {
            sysDrive = System.getenv("SystemDrive");
            db2DetailsFile = sysDrive + "/" + db2DetailsDir + "/" + DB_DETAILS_FILE;
        } else {
            db2DetailsDir = "/" + db2DetailsDir;
            File db2Dir = new File(db2DetailsDir);
            if (!db2Dir.isDirectory()) {
                sysDrive = System.getenv("HOME");
                db2DetailsDir = sysDrive + db2DetailsDir;
            }
            db2DetailsFile = db2DetailsDir + "/" + DB_LINUX_DETAILS_FILE;
        }

        Properties props = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(db2DetailsFile);
            StringBuffer cnts = new StringBuffer();
            int ch = -1;
            while ((ch = fis.read()) != -1) {
                cnts.append((char) ch);
            }

            String contents = cnts.toString();

            // eat: export ..
            if (contents.startsWith(EXPORT)) {
                // When the text starts with "export ", every occurrence is removed so shell-style
                // lines load as properties: "export A=1\nexport B=2" becomes "A=1\nB=2".
                // replaceFirst takes a regular expression, which this literal matches as plain
                // text.
                while (contents.indexOf(EXPORT) != -1) {
                    contents = contents.replaceFirst(EXPORT, "");
                }
            }

            props.load(new ByteArrayInputStream(contents.getBytes()));
        } catch (Exception e) {
            throw new Exception("No DB2 details file found with name = " + db2DetailsFile);
        } finally {
            if (fis != null) fis.close();
        }

        return props;
    }

    private static final String WAS_HOME = "WAS_HOME";

    /**
     * True for versions starting with "1.": "1.0.2" gives true, while "2.0" and "11.0" give false;
     * null and blank values give false.
     */
    public static boolean isTKLMV1(String version) {
        if (version == null || version.trim().length() == 0) return false;

        return version.startsWith("1.");
    }

    private void loadDataSourceProperties(Properties props, String db2Pwd, MigrationConfigV2V migrationConfig) throws Exception {
        reMapProperty(props, DB2DBNAME, new String[] { "DB_NAME" });
        reMapProperty(props, DB2ADMIN, new String[] { "DB_USER", "DB_SCHEMA" });
        reMapProperty(props, DB2PORTSTART, new String[] { "DB_PORT" });
        reMapProperty(props, DB2ADMINPWD, new String[] { "DB_PASSWORD" });

        props.setProperty("DB_IP", "127.0.0.1");
        props.setProperty("DB_PASSWORD", db2Pwd);

        migrationConfig.addAdditonalProperties(props);
    }

    /**
     * Checks the archive before anything is written: version compatibility, the backup key,
     * AES-256 support whenever a key is present (CTGKM0942E otherwise), and the password. The
     * password test extracts the first configuration entry whose name contains
     * "tklmgrconfig.properties" ignoring case, but not "replicationtklmgrconfig.properties", and
     * expects a debug or Audit.event.types key. A missing key or a failed extraction or load
     * throws CTGKM0913E, and an archive without such an entry skips the test.
     */
    private void checkPreconditions() throws KLMException {
        RestoreCompatibilityResolver.isCompatible(backupInfo);

        getBackupKey();

        debug.trace("klmapi", CLASS_NAME, "after getBackupKey()", "BackupKey :" + backupKey);

        if (backupKey != null && !EncryptionManager.isAES256BitSupported()) {
            String messageId = "CTGKM0942E";
            Object[] args = null;

            debug.trace("klmapi", CLASS_NAME, "checkPreconditions", resource.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }

        List<FileType> items = backupInfo.getFiles();
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(restoreFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            for (FileType item : items) {
                if (item.getType().equals(BackupType.ITEM_TYPE.CONFIG.name())) {
                    String jarEntryName = item.getName();

                    // "X_TKLMgrConfig.properties" matches this test;
                    // "ReplicationTKLMgrConfig.properties" does not.
                    if (jarEntryName.toLowerCase().indexOf("tklmgrconfig.properties") != -1 && jarEntryName.toLowerCase().indexOf("replicationtklmgrconfig.properties") == -1) {
                        String origFilePath = item.getPath();
                        File source = new File(origFilePath);
                        File destinationPathFile = new File(tempDirFile.getAbsolutePath(), source.getName());
                        String destinationPath = destinationPathFile.getAbsolutePath();

                        JarFileUtils.extract(jarFile, item, destinationPath, passwordChars, tempDirFile, backupInfo.getInfo().getAlgorithm(), backupKey);

                        // Verify that the password decrypted the file correctly
                        Properties props = new Properties();
                        try {
                            FileInputStream destFileStream = new FileInputStream(destinationPathFile);
                            props.load(destFileStream);
                            destFileStream.close();

                            String testValue = props.getProperty("debug");

                            if (testValue == null) {
                                testValue = props.getProperty("Audit.event.types");
                                if (testValue == null) {
                                    String errorMsgId = "CTGKM0913E";
                                    Object[] args = new Object[] { jarFile.getName(), jarEntryName, destinationPath, "" };

                                    debug.trace("klmapi", CLASS_NAME, "checkPreconditions", "Incorrect decryption password detected.");

                                    throw new KLMException(errorMsgId, args);
                                }
                            }

                            // One successfully read file is enough, so the loop ends after the
                            // first check that passes.
                            break;
                        } catch (final Exception e) {
                            e.printStackTrace();

                            String errorMsgId = "CTGKM0913E";
                            String errorMsg = "I/O error while decrypting and/or decompressing jar file entry.\n" + "Jar file: {0}\n" + "Entry name: {1}\n" + "Destination: {2}\n" + "Error: {3}";
                            Object[] args = new Object[] { jarFile.getName(), jarEntryName, destinationPath, "" };

                            debug.trace("klmapi", CLASS_NAME, "checkPreconditions", MessageFormat.format(errorMsg, args), e);

                            throw new KLMException(errorMsgId, args);
                        }

                    }
                }
            }
        } finally {
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes <config location>/keystore/tklmKeystore.jceks; the result of delete() is not
     * checked, so a missing file raises no error.
     */
    private void cleanUpPreviousInternalKeystoreFile() throws KLMException {
        String strKeystoreFileToDelete = BackupRestoreUtils.getConfigLocation() + File.separator + "keystore" + File.separator + "tklmKeystore.jceks";

        File oKeyStoreFiletoDel = new File(strKeystoreFileToDelete);
        oKeyStoreFiletoDel.delete();
    }

    /**
     * Deletes ReplicationSKLMConfig.properties from the config directory under the configuration
     * location when it exists.
     */
    private void cleanUpPreviousReplicationConfigFile() throws KLMException {
        String strRepConfigFileToDelete = BackupRestoreUtils.getConfigLocation() + File.separator + "config" + File.separator + "ReplicationSKLMConfig.properties";

        File oRepConfigFiletoDel = new File(strRepConfigFileToDelete);

        if (oRepConfigFiletoDel.exists()) oRepConfigFiletoDel.delete();
    }

    /**
     * Always throws CTGKM0912E with the jar, entry and destination. The trace names
     * readBackupDescriptor, the only method here that calls it.
     */
    private static void throwInvalidJarException(String jarName, String jarEntryName, String destinationPath) throws KLMException {
        String METHOD_NAME = "readBackupDescriptor";

        String errorMsg = "I/O error while accessing jar file entry.\n" + "Jar file: {0}\n" + "Entry name: {1}\n" + "Destination: {2}";
        String errorMsgId = "CTGKM0912E";
        Object[] args = new Object[] { jarName, jarEntryName, destinationPath };

        debug.trace("klmapi", CLASS_NAME, METHOD_NAME, MessageFormat.format(errorMsg, args));

        throw new KLMException(errorMsgId, args);
    }

    /**
     * Standalone entry point. It appends all console output to restore.log in the working
     * directory, reads the restore settings from MigrationConfigV2V.getRestoreInstance() and fills
     * in defaults. It then loads the database connection values, checks the connection and runs
     * restore() in standalone mode. The process exits with 0 on success and -1 on any failure.
     */
    public static void main(String[] args) {
        String userDir = System.getProperty("user.dir");
        FileOutputStream fos = null;
        PrintStream ps = null;
        int returnCode = 0;

        try {
            // open restore.log to redirect System.out
            fos = new FileOutputStream(userDir + File.separator + "restore.log", true);
            ps = new PrintStream(new BufferedOutputStream(fos), true);
            System.setOut(ps);
            System.setErr(ps);

            System.out.println("Starting Restore at " + new Date());
            System.out.println(WAS_HOME + "=" + System.getenv(WAS_HOME));
            System.out.println("LOC=" + TKLMUtil.getConfigLocation());

            debug.trace("klmapi", CLASS_NAME, "main", "Starting Restore at " + new Date());

            MigrationConfigV2V migrationConfig = MigrationConfigV2V.getRestoreInstance();
            String backupId = migrationConfig.getProperty("BACKUP_ID");
            String restore = migrationConfig.getProperty("RESTORE_FILE");
            String backupPassword = migrationConfig.getProperty("BACKUP_PASSWORD");
            String restoreUserRoles = migrationConfig.getProperty("RESTORE_USER_ROLES");
            String cleanupTempDirectory = migrationConfig.getProperty("RESTORE_CLEANUP_DIR");

            boolean valid = validate(restoreUserRoles, "RESTORE_USER_ROLES");

            // RESTORE_USER_ROLES defaults to "y" when missing or blank, and any value other than
            // "y" (any case) becomes "n": "Y" keeps it on, "yes" turns it off. RESTORE_CLEANUP_DIR
            // follows the same rule.
            if (!valid) {
                // Defaulting to true
                restoreUserRoles = "y";
            } else if (!restoreUserRoles.equalsIgnoreCase("y")) {
                restoreUserRoles = "n";
            }

            valid = validate(cleanupTempDirectory, "RESTORE_CLEANUP_DIR");

            if (!valid) {
                // defaulting to true
                cleanupTempDirectory = "y";
            } else if (!cleanupTempDirectory.equalsIgnoreCase("y")) {
                cleanupTempDirectory = "n";
            }

            valid = validate(backupId, "BACKUP_ID");

            if (!valid) {
                // Without a BACKUP_ID an id is built from "backupid" and the current time in
                // milliseconds.
                backupId = "backupid" + new Date().getTime();
            }

            valid = validate(backupPassword, "BACKUP_PASSWORD");

            if (!valid) {
                // System.exit inside the try stops the JVM without running the finally block, so
                // these early exits neither save the backup status nor log the Ending line.
                System.exit(-1);
                return;
            }

            String db2Pwd = migrationConfig.getProperty("DB_PASSWORD");
            valid = validate(db2Pwd, "DB_PASSWORD");

            if (!valid) {
                System.exit(-1);
                return;
            } else if (restore == null) {
                System.out.println("Please specify the Restore File path in configuration file");

                debug.trace("klmapi", CLASS_NAME, "main", "Please specify the Restore File path in configuration file");
                System.exit(-1);
                return;
            }

            File restoreFile = new File(restore);
            if (!restoreFile.exists()) {
                System.out.println("Restore File doesn't exsist");

                debug.trace("klmapi", CLASS_NAME, "main", "Restore File doesn't exsist");
                System.exit(-1);
                return;
            }

            RestoreHandlerV2V helper = RestoreHandlerV2V.getInstance();
            // These fields must be set before restore(), because initialize() reads
            // restoreUserRoles and restore() uses the preset backupStatus.
            helper.userDir = userDir;

            helper.backupStatus = BackupStatus.getInstance(userDir);
            helper.restoreUserRoles = restoreUserRoles.equalsIgnoreCase("y");
            helper.cleanupTempDirectory = cleanupTempDirectory.equalsIgnoreCase("y");

            // Connection values must be in the migration configuration before the connection check
            // and before getLocalConnection() runs during the restore.
            helper.loadTKLMInstallValues("4.1.0", db2Pwd, migrationConfig);
            migrationConfig.reload();

            if (!DBBackupV2V.isValidDBConnection()) {
                System.out.println("Please check your database credentials");

                debug.trace("klmapi", CLASS_NAME, "main", "Please check your database credentials");
                System.exit(-1);
                return;
            }

            // Runs with isStandalone true, so the scheduler, timer service and keystore service of
            // a running server are not used.
            helper.restore(backupId, restore, backupPassword, true);
        } catch (final Exception e) {
            returnCode = -1;

            System.out.println(e.getMessage());

            if (debug != null) debug.trace("klmapi", CLASS_NAME, "main", e);
        } finally {
            // The BackupStatus for the working directory is saved both after normal completion and
            // after an exception caught above.
            BackupStatus.getInstance(userDir).saveBackupStatus();

            if (ps != null) ps.println("Ending Restore at " + new Date());
            if (debug != null) debug.trace("klmapi", CLASS_NAME, "main", "Ending Restore at " + new Date());

            if (fos != null) try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ps != null) ps.close();
        }

        System.exit(returnCode);
    }

    /**
     * Rejects null and whitespace-only values and prints which property is missing or empty: " "
     * is rejected, " a " is accepted.
     */
    private static boolean validate(String field, String fieldProperty) {
        if (field == null) {
            System.out.println("The field specified by the " + fieldProperty + " is missing");
            return false;
        }
        if ("" .equals(field.trim())) {
            System.out.println("The field specified by the " + fieldProperty + " is empty");
            return false;
        }
        return true;
    }

    /**
     * Sets backupKey and returns the same key. When the descriptor's process type is "HSM", the
     * identifier is hex-decoded, decrypted with EncryptionManager and wrapped as a key of the
     * descriptor's algorithm; a missing identifier gives CTGKM0945E and a disabled HSM gives
     * CTGKM0946E. Otherwise a password is required (CTGKM0944E), and the key comes from the first
     * backupKeyStore.jceks entry under backup-key-alias, with the password opening both store and
     * key. Finding no key is not an error; CTGKM0265I is only traced.
     */
    private Key getBackupKey() throws KLMException {
        String METHOD_NAME = "getBackupKey";
        String messageId;
        Object[] args;

        debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
        debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "restoreFile is: " + restoreFile);
        debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "tempDirFile is: " + tempDirFile);

        Key key = null;
        // Cleared so a key from an earlier run is never reused; it also means the key store entry
        // below is extracted with a null key argument.
        backupKey = null;

        // if HSM device is enabled and backup process type is HSM, then
        // get backup key from HSM identifier
        String backupProcessType = backupInfo.getInfo().getBackupProcessType();
        if (backupProcessType != null && backupProcessType.equals("HSM")) {
            String backupIdentifier = backupInfo.getInfo().getBackupIdentifier();
            if (backupIdentifier == null || backupIdentifier.isEmpty()) {
                messageId = "CTGKM0945E";
                args = null;
                debug.trace("klmapi", CLASS_NAME, "checkPreconditions", resource.getFormattedString(messageId, args));
                throw new KLMException(messageId, args);
            }
            if (!HSMUtil.isHSMEnabled()) {
                messageId = "CTGKM0946E";
                args = null;
                debug.trace("klmapi", CLASS_NAME, "checkPreconditions", resource.getFormattedString(messageId, args));
                throw new KLMException(messageId, args);
            }

            key = new SecretKeySpec(EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(backupIdentifier)), backupInfo.getInfo().getAlgorithm());
            backupKey = key;
        } else {
            // return backup key from backupkey in backup jar
            if (passwordChars == null) {
                messageId = "CTGKM0944E";
                args = null;
                debug.trace("klmapi", CLASS_NAME, "checkPreconditions", resource.getFormattedString(messageId, args));
                throw new KLMException(messageId, args);
            }

            Collection<FileType> items = backupInfo.getFiles();

            JarFile jarFile = null;
            try {
                try {
                    jarFile = new JarFile(restoreFile);
                } catch (IOException e) {
                    debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
                    throw new KLMException(e);
                }
                for (FileType file : items) {
                    debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "keystore jar entry name is: " + file.getName());
                    if (file.getName().endsWith("backupKeyStore.jceks")) {
                        String destFile = resolveDestinationForBackupKeystoreFile(file.getPath());
                        debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "destFile: " + destFile);

                        JarFileUtils.extract(jarFile, file, destFile, passwordChars, tempDirFile, backupInfo.getInfo().getAlgorithm(), backupKey);

                        try {
                            KeyStore keyStore = KeyStore.getInstance("JCEKS");
                            File keyStoreFile = new File(destFile);
                            FileInputStream fis = new FileInputStream(keyStoreFile);
                            keyStore.load(fis, passwordChars);

                            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Keystore loaded: " + destFile);
                            key = keyStore.getKey("backup-key-alias", passwordChars);
                            backupKey = key;
                            fis.close();
                        } catch (final Exception e) {
                            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
                            throw new KLMException(e);
                        }
                        break;
                    }
                }

            } finally {
                try {
                    if (jarFile != null) {
                        jarFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (backupKey == null) {
            messageId = "CTGKM0265I";
            args = null;
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
        }
        debug.exit("klmapi", CLASS_NAME, "getBackupKey");
        return key;
    }

    /**
     * Reads KMT_MM_INSTANCE only when MMConfig has a multimasterRole, and then decrypts the four
     * passwords of each row's instance. Any exception is traced and the instances gathered so far
     * are returned; the result is never null and is empty without a role.
     */
    private Collection<KMTMultiMasterInstance> getInstancesFromDb() throws KLMException {
        List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
        MMConfig tklmProps = MMConfig.getInstance();
        Object role = tklmProps.get("multimasterRole");
        if (role != null) {

            // SQL statements
            String sqlStatement = "SELECT * FROM KMT_MM_INSTANCE";
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                if (isStandalone == false) {
                    stmt = ConnectionFactory.getInstance().getConnection().prepareStatement(sqlStatement);
                } else {
                    stmt = getLocalConnection().prepareStatement(sqlStatement);
                }

                rs = stmt.executeQuery();
                while (rs.next()) {
                    instances.add(processResultSet(rs));
                }
                if (instances != null) {
                    // decrypt passwords
                    Iterator<KMTMultiMasterInstance> it = instances.iterator();
                    while (it.hasNext()) {
                        KMTMultiMasterInstance instance = it.next();
                        decryptPasswordsForInstance(instance);
                    }
                }
            } catch (final Exception ex) {
                debug.trace("klmapi", CLASS_NAME, "getInstancesFromDb", ex);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                        stmt.close();
                    }
                } catch (SQLException e) {
                    debug.trace("klmapi", CLASS_NAME, "getInstancesFromDb", e);
                }

            }
        }
        return instances;
    }

    /**
     * Re-encrypts each instance's passwords with the keys now in force and writes them back by
     * INSTANCE_ID. An encryption exception stops the loop and propagates, while a database error
     * for one instance is only traced and the next instance is tried.
     */
    private void updateMMInstance(Collection<KMTMultiMasterInstance> instances) throws KLMException {
        if (instances != null) {
            Iterator<KMTMultiMasterInstance> it = instances.iterator();
            while (it.hasNext()) {
                KMTMultiMasterInstance instance = it.next();
                encryptPasswordsForInstance(instance);
                updateInstanceTable(instance);
            }
        }
    }

    /**
     * Writes the four password columns for one INSTANCE_ID through the server or local connection
     * chosen by isStandalone; errors are traced, not thrown.
     */
    private void updateInstanceTable(KMTMultiMasterInstance instance) {
        PreparedStatement stmt = null;
        try {
            String updateQuery =
                    "UPDATE KMT_MM_INSTANCE SET DB_PASSWORD = ? , AGENT_KEYSTORE_PASSWORD = ? , SKLM_PASSWORD = ? , WAS_PASSWORD = ? WHERE INSTANCE_ID = ?";
            if (isStandalone == false) {
                stmt = ConnectionFactory.getInstance().getConnection().prepareStatement(updateQuery);
            } else {
                stmt = getLocalConnection().prepareStatement(updateQuery);
            }
            stmt.setString(1, instance.getDbPassword());
            stmt.setString(2, instance.getAgentKeyStorePassword());
            stmt.setString(3, instance.getSklmPassword());
            stmt.setString(4, instance.getWasPassword());
            stmt.setString(5, instance.getInstanceId());
            stmt.executeUpdate();

            stmt.close();
        } catch (Exception e) {
            debug.trace("klmapi", CLASS_NAME, "updateInstanceTable", e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                debug.trace("klmapi", CLASS_NAME, "updateInstanceTable", e);
            }
        }
    }

    /**
     * Replaces each of the four passwords with its decrypted form; a password that cannot be
     * decrypted becomes null.
     */
    public static void decryptPasswordsForInstance(KMTMultiMasterInstance myInstance) throws KLMException, EncryptionException {
        String password = decryptInstancePassword(myInstance.getDbPassword(), myInstance.getInstanceType());
        myInstance.setDbPassword(password);
        password = decryptInstancePassword(myInstance.getSklmPassword(), myInstance.getInstanceType());
        myInstance.setSklmPassword(password);
        password = decryptInstancePassword(myInstance.getWasPassword(), myInstance.getInstanceType());
        myInstance.setWasPassword(password);
        password = decryptInstancePassword(myInstance.getAgentKeyStorePassword(), myInstance.getInstanceType());
        myInstance.setAgentKeyStorePassword(password);
    }

    /**
     * Encrypts each non-null password in place. A null one, such as a password that failed to
     * decrypt, stays null and is written back as null.
     */
    public static void encryptPasswordsForInstance(KMTMultiMasterInstance myInstance) throws KLMException, EncryptionException {
        String METHOD_NAME = "encryptPasswordsForInstance";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        String password = myInstance.getDbPassword();
        if (password != null) {
            password = encryptPassword(password, myInstance.getInstanceType());
            myInstance.setDbPassword(password);
            debug.trace("server", CLASS_NAME, "encrypted DB password", "");
        }

        password = myInstance.getSklmPassword();
        if (password != null) {
            password = encryptPassword(password, myInstance.getInstanceType());
            myInstance.setSklmPassword(password);
            debug.trace("server", CLASS_NAME, "encrypted SKLM password", "");
        }

        password = myInstance.getWasPassword();
        if (password != null) {
            password = encryptPassword(password, myInstance.getInstanceType());
            myInstance.setWasPassword(password);
            debug.trace("server", CLASS_NAME, "encrypted WAS password", "");
        }

        password = myInstance.getAgentKeyStorePassword();
        if (password != null) {
            password = encryptPassword(password, myInstance.getInstanceType());
            myInstance.setAgentKeyStorePassword(password);
            debug.trace("server", CLASS_NAME, "encrypted AgentKeystore password", "");
        }
    }

    /**
     * MULTI_MASTER instances store passwords as the hex form of EncryptionManager ciphertext over
     * UTF-8 bytes; other instance types go through the KEYSTORE password handler's operation2. Any
     * failure returns null.
     */
    private static String decryptInstancePassword(String password, int instanceType) throws KLMException {
        if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
            // Let's do the new obfuscation technique
            try {
                byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
                return new String(pswd, "UTF-8");
            } catch (Exception e) {
                debug.trace("server", CLASS_NAME, "decryptInstancePassword", e);
                return null;
            }
        } else {
            // KSS obfuscation decrypt
            try {
                PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
                return passHandler.operation2(password);
            } catch (Exception e) {
                debug.trace("server", CLASS_NAME, "decryptInstancePassword", e);
                return null;
            }
        }
    }

    /**
     * Reverse of decryptInstancePassword(). For MULTI_MASTER the UTF-8 bytes are encrypted with
     * EncryptionManager and hex-encoded; other types go through the KEYSTORE handler's operation1.
     * Failures caught here return null.
     */
    public static String encryptPassword(String password, int instanceType) throws KLMException {
        if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
            // Let's do the new obfuscation technique
            byte[] originalPwdInBytes = null;
            try {
                originalPwdInBytes = password.getBytes("UTF-8");
                return TKLMUtil.byteArrayToHexString(EncryptionManager.getInstance().encrypt(originalPwdInBytes));
            } catch (UnsupportedEncodingException e) {
                debug.trace("server", CLASS_NAME, "encryptPassword", e);
                return null;
            }
        } else {
            // KSS obfuscation encrypt
            try {
                PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
                return passHandler.operation1(password);
            } catch (Exception e) {
                debug.trace("server", CLASS_NAME, "encryptPassword", e);
                return null;
            }
        }
    }

    /**
     * Maps one KMT_MM_INSTANCE row, reading only the columns the result set contains, so a table
     * lacking some columns still loads. Integer columns holding SQL NULL read as 0, and the three
     * flag columns are true only for the value 1.
     */
    public KMTMultiMasterInstance processResultSet(ResultSet rs) throws TklmDataStoreException, SQLException {
        final String methodName = "processResultSet(rs)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        KMTMultiMasterInstance kmtMultiMasterInstances = new KMTMultiMasterInstance();
        Set<String> colNameSet = Utils.getColumnNameSet(rs);

        debug.trace("klmstoreapi", CLASS_NAME, methodName, colNameSet.toString());

        if (colNameSet.contains("INSTANCE_ID")) {
            kmtMultiMasterInstances.setInstanceId(rs.getString("INSTANCE_ID"));
        }
        if (colNameSet.contains("NAME")) {
            kmtMultiMasterInstances.setName(rs.getString("NAME"));
        }
        if (colNameSet.contains("CLUSTER_NAME")) {
            kmtMultiMasterInstances.setClusterName(rs.getString("CLUSTER_NAME"));
        }

        if (colNameSet.contains("IP_HOSTNAME")) {
            kmtMultiMasterInstances.setIpHostname(rs.getString("IP_HOSTNAME"));
        }
        if (colNameSet.contains("TCP_PORT")) {
            kmtMultiMasterInstances.setTcpPort(rs.getInt("TCP_PORT"));
        }
        if (colNameSet.contains("HTTP_PORT")) {
            kmtMultiMasterInstances.setHttpPort(rs.getInt("HTTP_PORT"));
        }
        if (colNameSet.contains("ADMIN_PORT")) {
            kmtMultiMasterInstances.setAdminPort(rs.getInt("ADMIN_PORT"));
        }
        if (colNameSet.contains("SSL_PORT")) {
            kmtMultiMasterInstances.setSslPort(rs.getInt("SSL_PORT"));
        }
        if (colNameSet.contains("KMIP_PORT")) {
            kmtMultiMasterInstances.setKmipPort(rs.getInt("KMIP_PORT"));
        }
        if (colNameSet.contains("DB_PORT")) {
            kmtMultiMasterInstances.setDbPort(rs.getInt("DB_PORT"));
        }
        if (colNameSet.contains("HADR_PORT")) {
            kmtMultiMasterInstances.setHadrPort(rs.getInt("HADR_PORT"));
        }
        if (colNameSet.contains("AGENT_PORT")) {
            kmtMultiMasterInstances.setAgentPort(rs.getInt("AGENT_PORT"));
        }
        if (colNameSet.contains("HADR_TYPE")) {
            kmtMultiMasterInstances.setHadrType(rs.getInt("HADR_TYPE"));
        }
        if (colNameSet.contains("INSTANCE_TYPE")) {
            kmtMultiMasterInstances.setInstanceType(rs.getInt("INSTANCE_TYPE"));
        }
        if (colNameSet.contains("STATUS")) {
            kmtMultiMasterInstances.setStatus(rs.getInt("STATUS"));
        }
        if (colNameSet.contains("DB_NAME")) {
            kmtMultiMasterInstances.setDbName(rs.getString("DB_NAME"));
        }
        if (colNameSet.contains("DB_USERNAME")) {
            kmtMultiMasterInstances.setDbUserName(rs.getString("DB_USERNAME"));
        }
        if (colNameSet.contains("DB_PASSWORD")) {
            kmtMultiMasterInstances.setDbPassword(rs.getString("DB_PASSWORD"));
        }
        if (colNameSet.contains("SKLM_USERNAME")) {
            kmtMultiMasterInstances.setSklmUserName(rs.getString("SKLM_USERNAME"));
        }
        if (colNameSet.contains("SKLM_PASSWORD")) {
            kmtMultiMasterInstances.setSklmPassword(rs.getString("SKLM_PASSWORD"));
        }
        if (colNameSet.contains("WAS_USERNAME")) {
            kmtMultiMasterInstances.setWasUserName(rs.getString("WAS_USERNAME"));
        }
        if (colNameSet.contains("WAS_PASSWORD")) {
            kmtMultiMasterInstances.setWasPassword(rs.getString("WAS_PASSWORD"));
        }
        if (colNameSet.contains("AGENT_KEYSTORE_PASSWORD")) {
            kmtMultiMasterInstances.setAgentKeyStorePassword(rs.getString("AGENT_KEYSTORE_PASSWORD"));
        }
        if (colNameSet.contains("STANDBY_PRIORITY_INDEX")) {
            kmtMultiMasterInstances.setStandbyPriorityIndex(rs.getInt("STANDBY_PRIORITY_INDEX"));
        }
        if (colNameSet.contains("ACTING_PRIMARY")) {
            kmtMultiMasterInstances.setActingPrimary((rs.getInt("ACTING_PRIMARY") == 1) ? true : false);
        }
        if (colNameSet.contains("IS_FAULTY")) {
            kmtMultiMasterInstances.setIsFaulty((rs.getInt("IS_FAULTY") == 1) ? true : false);
        }
        if (colNameSet.contains("IS_SERVER_RESTART_REQUIRED")) {
            kmtMultiMasterInstances.setIsServerRestartRequired((rs.getInt("IS_SERVER_RESTART_REQUIRED") == 1) ? true : false);
        }
        if (colNameSet.contains("OWNER_EMAIL_ADDR1")) {
            kmtMultiMasterInstances.setOwnerEmailAddress1(rs.getString("OWNER_EMAIL_ADDR1"));
        }
        if (colNameSet.contains("OWNER_EMAIL_ADDR2")) {
            kmtMultiMasterInstances.setOwnerEmailAddress2(rs.getString("OWNER_EMAIL_ADDR2"));
        }
        if (colNameSet.contains("LAST_UPDATE_TIMESTAMP")) {
            kmtMultiMasterInstances.setLastUpdatedTimeStamp(rs.getDate("LAST_UPDATE_TIMESTAMP"));
        }

        debug.exit("klmstoreapi", CLASS_NAME, methodName, (kmtMultiMasterInstances != null ? kmtMultiMasterInstances.toString() : null));
        return kmtMultiMasterInstances;
    }

    private static Connection getLocalConnection() {
        MigrationConfigV2V migrationConfig = MigrationConfigV2V.getInstance();
        String databaseIP = migrationConfig.getProperty("DB_IP");
        String databasePort = migrationConfig.getProperty("DB_PORT");
        String databaseName = migrationConfig.getProperty("DB_NAME");
        String databaseUser = migrationConfig.getProperty("DB_USER");
        String databasePassword = migrationConfig.getProperty("DB_PASSWORD");
        migrationConfig.getProperty("DB_TYPE");
        Connection conn = null;

        String connectionString = "jdbc:db2://" + databaseIP + ":" + databasePort + "/" + databaseName;
        debug.trace("server", CLASS_NAME, "Connection String", connectionString);
        try {
            try {
                if (PropertyChecker.isKerberosConfigured()) {
                    Properties prop = TKLMUtil.getKerberosProperties();
                    DBPropertiesProviderImpl.setConnectionProperties(connectionString, (String) prop.get("user"), (String) prop.get("password"), (String) prop.get("kerberosServerPrincipal"),
                            "com.ibm.db2.jcc.DB2Driver");
                } else {
                    DBPropertiesProviderImpl.setConnectionProperties(connectionString, databaseUser, databasePassword, "com.ibm.db2.jcc.DB2Driver");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.setProperty("tklm.connection.properties.provider", DBPropertiesProviderImpl.class.getName());
            System.setProperty("tklm.connection.provider", ExternalDriverManagerConnectionProvider.class.getName());
            conn = ConnectionFactory.getInstance().getConnection();
            debug.trace("server", CLASS_NAME, "Connection obtained", "");
        } catch (final TklmDataStoreException e1) {
            e1.printStackTrace();
            conn = null;
        }
        return conn;
    }

}
