/*
 * Properties-file implementation of AgentConfig. init finds the install directory by reading
 * SKLM_INSTALL_DIR from sklm.properties under the WAS_HOME environment path. It then loads
 * agentStarter.properties from that directory's agent folder into one Properties object, which get
 * and getSelfInstance read. Loading and get both lock that object, so a reload cannot interleave
 * with a single lookup.
 */
package com.ibm.sklm.agent.config;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AgentConfigImpl extends AgentConfig {

	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = AgentConfigImpl.class.getName();
	private static final String AGENT_ALL_FILE = "/agent/agentStarter.properties";

	private String configFile = null;
	private Properties properties = new Properties();

	@Override
	public void init() throws AgentException {
		debug.entry("all", CLASS_NAME, "init()");
		// Example: with SKLM_INSTALL_DIR=/opt/sklm, the loaded file is
		// /opt/sklm/agent/agentStarter.properties.
		String configFile = getAgentStarterFilePath() + AGENT_ALL_FILE;
		init(configFile);
		debug.exit("all", CLASS_NAME, "init()");
	}

	private void init(String configFile) throws AgentException {
		if (configFile == null) {
			throw new AgentException("Agent config file NULL");
		}
		this.configFile = configFile;
		if (configFile != null) {
			load();
		}
	}

	private void load() throws AgentException {
		File configFileObj = null;
		synchronized (properties) {
			FileInputStream fis = null;
			try {
				debug.trace("all", CLASS_NAME, "load()", configFile);
				configFileObj = new File(configFile);
				fis = SKLMAgentUtil.getPriviledgeFIS(configFileObj);
				// Clearing first makes a repeated init replace the entries rather than merge with
				// them.
				properties.clear();
				properties.load(fis);
			} catch (FileNotFoundException e) {
				debug.trace("all", CLASS_NAME, "load()",
						"AgentConfigImpl.load(), NotFound: " + e.getMessage(),
						e);
				throw new AgentException(e);
			} catch (IOException e) {
				debug.trace("all", CLASS_NAME, "load()",
						"AgentConfigImpl.load(), IO: " + e.getMessage(), e);
				throw new AgentException(e);
			} finally {
				// A failure to close is rethrown too, so load can fail even after the properties
				// were read.
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					debug.trace(
							"all",
							CLASS_NAME,
							"load()",
							"AgentConfigImpl.load() finally{}, IO: "
									+ e.getMessage(), e);
					throw new AgentException(e);
				}
			}
		}
	}
	 private String getAgentStarterFilePath() throws AgentException{
    	String methodName = "getAgentStarterFilePath()";
		debug.entry("all", CLASS_NAME, methodName);
		// The path is built by plain concatenation; for example, WAS_HOME=/opt/was gives
		// /opt/was/properties/sklm.properties. A missing file is reported before any read is
		// tried.
		String configFileLocation = System.getenv("WAS_HOME");
		configFileLocation = configFileLocation+"/properties";
		String agentStarterFileName = configFileLocation + "/sklm.properties" ;
		
		File file = new File(agentStarterFileName);
		if( !file.exists() ) {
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
				debug.trace("all", CLASS_NAME,
						methodName, "error while closing agent properties file stream.");
			}
		}
		// The install directory is returned exactly as stored, checked only for being present.
		if(props.getProperty("SKLM_INSTALL_DIR") == null ) {
			debug.trace("all", CLASS_NAME, "getAgentStarterFilePath()",
					"SKLM Home directory not found");
			throw new AgentException("SKLM Home directory not found");
		}
		debug.exit("all", CLASS_NAME, "getAgentStarterFilePath()");
		return props.getProperty("SKLM_INSTALL_DIR") ;
    }
	@Override
	public Object get(String item) throws AgentException {
		synchronized (properties) {
			// A null key returns null without writing the exit trace.
			if (item == null) {
				return null;
			}
			Object value = null;
			try {
				value = properties.get(item);
				// Keys containing "password" in any letter case, such as PRIMARY_DB_PASSWORD, are
				// looked up but their values are never traced.
				if (item.toLowerCase().indexOf("password") == -1) {
					debug.trace("all", CLASS_NAME, "get(item)", item
							+ " = " + value);
				}
			} catch (NullPointerException e) {
				throw new AgentException(e);
			}
			debug.exit("all", CLASS_NAME, "get(item)");
			// String values are trimmed, so " 50000 " becomes "50000"; other values are returned
			// unchanged.
			return (value instanceof String) ? ((String) value).trim() : value;
		}
	}

	@Override
	public KMTMultiMasterInstance getSelfInstance() {
		// A new object is built on every call from the loaded properties. SELF_DB_PORT and
		// SELF_AGENT_PORT are required; if either is absent, parseInt(null) throws
		// NumberFormatException. SELF_HADR_PORT, SELF_HADR_TYPE and SELF_INSTANCE_TYPE are
		// optional and skipped when missing or empty. The two type values are parsed without
		// trimming, so they must be written without surrounding spaces.
		KMTMultiMasterInstance selfInstance = new KMTMultiMasterInstance();
		selfInstance.setIpHostname(properties
				.getProperty("SELF_IP_HOSTNAME"));
		String hadrPort = properties
				.getProperty("SELF_HADR_PORT");
		if (hadrPort != null && !hadrPort.isEmpty()) {
			selfInstance.setHadrPort(Integer.parseInt(trimmed(hadrPort)));
		}
		selfInstance.setDbName(properties
				.getProperty("SELF_DB_NAME"));
		selfInstance.setDbPort(Integer.parseInt(trimmed(properties
				.getProperty("SELF_DB_PORT"))));
		selfInstance.setAgentPort(Integer.parseInt(trimmed(properties
				.getProperty("SELF_AGENT_PORT"))));
		String hadrType = properties
				.getProperty("SELF_HADR_TYPE");
		if (hadrType != null && !hadrType.isEmpty()) {
			selfInstance.setHadrType(Integer.parseInt(hadrType));
		}
		String instanceType = properties
				.getProperty("SELF_INSTANCE_TYPE");
		if (instanceType != null && !instanceType.isEmpty()) {
			selfInstance.setInstanceType(Integer.parseInt(instanceType));
		}
		return selfInstance;
	}

	/**
	 * Null-safe trim applied before integer parsing.
	 */
	private static String trimmed(String value) {
		return (value == null) ? null : value.trim();
	}
}
