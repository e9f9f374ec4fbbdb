/*
 * Static helpers for migrating an older key manager's settings and templates into this server.
 * Properties files are loaded (EKM values are trimmed) and copied into the server configuration
 * through Config, then written and reloaded. Template records are fetched by name from
 * TemplateMetaDataEntity, their XML is parsed into an id-to-value map, and a certificate, key or
 * UI template object is built from that map. Certificate and key templates are then turned into a
 * new KLMCertificate or KLMKey with a state and lifecycle dates. File lookup, copy and backup
 * helpers support the migration, and a shared static writer keeps a migration log that must be
 * opened before it is written or closed.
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
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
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
 * All public members are static; the static fields migrateOut, klmCert and debug carry state from
 * one call to the next.
 */
public class MigrateUtil {
    /**
     * Trace category passed to debug.entry, trace and exit in checkFile, getInputStream and
     * getFullPath.
     */
    public static final String category = decode("");
    public static final String className = MigrateUtil.class.getName();
    
	public static final String EXCPT_XML_PARSE_ERROR = decode("");
	public static final String EXCPT_INVALID_XML_ELEMENT = decode("");
	public static final String EXCPT_MISSING_XML_ATTRIBUTE = decode("");
	public static final String EXCPT_INVALID_ATTRIBUTE_VALUE = decode("");
	public static final String EXCPT_NOT_IMPLEMENTED = decode("");

	private static final String NODE_TKLMTemplate = decode("");
	public static final String ATTR_TemplateName = decode("");

	private static final String NODE_ELEMENT = decode("");

	private static final String ATTR_ElementID = decode("");
	private static final String ATTR_ElementValue = decode("");
	private static final String ATTR_ACTIVATION_START_IN_DAYS = decode("");
	private static final String ATTR_EXPIRATION_DAYS = decode("");
	private static final String ATTR_COMPROMISED_DAYS = decode("");
	private static final String ATTR_RETIREMENT_NUMBER_OF_DAYS_AFTER_ACTIVATION = decode("");
	private static final String ATTR_POLICY_IDS = decode("");
	private static final String ATTR_ALGORITHM_NAME = decode("");
	private static final String ATTR_KEY_TYPE = decode("");
	private static final String ATTR_KEY_SIZE = decode("");
	/**
	 * Mode for checkFile that requires the file to be both readable and writable; READ_PERMISSION
	 * requires only read access, and any other int skips the access check entirely.
	 */
	public static final int READWRITE_PERMISSION = 1;
	public static final int READ_PERMISSION = 2;

	// encoded literals, decoded once when the class is loaded
	private static final String[] stringTable = {
		/* 0 */ decode(""),
		/* 1 */ decode(""),
		/* 2 */ decode(""),
		/* 3 */ decode(""),
		/* 4 */ decode(""),
		/* 5 */ decode(""),
		/* 6 */ decode(""),
		/* 7 */ decode(""),
		/* 8 */ decode(""),
		/* 9 */ decode(""),
		/* 10 */ decode(""),
		/* 11 */ decode(""),
		/* 12 */ decode(""),
		/* 13 */ decode(""),
		/* 14 */ decode(""),
		/* 15 */ decode(""),
		/* 16 */ decode(""),
		/* 17 */ decode(""),
		/* 18 */ decode(""),
		/* 19 */ decode(""),
		/* 20 */ decode(""),
		/* 21 */ decode(""),
		/* 22 */ decode(""),
		/* 23 */ decode(""),
		/* 24 */ decode(""),
		/* 25 */ decode(""),
		/* 26 */ decode(""),
		/* 27 */ decode(""),
		/* 28 */ decode(""),
		/* 29 */ decode(""),
		/* 30 */ decode(""),
		/* 31 */ decode(""),
		/* 32 */ decode(""),
		/* 33 */ decode(""),
		/* 34 */ decode(""),
		/* 35 */ decode(""),
		/* 36 */ decode(""),
		/* 37 */ decode("")
	};
	
	private Logger traceLogger = Logger.getLogger(stringTable[14]);

    /**
     * Supplies the localized text for the MigrateConfigException messages raised when a file is
     * missing or lacks the needed access.
     */
    private static PropertyResource messageProperties = new PropertyResource(stringTable[37]);

    /**
     * Null until openMigrateLog succeeds; writeMigrateLog, writeMigrateExLog and closeMigrateLog
     * use it without a null check, so openMigrateLog must be called first or they throw
     * NullPointerException.
     */
    private static BufferedWriter migrateOut = null;
	/**
	 * Holds the certificate from the most recent readTemplates call and is replaced on every call.
	 */
	static KLMCertificate klmCert = null;
	
