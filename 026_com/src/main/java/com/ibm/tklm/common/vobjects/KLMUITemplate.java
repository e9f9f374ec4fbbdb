/*
 * Describes a UI template as a name, version, application name and a map of per-attribute settings
 * (enabled, visible, default value) keyed by lowercased attribute name. Names are lowercased both
 * when an AttributeDefinition is named and when a lookup is made, so getIsEnabled("Foo") finds an
 * entry named "FOO". The per-attribute queries all go through getAttributeDefinition and return
 * false or null for unknown names, and getDefaults gathers only the non-null defaults into a new
 * map.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class encapsulates a UI template.
 * 
 */
public class KLMUITemplate implements KLMTemplate {

	/**
	 * Auto generated serial version.
	 */
	private static final long serialVersionUID = -9177419283930032349L;

	/**
	 * Starts at -1 until setVersion is called.
	 */
	private int version = -1;
	private String name;
	private String applicationName;
	/**
	 * Each key is the definition's lowercased name at the moment it was put; calling setName later
	 * on a stored definition does not move it to a new key.
	 */
	private Map<String, AttributeDefinition> attributeDefinitions;

	/**
	 * This class encapsulates the attributes of a template.
	 */
	public static class AttributeDefinition implements Serializable {
		
		private static final long serialVersionUID = -7919487193775051618L;
	
		private String name;
		private boolean enabled;
		private boolean visible;
		private String defaultValue;

		/**
		 * Leaves name and defaultValue null while the attribute starts enabled and visible.
		 */
		public AttributeDefinition() {
			enabled = true;
			visible = true;
		}

		public AttributeDefinition(String name, boolean enabled,
				boolean visible, String defaultValue) {
			// Lowercasing here makes the stored name match both the map key and the lowercased
			// lookups; a null name throws NullPointerException.
			this.name = name.toLowerCase();
			this.enabled = enabled;
			this.visible = visible;
			this.defaultValue = defaultValue;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name.toLowerCase();
		}

		public boolean getIsEnabled() {
			return enabled;
		}

		public void setIsEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean getIsVisible() {
			return visible;
		}

		public void setIsVisible(boolean visible) {
			this.visible = visible;
		}

		public String getDefault() {
			return defaultValue;
		}

		public void setDefault(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		public String toString() {
			return "AttributeDefinition: name=\"" + name + "\", enabled="
					+ enabled + ", visible=" + visible + ", default=\""
					+ defaultValue + "\"";
		}
	}

	/**
	 * Constructor
	 */
	public KLMUITemplate() {
		attributeDefinitions = new HashMap<String, AttributeDefinition>();
	}

	/**
	 * Constructor
	 */
	public KLMUITemplate(Set<AttributeDefinition> attributeDefSet) {
		// Sized to the incoming set; setAttributes then clears and fills the map.
		attributeDefinitions = new HashMap<String, AttributeDefinition>(
				attributeDefSet.size());
		setAttributes(attributeDefSet);
	}

	/**
	 * setName
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * getName
	 */
	public String getName() {
		return name;
	}

	/**
	 * setApplicationName
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * getApplicationName
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * setAttributes
	 */
	public void setAttributes(Set<AttributeDefinition> attributeDefSet) {
		// Clearing first makes this a replacement, not a merge. If two definitions in the set
		// share a lowercased name, the one iterated last wins, and the set's iteration order
		// decides which one that is.
		attributeDefinitions.clear();
		for (AttributeDefinition attrDef : attributeDefSet) {
			setAttributeDefinition(attrDef);
		}
	}

	/**
	 * getAttributeDefinition
	 */
	public AttributeDefinition getAttributeDefinition(String attributeName) {
		// A null attributeName throws NullPointerException here, and so does each query below that
		// calls this.
		return attributeDefinitions.get(attributeName.toLowerCase());
	}

	/**
	 * setAttributeDefinition
	 */
	public void setAttributeDefinition(AttributeDefinition attributeDef) {
		// Replaces any earlier definition with the same lowercased name.
		attributeDefinitions.put(attributeDef.getName(), attributeDef);
	}

	/**
	 * getIsEnabled
	 */
	public boolean getIsEnabled(String attributeName) {
		AttributeDefinition attrDef = getAttributeDefinition(attributeName);
		// An unknown attribute reports false, not the true that a new definition starts with.
		return (attrDef == null ? false : attrDef.getIsEnabled());
	}

	/**
	 * getIsVisible
	 */
	public boolean getIsVisible(String attributeName) {
		AttributeDefinition attrDef = getAttributeDefinition(attributeName);
		return (attrDef == null ? false : attrDef.getIsVisible());
	}

	/**
	 * getDefault
	 */
	public String getDefault(String attributeName) {
		AttributeDefinition attrDef = getAttributeDefinition(attributeName);
		return (attrDef == null ? null : attrDef.getDefault());
	}

	/**
	 * getDefaults
	 */
	public Map<String, String> getDefaults() {
		// Only non-null defaults are copied: definitions a (default "1") and b (default null) give
		// {a=1}. The result is a new map, so changing it leaves the template untouched.
		Map<String, String> defaults = new HashMap<String, String>(
				attributeDefinitions.size());
		for (AttributeDefinition attrDef : attributeDefinitions.values()) {
			String defaultVal = attrDef.getDefault();
			if (defaultVal != null) {
				defaults.put(attrDef.getName(), defaultVal);
			}
		}
		return defaults;
	}

	/**
	 * getVersion
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * setVersion
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Object.toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(256);
		buf.append("KLMUITemplate: name=").append(name).append(", version=")
				.append(version).append(", applicationName=").append(
						applicationName).append("\n");
		// HashMap gives no fixed order, so attribute lines may come out in any order.
		for (AttributeDefinition attrDef : attributeDefinitions.values()) {
			buf.append(attrDef).append("\n");
		}
		return buf.toString();
	}
}
