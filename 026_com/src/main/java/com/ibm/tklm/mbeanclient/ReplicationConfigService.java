/*
 * Lazily created singleton client that turns each replication-configuration, license and
 * client-certificate call into a named operation passed to the inherited invoke, with an argument
 * array and a parallel array of Java type names. getInstance must run first: besides building the
 * client it fetches the WebSphere application-management proxy held in a static field.
 * startApplication and stopApplication use that proxy directly rather than going through invoke.
 * Overloads that share one operation name differ only in the signature array. Every boolean
 * operation turns a null reply into false.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.websphere.management.application.AppManagement;
import com.ibm.websphere.management.application.AppManagementProxy;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

public class ReplicationConfigService extends MBeanClient {
	private static final String REPLICATION_SERVICE_NAME = "ReplicationConfigService";
	/**
	 * Single shared instance; stays null until a getInstance call completes both construction and
	 * the proxy lookup.
	 */
	private static ReplicationConfigService Replicationclient;
	/**
	 * Neither preference table is filled anywhere in this class, so start and stop always pass
	 * empty preferences.
	 */
	private static Hashtable startServerPrefs = new Hashtable();
	private static Hashtable stopServerPrefs = new Hashtable();
	/**
	 * Set only by getInstance; until then start and stop dereference null, which their catch
	 * blocks turn into a KLMException.
	 */
	private static AppManagement appManagement = null;
	/**
	 * Name of the deployed application that startApplication and stopApplication act on.
	 */
	private static String APP_NAME = "tklm";
	
	private ReplicationConfigService() throws KLMException {
		super(REPLICATION_SERVICE_NAME);
	}
	
	public static ReplicationConfigService getInstance() throws KLMException {
		if(Replicationclient == null) {
			Replicationclient = new ReplicationConfigService();
			try {
				appManagement = AppManagementProxy.getJMXProxyForServer();
			} catch (Exception excpt) {
				excpt.printStackTrace();
				System.out.println("ReplicationConfigService.getInstance: " + excpt.toString());
				// The instance was assigned before the proxy lookup, so clearing it here makes the
				// next getInstance call retry the whole setup instead of returning a client whose
				// proxy was never set.
				Replicationclient = null;
				throw new KLMException(excpt);
			}
		}
		return Replicationclient;
	}
	
	public String listReplicationConfig() throws KLMException {
		final String opName = "listReplicationConfig";
		// No-argument operation: both the signature and parameter arrays are null.
		final String [] signature = null;
		final String [] params = null;

		return (String)invoke(opName, params, signature);
	}

	
	/**
	 * Two-argument form; the signature array must list the parameter types in the same order as
	 * params, here String then Object.
	 */
	public boolean updateReplicationConfigEntry(String attrType, Object attrValue) throws KLMException {
		final String opName = "updateReplicationConfigEntry";
		final String [] signature = { "java.lang.String", "java.lang.Object"};
	    final Object [] params = {attrType, attrValue};
		// A reply that is not a Boolean fails this cast with a ClassCastException that escapes
		// uncaught; a null reply falls to the false branch.
		final Boolean result =(Boolean)invoke(opName, params, signature);
		if (result != null) {
			return result.booleanValue();
		} else {
			return false;
		}
	}

	/**
	 * Same operation name as the two-argument form; the three-entry signature selects the overload
	 * that also takes a device type.
	 */
	public boolean updateReplicationConfigEntry(String attrType, Object attrValue, String deviceType) throws KLMException {
		final String opName = "updateReplicationConfigEntry";
		final String [] signature = { "java.lang.String", "java.lang.Object", "java.lang.String"};
	    final Object [] params = {attrType, attrValue, deviceType};
		final Boolean result =(Boolean)invoke(opName, params, signature);
		if (result != null) {
			return result.booleanValue();
		} else {
			return false;
		}
	}
	
	/**
	 * Four-argument overload: the version number goes first, so its Integer entry leads the
	 * signature.
	 */
	public boolean updateReplicationConfigEntry(Integer versionNum, String attrType, Object attrValue, String deviceType) throws KLMException {
		final String opName = "updateReplicationConfigEntry";
		final String [] signature = { "java.lang.Integer", "java.lang.String", "java.lang.Object", "java.lang.String"};
	    final Object [] params = {versionNum, attrType, attrValue, deviceType};
		final Boolean result =(Boolean)invoke(opName, params, signature);
		if (result != null) {
			return result.booleanValue();
		} else {
			return false;
		}
	}

	/**
	 * Returns the raw reply uncast, so the caller decides its type.
	 */
	public Object getReplicationConfigEntry(String attrType) throws KLMException {
		final String opName = "getReplicationConfigEntry";
		final String [] signature = { "java.lang.String" };
	    final String [] params = {attrType};
		return invoke(opName, params, signature);
	}

	public Object getReplicationConfigEntry(String attrType, String deviceType) throws KLMException {
		final String opName = "getReplicationConfigEntry";
		final String [] signature = { "java.lang.String", "java.lang.String" };
	    final String [] params = {attrType, deviceType};
		return invoke(opName, params, signature);
	}

	public Map<String,String> getReplicationConfigEntries() throws KLMException {
		final String opName = "getReplicationConfigEntries";
		final String [] signature = null;
		final String [] params = null;
		// The cast is unchecked: nothing verifies the map's key and value types, so a mismatch
		// surfaces only when a caller reads an entry.
		Object result =invoke(opName, params, signature);
		return (Map<String,String>) result;
	}

	public Map<String,String> getReplicationConfigEntries(String deviceType) throws KLMException {
		final String opName = "getReplicationConfigEntries";
		final String [] signature = { "java.lang.String" };
	    final String [] params = {deviceType};
 		Object result =invoke(opName, params, signature);
		return (Map<String,String>) result;
	}

	/**
	 * Like the update overloads, each delete form maps a null reply to false.
	 */
	public boolean deleteReplicationConfigEntry(String attrType) throws KLMException {
		final String opName = "deleteReplicationConfigEntry";
		final String [] signature = { "java.lang.String" };
	    final String [] params = {attrType};
		final Boolean result =(Boolean)invoke(opName, params, signature);
		if (result != null) {
			return result.booleanValue();
		} else {
			return false;
		}
	}
	
	public boolean deleteReplicationConfigEntry(String attrType, String deviceType) throws KLMException {
		final String opName = "deleteReplicationConfigEntry";
		final String [] signature = { "java.lang.String", "java.lang.String" };
	    final String [] params = {attrType, deviceType};
		final Boolean result =(Boolean)invoke(opName, params, signature);
		if (result != null) {
			return result.booleanValue();
		} else {
			return false;
		}
	}

	
	/**
	 * Version-specific delete; the version Integer precedes the two String arguments in both
	 * arrays.
	 */
	public boolean deleteReplicationConfigEntry(Integer versionNum, String attrType, String deviceType) throws KLMException {
		final String opName = "deleteReplicationConfigEntry";
		final String [] signature = { "java.lang.Integer", "java.lang.String", "java.lang.String" };
	    final Object [] params = {versionNum, attrType, deviceType};
		final Boolean result =(Boolean)invoke(opName, params, signature);
		if (result != null) {
			return result.booleanValue();
		} else {
			return false;
		}
	}

	/**
	 * Starts the application through the management proxy, not through invoke. An empty or null
	 * server name is reported as the four-letter string "null", not a null reference, so callers
	 * must compare against that text.
	 */
	public String startApplication() throws KLMException {
		try {
			String server = appManagement.startApplication(APP_NAME, startServerPrefs, null);
			if(server == null || server.equals("")) {
				System.out.println("Application failed to start.");
				return "null";
			} else {
				System.out.println("Application started on following server: " + server);
			}
			
			return server;
		} catch (Exception excpt) {
			excpt.printStackTrace();
			System.out.println("ReplicationConfigService.startApplication: " + excpt.toString());
			throw new KLMException(excpt);
		}
	}
	
	/**
	 * Mirror of startApplication using the stop preferences; the same "null" string marks a
	 * missing server name.
	 */
	public String stopApplication() throws KLMException {
		try {
			String server = appManagement.stopApplication(APP_NAME, stopServerPrefs, null);
			if(server == null || server.equals("")) {
				System.out.println("Application failed to stop.");
				return "null";
			} else {
				System.out.println("Application stopped on following server: " + server);
			}
			
			return server;
		} catch (Exception excpt) {
			excpt.printStackTrace();
			System.out.println("ReplicationConfigService.stopApplication: " + excpt.toString());
			throw new KLMException(excpt);
		}
	}
	
	public boolean Replicationmerge(byte[] otherReplicationConfig) throws KLMException {
		return false;
	}
	
	
	public boolean Replicationoverride(byte[] otherReplicationConfig) throws KLMException {
		return false;
	}
	
	
	/**
	 * Any reply is discarded; only a thrown KLMException signals failure.
	 */
	public void importLicense(String fileName) throws KLMException {
		final String opName = "importLicense";
		final String [] signature = { "java.lang.String"};
	    final String [] params = {fileName};
		invoke(opName, params, signature);
	}
	
	
	/**
	 * The device group travels in an Object array while its signature entry still names String.
	 */
	public Collection<KLMLicenseInfo> countLicense(String deviceGroup) throws KLMException {
		final String opName = "countLicense";
		final String [] signature = { "java.lang.String"};
	    final Object [] params = {deviceGroup};
	    final Collection<KLMLicenseInfo> licenseCount =(Collection<KLMLicenseInfo>) invoke(opName, params, signature);
		return licenseCount;
	}
	
	/**
	 * Unchecked cast of the reply; element types are not checked here.
	 */
	public Collection<KLMClientCertificate> listPendingClientCertificates(String deviceGroup) throws KLMException {
		final String opName = "listPendingClientCertificates";
		final String [] signature = { "java.lang.String"};
	    final Object [] params = {deviceGroup};
	    return (Collection<KLMClientCertificate>) invoke(opName, params, signature);
	}
	
	/**
	 * Both the certificate id and the alias are sent; as with rejectPendingClientCert, the reply
	 * is ignored.
	 */
	public void acceptPendingClientCert(String certUUID, String certAlias) throws KLMException {
		final String opName = "acceptPendingClientCert";
		final String [] signature = { "java.lang.String", "java.lang.String"};
	    final String [] params = {certUUID, certAlias};
		invoke(opName, params, signature);
	}
	
	public void rejectPendingClientCert(String certUUID) throws KLMException {
		final String opName = "rejectPendingClientCert";
		final String [] signature = { "java.lang.String"};
	    final String [] params = {certUUID};
		invoke(opName, params, signature);
	}
	
	/**
	 * The reply must be an X509Certificate or null, otherwise the cast throws.
	 */
	public X509Certificate fetchClientX509Cert(String certUUID) throws KLMException {
		final String opName = "fetchClientX509Cert";
		final String [] signature = { "java.lang.String"};
	    final String [] params = {certUUID};
	    return (X509Certificate) invoke(opName, params, signature);
	}
}
