/*
 * Static helpers for setting up and running a multi-master cluster: they check, convert and
 * prepare KMTMultiMasterInstance records. Validators throw KLMException with a message code when a
 * port, type, index or host name breaks a rule. Remote checks call another instance through
 * RestServiceHelper.executeRESTServiceWithLogin, using that instance's host, HTTP port and SKLM
 * credentials, and mostly turn any failure into false, null or a host name. Converters move
 * instance data between request JSON, response JSON and JDBC rows, and the password helpers switch
 * the four stored passwords between EncryptionManager hex form and keystore PasswordHandler form.
 * The only shared state is the static trace logger and message resource.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

/**
 * Has only static members; the private constructor below stops anyone from creating an instance.
 */
public class MultimasterUtil {
	
	/**
	 * Trace logger used by every method here; entry, exit and trace calls only log and never
	 * change a result.
	 */
	protected static KMSDebug debug = KMSDebug.getDebug();
	private static final  String CLASS_NAME = MultimasterUtil.class.getName();
	/**
	 * Message bundle used to look up localized text, such as the response keys in
	 * isRemoteHSMConfigured and the error text matched in areDb2CredentialsValid. The verifyLogin
	 * list methods take their own resource parameter, which hides this field inside them.
	 */
	protected static PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
	private MultimasterUtil() {
	}
	
	/**
	 * Accepts null-free values from 0 to 65535 inclusive, so 0 passes and 65536 or -1 fails.
	 * portType only goes into the error message, so the caller can tell which port was rejected.
	 */
	public static void validatePort(Integer httpPort,String portType) throws KLMException {
		if( httpPort == null || httpPort.intValue() < 0 || httpPort.intValue() > 65535 ) {
			throw new KLMException("CTGKM2950E",new Object[] { portType });
		}
	}// end of method
	
	/**
	 * Matches case-insensitively, so "primary", "STANDBY" and "Node" all pass. Null and any other
	 * text, including "", fail with the same code.
	 */
	public static void validateTypes (String type) throws KLMException {
		if( type == null ) {
			throw new KLMException("CTGKM2951E",new Object[] { "type" });
		}
		if( !type.equalsIgnoreCase("Primary") &&
			!type.equalsIgnoreCase("Standby") &&
			!type.equalsIgnoreCase("Node") ) {
			throw new KLMException("CTGKM2951E", new Object[] { "type" });
		}
	}
	
	/**
	 * Compares against enum ordinals, so any int from the STANDALONE ordinal through the
	 * MULTI_MASTER ordinal passes. Reordering or inserting constants in INSTANCE_TYPE changes
	 * which ints are accepted.
	 */
	public static void validateInstanceTypes (int type, String paramName) throws KLMException {
		if( type < KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal() ||
			type > KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal() ) {
			throw new KLMException("CTGKM2959E", new Object[] { paramName });
		}
	}
	
	/**
	 * Same ordinal-range rule as validateInstanceTypes: accepts ints from the LOCAL through the
	 * NODE ordinal of HADR_TYPE, inclusive.
	 */
	public static void validateHADRTypes (int type, String paramName) throws KLMException {
		if( type < KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal() ||
			type > KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal() ) {
			throw new KLMException("CTGKM2960E", new Object[] { paramName });
		}
	}
	
	/**
	 * Accepts ints from the NOT_CONFIGURED through the OUT_OF_SYNC ordinal of STATUS_TYPE,
	 * inclusive. checkReachable depends on OUT_OF_SYNC keeping its ordinal.
	 */
	public static void validateStatusTypes (int type, String paramName) throws KLMException {
		if( type < KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED.ordinal() ||
			type > KMTMultiMasterInstance.STATUS_TYPE.OUT_OF_SYNC.ordinal() ) {
			throw new KLMException("CTGKM2961E", new Object[] { paramName });
		}
	}
	
	/**
	 * The bounds are fixed numbers, not enum ordinals: 0 through 29 pass and 30 fails.
	 */
	public static void validateAgentRequestTypes (int requestType, String paramName) throws KLMException {
		if( requestType < 0 || requestType > 29 ) {
			throw new KLMException("CTGKM2962E", new Object[] { paramName });
		}
	}
	
	/**
	 * Only 1, 2 or 3 pass. This matches the upper bound used in validateStandbyPriorityIndexes.
	 */
	public static void validateStandbyPriorityIndex (int standbyPriorityIndex, String paramName) throws KLMException {
		if( standbyPriorityIndex < 1 || standbyPriorityIndex > 3 ) {
			throw new KLMException("CTGKM2963E", new Object[] { paramName });
		}
	}
	
	/**
	 * Flag fields arrive as ints, so only 0 and 1 are accepted and 2 or -1 is rejected.
	 */
	public static void validateBinaryValue (int bit, String paramName) throws KLMException {
		if( bit != 0 && bit != 1 ) {
			throw new KLMException("CTGKM2969E", new Object[] { paramName });
		}
	}
	
