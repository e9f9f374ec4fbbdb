/*
 * Reports the key server's device-type settings and runtime state as flags and values, in the
 * shape KSStatusInterface requires. Each device-family method reads that family's attributes from
 * the shared DeviceService and turns them into Boolean flags: an attribute is present, the mode is
 * manual (1) or the mode is automatic (2). Most of these methods also scan every listed device to
 * see whether any belongs to that base family, and return the flags in a Properties object. The
 * other methods read EKMServer state, entries in the shared Config, or a status method reached
 * through reflection. The static services stay null until an instance has been constructed, so
 * construct one before calling anything else.
 */
package com.ibm.tklm.keyserver.api;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.ksinterface.KSStatusInterface;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.keyserver.ekm.EKMServer;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The fields are static, so each construction re-runs init() and replaces the services for every
 * existing instance.
 */
public class KSStatusInterfaceImpl extends KSStatusInterface {
	 static KMSDebug debug = null;
	 /**
	  * Set by init(); getTransportProperties, getSPIKEStatus, getSPIKEProperties and
	  * getKMIPProperties dereference it, so each needs a prior construction.
	  */
	 static Config config = null;
	 static final String CLASSNAME;
	 /**
	  * Set by init(); every device-family method calls it directly, so calling one before any
	  * construction throws NullPointerException.
	  */
	 static DeviceService devService = null;
	 /**
	  * Filled once by the static block below; every key and name in this class is looked up by a
	  * fixed index into it.
	  */
	 private static final String[] stringTable;

	 static {
		 // Decodes the string table from its two encoded blocks
		 String[] table = new String[40];
		 int count = 0;
		 String encoded = "";
		 int encodedLength = encoded.length();
		 // Only the first chunk of each block has a fixed length; later lengths are read from the
		 // encoded text itself.
		 int chunkLength = 31;
		 // Starts at -1 because the loop increments pos before each substring, so the first chunk
		 // begins at offset 0.
		 int pos = -1;
		 int salt = 13;
		 boolean lastBlock = false;
		 while(true) {
			 pos++;
			 char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			 int index = 0;
			 do {
				 int mask;
				 // The mask repeats every seven characters within a chunk and is XORed with the
				 // block's salt, so the same character is altered differently at different
				 // positions.
				 switch(index % 7) {
					 case 0:
						 mask = 92;
						 break;
					 case 1:
						 mask = 67;
						 break;
					 case 2:
						 mask = 44;
						 break;
					 case 3:
						 mask = 54;
						 break;
					 case 4:
						 mask = 45;
						 break;
					 case 5:
						 mask = 24;
						 break;
					 default:
						 mask = 26;
						 break;
				 }
				 chars[index] = (char) (chars[index] ^ (salt ^ mask));
				 index++;
			 } while(index < chars.length);
			 table[count++] = new String(chars).intern();
			 // After a chunk, pos points at the character holding the next chunk's length; the
			 // pos++ at the top of the loop then steps past it.
			 pos += chunkLength;
			 if(pos < encodedLength) {
				 chunkLength = encoded.charAt(pos);
				 continue;
			 }
			 // Stops after the second block; after the first block the loop switches to the second
			 // one, with its own first-chunk length and salt.
			 if(lastBlock) {
				 break;
			 }
			 encoded = "";
			 encodedLength = encoded.length();
			 chunkLength = 26;
			 pos = -1;
			 salt = 58;
			 lastBlock = true;
		 }
		 stringTable = table;
		 // Must follow the table assignment, because it reads a decoded entry.
		 CLASSNAME = stringTable[16];
	 }

	 /**
	  * Any setup failure reaches the caller as the KLMException thrown by init().
	  */
	 public KSStatusInterfaceImpl() throws KLMException {
		 init();
	 }
	 
	 /**
	  * Config is fetched by name and loaded from the configured file before the device service is
	  * obtained; any exception becomes a KLMException that carries its localized message.
	  */
	 private void init() throws KLMException {
		 try {
			 debug = KMSDebug.getInstance();
			config = Config.getInstance(stringTable[2]);
			String configFile = TKLMUtil.getConfigFile();
			config.init(configFile);
			devService = ServiceFactory.getDeviceService();
		 } catch(Exception ex) {
			throw new KLMException(ex.getLocalizedMessage());
		 }
	 }
	 
