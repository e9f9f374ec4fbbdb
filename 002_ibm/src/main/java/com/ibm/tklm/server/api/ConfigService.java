/*
 * Exposes server configuration, key rollovers, license handling and pending client certificates by
 * forwarding each call to a ConfigServiceSpi, mostly with the caller's KLMUserSession. The
 * overloads differ only in extra arguments, such as a version number, a type, a device type name
 * or paging and filter values, and these are passed on unchanged. The three ways of accepting a
 * pending client certificate wrap the spi call in a CERTIFICATE change-set context that
 * ChangesetContextUtil puts on the thread before the call and clears in finally. Nothing here
 * commits that context. Rejecting a certificate and all other calls run without setting up a
 * context.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.ConfigServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ConfigService implements KLMService {
	private ConfigServiceSpi spi;
	
	/**
	 * Package-private, so only code in com.ibm.tklm.server.api can create this service.
	 */
	ConfigService(ConfigServiceSpi spi){
		this.spi = spi;
	}
	
	public String listConfig(KLMUserSession user) throws KLMException {
		return spi.listConfig(user);
	}

	/**
	 * The other configuration arrives as raw bytes and is passed on unparsed. The boolean comes
	 * straight from the spi, as it does for override.
	 */
	public boolean merge(KLMUserSession user, byte[] otherConfig)
			throws KLMException {
		return spi.merge(user, otherConfig);
	}

	public boolean override(KLMUserSession user, byte[] otherConfig)
			throws KLMException {
		return spi.override(user, otherConfig);
	}

	public boolean updateConfig(KLMUserSession user, String attrType,
			Object attrValue, String deviceType) throws KLMException {
		return spi.updateConfig(user, attrType, attrValue, deviceType);
	}

	public boolean updateConfig(KLMUserSession user, String attrType,
			Object attrValue, String deviceType, String type)
			throws KLMException {
		return spi.updateConfig(user, attrType, attrValue, deviceType, type);
	}

	/**
	 * This overload passes versionNum as its own argument ahead of the attribute, and
	 * deleteConfigEntry has a matching overload.
	 */
	public boolean updateConfig(KLMUserSession user, int versionNum,
			String attrType, Object attrValue, String deviceType)
			throws KLMException {
		return spi.updateConfig(user, versionNum, attrType, attrValue, deviceType);
	}

	public Object getConfigEntry(KLMUserSession user, String attrType,
			String deviceType) throws KLMException {
		return spi.getConfigEntry(user, attrType, deviceType);
	}

	public Object getConfigEntry(KLMUserSession user, String attrType,
			String deviceType, String type) throws KLMException {
		return spi.getConfigEntry(user, attrType, deviceType, type);
	}

	public Map<String, String> getConfigEntries(KLMUserSession user,
			String deviceType) throws KLMException {
		return spi.getConfigEntries(user, deviceType);
	}

	public boolean deleteConfigEntry(KLMUserSession user, String attrType,
			String deviceType) throws KLMException {
		return spi.deleteConfigEntry(user, attrType, deviceType);
	}

	public boolean deleteConfigEntry(KLMUserSession user, int versionNum,
			String attrType, String deviceType) throws KLMException {
		return spi.deleteConfigEntry(user, versionNum, attrType, deviceType);
	}

	public KLMKeyRollOver getRollOver(KLMUserSession user,
			String type, Date effectiveDate) throws KLMException {
		return spi.getRollOver(user, type, effectiveDate);
	}

	public List<KLMKeyRollOver> listRollOvers(KLMUserSession user,
			String type) throws KLMException {
		return spi.listRollOvers(user, type);
	}

	public List<KLMKeyRollOver> listRollOvers(KLMUserSession user,
			String type, String deviceTypeName) throws KLMException {
		return spi.listRollOvers(user, type, deviceTypeName);
	}

	public void deleteRollOver(KLMUserSession user,
			KLMKeyRollOver rollOver) throws KLMException {
		spi.deleteRollOver(user, rollOver);
	}

	public void addRollOver(KLMUserSession user, KLMKeyRollOver rollOver)
			throws KLMException {
		spi.addRollOver(user, rollOver);
	}

	public void importLicense(KLMUserSession user, String fileName)
			throws KLMException {
		spi.importLicense(user, fileName);
	}

	public Collection<KLMLicenseInfo> countLicense(KLMUserSession user,
			String deviceGroup) throws KLMException {
		return spi.countLicense(user, deviceGroup);
	}

	public Collection<KLMClientCertificate> listPendingClientCertificates(
			KLMUserSession user, String deviceGroup) throws KLMException {
		return spi.listPendingClientCertificates(user, deviceGroup);
	}

	/**
	 * The offset, count, sort column and filters are all forwarded together with needCount and
	 * cntHold, and no range or null check is made here.
	 */
	public Collection<KLMClientCertificate> listPendingClientCertificates(
			KLMUserSession user, String deviceGroup, int offset, int count,
			String sortCol, Map<String, String> filters,
			boolean needCount, CountHolder cntHold) throws KLMException {
		return spi.listPendingClientCertificates(user, deviceGroup, offset, count, sortCol, filters, needCount, cntHold);
	}

	public void acceptPendingClientCert(KLMUserSession user, String certUUID,
			String certAlias) throws KLMException {
		// Both acceptPendingClientCert overloads use this same name, so the context they set and
		// later clear carries the same name in either case.
		String method = "acceptPendingClientCert";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
			// Only the spi call runs inside the context, and it is cleared afterwards without a
			// commit here.
			spi.acceptPendingClientCert(user, certUUID, certAlias);
		}finally{
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	public void acceptPendingClientCert(KLMUserSession user, String certUUID,
			String certAlias, String deviceType) throws KLMException {
		String method = "acceptPendingClientCert";
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
			spi.acceptPendingClientCert(user, certUUID, certAlias, deviceType);
		}finally{
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	public void acceptPendingClientCertAndCreateDevice(KLMUserSession user,
			String certUUID, String certAlias, String deviceGroup, String deviceRole)
			throws KLMException {
		String method = "acceptPendingClientCertAndCreateDevice";
		try {
			// A single context spans the whole spi call that accepts the certificate and creates
			// the device.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
			spi.acceptPendingClientCertAndCreateDevice(user, certUUID, certAlias, deviceGroup, deviceRole);
		}finally{
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	public void rejectPendingClientCert(KLMUserSession user, String certUUID)
			throws KLMException {
		 // Runs without a change-set context, unlike the accept methods.
		 spi.rejectPendingClientCert(user, certUUID);
	}

	public X509Certificate fetchClientX509Cert(KLMUserSession user, String certUUID)
			throws KLMException {
		return spi.fetchClientX509Cert(user, certUUID);
	}

}
