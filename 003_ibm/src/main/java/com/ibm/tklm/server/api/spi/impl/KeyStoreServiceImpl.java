/*
 * Implements the keystore service. Each public method that takes a KLMUserSession first asks the
 * authorization service for permission, then hands off to an unchecked overload that works against
 * the DataStoreLocal metadata store, the KSKeyStoreInterface and ConfigServiceImpl. Creating a
 * keystore validates its inputs and opens or creates the JCA KeyStore, either a file or a key ring
 * reached through streams built by reflection; it then records metadata and writes
 * config.keystore.name, which rename and removal keep in step with the metadata. Failures are
 * audited and rethrown as KLMException. A static table of keystore types, built from os.name when
 * the class loads, drives both type listing and type validation.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.MgmtKey_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.ksinterface.KSKeyStoreInterface;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.KeyStoreServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The implementation of the KeyStore service.
 */
public class KeyStoreServiceImpl extends KeyStoreServiceSpi {

    /**
     * Create a new instance of the KeyStore service.
     *
     */
    public KeyStoreServiceImpl() throws KLMException {
        // The keystore interface and data store are fetched before the authorization service. If
        // that last lookup fails, the exception is traced and rethrown, so no instance exists
        // without authService.
        ks = KSKeyStoreInterface.getInstance();
        store = APIUtil.getDataStore();
        try {
           authService = ServiceFactory.getAuthorizationService();
        } catch (KLMException ex) {
            debug.trace("klmapi", className, "ConfigServiceImpl()", ex);
            throw ex;
        }
    }

    @Override
    public KLMKeyStore addKeyStore(KLMUserSession user, String location,
            String type, char[] pwd) throws KLMException {
        // The name and userId are passed as null, so the private overload reaches its name check
        // and throws there, unless the existing-keystore or password check throws first. A
        // keystore can only actually be created through the six-argument overload.
        debug.serviceEntry("klmapi", className, "addKeyStore");
        authService.checkPermission(user, KLMOperation.Keystore, new KLMConfig());
        KLMKeyStore store = addKeyStore(location, type, pwd, null, null);
        debug.serviceExit("klmapi", className, "addKeyStore");
        return store;
    }

