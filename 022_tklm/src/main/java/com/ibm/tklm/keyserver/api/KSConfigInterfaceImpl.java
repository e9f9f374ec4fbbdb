/*
 * Applies and removes configuration properties for a key server and decides how much of the
 * running server must be refreshed afterward. The update methods lower-case a few values, classify
 * every incoming key into a refresh action, copy all properties into the shared Config, write and
 * reload it, then either run the refresh (updateConfig) or only trace it (updateConfiguration).
 * Both update methods finish with checkIfRefreshNeeded, which refreshes audit, property-checker
 * and debug settings when their keys were touched. The delete methods classify keys the same way,
 * delete them plus a fixed list of dependent properties, and write the Config. Every public
 * mutator is synchronized on the instance, and the property names come from a string table filled
 * in the static initializer, which Java runs before any method can use them.
 */
package com.ibm.tklm.keyserver.api;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TKLMSSLInterface;
import com.ibm.tklm.common.ksinterface.KSConfigInterface;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.EKMServer;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Instances share the static config and debug fields, so constructing another instance rebinds the
 * debug handle seen by all of them.
 */
public class KSConfigInterfaceImpl extends KSConfigInterface {
    /**
     * Holds the Config fetched by checkIfRefreshNeeded and stays null until an update reaches that
     * call; the delete methods take a parameter of the same name that hides it.
     */
    static Config config = null;
    /**
     * Assigned on every construction through init; every method traces through it.
     */
    static KMSDebug debug = null;

    /**
     * In updateConfiguration its current value decides the action (already set means restart,
     * unset means server refresh); in the delete methods its presence also removes every name in
     * propsToDelete.
     */
    static final String CONFIG_KS;

    /**
     * A TCP_PORT that already has a value forces the restart action on update, and deleting it
     * forces restart too.
     */
    static final String TCP_PORT;

    static final String SSL_PORT;

    static final String KMIP_SSL_PORT;

    static final String SSL;

    static final String SSL_CERT;

    static final String SYMMETRIC_KEYSET;

    static final String GLOBAL_ALIAS1;

    static final String GLOBAL_ALIAS2;

    static final String GLOBAL_DISK_ALIAS1;
    static final String GLOBAL_DISK_ALIAS2;

    static final String ENC_KS_PASSWORD;

    static final String DEBUG_FILE;
    static final String JAG_GUI_STATUS;
    static final String LTO_GUI_STATUS;
    static final String DS8K_GUI_STATUS;

    static final String HW_PROT_SYMM_KEYS;

    static final String SPIKE_ALIAS;

    static final String BROWSE_ROOT_DIR;

    static final String SYSTEM_READ_ONLY;

    //
    // This is a list of properties that should be removed from the Config object
    //
    static final String[] propsToDelete;

    /**
     * Action codes chosen by the key scans; the update and delete methods can also return some of
     * them directly from an early exit instead of a STATUS value.
     */
    public final static int ACTION_REFRESH_SERVER = 1;
    public final static int ACTION_REFRESH_CONFIG = 2;
    public final static int ACTION_REFRESH_CONFIG_RESTART_APP = 3;
    public final static int ACTION_NO_DELETE_DEFAULT_PROP = 4;

    /**
     * After a full pass the methods return STATUS_RESTART_APP when the scan ended on
     * ACTION_REFRESH_CONFIG_RESTART_APP and STATUS_SUCCESS otherwise; STATUS_FAIL and
     * STATUS_NO_DELETE_DEFAULT_PROP are never returned by name here.
     */
    public final static int STATUS_SUCCESS = 0;
    public final static int STATUS_FAIL = 1;
    public final static int STATUS_RESTART_APP = 2;
    public final static int STATUS_NO_DELETE_DEFAULT_PROP = 3;

    public KSConfigInterfaceImpl() throws KLMException {

        init();

    }

    private void init() throws KLMException {
        debug = KMSDebug.getInstance();
    }

