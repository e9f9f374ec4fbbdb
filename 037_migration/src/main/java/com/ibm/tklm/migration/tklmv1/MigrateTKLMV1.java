package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.util.Date;

/**
 * Command-line entry that migrates a version 1 installation into a version 2 installation by
 * running a fixed sequence of steps. It exits with 0 on success, or when an earlier run already
 * reached file removal, and with 1 on any failure.
 */
public class MigrateTKLMV1 {
	private static KMSDebug debug;
	final static private String className = MigrateTKLMV1.class.getName();
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	static String msg = null;
	static Config config = null;

	/**
	 * Accepts exactly 2 or 6 arguments: v1 TIP home, v2 TIP home, then optionally the JDBC, old
	 * TIP, new TIP and TKLM admin passwords in that order. With 2 arguments the passwords are read
	 * from the console; any other count prints usage and exits 1.
	 */
	public static void main(String[] args) {
		// check for invalid arguments
		if 
		(
			(args == null) || 
			((args.length != 6) && (args.length != 2))
		)
		{
			usage();
			System.exit(1);
		}
		
		// check if WAS_HOME is in Environment
		if (System.getenv("WAS_HOME") == null) {
			System.out.println(pr.getFormattedString("CTGKS0105E", new Object[]{"WAS_HOME"}));
			System.exit(1);
		}
		// Copies the environment value into a system property so code that reads
		// System.getProperty("WAS_HOME") sees it.
		System.setProperty("WAS_HOME", System.getenv("WAS_HOME"));

		// check if TIP Home is valid
		if (!(new File(args[0] + File.separator + "properties" + File.separator + "tip.properties").exists())) {
			System.out.println(pr.getFormattedString("CTGKS0124E", new Object[]{args[0] + File.separator + "properties" + File.separator + "tip.properties"}));
			System.exit(1);
		}
		// check if TIP Home is valid
		if (!(new File(args[1] + File.separator + "properties" + File.separator + "tip.properties").exists())) {
			MigrateUtil.writeMigrateLog(pr.getFormattedString("CTGKS0124E", new Object[]{args[1] + File.separator + "properties" + File.separator + "tip.properties"}));
			System.exit(1);
		}
		
		try {
			// check if tklmConfig is available at TIP Home
			String configName = TKLMUtil.getConfigFile();
			if (!(new File(configName).exists())) {
				System.out.println(pr.getFormattedString("CTGKS0108E", new Object[]{configName}));
				System.exit(1);
			}
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
			System.exit(1);
		}

		// init tklm debug
		try {
			// Both config and debug must be set before the migration block, because its catch
			// calls debug.trace and removeTKLMDebug uses config.
			config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
			config.init(TKLMUtil.getConfigFile()) ;
			// The debug entry is written into the configuration file itself, so the exit paths of
			// the migration block remove it again through removeTKLMDebug.
			setTKLMDebug(config, "migrate");
			debug = KMSDebug.getInstance("com.ibm.tklm.common.config.ConfigImpl");
			debug.refresh(config);
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
			System.exit(1);
		}		

		// read arguments
		String v1TIPHomeDir = args[0];
		String v2TIPHomeDir = args[1];
		String jdbcPassword = null;
		String newTipPassword = null;
		String oldTipPassword = null;
		String tklmAdminPassword = null;
		
		if (args.length == 6) {
			jdbcPassword = args[2];
			oldTipPassword = args[3];
			newTipPassword = args[4];
			tklmAdminPassword = args[5];
		}
		
		if (v1TIPHomeDir == null) {
			// not a directory
			System.out.println(pr.getFormattedString("CTGKS0100E", new Object[]{v1TIPHomeDir}));
			System.exit(1);
		}
		if (v2TIPHomeDir == null) {
			// not a directory
			System.out.println(pr.getFormattedString("CTGKS0100E", new Object[]{v2TIPHomeDir}));
			System.exit(1);
		}

		// If the user does not want to provide passwords in the command line,
		// read from the console
		if (args.length == 2) {
			Password password = new Password();
			password.readJdbcPassword();
			password.readOldTipPassword();
			password.readNewTipPassword();
			password.readTklmAdminPassword();
			jdbcPassword = password.getJdbcPassword();
			oldTipPassword = password.getOldTipPassword();
			newTipPassword = password.getNewTipPassword();
			tklmAdminPassword = password.getTklmAdminPassword();
		}

		// validate arguments
		if (jdbcPassword == null) {
			System.out.println(pr.getFormattedString("CTGKS0130E", new Object[]{""}));
			System.exit(1);
		}
		if (oldTipPassword == null) {
			System.out.println(pr.getFormattedString("CTGKS0129E", new Object[]{""}));
			System.exit(1);
		}
		if (newTipPassword == null) {
			System.out.println(pr.getString("CTGKS0132E"));
			System.exit(1);
		}
		if (tklmAdminPassword == null) {
			System.out.println(pr.getString("CTGKS0133E"));
			System.exit(1);
		}
		
		// Only letters, digits, '_' and '-' are accepted. The same password is placed on the
		// script command line built by PostMigrationTasks.
		if (hasSpecialChars(jdbcPassword)) {
			System.out.println(pr.getString("CTGKS0134E"));
			System.exit(1);			
		}

		// start the migration
		try {
			// Both sides share the JDBC password. The v1 side gets the old TIP password and no
			// TKLM admin password; the v2 side gets the new ones.
			MigrationProps v1Props = new MigrationProps(v1TIPHomeDir, jdbcPassword, oldTipPassword, null);
			MigrationProps v2Props = new MigrationProps(v2TIPHomeDir, jdbcPassword, newTipPassword, tklmAdminPassword);
			// Throws if the v2 TIP home is missing or not a directory. SCRIPT_DIR, set next, must
			// be assigned before PostMigrationTasks is constructed, because its script paths are
			// read in field initializers.
			setTKLMHome(v2Props);

			// Set the script path
			MigrateUtil.SCRIPT_DIR = v2Props.getTipHomeDir() + File.separator + "products" + File.separator + "tklm" 
					+ File.separator + "migration" + File.separator + "bin" + File.separator;

			// Open the migration log to which information is written
			MigrateUtil.openMigrateLog(v2Props);
			msg = pr.getFormattedString("CTGKS0220I", new Object[]{new Date()});
			MigrateUtil.writeMigrateLog(msg);

			// Stop here if a previous invocation already reached the file removal step
			String removeFilesStatus = MigrateStatus.getString("migrate.removefiles");
			// MigrateStatus keeps step progress across runs. Once file removal is STARTED or
			// COMPLETED, no step is repeated; this run only logs, removes the debug entry and
			// exits 0.
			if (removeFilesStatus.equals("STARTED")) {
				// Previous invocation of the migration program did run 
				// but the cleanup was not successful
				msg = pr.getString("CTGKS0152I");
				MigrateUtil.writeMigrateLog(msg);
				removeTKLMDebug();
				System.exit(0);
			} else if (removeFilesStatus.equals("COMPLETED")) {
				// Previous invocation of the migration program did run
				// and completed successfully
				msg = pr.getString("CTGKS0153I");
				MigrateUtil.writeMigrateLog(msg);
				removeTKLMDebug();
				System.exit(0);
			}
			
			// Perform the validation of the environment before starting migration
			Validate validate = new Validate(v1Props, v2Props);
			validate.validate();

			// Migrate tklmConfig
			MigrateConfigFiles migConfig = new MigrateConfigFiles(v1Props, v2Props);
			migConfig.migrate();

			// Migrate keystores
			MigrateKeyStores migKeyStores = new MigrateKeyStores(v1Props, v2Props);
			migKeyStores.migrate();

			// Migrate TKLM database and instance
			MigrateInstanceAndDb migInstanceAndDb = new MigrateInstanceAndDb(v1Props, v2Props);
			migInstanceAndDb.migrate();
			
			// Migrate the database schema
			MigrateSchema migrateSchema = new MigrateSchema(v1Props, v2Props);
			migrateSchema.migrate();

			// Migrate the data in the database tables
			MigrateDataInDb migrateDataInDb = new MigrateDataInDb(v1Props, v2Props);
			migrateDataInDb.migrate();

			// Undeploy TKLMv1
			UndeployTKLMV1 undeploy = new UndeployTKLMV1(v1Props, v2Props);
			undeploy.undeploy();

			// Set the database schema to version 2.0
			PostMigrationTasks postMigrationTasks = new PostMigrationTasks(v1Props, v2Props);
			postMigrationTasks.migrate();

			// Remove IBM Tivoli Key Lifecycle Manager V1 files
			RemoveV1Files removeV1Files = new RemoveV1Files(v1Props);
			removeV1Files.removeAll();

			// Start TIP server after migration completion
			MigrateUtil.startStopTip(v2Props, 1, false);

			// Migration completed successfully
			MigrateUtil.writeMigrateLog(pr.getString("CTGKS0151I"));
			
			// Close the migration log
			MigrateUtil.closeMigrateLog();			
			
			removeTKLMDebug();
			System.exit(0);
		}
		catch(Exception e) {
			// Any exception from any step ends here with a generic message, a trace of the
			// exception and exit code 1.
			MigrateUtil.writeMigrateLog(pr.getString("CTGKS0160E"));
			debug.trace("migrate", MigrateTKLMV1.class.getName(), "main", "Migration failed with the exception " + e.toString());
			removeTKLMDebug();
			System.exit(1);
		}
		
	}



