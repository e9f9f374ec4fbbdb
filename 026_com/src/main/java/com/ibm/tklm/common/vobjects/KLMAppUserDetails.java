/*
 * Carries a user's login name, display name and default flag with plain name lists of its groups
 * and roles.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user with the names of its groups and roles. Both lists start empty, so callers can add
 * to them directly.
 */
public class KLMAppUserDetails implements Serializable {

	private static final long serialVersionUID = -8930463963876244765L;

	private String name;
	private String displayName;
	private boolean isDefault;
	/**
	 * The getters return these live lists, so adding to a returned list changes this object. A
	 * setter replaces the list, and passing null makes the getter return null.
	 */
	private List<String> groups = new ArrayList<String>();
	private List<String> roles = new ArrayList<String>();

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

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}
}
