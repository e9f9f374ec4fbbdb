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
import com.ibm.tklm.keyserver.ekm.logic.EkmKeyPolicy;

import java.security.KeyStore;

public class EkmKeyServer  {

    private static KMSDebug debug;
    private static final String className = EkmKeyServer.class.getName();
    private static KeyGroupManager keyGroupManager;
    private static Audit audit = null;
    private static Config config = null;
    public static EkmKeyPolicy ekmLogic;
    private static KeyStoreLoader keyStoreLoader = null;
    private static KeyStore keyStore = null;
    private static ConfigReader handler = null;
    private static EkmKeyServer instance = null;
    private static String password = null;
    public static KeyStoreSKI keyStoreSKI = null;
    private static boolean initialized = false;
    private PropertyResource resources = null;
    private static final String[] strings;

    static {
        // Decode the packed string table.
        String[] decoded = new String[36];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 91;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 126;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Continue with the second packed block.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\n';
            position = -1;
            key = 73;
            secondBlock = true;
        }
        strings = decoded;

        audit = null;
        debug = null;
        config = null;
        keyStore = null;
        keyStoreSKI = null;
        keyGroupManager = null;
        ekmLogic = null;
        handler = null;
    }

    private EkmKeyServer(ConfigReader newHandler, String cfg) throws KLMException {
        resources = new PropertyResource(strings[1]);
        try {
            config = Config.getInstance(strings[26]);
            config.init(cfg);
            audit = Audit.getInstance();
            audit.init(config);
            debug = KMSDebug.getInstance();
            debug.init(config);
            KeyManager2.getInstance();
            ekmLogic = EkmKeyPolicy.getInstance(debug);
            if (keyStore == null) {
            }
            if (keyGroupManager == null) {
                keyGroupManager = KeyGroupManager.getInstance(config, audit, this);
            }
            if (handler == null) {
                handler = newHandler;
            }
        } catch (Exception e) {
            throw new KLMException(e.toString());
        }
    }

    public static synchronized EkmKeyServer createInstance(ConfigReader newHandler, String cfg, String p) throws KLMException {

        if (password == null) {
            password = p;
        }

        if (handler == null) {
            handler = newHandler;
        }

        if (instance == null) {
            instance = new EkmKeyServer(newHandler, cfg);
        }

        if (keyStore == null) {
        }

        return instance;
    }

    public static EkmKeyServer getInstance() throws KLMException {

        if (instance != null) {
            return instance;
        }
        throw new KLMException(strings[18]);
    }

    private static void loadKeyStore(String pass) throws KLMException {

        debug.entry(strings[4], className, strings[19]);

        if (keyStore == null) {
            // Load the key store configured in the server configuration.
            if (pass != null) {
                debug.trace(strings[31], className, strings[29], strings[10]);
                keyStoreLoader = KeyStoreLoader.getInstance(config, debug);
                keyStore = keyStoreLoader.loadKeyStore(strings[21], pass.toCharArray(), false);
                keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
            } else {
                debug.trace(strings[31], className, strings[29], strings[25]);
            }
        } else {
            debug.trace(strings[31], className, strings[29], strings[32]);
        }

        debug.exit(strings[31], className, strings[29]);
    }

    public Config getConfig() {
        return config;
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
        }
        return null;
    }

    public KMSDebug getDebug() {
        if (debug != null) {
            return debug;
        }
        return null;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public KeyGroupManager getKeyGroupManager() {
        return keyGroupManager;
    }

    public void setConfig(Config newConfig) {
        if (newConfig != null) {
            config = newConfig;
        }
    }

    public void setAudit(Audit a) {
        if (a != null) {
            audit = a;
        }
    }

    public void setKeyStore(KeyStore k) {
        if (k != null) {
            keyStore = k;
        }
    }

    public void reloadConfiguration() throws KLMException {
        try {
            config.reload();
            config = Config.getInstance(strings[15]);
            audit.refresh(config);
            audit = Audit.getInstance();
            debug.refresh(config);
            debug = KMSDebug.getInstance();
            debug.init(config);
            keyGroupManager.refresh(config, audit);
        } catch (Exception e) {
            debug.trace(strings[11], strings[12],
                strings[5], e);
            throw new KLMException(e.toString());
        }
    }

    public static void setPassword(String p) {
        password = p;
    }

    public void shutdown() throws KLMException {

        try {
            audit.shutdown();
            System.out.println(strings[28]);
            debug.trace(strings[17], strings[33], strings[20], strings[8]);
            if (handler != null) {
                handler.stop();
            }
            System.out.println(strings[27]);
            instance = null;
        } catch (Exception e) {
            debug.trace(strings[11], strings[9],
                strings[7], e);
            throw new KLMException(e.toString());
        }
    }

    public synchronized KLMKeyStore getKLMKeyStore(String key) throws KLMException {
        try {
            return keyStoreLoader.getKLMKeyStore(key);
        } catch (Exception e) {
            debug.trace(strings[11], strings[9],
                strings[3], e);
            throw new KLMException(e);
        }
    }

    public KeyStore loadKeyStoreObject(String key) throws KLMException {
        try {
            return keyStoreLoader.getKeyStoreObj(key);
        } catch (Exception e) {
            debug.trace(strings[11], strings[9],
                strings[2], e);
            throw new KLMException(e);
        }
    }

    public synchronized void reloadKeyStore(String key, char[] database) throws KLMException {

        try {
            // Check that the key store is known first.
            KLMKeyStore kmsKeyStore = KeyManager2.getInstance().findKeyStore(key);

            if (kmsKeyStore == null) {
                throw new KLMException(strings[34]);
            }

            keyStoreLoader.reloadKeyStore(key, database);
            keyStore = keyStoreLoader.getKeyStoreObj(key);
            keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);

        } catch (KLMException e) {
            debug.trace(strings[6], className, strings[16], e);
            throw e;
        } catch (Exception e) {
            debug.trace(strings[11], strings[9],
                strings[3], e);
            throw new KLMException(e);
        }
    }

    public synchronized void storeKeyStore(String key, char[] database) throws KLMException {

        keyStoreLoader.storeKeyStore(key, database);
        keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);

    }

    void logThrowable(Throwable t, String msg) {
        try {
            String stackMsg = null;
            StackTraceElement element[] = t.getStackTrace();
            if (element != null) {
                for (int i = 0; i < element.length; i++) {
                    if (stackMsg != null) {
                        stackMsg += element[i].toString() + "\n";
                    } else {
                        stackMsg = element[i].toString() + "\n";
                    }
                }
            }

            if (stackMsg == null) {
                stackMsg = "";
            }

            if (t.getMessage() != null) {
                msg = msg + "" + t.getMessage();
            }

            if (msg != null) {
                stackMsg = msg + TKLMUtil.LINE_SEP + stackMsg;
            }

            if (audit.isOn(strings[23], strings[30])) {
                Runtime_Event event = new Runtime_Event(this, strings[0], stackMsg, false);
                audit.record(event);
            }
        } catch (KLMException c) {
            // audit failures are ignored
        }
    }

    void logException(Exception e, String msg) {
        try {
            String stackMsg = null;
            StackTraceElement element[] = e.getStackTrace();
            if (element != null) {
                for (int i = 0; i < element.length; i++) {
                    if (stackMsg != null) {
                        stackMsg += element[i].toString() + "\n";
                    } else {
                        stackMsg = element[i].toString() + "\n";
                    }
                }
            }

            if (stackMsg == null) {
                stackMsg = "";
            }

            if (e.getMessage() != null) {
                msg = msg + "" + e.getMessage();
            }

            if (msg != null) {
                stackMsg = msg + TKLMUtil.LINE_SEP + stackMsg;
            }

            if (audit.isOn(strings[23], strings[30])) {
                Runtime_Event event = new Runtime_Event(this, strings[0], stackMsg, false);
                audit.record(event);
            }
        } catch (KLMException c) {
            // audit failures are ignored
        }
    }

    void auditInfo(String msg) {
        try {
            if (msg == null) {
                msg = "";
            }

            if (audit.isOn(strings[23], strings[24])) {
                Runtime_Event event = new Runtime_Event(this, strings[35], msg, false);
                audit.record(event);
            }

        } catch (KLMException c) {
            // audit failures are ignored
        }
    }

    public void auditAlert(String msg) {

        if (msg == null) {
            msg = "";
        }

        try {
            if (audit.isOn(strings[22], strings[14])) {
                Runtime_Event event = new Runtime_Event(this, strings[13], msg, true);
                audit.record(event);
            }
        } catch (KLMException e) {
            // audit failures are ignored
        }
    }
}
