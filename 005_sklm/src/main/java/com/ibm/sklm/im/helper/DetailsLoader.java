/*
 * Gathers install paths and database settings and stores them in the installer profile as offering
 * user data. run checks its two arguments and parses installRegistry.xml in the first to find the
 * WAS install location. It records that path, the host name, and the install and app data paths,
 * with formatPath converting backslashes to slashes. loadDB2DetailsToProfile reads a per-OS
 * properties file through loadInstalledDB2Details, checks six required keys and copies them under
 * user.* keys. DB2Util also calls loadInstalledDB2Details on its own.
 */
package com.ibm.sklm.im.helper;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.sklm.im.helper.internal.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DetailsLoader {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final String INSTALL_REGISTRY_FILE = "installRegistry.xml";
	private static final String ID_ATTR = "id";
	private static final String PROPERTY_TAG = "property";
	private static final String NAME_ATTR = "name";
	/**
	 * Typed Object but compared with String.equals, which still matches because the referenced
	 * value is a String.
	 */
	private static final Object INSTALL_LOCATION = "installLocation";
	private static final String VALUE_ATTR = "value";
	private static final String SKLM_WAS_HOME = "user.WAS_HOME";
	private static final String HOST_NAME = "user.HOST_NAME";
	/**
	 * On Windows the details file is SystemDrive + DB_DETAILS_DIR_PATH + DB_DETAILS_FILE;
	 * elsewhere it is HOME + DB_DETAILS_DIR_PATH + DB_LINUX_DETAILS_FILE.
	 */
	protected static final String  DB_DETAILS_FILE = "db2srcit.txt"; 
	protected static final String  DB_LINUX_DETAILS_FILE = "db2unix.srcit";
	protected static final String  DB_DETAILS_DIR_PATH = "/sklm41properties/";

	/**
	 * Keys read from the details file; each has a matching user.* key below, under which its value
	 * is stored in the profile.
	 */
	protected static final String DB2_HOME = "DB2INSTALLDIR";
	private static final String DB2_USER = "DB2ADMINID";
	private static final String DB2_PASSWORD = "DB2ADMINPWD";
	private static final String DB2_PORT = "DB2PORTSTART";
	private static final String DB2_DB_NAME = "DB2DBNAME";	
	
	private static final String USER_DB2_HOME = "user.DB2_HOME";
	private static final String USER_DB2_USER = "user.DB2_USER";
	private static final String USER_DB2_PASSWORD = "user.DB2_PASSWORD";
	private static final String USER_DB2_PORT = "user.DB2_PORT";
	private static final String USER_DB2_DB_NAME = "user.DB2_DB_NAME";	

	private static final String DB_INSTANCE_HOME = "INSTANCEHOME";
	private static final String USER_DB_INSTANCE_HOME = "user.DB_INSTANCE_HOME";
	private static final String USER_DB2_RAW_PATH = "user.DB2_RAW_PATH";
	private static final String SKLM_RAW_WAS_HOME = "user.RAW_WAS_HOME";	

	private static final String OFFERING_TAG = "offering";
	private static final String WAS_OFFERING_ID = "com.ibm.websphere.BASE.v90";

	private static final String UNIX_TYPE_INSTALL_PATH = "user.UNIX_TYPE_INSTALL_PATH";
	private static final String UNIX_TYPE_APP_DATA_PATH = "user.UNIX_TYPE_APP_DATA_PATH";
	private static final String TKLM_TIP_HOME = "user.TKLM_TIP_HOME";
	ILogger logger = IMLogger.getLogger(getClass().getCanonicalName());

public DetailsLoader() {

}

/**
 * args[0] is the directory holding installRegistry.xml and also becomes the app data path; args[1]
 * is the offering id, trimmed, under which every value is stored. Any other argument count is
 * rejected with a status that names the expected 2 and the actual count.
 */
public void run(IInvokeContext ctx, String[] args, PrintWriter out, IProgressMonitor pm) throws Exception {

    if (args != null && args.length == 2) {
        // created the file installRegistry.xml path
        File file = new File(args[0], INSTALL_REGISTRY_FILE);
        if (!file.isFile()) {
            String localizedMsg = Messages.bind(Messages.Message_FileDoesNotExist$message, file.getAbsolutePath());
            IStatus status = IMStatuses.ERROR.get(Messages.Message_FileDoesNotExist$uuid, Messages.Message_FileDoesNotExist$explanation, Messages.Message_FileDoesNotExist$useraction, 0, localizedMsg, new Object[0]);
            throw new CoreException(status);
        }
        // Find the WebSphere installation location
        String installLocation = getSKLMWASInstallDir(file);
        // A blank or whitespace-only location stops the install here, before anything is written
        // to the profile.
        if (installLocation == null || installLocation.trim().length() == 0) {
            throw new Exception(Messages.ERR_UNABLE_TO_LOCATE_WAS);
        }

        String offeringId = args[1].trim();
        IProfile profile = ctx.getProfile();
        // Both the slash-converted and the raw form of the WAS path are stored, under separate
        // keys.
        profile.setOfferingUserData(SKLM_WAS_HOME, formatPath(installLocation), offeringId);
        profile.setOfferingUserData(SKLM_RAW_WAS_HOME, installLocation, offeringId);
        profile.setOfferingUserData(HOST_NAME, getHostName(), offeringId);
        loadDB2DetailsToProfile(profile, offeringId);

        // setting unix type install path
        profile.setOfferingUserData(UNIX_TYPE_INSTALL_PATH, formatPath(profile.getInstallLocation()), offeringId);
        profile.setOfferingUserData(UNIX_TYPE_APP_DATA_PATH, formatPath(args[0]), offeringId);

        // setting TKLM_TIP_HOME path in unix formatted path
        String tipHome = profile.getOfferingUserData(TKLM_TIP_HOME, offeringId);
        if (tipHome != null && tipHome.length() > 0) {
            profile.setOfferingUserData(TKLM_TIP_HOME, formatPath(tipHome), offeringId);
        }
    } else {
        String localizedMsg = Messages.bind(Messages.Message_InvalidNumberOfParameters$message, new Object[] { "DetailsLoader", 2, args.length
        });
        IStatus status = IMStatuses.ERROR.get(Messages.Message_InvalidNumberOfParameters$uuid, Messages.Message_InvalidNumberOfParameters$explanation, Messages.Message_InvalidNumberOfParameters$useraction, 0, localizedMsg, new Object[0]);
        throw new CoreException(status);
    }
}

private String getHostName() {
    String hostname = null;
    try {
        hostname = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
        // Falls back to localhost when the local host name cannot be resolved.
        hostname = "localhost";
    }
    return hostname;
}

/**
 * Gets the SKLM-WAS Install location
 *
 * @param installRegistryFile
 *            installation registry file
 * @return The Installation location of SKLM-WAS installation
 * @throws Exception
 */
@SuppressWarnings("deprecation")
private String getSKLMWASInstallDir(File installRegistryFile) throws Exception 
{
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	// do not resolve external entities or DTDs
	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	factory.setExpandEntityReferences(false);
	Document doc = factory.newDocumentBuilder().parse(installRegistryFile);
	if (doc != null) {
		NodeList offerings = doc.getElementsByTagName(OFFERING_TAG);
		List<Node> wasIds = new ArrayList<Node>();
		if (offerings != null && offerings.getLength() != 0) {
			int alloffs = offerings.getLength();
			for (int i = 0; i < alloffs; i++) {
				Node node = offerings.item(i);
				// Each offering element is expected to carry an id, and ids are compared exactly.
				// The parent element is kept because the later lookups read the parent's id
				// attribute and property children.
				if (node.getAttributes().getNamedItem(ID_ATTR).getNodeValue().equals(WAS_OFFERING_ID)) {
					wasIds.add(node.getParentNode());
				}
			}
		} else {
			// Thrown when the registry has no offering elements at all.
			throw new Exception(Messages.ERR_NO_WAS_INSTALL_FOUND);
		}
		// An empty match list yields null here, which becomes the same not-found error as a
		// registry with no offerings at all.
		Node instloc = getLatestWASInstall(wasIds);
		if (instloc == null) {
			throw new Exception(Messages.ERR_NO_WAS_INSTALL_FOUND);
		}
		return getInstallLocationFromNode(instloc);
	}
	return null;
}

/**
 * Scans only direct element children, matching the tag name case-insensitively but the name
 * attribute exactly. Returns the value of the first match, or null; run treats null as an error.
 */
private String getInstallLocationFromNode(Node node) 
{
	NodeList propIds = node.getChildNodes();
	for (int i = 0; i < propIds.getLength(); i++) {
		Node tempNode = propIds.item(i);
		if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
			if (tempNode.getNodeName().equalsIgnoreCase(PROPERTY_TAG) && tempNode.getAttributes().getNamedItem(NAME_ATTR).getNodeValue().equals(INSTALL_LOCATION)) {
				return tempNode.getAttributes().getNamedItem(VALUE_ATTR).getNodeValue();
			}
		}
	}
	return null;
}

