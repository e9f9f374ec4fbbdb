package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.transport.HttpTransport;

import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Process-wide KMIP settings held in one shared instance from getInstance(). init() pushes the
 * values into static limits on the header, message, batch item, TTLV coder and HTTP transport
 * classes, so they affect every user of those classes.
 */
public class KMIPConfig
{
	protected static Logger logger = Logger.getLogger(KMIPConfig.class.getName());
	
	public static final String PAYLOAD_PARSING_CLASS = "com.ibm.tklm.kmip.payloads.KMIPDefaultPayloadParser";
	public static final int VERSION_MAJOR = 1;
	public static final int VERSION_MINOR = 0;
	
	/** set this using the setClassname() method to cause this module to create an instance of one of its subclasses */
	protected static String configClassname = KMIPConfig.class.getName();
	protected static KMIPConfig kmipConfig = null;
	protected String payloadParsingClassname = PAYLOAD_PARSING_CLASS;
	protected int versionMajor = VERSION_MAJOR;
	protected int versionMinor = VERSION_MINOR;
	
	//	Instances are created through getInstance() or by subclasses
	protected KMIPConfig ()
	{
	}
		
	/**
	 * Initialize the configuration from the specified Properties object. Values will be used from this
	 * object where available, otherwise the current or default values are kept.
	 * @param props optional properties that override the default values.
	 * @throws KMIPException if a problem occurs
	 */
	public void init (Properties props) throws KMIPException
	{
		int ttlvDecMaxLevel;
		int ttlvDecMaxSize;
		int ttlvEncMaxLevel;
		int httpMaxLength;

		// A null argument is treated as empty, so every setting keeps its current or default
		// value.
		if (props == null) 
		{
			props = new Properties();
		}

		// The parsing class and the version default to their current values, so a later init()
		// without these keys keeps earlier overrides. The four limits below instead reset to their
		// fixed defaults on every call.
		payloadParsingClassname = props.getProperty("KMIPPayloadParsingClass", payloadParsingClassname);
		logger.debug(MessageFormat.format("Setting Payload parsing classname to: {0}", payloadParsingClassname));
		
		versionMajor = getProperty(props, "KMIPVersionMajor", versionMajor);
		logger.debug(MessageFormat.format("Setting Major version to: {0}", versionMajor));
		
		versionMinor = getProperty(props, "KMIPVersionMinor", versionMinor);
		logger.debug(MessageFormat.format("Setting Minor version to: {0}", versionMinor));
		
		ttlvDecMaxLevel = getProperty(props, "KMIPTTLVDecMaxLevel", 10);
		// 1048576 = 1024 * 1024.
		ttlvDecMaxSize  = getProperty(props, "KMIPTTLVDecMaxSize", 1048576);
		ttlvEncMaxLevel = getProperty(props, "KMIPTTLVEncMaxLevel", 10);
		httpMaxLength   = getProperty(props, "KMIPHTTPMaxLength",   1048576);

		KMIPHeader.setVersion(versionMajor, versionMinor);
		KMIPMessage.init(props);
		KMIPBatchItem.init(props);
		TTLVDecoder.setMaxLevel(ttlvDecMaxLevel);
		TTLVDecoder.setMaxSize(ttlvDecMaxSize);
		TTLVEncoder.setMaxLevel(ttlvEncMaxLevel);
		HttpTransport.setMaxLength(httpMaxLength);
	}
	
	/**
	 * Get property value as an integer.
	 * @param props properties set
	 * @param name property name
	 * @param defaultValue default value
	 */
	protected static int getProperty (Properties props, String name, int defaultValue)
	{
		String sval;
		int value;
		
		value = defaultValue;
		sval = props.getProperty(name);

		// A value that does not parse, such as "10x", is logged and the default is returned.
		// init() does not fail on it.
		if (sval != null) 
		{
			try 
			{
				value = Integer.parseInt(sval);
			}
			catch (NumberFormatException exc) 
			{
				logger.error("Error parsing integer value", exc);
			}
		}

		return value;
	}
	
	/**
	 * Set the classname to instantiate, overriding the compiled default. This must be called before getInstance().
	 * @param classname classname to instantiate
	 */
	public static void setClassname (String classname)
	{
		KMIPConfig.configClassname = classname;
	}
		
		
	/**
	 * Return the shared KMIPConfig instance, creating it on first use.
	 * @return kmip config object
	 */
	public static KMIPConfig getInstance() throws ClassNotFoundException, 
												  IllegalAccessException, 
												  InstantiationException
	{	
		// The instance is created on the first call and then cached, so setClassname() has no
		// effect afterwards. The named class must be KMIPConfig or a subclass with an accessible
		// no-argument constructor, or the lookup, newInstance() or the cast fails.
		if (kmipConfig == null)
		{
			kmipConfig = (KMIPConfig)Class.forName(configClassname).newInstance();
		}

		return kmipConfig;
	}	
	
	/**
	 * @return the payloadParsingClassname
	 */
	public String getPayloadParsingClassname() 
	{
		return payloadParsingClassname;
	}

	/**
	 * Returns the version major.
	 * @return version major
	 */
	public int getProtocolMajorVersion() 
	{
		return versionMajor;
	}

	/**
	 * Returns the version minor.
	 * @return version minor
	 */
	public int getProtocolMinorVersion () 
	{
		return versionMinor;
	}
}
