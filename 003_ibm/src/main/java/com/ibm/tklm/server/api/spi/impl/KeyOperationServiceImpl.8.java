package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.KLMLockException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import javax.crypto.SecretKey;

public class KeyOperationServiceImpl extends KeyOperationServiceSpi {

	private DataStoreLocal store=null;
	private KMIPDataStoreLocal kmipStore=null;
	private static String className = KeyOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static PropertyResource pr = new PropertyResource(
			"com.ibm.tklm.messages.");
	
	private AuthorizationService authService = null;

  /**
   * Imports one secret key under newAlias, or under alias when newAlias is null. Returns 0 when
   * the key was stored, 1 when the alias is already taken in klmStore, and 2 on any lookup,
   * template, device type, lock or store failure.
   */
  private int internalImportSecretKey(String alias, SecretKey secKey,
      KLMKeyStore klmStore, String newAlias,
      String usage) throws KLMException {

    debug.entry("klmapi", className,
        "internalImportSecretKey(String , SecretKey, KLMKeyStore, String, String)");

    int result = 0;
    String targetAlias = null;
    if(newAlias != null) {
      targetAlias = newAlias;
    }else {
      targetAlias = alias;
    }

    try {	 
      KLMKey[] klmKeys = this.store.lookupKeyByAlias(targetAlias,
          klmStore.getKeyStoreName()); 
      KLMCertificate klmCert = this.store.lookupCertificateByAlias(
          targetAlias, klmStore.getKeyStoreName());

      // An alias counts as taken if a key or a certificate with that name exists in the target
      // keystore.
      if ( (klmKeys != null && klmKeys.length != 0)  || (klmCert != null) )
        result = 1;
      else
        result = 0;

    }catch(TklmDataStoreException ex) {
      debug.trace("klmapi", className,
          "internalImportSecretKey", ex);
      result = 2;

    }

    // Only result 0 goes on to import, so a taken alias (1) or a failed lookup (2) is returned
    // unchanged.
    if (result == 0) {
      TemplateServiceImpl templateService = new TemplateServiceImpl();
      KLMKeyTemplate keyTemplate = null;
      try {
        if(secKey.getAlgorithm().
            equalsIgnoreCase("AES")) {
          keyTemplate = (KLMKeyTemplate)templateService.
              getTemplate("KLM_SYMMETRICKEY_AES_METADATA_DEFAULTS");
        }else if(secKey.getAlgorithm().
            equalsIgnoreCase("DESede")) {
          keyTemplate = (KLMKeyTemplate)templateService.
              getTemplate("KLM_SYMMETRICKEY_DESede_METADATA_DEFAULTS");
        }else {
          debug.trace("klmapi", className,
              "internalImportSecretKey", "secret key algorithm=" +
                  secKey.getAlgorithm());
          keyTemplate = (KLMKeyTemplate)templateService.
              getTemplate("KLM_SYMMETRICKEY_DESede_METADATA_DEFAULTS");
          keyTemplate.setKeyAlg(secKey.getAlgorithm());
          keyTemplate.setKeyType(secKey.getAlgorithm() +
              "Key");
        }
      }catch(KLMException ex) {
        debug.trace("klmapi", className,
            "internalImportSecretKey", ex);
        result = 2;
        return result;
      }
      if(keyTemplate == null) {
        debug.trace("klmapi", className,
            "internalImportSecretKey",
            "Cannot get the symmetric key template from database");
        result = 2;
        return result;
      }    

      // -1 means no usage was given, and the device type on the key is then left unset.
      int devTypeInt = -1;

      try {
        if(usage != null) {
          KLMDeviceType devType =
            APIUtil.getDataStore().lookupDeviceType(usage);
          devTypeInt = devType.getInstanceId();
        }
      }catch(KLMException ex){
        debug.trace("klmapi", className,
            "internalImportSecretKey", ex);
        result = 2;
        return result;
      }
      Date currentDate = new Date();
      long currentTime = currentDate.getTime();
      KLMKey resultKey = fillInWithSecretKeyTemplate(keyTemplate,
          currentDate, currentTime);
      String algorithm = secKey.getAlgorithm();
      // The JCE name DESede is stored as TRIPLE_DES, and any name starting with "EC" is stored as
      // ECDSA. All other names are kept as given.
      if (algorithm.equals("DESede")) { 
		algorithm = AlgorithmType.TRIPLE_DES.name();
      } else if (algorithm.startsWith("EC")) {
        algorithm = AlgorithmType.ECDSA.name();
      }

      resultKey.setAlgorithm(algorithm);
      resultKey.setType(ObjectType.ObjectTypes.SYMMETRIC_KEY.name());
      // Length is in bits, taken from the encoded key. A 32-byte AES key gives 256.
      resultKey.setLength(secKey.getEncoded().length * 8);
      resultKey.setAlias(targetAlias);

      // A new KMIPName Name
      Name kmipName = new Name(new Name.NameValue(
          Name.NameType.TEXT,targetAlias));
      resultKey.addName(kmipName); //Add new KMIPName to collection

      resultKey.setKeyStoreName(klmStore.getKeyStoreName());
      resultKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());

      resultKey.setKeyMaterial(secKey);
      resultKey.setKeyFormat(KeyFormat.RAW);

      if (devTypeInt != -1) {
        resultKey.setDeviceType(devTypeInt);
      }

      // hash value of the key material
      Crypto crypto = new Crypto(klmStore);
      resultKey.setHashValue(crypto.calculateHashValue(secKey));

      APIUtil.recordDigest(secKey, null, resultKey, null, klmStore);

      try {

        debug.trace("KLMLOCKS",
          className,
          "internalImportSecretKey",
          "acquire backupRestoreReadLock and keyCertWriteLock");
        // Both locks are taken only after the key object is fully built, so the locked section
        // covers just the store write. The order is backup/restore read lock, then key/cert write
        // lock; they are released in reverse order below. If either cannot be had, 2 is returned
        // before anything is written.
        KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock,
          KLMLock.keyCertWriteLock });

      }catch(KLMLockException ex) {
        debug.trace("KLMLOCKS",
          className,
          "internalImportSecretKey",
          ex);
        result = 2;
        return result;
      }

      try {

        debug.trace("klmapi", className,
            "internalImportSecretKey", "secret key metadata is " +
                resultKey);

        try {
          this.kmipStore.createKey(resultKey);
          result = 0;
        }catch(TklmDataStoreException ex) {
          debug.trace("klmapi", className,
              "internalImportSecretKey", ex);
          result = 2;
        }
      }finally {

        debug.trace("KLMLOCKS",
          className,
          "internalImportSecretKey",
          "release locks");
        KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock,
        KLMLock.backupRestoreReadLock });

      }
    }

    debug.exit("klmapi", className,
        "internalImportSecretKey");

    return result;

  }
	
	
	/**
	 * Removes klmKey from every key group it belongs to. If the key is a group's last active
	 * member, the group's last active member is then rewritten.
	 */
	private void deleteKeyGroupEntry(KLMKey klmKey) throws KLMException {
		GroupServiceImpl groupService = new GroupServiceImpl();
		Collection<String> groups = klmKey.getKeyGroupIDs();
		debug.trace("klmapi", className,
				"deleteKeyGroupEntry", "get key group ids");
		if (groups != null && groups.size() > 0) {
			Iterator it = groups.iterator();
			while (it.hasNext()) {
				String groupId = (String) it.next();
				debug.trace("klmapi", className,
						"deleteKeyGroupEntry", "get key group id"+groupId);
				KLMKeyGroup keyGroup = new KLMKeyGroup();
				keyGroup.setUuid(groupId);
				KLMKeyGroup group = (KLMKeyGroup) groupService.getGroup(keyGroup);
				debug.trace("klmapi", className,
						"deleteKeyGroupEntry", "get the group fromd database "+group);
				String lastActiveKey = group.getLastActiveMember();
				List keyIds = group.getKeyIDs();
				KLMKeyGroup updatedGroup = null;
				// When the deleted key is the last active member and is either first in the group
				// or its only key, the last active member is cleared to "". Otherwise the same
				// alias is written back.
				if(lastActiveKey != null &&
						lastActiveKey.equals(klmKey.getAlias())){
					if(keyIds.get(0).equals(lastActiveKey)) {
						debug.trace("klmapi", className,
								"deleteKeyGroupEntry", 
								"last active key is the first key in group");
						updatedGroup = new KLMKeyGroup();
						updatedGroup.setLastActiveMember("");
						// The version read with the group is carried into the update.
						updatedGroup.setVersion(group.getVersion());
					}else if(keyIds.size() == 1) {
						updatedGroup = new KLMKeyGroup();
						updatedGroup.setLastActiveMember("");
						updatedGroup.setVersion(group.getVersion());
					}else{
						updatedGroup = new KLMKeyGroup();
						updatedGroup.setLastActiveMember(lastActiveKey);
						updatedGroup.setVersion(group.getVersion());
					}
				}
				
				// The entry is removed before the group update is written.
				groupService.deleteGroupEntry(klmKey,keyGroup);
				if(updatedGroup != null) {
					debug.trace("klmapi", className,
							"deleteKeyGroupEntry", "update group "+updatedGroup);
					this.store.updateGroup(group.getUuid(), updatedGroup);
				}
			}
		}else {
			debug.trace("klmapi", className,
					"deleteKeyGrouspEntry", 
					"this key does not belong to any key group");
		}
	}
	
  /**
   * zOSCompatibility set to "true" (any case) selects the DESede defaults. A missing attribute or
   * any other value selects AES.
   */
  private KLMKeyTemplate getSymKeyTemplate() throws KLMException {
    ConfigServiceImpl configService = new ConfigServiceImpl();
    String compt = (String) configService.getAttributeValue(
        "zOSCompatibility");
    boolean useAES = true;

    // check the configuration.
    if (compt != null) {
      if (compt.equalsIgnoreCase("true")) {
        debug.trace("klmapi", className,
            "getSymKeyTemplate", "zOSCompatibility is set to true");
        useAES = false;

      } else {
        useAES = true;

      }

    } else {
      debug.trace("klmapi", className,
          "getSymKeyTemplate", "zOSCompatibility is not in config file");

    }

    // load the template.
    TemplateServiceImpl templateService = new TemplateServiceImpl();

    if (useAES) {
      return (KLMKeyTemplate) templateService.getTemplate(
          "KLM_SYMMETRICKEY_AES_METADATA_DEFAULTS");
    } else {
      return (KLMKeyTemplate) templateService.getTemplate(
          "KLM_SYMMETRICKEY_DESede_METADATA_DEFAULTS");
    }
  }
	
	@Override
	public int getKeyCountInGroup(KLMUserSession user, String groupUuid, String prefix)
	throws KLMException {
		debug.serviceEntry("klmapi", className,
				"getKeyCountInGroup");

	  	// Permission is checked against the device type of the group before anything is counted.
	  	KLMGroup group = APIUtil.getDataStore().lookupGroup(groupUuid);
	  	int devTypeInt = group.getDeviceType();
			KLMDeviceType dType = new KLMDeviceType();
    	dType.setInstanceId(devTypeInt);
		KLMResource res = new KLMDeviceTypeObject(dType);
		authService.checkPermission(user, KLMOperation.Key_List, res);
		
		debug.trace("klmapi", className,
				"getKeyCountInGroup", "groupUuid="+groupUuid+", prefix="+prefix);
		int count = this.store.getKeyCountInGroup(groupUuid, prefix);
		debug.serviceExit("klmapi", className,
				"getKeyCountInGroup");
		return count;
	}

	@Override
	public int getKeyCountInStore(KLMUserSession user, String storeName, String keyType, 
			Integer keyState, String prefix, String deviceType)
	throws KLMException {
		debug.serviceEntry("klmapi", className,
				"getKeyCountInStore(KLMUserSession, String, String, " +
				"String, String, String, key type="+keyType+", key state="+
				keyState+", prefix="+prefix+", device type="+deviceType);

			Collection<String> deviceTypeCol = new ArrayList<String>();
    	// With a device type given, permission is checked for that one type only. Without one, the
    	// count covers every device type the user may list keys for.
    	if(deviceType != null) {
    		KLMDeviceType dType = new KLMDeviceType();
    		dType.setName(deviceType);
    		KLMResource res = new KLMDeviceTypeObject(dType);
    		authService.checkPermission(user, KLMOperation.Key_List, res);
    		deviceTypeCol.add(deviceType);
    	}else {
    		Collection<KLMResource> res = 
    			authService.getAccessibleResources(user, KLMOperation.Key_List);
    		// A user with no listable device types gets 0, and the store is not queried.
    		if(res == null || res.isEmpty()) 
    			return 0;
    		Iterator it = res.iterator();
    		while(it.hasNext()) {
    			KLMDeviceTypeObject dtobj = (KLMDeviceTypeObject)it.next();
    			deviceTypeCol.add(dtobj.getDeviceType().getName());
    		}
    		debug.trace("klmapi", className,
    				"getKeyCountInStore(KLMUserSession, String, String, " +
    				"String, String, String)", 
    				"accessible keys' device types are"+deviceTypeCol);
    	}
    	
		int[] keyStates = null;
		if (keyState != null) {
			// A null or negative key state means no state filter.
			if(keyState.intValue() > -1) {//Valid key state
			keyStates = new int[1];
			keyStates[0] = keyState;
			}
		}
		String[] keyTypes = null;
		// Only "secretkey" and "privatekey" are accepted, in any case, and a null key type means
		// no type filter. Any other value raises CTGKM0742E.
		if(keyType != null) {
			if(keyType.equalsIgnoreCase("secretkey")) {
				keyTypes = new String[1];
				keyTypes[0] = ObjectType.ObjectTypes.SYMMETRIC_KEY.name();
			}else if(keyType.equalsIgnoreCase("privatekey")) {
				keyTypes = new String[1];
				keyTypes[0] = ObjectType.ObjectTypes.PRIVATE_KEY.name();
			}else {
				throw new KLMException("CTGKM0742E",
						new Object[]{keyType});
			}
		}
		
		debug.trace("klmapi", className,
				"getKeyCountInStore", "calls store.getKeyCountInKeyStore" +
				"(storeName, prefix, keyStates, " +
						"keyTypes, new String[] {deviceType});");
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		String[] deviceTypes = deviceTypeCol.toArray(new String[0]);
		int result = this.store.getKeyCountInKeyStore(storeName, prefix,
				keyStates, keyTypes, deviceTypes);
		debug.serviceExit("klmapi", className,
				"getKeyCountInStore(KLMUserSession, String, String, "+
				"String, String, String)");
		return result;
	}

	@Override
	public List getKeysInGroup(KLMUserSession user, String groupUuid,
			String prefix, int numOfKeys) throws KLMException {
		debug.trace("klmapi", className,
				"getKeysInGroup", "group uuid="+groupUuid+", prefix="+
				prefix+", num of keys="+Integer.toString(numOfKeys));

    	KLMGroup group = APIUtil.getDataStore().lookupGroup(groupUuid);
    	int devTypeInt = group.getDeviceType();
		KLMDeviceType dType = new KLMDeviceType();
  	dType.setInstanceId(devTypeInt);
		KLMResource res = new KLMDeviceTypeObject(dType);
		authService.checkPermission(user, KLMOperation.Key_List, res);
		// The permission check runs first, so a caller without rights still gets an error when
		// asking for zero keys. Zero returns an empty list without a search.
		if(numOfKeys == 0) return new ArrayList(0);
		return this.store.searchKeysInGroup(groupUuid, prefix,
				numOfKeys);
	}

	@Override
	public List getKeysInGroup(KLMUserSession user, String groupUuid,
			String prefix, int offset, int numOfKeys, boolean needCount, 
			CountHolder cntHolder) throws KLMException {
		debug.trace("klmapi", className,
				"getKeysInGroup", "group uuid="+groupUuid+", prefix="+
				prefix+", num of keys="+Integer.toString(numOfKeys));

    	KLMGroup group = APIUtil.getDataStore().lookupGroup(groupUuid);
    	int devTypeInt = group.getDeviceType();
		KLMDeviceType dType = new KLMDeviceType();
  	dType.setInstanceId(devTypeInt);
		KLMResource res = new KLMDeviceTypeObject(dType);
		authService.checkPermission(user, KLMOperation.Key_List, res);
		if(numOfKeys == 0) return new ArrayList(0);
		return this.store.searchKeysInGroup(groupUuid, prefix,
				offset, numOfKeys,
				needCount, cntHolder);
	}

	/**
	 * Template-based generation always throws UnsupportedOperationException.
	 */
	@Override
	public KeyOpStatus generateKey(KLMUserSession user, String applicationName,
			KLMTemplate keyTemplate, KLMKeyStore keyStore)
	throws KLMException {
		// This method is not supported.
		throw new UnsupportedOperationException();
		
	}

	/**
	 * Generates one key per alias derived from keyPrefix. All checks, including the alias
	 * collision check, run before any key material is made, so a rejected request stores nothing.
	 * Each failed check is audited before it is thrown.
	 */
	@Override
	public KeyOpStatus generateKey(KLMUserSession user, String applicationName,
			String keyGroupID, String keyPrefix, KLMKeyStore keyStore)
	throws KLMException {
		debug.serviceEntry("klmapi", className,
				"generateKey");
		if (applicationName == null) {
			KLMException ex = new KLMException("CTGKM0514E");
			APIUtil.
				auditKeyMgmtEventFailure(this,
						"addKeyStoreEntry",
						keyPrefix,
						keyStore.toString(),
						ex);
			throw ex;
		}
		if (keyGroupID != null) {
			GroupServiceImpl groupService = new GroupServiceImpl();
			KLMKeyGroup groupTemplate = new KLMKeyGroup();
			groupTemplate.setUuid(keyGroupID);
			KLMGroup group = groupService.getGroup(groupTemplate);
			if (group == null) {
				KLMException ex = new KLMException("CTGKM0562E",
						new Object[] { keyGroupID });
				APIUtil.
					auditKeyMgmtEventFailure(this,
							"addKeyStoreEntry",
							keyPrefix,
							keyStore.toString(),
							ex);
				throw ex;
			} else {
				debug.trace("klmapi", className,
						"generateKey", "found the group "+group);
			}
		}
		// The application name is upper-cased before validation, the device type lookup and the
		// permission check.
		applicationName = applicationName.toUpperCase();
		APIUtil.validateSecretKeyUsage(applicationName);

    	KLMDeviceType devType = APIUtil.getDataStore().lookupDeviceType(applicationName);
    	int devTypeInt = devType.getInstanceId();
		KLMResource res = new KLMDeviceTypeObject(devType);
		authService.checkPermission(user, KLMOperation.Key_Create, res);

		KLMDeviceType deviceType = APIUtil.validateSecretKeyUsage(applicationName);
		if (keyPrefix == null) {
			KLMException ex = new KLMException("CTGKM0560E",
					new Object[] {
					pr.getString("CTGKM0512I") });
			APIUtil.
							auditKeyMgmtEventFailure(this,
        			                                         "addKeyStoreEntry",
                                                 keyPrefix,					
                                                 keyStore.toString(),
                                                 ex);
			throw ex;
		}
		String[] aliases = parseAlias(keyPrefix, "generate");
		for (int i = 0; i < aliases.length; i++) {
			debug.trace("klmapi", className,
					"generateKey", "get alias[" + i + "] = " + aliases[i]);
		}
		// When keyPrefix is a single alias, that alias may be at most 12 characters.
		if (isAlias(keyPrefix) && aliases[0].length() > 12) {
			KLMException ex = new KLMException("CTGKM0595E");
			APIUtil.
				auditKeyMgmtEventFailure(this,
						"addKeyStoreEntry",
						keyPrefix,
						keyStore.toString(),
						ex);
			throw ex;
		}
		KLMKeyStore klmStore = APIUtil.getKeyStore(this.store, keyStore);
		// Every alias is checked against the keystore, and the first one already in use fails the
		// whole batch.
		for (int i = 0; i < aliases.length; i++) {
			String existingAlias = APIUtil.getExistingAlias(this.store,
					klmStore, aliases[i]);
			if (existingAlias != null) {
				KLMException ex = new KLMException("CTGKM0596E",
						new Object[] { existingAlias, klmStore.getKeyStoreName() });
				APIUtil.
				auditKeyMgmtEventFailure(this,
						"addKeyStoreEntry",
						keyPrefix,
						klmStore.getKeyStoreName(),
						ex);
				throw ex;		 
			}
		}
		KLMKey[] klmKeys = constructKLMKeys(aliases, klmStore,deviceType.getInstanceId());
		// The whole batch is generated with the algorithm and length of the first key.
		SecretKey[] keys = doGenBatchSecretKey(klmKeys.length, klmKeys[0].getAlgorithm(),klmKeys[0].getLength() , klmStore);
		KeyOpStatus status = null;
		debug.trace("KLMLOCKS", className,"generateKey", "acquire locks");
		// The group read lock is taken only when a group is given. The release in finally mirrors
		// this and runs in reverse order.
		if(keyGroupID == null) {
			KLMLock.backupRestoreReadLock.tryLock();
		}else {
			KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock,
         KLMLock.groupReadLock});
		}
		try {
      for (int i = 0; i < klmKeys.length; i++) {
          klmKeys[i].setKeyMaterial(keys[i]);
        if (keyGroupID != null) {
		  ArrayList<String> groupIds = new ArrayList<String>();
          groupIds.add(keyGroupID);
          klmKeys[i].setKeyGroupIDs(groupIds);
        }
        // devTypeInt comes from the looked-up device type and is applied to every key in the
        // batch.
        if (devTypeInt != -1) {
        	klmKeys[i].setDeviceType(devTypeInt);
        }
      }
      status = genKeys(klmKeys, klmStore, keyGroupID);
		}finally {
			debug.trace("KLMLOCKS", className,"generateKey", "release locks");
			if(keyGroupID == null) {
				KLMLock.backupRestoreReadLock.unlock();
			}else {
				KLMLock.unlock(
						new KLMLock[] {KLMLock.groupReadLock, KLMLock.backupRestoreReadLock});
			}
		}
		debug.serviceExit("klmapi", className,
				"generateKey");
		return status;
	}


}
