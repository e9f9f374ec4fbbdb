/*
 * Starts AuthorizationServiceImpl with JNDI pointed at DeviceTypesContext, whose proxy data store
 * serves the default device types. It then reads the service's private static operationPermTable
 * by reflection to check each operation's permissions. The user helper puts users straight into
 * the service's userPermTable and user id list. Later tests then call checkPermission, secret key
 * export and device listing to see those permissions enforced. dropDataStore clears the JNDI
 * property and sets APIUtil's dataStore and kmipDataStore fields to null, so whatever store this
 * class left there does not outlast it.
 */
package com.ibm.tklm.server.api.spi.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.common.vobjects.KLMPermissions;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.UsernamePassword;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.DataStoreLocalHome;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocalHome;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The authorization service reads operation-perms.xml while it starts: every operation gets its
 * permissions, device type ids become device family permissions. The device types come from a
 * data store found by JNDI; the user roles (application server only) are not needed for the table.
 * The checks then weigh a signed-in user's permissions against it.
 */
class OperationPermsTest {

	/**
	 * Builds a device type from an enum constant. Its instance id is the constant's ordinal and
	 * its family is the ordinal of its base family, so an id is its position in
	 * DefaultDeviceType.values().
	 */
	private static KLMDeviceType type(KLMDeviceType.DefaultDeviceType d) {
		KLMDeviceType t = new KLMDeviceType();
		t.setInstanceId(d.ordinal());
		t.setName(d.getDeviceTypeName());
		t.setRoleName(d.getRoleName());
		t.setBaseDeviceFamily(d.getBaseDeviceFamily().ordinal());
		return t;
	}

