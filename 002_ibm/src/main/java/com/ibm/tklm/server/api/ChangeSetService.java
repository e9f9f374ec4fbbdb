/*
 * Gives callers one entry point to change-set operations: listing change sets and conflicts,
 * reading and deleting committed change-set records, and merging records from another instance.
 * Every method forwards its arguments unchanged to the ChangeSetServiceSpi given at construction
 * and returns the spi's result or exception as is. Most calls carry the caller's KLMUserSession,
 * so any access checks are up to the spi. The class keeps no state besides that spi and sets up no
 * change-set context of its own.
 */
package com.ibm.tklm.server.api;

import com.ibm.json.java.JSONArray;
import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.sklm.server.export.SummaryManifest;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.DeleteConflicts;
import com.ibm.tklm.common.vobjects.cs.Record;
import com.ibm.tklm.server.api.spi.ChangeSetServiceSpi;

import java.util.List;

public class ChangeSetService implements KLMService {
	private ChangeSetServiceSpi spi;
	
	/**
	 * Unlike ClientService and ConfigService, this constructor is public, so code outside this
	 * package can also wrap an spi.
	 */
	public ChangeSetService(ChangeSetServiceSpi spi){
		this.spi = spi;
	}
	

	public List<KLMChangeSet> getChangeSets(KLMUserSession user) throws KLMException {
		return spi.getChangeSets(user);
	}


	public List<KLMChangeSet> getConflictChangeSets(KLMUserSession user)
			throws KLMException {
		return spi.getConflictChangeSets(user);
	}


	public ImportConflicts getImportConflicts(KLMUserSession user,
			SummaryManifest summaryManifest) throws KLMException {
		return spi.getImportConflicts(user, summaryManifest);
	}


	public List<ChangeSetRecordHolder> getCommitedChangeSetRecords(
			KLMUserSession user) throws KLMException {
		return spi.getCommitedChangeSetRecords(user);
	}


	public void deleteCommitedChangeSetRecords(KLMUserSession user)
			throws KLMException {
		spi.deleteCommitedChangeSetRecords(user);
	}


	/**
	 * A record holder from getCommitedChangeSetRecords can be passed here to get its detailed
	 * records, which mergeDetailledRecords accepts along with the target instance.
	 */
	public List<Record> getDetailledRecords(KLMUserSession user,
			ChangeSetRecordHolder csRecordHolder) throws KLMException {
		return spi.getDetailledRecords(user, csRecordHolder);
	}


	public void mergeDetailledRecords(KLMUserSession user,
			List<Record> records, KMTMultiMasterInstance instance)
			throws KLMException {
		spi.mergeDetailledRecords(user, records, instance);
	}


	public void mergeChangeSetRecords(KLMUserSession user,
			List<ChangeSetRecordHolder> changeSetRecords, String isolatedMasterHostname)
			throws KLMException {
		spi.mergeChangeSetRecords(user, changeSetRecords,isolatedMasterHostname);
	}


	public List<KLMChangeSet> getDeleteConflictChangeSets(KLMUserSession user)
			throws KLMException {
		return spi.getDeleteConflictChangeSets(user);
	}


	/**
	 * The raw JSON request body goes to the spi without being parsed or checked here.
	 */
	public DeleteConflicts getDeleteImportConflicts(KLMUserSession user,
			JSONArray reqBody) throws KLMException {
		return spi.getDeleteImportConflicts(user, reqBody);
	}
	
}
