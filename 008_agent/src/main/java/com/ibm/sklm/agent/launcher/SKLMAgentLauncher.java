/*
 * Starts the agent in a separate JVM process and audits the result. main builds the path to the
 * java executable under java.home, reuses the launcher's own classpath and runs
 * com.ibm.sklm.agent.SKLMAgent without waiting for it to finish. Any exception records a failure
 * audit with message CTGKM3512E and ends the launcher with exit code -1; otherwise a success audit
 * with message CTGKM3511I is recorded.
 */
package com.ibm.sklm.agent.launcher;

import com.ibm.sklm.agent.utilities.ProcessStreamReader;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.audit.AgentAudit;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.File;
import java.io.IOException;

public class SKLMAgentLauncher {
     private static final String PLUGIN_NAME = "AGENT_LAUNCHER";
     private static final String CLASS_NAME = SKLMAgentLauncher.class.getName();

     private static int AGENT_DEFAULT_PORT = SKLMAgentConstants.DEFAULT_AGENT_PORT;

     protected static ProcessStreamReader inputStreamReader = null;
     protected static ProcessStreamReader errStreamReader = null;
     private static PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

     public static void main(String[] args){

          AgentLogger debug = AgentLogger.getInstance();
          String methodName = "main(String args[])";
          // obj serves only as the source passed to the audit calls.
          SKLMAgentLauncher obj = new SKLMAgentLauncher();

          try  {
               debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

               String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java" ;
               String classpath = System.getProperty("java.class.path");
               debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "classpath = " + classpath);
               ProcessBuilder builder = null;

               /* Run the agent in a separate JVM with the launcher's classpath */
               builder = new ProcessBuilder(javaBin, "-cp", classpath, "com.ibm.sklm.agent.SKLMAgent");

               AgentAudit audit = AgentAudit.getInstance();
               // The audit subsystem is initialised before the child process starts, and the
               // success and failure audit calls below run after this point.
               audit.init();

               // The child process is started and left running; the launcher neither reads its
               // output streams nor waits for it to exit.
               builder.start();

          } catch (IOException e) {
               debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "IOException", e);
               SKLMAgentUtil.auditMultiMasterEventFailure(obj, "Start agent", resource.getString("CTGKM3512E"), null, null);
               // Exiting here stops control from reaching the success audit after the try block.
               System.exit(-1);
          } catch (Exception e) {
               debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Exception", e);
               SKLMAgentUtil.auditMultiMasterEventFailure(obj, "Start agent", resource.getString("CTGKM3512E"), null, null);
               System.exit(-1);
          }

           SKLMAgentUtil.auditMultiMasterEventSuccess(obj, "Start agent", resource.getString("CTGKM3511I"), null, null);
          debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
     }
}
