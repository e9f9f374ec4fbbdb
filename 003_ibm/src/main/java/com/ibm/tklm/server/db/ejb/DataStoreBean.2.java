package com.ibm.tklm.server.db.ejb;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.TklmStoreStatus;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceAuditMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceMetaDataEntity;
import com.ibm.tklm.server.db.dao.GroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.KeyStoreMetaDataEntity;
import com.ibm.tklm.server.db.dao.TemplateMetaDataEntity;
import com.ibm.tklm.server.db.vobjects.TklmTemplate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * A stateless facade over the entity singletons. Every data method follows one rule: a
 * TklmDataStoreException from the entity marks the current container transaction rollback-only and
 * is then rethrown unchanged. Marking before rethrowing means the transaction cannot commit, even
 * if a caller catches the exception and carries on. Other exceptions, such as
 * UnsupportedOperationException or NullPointerException, are not caught here and never reach
 * setRollbackOnly in this class.
 */
public class DataStoreBean implements SessionBean {
    /**
     * Set only by setSessionContext. Every catch block dereferences it, so the container must call
     * setSessionContext before any business method. Otherwise a data-store failure would turn into
     * a NullPointerException instead of the original exception.
     */
    private SessionContext mySessionCtx;
    
    /**
     * 
     * @param searchTemplate
     * @return
     */
    public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate)        
        throws TklmDataStoreException
    {
    	Collection<KLMDevice> result = null;
    	try {
            // Delegates to the two-argument overload with null as the second argument. The
            // rollback marking here happens even if the overload has already marked the
            // transaction.
            result = searchDevicesMeta(searchTemplate, null);
    	} catch(TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
		return result;
	}

	public KLMCertificate[] searchCertChainMeta(KLMKey privateKey)
        throws TklmDataStoreException
    {
        throw new UnsupportedOperationException("Unimplemented method");
    }

	public KLMCertificate[] searchCertChainMeta(String privateKeyAlias)
        throws TklmDataStoreException
    {
        throw new UnsupportedOperationException("Unimplemented method");
    }

	public KLMCertificate searchCertificateMeta(String certificateAlias,
            KLMKeyStore keyStore)
        throws TklmDataStoreException
    {
        throw new UnsupportedOperationException("Unimplemented method");
    }

	public KLMCertificate[] searchCertificates(String certificateAlias)
        throws TklmDataStoreException
    {
        throw new UnsupportedOperationException("Unimplemented method");
    }

    /**
     * Retrieve a list of Certificate VOs from DPM based on the given Certificate
     * Template.
     * 
     * @param certificateTemplate
     *   A "template" Certificate.  Attributes in this template represent
     *   attribute values to match.  Null attribute values in the template 
     *   should be ignored. One exception is that the state attribute must 
     *   always be provided in the tamplate and use for searching.  A certificate 
     *   attribute with a sentinel value of -1 indicates a wildcard search 
     *   (i.e., the state is not taken into account).
     *    
     * @return
     *   A collection of Certificate objects.
     * 
     * @throws TklmDataStoreException
     *   If an unrecoverable error occurs during this method.
     **/
	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate)
        throws TklmDataStoreException
    {
		Collection<KLMCertificate> result = null;
		try {
		    // Same pattern as searchDevicesMeta: null second argument, mark rollback, rethrow.
		    result = searchCertificatesMeta(certificateTemplate, null);
		} catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		
		return result;
    }
    
    /**
     * Retrieve a list of ClientCertificate VOs from DPM based on the given Certificate
     * Template.
     * 
     * @param clientCertTemplate
     *   A "template" Certificate.  Attributes in this template represent
     *   attribute values to match.  Null attribute values in the template 
     *   should be ignored. One exception is that the state attribute must 
     *   always be provided in the tamplate and use for searching.  A certificate 
     *   attribute with a sentinel value of -1 indicates a wildcard search 
     *   (i.e., the state is not taken into account).
     *   
     * @return
     *   A collection of ClientCertificate objects.
     * 
     * @throws TklmDataStoreException
     *   If an unrecoverable error occurs during this method.
     **/
	public Collection<KLMClientCertificate> searchClientCertificatesMeta(KLMClientCertificate clientCertTemplate)
			throws TklmDataStoreException {

		Collection<KLMClientCertificate> result = null;
		try {
			// Delegates with null as the second argument and keeps the rollback-then-rethrow rule.
			result = searchClientCertificatesMeta(clientCertTemplate, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return result;
	}



    public Collection<KLMClientCertificate> searchClientCertificatesMeta(
    		KLMClientCertificate clientCertTemplate, int offset, int count,
            String sortCol, Map<String, String> filters,
            boolean needCount, CountHolder cntHolder)
     throws TklmDataStoreException	{
		Collection<KLMClientCertificate> result = null;
		try {
			// Inserts null as the second argument and forwards the paging, sort, filter and count
			// arguments in their original order.
			result = searchClientCertificatesMeta(clientCertTemplate, null,
					offset, count, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return result;
	}
	


	public KLMCertificate[] searchCertificatesMeta(String certificateAlias)
        throws TklmDataStoreException
    {
        throw new UnsupportedOperationException("Unimplemented method");
    }
    

    /**
     * Return a list of key objects for given key alias within a key store.  If
     * the keyAlias is given, the results are limited to the matching name.  The
     * keyStoreName and the keyName are not treated as patterns.
     * 
     * @param keyStoreName
     *   The name of the key store to search for key objects.
     * 
     * @param keyAlias
     *   The alias to filter the results.
     * 
     * @param keyState
     *    The state of key being searched in the keystore. (refer SecurityKeyLifeCycleState)
     *    Sometimes the value -1 is passed to indicate a wild card search 
     *    (any state of keys included in the result set).
     * @return
     *   A collection of KLMKey objects.
     * 
     * @throws TklmDataStoreException
     *   If an non-recoverable error occurs during this method.
     **/
	public Collection<KLMKey> searchKeysInKeyStore(String keyStoreName,
    		                                       String keyAlias,
    		                                       int keyState) throws TklmDataStoreException {
		Collection<KLMKey> klmKeys = null;
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // keyState is forwarded as given, so a value of -1 reaches the entity unchanged.
            klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAlias, keyState);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        return klmKeys;
    }

    /**
     * Return a list of key objects for given key alias within a key store.  If
     * the keyAlias is given, the results are limited to the matching name.  If it is
     * set to null, all key objects are included in the result set.  
     * 
     * @param keyStoreName
     *    The name of the key store to search for key objects.
     * 
     * @param keyAlias
     *    The alias to filter the results.
     * 
     * @param keyState
     *    The states of keys being searched in the keystore. (refer SecurityKeyLifeCycleState)
     *  
     * @param keyType
     *    The key types to filter the results.
     *    
     * @param numOfKeys 
     *    upper limit for the number of keys returned from the search. 
     * 
     * @return
     *    A list of KLMKey objects.
     * 
     * @throws TklmDataStoreException
     *    If an non-recoverable error occurs during this method.
     **/
    public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAlias, 
                                   			 int[] keyState, String[] keyType, int numOfKeys) 
                                   			 	throws TklmDataStoreException {	
        List<KLMKey> klmKeys = null;
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // This overload always passes null and false for the entity's two trailing arguments.
            // It has no way to pass other values through.
            klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAlias, 
                    keyState, keyType, numOfKeys, null, false);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        return klmKeys;
    }
    

    /**
     * Returns a list of certificate objects based on keystore, cert_alias or
     * state.
     * 
     * @param keyStoreName Name of keystore
     * @param certAlias Name of the certificate
     * @param certState state of certificate (refer to SecurityCertLifeCycleState)
     * @return list of KLMCertificate objects
     * @throws TklmDataStoreException 
     */
	public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName, 
            										        String certAlias, 
            										        int certState) throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
		    // Delegates with null as the trailing argument and keeps the rollback-then-rethrow
		    // rule.
		    result = searchCertsInKeyStore(keyStoreName, certAlias, certState, null);
		} catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		
		return result;
    }
    
    /**
     * Retrieve a list of KLMKeyMeta VOs from DPM based on the given KLMKeyMeta
     * Template.
     * 
     * @param keyTemplate
     *   A "template" KLMKeyMeta.  Attributes in this template represent
     *   attribute values to match.  Null attribute values in the template 
     *   should be ignored. One exception is that the state attribute must 
     *   always be provided in the tamplate and use for searching.  A KLMKeyMeta 
     *   attribute with a sentinel value of -1 indicates a wildcard search 
     *   (i.e., the state is not taken into account).
     * 
     * @return
     *   A collection of KLMKeyMeta objects.
     *   
     * @throws TklmDataStoreException
     *   If an unrecoverable error occurs during this method.
     **/
	public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate) throws TklmDataStoreException
    {
    	Collection<KLMKey> result = null;
    	try {
            // Delegates with null as the second argument and keeps the rollback-then-rethrow rule.
            result = searchKeysMeta(keyTemplate, null);
    	} catch(TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
    	return result;
    }
    

	public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate,
            int offset,
            int count) 
    	throws TklmDataStoreException 
    {
    	Collection<KLMKey> result = null;
    	try {
            // Calls the four-argument overload below, which already marks rollback and rethrows.
            // Marking again here leaves the transaction state the same, because rollback-only
            // cannot be cleared.
            result = searchKeysMeta(keyTemplate, null, offset, count);
    	} catch(TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
    	
		return result;
    }
    
	public Collection<KLMKey> searchKeysMeta(final KLMKey keyTemplate,
                                            final String[] deviceTypeNames,
			                                final int offset,
			                                final int count) 
	throws TklmDataStoreException
	{
        Collection<KLMKey> klmKeys = null;
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // Both offset and count go to the entity unchanged; this method does no range
            // checking.
            klmKeys = keyMetaDataEntity.searchKeyByTemplate(keyTemplate, deviceTypeNames,offset, count);
        } catch (TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
        }
        return klmKeys;
    }
    

    
    /**
     * Retrieve a collection of KLMGroup VOs from DPM
     * based on the given KLMGroup template.
     * @param groupTemplate
     *    A "template" KLMGroup object.  Attributes in this template represent
     *    attribute values to match.
     *    
     * @param populateMembers
     *    This flag determines whether any members should be attached to the
     *    KLMGroup object(s).
     *        
     * @return
     *    A set of KLMGroup objects.
     *    
     * @throws TklmDataStoreException
     *    If an unrecoverable error occurs during this method.
     **/
	public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers)  
	    throws TklmDataStoreException
    {
        Collection<KLMGroup> klmGroup = null;
        try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // The third argument is always null from this entry point.
            klmGroup = groupEntity.searchByTemplate(groupTemplate, populateMembers, null);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
        return klmGroup;
    }
    
    /**
     * Return a list of key objects that belong to a group.
     * 
     * @param groupId
     *           The unique id of the group.
     *           
     * @param aliasPrefix
     *           An optional field to limit the resultset by key alias.
     *           
     * @param numOfKeys
     *           The maximum number of keys to return.
     *           
     * @return
     *    A list of KLMKey objects.
     * 
     * @throws TklmDataStoreException
     *    If an non-recoverable error occurs during this method.
     **/
    public List<KLMKey> searchKeysInGroup(String groupId, String aliasPrefix, int numOfKeys)
                throws TklmDataStoreException {        
        List<KLMKey> members = null;
        try {
            KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
            // numOfKeys goes to the entity unchanged and is not validated here.
            members = kmde.searchKeysInGroup(groupId, aliasPrefix, numOfKeys);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        } 
        return members;      
    }
    
    public List<KLMKey> searchKeysInGroup(String groupId, String aliasPrefix, int offset,
    							int numOfKeys, boolean needCount, CountHolder cntHolder)
    			throws TklmDataStoreException {
    	
    	List<KLMKey> members = null;
    	try {
            KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
            // needCount and cntHolder are passed straight through; this method does not read
            // cntHolder.
            members = kmde.searchKeysInGroup(groupId, aliasPrefix, offset, numOfKeys, needCount, cntHolder);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        } 
    	
        return members;   
    	
    }

    
    public Boolean isOneKeyInNonCompromisedState(String groupId, int numOfKeys)
            throws TklmDataStoreException {        
        // On success this value is always replaced by the entity's result; on failure the method
        // throws. So the initial FALSE is never returned by itself.
        Boolean isOneKeyInNonCompromisedState = Boolean.FALSE;
        try {
            KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
            isOneKeyInNonCompromisedState = kmde.isOneKeyInNonCompromisedState(groupId, numOfKeys);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
        return isOneKeyInNonCompromisedState;
    }
    
    /**
     * Return the members of a group.
     * 
     * @param groupId
     *           The unique id of the group.
     *           
     * @return
     *    A collection of member ids.
     * 
     * @throws TklmDataStoreException
     *    If an non-recoverable error occurs during this method.
     **/
    public Collection<String> findGroupMembers(String groupId) throws TklmDataStoreException {
        
        Collection<String> members = null;
        try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // The result is whatever the entity returns; this method adds no empty or null
            // handling.
            members = groupEntity.findAllMembers(groupId);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
        
        return members;
    }
    
    public int getKeyCountInGroup(String groupId, String aliasPrefix) throws TklmDataStoreException {
        int count = 0;
        try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // The count covers every member of the group. aliasPrefix is accepted but not passed
            // on, so it does not narrow the result.
            count = groupEntity.getMemberCountInGroup(groupId);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        
        return count;
    }

    
    /**
     * Retrieve a KLMGroup VO from DPM by its unique Id.
     * 
     * @param groupId
     *    The group uuid
     * @return
     *    An instance of KLMGroup.
     *    
     * @throws TklmDataStoreException
     *    If an unrecoverable error occurs during this method.
     **/
    public KLMGroup lookupGroup(String groupId) throws TklmDataStoreException
    {
    	KLMGroup group = null;
    	try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // No not-found handling here. The caller gets the entity's result as returned,
            // whatever it is.
            group = groupEntity.lookup(groupId);
    	} catch(TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
    	
    	return group;
    }

    
	public void updateGroup(String uuid, KLMGroup groupChanges)
	        throws TklmDataStoreException
    {
        try {
            GroupEntity ge = GroupEntity.getInstance();
            // If this update fails, the transaction is marked rollback-only, so no earlier write
            // in the same transaction commits either.
            ge.update(uuid, groupChanges);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
    }


	public KLMTemplate[] searchTemplateMeta(String parameterName, String parameterType) 
        throws TklmDataStoreException
    {
        throw new UnsupportedOperationException("Unimplemented method");
    }

	public TklmTemplate searchTemplateMetaByName(String tempName) 
        throws TklmDataStoreException
    {
        TklmTemplate klmTemplate = null;
        try {
            TemplateMetaDataEntity templateMetaDataEntity = TemplateMetaDataEntity.getInstance();
            // The template name is forwarded unchanged; what happens on no match is left to the
            // entity.
            klmTemplate = templateMetaDataEntity.searchByName(tempName);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }    	
        return klmTemplate;
    }
    

    // Ejb call backs ++
    public void setSessionContext(SessionContext ctx)
    {
        // The only assignment of mySessionCtx. Each rollback path in this class depends on this
        // callback having run.
        mySessionCtx = ctx;
    }    
    // Ejb call backs -- 
    
 	public String testA(String msg) {
        // For msg "hi" the result is "testA: ", then the current date in the JVM default format
        // and time zone, then ", message: hi". A null msg appears as the text null.
        return "testA: " + new Date().toString() + ", message: "+msg;
    }

 	public String testB(String msg)
    {
        // Same format as testA with the prefix "testB: ".
        return "testB: " + new Date().toString() + ", message: "+msg;
    }
    
    /**
     * This method will update the certificate meta data with the
     * changes provided by the certificateChanges parameter.
     * @param uuid
     * @param certificateChanges
     * @throws TklmDataStoreException
     */
    public void updateCertificateMeta(String uuid, KLMCertificate certificateChanges)
        throws TklmDataStoreException
    {
        try {
            CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
            // A failed update marks the whole transaction rollback-only, not just this change.
            cmde.update(uuid, certificateChanges);            
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
    }

    
	public TklmStoreStatus[] updateCertificatesMeta(KLMCertificate certificateTemplate,
            KLMCertificate certificateModifiedAttrs)
    {
        throw new UnsupportedOperationException("Unimplemented method");
    }

    /**
     * This method will update the key meta data with the
     * changes provided by the KeyChanges parameter.
     * @param uuid
     * @param keyChanges
     * @throws TklmDataStoreException
     */
    public void updateKeyMeta(String uuid, KLMKey keyChanges)
    	throws TklmDataStoreException
    {
    	try {
            KeyMetaDataEntity cmde = KeyMetaDataEntity.getInstance();
            // Same rule as updateCertificateMeta: a failure marks the whole transaction
            // rollback-only.
            cmde.update(uuid, keyChanges);            
    	} catch (TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
    }
    
    
    /**
     * This method will update the keystore meta data with the
     * changes provided by the KeyStoreChanges parameter.
     * @param uuid
     * @param keyStoreChanges
     * @throws TklmDataStoreException
     */
    public void updateKeyStoreMeta(String uuid, KLMKeyStore keyStoreChanges)
        throws TklmDataStoreException
    {
        try {
            KeyStoreMetaDataEntity cmde = KeyStoreMetaDataEntity.getInstance();
            // Same rule as updateCertificateMeta: a failure marks the whole transaction
            // rollback-only.
            cmde.update(uuid, keyStoreChanges);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
    }
    
    /**
     * This method will update the device meta data with the
     * changes provided by the deviceChanges parameter.
     * @param uuid
     * @param deviceChanges
     * @throws TklmDataStoreException
     */
    public void updateDeviceMeta(String uuid, KLMDevice deviceChanges)
    throws TklmDataStoreException
    {
    	try {
            DeviceMetaDataEntity cmde = DeviceMetaDataEntity.getInstance();
            // Same rule as updateCertificateMeta: a failure marks the whole transaction
            // rollback-only.
            cmde.update(uuid, deviceChanges);            
    	} catch (TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
    }
    
    public void updateTemplateMeta(KLMTemplate kLMTemplate)
            throws TklmDataStoreException {
        throw new UnsupportedOperationException("Unimplemented method");
    }

    /**
     * Creates and stores a DeviceAuditMeta object.
     *
     * @param  deviceAudit    The device audit object
     * @return the uuid of the device audit, or null if none was given
     *
     * @throws TklmDataStoreException If an unrecoverable error occurs during this method.
     **/
    public String createDeviceAuditMeta( KLMDeviceAudit deviceAudit )
    throws TklmDataStoreException
    {
    	try 			
    	{
    		DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
    		// Any failure here marks the transaction rollback-only before the uuid is read, so no
    		// uuid is returned for a failed create.
    		deviceAuditMetaDataEntity.create( deviceAudit );
    	}
    	catch(TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}

    	// create is called even when deviceAudit is null; this check only guards the uuid read.
    	// The uuid is read after create returns, so any value set on the object during create is
    	// what the caller gets back.
    	if ( deviceAudit != null ) return deviceAudit.getUuid();
    	else return null;
    }


    /**
     * This method will lookup the device audit meta data based on UUID
     * @param deviceAuditId
     * @throws TklmDataStoreException
     */
    public KLMDeviceAudit lookupDeviceAuditMeta( String deviceAuditId )
    throws TklmDataStoreException	{
    	KLMDeviceAudit klmDeviceAudit = null;
    	try {
    		DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
    		// Lookup failures also mark the transaction. A read error therefore prevents earlier
    		// writes in the same transaction from committing.
    		klmDeviceAudit = deviceAuditMetaDataEntity.lookup(deviceAuditId);
    	} 	catch(TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
    	return klmDeviceAudit;
    }
	/*
	 * This method will return a list of DeviceAuditMeta objects based on the search template,
	 * limited to 2000 records.
	 */
	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(KLMDeviceAudit searchTemplate) throws TklmDataStoreException{
		// Fixed cap of 2000 records. There is no try block here, so rollback marking happens in
		// the overload it calls.
		return searchDeviceAuditMeta(searchTemplate, Integer.valueOf(2000));

	}
	
	/**
	 * outputCount must not be null. A null fails at intValue() with a NullPointerException, which
	 * this catch does not handle, so the transaction is not marked here.
	 */
	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(KLMDeviceAudit searchTemplate, Integer outputCount) throws TklmDataStoreException{
	        Collection<KLMDeviceAudit> deviceAudits = null;
	        try {
	            DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
	            deviceAudits = deviceAuditMetaDataEntity.searchByTemplate(searchTemplate, outputCount.intValue());
	        } catch (TklmDataStoreException tdse) {
	        	mySessionCtx.setRollbackOnly();
	        	throw tdse;
	        }
	        return deviceAudits;	
	}
	
	
	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(KLMDeviceAudit searchTemplate, int offset, int count) throws TklmDataStoreException{
	        Collection<KLMDeviceAudit> deviceAudits = null;
	        try {
	            DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
	            // offset and count are forwarded as plain ints. Unlike the Integer overload, this
	            // one has no null case.
	            deviceAudits = deviceAuditMetaDataEntity.searchByTemplate(searchTemplate, offset, count);
	        } catch (TklmDataStoreException tdse) {
	        	mySessionCtx.setRollbackOnly();
	        	throw tdse;
	        }
	        return deviceAudits;
	}
	
	/**
	 *  This method will delete the DeviceAuditMeta based on uuid
	 */
	public void deleteDeviceAuditMeta(String uuid) throws TklmDataStoreException {
	     try {
	            DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
	            // The uuid is forwarded unchanged; the handling of an unknown uuid is left to the
	            // entity.
	            deviceAuditMetaDataEntity.delete( uuid );            
	        } catch (TklmDataStoreException tdse) {
	        	mySessionCtx.setRollbackOnly();
	        	throw tdse;
	        }
	}

	
	public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(
			String deviceSerialNumber) throws TklmDataStoreException {
		        Collection<KLMDeviceAudit> result = null;
		    	try {
		    		DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
		    		// Forwards the serial number to getLatestKeyForDevice and returns the
		    		// collection as given.
		    		result = deviceAuditMetaDataEntity.getLatestKeyForDevice(deviceSerialNumber);
		    	} 	catch(TklmDataStoreException tdse) {
		    		mySessionCtx.setRollbackOnly();
		    		throw tdse;
		    	}
		    	return result;
	}
	
	
	public int getKeyCountInKeyStore(String keystoreName, String keyAliasPattern, int[] keyState, String [] keyType) throws TklmDataStoreException{
		// On success this is always replaced by the overload's result; on failure the method
		// throws. So -1 is never returned by itself.
		int count = -1;
		try{
			// Delegates with null as the last argument. The overload may already mark rollback;
			// marking again here is harmless.
			count = getKeyCountInKeyStore(keystoreName, keyAliasPattern,  keyState,  keyType, null);
		}
		catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return count;
	}
	
	/*
	 * This method will find those certificates which are going to be expired.
	 */
	public List<KLMCertificate> searchToBeExpiredCertificates(Date startDate, Date endDate, String owner, Integer notify, int numOfCerts, String deviceTypeName)
            throws TklmDataStoreException {
		List<KLMCertificate> certList = null;
		try{
			 CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
			 // All six filters, including a possibly null notify, go to the entity unchanged.
			 certList = cmde.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeName);
		} catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly(); // Rollback this transaction.
			throw tdse;
		}
		return certList;
	}
	
    /* Search and return a list of identical key groups.
    */
    public List<KLMKeyGroup> searchKeyGroups(int percentage) throws TklmDataStoreException{
		// Delegates with null as the second argument. There is no try block, so this method does
		// no rollback marking of its own.
		return searchKeyGroups(percentage, null);
	}
	
	public int addDeviceTypeAttribute(int deviceTypeId, String attributeName, String attributeValue) throws TklmDataStoreException{
		int result = -1;
		try {
			// The entity's int result is returned as is. The initial -1 is never returned by
			// itself, because failure throws.
			result = com.ibm.tklm.server.db.dao.DeviceTypeEntity.getInstance().addDeviceTypeAttribute(deviceTypeId, attributeName, attributeValue);
		}catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}
	
	public int addDeviceTypeAttribute(int deviceTypeId, int version, String attributeName, String attributeValue) throws TklmDataStoreException{
		int result = -1;
		try {
			// Versioned variant: it forwards the version and otherwise follows
			// addDeviceTypeAttribute above.
			result = com.ibm.tklm.server.db.dao.DeviceTypeEntity.getInstance().addDeviceTypeAttribute(deviceTypeId, version, attributeName, attributeValue);
		}catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}
	
	public void updateDeviceTypeAttribute(int deviceTypeId, String attributeName, String newAttributeValue) throws TklmDataStoreException{
		try {
			 // No result is returned; success is signalled only by the absence of an exception.
			 com.ibm.tklm.server.db.dao.DeviceTypeEntity.getInstance().updateDeviceTypeAttribute(deviceTypeId, attributeName, newAttributeValue);
		}catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}
	
	public int removeDeviceTypeAttribute(int deviceTypeId, String attributeName) throws TklmDataStoreException{
		int result = -1;
		try {
			// The entity's int result is returned as is; failure throws instead of returning -1.
			result = com.ibm.tklm.server.db.dao.DeviceTypeEntity.getInstance().removeDeviceTypeAttribute(deviceTypeId, attributeName);
		}catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}
	
	public int removeDeviceTypeAttribute(int deviceTypeId, int version, String attributeName) throws TklmDataStoreException {
		int result = -1;
		try {
			// Versioned variant of removeDeviceTypeAttribute; it keeps the same rollback rule.
			result = com.ibm.tklm.server.db.dao.DeviceTypeEntity.getInstance().removeDeviceTypeAttribute(deviceTypeId, version, attributeName);
		}catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Properties getDeviceTypeAttributes(int deviceTypeId) throws TklmDataStoreException {
		Properties result = null;
		try {
			// Returns the entity's Properties as given; no empty or null case is added here.
			result = com.ibm.tklm.server.db.dao.DeviceTypeEntity.getInstance().getDeviceTypeAttributes(deviceTypeId);
		}catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}
}
