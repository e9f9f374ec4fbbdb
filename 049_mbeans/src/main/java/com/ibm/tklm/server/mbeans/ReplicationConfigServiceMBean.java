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

/**
 * Declares the management calls for replication settings. These read the whole configuration as a
 * string, merge or override it from a byte array, and read, update or delete single entries.
 * Entries can be scoped by component and by partition. The same interface also covers key rollover
 * records, license import and counts, and pending client certificates.
 */
public interface ReplicationConfigServiceMBean {

	public String listReplicationConfig() throws KLMException;

	public Boolean Replicationmerge(byte[] replicationdata) throws KLMException;

	public Boolean Replicationoverride(byte[] replicationdata) throws KLMException;

	public Boolean updateReplicationConfigEntry(String configId, Object configValue) throws KLMException;

	public Object getReplicationConfigEntry(String configId) throws KLMException;

	public Map<String,String> getReplicationConfigEntries() throws KLMException;

	public Boolean deleteReplicationConfigEntry(String configId) throws KLMException;

	/**
	 * A rollover is found by GUID plus its rollover date, while deleteRollOver takes the whole
	 * record.
	 */
	public KLMKeyRollOver getRollOver(String guid, Date rolloverDate) throws KLMException;

	public List<KLMKeyRollOver> listRollOvers (String guid) throws KLMException;

	/**
	 * This overload narrows a GUID's rollovers by a key algorithm string.
	 */
	public List<KLMKeyRollOver> listRollOvers (String guid,String keyAlgorithm) throws KLMException;

	public void deleteRollOver(KLMKeyRollOver rollOver) throws KLMException;

	public void addRollOver(KLMKeyRollOver ro) throws KLMException;

	/**
	 * The overloads below add a component name, then a partition number, to the plain forms; the
	 * config ID stays the key in each.
	 */
	public Boolean updateReplicationConfigEntry(String configId, Object configValue, String component) throws KLMException;

	public Boolean updateReplicationConfigEntry(Integer partition, String configId, Object configValue, String component) throws KLMException;

	public Object getReplicationConfigEntry(String configId, String component) throws KLMException;

	public Map<String, String> getReplicationConfigEntries(String component) throws KLMException;

	public Boolean deleteReplicationConfigEntry(String configId, String component) throws KLMException;

	public Boolean deleteReplicationConfigEntry(Integer partition, String configId, String component) throws KLMException;

	public void importLicense(String zipfile) throws KLMException;

	public Collection<KLMLicenseInfo> countLicense(String countType) throws KLMException;

	/**
	 * Pending certificates are listed by serial number, accepted by label and host name, rejected
	 * by certificate serial number, and fetched by label.
	 */
	public Collection<KLMClientCertificate> listPendingClientCertificates(String serialNumber) throws KLMException;

	public void acceptPendingClientCert(String label, String clientHostName) throws KLMException;

	public void rejectPendingClientCert(String certSerialNumber) throws KLMException;

	public X509Certificate fetchClientX509Cert(String label) throws KLMException;
}
