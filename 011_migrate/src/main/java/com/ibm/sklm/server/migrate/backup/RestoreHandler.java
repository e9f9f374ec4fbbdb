/*
 * Restores a backup jar into this server. The manifest is read into a Backup descriptor. The
 * decryption key comes either from the manifest's identifier, when the HSM process type is used,
 * or from a password-protected JCEKS keystore inside the jar. A known property in an extracted
 * config file then confirms the password before anything is overwritten. The restore method runs
 * the stages in a fixed order: database items, configuration files with a local-setting merge and
 * rekeying, keystores, multi-master instance passwords and rollover tasks, each guarded by markers
 * in a RestoreStatus file. One shared instance holds the per-run state (archive, temp directory,
 * descriptor, key and password), which initialize and checkPreconditions fill and cleanup clears,
 * so the private helpers only work after those two have run.
 */
package com.ibm.sklm.server.migrate.backup;

import com.ibm.sklm.server.migrate.db.backup.DBBackup;
import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.sklm.server.migrate.manifest.schema.InfoType;
import com.ibm.sklm.server.migrate.manifest.schema.KLMType;
import com.ibm.sklm.server.migrate.manifest.schema.SourceOSType;
import com.ibm.sklm.server.migrate.v2v.backup.RestoreHandlerInterface;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.config.ReplicationConfig;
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
import com.ibm.tklm.mbeanclient.KLMConstants;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.backup.BackupRestoreUtils;
import com.ibm.tklm.server.db.DataStoreConfig;
import com.ibm.tklm.server.db.Restore;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.TimerServiceLocal;
import com.ibm.tklm.server.scheduler.SchedulerService;
import com.ibm.tklm.server.scheduler.TaskDueDateComparator;
import com.ibm.tklm.server.wsadmin.WebsphereAdminAdapter;
import com.ibm.websphere.security.CustomRegistryException;
import com.ibm.websphere.security.WSSecurityException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.security.Key;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.Attributes.Name;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.ejb.Timer;
import javax.security.auth.Subject;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

public class RestoreHandler implements BackupType, RestoreHandlerInterface {

	/**
	 * Filled by initialize from BackupRestoreUtils.isDatabaseBackupDisabled. When true, restore
	 * skips restoreDatabase entirely and cleanup only traces the fact.
	 */
	private boolean disableDatabaseBackup = false;
	private static final String CLASS_NAME = RestoreHandler.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Guarded by this instance's monitor. restore checks and sets it under the lock, and only the
	 * innermost finally of restore clears it, so a second caller gets CTGKM0903W until cleanup has
	 * fully finished.
	 */
	private boolean isRunning = false;
	/**
	 * Reset at the start of each restore and again by migrateSKLMConfigData. It becomes true when
	 * a restart-sensitive property changes or when the internal keystore file is replaced. The
	 * keystore step runs after the config merge, so a true set there is never overwritten within
	 * one run.
	 */
	private boolean isRestartrequired = false;
	/**
	 * Ordinal of KLMConstants.RESTORE_PROGRESS, advanced by restore as each stage begins. In the
	 * finally block it goes to CLEANUP, cleanup drops it to IDLE, and the innermost finally leaves
	 * it at COMPLETED, which is what pollers see after a run.
	 */
	private int progress = KLMConstants.RESTORE_PROGRESS.IDLE.ordinal();
	/**
	 * Holds -1 until a run ends, then the SUCCESS or FAILURE ordinal of
	 * KLMConstants.BACKUP_RESTORE_RESULT. Each new run resets it to -1 under the lock.
	 */
	private int result = -1;
	/**
	 * Set by restoreDatabase when any file in the temp directory has KMT_SCH or
	 * KMT_CHANGESET_TRACK in its name. For incremental replication restores, cleanup recreates
	 * scheduler tasks only when this is true.
	 */
	private boolean recreateSchedulerTasksFlag = false;
	private String restoreFilePath = null;
	private String restoreId = null;
	/**
	 * Char copy of the caller's password, or null. It opens the embedded backup keystore and is
	 * passed to every JarFileUtils.extract call. It is also the fallback secret in
	 * decryptKeystorePasswordByBackupKey when no key was recovered.
	 */
	private char[] encryptionPassword = null;
	private Date startTime = null;
	/**
	 * Taken from the manifest BACKUP_TIMESTAMP in initialize. cleanup does not clear it, so
	 * getBackupTimeStamp still answers after a run until the next restore replaces it.
	 */
	private Date backupTimeStamp = null;

	/**
	 * Not synchronized; it returns whatever the last initialize stored, or null before the first
	 * restore.
	 */
	public Date getBackupTimeStamp() {
		return this.backupTimeStamp;
	}

	/**
	 * Archive being restored, set from restoreFilePath in initialize and nulled by cleanup. Every
	 * extraction step reopens it as a JarFile.
	 */
	private File restoreFile = null;
	// The directory where the jar file is extracted
	private File tempDirFile = null;

	// The backup metadata
	private Backup backupInfo = null;
	// The key used to decrypt the archive
	private Key backupKey = null;

	/**
	 * Pattern for the FILE-DATE manifest attribute: year.month.day, 24-hour time with seconds,
	 * then an RFC 822 numeric zone offset such as +0000.
	 */
	private final static String DATE_FORMAT = "yyyy.MM.dd HH:mm:ssZ";

	/**
	 * Single shared instance. All per-run state sits in instance fields, which is why isRunning
	 * allows only one restore at a time.
	 */
	private static RestoreHandler theInstance = null;

	private static PropertyResource resource = null;

	public static final String CTGKM0908E = "CTGKM0908E";

	/**
	 * JNDI name passed to WebsphereAdminAdapter.startScheduler at the end of every run.
	 */
	private static final String TKLM_SCHEDULER_JNDI_NAME = "sched/sklmScheduler";
	/**
	 * Main datasource. startDB2Resources resumes it, although this class only ever pauses the
	 * scheduler datasource.
	 */
	private static final String TKLM_DATASOURCE_NAME = "SKLM DataSource";
	/**
	 * Scheduler XA datasource, paused before a database-dependent restore and resumed in the
	 * finally block of restore.
	 */
	private static final String TKLM_SCHEDULER_XA_DATASOURCE_NAME = "SKLM scheduler XA Datasource";

	public static final String PROP_PKCS11_CONFIG_FILE = "pkcs11.config";

	/**
	 * Config key that switches on the container user check in checkPreconditions. It also keeps
	 * its local value when SKLMConfig.properties is merged.
	 */
	private static final String AUTHORIZATION_RESTORE = "enableAuthorizationRestore";

	public static final String CTGKM0904W = "CTGKM0904W";

	public static final String CTGKM0906E = "CTGKM0906E";

	public static final String CTGKM0907E = "CTGKM0907E";

	public static final String CTGKM0909E = "CTGKM0909E";

	/**
	 * Keys compared between the local and the merged SKLMConfig.properties in
	 * migrateSKLMConfigData. A difference in any one of them sets isRestartrequired.
	 */
	public static final String[] configPropertiesRequiredRestart = { "KMIPListener.ssl.port", "KMIPListener.ssl.protocols", "browse.restricted",
			"browse.root.dir", "fips", "suiteB", "Transport.ssl.vulnerableciphers", "Transport.ssl.vulnerableciphers.patterns",
			"TransportListener.ssl.ciphersuites", "TransportListener.ssl.port", "TransportListener.ssl.protocols",
			"TransportListener.ssl.timeout", "TransportListener.tcp.port", "TransportListener.tcp.timeout", "rest.user.inactive_time",
			"config.keystore.ssl.certalias" };

	private RestoreHandler() {
	}

	/**
	 * Creates the shared instance on first use; later calls return the same object.
	 */
	public static RestoreHandler getInstance() {
		if (theInstance == null) {
			theInstance = new RestoreHandler();
		}
		return theInstance;
	}

	@Override
	public synchronized boolean isRunning() {
		return this.isRunning;
	}

	/**
	 * Not synchronized; callers read it after restore returns to learn whether the server needs a
	 * restart.
	 */
	public boolean isRestartrequired() {
		return isRestartrequired;
	}

	@Override
	public synchronized int getProgress() {
		return this.progress;
	}

	/**
	 * The task id is not consulted. This returns the result of the latest run, or -1 while one is
	 * in progress.
	 */
	@Override
	public synchronized int getResult(String restoreTaskId) {
		return this.result;
	}

	@Override
	public String getRestoreFilePath() {
		return this.restoreFilePath;
	}

	static {
		// Message bundle fixed to the US locale and used only to format the texts written to the
		// debug trace. The exceptions carry the message id and arguments instead.
		resource = new PropertyResource("com.ibm.tklm.messages.");
		resource.setLocale(Locale.US);
	}

	/**
	 * Defaults for the short restore overloads. The full overload stores its arguments in these
	 * fields, so a later short call reuses the standalone flag, connection and schema of the
	 * previous full call.
	 */
	private boolean isStandalone = false;
	private Connection conn = null;
	private String databaseSchema = "";

	/**
	 * Non-incremental restore that uses the stored mode and connection fields.
	 */
	@Override
	public int restore(String restoreId, String restoreFilePath, String password) throws com.ibm.tklm.common.exception.KLMException {
		return restore(restoreId, restoreFilePath, password, isStandalone, conn, databaseSchema, false);
	}

	/**
	 * Same as the three-argument form, but the caller chooses incremental replication. That mode
	 * skips the global lock and replaces keystores and recreates scheduler tasks only when the
	 * archive calls for it.
	 */
	public int restore(String restoreId, String restoreFilePath, String password, boolean isIncrementalReplication)
			throws com.ibm.tklm.common.exception.KLMException {
		return restore(restoreId, restoreFilePath, password, isStandalone, conn, databaseSchema, isIncrementalReplication);
	}

	/**
	 * Restore with an explicit mode, connection and schema. These values are stored and become the
	 * defaults for later short calls.
	 */
	public int restore(String restoreId, String restoreFilePath, String password, boolean isStandalone, Connection conn, String databaseSchema)
			throws com.ibm.tklm.common.exception.KLMException {
		return restore(restoreId, restoreFilePath, password, isStandalone, conn, databaseSchema, false);
	}

