/*
 * Holds the process-wide replication state in static fields and starts or stops the background
 * replication loop. startReplication obtains a fresh loop from ReplicationConfigPoller, submits it
 * to the container's default managed executor and marks replication as running. stopReplication
 * interrupts and stops that thread, closes the replication listening port, waits one second,
 * resets the activity flags and records audit events. The remaining accessors read and write
 * shared flags, timestamps, backup credentials and master connection details that the loop and
 * other callers use to coordinate. Every field except the message resource is static, so all
 * instances see the same state, and getInstance caches one of them.
 */
package com.ibm.tklm.server.replication;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.spi.impl.ReplicationAuditCollector;
import com.ibm.tklm.server.replication.transport.ReplicationSSLTransport;

import java.util.Date;
import java.util.concurrent.Future;

import javax.enterprise.concurrent.ManagedExecutorService;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Instances are created reflectively by getInstance, which needs this public no-argument
 * constructor for Class.newInstance to succeed.
 */
public class ReplicationStatus {

    /**
     * Cached instance returned by getInstance; it is set on the first successful call and never
     * cleared in this class.
     */
    private static ReplicationStatus RSInstance = null;
    /**
     * Runnable handed to the executor by startReplication; cleaningUpafterStopReplication sets it
     * to null, and stopReplication only acts while it is non-null.
     */
    private static Thread rcpThread = null;
    /**
     * Handle from the last executor submission; startReplication cancels it with interruption
     * before replacing the loop.
     */
    private static Future<?> rcpThreadFuture = null;
    private static Config config = null;
    /**
     * Epoch milliseconds, where 0 means no value has been recorded; the string getters turn 0 into
     * null.
     */
    private static long lastSuccessfulReplication = 0;
    private static long lastReplication = 0;
    private static KMSDebug debug = KMSDebug.getDebug();
    private static final String REPSTATCLASS = "com.ibm.tklm.server.replication.ReplicationStatus";
    /**
     * Stays in memory until cleared; clearBackupPW sets it to an empty string rather than null.
     */
    private static String bkpPassword = null;
    /**
     * Shared by the ident and filename accessor pairs, so setting through one pair changes what
     * the other pair returns.
     */
    private static String bkpIdent = null;
    private static ReplicationSSLTransport repMasterSSLTransport = null;
    private static String repMasterAddress = null;
    private static boolean cloneRestoreImmediately = false;
    private static boolean isIncrementalReplication = false;
    /**
     * True between a successful startReplication and a successful stopReplication; both methods
     * check it, so a repeated call returns -1.
     */
    private static boolean replicationRunning = false;
    private static boolean listenerRunning = false;
    private static boolean replicatingNow = false;
    /**
     * Starts as FULL_BACKUP until setCurrentlyReplicatingBackupStrategy replaces it.
     */
    private static String currentlyReplicatingBackupStrategy = "FULL_BACKUP";
    private static boolean restoringNow = false;
    private static boolean scheduledBackup = false;
    private static long timeOfNextScheduledEvent = 0;
    private static long timeOfNextFullReplicationEvent = 0;
    /**
     * The default is the four-letter text "null", not a null reference, so a check for null will
     * not detect an unset value.
     */
    private static String MasterDB2Instance = "null";
    /**
     * The only non-static field; each instance builds its own resource to format audit message
     * texts.
     */
    private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
    /**
     * Defaults to 25 until setMaxclones changes it.
     */
    private static int maxclones = 25;
    private static boolean listenerReceivingNow = false;
    private static boolean replicationExitFinished = false;
    /**
     * One collector shared by all instances; start and stop each write every outcome to both its
     * general and its replication audit channel.
     */
    private static ReplicationAuditCollector auditObject = new ReplicationAuditCollector();
    private static ReplicationConfig rconfig = null;
    /**
     * Looked up on each constructor call; startReplication submits through it, so the lookup must
     * have succeeded before a start.
     */
    private static ManagedExecutorService executorService = null;

