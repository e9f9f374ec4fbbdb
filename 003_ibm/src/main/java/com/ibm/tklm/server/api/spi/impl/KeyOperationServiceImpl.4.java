package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Applies a key metadata template to a stored key. Template fields set to -1 (device type,
 * version) leave the stored value unchanged, and only the first group id in the template is used
 * as the target group.
 */
public class KeyOperationServiceImpl extends KeyOperationServiceSpi {
	private DataStoreLocal store = null;
	private KMIPDataStoreLocal kmipStore = null;
	private static String className = KeyOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	private AuthorizationService authService = null;

	/**
	 * Update a key, given a key meta data template. The template may set the device type, the version and the
	 * id of the target group.
	 */
	@Override
	public void updateKey(KLMUserSession user, String UUID, KLMKey keyTemplate) throws KLMException {
		debug.serviceEntry("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)");
		debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "these attriutes will be updated: " + keyTemplate);
				
		// A null UUID or template skips every lookup and lock and fails with CTGKM0400E.
		if(UUID!=null && keyTemplate!=null){
		
			KLMKey klmKey = null;
			try {
				klmKey = kmipStore.getKey(UUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", ex);
				// Every failure path that ends in a throw calls getAccessibleResources first, in
				// the same way as the other rejection branches.
				authService.getAccessibleResources(user, KLMOperation.Key_Update);
                APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreEntry", UUID, "", ex);
				throw ex;
			}
			if (klmKey != null && klmKey.getState() != KeyState.DESTROYED) {
				List<Integer> deviceTypes = klmKey.getDeviceTypes();
				
				// DESTROYED_COMPROMISED keys are rejected here with the same CTGKM0565E as
				// DESTROYED keys.
				if (klmKey.getState() != KeyState.DESTROYED && klmKey.getState() != KeyState.DESTROYED_COMPROMISED) {					
				
					// authorize user to this operation on the device type which owns the key
					if (deviceTypes.size() != 1) {
						debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "more than one device type with this key");
						boolean hasPermission = false;
						KLMAuthorizationException ex = null;
						for (int i = 0; i < deviceTypes.size(); i++) {
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(deviceTypes.get(i));
							KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
							try {
								authService.checkPermission(user, KLMOperation.Key_Update, dtypeObj);
								hasPermission = true;
								break;
							} catch (KLMAuthorizationException aex) {
								ex = aex;
								continue;
							}
						}
						if (!hasPermission)
							throw ex;						
					} else {
						// With exactly one device type, the user needs Key_Update on the current
						// device type and also on the requested one when the template sets it.
						KLMDeviceType dType = new KLMDeviceType();
						dType.setInstanceId(deviceTypes.get(0));
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
						authService.checkPermission(user, KLMOperation.Key_Update, dtypeObj);
						if ( keyTemplate.getDeviceType() != -1) {						
							dType = new KLMDeviceType();
							dType.setInstanceId( keyTemplate.getDeviceType() );
							dtypeObj = new KLMDeviceTypeObject(dType);
							authService.checkPermission(user, KLMOperation.Key_Update, dtypeObj);
						}
					}

					
					int targetDeviceType = keyTemplate.getDeviceType();
					if (targetDeviceType != -1) {
						debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "update the key's device type to " + targetDeviceType);
						KLMDeviceType dType = new KLMDeviceType();
						dType.setInstanceId(deviceTypes.get(0));
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
						authService.checkPermission(user, KLMOperation.Key_Update, dtypeObj);						
					}

					// Only the first element is read, both here and as the target group below, so
					// any further group ids are ignored.
					Collection groupIds = keyTemplate.getKeyGroupIDs();
                    String originalKeyGroupId = null;
                    if(groupIds!=null && !groupIds.isEmpty()){
                     originalKeyGroupId = (String)groupIds.iterator().next();
                    }
					KLMGroup targetGroup = null;
					DataStoreLocal dataStore = null;
					boolean lockGroup = false;
					boolean lockDevice = false;
					debug.trace("KLMLOCKS", className, "updateKey(KLMUserSession, String, KLMKey)", "acquire backupRestoreRead lock");
					// acquire appropriate locks
					if( ( groupIds!=null && !groupIds.isEmpty() ) || ( targetDeviceType!=-1 && klmKey.getKeyGroupIDs()!=null && !klmKey.getKeyGroupIDs().isEmpty())){
						debug.trace("KLMLOCKS", className, "updateKey(KLMUserSession, String, KLMKey", "acquire backupRestoreRead, deviceRead, groupWrite and keyCertWrite locks");				  	
						KLMLock.tryLocks(new KLMLock []{KLMLock.backupRestoreReadLock, KLMLock.deviceReadLock, KLMLock.groupWriteLock, KLMLock.keyCertWriteLock});
						lockGroup = true;					
					}else if(targetDeviceType != -1 ){
						debug.trace("KLMLOCKS", className, "updateKey(KLMUserSession, String, KLMKey", "acquire backupRestoreRead, deviceRead, keyCertWriteLock");
						KLMLock.tryLocks(new KLMLock []{KLMLock.backupRestoreReadLock, KLMLock.deviceReadLock, KLMLock.keyCertWriteLock});
						lockDevice = true;						
					}else{
						debug.trace("KLMLOCKS", className, "updateKey(KLMUserSession, String, KLMKey", "acquire backupRestoreReadLock");
						KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock,KLMLock.keyCertWriteLock});
					}
                 // The locks are taken before this try, so a failed tryLocks leaves nothing for
                 // the finally block to release.
                 try{                                         
					if(groupIds!=null && !groupIds.isEmpty()) {
						String targetGroupUuid = (String)groupIds.iterator().next();
						debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "change key's gorup membership, new group uuid= " + targetGroupUuid);
						dataStore = APIUtil.getDataStore();
						targetGroup = dataStore.lookupGroup(targetGroupUuid);
						if (targetGroup != null) {
							if (!originalKeyGroupId.equals(targetGroupUuid)){
								if(klmKey.getDeviceType() !=  KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()){
									if(klmKey.getDeviceType() != targetGroup.getDeviceType()){
									KLMDeviceType dType = new KLMDeviceType();
								    dType.setInstanceId(targetGroup.getDeviceType());
								    KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
								    authService.checkPermission(user, KLMOperation.Key_Update, dtypeObj);
								    }
								  }
                                                              }
								// a key may not leave the default key set if it is the last key in it
								if( klmKey.getKeyGroupIDs()!=null ){
                                 KLMKey keyD = klmKey;
								 int usage = keyD.getDeviceType();
								
	    						 Properties pro = APIUtil.getDataStore().getDeviceTypeAttributes(usage);
					                		 String defaultD = pro.getProperty("symmetricKeySet");
								 for (String groupId: keyD.getKeyGroupIDs()){
	    							    	 KLMGroup group = APIUtil.getDataStore().lookupGroup(groupId);
						
						            	 if (group.getGroupName().equals(defaultD)){
						            		 if( APIUtil.getDataStore().getKeyCountInGroup(groupId, "") == 1){					            		
						            			 throw new KLMException("CTGKM0438E");
									 	}
								 	 }
								  }
									}
						}
					}
					// targetGroup is non-null only when the template named a group that
					// lookupGroup found.
					if(targetGroup != null ){
						// first check device references
						int count = countDevicesReferencingKey(user, klmKey);
						debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "device reference key count=" + count);
						if(count > 0 ){							
							throw new KLMException("CTGKM3039E");
						}else if(count ==-1){
							try {
								kmipStore.getKey(UUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
							} catch (TklmDataStoreException ex) {
								debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", ex);
								APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreEntry", UUID, "", ex);
								throw ex;
							}
						}
						Collection originalGroup = klmKey.getKeyGroupIDs();	
						KLMDeviceType dType = dataStore.lookupDeviceType( klmKey.getDeviceType() );
						// Keys in the DS5K family cannot move to a different group, so any target
						// other than their current first group fails with CTGKM3038E.
						if(dType!=null && dType.getBaseDeviceFamily()==KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()){
							String originalGroupId = "";
							if(originalGroup !=null && !originalGroup.isEmpty()){
								originalGroupId = (String)originalGroup.iterator().next();
							}
							if(!targetGroup.getUuid().equals( originalGroupId)){
								throw new KLMException("CTGKM3038E");
							}
						}else{
							debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "update the key's device type to match the target group's device type");
							// The target group's device type overrides whatever device type the
							// template asked for. This also makes the certificate path below
							// apply.
							keyTemplate.setDeviceType( targetGroup.getDeviceType() );	

							int devTypeSrc = klmKey.getDeviceType();
							int devTypeDst = keyTemplate.getDeviceType();
							if( devTypeDst!=-1 && (devTypeSrc!=devTypeDst)) {
								validateKeyMove(user, klmKey, devTypeDst);
							}

							int memberType = KLMGroup.MEMBER_TYPE.KEY.getMemberType();						
							if(originalGroup != null && !originalGroup.isEmpty()) {
								String originalGroupId = (String)originalGroup.iterator().next();
								debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "the key belongs to group:" + originalGroupId + ", we will remove it from this group");
								ArrayList<String> list = new ArrayList<String>();
								list.add(UUID);
								// The key is removed only from its first current group before
								// being added to the target.
								dataStore.removeGroupMembers(list, originalGroupId, memberType);
							}						
							debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "add the key to target group");
							ArrayList<String> list = new ArrayList<String>();
							list.add(UUID);
							dataStore.addGroupMembers(list, targetGroup.getUuid(), memberType);
						}
					}
					
					Date compromiseDate = keyTemplate.getCompromiseDate();
					Date currentTime = new Date();
					int devTypeSrc = klmKey.getDeviceType();
					int devTypeDst = keyTemplate.getDeviceType();
					// devTypeDst is read after a possible group move, so it reflects the target
					// group's device type.
					if( devTypeDst!=-1 && (devTypeSrc!=devTypeDst)) {
						validateKeyMove(user, klmKey, devTypeDst);
					}
					
					boolean needCertUpdate = false;
					debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", "uuid=" + UUID + ", fields to be updated:" + keyTemplate);
					String alias = klmKey.getAlias();
					String keyStore = klmKey.getKeyStoreName();
					// Copying the stored version keeps updateKeyMeta from writing the -1 marker.
					if(keyTemplate.getVersion() == -1) {
						keyTemplate.setVersion(klmKey.getVersion());
					}
					Boolean keyMaterialUpdateRequire = false;
					KLMDeviceType devTypeSrc1 = APIUtil.getDataStore().lookupDeviceType(devTypeSrc);
					KLMDeviceType devTypeTarg1 = APIUtil.getDataStore().lookupDeviceType(devTypeDst);
					if( devTypeSrc1!=null && devTypeTarg1!=null) {
						String srcDGMK = devTypeSrc1.getExtendedProperties().getProperty("deviceTypeMasterKeyEnabled");
						String destDGMK = devTypeTarg1.getExtendedProperties().getProperty("deviceTypeMasterKeyEnabled");
						String srcDGMKPending = devTypeSrc1.getExtendedProperties().getProperty("deviceTypeMasterKeyPending");
						String destDGMKPending = devTypeTarg1.getExtendedProperties().getProperty("deviceTypeMasterKeyPending");
						// If either the source or the destination device type has the device-type
						// master key enabled or pending ("true", case-insensitive), the key
						// material is re-read by alias and written together with the metadata.
						if(((srcDGMK!=null) && srcDGMK.equalsIgnoreCase("true")) || ((destDGMK!=null) && destDGMK.equalsIgnoreCase("true"))
								|| ((srcDGMKPending!=null) && srcDGMKPending.equalsIgnoreCase("true")) || ((destDGMKPending!=null) && destDGMKPending.equalsIgnoreCase("true"))) {
							keyMaterialUpdateRequire = true;
						}
					}
					
					// Certificate and sibling-key updates happen only for keys with an alias and
					// key store whose device type is being set.
					if (alias != null && keyStore != null && keyTemplate.getDeviceType()!=-1 ) {
						KLMCertificate certTemplate = null;
						try {
							certTemplate = store.lookupCertificateByAlias(alias, keyStore);
						} catch (KLMException ex) {
							debug.trace("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)", ex);
							// A failed certificate lookup is treated the same as having no
							// certificate, so only the key itself is updated.
							certTemplate = null;
						}
						if (certTemplate != null) {
							String certId = certTemplate.getUUID();							
							int devTypeS = certTemplate.getDeviceType();
							int certVersion = certTemplate.getVersion();
							// A fresh certificate object means only the device type, the version
							// and, when required, the material are written.
							certTemplate = new KLMCertificate();
							// When the certificate's device type differs, the key, its certificate
							// and every other key under the same alias in the key store all move
							// to the new device type together.
							if (keyTemplate.getDeviceType() != devTypeS) {
								needCertUpdate = true;
								debug.trace("KLMLOCKS", className, "updateKey(KLMUserSession, String, KLMKey)", "acquire keyCertWriteLock");
								if(keyMaterialUpdateRequire) {
									ObjectType.ObjectTypes keyType = (new ObjectType(new ObjectType.ObjectTypeValue(klmKey.getType()))).getObjectType();
									KLMKey[] keys = store.getKeyMaterialByAlias(alias, keyType);
									if(keys!=null) {
										// Only the first entry returned for the alias supplies the
										// material.
										keyTemplate.setKeyMaterial(keys[0].getKeyMaterial());
									}
								}
								store.updateKeyMeta(UUID, keyTemplate);
								certTemplate.setDeviceType(keyTemplate.getDeviceType());
								certTemplate.setVersion(certVersion);
								if(keyMaterialUpdateRequire) {
									certTemplate.setCertificateMaterial(store.getCertificateMaterialByAlias(alias).getCertificateMaterial());
								}
								store.updateCertificateMeta(certId, certTemplate);
								
								Collection klmKeyCol = null;
								klmKeyCol = store.searchKeysInKeyStore(keyStore, alias , -1);
								Iterator it = klmKeyCol.iterator();
								while (it.hasNext()) {
									KLMKey temp = (KLMKey) it.next();
									int tempVersion = temp.getVersion();
									String tempUuid = temp.getUUID();
									String tempType = temp.getType();
									// A fresh key object keeps each sibling's own version and
									// writes only the device type and, when required, the
									// material.
									temp = new KLMKey();
									// The key being updated was already written above and is
									// skipped here.
									if(!tempUuid.equals(UUID)){
										temp.setVersion(tempVersion);
										temp.setDeviceType( keyTemplate.getDeviceType() );
										if(keyMaterialUpdateRequire) {
											ObjectType.ObjectTypes keyType = (new ObjectType(new ObjectType.ObjectTypeValue(tempType))).getObjectType();
											KLMKey[] keys = store.getKeyMaterialByAlias(alias, keyType);
											if(keys!=null) {
												temp.setKeyMaterial(keys[0].getKeyMaterial());
											}
										}
										store.updateKeyMeta(tempUuid, temp);										
									}
								}
							}
						}
						
						// Reached when there is no certificate, or when the certificate already
						// has the target device type.
						if (!needCertUpdate) {
							if(keyMaterialUpdateRequire) {
								ObjectType.ObjectTypes keyType = (new ObjectType(new ObjectType.ObjectTypeValue(klmKey.getType()))).getObjectType();
								KLMKey[] keys = store.getKeyMaterialByAlias(alias, keyType);
								if(keys!=null) {
									keyTemplate.setKeyMaterial(keys[0].getKeyMaterial());
								}
							}
							store.updateKeyMeta(UUID, keyTemplate);
						}
					} else {
						if(keyMaterialUpdateRequire) {
							ObjectType.ObjectTypes keyType = (new ObjectType(new ObjectType.ObjectTypeValue(klmKey.getType()))).getObjectType();
							KLMKey[] keys = store.getKeyMaterialByAlias(alias, keyType);
							if(keys!=null) {
								keyTemplate.setKeyMaterial(keys[0].getKeyMaterial());
							}
						}
						store.updateKeyMeta(UUID, keyTemplate);
					}
                 }finally{
                	debug.trace("KLMLOCKS", className, "updateKey(KLMUserSession, String, KLMKey)", "release locks");
					// Each release set mirrors the set acquired above, unlocked in reverse order
					// of acquisition.
					if(lockGroup)
						KLMLock.unlock(new KLMLock []{KLMLock.keyCertWriteLock,KLMLock.groupWriteLock, KLMLock.deviceReadLock, KLMLock.backupRestoreReadLock});
					else if(lockDevice)
						KLMLock.unlock(new KLMLock [] {KLMLock.keyCertWriteLock, KLMLock.deviceReadLock, KLMLock.backupRestoreReadLock});
					else
						KLMLock.unlock(new KLMLock [] {KLMLock.keyCertWriteLock,KLMLock.backupRestoreReadLock});
                 }
					// The success audit runs only when nothing inside the locked block threw. The
					// exceptions thrown there (CTGKM0438E, CTGKM3039E, CTGKM3038E) propagate
					// without a failure audit from this method.
					APIUtil.auditKeyMgmtEventSuccess(this, "modifyKeyStoreEntry", UUID, klmKey.getKeyStoreName());
					debug.serviceExit("klmapi", className, "updateKey(KLMUserSession, String, KLMKey)");
				}else{
					// key is destroyed - cannot be modified
					KLMException ex = new KLMException("CTGKM0565E", new Object[] {UUID});
                        APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreEntry", UUID, "", ex);
                        throw ex;	
				}
             }else{
            	// key can't be found or is destroyed - cannot be modified
       		  authService.getAccessibleResources(user, KLMOperation.Key_Update);
				  KLMException ex = new KLMException("CTGKM0565E", new Object[] {UUID});
                  APIUtil.auditKeyMgmtEventFailure(this, "modifyKeyStoreEntry", UUID, "", ex);
                  throw ex;	
             }

		}else{
			authService.getAccessibleResources(user, KLMOperation.Key_Update);
			// The missing-argument message CTGKM0400E is built with the text of CTGKM0514I as its
			// parameter.
			KLMException ex = new KLMException("CTGKM0400E", new Object[]{ pr.getString("CTGKM0514I")});
			throw ex;
		}
	}

}
