/*
 * Acts as a process-wide holder for a key server's shared services: configuration, audit, debug
 * tracing, cipher policy, key group manager, the loaded Java key store and its
 * subject-key-identifier index. initialize must run first: it records the password and server
 * control, and builds the single instance, whose constructor fills the static fields in a fixed
 * order. Later calls reach the same objects through getInstance and the getters, all backed by
 * static fields. reload and the key store methods replace those statics in place, and shutdown
 * clears the instance so a later initialize can build a new one.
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
import com.ibm.tklm.keyserver.ekm.logic.EkmCipherPolicy;

import java.security.KeyStore;

public class KeyServerManager
{
  private static Audit audit;
  private static Config config; 
  /**
   * Java key store shared by all callers; it is replaced by loadKeyStore, setKeyStore and
   * reloadKeyStore.
   */
  private static KeyStore keyStore;
  /**
   * Subject-key-identifier view of keyStore; it is rebuilt each time keyStore is loaded, reloaded
   * or stored, so lookups follow the current store.
   */
  public static KeyStoreSKI keyStoreSKI;
  private static KeyGroupManager keyGroupManager;
  public static EkmCipherPolicy serverLogic;
  private static KMSDebug debug;
  private static ServerControl serverControl;
  /**
   * Single instance handed out by getInstance; it is null before initialize and again after
   * shutdown.
   */
  private static KeyServerManager instance;
  /**
   * Set only by initialize when still null, or unconditionally by setPassword.
   */
  private static String password;
  private static KeyStoreLoader keyStoreLoader;
  private PropertyResource resource;
  private static final String[] STRINGS;
  private static String className = KeyServerManager.class.getName();
  private static boolean initialized;
  
  static
  {
    // strings are kept XOR-encoded in two blocks of length-prefixed chunks
    String[] decoded = new String[36];
    int count = 0;
    String encoded = "";
    int chunkLength = 7;
    int keyBase = 115;
    boolean lastBlock = false;
    int position = 0;
    while (true)
    {
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 43;
          break;
        case 1:
          mask = 24;
          break;
        case 2:
          mask = 81;
          break;
        case 3:
          mask = 40;
          break;
        case 4:
          mask = 48;
          break;
        case 5:
          mask = 69;
          break;
        default:
          mask = 71;
          break;
        }
        // Each character is XORed with keyBase^mask, and mask cycles through seven values by
        // position within the chunk.
        chars[index] = (char)(chars[index] ^ (keyBase ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < encoded.length())
      {
        // The character after a chunk gives the next chunk's length, so chunks can differ in size.
        chunkLength = encoded.charAt(position);
        position++;
      }
      else if (lastBlock)
      {
        break;
      }
      else
      {
        // After the first block runs out, decoding switches once to a second block with its own
        // key and first-chunk length, then stops when that block ends.
        encoded = "";
        chunkLength = 4;
        keyBase = 104;
        lastBlock = true;
        position = 0;
      }
    }
    STRINGS = decoded;
  }
  
  /**
   * Fills the static config, audit and debug first, because EkmCipherPolicy and KeyGroupManager
   * are built from them; every failure comes out as a KLMException carrying the original's
   * toString.
   */
  private KeyServerManager(ServerControl serverControl, String configFilePath)
    throws KLMException
  {
    this.resource = new PropertyResource(STRINGS[5]);
    try
    {
      // The constructor writes through this, but config, audit, debug and serverControl are
      // static, so this sets the shared values.
      this.config = Config.getInstance(STRINGS[22]);
      this.config.init(configFilePath);
      
      this.audit = Audit.getInstance();
      this.audit.init(this.config);
      
      this.debug = KMSDebug.getInstance();
      this.debug.init(this.config);
      
      // Called only for its side effect of creating the KeyManager2 singleton before the managers
      // below use it.
      KeyManager2.getInstance();
      
      serverLogic = EkmCipherPolicy.getInstance(this.debug);
      if (keyStore == null) {}
      try
      {
        if (keyGroupManager == null) {
          // Created only once; a second construction keeps the existing manager.
          keyGroupManager = KeyGroupManager.getInstance(this.config, this.audit, this);
        }
      }
      catch (Exception ex)
      {
        throw ex;
      }
      try
      {
        if (this.serverControl == null) {
          this.serverControl = serverControl;
        }
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    catch (Exception e)
    {
      throw new KLMException(e.toString());
    }
  }
  
  /**
   * Synchronized so only one instance is ever built. Only the first call's arguments take effect:
   * the password and server control are kept when already set, and configFilePath is used only
   * when the instance is created.
   */
  public static synchronized KeyServerManager initialize(ServerControl serverControl, String configFilePath, String password)
    throws KLMException
  {
    if (KeyServerManager.password == null)
    {
      KeyServerManager.password = password;
    }
    if (KeyServerManager.serverControl == null)
    {
      KeyServerManager.serverControl = serverControl;
    }
    try
    {
      if (instance == null) {
        instance = new KeyServerManager(serverControl, configFilePath);
      }
    }
    catch (KLMException kmsException)
    {
      throw kmsException;
    }
    if (keyStore == null) {}
    return instance;
  }
  
  /**
   * Throws instead of creating, so callers must run initialize first.
   */
  public static KeyServerManager getInstance()
    throws KLMException
  {
    if (instance != null) {
      return instance;
    }
    throw new KLMException(STRINGS[18]);
  }
  
  /**
   * Loads the key store at most once. An existing store or a null password leaves the state
   * unchanged and is only traced; otherwise it creates the loader, loads the store without the
   * boolean option, and indexes it by subject key identifier.
   */
  private static void loadKeyStore(String passwd)
    throws KLMException
  {
    try
    {
      debug.entry(STRINGS[2], className, STRINGS[25]);
      if (keyStore != null)
      {
        debug.trace(STRINGS[33], className, STRINGS[1], STRINGS[24]);
      }
      else if (passwd == null)
      {
        debug.trace(STRINGS[33], className, STRINGS[1], STRINGS[6]);
      }
      else
      {
        debug.trace(STRINGS[33], className, STRINGS[1], STRINGS[35]);
        
        keyStoreLoader = KeyStoreLoader.getInstance(config, debug);
        
        keyStore = keyStoreLoader.loadKeyStore(STRINGS[28], passwd.toCharArray(), false);
        keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
      }
      debug.exit(STRINGS[33], className, STRINGS[1]);
    }
    catch (KLMException kmsException)
    {
      throw kmsException;
    }
  }
  
  public Config getConfig()
  {
    return config;
  }
  
  /**
   * Hands out a fresh char array on each call, so a caller can clear its copy without touching the
   * stored password.
   */
  public char[] getPassword()
  {
    if (password != null) {
      return password.toCharArray();
    }
    return null;
  }
  
  public Audit getAudit()
  {
    if (audit != null) {
      return audit;
    }
    return null;
  }
  
  public KMSDebug getDebug()
  {
    if (debug != null) {
      return debug;
    }
    return null;
  }
  
  public KeyStore getKeyStore()
  {
    return keyStore;
  }
  
  public KeyGroupManager getKeyGroupManager()
  {
    return keyGroupManager;
  }
  
  public void setConfig(Config config)
  {
    if (config != null) {
      this.config = config;
    }
  }
  
  public void setAudit(Audit a)
  {
    if (a != null) {
      audit = a;
    }
  }
  
  public void setKeyStore(KeyStore ks)
  {
    if (ks != null) {
      keyStore = ks;
    }
  }
  
  /**
   * The order matters: the config is reloaded and fetched again before audit and debug refresh
   * from it, and the key group manager is refreshed last with the new config and audit.
   */
  public void reload()
    throws KLMException
  {
    try
    {
      config.reload();
      config = Config.getInstance(STRINGS[12]);
      
      audit.refresh(config);
      audit = Audit.getInstance();
      
      debug.refresh(config);
      debug = KMSDebug.getInstance();
      debug.init(config);
      
      keyGroupManager.refresh(config, audit);
    }
    catch (Exception e)
    {
      debug.trace(STRINGS[13], STRINGS[23], STRINGS[30], e);
      
      throw new KLMException(e.toString());
    }
  }
  
  public static void setPassword(String pswd)
  {
    password = pswd;
  }
  
  /**
   * Audit is shut down before the server control is stopped; clearing instance lets initialize
   * build a new one, but password and serverControl stay set and are not replaced.
   */
  public void shutdown()
    throws KLMException
  {
    try
    {
      audit.shutdown();
      
      System.out.println(STRINGS[4]);
      
      debug.trace(STRINGS[13], STRINGS[11], STRINGS[16], STRINGS[31]);
      if (serverControl != null) {
        serverControl.stop();
      }
      System.out.println(STRINGS[15]);
      
      instance = null;
    }
    catch (Exception e)
    {
      debug.trace(STRINGS[13], STRINGS[11], STRINGS[21], e);
      
      throw new KLMException(e.toString());
    }
  }
  
  /**
   * Relies on keyStoreLoader, which only loadKeyStore assigns; any failure is traced and wrapped
   * in a KLMException.
   */
  public synchronized KLMKeyStore getKLMKeyStore(String alias)
    throws KLMException
  {
    try
    {
      return keyStoreLoader.getKLMKeyStore(alias);
    }
    catch (Exception e)
    {
      debug.trace(STRINGS[7], STRINGS[20], STRINGS[14], e);
      
      throw new KLMException(e);
    }
  }
  
  public KeyStore getJavaKeyStore(String alias)
    throws KLMException
  {
    try
    {
      return keyStoreLoader.getKeyStoreObj(alias);
    }
    catch (Exception e)
    {
      debug.trace(STRINGS[13], STRINGS[11], STRINGS[32], e);
      
      throw new KLMException(e);
    }
  }
  
  public synchronized void reloadKeyStore(String alias, char[] password)
    throws KLMException
  {
    try
    {
      // The alias must already be known to KeyManager2; an unknown alias stops here before the
      // loader rereads anything.
      KLMKeyStore klmKeyStore = KeyManager2.getInstance().getKLMKeyStore(alias);
      if (klmKeyStore == null) {
        throw new KLMException(STRINGS[9]);
      }
      keyStoreLoader.reloadKeyStore(alias, password);
      // After the reload, the shared keyStore points at this alias's store and the index is
      // rebuilt from it; KLMExceptions pass through unchanged and other errors are wrapped.
      keyStore = keyStoreLoader.getKeyStoreObj(alias);
      keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
    }
    catch (KLMException kmsException)
    {
      debug.trace(STRINGS[29], className, STRINGS[17], kmsException);
      
      throw kmsException;
    }
    catch (Exception e)
    {
      debug.trace(STRINGS[13], STRINGS[11], STRINGS[32], e);
      
      throw new KLMException(e);
    }
  }
  
  public synchronized void storeKeyStore(String alias, char[] password)
    throws KLMException
  {
    keyStoreLoader.storeKeyStore(alias, password);
    // The index is rebuilt from the current shared keyStore, not from the store saved under alias.
    keyStoreSKI = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
  }
  
  /**
   * Builds one text from the stack trace, one frame per line, with log and the error message
   * prepended and LINE_SEP between them; for example log "x", message "m" and frames f1, f2 give
   * "xm", LINE_SEP, "f1\nf2\n". A KLMException from the audit check or record is swallowed.
   */
  void logThrowable(Throwable error, String log)
  {
    try
    {
      String sstr = null;
      StackTraceElement[] strarr = error.getStackTrace();
      if (strarr != null) {
        for (int i = 0; i < strarr.length; i++) {
          if (sstr == null) {
            sstr = strarr[i].toString() + "\n";
          } else {
            sstr = sstr + strarr[i].toString() + "\n";
          }
        }
      }
      if (sstr == null) {
        sstr = "";
      }
      if (error.getMessage() != null) {
        log = log + "" + error.getMessage();
      }
      if (log != null) {
        sstr = log + TKLMUtil.LINE_SEP + sstr;
      }
      // The event is recorded only when auditing is on for this category and level.
      if (audit.isOn(STRINGS[8], STRINGS[0])) {
        Runtime_Event event = new Runtime_Event(this, STRINGS[34], sstr, false);
        audit.record(event);
      }
    }
    catch (KLMException e) {}
  }
  
  /**
   * Builds the same trace text as logThrowable but records it under a different audit check and
   * event type.
   */
  void logException(Exception error, String log)
  {
    try
    {
      String sstr = null;
      StackTraceElement[] strarr = error.getStackTrace();
      if (strarr != null) {
        for (int i = 0; i < strarr.length; i++) {
          if (sstr == null) {
            sstr = strarr[i].toString() + "\n";
          } else {
            sstr = sstr + strarr[i].toString() + "\n";
          }
        }
      }
      if (sstr == null) {
        sstr = "";
      }
      if (error.getMessage() != null) {
        log = log + "" + error.getMessage();
      }
      if (log != null) {
        sstr = log + TKLMUtil.LINE_SEP + sstr;
      }
      if (audit.isOn(STRINGS[26], STRINGS[27])) {
        Runtime_Event event = new Runtime_Event(this, STRINGS[10], sstr, false);
        audit.record(event);
      }
    }
    catch (KLMException e) {}
  }
  
  /**
   * A null message is recorded as an empty string.
   */
  void logMessage(String log)
  {
    try
    {
      if (log == null) {
        log = "";
      }
      if (audit.isOn(STRINGS[26], STRINGS[27])) {
        Runtime_Event event = new Runtime_Event(this, STRINGS[10], log, false);
        audit.record(event);
      }
    }
    catch (KLMException e) {}
  }
  
  public void logAlert(String log)
  {
    if (log == null) {
      log = "";
    }
    try
    {
      if (audit.isOn(STRINGS[26], STRINGS[19])) {
        // Unlike the other log methods, this passes true as the event's last argument.
        Runtime_Event event = new Runtime_Event(this, STRINGS[3], log, true);
        audit.record(event);
      }
    }
    catch (KLMException e) {}
  }
}
