/*
 * Generates identifiers for stored entities, either a bare random UUID or one tagged with an
 * entity-type prefix and the server instance id. getInstance must run before createUUID(prefix),
 * because it fills the static instance, message resource and connection provider name that the
 * prefixed form reads. When the cached instance has no id and a provider is configured, the id is
 * loaded from the data store and, if found, kept for later calls.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.server.db.dao.SKLMInstanceEntity;

import java.util.UUID;

public class UUIDFactory {
	
    private static UUIDFactory factoryInst = null;
    public final static String PREFIX_EXPORT = "EXPORT";
    public final static String PREFIX_CERTIFICATE = "CERTIFICATE";
    public final static String PREFIX_KEY = "KEY";
    public final static String PREFIX_KEYSTORE = "KEYSTORE";
    public final static String PREFIX_GROUP = "GROUP";
    public final static String PREFIX_KEYGROUP = "KEYGROUP";
    public final static String PREFIX_DEVICEGROUP = "DEVICEGROUP";
    public final static String PREFIX_DEVICE = "DEVICE";
    public final static String PREFIX_MACHINE = "MACHINE";
    public final static String PREFIX_DEVTYPEATTR = "DEVTYPEATTR";
    public final static String PREFIX_KMIP_TEMPLATE = "K_TEMPLATE";
    public final static String PREFIX_KMIP_NAME = "K_NAME";
    public final static String PREFIX_KMIP_SECRET_DATA = "K_SEC_DATA";
    public final static String PREFIX_KMIP_OPAQUE_OBJECT = "K_OPQ_OBJ";
    public final static String PREFIX_CLIENT = "CLIENT";
    public final static String PREFIX_KMT_OBJECT = "KMT_OBJECT";
    public final static String PREFIX_ALIAS_HANDLE = "ALIAS_HANDLE";
    public final static String PREFIX_HISTORY = "HISTORY";
    public final static String PREFIX_CHANGE_TRACK = "CHG_TRACK";
    public final static String PREFIX_POLICY = "POLICY";
    public final static String PREFIX_USER = "USER";
	public final static String ENTITY_TYPE_SEPARATOR_CHAR = "-";

	private static SKLMInstance sklmInstance = null;
	private static String CLASS_NAME = UUIDFactory.class.getName();
	protected static PropertyResource resource;
	protected KMSDebug debug = KMSDebug.getDebug();
	private static final String UUID_GENERATION_FAILS = "CTGKM2926E";
    private static String strProviderClassName = null;
	
	public static synchronized UUIDFactory getInstance() {
		if (factoryInst == null) {
			factoryInst = new UUIDFactory();
			sklmInstance = SKLMInstance.getSKLMInstance();
	        resource = new PropertyResource("com.ibm.tklm.messages.");
            // The environment variable takes precedence; the system property is read only when no
            // such variable is set.
            strProviderClassName = System.getenv("tklm.connection.provider");
            if (strProviderClassName == null) strProviderClassName = System.getProperty("tklm.connection.provider");
		}
		return factoryInst;		
	}

	/**
	 * Needs no instance id, so it works even where the prefixed form would throw.
	 */
	public String createUUID() {
	    UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	public String createUUID (String prefix) throws KLMException {
		String METHOD_NAME = "createUUID";
		UUID uuid = UUID.randomUUID();
		String instanceId = sklmInstance.getInstanceId();

        // If no instance id is known yet and a connection provider class is configured,
        // load the SKLMInstance from the data store.
        if (instanceId == null && strProviderClassName != null) {
            SKLMInstance sklmInstance1 = SKLMInstanceEntity.getInstance().getSKLMInstance();
            if (sklmInstance1 != null)
            {
                // Replacing the static instance lets later calls reuse the loaded id without going
                // back to the data store.
                sklmInstance = sklmInstance1;
                instanceId = sklmInstance.getInstanceId();
            }
        }
		
		// With no provider configured, or with no id in the store either, generation fails with
		// the localized message rather than returning an id without its instance part.
		if (instanceId == null) {
            Object[] args = new Object[ 0 ];
            String statusMessage = resource.getFormattedString(UUID_GENERATION_FAILS,args);
            debug.trace("server", CLASS_NAME, METHOD_NAME, statusMessage);
            throw new KLMException (statusMessage);
		}
		// The result joins prefix, instance id and random UUID with hyphens. For example, prefix
		// KEY and instance id 7 give "KEY-7-" followed by the 36-character UUID text.
		return prefix + ENTITY_TYPE_SEPARATOR_CHAR + instanceId + ENTITY_TYPE_SEPARATOR_CHAR + uuid.toString();		
	}


}
