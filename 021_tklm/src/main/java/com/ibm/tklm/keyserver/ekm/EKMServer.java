/*
 * Runs a key server as a single process-wide instance. Construction checks that the server's
 * config file exists, sets up config, debug tracing, audit and a key manager client, then gets a
 * key store loader. Startup, through run or refreshAll, goes through processStartKMS: it loads SSL
 * key managers with a password resolved from config, then starts a request worker whose mode
 * depends on which transports already report running. Static status fields (1 done, -1 failed or
 * not running) are shared by every caller. processStopKMS interrupts the worker, stops the manager
 * and drops the loaded key stores.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.jsse2.IBMJSSEProvider2;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.AuditOutcomeType;
import com.ibm.tklm.common.audit.ResourceInfo;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.audit.UserInfo;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader;
import com.ibm.tklm.keyserver.ekm.km.KeyManagerClient;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Security;
import java.text.Collator;

import javax.net.ssl.KeyManager;

/**
 * Runnable so a thread can drive startup through run; the single instance lives in a static field
 * and is handed out by getInstance.
 */
public class EKMServer
implements Runnable
{
    private String configFilePath;
    private KMSDebug debug;
    private Config config;
    private Audit audit;
    private KeyServerManager ekmManager;
    private EKMRequestThread worker;
    KeyManagerClient keyManagerSource;
    private KeyStoreLoader keyStoreLoader;
    private KeyStore keyStore;
    /**
     * SSL key manager status: 0 from the static initializer until a load is tried, 1 after
     * loadSSLKeyManagers gets key managers, -1 when it gets none or the loader throws.
     */
    private static int sslKeyStoresLoaded;
    /**
     * Set to 1 by the static initializer and by loadEKMKeyStores, and no method here sets any
     * other value.
     */
    private static int ekmKeyStoresInitd;
    /**
     * TCP transport status, -1 at class load. getTcpTransportStarted overwrites it from
     * ServerListener; setTcpTransportStarted sets it directly.
     */
    private static int tcpTransportStarted;
    /**
     * SSL transport status, kept the same way as tcpTransportStarted but through
     * getSslTransportStarted and setSslTransportStarted.
     */
    private static int sslTransportStarted;
    /**
     * Static, so it holds the name passed to the most recent constructor call for the whole class.
     */
    private static String serverName;
    static final String configKeyName;
    static final String defaultKeyName;
    static final String fallbackName;
    private PropertyResource errorMessages;
    private PropertyResource traceMessages;
    private PropertyResource messages;
    private static final Collator collator;
    private BufferedReader reader;
    private static String cachedValue;
    public static final InputStream stdIn;
    public static final OutputStream stdOut;
    /**
     * Becomes true only after initComponents has set up config, debug, audit and the key manager
     * client.
     */
    private static boolean initialized;
    private static OutputStream logStream;
    private Transport transport;
    private static EKMServer instance;
    private static final String keyStoreConfigKey;
    private static String className;
    /**
     * Filled once by the static initializer. Messages, trace labels, audit categories and config
     * keys used here are looked up from it by index.
     */
    private static final String[] stringTable;
    
    /**
     * Loads the message bundles first so that later failures can use them. The config file must
     * exist before initComponents and initServer run, and instance is assigned only after both
     * succeed.
     */
    private EKMServer(final String serverName) throws KLMException {
        this.errorMessages = new PropertyResource(EKMServer.stringTable[24]);
        this.traceMessages = new PropertyResource(EKMServer.stringTable[60]);
        this.messages = new PropertyResource(EKMServer.stringTable[55]);
        this.reader = null;
        this.transport = null;
        EKMServer.serverName = serverName;
        // The config path is the server name with TKLMUtil.CONFIG_FILE appended directly, with no
        // separator added here.
        this.configFilePath = serverName + TKLMUtil.CONFIG_FILE;
        System.out.println(EKMServer.stringTable[20] + this.configFilePath);
        final File file = new File(this.configFilePath);
        try {
            if (!file.exists()) {
                // A missing file ends construction with a KLMException, so getInstance leaves
                // instance null and a later call can try again.
                throw new KLMException(EKMServer.stringTable[33]);
            }
        }
        catch (KLMException ex) {
            throw ex;
        }
        this.initComponents();
        this.initServer();
        EKMServer.instance = this;
    }
    
    /**
     * Creates the singleton lazily under the class lock. The argument matters only on the first
     * successful call; later calls return the existing server whatever name is passed.
     */
    public static synchronized EKMServer getInstance(final String s) throws KLMException {
        try {
            if (EKMServer.instance == null) {
                EKMServer.instance = new EKMServer(s);
            }
            return EKMServer.instance;
        }
        catch (KLMException ex) {
            throw ex;
        }
    }
    
    /**
     * Never creates the server, so it returns null until getInstance(String) has succeeded once.
     */
    public static EKMServer getInstance() throws KLMException {
        return EKMServer.instance;
    }
    
    /**
     * Order matters: config must be initialised from the file before debug and audit, since both
     * init from it, and the closing trace needs debug. Debug and audit failures become a
     * KLMException carrying a localised message from messages.
     */
    private void initComponents() throws KLMException {
        this.config = Config.getInstance(EKMServer.stringTable[75]);
        this.config.init(this.configFilePath);
        try {
            (this.debug = KMSDebug.getInstance()).init(this.config);
        }
        catch (Exception ex) {
            throw new KLMException(this.messages.getString(EKMServer.stringTable[5]));
        }
        try {
            (this.audit = Audit.getInstance()).init(this.config);
        }
        catch (Exception ex2) {
            throw new KLMException(this.messages.getString(EKMServer.stringTable[13]));
        }
        try {
            this.keyManagerSource = KeyManagerClient.getInstance();
        }
        catch (KLMException ex3) {
            throw new KLMException(ex3);
        }
        EKMServer.initialized = true;
        this.debug.trace(EKMServer.stringTable[36], EKMServer.className, EKMServer.stringTable[58], EKMServer.stringTable[65]);
    }
    
    /**
     * Builds the loader from the current config and debug. A failed loadSSLKeyManagers and
     * processStopKMS both set keyStoreLoader to null, and only this method sets it again.
     */
    public void initServer() throws KLMException {
        this.keyStoreLoader = KeyStoreLoader.getInstance(this.config, this.debug);
    }
    
    /**
     * Refreshes the manager if there is one, reloads config, traces the four status values, then
     * runs processStartKMS again. Only a KLMException from these steps is audited, traced and
     * rethrown; processStartKMS handles its own failures.
     */
    public void refreshAll() throws KLMException {
        final String s = EKMServer.stringTable[67];
        try {
            this.debug.entry(EKMServer.stringTable[6], EKMServer.className, EKMServer.stringTable[48]);
            if (this.ekmManager != null) {
                this.debug.trace(EKMServer.stringTable[32], EKMServer.className, EKMServer.stringTable[48], EKMServer.stringTable[96]);
                this.ekmManager.refresh();
            }
            this.debug.trace(EKMServer.stringTable[32], EKMServer.className, EKMServer.stringTable[48], EKMServer.stringTable[35]);
            this.config.reload();
            // After the reload, the config reference is replaced with whatever Config.getInstance
            // returns for this table entry.
            this.config = Config.getInstance(EKMServer.stringTable[52]);
            this.debug.trace(EKMServer.stringTable[32], EKMServer.className, EKMServer.stringTable[48], EKMServer.stringTable[16]);
            // Calling getSslTransportStarted rather than reading the field refreshes the SSL
            // status from ServerListener before tracing it. The TCP value is traced as last
            // stored.
            this.debug.trace(EKMServer.stringTable[32], EKMServer.className, EKMServer.stringTable[48], EKMServer.stringTable[102] + EKMServer.ekmKeyStoresInitd + EKMServer.stringTable[11] + EKMServer.sslKeyStoresLoaded + EKMServer.stringTable[8] + EKMServer.tcpTransportStarted + EKMServer.stringTable[54] + this.getSslTransportStarted());
            this.processStartKMS();
        }
        catch (KLMException ex) {
            this.auditError(ex, null);
            this.debug.trace(EKMServer.stringTable[32], EKMServer.className, EKMServer.stringTable[48], ex);
            throw ex;
        }
        this.debug.exit(EKMServer.stringTable[32], EKMServer.className, EKMServer.stringTable[48]);
    }
    
    /**
     * Looks up the key and, when it is absent, retries with the key minus its first character.
     * s.indexOf("") is always 0, so substring(1) is used; for example "xport" falls back to
     * "port". Returns null only when both lookups miss, and traces which case applied.
     */
    private Object getConfigValue(final Config config, final String s) throws KLMException {
        Object value = config.get(s);
        if (value == null) {
            value = config.get(s.substring(s.indexOf("") + 1));
            if (value == null) {
                this.debug.trace(EKMServer.stringTable[32], this.getClass().getName(), EKMServer.stringTable[93], s + EKMServer.stringTable[89]);
            }
            else {
                this.debug.trace(EKMServer.stringTable[32], this.getClass().getName(), EKMServer.stringTable[10], s + "" + value);
            }
        }
        return value;
    }
    
    /**
     * Records a start event when that audit category is on, then runs processStartKMS. Audit
     * errors are only traced, so they cannot block startup. Anything escaping processStartKMS is
     * traced and, when enabled, recorded as a failed runtime event.
     */
    @Override
    public void run() {
        this.debug.entry(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[85]);
        try {
            if (this.audit.isOn(EKMServer.stringTable[90], EKMServer.stringTable[86])) {
                final Runtime_Event runtime_Event = new Runtime_Event(this, EKMServer.stringTable[43], new UserInfo(EKMServer.stringTable[74]), new ResourceInfo(EKMServer.stringTable[74], EKMServer.stringTable[31]), new AuditOutcomeType(true));
                this.audit.record(runtime_Event);
            }
        }
        catch (KLMException ex) {
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[1], ex);
        }
        try {
            this.processStartKMS();
        }
        catch (Exception ex2) {
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[1], ex2);
            try {
                if (this.audit.isOn(EKMServer.stringTable[90], EKMServer.stringTable[37])) {
                    final Runtime_Event runtime_Event2 = new Runtime_Event(this, EKMServer.stringTable[64], new UserInfo(EKMServer.stringTable[74]), new ResourceInfo(EKMServer.stringTable[74], EKMServer.stringTable[31]), new AuditOutcomeType(false));
                    this.audit.record(runtime_Event2);
                }
            }
            catch (KLMException ex3) {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[1], ex3);
            }
        }
    }
    
    /**
     * Shuts down in order: audit the stop, interrupt the worker, stop the manager, interrupt again
     * if the worker is still alive, then clear references and remove every loaded key store. The
     * second interrupt covers a worker that is still alive after the manager has stopped.
     */
    public void processStopKMS() {
        final Object unused = null;
        try {
            if (this.audit.isOn(EKMServer.stringTable[90], EKMServer.stringTable[86])) {
                final Runtime_Event runtime_Event = new Runtime_Event(this, EKMServer.stringTable[97], new UserInfo(EKMServer.stringTable[74]), new ResourceInfo(EKMServer.stringTable[49], EKMServer.stringTable[31]), new AuditOutcomeType(true));
                this.audit.record(runtime_Event);
            }
        }
        catch (KLMException ex) {
            if (this.debug != null) {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[34], ex);
            }
        }
        if (this.worker != null && this.worker.isAlive()) {
            try {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[91], EKMServer.stringTable[99]);
                this.worker.interrupt();
            }
            catch (SecurityException ex2) {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[91], ex2);
            }
        }
        this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[91], EKMServer.stringTable[3]);
        try {
            if (this.ekmManager != null) {
                this.ekmManager.stop();
            }
        }
        catch (KLMException ex4) {}
        if (this.worker != null && this.worker.isAlive()) {
            try {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[91], EKMServer.stringTable[51]);
                this.worker.interrupt();
            }
            catch (SecurityException ex5) {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[25], ex5);
            }
        }
        // With these cleared, the next startWorker builds a new worker, and getEkmManager returns
        // null until setEkmManager is called.
        this.worker = null;
        this.ekmManager = null;
        if (this.keyStoreLoader != null) {
            // Once the loader is dropped, initServer must run again before key managers can be
            // loaded.
            this.keyStoreLoader.removeAll();
        }
        this.keyStoreLoader = null;
    }
    
    /**
     * Resolves the password named by a config key through the key manager client, asks the loader
     * for key managers, and stores the outcome in sslKeyStoresLoaded. With no such config entry it
     * returns and leaves the status as it was. A null result sets -1 and audits without throwing;
     * a loader exception sets -1, discards the loader, audits, then rethrows.
     */
    public void loadSSLKeyManagers() throws Exception {
        final String s = EKMServer.stringTable[70];
        String value = null;
        String value2 = null;
        // An earlier successful load is only traced; loading still runs again.
        if (EKMServer.sslKeyStoresLoaded == 1) {
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, EKMServer.stringTable[56]);
        }
        try {
            value2 = (String)this.config.get(EKMServer.stringTable[4]);
            if (value2 != null) {
                value = this.keyManagerSource.resolvePassword(value2);
                if (value == null) {
                    this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, EKMServer.stringTable[79]);
                    throw new KLMException(EKMServer.stringTable[23]);
                }
            }
        }
        catch (KLMException ex2) {
            ex2.printStackTrace();
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, EKMServer.stringTable[104]);
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, ex2);
        }
        if (value2 == null) {
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, EKMServer.stringTable[50]);
            return;
        }
        KeyManager[] array = null;
        try {
            array = this.keyStoreLoader.loadKeyManagers(EKMServer.stringTable[15], value.toCharArray());
            // A null result counts as failure without an exception, so processStartKMS still goes
            // on to start the worker.
            if (array != null) {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, EKMServer.stringTable[7]);
                EKMServer.sslKeyStoresLoaded = 1;
            }
            else {
                EKMServer.sslKeyStoresLoaded = -1;
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, EKMServer.stringTable[76]);
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, this.messages.getString(EKMServer.stringTable[53]));
                this.auditMessage(this.messages.getString(EKMServer.stringTable[41]));
            }
        }
        catch (KLMException ex4) {
            ex4.printStackTrace();
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, EKMServer.stringTable[83]);
            EKMServer.sslKeyStoresLoaded = -1;
            if (this.keyStoreLoader != null) {
                this.keyStoreLoader.removeAll();
            }
            this.keyStoreLoader = null;
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, ex4);
            this.auditError(ex4, this.messages.getString(EKMServer.stringTable[78]));
            throw ex4;
        }
    }
    
    /**
     * Returns early with a trace when ekmKeyStoresInitd is already 1. Because the static
     * initializer sets it to 1, the early return is taken, and the exit trace at the end runs only
     * on the other path.
     */
    public void loadEKMKeyStores() throws Exception {
        final String s = EKMServer.stringTable[19];
        try {
            if (EKMServer.ekmKeyStoresInitd == 1) {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, EKMServer.stringTable[84]);
                return;
            }
        }
        catch (Exception ex) {
            throw ex;
        }
        EKMServer.ekmKeyStoresInitd = 1;
        this.debug.exit(EKMServer.stringTable[27], EKMServer.stringTable[87], s);
    }
    
    /**
     * Loads SSL key managers, then starts the worker, and traces the four status values on
     * success. Every Exception is printed, traced and audited but never rethrown, so callers such
     * as run and refreshAll must read the status getters to learn whether startup worked.
     */
    public void processStartKMS() {
        final String s = EKMServer.stringTable[21];
        try {
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, EKMServer.stringTable[88]);
            this.loadSSLKeyManagers();
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], s, EKMServer.stringTable[42]);
            // Reached whenever loadSSLKeyManagers did not throw, including when no password entry
            // was configured or the loader returned null.
            this.startWorker();
            final String string = EKMServer.stringTable[29] + EKMServer.ekmKeyStoresInitd + EKMServer.stringTable[94] + EKMServer.sslKeyStoresLoaded + EKMServer.stringTable[69] + EKMServer.tcpTransportStarted + EKMServer.stringTable[105] + EKMServer.sslTransportStarted;
            this.debug.trace(EKMServer.stringTable[32], EKMServer.className, s, string);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[2], EKMServer.stringTable[46], ex);
            this.auditError(ex, this.messages.getString(EKMServer.stringTable[66]));
        }
    }
    
    /**
     * Uses the same first-character fallback as getConfigValue but without tracing. A KLMException
     * from either lookup is swallowed, so the result is null when both lookups fail or miss.
     */
    private String getStringConfigValue(final String s) {
        String o = null;
        try {
            o = (String)this.config.get(s);
        }
        catch (KLMException ex) {}
        if (o == null) {
            try {
                o = (String)this.config.get(s.substring(s.indexOf("") + 1));
            }
            catch (KLMException ex2) {}
        }
        return o;
    }
    
    // Rejects conflicting combinations of the four option values.
    private void validateFlags(final String s, final String s2, final String s3, final String s4) throws KLMException {
        // The first two values form one side and the last two the other. When s equals one table
        // entry or s2 equals the second, neither s3 nor s4 may equal the second; when s3 or s4
        // equals it, neither s nor s2 may. Comparisons ignore case and null never matches.
        // Example: s2 and s3 both equal to stringTable[71] throw the stringTable[57] message from
        // the first check.
        try {
            if ((s != null && s.equalsIgnoreCase(EKMServer.stringTable[38])) || (s2 != null && s2.equalsIgnoreCase(EKMServer.stringTable[71]))) {
                if (s3 != null && s3.equalsIgnoreCase(EKMServer.stringTable[71])) {
                    throw new KLMException(this.errorMessages.getString(EKMServer.stringTable[57]));
                }
                if (s4 != null && s4.equalsIgnoreCase(EKMServer.stringTable[71])) {
                    throw new KLMException(this.errorMessages.getString(EKMServer.stringTable[100]));
                }
            }
            if ((s3 != null && s3.equalsIgnoreCase(EKMServer.stringTable[71])) || (s4 != null && s4.equalsIgnoreCase(EKMServer.stringTable[71]))) {
                if (s != null && s.equalsIgnoreCase(EKMServer.stringTable[71])) {
                    throw new KLMException(this.errorMessages.getString(EKMServer.stringTable[100]));
                }
                if (s2 != null && s2.equalsIgnoreCase(EKMServer.stringTable[71])) {
                    throw new KLMException(this.errorMessages.getString(EKMServer.stringTable[100]));
                }
            }
        }
        catch (KLMException ex) {
            throw ex;
        }
    }
    
    /**
     * Returns at once when both transports report 1. Otherwise it resolves an optional password
     * from config and picks a mode by status: one entry when only TCP is up, another when only SSL
     * is up, a third when neither is. Example: TCP 1 and SSL -1 selects stringTable[82]. The
     * worker gets this server, the config path, the password and the mode.
     */
    private void startWorker() throws KLMException {
        final String s = EKMServer.stringTable[72];
        try {
            this.debug.entry(EKMServer.stringTable[27], EKMServer.stringTable[28], EKMServer.stringTable[44]);
            if (EKMServer.tcpTransportStarted == 1 && EKMServer.sslTransportStarted == 1) {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[44], EKMServer.stringTable[103]);
                return;
            }
            String string = null;
            try {
                final String s2 = (String)this.config.get(EKMServer.stringTable[68]);
                if (s2 != null) {
                    string = this.keyManagerSource.resolvePassword(s2);
                    if (string == null) {
                        throw new KLMException(EKMServer.stringTable[39] + s2);
                    }
                }
            }
            catch (KLMException ex) {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[44], ex);
            }
            String s3 = EKMServer.stringTable[80];
            if (EKMServer.tcpTransportStarted == 1 && EKMServer.sslTransportStarted == 1) {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[44], EKMServer.stringTable[61]);
                return;
            }
            else if (EKMServer.tcpTransportStarted == 1 || EKMServer.sslTransportStarted == 1) {
                if (EKMServer.tcpTransportStarted == 1) {
                    this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[44], EKMServer.stringTable[17]);
                    s3 = EKMServer.stringTable[82];
                }
                else if (EKMServer.sslTransportStarted == 1) {
                    this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[44], EKMServer.stringTable[63]);
                    s3 = EKMServer.stringTable[98];
                }
            }
            else {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[44], EKMServer.stringTable[62]);
                s3 = EKMServer.stringTable[47];
            }
            (this.worker = new EKMRequestThread(this, this.configFilePath, string, s3)).run();
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[44], EKMServer.stringTable[26]);
        }
        catch (Exception ex2) {
            this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[44], ex2.getMessage());
            try {
                if (this.audit.isOn(EKMServer.stringTable[18], EKMServer.stringTable[77])) {
                    final Runtime_Event runtime_Event = new Runtime_Event(this, EKMServer.stringTable[14], new UserInfo(EKMServer.stringTable[73]), new ResourceInfo(EKMServer.stringTable[40], EKMServer.stringTable[81]), new AuditOutcomeType(false));
                    final String message = ex2.getMessage();
                    if (message != null) {
                        runtime_Event.setAuditMsg(message);
                    }
                    this.audit.record(runtime_Event);
                }
            }
            catch (KLMException ex3) {
                this.debug.trace(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[12], ex3);
            }
        }
        // The early returns inside the try skip this exit trace.
        this.debug.exit(EKMServer.stringTable[27], EKMServer.stringTable[87], EKMServer.stringTable[44]);
    }
    
    /**
     * Joins each byte's unsigned hex value with no padding or separator, for example {0x0A,
     * (byte)0xFF} gives "aff". Bytes below 16 give a single digit. array[0] is read before the
     * loop, so at least one byte is expected.
     */
    private String toHexString(final byte[] array) {
        final StringBuffer sb = new StringBuffer();
        sb.append(Integer.toHexString(array[0] & 0xFF));
        for (int n = 1; n < array.length; ++n) {
            sb.append("" + Integer.toHexString(array[n] & 0xFF));
        }
        return sb.toString();
    }
    
    /**
     * Records a failed runtime event, passing s2 to the event constructor and setting its audit
     * message to s, a table separator, then s3. Every exception is swallowed, runtime ones
     * included.
     */
    public void QuickAndDirtyAudit(final String s, final String s2, final String s3) {
        try {
            if (this.audit.isOn(EKMServer.stringTable[90], EKMServer.stringTable[37])) {
                final String s4 = null;
                final Runtime_Event runtime_Event = new Runtime_Event(this, EKMServer.stringTable[97], s2, false);
                runtime_Event.setAuditMsg(s + EKMServer.stringTable[30] + s3);
                this.audit.record(runtime_Event);
            }
        }
        catch (Exception ex) {}
    }
    
    public int getSslKeyStoresLoaded() {
        return EKMServer.sslKeyStoresLoaded;
    }
    
    public int getEKMKeyStoresInitd() {
        return EKMServer.ekmKeyStoresInitd;
    }
    
    /**
     * Reads the live status from ServerListener before returning it. A status of 1 gives 1; any
     * other status, or an exception, gives -1. This overwrites any value set through
     * setTcpTransportStarted.
     */
    public int getTcpTransportStarted() {
        try {
            if (ServerListener.getStatus(EKMServer.stringTable[9]) == 1) {
                EKMServer.tcpTransportStarted = 1;
            }
            else {
                EKMServer.tcpTransportStarted = -1;
            }
        }
        catch (Exception ex) {
            EKMServer.tcpTransportStarted = -1;
        }
        return EKMServer.tcpTransportStarted;
    }
    
    /**
     * Same refresh rule as getTcpTransportStarted, applied to the SSL listener and
     * sslTransportStarted.
     */
    public int getSslTransportStarted() {
        try {
            if (ServerListener.getStatus(EKMServer.stringTable[0]) == 1) {
                EKMServer.sslTransportStarted = 1;
            }
            else {
                EKMServer.sslTransportStarted = -1;
            }
        }
        catch (Exception ex) {
            EKMServer.sslTransportStarted = -1;
        }
        return EKMServer.sslTransportStarted;
    }
    
    /**
     * Builds the audit text as the optional prefix s plus the exception message, a line separator,
     * then the stack trace with one frame per line. When s and the message are both null, the text
     * is just the trace, or an empty string when the trace is empty. It is recorded with a failure
     * outcome, and audit errors are ignored.
     */
    void auditError(final Exception ex, String s) {
        try {
            String s2 = null;
            final StackTraceElement[] stackTrace = ex.getStackTrace();
            if (stackTrace != null) {
                for (int i = 0; i < stackTrace.length; ++i) {
                    if (s2 != null) {
                        s2 += stackTrace[i].toString() + "\n";
                    }
                    else {
                        s2 = stackTrace[i].toString() + "\n";
                    }
                }
            }
            if (s2 == null) {
                s2 = "";
            }
            if (ex.getMessage() != null) {
                s += "" + ex.getMessage();
            }
            if (s != null) {
                s2 = s + TKLMUtil.LINE_SEP + s2;
            }
            if (this.audit.isOn(EKMServer.stringTable[90], EKMServer.stringTable[37])) {
                final Runtime_Event runtime_Event = new Runtime_Event(this, EKMServer.stringTable[45], s2, false);
                this.audit.record(runtime_Event);
            }
        }
        catch (KLMException ex2) {}
    }
    
    /**
     * Null text becomes empty so that an event is still recorded when auditing is on. It uses the
     * same failure outcome as auditError but a different event type entry.
     */
    void auditMessage(String s) {
        try {
            if (s == null) {
                s = "";
            }
            if (this.audit.isOn(EKMServer.stringTable[90], EKMServer.stringTable[37])) {
                final Runtime_Event runtime_Event = new Runtime_Event(this, EKMServer.stringTable[97], s, false);
                this.audit.record(runtime_Event);
            }
        }
        catch (KLMException ex) {}
    }
    
    /**
     * The success counterpart: outcome true, gated by its own audit category, and null text
     * becomes empty.
     */
    public void writeAuditSuccessEvent(String s) {
        if (s == null) {
            s = "";
        }
        try {
            if (this.audit.isOn(EKMServer.stringTable[90], EKMServer.stringTable[95])) {
                final Runtime_Event runtime_Event = new Runtime_Event(this, EKMServer.stringTable[59], s, true);
                this.audit.record(runtime_Event);
            }
        }
        catch (KLMException ex) {}
    }
    
    /**
     * Package-level static accessors let other classes in this package read or replace this
     * server's private fields; each setter returns the value it stored.
     */
    static KeyServerManager setEkmManager(final EKMServer ekmServer, final KeyServerManager ekmManager) {
        return ekmServer.ekmManager = ekmManager;
    }
    
    static KMSDebug setDebug(final EKMServer ekmServer, final KMSDebug debug) {
        return ekmServer.debug = debug;
    }
    
    static KeyServerManager getEkmManager(final EKMServer ekmServer) {
        return ekmServer.ekmManager;
    }
    
    static Config setConfig(final EKMServer ekmServer, final Config config) {
        return ekmServer.config = config;
    }
    
    static Audit setAudit(final EKMServer ekmServer, final Audit audit) {
        return ekmServer.audit = audit;
    }
    
    /**
     * A value set here lasts only until getTcpTransportStarted is next called, because that getter
     * re-reads ServerListener.
     */
    static int setTcpTransportStarted(final int tcpTransportStarted) {
        return EKMServer.tcpTransportStarted = tcpTransportStarted;
    }
    
    static PropertyResource getMessages(final EKMServer ekmServer) {
        return ekmServer.messages;
    }
    
    static KMSDebug getDebug(final EKMServer ekmServer) {
        return ekmServer.debug;
    }
    
    /**
     * Static twin of getSslKeyStoresLoaded, usable without an instance.
     */
    static int currentSslKeyStoresLoaded() {
        return EKMServer.sslKeyStoresLoaded;
    }
    
    static int setSslTransportStarted(final int sslTransportStarted) {
        return EKMServer.sslTransportStarted = sslTransportStarted;
    }
    
    static {
        // Decodes the string table from two length-prefixed blocks, each with its own key.
        final String[] table = new String[106];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\b';
        int offset = -1;
        // For each char, the block key is XORed with a mask chosen by the char's position within
        // its chunk, and the result is XORed into the char; the mask cycles through seven values.
        int key = 40;
        boolean lastBlock = false;
        while (true) {
            ++offset;
            // offset is advanced past the length char first, so each chunk starts just after its
            // length prefix. The first chunk's length comes from chunkLength's starting value
            // instead.
            final char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 98;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ (key ^ mask));
                ++pos;
            } while (pos < chars.length);
            // Entries are interned and stored in decode order, so table indices follow chunk order
            // across both blocks.
            table[index++] = new String(chars).intern();
            if ((offset += chunkLength) < length) {
                // While input remains, the char at offset gives the next chunk's length.
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // After the first block runs out, the second is loaded with its own first-chunk length
            // and key, and lastBlock makes the next exhaustion end the loop.
            encoded = "";
            length = encoded.length();
            chunkLength = '\u0019';
            offset = -1;
            key = 43;
            lastBlock = true;
        }
        stringTable = table;
        // The same entry loadSSLKeyManagers reads from config to find the password reference.
        keyStoreConfigKey = EKMServer.stringTable[4];
        className = EKMServer.class.getName();
        collator = Collator.getInstance();
        // Strength 0 is Collator.PRIMARY, so comparisons with this collator ignore case and accent
        // differences.
        collator.setStrength(0);
        cachedValue = null;
        stdIn = System.in;
        stdOut = System.out;
        EKMServer.initialized = false;
        // Both transports start as not running until their getters read live values or the package
        // setters change them.
        EKMServer.tcpTransportStarted = -1;
        EKMServer.sslTransportStarted = -1;
        EKMServer.instance = null;
        defaultKeyName = EKMServer.stringTable[92];

        fallbackName = EKMServer.stringTable[22];

        configKeyName = EKMServer.stringTable[101];

        // Pre-set to 1, so loadEKMKeyStores always takes its early return.
        EKMServer.ekmKeyStoresInitd = 1;

        // 0 means no SSL key manager load has been attempted yet, as distinct from -1 after a
        // failed one.
        EKMServer.sslKeyStoresLoaded = 0;

        // Registers the JSSE provider when the class loads, before any instance exists.
        // Security.addProvider appends it at the lowest preference and leaves things unchanged if
        // a provider with the same name is already installed.
        Security.addProvider(new IBMJSSEProvider2());
    }
}