	/**
	 * Returns true as soon as text contains a double quote, '<', '>', a space or '&'. Other
	 * whitespace such as a tab is not flagged, and text must not be null because indexOf is called
	 * on it directly.
	 */
	public static boolean contiansSplChar(String text) {
		if ( text.indexOf('"') > -1 || text.indexOf('<') > -1 || text.indexOf('>') > -1 
				|| text.indexOf(' ') > -1 || text.indexOf('&') > -1 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only a new STANDBY is checked; any other HADR type passes without error. Its index must be
	 * set, must be in range, must not be used by any existing standby, and must equal the count of
	 * existing standbys plus one. This makes indexes fill 1, 2, 3 in order.
	 */
	public static void validateStandbyPriorityIndexes(List<KMTMultiMasterInstance> existingInstances, KMTMultiMasterInstance instanceTobeAdded) throws KLMException {
		debug.trace("server", CLASS_NAME,"validateStandbyPriorityIndexes", "instances-" + existingInstances + ", instanceTobeAdded="+instanceTobeAdded);
		// -1 is the "no index" sentinel. getJSONMuliMasterInstance checks the same value before it
		// writes standbyPriorityIndex.
		int newInstanceStandbyPriorityIndex = -1;
		if( instanceTobeAdded.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() ) {
			newInstanceStandbyPriorityIndex = instanceTobeAdded.getStandbyPriorityIndex();
			debug.trace("server", CLASS_NAME,"validateStandbyPriorityIndexes", "newInstanceStandbyPriorityIndex="+newInstanceStandbyPriorityIndex);
			if( newInstanceStandbyPriorityIndex == -1 ) {
				// This is a brand new standby but can't be allowed to added as standby priority index information is missing
				throw new KLMException("CTGKM2964E", new Object[] { instanceTobeAdded.getIpHostname() });
			}
			// The lower bound here is 0, but the count-plus-one check below needs at least 1, so 0
			// is always rejected in the end.
			if( newInstanceStandbyPriorityIndex > 3 || newInstanceStandbyPriorityIndex < 0 ) {
				throw new KLMException("CTGKM2966E", new Object[] { newInstanceStandbyPriorityIndex });
			}
			// i counts the existing standbys. The duplicate check inside the loop throws first, so
			// the count is only used when no existing standby already holds the new index.
			int i = 0;
			for( KMTMultiMasterInstance instance : existingInstances ) {
				if( instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() ) {
					int standbyPriorityIndex = instance.getStandbyPriorityIndex();
					if( standbyPriorityIndex == newInstanceStandbyPriorityIndex ) {
						throw new KLMException("CTGKM2965E", new Object[] { instance.getIpHostname() , instanceTobeAdded.getIpHostname() } );
					}
					i++;
				}
			}
			debug.trace("server", CLASS_NAME,"validateStandbyPriorityIndexes", "consumedStandbyPriorityIndex-"+i);
			int consumedStandbyPriorityIndex = i;
			// Example: existing standbys hold 1 and 2, so i is 2 and only 3 passes. If one
			// existing standby holds 2 and the new one asks for 1, there is no duplicate, but i is
			// 1, so 2 is required and the error reports 2.
			if( newInstanceStandbyPriorityIndex != consumedStandbyPriorityIndex + 1 ) {
				throw new KLMException("CTGKM2966E", new Object[] { consumedStandbyPriorityIndex + 1 });
			}
			
		} else {
			debug.trace("server", CLASS_NAME,"validateStandbyPriorityIndexes", "New instance to be added is not a standy");
		}
	}// end of method validateStandbyPriorityIndexes
	
	/**
	 * Builds a host-name map of the existing instances, then fails on the first new instance whose
	 * host name is already a key. The lookup is case-sensitive, unlike validateInstanceIsNew. An
	 * empty instances list always passes.
	 */
	public static void	validateInstancesAreNew(List<KMTMultiMasterInstance> existingInstances, List<KMTMultiMasterInstance> instances) throws KLMException {
		debug.trace("server", CLASS_NAME,"validateInstancesAreNew",  "existingInstances-"+existingInstances+" instances-"+instances);
		Map<String , KMTMultiMasterInstance> existingInstancesMap = new HashMap<String , KMTMultiMasterInstance>();
		for( KMTMultiMasterInstance instance : existingInstances ) {
			existingInstancesMap.put(instance.getIpHostname(), instance);
		}
		for( KMTMultiMasterInstance instance : instances ) {
			if(existingInstancesMap.get(instance.getIpHostname())!=null) {
				throw new KLMException("CTGKM2968E",new Object [] { instance.getIpHostname() });
			}
		}
	}
	
	/**
	 * Compares the two host names ignoring case, so "NodeA" and "nodea" count as the same host and
	 * the call throws.
	 */
	public static void	validateInstanceIsNew( KMTMultiMasterInstance existingInstance, KMTMultiMasterInstance instance) throws KLMException {
		debug.trace("server", CLASS_NAME,"validateInstanceIsNew",  "existingInstance-"+existingInstance+" instance-"+instance);
		if( existingInstance.getIpHostname().equalsIgnoreCase( instance.getIpHostname() ) ) {
				throw new KLMException("CTGKM2968E",new Object [] { instance.getIpHostname() });
		}
	}
	
	/**
	 * If several entries are PRIMARY, the last one in the list wins. The host-name comparison with
	 * this node is case-sensitive. With no primary, the error message gets "" in place of the
	 * primary host name.
	 */
	public static void	validateThisInstanceAsPrimary(KMTMultiMasterInstance myNodeInstance, List<KMTMultiMasterInstance> instances) throws KLMException {
		debug.trace("server", CLASS_NAME,"validateThisInstanceAsPrimary",  "myNodeInstance-"+myNodeInstance+" instances-"+instances);
		KMTMultiMasterInstance primaryInstance=null;
		for( KMTMultiMasterInstance instance : instances ) {
			if( instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() ) {
					primaryInstance = instance;
			}
		}
		debug.trace("server", CLASS_NAME,"validateThisInstanceAsPrimary",  "primaryInstance-"+primaryInstance);
		if( primaryInstance == null || ! primaryInstance.getIpHostname().equals( myNodeInstance.getIpHostname() ) ) {
				throw new KLMException("CTGKM2967E", new Object [] { primaryInstance == null ? "" : primaryInstance.getIpHostname(), myNodeInstance.getIpHostname() } );
		}
	}
	
	/**
	 * Plain filter by exact HADR type; acting-primary flags are ignored.
	 */
	public static List<KMTMultiMasterInstance> getInstancesListForHADRType(List<KMTMultiMasterInstance> instances, int hadrType ) throws KLMException {
		return getInstancesListForHADRType( instances, hadrType, false );
	}
	
	/**
	 * With considerActingPrimary false, returns the entries whose HADR type equals hadrType. With
	 * it true, asking for PRIMARY returns every entry flagged acting primary, whatever its type.
	 * Asking for STANDBY returns PRIMARY or STANDBY entries that are not acting primary, and any
	 * other hadrType returns an empty list. Example: a STANDBY flagged acting primary is returned
	 * for PRIMARY and left out for STANDBY. The input list is never changed.
	 */
	public static List<KMTMultiMasterInstance> getInstancesListForHADRType(List<KMTMultiMasterInstance> instances, int hadrType, boolean considerActingPrimary ) throws KLMException {
		debug.entry("server", CLASS_NAME,"getStandByInstanceList");
		List<KMTMultiMasterInstance> instancesList = new ArrayList<KMTMultiMasterInstance>();
		if( considerActingPrimary ) {
			for( KMTMultiMasterInstance instance : instances ) {
				if( hadrType == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() && instance.getActingPrimary() ) {
					instancesList.add(instance);
				} else if( hadrType == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() && ( instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() || instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() ) && !instance.getActingPrimary() ) {
					instancesList.add(instance);
				}
			}
		} else {
			for( KMTMultiMasterInstance instance : instances ) {
				if( instance.getHadrType() == hadrType ) {
					instancesList.add(instance);
				}
			}
		}
		debug.exit("server", CLASS_NAME,"getStandByInstanceList");
		return instancesList;
	}
	
	/**
	 * Returns a new list without every entry whose instanceId equals the target's, ignoring case.
	 * The input list is left unchanged, and if nothing matches the copy has the same contents.
	 */
	public static List<KMTMultiMasterInstance> removeInstanceFromListForMMInstances(List<KMTMultiMasterInstance> instances, KMTMultiMasterInstance targetInstance ) throws KLMException {
		debug.entry("server", CLASS_NAME,"removeInstanceFromListForMMInstances");
		List<KMTMultiMasterInstance> instancesList = new ArrayList<KMTMultiMasterInstance>();
		for( KMTMultiMasterInstance instance : instances ) {
			if( !instance.getInstanceId().equalsIgnoreCase( targetInstance.getInstanceId() ) ) {
				instancesList.add(instance);
			}
		}
		debug.exit("server", CLASS_NAME,"removeInstanceFromListForMMInstances");
		return instancesList;
	}
	
	/**
	 * Returns the first entry whose host name matches ignoring case, or null when none does, so
	 * callers must check for null.
	 */
	public static KMTMultiMasterInstance getSingleInstanceFromList(List<KMTMultiMasterInstance> instances, String ipHostname ) throws KLMException {
		debug.entry("server", CLASS_NAME,"getSingleInstanceFromList");
		KMTMultiMasterInstance instanceObj = null;
		for( KMTMultiMasterInstance instance : instances ) {
			if( instance.getIpHostname().equalsIgnoreCase( ipHostname ) ) {
				instanceObj = instance;
				break;
			}
		}
		debug.exit("server", CLASS_NAME,"getSingleInstanceFromList");
		return instanceObj;
	}

	/**
	 * Relative REST paths. Each is passed with an instance's host and HTTP port to
	 * RestServiceHelper, which builds the actual request.
	 */
	public static String GET_VERSIONINFO_REST_URL = "SKLM/rest/v1/ckms/versionInfo";
	public static String GET_AGENT_STATUS_REST_URL = "SKLM/rest/v1/ckms/multimaster/agentstatus";
	public static String GET_REMOTE_MASTER_CONFIG_REST_URL = "SKLM/rest/v1/configProperties/config.keystore.ssl.certalias";
	public static String GET_PROTOCOL_CONFIG_REST_URL = "SKLM/rest/v1/configProperties/TransportListener.ssl.protocols";
	public static String CHECK_HSMCONFIGURED_REST_URL = "SKLM/rest/v1/mkmDGMKPreChecker";
	public static String CHECK_CONNECTIVITY_FROM_INCOMING_MASTER_REST_URL = "SKLM/rest/v1/ckms/multimaster/connectivity";
	public static String CHECK_DB2_USER_ACCESS_TEMP_REST_URL = "SKLM/rest/v1/ckms/multimaster/db2UserAccessTempDirectory";
	public static String CHECK_KERNEL_PARAMETERS_REST_URL = "SKLM/rest/v1/ckms/nodes/kernelCheck";
	/**
	 * JSON keys read from the versionInfo response. The DB check in areDBLevelsAndOSLevelsSame
	 * reads "os_version" and "db_version" directly.
	 */
	private static final String OS_VERSION="os_version";
	private static final String SKLM_VERSION="tklm_version";
	
	/**
	 * Returns the host name of the first STANDBY whose OS does not match, or whose version query
	 * throws. It returns null when every standby matched or there are no standbys. A null response
	 * is skipped, so it counts as a match. Entries that are not STANDBY are never queried.
	 */
	public static String areOSSameForAllStandbys(List<KMTMultiMasterInstance> instances,String osVersion) {
		debug.trace("server", CLASS_NAME,"areOSSameForAllStandbys", "instances=" + instances + " ,osVersion=" + osVersion);
		for(KMTMultiMasterInstance instance : instances) {
			if(instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				try {
					debug.trace("server", CLASS_NAME,"areOSSameForAllStandbys", "Trying get version info of instance-"+instance);
					JSONObject versionInfo = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(),
							GET_VERSIONINFO_REST_URL, "GET", null, instance.getSklmUserName(), instance.getSklmPassword());
					debug.trace("server", CLASS_NAME,"areOSSameForAllStandbys", "version info of instance-"+instance+"-versionInfo="+versionInfo);
					if(versionInfo==null) continue;
					String standbyOsVersion = (String)versionInfo.get(OS_VERSION);
					debug.trace("server", CLASS_NAME,"areOSSameForAllStandbys", "osVersion-"+osVersion +"-standbyOsVersion=" + standbyOsVersion);
					// equalsIgnoreCase returns false for a null standbyOsVersion, so a response
					// without os_version counts as a mismatch and that host is returned.
					if(osVersion.equalsIgnoreCase(standbyOsVersion)) continue;
					
						return instance.getIpHostname();
				} catch( Exception e ) {
					debug.trace("server", CLASS_NAME,"areOSSameForAllStandbys",e.getLocalizedMessage(),e);
					return instance.getIpHostname();
				}
			}
		}
		
		return null;
	}
	/**
	 * True only when the REST call succeeds, returns a non-null object and its tklm_version
	 * matches sklmVersion ignoring case. A missing key, a null response or any exception gives
	 * false; the method never throws.
	 */
	public static boolean isSKLMVersionSameForInstance(KMTMultiMasterInstance instance,String sklmVersion) {
		debug.trace("server", CLASS_NAME,"isSKLMVersionSameForInstance", "instances=" + instance + " ,sklmVersion=" + sklmVersion);
			try {
				debug.trace("server", CLASS_NAME,"isSKLMVersionSameForInstance", "Trying get version info of instance-"+instance);
				JSONObject versionInfo = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(),
						GET_VERSIONINFO_REST_URL, "GET", null, instance.getSklmUserName(), instance.getSklmPassword());
				debug.trace("server", CLASS_NAME,"isSKLMVersionSameForInstance", "version info of instance-"+instance+"-versionInfo="+versionInfo);
				if(versionInfo==null) 
					return false;
				String instanceSKLMVersion = (String)versionInfo.get(SKLM_VERSION);
				debug.trace("server", CLASS_NAME,"isSKLMVersionSameForInstance", "sklmVersion-"+sklmVersion +"-instanceSKLMVersion=" + instanceSKLMVersion);
				if(!sklmVersion.equalsIgnoreCase(instanceSKLMVersion)) 
					return false;
			} catch( Exception e ) {
				debug.trace("server", CLASS_NAME,"isSKLMVersionSameForInstance",e.getLocalizedMessage(),e);
				return false;
			}
		return true;
	}	

