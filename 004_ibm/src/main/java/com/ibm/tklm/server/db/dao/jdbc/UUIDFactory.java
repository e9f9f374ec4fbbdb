/*
 * Produces identifier strings for stored entities: either a bare random UUID, or one tagged with
 * an entity prefix and the server instance id. getInstance must be called first, because it builds
 * the single factory and loads the static instance, message resource and connection provider
 * setting that createUUID(prefix) reads. When no instance id is known yet, createUUID(prefix)
 * falls back to the instance held by SKLMInstanceEntity, but only if a connection provider is
 * configured; otherwise it fails with a KLMException.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.server.db.dao.SKLMInstanceEntity;

import java.util.UUID;

public class UUIDFactory {
    /**
     * Created lazily by getInstance, which sets the static fields below in the same block, so they
     * stay null until the first getInstance call.
     */
    private static UUIDFactory factoryInst = null;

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
    public static final String ENTITY_TYPE_SEPARATOR_CHAR = "-";
	
    /**
     * Replaced in createUUID(prefix) when the entity lookup supplies an instance, so later calls
     * reuse that instance.
     */
    private static SKLMInstance sklmInstance = null;

	private static String CLASS_NAME = UUIDFactory.class.getName();

	protected static PropertyResource resource;
    protected KMSDebug debug = KMSDebug.getDebug();
    private final static String UUID_GENERATION_FAILS = "CTGKM2926E";
    /**
     * Read from the environment, with the system property of the same name as fallback; only
     * whether it is null matters here, because that gates the entity lookup.
     */
    private static String strProviderClassName = null;
    
    public static synchronized UUIDFactory getInstance() {
        if (factoryInst == null) {
            factoryInst = new UUIDFactory();
			sklmInstance = SKLMInstance.getSKLMInstance();
            resource = new PropertyResource("com.ibm.tklm.messages.");
        	strProviderClassName = System.getenv("tklm.connection.provider");
        	if (strProviderClassName == null)
        		strProviderClassName = System.getProperty("tklm.connection.provider");
        }
        return factoryInst;
    }
    
    public String createUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
    
    /**
    * Generates a new random UUID and prepends the 
    * entity type and the instance identifier.
    *
    * @param prefix the entity type of the generated UUID 
    * @return the UUID 
    * @throws KLMException - when unable to generate a UUID. 
    */
    public String createUUID(String prefix) throws KLMException {
        final String METHOD_NAME = "createUUID";

        UUID uuid = UUID.randomUUID();
        String instanceId = sklmInstance.getInstanceId();

        // A null instance id with a configured provider triggers a lookup through
        // SKLMInstanceEntity; if that lookup returns null, the id stays null and the error below
        // is raised.
        if ( (instanceId == null) && (strProviderClassName != null) ) {
    		SKLMInstance entityInstance = SKLMInstanceEntity.getInstance().getSKLMInstance();
    		if (entityInstance != null) {
      			sklmInstance = entityInstance;
        		instanceId = sklmInstance.getInstanceId();
    		}
        }

        if ( instanceId == null ) {
            Object[] args = {};
            String statusMessage = resource.getFormattedString(UUID_GENERATION_FAILS, args);

            debug.trace ("server", CLASS_NAME, METHOD_NAME, statusMessage); 
	    	throw new KLMException(statusMessage);			
        }
 
      	// For prefix KEY the result is KEY, a hyphen, the instance id, a hyphen and the
      	// 36-character UUID text.
      	return prefix + ENTITY_TYPE_SEPARATOR_CHAR + instanceId + ENTITY_TYPE_SEPARATOR_CHAR + uuid.toString();
    }

}
