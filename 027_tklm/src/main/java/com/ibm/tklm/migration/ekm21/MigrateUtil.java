/*
 * Provides static helpers for migrating an older key-manager configuration. They load stored
 * templates by name, parse each template's XML into an id-to-value map, build a certificate, key
 * or UI template from it, and turn the template's day counts into activation and deactivation
 * dates on a new certificate or key. Other helpers load and write properties files, resolve and
 * check files relative to a parent directory, copy files, and append to a migration log. Message
 * and name constants come from a table filled in the static initializer. The shared log writer
 * must be created by openMigrateLog before the write and close methods run.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.KLMTemplateException;
import com.ibm.tklm.common.exception.migration.MigrateConfigException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KLMUITemplate;
import com.ibm.tklm.common.vobjects.KLMUITemplate.AttributeDefinition;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.server.db.dao.TemplateMetaDataEntity;
import com.ibm.tklm.server.db.vobjects.TklmTemplate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * All helpers are static; an instance carries nothing but its own logger.
 */
public class MigrateUtil {

    /**
     * Debug category passed to the entry, trace and exit calls in the file-resolution helpers;
     * assigned in the static initializer.
     */
    final static public String category;

    public static final String className = MigrateUtil.class.getName();
	
    /**
     * EXCPT_XML_PARSE_ERROR becomes the message of the exception thrown when template XML cannot
     * be parsed.
     */
    public final static String EXCPT_XML_PARSE_ERROR;
    public final static String EXCPT_INVALID_XML_ELEMENT;
    public final static String EXCPT_MISSING_XML_ATTRIBUTE;
    public final static String EXCPT_INVALID_ATTRIBUTE_VALUE;
    public final static String EXCPT_NOT_IMPLEMENTED;

    /**
     * XML tag and attribute names read by parseTemplateXML, plus the map keys looked up by the
     * certificate and key builders; ATTR_TemplateName is both the root attribute and the map key
     * that holds the template name.
     */
    private final static String NODE_TKLMTemplate;
    public final static String ATTR_TemplateName;
    private final static String NODE_ELEMENT;
    private final static String ATTR_ElementID;
    private final static String ATTR_ElementValue;
    private final static String ATTR_ACTIVATION_START_IN_DAYS;
    private final static String ATTR_EXPIRATION_DAYS;
    private final static String ATTR_COMPROMISED_DAYS;
    private final static String ATTR_RETIREMENT_NUMBER_OF_DAYS_AFTER_ACTIVATION;
    private final static String ATTR_POLICY_IDS;
    private final static String ATTR_ALGORITHM_NAME;
    private final static String ATTR_KEY_TYPE;
    private final static String ATTR_KEY_SIZE;
	/**
	 * Mode codes for checkFile: 1 requires read and write access, 2 requires read access, and any
	 * other value skips the permission checks.
	 */
	public final static int READWRITE_PERMISSION = 1;
	public final static int READ_PERMISSION = 2;

	// String constants are kept XOR-encoded and decoded once when the class is loaded.
	static {
		// The first 19 entries feed the named constants in the order assigned below; the remaining
		// 38 become strings[0] through strings[37].
		String[] encoded = {
			// named constants
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "",
			// strings[0] .. strings[37]
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				// Each character is XORed with a mask chosen by its position modulo 5, so the five
				// masks repeat every five characters; for position 7, 7 % 5 = 2 selects 114.
				switch (pos % 5) {
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 114;
					break;
				case 3:
					mask = 106;
					break;
				default:
					mask = 94;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
			}
			// Interning makes each value the same String instance as any equal interned string or
			// literal.
			decoded[n] = new String(chars).intern();
		}
		ATTR_ElementID = decoded[0];
		ATTR_ElementValue = decoded[1];
		ATTR_ACTIVATION_START_IN_DAYS = decoded[2];
		EXCPT_INVALID_ATTRIBUTE_VALUE = decoded[3];
		EXCPT_NOT_IMPLEMENTED = decoded[4];
		NODE_TKLMTemplate = decoded[5];
		ATTR_RETIREMENT_NUMBER_OF_DAYS_AFTER_ACTIVATION = decoded[6];
		ATTR_EXPIRATION_DAYS = decoded[7];
		ATTR_COMPROMISED_DAYS = decoded[8];
		EXCPT_INVALID_XML_ELEMENT = decoded[9];
		EXCPT_MISSING_XML_ATTRIBUTE = decoded[10];
		ATTR_ALGORITHM_NAME = decoded[11];
		ATTR_KEY_SIZE = decoded[12];
		ATTR_POLICY_IDS = decoded[13];
		category = decoded[14];
		EXCPT_XML_PARSE_ERROR = decoded[15];
		ATTR_KEY_TYPE = decoded[16];
		ATTR_TemplateName = decoded[17];
		NODE_ELEMENT = decoded[18];
		// Entries from index 19 to the end, 38 in all, form the shared table that the methods
		// index into.
		strings = Arrays.copyOfRange(decoded, 19, decoded.length);
	}

