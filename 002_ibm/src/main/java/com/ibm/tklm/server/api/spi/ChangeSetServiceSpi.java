/*
 * Declares, as an interface whose methods are implicitly public and abstract, the operations for
 * reviewing and reconciling change sets. They list change sets and their conflicting or
 * delete-conflicting subsets, and compute import conflicts from a SummaryManifest or delete
 * conflicts from a JSONArray manifest. They also read, merge and delete committed change-set
 * records. Each method takes a KLMUserSession and declares KLMException.
 */
package com.ibm.tklm.server.api.spi;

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

import java.util.List;

public interface ChangeSetServiceSpi {

	public List<KLMChangeSet> getChangeSets(KLMUserSession session) throws KLMException;

	public List<KLMChangeSet> getConflictChangeSets(KLMUserSession session) throws KLMException;

	public ImportConflicts getImportConflicts(KLMUserSession session,SummaryManifest manifest) throws KLMException;

	public List<ChangeSetRecordHolder> getCommitedChangeSetRecords(KLMUserSession session) throws KLMException;

	public void deleteCommitedChangeSetRecords(KLMUserSession session) throws KLMException;

	/**
	 * Expands one ChangeSetRecordHolder into a list of Record; a list of that type, together with
	 * a KMTMultiMasterInstance, is what mergeDetailledRecords accepts.
	 */
	public List<Record> getDetailledRecords(KLMUserSession session, ChangeSetRecordHolder changeSetRecord) throws KLMException;

	public void mergeDetailledRecords(KLMUserSession session,List<Record> recordAuditList, KMTMultiMasterInstance kmtInstance) throws KLMException;

	public void mergeChangeSetRecords(KLMUserSession session,List<ChangeSetRecordHolder> changeSetRecord,String status) throws KLMException;

	public List<KLMChangeSet> getDeleteConflictChangeSets(KLMUserSession session) throws KLMException;

	public DeleteConflicts getDeleteImportConflicts(KLMUserSession session,JSONArray manifest) throws KLMException;
}
