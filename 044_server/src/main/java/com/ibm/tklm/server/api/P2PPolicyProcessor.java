/*
 * Enforces placement rules for peer-to-peer device groups and replaces the certificates of P2P
 * devices. Groups and devices must use the client type "Owner" or "Partner", compared without
 * case. A group holds at most one device of each type, and a Partner's WWN may not repeat within
 * the group. Devices are read through DeviceService and key material through KeyGroupService.
 * Certificates are read, removed and imported through CertificateOperationService against the key
 * store named in configuration. For a WWNN taken from a client certificate's subject alternative
 * name, each matching device is deleted and re-created with the new certificate.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class P2PPolicyProcessor {
	private DeviceService deviceService;
	private KeyGroupService keyGroupService;
	private CertificateOperationService certOpsService;
	private PropertyResource resource;
	private static final String P2P_PEER= "Partner";
	private static final String P2P_OWNER= "Owner";
	private KLMKeyStore keyStore;
	/**
	 * Read from configuration in the constructor; used for the key store that receives imports and
	 * on each certificate being destroyed.
	 */
	String keyStoreName = null;
	private static final String KEYSTORE_NAME = "config.keystore.name";

	/**
	 * Service lookups and the configuration read happen on every construction, so a failure in any
	 * of them aborts creation with KLMException.
	 */
	public P2PPolicyProcessor() throws KLMException{
		deviceService = ServiceFactory.getDeviceService();
		keyGroupService = ServiceFactory.getKeyGroupService();
		certOpsService = ServiceFactory.getCertOperationService();
 		resource = new PropertyResource("com.ibm.tklm.messages.");
	    Config config = TKLMUtil.getConfig();
 		keyStoreName = (String)config.get(KEYSTORE_NAME);
 		keyStore = new KLMKeyStore();
 		keyStore.setKeyStoreName(keyStoreName);
	}
	
	/**
	 * Java runs field initializers before the constructor body, so CLASS_NAME and debug are ready
	 * even though they are declared after the constructor.
	 */
	private final String CLASS_NAME = this.getClass().getName();
	protected KMSDebug debug = KMSDebug.getDebug();
	
	public void preDeviceGroupCreationRules(KLMUserSession userSession, String groupName, String deviceType) throws KLMException{
		String METHOD_NAME = "preDeviceGroupCreationRules";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);	    
		// The check ignores case, so "partner" passes and "Peer" throws CTGKM3276E with the
		// rejected type.
		if(!(deviceType.equalsIgnoreCase(P2P_OWNER) || deviceType.equalsIgnoreCase(P2P_PEER))){
			throw new KLMException("CTGKM3276E", new Object[]{deviceType}, null);
		}
		//else it is a valid P2P device type
		debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * The post and pre hooks below only log entry and do nothing else.
	 */
	public void postDeviceGroupCreationRules() throws KLMException{
		String METHOD_NAME = "postDeviceGroupCreationRules";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);	    
	}
	
	/** Checks whether the key material of the given device group
	 *  contains any symmetric key.
	 * @param deviceType
	 * @param keyStorename
	 * @throws KLMException
	 */
	public boolean areKeysAddedInGroup(int deviceType, String keyStorename) throws KLMException{
		String METHOD_NAME = "areKeysAddedInGroup";
        boolean result = false;	    
		debug.entry("klmapi", CLASS_NAME, "areKeysAddedInGroup");	    
		Collection<KLMKey> keys = keyGroupService.getKeyMaterialByDeviceType(keyStorename, deviceType);
		debug.trace("server",CLASS_NAME, METHOD_NAME, "Keys are : "+keys);
		// A null result from the key group service gives false. Otherwise the loop stops at the
		// first key whose type is SYMMETRIC_KEY in any case.
		if(keys != null){
			for (KLMKey key : keys) {
				if(key.getType().equalsIgnoreCase("SYMMETRIC_KEY")){
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Found Symmetric Keys in Device Group "+deviceType);
				result = true;
				break;
				}
			}
		}
		debug.exit("klmapi", CLASS_NAME, "areKeysAddedInGroup");
		return result;
	}
	
	public void preDeviceAdditionRules(KLMUserSession user, String deviceType, String clientType, String peerWWNNValue) throws KLMException{
		String METHOD_NAME = "preDeviceAdditionRules";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);	    
		// One listing is used for all three checks below, so they all see the same snapshot of the
		// group.
		Collection<KLMDevice> devices = deviceService.listDevices(user, deviceType);
		// The WWN clash is checked only against Partner devices, and only when a WWN was supplied.
		// Example: the group holds a Partner with WWN "AB12" and "ab12" is added, which throws
		// CTGKM3280E.
		if(peerWWNNValue != null){
			for (KLMDevice device : devices) {
				String clientTypeStr = device.getDescription();
				if(clientTypeStr.equalsIgnoreCase(P2P_PEER) && peerWWNNValue.equalsIgnoreCase(device.getWwn())){
					String msg = resource.getFormattedString("CTGKM3280E", new Object[]{peerWWNNValue, deviceType});
					debug.exit("server", CLASS_NAME, METHOD_NAME, msg);
					throw new KLMException("CTGKM3280E", new Object[]{peerWWNNValue, deviceType});
				}
			}
		}
		// The client type is validated after the WWN check, so a duplicate Partner WWN is reported
		// before a bad client type.
		if(!(clientType.equalsIgnoreCase(P2P_OWNER) || clientType.equalsIgnoreCase(P2P_PEER))){
				throw new KLMException("CTGKM3276E", new Object[]{clientType}, null);
		}
		// A P2P device group holds at most two devices
		if(devices != null && devices.size() == 2){
			String msg = resource.getFormattedString("CTGKM3256E", new Object[]{deviceType});
			debug.exit("server", CLASS_NAME, METHOD_NAME, msg);
			throw new KLMException("CTGKM3256E", new Object[]{deviceType}, null);
		}
		//Get all the clientType : throw an exception if same client type is found in the list.		
			for (KLMDevice device : devices) {
				String clientTypeStr = device.getDescription();
				if(clientTypeStr.equalsIgnoreCase(clientType)){
					String msg = resource.getFormattedString("CTGKM3257E", new Object[]{clientTypeStr});
					debug.exit("server", CLASS_NAME, METHOD_NAME, msg);
					throw new KLMException("CTGKM3257E", new Object[]{clientTypeStr}, null);

				}
			}
		debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
	}
	
	public void postDeviceAdditionRules() throws KLMException{
		String METHOD_NAME = "postDeviceAdditionRules";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);	    
	}
	
	public void preDeviceModificationRules() throws KLMException{
		String METHOD_NAME = "preDeviceModificationRules";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);	    
	}
	
	public void postDeviceModificationRules() throws KLMException{
		String METHOD_NAME = "postDeviceModificationRules";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);	    
	}

	/**
	 * Scans every device of the type without stopping early. It returns true if any device's
	 * description equals "Owner" in any case, and false for an empty group.
	 */
	public boolean isOwnerExist(KLMUserSession user, String deviceType) throws KLMException{
		boolean result = false;
		Collection<KLMDevice> devices = deviceService.listDevices(user, deviceType);
		for (KLMDevice device : devices) {
			String clientTypeStr = device.getDescription();
			if(clientTypeStr.equalsIgnoreCase(P2P_OWNER)){
				result = true;
			}
		}
		return result;

	}
	
	
	/**
	 * Only the first entry returned by getSubjectAlternativeNames is read. In that standard API
	 * each entry is a list whose element 1 holds the name value, so it must be a byte array here
	 * or the cast fails.
	 */
	public String readSANFromClientCert(X509Certificate cert)  throws Exception{
		String METHOD_NAME = "readSANFromClientCert";	
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);	    
		Collection generalNames = cert.getSubjectAlternativeNames();
    	List alternateNames = null;
    	Iterator alternateNameIterator = null;
    	alternateNameIterator = generalNames.iterator();
        alternateNames = (List) alternateNameIterator.next();
    	String wwnInHex = null;
    	// If the first entry is empty, nothing is parsed and null is returned.
    	if ( alternateNames.size() > 0 )
    	{	
    		try {
    	    	byte[] sanInBytes = (byte[])alternateNames.get(1);
    			String certSANinHEX = TKLMUtil.byteArrayToHexString(sanInBytes);
    			debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "SAN for P2P type device group is : " + certSANinHEX);
    			//Get WWNN from SAN. SAN is in ASN.1 format. Following function retrieves WWNN from SAN.
    			String[] sanBreakup = certSANinHEX.split("0C17");  
    			wwnInHex = sanBreakup[1];
    			debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "WWN for P2P type device group is : " + wwnInHex);
    	    	debug.exit("klmapi", CLASS_NAME, METHOD_NAME);	    			
    		} catch (Exception ex) {
    			debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "WWNN is not valid or doesn't exist");
    			throw new KLMException("WWNN doesn't exist");
    		}
    	}	
		return wwnInHex;
	}
	
	/**
	 * Returns the number of devices processed. Any exception in a device's steps stops the loop
	 * and propagates, so devices handled earlier stay replaced.
	 */
	public int updateP2PCommCertificatesForDevices(KLMUserSession userSession, X509Certificate requestedCertificate, String wwnn) throws KLMException{
		String METHOD_NAME = "updateP2PCommCertificatesForDevices";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);	    
		//Get all devices with the same wwnn
		//Delete the certificate from KeyStore
		//Delete the device from devices table
		//Import the certificate with correct SANs
		//Create the devices in the devices table
		List<KLMDevice> devices = getAllDevicesForGivenWWNN(userSession, wwnn);
		int countOfCertificateUpdate = 0;

		for (KLMDevice currentDevice : devices) {
			//delete certificate with currentDevice's alias and deviceID
			String alias = currentDevice.getSerialNumber();
			debug.trace("console", CLASS_NAME, METHOD_NAME, "alias IS : " + alias);
			KLMDeviceType searchTemplate = new KLMDeviceType();
			searchTemplate.setInstanceId(currentDevice.getDeviceType());
			List<KLMDeviceType> deviceTypes = (List) deviceService.searchDeviceTypeByTemplate(userSession, searchTemplate);
			// The template search by instance id is expected to match; only the first match is
			// used.
			KLMDeviceType deviceType = deviceTypes.get(0);
			debug.trace("console", CLASS_NAME, METHOD_NAME, "deviceType Name is:  " + deviceType.getName());
			// This delete runs in its own committed change set through DeviceService before the
			// certificate is touched.
			boolean isDeviceDeleted =  deviceService.deleteP2PDeviceByAliasOne(userSession, alias);
			debug.trace("console", CLASS_NAME, METHOD_NAME, "isDeviceDeleted " + isDeviceDeleted);
			// The existing certificate is looked up by the old serial number and device type id.
			// Its UUID is needed to destroy it.
			KLMCertificate alreadyRegisteredCertificate = getCertificateWithAliasAndDeviceID(userSession, currentDevice.getSerialNumber(), currentDevice.getDeviceType());
			debug.trace("console", CLASS_NAME, METHOD_NAME, "alreadyRegisteredCertificate " + alreadyRegisteredCertificate.getUUID());
			// The old certificate is destroyed only if the device delete reported success. The new
			// certificate is imported either way.
			if (isDeviceDeleted) {
				KLMCertificate cert = new KLMCertificate();
				cert.setKeyStoreName(keyStoreName);
				cert.setAlias(alias);
				cert.setUUID(alreadyRegisteredCertificate.getUUID());
				cert.setDeviceType(currentDevice.getDeviceType());
				certOpsService.destroyCertificate(userSession, cert,
						true);
				debug.trace("console", CLASS_NAME, METHOD_NAME, "Certificate of P2P Device deleted");
			}
			//import the new certificate
			KLMCertificate cert = new KLMCertificate();
			cert.setAlias(alias);
			
			// The import is done under the device type's name and the configured key store.
			String certUUID = certOpsService.importCertificate(userSession, keyStore, cert, requestedCertificate, deviceType.getName());
			debug.trace("console", CLASS_NAME, METHOD_NAME, "Imported NEW Client Certificate for P2PUpdate : " + certUUID);	
			//Create device for the certificate
			KLMDevice device = new KLMDevice();
			device.setKeyAlias1(cert.getAlias());
			device.setWwn(wwnn);
			device.setSerialNumber(wwnn);
			device.setDeviceType(cert.getDeviceType());
			device.setDescription(currentDevice.getDescription());
			
			String[] attributeTypes = new String[]{"description", "worldwideName", "aliasOne"};
			// Parallel to attributeTypes by position: the old description, the new WWNN and the
			// alias.
			String[] attributeValues = new String[] {device.getDescription(), wwnn, cert.getAlias()};

			// The device is re-added under the same alias and type name, inside the change-set
			// context that addDevice sets up.
			boolean result = deviceService.addDevice(userSession, cert.getAlias(), deviceType.getName(), attributeTypes, attributeValues);
			debug.trace("console", CLASS_NAME, METHOD_NAME, "Added Device : " + result);	
			debug.trace("console", CLASS_NAME, METHOD_NAME, "UPDATED P2P Device successfully With new Certificate : " + deviceType);	
			countOfCertificateUpdate++;

		}
		debug.exit("klmapi", CLASS_NAME, METHOD_NAME);	    
		return countOfCertificateUpdate;
		
	}
	
	public List<KLMDevice> getAllDevicesForGivenWWNN(KLMUserSession user, String wwn) throws KLMException{
		String METHOD_NAME = "getAllDevicesForGivenWWNN";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);	    

		// Lists every device whose WWN matches, so each appears once in the update loop.
		List<KLMDevice> devices = deviceService.getDeviceByWWN(user, wwn);
		debug.exit("klmapi", CLASS_NAME, METHOD_NAME);	    

		return devices;
	}
	
	public KLMCertificate getCertificateWithAliasAndDeviceID(KLMUserSession user, String alias, int deviceTypeId) throws KLMException{
		String METHOD_NAME = "getAllCertificatesWithAliasAndDeviceID";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);	    
		// Passes straight to the certificate service; no null check is made here, and the caller
		// dereferences the result.
		KLMCertificate certificate = certOpsService.searchCertificateForAliasAndDeviceType(user, alias, deviceTypeId);
		debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
		return certificate;
	}
}