    /**
     * Add a new keystore.
     *
     * @param location location of the keystore
     * @param type keystore type
     * @param pwd keystore password
     * @param name keystore name
     * @param userId RACF user id, used for RACF key rings
     */
    private KLMKeyStore addKeyStore(String location, String type, char[] pwd,
            String name, String userId) throws KLMException {

        // The password is written to the trace as a fixed run of asterisks. Every other argument
        // is logged as given.
        debug.entry("klmapi", className, "addKeyStore("
                + location + ", " + type + ", ******, " + name + ", " + userId + ")");

        /* fail if a keystore already exists */
        if (!listKeyStores().isEmpty()) 
        {
            // Only one keystore may exist: any metadata row returned by listKeyStores blocks
            // creation. Like every check below, the failure event is recorded only when
            // key_management failure auditing is on, and it uses the caller id captured in the
            // user field.
            if (audit.isOn("key_management", "failure")) 
            {
               	MgmtKey_Event event = new MgmtKey_Event(this, "createKeyStore", user, false, pr2.getString("keyStoreName") + ":" + name, location);
    			event.setAuditMsg(pr.getString("CTGKM0500E"));
    			audit.record(event);
            }
            throw new KLMException(pr.getString("CTGKM0500E"));
        }

        //check parameters.
        if(type == null) type = "jceks";
        // A null type defaults to "jceks" on the line above. Lowercasing lets the branch tests
        // below ignore case, while the type as given is still what goes to KeyStore.getInstance
        // and into the stored descriptor.
        String typelowercase = type.toLowerCase();
        
        // A null or empty password is accepted only when the lowercased type contains "racf".
        // Those key-ring branches replace pwd with a fixed array anyway.
        if ((pwd == null || pwd.length == 0)
                && !typelowercase.contains("racf")) {
            if (audit.isOn("key_management", "failure")) {
            	MgmtKey_Event event = new MgmtKey_Event(this, "createKeyStore", user, false, pr2.getString("keyStoreName") + ":" + name, location);
    			event.setAuditMsg(pr.getString("CTGKM0501E"));
    			audit.record(event);
            }
            throw new KLMException(pr.getString("CTGKM0501E"));
        }
    
        // The name is required here. The audit object string for this event concatenates the null
        // name, giving "...:null".
        if (name == null) {
            if (audit.isOn("key_management", "failure")) {
            	MgmtKey_Event event = new MgmtKey_Event(this, "createKeyStore", user, false, pr2.getString("keyStoreName") + ":" + name, location);
    			event.setAuditMsg(pr.getString("CTGKM0502E"));
    			audit.record(event);
            }
            throw new KLMException(pr.getString("CTGKM0502E"));
        }

        // Trimming happens before the length check, so "  ring1  " is stored as "ring1" and counts
        // 5 characters. Names over 64 characters fail without an audit event, and the exception
        // carries the bare message key rather than a resolved message.
        name = name.trim();
        debug.trace("klmapi", className, "addKeyStore", "trim keystore name, name="+name);
        if (name.length() > 64) {
            throw new KLMException("CTGKM0528E");
        }
        // Password validation runs only when pwd is non-null, which by the check above happens
        // only for racf types. Type validation receives location and userId so it can enforce
        // whichever of them the type requires.
        if (pwd != null) APIUtil.validateKeyStorePassword(pwd);
        APIUtil.validateKeyStoreType(type, location, userId);

        /* check if there is a tklm keystore with the same name in DB.
        If we found such a keystore, return failure.
         */
        try {
            // The metadata is looked up by the trimmed name; a non-null row means the name is
            // taken.
            KLMKeyStore store = this.store.getKeyStoreMeta(name);
            if (store != null) {
                if (audit.isOn("key_management", "failure")) {
                	MgmtKey_Event event = new MgmtKey_Event(this, "createKeyStore", user, false, pr2.getString("keyStoreName") + ":" + name, location);
        			event.setAuditMsg(pr.getString("CTGKM0503E"));
        			audit.record(event);
                }
                throw new KLMException(pr.getString("CTGKM0503E"));
            }
        }catch (Exception e){
          
            // Do nothing
        }     
      
        /*try to load the specified keystore.*/
        KLMKeyStore ks = null;
        // This branch handles jceccaracfks key rings. The caller's password is replaced by a fixed
        // char array used for every load and store, and location is the ring name under userId's
        // ring owner; the safkeyringhw URL is built for tracing.
        if(typelowercase.equals("jceccaracfks")) {
        	KeyStore kstemp = null;
        	pwd = new String("password").toCharArray();
        	String racfLocation = "safkeyringhw://"+userId+"/"+location;
        	debug.trace("klmapi", className, "addKeyStore", "RACF type key store location=" + racfLocation);
            InputStream racfIn;
            try {
               // A missing provider and any other lookup failure are mapped to two different
               // message keys, so the error shown tells them apart.
               kstemp = java.security.KeyStore.getInstance("JCECCARACFKS", "IBMJCECCA");
               racfIn = null;
            } catch (NoSuchProviderException ex) {
            	debug.trace("klmapi", className, "addKeyStore", ex);
            	throw new KLMException(pr.getString("CTGKM0572E"));
            } catch (Exception ex) {
            	debug.trace("klmapi", className, "addKeyStore", ex);
            	throw new KLMException(pr.getString("CTGKM0573E"));
            }
            try {
               // The ring input stream is built by reflection through a (String, String, char[])
               // constructor called with userId, location and pwd. This way the class has no
               // compile-time link to the hdwrCCA classes.
               Class c = Class.forName("com.ibm.crypto.hdwrCCA.provider.RACFInputStream");
               Class[] argsClass = new Class[] {String.class, String.class, pwd.getClass()};
               Constructor con = c.getConstructor(argsClass);
               Object [] args = new Object[] {userId, location, pwd};
               racfIn = (InputStream) con.newInstance(args);
            } catch (Exception ex) {
            	// Failing to open the ring for reading is treated as the ring not existing, and
            	// the code tries to create it.
            	debug.trace("klmapi", className, "addKeyStore", ex);
            	//try creating the keyring if it doesnt exist
            	debug.trace("klmapi", className, "addKeyStore", "Try to create a RACF key ring");
            	// Creating the ring means loading an empty keystore, storing it through the ring
            	// output stream and then opening an input stream again. If any step fails, the
            	// exception's message is appended to the resolved message text.
            	try {
            		Class c = Class.forName("com.ibm.crypto.hdwrCCA.provider.RACFOutputStream");
            	    Class[] argsClass = new Class[] {String.class, String.class, pwd.getClass()};
            	    Constructor con = c.getConstructor(argsClass);
            	    Object [] args = new Object[] {userId, location, pwd};
            	    OutputStream os = (OutputStream) con.newInstance(args);
            	    kstemp.load(null, pwd);
                    kstemp.store(os, pwd);
            		c = Class.forName("com.ibm.crypto.hdwrCCA.provider.RACFInputStream");
                    argsClass = new Class[] {String.class, String.class, pwd.getClass()};
                    con = c.getConstructor(argsClass);
                    args = new Object[] {userId, location, pwd};
                    racfIn = (InputStream) con.newInstance(args);
                    debug.trace("klmapi", className, "addKeyStore", "RACF keyring created.");
            	} catch (Exception ex2) {
            	  	debug.trace("klmapi", className, "addKeyStore", ex2);
            	  	throw new KLMException(pr.getString("CTGKM0574E")+ex2.getLocalizedMessage());
            	}
            }
            try {
                // The final load reads the ring through whichever input stream was obtained, so an
                // unreadable ring stops creation before any metadata is written.
                kstemp.load(racfIn, pwd);
                debug.trace("klmapi", className, "addKeyStore", "JCECCARACFKS keystore loaded.");
             } catch (Exception ex) {
            	debug.trace("klmapi", className, "addKeyStore", ex);
                throw new KLMException(pr.getString("CTGKM0575E")+ex.getLocalizedMessage());
             }
        } else if(typelowercase.equals("jceracfks")) {
        	KeyStore kstemp = null;
        	pwd = new String("password").toCharArray();
        	String racfLocation = "safkeyring://"+userId+"/"+location;
        	debug.trace("klmapi", className, "addKeyStore", "RACF type key store location=" + racfLocation);
            InputStream racfIn;
            try {
               kstemp = java.security.KeyStore.getInstance("JCERACFKS", TKLMUtil.DEFAULT_KEY_STORE_PROVIDER);
               racfIn = null;
            } catch (NoSuchProviderException ex) {
            	debug.trace("klmapi", className, "addKeyStore", ex);
            	throw new KLMException(pr.getString("CTGKM0576E"));            
            } catch (Exception ex) {
            	debug.trace("klmapi", className, "addKeyStore", ex);
            	throw new KLMException(pr.getString("CTGKM0577E"));
            }
            try {
               Class c = Class.forName("com.ibm.crypto.provider.RACFInputStream");
               Class[] argsClass = new Class[] {String.class, String.class, pwd.getClass()};
               Constructor con = c.getConstructor(argsClass);
               Object [] args = new Object[] {userId, location, pwd};
               racfIn = (InputStream) con.newInstance(args);
            } catch (Exception ex) {
            	debug.trace("klmapi", className, "addKeyStore", ex);
            	//try creating the keyring if it doesnt exist
            	debug.trace("klmapi", className, "addKeyStore", "Try to create a RACF key ring");
            	try {
            		Class c = Class.forName("com.ibm.crypto.provider.RACFOutputStream");
            	    Class[] argsClass = new Class[] {String.class, String.class, pwd.getClass()};
            	    Constructor con = c.getConstructor(argsClass);
            	    Object [] args = new Object[] {userId, location, pwd};
            	    OutputStream os = (OutputStream) con.newInstance(args);
            	    kstemp.load(null, pwd);
                    kstemp.store(os, pwd);
            		c = Class.forName("com.ibm.crypto.provider.RACFInputStream");
                    argsClass = new Class[] {String.class, String.class, pwd.getClass()};
                    con = c.getConstructor(argsClass);
                    args = new Object[] {userId, location, pwd};
                    racfIn = (InputStream) con.newInstance(args);
                    debug.trace("klmapi", className, "addKeyStore", "RACF keyring created.");
            	} catch (Exception ex2) {
            	  	debug.trace("klmapi", className, "addKeyStore", ex2);
            	  	throw new KLMException(pr.getString("CTGKM0578E")+ex2.getLocalizedMessage());
            	}
            }
            try {
                kstemp.load(racfIn, pwd);
                debug.trace("klmapi", className, "addKeyStore", "JCERACFKS keystore loaded.");
             } catch (Exception ex) {
            	debug.trace("klmapi", className, "addKeyStore", ex);
                throw new KLMException(pr.getString("CTGKM0579E")+ex.getLocalizedMessage());
             }
        } else { //type not RACF
            KeyStore kstemp = null;
            String providerName = null;
            // Of the non-ring types, only jceccaks uses its own provider name; every other type
            // goes through TKLMUtil.DEFAULT_KEY_STORE_PROVIDER.
            if (typelowercase.equals("jceccaks")) {
                providerName = "IBMJCECCA";
            } else {
                providerName = TKLMUtil.DEFAULT_KEY_STORE_PROVIDER;
            }
            try {
                kstemp = KeyStore.getInstance(type, providerName);
            } catch (NoSuchProviderException ex) {
            	debug.trace("klmapi", className, "addKeyStore", ex);
                throw new KLMException("CTGKM0551E", new Object[]{"JCECCAKS"});
            } catch (Exception ex) {
            	debug.trace("klmapi", className, "addKeyStore", ex);
                throw new KLMException("CTGKM0552E", new Object[]{"JCECCAKS"});
            }
    
            // A relative location is resolved against TKLM_ROOT; for example, "keys/a.jceks"
            // becomes TKLM_ROOT/keys/a.jceks. The location variable is overwritten, so the
            // absolute path is what gets stored in metadata.
            File file = new File(location);
            if (file.isAbsolute() == false) {
                String tklmHome = TKLMUtil.TKLM_ROOT;
                debug.trace("klmapi", className, "addKeyStore", "file is not absolute, we base it on tklm home directory, which is " + tklmHome);
                File temp = new File(tklmHome, location);
                location = temp.getAbsolutePath();
                debug.trace("klmapi", className, "addKeyStore", "will create keystore file at " + location);
                file = new File(location);
            }
            if (!file.exists()) {
                String tklmHome = TKLMUtil.TKLM_ROOT;
                File tklmKeyStore = new File(tklmHome, "tklmKeystore.jceks");
                String tklmKeyStoreLocation = tklmKeyStore.getAbsolutePath();
                debug.trace("klmapi", className, "addKeyStore", "tklm internal keystore is " + tklmKeyStoreLocation);
                // A new file is refused when its path matches the server's internal
                // tklmKeystore.jceks under TKLM_ROOT. The comparison ignores case, so
                // "TKLMKEYSTORE.JCEKS" there is refused too.
                if (tklmKeyStoreLocation.equalsIgnoreCase(file.getAbsolutePath())) {
                    throw new KLMException("CTGKM3044E", new Object[]{file.getAbsoluteFile()});
                }
                debug.trace("klmapi", className, "addKeyStore", "file does not exist");
    
                debug.trace("klmapi", className, "addKeyStore", location + ", does not exist, create a new key store");
                try {
                    // load(null, pwd) starts an empty keystore, store writes it to the new file,
                    // and loading it back from the file confirms the file can be read with the
                    // same password.
                    kstemp.load(null, pwd);
                    OutputStream fos = null;
                    fos = new FileOutputStream(location);
                    kstemp.store(fos, pwd);
                    FileInputStream fis = new FileInputStream(location);
                    kstemp.load(fis, pwd);
                } catch (Exception ex) {
                	debug.trace("klmapi", className, "addKeyStore", ex);
                    if (audit.isOn("key_management", "failure")) {
                    	MgmtKey_Event event = new MgmtKey_Event(this, "createKeyStore", user, false, pr2.getString("keyStoreName") + ":" + name, location);
            			event.setAuditMsg(pr.getString("CTGKM0504E") + " " + ex.getLocalizedMessage());
            			audit.record(event);
                    }
                    throw new KLMException(pr.getString("CTGKM0504E") + " " + ex.getLocalizedMessage());
                }
            } else {
                debug.trace("klmapi", className, "addKeyStore", "found " + location);
                try {
                    // An existing file is left unchanged: it is only loaded, using the lowercased
                    // type with the platform's default provider lookup, to confirm that its format
                    // and password match. Any failure is audited and reported with the exception
                    // text.
                    KeyStore tmpks = KeyStore.getInstance(typelowercase);
                    tmpks.load(new FileInputStream(location), pwd);
                } catch (Exception ex) {
                	debug.trace("klmapi", className, "addKeyStore", ex);
                    if (audit.isOn("key_management", "failure")) {
                    	MgmtKey_Event event = new MgmtKey_Event(this, "createKeyStore", user, false, pr2.getString("keyStoreName") + ":" + name, location);
            			event.setAuditMsg(pr.getString("CTGKM0505E") + ": " + ex.getLocalizedMessage());
            			audit.record(event);
                    }
                    throw new KLMException(pr.getString("CTGKM0505E") + ": " + ex.getLocalizedMessage());
                }
            }
        }
        // The descriptor gets null as its first argument and the current pwd. For key-ring types
        // that is the fixed array, not the caller's password; location is the absolute path for
        // files.
        ks = new KLMKeyStore(null, location, pwd, type, name, userId);

        try {
            // Metadata is created first and config.keystore.name is set to the trimmed name
            // second. A KLMException from either step is audited with its own message and
            // rethrown.
            store.createKeyStoreMeta(ks);
            updateKeyStoreConfigSetting(name);
        } catch (KLMException ex) {
            debug.trace("klmapi", className, "addKeyStore", ex);
            if (audit.isOn("key_management", "failure")) {
            	MgmtKey_Event event = new MgmtKey_Event(this, "createKeyStore", user, false, pr2.getString("keyStoreName") + ": " + name, location);
    			event.setAuditMsg(ex.getLocalizedMessage());
    			audit.record(event);
            }
            throw ex;
        }

        debug.exit("klmapi", className, "addKeyStore");
        // Success is audited only after both writes. The message is the resolved success text with
        // the keystore name appended.
        if (audit.isOn("key_management", "success")) {
        	MgmtKey_Event event = new MgmtKey_Event(this, "createKeyStore", user, true, pr2.getString("keyStoreName") + ": " + name, location);
			event.setAuditMsg(pr.getString("CTGKM0500I") + name);
			audit.record(event);
        }
        return ks;
    }

