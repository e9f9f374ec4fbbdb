package com.ibm.tklm.server.api;

import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.sklm.server.export.SummaryManifest;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.Record;
import com.ibm.tklm.server.api.spi.ChangeSetServiceSpi;

import java.util.List;

/**
 * Front for change-set queries and merges. Every method forwards the caller's session to the SPI
 * and adds no context or checks of its own.
 */
public class ChangeSetService implements KLMService {

	private ChangeSetServiceSpi spi;

	public ChangeSetService(ChangeSetServiceSpi spi) {
		this.spi = spi;
	}

	/*
	 * return a list of changeset on current master
	 */
	public List<KLMChangeSet> getChangeSets(KLMUserSession user) throws KLMException {
		return this.spi.getChangeSets(user);
	}

	/**
	 * return a list of conflict changeset on current master.
	 * 
	 */
	public List<KLMChangeSet> getConflictChangeSets(KLMUserSession user) throws KLMException {
		return this.spi.getConflictChangeSets(user);
	}

	/**
	 * Analyze the summary and return the import conflicts
	 * 
	 */
	public ImportConflicts getImportConflicts(KLMUserSession user, SummaryManifest summaryManifest)
			throws KLMException {
		return this.spi.getImportConflicts(user, summaryManifest);
	}

	/**
	 * collect all records committed to changeset
	 * 
	 * @return a list of changeset with records
	 */
	public List<ChangeSetRecordHolder> getCommitedChangeSetRecords(KLMUserSession user) throws KLMException {
		return this.spi.getCommitedChangeSetRecords(user);
	}

	/**
	 * collect the detailed records for a changeset record
	 * 
	 * @param csRecordHolder
	 */
	public List<Record> getDetailledRecords(KLMUserSession user, ChangeSetRecordHolder csRecordHolder)
			throws KLMException {
		return this.spi.getDetailledRecords(user, csRecordHolder);
	}

	/**
	 * merge the records into a MM instance
	 * 
	 * @param records
	 * @param instance
	 * @throws KLMException
	 */
	public void mergeDetailledRecords(KLMUserSession user, List<Record> records, KMTMultiMasterInstance instance)
			throws KLMException {
		// No change-set context is opened here, so the merge runs under whatever context the
		// calling thread holds.
		this.spi.mergeDetailledRecords(user, records, instance);
	}

	/**
	 * merge commited change set records of isolated master into to current
	 * master
	 * 
	 * @param changeSetRecords
	 */
	public void mergeChangeSetRecords(KLMUserSession user, List<ChangeSetRecordHolder> changeSetRecords,
			String isolatedMasterHostname) throws KLMException {
		// isolatedMasterHostname is forwarded unchanged along with the records.
		this.spi.mergeChangeSetRecords(user, changeSetRecords, isolatedMasterHostname);
	}

}