    /**
     * Refreshes the shared config and executor references. A failure in either step is only traced
     * and leaves that static field at its previous value, or null if it was never set.
     */
    public ReplicationStatus() {
        try {
            config = Config.getInstance();
            if (config == null) {
                config.init();
            }
        } catch (KLMException e) {
            debug.trace("replication", REPSTATCLASS, "ReplicationStatus()", "Error getting instance of required classes.", e);
        }
        try {
            // This is the JNDI name of the default managed executor defined by the Java EE
            // Concurrency Utilities, so the lookup only succeeds inside a container that provides
            // it.
            executorService = (ManagedExecutorService) (new InitialContext()).lookup("java:comp/DefaultManagedExecutorService");
        } catch (NamingException e1) {
            debug.trace("replication", REPSTATCLASS, "ReplicationStatus()", "Error getting instance of ManagedExecutorService.", e1);
        }
    }

    /**
     * Returns 0 when the loop was stopped and cleaned up, 1 when the deadline check reports a
     * timeout, and -1 otherwise. The stop path needs both the running flag and a held thread, so a
     * running flag with a null thread also yields -1.
     */
    public int stopReplication() {
        debug.entry("replication", REPSTATCLASS, "stopReplication()");
        final int success = 0;
        final int fail = 1;
        final int alreadystopped = -1;
        // Seconds; converted to milliseconds below to build the deadline.
        int timeout = 300;

        if (replicationRunning && rcpThread != null) {
            debug.trace("replication", REPSTATCLASS, "stopReplication()", "Issuing stop to replication thread.");
            try {
                // The interrupt comes first so code blocked in sleep or wait can exit before the
                // forced stop; an exception from either call is traced and the method carries on.
                rcpThread.interrupt();
                rcpThread.stop();
            } catch (Exception e) {
                debug.trace("replication", REPSTATCLASS, "stopReplication()", "Sleep interrupted.", e);
            }
            
            try {
                // Runs even if stopping the thread failed, so the replication port is released in
                // either case; errors here are traced and ignored.
                ReplicationConfigPoller.stopListeningReplicationPort();
            } catch (Exception e1) {
                debug.trace("replication", this.getClass().getName(), "init()", "Error stopping replication." + e1.getLocalizedMessage());
            }

            //wait a second to give the replication thread time to stop
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                debug.trace("replication", REPSTATCLASS, "stopReplication()",
                        "Sleep interrupted.", e);
            }

            // The deadline is now plus timeout*1000 milliseconds, for example 300 * 1000 = 300000
            // ms, five minutes ahead; the product is computed in int arithmetic before it is added
            // to the long time.
            Date t = new Date();
            t.setTime((t.getTime() + (timeout * 1000)));

            // report a failure if the replication thread did not stop in time
            if (((new Date()).after(t)) && (rcpThread != null || replicationRunning == true)) {
                debug.trace("replication", REPSTATCLASS, "stopReplication()", "stopReplication has timed out!");
                auditObject.auditFailure_ResourceMng(this, "execute", "stopReplication. ", resource.getFormattedString("CTGKM2124E", null));
                auditObject.auditFailure_Replication_ResourceMng(this, "execute", "stopReplication. ", resource.getFormattedString("CTGKM2124E", null));
                debug.exit("replication", REPSTATCLASS, "stopReplication()");
                return fail;
            }
            // Cleanup runs before replicationRunning is cleared, so the flag stays true until the
            // thread reference and every activity flag have been reset.
            cleaningUpafterStopReplication();
            // Clearing the flag lets a later startReplication go ahead; the old future is not
            // cancelled here but by that next start.
            replicationRunning = false;
            auditObject.auditSuccess_ResourceMng(this, "execute", "stopReplication. ", resource.getFormattedString("CTGKM2208I", null));
            auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "stopReplication. ", resource.getFormattedString("CTGKM2208I", null));
            debug.exit("replication", REPSTATCLASS, "stopReplication()");
            return success;
        } else {
            debug.trace("replication", REPSTATCLASS, "stopReplication()", "Replication thread already stopped.");
            return alreadystopped;
        }
    }

    /**
     * Resets the shared activity state after a stop: it drops the thread reference, marks the exit
     * as finished, and clears the restoring, replicating, receiving, scheduled-backup, listener
     * and immediate-restore flags. It leaves replicationRunning for the caller to clear.
     */
    private void cleaningUpafterStopReplication() {
        debug.entry("replication", REPSTATCLASS, "cleanUpafterStopReplication()");
        rcpThread = null;
        setReplicationExitFinished(true);
        setRestoringNowFalse();
        setReplicatingNowFalse();
        setListenerReceivingNow(false);
        setScheduledBackup(false);
        setListenerRunning(false);
        setCloneRestoreImmediately(false);
        debug.exit("replication", REPSTATCLASS, "cleanUpafterStopReplication()");
    }

    /**
     * Returns 0 after submitting a new loop, 1 when ReplicationConfigPoller cannot supply one, and
     * -1 when replication is already marked running.
     */
    public int startReplication() {
        final int success = 0;
        final int fail = 1;
        final int alreadystarted = -1;
        debug.entry("replication", REPSTATCLASS, "startReplication()");

        // This flag is cleared before the running check, so even a call that returns -1 marks the
        // exit as not finished.
        setReplicationExitFinished(false);

        if (replicationRunning == false) {
            try {
                if (rcpThreadFuture != null) {
                    // Cancelling with true interrupts the previous task if it is still executing,
                    // so a leftover task is not left running beside the new loop.
                    rcpThreadFuture.cancel(true);
                }
                debug.trace("replication", REPSTATCLASS, "startReplication()", "Creating a new Replication thread.");
                // The returned loop is kept as a Thread; a KLMException here writes two failure
                // audits and returns 1 without touching replicationRunning.
                rcpThread = ReplicationConfigPoller.replaceExistingInstance();
            } catch (KLMException e) {
                auditObject.auditFailure_ResourceMng(this, "execute", "ReplicationStatus. ", resource.getFormattedString("CTGKM2234I", null), e);
                auditObject.auditFailure_Replication_ResourceMng(this, "execute", "ReplicationStatus. ", resource.getFormattedString("CTGKM2234I", null), e);
                debug.trace("replication", REPSTATCLASS, "startReplication()", "Exception when getting instance of ReplicationConfigPoller.", e);
                debug.exit("replication", REPSTATCLASS, "startReplication()");
                return fail;
            }
            auditObject.auditSuccess_ResourceMng(this, "execute", "ReplicationStatus. ", resource.getFormattedString("CTGKM2234I", null));
            auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "ReplicationStatus. ", resource.getFormattedString("CTGKM2234I", null));
            debug.trace("replication", REPSTATCLASS, "startReplication()", "Start the new replication loop thread.");
            // Thread implements Runnable, so submit runs its run method on a pooled executor
            // thread; the Thread object itself is never started.
            rcpThreadFuture = executorService.submit(rcpThread);
            debug.exit("replication", REPSTATCLASS, "startReplication()");
            // Set only after submit returns, so if submit throws, the flag stays false and a later
            // call can try again.
            replicationRunning = true;
            return success;
        } else {
            debug.trace("replication", REPSTATCLASS, "startReplication()", "Replication Thread already started.");
            debug.exit("replication", REPSTATCLASS, "startReplication()");
            return alreadystarted;
        }
    }

    /**
     * @throws KLMException if the class named by configClass cannot be
     *                      loaded or instantiated.
     */
    public static ReplicationStatus getInstance(String configClass) throws KLMException {
        // Only the first call loads and instantiates configClass; later calls return the cached
        // instance whatever class name they pass. A class that is neither ReplicationStatus nor a
        // subclass fails the cast with an unchecked ClassCastException, which is not wrapped in
        // KLMException.
        if (RSInstance == null) {
            try {
                Class<?> c = Class.forName(configClass);
                RSInstance = (ReplicationStatus) c.newInstance();
            } catch (ClassNotFoundException e) {
                throw new KLMException(e);
            } catch (InstantiationException e2) {
                throw new KLMException(e2);
            } catch (IllegalAccessException e3) {
                throw new KLMException(e3);
            }
        }
        return RSInstance;
    }

    public static ReplicationStatus getInstance() throws KLMException {
        // Passes this class's own name, so the cached instance is a plain ReplicationStatus unless
        // an earlier call supplied another class.
        return getInstance("com.ibm.tklm.server.replication.ReplicationStatus");
    }

    public String getLastSuccessfulReplication() {
        debug.entry("replication", REPSTATCLASS, "getLastSuccessfulReplication()");
        // The Date only holds the value: setTime below replaces its milliseconds with the stored
        // timestamp before Date.toString formats it. When no time is recorded the method returns
        // null before the exit trace.
        Date lastrep = TKLMUtil.formatDateToUTC(new Date());
        if (lastSuccessfulReplication == 0) return null;
        lastrep.setTime(lastSuccessfulReplication);
        debug.exit("replication", REPSTATCLASS, "getLastSuccessfulReplication()");
        return lastrep.toString();
    }

    public String getLastReplication() {
        debug.entry("replication", REPSTATCLASS, "getLastReplication()");
        // Follows the same steps as getLastSuccessfulReplication but for the latest attempt; a
        // stored 0 yields null.
        Date lastrep = TKLMUtil.formatDateToUTC(new Date());
        if (lastReplication == 0) return null;
        lastrep.setTime(lastReplication);
        debug.exit("replication", REPSTATCLASS, "getLastReplication()");
        return lastrep.toString();
    }

    /**
     * Autoboxes the stored long, so the result is never null; 0 means unset.
     */
    public Long getLastSuccessfulReplicationTime() {
        debug.exit("replication", REPSTATCLASS, "getLastSuccessfulReplicationTime()");
        return lastSuccessfulReplication;
    }

    public Long getLastReplicationTime() {
        debug.exit("replication", REPSTATCLASS, "getLastReplicationTime()");
        return lastReplication;
    }

    public boolean isReplicationRunning() {
        debug.entry("replication", REPSTATCLASS, "isReplicationRunning()");
        debug.exit("replication", REPSTATCLASS, "isReplicationRunning()");
        return replicationRunning;
    }

    /**
     * Sets the same flag as startReplication without submitting a loop, so startReplication
     * returns -1 for as long as the flag stays true.
     */
    public void setReplicationRunningTrue() {
        debug.entry("replication", REPSTATCLASS, "setReplicationRunningTrue()");
        debug.exit("replication", REPSTATCLASS, "setReplicationRunningTrue()");
        replicationRunning = true;
    }

    public void setReplicatingNowTrue() {
        debug.entry("replication", REPSTATCLASS, "setReplicatingNowTrue()");
        debug.exit("replication", REPSTATCLASS, "setReplicatingNowTrue()");
        replicatingNow = true;
    }

    public void setReplicatingNowFalse() {
        debug.entry("replication", REPSTATCLASS, "setReplicatingNowFalse()");
        debug.exit("replication", REPSTATCLASS, "setReplicatingNowFalse()");
        replicatingNow = false;
    }

    public boolean getReplicatingNow() {
        return replicatingNow;
    }

    public void setRestoringNowTrue() {
        debug.entry("replication", REPSTATCLASS, "setRestoringNowTrue()");
        debug.exit("replication", REPSTATCLASS, "setRestoringNowTrue()");
        restoringNow = true;
    }

    public void setRestoringNowFalse() {
        debug.entry("replication", REPSTATCLASS, "setRestoringNowFalse()");
        debug.exit("replication", REPSTATCLASS, "setRestoringNowFalse()");
        restoringNow = false;
    }

    public boolean getRestoringNow() {
        return restoringNow;
    }

    /**
     * An instance method that writes a static field, so any instance updates the value that all
     * instances read.
     */
    public void setLastSuccessfulReplication(long lastSuccessfulReplication) {
        debug.entry("replication", REPSTATCLASS, "setLastSuccessfulReplication()", new Object[]{"receiving parameter: " + lastSuccessfulReplication});
        ReplicationStatus.lastSuccessfulReplication = lastSuccessfulReplication;
        debug.exit("replication", REPSTATCLASS, "setLastSuccessfulReplication()");
    }

    public void setLastReplicationTime(long lastReplication) {
        debug.entry("replication", REPSTATCLASS, "setLastReplicationTime()", new Object[]{"receiving parameter: " + lastReplication});
        ReplicationStatus.lastReplication = lastReplication;
        debug.exit("replication", REPSTATCLASS, "setLastReplicationTime()");
    }

    public static String getBackupPW() {
        debug.entry("replication", REPSTATCLASS, "getBackupPW()");
        debug.exit("replication", REPSTATCLASS, "getBackupPW()");
        return bkpPassword;
    }

    public static void setBackupPW(String pw) {
        debug.entry("replication", REPSTATCLASS, "setBackupPW()");
        bkpPassword = pw;
        debug.exit("replication", REPSTATCLASS, "setBackupPW()");
    }

    /**
     * Sets the password to an empty string rather than null, so getBackupPW returns a non-null
     * value after clearing.
     */
    public static void clearBackupPW() {
        debug.entry("replication", REPSTATCLASS, "clearBackupPW()");
        bkpPassword = "";
        debug.exit("replication", REPSTATCLASS, "clearBackupPW()");
    }

    public static String getBackupIdent() {
        debug.entry("replication", REPSTATCLASS, "getBackupIdent()");
        debug.exit("replication", REPSTATCLASS, "getBackupIdent()");
        return bkpIdent;
    }

    public static void setBackupIdent(String backupident) {
        debug.entry("replication", REPSTATCLASS, "setBackupIdent()");
        bkpIdent = backupident;
        debug.exit("replication", REPSTATCLASS, "setBackupIdent()");
    }

    /**
     * Returns the same field as getBackupIdent, because the filename and the ident are one stored
     * value.
     */
    public static String getBackupFilename() {
        debug.entry("replication", REPSTATCLASS, "getBackupFilename()");
        debug.exit("replication", REPSTATCLASS, "getBackupFilename()");
        return bkpIdent;
    }

    /**
     * Overwrites the ident as well, since both setters write bkpIdent.
     */
    public static void setBackupFilename(String backupident) {
        debug.entry("replication", REPSTATCLASS, "setBackupFilename()");
        bkpIdent = backupident;
        debug.exit("replication", REPSTATCLASS, "setBackupFilename()");
    }

    public static String getMasterAddress() {
        debug.entry("replication", REPSTATCLASS, "getMasterAddress()");
        debug.exit("replication", REPSTATCLASS, "getMasterAddress()");
        return repMasterAddress;
    }

    public static void setMasterAddress(String address) {
        debug.entry("replication", REPSTATCLASS, "setMasterAddress()");
        repMasterAddress = address;
        debug.exit("replication", REPSTATCLASS, "setMasterAddress()");
    }

    public static ReplicationSSLTransport getMasterSSLTransport() {
        debug.entry("replication", REPSTATCLASS, "getMasterSSLTransport()");
        debug.exit("replication", REPSTATCLASS, "getMasterSSLTransport()");
        return repMasterSSLTransport;
    }

    /**
     * Keeps the transport reference for other callers; nothing in this class opens or closes it.
     */
    public static void setMasterSSLTransport(ReplicationSSLTransport ssltransport) {
        debug.entry("replication", REPSTATCLASS, "setMasterSSLTransport()");
        repMasterSSLTransport = ssltransport;
        debug.exit("replication", REPSTATCLASS, "setMasterSSLTransport()");
    }

    public static boolean getCloneRestoreImmediately() {
        debug.entry("replication", REPSTATCLASS, "getCloneRestoreImmediately()");
        debug.exit("replication", REPSTATCLASS, "getCloneRestoreImmediately()");
        return cloneRestoreImmediately;
    }

    /**
     * cleaningUpafterStopReplication also resets this to false when replication stops.
     */
    public static void setCloneRestoreImmediately(boolean restoreImmediately) {
        debug.entry("replication", REPSTATCLASS, "setCloneRestoreImmediately()");
        cloneRestoreImmediately = restoreImmediately;
        debug.exit("replication", REPSTATCLASS, "setCloneRestoreImmediately()");
    }

    public static boolean getIsIncrementalReplication() {
        debug.entry("replication", REPSTATCLASS, "getCloneRestoreImmediately()");
        debug.exit("replication", REPSTATCLASS, "getCloneRestoreImmediately()");
        return isIncrementalReplication;
    }

    public static void setIsIncrementalReplication(boolean isIncrementalReplication) {
        debug.entry("replication", REPSTATCLASS, "setIsIncrementalReplication()");
        ReplicationStatus.isIncrementalReplication = isIncrementalReplication;
        debug.exit("replication", REPSTATCLASS, "setIsIncrementalReplication()");
    }

    public static boolean isReplicationExitFinished() {
        return replicationExitFinished;
    }

    /**
     * startReplication sets this to false and the stop cleanup sets it to true, so it shows
     * whether the last start has been followed by a completed stop.
     */
    public static void setReplicationExitFinished(boolean replicationExitFinished) {
        debug.entry("replication", REPSTATCLASS, "setReplicationExitFinished()");
        ReplicationStatus.replicationExitFinished = replicationExitFinished;
        debug.exit("replication", REPSTATCLASS, "setReplicationExitFinished()");
    }

    public boolean getListenerRunning() {
        return listenerRunning;
    }

    /**
     * An instance setter on a static flag; the stop cleanup also sets it to false.
     */
    public void setListenerRunning(boolean value) {
        debug.entry("replication", REPSTATCLASS, "setListenerRunning()");
        listenerRunning = value;
        debug.exit("replication", REPSTATCLASS, "setListenerRunning()");
    }

    public static boolean isScheduledBackup() {
        return scheduledBackup;
    }

    /**
     * Cleared by cleaningUpafterStopReplication, so the scheduled-backup flag does not survive a
     * stop.
     */
    public static void setScheduledBackup(boolean scheduledBackup) {
        debug.entry("replication", REPSTATCLASS, "setScheduledBackup()");
        ReplicationStatus.scheduledBackup = scheduledBackup;
        debug.exit("replication", REPSTATCLASS, "setScheduledBackup()");
    }

    /**
     * @return the maxclones
     */
    public static int getMaxclones() {
        debug.entry("replication", REPSTATCLASS, "getMaxclones()");
        debug.exit("replication", REPSTATCLASS, "getMaxclones()");
        return maxclones;
    }

    /**
     * @param maxclones the maxclones to set
     */
    public static void setMaxclones(int maxclones) {
        // The setter applies no range check, so any int is accepted, including zero or a negative
        // value.
        debug.entry("replication", REPSTATCLASS, "setMaxclones()");
        ReplicationStatus.maxclones = maxclones;
        debug.exit("replication", REPSTATCLASS, "setMaxclones()");
    }

    /**
     * @return the timeOfNextScheduledEvent
     */
    public long getTimeOfNextScheduledEvent() {
        debug.entry("replication", REPSTATCLASS, "getTimeOfNextScheduledEvent()");
        debug.exit("replication", REPSTATCLASS, "getTimeOfNextScheduledEvent()");
        return timeOfNextScheduledEvent;
    }

    /**
     * @param timeOfNextScheduledEvent the timeOfNextScheduledEvent to set
     */
    public void setTimeOfNextScheduledEvent(long timeOfNextScheduledEvent) {
        // Stored as given, with no check that the time lies ahead of the current time.
        debug.entry("replication", REPSTATCLASS, "setTimeOfNextScheduledEvent()");
        ReplicationStatus.timeOfNextScheduledEvent = timeOfNextScheduledEvent;
        debug.exit("replication", REPSTATCLASS, "setTimeOfNextScheduledEvent()");
    }

    /**
     * @return the timeOfNextFullReplicationEvent
     */
    public long getTimeOfNextFullReplicationEvent() {
        debug.entry("replication", REPSTATCLASS, "getTimeOfNextFullReplicationEvent()");
        debug.exit("replication", REPSTATCLASS, "getTimeOfNextFullReplicationEvent()");
        return timeOfNextFullReplicationEvent;
    }

    /**
     * @param timeOfNextFullReplicationEvent the timeOfNextFullReplicationEvent to set
     */
    public void setTimeOfNextFullReplicationEvent(long timeOfNextFullReplicationEvent) {
        debug.entry("replication", REPSTATCLASS, "setTimeOfNextFullReplicationEvent()");
        ReplicationStatus.timeOfNextFullReplicationEvent = timeOfNextFullReplicationEvent;
        debug.exit("replication", REPSTATCLASS, "setTimeOfNextFullReplicationEvent()");
    }

    public static boolean isListenerReceivingNow() {
        debug.entry("replication", REPSTATCLASS, "isListenerReceivingNow()");
        debug.exit("replication", REPSTATCLASS, "isListenerReceivingNow()");
        return listenerReceivingNow;
    }

    /**
     * Cleared on stop cleanup along with the other activity flags.
     */
    public static void setListenerReceivingNow(boolean listenerReceivingNow) {
        debug.entry("replication", REPSTATCLASS, "setListenerReceivingNow()");
        ReplicationStatus.listenerReceivingNow = listenerReceivingNow;
        debug.exit("replication", REPSTATCLASS, "setListenerReceivingNow()");
    }

    /**
     *
     * @param dB2Inst db2InstanceName
     */
    public void setMasterDB2Instance(String dB2Inst) {
        // A null argument replaces the "null" text default with a real null reference.
        debug.entry("replication", REPSTATCLASS, "setMasterDB2Instance()");
        MasterDB2Instance = dB2Inst;
        debug.exit("replication", REPSTATCLASS, "setMasterDB2Instance()");
    }

    /**
     * getMasterDB2Instance
     *
     * @return string
     */
    public String getMasterDB2Instance() {
        debug.entry("replication", REPSTATCLASS, "getMasterDB2Instance()");
        debug.exit("replication", REPSTATCLASS, "getMasterDB2Instance()");
        return MasterDB2Instance;
    }

    public static String getCurrentlyReplicatingBackupStrategy() {
        debug.entry("replication", REPSTATCLASS, "getCurrentlyReplicatingBackupStrategy()");
        debug.exit("replication", REPSTATCLASS, "getCurrentlyReplicatingBackupStrategy()");
        return currentlyReplicatingBackupStrategy;
    }

    /**
     * Overwrites the FULL_BACKUP default; the value is not checked against any set of strategy
     * names.
     */
    public static void setCurrentlyReplicatingBackupStrategy(String currentlyReplicatingBackupStrategy) {
        debug.entry("replication", REPSTATCLASS, "setCurrentlyReplicatingBackupStrategy()");
        ReplicationStatus.currentlyReplicatingBackupStrategy = currentlyReplicatingBackupStrategy;
        debug.exit("replication", REPSTATCLASS, "setCurrentlyReplicatingBackupStrategy()");
    }

}
