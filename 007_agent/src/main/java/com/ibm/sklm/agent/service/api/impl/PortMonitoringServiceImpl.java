/*
 * Runs as a periodic agent service that probes the local host's registered ports and saves the
 * result in the instance status table, keyed by instance id and this service's name.
 * performService finds the local host name, loads that host's port-name-to-number map through the
 * shared instance entity, and checks each number with MonitorPorts. It passes the flagged ports to
 * updateInstanceStatusTable, which updates the existing row or inserts a new one. When the host
 * has no multi master record, removedNodeCleanUp rewrites the data source resource file, restores
 * the initial database backup on a standby, clears the multi master settings and launches the stop
 * script. Callers must get the object through getInstance, because that call also fills the static
 * entity and configuration service references the other methods use.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.configuration.DBConfigurationService;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceStatusEntity;
import com.ibm.sklm.agent.service.api.AbstractAgentService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.MonitorPorts;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>
 * This class is the PortMonitoringServiceImpl that conforms to the rules of the Agent Service
 * </p>
 *
 */

public class PortMonitoringServiceImpl extends AbstractAgentService {

	/**
	 * One logger is shared by every method; the first argument of each call selects the trace
	 * category, either "all" or "AGENT".
	 */
	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = PortMonitoringServiceImpl.class.getName();
	private static final String SERVICE_NAME = "PortMonitoringService";
	/**
	 * Default returned by getInterval when the configuration has no "port.monitoring.svc.interval"
	 * entry.
	 */
	private long interval = 600;
	/**
	 * The single instance handed out by getInstance; it is created lazily on the first call.
	 */
	private static PortMonitoringServiceImpl portMonImpl = null;
	/**
	 * Set on every getInstance call through initialize; performService and getAllPorts read it.
	 */
	private static KMTMultiMasterInstanceEntity multiMasterInstanceEntity = null;
	/**
	 * Also set in initialize; only restoreInitialBackup uses it, to run the database restore.
	 */
	private static DBConfigurationService dbConfService = null;
	/**
	 * Assigned in clearMultimasterdetailsinConfigFile, so it stays null until a cleanup runs.
	 */
	private Config config = null;
	/**
	 * Reassigned each time a cleanup step needs the multi master configuration, first in
	 * removedNodeCleanUp and again in clearMultimasterdetailsinConfigFile.
	 */
	private MMConfig mmConfig = null;
	public static final String PROP_MULTI_MASTER_ROLE = "multimasterRole";
	/**
	 * Filled from the agent starter properties in updateDataSourceInResourceFile.
	 * restoreInitialBackup reads it, so it is set only if that method runs first.
	 */
	private String SELF_DB_NAME;

	/**
	 * Value stored in a port's status field when the port is flagged. Fields for ports that are
	 * not flagged are left as the new status object has them.
	 */
	private int PORT_NOT_REACHABLE = 1;


	private String SMTP_HOST;
	private String SMTP_PORT;
	private String SENDER_EMAIL_ADDRESS;
	private String SENDER_EMAIL_PASSWORD;
	/**
	 * Of these fields, only RECEIVER_EMAIL_ADDRESS is read in this class, as the notification
	 * recipient in the status row.
	 */
	private String RECEIVER_EMAIL_ADDRESS;


	/**
	 * Constructor
	 */

	private PortMonitoringServiceImpl() {
	}

	/**
	 * initialize runs before the null check, so the static entity and service references are
	 * fetched again on every call, even after the instance exists.
	 */
	public static PortMonitoringServiceImpl getInstance() throws KLMException {
		initialize();

		if (portMonImpl == null) {
			portMonImpl = new PortMonitoringServiceImpl();
		}
		return portMonImpl;

	}

	/**
	 * Any KLMException from the two lookups reaches the caller of getInstance, and in that case no
	 * instance is created.
	 */
	private static void initialize() throws KLMException {
		multiMasterInstanceEntity = KMTMultiMasterInstanceEntity.getInstance();
		dbConfService = DBConfigurationService.getInstance();
	}
	

