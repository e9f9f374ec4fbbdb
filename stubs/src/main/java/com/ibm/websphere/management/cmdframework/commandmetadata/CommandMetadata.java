// Stand-in for the application server's admin command framework: the description of a command,
// its name and the parameters it takes, each required or optional.
package com.ibm.websphere.management.cmdframework.commandmetadata;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	/** parameter name -> required */
	private final Map<String, Boolean> parameters = new LinkedHashMap<String, Boolean>();

	public CommandMetadata(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addParameter(String parameterName, boolean required) {
		parameters.put(parameterName, Boolean.valueOf(required));
	}

	/** Declared parameters in declaration order, each mapped to whether it is required. */
	public Map<String, Boolean> getParameters() {
		return Collections.unmodifiableMap(parameters);
	}
}
