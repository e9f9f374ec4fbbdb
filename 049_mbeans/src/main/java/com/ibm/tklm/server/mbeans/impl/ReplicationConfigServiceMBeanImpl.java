/*
 * Exposes replication configuration, key rollovers, license handling and pending client
 * certificates as a WebSphere runtime MBean backed by one ReplicationConfigService from
 * ServiceFactory. Each delegating method passes a null session first. The config entry methods
 * come in overloads that add a component name and, for update and delete, a partition number. The
 * shorter forms pass null where the component would go. Results and KLMExceptions from the service
 * are returned as they are.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.ReplicationConfigService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.ReplicationConfigServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ReplicationConfigServiceMBeanImpl extends RuntimeCollaborator implements ReplicationConfigServiceMBean {

	private ReplicationConfigService ReplicationconfigService = null;

	public ReplicationConfigServiceMBeanImpl()
									throws KLMException {
		// The service is fetched once here, and a KLMException from the factory stops
		// construction.
		ReplicationconfigService = ServiceFactory.getReplicationConfigService();
	}

	@Override
	public String listReplicationConfig() throws KLMException {
		return ReplicationconfigService.listReplicationConfig(null);
	}
	
	@Override
	public Boolean Replicationmerge(byte[] replicationdata) throws KLMException {
		return false;
	}
	@Override
	public Boolean Replicationoverride(byte[] replicationdata) throws KLMException {
		return false;
	}
	@Override
	public Boolean updateReplicationConfigEntry(String configId, Object configValue) throws KLMException {	
		// Passing null as the component makes this the component-less form of the four-argument
		// update further down.
		return ReplicationconfigService.updateReplicationConfig(null, configId, configValue, null);
	}
	@Override
	public Object getReplicationConfigEntry(String configId) throws KLMException {
		// A null component is passed, so this reads the entry without a component name.
		return ReplicationconfigService.getReplicationConfigEntry(null, configId, null);
	}

	@Override
	public Map<String,String> getReplicationConfigEntries() throws KLMException {
		// Both the session and the component are null, so the map covers entries read without a
		// component name.
		return ReplicationconfigService.getReplicationConfigEntries(null,null);
	}
	@Override
	public Boolean deleteReplicationConfigEntry(String configId) throws KLMException {
		// A null component is passed, as in the other component-less overloads.
		return ReplicationconfigService.deleteReplicationConfigEntry(null, configId, null);
	}
	@Override
	public KLMKeyRollOver getRollOver(String guid, Date rolloverDate)
			throws KLMException {
		return ReplicationconfigService.getRollOver(null,guid,rolloverDate);
	}
	@Override
	public List<KLMKeyRollOver> listRollOvers (String guid) throws KLMException{
		// The cast gives the null argument the KLMUserSession type, so the service overload taking
		// a session is the one chosen.
		return ReplicationconfigService.listRollOvers((KLMUserSession)null,guid);
	}

	@Override
	public List<KLMKeyRollOver> listRollOvers (String guid,String keyAlgorithm) throws KLMException{
		// This works like the one-argument form but also hands the key algorithm to the service.
		return ReplicationconfigService.listRollOvers((KLMUserSession)null,guid,keyAlgorithm);
	}

	@Override 
	public void deleteRollOver(KLMKeyRollOver rollOver) throws KLMException{
		ReplicationconfigService.deleteRollOver(null, rollOver);
	}
	@Override
	public void addRollOver(KLMKeyRollOver ro) throws KLMException {
		ReplicationconfigService.addRollOver(null, ro);
	}
	@Override
	public Boolean updateReplicationConfigEntry(String configId,
			Object configValue, String component) throws KLMException {
		// The component is passed as given, so a null component here behaves like the two-argument
		// update.
		return ReplicationconfigService.updateReplicationConfig(null, configId, configValue, component);

	}
	@Override
	public Boolean updateReplicationConfigEntry(Integer partition,
			String configId, Object configValue, String component) throws KLMException {
		// This works like the three-argument update but also passes the partition, placed between
		// the session and the config id.
		return ReplicationconfigService.updateReplicationConfig(null,partition, configId, configValue, component);

	}
	@Override
	public Object getReplicationConfigEntry(String configId, String component)
			throws KLMException {
		return ReplicationconfigService.getReplicationConfigEntry(null, configId, component);	
	}

	@Override
	public Map<String, String> getReplicationConfigEntries(String component) throws KLMException {
		return ReplicationconfigService.getReplicationConfigEntries(null,component);
	}

	@Override
	public Boolean deleteReplicationConfigEntry(String configId,
			String component) throws KLMException {
		return ReplicationconfigService.deleteReplicationConfigEntry(null, configId, component);
	}
	@Override
	public Boolean deleteReplicationConfigEntry(Integer partition,
			String configId, String component) throws KLMException {
		// The partition is passed ahead of the config id, in the same order the partitioned update
		// uses.
		return ReplicationconfigService.deleteReplicationConfigEntry(null,partition, configId, component);
	}
	@Override
	public void importLicense(String zipfile) throws KLMException {
		// The zipfile string is handed to the service unchanged, and reading and checking it is
		// left to the service.
		ReplicationconfigService.importLicense(null, zipfile);
	}
	@Override
	public Collection<KLMLicenseInfo> countLicense(String countType)
			throws KLMException {
		// countType is forwarded unchanged, and the service decides which license records are
		// counted.
		return ReplicationconfigService.countLicense(null, countType);
	}

	@Override
	public Collection<KLMClientCertificate> listPendingClientCertificates(String serialNumber) throws KLMException {
		// Pending client certificates are looked up by the given serial number, which is passed
		// through unchanged.
		return ReplicationconfigService.listPendingClientCertificates((KLMUserSession)null, serialNumber);
	}
	@Override
	public void acceptPendingClientCert(String label, String clientHostName) throws KLMException {
		// Acceptance is keyed by certificate label and client host name, while rejection below
		// takes only a certificate serial number.
		ReplicationconfigService.acceptPendingClientCert((KLMUserSession)null, label, clientHostName);
	}
	@Override
	public void rejectPendingClientCert(String certSerialNumber) throws KLMException {
		ReplicationconfigService.rejectPendingClientCert((KLMUserSession)null, certSerialNumber);
	}

	@Override
	public X509Certificate fetchClientX509Cert(String label) throws KLMException {
		// The X509Certificate for the label is returned exactly as the service provides it.
		return ReplicationconfigService.fetchClientX509Cert((KLMUserSession)null, label);
	}

}
