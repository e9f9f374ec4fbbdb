/*
 * Holds the KMIP parser configuration for each protocol version. Defaults come from a
 * KMIPConfig.properties resource loaded once when the class loads, and init copies them into
 * static codec and transport limits. getInstance() creates the singleton by reflection, using the
 * class named by a system property or that resource. getInstance(version) maps 1.0 to the
 * singleton and 1.1 through 2.1 to version subclasses, which override the parser getters. Parsers
 * are cached per instance or built on each call, and are picked by comparing the version in a
 * ParsingContext with the parser's version.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.parser.KMIPAttributeParser;
import com.ibm.tklm.kmip.parser.KMIPBaseObjectParser;
import com.ibm.tklm.kmip.parser.KMIPBatchItemParser;
import com.ibm.tklm.kmip.parser.KMIPDefaultPayloadParser;
import com.ibm.tklm.kmip.parser.KMIPHeaderParser;
import com.ibm.tklm.kmip.parser.KMIPManagedObjectParser;
import com.ibm.tklm.kmip.parser.KMIPParser;
import com.ibm.tklm.kmip.parser.KMIPPayloadParserInterface;
import com.ibm.tklm.kmip.parser.KMIPVersionParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.transport.HttpTransport;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Versions with no entry in the map get no configuration; getInstance(version) rejects them with
 * code 8.
 */
public class KMIPConfig {

	protected static Logger logger = Logger.getLogger(KMIPConfig.class.getName());
	public static final String PAYLOAD_PARSING_CLASS= "com.ibm.tklm.kmip.parser.KMIPDefaultPayloadParser";
	public static final String BASE_OBJECT_PARSING_CLASS= "com.ibm.tklm.kmip.parser.KMIPBaseObjectParser";

	/**
	 * Returned by getLocalVersion, so contexts built by this base class carry version 1.0.
	 */
	public static final KMIPProtocolVersion VERSION_V10 = new KMIPProtocolVersion(Integer.valueOf(1),Integer.valueOf(0));

	public static final String KMIPCONFIGCLASS_KEY = "KMIPConfigClass";
	/**
	 * Static, so every init and every first getInstance() call rewrites it for all instances.
	 */
	protected static String configClassname = KMIPConfig.class.getName();

	/**
	 * The default singleton, also stored as the 1.0 entry of kmipConfigs; setDefaultLevel can swap
	 * it for another version's config.
	 */
	protected static KMIPConfig kmipConfig = null;
	/**
	 * Volatile so the double-checked build in getInstance(version) publishes a fully filled map;
	 * once set it is never replaced.
	 */
	static volatile HashMap<KMIPProtocolVersion, KMIPConfig> kmipConfigs = null;
	/**
	 * Starts at the default, but init overwrites it from properties.
	 */
	protected String payloadParsingClassname = PAYLOAD_PARSING_CLASS;
	/**
	 * Null until readConfigurationProperties runs. Subclass instances built directly in
	 * getInstance(version) skip init, so getBaseObjectParser falls back to the default name for
	 * them.
	 */
	protected String baseObjectParsingClassname;

	/**
	 * These parser and utility fields are lazy caches, so each config instance keeps its own
	 * parser objects.
	 */
	protected KMIPVersionParser versionParser;
	protected KMIPHeaderParser headerParser;
	protected KMIPBatchItemParser batchItemParser;
	protected KMIPAttributeParser attributeParser;
	protected KMIPBaseObjectParser baseObjectParser;
	protected Utilities utilities;
	/**
	 * Loaded once by the static block and used when init gets null, and as the second fallback in
	 * readConfigurationProperties.
	 */
	private static Properties staticConfig;
	static {
		staticConfig = new Properties();
		// Never throws here: with throwExceptions false, a missing resource or a read error gives
		// empty Properties, and all lookups fall to the coded defaults.
		staticConfig = findConfigInfo(false);
	}

	protected KMIPConfig() {
	}

	/**
	 * The limits set below are static on TTLVDecoder, TTLVEncoder and HttpTransport, so the last
	 * config to run init sets them for the whole process.
	 */
	public void init(Properties props) throws KMIPException {
		if (props == null) {
			// Null means the resource-file defaults, as used by getInstance().
			props = staticConfig;
		}
		// initialize the classnames before the size limits
		readConfigurationProperties(props);

		int ttlvDecMaxLevel = 0;
		int ttlvDecMaxSize = 0;
		int ttlvEncMaxLevel = 0;
		// Defaults are nesting depth 10 for both decoder and encoder and 1048576 bytes for decoder
		// size and HTTP length; a missing or non-numeric value keeps the default.
		ttlvDecMaxLevel = getProperty(props, "KMIPTTLVDecMaxLevel", 10);
		ttlvDecMaxSize = getProperty(props, "KMIPTTLVDecMaxSize", 1024 * 1024);
		ttlvEncMaxLevel = getProperty(props, "KMIPTTLVEncMaxLevel", 10);
		int httpMaxLen = getProperty(props, "KMIPHTTPMaxLength", 1024 * 1024);

		KMIPMessage.init(props);
		KMIPBatchItem.init(props);

		TTLVDecoder.setMaxLevel(ttlvDecMaxLevel);
		TTLVDecoder.setMaxSize(ttlvDecMaxSize);
		TTLVEncoder.setMaxLevel(ttlvEncMaxLevel);
		HttpTransport.setMaxLength(httpMaxLen);
	}