/**
 * A single candidate is returned as is. Otherwise the id suffix after the last '_' is parsed, and
 * the strictly largest positive value wins, so ties keep the earlier node; for ids x_3 and x_12,
 * index 1 is chosen. Ids without '_' or with a non-numeric suffix are skipped, and if none beats 0
 * the first node is returned.
 */
private Node getLatestWASInstall(List<Node> offeringList) 
{
	if (offeringList == null || offeringList.size() == 0) {
		return null;
	}
	int listSize = offeringList.size();
	if (listSize == 1) {
		return offeringList.get(0);
	} else {
		int highestInstDir = 0;
		int index = 0;
		for (int i = 0; i < listSize; i++) {
			Node node = offeringList.get(i);
			String strId = node.getAttributes().getNamedItem(ID_ATTR).getNodeValue();
			int counter = strId.lastIndexOf('_');
			if (counter == -1) {
				continue;
			}
			int id = -1;
			try {
				id = Integer.parseInt(strId.substring(counter + 1));
				if (id > highestInstDir) {
					highestInstDir = id;
					index = i;
				}
			} catch (NumberFormatException e) {
				// ids without a numeric suffix are skipped
				continue;
			}
		}
		return offeringList.get(index);
	}
}

/**
 * Checks the six required keys in order and throws an error naming the first one missing, so
 * nothing is stored in the profile until all are present. prop cannot be null here, since
 * loadInstalledDB2Details either returns a Properties object or throws.
 */
