/*
 * Static helpers shared by the service implementations: data store beans, per-call bean creation,
 * audit recording, alias and usage checks, dates for new and re-keyed objects, and file and
 * certificate parsing. The two data store handles are cached in static fields behind synchronized
 * getters, so all callers share one instance of each, while the other beans are created on every
 * call. The audit helpers go through two private recorders that skip the event when auditing is
 * off and keep a failing audit from reaching the caller. rekeyFilterAndFind and merge build the
 * OkRekeyAttrs that the first setDeltaRekey applies, while rekeyMerge copies the original key's
 * attributes to its replacement.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.AuditOutcomeType;
import com.ibm.tklm.common.audit.MgmtKey_Event;
import com.ibm.tklm.common.audit.ResourceInfo;
import com.ibm.tklm.common.audit.ResourceMgmt_Event;
import com.ibm.tklm.common.audit.UserInfo;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMManagedCryptoObjectBase;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.api.InstanceServiceBeanUtil;
import com.ibm.tklm.server.api.InstanceServiceLocal;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.MultiMasterServiceBeanUtil;
import com.ibm.tklm.server.api.MultiMasterServiceLocal;
import com.ibm.tklm.server.db.dao.jdbc.AliasFactory;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.DataStoreLocalHome;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.tklm.server.db.ejb.TimerServiceBeanUtil;
import com.ibm.tklm.server.db.ejb.TimerServiceLocal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Shared helpers of the service implementations: access to the data stores and timer bean,
 * audit records, template filling and the checks the services share.
 */
public class APIUtil {

	/**
	 * Passed to every trace call below, so debug output names this helper.
	 */
	private static final String CLASS_NAME = APIUtil.class.getName();

	/**
	 * Configuration key that getKeyStore reads when the descriptor gives neither a name nor a
	 * UUID.
	 */
	private static final String KEYSTORE_NAME = "config.keystore.name";

	/** Names the local homes of the data store beans are bound under. */
	private static final String DATASTORE_HOME = "local:ejb/ejb/com/ibm/tklm/server/db/ejb/DataStoreLocalHome";

	/**
	 * Unlike the other home, this one is held as a plain Object, and getKMIPDataStore calls its
	 * create method by reflection.
	 */
	private static final String KMIP_DATASTORE_HOME = "local:ejb/ejb/com/ibm/tklm/server/db/ejb/KMIPDataStoreLocalHome";

	/**
	 * Pool for the random alias prefix in chooseAnAlias: three draws from 26 lowercase letters
	 * give 26 * 26 * 26 = 17576 possible prefixes, and each of them passes validateKeyAliasPrefix.
	 */
	private static final char[] LETTERS = "abcdefghijklmnopqrstuvwxyz".toCharArray();

	/**
	 * Set on the first successful getDataStore call and then returned to every caller; a failed
	 * creation leaves it null, so the next call tries again.
	 */
	private static DataStoreLocal dataStore = null;

	/**
	 * Cached by getKMIPDataStore in the same way as dataStore.
	 */
	private static KMIPDataStoreLocal kmipDataStore = null;

	/**
	 * An instance is needed only for combineTemplatesAttrs, the one method here that is not
	 * static.
	 */
	public APIUtil() {
		super();
	}

	/**
	 * Attributes given on a request, directly and through named templates: the list in the order
	 * found, the set of their names.
	 */
	public static class SetAndList {
		/**
		 * Sorted names of the attributes in thisList; a name added twice appears here once.
		 */
		public TreeSet<String> thisSet = new TreeSet<String>();
		/**
		 * Every attribute in the order it was added, repeats included.
		 */
		public ArrayList<Attribute> thisList = new ArrayList<Attribute>();

		/**
		 * getTreeSet and getSet return the same set object, so a change made through either is
		 * seen through both.
		 */
		public TreeSet<String> getTreeSet() {
			return thisSet;
		}

		public TreeSet<String> getSet() {
			return thisSet;
		}

		public ArrayList<Attribute> getList() {
			return thisList;
		}

		/**
		 * Keeps the list and the set in step. Example: two attributes with the same name leave two
		 * entries in the list and one name in the set.
		 */
		void add(Attribute attr) {
			thisList.add(attr);
			thisSet.add(attr.getAttributeName());
		}
	}

	/**
	 * The date attributes of a re-key request that the replacement key takes.
	 */
	public static class OkRekeyAttrs {
		/**
		 * Filled by rekeyFilterAndFind and merge, which add to the list and the set together.
		 */
		public ArrayList<Attribute> thisList = new ArrayList<Attribute>();
		public TreeSet<String> thisSet = new TreeSet<String>();

