/*
 * Applies and removes key-server configuration properties in one batch per call, choosing from the
 * keys involved how much of the server must be refreshed. The update methods lowercase some
 * values, classify each key into an action code, merge all pairs into the shared Config, write it
 * and reload it. The delete methods first reject protected keys, then remove the keys and write.
 * updateConfig and deleteConfig then refresh the running server; updateConfiguration and
 * deleteConfiguration only trace the action. The result is a status code, with 2 telling the
 * caller to restart the application. Key names and trace text come from constants filled in by the
 * static initializer.
 */
package com.ibm.tklm.keyserver.api;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TKLMSSLInterface;
import com.ibm.tklm.common.ksinterface.KSConfigInterface;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.EKMServer;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;

import java.util.Enumeration;
import java.util.Properties;

public class KSConfigInterfaceImpl extends KSConfigInterface
{
  static Config config;
  static KMSDebug debug;
  /**
   * Config key names compared against incoming property keys; each is assigned once in the static
   * initializer.
   */
  static final String CONFIG_KS;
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
  static final String[] propsToDelete;
  /**
   * Action codes picked while classifying keys; 0 means no key required any refresh, and the
   * switch statements then do nothing.
   */
  public static final int ACTION_REFRESH_SERVER = 1;

  public static final int ACTION_REFRESH_CONFIG = 2;

  public static final int ACTION_REFRESH_CONFIG_RESTART_APP = 3;

  public static final int ACTION_NO_DELETE_DEFAULT_PROP = 4;

  /**
   * Status codes returned by the update and delete methods; exceptions are rethrown, so callers
   * never see STATUS_FAIL returned.
   */
  public static final int STATUS_SUCCESS = 0;

  public static final int STATUS_FAIL = 1;

  public static final int STATUS_RESTART_APP = 2;

  public static final int STATUS_NO_DELETE_DEFAULT_PROP = 3;

  static final String CLASSNAME;

  /**
   * Indexed trace and message text; index 0 is the first argument of every debug call, and index
   * 14 names the SSL interface class loaded in doRefreshServer.
   */
  private static final String[] stringTable;

  /**
   * Construction replaces the static debug reference that every instance shares.
   */
  public KSConfigInterfaceImpl()
    throws KLMException
  {
    init();
  }

  private void init()
    throws KLMException
  {
    debug = KMSDebug.getInstance();
  }

  /**
   * Merges props into the live config, persists it and refreshes the server to match. Returns 0
   * when no restart is needed, 2 after a reload that needs an application restart, and 1 if the
   * keystore password key is present, in which case nothing is stored. Example: an SSL port key
   * already present in the config plus one ordinary key gives action 3 in either order, so the
   * config is reloaded and 2 is returned.
   */
  public synchronized int updateConfig(Properties props)
    throws KLMException
  {
    int status = 0;
    debug.entry(stringTable[0], CLASSNAME, stringTable[16]);
    try
    {
      System.out.println(stringTable[22]);
      Config config = TKLMUtil.getConfig();

      Enumeration keys = props.keys();
      debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[15]);
      int action = 0;

      // This first pass lowercases the values of the two global alias keys and the SSL cert key in
      // the caller's own Properties object, so both the classification and the stored values use
      // the lowercased text.
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();

        if ((!key.equals(GLOBAL_ALIAS1)) && 
          (!key.equals(GLOBAL_ALIAS2)) && 
          (!key.equals(SSL_CERT))) {
          continue;
        }
        props.setProperty(key, props.getProperty(key).toLowerCase());
      }

