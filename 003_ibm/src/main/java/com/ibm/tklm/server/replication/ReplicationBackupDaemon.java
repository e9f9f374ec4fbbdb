package com.ibm.tklm.server.replication;

import com.ibm.sklm.server.migrate.backup.BackupHandler;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.common.util.HSMUtil;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.server.api.spi.impl.BackupServiceImpl;
import com.ibm.tklm.server.api.spi.impl.ReplicationAuditCollector;
import com.ibm.tklm.server.db.DataStoreConfig;
import com.ibm.tklm.server.replication.transport.CreateSocket;
import com.ibm.tklm.server.replication.transport.ReplicationSSLTransport;
import com.ibm.tklm.server.replication.transport.ReplicationTransportMessage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocket;

/**
 * Instances are normally obtained through getInstance, which caches one per process. Each
 * replication run builds its own ReplicationInfo, so the fields below are what carries over from
 * one run to the next: the config and status objects, the socket retry settings, and the static
 * CLI target and results. Every public replication entry point ends in the private replicationNow,
 * so changes to the run order belong there.
 */
public class ReplicationBackupDaemon {

  /**
   * Shared replication status. Its replicating-now flag is what stops two runs from overlapping,
   * and its backup strategy value lets a waiting caller see what kind of backup is running. It
   * stays null if the constructor's config lookup threw before reaching it, and replicationStart,
   * replicationStop and replicationNow all dereference it.
   */
  ReplicationStatus rstat = null;
  /**
   * Replication config store that every step reads and writes. Besides holding entries, it is the
   * monitor object replicationNow synchronizes on when checking and claiming the replicating-now
   * flag, so it must be non-null before any run starts. Entries added here only reach storage on
   * the next sync call.
   */
  ReplicationConfig replicationConfig = null;
  private static ReplicationAuditCollector auditObject = new ReplicationAuditCollector();

  /**
   * General server config. releaseKeys and replicateClone reassign it with a fresh getConfig(true)
   * result before reading the key-release settings, and replicateClone passes the current value to
   * the transport's init together with replicationConfig.
   */
  Config config = null;
  private static KMSDebug debug = KMSDebug.getDebug();

  int port = 0;
  ReplicationProtocol rp = new ReplicationProtocol();

  /**
   * Process-wide instance filled lazily by getInstance(String). Once it is set, later calls return
   * it no matter which class name they pass, so only the first caller's class name takes effect.
   */
  private static ReplicationBackupDaemon RBDInstance = null;

  /**
   * Message bundle used to turn CTGKM message ids into the text written to audit records and to
   * the failure-reason config entries.
   */
  private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

  // For TKLM REPLICTION-NOW CLI
  private static boolean CLI_isSingleReplication = false;
  /**
   * Target host for a single-clone run. sendBackupToClone reads it only while
   * CLI_isSingleReplication is true; since it is static, it keeps its value across instances and
   * runs until InitializeReplicationNowCLI sets it again.
   */
  private static String CLI_ReplicationNowIP = null;
  /**
   * Key-management helper shared by all instances and created by the first constructor that finds
   * it null. releaseKeys and replicateClone call releaseKeys on it. If its creation throws it
   * stays null, and the next constructor tries again.
   */
  protected static KeyCertManagementMBeanHelper client = null;

  /**
   * Port paired with CLI_ReplicationNowIP; -1 until InitializeReplicationNowCLI sets it.
   */
  private static int CLI_ReplicationNowPort = -1;
  /**
   * Stores a history of recent CLI replications (IP address, port and status), so they can be
   * displayed to the user.
   */
  private static ArrayList<Object> CLI_ReplicationSuccessStatus = new ArrayList<>();

  /**
   * Extra socket-open attempts replicateClone makes after a failed first attempt. replicationNow
   * overwrites it from replication.sock.retry whenever that entry parses as an int; an absent or
   * non-numeric entry keeps the current value, which then persists for later runs on this
   * instance.
   */
  private int replicationRetries = 3;
  /**
   * Milliseconds replicateClone sleeps before each reopen attempt, taken from
   * replication.sock.waitBeforeRetry under the same rules as replicationRetries. With the
   * defaults, an unreachable clone costs up to 3 times 20000 ms, one minute of waiting.
   */
  private int replicationSockWaitBeforeRetry = 20000;

  // replication return codes.

  private final int REP_INITIALIZEDVALUE = -6;

  /**
   * successful replication.
   */
  public static final int REP_SUCCESS = 0;

  /**
   * all clones are up to date, a backup is not required.
   */
  public final int REP_BACKUP_NOT_REQUIRED = 1;

  /**
   * a backup is already running.
   */
  public static final int REP_BACKUP_ALREADY_RUNNUNG = 2;

  /**
   * The backup failed to be created or some other error occurred when creating the backup.
   */
  private final int REP_BACKUP_FAILED = -1;


  /**
   * There was a problem with socket communication. Sending the backup to clone didn't work.
   */
  private final int REP_TRANSPORT_ERROR = -2;

  /**
   * Replication config file did not validate.
   */
  private final int REP_VALIDATION_ERROR = -3;

  /**
   * Returned by replicateClone when no reply message arrives after a successful send, whether
   * receive threw or returned null.
   */
  private final int REP_CLONE_RESPONSE_TIMEOUT = -4;

  /**
   * Catch-all failure code: unreadable password or config entries, a backup file that cannot be
   * read, unexpected exceptions in replicationNow, and a failed write of the final timestamps in
   * sendBackupToClone.
   */
  private final int REP_OTHER_ERROR = -5;
  /**
   * Class name the no-argument getInstance loads reflectively.
   */
  private static final String REPBKPDAEMONCLASS =
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon";

  /**
   * Holds all replication related information.
   *
   */
  private class ReplicationInfo {
    /**
     * Keyed by clone number, the suffix of backup.ClientIP<n> and related entries.
     * updateCloneInfoMap fills it for every number in configuredCloneNumbers, and the up-to-date
     * checks, isFullBackupRequired and sendBackupToClone all look clones up here assuming each
     * configured number has an entry.
     */
    Map<Integer, CloneInfo> cloneInfoMap = new HashMap<Integer, CloneInfo>();
    /**
     * Backup dir location, from where replicatoin will by default always pick backup from.
     */
    String backupDir = null;

    /**
     * boolean indicates if incremental replication is enabled.
     */
    boolean isIncrementalBackUpEnabled = false;

    /**
     * This is basically the full replication backup name file. From where backup (full) can be
     * read.
     */
    String fullbackupFilename = null;

    /**
     * Does full backup file availaable from where it can be sent to clone without again taking
     * full backup.
     */
    boolean isFullBackupFileAvailable = false;

    /**
     * Last incremental or full backup time check, as stored in the replication config file.
     */
    public String lastIncrementalOrFullBackupTimeStr = null;

    /**
     * Last incremental backup version, as stored in the replication config file.
     */
    public String lastIncrementalVersionStr = null;

    /**
     * Newest incremental backup version produced. createIncrementalBackup increments it and stores
     * the new file under that number in replicationbackupFilesMap, and a clone counts as current
     * in incremental mode when its incrementalVersion equals this value.
     */
    public int lastIncrementalVersion = 0;

    /**
     * All clone number including clone1...9 whose entry exist in replication config file.
     */
    int[] configuredCloneNumbers = new int[0];

    /**
     * Last incremental backup file.
     */
    File lastIncrementalBackupFile = null;
    /**
     * Parsed form of the stored time check. It stays null when the entry is missing or does not
     * match the pattern used in init; isFullBackupRequired then demands a full backup and
     * createIncrementalBackup refuses to run.
     */
    Date lastIncrementalBackupTimeCheck = null;

    /**
     * replicationbackupFilesMap to store all available replication full and incremental files.
     */
    Map<Integer, File> replicationbackupFilesMap = new HashMap<Integer, File>();

    /**
     * this will hold last incremental backup version before last Full backup.
     */
    int lastIncrementalBackupVersionBeforeFullbackup = 0;

    /**
     * Reloads every scalar field from ReplicationUtils, so a ReplicationInfo reflects the config
     * at the moment of this call; replicationNow creates and initializes a fresh one per run. The
     * two maps are not filled here: updateCloneInfoMap fills cloneInfoMap and
     * updateReplicationBackupFilesAvailable fills replicationbackupFilesMap.
     */
    public void init() {
      ReplicationUtils replicationUtils = ReplicationUtils.getInstance();
      this.configuredCloneNumbers = replicationUtils.getCloneNumbersInReplicationConfigFIles();
      this.backupDir = replicationUtils.getBackupDir();
      this.isIncrementalBackUpEnabled = replicationUtils.isIncrementalReplicationEnabled();
      this.fullbackupFilename =
          replicationUtils.getReplicationConfigEntry("replication.var.fullbackupFilename");
      this.isFullBackupFileAvailable = replicationUtils.islastFullBakcupFileExists();
      this.lastIncrementalOrFullBackupTimeStr =
          replicationUtils.getReplicationConfigEntry("replication.var.lastIncrementalBackupTimeCheck");
      this.lastIncrementalVersionStr =
          replicationUtils.getReplicationConfigEntry("replication.var.lastIncrementalBackupversion");
      this.lastIncrementalVersion = replicationUtils.getLastIncrementalBackupversion();
      this.lastIncrementalBackupVersionBeforeFullbackup =
          replicationUtils.getLastIncrementalBackupVersionBeforeFullbackup();
      // Reads the time-check entry again into a local for parsing; it matches the field set above
      // unless the config changed between the two reads.
      String lastIncrementalOrFullBackupTimeStr =
          replicationUtils.getReplicationConfigEntry("replication.var.lastIncrementalBackupTimeCheck");
      if (lastIncrementalOrFullBackupTimeStr != null) {
        try {
          // Day-first, 24-hour pattern, the same one replicationNow, createFullBackup and
          // createIncrementalBackup use when they write this entry, so values written there parse
          // back here.
          SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
          // A ParseException is swallowed and leaves lastIncrementalBackupTimeCheck null while the
          // string field stays set, so a malformed entry does not trigger the null-string fallback
          // to full mode in replicationNow.
          this.lastIncrementalBackupTimeCheck = dateFormat.parse(lastIncrementalOrFullBackupTimeStr);
        } catch (ParseException e) {
        }
      }
    }
  }

  /**
   * Replication status of a single clone.
   *
   */
  private class CloneInfo {
    /**
     * Host and port are kept as the raw config strings. sendBackupToClone parses the port with
     * Integer.parseInt, so a non-numeric port throws NumberFormatException, which reaches
     * replicationNow's catch and ends the run with REP_OTHER_ERROR.
     */
    public String host = null;
    public String port = null;
    /**
     * Last version the clone confirmed, read from replication.var.backup.lastSuccessfulUpdate<n>,
     * or 0 when that entry is absent. sendMissingBackups sets it to the version the full backup
     * covers after sending that backup.
     */
    public int incrementalVersion = 0;
    // True if lastReplication was CTGKM2236I .
    public boolean lastReplication = true;
  }

  /**
   * Constructor used to create instances of ReplicationBackupDaemon.
   */

  public ReplicationBackupDaemon() {

    // Looks up and initializes both config singletons and the status singleton. A KLMException
    // from any lookup is only traced, so every field after the failing call stays null and later
    // calls on it fail.
    debug.entry("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "ReplicationBackupDaemon()");

    try {
      replicationConfig = ReplicationConfig.getInstance();

      // init is called on each construction, so every new instance reloads the config singletons.
      if (replicationConfig != null) {
        replicationConfig.init();
      }

      config = Config.getInstance();
      if (config != null) {
        config.init();
      }
      rstat = ReplicationStatus.getInstance();
    } catch (KLMException e) {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationStart()",
        "Could not get instance for config files or ReplicationStatus or ReplicationScheduler.",
        e);
    }

    // The helper is static, so only the first construction that finds it null creates it;
    // instances made afterwards share it.
    if (client == null) {

      try {
        client = new KeyCertManagementMBeanHelper();
      } catch (KLMException e) {
        debug
            .trace(
              "replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicationStart()",
              "Could not get instance for KeyCertManagement.", e);
      }

      debug.exit("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationStart()");
    }
  }

  /**
   * Method that causes this service to be marked as active and running.
   *
   */
  public int replicationStart() {

    // Delegates to ReplicationStatus.startReplication and returns its code unchanged.
    // replicationNow also calls this when the status reports replication as not running, so a
    // manual or CLI run switches the status to running as a side effect.
    debug.entry("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicationStart()");

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicationStart()", "Replication Service Started.");

    int rc = rstat.startReplication();

    debug.exit("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicationStart()");

    return rc;
  }

  /**
   * Method to stop scheduled daily replication service.
   *
   */
  public int replicationStop() {

    // Counterpart of replicationStart: the code from stopReplication is only traced and passed
    // back. It does not touch the replicating-now flag, so a run already in progress continues.
    debug.entry("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicationStop()");

    int rc = rstat.stopReplication();

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicationStop()", "Replication stop return code is: " + rc + ".");

    debug.exit("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicationStop()");

    return rc;
  }

  /**
   * Forces a full replication of the server to each clone regardless of the scheduled
   * replication.
   *
   */
  public int replicationNow() {
    // Full run from a non-CLI caller: the CLI result list is left alone, and the backup-required
    // check applies, so this can return REP_BACKUP_NOT_REQUIRED when nothing changed and every
    // clone's last result was a success.
    return replicationNow(false,false);
  }