    /**
     * Message bundle for the not-found and permission messages in checkFile, getInputStream and
     * getFullPath; it is initialized after the static block, so strings is already filled.
     */
    private static PropertyResource s_pr=new PropertyResource(MigrateUtil.strings[37]);
    
    /**
     * Single shared log writer; it stays null until openMigrateLog succeeds.
     */
    private static BufferedWriter migrateOut = null;
	
	private Logger traceLogger = Logger.getLogger(strings[4]);

	/**
	 * Holds the certificate most recently built by readTemplates and is shared by all callers.
	 */
	static KLMCertificate klmCert = null;

	/**
	 * @throws Exception 
	 * 
	 * @see KLMCertificate
	 */

	public static KLMCertificate readTemplates() throws Exception {
		Object obj = null;
		// The time is read once and passed in both forms, so the initial date and every day offset
		// use the same base instant.
		Date curTime = new Date();
		long curMilliSeconds = curTime.getTime();
		// The cast on the next line holds only if this stored template's type resolves to 1; any
		// other type makes it throw a ClassCastException.
		TklmTemplate certTemplate = TemplateMetaDataEntity.getInstance().searchByName(strings[31]);
		KLMTemplate template = createTemplate(certTemplate);
		klmCert = fillInWithCertTemplate((KLMCertificateTemplate) template, curTime, curMilliSeconds);
		return klmCert;
	}


	/**
	 * @return KLMKey 
	 * 
	 * @throws Exception 
	 * @see KLMKey
	 */

	public static KLMKey readKeyTemplates() throws Exception {
		Object obj = null;
		Date curTime = new Date();
		long curMilliSeconds = curTime.getTime();
		// Uses the same stored template as readSecretKeyTemplate; this variant copies algorithm,
		// length, dates and state but not the key type.
		TklmTemplate keyTemplate = TemplateMetaDataEntity.getInstance().searchByName(strings[15]);
		KLMTemplate template = createTemplate(keyTemplate);
		return fillInWithKeyTemplate((KLMKeyTemplate) template, curTime, curMilliSeconds);
	}


	/**
	 * @return KLMKey
	 * 
	 * @throws Exception 
	 * @see KLMKey
	 */

	public static KLMKey readSecretKeyTemplate() throws Exception {
		Object obj = null;
		Date curTime = new Date();
		long curMilliSeconds = curTime.getTime();
		// Same lookup as readKeyTemplates; the difference lies in fillInWithSecretKeyTemplate,
		// which also copies the key type.
		TklmTemplate keyTemplate = TemplateMetaDataEntity.getInstance().searchByName(strings[15]);
		KLMTemplate template = createTemplate(keyTemplate);
		return fillInWithSecretKeyTemplate((KLMKeyTemplate) template, curTime, curMilliSeconds);
	}


	/**
	 * @return Properties
	 * 
	 * @throws Exception 
	 */

	public static Properties loadAndGetTKLMProperties() throws Exception {
		Object obj = null;
		String cfgFileName = null;
		Properties props = null;
		cfgFileName = TKLMUtil.getConfigFile();
		System.out.println(strings[8] + cfgFileName);
		props = new Properties();
		FileInputStream fis = null;
		fis = new FileInputStream(cfgFileName);
		// Values are kept exactly as read; unlike loadAndGetEKMProperties, no trimming is applied.
		props.load(fis);
		fis.close();
		return props;
	}


	/**
	 * @param cfgFileName
	 * @return Properties
	 * 
	 * @throws Exception 
	 */

	public static Properties loadAndGetEKMProperties(String cfgFileName) throws Exception {
		Object obj = null;
		Properties props = null;
		System.out.println(strings[10] + cfgFileName);
		props = new Properties();
		FileInputStream fis = null;
		fis = new FileInputStream(cfgFileName);
		props.load(fis);
		fis.close();
		// Trims every value in place, so a line "k =  abc  " yields "abc"; Properties.load already
		// drops leading whitespace before a value, so this mainly removes trailing spaces.
		Enumeration<?> enums = props.propertyNames();
		while (enums.hasMoreElements()) {
			String key = (String) enums.nextElement();
			String objObj = props.getProperty(key).trim();
			props.setProperty(key, objObj);
		}
		return props;
	}


