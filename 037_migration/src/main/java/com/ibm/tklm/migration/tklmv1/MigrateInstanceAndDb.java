/*
 * Migrates the DB2 instance and database by running external scripts from MigrateUtil.SCRIPT_DIR,
 * one named step at a time. Each step runs only if its MigrateStatus flag is false, and it sets
 * that flag only after its script returns without an exception. A failed step stops the run and is
 * retried on the next run, while finished steps are skipped. On Windows one batch script is called
 * with a step name, and editServices adds the DB2 port to the services file. On Unix an instance
 * script and a database script are called, and each script's log is appended to the migrate log.
 * The static helpers read the same flags to report whether the database is part-way through
 * migration or already migrated.
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.File;

/**
 * Instance and database step of the v1 migration; migrate() is the entry point, and the static
 * methods can be queried without an instance.
 */
public class MigrateInstanceAndDb implements Migrate {

    private static final KMSDebug debug = KMSDebug.getDebug();
    private static final String className = MigrateInstanceAndDb.class.getName();

    public MigrationProps v1MigrationProps = null;
    public MigrationProps v2MigrationProps = null;
    private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

    /**
     * A single batch file serves every Windows step; the step name is appended as the last
     * argument.
     */
    public String instMigrBatchFile = MigrateUtil.SCRIPT_DIR + "tklmdbmigr.cmd";
    /**
     * Unix script run once for the instance step.
     */
    public String instMigrShFile = MigrateUtil.SCRIPT_DIR + "tklminstmigr.sh";
    /**
     * Unix script run for both migrateDb and setServerConfig, with the step name appended.
     */
    public String dbMigrShFile = MigrateUtil.SCRIPT_DIR + "tklmdbmigr.sh";

    public MigrateInstanceAndDb(MigrationProps v1MigrationProps,
                                MigrationProps v2MigrationProps) {
        this.v1MigrationProps = v1MigrationProps;
        this.v2MigrationProps = v2MigrationProps;
    }

