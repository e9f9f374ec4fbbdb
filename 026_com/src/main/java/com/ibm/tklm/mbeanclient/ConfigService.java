package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.websphere.management.application.AppManagement;
import com.ibm.websphere.management.application.AppManagementProxy;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * A client for ConfigService MBean.
 */
public class ConfigService extends MBeanClient {
	private static final String SERVICE_NAME = "ConfigService";
	private static ConfigService client;
	
	/**
	 * Empty preference tables passed to every start and stop call; nothing in this class fills
	 * them.
	 */
	private static Hashtable startServerPrefs = new Hashtable(); 
	private static Hashtable stopServerPrefs = new Hashtable(); 
	/**
	 * Set only inside getInstance, on the call that creates the instance.
	 */
	private static AppManagement appManagement = null;
	/**
	 * Name of the application that startApplication and stopApplication act on.
	 */
	private static String APP_NAME = "tklm";
	
	// private constructor
	private ConfigService() throws KLMException {
        super(SERVICE_NAME);
	}
	
	/**
	 * Singleton instance.
	 * 
	 * @return ConfigService an instance of ConfigService
	 * @throws KLMException
	 */
    public static ConfigService getInstance() throws KLMException {
        // The first call also obtains the AppManagement JMX proxy; a lookup failure is printed and
        // rethrown as KLMException.
        if (client == null) {
        	client = new ConfigService(); 
        	try {
        		appManagement = AppManagementProxy.getJMXProxyForServer();
        	} catch (Exception excpt) {
        		excpt.printStackTrace();
        		System.out.println("ConfigService.getInstance: " + excpt.toString());
        		client = null;
                throw new KLMException(excpt);
        	}
        }
            
        return client;
    }

    /**
     * Lists the config file.
     * 
     * @return java.lang.String
     * @throws KLMException
     */
    public String listConfig() throws KLMException {
        final String opName = "listConfig";
        final String[] signature = null;
        final Object[] params = null;
        
        // Unchecked cast to String; a null result is returned as null.
        return (String)invoke(opName, params, signature);
    }
    
	/**
	 * Update a configuration entry. 
	 * 
	 * @param attrType attribute name
	 * @param attrValue attribute value
	 * @return boolean true|false
	 * @throws KLMException
	 */
	public boolean updateConfigEntry(String attrType, Object attrValue)
			throws KLMException {
		final String opName = "updateConfigEntry";
		// The remote operation is chosen by name and these type names, so each overload below
		// sends a distinct signature under the same name.
		final String[] signature = { "java.lang.String", "java.lang.Object" };
		final Object[] params = { attrType, attrValue };
        // A null result maps to false instead of failing on unboxing; the other update and delete
        // methods follow the same rule.
        Boolean result = (Boolean)invoke(opName, params, signature);
        if (result != null)
        	return result.booleanValue();
        else
        	return false;
	}
	
	/**
	 * Update a configuration entry with a device type
	 * 
	 * @param attrType attribute name
	 * @param attrValue attribute value
	 * @param deviceType device type
	 * @return boolean true|false
	 * @throws KLMException
	 */
	public boolean updateConfigEntry(String attrType, Object attrValue, String deviceType)
			throws KLMException {
		final String opName = "updateConfigEntry";
		final String[] signature = { "java.lang.String", "java.lang.Object", "java.lang.String" };
		final Object[] params = { attrType, attrValue, deviceType };
        Boolean result = (Boolean)invoke(opName, params, signature);
        if (result != null)
        	return result.booleanValue();
        else
        	return false;
	}
	
