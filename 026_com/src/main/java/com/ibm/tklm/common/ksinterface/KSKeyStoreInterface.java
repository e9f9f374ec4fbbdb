/*
 * Gives callers one shared implementation of an abstract keystore API, loaded by class name at
 * runtime and cached after the first successful getInstance call. Most abstract operations take a
 * keystore alias and, for single entries, an entry alias, and work with KLMKey and KLMCertificate
 * objects. Operations that read keys, write entries, store or change passwords also take a char[]
 * password. A static initializer obtains and initializes Config only to set up the debug tracer,
 * and its failures are printed rather than thrown.
 */
package com.ibm.tklm.common.ksinterface;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class KSKeyStoreInterface  {
	
	static KMSDebug debug;
	static final String className = "com.ibm.tklm.common.ksinterface.KSKeyStoreInterface";
	
    /**
     * The single instance of the keystore interface implementation
     */
    private static KSKeyStoreInterface instance = null;
	
	static {
    	// Local because Config is used here only to initialize the debug tracer; it stays null if
    	// Config.getInstance throws, and then debug.init is skipped.
    	Config config = null;
    	try{
    		config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
    		config.init();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	debug = KMSDebug.getInstance();
    	if(config != null){
    		try{
    			debug.init(config);
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    	}
    }
	
	public static KSKeyStoreInterface getInstance() throws KLMException{
		debug.entry("all", className, "getInstance");
		
		// Once an implementation is cached, no reflection runs and every caller gets the same
		// object.
		if(instance != null) {
			debug.exit("all", className, "getInstance");
			return instance;
		}
		
		  Class c = null;
          Object o = null;
          try {
              // The implementation is named only by this string, so this class compiles without
              // it; a missing class becomes a KLMException whose cause is the lookup error.
              c = Class.forName("com.ibm.tklm.keyserver.api.KSKeyStoreInterfaceImpl");
          } catch (ClassNotFoundException cnfe){
          	throw (KLMException)new KLMException().initCause(cnfe);
          }

          try {
              // Needs an accessible no-argument constructor; instantiation and access failures are
              // wrapped the same way as the lookup failure.
              o = c.newInstance();
          } catch (InstantiationException ie) {
          	throw (KLMException)new KLMException().initCause(ie);
          } catch (IllegalAccessException iae) {
          	throw (KLMException)new KLMException().initCause(iae);

          }

          // Rejects a class that loads and instantiates but does not extend this abstract class,
          // so the cast below cannot fail.
          if (!(o instanceof KSKeyStoreInterface)) {
              throw new KLMException("The instantiated object is not instance of SecurityEventHandlerSpi");
          }
          
          debug.trace("all", className,"getInstance","Get KSKeyStoreInterface impl");
          
          // Only reached after the type check, so a failed call never caches anything and the next
          // call retries.
          instance = (KSKeyStoreInterface)o;
          
          debug.exit("all", className,"getInstance");
          
          return instance;
		
	}
	
	public abstract boolean containsEntry(String keystoreAlias, String alias) throws KLMException;

	public abstract void deleteEntry(String keystoreAlias, String alias, char[] password, boolean isBuiltInKeyStore) throws KLMException;

	/**
	 * Batch form of deleteEntry, taking a Vector of entry aliases with the same keystore alias,
	 * password and built-in flag.
	 */
	public abstract void deleteEntries(String keystoreAlias, Vector<String> aliases, char[] password, boolean isBuiltInKeyStore) throws KLMException;
	
	public abstract KLMKey getKeyEntry(String keystoreAlias, String alias, char[] password) throws KLMException;
	
	public abstract KLMCertificate getCertEntry(String keystoreAlias, String alias) throws KLMException;

	/**
	 * Stores a key together with its certificate chain under the given keystore alias; it may
	 * throw IOException as well as KLMException.
	 */
	public abstract void setKeyEntry(String keystoreAlias,KLMKey key, char[] password,KLMCertificate[] chain, boolean isBuiltIn) throws IOException, KLMException;

	public abstract void setCertEntry(String keystoreAlias,KLMCertificate cert, char[] password, boolean isBuiltIn) throws IOException, KLMException;

	public abstract void store(String keystoreAlias, char[] password) throws IOException, KLMException;
	
	public abstract boolean isCertificateEntry(String keystoreAlias,String alias) throws KLMException;

	public abstract boolean isKeyEntry(String keystoreAlias, String alias) throws KLMException;

	public abstract Enumeration getAliases(String align) throws KLMException;

	public abstract KLMCertificate[] getCertificateChain(String keystoreAlias,String alias) throws KLMException;
	
	public abstract void changePassword(String keystoreAlias,char[] oldPassword, char[] newPassword) throws KLMException;
	
	public abstract KLMKeyStore getKLMKeyStore(String alias) throws KLMException;
	
	public abstract void flush(String alias) throws KLMException;
	
	public abstract void keystoreChanged() throws KLMException;
	
}
