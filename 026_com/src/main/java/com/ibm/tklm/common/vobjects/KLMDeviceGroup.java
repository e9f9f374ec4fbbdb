/*
 * Models a group of devices on top of KLMGroup by adding a collection of member device UUIDs
 * beside the inherited sub-group list. The two short constructors fix the group type to the DEVICE
 * group type, while the two full constructors take the type from the caller. Collections are
 * stored by reference and not copied, so later changes the caller makes show through the getters.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * Device group, which may include devices and sub-groups 
 * 
 */
public class KLMDeviceGroup extends KLMGroup implements Serializable {
    private static final long serialVersionUID = 5455421832001944248L;
    /**
     * Creates a device group with the given UUID
     * 
     * @param pUuid
     *            group UUID
     */
    public KLMDeviceGroup(String pUuid) {
        this.uuid = pUuid;
        this.type = KLMGroup.GROUP_TYPE.DEVICE.getGroupType();
    }

    /**
     * Empty constructor.
     */
    public KLMDeviceGroup() {
        this.type = KLMGroup.GROUP_TYPE.DEVICE.getGroupType();
    }
    
    public KLMDeviceGroup(String pUuid, Date pInitializationDate,
                          Date pActivationDate,
                          int pActiveStateDuration,
                          Collection<String> pKlmDeviceUuids,
                          Collection<String> pKlmGroupUuids,
                          int pType,
                          String pName
                          ) {
        this.uuid = pUuid;
        this.initializationDate = pInitializationDate;
        this.activationDate = pActivationDate;
        this.activeStateDuration = pActiveStateDuration;
        this.deviceIDs = pKlmDeviceUuids;
        this.subGroupIDs = pKlmGroupUuids;
        // pType replaces the DEVICE type that the short constructors set, so callers must pass the
        // matching value themselves.
        this.type = pType;
        this.groupName = pName;
    }

    public KLMDeviceGroup(Date pInitializationDate,
                          Date pActivationDate,
                          int pActiveStateDuration,
                          Collection<String> pKlmDeviceUuids,
                          Collection<String> pKlmGroupUuids,
                          int pType,
                          String pActiveKeyAlias,
                          String pName
                          ) {
        // This constructor does not assign uuid; only the date, duration, collection, type and
        // name arguments are copied into fields.
        this.initializationDate = pInitializationDate;
        this.activationDate = pActivationDate;
        this.activeStateDuration = pActiveStateDuration;
        this.deviceIDs = pKlmDeviceUuids;
        this.subGroupIDs = pKlmGroupUuids;
        this.type = pType;
        this.groupName = pName;
    }
    
    /**
     * Member device UUIDs. The field is null until a constructor or setDeviceIDs fills it, so
     * callers of getDeviceIDs must handle null.
     */
    private Collection<String> deviceIDs = null;

    /**
     * get device set
     * 
     * @return device set
     */
    public Collection<String> getDeviceIDs() {
        return deviceIDs;
    }

    /**
     * set device set
     * 
     * @param pDeviceIds
     *            device set
     */
    public void setDeviceIDs(Collection<String> pDeviceIds) {
        this.deviceIDs = pDeviceIds;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("KLMDeviceGroup [");
        sb.append(super.toString());
        // A null device set is skipped entirely. Otherwise the count and the collection's own
        // toString are appended after the inherited text.
        if (null != deviceIDs) {
            sb.append("\n deviceIDs size = " + deviceIDs.size());
            sb.append(": ").append(this.deviceIDs.toString());
        }
        return sb.toString();
    }
}
