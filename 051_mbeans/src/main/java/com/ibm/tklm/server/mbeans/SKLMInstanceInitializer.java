/*
 * Prepares this key server instance when the web application starts, and undoes this node's
 * multi-master setup when the present instance cannot be fetched. On start the listener obtains
 * the instance record from the InstanceService using the InputSeedType and InstanceIdLength
 * parameters. It then encrypts stored opaque data once and passes 180 to the DevAudit scheduler. A
 * KLMException reporting that the present instance cannot be fetched triggers cleanup. Cleanup
 * rewrites the data-source entries in the application server's resources.xml, restores the initial
 * database backup on a standby node, strips multi-master settings from both config stores and
 * restarts the server.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.server.api.InstanceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.Restore;
import com.ibm.tklm.server.scheduler.SchedulerForDevAudit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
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

public class SKLMInstanceInitializer implements ServletContextListener {
	/* Constants & fields */
	private static String CLASS_NAME = SKLMInstanceInitializer.class.getName();

	/*
	 * The KMSDebug class is used for runtime debugging of the process in which
	 * the code is executing. We can use this class to enable debugging flags to
	 * trace execution of the code for troubleshooting purposes
	 */
	private static KMSDebug debug = APIUtil.getDebug();
	/**
	 * Re-fetched by each method that uses them, so no method relies on an earlier assignment.
	 */
	private Config config;
	private MMConfig mmConfig;
	public static final String PROP_OPAQUE_DATA_PROTECTED = "OpaqueDataProtected";
	public static final String PROP_MULTI_MASTER_ROLE = "multimasterRole";
	public static final int DEV_AUDIT_ARCHIVE_DAYS = 180;

	public void contextDestroyed(ServletContextEvent arg0) {
		debug.error("kmipserver", CLASS_NAME, "contextDestroyed",
				"SKLM Application shutting down.");

	}

	/*
	 * Invoked when the application is deployed to the web runtime. Sets up the
	 * SKLM instance, protects opaque data and schedules DevAudit archiving.
	 */

	public void contextInitialized(ServletContextEvent arg0) {
		String methodName = "contextInitialized";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, null);
		try {
			ServletContext context = arg0.getServletContext();
			String inputSeedType = context.getInitParameter("InputSeedType");

			String instanceIdLengthStr = context
					.getInitParameter("InstanceIdLength");
			// A missing or non-numeric InstanceIdLength throws NumberFormatException. The
			// KLMException handler below does not catch it, so it leaves this method.
			int instanceIdLength = new Integer(instanceIdLengthStr);
			debug.trace("kmipserver", CLASS_NAME,
					"inputSeedType Parameter is:", inputSeedType);
			debug.trace("kmipserver", CLASS_NAME,
					"InstanceIdLength Parameter is:", instanceIdLengthStr);
			System.out.println("inputSeedType Parameter is:"
					+ inputSeedType);
			System.out.println("InstanceIdLength Parameter is:"
					+ instanceIdLengthStr);
			InstanceService instanceService = ServiceFactory
					.getInstanceService();
			SKLMInstance sklmInstance = instanceService.getSKLMInstance(
					inputSeedType, instanceIdLength);
			debug.trace("kmipserver", CLASS_NAME, "InstanceID is:",
					sklmInstance.getInstanceId());
			// Runs after the instance lookup, so a KLMException from the lookup skips both the
			// opaque-data step and the DevAudit scheduling.
			encryptOpaqueData();
			debug.trace("kmipserver", CLASS_NAME, "encryptOpaqueData()",
					"Successfully reencrypted opaque data");

			// schedule DevAudit archiving
			SchedulerForDevAudit schedulerForDevAudit = new SchedulerForDevAudit();
			schedulerForDevAudit.createTimer(DEV_AUDIT_ARCHIVE_DAYS);
			debug.trace("kmipserver", CLASS_NAME, "encryptOpaqueData()",
					"Successfully set the timer for DevAudit");
			debug.error("kmipserver", CLASS_NAME, "contextInitialized",
					"SKLM Application started");
			debug.flush();
		} catch (KLMException e) {
			// Only this message text selects the cleanup path; any other KLMException is only
			// logged and printed.
			if (e.getMessage().contains("Error fetching present SKLM Instance"))
				removedNodeCleanUp();
			debug.trace("kmipserver", CLASS_NAME,
					"InstanceID Generation Failed:", e);
			System.out.println("InstanceID Generation Failed:"
					+ e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * The order matters: the restore reads multimasterRole to decide whether this node is a
	 * standby, so the multi-master keys may only be cleared after it. A KLMException from the
	 * restore or from the config clearing skips the later steps, including the restart. Failures
	 * while rewriting resources.xml are swallowed inside that method and do not stop the sequence.
	 */
	private void removedNodeCleanUp() {
		String methodName = "removedNodeCleanUp()";
		try {
			updateDataSourceInResourceFile();
			restoreInitialBackup();
			clearMultimasterdetailsinConfigFile();
			RestartWebSphereServer.restart();
		} catch (KLMException e) {
			debug.trace("kmipserver", CLASS_NAME, methodName, e);
			e.printStackTrace();
		}
	}

	/**
	 * Deletes each of the five multi-master keys and the SSL certificate alias only when present,
	 * then writes both stores and reloads them.
	 */
	private void clearMultimasterdetailsinConfigFile() throws KLMException {
		config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
		mmConfig = MMConfig.getInstance("com.ibm.tklm.common.config.MMConfigImpl");

		if(mmConfig.get("multimasterRole") != null) mmConfig.delete("multimasterRole");
		if(mmConfig.get("multimasterPrimary") != null) mmConfig.delete("multimasterPrimary");
		if(mmConfig.get("multimasterStandbys") != null) mmConfig.delete("multimasterStandbys");
		if(mmConfig.get("multimasterNodes") != null) mmConfig.delete("multimasterNodes");
		if(mmConfig.get("multimasterSetupState") != null) mmConfig.delete("multimasterSetupState");
		if(config.get("config.keystore.ssl.certalias") != null) config.delete("config.keystore.ssl.certalias");

		config.write();
		mmConfig.write();
		config.reload();
		mmConfig.reload();
	}

	private void restoreInitialBackup() throws KLMException {
		String methodName = "restoreInitialBackup()";
		String multiMasterRole = null;

		mmConfig = MMConfig.getInstance("com.ibm.tklm.common.config.MMConfigImpl");
		multiMasterRole = (String) mmConfig.get("multimasterRole");

		// Only a role containing STANDBY triggers a restore; a null role or any other role returns
		// without touching the database.
		if (multiMasterRole != null && multiMasterRole.contains("STANDBY")) {
			// Every exception in this block, including the KLMExceptions thrown below, is logged
			// and passed on as a KLMException. A failed restore therefore stops the caller before
			// it clears the config and restarts.
			try {

				// For example, a config location of /opt/cfg gives /opt/cfg/data/initialbackup
				// with a Unix separator.
				String backupFolderLocation = TKLMUtil.getConfigLocation()
						+ File.separatorChar + "data" + File.separatorChar
						+ "initialbackup";

				File backupFolderParent = new File(backupFolderLocation);

				if (backupFolderParent != null && backupFolderParent.exists()) {

					String backupPropertiesFilename = backupFolderLocation
							+ File.separatorChar + "backup.properties";
					Properties backupProps = new Properties();
					FileInputStream fis = new FileInputStream(
							backupPropertiesFilename);
					backupProps.load(fis);

					String backupTimeStamp = null;
					String rollforwardStoptime = null;

					File[] allFileList = backupFolderParent.listFiles();

					backupTimeStamp = backupProps.getProperty("backupTimeStamp");
					rollforwardStoptime = backupProps
							.getProperty("rollforwardStopTime");
					boolean result = false;

					// look for the backup file named after the timestamp
					String temp = null;
					// Any regular file whose name contains the stored timestamp counts as the
					// backup; subdirectories are skipped. A missing backupTimeStamp property makes
					// contains throw NullPointerException, which the catch below wraps into a
					// KLMException.
					for (File file : allFileList) {
						if (file.isFile()) {
							temp = file.getName();
							debug.trace("kmipserver", CLASS_NAME,
									methodName, "Temp filename : " + temp);
							if (temp.contains(backupTimeStamp)) {
								result = true;
								break;
							}
						}
					}

					if (!result) {
						debug.trace("kmipserver", CLASS_NAME,
								methodName,
								"Intial DB Native Backup file doesn't exists in backup folder");
						throw new KLMException("CTGKM3225E");
					}

					backupTimeStamp = backupProps.getProperty("backupTimeStamp");
					rollforwardStoptime = backupProps
							.getProperty("rollforwardStopTime");
					// Restores from the backup folder using the timestamp and roll-forward stop
					// time recorded in backup.properties.
					Restore.getInstance().restore(backupFolderLocation,
							backupTimeStamp, rollforwardStoptime);

				} else {
					debug.trace("kmipserver", CLASS_NAME, methodName,
							"Backup Folder doesn't exist : "
									+ backupFolderParent);
					throw new KLMException("CTGKM3223E");
				}
			} catch (Exception e) {
				debug.trace("kmipserver", CLASS_NAME, methodName,
						e.getMessage());
				e.printStackTrace();
				// A KLMException keeps its message code; any other exception becomes a
				// KLMException carrying its toString text.
				if (e instanceof KLMException)
					throw (KLMException) e;
				throw new KLMException(e.toString());
			}
		}
	}

	private void updateDataSourceInResourceFile() throws KLMException {
		String methodName = "updateDataSourceInResourceFile()";

		Properties props = null;

		// The path is fixed below WAS_HOME for the KLMProfile profile, SKLMCell cell, SKLMNode
		// node and server1 server. An unset WAS_HOME yields a path starting with the text null.
		String pathtoResourceFile = System.getenv("WAS_HOME")
				+ "/profiles/KLMProfile/config/cells/"
				+ "SKLMCell/nodes/SKLMNode/servers/server1";

		String resourceFile = pathtoResourceFile + "/resources.xml";

		File file = new File(resourceFile);

		try {
			// Supplies PRIMARY_DB_IP, PRIMARY_DB_PORT, SELF_DB_IP and SELF_DB_PORT for the
			// replacements below.
			props = TKLMUtil.getPropertiesfromAgentStarter();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// the resource file needs no DTD; refusing one keeps external entities out
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc;

			doc = builder.parse(file);

			// all JDBC providers
			NodeList nList = doc
					.getElementsByTagName("resources.jdbc:JDBCProvider");

			for (int i = 0; i < nList.getLength(); i++) {
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					// Only providers whose name starts with SKLM are edited; others are written
					// back unchanged.
					if (eElement.getAttribute("name").startsWith(
							"SKLM")) {
						// Child indexes are positional and count text nodes. In a file where one
						// whitespace text node precedes each element, item(3) is the provider's
						// second child element and item(1) is that element's first child element.
						Node providerChild = nNode.getChildNodes().item(3);

						Node propertiesNode = providerChild.getChildNodes()
								.item(1);

						NodeList propertyNodes = propertiesNode.getChildNodes();
						for (int propIndex = 0; propIndex < propertyNodes
								.getLength(); propIndex++) {
							Node propertyNode = propertyNodes.item(propIndex);
							if (propertyNode.getNodeType() == Node.ELEMENT_NODE) {
								Element eElement1 = (Element) propertyNode;

								// Client reroute properties are removed together with their
								// preceding sibling, which in an indented file is the whitespace
								// before them.
								if (eElement1
										.getAttribute("name")
										.equalsIgnoreCase(
												"clientRerouteAlternatePortNumber")
										|| eElement1
												.getAttribute("name")
												.equalsIgnoreCase(
														"clientRerouteAlternateServerName")) {
									Node prevnode = propertyNode
											.getPreviousSibling();
									if (prevnode != null) {
										propertiesNode.removeChild(prevnode);
									}

									propertiesNode.removeChild(propertyNode);

									// step back over the two removed nodes
									propIndex = propIndex - 2;
								}

								// Server name and port are switched from the primary's values to
								// this node's own only when they currently equal the primary's;
								// other values are left as they are.
								if (eElement1.getAttribute("name")
										.equalsIgnoreCase("serverName")
										&& eElement1.getAttribute("value")
												.equalsIgnoreCase(
														props.getProperty("PRIMARY_DB_IP")))
									eElement1.setAttribute("value",
											props.getProperty("SELF_DB_IP"));

								if (eElement1.getAttribute("name")
										.equalsIgnoreCase("portNumber")
										&& eElement1.getAttribute("value")
												.equalsIgnoreCase(
														props.getProperty("PRIMARY_DB_PORT")))
									eElement1.setAttribute("value",
											props.getProperty("SELF_DB_PORT"));

							}

						}
					}
				}
			}

			// write the content back after updation
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			// Overwrites resources.xml in place. This runs only if parsing and editing finished
			// without an exception.
			Result output = new StreamResult(file);
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, output);
		} catch (ParserConfigurationException e) {
			debug.trace("kmipserver", CLASS_NAME, methodName, e.getMessage());
			e.printStackTrace();
		} catch (SAXException e) {
			debug.trace("kmipserver", CLASS_NAME, methodName, e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			debug.trace("kmipserver", CLASS_NAME, methodName, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, methodName, e.getMessage());
			e.printStackTrace();
		}
	}



	/*
	 * Encrypt stored opaque data that cannot be decrypted yet
	 */
	private void encryptOpaqueObjectTableData() throws KLMException {
		final String METHOD_NAME = "encryptOpaqueObjectTableData";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		Map<String, byte[]> opaqueDataMap = null;
		opaqueDataMap = APIUtil.getKMIPDataStore().getAllOpaqueData();

		Set<String> opaqueDataIdSet = opaqueDataMap.keySet();
		Iterator<String> opaqueDataIdIter = opaqueDataIdSet.iterator();

		// A stored value that fails to decrypt is taken to be unencrypted. It is encrypted and
		// written back under the same UUID, while values that already decrypt are left unchanged.
		while (opaqueDataIdIter.hasNext()) {
			String opaqueDataUUID = opaqueDataIdIter.next();

			byte[] encOpaqueData = opaqueDataMap.get(opaqueDataUUID);
			byte[] opaqueData = null;
			byte[] encryptedOpaqueData = null;

			try {
				opaqueData = EncryptionManager.getInstance().decrypt(
						encOpaqueData);
			} catch (EncryptionException e) {
				encryptedOpaqueData = EncryptionManager.getInstance().encrypt(
						encOpaqueData);

				OpaqueObject opaqueObjectTemplate = new OpaqueObject();
				opaqueObjectTemplate.setUUID(opaqueDataUUID);

				APIUtil.getKMIPDataStore().updateOpaqueData(opaqueDataUUID,
						encryptedOpaqueData);
			}

		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);

	}

	public void encryptOpaqueData() {

		String opaqueDataProtected = null;
		try {
			config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");

			opaqueDataProtected = (String) config
					.get(PROP_OPAQUE_DATA_PROTECTED);
			// The flag makes this a one-time migration: an absent or false value runs it, and true
			// is stored only after every item has been processed. If the migration throws, the
			// flag stays unset and the next start retries it.
			if(opaqueDataProtected == null || opaqueDataProtected.equalsIgnoreCase("false")){
				encryptOpaqueObjectTableData();

				config.add(PROP_OPAQUE_DATA_PROTECTED, "true");
				config.write();
				config.reload();

				EncryptorFactory.clearEncryptorCache();
			}
		} catch (KLMException e) {
			e.printStackTrace();

		}

	}

}
