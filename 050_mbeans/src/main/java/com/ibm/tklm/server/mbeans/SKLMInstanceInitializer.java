/*
 * Runs as a servlet context listener: at startup it prepares the database and server state, and at
 * shutdown it releases timers and static login caches. contextInitialized runs a fixed sequence.
 * It first gets a database connection with retries, then creates or upgrades the schema from
 * versioned SQL scripts. Next it loads the instance record, encrypts opaque data once, schedules a
 * license-metrics timer inside a container, and records the security settings to the audit log. If
 * loading the instance fails with a particular message, the node is treated as removed from a
 * multimaster cluster: its data source entry is rewritten, the initial backup is restored, the
 * multimaster settings are cleared and the server restarts. The config field is shared and
 * reassigned by several of these steps.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.sklm.db.ddl.DBDDLExecutor;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.LoginTracker;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.ProductVersion;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMLicenseMatricsUploaderTask;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.server.api.InstanceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.Restore;
import com.ibm.tklm.server.db.dao.jdbc.DataBaseMetaData;
import com.ibm.tklm.server.db.ejb.TimerServiceLocal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.ejb.Timer;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;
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
 * Application Lifecycle Listener implementation class SKLMInstanceInitializer
 * 
 */
public class SKLMInstanceInitializer implements ServletContextListener {

	private static String CLASS_NAME = SKLMInstanceInitializer.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	/**
	 * Reassigned and reloaded by the opaque-data, audit and multimaster cleanup steps; whichever
	 * step ran last decides which instance later code in contextInitialized reads.
	 */
	private Config config;
	private MMConfig mmConfig;
	private Audit audit;
	public static final String PROP_OPAQUE_DATA_PROTECTED = "OpaqueDataProtected";
	public static final String PROP_MULTI_MASTER_ROLE ="multimasterRole";
	public static final int DEV_AUDIT_ARCHIVE_DAYS = 180;
	/**
	 * Resolves the message keys used here, such as CTGKS0081E and CTGKM3520I, for audit and error
	 * text.
	 */
	private PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");
	boolean poll = true;
	private static final String DB_DETAILS_DIR_SKLM_CURRENT = "sklm41properties";
	
	

	
	/**
	 * Injected by the container from the JNDI name before contextInitialized runs; only
	 * createDBSchema reads it, through DBConnectionExecutor.
	 */
	@Resource(lookup = "jdbc/sklmDS")
	DataSource dataSource;

	/**
	 * Default constructor.
	 */
	public SKLMInstanceInitializer() {
		
		
	}

	/**
	 * @see ServletContextListener#contextDestroyed(ServletContextEvent)
	 */
	public void contextDestroyed(ServletContextEvent arg0) {

		// Each shutdown step sits in its own try so that a failure in one still lets the later
		// steps and the static cleanup run.
		try {
			ServiceFactory.getAuthorizationService().shutdown();
		} catch (Exception e) {
			debug.warning("kmipserver", CLASS_NAME, "contextDestroyed()", "error shutting down authorization cache shutdown.", e);
		}

		try {
			TimerServiceLocal timerServiceLocal = APIUtil.getTimerService();
			Collection<Timer> timers = timerServiceLocal.listAllTimers();
			for (Timer timer : timers) {
				// Only timers whose info object is a license-metrics task are cancelled; other
				// timers of the same service are left alone.
				if (timer.getInfo() instanceof KLMLicenseMatricsUploaderTask) {
					timer.cancel();
				}
			}
		} catch (Exception e1) {
			debug.warning("kmipserver", CLASS_NAME, "contextDestroyed()", "error shutting down license timer.", e1);
		}

		try {
			DataBaseMetaData.getInstance().clean();
		} catch (TklmDataStoreException e) {
			debug.warning("kmipserver", CLASS_NAME, "contextDestroyed()", "error shutting down DataBaseMetaData.", e);
		}

		// The null checks cover state that was never filled and a repeated shutdown, since both
		// maps are set to null right after being cleared.
		if (LoginTracker.usersLoggedIn != null) {
			// Clear static login information on application shut down
			LoginTracker.usersLoggedIn.clear();
			LoginTracker.usersLoggedIn = null;
		}

		if (LoginTracker.usersLoggedInLoginIdToUniqueIdMapping != null) {
			LoginTracker.usersLoggedInLoginIdToUniqueIdMapping.clear();
			LoginTracker.usersLoggedInLoginIdToUniqueIdMapping = null;
		}
		System.out.println("SKLM Application shutting down.");

	}

