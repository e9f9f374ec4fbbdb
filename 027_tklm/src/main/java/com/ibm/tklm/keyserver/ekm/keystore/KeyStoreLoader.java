/*
 * Loads, caches and saves Java KeyStore objects for key stores that EkmKeyManager looks up by
 * name, and builds the SSL key and trust managers handed out per key store argument. Each load
 * resolves the name to a KLMKeyStore and picks a loading path by its type: a provider-backed
 * store, a stream class built by reflection, or a URL or file. It records success or failure
 * through Audit, then caches the result by UUID and by name together with the metadata and
 * password. The trust store, reload, store and lookup methods read those caches, so a store must
 * be loaded before they can use it. All state is static and is shared through one lazily created
 * instance.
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
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.security.Provider;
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
 * Every cache below is static, so all instances share the same loaded stores and managers,
 * including any made through the public constructor.
 */
public class KeyStoreLoader implements KeyStoreLoaderInterface {

	/**
	 * Set by getInstance(Config, KMSDebug) and cleared by removeAll; the no-argument getInstance
	 * never creates it and returns null until the first one runs.
	 */
	private static KeyStoreLoader instance = null;

	/**
	 * Loaded KeyStore objects keyed by KLMKeyStore UUID. This map is written together with
	 * ksMapName and klmKSMap at the end of loadKeyStoreByName, and only after a load succeeds.
	 */
	private static Hashtable ksMap = new Hashtable(3);
	/**
	 * Holds the same KeyStore objects keyed by the name passed to loadKeyStoreByName;
	 * getKeyStoreObj checks this map before it falls back to the UUID map.
	 */
	private static Hashtable ksMapName = new Hashtable(3);

	/**
	 * Trust manager arrays keyed by the caller's key store argument. loadTrustManagers fills it,
	 * and so does loadKeyManagers, which creates a trust manager next to each key manager.
	 */
	private static Hashtable tmList = new Hashtable(2);
	/**
	 * Key manager arrays keyed by the same argument. Each value holds one TKLMKeyManager, and
	 * setKeyStoreProps relies on that when it updates element 0.
	 */
	private static Hashtable kmList = new Hashtable(1);

	private static Config config = null;

	/**
	 * Like config, this is set only by the private constructor, so a method that traces before any
	 * instance exists dereferences null.
	 */
	private static KMSDebug dbg = null;

	private static Audit audit = Audit.getInstance();

	/**
	 * Metadata of each successfully loaded store keyed by UUID, carrying the password it was
	 * loaded with. loadTrustStore reuses that password, and reloadKeyStore and storeKeyStoreByName
	 * refuse any store that is not present here.
	 */
	private static Map<String, KLMKeyStore> klmKSMap = new Hashtable<String, KLMKeyStore>();

	/**
	 * Assigned at the end of the static block from the decoded constants; loadTrustStore(String)
	 * compares its argument to ADMIN_KEYSTORE and LISTENER_KEYSTORE ignoring case.
	 */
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

	/**
	 * TAPE_KS_FILE names the config property that loadKeyStore and loadTrustStore resolve through
	 * initProp.
	 */
	static final String TAPE_KS_PROVIDER;
	static final String TAPE_KS_TYPE;
	static final String TAPE_KS_FILE;
	static final String TAPE_KS_PASSWORD;

	/**
	 * Refreshed from EkmKeyManager.getInstance() before each name lookup rather than fetched once.
	 */
	static EkmKeyManager kmgrImpl = null;

	/**
	 * It overwrites the static config and dbg, and only getInstance calls it, so the first
	 * successful getInstance call decides both values.
	 */
	private KeyStoreLoader(Config config, KMSDebug dbg) {
		KeyStoreLoader.config = config;
		KeyStoreLoader.dbg = dbg;
	}

	/**
	 * Goes through getInstance so the shared config and debug objects exist; the object built here
	 * shares every static cache with the singleton.
	 */
	public KeyStoreLoader() throws KLMException {
		this.getInstance(TKLMUtil.getConfig(), TKLMUtil.getDebug());
	}

	/**
	 * Both arguments are checked before the existing instance is returned, so a null argument
	 * fails even after the singleton exists. Non-null arguments are ignored once it does. The
	 * method is synchronized on the class, so two first callers cannot build two instances.
	 */
	public synchronized static KeyStoreLoader getInstance(Config config, KMSDebug dbg) throws KLMException {
		if (config == null) {
			throw new KLMException(strings[41]);
		}
		if (dbg == null)
			throw new KLMException(strings[41]);

		if (instance != null) {
			return instance;
		}
		instance = new KeyStoreLoader(config, dbg);
		return instance;
	}

	/**
	 * Returns the current singleton or null. Callers must handle null before the first
	 * initialisation and after removeAll.
	 */
	public synchronized static KeyStoreLoader getInstance() throws KLMException {
		return ((instance != null) ? instance : null);
	}

