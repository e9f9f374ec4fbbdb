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
 * Class to set parsing preferences, parameters, and environment as an early call at 
 * runtime, to initialize parsing components.
 */
public class KMIPConfig {

    protected static Logger logger = Logger.getLogger(KMIPConfig.class.getName());
    
    /**
     * Default payload parsing class. 
     */
    public static final String PAYLOAD_PARSING_CLASS = "com.ibm.tklm.kmip.parser.KMIPDefaultPayloadParser"; 
    
    /**
     * Default base object parsing class. 
     */
    public static final String BASE_OBJECT_PARSING_CLASS = "com.ibm.tklm.kmip.parser.KMIPBaseObjectParser"; 

    public static final KMIPProtocolVersion VERSION_V10 = new KMIPProtocolVersion(Integer.valueOf(1), Integer.valueOf(0));

    
    public static final String KMIPCONFIGCLASS_KEY              = "KMIPConfigClass";

    /*
     * Configuration properties
     */
    protected static String configClassname = KMIPConfig.class.getName(); 
    protected static KMIPConfig kmipConfig = null;
    static volatile HashMap<KMIPProtocolVersion, KMIPConfig> kmipConfigs = null;
    protected String payloadParsingClassname = PAYLOAD_PARSING_CLASS;
    protected String baseObjectParsingClassname;
    
    /*
     * Parsers
     */
    protected KMIPVersionParser versionParser;
    protected KMIPHeaderParser headerParser;
    protected KMIPBatchItemParser batchItemParser;
    protected KMIPAttributeParser attributeParser;
    protected KMIPBaseObjectParser baseObjectParser;
	protected Utilities utilities;
    
    protected KMIPConfig() {
        // called by class factory
    }
    
    public void init(Properties inputConfig)throws KMIPException {
        if (inputConfig == null) {
            // A null argument means the settings loaded from KMIPConfig.properties on the
            // classpath.
            inputConfig = staticConfig;
        }
        // This also overwrites the static configClassname, so the setting is shared by every
        // instance.
        readConfigurationProperties(inputConfig);

        
        // The limits are read before any component is initialized, so one bad value cannot leave
        // some components configured and others not.
        int ttlvDecoderMaxLevel = getProperty(inputConfig, "KMIPTTLVDecMaxLevel", 10);
        // The default of 1048576 bytes is 1 MiB; the HTTP limit uses the same default.
        int ttlvDecoderMaxSize = getProperty(inputConfig, "KMIPTTLVDecMaxSize", 1048576);
        int ttlvEncoderMaxLevel = getProperty(inputConfig, "KMIPTTLVEncMaxLevel", 10);
        int httpTransportMaxLength = getProperty(inputConfig, "KMIPHTTPMaxLength", 1048576);

        //
        // Init message and batch item flags
        //
        KMIPMessage.init(inputConfig);
        KMIPBatchItem.init(inputConfig);

        // Maximum depth the TTLV decoding can elaborate for a single top-level KMIPDataTypeObject (default 10)
        TTLVDecoder.setMaxLevel(ttlvDecoderMaxLevel);

        // Maximum decoded byte array size in bytes for objects and fields (default 1048576)
        TTLVDecoder.setMaxSize(ttlvDecoderMaxSize);

        // Maximum depth the TTLV encoding can elaborate for a single top-level KMIPDataTypeObject (default 10)
        TTLVEncoder.setMaxLevel(ttlvEncoderMaxLevel);

        // Set KMIPHTTPMaxLength, used by HttpTransport 
		HttpTransport.setMaxLength(httpTransportMaxLength);


    }
    