	/**
	 * Logs in with the SKLM user first and then the WAS user, and returns false at the first
	 * rejected login, so the WAS login is skipped when the SKLM one fails. An exception becomes
	 * false, a specific KLMException, or a wrapped KLMException, as handled below.
	 */
	public static boolean verifyLoginCredentialsValidity(KMTMultiMasterInstance instance) throws KLMException {
		boolean valid = true;
		try {
			debug.trace("server", CLASS_NAME,"verifyLoginCredentialsValidity", "Trying Login to instance-"+instance);
			valid = RestServiceHelper.verifyLogin(instance.getIpHostname(), instance.getHttpPort(), instance.getSklmUserName(), instance.getSklmPassword());
			if(valid) {
				debug.trace("server", CLASS_NAME,"verifyLoginCredentialsValidity", "Login tried for sklm user of instance-"+instance);
			} else {
				return false;
			}
			valid = RestServiceHelper.verifyLogin(instance.getIpHostname(), instance.getHttpPort(), instance.getWasUserName(), instance.getWasPassword());
			if(valid) {
				debug.trace("server", CLASS_NAME,"verifyLoginCredentialsValidity", "Login tried for was user of instance-"+instance);
			} else {
				return false;
			}
		} catch( SSLHandshakeException e ) {
			if( e.getMessage().contains("CTGKM3285E"))
				throw new KLMException("CTGKM3285E");
			if( e.getMessage().contains("CTGKM3286E"))
				throw new KLMException("CTGKM3286E");
			valid = false;
		} catch( Exception e ) {
			debug.trace("server", CLASS_NAME,"verifyLoginCredentialsValidity",e.getLocalizedMessage(),e);
			if( e.getMessage().contains("No route to host") ) valid = false;
			else throw new KLMException(e);
		}
		return valid ;
	}
	
/**
 * Same two-login sequence as verifyLoginCredentialsValidity, but network failures are turned into
 * specific codes: an unknown host throws CTGKM3427E, and no route or a refused connection throws
 * CTGKM3428E. Any other exception gives false instead of being thrown.
 */
public static boolean verifyLoginCredentialsValidityForPreReqCheck(KMTMultiMasterInstance instance) throws KLMException {
		boolean valid = true;
		try {
			debug.trace("server", CLASS_NAME,"verifyLoginCredentialsValidityForPreReqCheck", "Trying Login to instance-"+instance);
			valid = RestServiceHelper.verifyLogin(instance.getIpHostname(), instance.getHttpPort(), instance.getSklmUserName(), instance.getSklmPassword());
			if(valid) {
				debug.trace("server", CLASS_NAME,"verifyLoginCredentialsValidityForPreReqCheck", "Login tried for sklm user of instance-"+instance);
			} else {
				return false;
			}
			valid = RestServiceHelper.verifyLogin(instance.getIpHostname(), instance.getHttpPort(), instance.getWasUserName(), instance.getWasPassword());
			if(valid) {
				debug.trace("server", CLASS_NAME,"verifyLoginCredentialsValidityForPreReqCheck", "Login tried for was user of instance-"+instance);
			} else {
				return false;
			}
		} catch( SSLHandshakeException e ) {
			if( e.getMessage().contains("CTGKM3285E"))
				throw new KLMException("CTGKM3285E");
			if( e.getMessage().contains("CTGKM3286E"))
				throw new KLMException("CTGKM3286E");
			valid = false;
		} catch ( UnknownHostException uhe  ) {
			throw new KLMException("CTGKM3427E");
		} catch (NoRouteToHostException ex) {
			throw new KLMException("CTGKM3428E");
		} catch (ConnectException ce) {
			throw new KLMException("CTGKM3428E");
		} catch( Exception e ) {
			debug.trace("server", CLASS_NAME,"verifyLoginCredentialsValidityForPreReqCheck",e.getLocalizedMessage(),e);
			valid = false;
		}
		return valid ;
	}

	/**
	 * Checks only the SKLM user login. Any exception is logged and gives false, so this method
	 * never throws.
	 */
	public static boolean verifyLoginCredentialsValidityOfSKLMUser(KMTMultiMasterInstance instance) {
		
		try {
			debug.trace("server", CLASS_NAME,"verifyLoginCredentialsValidityOfSKLMUser", "Trying Login to instance-"+instance);
			boolean valid = RestServiceHelper.verifyLogin(instance.getIpHostname(), instance.getHttpPort(), instance.getSklmUserName(), instance.getSklmPassword());
			if(valid) {
				debug.trace("server", CLASS_NAME,"verifyLoginCredentialsValidityOfSKLMUser", "Login tried for sklm user of instance-"+instance);
				return true;
			} else {
				return false;
			}
		} catch( Exception e ) {
			debug.trace("server", CLASS_NAME,"verifyLoginCredentialsValidityOfSKLMUser",e.getLocalizedMessage(),e);
		}
		return false ;
	}
	
	/**
	 * Returns null, not an empty list, when every instance logs in, so callers must check for
	 * null. Each failure adds one formatted CTGKM2954E message built from the host name and HTTP
	 * port, using the resource passed in.
	 */
	public static List<String> verifyLoginCredentialsValidityOfSKLMUserForAllInstances(List<KMTMultiMasterInstance> instances, PropertyResource resource) {
		List<String> invalidLoginList = null;
		for( KMTMultiMasterInstance instance : instances ) {
			boolean valid = verifyLoginCredentialsValidityOfSKLMUser( instance );
			if( ! valid ) {
				if( invalidLoginList == null ) 
					invalidLoginList = new ArrayList<String>();
				invalidLoginList.add( 
						resource.getFormattedString("CTGKM2954E", new Object[] { instance.getIpHostname(), instance.getHttpPort() } )
						);
			}
		}
		return invalidLoginList;
	}
	
	/**
	 * Same collection as the SKLM-only version, but each instance also needs a valid WAS login. A
	 * KLMException from verifyLoginCredentialsValidity stops the loop and reaches the caller with
	 * no list at all.
	 */
	public static List<String> verifyLoginCredentialsForAllInstances(List<KMTMultiMasterInstance> instances, PropertyResource resource) throws KLMException {
		List<String> invalidLoginList = null;
		for( KMTMultiMasterInstance instance : instances ) {
			boolean valid = verifyLoginCredentialsValidity( instance );
			if( ! valid ) {
				if( invalidLoginList == null ) 
					invalidLoginList = new ArrayList<String>();
				invalidLoginList.add( 
						resource.getFormattedString("CTGKM2954E", new Object[] { instance.getIpHostname(), instance.getHttpPort() } )
						);
			}
		}
		return invalidLoginList;
	}
	
	
	/**
	 * Returns the two-login result of verifyLoginCredentialsValidity directly.
	 */
	public static boolean verifyLoginCredentialsForTargetInstance(KMTMultiMasterInstance instance, PropertyResource resource) throws KLMException {
		boolean valid = false;
		valid =   verifyLoginCredentialsValidity( instance );
		return valid;
	}
	
	/**
	 * Replaces the DB, SKLM, WAS and agent keystore passwords in place. The instance's current
	 * instanceType picks the scheme. A failure on a later password throws after the earlier fields
	 * have already been replaced.
	 */
	public static void decryptPasswordsForInstance ( KMTMultiMasterInstance myInstance ) throws KLMException, EncryptionException {
		String password = decryptInstancePassword( myInstance.getDbPassword(), myInstance.getInstanceType() );
		myInstance.setDbPassword( password );

		password = decryptInstancePassword(myInstance.getSklmPassword(), myInstance.getInstanceType() );
		myInstance.setSklmPassword( password );

		password = decryptInstancePassword(myInstance.getWasPassword(), myInstance.getInstanceType());
		myInstance.setWasPassword( password );

		password = decryptInstancePassword(myInstance.getAgentKeyStorePassword(),  myInstance.getInstanceType());
		myInstance.setAgentKeyStorePassword( password );
		
	}
	
	/**
	 * Encrypts the four passwords in place and leaves null ones null. instanceType must already be
	 * set, because it chooses between EncryptionManager and the keystore handler. A failure part
	 * way through leaves the instance partly encrypted.
	 */
	public static void encryptPasswordsForInstance ( KMTMultiMasterInstance myInstance ) throws KLMException, EncryptionException {
		debug.entry( "server", CLASS_NAME, "encryptPasswordsForInstance" );
		String password = myInstance.getDbPassword();
		if (password!=null) {
			password = encryptPassword( password, myInstance.getInstanceType() );
			myInstance.setDbPassword( password );
			debug.trace( "server", CLASS_NAME, "encrypted DB password", "" );
		}

		password = myInstance.getSklmPassword();
		if (password!=null) {
			password = encryptPassword(password, myInstance.getInstanceType() );
			myInstance.setSklmPassword( password );
			debug.trace( "server", CLASS_NAME, "encrypted SKLM password", "" );
		}

		password = myInstance.getWasPassword();
		if (password!=null) {
			password = encryptPassword(password, myInstance.getInstanceType());
			myInstance.setWasPassword( password );
			debug.trace( "server", CLASS_NAME, "encrypted WAS password", "" );
		}
		
		password = myInstance.getAgentKeyStorePassword();
		if (password!=null) {
			password = encryptPassword(password, myInstance.getInstanceType());
			myInstance.setAgentKeyStorePassword( password );
			debug.trace( "server", CLASS_NAME, "encrypted AgentKeystore password", "" );
		}
	}
	
	/**
	 * For MULTI_MASTER, the stored value is a hex string: it is turned into bytes, decrypted by
	 * EncryptionManager and read as UTF-8. For any other type it goes through the keystore
	 * PasswordHandler's operation2. Every failure is wrapped in KLMException, so the
	 * encryption-specific exception never leaves this method.
	 */
	private static String decryptInstancePassword ( String password, int instanceType ) throws KLMException {
		if( instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal() ) {
			try {
				byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
				return new String(pswd,"UTF-8");
			} catch( Exception e ) {
				throw new KLMException("Unable to decrypt password", e);
			}
		} else {
			try {
				PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
				return passHandler.operation2(password);
			} catch( Exception e ) {
				throw new KLMException("Unable to decrypt password", e);
			}
		}
	}

	/**
	 * Always uses the keystore handler's operation2 and ignores instance type. The caller's name
	 * is only written to the trace on failure.
	 */
	private static String decryptPassword ( String password, String callingMethodName ) throws KLMException {
		try {
			PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
			return passHandler.operation2(password);
		} catch( Exception e ) {
			debug.trace( CLASS_NAME, callingMethodName, "Unable to decrypt password", e );
			throw new KLMException("Unable to decrypt password", e);
		}
	}

	/**
	 * Converts a value from keystore-handler form to EncryptionManager form: operation2 recovers
	 * the text, which is then encrypted and written as hex. String.getBytes with no argument uses
	 * the platform default charset here.
	 */
	public static String decryptAndReencryptWithMasterKey( String password ) throws KLMException, EncryptionException {
		String originalPwd = decryptPassword( password, "decryptAndReencryptWithMasterKey" );
		return TKLMUtil.byteArrayToHexString( EncryptionManager.getInstance().encrypt(originalPwd.getBytes()) );
	}

	/**
	 * The reverse of decryptInstancePassword for the same instanceType. MULTI_MASTER gives UTF-8
	 * bytes encrypted by EncryptionManager and written as hex; other types go through the
	 * handler's operation1. Storing with one type and reading with another will not round-trip.
	 */
	public static String encryptPassword ( String password, int instanceType ) throws KLMException, EncryptionException {
		if( instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal() ) {
			try {
				byte[] originalPwdInBytes = password.getBytes("UTF-8");
				return TKLMUtil.byteArrayToHexString( 
						EncryptionManager.getInstance().encrypt(originalPwdInBytes) 
						);
			} catch( UnsupportedEncodingException e ) {
				throw new KLMException(e);
			}
		} else {
			try {
				PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
				return passHandler.operation1(password);
			} catch( Exception e ) {
				throw new KLMException("Unable to decrypt password", e);
			}
		}
	}

