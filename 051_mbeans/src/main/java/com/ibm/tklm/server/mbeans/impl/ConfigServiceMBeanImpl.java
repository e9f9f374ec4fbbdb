package com.ibm.tklm.server.mbeans.impl;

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
import com.ibm.tklm.server.mbeans.ConfigServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Concrete implementation for the ConfigServiceMBean interface. Implementation
 * delegates to the ConfigService.
 */
public class ConfigServiceMBeanImpl extends RuntimeCollaborator implements ConfigServiceMBean
{

    private ConfigService configService = null;

    P2PPolicyProcessor p2pPolicyProcessor = null;

    private ClientService clientService;

    private static KMSDebug debug = KMSDebug.getDebug();
    private static final String CLASS_NAME = ConfigServiceMBeanImpl.class.getName();

    public ConfigServiceMBeanImpl() throws KLMException
    {
        // If any factory call below throws KLMException, construction fails and no MBean instance
        // exists.
        super();
        configService = ServiceFactory.getConfigService();
        certOpService = ServiceFactory.getCertOperationService();
        deviceService = ServiceFactory.getDeviceService();
        // Each MBean instance gets its own policy processor, used only for the pre-addition rules
        // when a device is created.
        p2pPolicyProcessor = new P2PPolicyProcessor();
        clientService = ServiceFactory.getClientService();
    }

    private CertificateOperationService certOpService;
    private DeviceService deviceService;

    /**
     * 
     * @return TK-Lifecycle-Manager configuration object
     * @throws KLMException
     */
    @Override
    public String listConfig() throws KLMException
    {
        // Every delegate call in this class passes a null user session, since the MBean holds
        // none.
        return configService.listConfig(null);
    }

    /**
     * Merging is not supported.
     * 
     * @return always false
     * @throws KLMException
     */
    @Override
    public Boolean merge(byte[] otherConfig) throws KLMException
    {

        return false;
    }

    /**
     * Overriding is not supported.
     * 
     * @return always false
     * @throws KLMException
     */
    @Override
    public Boolean override(byte[] otherConfig) throws KLMException
    {
        return false;
    }

    /**
     * Updates the configuration entry for which the attribute type is passed.
     * 
     * @param attrType
     *            the attribute type.
     * @param attrValue
     *            the value of the attribute.
     */
    @Override
    public Boolean updateConfigEntry(String attrType, Object attrValue) throws KLMException
    {
        return configService.updateConfig(null, attrType, attrValue, null);
    }

    /**
     * Gets the configuration entry of the specified attribute type.
     * 
     * @param attrType
     *            The attribute type.
     * @return A configuration entry object for the passed attribute type
     * @throws KLMException
     */
    @Override
    public Object getConfigEntry(String attrType) throws KLMException
    {
        return configService.getConfigEntry(null, attrType, null);
    }

    /**
     * Gets all the configuration entries.
     * 
     * @return A collection of configuration entries.
     */
    @Override
    public Map<String, String> getConfigEntries() throws KLMException
    {
        return configService.getConfigEntries(null, null);
    }

    /**
     * Deletes the configuration entry object of the specified attribute type.
     * 
     * @param attrType
     *            the attribute type.
     * @throws KLMException
     */
    @Override
    public Boolean deleteConfigEntry(String attrType) throws KLMException
    {
        return configService.deleteConfigEntry(null, attrType, null);
    }

    public KLMKeyRollOver getRollOver(String type, Date effectiveDate) throws KLMException
    {

        return configService.getRollOver(null, type, effectiveDate);
    }

    public List<KLMKeyRollOver> listRollOvers(String type) throws KLMException
    {

        // The cast picks the single-type listRollOvers overload; a bare null could be ambiguous
        // between overloads of the same arity.
        return configService.listRollOvers((KLMUserSession) null, type);
    }

    public List<KLMKeyRollOver> listRollOvers(String type, String deviceType) throws KLMException
    {

        return configService.listRollOvers(null, type, deviceType);
    }

    public void deleteRollOver(KLMKeyRollOver rollOver) throws KLMException
    {
        configService.deleteRollOver(null, rollOver);
    }

    public void addRollOver(KLMKeyRollOver rollOver) throws KLMException
    {
        configService.addRollOver(null, rollOver);
    }

    /**
     * Updates the configuration entry for which the attribute type is passed.
     * 
     * @param attrType
     *            the attribute type.
     * @param attrValue
     *            the value of the attribute.
     * @param deviceType
     *            device type
     */
    @Override
    public Boolean updateConfigEntry(String attrType, Object attrValue, String deviceType) throws KLMException
    {
        return configService.updateConfig(null, attrType, attrValue, deviceType);
    }

