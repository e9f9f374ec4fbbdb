/*
 * Finds the install directory of a chosen application-server installation and, on Windows, writes
 * two desktop shortcut files into it. run expects exactly two parameters: a directory holding
 * installRegistry.xml and an application port. The registry is parsed for offering elements with a
 * fixed id, and their parent elements are collected. The parent whose id ends in the highest
 * numeric suffix after an underscore is chosen, and its installLocation property becomes the
 * target directory. The port is looked up through the profile's offering user data, passing the
 * trimmed parameter, and the returned value goes into the login shortcut.
 */
package com.ibm.sklm.im.helper;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.sklm.im.helper.internal.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileUpdater 
{
	public static final String LINE_SEPARATOR = System.getProperty( "line.separator" );
	private static final String INSTALL_REGISTRY_FILE = "installRegistry.xml";
	private static final String PROFILE_TAG = "profile";
	private static final String ID_ATTR = "id";
	private static final String WAS_PROFILE_NAME = "IBM WebSphere Application Server V8.5";
	private static final String PROPERTY_TAG = "property";
	private static final String NAME_ATTR = "name";
	/**
	 * Typed as Object; String.equals still compares by content, so the equals check in
	 * getInstallLocationFromNode works.
	 */
	private static final Object INSTALL_LOCATION = "installLocation";
	private static final String VALUE_ATTR = "value";
	
	private static final String SKLM_APP_PORT = "user.SKLM_APP_PORT";
	
	protected static final String DB_DETAILS_FILE = "db2srcit.txt";
	protected static final String DB_LINUX_DETAILS_FILE = "db2unix.srcit";
	protected static final String DB_DETAILS_DIR_PATH = "/sklm41properties/";
	protected static final String DB2_HOME = "DB2INSTALLDIR";
	
	private static final String OFFERING_TAG = "offering";
	private static final String WAS_OFFERING_ID = "com.ibm.websphere.BASE.v90";
	ILogger logger = IMLogger.getLogger(getClass().getCanonicalName());

	/**
	 * Throws CoreException for a wrong parameter count or a missing registry file, before any
	 * parsing or writing.
	 */
	public void run(IInvokeContext context, String[] parameters, PrintWriter output, IProgressMonitor monitor) throws Exception
	{
		int mcount=2;
		if(parameters == null || parameters.length != mcount) {
			int params = (parameters == null) ? 0 : parameters.length;
			String msg=Messages.bind(Messages.Message_InvalidNumberOfParameters$message, 
					                         Integer.valueOf(mcount), Integer.valueOf(params));
			IStatus status = IMStatuses.ERROR.get(Messages.Message_InvalidNumberOfParameters$uuid, 
												  Messages.Message_InvalidNumberOfParameters$explanation, 
												  Messages.Message_InvalidNumberOfParameters$useraction, 0, 
												  msg, new Object[0]);
			throw new CoreException( status );
		}

		File registryFile = new File(parameters[0], INSTALL_REGISTRY_FILE);
		
		// isFile() rejects a directory of that name as well as an absent path.
		if(!registryFile.isFile()) {
			String msg=Messages.bind(Messages.Message_FileDoesNotExist$message, 
					                        registryFile.getAbsolutePath());
			IStatus status = IMStatuses.ERROR.get(Messages.Message_FileDoesNotExist$uuid, 
					                      Messages.Message_FileDoesNotExist$explanation, 
					                      Messages.Message_FileDoesNotExist$useraction, 0, 
					                      msg, new Object[0]);
			throw new CoreException(status);
		}
		// The install directory is resolved before the port is read, so a registry without a
		// matching installation aborts the run before any file is written.
		String sklmwasInstallLocation = getSKLMWASInstallDir(registryFile); 
		String appport = parameters[1].trim();
		// The trimmed parameter is passed with the key; the value returned here, not the raw
		// parameter, is what the shortcut uses.
		String sport = context.getProfile().getOfferingUserData(SKLM_APP_PORT, appport);
		if(Util.isWindows()) {
			createURLFiles(sport, sklmwasInstallLocation);
		}
		return;
	}

	/**
	 * Writes two files in Internet shortcut format under products/sklm. That directory must
	 * already exist, or createNewFile throws IOException. Both writers open in append mode, so an
	 * existing file gets the new section added after its old content.
	 */
	private void createURLFiles(String appport, String sklmwasInstallLocation) throws IOException
	{
		File f1 = new File(sklmwasInstallLocation+"/products/sklm/sklminfocenter.url");
		if (!f1.exists()) {
			f1.createNewFile();
		}
		BufferedWriter bw1 = null;
		FileWriter fw1 = new FileWriter(sklmwasInstallLocation+"/products/sklm/sklminfocenter.url", true);
		bw1 = new BufferedWriter(fw1); 
		bw1.append("[InternetShortcut]");
		bw1.newLine();
		bw1.append("URL=http://www.ibm.com/support/knowledgecenter/SSWPVP_2.7.0/com.ibm.sklm.doc/welcome.htm");
		bw1.newLine();
		bw1.append("IDList=");
		bw1.close();
		File f2 = new File(sklmwasInstallLocation+"/products/sklm/sklmloginurl.url");
		if (!f2.exists()) {
			f2.createNewFile();
		}
		BufferedWriter bw2 = null;
		FileWriter fw2 = new FileWriter(sklmwasInstallLocation+"/products/sklm/sklmloginurl.url", true);
		bw2 = new BufferedWriter(fw2); 
		bw2.append("[InternetShortcut]");
		bw2.newLine();
		// With a port of 9443, this line points at localhost:9443 followed by the login page path.
		bw2.append("URL=https://localhost:" + appport + "/ibm/SKLM/login.jsp");
		bw2.newLine();
		bw2.append("IDList=");
		bw2.close();
	}
	
	@SuppressWarnings("unused")
	private void createSklmAdminFile(String appport, String sklmwasInstallLocation) throws IOException
	{
		File f = new File(sklmwasInstallLocation+"/products/sklm/sklmadmin.html");
		if (!f.exists()) {
			f.createNewFile();
		}
		BufferedWriter bw = null;
		FileWriter fw = new FileWriter(sklmwasInstallLocation+"/products/sklm/sklmadmin.html", true);
		bw = new BufferedWriter(fw); 
		bw.append("<html>");
		bw.append("<head>");
		bw.append("<script>");
		bw.append("window.top.document.location.href = \"http://localhost:" + appport + "\"");
		bw.append("</script>");
		bw.append("</head>");
		bw.append("</html>");
		bw.close();
	}

	@SuppressWarnings("unused")
	private void updateInittabFile(String sklmwasInstallLocation) throws IOException
	{
		BufferedWriter bw = null;
		FileWriter fw = new FileWriter("/etc/inittab", true);
		bw = new BufferedWriter(fw); 
		bw.newLine();
	    bw.append("sl:2345:wait:/bin/sleep 60");
		bw.newLine();
		bw.append("tt:23456:wait:" + sklmwasInstallLocation + "/bin/startServer.sh server1");
		bw.newLine();
		bw.close();
	}
	
	/**
	 * Parses the registry with external general and parameter entities and external DTD loading
	 * switched off. It then narrows offering elements to those with the fixed id and returns the
	 * install location of the chosen parent.
	 */
	private String getSKLMWASInstallDir(File registryFile) throws Exception
	{		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		NodeList profiles = factory.newDocumentBuilder().parse(registryFile).getElementsByTagName(OFFERING_TAG);
		
		// An empty match list raises the same exception as finding no matching offering below.
		if(profiles == null || profiles.getLength()==0) {
			throw new Exception(Messages.ERR_NO_WAS_INSTALL_FOUND);
		}
		
		List<Node> wasInstalls = new ArrayList<Node>();
		int length = profiles.getLength();
		for (int i = 0; i < length; i++) {
			Node next = profiles.item(i);
			
			// Assumes every offering element carries an id attribute.
			if(next.getAttributes().getNamedItem(ID_ATTR).getNodeValue().equals(WAS_OFFERING_ID)) {
				// The parent is kept because the id compared later and the installLocation
				// property are read from the parent element, not from the offering.
				wasInstalls.add(next.getParentNode());
			}
		}
		Node latestWASNode = getLatestWASInstall(wasInstalls);
		if(latestWASNode == null) {
			throw new Exception(Messages.ERR_NO_WAS_INSTALL_FOUND);
		}
		return getInstallLocationFromNode(latestWASNode);
	}
	
	/**
	 * Scans only direct children, matching element nodes named property case-insensitively. It
	 * returns the value of the first one whose name is installLocation, or null when none is
	 * found.
	 */
	private String getInstallLocationFromNode(Node latestWASNode)
	{
		NodeList children = latestWASNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			
			if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(PROPERTY_TAG)) {
				if(child.getAttributes().getNamedItem(NAME_ATTR).getNodeValue().equals(INSTALL_LOCATION)) {
					return child.getAttributes().getNamedItem(VALUE_ATTR).getNodeValue();
				}
			}
		}
		return null;
	}

	/**
	 * Picks the node with the largest integer after the last underscore in its id. With ids a_7
	 * and a_12, a_12 wins. Ids with no underscore or a non-numeric suffix are skipped. Because the
	 * comparison is strict, ties keep the earlier node. If no suffix parses above 0, position
	 * stays 0 and the first node is returned.
	 */
	private Node getLatestWASInstall(List<Node> wasInstalls) 
	{
		// If list is null or no elements, return null
		if(wasInstalls == null || wasInstalls.size() == 0) {
			return null;
		}
		else if(wasInstalls.size() == 1) {
			return wasInstalls.get(0);
		}
		
		int buildNumber = 0;
		int position = 0;
		int listSize = wasInstalls.size();
		for (int i = 0; i < listSize; i++) {
			Node next = wasInstalls.get(i);
			String id = next.getAttributes().getNamedItem(ID_ATTR).getNodeValue();
			
			int underscoreIndex = id.lastIndexOf('_'); 
			
			if(underscoreIndex != -1) {
				int nextBuildNumber = 0;
				try {
					nextBuildNumber = Integer.parseInt(id.substring(underscoreIndex+1));
				} catch (NumberFormatException e) {
					continue;
				}
				
				if(nextBuildNumber > buildNumber) {
					buildNumber = nextBuildNumber;
					position = i;
				}
			}
		}
		return wasInstalls.get(position);
	}
}
