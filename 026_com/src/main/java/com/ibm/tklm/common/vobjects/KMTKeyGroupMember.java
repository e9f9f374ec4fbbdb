/*
 * Links one member, by ID, to one key group by ID, with a numeric code for the member's kind.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * Membership of one key or certificate in a key group.
 */
public class KMTKeyGroupMember implements Serializable {

	private static final long serialVersionUID = 2048661660742909240L;

	private String groupId;
	private String memberId;
	/**
	 * An int code whose values are set by callers; this class does not check them and it is 0
	 * until set.
	 */
	private int memberType;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public int getMemberType() {
		return memberType;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}
}