    @Override
    public KLMKeyStore addKeyStore(KLMUserSession user, String location,
    		String type, char[] pwd, String name, String userId) throws KLMException {
    	debug.serviceEntry("klmapi", className, "addKeyStore(KLMUserSession, String, String, char[], String, String)");
    	// The permission check uses the Keystore operation on a fresh KLMConfig. If it passes, the
    	// full creation path runs with the caller's name and userId.
    	authService.checkPermission(user, KLMOperation.Keystore, new KLMConfig());
    	KLMKeyStore store = addKeyStore(location, type, pwd, name, userId);
    	debug.serviceExit("klmapi", className, "addKeyStore(KLMUserSession, String, String, char[], String, String)");
    	return store;
    }

    /**
     * Update attribute "config.keystore.name".
     *
     * @param keyStoreName
     */
    private void updateKeyStoreConfigSetting(String keyStoreName)
            throws KLMException {
        // A new ConfigServiceImpl is created for each call, and the name is written under
        // ATTRIBUTE_KEYSTORE_NAME.
        ConfigServiceImpl configSvc = new ConfigServiceImpl();
        configSvc.updateConfig(KeyStoreServiceImpl.ATTRIBUTE_KEYSTORE_NAME, keyStoreName);
    }

    @Override
    public KLMKeyStore generateKeyStore(KLMUserSession user, String URL,
            String type, char[] pwd) throws KLMException {        
        // This method is not implemented: every call throws, with the method name as the message
        // argument.
        throw new KLMException(KeyStoreServiceImpl.EXCPT_METHOD_NOT_IMPLEMENTED, new Object[] {"generateKeyStore"});
    }

