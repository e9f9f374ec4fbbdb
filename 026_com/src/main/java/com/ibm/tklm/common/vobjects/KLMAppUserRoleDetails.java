/*
 * Describes one role held by a user: its name, description and default flag, plus how it was
 * assigned.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * One role held by a user. The role assignment is "user" for a direct role and "group" for a
 * role held through the group named by groupName.
 */
public class KLMAppUserRoleDetails implements Serializable {

	private static final long serialVersionUID = -7351907270905631182L;

	private String name;
	private String description;
	private boolean isDefault;
	/**
	 * Holds "user" or "group" as the class comment describes; this class itself does not check the
	 * value.
	 */
	private String roleAssignment;
	/**
	 * Meaningful only when roleAssignment is "group"; otherwise it stays null unless set.
	 */
	private String groupName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getRoleAssignment() {
		return roleAssignment;
	}

	public void setRoleAssignment(String roleAssignment) {
		this.roleAssignment = roleAssignment;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
