/*
 * Reads, edits and writes the Liberty server.xml user-registry settings, plus a few properties and
 * plain-text files. The constructor parses the defaultServer server.xml under WAS_HOME into the
 * doc field. The load methods copy ldapRegistry and basicRegistry settings into a flat string map
 * keyed by names such as LDAP_HOST, and the if...Changed methods compare an old and a new map of
 * that shape. The update, add, replace and remove methods change doc only in memory, and nothing
 * reaches disk until the instance updateServerxml() runs, so all edits must come before it. The
 * static helpers work on documents or files passed in by path and never touch doc.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.SKLMCommonValidator;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LibertyServerUtil {

	/**
	 * Parsed server.xml tree shared by every instance method. It is filled by the constructor,
	 * edited in place by the mutators, and replaced by a re-parsed copy inside updateServerxml().
	 */
	private Document doc = null;
	/**
	 * Read once when the class loads, and every server.xml path in this class is built from it.
	 */
	private static final String WAS_HOME = System.getenv("WAS_HOME");
	/**
	 * Read once when the class loads, and every SKLMConfig.properties path below is built from it.
	 */
	private static final String PRODUCTS_DIR = System.getenv("PRODUCTS_DIR");

	/**
	 * Parses the server.xml at WAS_HOME/servers/defaultServer into doc, so every instance method
	 * sees the file as it was at construction time. Parser setup, parse and I/O failures are all
	 * wrapped in a KLMException with the same message key.
	 */
	public LibertyServerUtil() throws KLMException {
		super();
		try {
			String filepath = WAS_HOME + File.separatorChar + "servers" + File.separatorChar + "defaultServer"
					+ File.separatorChar + "server.xml";
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// Turns off both kinds of external entities so that parsing takes only the file's own
			// content and does not load or expand entities declared outside it.
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.parse(filepath);
		} catch (ParserConfigurationException e) {
			throw new KLMException("CTGKM2928E", new Object[0], e);
		} catch (SAXException e) {
			throw new KLMException("CTGKM2928E", new Object[0], e);
		} catch (IOException e) {
			throw new KLMException("CTGKM2928E", new Object[0], e);
		}

	}

	/**
	 * Normalises raw request values into a String map. Null values and values that are empty
	 * before trimming become null, and all others are converted with toString() and trimmed. A
	 * value of three spaces is not empty before trimming, so it is stored as "" rather than null.
	 */
	public HashMap<String, String> getParametersHashMapNullIfEmpty(Map newParameters) {
		HashMap<String, String> ret = new HashMap<>();
		for (Object key : newParameters.keySet()) {
			if (newParameters.get(key) != null) {
				if (newParameters.get(key).toString().isEmpty()) {
					ret.put(key.toString(), null);
				} else {
					ret.put(key.toString(), newParameters.get(key).toString().trim());
				}
			} else {
				ret.put(key.toString(), null);
			}

		}
		return ret;

	}

	/**
	 * True if the LDAP, file-registry or LDAP admin checks report a change. The checks run in that
	 * order and stop at the first true.
	 */
	public boolean ifAnyPropertyChanged(Map<String, String> oldParameters, Map<String, String> newParameters) {

		return (ifAnyLDAPPropertyChanged(oldParameters, newParameters)
				|| ifAnyFilePropertyChanged(oldParameters, newParameters)
				|| ifLDAPAdminChanged(oldParameters, newParameters));
	}

	/**
	 * Builds a "key:value , " list of every key in newParameters whose value differs from
	 * oldParameters, compared with TKLMUtil.compareEquals. Keys that appear only in oldParameters
	 * are not visited, and any key containing "PASS" is shown as asterisks instead of its value.
	 */
	public String getChangedPropertiesForAudit(Map<String, String> oldParameters, Map<String, String> newParameters) {
		StringBuffer ret = new StringBuffer();
		for (Object key : newParameters.keySet()) {
			if (!TKLMUtil.compareEquals(newParameters.get(key), oldParameters.get(key))) {
				if (key.toString().contains("PASS")) {
					ret.append(key).append(":").append("******").append(" , ");
				} else {
					ret.append(key).append(":").append(newParameters.get(key)).append(" , ");
				}
			}

		}
		if (ret.length() > 0) {
			// Deletes the comma of the last separator, which is the second-last character. For
			// example "A:1 , B:2 , " becomes "A:1 , B:2  ". When nothing changed the buffer is
			// empty and is left alone.
			ret.deleteCharAt(ret.length() - 2);
		}
		return ret.toString();
	}

	/**
	 * Looks only at LDAP_SKLMADMIN_USERNAME, so the other LDAP keys are left to
	 * ifAnyLDAPPropertyChanged.
	 */
	public boolean ifLDAPAdminChanged(Map<String, String> oldParameters, Map<String, String> newParameters) {

		if (!TKLMUtil.compareEquals(oldParameters.get("LDAP_SKLMADMIN_USERNAME"),
				newParameters.get("LDAP_SKLMADMIN_USERNAME"))) {
			return true;
		}
		return false;
	}

	public boolean ifAnyLDAPPropertyChanged(Map<String, String> oldParameters, Map<String, String> newParameters) {

		// If LDAP authentication is off in both maps, changes to the other LDAP fields are
		// ignored. The values are compared ignoring case, so "FALSE" also counts.
		if ("false".equalsIgnoreCase(oldParameters.get("AUTH_TYPE_LDAP"))
				&& "false".equalsIgnoreCase(newParameters.get("AUTH_TYPE_LDAP"))) {
			return false;
		}

		List<String> ldapFields = new ArrayList<String>(
				Arrays.asList("AUTH_TYPE_LDAP", "LDAP_GR_OBJ_CLASS", "LDAP_PR_OBJ_CLASS", "LDAP_RECURSIVE_SEARCH",
						"LDAP_USER_FILTER", "LDAP_GROUP_FILTER", "LDAP_USER_ID_MAP", "LDAP_GROUP_ID_MAP",
						"LDAP_GROUP_MEMBER_ID_MAP", "LDAP_TYPE", "LDAP_HOST", "LDAP_PORT", "LDAP_BASE_ENTRY",
						"LDAP_BIND_DN", "LDAP_SSL_ENABLED", "LDAP_DISPLAY_NAME"));
		for (Object key : ldapFields) {

			if (!TKLMUtil.compareEquals(oldParameters.get(key), newParameters.get(key))) {
				return true;
			}

		}

		// Any non-empty new bind password counts as a change. loadLDAPConfiguration always blanks
		// LDAP_BIND_PASSWD, so the old map cannot be used to tell whether the password really
		// differs.
		if (newParameters.get("LDAP_BIND_PASSWD") != null && !newParameters.get("LDAP_BIND_PASSWD").isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Compares the file-registry switch and admin user name. As with LDAP, any non-empty
	 * SKLMADMIN_PASSWORD counts as a change because loadFileConfiguration always stores that key
	 * as "".
	 */
	public boolean ifAnyFilePropertyChanged(Map<String, String> oldParameters, Map<String, String> newParameters) {

		List<String> fileFields = new ArrayList<String>(Arrays.asList("AUTH_TYPE_FILE", "SKLMADMIN_USERNAME"));
		for (Object key : fileFields) {
			if (!TKLMUtil.compareEquals(oldParameters.get(key), newParameters.get(key))) {
				return true;
			}

		}

		if (newParameters.get("SKLMADMIN_PASSWORD") != null && !newParameters.get("SKLMADMIN_PASSWORD").isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Writes doc back to server.xml in two passes. It first serialises doc with three-space
	 * indentation into a string and removes the blank lines that indenting leaves behind. It then
	 * re-parses that text into doc and writes the re-parsed tree to the file.
	 */
	public void updateServerxml() throws KLMException {

		try {
			String filepath = WAS_HOME + File.separatorChar + "servers" + File.separatorChar + "defaultServer"
					+ File.separatorChar + "server.xml";
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
			// The first transform only fills sw. The file target is created afterwards and
			// receives only the cleaned tree.
			transformer.transform(source, result);

			result = new StreamResult(new File(filepath));
			// The multiline pattern removes each line holding only spaces or tabs, with an
			// optional carriage return. For example "<a>\n   \n<b/>" becomes "<a>\n<b/>".
			String serverxml = sw.getBuffer().toString().replaceAll("(?m)^[ \t]*\r?\n", "");

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			// doc is replaced here, so any Element references a caller kept from before this call
			// no longer belong to the tree that later methods edit.
			doc = docBuilder.parse(new InputSource(new StringReader(serverxml)));
			source = new DOMSource(doc);

			transformer.transform(source, result);
		} catch (TransformerException e) {
			throw new KLMException("CTGKM2928E", new Object[0], e);
		} catch (ParserConfigurationException e) {
			throw new KLMException("CTGKM2928E", new Object[0], e);

		} catch (SAXException e) {
			throw new KLMException("CTGKM2928E", new Object[0], e);

		} catch (IOException e) {
			throw new KLMException("CTGKM2928E", new Object[0], e);

		}
	}

	/**
	 * Throws KLMException with status 400 on the first bad field. LDAP_HOST, LDAP_PORT and
	 * LDAP_TYPE must be present, since each is dereferenced with toString(). The host and port are
	 * checked by the shared validators.
	 */
	private void ValidateLDAPParameters(Map porperties) throws KLMException {
		if (!TKLMUtil.validateHostName(porperties.get("LDAP_HOST").toString())) {
			throw new KLMException("CTGKM6053E", new Object[] { "LDAP_HOST" }, 400);
		}

		if (!SKLMCommonValidator.validatePort(porperties.get("LDAP_PORT").toString())) {
			throw new KLMException("CTGKM6053E", new Object[] { "LDAP_PORT" }, 400);
		}

		Object recursiveSearch = porperties.get("LDAP_RECURSIVE_SEARCH");

		// LDAP_RECURSIVE_SEARCH may be absent, but if given it must read true or false ignoring
		// case. The same rule is applied to LDAP_SSL_ENABLED below.
		if (recursiveSearch != null && !"true".equalsIgnoreCase(recursiveSearch.toString())
				&& !"false".equalsIgnoreCase(recursiveSearch.toString())) {
			throw new KLMException("CTGKM6054E",
					new Object[] { "LDAP_RECURSIVE_SEARCH", "true, false" }, 400);

		}

		Object sslEnabled = porperties.get("LDAP_SSL_ENABLED");

		if (sslEnabled != null && !"true".equalsIgnoreCase(sslEnabled.toString())
				&& !"false".equalsIgnoreCase(sslEnabled.toString())) {
			throw new KLMException("CTGKM6054E",
					new Object[] { "LDAP_SSL_ENABLED", "true, false" }, 400);

		}

		if (validateLdapType(porperties.get("LDAP_TYPE").toString()) == null) {
			throw new KLMException("CTGKM6054E",
					new Object[] { "LDAP_TYPE",
							"IBM Tivoli Directory Server, Microsoft Active Directory" },
					400);
		}

	}

	/**
	 * Maps a directory type, matched ignoring case and surrounding spaces, to the spelling that is
	 * written into the ldapType attribute. Any other value gives null, which callers treat as
	 * invalid. For example " custom " becomes "Custom".
	 */
	private String validateLdapType(String ldapType) {
		switch (ldapType.toLowerCase().trim()) {
		case "custom":
			return "Custom";
		case "ibm lotus domino":
			return "IBM Lotus Domino";
		case "ibm secureway directory server":
			return "IBM SecureWay Directory Server";
		case "ibm tivoli directory server":
			return "IBM Tivoli Directory Server";
		case "microsoft active directory":
			return "Microsoft Active Directory";
		case "netscape directory server":
			return "Netscape Directory Server";
		case "novell edirectory":
			return "Novell eDirectory";
		case "sun java system directory server":
			return "Sun Java System Directory Server";
		default:
			return null;
		}

	}

	/**
	 * Returns src unchanged when LIBERTY_AES_ENCRYPTION_KEY is not set in the environment.
	 * Otherwise it runs Liberty's securityUtility from the fixed bin directory to AES-encode src
	 * with that key, and returns the encoded text that the callers store in server.xml.
	 */
	public String getEncryptedSecret(String src) throws KLMException {
		File dir = new File("/opt/ibm/wlp/bin");
		if (System.getenv("LIBERTY_AES_ENCRYPTION_KEY") == null) {
			return src;
		} else {
			try {
				// each argument passed separately so the secret cannot add further arguments
				Process process = Runtime.getRuntime().exec(new String[] { "securityUtility", "encode",
						"--encoding=aes", "--key=" + System.getenv("LIBERTY_AES_ENCRYPTION_KEY"), src }, null, dir);

				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				// Only the first line the tool prints is used. If the tool prints nothing,
				// readLine gives null, and that null is returned.
				return reader.readLine();
			} catch (IOException e) {
				throw new KLMException("CTGKM2928E", new Object[0], e);
			}
		}
	}

	/**
	 * Removes only the first ldapRegistry and the first federatedRepository found in document
	 * order. The change stays in doc until updateServerxml().
	 */
	public void removeLdapConfigFromServerxml() throws KLMException {
		NodeList ldapRegistry = doc.getElementsByTagName("ldapRegistry");

		if (ldapRegistry.getLength() > 0) {
			ldapRegistry.item(0).getParentNode().removeChild(ldapRegistry.item(0));
		}

		NodeList federatedRepository = doc.getElementsByTagName("federatedRepository");

		if (federatedRepository.getLength() > 0) {
			federatedRepository.item(0).getParentNode().removeChild(federatedRepository.item(0));
		}

	}

	/**
	 * Collects the name attribute of every user element anywhere in doc, in document order. Each
	 * user element is expected to carry a name attribute.
	 */
	public List<String> getAllFileUsers() {
		ArrayList<String> usersList = new ArrayList<String>();
		NodeList users = doc.getElementsByTagName("user");
		for (int i = 0; i < users.getLength(); i++) {
			Node user = users.item(i);
			Node name = user.getAttributes().getNamedItem("name");
			usersList.add(name.getTextContent());
		}

		return usersList;

	}

	/**
	 * Drops the basic (file) registry together with its users. Unlike
	 * removeLdapConfigFromServerxml, it leaves the federatedRepository in place.
	 */
	public void removeBasicRegistryFromServerxml() {
		NodeList basicRegistry = doc.getElementsByTagName("basicRegistry");
		if (basicRegistry.getLength() > 0) {
			NodeList usersNode = basicRegistry.item(0).getChildNodes();
			for (int i = 0; i < usersNode.getLength(); i++) {
				if (usersNode.item(i).getNodeType() == Node.ELEMENT_NODE
						&& "user".equalsIgnoreCase(usersNode.item(i).getNodeName())) {
					usersNode.item(i).getParentNode().removeChild(usersNode.item(i));
				}
			}

			basicRegistry.item(0).getParentNode().removeChild(basicRegistry.item(0));
		}
		// The federated realm also lists the file realm as a participating base entry named
		// o=FileRealm. That entry is removed so the realm no longer refers to a registry that is
		// gone.
		Element federatedRepository = getElementByTagName("federatedRepository");
		if (federatedRepository != null) {
			Element federatedRepositoryPrimaryRealm = getChild(federatedRepository, "primaryRealm");
			if (federatedRepositoryPrimaryRealm != null) {
				Element participatingBaseEntry = getChildNodeWithAttrbuteName(federatedRepositoryPrimaryRealm,
						"participatingBaseEntry", "o=FileRealm");
				if (participatingBaseEntry != null) {
					participatingBaseEntry.getParentNode().removeChild(participatingBaseEntry);

				}
			}

		}
	}

	/**
	 * Renames or updates a file-registry user, or adds one when no user matches. A user matches
	 * when its name equals oldUserName ignoring case, or whenever a non-empty password is
	 * supplied. Only the first matching user in document order is changed, after which the method
	 * returns.
	 */
	public void replaceUserInServerxml(String oldUserName, String userName, String password)
			throws DOMException, KLMException {
		Node server = doc.getElementsByTagName("server").item(0);
		Element basicRegistry = getElementByTagName("basicRegistry");
		// With no basicRegistry present, a new one is created under the first server element with
		// realm FileRealm and case-insensitive authentication.
		if (basicRegistry == null) {
			basicRegistry = doc.createElement("basicRegistry");
			basicRegistry.setAttribute("ignoreCaseForAuthentication", "true");
			basicRegistry.setAttribute("realm", "FileRealm");
			server.appendChild(basicRegistry);
			// The new file realm is registered with an existing primaryRealm by adding an
			// o=FileRealm participating base entry, unless one is already there. No
			// federatedRepository is created here if none exists.
			Element federatedRepository = getElementByTagName("federatedRepository");
			if (federatedRepository != null) {
				Element federatedRepositoryPrimaryRealm = getChild(federatedRepository, "primaryRealm");
				if (federatedRepositoryPrimaryRealm != null) {
					Element participatingBaseEntry = getChildNodeWithAttrbuteName(federatedRepositoryPrimaryRealm,
							"participatingBaseEntry", "o=FileRealm");
					if (participatingBaseEntry == null) {
						Element participatingBaseEntryElement = doc.createElement("participatingBaseEntry");
						participatingBaseEntryElement.setAttribute("name", "o=FileRealm");
						federatedRepositoryPrimaryRealm.appendChild(participatingBaseEntryElement);
					}
				}

			}
		}
		NodeList users = doc.getElementsByTagName("user");
		for (int i = 0; i < users.getLength(); i++) {
			Node user = users.item(i);
			Node name = user.getAttributes().getNamedItem("name");
			if ((name != null && oldUserName.equalsIgnoreCase(name.getTextContent()))
					|| (password != null && !password.isEmpty())) {
				name.setTextContent(userName);
				// The password is stored as returned by getEncryptedSecret, which means the plain
				// value when no AES key is configured.
				if (password != null && !password.isEmpty()) {
					user.getAttributes().getNamedItem("password")
							.setTextContent(getEncryptedSecret(password.trim()));
					System.out.print("33333");
				}

				return;
			}
		}

		// Reached only when no user matched, which means the password was null or empty.
		// password.trim() is called here, so password must not be null on this path.
		Element user = doc.createElement("user");
		user.setAttribute("name", userName);
		user.setAttribute("password", getEncryptedSecret(password.trim()));
		basicRegistry.appendChild(user);
	}

	/**
	 * Passing the same name as old and new name updates an existing user of that name, ignoring
	 * case, or appends a new one.
	 */
	public void addUserToServerxml(String userName, String password) throws DOMException, KLMException {

		replaceUserInServerxml(userName, userName, password);

	}

	/**
	 * Removes users whose name equals username ignoring case, wherever they sit in doc. Every user
	 * element is expected to have a name attribute.
	 */
	public void removeUserFromServerxml(String username) {
		NodeList users = doc.getElementsByTagName("user");
		for (int i = 0; i < users.getLength(); i++) {
			Node user = users.item(i);
			Node name = user.getAttributes().getNamedItem("name");
			if (username.equalsIgnoreCase(name.getTextContent())) {
				user.getParentNode().removeChild(user);
			}
		}
	}

	/**
	 * True when any basicRegistry element exists in doc, whatever it contains.
	 */
	public boolean isFileRealmConfigured() {
		NodeList basicRegistry = doc.getElementsByTagName("basicRegistry");
		if (basicRegistry.getLength() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Fills the file-registry keys of the parameter map used by the if...Changed methods. When no
	 * basicRegistry exists, only AUTH_TYPE_FILE is set to "false" and the user name keys are left
	 * untouched.
	 */
	public void loadFileConfiguration(Map<String, String> ldapParamaters) {
		NodeList basicRegistry = doc.getElementsByTagName("basicRegistry");
		if (basicRegistry.getLength() > 0) {
			ldapParamaters.put("AUTH_TYPE_FILE", "true");

			NodeList users = doc.getElementsByTagName("user");
			// Each user overwrites SKLMADMIN_USERNAME, so the last user in document order wins.
			// The password is always reported as "" and never read back from the file.
			for (int i = 0; i < users.getLength(); i++) {
				Node user = users.item(i);

				ldapParamaters.put("SKLMADMIN_USERNAME",
						"" + user.getAttributes().getNamedItem("name").getTextContent());
				ldapParamaters.put("SKLMADMIN_PASSWORD", "");

			}

		} else {
			ldapParamaters.put("AUTH_TYPE_FILE", "false");

		}

	}

	/**
	 * Reports whether doc holds an ldapRegistry that this class did not write.
	 * updateLDAPConfiguration always sets realm to LdapRealm, so any other realm counts as
	 * customised.
	 */
	public boolean isCustomisedLDAPConfigurationNonStatic() throws KLMException {
		Element ldapRegistry = null;
		NodeList ldapNodes = doc.getElementsByTagName("ldapRegistry");
		for (int i = 0; i < ldapNodes.getLength(); i++) {
			if (ldapNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				ldapRegistry = (Element) ldapNodes.item(i);
				// A missing realm attribute reads as "", which is not LdapRealm, so such a
				// registry also returns true.
				if (!"LdapRealm".equalsIgnoreCase(ldapRegistry.getAttribute("realm"))) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Same check as isCustomisedLDAPConfigurationNonStatic, but done on a fresh parse of the file
	 * on disk. It therefore needs no instance and does not see edits still pending in an
	 * instance's doc.
	 */
	public static boolean isCustomisedLDAPConfiguration() throws KLMException {
		try {
			String filepath = WAS_HOME + File.separatorChar + "servers" + File.separatorChar + "defaultServer"
					+ File.separatorChar + "server.xml";

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doclocal = docBuilder.parse(filepath);
			Element ldapRegistry = null;
			NodeList ldapNodes = doclocal.getElementsByTagName("ldapRegistry");
			for (int i = 0; i < ldapNodes.getLength(); i++) {
				if (ldapNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
					ldapRegistry = (Element) ldapNodes.item(i);
					if (!"LdapRealm".equalsIgnoreCase(ldapRegistry.getAttribute("realm"))) {
						return true;
					}
				}

			}
			return false;
		} catch (ParserConfigurationException e) {
			throw new KLMException("CTGKM2928E", new Object[0], e);
		} catch (SAXException e) {
			throw new KLMException("CTGKM2928E", new Object[0], e);
		} catch (IOException e) {
			throw new KLMException("CTGKM2928E", new Object[0], e);

		}

	}

	/**
	 * Copies the LDAP registry settings from doc into the map in the key format that
	 * ifAnyLDAPPropertyChanged compares. Every ldapRegistry element is visited and each overwrites
	 * the same keys, so the last one in document order decides the result.
	 */
	public void loadLDAPConfiguration(Map<String, String> ldapParamaters) throws KLMException {

		Element ldapRegistry = null;
		NodeList ldapNodes = doc.getElementsByTagName("ldapRegistry");
		for (int i = 0; i < ldapNodes.getLength(); i++) {
			if (ldapNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				ldapRegistry = (Element) ldapNodes.item(i);

				ldapParamaters.put("AUTH_TYPE_LDAP", "true");
				ldapParamaters.put("LDAP_TYPE", ldapRegistry.getAttribute("ldapType"));
				ldapParamaters.put("LDAP_HOST", ldapRegistry.getAttribute("host"));
				ldapParamaters.put("LDAP_PORT", ldapRegistry.getAttribute("port"));
				ldapParamaters.put("LDAP_BASE_ENTRY", ldapRegistry.getAttribute("baseDN"));
				ldapParamaters.put("LDAP_BIND_DN", "" + ldapRegistry.getAttribute("bindDN"));
				ldapParamaters.put("LDAP_BIND_PASSWD", "" + ldapRegistry.getAttribute("bindPassword"));

				// Both flags are reduced to "true" or "false". Any other value, including a
				// missing attribute, becomes "false", so "TRUE" gives "true" and "" gives "false".
				ldapParamaters.put("LDAP_SSL_ENABLED",
						("true".equalsIgnoreCase("" + ldapRegistry.getAttribute("sslEnabled")) ? "true" : "false"));
				ldapParamaters.put("LDAP_RECURSIVE_SEARCH",
						("true".equalsIgnoreCase("" + ldapRegistry.getAttribute("recursiveSearch")) ? "true" : "false"));

				// Object classes come from the ldapEntityType child whose name attribute is
				// PersonAccount or Group. When the entity exists but has no objectClass child, its
				// key is not written at all.
				Element ldapEntityType_PersonAccount = null;
				ldapEntityType_PersonAccount = getChildNodeWithAttrbuteName(ldapRegistry, "ldapEntityType",
						"PersonAccount");
				if (ldapEntityType_PersonAccount != null) {

					Element ldapEntityType_PersonAccount_objectClass = getChild(ldapEntityType_PersonAccount,
							"objectClass");

					if (ldapEntityType_PersonAccount_objectClass != null) {
						ldapParamaters.put("LDAP_PR_OBJ_CLASS",
								ldapEntityType_PersonAccount_objectClass.getTextContent());
					}
				} else {
					ldapParamaters.put("LDAP_PR_OBJ_CLASS", "");
				}

				Element ldapEntityType_GroupAccount = null;
				ldapEntityType_GroupAccount = getChildNodeWithAttrbuteName(ldapRegistry, "ldapEntityType", "Group");
				if (ldapEntityType_GroupAccount != null) {

					Element ldapEntityType_Group_objectClass = getChild(ldapEntityType_GroupAccount, "objectClass");

					if (ldapEntityType_Group_objectClass != null) {
						ldapParamaters.put("LDAP_GR_OBJ_CLASS", ldapEntityType_Group_objectClass.getTextContent());
					}
				} else {
					ldapParamaters.put("LDAP_GR_OBJ_CLASS", "");
				}

				// Filter settings live in a separate element whose tag depends on the directory
				// type. It is searched across the whole document, not only under this registry,
				// and the last match wins. If none is found, all five filter keys are set to "".
				String ldapFilterTagName = getLdapFilterTagName(ldapRegistry.getAttribute("ldapType"));
				NodeList ldapFilterNodes = doc.getElementsByTagName(ldapFilterTagName);
				Element ldapFilterTag = null;
				for (int j = 0; j < ldapFilterNodes.getLength(); j++) {
					if (ldapFilterNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
						ldapFilterTag = (Element) ldapFilterNodes.item(j);
						ldapParamaters.put("LDAP_USER_FILTER", "" + ldapFilterTag.getAttribute("userFilter"));
						ldapParamaters.put("LDAP_GROUP_FILTER", "" + ldapFilterTag.getAttribute("groupFilter"));
						ldapParamaters.put("LDAP_USER_ID_MAP", "" + ldapFilterTag.getAttribute("userIdMap"));
						ldapParamaters.put("LDAP_GROUP_ID_MAP", "" + ldapFilterTag.getAttribute("groupIdMap"));
						ldapParamaters.put("LDAP_GROUP_MEMBER_ID_MAP",
								"" + ldapFilterTag.getAttribute("groupMemberIdMap"));

					}

				}

				if (ldapFilterTag == null) {
					ldapParamaters.put("LDAP_USER_FILTER", "");
					ldapParamaters.put("LDAP_GROUP_FILTER", "");
					ldapParamaters.put("LDAP_USER_ID_MAP", "");
					ldapParamaters.put("LDAP_GROUP_ID_MAP", "");
					ldapParamaters.put("LDAP_GROUP_MEMBER_ID_MAP", "");
				}

			}
			// The stored bind password is reported as "". Callers therefore never get the encoded
			// secret back, and ifAnyLDAPPropertyChanged treats any later non-empty value as a
			// change.
			String binddnPass = ldapParamaters.get("LDAP_BIND_PASSWD");

			if (binddnPass != null && !binddnPass.isEmpty()) {
				ldapParamaters.put("LDAP_BIND_PASSWD", "");
			}

			// Display name comes from the first attribute element inside attributeConfiguration.
			// It is "" when either element is missing.
			Element attributeConfiguration = getChild(ldapRegistry, "attributeConfiguration");
			if (attributeConfiguration != null) {
				Element attribute = getChild(attributeConfiguration, "attribute");
				if (attribute != null) {
					ldapParamaters.put("LDAP_DISPLAY_NAME", attribute.getAttribute("name"));
				} else {
					ldapParamaters.put("LDAP_DISPLAY_NAME", "");

				}

			} else {
				ldapParamaters.put("LDAP_DISPLAY_NAME", "");

			}

		}
		// With no LDAP registry, every LDAP key is still written as "", so old and new maps have
		// the same keys when compared.
		if (ldapRegistry == null) {
			ldapParamaters.put("AUTH_TYPE_LDAP", "false");
			ldapParamaters.put("LDAP_GR_OBJ_CLASS", "");
			ldapParamaters.put("LDAP_PR_OBJ_CLASS", "");
			ldapParamaters.put("LDAP_RECURSIVE_SEARCH", "");
			ldapParamaters.put("LDAP_USER_FILTER", "");
			ldapParamaters.put("LDAP_GROUP_FILTER", "");
			ldapParamaters.put("LDAP_USER_ID_MAP", "");
			ldapParamaters.put("LDAP_GROUP_ID_MAP", "");
			ldapParamaters.put("LDAP_GROUP_MEMBER_ID_MAP", "");
			ldapParamaters.put("LDAP_TYPE", "");
			ldapParamaters.put("LDAP_HOST", "");
			ldapParamaters.put("LDAP_PORT", "");
			ldapParamaters.put("LDAP_BASE_ENTRY", "");
			ldapParamaters.put("LDAP_BIND_DN", "");
			ldapParamaters.put("LDAP_BIND_PASSWD", "");
			ldapParamaters.put("LDAP_SSL_ENABLED", "");
			ldapParamaters.put("LDAP_DISPLAY_NAME", "");

		}

	}

	/**
	 * Returns the first element with this tag anywhere in doc, in document order, or null when
	 * there is none.
	 */
	private Element getElementByTagName(String tagName) {
		Element element = null;
		NodeList elementNodes = doc.getElementsByTagName(tagName);
		for (int i = 0; i < elementNodes.getLength(); i++) {
			if (elementNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return (Element) elementNodes.item(i);
			}

		}
		return null;
	}

	/**
	 * Writes the LDAP registry, federated realm, entity types and filter element into doc from the
	 * parameter map after validation. The map must also contain LDAP_BASE_ENTRY, which is
	 * dereferenced without a null check. The change is saved only by a later updateServerxml().
	 */
	public void updateLDAPConfiguration(Map inputEnvironmentVariableMap) throws KLMException {

		ValidateLDAPParameters(inputEnvironmentVariableMap);

		Node server = doc.getElementsByTagName("server").item(0);
		Element ldapRegistry = getElementByTagName("ldapRegistry");
		String ldapType = validateLdapType(inputEnvironmentVariableMap.get("LDAP_TYPE").toString());
		// An existing registry of a different directory type, compared ignoring case, is dropped
		// along with its children, such as entity types and filters. A fresh element is then built
		// instead of being patched.
		if (ldapRegistry != null && !ldapRegistry.getAttribute("ldapType").equalsIgnoreCase(ldapType)) {
			ldapRegistry.getParentNode().removeChild(ldapRegistry);
			ldapRegistry = null;
		}

		if (ldapRegistry == null) {
			ldapRegistry = doc.createElement("ldapRegistry");

		}
		// These fixed attributes are always rewritten, so the realm is always LdapRealm.
		// isCustomisedLDAPConfigurationNonStatic relies on that value.
		ldapRegistry.setAttribute("ldapType", ldapType);
		ldapRegistry.setAttribute("id", "ldap");
		ldapRegistry.setAttribute("realm", "LdapRealm");
		ldapRegistry.setAttribute("host", inputEnvironmentVariableMap.get("LDAP_HOST").toString().trim());
		ldapRegistry.setAttribute("port", inputEnvironmentVariableMap.get("LDAP_PORT").toString().trim());
		ldapRegistry.setAttribute("ignoreCase", "true");
		ldapRegistry.setAttribute("baseDN", inputEnvironmentVariableMap.get("LDAP_BASE_ENTRY").toString().trim());
		ldapRegistry.setAttribute("sslEnabled", "false");
		// Without a bind DN, both bindDN and bindPassword are removed. With a bind DN but no
		// password, the stored bindPassword is kept as it was.
		if (inputEnvironmentVariableMap.get("LDAP_BIND_DN") != null) {
			ldapRegistry.setAttribute("bindDN", inputEnvironmentVariableMap.get("LDAP_BIND_DN").toString().trim());
			if (inputEnvironmentVariableMap.get("LDAP_BIND_PASSWD") != null) {
				ldapRegistry.setAttribute("bindPassword",
						getEncryptedSecret(inputEnvironmentVariableMap.get("LDAP_BIND_PASSWD").toString().trim()));
			}
		} else {
			ldapRegistry.removeAttribute("bindDN");
			ldapRegistry.removeAttribute("bindPassword");

		}

		// The sslEnabled="false" set above is removed again unless SSL is requested, so only the
		// true case leaves sslEnabled and sslRef in the file.
		if (inputEnvironmentVariableMap.get("LDAP_SSL_ENABLED") != null
				&& "true".equalsIgnoreCase(
						inputEnvironmentVariableMap.get("LDAP_SSL_ENABLED").toString().trim().toLowerCase())) {
			ldapRegistry.setAttribute("sslEnabled", "true");
			ldapRegistry.setAttribute("sslRef", "defaultSSLConfig");

		} else {
			ldapRegistry.removeAttribute("sslEnabled");
			ldapRegistry.removeAttribute("sslRef");

		}

		if (inputEnvironmentVariableMap.get("LDAP_RECURSIVE_SEARCH") != null) {
			ldapRegistry.setAttribute("recursiveSearch",
					inputEnvironmentVariableMap.get("LDAP_RECURSIVE_SEARCH").toString().trim().toLowerCase());
		} else {
			ldapRegistry.removeAttribute("recursiveSearch");
		}
		// appendChild on a node that is already a child of server moves it to the end. Either way
		// the registry ends up as the last child of the first server element.
		server.appendChild(ldapRegistry);

		// A new attributeConfiguration gets one default attribute that maps PersonAccount cn to
		// displayName. An existing one is left as found.
		Element attributeConfiguration = getChild(ldapRegistry, "attributeConfiguration");
		if (attributeConfiguration == null) {
			attributeConfiguration = doc.createElement("attributeConfiguration");
			ldapRegistry.appendChild(attributeConfiguration);

			Element attribute = doc.createElement("attribute");
			attribute.setAttribute("entityType", "PersonAccount");
			attribute.setAttribute("name", "cn");
			attribute.setAttribute("propertyName", "displayName");
			attribute.setAttribute("syntax", "String");
			attributeConfiguration.appendChild(attribute);

		}

		// The first attribute child takes LDAP_DISPLAY_NAME. When that key is null it falls back
		// to cn.
		Element attribute = getChild(attributeConfiguration, "attribute");
		if (inputEnvironmentVariableMap.get("LDAP_DISPLAY_NAME") != null) {
			attribute.setAttribute("name", inputEnvironmentVariableMap.get("LDAP_DISPLAY_NAME").toString());
		} else {
			attribute.setAttribute("name", "cn");
		}

		// The federated repository and its primaryRealm are created only when missing. A new
		// primaryRealm also gets a displayName-to-displayName userDisplayNameMapping.
		Element federatedRepository = getElementByTagName("federatedRepository");

		if (federatedRepository == null) {
			federatedRepository = doc.createElement("federatedRepository");
			server.appendChild(federatedRepository);

		}

		Element federatedRepositoryPrimaryRealm = getChild(federatedRepository, "primaryRealm");
		if (federatedRepositoryPrimaryRealm == null) {
			federatedRepositoryPrimaryRealm = doc.createElement("primaryRealm");
			federatedRepositoryPrimaryRealm.setAttribute("name", "PrimaryRealm");
			federatedRepositoryPrimaryRealm.setAttribute("allowOpIfRepoDown", "true");
			federatedRepository.appendChild(federatedRepositoryPrimaryRealm);

			Element userDisplayNameMapping = doc.createElement("userDisplayNameMapping");
			userDisplayNameMapping.setAttribute("inputProperty", "displayName");
			userDisplayNameMapping.setAttribute("outputProperty", "displayName");
			federatedRepositoryPrimaryRealm.appendChild(userDisplayNameMapping);
		}
		// The name lookup ignores case, so a base entry of "O=B" matches an existing "o=b" and
		// nothing below is changed.
		Element participatingBaseEntry = getChildNodeWithAttrbuteName(federatedRepositoryPrimaryRealm,
				"participatingBaseEntry", inputEnvironmentVariableMap.get("LDAP_BASE_ENTRY").toString().trim());

		if (participatingBaseEntry == null) {

			NodeList participatingBaseEntryNodes = doc.getElementsByTagName("participatingBaseEntry");
			Element participatingBaseEntryElement = null;
			int elementsLength = participatingBaseEntryNodes.getLength();
			// Runs backwards because the NodeList is live and shrinks as elements are removed.
			// Deleting from the end keeps the lower indices valid. Every participatingBaseEntry in
			// the document is removed, not only those under primaryRealm.
			for (int i = elementsLength - 1; i >= 0; i--) {
				if (participatingBaseEntryNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
					participatingBaseEntryElement = (Element) participatingBaseEntryNodes.item(i);
					participatingBaseEntryElement.getParentNode().removeChild(participatingBaseEntryElement);
				}

			}

			// Rebuilds the list as o=FileRealm followed by the new base DN. For example, changing
			// the base from o=a to o=b turns [o=FileRealm, o=a] into [o=FileRealm, o=b].
			participatingBaseEntryElement = doc.createElement("participatingBaseEntry");
			participatingBaseEntryElement.setAttribute("name", "o=FileRealm");
			federatedRepositoryPrimaryRealm.appendChild(participatingBaseEntryElement);

			participatingBaseEntryElement = doc.createElement("participatingBaseEntry");
			participatingBaseEntryElement.setAttribute("name",
					inputEnvironmentVariableMap.get("LDAP_BASE_ENTRY").toString().trim());
			federatedRepositoryPrimaryRealm.appendChild(participatingBaseEntryElement);

		}

		// A given object class creates or updates the PersonAccount ldapEntityType and its
		// objectClass text. A missing one removes that entity type entirely. Group is handled the
		// same way below.
		if (inputEnvironmentVariableMap.get("LDAP_PR_OBJ_CLASS") != null) {
			Element ldapEntityType_PersonAccount = null;
			ldapEntityType_PersonAccount = getChildNodeWithAttrbuteName(ldapRegistry, "ldapEntityType",
					"PersonAccount");
			if (ldapEntityType_PersonAccount == null) {
				ldapEntityType_PersonAccount = doc.createElement("ldapEntityType");
				ldapEntityType_PersonAccount.setAttribute("name", "PersonAccount");
				ldapRegistry.appendChild(ldapEntityType_PersonAccount);
			}
			Element ldapEntityType_PersonAccount_objectClass = getChild(ldapEntityType_PersonAccount, "objectClass");
			if (ldapEntityType_PersonAccount_objectClass == null) {
				ldapEntityType_PersonAccount_objectClass = doc.createElement("objectClass");
				ldapEntityType_PersonAccount.appendChild(ldapEntityType_PersonAccount_objectClass);
			}

			ldapEntityType_PersonAccount_objectClass
					.setTextContent(inputEnvironmentVariableMap.get("LDAP_PR_OBJ_CLASS").toString().trim());

		} else {
			Element ldapEntityType_PersonAccount = null;
			ldapEntityType_PersonAccount = getChildNodeWithAttrbuteName(ldapRegistry, "ldapEntityType",
					"PersonAccount");
			if (ldapEntityType_PersonAccount != null) {
				ldapEntityType_PersonAccount.getParentNode().removeChild(ldapEntityType_PersonAccount);
			}
		}
		if (inputEnvironmentVariableMap.get("LDAP_GR_OBJ_CLASS") != null) {
			Element ldapEntityType_Group = null;
			ldapEntityType_Group = getChildNodeWithAttrbuteName(ldapRegistry, "ldapEntityType", "Group");
			if (ldapEntityType_Group == null) {
				ldapEntityType_Group = doc.createElement("ldapEntityType");
				ldapEntityType_Group.setAttribute("name", "Group");
				ldapRegistry.appendChild(ldapEntityType_Group);
			}
			Element ldapEntityType_Group_objectClass = getChild(ldapEntityType_Group, "objectClass");
			if (ldapEntityType_Group_objectClass == null) {
				ldapEntityType_Group_objectClass = doc.createElement("objectClass");
				ldapEntityType_Group.appendChild(ldapEntityType_Group_objectClass);
			}

			ldapEntityType_Group_objectClass
					.setTextContent(inputEnvironmentVariableMap.get("LDAP_GR_OBJ_CLASS").toString().trim());

		} else {
			Element ldapEntityType_Group = null;
			ldapEntityType_Group = getChildNodeWithAttrbuteName(ldapRegistry, "ldapEntityType", "Group");
			if (ldapEntityType_Group != null) {
				ldapEntityType_Group.getParentNode().removeChild(ldapEntityType_Group);
			}
		}

		// The filter element's tag is chosen from the canonical type. For example "Microsoft
		// Active Directory" selects activedFilters.
		String ldapFilterTagName = getLdapFilterTagName(ldapType);

		// If none of the five filter keys is given, every element with this type's filter tag is
		// removed from the document.
		if (inputEnvironmentVariableMap.get("LDAP_USER_FILTER") == null
				&& inputEnvironmentVariableMap.get("LDAP_GROUP_FILTER") == null
				&& inputEnvironmentVariableMap.get("LDAP_USER_ID_MAP") == null
				&& inputEnvironmentVariableMap.get("LDAP_GROUP_ID_MAP") == null
				&& inputEnvironmentVariableMap.get("LDAP_GROUP_MEMBER_ID_MAP") == null) {
			NodeList ldapFilterNodes = doc.getElementsByTagName(ldapFilterTagName);
			Element ldapFilterTag = null;
			for (int i = 0; i < ldapFilterNodes.getLength(); i++) {
				if (ldapFilterNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
					ldapFilterTag = (Element) ldapFilterNodes.item(i);
					ldapFilterTag.getParentNode().removeChild(ldapFilterTag);
				}

			}

		} else {
			// Otherwise the last filter element with the tag anywhere in doc is reused, or a new
			// one is created under ldapRegistry. Each of the five attributes is then set or
			// removed to match the map.
			NodeList ldapFilterNodes = doc.getElementsByTagName(ldapFilterTagName);
			Element ldapFilterTag = null;
			for (int i = 0; i < ldapFilterNodes.getLength(); i++) {
				if (ldapFilterNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
					ldapFilterTag = (Element) ldapFilterNodes.item(i);
				}
			}

			if (ldapFilterTag == null) {
				ldapFilterTag = doc.createElement(ldapFilterTagName);
				ldapRegistry.appendChild(ldapFilterTag);
			}

			if (inputEnvironmentVariableMap.get("LDAP_USER_FILTER") != null) {
				// "&amp;" is turned back into "&" because the serializer escapes & on output. A
				// value that already arrived escaped would otherwise be written doubly escaped.
				// For example "(&amp;(cn=x))" is stored as "(&(cn=x))" and appears once escaped in
				// the file.
				ldapFilterTag.setAttribute("userFilter", inputEnvironmentVariableMap.get("LDAP_USER_FILTER")
						.toString().trim().replace("&amp;", "&"));
			} else {
				ldapFilterTag.removeAttribute("userFilter");
			}

			// Same trimming and unescaping of &amp; as userFilter.
			if (inputEnvironmentVariableMap.get("LDAP_GROUP_FILTER") != null) {
				ldapFilterTag.setAttribute("groupFilter", inputEnvironmentVariableMap.get("LDAP_GROUP_FILTER")
						.toString().trim().replace("&amp;", "&"));
			} else {
				ldapFilterTag.removeAttribute("groupFilter");
			}

			if (inputEnvironmentVariableMap.get("LDAP_USER_ID_MAP") != null) {
				ldapFilterTag.setAttribute("userIdMap", inputEnvironmentVariableMap.get("LDAP_USER_ID_MAP").toString()
						.trim().replace("&amp;", "&"));
			} else {
				ldapFilterTag.removeAttribute("userIdMap");
			}

			if (inputEnvironmentVariableMap.get("LDAP_GROUP_ID_MAP") != null) {
				ldapFilterTag.setAttribute("groupIdMap", inputEnvironmentVariableMap.get("LDAP_GROUP_ID_MAP")
						.toString().trim().replace("&amp;", "&"));
			} else {
				ldapFilterTag.removeAttribute("groupIdMap");
			}

			if (inputEnvironmentVariableMap.get("LDAP_GROUP_MEMBER_ID_MAP") != null) {
				ldapFilterTag.setAttribute("groupMemberIdMap",
						inputEnvironmentVariableMap.get("LDAP_GROUP_MEMBER_ID_MAP").toString().trim().replace("&amp;",
								"&"));
			} else {
				ldapFilterTag.removeAttribute("groupMemberIdMap");
			}
		}

	}

	/**
	 * Returns the first direct child whose element name and name attribute both match ignoring
	 * case, or null. Only one level is searched.
	 */
	private Element getChildNodeWithAttrbuteName(Node node, String name, String nameAttribute) {

		NodeList ldapNodes = node.getChildNodes();
		for (int i = 0; i < ldapNodes.getLength(); i++) {
			if (name.equalsIgnoreCase(ldapNodes.item(i).getNodeName())
					&& ldapNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element childNodeofRequiredType = (Element) ldapNodes.item(i);
				if (nameAttribute.equalsIgnoreCase(childNodeofRequiredType.getAttribute("name"))) {
					return childNodeofRequiredType;
				}
			}

		}

		return null;
	}

	/**
	 * Returns the first direct child element whose tag matches name exactly, including case, or
	 * null. Deeper descendants are not searched.
	 */
	private Element getChild(Element parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}

	/**
	 * Maps a lowercased directory type to the tag of its filter element, or null for an unknown
	 * type. The input is not trimmed, so it expects the spellings that validateLdapType returns.
	 */
	private String getLdapFilterTagName(String ldapType) {
		switch (ldapType.toLowerCase()) {
		case "custom":
			return "customFilters";
		case "ibm lotus domino":
			return "domino50Filters";
		case "ibm secureway directory server":
			return "securewayFilters";
		case "ibm tivoli directory server":
			return "idsFilters";
		case "microsoft active directory":
			return "activedFilters";
		case "netscape directory server":
			return "netscapeFilters";
		case "novell edirectory":
			return "edirectoryFilters";
		case "sun java system directory server":
			return "iplanetFilters";
		default:
			return null;
		}

	}

	/**
	 * Sets one key in SKLMConfig.properties under PRODUCTS_DIR. value must not be null, since it
	 * is the receiver of equals.
	 */
	public static void updateSKLMConfigProperties(String property, String value) throws IOException {
		FileInputStream in = new FileInputStream(PRODUCTS_DIR + File.separatorChar + "sklm" + File.separatorChar
				+ "config" + File.separatorChar + "SKLMConfig.properties");
		Properties props = new Properties();
		props.load(in);
		in.close();

		// The file is left untouched when the value is already the same.
		if (value.equals(props.getProperty(property))) {
			return;
		}

		// Opening the output stream truncates the file, so this happens only after the load has
		// finished reading it. Properties.store rewrites the file without its original comments or
		// key order.
		FileOutputStream out = new FileOutputStream(PRODUCTS_DIR + File.separatorChar + "sklm" + File.separatorChar
				+ "config" + File.separatorChar + "SKLMConfig.properties");
		props.setProperty(property, value);
		props.store(out, null);
		out.close();
	}

	/**
	 * Always rewrites the file, even when the key was not present.
	 */
	public static void removeSKLMConfigProperty(String property) throws IOException {
		FileInputStream in = new FileInputStream(PRODUCTS_DIR + File.separatorChar + "sklm" + File.separatorChar
				+ "config" + File.separatorChar + "SKLMConfig.properties");
		Properties props = new Properties();
		props.load(in);
		in.close();

		FileOutputStream out = new FileOutputStream(PRODUCTS_DIR + File.separatorChar + "sklm" + File.separatorChar
				+ "config" + File.separatorChar + "SKLMConfig.properties");

		props.remove(property);
		props.store(out, null);
		out.close();
	}

	/**
	 * Forces stopAgentInvocation to true only when the key exists with another value. A missing
	 * key, or a value already true ignoring case, leaves the file unwritten.
	 */
	public static void updatestopAgentInvocationInSKLMConfigProperties() throws IOException {
		FileInputStream in = new FileInputStream(PRODUCTS_DIR + File.separatorChar + "sklm" + File.separatorChar
				+ "config" + File.separatorChar + "SKLMConfig.properties");
		Properties props = new Properties();
		props.load(in);
		in.close();

		if (props.getProperty("stopAgentInvocation") != null
				&& !"true".equalsIgnoreCase(props.getProperty("stopAgentInvocation"))) {
			props.setProperty("stopAgentInvocation", "true");
			FileOutputStream out = new FileOutputStream(PRODUCTS_DIR + File.separatorChar + "sklm" + File.separatorChar
					+ "config" + File.separatorChar + "SKLMConfig.properties");
			props.store(out, null);
			out.close();

			return;
		}

	}

	/**
	 * Appends text to the file unless some line already contains it as a substring. For example, a
	 * file holding "x=1" does not get "x=1" appended again.
	 */
	public static void appendStringIfNotExists(String filename, String text) throws IOException {
		BufferedReader file = new BufferedReader(new FileReader(filename));

		StringBuffer inputBuffer = new StringBuffer();

		String line;
		boolean exists = false;
		while ((line = file.readLine()) != null) {
			if (line.contains(text)) {
				exists = true;
			}
			inputBuffer.append(line);
			inputBuffer.append(System.lineSeparator());
		}
		file.close();

		if (!exists) {
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(filename, true)));
			// The leading line separator plus println's own separator means a file ending in "a\n"
			// becomes "a\n\nx\n" after appending "x".
			out.println(System.lineSeparator() + text);
			out.close();
		}

	}

	/**
	 * Replaces each whole line that contains string with newLine. Every such line is replaced, not
	 * just the first.
	 */
	public static void replacelineContainingString(String filename, String string, String newLine) throws IOException {
		BufferedReader file = new BufferedReader(new FileReader(filename));

		StringBuffer inputBuffer = new StringBuffer();

		String line;
		while ((line = file.readLine()) != null) {
			if (line.contains(string)) {
				line = newLine;
			}
			inputBuffer.append(line);
			inputBuffer.append(System.lineSeparator());
		}
		file.close();

		// The file is rewritten with the platform line separator after every line, including the
		// last, using the default charset for getBytes.
		FileOutputStream fileOut = new FileOutputStream(filename);
		fileOut.write(inputBuffer.toString().getBytes());
		fileOut.close();

	}

	/**
	 * Replaces every occurrence of originalString within each line. Because matching is line by
	 * line, a match that spans a line break is not found.
	 */
	public static void replaceString(String filename, String originalString, String newString) throws IOException {
		BufferedReader file = new BufferedReader(new FileReader(filename));

		StringBuffer inputBuffer = new StringBuffer();

		String line;
		while ((line = file.readLine()) != null) {
			if (line.contains(originalString)) {
				line = line.replace(originalString, newString);
			}
			inputBuffer.append(line);
			inputBuffer.append(System.lineSeparator());
		}
		file.close();

		FileOutputStream fileOut = new FileOutputStream(filename);
		fileOut.write(inputBuffer.toString().getBytes());
		fileOut.close();

	}

	/**
	 * Sets the attribute on every element with this tag that already has it. Attributes are never
	 * added to elements that lack them. Returns true if at least one was changed.
	 */
	public static boolean updateServerXMLAttribute(Document doc, String elementName, String attribute, String value) {
		NodeList member = doc.getElementsByTagName(elementName);
		boolean attributeUpdated = false;
		for (int i = 0; i < member.getLength(); i++) {
			Node node = member.item(i);
			Node attributeNode = node.getAttributes().getNamedItem(attribute);
			if (attributeNode != null) {
				attributeNode.setTextContent(value);
				attributeUpdated = true;
			}

		}

		return attributeUpdated;
	}

	/**
	 * Removes the attribute from every element with this tag that has it. Elements without it are
	 * skipped.
	 */
	public static void deleteServerXMLAttribute(Document doc, String elementName, String attribute) {
		Element nodeElement = null;
		NodeList node = doc.getElementsByTagName(elementName);
		for (int i = 0; i < node.getLength(); i++) {
			if (node.item(i).getNodeType() == Node.ELEMENT_NODE) {
				nodeElement = (Element) (node.item(i));
				if (nodeElement.hasAttribute(attribute)) {
					nodeElement.removeAttribute(attribute);
				}
			}
		}

	}

	/**
	 * Parses any server.xml path with external entities disabled, as the constructor does, and
	 * returns a new Document unrelated to doc.
	 */
	public static Document getServerxml(String filepath)
			throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		return docBuilder.parse(filepath);
	}

	/**
	 * Writes doc to filepath with three-space indentation. Unlike the instance updateServerxml(),
	 * it does not remove the blank lines that indenting may add.
	 */
	public static void updateServerxml(Document doc, String filepath) throws TransformerException {

		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(new File(filepath));
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
		transformer.transform(source, result);

	}

	/**
	 * Accepts a decimal string in the range 0 to 65535. "0" passes, "65536" fails, and non-numbers
	 * or null fail because Integer.parseInt throws NumberFormatException.
	 */
	public static boolean validatePort(String portVal) {
		boolean retVal = false;
		int port = 0;
		try {
			port = Integer.parseInt(portVal);
			retVal = validatePort(port);
		} catch (NumberFormatException ne) {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Both ends of the range are inclusive.
	 */
	private static boolean validatePort(int port) {
		boolean retVal = true;
		if (port < 0 || port > 65535) {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Puts the name after a dummy scheme and asks java.net.URI for the host. "ldaphost" and
	 * "ldaphost:389" both give a host and pass. "ldap_host" parses but yields no server host, so
	 * it returns false. A name with a space throws URISyntaxException, which also returns false.
	 */
	public static boolean validateHostName(String hostName) {
		try {
			URI uri = new URI("test://" + hostName);
			String host = uri.getHost();

			// this is a hostname
			return host != null;
		} catch (URISyntaxException e) {
			// invalid component
			return false;
		}
	}
}