		public ArrayList<Attribute> getList() {
			return thisList;
		}

		public TreeSet<String> getTreeSet() {
			return thisSet;
		}
	}

	// ------------------------------------------------------------------ beans

	private static Object lookup(String jndiName) throws NamingException {
		// A fresh context for each lookup, closed in finally so it is released even when the name
		// is not bound.
		InitialContext ctx = new InitialContext();
		try {
			return ctx.lookup(jndiName);
		} finally {
			ctx.close();
		}
	}

	public static synchronized DataStoreLocal getDataStore() throws KLMException {
		// The method is synchronized, so two threads arriving before the first creation cannot
		// both create a bean and overwrite each other's.
		if (dataStore == null) {
			try {
				DataStoreLocalHome home = (DataStoreLocalHome) lookup(DATASTORE_HOME);
				dataStore = home.create();
			} catch (Exception e) {
				// Any failure is traced and rethrown as a KLMException, whether the name is
				// unbound, the home has another type or create fails.
				getDebug().trace("klmapi", CLASS_NAME, "getDataStore", e);
				throw new KLMException(e);
			}
		}
		return dataStore;
	}

	public static synchronized KMIPDataStoreLocal getKMIPDataStore() throws KLMException {
		if (kmipDataStore == null) {
			try {
				// The home is the container's; its create() hands out the local object.
				Object home = lookup(KMIP_DATASTORE_HOME);
				// A missing create method, or an exception thrown inside it, surfaces as an
				// exception that the catch below wraps in a KLMException.
				kmipDataStore = (KMIPDataStoreLocal) home.getClass().getMethod("create").invoke(home);
			} catch (Exception e) {
				getDebug().trace("klmapi", CLASS_NAME, "getKMIPDataStore", e);
				throw new KLMException(e);
			}
		}
		return kmipDataStore;
	}

	public static TimerServiceLocal getTimerService() {
		try {
			// Nothing is cached here: each call asks the home for a new local object, and any
			// failure becomes an unchecked EJBException, so callers need not declare it.
			return TimerServiceBeanUtil.getLocalHome().create();
		} catch (Exception e) {
			getDebug().trace("klmapi", CLASS_NAME, "getTimerService", e);
			throw new EJBException(e);
		}
	}

	public static InstanceServiceLocal getInstanceService() {
		try {
			// Follows the getTimerService pattern: the bean is created on each call and a failure
			// is rethrown as EJBException.
			return InstanceServiceBeanUtil.getLocalHome().create();
		} catch (Exception e) {
			getDebug().trace("klmapi", CLASS_NAME, "getInstanceService", e);
			throw new EJBException(e);
		}
	}

	public static MultiMasterServiceLocal getMultiMasterService() {
		try {
			// Follows the same per-call pattern, with the same EJBException on failure.
			return MultiMasterServiceBeanUtil.getLocalHome().create();
		} catch (Exception e) {
			getDebug().trace("klmapi", CLASS_NAME, "getMultiMasterService", e);
			throw new EJBException(e);
		}
	}

	public static KMSDebug getDebug() {
		return TKLMUtil.getDebug();
	}

	public static Audit getAudit() {
		return TKLMUtil.getAudit();
	}

	public static String getCallerId() {
		return TKLMUtil.getCallerId();
	}

	// ------------------------------------------------------------------ audit

