/*
 * Reads the agent's service, primary and standby database settings and keystore password from
 * AgentConfigHelper into shared static fields, checking each with SKLMAgentUtil.validate. The
 * first value that fails stops the run. Once every value passes, it confirms that some database is
 * reachable, trying the primary connection first and then the standby fallback. Every failure is
 * caught and logged inside validate, so the outcome shows only in the trace log and in whichever
 * static fields were filled.
 */
package com.ibm.sklm.agent;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.sql.Connection;

public class SKLMAgentValidator implements SKLMAgentConstants {
	/**
	 * These fields are static, so the values written by validate are shared by every caller. They
	 * are filled in declaration order up to the first value that fails, and any fields already
	 * assigned keep their values after a later check fails.
	 */
	public static String wasHome;
	public static String service;
	public static String primaryDBname;
	public static String primaryDBusername;
	public static String primaryDBpwd;
	public static String primaryDBip;
	public static String primaryDBport;
	public static String standbyDBname;
	public static String standbyDBusername;
	public static String standbyDBpwd;
	public static String standbyDBip;
	public static String standbyDBport;
	public static String keyStorePassword;
	public int returnCode;
	static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = SKLMAgentValidator.class.getName();

	/** local var for a self-reference */
	private static SKLMAgentValidator theInstance;

	/**
	 * default private constructor, any class wishing to use this class should
	 * not attempt to instantiate this class if you do the class internal self
	 * refrence will get reset
	 */
	private SKLMAgentValidator() {
	}

	/**
	 * get an instance of this class, if it isnt already instatiated it will be.
	 * 
	 * returns an instance of this class.
	 */
	public static SKLMAgentValidator getInstance() {

		// The first call creates the object and later calls return the same one; because the
		// constructor is private, this is the only way to get an instance.
		if (theInstance == null)
			theInstance = new SKLMAgentValidator();

		return theInstance;
	}

	/**
	 * Checks run in a fixed order: service; then primary database name, user, password, address
	 * and port; then the same five for the standby; then the keystore password. The second
	 * argument passed to SKLMAgentUtil.validate is the key name that goes with the value. A
	 * rejected value throws an AgentException with a "not found" message.
	 */
	public void validate(AgentConfigHelper agentConfig) {
		try {
			service = agentConfig.getService();
			boolean valid = SKLMAgentUtil.validate(service,
					"SERVICE");
			if (!valid) {
				debug.trace("all", CLASS_NAME, "main",
						"Invalid Service Type.");
				throw new AgentException(
						"Service type not found");
			}
			primaryDBname = agentConfig.getPrimaryDbName();
			valid = SKLMAgentUtil.validate(primaryDBname,
					"PRIMARY_DB_NAME");
			if (!valid) {
				debug.trace("all", CLASS_NAME, "main",
						"Invalid Primary Database Name.");
				throw new AgentException(
						"Primary Database Name not found");
			}
			primaryDBusername = agentConfig.getPrimaryDbUsername();
			valid = SKLMAgentUtil.validate(primaryDBusername,
					"PRIMARY_DB_USERNAME");
			if (!valid) {
				debug.trace("all", CLASS_NAME, "main",
						"Invalid Primary Database Username.");
				throw new AgentException(
						"Primary Database Username not found");
			}
			primaryDBpwd = agentConfig.getPrimaryDbPassword();
			valid = SKLMAgentUtil.validate(primaryDBpwd,
					"PRIMARY_DB_PASSWORD");
			if (!valid) {
				debug.trace("all", CLASS_NAME, "main",
						"Invalid Primary Database Password.");
				throw new AgentException(
						"Primary Database password not found");
			}
			primaryDBip = agentConfig.getPrimaryDbIp();
			valid = SKLMAgentUtil.validate(primaryDBip,
					"PRIMARY_DB_IP");
			if (!valid) {
				debug.trace("all", CLASS_NAME, "main",
						"Invalid Database IP Address");
				throw new AgentException(
						"Primary Database IP Address not found");
			}
			primaryDBport = agentConfig.getPrimaryDbPort();
			valid = SKLMAgentUtil.validate(primaryDBport,
					"PRIMARY_DB_PORT");
			if (!valid) {
				debug.trace("all", CLASS_NAME, "main",
						"Invalid Primary Database Port Number");
				throw new AgentException(
						"Primary Database Port Number not found");
			}
			// Standby values are checked only under the STANDBY_1_ keys.
			standbyDBname = agentConfig.getStandbyDbName();
			valid = SKLMAgentUtil.validate(standbyDBname,
					"STANDBY_1_DB_NAME");
			if (!valid) {
				debug.trace("all", CLASS_NAME, "main",
						"Invalid standby Database Name");
				throw new AgentException(
						"standby Database Name not found");
			}
			standbyDBusername = agentConfig.getStandbyDbUserName();
			valid = SKLMAgentUtil.validate(standbyDBusername,
					"STANDBY_1_DB_USERNAME");
			if (!valid) {
				debug.trace("all", CLASS_NAME, "main",
						"Invalid standby Database Username");
				throw new AgentException(
						"standby Database Username not found");
			}
			standbyDBpwd = agentConfig.getStandbyDbPassword();
			valid = SKLMAgentUtil.validate(standbyDBpwd,
					"STANDBY_1_DB_PASSWORD");
			if (!valid) {
				debug.trace("all", CLASS_NAME, "main",
						"Invalid standby Database password");
				throw new AgentException(
						"standby Database Password not found");
			}
			standbyDBip = agentConfig.getStandbyDbIp();
			valid = SKLMAgentUtil.validate(standbyDBip,
					"STANDBY_1_DB_IP");
			if (!valid) {
				debug.trace("all", CLASS_NAME, "main",
						"Invalid standby Database IP Address");
				throw new AgentException(
						"standby Database IP Address not found");
			}
			standbyDBport = agentConfig.getStandbyDbPort();
			valid = SKLMAgentUtil.validate(standbyDBport,
					"STANDBY_1_DB_PORT");
			if (!valid) {
				debug.trace("all", CLASS_NAME, "main",
						"Invalid standby Database Port Number");
				throw new AgentException(
						"standby Database Port Number not found");
			}
			keyStorePassword	 = agentConfig.getKeyStorePassword();
			valid = SKLMAgentUtil.validate(keyStorePassword,
					"SELF_KEYSTORE_PASSWORD");
			if (!valid) {
				debug.trace("all", CLASS_NAME, "main",
						"Invalid Keystore Password");
				throw new AgentException(
						"Keystore Password Name not Found");
			}
			// This point is reached only after every value has passed. The connection serves only
			// as a reachability probe, and no query is run on it.
			Connection conn = SKLMAgentUtil.getConnection();
			try {
				if (conn == null) {
					// Connection could not be established with Primary database.
					// Try connecting to any available standby.
					conn = SKLMAgentUtil.getMinReadConnection();
				}
				// Null here means both the primary attempt and the standby fallback returned no
				// connection.
				if (conn == null) {
					debug.trace("all", CLASS_NAME, "main",
							"Unable to connect to any Database. None of the database is working.");
					throw new AgentException(
							"Unable to connect to any Database.");
				}
			} finally {
				// This runs whether or not the exception above is thrown, so a connection obtained
				// from either source is handed back before validate returns.
				SKLMAgentUtil.closeConnection(conn);
			}
		} catch (Throwable e) {
			// This catches every failure, including the AgentExceptions thrown above, logs it and
			// returns normally. Callers therefore see no exception and must read the trace log to
			// learn that validation failed.
			debug.trace("all", CLASS_NAME, "main", e);
		}
	}
}
