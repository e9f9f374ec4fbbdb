/*
 * Collects the conflicts found when importing data and resolves each reported identifier or name
 * to the matching objects already in the data store. The outer object holds device type flags that
 * callers set directly, plus one collector each for devices, keys, certificates, key groups and
 * clients. Each collector keeps the raw IDs and names it was given and, separately, the stored
 * objects found for them. These objects are de-duplicated through one set of UUIDs that the ID and
 * name paths share. Lists are created on first add, so a null list means that path was never used,
 * and the hasConflicts methods test exactly that.
 */
package com.ibm.sklm.server.export;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ImportConflicts {

	/**
	 * These flags are set by callers, not computed here. The two conflict flags feed
	 * hasDeviceTypeConflicts, and the two has-any flags feed isDeviceTypeHasAnyKeyOrDevices.
	 */
	private boolean deviceTypeNameConflict = false;
	private boolean deviceTypeIdConflict = false;
	private boolean deviceTypeHasAnyKey = false;
	private boolean deviceTypeHasAnyDevices = false;
	private boolean deviceTypeUserDefined = false;


	/**
	 * True if either has-any flag is set.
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

	private DeviceConflicts deviceConflicts = new DeviceConflicts();
	private KeyConflicts keyConflicts = new KeyConflicts();
	private CertificateConflicts certificateConflicts = new CertificateConflicts();
	private KeyGroupConflicts keyGroupConflicts = new KeyGroupConflicts();
	private ClientConflicts clientConflicts = new ClientConflicts();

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
	 * Devices reported by UUID or by name. hasConflicts looks only at the name list, so a
	 * collector that received only IDs reports no conflict.
	 */
	public static class DeviceConflicts {

		private List<String> deviceIDList;
		private List<String> deviceNameList;
		/**
		 * Holds the UUIDs already resolved by either add method and stops the same stored device
		 * from being added twice.
		 */
		private HashSet<String> klmDeviceIDList = new HashSet<String>();
		private List<KLMDevice> klmDevice;

		/**
		 * Searches device metadata by UUID. A UUID already in the set is ignored completely, even
		 * when only addDeviceName put it there, and it is then not added to the ID list either.
		 * Example: if addDeviceName finds devices A and B, a later addDeviceId("B") adds nothing.
		 */
		public void addDeviceId(String deviceId) throws TklmDataStoreException, KLMException {
			if ( deviceIDList == null ) {
				deviceIDList = new ArrayList<String>();
			}
			if (klmDevice == null){
				klmDevice = new ArrayList<KLMDevice>();
			}
			if(!klmDeviceIDList.contains(deviceId)){
				KLMDevice device = new KLMDevice();
				device.setDeviceUuid(deviceId);
				Collection<KLMDevice> klmDevices = APIUtil.getDataStore().searchDevicesMeta(device);
				if(klmDevices != null){
					for (KLMDevice dev : klmDevices){
						klmDevice.add(dev);
					}
				}
				// Every device returned is kept as-is; the set records the requested UUID, not the
				// UUIDs of the returned devices.
				deviceIDList.add(deviceId);
				klmDeviceIDList.add(deviceId);
			}

		}
		
		/**
		 * Unlike the ID path, this searches by symbolic alias on every call and appends the name
		 * each time, repeats included. Only devices whose UUID is not yet in the set are kept.
		 */
		public void addDeviceName(String deviceName) throws TklmDataStoreException, KLMException {
            if ( deviceNameList == null ) {
                deviceNameList = new ArrayList<String>();
            }
            if (klmDevice == null) {
                klmDevice = new ArrayList<KLMDevice>();
            }

            KLMDevice device = new KLMDevice();
            device.setSymAlias(deviceName);
            Collection<KLMDevice> klmDevices = APIUtil.getDataStore().searchDevicesMeta(device);
            if(klmDevices != null) {
                for(KLMDevice dev : klmDevices) {
                    if ( !klmDeviceIDList.contains(dev.getDeviceUuid())) {
                        klmDevice.add(dev);
                        klmDeviceIDList.add(dev.getDeviceUuid());
                    }
                }
            }
            
			deviceNameList.add(deviceName);
		}

		/**
		 * Getters return the collector's own lists, not copies, and each is null until its add
		 * method has run once.
		 */
		public List<String> getDeviceIDList() {
			return deviceIDList;
		}

		public List<String> getDeviceNameList() {
			return deviceNameList;
		}
		public List<KLMDevice> getDeviceList(){
			return klmDevice;
		}

		/**
		 * True once any name has been added, even if its search found nothing.
		 */
		public boolean hasConflicts() {
			return deviceNameList != null;
		}

	}

	/**
	 * Follows the DeviceConflicts scheme, keyed on client UUID and name; here too only the name
	 * list decides hasConflicts.
	 */
	public static class ClientConflicts {

		private List<String> clientIDList;
		private List<String> clientNameList;
		private HashSet<String> klmClientIDList = new HashSet<String>();
		private List<KLMClient> klmClient;

		/**
		 * A UUID seen before by either path is skipped; otherwise every client found for it is
		 * kept and the UUID is recorded.
		 */
		public void addClientId(String clientId) throws TklmDataStoreException, KLMException {
			if ( clientIDList == null ) {
				clientIDList = new ArrayList<String>();
			}
			if(klmClient == null){
				klmClient = new ArrayList<KLMClient>();
			}
			if(!klmClientIDList.contains(clientId)){
				KLMClient client = new KLMClient();
				client.setUuid(clientId);
				Collection<KLMClient> klmClients = APIUtil.getDataStore().searchClient(client);
				if(klmClients != null){
					for (KLMClient cli : klmClients){
						klmClient.add(cli);
					}
				}
				clientIDList.add(clientId);
				klmClientIDList.add(clientId);
			}

		}
		
		/**
		 * Searches by client name and keeps only clients whose UUID is unseen; the name is
		 * recorded on every call, repeats included.
		 */
		public void addClientName(String clientName) throws TklmDataStoreException, KLMException {
            if ( clientNameList == null ) {
            	clientNameList = new ArrayList<String>();
            }
            if (klmClient == null) {
                klmClient = new ArrayList<KLMClient>();
            }


            KLMClient device = new KLMClient();
            device.setName(clientName);
            Collection<KLMClient> klmDevices = APIUtil.getDataStore().searchClient(device);
            if(klmDevices != null) {
                for(KLMClient cli : klmDevices) {
                    if ( !klmClientIDList.contains(cli.getUuid())) {                        klmClient.add(cli);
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
		public List<KLMClient> getClientList(){
			return klmClient;
		}

		public boolean hasConflicts() {
			return clientNameList != null;
		}

	}

	/**
	 * Keys reported by UUID or alias. Unlike devices and clients, adding to either list counts as
	 * a conflict.
	 */
	public static class KeyConflicts {
		private List<String> keyIDList;
		private List<String> keyAliasList;
		private HashSet<String> klmKeyIDList = new HashSet<String>();
		private List<KLMKey> klmKeyList;

		/**
		 * Searches key metadata once per distinct UUID and keeps all matches.
		 */
		public void addKeyId(String keyId) throws TklmDataStoreException, KLMException {
			if ( keyIDList == null ) {
				keyIDList = new ArrayList<String>();
			}
			if(klmKeyList == null){
				klmKeyList = new ArrayList<KLMKey>();
			}
			if(!klmKeyIDList.contains(keyId)){
				KLMKey key = new KLMKey();
				key.setUUID(keyId);
				Collection<KLMKey> klmKeys = APIUtil.getDataStore().searchKeysMeta(key);
				if(klmKeys != null) {
					for (KLMKey klmKey : klmKeys){
						klmKeyList.add(klmKey);
					}	
				}
				keyIDList.add(keyId);
				klmKeyIDList.add(keyId);
			}

		}
		
		/**
		 * Searches by alias and keeps only keys whose UUID is unseen. Example: after
		 * addKeyId("K1"), an alias matching K1 and K2 adds only K2, while the alias itself is
		 * always recorded.
		 */
		public void addKeyAlias(String keyAlias) throws TklmDataStoreException, KLMException {
            if ( keyAliasList == null ) {
                keyAliasList = new ArrayList<String>();
            }
            if (klmKeyList == null) {
                klmKeyList = new ArrayList<KLMKey>();
            }
            
            KLMKey key = new KLMKey();
            key.setAlias(keyAlias);
            Collection<KLMKey> klmKeys = APIUtil.getDataStore().searchKeysMeta(key);
            if( klmKeys != null) {
                for (KLMKey klmKey : klmKeys) {
                    if ( !klmKeyIDList.contains(klmKey.getUUID())) {                        klmKeyList.add(klmKey);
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
		public List<KLMKey> getKlmKeyList(){
			return klmKeyList;
		}

		public boolean hasConflicts() {
			return keyIDList != null || keyAliasList != null;
		}

	}

	/**
	 * Certificates by UUID or alias; both lists count toward hasConflicts.
	 */
	public static class CertificateConflicts {
		private List<String> certificateIDList;
		private List<String> certificateAliasList;
		private HashSet<String> klmCertIDList = new HashSet<String>();
		private List<KLMCertificate> klmCertList;

		/**
		 * Searches certificate metadata once per distinct UUID and keeps all matches.
		 */
		public void addCertificateId(String certificateId) throws TklmDataStoreException, KLMException {
			if ( certificateIDList == null ) {
				certificateIDList = new ArrayList<String>();
			}
			if(klmCertList == null){
				klmCertList = new ArrayList<KLMCertificate>();
			}
			if(!klmCertIDList.contains(certificateId)){
				KLMCertificate certToSearch = new KLMCertificate();
				certToSearch.setUUID(certificateId);
				Collection<KLMCertificate> certificate= APIUtil.getDataStore().searchCertificatesMeta(certToSearch);
				if(certificate != null){
					for (KLMCertificate cert: certificate){
						klmCertList.add(cert);
					}
				}
				certificateIDList.add(certificateId);
				klmCertIDList.add(certificateId);
			}

		}
		
		public void addCertificateAlias(String certificateAlias) throws TklmDataStoreException, KLMException {
            if ( certificateAliasList == null ) {
                certificateAliasList = new ArrayList<String>();
            }
            if (klmCertList == null) {
                klmCertList = new ArrayList<KLMCertificate>();
            }

            KLMCertificate certToSearch = new KLMCertificate();
            certToSearch.setAlias(certificateAlias);
            Collection<KLMCertificate> certificate = APIUtil.getDataStore().searchCertificatesMeta(certToSearch);
			// The alias is recorded on every call, repeats included, even when no certificate
			// matches.
			certificateAliasList.add(certificateAlias);
			if( certificate != null) {
                for(KLMCertificate cert: certificate){
                    if ( !klmCertIDList.contains(cert.getUUID())) {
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
		public List<KLMCertificate> getCertificateList(){
			return klmCertList;
		}

		public boolean hasConflicts() {
			return certificateIDList != null || certificateAliasList != null;
		}

	}

	/**
	 * Key groups by UUID or name; only the name list decides hasConflicts.
	 */
	public static class KeyGroupConflicts {
		private List<String> keyGroupIDList;
		private List<String> keyGroupNameList;
		private HashSet<String> klmGroupIDList = new HashSet<String>();
		private List<KLMGroup> klmGroupList;

		/**
		 * Looks the group up directly by UUID and adds whatever lookupGroup returns as a single
		 * entry; a UUID seen before is skipped.
		 */
		public void addKeyGroupId(String keyGroupId) throws TklmDataStoreException, KLMException {
			if ( keyGroupIDList == null ) {
				keyGroupIDList = new ArrayList<String>();
			}
			if ( klmGroupList == null){
				klmGroupList = new ArrayList<KLMGroup>();
			}
			if(!klmGroupIDList.contains(keyGroupId)){
				KLMGroup klmGroup = APIUtil.getDataStore().lookupGroup(keyGroupId);
				klmGroupList.add(klmGroup);
				keyGroupIDList.add(keyGroupId);
				klmGroupIDList.add(keyGroupId);
			}

		}
		
		public void addKeyGroupName(String keyGroupName) throws TklmDataStoreException, KLMException {
            if ( keyGroupNameList == null ) {
                keyGroupNameList = new ArrayList<String>();
            }
            if ( klmGroupList == null) {
                klmGroupList = new ArrayList<KLMGroup>();
            }

            KLMGroup klmGroup = new KLMGroup();
            klmGroup.setGroupName(keyGroupName);
            // Passes true as the second search argument. Only groups with an unseen UUID are kept,
            // and the name is recorded on every call.
            Collection<KLMGroup> klmGroups = APIUtil.getDataStore().searchGroups(klmGroup, true);
            if( klmGroups != null ){
                for (KLMGroup group : klmGroups) {
                    if (!klmGroupIDList.contains(group.getUuid())) {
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
		public List<KLMGroup> getKeyGroupList(){
			return klmGroupList;
		}

		public boolean hasConflicts() {
			return keyGroupNameList != null;
		}

	}

	/**
	 * Combines device, key, certificate, key group and client conflicts. The device type flags
	 * are not part of this result, and device type clashes are reported by
	 * hasDeviceTypeConflicts instead.
	 */
	public boolean hasConflicts() {
		// A single collector with any recorded entry makes the whole import count as conflicted.
		return deviceConflicts.hasConflicts() || keyConflicts.hasConflicts() ||
				certificateConflicts.hasConflicts() || keyGroupConflicts.hasConflicts() ||
				clientConflicts.hasConflicts();
	}

	/**
	 * Either flag alone is enough; the has-any and user-defined flags play no part.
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