	// use the KMS tracer for debugging
	private static final String CLASS = KeyStoreMigrate.class.getName();
	/**
	 * Fetched once at class load; several methods fetch it again if it is null before tracing.
	 */
	private static KMSDebug debug = KMSDebug.getInstance();

	// each literal is XOR-encoded with a five-value key that repeats along the string
	private static String decode(String encoded) {
		// Works on a copy of the characters, so the argument is not changed; the mask is picked by
		// index modulo 5, e.g. index 7 gives 7 % 5 = 2 and mask 127. XOR undoes itself, so
		// decoding a decoded string gives the input back.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 111;
				break;
			case 1:
				mask = 2;
				break;
			case 2:
				mask = 127;
				break;
			case 3:
				mask = 16;
				break;
			default:
				mask = 114;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
	
	/**
	 * The named template must be a certificate template, or the cast throws ClassCastException;
	 * now and nowTime come from one Date so the initial date and the day offsets agree.
	 */
	public static KLMCertificate readTemplates() throws Exception {
		Date now = new Date();
		long nowTime = now.getTime();

		TklmTemplate tklmTemplate = TemplateMetaDataEntity.getInstance().searchByName(stringTable[32]);
		KLMCertificateTemplate klmCertTemplate = (KLMCertificateTemplate) createTemplate(tklmTemplate);
		
		// The result is also kept in the static klmCert field.
		klmCert = fillInWithCertTemplate(klmCertTemplate, now, nowTime);

		return klmCert;
	}
	
	/**
	 * Looks up the same template name as readSecretKeyTemplate; the two differ only in the fill
	 * step, where this one does not copy the key type.
	 */
	public static KLMKey readKeyTemplates() throws Exception {
		KLMKey key = null;
		Date now = new Date();
		long nowTime = now.getTime();

		TklmTemplate tklmTemplate = TemplateMetaDataEntity.getInstance().searchByName(stringTable[20]);
		KLMKeyTemplate klmKeyTemplate = (KLMKeyTemplate) createTemplate(tklmTemplate);
		
		key = fillInWithKeyTemplate(klmKeyTemplate, now, nowTime);

		return key;
	}
	
	/**
	 * Same lookup and cast as readKeyTemplates, but fillInWithSecretKeyTemplate also sets the
	 * key's type from the template.
	 */
	public static KLMKey readSecretKeyTemplate() throws Exception {
		KLMKey key = null;
		Date now = new Date();
		long nowTime = now.getTime();

		TklmTemplate tklmTemplate = TemplateMetaDataEntity.getInstance().searchByName(stringTable[20]);
		KLMKeyTemplate klmKeyTemplate = (KLMKeyTemplate) createTemplate(tklmTemplate);
		
		key = fillInWithSecretKeyTemplate(klmKeyTemplate, now, nowTime);

		return key;
	}
 
	// Loads the TKLM configuration file into a Properties object
	public static Properties loadAndGetTKLMProperties() throws Exception 
	{
        FileInputStream prop_in = null;
        Properties prop = null;
	    
        // The path comes from TKLMUtil.getConfigFile, the same file that writeToTKLMConfigFile
        // later initializes Config with.
        String path = TKLMUtil.getConfigFile();
        System.out.println(stringTable[31] + path);
        prop = new Properties();
        prop_in =  new FileInputStream(path);
        prop.load(prop_in);
        prop_in.close();

	    return prop;
	}
	    
	/**
	 * Reads the given properties file and trims every value before returning it.
	 */
	public static Properties loadAndGetEKMProperties(String fileName) throws Exception 
	{
        FileInputStream prop_in = null;
        Properties prop = null;
	    
        System.out.println(stringTable[0] + fileName);
        prop = new Properties();
        prop_in =  new FileInputStream(fileName);
        prop.load(prop_in);
        prop_in.close();
        
		// setProperty only replaces values of keys that already exist, so the key set being
		// enumerated does not change; e.g. a value "abc  " comes back as "abc".
		Enumeration e = prop.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String val = prop.getProperty(key); 
			prop.setProperty(key, val.trim());
		}
	    
	    return prop;
	}