	/**
	 * Update a configuration entry with a device type and the policy type
	 * 
	 * @param attrType    attribute name
	 * @param attrValue   attribute value
	 * @param deviceType  device type
	 * @param type        policy type
	 * @return boolean    true|false
	 * @throws KLMException
	 */
	public boolean updateConfigEntry(String attrType, Object attrValue, String deviceType, String type)
			throws KLMException {
		final String opName = "updateConfigEntry";
		// Four types with deviceType and then the policy type, in the same order as params.
		final String[] signature = { "java.lang.String", "java.lang.Object", "java.lang.String", "java.lang.String" };
		final Object[] params = { attrType, attrValue, deviceType, type};
        Boolean result = (Boolean)invoke(opName, params, signature);
        if (result != null)
        	return result.booleanValue();
        else
        	return false;
	}
	
	/**
	 * 
	 * @param versionNum version number
	 * @param attrType attribute name
	 * @param attrValue attribute value
	 * @param deviceType device type
	 * @return boolean true|false
	 * @throws KLMException
	 */
	public boolean updateConfigEntry(Integer versionNum, String attrType, Object attrValue, String deviceType)
			throws KLMException {
		final String opName = "updateConfigEntry";
		// The Integer version number comes first here, which keeps this overload apart from the
		// four-argument one above that ends with the policy type.
		final String[] signature = { "java.lang.Integer", "java.lang.String", "java.lang.Object", "java.lang.String" };
		final Object[] params = { versionNum, attrType, attrValue, deviceType };
        Boolean result = (Boolean)invoke(opName, params, signature);
        if (result != null)
        	return result.booleanValue();
        else
        	return false;
	}
	
	/**
	 * 
	 * @param attrType the attribute type
	 * @return Object the current attribute object
	 * @throws KLMException
	 */
	public Object getConfigEntry(String attrType) throws KLMException {
		final String opName = "getConfigEntry";
		final String[] signature = { "java.lang.String" };
		final Object[] params = { attrType };
        // The value type depends on attrType and is not checked here.
        return invoke(opName, params, signature);
	}
	
	/**
	 * 
	 * @param attrType the attribute type
	 * @param deviceType a device type
	 * @return Object the current attribute object
	 * @throws KLMException
	 */
	public Object getConfigEntry(String attrType, String deviceType) throws KLMException {
		final String opName = "getConfigEntry";
		final String[] signature = { "java.lang.String", "java.lang.String" };
		final Object[] params = { attrType, deviceType };
        return invoke(opName, params, signature);
	}
	
	/**
	 * 
	 * @return Map<String, String> a set of key value entries
	 * @throws KLMException
	 */
	public Map<String, String> getConfigEntries() throws KLMException {
		final String opName = "getConfigEntries";
		final String[] signature = null;
		final Object[] params = null;
        Object result = invoke(opName, params, signature);
        // Unchecked cast; neither key nor value types are verified, so a mismatch shows up only
        // when an entry is read.
        return (Map<String, String>)result;
	}
	
	/**
	 * 
	 * @param deviceType the supported device type
	 * @return Map<String, String> a set of key value entries
	 * @throws KLMException
	 */
	public Map<String, String> getConfigEntries(String deviceType) throws KLMException {
		final String opName = "getConfigEntries";
		final String[] signature = { "java.lang.String" };
		final Object[] params = { deviceType };
        Object result = invoke(opName, params, signature);
        return (Map<String, String>)result;
	}
	
	/**
	 * 
	 * @param attrType the attribute name
	 * @return boolean true|false
	 * @throws KLMException
	 */
	public boolean deleteConfigEntry(String attrType) throws KLMException {
		final String opName = "deleteConfigEntry";
		final String[] signature = { "java.lang.String" };
		final Object[] params = { attrType };
        Boolean result = (Boolean)invoke(opName, params, signature);
        if (result != null)
        	return result.booleanValue();
        else
        	return false;
	}
	
	/**
	 * 
	 * @param attrType the attribute name
	 * @param deviceType the device type
	 * @return boolean true|false
	 * @throws KLMException
	 */
	public boolean deleteConfigEntry(String attrType, String deviceType) throws KLMException {
		final String opName = "deleteConfigEntry";
		final String[] signature = { "java.lang.String", "java.lang.String" };
		final Object[] params = { attrType, deviceType };
        Boolean result = (Boolean)invoke(opName, params, signature);
        if (result != null)
        	return result.booleanValue();
        else
        	return false;
	}
	