	/**
	 * Prints the usage of this program
	 */
	public static void usage() {
		System.out.println(pr.getString("CTGKS0150E"));
	}

	
	/////////////////////////////////////////////////////////////////////////////
	// 
	// Validation routines begin here
	// 
	/////////////////////////////////////////////////////////////////////////////
	
	// check for characters outside letters, digits, '_' and '-'
	private static boolean hasSpecialChars(String name) {
		// Returns true when name has at least one character outside the allowed set. An empty
		// string returns false. Example: "db2_pw-1" gives false and "pa$s" gives true.
		boolean foundin = false;
		boolean isValid = false;
		
		int j = 0;
	    int len = name.length();
	    String specialCharsString = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";

	    int specialCharsStringLen = specialCharsString.length();
	    int i = 0;
	    for (i = 0; i < len; i++) {
	      foundin = false;
	      for (j = 0; j < specialCharsStringLen; j++) {
	        if (name.charAt(i) != specialCharsString.charAt(j))
	          continue;
	        foundin = true;
	        break;
	      }

	      if (foundin)
	        continue;
	      // isValid becomes true as soon as a character outside the set is found, and that value
	      // is what the method returns.
	      isValid = true;
	      break;
	    }

	    return isValid;
	}

	///////////////////////////////////////////////////////////////////////////////
	// 
	// Validation routines end here
	// 
	///////////////////////////////////////////////////////////////////////////////

