// Stand-in for the application server's configuration object name helper. A configuration object
// name carries its type in the key "_Websphere_Config_Data_Type" of the domain "Websphere".
package com.ibm.websphere.management.configservice;

import java.util.Hashtable;

import javax.management.AttributeList;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ConfigServiceHelper {

	static final String DOMAIN = "Websphere";
	static final String TYPE_KEY = "_Websphere_Config_Data_Type";

	private ConfigServiceHelper() {
	}

	/**
	 * A pattern matching every configuration object of the given type; the template's attributes
	 * are not part of the name.
	 */
	public static ObjectName createObjectName(AttributeList template, String type) {
		Hashtable<String, String> keys = new Hashtable<String, String>();
		keys.put(TYPE_KEY, type);
		try {
			return ObjectName.getInstance(new ObjectName(DOMAIN, keys).getCanonicalName() + ",*");
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(type, e);
		}
	}

	public static String getConfigDataType(ObjectName configObject) {
		return configObject.getKeyProperty(TYPE_KEY);
	}
}
