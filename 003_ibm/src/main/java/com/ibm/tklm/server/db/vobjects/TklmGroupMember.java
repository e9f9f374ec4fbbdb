/*
 * A serializable pair of a group id and a member id. Both stay null until set, and toString prints
 * both.
 */
package com.ibm.tklm.server.db.vobjects;

import java.io.Serializable;

public class TklmGroupMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupId;
	private String memberId;

	public TklmGroupMember() {
	}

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

	public String toString() {
		return "TklmGroupMember[groupId=" + groupId + ", memberId=" + memberId + "]";
	}
}
