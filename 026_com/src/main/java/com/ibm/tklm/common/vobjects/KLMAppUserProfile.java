/*
 * Carries a user's names and default flag with full group details and one role entry per role
 * held.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.List;

/**
 * A user with its groups and its roles.
 */
public class KLMAppUserProfile implements Serializable {

	private static final long serialVersionUID = -2383485200146814975L;

	private String name;
	private String displayName;
	private boolean isDefault;
	private List<KLMAppUserGroupDetails> groups;
	/**
	 * A role that reaches the user both directly and through a group can appear as separate
	 * entries told apart by their assignment. Both lists stay null until set.
	 */
	private List<KLMAppUserRoleDetails> roles;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public List<KLMAppUserGroupDetails> getGroups() {
		return groups;
	}

	public void setGroups(List<KLMAppUserGroupDetails> groups) {
		this.groups = groups;
	}

	public List<KLMAppUserRoleDetails> getRoles() {
		return roles;
	}

	public void setRoles(List<KLMAppUserRoleDetails> roles) {
		this.roles = roles;
	}
}