	static void setTKLMDebug(Config config, String tklmDebugSet) {
		// A failure only prints a warning; migration continues without the debug entry.
		try {
			config.add("debug", tklmDebugSet);
			config.write();
			config.reload() ;
		}
		catch(Exception e) {
			System.out.println("Warning:TKLM debug could not be set to " + tklmDebugSet);
		}
	}

	// remove the entry debug = migrate from the ConfigDB
	static void removeTKLMDebug() {
		// Reloads first so that the write starts from the file's current contents rather than the
		// state loaded at startup. A failure only prints a warning.
		try {
			config.reload();
			config.delete("debug");
			config.delete("debug.output.file");
			config.write();
		}
		catch(Exception e) {
			System.out.println("Warning:TKLM debug entries could not be removed");
		}
	}

	// check if TIP Home is a valid folder, and check if tklmConfig is present 
	// at TIP Home
	static void setTKLMHome(MigrationProps props) throws KLMException {
		// The existence checks use the absolute path, but the messages and getConfigFile receive
		// the path as given. A failure from getConfigFile is rethrown under CTGKS0101E with its
		// message.
		String obtainedTKLMHome = props.getTipHomeDir();
		// normalize home dirs like C:/test/./foo and C:/test/../foo
		String absoluteTKLMHome = new File(obtainedTKLMHome).getAbsolutePath();
		File tipHomeDir = new File(absoluteTKLMHome);
		if (!tipHomeDir.exists()) {
			// directory does not exist
			String msg = "The specified directory " + obtainedTKLMHome + " does not exist.";
			throw new KLMException(msg);
		} else if (!tipHomeDir.isDirectory()) {
			// not a directory
			String msg = "The specified argument for Tivoli Integrated Portal home " + obtainedTKLMHome + " is not a directory.";
			throw new KLMException(msg);
		}
		// so far, the TKLM Home is a valid directory...now check if
		// tklmConfig exists in that directory
		try {
			MigrateUtil.getConfigFile(obtainedTKLMHome, 2);
		} catch (Exception e) {
			throw new KLMException(pr.getFormattedString("CTGKS0101E", new Object[]{e.getMessage()}));
		}
		props.setTklmHome(MigrateUtil.TKLMV2_ROOT);
	}
}