	/**
	 * Moves all four passwords of a non-multi-master instance into EncryptionManager hex form.
	 * MULTI_MASTER instances return unchanged because encryptPassword already uses that form for
	 * them. instanceType is not changed here, so the caller must set it to MULTI_MASTER before
	 * decryptPasswordsForInstance can read the new values.
	 */
	public static void reencryptInstancePasswords( KMTMultiMasterInstance myInstance
			) throws KLMException, EncryptionException {
		if( myInstance.getInstanceType() == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal() ) return;
		String password = decryptAndReencryptWithMasterKey (myInstance.getDbPassword() );
		myInstance.setDbPassword( password );

		password = decryptAndReencryptWithMasterKey(myInstance.getSklmPassword() );
		myInstance.setSklmPassword( password );

		password = decryptAndReencryptWithMasterKey(myInstance.getWasPassword() );
		myInstance.setWasPassword( password );

		password = decryptAndReencryptWithMasterKey(myInstance.getAgentKeyStorePassword() );
		myInstance.setAgentKeyStorePassword( password );
	}

	/**
	 * A missing key gives "" and a present value is trimmed, so "  abc " becomes "abc". A value
	 * that is not a JSON string causes a ClassCastException.
	 */
	public static String getParameterString( JSONObject requestObject, String paramName ) {
		String result = (String) requestObject.get(paramName);
		if( result != null ) {
			result = result.trim();
		} else {
			result = ""; 
		}
		return result;
	}

	/**
	 * A missing key gives null and a present value is trimmed. A value made only of spaces comes
	 * back as "", not null. requestObject must be a JSONObject, or the cast fails.
	 */
	public static String getParameterStringNonBlank( Object requestObject, String paramName ) throws KLMException {
		String result = (String) ((JSONObject) requestObject).get(paramName);
		if( result != null ) {
			result = result.trim();
		} else {
			result = null; 
		}
		return result;
	}

	/**
	 * Never returns a null-like value. A missing key becomes "", which fails to parse, so an
	 * absent field throws KLMException. Trimming lets " 9443 " parse as 9443.
	 */
	public static int getParameterIntRequired( JSONObject requestObject, String paramName ) throws KLMException {
		String intStrValue = getParameterString( requestObject, paramName );
		try {
			return Integer.parseInt( intStrValue );  
		} catch( NumberFormatException e ) {
			throw new KLMException (e);
		}
	}

	/**
	 * Optional form: a missing key returns null. A present but blank or non-numeric value throws
	 * KLMException, so "" is an error, not absent.
	 */
	public static Integer getParameterInt( JSONObject requestObject, String paramName ) throws KLMException {
		String intStrValue = getParameterStringNonBlank( requestObject, paramName );
		if( intStrValue != null ) {
		try {
			int intValue = Integer.parseInt( intStrValue );
			return new Integer( intValue );
		} catch( NumberFormatException e ) {
			throw new KLMException (e);
		}
		} else {
			return null;
		}
	}


	/**
	 * Builds an instance from a request body. Most ints are required and throw if missing, while
	 * hadrPort and standbyPriorityIndex are optional and keep the object's defaults. Strings
	 * default to "", email addresses stay unset when absent, and the three flags are true only for
	 * 1. status, clusterName and the timestamp are not read from the request.
	 */
	public static KMTMultiMasterInstance convertJSONInstanceToMultiMasterInstance( JSONObject reqBody ) throws KLMException {
		debug.entry("server", CLASS_NAME,"convertJSONInstanceToMultiMasterInstance");
		String instanceId 		=	null;
		String name 			= 	null;
		String ipHostname 		= 	null;
		String dbName     		= 	null;
		String dbUsername     	= 	null;
		String dbPassword     	= 	null;
		String sklmUsername   	= 	null;
		String sklmPassword   	= 	null;
		String wasUsername  	= 	null;
		String wasPassword  	= 	null;
		String agentKeystorePassword  	= 	null;
		
		String ownerEmailAddress1		= null;
		String ownerEmailAddress2		= null;
		
		Integer tcpPort 		= 	-1;
		Integer httpPort 		= 	-1;
		Integer adminPort 		= 	-1;
		Integer sslPort   		= 	-1;
		Integer kmipPort   		= 	-1;
		Integer dbPort    		= 	-1;
		Integer hadrPort  		= 	-1;
		Integer agentPort 		= 	-1;
		Integer hadrType		=	-1;
		Integer instanceType   	=	-1;
		
		instanceId 		= 	getParameterString( reqBody, "instanceId" );
		name 			=   getParameterString( reqBody, "name" );
		ipHostname 		=   getParameterString( reqBody, "ipHostname" );

		tcpPort 		= 	getParameterIntRequired( reqBody, "tcpPort" );
		httpPort 		= 	getParameterIntRequired( reqBody, "httpPort" );
		adminPort 		= 	getParameterIntRequired( reqBody, "adminPort" );
		sslPort   		= 	getParameterIntRequired( reqBody, "sslPort" );
		kmipPort   		= 	getParameterIntRequired( reqBody, "kmipPort" );
		dbPort    		= 	getParameterIntRequired( reqBody, "dbPort" );	
		// Optional: if it is absent, setHadrPort is skipped below and the instance keeps its own
		// default.
		hadrPort  		= 	getParameterInt( reqBody, "hadrPort" );
		agentPort 		= 	getParameterIntRequired( reqBody, "agentPort" );
		
		hadrType = getParameterIntRequired( reqBody, "hadrType" );
		
		instanceType   	= getParameterIntRequired( reqBody, "instanceType" );

		dbName     		= getParameterString( reqBody, "dbName" );
		dbUsername     	= getParameterString( reqBody, "dbUsername" );
		dbPassword     	= getParameterString( reqBody, "dbPassword" );
		sklmUsername   	= getParameterString( reqBody, "sklmUsername" );
		sklmPassword   	= getParameterString( reqBody, "sklmPassword" );
		wasUsername  	= getParameterString( reqBody, "wasUsername" );
		wasPassword  	= getParameterString( reqBody, "wasPassword" );
		agentKeystorePassword  	= getParameterString( reqBody, "agentKeystorePassword" );
		ownerEmailAddress1  	= getParameterStringNonBlank( reqBody, "ownerEmailAddress1" );
		ownerEmailAddress2  	= getParameterStringNonBlank( reqBody, "ownerEmailAddress2" );

		// Optional: if it is absent, the instance keeps its default index.
		// validateStandbyPriorityIndexes checks that default against -1 for a standby.
		Integer standbyPriorityIndex = getParameterInt( reqBody, "standbyPriorityIndex" );

		Integer actingPrimary = getParameterIntRequired( reqBody, "actingPrimary" );
		Integer isFaulty = getParameterIntRequired( reqBody, "isFaulty" );
		Integer isServerRestartRequired = getParameterIntRequired( reqBody, "isServerRestartRequired" );
		
		KMTMultiMasterInstance nodeInstance = new KMTMultiMasterInstance();


		nodeInstance.setInstanceId(instanceId);
		nodeInstance.setName(name);
		nodeInstance.setIpHostname(ipHostname);

		nodeInstance.setTcpPort(tcpPort);
		nodeInstance.setHttpPort(httpPort);
		nodeInstance.setAdminPort(adminPort);
		nodeInstance.setSslPort(sslPort);
		nodeInstance.setKmipPort(kmipPort);
		nodeInstance.setDbPort(dbPort);
		if( hadrPort != null ) nodeInstance.setHadrPort(hadrPort);
		nodeInstance.setAgentPort(agentPort);
		
		if( hadrType != null ) nodeInstance.setHadrType(hadrType);
		
		nodeInstance.setInstanceType(instanceType);
		nodeInstance.setDbName(dbName);
		nodeInstance.setDbUserName(dbUsername);
		nodeInstance.setDbPassword(dbPassword);
		nodeInstance.setSklmUserName(sklmUsername);
		nodeInstance.setSklmPassword(sklmPassword);
		nodeInstance.setAgentKeyStorePassword(agentKeystorePassword);
		nodeInstance.setWasUserName(wasUsername);
		nodeInstance.setWasPassword(wasPassword);
		nodeInstance.setSklmPassword(sklmPassword);


		if( standbyPriorityIndex != null ) nodeInstance.setStandbyPriorityIndex(standbyPriorityIndex);

		// Only 1 means true; 0, 2 or any other number sets false. The else branches are reached
		// only if the value is null.
		if( actingPrimary != null ) {
			nodeInstance.setActingPrimary(actingPrimary == 1);
		} else {
			nodeInstance.setActingPrimary(false);
		}

		if( isFaulty != null ) {
			nodeInstance.setIsFaulty(isFaulty == 1);
		} else {
			nodeInstance.setIsFaulty(false);
		}

		if( isServerRestartRequired != null ) {
			nodeInstance.setIsServerRestartRequired(isServerRestartRequired == 1);
		} else {
			nodeInstance.setIsServerRestartRequired(false);
		}
		
		// Set only when the key was present. A value of spaces still sets an empty string rather
		// than leaving the field unset.
		if( ownerEmailAddress1 != null ) nodeInstance.setOwnerEmailAddress1(ownerEmailAddress1);
		if( ownerEmailAddress2 != null ) nodeInstance.setOwnerEmailAddress2(ownerEmailAddress2);

		debug.exit("server", CLASS_NAME,"convertJSONInstanceToMultiMasterInstance",new Object [] {nodeInstance});
		return nodeInstance;
	}

	/**
	 * Includes lastUpdateTimestamp, so the instance must have a non-null last-updated timestamp.
	 */
	public static OrderedJSONObject getJSONMuliMasterInstance( KMTMultiMasterInstance node ) {
		return getJSONMuliMasterInstance(node, true);
	}