	/**
	 * 
	 * @param versionNum version number
	 * @param attrType the attribute name 
	 * @param deviceType the device type
	 * @return boolean true|false
	 * @throws KLMException
	 */
	public boolean deleteConfigEntry(Integer versionNum, String attrType, String deviceType) throws KLMException {
		final String opName = "deleteConfigEntry";
		final String[] signature = { "java.lang.Integer", "java.lang.String", "java.lang.String" };
		final Object[] params = { versionNum, attrType, deviceType };
        Boolean result = (Boolean)invoke(opName, params, signature);
        if (result != null)
        	return result.booleanValue();
        else
        	return false;
	}
	
	/**
	 * Starts application.
	 * 
	 * @return java.lang.String
	 * @throws KLMException
	 */
    public String startApplication() throws KLMException {
    	try {
       		// The third argument is null; a null or empty server name is treated as failure.
       		String server = appManagement.startApplication(APP_NAME, startServerPrefs, null);
            if (server == null || server.equals("")) {
            	System.out.println("Application failed to start.");
            	// Returns the four-letter string "null", not a null reference, so callers must
            	// compare text to detect failure.
            	return "null";
            } else {
               	System.out.println("Application started on following server: "+server);
            }
            return server;
        } catch (Exception excpt) {
	           excpt.printStackTrace();
	           System.out.println("ConfigService.startApplication: " + excpt.toString());
	           // Any exception from the proxy call is printed and wrapped in KLMException.
	           throw new KLMException(excpt);
        }     
    }
    
	/**
	 * Stops the application.
	 * 
	 * @return java.lang.String
	 * @throws KLMException
	 */
   public String stopApplication() throws KLMException {
	    try {
	       // Follows the same empty-name rule and the same string "null" return as
	       // startApplication.
	       String server = appManagement.stopApplication(APP_NAME, stopServerPrefs, null);
	       if (server == null || server.equals("")) {
	          System.out.println("Application failed to stop.");
	          return "null";
	       } else {
	          System.out.println("Application stopped on following server: "+server);
	       }
	       return server;
	    } catch (Exception excpt) {
	        excpt.printStackTrace();
	        System.out.println("ConfigService.stopApplication: " + excpt.toString());
	        throw new KLMException(excpt);
	    } 
   }
     
    /**
     * 
     * @return boolean
     * @throws KLMException
     */
    public boolean merge(byte[] otherConfig) throws KLMException {
        // TODO
        return false;
    }
    
    /**
     * 
     * @return boolean
     * @throws KLMException
     */
    public boolean override(byte[] otherConfig) throws KLMException {
        // TODO
        return false;
    }

	/**
	 * Import a license file into the IBMKeyManagement repository.
	 * 
	 * @param fileName
	 *            the file wanted to be imported to the IBMKeyManagement
	 *            repository
	 * @throws KLMException
	 */
	public void importLicense(String fileName) throws KLMException {
		final String opName = "importLicense";
		final String[] signature = { "java.lang.String" };
		// A String[] is accepted wherever Object[] is, by array covariance; the file name is still
		// sent as java.lang.String.
		final String[] params = { fileName };
		invoke(opName, params, signature);
	}
	
	/**
	 * Get the license counters for the IBMKeyManager repository's device group, which
	 * include how many licences have been used, how many license are left for the device group,
	 * the license expire date and if the license is evaluation license.
	 * 
	 * @param deviceGroup
	 *            the device group that get the license counter for
	 * 
	 * @return Collection<KLMLicenseInfo> The collection of license information objects
	 * @throws KLMException
	 */
	public Collection<KLMLicenseInfo> countLicense(String deviceGroup) throws KLMException {
		final String opName = "countLicense";
		final String[] signature = { "java.lang.String" };
		final Object[] params = { deviceGroup };
		// Unchecked cast; element types are not verified here.
		Collection<KLMLicenseInfo> licenseCount = (Collection<KLMLicenseInfo>) invoke(opName, params, signature);
		return licenseCount;
	}
	