	/**
	 * Returns the cached key managers for ks, or builds them from the certificate alias held in
	 * config. A null alias gives null rather than an exception. Every failure, including the
	 * KLMException raised when no private key matches the alias, ends up wrapped in a fresh
	 * KLMException by the outer catch.
	 */
	public KeyManager[] loadKeyManagers(String ks, char[] password) throws KLMException {

		final String traceTag = strings[40];
		dbg.entry(strings[13], strings[11], traceTag);
		try {

			KeyManager[] kms = (KeyManager[]) kmList.get(ks);
			if (kms != null) {
				dbg.trace(strings[13], strings[11], traceTag, strings[39] + ks);
				return kms;
			}

			// The alias is read from config, not derived from ks, so every ks value builds its
			// managers for the same alias; only the cache key differs.
			String alias = (String) config.get(strings[38]);
			dbg.trace(strings[13], strings[11], traceTag, strings[37] + alias);

			if (alias == null) {
				dbg.trace(strings[13], strings[11], traceTag, strings[36]);
				return null;
			}
			final CertificateOperationService certOperationService = ServiceFactory.getCertOperationService();
			final KLMCertificate klmCert = new KLMCertificate();
			klmCert.setAlias(alias);
			klmCert.setDeviceType(KLMDeviceType.DefaultDeviceType.SSL.ordinal());
 
			// The private key lookup runs as the server subject through runAsSpecified, not as the
			// thread's current caller.
			Subject subject = ContextManagerFactory.getInstance().getServerSubject();

			Collection privKeys = (Collection) ContextManagerFactory
					.getInstance()
					.runAsSpecified(subject, new PrivilegedAction() {

						@Override
						public Object run() {
							return certOperationService.findPrivateKeyByCertAlias(klmCert);
						}

					});

			// The keys found are only checked for presence; the key manager below receives the
			// alias and password, not these keys.
			if (privKeys == null || privKeys.isEmpty()) {
				dbg.trace(strings[13], strings[11], traceTag, strings[35] + alias);
				throw new KLMException(strings[34], new Object[] { alias });
			}

			dbg.trace(strings[13], strings[11], traceTag, strings[33] + ks);
			try {
				// Security.addProvider leaves an already installed provider of the same name in
				// place and returns -1, so repeated calls do not stack copies.
				Security.addProvider(new IBMJSSEProvider2());

				kms = new TKLMKeyManager[1];

				// The key managers are cached before the trust manager is built, so if
				// TKLMTrustManager construction throws, kmList keeps the new entry while tmList
				// does not.
				kms[0] = new TKLMKeyManager(null, password, alias);
				kmList.put(ks, kms);
				TKLMTrustManager[] tms = new TKLMTrustManager[1];
				tms[0] = new TKLMTrustManager(null);
				tmList.put(ks, tms);
			} catch (Exception e) {
				dbg.trace(strings[13], strings[11], traceTag, e);
				String initMsg = e.getLocalizedMessage();
				// Keeps the cause's localized message when there is one; otherwise an empty
				// KLMException carries only the cause.
				if (initMsg == null)
					throw (KLMException) new KLMException().initCause(e);
				throw (KLMException) new KLMException(initMsg).initCause(e);
			}

			return kms;
		} catch (Exception e) {
			e.printStackTrace();
			dbg.trace(strings[13], strings[11], traceTag, e);
			throw new KLMException(e);
		}
	}

	/**
	 * Returns one cached trust manager array per ks and builds it on first use. The ks value equal
	 * to strings[27] gets a TKLMKMIPTrustManager, and every other value gets a TKLMTrustManager. A
	 * trust manager created earlier by loadKeyManagers for the same ks comes back from the cache
	 * instead.
	 */
	public TrustManager[] loadTrustManagers(String ks) throws KLMException {

		TrustManager[] tms = (TrustManager[]) tmList.get(ks);

		if (tms != null) {

			dbg.trace(strings[13], strings[11], strings[32], strings[31] + ks);

			// These two instanceof checks only add trace lines; they do not change what is
			// returned.
			if (tms instanceof TKLMTrustManager[]) {
				dbg.trace(strings[13], strings[11], strings[30], strings[29]);
			}
			if (tms instanceof TKLMKMIPTrustManager[]) {
				dbg.trace(strings[13], strings[11], strings[30], strings[28]);
			}

			if (ks.equals(strings[27])) {

				return (TrustManager[]) (TKLMKMIPTrustManager[]) tms;
			} else {

				return (TrustManager[]) (TKLMTrustManager[]) tms;
			}
		}

		dbg.trace(strings[13], strings[11], strings[32], strings[2] + ks);
		if (ks.equals(strings[27])) {
			try {
				// Construction failures in either branch are traced and rethrown as a KLMException
				// with the cause attached, and nothing is cached for ks.
				tms = new TKLMKMIPTrustManager[1];
				tms[0] = new TKLMKMIPTrustManager(null);

				tmList.put(ks, tms);
				dbg.trace(strings[13], strings[11], strings[32], strings[26]);
				return tms;
			} catch (Exception e) {
				dbg.trace(strings[13], strings[11], strings[32], e);
				throw (KLMException) new KLMException().initCause(e);
			}
		} else {
			try {
				tms = new TKLMTrustManager[1];
				tms[0] = new TKLMTrustManager(null);

				tmList.put(ks, tms);
				return tms;
			} catch (Exception e) {
				dbg.trace(strings[13], strings[11], strings[32], e);
				throw (KLMException) new KLMException().initCause(e);
			}
		}
	}

