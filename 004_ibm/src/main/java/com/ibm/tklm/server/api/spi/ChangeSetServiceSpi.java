/*
 * Declares the change-set contract between instances. Its methods list change sets and conflicting
 * ones, and compute import conflicts from a SummaryManifest. They also read committed records and
 * expand them into detailed Records. Merging then goes either from detailed records into a
 * KMTMultiMasterInstance or from record holders into a target instance named by a String. Every
 * method takes the user session and throws KLMException.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.sklm.server.export.SummaryManifest;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.Record;

import java.util.List;

/**
 * This interface describe the features of change sets in general
 * 
 */

public interface ChangeSetServiceSpi {
	
	public List<KLMChangeSet> getChangeSets(KLMUserSession userSession) throws KLMException;
	
	public List<KLMChangeSet> getConflictChangeSets(KLMUserSession userSession) throws KLMException;
	
	public ImportConflicts getImportConflicts(KLMUserSession userSession, SummaryManifest summaryManifest) throws KLMException;
	
	public List<ChangeSetRecordHolder> getCommitedChangeSetRecords(KLMUserSession userSession) throws KLMException;
	
	/**
	 * Expands one ChangeSetRecordHolder, of the type getCommitedChangeSetRecords returns, into its
	 * list of detailed Record objects.
	 */
	public List<Record> getDetailledRecords(KLMUserSession userSession,ChangeSetRecordHolder changeSetRecordsHolder) throws KLMException ;
	
	public void mergeDetailledRecords(KLMUserSession userSession, List<Record> records, KMTMultiMasterInstance KMTMultiMasterInstance) throws KLMException ;

	public void mergeChangeSetRecords(KLMUserSession userSession, List<ChangeSetRecordHolder> changeSetRecordsHolder, String targetInstance) throws KLMException ;	
	
}
