/*
 * Translates camelCase command keys into KMIP attribute display names, taking each display name
 * from the matching Attribute.Types constant so the two lists stay consistent. A static map built
 * when the class loads backs the lookup, so toAttrName is a single hash lookup.
 */
package com.ibm.tklm.common.vobjects.kmip.enums;

import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.util.HashMap;
import java.util.Map;

public enum AttributeCmdName {	
	
	NAME("name", Attribute.Types.NAME.getName()),
	ALTERNATIVE_NAME("alternativeName", Attribute.Types.ALTERNATIVE_NAME.getName()),
	CRYPTO_PARAMS("cryptoParams", Attribute.Types.CRYPTOGRAPHIC_PARAMETERS.getName()),
	OBJECT_GROUP("objectGroup", Attribute.Types.OBJECT_GROUP.getName()),
	LINK("link", Attribute.Types.LINK.getName()),
	APPLICATION_SPECIFIC_INFORMATION("applicationSpecificInformation", Attribute.Types.APPLICATION_SPECIFIC_INFORMATION.getName()),
	CONTACT_INFORMATION("contactInformation", Attribute.Types.CONTACT_INFORMATION.getName()),
	USAGE_LIMITS("usageLimits", Attribute.Types.USAGE_LIMITS.getName()),
	PROCESS_START_DATE("processStartDate", Attribute.Types.PROCESS_START_DATE.getName()),
	PROTECT_STOP_DATE("protectStopDate", Attribute.Types.PROTECT_STOP_DATE.getName()),
	/**
	 * The key is singular while the display name is plural: "customAttribute" maps to "Custom
	 * Attributes".
	 */
	CUSTOM_ATTRIBUTES("customAttribute", Attribute.Types.CUSTOM_ATTRIBUTES.getName());
	
	private String cmdName;
	private String attrName;

	private static Map<String,String> namesMap;

	// setup a map lookup
	static {
		namesMap = new HashMap<String,String>(AttributeCmdName.values().length);
		for (AttributeCmdName attr : AttributeCmdName.values()) {
			namesMap.put(attr.cmdName(), attr.attrName());
		}
	}

	private AttributeCmdName(String cmdName, String attrName){
		this.cmdName = cmdName;
		this.attrName = attrName;
	}
	
	public String cmdName(){
		return this.cmdName;
	}
	
	public String attrName(){
		return this.attrName;
	}

	/**
	 * Exact, case-sensitive match: "usageLimits" gives "Usage Limits", while "UsageLimits", an
	 * unlisted key or null gives null.
	 */
	public static String toAttrName(String name){
	
		return namesMap.get(name);
	}

}
