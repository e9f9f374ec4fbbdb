/*
 * Names shared by PasswordPolicyWriter, which emits them, and PasswordPolicySAXParser, which
 * matches them against local names.
 */
package com.ibm.tklm.password.policy;

class PasswordPolicyXMLTags {
	public static final String PASSWORD_POLICY_ROOT_ELEMENT = "PasswordPolicy";;
	public static final String UUID_ATTRIBUTE = "uuid";
	public static final String NAME_ATTRIBUTE = "name";
	public static final String DESCRIPTION_ELEMENT = "Description";
	public static final String VERSION_ATTRIBUTE = "version";
	public static final String ENABLED_ATTRIBUTE = "enabled";
	public static final String RULES_ELEMENT = "PasswordRules";

}
