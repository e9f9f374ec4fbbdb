/*
 * Adapts keystore operations for management callers by forwarding to the keystore service obtained
 * from ServiceFactory when the field is initialized. Every call passes a null KLMUserSession. Add
 * and delete take plain names and values and wrap them into the service's types: the password
 * becomes a char array, and a name-only KLMKeyStore is built for removal. updateKeyStore checks
 * the supplied password against the stored one, then renames the keystore and changes its
 * password.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.KeyStoreService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public class KeyStoreServiceMBeanHelper {
    private KeyStoreService service = ServiceFactory.getKeyStoreService();

    public KeyStoreServiceMBeanHelper() throws KLMException {
    }

    public String addKeyStore(String keystoreLocation, String keyStoreType, String keystorePwd, String name, String userId)
            throws KLMException {
        // A null password is passed on as a null char array rather than as an empty one.
        char[] pwd = null;
        if (keystorePwd != null) {
            pwd = keystorePwd.toCharArray();
        }
    	KLMKeyStore store =service.addKeyStore((KLMUserSession) null, keystoreLocation,keyStoreType, pwd, name,  userId);
        return store.getKeyStoreUuid();
    }

    public Collection<KLMKeyStore> getKeyStores() throws KLMException {
        // With no service, the method returns an empty list instead of throwing.
        if (service == null)
            return new ArrayList<KLMKeyStore>(0);

        return service.listKeyStores((KLMUserSession) null);
    }

    public Collection<KLMKeyStore> getKeyStoresInfo() throws KLMException {
        if (service == null)
            return new ArrayList<KLMKeyStore>(0);
        return service.getKeyStoresInfo((KLMUserSession) null);
    }

    public KLMKeyStore getKeyStoreByName(String keystoreName) throws KLMException {
        return this.service.getKeyStoreByName((KLMUserSession) null, keystoreName);
    }
    
    public KLMKeyStore getKeyStoreByUuid(String uuid) throws KLMException {
        return this.service.getKeyStoreByUuid((KLMUserSession) null, uuid);
    }

    /**
     * The service receives a KLMKeyStore with only the name set, so removal is matched by name.
     */
    public Boolean deleteKeyStoreByName(String name) throws KLMException {
        KLMKeyStore store = new KLMKeyStore();
        store.setKeyStoreName(name);
        return this.service.removeKeyStore((KLMUserSession) null, store);
    }

    /**
     * All three arguments are required. The stored password must equal keystorePassword character
     * by character, or CTGKM0582E is thrown before anything changes. A non-null name in keyStore
     * means a rename, and a non-null password in keyStore means a password change.
     */
    public void updateKeyStore(String keystoreName, KLMKeyStore keyStore, String keystorePassword) throws KLMException {
        if((keystoreName == null) || (keyStore == null) || (keystorePassword==null))
        {        	    
            throw new KLMException("CTGKM0560E", new Object[] {"storeName or newAttrs or storePwd"});            
        }       	    
        KLMKeyStore oldStore= service.getKeyStoreByName((KLMUserSession) null,keystoreName);	
        if(oldStore==null)
        {
            throw new KLMException("CTGKM0558E", new Object[] {keystoreName});
        }	
        char[] oldPwd = oldStore.getKeyStorePwd();
        char[] newPwd = keystorePassword.toCharArray();
        if(!Arrays.equals(oldPwd, newPwd))
        {
            throw new KLMException("CTGKM0582E");
        }	
        // The rename runs first, so any later password change must address the keystore by its new
        // name.
        if(keyStore.getKeyStoreName() != null)
        {
        	service.renameKeyStore(null,keystoreName,keyStore.getKeyStoreName());
        }
        // This block and the next are mutually exclusive because they test opposite nullness of
        // the new name. When a rename happened, the next block changes the password under the new
        // name, using the verified old password.
        if((keyStore.getKeyStorePwd()!=null) & (keyStore.getKeyStoreName()==null))
        {
        	service.changePassword(null,keystoreName,oldPwd,keyStore.getKeyStorePwd());
        }       
        if((keyStore.getKeyStorePwd()!=null) & (keyStore.getKeyStoreName()!=null))
        {
        	service.changePassword(null,keyStore.getKeyStoreName(),oldPwd, keyStore.getKeyStorePwd());
        }
    }

	public Set<String> getValidKeyStoreTypes() {
		return this.service.getValidKeyStoreTypes((KLMUserSession) null);
	}
	
	public void validateKeyStoreType(String keyStoreType, String keyStoreLocation, String userId) throws KLMException {
		 this.service.validateKeyStoreType((KLMUserSession) null, keyStoreType, keyStoreLocation, userId);
		
	}
	
}
