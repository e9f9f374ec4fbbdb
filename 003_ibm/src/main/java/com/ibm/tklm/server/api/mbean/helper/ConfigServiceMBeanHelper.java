/*
 * Adapts configuration, license, key rollover and pending client certificate operations for
 * management callers. The constructor obtains the services from ServiceFactory once, and the
 * methods forward to them, mostly passing null as the session argument. Most methods are single
 * forwards, and the certificate acceptance paths add steps around them. acceptPendingClientCert
 * first links the certificate to a client and a device group through createClientandDeviceGroup,
 * and only then forwards the acceptance. acceptPendingClientCertAndCreateDevice runs the
 * peer-to-peer pre-addition rules, accepts the certificate and then registers a device from the
 * certificate's alias and WWNN.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.P2PPolicyProcessor;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ConfigServiceMBeanHelper {
    private ConfigService configService = null;

    private CertificateOperationService certOpService;

    private DeviceService deviceService;

    /**
     * Package-private and created directly with new in the constructor, unlike the other services,
     * which come from ServiceFactory.
     */
    P2PPolicyProcessor p2pPolicyProcessor = null;
    
    private ClientService clientService;

    private static KMSDebug debug = KMSDebug.getDebug();

    private final static String CLASS_NAME = ConfigServiceMBeanHelper.class.getName();

    public ConfigServiceMBeanHelper() throws KLMException {
        configService = ServiceFactory.getConfigService();

        certOpService = ServiceFactory.getCertOperationService();
        deviceService = ServiceFactory.getDeviceService();
        p2pPolicyProcessor = new P2PPolicyProcessor();
        clientService = ServiceFactory.getClientService();
    }

    public String listConfig() throws KLMException {
        return configService.listConfig(null);
    }

    public Boolean merge(byte[] otherConfig) throws KLMException {
        return false;
    }

    public Boolean override(byte[] otherConfig) throws KLMException {
        return false;
    }

    public Boolean updateConfigEntry(String attrType, Object attrValue) throws KLMException {
        return configService.updateConfig(null, attrType, attrValue, null);
    }

    public Object getConfigEntry(String attrType) throws KLMException {
        return configService.getConfigEntry(null, attrType, null);
    }

    public Map<String, String> getConfigEntries() throws KLMException {
        return configService.getConfigEntries(null, null);
    }

    public Boolean deleteConfigEntry(String attrType) throws KLMException {
        return configService.deleteConfigEntry(null, attrType, null);
    }

    public KLMKeyRollOver getRollOver(String klmDeviceType, Date dueDate) throws KLMException {
        return configService.getRollOver(null, klmDeviceType, dueDate);
    }

    public List<KLMKeyRollOver> listRollOvers(String klmDeviceType) throws KLMException {
        // The cast selects the two-argument listRollOvers overload that takes a KLMUserSession,
        // since a bare null there could fit more than one overload.
        return configService.listRollOvers( (KLMUserSession) null, klmDeviceType);
    }

    public List<KLMKeyRollOver> listRollOvers(String klmAdmin, String klmDeviceType) throws KLMException {
        return configService.listRollOvers( null, klmAdmin, klmDeviceType);
    }

    public void deleteRollOver(KLMKeyRollOver rollOver) throws KLMException {
        configService.deleteRollOver(null, rollOver);
    }

    public void addRollOver(KLMKeyRollOver rollOver) throws KLMException {
        configService.addRollOver(null, rollOver);
    }

    public Boolean updateConfigEntry(String attrType, Object attrValue, String attrDeviceType) throws KLMException {
        return configService.updateConfig(null, attrType, attrValue, attrDeviceType);
    }

    /**
     * versionNum is unboxed with intValue(), so a null version throws NullPointerException before
     * the service is reached.
     */
    public Boolean updateConfigEntry(Integer versionNum, String attrType, Object attrValue, String attrDeviceType)
            throws KLMException {
        return configService.updateConfig(null, versionNum.intValue(), attrType, attrValue, attrDeviceType);
    }

    public Object getConfigEntry(String attrType, String attrDeviceType) throws KLMException {
        return configService.getConfigEntry(null, attrType, attrDeviceType);
    }

    public Map<String, String> getConfigEntries(String attrDeviceType) throws KLMException {
        return configService.getConfigEntries(null, attrDeviceType);
    }

    public Boolean deleteConfigEntry(String attrType, String attrDeviceType) throws KLMException {
        return configService.deleteConfigEntry(null, attrType, attrDeviceType);
    }

    public Boolean deleteConfigEntry(Integer versionNum, String attrType, String attrDeviceType) throws KLMException {
        return configService.deleteConfigEntry(null, versionNum.intValue(), attrType, attrDeviceType);
    }

    public void importLicense(String filename) throws KLMException {
        configService.importLicense(null, filename);
    }

    public Collection<KLMLicenseInfo> countLicense(String deviceType) throws KLMException {
        return configService.countLicense(null, deviceType);
    }

    public Collection<KLMClientCertificate> listPendingClientCertificates(String devceGroup) throws KLMException {
        return configService.listPendingClientCertificates(null, devceGroup);
    }

    /**
     * createClientandDeviceGroup has already rolled back whatever it created when it returns -1.
     * The caller then gets only this generic message, and the cause is left in the debug trace.
     */
    public void acceptPendingClientCert(String certAlias, String deviceGroupName) throws KLMException {
        int res = createClientandDeviceGroup(deviceGroupName, certAlias);
        if (res == 0) {
            configService.acceptPendingClientCert(null, certAlias, deviceGroupName);
        }
        else {
            throw new KLMException("Cannot accept client certificate");
        }
    }

    public void acceptPendingClientCertWithDeviceType(String certAlias, String deviceGroupName, String deviceType)
            throws KLMException {
        configService.acceptPendingClientCert(null, certAlias, deviceGroupName, deviceType);
    }

    /**
     * Order matters: the pre-addition rules run before the certificate is accepted. The
     * certificate's WWNN and alias are read back after acceptance to build the device.
     */
    public void acceptPendingClientCertAndCreateDevice(String certUUID, String certAlias, String deviceType, String deviceRole)
            throws KLMException
    {
        p2pPolicyProcessor.preDeviceAdditionRules(null,deviceType,deviceRole,null);
        configService.acceptPendingClientCert(null, certUUID, certAlias, deviceType);
        String wwnn = certOpService.getWWNNForCertificate(null, certUUID);
        KLMCertificate cert = new KLMCertificate();
        cert = certOpService.searchCertificate(null, certUUID);

        KLMDevice device = new KLMDevice();
        device.setKeyAlias1(cert.getAlias());
        device.setWwn(wwnn);
        device.setSerialNumber(wwnn);
        device.setDeviceType(cert.getDeviceType());
        device.setDescription(deviceRole);
        // attributeTypes and attributeValues are paired by index: description gets deviceRole,
        // worldwideName gets the WWNN and aliasOne gets the certificate alias.
        String[] attributeTypes = {"description", "worldwideName", "aliasOne"};
        String[] attributeValues = {deviceRole, wwnn, cert.getAlias()};
        boolean result = deviceService.addDevice(null, cert.getAlias(), deviceType, attributeTypes, attributeValues);
        // A false result from addDevice is neither traced nor thrown, so the method returns
        // normally either way.
        if (result == true) {
            debug.trace("console", CLASS_NAME, "acceptPendingClientCertAndCreateDevice", "Device added successfully");
        }
    }

    public void rejectPendingClientCert(String certAlias) throws KLMException {
        configService.rejectPendingClientCert(null, certAlias);
    }

    public X509Certificate fetchClientX509Cert(String certAlias) throws KLMException {
        return configService.fetchClientX509Cert(null, certAlias);
    }
    
    /**
     * Returns 0 on success. Returns -1 when no certificate is stored under the alias or when any
     * step throws KLMException. On failure it tries to delete the device type and the client that
     * this method created, and rollback errors are only traced.
     */
    private int createClientandDeviceGroup(String deviceGroupName, String certAlias) {
	    final String METHOD_NAME = "createClientandDeviceGroup";
    	KLMDeviceType createdDevice = null;
	    KLMClient createdClient = null;
	    boolean clientCreated = false;
    	KLMDeviceType deviceType = null;
    	boolean appendSuffix = false;
    	// The group name is upper-cased before lookup and creation, so "ops" and "OPS" resolve to
    	// the same device type.
    	String name = deviceGroupName.toUpperCase();
    	try {
            // A lookup failure is swallowed and deviceType stays null, which later leads to
            // creating a new device type. Failures whose message contains CTGKM1100E are not
            // traced, since the comment below treats them as the usual case.
            deviceType = deviceService.lookupDeviceType(null, name);
		} catch (KLMException e) {
	    	// Suppressing this error, since if device group does not exists it throws a exception.
			if (!e.getMessage().contains("CTGKM1100E")) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e);	
			}
		}
    	try{
            // Nothing has been created yet at this point, so returning -1 for a missing
            // certificate needs no rollback.
            KLMCertificate certificate = APIUtil.getDataStore().getCertificateMaterialByAlias(certAlias);
            if (certificate == null) {
                return -1;
            }
	    	ClientService clientSvc = ServiceFactory.getClientService();
	    	/* A device type may be generic type or client type. If it is a generic device type, 
	    	 * a client with same name as device can be associated to it.
	    	 * If a client is already associated to device type then the same device type cannot be associated to 
	    	 * a different client.
	    	 */

	    	if (deviceType != null ) {
	    		if (deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()) {
	    			KLMClient client = new KLMClient();
	    			client.setName(deviceType.getName());
	    			Collection<KLMClient> clients = clientSvc.searchClient(client);
	    			if (clients != null  && clients.size() > 0) {
	    				createdClient = clients.iterator().next();
	    			}
	    		}
	    		else {
	    			// It is client type device type. We will create a new device type and assign it to client.
	    			appendSuffix = true;
	    		}
	    	}
	    	// A reused client that already has a key/certificate relation is not given a second
	    	// one, and a new suffixed device type and client are made instead.
	    	if (createdClient != null){
	    		KLMClientKeyCertRelation  clientKeyCertRelation = new KLMClientKeyCertRelation();
	    		clientKeyCertRelation.setClientUUID(createdClient.getUuid());
	    		Collection<KLMClientKeyCertRelation> clientCertRelation = clientSvc.searchClientKeyCertRelation(clientKeyCertRelation);
	    		if (clientCertRelation != null && clientCertRelation.size() >0) {
	    			appendSuffix = true;
	    		}
	    	}
	    	if (appendSuffix) {
	    		// For example, group "OPS" becomes "OPS_" followed by the current epoch
	    		// milliseconds, which keeps the new type's name distinct from the existing one.
	    		name = name + "_" +  System.currentTimeMillis();
	    	}
	    	// Equivalent to deviceType == null || appendSuffix. A new device type and client are
	    	// created only when no type exists or a suffix was required. Otherwise the existing
	    	// type and the client found for it are used.
	    	if (deviceType == null || (deviceType != null && appendSuffix)) {
		    	deviceType = new KLMDeviceType();
		    	deviceType.setBaseDeviceFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal());
		    	deviceType.setName(name);
		    	deviceType.setRoleName(name);
		    	deviceType.setDeviceGroupTypeName(KLMDeviceType.DeviceGroupTypes.CLIENT.name());
		    	DeviceMetadata deviceCreds = new DeviceMetadata();
		    	deviceCreds.setDeviceGroupFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName());
		    	deviceCreds.setDeviceGroupType(KLMDeviceType.DeviceGroupTypes.CLIENT.name());
		    	// Device type creation is the one call in this method that gets a real session.
		    	// That session carries metadata with the generic family and the CLIENT group type.
		    	KMIPUserSession session = new KMIPUserSession();
		    	session.setCreds(deviceCreds);
		    	createdDevice = deviceService.createDeviceType(session, deviceType);
		    	KLMClient client = new KLMClient();
		    	client.setName(createdDevice.getName());
		    	client.setType(KLMClient.TYPE_CLIENT);
		    	client.setDeviceTypeUUID(deviceType.getInstanceId());
				createdClient = clientSvc.addClient(client);
				// Marks the client as created here, so the rollback deletes it. A client that was
				// only looked up is never deleted.
				clientCreated = true;
	    	}
	    	KLMClientKeyCertRelation  clientKeyCertRelation = new KLMClientKeyCertRelation();
	    	clientKeyCertRelation.setClientUUID(createdClient.getUuid());
	    	// The relation stores the certificate alias in the key/certificate UUID field.
	    	clientKeyCertRelation.setKeyCertUUID(certAlias);
	    	Crypto cryto  = new Crypto();
	        // The stored hash is SHA256 over the certificate's signature bytes, not over the whole
	        // certificate.
	        byte[] certHash = cryto.calculateHashValue(certificate.getCertificateMaterial().getSignature(), "SHA256");
	    	clientKeyCertRelation.setKeyCertHash(certHash);
	    	clientSvc.addClientKeyCertRelation(clientKeyCertRelation);
	    	return 0;
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
	    	try {
	    		if (createdDevice != null) {
	    			deviceService.deleteDeviceType(null, createdDevice.getInstanceId(), true);
	    		}
	    		if (createdClient != null && clientCreated) {
	    			clientService.deleteClient(createdClient.getUuid());
	    		}
	    		
	    	} catch (KLMException e1) {
	    		// Ignore failed to complete rollback, log it 
	            debug.trace("server", CLASS_NAME, METHOD_NAME, "Failed in rollback" + e1);
	    	}
        }
        
    	return -1;
    }
}