    @Override
    public KLMKeyStore generateKeyStore(KLMUserSession user, String URL,
            String type, char[] pwd, String name) throws KLMException {
        throw new KLMException(KeyStoreServiceImpl.EXCPT_METHOD_NOT_IMPLEMENTED, new Object[] {"generateKeyStore"});
    }
    
    
    /**
     * This listing skips the permission check and is what addKeyStore uses to enforce the
     * single-keystore rule. A null array from the store gives an empty ArrayList. Otherwise the
     * result is Arrays.asList over the array, a fixed-size list whose add or remove throws
     * UnsupportedOperationException.
     */
    public Collection<KLMKeyStore> listKeyStores() throws KLMException {
        debug.serviceEntry("klmapi", className, "listKeyStores");
        APIUtil.getCallerId();
        try {
            Collection<KLMKeyStore> result = new ArrayList<KLMKeyStore>();
            KLMKeyStore[] storeList = this.store.searchAllKeyStoreMeta();
            if (storeList != null) {
                result = Arrays.asList(storeList);
            }
            return result;
        } catch (KLMException ex) {
			debug.trace("klmapi", className, "listKeyStores", ex);
			throw ex;
        } finally {
            // The exit trace sits in finally, so it is written on both the return path and the
            // rethrow path.
            debug.serviceExit("klmapi", className, "listKeyStores");
        }
    }
    
    
    
    @Override
    public Collection<KLMKeyStore> listKeyStores(KLMUserSession user)
            throws KLMException {
        debug.serviceEntry("klmapi", className, "listKeyStores");
        // Permission is checked before delegating, so an unauthorized session never reaches the
        // data store.
        authService.checkPermission(user, KLMOperation.Keystore, new KLMConfig());
        Collection<KLMKeyStore> stores = listKeyStores();
        debug.serviceExit("klmapi", className, "listKeyStores");
        return stores;
    }
    
    @Override
	public Collection<KLMKeyStore> getKeyStoresInfo(KLMUserSession user)
			throws KLMException {
    	debug.serviceEntry("klmapi", className, "getKeyStoreInfo");
        // This method checks Keystore_List rather than Keystore. It returns new descriptors
        // carrying only name and type, so the location, password and uuid of each stored row stay
        // inside the service.
        authService.checkPermission(user, KLMOperation.Keystore_List, new KLMConfig());
        Collection<KLMKeyStore> col = listKeyStores();
        ArrayList<KLMKeyStore> result = new ArrayList<KLMKeyStore>();
        Iterator it = col.iterator();
        while(it.hasNext()){
        	KLMKeyStore keyStore = (KLMKeyStore)it.next();
        	KLMKeyStore keyStoreInfo = new KLMKeyStore();
        	keyStoreInfo.setKeyStoreName(keyStore.getKeyStoreName());
        	keyStoreInfo.setKeyStoreType(keyStore.getKeyStoreType());
        	result.add(keyStoreInfo);
        	debug.trace("klmapi", className, "getKeyStoreInfo", "get a keystore info"+keyStoreInfo);
        }
        debug.serviceExit("klmapi", className, "getKeyStoreInfo");
        return result;
	}
    
    /**
     * The unchecked lookup by name returns whatever getKeyStoreMeta returns. The callers here
     * treat null as "no such keystore", and exceptions are traced and rethrown.
     */
    public KLMKeyStore getKeyStoreByName(String name) throws KLMException {
        debug.serviceEntry("klmapi", className, "getKeyStoreByName");
        APIUtil.getCallerId();
        KLMKeyStore ks = null;
        try {
            ks = this.store.getKeyStoreMeta(name);
        } catch (KLMException ex) {
            debug.trace("klmapi", className, "getKeyStoreByName", ex);
            throw ex;
        }
        debug.serviceExit("klmapi", className, "getKeyStoreByName");
        return ks;
    }

    @Override
    public KLMKeyStore getKeyStoreByName(KLMUserSession user, String name)
            throws KLMException {
        debug.serviceEntry("klmapi", className, "getKeyStoreByName");
        authService.checkPermission(user, KLMOperation.Keystore, new KLMConfig());
        KLMKeyStore store = getKeyStoreByName(name);
        debug.serviceExit("klmapi", className, "getKeyStoreByName");
        return store;
    }

    /**
     * This looks up a keystore by uuid without a permission check; exceptions from lookupKeyStore
     * propagate without a trace entry.
     */
    public KLMKeyStore getKeyStoreByUuid(String uuid) throws KLMException {
        debug.serviceEntry("klmapi", className, "getKeyStoreByUuid");
        APIUtil.getCallerId();

        KLMKeyStore result = null;
        result = this.store.lookupKeyStore(uuid);
        debug.serviceExit("klmapi", className, "getKeyStoreByUuid");
        return result;
    }