    /**
     * Updates the configuration with new configuration properties.
     * <p>
     * 
     */
    synchronized public int updateConfig(Properties newConfig) throws KLMException {
        final String methodName = decodedStrings[38];
        int rc = STATUS_SUCCESS;
        debug.entry(decodedStrings[77], decodedStrings[42], decodedStrings[48]);

        try {
            // Prints a fixed message to standard output on every call, besides the debug trace.
            System.out.println(decodedStrings[13]);
            // All edits go to this shared Config and only become persistent at write.
            Config c = TKLMUtil.getConfig();
            // loop through the new properties
            Enumeration propNames = newConfig.keys();
            debug.trace(decodedStrings[76], CLASSNAME, decodedStrings[48], decodedStrings[60]);
            int action = 0;
            // First pass lower-cases the values of three specific keys inside the caller's
            // Properties, so the caller's object changes and the copy below stores the lower-case
            // form; replacing an existing key's value adds no keys.
            while (propNames.hasMoreElements()) {
                String key = (String) propNames.nextElement();
                if (key.equals(decodedStrings[6]) || key.equals(decodedStrings[5]) || key.equals(decodedStrings[11])) {
                    String value = newConfig.getProperty(key);
                    newConfig.setProperty(key, value.toLowerCase());
                }
            }

            propNames = newConfig.keys();
            // Second pass classifies every key, and the result can depend on Hashtable enumeration
            // order: a new key of the second group sets ACTION_REFRESH_SERVER (1) and a later
            // ordinary key turns it into ACTION_REFRESH_CONFIG (2), while the reverse order ends
            // on 1.
            while (propNames.hasMoreElements()) {
                String key = (String) propNames.nextElement();
                // Values are traced only when the key contains neither of two substrings, compared
                // in lower case, so those values stay out of the trace.
                if (key.toLowerCase().indexOf(decodedStrings[74]) == -1 && key.toLowerCase().indexOf(decodedStrings[52]) == -1) {
                    debug.trace(decodedStrings[76], CLASSNAME, decodedStrings[48], newConfig.getProperty(key));
                }
                // This branch assigns the action outright from whether c already holds the key,
                // replacing whatever earlier keys chose.
                if (key.equals(decodedStrings[75])) {

                    if (c.get(key) != null) {
                        action = ACTION_REFRESH_CONFIG_RESTART_APP;
                    } else {
                        debug.trace(decodedStrings[76], CLASSNAME, decodedStrings[48], decodedStrings[69] + key);
                        action = ACTION_REFRESH_SERVER;
                    }

                } else if (key.equals(decodedStrings[12]) || key.equals(SSL_CERT) || key.equals(decodedStrings[54]) || key.equals(decodedStrings[21])) {
                    if (c.get(key) == null) {
                        debug.trace(decodedStrings[76], CLASSNAME, decodedStrings[48], decodedStrings[51] + key);
                        if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
                            action = ACTION_REFRESH_SERVER;
                        }
                    } else {
                        debug.trace(decodedStrings[76], CLASSNAME, decodedStrings[48], decodedStrings[28]);
                        action = ACTION_REFRESH_CONFIG_RESTART_APP;
                    }
                } else if (isDefaultUpdateKey(key)) {
                    action = ACTION_REFRESH_CONFIG_RESTART_APP;

                } else if (key.equals(decodedStrings[80])) {
                    // Returns at once with ACTION_REFRESH_SERVER, before the write loop, so
                    // nothing from newConfig is stored and neither a refresh nor
                    // checkIfRefreshNeeded runs.
                    debug.trace(decodedStrings[76], CLASSNAME, decodedStrings[48], decodedStrings[82] + key);
                    return ACTION_REFRESH_SERVER;
                } else if (key.equals(decodedStrings[14]) || key.equals(decodedStrings[0])) {
                    action = ACTION_REFRESH_CONFIG_RESTART_APP;
                } else if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
                    action = ACTION_REFRESH_CONFIG;
                }
            }

            debug.trace(decodedStrings[76], CLASSNAME, decodedStrings[48], decodedStrings[39] + action);

            // write out the new config properties
            propNames = newConfig.keys();
            // Every key is copied, whatever its classification; values are passed as raw objects
            // from get rather than getProperty.
            while (propNames.hasMoreElements()) {
                String key = (String) propNames.nextElement();
                c.add(key, newConfig.get(key));
            }

            // write persists the Config and reload reads it back, so the refreshes below see the
            // stored values.
            c.write();
            c.reload();