	private static void recordResource(Object source, String action, ResourceInfo resource, boolean success,
			String message) {
		// When no audit object is available, the event is dropped without error.
		Audit audit = getAudit();
		if (audit == null) {
			return;
		}
		try {
			// The event is built only when auditing is on for resource management with this
			// outcome, so successes can be recorded while failures are not, or the reverse.
			if (audit.isOn(Audit.resource_management_type, success ? Audit.success_outcome : Audit.failure_outcome)) {
				ResourceMgmt_Event event = new ResourceMgmt_Event(source, action, resource,
						new UserInfo(getCallerId()), new AuditOutcomeType(success));
				event.setAuditMsg(message);
				audit.record(event);
			}
		} catch (KLMException e) {
			// A KLMException from the audit is traced and swallowed, so a failing audit never
			// fails the operation it records.
			getDebug().trace("klmapi", CLASS_NAME, "recordResource", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	private static void recordKey(Object source, String action, String keyInfo, String keyDB, boolean success,
			String message) {
		Audit audit = getAudit();
		if (audit == null) {
			return;
		}
		try {
			// Uses the same gating as recordResource but for the key management type; the key
			// event takes the caller id and the outcome flag directly instead of wrapped objects.
			if (audit.isOn(Audit.security_management_key_type, success ? Audit.success_outcome : Audit.failure_outcome)) {
				MgmtKey_Event event = new MgmtKey_Event(source, action, getCallerId(), success, keyInfo, keyDB);
				event.setAuditMsg(message);
				audit.record(event);
			}
		} catch (KLMException e) {
			getDebug().trace("klmapi", CLASS_NAME, "recordKey", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	private static String messageOf(Throwable t) {
		// Accepts null, so the Throwable and Exception overloads below take a null exception and
		// record a null message.
		return t != null ? t.getMessage() : null;
	}

	public static void auditResourceMgmtEventSuccess(Object source, String action, String resource) {
		recordResource(source, action, new ResourceInfo(resource), true, null);
	}

	public static void auditResourceMgmtEventSuccess(Object source, String action, String resource, String message) {
		recordResource(source, action, new ResourceInfo(resource), true, message);
	}

	public static void auditResourceMgmtEventSuccess(Object source, String action, String resource, String message,
			String detail) {
		// Message and detail are joined with one space; for example "created" and "key1" give
		// "created key1".
		recordResource(source, action, new ResourceInfo(resource), true, message + " " + detail);
	}

	public static void auditResourceMgmtEventFailure(Object source, String action, String resource, String message) {
		recordResource(source, action, new ResourceInfo(resource), false, message);
	}

	public static void auditResourceMgmtEventFailure(Object source, String action, String resource, Throwable e) {
		recordResource(source, action, new ResourceInfo(resource), false, messageOf(e));
	}

	public static void auditResourceMgmtEventSuccess2(Object source, String action, ResourceInfo resource) {
		recordResource(source, action, resource, true, null);
	}

	public static void auditResourceMgmtEventFailure2(Object source, String action, ResourceInfo resource, Exception e) {
		recordResource(source, action, resource, false, messageOf(e));
	}

	public static void auditResourceMgmtEventSuccessForFile(Object source, String action, String fileName,
			String message) {
		// Same as the string overloads, except that the resource is typed ResourceInfo.TYPE_FILE.
		recordResource(source, action, new ResourceInfo(fileName, ResourceInfo.TYPE_FILE), true, message);
	}

	public static void auditResourceMgmtEventFailureForFile(Object source, String action, String fileName,
			String message) {
		recordResource(source, action, new ResourceInfo(fileName, ResourceInfo.TYPE_FILE), false, message);
	}

	public static void auditKeyMgmtEventSuccess(Object source, String action, String keyInfo, String keyDB) {
		recordKey(source, action, keyInfo, keyDB, true, null);
	}

	public static void auditKeyMgmtEventSuccess(Object source, String action, String keyInfo, String keyDB,
			String message) {
		recordKey(source, action, keyInfo, keyDB, true, message);
	}

	public static void auditKeyMgmtEventFailure(Object source, String action, String keyInfo, String keyDB,
			String message) {
		recordKey(source, action, keyInfo, keyDB, false, message);
	}

	public static void auditKeyMgmtEventFailure(Object source, String action, String keyInfo, String keyDB,
			Exception e) {
		recordKey(source, action, keyInfo, keyDB, false, messageOf(e));
	}

	public static void auditMultiMasterEventSuccess(Object source, String action, String message,
			String sourceMMInstance, String targetMMInstance) {
		getAudit();
		// Multi-master events are recorded by TKLMUtil rather than through the private recorders
		// above.
		TKLMUtil.auditMultiMasterEventSuccess(source, action, message, sourceMMInstance, targetMMInstance);
	}

	public static void auditMultiMasterEventFailure(Object source, String action, String message,
			String sourceMMInstance, String targetMMInstance) {
		getAudit();
		TKLMUtil.auditMultiMasterEventFailure(source, action, message, sourceMMInstance, targetMMInstance);
	}

	// ------------------------------------------------------------------ key stores and aliases

	/**
	 * The stored key store the descriptor names: by name, else by UUID; with neither, the
	 * configured key store. Null when none is stored.
	 */
	public static KLMKeyStore getKeyStore(DataStoreLocal store, KLMKeyStore keyStore) throws KLMException {
		// A null descriptor is allowed and falls through to the configured key store.
		String name = keyStore != null ? keyStore.getKeyStoreName() : null;
		String uuid = keyStore != null ? keyStore.getKeyStoreUuid() : null;
		// The name wins when both are set: a descriptor with name A and UUID B is looked up by A
		// only.
		if (name != null) {
			return store.getKeyStoreMeta(name);
		}
		if (uuid != null) {
			return store.lookupKeyStore(uuid);
		}
		// Falls back to the key store named in configuration; when the configuration has no such
		// entry, the result is null rather than an error.
		name = (String) TKLMUtil.getConfig().get(KEYSTORE_NAME);
		if (name == null) {
			return null;
		}
		return store.getKeyStoreMeta(name);
	}

	/**
	 * The alias as stored when a key or certificate of the key store already carries it, else null.
	 */
	public static String getExistingAlias(DataStoreLocal store, KLMKeyStore keyStore, String alias)
			throws KLMException {
		// keyStore must not be null, because its name scopes both searches. Keys are searched
		// before certificates, so when both carry the alias, the first key's alias is returned.
		KLMKey[] keys = store.lookupKeyByAlias(alias, keyStore.getKeyStoreName());
		if (keys != null && keys.length > 0) {
			return keys[0].getAlias();
		}
		KLMCertificate cert = store.lookupCertificateByAlias(alias, keyStore.getKeyStoreName());
		if (cert != null) {
			return cert.getAlias();
		}
		return null;
	}

	public static KLMKey getExistingSecretKeyAlias(DataStoreLocal store, KLMKeyStore keyStore, String alias)
			throws KLMException {
		// Unlike the private-key variant, this returns the key itself rather than only its alias.
		return findKey(store, keyStore, alias, "SYMMETRIC_KEY");
	}

	public static String getExistingPrivateKeyAlias(DataStoreLocal store, KLMKeyStore keyStore, String alias)
			throws KLMException {
		KLMKey key = findKey(store, keyStore, alias, "PRIVATE_KEY");
		return key != null ? key.getAlias() : null;
	}

	private static KLMKey findKey(DataStoreLocal store, KLMKeyStore keyStore, String alias, String type)
			throws KLMException {
		// Returns the first key, in the store's order, whose type string equals the one asked for;
		// comparing from the constant's side skips a key with a null type instead of failing.
		KLMKey[] keys = store.lookupKeyByAlias(alias, keyStore.getKeyStoreName());
		if (keys != null) {
			for (KLMKey key : keys) {
				if (type.equals(key.getType())) {
					return key;
				}
			}
		}
		return null;
	}

	/**
	 * The first name given, when no key carries it yet; otherwise a new alias under a random
	 * three-letter prefix.
	 */
	public static String chooseAnAlias(Name names, KLMUserSession user, KLMKeyStore keyStore) throws KLMException {
		if (names != null && names.size() > 0) {
			// Only the first name of the Name attribute is tried, and the cast requires its value
			// to be a Name.NameValue.
			String name = ((Name.NameValue) names.getIterator().next().getAVI()).getName();
			// The existence check runs over all key aliases through the shared data store, not
			// only those in keyStore; a taken or null name falls through to a generated alias.
			if (name != null && !getDataStore().checkKeyAliasExists(name)) {
				return name;
			}
		}
		// A new Random on each call. The three letters form a prefix from which AliasFactory
		// composes one alias, and element 0 of that one-element array is returned.
		Random random = new Random();
		StringBuilder prefix = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			prefix.append(LETTERS[random.nextInt(LETTERS.length)]);
		}
		return AliasFactory.getInstance().composeAliasesForPrefix(prefix.toString(), 1)[0];
	}

	/**
	 * A key alias prefix is three letters.
	 */
	public static void validateKeyAliasPrefix(String prefix) throws KLMException {
		// Example: "abc" passes, while "ab", "abcd", "ab1" and null all throw CTGKM0429E with the
		// prefix as its argument.
		if (prefix == null || prefix.length() != 3 || !isAlphabetic(prefix)) {
			throw new KLMException("CTGKM0429E", new Object[] { prefix });
		}
	}

	public static boolean isAlphabetic(String value) {
		// Null and empty strings are not alphabetic. Character.isLetter counts letters of any
		// script, so non-ASCII letters pass too.
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isLetter(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAlphaNumericUnderscoreOnly(String value) {
		// Example: "key_1" is accepted, while "key-1" and "" are not; as in isAlphabetic, letters
		// and digits of any script count.
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return false;
			}
		}
		return true;
	}

	public static void validateKeyStoreType(String type, String location, String userId) throws KLMException {
		Utils.validateKeyStoreType(type, location, userId);
	}

	public static void validateKeyStorePassword(char[] password) throws KLMException {
		// password must not be null; it is turned into a String before the check.
		Utils.validateKeyStorePassword(new String(password), "");
	}

	// ------------------------------------------------------------------ device groups

	private static KLMDeviceType lookupUsage(String name) throws KLMException {
		// A null name skips the lookup and is rejected with the same CTGKM0520E as an unknown
		// name.
		KLMDeviceType type = name == null ? null : getDataStore().lookupDeviceType(name);
		if (type == null) {
			throw new KLMException("CTGKM0520E", new Object[] { name });
		}
		return type;
	}

	/**
	 * A certificate is served only to device groups of the families that take certificates.
	 */
	public static KLMDeviceType validateCertUsage(String name) throws KLMException {
		KLMDeviceType type = lookupUsage(name);
		// The family is an int compared with enum ordinals, so this test holds only while
		// getBaseDeviceFamily numbers families in the enum's order.
		int family = type.getBaseDeviceFamily();
		if (family == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()
				|| family == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()
				|| family == KLMDeviceType.BaseDeviceFamily.INTERNAL.ordinal()
				|| family == KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()
				|| family == KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()
				|| family == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
			return type;
		}
		// A known device group of any other family is rejected with the same message as an unknown
		// one.
		throw new KLMException("CTGKM0520E", new Object[] { name });
	}

	public static KLMDeviceType validateSecretKeyUsage(String name) throws KLMException {
		// Secret key, private key and secret data usages only require that the device group
		// exists; no family restriction applies to them.
		return lookupUsage(name);
	}

	public static KLMDeviceType validatePrivateKeyUsage(String name) throws KLMException {
		return lookupUsage(name);
	}

	public static KLMDeviceType validateSecretDataUsage(String name) throws KLMException {
		return lookupUsage(name);
	}

	/**
	 * The given device group ids without nulls and repeats, in their order.
	 */
	public static List<Integer> getDeviceTypeIntList(List<Integer> deviceTypes) {
		// The linear contains check keeps each first occurrence in place. Example: [3, null, 3, 5]
		// gives [3, 5]. A null list throws NullPointerException.
		List<Integer> result = new ArrayList<Integer>();
		for (Integer id : deviceTypes) {
			if (id != null && !result.contains(id)) {
				result.add(id);
			}
		}
		return result;
	}

	/**
	 * The given device group names without nulls and repeats, in their order.
	 */
	public static List<String> getDeviceTypeList(Collection<String> deviceTypes) {
		// Names are filtered the same way and compared case-sensitively: ["A", "a", "A"] gives
		// ["A", "a"].
		List<String> result = new ArrayList<String>();
		for (String name : deviceTypes) {
			if (name != null && !result.contains(name)) {
				result.add(name);
			}
		}
		return result;
	}

	/**
	 * 0 when the device is known in its device group and not pending; 1 when the device group is
	 * unknown; 4 when the device is unknown or still pending. A data store failure is thrown
	 * unchecked: the KMIP callers declare only their protocol's exception.
	 */
	public static int getKeyServingStatus(KMIPUserSession user, Object source, String deviceGroup,
			String serialNumber, String wwn, String deviceText, String machineID, String machineText) {
		try {
		DataStoreLocal store = getDataStore();
		// A null or unknown device group is audited as a failed retrieve and answered with 1
		// before any device search.
		if (deviceGroup == null || store.lookupDeviceType(deviceGroup) == null) {
			auditResourceMgmtEventFailure(source, "retrieve", deviceGroup, "device group");
			return 1;
		}
		// The search template carries only the serial number, limited to the one device group.
		KLMDevice template = new KLMDevice();
		template.setSerialNumber(serialNumber);
		Collection<KLMDevice> devices = store.searchDevicesMeta(template, new String[] { deviceGroup });
		if (devices == null || devices.isEmpty()) {
			return 4;
		}
		// One device that is not pending is enough: if two devices match and only the second is
		// not pending, the result is 0.
		for (KLMDevice device : devices) {
			if (!device.isPending()) {
				return 0;
			}
		}
		return 4;
		} catch (KLMException e) {
			// Wrapping the exception keeps the store's failure attached as the cause of the
			// unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ templates and objects

	private static void fillInDates(KLMManagedCryptoObjectBase object, int activationDays, Date current, Date start,
			Date expire) {
		// Activation starts from the given start date, or from current when none is given, and
		// moves forward by whole days. Example: current 1 Jan 00:00, no start and 2 activation
		// days give activation on 3 Jan 00:00 and state PREACTIVE; with 0 days activation equals
		// current and the state is ACTIVE.
		Date activation = start != null ? start : current;
		if (activationDays > 0) {
			activation = new Date(activation.getTime() + activationDays * 24 * 60 * 60 * 1000L);
		}
		// The expire date is set as given, null included.
		object.setInitialDate(current);
		object.setActivationDate(activation);
		object.setDeactivationDate(expire);
		// A start date in the past gives an ACTIVE object with that past activation date; only an
		// activation strictly after current makes it PREACTIVE.
		object.setState(activation.after(current) ? KeyState.PREACTIVE : KeyState.ACTIVE);
	}

	public static KLMKey fillInWithKeyTemplate(KLMKeyTemplate template, Date current, Date start, Date expire) {
		KLMKey key = new KLMKey();
		fillInDates(key, template.getActivationDays(), current, start, expire);
		// Apart from the dates, only the algorithm and the key size come from the template.
		key.setAlgorithm(template.getKeyAlg());
		key.setLength(template.getKeysize());
		return key;
	}

	public static KLMCertificate fillInWithCertTemplate(KLMCertificateTemplate template, Date current, Date start,
			Date expire) {
		KLMCertificate cert = new KLMCertificate();
		// Certificates take only the dates from the template.
		fillInDates(cert, template.getActivationDays(), current, start, expire);
		return cert;
	}

	public static KLMClientCertificate fillInWithClientCertTemplate(KLMCertificateTemplate template, Date current,
			Date start, Date expire) {
		KLMClientCertificate cert = new KLMClientCertificate();
		fillInDates(cert, template.getActivationDays(), current, start, expire);
		return cert;
	}

	/**
	 * Attributes of the named templates, in their order, then the attributes given.
	 */
	public SetAndList combineTemplatesAttrs(Name[] templateNames, Attribute[] attrs) throws KLMException {
		SetAndList result = new SetAndList();
		// The KMIP data store is fetched only when template names are given.
		if (templateNames != null) {
			KMIPDataStoreLocal store = getKMIPDataStore();
			for (Name name : templateNames) {
				KMIPTemplate template = store.getTemplate(name);
				// An unknown template name stops the whole combination with ItemNotFoundException,
				// and the attributes gathered so far are dropped.
				if (template == null) {
					throw new ItemNotFoundException("CTGKM1503E", new Object[] { name });
				}
				// A template's attributes follow the iteration order of its attribute map; repeats
				// across templates and the given attributes are all kept in the list.
				for (Attribute attr : template.getAttributeMap().values()) {
					result.add(attr);
				}
			}
		}
		if (attrs != null) {
			for (Attribute attr : attrs) {
				result.add(attr);
			}
		}
		return result;
	}

	/**
	 * Records the SHA-256 digest of the key, or of the encoded material, on the object and among
	 * the server-supplied attributes.
	 */
	public static void recordDigest(Key key, byte[] material, KMIPObject object, List<Attribute> serverSupplied,
			KLMKeyStore keyStore) throws KLMException {
		// The key's encoding is hashed when a key is given; otherwise the raw material is hashed.
		byte[] data = key != null ? key.getEncoded() : material;
		byte[] hash = new Crypto(keyStore).calculateHashValue(data, "SHA256");
		// When Crypto returns no hash, nothing is recorded on either the object or the list.
		if (hash == null) {
			return;
		}
		KeyFormat format = object.getKeyFormat();
		// The format value is the object's own key format when one is set; otherwise it is X509
		// for material without a key, and 0 for a key. Example: certificate bytes passed as
		// material, on an object with no format, get the X509 ordinal.
		int formatValue = format != null ? format.ordinal() : (key == null ? KeyFormat.X509.ordinal() : 0);
		Digest digest = new Digest("SHA256", hash, formatValue);
		object.addDigest(digest);
		if (serverSupplied != null) {
			// The same Digest object goes both to the object and to the list.
			serverSupplied.add(digest);
		}
	}

	public static void updateCertificate(String uuid, KLMCertificate cert) throws KLMException {
		getDataStore().updateCertificateMeta(uuid, cert);
	}

	// ------------------------------------------------------------------ re-key

	private static boolean isRekeyDate(Attribute attr) {
		Attribute.Types type = attr.getType();
		// Only these four date attributes can be carried over from a re-key request.
		return type == Attribute.Types.ACTIVATION_DATE || type == Attribute.Types.DEACTIVATION_DATE
				|| type == Attribute.Types.PROCESS_START_DATE || type == Attribute.Types.PROTECT_STOP_DATE;
	}

	/**
	 * The dates the replacement key takes from the request. With an offset they are derived from
	 * it, so none is taken.
	 */
	public static OkRekeyAttrs rekeyFilterAndFind(Integer offset, Attribute[] attrs) {
		OkRekeyAttrs result = new OkRekeyAttrs();
		// A null attribute array also yields an empty result, never null.
		if (offset != null || attrs == null) {
			return result;
		}
		for (Attribute attr : attrs) {
			// Example: with no offset, [ActivationDate, Name, DeactivationDate] gives a list of
			// the two dates and a set of their two names.
			if (isRekeyDate(attr)) {
				result.thisList.add(attr);
				result.thisSet.add(attr.getAttributeName());
			}
		}
		return result;
	}

	/**
	 * The first set, completed by the attributes of the second it does not name.
	 */
	public static OkRekeyAttrs merge(OkRekeyAttrs first, OkRekeyAttrs second) {
		OkRekeyAttrs result = new OkRekeyAttrs();
		result.thisList.addAll(first.thisList);
		result.thisSet.addAll(first.thisSet);
		// Names are checked against the first set only, so two attributes of the second with the
		// same name, unnamed by the first, are both kept. Example: first {ActivationDate} and
		// second {ActivationDate, DeactivationDate} give the first's activation plus the second's
		// deactivation.
		for (Attribute attr : second.thisList) {
			if (!first.thisSet.contains(attr.getAttributeName())) {
				result.thisList.add(attr);
				result.thisSet.add(attr.getAttributeName());
			}
		}
		return result;
	}

	/**
	 * The replacement key takes the kept attributes of the original: algorithm, length,
	 * parameters, policy, usage, contact, names, groups, application data, custom attributes, and
	 * its key store, device groups and owner.
	 */
	public static void rekeyMerge(KLMKey newKey, KLMKey original) {
		// Algorithm, length and the optional attributes below are copied only when the original
		// has them; otherwise the new key keeps its own value.
		if (original.getAlgorithm2() != null)
			newKey.setAlgorithm(original.getAlgorithm2());
		if (original.getLength2() != null)
			newKey.setLength(original.getLength2());
		if (original.getParameters() != null)
			newKey.addParameters(original.getParameters());
		if (original.getOperationPolicyName() != null)
			newKey.setOperationPolicyName(original.getOperationPolicyName());
		if (original.getUsageMask() != null)
			newKey.setUsageMask(original.getUsageMask());
		if (original.getUsageLimits() != null)
			newKey.setUsageLimits(original.getUsageLimits());
		if (original.getContactInformation() != null)
			newKey.setContactInformation(original.getContactInformation());
		// Names, object groups and application data go through add methods rather than setters, so
		// they join whatever the new key already holds.
		if (original.getNames() != null)
			newKey.addName(original.getNames());
		if (original.getObjectGroups() != null)
			newKey.addObjectGroup(original.getObjectGroups());
		if (original.getApplicationSpecificInformation() != null)
			newKey.addApplicationSpecificInformation(original.getApplicationSpecificInformation());
		if (original.getCustoms() != null) {
			for (com.ibm.tklm.common.vobjects.kmip.attributes.Custom custom : original.getCustoms().values()) {
				newKey.addCustom(custom);
			}
		}
		if (original.getObjectType() != null)
			newKey.setObjectType(original.getObjectType());
		// These five are copied without a null check, so a null on the original is passed to the
		// new key as well.
		newKey.setKeyFormat(original.getKeyFormat());
		newKey.setOwner(original.getOwner());
		newKey.setKeyStoreUuids(original.getKeyStoreUuids());
		newKey.setKeyStoreNames(original.getKeyStoreNames());
		newKey.setDeviceTypes(original.getDeviceTypes());
	}

	/**
	 * Without an offset the replacement key takes the dates of the request; a date it does not
	 * give is moved by the span the activation moved.
	 */
	public static void setDeltaRekey(KLMKey original, KLMKey newKey, OkRekeyAttrs okAttrs) {
		Date now = new Date();
		if (okAttrs.thisList.size() > 0) {
			// Request dates are merged first, so the activation read next reflects any date the
			// request gave.
			newKey.merge(okAttrs.thisList.toArray(new Attribute[0]));
		}
		Date activation = newKey.getActivationDate();
		// When the request gives no activation, the new key activates now.
		if (activation == null) {
			activation = now;
			newKey.setActivationDate(activation);
		}
		// A deactivation date given in the request is kept; otherwise the original's is shifted.
		// Example: an original active from 1 Jan and deactivating on 1 Jul, with a new activation
		// on 1 Feb, shifts by 31 days to a new deactivation on 1 Aug.
		if (!okAttrs.thisSet.contains(Attribute.Types.DEACTIVATION_DATE.getName())) {
			newKey.setDeactivationDate(shift(original.getDeactivationDate(), original.getActivationDate(), activation));
		}
		// The state follows the activation actually set, not the original's state, and an
		// activation equal to now counts as ACTIVE.
		newKey.setState(activation.after(now) ? KeyState.PREACTIVE : KeyState.ACTIVE);
	}

	/**
	 * With an offset (seconds) the replacement key is activated that long after now; its
	 * deactivation moves by the span the activation moved.
	 */
	public static void setDeltaRekey(KLMKey original, KLMKey newKey, long now, int offset) {
		// now is in milliseconds and offset is in seconds; multiplying by 1000L keeps the product
		// in long. Example: offset 3600 activates one hour after now and gives PREACTIVE, while 0
		// or a negative offset gives ACTIVE.
		Date activation = new Date(now + offset * 1000L);
		newKey.setActivationDate(activation);
		// Dates from the request play no part in this form; a null deactivation or activation on
		// the original leaves the new deactivation null.
		newKey.setDeactivationDate(shift(original.getDeactivationDate(), original.getActivationDate(), activation));
		newKey.setState(offset > 0 ? KeyState.PREACTIVE : KeyState.ACTIVE);
	}

	private static Date shift(Date date, Date oldBase, Date newBase) {
		// A null date or a null old base yields null; newBase must not be null.
		if (date == null || oldBase == null) {
			return null;
		}
		// Example: date 100, old base 40 and new base 70 give 130, so the date moves by the same
		// 30 that the base moved.
		return new Date(date.getTime() + (newBase.getTime() - oldBase.getTime()));
	}

	// ------------------------------------------------------------------ files and certificates

	/**
	 * A relative name is taken under the data folder.
	 */
	public static String getFileAbsolutePath(String fileName) {
		File file = new File(fileName);
		// Example: "backup.dat" resolves under the data folder, while an absolute path is returned
		// unchanged.
		if (file.isAbsolute()) {
			return file.getAbsolutePath();
		}
		return new File(TKLMUtil.getJustDataFolderPath(), fileName).getAbsolutePath();
	}

	/**
	 * The decoded bytes when the stream holds Base64 text (PEM armour allowed), else null.
	 */
	public static InputStream getBase64Data(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The whole stream is read into memory; it is not closed here, so closing it stays with
		// the caller.
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		// ISO-8859-1 maps every byte to one char, so binary input always converts, and non-Base64
		// bytes are caught by the pattern below.
		String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
		StringBuilder body = new StringBuilder();
		for (String line : text.split("\r?\n|\r")) {
			String trimmed = line.trim();
			// Lines starting with five dashes are PEM BEGIN and END markers and are dropped; every
			// other line is trimmed and appended.
			if (trimmed.startsWith("-----")) {
				continue;
			}
			body.append(trimmed);
		}
		// Inner spaces, or any character outside the Base64 alphabet, make the result null.
		// Example: a PEM file with a header, two Base64 lines and a footer becomes one joined
		// string and is decoded.
		if (body.length() == 0 || !body.toString().matches("[A-Za-z0-9+/=]+")) {
			return null;
		}
		try {
			return new ByteArrayInputStream(Base64.getDecoder().decode(body.toString()));
		} catch (IllegalArgumentException e) {
			// The pattern allows '=' anywhere; misplaced padding makes the decoder throw, and that
			// case also returns null.
			return null;
		}
	}

	/**
	 * The first subject alternative name of the certificate, or null when it has none.
	 */
	public static String readSANFromClientCert(X509Certificate cert) throws KLMException {
		try {
			// Each entry is a list whose first element is the name type and whose second is the
			// value; null means the certificate has no alternative names.
			Collection<List<?>> names = cert.getSubjectAlternativeNames();
			if (names == null) {
				return null;
			}
			for (List<?> entry : names) {
				// Entries whose value is not a String, such as those returned as byte arrays, are
				// skipped, so the first string-valued name in the certificate's order wins.
				if (entry.size() > 1 && entry.get(1) instanceof String) {
					return (String) entry.get(1);
				}
			}
			return null;
		} catch (CertificateParsingException e) {
			// A malformed extension surfaces as a KLMException.
			throw new KLMException(e);
		}
	}
}