	public static void dumpTKLMConfig() {
		// Prints the configuration between two marker lines; any failure is printed as a stack
		// trace and not rethrown.
		try {
			System.out.println(strings[23]);
			Properties config = loadAndGetTKLMProperties();
			System.out.println(strings[22] + config);
			System.out.println(strings[24]);
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * @param props
 	 */
	public static void writeToTKLMConfigFile(Properties props) throws Exception {
		// A null or empty set does nothing, so the config file is neither opened nor rewritten.
		if (props != null && props.size() > 0) {
			Config config = Config.getInstance(strings[32]);
			config.init(TKLMUtil.getConfigFile());
			Enumeration<?> enums = props.keys();
			while (enums.hasMoreElements()) {
				String key = (String) enums.nextElement();
				String value = props.getProperty(key);
				config.add(key, value);
			}
			// Writes all added pairs back to the file, then reloads so later readers of this
			// Config instance see the new values.
			config.write();
			config.reload();
		}
	}


	/**
	 * Returns true if normal, false otherwise.
	 * @param cert
	 */
	public static boolean validateCert(X509Certificate cert) {
		// A null certificate counts as not valid.
		if (cert == null) return false;
		Date now = new Date();
		Date notAfter = cert.getNotAfter();
		Date notBefore = cert.getNotBefore();
		// Valid only while notBefore <= now <= notAfter; a window that starts or ends exactly now
		// still passes, because only strict comparisons reject.
		if (notBefore.compareTo(now) > 0) {
			return false;
		}
		if (notAfter.compareTo(now) < 0) {
			return false;
		}
		return true;
	}


	/**
	 * @param file
	 * @return String 
	 * 
	 * @throws Exception 
 	 */

	static String getCanonicalPath(final File file) throws Exception {
		// Runs under this class's own permissions through doPrivileged; an IOException from
		// getCanonicalPath reaches the caller wrapped in a PrivilegedActionException.
		return (String) AccessController.doPrivileged(new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				return file.getCanonicalPath();
			}
		});
	}


	/**
	 * @param url
	 * @return InputStream 
	 * 
	 * @throws Exception 
 	 */

	static InputStream openStream(final URL url) throws Exception {
		// The stream is opened inside doPrivileged, so only this class's permissions are checked;
		// the caller owns the stream and must close it, and open failures arrive wrapped in
		// PrivilegedActionException.
		InputStream is = null;
		is = AccessController.doPrivileged(new PrivilegedExceptionAction<InputStream>() {
			public InputStream run() throws Exception {
				return url.openStream();
			}
		});
		return is;
	}


	/**
	 * @param file 
	 * @return boolean 
	 */

