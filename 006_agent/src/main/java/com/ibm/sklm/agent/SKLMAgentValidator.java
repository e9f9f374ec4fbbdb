/*
 * Checks the agent configuration before the agent starts. validate reads the service type, the
 * primary and standby database settings and the keystore password from AgentConfigHelper. Each
 * value is checked with SKLMAgentUtil.validate in a fixed order, and checking stops at the first
 * failure. It then tries a connection to each database and requires at least one of them to
 * succeed. Every value read is stored in a public static field, so the settings last read stay
 * visible to other classes.
 */
package com.ibm.sklm.agent;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.agent.exception.AgentException;

public class SKLMAgentValidator implements SKLMAgentConstants {

    public static String wasHome;

    public static String service;

    /**
     * validate fills these in declaration order. When a check fails, the fields after it keep
     * whatever an earlier call left, which is null on first use.
     */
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

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SKLMAgentValidator theInstance;

    private SKLMAgentValidator() {

    }

    public static SKLMAgentValidator getInstance() {
        if (theInstance == null) {
            theInstance = new SKLMAgentValidator();
        }

        return theInstance;
    }

    /**
     * Each setting is first stored in its static field and then checked under the key name given
     * as the second argument, for example the primary port under PRIMARY_DB_PORT. The order is
     * service, then primary name, username, password, IP and port, then the same five for the
     * standby, then the keystore password.
     */
    public void validate(AgentConfigHelper agentConfig) {
        try {

            service = agentConfig.getService();
            // A false result throws AgentException at once, so no later setting is read or
            // checked.
            boolean valid = SKLMAgentUtil.validate(service, "SERVICE");
            if (!valid) {
                debug.trace("all", CLASS_NAME, "main", "Invalid Service Type.");
                throw new AgentException("Service type not found");
            }
            primaryDBname = agentConfig.getPrimaryDbName();
            valid = SKLMAgentUtil.validate(primaryDBname, "PRIMARY_DB_NAME");
            if (!valid) {
                debug.trace("all", CLASS_NAME, "main", "Invalid Primary Database Name.");
                throw new AgentException("Primary Database Name not found");
            }
            primaryDBusername = agentConfig.getPrimaryDbUsername();
            valid = SKLMAgentUtil.validate(primaryDBusername, "PRIMARY_DB_USERNAME");
            if (!valid) {
                debug.trace("all", CLASS_NAME, "main", "Invalid Primary Database Username.");
                throw new AgentException("Primary Database Username not found");
            }
            primaryDBpwd = agentConfig.getPrimaryDbPassword();
            valid = SKLMAgentUtil.validate(primaryDBpwd, "PRIMARY_DB_PASSWORD");
            if (!valid) {
                debug.trace("all", CLASS_NAME, "main", "Invalid Primary Database Password.");
                throw new AgentException("Primary Database password not found");
            }
            primaryDBip = agentConfig.getPrimaryDbIp();
            valid = SKLMAgentUtil.validate(primaryDBip, "PRIMARY_DB_IP");
            if (!valid) {
                debug.trace("all", CLASS_NAME, "main", "Invalid Database IP Address");
                throw new AgentException("Primary Database IP Address not found");
            }
            primaryDBport = agentConfig.getPrimaryDbPort();
            valid = SKLMAgentUtil.validate(primaryDBport, "PRIMARY_DB_PORT");
            if (!valid) {
                debug.trace("all", CLASS_NAME, "main", "Invalid Primary Database Port Number");
                throw new AgentException("Primary Database Port Number not found");
            }
            standbyDBname = agentConfig.getStandbyDbName();
            valid = SKLMAgentUtil.validate(standbyDBname, "STANDBY_1_DB_NAME");
            if (!valid) {
                debug.trace("all", CLASS_NAME, "main", "Invalid standby Database Name");
                throw new AgentException("standby Database Name not found");
            }
            standbyDBusername = agentConfig.getStandbyDbUserName();
            valid = SKLMAgentUtil.validate(standbyDBusername, "STANDBY_1_DB_USERNAME");
            if (!valid) {
                debug.trace("all", CLASS_NAME, "main", "Invalid standby Database Username");
                throw new AgentException("standby Database Username not found");
            }
            standbyDBpwd = agentConfig.getStandbyDbPassword();
            valid = SKLMAgentUtil.validate(standbyDBpwd, "STANDBY_1_DB_PASSWORD");
            if (!valid) {
                debug.trace("all", CLASS_NAME, "main", "Invalid standby Database password");
                throw new AgentException("standby Database Password not found");
            }
            standbyDBip = agentConfig.getStandbyDbIp();
            valid = SKLMAgentUtil.validate(standbyDBip, "STANDBY_1_DB_IP");
            if (!valid) {
                debug.trace("all", CLASS_NAME, "main", "Invalid standby Database IP Address");
                throw new AgentException("standby Database IP Address not found");
            }
            standbyDBport = agentConfig.getStandbyDbPort();
            valid = SKLMAgentUtil.validate(standbyDBport, "STANDBY_1_DB_PORT");
            if (!valid) {
                debug.trace("all", CLASS_NAME, "main", "Invalid standby Database Port Number");
                throw new AgentException("standby Database Port Number not found");
            }

            keyStorePassword = agentConfig.getKeyStorePassword();
            valid = SKLMAgentUtil.validate(keyStorePassword, "SELF_KEYSTORE_PASSWORD");
            if (!valid) {
                debug.trace("all", CLASS_NAME, "main", "Invalid Keystore Password");
                throw new AgentException("Keystore Password Name not Found");
            }

            // Both databases are tried even when the first one works; a single failed connection
            // is only logged.
            boolean primaryDBCheck = SKLMAgentUtil.isValidDBConnection(primaryDBip, primaryDBport, primaryDBname, primaryDBusername, primaryDBpwd);

            if (!primaryDBCheck) {
                debug.trace("all", CLASS_NAME, "main", "Please check your Primary database credentials");
            }

            boolean standbyDBcheck = SKLMAgentUtil.isValidDBConnection(standbyDBip, standbyDBport, standbyDBname, standbyDBusername, standbyDBpwd);

            if (!standbyDBcheck) {
                debug.trace("all", CLASS_NAME, "main", "Please check your standby database credentials");
            }

            // Only the case where neither connection works counts as a failure. For example,
            // primary down and standby up passes.
            if (!primaryDBCheck && !standbyDBcheck) {

                debug.trace("all", CLASS_NAME, "main", "Unable to connect to any Database. None of the database is working.");
                throw new AgentException("Unable to connect to any Database.");
            }

        } catch (Throwable e) {
            // Logs the AgentExceptions thrown above and anything else thrown while reading the
            // configuration or testing connections, together with its stack.
            debug.trace("all", CLASS_NAME, "main", e);
        }
    }
}