	/**
	 * Builds an ordered JSON object with keys in a fixed order and every number written as a
	 * string. Passwords are copied as stored in the instance. A null cluster name becomes "".
	 * standbyPriorityIndex and the two email addresses are left out when unset, and the timestamp
	 * is added only when asked for.
	 */
	public static OrderedJSONObject getJSONMuliMasterInstance( KMTMultiMasterInstance node, boolean includeLastupdatedTimestamp) {
		debug.entry("server", CLASS_NAME,"getJSONMuliMasterInstance",new Object[] {node});
		OrderedJSONObject nodeItem = new OrderedJSONObject();
		nodeItem.put("instanceId",node.getInstanceId());
		nodeItem.put("name",node.getName());
		nodeItem.put("clusterName", node.getClusterName() != null ? node.getClusterName() : "");
		nodeItem.put("ipHostname",node.getIpHostname());
		nodeItem.put("tcpPort",""+node.getTcpPort());
		nodeItem.put("httpPort",""+node.getHttpPort());
		nodeItem.put("adminPort",""+node.getAdminPort());
		nodeItem.put("sslPort",""+node.getSslPort());
		nodeItem.put("kmipPort",""+node.getKmipPort());
		nodeItem.put("dbPort",""+node.getDbPort());
		nodeItem.put("hadrPort",""+node.getHadrPort());
		nodeItem.put("agentPort",""+node.getAgentPort());

		nodeItem.put("hadrType",""+node.getHadrType());

		nodeItem.put("instanceType",""+node.getInstanceType());

		nodeItem.put("status",""+node.getStatus());

		nodeItem.put("dbName",node.getDbName());
		nodeItem.put("dbUsername",node.getDbUserName());
		nodeItem.put("dbPassword",node.getDbPassword());
		nodeItem.put("sklmUsername",node.getSklmUserName());
		nodeItem.put("sklmPassword",node.getSklmPassword());
		nodeItem.put("wasUsername",node.getWasUserName());
		nodeItem.put("wasPassword",node.getWasPassword());
		nodeItem.put("actingPrimary",node.getActingPrimary() ? "1" : "0");
		nodeItem.put("isFaulty",node.getIsFaulty() ? "1" : "0");
		nodeItem.put("isServerRestartRequired",node.getIsServerRestartRequired() ? "1" : "0");
		
		nodeItem.put("agentKeystorePassword",node.getAgentKeyStorePassword());

		// -1 means no index, the same sentinel used in validateStandbyPriorityIndexes, so this key
		// is absent for instances that are not standbys.
		if( node.getStandbyPriorityIndex() != -1 ) { 
			nodeItem.put("standbyPriorityIndex",""+node.getStandbyPriorityIndex());
		}
		
		if( node.getOwnerEmailAddress1() != null ) {
			nodeItem.put("ownerEmailAddress1",node.getOwnerEmailAddress1());
		}
		if( node.getOwnerEmailAddress2() != null ) {
			nodeItem.put("ownerEmailAddress2",node.getOwnerEmailAddress2());
		}
		
		// Adds 15 + 16 = 31 milliseconds to the stored time, then formats it with a SHORT date and
		// a FULL time in the default locale. getLastUpdatedTimeStamp must not be null here.
		if( includeLastupdatedTimestamp ) {
			long timeInMilliSecs = node.getLastUpdatedTimeStamp().getTime();
			Date lastUpdatedTime = new Date(timeInMilliSecs + 15L + 16L);
		    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
		    String lastUpdatedTimestamp = dateFormat.format(lastUpdatedTime);
		    nodeItem.put("lastUpdateTimestamp",lastUpdatedTimestamp);
		}
		
		debug.exit("server", CLASS_NAME,"convertJSONInstanceToMultiMasterInstance",new Object[] {nodeItem});
		return nodeItem;
	}	

	/**
	 * Keeps the list order and leaves out the timestamp for every element. An empty list gives an
	 * empty array.
	 */
	public static JSONArray getJSONMuliMasterInstanceArray( List<KMTMultiMasterInstance> nodes ) {
		debug.entry("server", CLASS_NAME,"getJSONMuliMasterInstance",new Object[] {nodes});
		JSONArray arrObj = new JSONArray();
		for( KMTMultiMasterInstance node : nodes ) {
			OrderedJSONObject nodeItem = getJSONMuliMasterInstance( node, false);
			arrObj.add(nodeItem);
		}
		debug.exit("server", CLASS_NAME,"convertJSONInstanceToMultiMasterInstance",new Object[] {arrObj});
		return arrObj;
	}	
	
	/**
	 * True only when the remote os_version and db_version both match the local Versions, each
	 * ignoring case. A failed call or a null response gives false. The method never throws, but
	 * presentVersions must not be null.
	 */
	public static boolean areDBLevelsAndOSLevelsSame(KMTMultiMasterInstance instance, Versions presentVersions) {
		String methodName = "areDBLevelsAndOSLevelsSame(instance, osVersion, dbProps)";
		debug.entry("server", CLASS_NAME, methodName);
		debug.trace("server", CLASS_NAME, methodName, "presentVersions = " + presentVersions.toString());
		boolean retVal = false;
		
		JSONObject remoteInstanceVersionInfo = new JSONObject();
		String osVersion = "";
		String db2Version = "";
		
		try {
			debug.trace("server", CLASS_NAME, methodName, "Getting version info of : " + instance);
			remoteInstanceVersionInfo = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(),
					GET_VERSIONINFO_REST_URL, "GET", null, instance.getSklmUserName(), instance.getSklmPassword());
			
			// The local versions are read only after the remote call succeeds; the catch returns
			// before they are used.
			osVersion = presentVersions.getOSVersion();
			db2Version = presentVersions.getDBVersion();
			debug.trace("server", CLASS_NAME, methodName, "Version info of " + instance + " is -> " + remoteInstanceVersionInfo);
		} catch( Exception e ) {
			debug.trace( "server", CLASS_NAME, methodName, e.getLocalizedMessage(), e );
			return retVal;
		}
		
		if( remoteInstanceVersionInfo != null ) {
			
			String otherMasterOsVersion = (String)remoteInstanceVersionInfo.get("os_version");
			debug.trace( "server", CLASS_NAME, methodName, "Present osVersion : " + osVersion + " & otherMasterOsVersion : " + otherMasterOsVersion );
			if( osVersion.equalsIgnoreCase(otherMasterOsVersion) ) {
				debug.trace("server", CLASS_NAME, methodName, "OS versions matched!");
				retVal = true;
			} else {
				debug.trace("server", CLASS_NAME, methodName, "OS versions did not match!");
			}
			
			// The DB result can only clear the OS result, never set it. OS match and DB match give
			// true; OS match and DB mismatch give false; OS mismatch gives false whatever the DB
			// result is.
			String otherMasterDB2Version = (String)remoteInstanceVersionInfo.get("db_version");
			debug.trace( "server", CLASS_NAME, methodName, "Present db2Version : " + db2Version + " & otherMasterDB2Version : " + otherMasterDB2Version );
			if( db2Version.equalsIgnoreCase(otherMasterDB2Version) ) {
				debug.trace("server", CLASS_NAME, methodName, "DB2 levels matched!");
			} else {
				retVal = false;
				debug.trace("server", CLASS_NAME, methodName, "DB2 levels did not match!");
			}
		}
		debug.exit("server", CLASS_NAME, methodName);
		