	/**
	 * Maps a logical name, ignoring case, to the config property pair for that store and
	 * delegates. strings[42] and strings[27] both map to the TAPE_KS_FILE property, and any other
	 * unmatched name throws.
	 */
	public KeyStore loadTrustStore(String arg) throws KLMException {
		KeyStore ks = null;
		if (arg.equalsIgnoreCase(strings[42]) || arg.equalsIgnoreCase(strings[27])) {
			ks = this.loadTrustStore(TAPE_KS_FILE, TAPE_KS_TYPE);
		} else if (arg.equalsIgnoreCase(ADMIN_KEYSTORE)) {
			ks = this.loadTrustStore(ADMIN_TS_NAME, ADMIN_TS_TYPE);
		} else if (arg.equalsIgnoreCase(LISTENER_KEYSTORE)) {
			ks = this.loadTrustStore(TRANSPORT_TS_NAME, TRANSPORT_TS_TYPE);
		} else
			throw new KLMException(strings[43]);

		return ks;
	}

	/**
	 * Resolves the property to a key store name, then depends on klmKSMap: a store never loaded
	 * through loadKeyStoreByName throws here, even when EkmKeyManager knows it.
	 */
	private KeyStore loadTrustStore(String keyStorePropName, String ks_type) throws KLMException {

		final String traceTag = strings[48];
		KeyStore ts = null;

		dbg.entry(strings[13], strings[11], strings[48], new Object[] { keyStorePropName });

		ts = null;

		// initProp returns null when the property is absent, and that ends here with an exception
		// rather than a null store.
		String keyStoreName = this.initProp(keyStorePropName);
		if (keyStoreName == null) {

			throw new KLMException(strings[47]);
		}

		KLMKeyStore keyStore = null;
		try {
			kmgrImpl = EkmKeyManager.getInstance();
			keyStore = kmgrImpl.getKeyStoreByName(keyStoreName);
			if (keyStore == null) {
				throw new KLMException(strings[10]);
			}
		} catch (KLMException e) {
			dbg.trace(strings[13], strings[11], strings[48], e);
			throw new KLMException(e);
		}

		// Get the cached entry
		KLMKeyStore existingKeyStore = klmKSMap.get(keyStore.getKeyStoreUuid());
		// Cache lookups use the UUID of the freshly fetched record, not the name.
		if (existingKeyStore == null) {
			throw new KLMException(strings[46] + keyStore.getKeyStoreUuid());
		}
		String keystoreType = existingKeyStore.getKeyStoreType();
		// Get the cached KeyStore by UUID
		ts = (KeyStore) ksMap.get(keyStore.getKeyStoreUuid());
		if (ts != null) {

			// A cached store of the strings[9] type is refused as a trust store, while an uncached
			// one of that type is still loaded below through loadKeyStoreByName.
			if (keystoreType.equalsIgnoreCase(strings[9])) {
				throw new KLMException(strings[45]);
			} else {
				dbg.trace(strings[13], strings[11], strings[48], strings[31] + keyStoreName + strings[44]);
			}
		} else {
			// Not loaded yet: load it with the stored password.
			ts = this.loadKeyStoreByName(keyStoreName, existingKeyStore.getKeyStorePwd(), false);

		}

		return ts;
	}

	/**
	 * Only strings[42] is accepted as the logical name. Its store name comes from the TAPE_KS_FILE
	 * property, and password and forceReload are passed on to loadKeyStoreByName unchanged.
	 */
	public KeyStore loadKeyStore(String keyStorePropName, char[] password, boolean forceReload) throws KLMException {
		final String traceTag = strings[59];

		String keyStoreName = null;

		if (keyStorePropName.equalsIgnoreCase(strings[42])) {
			keyStoreName = this.initProp(TAPE_KS_FILE);
			dbg.trace(strings[13], strings[11], strings[59], keyStoreName);
			if (keyStoreName == null)
				throw new KLMException(strings[58]);
		} else {
			throw new KLMException(strings[43]);
		}

		return this.loadKeyStoreByName(keyStoreName, password, forceReload);
	}

	/**
	 * Opens a store of type strings[9] with the given PIN. IBMPKCS11Impl is created and registered
	 * only when Security.getProviders returns null for the strings[22] filter, meaning no
	 * installed provider matches. The label and PIN reach that provider through a Preferences node
	 * for the class named in strings[21]. Once a matching provider exists, later calls skip that
	 * step and do not use keyLabel.
	 */
	private KeyStore loadHWKeyStore(String keyLabel, char[] pin) throws KLMException {

		KeyStore ks = null;
		Provider sunKS = null;

		if (Security.getProviders(strings[22]) == null) {

			Class prefClass = null;
			try {
				prefClass = Class.forName(strings[21]);
			} catch (Exception ex) {
				throw new KLMException(ex.toString());
			}
			Preferences userRoot = Preferences.userNodeForPackage(prefClass);
			userRoot.put(strings[25], keyLabel);
			// The PIN is copied into a String because Preferences stores only String values.
			userRoot.put(strings[24], new String(pin));
			try {
				sunKS = new IBMPKCS11Impl();
			} finally {
				// Remove the key label and PIN from the preferences once the
				// provider has been created or its creation has failed.
				try {
					userRoot.remove(strings[25]);
					userRoot.remove(strings[24]);

				} catch (Exception ex) {
					dbg.trace(strings[13], strings[11], strings[23], ex);
				}
			}

			// Runs after the finally block, so the preference entries are already removed when the
			// provider is registered; if the constructor threw, this line is not reached.
			Security.addProvider(sunKS);

		}

		try {

			ks = KeyStore.getInstance(strings[9]);
			// A null stream makes the provider open its store with the PIN alone; any failure
			// becomes a KLMException holding only the exception's text.
			ks.load(null, pin);

		} catch (Exception ex) {

			throw new KLMException(ex.toString());
		}
		return ks;
	}