    /**
     * Migrates the database instance and the database, logging and
     * rethrowing any failure as a KLMException.
     * 
     * @throws KLMException
     */
    @Override
    public void migrate() throws KLMException {

        String methodName = "migrate()";
        try {
            // Any exception here, including a KLMException from a step, is replaced below by a
            // KLMException with the CTGKS0164E text. The original cause goes only to the exception
            // log and the trace.
            migrateInstanceAndDb();
        } catch (Exception exception) {
            debug.trace("migrate", className, methodName,
                    "The migration program cannot migrate database instance or database.");
            debug.trace("migrate", className, methodName, exception);
            MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E",
                    new Object[] { exception }));
            String msg = pr.getString("CTGKS0164E");
            MigrateUtil.writeMigrateLog(msg);
            throw new KLMException(msg);
        }
    }

    /**
     * Runs the migration scripts step by step, skipping the steps already
     * recorded as done in the migration status.
     * 
     * @throws KLMException
     */
    public void migrateInstanceAndDb() throws KLMException {
        // Reads all script arguments first, then branches on MigrateUtil.isWindows() for both
        // building and running the commands.
        String methodName = "migrateIntanceAndDb";
        String str = null;
        String cmdToExecute = null;
        String dbLogFile = null;
        debug.entry("migrate", className, methodName);

        /*
         * Initialize in-parameters
         */
        String asadminStartCmd = null;
        String tklmHome = v2MigrationProps.getTklmHome();

        // newDb2Dir and oldDb2Dir are both read from the v1 DB2 location, so they hold the same
        // value.
        String newDb2Dir = v1MigrationProps.getDb2Location();

        String v2Db2Home = v2MigrationProps.getDb2Location();

        int v1instPort = v1MigrationProps.getDbPort();
        // Read straight from the v2 props field rather than through a getter; on Windows it
        // supplies the instance-owner argument.
        String v1instOwnerName = v2MigrationProps.dbInstOwner;

        String oldDb2Dir = v1MigrationProps.getDb2Location();
        String newInstNameV2 = v2MigrationProps.getDbInstOwner();
        String newDbNameV2 = v2MigrationProps.getDbName();
        String newInstOwnerHomeDir = v2MigrationProps.getDbInstOwnerHome();

        /*
         * Stop TIP on old server
         */
        MigrateUtil.startStopTip(v1MigrationProps, 0, false);
        /*
         * Stop TIP on new server
         */
        MigrateUtil.startStopTip(v2MigrationProps, 0, false);

        /*
         * Set db specific parameters
         */

        debug.trace("migrate", className, methodName, "Database parameters",
                new Object[] { v1instOwnerName,oldDb2Dir,
                        newInstNameV2, newDbNameV2, newInstOwnerHomeDir });

        // The plain password is placed in the executed command, while the copies written to the
        // trace use asterisks instead.
        String dbPwd = v2MigrationProps.getJdbcPwd();
        String msg = "tklmmigr.log";
        String logDir = MigrateUtil.TKLMV2_ROOT + File.separator + "migration"
                + File.separator;

        /* building the script command line */
        if (MigrateUtil.isWindows()) {
            // Windows argument order: TKLM home, the two DB2 locations and the password are
            // quoted, then the instance owner, the database name (after two spaces) and the v1
            // port. Each step appends its own name to this prefix.
            asadminStartCmd = "\"" + instMigrBatchFile + "\" \"" + tklmHome + "\" "
                    + "\"" + newDb2Dir + "\" " + "\"" + v2Db2Home + "\" "
                    + v1instOwnerName + "  " + newDbNameV2 + " " + "\"" + dbPwd
                    + "\" " + v1instPort + " ";
            // Built only for the trace line below; every Windows step overwrites cmdToExecute
            // before running anything.
            cmdToExecute = "\"" + instMigrBatchFile + "\" \"" + tklmHome + "\" "
                    + newDb2Dir + " " + v2Db2Home + " " + v1instOwnerName + "  "
                    + newDbNameV2 + " " + "\"" + "*******" + "\"" + v1instPort
                    + " ";
            debug.trace("klmstoreapi", className, methodName,
                    "cmdToExecute =" + cmdToExecute);
        }

        if (MigrateUtil.isWindows()) {
            // All flags are read once before the first step, so the later checks see the state
            // from the start of this run.
            boolean dropInstance = MigrateStatus
                    .getBoolean("migrate.dropinstance");
            boolean createInstance = MigrateStatus
                    .getBoolean("migrate.createinstance");
            boolean catalogDB = MigrateStatus
                    .getBoolean("migrate.catalogdb");
            boolean dbMigrated = MigrateStatus
                    .getBoolean("migrate.db");
            boolean configDB = MigrateStatus
                    .getBoolean("migrate.setservconfig");
            boolean preMigMigrated = MigrateStatus.getBoolean("migrate.premigrate");

            // preMigrate runs before dropInstance, so the preparation step completes before the
            // instance is dropped.
            if (!preMigMigrated) {
                cmdToExecute = asadminStartCmd + " preMigrate";

                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0232I"));
                try {
                    MigrateUtil.executeCmd(cmdToExecute, logDir, msg, false);
                } catch (Exception exception) {
                    throw new KLMException(exception);
                }

                // Reached only when executeCmd did not throw, so a failed script leaves the flag
                // false for a retry.
                updateProgress("migrate.premigrate");
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0231I"));
            } else {
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0230I"));
            }

            // Once "migrate.dropinstance" is true, isDatabaseInAccessible reports true until the
            // remaining steps are flagged.
            if (!dropInstance) {

                cmdToExecute = asadminStartCmd + " dropInstance";
                try {

                    MigrateUtil.writeMigrateLog(pr.getString("CTGKS0216I"));
                    MigrateUtil.executeCmd(cmdToExecute, logDir, msg, false);

                } catch (Exception e) {
                    throw new KLMException(e);
                }

                updateProgress("migrate.dropinstance");
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0215I"));
            } else {
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0214I"));
            }

            // Recreates the instance after the drop; it is skipped on a rerun once its flag is
            // set.
            if (!createInstance) {
                cmdToExecute = asadminStartCmd + " createInstance";
                try {
                    MigrateUtil.writeMigrateLog(pr.getString("CTGKS0219I"));
                    MigrateUtil.executeCmd(cmdToExecute, logDir, msg, false);
                } catch (Exception e) {
                    throw new KLMException(e);
                }

                updateProgress("migrate.createinstance");
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0218I"));
            } else {
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0217I"));
            }
            // Add service ports
            editServices(newInstNameV2, v1instPort);

            // Cataloging runs after the services-file entry for the v1 port has been ensured by
            // the editServices call above, which runs on every Windows pass whatever the flags
            // say.
            if (!catalogDB) {

                cmdToExecute = asadminStartCmd + " catalogDb";
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0223I"));
                try {

                    MigrateUtil.executeCmd(cmdToExecute, logDir, msg, false);

                } catch (Exception e) {
                    throw new KLMException(e);
                }
                updateProgress("migrate.catalogdb");
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0222I"));
            } else {
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0221I"));
            }

            /* Migrating Database */
            if (!dbMigrated) {
                // Database migration needs the instance created and the database cataloged by the
                // earlier steps of this run or of a previous one.
                cmdToExecute = asadminStartCmd + " migrateDb";

                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0226I"));
                try {
                    MigrateUtil.executeCmd(cmdToExecute, logDir, msg, false);
                } catch (Exception e) {
                    throw new KLMException(e);
                }
                updateProgress("migrate.db");
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0225I"));
            } else {
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0224I"));
            }

            if (!configDB) {

                cmdToExecute = asadminStartCmd + " setServerConfig";
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0229I"));
                try {
                    // This is the only Windows step that passes true as the last executeCmd
                    // argument; the other steps pass false.
                    MigrateUtil.executeCmd(cmdToExecute, logDir, msg, true);
                } catch (Exception e) {
                    throw new KLMException(e);
                }
                updateProgress("migrate.setservconfig");
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0228I"));
            } else {
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0227I"));
            }

        } else { // Migration to be performed on a Unix system

            // Unix has only three steps; the separate drop, create and catalog steps of the
            // Windows path are not used.
            boolean instancemigrated = MigrateStatus
                    .getBoolean("migrate.instance");
            boolean dbMigrated = MigrateStatus
                    .getBoolean("migrate.db");
            boolean configDB = MigrateStatus
                    .getBoolean("migrate.setservconfig");
            // The scripts' own log file; after each Unix step, whether it succeeded or failed, its
            // contents are appended to the migrate log.
            dbLogFile = MigrateUtil.TKLMV2_ROOT + File.separator + "migration"
                    + File.separator + "migrate_tklmdbmigr.log";
            /**
             * Migrate the database instance
             */
            if (!instancemigrated) {
                cmdToExecute = instMigrShFile;

                // Unquoted, space-separated order: TKLM home, v1 DB2 location, v2 DB2 location, v2
                // instance owner, database name, password, owner home directory.
                cmdToExecute = cmdToExecute + " "
                        + v2MigrationProps.getTklmHome() + " "
                        + v1MigrationProps.getDb2Location() + " "
                        + v2MigrationProps.getDb2Location() + " "
                        + v2MigrationProps.getDbInstOwner() + " " + newDbNameV2
                        + " " + dbPwd + " " + newInstOwnerHomeDir;
                String cmdToExecuteDebug = instMigrShFile + " "
                        + v2MigrationProps.getTklmHome() + " "
                        + v1MigrationProps.getDb2Location() + " "
                        + v2MigrationProps.getDb2Location() + " "
                        + v2MigrationProps.getDbInstOwner() + " " + newDbNameV2
                        + " " + "********" + " " + newInstOwnerHomeDir;
                debug.trace("klmstoreapi", className, methodName,
                        "cmdToExecute(Unix) =" + cmdToExecuteDebug);

                MigrateUtil
                        .writeMigrateLog(pr.getString("CTGKS0235I"));
                try {
                    MigrateUtil.executeCmd(cmdToExecute, logDir, msg, false);
                    // updateProgress sits inside the try, so a failure to write the status is also
                    // caught below, gets the script log appended and is wrapped in a KLMException.
                    updateProgress("migrate.instance");
                    MigrateUtil.writeMigrateLog(pr.getString("CTGKS0234I"));
                    MigrateUtil.appendLogToMigrateLog(dbLogFile);
                } catch (Exception exception) {
                    MigrateUtil.appendLogToMigrateLog(dbLogFile);
                    throw new KLMException(exception);
                }

            } else {
                str = pr.getString("CTGKS0233I");
                MigrateUtil.writeMigrateLog(str);
                debug.trace("migrate", className, methodName, str);
            }

            if (!dbMigrated) {
                cmdToExecute = dbMigrShFile;

                cmdToExecute = cmdToExecute + " "
                        + v2MigrationProps.getTklmHome() + " "
                        + v1MigrationProps.getDb2Location() + " "
                        + v2MigrationProps.getDb2Location() + " "
                        + v2MigrationProps.getDbInstOwner() + " " + newDbNameV2
                        + " " + dbPwd + " " + newInstOwnerHomeDir;
                String cmdToExecuteDebug = dbMigrShFile + " "
                        + v2MigrationProps.getTklmHome() + " "
                        + v1MigrationProps.getDb2Location() + " "
                        + v2MigrationProps.getDb2Location() + " "
                        + v2MigrationProps.getDbInstOwner() + " " + newDbNameV2
                        + " " + "*******" + " " + newInstOwnerHomeDir;
                debug.trace("klmstoreapi", className, methodName,
                        "cmdToExecute(Unix) =" + cmdToExecuteDebug);
                // Same argument list as the instance step, with the step name added as an eighth
                // argument for the database script.
                cmdToExecute = cmdToExecute + " migrateDb";
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0226I"));
                try {
                    MigrateUtil.executeCmd(cmdToExecute, logDir, msg, false);
                    updateProgress("migrate.db");
                    MigrateUtil
                            .writeMigrateLog(pr.getString("CTGKS0225I"));
                    MigrateUtil.appendLogToMigrateLog(dbLogFile);
                } catch (Exception exception) {
                    MigrateUtil.appendLogToMigrateLog(dbLogFile);
                    throw new KLMException(exception);
                }
            } else {
                str = pr.getString("CTGKS0224I");
                MigrateUtil.writeMigrateLog(str);
                debug.trace("migrate", className, methodName, str);
            }

            /**
             * Configure the new Database
             */
            if (!configDB) {

                cmdToExecute = dbMigrShFile;

                cmdToExecute = cmdToExecute + " "
                        + v2MigrationProps.getTklmHome() + " "
                        + v1MigrationProps.getDb2Location() + " "
                        + v2MigrationProps.getDb2Location() + " "
                        + v2MigrationProps.getDbInstOwner() + " " + newDbNameV2
                        + " " + dbPwd + " " + newInstOwnerHomeDir;
                String cmdToExecuteDebug = dbMigrShFile + " "
                        + v2MigrationProps.getTklmHome() + " "
                        + v1MigrationProps.getDb2Location() + " "
                        + v2MigrationProps.getDb2Location() + " "
                        + v2MigrationProps.getDbInstOwner() + " " + newDbNameV2
                        + " " + "*******" + " " + newInstOwnerHomeDir;
                debug.trace("klmstoreapi", className, methodName,
                        "cmdToExecute(Unix) =" + cmdToExecuteDebug);
                // The same database script is called again, now with the setServerConfig step
                // name.
                cmdToExecute = cmdToExecute + " setServerConfig";
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0229I"));
                try {
                    MigrateUtil.executeCmd(cmdToExecute, logDir, msg, false);
                    updateProgress("migrate.setservconfig");
                    MigrateUtil.writeMigrateLog(pr.getString("CTGKS0228I"));
                    MigrateUtil.appendLogToMigrateLog(dbLogFile);
                } catch (Exception exception) {
                    MigrateUtil.appendLogToMigrateLog(dbLogFile);
                    throw new KLMException(exception);
                }

            } else {
                MigrateUtil.writeMigrateLog(pr.getString("CTGKS0227I"));
            }

        }

    }

    @Override
    public void updateProgress(String progressItem) throws KLMException {
        // Unlike the config-file step's version, this one has no catch; exceptions from
        // MigrateStatus reach the caller unchanged.
        debug.entry("migrate", className, "updateProgress", new Object[] { progressItem });
        MigrateStatus mProgress = MigrateStatus.getInstance();
        mProgress.replace(progressItem, "true");
        mProgress.write();
        debug.exit("migrate", className, "updateProgress");
    }

    @Override
    public boolean validate() throws KLMException {
        // Always reports false; no check is made.
        return false;
    }

    /**
     * True when the old instance has already been dropped or migrated but a later step is still
     * unflagged. Windows example: dropinstance true and catalogdb false gives true, all five flags
     * true gives false, and dropinstance false gives false whatever the rest are. Unix example:
     * instance true and db false gives true.
     */
    public static boolean isDatabaseInAccessible() throws KLMException {

        if (MigrateUtil.isWindows()) {
            boolean dropInstance = MigrateStatus
                    .getBoolean("migrate.dropinstance");
            boolean createInstance = MigrateStatus
                    .getBoolean("migrate.createinstance");
            boolean catalogDB = MigrateStatus
                    .getBoolean("migrate.catalogdb");
            boolean dbMigrated = MigrateStatus
                    .getBoolean("migrate.db");
            boolean configDB = MigrateStatus
                    .getBoolean("migrate.setservconfig");

            return (dropInstance && (!createInstance || !catalogDB || !dbMigrated || !configDB));

        } else {
            boolean instancemigrated = MigrateStatus
                    .getBoolean("migrate.instance");
            boolean dbMigrated = MigrateStatus
                    .getBoolean("migrate.db");
            boolean configDB = MigrateStatus
                    .getBoolean("migrate.setservconfig");

            return (instancemigrated && (!dbMigrated || !configDB));

        }
    }

    public static boolean isDatabaseMigrated() throws KLMException {

        // Reports only the database step's flag, not whether setServerConfig has finished.
        return MigrateStatus.getBoolean("migrate.db");
    }

    /**
     * Adds the DB2 service entry for the instance owner to the services file
     * if it is not already there.
     */
    public static void editServices(String dbInstOwner, int dbPort) {
        String methodName = "editServices";
        String servicePath = null;
        if (MigrateUtil.isWindows()) {
            // On Windows, System.getenv matches variable names without regard to case, so
            // "systemroot" finds SystemRoot.
            String windowsDir = System.getenv("systemroot");
            servicePath = windowsDir + File.separator + "system32"
                    + File.separator + "drivers" + File.separator + "etc"
                    + File.separator + "services";
        } else {
            servicePath = "/etc/services";
        }
        // For owner "inst1" and port 50010, the entry checked and added is "DB2_inst1" with
        // "50010".
        String serviceName = "DB2_" + dbInstOwner;
        boolean serviceExist = Services.existService(servicePath, serviceName,
                Integer.toString(dbPort));
        // An entry is appended only when Services.existService reports it absent, so repeated runs
        // do not add it again.
        if (!serviceExist) {
            if (!Services.appendService(servicePath, serviceName,
                    Integer.toString(dbPort))) {
                // A failed append is only traced; the method returns normally and the migration
                // goes on.
                debug.trace("migrate", className, methodName,
                        "Cannot edit the service file " + servicePath);
            } else {
                debug.trace("migrate", className, methodName,
                        "Successfully added the service name to the services file "
                                + servicePath);
            }
        } else {
            debug.trace("migrate", className, methodName,
                    "Service already exist ");

        }

    }
}
