/*
 * Carries a user group's name, description and default flag with the names of the roles it holds.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user group with the names of its roles. The role list starts empty, so callers can add to it
 * directly.
 */
public class KLMAppUserGroupDetails implements Serializable {

	private static final long serialVersionUID = 3295233917104062696L;

	private String name;
	private String description;
	private boolean isDefault;
	/**
	 * getRoles returns this live list, so added names stay on the object; setRoles swaps in the
	 * caller's list, and passing null makes the getter return null.
	 */
	private List<String> roles = new ArrayList<String>();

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

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}
}