	/**
	 * This method is called periodically by the Agent framework with the DB connection
	 * and the local host's instance.
	 * It loads the ports registered for the local host, checks each of them and
	 * records the unreachable ones in the instance status table.
	 * If the local host is no longer a multi master instance, the node is cleaned up.
	 *
	 * @param conn			Connection to DB
	 * @param selfInst		Instance details of the localhost
	 *
	 * @return	       		0 if successful;
	 *					-2 for DB connection issues; -3 for null instance details;
	 *					-4 for unknown host problem
	 * @throws AgentException
	 */

	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst) throws AgentException {

		String METHOD_NAME = "performService()";

		debug.entry("all", CLASS_NAME, METHOD_NAME);
		String hostName = null;
		try {
			// The host name is looked up before the connection check, so a failed lookup returns
			// -4 even when conn is also null.
			hostName = SKLMAgentUtil.getLocalHostName();
		} catch (UnknownHostException e) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Unable to get local hostName", e);
			return -4;
		}
		// Sanity check conn
		if (conn == null) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Unable to get DB connections, skipping execution.");
			return -2;

		}
		
		// This lookup uses the resolved host name, not selfInst. If it finds nothing, the cleanup
		// runs and the method then goes on to the selfInst checks below.
		KMTMultiMasterInstance mmInstance =  multiMasterInstanceEntity.getMultiMasterInstance(conn, hostName);
		if(mmInstance == null) 
		{
			removedNodeCleanUp();
		}

		if (selfInst == null) {
			// The host name appears in the trace only when the property check allows it; otherwise
			// it is masked.
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Unable to load local multi master instance object for host " + hostName);
				
			} else {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Unable to load local multi master instance object for host ******");
			}
			
			return -3;
		}

		// Port name -> port number for the local host
		Map<String, Integer> allPortsMap = getAllPorts(conn, hostName);
		// Holds only the ports that the check below flags, under the same name keys as the full
		// map.
		Map<String, Integer> nonReachablePortsMap = new HashMap<String, Integer>();


		// Example: given {"DB_PORT"=50000, "HTTP_PORT"=9080}, if isPortAvailable returns true only
		// for 50000, the resulting map is {"DB_PORT"=50000}.
		for (Map.Entry<String, Integer> port : allPortsMap.entrySet()) {
			if(isPortAvailable(port.getValue()) == true) {
				nonReachablePortsMap.put(port.getKey(), port.getValue());
				debug.trace("all", CLASS_NAME, METHOD_NAME, "nonReachablePort = " +port);
			}
			
		}
			// This is called even when nothing was flagged. With an empty map it still writes a
			// row, setting only the instance id, service name, notification fields and time.
			try {
				updateInstanceStatusTable(conn, selfInst.getInstanceId(), nonReachablePortsMap);
			} catch (SQLException e) {
				debug.trace("all", CLASS_NAME, METHOD_NAME, "SQLException while updating KMT_MM_INSTANCE_STATUS table : ", e);
				// The SQLException's message and stack trace go only to the trace log. The
				// AgentException carries a fixed message.
				throw new AgentException("SQLException while updating KMT_MM_INSTANCE_STATUS table");
			}
		

		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return 0;
	}

	/**
	 * This function is responsible for returning the different ports that needs to be checked
	 * for Visibility.
	 *
	 * @param connObj		Connection to DB
	 * @param hostName		Hostname of the local machine
	 *
	 * @return	       		Map<String, Integer> of port name to port number
	 *
	 */

	private Map<String, Integer> getAllPorts(Connection connObj, String hostName)
			throws AgentException {

		final String METHOD_NAME = "getAllPorts()";

		debug.entry("all", CLASS_NAME, METHOD_NAME);

		// The empty map created here is replaced by the entity's result. performService iterates
		// the returned map directly, so the entity must not return null.
		Map<String, Integer> ports = new HashMap<String, Integer>();
		ports = multiMasterInstanceEntity.getAllPorts(connObj, hostName);

		debug.exit("all", CLASS_NAME, METHOD_NAME);

		return ports;

	}

	/**
	 * This function checks the given port number through MonitorPorts.
	 * A port reported as available is treated as not reachable by the caller.
	 *
	 * @param port                     PortNumber
	 *
	 * @return                      result of MonitorPorts.isPortAvailable
	 *
	 */

	private boolean isPortAvailable(int port) {

		final String METHOD_NAME = "isPortAvailable(port)";
		debug.entry("all", CLASS_NAME, METHOD_NAME);

		// MonitorPorts is fetched through its getInstance on each call, and the number is passed
		// on unchanged.
		MonitorPorts monitorPorts = MonitorPorts.getInstance();
		boolean isPortReachable = monitorPorts.isPortAvailable(port);
		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return isPortReachable;
	}

	/**
	 * This function is responsible for updating the ports status into the DB
	 * This will update the status of the ports corresponding to the given instance.
	 *
	 * @param conn                     Connection to DB
	 * @param instanceId               Instance id of the localhost
	 * @param nonReachablePortsMap     Ports that are not reachable {Name, Number}
	 *
	 */
	private void updateInstanceStatusTable(Connection conn, String instanceId, Map<String, Integer> nonReachablePortsMap) throws SQLException, AgentException {

		final String METHOD_NAME = "updateInstanceStatusTable(instanceId, nonReachablePortsMap, skipHadrPortCheck)";

		debug.entry("all", CLASS_NAME, METHOD_NAME);

		// The entity writes the row, while the new status object below collects only the fields
		// this run sets.
		KMTMultiMasterInstanceStatusEntity instanceStatus = KMTMultiMasterInstanceStatusEntity.getInstance();
		KMTMultiMasterInstanceStatus multiMasterInstanceStatusChanges = new KMTMultiMasterInstanceStatus();
		multiMasterInstanceStatusChanges.setInstanceId(instanceId);
		// This holds each entry's port number in turn, not only the HADR one, and it is checked
		// only when the entry's key is HADR_PORT.
		Integer hadrPortVal = 0;
		for (Map.Entry<String, Integer> port : nonReachablePortsMap.entrySet()) {

			// Keys are compared ignoring case. Each key matches at most one of the blocks below,
			// and any other key sets no field.
			if (port.getKey().equalsIgnoreCase("ADMIN_PORT")) {
				multiMasterInstanceStatusChanges.setAdminPortStatus(PORT_NOT_REACHABLE);
			}

			if (port.getKey().equalsIgnoreCase("AGENT_PORT")) {
				multiMasterInstanceStatusChanges.setAgentPortStatus(PORT_NOT_REACHABLE);
			}

			if (port.getKey().equalsIgnoreCase("DB_PORT")) {
				multiMasterInstanceStatusChanges.setDbPortStatus(PORT_NOT_REACHABLE);
			}
			
			hadrPortVal = port.getValue();

			// A negative HADR port is never marked as not reachable
			if(hadrPortVal != null)
			{
				// Example: {"HADR_PORT"=-1} sets no HADR field, while {"HADR_PORT"=0} or any
				// higher number marks it not reachable. A null number is skipped before unboxing.
				if(hadrPortVal > -1) 
				{
					if (port.getKey().equalsIgnoreCase("HADR_PORT")) 
					{
						multiMasterInstanceStatusChanges.setHadrPortStatus(PORT_NOT_REACHABLE);
					}
				}
			}
			
			if (port.getKey().equalsIgnoreCase("HTTP_PORT")) {
				multiMasterInstanceStatusChanges.setHttpPortStatus(PORT_NOT_REACHABLE);
			}

			if (port.getKey().equalsIgnoreCase("KMIP_PORT")) {
				multiMasterInstanceStatusChanges.setKmipPortStatus(PORT_NOT_REACHABLE);
			}

			if (port.getKey().equalsIgnoreCase("SSL_PORT")) {
				multiMasterInstanceStatusChanges.setSslPortStatus(PORT_NOT_REACHABLE);
			}

			if (port.getKey().equalsIgnoreCase("TCP_PORT")) {
				multiMasterInstanceStatusChanges.setTcpPortStatus(PORT_NOT_REACHABLE);
			}
		} 
		// setting notifications sent time, sent to whom, etc


		// setting service name as this is only for port monitoring
		multiMasterInstanceStatusChanges.setService(SERVICE_NAME);
		// The sent time is stored as the string form of the date that TKLMUtil.formatDateToUTC
		// returns.
		multiMasterInstanceStatusChanges.setNotificationSentTime(TKLMUtil.formatDateToUTC(new Date()).toString());
		multiMasterInstanceStatusChanges.setNotificationSentTo(RECEIVER_EMAIL_ADDRESS);
		

		// The row's time column is a SQL Timestamp built from the long value that
		// getPresentUTCTimeInLong returns.
		multiMasterInstanceStatusChanges.setTime(new Timestamp(getPresentUTCTimeInLong()));

		// The lookup uses both instance id and service name, so rows written for other services
		// with the same instance are not affected.
		KMTMultiMasterInstanceStatus existingInstanceStatus = instanceStatus.getMultiMasterStatus(conn, instanceId, SERVICE_NAME);
		debug.trace("all", CLASS_NAME, METHOD_NAME, "existingInstanceStatus => " + existingInstanceStatus);
		// The returned object is used without a null check. A null instance id on it is what
		// selects insert instead of update.
		if(existingInstanceStatus.getInstanceId() != null) {
			debug.trace("all", CLASS_NAME, METHOD_NAME, "Updating ports status");
			instanceStatus.update(conn, multiMasterInstanceStatusChanges);
		}
		else {
			debug.trace("all", CLASS_NAME, METHOD_NAME, "Inserting ports status");
			instanceStatus.create(conn, multiMasterInstanceStatusChanges);
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}


	/**
	 * Initializes the service. Nothing to do for this service.
	 * 
	 * @param agentConfig -
	 *                This parameter is of type AgentConfigHelper, class.
	 *                Use this object to fetch configuration information.
	 * @param customProps - 
	 *                This parameter contains key value pairs.
	 *                
	 * @throws AgentException
	 */
	@Override
	public void initService(AgentConfigHelper agentConfig, Map customProps) throws AgentException {

	}

	/**
	 * Destroys the service. Nothing to do for this service.
	 * 
	 *                
	 * @throws AgentException 
	 */
	@Override
	public void destroyService() throws AgentException {

	}
	/**
	 * Runs the cleanup steps in a set order. updateDataSourceInResourceFile sets SELF_DB_NAME
	 * before the restore needs it, and the role is read before clearMultimasterdetailsinConfigFile
	 * deletes it. A KLMException from any step is logged and skips the steps after it, including
	 * stopping the agent.
	 */
	private void removedNodeCleanUp()
	{
		String methodName = "removedNodeCleanUp()";
		debug.entry("all", CLASS_NAME, methodName);

		try 
		{	
			
			String multiMasterRole = null;
			
			
			// Get the config file
			mmConfig = MMConfig.getInstance("com.ibm.tklm.common.config.MMConfigImpl");
			// The role must be captured now because clearMultimasterdetailsinConfigFile removes
			// this key later.
			multiMasterRole = (String) mmConfig.get(PROP_MULTI_MASTER_ROLE);

			updateDataSourceInResourceFile();
			
			restoreInitialBackup(multiMasterRole);
			
			clearMultimasterdetailsinConfigFile();

			stopAgent();
		} 
		catch (KLMException e) {
			debug.trace("all", CLASS_NAME, methodName, e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	
	private void stopAgent() throws KLMException {
		
		debug.entry("all", CLASS_NAME, "stopAgentService(user)");		
		String agentFolderFilePath = null;
		
		try {
			// If this lookup fails, the failure is only traced and the path stays null for the
			// command below.
			agentFolderFilePath = MultiMasterAgentUtil.getAgentScriptsFilePath();
		} catch (Exception e1) {
			debug.trace("all", CLASS_NAME, "stopAgentService(user)", e1);		
		}
		
		try {	
			debug.trace("all", CLASS_NAME, "stopAgentService(user)", "Stop Agent");
			Runtime runTime = Runtime.getRuntime();
			String commandStopAgent;
			// On Windows the batch file is started through cmd by name from the working directory.
			// Elsewhere the shell script is run by its full path under the scripts folder.
			if (MultiMasterAgentUtil.isWindows()) {
				commandStopAgent = "cmd /c start stopAgent.bat \""
						+ "WAS_HOME" + "\"";
			} else {
				commandStopAgent = "sh " + agentFolderFilePath + "/agent/stopAgent.sh "
						+ "WAS_HOME";
			}
			debug.trace("all", CLASS_NAME, "stopAgentService(user)", "commandStartAgent = " + commandStopAgent);
			// The process runs with the agent folder as its working directory. The method does not
			// wait for it or read its output, and any exec failure is only traced.
			runTime.exec(commandStopAgent, null, new File(agentFolderFilePath + "/agent"));
			debug.trace("all", CLASS_NAME, "stopAgentService(user)", "Stopping Agent");
		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, "stopAgentService(user)", e);
		}
		
		debug.exit("all", CLASS_NAME, "stopAgentService(user)");
	}
	
	
	/**
	 * Each multi master key is deleted only when present, so running this on a node that is
	 * already cleared changes nothing but the restart flag.
	 */
	private void clearMultimasterdetailsinConfigFile() throws KLMException
	{
		String methodName = "clearMultimasterdetailsinConfigFile()";
		debug.entry("all", CLASS_NAME, methodName);
		
		config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
		mmConfig = MMConfig.getInstance("com.ibm.tklm.common.config.MMConfigImpl");
		
		if(mmConfig.get(PROP_MULTI_MASTER_ROLE) != null)
			mmConfig.delete(PROP_MULTI_MASTER_ROLE);
		
		if(mmConfig.get("multimasterPrimary") != null)
			mmConfig.delete("multimasterPrimary");
		
		if(mmConfig.get("multimasterStandbys") != null)
			mmConfig.delete("multimasterStandbys");
		
		if(mmConfig.get("multimasterNodes") != null)
			mmConfig.delete("multimasterNodes");
		
		if(mmConfig.get("multimasterSetupState") != null)
			mmConfig.delete("multimasterSetupState");
		
		if(config.get("config.keystore.ssl.certalias") != null)
			config.delete("config.keystore.ssl.certalias");
		
		// Set the serverRestartRequired to true
		config.add("serverRestartRequired", "true");
		
		// Both files are written before either is reloaded, so the in-memory copies then match
		// what was saved.
		config.write();
		mmConfig.write();

		config.reload();
		mmConfig.reload();
	}
	
	/**
	 * Only roles containing "STANDBY" restore anything; a null or other role returns without any
	 * change.
	 */
	private void restoreInitialBackup(String multiMasterRole) throws KLMException
	{
		String methodName = "restoreInitialBackup()";
		debug.entry("all", CLASS_NAME, methodName);
		
		if(multiMasterRole != null && multiMasterRole.contains("STANDBY"))
		{
			try
			{				
				// The backup lives in data/initialbackup under the configuration location, with
				// backup.properties describing it.
				String backupFolderLocation = TKLMUtil.getConfigLocation() + File.separatorChar + "data" + File.separatorChar + "initialbackup";
				
				File backupFolderParent = new File(backupFolderLocation);
				if(backupFolderParent != null && backupFolderParent.exists())
				{
					String backupPropertiesFilename = backupFolderLocation + File.separatorChar + "backup.properties";
					Properties backupProps = new Properties();
					// The properties file is read with try-with-resources, so the stream is closed
					// even if load fails.
					try (FileInputStream fis = new FileInputStream(backupPropertiesFilename)) {
						backupProps.load(fis);
					}
					String backupTimeStamp = null;
					String rollforwardStoptime = null;
					
					String backupFilePath = backupProps.getProperty("backupFilePath");
									
					File[] allFileList = backupFolderParent.listFiles();
					backupTimeStamp = backupProps.getProperty("backupTimeStamp");
					rollforwardStoptime = backupProps.getProperty("rollforwardStopTime");
					boolean result = false;
					String temp = null;
					
					// Only regular files are checked. The search stops at the first name that
					// contains the saved backup timestamp, which proves the backup image is
					// present before the restore is attempted.
					for (File file : allFileList)
					{
						if (file.isFile()) 
						{
							temp = file.getName();
							debug.trace("all", CLASS_NAME, methodName, "Temp filename : " + temp);
							if (temp.contains(backupTimeStamp))
						    {
								result = true;
								break;
							}
						}
					}
					
					if(!result) 
					{
						debug.trace("all", CLASS_NAME, methodName, "Intial DB Native Backup file doesn't exists in backup folder");
						// The backup folder exists but has no file for the recorded timestamp, so
						// no restore is attempted.
						throw new KLMException("CTGKM3225E");
					}
									
					// The path, timestamp and roll-forward stop time all come from
					// backup.properties. The database name comes from the field set earlier in the
					// cleanup.
					dbConfService.restoreDatabaseBackup(SELF_DB_NAME, backupFilePath, backupTimeStamp, rollforwardStoptime, true);
				}
				else 
				{
					debug.trace("all", CLASS_NAME, methodName, "Backup Folder doesn't exist : " + backupFolderParent);
					throw new KLMException("CTGKM3223E");
				}
			}
			catch(Exception e)
			{
				debug.trace("all", CLASS_NAME, methodName, e.getMessage());
				e.printStackTrace();
				// KLMExceptions raised above pass through unchanged, keeping their codes. Any
				// other exception is wrapped using only its message.
				if (e instanceof KLMException)
					throw (KLMException) e;
				throw new KLMException(e.getMessage());
			}
		}
	}
	
	/**
	 * Rewrites the server's JDBC resource file so its data source points at this node's own
	 * database instead of the primary. The edited document is then saved back over the same file.
	 */
	private void updateDataSourceInResourceFile() throws KLMException
	{
		String methodName = "updateDataSourceInResourceFile()";
		debug.entry("all", CLASS_NAME, methodName);
		
		Properties props = null;
			
		// The path is built from an environment variable plus a fixed profile directory. If the
		// variable is unset, the result starts with "null".
		String pathtoResourceFile = System.getenv("WAS_HOME") + "/profiles/KLMProfile/config/cells/SKLMCell/nodes/SKLMNode/servers/server1";
		
		String resourceFile = pathtoResourceFile + "/resources.xml";
		File file = new File(resourceFile);
		
		try {
			props = TKLMUtil.getPropertiesfromAgentStarter();
			// The same starter properties also supply the primary and self database IP and port
			// used in the comparisons below.
			SELF_DB_NAME = props.getProperty("SELF_DB_NAME");
			
			// Do not resolve external entities while parsing the resource file
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
		    Document doc = builder.parse(file);
			
			NodeList nList = doc.getElementsByTagName("resources.jdbc:JDBCProvider");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);
				
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;
					
					// Only JDBC providers whose name attribute starts with the fixed prefix are
					// edited.
					if(eElement.getAttribute("name").startsWith("SKLM"))	
					{
						 // For <propertySet>
						Node n = nNode.getChildNodes().item(3); 
						// children of <resourceProperties>
						Node propertySet = n.getChildNodes().item(1); 
						// The child positions used above count every DOM child node, including
						// whitespace text. These lookups therefore depend on how the resource file
						// is laid out.
						NodeList resourceProperties = propertySet.getChildNodes();
						
						for(int temp3 = 0; temp3 < resourceProperties.getLength(); temp3++) {
							Node resourceProperty = resourceProperties.item(temp3);
							
							
							if (resourceProperty.getNodeType() == Node.ELEMENT_NODE) {
								Element eElement1 = (Element) resourceProperty;
								
								// Both client reroute entries are removed, along with the node
								// just before each one, normally the whitespace text between
								// elements.
								if(eElement1.getAttribute("name").equalsIgnoreCase("clientRerouteAlternatePortNumber") || eElement1.getAttribute("name").equalsIgnoreCase("clientRerouteAlternateServerName"))
								{
									Node prevnode = resourceProperty.getPreviousSibling();
									if(prevnode != null)
										propertySet.removeChild(prevnode);
									propertySet.removeChild(resourceProperty);
									
									// Example: if the entry at index 5 and its sibling at index 4
									// are removed, the next node moves from index 7 to index 5.
									// Setting temp3 to 3 and letting the loop add one resumes the
									// scan at index 4, so that node is still visited.
									temp3 = temp3 - 2;   // Since we removed the 2 child from the child list of the attribute
								}
								// The server name changes only when it equals the primary database
								// IP, ignoring case. Other values are left as they are.
								if(eElement1.getAttribute("name").equalsIgnoreCase("serverName") && eElement1.getAttribute("value").equalsIgnoreCase(props.getProperty("PRIMARY_DB_IP")))
								{
									eElement1.setAttribute("value", props.getProperty("SELF_DB_IP"));
								}
								// The port is compared as text with the primary port value and
								// replaced only on a match.
								if(eElement1.getAttribute("name").equalsIgnoreCase("portNumber") && eElement1.getAttribute("value").equalsIgnoreCase(props.getProperty("PRIMARY_DB_PORT")))
								{
									eElement1.setAttribute("value", props.getProperty("SELF_DB_PORT"));
								}
							}
						}
					}
				}
			}
			
			// The default transformer writes the changed DOM back to the file that was parsed,
			// replacing its contents.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			Result output = new StreamResult(file);
			DOMSource input = new DOMSource(doc);
			transformer.transform(input, output);	
		}
		catch(ParserConfigurationException e) {
			debug.trace("AGENT", CLASS_NAME, methodName, e.getMessage());
			e.printStackTrace();
			throw new KLMException(e.getMessage());
		}
		catch(SAXException e) 
		{
			debug.trace("AGENT", CLASS_NAME, methodName, e.getMessage());
			e.printStackTrace();
			throw new KLMException(e.getMessage());
		}
		catch(IOException e){
			debug.trace("AGENT", CLASS_NAME, methodName, e.getMessage());
			e.printStackTrace();
			throw new KLMException(e.getMessage());
		}
		catch(Exception e)
		{	
			debug.trace("AGENT", CLASS_NAME, methodName, e.getMessage());
			e.printStackTrace();
			if (e instanceof KLMException)
				throw (KLMException) e;
			throw new KLMException(e.getMessage());
		}
	}


	@Override
	public String getName() {
		return SERVICE_NAME;
	}
	/**
	 * The interval is read from the configuration on every call, so a changed value takes effect
	 * without a restart. A KLMException during the read falls back to the default field.
	 */
	@Override
	public long getInterval(){

		Config config = TKLMUtil.getConfig(true);

		String intervalStr = null;
		try {
			intervalStr = (String) config.get("port.monitoring.svc.interval");
			if(intervalStr != null) {
				// A non-null value is parsed as a long. Text that does not parse throws, because
				// only KLMException is caught here.
				return Long.parseLong(intervalStr);
			}
		} catch (KLMException e) {
			debug.trace("AGENT", CLASS_NAME, "getInterval", "Error while reading the interval", e);
		}
		return interval;
	}
}