	 /**
	  * Presence flags are true whenever the attribute exists, even if empty. Mode parsing: absent
	  * gives 0 and both mode flags false, "1" gives Manual, "2" gives Automatic, and any other
	  * number leaves both false. Non-numeric text throws NumberFormatException, which is
	  * unchecked.
	  */
	 public java.util.Properties getJagStatus(KLMUserSession userSession) throws KLMException {
		 Properties jagType = devService.getDeviceTypeAttributes(userSession, DefaultDeviceType.TS3592.ordinal());
		 String JagPlus = jagType.getProperty(stringTable[17]);
		 String JagApps = jagType.getProperty(stringTable[21]);
		 boolean jagPlus = JagPlus != null;
		 boolean jagApps = JagApps != null;
		 String encryptable = jagType.getProperty(stringTable[13]);
		 int encryptableInt = 0;
		 if(encryptable != null) {
			 encryptableInt = Integer.parseInt(encryptable);
		 }
		 boolean Manual = encryptableInt == 1;
		 boolean Automatic = encryptableInt == 2;
		 String jag_name = DefaultDeviceType.TS3592.getDeviceTypeName();
		 Hashtable<String, String> filter = new Hashtable<String,String>();
		 filter.put(stringTable[39], jag_name);
		 // Lists every device; the family test inside the loop does the narrowing, with one
		 // lookupDeviceType call per device.
		 Collection<KLMDevice> devices = devService.listDevices(userSession, (String) null);
		 boolean Impacted = false;
		 if(devices != null && !devices.isEmpty()) {
			 for(KLMDevice device : devices) {
				 int deviceType = device.getDeviceType();
				 KLMDeviceType klmDeviceType = devService.lookupDeviceType(userSession, deviceType);
				 // Devices whose type lookup returns null are skipped; the loop does not stop at
				 // the first match.
				 if(klmDeviceType != null && klmDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {
					 Impacted = true;
				 }
			 }
		 }
		 // Values are stored as Boolean objects, so Properties.getProperty returns null for them
		 // and callers must use get().
		 Properties jagStatus = new Properties();
		 jagStatus.put(stringTable[5], jagPlus);
		 jagStatus.put(stringTable[30], jagApps);
		 jagStatus.put(stringTable[34], Manual);
		 jagStatus.put(stringTable[19], Automatic);
		 jagStatus.put(stringTable[35], Impacted);
		 return jagStatus;
	 }
	 
	 /**
	  * Same steps as the Jag method, but the mode comes from stringTable[0] rather than [13]. The
	  * five output keys differ from those the other families share ([34], [19], [35]).
	  */
	 public java.util.Properties getDs8kStatus(KLMUserSession userSession) throws KLMException {
		 Properties ds8kType = devService.getDeviceTypeAttributes(userSession, DefaultDeviceType.DS8K.ordinal());
		 String DS8KPlus = ds8kType.getProperty(stringTable[29]);
		 String DS8KApps = ds8kType.getProperty(stringTable[27]);
		 boolean ds8kPlus = DS8KPlus != null;
		 boolean ds8kApps = DS8KApps != null;
		 
		 String encryptable = ds8kType.getProperty(stringTable[0]);
		 int encryptableInt = 0;
		 if(encryptable != null) {
			 encryptableInt = Integer.parseInt(encryptable);
		 }
		 boolean Manual = encryptableInt == 1;
		 boolean Automatic = encryptableInt == 2;
		 String ds8k_name = DefaultDeviceType.DS8K.getDeviceTypeName();
	  	 Hashtable<String, String> filter = new Hashtable<String,String>();
		 filter.put(stringTable[33], ds8k_name);
		 Collection<KLMDevice> devices = devService.listDevices(userSession, (String) null);
		 boolean Impacted = false;
		 if(devices != null && !devices.isEmpty()) {
			 for(KLMDevice device : devices) {
				 int deviceType = device.getDeviceType();
				 KLMDeviceType klmDeviceType = devService.lookupDeviceType(userSession, deviceType);
				 if(klmDeviceType != null && klmDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()) {
					 Impacted = true;
				 }
			 }
		 }
		 Properties ds8kStatus = new Properties();
		 ds8kStatus.put(stringTable[25], ds8kPlus);
		 ds8kStatus.put(stringTable[32], ds8kApps);
		 ds8kStatus.put(stringTable[7], Manual);
		 ds8kStatus.put(stringTable[4], Automatic);
		 ds8kStatus.put(stringTable[24], Impacted);
		 return ds8kStatus;
	 }
	 
	 /**
	  * Unlike the Jag presence flags, the LTO flag requires a non-empty attribute value; an empty
	  * string gives false.
	  */
	 public java.util.Properties getLTOStatus(KLMUserSession userSession) throws KLMException {
		 boolean LTO = false;
		 Properties LTOType = devService.getDeviceTypeAttributes(userSession, DefaultDeviceType.LTO.ordinal());
		 String t10_key_path = LTOType.getProperty(stringTable[8]);
		 try {
			 LTO = t10_key_path != null && t10_key_path.toString().length() > 0;
		 } catch(KLMException ex) {
			 throw passThroughException(ex);
		 }
		 String Manual = LTOType.getProperty(stringTable[13]);
		 int ManualInt = 0;
		 if(Manual != null) {
		   ManualInt = Integer.parseInt(Manual);
		 }
		 boolean manualLTO = ManualInt == 1;
		 boolean Automatic = ManualInt == 2;
		 Collection<KLMDevice> devices = devService.listDevices(userSession, (String) null);
		 boolean Impacted = false;
		 if(devices != null && !devices.isEmpty()) {
			 for(KLMDevice device : devices) {
				 int deviceType = device.getDeviceType();
				 KLMDeviceType daDeviceType = devService.lookupDeviceType(userSession, deviceType);
				 if(daDeviceType != null && daDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.LTO.ordinal()) {
					 Impacted = true;
				 }
			 }
		 }
		 // Reuses the shared manual, automatic and impacted keys, so callers tell families apart
		 // by which method they called.
		 Properties LTOStatus = new Properties();
		 LTOStatus.put(stringTable[11], LTO);
		 LTOStatus.put(stringTable[34], manualLTO);
		 LTOStatus.put(stringTable[19], Automatic);
		 LTOStatus.put(stringTable[35], Impacted);
		 return LTOStatus;
	 }
	 
	 /**
	  * Same pattern as getLTOStatus: the application flag needs a non-empty group-name attribute.
	  */
	 public java.util.Properties getDS5KStatus(KLMUserSession userSession) throws KLMException {
		 boolean DS5KApp = false;
		 Properties DS5KType = devService.getDeviceTypeAttributes(userSession, DefaultDeviceType.DS5K.ordinal());
		 String app_group_name = DS5KType.getProperty(stringTable[14]);
		 try {
			 DS5KApp = app_group_name != null && app_group_name.toString().length() > 0;
		 } catch(KLMException ex) {
			 throw passThroughException(ex);
		 }
		 String Manual = DS5KType.getProperty(stringTable[13]);
		 int ManualInt = 0;
		 if(Manual != null) {
		   ManualInt = Integer.parseInt(Manual);
		 }
		 boolean manualDS5K = ManualInt == 1;
		 boolean Automatic = ManualInt == 2;
		 Collection<KLMDevice> devices = devService.listDevices(userSession, (String) null);
		 boolean Impacted = false;
		 if(devices != null && !devices.isEmpty()) {
			 for(KLMDevice device : devices) {
				 int deviceType = device.getDeviceType();
				 KLMDeviceType daDeviceType = devService.lookupDeviceType(userSession, deviceType);
				 if(daDeviceType != null && daDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
					 Impacted = true;
				 }
			 }
		 }
		 Properties DS5KStatus = new Properties();
		 DS5KStatus.put(stringTable[9], DS5KApp);
		 DS5KStatus.put(stringTable[34], manualDS5K);
		 DS5KStatus.put(stringTable[19], Automatic);
		 DS5KStatus.put(stringTable[35], Impacted);
		 return DS5KStatus;
	 }
	 
	 /**
	  * Has no presence flag; the mode comes from stringTable[26], and devices count as impacted
	  * when their base family is P2P_TO_MANY_KEYS.
	  */
	 public java.util.Properties getP2pStatus(KLMUserSession userSession) throws KLMException {
		 Properties p2pType = devService.getDeviceTypeAttributes(userSession, DefaultDeviceType.P2PToManyKeys.ordinal());
		 String Manual = p2pType.getProperty(stringTable[26]);
		 int ManualInt = 0;
		 if(Manual != null) {
			 ManualInt = Integer.parseInt(Manual);
		 }
		 boolean manualP2P = ManualInt == 1;
		 boolean Automatic = ManualInt == 2;
		 String p2p_name = DefaultDeviceType.P2PToManyKeys.getDeviceTypeName();
		 Hashtable<String, String> filter = new Hashtable<String,String>();
		 filter.put(stringTable[39], p2p_name);
		 Collection<KLMDevice> devices = devService.listDevices(userSession, (String) null);
		 boolean Impacted = false;
		 if(devices != null && !devices.isEmpty()) {
			 for(KLMDevice device : devices) {
				 int deviceType = device.getDeviceType();
				 KLMDeviceType klmDeviceType = devService.lookupDeviceType(userSession, deviceType);
				 if(klmDeviceType != null && klmDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
					 Impacted = true;
				 }
			 }
		 }
		 Properties ds8kStatus = new Properties();
		 ds8kStatus.put(stringTable[34], manualP2P);
		 ds8kStatus.put(stringTable[19], Automatic);
		 ds8kStatus.put(stringTable[35], Impacted);
		 return ds8kStatus;
	 }
 
	 /**
	  * Reports only the two mode flags; no device scan is done, so the result never contains an
	  * impacted key.
	  */
	 public java.util.Properties getGpfsStatus(KLMUserSession userSession) throws KLMException { 
		 Properties gpfsType = devService.getDeviceTypeAttributes(userSession, DefaultDeviceType.ManyDevicesToManyKeys.ordinal());
		 String Manual = gpfsType.getProperty(stringTable[13]);
		 int ManualInt = 0;
		 if(Manual != null) {
			 ManualInt = Integer.parseInt(Manual);
		 }
		 boolean manualGPFS = ManualInt == 1;
		 boolean Automatic = ManualInt == 2;
		 Properties gpfsStatus = new Properties();
		 gpfsStatus.put(stringTable[34], manualGPFS);
		 gpfsStatus.put(stringTable[19], Automatic);
		 return gpfsStatus;
	 }
	 
	 /**
	  * True only when the counter is exactly 1; 0, 2 or any other value gives false.
	  */
	 public boolean getKeyStoresInitializedState() throws KLMException {
		 EKMServer instance = EKMServer.getInstance();
		 try {
			 if(instance.getEKMKeyStoresInitd()==1)
			 {
				 return true;
			 }
			 else {
				 return false;
			 }
		 } catch(KLMException ex){
			 throw passThroughException(ex);
		 }
	 }
		
	 /**
	  * Same rule as the key-store check, applied to the SSL transport counter.
	  */
	 public boolean getSSLTransportsInitializedState() throws KLMException {
		 EKMServer instance = EKMServer.getInstance();
		 try {
			 if(instance.getSslTransportStarted()==1)
			 {
				 return true;
			 }
			 else {
				 return false;
			 }
		 } catch(KLMException ex){
			 throw passThroughException(ex);
		 }
	 }
	
	 /**
	  * Same rule, applied to the TCP transport counter.
	  */
	 public boolean getTCPTransportsInitializedState() throws KLMException {
		 EKMServer instance = EKMServer.getInstance();
		 try {
			 if(instance.getTcpTransportStarted()==1)
			 {
				 return true;
			 }
			 else {
				 return false;
			 }
		 } catch(KLMException ex){
			 throw passThroughException(ex);
		 }
	 }
	 
	 /**
	  * Each config value is copied under its own output key only when non-null, because
	  * Properties, being a Hashtable, throws NullPointerException on a null value. Missing entries
	  * are therefore absent from the result.
	  */
	 public java.util.Properties getTransportProperties() throws KLMException {
		 String SPIKE_Certificate = (String) config.get(stringTable[23]);
		 String SSL_Transport = (String) config.get(stringTable[10]);
		 String TCPServerIPAddress = (String) config.get(stringTable[1]);
		 Properties transportProperties = new Properties();
		 try {
			if(SPIKE_Certificate != null) {
			    transportProperties.put(stringTable[6], SPIKE_Certificate);
		    }
		 } catch(KLMException ex) {
			 throw passThroughException(ex);
		 }
		 try {
				if(SSL_Transport != null) {
					transportProperties.put(stringTable[38], SSL_Transport);
				}
			 } catch(KLMException ex) {
				 throw passThroughException(ex);
			 }
		 try {
				if(TCPServerIPAddress != null) {
					transportProperties.put(stringTable[22], TCPServerIPAddress);
				}
			 } catch(KLMException ex) {
				 throw passThroughException(ex);
			 }
		 return transportProperties;
	 }
	 
	 /**
	  * Reads and writes the same key, stringTable[31].
	  */
	 public java.util.Properties getSPIKEStatus() throws KLMException{
		 String SPIKE_Status = (String) config.get(stringTable[31]);
		 Properties SPIKEStatus = new Properties();
		 try {
			 if(SPIKE_Status != null) {
			   SPIKEStatus.put(stringTable[31], SPIKE_Status);
		    }
			} catch(KLMException ex) {
			 throw passThroughException(ex);
		 }
		 return SPIKEStatus;
	 }
	 
	 /**
	  * The path read from stringTable[37] is stored under stringTable[31], the same output key
	  * getSPIKEStatus uses.
	  */
	 public java.util.Properties getSPIKEProperties() throws KLMException{
		 String SPIKEPath = (String) config.get(stringTable[37]);
		 Properties SPIKEProperties = new Properties();
		 try {
			 if(SPIKEPath != null) {
			   SPIKEProperties.put(stringTable[31], SPIKEPath);
		    }
			} catch(KLMException ex) {
			 throw passThroughException(ex);
		 }
		 return SPIKEProperties;
	 }
	 
	 /**
	  * Loads a class by name and calls a public no-argument method on it with a null receiver, so
	  * the method must be static and return Boolean. A missing class or method, a non-static
	  * method, or a null result all throw, and each is traced and rethrown as KLMException.
	  */
	 public boolean getKMIPStatus() throws KLMException {
		 try {
			Class<?> KMIPStatus = Class.forName(stringTable[28]);
			Method method = KMIPStatus.getMethod(stringTable[36]);
			return ((Boolean) method.invoke(null)).booleanValue();
		 } catch(Exception ex) {
			debug.trace(stringTable[18], stringTable[15], stringTable[12], ex);
			throw new KLMException(ex.getMessage());
		}
	 }

	 /**
	  * The value read from stringTable[20] is stored under stringTable[3], only when present.
	  */
	 public java.util.Properties getKMIPProperties() throws KLMException {
		 String KMIPPath = (String) config.get(stringTable[20]);
		 Properties KMIPProperties = new Properties();
		 try {
			 if(KMIPPath != null) {
				   KMIPProperties.put(stringTable[3], KMIPPath);
			    }
				} catch(KLMException ex) {
				 throw passThroughException(ex);
			 }
			 return KMIPProperties;
	 }
		 
	 /**
	  * The no-argument overloads delegate with a null session, which is passed unchanged to every
	  * DeviceService call.
	  */
	 public java.util.Properties getJagStatus() throws KLMException {
		 return getJagStatus(null);
	 }
	 
	 public java.util.Properties getLTOStatus() throws KLMException {
		 return getLTOStatus(null);
	 }
	 
	 public java.util.Properties getDS5KStatus() throws KLMException {
		 return getDS5KStatus(null);
	 }
	 
	 public java.util.Properties getDs8kStatus() throws KLMException {
		 return getDs8kStatus(null);
	 }
	 
	 public java.util.Properties getP2pStatus() throws KLMException {
		 return getP2pStatus(null);
	 }

	 public java.util.Properties getGpfsStatus() throws KLMException {
		 return getGpfsStatus(null);
	 }

	 /**
	  * Returns the same exception unchanged, so callers can write throw passThroughException(ex)
	  * in a catch block.
	  */
	 private static KLMException passThroughException(KLMException ex) {
		return ex;
	} 
}
