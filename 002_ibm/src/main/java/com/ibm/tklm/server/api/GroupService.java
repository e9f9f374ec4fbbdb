/*
 * Forwards group and key-group operations to the GroupServiceSpi supplied at construction. These
 * include creating groups, adding, updating and deleting entries, lookups with optional paging,
 * and choosing the next key. Most methods are pass-throughs. deleteGroupEntry and deleteGroup
 * first open a change-set context describing the deleted object, then call the SPI, commit, and
 * clear the context in a finally block. An exception from the SPI skips the commit but still
 * clears the context.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.cs.Certificate;
import com.ibm.tklm.common.vobjects.cs.Key;
import com.ibm.tklm.common.vobjects.cs.KeyGroup;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.GroupServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GroupService implements KLMService {
	
	/**
	 * Assigned once by the package-private constructor; every method delegates to it.
	 */
	private GroupServiceSpi spi;
	
	GroupService(GroupServiceSpi spi) {
		this.spi = spi;
	}
	
	// Group maintenance operations
	public void createGroup(KLMUserSession user, KLMGroup group) throws KLMException {
		spi.createGroup(user, group);
	}
	

    public void addGroupEntry(KLMUserSession user, Object entry, KLMGroup group) throws KLMException { 
    	spi.addGroupEntry(user, entry, group);
    }
    
    public void deleteGroupEntry(KLMUserSession user, Object entry, KLMGroup group) throws KLMException {
    	    	  	
    	 // Used as the context label so the finally block clears the same operation it opened.
    	 String method = "deleteGroupEntry";    	  
    	 
    	 try {
    	 
	    	// check if the object type being deleted is a key or certificate
	    	if (entry instanceof KLMKey) {
	    		
	    		// Only a key or a certificate gets a change-set context, each described by its
	    		// UUID alone. For any other entry type, including null, neither branch runs, yet
	    		// the SPI delete, the commit and the clear still proceed without an initialize
	    		// call.
	    		Key key = new Key(((KLMKey)entry).getUUID());
	    		ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method, key.toJSONObject(), KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
	    		
	    	} else if (entry instanceof KLMCertificate) {
	    		
	    		// Certificates are recorded under the CERTIFICATE object type rather than KEY,
	    		// otherwise following the same steps as the key branch.
	    		Certificate certificate = new Certificate(((KLMCertificate)entry).getUUID());
	    		ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method, certificate.toJSONObject(), KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
	    	}
	    	
	    	// The SPI receives the caller's entry object, not the Key or Certificate built above.
	    	spi.deleteGroupEntry(user, entry, group);
	    	// Runs only if the SPI call returns normally.
	    	ChangesetContextUtil.commit();
	    	
    	 } finally {
    		 
    		 ChangesetContextUtil.clearCSContext(method);
    	 }
    	    	
    }
    
    public void updateGroupEntries(KLMUserSession user, Collection entries, KLMGroup group) throws KLMException {
    	spi.updateGroupEntries(user, entries, group);
    }
    
    public KLMGroup getGroup(KLMUserSession user, KLMGroup groupTemplate) throws KLMException {
    	return spi.getGroup(user, groupTemplate);
    	
    }
    
    public void deleteGroup(KLMUserSession user, String uuid) throws KLMException {
    	String method = "deleteGroup"; 
    	
    	try {
    		
    		// The uuid is wrapped in a KeyGroup and recorded under KEYGROUPS whatever kind of
    		// group it names, since only the uuid is available in this method.
    		KeyGroup keyGroup = new KeyGroup(uuid);    		
    		ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEYGROUPS, method, keyGroup.toJSONObject(), KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);	    	
	    	spi.deleteGroup(user, uuid);	    	
	    	ChangesetContextUtil.commit();
	    	
    	} finally {    		
    		ChangesetContextUtil.clearCSContext(method);
    	}
    	
    }
    	    
    // Operations specific to KLMKeyGroup's
    public KLMKey getNextKey(KLMUserSession user, KLMKeyGroup group) throws NoKeyToServeException, KLMException {    	    	
    	// Both next-key methods declare NoKeyToServeException alongside KLMException, and both are
    	// passed through from the SPI unchanged.
    	return spi.getNextKey(user, group);    	
    }
    
    public KLMKey getToBeNextKey(KLMUserSession user, KLMKeyGroup group) throws NoKeyToServeException, KLMException {
    	return spi.getToBeNextKey(user, group);    	
    }
    
    public void updateGroupEntry(KLMUserSession user, String groupUuid, KLMGroup groupAttrs) throws KLMException {
    	spi.updateGroupEntry(user, groupUuid, groupAttrs);
    } 

    // Group lookup operations   
    public Collection<KLMGroup> getGroups(KLMUserSession user, int type, String deviceType) throws KLMException {
    	// The getGroups overloads add paging, then sorting, filters and a CountHolder, each
    	// forwarded unchanged along with type and deviceType.
    	return spi.getGroups(user, type, deviceType);
    }

    public Collection<KLMGroup> getGroups(KLMUserSession user, int type, String deviceType, int offset, int count) throws KLMException {
    	return spi.getGroups(user, type, deviceType, offset, count); 
    }
    
    public Collection<KLMGroup> getGroups(KLMUserSession user, int type, String deviceType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
    	return spi.getGroups(user, type, deviceType, offset, count, sortCol, filters, needCount, cntHolder);    
    }
    
    public Collection<KLMGroup> getGroupsWithoutMembers(KLMUserSession user, int type, String deviceType) throws KLMException {
    	return spi.getGroupsWithoutMembers(user, type, deviceType);
    }
    
    public List<KLMKeyGroup> getKeyGroups(KLMUserSession user, int percentage, String deviceType) throws KLMException {
    	// percentage is forwarded without any range check at this layer.
    	return spi.getKeyGroups(user, percentage, deviceType);
    }
    
    public List<KLMKeyGroup> getKeyGroups(KLMUserSession user, int percentage, String deviceType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
    	return spi.getKeyGroups(user, percentage, deviceType, offset, count, sortCol, filters, needCount, cntHolder);
    }

	public int countDevicesReferencingKeyGroup(KLMUserSession user,
			KLMGroup groupTemplate) throws KLMException {
		return spi.countDevicesReferencingKeyGroup(user, groupTemplate);		
	}
}