    @Override
    public KLMKeyStore getKeyStoreByUuid(KLMUserSession user, String uuid)
            throws KLMException {
        debug.serviceEntry("klmapi", className, "getKeyStoreByUuid");
        authService.checkPermission(user, KLMOperation.Keystore, new KLMConfig());
        KLMKeyStore store = getKeyStoreByUuid(uuid);
        debug.serviceExit("klmapi", className, "getKeyStoreByUuid");
        return store;
    }

    @Override
    public boolean deleteKeyStore(KLMUserSession user, KLMKeyStore keystore)
            throws KLMException {
        // This method is not implemented and always throws.
        throw new KLMException(KeyStoreServiceImpl.EXCPT_METHOD_NOT_IMPLEMENTED, new Object[] {"deleteKeyStore"});
    }

    @Override
    public void refreshKeyStore(KLMUserSession user, KLMKeyStore keystore)
            throws KLMException {
        // This method is not implemented and always throws.
        throw new KLMException(KeyStoreServiceImpl.EXCPT_METHOD_NOT_IMPLEMENTED, new Object[] {"refreshKeyStore"});
    }

    @Override
    public void saveKeyStore(KLMUserSession user, KLMKeyStore keystore)
            throws KLMException {
        // This method is not implemented and always throws.
        throw new KLMException(KeyStoreServiceImpl.EXCPT_METHOD_NOT_IMPLEMENTED, new Object[] {"saveKeyStore"});
    }

    /**
     * The rename runs in this order: the old name must exist, the new name must be at most 64
     * characters and unused, the metadata is updated by uuid, and then config.keystore.name
     * follows. Every failure except the length check is audited against oldName.
     */
    private void renameKeyStore(String oldName, String newName) throws KLMException {
        debug.entry("klmapi", className, "renameKeystore");
        APIUtil.getCallerId();
        KLMKeyStore klmKeyStore = null;
        debug.trace("klmapi", className, "renameKeystore", "get keystore meta with old name" + oldName);
        try {
            klmKeyStore = this.store.getKeyStoreMeta(oldName);
        } catch (TklmDataStoreException ex) {
        	debug.trace("klmapi", className, "renameKeyStore", ex);
            APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreMetaData", null, oldName, ex);
            throw ex;
        }
        if (klmKeyStore == null) {
            KLMException ex = new KLMException("CTGKM0558E", new Object[]{oldName});
            APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreMetaData", null, oldName, ex);
            throw ex;
        }

        // Unlike addKeyStore, newName is not trimmed, so surrounding spaces count toward the
        // 64-character limit and are stored as given.
        if (newName.length() > 64) {
            throw new KLMException("CTGKM0528E");
        }

        String uuid = klmKeyStore.getKeyStoreUuid();
        debug.trace("klmapi", className, "renameKeystore", "old keystore is " + klmKeyStore);

        KLMKeyStore temp = null;
        try {
        	debug.trace("klmapi", className, "renameKeyStore", "check if new keystore name is in database: " + newName);
            temp = this.store.getKeyStoreMeta(newName);
        } catch (TklmDataStoreException ex) {
        	debug.trace("klmapi", className, "renameKeyStore", ex);
            APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreMetaData", null, oldName, ex);
            throw ex;
        }
        debug.trace("klmapi", className, "renameKeystore", "keystore get keystore meta");
        if (temp != null) {
            KLMException ex = new KLMException("CTGKM0503E");
        	debug.trace("klmapi", className, "renameKeyStore", ex);
            APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreMetaData", null, oldName, ex);
            throw ex;
        }
        debug.trace("klmapi", className, "renameKeystore", "store.getKeyStoreMeta(newName) return null");
        KLMKeyStore keyStoreTemplate = new KLMKeyStore();
        // The update template holds only the version read above and the new name; the uuid from
        // the old row selects the row to change.
        keyStoreTemplate.setVersion(klmKeyStore.getVersion());
        keyStoreTemplate.setKeyStoreName(newName);
        debug.trace("klmapi", className, "renameKeyStore", "calling store API to update keystore meta data, template is " + klmKeyStore);
        try {
            this.store.updateKeyStoreMeta(uuid, keyStoreTemplate);
        } catch (TklmDataStoreException ex) {
        	debug.trace("klmapi", className, "renameKeyStore", ex);
            APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreMetaData", null, oldName, ex);
            throw ex;
        }
        // the new keystore name also has to be set in the configuration
        try {
            // The config attribute is rewritten only when it currently equals oldName exactly. A
            // null attribute or one naming another keystore is left alone.
            ConfigServiceImpl configService = new ConfigServiceImpl();
            String configksname = (String) configService.getAttributeValue(ATTRIBUTE_KEYSTORE_NAME);
            if (configksname != null) {
            	debug.trace("klmapi", className, "renameKeyStore", "find config.keystore.name=" + configksname);
                if (configksname.equals(oldName)) { //if old name is equal to config setting
                	debug.trace("klmapi", className, "renameKeyStore", "update config.keystore.name to be " + newName);
                    configService.updateConfig(ATTRIBUTE_KEYSTORE_NAME, newName);
                }
            }
        } // if the configuration could not be updated, change the keystore name back to the old name.
         catch (KLMException ex) {
        	debug.trace("klmapi", className, "renameKeyStore", ex);
            // If the config step fails, the metadata name is set back to oldName using the same
            // template and version. A failure of that rollback is only traced; the original config
            // exception is audited and wrapped in CTGKM0581E.
            try {
            	debug.trace("klmapi", className, "renameKeyStore", "change name back to old name");
                keyStoreTemplate.setKeyStoreName(oldName);
                this.store.updateKeyStoreMeta(uuid, keyStoreTemplate);
            } catch (TklmDataStoreException ex2) {
            	debug.trace("klmapi", className, "renameKeyStore", ex2);
            }
            APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreMetaData", null, oldName, ex);
            throw new KLMException("CTGKM0581E", ex);
        }
        // Success is audited with newName as the object and oldName as the detail.
        APIUtil.auditKeyMgmtEventSuccess(this, "modifyKeyStoreMetaData", newName, oldName);
        debug.exit("klmapi", className, "renameKeystore");

    }

