package com.ibm.tklm.server.api;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;

import java.util.Collection;

/**
 * Enforces the rules for a device group holding at most two devices, one Owner and one Partner.
 * Each device's role is read from its description.
 */
public class P2PPolicyProcessor {

    private DeviceService deviceService;
    private KeyGroupService keyGroupService;
    private PropertyResource resource;

    private static final String P2P_PEER = "Partner";
    private static final String P2P_OWNER = "Owner";

    public P2PPolicyProcessor() throws KLMException {
        deviceService = ServiceFactory.getDeviceService();
        keyGroupService = ServiceFactory.getKeyGroupService();
        resource = new PropertyResource("com.ibm.tklm.messages.");
    }

    /**
     * Field initializers run before the constructor body, so debug and CLASS_NAME are already set
     * there.
     */
    private final String CLASS_NAME = getClass().getName();
    protected KMSDebug debug = KMSDebug.getDebug();

    /**
     * This method will process the policy with all required pre-device group
     * creation rules
     * 
     * @param aUserSession
     * @param deviceType
     * @param clientType
     * @throws KLMException
     */
    public void preDeviceGroupCreationRules(KLMUserSession aUserSession, String deviceType,
            String clientType) throws KLMException {
        String METHOD_NAME = "preDeviceGroupCreationRules";

        // Accepts only Owner or Partner, in any letter case. A null clientType throws
        // NullPointerException. The check runs before the entry trace, so a rejected call leaves
        // no trace.
        if (!clientType.equalsIgnoreCase(P2P_OWNER) && !clientType.equalsIgnoreCase(P2P_PEER)) {
            throw new KLMException("CTGKM3276E", new Object[] { clientType }, null);
        }

        debug.entry("klmapi", CLASS_NAME, METHOD_NAME);

    }

    /**
     * This method will process the policy with all required post-device group
     * creation rules
     * 
     * @throws KLMException
     */
    public void postDeviceGroupCreationRules() throws KLMException {
        String METHOD_NAME = "postDeviceGroupCreationRules";

        debug.entry("klmapi", CLASS_NAME, METHOD_NAME);

    }

    /**
     * This method return true if symmteric keys are added in the key store.
     * 
     * @param deviceType
     * @param keyStorename
     * @return true if a symmetric key is found
     * @throws KLMException
     */
    public boolean areKeysAddedInGroup(int deviceType, String keyStorename)
            throws KLMException {
        String METHOD_NAME = "areKeysAddedInGroup";
        boolean result = false;

        // Stops at the first key whose type is SYMMETRIC_KEY in any letter case. A null key
        // collection yields false.
        debug.entry("klmapi", CLASS_NAME, "areKeysAddedInGroup");

        Collection<KLMKey> keys = keyGroupService.getKeyMaterialByDeviceType(keyStorename,
                deviceType);
        debug.trace("server", CLASS_NAME, METHOD_NAME, "Keys are : " + keys);

        if (keys != null) {
            for (KLMKey key : keys) {
                if (key.getType().equalsIgnoreCase("SYMMETRIC_KEY")) {
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "Found Symmetric Keys in Device Group "
                            + deviceType);
                    result = true;
                    break;
                }
            }
        }
        debug.exit("klmapi", CLASS_NAME, "areKeysAddedInGroup");

        return result;
    }

    /**
     * This method will process the policy with all required pre-device addition
     * rules
     * 
     * @param aUserSession
     * @param deviceType
     * @param clientType
     * @param peerWWNN
     * @throws KLMException
     */
    public void preDeviceAdditionRules(KLMUserSession aUserSession, String deviceType,
            String clientType, String peerWWNN) throws KLMException {
        String METHOD_NAME = "preDeviceAdditionRules";

        debug.entry("klmapi", CLASS_NAME, METHOD_NAME);

        Collection<KLMDevice> devices = deviceService.listDevices(aUserSession, deviceType);

        // This duplicate check is skipped when no peer WWNN is given. It runs before the client
        // type check, so a repeated partner WWNN is the error reported first.
        if (peerWWNN != null) {
            for (KLMDevice device : devices) {
                String clientTypeStr = device.getDescription();
                if (clientTypeStr.equalsIgnoreCase(P2P_PEER)
                        && peerWWNN.equalsIgnoreCase(device.getWwn())) {
                    String msg = resource.getFormattedString("CTGKM3280E", new Object[] { peerWWNN,
                            deviceType });
                    debug.exit("server", CLASS_NAME, METHOD_NAME, msg);
                    throw new KLMException("CTGKM3280E", new Object[] { peerWWNN, deviceType });
                }
            }
        }

        if (!clientType.equalsIgnoreCase(P2P_OWNER) && !clientType.equalsIgnoreCase(P2P_PEER)) {
            throw new KLMException("CTGKM3276E", new Object[] { clientType }, null);
        }

        // Example: a group that already holds an Owner and a Partner rejects any third device here
        // with CTGKM3256E.
        if (devices != null && devices.size() == 2) {
            String msg = resource.getFormattedString("CTGKM3256E", new Object[] { deviceType });
            debug.exit("server", CLASS_NAME, METHOD_NAME, msg);
            throw new KLMException("CTGKM3256E", new Object[] { deviceType }, null);
        }

        // Example: with only an Owner present, adding another Owner (in any letter case) fails
        // with CTGKM3257E, while adding a Partner passes.
        for (KLMDevice device : devices) {
            String clientTypeStr = device.getDescription();
            if (clientTypeStr.equalsIgnoreCase(clientType)) {
                String msg = resource.getFormattedString("CTGKM3257E",
                        new Object[] { clientTypeStr });
                debug.exit("server", CLASS_NAME, METHOD_NAME, msg);
                throw new KLMException("CTGKM3257E", new Object[] { clientTypeStr }, null);
            }
        }
        debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
    }

    /**
     * This method will process the policy with all required post-device addition
     * rules
     * 
     * @throws KLMException
     */
    public void postDeviceAdditionRules() throws KLMException {
        String METHOD_NAME = "postDeviceAdditionRules";
        debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
    }

    /**
     * This method will process the policy with all required pre-device
     * modification rules
     * 
     * @throws KLMException
     */
    public void preDeviceModificationRules() throws KLMException {
        String METHOD_NAME = "preDeviceModificationRules";
        debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
    }

    /**
     * This method will process the policy with all required post-device
     * modification rules
     * 
     * @throws KLMException
     */
    public void postDeviceModificationRules() throws KLMException {
        String METHOD_NAME = "postDeviceModificationRules";
        debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
    }

    /**
     * Scans every device without stopping early. An empty group yields false.
     */
    public boolean isOwnerExist(KLMUserSession aUserSession, String type) throws KLMException {
        boolean result = false;
        Collection<KLMDevice> devices = deviceService.listDevices(aUserSession, type);

        for (KLMDevice device : devices) {
            String clientTypeStr = device.getDescription();
            if (clientTypeStr.equalsIgnoreCase(P2P_OWNER)) {
                result = true;
            }
        }
        return result;
    }

}