	/**
	 * Each of the three names is resolved in the same order: the given props, then staticConfig,
	 * then the coded default. For example, with no KMIPPayloadParsingClass in either, the name
	 * becomes getDefaultPayloadParsingClassname().
	 */
	protected void readConfigurationProperties(Properties props) {
		String tempName = props.getProperty(KMIPCONFIGCLASS_KEY);
		if (tempName == null) {
			configClassname = staticConfig.getProperty(KMIPCONFIGCLASS_KEY, "com.ibm.tklm.kmip.KMIPConfig");
		} else {
			configClassname = tempName;
		}
		logger.debug(MessageFormat.format("Setting KMIPConfig classname to: {0}", configClassname));

		tempName = props.getProperty("KMIPBaseObjectParsingClass");
		if (tempName == null) {
			baseObjectParsingClassname = staticConfig.getProperty("KMIPBaseObjectParsingClass", getDefaultBaseObjectParsingClassname());
		} else {
			baseObjectParsingClassname = tempName;
		}
		logger.debug(MessageFormat.format("Setting base object parsing classname to: {0}", baseObjectParsingClassname));
		tempName = props.getProperty("KMIPPayloadParsingClass");
		if (tempName == null) {
			payloadParsingClassname = staticConfig.getProperty("KMIPPayloadParsingClass", getDefaultPayloadParsingClassname());
		} else {
			payloadParsingClassname = tempName;
		}
		logger.debug(MessageFormat.format("Setting Payload parsing classname to: {0}", payloadParsingClassname));

	}

	/**
	 * A non-numeric value such as "abc" is logged and the default is returned, so a bad entry
	 * never stops init.
	 */
	protected static int getProperty(Properties props, String key, int defaultValue) {
		String val = props.getProperty(key);
		if (val != null)
			try {
				return Integer.parseInt(val);
			} catch (NumberFormatException e) {
				logger.error("Error parsing integer value", e);
			}
		return defaultValue;
	}

	static public void setDefaultLevel(KMIPProtocolVersion version) throws KMIPException {
		// If the version is unsupported this throws code 8 before the assignment, so the previous
		// default stays in place.
		KMIPConfig config = getInstance(version);
		kmipConfig = config;
	}

	private static Properties findConfigInfo(boolean throwExceptions) {
		Properties answer = new Properties();

		boolean foundJarProperties = false;

		// Uses the context class loader so container-deployed resources are found, falling back to
		// this class's own loader when none is set.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null)
			cl = KMIPConfig.class.getClassLoader();

		InputStream is = cl.getResourceAsStream("KMIPConfig.properties");

		foundJarProperties = (is != null);

		logger.debug("foundJarProperties is " + foundJarProperties);

		if (foundJarProperties) {
			try {
				answer.load(is);
			} catch (IOException e) {
				if (throwExceptions)
					throw new RuntimeException(e);
			}
		}

		return answer;
	}

