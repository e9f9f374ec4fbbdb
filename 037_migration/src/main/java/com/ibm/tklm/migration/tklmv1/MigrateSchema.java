package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.File;

/**
 * The MigrateSchema class migrates the TKLM schema of the database from version 1.0 to version 2.0.
 *
 * <p>Log file: migrate_schema.log
 */
public class MigrateSchema implements Migrate {	
	private static final KMSDebug debug = KMSDebug.getDebug();
	private static final String className = MigrateSchema.class.getName();

	/**
	 * The category field is used to determine the type of logging.  
	 */
	public String category = "migrate";

	/**
	 * The v1MigrationProps is an instance of MigrationProps object. The migration
	 * properties, such as TIP_HOME for the TKLM v1.0, are defined in this object.
	 * 	 
	 */
	public MigrationProps v1MigrationProps = null;

	/**
	 * The v2MigrationProps is an instance of MigrationProps object. The migration
	 * properties, such as TIP_HOME for the TKLM v2.0, are defined in this object.
	 * 	 
	 */
	public MigrationProps v2MigrationProps = null;
	
	/**
	 * The schemaUpdBatchFile is the schema DDL update Windows batch file.
	 * 	 
	 */
	public String schemaUpdBatchFile = MigrateUtil.SCRIPT_DIR + "dbtklmupd.bat";

	/**
	 * The schemaUpdShFile is the schema DDL update Linux shell script file.
	 * 	 
	 */	
	public String schemaUpdShFile = MigrateUtil.SCRIPT_DIR + "dbtklmupd.sh";
	
	/**
	 * The schemaSqlFile is the schema DDL script file.
	 * 	 
	 */	
	public String schemaSqlFile = MigrateUtil.SCRIPT_DIR + "tklmupdsql.db2"; 
		
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	/**
	 * Constructs the migrate-schema object.
	 *	 
	 * @param v1MigrationProps the TKLM v1.0 migration properties object
	 * @param v2MigrationProps the TKLM v2.0 migration properties object
	 * 	 */
	public MigrateSchema(MigrationProps v1MigrationProps,
			MigrationProps v2MigrationProps) {
		this.v1MigrationProps = v1MigrationProps;
		this.v2MigrationProps = v2MigrationProps;
	}

