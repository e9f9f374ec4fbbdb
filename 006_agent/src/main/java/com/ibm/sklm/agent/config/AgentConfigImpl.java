/*
 * Loads the agent's settings from a properties file and serves single values from it. init first
 * reads SKLM_INSTALL_DIR from $WAS_HOME/properties/sklm.properties. It then loads <install
 * dir>/agent/agentStarter.properties into p. Both load and get lock on p, so a reload never
 * interleaves with a lookup. Every call to init clears and refills the same Properties object.
 */
package com.ibm.sklm.agent.config;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AgentConfigImpl extends AgentConfig {
	private static AgentLogger debug = AgentLogger.getInstance();
	// The classname which will be printed in the logs
	private static final String CLASS_NAME = AgentConfigImpl.class
			.getName();
	/**
	 * Appended to the SKLM_INSTALL_DIR value to form the settings file path.
	 */
	private static final String AGENT_ALL_FILE = "/agent/agentStarter.properties";
	private String configFile = null;
	private Properties p = new Properties();

	public AgentConfigImpl() {
		/* Do nothing. */
	}

	@Override
	public void init() throws AgentException {
		debug.entry("all", CLASS_NAME, "init()");
		// This local shadows the configFile field. init(String) copies it into the field that
		// load() reads.
		String configFile = getAgentStarterFilePath() + AGENT_ALL_FILE;
		init(configFile);
		debug.exit("all", CLASS_NAME, "init()");
	}

	private void init(String configFile) throws AgentException {
		if (configFile == null) {
			throw new AgentException("Agent config file NULL");
		}
		this.configFile = configFile;
		if (this.configFile != null) {
			load();
		}
	}

	private void load() throws AgentException {
		synchronized (p) {
			FileInputStream fis = null;
			try {
				debug.trace("all", CLASS_NAME, "load()", configFile);
				fis = new FileInputStream(configFile);
				// The old entries are cleared only after the file has opened, so a missing file
				// leaves the previous values in place.
				p.clear();
				p.load(fis);
			} catch (FileNotFoundException e) {
				debug.trace("all", CLASS_NAME, "load()","AgentConfigImpl.load(), NotFound: "
										+ e.getMessage(), e);
				throw new AgentException(e);
			} catch (IOException e) {
				debug.trace("all", CLASS_NAME, "load()","AgentConfigImpl.load(), IO: "
										+ e.getMessage(), e);
				throw new AgentException(e);
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					debug.trace("all", CLASS_NAME, "load()", "AgentConfigImpl.load() finally{}, IO: "
											+ e.getMessage(), e);
					// A failed close is rethrown here, unlike in getAgentStarterFilePath, where it
					// is only traced.
					throw new AgentException(e);
				}
			}
		}
	}
	
	/**
	 * Reads the SKLM install directory from the server config file under WAS_HOME/properties.
	 */
	private String getAgentStarterFilePath() throws AgentException {
		final String methodName = "getAgentStarterFilePath()";
		debug.entry("all", CLASS_NAME, methodName);
		
		// If WAS_HOME is unset, the string becomes "null/properties". The existence check below
		// then throws unless such a path exists.
		String configFileLocation = System.getenv("WAS_HOME");
		configFileLocation = configFileLocation + "/properties";
		
		String agentStarterFileName = configFileLocation + "/sklm.properties";
				
		File file = new File(agentStarterFileName);
		if(!file.exists()){
			debug.trace("all", CLASS_NAME, "getAgentStarterFilePath()",
					"SKLM Server Config file does not exist");
			throw new AgentException("SKLM Server Config file does not exist");
		}		
		InputStream inStream = null;
		Properties props = new Properties();
		try {
			inStream = new FileInputStream(agentStarterFileName);
			props.load(inStream);
		} catch (IOException e) {
			throw new AgentException(e);
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				debug.trace("all", CLASS_NAME, methodName,
						"error while closing agent properties file stream.");
			}
		}
		
		// A key that is present but empty passes this check and yields an empty install dir.
		if (props.getProperty("SKLM_INSTALL_DIR") == null) {
			debug.trace("all", CLASS_NAME, "getAgentStarterFilePath()",
					"SKLM Home directory not found");
			throw new AgentException("SKLM Home directory not found");
		}	
		debug.exit("all", CLASS_NAME, "getAgentStarterFilePath()");
		return props.getProperty("SKLM_INSTALL_DIR");
	}

	@Override
	public Object get(String item) throws AgentException {
		synchronized (p) {
			if (item == null) {
				return null;
			}
			Object value = null;
			try {
				value = p.get(item);
				if (item.toLowerCase().indexOf("password") == -1) {
					debug.trace("all", CLASS_NAME, "get(item)", item+" = "+value);
				}
			} catch (NullPointerException e) {
				throw new AgentException(e);
			}
			debug.exit("all", CLASS_NAME, "get(item)");
			if (value instanceof String) {
				return ((String) value).trim();
			}
			return value;
		}
	}

}
