/*
 * Collects what an import would collide with in the existing data store. Six nested collectors
 * each cover one kind of object: device types, devices, clients, keys, certificates and key
 * groups. Each one records the IDs and names being imported and looks up the stored objects that
 * match them. A separate set of boolean flags about a single device type is set directly by
 * callers. Each collector's lists stay null until its first add call, and the outer hasConflicts
 * is true once any collector has received one, whether or not a lookup found anything. Every add
 * call queries the data store from APIUtil.getDataStore() and can throw.
 */
package com.ibm.sklm.server.export;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ImportConflicts {
	
	/*
	 * Device type conflict flags. deviceTypeHasAnyKeyOrDevices is true when the device type
	 * has any key or any device.
	 */
	private boolean deviceTypeNameConflict = false;
	/**
	 * Set only through setDeviceTypeIdConflict. Together with the name flag it drives
	 * hasDeviceTypeConflicts, not the collector-based hasConflicts.
	 */
	private boolean deviceTypeIdConflict = false;
	private boolean deviceTypeHasAnyKey = false;
	private boolean deviceTypeHasAnyDevices = false;
	/**
	 * Only stored and returned here. No other member of this class reads it.
	 */
	private boolean deviceTypeUserDefined = false;

	/**
	 * Derived on each call from the two separate flags, so it has no setter of its own.
	 */
	public boolean isDeviceTypeHasAnyKeyOrDevices() {
		return deviceTypeHasAnyKey || deviceTypeHasAnyDevices;
	}

	public boolean isDeviceTypeHasAnyKey() {
		return deviceTypeHasAnyKey;
	}
	
	public void setDeviceTypeHasAnyKey(boolean deviceTypeHasAnyKey) {
		this.deviceTypeHasAnyKey = deviceTypeHasAnyKey;
	}

	public boolean isDeviceTypeNameConflict() {
		return deviceTypeNameConflict;
	}

	public void setDeviceTypeNameConflict(boolean deviceTypeNameConflict) {
		this.deviceTypeNameConflict = deviceTypeNameConflict;
	}

	public boolean isDeviceTypeIdConflict() {
		return deviceTypeIdConflict;
	}

	public void setDeviceTypeIdConflict(boolean deviceTypeIdConflict) {
		this.deviceTypeIdConflict = deviceTypeIdConflict;
	}

	/**
	 * One collector per kind, created eagerly and never replaced. The getters below therefore
	 * never return null, and callers add into these same instances.
	 */
	private DeviceTypeConflicts deviceTypeConflicts = new DeviceTypeConflicts();
	private DeviceConflicts deviceConflicts = new DeviceConflicts();
	private KeyConflicts keyConflicts = new KeyConflicts();
	private CertificateConflicts certificateConflicts = new CertificateConflicts();
	private KeyGroupConflicts keyGroupConflicts = new KeyGroupConflicts();
	private ClientConflicts clientConflicts = new ClientConflicts();
	
	public DeviceTypeConflicts getDeviceTypeConflicts() {
		return deviceTypeConflicts;
	}

	public DeviceConflicts getDeviceConflicts() {
		return deviceConflicts;
	}

	public KeyConflicts getKeyConflicts() {
		return keyConflicts;
	}

	public CertificateConflicts getCertificateConflicts() {
		return certificateConflicts;
	}

	public KeyGroupConflicts getKeyGroupConflicts() {
		return keyGroupConflicts;
	}
	
	public ClientConflicts getClientConflicts() {
		return clientConflicts;
	}
	
	/**
	 * Resolves device type IDs and names to stored device types. The ID and name lists record what
	 * was asked for, while klmDeviceType holds each matched stored type once.
	 */
	public static class DeviceTypeConflicts {
		/**
		 * Null until addDeviceTypeId is first called. hasConflicts relies on that null to mean no
		 * ID was ever added.
		 */
		private List<String> deviceTypeIDList;
		private List<String> deviceTypeNameList;
		/**
		 * Holds the instance IDs, as decimal strings, of every device type already resolved
		 * through either add method. This keeps klmDeviceType free of duplicates across ID and
		 * name lookups.
		 */
		private HashSet <String> klmDeviceTypeIDList = new HashSet<String>();
		private List<KLMDeviceType> klmDeviceType;

		/**
		 * Searches by instance ID only when that ID has not been seen, then appends all matches
		 * and records the ID. A repeated ID, or one already found through a name lookup, changes
		 * nothing beyond creating the lists. A non-numeric ID makes Integer.parseInt throw
		 * NumberFormatException before the search.
		 */
		public void addDeviceTypeId(String deviceTypeId) throws TklmDataStoreException, KLMException {
			if (deviceTypeIDList == null) {
				deviceTypeIDList = new ArrayList<String>();
			}
			// Both add methods create the shared result list, since either may be called first.
			if (klmDeviceType == null) {
				klmDeviceType = new ArrayList<KLMDeviceType>();
			}
			if ( ! klmDeviceTypeIDList.contains(deviceTypeId)) {
				KLMDeviceType deviceType = new KLMDeviceType();
				deviceType.setInstanceId(Integer.parseInt(deviceTypeId));
				// The template carries only the instance ID, so the search is by that field.
				Collection<KLMDeviceType> klmDeviceTypes = APIUtil.getDataStore().searchDeviceTypeByTemplate(deviceType);
				
				if (klmDeviceTypes != null) {
					for (Iterator<KLMDeviceType> iterator = klmDeviceTypes.iterator(); iterator.hasNext();) {
						KLMDeviceType devType = iterator.next();
						klmDeviceType.add(devType);
					}
				}
				// The ID is recorded only after the search returns, so a search that throws leaves
				// it out of both the list and the seen set.
				deviceTypeIDList.add(deviceTypeId);
				klmDeviceTypeIDList.add(deviceTypeId);
			}	
		}
		
		/**
		 * Unlike the ID method, this always searches and always appends the name. The same name
		 * passed twice appears twice in the name list, while its matched types are added only
		 * once.
		 */
		public void addDeviceTypeName(String deviceTypeName) throws TklmDataStoreException, KLMException {
			if (deviceTypeNameList == null) {
				deviceTypeNameList = new ArrayList<String>();
			}
			if (klmDeviceType == null) {
				klmDeviceType = new ArrayList<KLMDeviceType>();
			}
			
			KLMDeviceType deviceType = new KLMDeviceType();
			deviceType.setName(deviceTypeName);
			Collection<KLMDeviceType> klmDeviceTypes = APIUtil.getDataStore().searchDeviceTypeByTemplate(deviceType);
				
			if (klmDeviceTypes != null) {
				for (Iterator<KLMDeviceType> iterator = klmDeviceTypes.iterator(); iterator.hasNext();) {
					KLMDeviceType devType = iterator.next();
					// Instance IDs are compared in string form so they match IDs given to
					// addDeviceTypeId. A stored type with instance ID 7 is keyed as "7", so a
					// later addDeviceTypeId("7") skips its search.
					if ( ! klmDeviceTypeIDList.contains(""+devType.getInstanceId())) {
						klmDeviceType.add(devType);
						klmDeviceTypeIDList.add(""+devType.getInstanceId());
					}
				}
				
			}
		
			deviceTypeNameList.add(deviceTypeName);
		}
	
		public List<String> getDeviceTypeIDList() {
			return deviceTypeIDList;
		}

		public List<String> getDeviceTypeNameList() {
			return deviceTypeNameList;
		}
		
		public List<KLMDeviceType> getDeviceTypeList() {
			return klmDeviceType;
		}
		
		/**
		 * True once either add method has been called, even if every search returned nothing.
		 */
		public boolean hasConflicts() {
			return deviceTypeNameList != null || deviceTypeIDList != null;
		}		
		
	}
	
	/**
	 * Same scheme as DeviceTypeConflicts, but devices are keyed by their UUID string and names are
	 * searched as the device's sym alias.
	 */
	public static class DeviceConflicts {
		private List<String> deviceIDList;
		private List<String> deviceNameList;
		/**
		 * Device UUIDs already resolved, shared by both add methods so a device is never listed
		 * twice.
		 */
		private HashSet <String> klmDeviceIDList = new HashSet<String>();
		private List<KLMDevice> klmDevice;
		
		public void addDeviceId(String deviceId) throws TklmDataStoreException, KLMException {
			if (deviceIDList == null) {
				deviceIDList = new ArrayList<String>();
			}
			if (klmDevice == null) {
				klmDevice = new ArrayList<KLMDevice>();
			}
			// An already-seen UUID skips the search and is not added to the ID list again.
			if ( ! klmDeviceIDList.contains(deviceId)) {
				KLMDevice device = new KLMDevice();
				device.setDeviceUuid(deviceId);
				Collection<KLMDevice> klmDevices = APIUtil.getDataStore().searchDevicesMeta(device);
				
				if (klmDevices != null) {
					for (Iterator<KLMDevice> iterator = klmDevices.iterator(); iterator.hasNext();) {
						KLMDevice dev = iterator.next();
						klmDevice.add(dev);
					}
				}
				deviceIDList.add(deviceId);
				klmDeviceIDList.add(deviceId);
			}	
		}
		
		public void addDeviceName(String deviceName) throws TklmDataStoreException, KLMException {
			if (deviceNameList == null) {
				deviceNameList = new ArrayList<String>();
			}
			if (klmDevice == null) {
				klmDevice = new ArrayList<KLMDevice>();
			}
			
			KLMDevice device = new KLMDevice();
			// Only the sym alias is set on the template, so the name is matched against that
			// field.
			device.setSymAlias(deviceName);
			Collection<KLMDevice> klmDevices = APIUtil.getDataStore().searchDevicesMeta(device);
				
			if (klmDevices != null) {
				for (Iterator<KLMDevice> iterator = klmDevices.iterator(); iterator.hasNext();) {
					KLMDevice dev = iterator.next();
					// Skips devices already added by an earlier UUID or name lookup.
					if ( ! klmDeviceIDList.contains(dev.getDeviceUuid())) {
						klmDevice.add(dev);
						klmDeviceIDList.add(dev.getDeviceUuid());
					}
				}
				
			}
		
			deviceNameList.add(deviceName);
		}
	
		public List<String> getDeviceIDList() {
			return deviceIDList;
		}

		public List<String> getDeviceNameList() {
			return deviceNameList;
		}
		
		public List<KLMDevice> getDeviceList() {
			return klmDevice;
		}
		
		public boolean hasConflicts() {
			return deviceNameList != null || deviceIDList != null;
		}		
		
	}
	
	/**
	 * Same scheme for clients, keyed by client UUID, with names searched by the client name field.
	 */
	public static class ClientConflicts {
		private List<String> clientIDList;
		private List<String> clientNameList;
		private HashSet <String> klmClientIDList = new HashSet<String>();
		private List<KLMClient> klmClient;
		
		public void addClientId(String clientId) throws TklmDataStoreException, KLMException {
			if (clientIDList == null) {
				clientIDList = new ArrayList<String>();
			}
			if (klmClient == null) {
				klmClient = new ArrayList<KLMClient>();
			}
			// A repeated UUID, or one already found by name, is neither searched nor listed again.
			if ( ! klmClientIDList.contains(clientId)) {
				KLMClient client = new KLMClient();
				client.setUuid(clientId);
				Collection<KLMClient> klmClients = APIUtil.getDataStore().searchClient(client);
				
				if (klmClients != null) {
					for (Iterator<KLMClient> iterator = klmClients.iterator(); iterator.hasNext();) {
						KLMClient cli = iterator.next();
						klmClient.add(cli);
					}
				}
				clientIDList.add(clientId);
				klmClientIDList.add(clientId);
			}	
		}
		
		public void addClientName(String clientName) throws TklmDataStoreException, KLMException {
			if (clientNameList == null) {
				clientNameList = new ArrayList<String>();
			}
			if (klmClient == null) {
				klmClient = new ArrayList<KLMClient>();
			}
			
			KLMClient device = new KLMClient();
			// Only the name is set on the template, so the search matches clients by name.
			device.setName(clientName);
			Collection<KLMClient> klmDevices = APIUtil.getDataStore().searchClient(device);
				
			if (klmDevices != null) {
				for (Iterator<KLMClient> iterator = klmDevices.iterator(); iterator.hasNext();) {
					KLMClient cli = iterator.next();
					// Skips clients already added by an earlier UUID or name lookup.
					if ( ! klmClientIDList.contains(cli.getUuid())) {
						klmClient.add(cli);
						klmClientIDList.add(cli.getUuid());
					}
				}
				
			}
		
			clientNameList.add(clientName);
		}
	
		public List<String> getClientIDList() {
			return clientIDList;
		}

		public List<String> getClientNameList() {
			return clientNameList;
		}
		
		public List<KLMClient> getClientList() {
			return klmClient;
		}
		
		public boolean hasConflicts() {
			return clientNameList != null || clientIDList != null;
		}		
		
	}
	/**
	 * Same scheme for keys, keyed by key UUID, with names searched as key aliases.
	 */
	public static class KeyConflicts {
		private List<String> keyIDList;
		private List<String> keyAliasList;
		private HashSet <String> klmKeyIDList = new HashSet<String>();
		private List<KLMKey> klmKeyList;
		
		public void addKeyId(String keyId) throws TklmDataStoreException, KLMException {
			if (keyIDList == null) {
				keyIDList = new ArrayList<String>();
			}
			if (klmKeyList == null) {
				klmKeyList = new ArrayList<KLMKey>();
			}
			// A key UUID already resolved skips the search and is not recorded again.
			if ( ! klmKeyIDList.contains(keyId)) {
				KLMKey key = new KLMKey();
				key.setUUID(keyId);
				Collection<KLMKey> klmKeys = APIUtil.getDataStore().searchKeysMeta(key);
				
				if (klmKeys != null) {
					for (Iterator<KLMKey> iterator = klmKeys.iterator(); iterator.hasNext();) {
						KLMKey klmKey = iterator.next();
						klmKeyList.add(klmKey);
					}
				}
				keyIDList.add(keyId);
				klmKeyIDList.add(keyId);
			}	
		}
		
		public void addKeyAlias(String keyAlias) throws TklmDataStoreException, KLMException {
			if (keyAliasList == null) {
				keyAliasList = new ArrayList<String>();
			}
			if (klmKeyList == null) {
				klmKeyList = new ArrayList<KLMKey>();
			}
			KLMKey key = new KLMKey();
			key.setAlias(keyAlias);
			Collection<KLMKey> klmKeys = APIUtil.getDataStore().searchKeysMeta(key);
				
			if (klmKeys != null) {
				for (Iterator<KLMKey> iterator = klmKeys.iterator(); iterator.hasNext();) {
					KLMKey klmKey = iterator.next();
					// Keys are deduplicated by UUID, so a key matched by both its UUID and its
					// alias appears once in klmKeyList.
					if ( ! klmKeyIDList.contains(klmKey.getUUID())) {
					klmKeyList.add(klmKey);
					klmKeyIDList.add(klmKey.getUUID());
					}
				}
				
			}
			keyAliasList.add(keyAlias);
		}
	
		public List<String> getKeyIDList() {
			return keyIDList;
		}

		public List<String> getKeyAliasList() {
			return keyAliasList;
		}
		
		public List<KLMKey> getKlmKeyList() {
			return klmKeyList;
		}
		
		public boolean hasConflicts() {
			return keyIDList != null || keyAliasList != null;
		}		
		
	}

	/**
	 * Same scheme for certificates, keyed by certificate UUID, with names searched as aliases.
	 */
	public static class CertificateConflicts {
		private List<String> certificateIDList;
		private List<String> certificateAliasList;
		private HashSet <String> klmCertIDList = new HashSet<String>();
		private List<KLMCertificate> klmCertList;
		
		public void addCertificateId(String certificateId) throws TklmDataStoreException, KLMException {
			if (certificateIDList == null) {
				certificateIDList = new ArrayList<String>();
			}
			if (klmCertList == null) {
				klmCertList = new ArrayList<KLMCertificate>();
			}
			// A certificate UUID already resolved skips the search and is not recorded again.
			if ( ! klmCertIDList.contains(certificateId)) {
				KLMCertificate certToSearch = new KLMCertificate();
				certToSearch.setUUID(certificateId);
				Collection<KLMCertificate> certificate = APIUtil.getDataStore().searchCertificatesMeta(certToSearch);
				
				if (certificate != null) {
					for (Iterator<KLMCertificate> iterator = certificate.iterator(); iterator.hasNext();) {
						KLMCertificate cert = iterator.next();
						klmCertList.add(cert);
					}
				}
				certificateIDList.add(certificateId);
				klmCertIDList.add(certificateId);
			}	
		}
		
		public void addCertificateAlias(String certificateAlias) throws TklmDataStoreException, KLMException {
			if (certificateAliasList == null) {
				certificateAliasList = new ArrayList<String>();
			}
			if (klmCertList == null) {
				klmCertList = new ArrayList<KLMCertificate>();
			}
			KLMCertificate certToSearch = new KLMCertificate();
			certToSearch.setAlias(certificateAlias);
			Collection<KLMCertificate> certificate = APIUtil.getDataStore().searchCertificatesMeta(certToSearch);
			
			// Here the alias is recorded before the matches are merged, but still after the
			// search. A search that throws therefore leaves it unrecorded, as in the other name
			// methods.
			certificateAliasList.add(certificateAlias);
			if (certificate != null) {
				for (Iterator<KLMCertificate> iterator = certificate.iterator(); iterator.hasNext();) {
					KLMCertificate cert = iterator.next();
					// Certificates already found by UUID or an earlier alias are not added again.
					if ( ! klmCertIDList.contains(cert.getUUID())) {
						klmCertList.add(cert);
						klmCertIDList.add(cert.getUUID());
					}
				}
			}
		}
	
		public List<String> getCertificateIDList() {
			return certificateIDList;
		}

		public List<String> getCertificateAliasList() {
			return certificateAliasList;
		}
		
		public List<KLMCertificate> getCertificateList() {
			return klmCertList;
		}
		
		public boolean hasConflicts() {
			return certificateIDList != null || certificateAliasList != null;
		}		
		
	}

	/**
	 * Same scheme for key groups, keyed by group UUID, except that an ID is resolved by direct
	 * lookup rather than a template search.
	 */
	public static class KeyGroupConflicts {
		private List<String> keyGroupIDList;
		private List<String> keyGroupNameList;
		private HashSet<String> klmGroupIDList = new HashSet<String>();
		private List<KLMGroup> klmGroupList;
		
		public void addKeyGroupId(String keyGroupId) throws TklmDataStoreException, KLMException {
			if (keyGroupIDList == null) {
				keyGroupIDList = new ArrayList<String>();
			}
			if (klmGroupList == null) {
				klmGroupList = new ArrayList<KLMGroup>();
			}
			if ( ! klmGroupIDList.contains(keyGroupId)) {
				// lookupGroup yields a single group, which is added to the list as returned. The
				// ID is recorded after it.
				KLMGroup klmGroup = APIUtil.getDataStore().lookupGroup(keyGroupId);
				klmGroupList.add(klmGroup);
				keyGroupIDList.add(keyGroupId);
				klmGroupIDList.add(keyGroupId);
			}	
		}
		
		public void addKeyGroupName(String keyGroupName) throws TklmDataStoreException, KLMException {
			if (keyGroupNameList == null) {
				keyGroupNameList = new ArrayList<String>();
			}
			if (klmGroupList == null) {
				klmGroupList = new ArrayList<KLMGroup>();
			}

			KLMGroup klmGroup = new KLMGroup();
			klmGroup.setGroupName(keyGroupName);
			// The template carries only the group name.
			Collection<KLMGroup> klmGroups = APIUtil.getDataStore().searchGroups(klmGroup, true);
			
			if (klmGroups != null) {
				for (Iterator<KLMGroup> iterator = klmGroups.iterator(); iterator.hasNext();) {
					KLMGroup group = iterator.next();
					// Groups are deduplicated by UUID, matching the keys used by addKeyGroupId.
					if ( ! klmGroupIDList.contains(group.getUuid())) {
					klmGroupList.add(group);
					klmGroupIDList.add(group.getUuid());
					}
				}
			}
			keyGroupNameList.add(keyGroupName);
		}
	
		public List<String> getKeyGroupIDList() {
			return keyGroupIDList;
		}

		public List<String> getKeyGroupNameList() {
			return keyGroupNameList;
		}
		
		public List<KLMGroup> getKeyGroupList() {
			return klmGroupList;
		}
		
		public boolean hasConflicts() {
			return keyGroupNameList != null || keyGroupIDList != null;
		}		
		
	}	
	
	/**
	 * Checks only the six collectors. The device type flags set through the setters do not affect
	 * the result.
	 */
	public boolean hasConflicts() {
		return deviceConflicts.hasConflicts() || 
				keyConflicts.hasConflicts() || 
				certificateConflicts.hasConflicts() || 
				keyGroupConflicts.hasConflicts() ||
				clientConflicts.hasConflicts() ||
				deviceTypeConflicts.hasConflicts();
	}
	
	/**
	 * Uses only the two flags, independent of what DeviceTypeConflicts has collected.
	 */
	public boolean hasDeviceTypeConflicts() {
		return deviceTypeIdConflict || deviceTypeNameConflict;
		
	}

	public boolean isDeviceTypeUserDefined() {
		return deviceTypeUserDefined;
	}

	public void setDeviceTypeUserDefined(boolean deviceTypeUserDefined) {
		this.deviceTypeUserDefined = deviceTypeUserDefined;
	}

	public boolean isDeviceTypeHasAnyDevices() {
		return deviceTypeHasAnyDevices;
	}

	public void setDeviceTypeHasAnyDevices(boolean deviceTypeHasAnyDevices) {
		this.deviceTypeHasAnyDevices = deviceTypeHasAnyDevices;
	}
}