    @Override
    public Boolean updateConfigEntry(String attrType, Object attrValue, String deviceGroup, String deviceType)
            throws KLMException
    {
        return configService.updateConfig(null, attrType, attrValue, deviceGroup, deviceType);
    }

    @Override
    public Boolean updateConfigEntry(Integer versionNum, String attrType, Object attrValue, String deviceType)
            throws KLMException
    {
        // versionNum is unboxed, so a null versionNum throws NullPointerException before the
        // service is called.
        return configService.updateConfig(null, versionNum.intValue(), attrType, attrValue, deviceType);
    }

    /**
     * Gets the configuration entry of the specified attribute type.
     * 
     * @param attrType
     *            The attribute type.
     * @param deviceType
     *            device type
     * @return A configuration entry object for the passed attribute type
     * @throws KLMException
     */
    @Override
    public Object getConfigEntry(String attrType, String deviceType) throws KLMException
    {
        return configService.getConfigEntry(null, attrType, deviceType);
    }

    /**
     * Gets all the configuration entries for the specified device type.
     * 
     * @param deviceType
     *            device type
     * @return A collection of configuration entries.
     */
    @Override
    public Map<String, String> getConfigEntries(String deviceType) throws KLMException
    {
        return configService.getConfigEntries(null, deviceType);
    }

    /**
     * Deletes the configuration entry object of the specified attribute type.
     * 
     * @param attrType
     *            the attribute type.
     * @param deviceType
     *            device type
     * @throws KLMException
     */
    @Override
    public Boolean deleteConfigEntry(String attrType, String deviceType) throws KLMException
    {

        return configService.deleteConfigEntry(null, attrType, deviceType);
    }

    @Override
    public Boolean deleteConfigEntry(Integer versionNum, String attrType, String deviceType) throws KLMException
    {
        // The same unboxing applies here: versionNum must not be null.
        return configService.deleteConfigEntry(null, versionNum.intValue(), attrType, deviceType);
    }

    @Override
    public void importLicense(String importFile) throws KLMException
    {
        configService.importLicense(null, importFile);
    }

    @Override
    public Collection<KLMLicenseInfo> countLicense(String deviceType) throws KLMException
    {
        return configService.countLicense(null, deviceType);
    }

    /**
     * 
     * @param deviceType
     */
    @Override
    public Collection<KLMClientCertificate> listPendingClientCertificates(String deviceType) throws KLMException
    {
        return configService.listPendingClientCertificates(null, deviceType);
    }

    /**
     * Accepts a pending client certificate after creating a client and device
     * group for it.
     * 
     * @param certUUID
     * @param certAlias
     */
    @Override
    public void acceptPendingClientCert(String certUUID, String certAlias) throws KLMException
    {
        // Return codes from createClientandDeviceGroup: 0 lets the acceptance go ahead, -1 (group
        // name taken or creation failed) raises CTGKM3496E with the alias, and anything else,
        // which is only -2 (certificate not found), raises a generic message. The pending
        // certificate is accepted only after its group and client exist.
        int returnVal = createClientandDeviceGroup(certAlias, certUUID);

        if (returnVal == 0)
        {
            configService.acceptPendingClientCert(null, certUUID, certAlias);
        }
        else if (returnVal == -1)
        {
            throw new KLMException("CTGKM3496E", new Object[] {certAlias});
        }
        else
        {
            throw new KLMException("Cannot accept client certificate");
        }
    }

    /**
     * 
     * @param certUUID
     * @param certAlias
     * @param deviceType
     */
    @Override
    public void acceptPendingClientCertWithDeviceType(String certUUID, String certAlias, String deviceType)
            throws KLMException
    {
        configService.acceptPendingClientCert(null, certUUID, certAlias, deviceType);
    }

    @Override
    public void acceptPendingClientCertAndCreateDevice(String certUUID, String certAlias, String deviceType,
            String deviceRole) throws KLMException
    {
        // The device addition rules run before the certificate is accepted, so if they throw,
        // nothing has been accepted or created.
        p2pPolicyProcessor.preDeviceAdditionRules(null, deviceType, deviceRole, null);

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

        String[] attrType =
        {
                "description", "worldwideName", "aliasOne"
        };
        String[] attrValues =
        {
                deviceRole, wwnn, cert.getAlias()
        };
        // attrType and attrValues are parallel arrays: the name at each index pairs with the value
        // at the same index, so they must keep the same length and order.
        boolean result = deviceService.addDevice(null, cert.getAlias(), deviceType, attrType, attrValues);

        // A false result is not reported to the caller; the certificate has already been accepted
        // by this point.
        if (result)
        {
            debug.trace("console", CLASS_NAME, "acceptPendingClientCertAndCreateDevice",
                    "Device added successfully");
        }
    }

