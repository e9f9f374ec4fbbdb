/*
 * Exposes key store management as a WebSphere runtime MBean by forwarding each operation to a
 * KeyStoreService obtained once from ServiceFactory in the constructor. Every forwarded call
 * passes a null KLMUserSession, so no caller session reaches the service layer. Most methods
 * return the service result unchanged. addKeyStore reduces the created store to its UUID,
 * deleteKeyStoreByName wraps the name in a bare KLMKeyStore, and updateKeyStore checks the current
 * password before it renames the store or changes its password.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.KeyStoreService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.KeyStoreServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

/**
 * Implementation of the KeyStoreServiceMBean.
 */
public class KeyStoreServiceMBeanImpl extends RuntimeCollaborator implements KeyStoreServiceMBean
{
	/**
	 * The service. 
	 */
	private KeyStoreService service;
	
	/**
	 * Default constructor.
	 */
	public KeyStoreServiceMBeanImpl() throws KLMException
	{
		System.out.println("KeyStoreServiceMBeanImpl constructor");
		// A KLMException from the factory propagates out of the constructor, so the MBean is never
		// created without a service.
		service = ServiceFactory.getKeyStoreService();
	}

	/**
	 * @see KeyStoreServiceMBean#addKeyStore
	 */
	public String addKeyStore(String name, String type, String password, String location, String options) throws KLMException
	{
		System.out.println("KeyStoreServiceMBeanImpl addKeyStore");
		char[] passwordChars = null;
		if( password != null)
		{
		    // The service takes the password as a char array, and a null password stays null
		    // rather than becoming an empty array.
		    passwordChars = password.toCharArray(); 
		}
		// Only the UUID of the store the service returns is handed back to the MBean caller.
		return service.addKeyStore((KLMUserSession) null, name, type, passwordChars, location, options).getKeyStoreUuid();
	}

	/**
	 * @see KeyStoreServiceMBean#getKeyStores
	 */
	public Collection<KLMKeyStore> getKeyStores() throws KLMException
	{
	    // When no service is held, an empty list is returned, so callers see no stores instead of
	    // a NullPointerException.
	    if (service == null)
	    {
	    	return new ArrayList<KLMKeyStore>(0);	    	    	
	    }
	    else
	    {
	    	return service.listKeyStores((KLMUserSession) null);	    		
	    }
	}

    @Override
    public Collection<KLMKeyStore> getKeyStoresInfo() throws KLMException
    {
        if (service == null)
        {
            return new ArrayList<KLMKeyStore>(0);                               
        }
        else
        {
            return service.getKeyStoresInfo((KLMUserSession) null);                              
        }
    }
	/**
	 * @see KeyStoreServiceMBean#getKeyStoreByName
	 */
	public KLMKeyStore getKeyStoreByName(String name) throws KLMException
	{
		return service.getKeyStoreByName((KLMUserSession) null, name);
	}
	
	/**
	 * @see KeyStoreServiceMBean#getKeyStoreByUuid
	 */
	public KLMKeyStore getKeyStoreByUuid(String uuid) throws KLMException
	{
		return service.getKeyStoreByUuid((KLMUserSession) null, uuid);
	}

	
	/**
	 * @see KeyStoreServiceMBean#deleteKeyStoreByName
	 */
	public Boolean deleteKeyStoreByName(String name) throws KLMException
	{
		// Only the name is set on this probe object, so the service must find the store to remove
		// by name alone.
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(name);
		return service.removeKeyStore((KLMUserSession) null, keystore);
	}
		
	/**
     * @see KeyStoreServiceMBean#updateKeyStore
     */

    public void updateKeyStore(String storeName, KLMKeyStore newAttrs, String storePwd) throws KLMException
    {
		// All three arguments are required, and any null is reported with message CTGKM0560E
		// naming the three parameters.
		if (storeName == null || newAttrs == null || storePwd == null)
		{
			throw new KLMException("CTGKM0560E", new Object[]{"storeName or newAttrs or storePwd"});
		}

		KLMKeyStore toBeEdited = service.getKeyStoreByName((KLMUserSession) null, storeName);
		
		if(toBeEdited != null)
		{
			char[] keyStorePwd = toBeEdited.getKeyStorePwd();

			// The supplied password must match the stored one character for character, otherwise
			// CTGKM0582E is thrown before anything changes.
			if (Arrays.equals(keyStorePwd, storePwd.toCharArray()) == false)
			{
				throw new KLMException("CTGKM0582E");
			}
			
    		// The rename runs first, so a password change in the same call has to address the
    		// store by its new name.
    		if (newAttrs.getKeyStoreName() != null)
			{
    			service.renameKeyStore(null, storeName, newAttrs.getKeyStoreName());
			}
    		// With no new name, the password is changed under the original name, using the stored
    		// password as the old value. For example, newAttrs with only a password takes this
    		// branch, while newAttrs with both a name and a password is renamed above and handled
    		// by the next branch.
    		if ((newAttrs.getKeyStorePwd() != null) & (newAttrs.getKeyStoreName() == null))
			{
    			service.changePassword(null, storeName, keyStorePwd, newAttrs.getKeyStorePwd());
			}
    	
    		if ((newAttrs.getKeyStorePwd() != null) & (newAttrs.getKeyStoreName() != null))
			{
    			service.changePassword(null, newAttrs.getKeyStoreName(), keyStorePwd, newAttrs.getKeyStorePwd());
			}
			
		}
        else
		{
			// A store name that matches nothing is reported with CTGKM0558E, carrying that name.
			throw new KLMException("CTGKM0558E", new Object[]{storeName});
		}
    }

    @Override
    public Set<String> getValidKeyStoreTypes()
    {
        return service.getValidKeyStoreTypes((KLMUserSession) null);
    }

    @Override
    public void validateKeyStoreType(String keyStoreType, String keyStorePwd, String keyStoreLocation) throws KLMException
    {
        service.validateKeyStoreType((KLMUserSession) null, keyStoreType, keyStorePwd, keyStoreLocation);
    }
    
}
