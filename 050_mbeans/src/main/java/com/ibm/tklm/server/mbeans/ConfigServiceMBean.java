/*
 * Declares the management operations for configuration entries, key rollover records, license
 * import and counting, and pending client certificates that can be listed, accepted, rejected or
 * fetched as X509 certificates. MBeansServlet activates it under the bean name ConfigServiceMBean
 * and loads com.ibm.tklm.server.mbeans.impl.ConfigServiceMBeanImpl as its implementation. Every
 * operation declares KLMException.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ConfigServiceMBean {
	/**
	 * Equals the ID MBeansServlet derives by appending "Id" to the bean name. The servlet finds
	 * and deactivates the bean by that ID, so this constant and the servlet's table must stay in
	 * step.
	 */
	public static final String ID = "ConfigServiceMBeanId";
	
	public String listConfig() throws KLMException;	
	
	public Boolean updateConfigEntry(String key, Object value) throws KLMException;

	public Boolean merge(byte[] data) throws KLMException;
	
	public Boolean override(byte[] data) throws KLMException;

	/**
	 * The updateConfigEntry overloads add, in turn, a type and then a subgroup. A further form
	 * also takes a serverId. The getConfigEntry, getConfigEntries and deleteConfigEntry families
	 * keep the same key-then-type order.
	 */
	public Boolean updateConfigEntry(String key, Object value, String type) throws KLMException;
	
	public Boolean updateConfigEntry(String key, Object value, String type, String subgroup) throws KLMException;
	
	public Object getConfigEntry(String key) throws KLMException;

	public Object getConfigEntry(String key, String type) throws KLMException;

	public Map<String,String> getConfigEntries() throws KLMException;

	public Map<String,String> getConfigEntries(String type) throws KLMException;

	public Boolean deleteConfigEntry(String key) throws KLMException;
	
	public Boolean deleteConfigEntry(String key, String type) throws KLMException;

	public Boolean updateConfigEntry(Integer serverId, String key, Object value, String type) throws KLMException;
	public Boolean deleteConfigEntry(Integer serverId, String key, String type) throws KLMException;

	public KLMKeyRollOver getRollOver(String keyId, Date date) throws KLMException;

	/**
	 * Returns a raw List, so callers cast the elements themselves.
	 */
	public List listRollOvers(String keyId) throws KLMException;

	public List listRollOvers(String oldKeyId, String prevKeyId) throws KLMException;

	public void deleteRollOver(KLMKeyRollOver rollover) throws KLMException;

	public void addRollOver(KLMKeyRollOver rollover) throws KLMException;

	public void importLicense(String fileName) throws KLMException;

	public Collection<KLMLicenseInfo> countLicense(String groupName) throws KLMException;
	
	public Collection<KLMClientCertificate> listPendingClientCertificates(String suggestedGroup) throws KLMException;
	
	public void acceptPendingClientCert(String id, String targetGroup) throws KLMException;
	
	public void acceptPendingClientCertWithDeviceType(String id, String targetGroup, String targetDeviceGroup) throws KLMException;
	
	public void acceptPendingClientCertAndCreateDevice(String id, String targetGroup, String targetDeviceGroup, String newDeviceName) throws KLMException;
	
	public void rejectPendingClientCert(String id) throws KLMException;
	
	public X509Certificate fetchClientX509Cert(String alias) throws KLMException;
}
