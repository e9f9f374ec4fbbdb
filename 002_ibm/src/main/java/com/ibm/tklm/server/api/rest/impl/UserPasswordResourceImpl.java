/*
 * Changes a server user's password with the WebSphere admin command changeMyPassword over a local
 * SOAP connection, then copies the new password into stored credentials. updatePassword resolves
 * the target user, reads the SOAP port through getSOAPPort, and verifies the current password
 * locally with LoginService. It then runs the admin command authenticated as that user with the
 * current password. After success it updates the local node record outside a container, or the
 * SKLM_PASSWORD/WAS_PASSWORD entries of the container system config file inside one. Failures are
 * mapped to KLMException, and escapeHtmlCharacters escapes the user name placed in one error
 * message.
 */
package com.ibm.tklm.server.api.rest.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
    private final String CLASS_NAME = this.getClass().getCanonicalName();
    protected KMSDebug debug = KMSDebug.getDebug();
    /**
     * Holds the name of the environment variable, not a path; it is resolved with System.getenv
     * where the profile path is built.
     */
    public static final String WAS_HOME = "WAS_HOME";
    private NodeService nodeService;


    /**
     * The node service is needed later to update stored node credentials; failure to obtain it is
     * traced and rethrown, so no instance exists without it.
     */
    public UserPasswordResourceImpl() throws KLMException {
            try {
                nodeService = ServiceFactory.getNodeService();

            } catch (KLMException ex) {
                    debug.trace("klmapi",this.CLASS_NAME,"UserPasswordResourceImpl()",ex);
                    throw ex;
            }
    }

    /**
     * Update a User Password
     * @param session The UserSession bean.
     * @param userName The name of the user to be modified
     * @param currentPw The current password for the user
     * @param newPw The new mandatory password for user
     * @param reenterPw The reentered pasword to verify correctness.
     * @param request The HttpServletRequest to get the user's principal.
     */
    public void updatePassword(final KLMUserSession session,
            final String userName, final String currentPw,
            final String newPw, final String reenterPw,HttpServletRequest request)
            throws KLMException {
            // The method returns normally only after the admin command reports success; a failure
            // to update stored credentials afterwards is only logged, not thrown.
            final String METHOD_NAME = "updatePassword";

            debug.entry("server", CLASS_NAME, METHOD_NAME);

            // The admin client always connects to the server on this machine.
            String host = "localhost";
            String user = userName;

            // A blank or missing userName means the caller changes their own password; the session
            // user must then equal the HTTP principal ignoring case, otherwise CTGKM3255E is
            // thrown. A named user skips this check here.
            if (userName == null || userName.trim().isEmpty()) {
                user = session.getUsername();
                String httpUser = request.getUserPrincipal().getName();
                boolean equalUsers = user.equalsIgnoreCase(httpUser);
                if (!equalUsers) {
                   throw new KLMAuthorizationException("CTGKM3255E");
                }
            }

            // Fixed profile, cell and node path under the WAS_HOME environment variable; if the
            // variable is unset the path starts with "null" and parsing serverindex.xml fails.
            String workingDir = System.getenv(WAS_HOME) + "/profiles/KLMProfile/config/cells/SKLMCell/nodes/SKLMNode/";
            String fileName = "serverindex.xml";
            workingDir.replace("\\", "/");
            String filePath = workingDir + fileName;

            // Gets the SOAP port for the SOAP connection to run JACL Admin command
            String port = getSOAPPort(filePath);

            // Keys read by AdminClientFactory; the SOAP session authenticates as the target user
            // with the current password, so a wrong current password is also rejected by the
            // server.
            Properties config = new Properties();
            config.put("host", host);
            config.put("port", port);
            config.put("type", "SOAP");
            config.put("username", user);
            config.put("password", currentPw);

            try {
                    // Acts as a local check to determine whether the password matches before making a SOAP call.
                    LoginService loginService = new LoginService();
                    // A wrong current password is rejected here before any SOAP connection is
                    // made.
                    boolean authenticated = loginService.authenticateUser(user, currentPw);
                    if(!authenticated) {
                        // The user name is HTML-escaped and wrapped in single quotes before being
                        // put into the message, e.g. a user named a<b appears as 'a&lt;b'.
                        PasswordCheckFailedException e1 = new PasswordCheckFailedException("CWWIM4513E  The password match failed for the {0} principal name.",
                            new Object[] {"'" + escapeHtmlCharacters(user) + "'"});
                        throw new KLMException(e1.getMessage(), false);
                    }

                    AdminClient soapClient = AdminClientFactory.createAdminClient(config);

                    CommandMgr cmdMgr = CommandMgr.getCommandMgr(soapClient);
                    // The server validates these three values; a mismatch between newPw and
                    // reenterPw comes back as a WIMApplicationException containing CWWIM5500E.
                    AdminCommand cmd = cmdMgr.createCommand("changeMyPassword");
                    cmd.setParameter("oldPassword", currentPw);
                    cmd.setParameter("newPassword", newPw);
                    cmd.setParameter("confirmNewPassword", reenterPw);

                    cmd.execute();
                    CommandResult result = cmd.getCommandResult();
                    if (result.isSuccessful()) {

                            try {
                                // Outside a container, the node record for the local host name is
                                // updated. The new password is encrypted with MultimasterUtil for
                                // the instance type. If the user is both the SKLM user and the WAS
                                // user of the node, both fields are set and updateNode runs twice.
                                if(!PropertyChecker.isRunningInContainer()) {

                                    //Get this locally running instance
                                    KMTMultiMasterInstance instance = nodeService.getNodeForIPHostname(session,
                                                    InetAddress.getLocalHost().getHostName());
                                    debug.trace("server",CLASS_NAME,METHOD_NAME,"instance="+ instance);

                                    if (instance.getSklmUserName().equalsIgnoreCase(user)) {
                                        instance.setSklmPassword(MultimasterUtil.encryptPassword(newPw, instance.getInstanceType()));
                                        nodeService.updateNode(session, instance);
                                    }
                                    if (instance.getWasUserName().equalsIgnoreCase(user)) {
                                        instance.setWasPassword(MultimasterUtil.encryptPassword(newPw, instance.getInstanceType()));
                                        nodeService.updateNode(session, instance);
                                    }
                                }

                                // if running in container
                                try {
                                    // Inside a container only the users sklmadmin and wasadmin,
                                    // compared ignoring case, have a copy in the system config
                                    // file. The whole file is loaded, one key is replaced with
                                    // operation1 applied to newPw, and the whole file is written
                                    // back. Properties.store keeps the other keys but drops any
                                    // comments the file had.
                                    if (PropertyChecker.isRunningInContainer() && ("sklmadmin".equalsIgnoreCase(user) || "wasadmin".equalsIgnoreCase(user))) {
                                        PasswordHandler encryptionPasswordHandler =
                                                PasswordHandlerFactory.getInstance().getPasswordHandler(null);

                                        FileInputStream in = new FileInputStream(TKLMUtil.getsklmContainerSystemConfigFile());
                                        Properties props = new Properties();
                                        props.load(in);
                                        in.close();

                                        if ("sklmadmin".equalsIgnoreCase(user))
                                            props.setProperty("SKLM_PASSWORD", encryptionPasswordHandler.operation1(newPw));
                                        if ("wasadmin".equalsIgnoreCase(user))
                                            props.setProperty("WAS_PASSWORD", encryptionPasswordHandler.operation1(newPw));

                                        FileOutputStream out = new FileOutputStream(TKLMUtil.getsklmContainerSystemConfigFile());

                                        props.store(out, null);
                                        out.close();
                                    }
                                }
                                catch(Exception e){
                                    debug.error("server", CLASS_NAME, METHOD_NAME, "Error updating user password in SklmSensitivePropertiesFile. error:" + e.getMessage(), e);
                                }

                            } catch (UnknownHostException e) {

                                debug.error("server",CLASS_NAME,METHOD_NAME,e.getMessage(),e);

                            }
                           debug.exit("server", CLASS_NAME, METHOD_NAME);
                    } else {
                            // Maps the command failure to a KLMException: CWWIM5500E is rebuilt
                            // with the two field names, other WIM and password-check errors keep
                            // their message, and a missing exception or message gets a generic
                            // text.
                            Throwable t = result.getException();
                            if (t instanceof WIMApplicationException) {
                                    WIMApplicationException e = (WIMApplicationException) t;
                                    String msg = e.getMessage();
                                    if (msg.contains("CWWIM5500E")) {
                                            String message = "CWWIM5500E  The values for {0} and {1} do not match.", newUserPasword = "newUserPasword", confirmNewUserPassword = "confirmNewUserPassword";
                                            WIMApplicationException e1 = new WIMApplicationException(message, new Object[] {newUserPasword, confirmNewUserPassword});
                                            throw new KLMException(e1.getMessage(), false);
                                    } else {
                                            throw new KLMException(msg, false);
                                    }
                            } else if (t instanceof PasswordCheckFailedException) {
                                    PasswordCheckFailedException e = (PasswordCheckFailedException) t;
                                    throw new KLMException(e.getMessage(), false);
                            } else {
                                    throw new KLMException(t != null && t.getMessage() != null ? t.getMessage() : "The changeMyPassword command failed.", false);
                            }
                    }
            } catch (ConnectorException e) {
                    debug.exit("server", CLASS_NAME, METHOD_NAME);
                    throw new KLMException(e.getMessage(), false);
            } catch (CommandMgrInitException e) {
                    debug.exit("server", CLASS_NAME, METHOD_NAME);
                    throw new KLMException(e.getMessage(), false);
            } catch (CommandNotFoundException e) {
                    debug.exit("server", CLASS_NAME, METHOD_NAME);
                    throw new KLMException(e.getMessage(), false);
            } catch (CommandException e) {
                    debug.exit("server", CLASS_NAME, METHOD_NAME);
                    // The message of the cause decides the mapping: an ADMN0022E access denial on
                    // getCommandMetaInfo means the SOAP login with the current password failed and
                    // is reported as an incorrect current password.
                    String authIssue = e.getCause().getMessage();
                    if (authIssue.contains("ADMN0022E: Access is denied for the getCommandMetaInfo")) {
                            PasswordCheckFailedException e1 = new PasswordCheckFailedException("The value provided as the current password is incorrect.");
                            throw new KLMException(e1.getMessage(), false);
                    }
                    throw new KLMException(e.getCause().getMessage(), false);
            }
    }


    //Utility function that gets the SOAP port for the SOAP connection to run JACL Admin command. This is read from the serverindex.xml file
    private String getSOAPPort(String filePath) throws KLMException {

        // Returns the port of the first specialEndpoints element whose endPointName equals
        // SOAP_CONNECTOR_ADDRESS, ignoring case. It reads the port attribute of that element's
        // first endPoint child, e.g. endPoint port="8879" gives "8879". When no entry matches, the
        // default 8880 is returned. Any read or parse error becomes a KLMException, which aborts
        // the password update.
        String portValue = "8880";

        try{
            final String searchText = "SOAP_CONNECTOR_ADDRESS";
            final String endpointNameAttr = "endPointName";
            final String portAttr = "port";
            final String endpointTagName = "endPoint";
            final String expression = "/ServerIndex/serverEntries/specialEndpoints";

            File inputFile = new File(filePath);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities while parsing
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputFile);
            doc.getDocumentElement().normalize();
            XPath xPath = XPathFactory.newInstance().newXPath();

            NodeList nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);

            String endPointNamevalue = null;

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node nNode = nodeList.item(i);
                // Only element nodes carry the endPointName attribute, so other node types are
                // skipped.
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element)nNode;
                        endPointNamevalue = eElement.getAttribute(endpointNameAttr);

                        if(endPointNamevalue.equalsIgnoreCase(searchText))
                        {
                            portValue = ((Element)eElement.getElementsByTagName(endpointTagName).item(0)).getAttribute(portAttr);
                            return portValue;
                        }
                }
            }

        }
        catch(Exception e){
            throw new KLMException(e.getMessage(), false);
        }
        return portValue.trim();
    }


    /**
     * Returns null for null input and otherwise replaces double quote, less-than, greater-than,
     * ampersand and space with HTML entities, one character at a time. For example, "a b<" becomes
     * "a&nbsp;b&lt;". All other characters are copied unchanged.
     */
    protected static String escapeHtmlCharacters(String value) {
            String escapedCharacter = "";
            char tmpChar = ' ';
            if( value == null ){
                    return null;
            }
            for ( int i=0; i < value.length(); i++ ) {
                    tmpChar = value.charAt(i);
                    switch( tmpChar ){
                    case '"':
                            escapedCharacter += "&quot;";
                              break;
                    case '<':
                            escapedCharacter += "&lt;";
                            break;
                    case '>':
                            escapedCharacter += "&gt;";
                            break;
                    case '&':
                            escapedCharacter += "&amp;";
                            break;
                    case ' ': {
                            escapedCharacter += "&nbsp;";
                            break;
                    }
                    default:
                            escapedCharacter += tmpChar;
                    }
            }
            return escapedCharacter;
    }

}
