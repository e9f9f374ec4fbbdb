/*
 * Changes the logged-in user's password by running the WebSphere admin command "changeMyPassword"
 * over a SOAP connection to the local server. updatePassword first checks that the session user
 * matches the HTTP principal. It then reads the SOAP port from the profile's serverindex.xml
 * through getSOAPPort and checks the current password with LoginService before it runs the
 * command. On success it stores the newly encrypted password in this host's multimaster node
 * record. Failures from the command, the connector or the command manager are turned into
 * KLMException messages. The node service is fetched once in the constructor and reused by each
 * call.
 */
package com.ibm.tklm.server.api.rest.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.LoginService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandMgrInitException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandResult;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.wim.exception.PasswordCheckFailedException;
import com.ibm.websphere.wim.exception.WIMApplicationException;
import com.ibm.websphere.wim.exception.WIMSystemException;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserPasswordResourceImpl {
	
	/**
	 * Passed to every debug entry, exit and trace call as the source class.
	 */
	private final String CLASS_NAME = getClass().getCanonicalName();

	protected KMSDebug debug = KMSDebug.getDebug();
	public static final String WAS_HOME = "WAS_HOME";	
	/**
	 * The {0} placeholder is filled with the quoted, escaped user name through the exception's
	 * argument array.
	 */
	private static final String CWWIM4513E_PASSWD_MISMATCH = "CWWIM4513E  The password match failed for the {0} principal name.";
	private static final String CWWIM5500E_VALUES_MISMATCH = "CWWIM5500E  The values for {0} and {1} do not match.";
	/**
	 * This field is static, so all instances share it, and each updatePassword call replaces it.
	 */
	private static PropertyResource resource = null;
	private NodeService nodeService;
	/**
	 * Constructor for UserPasswordResourceImpl class
	 * 
	 * @throws KLMException
	 *             Throws exception
	 */

	public UserPasswordResourceImpl() throws KLMException {
		try {
			nodeService = ServiceFactory.getNodeService();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME, "UserPasswordResourceImpl()", ex);
			throw ex;
		}
	}
	
	public  void updatePassword( KLMUserSession session, String currentPw, String newPw, String reenterPw, HttpServletRequest request) throws KLMException {
		final String METHOD_NAME = "updatePassword";	
		resource = new PropertyResource("com.ibm.tklm.messages.");
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		// The admin client always connects to the server on this machine.
		String host = "localhost";
		String user = session.getUsername();
		
		String httpUser = request.getUserPrincipal().getName();
		
		// The names are compared without regard to case. A mismatch fails with CTGKM3266E before
		// any password is checked or sent.
		boolean equalUsers=user.equalsIgnoreCase(httpUser);
		if(!equalUsers){
			throw new KLMAuthorizationException("CTGKM3266E");
		}
		
		// The path comes from the WAS_HOME environment variable plus a fixed profile, cell and
		// node.
		String WorkingDir = System.getenv(WAS_HOME) + "/profiles/KLMProfile/config/cells/SKLMCell/nodes/SKLMNode/";
		String fileName = "serverindex.xml";
		WorkingDir.replace("\\", "/");
		String filePath = WorkingDir + fileName;
		String port = getSOAPPort(filePath);
		// These properties set up a SOAP admin connection that logs in with the user's current
		// password.
		Properties config = new Properties();
		config.put("host", host);
		config.put("port", port);
		config.put("type", "SOAP");
		config.put("username", user);
		config.put("password", currentPw);
		try {
			// Checking the password first reports a wrong current password as CWWIM4513E with the
			// user name quoted and escaped. For example, the user "a b" appears as 'a&nbsp;b'.
			boolean authenticated = new LoginService().authenticateUser(user, currentPw);
			if (!authenticated) {
				
				PasswordCheckFailedException e1 = new PasswordCheckFailedException(CWWIM4513E_PASSWD_MISMATCH, new Object[] { "'" + escapeHtmlCharacters(user) + "'" });
				throw new KLMException (e1.getMessage(), false);
			}

			AdminClient soapClient = AdminClientFactory.createAdminClient(config);
			
			CommandMgr cmdMgr = CommandMgr.getCommandMgr(soapClient);
			AdminCommand cmd = null;
			// The command gets all three values, so it is the command that finds a new password
			// that does not match its confirmation.
			cmd = cmdMgr.createCommand("changeMyPassword");
			cmd.setParameter("oldPassword", currentPw);
			cmd.setParameter("newPassword", newPw);
			cmd.setParameter("confirmNewPassword", reenterPw);
			cmd.execute();
			CommandResult result = cmd.getCommandResult();

			if (result.isSuccessful()) {
				try {
					// The node is looked up by the local host name. An UnknownHostException is
					// only traced, because the password change has already succeeded by then.
					KMTMultiMasterInstance instance = nodeService.getNodeForIPHostname(session,InetAddress.getLocalHost().getHostName());
					debug.trace("server", CLASS_NAME, METHOD_NAME, "instance="+ instance);
					// The stored credential is updated only when the node's user name matches the
					// user, ignoring case. It is encrypted for the node's instance type.
					if ( instance.getSklmUserName().equalsIgnoreCase(user)) { 
						instance.setSklmPassword(MultimasterUtil.encryptPassword(newPw, instance.getInstanceType()));
						nodeService.updateNode(session,instance);
					}
				} catch (UnknownHostException e) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage(), e);
				} 
				debug.exit("server", CLASS_NAME, METHOD_NAME);
			} 
			else {
				// CWWIM5500E is rewritten with fixed parameter names, and CWWIM4520E becomes
				// CTGKM3266E. Any other WIM text is passed through. A failure that carries no
				// exception or no message gets fixed fallback text.
				Throwable t = result.getException();

				if (t instanceof WIMApplicationException) {
					WIMApplicationException e = (WIMApplicationException) t;
					String msg = e.getMessage();
					if (msg.contains("CWWIM5500E")) {
					
						WIMApplicationException e1 = new WIMApplicationException(CWWIM5500E_VALUES_MISMATCH, new Object[] { "newUserPasword", "confirmNewUserPassword" });
						
						throw new KLMException(e1.getMessage(), false);
					
					} else {
						throw new KLMException(msg, false);
					}
				} else if (t instanceof PasswordCheckFailedException) {
					PasswordCheckFailedException e = (PasswordCheckFailedException) t;
					throw new KLMException(e.getMessage(), false);
				} else if (t instanceof WIMSystemException) {
					WIMSystemException e = (WIMSystemException) t;
					String msg = e.getMessage();
					if (msg.contains("CWWIM4520E")) {
						throw new KLMException("CTGKM3266E");
					} else {
						throw new KLMException(msg, false);
					}
				} else {
					throw new KLMException(t != null && t.getMessage() != null ? t.getMessage() : "The changeMyPassword command failed.", false);
				}
			}
		} catch (ConnectorException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			throw new KLMException (e.getMessage(),false);
		} catch (CommandMgrInitException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			throw new KLMException(e.getMessage(), false);
		} catch (CommandNotFoundException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			throw new KLMException(e.getMessage(), false);
		} catch (CommandException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			String authIssue = e.getCause().getMessage();
			
			// The admin connection logs in with the current password, so access denied at this
			// step is reported the same way as a wrong current password.
			if (authIssue.contains("ADMN0022E: Access is denied for the getCommandMetaInfo")) 
			{
				PasswordCheckFailedException e1 = new PasswordCheckFailedException(CWWIM4513E_PASSWD_MISMATCH, new Object[] { "'" + escapeHtmlCharacters(user) + "'" });
				throw new KLMException(e1.getMessage(), false);
			}
			else{
			throw new KLMException(e.getCause().getMessage(), false);
			}
		}
	}
	/**
	 * XPath selects each specialEndpoints element under serverEntries. The first one whose
	 * endPointName equals SOAP_CONNECTOR_ADDRESS, ignoring case, supplies the port attribute of
	 * its first endPoint child. If none matches, the default 8880 is returned. Any failure to read
	 * or parse the file becomes a KLMException.
	 */
	private String getSOAPPort(String filePath) throws KLMException {		
		String portValue = "8880";
		try {
			String searchText = "SOAP_CONNECTOR_ADDRESS";
			String endpointNameAttr = "endPointName";
			String portAttr = "port";
			String endpointTagName = "endPoint";
			String expression = "/ServerIndex/serverEntries/specialEndpoints";
			File inputFile = new File(filePath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities while reading the config file
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputFile);
			doc.getDocumentElement().normalize();
			XPath xPath = XPathFactory.newInstance().newXPath();
			NodeList nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
			String endPointNamevalue = null;
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node nNode = nodeList.item(i);

				// Only element nodes are cast and read. Other node types in the result are
				// skipped.
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					endPointNamevalue = eElement.getAttribute(endpointNameAttr);

					if (endPointNamevalue.equalsIgnoreCase(searchText)) {
						portValue = ((Element) eElement.getElementsByTagName(endpointTagName).item(0)).getAttribute(portAttr);		
						return portValue;
					}
				}
			}

		} catch (Exception e) {
			throw new KLMException(e.getMessage(), false);
		}
		return portValue.trim();
	}
	/**
	 * This uses the same mapping as the REST Util escaper: a space becomes &nbsp;, and &, ", > and
	 * < become entities. Null returns null. Here it makes the user name safe to put into error
	 * messages.
	 */
	protected static String escapeHtmlCharacters(String value)
    {
        String escapedCharacter = "";
        char tmpChar = 0x0020;
        
        if ( value == null ) {
        	return null;
        }

        for (int i = 0; i < value.length(); i++) {
            tmpChar = value.charAt(i);
            switch ( tmpChar ) {
                case 0x0020:
                	escapedCharacter+="&nbsp;";
                    break;
                case '&':
                	escapedCharacter+="&amp;";
                    break;
                case '"':
                    escapedCharacter+="&quot;";
                    break;
                case '>':
                    escapedCharacter+="&gt;";
                    break;
                case '<':
                    escapedCharacter+="&lt;";
                    break;
                default:
                	escapedCharacter+=tmpChar;
                    break;
            }
        }

		return escapedCharacter;
    }
}
