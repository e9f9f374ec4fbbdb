/*
 * Loads, caches and saves Java KeyStore objects for the key server, and builds the SSL key and
 * trust managers drawn from them. Keystore records are found by name through EkmKeyManager.
 * loadKeyStoreByName then opens each store in one of three ways: as a PKCS11 hardware store,
 * through a stream class loaded by reflection, or as a file or URL. It caches the result in static
 * maps keyed by UUID and by name. getKeyStoreObj, getKLMKeyStore, loadTrustStore and
 * storeKeyStoreByName read those caches, so a store must be loaded before it can be fetched or
 * written. Key and trust managers are cached per alias, and all state is static and shared through
 * the single instance kept by getInstance.
 */
package com.ibm.tklm.keyserver.ekm.keystore;

import com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl;
import com.ibm.jsse2.IBMJSSEProvider2;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.ResourceMgmt_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.KeyStoreLoaderInterface;
import com.ibm.tklm.common.keystore.TKLMKMIPTrustManager;
import com.ibm.tklm.common.keystore.TKLMKeyManager;
import com.ibm.tklm.common.keystore.TKLMTrustManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.security.Security;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.security.auth.Subject;

/**
 * Unchecked warnings are suppressed because the caches are raw Hashtables whose values are cast on
 * every read.
 */
@SuppressWarnings("unchecked")
public class KeyStoreLoader implements KeyStoreLoaderInterface {

	/**
	 * Shared singleton; removeAll sets it back to null so the next getInstance with arguments
	 * builds a new one.
	 */
	private static KeyStoreLoader instance;

	/**
	 * Loaded KeyStore objects keyed by keystore UUID, filled only by loadKeyStoreByName.
	 */
	private static Hashtable ksMap;
	/**
	 * The same KeyStore objects keyed by the name passed to loadKeyStoreByName; getKeyStoreObj
	 * checks this map before any lookup.
	 */
	private static Hashtable ksMapName;
	/**
	 * Trust manager arrays per alias, each holding one element, either a TKLMTrustManager or a
	 * TKLMKMIPTrustManager.
	 */
	private static Hashtable tmList;
	/**
	 * Key manager arrays per alias, each holding one TKLMKeyManager created by loadKeyManagers.
	 */
	private static Hashtable kmList;
	/**
	 * Set only by the private constructor, so it stays null until getInstance has been called with
	 * arguments.
	 */
	private static Config config;
	private static KMSDebug dbg;

	private static Audit audit;
	/**
	 * KLMKeyStore records by UUID, with the password used to load them; an entry here is what
	 * marks a store as loaded.
	 */
	private static Map klmKSMap;

	public static final String ADMIN_KEYSTORE;
	public static final String LISTENER_KEYSTORE;
	static final String ADMIN_KS_NAME;
	static final String ADMIN_KS_TYPE;
	static final String ADMIN_KS_PASSWORD;
	static final String ADMIN_TS_NAME;
	static final String ADMIN_TS_TYPE;
	static final String TRANSPORT_KS_NAME;
	static final String TRANSPORT_KS_TYPE;
	static final String TRANSPORT_KS_PASSWORD;
	static final String TRANSPORT_TS_NAME;
	static final String TRANSPORT_TS_TYPE;
	static final String TAPE_KS_PROVIDER;
	static final String TAPE_KS_TYPE;
	static final String TAPE_KS_FILE;
	static final String TAPE_KS_PASSWORD;

	/**
	 * Reassigned from EkmKeyManager.getInstance() at the start of each name lookup.
	 */
	static EkmKeyManager kmgrImpl;

	/**
	 * Table read through m(i), filled once in the static initializer.
	 */
	private static final String[] strings;