	/**
	 * Reads a config property, treating a KLMException from config.get as an absent value; callers
	 * receive null when neither lookup finds one.
	 */
	private String initProp(String key) {
		String prop = null;
		String separator = "";
		try {
			prop = (String) config.get(key);
		} catch (KLMException e) {
		}
		if (prop == null) {
			try {
				prop = (String) config.get(key.substring(key.indexOf(separator) + 1));
			} catch (KLMException e) {
			}
		}
		return prop;
	}

	/**
	 * Clears the manager caches, both KeyStore maps and the singleton, so the next two-argument
	 * getInstance builds a new instance and every store must be loaded again. klmKSMap keeps its
	 * entries.
	 */
	public void removeAll() {
		kmList.clear();
		tmList.clear();
		ksMap.clear();
		ksMapName.clear();
		instance = null;
	}

	/**
	 * Runs inside AccessController.doPrivileged, so the file system check uses this class's own
	 * permissions, not those of every caller on the stack; openStream and fileExists below work
	 * the same way.
	 */
	static String getCanonicalPath(final File file) throws Exception {

		return (AccessController.doPrivileged(new PrivilegedExceptionAction<String>() {
			public String run() throws Exception {
				return file.getCanonicalPath();
			}
		}));
	}

	/**
	 * A checked exception from url.openStream arrives wrapped in PrivilegedActionException, which
	 * callers receive through the Exception in the signature.
	 */
	static InputStream openStream(final URL url) throws Exception {

		return (AccessController.doPrivileged(new PrivilegedExceptionAction<InputStream>() {
			public InputStream run() throws Exception {
				return url.openStream();
			}
		}));
	}

