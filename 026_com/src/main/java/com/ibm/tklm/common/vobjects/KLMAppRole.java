/*
 * Holds one application role: its UUID, name, description and default flag.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * An application role as stored in KMT_APP_ROLE.
 */
public class KLMAppRole implements Serializable {

	private static final long serialVersionUID = 7333897779920127238L;

	private String UUID;
	private String name;
	private String description;
	/**
	 * Reached through getIsDefault and setIsDefault, so bean tools see a property named isDefault;
	 * it is false until set.
	 */
	private boolean isDefault;

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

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
}