    @Override
    public void renameKeyStore(KLMUserSession user, String oldName, String newName)
            throws KLMException {
        debug.serviceEntry("klmapi", className, "renameKeyStore");
        // Permission is checked, then the private rename runs. There is no lock here, unlike
        // removeKeyStore.
        authService.checkPermission(user, KLMOperation.Keystore, new KLMConfig());
        renameKeyStore(oldName, newName);
        debug.serviceExit("klmapi", className, "renameKeyStore");
    }

    /**
     *  Internal function that does 'changePassword' operation.
     */
    private void changePassword(String keyStore, char[] oldPwd, char[] newPwd)
            throws KLMException {
        // The name is wrapped in an otherwise empty descriptor, so the descriptor overload
        // resolves the keystore by name rather than by uuid.
        KLMKeyStore klmStore = new KLMKeyStore();
        klmStore.setKeyStoreName(keyStore);
        changePassword(klmStore, oldPwd, newPwd);
    }

    @Override
    public void changePassword(KLMUserSession user, String keyStore, char[] oldPwd,
            char[] newPwd) throws KLMException {
        debug.serviceEntry("klmapi", className, "changePassword");
        authService.checkPermission(user, KLMOperation.Keystore, new KLMConfig());
        // Permission is checked, then the name-based path runs. That path ends by blanking the
        // caller's newPwd array on success.
        changePassword(keyStore, oldPwd, newPwd);
        debug.serviceExit("klmapi", className, "changePassword");
    }

    @Override
    public void changePassword(KLMUserSession user, KLMKeyStore keyStore, char[] oldPwd,
    		char[] newPwd) throws KLMException {
    		
    	}
    
    /**
     *  Internal function that does 'changePassword' operation. This function send audit event too.
     *
     *  @param keyStore the KLMKeystore keystore entity which needs to change its password.
     *  @param oldPwd old password.
     *  @param newPwd new password.
     */
    private void changePassword(KLMKeyStore keyStore, char[] oldPwd,
            char[] newPwd) throws KLMException {
        // The keystore is resolved by name when the descriptor has one, and by uuid only when the
        // name is null. When both are null, or the lookup finds nothing, the failure is audited
        // against the descriptor's toString.
        debug.entry("klmapi", className, "changePassword");
        if(keyStore == null) 
            throw new KLMException("CTGKM0502E");
        String storeName = keyStore.getKeyStoreName();
        KLMKeyStore klmStore = null;
        if (storeName == null) {
            String uuid = null;
            uuid = keyStore.getKeyStoreUuid();
            if (uuid == null) {
                KLMException ex = new KLMException("CTGKM0524E");
                APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStorePassword", null, keyStore.toString(), ex);
                throw ex;
            }
            klmStore = null;
            try {
                klmStore = this.store.lookupKeyStore(uuid);
            } catch (TklmDataStoreException ex) {
            	debug.trace("klmapi", className, "changePassword", ex);
                APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStorePassword", null, keyStore.toString(), ex);
                throw ex;
            }
            if (klmStore == null) {
                KLMException ex = new KLMException("CTGKM0558E", new Object[]{uuid});
                APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStorePassword", null, keyStore.toString(), ex);
                throw ex;
            }
        } else {
            try {
                klmStore = this.store.getKeyStoreMeta(storeName);
            } catch (TklmDataStoreException ex) {
            	debug.trace("klmapi", className, "changePassword", ex);
                APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStorePassword", null, keyStore.toString(), ex);
                throw ex;
            }

            if (klmStore == null) {
                KLMException ex = new KLMException("CTGKM0558E", new Object[]{storeName});
                APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStorePassword", null, keyStore.toString(), ex);
                throw ex;
            }
        }
        debug.trace("klmapi", className, "changePassword", "Calling ksinterface to change password");
        try {
            // The keystore itself is re-keyed before its metadata. Any exception here is wrapped,
            // audited and rethrown, and the metadata row is not touched.
            this.ks.changePassword(klmStore.getKeyStoreName(), oldPwd, newPwd);
        } catch (Exception ex) {
            debug.trace("klmapi", className, "changePassword", ex);
            KLMException ex2 = new KLMException("CTGKM0581E", ex);
            APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStorePassword", null, keyStore.toString(), ex2);
            throw ex2;
        }
        try {
            // The template carries only the stored version and the new password, and the row is
            // addressed by the resolved uuid.
            KLMKeyStore storeTemplate = new KLMKeyStore();
            storeTemplate.setVersion(klmStore.getVersion());
            storeTemplate.setKeyStorePwd(newPwd);
            debug.trace("klmapi", className, "changePassword", "Calling store API to change password, template is " + storeTemplate);
            this.store.updateKeyStoreMeta(klmStore.getKeyStoreUuid(), storeTemplate);
        } catch (TklmDataStoreException ex) {
            debug.trace("klmapi", className, "changePassword", ex);
            APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStorePassword", null, keyStore.toString(), ex);
            throw ex;
        }

        // After both updates succeed, the caller's newPwd array is overwritten with spaces, so the
        // caller sees it changed. On any failure path above the array is left as passed.
        for (int i=0; i < newPwd.length; i++) {
            newPwd[i]=' ';
        }
        APIUtil.auditKeyMgmtEventSuccess(this, "modifyKeyStorePassword", null, keyStore.toString());
        debug.exit("klmapi", className, "changePassword");
    }

    @Override
    public void importKeyStore(KLMUserSession user, String URL, String type,
            char[] pwd) throws KLMException {
       	// This method is not implemented and always throws.
       	throw new KLMException(KeyStoreServiceImpl.EXCPT_METHOD_NOT_IMPLEMENTED, new Object[] {"importKeyStore"});
    }

    @Override
    public void importKeyStore(KLMUserSession user, String URL, String type,
            char[] pwd, String name) throws KLMException {
    	// This method is not implemented and always throws.
    	throw new KLMException(KeyStoreServiceImpl.EXCPT_METHOD_NOT_IMPLEMENTED, new Object[] {"importKeyStore"});
    }

