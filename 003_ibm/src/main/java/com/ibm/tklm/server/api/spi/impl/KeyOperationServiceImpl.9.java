package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.kmip.keys.SecretDataSecretKey;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class KeyOperationServiceImpl extends KeyOperationServiceSpi {

	private DataStoreLocal store = null;
	private KMIPDataStoreLocal kmipStore = null;
	private static String className = KeyOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private AuthorizationService authService = null;

	@Override
	 public List getKeysInStore(KLMUserSession user, String storeName, String keyType, Integer keyState, String prefix, int numOfKeys, String deviceType)
	throws KLMException {
		debug.serviceEntry("klmapi", className, "getKeysInStore" + " key type=" + keyType + ", key state=" + keyState + ", prefix=" + prefix + "numOfKeys=" + numOfKeys + " device type=" + deviceType);
		int [] keyStates = null;
		if (keyState != null && keyState.intValue() > -1)
			{
			keyStates = new int[1];
			keyStates[0] = keyState;
			}
		String[] keyTypes = null;

		//authorization check on key list operation resource device types
		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceType != null) {
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(deviceType);
			KLMResource res = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user,
					KLMOperation.Key_List,
					(KLMResource) res);
			deviceTypeCol.add(deviceType);
		}
		else {
			Collection <KLMResource> res = authService.getAccessibleResources(user,
					KLMOperation.Key_List);
			if (res == null || res.isEmpty()) {
				//return no keys if user has no list permissions on any device types
				return null;
			}
			else {
				//if user has list permissions on some devices type, collect them
				//in an array list
				Iterator it = res.iterator();
				while (it.hasNext()){
					KLMDeviceTypeObject dtobj = (KLMDeviceTypeObject) it.next();
					deviceTypeCol.add(dtobj.getDeviceType().getName());
				}
			}
		}

		//short cut
		if (numOfKeys == 0) {
			return new ArrayList(0);
		}

		if (keyType != null) {
			if (keyType.equalsIgnoreCase("secretkey")) {
				keyTypes =  new String[1];
				keyTypes[0] = ObjectType.ObjectTypes.SYMMETRIC_KEY.name();
			}
			else if (keyType.equalsIgnoreCase("privatekey"))
			{
				keyTypes =  new String[1];
				keyTypes[0] = ObjectType.ObjectTypes.PRIVATE_KEY.name();
			}
			else {
				//invalid key type specified
				throw new KLMException("CTGKM0742E", new Object [] {keyType});
			}
		}

		//get accesible device type list.
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		debug.trace("klmapi", className, "getKeysInStore(KLMUserSession, String, String, String, String, String)","accessible keys' device types are" +
				deviceTypeCol );
		String [] deviceTypesArray = deviceTypeCol.toArray(new String[0]);

		List result = store.searchKeysInKeyStoreUsingAliasPattern(storeName, prefix, keyStates, keyTypes, numOfKeys, deviceTypesArray);


		debug.serviceExit("klmapi", className, "getKeysInStore");

		return result;
	}

	private void checkPermission(KLMUserSession user,
			KLMKey[] keys, String alias, KLMOperation operation)
	throws KLMAuthorizationException {

		ArrayList<Integer> permitted = new ArrayList<Integer>();
		for (int i = 0; i < keys.length; i++) {
			List<Integer> devTypeInt = keys[i].getDeviceTypes();
			if (devTypeInt.size() == 1) {

				KLMDeviceType dType = new KLMDeviceType();
				//get the first one, as the list must have only one element
				Integer instanceID = devTypeInt.get(0);
				dType.setInstanceId(instanceID);
				KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
				if (permitted.indexOf(instanceID) < 0) {
					//check once
					authService.checkPermission(user,
							operation,
							(KLMResource) dtypeObj);
					permitted.add(instanceID);
				}
			} else {
				//check the device type of each entry whose alias matches
				for (int j = 0; j < devTypeInt.size(); j++) {
					if (alias.equalsIgnoreCase( keys[i].getAliases().get(j))) {
						KLMDeviceType dType = new KLMDeviceType();
						Integer instanceID = devTypeInt.get(j);
						dType.setInstanceId(instanceID);
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
						if (permitted.indexOf(instanceID) < 0) {
							//check once
							authService.checkPermission(user,
									operation,
									(KLMResource) dtypeObj);
							permitted.add(instanceID);
						}
					}
				}
			}
		}
	}

	private void checkImportPermission(KLMUserSession user,
			KLMKey[] keys, String alias)
	throws KLMAuthorizationException {
		checkPermission(user, keys, alias, KLMOperation.Key_Import);
	}

	private void checkExportPermission(KLMUserSession user,
			KLMKey[] keys, String alias)
	throws KLMAuthorizationException {
		checkPermission(user, keys, alias, KLMOperation.Key_Export);
	}

	private KLMKey checkSearchPermission(KLMUserSession user, KLMKey result) throws KLMAuthorizationException {
		debug.entry("klmapi", className, "checkSearchPermission, key is" + result);
		List<Integer> devTypeInt = result.getDeviceTypes();
		debug.trace("klmapi", className, "checkSearchPermission", "key device types are" + devTypeInt);
		debug.trace("klmapi", className, "checkSearchPermission", "key aliases are" + result.getAliases());
		debug.trace("klmapi", className, "checkSearchPermission", "keystore names are" + result.getKeyStoreNames());
		if (devTypeInt == null || devTypeInt.isEmpty()) {
			//a key without device types needs the destroyed object list permission
			authService.checkPermission(user,
					KLMOperation.DestroyedObj_List,
			                                (KLMResource) null);
			return result;
		}
		if (devTypeInt.size() == 1) {
			KLMDeviceType dType = new KLMDeviceType();
			dType.setInstanceId(devTypeInt.get(0));
			Integer instanceID = devTypeInt.get(0);
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user,
					KLMOperation.Key_List,
					(KLMResource) dtypeObj);
		} else {
			//keep only the entries whose device type the user may list

			KLMAuthorizationException ex = null;
			ArrayList<String> aliases = new ArrayList<String>();
			ArrayList<Integer> deviceTypes = new ArrayList<Integer>();
			ArrayList<String> ksNames = new ArrayList<String>();
			ArrayList<String> ksUuids = new ArrayList<String>();
			for (int j = 0; j < devTypeInt.size(); j++) {
				KLMDeviceType dType = new KLMDeviceType();
				dType.setInstanceId(devTypeInt.get(j));
				Integer instanceID = devTypeInt.get(j);
				KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
				try {
					authService.checkPermission(user,
							KLMOperation.Key_List,
							(KLMResource) dtypeObj);
					aliases.add(result.getAliases().get(j));
					ksNames.add(result.getKeyStoreNames().get(0));
					ksUuids.add(result.getKeyStoreUuids().get(j));
					deviceTypes.add(result.getDeviceTypes().get(j));
				} catch (KLMAuthorizationException e) {
					ex = e;
				}
			}
			if (aliases.isEmpty()) {
				debug.exit("klmapi", className, "checkSearchPermission, key is" + result);
				throw ex;
			}
			result.setAliases(aliases);
			result.setKeyStoreNames(ksNames);
			result.setDeviceTypes(deviceTypes);
			result.setKeyStoreUuids(ksUuids);
		}
		debug.exit("klmapi", className, "checkSearchPermission, key is" + result);
		return result;
	}

	@Override
	public int countDevicesReferencingKey(KLMUserSession user, KLMKey keyTemplate)
	throws KLMException {
		String methodName = "countDevicesReferencingKey()";
		debug.serviceEntry("klmapi", className, methodName);

		int result = 0;

		try {
			String keyAlias = keyTemplate.getAlias();
			int deviceTypeId = keyTemplate.getDeviceType();
			DataStoreLocal dataStore = APIUtil.getDataStore();
			result = dataStore.countDevicesReferencingKey(keyAlias, deviceTypeId); 
		} catch (KLMException e) {
			debug.serviceExit("klmapi", className, 
					"countDevicesReferencingKey", "Error searching devices for key: " + e.getMessage());
			throw e;
		} finally {
			debug.serviceExit("klmapi", className, methodName);
		}
		return result;
	}

	@Override
	public KLMKey getKeyWithKeyMaterial(KLMUserSession user,
			String UUID) throws KLMException {
		debug.serviceEntry("klmapi", className, "getKeyWithKeyMaterial");
		KLMKey result = null;
		try {
			result = this.kmipStore.getKey(UUID,
					KmipEntityInterface.LOOKUP_TYPE.UUID.name());
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className, "searchKey(String)", ex);
			
			authService.getAccessibleResources(user,
					KLMOperation.Key_List);
			
			throw ex;
		}
		if (result != null) {
			debug.trace("klmapi", className, "getKeyWithKeyMaterial(KLMUserSession user, String UUID)", result.toString());
			result = checkSearchPermission(user, result);
			int state = result.getState();
			if (state == KeyState.DESTROYED || state == KeyState.DESTROYED_COMPROMISED)
			{
				//destroyed keys does not have key material
				return result;
			}
		}
		String keyStoreName = result.getKeyStoreName();
		if (keyStoreName == null) {
			return result;
		}
		KLMKey[] arrKlmKey = this.store.getKeyMaterialByAlias(result
				.getAlias(), result.getObjectType()
				.getObjectType());
		KLMKey klmkeyWithKey = null;
		if (arrKlmKey != null && arrKlmKey.length > 0) {
			klmkeyWithKey = arrKlmKey[0];
		}

		if (klmkeyWithKey == null) {
			throw new ItemNotFoundException("CTGKM3040E",
					new Object[] { UUID });
		}

		result.setKeyMaterial(klmkeyWithKey.getKeyMaterial());

		/*
		 * Clear the simulated fresh attribute when
		 * the key material is read by a user that is
		 * not a KMIP user.
		 */

		if ((!(user instanceof KMIPUserSession)) &&
				(result.getFreshYesNo()))
			{
				Attribute fresh = new CustomServer(
						Attribute.Types.FRESH_SIMULATION.getName(), "false");

				this.kmipStore.modifyAttribute(
						result.getObjectType().getObjectType(),
						UUID, fresh);
			}

		debug.serviceExit("klmapi", className, "getKeyWithKeyMaterial");

		return result;
	}

	@Override
	public KLMKey register(KLMUserSession user, ObjectType.ObjectTypes objectType,
			Key key, 
			int keyFormat, Attribute[] attrs,
			Name[] templateNames, KLMKeyStore ks,
			String applicationName,
			ArrayList<Attribute> serverSuppliedAttrs, byte [] digestableBytes) throws KLMException {
		String methodName =
			"register(KLMUserSession, Key, Attribute[], String[], KLMKeyStore, String)";
		debug.serviceEntry("klmapi", className, methodName);

		KLMKey klmKey = (KLMKey) createRegisterCryptoObject(user, key, keyFormat,
				attrs, templateNames, ks, applicationName, OperationType.REGISTER.ordinal(), objectType,
				serverSuppliedAttrs, digestableBytes);

		debug.serviceExit("klmapi", className, methodName);
		return klmKey;
	}


	@Override
	public SecretData registerSecretData(KLMUserSession user,
			byte[] keyBytes, Attribute[] attrs, 
			Name[] templateNames, KLMKeyStore ks,
			String applicationName,
			Integer secretDataType,
			ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {
		String methodName =
			"registerSecretData(KLMUserSession, byte[], Attribute[], String[], KLMKeyStore, String, Integer)";
		debug.serviceEntry("klmapi", className, methodName);

		SecretDataSecretKey key = null;
		if (keyBytes != null)
			{
			key = new SecretDataSecretKey(secretDataType,  keyBytes);
			}

		SecretData secretData = (SecretData)createRegisterCryptoObject(user, key,
				attrs, templateNames, ks, applicationName, OperationType.REGISTER.ordinal(),
				ObjectType.ObjectTypes.SECRET_DATA, serverSuppliedAttrs, null);

		debug.serviceExit("klmapi", className, methodName);
		return secretData;
	}

	private KMIPObject createRegisterCryptoObject(KLMUserSession context,
			Object inKey, Attribute[] attrs, Name[] templateNames, 
			KLMKeyStore keystore,
			String applicationName, int operation, ObjectType.ObjectTypes objectType,
			ArrayList<Attribute> serverSuppliedAttrs, byte [] digestableBytes)
	throws KLMException {
		return createRegisterCryptoObject(context,
				inKey,
				-1,
				attrs,
				templateNames,
				keystore,
				applicationName,
				operation,
				objectType,
				serverSuppliedAttrs,
				digestableBytes);
	}

}