            // Refresh the server to pick up the changes
            if (action == ACTION_REFRESH_SERVER) {
                doRefreshServer();
            } else if (action == ACTION_REFRESH_CONFIG) {
                doRefreshConfig();
            } else if (action == ACTION_REFRESH_CONFIG_RESTART_APP) {
                doRefreshConfig();
                rc = STATUS_RESTART_APP;
            }

            checkIfRefreshNeeded(newConfig);

        } catch (Exception e) {
            debug.trace(decodedStrings[76], CLASSNAME, decodedStrings[48], e);
            throw new KLMException(e);
        }

        debug.exit(decodedStrings[76], CLASSNAME, decodedStrings[48]);
        return rc;
    }

    /**
     * Returns true as soon as newConfig contains any one of six fixed audit key names; containsKey
     * matches whole names only.
     */
    private boolean checkAuditRelatedProperties(Properties newConfig) {
        boolean found = false;
        ArrayList keys = new ArrayList();
        keys.add(decodedStrings[70]);
        keys.add(decodedStrings[17]);
        keys.add(decodedStrings[67]);
        keys.add(decodedStrings[84]);
        keys.add(decodedStrings[23]);
        keys.add(decodedStrings[68]);
        for (Object key : keys) {
            if (newConfig.containsKey(key)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Runs after the write and fetches the Config with TKLMUtil.getConfig(true), keeps it in the
     * static field, and hands it to each component whose keys appear in newConfig.
     */
    private void checkIfRefreshNeeded(Properties newConfig) {
        debug.entry(decodedStrings[76], CLASSNAME, decodedStrings[9]);

        config = TKLMUtil.getConfig(true);
        if (checkAuditRelatedProperties(newConfig)) {
            Audit.getInstance().refresh(config);
        }

        // PropertyChecker refreshes when either of two keys is present; KMSDebug refreshes from
        // config when one specific key is present.
        if (newConfig.containsKey(decodedStrings[62]) || newConfig.containsKey(decodedStrings[79])) {
            PropertyChecker.refresh();
        }
        if (newConfig.containsKey(decodedStrings[34])) {
            KMSDebug.getInstance().refresh(config);
        }
    }

    /**
     * Updates the configuration with new configuration properties.
     * <p>
     * 
     */
    synchronized public int updateConfiguration(Properties newConfig) throws KLMException {
        final String methodName = decodedStrings[48];
        // Same classification and write as updateConfig, using the named constants, but nothing is
        // refreshed here: the action only chooses a trace message and the return value.
        int rc = STATUS_SUCCESS;
        debug.entry(decodedStrings[76], CLASSNAME, methodName);

        try {
            Config c = TKLMUtil.getConfig();

            // loop through the new properties
            Enumeration propNames = newConfig.keys();

            debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[47]);
            int action = 0;
            while (propNames.hasMoreElements()) {
                String key = (String) propNames.nextElement();
                // GLOBAL_ALIAS1, GLOBAL_ALIAS2 and SSL_CERT values are lower-cased in the caller's
                // Properties before being stored.
                if (key.equals(GLOBAL_ALIAS1) || key.equals(GLOBAL_ALIAS2) || key.equals(SSL_CERT)) {
                    String value = newConfig.getProperty(key);
                    newConfig.setProperty(key, value.toLowerCase());
                }
            }
            propNames = newConfig.keys();
            while (propNames.hasMoreElements()) {
                String key = (String) propNames.nextElement();
                if (key.toLowerCase().indexOf(decodedStrings[74]) == -1 && key.toLowerCase().indexOf(decodedStrings[52]) == -1) {
                    debug.trace(decodedStrings[76], CLASSNAME, methodName, newConfig.getProperty(key));
                }
                if (key.equals(CONFIG_KS)) {
                    if (c.get(key) != null) {
                        action = ACTION_REFRESH_CONFIG_RESTART_APP;
                    } else {
                        debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[51] + key);
                        action = ACTION_REFRESH_SERVER;
                    }
                } else if (key.equals(TCP_PORT) || key.equals(SSL_CERT) || key.equals(SSL_PORT) || key.equals(KMIP_SSL_PORT)) {
                    if (c.get(key) == null) {
                        debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[51] + key);
                        if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
                            action = ACTION_REFRESH_SERVER;
                        }
                    } else {
                        debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[22]);
                        action = ACTION_REFRESH_CONFIG_RESTART_APP;
                    }
                } else if (isDefaultUpdateKey(key)) {
                    action = ACTION_REFRESH_CONFIG_RESTART_APP;
                } else if (key.equals(ENC_KS_PASSWORD)) {
                    debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[24] + key);
                    return ACTION_REFRESH_SERVER;
                } else if (key.equals(BROWSE_ROOT_DIR) || key.equals(SYSTEM_READ_ONLY)) {
                    action = ACTION_REFRESH_CONFIG_RESTART_APP;
                } else if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
                    action = ACTION_REFRESH_CONFIG;
                }
            }

            debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[45] + action);

            // write out the new config properties
            propNames = newConfig.keys();
            while (propNames.hasMoreElements()) {
                String key = (String) propNames.nextElement();
                c.add(key, newConfig.get(key));
            }

            c.write();

            // having caused the write of the new config
            // properties to a file we need to reload the Config
            // object to read the new values back in.
            c.reload();

            // Only traces which refresh the change would need; rc becomes STATUS_RESTART_APP just
            // for the restart action.
            if (action == ACTION_REFRESH_SERVER) {
                debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[19]);
            } else if (action == ACTION_REFRESH_CONFIG) {
                debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[29]);
            } else if (action == ACTION_REFRESH_CONFIG_RESTART_APP) {
                rc = STATUS_RESTART_APP;
                debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[10]);
            }

            checkIfRefreshNeeded(newConfig);

        } catch (Exception e) {
            debug.trace(decodedStrings[76], CLASSNAME, methodName, e);
            throw new KLMException(e);
        }

        debug.exit(decodedStrings[76], CLASSNAME, methodName);
        return rc;
    }

    /**
     * Deletes the named keys from the key server's own Config (EkmKeyServer) rather than
     * TKLMUtil's; only key names matter, values in the argument are ignored.
     */
    public synchronized int deleteConfig(Properties config) throws KLMException {
        final String methodName = decodedStrings[58];
        int rc = STATUS_SUCCESS;
        debug.entry(decodedStrings[76], CLASSNAME, decodedStrings[44], new Object[] { config });

        try {
            Config c = EkmKeyServer.getInstance().getConfig();

            Enumeration propNames = config.keys();

            debug.trace(decodedStrings[76], CLASSNAME, decodedStrings[44], decodedStrings[46]);
            int action = 0;

            while (propNames.hasMoreElements()) {
                String key = (String) propNames.nextElement();
                // An early return happens before any deletion or write: a default key yields 3
                // (ACTION_REFRESH_CONFIG_RESTART_APP) and one protected key yields 4
                // (ACTION_NO_DELETE_DEFAULT_PROP), even if earlier keys were already classified.
                if (isDefaultKey(key)) {
                    return ACTION_REFRESH_CONFIG_RESTART_APP;
                } else if (key.equals(decodedStrings[30])) {
                    return ACTION_NO_DELETE_DEFAULT_PROP;
                }

                else if (key.equals(CONFIG_KS) || key.equals(TCP_PORT) || key.contains(decodedStrings[71])) {
                    action = ACTION_REFRESH_CONFIG_RESTART_APP;
                } else if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
                    action = ACTION_REFRESH_CONFIG;
                }
            }

            debug.trace(decodedStrings[76], CLASSNAME, decodedStrings[44], decodedStrings[45] + action);
            propNames = config.keys();
            // remove all the non-default keys
            while (propNames.hasMoreElements()) {
                // Default keys never reach here, since the scan returned on them.
                String key = (String) propNames.nextElement();
                c.delete(key);
            }

            // deleting the config keystore also removes its related properties
            if (config.containsKey(CONFIG_KS)) {
                // All ten names in propsToDelete are deleted, whether or not each is currently
                // set.
                for (int i = 0; i < propsToDelete.length; i++) {
                    c.delete(propsToDelete[i]);
                }
            }

            // Written but not reloaded here; doRefreshConfig below asks the key server to reload
            // instead.
            c.write();

            // Both reload and restart actions reload configuration; restart also returns
            // STATUS_RESTART_APP, and an empty argument writes an unchanged Config and returns
            // STATUS_SUCCESS.
            if (action == ACTION_REFRESH_CONFIG) {
                doRefreshConfig();
            } else if (action == ACTION_REFRESH_CONFIG_RESTART_APP) {
                doRefreshConfig();
                rc = STATUS_RESTART_APP;
            }

        } catch (Exception e) {
            debug.trace(decodedStrings[76], CLASSNAME, decodedStrings[44], e);
            throw new KLMException(e);
        }

        debug.exit(decodedStrings[76], CLASSNAME, decodedStrings[44], rc);
        return rc;
    }

    /**
     * Removes parameters from the configuration.
     * <p>
     * 
     */
    synchronized public int deleteConfiguration(Properties config) throws KLMException {
        // Same scan, early returns and deletions as deleteConfig but on TKLMUtil's Config and with
        // SSL as the substring test; after writing it only traces the action and reloads nothing.
        final String methodName = decodedStrings[44];
        int rc = STATUS_SUCCESS;
        debug.entry(decodedStrings[76], CLASSNAME, methodName, new Object[] { config });

        try {
            Config c = TKLMUtil.getConfig();

            Enumeration propNames = config.keys();

            debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[31]);
            int action = 0;

            while (propNames.hasMoreElements()) {
                String key = (String) propNames.nextElement();
                if (isDefaultKey(key)) {
                    return ACTION_REFRESH_CONFIG_RESTART_APP;
                } else if (key.equals(decodedStrings[81])) {
                    return ACTION_NO_DELETE_DEFAULT_PROP;
                }

                else if (key.equals(CONFIG_KS) || key.equals(TCP_PORT) || key.contains(SSL)) {
                    action = ACTION_REFRESH_CONFIG_RESTART_APP;
                } else if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
                    action = ACTION_REFRESH_CONFIG;
                }
            }

            debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[45] + action);
            propNames = config.keys();
            // remove all the non-default keys
            while (propNames.hasMoreElements()) {
                String key = (String) propNames.nextElement();
                c.delete(key);
            }

            // deleting the config keystore also removes its related properties
            if (config.containsKey(CONFIG_KS)) {
                for (int i = 0; i < propsToDelete.length; i++) {
                    c.delete(propsToDelete[i]);
                }
            }

            c.write();

            if (action == ACTION_REFRESH_CONFIG) {

                debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[65]);
            } else if (action == ACTION_REFRESH_CONFIG_RESTART_APP) {

                debug.trace(decodedStrings[76], CLASSNAME, methodName, decodedStrings[29]);
                rc = STATUS_RESTART_APP;
            }

        } catch (Exception e) {
            debug.trace(decodedStrings[76], CLASSNAME, methodName, e);
            throw new KLMException(e);
        }

        debug.exit(decodedStrings[76], CLASSNAME, methodName, rc);
        return rc;

    }

    /**
     * True for exactly four fixed key names; the delete methods return early on these and delete
     * nothing.
     */
    public boolean isDefaultKey(String key) {
        if (key.equals(decodedStrings[18]) || key.equals(decodedStrings[8]) || key.equals(decodedStrings[55]) || key.equals(decodedStrings[3])) {
            return true;
        }
        return false;
    }

    /**
     * True for exactly three fixed key names, which both update methods treat as requiring
     * restart.
     */
    public boolean isDefaultUpdateKey(String key) {
        if (key.equals(decodedStrings[73]) || key.equals(decodedStrings[25]) || key.equals(decodedStrings[64])) {
            return true;
        }
        return false;
    }

    /**
     * Refreshes EKMServer first, whose failure propagates unchanged; then loads an SSL class by
     * name, creates it with its no-argument constructor and refreshes it, and any failure there is
     * traced and rethrown with only its message, dropping the cause.
     */
    synchronized private void doRefreshServer() throws KLMException {
        EKMServer.getInstance().refreshAll();

        try {

            TKLMSSLInterface ssl = (TKLMSSLInterface) Class.forName(decodedStrings[57]).newInstance();
            ssl.refreshAll();
        } catch (Exception e) {
            debug.trace(decodedStrings[76], CLASSNAME, decodedStrings[33], e);
            throw new KLMException(e.getMessage());
        }

    }

    synchronized private void doRefreshConfig() throws KLMException {

        // Asks the key server singleton to reload its configuration; updateConfig and deleteConfig
        // call this after their write.
        EkmKeyServer.getInstance().reloadConfiguration();
    }

    /**
     * Set from the string table in the static initializer and passed to every trace call.
     */
    static final String CLASSNAME;
    /**
     * Fixed at 86 slots; the initializer fills them in order and the named constants and
     * propsToDelete take fixed slots, so the size and slot numbers must stay in step.
     */
    private static final String[] decodedStrings = new String[86];

    // decodes the two length-prefixed, xor-masked string tables used by this class
    static {
        int indexStringVal = 0;
        String encString = "";
        int len = encString.length();
        char ch = 16;
        int offset = -1;
        int key = 18;
        boolean lastPart = false;
        // Each pass takes ch characters after the current length character, unmasks them and
        // stores the result in the next slot.
        while (true) {
            offset++;
            char[] ab = encString.substring(offset, offset + ch).toCharArray();
            int i = 0;
            do {
                int xorMask;
                // The mask cycles through seven values by position within the chunk and is
                // combined with the table key, so the same character unmasks differently at
                // different positions.
                switch (i % 7) {
                    case 0:
                        xorMask = 24;
                        break;
                    case 1:
                        xorMask = 7;
                        break;
                    case 2:
                        xorMask = 62;
                        break;
                    case 3:
                        xorMask = 23;
                        break;
                    case 4:
                        xorMask = 116;
                        break;
                    case 5:
                        xorMask = 61;
                        break;
                    default:
                        xorMask = 86;
                        break;
                }
                ab[i] = (char) (ab[i] ^ (key ^ xorMask));
                i++;
            } while (i < ab.length);
            decodedStrings[indexStringVal++] = new String(ab).intern();
            // Moves past the chunk; the character found there, if any, is the next chunk's length.
            offset += ch;
            if (offset < len) {
                ch = encString.charAt(offset);
                continue;
            }
            // When the first table is used up, switches once to the second with its own key and
            // first length, and stops when that one ends; slot numbers keep counting across both.
            if (lastPart) {
                break;
            }
            encString = "";
            len = encString.length();
            ch = '\027';
            offset = -1;
            key = 90;
            lastPart = true;
        }
        // Named constants take fixed slots here; several update and delete checks compare against
        // slots directly instead of these names.
        SYSTEM_READ_ONLY = decodedStrings[43];
        JAG_GUI_STATUS = decodedStrings[7];
        ENC_KS_PASSWORD = decodedStrings[41];
        SPIKE_ALIAS = decodedStrings[53];
        GLOBAL_ALIAS2 = decodedStrings[85];
        SSL = decodedStrings[36];
        SSL_CERT = decodedStrings[78];
        SYMMETRIC_KEYSET = decodedStrings[16];
        DS8K_GUI_STATUS = decodedStrings[1];
        GLOBAL_DISK_ALIAS1 = decodedStrings[35];
        GLOBAL_DISK_ALIAS2 = decodedStrings[4];
        KMIP_SSL_PORT = decodedStrings[83];
        GLOBAL_ALIAS1 = decodedStrings[26];
        CLASSNAME = decodedStrings[59];
        HW_PROT_SYMM_KEYS = decodedStrings[32];
        CONFIG_KS = decodedStrings[72];
        TCP_PORT = decodedStrings[61];
        LTO_GUI_STATUS = decodedStrings[2];
        BROWSE_ROOT_DIR = decodedStrings[56];
        SSL_PORT = decodedStrings[40];
        DEBUG_FILE = decodedStrings[37];
        // Ten names removed along with CONFIG_KS, including the slots behind SSL_CERT,
        // GLOBAL_ALIAS1 and GLOBAL_ALIAS2.
        propsToDelete = new String[] { decodedStrings[78], decodedStrings[20], decodedStrings[26], decodedStrings[85], decodedStrings[27],
                decodedStrings[49], decodedStrings[50], decodedStrings[63], decodedStrings[15], decodedStrings[66] };
    }
}