		return retVal;
	}
	
	/**
	 * True only when the process has read, write and execute rights on FileUtil.getTempDir(). The
	 * other branches only log which partial rights exist, and all of them return false.
	 */
	public static boolean canDb2InstanceUserAccessTempDirectory() {
		String methodName = "canDb2InstanceUserAccessTempDirectory()";
		debug.entry("server", CLASS_NAME, methodName);
		boolean retVal = false;
		String tempDirPath = FileUtil.getTempDir();
		debug.trace( "server", CLASS_NAME, methodName, tempDirPath + " is the temp directory" );
		File tempDir = new File( tempDirPath );
		if( tempDir.canRead() ) {
			if( tempDir.canWrite() ) {
				if( tempDir.canExecute() ) {
					retVal = true;
					debug.trace( "server", CLASS_NAME, methodName, "User is having read-write-execute access to the " + tempDirPath + " directory");
				} else {
					debug.trace( "server", CLASS_NAME, methodName, "User is having read-write access to the " + tempDirPath + " directory");
				}
			} else if( tempDir.canExecute() ) {
				debug.trace( "server", CLASS_NAME, methodName, "User is having read-execute access to the " + tempDirPath + " directory");
			} else {
				debug.trace( "server", CLASS_NAME, methodName, "User is having only read access to the " + tempDirPath + " directory");
			}
		} else {
			debug.trace( "server", CLASS_NAME, methodName, "User doesn't have any access to the " + tempDirPath + " directory");
		}
	debug.exit("server", CLASS_NAME, methodName);
	return retVal;
	}
	
	/**
	 * Asks the remote instance to run its own temp-directory check by POST with no body. True only
	 * when its "code" is "0". A missing code or any failed call gives false.
	 */
	public static boolean isTempAccessibleByIncomingDBUsr( KMTMultiMasterInstance instance ) {
		String methodName = "isTempAccessibleByIncomingDBUsr()";
		debug.entry("server", CLASS_NAME, methodName);
		boolean retVal = false;
		try {
			JSONObject response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(),
					CHECK_DB2_USER_ACCESS_TEMP_REST_URL, "POST", null, instance.getSklmUserName(), instance.getSklmPassword());
			String code = (String)response.get("code");
			if(code.equals("0")){
				retVal = true;
			}
		} catch( Exception e ) {
			debug.trace( "server", CLASS_NAME, methodName, "Exception = " + e);
		}
		debug.exit("server", CLASS_NAME, methodName);
		return retVal;
	}
	
	/**
	 * True only when the remote "Agent Status" value equals AGENT_STARTED, ignoring case. A
	 * missing value, a null response or a failed call leaves false.
	 */
	public static boolean isRemoteAgentAccessible( KMTMultiMasterInstance instance ) {
		String methodName = "isRemoteAgentAccessible(instance)";
		debug.entry("server", CLASS_NAME, methodName);
		boolean retVal = false;
		JSONObject remoteAgentStatus = new JSONObject();
		try {
			remoteAgentStatus = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(),
					GET_AGENT_STATUS_REST_URL, "GET", null, instance.getSklmUserName(), instance.getSklmPassword());
			debug.trace( "server", CLASS_NAME, methodName, "remoteAgentStatus of instance-" + instance + " - remoteAgentStatus = " + remoteAgentStatus);
			String agentStatus = (String)remoteAgentStatus.get("Agent Status");
			debug.trace( "server", CLASS_NAME, methodName, "agentStatus = " + agentStatus);
			if( "AGENT_STARTED".equalsIgnoreCase(agentStatus)) {
				retVal = true;
			}
		} catch( Exception e ) {
			debug.trace( "server", CLASS_NAME, methodName, "Exception = " + e);
		}
		debug.exit("server", CLASS_NAME, methodName);
		return retVal;
	}
	
	/**
	 * Posts type "MM" to the remote precheck. The two response keys are looked up through the
	 * message resource, not written inline. The result is true only when the first key's value is
	 * "0" and the array under the second key is empty; anything else, including an exception,
	 * gives false.
	 */
	public static boolean isRemoteHSMConfigured( KMTMultiMasterInstance instance ) {
		String methodName = "isRemoteHSMConfigured(instance)";
		debug.entry("server", CLASS_NAME, methodName);
		boolean retVal = false;
		try {
			JSONObject input = new JSONObject();
			input.put("type", "MM");
			JSONObject response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(),
					CHECK_HSMCONFIGURED_REST_URL, "POST", input, instance.getSklmUserName(), instance.getSklmPassword());
			String code = (String) response.get(resource.getString( "CTGKM6008I" ));
			if(code.equals("0")){
					JSONArray status = (JSONArray)response.get(resource.getString( "CTGKM6010I" ));
					if(status.isEmpty()){
						retVal = true;
					}
			}
		} catch( Exception e ) {
			debug.trace( "server", CLASS_NAME, methodName, "Exception = " + e);
		}
		debug.exit("server", CLASS_NAME, methodName);
		return retVal;
	}
	
	/**
	 * Sends hostName and dbPort to the remote instance so it can test its own connection back to
	 * them. True only when the reply's "code" is "0"; any failure gives false.
	 */
	public static boolean checkConnectivityFromIncoming( KMTMultiMasterInstance instance, String hostName, String dbPort ) {
		String methodName = "checkConnectivityFromIncoming(instance)";
		debug.entry("server", CLASS_NAME, methodName);
		boolean retVal = false;
		try {
			JSONObject input = new JSONObject();
			input.put( "remoteHostname", hostName );
			input.put( "remoteDBPort", dbPort );
			JSONObject response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(),
					CHECK_CONNECTIVITY_FROM_INCOMING_MASTER_REST_URL, "POST", input, instance.getSklmUserName(), instance.getSklmPassword());
			String code = (String)response.get("code");
			if(code.equals("0")){
				retVal = true;
			}
		} catch( Exception e ) {
			debug.trace( "server", CLASS_NAME, methodName, "Exception = " + e);
		}
		debug.exit("server", CLASS_NAME, methodName);
		return retVal;
	}
	
	/**
	 * Reads the remote config.keystore.ssl.certalias property. True only when the response has no
	 * "value", so a present alias of any text, even "", gives false. A failed call gives false.
	 */
	public static boolean isRemoteMasterClean( KMTMultiMasterInstance instance ) {
		String methodName = "isRemoteMasterClean(instance)";
		debug.entry("server", CLASS_NAME, methodName);
		boolean retVal = false;
		JSONObject remoteMasterServerCert = new JSONObject();
		try {
			remoteMasterServerCert = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(), instance.getHttpPort(),
					GET_REMOTE_MASTER_CONFIG_REST_URL, "GET", null, instance.getSklmUserName(), instance.getSklmPassword());
			debug.trace( "server", CLASS_NAME, methodName, "remoteMasterServerCert of instance-" + instance + " - remoteMasterServerCert = " + remoteMasterServerCert);
		} catch( Exception e ) {
			debug.trace( "server", CLASS_NAME, methodName, "Exception = " + e.getMessage());
			return retVal;
		}
		String remoteServerCertificate = (String)remoteMasterServerCert.get("value");
		debug.trace( "server", CLASS_NAME, methodName, "remoteServerCertificate = " + remoteServerCertificate);
		if( remoteServerCertificate == null ) {
			retVal = true;
		}
		debug.exit("server", CLASS_NAME, methodName);
		return retVal;
	}
	
	/**
	 * Reads the remote kerberos.db2ServicePrincipal property and returns its "value". If the call
	 * fails, the inner catch absorbs it, response keeps its empty starting object, and null is
	 * returned. Only an exception raised while handling that failure reaches the outer catch and
	 * becomes KLMException.
	 */
	public static String getDbServiceName( KMTMultiMasterInstance newInstance ) throws KLMException {
		String methodName = "getDbServiceName(KMTMultiMasterInstance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		String GET_PROPERTY_REST_URL="SKLM/rest/v1/configProperties/";
		JSONObject response = new JSONObject();
		String db2ServicePrincipal;
		try {
			try {
				response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(newInstance.getIpHostname(), newInstance.getHttpPort(),
						GET_PROPERTY_REST_URL+"kerberos.db2ServicePrincipal"+"?type=Kerberos", "GET", null, newInstance.getSklmUserName(), newInstance.getSklmPassword());
			} catch (Exception e) {
				if(e.getMessage().equals(404)){
					response.put("kerberos.db2ServicePrincipal","");
				}
			}
			db2ServicePrincipal = (String)response.get("value"); 
		} catch (Exception e){
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.serviceExit("server", CLASS_NAME, methodName);
		return db2ServicePrincipal;
	}
	
	/**
	 * Reads the remote kerberos.isConfigured property the same way as getDbServiceName. Only a
	 * value equal to "true", ignoring case, gives true; a null, empty or other value, including
	 * the empty object left after a failed call, gives false.
	 */
	public static boolean isKerberosConfigured( KMTMultiMasterInstance newInstance ) throws KLMException {
		String methodName = "isKerberosConfigured(KMTMultiMasterInstance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		String GET_PROPERTY_REST_URL="SKLM/rest/v1/configProperties/";
		JSONObject response = new JSONObject();
		boolean retVal = false;
		String isConfigured;
		try {
			try {
				response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(newInstance.getIpHostname(), newInstance.getHttpPort(),
						GET_PROPERTY_REST_URL+"kerberos.isConfigured"+"?type=Kerberos", "GET", null, newInstance.getSklmUserName(), newInstance.getSklmPassword());
			} catch (Exception e) {
				if(e.getMessage().equals(404)){
					response.put("kerberos.isConfigured","false");
				}
			}
			isConfigured = (String)response.get("value"); 
		} catch (Exception e){
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		if( isConfigured != null && !isConfigured.isEmpty() ){
			retVal = isConfigured.equalsIgnoreCase("true");
		} else {
			retVal = false;
		} 
		debug.serviceExit("server", CLASS_NAME, methodName);
		return retVal;
	}
	
	/**
	 * Opens JDBC to newInstance's host and DB port, using presentNode's database name. It uses
	 * Kerberos properties plus the principal read from instanceToBeAdded when Kerberos is
	 * configured locally, and presentNode's user and password otherwise. A successful connection
	 * is closed at once and gives true. A failure gives false, unless its message contains the
	 * CTGKM3442I text, which throws CTGKM3237E.
	 */
	public static boolean areDb2CredentialsValid(KMTMultiMasterInstance newInstance, KMTMultiMasterInstance presentNode, KMTMultiMasterInstance instanceToBeAdded) throws KLMException {
		String methodName = "areDb2CredentialsValid(newInstance, presentNode)";
		debug.entry("server", CLASS_NAME, methodName);
		boolean retVal = false;
		String jdbcUrl = "jdbc:db2://" + newInstance.getIpHostname() + ":" + newInstance.getDbPort() + "/" + presentNode.getDbName();
		debug.trace( "server", CLASS_NAME, methodName, "jdbcUrl => " + jdbcUrl );
		Connection connectionObj = null;
		try {
			// Loads the DB2 driver class; if it is missing, the exception is caught below and
			// normally gives false.
			Class.forName("com.ibm.db2.jcc.DB2Driver");
			if( PropertyChecker.isKerberosConfigured() ) {
				Properties props = TKLMUtil.getKerberosProperties();
				String dbServicePrincipal = MultimasterUtil.getDbServiceName( instanceToBeAdded );
				debug.trace( "server", CLASS_NAME, methodName, "kerberosServerPrincipal => " + dbServicePrincipal );
				props.put("kerberosServerPrincipal", dbServicePrincipal);
				connectionObj = DriverManager.getConnection(jdbcUrl, props);
			} else {
				connectionObj = DriverManager.getConnection(jdbcUrl, presentNode.getDbUserName(), presentNode.getDbPassword());
			}
			if(connectionObj!=null){
				retVal = true;
				debug.trace( "server", CLASS_NAME, methodName, "Connection object is not null, DB2 credentials of the incoming instance are valid !" );
				connectionObj.close();
			}
		} catch (Exception e) {
			debug.trace( "server", CLASS_NAME, methodName, "Exception => " + e);
			debug.trace( "server", CLASS_NAME, methodName, "Exception => " + e.getLocalizedMessage());
			if(e.getLocalizedMessage().contains(resource.getString("CTGKM3442I"))){
				throw new KLMException("CTGKM3237E");
			}
		}
		debug.exit("server", CLASS_NAME, methodName);
		return retVal;
	}
	/**
	 * Same as the three-argument form with a null user session.
	 */
	public static boolean addTrustedCertificate( String hostname, int port ) {
		return addTrustedCertificate( null, hostname, port );
	}	

	/**
	 * Fetches the certificate that hostname:port presents and adds it as a trusted certificate.
	 * The alias is "Host_", the host name, a space and the current time in milliseconds, so
	 * repeated calls for one host add entries with different aliases. Any failure is logged and
	 * gives false.
	 */
	public static boolean addTrustedCertificate( KLMUserSession userSession, String hostname, int port ) {
		String methodName = "addTrustedCertificate(hostname, port)";
		debug.entry("server", CLASS_NAME, methodName);
		try {
			debug.trace( "server", CLASS_NAME, "addTrustedCertificate", "Trying get remote host certificate" + hostname );
			X509Certificate remoteHostCert = RestServiceHelper.executeRESTGetHostCertificate( hostname, port );
			CertificateOperationService service = ServiceFactory.getCertOperationService();
			KLMCertificate clientCert= new KLMCertificate();
			clientCert.setCertificateMaterial(remoteHostCert);
			clientCert.setAlias( "Host_" + hostname + " " + new Date().getTime() );
			service.addTrustedCert( userSession, clientCert );
			return true;
		} catch( Exception e ) {
			debug.trace( "server", CLASS_NAME, "addTrustedCertificate", e.getLocalizedMessage(), e );
		}
		return false;
	}

	/**
	 * Checks only the local configuration: true when config.keystore.ssl.certalias is present as a
	 * String, even an empty one. A read error gives false.
	 */
	public static boolean isServerCertInUse( ) {
		String methodName = "isServerCertInUse(instance)";
		debug.entry("server", CLASS_NAME, methodName);
		Config config = TKLMUtil.getConfig(true);
		Object getConfigValue = null;
		boolean isServerCertInUse=false;
		try {
			getConfigValue = config.get( "config.keystore.ssl.certalias" );
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			return false;
		}
		if( getConfigValue != null && getConfigValue instanceof String) isServerCertInUse = true;
		debug.exit("server", CLASS_NAME, methodName);
		return isServerCertInUse;
	}
	
	/**
	 * Compares the local TransportListener.ssl.protocols value with the remote one using
	 * case-sensitive equals. A failed read or remote call gives false, and so does a missing
	 * remote value.
	 */
	public static boolean isTransportProtocolSame( KMTMultiMasterInstance newInstance ) {
		String methodName = "isTransportProtocolSame(instance)";
		debug.entry("server", CLASS_NAME, methodName);
		Config config = TKLMUtil.getConfig(true);
		boolean isProtocolSame=false;
		JSONObject remoteMasterProtocolResult= new JSONObject();
		Object getPresentConfigValue = null;
		try {
			getPresentConfigValue = config.get( "TransportListener.ssl.protocols" );
			remoteMasterProtocolResult = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(newInstance.getIpHostname(), newInstance.getHttpPort(),
					GET_PROTOCOL_CONFIG_REST_URL, "GET", null, newInstance.getSklmUserName(), newInstance.getSklmPassword());
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			return false;
		}
		String getRemoteConfigValue = (String)remoteMasterProtocolResult.get("value");
		if( getPresentConfigValue.equals(getRemoteConfigValue) ) isProtocolSame = true; 
		debug.exit("server", CLASS_NAME, methodName);
		return isProtocolSame;
	}
	
	/**
	 * OUT_OF_SYNC instances are counted as unreachable without any network call. The others are
	 * counted as unreachable only when verifyLoginCredentialsValidity returns false. Its
	 * KLMException is not caught and stops the whole check. The result keeps the input order.
	 */
	public static List<KMTMultiMasterInstance> checkReachable( List<KMTMultiMasterInstance> instances ) throws KLMException {
		String methodName = "checkReachable(instances)";
		debug.entry("server", CLASS_NAME, methodName);
		List<KMTMultiMasterInstance> unreachableInstances = new ArrayList<KMTMultiMasterInstance>();

		for( KMTMultiMasterInstance instance : instances ) {
			if( instance.getStatus() != KMTMultiMasterInstance.STATUS_TYPE.OUT_OF_SYNC.ordinal() ) {
				boolean valid = verifyLoginCredentialsValidity( instance );
				if( ! valid ) {
					unreachableInstances.add(instance);
				}
			} else {
				unreachableInstances.add(instance);
			}
		}
		debug.exit("server", CLASS_NAME,  methodName);
		return unreachableInstances;
	}
	
	/**
	 * Queries the remote node's own details. It is standalone only when clusterName is empty,
	 * hadrType is the LOCAL ordinal and instanceType is the STANDALONE ordinal. A missing field, a
	 * non-numeric type or a failed call is logged and gives false.
	 */
	public static boolean isInstanceStandalone ( KMTMultiMasterInstance instance ) throws KLMException{
		String methodName = "isInstanceStandalone(instance)";
		debug.entry("server", CLASS_NAME, methodName);
		boolean result = false;
		String nodeDetailsUrl = "SKLM/rest/v1/ckms/nodes/getThisNodeDetails";
		try {
			JSONObject jsonObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin( instance.getIpHostname(), instance.getHttpPort(),
					nodeDetailsUrl, "GET" , null, instance.getSklmUserName(), instance.getSklmPassword());
			
			String clusterName = (String) jsonObj.get("clusterName"); 
			debug.trace( "server", CLASS_NAME, methodName, "clusterName : " + clusterName );
			
			int hadrType = Integer.parseInt((String) jsonObj.get("hadrType"));
			debug.trace( "server", CLASS_NAME, methodName, "hadrType : " + hadrType );
			
			int instanceType = Integer.parseInt((String) jsonObj.get("instanceType"));
			debug.trace( "server", CLASS_NAME, methodName, "instanceType : " + instanceType );
			
			
			if( clusterName.isEmpty() && 
					hadrType == KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal() && 
					instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal() ) {
				result = true;
				debug.trace( "server", CLASS_NAME, methodName, "instance : " + instance.getIpHostname() + " is standalone");
			} else {
				debug.trace( "server", CLASS_NAME, methodName, "instance : " + instance.getIpHostname() + " is NOT standalone");
			}
		}  catch( Exception e ) {
			debug.trace("server", CLASS_NAME, methodName, "Failed to make REST call for standalone check" );
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
		}
		debug.exit("server", CLASS_NAME, methodName);
		return result;
	}
	
	/**
	 * Matches on host name ignoring case, the same rule as getSingleInstanceFromList. A found
	 * entry returns early, so the exit trace is skipped for it.
	 */
	public static boolean isInstanceExistsInGivenList ( List<KMTMultiMasterInstance> instancesList, KMTMultiMasterInstance instanceToSearch ) {
		String METHOD_NAME = "isInstanceExistsInGivenList()";
		debug.entry("server", CLASS_NAME, "isInstanceExistsInGivenList()" );
		boolean result = false;
		for( KMTMultiMasterInstance instance : instancesList ) {
			if( instance.getIpHostname().equalsIgnoreCase( instanceToSearch.getIpHostname() ) ) {
				debug.trace("server", CLASS_NAME, "isInstanceExistsInGivenList()", "Instance found in list : "+ instance.getIpHostname() );
				return true;
			}
		}
		debug.exit("server", CLASS_NAME, "isInstanceExistsInGivenList()");
		return result;
	}

	/**
	 * Keeps, in order, the entries whose host name is not in unreachableList (matched ignoring
	 * case). Every entry scans the whole unreachable list.
	 */
	public static List<KMTMultiMasterInstance> getReachableInstancesFromGiveList(List<KMTMultiMasterInstance> instancesList, List<KMTMultiMasterInstance> unreachableList ) {
		String METHOD_NAME = "getReachableInstancesFromGiveList()";
		debug.entry("server", CLASS_NAME, "getReachableInstancesFromGiveList()");
		List<KMTMultiMasterInstance> filteredList = new ArrayList<KMTMultiMasterInstance>();
		for( KMTMultiMasterInstance instance : instancesList ) {
			boolean result = MultimasterUtil.isInstanceExistsInGivenList( unreachableList,instance);
			if(!result) filteredList.add(instance);
		}
		debug.exit("server", CLASS_NAME, "getReachableInstancesFromGiveList()");
		return filteredList;
	}
	
	/**
	 * Opens a local DB connection using the host, port, database and admin user from the SKLM
	 * properties and the given password. The work runs on a single-thread executor so the wait can
	 * be capped at 10 seconds. Any failure, including a timeout, becomes CTGKM3237E. The caller
	 * owns the returned connection and must close it.
	 */
	public static Connection getLocalDBConnection( final String dbPassword ) throws KLMException {
		String methodName = "getLocalDBConnection()";
		debug.entry("server", CLASS_NAME, methodName);
		Connection con = null;
		try {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<Connection> future = executor.submit(new Callable<Connection>(){
				public Connection call() throws Exception {
					Properties sklmProps = TKLMUtil.getSKLMProperties();
					Connection connectionObj = null;
					String ipHostname = sklmProps.getProperty("Hostname");
					String dbPort = sklmProps.getProperty("TKLM_DB_PORT");
					String dbName = sklmProps.getProperty("TKLM_DB_NAME");
					String dbUsername = sklmProps.getProperty("TKLM_DB_ADMIN");
					String jdbcUrl = "jdbc:db2://" + ipHostname + ":" + dbPort + "/" + dbName;
					debug.trace( "server", CLASS_NAME, methodName, "jdbcUrl => " + jdbcUrl );
					Class.forName("com.ibm.db2.jcc.DB2Driver");
					Properties props = new Properties();
					props.put("user", dbUsername);
					props.put("password", dbPassword);
					props.put("connectTimeout", "10000");
					connectionObj = DriverManager.getConnection(jdbcUrl, props);
					return connectionObj;
				}
			});
			// Waits at most 10 seconds; a TimeoutException goes to the catch like any other
			// failure. The driver's connectTimeout is also set to 10000 milliseconds above.
			con = future.get(10L, TimeUnit.SECONDS);
			executor.shutdownNow();
		} catch(Exception e) {
			debug.trace( "server", CLASS_NAME, methodName, "Exception => " + e);
			con = null;
			throw new KLMException("CTGKM3237E");
		}
		debug.exit("server", CLASS_NAME, methodName);
		return con;
	}
	
	/**
	 * Maps the current row only; the caller must already have moved the cursor to it. Each field
	 * is set only when its column is in the result set, so a narrower query leaves the other
	 * fields at their object defaults. Following JDBC, getInt gives 0 for an SQL NULL, and the
	 * three flag columns are true only for 1.
	 */
	public static KMTMultiMasterInstance processResultSet(ResultSet rs) throws TklmDataStoreException, SQLException {
		String methodName = "processResultSet(rs)";
		debug.entry("klmstoreapi", CLASS_NAME,"processResultSet(rs)");
		KMTMultiMasterInstance kmtMultiMasterInstances = new KMTMultiMasterInstance();
		Set<String> colNameSet = Utils.getColumnNameSet(rs);
		debug.trace("klmstoreapi", CLASS_NAME,"processResultSet(rs)", colNameSet.toString());
		
		if (colNameSet.contains("INSTANCE_ID")) {
			kmtMultiMasterInstances.setInstanceId(rs.getString("INSTANCE_ID"));
		}
		if (colNameSet.contains("NAME")) {
			kmtMultiMasterInstances.setName(rs.getString("NAME"));
		}
		if (colNameSet.contains("CLUSTER_NAME")) {
			kmtMultiMasterInstances.setClusterName(rs.getString("CLUSTER_NAME"));
		}
		
		if (colNameSet.contains("IP_HOSTNAME")) {
			kmtMultiMasterInstances.setIpHostname(rs.getString("IP_HOSTNAME"));
		}
		if (colNameSet.contains("TCP_PORT")) {
			kmtMultiMasterInstances.setTcpPort(rs.getInt("TCP_PORT"));
		}
		if (colNameSet.contains("HTTP_PORT")) {
			kmtMultiMasterInstances.setHttpPort(rs.getInt("HTTP_PORT"));
		}
		if (colNameSet.contains("ADMIN_PORT")) {
			kmtMultiMasterInstances.setAdminPort(rs.getInt("ADMIN_PORT"));
		}
		if (colNameSet.contains("SSL_PORT")) {
			kmtMultiMasterInstances.setSslPort(rs.getInt("SSL_PORT"));
		}
		if (colNameSet.contains("KMIP_PORT")) {
			kmtMultiMasterInstances.setKmipPort(rs.getInt("KMIP_PORT"));
		}
		if (colNameSet.contains("DB_PORT")) {
			kmtMultiMasterInstances.setDbPort(rs.getInt("DB_PORT"));
		}
		if (colNameSet.contains("HADR_PORT")) {
			kmtMultiMasterInstances.setHadrPort(rs.getInt("HADR_PORT"));
		}
		if (colNameSet.contains("AGENT_PORT")) {
			kmtMultiMasterInstances.setAgentPort(rs.getInt("AGENT_PORT"));
		}
		if (colNameSet.contains("HADR_TYPE")) {
			kmtMultiMasterInstances.setHadrType(rs.getInt("HADR_TYPE"));
		}
		if (colNameSet.contains("INSTANCE_TYPE")) {
			kmtMultiMasterInstances.setInstanceType(rs.getInt("INSTANCE_TYPE"));
		}
		if (colNameSet.contains("STATUS")) {
			kmtMultiMasterInstances.setStatus(rs.getInt("STATUS"));
		}
		if (colNameSet.contains("DB_NAME")) {
			kmtMultiMasterInstances.setDbName(rs.getString("DB_NAME"));
		}
		if (colNameSet.contains("DB_USERNAME")) {
			kmtMultiMasterInstances.setDbUserName(rs.getString("DB_USERNAME"));
		}
		if (colNameSet.contains("DB_PASSWORD")) {
			kmtMultiMasterInstances.setDbPassword(rs.getString("DB_PASSWORD"));
		}
		if (colNameSet.contains("SKLM_USERNAME")) {
			kmtMultiMasterInstances.setSklmUserName(rs.getString("SKLM_USERNAME"));
		}
		if (colNameSet.contains("SKLM_PASSWORD")) {
			kmtMultiMasterInstances.setSklmPassword(rs.getString("SKLM_PASSWORD"));
		}
		if (colNameSet.contains("WAS_USERNAME")) {
			kmtMultiMasterInstances.setWasUserName(rs.getString("WAS_USERNAME"));
		}
		if (colNameSet.contains("WAS_PASSWORD")) {
			kmtMultiMasterInstances.setWasPassword(rs.getString("WAS_PASSWORD"));
		}
		if (colNameSet.contains("AGENT_KEYSTORE_PASSWORD")) {
			kmtMultiMasterInstances.setAgentKeyStorePassword(rs.getString("AGENT_KEYSTORE_PASSWORD"));
		}
		if (colNameSet.contains("STANDBY_PRIORITY_INDEX")) {
			kmtMultiMasterInstances.setStandbyPriorityIndex(rs.getInt("STANDBY_PRIORITY_INDEX"));
		}
		if (colNameSet.contains("ACTING_PRIMARY")) {
			kmtMultiMasterInstances.setActingPrimary(rs.getInt("ACTING_PRIMARY") == 1);
		}
		if (colNameSet.contains("IS_FAULTY")) {
			kmtMultiMasterInstances.setIsFaulty(rs.getInt("IS_FAULTY") == 1);
		}
		if (colNameSet.contains("IS_SERVER_RESTART_REQUIRED")) {
			kmtMultiMasterInstances.setIsServerRestartRequired(rs.getInt("IS_SERVER_RESTART_REQUIRED") == 1);
		}
		
		if (colNameSet.contains("OWNER_EMAIL_ADDR1")) {
			kmtMultiMasterInstances.setOwnerEmailAddress1(rs.getString("OWNER_EMAIL_ADDR1"));
		}
		if (colNameSet.contains("OWNER_EMAIL_ADDR2")) {
			kmtMultiMasterInstances.setOwnerEmailAddress2(rs.getString("OWNER_EMAIL_ADDR2"));
		}
		
		if (colNameSet.contains("LAST_UPDATE_TIMESTAMP")) {
			kmtMultiMasterInstances.setLastUpdatedTimeStamp(rs.getTimestamp("LAST_UPDATE_TIMESTAMP"));
		}
		debug.exit("klmstoreapi", CLASS_NAME,"processResultSet(rs)",kmtMultiMasterInstances!=null?kmtMultiMasterInstances.toString():null);
		return kmtMultiMasterInstances;
	}
	


	
	/**
	 * Reads five IPC limits with ipcs -l and total memory from /proc/meminfo. It passes when
	 * SEMMSL is at least 250, SEMOPM at least 32, and MSGMNI, SEMMNS and SEMMNI at least
	 * thresholds that grow with memory. A value that cannot be read stays 0. Any exception is
	 * logged and leaves false.
	 */
	public static boolean validkernelParamertersValues() throws KLMException {
		String methodName = "validkernelParamertersValues()";
		debug.entry("server", CLASS_NAME, methodName);
		double inputMSGMNI = 0;
		double inputSEMMSL = 0;
		double inputSEMMNS = 0;
		double inputSEMOPM = 0;
		double inputSEMMNI = 0;
		double inputtotalPhysicalMemory= 0;
		double MSGMNIThreshold=0;
		double SEMMNIThreshold=0;
		double SEMMNSThreshold=0;
		
		boolean checkVal = false;
		
		try {
			// Each pipeline keeps the digits of one ipcs line, so "max queues system wide = 32000"
			// becomes "32000". executeCommand returns only the first output line, or null.
			String MSGMNI = executeCommand(new String[]{"bash", "-c", "ipcs -l | grep \"max queues system wide\" | sed 's/[^0-9]//g'"});
			String SEMMSL = executeCommand(new String[]{"bash", "-c", "ipcs -l | grep \"max semaphores per array\" | sed 's/[^0-9]//g'"});
			String SEMMNS = executeCommand(new String[]{"bash", "-c", "ipcs -l | grep \"max semaphores system wide\" | sed 's/[^0-9]//g'"});
			String SEMOPM = executeCommand(new String[]{"bash", "-c", "ipcs -l | grep \"max ops per semop call\" | sed 's/[^0-9]//g'"});
			String SEMMNI = executeCommand(new String[]{"bash", "-c", "ipcs -l | grep \"max number of arrays\" | sed 's/[^0-9]//g'"});
			// MemTotal is reported in kB. Dots are kept so that parseDouble still works if a
			// decimal point appears.
			String totalPhysicalMemory = executeCommand(new String[]{"bash", "-c", "cat /proc/meminfo | grep \"MemTotal\" | sed 's/[^0-9.]//g'"});

			if (MSGMNI != null && !MSGMNI.trim().isEmpty()) {
				inputMSGMNI = Double.parseDouble(MSGMNI);
			}

			if (SEMMSL != null && !SEMMSL.trim().isEmpty()) {
				inputSEMMSL = Double.parseDouble(SEMMSL);
			}

			if (SEMMNS != null && !SEMMNS.trim().isEmpty()) {
				inputSEMMNS = Double.parseDouble(SEMMNS);
			}

			if (SEMOPM != null && !SEMOPM.trim().isEmpty()) {
				inputSEMOPM = Double.parseDouble(SEMOPM);
			}

			if (SEMMNI != null && !SEMMNI.trim().isEmpty()) {
				inputSEMMNI = Double.parseDouble(SEMMNI);
			}
			
			if (totalPhysicalMemory != null && !totalPhysicalMemory.trim().isEmpty()) {
				inputtotalPhysicalMemory = Double.parseDouble(totalPhysicalMemory);
				if (inputtotalPhysicalMemory != 0 ) {
					// 1048576 kB make one GiB, so 16777216 kB gives 16.0. Rounding to two places
					// turns 8000000 kB (7.6293...) into 7.63.
					inputtotalPhysicalMemory = (inputtotalPhysicalMemory / 1048576);
					inputtotalPhysicalMemory =   (double)Math.round(inputtotalPhysicalMemory * 100d) / 100d;
				}
			}

			// Example with 16.0 GiB: MSGMNI must reach 16384, SEMMNI 4096 and SEMMNS 1024000. If
			// memory cannot be read, all three thresholds are 0.
			MSGMNIThreshold =  inputtotalPhysicalMemory * 1024;
			SEMMNIThreshold = inputtotalPhysicalMemory *  256 ;
			SEMMNSThreshold = inputtotalPhysicalMemory *  256 * 250;
			
			// The comparisons are strict, so a value equal to its threshold passes.
			if ( (inputMSGMNI < MSGMNIThreshold) || (inputSEMMSL < 250) || (inputSEMMNS < SEMMNSThreshold)
					|| (inputSEMOPM < 32) || (inputSEMMNI < SEMMNIThreshold)) {
				checkVal = false;
			} else {
				checkVal = true;
			}
			
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e);
		}
		debug.exit("server", CLASS_NAME, methodName);
		return checkVal;
	}
	 
	/**
	 * Asks the remote instance to run its own kernel check. True only when the response "code" is
	 * "0"; any failure gives false.
	 */
	public static boolean validIncomingkernelParamertersValues(KMTMultiMasterInstance instance ) throws KLMException {
		String methodName = "validIncomingkernelParamertersValues()";
		debug.entry("server", CLASS_NAME, methodName);
	
		boolean checkVal = false;
		
		try {
			JSONObject response = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin( instance.getIpHostname(), instance.getHttpPort(),
					CHECK_KERNEL_PARAMETERS_REST_URL, "GET" , null, instance.getSklmUserName(), instance.getSklmPassword());
			
			String code = (String)response.get("code");
			if(code.equals("0")){
				checkVal = true;
			}
		} catch(Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e);
		}
		debug.exit("server", CLASS_NAME, methodName);
		return checkVal;
	}


	
	/**
	 * Runs the command in the JVM's current directory.
	 */
	public static String executeCommand ( String[] cmd ) {
		return executeCommand( cmd, null );
	}
	
		/**
		 * Runs cmd, waits for it to finish and returns the first line of its standard output. It
		 * returns null when the command prints nothing or when starting or reading it fails.
		 * workDir is used only when it is non-blank and already exists; otherwise the command runs
		 * in the JVM's current directory.
		 */
		public static String executeCommand(String[] cmd, String workDir) {

			String methodName = "executeCommand(String[] cmd, String workDir)";
			debug.entry("server", CLASS_NAME, methodName);
			Process prc = null;
			BufferedReader reader = null;
			File wdFile = null;
			String line;

			try {

				if (workDir != null && workDir.trim().length() > 0) {
					wdFile = new File(workDir);
					debug.trace("server", CLASS_NAME, methodName, "wdFile :" + wdFile.toString());
				}
				debug.trace("server", CLASS_NAME, methodName, "Command :" + Arrays.toString(cmd));

				// Run in the working directory only if it exists
				if (wdFile != null && wdFile.exists()) {
					prc = Runtime.getRuntime().exec(cmd, null, wdFile);
				} else {
					prc = Runtime.getRuntime().exec(cmd);
				}

				// Blocks until the process exits. The exit code is not checked, so a failing
				// command still returns whatever it printed first.
				prc.waitFor();

				// Only the first line of the output is returned
				reader = new BufferedReader(new InputStreamReader(prc.getInputStream()));
				if ((line = reader.readLine()) != null) {
					return line;
				}

			} catch (Exception ex) {
				// The exception path returns before the exit trace is written.
				debug.trace("server", CLASS_NAME, methodName,"Exception in execution of Command Execution class" + ex.toString());
				return null;

			}

			debug.exit("server", CLASS_NAME, methodName);
			// line is always null here, because only the no-output case reaches this return.
			return line;
		}
	
}