    /**
     * Reads the config, base object parsing and payload parsing class names from the configuration properties,
     * falling back to the static configuration or the defaults.
     * @param inputConfig properties
     */
	protected void readConfigurationProperties(Properties inputConfig) {
        String className = inputConfig.getProperty(KMIPCONFIGCLASS_KEY);
        if (className != null) {
            configClassname = className;
        } else {
            // Precedence is the given properties, then the static file, then the base class name.
            configClassname = staticConfig.getProperty(KMIPCONFIGCLASS_KEY, "com.ibm.tklm.kmip.KMIPConfig");
        }
        logger.debug(MessageFormat.format("Setting KMIPConfig classname to: {0}", configClassname));

        className = inputConfig.getProperty("KMIPBaseObjectParsingClass");
        if (className == null) {
			// Subclasses change the fallback by overriding getDefaultBaseObjectParsingClassname().
			baseObjectParsingClassname = staticConfig.getProperty("KMIPBaseObjectParsingClass", getDefaultBaseObjectParsingClassname());
		} else {
			baseObjectParsingClassname = className;
		}
        logger.debug(MessageFormat.format("Setting base object parsing classname to: {0}", baseObjectParsingClassname));
        
        className = inputConfig.getProperty("KMIPPayloadParsingClass");
        if (className == null) {
			payloadParsingClassname = staticConfig.getProperty("KMIPPayloadParsingClass", getDefaultPayloadParsingClassname());
		} else {
			payloadParsingClassname = className;
		}
        logger.debug(MessageFormat.format("Setting Payload parsing classname to: {0}", payloadParsingClassname));
    }