      keys = props.keys();
      // The second pass folds every key into a single action. Port and ordinary keys never lower
      // an action that is already 3.
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        // The keystore password value is kept out of the trace
        if (!key.equals(ENC_KS_PASSWORD)) {
          debug.trace(stringTable[0], CLASSNAME, stringTable[16], props.getProperty(key));
        }
        if (key.equals(CONFIG_KS))
        {
          // A keystore key absent from the current config asks for a full server refresh. One
          // already present needs a reload and a restart.
          if (config.get(key) == null)
          {
            debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[21] + key);

            action = ACTION_REFRESH_SERVER;
          }
          else
          {
            action = ACTION_REFRESH_CONFIG_RESTART_APP;
          }

        }
        else if ((key.equals(TCP_PORT)) || 
          (key.equals(SSL_CERT)) || 
          (key.equals(SSL_PORT)) || 
          (key.equals(KMIP_SSL_PORT)))
        {
          // Same rule for the port and cert keys, except that a new key never replaces an action
          // of 3.
          if (config.get(key) == null)
          {
            debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[21] + key);

            if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
              action = ACTION_REFRESH_SERVER;
            }
          } else {
            debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[20]);

            action = ACTION_REFRESH_CONFIG_RESTART_APP;
          }

        }
        else if (isDefaultUpdateKey(key))
        {
          action = ACTION_REFRESH_CONFIG_RESTART_APP;
        }
        else if (key.equals(ENC_KS_PASSWORD))
        {
          // The password key aborts the whole batch before anything is added or written, leaving
          // the config unchanged.
          debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[19] + key);
          status = 1;
          return status;
        }
        else if (action != ACTION_REFRESH_CONFIG_RESTART_APP)
        {
          action = ACTION_REFRESH_CONFIG;
        }
      }

      debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[4] + action);

      Enumeration keys2 = props.keys();
      while (keys2.hasMoreElements())
      {
        String key = (String)keys2.nextElement();
        // Values are added as stored objects, not through getProperty, so each pair is copied over
        // exactly as the caller put it.
        config.add(key, props.get(key));
      }

      // The write comes before the reload, and both come before the refresh, so the refresh runs
      // against the saved values.
      config.write();

      config.reload();

      switch (action)
      {
      case ACTION_REFRESH_SERVER:
        doRefreshServer();
        break;
      case ACTION_REFRESH_CONFIG:
        doRefreshConfig();
        break;
      case ACTION_REFRESH_CONFIG_RESTART_APP:
        // A restart case still reloads the key server now. Status 2 only tells the caller that a
        // restart is also needed.
        doRefreshConfig();
        status = 2;
        break;
      default:
        break;
      }
    } catch (Exception e) {
      // Any failure, including one from the refresh calls, is traced and rethrown wrapped as
      // KLMException.
      debug.trace(stringTable[0], CLASSNAME, stringTable[16], e);
      status = 1;
      throw new KLMException(e);
    }

    debug.exit(stringTable[0], CLASSNAME, stringTable[16]);

    return status;
  }

  /**
   * Uses the same lowercasing, classification and persistence as updateConfig, but starts no
   * refresh. The chosen action is only traced, and status 2 still marks changes that need a
   * restart.
   */
  public synchronized int updateConfiguration(Properties props)
    throws KLMException
  {
    int status = 0;
    debug.entry(stringTable[0], CLASSNAME, stringTable[16]);
    try
    {
      Config config = TKLMUtil.getConfig();

      Enumeration keys = props.keys();
      debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[15]);
      int action = 0;

      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();

        if ((!key.equals(GLOBAL_ALIAS1)) && 
          (!key.equals(GLOBAL_ALIAS2)) && 
          (!key.equals(SSL_CERT))) {
          continue;
        }
        props.setProperty(key, props.getProperty(key).toLowerCase());
      }

      keys = props.keys();
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        // The keystore password value is kept out of the trace
        if (!key.equals(ENC_KS_PASSWORD)) {
          debug.trace(stringTable[0], CLASSNAME, stringTable[16], props.getProperty(key));
        }
        if (key.equals(CONFIG_KS))
        {
          if (config.get(key) == null)
          {
            debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[21] + key);

            action = ACTION_REFRESH_SERVER;
          }
          else
          {
            action = ACTION_REFRESH_CONFIG_RESTART_APP;
          }

        }
        else if ((key.equals(TCP_PORT)) || 
          (key.equals(SSL_CERT)) || 
          (key.equals(SSL_PORT)) || 
          (key.equals(KMIP_SSL_PORT)))
        {
          if (config.get(key) == null)
          {
            debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[21] + key);

            if (action != ACTION_REFRESH_CONFIG_RESTART_APP) {
              action = ACTION_REFRESH_SERVER;
            }
          } else {
            debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[20]);

            action = ACTION_REFRESH_CONFIG_RESTART_APP;
          }

        }
        else if (isDefaultUpdateKey(key))
        {
          action = ACTION_REFRESH_CONFIG_RESTART_APP;
        }
        else if (key.equals(ENC_KS_PASSWORD))
        {
          debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[19] + key);
          status = 1;
          return status;
        }
        else if (action != ACTION_REFRESH_CONFIG_RESTART_APP)
        {
          action = ACTION_REFRESH_CONFIG;
        }
      }

      debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[4] + action);

      Enumeration keys2 = props.keys();
      while (keys2.hasMoreElements())
      {
        String key = (String)keys2.nextElement();
        config.add(key, props.get(key));
      }

      config.write();

      config.reload();

      switch (action)
      {
      case ACTION_REFRESH_SERVER:
        debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[18]);
        break;
      case ACTION_REFRESH_CONFIG:
        debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[12]);
        break;
      case ACTION_REFRESH_CONFIG_RESTART_APP:
        status = 2;
        debug.trace(stringTable[0], CLASSNAME, stringTable[16], stringTable[17]);
        break;
      default:
        break;
      }
    } catch (Exception e) {
      debug.trace(stringTable[0], CLASSNAME, stringTable[16], e);
      status = 1;
      throw new KLMException(e);
    }

    debug.exit(stringTable[0], CLASSNAME, stringTable[16]);

    return status;
  }

  /**
   * Removes the given keys from the key server's own Config and reloads it. Any key that is the
   * password key or a default key stops the whole batch with 3, and the key at string table index
   * 1 stops it with the raw value 4. In both cases nothing is deleted, because these checks all
   * finish before the delete loop starts.
   */
  public synchronized int deleteConfig(Properties props)
    throws KLMException
  {
    int status = 0;
    debug.entry(stringTable[0], CLASSNAME, stringTable[3], new Object[] { props });

    try {
      Config config = EkmKeyServer.requireInstance().getConfig();

      Enumeration keys = props.keys();
      debug.trace(stringTable[0], CLASSNAME, stringTable[3], stringTable[2]);
      int action = 0;

      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();

        if (key.equals(ENC_KS_PASSWORD))
        {
          status = 3;
          return status;
        }
        if (isDefaultKey(key))
        {
          status = 3;
          return status;
        }
        if (key.equals(stringTable[1]))
        {
          status = 4;
          return status;
        }

        // Deletion never yields action 1. The keystore key, the TCP port key or any key containing
        // the SSL text forces 3, and any other key gives 2 unless 3 is already set. Because of
        // this the result does not depend on key order.
        if ((key.equals(CONFIG_KS)) || (key.equals(TCP_PORT)) || 
          (key.contains(SSL))) {
          action = ACTION_REFRESH_CONFIG_RESTART_APP;
        }
        else if (action != ACTION_REFRESH_CONFIG_RESTART_APP)
        {
          action = ACTION_REFRESH_CONFIG;
        }
      }

      debug.trace(stringTable[0], CLASSNAME, stringTable[3], stringTable[4] + action);

      Enumeration keys2 = props.keys();
      while (keys2.hasMoreElements())
      {
        String key = (String)keys2.nextElement();

        config.delete(key);
      }

      // Removing the keystore entry also removes the certificate, keyset, alias, GUI status and
      // related entries listed in propsToDelete, even if the caller did not name them.
      if (props.containsKey(CONFIG_KS))
      {
        for (int i = 0; i < propsToDelete.length; i++) {
          config.delete(propsToDelete[i]);
        }
      }
      config.write();

      switch (action)
      {
      case ACTION_REFRESH_CONFIG:
        doRefreshConfig();
        break;
      case ACTION_REFRESH_CONFIG_RESTART_APP:
        doRefreshConfig();
        status = 2;
        break;
      default:
        break;
      }
    } catch (Exception e) {
      debug.trace(stringTable[0], CLASSNAME, stringTable[3], e);
      status = 1;
      throw new KLMException(e);
    }

    debug.exit(stringTable[0], CLASSNAME, stringTable[3], status);
    return status;
  }

  /**
   * Same checks and deletions as deleteConfig, but on the config from TKLMUtil and without a
   * reload. Both refresh cases log the same message, and the restart case returns 2.
   */
  public synchronized int deleteConfiguration(Properties props) throws KLMException
  {
    int status = 0;
    debug.entry(stringTable[0], CLASSNAME, stringTable[3], new Object[] { props });

    try {
      Config config = TKLMUtil.getConfig();

      Enumeration keys = props.keys();
      debug.trace(stringTable[0], CLASSNAME, stringTable[3], stringTable[2]);
      int action = 0;

      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();

        if (key.equals(ENC_KS_PASSWORD))
        {
          status = 3;
          return status;
        }
        if (isDefaultKey(key))
        {
          status = 3;
          return status;
        }
        if (key.equals(stringTable[1]))
        {
          status = 4;
          return status;
        }

        if ((key.equals(CONFIG_KS)) || (key.equals(TCP_PORT)) || 
          (key.contains(SSL))) {
          action = ACTION_REFRESH_CONFIG_RESTART_APP;
        }
        else if (action != ACTION_REFRESH_CONFIG_RESTART_APP)
        {
          action = ACTION_REFRESH_CONFIG;
        }
      }

      debug.trace(stringTable[0], CLASSNAME, stringTable[3], stringTable[4] + action);

      Enumeration keys2 = props.keys();
      while (keys2.hasMoreElements())
      {
        String key = (String)keys2.nextElement();

        config.delete(key);
      }

      if (props.containsKey(CONFIG_KS))
      {
        for (int i = 0; i < propsToDelete.length; i++) {
          config.delete(propsToDelete[i]);
        }
      }
      config.write();

      switch (action)
      {
      case ACTION_REFRESH_CONFIG:
        debug.trace(stringTable[0], CLASSNAME, stringTable[3], stringTable[12]);
        break;
      case ACTION_REFRESH_CONFIG_RESTART_APP:
        debug.trace(stringTable[0], CLASSNAME, stringTable[3], stringTable[12]);
        status = 2;
        break;
      default:
        break;
      }
    } catch (Exception e) {
      debug.trace(stringTable[0], CLASSNAME, stringTable[3], e);
      status = 1;
      throw new KLMException(e);
    }

    debug.exit(stringTable[0], CLASSNAME, stringTable[3], status);
    return status;
  }

  /**
   * Lists the four keys whose deletion is refused; note that isDefaultUpdateKey uses a different
   * set.
   */
  public boolean isDefaultKey(String key)
  {
    if ((key.equals(stringTable[10])) || 
      (key.equals(stringTable[8])) || 
      (key.equals(stringTable[11])) || 
      (key.equals(stringTable[6]))) {
      return true;
    }
    return false;
  }

  /**
   * Six keys whose update forces a restart. Three of them are shared with isDefaultKey, while
   * string table entry 11 is protected from deletion yet is treated here as an ordinary key.
   */
  public boolean isDefaultUpdateKey(String key)
  {
    if ((key.equals(stringTable[10])) || 
      (key.equals(stringTable[8])) || 
      (key.equals(stringTable[6])) || 
      (key.equals(stringTable[5])) || 
      (key.equals(stringTable[9])) || 
      (key.equals(stringTable[7]))) {
      return true;
    }
    return false;
  }

  /**
   * Refreshes the EKM server first; an exception from that step propagates unchanged. Next it
   * loads the SSL interface class named in the string table by reflection, creates an instance
   * with its no-argument constructor and refreshes it. Any failure in that second step loses its
   * stack and keeps only its message.
   */
  private synchronized void doRefreshServer() throws KLMException
  {
    EKMServer.getInstance().refreshAll();
    try
    {
      String CLASSSERVERSSLINTERFACE = stringTable[14];

      TKLMSSLInterface sslInterface = (TKLMSSLInterface)Class.forName(CLASSSERVERSSLINTERFACE).newInstance();

      sslInterface.refreshAll();
    } catch (Exception e) {
      debug.trace(stringTable[0], CLASSNAME, stringTable[13], e);
      throw new KLMException(e.getMessage());
    }
  }

  /**
   * Reloads the running key server's configuration; requireInstance implies an instance must
   * already exist.
   */
  private synchronized void doRefreshConfig() throws KLMException
  {
    EkmKeyServer.requireInstance().reload();
  }

  // Removes the XOR mask from an obfuscated string constant; the first
  // character is always unmasked before the length is checked
  private static String decode(String encoded)
  {
    // The mask cycles through five values by character position, so position 6 uses 6 % 5 = 1,
    // which is mask 103. Because XOR is its own inverse, applying the same mask at the same
    // position restores the character.
    char[] chars = encoded.toCharArray();
    int index = 0;
    do
    {
      int mask;
      switch (index % 5)
      {
      case 0:
        mask = 7;
        break;
      case 1:
        mask = 103;
        break;
      case 2:
        mask = 37;
        break;
      case 3:
        mask = 72;
        break;
      default:
        mask = 10;
        break;
      }
      chars[index] = (char)(chars[index] ^ mask);
      index++;
    } while (index < chars.length);
    // Interning makes equal decoded strings share one instance.
    return new String(chars).intern();
  }

  static {
    SSL_CERT = decode("");
    CONFIG_KS = decode("");
    TCP_PORT = decode("");
    JAG_GUI_STATUS = decode("");
    GLOBAL_DISK_ALIAS1 = decode("");
    HW_PROT_SYMM_KEYS = decode("");
    LTO_GUI_STATUS = decode("");
    CLASSNAME = decode("");
    DEBUG_FILE = decode("");
    GLOBAL_DISK_ALIAS2 = decode("");
    SPIKE_ALIAS = decode("");
    DS8K_GUI_STATUS = decode("");
    GLOBAL_ALIAS1 = decode("");
    GLOBAL_ALIAS2 = decode("");
    SSL_PORT = decode("");
    KMIP_SSL_PORT = decode("");
    ENC_KS_PASSWORD = decode("");
    SSL = decode("");
    SYMMETRIC_KEYSET = decode("");

    // Filled in full before being assigned, so stringTable is never seen partly built.
    String[] decoded = new String[23];
    decoded[0] = decode("");
    decoded[1] = decode("");
    decoded[2] = decode("");
    decoded[3] = decode("");
    decoded[4] = decode("");
    decoded[5] = decode("");
    decoded[6] = decode("");
    decoded[7] = decode("");
    decoded[8] = decode("");
    decoded[9] = decode("");
    decoded[10] = decode("");
    decoded[11] = decode("");
    decoded[12] = decode("");
    decoded[13] = decode("");
    decoded[14] = decode("");
    decoded[15] = decode("");
    decoded[16] = decode("");
    decoded[17] = decode("");
    decoded[18] = decode("");
    decoded[19] = decode("");
    decoded[20] = decode("");
    decoded[21] = decode("");
    decoded[22] = decode("");
    stringTable = decoded;
    // Built last because it reads key constants assigned above. It lists ten keys, and
    // GLOBAL_DISK_ALIAS2 and DEBUG_FILE are not among them.
    propsToDelete = new String[] { SSL_CERT, SYMMETRIC_KEYSET, GLOBAL_ALIAS1, GLOBAL_ALIAS2, GLOBAL_DISK_ALIAS1, HW_PROT_SYMM_KEYS, JAG_GUI_STATUS, LTO_GUI_STATUS, DS8K_GUI_STATUS, SPIKE_ALIAS };
  }
}