	/**
	 * List all client certificates, which have been logged while connecting to the server.
	 * 
	 * @param deviceGroup the device group that get the pending client certificates
	 * 
	 * @return Collection<KLMClientCertificate> The collection of KLMClientCertificate Objects
	 * @throws KLMException
	 */
	public Collection<KLMClientCertificate> listPendingClientCertificates(String deviceGroup) throws KLMException {
		final String opName = "listPendingClientCertificates";
		final String[] signature = { "java.lang.String" };
		final Object[] params = { deviceGroup };
		// Unchecked cast, as in countLicense.
		return (Collection<KLMClientCertificate>) invoke(opName, params, signature);
	}
	
	/**
	 * Accept a pending client certificate.
	 * 
	 * @param certUUID the pending client certificate UUID, which you want to accept
	 * @param certAlias the alias for the accepted client certificate
	 * 
	 * @return void
	 * @throws KLMException
	 */
	public void acceptPendingClientCert(String certUUID, String certAlias)
			throws KLMException {
		final String opName = "acceptPendingClientCert";
		final String[] signature = { "java.lang.String", "java.lang.String" };
		final Object[] params = { certUUID, certAlias };
		invoke(opName, params, signature);
    }
	
	/**
	 * Accept a pending client certificate with its UUID and device type.
	 * 
	 * @param certUUID the pending client certificate UUID, which you want to accept
	 * @param certAlias the alias for the accepted client certificate
	 * @param deviceType the deviceType for this device.
	 * 
	 * @return void
	 * @throws KLMException
	 */
	public void acceptPendingClientCertWithDeviceType(String certUUID, String certAlias, String deviceType)
			throws KLMException {
		final String opName = "acceptPendingClientCertWithDeviceType";
		// Three String types for UUID, alias and device type, in params order.
		final String[] signature = { "java.lang.String", "java.lang.String" , "java.lang.String" };
		final Object[] params = { certUUID, certAlias, deviceType };
		invoke(opName, params, signature);
    }
	
	/**
	 * Accept a pending client certificate and create a new device.
	 * 
	 * @param certUUID the pending client certificate UUID, which you want to accept
	 * @param certAlias the alias for the accepted client certificate
	 * @param deviceType the device type you want to create 
	 * @param deviceRole the role of the device you want to create 
	 * 
	 * @return void
	 * @throws KLMException
	 */
	public void acceptPendingClientCertAndCreateDevice(String certUUID, String certAlias, 
			String deviceType, String deviceRole) throws KLMException {
		final String opName = "acceptPendingClientCertAndCreateDevice";
		final String[] signature = { "java.lang.String", "java.lang.String", 
		        "java.lang.String", "java.lang.String" };
		final Object[] params = { certUUID, certAlias, deviceType, deviceRole };
		// Any return value of the operation is discarded.
		invoke(opName, params, signature);
    }
	
	/**
	 * Reject a pending client certificate.
	 * 
	 * @param certUUID the pending client certificate UUID, which you want to reject
	 * @return void
	 * @throws KLMException
	 */
	public void rejectPendingClientCert(String certUUID) throws KLMException {
		final String opName = "rejectPendingClientCert";
		final String[] signature = { "java.lang.String" };
		final Object[] params = { certUUID };
		invoke(opName, params, signature);
    }
	
	/**
	 * Retrieve a X509Certificate using it UUID.
	 * @param certUUID the certificate's UUID
	 * @return java.security.cert.X509Certificate
	 * @throws KLMException
	 */
	public X509Certificate fetchClientX509Cert(String certUUID) throws KLMException {
		final String opName = "fetchClientX509Cert";
		final String[] signature = { "java.lang.String" };
		final Object[] params = { certUUID };
		return (X509Certificate)invoke(opName, params, signature);
	}

}
