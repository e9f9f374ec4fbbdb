/*
 * Defines the configuration contract. It reports where audit, configuration, replication,
 * drive-table and log data live, and it lists, merges, overrides, reads, updates and deletes
 * entries in both the main and replication configuration. It also manages key rollovers per key
 * store, imports and counts licenses, and handles pending client certificates. The main and
 * replication groups mirror each other: section and property strings address an entry, and update
 * and delete have int-typed overloads. Location getters take no session; the other methods take a
 * KLMUserSession, and every method declares KLMException.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.KLMService;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class ConfigServiceSpi implements KLMService {
	/**
	 * The five location getters return plain strings and need no session.
	 */
	public abstract String getAuditDataLocation() throws KLMException;

	public abstract String getConfigDataLocation() throws KLMException;
	
	public abstract String getReplicationConfigDataLocation() throws KLMException;

	public abstract String getDriveTableLocation() throws KLMException;

	public abstract String getLogDataLocation() throws KLMException;

	public abstract String listConfig(KLMUserSession session) throws KLMException;
	
	public abstract String listReplicationConfig(KLMUserSession session) throws KLMException;

	/**
	 * merge and override both take raw configuration bytes and return a boolean; the replication
	 * pair below has the same shapes under the names Replicationmerge and Replicationoverride.
	 */
	public abstract boolean merge(KLMUserSession session, byte[] configData) throws KLMException;

	public abstract boolean override(KLMUserSession session, byte[] configData) throws KLMException;
	
	public abstract boolean Replicationmerge(KLMUserSession session, byte[] configData) throws KLMException;

	public abstract boolean Replicationoverride(KLMUserSession session, byte[] replicationData) throws KLMException;

	/**
	 * Two overloads: this one addresses the entry by section and configuration string, and the
	 * next adds an int type ahead of the section. The value is an Object, so the implementation
	 * decides which runtime types it accepts.
	 */
	public abstract boolean updateConfig(KLMUserSession session, String section, Object add, String configuration)	throws KLMException;
	
	public abstract boolean updateConfig(KLMUserSession session, int type, String section, Object value, String configuration) throws KLMException;

	public abstract boolean updateReplicationConfig(KLMUserSession session, String section, Object add, String replicationConfiguration)throws KLMException;
	
	public abstract boolean updateReplicationConfig(KLMUserSession session, int type, String section, Object value, String replicationConfiguration) throws KLMException;
	
	/**
	 * getAttributeValue and getConfigEntry share the same shape, a section plus a name string, and
	 * both return Object, so callers cast the result.
	 */
	public abstract Object getAttributeValue(KLMUserSession session, String section, String name) throws KLMException;
	
	public abstract Object getConfigEntry(KLMUserSession session, String section, String property) throws KLMException;
	
	/**
	 * Returns a whole section as a String-to-String map, while single-entry reads return Object.
	 */
	public abstract Map<String,String> getConfigEntries(KLMUserSession session, String section) throws KLMException;

	public abstract boolean deleteConfigEntry(KLMUserSession session, String section, String property) throws KLMException;
	
	public abstract boolean deleteConfigEntry(KLMUserSession session, int type, String section, String property) throws KLMException;
	
	public abstract Object getReplicationConfigEntry(KLMUserSession session, String section, String property) throws KLMException;
	
	public abstract Map<String,String> getReplicationConfigEntries(KLMUserSession session, String section) throws KLMException;

	public abstract boolean deleteReplicationConfigEntry(KLMUserSession session, String section, String property) throws KLMException;
	
	public abstract boolean deleteReplicationConfigEntry(KLMUserSession session, int type, String section, String property) throws KLMException;
	
	/**
	 * A rollover is picked out by key store name together with a java.util.Date.
	 */
	public abstract KLMKeyRollOver getRollOver(KLMUserSession session, String keystorename, Date operationTime) throws KLMException;

	public abstract List<KLMKeyRollOver> listRollOvers(KLMUserSession session, String keystorename) throws KLMException;
	
	/**
	 * The exclusion list arrives as one String, so its format is decided by the implementation.
	 */
	public abstract List<KLMKeyRollOver> listRollOvers(KLMUserSession session, String keystorename, String devicetypeexclusionlist) throws KLMException;

	public abstract void deleteRollOver(KLMUserSession session, KLMKeyRollOver keyRollOverObject) throws KLMException;

	public abstract void addRollOver(KLMUserSession session, KLMKeyRollOver keyRollOverObject) throws KLMException;

	/**
	 * The license comes in through the single String parameter named string; countLicense takes
	 * the same shape and returns KLMLicenseInfo objects.
	 */
	public abstract void importLicense(KLMUserSession session, String string) throws KLMException;

	public abstract Collection<KLMLicenseInfo> countLicense(KLMUserSession session, String string) throws KLMException;

	/**
	 * The first overload narrows by one certificate uuid; the second takes searchColumn1 instead
	 * and adds start, limit, sort column, filter map, direction and a CountHolder.
	 */
	public abstract Collection<KLMClientCertificate> listPendingClientCertificates(KLMUserSession session, String certUuid) throws KLMException;

	public abstract Collection<KLMClientCertificate> listPendingClientCertificates(KLMUserSession session, String searchColumn1, int start, int limit, String column, Map<String, String> filter, boolean asc, CountHolder count) throws KLMException;
	
	/**
	 * @param certUUID specify the cert to accept
	 * @param keyStore, the key store that the cert to add into
	 */
	public abstract void acceptPendingClientCert(KLMUserSession session, String certUUID, String keyStore) throws KLMException;

	/**
	 * @param certUUID specify the cert to accept
	 * @param keyStore, the key store that the cert to add into
	 * @param alias, the alias on key store
	 */
	public abstract void acceptPendingClientCert(KLMUserSession session, String certUUID, String keyStore,String alias) throws KLMException;
    //accept client cert  and create a device with this cert
	public abstract void acceptPendingClientCertAndCreateDevice(KLMUserSession session,
			String certUUID, String keyStore, String alias1, String deviceName) throws KLMException;

	/**
	 * reject a pending client cert.
	 * @param certUUID specify the cert to reject
	 */
	public abstract void rejectPendingClientCert(KLMUserSession session,String certUUID) throws KLMException;
	
	/**
	 * Returns a java.security.cert.X509Certificate, whereas the listing methods return
	 * KLMClientCertificate wrappers.
	 */
	public abstract X509Certificate fetchClientX509Cert(KLMUserSession session,String certUUID) throws KLMException;

	/**
	 * Reads an entry by section, name and subkey; the five-argument updateConfig below likewise
	 * ends with a subkey string.
	 */
	public abstract Object getConfigEntry(KLMUserSession session, String section, String name, String subkey) throws KLMException;
	
	public abstract boolean updateConfig(KLMUserSession session, String section, Object add, String configuration, String subkey) throws KLMException;

}
