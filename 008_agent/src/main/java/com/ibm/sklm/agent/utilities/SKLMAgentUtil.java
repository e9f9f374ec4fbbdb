/*
 * Static helpers for an agent process: opening JDBC connections to the database nodes of a HADR
 * set, keeping the agent's JCEKS keystore and truststore in the working directory, building SSL
 * socket factories from them, and sending numbered service requests to other nodes' agents. All
 * connection getters share one path: candidates are tried as primary, then cached active node,
 * then standbys, and each attempt runs through getDBConnectionFromMMInstance into a timed private
 * getConnection. The static fields currentPrimaryDBNode, currentActiveDBNode and
 * lastActingPrimaryValue carry state between calls. Takeover helpers run local commands, rewrite
 * ACTING_PRIMARY rows and broadcast requests to every configured node.
 */
package com.ibm.sklm.agent.utilities;

import com.ibm.security.certclient.util.PkSsCertificate;
import com.ibm.security.x509.X500Name;
import com.ibm.sklm.agent.config.AgentConfig;
import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.ConnectionFactory;
import com.ibm.sklm.agent.listener.AgentTrustManager;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.audit.AgentAudit;
import com.ibm.tklm.common.audit.AuditOutcomeType;
import com.ibm.tklm.common.audit.MultiMaster_Event;
import com.ibm.tklm.common.audit.UserInfo;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FipsOption;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.PkSsCertFactory;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.SKLMCommonValidator;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.server.db.dao.KMTMultiMasterAgentTrustoreEntity;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 *
 * The shared utility class for SKLM Agent
 *
 */
public class SKLMAgentUtil {

    /**
     * Shared trace logger; most entries use PLUGIN_NAME as the component, while some helpers pass
     * "all", "server", "klmstoreapi", "config" or "console" instead.
     */
    static AgentLogger                    debug                              = AgentLogger.getInstance();

    private final static String           CLASS_NAME                         = SKLMAgentUtil.class.getName();
    private final static String           PLUGIN_NAME                        = "AGENT";
    /**
     * Seconds a connection attempt may run before the timed getConnection gives up; it reaches
     * Future.get with TimeUnit.SECONDS, so 10 means a ten-second wait for each node tried.
     */
    public static final int               DEFAULT_SQL_CONN_TIMEOUT           = 10;

    /**
     * Appended to MultiMasterAgentUtil.getAgentScriptsFilePath() by updateAgentStatus; the file is
     * a properties file keyed by the three LABEL_ constants below.
     */
    private static final String           AGENT_STATUS_FILE_NAME             = "/agent/agentStatus.txt";
    private static final String           LABEL_AGENT_VERSION                = "VERSION";
    private static final String           LABEL_AGENT_STATUS                 = "STATUS";
    private static final String           LABEL_AGENT_LAST_AVAILABLE_TIME    = "LAST_AVAILABLE_TIME";

    // Instance caching variables
    private static KMTMultiMasterInstance currentActiveDBNode                = null;

    /**
     * Primary node tried first by getConnection; it is read from the instance config only while it
     * is null, so within this class it keeps the object first found, and
     * getConnectionWithNewPassword overwrites its stored password in place.
     */
    private static KMTMultiMasterInstance currentPrimaryDBNode               = null;

    private static final String           OS_NAME                            = "os.name";
    /**
     * Provider name handed to KeyManagerFactory.getInstance in loadKeyManager; if no provider of
     * this name is installed, that call throws NoSuchProviderException.
     */
    private static final String           IBM_JSSE                           = "IBMJSSE2";

    /**
     * Column names of KMT_CERT that getAllServerCert uses to build its query and processRow uses
     * to read each row.
     */
    public static final String            COLUMN_INSTANCE_ID                 = "INSTANCE_ID";
    public static final String            COLUMN_SERIAL_NUMBER               = "SERIALNUMBER";
    public static final String            COLUMN_KEY_DATA                    = "KEY_DATA";
    public static final String            COLUMN_TRUSTED                     = "TRUSTED";
    public static final String            COLUMN_CERTIFICATE_TYPE            = "CERTIFICATE_TYPE";
    public static final String            COLUMN_DESTROY_DATE                = "DESTROYDATE";

    /**
     * Service names joined with commas into the SERVICE property by
     * updateAgentConfigPropertiesFile; which of them appear depends on the HADR type of the local
     * instance.
     */
    private static final String           PORT_MONITORING_SERVICE            = "PortMonitoring";

    private static final String           NOTIFICATION_SERVICE               = "NotificationService";

    private static final String           TRUSTSTORE_SERVICE                 = "TruststoreUpdateService";

    private static final String           AGENT_MONITORING_SERVICE           = "AgentMonitoring";

    private static final String           TAKE_OVER_SERVICE                  = "TakeOverService";

    private static final String           DATA_SYNCHRONIZATION_SERVICE       = "DataSynchronizeService";

    private static final String           AGENT_MAINTENANCE_SERVICE          = "AgentMaintenanceService";

    /**
     * Key prefixes in the agent starter properties; STANDBY and NODE entries also get a 1-based
     * running index, so the second standby's database port is written as STANDBY_2_DB_PORT.
     */
    private static final String           PREFIX_PRIMARY                     = "PRIMARY";

    private static final String           PREFIX_STANDBY                     = "STANDBY";

    private static final String           PREFIX_SELF                        = "SELF";

    private static final String           PREFIX_NODE                        = "NODE";

    /**
     * Like AGENT_STATUS_FILE_NAME, appended to the agent scripts path;
     * updateAgentConfigPropertiesFile requires this file to exist already and then replaces its
     * whole content.
     */
    private static final String           AGENT_STARTER_PROPERTIES_FILE_NAME = "/agent/agentStarter.properties";

    /**
     * Role last written by updateHadrRoleInDB; it starts false and changes only after a commit in
     * that method succeeds.
     */
    private static boolean                lastActingPrimaryValue             = false;

    /**
     * Set during class initialisation; at that moment the field is still null, so getAudit fetches
     * AgentAudit and calls init on it.
     */
    private static AgentAudit             audit                              = getAudit();

    // Hiding the default constructor.
    private SKLMAgentUtil() {

    }
/**
 * This is to get hold of DB connection with the supplied db connection parameters.
 * @param timeOut - This is the timout for the connection attempt.
 * @return returns the db connection object.
 * @throws AgentException - Throws this exception if the connection object could not be obtained.
 */
    private static Connection getConnection(String databaseIP, String databasePort, String databaseName,
        String databaseUsername, String databasePassword, int timeOut) throws AgentException {

        // Each call gets its own single-thread executor so the connection attempt runs apart from
        // the caller, who then waits no longer than timeOut seconds for it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        SQLConnExecutor sqlExecutor = new SQLConnExecutor(databaseIP, databasePort, databaseName, databaseUsername,
            databasePassword);
        Future<Connection> future = executor.submit(sqlExecutor);

        Connection con = null;

        try {
            // A timeout, an interrupted wait, a failure inside the task or a null result all land
            // in the catch below and become one AgentException with the cause attached.
            con = future.get(timeOut, TimeUnit.SECONDS);
            if (con == null) {
                throw new SQLException("Unable to get database connection.");
            }

        } catch (Exception ex) {
            throw new AgentException("Unable to load Database connection ", ex);
        }

        // Stops the per-call executor's thread once a connection has been handed back.
        executor.shutdownNow();

