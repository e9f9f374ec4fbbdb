/*
 * Holds a name with its description and default flag. Its natural ordering uses only the name, so
 * lists of these sort alphabetically with Collections.sort.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * A name with its description and default flag. Instances sort by name.
 */
public class KLMNameDescription implements Serializable, Comparable<KLMNameDescription> {

	private static final long serialVersionUID = 7796879759653072699L;

	private String name;
	private String description;
	/**
	 * Reached through getIsDefault and setIsDefault, so bean tools see a property named isDefault.
	 */
	private boolean isDefault;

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

	/**
	 * Orders by name; a null name sorts first.
	 */
	public int compareTo(KLMNameDescription other) {
		// Two null names compare equal. For example, names null, "b" and "a" sort as null, "a",
		// "b".
		if (name == null) {
			return (other.name == null) ? 0 : -1;
		}
		// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha". Description and
		// default flag play no part, so equal names compare as 0.
		return (other.name == null) ? 1 : name.compareTo(other.name);
	}

}