	/**
	 * JNDI with the data store homes: the store knows the default device types and one device of
	 * each, limited to the named types when names are given, any key store, an LTO secret key and a
	 * DS8K certificate under any alias; the KMIP store knows nothing.
	 */
	public static class DeviceTypesContext implements InitialContextFactory {
		public Context getInitialContext(Hashtable<?, ?> env) {
			// Answers only the named store methods; any other call throws
			// UnsupportedOperationException, so a path needing more fails at once.
			DataStoreLocal store = (DataStoreLocal) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { DataStoreLocal.class }, (p, m, a) -> {
						if (m.getName().equals("lookupDeviceType")) {
							// Relies on type's ids being ordinals: the id is used directly as an
							// index into values().
							return type(KLMDeviceType.DefaultDeviceType.values()[(Integer) a[0]]);
						}
						if (m.getName().equals("searchDeviceTypeByTemplate")) {
							List<KLMDeviceType> all = new ArrayList<>();
							for (KLMDeviceType.DefaultDeviceType d : KLMDeviceType.DefaultDeviceType.values()) {
								all.add(type(d));
							}
							return all;
						}
						if (m.getName().equals("searchDevicesMeta")) {
							// The second argument is an array of type names; when it is absent or
							// null every type matches. Each match gives one device with only its
							// type set.
							List<String> names = a.length > 1 && a[1] != null ? Arrays.asList((String[]) a[1]) : null;
							List<KLMDevice> devices = new ArrayList<>();
							for (KLMDeviceType.DefaultDeviceType d : KLMDeviceType.DefaultDeviceType.values()) {
								if (names == null || names.contains(d.getDeviceTypeName())) {
									KLMDevice device = new KLMDevice();
									device.setDeviceType(d.ordinal());
									devices.add(device);
								}
							}
							return devices;
						}
						if (m.getName().equals("getKeyStoreMeta")) {
							KLMKeyStore ks = new KLMKeyStore();
							// Returns a key store carrying whatever name was asked for.
							ks.setKeyStoreName((String) a[0]);
							return ks;
						}
						// Any alias gives one symmetric key of type LTO under that alias.
						if (m.getName().equals("lookupKeyByAlias")) {
							KLMKey key = new KLMKey();
							key.setType("SYMMETRIC_KEY");
							key.setAlias((String) a[0]);
							key.setDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
							return new KLMKey[] { key };
						}
						if (m.getName().equals("lookupCertificateByAlias")) {
							KLMCertificate cert = new KLMCertificate();
							// Any alias gives a certificate of type DS8K.
							cert.setDeviceType(KLMDeviceType.DefaultDeviceType.DS8K.ordinal());
							return cert;
						}
						throw new UnsupportedOperationException(m.getName());
					});
			Object kmipStore = Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { KMIPDataStoreLocal.class }, (p, m, a) -> {
						// The KMIP store fails every call.
						throw new UnsupportedOperationException(m.getName());
					});
			// Each home returns its store for whatever method is called on it.
			KMIPDataStoreLocalHome kmipHome = (KMIPDataStoreLocalHome) Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class<?>[] { KMIPDataStoreLocalHome.class }, (p, m, a) -> kmipStore);
			DataStoreLocalHome home = (DataStoreLocalHome) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { DataStoreLocalHome.class }, (p, m, a) -> store);
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
					(p, m, a) -> {
						// Checked before the DataStoreLocalHome branch, because a
						// KMIPDataStoreLocalHome name also ends with DataStoreLocalHome and would
						// otherwise get the wrong home.
						if (m.getName().equals("lookup") && String.valueOf(a[0]).endsWith("KMIPDataStoreLocalHome")) {
							return kmipHome;
						}
						if (m.getName().equals("lookup") && String.valueOf(a[0]).endsWith("DataStoreLocalHome")) {
							return home;
						}
						if (m.getName().equals("close")) {
							return null;
						}
						// Any other lookup or method throws NameNotFoundException; for methods
						// without arguments the method's name is reported.
						throw new NameNotFoundException(String.valueOf(a == null ? m.getName() : a[0]));
					});
		}
	}

	/**
	 * The service's table from operation name to KLMPermissions, read once after startup.
	 */
	private static Map<?, ?> table;

	@BeforeAll
	static void startService() throws Exception {
		// Must be set before the service is built, because building it finds the data store
		// through JNDI.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, DeviceTypesContext.class.getName());
		// The instance is dropped; only the static table it fills is used.
		new AuthorizationServiceImpl();
		Field f = AuthorizationServiceImpl.class.getDeclaredField("operationPermTable");
		f.setAccessible(true);
		table = (Map<?, ?>) f.get(null);
	}

	@AfterAll
	static void dropDataStore() throws Exception {
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		for (String store : new String[] { "dataStore", "kmipDataStore" }) {
			Field f = APIUtil.class.getDeclaredField(store);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Looks up by operation name and gives null for an operation the table lacks.
	 */
	private static KLMPermissions perms(KLMOperation op) {
		return (KLMPermissions) table.get(op.getName());
	}

	@Test
	void everyOperationHasPermissions() {
		for (KLMOperation op : KLMOperation.values()) {
			assertNotNull(perms(op), op.getName());
		}
	}

	@Test
	void deviceOperationsNeedTheActionOnTheDeviceFamily() {
		// A type with only its base family set is enough to pick the family permission.
		KLMDeviceType lto = new KLMDeviceType();
		lto.setBaseDeviceFamily(KLMDeviceType.BaseDeviceFamily.LTO.ordinal());
		// Creating a key for LTO needs the create action and exporting one needs the get action.
		// The admin device type permission is also accepted for creation, but everyone is not.
		assertEquals(KLMPermission.KLMCreate, perms(KLMOperation.Key_Create).getPermission(lto).getAction());
		assertEquals(KLMPermission.KLMGet, perms(KLMOperation.Key_Export).getPermission(lto).getAction());
		assertTrue(perms(KLMOperation.Key_Create).hasPermission(KLMPermission.AdminDeviceType));
		assertFalse(perms(KLMOperation.Key_Create).hasPermission(KLMPermission.EVERYONE));
	}

	@Test
	void serverOperationsNeedTheirRole() {
		// Server operations are not tied to a device family; for example, TrustStore has no device
		// type permissions at all.
		assertTrue(perms(KLMOperation.Backup).hasPermission(KLMPermission.Backup));
		assertFalse(perms(KLMOperation.Backup).hasPermission(KLMPermission.Restore));
		assertTrue(perms(KLMOperation.Config).hasPermission(KLMPermission.Configure));
		assertTrue(perms(KLMOperation.Permission_Get).hasPermission(KLMPermission.EVERYONE));
		assertTrue(perms(KLMOperation.TrustStore).getDeviceTypePermissions().isEmpty());
	}

	/** A signed-in user holding the given permissions, as loading the user's roles gives them. */
	@SuppressWarnings("unchecked")
	private static KLMUserSession user(String name, KLMPermission... held) throws Exception {
		// Creates userPermTable if the service has none yet. Permissions are stored only when some
		// are given, so a user called with none has no entry. The name is always added to the
		// service's user ids, and the session carries only the name.
		Field f = AuthorizationServiceImpl.class.getDeclaredField("userPermTable");
		f.setAccessible(true);
		if (f.get(null) == null) {
			f.set(null, new Hashtable<Object, Object>());
		}
		if (held.length > 0) {
			KLMPermissions perms = new KLMPermissions();
			for (KLMPermission p : held) {
				perms.add(p);
			}
			((Map<Object, Object>) f.get(null)).put(name, perms);
		}
		AuthorizationServiceImpl.getUserIds().add(name);
		return new KLMUserSession(name);
	}

	@Test
	void keysOfTheUnknownTypeNeedTheActionOnDs8kOrTs3592() throws Exception {
		// A type with only the UNKNOWN name set.
		KLMDeviceType unknown = new KLMDeviceType();
		unknown.setName(KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName());
		KLMDeviceTypeObject res = new KLMDeviceTypeObject(unknown);
		KLMUserSession ds8k = user("ds8kexporter",
				new KLMPermission(KLMPermission.KLMGet, KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()));
		KLMUserSession lto = user("ltolister",
				new KLMPermission(KLMPermission.KLMView, KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName()));
		// The DS8K get-holder passes without an exception, while the LTO view-holder is refused.
		new AuthorizationServiceImpl().checkPermission(ds8k, KLMOperation.Key_Export, res);
		assertThrows(KLMAuthorizationException.class,
				() -> new AuthorizationServiceImpl().checkPermission(lto, KLMOperation.Key_Export, res));
	}

	@Test
	void secretKeysAreExportedOnlyWithExportPermissionOnTheirDeviceType(@TempDir Path was) throws Exception {
		// Sets WAS_HOME to the temporary directory, whose properties/sklm.properties names that
		// same directory as TKLM_INSTALL_ROOT; the property is cleared in the finally block.
		Files.createDirectories(was.resolve("properties"));
		Files.write(was.resolve("properties/sklm.properties"), ("TKLM_INSTALL_ROOT=" + was).getBytes("UTF-8"));
		System.setProperty("WAS_HOME", was.toString());
		KLMUserSession ds8k = user("ds8ksecretexporter",
				new KLMPermission(KLMPermission.KLMGet, KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()));
		KLMKeyStore ks = new KLMKeyStore();
		ks.setKeyStoreName("defaultKeyStore");
		try {
			// the wrapping certificate is DS8K's, the secret key LTO's
			assertThrows(KLMAuthorizationException.class, () -> new KeyOperationServiceImpl().exportSecretKey(ds8k,
					"ltokey", "ds8kcert", ks, was.resolve("data/keys.exp").toString(), null));
		} finally {
			System.clearProperty("WAS_HOME");
		}
	}

	@Test
	void kmipSessionWithUsernameAndPasswordHasThatUsersPermissions() throws Exception {
		// The user is known by id but has no permissions entry.
		user("kmipnorole");
		UsernamePassword creds = new UsernamePassword();
		creds.setUsername("kmipnorole");
		KMIPUserSession session = new KMIPUserSession();
		session.setCreds(creds);
		// The session's credentials carry only the username, and the check must throw for that
		// user.
		assertThrows(KLMAuthorizationException.class, () -> new AuthorizationServiceImpl()
				.checkPermission(session, KLMOperation.KMIP_Get, new KMIPResourceObject(null)));
	}

	@Test
	void devicesListedByAttributesAreOfTheUsersDeviceTypesOnly() throws Exception {
		KLMUserSession ds8k = user("ds8klister",
				new KLMPermission(KLMPermission.KLMView, KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()));
		// The proxy gives one device per default type, and the listing must keep only the one of
		// the type the user may view, which is DS8K.
		Collection<KLMDevice> devices = new DeviceServiceImpl().listDevices(ds8k, new HashMap<String, Object>(), null);
		assertEquals(1, devices.size());
		assertEquals(KLMDeviceType.DefaultDeviceType.DS8K.ordinal(), devices.iterator().next().getDeviceType());
	}
}
