/*
 * Extends ConfigService with replication entries. The same ReplicationConfigServiceImpl object
 * serves both the inherited configuration methods and the replication methods declared here, so
 * both sets act on one provider's state. Every replication call passes through unchanged.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMConfigException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.spi.impl.ReplicationConfigServiceImpl;

import java.util.Map;

/**
 * The configuration service over the replication configuration: the configuration methods come from
 * ConfigService, the replication entries go to ReplicationConfigServiceImpl unchanged.
 */
public class ReplicationConfigService extends ConfigService {

	/**
	 * A typed reference to the provider, kept because the replication methods are not reachable
	 * through the ConfigService view.
	 */
	private ReplicationConfigServiceImpl spi;

	ReplicationConfigService(ReplicationConfigServiceImpl spi) {
		// Passed to the superclass first, as Java requires, so inherited calls and the calls below
		// use the same object.
		super(spi);
		this.spi = spi;
	}

	public String listReplicationConfig(KLMUserSession user) throws KLMConfigException, KLMAuthorizationException {
		return spi.listReplicationConfig(user);
	}

	/**
	 * The overloads without a user session take no session or device type.
	 */
	public boolean updateReplicationConfig(String attrType, Object attrValue) throws KLMConfigException {
		return spi.updateReplicationConfig(attrType, attrValue);
	}

	public boolean updateReplicationConfig(KLMUserSession user, String attrType, Object attrValue, String deviceType) throws KLMException, KLMAuthorizationException {
		return spi.updateReplicationConfig(user, attrType, attrValue, deviceType);
	}

	/**
	 * The versioned overloads also pass versionNum through; no version is checked here.
	 */
	public boolean updateReplicationConfig(KLMUserSession user, int versionNum, String attrType, Object attrValue, String deviceType) throws KLMException, KLMAuthorizationException {
		return spi.updateReplicationConfig(user, versionNum, attrType, attrValue, deviceType);
	}

	public boolean deleteReplicationConfigEntry(String attrType) throws KLMConfigException {
		return spi.deleteReplicationConfigEntry(attrType);
	}

	/**
	 * The boolean results of update and delete calls come straight from the provider.
	 */
	public boolean deleteReplicationConfigEntry(KLMUserSession user, String attrType, String deviceType) throws KLMException, KLMAuthorizationException {
		return spi.deleteReplicationConfigEntry(user, attrType, deviceType);
	}

	public boolean deleteReplicationConfigEntry(KLMUserSession user, int versionNum, String attrType, String deviceType) throws KLMException {
		return spi.deleteReplicationConfigEntry(user, versionNum, attrType, deviceType);
	}

	public Object getReplicationConfigEntry(KLMUserSession user, String attrType, String deviceType) throws KLMException, KLMAuthorizationException {
		return spi.getReplicationConfigEntry(user, attrType, deviceType);
	}

	/**
	 * Returns the entry as the provider gives it, typed as Object.
	 */
	public Object getReplicationConfigEntry(String attrType) throws KLMConfigException {
		return spi.getReplicationConfigEntry(attrType);
	}

	public Map<String, String> getReplicationConfigEntries(KLMUserSession user, String deviceType) throws KLMException, KLMAuthorizationException {
		return spi.getReplicationConfigEntries(user, deviceType);
	}
}
