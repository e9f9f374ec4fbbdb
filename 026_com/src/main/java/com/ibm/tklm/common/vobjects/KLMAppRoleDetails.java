/*
 * Carries a role's name, description and default flag with the users and groups that hold it, each
 * listed as a KLMNameDescription.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.List;

/**
 * A role with the users and the groups it is assigned to.
 */
public class KLMAppRoleDetails implements Serializable {

	private static final long serialVersionUID = 2207386891696523545L;

	private String name;
	private String description;
	private boolean isDefault;
	private List<KLMNameDescription> users;
	/**
	 * Both lists stay null until set, unlike KLMAppUserDetails, so readers must check for null.
	 * Their elements sort by name, so Collections.sort orders them alphabetically.
	 */
	private List<KLMNameDescription> groups;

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

	public List<KLMNameDescription> getUsers() {
		return users;
	}

	public void setUsers(List<KLMNameDescription> users) {
		this.users = users;
	}

	public List<KLMNameDescription> getGroups() {
		return groups;
	}

	public void setGroups(List<KLMNameDescription> groups) {
		this.groups = groups;
	}
}
