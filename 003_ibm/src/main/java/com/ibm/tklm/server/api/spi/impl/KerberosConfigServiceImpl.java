/*
 * Sets up, reports and removes Kerberos login for the server's database connection.
 * configureKerberos first proves that a Kerberos JDBC login works through checkDatabaseConnection.
 * It then runs a jython wsadmin script under WAS_HOME with the krb5.conf and jaas.conf paths, and
 * only on exit code 0 stores the settings through ConfigService and audits success.
 * removeKerberosConfiguration refuses while an ordinary pooled connection still opens, runs the
 * removal script, writes the static default realm and KDC back into krb5.conf and clears the
 * KerberosConfig store. getKerberosConfiguration combines realm and KDC from krb5.conf with the
 * principal and user held in the shared static KerberosConfig, and every method finds these files
 * in the kerberos folder under getAgentScriptsFilePath().
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.config.KerberosConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.KerberosConfigServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class KerberosConfigServiceImpl implements KerberosConfigServiceSpi {
    private static final String CLASS_NAME = KerberosConfigServiceImpl.class.getName();
    /**
     * Read from the environment once per instance and used both to locate the wsadmin script and
     * as the child process working directory.
     */
    private final String WAS_HOME = System.getenv("WAS_HOME");
    private ConfigService configService;
    private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
    private static KMSDebug debug = KMSDebug.getDebug();
    /**
     * Shared by all instances and set up by the first constructor that finds it null; because it
     * is assigned before init() runs, a failing init only logs a warning and later constructors
     * skip the block.
     */
    private static KerberosConfig kerberosConfig = null;
    /**
     * Together with realmName, these are the values removeKrbConfig writes into krb5.conf in place
     * of the realm and KDC currently found there.
     */
    private static String kdcServer = "kerberos.example.com";
    private static String realmName = "EXAMPLE.COM";

    /**
     * A ConfigService failure is traced and rethrown, so no instance ever exists without
     * configService; a KerberosConfig failure does not stop construction.
     */
    public KerberosConfigServiceImpl() throws KLMException {
        resource.setLocale(Locale.US);
        try {
            configService = ServiceFactory.getConfigService();
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "KerberosConfigServiceImpl()", e);
            throw e;
        }
        if (kerberosConfig == null) {
            try {
                kerberosConfig = KerberosConfig.getInstance();
                kerberosConfig.init();
            } catch (KLMException e) {
                debug.warning("config", CLASS_NAME, "Exception: " + e.getMessage(), e);
            }
        }        
    }

    /**
     * Reads krb5.conf into one string, rejoining lines with the platform separator, then rewrites
     * the whole file. replaceAll treats each old value as a regular expression, so a dot in a
     * realm or host matches any character.
     */
    private void modifyKrbConfig(String oldRealm, String newRealm, String oldKdcServer, String newKdcServer) throws KLMException {
        File krbFile = null;
        try {
            String kerberosFolderPath = MultiMasterAgentUtil.getAgentScriptsFilePath() + File.separator + "kerberos" + File.separator;
            krbFile = new File(kerberosFolderPath + "krb5.conf");

            FileReader fr = new FileReader(krbFile);
            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            String content = "";
            while(line != null) {
                content += line + System.lineSeparator();
                line = br.readLine();
            }
            
            // The order matters: with old KDC "kdc.corp.local", old realm "CORP.LOCAL" and new
            // values "kerberos.example.com" and "EXAMPLE.COM", the full host is replaced before
            // the lower-case realm; reversing the order would first turn it into "kdc.example.com"
            // and the KDC replacement would then find nothing.
            String newContent = content.replaceAll(oldRealm.toUpperCase(), newRealm.toUpperCase());
            newContent = newContent.replaceAll(oldKdcServer, newKdcServer);
            newContent = newContent.replaceAll(oldRealm.toLowerCase(), newRealm.toLowerCase());
            br.close();
            
            // FileWriter truncates the file before writing, so the reader is closed first and the
            // new content fully built in memory.
            FileWriter fw = new FileWriter(krbFile);
            fw.write(newContent);
            fw.close();
        } catch (FileNotFoundException e) {
            // A missing krb5.conf is reported with its path; all other failures are wrapped as
            // they are.
            throw new KLMException("CTGKM3562E", new Object[] {krbFile});
        } catch (IOException e) {
            throw new KLMException(e);
        } catch (Exception e) {
            throw new KLMException(e);
        }
    }

    private void removeKrbConfig() throws KLMException{
        String methodName = "removeKrbConfig()";
        debug.entry("config", CLASS_NAME, methodName);
        File krbFile = null;

        try {
            String kerberosFolderPath = MultiMasterAgentUtil.getAgentScriptsFilePath() + File.separator + "kerberos" + File.separator;
            krbFile = new File(kerberosFolderPath + "krb5.conf");

            // Properties parsing accepts krb5.conf lines such as "default_realm = X" after leading
            // whitespace, so the current realm and KDC come out as values; with several kdc lines
            // the last one wins.
            Properties props = new Properties();
            props.load(new FileReader(krbFile));
            String oldRealm = props.getProperty("default_realm");
            // If either key is absent the value is null, and the case conversion in
            // modifyKrbConfig fails, which the generic catch wraps in a KLMException.
            String oldKdcServer = props.getProperty("kdc");

            modifyKrbConfig(oldRealm, realmName, oldKdcServer, kdcServer);            
        } catch(FileNotFoundException e) {
            throw new KLMException("CTGKM3562E", new Object[] {krbFile});
        } catch(IOException e) {
            throw new KLMException(e);
        } catch(Exception e) {
            throw new KLMException(e);
        }
    }

	@Override
	public void configureKerberos(KLMUserSession user, String dbServiceName,
			String userId, String password, String wasUserName,
			String wasPassword) throws KLMException {

        String methodName = "configureKerberos(user, dbServiceName, userId, password, wasUser, wasPassword)";
		debug.entry("config", CLASS_NAME, methodName);
		String sklmInstallDir = null;
		int cmdRetCode = 0;

		try {
			// Runs before any script so that bad credentials stop the operation early: an
			// SQLException becomes CTGKM3573E, while a KLMException such as the admin-user
			// mismatch passes through unchanged.
			checkDatabaseConnection(userId, password, dbServiceName);
			cmdRetCode = 1;
		} catch (SQLException e2) {
			throw new KLMException("CTGKM3573E");
		}

		try {
			// A failure here is only logged and leaves sklmInstallDir null for the script path
			// below.
			sklmInstallDir = MultiMasterAgentUtil.getAgentScriptsFilePath();
		} catch (Exception e) {
			debug.error("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
		}
		try {
			String[] commandUpdateWAS;
			String kerberosFolderPath = MultiMasterAgentUtil
					.getAgentScriptsFilePath()
					+ File.separator + "kerberos" + File.separator;
			// Use the short path form so the path contains no spaces
			if (kerberosFolderPath.contains("Program Files")) {
				kerberosFolderPath = kerberosFolderPath.replace("Program Files",
						"Progra~1");
			}
			String krbConfPath = kerberosFolderPath + "krb5.conf";
			String jaasConfPath = kerberosFolderPath + "jaas.conf";

			if (TKLMUtil.isWindows()) {
				// After the script path, the service name, user, password and both configuration
				// file paths go to the script as positional arguments in this order.
				commandUpdateWAS = new String[] { WAS_HOME + "\\bin\\wsadmin.bat", "-lang", "jython", "-username",
						wasUserName, "-password", wasPassword, "-f", sklmInstallDir + "\\kerberos\\configureKrbInDataSource.py",
						dbServiceName, userId, password, krbConfPath, jaasConfPath };

				// The traced command masks both passwords with asterisks.
				debug.trace(
						"server",
						CLASS_NAME,
						methodName,
						"commandUpdateWAS : cmd /c \"\"" + WAS_HOME + "\\bin\\wsadmin.bat\" -lang jython -username "
								+ wasUserName + " -password " + "******** -f \"" + sklmInstallDir + "\\kerberos\\configureKrbInDataSource.py"
								+ "\" " + "******** \"");
			} else {
				commandUpdateWAS = new String[] { "sh", WAS_HOME + "/bin/wsadmin.sh", "-lang", "jython", "-username",
						wasUserName, "-password", wasPassword, "-f", sklmInstallDir + "/kerberos/configureKrbInDataSource.py",
						dbServiceName, userId, password, krbConfPath, jaasConfPath };

				debug.trace(
						"server",
						CLASS_NAME,
						methodName,
						"commandUpdateWAS : sh " + WAS_HOME + "/bin/wsadmin.sh -lang jython -username "
								+ wasUserName + " -password " + "******** -f " + sklmInstallDir + "/kerberos/configureKrbInDataSource.py"
								+ " " + "********");
			}

			ProcessBuilder processBuilder = new ProcessBuilder(commandUpdateWAS);
			// stderr is merged into stdout and both are discarded, so the child cannot stall on an
			// unread pipe while waitFor blocks until it exits.
			processBuilder.directory(new File(WAS_HOME + File.separatorChar + "bin"));
			processBuilder.redirectErrorStream(true);
			processBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			Process process = processBuilder.start();
			process.waitFor();
			// Any exception, including a failed start or an interrupted wait, is turned into
			// return code 1 by the catch below.
			cmdRetCode = process.exitValue();
		} catch (Exception e) {
			debug.error("server", CLASS_NAME, methodName,
					e.getLocalizedMessage(), e);
			cmdRetCode = 1;
		}

		// Settings are stored only after the script exits with 0; a failed update is logged and
		// rethrown wrapped, and no success audit is written.
		if (cmdRetCode == 0) {
			try {
				configService.updateConfig(user, "kerberos.isConfigured",
						"true", null, "Kerberos");
				configService.updateConfig(user,
						"kerberos.db2ServicePrincipal", dbServiceName, null,
						"Kerberos");
				configService.updateConfig(user, "kerberos.UserId", userId,
						null, "Kerberos");
				configService.updateConfig(user, "kerberos.UserPassword",
						password, null, "Kerberos");
			} catch (KLMException e1) {
				debug.error("server", CLASS_NAME, methodName,
						e1.getLocalizedMessage(), e1);
				throw new KLMException(e1);
			}
            TKLMUtil.auditRuntimeEventSuccess(this,
                    "Configure Kerberos", "Server", resource
                            .getString("CTGKM3561I"));
		} else {
            // A nonzero script result stores nothing and fails with CTGKM3563E.
            throw new KLMException("CTGKM3563E");
		}
	}
		
	@Override
	public void removeKerberosConfiguration(KLMUserSession user, String wasUserName,
			String wasPassword) throws KLMException {
		String methodName = "removeKerberosConfiguration(user, wasUser, wasPassword)";
		String sklmInstallDir = null;
		int cmdRetCode = 1;
		Connection conn = null;
		// Removal is refused while the regular database connection still works
		try {
			// Only TklmDataStoreException counts as "no connection"; if a connection is obtained,
			// the finally block closes it and throws CTGKM3576E before any script runs.
			conn = ConnectionFactory.getInstance().getConnection();
		} catch (TklmDataStoreException e1) {
			debug.trace("server", CLASS_NAME, methodName, "Connection failed. Continue executing the rest");
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					debug.error("server", CLASS_NAME,
							methodName, e.getLocalizedMessage(), e);
				}
				throw new KLMException("CTGKM3576E");
			}
		}

		try {
			sklmInstallDir = MultiMasterAgentUtil.getAgentScriptsFilePath();
		} catch (Exception e) {
			debug.error("server", CLASS_NAME,
					methodName, e.getLocalizedMessage(), e);
		}
		try {
			String[] commandUpdateWAS;
			// The removal script gets no arguments beyond the WAS credentials and its own path.
			if (TKLMUtil.isWindows()) {
				commandUpdateWAS = new String[] { WAS_HOME + "\\bin\\wsadmin.bat", "-lang", "jython", "-username",
						wasUserName, "-password", wasPassword, "-f", sklmInstallDir + "\\kerberos\\removeKrbConfig.py" };
				debug.trace(
						"server",
						CLASS_NAME,
						methodName,
						"commandUpdateWAS : cmd /c \"\"" + WAS_HOME + "\\bin\\wsadmin.bat\" -lang jython -username "
								+ wasUserName + " -password " + "******** -f \"" + sklmInstallDir + "\\kerberos\\configureKrbInDataSource.py"
								+ "\" " + "******** \"");
			} else {
				commandUpdateWAS = new String[] { "sh", WAS_HOME + "/bin/wsadmin.sh", "-lang", "jython", "-username",
						wasUserName, "-password", wasPassword, "-f", sklmInstallDir + "/kerberos/removeKrbConfig.py" };
				debug.trace(
						"server",
						CLASS_NAME,
						methodName,
						"commandUpdateWAS : sh " + WAS_HOME + "/bin/wsadmin.sh -lang jython -username "
								+ wasUserName + " -password " + "******** -f " + sklmInstallDir + "/kerberos/configureKrbInDataSource.py"
								+ " " + "********");
			}

			ProcessBuilder processBuilder = new ProcessBuilder(commandUpdateWAS);
			processBuilder.directory(new File(WAS_HOME + File.separatorChar + "bin"));
			processBuilder.redirectErrorStream(true);
			processBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			Process process = processBuilder.start();
			process.waitFor();
			cmdRetCode = process.exitValue();
		} catch (Exception e) {
			debug.error("server", CLASS_NAME,
					methodName, e.getLocalizedMessage(), e);
			cmdRetCode = 1;
		}

		if (cmdRetCode == 0) {
			// If resetting krb5.conf throws, the exception leaves the method before removeAll
			// runs, so the stored settings stay in place and no audit is written.
			removeKrbConfig();
			KerberosConfig krbConfig = KerberosConfig.getInstance("com.ibm.tklm.common.config.KerberosConfigImpl");
			krbConfig.removeAll();

            TKLMUtil.auditRuntimeEventSuccess(this,
            		"Configure Kerberos", "Server", resource
                        .getString("CTGKM3564I"));			
		} else {
            // A nonzero exit or any exception while running the script is audited as a failure
            // before it is thrown.
            TKLMUtil.auditRuntimeEventFailure(this,
                    "Configure Kerberos", "Server", resource
                            .getString("CTGKM3563E"));
            throw new KLMException("CTGKM3563E");
		}
	}

	/**
	 * Returns an empty map when PropertyChecker reports Kerberos as not set up, but krb5.conf is
	 * still read first, so a missing file yields CTGKM3566E even then. Callers must use the map
	 * keys exactly as written here.
	 */
	@Override
	public HashMap<String, String> getKerberosConfiguration(KLMUserSession user)
			throws KLMException {
		String methodName = "getKerberosConfiguration(KLMUserSession)";
		// This local kdcServer hides the static default field of the same name inside this method.
		String realm, kdcServer;
		HashMap<String, String> config = new HashMap<String, String>();

        try {
			String kerberosFolderPath = MultiMasterAgentUtil.getAgentScriptsFilePath() + File.separator + "kerberos" + File.separator;
            File krbFile = new File(kerberosFolderPath + "krb5.conf");
            Properties props = new Properties();
			props.load(new FileReader(krbFile));

			realm = props.getProperty("default_realm");
			kdcServer = props.getProperty("kdc");

			if (PropertyChecker.isKerberosConfigured()) {
				config.put("dbServiceName", (String) kerberosConfig.get("kerberos.db2ServicePrincipal"));
				config.put("userId", (String) kerberosConfig.get("kerberos.UserId"));
				config.put("kdcServerHostame", kdcServer);
				config.put("realmName", realm); 
			}
		} catch (Exception e) {
			debug.error("server", CLASS_NAME, methodName  , e.getLocalizedMessage(), e);
			throw new KLMException("CTGKM3566E");
		}
		return config;
	}


	/**
	 * Opens one Kerberos-authenticated JDBC connection and closes it at once, only to prove the
	 * credentials and service principal work.
	 */
	private void checkDatabaseConnection(String userId, String password, String dbServiceName) throws KLMException, SQLException {
		String methodName = "checkDatabaseConnection( userId, password, dbServiceName)";

		Properties props = null;
		try {
			props = TKLMUtil.getSKLMProperties();
		} catch (Exception e) {
			debug.error("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
		}
		String connectionString = "jdbc:db2://"
				+ props.getProperty("Hostname") + ":"
				+ props.getProperty("TKLM_DB_PORT") + "/"
				+ props.getProperty("TKLM_DB_NAME");
		Properties connProperties = new Properties();

		// The user must match TKLM_DB_ADMIN, ignoring case, or CTGKM3572E is thrown before any
		// connection attempt.
		if (!userId.equalsIgnoreCase(props.getProperty("TKLM_DB_ADMIN"))) {
			throw new KLMException("CTGKM3572E");
		}
		connProperties.put("user", userId);
		connProperties.put("password", password); 
		connProperties.put("kerberosServerPrincipal",dbServiceName);
		connProperties.put("securityMechanism", new String("11")); 

        String kerberosDir = null;
        try {
            kerberosDir = MultiMasterAgentUtil.getAgentScriptsFilePath() + File.separator + "kerberos" + File.separator;
        } catch (Exception e) {
        	debug.error("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
        }

        // These are JVM-wide system properties, so they affect every later Kerberos login in the
        // process and stay set after this method returns.
        System.setProperty("java.security.krb5.conf", kerberosDir + "krb5.conf");
        System.setProperty("java.security.auth.login.config",kerberosDir + "jaas.conf"); 

		Connection conn = null;
		try {
			Class.forName("com.ibm.db2.jcc.DB2Driver"); 
			conn = DriverManager.getConnection(connectionString, connProperties);
		} catch (ClassNotFoundException e) {
			debug.error("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
		} catch (SQLException e) {
			debug.error("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			// Rethrown so configureKerberos can map it to CTGKM3573E.
			throw e;
		} finally {
			// Set in finally, so it happens whether the connection attempt succeeded or failed.
			ConnectionFactory.restrictAccess = true;
			if (conn != null) {
				try{
				conn.close();
				} catch (SQLException e1) {
					debug.error("server", CLASS_NAME,
							methodName, e1.getLocalizedMessage(), e1);
				}
			}
		}
		debug.trace("server", CLASS_NAME, methodName, "Got DB connection with the specified kerberos properties"); 
	}	
	
}