        return con;
    }

    /**
     * This method returns a new DB connection, trying the primary, the preferred active and then the standby nodes.
     *
     * @return A new DB connection
     */
    public static Connection getConnection() throws AgentException {

        // Uses the ten-second default and accepts read-only connections.
        return getConnection(DEFAULT_SQL_CONN_TIMEOUT);
    }

    /**
     * This method returns a new DB connection, if you want to setup the getConnection time.
     *
     * @param timeOut
     *            Time out for getConnection
     * @return
     * @throws AgentException
     */
    public static Connection getConnection(int timeOut) throws AgentException {

        // Passing false means a read-only connection is accepted from whichever node answers
        // first.
        return getConnection(timeOut, false);
    }

    /**
     * This method returns the list of node which are member of HADR.
     * @return
     * @throws AgentException
     */
    private static ArrayList<KMTMultiMasterInstance> getHADRNodeList()
            throws AgentException {

        // Builds a fresh list with the configured primary first and the standbys after it in their
        // configured order; getConnectionWithNewPassword tries nodes in exactly this order.
        AgentConfigHelper helper = AgentConfigHelper.getInstance();
        ArrayList<KMTMultiMasterInstance> hadrNodeList = new ArrayList<KMTMultiMasterInstance>();

        hadrNodeList.add(helper.getInstanceConfig(false).getPrimary());
        hadrNodeList.addAll(helper.getInstanceConfig(false).getStandByList());

        return hadrNodeList;
    }

    /**
     * This method returns the list of standby nodes of HADR.
     * @return
     * @throws AgentException
     */
    private static ArrayList<KMTMultiMasterInstance> getStandbyNodeList()
            throws AgentException {

        // Only the standbys, copied into a new list, so iterating it does not go through the
        // config's own list object.
        AgentConfigHelper helper = AgentConfigHelper.getInstance();
        ArrayList<KMTMultiMasterInstance> hadrNodeList = new ArrayList<KMTMultiMasterInstance>();

        hadrNodeList.addAll(helper.getInstanceConfig(false).getStandByList());

        return hadrNodeList;
    }


    private static Connection getPrimaryDBConnection(int timeOut, boolean isOnlyReadWriteConnRequired) throws AgentException{
    	 // Returns null instead of throwing when the primary fails, or offers only a read-only
    	 // connection while a writable one is required, so getConnection can move on to the next
    	 // candidate. The host name is traced only when PropertyChecker allows secret tags;
    	 // otherwise it is masked with asterisks.
    	 String methodName = "getPrimaryDBConnection";
         Connection conn = null;
         if(currentPrimaryDBNode == null){
        	 AgentConfigHelper helper = AgentConfigHelper.getInstance();
             currentPrimaryDBNode = helper.getInstanceConfig(false).getPrimary();
         }

        	if (currentPrimaryDBNode != null) {
                try {
                    conn = getDBConnectionFromMMInstance(currentPrimaryDBNode,timeOut,isOnlyReadWriteConnRequired);
                } catch (AgentException ae) {
                    conn = null;
                    if (PropertyChecker.shouldDisplaySecretTags()) {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                            "unable to connect to database on host : " + currentPrimaryDBNode.getIpHostname(), ae);
                    } else {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                            "unable to connect to database on host : " + "******", ae);
                    }
                }
            }

         return conn;
    }

    /**
     * Tries the standby that last gave a connection; while no standby has connected yet the cached
     * node is null and this returns null without any attempt. The attempt holds that node's
     * monitor, the same lock callers take before replacing the cached node.
     */
    private static Connection getPrefferedActiveNodeDBConnection(int timeOut, boolean isOnlyReadWriteConnRequired) throws AgentException{
   	 String methodName = "getPrefferedActiveNodeDBConnection";
        Connection conn = null;

     	if (currentActiveDBNode != null) {
        	synchronized (currentActiveDBNode) {
                try {
                    conn = getDBConnectionFromMMInstance(currentActiveDBNode,timeOut,isOnlyReadWriteConnRequired);
                } catch (AgentException ae) {
                    conn = null;
                    if (PropertyChecker.shouldDisplaySecretTags()) {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                            "unable to connect to database on host : " + currentActiveDBNode.getIpHostname(), ae);
                    } else {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                            "unable to connect to database on host : " + "******", ae);
                    }
                }
             }
         }
        return conn;

    }


    /**
     * This method returns a new DB connection, if you want to setup the getConnection time, and if you want only read write connection.
     *
     * @param timeOut
     *            Time out for getConnection
     * @param isOnlyReadWriteConnRequired
     * 			  flag to check if application need only read write connection e.g readonly connection will be opened and close in this case.
     * @return
     * @throws AgentException
     */
    public static Connection getConnection(int timeOut, boolean isOnlyReadWriteConnRequired) throws AgentException {

        // Order of attempts: the cached primary, then the cached active node, then each standby in
        // list order; the first standby that yields a connection becomes the cached active node,
        // so the next call tries it second. Example with isOnlyReadWriteConnRequired true: the
        // primary answers read-only, so that connection is closed and null comes back; no node is
        // cached yet; standby S1 answers writable, is cached, and its connection is returned.
        String methodName = "getConnection(timeOut, isOnlyReadWriteConnRequired)";
        List<KMTMultiMasterInstance> hadrNodeList = null;
        Connection conn = null;


        conn = getPrimaryDBConnection(timeOut, isOnlyReadWriteConnRequired);

    	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Primary DB connection  : "+ conn);

        if(conn==null){
          conn = getPrefferedActiveNodeDBConnection(timeOut, isOnlyReadWriteConnRequired);

          debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Preffered DB connection  : "+ conn);
        }

        if (conn == null) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "No preffered active db host found.");
            hadrNodeList =  getStandbyNodeList();

            KMTMultiMasterInstance tempInst = null;
            for (int i = 0; i < hadrNodeList.size(); i++) {
                tempInst = hadrNodeList.get(i);
                // Unlike the two helpers above, an AgentException from a standby attempt is not
                // caught here, so it ends the loop and reaches the caller.
                conn = getDBConnectionFromMMInstance(tempInst,timeOut,isOnlyReadWriteConnRequired);
                if (conn != null) {
                	 // When a node is already cached, the swap happens while holding that node's
                	 // monitor, matching the lock in getPrefferedActiveNodeDBConnection; on the
                	 // first success there is no object to lock, so it is assigned directly.
                	 if (currentActiveDBNode != null) {
                		 synchronized (currentActiveDBNode) {
                			 currentActiveDBNode = tempInst;
                      }
                	 }else{
                		 currentActiveDBNode = tempInst;
                	 }
                	break;
                }
            }
        }

        log("Connection:" + conn);
        // Reached when every candidate returned null, for example when all of them offered only
        // read-only connections and a writable one was required.
        if (conn == null) {
            throw new AgentException("unable to connect to any database.");
        }


        return conn;
    }

    /**
     * This method checks the actingPrimary value in mm.properties file and verify if new password
     * entered by the user can create a DB connection, if it can, then it will update the currentActiveDBNode cache and
     * return the connection, otherwise it will throw AgentException and currentActiveDBNode cache not be updated.
     *
     * @return the DB connection
     */
    public static Connection getConnectionWithNewPassword(int timeOut, String dbPassword) throws EncryptionException, AgentException {

        // The cached active node is replaced only when a connection succeeds, but every node tried,
        // the cached ones included, keeps the new password whether or not it connects.
        String methodName = "getConnectionWithNewPassword(timeOut)";
        List<KMTMultiMasterInstance> hadrNodeList = null;
        Connection conn = null;

        // Like every later attempt here, the primary and the cached active node are tried with
        // the new password, not with their stored one.
        String newDbPassword = encryptPassword(dbPassword, KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal());
        // STANDALONE is not MULTI_MASTER, so encryptPassword takes the KEYSTORE password handler
        // branch; getDBConnectionFromMMInstance later runs the value through decryptPassword, the
        // same handler's operation2, before connecting.
        if (currentPrimaryDBNode == null) {
            currentPrimaryDBNode = AgentConfigHelper.getInstance().getInstanceConfig(false).getPrimary();
        }
        if (currentPrimaryDBNode != null) {
            currentPrimaryDBNode.setDbPassword(newDbPassword);
        }
        // Read-only connections are accepted throughout this method.
        conn = getPrimaryDBConnection(timeOut, false);

        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Primary DB connection  : "+ conn);

        if(conn==null){
          if (currentActiveDBNode != null) {
              currentActiveDBNode.setDbPassword(newDbPassword);
          }
          conn = getPrefferedActiveNodeDBConnection(timeOut, false);

          debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Preffered DB connection  : "+ conn);
        }

        // Third step: when the primary and the cached node fail, the host recorded as
        // actingPrimary in MMConfig, written by updateActingPrimaryInConfig, is tried next; a
        // missing value or the text NULL in any letter case skips this step.
        if (conn == null) {
        	try {
				MMConfig mmconfig = MMConfig.getInstance();
	            String actingPrimary = (String) mmconfig.get("actingPrimary");

	            if ((actingPrimary != null) && !actingPrimary.equalsIgnoreCase("NULL")){
	            	hadrNodeList =  getHADRNodeList();

	            	// Every node in the list whose host name matches the acting primary, ignoring
	            	// case, gets the new password and an attempt; a success replaces the cached
	            	// active node.
	            	for(KMTMultiMasterInstance mmInstance: hadrNodeList){
	            		if(mmInstance.getIpHostname().equalsIgnoreCase(actingPrimary)){
	            			mmInstance.setDbPassword(encryptPassword(dbPassword, KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal()));
	            			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Trying to connect DB on host : " + mmInstance.getIpHostname());
	                        conn = getDBConnectionFromMMInstance(mmInstance,timeOut);
	                        if (conn != null) {
	                        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Connected to DB on host : " + mmInstance.getIpHostname());
	                        	if (currentActiveDBNode != null) {
	                                synchronized (currentActiveDBNode) {
	                                    currentActiveDBNode = mmInstance;
	                                }
	                            } else {currentActiveDBNode = mmInstance;}
	                        }
	            		}
	            	}
	            }
			} catch (KLMException ex) {
				// Only a KLMException from reading MMConfig or building the node list is caught
				// here; the search then continues with the full node list below.
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while getting connection from acting primary : "+ ex.getMessage());
			}

        }

        if (conn == null) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "No preffered active db host found.");
            // Last step: the primary and every standby, in that order, each with the new password;
            // an AgentException from one node is swallowed so the loop goes on, and the first
            // success is cached and ends the loop.
            hadrNodeList =  getHADRNodeList();
            KMTMultiMasterInstance tempInst = null;

            for (int i = 0; i < hadrNodeList.size(); i++) {
                tempInst = hadrNodeList.get(i);

                tempInst.setDbPassword(encryptPassword(dbPassword, KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal()));

                try {
                    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Trying to connect DB on host : " + tempInst.getIpHostname());
                    conn = getDBConnectionFromMMInstance(tempInst,timeOut);

                    if (conn != null) {
                    	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Connected to DB on host : " + tempInst.getIpHostname());
                        if (currentActiveDBNode != null) {
                            synchronized (currentActiveDBNode) {
                                currentActiveDBNode = tempInst;
                            }
                        } else {currentActiveDBNode = tempInst;}
                        break;
                    }

                } catch (AgentException ae) {
                    conn = null;
                }
            }
        }

        log("Connection:" + conn);
        // The caller gets this exception when no node accepted the new password.
        if (conn == null) {
            throw new AgentException("unable to connect to any database.");
        }

        return conn;
    }

    /**
     * This method returns the connection to any database irrespective of read or write type, on the HADR set
     *
     * @return A new DB connection
     */
    public static Connection getMinReadConnection() throws AgentException {

        // Same order and ten-second limit as getConnection(), accepting read-only connections.
        String methodName = "getMinReadConnection(timeOut)";

        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        return getConnection(DEFAULT_SQL_CONN_TIMEOUT, false);
    }

    /**
    * This method returns a new DB connection to the local DB node
    * through localhost
    *
    * @return A new DB connection
    */
    public static Connection getSelfLocalhostConnection() throws AgentException {

        return getSelfLocalhostConnection(DEFAULT_SQL_CONN_TIMEOUT);
    }

    /**
     * Connects to the local node by the name localhost rather than its configured host, using
     * self's port, database and credentials; the writable check is off, so the result is non-null
     * or an AgentException is thrown.
     */
    private static Connection getSelfLocalhostConnection(int timeOut) throws AgentException {

        AgentConfigHelper helper = AgentConfigHelper.getInstance();
        KMTMultiMasterInstance mmSelf = helper.getInstanceConfig(false).getSelf();
        // setIpHostname changes the object returned by getSelf, so any other holder of that same
        // object will see localhost as its host from then on.
        mmSelf.setIpHostname("localhost");

        Connection conn = getDBConnectionFromMMInstance(mmSelf,timeOut);

        log("Connection:" + conn);

        return conn;
    }

    /**
     * This method returns a new DB connection to the local DB node
     *
     * @return A new DB connection (no from the connection pool)
     */
    public static Connection getSelfConnection() throws AgentException {

        return getSelfConnection(DEFAULT_SQL_CONN_TIMEOUT);
    }

    // Get a connection to the local DB node.
    public static Connection getSelfConnection(int timeOut) throws AgentException {

        // Uses the configured host of the self instance; no read-only check is applied, so a
        // connection is always returned or an AgentException thrown.
        AgentConfigHelper helper = AgentConfigHelper.getInstance();
        KMTMultiMasterInstance mmSelf = helper.getInstanceConfig(false).getSelf();

        Connection conn = getDBConnectionFromMMInstance(mmSelf,timeOut);

        log("Connection:" + conn);

        return conn;
    }

    /**
     * Ten-second default, read-only connections accepted.
     */
    public static Connection getDBConnectionFromMMInstance(KMTMultiMasterInstance inst) throws AgentException{
    	return getDBConnectionFromMMInstance(inst, DEFAULT_SQL_CONN_TIMEOUT);
    }
    /**
     * Method to open DB connection from instance details as part of KMTMultiMasterInstance object.
     * @param inst - the @Link KMTMultiMasterInstance instance.
     * @return - DB connection
     * @throws AgentException
     */
    public static Connection getDBConnectionFromMMInstance(KMTMultiMasterInstance inst,int timeOut) throws AgentException{
    	// Read-only connections accepted; the result is never null, because the timed
    	// getConnection throws when it obtains none.
    	return getDBConnectionFromMMInstance(inst,timeOut, false);
    }

    /**
     *
     * @param inst - A @Link KMTMultiMasterInstance instance.
     * @param timeOut - db connection timeout.
     * @param isOnlyReadWriteConnRequired - If read and write both type of connection is supported pass false otherwise pass true.
     * @return A db connection, or null if only a read-only connection was available and a writable one was requested.
     * @throws AgentException - if unable to obtain connection then this exception is thrown back.
     */
    public static Connection getDBConnectionFromMMInstance(KMTMultiMasterInstance inst,int timeOut, boolean isOnlyReadWriteConnRequired) throws AgentException{
    	 // Reads host, port, database and user from the instance, runs the stored password through
    	 // decryptPassword, and opens the connection with the timed getConnection. Null comes back
    	 // only when a writable connection was required and ConnectionFactory reports the one
    	 // obtained as read-only; that connection is first committed and closed by
    	 // closeConnection. Every other failure is an AgentException.
    	 String methodName = "getDBConnectionFromMMInstance()";
         String databaseName = inst.getDbName();
         String databaseUsername = inst.getDbUserName();
         String databasePassword = inst.getDbPassword();
         String databaseIP = inst.getIpHostname();
         // The integer port becomes text for the connection parameters, e.g. 50000 becomes
         // "50000".
         String databasePort = String.valueOf(inst.getDbPort());

         // A stored password the KEYSTORE handler cannot process stops the method here with
         // AgentException, before any network attempt.
         databasePassword = decryptPassword(databasePassword,  methodName);

         if (PropertyChecker.shouldDisplaySecretTags()) {
             debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Prefered active DB host : " + databaseIP);
         } else {
             debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Prefered active DB host : " + "******");
         }

         Connection conn = SKLMAgentUtil.getConnection(databaseIP, databasePort, databaseName, databaseUsername, databasePassword,timeOut);

         if(conn!=null && isOnlyReadWriteConnRequired){
         	if(ConnectionFactory.isConnectionReadonly(conn)){
         		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, " Closing read-only connection, as writable connection is requested.");
         		SKLMAgentUtil.closeConnection(conn);
         		conn=null;
         	} else{
         		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, " Returning writable connection, as requested.");
         	}
         }

         log("DB connection from instance :" +conn);

         return conn;
    }

    /**
     * Commits before closing so work done on a connection without auto-commit is kept; close runs
     * in finally even when commit throws. Null or already-closed connections are ignored, and an
     * SQLException from either step is only logged.
     */
    public static void closeConnection(Connection conn) {

        try {
            if ((conn != null) && !conn.isClosed()) {
                try {
                    conn.commit();
                } finally {
                    conn.close();
                }
            }
        } catch (SQLException se) {
            log("Error while closing database connection." + se.getMessage());
        }
    }

    /**
     * Textual address of the local host as InetAddress resolves it; UnknownHostException reaches
     * the caller.
     */
    public static String getLocalIP() throws UnknownHostException {

        return InetAddress.getLocalHost().getHostAddress();
    }

    /**
     * Supplies the certificate subject name in prepareKeyStore; updateAgentConfigPropertiesFile
     * resolves the same name directly to find the self instance.
     */
    public static String getLocalHostName() throws UnknownHostException {

        return InetAddress.getLocalHost().getHostName();
    }

    /**
     * The self entry of the instance config, read anew on each call.
     */
    public static KMTMultiMasterInstance getLocalMMInstanceObj() throws AgentException {

        KMTMultiMasterInstance mmInst = null;
        mmInst = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();

        return mmInst;
    }

    /**
     * Unlike the connection getters, this goes straight to ConnectionFactory with no timed
     * executor or failover; any exception means false, and a connection that did open is closed at
     * once without a commit.
     */
    public static boolean isValidDBConnection(String databaseIP, String databasePort, String databaseName,
        String databaseUsername, String databasePassword) {

        boolean isValid;
        Connection conn = null;

        try {
            conn = ConnectionFactory.getInstance().getDbConnection(databaseIP, databasePort, databaseName,
                databaseUsername, databasePassword);
            isValid = true;
            log("Connection Successful");

        } catch (Exception ex) {
            log("Connection Failed" + ex);
            isValid = false;

        } finally {

            if (conn != null) {

                try {
                    conn.close();
                } catch (SQLException e) {
                    log("Failed to Close Connection");
                }
            }
        }

        return isValid;

    }

    /**
     * Writes under component "all" and method name "log", so entries from it do not show which
     * method logged them.
     */
    public static void log(String txt) {

        debug.trace("all", CLASS_NAME, "log", txt);
    }

    /**
     * False for a null value or one that is only whitespace; e.g. "  " trims to "" and fails,
     * while " a " passes.
     */
    public static boolean validate(String field, String fieldProperty) {

        boolean val = true;
        log("Checking Field " + field + " for Property " + fieldProperty);

        if (field == null) {
            val = false;
            log("The field specified by the " + fieldProperty + " is missing");
        } else if ("".equals(field.trim())) {
            val = false;
            log("The field specified by the " + fieldProperty + " is empty");
        }

        return val;

    }

    /**
     * Checks only that the path exists; a relative name is resolved against the working directory,
     * and a directory at that path also counts as found.
     */
    public static boolean checkFile(String keystoreName) {

        boolean retVal;
        File keystoreFile = new File(keystoreName);

        if (keystoreFile.exists()) {
            log("Keystore File Found");
            retVal = true;
        } else {
            log("Keystore File not Found." + "Please Check the keystore Name and Type.");
            retVal = false;
        }

        return retVal;
    }

    /**
     * Opens the stream inside AccessController.doPrivileged, so permission checks stop at this
     * class's protection domain. PrivilegedAction.run cannot throw the checked IOException, so it
     * returns the exception as its result and the code after the call rethrows it. Opening
     * truncates an existing file.
     */
    public static FileOutputStream getPriviledgeFOS(final File file) throws IOException  {


        Object retObj = null;
        retObj =  AccessController.doPrivileged(
             new PrivilegedAction<Object>() {

                 @Override
                 public Object run() {
                      FileOutputStream fos = null;
                       try {
    					fos = new FileOutputStream(file);
    				} catch (IOException e) {
    					e.printStackTrace();
    					return e;
    				}
                      return fos;
                 }
        });

        if(retObj instanceof FileOutputStream)
        return (FileOutputStream) retObj;
        else
        	throw (IOException) retObj;
    }

    /**
     * Read-side twin of getPriviledgeFOS, with the same hand-back of the IOException through the
     * action's return value.
     */
    public static FileInputStream getPriviledgeFIS(final File file) throws IOException  {


        Object retObj = null;
        retObj =  AccessController.doPrivileged(
             new PrivilegedAction<Object>() {

                 @Override
                 public Object run() {
                      FileInputStream finputs = null;
                       try {
    					finputs = new FileInputStream(file);
    				} catch (IOException e) {
    					e.printStackTrace();
    					return e;
    				}
                      return finputs;
                 }
        });

        if(retObj instanceof FileInputStream)
        return (FileInputStream) retObj;
        else
        	throw (IOException) retObj;
    }

    /**
     * Reads a store of the given type from the file through getPriviledgeFIS; each checked failure
     * is traced and wrapped in AgentException, and the stream is closed in every case. The
     * password must be non-null: toCharArray on null throws NullPointerException, which is not
     * wrapped.
     */
    private static KeyStore loadKeystoreObject(String ksType, File ksFile, String password) throws AgentException{

        String methodName = "loadKeystoreObject";
        KeyStore retKs = null;
        FileInputStream ksInStream = null;
        try {
            ksInStream = getPriviledgeFIS(ksFile);
            retKs = KeyStore.getInstance(ksType);
            retKs.load(ksInStream, password.toCharArray());
        } catch (KeyStoreException e) {
        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                    "Unable to create keystore instance for type "+ksType, e);
        	throw new AgentException(e);
		}catch (NoSuchAlgorithmException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                    "Unable to load keystore", e);
        	throw new AgentException(e);
		}catch (CertificateException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                    "Unable to load keystore", e);
        	throw new AgentException(e);
		}catch (IOException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                    "Unable to access keystore file "+ksFile.getAbsolutePath(), e);
        	throw new AgentException(e);
		}finally{
        	if(ksInStream!=null){
        		try{
        			ksInStream.close();
        		}catch(Exception ex){
        			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Closing input stream"+ex.toString());
        		}
        	}
        }
        return retKs;
    }

    /**
     * Same steps as loadKeystoreObject, with truststore wording in its traces.
     */
    private static KeyStore loadTruststoreObject(String tsType, File tsFile, String password) throws AgentException{
    	 String methodName = "loadTruststoreObject";
         KeyStore retTs = null;
         FileInputStream tsInStream = null;
         try {
             tsInStream = getPriviledgeFIS(tsFile);
             retTs = KeyStore.getInstance(tsType);
             retTs.load(tsInStream, password.toCharArray());
         } catch (KeyStoreException e) {
         	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                     "Unable to create truststore instance for type "+tsType, e);
         	throw new AgentException(e);
 		}catch (NoSuchAlgorithmException e) {
 			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                     "Unable to load truststore", e);
         	throw new AgentException(e);
 		}catch (CertificateException e) {
 			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                     "Unable to load truststore", e);
         	throw new AgentException(e);
 		}catch (IOException e) {
 			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                     "Unable to access truststore file "+tsFile.getAbsolutePath(), e);
         	throw new AgentException(e);
 		}finally{
         	if(tsInStream!=null){
         		try{
         			tsInStream.close();
         		}catch(Exception ex){
         			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Closing input stream"+ex.toString());
         		}
         	}
         }
         return retTs;

    }

    /**
     * Saves the whole store, replacing the file's previous content because getPriviledgeFOS
     * truncates it; any failure, including a null password, becomes AgentException, and close
     * errors are only printed.
     */
    public static void storeKeyStore(KeyStore ks, File ksFile, String password) throws AgentException{
    	 String methodName = "storeKeyStore";

         FileOutputStream outs = null;
         try {
				outs = getPriviledgeFOS(ksFile);
				ks.store(outs, password.toCharArray());
				} catch (Exception e) {
         	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                     "Unable to save keystore file "+ksFile.getAbsolutePath(), e);
         	throw new AgentException("Unable to store keystore to "+ksFile.getAbsolutePath(), e);
         }finally{
        	 if(outs!=null)
				try {
					outs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
         }

    }

    /**
     * Same as storeKeyStore, for the truststore file.
     */
    public static void storeTrustStore(KeyStore ts, File tsFile, String password) throws AgentException{
   	 String methodName = "storeKeyStore";

        FileOutputStream outs = null;
        try {
				outs = getPriviledgeFOS(tsFile);
				ts.store(outs, password.toCharArray());

       } catch (Exception e) {
        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                    "Unable to save truststore file "+tsFile.getAbsolutePath(), e);
        	throw new AgentException("Unable to store truststore to "+tsFile.getAbsolutePath(), e);
        }finally{
       	 if(outs!=null)
			try {
				outs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

   }

    /**
     * Makes an empty in-memory JCEKS store; load(null, null) is what initialises a new empty
     * KeyStore. Opening and closing the output stream creates the file or cuts it to zero bytes;
     * real content is written later when prepareKeyStore calls storeKeyStore.
     */
    private static KeyStore createKeyStore(File ksFile, String ksPass) throws AgentException{
    	 String methodName = "createKeyStore";

        FileOutputStream ksOut = null;
        KeyStore ksInst = null;
        try {
            ksInst = KeyStore.getInstance("JCEKS");
            ksInst.load(null,null);
            ksOut = getPriviledgeFOS(ksFile);
        } catch (Exception ex) {
        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                    "Unable to create keystore file "+ksFile.getAbsolutePath(), ex);
            throw new AgentException("Exception while creating Agent keystore", ex);
        }finally{
        	 if(ksOut!=null)
				try {
					ksOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        }

        return ksInst;

    }

    /**
     * Makes an empty in-memory JCEKS store only; the file itself is first written when
     * prepareTrustStore calls storeTrustStore.
     */
    private static KeyStore createTrustStore(File tsFile) throws AgentException{
   	 String methodName = "createTrustStore";

       FileOutputStream tsOut = null;
       KeyStore tsInst = null;
       try {
           tsInst = KeyStore.getInstance("JCEKS");
           tsInst.load(null,null);
       } catch (Exception ex) {
       	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                   "Unable to create truststore file "+tsFile.getAbsolutePath(), ex);
           throw new AgentException("Exception while creating Agent truststore", ex);
       }finally{
       	 if(tsOut!=null)
				try {
					tsOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
       }

       return tsInst;

   }

    /**
     * Opens agentks.jks in the working directory as JCEKS, creating an empty store when the file
     * is missing, then lets prepareKeyStore keep or replace the agent's key. The password is
     * SELF_KEYSTORE_PASSWORD from AgentConfig after decryptPassword, and the same password later
     * protects a generated key entry.
     */
    public static KeyStore loadKeyStore() throws AgentException{

    	 String methodName = "loadKeyStore()";

        KeyStore retKs = null;
        AgentConfig agConfig = AgentConfig.getInstance();
        String ksPasswd = (String) agConfig.get("SELF_KEYSTORE_PASSWORD");

        ksPasswd = decryptPassword(ksPasswd,  methodName);

        File fileObj = new File("agentks.jks");
        if((fileObj!=null)&&(!fileObj.exists())){
        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
        			   "No keystore file "+fileObj.getAbsolutePath()+" found, Creating keystore file");
              retKs = createKeyStore(fileObj, ksPasswd);
           }else{
              retKs = loadKeystoreObject("JCEKS", fileObj, ksPasswd);
           }
        	  debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                      "Preparing keystore for with keys.");
           prepareKeyStore(retKs, fileObj, ksPasswd);
           return retKs;
    }

    /**
     * Removes agentks.jks from the working directory if present; the result of delete is not
     * checked. The next loadKeyStore then starts from an empty store and generates a new key pair.
     */
    public static void deleteAgentKeystore() throws AgentException {

        String methodName = "deleteAgentKeystore()";

        File fileObj = new File("agentks.jks");
        if ((fileObj != null) && (fileObj.exists())) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Keystore file found. Deleteing it");
            fileObj.delete();
        }

    }

    /**
     * Opens agentts.jks in the working directory with the same SELF_KEYSTORE_PASSWORD as the
     * keystore; prepareTrustStore then rebuilds its entries from the database on every call.
     */
    public static KeyStore loadtrustStore() throws AgentException{

   	 String methodName = "loadtrustStore()";

       KeyStore retTs = null;
       AgentConfig agConfig = AgentConfig.getInstance();
       String tsPasswd = (String) agConfig.get("SELF_KEYSTORE_PASSWORD");

       tsPasswd = decryptPassword(tsPasswd,  methodName);

       File fileObj = new File("agentts.jks");
       if((fileObj!=null)&&(!fileObj.exists())){
       	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
       			   "No truststore file "+fileObj.getAbsolutePath()+" found, Creating keystore file");
           retTs = createTrustStore(fileObj);
       }else{
      	    retTs = loadTruststoreObject("JCEKS", fileObj, tsPasswd);
       }
       debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                     "Preparing keystore for with keys.");
       prepareTrustStore(retTs, fileObj, tsPasswd);
       return retTs;
   }

	/**
	 * Runs the stored value through the KEYSTORE handler's operation2; encryptPassword's
	 * non-MULTI_MASTER branch uses operation1 of the same handler, and values produced there are
	 * read back here before use. Failures are traced under the calling method's name and wrapped
	 * in AgentException.
	 */
	static String decryptPassword(String password, String callingMethodName) throws AgentException {
		try {
			PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(
					PasswordHandlerType.KEYSTORE);
			return passHandler.operation2(password);
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, callingMethodName, "Unable to decrypt password", e);
			throw new AgentException("Unable to decrypt password", e);
		}
	}

    /**
     * Ensures the keystore holds a usable key, judged by the first alias only. A private-key entry
     * with a certificate is kept, unless that certificate is self-signed (issuer and subject names
     * equal) and expired; then the entry is deleted and saved before a replacement is made. With
     * no usable key, a 2048-bit RSA pair and a SHA256WithRSA self-signed certificate for cn=<local
     * host name> are generated, stored and saved. Any failure becomes AgentException.
     */
    public static void prepareKeyStore(KeyStore retKs, File ksFile, String password) throws AgentException{
    	  String methodName = "prepareKeyStore";
          Enumeration<String> aliases = null;
          String alias = null;
          boolean hasKey = false;
          Key ksKey = null;
          KeyPair pair = null;
          String hostName = null;
          String cn = null;
          String subjectDN = null;
          try{
        	  hostName = getLocalHostName();
        	  aliases = retKs.aliases();
        	  // e.g. host agent01 gives cn=agent01, which X500Name then renders in the form
        	  // getRFC2253Name returns for the certificate subject.
        	  cn = "cn="+hostName;
              X500Name owner = new X500Name(cn);
              subjectDN = owner.getRFC2253Name();
              // The loop stops after one element, so with several aliases only whichever comes
              // first in the enumeration decides whether a new key is generated.
              while(aliases.hasMoreElements()){
        	  alias = aliases.nextElement();
        	  	 break;
               }

              if(alias!=null){
                if(retKs.isKeyEntry(alias)){
                	ksKey = retKs.getKey(alias, password.toCharArray());
                	if(ksKey instanceof PrivateKey){
                		X509Certificate cert = (X509Certificate) retKs.getCertificate(alias);
                		if(cert!=null){
                			hasKey = true;
                			// Expiry is checked only for self-signed certificates; a key whose
                			// certificate names a different issuer counts as usable without a date
                			// check.
                			if(cert.getIssuerDN().getName().equals(cert.getSubjectDN().getName())){
                				try{
                				cert.checkValidity();
                				}catch(CertificateExpiredException e){
                					debug.trace("all", CLASS_NAME, "validateServerCertiifcate", "Found Expired Certificate. Removing Expired Certificate");
                					hasKey = false;
                				    // The expired entry is deleted and the file saved at once, so
                				    // it is gone from disk even if generating the replacement
                				    // fails.
                				    retKs.deleteEntry(alias);
                				    storeKeyStore(retKs, ksFile, password);
                				}catch(CertificateNotYetValidException e){
                					debug.trace("all", CLASS_NAME, "validateServerCertiifcate", e.getMessage(), e);
                				}
        	                 }
                		   }
                	      }
                    }
                  }
            if(!hasKey){
            debug.trace("all", CLASS_NAME, "validateServerCertiifcate", "Generating new Self Signed Certificate");
            pair = generateKeyPair("RSA", 2048);
            // Prints the encoded private key's length in bits to standard output, outside the
            // trace log.
            System.out.print(pair.getPrivate().getEncoded().length*8);
            // The validity from getAgentCertValidityInDays is narrowed to int, the start date is
            // now, and the generated pair is passed in so the certificate carries its public key.
            PkSsCertificate ssCert = PkSsCertFactory.newSsCert(2048, "RSA", "SHA256WithRSA", subjectDN, (int)getAgentCertValidityInDays(), new Date(), true, null, null, null, SKLMAgentConstants.DEFAULT_JAVA_SECURITY_PROVIDER, pair, true, FipsOption.Provider(SKLMAgentConstants.DEFAULT_JAVA_SECURITY_PROVIDER));
            X509Certificate certificate = ssCert.getCertificate();
            // The alias joins the host name with the current time in milliseconds, so a
            // regenerated key gets a different alias from an earlier one; the key is protected
            // with the keystore password, which loadKeyManager relies on.
            retKs.setKeyEntry("ssl_"+hostName+"_"+System.currentTimeMillis(), pair.getPrivate(), password.toCharArray(), new X509Certificate[] {certificate});
            storeKeyStore(retKs, ksFile, password);
            }
        }catch(Exception e){
        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Preparing kestore error.");
        	 throw new AgentException(e);
        }
    }
    /**
     * Reads agent.cert.validity.days from the common config; a missing value, a value of zero or
     * less, or a KLMException gives the default 1461, e.g. "0" gives 1461 and "365" gives 365.
     * Text that is not a number throws NumberFormatException, which is not caught.
     */
    public static long getAgentCertValidityInDays() {
		Config config = TKLMUtil.getConfig(true);
		String validityStr = null;
		try {
			validityStr = (String) config.get("agent.cert.validity.days");
			if (validityStr == null){
				return 1461L;

			}
			Long validity = Long.parseLong(validityStr);
			if (validity <= 0) {
				return 1461L;
			}
			return validity;
		} catch (KLMException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "getInterval", "Error while reading the agent certificate validity in days. setting the default value", e);
			return 1461L;
		}
	}
    /**
     * Rebuilds the truststore from the database: once a connection is open, every existing entry
     * is deleted, then trusted certificates from the agent truststore table and from
     * getAllServerCert are added. If no connection can be opened, the old entries stay and the
     * store is saved unchanged. Each certificate is stored under its issuer name, so two
     * certificates from one issuer leave only the later one.
     */
    public static void prepareTrustStore(KeyStore retTs, File tsFile,String password) throws AgentException{
    	  String methodName = "prepareTrustStore";
          Enumeration<String> aliases = null;
          String alias = null;
          ArrayList<X509Certificate> certList = new ArrayList<X509Certificate>();
          Connection conn = null;
          try{
        	  aliases = retTs.aliases();
        	  try{
        	  	// Taking the connection first means existing entries are dropped only when the
        	  	// database could be reached.
        	  	conn = SKLMAgentUtil.getConnection();
       			while(aliases.hasMoreElements()){
       				alias = aliases.nextElement();
          	    	retTs.deleteEntry(alias);
       			}
       	       }catch(Exception e){//skip import cert.
       		      debug.trace("all", CLASS_NAME, "getAcceptedIssuers - DB Connection", e);
       	        }
        	      if(conn!=null){
       	        Iterator<TrustoreEntry> itAgentTruststore = KMTMultiMasterAgentTrustoreEntity.
                  		getInstance().getAllTrustedTrustoreEntities(conn).iterator();
                    TrustoreEntry trustore = null;
       		       while(itAgentTruststore.hasNext()){
       			       trustore = itAgentTruststore.next();
       		           X509Certificate cert = trustore.getCert();
       		           if (PropertyChecker.shouldDisplaySecretTags()) {
       		        	debug.trace("all", CLASS_NAME, "prepareTrustStore", "adding cert from Agent Truststore :"+
                       		"issuerName="+cert.getSubjectX500Principal().getName()+" alias="+trustore.getAliasName());
                       } else {
                       		debug.trace("all", CLASS_NAME, "prepareTrustStore", "adding cert from Agent Truststore :"+
                           		"issuerName="+" ******"+" alias="+trustore.getAliasName());
                       }
       		          certList.add(cert);
       	            }
                  // getAllServerCert opens and closes its own connection, separate from conn.
                  Iterator<TrustoreEntry> itKMTCert = getAllServerCert().iterator();
       		      while(itKMTCert.hasNext()){
       			      trustore = itKMTCert.next();
       			      X509Certificate cert = trustore.getCert();
       		          if (PropertyChecker.shouldDisplaySecretTags()) {
                       	debug.trace("all", CLASS_NAME, "prepareTrustStore", "adding cert from KMT CERT :"+
                       		"issuerName="+cert.getSubjectX500Principal().getName()+" alias="+trustore.getAliasName());
                       } else {
                       		debug.trace("all", CLASS_NAME, "prepareTrustStore", "adding cert from KMT CERT :"+
                           		"issuerName="+" ******"+" alias="+trustore.getAliasName());
                       }
       		          certList.add(cert);
       		       }
      	        }

       	if(certList!=null){
       		for(X509Certificate cert:certList){
       			// The issuer DN serves as alias; a certificate issued by CN=CA1 is stored under
       			// that string, and a later certificate from the same issuer overwrites it.
       			retTs.setCertificateEntry(cert.getIssuerDN().getName(), cert);
       		 }
       		 storeTrustStore(retTs, tsFile, password);
       		}
        }catch(Exception e){
        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Preparing truststore error.");
        	throw new AgentException(e);
        }finally{
        	 // Commits and closes the connection taken above; closeConnection ignores null, so the
        	 // no-connection case needs no check.
        	 closeConnection(conn);
        }

    }

    /**
     * Builds key managers from the keystore returned by loadKeyStore, which may first create the
     * file or replace an expired key. KeyManagerFactory.init needs the key entry's password, which
     * prepareKeyStore set equal to the keystore password, so the same decrypted value serves both.
     */
    public static KeyManager[] loadKeyManager() throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, AgentException, NoSuchProviderException {
    	String methodName = "loadKeyManager";
    	AgentConfig agConfig = AgentConfig.getInstance();
        String ksPasswd = (String) agConfig.get("SELF_KEYSTORE_PASSWORD");
        ksPasswd = decryptPassword(ksPasswd,  methodName);
		//Create key manager factory instance
		KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), IBM_JSSE);
		KeyStore ks = loadKeyStore();
		//initialize factory manager
        kmfactory.init(ks, ksPasswd!=null?ksPasswd.toCharArray():null);

		return kmfactory.getKeyManagers();
	}

    /**
     * Returns one AgentTrustManager; the truststore file from loadtrustStore is not read by this
     * method, and any exception from the constructor becomes AgentException.
     */
    public static TrustManager[] loadTrustManager() throws AgentException, NoSuchAlgorithmException, KeyStoreException {

        TrustManager[] trustmanagers = null;

        try {

        	trustmanagers = new TrustManager[1];
            trustmanagers[0] = new AgentTrustManager();

        } catch (Exception e) {
        	throw new AgentException(e);
        }

        return trustmanagers;
    }

    /**
     * Builds a new factory on every call from the keystore-based key managers and an
     * AgentTrustManager, in that order; each checked failure is traced and wrapped, with a
     * different message when SocketConfigHelper cannot be created.
     */
    public static SSLSocketFactory loadSocketfactory() throws AgentException {

        SSLSocketFactory socketFactory = null;
        String methodName = "loadSocketfactory";
        KeyManager[] kms = null;
        TrustManager[] tms = null;
        SocketConfigHelper helper = null;
        if (socketFactory == null) {
            try {
                helper = new SocketConfigHelper();
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "loading KeyManager");
                kms = loadKeyManager();
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "loading TrustManager");
                tms = loadTrustManager();
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "loading SSLSocketFactory");
                socketFactory = helper.getSocketFactory(kms, tms);
            } catch (UnrecoverableKeyException e) {
            	debug.trace("all", CLASS_NAME, methodName, e);
            	throw new AgentException("Unable to load SSLSocketFActory. " + e.getMessage(), e);
			}catch (NoSuchAlgorithmException e) {
				debug.trace("all", CLASS_NAME, methodName, e);
            	throw new AgentException("Unable to load SSLSocketFActory. " + e.getMessage(), e);
			} catch (KeyStoreException e) {
				debug.trace("all", CLASS_NAME, methodName, e);
            	throw new AgentException("Unable to load SSLSocketFActory. " + e.getMessage(), e);
			} catch (KeyManagementException e) {
				debug.trace("all", CLASS_NAME, methodName, e);
            	throw new AgentException("Unable to load SSLSocketFActory. " + e.getMessage(), e);
			}catch (NoSuchProviderException e) {
				debug.trace("all", CLASS_NAME, methodName, e);
            	throw new AgentException("Unable to load SSLSocketFActory. " + e.getMessage(), e);
			} catch (KLMException e) {
				debug.trace("all", CLASS_NAME, methodName, e);
            	throw new AgentException("Unable to load Socket configuration helper. " + e.getMessage(), e);
			}
        }

        return socketFactory;
    }

    /**
     * Generates an asymmetric key pair using the algorithm provided
     *
     * @param algorithm
     * @param keySize
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static KeyPair generateKeyPair(String algorithm, int keySize) throws NoSuchAlgorithmException {

        // Uses the default provider for the algorithm; e.g. ("RSA", 2048) is what prepareKeyStore
        // asks for, and an unknown algorithm throws NoSuchAlgorithmException.
        KeyPairGenerator kg = KeyPairGenerator.getInstance(algorithm);
        kg.initialize(keySize);
        return kg.generateKeyPair();
    }

    /**
     * Returns the last file, in the order listFiles gives, whose name contains DBPART; no file
     * dates are compared, and Java does not define the listing order. Throws when the path is not
     * a directory, holds no files, or has no such file.
     */
    public static File getLatestBackupFile(String directoryPath) throws AgentException {

        String METHOD_NAME = "getLatestBackupFile(directoryPath)";
        debug.entry(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);

        File dir = new File(directoryPath);

        if (!dir.isDirectory()) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "Input path is not a directory");
            throw new AgentException("Input path is not a directory");
        }

        // get all the files from a directory
        File[] files = dir.listFiles();

        if ((files == null) || (files.length == 0)) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "No file exists in " + directoryPath);
            throw new AgentException("No file exists in " + directoryPath);
        }

        File lastBackupFile = null;

        for (int i = 0; i < files.length; i++) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "file name- " + files[i].getName());
            if (files[i].getName().contains("DBPART")) {
                lastBackupFile = files[i];
            }
        }

        if (lastBackupFile == null) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "No valid backup file exists in " + directoryPath);
            throw new AgentException("No valid backup file exists in " + directoryPath);
        }

        debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, lastBackupFile.getName()
            + " is the latest backup found in " + directoryPath);
        debug.exit(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);
        return lastBackupFile;
    }

    /**
     * Reads SKLM_INSTALL_DIR from $WAS_HOME/properties/sklm.properties. If WAS_HOME is unset, the
     * path begins with the text null and is resolved against the working directory; a missing file
     * throws Exception and a missing key throws KLMException.
     */
    public static String getAgentPath() throws Exception {

        debug.entry(PLUGIN_NAME, CLASS_NAME, "getAgentPath()");
        String configFileLocation = System.getenv("WAS_HOME");

        configFileLocation = configFileLocation + "/properties";
        String agentStarterFileName = configFileLocation + "/sklm.properties";
        File file = new File(agentStarterFileName);
        if (!file.exists()) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, "getAgentStarterFilePath()", "SKLM Server Config file does not exist");
            throw new Exception("SKLM Server Config file does not exist");
        }

		InputStream inStream = null;

		inStream = getPriviledgeFIS(file);
        Properties props = new Properties();
        props.load(inStream);
        inStream.close();

        if (props.getProperty("SKLM_INSTALL_DIR") == null) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, "getAgentStarterFilePath()", "SKLM Home directory not found");
            throw new KLMException("SKLM Home directory not found");
        }

        debug.exit(PLUGIN_NAME, CLASS_NAME, "getAgentStarterFilePath()");

        return props.getProperty("SKLM_INSTALL_DIR");
    }

    /**
     * True when the lower-cased os.name contains win anywhere, e.g. "Windows Server" gives true.
     */
    public static boolean isWindows() {

        debug.entry("all", CLASS_NAME, "isWindows()");
        String operatingSystem = System.getProperty("os.name").toLowerCase();

        if (operatingSystem.indexOf("win") >= 0) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, "isWindows()", "Operating System is = " + operatingSystem);
            return true;
        } else {
            debug.trace(PLUGIN_NAME, CLASS_NAME, "isWindows()", "Operating System is = " + operatingSystem);
            debug.exit("all", CLASS_NAME, "isWindows()");
            return false;
        }
    }

    /**
     * This method updates the Agent status in the agent status file.
     * @param version
     * @param status
     * @param lastAvailableTime
     * @throws AgentException
     */
    public static void updateAgentStatus(String version, String status, String lastAvailableTime) throws AgentException {

        // Read-modify-write of the status file: existing keys are loaded, each non-null argument
        // replaces its key, a null one leaves the old value, and the whole set is written back.
        // The input stream is closed before the output stream opens, because opening
        // FileOutputStream empties the file.
        String methodName = "updateAgentStatus(version, status, lastAvailableTime)";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName + " : updateAgentStatus(" + version + ", " + status + ", "
            + lastAvailableTime + ")");
        String agentStatusFileName = "";
        File file = null;
        Properties properties = new Properties();
        try {
            agentStatusFileName = MultiMasterAgentUtil.getAgentScriptsFilePath() + AGENT_STATUS_FILE_NAME;
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "agentStatusFileName = " + agentStatusFileName);
            file = new File(agentStatusFileName);
        } catch (Exception e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
            // If the scripts path cannot be found, nothing is read or written.
            throw new AgentException(e);
        }

        // A missing file is created empty; if that fails, the error is only traced, and the read
        // below then fails with FileNotFoundException, which becomes AgentException.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
            }
        }

        OutputStream outputStream = null;
        try {
        	FileInputStream fis = getPriviledgeFIS(file);
            properties.load(fis);
            fis.close();
            outputStream = new FileOutputStream(agentStatusFileName);

            if (version != null) {
                properties.setProperty(LABEL_AGENT_VERSION, version);
            }

            if (status != null) {
                properties.setProperty(LABEL_AGENT_STATUS, status);
            }

            if (lastAvailableTime != null) {
                properties.setProperty(LABEL_AGENT_LAST_AVAILABLE_TIME, lastAvailableTime);
            }

            // Properties.store also writes a timestamp comment line and escapes values in the
            // properties format.
            properties.store(outputStream, "");
        } catch (FileNotFoundException e1) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e1);
            throw new AgentException(e1);
        } catch (IOException e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
            throw new AgentException(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }

                properties.clear();

            } catch (Exception e) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
            }
        }
    }

    /**
     * Returns the JVM default locale only when it equals one of the listed locales exactly;
     * anything else gives English. e.g. fr_FR equals FRANCE and is kept, while fr_CA equals
     * neither FRENCH (language only) nor FRANCE and becomes English.
     */
    public static Locale getLocale() {

        String METHOD_NAME = "getLocale";
        debug.entry("all", CLASS_NAME, "getLocale");
        Locale thisLocale = null;

        try {
            Locale temp = Locale.getDefault();

            if (temp != null) {
                Locale SPANISH = new Locale("es");
                Locale SPAIN = new Locale("es", "ES");

                if ((temp.equals(Locale.GERMAN)) || (temp.equals(Locale.GERMANY)) || (temp.equals(Locale.FRENCH))
                    || (temp.equals(Locale.FRANCE)) || (temp.equals(Locale.ITALIAN)) || (temp.equals(Locale.ITALY))
                    || (temp.equals(Locale.JAPANESE)) || (temp.equals(Locale.JAPAN)) || (temp.equals(Locale.KOREAN))
                    || (temp.equals(Locale.KOREA)) || (temp.equals(Locale.TAIWAN)) || (temp.equals(Locale.CHINA))
                    || (temp.equals(Locale.ENGLISH)) || (temp.equals(SPANISH)) || (temp.equals(SPAIN))) {
                    thisLocale = temp;
                }
            }

        } catch (NullPointerException e) {
            debug.trace("all", CLASS_NAME, "getLocale", "Invalid language provided in the header.");
        }

        if (thisLocale == null) {
            thisLocale = Locale.ENGLISH;
        }

        debug.exit("all", CLASS_NAME, "getLocale");
        return thisLocale;
    }

    /**
     * Checks the lower-cased os.name for an aix prefix; isLinux below looks for linux anywhere in
     * it.
     */
    public static boolean isAIX() {

        String osName = System.getProperty("os.name");
        if (osName.toLowerCase().startsWith("aix")){
        	return true;
        }else{
        	return false;
        }
    }

    public static boolean isLinux() {
    	String osName = System.getProperty("os.name");
    	 if (osName.toLowerCase().contains("linux")){
         	return true;
         }else{
         	return false;
         }
    }
    /**
     * This method sends agent service request on the specified HADR IP address and port.
     * @param ipHostname
     * @param port
     * @param agentServiceParameters
     * @return - the agent service response.
     * @throws Exception
     */
    public static AgentServiceResponseParameters executeAgentService(String ipHostname, int port,
                                            AgentServiceRequestParameters agentServiceParameters) throws Exception{

        // Loads the keystore and builds fresh key managers, trust managers and a socket factory
        // for every request, so each call may also rewrite agentks.jks through prepareKeyStore.
        // loadSocketfactory takes the same steps but wraps failures; here they propagate as
        // thrown.
        KeyManager[] kms = null;
        TrustManager[] tms = null;
        SocketConfigHelper sh = new SocketConfigHelper();
        kms = loadKeyManager();
        tms = loadTrustManager();

        SSLSocketFactory sf = sh.getSocketFactory(kms, tms);
        return executeAgentService(ipHostname, port, agentServiceParameters, sf);
    }

    /**
     * This method sends agent service request on the specified HADR IP address and port.
     * @param ipHostname
     * @param port
     * @param agentServiceParameters
     * @return - the agent service response.
     * @throws Exception
     */
    public static AgentServiceResponseParameters executeAgentService(String ipHostname, int port,
                                            AgentServiceRequestParameters agentServiceParameters, SSLSocketFactory socFactory) throws Exception{

        // Sends one request and maps a generic reply into response parameters, copying its status,
        // message and properties; for any other reply type the result is null.
        AgentServiceResponseParameters responseParameters = null;
        AgentClient primaryClient = new AgentClient(ipHostname, port, socFactory);
        AgentGenericReqPayload agentReqPayload = createRequestPayload(agentServiceParameters.getType(), agentServiceParameters.getParams());
        IAgentClientResponsePayload resPayload = primaryClient.processRequest(agentReqPayload);
        //Process properties, if response is generic one.
        if(resPayload instanceof AgentGenericResPayload){
            responseParameters = new AgentServiceResponseParameters();
            responseParameters.setType(agentServiceParameters.getType());
            responseParameters.setStatus(resPayload.getResponseHeader().getResponseStatus());
            responseParameters.setMessage(resPayload.getResponseHeader().getMessage());
            responseParameters.setParams(resPayload.getProperties());
        }
        return responseParameters;
    }

    /**
     * Header version is "2.0" with the caller's request type; the properties object is attached as
     * given, and several callers pass null.
     */
    private static AgentGenericReqPayload createRequestPayload(int reqType, Properties properties){

        AgentGenericReqPayload agentReqPayload = new AgentGenericReqPayload();
        agentReqPayload.setRequestHeader(new AgentRequestHeader("2.0", reqType));
        agentReqPayload.setProperties(properties);

        return agentReqPayload;
    }

    /**
     * Checks the name's syntax first; only a valid name is tried by connecting with it. The
     * instance's database name is swapped in for the attempt and put back afterwards in every
     * case, and the test connection is closed. e.g. a name rejected by SKLMCommonValidator returns
     * false without any connection.
     */
    public static boolean validateDBName(String dbName, KMTMultiMasterInstance inst){
    	String METHOD_NAME = "validateDBName";
    	boolean isValid = false;
    	Connection conn = null;

    	String originalDBName = inst.getDbName();

    	isValid = SKLMCommonValidator.validateDatabaseName(dbName);

    	if(isValid){
    		try{
    			originalDBName = inst.getDbName();
    			inst.setDbName(dbName);
    			conn = SKLMAgentUtil.getDBConnectionFromMMInstance(inst);
    			isValid = true;

    		} catch(AgentException e){
    			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "Error ",e);
    			isValid = false;
    		} finally{
    			closeConnection(conn);
    		}
    	}
    	inst.setDbName(originalDBName);
    	return isValid;
    }

    /**
     * This method establishes socket connection with agent of specified mmInst by IP and Port, if connection is established
     * successfully then it return true otherwise false.
     * @param mmInst
     * @return
     */
    public static boolean pingNodeAgent(KMTMultiMasterInstance mmInst){
        // Pings a node's agent over SSL with a request of type 4; true only when a reply payload
        // came back. Any exception, including a reply that is not a generic payload and fails the
        // cast, gives false, and a client that was created is closed in every case.
        String methodName = "pingNodeAgent";
    	debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
    	boolean retVal = false;

    	String hostName = mmInst.getIpHostname();
        int agentPort = mmInst.getAgentPort();

        if (PropertyChecker.shouldDisplaySecretTags()) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connecting to host : " + hostName + " on port : " + agentPort);
        } else {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connecting to host : " + "******" + " on port : " + agentPort);
        }

        AgentClient aClient = null;
        AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
        AgentGenericResPayload resPayload = null;
        reqPayload.setRequestHeader(new AgentRequestHeader("2.0", 4));
    	SSLSocketFactory sf = null;

        try {
            sf = SKLMAgentUtil.loadSocketfactory();
        	aClient = new AgentClient(hostName, agentPort, sf);
        	resPayload = (AgentGenericResPayload)aClient.processRequest(reqPayload);
        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "resPayload : " + resPayload);
        	retVal = (resPayload != null);
        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "retVal : " + retVal);

        	if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : " + hostName + " successful.");
            } else {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : " + "******" + " successful.");
            }

        } catch (Exception ex) {
        	retVal = false;

        	if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : " + hostName + " failed.", ex);
            } else {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : " + "******" + " failed.", ex);
            }

        } finally{
	        try {
	            if (aClient != null) {
	                aClient.closeAgentClient();
	            }
	        } catch (AgentException e) {
	        	if (PropertyChecker.shouldDisplaySecretTags()) {
	                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while closing connection to : " + hostName + " failed.", e);
	            } else {
	                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while closing connection to : " + "******" + " failed.", e);
	            }
	        }
        }

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
        return retVal;
    }

    /**
     * Reads HADR_TYPE and ACTING_PRIMARY for the host from KMT_MM_INSTANCE: acting primary 1 gives
     * PRIMARY; 0 gives STANDBY for PRIMARY or STANDBY rows, and NODE or NODE_ISOLATED for those
     * types. e.g. a row configured as PRIMARY with ACTING_PRIMARY 0 is reported as STANDBY. A
     * query error replaces the result with the role from the config file.
     */
    public static String getMultimasterRole(String ipHostname) {

        String methodName = "getMultimasterRole(ipHostname)";

        debug.entry("server", CLASS_NAME, methodName);

        String multiMasterRole = "";
        int actingPrimaryValue = 0;
        int hadrTypeValue = 0;

        String multiMasterRoleFromConfig = PropertyChecker.getMultimasterRoleFromConfigFile();

        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs = null;

        try {

            String sql = "SELECT HADR_TYPE,ACTING_PRIMARY FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME = ?";

            // Any reachable node will do for this read, so read-only connections are accepted.
            conn = getMinReadConnection();

            debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + sql);
            st = conn.prepareStatement(sql);
            st.setString(1, ipHostname);
            rs = st.executeQuery();
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "Executed Query");
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "Executed Query");
            if (rs.next()) {
                hadrTypeValue = rs.getInt(1);
                actingPrimaryValue = rs.getInt(2);
            }

            debug.trace("server", CLASS_NAME, "hadrTypeValue : " + hadrTypeValue, "");
            debug.trace("server", CLASS_NAME, "actingPrimaryValue : " + actingPrimaryValue,
                "");

            if (actingPrimaryValue == 0) {
                if ((hadrTypeValue == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal())
                    || (hadrTypeValue == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())) {
                    multiMasterRole = KMTMultiMasterInstance.HADR_TYPE.STANDBY.name();
                } else if (hadrTypeValue == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
                    multiMasterRole = KMTMultiMasterInstance.HADR_TYPE.NODE.name();
                } else if (hadrTypeValue == KMTMultiMasterInstance.HADR_TYPE.NODE_ISOLATED.ordinal()) {
                    multiMasterRole = KMTMultiMasterInstance.HADR_TYPE.NODE_ISOLATED.name();
                }
            } else if (actingPrimaryValue == 1) {
                multiMasterRole = KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name();
            }

        } catch (Exception e) {
            e.printStackTrace();
            debug.trace("server", CLASS_NAME, "static initialization", e);
            multiMasterRole = multiMasterRoleFromConfig;
        } finally {
            closeResultSet(rs);
            closeStatement(st);
            closeConnection(conn);
        }

        // Also covers a role left empty by the mapping, e.g. ACTING_PRIMARY 2 or an unlisted
        // HADR_TYPE; when the config value is null, the empty string is returned.
        if (multiMasterRole.equalsIgnoreCase("") && multiMasterRoleFromConfig != null) {
            multiMasterRole = multiMasterRoleFromConfig;
        }

        debug.exit("config", CLASS_NAME, methodName, new Object[] {
            "multiMasterRole = ", multiMasterRole });

        return multiMasterRole;

    }

    /**
     * Builds an instance from the current row, copying only columns the result set actually has,
     * so a narrow SELECT leaves other fields at the new object's defaults. Integer flag columns
     * count as true only when the value is 1.
     */
    public static KMTMultiMasterInstance processResultSet(ResultSet rs) throws TklmDataStoreException, SQLException {

        String methodName = "processResultSet(rs)";
        debug.entry("klmstoreapi", CLASS_NAME, "processResultSet(rs)");

        KMTMultiMasterInstance kmtMultiMasterInstances = new KMTMultiMasterInstance();

        Set<String> colNameSet = Utils.getColumnNameSet(rs);

        debug.trace("klmstoreapi", CLASS_NAME, "processResultSet(rs)", colNameSet.toString());

        if (colNameSet.contains("INSTANCE_ID")) {
            kmtMultiMasterInstances.setInstanceId(rs.getString("INSTANCE_ID"));
        }

        if (colNameSet.contains("NAME")) {
            kmtMultiMasterInstances.setName(rs.getString("NAME"));
        }

        if (colNameSet.contains("CLUSTER_NAME")) {
            kmtMultiMasterInstances.setClusterName(rs.getString("CLUSTER_NAME"));
        }

        if (colNameSet.contains("IP_HOSTNAME")) {
            kmtMultiMasterInstances.setIpHostname(rs.getString("IP_HOSTNAME"));
        }

        if (colNameSet.contains("TCP_PORT")) {
            kmtMultiMasterInstances.setTcpPort(rs.getInt("TCP_PORT"));
        }

        if (colNameSet.contains("HTTP_PORT")) {
            kmtMultiMasterInstances.setHttpPort(rs.getInt("HTTP_PORT"));
        }

        if (colNameSet.contains("ADMIN_PORT")) {
            kmtMultiMasterInstances.setAdminPort(rs.getInt("ADMIN_PORT"));
        }

        if (colNameSet.contains("SSL_PORT")) {
            kmtMultiMasterInstances.setSslPort(rs.getInt("SSL_PORT"));
        }

        if (colNameSet.contains("KMIP_PORT")) {
            kmtMultiMasterInstances.setKmipPort(rs.getInt("KMIP_PORT"));
        }

        if (colNameSet.contains("DB_PORT")) {
            kmtMultiMasterInstances.setDbPort(rs.getInt("DB_PORT"));
        }

        if (colNameSet.contains("HADR_PORT")) {
            kmtMultiMasterInstances.setHadrPort(rs.getInt("HADR_PORT"));
        }

        if (colNameSet.contains("AGENT_PORT")) {
            kmtMultiMasterInstances.setAgentPort(rs.getInt("AGENT_PORT"));
        }

        if (colNameSet.contains("HADR_TYPE")) {
            kmtMultiMasterInstances.setHadrType(rs.getInt("HADR_TYPE"));
        }

        if (colNameSet.contains("INSTANCE_TYPE")) {
            kmtMultiMasterInstances.setInstanceType(rs.getInt("INSTANCE_TYPE"));
        }

        if (colNameSet.contains("STATUS")) {
            kmtMultiMasterInstances.setStatus(rs.getInt("STATUS"));
        }

        if (colNameSet.contains("DB_NAME")) {
            kmtMultiMasterInstances.setDbName(rs.getString("DB_NAME"));
        }

        if (colNameSet.contains("DB_USERNAME")) {
            kmtMultiMasterInstances.setDbUserName(rs.getString("DB_USERNAME"));
        }

        if (colNameSet.contains("DB_PASSWORD")) {
            kmtMultiMasterInstances.setDbPassword(rs.getString("DB_PASSWORD"));
        }

        if (colNameSet.contains("SKLM_USERNAME")) {
            kmtMultiMasterInstances.setSklmUserName(rs.getString("SKLM_USERNAME"));
        }

        if (colNameSet.contains("SKLM_PASSWORD")) {
            kmtMultiMasterInstances.setSklmPassword(rs.getString("SKLM_PASSWORD"));
        }

        if (colNameSet.contains("WAS_USERNAME")) {
            kmtMultiMasterInstances.setWasUserName(rs.getString("WAS_USERNAME"));
        }

        if (colNameSet.contains("WAS_PASSWORD")) {
            kmtMultiMasterInstances.setWasPassword(rs.getString("WAS_PASSWORD"));
        }

        if (colNameSet.contains("AGENT_KEYSTORE_PASSWORD")) {
            kmtMultiMasterInstances.setAgentKeyStorePassword(rs
                .getString("AGENT_KEYSTORE_PASSWORD"));
        }

        if (colNameSet.contains("STANDBY_PRIORITY_INDEX")) {
            kmtMultiMasterInstances.setStandbyPriorityIndex(rs
                .getInt("STANDBY_PRIORITY_INDEX"));
        }

        if (colNameSet.contains("ACTING_PRIMARY")) {
            kmtMultiMasterInstances.setActingPrimary(rs.getInt("ACTING_PRIMARY") == 1);
        }

        if (colNameSet.contains("IS_FAULTY")) {
            kmtMultiMasterInstances.setIsFaulty(rs.getInt("IS_FAULTY") == 1);
        }

        if (colNameSet.contains("IS_SERVER_RESTART_REQUIRED")) {
            kmtMultiMasterInstances.setIsServerRestartRequired(rs
                .getInt("IS_SERVER_RESTART_REQUIRED") == 1);
        }

        if (colNameSet.contains("OWNER_EMAIL_ADDR1")) {
            kmtMultiMasterInstances.setOwnerEmailAddress1(rs
                .getString("OWNER_EMAIL_ADDR1"));
        }

        if (colNameSet.contains("OWNER_EMAIL_ADDR2")) {
            kmtMultiMasterInstances.setOwnerEmailAddress2(rs
                .getString("OWNER_EMAIL_ADDR2"));
        }

        if (colNameSet.contains("LAST_UPDATE_TIMESTAMP")) {
            kmtMultiMasterInstances.setLastUpdatedTimeStamp(rs
                .getDate("LAST_UPDATE_TIMESTAMP"));
        }

        debug.exit("klmstoreapi", CLASS_NAME, "processResultSet(rs)",
            (kmtMultiMasterInstances != null) ? kmtMultiMasterInstances.toString() : null);

        return kmtMultiMasterInstances;
    }

    /**
     * Encrypt the specified instance object password with packets (Private key) if instance type is "MULTI_MASTER" and key (default) if instance type is not "MULTI_MASTER"
     * @param password - to be encrypted
     * @param instanceType - type of instance.
     * @return - encrypted password.
     * @throws EncryptionException - if unable to encrypt password.
     */
    public static String encryptPassword(String password, int instanceType) throws EncryptionException {

        // MULTI_MASTER: the UTF-8 bytes are encrypted by EncryptionManager and returned as a hex
        // string. Any other type goes through the KEYSTORE handler's operation1. Failures caught
        // here give null instead of an exception, so callers may receive null; an
        // EncryptionException from EncryptionManager itself still propagates.
        if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
            byte[] originalPwdInBytes;
            try {
                originalPwdInBytes = password.getBytes("UTF-8");
                return TKLMUtil.byteArrayToHexString(EncryptionManager.getInstance().encrypt(originalPwdInBytes));
            } catch (UnsupportedEncodingException e) {
                debug.trace("server", CLASS_NAME, "encryptPassword", e);
                return null;
            }
        } else {
            try {

                PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(
                    PasswordHandlerType.KEYSTORE);
                return passHandler.operation1(password);
            } catch (Exception e) {
                debug.trace("server", CLASS_NAME, "encryptPassword", e);
                return null;
            }
        }

    }

    /**
     * Decrypt the specified instance object password with packets (Private key) if instance type is "MULTI_MASTER" and key (default) if instance type is not "MULTI_MASTER"
     * @param password - to be decrypted
     * @param instanceType - type of instance.
     * @return - decrypted password, or null if it could not be decrypted.
     * @throws Exception
     */
    public static String decryptInstancePassword(String password, int instanceType) throws Exception {

        // Mirrors encryptPassword's two branches: for MULTI_MASTER, hex text becomes bytes, is
        // decrypted by EncryptionManager and read as UTF-8; otherwise the value goes to the
        // KEYSTORE handler's operation2. Every failure gives null rather than an exception.
        if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
            try {
                byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
                return new String(pswd, "UTF-8");
            } catch (Exception e) {
                debug.trace("server", CLASS_NAME, "decryptInstancePassword", e);
                return null;
            }
        } else {
        	try {
				PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(
						PasswordHandlerType.KEYSTORE);
				return passHandler.operation2(password);
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, "decryptInstancePassword", e);
                return null;
			}
        }
    }

    /**
     * Loads every KMT_CERT row that is trusted, has certificate type 1 and no destroy date, each
     * as a TrustoreEntry. It opens its own connection through getConnection and closes everything
     * in finally; any failure becomes KLMException.
     */
    public static List<TrustoreEntry> getAllServerCert() throws KLMException {
		String methodName = "getAllServerCert";
		debug.entry("all", CLASS_NAME, methodName);
		List<TrustoreEntry> trustores = new ArrayList<TrustoreEntry>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = SKLMAgentUtil.getConnection();
			String queryStr = "SELECT " + COLUMN_SERIAL_NUMBER + ", " + COLUMN_KEY_DATA + ", " + COLUMN_TRUSTED
					+ " FROM KMT_CERT WHERE " + COLUMN_TRUSTED + "=1 AND " + COLUMN_CERTIFICATE_TYPE + "=1 AND "
					+ COLUMN_DESTROY_DATE + " is null";
			ps = conn.prepareStatement(queryStr);
			debug.trace("all", CLASS_NAME, methodName, queryStr);

			rs = ps.executeQuery();
			while (rs.next()) {
				TrustoreEntry trustore = new TrustoreEntry();
				processRow(rs, trustore);
				trustores.add(trustore);
			}

		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new KLMException(e);
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(conn);
		}

		debug.exit("all", CLASS_NAME, methodName);
		return trustores;

	}

    /**
     * KEY_DATA is decrypted with EncryptionManager and the result parsed as an X.509 certificate;
     * when KEY_DATA is null no certificate is set on the entry. The alias is SCERT_ plus the
     * serial number, e.g. SCERT_1234.
     */
    private static void processRow(ResultSet rs, TrustoreEntry trustore) throws SQLException, EncryptionException,
			CertificateException {
		trustore.setAliasName("SCERT_" + rs.getString(COLUMN_SERIAL_NUMBER));

		byte[] arrKeyEnc = rs.getBytes(COLUMN_KEY_DATA);

		if (arrKeyEnc != null) {
			byte[] decrypted = EncryptionManager.getInstance().decrypt(arrKeyEnc);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate theCert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(decrypted));

			trustore.setCert(theCert);

		}

		trustore.setTrusted(rs.getInt(COLUMN_TRUSTED) == 1);
	}

    /**
     * Rewrites the agent starter properties from the instance list. Each instance gets keys under
     * PRIMARY_ (for PRIMARY or LOCAL), STANDBY_n_ or NODE_n_; the first instance whose host equals
     * the local host name, ignoring case, also becomes the SELF_ block with a SERVICE list fitting
     * its type. e.g. [primary, standby, standby, node] writes PRIMARY_, STANDBY_1_, STANDBY_2_ and
     * NODE_1_ keys plus STANDBY_INSTANCE_COUNT=2 and NODE_INSTANCE_COUNT=1. Returns 0 whenever it
     * returns normally.
     */
    public static int updateAgentConfigPropertiesFile(List<KMTMultiMasterInstance> instances) throws AgentException {

        debug.entry("server", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)");
        int statusCode = -1;
        String agentStarterFileName = "";
        try {
            // If the scripts path cannot be resolved, the name stays empty, the existence check
            // below fails, and AgentException is thrown.
            agentStarterFileName = MultiMasterAgentUtil.getAgentScriptsFilePath() + AGENT_STARTER_PROPERTIES_FILE_NAME;
        } catch (Exception e) {
            debug.trace("console", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)",
                e);
        }
        File file = new File(agentStarterFileName);

        if (!file.exists()) {
            throw new AgentException("Agent Starter Config file does not exist");
        }

        // A new empty Properties is filled, so keys already in the file but not written below are
        // dropped.
        Properties properties = new Properties(); // Create new Properties object

        OutputStream outputStream = null;

        try {

            // Opening the stream empties the file right away; it holds no properties until store
            // runs at the end.
            outputStream = new FileOutputStream(agentStarterFileName);

            // Update details in Agent Script
            KMTMultiMasterInstance presentSklmInstance = null;
            List<KMTMultiMasterInstance> standbySklmInstances = new ArrayList<>();
            List<KMTMultiMasterInstance> nodeSklmInstances = new ArrayList<>();
            int standbyIndex = 1;
            int nodeIndex = 1;
            String prefix = "";
            String services = "";
            for (KMTMultiMasterInstance instance : instances) {
                if (presentSklmInstance == null) {
                    // InetAddress is asked on every pass until a match is found; the comparison
                    // uses the host name, not the address.
                    if (instance.getIpHostname().equalsIgnoreCase(InetAddress.getLocalHost().getHostName())) {
                        presentSklmInstance = instance;
                    }
                }

                // The prefix depends on the HADR type; any type other than PRIMARY, LOCAL, STANDBY
                // or NODE stops the whole update with AgentException.
                if ((instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal())
                    || (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal())) {
                    prefix = SKLMAgentUtil.PREFIX_PRIMARY + "_";

                } else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
                    standbySklmInstances.add(instance);
                    prefix = SKLMAgentUtil.PREFIX_STANDBY + "_" + standbyIndex + "_";
                    standbyIndex++;

                } else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
                    nodeSklmInstances.add(instance);
                    prefix = SKLMAgentUtil.PREFIX_NODE + "_" + nodeIndex + "_";
                    nodeIndex++;

                } else {
                    debug.trace("server", CLASS_NAME,
                        "updateAgentConfigPropertiesFile(instances)", "Invalid Instance Type : " + instance.toString());
                    throw new AgentException("Invalid Instance Type : " + instance.toString());
                }

                updateDetails(properties, instance, prefix);
            }

            // Self Instance Details
            if (presentSklmInstance == null) {
                debug.trace("server", CLASS_NAME,
                    "updateAgentConfigPropertiesFile(instances)",
                    "Local Instance Object not found for host " + InetAddress.getLocalHost().getHostName());
                throw new AgentException("Local Instance Object not found for host "
                    + InetAddress.getLocalHost().getHostName());
            }

            prefix = SKLMAgentUtil.PREFIX_SELF + "_";
            services = NOTIFICATION_SERVICE + "," + TRUSTSTORE_SERVICE + ",";

            // SERVICE list for the local instance: LOCAL runs port monitoring, notification and
            // truststore; NODE adds maintenance; PRIMARY and STANDBY add agent monitoring,
            // takeover and data synchronisation instead. Other types are rejected.
            if (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal()) {

                services = PORT_MONITORING_SERVICE + "," + NOTIFICATION_SERVICE + "," + TRUSTSTORE_SERVICE;

            } else if (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {

                services = PORT_MONITORING_SERVICE + "," + AGENT_MAINTENANCE_SERVICE + "," + NOTIFICATION_SERVICE
                    + "," + TRUSTSTORE_SERVICE;

            } else if ((presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal())
                || (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())) {

                services = PORT_MONITORING_SERVICE + "," + AGENT_MONITORING_SERVICE + "," + TAKE_OVER_SERVICE + ","
                    + DATA_SYNCHRONIZATION_SERVICE + "," + NOTIFICATION_SERVICE + "," + TRUSTSTORE_SERVICE;

            } else {
                throw new AgentException("HADR Type (" + presentSklmInstance.getHadrType()
                    + ") is not a valid one for : " + presentSklmInstance.getInstanceId());

            }

            properties.setProperty("SERVICE", services);
            // reencryptPassword leaves non-MULTI_MASTER passwords as stored and converts
            // MULTI_MASTER ones into the KEYSTORE handler's form.
            properties.setProperty(prefix + "KEYSTORE_PASSWORD", reencryptPassword(
                presentSklmInstance.getAgentKeyStorePassword(), presentSklmInstance.getInstanceType()));
            properties.setProperty(prefix + "INSTANCE_ID", presentSklmInstance.getInstanceId());
            properties.setProperty(prefix + "NAME", presentSklmInstance.getName());
            properties.setProperty(prefix + "CLUSTER_NAME", presentSklmInstance.getClusterName() == null ? ""
                : presentSklmInstance.getClusterName());
            properties.setProperty(prefix + "HADR_TYPE", String.valueOf(presentSklmInstance.getHadrType()));
            properties.setProperty(prefix + "TCP_PORT", String.valueOf(presentSklmInstance.getTcpPort()));
            properties.setProperty(prefix + "HTTP_PORT", String.valueOf(presentSklmInstance.getHttpPort()));
            properties.setProperty(prefix + "ADMIN_PORT", String.valueOf(presentSklmInstance.getAdminPort()));
            properties.setProperty(prefix + "SSL_PORT", String.valueOf(presentSklmInstance.getSslPort()));
            properties.setProperty(prefix + "KMIP_PORT", String.valueOf(presentSklmInstance.getKmipPort()));
            properties.setProperty(prefix + "OWNER_EMAIL_ADDR1", presentSklmInstance.getOwnerEmailAddress1() == null ? ""
                : presentSklmInstance.getOwnerEmailAddress1());
            properties.setProperty(prefix + "OWNER_EMAIL_ADDR2", presentSklmInstance.getOwnerEmailAddress2() == null ? ""
                : presentSklmInstance.getOwnerEmailAddress2());

            // Counts come from the loop above, so the self instance is counted too when it is a
            // standby or node.
            properties.setProperty("STANDBY_INSTANCE_COUNT", String.valueOf(standbySklmInstances.size()));
            properties.setProperty("NODE_INSTANCE_COUNT", String.valueOf(nodeSklmInstances.size()));
            properties.setProperty(prefix + "INSTANCE_TYPE", String.valueOf(presentSklmInstance.getInstanceType()));

            if ((presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal())
                || (presentSklmInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal())) {
                properties.setProperty(prefix + "IP_HOSTNAME", presentSklmInstance.getIpHostname());
                properties.setProperty(prefix + "AGENT_PORT", String.valueOf(presentSklmInstance.getAgentPort()));
            } else {
                updateDetails(properties, presentSklmInstance, prefix);
            }

            updateDetails(properties, presentSklmInstance, prefix);

            // store modified property list
            properties.store(outputStream, "");

            statusCode = 0;
        } catch (FileNotFoundException e1) {
            debug.trace("console", CLASS_NAME,
                "updateAgentConfigPropertiesFile(instances)", e1);
            throw new AgentException(e1);
        } catch (IOException e) {
            debug.trace("console", CLASS_NAME,
                "updateAgentConfigPropertiesFile(instances)", e);
            throw new AgentException(e);
        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
                debug.trace("console", CLASS_NAME,
                    "updateAgentConfigPropertiesFile(multiMasterInstance)", e);
            }
        }

        debug.exit("server", CLASS_NAME, "updateAgentConfigPropertiesFile(instances)");

        return statusCode;
    }

    /**
     * Writes host, agent port, database host, port, name, user and re-encoded password under the
     * prefix, plus HADR_PORT except for NODE instances. e.g. prefix NODE_1_ yields
     * NODE_1_IP_HOSTNAME, NODE_1_DB_PORT and the rest, but no NODE_1_HADR_PORT. Every value must
     * be non-null, since Properties rejects null values with NullPointerException.
     */
    private static void updateDetails(Properties properties, KMTMultiMasterInstance instance, String prefix)
        throws AgentException {
        properties.setProperty(prefix + "IP_HOSTNAME", instance.getIpHostname());
        properties.setProperty(prefix + "AGENT_PORT", String.valueOf(instance.getAgentPort()));
        // DB_IP repeats the instance's host name; no separate database host is read.
        properties.setProperty(prefix + "DB_IP", (instance == null) ? ("") : instance.getIpHostname());
        properties.setProperty(prefix + "DB_PORT", String.valueOf(instance.getDbPort()));
        properties.setProperty(prefix + "DB_NAME", (instance == null) ? ("") : instance.getDbName());
        properties.setProperty(prefix + "DB_USERNAME", (instance == null) ? ("") : instance.getDbUserName());
        properties.setProperty(prefix + "DB_PASSWORD", (instance == null) ? ("") : reencryptPassword(instance
            .getDbPassword(), instance.getInstanceType()));
        if (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
            properties.setProperty(prefix + "HADR_PORT", String.valueOf(instance.getHadrPort()));
        }
    }

    /**
     * MULTI_MASTER values go from hex to bytes, are decrypted by EncryptionManager, read as UTF-8
     * and handed to the KEYSTORE handler's operation1; values of other types are returned as
     * stored. A failure in that chain becomes AgentException.
     */
    private static String reencryptPassword(String password, int instanceType) throws AgentException {
        if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {

            try {
                byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
                PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(
                    PasswordHandlerType.KEYSTORE);

                return (passHandler.operation1(new String(pswd, "UTF-8")));

            } catch (Exception e) {
                throw new AgentException("Unable to decrypt password", e);
            }
        }

        return password;
    }

    /**
     * Sends request type 37 asking each configured node to add TakeoverChangesetTracking=true to
     * its MM settings. A node that fails or answers with a non-zero status is skipped; only
     * NoRouteToHostException is traced. Returns 0 when at least one node answered with status 0
     * and -1 when none did, e.g. three nodes with one unreachable give 0.
     */
    public static int enableChangeSetTracking() throws AgentException {

        String methodName = "enableChangeSetTracking()";
        debug.entry("config", CLASS_NAME, methodName);

        int status = -1;

        try {

            // getInstanceConfig(true) is used here, while the connection helpers pass false.
            Map<String, KMTMultiMasterInstance> allInstances = AgentConfigHelper.getInstance()
                .getInstanceConfig(true).getAllNodes();
            List<KMTMultiMasterInstance> instances = new ArrayList<>(allInstances.values());

            Properties props = new Properties();
            props.setProperty("type", "MM");
            props.setProperty("property", "TakeoverChangesetTracking");
            props.setProperty("value", "true");
            props.setProperty("operationType", "ADD");

            AgentServiceRequestParameters agentServiceParameters = null;
            AgentServiceResponseParameters response = null;
            for (KMTMultiMasterInstance inst : instances) {

                agentServiceParameters = new AgentServiceRequestParameters();
                agentServiceParameters.setType(37);
                agentServiceParameters.setParams(props);
                try {
                    response = executeAgentService(inst.getIpHostname(), inst.getAgentPort(), agentServiceParameters);
                    if (response.getStatus() != 0) {
                        throw new AgentException(response.getMessage());
                    }
                    status = 0;
                } catch (Exception e) {
                    if (e instanceof NoRouteToHostException) {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                            "Unable to update maintainence flag on : " + inst.getIpHostname());
                    }

                }

            }

        } catch (Exception e) {
            throw new AgentException("Unable to enable maintenance flag", e);
        }

        debug.exit("server", CLASS_NAME, methodName);
        return status;

    }

    /**
     * Runs the takeover command; when it returns 0, the role query output is searched for
     * HADR_ROLE = PRIMARY and, if found, the method waits 10 seconds and calls
     * updateDatabasePostTakeover. The return value is the takeover command's code whether or not
     * the role check succeeded; an interrupted sleep propagates InterruptedException.
     */
    public static int executeTakeover() throws AgentException, InterruptedException {

        String methodName = "executeTakeover()";
        debug.entry("config", CLASS_NAME, methodName);
        AbstractAgentCmdExecUtil cmdUtil = null;
        int retVal = -1;

        cmdUtil = AbstractAgentCmdExecUtil.newInstance();
        retVal = cmdUtil.execDB2TakeoverHADR();

        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeove command retCode : " + retVal);
        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeove command output : "
            + cmdUtil.getCommandContent() + cmdUtil.getErrorContent());

        if (retVal == 0) {

            cmdUtil.execDB2PD();

            String cmdContent = cmdUtil.getCommandContent();

            if ((cmdContent != null) && (cmdContent.indexOf("HADR_ROLE = PRIMARY") >= 0)) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "HADR Role updated to primary");
            	// Ten-second pause after the role check, before updateDatabasePostTakeover adds
            	// its own 15-second wait.
            	Thread.sleep(10000);
                updateDatabasePostTakeover();
            } else {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Couldn't verify if HADR role upgraded to Primary.");
            }

        } else {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeove command failed");
        }

        debug.exit("server", CLASS_NAME, methodName);
        return retVal;
    }

    /**
     * This method marks the self instance as acting primary in the DB after takeover.
     * @throws AgentException
     */
    public static void updateDatabasePostTakeover() throws AgentException{

    	// Marks the local instance as acting primary: after a 15-second wait it connects to the
    	// self database with a 30-second limit, sets ACTING_PRIMARY to 0 on every row of the self
    	// cluster, then to 1 on rows with the self host, and commits. Clearing first leaves the
    	// self rows as the only ones in that cluster set to 1. Errors are traced, not thrown.
    	String methodName = "updateDatabasePostTakeover()";
    	Connection conn = null;
    	PreparedStatement pstat = null;
        int recordsUpdated = 0;
        final String MM_INST_UPDATE_ACTP_FALSE_SQL = "UPDATE KMT_MM_INSTANCE SET ACTING_PRIMARY = ?  WHERE CLUSTER_NAME = ? ";

        final String MM_INST_UPDATE_SQL = "UPDATE KMT_MM_INSTANCE SET ACTING_PRIMARY = ? WHERE IP_HOSTNAME = ?";

        AgentConfigHelper helper = AgentConfigHelper.getInstance();
    	KMTMultiMasterInstance selfInst = helper.getInstanceConfig(true).getSelf();

    	try{

    		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Self Instance " + selfInst);

    		Thread.sleep(15000);
    		conn = getDBConnectionFromMMInstance(selfInst,30);
    		pstat = conn.prepareStatement(MM_INST_UPDATE_ACTP_FALSE_SQL);
            pstat.setInt(1, 0);
            pstat.setString(2, selfInst.getClusterName());
            recordsUpdated = pstat.executeUpdate();
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Set isActingPrimary to false, Records updated " + recordsUpdated);

        	pstat.close();

        	pstat = conn.prepareStatement(MM_INST_UPDATE_SQL);
            pstat.setInt(1, 1);
            pstat.setString(2, selfInst.getIpHostname());
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Self IP_HOSTNAME is :  " + selfInst.getIpHostname());
            recordsUpdated = pstat.executeUpdate();
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Set isActingPrimary to true, Records updated " + recordsUpdated);
            pstat.close();
            conn.commit();
    	}catch(Exception ex){
    		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while updating database after takeover", ex);
    	} finally {
            closeConnection(conn);
        }

    }

    /**
     * Same broadcast as enableChangeSetTracking, but setting maintenanceOperation=true; nothing is
     * returned, and per-node failures are skipped.
     */
    public static void updateMaintanenceFlag() throws AgentException {

        String methodName = "updateMaintanenceFlag()";
        debug.entry("config", CLASS_NAME, methodName);

        try {

            Map<String, KMTMultiMasterInstance> allInstances = AgentConfigHelper.getInstance()
                .getInstanceConfig(true).getAllNodes();
            List<KMTMultiMasterInstance> instances = new ArrayList<>(allInstances.values());

            Properties props = new Properties();
            props.setProperty("type", "MM");
            props.setProperty("property", "maintenanceOperation");
            props.setProperty("value", "true");
            props.setProperty("operationType", "ADD");

            AgentServiceRequestParameters agentServiceParameters = null;
            AgentServiceResponseParameters response = null;
            for (KMTMultiMasterInstance inst : instances) {

                agentServiceParameters = new AgentServiceRequestParameters();
                agentServiceParameters.setType(37);
                agentServiceParameters.setParams(props);
                try {
                    response = executeAgentService(inst.getIpHostname(), inst.getAgentPort(), agentServiceParameters);
                    if (response.getStatus() != 0) {
                        throw new AgentException(response.getMessage());
                    }
                } catch (Exception e) {
                    if (e instanceof NoRouteToHostException) {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                            "Unable to update maintainence flag on : " + inst.getIpHostname());
                    }

                }

            }

        } catch (Exception e) {
            throw new AgentException("Unable to enable maintenance flag", e);
        }

        debug.exit("server", CLASS_NAME, methodName);

    }

    /**
     * Reads every KMT_MM_INSTANCE row, then sends request type 10 to each acting primary and, to
     * each other non-NODE instance, type 22 followed by type 10. A non-zero status from a primary
     * is only traced, while any exception there ends the method with AgentException; for a
     * standby, a failed type 22 skips its type 10 and the loop moves on. The connection is taken
     * before the try, so failing to get one is thrown directly.
     */
    public static void stopHADRAfterTakeover() throws AgentException {

        String methodName = "stopHADRAfterTakeover()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            List<KMTMultiMasterInstance> instances = new ArrayList<>();
            String sqlStatement = "SELECT * FROM KMT_MM_INSTANCE";
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "After Select Query");
            stmt = conn.prepareCall(sqlStatement);
            rs = stmt.executeQuery();
            while (rs.next()) {
                instances.add(processResultSet(rs));

            }

            List<KMTMultiMasterInstance> standbyInstances = new ArrayList<>();
            List<KMTMultiMasterInstance> primaryInstances = new ArrayList<>();
            for (KMTMultiMasterInstance inst : instances) {
                if (inst.getActingPrimary() == true) {
                    primaryInstances.add(inst);
                } else {
                    if (inst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
                        standbyInstances.add(inst);
                    }
                }
            }

            AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
            for (KMTMultiMasterInstance primaryInstance : primaryInstances) {
                agentServiceParameters = new AgentServiceRequestParameters();
                agentServiceParameters.setType(10);
                agentServiceParameters.setParams(null);
                AgentServiceResponseParameters response = executeAgentService(primaryInstance.getIpHostname(),
                    primaryInstance.getAgentPort(), agentServiceParameters);
                if (response.getStatus() != 0) {
                    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to stop HADR on Primary, Continue.");
                }

            }

            for (KMTMultiMasterInstance standbyInstance : standbyInstances) {
                try {

                    agentServiceParameters = new AgentServiceRequestParameters();
                    agentServiceParameters.setType(22);
                    agentServiceParameters.setParams(null);

                    AgentServiceResponseParameters response = executeAgentService(standbyInstance.getIpHostname(),
                        standbyInstance.getAgentPort(), agentServiceParameters);
                    if (response.getStatus() != 0) {
                        throw new AgentException(response.getMessage());
                    }

                    agentServiceParameters = new AgentServiceRequestParameters();
                    agentServiceParameters.setType(10);
                    agentServiceParameters.setParams(null);

                    response = executeAgentService(standbyInstance.getIpHostname(), standbyInstance.getAgentPort(),
                        agentServiceParameters);
                    if (response.getStatus() != 0) {
                        throw new AgentException(response.getMessage());
                    }
                } catch (Exception e) {
                    if (e instanceof NoRouteToHostException) {
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                            "Unable to stop HADR on : " + standbyInstance.getIpHostname());
                    }

                }
            }

        } catch (Throwable e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e.getMessage(), e);
            throw new AgentException(e);
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }

    }

    /**
     * True only when the HADR status output contains HADR_ROLE = PRIMARY; STANDBY, any other text
     * or null all give false, the STANDBY branch only adding a trace.
     */
    public static boolean getHadrRole() throws AgentException {

        String methodName = "getHadrRole()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        boolean isActingPrimary = false;
        AbstractAgentCmdExecUtil cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();
        String cmdRetVal = cmdExecUtil.getDb2HadrStatus();
        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "cmdRetVal = " + cmdRetVal);
        if ((cmdRetVal != null) && (cmdRetVal.indexOf("HADR_ROLE = PRIMARY") >= 0)) {
            isActingPrimary = true;
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "isActingPrimary = " + isActingPrimary);
        } else if ((cmdRetVal != null) && (cmdRetVal.indexOf("HADR_ROLE = STANDBY") >= 0)) {
            isActingPrimary = false;
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "isActingPrimary = " + isActingPrimary);
        }

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
        return isActingPrimary;
    }

    /**
     * Writes the role from getHadrRole into KMT_MM_INSTANCE after a 15-second wait, using the
     * failover getConnection with a 30-second limit. As primary it clears ACTING_PRIMARY for the
     * whole cluster and sets 1 on the self host's rows; as standby it only sets the self host's
     * rows to 0. Errors are traced, and lastActingPrimaryValue changes only after a commit.
     */
    public static void updateHadrRoleInDB() throws AgentException {

        String methodName = "updateHadrRoleInDB()";

        Connection conn = null;
        PreparedStatement pstat = null;
        int recordsUpdated = 0;
        final String MM_INST_UPDATE_ACTP_FALSE_SQL = "UPDATE KMT_MM_INSTANCE SET ACTING_PRIMARY = ?  WHERE CLUSTER_NAME = ? ";

        final String MM_INST_UPDATE_SQL = "UPDATE KMT_MM_INSTANCE SET ACTING_PRIMARY = ? WHERE IP_HOSTNAME = ?";

        AgentConfigHelper helper = AgentConfigHelper.getInstance();
        KMTMultiMasterInstance selfInst = helper.getInstanceConfig(true).getSelf();

        boolean isActingPrimary = getHadrRole();
        int isActingPrimaryNum = 0;
        if (isActingPrimary == true) {
            isActingPrimaryNum = 1;
        }

        if (lastActingPrimaryValue == isActingPrimary) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Do nothing as acting primary is same as the current one. ");
        }

        // e.g. status output containing HADR_ROLE = STANDBY gives isActingPrimaryNum 0, so the
        // else branch runs one update setting the self rows to 0 and leaves other rows of the
        // cluster untouched.
        if (isActingPrimary) {
            try {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Self Instance " + selfInst);

                Thread.sleep(15000);
                conn = getConnection(30);

                pstat = conn.prepareStatement(MM_INST_UPDATE_ACTP_FALSE_SQL);
                pstat.setInt(1, 0);
                pstat.setString(2, selfInst.getClusterName());
                recordsUpdated = pstat.executeUpdate();
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Set isActingPrimary to false, Records updated "
                    + recordsUpdated);
                pstat.close();

                pstat = conn.prepareStatement(MM_INST_UPDATE_SQL);
                pstat.setInt(1, isActingPrimaryNum);
                pstat.setString(2, selfInst.getIpHostname());

                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Self IP_HOSTNAME is :  "
                    + selfInst.getIpHostname());
                recordsUpdated = pstat.executeUpdate();
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Set isActingPrimary to true, Records updated "
                    + recordsUpdated);
                pstat.close();
                conn.commit();
                lastActingPrimaryValue = isActingPrimary;
            } catch (Exception ex) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while updating database after takeover", ex);

            } finally {
                closeConnection(conn);
            }
        } else {
            try {

                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Self Instance " + selfInst);

                Thread.sleep(15000);
                conn = getConnection(30);

                pstat = conn.prepareStatement(MM_INST_UPDATE_SQL);
                pstat.setInt(1, isActingPrimaryNum);
                pstat.setString(2, selfInst.getIpHostname());

                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Self IP_HOSTNAME is :  "
                    + selfInst.getIpHostname());
                recordsUpdated = pstat.executeUpdate();
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Set isActingPrimary to " + isActingPrimaryNum
                    + " , Records updated " + recordsUpdated);
                pstat.close();
                conn.commit();
                lastActingPrimaryValue = isActingPrimary;
            } catch (Exception ex) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while updating database after takeover", ex);

            } finally {
                closeConnection(conn);
            }
        }

    }

    /**
     * Stores in MMConfig the host of the row with ACTING_PRIMARY = 1, which
     * getConnectionWithNewPassword reads back as actingPrimary; with no such row, null is passed
     * to add. Errors are traced and not thrown.
     */
    public static void updateActingPrimaryInConfig() throws AgentException {

        String methodName = "updateActingPrimaryInConfig()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String actingPrimary = null;

        final String MM_INST_GET_ACTP = "SELECT IP_HOSTNAME FROM KMT_MM_INSTANCE WHERE ACTING_PRIMARY = 1 ";

        try {

            conn = getConnection(30);
            stmt = conn.prepareCall(MM_INST_GET_ACTP);
            rs = stmt.executeQuery();
            // Each row overwrites the previous value, so with several acting primaries the last
            // row read is kept.
            while (rs.next()) {
                actingPrimary = rs.getString("IP_HOSTNAME");
            }

            MMConfig mmConf = TKLMUtil.getMMConfig(true);
            mmConf.add("actingPrimary", actingPrimary);
            mmConf.write();

        } catch (Exception e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while updating Acting primary", e);
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
    }

    /**
     * Sends request type 12 to each configured node, naming the given host and port as both
     * primary and alternate database server. NoRouteToHostException skips that node; any other
     * failure retries the same request at localhost on that node's agent port, and a failure of
     * the retry ends the loop with AgentException.
     */
    public static void updateWASAfterTakeover(String dbName, String ipHostname, int dbPort) throws AgentException {

        String methodName = "updateWASAfterTakeover()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        try {
            List<KMTMultiMasterInstance> instances = new ArrayList<>();

            Map<String, KMTMultiMasterInstance> instancesMap = 	AgentConfigHelper.getInstance().getInstanceConfig(true)
                    .getAllNodes();

            instances = new ArrayList<>(instancesMap.values());

            Properties wasDatasourceProperties = new Properties();
            wasDatasourceProperties.setProperty("dbName", dbName);
            wasDatasourceProperties.setProperty("primaryDbServerName", ipHostname);
            wasDatasourceProperties.setProperty("primaryDbportNumber", "" + dbPort);

            wasDatasourceProperties.setProperty("alternateServerName", ipHostname);
            wasDatasourceProperties.setProperty("alternatePortNumber", "" + dbPort);

            AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();

            agentServiceParameters.setType(12);
            agentServiceParameters.setParams(wasDatasourceProperties);

                for (KMTMultiMasterInstance inst : instances) {
                    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "calling was update service for IP="+inst.getIpHostname());
                    try {
                        AgentServiceResponseParameters response = executeAgentService(inst.getIpHostname(),
                            inst.getAgentPort(), agentServiceParameters);
                        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "response for was update service for IP="+inst.getIpHostname()+" is "+response);
                        validateResponse(response);
                    } catch (Exception e) {
                        if (e instanceof NoRouteToHostException) {
                            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
                                "Unable to update WAS on : " + inst.getIpHostname());
                            // continue skips the localhost retry for an unreachable node.
                            continue;
                        }else{
                        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "update WAS failed", e);
                        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "failed so calling was update service for IP=localhost");
                        	AgentServiceResponseParameters response = executeAgentService("localhost",
                                    inst.getAgentPort(), agentServiceParameters);
                        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "response for was update service for IP="+inst.getIpHostname()+" is "+response);
                            validateResponse(response);
                        }

                    }
                }
                } catch (Throwable e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e.getMessage(), e);
            throw new AgentException(e);
        }
    }

    /**
     * Turns a non-zero status into AgentException carrying the reply's message.
     */
    private static void validateResponse(AgentServiceResponseParameters response) throws AgentException {
        if (response.getStatus() != 0) {
            throw new AgentException(response.getMessage());
        }
    }

    /**
     * Sends type 32 to each configured node and, when that returns status 0, type 34; a failure at
     * any node is skipped so the loop reaches every node. Setup failures, such as reading the
     * instance config, are thrown as AgentException, so a normal return gives 0.
     */
    public static int restartWAS() throws AgentException {

        String methodName = "restartWAS(List<KMTMultiMasterInstance> instances)";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        int rc=0;

        try {
        	AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();

        	List<KMTMultiMasterInstance> instances = new ArrayList<>();

            Map<String, KMTMultiMasterInstance> instancesMap = 	AgentConfigHelper.getInstance().getInstanceConfig(true)
                    .getAllNodes();

            instances = new ArrayList<>(instancesMap.values());


        	for(KMTMultiMasterInstance instance:instances){

	        	try{
		        	agentServiceParameters = new AgentServiceRequestParameters();
		        	agentServiceParameters.setType(32);
		    		agentServiceParameters.setParams(null);
		    		AgentServiceResponseParameters response = executeAgentService(instance.getIpHostname(),instance.getAgentPort(),agentServiceParameters);

		    		if (response.getStatus() != 0) {
		                throw new AgentException(response.getMessage());
		            }else if(response.getStatus() == 0){
		            	agentServiceParameters = new AgentServiceRequestParameters();
		            	agentServiceParameters.setType(34);
			    		agentServiceParameters.setParams(null);
			    		response = executeAgentService(instance.getIpHostname(),instance.getAgentPort(),agentServiceParameters);
			    		if (response.getStatus() != 0) {
			                throw new AgentException(response.getMessage());
	            		}
		            }


	        	}catch(Exception e){
	        		if (e instanceof NoRouteToHostException) {
	                    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
	                        "Unable to restart WAS on : " + instance.getIpHostname());
	                }
	        	}
        	}


        } catch (Throwable e) {
        	rc = 1;
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e.getMessage(), e);
            throw new AgentException(e);
        }

        return rc;
    }

    /**
     * Records a successful MultiMaster_Event as user system; with no audit object it does nothing,
     * and a KLMException from recording is only traced.
     */
    public static void auditMultiMasterEventSuccess(Object source, String action, String mesg, String sourceMMInstance, String targetMMInstance) {

		if (audit == null) {
			return;
		}
		try {
			MultiMaster_Event event = new MultiMaster_Event(source, action, new UserInfo("system"),
					new AuditOutcomeType(true), sourceMMInstance, targetMMInstance);
			event.setAuditMsg(mesg);
			audit.record(event);
		} catch (KLMException e) {
			debug.trace("klmapi", "SKLMAgentUtil", "auditSuccess", "Error logging Audit Event: " + e.getMessage(), e);
		}

	}

	/**
	 * Failure counterpart of auditMultiMasterEventSuccess; only the outcome flag and trace label
	 * differ.
	 */
	public static void auditMultiMasterEventFailure(Object source, String action, String message, String sourceMMInstance, String targetMMInstance) {

		if (audit == null) {
			return;
		}
		try {
			MultiMaster_Event event = new MultiMaster_Event(source, action, new UserInfo("system"),
					new AuditOutcomeType(false), sourceMMInstance, targetMMInstance);
			event.setAuditMsg(message);
			audit.record(event);
		} catch (KLMException e) {
			debug.trace("klmapi", "SKLMAgentUtil", "auditFailure", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	/**
	 * Fetches AgentAudit once and calls init on it; init errors are ignored, so the object is kept
	 * even if init failed. When getInstance returns null the field stays null and the next call
	 * tries again.
	 */
	public static AgentAudit getAudit() {

		if (audit == null) {

			audit = AgentAudit.getInstance();

			if (audit != null) {
				try {
					audit.init();
				} catch (Exception e) {
					// Initialisation errors are ignored.
				}
			} else {
				System.out.println("APIUtil.getAudit, audit null");
			}
		}
		return audit;
	}

	 /**
	  * Null-safe close; an SQLException is traced and not rethrown.
	  */
	 public static void closeResultSet(ResultSet rs) {
	        if (rs != null) {
	            try {
	                rs.close();
	            } catch (SQLException e) {
	                debug.trace("klmapi", "SKLMAgentUtil", "closeResultSet", e);
	            }
	        }
	    }

	    /**
	     * Same null-safe pattern for statements.
	     */
	    public static void closeStatement(Statement statement) {
	        if (statement != null) {
	            try {
	                statement.close();
	            } catch (SQLException e) {
	                debug.trace("klmapi", "SKLMAgentUtil", "closeStatement", e);
	            }
	        }
	    }

	    /**
	     * Decrypts the four stored hex passwords with EncryptionManager and puts the UTF-8 text
	     * back on the instance. All four are decrypted before any setter runs, so a failure on any
	     * one leaves every field unchanged and only prints a message.
	     */
	    public static void decryptWithKey(KMTMultiMasterInstance selfInstance)
	    {
	        String dbPassword = selfInstance.getDbPassword();
	        String sklmPassword = selfInstance.getSklmPassword();
	        String wasPassword = selfInstance.getWasPassword();
	        String agentPassword = selfInstance.getAgentKeyStorePassword();

	        byte[] dbPasswd = null;
	        byte[] sklmPasswd = null;
	        byte[] wasPasswd = null;
	        byte[] agentPasswd = null;
	        try
	        {

	            dbPasswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(dbPassword));
	            sklmPasswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(sklmPassword));
	            wasPasswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(wasPassword));
	            agentPasswd=EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(agentPassword));


	            selfInstance.setDbPassword(new String(dbPasswd, "UTF-8"));
	            selfInstance.setSklmPassword(new String(sklmPasswd, "UTF-8"));
	            selfInstance.setWasPassword(new String(wasPasswd, "UTF-8"));
	            selfInstance.setAgentKeyStorePassword(new String(agentPasswd, "UTF-8"));

	        } catch (Exception e)
	        {
	        	e.printStackTrace();
	            System.out.println("Failed to decrypt password with Master Key");
	        }
	    }

	    /**
	     * Passes the four passwords through the KEYSTORE handler's operation1 and stores the
	     * results. The setters run even after a failure, so fields not reached before it are set
	     * to null; e.g. an error on the WAS password leaves the WAS and agent keystore passwords
	     * null. Run after decryptWithKey, the pair gives each field the form reencryptPassword
	     * produces for MULTI_MASTER values.
	     */
	    public static void encryptWithPackets(KMTMultiMasterInstance selfInstance)
	    {
	        String dbPassword = selfInstance.getDbPassword();
	        String sklmPassword = selfInstance.getSklmPassword();
	        String wasPassword = selfInstance.getWasPassword();
	        String agentPassword = selfInstance.getAgentKeyStorePassword();

	      String encryptedDBPassword = null;
	      String encryptedSKLMPassword = null;
	      String encryptedWASPassword = null;
	      String encryptedAgentPassword = null;

	        try
	        {
	        	PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(
						PasswordHandlerType.KEYSTORE);

	        	encryptedDBPassword = passHandler.operation1(dbPassword);
	        	encryptedSKLMPassword = passHandler.operation1(sklmPassword);
	        	encryptedWASPassword = passHandler.operation1(wasPassword);
	          encryptedAgentPassword = passHandler.operation1(agentPassword);


	        } catch (Exception e)
	        {
	        	e.printStackTrace();
	            System.out.println("Failed to excrypt password with Packets");
	        }

	        selfInstance.setDbPassword(encryptedDBPassword);
	        selfInstance.setSklmPassword(encryptedSKLMPassword);
	        selfInstance.setWasPassword(encryptedWASPassword);
	        selfInstance.setAgentKeyStorePassword(encryptedAgentPassword);
	    }

	    /**
	     * Returns the first file in the listing whose name starts with the database name, ignoring
	     * case, and contains the timestamp text, matched case-sensitively; e.g. dbName KeyDB and
	     * timestamp T42 accept keydb.0.T42.001. Null comes back when none match or the path is not
	     * a directory, since listFiles then returns null.
	     */
	    public static File getBackupFilewithTimestamp(String backupFilePath, final String backupTimeStamp, String dbName)
	    {

	        debug.entry("all", CLASS_NAME, "getBackupFilewithTimestamp");

	        final String dbNameLowercase = dbName.toLowerCase();

	        debug.trace("all", CLASS_NAME, "getBackupFilewithTimestamp", "backupFilePathDir : " + backupFilePath);

	        File backupFilePathDir = new File(backupFilePath);

	        File[] files = backupFilePathDir.listFiles(new FilenameFilter()
	        {
	            @Override
	            public boolean accept(File dir, String name)
	            {

	                if (name.toLowerCase().startsWith(dbNameLowercase))
	                {
	                    if (name.contains(backupTimeStamp))
	                    {
	                        return true;
	                    }
	                }
	                return false;
	            }
	        });

	        if (files != null && files.length > 0)
	        {
	            return files[0];
	        }

	        return null;

	    }

	    public static Connection getConnectionWithKerberosProperties(String userId, String password,
	                                                                 String dbServiceName)
	        throws KLMException, SQLException
	    {

	        String methodName = "getConnectionWithKerberosProperties( userId, password, dbServiceName)";

	        Properties props = null;
	        try
	        {
	            props = TKLMUtil.getSKLMProperties();

	        } catch (Exception e)
	        {
	            debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
	        }

	        String connectionString = "jdbc:db2://" + props.getProperty("Hostname") + ":"
	            + props.getProperty("TKLM_DB_PORT") + "/"
	            + props.getProperty("TKLM_DB_NAME");

	        Properties connProperties = new Properties();

	        // The user check runs before any Kerberos setting is touched, so a rejected user
	        // changes nothing in the JVM.
	        if (!(userId.equalsIgnoreCase(props.getProperty("TKLM_DB_ADMIN"))))
	        {
	            throw new KLMException("TKLMMessages.ctgkm3572e");
	        }

	        connProperties.put("user", userId);
	        connProperties.put("password", password);
	        connProperties.put("kerberosServerPrincipal", dbServiceName);
	        connProperties.put("securityMechanism", new String("11"));

	        String kerberosDir = null;
	        try
			{
				kerberosDir = MultiMasterAgentUtil.getAgentScriptsFilePath() + File.separator + "kerberos" + File.separator;
			} catch (Exception e1)
			{
				debug.trace("server", CLASS_NAME, methodName, e1.getLocalizedMessage(), e1);
			}
	        // These are JVM-wide system properties, so every later Kerberos login in the process
	        // reads krb5.conf and jaas.conf from the agent's kerberos directory.
	        System.setProperty("java.security.krb5.conf", kerberosDir + "krb5.conf");
	        System.setProperty("java.security.auth.login.config", kerberosDir + "jaas.conf");

	        Connection conn = null;

	        try
	        {
	            // If the driver class is missing, the error is only traced, no connection is
	            // attempted and null is returned; an SQLException is rethrown after tracing.
	            Class.forName("com.ibm.db2.jcc.DB2Driver");

	            conn = DriverManager.getConnection(connectionString, connProperties);
	        } catch (ClassNotFoundException e)
	        {
	            debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);

	        } catch (SQLException e)
	        {
	            debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
	            throw e;
	        }

	        debug.trace("server", CLASS_NAME, methodName,
	            "Got DB connection with the specified kerberos properties");
	        return conn;
	    }
}