	/**
	 * Every restore goes through here. It returns the result ordinal on success; on any failure it
	 * sets result to FAILURE and throws KLMException.
	 */
	public int restore(String restoreId, String restoreFilePath, String password, boolean isStandalone, Connection conn, String databaseSchema,
			boolean isIncrementalReplication) throws com.ibm.tklm.common.exception.KLMException {
		this.isStandalone = isStandalone;
		this.conn = conn;
		this.databaseSchema = databaseSchema;
		isRestartrequired = false;
		recreateSchedulerTasksFlag = false;
		startTime = new Date();
		Object[] params = { restoreId, restoreFilePath };
		// Read before anything is restored, so the current multi-master instance rows, with
		// decrypted passwords, can be written back by updateMMInstance after the database has been
		// replaced.
		Collection<KMTMultiMasterInstance> instances = getInstancesFromDb();
		RestoreStatus restoreStatus = RestoreStatus.getInstance();
		debug.entry("klmapi", CLASS_NAME, "restore", params);

		// Locks are taken in a fixed order: the shared string literal first, then this instance.
		// The first check refuses to start while BackupHandler reports a running backup
		// (CTGKM0904W); the second refuses while another restore runs (CTGKM0903W).
		synchronized ("BACKUP_RESTORE_LOCK") {
			if (BackupHandler.getInstance().isRunning()) {
				String messageId = CTGKM0904W;
				Object[] args = null;
				debug.trace("klmapi", CLASS_NAME, "restore", resource.getFormattedString(messageId, args));
				throw new com.ibm.tklm.common.exception.KLMException(messageId, args);
			}
			synchronized (this) {
				if (isRunning()) {
					String messageId = "CTGKM0903W";
					Object[] args = null;
					debug.trace("klmapi", CLASS_NAME, "restore", resource.getFormattedString(messageId, args));
					throw new com.ibm.tklm.common.exception.KLMException(messageId, args);
				}
				this.restoreId = restoreId;
				this.restoreFilePath = restoreFilePath;
				this.isRunning = true;

				// A null password is accepted here. getBackupKey then rejects it with CTGKM0944E
				// unless the backup uses the HSM process type.
				this.encryptionPassword = (password != null) ? password.toCharArray() : null;
				// Clearing the key ensures a key from an earlier run is never used; getBackupKey
				// fills it during checkPreconditions.
				this.backupKey = null;
				result = -1;
			}
		}

		debug.trace("KLMLOCKS", CLASS_NAME, "restore", "acquire backupRestoreWriteLock lock");
		try {
			// Incremental replication restores do not take the global write lock. The unlock in
			// the finally block is guarded by the same flag, so lock and unlock stay paired.
			if (!isIncrementalReplication) {
				KLMLock.backupRestoreWriteLock.tryLock();
			}
			// Stays true for the whole run. Steps that need their own pooled connection lower it
			// briefly and raise it again, and the finally block always leaves it false.
			ConnectionFactory.restrictAccess = true;

			this.progress = KLMConstants.RESTORE_PROGRESS.INITIALIZE.ordinal();
			// initialize must come first because checkPreconditions and every later stage read
			// restoreFile, tempDirFile and backupInfo. checkPreconditions must precede the other
			// stages because it recovers backupKey and verifies the password.
			initialize();

			checkPreconditions();

			// If this is a database dependent backup, then stop all DB2
			// resources...
			// but only at this point in the initialization once all of the
			// errors that are likely to have occurred take place.
			if (isDatabaseDependentBackup()) {
				// Only the scheduler XA datasource is paused here. The finally block resumes it
				// whether or not this line ran.
				stopDB2ResourcesAndScheduler();
			}

			String fileName = restoreFile.getName();
			// Each stage below writes a starting marker, runs only if its completion marker is not
			// already in the status, and then writes the completion marker.
			restoreStatus.init(fileName + RestoreStatus.extension);
			this.progress = KLMConstants.RESTORE_PROGRESS.RESTORE_DATABASE.ordinal();

			if (disableDatabaseBackup) {
				debug.trace("klmapi", CLASS_NAME, "restore", "-> Database restore disabled");
			} else {
				restoreDatabase(isIncrementalReplication);
			}

			this.progress = KLMConstants.RESTORE_PROGRESS.RESTORE_CONFIG_FILES.ordinal();
			restoreStatus.updateStatusFile("Restoring configuration files");
			if (!restoreStatus.isExists("Restored configuration files")) {
				// Rekeying must follow the config extraction because it reads the restored main
				// and replication config files and rewrites their values under the target keys.
				restoreConfigurationFiles();
				rekeyKeystorePasswordWithTargetPackets();
				rekeyReplicationBackupPasswordWithTargetPackets();
			}
			restoreStatus.updateStatusFile("Restored configuration files");

			try {
				// Any failure to notify the keystore interface becomes a plain KLMException. The
				// outer catch rethrows that unchanged instead of wrapping it in CTGKM0907E.
				KSKeyStoreInterface ksinterface = KSKeyStoreInterface.getInstance();
				ksinterface.keystoreChanged();
			} catch (Exception e1) {
				debug.trace("klmapi", CLASS_NAME, "restore", e1.toString());
				throw new KLMException("Shadow keystore not initialized.");
			}

			// True for every full restore, and for an incremental one only when the archive holds
			// a keystore item other than backupKeyStore.jceks. In those cases the old
			// tklmKeystore.jceks is deleted before extraction and a restart is flagged.
			if (!isIncrementalReplication || (isIncrementalReplication && isKeystoresFileUpdated())) {
				cleanUpPreviousInternalKeystoreFile();
				isRestartrequired = true;
			}
			this.progress = KLMConstants.RESTORE_PROGRESS.RESTORE_KEYSTORES.ordinal();
			restoreStatus.updateStatusFile("Restoring Keystore");
			if (!restoreStatus.isExists("Restored Keystore")) {
				restoreKeystores();
			}
			restoreStatus.updateStatusFile("Restored Keystore");
			// Once keystore files on disk have changed, cached encryptors are dropped so later
			// lookups build new ones.
			EncryptorFactory.clearEncryptorCache();

			restoreStatus.updateStatusFile("Updating MM instances");
			// Lowered because updateMMInstance may take a connection from ConnectionFactory when
			// no explicit connection was supplied.
			ConnectionFactory.restrictAccess = false;
			if (!restoreStatus.isExists("MM instance updated")) {
				updateMMInstance(instances);
			}
			ConnectionFactory.restrictAccess = true;
			restoreStatus.updateStatusFile("MM instance updated");

			restoreStatus.updateStatusFile("Restoring rollover tasks");
			if (!restoreStatus.isExists("Rollover tasks restored")) {
				restoreRolloverTasks();
			}
			restoreStatus.updateStatusFile("Rollover tasks restored");
			// SUCCESS is recorded only after every stage has returned. The status file is closed
			// and cleared only on this path; a failed run calls neither.
			this.result = KLMConstants.BACKUP_RESTORE_RESULT.SUCCESS.ordinal();
			restoreStatus.close();
			restoreStatus.clenaup();
		} catch (Throwable th) {
			this.result = KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal();
			if (th instanceof KLMException) {
				throw (KLMException) th;
			}
			String messageId = CTGKM0907E;
			Object[] args = { restoreFilePath, th.getMessage() };
			debug.trace("klmapi", CLASS_NAME, "restore", th);
			debug.trace("klmapi", CLASS_NAME, "restore", resource.getFormattedString(messageId, args));
			throw new com.ibm.tklm.common.exception.KLMException(messageId, args);
		} finally {
			// Runs after success or failure, including failures in initialize before any
			// datasource was paused. Resuming datasources, cleanup and starting the scheduler
			// happen in that order under the instance lock.
			synchronized (this) {
				try {
					// Re-activate the DB2 resources that were paused so that
					// restore could take place...
					this.progress = KLMConstants.RESTORE_PROGRESS.CLEANUP.ordinal();
					startDB2Resources();
					ConnectionFactory.restrictAccess = false;
					cleanup(isIncrementalReplication);
					debug.trace("klmapi", CLASS_NAME, "restore", "restart the scheduler");
					startScheduler();
					debug.trace("klmapi", CLASS_NAME, "restore", "scheduler starts");
				} catch (Throwable th) {
					th.printStackTrace();
				} finally {
					// isRunning is cleared only here, after cleanup, so a new restore cannot begin
					// while temp files and fields are still being reset.
					this.progress = KLMConstants.RESTORE_PROGRESS.COMPLETED.ordinal();
					this.isRunning = false;
					ConnectionFactory.restrictAccess = false;
				}
				Date endTime = new Date();
				debug.trace("klmapi", CLASS_NAME, "restore", "Total time: {0} seconds",
						new Object[] { ((double) (endTime.getTime() - startTime.getTime())) / 1000 });
				debug.exit("klmapi", CLASS_NAME, "restore", this.result);
			}
			debug.trace("KLMLOCKS", CLASS_NAME, "restore", "release backupRestoreWriteLock lock");
			if (!isIncrementalReplication) {
				KLMLock.backupRestoreWriteLock.unlock();
			}

		}
		return this.result;
	}