    /**
     * Delete the specified keystore. This function is used internally.
     *
     * All key groups will be deleted as well.
     *
     * Input needs to contain the keystore name.
     *
     * @param klmStore keystore descriptor used to delete a keystore.
     * @return restartRequired if true, then the server need to restart.
     */
    private boolean removeKeyStore(KLMKeyStore klmStore) throws KLMException {
        // Removal runs in this order: the descriptor is checked, the row is resolved through
        // APIUtil.getKeyStore, metadata is deleted, the config.keystore.name entry is deleted, and
        // then key groups are deleted. Any KLMException in the outer try is audited as a
        // deleteKeyStore failure and rethrown.
        debug.entry("klmapi", className, "removeKeyStore");
        try {
            if (klmStore == null) {
                throw new KLMException("CTGKM0523E");
            }
            String storeName = klmStore.getKeyStoreName();
            KLMKeyStore result = null;
            if(storeName == null) throw new KLMException("CTGKM0518E");
            result = APIUtil.getKeyStore(this.store, klmStore);
            // The name is taken from the resolved row rather than the input, so the stored
            // spelling is what gets deleted and audited.
            storeName = result.getKeyStoreName();
            debug.trace("klmapi", className, "removeKeyStore", "calling DataStore API to remove keystore info from DB");
            try {
                this.store.deleteKeyStoreMeta(storeName);
            } catch (TklmDataStoreException ex) {
            	debug.trace("klmapi", className, "removeKeyStore", ex);
                throw ex;
            }

            //delete entry in config
            debug.trace("klmapi", className, "deleteKeyStore", "Deleting the keystore entry in the configuration file");
            ConfigServiceImpl configSvc = new ConfigServiceImpl();
            boolean restartRequired = false;
            // restartRequired is whatever deleteConfigEntry reports, and it stays false when the
            // entry is absent.
            if (configSvc.getConfigEntry(ATTRIBUTE_KEYSTORE_NAME) != null) {
                restartRequired = configSvc.deleteConfigEntry(ATTRIBUTE_KEYSTORE_NAME);
            }

            GroupServiceImpl groupSvc = new GroupServiceImpl();
            // Each group of the KEY type returned by getGroups is deleted in turn. A failing
            // delete is traced and the loop goes on, so one bad group neither stops the rest nor
            // fails the removal.
            Collection groups = groupSvc.getGroups(KLMGroup.GROUP_TYPE.KEY.getGroupType());
            if (groups != null) {
                Iterator it = groups.iterator();
                while (it.hasNext()) {
                    try {
                        String uuid = ((KLMGroup) it.next()).getUuid();
                        debug.trace("klmapi", className, "removeKeyStore", "delete key group"+ uuid);
                        groupSvc.deleteGroup(uuid);
                    } catch (KLMException ex) {
                    	debug.trace("klmapi", className, "removeKeyStore", ex);
                    }
                }
            }
            APIUtil.auditKeyMgmtEventSuccess(this, "deleteKeyStore", null, storeName);
            return restartRequired;
        } catch (KLMException e) {
            // When the descriptor itself is null, the failure event gets null as its object
            // string.
            APIUtil.auditKeyMgmtEventFailure(this, "deleteKeyStore", null, (klmStore==null?null:klmStore.toString()), e);
            throw e;
        } finally {
            debug.exit("klmapi", className, "removeKeyStore");
        }
    }

    @Override
    public boolean removeKeyStore(KLMUserSession user, KLMKeyStore klmStore)
            throws KLMException {
        debug.serviceEntry("klmapi", className, "removeKeyStore(KLMUserSession, KLMKeyStore");
        authService.checkPermission(user, KLMOperation.Keystore, new KLMConfig());
        // The four locks are requested in a fixed order and released in reverse order in finally,
        // so they are freed even if removal throws. tryLocks sits outside the try, so if it
        // throws, no unlock runs.
        KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.configWriteLock, 
        		KLMLock.groupWriteLock, KLMLock.keyCertWriteLock});
        boolean result = false;
        try{
        result = removeKeyStore(klmStore);
        }
        finally{
    	KLMLock.unlock(new KLMLock[]{KLMLock.keyCertWriteLock, KLMLock.groupWriteLock,
    			KLMLock.configWriteLock, KLMLock.backupRestoreReadLock});
        }
        debug.serviceExit("klmapi", className, "removeKeyStore(KLMUserSession, KLMKeyStore");
        return result;
    }
    
    /**
     * This maps each lowercase type name to the names of the attributes it requires ("location" or
     * "userid"). It is filled once in the static block and only read afterwards.
     */
    private static final Map<String, Set<String>> validTypes;

    static {
	// "jceks" is always present. When os.name starts with "z/OS", and does not start with "i5"
	// ignoring case, jceccaks, jceccaracfks and jceracfks are added too. On any other system the
	// table holds jceks alone, and jceks and jceccaks share one set instance.
	String osName = System.getProperty("os.name");
	boolean isPlatformzOS = osName.startsWith("z/OS");
	boolean isPlatformOs400 = osName.toLowerCase().startsWith("i5");
	validTypes = new HashMap<String, Set<String>>(7);
	Set<String> locationRequired = new HashSet<String>(1);
	locationRequired.add("location");
	validTypes.put("jceks", locationRequired);
	if (!isPlatformOs400) {
	    if (isPlatformzOS) {
		Set<String> useridRequired = new HashSet<String>(1);
		useridRequired.add("userid");
		validTypes.put("jceccaks", locationRequired);
		validTypes.put("jceccaracfks", useridRequired);
		validTypes.put("jceracfks", useridRequired);

	    }
	}
    }

    @Override
    public Set<String> getValidKeyStoreTypes(KLMUserSession user) {
        debug.serviceEntry("klmapi", className, "getValidKeyStoreTypes");
        // The key-set view is copied into a new HashSet, which is serializable, and callers get a
        // copy they can change without touching the static table.
        Set<String> nonSerializableSet = validTypes.keySet();
        Set<String> serializableSet = new HashSet<String>(nonSerializableSet.size());
        serializableSet.addAll(nonSerializableSet);
        debug.serviceExit("klmapi", className, "getValidKeyStoreTypes");
        return serializableSet;
    }

    @Override
    public void validateKeyStoreType(KLMUserSession user, String type,
            String location, String userId) throws KLMException {
        debug.serviceEntry("klmapi", className, "validateKeyStoreType");
        authService.checkPermission(user, KLMOperation.Keystore, new KLMConfig());
    	// The lookup is case-sensitive, so "JCEKS" is rejected here even though addKeyStore
    	// lowercases the type for its own branches.
    	if (!validTypes.containsKey(type)) {
	    throw new KLMException("CTGKM0512E", new Object[]{type});
	}
	
	Set<String> requiredAttr = validTypes.get(type);
	
	boolean isLocationRequired = requiredAttr.contains("location");
	boolean isUseridRequired   = requiredAttr.contains("userid");
	
	// A location that is empty after trimming counts as missing, while userId is checked for
	// length 0 without trimming, so "  " passes as a userId.
	if ((isLocationRequired) && ((location == null)||(location.trim().length() == 0))){
	    throw new KLMException("CTGKM0510E");
	}
	
	if (isUseridRequired && ((userId == null) || (userId.length() == 0))){
	    throw new KLMException("CTGKM0511E");
	}
        debug.serviceExit("klmapi", className, "validateKeyStoreType");
	
    }
    
    /**
     * On z/OS 1.9 with a JCERACFKS key store, or a JCECCARACFKS key store when CCA is not used,
     * sets the key size of the template to 1024.
     * 
     * keystore keystore to extract type from
     * template key template to modify
     * useCCA whether CCA is used
     */

