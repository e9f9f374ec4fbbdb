/*
 * Exposes replication configuration, key rollover, license and pending client certificate
 * operations by forwarding to a ReplicationConfigService obtained in the constructor, with a null
 * session in every service call. Config entries are addressed by attribute type and optionally by
 * device type and version number; overloads without a device type pass a null String in its place,
 * and overloads with a version number unbox it before the call. Rollover, license and certificate
 * methods forward their arguments unchanged and return the service result as is.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.ReplicationConfigService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ReplicationConfigServiceMBeanHelper {

	/**
	 * Assigned once from ServiceFactory by the constructor and read by each forwarding method.
	 */
	private ReplicationConfigService ReplicationconfigService = null;

	public ReplicationConfigServiceMBeanHelper() throws KLMException {
		ReplicationconfigService = ServiceFactory.getReplicationConfigService();
	}

	public String listReplicationConfig() throws KLMException {
		return ReplicationconfigService.listReplicationConfig((KLMUserSession) null);
	}

	public Boolean Replicationmerge(byte[] otherReplicationConfig) throws KLMException {
		return Boolean.valueOf(false);
	}

	public Boolean Replicationoverride(byte[] otherReplicationConfig) throws KLMException {
		return Boolean.valueOf(false);
	}

	public Boolean updateReplicationConfigEntry(String attrType, Object attrValue) throws KLMException {
		// The explicit String cast fixes the type of the null device type argument.
		return this.ReplicationconfigService.updateReplicationConfig((KLMUserSession) null, attrType, attrValue,
				(String) null);
	}

	public Object getReplicationConfigEntry(String attrType) throws KLMException {
		return this.ReplicationconfigService.getReplicationConfigEntry((KLMUserSession) null, attrType, (String) null);
	}

	public Map<String, String> getReplicationConfigEntries() throws KLMException {
		return this.ReplicationconfigService.getReplicationConfigEntries((KLMUserSession) null,
				(String) null);
	}

	public Boolean deleteReplicationConfigEntry(String attrType) throws KLMException {
		return this.ReplicationconfigService.deleteReplicationConfigEntry((KLMUserSession) null, attrType,
				(String) null);
	}

	/**
	 * Returns the service's rollover for the given type and effective date; the date is forwarded
	 * unchanged.
	 */
	public KLMKeyRollOver getRollOver(String type, Date effectiveDate) throws KLMException {
		return this.ReplicationconfigService.getRollOver((KLMUserSession) null, type, effectiveDate);
	}

	public List<KLMKeyRollOver> listRollOvers(String type) throws KLMException {
		return this.ReplicationconfigService.listRollOvers((KLMUserSession) null, type);
	}

	/**
	 * This overload narrows the rollover list by device type name as well as by type.
	 */
	public List<KLMKeyRollOver> listRollOvers(String type, String deviceTypeName) throws KLMException {
		return this.ReplicationconfigService.listRollOvers((KLMUserSession) null, type, deviceTypeName);
	}

	public void deleteRollOver(KLMKeyRollOver rollOver) throws KLMException {
		this.ReplicationconfigService.deleteRollOver((KLMUserSession) null, rollOver);
	}

	public void addRollOver(KLMKeyRollOver rollOver) throws KLMException {
		this.ReplicationconfigService.addRollOver((KLMUserSession) null, rollOver);
	}

	public Boolean updateReplicationConfigEntry(String attrType, Object attrValue, String deviceType)
			throws KLMException {
		return this.ReplicationconfigService.updateReplicationConfig((KLMUserSession) null, attrType, attrValue,
				deviceType);
	}

	public Boolean updateReplicationConfigEntry(Integer versionNum, String attrType, Object attrValue,
			String deviceType) throws KLMException {
		// versionNum is unboxed with intValue, so a null version throws NullPointerException
		// before the service is called; the versioned deleteReplicationConfigEntry does the same.
		return this.ReplicationconfigService.updateReplicationConfig((KLMUserSession) null, versionNum.intValue(),
				attrType, attrValue, deviceType);
	}

	public Object getReplicationConfigEntry(String attrType, String deviceType) throws KLMException {
		return this.ReplicationconfigService.getReplicationConfigEntry((KLMUserSession) null, attrType, deviceType);
	}

	/**
	 * Returns the whole entry map for one device type; the no-argument overload passes null
	 * instead.
	 */
	public Map<String, String> getReplicationConfigEntries(String deviceType) throws KLMException {
		return this.ReplicationconfigService.getReplicationConfigEntries((KLMUserSession) null, deviceType);
	}

	public Boolean deleteReplicationConfigEntry(String attrType, String deviceType) throws KLMException {
		return this.ReplicationconfigService.deleteReplicationConfigEntry((KLMUserSession) null, attrType, deviceType);
	}

	public Boolean deleteReplicationConfigEntry(Integer versionNum, String attrType, String deviceType)
			throws KLMException {
		return this.ReplicationconfigService.deleteReplicationConfigEntry((KLMUserSession) null,
				versionNum.intValue(), attrType, deviceType);
	}

	/**
	 * The file name is passed to the service as given; no path checking happens here.
	 */
	public void importLicense(String fileName) throws KLMException {
		this.ReplicationconfigService.importLicense((KLMUserSession) null, fileName);
	}

	public Collection<KLMLicenseInfo> countLicense(String deviceGroup) throws KLMException {
		return this.ReplicationconfigService.countLicense((KLMUserSession) null, deviceGroup);
	}

	/**
	 * Lists pending client certificates for one device group; acceptPendingClientCert and
	 * rejectPendingClientCert then act on a single certificate by its uuid, and only accept takes
	 * an alias.
	 */
	public Collection<KLMClientCertificate> listPendingClientCertificates(String deviceGroup) throws KLMException {
		return this.ReplicationconfigService.listPendingClientCertificates((KLMUserSession) null, deviceGroup);
	}

	public void acceptPendingClientCert(String certUUID, String certAlias) throws KLMException {
		this.ReplicationconfigService.acceptPendingClientCert((KLMUserSession) null, certUUID, certAlias);
	}

	public void rejectPendingClientCert(String certUUID) throws KLMException {
		this.ReplicationconfigService.rejectPendingClientCert((KLMUserSession) null, certUUID);
	}

	/**
	 * Returns the service's X509Certificate for the given certificate uuid without further checks.
	 */
	public X509Certificate fetchClientX509Cert(String certUUID) throws KLMException {
		return this.ReplicationconfigService.fetchClientX509Cert((KLMUserSession) null, certUUID);
	}
}
