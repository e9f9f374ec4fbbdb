/*
 * Writes agent tracing through one java.util.logging Logger named "agent", with every record at
 * Level.ALL. getInstance builds the single shared AgentLogger, points it at a rotating file
 * through initWithFilename, and logs the build stamp. getDebug hands back that same instance. The
 * trace, entry and exit methods all put their level argument in front of the source class name
 * ("level:className"), so it tags records rather than filtering them.
 */
package com.ibm.tklm.common.agent;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.DateFormatter;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides the implementation for debugging and message
 * logging in the KMS agent.
 *
 */
public class AgentLogger {

    private static final String CLASS_NAME = AgentLogger.class.getName();

    /**
     * Assigned before the log file is set up, so callers still get an instance when file setup
     * fails.
     */
    private static AgentLogger debug;


    private Logger logger = Logger.getLogger("agent");

    /**
     * The handler this instance last attached. It is null before the first successful setup, and
     * Logger.removeHandler ignores null.
     */
    private Handler handler;
    public static String build_version;


    protected AgentLogger() {
        logger.setLevel(Level.ALL);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Setup errors are
     * printed to standard output and the instance is still returned.
     */
    public static synchronized AgentLogger getInstance() {

        if (debug != null) {
            return debug;
        }

        debug = new AgentLogger();

        try {
            debug.initWithFilename("agent.log");

        } catch(Exception e) {
        	System.out.println("KMSDebug.getInstance() failed: " +  e.getMessage());
        }
       

        String bld = "202304071902";
        // The build stamp goes into the log and into build_version, which is set only on the call
        // that creates the instance.
        debug.logger.logp(Level.ALL, CLASS_NAME, "getInstance", bld);
        build_version = bld;
        
        String message = "GKLM version: 4.1.0.5 202304071902";
        debug.logger.logp(Level.ALL, CLASS_NAME, "getInstance", message);
        
        return debug;
    }

    /**
     * The path is the configuration location, a separator, then "logs/" and the file name; for
     * example, "agent.log" gives <config>/logs/agent.log. Missing parent directories are created
     * first.
     */
    public void initWithFilename(String filename) throws Exception {

        String handlerFile = null;
    	handlerFile = TKLMUtil.getConfigLocation() + File.separatorChar ;
    	
        System.out.println("debug fileName=" + filename);
    	handlerFile  =  handlerFile + "logs/" + filename;

        try {
            File f = new File(handlerFile);

            if (!f.exists()) {

                File parent = f.getParentFile();

                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
            }

            // Rotates at 100 * 1024 * 1024 = 104,857,600 bytes over 10 files and appends to
            // existing files. With a count above one and no %g in the name, FileHandler adds a
            // generation suffix such as ".0".
            Handler newHandler = new FileHandler(handlerFile, 100 * 1024 * 1024, 10, true);
            newHandler.setLevel(Level.ALL);
            newHandler.setFormatter(new DateFormatter());

            // The new handler is fully built before the old one is removed, so a failed creation
            // leaves the previous handler in use.
            logger.removeHandler(handler);
            logger.addHandler(newHandler);
            handler = newHandler;

        } catch (IOException e) {
            System.out.println("KMSDebug.init error, handler file = " + handlerFile +  "; IOException: " + e.getMessage());
            debug.trace("ALL", CLASS_NAME, "init", "Failed to create new log file \"" + handlerFile + "\", using previous value");
        } catch (SecurityException e) {
            System.out.println("KMSDebug.init error, handler file = " + handlerFile +  "; SecurityException: " + e.getMessage());

            debug.trace("ALL", CLASS_NAME, "init", "SecurityException initializing new log Handler, using previous value");
        }
    }

    /**
     * Example: trace("ALL", "Foo", "run", "msg") logs "msg" with source class "ALL:Foo" and method
     * "run".
     */
    public void trace(String level, String className, String methodName, String message) {
        logger.logp(Level.ALL, level + ":" + className, methodName, message);
    }


    public void trace(String level, String className, String methodName, String message, Object params[]) {
        logger.logp(Level.ALL, level + ":" + className, methodName, message, params);
    }


    /**
     * The byte array is logged as the text of a hex dump.
     */
    public void trace(String level, String className, String methodName, byte data[]) {

        HexDumpEncoder encoder = new HexDumpEncoder();
        String datamsg = encoder.encode(data);
        logger.logp(Level.ALL, level + ":" + className, methodName, datamsg);
    }

    public void trace(String level, String className, String methodName, Throwable throwable) {
        logger.logp(Level.ALL, level + ":" + className, methodName, "", throwable);
    }

    public void trace(String level, String className, String methodName, String message, Throwable throwable) {
        logger.logp(Level.ALL, level + ":" + className, methodName, message, throwable);
    }

    /**
     * entering and exiting log at FINER. These records get through because both the logger and the
     * file handler accept ALL.
     */
    public void entry(String level, String className, String methodName) {
        logger.entering(level + ":" + className, methodName);
    }

    public void entry(String level, String className, String methodName, Object params[]) {

        logger.entering(level + ":" + className, methodName, params);
    }

    public void exit(String level, String className, String methodName) {
        logger.exiting(level + ":" + className, methodName);
    }

    /**
     * Primitive return values are boxed so they fit the single Object parameter of exiting.
     */
    public void exit(String level, String className, String methodName, byte retValue) {
        logger.exiting(level + ":" + className, methodName, new Byte(retValue));
    }

    public void exit(String level, String className, String methodName, short retValue) {
        logger.exiting(level + ":" + className, methodName, new Short(retValue));
    }

    public void exit(String level, String className, String methodName, int retValue) {
        logger.exiting(level + ":" + className, methodName, new Integer(retValue));
    }

    public void exit(String level, String className, String methodName, long retValue) {
        logger.exiting(level + ":" + className, methodName, new Long(retValue));
    }

       public void exit(String level, String className, String methodName, boolean retValue) {
        logger.exiting(level + ":" + className, methodName, new Boolean(retValue));
    }

    public void exit(String level, String className, String methodName, Object retValue) {
        logger.exiting(level + ":" + className, methodName, retValue);
    }

    /**
     * Prints a fixed list of debug category names to standard error; nothing in this class reads
     * those names.
     */
    public static void Help() {
        System.err.println();
        System.err.println("all       turn on all debugging");
        System.err.println("admin     turn on debugging on administrative functions and CLI");
        System.err.println("audit     turn on debugging on auditing functions");
        System.err.println("replicationaudit turn on debugging on replicationauditing functions");
        System.err.println("config    configuration provider");
        System.err.println("drivetable drive table provider");
        System.err.println("keystore turn on debugging on key store");
        System.err.println("logic  decision logic provider");
        System.err.println("server  key manager server main program");
        System.err.println("replication turn on debugging for replication task");
        System.err.println("transport transport provider");
        System.err.println("console  message displayed on console for the end users");
    }

    public static final String ALL = "all";

    /**
     * getInstance already returns an existing instance, so this method only adds an unsynchronized
     * null check in front of it.
     */
    public static AgentLogger getDebug() {
        if(debug == null)
            debug = getInstance();
        return debug;
    }
}
