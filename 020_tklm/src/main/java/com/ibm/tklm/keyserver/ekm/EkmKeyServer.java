/*
 * Holds the key server's process-wide state in static fields behind a lazily created single
 * instance: configuration, audit, debug tracing, key store and its SKI lookup, key group manager
 * and client config. initialize keeps the first password and shutdown client, then builds the
 * instance; getInstance only returns it. The constructor initializes Config, then Audit and
 * KMSDebug from it, then the key manager, client config and key group manager. Later calls refresh
 * that state, or reload and store key stores through the shared KeyStoreLoader and rebuild the SKI
 * lookup. The audit helpers turn exceptions or text into Runtime_Event records when the matching
 * audit setting is on.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.security.keystoreski.KeyStoreSKI;
import com.ibm.security.keystoreski.KeyStoreSKIFactory;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.keyserver.ekm.keygroups.KeyGroupManager;
import com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader;
import com.ibm.tklm.keyserver.ekm.km.KeyManager2;
import com.ibm.tklm.keyserver.ekm.logic.EkmConfig;

import java.security.KeyStore;

public class EkmKeyServer {

    // ekm server objects
    private static Audit audit;
    private static Config config;
    private static KeyStore keyStore;
    public static KeyStoreSKI keyStoreSKI;
    private static KeyGroupManager keyGroupManager;

    // ekm client objects
    public static EkmConfig logic;

    // generic objects
    private static KMSDebug debug;
    private static EkmClient shutdownHandler;
    private static EkmKeyServer instance;
    /**
     * Kept as a String; getPassword hands out a new char array on each call.
     */
    private static String password;
    private static KeyStoreLoader keyStoreLoader;

    // fields
    private static final String className = EkmKeyServer.class.getName();
    private static boolean initialized = false;

    // messages
    private PropertyResource resource;
    /**
     * Filled at class load from two packed segments decoded with different keys into 36 slots.
     */
    private final static String messages[];

    static {
        String[] decoded = new String[36];
        int count = unpack(decoded, 0, "", 7, 96);
        unpack(decoded, count, "", 7, 104);
        messages = decoded;
    }

    // Decodes one packed segment of the string table into target, starting at index;
    // returns the next free index.
    private static int unpack(String[] target, int index, String packed, int firstLength, int key) {
        int[] mask = {32, 88, 99, 52, 91, 66, 75};
        int pos = 0;
        int length = firstLength;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int n = 0;
            do {
                // Each char is XORed with key XOR mask[n % 7]; after each segment, the next char
                // of packed gives the length of the following segment.
                chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
            } while (++n < chars.length);
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }


    /**
     * Order matters: Config is initialized from configPath before Audit and KMSDebug, which both
     * read it, and KeyGroupManager receives config, audit and this. Any exception is rethrown as a
     * KLMException carrying only its toString text.
     */
    private EkmKeyServer(EkmClient ekmClient, String configPath)
            throws KLMException {
        resource = new PropertyResource(messages[1]);

        // Config initialization.
        try {
            config = Config.getInstance(messages[24]);
            config.init(configPath);

            // Audit initialization.
            audit = Audit.getInstance();
            audit.init(config);

            // Logging of messages initialization.
            debug = KMSDebug.getInstance();
            debug.init(config);

            // Keystore objects
            KeyManager2.getInstance();

            // Client
            logic = EkmConfig.getInstance(debug);

            if (keyStore == null) {
            }

            // Initialize the KeyGroups Manager
            try {
                if (keyGroupManager == null) {
                    // Created once per process; an instance built after shutdown reuses the
                    // existing manager.
                    keyGroupManager = KeyGroupManager.getInstance(config, audit, this);
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (shutdownHandler == null) {
                    shutdownHandler = ekmClient;
                }
            } catch (Exception ex) {
                throw ex;
            }
        } catch (Exception e) {
            throw new KLMException(e.toString());
        }
        return;
    }

    // Since the constructor is private we need provide a way to access the
    // public methods of this class
    public static synchronized EkmKeyServer initialize(EkmClient ekmClient,
            String configPath,
            String passwordStr)
            throws KLMException {
        // Stored only while no password is held, so a later initialize cannot replace it;
        // setPassword can.
        if (password == null) {
            password = passwordStr;
        }

        if (shutdownHandler == null) {
            shutdownHandler = ekmClient;
        }

        try {
            // Later calls return the existing instance and ignore configPath; the method's
            // synchronization keeps two threads from both constructing.
            if (instance == null) {
                instance = new EkmKeyServer(ekmClient, configPath);
            }
        } catch (KLMException e) {
            throw e;
        }

        if (keyStore == null) {
        }

        return instance;
    }

    // Since the constructor is private we need provide a way to access the
    // public methods of this class
    public static EkmKeyServer getInstance()
            throws KLMException {
        try {
            if (instance != null) {
                return instance;
            }

            // Never creates the instance, so initialize must run first, and again after shutdown
            // has cleared it.
            throw new KLMException(messages[3]);
        } catch (KLMException e) {
            throw e;
        }
    }

    /**
     * Loads at most once. If keyStore is already set or pswd is null, the call is only traced.
     * Otherwise it gets the loader from config and debug, loads the file named by messages[8] with
     * the password as chars, and builds the SKI lookup. debug and config must already be
     * initialized.
     */
    private static void loadKeyStore(String pswd)
            throws KLMException {

        final String method = messages[26];

        try {
            debug.entry(messages[20], className, messages[30]);

            // If the keystore is already loaded do nothing
            if (keyStore != null) {
                debug.trace(messages[29], className, method, messages[4]);
            } else {
                if (pswd == null) {
                    debug.trace(messages[29], className, method, messages[9]);
                } else {
                    debug.trace(messages[29], className, method, messages[17]);

                    keyStoreLoader = KeyStoreLoader.getInstance(config, debug);

                    String ksFile = messages[8];

                    keyStore = keyStoreLoader.loadKeyStore(ksFile, pswd.toCharArray(), false);

                    // Get the byte array version of the SKI for later lookup.
                    keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);

                }
            }
            debug.exit(messages[29], className, method);
        } catch (KLMException e) {
            throw e;
        }
    }

    /**
     * Both branches return the field, so the result is null until the constructor has set it.
     */
    public Config getConfig() {
        if (config != null) {
            return config;
        } else {
            return null;
        }
    }

    public char[] getPassword() {
        if (password != null) {
            return password.toCharArray();
        } else {
            return null;
        }
    }

    public Audit getAudit() {
        if (audit != null) {
            return audit;
        } else {
            return null;
        }
    }

    public KMSDebug getDebug() {
        if (debug != null) {
            return debug;
        } else {
            return null;
        }
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public KeyGroupManager getKeyGroupManager() {
        return keyGroupManager;
    }

    /**
     * The setters write static fields, so the change is seen through every reference to the class;
     * null arguments are ignored.
     */
    public void setConfig(Config config) {
        if (config != null) {
            this.config = config;
        }
    }

    public void setAudit(Audit audit) {
        if (audit != null) {
            this.audit = audit;
        }
    }

    public void setKeyStore(KeyStore keyStore) {
        if (keyStore != null) {
            this.keyStore = keyStore;
        }
    }

    /**
     * Reloads the properties, re-fetches the Config, then pushes it to audit, debug and the key
     * group manager in that order, re-reading each singleton after its refresh. This needs the
     * constructor to have run, since all four fields are dereferenced. A failure is traced and
     * rethrown with its toString text.
     */
    public void refresh()
            throws KLMException {

        try {

            // Reload configuration properties file into main memory.
            config.reload();

            // Re-fetch Config.
            config = Config.getInstance(messages[6]);

            // Refresh Audit.
            audit.refresh(config);
            Audit tmp = Audit.getInstance();
            audit = tmp;

            // Refresh debug messages.
            debug.refresh(config);
            KMSDebug tmpDebug = KMSDebug.getInstance();
            debug = tmpDebug;
            // debug is both refreshed and re-initialized with the new config.
            debug.init(config);

            // Refresh the key groups manager with the new configuration.
            keyGroupManager.refresh(config, audit);

        } catch (Exception e) {
            // Log the exception.
            debug.trace(messages[23],
                    messages[18],
                    messages[10],
                    e);

            // Throw a KMS exception.
            throw new KLMException(e.toString());
        }
    }

    public static void setPassword(String pswd) {
        password = pswd;
    }

    /**
     * Closes audit first, then traces and calls the shutdown client if one was given. Clearing
     * instance last makes getInstance throw until initialize runs again; the other static fields
     * keep their values.
     */
    public void shutdown()
            throws KLMException {
        try {
            audit.shutdown();
            System.out.println(messages[33]);
            debug.trace(messages[23],
                    messages[35],
                    messages[21],
                    messages[7]);
            if (shutdownHandler != null) {
                shutdownHandler.shutdown();
            }
            System.out.println(messages[12]);
            instance = null;
        } catch (Exception e) {
            debug.trace(messages[23],
                    messages[35],
                    messages[5],
                    e);

            throw new KLMException(e.toString());
        }

    }

    /**
     * Any failure, including a KLMException from the loader, is traced and wrapped in a new
     * KLMException.
     */
    public synchronized KLMKeyStore getKLMKeyStore(String index) throws KLMException {
        try {
            KLMKeyStore kIndex = keyStoreLoader.getKLMKeyStore(index);
            return kIndex;
        } catch (Exception e) {
            debug.trace(messages[23],
                    messages[35],
                    messages[13],
                    e);

            throw new KLMException(e);
        }
    }

    /**
     * Works like getKLMKeyStore but returns the raw KeyStore, and the method is not synchronized.
     */
    public KeyStore getKeyStore(String index) throws KLMException {
        try {
            KeyStore keyStore = keyStoreLoader.getKeyStoreObj(index);
            return keyStore;
        } catch (Exception e) {
            debug.trace(messages[23],
                    messages[35],
                    messages[13],
                    e);

            throw new KLMException(e);
        }
    }

    /**
     * The index must be known to KeyManager2, or a KLMException is thrown before anything reloads.
     * After the reload, the static keyStore becomes that index's store and the SKI lookup is
     * rebuilt, so both reflect the last index reloaded here. KLMExceptions are rethrown as they
     * are; others are wrapped.
     */
    public synchronized void reloadKeyStore(String index, char[] passphrase) throws KLMException {
        try {
            KLMKeyStore knd = KeyManager2.getInstance().getKLMKeyStore(index);
            if (knd == null) {
                throw new KLMException(messages[16]);
            }

            keyStoreLoader.reloadKeyStore(index, passphrase);
            keyStore = keyStoreLoader.getKeyStoreObj(index);

            // Get the byte array version of the SKI for later lookup.
            keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
        } catch (KLMException e) {

            debug.trace(messages[15], className,
                    messages[19], e);

            throw e;
        } catch (Exception e) {

            debug.trace(messages[11],
                    messages[25],
                    messages[27],
                    e);

            throw new KLMException(e);
        }
    }

    public synchronized void storeKeyStore(String index, char[] passphrase) throws KLMException {
        keyStoreLoader.storeKeyStore(index, passphrase);
        // The lookup is rebuilt from the static keyStore field, the store last loaded or set,
        // whichever index was just stored.
        keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);

    }

    /**
     * details becomes the message, a line separator, then one stack frame per line. Example:
     * message "Load failed: " with exception text "bad pass" and two frames gives "Load failed:
     * bad pass", LINE_SEP, frame1\n, frame2\n. It is recorded as a non-alert event only when that
     * audit setting is on, and audit failures are swallowed.
     */
    void auditError(Throwable t, String message) {
        try {
            String details = null;
            StackTraceElement[] ste = t.getStackTrace();
            if (ste != null) {
                for (int p = 0; p < ste.length; p++) {
                    if (details != null) {
                        details += ste[p].toString() + "\n";
                    } else {
                        details = ste[p].toString() + "\n";
                    }
                }
            }
            if (details == null) {
                details = "";
            }
            if (t.getMessage() != null) {
                // A null message turns into the text null in this concatenation.
                message = message + "" + t.getMessage();
            }

            if (message != null) {
                details = message + TKLMUtil.LINE_SEP + details;
            }

            if (audit.isOn(messages[0], messages[22])) {
                Runtime_Event audit2 = new Runtime_Event(this, messages[32], details, false);
                audit.record(audit2);
            }
        } catch (KLMException e) {
        }
    }

    /**
     * Same format as the Throwable overload; Java chooses this one for Exception arguments, so any
     * change to the format belongs in both.
     */
    void auditError(Exception e, String message) {
        try {
            String details = null;
            StackTraceElement[] ste = e.getStackTrace();
            if (ste != null) {
                for (int p = 0; p < ste.length; p++) {
                    if (details != null) {
                        details += ste[p].toString() + "\n";
                    } else {
                        details = ste[p].toString() + "\n";
                    }
                }
            }
            if (details == null) {
                details = "";
            }
            if (e.getMessage() != null) {
                message = message + "" + e.getMessage();
            }

            if (message != null) {
                details = message + TKLMUtil.LINE_SEP + details;
            }

            if (audit.isOn(messages[0], messages[22])) {
                Runtime_Event audit2 = new Runtime_Event(this, messages[32], details, false);
                audit.record(audit2);
            }
        } catch (KLMException e1) {
        }
    }

    /**
     * null details are recorded as an empty string, under a separate audit setting and event name
     * from the error helpers; audit failures are ignored.
     */
    void auditInfo(String details) {
        if (details == null) {
            details = "";
        }
        try {
            if (audit.isOn(messages[2],
                    messages[34])) {
                Runtime_Event audit2 = new Runtime_Event(this, messages[31], details, false);
                audit.record(audit2);
            }
        } catch (KLMException e) {
        }
    }

    /**
     * The only public audit helper, and the only one that passes true as the last Runtime_Event
     * argument.
     */
    public void auditAlert(String details) {
        if (details == null) {
            details = "";
        }
        try {
            if (audit.isOn(messages[0], messages[14])) {
                Runtime_Event audit2 = new Runtime_Event(this, messages[28], details, true);
                audit.record(audit2);
            }
        } catch (KLMException e) {
        }
    }
}