	/**
	 * @see ServletContextListener#contextInitialized(ServletContextEvent)
	 */
	public void contextInitialized(ServletContextEvent event) {

		final String methodName = "contextInitialized";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, null);
		try {
			/*
			 * Clear the system property of connection provider as it is not
			 * required by serve side.
			 */
			System.clearProperty("tklm.connection.provider");
			// Get the parameters from the servlet context
			ServletContext context = event.getServletContext();
			// Both values are read from the web application's context init parameters.
			String inputSeedType = context.getInitParameter("InputSeedType");

			String instanceIdLengthStr = context.getInitParameter("InstanceIdLength");
			// InstanceIdLength must parse as an integer; a missing or non-numeric value throws
			// NumberFormatException, which the KLMException catch below does not handle.
			int instanceIdLength = new Integer(instanceIdLengthStr).intValue();

			debug.trace("kmipserver", CLASS_NAME, "inputSeedType Parameter is:", inputSeedType);
			debug.trace("kmipserver", CLASS_NAME, "InstanceIdLength Parameter is:", instanceIdLengthStr);
			
			// The schema has to exist before the instance service reads its tables. The boolean
			// result is ignored and failures inside are only logged, so startup continues either
			// way.
			createDBSchema();
			debug.trace("kmipserver", CLASS_NAME, methodName, "Schema creation successful");

			InstanceService instanceService = ServiceFactory.getInstanceService();
			// Creates or fetches the instance record from the seed type and id length. The
			// KLMException text it throws is matched below to detect a removed cluster node.
			SKLMInstance sklmInstance = instanceService.getSKLMInstance(inputSeedType, instanceIdLength);
			debug.trace("kmipserver", CLASS_NAME, "InstanceID is:", sklmInstance.getInstanceId());

			// Re-encrypt opaque data stored in opaque object table
			encryptOpaqueData();
			// encryptOpaqueData catches its own KLMException, so this trace appears even when the
			// re-encryption pass failed.
			debug.trace("kmipserver", CLASS_NAME, "encryptOpaqueData()", "Successfully reencrypted opaque data");
			
			System.out.println("IBM Security Guardium Key Lifecycle Manager server started");
			
			/* Scheduling Timer to Upload License Matrics */
			initLicenseMatricsUploaderTimer();

			// A failure to set up config or audit is only logged; the configuration recording
			// below still runs.
			try {
				// Recording server configuration
				config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
				audit = Audit.getInstance();
				audit.init(config);
			} catch (Exception e) {
				debug.error("kmipserver", CLASS_NAME, "contextInitialized()", tpr.getString("CTGKS0081E"));
			}
			
			// A missing HSM setting is reported as "false" in the recorded configuration.
			String hsmEnabled = (String) config.get("useMasterKeyInHSM");
			if (hsmEnabled == null)
				hsmEnabled = "false";
			// Inside a container the security settings come from environment variables; otherwise
			// they come from config keys and the ssl.client.props file.
			if (PropertyChecker.isRunningInContainer()) {
				String msg = "FIPS:" + System.getenv("FIPS")
						+ ", SUITEB:" + System.getenv("SUITE_B")
						+ ", NIST SP800-131A:" + System.getenv("SP800_131A")
						+ ", SSL Protocol:" + System.getenv("SSL_PROTOCOL")
						+ ", Disabled Cipher suite patterns:" + config.get("Transport.ssl.vulnerableciphers.patterns")
						+ ", Enabled Ciphers:" + System.getenv("ENABLED_CIPHERS")
						+ ", Security Level:" + System.getenv("SECURITY_LEVEL")
						+ ", HSM enabled:" + hsmEnabled;
				// The container branch records the caller id, while the non-container branch below
				// uses the fixed "SYSTEM" id.
				Runtime_Event auditevent = new Runtime_Event(this, "Record server configuration",
											tpr.getFormattedString("CTGKM3520I",new Object[] {msg}),
											APIUtil.getCallerId(), true);
				audit.record(auditevent);
			}
			else {
				// In development, these may be set at different locations
				String sp800 = getSP800Configuration();
				String msg = "FIPS:" + config.get("fips")
							+ ", SUITEB:" + config.get("suiteB")
							+ ", NIST SP800-131A:" + sp800
							+ ", SSL Protocol:" + config.get("TransportListener.ssl.protocols")
							+ ", Disabled Cipher suite patterns:" + config.get("Transport.ssl.vulnerableciphers.patterns")
							+ ", HSM enabled:" + hsmEnabled;
				Runtime_Event auditevent = new Runtime_Event(this, "Record server configuration",
											tpr.getFormattedString("CTGKM3520I",new Object[] {msg}),
											"SYSTEM", true);
				audit.record(auditevent);
			}

			debug.flush();
		} catch (KLMException e) {
			// A substring match on the message text decides whether this node counts as removed
			// from a cluster; any other KLMException is only logged.
			if (e.getMessage().contains("Error fetching present SKLM Instance")) {
				removedNodeCleanUp();
			}
			debug.error("kmipserver", CLASS_NAME, "encryptOpaqueData()", "InstanceID Generation Failed:", e);
		}
	}
	
	private void initLicenseMatricsUploaderTimer() {
		
		// Outside a container the method returns at once, so no timer is created or cancelled.
		if(!PropertyChecker.isRunningInContainer()) {
			// The license metrics upload timer is only used when running in a container.
			return;
		}
		
		try {
			// Default interval in minutes, used when the variable is unset or does not parse as a
			// number.
			int licenseUploadIntervalInMinute = 1440;
			// default run every 1440 minutes/24hr
			String uploadFrequency = System.getenv("LICENSE_SERVICE_UPLOAD_FREQUENCY");
			if (uploadFrequency != null) {
				try {
					float licenseUploadIntervalInHour = Float.parseFloat(uploadFrequency);
					// A value of zero disables the upload. Because this return comes before the
					// cancel loop, timers that already exist are not cancelled.
					if(licenseUploadIntervalInHour == 0) {
						debug.trace("kmipserver", CLASS_NAME, "initLicenseMatricsUploaderTimer()",
								"Recheduling failed license upload metric_upload REST is set to false.");
						return;
					}

					// The variable is given in hours, possibly fractional: "0.5" gives 30 minutes,
					// and the interval passed below is 30 * 60 * 1000 = 1,800,000 ms.
					licenseUploadIntervalInMinute =  (int) (licenseUploadIntervalInHour * 60);
					
				} catch (Exception e) {
					debug.warning("kmipserver", CLASS_NAME, "initLicenseMatricsUploaderTimer()",
							"Error reading LICENSE_SERVICE_UPLOAD_FREQUENCY. Using Default value", e);
				}
			}

			TimerServiceLocal timerServiceLocal = APIUtil.getTimerService();
			Collection<Timer> timers = timerServiceLocal.listAllTimers();
			// Cancelling every existing license task first leaves exactly one upload timer after a
			// restart or redeploy, rather than one more per start.
			for (Timer timer : timers) {
				if (timer.getInfo() instanceof KLMLicenseMatricsUploaderTask) {
					timer.cancel();
				}
			}

			/* Repeat interval: minutes * 60 seconds * 1000 milliseconds */
			timerServiceLocal.createIntervalTimer(60, licenseUploadIntervalInMinute * 60 * 1000, new KLMLicenseMatricsUploaderTask());
		} catch (Exception e) {
			debug.warning("kmipserver", CLASS_NAME, "initLicenseMatricsUploaderTimer()",
					"Error getting instance of TimerServiceLocal", e);
		}
	}
	
	// read ssl.client.props  for SP800 configuration.
	
	private String getSP800Configuration() {
		// Stays "off" when the file is missing, cannot be read or has no matching line.
		String retVal = "off";
		try {
			String pathToFile = System.getenv("WAS_HOME") + "/profiles/KLMProfile/properties";
			String propsFile = pathToFile + "/ssl.client.props";
			BufferedReader file = new BufferedReader(new FileReader(propsFile));
			String line;
			while ((line = file.readLine()) != null) {
				// Only lines that start with the FIPS level key are examined; all other lines are
				// skipped.
				if (!line.startsWith("com.ibm.websphere.security.FIPSLevel")) 
					continue;
				// line format is key=value
				int sepPos = line.indexOf("=");
				// A matching line without '=' stops the scan, and the result seen so far is
				// returned.
				if (sepPos == -1) 
					break;
				String value = line.substring(sepPos + 1);
				// The text after the first '=' is compared untrimmed and ignoring case, so
				// "SP800-131" must follow '=' directly. Once set to "on", a later line never
				// resets it.
				if (value.equalsIgnoreCase("SP800-131")) 
					retVal = "on";
			}
			file.close();
			return retVal;
		} catch (FileNotFoundException e) {
			// Both I/O failures fall through to the final return with the default "off".
			debug.trace("kmipserver", CLASS_NAME, "getSP800Configuration()", "ssl.client.props File doesn't exist. Defaulting to false");
		} catch (IOException e) {
			debug.trace("kmipserver", CLASS_NAME, "getSP800Configuration()", "exception occurred. Defaulting to false");
		}
		return retVal;
	}
	
	/**
	 * This method cleans up the required details. This will be called only when
	 * fetching the present SKLM instance fails at startup. 1.
	 * Update the client reroute info. 2. Restore Intialbackup. 3. Delete all the
	 * Multimaster details. 4. Restart the server.
	 */
	private void removedNodeCleanUp() {

		// The steps run in a fixed order: rewrite the data source, restore the backup, clear the
		// multimaster settings, then restart. A KLMException in any step skips the remaining
		// steps, including the restart.
		final String methodName = "removedNodeCleanUp()";
		try {
			// update to the client reroute config port alias name and
			// servername
			updateDataSourceInResourceFile();
			// restore to the initial backup taken during the joining of the
			// node to the cluster
			restoreInitialBackup();
			// Delete all the multimaster details from config and mmconfig
			// file
			clearMultimasterdetailsinConfigFile();
			// To restart the server.
			RestartWebSphereServer.restart();
		} catch (KLMException e) {
			debug.error("kmipserver", CLASS_NAME, methodName, e.getMessage(), e);
		}
	}

	/**
	 * This will clear multimaster entry and certalias from config file.
	 * 
	 * @throws KLMException
	 */
	private void clearMultimasterdetailsinConfigFile() throws KLMException {

		// Removes each of the five multimaster keys and the SSL cert alias only when it is
		// present, then writes and reloads both files so the in-memory settings match the disk.
		config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
		mmConfig = MMConfig.getInstance("com.ibm.tklm.common.config.MMConfigImpl");

		// clear config details from config.properties and mmconfig.properties
		// and restore it to initial condition
		if (mmConfig.get("multimasterRole") != null)
			mmConfig.delete("multimasterRole");
		if (mmConfig.get("multimasterPrimary") != null)
			mmConfig.delete("multimasterPrimary");
		if (mmConfig.get("multimasterStandbys") != null)
			mmConfig.delete("multimasterStandbys");
		if (mmConfig.get("multimasterNodes") != null)
			mmConfig.delete("multimasterNodes");
		if (mmConfig.get("multimasterSetupState") != null)
			mmConfig.delete("multimasterSetupState");
		if (config.get("config.keystore.ssl.certalias") != null)
			config.delete("config.keystore.ssl.certalias");
		// Writes come before reloads, so the reload reads the pruned files rather than bringing
		// back the deleted keys.
		config.write();
		mmConfig.write();
		config.reload();
		mmConfig.reload();

	}

	/**
	 * This will restore initial db backup to the latest state. The initial db
	 * backup will be the latest backup of the db before joining this node to
	 * multimaster cluster.
	 * 
	 * @throws KLMException
	 */
	private void restoreInitialBackup() throws KLMException {

		final String methodName = "restoreInitialBackup()";
		String multiMasterRole = null;
		mmConfig = MMConfig.getInstance("com.ibm.tklm.common.config.MMConfigImpl");
		// The role is read from the multimaster settings, and a restore happens only when the role
		// text contains "STANDBY"; any other role returns without doing anything.
		multiMasterRole = (String) mmConfig.get(PROP_MULTI_MASTER_ROLE);
		if (multiMasterRole.contains("STANDBY")) {
			try {
				// The backup is expected under <config location>/data/initialbackup, along with a
				// backup.properties file.
				String backupFolderLocation = TKLMUtil.getConfigLocation() + File.separatorChar + "data" + File.separatorChar + "initialbackup";
				File backupFolderParent = new File(backupFolderLocation);
				if (backupFolderParent != null && backupFolderParent.exists()) {
					// fetch the backup timestamp and stopdate to call restore
					// db2 command.
					String backupPropertiesFilename = backupFolderLocation + File.separatorChar + "backup.properties";
					Properties backupProps = new Properties();
					FileInputStream fis = new FileInputStream(backupPropertiesFilename);
					backupProps.load(fis);
					String backupTimeStamp = null;
					String rollforwardStoptime = null;
					// before restoring check if the backup file exists in
					// backup folder or not.
					File[] allFileList = backupFolderParent.listFiles();
					// backupTimeStamp identifies the backup image, and rollforwardStopTime is
					// passed to the restore as the point to roll forward to.
					backupTimeStamp = backupProps.getProperty("backupTimeStamp");
					rollforwardStoptime = backupProps.getProperty("rollforwardStopTime");
					boolean result = false;
					String temp = null;
					// The timestamp is matched as a substring of any regular file's name in the
					// folder; subdirectories are ignored.
					for (final File file : allFileList) {
						if (file.isFile()) {
							temp = file.getName();
							debug.trace("kmipserver", CLASS_NAME, methodName, "Temp filename : " + temp);

							if (temp.contains(backupTimeStamp)) {
								result = true;
								break;
							}
						}
					}
					// Restoring is refused with CTGKM3225E when no file name carries the recorded
					// timestamp.
					if (result == false) {
						debug.trace("kmipserver", CLASS_NAME, methodName, "Intial DB Native Backup file doesn't exists in backup folder");
						throw new KLMException("CTGKM3225E");
					}
					backupTimeStamp = backupProps.getProperty("backupTimeStamp");
					rollforwardStoptime = backupProps.getProperty("rollforwardStopTime");
					// The restore gets the folder, the image timestamp and the roll-forward stop
					// time.
					Restore.getInstance().restore(backupFolderLocation, backupTimeStamp, rollforwardStoptime);
				} else {
					debug.trace("kmipserver", CLASS_NAME, methodName, "Backup Folder doesn't exist : " + backupFolderParent);
					// A missing backup folder is reported as CTGKM3223E and propagates to
					// removedNodeCleanUp, which then skips the config clear and the restart.
					throw new KLMException("CTGKM3223E");
				}
			} catch (KLMException e) {
				debug.error("kmipserver", CLASS_NAME, methodName, e.getMessage(), e);
				throw e;
			} catch (Exception e) {
				// Any non-KLM failure, such as a missing backup.properties, is rethrown as a
				// KLMException with the same message.
				debug.error("kmipserver", CLASS_NAME, methodName, e.getMessage(), e);
				throw new KLMException(e.getMessage());
			}
		}
	}

	/**
	 * This will update client reroute config port alias name and servername
	 * which is set during joining of node to the cluster.
	 * 
	 * @throws KLMException
	 */
	private void updateDataSourceInResourceFile() throws KLMException {

		final String methodName = "updateDataSourceInResourceFile()";
		Properties props = null;
		// Get resource xml file.
		String pathtoResourceFile = System.getenv("WAS_HOME") + "/profiles/KLMProfile/config/cells/SKLMCell/nodes/SKLMNode/servers/server1";
		String resourceFile = pathtoResourceFile + "/resources.xml";
		File file = new File(resourceFile);
		try {
			// reading system variable which is set during node join of cluster
			props = TKLMUtil.getPropertiesfromAgentStarter();
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = dbFactory.newDocumentBuilder();
			Document doc = builder.parse(file);
			// Every JDBC provider element is visited, but only those whose name attribute starts
			// with "SKLM" are changed.
			NodeList nList = doc.getElementsByTagName("resources.jdbc:JDBCProvider");
			// iterate over the resource and remove client reroute node and
			// update server name and port number.
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					if (eElement.getAttribute("name").startsWith("SKLM")) {
						// children node fetched to update port number and
						// servername.
						Node n = nNode.getChildNodes().item(3);
						Node propertySet = n.getChildNodes().item(1);
						NodeList resourceProperties = propertySet.getChildNodes();
						for (int temp3 = 0; temp3 < resourceProperties.getLength(); temp3++) {
							Node resourceProperty = resourceProperties.item(temp3);
							if (resourceProperty.getNodeType() == Node.ELEMENT_NODE) {
								Element eElement1 = (Element) resourceProperty;
								// Both client reroute properties are removed along with the node
								// just before each one, normally the whitespace text before it.
								if (eElement1.getAttribute("name").equalsIgnoreCase("clientRerouteAlternatePortNumber")
										|| eElement1.getAttribute("name").equalsIgnoreCase("clientRerouteAlternateServerName")) {
									Node prevnode = resourceProperty.getPreviousSibling();
									// xml Node removed added during node join
									// of cluster.
									if (prevnode != null) {
										propertySet.removeChild(prevnode);
									}
									propertySet.removeChild(resourceProperty);

									// Removing the previous sibling and this node shifts every
									// later child down by two. Stepping back two lets the loop's
									// increment land on the node that followed resourceProperty.
									temp3 -= 2;
								}
								// server name updated with original server name.
								if (eElement1.getAttribute("name").equalsIgnoreCase("serverName")
										&& eElement1.getAttribute("value").equalsIgnoreCase(props.getProperty("PRIMARY_DB_IP"))) {
									// The server name is reverted only when it still equals the
									// primary database address, so a value edited by hand is kept.
									eElement1.setAttribute("value", props.getProperty("SELF_DB_IP"));
								}
								// Port Number updated with original port number.
								if (eElement1.getAttribute("name").equalsIgnoreCase("portNumber")
										&& eElement1.getAttribute("value").equalsIgnoreCase(props.getProperty("PRIMARY_DB_PORT"))) {
									// The port follows the same rule: it changes only when it
									// still equals the primary database port.
									eElement1.setAttribute("value", props.getProperty("SELF_DB_PORT"));
								}

							}
						}
					}
				}
			}
			// Write new xml content to the Resource xml file.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// The changed DOM overwrites the same resources.xml. Every exception is caught and
			// logged, so removedNodeCleanUp always goes on to the restore.
			Transformer transformer = transformerFactory.newTransformer();
			Result output = new StreamResult(file);
			DOMSource input = new DOMSource(doc);
			transformer.transform(input, output);

		} catch (ParserConfigurationException e) {
			debug.error("kmipserver", CLASS_NAME, methodName, e.getMessage(), e);
		} catch (SAXException e) {
			debug.error("kmipserver", CLASS_NAME, methodName, e.getMessage(), e);
		} catch (IOException e) {
			debug.error("kmipserver", CLASS_NAME, methodName, e.getMessage(), e);
		} catch (Exception e) {
			debug.error("kmipserver", CLASS_NAME, methodName, e.getMessage(), e);
		}

	}

	private void encryptOpaqueObjectTableData()
			throws KLMException {

		final String METHOD_NAME = "encryptOpaqueObjectTableData";
		debug.entry("server", CLASS_NAME, "encryptOpaqueObjectTableData");
		Map<String, byte[]> opaqueDataMap = null;
		// Loads every opaque object as a map from UUID to its stored bytes.
		opaqueDataMap = APIUtil.getKMIPDataStore().getAllOpaqueData();
		// Get all uuid and opaque data mappings
		Set<String> opaqueDataIdSet = opaqueDataMap.keySet();
		Iterator<String> opaqueDataIdIter = opaqueDataIdSet.iterator();
		while (opaqueDataIdIter.hasNext()) {
			String opaqueDataUUID = opaqueDataIdIter.next();
			byte[] encOpaqueData = opaqueDataMap.get(opaqueDataUUID);
			byte[] opaqueData = null;
			byte[] encryptedOpaqueData = null;
			try {
				// A successful decrypt means the entry is already protected, so it is left
				// unchanged.
				opaqueData = EncryptionManager.getInstance().decrypt(encOpaqueData);
			} catch (EncryptionException e) {
				// If exception occurs, decryption was not properly done so we
				// reencrypt
				encryptedOpaqueData = EncryptionManager.getInstance().encrypt(encOpaqueData);
				OpaqueObject opaqueObjectTemplate = new OpaqueObject();
				opaqueObjectTemplate.setUUID(opaqueDataUUID);
				// When decryption fails, the stored bytes are treated as plaintext, encrypted and
				// written back under the same UUID.
				APIUtil.getKMIPDataStore().updateOpaqueData(opaqueDataUUID, encryptedOpaqueData);
			}

		}
		debug.exit("server", CLASS_NAME, "encryptOpaqueObjectTableData");
	}

	/**
	 * At startup, check the opaqueobject table and encrypt any existing
	 * opaque data that is not yet protected.
	 */

	public void encryptOpaqueData() {
		// Handle opaque objects and encrype old data
		String opaqueDataProtected = null;

		try {
			config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
			opaqueDataProtected = (String) config.get(PROP_OPAQUE_DATA_PROTECTED);
			// Runs the pass only while the flag is missing or "false"; after a successful pass the
			// flag stays "true", so later starts skip it.
			if (opaqueDataProtected == null || opaqueDataProtected.equalsIgnoreCase("false")) {
				encryptOpaqueObjectTableData();

				// The flag is set only after the pass completes. A KLMException from the pass
				// skips this line, so the next start tries again.
				config.add(PROP_OPAQUE_DATA_PROTECTED, "true");
				config.write();
				config.reload();
				// The encryptor cache is cleared after the config reload, which lets later
				// encryptors pick up the reloaded settings.
				EncryptorFactory.clearEncryptorCache();
			}
		} catch (KLMException e) {
			debug.error("kmipserver", CLASS_NAME, "encryptOpaqueData", e.getMessage(), e);
		}

	}
	
	private boolean createDBSchema() {

		final String methodName = "createDBSchema";
		debug.entry("kmipserver", CLASS_NAME, methodName);
		
		String currentVersion = null;
		Statement stmtObj = null;
		Connection conn = null;
		ResultSet rs = null;
		boolean createDatabaseSchema = true;
		// Tri-state: TRUE when the version table returns a row, FALSE when the query throws (table
		// missing), and null when the table exists but is empty.
		Boolean schemaAlreadyCreated = null;
		ExecutorService executor=null;
		int i=0;
		// Up to six connection attempts (i = 0 to 5). Each waits at most 10 seconds, and a failed
		// attempt sleeps 1 second before the next.
		while(i <= 5) {
			try { 
				executor = Executors.newSingleThreadExecutor();	
				DBConnectionExecutor dbExecutor = new DBConnectionExecutor(dataSource);
				Future<Connection> future = executor.submit(dbExecutor);
				// The fetch runs on a separate thread so that a data source that hangs costs at
				// most 10 seconds per attempt instead of blocking startup.
				conn = future.get(10, TimeUnit.SECONDS);
				// The single-thread executor is shut down after every attempt, whether it
				// succeeded or failed, so no worker thread outlives the retry loop.
				executor.shutdownNow();
				break;
			} catch (Exception e) {
				executor.shutdownNow();
				debug.trace("kmipserver", CLASS_NAME, methodName, "Unable to get database connection");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					debug.error("kmipserver", CLASS_NAME, methodName, ex.getMessage(), ex);
				}
			}
			i++;
		}
		// With no connection after all attempts, schema work is skipped and false is returned.
		if(conn==null){
			debug.trace("kmipserver", CLASS_NAME, methodName, "Unable to get database connection ");
			return false;
		}
		try {

			// Checking KMT_VersionInfo table
			debug.trace("kmipserver", CLASS_NAME, methodName, "Got connection");
			stmtObj = conn.createStatement();
			// The version is read from the row with the highest UUID.
			String sql = "SELECT APP_VERSION FROM KMT_VERSIONINFO ORDER BY UUID DESC" ;
				rs = stmtObj.executeQuery(sql) ;
			//If table exists, then we can get data from it else it will throw SQLException
				if (rs.next()) {
					currentVersion = rs.getString(1);
					debug.trace("kmipserver", CLASS_NAME, methodName, "Schema version " + currentVersion);
					schemaAlreadyCreated = true;
					
					if (!isProductVersionHigher(currentVersion, "4.1.0.5")) {
						debug.exit("kmipserver", CLASS_NAME, methodName, "Version is same, not executing database changes");
						createDatabaseSchema = false;
					}

				}
			stmtObj.close();

		} catch (SQLException ex) {
			// A failing query is taken to mean the version table does not exist yet, which makes
			// the schema a fresh install.
			schemaAlreadyCreated = false;
			// Table doesnt exists
			debug.trace("kmipserver", CLASS_NAME, methodName, ex.getMessage());
		} catch (Exception e) {
			debug.error("kmipserver", CLASS_NAME, methodName, e.getMessage(), e);
		} finally {

			if (stmtObj != null) {
				try {
					stmtObj.close();
				} catch (SQLException e) {
					debug.error("kmipserver", CLASS_NAME, methodName, e.getMessage(), e);
				}
			}

			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					debug.error("kmipserver", CLASS_NAME, methodName, e.getMessage(), e);
				}
			}

		}

		try {
			// Create or upgrade the schema when needed
			if (createDatabaseSchema) {
				// Any product name containing "db2" is normalized to "db2" so the script filter
				// looks for names ending in "db2.sql"; other products use their lowercased name.
				String databaseProduct = conn.getMetaData().getDatabaseProductName();
				debug.trace("kmipserver", CLASS_NAME, methodName, "Checked version info");
				DBDDLExecutor executorObj = DBDDLExecutor.newInstance(conn);
				debug.trace("kmipserver", CLASS_NAME, methodName, "Instance created");
				
				if(databaseProduct.toLowerCase().contains("db2")) {
					databaseProduct = "db2";
				}
				// A null currentVersion selects every script for the product. Otherwise only the
				// service packs after the stored one are selected.
				List<String> dbScripts = getScriptsToExecute(currentVersion, databaseProduct.toLowerCase());
				
					//When the schema is not yet created, drop leftover KMT tables
					if(Boolean.FALSE.equals(schemaAlreadyCreated) && "db2".compareToIgnoreCase(databaseProduct)==0) {
						// On a "db2" fresh install, leftover KMT_ tables, then TKLM tablespaces,
						// then TKLM buffer pools are dropped. The order follows their
						// dependencies: tables live in tablespaces, and tablespaces use buffer
						// pools.
						Statement statement = conn.createStatement();
						// The drop statements run on a second Statement so this result set stays
						// open while rows are being dropped.
						rs = statement.executeQuery("select TABNAME from syscat.tables where type = 'T' and TABNAME like 'KMT_%'");
						Statement st = conn.createStatement();
						while(rs.next()) {
							st.executeUpdate("DROP TABLE "+rs.getString(1));
						}
						rs.close();
						
						rs = statement.executeQuery("select TBSPACE from SYSCAT.TABLESPACES where TBSPACE like 'TKLM%'");
						while(rs.next()) {
							st.executeUpdate("DROP TABLESPACE "+rs.getString(1));
						}
						rs.close();
						
						rs = statement.executeQuery("select BPNAME from syscat.bufferpools where BPNAME like 'TKLM%'");
						while(rs.next()) {
							st.executeUpdate("DROP BUFFERPOOL "+rs.getString(1));
						}
						statement.close();
						st.close();
						rs.close();
					}
				
					// Scripts run one after another in list order; each path is the scripts folder
					// plus the file name.
					for (String dbScript : dbScripts) {
						executorObj.executeScript(getDBScriptsFolder() + File.separator + dbScript);
					}
				
			} 
			// Runs whether or not scripts were executed, so the image level is refreshed on every
			// start.
			updateImageLevelForSklmImage(conn);
		} catch (SQLException ex) {
			debug.error("kmipserver", CLASS_NAME, methodName, ex.getMessage(), ex);
		} catch (IOException e) {
			debug.error("kmipserver", CLASS_NAME, methodName, e.getMessage(), e);
		}  catch (Exception e) {
			debug.error("kmipserver", CLASS_NAME, methodName, e.getMessage(), e);
		} finally {
			if (stmtObj != null) {
				try {
					stmtObj.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// The connection is closed here on every path after the schema work, so it is not kept
			// past this method.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		debug.exit("kmipserver", CLASS_NAME, methodName);
		// true means the schema step was needed and attempted, not that it succeeded, because
		// failures above are only logged.
		return createDatabaseSchema;
	}
	
	private void updateImageLevelForSklmImage(Connection conn) throws KLMException {
		PreparedStatement preparedStmt = null;
		String query = "";
		try {
			// Auto-commit is turned on so the single update is committed immediately, without an
			// explicit commit.
			conn.setAutoCommit(true);
			// Only containerized runs record an image level; elsewhere the method does nothing.
			if (PropertyChecker.isRunningInContainer()) { 
				// Both branches store the current UTC time: the "db2" branch subtracts CURRENT
				// TIMEZONE, and the other uses now() AT TIME ZONE 'UTC'.
				if (conn.getMetaData().getDatabaseProductName().toLowerCase().contains("db2")) {
					query = "UPDATE KMT_VERSIONINFO SET IMAGE_LEVEL =?, LAST_UPDATE_TIMESTAMP="
							+ "(CURRENT TIMESTAMP - CURRENT TIMEZONE) where uuid=1";
				}else {
				    query = "UPDATE KMT_VERSIONINFO SET IMAGE_LEVEL =?, LAST_UPDATE_TIMESTAMP="
				    		+ "(now() AT TIME ZONE 'UTC') where uuid=1";
				}
				preparedStmt = conn.prepareStatement(query);
				// Always updates the row with uuid 1, which is assumed to be the version row.
				preparedStmt.setString(1, Config.getImageLevel());
				preparedStmt.executeUpdate();
				preparedStmt.close();
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			debug.trace("klmcli", CLASS_NAME, "updateImageLevelForSklmImage", ex);
			throw new KLMException("Failed to update image level in version info table");
		}

	}
	
	private List<String> getScriptsToExecute(String schemaVersion, String databaseProduct) {

		final String methodName = "getScriptsToExecute";
		debug.entry("kmipserver", CLASS_NAME, methodName);
		// Holds only script file names. The caller prefixes them with the scripts folder path.
		List<String> scriptsToExecute = new ArrayList<String>(); 

		String scriptsFolderStr = getDBScriptsFolder();
		File scriptsFolder = new File(scriptsFolderStr);
		List<String> scriptsList = null;
		if (scriptsFolder.exists()) {
			// Keeps only files whose names end with the product plus ".sql", for example
			// "...db2.sql" when the product is "db2".
			scriptsList = Arrays.asList(scriptsFolder.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith(databaseProduct + ".sql"))
						return true;
					else
						return false;
				}
			}));
			
			if (scriptsList != null) {
				// A fresh schema runs every matching script, sorted by name, so the file names
				// decide the order.
				if (schemaVersion == null) {
					scriptsToExecute.addAll(scriptsList.stream().sorted().collect(Collectors.toList()));
				}
				else {
					ProductVersion dbProductVersion = new ProductVersion(schemaVersion);
					ProductVersion productVersion = new ProductVersion("4.1.0.5");
					for (int i = dbProductVersion.getServicePack() + 1; i <= productVersion.getServicePack(); i++) {
						String modifiedproductVersion = dbProductVersion.getMajor() + "." + dbProductVersion.getMinor() + "." + dbProductVersion.getTiny() + "." + i;

						scriptsToExecute.addAll(scriptsList.stream()
								.filter(p -> p.contains(modifiedproductVersion)).collect(Collectors.toList()));

					}
				}
			} else {
				debug.trace("kmipserver", CLASS_NAME, methodName, "Cannot find any db script");
				return scriptsToExecute;
				
			}

		} else {
			debug.trace("kmipserver", CLASS_NAME, methodName, "Scripts folder does not exist");
			// A missing folder gives null, which is different from the empty list returned when no
			// files match.
			return null;
		}
		debug.exit("kmipserver", CLASS_NAME, methodName, "Scripts count " + scriptsToExecute.size());
		return scriptsToExecute;
	}
	
	private String getDBScriptsFolder() {
		String db2DetailsDir = getDBDetailsDir();
		return db2DetailsDir + File.separator + "scripts";
	}

	private String getDBDetailsDir() {

		// On Windows the folder is sklm41properties on the system drive, for example
		// C:\sklm41properties.
		if (TKLMUtil.isWindows()) {
			String sysDrive = System.getenv("SystemDrive");
			return sysDrive + File.separator + DB_DETAILS_DIR_SKLM_CURRENT;
		} else {
			String db2DetailsDir = "/" + DB_DETAILS_DIR_SKLM_CURRENT;
			File db2Dir = new File(db2DetailsDir);
			// Elsewhere /sklm41properties is used when it exists as a directory; otherwise the
			// same name under $HOME is used.
			if (!db2Dir.isDirectory()) {
				String sysDrive = System.getenv("HOME");
				db2DetailsDir = sysDrive + db2DetailsDir;
			}
			return db2DetailsDir;
		}

	}
	
	/**
	 * A Callable wrapper that lets createDBSchema put the connection request on an executor and
	 * bound it with Future.get's timeout.
	 */
	class DBConnectionExecutor implements Callable<Connection> {
		DataSource dataSource = null;
		
		public DBConnectionExecutor(DataSource dataSource) {
			this.dataSource = dataSource;
		}
		
		@Override
		public Connection call() throws Exception {
			return dataSource.getConnection();
		}	
	}
	
	/**
	 * Returns true only when the stored version is strictly lower than productVersion. Null or
	 * blank input returns false, so no upgrade is triggered.
	 */
	private static boolean isProductVersionHigher(String dbVersion, String productVersion) {
		boolean result = false;
		if (dbVersion == null || dbVersion.trim().length() == 0) {
			
			return false;
		}
		String[] versions = dbVersion.split(" ");

		ProductVersion supportedVersion = new ProductVersion(productVersion);
		ProductVersion backupVersion = new ProductVersion(versions[0]);

		if (backupVersion.compareTo(supportedVersion) < 0) {
			result = true;
		}
		return result;
	}	
}
