/*
 * Holds one shared key server state: config, audit, debug output, key group manager, allow-list
 * logic, server listener, password and keystore, all kept in static fields. init builds the single
 * instance on its first call and returns that same instance afterwards, while getInstance only
 * returns it and throws until init has run. The instance getters and setters read and write those
 * statics, so every holder of the instance sees the same values. Per-serial keystore work is
 * delegated to the keystore loader, and the SKI view is rebuilt after each load, reload or store.
 * The audit helpers turn exceptions and messages into runtime audit events.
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
import com.ibm.tklm.keyserver.ekm.km.KeyManagerClient;
import com.ibm.tklm.keyserver.ekm.logic.KeyAllowList;

import java.security.KeyStore;

public class KeyServerManager {

	private static Audit audit;
	private static Config config;
	private static KeyStore keyStore;
	/**
	 * Rebuilt from keyStore wherever the keystore is loaded, reloaded or stored, so it stays tied
	 * to the current keystore object.
	 */
	public static KeyStoreSKI keyStoreSki;
	private static KeyGroupManager keyGroupManager;
	public static KeyAllowList logic;
	private static KMSDebug debug;
	private static ServerListener listener;
	
	/**
	 * Set by init and cleared only by a successful shutdown, after which the next init builds a
	 * fresh instance.
	 */
	private static KeyServerManager instance;
	/**
	 * Taken from init only while still null, so later init calls keep the first password;
	 * setPassword replaces it unconditionally.
	 */
	private static String password;
	private static KeyStoreLoader keyStoreLoader;
	private static String className = KeyServerManager.class.getName();
	
    private static boolean initialized = false;
    /**
     * Java runs static initialisers before any instance exists, so STRINGS is filled by the time
     * this field is set.
     */
    private PropertyResource resource = new PropertyResource(STRINGS[24]);

	private static final String[] STRINGS;

	static {
		// Decode the packed string table: two packed blocks, each a run of
		// length-prefixed chunks, decoded with their own key
		String[] table = new String[36];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 5;
		// Starting at -1 and incrementing first puts the first chunk at 0; afterwards the char
		// just past each chunk holds the next chunk's length and is skipped. For example, a first
		// chunk of 5 covers positions 0 to 4, position 5 gives the next length, and the next chunk
		// starts at 6.
		int pos = -1;
		while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			table[count++] = decode(chunk, 20);
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
			} else {
				break;
			}
		}
		packed = "";
		packedLength = packed.length();
		// The second block restarts at its own offset with a first chunk length of 6 and is
		// decoded with key 114 rather than 20.
		chunkLength = 6;
		pos = -1;
		while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			table[count++] = decode(chunk, 114);
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
			} else {
				break;
			}
		}
		STRINGS = table;
	}

	/**
	 * Decodes one chunk of the string table with the given key
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			// The mask repeats with period 7, and each char is XORed with key ^ mask. For example,
			// with key 20 at index 3 the mask is 97, and 20 ^ 97 = 117.
			switch (i % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 97;
					break;
				case 4:
					mask = 27;
					break;
				case 5:
					mask = 60;
					break;
				default:
					mask = 52;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		// Interning returns the pooled canonical copy of the decoded text.
		return new String(chars).intern();
	}
	
	/**
	* Constructs EKM manager object with config location and server listener
	*/
	private KeyServerManager(ServerListener listener, String configLoc)
			throws KLMException {		
		try {
			// Config is initialised from configLoc first because audit and debug are initialised
			// from it in the next steps.
			this.config = Config.getInstance(STRINGS[2]);
			config.init(configLoc);

			this.audit = Audit.getInstance();
			this.audit.init(config);
			this.debug = KMSDebug.getInstance();
			this.debug.init(config);
			
			// Called only for the singleton setup it triggers; the returned client is not kept.
			KeyManagerClient.getInstance();
			this.logic = KeyAllowList.getInstance(debug);
			
			
			if (keyStore == null) {
			}

			try {
				if (keyGroupManager == null) {
					
					// Created only once and given this manager, so later constructions reuse the
					// existing group manager.
					this.keyGroupManager = KeyGroupManager.getInstance(config, audit, this);	
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			try {
				// init already sets the static listener before calling the constructor, so this
				// keeps that value.
				if (this.listener == null)
					this.listener = listener;
			} catch (Exception e) {
				throw wrapException(e);
			}
		} catch (Exception e) {
			// Any failure, including a KLMException from the inner blocks, is rethrown as a new
			// KLMException carrying only the cause's text.
			throw new KLMException(e.toString());
		}
	}

	/**
	* Retrieves EKM manager instance, creating it with the given listener,
	* config location and password
	*/
	public static synchronized KeyServerManager init(ServerListener listener,
			String configLoc, String pwd) throws KLMException {

		// Synchronisation on the class lets concurrent first calls create just one instance;
		// configLoc and listener from later calls are ignored once the state is set.
		try {
			if (password == null) {
				password = pwd;
			}

			if (KeyServerManager.listener == null) {
				KeyServerManager.listener = listener;
			}

			if (instance == null) {				
				instance = new KeyServerManager(listener, configLoc);
			}

			if (keyStore == null) {
			}

		} catch (KLMException e) {
			throw (KLMException) wrapException(e);
		}

		return instance;

	}

	/**
	* Retrieves EKM manager instance
	*/
	public static KeyServerManager getInstance() throws KLMException {
		// Not synchronised; it only reads the instance reference that init set.
		if(instance != null)
			return instance;
		
		throw new KLMException(STRINGS[31]);
	}


	/**
	* Loads the keystore with the given password if none is loaded yet
	*/
	private static void loadKeyStores(String passwordStr) throws KLMException {
		try {
			debug.entry(STRINGS[0], className, STRINGS[34]);

			// The keystore is loaded only when none exists yet and a password is given; every
			// other case only traces.
			if (keyStore == null) {

				if(passwordStr == null) {
					debug.trace(STRINGS[19], className, STRINGS[22],
							STRINGS[20]);
				} else {

					debug.trace(STRINGS[19], className, STRINGS[22],
							STRINGS[15]);

					keyStoreLoader = KeyStoreLoader.getInstance(config, debug);

					// The loaded keystore becomes the shared one, and its SKI view is built from
					// it right away.
					keyStore = keyStoreLoader.loadKeyStore(STRINGS[17], passwordStr.toCharArray(), false);
					keyStoreSki = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
				}

			} else {
				debug.trace(STRINGS[19], className, STRINGS[22],
						STRINGS[23]);
			}

			debug.exit(STRINGS[19], className, STRINGS[22]);
		} catch (KLMException e) {
			throw (KLMException) wrapException(e);
		}

	}

	/**
	* Gets the current server config
	*/
	public Config getConfig() {
		return config;
	}

	/**
	* Gets the password characters for the keystore
	*/
	public char[] getPasswordChars() {
		// Builds a new char array on each call and returns null when no password has been set.
		return (password != null ? password.toCharArray() : null);
	}

	/**
	* Gets the audit object
	*/
	public Audit getAudit() {
		return (audit != null ? audit : null);
	}

	/**
	* Gets the debug information for the server
	*/
	public KMSDebug getDebug() {
		return (debug != null ? debug : null);
	}

	/**
	* Gets the keystore used by the server
	*/
	public KeyStore getKeyStore() 
  	{
          return(keyStore);
    }

	/**
	* Gets the manager for key groups
	*/
	public KeyGroupManager getKeyGroupManager() {
		return this.keyGroupManager;
	}
    
    /**
    * Sets the current config for the server
    */
    public void setConfig(Config configuration) {
        // Null arguments are ignored, so these setters cannot clear a value.
        if (configuration != null)
            config = configuration;
    }
        
    /**
    * Sets current audit 
    */
    public void setAudit(Audit auditor) {
        if (auditor != null)
            audit = auditor;
    }    
    
    /**
    * Sets current key store
    */
    public void setKeyStore(KeyStore store) {
        if (store != null)
             keyStore = store;
    }
    
    /**
    * Refreshes the current config, audit, debug output and key groups
    */
    public void reload() throws KLMException {
        try {
              // Config must be reloaded and fetched again first, because audit, debug and the key
              // groups are refreshed from the new config.
              config.reload();
              //Get the new config object and assign the static variable to point at new object
              config = Config.getInstance(STRINGS[11]);
              audit.refresh(config);
              audit = Audit.getInstance();
              debug.refresh(config);
              debug = KMSDebug.getInstance();
              debug.init(config);
              keyGroupManager.refresh(config, audit);

          } catch (Exception e) {
              // Steps that completed before the failure stay applied, for example a reloaded
              // config with an unrefreshed audit.
              debug.trace(STRINGS[4], STRINGS[32], STRINGS[29], e);
              throw new KLMException(e.toString());
          }
    }
    
    
	/**
	 * Sets the password used 
	 */
	public static void setPassword(String newPassword)
  	{
           KeyServerManager.password = newPassword;
  	}
	
	/**
	 * Shuts down audit and the listener and clears the instance
	 */
	public void shutdown() throws KLMException
	{
		try
		{
			try
			{
	            // Audit is shut down before the listener is stopped; any failure skips clearing
	            // the instance and ends up traced and wrapped by the outer catch.
	            audit.shutdown();
				System.out.println(STRINGS[1]);
				debug.trace(STRINGS[18], STRINGS[21], STRINGS[35], STRINGS[12]);
				if (listener != null)
					listener.stop();
			}
			catch (Exception e)
			{
				throw wrapException(e);
			}
			System.out.println(STRINGS[10]);
	        instance = null;
			return;
		}
		catch (Exception e)
		{
			debug.trace(STRINGS[4], STRINGS[14], STRINGS[27], e);
			throw new KLMException(e.toString());
		}
	}
	
    public synchronized KLMKeyStore getKLMKeyStore(String serialNumber)throws KLMException {
        try {
            // Any exception from the loader is traced and wrapped, with the original kept as the
            // cause.
            return keyStoreLoader.getKLMKeyStore (serialNumber);
        } catch (Exception e) {
        	debug.trace(STRINGS[4], STRINGS[14], STRINGS[13], e);
	        throw new KLMException(e);
        }
    }
	public KeyStore getKeyStoreObj(String serialNumber)throws KLMException {
		try {
		return keyStoreLoader.getKeyStoreObj (serialNumber);
		} catch (Exception e) {
	        	debug.trace(STRINGS[4], STRINGS[14], STRINGS[28], e);
		        throw new KLMException(e);
	        }
	}

    public synchronized void reloadKeyStore(String serialNumber, char[] password) 
            throws KLMException {
        try {
	    	// The serial number must already be known to the key manager client, otherwise the
	    	// reload is refused before the loader is touched.
	    	KLMKeyStore oldKS = KeyManagerClient.getInstance().getKLMKeyStore(serialNumber);
	    	if(oldKS == null)
	    		throw new KLMException(STRINGS[33]);
            keyStoreLoader.reloadKeyStore(serialNumber, password);			
            // The reloaded keystore for this serial replaces the shared keystore, so getKeyStore
            // afterwards returns it.
            keyStore = keyStoreLoader.getKeyStoreObj (serialNumber);
            keyStoreSki = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
	} catch (KLMException e) {
        // KLMExceptions are traced and rethrown as they are; other exceptions are wrapped below.
        debug.trace(STRINGS[16], className, STRINGS[8], e);
                throw e;
	} catch (Exception e) {
        	debug.trace(STRINGS[4], STRINGS[14], STRINGS[13], e);
	        throw new KLMException(e);
        }
    }

    public synchronized void storeKeyStore(String serialNumber, char[] password) throws KLMException {
        keyStoreLoader.storeKeyStore (serialNumber, password);
        // The SKI view is rebuilt from the shared keystore rather than from the keystore for
        // serialNumber.
        keyStoreSki = KeyStoreSKIFactory.newKeyStoreSKI(keyStore);
    }
	/* -------------------------------------- Audit Functions -----------------------------------------*/

	  void logThrowable(Throwable t, String customMsg)
	  {
	    try
	    {
	      // Each stack frame is put on its own line, and customMsg plus the exception message is
	      // placed ahead of them, separated by the platform line separator.
	      String stackInfo = null;

	      StackTraceElement [] ste = t.getStackTrace();
	      if (ste != null)
	      {
	        for (int i = 0; i < ste.length; i++)
	        {
	          if (stackInfo == null)
	            stackInfo = ste[i].toString() + "\n";
	          else
	            stackInfo = stackInfo + ste[i].toString() + "\n";
	        }
	      }

	      if (stackInfo == null)
	        stackInfo = "";

	      if (t.getMessage() != null)
	        customMsg = customMsg + t.getMessage();

	      if (customMsg != null)
	        stackInfo = customMsg + TKLMUtil.LINE_SEP + stackInfo;

	      // An event is recorded only when this audit category is on; a KLMException from the
	      // check or from recording is swallowed.
	      if (audit.isOn(STRINGS[30], STRINGS[5]))
	      {
	        //Log audit
	        Runtime_Event runtimeEvent = new Runtime_Event(this, STRINGS[26], stackInfo, false);
	        audit.record(runtimeEvent);
	      }
	    }
	    catch (KLMException e)
	    {

	    }
	  }

	  /**
	   * Follows the same steps as logThrowable but takes only an Exception.
	   */
	  void logException(Exception t, String customMsg)
	  {
	    try
	    {
	      String stackInfo = null;

	      StackTraceElement [] ste = t.getStackTrace();
	      if (ste != null)
	      {
	        for (int i = 0; i < ste.length; i++)
	        {
	          if (stackInfo == null)
	            stackInfo = ste[i].toString() + "\n";
	          else
	            stackInfo = stackInfo + ste[i].toString() + "\n";
	        }
	      }

	      if (stackInfo == null)
	        stackInfo = "";

	      if (t.getMessage() != null)
	        customMsg = customMsg + t.getMessage();

	      if (customMsg != null)
	        stackInfo = customMsg + TKLMUtil.LINE_SEP + stackInfo;

	      if (audit.isOn(STRINGS[30], STRINGS[5]))
	      {
	        //Log audit
	        Runtime_Event runtimeEvent = new Runtime_Event(this, STRINGS[26], stackInfo, false);
	        audit.record(runtimeEvent);
	      }
	    }
	    catch (KLMException e)
	    {

	    }
	  }

	  void logInfo(String info)
	  {
	    try
	    {
	      if (info == null)
	        info = "";

	      // Uses a different audit category and event type from the error helpers, and a null
	      // message is logged as empty text.
	      if (audit.isOn(STRINGS[6], STRINGS[3]))
	      {
	        Runtime_Event runtimeEvent = new Runtime_Event(this, STRINGS[25], info, false);
	        audit.record(runtimeEvent);
	      }
	    }
	    catch (KLMException e)
	    {

	    }
	  }

	  public void logWarning(String event)
	  {
	    if (event == null)
	      event = "";

	    try
	    {
	      if (audit.isOn(STRINGS[30], STRINGS[9]))
	      {
	        // Unlike the other helpers, this passes true as the last event argument.
	        Runtime_Event runtimeEvent = new Runtime_Event(this, STRINGS[7], event, true);
	        audit.record(runtimeEvent);
	      }
	    }
	    catch (KLMException e)
	    {

	    }
	  }

	/* -------------------------------------- Utility Functions -----------------------------------------*/


	private static Exception wrapException(Exception lc) {

		// Returns the same exception object, so callers rethrow the original.
		return lc;
	}
}