@SuppressWarnings("deprecation")
protected void loadDB2DetailsToProfile(IProfile profile, String offeringId) throws Exception 
{
	Properties prop = null;
	prop = loadInstalledDB2Details();
	if (prop != null) 
	{
		String homeDB2 = prop.getProperty(DB2_HOME);
		if (homeDB2 == null) 
		{
			throw new Exception(NLS.bind(Messages.ERR_INVALID_DB2_DETAILS_FILE, new String[] { DB2_HOME
			}));
		}
		// check if the user is a domain user
		String db2User = prop.getProperty(DB2_USER);

		if (db2User == null) 
		{
			throw new Exception(NLS.bind(Messages.ERR_INVALID_DB2_DETAILS_FILE, new String[] { DB2_USER
			}));
		} 

		else
		{
			// For domain CORP and user admin, the stored user becomes CORP\admin.
			String db2Domain = prop.getProperty("DB2.DOMAIN"); // if the user is not a domain user then this would be null
			if (db2Domain != null) 
			{
				db2User = db2Domain + "\\" + db2User;
			}

		}

		String db2Password = prop.getProperty(DB2_PASSWORD);
		if (db2Password == null) 
		{
			throw new Exception(NLS.bind(Messages.ERR_INVALID_DB2_DETAILS_FILE, new String[] { DB2_PASSWORD
			}));
		}
		String db2Port = prop.getProperty(DB2_PORT);
		if (db2Port == null) 
		{
			throw new Exception(NLS.bind(Messages.ERR_INVALID_DB2_DETAILS_FILE, new String[] { DB2_PORT
			}));
		}
		String db2DbName = prop.getProperty(DB2_DB_NAME);
		if (db2DbName == null) 
		{
			throw new Exception(NLS.bind(Messages.ERR_INVALID_DB2_DETAILS_FILE, new String[] { DB2_DB_NAME
			}));
		}

		String db2InstancePath = prop.getProperty(DB_INSTANCE_HOME);
		if(db2InstancePath == null)
		{
			throw new Exception(NLS.bind(Messages.ERR_INVALID_DB2_DETAILS_FILE, new String[] { DB_INSTANCE_HOME
			}));
		}
		// The install dir is stored twice: once slash-converted, and once with surrounding quotes
		// stripped but backslashes kept. The password is stored exactly as read.
		profile.setOfferingUserData(USER_DB2_HOME, formatPath(homeDB2), offeringId);
		profile.setOfferingUserData(USER_DB2_USER, db2User, offeringId);
		profile.setOfferingUserData(USER_DB2_PASSWORD, db2Password, offeringId);
		profile.setOfferingUserData(USER_DB2_PORT, db2Port, offeringId);
		profile.setOfferingUserData(USER_DB2_RAW_PATH, getRawDb2Path(homeDB2), offeringId);
		profile.setOfferingUserData(USER_DB2_DB_NAME, db2DbName, offeringId);
		profile.setOfferingUserData(USER_DB_INSTANCE_HOME, db2InstancePath, offeringId);
	}
}

/**
 * Removes at most one leading and one trailing double quote, so a quoted "C:\db" becomes C:\db,
 * and a lone quote becomes an empty string.
 */
private String getRawDb2Path(String homeDB2) 
{
	if (homeDB2.startsWith("\""))
	{
		homeDB2 = homeDB2.substring(1);
	}
	if (homeDB2.endsWith("\""))
	{
		homeDB2 = homeDB2.substring(0, homeDB2.length() - 1);
	}
	return homeDB2;
}

/**
 * Treats null as empty and swaps every backslash for a slash, so C:\a\b becomes C:/a/b.
 */
protected String formatPath(String path) 
{
	path = path == null ? "" : path;
	return path.replace('\\', '/');
}


protected Properties loadInstalledDB2Details() throws Exception 
{
	Properties prop = null;
	String fullPath = null;
	String filename = null;

	// Util.isWindows chooses the location; if the environment variable is unset, the path begins
	// with null.
	if(Util.isWindows())
	{
		String sysDev = System.getenv("SystemDrive");
		String path = sysDev + DB_DETAILS_DIR_PATH;
		filename = path + DB_DETAILS_FILE;
	}
	else
	{
		String sysDev = System.getenv("HOME");
		String path = sysDev + DB_DETAILS_DIR_PATH;
		filename = path + DB_LINUX_DETAILS_FILE;
	}
	fullPath = filename;

	prop = new Properties();
	try 
	{
		// Any failure to open or parse the file is replaced by one exception that names the full
		// path.
		prop.load(new FileInputStream(fullPath));
	} 
	catch (Exception e) 
	{
		throw new Exception(NLS.bind(Messages.ERR_NO_DB2_DETAILS_FILE, new String[] { fullPath
		}));
	}

	return prop;

}
}