  /**
   * Forces an incremental replication of the server to each clone regardless of the scheduled
   * replication.
   *
   */
  public int replicationIncrementalNow() {
    // Incremental run without CLI handling. It still falls back to a full run when the stored time
    // check or version entry is missing, and it returns at once with REP_BACKUP_ALREADY_RUNNUNG
    // when another run holds the flag.
    return replicationNow(false, true);
  }

  /**
   * With true, the CLI result list is cleared, the backup-required check is skipped so a full
   * backup is always taken, and each clone's host, port and result are recorded for
   * getReplicationNowCLIResults.
   */
  public int replicationNow(boolean isTKLMReplicationNowCLI) {
    return replicationNow(isTKLMReplicationNowCLI, false);
  }
  
  /**
   * Creates a backup if required and sends it to the clones.
   *
   */

  private int replicationNow(boolean isTKLMReplicationNowCLI, boolean isIncremental) {

    final String METHOD_NAME = "replicationNow";
    // Set only when this call itself flipped the replicating-now flag. The catch and finally
    // blocks reset the flag only in that case, so a call that waited and gave up never clears the
    // flag of the run that is still going.
    boolean ownsReplication = false;
    try {
      // A fresh snapshot per run keeps values from an earlier run, such as files found in the
      // backup directory or clone versions, from leaking into this one.
      ReplicationInfo replicationInfo = new ReplicationInfo();
      ReplicationUtils replicationUtils = ReplicationUtils.getInstance();
      replicationInfo.init();

      debug.entry("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()");

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()",
        "ForIncrementalTestOnly Replication requested is incremental=" + isIncremental);

      // Clearing only on CLI runs means getReplicationNowCLIResults shows just this run's host,
      // port and result triples.
      if (isTKLMReplicationNowCLI) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicationNow()", "Clear CLI_ReplicationSuccessStatus");
        CLI_ReplicationSuccessStatus.clear();
      }

      // Mark replication as running unless another backup is already in progress.
      boolean backuprunning = false;
      // Check and set happen under the replicationConfig monitor, so two callers in this class
      // cannot both read false and both claim the flag.
      synchronized (replicationConfig) {
        backuprunning = rstat.getReplicatingNow();
        if (backuprunning == false) {
          rstat.setReplicatingNowTrue();
          ownsReplication = true;
        }
      }
      // The socket retry settings are reread on every run and stored in fields, so replicateClone
      // sees them without parameters; an absent or unparsable value leaves the field as it was.
      String replicationRetriesStr =
          (String) replicationConfig.get("replication.sock.retry");
      String replicationWaitBeforeRetriesStr =
          (String) replicationConfig.get("replication.sock.waitBeforeRetry");

