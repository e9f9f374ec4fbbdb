/*
 * A plain bean for one password policy: each field starts null or false and changes only through
 * its setter, with no checks, so a policy read from partial data can hold nulls in any field.
 */
package com.ibm.tklm.password.policy;

import com.ibm.passwordrules.standard.PasswordRulesInfo;

/**
 * One password policy as kept in the policy file: its identity, whether it is enabled, a
 * description and the password rules it applies.
 */
public class PasswordPolicy {

	private String uuid = null;
	private String name = null;
	private String version = null;
	private boolean enabled = false;
	private String description = null;
	/**
	 * Held by reference, so changes made to the object returned by getPasswordRules show in this
	 * policy.
	 */
	private PasswordRulesInfo passwordRules = null;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public PasswordRulesInfo getPasswordRules() {
		return passwordRules;
	}

	public void setPasswordRules(PasswordRulesInfo passwordRules) {
		this.passwordRules = passwordRules;
	}
}