	/**
	 * Replays the rollover tasks saved in the archive's SCHEDULER items as new timers. Standalone
	 * runs skip this entirely.
	 */
	private void restoreRolloverTasks() throws com.ibm.tklm.common.exception.KLMException {
		final String METHOD_NAME = "restoreRolloverTasks";
		if (!isStandalone) {
			// The environment variable picks which task table counts as live. Inside a container
			// KMT_SCH_TASK is emptied and KMT_TIMER_TASK is checked; otherwise KMT_TIMER_TASK is
			// emptied and KMT_SCH_TASK is checked. If the checked table already has a row, the
			// method returns without replaying anything.
			String isRunninInsideContainer = System.getenv("IS_RUNNING_IN_CONTAINER");
			if ("true".equalsIgnoreCase(isRunninInsideContainer)) {
				// Access is lowered only long enough to obtain the connection; the SQL runs after
				// it is raised again.
				ConnectionFactory.restrictAccess = false;
				Connection conn = ConnectionFactory.getInstance().getConnection();
				ConnectionFactory.restrictAccess = true;
				try {
					Statement stmt = conn.createStatement();
					stmt.execute("DELETE FROM KMT_SCH_TASK");
					String sql = "Select * from KMT_TIMER_TASK";
					ResultSet rs = stmt.executeQuery(sql);
					if (rs.next()) {
						return;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					try {
						conn.close();
					} catch (SQLException e) {
						// ignore
					}
				}
			} else {
				ConnectionFactory.restrictAccess = false;
				Connection conn = ConnectionFactory.getInstance().getConnection();
				ConnectionFactory.restrictAccess = true;
				try {
					Statement stmt = conn.createStatement();
					stmt.execute("DELETE FROM KMT_TIMER_TASK");
					String sql = "Select * from KMT_SCH_TASK";
					ResultSet rs = stmt.executeQuery(sql);
					if (rs.next()) {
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
			// Every SCHEDULER item is extracted to the config directory and read line by line.
			List<FileType> items = backupInfo.getFiles();
			try {
				for (FileType fs : items) {
					if (fs.getType().equals(BackupType.ITEM_TYPE.SCHEDULER.name())) {

						FileType schedulerFile = fs;
						String destFile = resolveDestinationForSchedulerFile(schedulerFile);
						// Extract the file!
						JarFile jarFile = null;
						try {
							jarFile = new JarFile(restoreFile);
						} catch (IOException e) {
							debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e.getMessage());
						}
						JarFileUtils.extract(jarFile, schedulerFile, destFile, encryptionPassword, tempDirFile,
								backupInfo.getInfo().getAlgorithm(), backupKey);
						File f = new File(destFile);
						TimerServiceLocal timerServiceLocal = APIUtil.getTimerService();
						// Reading stops at the end of the file or at the first empty line, so any
						// lines after a blank one are ignored.
						BufferedReader ins = new BufferedReader(new FileReader(f));
						String task = ins.readLine();
						boolean exists = false;
						while (task != null && !task.isEmpty()) {
							// All double quotes are removed before splitting on commas. Fields are
							// then taken by position: 0 is the task id, 1 the name, 4 the
							// effective date as yyyy-MM-dd and 6 the details.
							task = task.replace("\"", "");
							String[] data = task.split(",");
							String taskId = data[0];
							String taskName = data[1];
							String effectiveDate = data[4];
							String details = data[6];

							// The name is split on '|' and its second part is the task type; a
							// name "RollOverTask|T" gives type "T". The name must contain a '|',
							// or indexing the second part throws.
							String taskNames[] = taskName.split("\\|");
							String taskType = taskNames[1];
							Date effectiveDateFormatted = new SimpleDateFormat("yyyy-MM-dd").parse(effectiveDate);
							// Timers are listed again for each line, so a timer created for an
							// earlier line counts in the duplicate check for later lines.
							Collection<Timer> timers = timerServiceLocal.listAllTimers();

							for (Timer existingTask : timers) {
								if (existingTask.getInfo() instanceof KLMSchedulerTask) {
									KLMSchedulerTask schedulerTask = (KLMSchedulerTask) existingTask.getInfo();

									// The device type is the text after the first '&' in the
									// details, so "a&LTO" gives "LTO". With no '&', indexOf
									// returns -1, so the whole string is used.
									String taskDeviceType = details.substring(details.indexOf("&") + 1);
									String existingDetails = schedulerTask.getDetails();
									String existingDeviceType = existingDetails.substring(existingDetails.indexOf("&") + 1);
									// A saved task matches an existing timer when the start date,
									// task type and device type (compared ignoring case) all
									// agree. Matching lines are skipped, so replaying the same
									// file twice creates no duplicates.
									if (effectiveDateFormatted.equals(schedulerTask.getStartTime())
											&& taskType.equals(schedulerTask.getTaskType()) && taskDeviceType.equalsIgnoreCase(existingDeviceType)) {
										exists = true;
										break;
									}
								}
							}
							if (exists) {
								exists = false;
								task = ins.readLine();
							} else {
								// A new timer keeps the saved task id and details. Its name is
								// always "RollOverTask", and its start time is midnight of the
								// effective date in the default time zone.
								KLMSchedulerTask klmSchedulerTask = new KLMSchedulerTask();
								klmSchedulerTask.setName("RollOverTask");
								klmSchedulerTask.setTaskType(taskType);
								klmSchedulerTask.setDetails(details);
								klmSchedulerTask.setStartTime(new SimpleDateFormat("yyyy-MM-dd").parse(effectiveDate));
								klmSchedulerTask.setTaskId(taskId);
								timerServiceLocal.createTimer(klmSchedulerTask);
								task = ins.readLine();
							}

						}
						ins.close();

					}
				}
			} catch (IOException e) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e.getMessage());
				throw new com.ibm.tklm.common.exception.KLMException(e);
			} catch (ParseException e) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e.getMessage());
				throw new com.ibm.tklm.common.exception.KLMException(e);
			} catch (KLMException ex) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, ex.getMessage());
				throw ex;
			}

		}
	}

	/**
	 * Converts the backup-key-protected secrets in the restored main config into the form used on
	 * this server. For each of four source keys that is present, the value is decrypted by
	 * decryptKeystorePasswordByBackupKey, passed through operation1 of the KEYSTORE password
	 * handler and stored under its target key. Source keys stay in the file, and absent ones leave
	 * their target untouched.
	 */
	private void rekeyKeystorePasswordWithTargetPackets() throws com.ibm.tklm.common.exception.KLMException {
		debug.entry("replication", CLASS_NAME, "rekeyKeystorePasswordWithTargetPackets");
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			String propertiesFilePath = TKLMUtil.getConfigFile();
			Properties props = new Properties();
			fis = new FileInputStream(propertiesFilePath);
			props.load(fis);

			String tempBackupKeyEncryptedPassword = props.getProperty("tklm.backupkey.enc.password");
			String tempHsmPin = props.getProperty("tklm.backupkey.hsm.pin.obfuscated");
			String tempTSPassword = props.getProperty("tklm.backupkey.ts.password");
			String tempMMSynchronizingBackupPasswordObf = props.getProperty("tklm.data.synchronizing.backup.password");

			PasswordHandler passwordHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);

			String decryptedPassword = null;
			String decryptedPin = null;
			String decryptedTSPassword = null;
			String decryptedMMSynchronizingBackupPassword = null;

			if (tempBackupKeyEncryptedPassword != null) {
				decryptedPassword = decryptKeystorePasswordByBackupKey(tempBackupKeyEncryptedPassword);
			}

			if (tempHsmPin != null) {
				decryptedPin = decryptKeystorePasswordByBackupKey(tempHsmPin);
			}

			if (tempTSPassword != null) {
				decryptedTSPassword = decryptKeystorePasswordByBackupKey(tempTSPassword);
			}

			if (tempMMSynchronizingBackupPasswordObf != null) {
				decryptedMMSynchronizingBackupPassword = decryptKeystorePasswordByBackupKey(tempMMSynchronizingBackupPasswordObf);
			}

			String rekeyedPassword = null;
			String rekeyedHSMPin = null;
			String rekeyedTSPassword = null;
			String rekeyedMMSynchronizingBackupPassword = null;

			if (decryptedPassword != null) {
				rekeyedPassword = passwordHandler.operation1(decryptedPassword);
			}

			if (decryptedPin != null) {
				rekeyedHSMPin = passwordHandler.operation1(decryptedPin);
			}

			if (decryptedTSPassword != null) {
				rekeyedTSPassword = passwordHandler.operation1(decryptedTSPassword);
			}

			if (decryptedMMSynchronizingBackupPassword != null) {
				rekeyedMMSynchronizingBackupPassword = passwordHandler.operation1(decryptedMMSynchronizingBackupPassword);
			}

			if (rekeyedPassword != null) {
				props.put("tklm.encryption.password", rekeyedPassword);
			}

			if (rekeyedHSMPin != null) {
				props.put("pkcs11.pin.obfuscated", rekeyedHSMPin);
			}

			if (rekeyedTSPassword != null) {
				props.put("tklm.ts.password", rekeyedTSPassword);
			}

			if (rekeyedMMSynchronizingBackupPassword != null) {
				props.put("data.synchronizing.backup.password.obf",
						rekeyedMMSynchronizingBackupPassword);
			}

			// The file is rewritten in place through Properties.store. That writes the header
			// comment and a timestamp line but drops the file's original comments and key order.
			fos = new FileOutputStream(propertiesFilePath);
			props.store(fos, "Writing rekeyed password/PIN back in properties file");

			// Reloading makes Config serve the rewritten values to later stages and to other
			// callers.
			Config.getInstance().reload();

		} catch (Exception e) {
			e.printStackTrace();
			throw new com.ibm.tklm.common.exception.KLMException(e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		debug.exit("replication", CLASS_NAME, "rekeyKeystorePasswordWithTargetPackets");
	}

	private void rekeyReplicationBackupPasswordWithTargetPackets() throws com.ibm.tklm.common.exception.KLMException {
		debug.entry("replication", CLASS_NAME, "rekeyReplicationBackupPasswordWithTargetPackets");
		FileInputStream fis = null;
		FileOutputStream fos = null;
		String propertiesFilePath = TKLMUtil.getReplicationConfigFile();
		File file = new File(propertiesFilePath);
		if (file.exists()) {
			try {

				Properties props = new Properties();
				fis = new FileInputStream(propertiesFilePath);
				props.load(fis);

				PasswordHandler passwordHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);

				String decryptedPassword = null;
				String rekeyedPassword = null;

				String replicationBackupKeyPassword = props.getProperty("replication.backupkey.backup.password.Obfuscated");

				if (replicationBackupKeyPassword != null) {
					decryptedPassword = this.decryptKeystorePasswordByBackupKey(replicationBackupKeyPassword);
				}

				if (decryptedPassword != null) {
					rekeyedPassword = passwordHandler.operation1(decryptedPassword);
				}

				if (rekeyedPassword != null) {
					props.put("backup.ObfuscatedEncryptionPassword", rekeyedPassword);
				}
				fos = new FileOutputStream(propertiesFilePath);
				props.store(fos, "Writing rekeyed password/PIN back in properties file");

				// Reloading ReplicationConfig keeps its cached values in step with the rewritten
				// file.
				ReplicationConfig.getInstance().reload();
			} catch (Exception e) {
				e.printStackTrace();
				throw new com.ibm.tklm.common.exception.KLMException(e);
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		debug.exit("replication", CLASS_NAME, "rekeyReplicationBackupPasswordWithTargetPackets");
	}

	/**
	 * Decrypts a config value that was protected during backup. With a recovered backup key, the
	 * hex value is decoded and decrypted by a Cipher named after the key's own algorithm with the
	 * default provider, and the bytes become a String in the platform charset. Without a key, the
	 * original hex string goes to EncryptionManager.decrypt with the backup password and
	 * PBKDF2WithHmacSHA1. Any error is printed and rethrown as KLMException.
	 */
	private String decryptKeystorePasswordByBackupKey(String encryptedPassword) throws KLMException {
		final String METHOD_NAME = "decryptKeystorePasswordByBackupKey";
		debug.entry("replication", CLASS_NAME, METHOD_NAME);
		String decryptedPasswordStr = null;
		try {
			byte[] encTextBytes = TKLMUtil.hexStringToByteArray(encryptedPassword);
			if (backupKey == null) {
				debug.trace("replication", CLASS_NAME, METHOD_NAME, "this.backupKey is NULL");
			}
			if (backupKey != null) {
				Cipher c = Cipher.getInstance(backupKey.getAlgorithm(), EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER);
				c.init(Cipher.DECRYPT_MODE, backupKey);
				byte[] decryptedPassword = c.doFinal(encTextBytes);
				decryptedPasswordStr = new String(decryptedPassword);
			} else {
				decryptedPasswordStr = EncryptionManager
						.decrypt(encryptedPassword, encryptionPassword, "PBKDF2WithHmacSHA1");
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new com.ibm.tklm.common.exception.KLMException(e);
		}

		debug.exit("replication", CLASS_NAME, "decryptKeystorePasswordByBackupKey");

		return decryptedPasswordStr;
	}

	/**
	 * Recovers the key that protects the archive and stores it in backupKey. For
	 * BACKUP-PROCESS-TYPE "HSM", the manifest's BACKUP-IDENTIFIER must be present (else
	 * CTGKM0945E) and HSM must be enabled (else CTGKM0946E); the identifier is hex-decoded,
	 * decrypted by EncryptionManager and wrapped as a SecretKeySpec of the manifest algorithm.
	 * Otherwise a password is required (else CTGKM0944E) and the key is read from the embedded
	 * backup keystore. Finding no keystore is not an error: the key stays null and later steps use
	 * the password.
	 */
	private Key getBackupKey() throws com.ibm.tklm.common.exception.KLMException {
		final String METHOD_NAME = "getBackupKey";
		debug.entry("klmapi", CLASS_NAME, "getBackupKey");

		debug.trace("klmapi", CLASS_NAME, "getBackupKey", "restoreFile is: " + this.restoreFile);
		debug.trace("klmapi", CLASS_NAME, "getBackupKey", "tempDirFile is: " + this.tempDirFile);

		Key key = null;
		String backupProcessType = backupInfo.getInfo().getBackupProcessType();
		if (backupProcessType != null && backupProcessType.equals("HSM")) {
			String backupIdentifier = backupInfo.getInfo().getBackupIdentifier();
			if (backupIdentifier == null || backupIdentifier.isEmpty()) {
				String messageId = "CTGKM0945E";
				Object[] args = null;
				debug.trace("klmapi", CLASS_NAME, "checkPreconditions", resource.getFormattedString(messageId, args));
				throw new KLMException(messageId, args);
			} else if (!HSMUtil.isHSMEnabled()) {
				String messageId = "CTGKM0946E";
				Object[] args = null;
				debug.trace("klmapi", CLASS_NAME, "checkPreconditions", resource.getFormattedString(messageId, args));
				throw new KLMException(messageId, args);
			}

			key = new SecretKeySpec(EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(backupIdentifier)),
					backupInfo.getInfo().getAlgorithm());
			this.backupKey = key;
		} else {
			if (encryptionPassword == null) {
				String messageId = "CTGKM0944E";
				Object[] args = null;
				debug.trace("klmapi", CLASS_NAME, "checkPreconditions", resource.getFormattedString(messageId, args));
				throw new KLMException(messageId, args);
			}
			// Find the keystore file in the backup jar.
			// Assuming there is only one in the file.
			List<FileType> items = backupInfo.getFiles();
			// Only the first item whose name ends with backupKeyStore.jceks is used; the loop
			// breaks after it.
			JarFile jarFile = null;
			try {
				try {
					jarFile = new JarFile(restoreFile);
				} catch (IOException e) {
					debug.trace("klmapi", CLASS_NAME, "getBackupKey", e);
					throw new KLMException(e);
				}
				for (Iterator iterator = items.iterator(); iterator.hasNext();) {
					FileType file = (FileType) iterator.next();
					debug.trace("klmapi", CLASS_NAME, "getBackupKey", "keystore jar entry name is: " + file.getName());
					if (file.getName().endsWith("backupKeyStore.jceks")) {
						String destFile = resolveDestinationForBackupKeystoreFile(file.getPath());
						debug.trace("klmapi", CLASS_NAME, "getBackupKey", "destFile: " + destFile);
						// Extract the file
						JarFileUtils.extract(jarFile, file, destFile, encryptionPassword, tempDirFile,
								backupInfo.getInfo().getAlgorithm(), backupKey);
						// Load the keystore. We need to use the
						// encryptionPassword as password for the keystore
						try {
							java.security.KeyStore keyStore = java.security.KeyStore.getInstance("JCEKS");
							File keyStoreFile = new File(destFile);
							FileInputStream fis = new FileInputStream(keyStoreFile);
							// The same password opens the keystore and reads the entry under
							// "backup-key-alias". A wrong password ends in CTGKM0913E, while a
							// missing alias just leaves the key null.
							keyStore.load(fis, encryptionPassword);
							debug.trace("klmapi", CLASS_NAME, "getBackupKey", "Keystore loaded: " + destFile);
							key = keyStore.getKey("backup-key-alias", encryptionPassword);
							debug.trace("klmapi", CLASS_NAME, "getBackupKey", "Got the key: " + (key != null ? key.getAlgorithm() : null));
							this.backupKey = key;
							fis.close();
						} catch (Exception e) {
							debug.trace("klmapi", CLASS_NAME, "getBackupKey", e);
							String errorMsgId = "CTGKM0913E";
							debug.trace("klmapi", CLASS_NAME, "getBackupKey", resource.getString("CTGKM0913E"));
							throw new KLMException(errorMsgId);
						}
						break;
					}
				}
			} finally {
				try {
					if (jarFile != null) {
						jarFile.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		// Only traced as CTGKM0265I; the caller carries on with a null key.
		if (backupKey == null) {
			String messageId = "CTGKM0265I";
			debug.trace("klmapi", CLASS_NAME, "getBackupKey", resource.getFormattedString(messageId, null));
		}
		debug.exit("klmapi", CLASS_NAME, "getBackupKey");
		return key;
	}

	/**
	 * Returns a String representing the full path in the temporary directory
	 * to where the specified backup keystore file should be written to.
	 * 
	 * @param filePath
	 *            the path of the backup keystore file
	 * @return the absolute path to the local file that the given keystore file
	 *         should be written to.
	 * @throws KLMException
	 */
	private String resolveDestinationForBackupKeystoreFile(String filePath) throws com.ibm.tklm.common.exception.KLMException {
		// The archive path is reduced to its last name element, so "a/b/backupKeyStore.jceks"
		// becomes "<temp dir>/backupKeyStore.jceks". File.getName splits only on this platform's
		// separator.
		String destFilePath = null;
		File destFile = new File(filePath);
		destFilePath = tempDirFile + File.separator + destFile.getName();
		return destFilePath;
	}

	/**
	 * Validates the archive, creates its temp directory and loads the descriptor. It must run
	 * before any other step of a restore.
	 */
	private void initialize() throws com.ibm.tklm.common.exception.KLMException, IOException {
		restoreFile = new File(restoreFilePath);
		// A directory, or a path that does not exist, is rejected with CTGKM0906E before any
		// directory is created.
		if (restoreFile == null || restoreFile.isDirectory() || !restoreFile.exists()) {
			String messageId = CTGKM0906E;
			Object[] args = { restoreFilePath };
			debug.trace("klmapi", CLASS_NAME, "initialize", resource.getFormattedString(messageId, args));
			throw new com.ibm.tklm.common.exception.KLMException(messageId, args);
		}
		// The temp directory is created before the manifest is read, so it exists even if the
		// descriptor is invalid; cleanup removes it either way.
		tempDirFile = createTempDir();

		this.backupInfo = readBackupDescriptor(restoreFile);
		this.backupTimeStamp = this.backupInfo.getInfo().getTime().toGregorianCalendar().getTime();
		debug.trace("klmapi", CLASS_NAME, "initialize", "backupTimeStamp=" + this.backupTimeStamp);
		// A backup with a database-dependent item may only be restored on an operating system of
		// the same type as the one it was taken on, as reported by BackupRestoreUtils.getOS.
		if (isDatabaseDependentBackup()) {
			if (!this.backupInfo.getSourceOS().getType().equals(BackupRestoreUtils.getOS())) {
				throw new com.ibm.tklm.common.exception.KLMException("As the backup was taken on " + this.backupInfo.getSourceOS().getType()
						+ " Operating System having high scale backup enabled it cannot be restored on " + BackupRestoreUtils.getOS()
						+ " Operating System");
			}
		}

		// Read last, so this setting comes from the server and not from the archive.
		disableDatabaseBackup = BackupRestoreUtils.isDatabaseBackupDisabled();
	}

	/**
	 * True as soon as any item's backup type equals DATABASE_DEPENDENT exactly; plain DATABASE
	 * items do not count.
	 */
	private boolean isDatabaseDependentBackup() {
		List<FileType> files = this.backupInfo.getFiles();
		for (int i = 0; i < files.size(); i++) {
			FileType metadataItem = files.get(i);
			if ((metadataItem.getBackupType().equals(BACKUP_TYPE.DATABASE_DEPENDENT.name()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Extracts every KEYSTORE item except the backup keystore into the config keystore directory.
	 * readBackupDescriptor types every FILE entry that is neither CONFIG nor SCHEDULER as
	 * KEYSTORE, so all such files land there.
	 */
	private void restoreKeystores() throws com.ibm.tklm.common.exception.KLMException {
		List<FileType> items = backupInfo.getFiles();
		JarFile jarFile = null;
		try {
			try {
				jarFile = new JarFile(restoreFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (FileType keystoreFile : items) {
				if (keystoreFile.getType().equals(BackupType.ITEM_TYPE.KEYSTORE.name())
						&& !keystoreFile.getName().endsWith("backupKeyStore.jceks")) {
					String destFile = resolveDestinationForKeystoreFile(keystoreFile);
					// Extract the file
					JarFileUtils.extract(jarFile, keystoreFile, destFile, encryptionPassword, tempDirFile,
							backupInfo.getInfo().getAlgorithm(), backupKey);
				}
			}
		} finally {
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The answer depends only on the descriptor's item list. It is true when that list holds a
	 * KEYSTORE item other than backupKeyStore.jceks, the same set restoreKeystores would extract.
	 */
	private boolean isKeystoresFileUpdated() throws com.ibm.tklm.common.exception.KLMException {
		List<FileType> items = backupInfo.getFiles();
		JarFile jarFile = null;
		try {
			try {
				jarFile = new JarFile(restoreFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (FileType keystoreFile : items) {
				if (keystoreFile.getType().equals(BackupType.ITEM_TYPE.KEYSTORE.name())
						&& !keystoreFile.getName().endsWith("backupKeyStore.jceks")) {
					return true;
				}
			}
			return false;
		} finally {
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	private String resolveDestinationForKeystoreFile(FileType keystoreFile) throws com.ibm.tklm.common.exception.KLMException {
		String destFile = keystoreFile.getPath();
		String fileName = getName(destFile);
		// the target file will be written to
		// <config dir>/keystore/<fileName>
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
	 * Reads and returns a Backup object containing the information about a
	 * backup of the Security Key Lifecycle Management product from the given
	 * file. The information is read from the "META-INF/MANIFEST.MF" in the
	 * backup jar file.
	 * 
	 * @param backupFile
	 *            the backup jar file to read from
	 * @return a Backup object containing the data within the manifest file
	 * @throws KLMException
	 *             if an error occurs when reading the backup file or if a
	 *             required manifest attribute or jar entry is missing
	 */
	public static com.ibm.sklm.server.migrate.manifest.schema.Backup readBackupDescriptor(File backupFile)
			throws com.ibm.tklm.common.exception.KLMException {
		// The info, product and source-OS parts are created first so the setters below always have
		// an object to fill.
		com.ibm.sklm.server.migrate.manifest.schema.Backup restoreInfo = new com.ibm.sklm.server.migrate.manifest.schema.Backup();
		restoreInfo.setInfo(new InfoType());
		restoreInfo.setKLMInfo(new KLMType());
		restoreInfo.setSourceOS(new SourceOSType());
		debug.entry("klmapi", CLASS_NAME, "readBackupDescriptor");

		JarFile jarFile = null;
		Manifest manifest = null;
		try {
			jarFile = new JarFile(backupFile);
			manifest = jarFile.getManifest();

			// Throw an exception if no Manifest file is provided
			if (manifest == null) {
				// throwInvalidJarException always throws, so each check like this ends the method
				// with CTGKM0912E when a required value is missing.
				throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME, JarFile.MANIFEST_NAME);
			}

			// -------------------------------------------------------------------------------------------
			// Populates information for the BackupInfo element from the main
			// attributes of the manifest file
			// which should match all of the requirements for the BackupInfo
			// xml:complexType element
			// -------------------------------------------------------------------------------------------
			Attributes attrs = manifest.getMainAttributes();

			// DESCRIPTION (required) - the description of this SKLM backup
			String description = attrs.getValue(new Name("DESCRIPTION"));
			if (description == null) {
				throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":DESCRIPTION",
						JarFile.MANIFEST_NAME + ":DESCRIPTION");
			}
			restoreInfo.getInfo().setDescription(description);

			// TKLM-USERS - the users of this SKLM backup
			String users = attrs.getValue(new Name("TKLM-USERS"));
			if (description == null) {
				throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":DESCRIPTION",
						JarFile.MANIFEST_NAME + ":DESCRIPTION");
			}
			restoreInfo.getInfo().setUsers(users);

			// FILE-PATH (required) - the file path of this SKLM backup
			String backupFilePath = attrs.getValue(new Name("FILE-PATH"));
			if (backupFilePath == null) {
				throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":FILE-PATH",
						JarFile.MANIFEST_NAME + ":FILE-PATH");
			}
			restoreInfo.getInfo().setPath(backupFilePath);

			// PRODUCT-VERSION (required) - the version of SKLM that was used
			// when this backup was created
			String productVersion = attrs.getValue(new Name("PRODUCT-VERSION"));
			if (productVersion == null) {
				throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":PRODUCT-VERSION",
						JarFile.MANIFEST_NAME + ":PRODUCT-VERSION");
			}
			restoreInfo.getKLMInfo().setProductVersion(productVersion);

			// SOURCE-OS-DESCRIPTION (required) - the description of the OS
			// that this backup was taken on
			String sourceOSDescription = attrs.getValue(new Name("SOURCE-OS-DESCRIPTION"));
			if (sourceOSDescription == null) {
				throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":SOURCE-OS-DESCRIPTION",
						JarFile.MANIFEST_NAME + ":SOURCE-OS-DESCRIPTION");
			}
			restoreInfo.getSourceOS().setDescription(sourceOSDescription);

			// SOURCE-OS-TYPE (required) - thetype of OS that this backup was
			// taken on
			String sourceOSType = attrs.getValue(new Name("SOURCE-OS-TYPE"));
			if (sourceOSType == null) {
				throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":SOURCE-OS-TYPE",
						JarFile.MANIFEST_NAME + ":SOURCE-OS-TYPE");
			}
			restoreInfo.getSourceOS().setType(sourceOSType);

			// BACKUP_TIMESTAMP (required) - the time that this backup was taken
			String timestamp = attrs.getValue(new Name("BACKUP_TIMESTAMP"));
			if (timestamp == null) {
				throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":BACKUP_TIMESTAMP",
						JarFile.MANIFEST_NAME + ":BACKUP_TIMESTAMP");
			}
			try {
				// Parsed as an XML Schema dateTime. A value that does not parse is printed and the
				// time is left unset instead of failing.
				restoreInfo.getInfo().setTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(timestamp));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// INCREMENTAL_BACKUP_FROM_TIMESTAMP (optional) - the time from which the incremental backup is taken
			String incremental_backup_from_timestamp = attrs.getValue(new Name("INCREMENTAL_BACKUP_FROM_TIMESTAMP"));
			if (incremental_backup_from_timestamp != null) {
				try {
					restoreInfo.getInfo()
							.setIncrementalBackupFromTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(incremental_backup_from_timestamp));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			// BACKUP-VERSION (required) - the version of the SKLM backup
			// format that was used to generate this backup
			String backupVersion = attrs.getValue(new Name("BACKUP-VERSION"));
			if (backupVersion == null) {
				throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":BACKUP-VERSION",
						JarFile.MANIFEST_NAME + ":BACKUP-VERSION");
			}
			restoreInfo.getInfo().setVersion(backupVersion);

			// PRODUCT-HOME (required) - the home directory of the SKLM product
			// on the system where this backup was taken
			String productHomeDir = attrs.getValue(new Name("PRODUCT-HOME"));
			if (productHomeDir == null) {
				throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":PRODUCT-HOME",
						JarFile.MANIFEST_NAME + ":PRODUCT-HOME");
			}
			restoreInfo.getKLMInfo().setProductHome(productHomeDir);

			// CREATED-BY(required) - the application and application version
			// used to create this manifest file
			String createdBy = attrs.getValue(new Name("CREATED-BY"));
			if (createdBy == null) {
				throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":CREATED-BY",
						JarFile.MANIFEST_NAME + ":CREATED-BY");
			}
			restoreInfo.getInfo().setCreatedBy(createdBy);

			// PBE_ALGORITHM (optional) - the algorithm used to encrypt the
			// password based encyrption for the backup archive items
			String pbeAlgorithm = attrs.getValue(new Name("PBE_ALGORITHM"));
			if (pbeAlgorithm != null) {
				restoreInfo.getInfo().setAlgorithm(pbeAlgorithm);
			}
			// ALGORITHM (optional) - the algorithm used to encrypt the backup
			// archive items
			String algorithm = attrs.getValue(new Name("ALGORITHM"));
			if (algorithm == null) {
				if (pbeAlgorithm != null) {
					algorithm = pbeAlgorithm;
				} else {
					algorithm = "AES";
				}
			}
			restoreInfo.getInfo().setAlgorithm(algorithm);
			// BACKUP-PROCESS-TYPE (optional) - backup process type used for the
			// backup archive. This attribute should exist when the HSM is used
			// for the encryption of the keystore.
			String backupProcessType = attrs.getValue(new Name("BACKUP-PROCESS-TYPE"));
			if (backupProcessType != null) {
				restoreInfo.getInfo().setBackupProcessType(backupProcessType);
			}
			// BACKUP-IDENTIFIER (optional) - backup identifier used for the
			// backup archive. This attribute should exist when the HSM is used
			// for the encryption of the keystore.
			String backupIdentifier = attrs.getValue(new Name("BACKUP-IDENTIFIER"));
			if (backupIdentifier != null) {
				restoreInfo.getInfo().setBackupIdentifier(backupIdentifier);
			}
			// --------------------------------------------------------
			// Populates information for the BackupItem element from each of the
			// jar entry attributes in the manifest file
			// which should match all of the requirements for the BackupItem
			// xml:complexType element
			// --------------------------------------------------------
			Map<String, Attributes> entries = manifest.getEntries();
			// Each named manifest section describes one archive entry and must name an entry that
			// exists in the jar.
			for (Map.Entry<String, Attributes> entry : entries.entrySet()) {
				String jarEntryName = entry.getKey();
				Attributes entryAttributes = entry.getValue();

				// BACKUP-TYPE (required) - the type of backup this item was
				// created under (database, file, or database-dependent)
				// The 'backup type' gives a basic description of where this
				// item will be read from/written to during backup and/or
				// restore
				String backupTypeName = entryAttributes.getValue(new Name("BACKUP-TYPE"));
				if (backupTypeName == null) {
					throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":BACKUP-TYPE",
							JarFile.MANIFEST_NAME + ":BACKUP-TYPE");
				}

				// ITEM-TYPE (required) - the type of SKLM item contained within
				// the backup (meta-data, config file, or keystore)
				// The 'item type' gives a detailed description for each backup
				// item
				String itemTypeName = entryAttributes.getValue(new Name("ITEM-TYPE"));
				if (itemTypeName == null) {
					throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":ITEM-TYPE", JarFile.MANIFEST_NAME + ":ITEM-TYPE");
				}

				FileType item = null;
				String destinationPath = entryAttributes.getValue(new Name("ORIGINAL-FILE-PATH"));
				if (destinationPath == null) {
					throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":ORIGINAL-FILE-PATH",
							JarFile.MANIFEST_NAME + ":ORIGINAL-FILE-PATH");
				}
				JarEntry jarEntry = jarFile.getJarEntry(jarEntryName);
				if (jarEntry == null) {
					throwInvalidJarException(jarFile.getName(), jarEntryName, destinationPath);
				}
				// startsWith matches both DATABASE and DATABASE_DEPENDENT. Such items carry the
				// TIMESTAMP and ROLLFORWARD_STOPTIME attributes used by restoreDatabase and get no
				// path, size or date.
				if (backupTypeName.startsWith(BACKUP_TYPE.DATABASE.name())) {
					item = new FileType();
					item.setBackupTimestamp(entryAttributes.getValue(new Name("TIMESTAMP")));
					item.setRollforwardStopTimestamp(entryAttributes.getValue(new Name("ROLLFORWARD_STOPTIME")));

					// Only META_DATA is recognised for database items; any other ITEM-TYPE is
					// recorded as UNKNOWN.
					if (itemTypeName.equals(ITEM_TYPE.META_DATA.name())) {
						item.setType(ITEM_TYPE.META_DATA.name());
						restoreInfo.getFiles().add(item);

					} else {
						item.setType(ITEM_TYPE.UNKNOWN.name());
						restoreInfo.getFiles().add(item);

					}
				} else if (backupTypeName.equals(BackupType.BACKUP_TYPE.FILE.name())) {
					item = new FileType();
					// ORIGINAL-FILE-PATH (required) - the relative path the
					// file (contained in the backup) relative to the install
					// root
					// for the product on the restore server
					item.setPath(destinationPath);

					// FILE-DATE (required) - the modification time of the file
					// in the backup archive in string format
					String fileDate = entryAttributes.getValue(new Name("FILE-DATE"));
					if (fileDate == null) {
						throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":FILE-DATE",
								JarFile.MANIFEST_NAME + ":FILE-DATE");
					}
					GregorianCalendar cal1 = new GregorianCalendar();
					// Parsed by getTimestampFromFormattedString. A FILE-DATE that does not match
					// DATE_FORMAT throws KLMException out of this method.
					cal1.setTime(getTimestampFromFormattedString(DATE_FORMAT, fileDate, TimeZone.getTimeZone("GMT")));
					try {
						item.setLastModifiedTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(cal1));
					} catch (DatatypeConfigurationException e1) {
						e1.printStackTrace();
					}
					// FILE-SIZE (required) - the size of the file contained in
					// the backup archive
					String fileSize = entryAttributes.getValue(new Name("FILE-SIZE"));
					if (fileSize == null) {
						throwInvalidJarException(backupFile.getAbsolutePath(), JarFile.MANIFEST_NAME + ":FILE-SIZE",
								JarFile.MANIFEST_NAME + ":FILE-SIZE");
					}
					// FILE-SIZE must be a decimal integer string; BigInteger rejects anything else
					// with NumberFormatException.
					item.setSize(new BigInteger(fileSize));
					if (itemTypeName.equals(ITEM_TYPE.CONFIG.name())) {
						item.setType(ITEM_TYPE.CONFIG.name());
						restoreInfo.getFiles().add(item);

					} else if (itemTypeName.equals(BackupType.ITEM_TYPE.SCHEDULER.name())) {
						item.setType(ITEM_TYPE.SCHEDULER.name());
						restoreInfo.getFiles().add(item);
					} else {
						item.setType(ITEM_TYPE.KEYSTORE.name());
						restoreInfo.getFiles().add(item);

					}
				}

				// Every later extraction looks up the jar entry name stored here. The backup type
				// decides which restore stage picks the item up.
				item.setBackupType(backupTypeName);
				item.setName(jarEntryName);

			}
			debug.exit("klmapi", CLASS_NAME, "readBackupDescriptor", restoreInfo);
		} catch (IOException e) {
			try {
				String messageId = CTGKM0908E;
				Object[] args = { backupFile.getCanonicalPath() };
				debug.trace("klmapi", CLASS_NAME, "readBackupDescriptor", e);
				debug.trace("klmapi", CLASS_NAME, "readBackupDescriptor", resource.getFormattedString(messageId, args));
				throw new com.ibm.tklm.common.exception.KLMException(messageId, args);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return restoreInfo;
	}

	/**
	 * Returns a Date object corresponding to the String representation with of
	 * the date in the given format and TimeZone.
	 * 
	 * @param format
	 *            the format in which the date string is represented
	 * @param date
	 *            the string representation of a date in the given format
	 * @param zone
	 *            the time zone to parse in, or null for the default one
	 * @return a Date object corresponding to the String representation of the
	 *         date
	 * @throws KLMException
	 *             if an error occurs while parsing the string
	 */
	public static Date getTimestampFromFormattedString(String format, String date, TimeZone zone)
			throws com.ibm.tklm.common.exception.KLMException {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// callers. It is lenient by default and parses from the start of the text, so characters
		// after a complete date are ignored. A ParseException is rethrown as KLMException.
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
	 * Null-aware comparison. The reference check returns false when both values are null, one null
	 * value means changed, and otherwise String.equals decides. (null, "9443") returns true;
	 * ("9443", "9443") returns false.
	 */
	private boolean isPropertyChanged(String oldValue, String newValue) {
		if (oldValue == newValue) {
			return false;
		}
		if (oldValue == null || newValue == null) {
			return true;
		}
		return !oldValue.equals(newValue);
	}

	/**
	 * Restores CONFIG items into <config dir>/config. MMConfig.properties and
	 * KerberosConfig.properties are never overwritten. The main SKLMConfig.properties is extracted
	 * beside the live file with a ".new" suffix and merged into it by migrateSKLMConfigData; other
	 * config files replace the local copy directly. Config and DataStoreConfig are reloaded after
	 * the loop.
	 */
	private void restoreConfigurationFiles() throws com.ibm.tklm.common.exception.KLMException {
		List<FileType> items = backupInfo.getFiles();
		List<File> fileTodel = new ArrayList<File>();
		boolean replicationConfigFileMissing = true;
		JarFile jarFile = null;
		try {
			try {
				jarFile = new JarFile(restoreFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (FileType configFile : items) {
				if (configFile.getType().equals(ITEM_TYPE.CONFIG.name())) {
					String destFile = resolveDestinationForConfigFile(configFile);
					File sourceFile = new File(destFile);
					if (sourceFile.getName().equals("MMConfig.properties") || sourceFile.getName().equals("KerberosConfig.properties")) {
						continue;
					}
					// The second test is needed because "ReplicationSKLMConfig.properties" also
					// ends with "SKLMConfig.properties"; only the main file goes through the
					// ".new" merge.
					if (configFile.getName().endsWith("SKLMConfig.properties") && !configFile.getName().endsWith("ReplicationSKLMConfig.properties")) {
						destFile = destFile + ".new";
					}
					// Backing up the old configuration file.
					if (sourceFile.exists()) {
						String sourcePath = sourceFile.getParent();
						UUID uuid = UUID.randomUUID();
						String targetFileName = sourceFile.getName() + "_" + uuid + ".backup";
						String targetFilePath = sourcePath + File.separator + targetFileName;
						File target = new File(targetFilePath);
						target.setLastModified(sourceFile.lastModified());
						try {
							FileUtil.copy(sourceFile, target);
						} catch (IOException e1) {
							String messageId = CTGKM0909E;
							Object[] args = { sourceFile.getAbsolutePath() };
							debug.trace("klmapi", CLASS_NAME, "restoreConfigurationFiles", e1);
							debug.trace("klmapi", CLASS_NAME, "restoreConfigurationFiles", resource.getFormattedString(messageId, args));
							throw new com.ibm.tklm.common.exception.KLMException(messageId, args);
						}
						// These copies last only for the run: the finally block deletes all of
						// them whether the config restore succeeded or not.
						fileTodel.add(target);
					}
					// Extract the file
					JarFileUtils.extract(jarFile, configFile, destFile, encryptionPassword, tempDirFile,
							backupInfo.getInfo().getAlgorithm(), backupKey);
					if (configFile.getName().endsWith("SKLMConfig.properties") && !configFile.getName().endsWith("ReplicationSKLMConfig.properties")) {
						// sourceFile still points at the live path, while destFile now names the
						// ".new" copy just extracted.
						migrateSKLMConfigData(sourceFile, new File(destFile));
					}
					if (configFile.getName().endsWith("ReplicationSKLMConfig.properties")) {
						replicationConfigFileMissing = false;
					}
				}
			}
			// Reloading makes the restored settings visible before the rekeying steps and later
			// stages read them.
			Config.getInstance().reload();
			DataStoreConfig.getInstance().reload();
		} finally {
			try {
				if (jarFile != null) {
					jarFile.close();
				}
				if (fileTodel != null && !fileTodel.isEmpty()) {
					for (File eachBakupFile : fileTodel) {
						eachBakupFile.delete();
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Because this sits in finally, a run that fails before the replication entry is
			// reached still deletes the local replication config. When the archive did contain
			// that file, only its replication.var properties are removed instead.
			if (replicationConfigFileMissing) {
				cleanUpPreviousReplicationConfigFile();
			} else {
				deleteIncrementalRestoreSpecificPropertiesFromConfig();
			}
		}
	}

	/**
	 * Deletes <config dir>/config/ReplicationSKLMConfig.properties when it exists; the result of
	 * delete is not checked.
	 */
	private void cleanUpPreviousReplicationConfigFile() throws com.ibm.tklm.common.exception.KLMException {
		String strRepConfigFileToDelete = BackupRestoreUtils.getConfigLocation() + File.separator + "config" + File.separator
				+ "ReplicationSKLMConfig.properties";
		File oRepConfigFiletoDel = new File(strRepConfigFileToDelete);
		if (oRepConfigFiletoDel.exists()) {
			oRepConfigFiletoDel.delete();
		}
	}

	/**
	 * Removes every property whose key starts with "replication.var" from the replication config,
	 * keeps all others and reloads ReplicationConfig. A missing file is skipped.
	 */
	private void deleteIncrementalRestoreSpecificPropertiesFromConfig() throws com.ibm.tklm.common.exception.KLMException {
		debug.entry("replication", CLASS_NAME, "deleteIncrementalRestoreSpecificPropertiesFromConfig");
		FileInputStream fis = null;
		FileOutputStream fos = null;
		String propertiesFilePath = TKLMUtil.getReplicationConfigFile();
		File file = new File(propertiesFilePath);
		if (file.exists()) {
			try {

				Properties props = new Properties();
				fis = new FileInputStream(propertiesFilePath);
				props.load(fis);
				// Opening the output stream truncates the file, which is why the properties are
				// loaded before it.
				fos = new FileOutputStream(propertiesFilePath);
				// stringPropertyNames returns a separate set, so removing keys inside the loop
				// does not disturb the iteration.
				for (String key : props.stringPropertyNames()) {
					if (key.startsWith("replication.var")) {
						debug.trace("server", CLASS_NAME, "deleteIncrementalRestoreSpecificPropertiesFromConfig()",
								"Removing property for " + key + " from properties file");
						props.remove(key);
					}
				}
				props.store(fos, "Writing rekeyed password/PIN back in properties file");
				ReplicationConfig.getInstance().reload();
			} catch (Exception e) {
				e.printStackTrace();
				throw new com.ibm.tklm.common.exception.KLMException(e);
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		debug.exit("replication", CLASS_NAME, "deleteIncrementalRestoreSpecificPropertiesFromConfig");
	}

	/**
	 * Keeps server-local settings when a restored SKLMConfig.properties is merged. tklm.backup.dir
	 * is always dropped from the restored set. pkcs11.config, stopAgentInvocation and
	 * enableAuthorizationRestore take the local value, or are removed when the local file lacks
	 * them. For example, local pkcs11.config=A with backup value B gives A, while no local value
	 * with backup value B gives no entry.
	 */
	protected void updateConfigProperties(Properties oldConfigPerties, Properties newsklmProps) {
		newsklmProps.remove("tklm.backup.dir");
		String serverConfigDataDoNotRestore[] = { PROP_PKCS11_CONFIG_FILE, "stopAgentInvocation", AUTHORIZATION_RESTORE };
		for (String property : serverConfigDataDoNotRestore) {
			if (oldConfigPerties.get(property) != null) {
				newsklmProps.put(property, oldConfigPerties.get(property));
			} else {
				newsklmProps.remove(property);
			}
		}
	}

	/**
	 * Merges the extracted ".new" file (dest) into the live SKLMConfig.properties (source). Both
	 * are loaded, the local-only settings are applied by updateConfigProperties, the merged set
	 * overwrites the live file, and the ".new" file is deleted. Any error becomes KLMException.
	 */
	private void migrateSKLMConfigData(File source, File dest) throws com.ibm.tklm.common.exception.KLMException {
		FileInputStream sklmFIS = null;
		// Reset before comparing so the flag reflects only this merge; the keystore stage of
		// restore may set it again afterwards.
		isRestartrequired = false;
		try {
			Properties newsklmProps = new Properties();
			newsklmProps.load(new FileInputStream(dest));
			/*
			 * Load the old properties and keep the settings that must not be
			 * taken from the backup: pkcs11.config, stopAgentInvocation,
			 * enableAuthorizationRestore; tklm.backup.dir is dropped.
			 */
			Properties oldsklmProps = new Properties();
			oldsklmProps.load(new FileInputStream(source));
			updateConfigProperties(oldsklmProps, newsklmProps);
			/*
			 * finally save the updated properties in the target folder
			 */
			FileOutputStream sklmOut = new FileOutputStream(source);
			newsklmProps.store(sklmOut, "");
			sklmOut.close();
			// Each restart-sensitive key is compared between the old local file and the merged
			// result. For example, TransportListener.ssl.port 443 locally and 9443 in the backup
			// sets isRestartrequired, and the loop stops at the first difference.
			for (String key : configPropertiesRequiredRestart) {
				if (isPropertyChanged((String) oldsklmProps.get(key), (String) newsklmProps.get(key))) {
					isRestartrequired = true;
					break;
				}
			}
			// The ".new" file is deleted only after the live file has been written and compared;
			// if an earlier step throws, it stays in the config directory.
			dest.delete();
		} catch (Exception e) {
			throw new KLMException(e);
		} finally {
			try {
				if (sklmFIS != null) {
					sklmFIS.close();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns a String representing the full path to where the specified config
	 * file should be written to on the local file system.
	 * 
	 * @param configFile
	 *            the FileType object representing a config file
	 * @return the absolute path to the local file that the given config file
	 *         should be written to.
	 * @throws KLMException
	 */
	private String resolveDestinationForConfigFile(FileType configFile) throws com.ibm.tklm.common.exception.KLMException {
		// An original path "/opt/x/config/SKLMConfig.properties" gives "<config
		// dir>/config/SKLMConfig.properties"; the source directory is ignored.
		String origFilePath = configFile.getPath();
		// extract file name
		String fileName = getName(origFilePath);
		// the target file will be written to
		// <config dir>/config/<fileName>
		String tklmConfigDirPath = BackupRestoreUtils.getConfigLocation() + File.separator + "config";
		return tklmConfigDirPath + File.separator + fileName;
	}

	/**
	 * Returns a String representing the full path to where the specified
	 * scheduler file should be written to on the local file system.
	 * 
	 * @param schedulerFile
	 *            the FileType object representing a scheduler file
	 * @return the absolute path to the local file that the given scheduler file
	 *         should be written to.
	 * @throws KLMException
	 */
	private String resolveDestinationForSchedulerFile(FileType schedulerFile) throws com.ibm.tklm.common.exception.KLMException {
		// Scheduler files share the config directory with configuration files, so an item with the
		// same file name as a config file lands on the same path.
		String origFilePath = schedulerFile.getPath();
		// extract file name
		String fileName = getName(origFilePath);
		// the target file will be written to
		// <config dir>/config/<fileName>
		String tklmConfigDirPath = BackupRestoreUtils.getConfigLocation() + File.separator + "config";
		return tklmConfigDirPath + File.separator + fileName;
	}

	/**
	 * Returns a String representing the name of a file or directory on a given
	 * path. (ex. given the path "/config/directory/file.txt" the method returns
	 * "file.txt")
	 * 
	 * @param path
	 *            the path of the file or directory to find the name of
	 * @return the name of the file or directory on the path
	 */
	private String getName(String path) {
		// Handles both separators. With a backslash, the text after the last one is taken and then
		// cut after any '/' inside it, so "C:\a\b/c.txt" gives "c.txt". With no backslash,
		// lastIndexOf('/') may return -1, which yields the whole path.
		String name = null;
		int lastIndex = path.lastIndexOf("\\");
		if (lastIndex != -1) {
			// windows file path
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
	 * Creates a temporary directory in which the jar file is extracted. The
	 * directory is cleaned up after the restore process completes.
	 * 
	 * @return the created temporary directory
	 * @throws KLMException
	 * @throws IOException
	 */
	private File createTempDir() throws com.ibm.tklm.common.exception.KLMException, IOException {
		// The directory is named "<archive file name>_restore" and created under the directory
		// that BackupRestoreUtils.resolveBackupDirectory returns for a null argument. cleanup
		// deletes it at the end of the run.
		String tempPath = BackupRestoreUtils.resolveBackupDirectory(null);
		String restoreFileName = restoreFile.getName();
		String tempDirName = restoreFileName + "_restore";
		return BackupRestoreUtils.createTempDirectory(tempPath, tempDirName);
	}

	/**
	 * Restores each item whose backup type starts with DATABASE, after extracting it into the temp
	 * directory. Plain DATABASE items go to DataStoreLocal (incremental, server mode) or to
	 * DBBackup with the stored connection. DATABASE_DEPENDENT items are copied to a private temp
	 * directory and handed to Restore with their backup and roll-forward timestamps.
	 */
	private void restoreDatabase(boolean isIncrementalReplication) throws com.ibm.tklm.common.exception.KLMException {
		List<FileType> files = this.backupInfo.getFiles();
		for (int i = 0; i < files.size(); i++) {
			FileType metadataItem = files.get(i);
			if (metadataItem.getBackupType().startsWith(BACKUP_TYPE.DATABASE.name())) {
				// Extract the database backup file
				String destFileStr = extractDB2BackupFile(metadataItem);

				if (metadataItem.getBackupType().equals(BACKUP_TYPE.DATABASE.name())) {
					// A non-standalone full restore also goes through DBBackup with the stored
					// connection, which is null unless a full restore overload supplied one.
					if (!isStandalone) {
						DataStoreLocal ds = BackupRestoreUtils.getDataStore();
						if (isIncrementalReplication) {
							ds.restoreIncrementalBackup(tempDirFile.getAbsolutePath(), destFileStr);
						} else {
							ConnectionFactory.restrictAccess = false;
							DBBackup.getInstance().restoreDatabase(tempDirFile.getAbsolutePath(), destFileStr, conn);
							ConnectionFactory.restrictAccess = true;
						}
					} else {
						ConnectionFactory.restrictAccess = false;
						if (isIncrementalReplication) {
							DBBackup.getInstance().restoreIncrementalDatabaseBackup(tempDirFile.getAbsolutePath(), destFileStr, conn);
						} else {
							DBBackup.getInstance().restoreDatabase(tempDirFile.getAbsolutePath(), destFileStr, conn);
						}
						ConnectionFactory.restrictAccess = true;
					}
				}
				if (metadataItem.getBackupType().equals(BACKUP_TYPE.DATABASE_DEPENDENT.name())) {
					// Restore gets a directory of its own holding only this file, renamed without
					// its "META_DATA_" prefix, so "META_DATA_X" becomes "X". The name must start
					// with that prefix, because its length is cut off unchecked.
					File localTmpDirFile = createTempDirectory();
					File destFile = new File(destFileStr);
					try {
						FileUtil.copy(destFile, new File(localTmpDirFile.getAbsolutePath() + File.separator
								+ destFile.getName().substring("META_DATA_".length())));
					} catch (IOException e1) {
						throw new com.ibm.tklm.common.exception.KLMException(
								"Problem copying the database file in temporary directory=" + localTmpDirFile, e1);
					}
					try {
						if (!isStandalone) {
							// Server mode passes a null connection and standalone mode passes the
							// stored one. The private directory is deleted whether Restore
							// succeeds or not.
							Restore.getInstance().restore(localTmpDirFile.getAbsolutePath(), metadataItem.getBackupTimestamp(),
									metadataItem.getRollforwardStopTimestamp(), null);
						} else {
							Restore.getInstance().restore(localTmpDirFile.getAbsolutePath(), metadataItem.getBackupTimestamp(),
									metadataItem.getRollforwardStopTimestamp(), conn);
						}

					} finally {
						if (localTmpDirFile.exists()) {
							FileUtil.deleteDirectory(localTmpDirFile);
						}
					}
				}
				// The whole temp directory is scanned after each database item. Any extracted file
				// whose name mentions KMT_SCH or KMT_CHANGESET_TRACK turns on scheduler recreation
				// for incremental runs.
				for (String fileName : tempDirFile.list()) {
					if (fileName.contains("KMT_SCH") || fileName.contains("KMT_CHANGESET_TRACK")) {
						recreateSchedulerTasksFlag = true;
					}
				}
			}
		}
	}

	/**
	 * Creates a uniquely named, world readable and writable directory under
	 * java.io.tmpdir.
	 * 
	 * @return the created directory
	 * @throws KLMException
	 *             if java.io.tmpdir is missing or its path contains a space
	 */
	public static File createTempDirectory() throws com.ibm.tklm.common.exception.KLMException {
		// The result is java.io.tmpdir plus a random UUID, such as "/tmp/<uuid>". The false
		// owner-only argument grants read and write to all users, not just the owner.
		String tempDir = System.getProperty("java.io.tmpdir");
		File tempDirFile = new File(tempDir);
		if (!tempDirFile.exists()) {
			throw new com.ibm.tklm.common.exception.KLMException("Temp directory mentioned by java.io.tmpdir=" + tempDir + " is missing");
		}
		if (tempDirFile.getAbsolutePath().contains(" ")) {
			throw new com.ibm.tklm.common.exception.KLMException("Temp directory contains space java.io.tmpdir=" + tempDir
					+ ". Please modify the path for java.io.tmpdir");
		}
		UUID uuid = UUID.randomUUID();
		String dirFullPath = tempDirFile.getAbsolutePath() + File.separator + uuid;
		File f = new File(dirFullPath);
		f.mkdir();
		f.setReadable(true, false);
		f.setWritable(true, false);
		return f;
	}

	/**
	 * Extracts one database item to <temp dir>/<entry name> and returns that path.
	 */
	private String extractDB2BackupFile(FileType dbFileItem) throws com.ibm.tklm.common.exception.KLMException {
		String restoreDB2Location = tempDirFile.getAbsolutePath();
		// Extract the file
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(restoreFile);
			String destFile = restoreDB2Location + File.separator + dbFileItem.getName();
			// The canonical-path test rejects, with CTGKM0912E and before anything is written, an
			// entry name that resolves outside the temp directory, such as one starting with
			// "../".
			String canonicalBase = tempDirFile.getCanonicalPath() + File.separator;
			if (!new File(destFile).getCanonicalPath().startsWith(canonicalBase)) {
				throwInvalidJarException(jarFile.getName(), dbFileItem.getName(), destFile);
			}
			JarFileUtils.extract(jarFile, dbFileItem, destFile, encryptionPassword, tempDirFile, backupInfo.getInfo().getAlgorithm(),
					backupKey);
			return destFile;
		} catch (IOException e) {
			e.printStackTrace();
			throw new com.ibm.tklm.common.exception.KLMException(e);
		} finally {
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs in the finally block of every restore. Scheduler tasks are recreated for full restores
	 * and for incremental ones that touched scheduler tables, with errors only traced. The temp
	 * directory is then deleted, and the per-run fields are cleared even if that fails.
	 */
	private void cleanup(boolean isIncrementalReplication) {
		try {
			try {
				if (!isIncrementalReplication || (isIncrementalReplication && recreateSchedulerTasksFlag)) {
					recreateSchedulerTasks();
				}
			} catch (com.ibm.tklm.common.exception.KLMException e) {
				debug.trace("klmapi", CLASS_NAME, "cleanup", "Error recreating scheduled tasks", e);
			}

			if ((tempDirFile != null) && (tempDirFile.exists())) {
				com.ibm.tklm.common.util.FileUtil.deleteDirectory(tempDirFile);
			}

			if (disableDatabaseBackup) {
				debug.trace("klmapi", CLASS_NAME, "cleanup", "-> Not cleaning up databaseMetaDataItem because disableDatabaseBackup was true");
			} else {
				if (this.backupInfo != null) {
				}
			}

		} finally {
			// After this, helpers that read these fields need a new initialize before they can
			// work again.
			this.tempDirFile = null;
			this.restoreFile = null;
			this.backupInfo = null;
			this.restoreId = null;
			this.progress = KLMConstants.RESTORE_PROGRESS.IDLE.ordinal();

		}
	}

	/**
	 * Cancels and resubmits the tasks in the scheduler. Rollover tasks are
	 * collected per type and handled by recreateSchedulerRolloverTasks.
	 */
	private void recreateSchedulerTasks() throws com.ibm.tklm.common.exception.KLMException {
		// Resubmits every scheduler task, since "%" matches all ids. Non-rollover tasks are
		// cancelled and resubmitted one by one. Rollover tasks of the three known types are
		// gathered in sets ordered by TaskDueDateComparator and handled per type against one
		// shared current time.
		SchedulerService service = SchedulerService.getInstance();
		Collection<KLMSchedulerTaskStatus> tasks = service.listTasks("%");
		if ((tasks == null) || (tasks.size() == 0)) {
			return;
		}
		// A TreeSet treats tasks its comparator ranks equal as duplicates, so such a task is not
		// added and is neither cancelled nor resubmitted.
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
				} catch (KLMException ex) {
					debug.trace("klmapi", CLASS_NAME, "recreateSchedulerTasks", ex);
				}
			}
		}
		// One timestamp is used for all three types, so they agree on which tasks are already due.
		long now = (new Date()).getTime();
		recreateSchedulerRolloverTasks(sortedLTORollloverTaskSet, now);
		recreateSchedulerRolloverTasks(sortedJAGSystemDefaultRollloverTaskSet, now);
		recreateSchedulerRolloverTasks(sortedJAGSystemPartnerRollloverTaskSet, now);
	}

	/**
	 * Walks one rollover type in comparator order. A task starting after now is cancelled and
	 * resubmitted, the first task at or before now is also resubmitted, and every later past-due
	 * task is only cancelled. For the order [future F, past P1, past P2] this resubmits F and P1
	 * and cancels P2. A failure on one task is traced and the walk continues.
	 */
	private void recreateSchedulerRolloverTasks(Set<KLMSchedulerTask> sortedRollloverTaskSet, long now) throws com.ibm.tklm.common.exception.KLMException {
		if ((sortedRollloverTaskSet == null) || (sortedRollloverTaskSet.size() == 0)) {
			return;
		}
		boolean latestRolloverDone = false;
		SchedulerService service = SchedulerService.getInstance();
		for (KLMSchedulerTask task : sortedRollloverTaskSet) {
			String taskId = task.getTaskId();
			// 1. cancel/purge the task if it exists after restore
			Date d = task.getStartTime();
			if (d.getTime() > now) {
				try {
					service.cancelTask(taskId, true);
					// 2. submit this task to the new Scheduler service
					service.submitTask(task);
				} catch (KLMException ex) {
					debug.trace("klmapi", CLASS_NAME, "recreateSchedulerRolloverTasks", ex);
				}
			} else if (!latestRolloverDone) {
				try {
					debug.trace("klmapi", CLASS_NAME, "recreateSchedulerRolloverTasks", "Setting latest rollover to:\n" + task);
					service.cancelTask(taskId, true);
					service.submitTask(task);
					latestRolloverDone = true;
				} catch (KLMException ex) {
					debug.trace("klmapi", CLASS_NAME, "recreateSchedulerRolloverTasks", ex);
				}
			} else {
				try {
					service.cancelTask(taskId, true);
					debug.trace("klmapi", CLASS_NAME, "recreateSchedulerRolloverTasks", "Canceling invalid rollover:\n" + task);
				} catch (KLMException ex) {
					debug.trace("klmapi", CLASS_NAME, "recreateSchedulerRolloverTasks", ex);
				}

			}
		}
	}

	/**
	 * Pauses only the scheduler XA datasource, running as the server subject. A KLMException
	 * thrown inside the action is rethrown as is; any other cause is wrapped.
	 */
	private void stopDB2ResourcesAndScheduler() throws com.ibm.tklm.common.exception.KLMException {
		try {
			Subject subject;
			try {
				subject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
			} catch (WSSecurityException e) {
				debug.trace("klmapi", CLASS_NAME, "stopDB2ResourcesAndScheduler", e.getMessage());
				throw new com.ibm.tklm.common.exception.KLMException(e);
			}
			PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(subject, new PrivilegedExceptionAction<Object>() {
				@Override
				public Object run() throws Exception {
					WebsphereAdminAdapter client = new WebsphereAdminAdapter();
					client.pauseDataSource(TKLM_SCHEDULER_XA_DATASOURCE_NAME);
					return null;
				}
			});
		} catch (PrivilegedActionException pae) {
			Exception e = pae.getException();
			if (e instanceof com.ibm.tklm.common.exception.KLMException) {
				throw (com.ibm.tklm.common.exception.KLMException) e;
			} else {
				debug.trace("klmapi", CLASS_NAME, "stopDB2ResourcesAndScheduler", e.getMessage());
				throw new com.ibm.tklm.common.exception.KLMException(e);
			}
		}
	}

	/**
	 * Resumes both the main and the scheduler XA datasource as the server subject, whether or not
	 * they were paused in this run.
	 */
	private void startDB2Resources() throws com.ibm.tklm.common.exception.KLMException {
		try {
			Subject subject;
			try {
				subject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
			} catch (WSSecurityException e) {
				debug.trace("klmapi", CLASS_NAME, "startDB2Resources, without starting scheduler", e.getMessage());
				throw new com.ibm.tklm.common.exception.KLMException(e);
			}
			PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(subject, new PrivilegedExceptionAction<Object>() {
				@Override
				public Object run() throws Exception {
					WebsphereAdminAdapter client = new WebsphereAdminAdapter();
					client.resumeDataSource(TKLM_DATASOURCE_NAME);
					client.resumeDataSource(TKLM_SCHEDULER_XA_DATASOURCE_NAME);
					return null;
				}
			});
		} catch (PrivilegedActionException pae) {
			Exception e = pae.getException();
			if (e instanceof com.ibm.tklm.common.exception.KLMException) {
				throw (com.ibm.tklm.common.exception.KLMException) e;
			} else {
				debug.trace("klmapi", CLASS_NAME, "startDB2Resources", e.getMessage());
				throw new com.ibm.tklm.common.exception.KLMException(e);
			}
		}
	}

	/**
	 * Starts the scheduler bound at TKLM_SCHEDULER_JNDI_NAME as the server subject, unwrapping
	 * exceptions in the same way as the datasource calls.
	 */
	private void startScheduler() throws com.ibm.tklm.common.exception.KLMException {
		try {
			Subject subject;
			try {
				subject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
			} catch (WSSecurityException e) {
				debug.trace("klmapi", CLASS_NAME, "startScheduler", e.getMessage());
				throw new com.ibm.tklm.common.exception.KLMException(e);
			}
			PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(subject, new PrivilegedExceptionAction<Object>() {
				@Override
				public Object run() throws Exception {
					WebsphereAdminAdapter client = new WebsphereAdminAdapter();
					client.startScheduler(TKLM_SCHEDULER_JNDI_NAME);
					return null;
				}
			});
		} catch (PrivilegedActionException pae) {
			Exception e = pae.getException();
			if (e instanceof com.ibm.tklm.common.exception.KLMException) {
				throw (com.ibm.tklm.common.exception.KLMException) e;
			} else {
				debug.trace("klmapi", CLASS_NAME, "startScheduler", e.getMessage());
				throw new com.ibm.tklm.common.exception.KLMException(e);
			}
		}
	}

	/**
	 * Gates the restore before anything is changed. It checks that the backup is compatible,
	 * recovers the key, validates users in containers, checks key-strength support and makes a
	 * decryption test.
	 */
	private void checkPreconditions() throws com.ibm.tklm.common.exception.KLMException {
		boolean isBackupCompatible = RestoreCompatibilityResolver.isCompatible(backupInfo);
		if (!isBackupCompatible) {
			String messageId = CTGKM0907E;
			String backupVersionLevel = backupInfo.getKLMInfo().getProductVersion();
			// Only the first space-separated token of the product version goes into the message,
			// so "A B" gives "A"; an empty value gives "?".
			StringTokenizer tkzr = new StringTokenizer(backupVersionLevel, " ");
			String backupVersion = "?";
			if (tkzr.hasMoreTokens()) {
				backupVersion = tkzr.nextToken();
			}
			String reasonMessage = new StringBuilder().append("Backup system version ").append(backupVersion).append(" is not compatible with restore system version ").append("4.1.0.1").toString();

			Object[] args = { restoreFilePath, reasonMessage };
			debug.trace("klmapi", CLASS_NAME, "checkPreconditions", resource.getFormattedString(messageId, args));
			throw new com.ibm.tklm.common.exception.KLMException(messageId, args);
		}

		// Stores backupKey; the checks below and every extraction depend on it.
		getBackupKey();

		// Validate users
		if (PropertyChecker.isRunningInContainer()) {
			String users = backupInfo.getInfo().getUsers();
			String enableAuthorizationRestoreStr = (String) Config.getInstance().get(AUTHORIZATION_RESTORE);
			// new Boolean(String) is true only for "true", ignoring case, so any other value skips
			// the user check.
			if (users != null && enableAuthorizationRestoreStr != null && new Boolean(enableAuthorizationRestoreStr)) {
				// TKLM-USERS is a comma-separated list. Each trimmed name is checked and the
				// unknown ones are joined with commas, so "a, b, c" with b and c unknown reports
				// "b,c" in CTGKM2253E.
				String userList[] = users.split(",");
				String inValidUsers = "";
				for (String user : userList) {
					if (!isValidUser(user.trim())) {
						inValidUsers = inValidUsers.length() == 0 ? user.trim() : inValidUsers + "," + user.trim();
					}
				}
				if (inValidUsers.length() != 0) {
					debug.trace("klmapi", CLASS_NAME, "checkPreconditions", resource.getFormattedString("CTGKM2253E", new Object[] { inValidUsers }));
					throw new KLMException("CTGKM2253E", new Object[] { inValidUsers });
				}
			}
		}

		// Runs only when a key was recovered; a password-only backup skips this check.
		if (this.backupKey != null && !EncryptionManager.isAES256BitSupported()) {
			String messageId = "CTGKM0942E";
			Object[] args = null;
			debug.trace("klmapi", CLASS_NAME, "checkPreconditions", resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}

		// Extract the main configuration file from the archive to the temp
		// directory and check that it contains a known property, to detect a
		// wrong decryption password.
		List<FileType> items = backupInfo.getFiles();
		JarFile jarFile = null;
		try {
			try {
				jarFile = new JarFile(restoreFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (FileType item : items) {
				if (item.getType().equals(BackupType.ITEM_TYPE.CONFIG.name())) {
					String jarEntryName = item.getName();
					// The first CONFIG entry whose lower-cased name contains
					// tklmgrconfig.properties, but not the replication variant, is extracted to
					// the temp directory. If the archive has no such entry, no password test is
					// made.
					if ((jarEntryName.toLowerCase().indexOf("tklmgrconfig.properties") != -1)
							&& (jarEntryName.toLowerCase().indexOf("replicationtklmgrconfig.properties") == -1)) {
						String origFilePath = item.getPath();
						File source = new File(origFilePath);
						File destinationPathFile = new File(tempDirFile.getAbsolutePath(), source.getName());
						String destinationPath = destinationPathFile.getAbsolutePath();
						JarFileUtils.extract(jarFile, item, destinationPath, encryptionPassword, tempDirFile,
								backupInfo.getInfo().getAlgorithm(), backupKey);
						Properties props = new Properties();
						try {
							FileInputStream destFileStream = new FileInputStream(destinationPathFile);
							props.load(destFileStream);
							destFileStream.close();
							// A correctly decrypted file is expected to define "debug" or
							// "Audit.event.types". If neither is present, the password is treated
							// as wrong.
							String testValue = props.getProperty("debug");
							if (testValue == null) {
								testValue = props.getProperty("Audit.event.types");
								if (testValue == null) {
									String errorMsgId = "CTGKM0913E";
									Object[] args = { jarFile.getName(), jarEntryName, destinationPath, "" };
									debug.trace("klmapi", CLASS_NAME, "checkPreconditions", "Incorrect decryption password detected.");
									throw new com.ibm.tklm.common.exception.KLMException(errorMsgId, args);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							String errorMsgId = "CTGKM0913E";
							String errorMsg = "I/O error while decrypting and/or decompressing jar file entry.\nJar file: {0}\nEntry name: {1}\nDestination: {2}\nError: {3}";
							Object[] args = { jarFile.getName(), jarEntryName, destinationPath, "" };
							debug.trace("klmapi", CLASS_NAME, "checkPreconditions",
									java.text.MessageFormat.format(errorMsg, args), e);
							throw new com.ibm.tklm.common.exception.KLMException(errorMsgId, args);
						}
						break;
					}
				}
			}
		} finally {
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns whether the given user is known to the user registry.
	 * 
	 * @param username
	 *            the name of the user to check
	 * @return true if the user registry reports the user as valid
	 */
	private boolean isValidUser(String username) {
		// Registry errors are logged and the user counts as invalid, so that user shows up in the
		// CTGKM2253E list.
		try {
			return com.ibm.wsspi.security.registry.RegistryHelper.getUserRegistry(null).isValidUser(username);
		} catch (CustomRegistryException e) {
			debug.error("server", CLASS_NAME, "isValidUser", e.getLocalizedMessage(), e);
		} catch (RemoteException e) {
			debug.error("server", CLASS_NAME, "isValidUser", e.getLocalizedMessage(), e);
		} catch (WSSecurityException e) {
			debug.error("server", CLASS_NAME, "isValidUser", e.getLocalizedMessage(), e);
		}
		return false;
	}

	/**
	 * Deletes <config dir>/keystore/tklmKeystore.jceks before keystore extraction, so after the
	 * restore that file exists only if the archive supplied it.
	 */
	private void cleanUpPreviousInternalKeystoreFile() throws com.ibm.tklm.common.exception.KLMException {
		String strKeystoreFileToDelete = BackupRestoreUtils.getConfigLocation() + File.separator + "keystore" + File.separator + "tklmKeystore.jceks";
		File oKeyStoreFiletoDel = new File(strKeystoreFileToDelete);
		oKeyStoreFiletoDel.delete();
	}

	/**
	 * Always throws CTGKM0912E, so callers can treat a call as the end of their method. The trace
	 * is labelled readBackupDescriptor whichever method called it.
	 */
	private static void throwInvalidJarException(String jarName, String jarEntryName, String destinationPath) throws KLMException {
		String errorMsg = "I/O error while accessing jar file entry.\nJar file: {0}\nEntry name: {1}\nDestination: {2}";
		String errorMsgId = "CTGKM0912E";
		Object args[] = { jarName, jarEntryName, destinationPath };
		debug.trace("klmapi", CLASS_NAME, "readBackupDescriptor", java.text.MessageFormat.format(errorMsg, args));
		throw new com.ibm.tklm.common.exception.KLMException(errorMsgId, args);
	}

	/**
	 * Command-line entry point. It reads BACKUP_ID, RESTORE_FILE and BACKUP_PASSWORD from
	 * MigrationConfig, with built-in defaults for the id and password, and runs a standalone,
	 * non-incremental restore with no connection and an empty schema. A missing or empty
	 * RESTORE_FILE, or a path that does not exist, only prints a message and returns.
	 */
	public static void main(String args[]) {
		try {
			System.out.println("WAS_HOME=" + System.getenv("WAS_HOME"));
			System.out.println("LOC=" + TKLMUtil.getConfigLocation());
			MigrationConfig migrationConfig = MigrationConfig.getInstance();
			String backupId = migrationConfig.getProperty("BACKUP_ID", "backupId");
			String restore = migrationConfig.getProperty("RESTORE_FILE", null);
			String backupPassword = migrationConfig.getProperty("BACKUP_PASSWORD", "password");

			if (restore == null || restore.isEmpty()) {
				System.out.println("Please specify the Restore File path in configuration file");
				return;
			}

			File restoreFile = new File(restore);
			if (!restoreFile.exists()) {
				System.out.println("Restore File doesn't exsist");
				return;
			}

			RestoreHandler.getInstance().restore(backupId, restore, backupPassword, true, null, "", false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads all KMT_MM_INSTANCE rows, only when MMConfig has a multimasterRole, using the stored
	 * connection or a pooled one, and decrypts each row's passwords. Any error while reading is
	 * traced and the rows read so far are returned, so such a failure does not stop the restore.
	 */
	private Collection<KMTMultiMasterInstance> getInstancesFromDb() throws KLMException {
		List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
		MMConfig tklmProps = MMConfig.getInstance();
		Object role = tklmProps.get("multimasterRole");
		if (role != null) {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				String sqlStatement = "SELECT * FROM KMT_MM_INSTANCE";
				if (conn == null) {
					stmt = ConnectionFactory.getInstance().getConnection().prepareStatement(sqlStatement);
				} else {
					stmt = conn.prepareStatement(sqlStatement);
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					instances.add(this.processResultSet(rs));
				}
				if (instances != null) {
					for (KMTMultiMasterInstance instance : instances) {
						decryptPasswordsForInstance(instance);
					}
				}
			} catch (Exception e) {
				debug.trace("klmapi", CLASS_NAME, "getInstancesFromDb", e);
			} finally {
				// close resources when finished
				if (rs != null) {
					try {
						rs.close();
						stmt.close();
					} catch (SQLException e) {
						debug.trace("klmapi", CLASS_NAME, "getInstancesFromDb", e);
					}
				}
			}
		}
		return instances;
	}

	/**
	 * Writes the pre-restore instances back with their passwords re-encrypted, so the restored
	 * database keeps this server's instance credentials. A null collection is ignored.
	 */
	private void updateMMInstance(Collection<KMTMultiMasterInstance> instances) throws KLMException {

		if (instances != null) {
			for (KMTMultiMasterInstance instance : instances) {
				encryptPasswordsForInstance(instance);
				updateInstanceTable(instance);
			}
		}
	}

	/**
	 * Updates only the four password columns, matched by INSTANCE_ID. A row whose id is no longer
	 * present is simply not updated, and any error is traced, not thrown.
	 */
	private void updateInstanceTable(KMTMultiMasterInstance instance) {
		PreparedStatement stmt = null;
		try {
			String updateQuery = "UPDATE KMT_MM_INSTANCE"
					+ " SET DB_PASSWORD = ? , AGENT_KEYSTORE_PASSWORD = ? , SKLM_PASSWORD = ? , WAS_PASSWORD = ? WHERE INSTANCE_ID = ?";
			if (conn == null) {
				stmt = ConnectionFactory.getInstance().getConnection().prepareStatement(updateQuery);
			} else {
				stmt = conn.prepareStatement(updateQuery);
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
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					debug.trace("klmapi", CLASS_NAME, "updateInstanceTable", e);
				}
			}
		}
	}

	/**
	 * Each of the four passwords is replaced by its decrypted form; a value that cannot be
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
	 * Reverse of decryptPasswordsForInstance: each non-null password is encrypted in place with
	 * encryptPassword. Null ones stay null, and updateInstanceTable then writes them as null.
	 */
	public static void encryptPasswordsForInstance(KMTMultiMasterInstance myInstance) throws KLMException, EncryptionException {
		final String METHOD_NAME = "encryptPasswordsForInstance";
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
	 * For instances whose type equals the MULTI_MASTER ordinal, the hex value is decoded,
	 * decrypted by EncryptionManager and read as UTF-8. All other types go through operation2 of
	 * the KEYSTORE password handler. Any error gives null instead of an exception.
	 */
	private static String decryptInstancePassword(String password, int instanceType) throws KLMException {
		if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
			try {
				byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
				return new String(pswd, "UTF-8");
			} catch (Exception ex) {
				debug.trace("server", CLASS_NAME, "decryptInstancePassword", ex);
				return null;
			}
		} else {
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
	 * Mirror of decryptInstancePassword. MULTI_MASTER values are UTF-8 encoded, encrypted by
	 * EncryptionManager and hex-encoded; other types go through operation1 of the KEYSTORE
	 * handler. Errors give null.
	 */
	public static String encryptPassword(String password, int instanceType) throws KLMException {
		if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
			try {
				byte[] originalPwdInBytes = password.getBytes("UTF-8");
				return TKLMUtil.byteArrayToHexString(EncryptionManager.getInstance().encrypt(originalPwdInBytes));
			} catch (UnsupportedEncodingException e) {
				debug.trace("server", CLASS_NAME, "encryptPassword", e);
				return null;
			}
		} else {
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
	 * Builds an instance from the current row, reading only columns the result set actually has,
	 * so missing columns keep the object's defaults. The integer flags ACTING_PRIMARY, IS_FAULTY
	 * and IS_SERVER_RESTART_REQUIRED are true only for the value 1.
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
			kmtMultiMasterInstances.setActingPrimary(rs.getInt("ACTING_PRIMARY") == 1 ? true : false);
		}
		if (colNameSet.contains("IS_FAULTY")) {
			kmtMultiMasterInstances.setIsFaulty(rs.getInt("IS_FAULTY") == 1 ? true : false);
		}
		if (colNameSet.contains("IS_SERVER_RESTART_REQUIRED")) {
			kmtMultiMasterInstances.setIsServerRestartRequired(rs.getInt("IS_SERVER_RESTART_REQUIRED") == 1 ? true : false);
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
		debug.exit("klmstoreapi", CLASS_NAME, methodName, kmtMultiMasterInstances != null ? kmtMultiMasterInstances.toString() : null);

		return kmtMultiMasterInstances;
	}

}
