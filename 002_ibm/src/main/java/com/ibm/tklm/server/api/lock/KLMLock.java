/*
 * Provides a fixed set of named read and write locks, each pair drawn from one KLMLockPair per
 * resource area, plus static helpers that acquire or release several locks together. The areas are
 * keys and certificates, groups, devices, configuration, machine, backup/restore and
 * export/import. The static initializer sets up configuration and debug tracing before it fills
 * the lock fields. Subclasses supply tryLock and unlock, and getTimeout gives them a wait limit in
 * seconds, read from configuration with a fallback.
 */
package com.ibm.tklm.server.api.lock;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.KLMLockException;

/**
 * Locks are use by KLM.
 *
 */
public abstract class KLMLock {

    protected static KMSDebug debug;

    private static Config config = null;
    private static final String CONFIG_IMPL_CLASS = "com.ibm.tklm.common.config.ConfigImpl";

    /**
     * Configuration key whose string value, in whole seconds, overrides DEFAULT_TIMEOUT in
     * getTimeout.
     */
    private static final String TIMEOUT = "lock.timeout";
    /**
     * 120 seconds, used when the key is absent, unreadable, not a number or negative.
     */
    private static final long DEFAULT_TIMEOUT = 2 * 60; // seconds

    private static final String CLASS_NAME = KLMLock.class.getName();

    private static final KLMLockPair keyCertLockPair = new KLMLockPair("KeyCertLockPair");
    private static final KLMLockPair groupLockPair = new KLMLockPair("GroupLockPair");
    private static final KLMLockPair deviceLockPair = new KLMLockPair("DeviceLockPair");
    private static final KLMLockPair configLockPair = new KLMLockPair("ConfigLockPair");
    private static final KLMLockPair machineLockPair = new KLMLockPair("MachineLockPair");
    private static final KLMLockPair backupRestoreLockPair = new KLMLockPair("BakupRestoreLockPair");
    private static final KLMLockPair exportImportLockPair = new KLMLockPair("ExportImportLockPair");

    public static final KLMLock keyCertReadLock;
    public static final KLMLock keyCertWriteLock;
    public static final KLMLock groupReadLock;
    public static final KLMLock groupWriteLock;
    public static final KLMLock deviceReadLock;
    public static final KLMLock deviceWriteLock;
    public static final KLMLock configReadLock;
    public static final KLMLock configWriteLock;
    public static final KLMLock machineReadLock;
    public static final KLMLock machineWriteLock;
    public static final KLMLock backupRestoreReadLock;
    public static final KLMLock backupRestoreWriteLock;
    /**
     * Export/import exposes only a write lock, so its pair's read lock is never handed out here.
     */
    public static final KLMLock exportImportWriteLock;


    static {
        // Any exception from creating or initializing the configuration is swallowed so class
        // loading still completes. If getInstance itself fails, config stays null, debug is left
        // uninitialized and a message goes to standard output.
        if (debug == null) {
            try {
                config = Config.getInstance(CONFIG_IMPL_CLASS);
                config.init();
            } catch (Exception e) {
            }
            debug = KMSDebug.getInstance();
            if (config != null) {
                try {
                    debug.init(config);
                } catch (Exception e) {
                }
            } else {
                System.out.println("APIUtil.getDebug, config null!");
            }
        }

        keyCertReadLock = keyCertLockPair.getReadLock();
        keyCertWriteLock = keyCertLockPair.getWriteLock();

        groupReadLock = groupLockPair.getReadLock();
        groupWriteLock = groupLockPair.getWriteLock();

        deviceReadLock = deviceLockPair.getReadLock();
        deviceWriteLock = deviceLockPair.getWriteLock();

        configReadLock = configLockPair.getReadLock();
        configWriteLock = configLockPair.getWriteLock();

        machineReadLock = machineLockPair.getReadLock();
        machineWriteLock = machineLockPair.getWriteLock();

        backupRestoreReadLock = backupRestoreLockPair.getReadLock();
        backupRestoreWriteLock = backupRestoreLockPair.getWriteLock();

        exportImportWriteLock = exportImportLockPair.getWriteLock();
    }

    public KLMLock() {
        // Retries configuration setup when the static initializer left config null. debug was
        // assigned by the static initializer, which runs before any constructor.
        if (config == null) {
            try {
                config = Config.getInstance(CONFIG_IMPL_CLASS);
                config.init();
            } catch (KLMException ex) {
                debug.trace("KLMLOCKS", CLASS_NAME, "KLMLock()", ex);
            }
        }
    }

    public abstract void tryLock() throws KLMLockException;

    public abstract void unlock();

    /**
     * Acquires the locks in argument order, all or nothing. If locks[i] throws KLMLockException,
     * locks[i-1] down to locks[0] are released in reverse order and the exception is rethrown. For
     * three locks where the third fails, i is 2, so locks[1] then locks[0] are unlocked. A failure
     * on the first lock releases nothing, and an empty array returns at once.
     */
    public static void tryLocks(KLMLock... locks) throws KLMLockException {
        final String METHOD_NAME = "tryLocks";
        debug.entry("KLMLOCKS", CLASS_NAME, METHOD_NAME);
        // i is declared outside the loop so the catch block knows how many locks were already
        // taken.
        int i = 0;
        try {
            for (i = 0; i < locks.length; i++) {
                locks[i].tryLock();
            }
        } catch (KLMLockException ex) {
            debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "release previously acquired locks");
            if (i > 0) {
                int j = i - 1;
                for (int k = j; k >= 0; k--) {
                    locks[k].unlock();
                }
            }
            throw ex;
        }
        debug.exit("KLMLOCKS", CLASS_NAME, METHOD_NAME);
    }

    /**
     * Releases every given lock in argument order. An exception from one unlock is traced and
     * skipped, so the remaining locks are still released.
     */
    public static void unlock(KLMLock... locks) {
        final String METHOD_NAME = "unlock";
        debug.entry("KLMLOCKS", CLASS_NAME, METHOD_NAME);
        for (int i = 0; i < locks.length; i++) {
            try {
                locks[i].unlock();
            } catch (Exception ex) {
                debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, ex);
            }
        }
        debug.exit("KLMLOCKS", CLASS_NAME, METHOD_NAME);
    }

    /**
     * Returns the wait limit in seconds: "30" gives 30 and "0" gives 0. "abc", "-5", a missing key
     * or a null config each give 120.
     */
    public long getTimeout() {
        final String METHOD_NAME = "getTimeout";
        debug.entry("KLMLOCKS", CLASS_NAME, METHOD_NAME);
        long timeout = DEFAULT_TIMEOUT;
        if (config != null) {
            String timeoutStr = null;
            try {
                timeoutStr = (String) config.get(TIMEOUT);
            } catch (KLMException ex) {
                debug.trace("KLMLOCKS", CLASS_NAME, "getTimeOut", ex);
            }
            if (timeoutStr != null) {
                debug.trace("KLMLOCKS", CLASS_NAME, "getTimeOut", "timeout value is " + timeoutStr + " seconds");
                try {
                    timeout = Long.parseLong(timeoutStr);
                } catch (NumberFormatException ex) {
                    debug.trace("KLMLOCKS", CLASS_NAME, "getTimeOut()", ex);
                    timeout = DEFAULT_TIMEOUT;
                }
                if (timeout < 0) {
                    debug.trace("KLMLOCKS", CLASS_NAME, "getTimeOut()", "reset to be the default");
                    timeout = DEFAULT_TIMEOUT;
                }
            }

        }
        debug.exit("KLMLOCKS", CLASS_NAME, METHOD_NAME);
        return timeout;
    }
}