    /**
     * 
     * @param certUUID
     */
    @Override
    public void rejectPendingClientCert(String certUUID) throws KLMException
    {
        configService.rejectPendingClientCert(null, certUUID);
    }

    /**
     * 
     * @param certUUID
     * @return
     * @throws KLMException
     */
    @Override
    public X509Certificate fetchClientX509Cert(String certUUID) throws KLMException
    {
        return configService.fetchClientX509Cert(null, certUUID);
    }

    /**
     * Creates a device group and a KMIP client for the certificate, rolling
     * back on failure.
     * 
     * @return 0 on success, -1 if the group exists or creation failed, -2 if
     *         the certificate is not found
     */

    private int createClientandDeviceGroup(String alias, String uuid)
    {
        final String METHOD_NAME = "createClientandDeviceGroup";
        KLMDeviceType createdDevice = null;
        KLMClient createdClient = null;
        // Group lookup and creation both use the upper-cased alias, so aliases that differ only in
        // case map to the same group, and the second one gets -1.
        String name = alias.toUpperCase();
        try
        {
            // check if deviceType is already created
            KLMDeviceType deviceType = deviceService.lookupDeviceType(null, name);
            if (deviceType != null)
                return -1; // device group with same name exists on the server
        }
        catch (KLMException e)
        {
            // Only a CTGKM1100E failure lets creation go on; any other lookup exception gives -1
            // before anything is created.
            if (!e.getMessage().contains("CTGKM1100E"))
            { // 1100E means device not found exception
                debug.trace("server", CLASS_NAME, METHOD_NAME, e);
                return -1; // any other exception
            }
        }

        // no entry found, proceed
        try
        {

            // The UUID is passed to the alias lookup. A null result gives -2 before any group or
            // client is created, so nothing needs rolling back.
            KLMCertificate certificate = APIUtil.getDataStore().getCertificateMaterialByAlias(uuid);
            // check if certificate uuid exists in DB.

            if (certificate == null)
            {
                return -2;
            }

            // create device
            KLMDeviceType deviceType = new KLMDeviceType();
            // This stores the constant's ordinal(), its position in the enum, so reordering
            // BaseDeviceFamily constants would change the stored family value.
            deviceType.setBaseDeviceFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal());
            deviceType.setName(name);
            deviceType.setRoleName(name);
            deviceType.setDeviceGroupTypeName(KLMDeviceType.DeviceGroupTypes.CLIENT.name());

            DeviceMetadata deviceCreds = new DeviceMetadata();
            deviceCreds.setDeviceGroupFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName());
            deviceCreds.setDeviceGroupType(KLMDeviceType.DeviceGroupTypes.CLIENT.name());
            // This is the only call here with a real session; it carries the GENERIC family and
            // CLIENT group type metadata for the new device type.
            KMIPUserSession session = new KMIPUserSession();
            session.setCreds(deviceCreds);
            createdDevice = deviceService.createDeviceType(session, deviceType);

            // create the client and link it to the certificate
            ClientService clientSvc = ServiceFactory.getClientService();

            KLMClient client = new KLMClient();
            client.setName(createdDevice.getName());
            client.setType(KLMClient.TYPE_KMIP);
            client.setDeviceTypeUUID(deviceType.getInstanceId());

            createdClient = clientSvc.addClient(client);

            KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
            clientKeyCertRelation.setClientUUID(client.getUuid());
            clientKeyCertRelation.setKeyCertUUID(uuid);

            // The certificate's signature bytes are hashed with SHA-256, which gives a 32-byte
            // value, and stored on the client-to-certificate relation.
            byte[] certHash = new Crypto().calculateHashValue(certificate.getCertificateMaterial().getSignature(),
                    "SHA256");

            clientKeyCertRelation.setKeyCertHash(certHash);

            clientSvc.addClientKeyCertRelation(clientKeyCertRelation);
        }
        catch (KLMException e)
        {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            try
            {
                // rollback
                if (createdDevice != null)
                {
                    deviceService.deleteDeviceType(null, createdDevice.getInstanceId(), true);
                }
                if (createdClient != null)
                {
                    clientService.deleteClient(createdClient.getUuid());
                }
            }
            catch (KLMException e1)
            {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "Failed in rollback" + e1);
            }

            return -1;
        }
        return 0;
    }

}
