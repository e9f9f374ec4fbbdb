/*
 * Builds identifier strings from random UUIDs, either bare or as prefix, instance id and UUID
 * joined by hyphens. getInstance lazily creates the singleton and fills the shared static state
 * that the prefixed form reads: the cached instance, the message resource and the provider class
 * name. Callers must obtain the factory through getInstance before calling createUUID(prefix),
 * since those statics start out null.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.server.db.dao.SKLMInstanceEntity;

import java.util.UUID;

/**
 * <p>
 * This class provides means to generate UUID prefixed with entity type specific string and the SKLM instance id.
 * </p>
 */
public class UUIDFactory {

	/**
	 * Created once under the class lock in getInstance; the statics below are initialized in the
	 * same step.
	 */
	private static UUIDFactory factoryInst = null;

	/* The various prefixes to be used with the UUIDs */
	public static final String PREFIX_EXPORT = "EXPORT";
	public static final String PREFIX_CERTIFICATE = "CERTIFICATE";
	public static final String PREFIX_KEY = "KEY";
	public static final String PREFIX_KEYSTORE = "KEYSTORE";
	public static final String PREFIX_GROUP = "GROUP";
	public static final String PREFIX_KEYGROUP = "KEYGROUP";
	public static final String PREFIX_DEVICEGROUP = "DEVICEGROUP";
	public static final String PREFIX_DEVICE = "DEVICE";
	public static final String PREFIX_MACHINE = "MACHINE";
	public static final String PREFIX_DEVTYPEATTR = "DEVTYPEATTR";
	public static final String PREFIX_KMIP_TEMPLATE = "K_TEMPLATE";
	public static final String PREFIX_KMIP_NAME = "K_NAME";
	public static final String PREFIX_KMIP_SECRET_DATA = "K_SEC_DATA";
	public static final String PREFIX_KMIP_OPAQUE_OBJECT = "K_OPQ_OBJ";
	public static final String PREFIX_CLIENT = "CLIENT";
	public static final String PREFIX_KMT_OBJECT = "KMT_OBJECT";
	public static final String PREFIX_ALIAS_HANDLE = "ALIAS_HANDLE";
	public static final String PREFIX_HISTORY = "HISTORY";
	public static final String PREFIX_CHANGE_TRACK = "CHG_TRACK";
	public static final String PREFIX_POLICY = "POLICY";
	public static final String PREFIX_USER = "USER";
	public static final String PREFIX_APP_ROLE = "ROLE";
	public static final String PREFIX_APP_USERGROUP = "USERGROUP";
	public static final String PREFIX_APP_USER_GROUP_MEMBER = "USERGROUPMEMBER";
	public static final String PREFIX_APP_ROLE_MEMBER = "ROLEMEMBER";
	public static final String PREFIX_ROLLOVER = "ROLLOVER";

	public static final String ENTITY_TYPE_SEPARATOR_CHAR = "-";

	/**
	 * Cached instance, replaced in createUUID when a database lookup yields a usable one.
	 */
	private static SKLMInstance sklmInstance = null;

	private static String CLASS_NAME = UUIDFactory.class.getName();

	protected static PropertyResource resource = null;

	protected com.ibm.tklm.common.debug.KMSDebug debug = com.ibm.tklm.common.debug.KMSDebug.getDebug();

	private static final String UUID_GENERATION_FAILS = "CTGKM2926E";

	/**
	 * A non-null value enables the database fallback in createUUID when the cached instance has no
	 * id.
	 */
	private static String strProviderClassName = null;

	/**
	 * get a UUID factory singleton.
	 * 
	 * @return a singleton Factory instance.
	 */
	public static synchronized UUIDFactory getInstance() {

		// Because the method is synchronized, concurrent first calls build exactly one factory,
		// and later calls skip the setup and return it.
		if (factoryInst == null) {
			factoryInst = new UUIDFactory();
			sklmInstance = SKLMInstance.getSKLMInstance();
			resource = new PropertyResource("com.ibm.tklm.messages.");

			// The environment variable takes precedence; the system property is read only when the
			// variable is unset.
			strProviderClassName = System.getenv("tklm.connection.provider");

			if (strProviderClassName == null) {
				strProviderClassName = System.getProperty("tklm.connection.provider");
			}
		}

		return factoryInst;
	}

	/**
	 * Generate a UUID
	 * 
	 * @return a generated UUID.
	 */
	public String createUUID() {
		// Does not touch the static state, so it works without any instance id.
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * Generate a UUID Prefixed String in the format &lt;prefix&gt;-&lt;instanceid&gt;-&lt;uuid&gt;
	 * 
	 * @param prefix entity type specific prefix for the UUID
	 * 
	 * @return a generated UUID.
	 */
	public String createUUID(String prefix) throws KLMException {

		final String METHOD_NAME = "createUUID";

		UUID uuid = UUID.randomUUID();

		String instanceId = sklmInstance.getInstanceId();

		// For example, a null id with a provider set queries the entity store, and a null result
		// there leaves the cached instance unchanged.
		if (instanceId == null && strProviderClassName != null) {

			SKLMInstance sklmInstance1 = SKLMInstanceEntity.getInstance().getSKLMInstance();
			if (sklmInstance1 != null) {
				sklmInstance = sklmInstance1;
				instanceId = sklmInstance.getInstanceId();
			}
		}

		// With no id from either source, the failure message is traced and raised as a
		// KLMException.
		if (instanceId == null) {
			Object[] args = new Object[] {};
			String statusMessage = resource.getFormattedString(UUID_GENERATION_FAILS, args);
			debug.trace("server", CLASS_NAME, METHOD_NAME, statusMessage);

			throw new KLMException(statusMessage);
		}

		// For example, prefix "KEY" and instance id "abc" give "KEY-abc-" followed by the
		// 36-character UUID text.
		return prefix + ENTITY_TYPE_SEPARATOR_CHAR + instanceId + ENTITY_TYPE_SEPARATOR_CHAR + uuid.toString();
	}

}
