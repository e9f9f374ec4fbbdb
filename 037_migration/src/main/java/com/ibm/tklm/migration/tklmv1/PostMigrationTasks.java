package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.File;

/**
 * Runs the post-migration database script, which sets the database schema 
 * to version 2.0, and records its completion in the migration status file.
 */
public class PostMigrationTasks implements Migrate {
    private static final KMSDebug debug = KMSDebug.getDebug();
    private final static String className = PostMigrationTasks.class.getName();
    public String category = "migrate";

    public MigrationProps v1MigrationProps = null;
    public MigrationProps v2MigrationProps = null;

    /**
     * These paths are fixed when the object is constructed from the static MigrateUtil.SCRIPT_DIR,
     * so it must already be set; main assigns it before creating this class.
     */
    public String postMigrationBatchFile = MigrateUtil.SCRIPT_DIR + "dbtklmpostmigration.bat";
	public String postMigrationShFile = MigrateUtil.SCRIPT_DIR + "dbtklmpostmigration.sh";
	
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	/**
	 * The constructor
	 * 
	 * @param v1MigrationProps
	 *            static properties of IBM Tivoli Key Lifecycle Manager version 1.0
	 * @param v2MigrationProps
	 *            static properties of IBM Tivoli Key Lifecycle Manager version 2.0
	 */
	public PostMigrationTasks(MigrationProps v1MigrationProps, MigrationProps v2MigrationProps) {
		this.v1MigrationProps = v1MigrationProps;
		this.v2MigrationProps = v2MigrationProps;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.migration.tklmv1.Migrate#migrate()
	 */
	@Override
	public void migrate() throws KLMException {
		String event = "migrate";
		String postMigrationLogName = "migrate_dbposmigrationsql.log";
		debug.entry(category, className, event);

		// Called before the completion check, so the database is started on every call, including
		// a rerun that skips the script.
		MigrateUtil.startStopDb(v2MigrationProps, 1);

		// Check if the execution of this Task has been completed 
		boolean postMigrationTasks = MigrateStatus.getBoolean("migrate.postmigrationtasks");
		// Once the flag is true, a rerun logs and returns without running the script again.
		if (postMigrationTasks == true) {
			String msg = pr.getString("CTGKS0162I");
			MigrateUtil.writeMigrateLog(msg);
			debug.exit("migrate", className, event, msg);
			return;
		}
		
		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0159I"));
		
		String inst_owner = v2MigrationProps.dbInstOwner;
		String myDB2Location = v2MigrationProps.getDb2Location();
		String myInstOwner = v2MigrationProps.getDbInstOwner();
		String myDBName = v2MigrationProps.getDbName();
		String myInstOwnerHome = v2MigrationProps.getDbInstOwnerHome();

		debug.trace(category, className, event, "Database parameters", new Object[]{inst_owner, myDB2Location, myInstOwner, myDBName, myInstOwnerHome});

		String dbInstOwnerPwd = v2MigrationProps.getJdbcPwd();

		String cmdToExecute = null;
		// The backslash form is used only by the Windows command below.
		String db2CmdLoc = myDB2Location + "\\BIN\\";
		debug.trace(category, className, event, "DB2 Location " + db2CmdLoc);
		
		// Build the DB2 command line for the current platform
		if (MigrateUtil.isWindows()) {
			String tmpBatchFileName = postMigrationBatchFile;
			// The whole line is wrapped in outer quotes for cmd /c, and the password is quoted
			// inside it. inst_owner and myInstOwner hold the same field value.
			cmdToExecute = "cmd /c \"\"" + db2CmdLoc + "db2cmd\" /w /c /i \\\"" + tmpBatchFileName 
								+ "\\\"" + " " + postMigrationLogName + " " + inst_owner + "  " + myDBName 
								+ " " + myInstOwner + " " + "\"" + dbInstOwnerPwd + "\"" + "\"";
			// Mask the password in the trace
			String cmdToExecuteLog = "cmd /c \"\"" + db2CmdLoc + "db2cmd\" /w /c /i \\\"" + tmpBatchFileName 
								+ "\\\"" + " " + postMigrationLogName + " " + inst_owner + "  " + myDBName 
								+ " " + myInstOwner + " " + "\"" + "******" + "\"" + "\"";
			debug.trace("klmstoreapi", className, event, "cmdToExecute(Unix) =" + cmdToExecuteLog);
		} else {
			String tmpBashFileName = postMigrationShFile;
			// Arguments are quoted for /bin/sh, so each reaches the script as given; the Unix script
			// also receives the instance owner's home directory as the last argument.
			cmdToExecute = tmpBashFileName + " " + postMigrationLogName + " " + MigrateUtil.quoteForShell(myInstOwner) + " " + MigrateUtil.quoteForShell(myDBName)
					+ " " + MigrateUtil.quoteForShell(myInstOwner) + " " + MigrateUtil.quoteForShell(dbInstOwnerPwd) + " " + MigrateUtil.quoteForShell(myInstOwnerHome);
			// Mask the password in the trace
			String cmdToExecuteLog = tmpBashFileName + " " + postMigrationLogName + " " + myInstOwner + " " + myDBName + " " + myInstOwner + " " + "******" 
					+ " " + myInstOwnerHome;
			debug.trace("klmstoreapi", className, event, "cmdToExecute(Unix) =" + cmdToExecuteLog);
		}

		// Working directory for the batch or script file
		String cmdWorkingDir = MigrateUtil.TKLMV2_ROOT + File.separator + "migration" + File.separator;

		debug.trace(category, className, event, "The working directory for batch/shell script=" + cmdWorkingDir);
		// This log is appended to the migration log on both success and failure.
		String tmpLog = MigrateUtil.TKLMV2_ROOT + File.separator + "migration" + File.separator + postMigrationLogName;

		try {
			// The return code of the script is not checked
			MigrateUtil.executeCmd(cmdToExecute, cmdWorkingDir, postMigrationLogName, false);
			
			// Progress is recorded before the log append, so an exception from the append still
			// leaves the step marked done and skipped on a rerun.
			updateProgress("migrate.postmigrationtasks");

			// append the contents of the log of the script to migrate.log
			MigrateUtil.appendLogToMigrateLog(tmpLog);

			String msg = pr.getString("CTGKS0161I");
			MigrateUtil.writeMigrateLog(msg);
			debug.exit("migrate", className, event, msg);
		} catch (Exception e) {
			// Append the contents of the log of the script to migrate.log
			MigrateUtil.appendLogToMigrateLog(tmpLog);
			
			String errorMsg = pr.getFormattedString("CTGKS0155E", new String[] {e.getLocalizedMessage()});
			MigrateUtil.writeExceptionToMigrateLog(errorMsg);
			
			debug.trace(category, className, event, "The migration program cannot set the database schema to Version 2.0");
			debug.trace(category, className, event, e);
			
			String msg = pr.getString("CTGKS0163E");
			MigrateUtil.writeMigrateLog(msg);
			// Every failure is rethrown with the CTGKS0163E message; the original exception
			// survives only in the trace. Main catches it and exits 1.
			throw new KLMException(msg);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tklm.migration.tklmv1.Migrate#validate()
	 */
	@Override
	public boolean validate() throws KLMException {
		// Performs no checks and always returns true.
		return true;
	}

	/**
	 * Update the progress of the migration by setting 
	 * the provided migration property key to true in 
	 * the migration status file
	 * 
	 * @param	migrationKey
	 * 					the key of the migration step which the user 
	 * 					wishes to set to TRUE
	 * @throws	KLMException 
	 * 					if the requisite value cannot be updated
	 */
	@Override
	public void updateProgress(String migrationKey) throws KLMException {		
		String event = "updateProgress";
		debug.entry("migrate", className, event);
		try {
			// The status file is written immediately so the flag survives if a later step fails.
			// Any failure is wrapped in a KLMException.
			MigrateStatus ms = MigrateStatus.getInstance();
			ms.replace(migrationKey, "true");
			ms.write();
		} catch (Exception e) {
			pr.getFormattedString("CTGKS0155E", new Object[]{migrationKey, e.getLocalizedMessage()});			
			debug.trace(category, className, event, e);
			throw new KLMException(e);
		}
		debug.exit("migrate", className, event);		
	}
}
