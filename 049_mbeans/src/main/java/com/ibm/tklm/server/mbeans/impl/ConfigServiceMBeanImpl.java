/*
 * Exposes configuration, key rollover, license and pending client certificate operations as a
 * WebSphere runtime collaborator. The constructor fetches a ConfigService from ServiceFactory, and
 * each method then forwards its arguments to that service with a null user session. Where a device
 * group is not passed in, null is supplied in its place. Overloads that take a device group or a
 * serial number map to the matching service overloads. merge and override do no work and return
 * FALSE.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.ConfigServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * ConfigServiceMBeanImpl
 * 
 *  This bean is used for accessing the product configuration
 *  
 */
public class ConfigServiceMBeanImpl extends RuntimeCollaborator implements ConfigServiceMBean {

	/**
	 * Assigned once in the constructor and read by every method except merge and override.
	 */
	private ConfigService configService = null;
	
    /**
     * constructor
     * 
     * @throws KLMException Thrown if the services in the factory cannot
     *  be obtained
     *  
     */
	public ConfigServiceMBeanImpl() throws KLMException {
		// If ServiceFactory throws KLMException, the instance is never built, and MBeansServlet
		// logs the activation as failed.
		configService = (ConfigService)ServiceFactory.getConfigService();
	}

    /**
     * Not supported; the given data is ignored.
     * 
     * @param data This is an XML formatted property file
     * 
     * @return Boolean Always False
     * 
     * @throws KLMException
     */
    public Boolean merge(byte[] data) throws KLMException {
    	// The data array is never read; the result is FALSE regardless of input, including null.
    	return Boolean.FALSE;
    }

    /**
     * Not supported; the given data is ignored.
     * 
     * @param data This is an XML formatted property file
     * 
     * @return Boolean Always False
     * 
     * @throws KLMException
     */
  public Boolean override(byte[] data) throws KLMException {
  	// Same as merge: the input is ignored and FALSE is returned without any call to the service.
  	return Boolean.FALSE;
   }

	public Boolean updateConfigEntry(String key, Object value) throws KLMException {
		// Passes null as the device group; the three-argument overload below passes a
		// caller-supplied group to the same service method.
		return this.configService.updateConfig(null,key, value,null);
	}

	public Object getConfigEntry(String key) throws KLMException {
		return this.configService.getConfigEntry(null,key,null);
	}

	public String listConfig() throws KLMException {
		return this.configService.listConfig(null);
	}

	public Map<String, String> getConfigEntries() throws KLMException {
		// Both the session and the device-group argument are null here, unlike
		// getConfigEntries(String), which forwards a group.
		return this.configService.getConfigEntries(null,null);
	}

	public Boolean deleteConfigEntry(String key) throws KLMException {
		return this.configService.deleteConfigEntry(null,key,null);
	}

	public KLMKeyRollOver getRollOver(String rollOverName, Date expDate)
			throws KLMException {
		return configService.getRollOver(null, rollOverName, expDate);
	}

	public List<KLMKeyRollOver> listRollOvers(String keyName)
			throws KLMException {
		// The null is cast to KLMUserSession, while the three-argument listRollOvers below passes
		// an uncast null.
		return configService.listRollOvers((KLMUserSession) null, keyName);
	}

	public List<KLMKeyRollOver> listRollOvers(String keyName, String deviceGroup)
			throws KLMException {
		return configService.listRollOvers(null, keyName, deviceGroup);
	}

	public void deleteRollOver(KLMKeyRollOver rollOver) throws KLMException {
		configService.deleteRollOver(null, rollOver);
		
	}

	public void addRollOver(KLMKeyRollOver rollOver) throws KLMException {
		configService.addRollOver(null, rollOver);
		
	}

	public Boolean updateConfigEntry(String key, Object value, String deviceGroup) throws KLMException {
		return this.configService.updateConfig(null,key, value, deviceGroup);
	}
	 
	public Boolean updateConfigEntry(Integer serialNumber, String key, Object value, String deviceGroup) throws KLMException {
		// Unboxing with intValue throws NullPointerException for a null serialNumber before the
		// service is called.
		return this.configService.updateConfig(null,serialNumber.intValue(), key, value, deviceGroup);
	}
	 
	public Object getConfigEntry(String key, String deviceGroup) throws KLMException {
		return this.configService.getConfigEntry(null,key, deviceGroup);
	}


	public Map<String, String> getConfigEntries(String deviceGroup) throws KLMException {
		return this.configService.getConfigEntries(null, deviceGroup);
	}

	public Boolean deleteConfigEntry(String key, String deviceGroup) throws KLMException {
		return this.configService.deleteConfigEntry(null,key,deviceGroup);
	}
	
	public Boolean deleteConfigEntry(Integer serialNumber, String key, String deviceGroup) throws KLMException {
		// As with updateConfigEntry, a null serialNumber fails on unboxing before the service is
		// reached.
		return this.configService.deleteConfigEntry(null,serialNumber.intValue(),key,deviceGroup);
	}
	
	public void importLicense(String fileName) throws KLMException {
		this.configService.importLicense(null, fileName);
    }
	
	public Collection<KLMLicenseInfo> countLicense(String type) throws KLMException  {
		return this.configService.countLicense(null, type);
	}
	
	public Collection<KLMClientCertificate> listPendingClientCertificates(String state) throws KLMException  {
		return this.configService.listPendingClientCertificates(null, state);
	}
	
	public void acceptPendingClientCert(String id, String state) throws KLMException  {
		this.configService.acceptPendingClientCert(null, id, state);
	}
	
	public void acceptPendingClientCertWithDeviceType(String id, String state, String deviceType) throws KLMException  {
		// Calls the same service method name as acceptPendingClientCert but adds deviceType as a
		// fourth argument.
		this.configService.acceptPendingClientCert(null, id, state, deviceType);
	}
	
	public void rejectPendingClientCert(String id) throws KLMException  {
		this.configService.rejectPendingClientCert(null, id);
	}
	
	public X509Certificate fetchClientX509Cert(String id) throws KLMException  {
		return this.configService.fetchClientX509Cert(null, id);
	}

}
