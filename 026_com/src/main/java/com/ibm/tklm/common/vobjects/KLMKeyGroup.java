/*
 * Describes a key group: lists of member key ids and certificate ids, the last active member, and
 * two key counts, beside the dates, duration, sub-group ids, type and name inherited from the
 * group base. The no-argument and uuid constructors force the type to the KEY group type. The two
 * full constructors store whatever type the caller passes. The id lists are stored and returned by
 * reference, not copied.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class KLMKeyGroup extends KLMGroup implements Serializable{
	
	private static final long serialVersionUID = 5352369054220358982L;

	private List<String> keyIDs;
	private List<String> certIDs;
	private String lastActiveMember;
	/**
	 * Both counts start at -1 until a setter is called, and toString prints them as they are.
	 */
	private int unusedKeyCount = -1;
	private int keyCount = -1;
	
	
	public KLMKeyGroup(String uuid) {
		super();
		this.uuid = uuid;
		type = GROUP_TYPE.KEY.getGroupType();

	}
	
	public KLMKeyGroup() {
		super();
		type = GROUP_TYPE.KEY.getGroupType();
	}
	public KLMKeyGroup(String uuid, Date initDate, Date activationDate, int activeStateDuration, List<String> keyIDs, 
			List<String> certIDs, List<String> subGroupIDs, int type, String lastActiveMember, String groupName)
	{
		// No explicit super() here, but Java still runs the superclass no-argument constructor
		// before these assignments.
		this.uuid = uuid;
		this.initializationDate = initDate;
		this.activationDate = activationDate;
		this.activeStateDuration = activeStateDuration;
		this.keyIDs = keyIDs;
		this.certIDs = certIDs;
		this.subGroupIDs = subGroupIDs;
		// Unlike the short constructors, the type comes from the caller and is not forced to the
		// KEY group type.
		this.type = type;
		this.lastActiveMember = lastActiveMember;
		this.groupName = groupName;
		
	}
	
	
	public KLMKeyGroup(Date initDate, Date activationDate, int activeStateDuration, List<String> keyIDs, 
			List<String> certIDs, List<String> subGroupIDs, int type, String lastActiveMember, String groupName) {
		super();
		this.initializationDate = initDate;
		this.activationDate = activationDate;
		this.activeStateDuration = activeStateDuration;
		this.keyIDs = keyIDs;
		this.certIDs = certIDs;
		this.subGroupIDs = subGroupIDs;
		this.type = type;
		this.lastActiveMember = lastActiveMember;
		this.groupName = groupName;
	}

	public List<String> getCertIDs() {
		return certIDs;
	}
	
	public void setCertIDs(List<String> certIDs) {
		this.certIDs = certIDs;
	}
	
	public List<String> getKeyIDs() {
		return keyIDs;
	}
	
	public void setKeyIDs(List<String> keyIDs) {
		this.keyIDs = keyIDs;
	}
	
	public String getLastActiveMember() {
		return lastActiveMember;
	}
	
	public void setLastActiveMember(String lastActiveMember) {
		this.lastActiveMember = lastActiveMember;
	}
	
	public int getUnusedKeyCount() {
		return unusedKeyCount;
	}

	public void setUnusedKeyCount(int unusedKeyCount) {
		this.unusedKeyCount = unusedKeyCount;
	}
	
	public int getKeyCount() {
		return keyCount;
	}

	public void setKeyCount(int keyCount) {
		this.keyCount = keyCount;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("KLMKeyGroup [");
		sb.append(super.toString());
		// Each list is printed as its size followed by its elements. Null lists and a null last
		// active member are left out, while the two counts are always printed.
		if (keyIDs != null) {		
			sb.append("\n keyIDs size = " + keyIDs.size());
			sb.append(": ").append(keyIDs.toString());	
		}
		if (certIDs != null) {		
			sb.append("\n certIDs size = " + certIDs.size());
			sb.append(": ").append(certIDs.toString());	
		}
		if (lastActiveMember != null) {
			sb.append("\n last active member: " + lastActiveMember);
		}
		sb.append("\n unused key count = " + unusedKeyCount);
		sb.append("\n key count = " + keyCount);
		return sb.toString();
	}
	
}