    /**
     * Helper used to read integer parameters in the configuration properties
     * @param inputConfig properties
     * @param paramName key of the parameter in the properties file 
     * @param defaultValue to be used if the parameter is missing, badly formed, or undefined 
     * 
     * @return int value to be used for the parameter
     */
	protected static int getProperty(Properties inputConfig, String paramName, int defaultValue) {
		String paramValue = inputConfig.getProperty(paramName);
		if (paramValue != null) {
			try {
				// No range check is applied, so a parsed zero or negative value is passed on as
				// given. Surrounding spaces make parseInt fail, and the default is used.
				return Integer.parseInt(paramValue);
			} catch (NumberFormatException e) {
				logger.error("Error parsing integer value", e);
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public static void setDefaultLevel(KMIPProtocolVersion version) throws KMIPException {
		// This replaces the singleton, so later calls to getInstance() return the config for this
		// version. An unsupported version throws code 8 and leaves the previous singleton
		// unchanged.
		kmipConfig = KMIPConfig.getInstance(version);
	}

	private static Properties findConfigInfo(boolean throwIOException) {
		Properties config = new Properties();
	
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl == null) {
				cl = KMIPConfig.class.getClassLoader();
			}
			// The context class loader is tried first so the file can be found in container
			// deployments. The class's own loader is the fallback when no context loader is set.
			InputStream foundJarProperties = cl.getResourceAsStream("KMIPConfig.properties");
	
			logger.debug("foundJarProperties is " + (foundJarProperties != null));
	
			if (foundJarProperties != null) {
				try {
					config.load(foundJarProperties);
				} catch (IOException e) {
					if (throwIOException) {
						throw new RuntimeException(e);
					} else {
						// ignore an unreadable properties file
					}
				}
			}
	
		return config;
	}

    private static Properties staticConfig = new Properties();
    
    static {
	    // This runs after the logger and the other static fields above it are set, because static
	    // initializers run in textual order. Passing false means an unreadable file is ignored
	    // instead of failing class loading. A missing or unreadable file leaves an empty
	    // Properties, so every later lookup falls back to its default.
	    staticConfig = findConfigInfo(false);
	}
    
    /**
     * Get config
     * 
     * @return kmipConfig
     * @throws KMIPException
     */
    public static KMIPConfig getInstance() throws KMIPException {
    	try {
            if (kmipConfig == null) {
                String sysProps = System.getProperty(KMIPCONFIGCLASS_KEY);
                if (sysProps != null) {
                    configClassname = sysProps;
                } else {
                    configClassname = staticConfig.getProperty(KMIPCONFIGCLASS_KEY, configClassname);
                }
                logger.debug("Config classname is " + configClassname);
                // The system property takes precedence over the properties file, which takes
                // precedence over the current classname. The class needs a no-argument constructor
                // reachable by reflection. A class that is not a KMIPConfig fails with
                // ClassCastException, which is not mapped to code 256.
                kmipConfig = (KMIPConfig) Class.forName(configClassname).newInstance();
                // kmipConfig is assigned before init runs. An init that throws therefore leaves
                // the instance in place, and later calls skip init.
                kmipConfig.init(staticConfig);
            }
    	} catch(ClassNotFoundException e) {
    		logger.error(e);
    		throw new KMIPException(256, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error(e);
			throw new KMIPException(256, e.getMessage());
		} catch (InstantiationException e) {
			logger.error(e);
			throw new KMIPException(256, e.getMessage());
		}
        return kmipConfig;
    }

    /**
     * Return the appropriate configuration matching the specified version V1.X.
     * We currently support: 1.0, 1.1, 1.2.
     * @param version KMIPProtocolVersion
     * 
     * @return kmipConfig
     * @throws KMIPException 
     */
    public static KMIPConfig getInstance(KMIPProtocolVersion version) throws KMIPException {
        if (KMIPConfig.kmipConfig == null) {	// this will populate kmipConfig from the configuration file
        	KMIPConfig.getInstance();
        }
        /*
         * Lazily build the per-version configurations
         */
        if (kmipConfigs == null) {
	        synchronized (KMIPConfig.class) {
	        	if (kmipConfigs == null) {
	        		HashMap<KMIPProtocolVersion, KMIPConfig> configs = new HashMap<KMIPProtocolVersion, KMIPConfig>(3);
			        // Version 1.0 shares the singleton from getInstance(); the 1.1 and 1.2 entries
			        // are separate instances.
			        configs.put(new KMIPProtocolVersion(Integer.valueOf(1), Integer.valueOf(0)), KMIPConfig.getInstance());
			        configs.put(new KMIPProtocolVersion(Integer.valueOf(1), Integer.valueOf(1)), new KMIPv11Config());
			        configs.put(new KMIPProtocolVersion(Integer.valueOf(1), Integer.valueOf(2)), new KMIPv12Config());
			        kmipConfigs = configs;
	        	}
			}
        }
        // The lookup works only with a KMIPProtocolVersion equal to one of the three keys above.
        // Any other version, or null, raises code 8.
        KMIPConfig config = kmipConfigs.get(version);
        
        if (config == null) {
        	throw new KMIPException(8, "unsupported version");
        }
        return config;
    }
    
    /**
     * @return the appropriate KMIPProtocolVersion for this local configuration.
     */
    protected KMIPProtocolVersion getLocalVersion() {
    	// Subclasses override this to report their own protocol version. It becomes the local
    	// version in every ParsingContext built here.
    	return VERSION_V10;
    }

    /**
     * Build a parser context
     * @return parsingContext
     */
    public ParsingContext getParsingContext() {
    	ParsingContext parsingContext = new ParsingContext();
    	parsingContext.setLocalVersion(getLocalVersion());
    	return parsingContext;
	}

    /**
     * Build a parser context passing the current header
     * @return parsingContext
     */
    public ParsingContext getParsingContext(KMIPHeader header) {
        ParsingContext parsingContext = this.getParsingContext();
        parsingContext.setHeader(header);
		return parsingContext;
	}

    /**
     * Return an instance of KMIPParser
     * @return parser instance
     * @throws KMIPException 
     */
    public KMIPParser getParser() throws KMIPException {
        return new KMIPParser();
    }

    /**
     * Return an instance of KMIPVersionParser
     * @return versionParser instance
     */
    public KMIPVersionParser getVersionParser() {
        // Parsers are created on first use, cached per config instance, and then shared by every
        // caller of that instance.
        if (versionParser == null) {
	        versionParser = new KMIPVersionParser();
        }
    	return versionParser;
    }

    /**
     * Return an instance of KMIPHeaderParser
     * @param version 
     * @return headerParser instance
     * @throws KMIPException 
     */
    public KMIPHeaderParser getHeaderParser(KMIPProtocolVersion version) throws KMIPException {
        if (headerParser == null) {
	        headerParser = new KMIPHeaderParser();
        }
    	return headerParser;
    }

    /**
     * Return an instance of KMIPBatchItemParser
     * @param parsingContext 
     * @return batchItemParser instance
     * @throws KMIPException 
     */
    public KMIPBatchItemParser getBatchItemParser(ParsingContext parsingContext) throws KMIPException {
    	if (batchItemParser == null) {
    		batchItemParser = new KMIPBatchItemParser();
    	}
    	return batchItemParser;
    }

    /**
     * Return an instance of KMIPAttributeParser
     * @param parsingContext 
     * @return attributeParser instance
     * @throws KMIPException 
     */
    public KMIPAttributeParser getAttributeParser(ParsingContext parsingContext) throws KMIPException {
    	if (attributeParser == null) {
    		attributeParser = new KMIPAttributeParser();
    	}
    	return attributeParser;
    }

    /**
     * Gets a parser implementing the KMIPPayloadParserInterface.
     * 
     * @return a parser implementing the KMIPPayloadParserInterface.
     * @throws KMIPException if the parsing context is missing
     */
    public KMIPPayloadParserInterface getPayloadParser(ParsingContext parsingContext) throws KMIPException {
        if (parsingContext == null) {
            throw new KMIPException(256, "Unable to read parsing context");
        } else {
            // A new parser is returned on every call. A null context is rejected with code 256.
            return new KMIPDefaultPayloadParser();
        }
    }

    /**
     * Gets a local parser to parse the base object header fields. 
     * 
     * @return KMIPBaseObjectParser KMIPBaseObjectParser
     * @throws KMIPException if the parser instance cannot be created
     */
    public KMIPBaseObjectParser getBaseObjectParser(ParsingContext parsingContext) throws KMIPException {
    	try {
	    	if (baseObjectParser == null) {
	    		// Any failure, including a class of the wrong type, is wrapped as code 256. The
	    		// field stays null, so the next call tries again.
	    		baseObjectParser = (KMIPBaseObjectParser) Class.forName(baseObjectParsingClassname != null ? baseObjectParsingClassname : getDefaultBaseObjectParsingClassname()).newInstance();
	    	}
	    	return baseObjectParser;
    	} catch (Exception e) {
    		String message = "Error creating KMIPBaseObjectParser instance";
    		logger.error(message, e);
    		throw new KMIPException(256, message, e);
    	}
    }

    /**
     * Helper method returns the parser for type managed object
     * 
     * @return KMIPManagedObjectParser KMIPManagedObjectParser
     * @throws KMIPException 
     */
    public KMIPManagedObjectParser getManagedObjectParser(ParsingContext parsingContext) throws KMIPException {
    	// A new parser is returned on every call; unlike the others, it is not cached.
    	return new KMIPManagedObjectParser();
    }

    /**
     * @return the payloadParsingClassname
     */
    public String getPayloadParsingClassname() {
        return payloadParsingClassname;
    }
    
    /**
     * Gets an instance of the utility class.
     * 
     * @return the utilities instance
     * @throws KMIPException if the utilities instance cannot be obtained
     */
    public Utilities getUtilitiesInstance(ParsingContext parsingContext)throws KMIPException {
    	if (utilities == null) {
            utilities = Utilities.getInstance();
        }
    	return utilities;
    }

    /**
     * This method checks if this parser version is the right one for the version specified in the parsing context
     * If that is not the case, the invoking client should perform the appropriate action of selecting a new instance of KMIPConfig 
     * implementation and perform again deserialization of the relevant component 
     *   
     * @param parsingContext import/parsing execution context
     * 
     * @return true if the KMIPConfig implementation used fits parsing, false otherwise 
     */
	public boolean useThisParserVersion(ParsingContext parsingContext) {
		// The base configuration accepts every context; version-specific subclasses can return
		// false to make the client switch configurations.
		return true;
	}

    /**
     * This method is invoked when a new unknown object is found during parsing (or deserialization).
     * It throws an exception when the protocol version is unknown and "Ignore Unknown Objects" is not set,
     * when the major versions differ, or when the versions match; it logs and ignores the field
     * when only the minor versions differ.
     * 
     * Subclasses may override this method and implement their version specific logic: <ul>
     * <li> throwing an exception 
     * <li> ignoring the object 
     * </ul>
     * accordingly with the parsingContext state and the version specific set of allowed objects.
     * 
     * @param parsingContext The context in which parsing was performed when the unknown field was found
     * @param field the KMIPDataTypeObject which was found unknown
     * @param whereFound a short string describing the containing object for diagnostic purposes 
     * @throws KMIPException if the unknown field must not be ignored
     */
	public void ignoreUnknownFields(ParsingContext parsingContext, KMIPDataTypeObject field, String whereFound) throws KMIPException {

        String faultyObjectDesc = null;
        if (field != null) {
            // A null field is reported as "null" in the message.
            faultyObjectDesc = field.toString();
        }
        KMIPProtocolVersion defaultVersion = null;
        if (parsingContext != null) {
            defaultVersion = parsingContext.getVersion();
        }
        
        if (defaultVersion == null) {
            //
            // The protocol version of the received message is not known
            // 
            logger.debug("Version of received message not defined, using default handling of unknown objects policy");
            // This branch is reached when there is no parsing context or the context has no
            // version. Only here does the configured "Ignore Unknown Objects" flag decide the
            // outcome. When the flag is set, the field is skipped silently.
            if  (!KMIPMessage.isIgnoreUnknownObjects()) {
                //
                // throwing exception according to the "Ignore Unknown Objects" flag set in configuration
                //
                throw new KMIPException(7, 
                        MessageFormat.format("Field in {0} not recognized: {1}", whereFound, faultyObjectDesc));
            }
        } else {
            // A non-null received version implies a non-null parsingContext. The local version
            // must also be set on the context; getParsingContext() always sets it.
            int receivedMajor = defaultVersion.getMajor();
            int receivedMinor = defaultVersion.getMinor();
            int localMajor = parsingContext.getLocalVersion().getMajor();
            int localMinor = parsingContext.getLocalVersion().getMinor();
            KMIPException kmipException = null;
            // Example with local v1.0: received 2.0 throws, received 1.0 throws, received 1.1 or
            // 1.2 is logged and ignored. The flag is not consulted in any of these cases.
            if (receivedMajor != localMajor) {
                //
                // This behavior intentionally overrides what it is specified by the "Ignore Unknown Objects" flag:
                // protocol major versions not compatible
                // 
                kmipException = new KMIPException(7, 
                        MessageFormat.format("Protocol major version mismatch (v{0}.{1} vs v{2}.{3}), field in {4} not recognized: {5}", 
                                new Object[]{receivedMajor, receivedMinor, localMajor, localMinor, whereFound, faultyObjectDesc}));
            } else /* receivedMajor == localMajor */if (receivedMinor == localMinor) {
                //
                // Same protocol version: the field should have been recognized
                //
                kmipException = new KMIPException(7, 
                        MessageFormat.format("Field in {0} not recognized: {1}", whereFound, faultyObjectDesc));
            } else {
                //
                // Different minor version: ignore the field to ensure backward compatibility
                //
                logger.error(MessageFormat.format("Unrecognized field in {0}, ignoring: {1}", whereFound, faultyObjectDesc));
            }
            if (kmipException != null) {
                //
                // throwing exception regardless of the "Ignore Unknown Objects" flag
                //
                kmipException.setProtocolVersion(defaultVersion);
                throw kmipException;
            }
        }
    }

    /**
     * @return the default payloadParsingClassname
     */
    protected String getDefaultPayloadParsingClassname() {
    	return PAYLOAD_PARSING_CLASS;
	}

    /**
     * @return the default baseObjectParsingClassname
     */
    protected String getDefaultBaseObjectParsingClassname() {
    	return BASE_OBJECT_PARSING_CLASS;
	}

}
