/*
 * Starts the agent in a separate JVM that runs com.ibm.sklm.agent.SKLMAgent as its main class,
 * using this process's Java installation and class path. The launcher first checks whether the
 * default agent port is free, then starts the child process. It does not wait for the child. Any
 * exception ends this JVM with exit code -1.
 */
package com.ibm.sklm.agent.launcher;

import com.ibm.sklm.agent.utilities.ProcessStreamReader;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;

import java.io.File;
import java.io.IOException;

public class SKLMAgentLauncher {
    private static final String PLUGIN_NAME = "AGENT_LAUNCHER";
    private static final String CLASS_NAME = SKLMAgentLauncher.class.getName();
    private static int AGENT_DEFAULT_PORT = SKLMAgentConstants.DEFAULT_AGENT_PORT;

    protected static ProcessStreamReader inputStreamReader = null;
    protected static ProcessStreamReader errStreamReader = null;

    public static void main(String[] args) {
        AgentLogger debug = AgentLogger.getInstance();

        String methodName = "main(String args[])";
        try {
            debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

            // Building the executable path from java.home makes the child run on the same Java
            // runtime as the launcher.
            String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            
            String classpath = System.getProperty("java.class.path");
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "classpath = " + classpath);

            ProcessBuilder builder = null;

            // The agent is started in a separate JVM only when its port is still free.
            if (MultiMasterAgentUtil.isAgentPortAvailable(AGENT_DEFAULT_PORT)) {
            	
                // Passing the launcher's own class path lets the child find SKLMAgent and its
                // dependencies without extra configuration.
                builder = new ProcessBuilder(javaBin, "-cp", classpath, "com.ibm.sklm.agent.SKLMAgent");
                
            }
            // start() returns as soon as the process is launched, so main goes straight on to its
            // exit trace.
            builder.start();
        } catch (IOException e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "IOException", e);
            System.exit(-1);
        } catch (Exception e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Exception", e);
            System.exit(-1);
        }
        
        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
   }

}
