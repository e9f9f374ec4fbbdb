/*
 * Declares conflict-resolution operations. Four of them take a new value with the old alias or
 * UUID, or with a uuid and type, and return an int. getChangeHistory lists ConflictChange entries,
 * and saveConflictReport takes a location and returns a String. Each takes the user session.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.db.vobjects.ConflictChange;

import java.util.List;

/**
 * This interface describe the features of conflict resolution in general
 * 
 */

public interface ConflictResolutionServiceSpi {
	
	public int changeCertificateAlias(KLMUserSession userSession, String newAlias, String oldAlias) throws KLMException;
	
	public int renewKeyAlias(KLMUserSession userSession, String newAlias, String oldAlias) throws KLMException;
	
	public int renewUUID(KLMUserSession userSession, String newUUID, String oldUUID) throws KLMException;
	
	public int changeName(KLMUserSession userSession, String newName, String uuid, String type) throws KLMException;
	
	public List<ConflictChange> getChangeHistory(KLMUserSession userSession) throws KLMException;
	
	public String saveConflictReport(KLMUserSession userSession, String location) throws KLMException;

}
