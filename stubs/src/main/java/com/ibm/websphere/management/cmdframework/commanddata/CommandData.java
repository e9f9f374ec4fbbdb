// Stand-in for the application server's admin command framework: a command in transportable
// form, its metadata plus the parameter values set so far.
package com.ibm.websphere.management.cmdframework.commanddata;

import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final CommandMetadata metadata;
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	public CommandData(CommandMetadata metadata) {
		this.metadata = metadata;
	}

	public String getName() {
		return metadata.getName();
	}

	public CommandMetadata getCommandMetadata() {
		return metadata;
	}

	/** The parameter values, name -> value; the map is live, so values are put into it. */
	public Map<String, Object> getParameters() {
		return parameters;
	}
}
