/*
 * Passes conflict-resolution requests (alias, UUID and name changes, change history and report
 * saving) to the ConflictResolutionServiceSpi given at construction, returning its results
 * unchanged.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.spi.ConflictResolutionServiceSpi;
import com.ibm.tklm.server.db.vobjects.ConflictChange;

import java.util.List;

public class ConflictResolutionService implements KLMService {
	private ConflictResolutionServiceSpi spi;

	public ConflictResolutionService(ConflictResolutionServiceSpi spi) {
		this.spi = spi;
	}

	/**
	 * The int results of this and the next three methods come straight from the SPI; no change-set
	 * context is opened.
	 */
	public int changeCertificateAlias(KLMUserSession user, String oldAlias, String newAlias) throws KLMException {
		return this.spi.changeCertificateAlias(user, oldAlias, newAlias);
	}

	/**
	 * Takes a prefix rather than a full new alias, so the new alias itself is not supplied by the
	 * caller.
	 */
	public int renewKeyAlias(KLMUserSession user, String oldAlias, String prefix) throws KLMException {
		return this.spi.renewKeyAlias(user, oldAlias, prefix);
	}

	public int renewUUID(KLMUserSession user, String target, String targetUUID) throws KLMException {
		return this.spi.renewUUID(user, target, targetUUID);
	}

	public int changeName(KLMUserSession user, String target, String oldName, String newName) throws KLMException {
		return this.spi.changeName(user, target, oldName, newName);
	}

	public List<ConflictChange> getChangeHistory(KLMUserSession user) throws KLMException {
		return this.spi.getChangeHistory(user);
	}

	/**
	 * Hands the log text to the SPI and returns its String result.
	 */
	public String saveConflictReport(KLMUserSession user, String log) throws KLMException {
		return this.spi.saveConflictReport(user, log);
	}

}
