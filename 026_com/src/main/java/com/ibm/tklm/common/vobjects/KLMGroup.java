/*
 * Represents a group of keys or devices, with a name, type code, activation dates, subgroup IDs
 * and version, all set and read through plain accessors. Two nested enums translate between
 * integer codes, such as the one held in type, and display names: GROUP_TYPE for the group itself
 * and MEMBER_TYPE for what a group contains. Their lookups compare explicit codes rather than
 * ordinals and return null or "unknown" for codes they do not recognise. equals and hashCode are
 * not overridden, so instances compare by identity.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public class KLMGroup implements Serializable {

    private static final long serialVersionUID = -8603555788417440472L;

    /**
     * Codes are explicit and start at 1, so KEY has code 1 though its ordinal is 0;
     * getGroupTypeVal(1) returns KEY and getGroupTypeVal(3) returns null.
     */
    public enum GROUP_TYPE {
        KEY(1, "KEY"), DEVICE(2, "DEVICE");
        private final int groupType;
        private final String groupTypeName;

        GROUP_TYPE(int groupType, String groupTypeName) {
            this.groupType = groupType;
            this.groupTypeName = groupTypeName;
        }

        public int getGroupType() {
            return this.groupType;
        }

        public String getGroupTypeName() {
            return this.groupTypeName;
        }

        public static GROUP_TYPE getGroupTypeVal(int type) {
            if (type == GROUP_TYPE.KEY.groupType) {
                return GROUP_TYPE.KEY;
            } else if (type == GROUP_TYPE.DEVICE.groupType) {
                return GROUP_TYPE.DEVICE;
            } else {
                return null;
            }
        }
        
        /**
         * Unlike getGroupTypeVal, an unmatched code such as the default -1 gives the string
         * "unknown" instead of null.
         */
        public static String getGroupTypeName(int type) {
            if (type == GROUP_TYPE.KEY.groupType) {
                return GROUP_TYPE.KEY.groupTypeName;
            } else if (type == GROUP_TYPE.DEVICE.groupType) {
            	return GROUP_TYPE.DEVICE.groupTypeName;
            } else {
                return "unknown";
            }
        }
    }
    
    /**
     * Codes run from 0 to 3; CERTIFICATE reports the name "CERT" rather than its constant name,
     * and getMemberTypeName gives "unknown" for any other code.
     */
    public enum MEMBER_TYPE {
        GROUP(0, "GROUP"), KEY(1, "KEY"), CERTIFICATE(2, "CERT"), DEVICE(3, "DEVICE");
        private final int memberType;
        private final String memberTypeName;

        MEMBER_TYPE(int memberType, String memberTypeName) {
            this.memberType = memberType;
            this.memberTypeName = memberTypeName;
        }

        public int getMemberType() {
            return this.memberType;
        }

        public String getMemberTypeName() {
            return this.memberTypeName;
        }

        public static String getMemberTypeName(int type) {
            if (type == MEMBER_TYPE.GROUP.memberType) {
                return MEMBER_TYPE.GROUP.memberTypeName;
            } else if (type == MEMBER_TYPE.KEY.memberType) {
                return MEMBER_TYPE.KEY.memberTypeName;
            } else if(type == MEMBER_TYPE.CERTIFICATE.memberType){
                return MEMBER_TYPE.CERTIFICATE.memberTypeName;
            } else if(type == MEMBER_TYPE.DEVICE.memberType){
                return MEMBER_TYPE.DEVICE.memberTypeName;
            }else {
                return "unknown";
            }
        }
    }

    protected String uuid;
    protected Date initializationDate;
    protected Date activationDate;
    protected int activeStateDuration;
    /**
     * -1 until set; this field is private while the others are protected, so subclasses can reach
     * it only through its accessors.
     */
    private int deviceType = -1;
    protected String groupName;
    /**
     * -1 until set; the setter stores any int, and the GROUP_TYPE lookups map -1 to null or
     * "unknown".
     */
    protected int type = -1;
    protected Collection<String> subGroupIDs;
    protected int version = -1;

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public int getActiveStateDuration() {
        return activeStateDuration;
    }

    public void setActiveStateDuration(int activeStateDuration) {
        this.activeStateDuration = activeStateDuration;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Date getInitializationDate() {
        return initializationDate;
    }

    public void setInitializationDate(Date initializationDate) {
        this.initializationDate = initializationDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns the stored collection itself, so changes made through the returned reference alter
     * this group's subgroups; the setter likewise keeps the caller's collection rather than its
     * own.
     */
    public Collection<String> getSubGroups() {
        return subGroupIDs;
    }

    public void setSubGroups(Collection<String> subGroups) {
        this.subGroupIDs = subGroups;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
    
    /**
     * Lists one field per line, with a leading newline and no class name; the subgroup count and
     * contents appear only when subGroupIDs is non-null.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n uuid = " + this.uuid);
        sb.append("\n initializationDate = " + this.initializationDate);
        sb.append("\n activationDate = " + this.activationDate);
        sb.append("\n activeStateDuration = " + this.activeStateDuration);
        sb.append("\n deviceType = " + this.deviceType);
        sb.append("\n groupName = " + this.groupName);
        sb.append("\n type = " + this.type);
        if (this.subGroupIDs != null) {
            sb.append("\n subGroupIDs size = " + this.subGroupIDs.size());
            sb.append(": ").append(this.subGroupIDs.toString());
        }
        sb.append("\n version = " + this.version);

        return sb.toString();
    }

	public int getDeviceType() {
		return deviceType;
	}
	
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
}
