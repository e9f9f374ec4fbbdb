/*
 * Carries a user group's name, description and default flag with its member user names and its
 * roles as name and description pairs.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.List;

/**
 * A user group with its member users and its roles.
 */
public class KLMAppUserGroupProfile implements Serializable {

	private static final long serialVersionUID = 8467813143251269451L;

	private String name;
	private String description;
	private boolean isDefault;
	private List<String> users;
	/**
	 * Users and roles stay null until set. The roles are KLMNameDescription items, so
	 * Collections.sort orders them by name.
	 */
	private List<KLMNameDescription> roles;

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

	public List<String> getUsers() {
		return users;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}

	public List<KLMNameDescription> getRoles() {
		return roles;
	}

	public void setRoles(List<KLMNameDescription> roles) {
		this.roles = roles;
	}
}