	/**
	 * Migrates the TKLM schema from version 1.0 to version 2.0.
	 * 
	 * @exception KLMException if there is a problem migrating the schema from version 1.0 to version 2.0.
	 */
	@Override
	public void migrate() throws KLMException {
		String methodName = "migrate";
		String migrateSchemaLog = "migrate_schema.log";
		
		debug.entry(category, className, methodName);

		// The flag is read before the database start below. The start runs on every call, whether
		// or not the schema step is then skipped.
		boolean schemaMigrated = MigrateStatus.getBoolean(MigrateStatus.MIGRATE_SCHEMA);
		
		/*
		 * Start the new database as the new instance. The user need not start
		 * the new instance.
		 */
		MigrateUtil.startStopDb(v2MigrationProps, 1);
		
		if (schemaMigrated) {
			String log = pr.getString("CTGKS0211I");
			MigrateUtil.writeMigrateLog(log);
			debug.exit(category, className, methodName, log);
			return;
		} else {
			MigrateUtil.writeMigrateLog(pr.getString("CTGKS0212I"));

			String db2InstanceUserName = v2MigrationProps.dbInstOwner;
			String db2Location = v2MigrationProps.getDb2Location();
			String tklmDbUserName = v2MigrationProps.getDbInstOwner();
			String tklmdbName = v2MigrationProps.getDbName();
			String db2InstOwnerDirectory = v2MigrationProps
					.getDbInstOwnerHome();

			debug.trace(category, className, methodName, "Database parameters",
					new Object[] {db2InstanceUserName, db2Location,
							tklmDbUserName, tklmdbName, db2InstOwnerDirectory});

			// The password goes into the command line. Only cmdToPrint, with the password masked,
			// may be traced, so the two strings must be kept identical apart from that field.
			String tklmDbPwd = v2MigrationProps.getJdbcPwd();
			
			/*
			 * appending bin (e.g : SQLLIB/bin) Use db2cmd.exe from
			 * windows for windows and for unix use "." (dot)
			 */
			String db2Bin = db2Location + "\\BIN\\";
			debug.trace(category, className, methodName, "DB2 Location " + db2Bin);
			
			String cmdToExecute = "";
			
			if (MigrateUtil.isWindows()) {				
				String dbTklmUpdBatFile = schemaUpdBatchFile; 
				// The outer quotes wrap the whole argument to cmd /c, and the escaped quotes
				// protect the batch file path. The arguments are positional: log name, instance
				// user, database name, database user, then the quoted password. Changing their
				// order changes what the script receives.
				cmdToExecute = "cmd /c \"" + "\"" + db2Bin + "db2cmd" + "\""
						+ " /w /c /i " + "\\\"" + dbTklmUpdBatFile + "\\\"" + " "
						+ migrateSchemaLog + " " + db2InstanceUserName + " "
						+ " " + tklmdbName + " " + tklmDbUserName + " " + "\""
						+ tklmDbPwd + "\"" + "\"";
				
				String cmdToPrint = "cmd /c \"" + "\"" + db2Bin + "db2cmd" + "\""
				+ " /w /c /i " + "\\\"" + dbTklmUpdBatFile + "\\\"" + " "
				+ migrateSchemaLog + " " + db2InstanceUserName + " "
				+ " " + tklmdbName + " " + tklmDbUserName + " " + "\""
				+ "******" + "\"" + "\"";
				
				debug.trace("klmstoreapi", className, methodName,
				"cmdToExecute(Unix) =" + cmdToPrint);

			} else {
				String dbTklmUpdUnixFile = schemaUpdShFile;
				// Positional arguments are log name, user, database name, user, password and
				// instance owner home. The password is unquoted, so it is split on spaces by
				// whatever parses this string.
				cmdToExecute = dbTklmUpdUnixFile + " " + migrateSchemaLog + " "
						+ tklmDbUserName +  " " + tklmdbName + " " + tklmDbUserName + " "
						+ tklmDbPwd + " " + db2InstOwnerDirectory;
				
				String cmdToPrint = dbTklmUpdUnixFile + " " + migrateSchemaLog + " "
				+ tklmDbUserName +  " " + tklmdbName + " " + tklmDbUserName + " "
				+ "******" + " " + db2InstOwnerDirectory;
				
				debug.trace("klmstoreapi", className, methodName,
				"cmdToExecute(Unix) =" + cmdToPrint);
			}
			/*
			 * Now execute the command to run the SQL update for the migration
			 */

			String workingDir = MigrateUtil.TKLMV2_ROOT + File.separator
					+ "migration" + File.separator;
			debug.trace(category, className, methodName,
					"The working directory for batch/shell script=" + workingDir);
			
			// executeCmd receives only the log file name and the working directory. This path is
			// built from the same root and "migration" folder so it names the same file.
			String migrateSchemaLogLocation = MigrateUtil.TKLMV2_ROOT
			+ File.separator + "migration" + File.separator + migrateSchemaLog;
			
			try {
				// The status flag is written only when the script returns without an exception. A
				// failed run leaves it false so the script runs again next time.
				MigrateUtil.executeCmd(cmdToExecute, workingDir, migrateSchemaLog, false);
				
				/*
				 * If the schema migration succeeded, update the migratestatus.
				 */
				updateProgress(MigrateStatus.MIGRATE_SCHEMA);
				/*
				 * Append the migrate_schema.log to the migration.log file.
				 */
				MigrateUtil.appendLogToMigrateLog(migrateSchemaLogLocation);
				
				String log = pr.getString("CTGKS0210I");
				MigrateUtil.writeMigrateLog(log);
				debug.exit("migrate", className, methodName, log);
				return;
			}catch(Exception e){
				/*
				 * Append the migrate_schema.log to the migration.log file.
				 */
				MigrateUtil.appendLogToMigrateLog(migrateSchemaLogLocation);
				
				// The script's own log was appended just above, so its output reaches the
				// migration log on failure too. The cause is logged here, but the thrown
				// KLMException carries only the CTGKS0131E text.
				MigrateUtil.writeExceptionToMigrateLog(pr.
						getFormattedString("CTGKS0155E", new String[] {e.getMessage()}));
				debug.trace(category, className, methodName,
						"The migration program cannot migrate the schema");
				debug.trace(category, className, methodName, e);
				String msg = pr.getString("CTGKS0131E");
				MigrateUtil.writeMigrateLog(msg);
				debug.trace(category, className, methodName, msg);
				throw new KLMException(msg);
			}
		}
	}

	@Override
	public boolean validate() throws KLMException {
		String methodName = "validate";
		// The paths are plain concatenation with no separator added, so the TKLM home and
		// SCRIPT_DIR must join into a valid path between them.
		File tklmSchemaSqlFile = new File(v2MigrationProps.getTklmHome() + schemaSqlFile);		
		if (!tklmSchemaSqlFile.exists()) {
			debug
					.trace(category, className, methodName,
							"The migration program failed to find the schema update file.");
			throw new KLMException(pr.getFormattedString("CTGKS0101E",
					new Object[] {"migrateschema.sh"}));
		}
		// Only the script for the current platform is required to exist.
		if (MigrateUtil.isWindows()) {
			File tklmUpdBat = new File(v2MigrationProps.getTklmHome() + schemaUpdBatchFile);
			if (!tklmUpdBat.exists()) {
				debug
						.trace(category, className, methodName,
								"The migration program failed to find the schema update batch file.");
				throw new KLMException(pr.getFormattedString("CTGKS0124E",
								new Object[] {tklmUpdBat}));
			}
		} else {
			File tklmUpdUnix = new File(v2MigrationProps.getTklmHome() + schemaUpdShFile);
			if (!tklmUpdUnix.exists()) {
				debug
						.trace(category, className, methodName,
								"The migration program failed to find the schema update shell script.");
				throw new KLMException(pr.getFormattedString("CTGKS0124E",
						new Object[] {tklmUpdUnix}));
			}
		}
		return true;
	}

	@Override
	public void updateProgress(String name) throws KLMException {

		String methodName = "updateProgress";
		debug.entry("migrate", className, "updateProgress", new String[] {name});
		// The file is reloaded, the flag is set to "true", and the whole file is rewritten.
		try {
			MigrateStatus status = MigrateStatus.getInstance();
			status.replace(name, "true");
			status.write();
		} catch (Exception e) {
			debug.trace(category, className, methodName,
					"Cannot update the schema migration status.");
			throw new KLMException(e);

		}
		debug.exit("migrate", className, "updateProgress");
	}
}