	static {
		// These constants are computed at class initialization, before any instance exists.
		LISTENER_KEYSTORE = decode("");
		ADMIN_TS_TYPE = decode("");
		TAPE_KS_PROVIDER = decode("");
		TRANSPORT_KS_NAME = decode("");
		ADMIN_KEYSTORE = decode("");
		TRANSPORT_KS_TYPE = decode("");
		ADMIN_TS_NAME = decode("");
		TRANSPORT_KS_PASSWORD = decode("");
		TRANSPORT_TS_TYPE = decode("");
		TRANSPORT_TS_NAME = decode("");
		TAPE_KS_PASSWORD = decode("");
		ADMIN_KS_NAME = decode("");
		ADMIN_KS_TYPE = decode("");
		ADMIN_KS_PASSWORD = decode("");
		TAPE_KS_TYPE = decode("");
		TAPE_KS_FILE = decode("");

		// Each entry is passed through decode into the same index of strings; the loop runs over
		// the 60 slots of decoded, so this array needs at least 60 entries.
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[60];
		for (int i = 0; i < decoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		strings = decoded;

		// The capacities are only sizing hints; the tables grow as keystores and aliases are
		// added.
		ksMap = new Hashtable(3);
		ksMapName = new Hashtable(3);
		tmList = new Hashtable(2);
		kmList = new Hashtable(1);
		// The audit service is fetched once and shared by every load and store.
		audit = Audit.getInstance();
		klmKSMap = new Hashtable();
	}

	/**
	 * Reverses the character masking applied to the embedded strings.
	 */
	private static String decode(String s) {
		// XORs each character with a key chosen by its position modulo 5, so the key pattern
		// repeats every five characters; for example, the character at index 7 uses the key from
		// case 2. Since XOR undoes itself, running the result through again gives back the input.
		// The result is interned, so equal results share one String object.
		char[] cs = s.toCharArray();
		for (int j = 0; j < cs.length; j++) {
			int key;
			switch (j % 5) {
				case 0:
					key = 41;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 114;
					break;
				case 3:
					key = 28;
					break;
				default:
					key = 72;
					break;
			}
			cs[j] = (char) (cs[j] ^ key);
		}
		return new String(cs).intern();
	}

	/**
	 * Returns entry i of the table; any i outside 0 to 59 throws ArrayIndexOutOfBoundsException.
	 */
	private static String m(int i) {return strings[i];}

	@Override
	public KeyStore getKeyStoreObj(String ksName) throws Exception {

		// A hit here covers any name already loaded through loadKeyStoreByName and needs no call
		// to EkmKeyManager.
		if(KeyStoreLoader.ksMapName.containsKey(ksName)) {
			dbg.trace(m(16),m(14),m(47),(m(46)+ksName));
			return (KeyStore)KeyStoreLoader.ksMapName.get(ksName);
		}
		// On a miss, the name is resolved to its record and the KeyStore is looked up by UUID.
		// This returns null when the record exists but the store was never loaded, and throws when
		// no record exists.
		kmgrImpl = EkmKeyManager.getInstance();
		KLMKeyStore klmKS = kmgrImpl.getKeyStoreByName(ksName);
		if(klmKS == null) {
			throw new KLMException(m(13));
		}
		dbg.trace(m(16),m(14),m(47),(m(45)+klmKS.getKeyStoreUuid()));
		return (KeyStore)KeyStoreLoader.ksMap.get(klmKS.getKeyStoreUuid());

	}

	@Override
	public KLMKeyStore getKLMKeyStore(String ksName) throws Exception {
		// Returns the cached record, carrying the password set during loading, or null when the
		// name is known but the store has not been loaded.
		kmgrImpl = EkmKeyManager.getInstance();
		KLMKeyStore klmKS = kmgrImpl.getKeyStoreByName(ksName);
		if(klmKS == null) {
			throw new KLMException(m(13));
		}
		KLMKeyStore tmpKS = (KLMKeyStore) KeyStoreLoader.klmKSMap.get(klmKS.getKeyStoreUuid());

		return tmpKS;

	}

	@Override
	public void reloadKeyStore(String keyStoreAlias, char[] keyStorePassword) throws KLMException {

		KLMKeyStore klmKS = null;

		// Both a record and a loaded cache entry are required before reloading. Passing fromMemory
		// as true makes loadKeyStoreByName read the store again and replace the cached copies.
		EkmKeyManager kmgrImpl = EkmKeyManager.getInstance();
		klmKS = kmgrImpl.getKeyStoreByName(keyStoreAlias);

		if(klmKS == null) {
			throw new KLMException(m(13));
		}

		klmKS = (KLMKeyStore) KeyStoreLoader.klmKSMap.get(klmKS.getKeyStoreUuid());

		if(klmKS == null) {
			throw new KLMException(m(13));
		}

		loadKeyStoreByName(keyStoreAlias, keyStorePassword,true);

	}

	/**
	 * Overwrites the static config and debug fields; getInstance calls this only while no instance
	 * exists.
	 */
	private KeyStoreLoader(Config configuration, KMSDebug debugInstance) {
		config = configuration;
		dbg = debugInstance;
	}

	/**
	 * Only makes sure the shared instance exists; this object holds no state of its own because
	 * every field is static.
	 */
	public KeyStoreLoader() throws KLMException {
		getInstance(TKLMUtil.getConfig(), TKLMUtil.getDebug());
	}

	@Override
	public KeyStore loadKeyStore(String keyStoreAlias, char[] keyStorePassword, boolean fromMemory) throws KLMException {

		// One alias is accepted here, compared ignoring case. Its keystore name comes from a
		// config property and is then loaded by name, and every other alias throws.
		if (keyStoreAlias.equalsIgnoreCase(m(41))) 
		{
			String tapeKSFile = initProp(TAPE_KS_FILE);
			dbg.trace(m(16), m(14), m(42), tapeKSFile);
			if (tapeKSFile == null) {
				throw new KLMException(m(43));
			}
			return loadKeyStoreByName(tapeKSFile,keyStorePassword,fromMemory);            
		}
		throw new KLMException(m(40));

	}

	/**
	 * Loads a hardware keystore through the PKCS11 provider, registering the
	 * provider first if it is not yet present. The library path and password are
	 * handed to the provider through a preferences node that is cleared once the
	 * provider has been created or its creation has failed.
	 * 
	 * @param pkcs11Lib String
	 * @param password char[]
	 * @return KeyStore <Code>KeyStore</Code> to be used.
	 * @throws KLMException
	 */
	private KeyStore loadHWKeyStore(String pkcs11Lib, char[] password) throws KLMException {
		// The provider is created and registered only when no installed provider matches the m(38)
		// filter, for which Security.getProviders returns null.
		if (Security.getProviders(m(38)) == null) {
			Class prefsClass;
			try {
				prefsClass = Class.forName(m(37));
			} catch (Exception e) {
				throw new KLMException(e.toString());
			}
			// The library path and password are placed in the preferences node for that class's
			// package just long enough for the provider constructor to read them. The finally
			// block removes both keys whether the constructor returns or throws, and a failed
			// removal is only traced.
			Preferences prefs = Preferences.userNodeForPackage(prefsClass);
			prefs.put(m(36), pkcs11Lib);
			prefs.put(m(35), new String(password));
			IBMPKCS11Impl provider;
			try {
				provider = new IBMPKCS11Impl();
			} finally {
				try {
					prefs.remove(m(36));
					prefs.remove(m(35));
				} catch (Exception e) {
					dbg.trace(m(16), m(14), m(39), e);
				}
			}
			Security.addProvider(provider);
		}
		try {
			// Loading with a null stream lets the provider open the token with the password; any
			// failure becomes a KLMException built from the cause's text.
			KeyStore ks = KeyStore.getInstance(m(12));
			ks.load(null, password);
			return ks;
		} catch (Exception convertE) {
			throw new KLMException(convertE.toString());
		}
	}

	private String initProp(String propName){

		// Configuration errors in both lookups are swallowed, so a missing property gives null
		// rather than an exception. The second lookup uses a key derived from propName.
		String prop = null;
		try {
			prop = (String)config.get(propName);            
		} catch(KLMException e) {

		}
		if(prop == null){
			try {
				prop = (String)config.get(propName.substring(propName.indexOf("") + 1)); //$NON-NLS-1$
			} catch(KLMException e) {

			}
		}
		return prop;

	}

	@Override
	public TrustManager[] loadTrustManagers(String trustStoreAlias) throws KLMException {
		TrustManager[] tmg = null;
		// Managers are created once per alias and then reused, so later calls get the same array
		// object.
		Object mgrs = tmList.get(trustStoreAlias);
		if (mgrs != null) {
			dbg.trace(m(16), m(14), m(34), (m(33) + trustStoreAlias));
			if (mgrs instanceof TKLMTrustManager[]) { 
				dbg.trace(m(16), m(14), m(32), m(31));
			}
			if (mgrs instanceof TKLMKMIPTrustManager[]) {
				dbg.trace(m(16), m(14), m(32), m(30));
			}
			// The m(29) alias is paired with the KMIP trust manager both when created and when
			// returned; every other alias gets a plain TKLMTrustManager.
			if (trustStoreAlias.equals(m(29))) {
				return (TKLMKMIPTrustManager[]) mgrs;                           
			}
			return (TKLMTrustManager[]) mgrs;
		} else { 
			dbg.trace(m(16), m(14), m(34), (m(5) + trustStoreAlias));
			if (trustStoreAlias.equals(m(29))) {
				try {
					// Built with a null argument and cached before returning, so creation runs at
					// most once per alias until removeAll clears the cache.
					tmg = new TKLMKMIPTrustManager[] { new TKLMKMIPTrustManager(null) };
					tmList.put(trustStoreAlias, tmg);
					dbg.trace(m(16), m(14), m(34), m(28));
					return tmg;
				} catch (Exception e) {
					dbg.trace(m(16), m(14), m(34), e);
					throw (KLMException) new KLMException().initCause(e);
				}
			}
			try {
				tmg = new TKLMTrustManager[] { new TKLMTrustManager(null) };
				tmList.put(trustStoreAlias, tmg);
				return tmg;
			} catch (Exception e) {
				dbg.trace(m(16), m(14), m(34), e);
				throw (KLMException) new KLMException().initCause(e);
			}
		} 
	}

	@Override
	public KeyManager[] loadKeyManagers(String keyStoreAlias, char[] keyStorePassword) throws KLMException {

		String sslCertName;
		final String tag = m(27);

		dbg.entry(m(16), m(14), tag);
		try {
			// Check to see if the KeyManager has already been loaded.
			Object mgrs = kmList.get(keyStoreAlias);
			if (mgrs != null) {
				dbg.trace(m(16), m(14), tag, (m(26) + keyStoreAlias));
				return (KeyManager[]) mgrs;
			}
			// The SSL certificate name comes from configuration; if it is absent the method
			// returns null rather than throwing, so callers get no key managers.
			sslCertName = (String) config.get(m(25));
			dbg.trace(m(16), m(14), tag, (m(24) + sslCertName));
			if (sslCertName == null) {
				dbg.trace(m(16), m(14), tag, m(23));
				return null;
			}
			final CertificateOperationService service = ServiceFactory.getCertOperationService();
			final KLMCertificate sslCert = new KLMCertificate();
			sslCert.setAlias(sslCertName);
			sslCert.setDeviceType(DefaultDeviceType.SSL.ordinal()); 
			// The certificate lookup runs as the server subject. Any exception inside it becomes a
			// null result, which the check below turns into a KLMException naming the certificate.
			Subject subject = ContextManagerFactory.getInstance().getServerSubject();

			Collection certificates = (Collection) ContextManagerFactory.getInstance().runAsSpecified(subject, new PrivilegedAction() {
				public Object run() {
					Collection aliases = null;

					try {
						aliases = (Collection) service.get(sslCert);
					} catch (Exception e) {
						// exception will be thrown below when null is returned
					}

					return aliases;
				} 
			} );

			if (certificates == null || certificates.isEmpty()) {
				dbg.trace(m(16), m(14), tag, (m(22) + sslCertName));
				throw new KLMException(m(21), new Object[] {sslCertName});
			}

			dbg.trace(m(16), m(14), tag, (m(20) + keyStoreAlias));
			try {       
				// Security.addProvider ignores a provider whose name is already installed, so
				// repeated calls do not stack copies.
				Security.addProvider(new IBMJSSEProvider2());

				// The key manager is bound to the configured certificate name, and a trust manager
				// is cached under the same alias so a later loadTrustManagers call for that alias
				// returns it.
				TKLMKeyManager[] kmgr = {new TKLMKeyManager(null, keyStorePassword,sslCertName)};

				kmList.put(keyStoreAlias, kmgr);

				TKLMTrustManager[] tmgr = { new TKLMTrustManager(null) };
				tmList.put(keyStoreAlias, tmgr);

				return kmgr;
			} catch (Exception ex) {
				dbg.trace(m(16), m(14), tag, ex);
				String msg = ex.getLocalizedMessage();
				if(msg == null){
					throw (KLMException) new KLMException().initCause(ex);
				} else {
					throw (KLMException) new KLMException(msg).initCause(ex);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			dbg.trace(m(16), m(14), tag, ex);
			throw new KLMException(ex);
		} 
	}   

	@Override
	public KeyStore loadTrustStore(String trustStoreAlias)  throws KLMException {

		// Each accepted alias maps to a pair of property names; m(41) and m(29) share the tape
		// pair, and anything else throws.
		if(trustStoreAlias.equalsIgnoreCase(m(41))  || trustStoreAlias.equalsIgnoreCase(m(29))) {
			return loadTrustStore(TAPE_KS_FILE, TAPE_KS_TYPE);
		}
		else if(trustStoreAlias.equalsIgnoreCase(ADMIN_KEYSTORE)) {
			return loadTrustStore(ADMIN_TS_NAME, ADMIN_TS_TYPE);
		}
		else if(trustStoreAlias.equalsIgnoreCase(LISTENER_KEYSTORE)) {
			return loadTrustStore(TRANSPORT_TS_NAME, TRANSPORT_TS_TYPE);
		}
		else {
			throw new KLMException(m(40));
		}

	}

	private KeyStore loadTrustStore(String trustName, String trustStoreType)  throws KLMException {

		// The property gives a keystore name, which must have a record and must already be in
		// klmKSMap. A cached KeyStore is returned unless its type is the hardware type, which is
		// refused. Otherwise the store is read again using the password stored in the record.
		dbg.entry(m(16), m(14), m(52), new Object[]{trustName});
		KeyStore ks = null;
		
		String ksName = this.initProp(trustName);
		if(ksName == null) {
			throw new KLMException(m(51));
	    }
		KLMKeyStore klmKS = null;
		try {
			kmgrImpl = EkmKeyManager.getInstance();
			klmKS = kmgrImpl.getKeyStoreByName(ksName);
			if(klmKS == null) {
		            throw new KLMException(m(13));
			}
		}
		catch(KLMException e) {
           dbg.trace(m(16), m(14), m(52), e);
           throw new KLMException(e);
		}
		// get the keystore from memory
		KLMKeyStore klm = (KLMKeyStore) KeyStoreLoader.klmKSMap.get(klmKS.getKeyStoreUuid());
		if(klm == null) {
			throw new KLMException(m(50) + klmKS.getKeyStoreUuid());
		}
		String ksType = klm.getKeyStoreType();
		ks = (KeyStore)KeyStoreLoader.ksMap.get(klmKS.getKeyStoreUuid());
		if(ks != null){
 		          
  	            if(ksType.equalsIgnoreCase(m(12))) {
	              
	                 throw new KLMException(m(49));
	            }
	            else {
	              
	                 dbg.trace(m(16), m(14), m(52), (m(33) + ksName + m(48)));
	                 return ks;
	            }
		}
		else {
			KeyStore kst = loadKeyStoreByName(ksName,klm.getKeyStorePwd(),false);
			return kst;
		} 

	}

	/**
	 * Clears the manager and keystore caches and drops the singleton. Callers must then call
	 * getInstance with arguments before using the loader again.
	 */
	@Override
	public void removeAll() {

		kmList.clear();
		tmList.clear();
		ksMap.clear();
		ksMapName.clear();
		KeyStoreLoader.instance = null;

	}

	/**
	 *  Returns the shared instance of the class, creating it on first use.
	 *  @return KeyStoreLoader the shared loader.
	 */
	public static synchronized KeyStoreLoader getInstance(Config configuration, KMSDebug debugInstance)  throws KLMException{
		// Both arguments are checked even when an instance already exists, and then ignored in
		// that case.
		if (configuration == null) {
			throw new KLMException(m(44));
		}

		if (debugInstance == null) {
			throw new KLMException(m(44));
		}
		if (KeyStoreLoader.instance != null)
			return KeyStoreLoader.instance;
		KeyStoreLoader.instance = new KeyStoreLoader(configuration, debugInstance);
		return KeyStoreLoader.instance;
	}
	/**
	 * Never creates an instance; it returns null until the argument-taking getInstance has run.
	 */
	public static synchronized KeyStoreLoader getInstance()  throws KLMException{
		if (KeyStoreLoader.instance != null)
			return KeyStoreLoader.instance;
		return null;
	}

	static String getCanonicalPath(final File f) throws Exception {
		// Wrapped in a privileged block so the file system call runs with this class's own
		// permissions when a security manager is active.
		return (String) AccessController.doPrivileged(new PrivilegedExceptionAction() {
			public String run() throws IOException {
				return f.getCanonicalPath();
			} });
	}
	static InputStream openStream(final URL url) throws Exception {
		return (InputStream) AccessController.doPrivileged(new PrivilegedExceptionAction() {
			public InputStream run() throws IOException {
				return url.openStream();
			} });
	}
	
	/**
	 * The Boolean from the privileged action is unboxed on return.
	 */
	static boolean fileExists(final File f) {
		return (Boolean) AccessController.doPrivileged( 
				new PrivilegedAction() {
					public Boolean run() {
						final Boolean result = f.exists();
						return Boolean.valueOf(result.booleanValue());
					} });
	}

	/**
	 * Resolves the name to its record, returns a cached store when allowed, and otherwise opens
	 * the store by type. On success it records an audit event and updates all three caches.
	 */
	private KeyStore loadKeyStoreByName(String keyStoreAlias, char[] keyStorePassword,boolean fromMemory)  throws KLMException {

		KeyStore ks = null;
		KLMKeyStore genKS = null;

		try {
			kmgrImpl = EkmKeyManager.getInstance();
			genKS = kmgrImpl.getKeyStoreByName(keyStoreAlias);
			if(genKS == null) {
				throw new KLMException(m(13));
			}
		}
		catch(KLMException e) {
			dbg.trace(m(16), m(14), m(58),e);

			throw new KLMException(e);
		}

		String uuid = genKS.getKeyStoreUuid();
		KLMKeyStore klmKS = (KLMKeyStore) KeyStoreLoader.klmKSMap.get(uuid);
		String ksType = genKS.getKeyStoreType();
		// A cached store is returned only when fromMemory is false. When fromMemory is true, or
		// the store was never loaded, it is read from its source again.
		if(klmKS != null ) {
			ks = (KeyStore)KeyStoreLoader.ksMap.get(uuid);
			if( !fromMemory && ks != null) { 
				dbg.trace(m(16), m(14), m(58), (m(33) + keyStoreAlias));
				return ks;
			}
		}
		String ksLocation = genKS.getKeyStoreLocation();

		try {
			dbg.trace(m(16), m(14), m(58),(m(5) + ksLocation));
			// Hardware stores go through loadHWKeyStore. The m(4) and m(3) types are read from an
			// InputStream class chosen by reflection and built from the user id, location and
			// password. Any other type is read from a URL or local file.
			if(ksType.equalsIgnoreCase(m(12))) {
				ks = loadHWKeyStore(ksLocation, keyStorePassword);
			}

			else if (ksType.equalsIgnoreCase(m(4)) || ksType.equalsIgnoreCase(m(3))) {

				Class<?> clazz;
				if (ksType.equalsIgnoreCase(m(4))) {
					clazz = Class.forName(m(54));
				} else {
					clazz = Class.forName(m(56));
				}
				Object ol[]= new Object[] {genKS.getUserId(),ksLocation,keyStorePassword };
				Class[] cArg = new Class[3];
				cArg[0] = String.class;
				cArg[1] = String.class;
				cArg[2] = char[].class;
				InputStream keyStream = (InputStream) clazz.getConstructor(cArg).newInstance(ol);

				// The record's type string is passed directly to KeyStore.getInstance, so it must
				// name a type some installed provider supports.
				ks = KeyStore.getInstance(ksType);
				ks.load(keyStream,keyStorePassword);

			}
			else {
				ks = KeyStore.getInstance(ksType);  

				URL truststore;
				try {
					// The location is first tried as a URL; a MalformedURLException means it is a
					// plain path. That path must exist and be writable, and is then turned into a
					// URL from the m(53) prefix and its canonical path.
					truststore = new URL(ksLocation);  

				} catch (MalformedURLException e) {

					File kf = new File(ksLocation);
					if (!fileExists(kf) | !kf.canWrite()) {
						try {
							// record failed keystore open attempt with audit
							if( audit.isOn(m(2), m(1)) ) {
								ResourceMgmt_Event event = new ResourceMgmt_Event(this, m(0),
										ksLocation, m(19),false);
								String aMsg = e.getMessage();
								if (aMsg != null) {
									event.setAuditMsg(aMsg);
								}
								audit.record(event);
							}
						} catch (KLMException se) {
							// Add debug trace for possible audit logging failure, but
							// continue.
							dbg.trace(m(16), m(14), m(58), se);
						}
						dbg.trace(m(16), m(14), m(58),(m(18) + ksLocation));
						throw new KLMException(m(17), new Object[] { ksLocation });

					} else {
						truststore = new URL(m(53) + getCanonicalPath(kf));  
					}

				}
				ks.load(openStream(truststore), keyStorePassword);
			}		  

		} catch (Exception e) {
			// Any load failure is audited as a failed open when that audit flag is on. An audit
			// failure is only traced, and the original error is then rethrown with its message and
			// cause.
			try {
				// record failed keystore open attempt with audit
				if( audit.isOn(m(2), m(1)) ) {
					ResourceMgmt_Event event = new ResourceMgmt_Event(this, m(0),
							ksLocation, m(19),false);
					String aMsg = e.getMessage();
					if (aMsg != null) {
						event.setAuditMsg(aMsg);
					}
					audit.record(event);
				}
			} catch (KLMException se) {
				// Add debug trace for possible audit logging failure, but
				// continue.
				dbg.trace(m(16), m(14), m(58), se);
			}
			dbg.trace(m(16), m(14), m(58), e);

			throw (KLMException) new KLMException(e.getMessage()).initCause(e);
		}

		try {
			// record successful keystore open with audit
			if( audit.isOn(m(2), m(15)) ) {
				ResourceMgmt_Event event = new ResourceMgmt_Event(this, m(0),
						ksLocation, m(19),true);
				audit.record(event);
			}
		} catch (KLMException se) {
			// Add debug trace for possible audit logging failure, but
			// continue.
			dbg.trace(m(16), m(14), m(58), se);
		}

		// The password is kept on the record so loadTrustStore can reload the store later. The
		// record and KeyStore are cached by UUID, and the KeyStore also by the given name.
		genKS.setKeyStorePwd(keyStorePassword);
		klmKSMap.put(uuid, genKS);
		ksMap.put(uuid,ks);
		ksMapName.put(keyStoreAlias,ks);
		dbg.trace(m(16), m(14), m(58), (m(55) + ksMap));
		dbg.trace(m(16), m(14), m(58), (m(57) + klmKSMap));

		return ks;
	}

	/**
	 * Writes back a store that loadKeyStoreByName has already cached, using the cached type and
	 * location. Hardware stores are refused, the m(4) and m(3) types go through a reflected
	 * OutputStream class, and others are written to a local file.
	 */
	private void storeKeyStoreByName(String keyStoreAlias, char[] keyStorePassword)  throws KLMException {

		KLMKeyStore klmKS = null;

		try {
			kmgrImpl = EkmKeyManager.getInstance();
			klmKS = kmgrImpl.getKeyStoreByName(keyStoreAlias);

			if(klmKS == null) {
				throw new KLMException(m(13));
			}
		}
		catch(KLMException e) {
			dbg.trace(m(16), m(14), m(11),e);
			throw new KLMException(e);
		}

		String uuid = klmKS.getKeyStoreUuid();
		KLMKeyStore tmpks = (KLMKeyStore)KeyStoreLoader.klmKSMap.get(uuid);
		KeyStore kKS = (KeyStore)KeyStoreLoader.ksMap.get(uuid);

		// Both UUID caches must hold the store; a store known to EkmKeyManager but never loaded
		// cannot be saved.
		if(tmpks == null || kKS == null) {
			throw new KLMException(m(10) + keyStoreAlias + m(9) + uuid );
		}

		String ksType = tmpks.getKeyStoreType();
		String ksName = tmpks.getKeyStoreLocation();

		try {
			dbg.trace(m(16), m(14), m(11),(m(5) + ksName));

			if(ksType.equalsIgnoreCase(m(12))) {
				throw new KLMException(m(8));
			}

			else if (ksType.equalsIgnoreCase(m(4)) || ksType.equalsIgnoreCase(m(3)) ) {

				Class<?> clazz;
				if (ksType.equalsIgnoreCase(m(4))) {
					clazz = Class.forName(m(7));
				} else {
					clazz = Class.forName(m(6));
				}
				Object ol[]= new Object[] {tmpks.getUserId(),ksName,keyStorePassword };
				Class[] cArg = new Class[3];
				cArg[0] = String.class;
				cArg[1] = String.class;
				cArg[2] = char[].class;
				OutputStream os = (OutputStream) clazz.getConstructor(cArg).newInstance(ol);

				kKS.store(os,keyStorePassword);
				os.close();

			}
			else {
				try {  
					File kf = new File(ksName);

					// The target file must already exist and be writable; if not, a failed write
					// is audited and the method throws.
					if (!fileExists(kf) || !kf.canWrite()) {
						try {
							// record failed keystore write attempt with audit
							if( audit.isOn(m(2), m(1)) ) {
								ResourceMgmt_Event event = new ResourceMgmt_Event(this, m(0),
										ksName, m(19),false);
								audit.record(event);
							}
						} catch (KLMException se) {
							// Add debug trace for possible audit logging failure, but
							// continue.
							dbg.trace(m(16), m(14), m(11),se);
						}
						dbg.trace(m(16), m(14), m(11),(m(18) + ksName));
						throw new KLMException(m(17), new Object[] { ksName });

					} 
					// FileOutputStream truncates the existing file before the whole store is
					// written.
					FileOutputStream fos = new FileOutputStream(kf);
					kKS.store(fos,keyStorePassword);
					fos.close();

				} catch (Exception e) {
					// Any file error becomes a KLMException, which the outer catch then audits as
					// a failed write and wraps again.
					dbg.trace(m(16), m(14), m(11),(m(18) + ksName));
					throw new KLMException(e);

				}

			}
		}
		catch(Exception e) {
			try {
				// record failed keystore write attempt with audit
				if( audit.isOn(m(2), m(1)) ) {
					ResourceMgmt_Event event = new ResourceMgmt_Event(this, m(0),
							ksName, m(19),false);
					String aMsg = e.getMessage();
					if (aMsg != null) {
						event.setAuditMsg(aMsg);
					}
					audit.record(event);
				}
			} catch (KLMException se) {
				// Add debug trace for possible audit logging failure, but
				// continue.
				dbg.trace(m(16), m(14), m(11),se);
			}            
			dbg.trace(m(16), m(14), m(11),e);
			throw (KLMException) new KLMException(e.getMessage()).initCause(e);
		}

		try {
			// record successful keystore write with audit
			if( audit.isOn(m(2), m(15)) ) {
				ResourceMgmt_Event event = new ResourceMgmt_Event(this, m(0),
						ksName, m(19),true);
				audit.record(event);
			}
		} catch (KLMException se) {
			// Add debug trace for possible audit logging failure, but
			// continue.
			dbg.trace(m(16), m(14), m(11),se);
		}
		dbg.exit(m(16), m(14), m(11));
	}

	@Override
	public void storeKeyStore(String keyStoreAlias, char[] keyStorePassword) throws KLMException {

		storeKeyStoreByName(keyStoreAlias,keyStorePassword);
	}

	@Override
	public void setKeyStoreProps(Properties props) {

		// Settings are pushed only when the m(59) property is present. Each cached manager array
		// gets the properties on its first element, so already-built key and trust managers take
		// the new SSL configuration.
		if(props.getProperty(m(59)) != null) {

			Enumeration<TKLMKeyManager[]> kmgrs = (Enumeration<TKLMKeyManager[]>) kmList.elements();
			while (kmgrs.hasMoreElements()) {
				TKLMKeyManager[] km = kmgrs.nextElement();
				km[0].setSSLConfig(props);
			}

			Enumeration<TKLMTrustManager[]> tmgrs = (Enumeration<TKLMTrustManager[]>) tmList.elements();
			while (tmgrs.hasMoreElements()) {
				TKLMTrustManager[] tm = tmgrs.nextElement();
				tm[0].setSSLConfig(props);
			}

		}
	}
}