      if (replicationRetriesStr != null) {
        try {
          replicationRetries = Integer.parseInt(replicationRetriesStr);
        } catch (NumberFormatException nfe) {
        }
      }
      if (replicationWaitBeforeRetriesStr != null) {
        try {
          replicationSockWaitBeforeRetry = Integer.parseInt(replicationWaitBeforeRetriesStr);
        } catch (NumberFormatException nfe) {
        }
      }
      /*
       * If a backup is already running, an incremental request returns at once. Other requests
       * wait and retry up to three times, and return if a full backup is still in progress.
       */
      if (backuprunning) {
        // An incremental request never waits: another run is in progress, so this one simply ends
        // and leaves the flag alone.
        if (isIncremental) {
          // A null audit message skips auditing, and a null replicateNow leaves the
          // replicating-now flag, which belongs to the other run, untouched.
          return logAndReturn("createBackup()", REP_BACKUP_ALREADY_RUNNUNG,
            "A replication backup is already in progress. Returning back to main replication loop without replicating again.",
            null, null, null);
        }
        // Three rechecks, each after a 30 s sleep, so a full request waits about 90 s at most. An
        // interrupt restores the thread's interrupt status; any later sleep in this loop then
        // throws at once, so the remaining rechecks happen without waiting.
        for (int retry = 1; retry < 4; retry++) {
          try {
            Thread.sleep(30000);
          } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
          }
          // The same monitor-guarded check and set as the first attempt, so the flag is claimed
          // atomically here too.
          synchronized (replicationConfig) {
            backuprunning = rstat.getReplicatingNow();
            if (backuprunning == false) {
              rstat.setReplicatingNowTrue();
              ownsReplication = true;
            }
          }
          if (!backuprunning) {
            break;
          }
          // We want to quit the replication if current backup is taking very long time.
          String currentReplicatingBackupStrategy = ReplicationStatus.getCurrentlyReplicatingBackupStrategy();
          // The run being waited on is abandoned only when it is a full backup; while the
          // published strategy is incremental, this caller keeps waiting for the next recheck.
          if ("FULL_BACKUP".equalsIgnoreCase(currentReplicatingBackupStrategy)) {
            return logAndReturn("createBackup()", REP_BACKUP_ALREADY_RUNNUNG,
              "A replication backup is already in progress. Returning back to main replication loop without replicating again.",
              null, null, null);
          }
        }
        // All three rechecks found the flag still set, so the request gives up with the same code
        // and leaves the flag for the owning run.
        if (backuprunning) {
          return logAndReturn("createBackup()", REP_BACKUP_ALREADY_RUNNUNG,
            "A replication backup is already in progress. Returning back to main replication loop without replicating again.",
            null, null, null);
        }
      }

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()", "Validate config file.");

      // 0. Validate values in fields of replication config file.
      ReplicationConfigValidator repliConfig = new ReplicationConfigValidator();

      // Validation happens only after the flag is claimed, so a bad config still goes through the
      // flag reset in finally.
      boolean invalidconfigfile = !repliConfig.validateConfigFileValues();
      // A non-null replicateNow makes logAndReturn clear the flag right away; the finally block
      // then clears it a second time, which has no further effect.
      if (invalidconfigfile) {
        // log replication failure message and send back.
        return logAndReturn("createBackup()", REP_VALIDATION_ERROR,
          "Replication config file did not validate.", false,
          resource.getFormattedString("CTGKM2223I", (Object[]) null),
          false);
      }

      String password = null;
      if (!isHSMEnabled()) {
        password = replicationUtils
            .getReplicationConfigEntry("backup.ObfuscatedEncryptionPassword");

        if (password == null) {
          return logAndReturn("createBackup()", REP_OTHER_ERROR,
            "Error reading password from replication config file", false,
            resource.getFormattedString("CTGKM2224I", (Object[]) null),
            false);
        }
      }

      BackupHandler bh = null;

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()", "Validate config file.");

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()",
        "Full Replication progress log:" + ((isIncremental) ? "incremental " : " full")
            + " replication started");
      // get each clone syncup values.
      boolean areAllClonesUptodate = true;
      // Must run before the up-to-date checks and before sendBackupToClone, which all look up
      // clones in cloneInfoMap.
      updateCloneInfoMap(replicationInfo, replicationUtils);
      // An incremental request becomes a full run when either the stored time check or the stored
      // version is missing. From here on isIncremental describes the mode actually used, including
      // for the backup check, the backup type and the sending path.
      if (isIncremental && ((replicationInfo.lastIncrementalOrFullBackupTimeStr == null)
          || (replicationInfo.lastIncrementalVersionStr == null))) {
        // do full replication if this is first time after changing replication strategy to
        // incremental.
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicationNow()",
          "Full backup required since lastIncrementalBackupTimeCheck is null or lastIncrementalVersionStr is null.");
        isIncremental = false;
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicationNow()",
          "Full Replication progress log: Incremental backup converted to full backup");
      }
      if (isIncremental) {
        // The backup files map is filled after the check but before isFullBackupRequired, which
        // looks up each version a lagging clone still needs in that map.
        areAllClonesUptodate = areAllClonesUpTodateWithIncrementalBackup(replicationInfo);
        updateReplicationBackupFilesAvailable(replicationInfo);

        if (areAllClonesUptodate == false) {
          // A full backup is created first when a lagging clone needs a file that is not on disk.
          // The incremental backup below is still created if changes exist, so one run can produce
          // both a full and an incremental backup.
          if (isFullBackupRequired(replicationInfo)) {
            // first take a full backup.
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicationNow()",
              "Full Replication progress log: Creating full backup nor for all replication. Just few clones are not up tp date.");
            // if there is missing file then perform full backup.
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicationNow()",
              "One of the clone is missing replication Information. Createting full backup.");

            bh = BackupHandler.getInstance();
            int result = 0;
            // createFullBackup also records, for this run, the new full backup file and the
            // version it covers, which sendMissingBackups relies on to choose where incremental
            // sending starts.
            result = createFullBackup(bh, isIncremental, password, replicationInfo);

            // A failure stores the formatted CTGKM3459E text under master.failure.reason before
            // returning; the delete near the end of a run that reaches the send step removes it
            // again.
            if (REP_SUCCESS != result) {
              String failureMessage = resource.getFormattedString("CTGKM3459E", new Object[0]);
              replicationConfigUpdateInfoAndSync("master.failure.reason",
                failureMessage);
              return logAndReturn("createBackup()", result,
                "Replication backup failed.", false,
                failureMessage,
                false);
            }
          }
        }
        // The strategy is published to the shared status, so a caller waiting in the retry loop
        // above can tell whether the running job is a full backup.
        ReplicationStatus.setCurrentlyReplicatingBackupStrategy("INCREMENTAL_BACKUP");
      } else {
        // In full mode a clone counts as current only when its last result is CTGKM2236I; clone
        // versions are not compared.
        areAllClonesUptodate = areAllClonesUpTodateWithFullBackup(replicationInfo);
        ReplicationStatus.setCurrentlyReplicatingBackupStrategy("FULL_BACKUP");
      }
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()",
        "Full Replication progress log:" + ((isIncremental) ? "incremental " : " full ")
            + " replication : areAllClonesUptodate =" + areAllClonesUptodate);

      // 1. Check whether a backup is required, unless called from the CLI.
      boolean backuprequired = true;
      // CLI runs always back up, so only scheduled and API calls can stop early with
      // REP_BACKUP_NOT_REQUIRED.
      if (isTKLMReplicationNowCLI == false) {
        try {
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "replicationNow()", "Checking if a backup is required.");
          // Taken before asking whether a backup is needed; this earlier moment is what gets
          // stored as the new time check when nothing is required.
          Date backuprequiredCheckTime = new Date();

          if (isIncremental) {
            // Incremental mode asks whether anything changed since the parsed time check, which is
            // null when the stored string failed to parse.
            backuprequired = new BackupServiceImpl()
                .isIncrementalBackupRequired(replicationInfo.lastIncrementalBackupTimeCheck);
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicationNow",
              "Incremental Backup required is set to: " + backuprequired);
          } else {
            // Full mode starts from whether key or certificate changes lack a backup, then forces
            // a backup when no full backup file name is recorded and some clone's last result was
            // not CTGKM2236I, since then there is no file to reuse.
            backuprequired = new BackupServiceImpl().replicationExistKeyCertWithNoBackup();
            if (replicationInfo.fullbackupFilename == null && !areAllClonesUptodate) {
              backuprequired = true;
            }
          }
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "replicationNow()", "Backup required is set to: " + backuprequired);

          // Only when nothing changed and every clone is current: the time check moves forward and
          // the run ends with REP_BACKUP_NOT_REQUIRED, the non-null replicateNow clearing the
          // flag. When clones are behind but nothing changed, the run continues and reuses an
          // existing backup file.
          if (backuprequired == false && areAllClonesUptodate) {
            //Everything is upto date
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicationNow()", "Full Replication progress log:Everything up do date");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            replicationConfig.add("replication.var.lastIncrementalBackupTimeCheck",
              dateFormat.format(backuprequiredCheckTime));
            debug.exit("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicationNow()");
            return logAndReturn("createBackup()", REP_BACKUP_NOT_REQUIRED,
              "All clones already replicated with upto date. Backup not required.", null, null, false);
          }

        } catch (KLMException e2) {
          // A KLMException from the backup check ends the run as REP_OTHER_ERROR with the
          // CTGKM2224I failure audit.
          return logAndReturn("createBackup()", REP_OTHER_ERROR,
            "Replication backup failed.", false,
            resource.getFormattedString("CTGKM2224I", (Object[]) null), false);
        }
      } else {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicationNow()",
          "ReplicationNow() called from CLI, so take a backup regardless if one isn't required.");
      }

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()", "Replication config file validated successfully.");

      auditObject.auditSuccess_ConfigMng(this, "retrieve",
        "replicationNow(). ", resource.getFormattedString("CTGKM2223I",
          (Object[]) null));

      auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve",
        "replicationNow(). ", resource.getFormattedString("CTGKM2223I",
          (Object[]) null));

      // Switches the status to running through replicationStart when it is not, so a completed
      // manual run leaves the service marked active.
      if (!rstat.isReplicationRunning()) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicationNow()",
          "Start running replication server from previously non-running state.");
        replicationStart();
      }

      File replicationBkp = null;
      // backuprequired is always true for CLI runs, so they reach this branch even when nothing
      // changed.
      if (backuprequired) {
        bh = BackupHandler.getInstance();

        int result = 0;
        if (isIncremental) {
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "replicationNow()",
            "Full Replication progress log: Creating incremental backup."
                + "lastIncrementalVersion" + replicationInfo.lastIncrementalVersion);

          // Produces the next version's file and records it in replicationInfo and the config; the
          // file path read from bh afterwards is the one sent below.
          result = createIncrementalBackup(bh, isIncremental, password, replicationInfo);
        } else {
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "replicationNow()", "Full Replication progress log: Creating full backup");
          // In an incremental run where a full backup was already created above, no second full
          // backup is made here; this branch runs only when isIncremental is false.
          result = createFullBackup(bh, isIncremental, password, replicationInfo);
        }
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicationNow()", "Full Replication progress log:Backup successful");

        // A failed backup stores the same CTGKM3459E master failure reason as the earlier
        // full-backup path before returning.
        if (REP_SUCCESS != result) {
          String failureMessage = resource.getFormattedString("CTGKM3459E", new Object[0]);
          replicationConfigUpdateInfoAndSync("master.failure.reason",
            failureMessage);
          return logAndReturn("createBackup()", result,
            "Replication backup failed.", false,
            failureMessage,
            false);

        }
        // The handler's path refers to the backup it made most recently, the one just created.
        replicationBkp = new File(bh.getBackupFilePath());
      } else {
        // backup not required: reuse the last incremental backup file or the full backup file.
        if (isIncremental) {
          replicationInfo.lastIncrementalBackupFile = replicationUtils.getLastIncrementalBackupFile();
          replicationBkp = replicationInfo.lastIncrementalBackupFile;
        }
        if (replicationBkp == null) {
          replicationBkp = new File(replicationInfo.fullbackupFilename);
        }
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicationNow()",
          "Backup not required and not created using available backup file :"
              + replicationBkp.getName());
      }

      // 4. Backup file exists, so send backup to clone system.
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()", "Full Replication progress log:Starting to send backups to clone");

      // Guards both the fresh backup and a reused file that may have been deleted since its name
      // was recorded.
      if (replicationBkp.exists() == false) {
        // log replication failure message and send back.
        return logAndReturn("createBackup()", REP_BACKUP_FAILED,
          "Replication backup file does not exist. Missing file is:" + replicationBkp.getAbsolutePath(),
          false, resource.getFormattedString("CTGKM2224I", (Object[]) null), false);

      }

      // Keys are released only once a backup file is confirmed on disk and before any send;
      // releaseKeys applies only when backup.ReleaseKeys is backup, while the restore value is
      // handled in replicateClone after a clone confirms.
      if (replicationBkp != null && replicationBkp.exists()) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicationNow()", "Checking if the keys have to be released after backup or not.");
        releaseKeys();
      }

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()",
        "Replication backup file exists. Preparing to send backup to clone(s).");
      Date startTime = new Date();

      // The send result becomes this method's result: REP_SUCCESS only when every clone succeeded
      // in the all-clones path, otherwise the failing clone's code.
      int resultSendBackupToClone = sendBackupToClone(isTKLMReplicationNowCLI, replicationBkp,
          password, isIncremental, replicationInfo);
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()",
        ((isIncremental == true) ? "Incremental" : "Full")
            + " replication sending backup and getting response from clone took "
            + (System.currentTimeMillis() - startTime.getTime()) + " milli-seconds");
      // Runs even when some clones failed, since master.failure.reason records only backup
      // creation failures; per-clone problems live in backup.Client.replication.failure.reason<n>.
      replicationConfigDeleteInfoAndSync("master.failure.reason");

      return resultSendBackupToClone;

    } catch (Exception e) {
      // Any unexpected exception, such as NumberFormatException from a clone port or a null backup
      // file, ends here as REP_OTHER_ERROR; the flag is reset only if this run owns it.
      if (ownsReplication) {
        rstat.setReplicatingNowFalse();
      }

      debug.warning("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon", "run()",
        "Should not be here. Exception found during execution of backup.",
        e);
      return REP_OTHER_ERROR;
    } finally {
      // Runs on every return path, including the early returns above, so an owned flag is always
      // cleared.
      if (rstat != null && ownsReplication) {
        rstat.setReplicatingNowFalse();
      }
    }
  }

  /**
   * Create full backup.
   */
  private int createFullBackup(BackupHandler bh, boolean isIncremental, String password,
      ReplicationInfo replicationInfo) {

    // Runs a blocking full backup under the id replication and returns 0 on success or a REP_
    // code. When incremental replication is enabled it also records the new file as the full
    // backup and the incremental version that file covers, both in the config and in
    // replicationInfo, so sendMissingBackups can use it in the same run.
    String backupId = "replication";
    String description = "Replication Backup";
    String backupDir = null;
    int backupSuccess = 0;
    Date backupStartTime = new Date();
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    backupDir = replicationInfo.backupDir;

    // Resolved before the backup starts; a null directory aborts with REP_OTHER_ERROR before any
    // backup work.
    String databaseBackupDirectory = getDatabaseBackupDirectory(backupDir);
    if (databaseBackupDirectory == null) {
      return logAndReturn("createBackup()", REP_OTHER_ERROR,
        "Error obtaining DB2 backup directory name", false,
        resource.getFormattedString("CTGKM2224I", (Object[]) null), false);
    }

    description = "Replication " + new Date().toString();
    try {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "createBackup()", "Invoking replication backup handler code for full backup.");
      // Set before starting the backup, so a request waiting in replicationNow's retry loop sees
      // FULL_BACKUP and gives up rather than waiting.
      ReplicationStatus.setCurrentlyReplicatingBackupStrategy("FULL_BACKUP");
      bh.backup(backupId, description, backupDir, databaseBackupDirectory, password, true, null);
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "createBackup()", "Full Backup created created backup");

      // The handler's result for this id; the code treats 0 as success and anything else as
      // failure after waiting.
      backupSuccess = bh.getResult(backupId);
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "createBackup()", "backupSuccess : " + backupSuccess);
      if (backupSuccess == 0) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "createBackup()", "Full backup complete");
        // record the full backup file and the incremental version up to which it is included.
        if (replicationInfo.isIncrementalBackUpEnabled) {
          // Only before any incremental backup exists: the stored version is reset to 0 and the
          // time check to this backup's start, giving the first incremental backup its lower
          // bound.
          if (replicationInfo.lastIncrementalVersion == 0) {
            replicationConfig.add("replication.var.lastIncrementalBackupversion",
              "0");
            replicationConfig.add("replication.var.lastIncrementalBackupTimeCheck",
              dateFormat.format(backupStartTime));
          }
          replicationConfig.add("replication.var.fullbackupFilename",
            bh.getBackupFilePath());
          // Stores the incremental version this full backup includes. Example: with versions 1 to
          // 4 already produced, 4 is stored, so a clone that takes this full backup then needs
          // only versions 5 onward.
          replicationConfig.add("replication.var.lastIncrementalBackupFileBeforeFullbackup",
            "" + replicationInfo.lastIncrementalVersion);
          // Updating the snapshot lets later steps of the same run, such as sendMissingBackups,
          // use the new full backup without reloading the config.
          replicationInfo.lastIncrementalBackupVersionBeforeFullbackup = replicationInfo.lastIncrementalVersion;
          replicationInfo.fullbackupFilename = bh.getBackupFilePath();
          replicationInfo.isFullBackupFileAvailable = true;

        }

      }
      // wait till backup is in progress.
      waitTillBackupIsRunning(bh);
      // Persists the entries added above; without this sync they would stay in memory only.
      replicationConfig.sync();

    } catch (KLMException e) {
      return logAndReturn("createBackup()", REP_BACKUP_FAILED, "Replication backup failed.",
        false, resource.getFormattedString("CTGKM2224I", (Object[]) null), false);
    }

    // A missing path means there is no file to send, reported as REP_BACKUP_FAILED even if the
    // result code was 0.
    if (bh.getBackupFilePath() == null) {
      // log replication failure message and send back.
      return logAndReturn("createBackup()", REP_BACKUP_FAILED,
        "Replication backup files could not be found.", false,
        resource.getFormattedString("CTGKM2224I", (Object[]) null), false);

    }

    if (backupSuccess != 0) { // log replication failure message and send back.
      return logAndReturn("createBackup()", REP_BACKUP_FAILED, "Replication backup failed.",
        false, resource.getFormattedString("CTGKM2224I", (Object[]) null), false);

    }

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicationNow()",
      "Backup created :" + bh.getBackupFilePath() + " of Size "
          + new File(bh.getBackupFilePath()).length() + " bytes");

    debug.trace(
      "replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicationNow()",
      "Creating backup took "
          + (System.currentTimeMillis() - backupStartTime.getTime()) + " milli-seconds");
    // On success backupSuccess is 0, so REP_SUCCESS is returned; the null replicateNow leaves the
    // replicating-now flag for replicationNow's finally block to clear.
    return logAndReturn("createBackup()", backupSuccess, "Replication backup succeeded.",
      false, resource.getFormattedString("CTGKM2224I", (Object[]) null), null);
  }

  /**
   * Runs an incremental backup of changes since lastIncrementalBackupTimeCheck and waits for it to
   * finish. On success it raises lastIncrementalVersion, maps the new file to that version, and
   * persists the version, the new time check and the backup time. Example: with
   * lastIncrementalVersion 4, success yields version 5 and stores the file under key 5 in
   * replicationbackupFilesMap. It returns 0 on success or a REP_ error code.
   */
  private int createIncrementalBackup(BackupHandler bh, boolean isIncremental, String password,
      ReplicationInfo replicationInfo) {

    String backupId = "replication";
    String description = "Replication Backup";
    String backupDir = null;
    int backupSuccess = 0;
    Date backupStartTime = new Date();
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    backupDir = replicationInfo.backupDir;

    String databaseBackupDirectory = getDatabaseBackupDirectory(backupDir);
    if (databaseBackupDirectory == null) {
      return logAndReturn("createBackup()", REP_OTHER_ERROR,
        "Error obtaining DB2 backup directory name", false,
        resource.getFormattedString("CTGKM2224I", (Object[]) null), false);
    }

    description = "Replication " + new Date().toString();
    try {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "createBackup()", "Invoking replication backup handler code for full backup.");
      // Without a parsed time check there is no lower bound for the changes to include, so the run
      // ends before any backup is started.
      if (replicationInfo.lastIncrementalBackupTimeCheck == null) {
        return logAndReturn("createBackup()", REP_OTHER_ERROR,
          "Error reading lastIncrementalBackupTimeCheck.", false,
          resource.getFormattedString("CTGKM2224I", (Object[]) null), false);
      }
      // Published before starting, so a full request waiting in replicationNow's retry loop keeps
      // waiting instead of giving up.
      ReplicationStatus.setCurrentlyReplicatingBackupStrategy("INCREMENTAL_BACKUP");
      bh.backup(backupId, description, backupDir, databaseBackupDirectory, password, true, true,
        replicationInfo.lastIncrementalBackupTimeCheck);
      backupSuccess = bh.getResult(backupId);
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "createBackup()", "backupSuccess : " + backupSuccess);
      // The wait comes before the path check, so the path is read only after the handler stops
      // reporting running.
      waitTillBackupIsRunning(bh);
      if (bh.getBackupFilePath() == null) {
        // log replication failure message and send back.
        return logAndReturn("createBackup()", REP_BACKUP_FAILED,
          "Replication backup files could not be found.", false,
          resource.getFormattedString("CTGKM2224I", (Object[]) null), false);

      }

      if (backupSuccess == 0) {
        // replication backup was created successfully.
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "createBackup()", "Incremental backup complete");
        // The version is raised only on success, so a failed incremental backup does not leave a
        // numbered gap that clones would have to fill.
        replicationInfo.lastIncrementalVersion++;
        // The new time check is this backup's start, so the next incremental backup covers changes
        // made from that moment onward.
        replicationInfo.lastIncrementalBackupTimeCheck = backupStartTime;
        replicationInfo.replicationbackupFilesMap.put(replicationInfo.lastIncrementalVersion,
          new File(bh.getBackupFilePath()));
        // Persist last Incremental Version in replicationConfig file.
        replicationConfig.add("replication.var.lastIncrementalBackupversion",
          "" + replicationInfo.lastIncrementalVersion);
        replicationConfig.add("replication.var.lastIncrementalBackupTimeCheck",
          dateFormat.format(backupStartTime));
        Date lastrep = TKLMUtil.formatDateToUTC(backupStartTime);
        lastrep.setTime(backupStartTime.getTime());
        replicationConfig.add("replication.var.lastIncrementalBackupTime",
          lastrep.toString());
      }
      // Synced on both outcomes; a failed backup still persists any entries already added during
      // this run.
      replicationConfig.sync();

    } catch (KLMException e) {
      return logAndReturn("createBackup()", REP_BACKUP_FAILED, "Replication backup failed.",
        false, resource.getFormattedString("CTGKM2224I", (Object[]) null), false);
    }

    if (backupSuccess != 0) { // log replication failure message and send back.
      return logAndReturn("createBackup()", REP_BACKUP_FAILED, "Replication backup failed.",
        false, resource.getFormattedString("CTGKM2224I", (Object[]) null), false);

    }

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicationNow()",
      "Backup created :" + bh.getBackupFilePath() + " of Size "
          + new File(bh.getBackupFilePath()).length() + " bytes");

    debug.trace(
      "replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicationNow()",
      "Creating backup took "
          + (System.currentTimeMillis() - backupStartTime.getTime()) + " milli-seconds");
    return logAndReturn("createBackup()", backupSuccess, "Replication backup succeeded.",
      false, resource.getFormattedString("CTGKM2224I", (Object[]) null), null);

  }

  /*
   * Release the key/certs after backup if so configured.
   */

  private void releaseKeys() {
    // Releases keys through the shared client after a backup, but only when enableKeyRelease is
    // true, backup.keycert.before.serving is true or unset or empty, and backup.ReleaseKeys is
    // backup. A null enableKeyRelease or backup.ReleaseKeys skips the release. Errors from reading
    // settings or releasing keys are traced and never propagate to replicationNow.
    try {

      // Replaces the config field with a fresh lookup, so later uses, such as the transport init
      // in replicateClone, see this instance.
      config = TKLMUtil.getConfig(true);
      String ReleaseKeysEnable = (String) config.get("enableKeyRelease");
      String backupKeycertBeforeServing = (String) config.get("backup.keycert.before.serving");
      String bkpReleaseKeys =
          (String) replicationConfig.get("backup.ReleaseKeys");
      // A null or empty backup.keycert.before.serving counts as true, so that setting blocks the
      // release only when it holds some other value.
      if (backupKeycertBeforeServing == null) {
        backupKeycertBeforeServing = "true";
      }
      if (backupKeycertBeforeServing.equalsIgnoreCase("")) {
        backupKeycertBeforeServing = "true";
      }

      if (ReleaseKeysEnable != null) {
        if (bkpReleaseKeys != null) {

          if (backupKeycertBeforeServing.equalsIgnoreCase("true")
              && ReleaseKeysEnable.equalsIgnoreCase("true")
              && bkpReleaseKeys.equalsIgnoreCase("backup")) {
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "releaseKeys()", "keys are set to be released after taking backup.");

            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "releaseKeys()", "Release the keys");
            try {
              client.releaseKeys();
              debug.trace("replication",
                "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
                "releaseKeys()", "all the keys have been released.");

            } catch (KLMException ex) {
              debug.warning("replication",
                "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
                "releaseKeys()", "Error releasing the keys!.", ex);
            }

          } else {
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "releaseKeys()",
              "Either enableKeyRelase or backup.keycert.before.serving is not set to true or backup.ReleaseKeys was not 'backup'.");
          }
        } else {
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "releaseKeys()", "backup.ReleaseKeys was null.");
        }
      } else {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "releaseKeys()", "enableKeyRelease was null.");
      }

    } catch (KLMException e) {
      debug.warning("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "releaseKeys()",
        "Exception when reading backup.ReleaseKeys from replication config file.", e);
    }
  }

  /**
   * Answers true if a full backup is required. That is the case when no incremental backup time
   * check is recorded, or when a clone that is behind needs a backup file (full or incremental)
   * that is not available locally.
   */
  public boolean isFullBackupRequired(ReplicationInfo replicationInfo) {

    // full backup is mandatory when lastIncrementalBackupTimeCheck is null.
    if (replicationInfo.lastIncrementalBackupTimeCheck == null) {
      // Without a parsed time check, incremental state cannot be trusted, so a full backup is
      // required regardless of clone versions.
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "isFullBackupRequired()",
        "ForIncrementalTestOnlycase1  Full backup required since replication.var.lastIncrementalBackupTimeCheck is null.");
      return true;
    }

    // check all clones full backup version and incremental versions to conclude whether incremental
    // replication can do replication of all clones or not.
    int lastIncrementalVersion = replicationInfo.lastIncrementalVersion;
    // Example: latest version 7 and a full backup covering 4. A clone at 2 is below 4, so it needs
    // the full backup file plus files 5, 6 and 7; a clone at 6 has files 6 and 7 checked; a clone
    // at 7 is skipped. The first missing file or missing full backup makes the answer true.
    for (int i = 0; i < replicationInfo.configuredCloneNumbers.length; i++) {
      // The lookup assumes updateCloneInfoMap has run for this replicationInfo; an unmapped clone
      // number would throw NullPointerException here.
      CloneInfo cloneInfo = replicationInfo.cloneInfoMap.get(replicationInfo.configuredCloneNumbers[i]);
      // Only the version is compared, so a clone whose last result failed but whose version
      // matches does not make a full backup required here.
      if (cloneInfo.incrementalVersion != lastIncrementalVersion) {

        int incrementalVersionMissingFrom = cloneInfo.incrementalVersion;

        // check if full backup file is available.
        if (incrementalVersionMissingFrom < replicationInfo.lastIncrementalBackupVersionBeforeFullbackup) {
          incrementalVersionMissingFrom = replicationInfo.lastIncrementalBackupVersionBeforeFullbackup
              + 1;
          if (!replicationInfo.isFullBackupFileAvailable) {
            // the clone needs the full backup file, but it is not available.
            return true;
          }
        }

        for (int j = incrementalVersionMissingFrom; j <= lastIncrementalVersion; j++) {
          // check if incremental backup file is available. or not.
          if (replicationInfo.replicationbackupFilesMap.get(j) == null) {
            return true;
          }
        }
      }
    }
    // False when no clone lags behind the latest version, or every lagging clone's needed files
    // are available.
    return false;
  }

  /**
   * Answers true if at least one clone can be replicated.
   */
  public boolean areAnyValidClonesAvailable() {
    // Scans clone numbers 1 to getMaxclones and returns true at the first whose IP entry reads
    // without error and whose port entry is non-null and parses as an int; the IP value itself may
    // be null. Only KLMException is caught, so a non-numeric port throws NumberFormatException out
    // of this method.
    for (int i = 1; i <= ReplicationStatus.getMaxclones(); i++) {
      String cloneHost = null;
      try {
        cloneHost = (String) replicationConfig
            .get("backup.ClientIP" + String.valueOf(i));
      } catch (KLMException e) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "areAnyValidClonesAvailable()", "Exception reading "
              + "backup.ClientIP" + cloneHost
              + " from replication config file. Skipping to next clone",
          e);
        continue;
      }
      try {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "areAnyValidClonesAvailable()",
          "Reading in port from config file for " + "backup.ClientPort"
              + String.valueOf(i));
        String clientport = (String) replicationConfig
            .get("backup.ClientPort" + String.valueOf(i));
        if (clientport == null) {
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "areAnyValidClonesAvailable()",
            "Null value for port from config file for " + "backup.ClientPort"
                + String.valueOf(i) + ". Skipping to next clone.");
          continue;
        }
        // The parsed value is discarded; the call only checks that the port is numeric.
        Integer.parseInt(clientport);
      } catch (KLMException e1) {
        debug.warning("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "areAnyValidClonesAvailable()",
          "Exception when reading in port from config file for "
              + "backup.ClientPort" + String.valueOf(i)
              + ". Skipping to next clone.",
          e1);
        continue;
      }
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "areAnyValidClonesAvailable()", "Entry for clone available for number:" + i);
      return true;
    }
    return false;
  }

  /**
   * Reads the whole file into one array with a single read call and returns null on any
   * IOException, which sendBackupToClone turns into REP_OTHER_ERROR.
   */
  private byte[] getBackupFileData(File replicationBkp) {
    RandomAccessFile f = null;
    byte[] backupData = null;

    // open the file as a RandomAccessFile
    try {
      f = new RandomAccessFile(replicationBkp.getAbsoluteFile(), "r");
      backupData = new byte[(int) f.length()];
      f.read(backupData);
      f.close();
    } catch (IOException e) {
      return null;
    }
    return backupData;
  }

  /**
   * Encodes the chosen backup file once, then either sends it to the single CLI target or handles
   * each configured clone, recording per-clone results and timestamps in the replication config.
   * In the all-clones path the result is REP_SUCCESS only if every clone succeeded, otherwise the
   * code of the last failing clone. Incremental runs send per clone through sendMissingBackups
   * rather than the message encoded here.
   */
  private int sendBackupToClone(boolean isTKLMReplicationNowCLI, File replicationBkp,
      String password, boolean isIncremental, ReplicationInfo replicationInfo) {

    // One-element array used as a mutable holder for the overall result.
    int[] overallReplicationResult = { REP_SUCCESS };
    final String methodname = "sendBackupToClone()";
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "sendBackupToClone()", "Started sending backup to clone");

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "sendBackupToClone()", "Read backup file into a byte array.");

    // open the file as a RandomAccessFile
    byte[] backupData = getBackupFileData(replicationBkp);

    // The flag set by replicationNow is still held on this early return; replicationNow's finally
    // clears it.
    if (backupData == null) {
      // log replication failure message and send back.
      return logAndReturn(methodname, REP_OTHER_ERROR,
        "Error reading backup file into a byte array.", false,
        resource.getFormattedString("CTGKM2224I", (Object[]) null), false);

    }

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "sendBackupToClone()", "Successfully read backup file into a byte array.");
    // Incremental names must contain a dot after the prefix and underscore, and full backup names
    // must be at least 46 characters long, or substring throws StringIndexOutOfBoundsException,
    // which replicationNow's catch turns into REP_OTHER_ERROR. Example:
    // replicationIncrementalBackup_12 followed by an extension gives the ident 12, the +1 skipping
    // the underscore.
    String backupIdent;
    if (isIncremental) {
      // the backupIdent is the part of the incremental file name between
      // "replicationIncrementalBackup_" and the extension.
      backupIdent = replicationBkp.getName().substring("replicationIncrementalBackup".length() + 1,
        replicationBkp.getName().lastIndexOf("."));
    } else {
      // for a full backup, characters 18 to 46 of the file name are the backupIdent.
      backupIdent = replicationBkp.getName().substring(18, 46);
    }

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "sendBackupToClone()", "Create a valid replication protocol encoded message for clone.");

    // create a replication protocol encoded message - holds the backup data and required
    // parameters
    byte[] encodedmessage =
        rp.encodeBackupMessage(backupData, backupIdent, password, true, isIncremental);
    // The header trace reads the first five bytes, so the encoded message must be at least five
    // bytes long.
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "sendBackupToClone()",
      "encodedmessage header is: " + String.format("%02X", encodedmessage[0]) + " "
          + String.format("%02X", encodedmessage[1]) + " "
          + String.format("%02X", encodedmessage[2]) + " "
          + String.format("%02X", encodedmessage[3]) + " "
          + String.format("%02X", encodedmessage[4]) + ".");

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "sendBackupToClone()",
      "Successfully created a valid replication protocol encoded message for clone.");


    // The static CLI target is used whenever CLI_isSingleReplication is true, even for non-CLI
    // calls, until InitializeReplicationNowCLI changes it. This branch sends the one encoded
    // message as is, even in incremental mode, and does not update overallReplicationResult.
    if (CLI_isSingleReplication) {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "sendBackupToClone()", "Process a single specified clone.");

      // Replicate the specified clone.

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "sendBackupToClone()", "Invoke file transfer to clone.");

      // Stays -6 in the recorded CLI result when replicateClone throws, distinguishing that case
      // from any code replicateClone returns.
      int replicationResult = REP_INITIALIZEDVALUE;

      try {
        replicationResult = replicateClone(CLI_ReplicationNowIP, CLI_ReplicationNowPort,
            isTKLMReplicationNowCLI, encodedmessage);
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "sendBackupToClone()", "After invoking file transfer to clone.");

      } catch (Exception e) {
        debug.warning("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "sendMissingBackups()", "unexpected Exception replicateClone.", e);
      }
      // Save replcation result.
      if (isTKLMReplicationNowCLI) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "sendBackupToClone()", "Save replication result.");

        // Stores host, port and result as three consecutive list entries for
        // getReplicationNowCLIResults.
        AddReplicationNowCLIResult(CLI_ReplicationNowIP, CLI_ReplicationNowPort, replicationResult);
      }

    } else {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "sendBackupToClone()", "Process all clones.");

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "sendBackupToClone()", "Loop to send backup to all clones.");

      // Record the replication start time before sending to the clones.
      Date sendBackupToCloneStartedAt = new Date();
      // Starts equal to the start time and is moved forward after each clone, so it ends as the
      // completion time of the last clone handled.
      Date sendBackupToCloneCompletedAt = sendBackupToCloneStartedAt;
      try {
        // Written before any clone is contacted: incremental runs store the start instant under
        // lastIncrementalBackupTime, full runs set the status's last replication time and store
        // its string form under lastReplicationDate. A KLMException here is traced and sending
        // continues.
        if (isIncremental) {
          Date lastrep = TKLMUtil.formatDateToUTC(sendBackupToCloneStartedAt);
          lastrep.setTime(sendBackupToCloneStartedAt.getTime());
          replaceConfigEntries("lastIncrementalBackupTime",
            lastrep.toString());
        } else {

          rstat.setLastReplicationTime(sendBackupToCloneStartedAt.getTime());
          replaceConfigEntries("lastReplicationDate",
            rstat.getLastReplication());
        }
        replicationConfig.sync();
      } catch (KLMException e) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "sendBackupToClone()",
          "Exception update replication.var.backup.lastSuccessfulUpdate to config file.",
          e);
      }

      // Loop to send backup to all clones.
      for (int j = 0; j < replicationInfo.configuredCloneNumbers.length; j++) {
        // i and cloneNumber both hold the clone number; i supplies the config key suffixes and the
        // sendMissingBackups host number.
        int i = replicationInfo.configuredCloneNumbers[j];
        int cloneNumber = replicationInfo.configuredCloneNumbers[j];
        Date startTime = new Date();

        int replicationResult = REP_INITIALIZEDVALUE;

        String cloneHost = replicationInfo.cloneInfoMap.get(cloneNumber).host;
        // A non-numeric port throws NumberFormatException here, which leaves this loop and reaches
        // replicationNow's catch, so the remaining clones are not contacted.
        int clonePort = Integer.parseInt(replicationInfo.cloneInfoMap.get(cloneNumber).port);

        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "sendBackupToClone()",
          "Invoke replication for clone host: " + cloneHost + " and port: " + clonePort + ".");

        if (isIncremental) {
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "sendMissingBackups()",
            "Incremental backup Trying to sync with latest updated to clone:" + cloneHost);
          // Each clone gets only the files it lacks, starting from its own stored version, so
          // clones at different versions can be brought current in the same run.
          replicationResult = sendMissingBackups(i, isTKLMReplicationNowCLI, cloneHost,
            clonePort,
            password, isIncremental, replicationInfo);
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "sendMissingBackups()",
            "Incremental backup Completed to sync with latest updated to clone:" + cloneHost);
        } else {
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "sendMissingBackups()", "Full backup process - Sending full backup to clone:"
                + cloneHost + " file name " + backupIdent);
          try {
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicationNow()",
              "Full Replication progress log:Sending full backup during full replication ="
                  + backupIdent);
            // Every clone receives the same full backup message encoded before the loop.
            replicationResult =
                replicateClone(cloneHost, clonePort, isTKLMReplicationNowCLI, encodedmessage);
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "sendMissingBackups()",
              "Full backup process - complete Sending full backup to clone:" + cloneHost
                  + " file name " + backupIdent);
          } catch (Exception e) {
            debug.warning("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "sendMissingBackups()", "unexpected Exception replicateClone.", e);
          }
        }
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "sendBackupToClone()", "After invoking replication to clone.");
        // Save replcation result.
        if (isTKLMReplicationNowCLI) {
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "sendBackupToClone()", "Save replication result.");

          AddReplicationNowCLIResult(cloneHost, clonePort, replicationResult);
        }
        // Taken after every clone, successful or not, so the final success timestamp reflects the
        // end of the last clone handled.
        sendBackupToCloneCompletedAt = new Date();
        // Per-clone failure entries come from updateReplicationConfig calls inside replicateClone
        // or sendMissingBackups; this branch only records the code and syncs. In full mode a
        // failed clone still triggers deletion of incremental files up to the covered version, as
        // on success; incremental mode keeps them.
        if (replicationResult != REP_SUCCESS) {
          // for a full replication, delete the incremental backup files up to the version
          // included in the full backup.
          if (!isIncremental) {
            BackupHandler.getInstance()
                .deleteAllIncrementalBackupFilesTillVersion(replicationInfo.lastIncrementalBackupVersionBeforeFullbackup);
          }
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "sendBackupToClone()",
            "Replication result is not successful for host " + cloneHost);
          // Overwrites any earlier failure, so with several failing clones the last failing
          // clone's code is returned.
          overallReplicationResult[0] = replicationResult;

          // Update the replication config file with failure information
          try {
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicateClone()",
              "Update the replication config file with failure information");
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicationNow()",
              "Full Replication progress log:"
                  + "backup.Client.LastReplication.result"
                  + cloneNumber
                  + "CTGKM2237E");

            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicateClone()",
              "Updated ReplicationConfig.properties with failure message");
            // The sync persists entries the failing clone path added without syncing, such as the
            // lastSuccessfulUpdate entries that sendMissingBackups writes through
            // replaceConfigEntries.
            replicationConfig.sync();
          } catch (KLMException e) {
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "sendBackupToClone()",
              "Exception update ReplicationConfig.properties to config file.", e);
          }

        } else {
          // delete all incremental backup files up to
          // lastIncrementalBackupVersionBeforeFullbackup, as they are included in the full backup.
          BackupHandler.getInstance()
              .deleteAllIncrementalBackupFilesTillVersion(replicationInfo.lastIncrementalBackupVersionBeforeFullbackup);
          // Deletion runs for every successful clone in both modes, always up to the version the
          // full backup covers; files above that version stay for clones that still need them.
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "sendBackupToClone()",
            "update replication.var.backup.lastSuccessfulUpdate to config file.");
          try {
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicateClone()",
              "Update the replication config file with the last "
                  + "successful replication date.");
            Date lastrep = TKLMUtil.formatDateToUTC(sendBackupToCloneCompletedAt);
            lastrep.setTime(sendBackupToCloneCompletedAt.getTime());
            // Stores the completion time of the latest clone, as Date text, under this clone's
            // backup.ClientStatus<n> entry.
            replaceConfigEntries(
              "backup.ClientStatus" + i, lastrep.toString());

            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicationNow()",
              "Full Replication progress log:"
                  + "backup.Client.LastReplication.result"
                  + i + "CTGKM2236I");
            // Marks the clone as replicated and removes its failure reason, which
            // updateCloneInfoMap reads on the next run to decide whether the clone is current.
            replicationConfig.add(
              "backup.Client.LastReplication.result" + i,
              "CTGKM2236I");
            replicationConfig.delete(
              "backup.Client.replication.failure.reason" + i);

            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicateClone()",
              "Updated ReplicationConfig.properties with failure message");
            replicationConfig.sync();
          } catch (KLMException e) {
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "sendBackupToClone()",
              "Exception update replication.var.backup.lastSuccessfulUpdate to config file.",
              e);
          }

          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "sendBackupToClone()", "Replication result is a success.");
        }
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicationNow()",
          ((isIncremental == true) ? "Incremental" : "Full")
              + " replication sending backup and getting response from clone "
              + cloneHost + " took "
              + (System.currentTimeMillis() - startTime.getTime()) + " milli-seconds");
      }

      // Update last replication time.
      try {

        // The overall success timestamps are written only when no clone failed, so one failing
        // clone leaves lastSuccessfulReplicationDate at its earlier value.
        if (overallReplicationResult[0] != REP_SUCCESS) {
          debug.trace(
            "replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "sendBackupToClone()",
            "Over all replication process was not successfull while sending nackups to clone.");

        } else {
          // The last successful replication time is the completion of the final clone, and
          // lastReplicationDate is rewritten from the status too, replacing the start time stored
          // before the loop in full runs.
          rstat.setLastSuccessfulReplication(sendBackupToCloneCompletedAt.getTime());
          String lastSuccessDate = rstat.getLastSuccessfulReplication();
          replaceConfigEntries("lastSuccessfulReplicationDate",
            lastSuccessDate);
          replaceConfigEntries("lastReplicationDate",
            rstat.getLastReplication());
        }
      } catch (KLMException e) {
        // A failed timestamp write turns an otherwise successful run into REP_OTHER_ERROR.
        overallReplicationResult[0] = REP_OTHER_ERROR;
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "sendBackupToClone()",
          "Exception update replication.var.backup.lastSuccessfulUpdate to config file.",
          e);
      }

    }

    // Replication completed.
    rstat.setReplicatingNowFalse();

    // The replicating-now flag was cleared just above, before replicationNow's finally runs, so
    // the status shows idle while the caller is still finishing.
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "sendBackupToClone()", "Replication completed.");
    debug.exit("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "sendBackupToClone()");
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicationNow()",
      "Full Replication progress log:result of All clones replication process="
          + overallReplicationResult[0]);

    return overallReplicationResult[0];
  }

  /**
   * Skips the write silently when key or value is null, for example when the status has no
   * last-replication string yet, so callers need no null checks.
   */
  private void replaceConfigEntries(String key, Object Value) throws KLMException {
    if (key != null && Value != null) {
      replicationConfig.replace(key, Value);
    }

  }

  /**
   * Brings one clone up to lastIncrementalVersion. It returns REP_SUCCESS at once when the clone's
   * version matches and its last result was a success. Otherwise it decides whether the full
   * backup must go first, then sends each incremental file from the start version to the latest in
   * order, stopping at the first failure. Each accepted send updates
   * replication.var.backup.lastSuccessfulUpdate<n>, so a later run resumes after the last version
   * the clone took.
   */
  private int sendMissingBackups(int hostNumber, boolean isTKLMReplicationNowCLI,
      String cloneHost, int clonePort, String password, boolean isIncremental,
      ReplicationInfo replicationInfo) {
    final String METHOD_NAME = "sendMissingBackups";
    int lastIncrementalVersion = replicationInfo.lastIncrementalVersion; 
    int replicationResult = REP_INITIALIZEDVALUE;
    byte[] encodedmessage = null;

    // if the clone is missing versions, send the full backup first when needed and then all
    // missing incremental backups.
    CloneInfo cloneInfo = replicationInfo.cloneInfoMap.get(hostNumber);

    if ((cloneInfo.incrementalVersion == lastIncrementalVersion) && (cloneInfo.lastReplication)) {
      return REP_SUCCESS;
    }

    // Example: clone at 3, latest 7, so sending starts at 4. A clone at or beyond the latest keeps
    // start 1, so a clone at 7 whose last result failed is resent from 1, or from just after the
    // covered version when the check below applies.
    boolean isIncrementalReplicationUpToDate = cloneInfo.incrementalVersion >= lastIncrementalVersion;
    int sendIncrementalReplicationsFromVersion = 1;
    if (isIncrementalReplicationUpToDate == false) {
      sendIncrementalReplicationsFromVersion = cloneInfo.incrementalVersion + 1;
    }
    // Looks for any file missing from the start version through the latest; a gap anywhere in that
    // range makes a lagging clone take the full backup.
    boolean isMissingIncrementalBackupFile = false;
    for (int j = sendIncrementalReplicationsFromVersion; j <= lastIncrementalVersion; j++) {
      if (replicationInfo.replicationbackupFilesMap.get(j) == null) {
        isMissingIncrementalBackupFile = true;
      }
    }
    boolean doFullReplication = false;
    // Start at or below the version the full backup covers: the full backup goes first and
    // incremental sending resumes just after it. Example: covered 4 and clone at 2 gives the full
    // backup, then versions 5 to the latest.
    if (sendIncrementalReplicationsFromVersion <= replicationInfo.lastIncrementalBackupVersionBeforeFullbackup) {
      doFullReplication = true;
      sendIncrementalReplicationsFromVersion = replicationInfo.lastIncrementalBackupVersionBeforeFullbackup + 1;
    }
    // A lagging clone with a missing file also gets the full backup and resumes after the covered
    // version, since the files it would need cannot all be sent.
    if (isIncrementalReplicationUpToDate == false && isMissingIncrementalBackupFile == true) {
      doFullReplication = true;
      sendIncrementalReplicationsFromVersion = replicationInfo.lastIncrementalBackupVersionBeforeFullbackup + 1;
    }

    // a clone that has no incremental version and whose last replication failed needs a full
    // replication.
    if (cloneInfo.incrementalVersion == 0
        && cloneInfo.lastReplication == false) {
      // The start version is not changed here, so the loop after the full backup begins where the
      // checks above left it.
      doFullReplication = true;
    }
    // now replicate.
    if (doFullReplication) {
      // Without a full backup file the clone cannot catch up; CTGKM2237E and the CTGKM3454E text
      // are recorded for it and sending stops for this clone.
      if (replicationInfo.isFullBackupFileAvailable == false) {
        // full backup file does not exist.
        debug.trace(
          "replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "sendMissingBackups()",
          "backup file does nto exists:" + replicationInfo.fullbackupFilename);
        updateReplicationConfig(cloneHost, hostNumber, null, "CTGKM3454E",
          "backup file does nto exists:" + replicationInfo.fullbackupFilename);

        return REP_OTHER_ERROR;
      }
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "sendMissingBackups",
        "Full Replication progress log:Sending full backup to " + cloneInfo.host
            + " file name" + replicationInfo.fullbackupFilename);

      // Encoded as a full backup, so the ident comes from characters 18 to 46 of the file name.
      encodedmessage = createEncodedMessage(new File(replicationInfo.fullbackupFilename), password,
        false);
      if (encodedmessage == null) {
        updateReplicationConfig(cloneHost, hostNumber, null, "CTGKM3454E",
          "Error creating Encoded Message" + replicationInfo.fullbackupFilename);
        return REP_OTHER_ERROR;
      }

      try {
        replicationResult = replicateClone(cloneHost, clonePort,
          isTKLMReplicationNowCLI, encodedmessage);
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "sendMissingBackups()", "Sending missing complete full backup to clone:" + cloneInfo.host
              + " file name " + replicationInfo.fullbackupFilename);
        // The clone's stored version becomes the covered version only when it accepts the full
        // backup, so a later run treats it as needing versions after that one.
        if (replicationResult == REP_SUCCESS) {
          // full backup is successful.
          replaceConfigEntries(
            "replication.var.backup.lastSuccessfulUpdate" + hostNumber,
            "" + replicationInfo.lastIncrementalBackupVersionBeforeFullbackup);
          // replication is successful.
          replicationConfig.add(
            "backup.Client.LastReplication.result" + hostNumber,
            "CTGKM2236I");
          replicationConfig
              .delete("backup.Client.replication.failure.reason" + hostNumber);

        }

      } catch (Exception e) {
        updateReplicationConfig(cloneHost, hostNumber, null, "CTGKM3454E",
          "Error replicating clone " + e.getLocalizedMessage());
        return REP_OTHER_ERROR;
      }
      // send message failed.
      if (replicationResult != REP_SUCCESS) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "sendMissingBackups()", "unexpected Exception replicateClone.");
        return replicationResult;
      }
      // update this cloneinfo.version.
      cloneInfo.incrementalVersion = replicationInfo.lastIncrementalBackupVersionBeforeFullbackup;

    }
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "sendMissingBackups",
      "Full Replication progress log:Sending incremental versions till " + lastIncrementalVersion);
    // Stops at the first file that cannot be encoded or sent; earlier versions stay recorded as
    // accepted, so the next run resumes from the first version not sent.
    for (int j = sendIncrementalReplicationsFromVersion; j <= lastIncrementalVersion; j++) {

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "sendMissingBackups",
        "Full Replication progress log:Sending incremental backup " + j + " to "
            + cloneInfo.host + " file ="
            + replicationInfo.replicationbackupFilesMap.get(j));
      // we should expect backup is non null and file is also exists.
      encodedmessage = createEncodedMessage(replicationInfo.replicationbackupFilesMap.get(j),
        password,
        true);

      // A file that cannot be read is recorded as a clone failure with CTGKM3454E, and the clone's
      // stored version stays at the last accepted one.
      if (encodedmessage == null) {
        updateReplicationConfig(cloneHost, hostNumber, null, "CTGKM3454E",
          "Error creating Encoded Message" + replicationInfo.fullbackupFilename);
        return REP_OTHER_ERROR;
      }

      try {
        replicationResult = replicateClone(cloneHost, clonePort,
          isTKLMReplicationNowCLI, encodedmessage);
        // Only accepted versions advance the stored entry; the value is the loop version, for
        // example 5 after version 5 is accepted.
        if (replicationResult == REP_SUCCESS) {
          // incremental backup is successful.
          replaceConfigEntries(
            "replication.var.backup.lastSuccessfulUpdate" + hostNumber, "" + j);

        }
      } catch (Exception e) {
        updateReplicationConfig(cloneHost, hostNumber, null, "CTGKM3454E",
          "Error replicating clone " + e.getLocalizedMessage());
        return REP_OTHER_ERROR;
      }
      // send message failed.
      if (replicationResult != REP_SUCCESS) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "sendMissingBackups()", "unexpected Exception replicateClone.");
        debug.trace(
          "replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "sendMissingBackups",
          "Full Replication progress log:Sending incremental backup " + j + " to "
              + cloneInfo.host + " is not successful");
        return replicationResult;
      }
      debug.trace(
        "replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "sendMissingBackups",
        "Full Replication progress log:Sending incremental backup " + j + " to "
            + cloneInfo.host + " is successful");

    }
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "sendMissingBackups",
      "Full Replication progress log:Sending all backups to host " + cloneInfo.host
          + "is successful.");

    return REP_SUCCESS;
  }

  /**
   * Reads one file whole and encodes it as a full or incremental message, using the same ident
   * rules as sendBackupToClone. A read failure clears the replicating-now flag and returns null;
   * callers then record CTGKM3454E for the clone and return REP_OTHER_ERROR.
   */
  private byte[] createEncodedMessage(File replicationBkp, String password, boolean isIncremental) {
    RandomAccessFile f = null;
    byte[] backupData = null;

    // open the file as a RandomAccessFile
    try {
      f = new RandomAccessFile(replicationBkp.getAbsoluteFile(), "r");
      backupData = new byte[(int) f.length()];
      f.read(backupData);
      f.close();
    } catch (IOException e) {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "createEncodedMessage()", "Error reading backup file into a byte array.",
        e);

      rstat.setReplicatingNowFalse();
      debug.exit("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "createEncodedMessage()");

      return null;
    }

    // The ident is taken from the file name, so the name must follow the same layout as in
    // sendBackupToClone.
    String backupIdent = "";
    if (isIncremental) {
      // the backupIdent is the part of the incremental file name between
      // "replicationIncrementalBackup_" and the extension.
      backupIdent =
          replicationBkp.getName().substring("replicationIncrementalBackup".length() + 1,
            replicationBkp.getName().lastIndexOf("."));
    } else {
      // for a full backup, characters 18 to 46 of the file name are the backupIdent.
      backupIdent = replicationBkp.getName().substring(18, 46);
    }

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "createEncodedMessage()", "Successfully read backup file into a byte array.");

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "createEncodedMessage()", "Create a valid replication protocol encoded message for clone.");

    // create a replication protocol encoded message - holds the backup data and required
    // parameters
    byte[] encodedmessage =
        rp.encodeBackupMessage(backupData, backupIdent, password, true, isIncremental);
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "createEncodedMessage()",
      "encodedmessage header is: " + String.format("%02X", encodedmessage[0]) + " "
          + String.format("%02X", encodedmessage[1]) + " "
          + String.format("%02X", encodedmessage[2]) + " "
          + String.format("%02X", encodedmessage[3]) + " "
          + String.format("%02X", encodedmessage[4]) + ".");

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "createEncodedMessage()",
      "Successfully created a valid replication protocol encoded message for clone.");

    return encodedmessage;
  }

  /**
   * A KLMException from HSMUtil is traced and treated as not enabled, so replicationNow then
   * requires the password entry in the replication config.
   */
  private boolean isHSMEnabled() {

    debug.entry("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "isHSMEnabled()");

    boolean isHSMEnabled = false;
    try {
      isHSMEnabled = HSMUtil.isHSMEnabled();
    } catch (KLMException e) {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "isHSMEnabled()", e.getMessage(), e);

    }

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "isHSMEnabled()", "isHSMEnabled=" + isHSMEnabled);

    return isHSMEnabled;
  }

  /**
   * Records a clone failure: CTGKM2237E as the clone's last result and a reason under its number
   * suffix, then syncs. A non-null messageId replaces msg with its formatted text; otherwise msg
   * is stored as given, as replicateClone does with the clone's own failure message. cloneNumber
   * -1 writes no entries but still syncs.
   */
  private void updateReplicationConfig(String cloneHost, int cloneNumber, String msg,
      String messageId, String logMessage) {

    try {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "updateReplicationConfig()", logMessage);

      // Update the replication config file with failure information
      if (cloneNumber != -1) {
        if (messageId != null) {
          msg = resource.getFormattedString(messageId, (Object[]) null);
        }
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicationNow()",
          "Full Replication progress log:Host " + cloneHost + " :"
              + "backup.Client.LastReplication.result"
              + cloneNumber
              + "CTGKM2237E");
        replicationConfig.add(
          "backup.Client.LastReplication.result" + cloneNumber,
          "CTGKM2237E");
        replicationConfig
            .add(
              "backup.Client.replication.failure.reason" + cloneNumber,
              msg);

        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "updateReplicationConfig()",
          "Updated ReplicationConfig.properties with failure message :" + msg);

      } else {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "updateReplicationConfig()",
          "Unable to find cloneNumber for clone with host address=" + cloneHost);
      }

      replicationConfig.sync();
    } catch (KLMException ex) {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "updateReplicationConfig()", "Unable to update property in replicationConfig");
    }


  }

  /**
   * Sends the encoded backup message to a clone and waits for its restore response.
   */
  private int replicateClone(String cloneHost, int clonePort, boolean isTKLMReplicationNowCLI,
      byte[] encodedmessage) {

    // Resolves the host, opens an SSL socket with retries, sends the message, then waits for the
    // clone's restore reply. The outcome maps to REP_SUCCESS, REP_CLONE_RESPONSE_TIMEOUT,
    // REP_BACKUP_FAILED or REP_TRANSPORT_ERROR. Once the clone number is known, failure paths
    // write CTGKM2237E and a reason through updateReplicationConfig; success writes CTGKM2236I and
    // clears the clone and master failure reasons.
    final String METHOD_NAME = "replicateClone()";
    debug.entry("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicateClone()");
    Date startTime = new Date();

    String cloneInfo = cloneHost + ", port: " + clonePort;

    // Send the encoded backup to clone.
    InetAddress host = null;
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicateClone()", "Send the encoded backup to clones");

    try {
      // If resolution fails, the clone number is not yet known, so -1 is passed and no per-clone
      // failure entry is written for this clone.
      host = InetAddress.getByName(cloneHost);
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()", "host is : " + host.getHostName());
    } catch (UnknownHostException e1) {
      updateReplicationConfig(cloneHost, -1, null, "CTGKM3457E",
        "Unable to open socket to clone: "
            + cloneHost +
            " cloneNumber : " + clonePort);

      return logAndReturn(METHOD_NAME, REP_TRANSPORT_ERROR, "Unknown host exception for when "
          + "validating host " + "backup.ClientIP" + cloneHost
          + ". Skipping to next clone.",
        false, resource.getFormattedString("CTGKM2226I", (Object[]) null), null);

    }

    // Matches the configured string and the resolved host name against backup.ClientIP<n>, giving
    // the suffix for config writes. When neither matches, -1 makes failure writes a no-op and
    // success skips its result update.
    int cloneNumber = getCloneNumber(replicationConfig, cloneHost, host.getHostName());
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicateClone()", "Establish connect to clone");

    CreateSocket cs = new CreateSocket();
    // Open a socket to clone port.
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicateClone()", "Open socket to clone.");
    SSLSocket ssl_sock = cs.openSocket(clonePort, host);
    // Runs replicationRetries times but only sleeps and reopens while the socket is still null.
    // Example: 3 retries at 20000 ms give an unreachable clone four open attempts and 60 s of
    // waiting; once a socket opens, the remaining passes do nothing.
    for (int i = 0; i < replicationRetries; i++) {
      if (ssl_sock == null) {
        try {
          Thread.sleep(replicationSockWaitBeforeRetry);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        ssl_sock = cs.openSocket(clonePort, host);
      }
    }

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicateClone()", "Created connection to clone");

    if (ssl_sock == null) {
      updateReplicationConfig(cloneHost, cloneNumber, null, "CTGKM3457E",
        "Unable to open socket to clone: "
            + cloneHost +
            " cloneNumber : " + cloneNumber);

      return logAndReturn(METHOD_NAME, REP_TRANSPORT_ERROR, "Unable to open socket to clone: "
          + cloneHost + " "
          + "backup.ClientPort" + clonePort + " " + port
          + ". Skipping to next clone.",
        false, resource.getFormattedString("CTGKM3457E", (Object[]) null),
        null);

    }
    ReplicationSSLTransport rst = null;
    SocketConfigHelper sch = null;
    try {
      sch = new SocketConfigHelper();
      // The socket is configured and the transport initialized with both configs before open is
      // called.
      sch.configureSocket(ssl_sock);

      rst = new ReplicationSSLTransport(ssl_sock);
      rst.init(replicationConfig, config);

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()", "Open connection to clone server.");
      rst.open();

    } catch (KLMException e1) {
      updateReplicationConfig(cloneHost, cloneNumber, null, "CTGKM3457E",
        "Unable to open socket to clone: "
            + cloneHost +
            " cloneNumber : " + cloneNumber + " " + e1.getLocalizedMessage());

      return logAndReturn(METHOD_NAME, REP_TRANSPORT_ERROR, "Exception opening socket to clone: "
          + cloneHost + " "
          + "backup.ClientPort" + clonePort + " " + port
          + ". Skipping to next clone.",
        false,
        resource.getFormattedString("CTGKM3457E", (Object[]) null) + cloneInfo,
        null);

    }

    auditObject.auditSuccess_ResourceMng(this, "execute",
      "replicateClone(). " + resource.getFormattedString("CTGKM2226I", (Object[]) null),
      cloneInfo);

    auditObject.auditSuccess_Replication_ResourceMng(this, "execute",
      "replicateClone(). " + resource.getFormattedString("CTGKM2226I", (Object[]) null),
      cloneInfo);
    ReplicationTransportMessage tm = null;
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicateClone()", "Send backup to clone");
    try {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()", "Create a transport message.");
      tm = new ReplicationTransportMessage(encodedmessage);
      // The header is read and discarded; a KLMException from building the message or reading its
      // header becomes REP_TRANSPORT_ERROR.
      tm.getMessageHeader().getHeader();

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()", "Successfully created a transport message.");

    } catch (KLMException e1) {
      updateReplicationConfig(cloneHost, cloneNumber, null, "CTGKM3457E",
        "Updated ReplicationConfig.properties with failure message :CTGKM3457E");

      return logAndReturn(METHOD_NAME, REP_TRANSPORT_ERROR, "Exception creating a transport "
          + "message to send to clone: "
          + cloneHost + " " + "backup.ClientPort"
          + clonePort + " " + port
          + ". Skipping to next clone.",
        false,
        resource.getFormattedString("CTGKM3457E", (Object[]) null) + cloneInfo,
        null);
    }

    try {
      debug
          .trace(
            "replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "replicateClone()",
            "start of send backup to clone:" + cloneHost);

      // An IOException during the send records CTGKM3456E for the clone and returns
      // REP_TRANSPORT_ERROR.
      rst.send(tm);
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()", "Successfully sent transport message to clone.");

      auditObject.auditSuccess_ResourceMng(this, "execute",
        "replicateClone(). " + resource.getFormattedString("CTGKM3456E", (Object[]) null),
        cloneInfo);

      auditObject.auditSuccess_Replication_ResourceMng(this, "execute",
        "replicateClone(). " + resource.getFormattedString("CTGKM2225I", (Object[]) null),
        cloneInfo);
    } catch (IOException e) {

      updateReplicationConfig(cloneHost, cloneNumber, null, "CTGKM3456E",
        "Updated ReplicationConfig.properties with failure message :CTGKM3456E");

      return logAndReturn(METHOD_NAME, REP_TRANSPORT_ERROR, "IOException when sending "
          + "transport message to clone. Skipping to next clone.", false,
        resource.getFormattedString("CTGKM3456E", (Object[]) null) + cloneInfo,
        null);
    }

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicationNow()",
      " replication sending backup to clone " + cloneHost + " took "
          + (System.currentTimeMillis() - startTime.getTime()) + " milli-seconds");
    // Restarted so the later trace measures only the wait for the clone's restore reply.
    startTime = new Date();
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicateClone()", "Send backup to clone complete");
    // When true, wait for the clone's restore response before returning.
    boolean serializeRestores = true;

    if (serializeRestores == false) {
      // Serialized clone restores are not being used.
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()", "Backup was sent successfully.");

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()", "Sleep to allow clone to completely receive the backup.");

      // go to sleep for 2 minutes
      try {
        Thread.sleep(120000);
      } catch (InterruptedException e) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()",
          "InterruptedException when waiting for backup to be received.", e);
        e.printStackTrace();
      }
      //
      // Restore to occur at time specified in the replication config file
      //
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()",
        "Replication will be completed at the time specified by"
            + "restore.DailyStartReplicationRestoreTime"
            + " on the clone system:" + cloneInfo);
      Date date = new Date();

      // Set in replicationStatus and config file..
      rstat.setLastSuccessfulReplication(date.getTime());

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()",
        "Update the replication config file with the last successful replication date.");
      String lastSuccessDate = rstat.getLastSuccessfulReplication();

      try {
        replaceConfigEntries("lastSuccessfulReplicationDate", lastSuccessDate);
        replaceConfigEntries("lastReplicationDate", lastSuccessDate);
        replicationConfig.sync();
      } catch (KLMException e) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()",
          "KLMException updating the replication config file with the lastSuccessfulReplicationDate.",
          e);
      }

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()",
        "The replication config file updated with the last successful replication date.");

      try {

        config = TKLMUtil.getConfig(true);
        String ReleaseKeysEnable = (String) config.get("enableKeyRelease");

        String backupKeycertBeforeServing =
            (String) config.get("backup.keycert.before.serving");
        String bkpReleaseKeys =
            (String) replicationConfig.get("backup.ReleaseKeys");
        if (backupKeycertBeforeServing == null) {
          backupKeycertBeforeServing = "true";
        }
        if (backupKeycertBeforeServing.equalsIgnoreCase("")) {
          backupKeycertBeforeServing = "true";
        }

        if (ReleaseKeysEnable != null) {
          if (bkpReleaseKeys != null) {
            if (backupKeycertBeforeServing.equalsIgnoreCase("true")
                && ReleaseKeysEnable.equalsIgnoreCase("true")
                && bkpReleaseKeys.equalsIgnoreCase("restore")) {
              debug.trace("replication",
                "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
                "replicateClone()", "keys are set to be released after restore.");
              debug.trace("replication",
                "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
                "replicateClone()", "Release the keys");
              try {
                client.releaseKeys();
                debug.trace("replication",
                  "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
                  "replicateClone()", "all the keys have been released.");

              } catch (KLMException ex) {
                debug.trace("replication",
                  "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
                  "replicateClone()", "Error releasing the keys!." + ex);
              }

            } else {
              debug.trace("replication",
                "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
                "replicateClone()",
                "Either enableKeyRelase or backup.keycert.before.serving is not set to true or backup.ReleaseKeys was not 'backup'.");
            }
          } else {
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicateClone()", "backup.ReleaseKeys was null.");
          }
        } else {
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "replicateClone()", "enableKeyRelease was null.");
        }
      } catch (KLMException e) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()",
          "Exception when reading backup.ReleaseKeys from replication config file.", e);
      }

      try {
        rst.close();
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()", "Connection to clone closed.");
      } catch (IOException e) {
        auditObject.auditFailure_ResourceMng(this, "execute",
          "replicateClone(). "
              + resource.getFormattedString("CTGKM2228I", (Object[]) null),
          cloneInfo, e);

        auditObject.auditFailure_Replication_ResourceMng(this, "execute",
          "replicateClone(). "
              + resource.getFormattedString("CTGKM2228I", (Object[]) null),
          cloneInfo, e);

        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()", "IOException when closing connection with clone.",
          e);
      }
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()",
        "Transfer of replication backup to clone system was successful. Not "
            + "listening for clone response immediately.");
      debug.exit("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()");

      auditObject.auditSuccess_ResourceMng(this, "execute", "replicateClone(). ",
        resource.getFormattedString("CTGKM2228I", (Object[]) null) + cloneInfo);

      auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "replicateClone(). ",
        resource.getFormattedString("CTGKM2228I", (Object[]) null) + cloneInfo);

      auditObject.auditSuccess_ResourceMng(this, "execute",
        "replicateClone()." + resource.getFormattedString("CTGKM2236I", (Object[]) null),
        ssl_sock.getInetAddress().getHostAddress());

      auditObject.auditSuccess_Replication_ResourceMng(this, "execute",
        "replicateClone()." + resource.getFormattedString("CTGKM2236I", (Object[]) null),
        ssl_sock.getInetAddress().getHostAddress());
      return REP_SUCCESS;
    }

    // Replication was sent successfully to clone host. Now need to wait
    // for success or failure response.
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicateClone()",
      "Backup was sent successfully. Waiting for clone response. Should be immediately "
          + "after restore has completed.");

    ReplicationTransportMessage tm2 = null;
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicateClone()", "Listen for clone response.");

    boolean exceptionWhenReceiving = false;
    try {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()", "Checking for response from clone.");
      // Exceptions from receive are audited and traced, then handled as a missing reply below
      // through exceptionWhenReceiving.
      tm2 = rst.receive();
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()", "Successfully read response from clone.");
      auditObject.auditSuccess_ResourceMng(this, "execute",
        "replicateClone(). " + resource.getFormattedString("CTGKM2229I", (Object[]) null),
        ssl_sock.getInetAddress().getHostAddress());

      auditObject.auditSuccess_Replication_ResourceMng(this, "execute",
        "replicateClone(). " + resource.getFormattedString("CTGKM2229I", (Object[]) null),
        ssl_sock.getInetAddress().getHostAddress());
    } catch (KLMException e) {
      exceptionWhenReceiving = true;
      auditObject.auditFailure_ResourceMng(this, "execute",
        "replicateClone(). " + resource.getFormattedString("CTGKM2229I", (Object[]) null),
        ssl_sock.getInetAddress().getHostAddress(), e);

      auditObject.auditFailure_Replication_ResourceMng(this, "execute",
        "replicateClone(). " + resource.getFormattedString("CTGKM2229I", (Object[]) null),
        ssl_sock.getInetAddress().getHostAddress(), e);

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()",
        "Data format Exception on clone's response to backup. Clone IP: "
            + ssl_sock.getInetAddress().getHostAddress(),
        e);
    } catch (IOException e) {
      exceptionWhenReceiving = true;
      auditObject.auditFailure_ResourceMng(this, "execute",
        "replicateClone(). " + resource.getFormattedString("CTGKM2229I", (Object[]) null),
        ssl_sock.getInetAddress().getHostAddress(), e);

      auditObject.auditFailure_Replication_ResourceMng(this, "execute",
        "replicateClone(). " + resource.getFormattedString("CTGKM2229I", (Object[]) null),
        ssl_sock.getInetAddress().getHostAddress(), e);

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()", "Error reading data from clone response. Clone IP: "
            + ssl_sock.getInetAddress().getHostAddress(),
        e);
    }

    // With no reply, the connection is closed, CTGKM3454E is recorded for the clone, and
    // REP_CLONE_RESPONSE_TIMEOUT is returned whether or not an exception occurred.
    if (tm2 == null) {

      if (exceptionWhenReceiving) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()",
          "Problems occurred when receiving response from clone. Clone IP: "
              + ssl_sock.getInetAddress().getHostAddress());
      } else {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()",
          "No response from clone after sending backup. Clone IP: "
              + ssl_sock.getInetAddress().getHostAddress());
      }

      try {
        rst.close();

        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()", "Not received response connection to clone closed");
      } catch (IOException e) {
        auditObject.auditFailure_ResourceMng(this, "execute",
          "replicateClone()." + resource.getFormattedString("CTGKM2228I", (Object[]) null),
          ssl_sock.getInetAddress().getHostAddress(), e);

        auditObject.auditFailure_Replication_ResourceMng(this, "execute",
          "replicateClone()." + resource.getFormattedString("CTGKM2228I", (Object[]) null),
          ssl_sock.getInetAddress().getHostAddress(), e);

        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()", "IOException when closing connection with clone.", e);
      }
      auditObject.auditSuccess_ResourceMng(this, "execute",
        "replicateClone()." + resource.getFormattedString("CTGKM2228I", (Object[]) null),
        ssl_sock.getInetAddress().getHostAddress());

      auditObject.auditSuccess_Replication_ResourceMng(this, "execute",
        "replicateClone()." + resource.getFormattedString("CTGKM2228I", (Object[]) null),
        ssl_sock.getInetAddress().getHostAddress());

      debug.exit("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()");

      updateReplicationConfig(cloneHost, cloneNumber, null, "CTGKM3454E",
        "Updated ReplicationConfig.properties with failure message :CTGKM3454E");

      return REP_CLONE_RESPONSE_TIMEOUT;

    }

    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicateClone()", "Received response from clone");

    ReplicationProtocol.CloneResponse cloneResponse = rp.decodeCloneRestoreMessage(tm2.getMessage());
    // The decoded response's success flag chooses between the success and failure paths; on
    // failure its failureMessage is stored as the clone's reason.
    if (cloneResponse.success) {

      auditObject.auditSuccess_ResourceMng(this, "execute",
        "replicateClone()." + resource.getFormattedString("CTGKM2236I", (Object[]) null),
        ssl_sock.getInetAddress().getHostAddress());

      auditObject.auditSuccess_Replication_ResourceMng(this, "execute",
        "replicateClone()." + resource.getFormattedString("CTGKM2236I", (Object[]) null),
        ssl_sock.getInetAddress().getHostAddress());

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()",
        "Clone replication response validated. Clone IP: "
            + ssl_sock.getInetAddress().getHostAddress());

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()",
        "Update the replication config file with the last successful replication date.");

      try {
        // With a known clone number, the clone is marked CTGKM2236I and both its failure reason
        // and master.failure.reason are removed; the sync runs even when the number is unknown.
        if (cloneNumber != -1) {
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "replicationNow()",
            "Full Replication progress log: hostcloneHost :"
                + "backup.Client.LastReplication.result"
                + cloneNumber + "CTGKM2236I");
          replicationConfig.add(
            "backup.Client.LastReplication.result" + cloneNumber,
            "CTGKM2236I");

          replicationConfig.delete("backup.Client.replication.failure.reason"
              + cloneNumber);

          replicationConfig.delete("master.failure.reason");

        }
        replicationConfig.sync();
      } catch (KLMException e) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()",
          "KLMException updating the replication config file with the lastSuccessfulReplicationDate.",
          e);
      }

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()",
        "The replication config file updated with the last successful replication date.");

      try {
        // The same key-release check as releaseKeys, except that it fires only when
        // backup.ReleaseKeys is restore, after a clone has confirmed its restore.
        config = TKLMUtil.getConfig(true);
        String ReleaseKeysEnable = (String) config.get("enableKeyRelease");

        String backupKeycertBeforeServing =
            (String) config.get("backup.keycert.before.serving");
        String bkpReleaseKeys =
            (String) replicationConfig.get("backup.ReleaseKeys");
        if (backupKeycertBeforeServing == null) {
          backupKeycertBeforeServing = "true";
        }

        if (backupKeycertBeforeServing.equalsIgnoreCase("")) {
          backupKeycertBeforeServing = "true";
        }
        if (ReleaseKeysEnable != null) {
          if (bkpReleaseKeys != null) {
            if (backupKeycertBeforeServing.equalsIgnoreCase("true")
                && ReleaseKeysEnable.equalsIgnoreCase("true")
                && bkpReleaseKeys.equalsIgnoreCase("restore")) {
              debug.trace("replication",
                "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
                "replicateClone()", "keys are set to be released after restore.");
              debug.trace("replication",
                "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
                "replicateClone()", "Release the keys");
              try {
                client.releaseKeys();
                debug.trace("replication",
                  "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
                  "replicateClone()", "all the keys have been released.");

              } catch (KLMException ex) {
                debug.trace("replication",
                  "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
                  "replicateClone()", "Error releasing the keys!." + ex);
              }


            } else {
              debug.trace("replication",
                "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
                "replicateClone()",
                "Either enableKeyRelase or backup.keycert.before.serving is not set to true or backup.ReleaseKeys was not 'backup'.");
            }
          } else {
            debug.trace("replication",
              "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
              "replicateClone()", "backup.ReleaseKeys was null.");
          }
        } else {
          debug.trace("replication",
            "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
            "replicateClone()", "enableKeyRelease was null.");
        }
      } catch (KLMException e) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()",
          "Exception when reading backup.ReleaseKeys from replication config file.", e);
      }

      try {
        rst.close();
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()", "Connection to clone closed.");
      } catch (IOException e) {
        auditObject.auditFailure_ResourceMng(this, "execute",
          "replicateClone()." + resource.getFormattedString("CTGKM2228I", (Object[]) null),
          cloneInfo, e);

        auditObject.auditFailure_Replication_ResourceMng(this, "execute",
          "replicateClone()." + resource.getFormattedString("CTGKM2228I", (Object[]) null),
          cloneInfo, e);

        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicateClone()", "IOException when closing connection with clone.",
          e);
      }
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()",
        " replication receiving response after restore from clone " + cloneHost + " took "
            + (System.currentTimeMillis() - startTime.getTime()) + " milli-seconds");
      debug.exit("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()");

      auditObject.auditSuccess_ResourceMng(this, "execute",
        "replicateClone()." + resource.getFormattedString("CTGKM2228I", (Object[]) null),
        cloneInfo);

      auditObject.auditSuccess_Replication_ResourceMng(this, "execute",
        "replicateClone()." + resource.getFormattedString("CTGKM2228I", (Object[]) null),
        cloneInfo);

      // Returned only after the connection close, audits and config updates, whose own errors are
      // traced but do not change the result.
      return REP_SUCCESS;
    }

    // Clone failed to restore the backup.
    String failureMessage = cloneResponse.failureMessage;
    try {
      // The connection is closed before the failure is recorded; a close error is audited and
      // traced only.
      rst.close();
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()", "Connection to clone closed.");
    } catch (IOException e) {
      auditObject.auditFailure_ResourceMng(this, "execute",
        "replicateClone()." + resource.getFormattedString("CTGKM2228I", (Object[]) null),
        cloneInfo, e);

      auditObject.auditFailure_Replication_ResourceMng(this, "execute",
        "replicateClone()." + resource.getFormattedString("CTGKM2228I", (Object[]) null),
        cloneInfo, e);

      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicateClone()", "IOException when closing connection with clone.",
        e);
    }
    debug.exit("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicateClone()");

    // A null messageId makes updateReplicationConfig store the clone's own failure message as the
    // reason.
    updateReplicationConfig(cloneHost, cloneNumber, failureMessage, null,
      "Updated ReplicationConfig.properties with failure message :"
          + failureMessage);

    // A clone that replied but failed its restore returns REP_BACKUP_FAILED, as opposed to
    // REP_TRANSPORT_ERROR for send problems.
    return logAndReturn(METHOD_NAME, REP_BACKUP_FAILED, "IOException when sending "
        + "transport message " + "to clone. Skipping to next clone.", false,
      resource.getFormattedString("CTGKM3456E", (Object[]) null) + cloneInfo,
      null);

  }

  /**
   * Helper method to determine the clone number assigned to a clone. The clone number is used as a
   * suffix in the replication config entries such as backup.ClientPort1 etc.
   *
   * @param repConfig <code>ReplicationConfig</code> object reference
   * @return int clone number if matched. Else -1.
   */
  private int getCloneNumber(ReplicationConfig repConfig, String hostAddress, String hostName) {

    // Checks numbers 1 to getMaxclones in order and returns the first whose backup.ClientIP<n>
    // equals, ignoring case, either the address string passed in or the resolved host name. A null
    // entry never matches, and a read error only skips that number.
    for (int i = 1; i < ReplicationStatus.getMaxclones() + 1; i++) {
      try {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "getCloneNumber", "Read " + "backup.ClientIP"
              + " from config file.");
        String cloneHost = (String) repConfig
            .get("backup.ClientIP" + String.valueOf(i));
        if (hostAddress.equalsIgnoreCase(cloneHost)) {
          return i;
        } else if (hostName.equalsIgnoreCase(cloneHost)) {
          return i;
        }
      } catch (KLMException e) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "getCloneNumber", "Exception reading " + "backup.ClientIP"
              + i + " from replication config file. Skipping to next clone",
          e);
        continue;
      }
    }
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "replicateClone()", "Unable to find cloneNumber for clone with host address="
          + hostAddress + " and hostName=" + hostName);
    return -1;
  }

  /**
   * Sets the static CLI target shared by all instances; it stays in force for later runs,
   * scheduled ones included, until called again.
   */
  public void InitializeReplicationNowCLI(boolean isSingleReplication, String ip, int port) {
    CLI_isSingleReplication = isSingleReplication;

    CLI_ReplicationNowIP = ip;

    CLI_ReplicationNowPort = port;
  }

  /**
   * Appends three entries per clone, ip, port and return code, so readers step through the list in
   * groups of three; two clones give six entries.
   */
  private void AddReplicationNowCLIResult(String ip, Integer port, Integer returncode) {
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "AddReplicationNowCLIResult", "Write to CLI_ReplicationSuccessStatus");
    CLI_ReplicationSuccessStatus.add(ip);
    CLI_ReplicationSuccessStatus.add(port);
    CLI_ReplicationSuccessStatus.add(returncode);

  }

  /**
   * Returns the static list itself, which the next CLI run clears and refills.
   */
  public ArrayList<Object> getReplicationNowCLIResults() {
    return CLI_ReplicationSuccessStatus;
  }

  /**
   * This method returns the instance of ReplicationBackupDaemon
   *
   * @return instance ReplicationBackupDaemon
   * @exception KLMException
   */

  public static ReplicationBackupDaemon getInstance(String configClass) throws KLMException {

    // Lazily creates the instance by reflection through the no-argument constructor; the class
    // must be ReplicationBackupDaemon or a subclass, or the cast throws ClassCastException.
    // Reflection errors are wrapped in KLMException.
    if (RBDInstance == null) {
      try {
        Class c = Class.forName(configClass);
        RBDInstance = (ReplicationBackupDaemon) c.newInstance();

      } catch (ClassNotFoundException e) {
        throw new KLMException(e);
      } catch (InstantiationException e2) {
        throw new KLMException(e2);
      } catch (IllegalAccessException e3) {
        throw new KLMException(e3);
      }
    }
    return RBDInstance;
  }

  public static ReplicationBackupDaemon getInstance() throws KLMException {
    // Uses this class itself unless an earlier call already created the instance.
    return getInstance(REPBKPDAEMONCLASS);
  }

  /**
   * Returns the data store's backup directory entry, backupDir when that entry is null, or null
   * when the data store lookup throws, which aborts backup creation. A path that is not an
   * existing directory is only traced, not rejected.
   */
  private String getDatabaseBackupDirectory(String backupDir) {
    String databaseBackupDirectory = null;
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      "createBackup()", "Validate BackupDestDir.");
    try {
      databaseBackupDirectory =
          (String) replicationConfig.get("replication.BackupDestDir");
    } catch (KLMException e3) {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "createBackup()",
        "Error reading " + "replication.BackupDestDir"
            + " from replication config file.",
        e3);
    }

    try {
      databaseBackupDirectory =
          (String) DataStoreConfig.getInstance().get("tklm.backup.db2.dir");
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "createBackup()",
        "DB2 backup directory set to " + databaseBackupDirectory);

    } catch (KLMException e) {
      return null;
    }

    if (databaseBackupDirectory != null) {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "createBackup()", "DB2 backup directory is not null, testing good directory");
      File testFile = new File(databaseBackupDirectory);

      if ((!testFile.isDirectory()) || (!testFile.exists())) {

        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "createBackup()", "Bad value in " + "tklm.backup.db2.dir");
      }
    } else {
      databaseBackupDirectory = backupDir;
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "createBackup()", "DB2 backup directory is null, default to backupDir");
    }
    return databaseBackupDirectory;
  }

  private void updateReplicationBackupFilesAvailable(ReplicationInfo replicationInfo) {

    // Adds to the snapshot's map in place, so replicationInfo sees the files without a return
    // value.
    Map<Integer, File> replicationbackupFilesMap = replicationInfo.replicationbackupFilesMap;
    File folder = new File(replicationInfo.backupDir);
    // listFiles returns null when backupDir is not a readable directory, which makes the loop
    // below throw NullPointerException into replicationNow's catch.
    File[] listOfFiles = folder.listFiles();

    for (int i = 0; i < listOfFiles.length; i++) {
      if (listOfFiles[i].isFile()) {
        // filter full backup file and consider only incremental backup files.
        String filename = listOfFiles[i].getName();
        if (filename.startsWith("replicationIncrementalBackup")) {
          // The version is the text between the last underscore and the last dot; a name such as
          // replicationIncrementalBackup_12 followed by an extension maps 12. A non-numeric part
          // throws NumberFormatException.
          String number = filename.substring(filename.lastIndexOf("_") + 1, filename.lastIndexOf("."));
          replicationbackupFilesMap.put(new Integer(number), listOfFiles[i]);
        }
      }
    }
  }

  /**
   * Adds and syncs one entry, returning false on a KLMException instead of throwing;
   * replicationNow ignores the result.
   */
  private boolean replicationConfigUpdateInfoAndSync(String propertyname, String value) {
    try {
      replicationConfig.add(propertyname, value);
      replicationConfig.sync();
    } catch (KLMException e) {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()", "Error setting master failure reason", e);
      return false;
    }
    return true;
  }

  /**
   * Deletes and syncs one entry, returning false on a KLMException; replicationNow calls it for
   * master.failure.reason after sending and ignores the result.
   */
  private boolean replicationConfigDeleteInfoAndSync(String propertyname) {
    try {
      replicationConfig.delete(propertyname);
      replicationConfig.sync();
    } catch (KLMException e) {
      debug.trace("replication",
        "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
        "replicationNow()", "Error setting master failure reason", e);
      return false;
    }
    return true;
  }

  /**
   * Builds one CloneInfo per configured clone number from its IP, port, last successful version
   * and last result. A non-numeric lastSuccessfulUpdate throws NumberFormatException, and a
   * missing result entry counts as a failed last replication.
   */
  private void updateCloneInfoMap(ReplicationInfo replicationInfo,
      ReplicationUtils replicationUtils) {
    for (int i = 0; i < replicationInfo.configuredCloneNumbers.length; i++) {
      CloneInfo cloneInfo = new CloneInfo();
      cloneInfo.host = replicationUtils.getReplicationConfigEntry(
        "backup.ClientIP" + replicationInfo.configuredCloneNumbers[i]);

      cloneInfo.port = replicationUtils.getReplicationConfigEntry(
        "backup.ClientPort" + replicationInfo.configuredCloneNumbers[i]);
      String lastSuccessfulUpdate =
          replicationUtils.getReplicationConfigEntry("replication.var.backup.lastSuccessfulUpdate"
              + replicationInfo.configuredCloneNumbers[i]);
      if (lastSuccessfulUpdate != null) {
        cloneInfo.incrementalVersion = Integer.parseInt(lastSuccessfulUpdate);
      }
      // mark the last replication of the clone as failed unless its result is CTGKM2236I.
      String lastReplication =
          replicationUtils.getReplicationConfigEntry("backup.Client.LastReplication.result"
              + replicationInfo.configuredCloneNumbers[i]);
      if (!"CTGKM2236I".equals(lastReplication)) {
        cloneInfo.lastReplication = false;
      } else {
        cloneInfo.lastReplication = true;
      }
      replicationInfo.cloneInfoMap.put(replicationInfo.configuredCloneNumbers[i], cloneInfo);
    }
  }

  /**
   * Returns false at the first clone whose last result is not CTGKM2236I or whose version differs
   * from lastIncrementalVersion, and true when no clones are configured.
   */
  private boolean areAllClonesUpTodateWithIncrementalBackup(ReplicationInfo replicationInfo) {
    int lastIncrementalVersion = replicationInfo.lastIncrementalVersion;
    for (int i = 0; i < replicationInfo.configuredCloneNumbers.length; i++) {
      if (!replicationInfo.cloneInfoMap.get(replicationInfo.configuredCloneNumbers[i]).lastReplication
          || (lastIncrementalVersion != replicationInfo.cloneInfoMap.get(replicationInfo.configuredCloneNumbers[i]).incrementalVersion)) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicationNow()",
          "Full Replication progress log: one of clone is not up to date. "
              + replicationInfo.cloneInfoMap.get(replicationInfo.configuredCloneNumbers[i]).host
              + " lastIncrementalVersion=" + lastIncrementalVersion
              + " clone version"
              + replicationInfo.cloneInfoMap.get(replicationInfo.configuredCloneNumbers[i]).incrementalVersion);

        return false;
      } else {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "replicationNow()", "Full Replication progress log: clone is up to date."
              + replicationInfo.cloneInfoMap.get(replicationInfo.configuredCloneNumbers[i]).host
              + " lastIncrementalVersion=" + lastIncrementalVersion
              + " clone version"
              + replicationInfo.cloneInfoMap.get(replicationInfo.configuredCloneNumbers[i]).incrementalVersion);

      }
    }
    debug.trace("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon", "replicationNow()",
      "Full Replication progress log: All clones are upto date");

    return true;
  }

  /**
   * Full mode ignores versions: false as soon as any clone's last result was not CTGKM2236I, true
   * when none are configured.
   */
  private boolean areAllClonesUpTodateWithFullBackup(ReplicationInfo replicationInfo) {
    for (int i = 0; i < replicationInfo.configuredCloneNumbers.length; i++) {
      if (!replicationInfo.cloneInfoMap.get(replicationInfo.configuredCloneNumbers[i]).lastReplication) {
        return false;
      }
    }
    return true;
  }

  /**
   * Sleeps in one-second steps while the handler reports running; an interrupt is traced and the
   * wait goes on, so it returns only once isRunning turns false.
   */
  private void waitTillBackupIsRunning(BackupHandler bh) {
    while (bh.isRunning()) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          "createBackup()", "Error occurred when performing sleep().", e);

      }
    }
  }

  /**
   * Shared exit helper: audits auditmessage as success or failure when it is non-null, traces
   * logMessage only in that case, writes the exit trace, then returns returnValue unchanged.
   * auditSuccess is unboxed, so it must be non-null whenever auditmessage is.
   */
  private int logAndReturn(String methodExitName, int returnValue, String logMessage,
      Boolean auditSuccess, String auditmessage, Boolean replicateNow) {
    if (auditmessage != null) {
      if (auditSuccess) {
        auditObject.auditSuccess_ResourceMng(this, "execute", methodExitName, auditmessage);

        auditObject.auditSuccess_Replication_ResourceMng(this, "execute", methodExitName,
          auditmessage);
      } else {
        auditObject.auditFailure_ResourceMng(this, "execute", methodExitName, auditmessage);

        auditObject.auditFailure_Replication_ResourceMng(this, "execute", methodExitName,
          auditmessage);

      }
      if (logMessage != null) {
        debug.trace("replication",
          "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
          methodExitName, logMessage);
      }
    }
    debug.exit("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon", methodExitName);

    // Any non-null replicateNow, true or false, clears the replicating-now flag; callers pass null
    // when the flag belongs to another run or must stay set.
    if (replicateNow != null) {
      rstat.setReplicatingNowFalse();
    }
    debug.exit("replication",
      "com.ibm.tklm.server.replication.ReplicationBackupDaemon",
      methodExitName);

    return returnValue;
  }
  
  
}