private void modifyKeyTemplateForZOS(KLMKeyStore keystore, KLMKeyTemplate template, boolean useCCA) throws KLMException {
    	
    	// The key size changes only when os.name, os.version, the template and the keystore are
    	// all non-null, and os.version and os.name equal the two strings tested, ignoring case.
    	// The type is re-read from stored metadata by keystore name rather than taken from the
    	// descriptor; JCERACFKS, or JCECCARACFKS without useCCA, gets 1024, and anything else
    	// keeps the template's key size.
    	debug.serviceEntry("klmapi", className, "modifyKeyTemplateForZOS");
    	
    	String OSVersion=System.getProperty("os.version");
    	String OSName = System.getProperty("os.name");
    	
    	debug.trace("klmapi", className, "modifyKeyTemplateForZOS", "OS Version: " + OSVersion); 
    	debug.trace("klmapi", className, "modifyKeyTemplateForZOS", "OS Name: " + OSName);

    	if(OSName != null && (OSVersion != null && template  != null && keystore != null) ){
    	    if(OSVersion.equalsIgnoreCase("01.09.00") && OSName.equalsIgnoreCase("z/OS")){
    	    	DataStoreLocal store = APIUtil.getDataStore();
    	    	KLMKeyStore klms;
    	    	
    	    	String keyStoreType =null;
    	    	
    	    	if(keystore != null){
    	    		debug.trace("klmapi", className, "modifyKeyTemplateForZOS", "Searching for metadata for keystore: " + keystore.getKeyStoreName());
    	    		// When no metadata row matches, keyStoreType stays null. Both equalsIgnoreCase
    	    		// tests below are then false, so the template keeps its size.
    	    		klms = store.getKeyStoreMeta(keystore.getKeyStoreName());
    	    		
    	    		if(klms != null){
    	    			keyStoreType = klms.getKeyStoreType();
    	    		}
    	    		else{
    	    			debug.trace("klmapi", className, "modifyKeyTemplateForZOS", "Keystore metadata is null");
    	    		}
    	    	}
    	    	else{
    	    		debug.trace("klmapi", className, "modifyKeyTemplateForZOS", "Keystore is null");
    	    	}   
    	    	
    	    	debug.trace("klmapi", className, "modifyKeyTemplateForZOS", "useCCA: "+ useCCA);
    	    	debug.trace("klmapi", className, "modifyKeyTemplateForZOS", "Keystore type: "+ keyStoreType);
    	    	
    	    	// The match ignores case, so a stored type of "jceracfks" also gets the 1024 size.
    	    	if("JCERACFKS".equalsIgnoreCase(keyStoreType)){
    	    		debug.trace("klmapi", className, "modifyKeyTemplateForZOS", "Using key size of 1024 scenerio 1");
    	    		template.setKeysize(1024);
    	    	}
    	    	else if("JCECCARACFKS".equalsIgnoreCase(keyStoreType) && !useCCA){
    	    		debug.trace("klmapi", className, "modifyKeyTemplateForZOS", "Using key size of 1024 scenerio 2");
    	    		template.setKeysize(1024);
    	    	}
    	    	else{
    	    		debug.trace("klmapi", className, "modifyKeyTemplateForZOS", "Using default key size of " + template.getKeysize());
    	    	}
    	    	debug.exit("klmapi", className, "modifyKeyTemplateForZOS");
    	    }else{
    	    	debug.trace("klmapi", className, "modifyKeyTemplateForZOS", "Using default key size of " + template.getKeysize());
    	    	debug.exit("klmapi", className, "modifyKeyTemplateForZOS");
    	    }
    	}
    	else{
    		debug.trace("klmapi", className, "modifyKeyTemplateForZOS", "Using default key size.");
    		debug.exit("klmapi", className, "modifyKeyTemplateForZOS");
    	}
    }

	/**
	 * This is the interface through which changePassword changes the keystore password. It is set
	 * once in the constructor.
	 */
	private KSKeyStoreInterface ks;
    /**
     * This is the metadata store for every lookup, create, update and delete here. addKeyStore
     * declares a local variable with the same name, so inside that method the field is reached as
     * this.store.
     */
    private DataStoreLocal store = null;
    private KMSDebug debug = APIUtil.getDebug();
    private static String className = "com.ibm.tklm.server.api.spi.impl.KeyStoreServiceImpl";
    private PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
    private PropertyResource pr2 = new PropertyResource("i18n.admin.cli.");
    private Audit audit = APIUtil.getAudit();
    /**
     * This is the caller id captured when the instance is constructed. It is the user recorded in
     * the audit events addKeyStore builds itself, whoever later calls the method.
     */
    private String user = APIUtil.getCallerId();
    private AuthorizationService authService;
    /**
     * This message key is used by every method that throws because it is not implemented; the
     * method name goes in as the message argument.
     */
    private static final String EXCPT_METHOD_NOT_IMPLEMENTED= "CTGKM0600E";
    /**
     * This is the config attribute naming the keystore. addKeyStore sets it, renameKeyStore
     * rewrites it only when it matches the old name, and removeKeyStore deletes it.
     */
    public static final String ATTRIBUTE_KEYSTORE_NAME = "config.keystore.name";
}