	/**
	 * Unboxes the Boolean that the privileged action yields.
	 */
	static boolean fileExists(final File file) {

		return (AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			public Boolean run() {
				return file.exists();
			}
		})).booleanValue();

	}

	/**
	 * Central loader shared by loadTrustStore, loadKeyStore and reloadKeyStore. Without
	 * forceReload it returns the KeyStore cached under the store's UUID when the metadata is also
	 * cached. Otherwise it chooses a loading path by type, audits the outcome, and on success
	 * replaces the cached KeyStore, metadata and password. A failed load leaves every cache
	 * untouched and throws.
	 */
	private KeyStore loadKeyStoreByName(String keyStoreName, char[] pwd, boolean forceReload) throws KLMException {

		final String traceTag = strings[51];
		InputStream fis = null;

		KeyStore ks = null;

		KLMKeyStore keyStore = null;
		try {
			// An unknown name and a lookup failure both surface as a KLMException wrapping the
			// original, traced before it is rethrown.
			kmgrImpl = EkmKeyManager.getInstance();
			keyStore = kmgrImpl.getKeyStoreByName(keyStoreName);
			if (keyStore == null) {
				throw new KLMException(strings[10]);
			}
		} catch (KLMException e) {
			dbg.trace(strings[13], strings[11], strings[51], e);
			throw new KLMException(e);
		}

		String uuid = keyStore.getKeyStoreUuid();
		// Get the cached entry
		KLMKeyStore existingKeyStore = klmKSMap.get(uuid);
		// The type comes from the fresh EkmKeyManager record, not from the cached one, so a
		// changed type takes effect on the next load.
		String keyStoreType = keyStore.getKeyStoreType();
		String keyStoreLoc = null;

		if (existingKeyStore != null) {
			// Get the cached KeyStore by UUID

			ks = (KeyStore) ksMap.get(uuid);
			// Check the force reload
			if (!forceReload) {
				// With forceReload true, or with metadata cached but no KeyStore (as after
				// removeAll), the method falls through and loads from the location again.
				if (ks != null) {
					dbg.trace(strings[13], strings[11], strings[51], strings[31] + keyStoreName);
					return ks;
				}
			}
		}
		keyStoreLoc = keyStore.getKeyStoreLocation();
		try {
			dbg.trace(strings[13], strings[11], strings[51], strings[2] + keyStoreLoc);

			// strings[9] goes to loadHWKeyStore, which receives the location as its key label;
			// strings[1] and strings[0] use a stream class; any other type is treated as a URL or
			// a local file.
			if (keyStoreType.equalsIgnoreCase(strings[9])) {
				ks = loadHWKeyStore(keyStoreLoc, pwd);
			} else if (keyStoreType.equalsIgnoreCase(strings[1])
					|| keyStoreType.equalsIgnoreCase(strings[0])) {
				Class streamClass = null;
				fis = null;

				if (keyStoreType.equalsIgnoreCase(strings[1])) {
					// The chosen class must offer a public constructor taking user id, location
					// and password, in that order, because the reflective lookup below asks for
					// exactly that signature.
					streamClass = Class.forName(strings[53]);
				} else {
					streamClass = Class.forName(strings[49]);
				}

				Object[] args = { keyStore.getUserId(), keyStoreLoc, pwd };

				Constructor streamClassCnstr = streamClass.getConstructor(new Class[] { String.class, String.class, char[].class });

				fis = (InputStream) streamClassCnstr.newInstance(args);

				// The store type doubles as the KeyStore.getInstance type, so an installed
				// provider must support that name.
				ks = KeyStore.getInstance(keyStoreType);
				ks.load(fis, pwd);

			} else {

				ks = KeyStore.getInstance(keyStoreType);

				File ksFile = null;
				URL url = null;
				try {
					// A location that parses as a URL is opened directly; only a
					// MalformedURLException makes it a file path.
					url = new URL(keyStoreLoc);

				} catch (MalformedURLException mue) {
					// it must be a file
					ksFile = new File(keyStoreLoc);

					// A file path must exist and be writable, or a failure event is audited and a
					// KLMException naming the location is thrown. That exception then passes
					// through the outer catch, which audits its own failure event and rewraps it.
					if (!fileExists(ksFile) | !ksFile.canWrite()) {

						try {
							if (audit.isOn(strings[19], strings[18])) {

								ResourceMgmt_Event event = new ResourceMgmt_Event(this, strings[17], keyStoreLoc, strings[16], false);

								String msg = mue.getMessage();

								if (msg != null)
									event.setAuditMsg(msg);

								audit.record(event);
							}

						} catch (KLMException e) {
							dbg.trace(strings[13], strings[11], strings[51], e);
						}

						dbg.trace(strings[13], strings[11], strings[51], strings[15] + keyStoreLoc);

						throw new KLMException(strings[14], new Object[] { keyStoreLoc });
					}

					// The canonical path is prefixed with strings[52] to form a URL, so files and
					// URLs share the openStream call below.
					url = new URL(strings[52] + getCanonicalPath(ksFile));
				}

				fis = openStream(url);
				ks.load(fis, pwd);

			}

		} catch (Exception ex) {

			// Problems while auditing are only traced, so the original failure is the one
			// rethrown, with its message and cause kept.
			try {

				if (audit.isOn(strings[19], strings[18])) {

					ResourceMgmt_Event event = new ResourceMgmt_Event(this, strings[17], keyStoreLoc, strings[16], false);

					String msg = ex.getMessage();

					if (msg != null)
						event.setAuditMsg(msg);

					audit.record(event);
				}

			} catch (KLMException e) {
				dbg.trace(strings[13], strings[11], strings[51], e);
			}
			dbg.trace(strings[13], strings[11], strings[51], ex);

			throw (KLMException) new KLMException(ex.getMessage()).initCause(ex);

		}

		try {

			// The success event is gated by audit.isOn with strings[12] as the second argument,
			// while failures use strings[18].
			if (audit.isOn(strings[19], strings[12])) {

				ResourceMgmt_Event event = new ResourceMgmt_Event(this, strings[17], keyStoreLoc, strings[16], true);

				audit.record(event);
			}

		} catch (KLMException e) {
			dbg.trace(strings[13], strings[11], strings[51], e);
		}

		// Store the new one.
		existingKeyStore = keyStore;
		// The fresh record is stored with the password that just worked, replacing any earlier
		// entry; loadTrustStore later loads with this password.
		existingKeyStore.setKeyStorePwd(pwd);

		// All three caches are written together and only on success, which keeps the lookups in
		// the other methods consistent with each other.
		this.klmKSMap.put(uuid, existingKeyStore);
		this.ksMap.put(uuid, ks);
		this.ksMapName.put(keyStoreName, ks);

		dbg.trace(strings[13], strings[11], strings[51], strings[54] + ksMap);
		dbg.trace(strings[13], strings[11], strings[51], strings[50] + klmKSMap);

		return ks;
	}

	/**
	 * Returns a loaded KeyStore without loading anything. The name cache is checked first, then
	 * the UUID cache through a fresh EkmKeyManager lookup. The result is null when the store was
	 * never loaded, and an unknown name throws.
	 */
	public KeyStore getKeyStoreObj(String keyStoreName) throws Exception {
		KeyStore ks = null;
		// Search first in the cache by name.
		if (ksMapName.containsKey(keyStoreName)) {

			dbg.trace(strings[13], strings[11], strings[57], strings[56] + keyStoreName);

			ks = (KeyStore) ksMapName.get(keyStoreName);

			return ks;

		} else {
			// Otherwise look the keystore up through the key manager
			kmgrImpl = EkmKeyManager.getInstance();

			KLMKeyStore keyStore = kmgrImpl.getKeyStoreByName(keyStoreName);
			if (keyStore == null) {
				throw new KLMException(strings[10]);
			}

			dbg.trace(strings[13], strings[11], strings[57], strings[55] + keyStore.getKeyStoreUuid());
			ks = (KeyStore) ksMap.get(keyStore.getKeyStoreUuid());

			return ks;
		}

	}

	/**
	 * Returns the cached metadata, including the password set at load time, or null when the store
	 * has not been loaded; an unknown name throws.
	 */
	public KLMKeyStore getKLMKeyStore(String keyStoreName) throws Exception {
		kmgrImpl = EkmKeyManager.getInstance();

		KLMKeyStore keyStore = kmgrImpl.getKeyStoreByName(keyStoreName);
		if (keyStore == null) {
			throw new KLMException(strings[10]);
		}

		keyStore = klmKSMap.get(keyStore.getKeyStoreUuid());

		return keyStore;
	}

	/**
	 * Only a store already present in klmKSMap can be reloaded. A successful forced load replaces
	 * the cached KeyStore and stored password with pwd; a failed one leaves the old ones in place.
	 */
	public void reloadKeyStore(String keyStoreName, char[] pwd) throws KLMException {

		KLMKeyStore keyStore = EkmKeyManager.getInstance().getKeyStoreByName(keyStoreName);
		if (keyStore == null) {
			throw new KLMException(strings[10]);
		}

		// Get the cached entry
		KLMKeyStore existingKeyStore = klmKSMap.get(keyStore.getKeyStoreUuid());

		if (existingKeyStore == null) {
			throw new KLMException(strings[10]);
		}

		this.loadKeyStoreByName(keyStoreName, pwd, true);

	}

	/**
	 * Writes the cached KeyStore back to its location with pwd, which may differ from the password
	 * it was loaded with. Both the metadata and the KeyStore must be cached, and the strings[9]
	 * type is refused. Every failure is audited and rethrown as a KLMException with the cause
	 * attached.
	 */
	private void storeKeyStoreByName(String keyStoreName, char[] pwd) throws KLMException {

		final String traceTag = strings[8];
		OutputStream fos = null;
		KeyStore ks = null;

		KLMKeyStore keyStore = null;
		try {
			kmgrImpl = EkmKeyManager.getInstance();
			keyStore = kmgrImpl.getKeyStoreByName(keyStoreName);
			if (keyStore == null) {
				throw new KLMException(strings[10]);
			}
		} catch (KLMException e) {
			dbg.trace(strings[13], strings[11], strings[8], e);
			throw new KLMException(e);
		}

		// Get the cached entries
		KLMKeyStore existingKeyStore = klmKSMap.get(keyStore.getKeyStoreUuid());

		ks = (KeyStore) ksMap.get(keyStore.getKeyStoreUuid());

		if (existingKeyStore == null || ks == null) {

			throw new KLMException(strings[7] + keyStoreName + strings[6] + keyStore.getKeyStoreUuid());

		}

		String keystoreType = existingKeyStore.getKeyStoreType();
		String keyStoreLoc = existingKeyStore.getKeyStoreLocation();

		try {
			dbg.trace(strings[13], strings[11], strings[8], strings[2] + keyStoreLoc);

			// The strings[9] type has no write path here and always ends in a KLMException.
			if (keystoreType.equalsIgnoreCase(strings[9])) {
				throw new KLMException(strings[5]);
			}

			else if (keystoreType.equalsIgnoreCase(strings[1])
					|| keystoreType.equalsIgnoreCase(strings[0])) {
				Class streamClass = null;

				if (keystoreType.equalsIgnoreCase(strings[1])) {
					// The output classes named in strings[4] and strings[3] differ from the ones
					// used for loading, but they must offer the same user id, location and
					// password constructor.
					streamClass = Class.forName(strings[4]);
				} else {
					streamClass = Class.forName(strings[3]);
				}

				Object[] args = { existingKeyStore.getUserId(), keyStoreLoc, pwd };

				Constructor streamClassCnstr = streamClass.getConstructor(new Class[] { String.class, String.class, char[].class });

				fos = (OutputStream) streamClassCnstr.newInstance(args);

				ks.store(fos, pwd);
				fos.close();
			} else {

				File ksFile = null;
				try {
					// Unlike loading, the location is not tried as a URL; it is always a file path
					// that must exist and be writable.
					ksFile = new File(keyStoreLoc);

					if (!fileExists(ksFile) || !ksFile.canWrite()) {
						try {
							if (audit.isOn(strings[19], strings[18])) {

								ResourceMgmt_Event event = new ResourceMgmt_Event(this, strings[17], keyStoreLoc, strings[16], false);

								audit.record(event);
							}
						} catch (KLMException e) {
							dbg.trace(strings[13], strings[11], strings[8], e);
						}

						dbg.trace(strings[13], strings[11], strings[8], strings[15] + keyStoreLoc);
						throw new KLMException(strings[14], new Object[] { keyStoreLoc });
					}

					fos = new FileOutputStream(ksFile);

					ks.store(fos, pwd);
					fos.close();
				} catch (Exception e) {
					dbg.trace(strings[13], strings[11], strings[8], strings[15] + keyStoreLoc);
					throw new KLMException(e);
				}
			}

		} catch (Exception ex) {

			try {

				if (audit.isOn(strings[19], strings[18])) {

					ResourceMgmt_Event event = new ResourceMgmt_Event(this, strings[17], keyStoreLoc, strings[16], false);

					String msg = ex.getMessage();

					if (msg != null)
						event.setAuditMsg(msg);

					audit.record(event);
				}

			} catch (KLMException e) {
				dbg.trace(strings[13], strings[11], strings[8], e);
			}

			dbg.trace(strings[13], strings[11], strings[8], ex);
			throw (KLMException) new KLMException(ex.getMessage()).initCause(ex);
		}

		try {

			if (audit.isOn(strings[19], strings[12])) {

				ResourceMgmt_Event event = new ResourceMgmt_Event(this, strings[17], keyStoreLoc, strings[16], true);

				audit.record(event);
			}

		} catch (KLMException e) {
			dbg.trace(strings[13], strings[11], strings[8], e);
		}

		// Exit is traced only on success; every failure leaves by exception.
		dbg.exit(strings[13], strings[11], strings[8]);

	}

	/**
	 * The argument is used directly as a key store name, not resolved through a config property as
	 * in loadKeyStore.
	 */
	public void storeKeyStore(String keyStorePropName, char[] pwd) throws KLMException {
		this.storeKeyStoreByName(keyStorePropName, pwd);
	}

	/**
	 * Acts only when prop contains strings[20]. The whole Properties object, not just that entry,
	 * then goes to the first manager of every cached key manager and trust manager array; managers
	 * created later do not receive it.
	 */
	public void setKeyStoreProps(Properties prop) {
		String propValue = null;
		if ((propValue = prop.getProperty(strings[20])) != null) {
			Enumeration enu = kmList.elements();
			TKLMKeyManager[] cur_kms = null;

			while (enu.hasMoreElements()) {
				cur_kms = (TKLMKeyManager[]) enu.nextElement();
				cur_kms[0].setSSLConfig(prop);
			}

			enu = tmList.elements();
			TKLMTrustManager[] cur_tms = null;

			while (enu.hasMoreElements()) {
				cur_tms = (TKLMTrustManager[]) enu.nextElement();
				cur_tms[0].setSSLConfig(prop);

			}
		}
	}

	/**
	 * The static block below fills this array in index order before any method runs. Methods use
	 * its entries as trace arguments, config keys, type and class names, and exception messages.
	 */
	private static final String strings[] = new String[60];

	static {
		// Decoded values of the named constants, assigned after the loop.
		String constants[] = new String[16];
		// j is the next strings index and k selects the switch branch; starting k at 59 makes the
		// first sixteen passes fill constants and the remaining sixty fill strings.
		int j = 0;
		int k = 59;
		String s = "";
		decode: do {
			// Each character is XORed with a key character chosen by its index modulo 5, so the
			// key repeats every five characters; index 7, for example, takes the case 2 key.
			char ac[] = s.toCharArray();
			int l = ac.length;
			int i = 0;
			do {
				if (l <= i)
					break;
				char c = ac[i];
				char c1;
				switch (i % 5) {
				case 0:
					c1 = ']';
					break;

				case 1:
					c1 = '6';
					break;

				case 2:
					c1 = 'S';
					break;

				case 3:
					c1 = 'o';
					break;

				default:
					c1 = 'F';
					break;
				}
				ac[i] = (char) (c ^ c1);
				i++;
			} while (true);
			// Interned so that equal decoded values share one String instance.
			String s1 = (new String(ac)).intern();
			// Trace of k: 59 to 74 store constants[0] to constants[15], and 74 sets k to -1. That
			// takes the default branch, which writes strings[0]. Cases 0 to 57 then write
			// strings[1] to strings[58], and case 58 writes strings[59] and leaves the loop.
			switch (k) {
			default:
				strings[j] = s1;
				j = 1;
				s = "";
				k = 0;
				break;

			case 0:
				strings[j] = s1;
				j = 2;
				s = "";
				k = 1;
				break;

			case 1:
				strings[j] = s1;
				j = 3;
				s = "";
				k = 2;
				break;

			case 2:
				strings[j] = s1;
				j = 4;
				s = "";
				k = 3;
				break;

			case 3:
				strings[j] = s1;
				j = 5;
				s = "";
				k = 4;
				break;

			case 4:
				strings[j] = s1;
				j = 6;
				s = "";
				k = 5;
				break;

			case 5:
				strings[j] = s1;
				j = 7;
				s = "";
				k = 6;
				break;

			case 6:
				strings[j] = s1;
				j = 8;
				s = "";
				k = 7;
				break;

			case 7:
				strings[j] = s1;
				j = 9;
				s = "";
				k = 8;
				break;

			case 8:
				strings[j] = s1;
				j = 10;
				s = "";
				k = 9;
				break;

			case 9:
				strings[j] = s1;
				j = 11;
				s = "";
				k = 10;
				break;

			case 10:
				strings[j] = s1;
				j = 12;
				s = "";
				k = 11;
				break;

			case 11:
				strings[j] = s1;
				j = 13;
				s = "";
				k = 12;
				break;

			case 12:
				strings[j] = s1;
				j = 14;
				s = "";
				k = 13;
				break;

			case 13:
				strings[j] = s1;
				j = 15;
				s = "";
				k = 14;
				break;

			case 14:
				strings[j] = s1;
				j = 16;
				s = "";
				k = 15;
				break;

			case 15:
				strings[j] = s1;
				j = 17;
				s = "";
				k = 16;
				break;

			case 16:
				strings[j] = s1;
				j = 18;
				s = "";
				k = 17;
				break;

			case 17:
				strings[j] = s1;
				j = 19;
				s = "";
				k = 18;
				break;

			case 18:
				strings[j] = s1;
				j = 20;
				s = "";
				k = 19;
				break;

			case 19:
				strings[j] = s1;
				j = 21;
				s = "";
				k = 20;
				break;

			case 20:
				strings[j] = s1;
				j = 22;
				s = "";
				k = 21;
				break;

			case 21:
				strings[j] = s1;
				j = 23;
				s = "";
				k = 22;
				break;

			case 22:
				strings[j] = s1;
				j = 24;
				s = "";
				k = 23;
				break;

			case 23:
				strings[j] = s1;
				j = 25;
				s = "";
				k = 24;
				break;

			case 24:
				strings[j] = s1;
				j = 26;
				s = "";
				k = 25;
				break;

			case 25:
				strings[j] = s1;
				j = 27;
				s = "";
				k = 26;
				break;

			case 26:
				strings[j] = s1;
				j = 28;
				s = "";
				k = 27;
				break;

			case 27:
				strings[j] = s1;
				j = 29;
				s = "";
				k = 28;
				break;

			case 28:
				strings[j] = s1;
				j = 30;
				s = "";
				k = 29;
				break;

			case 29:
				strings[j] = s1;
				j = 31;
				s = "";
				k = 30;
				break;

			case 30:
				strings[j] = s1;
				j = 32;
				s = "";
				k = 31;
				break;

			case 31:
				strings[j] = s1;
				j = 33;
				s = "";
				k = 32;
				break;

			case 32:
				strings[j] = s1;
				j = 34;
				s = "";
				k = 33;
				break;

			case 33:
				strings[j] = s1;
				j = 35;
				s = "";
				k = 34;
				break;

			case 34:
				strings[j] = s1;
				j = 36;
				s = "";
				k = 35;
				break;

			case 35:
				strings[j] = s1;
				j = 37;
				s = "";
				k = 36;
				break;

			case 36:
				strings[j] = s1;
				j = 38;
				s = "";
				k = 37;
				break;

			case 37:
				strings[j] = s1;
				j = 39;
				s = "";
				k = 38;
				break;

			case 38:
				strings[j] = s1;
				j = 40;
				s = "";
				k = 39;
				break;

			case 39:
				strings[j] = s1;
				j = 41;
				s = "";
				k = 40;
				break;

			case 40:
				strings[j] = s1;
				j = 42;
				s = "";
				k = 41;
				break;

			case 41:
				strings[j] = s1;
				j = 43;
				s = "";
				k = 42;
				break;

			case 42:
				strings[j] = s1;
				j = 44;
				s = "";
				k = 43;
				break;

			case 43:
				strings[j] = s1;
				j = 45;
				s = "";
				k = 44;
				break;

			case 44:
				strings[j] = s1;
				j = 46;
				s = "";
				k = 45;
				break;

			case 45:
				strings[j] = s1;
				j = 47;
				s = "";
				k = 46;
				break;

			case 46:
				strings[j] = s1;
				j = 48;
				s = "";
				k = 47;
				break;

			case 47:
				strings[j] = s1;
				j = 49;
				s = "";
				k = 48;
				break;

			case 48:
				strings[j] = s1;
				j = 50;
				s = "";
				k = 49;
				break;

			case 49:
				strings[j] = s1;
				j = 51;
				s = "";
				k = 50;
				break;

			case 50:
				strings[j] = s1;
				j = 52;
				s = "";
				k = 51;
				break;

			case 51:
				strings[j] = s1;
				j = 53;
				s = "";
				k = 52;
				break;

			case 52:
				strings[j] = s1;
				j = 54;
				s = "";
				k = 53;
				break;

			case 53:
				strings[j] = s1;
				j = 55;
				s = "";
				k = 54;
				break;

			case 54:
				strings[j] = s1;
				j = 56;
				s = "";
				k = 55;
				break;

			case 55:
				strings[j] = s1;
				j = 57;
				s = "";
				k = 56;
				break;

			case 56:
				strings[j] = s1;
				j = 58;
				s = "";
				k = 57;
				break;

			case 57:
				strings[j] = s1;
				j = 59;
				s = "";
				k = 58;
				break;

			// This labelled break is the loop's only exit; every other branch sets the next k.
			case 58:
				strings[j] = s1;
				break decode;

			case 59:
				constants[0] = s1;
				s = "";
				k = 60;
				break;

			case 60:
				constants[1] = s1;
				s = "";
				k = 61;
				break;

			case 61:
				constants[2] = s1;
				s = "";
				k = 62;
				break;

			case 62:
				constants[3] = s1;
				s = "";
				k = 63;
				break;

			case 63:
				constants[4] = s1;
				s = "";
				k = 64;
				break;

			case 64:
				constants[5] = s1;
				s = "";
				k = 65;
				break;

			case 65:
				constants[6] = s1;
				s = "";
				k = 66;
				break;

			case 66:
				constants[7] = s1;
				s = "";
				k = 67;
				break;

			case 67:
				constants[8] = s1;
				s = "";
				k = 68;
				break;

			case 68:
				constants[9] = s1;
				s = "";
				k = 69;
				break;

			case 69:
				constants[10] = s1;
				s = "";
				k = 70;
				break;

			case 70:
				constants[11] = s1;
				s = "";
				k = 71;
				break;

			case 71:
				constants[12] = s1;
				s = "";
				k = 72;
				break;

			case 72:
				constants[13] = s1;
				s = "";
				k = 73;
				break;

			case 73:
				constants[14] = s1;
				s = "";
				k = 74;
				break;

			case 74:
				constants[15] = s1;
				s = "";
				k = -1;
				break;
			}
		} while (true);

		// Constants are assigned in an order unrelated to field order, so constants[0] feeds
		// ADMIN_KS_TYPE and constants[12] feeds LISTENER_KEYSTORE. Each of the sixteen blank
		// finals is set here exactly once, as Java requires.
		ADMIN_KS_TYPE = constants[0];
		TAPE_KS_FILE = constants[1];
		ADMIN_KEYSTORE = constants[2];
		TRANSPORT_KS_TYPE = constants[3];
		ADMIN_TS_NAME = constants[4];
		TRANSPORT_KS_PASSWORD = constants[5];
		ADMIN_TS_TYPE = constants[6];
		TAPE_KS_PASSWORD = constants[7];
		ADMIN_KS_PASSWORD = constants[8];
		TAPE_KS_TYPE = constants[9];
		TRANSPORT_KS_NAME = constants[10];
		TAPE_KS_PROVIDER = constants[11];
		LISTENER_KEYSTORE = constants[12];
		ADMIN_KS_NAME = constants[13];
		TRANSPORT_TS_TYPE = constants[14];
		TRANSPORT_TS_NAME = constants[15];
	}

}