	static boolean fileExists(final File file) {
		// The existence check runs inside doPrivileged, so a caller with fewer file permissions
		// still gets an answer.
		return (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return new Boolean(file.exists());
			}
		});
	}


	/**
	 * @param template
	 * @param curTime
	 * @param curMilliSeconds
	 * @return KLMCertificate
	 */

	private static KLMCertificate fillInWithCertTemplate(KLMCertificateTemplate template, Date curTime, long curMilliSeconds) {
		// Offsets count from curMilliSeconds: with 2 activation days and 30 retirement days,
		// activation is now + 172,800,000 ms, deactivation is now + 32 days (2,764,800,000 ms),
		// and the state is PREACTIVE.
		KLMCertificate returnCert = new KLMCertificate();
		int activate = template.getActivationDays();
		int deactivate = activate + template.getRetirementDays();
		Date activation = null;
		Date deactivation = null;
		if (activate > 0) {
			// activate * 24 * 60 * 60 is computed in int before the multiply by 1000L widens it,
			// so the offset stays exact only up to 24,855 days.
			activation = new Date(curMilliSeconds + activate * 24 * 60 * 60 * 1000L);
		} else {
			activation = curTime;
		}
		// A zero or negative total leaves the deactivation date null; a negative activation still
		// counts toward the total, so -5 and 10 give now + 5 days.
		if (deactivate > 0) {
			deactivation = new Date(curMilliSeconds + deactivate * 24 * 60 * 60 * 1000L);
		}
		// A future activation makes the certificate start PREACTIVE; zero or negative activation
		// days make it ACTIVE at once.
		if (activate > 0) {
			returnCert.setState(KeyState.PREACTIVE);
		} else {
			returnCert.setState(KeyState.ACTIVE);
		}
		returnCert.setActivationDate(activation);
		returnCert.setInitialDate(curTime);
		returnCert.setDeactivationDate(deactivation);
		
		if (debug == null){
			debug = KMSDebug.getInstance();
		}
		// Traces the initial, activation and deactivation dates chosen above.
		debug.trace(strings[1], CLASS, strings[19], strings[18] + curTime 
				+ strings[21] + activation + strings[20] + deactivation);	
		return returnCert;
	}


	/**
	 * @param template
	 * @return KLMTemplate 
	 * 
	 * @throws Exception 
	 * @see KLMTemplate
	 * @see TklmTemplate
	 */

	private static KLMTemplate createTemplate(TklmTemplate template) throws Exception {
		// A numeric type string is used as is; otherwise strings[35] maps to 1, strings[34] to 3
		// and anything else to 2, compared ignoring case. For example, "3" selects the key
		// builder, while "7" parses but is then rejected by the dispatching createTemplate.
		String templateType = template.getTemplateType();
		int type = 2;
		try {
			type = Integer.parseInt(templateType);
		} catch (NumberFormatException nfe) {
			if (strings[35].equalsIgnoreCase(templateType)) {
				type = 1;
			} else if (strings[34].equalsIgnoreCase(templateType)) {
				type = 3;
			} else {
				type = 2;
			}
		}
		String appName = template.getApplicationName();
		String templateName = template.getName();
		// Template XML is flattened into id-to-value pairs before the typed builder reads them.
		Map<String, String> valueMap = parseTemplateXML(template.getTemplate());
		return createTemplate(valueMap, templateName, type, appName);
	}


	/**
	 * @param template
	 * @return Map<String, String> 
	 * 
	 * @throws Exception 
	 */

	private static Map<String, String> parseTemplateXML(String template) throws Exception {
		Document doc = createDOMDoc(template);
		Element rootElement = doc.getDocumentElement();
		// The root element must match NODE_TKLMTemplate and carry the template-name attribute;
		// otherwise an exception with message strings[17] or strings[30] is thrown.
		if (rootElement.getTagName() != NODE_TKLMTemplate) throw new Exception(strings[17]);

		NamedNodeMap attributeMap = rootElement.getAttributes();
		Node valueNode = attributeMap == null ? null : attributeMap.getNamedItem(ATTR_TemplateName);
		String templateName = valueNode == null ? null : valueNode.getNodeValue();

		if (valueNode == null) throw new Exception(strings[30]);
		Map<String, String> template2Map = new HashMap<String, String>();
		// The template name goes into the same map as the element pairs, so every builder sees it
		// as one more entry, and an element whose id equals this key replaces it.
		template2Map.put(ATTR_TemplateName, templateName);

		NodeList list = rootElement.getElementsByTagName("");
		int count = 0;
		for (int index = 0; index < list.getLength(); index++) {
			Node node = list.item(index);
			// Node type 1 is ELEMENT_NODE; text, comment and other nodes are skipped, but any
			// element not named NODE_ELEMENT aborts the whole parse.
			if (node == null || node.getNodeType() != 1) {
				continue;
			}
			if (!NODE_ELEMENT.equals(node.getNodeName())) throw new Exception(strings[17]);
			// count is the 1-based position among accepted elements and is passed on to
			// getRequiredAttribute.
			count++;
			String id = getRequiredAttribute(node, ATTR_ElementID, true, count, templateName);
			String val = getRequiredAttribute(node, ATTR_ElementValue, false, count, templateName);
			// Duplicate ids keep the last value seen, because HashMap.put overwrites.
			template2Map.put(id, val);
		}
		return template2Map;
	}


	/**
	 * @param valueMap
	 * @param templateName
	 * @param type
	 * @param appName
	 * @return KLMTemplate 
	 * 
	 * @throws Exception 
	 * @see KLMTemplate
	 */

	private static KLMTemplate createTemplate(Map<String, String> valueMap, String templateName, int type, String appName) 
			throws Exception {
		Object obj = null;
		// Type codes: 1 builds a certificate template, 3 a key template and 2 a UI template; any
		// other code throws with message strings[17].
		switch (type) {
		case 1:
			obj = createCertificateTemplate(valueMap, templateName, appName);
			break;
		case 3:
			obj = createKeyTemplate(valueMap, templateName, appName);
			break;
		case 2:
			obj = createUITemplate(valueMap, templateName, appName);
			break;
		default:
			throw new Exception(strings[17]);
		}
		return (KLMTemplate) obj;
	}


	/**
	 * @param valueMap
	 * @param templateName
	 * @param appName
	 * @return KLMTemplate 
	 * 
	 * @throws Exception 
	 * @see KLMTemplate
	 */

	private static KLMTemplate createCertificateTemplate(Map<String, String> valueMap, String templateName, String appName) 
			throws Exception {
		// Missing or blank day counts become 0 through getInteger, so an empty template later
		// gives immediate activation and no deactivation date; policy ids form a set, so repeated
		// ids collapse.
		int activationNumberOfDays = getInteger(valueMap, ATTR_ACTIVATION_START_IN_DAYS);
		int expirationNumberOfDays = getInteger(valueMap, ATTR_EXPIRATION_DAYS);
		int compromisedNumberOfDays = getInteger(valueMap, ATTR_COMPROMISED_DAYS);
		int retirementNumberOfDays = getInteger(valueMap, ATTR_RETIREMENT_NUMBER_OF_DAYS_AFTER_ACTIVATION);
		Collection<String> policyIDs = getCommaSeparatedListAsSet(valueMap, ATTR_POLICY_IDS);
		return new KLMCertificateTemplate(activationNumberOfDays, expirationNumberOfDays, compromisedNumberOfDays,
				retirementNumberOfDays, policyIDs, appName);
	}


	/**
	 * @param valueMap
	 * @param templateName
	 * @param appName
	 * @return KLMTemplate 
	 * 
	 * @throws Exception 
	 * @see KLMTemplate
	 */

	private static KLMTemplate createKeyTemplate(Map<String, String> valueMap, String templateName, String appName) 
			throws Exception {
		int keySize = getInteger(valueMap, ATTR_KEY_SIZE);
		// Algorithm name and key type are taken verbatim and are null when absent; the key type is
		// set after construction because the constructor takes no such argument.
		String algorithmName = valueMap.get(ATTR_ALGORITHM_NAME);
		String keyType = valueMap.get(ATTR_KEY_TYPE);
		int activationNumberOfDays = getInteger(valueMap, ATTR_ACTIVATION_START_IN_DAYS);
		int expirationNumberOfDays = getInteger(valueMap, ATTR_EXPIRATION_DAYS);
		int compromisedNumberOfDays = getInteger(valueMap, ATTR_COMPROMISED_DAYS);
		int retirementNumberOfDays = getInteger(valueMap, ATTR_RETIREMENT_NUMBER_OF_DAYS_AFTER_ACTIVATION);
		Collection<String> policyIDs = getCommaSeparatedListAsSet(valueMap, ATTR_POLICY_IDS);
		KLMKeyTemplate retKeyTemplate = new KLMKeyTemplate(keySize, algorithmName, activationNumberOfDays, expirationNumberOfDays,
				compromisedNumberOfDays, retirementNumberOfDays, policyIDs, appName);
		retKeyTemplate.setKeyType(keyType);
		return retKeyTemplate;
	}


	/**
	 * @param valueMap
	 * @param templateName
	 * @param appName 
	 * @return KLMTemplate 
	 * 
	 * @throws KLMTemplateException
	 * @see KLMTemplate
	 */

	private static KLMTemplate createUITemplate(Map<String, String> valueMap, String templateName, String appName) 
			throws KLMTemplateException {
		KLMUITemplate retTemplate = new KLMUITemplate();
		retTemplate.setName(templateName);
		retTemplate.setApplicationName(appName);
		// Each key names an attribute, and the template-name entry added by parseTemplateXML
		// passes through this loop too, becoming an attribute definition of its own.
		for (String attName : valueMap.keySet()) {
			String attValue = valueMap.get(attName);
			String suffix = null;
			// The suffix runs from the last underscore, includes it and is upper-cased, so "a_b"
			// gives "_B"; only the three suffix constants strip it from the name, and any other
			// suffix stays part of the name.
			int idx = attName.lastIndexOf('_');
			if (idx != -1) {
				suffix = attName.substring(idx).toUpperCase();
				if (strings[11].equals(suffix) || strings[13].equals(suffix) || strings[12].equals(suffix)) {
					attName = attName.substring(0, idx);
				} else {
					suffix = null;
				}
			}
			// Entries that share a base name update one definition, created the first time that
			// name is seen.
			AttributeDefinition attrDef = retTemplate.getAttributeDefinition(attName);
			if (attrDef == null) {
				attrDef = new AttributeDefinition();
				attrDef.setName(attName);
				retTemplate.setAttributeDefinition(attrDef);
			}
			// strings[11] sets enabled and strings[13] sets visible, parsed with Boolean.valueOf
			// so anything but a case-insensitive "true" gives false; strings[12] and unsuffixed
			// names set the default value.
			if (strings[11].equals(suffix)) {
				attrDef.setIsEnabled(Boolean.valueOf(attValue));
				continue;
			}
			if (strings[13].equals(suffix)) {
				attrDef.setIsVisible(Boolean.valueOf(attValue));
				continue;
			}
			attrDef.setDefault(attValue);
		}
		return (KLMTemplate) retTemplate;
	}


	/**
	 * @param valueMap
	 * @param key 
	 * @return int 
	 * 
	 * @throws Exception
	 */

	private static int getInteger(Map<String, String> valueMap, String key) throws Exception {
		// Missing or whitespace-only values yield 0. Other text is parsed without trimming, so
		// "30" gives 30 while " 30" fails and is rethrown as an Exception with message
		// strings[17].
		String objValue = valueMap.get(key);
		if (objValue == null || objValue.trim().length() == 0) {
			return 0;
		}
		try {
			return new Integer(objValue).intValue();
		} catch (NumberFormatException nfe) {
			throw new Exception(strings[17]);
		}
	}


	/**
	 * @param valueMap
	 * @param key 
	 * @return String[] 
	 */

	private static String[] getCommaSeparatedListAsArray(Map<String, String> valueMap, String key) {
		String valueList = valueMap.get(key);
		// An absent or empty value gives an empty array; otherwise split treats strings[5] as a
		// regular expression and drops trailing empty pieces.
		if (valueList == null || valueList.length() == 0) {
			return new String[0];
		}
		return valueList.split(strings[5]);
	}


	/**
	 * @param node
	 * @param attrName
	 * @param trim
	 * @param ID
	 * @param templateName
	 * @return String 
	 * 
	 * @throws Exception 
	 */

	private static String getRequiredAttribute(Node node, String attrName, boolean trim, int ID, String templateName) 
			throws Exception {
		String nodeName = node.getNodeName();
		NamedNodeMap attributeMap = node.getAttributes();
		// The value is returned untrimmed, and a present but empty value is returned as is; only a
		// missing attribute leads to the exception below.
		Node valueNode = attributeMap.getNamedItem(attrName);
		String returnvalue = valueNode != null ? valueNode.getNodeValue() : null;
		if (valueNode == null) {
		} else if (returnvalue == null) {
		} else if (trim && returnvalue.trim().length() == 0) {
		}
		if (returnvalue == null) {
			throw new Exception(strings[17]);
		}
		return returnvalue;
	}


	/**
	 * @param template 
	 * @return Document
	 * 
	 * @throws Exception
	 */

	private static Document createDOMDoc(String template) throws Exception {
		Document document = null;
		DocumentBuilder builder = null;
		// Any failure in factory setup or parsing, including an unsupported feature, is rethrown
		// with EXCPT_XML_PARSE_ERROR as the message and the original exception as cause.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();
			// Template XML may not pull in external entities or DTDs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(template);
			document = builder.parse(new InputSource(reader));
		} catch (Exception e) {
			throw new Exception(EXCPT_XML_PARSE_ERROR, e);
		}
		return document;
	}


	/**
	 * @param valueMap
	 * @param key 
	 * @return Collection<String>
	 */

	private static Collection<String> getCommaSeparatedListAsSet(Map<String, String> valueMap, String key) {
		// Wrapping the split result in a HashSet loses the order and collapses duplicate ids; an
		// absent value gives an empty set.
		String[] values = getCommaSeparatedListAsArray(valueMap, key);
		return new HashSet<String>(Arrays.asList(values));
	}


	/**
	 * @param template
	 * @param curTime
	 * @param curMilliSeconds
	 * @return KLMKey 
	 * 
	 * @see KLMKey
	 * @see KLMKeyTemplate
	 */

	private static KLMKey fillInWithKeyTemplate(KLMKeyTemplate template, Date curTime, long curMilliSeconds) {
		// Follows the same date and state rules as fillInWithCertTemplate and also copies
		// algorithm and key size from the template.
		KLMKey retKey = new KLMKey();
		int activate = template.getActivationDays();
		int deactivate = activate + template.getRetirementDays();
		Date activation = null;
		Date deactivation = null;
		if (activate > 0) {
			activation = new Date(curMilliSeconds + activate * 24 * 60 * 60 * 1000L);
			
		} else {
			activation = curTime;
		}
		if (deactivate > 0) {
			deactivation = new Date(curMilliSeconds + deactivate * 24 * 60 * 60 * 1000L);			
		}
		String alg = template.getKeyAlg();
		int keysize = template.getKeysize();
		if (activate > 0) {
			retKey.setState(KeyState.PREACTIVE);
		} else {
			retKey.setState(KeyState.ACTIVE);
		}
		retKey.setActivationDate(activation);
		retKey.setAlgorithm(alg);
		retKey.setInitialDate(curTime);
		retKey.setLength(keysize);
		retKey.setDeactivationDate(deactivation);
		return retKey;
	}


	/**
	 * @param template 
	 * @param curTime
	 * @param curMilliSeconds
	 * @return KLMKey
	 * 
	 * @see KLMKeyTemplate
	 * @see KLMKey
	 */

	private static KLMKey fillInWithSecretKeyTemplate(KLMKeyTemplate template, Date curTime, long curMilliSeconds) {
		// Builds the same key as fillInWithKeyTemplate and also copies the key type, which
		// fillInWithKeyTemplate leaves unset.
		if (debug == null){
			debug = KMSDebug.getInstance();
		}

		
		KLMKey retKey = new KLMKey();
		int activate = template.getActivationDays();
		int deactivate = activate + template.getRetirementDays();
		Date activation = null;
		Date deactivation = null;
		if (activate > 0) {
			activation = new Date(curMilliSeconds + activate * 24 * 60 * 60 * 1000L);

		} else {
			activation = curTime;
		}
		if (deactivate > 0) {
			deactivation = new Date(curMilliSeconds + deactivate * 24 * 60 * 60 * 1000L);
		}
		String alg = template.getKeyAlg();
		int keysize = template.getKeysize();
		if (activate > 0) {
			retKey.setState(KeyState.PREACTIVE);
		} else {
			retKey.setState(KeyState.ACTIVE);
		}
		retKey.setActivationDate(activation);
		retKey.setAlgorithm(alg);
		retKey.setInitialDate(curTime);
		retKey.setLength(keysize);
		retKey.setDeactivationDate(deactivation);

		retKey.setType(template.getKeyType());
		if (debug == null){
			debug = KMSDebug.getInstance();
		}

		return retKey;
	}

    public static boolean backupFile( String strInputFile, String strBackupFile ) throws Exception
    {
    	// A missing source returns false without touching the backup path.
    	if (!(new File(strInputFile)).exists() )
        {
        	return false;
        }

        File outFile = new File(strBackupFile);
        // If the file does not exist, create one.
        if ( !outFile.exists() )
        {
            // Creates an empty file first; the FileOutputStream below creates or truncates the
            // file anyway, so any old backup content is replaced.
            FileWriter fw = new FileWriter(outFile);
            fw.close();
        }

        FileOutputStream fos = new FileOutputStream(outFile);

        FileInputStream fin = new FileInputStream(new File(strInputFile));
        // Copies raw bytes in 1024-byte chunks until read returns -1, so no character encoding is
        // involved.
        byte[] buf = new byte[1024];
        int cnt = 0;

        while ((cnt = fin.read(buf)) != -1) 
        {
        	if (cnt != -1)
        	{
        		fos.write(buf, 0, cnt);
        	}
        }
        fin.close();
        fos.flush();
        fos.close();
        return true;
    }

    /** 
     * Copy the file, converting it from one encoding to another; a null encoding means the platform default.
     * 
     * @param fromFile
     * @param fromEncoding the specified encoding for copying from 
     * @param toFile
     * @param toEncoding the specified encoding for copying to 
     * @return boolean 
     * @throws IOException
     */
    public static boolean copyFile(File fromFile, String fromEncoding, File toFile, String toEncoding) throws IOException {
        // A null source, a null target or a missing source returns false before any file is
        // opened.
        if (fromFile == null) {
            return false;
        }
        
        if (toFile == null) {
            return false;
        }

        if (!fromFile.exists()) {
            return false;
        }
        
        InputStream inStream = null;  
        OutputStream outStream = null;        
        try {
            inStream = new FileInputStream(fromFile);
            outStream = new FileOutputStream(toFile);
            
            Reader inReader = null;
            Writer outWriter = null;
            
            if (fromEncoding == null) {
                inReader = new InputStreamReader(new BufferedInputStream(inStream));
            } else {
                inReader = new InputStreamReader(new BufferedInputStream(inStream), fromEncoding);
            }
            if (toEncoding == null) {
                outWriter = new OutputStreamWriter(new BufferedOutputStream(outStream));
            } else {
                outWriter = new OutputStreamWriter(new BufferedOutputStream(outStream), toEncoding);
            }
            
            // Copies one character at a time through the decoding reader and encoding writer;
            // characters the target charset cannot represent are written as the encoder's
            // replacement.
            int readByte = -1;  
            while ((readByte=inReader.read()) != -1) {  
                outWriter.write(readByte);  
            }  
            // This flush is required: the finally block closes only the raw streams, so characters
            // still buffered in the writer or the BufferedOutputStream would otherwise be lost.
            outWriter.flush();
            
        } finally {
            // Close failures are ignored; an exception during copying still propagates after
            // cleanup, so true is returned only when the copy completed.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    //ignore the exception
                }
            }
        
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    //ignore the exception
                }
            }
        }
                
        return true;
    }

	public  MigrateUtil() {
		super();
	}
	private static void trace(Level level, String methodName, String methodLabel) {
		// Echoes the method name and label to the console, then sends the same pair to the debug
		// trace under strings[1].
		System.out.println(strings[0] + methodName + strings[2] + methodLabel);
		if (debug == null){
			debug = KMSDebug.getInstance();
		}
		debug.trace(strings[1], CLASS, methodName, methodLabel);
	}
	
	public static void checkFile(String parentDir, String path, int mode) throws MigrateConfigException {
		String methodName = strings[6];
		if (debug == null ){
			debug = KMSDebug.getInstance();
		}
		debug.entry(category, CLASS, methodName, new Object[] { parentDir, path });
		String finalPath = null;
		// A path that exists as given is used directly; otherwise it is resolved as parentDir +
		// separator + path, so "dir" and "x.props" give "dir/x.props" on a slash-separated system.
		// With a null parentDir a missing path throws.
		File file = new File(path);
		
		if (file.exists()) {
			finalPath = path;
		} else {
			if (parentDir != null) {
				finalPath = (new StringBuilder(String.valueOf(parentDir))).append(File.separator).append(path).toString();
				file = new File(finalPath);
			}
			if (!file.exists()) {
				throw new MigrateConfigException((new StringBuilder(String.valueOf(path))).append(" ").append(s_pr.getString(strings[7])).toString());	
			}
		}
		
		// Permission messages report the path argument, not the resolved one; modes other than
		// READWRITE_PERMISSION and READ_PERMISSION skip both checks.
		if ( mode == MigrateUtil.READWRITE_PERMISSION &&
			!(file.canRead() && file.canWrite()) ) {
			throw new MigrateConfigException(s_pr.getFormattedString(strings[9], new Object[] { path }));
		}
		
		if (mode == MigrateUtil.READ_PERMISSION &&
			!file.canRead() ) {
			throw new MigrateConfigException(s_pr.getFormattedString(strings[9], new Object[] { path }));
		}
	}
	

	public static FileInputStream getInputStream(String parentDir, String path) throws MigrateConfigException, Exception {
		String methodName = strings[6];
		// Resolves the path with the same rules as checkFile but without permission checks, then
		// opens it, so the caller must close the stream; debug is used here without a null check.
		debug.entry(category, CLASS, methodName, new Object[] { parentDir, path });
		String finalPath = null;
		File file = new File(path);
		
		if (file.exists()) {
			finalPath = path;
		} else {
			if (parentDir != null) {
				finalPath = (new StringBuilder(String.valueOf(parentDir))).append(File.separator).append(path).toString();
				file = new File(finalPath);
			}
			
			if (!file.exists()) {
				throw new MigrateConfigException((new StringBuilder(String.valueOf(path))).append(" ").append(s_pr.getString(strings[7])).toString());				
			}
		}
		
		//throws FileNotFoundException 
		//This should never happen
		return new FileInputStream(finalPath);
	}

	public static String getFullPath(String parentDir, String path) throws MigrateConfigException, Exception {
		String methodName = strings[26];
		// Same resolution as getInputStream, returning the resolved path; the trace fires only
		// when the path is not found as given, and exit records the result.
		debug.entry(category, CLASS, methodName, new Object[] { parentDir, path });
		String finalPath = null;
		File file = new File(path);
		
		if (file.exists()) {
			finalPath = path;
		} else {
			debug.trace(category, CLASS, methodName, strings[25]);
			if (parentDir != null) {
				finalPath = (new StringBuilder(String.valueOf(parentDir))).append(File.separator).append(path).toString();
				file = new File(finalPath);
			}
				
			if (!file.exists()) {
				throw new MigrateConfigException((new StringBuilder(String.valueOf(path))).append(" ").append(s_pr.getString(strings[7])).toString());				
			}
		}

		debug.exit(category, CLASS, methodName, finalPath);
		return finalPath;
	}
	
	public static String getAlternateEKMPropertiesFile() throws Exception {
		// Joins the configuration directory and a fixed file name; the file is not checked for
		// existence.
		return TKLMUtil.getConfigLocation() + File.separator + strings[3];
	}
	
	public static KLMUITemplate readKeyStoreTemplate( String keystore_type ) throws Exception
	{
		Object obj = null;
    	// The stored template name is strings[33] followed by keystore_type; the cast below holds
    	// only when that template's type resolves to 2.
    	final String templateName =  strings[33] + keystore_type;
    	KLMTemplate template = createTemplate( TemplateMetaDataEntity.getInstance().searchByName( templateName ));
    	return (KLMUITemplate) template;
	}

	public static String readDefaultKeyStoreName() {
		String public_name = null;
		// Any failure, including a missing template or a failed cast, falls back to strings[27].
		try {
			KLMUITemplate templ = readKeyStoreTemplate( strings[29] );
			public_name = templ.getDefault(strings[28]);
		}
		catch (Exception ex) {
			public_name = strings[27];
		}
		return public_name;
	}
		
	
	public static void openMigrateLog(String migrateLog) {
		// Opens the log in append mode on the first call only; later calls keep the existing
		// writer, and because closeMigrateLog does not reset the field, a call after closing does
		// not reopen it.
		if (migrateOut == null) {
			try {
				migrateOut = new BufferedWriter(new FileWriter(migrateLog,true));
			} catch (IOException e) {
				// A failed open leaves migrateOut null and only prints the error.
				System.out.println(strings[36] + e.getMessage()) ;;
			}
		}
	}

	public static void writeMigrateLog(String msg) {
		// Needs openMigrateLog to have set migrateOut. Each message is echoed to the console,
		// written with a newline and flushed at once, so the file holds every message written so
		// far.
		System.out.println(msg);
		try {
			migrateOut.write(msg + "\n");
			migrateOut.flush();
		} catch (IOException e) {
            System.out.println(strings[14] + e.getMessage());
		}

	}

	public static void writeMigrateExLog(String msg) {
		// Like writeMigrateLog but without the console echo; if the write fails, the message
		// itself is printed after strings[14].
		try {
			migrateOut.write(msg + "\n");
			migrateOut.flush();
		} catch (IOException e) {
			System.out.println(strings[14] + msg) ;
		}
	}

	public static void closeMigrateLog() throws KLMException {
		try {
			// Close failures are ignored, and the field keeps the closed writer.
			migrateOut.close();
		} catch (IOException e) {
		}
	}
	
	public static String KeyToKMIPAlgorithm(String key) {
		String newKey;
		
		// Maps exactly one algorithm name, strings[16], to the TRIPLE_DES enum name, with
		// case-sensitive matching; any other value, including null, is returned unchanged.
		newKey = key;
		
		if (newKey != null && newKey.equals(strings[16])) 
			newKey = AlgorithmType.TRIPLE_DES.name();
		
		return newKey;
	}
 
 	/**
 	 * Shared debug tracer set when the class is initialized; several methods fetch it again if it
 	 * is still null.
 	 */
 	private static KMSDebug debug = KMSDebug.getInstance();
 	
// Private variable section  
 	
 	private static final String CLASS = KeyStoreMigrate.class.getName();
 	
 	/**
 	 * Message and label table filled by the static initializer; it is final and assigned there
 	 * before this declaration, which Java allows for a plain assignment.
 	 */
 	private static final String strings[];

}