	/**
	 * The class named by the system property wins over the resource file; otherwise the current
	 * configClassname, initially KMIPConfig, is kept. Reflection failures are logged and rethrown
	 * as code 256.
	 */
	public static KMIPConfig getInstance() throws KMIPException {
		try {
			if (kmipConfig == null) {

				String className = System.getProperty(KMIPCONFIGCLASS_KEY);
				if (className != null) {
					configClassname = className;
				} else {
					configClassname = staticConfig.getProperty(KMIPCONFIGCLASS_KEY, configClassname);
				}
				logger.debug("Config classname is " + configClassname);
				@SuppressWarnings("rawtypes")
				Class k = Class.forName(configClassname);
				kmipConfig = (KMIPConfig) k.newInstance();
				kmipConfig.init(staticConfig);
			}
			return kmipConfig;
		} catch (ClassNotFoundException e) {
			logger.error(e);
			throw new KMIPException(256, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error(e);
			throw new KMIPException(256, e.getMessage());
		} catch (InstantiationException e) {
			logger.error(e);
			throw new KMIPException(256, e.getMessage());
		}
	}

	public static KMIPConfig getInstance(KMIPProtocolVersion pv) throws KMIPException {
		// Makes sure the 1.0 entry below finds an initialized singleton.
		if (kmipConfig == null)
			getInstance();
		if (kmipConfigs == null) {
			synchronized (KMIPConfig.class) {
				if (kmipConfigs == null) {
					HashMap<KMIPProtocolVersion, KMIPConfig> configs = new HashMap<KMIPProtocolVersion, KMIPConfig>(6);
					// Only the 1.0 entry goes through getInstance() and so through init; the 1.1
					// to 2.1 configs are plain constructor calls.
					configs.put(new KMIPProtocolVersion(Integer.valueOf(1), Integer.valueOf(0)), getInstance());
					configs.put(new KMIPProtocolVersion(Integer.valueOf(1), Integer.valueOf(1)), new KMIPv11Config());
					configs.put(new KMIPProtocolVersion(Integer.valueOf(1), Integer.valueOf(2)), new KMIPv12Config());
					configs.put(new KMIPProtocolVersion(Integer.valueOf(1), Integer.valueOf(3)), new KMIPv13Config());
					configs.put(new KMIPProtocolVersion(Integer.valueOf(1), Integer.valueOf(4)), new KMIPv14Config());
					configs.put(new KMIPProtocolVersion(Integer.valueOf(2), Integer.valueOf(0)), new KMIPv20Config());
					configs.put(new KMIPProtocolVersion(Integer.valueOf(2), Integer.valueOf(1)), new KMIPv21Config());
					kmipConfigs = configs;
				}
			}
		}
		// A version with no entry, for example 3.0, throws code 8 with "unsupported version".
		KMIPConfig thisOne = kmipConfigs.get(pv);
		if (thisOne == null)
			throw new KMIPException(8, "unsupported version");
		return thisOne;
	}

	/**
	 * Subclasses override this; it is the local version compared against received versions in
	 * ignoreUnknownFields.
	 */
	protected KMIPProtocolVersion getLocalVersion() {
		return VERSION_V10;
	}

	public ParsingContext getParsingContext() {
		// A new context is built on each call, stamped with this config's local version.
		ParsingContext context = new ParsingContext();
		context.setLocalVersion(getLocalVersion());
		return context;
	}
	
	public ParsingContext getParsingContext(KMIPHeader header) {
		ParsingContext context = getParsingContext();
		context.setHeader(header);
		return context;
	}

	/**
	 * True when the context's version is at or above parserVersion. A 2.1 context matches a 2.0 or
	 * 2.1 parser, a 2.0 context does not match 2.1, and a null context never matches.
	 */
	public boolean useThisParserVersion(ParsingContext context, KMIPProtocolVersion parserVersion) {
		if (context != null) {
			KMIPProtocolVersion contextVersion = context.getVersion();
			return (contextVersion.compareTo(parserVersion) >= 0);
		}
		return false;
	}

	public KMIPParser getParser() throws KMIPException {
		// A new parser on each call; nothing is cached.
		return new KMIPParser();
	}

	public KMIPVersionParser getVersionParser() {
		if (versionParser == null)
			versionParser = new KMIPVersionParser();
		return versionParser;
	}

	public KMIPHeaderParser getHeaderParser(KMIPProtocolVersion version) throws KMIPException  {
		// the requested version is not used; a single header parser is cached
		if (headerParser == null)
			headerParser = new KMIPHeaderParser();

		return headerParser;
	}

	public KMIPBatchItemParser getBatchItemParser(ParsingContext context) throws KMIPException {
		if (batchItemParser == null)
			batchItemParser = new KMIPBatchItemParser();
		return batchItemParser;
	}

	public KMIPAttributeParser getAttributeParser(ParsingContext context) throws KMIPException {
		if (attributeParser == null)
			attributeParser = new KMIPAttributeParser();
		return attributeParser;
	}

	/**
	 * A null context throws code 256; otherwise a new KMIPDefaultPayloadParser comes back on each
	 * call.
	 */
	public KMIPPayloadParserInterface getPayloadParser(ParsingContext context) throws KMIPException {
		if (context == null)
			throw new KMIPException(256, "Unable to read parsing context");
		return new KMIPDefaultPayloadParser();
	}

	/**
	 * The class name is the one read by readConfigurationProperties, else
	 * getDefaultBaseObjectParsingClassname(). Any failure, including a failed cast, becomes code 256.
	 */
	public KMIPBaseObjectParser getBaseObjectParser(ParsingContext context) throws KMIPException {
		try {
			// Cached only after it is built; a failure leaves the field null, so the next call
			// tries the reflection again.
			if (baseObjectParser == null) {
				@SuppressWarnings("rawtypes")
				Class k = Class.forName(baseObjectParsingClassname != null ? baseObjectParsingClassname : getDefaultBaseObjectParsingClassname());
				baseObjectParser = (KMIPBaseObjectParser) k.newInstance();
			}
			return baseObjectParser;
		} catch (Exception e) {
			String errorMsg = "Error creating KMIPBaseObjectParser instance";
			logger.error(errorMsg, e);
			throw new KMIPException(256, errorMsg, e);
		}
	}

	public KMIPManagedObjectParser getManagedObjectParser(ParsingContext context) throws KMIPException {
		return new KMIPManagedObjectParser();
	}

	/**
	 * Gives access to the name of the payload parsing classname.
	 * 
	 * @return The name of the PayloadParsing classname
	 */
	public String getPayloadParsingClassname() {
		return payloadParsingClassname;
	}

	/**
	 * Caches whatever Utilities.getInstance() returns, the first time it is asked for.
	 */
	public Utilities getUtilitiesInstance(ParsingContext context) throws KMIPException {
		if (utilities == null)
			utilities = Utilities.getInstance();
		return utilities;
	}

	/**
	 * Always returns true.
	 * 
	 * @param context The parsing context
	 * @return True always
	 */
	public boolean useThisParserVersion(ParsingContext context) {
		return true;
	}
	
	/**
	 * Handles an unknown data type object. If the received version is newer than the local version an
	 * exception is thrown; otherwise the field is logged and parsing continues. Without a received version,
	 * the default handling of unknown objects policy applies.
	 * 
	 * @param context The parsing context
	 * @param unknown The input unknown data type that is being added to a structure being parsed
	 * @param object The name of the structure being parsed
	 * @throws KMIPException When the unknown field is not to be ignored
	 */
	public void ignoreUnknownFields(ParsingContext context, KMIPDataTypeObject unknown, String object) throws KMIPException {
		String unknownToString = null;
		if (unknown != null) {
			unknownToString = unknown.toString();
		}
		KMIPProtocolVersion receivedVersion = null;
		if (context != null) {
			receivedVersion = context.getVersion();
		}
		// No received version means the context or its version is missing, so the global
		// KMIPMessage flag decides between throwing code 7 and ignoring.
		if (receivedVersion == null) {
			logger.debug("Version of received message not defined, using default handling of unknown objects policy");
			
			if (!KMIPMessage.isIgnoreUnknownObjects())
				throw new KMIPException(7,
						MessageFormat.format("Field in {0} not recognized: {1}", object, unknownToString));
		} else {
			int recMajor = receivedVersion.getMajor();
			int recMinor = receivedVersion.getMinor();

			// The context is non-null here, because a received version can only come from it.
			int locMajor = context.getLocalVersion().getMajor();
			int locMinor = context.getLocalVersion().getMinor();
			KMIPException e = null;
			
			// The versions are folded into one number for comparison: received 2.1 gives 21 and
			// local 1.4 gives 14, and since 21 > 14 code 7 is thrown. Received 1.2 against local
			// 2.1 (12 against 21) is only logged.
			int recMajorMinorVersion = recMajor*10 + recMinor;
			int locMajorMinorVersion = locMajor*10 + locMinor;
					
			if (recMajorMinorVersion > locMajorMinorVersion) {
				e = new KMIPException(7,
						MessageFormat.format("Protocol major version mismatch (v{0}.{1} vs v{2}.{3}), field in {4} not recognized: {5}", 
								recMajor, recMinor, locMajor, locMinor, object, unknownToString));
			} else {
				logger.error(MessageFormat.format("Unrecognized field in {0}, ignoring: {1}", object, unknownToString));
			}
			
			if (e != null) {
				// The received version is attached to the exception before it is thrown.
				e.setProtocolVersion(receivedVersion);
				throw e;
			}
		}
	}
	
	/**
	 * Use this method to obtain the classname used for default payload parsing.
	 * This is necessary because the parsing classname may be modified via a
	 * configuration parameter, without this method, we wouldn't know what the
	 * default payload parsing is... This is the same as
	 * PAYLOAD_PARSING_CLASS...
	 * 
	 * @return the classname containing the default KMIP payload parsing
	 */
	protected String getDefaultPayloadParsingClassname() {
		return PAYLOAD_PARSING_CLASS;
	}

	/**
	 * The fallback name readConfigurationProperties and getBaseObjectParser use when no class is
	 * configured.
	 */
	protected String getDefaultBaseObjectParsingClassname() {
		return BASE_OBJECT_PARSING_CLASS;
	}
}