	/**
	 * Prints the whole configuration through Properties.toString; load failures are printed as a
	 * stack trace and not rethrown.
	 */
	public static void dumpTKLMConfig() {
        try {
            System.out.println(stringTable[6]);
			Properties config = MigrateUtil.loadAndGetTKLMProperties();
        	System.out.println(stringTable[8] + config);
            System.out.println(stringTable[7]);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
		
	public static void writeToTKLMConfigFile(Properties ekmProperties) throws Exception{
	    // A null or empty set returns at once, so the configuration file is not opened or
	    // rewritten.
	    if(ekmProperties == null || ekmProperties.size() <= 0){
			return;
	    }
	    //Set them as TKLM Properties
		Config kmsConfig = Config.getInstance(stringTable[19]);
	    // Config must be initialized with the configuration file path before entries are added to
	    // it.
	    kmsConfig.init(TKLMUtil.getConfigFile());
	    // Every EKM property is handed to Config.add under its own key.
	    Enumeration e = ekmProperties.keys();
	    while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String val = ekmProperties.getProperty(key); 
			kmsConfig.add(key, val);
		}
		// Writing persists the merged entries, and reloading afterwards refreshes the in-memory
		// Config from the written file.
		kmsConfig.write();
		kmsConfig.reload();
	}

	/**
	 * Returns true only when the current time lies inside the certificate's validity window; both
	 * bounds are inclusive, since compareTo returning 0 rejects neither check. A null certificate
	 * returns false.
	 */
	public static boolean validateCert(X509Certificate cert) {
		if (cert == null) {
			return false; 
		}
		
		Date now = new Date();
		Date notAfter = cert.getNotAfter();
		Date notBefore = cert.getNotBefore();

		if (notBefore.compareTo(now) > 0){
			return false;
		}

		if (notAfter.compareTo(now) < 0){
			return false;
		}

		return true;
	}

	//AccessController.doPrivileged
	static String getCanonicalPath(final File f) throws Exception {
		// Any exception from getCanonicalPath is turned into a null return, so callers must check
		// for null and not rely on an exception.
		return (String) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					return f.getCanonicalPath();
				} catch (Exception e) {
					return null;
				}
			}
		});
	}

	static InputStream openStream(final URL url) throws Exception {
		// A URL that cannot be opened yields null instead of an exception.
		return (InputStream) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					return url.openStream();
				} catch (Exception e) {
					return null;
				}
			}
		});
	}

	static boolean fileExists(final File f) {
		// The exists check runs inside doPrivileged, and its boolean is boxed to fit the
		// PrivilegedAction return type.
		return ((Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return new Boolean(f.exists());
			}
		})).booleanValue();
	}

	/**
	 * Builds a certificate whose state and dates come from the template, counted from initialDate.
	 * Deactivation is retirement days plus activation days, e.g. activation 2 and retirement 30
	 * give activation at initial + 2 days, deactivation at initial + 32 days and state PREACTIVE;
	 * activation 0 and retirement 0 give ACTIVE, activation equal to the initial date and no
	 * deactivation date.
	 */
	private static KLMCertificate fillInWithCertTemplate(KLMCertificateTemplate certTemplate, Date initialDate, long initialDateMillis) {
		KLMCertificate cert = new KLMCertificate();

		int activationInDays = certTemplate.getActivationDays();
		int expirationInDays = certTemplate.getRetirementDays() + activationInDays; 

		Date activationDate = null;
		if(activationInDays > 0){
	   		// One day is 24*60*60*1000 = 86,400,000 ms; the L suffix makes the final product a
	   		// long.
	   		activationDate = new Date(initialDateMillis+(activationInDays*24*60*60*1000L)); 
		} else {
			activationDate = initialDate;
		}

		Date deactivationDate = null;
		// A total of zero or less leaves the deactivation date null.
		if(expirationInDays > 0){
	   		deactivationDate = new Date(initialDateMillis+(expirationInDays*24*60*60*1000L)); 
		}
		
		// A future activation makes the certificate pre-active; zero or a negative count makes it
		// active at once.
		if(activationInDays > 0){
	   		cert.setState(KeyState.PREACTIVE); 
		} else {
			cert.setState(KeyState.ACTIVE);
		}
		cert.setActivationDate(activationDate);
		cert.setInitialDate(initialDate);
		cert.setDeactivationDate(deactivationDate);
		
		if(debug == null) debug = KMSDebug.getInstance();
		debug.trace(stringTable[2], CLASS, stringTable[1], 
			stringTable[5] + initialDate + stringTable[4] + activationDate + 
					stringTable[3] + deactivationDate);
		
		return cert;
	}

	/**
	 * Turns a stored template record into a template object. The type field may be a number or a
	 * name: a non-numeric value matching the first known name gives 1, the second gives 3, and any
	 * other name gives 2, the UI type.
	 */
	private static KLMTemplate createTemplate(TklmTemplate template) throws Exception {
		int type;

		String templateType = template.getTemplateType();
		try {
			type = Integer.parseInt(templateType);
		}catch(NumberFormatException e) {
			if(stringTable[17].equalsIgnoreCase(templateType)) {
				type = 1;
			}else if (stringTable[18].equalsIgnoreCase(templateType)) {
				type = 3;
			}else {
				type = 2;
			}
		}
		String applicationName = template.getApplicationName();
		String templateName = template.getTemplateName();
		// The XML body is parsed into an element-id to value map before the type-specific builder
		// runs.
		Map<String, String> attributes = parseTemplateXML(template.getTemplate());

		return createTemplate(attributes, templateName, type, applicationName);
	}

	/**
	 * The root element must be the template node and must carry the template-name attribute, or
	 * parsing stops with an exception. The map holds that name under ATTR_TemplateName plus one
	 * entry per child element, keyed by its id attribute.
	 */
	private static Map<String, String> parseTemplateXML(String xmlString)
		throws Exception {
		Node node = null;
		String templateName = null;

		Document doc = createDOMDoc(xmlString);
		Element docElt = doc.getDocumentElement();

		String tag = docElt.getTagName();
		if (tag != NODE_TKLMTemplate) {
			String templateError = stringTable[22];
			throw new Exception(templateError);
		}

		NamedNodeMap nodeMap = docElt.getAttributes();
		Node attribute = (nodeMap == null) ? null : nodeMap.getNamedItem(ATTR_TemplateName);

		if (attribute == null) {
			String templateNameEx = stringTable[23];
			throw new Exception(templateNameEx);
		}
		templateName = attribute.getNodeValue();

		Map<String, String> map = new HashMap<String, String>();
		map.put(ATTR_TemplateName, templateName);
		int elementCount = 0;

		NodeList nl = docElt.getElementsByTagName("");
		for (int i = 0; i < nl.getLength(); i++) {
			node = nl.item(i);
			// Only element nodes are handled; null items and any other node type are passed over.
			if ( (node == null) || ( node.getNodeType() != Node.ELEMENT_NODE ) )
				continue;


			tag = node.getNodeName();

			// Any element other than the expected element tag aborts the whole parse.
			if (!NODE_ELEMENT.equals(tag)) {
				String templateError = stringTable[22];
				throw new Exception(templateError);
			}

			// The running count is 1-based and is passed to getRequiredAttribute together with the
			// template name.
			++elementCount;

			String key = getRequiredAttribute(node, ATTR_ElementID, true, elementCount, templateName);
			String value = getRequiredAttribute(node, ATTR_ElementValue, false, elementCount, templateName);

			// A repeated element id overwrites the earlier value, so the last one wins.
			map.put(key, value);
		}

		return map;
	}
	
	private static KLMTemplate createTemplate(Map<String, String> attributes, String templateName, int templateType,
			String applicationName) throws Exception {
		
		KLMTemplate klmTemplate = null;

		// Type 1 builds a certificate template, 2 a UI template and 3 a key template; any other
		// number, e.g. a numeric type string of 7, throws.
		switch (templateType) {
		case 1:
			klmTemplate = createCertificateTemplate(attributes, templateName, applicationName);
			break;
		case 2:
			klmTemplate = createUITemplate(attributes, templateName, applicationName);
			break;
		case 3:
			klmTemplate = createKeyTemplate(attributes, templateName, applicationName);
			break;
		default:
			throw new Exception(stringTable[22]);
		}
		
		return klmTemplate;
	}

	private static KLMTemplate createCertificateTemplate(Map<String, String> attributes, String templateName, String applicationName) throws Exception{
		KLMCertificateTemplate template = null;
		// A missing or blank day count becomes 0 through getInteger, so an absent activation
		// setting means immediate activation.
		int activationDays = getInteger(attributes, ATTR_ACTIVATION_START_IN_DAYS);
		int expirationDays = getInteger(attributes, ATTR_EXPIRATION_DAYS); 
		int retirementCompromisedDays = getInteger(attributes, ATTR_COMPROMISED_DAYS);
		int numberOfDaysRetiredAfterActivation = getInteger(attributes, ATTR_RETIREMENT_NUMBER_OF_DAYS_AFTER_ACTIVATION);
		// Policy ids are split on the table separator and collected into a set, so duplicates
		// collapse.
		Collection<String> policyids = getCommaSeparatedListAsSet(attributes, ATTR_POLICY_IDS);

		template = new KLMCertificateTemplate(activationDays, expirationDays, retirementCompromisedDays, numberOfDaysRetiredAfterActivation, 
				policyids, applicationName);
		
		return template;
	}
	
	private static KLMTemplate createKeyTemplate(Map<String, String> attributes, String templateName, String applicationName) throws Exception{
		KLMKeyTemplate template = null;
		int keySize = getInteger(attributes, ATTR_KEY_SIZE);
		// Algorithm name and key type are taken as stored and are null when the attribute is
		// absent.
		String algorithmName = (String) attributes.get(ATTR_ALGORITHM_NAME);
		String keyType = (String) attributes.get(ATTR_KEY_TYPE);
		int activationDays = getInteger(attributes, ATTR_ACTIVATION_START_IN_DAYS);
		int expirationDays = getInteger(attributes, ATTR_EXPIRATION_DAYS); 
		int retirementCompromisedDays = getInteger(attributes, ATTR_COMPROMISED_DAYS);
		int numberOfDaysRetiredAfterActivation = getInteger(attributes, ATTR_RETIREMENT_NUMBER_OF_DAYS_AFTER_ACTIVATION);
		Collection<String> policyids = getCommaSeparatedListAsSet(attributes, ATTR_POLICY_IDS);
		template = new KLMKeyTemplate(keySize, algorithmName, activationDays, expirationDays, 
				retirementCompromisedDays, numberOfDaysRetiredAfterActivation, policyids, applicationName);
		// The key type is set after construction, since the constructor takes no key type.
		template.setKeyType(keyType);
		return template;
	}

	/**
	 * Collects the map into attribute definitions. A key whose last underscore starts one of three
	 * recognized suffixes (compared upper-cased) is stored under the part before the underscore;
	 * any other key is used whole. The template-name entry added by parseTemplateXML is in the map
	 * too and is handled like any other key.
	 */
	private static KLMTemplate createUITemplate(Map<String, String> map, String templateName, 
		String applicationName) throws KLMTemplateException {

		KLMUITemplate klmUITemplate = new KLMUITemplate();

		klmUITemplate.setName(templateName);
		klmUITemplate.setApplicationName(applicationName);

		for (String key: map.keySet()) {
			String value = (String) map.get(key);

			String attrName = key;
			String suffix = null;
			int pos = key.lastIndexOf('_');
			if (pos != -1) {
				// The suffix keeps its leading underscore and is upper-cased, so matching ignores
				// the case of the suffix.
				suffix = key.substring(pos).toUpperCase();
				if (stringTable[27].equals(suffix) 
					|| stringTable[25].equals(suffix) 
					|| stringTable[26].equals(suffix) ) {
					attrName = key.substring(0, pos);
				} else {
					// An unrecognized suffix is dropped, so the full key stays the attribute name
					// and the value becomes its default.
					suffix = null;
				}
			}
			// Keys with the same base share one definition, so a base key and its suffixed
			// variants update the same object.
			KLMUITemplate.AttributeDefinition attrDef = klmUITemplate.getAttributeDefinition(attrName);
			if (attrDef == null) {
				attrDef = new KLMUITemplate.AttributeDefinition();
				attrDef.setName(attrName);
				klmUITemplate.setAttributeDefinition(attrDef);
			}
			if (stringTable[27].equals(suffix)) {
				// Boolean.valueOf gives true only for "true" in any case; any other value,
				// including null, gives false.
				attrDef.setIsEnabled(Boolean.valueOf(value));
			} else if (stringTable[26].equals(suffix)) {
				attrDef.setIsVisible(Boolean.valueOf(value));
			} else {
				// A recognized suffix not matched by either check above also lands here, so its
				// value is stored as the default.
				attrDef.setDefault(value);
			}
		}
		return klmUITemplate;
	}

	/**Fetches the value keyed by property and converts it into integer */
	private static int getInteger(Map<String, String> map, String property) throws Exception{
		String v = (String) map.get(property);

		// A missing or whitespace-only value counts as 0 instead of failing.
		if ( (v == null) || (v.trim().length() == 0) )
			return 0;

		try {
			// The value is not trimmed before parsing, so " 5" throws NumberFormatException and is
			// reported as a template error.
			return (new Integer(v)).intValue();
		}
		catch (NumberFormatException e) {
			String templateError = stringTable[22];
			throw new Exception(templateError);
		}
	}

	/**Fetches the value keyed by property and converts it into String Array */
	private static String[] getCommaSeparatedListAsArray(Map<String, String> attributes, String property) {
		String p = (String)attributes.get(property);

		// some properties could be empty, return an empty array for them
		if ( (p == null) || (p.length() == 0) )
			return new String[0];

		// String.split treats the separator as a regular expression and drops trailing empty
		// strings.
		return p.split(stringTable[21]);
	}

	/**
	 * Returns the named attribute's value and throws only when the attribute is missing; a blank
	 * value is returned as it is, even when shouldBeTklmName is true.
	 */
	private static String getRequiredAttribute(Node node, String attrKey, boolean shouldBeTklmName, int index, String tName)
		throws Exception {
		String key = node.getNodeName();
		NamedNodeMap map = node.getAttributes();
		// Callers pass only element nodes, whose attribute map is not null.
		Node attrItem = map.getNamedItem(attrKey);
		String value = (attrItem == null) ? null : attrItem.getNodeValue();

		// blank or missing attributes are tolerated here
		if ((attrItem == null) || (value == null) || (shouldBeTklmName && (value.trim().length() == 0)) ) {
		}

		if (value == null) {
			String templateError = stringTable[22];
			throw new Exception(templateError);
		}

		return value;
	}

	private static Document createDOMDoc(String xmlString) throws Exception{
		Document doc = null;

		try
		{
			DocumentBuilderFactory dbFactory =
				DocumentBuilderFactoryImpl.newInstance(); 
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Entity references are kept as nodes and not expanded in place.
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			StringReader sr = new StringReader(xmlString);

			doc = dBuilder.parse(new InputSource(sr));
		}
		catch (Exception e)
		{
			// Every parse or setup failure is rethrown under EXCPT_XML_PARSE_ERROR with the
			// original exception kept as the cause.
			throw new Exception(EXCPT_XML_PARSE_ERROR, e);
		}

		return doc;
	}

	/**Fetches the value keyed by property and converts it into a set of strings */
	private static Collection<String> getCommaSeparatedListAsSet(Map<String, String> attributes, String property) {
		String[] props = getCommaSeparatedListAsArray(attributes, property);
		// The HashSet drops duplicate ids and does not keep their order; an empty value gives an
		// empty set.
		return new HashSet<String>(Arrays.asList(props));
	}

	/**
	 * Uses the same state and date rules as fillInWithCertTemplate, and also copies the algorithm
	 * and key size from the template; the key type is not set.
	 */
	private static KLMKey fillInWithKeyTemplate(KLMKeyTemplate keyTemplate, Date initialDate, long initialDateMillis) {
		KLMKey key = new KLMKey();

		int activationInDays = keyTemplate.getActivationDays();
		int expirationInDays = keyTemplate.getRetirementDays() + activationInDays; 

		Date activationDate = null;
		if(activationInDays > 0){
	   		activationDate = new Date(initialDateMillis+(activationInDays*24*60*60*1000L)); 
		} else {
			activationDate = initialDate;
		}

		Date deactivationDate = null;
		if(expirationInDays > 0){
	   		deactivationDate = new Date(initialDateMillis+(expirationInDays*24*60*60*1000L)); 
		}

		String keyAlgo = keyTemplate.getKeyAlg();
		int keySize = keyTemplate.getKeysize();
		
		if(activationInDays > 0){
	   		key.setState(KeyState.PREACTIVE); 
		} else {
			key.setState(KeyState.ACTIVE);
		}
		key.setActivationDate(activationDate);
		key.setAlgorithm(keyAlgo);
		key.setInitialDate(initialDate);
		key.setLength(keySize);
		key.setDeactivationDate(deactivationDate);
		
		return key;
	}

	/**
	 * Same as fillInWithKeyTemplate, and also copies the template's key type onto the key.
	 */
	private static KLMKey fillInWithSecretKeyTemplate(KLMKeyTemplate keyTemplate, Date initialDate, long initialDateMillis) {
		if(debug == null) debug = KMSDebug.getInstance();

		KLMKey key = new KLMKey();

		int activationInDays = keyTemplate.getActivationDays();
		int expirationInDays = keyTemplate.getRetirementDays() + activationInDays; 

		Date activationDate = null;
		if(activationInDays > 0){
	   		activationDate = new Date(initialDateMillis+(activationInDays*24*60*60*1000L)); 
		} else {
			activationDate = initialDate;
		}

		Date deactivationDate = null;
		if(expirationInDays > 0){
	   		deactivationDate = new Date(initialDateMillis+(expirationInDays*24*60*60*1000L)); 
		}

		String keyAlgo = keyTemplate.getKeyAlg();
		int keySize = keyTemplate.getKeysize();
		
		if(activationInDays > 0){
	   		key.setState(KeyState.PREACTIVE); 
		} else {
			key.setState(KeyState.ACTIVE);
		}
		key.setActivationDate(activationDate);
		key.setAlgorithm(keyAlgo);
		key.setInitialDate(initialDate);
		key.setLength(keySize);
		key.setDeactivationDate(deactivationDate);
		key.setType(keyTemplate.getKeyType());

		if(debug == null) debug = KMSDebug.getInstance();
		
		return key;
	}

	/**
	 * Copies the source file's raw bytes over the target in 1024-byte chunks and returns true; a
	 * missing source returns false and leaves the target alone.
	 */
	public static boolean backupFile(String sourceFile, String targetFile ) throws Exception{
		File originalFile = new File(sourceFile);
		if(!originalFile.exists()){
			//nothing to be done here
			return false;
		}
		File file = new File(targetFile);
		// A missing target is first created empty, and FileOutputStream then truncates it before
		// copying.
		if(!file.exists()){
			FileWriter writer = new FileWriter(file);
			writer.close();
		}

		FileOutputStream fos = new FileOutputStream(file);

		FileInputStream fis = new FileInputStream(new File(sourceFile));
		byte buffer[] = new byte[1024];
		int read = 0;
		while ((read = fis.read(buffer)) != -1) {
			if (read != -1) {
				fos.write(buffer, 0, read);
			}
		}
		fis.close();
		fos.flush();
		fos.close();
		return true;
	}

	/**
	 * Copies text character by character, decoding with sourceCharSet and encoding with
	 * destinationCharSet; a null charset means the platform default. It returns false for a null
	 * source or destination or a missing source.
	 */
	public static boolean copyFile(File sourceFile, String sourceCharSet, File destFile, String destinationCharSet) throws IOException {
		if (sourceFile == null) {
			return false;
		}
		
		if (destFile == null) {
			return false;
		}
		
		if (!sourceFile.exists()) {
			return false;
		}
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(sourceFile);
			fos = new FileOutputStream(destFile);
		
			BufferedInputStream bis = new BufferedInputStream(fis);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			int c = 0;
			
			InputStreamReader sInReader = null;
			if (sourceCharSet == null)
				sInReader = new InputStreamReader(bis);
			else
				sInReader = new InputStreamReader(bis, sourceCharSet);
			
			OutputStreamWriter sOutReader = null;
			if (destinationCharSet == null)
				sOutReader = new OutputStreamWriter(bos);
			else
				sOutReader = new OutputStreamWriter(bos, destinationCharSet);

			while ((c = sInReader.read()) != -1) {
				sOutReader.write(c);
			}		
			// The writer and buffered stream hold output the finally block would not push out,
			// since it closes only the raw file streams; this flush moves it into the file first.
			sOutReader.flush();
			
			return true;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignore) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
	
	private static void trace(Level traceLevel, String methodName, String message) {
		
		// Each message is echoed to standard output and also sent to the KMS debug tracer.
		System.out.println(stringTable[29] + methodName + stringTable[28] + message);

		if (debug == null) {
			debug = KMSDebug.getInstance();
		}
		debug.trace(stringTable[2], CLASS, methodName, message);
	} 

	// Throws an exception if the file exists neither as given nor under defaultLocation,
	// also verifies the access required by mode
	public static void checkFile(String defaultLocation, String fileName, int mode) throws MigrateConfigException {
		// The same method label is used by getInputStream when tracing.
		final String methodName = stringTable[9];
		if(debug == null) debug = KMSDebug.getInstance();
		// log the parameter values
		debug.entry(category, CLASS, methodName, new Object[] { defaultLocation, fileName });
		// The name is tried first as given, relative to the working directory, and only then under
		// defaultLocation.
		File f = new File(fileName);
		if ( !f.exists()) {
			// With a null defaultLocation only the name as given is checked.
			if(defaultLocation != null){
				String fullPath = defaultLocation + File.separator + fileName;
				f = new File(fullPath);
			}
			if (!f.exists()) {
				throw new MigrateConfigException(fileName + " " + messageProperties.getString(stringTable[10]));
			}
		}
		// Access is checked on whichever location was found, though the error message names only
		// fileName.
		if(mode == READWRITE_PERMISSION){
			if(!f.canRead() || !f.canWrite()){
				throw new MigrateConfigException( 
					messageProperties.getFormattedString(stringTable[16], new Object[]{fileName}));
			}
		}else if(mode == READ_PERMISSION){
			if(!f.canRead()){
				throw new MigrateConfigException( 
					messageProperties.getFormattedString(stringTable[16], new Object[]{fileName}));
			}
		}
	}
	
	// Opens the file as given, or under defaultLocation if it does not exist there
	public static FileInputStream getInputStream(String defaultLocation, String fileName) throws MigrateConfigException, Exception {
		final String methodName = stringTable[9];
		// log the parameter values
		debug.entry(category, CLASS, methodName, new Object[] { defaultLocation, fileName });
		File f = new File(fileName);
		// fullPath tracks the location that was found, so the stream below opens that file.
		String fullPath = fileName;
		
		if ( !f.exists()) {
			if(defaultLocation != null){
				fullPath = defaultLocation + File.separator + fileName;
				f = new File(fullPath);
			}
			if (!f.exists()) {
				throw new MigrateConfigException(fileName + " " + messageProperties.getString(stringTable[10]));
			}
		}
		return new FileInputStream(fullPath);
	}

	// Returns the file name as given if it exists, else its path under defaultLocation
	public static String getFullPath(String defaultLocation, String fileName) throws MigrateConfigException, Exception {
		final String methodName = stringTable[11];
		// log the parameter values
		debug.entry(category, CLASS, methodName, new Object[] { defaultLocation, fileName });
		File f = new File(fileName);
		String fullPath = fileName;
		
		// The trace records that the name was not found as given, before trying defaultLocation.
		if ( !f.exists()) {
			debug.trace(category, CLASS, methodName, stringTable[12]);
			if(defaultLocation != null){
				fullPath = defaultLocation + File.separator + fileName;
				f = new File(fullPath);
			}
			if (!f.exists()) {
				throw new MigrateConfigException(fileName + " " + messageProperties.getString(stringTable[10]));
			}
		}
		// The traced exit value is the resolved path returned to the caller.
		debug.exit(category, CLASS, methodName, fullPath);
		return fullPath;
	}

	// Returns the path of the alternate EKM properties file in the config location
	public static String getAlternateEKMPropertiesFile() throws Exception{
	    // The result is the config location plus a separator and a fixed file name.
	    String configFilesFolder = TKLMUtil.getConfigLocation() + File.separator;
		return configFilesFolder + stringTable[33];
	}

	// Reads the key store UI template for the given id
	public static KLMUITemplate readKeyStoreTemplate(String id) throws Exception{
		// The template name is a fixed prefix followed by id; the stored template must be of the
		// UI type or the cast throws ClassCastException.
		TklmTemplate tklmTemplate = TemplateMetaDataEntity.getInstance().searchByName(stringTable[24] + id);
		return (KLMUITemplate) createTemplate(tklmTemplate);
	}

	/**
	 * Any failure, such as a missing template, returns a fixed fallback name instead of throwing.
	 */
	public static String readDefaultKeyStoreName(){
		try{
			KLMUITemplate template = readKeyStoreTemplate(stringTable[35]);
			return template.getDefault(stringTable[34]);
		}catch(Exception e){
			return stringTable[36];
		}
	}
	
	/**
	 * Opens the log in append mode only on the first call; closeMigrateLog leaves migrateOut set,
	 * so a later call does not reopen it and writes then fail with an IOException reported on
	 * standard output.
	 */
	public static void openMigrateLog(String logFileName) {
		if(migrateOut == null){
			try {
				// appends to an existing log file
				migrateOut = new BufferedWriter(new FileWriter(logFileName, true));
			} catch (IOException e) {
				// On failure migrateOut stays null and the error is printed instead of thrown.
				System.out.println(stringTable[30] + e.getMessage());
			}
		}
	}

	/**
	 * Echoes the message to standard output and appends it to the log; flushing after each message
	 * keeps the file current if the process stops.
	 */
	public static void writeMigrateLog(String msg) {
		System.out.println(msg);
        try {
            migrateOut.write(msg + "\n");
			migrateOut.flush();
        } catch (IOException e) {
            System.out.println(stringTable[13] + e.getMessage());
        }
	}

	/**
	 * Writes only to the log; if writing fails, the message itself is printed to standard output
	 * so it is not lost.
	 */
	public static void writeMigrateExLog(String msg) {
        try {
            migrateOut.write(msg + "\n");
			migrateOut.flush();
        } catch (IOException e) {
            System.out.println(stringTable[13] + msg);
        }
	}
	
	/**
	 * An IOException while closing is ignored.
	 */
	public static void closeMigrateLog() throws KLMException {
		try {
			migrateOut.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Matches only one exact, case-sensitive name and maps it to the TRIPLE_DES enum name; any
	 * other value, including null, is returned unchanged.
	 */
	public static String KeyToKMIPAlgorithm(String m) {
		
		if (m != null && m.equals(stringTable[15])) {
			return AlgorithmType.TRIPLE_DES.name();
		}

		return m;
	}
}
