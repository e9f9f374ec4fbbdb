/*
 * Answers configuration questions for the key server, such as read-only mode, clone and
 * replication roles, multi-master membership and several feature flags. It reads them from Config,
 * MMConfig, ReplicationConfig and the Kerberos settings. It also hands out database connections
 * that can fall back to an alternate datasource. Many answers are cached in static Boolean fields
 * where null means not yet evaluated, and refresh() clears only some of them. getConnection()
 * probes the chosen connection with a no-op update and records the outcome in isDBReadOnly, which
 * isSystemReadOnly() then combines with the cached configuration answer; all state is static, and
 * each method reassigns the shared config fields before reading them.
 */
package com.ibm.tklm.common.util;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.KerberosConfig;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.BadConnectionException;
import com.ibm.tklm.common.exception.db.dao.DataStoreNamingException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * PropertyChecker is utilized to check the system configuration for multiple
 * purposes.
 * 
 */
public class PropertyChecker {

	private static KMSDebug debug = KMSDebug.getDebug();
	
	public static final String MULTIMASTER_SKIP_VALIDATION = "MULTIMASTER.SKIP.CONFIG.VALIDATION";

	/**
	 * Name of the environment variable read once at class load to set isRunningInContainer.
	 */
	public static final String IS_RUNNING_IN_CONTAINER = "IS_RUNNING_IN_CONTAINER";

	private static final String CLASS_NAME = PropertyChecker.class.getName();
	private static PropertyResource tpr = new PropertyResource(
			"com.ibm.tklm.messages.");
	private static Config config;
	private static MMConfig mmConfig;
	private static ReplicationConfig replicationConfig;
	/**
	 * Cached result of the configuration part of isSystemReadOnly(); null until first evaluated
	 * and reset to null by refresh().
	 */
	private static Boolean isSystemReadOnly = null;

	/**
	 * Written by getConnection() on its multi-master path and by setIsDBReadonly(); it starts
	 * false, so the database side adds nothing to isSystemReadOnly() until a probe reports a
	 * read-only connection.
	 */
	private static Boolean isDBReadOnly = false;
	private static Boolean displaySecretTags = null;
	/**
	 * This field and the cached Booleans below it are filled on first use. Except for
	 * isLeefHeaderEnabled, refresh() never resets them, so their answers stay fixed for the life
	 * of the loaded class.
	 */
	private static Boolean shouldDeleteMetaData = null;
	private static Boolean isSystemDelModRestricted = null;
	private static Boolean isDeleteChangeSetEnabled = null;
	private static Boolean isConflictResolutionChangeSetEnabled = null;
	private static Boolean isSystemInMultiMasterCluster = null;
	/**
	 * Overwritten on every call to getKMIPUserAuth() and never read back as a cache.
	 */
	private static Boolean isKMIPUserAuthNeeded = null;
	private static Boolean isSystemDualClusterRestricted = null;
	private static Boolean isChainOfTrustEnabled = false;
	private static final String DATASOURCE_JNDI_NAME = "jdbc/sklmDS";
	private static final String ALTERNATE_DATASOURCE_JNDI_NAME = "jdbc/sklmAltXADS";
	/**
	 * The datasource lookups try either the bare JNDI name or the name with this prefix first,
	 * depending on isRunningInContainer.
	 */
	private static final String DS_PREFIX_CONTAINER = "java:comp/env/";

	/**
	 * Read once at class load; "true" in any case counts, and an unset variable gives false.
	 */
	private static boolean isRunningInContainer = "true"
			.equalsIgnoreCase(System.getenv(IS_RUNNING_IN_CONTAINER));
	private static Boolean isLeefHeaderEnabled = null;
	private static Boolean isKerberosEnabled = null;
	/**
	 * Key in the multi-master configuration whose value decides whether getConnection() may fall
	 * back to the alternate datasource after a failure.
	 */
	public static final String MULTIMASTER_SETUP_STATE = "multimasterSetupState";
	/**
	 * Instance passed only as the event source for the audit record written when getConnection()
	 * switches to the alternate datasource.
	 */
	private static PropertyChecker obj = new PropertyChecker();

	/**
	 * Validate if system Readonly property is set (isSystemReadOnly=true).
	 * Property is set to true by administrators to prevent any configuration
	 * changes to Database
	 * 
	 * @return
	 * @throws KLMException
	 */
	public static boolean isSystemReadonlyPropertySet() throws KLMException {
		config = Config.getInstance();
		mmConfig = MMConfig.getInstance();
		boolean isEnabled = false;
		// Only a String value equal to "true", in any case, enables read-only; a missing or
		// non-String value gives false.
		Object propertyValue = config.get("isSystemReadOnly");
		if (propertyValue != null) {
			if (propertyValue instanceof String) {
				if ("true".equalsIgnoreCase(propertyValue
						.toString())) {
					isEnabled = true;
					return isEnabled;
				}
			}
		}
		return isEnabled;
	}

	/**
	 * sets the readonly property
	 * 
	 * @param isReadonly
	 */
	public static void setIsDBReadonly(boolean isReadonly) {
		isDBReadOnly = isReadonly;
	}

	/**
	 * Validate if system is running in container.
	 * 
	 * @return
	 */
	public static boolean isRunningInContainer() {
		return isRunningInContainer;
	}

	/**
	 * Validate if system Delete Modification restriction ("When false, allows
	 * all Delete and Modify operations") property is set
	 * (isDeleteModifyRestricted=true). Property is set to true by administrators
	 * to prevent any Delete and Modify operation to the system.
	 * 
	 * @return
	 * @throws KLMException
	 */
	public static boolean isSystemDelModRestrictedPropertySet()
			throws KLMException {
		config = Config.getInstance();
		boolean isEnabled = false;
		// Same rule as isSystemReadonlyPropertySet(): only the String "true", in any case, counts.
		Object propertyValue = config
				.get("isDeleteModifyRestricted");
		if (propertyValue != null) {
			if (propertyValue instanceof String) {
				if ("true".equalsIgnoreCase(propertyValue
						.toString())) {
					isEnabled = true;
					return isEnabled;
				}
			}
		}
		return isEnabled;
	}

	/**
	 * Dual-cluster reference counting restriction is not read from the
	 * configuration; always returns false.
	 * 
	 * @return
	 * @throws KLMException
	 */
	public static boolean isSystemDualClusterRestrictedPropertySet()
			throws KLMException {
		return false;
	}

	/**
	 * check if "disableCloneRestriction=true" property is set in the
	 * configuration. When this property is set, system will always operate in
	 * read write mode
	 * 
	 * @return
	 * @throws KLMException
	 */
	public static boolean isCloneRestrictionDisabled() throws KLMException {
		config = Config.getInstance();
		boolean isDisabled = false;
		// When true, this overrides both isCloneEnabled() and isReplicationEnabled(), which then
		// return false without reading the replication configuration.
		Object propertyValue = config.get("disableCloneRestriction");
		if (propertyValue != null) {
			if (propertyValue instanceof String) {
				if ("true".equalsIgnoreCase(propertyValue.toString())) {
					isDisabled = true;
					return isDisabled;
				}
			}
		}
		return isDisabled;
	}

	/**
	 * check if property replication.role=clone is set in the replication
	 * configuration. When property is set, system will operate in readonly mode.
	 * 
	 * @return
	 * @throws KLMException
	 */
	public static boolean isCloneEnabled() throws KLMException {
		boolean isCloneRestrictionDisabled = isCloneRestrictionDisabled();
		// Return false if user tried to disable the property
		if (isCloneRestrictionDisabled) {
			return false;
		}
		replicationConfig = ReplicationConfig.getInstance();
		boolean isEnabled = false;
		Object propertyValue = replicationConfig
				.get("replication.role");
		if (propertyValue != null) {
			if (propertyValue instanceof String) {
				// The value is trimmed before comparison, so " Clone " counts as clone.
				if ("clone"
						.equalsIgnoreCase(propertyValue.toString().trim())) {
					isEnabled = true;
					return isEnabled;
				}
			}
		}
		return isEnabled;
	}

	/**
	 * If any replication.role property is set in the replication configuration
	 * 
	 * @return
	 * @throws KLMException
	 */
	public static boolean isReplicationEnabled() throws KLMException {
		boolean isCloneRestrictionDisabled = isCloneRestrictionDisabled();
		// Return false if user tried to disable the property
		if (isCloneRestrictionDisabled) {
			return false;
		}
		replicationConfig = ReplicationConfig.getInstance();
		boolean isEnabled = false;
		Object propertyValue = replicationConfig
				.get("replication.role");
		if (propertyValue != null) {
			if (propertyValue instanceof String) {
				// Any String value counts, so "clone" or any other role enables replication; only
				// a missing or non-String value gives false.
				isEnabled = true;
				return isEnabled;
			}
		}
		return isEnabled;
	}

	/**
	 * If "replication.Incremental.CheckFrequency" is set, then
	 * IncrementalReplication is enabled
	 * 
	 * @return
	 * @throws KLMException
	 */
	public static boolean isIncrementalReplicationEnabled() throws KLMException {
		replicationConfig = ReplicationConfig.getInstance();
		boolean isEnabled = false;
		Object propertyValue = replicationConfig
				.get("replication.Incremental.CheckFrequency");
		// Presence alone enables it: even a value of "false" or "0" returns true.
		if (propertyValue != null) {
			isEnabled = true;
		}
		return isEnabled;
	}
	
	/**
	 * If "TakeoverChangesetTracking" is set in the multi-master configuration, then 
	 * TakeoverTracking is enabled.
	 * @return
	 * @throws KLMException
	 */
	public static boolean isTakeoverTrackingEnabled() throws KLMException{
        mmConfig = TKLMUtil.getMMConfig(true);
        boolean isEnabled = false;
        Object propertyValue = mmConfig.get("TakeoverChangesetTracking");
        // As with the check frequency, any value present, whatever it says, enables tracking.
        if (propertyValue != null) {
            isEnabled = true;
        }
        return isEnabled;
    }

	/**
	 * 
	 * will do the initial check and set the result so
	 * {@link #isDeleteChangeSetEnabled()} will just get teh result.
	 * 
	 * 
	 * @return
	 */
	public static boolean isDeleteChangeSetEnabled() {
		// Evaluated once; later calls return the cached answer even if the replication or
		// multi-master configuration changes, since refresh() does not clear this field.
		if (isDeleteChangeSetEnabled == null) {
			isDeleteChangeSetEnabled = false;
			try {
				if (isIncrementalReplicationEnabled()) {
					isDeleteChangeSetEnabled = true;
				}
				// Checked after incremental replication. If this read throws, the catch below sets
				// false even when the first check had already set true.
				if(isTakeoverTrackingEnabled()){
				    isDeleteChangeSetEnabled = true;
				}
			} catch (KLMException e) {
				debug.trace("kmipserver", CLASS_NAME, "static initialization", 
						"Unable to read the replication.Incremental.CheckFrequency Configuration property");
				isDeleteChangeSetEnabled = false;
			}
		}
		return isDeleteChangeSetEnabled;
	}

	/**
	 * Cached once like isDeleteChangeSetEnabled(), but depends only on incremental replication
	 * being configured; a read failure caches false.
	 */
	public static boolean isConflictResolutionChangeSetEnabled() {
		if (isConflictResolutionChangeSetEnabled == null) {
			isConflictResolutionChangeSetEnabled = false;
			try {
				if (isIncrementalReplicationEnabled()){
					isConflictResolutionChangeSetEnabled = true;
				}
			} catch (KLMException e) {
				
				debug.trace("kmipserver", CLASS_NAME, "static initialization", 
						"Unable to read the replication.Incremental.CheckFrequency Configuration property");
				isConflictResolutionChangeSetEnabled = false;
			}
		}
		return isConflictResolutionChangeSetEnabled;
	}

	/**
	 * Probes a connection by creating a statement and then running an update that writes each
	 * INSTANCE_ID back to itself, so no data changes but the database must accept a write. Returns
	 * true only when the statement was created and the write failed. For example, a SQLException
	 * from the update leaves canRead true and canWrite false, giving true. If creating the
	 * statement throws SQLException, the database is treated as down and TklmStoreSqlException is
	 * thrown.
	 */
	public static boolean isConnectionReadonly(Connection conn)
			throws TklmStoreSqlException {
		String methodName = "isConnectionReadonly(Connection)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		boolean canRead = false;
		boolean canWrite = false;
		boolean isReadonly = false;
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			canRead = true;

			debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"canRead : " + canRead);

			stmt.executeUpdate("UPDATE KMT_MM_INSTANCE SET INSTANCE_ID=INSTANCE_ID");
			canWrite = true;

			debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"canWrite : " + canWrite);

		} catch (SQLException e) {

			debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"SQL Error : " + e.getMessage());

			if (!canRead) {
				// can't even create a statement. Assume the DB is down
				TklmStoreSqlException tsse = new TklmStoreSqlException(e);
				throw tsse;
			}
		} catch (Exception e){
			debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"Error : ", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) { /* ignore */
				}
			}
		}

		isReadonly = (canRead && !canWrite);

		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				"isReadonly : " + isReadonly);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return isReadonly;
	}

	/**
	 * return true if either the system readonly property is set or the db is set
	 * to read only because the other server is the active one at the moment.
	 * 
	 * @return
	 */
	public static boolean isSystemReadOnly() {
		boolean retVal = false;
		// Only the configuration part is cached. isDBReadOnly is ORed in on every call, so a
		// read-only connection found by getConnection() makes this true even when the properties
		// say otherwise.
		if (isSystemReadOnly == null) {
			isSystemReadOnly = false;
			try {
				// The clone check runs only when the read-only property is not set, because ||
				// short-circuits; a KLMException from either check caches false.
				if (isSystemReadonlyPropertySet() || isCloneEnabled()) {
					isSystemReadOnly = true;
				}
			} catch (KLMException e) {
				// read-only configuration file has not been read. 
				debug.trace("kmipserver", CLASS_NAME, "static initialization", "Unable to read the clone or read only configuration");
				isSystemReadOnly = false;
			}
		}
		retVal = isSystemReadOnly || isDBReadOnly;
		return retVal;
	}

	/**
	 * Return true if {@link #isSystemDelModRestrictedPropertySet()} is true.
	 * 
	 * will do the initial check and set the result so
	 * {@link #isSystemDelModRestricted()} will just get teh result.
	 * 
	 * @return
	 */
	public static boolean isSystemDelModRestricted() {
		// Cached on first call and not cleared by refresh(), so changing the property has no
		// effect on this answer afterwards.
		if (isSystemDelModRestricted == null) {
			isSystemDelModRestricted = false;
			try {
				if (isSystemDelModRestrictedPropertySet()) {
					isSystemDelModRestricted = true;
				}
			} catch (KLMException e) {
				debug.trace("kmipserver", CLASS_NAME, "static initialization", 
					"Unable to read the DelteModificationRestriction Configuration property");
				isSystemDelModRestricted = false;
			}
		}
		return isSystemDelModRestricted;
	}

	/**
	 * Dual-cluster reference counting is never restricted; always returns
	 * false.
	 * 
	 * @return
	 */
	public static boolean isSystemDualClusterRestricted() {
		return false;
	}

	/**
	 * set the readOnly system property to null, so next query to system
	 * readOnly can be re-evaluated. User may want to change the property from
	 * true to false and would need a refresh
	 */
	public static void refresh() {
		// System property.
		isSystemReadOnly = null;
		// delete secrets property
		displaySecretTags = null;
		
		// Other cached fields, such as shouldDeleteMetaData and isSystemDelModRestricted, are left
		// as they are.
		isLeefHeaderEnabled = null;

		// Re-evaluates the read-only answer at once, so the new value is cached before any caller
		// asks.
		isSystemReadOnly();

	}

	/**
	 * Defaults to true when Config cannot be loaded or the value is missing or empty, and a load
	 * failure caches that true. Otherwise only "true", in any case, gives true, so "yes" gives
	 * false.
	 */
	public static boolean shouldDeleteMetaData() {
		if (shouldDeleteMetaData == null) {
			try {
				config = Config.getInstance();
			} catch (KLMException e1) {
				// read-only configuration file has not been read.

				debug.trace("kmipserver", CLASS_NAME, "static initialization", "Unable to configuration");
				shouldDeleteMetaData = true;
				return shouldDeleteMetaData;
			}

			String shouldDeleteMetaDataStr = null;
			try {
				shouldDeleteMetaDataStr = (String) config
						.get("deleteMetaData");
			} catch (KLMException e) {
				shouldDeleteMetaDataStr = null;
			}
			if (shouldDeleteMetaDataStr == null
					|| shouldDeleteMetaDataStr.isEmpty()) {
				shouldDeleteMetaData = true;
			} else {
				shouldDeleteMetaData = shouldDeleteMetaDataStr
						.equalsIgnoreCase("true");
			}
		}
		return shouldDeleteMetaData;
	}

	/**
	 * display secrets defaults to true when not configured
	 * 
	 * @return
	 */
	public static boolean shouldDisplaySecretTags() {
		// Same rules as shouldDeleteMetaData(), but refresh() clears this cache, so a changed
		// value is picked up on the next call after a refresh.
		if (displaySecretTags == null) {
			try {
				config = Config.getInstance();
			} catch (KLMException e1) {
				// read-only configuration file has not been read.

				debug.trace("kmipserver", CLASS_NAME, "static initialization", "Unable to configuration");
				displaySecretTags = true;
				return displaySecretTags;
			}

			String displaySecretTagsStr = null;
			try {
				displaySecretTagsStr = (String) config
						.get("displaySecretTags");
			} catch (KLMException e) {
				displaySecretTagsStr = null;
			}
			if (displaySecretTagsStr == null || displaySecretTagsStr.isEmpty()) {
				displaySecretTags = true;
			} else {
				displaySecretTags = displaySecretTagsStr
						.equalsIgnoreCase("true");
			}
		}
		return displaySecretTags;
	}

	/**
	 * Validate if multimaster is configured in Key Store Multi Master config
	 * property.
	 * 
	 * @return
	 */
	public static boolean isMultimasterRolePropertySet() {
		String methodName = "isMultimasterRolePropertySet()";
		debug.entry("config", CLASS_NAME, methodName);

		boolean isMultiMasterRolePropertySet = false;
		try {
			// Any String value, including an empty one, counts as set. The result is not cached
			// here, unlike isSystemInMultiMasterCluster().
			mmConfig = TKLMUtil.getMMConfig();
			Object propertyValue = mmConfig
					.get("multimasterRole");
			if (propertyValue != null) {
				if (propertyValue instanceof String) {
					isMultiMasterRolePropertySet = true;
				}
			}
		} catch (KLMException e) {
			debug.trace("kmipserver", CLASS_NAME, "static initialization", 
					"Unable to read 'isMultimasterRolePropertySet' configuration");
			isMultiMasterRolePropertySet = false;
		}
		debug.exit("config", CLASS_NAME, methodName, new Object[] { "isMultiMasterRolePropertySet = ",
			isMultiMasterRolePropertySet });
		return isMultiMasterRolePropertySet;
	}

	public static boolean isPBEEnabledInHSM() {
		String methodName = "isPBEEnabledInHSM()";
		debug.entry("config", CLASS_NAME, methodName);

		boolean isPBEEnabledInHSM = false;
		try {

			config = Config.getInstance();
			// init() runs on every check before the flag is read.
			config.init();

			Object flagObj = config
					.get("enablePBEInHSM");

			if (flagObj == null) {
				debug.exit("klmapi",CLASS_NAME,"enablePBEInHSM",false);
				return false;
			}

			String flag = flagObj.toString();
			// Both conditions must hold, and the HSM check runs only when the flag is "true"
			// because && short-circuits; a KLMException at any step gives false.
			isPBEEnabledInHSM = (flag.equalsIgnoreCase("true")) && EncryptorFactory.isHSMInUse();

		} catch (KLMException e) {
			debug.trace("config", CLASS_NAME, methodName, e);
		}

		return isPBEEnabledInHSM;

	}

	/**
	 * Validate if system is in MultiMaster cluster. Based on the value of "multimasterRole"
	 * configuration property.
	 * 
	 * @return
	 */
	public static boolean isSystemInMultiMasterCluster() {

		String methodName = "isSystemInMultiMasterCluster()";
		debug.entry("config", CLASS_NAME, methodName);
		
		// Cached from the first call to isMultimasterRolePropertySet(). getConnection() does not
		// use this cache and re-reads the property for each connection.
		if (isSystemInMultiMasterCluster == null) {
			isSystemInMultiMasterCluster = false;
		
			if (isMultimasterRolePropertySet()) {
				isSystemInMultiMasterCluster = true;
			}
		}
		debug.exit("config", CLASS_NAME, methodName, new Object[] { "isSystemInMultiMasterCluster = ",
			isSystemInMultiMasterCluster });
		return isSystemInMultiMasterCluster;

	}

	/*
	 * This Method gets the MultiMaster Role from table KMT_MM_INSTANCE
	 * and uses the Combination of HADR_TYPE, ACTING_PRIMARY to get the MultiMaster Role   
	 * 
	 */
	public static String getMultimasterRole() {
		String methodName = "getMultimasterRole()";
		debug.entry("config", CLASS_NAME, methodName);
		String multiMasterRole = "";
		String DATASOURCE_JNDI_NAME = "jdbc/sklmDS";
		
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		// Both values stay 0 when no row matches the local host name, and the role is then chosen
		// as for a row of zeros; with several rows, the last one read wins.
		int actingPrimaryValue = 0;
		int hadrTypeValue = 0;
		
		// role from the configuration file is used as fallback
		String multiMasterRoleFromConfig = getMultimasterRoleFromConfigFile();
		
		try {
			// The local host name is the key used to find this server's row in KMT_MM_INSTANCE.
			InetAddress addr = InetAddress.getLocalHost();
			String name = addr.getHostName();
			
			
			conn = getConnection();
			String sql = "SELECT HADR_TYPE,ACTING_PRIMARY FROM "
					+ "KMT_MM_INSTANCE WHERE IP_HOSTNAME = ?";
			debug.trace("klmstoreapi", CLASS_NAME,
					methodName, "selectCmd=" + sql);

			st = conn.prepareStatement(sql);
			st.setString(1, name);
			rs = st.executeQuery();
			debug.trace("klmstoreapi", CLASS_NAME,
					methodName, "Executed Query");
			while (rs.next()) {
				hadrTypeValue = rs.getInt(1);
				actingPrimaryValue = rs.getInt(2);
			}
			// ACTING_PRIMARY 1 gives PRIMARY whatever HADR_TYPE holds. With ACTING_PRIMARY 0, a
			// HADR_TYPE equal to the PRIMARY or STANDBY ordinal gives STANDBY, and NODE and
			// NODE_ISOLATED map to their own names. Any other pair leaves the empty string.
			if (actingPrimaryValue == 0) {
				if (hadrTypeValue == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()
						|| hadrTypeValue == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
					multiMasterRole = KMTMultiMasterInstance.HADR_TYPE.STANDBY.name();
				} else if (hadrTypeValue == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
					multiMasterRole = KMTMultiMasterInstance.HADR_TYPE.NODE.name();
				} else if (hadrTypeValue == KMTMultiMasterInstance.HADR_TYPE.NODE_ISOLATED.ordinal()) {
					multiMasterRole = KMTMultiMasterInstance.HADR_TYPE.NODE_ISOLATED.name();
				}
			} else if (actingPrimaryValue == 1) {
				multiMasterRole = KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name();
			}
		} catch(KLMException e) {
			debug.trace("kmipserver", CLASS_NAME,
					"static initialization", e);
			multiMasterRole = multiMasterRoleFromConfig;
		}catch (UnknownHostException e) {
			e.printStackTrace();
			debug.trace("kmipserver", CLASS_NAME,
					"static initialization", e);
			multiMasterRole = multiMasterRoleFromConfig;
		}catch (SQLException e) {
			e.printStackTrace();
			debug.trace("kmipserver", CLASS_NAME,
					"static initialization", e);
			multiMasterRole = multiMasterRoleFromConfig;
		} finally {
			// Resources are closed in reverse order of opening; close failures are ignored so they
			// cannot replace the result.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) { /* ignore */
				}
			}
			if (st != null) {
				try {
					st.close();
				} catch (Exception e) { /* ignore */
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) { /* ignore */
				}
			}
		}
		
		debug.exit("config", CLASS_NAME, methodName, new Object[] { "multiMasterRole = ",
			multiMasterRole });
		return multiMasterRole;
	}

	/**
	 * Re-reads the configuration on every call, calling init() first; the static field holds only
	 * the last answer. A missing value or load failure gives false, and only "true" in any case
	 * gives true.
	 */
	public static boolean getKMIPUserAuth() {
		try {
			config = Config.getInstance();
			config.init();
		} catch (KLMException e1) {
			// read-only configuration file has not been read.

			debug.trace("kmipserver", CLASS_NAME, "static initialization", "Unable to configuration");
			isKMIPUserAuthNeeded = false;
			return isKMIPUserAuthNeeded;
		}

		String kmipAuthStr = null;
		try {
			kmipAuthStr = (String) config
					.get("kmipAuthNeeded");
		} catch (KLMException e) {
			kmipAuthStr = null;
		}
		if (kmipAuthStr == null) {
			isKMIPUserAuthNeeded = false;
		} else {
			isKMIPUserAuthNeeded = kmipAuthStr
					.equalsIgnoreCase("true");
		}

		return isKMIPUserAuthNeeded;
	}

	/*
	 * Get Connection: if the system is not in a MultiMaster setup, the
	 * connection from the main datasource is returned as is. Otherwise, if
	 * the main connection failed or is Read-Only, a connection from the
	 * alternate datasource is tried; when it is obtained, the original one is
	 * closed and the alternate one is returned. The read-only state of the
	 * returned connection is recorded as the DB read-only state.
	 */
	public static Connection getConnection() throws TklmDataStoreException {
		String methodName = "getConnection()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		// Set when anything thrown while opening the main connection is caught; together with
		// isConReadOnly it decides whether the alternate datasource is tried.
		boolean isConFailed = false;
		boolean isConReadOnly = false;
		Connection connection = null;
		try {
			DataSource dataSource = getDataSource();
			connection = dataSource.getConnection();
			debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"Connection metadata flag isReadonly : "
							+ connection.getMetaData().isReadOnly());
			// Outside multi-master setups the main connection is returned without a write probe,
			// and isDBReadOnly is left unchanged.
			if (!PropertyChecker.isMultimasterRolePropertySet())
				return connection;

			isConReadOnly = PropertyChecker.isConnectionReadonly(connection);

			debug.exit("klmstoreapi", CLASS_NAME, methodName);
		} catch (Throwable th) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, th);
			isConFailed = true;
			// The empty branch means carry on to the alternate datasource. That needs all three
			// conditions: not in a container, a multi-master role set, and setup state SUCCESSFUL
			// or FAILED. Otherwise the failure is rethrown as BadConnectionException naming the
			// main datasource.
			if (!PropertyChecker.isRunningInContainer()
					&& PropertyChecker.isMultimasterRolePropertySet()
					&& PropertyChecker.canConnectionFromAlternateDataSource()
					) {
			} else {
				BadConnectionException bce = new BadConnectionException(th);
				bce.setDataSourceName(DATASOURCE_JNDI_NAME);
				throw bce;
			}
		}

		// Example: the main connection opens but the probe reports read-only, so isConReadOnly is
		// true. The alternate connection is then opened, the main one closed, and the alternate is
		// probed and returned with its own read-only state.
		if ((isConFailed) || (isConReadOnly)) {
			try {
				Connection altConnection = getAlternateDataSource()
						.getConnection();
				// The main connection is closed only after the alternate one has been obtained, so
				// a failure to get the alternate leaves the main one open to be returned.
				if (connection != null) {
					connection.close();
				}
				debug.trace(
						"klmstoreapi",
						CLASS_NAME,
						methodName,
						"Alt Connection metadata flag isReadonly : "
								+ altConnection.getMetaData().isReadOnly());

				TKLMUtil.writeAuditRuntimeSuccessEvent(obj, tpr
						.getString("CTGKM3569I"));

				// The alternate connection is probed too because it may also be read-only; that
				// result becomes the recorded database state.
				if (PropertyChecker.isConnectionReadonly(altConnection)) {
					isConReadOnly = true;
				} else {
					isConReadOnly = false;
				}

				connection = altConnection;
			} catch (SQLException e) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
				// If the main connection had only been read-only, the SQL failure is swallowed and
				// the read-only main connection is returned with isConReadOnly still true.
				if (isConFailed) {
					BadConnectionException bce = new BadConnectionException(e);
					bce.setDataSourceName(DATASOURCE_JNDI_NAME);
					throw bce;
				}
			}
		}

		// Reached only on the multi-master path; this is what makes isSystemReadOnly() report a
		// read-only database.
		isDBReadOnly = isConReadOnly;

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return connection;
	}

	/**
	 * Wraps every lookup failure, naming or otherwise, in DataStoreNamingException carrying the
	 * requested name, so callers can fall back to another name with one catch.
	 */
	private static DataSource getDataSource(String dsName)
			throws DataStoreNamingException, SQLException {
		String methodName = "getDataSource(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		DataSource dsObj = null;
		try {
			InitialContext initCtx = new InitialContext();
			dsObj = (DataSource) initCtx.lookup(dsName);
		} catch (NamingException namingException) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"NamingException : Datasource with name " + dsName
							+ "Not found. ");
			DataStoreNamingException dsne = new DataStoreNamingException(
					namingException);
			dsne.setDataSourceName(dsName);
			throw dsne;
		} catch (Exception ex) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"Exception : Error loading Datasource with name " + dsName
							+ "Not found.", ex);
			DataStoreNamingException dsne = new DataStoreNamingException(ex);
			dsne.setDataSourceName(dsName);
			throw dsne;
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return dsObj;
	}

	private static DataSource getDataSource() throws DataStoreNamingException,
			SQLException {
		String methodName = "getDataSource()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		DataSource ds = null;
		String main_ds_name = DATASOURCE_JNDI_NAME;
		String other_ds_name = DS_PREFIX_CONTAINER + DATASOURCE_JNDI_NAME;
		// In a container the prefixed name is tried first, for example java:comp/env/jdbc/sklmDS
		// before jdbc/sklmDS; outside a container the order is reversed.
		if (isRunningInContainer()) {
			main_ds_name = DS_PREFIX_CONTAINER + DATASOURCE_JNDI_NAME;
			other_ds_name = DATASOURCE_JNDI_NAME;
		} else {
			other_ds_name = DS_PREFIX_CONTAINER + DATASOURCE_JNDI_NAME;
			main_ds_name = DATASOURCE_JNDI_NAME;
		}

		try {
			ds = getDataSource(main_ds_name);
		} catch (DataStoreNamingException dsne) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"Datasoure with name " + main_ds_name
							+ " doesnot exist, trying with " + other_ds_name);
			// A failure of this second lookup propagates to the caller.
			ds = getDataSource(other_ds_name);
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return ds;
	}

	private static DataSource getAlternateDataSource()
			throws DataStoreNamingException, SQLException {
		String methodName = "getAlternateDataSource()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		DataSource _alternateDS = null;

		String main_ds_name = ALTERNATE_DATASOURCE_JNDI_NAME;
		String other_ds_name = DS_PREFIX_CONTAINER
				+ ALTERNATE_DATASOURCE_JNDI_NAME;
		// Same ordering rule as getDataSource(), applied to the alternate JNDI name.
		if (isRunningInContainer()) {
			main_ds_name = DS_PREFIX_CONTAINER
					+ ALTERNATE_DATASOURCE_JNDI_NAME;
			other_ds_name = ALTERNATE_DATASOURCE_JNDI_NAME;
		} else {
			other_ds_name = DS_PREFIX_CONTAINER
					+ ALTERNATE_DATASOURCE_JNDI_NAME;
			main_ds_name = ALTERNATE_DATASOURCE_JNDI_NAME;
		}

		try {
			_alternateDS = getDataSource(main_ds_name);
		} catch (DataStoreNamingException dsne) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName,
					"Datasoure with name " + main_ds_name
							+ " doesnot exist, trying with " + other_ds_name);
			_alternateDS = getDataSource(other_ds_name);
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return _alternateDS;
	}
	
	public static String getMultimasterRoleFromConfigFile() {
	    String methodName = "getMultimasterRoleFromConfigFile()";
        debug.entry("config", CLASS_NAME, methodName);
        // Returns the raw multimasterRole String from the multi-master configuration, or an empty
        // string when it is missing, not a String or unreadable; getMultimasterRole() uses it as
        // its fallback.
        String multiMasterRole = "";
        try {
            mmConfig = TKLMUtil.getMMConfig();
            Object propertyValue = mmConfig
                    .get("multimasterRole");
            if (propertyValue != null) {
                if (propertyValue instanceof String) {
                    multiMasterRole = propertyValue.toString();
                }
            }
        } catch (KLMException e) {
            debug.trace("kmipserver", CLASS_NAME, "static initialization", 
                    "Unable to read 'multimasterRole' from configuration file");
            multiMasterRole = "";
        }
        debug.exit("config", CLASS_NAME, methodName, new Object[] { "multiMasterRole = ",
            multiMasterRole });
        return multiMasterRole;
	}
	
	
	    public static boolean canConnectionFromAlternateDataSource() {
        String methodName = "getMultimasterRoleFromConfigFile()";
        debug.entry("config", CLASS_NAME, methodName);
        String multiMasterSetupState = "";
        boolean canGetConnection = false;
        try {
            mmConfig = TKLMUtil.getMMConfig();
            Object propertyValue = mmConfig
                    .get(MULTIMASTER_SETUP_STATE);
            if (propertyValue != null) {
                if (propertyValue instanceof String) {
                    multiMasterSetupState = propertyValue.toString();
                }
            }
            // Only these two setup states, in any case, allow falling back to the alternate
            // datasource; an unset or other state, or a read failure, gives false.
            if(multiMasterSetupState.equalsIgnoreCase("SUCCESSFUL") || multiMasterSetupState.equalsIgnoreCase("FAILED")){
                canGetConnection = true;
            }
        } catch (KLMException e) {
            debug.trace("kmipserver", CLASS_NAME, "static initialization", 
                    "Unable to read 'multimasterRole' from configuration file");
            multiMasterSetupState = "";
        }
        debug.exit("config", CLASS_NAME, methodName, new Object[] { "canConnectionFromAlternateDataSource = ",
            canGetConnection });
        return canGetConnection;
    }
	
	public static boolean isChainOfTrustEnabled() {

		try {
			config = Config.getInstance();
			config.init();
		} catch (KLMException e1) {
			// read-only configuration file has not been read.

			debug.trace("kmipserver", CLASS_NAME, "static initialization", "Unable to configuration");
			isChainOfTrustEnabled = false;
			return isChainOfTrustEnabled;
		}

		String chainOfTrustStr = null;
		try {
			chainOfTrustStr = (String) config
					.get("chainOfTrustEnabled");
			debug.trace("klmstoreapi", CLASS_NAME, "isChainOfTrustEnabled", "INSIDE isChainOfTrustEnabled : "
					+ chainOfTrustStr);
		} catch (KLMException e) {
			chainOfTrustStr = null;
		}
		// Net effect: only "true" in any case enables it, while null, "false" and any other text
		// such as "yes" give false. The value is read afresh on every call, after init().
		if (chainOfTrustStr == null || chainOfTrustStr.equalsIgnoreCase("false")) {
			isChainOfTrustEnabled = false;
		} else {
			isChainOfTrustEnabled = chainOfTrustStr
					.equalsIgnoreCase("true");
		}

		return isChainOfTrustEnabled;
	}
	
    /**
     * returns the value Boolean in config
     * @return
     */
    public static Boolean isLeefHeaderEnabled() {
        // Cached on first call and cleared by refresh(); defaults to false when Config cannot be
        // loaded or the value is missing or empty.
        if (isLeefHeaderEnabled == null) {
            try {
                config = Config.getInstance();
            } catch (KLMException e1) {
                // read-only configuration file has not been read.

                debug.trace("kmipserver", CLASS_NAME, "static initialization", "Unable to configuration");
                isLeefHeaderEnabled = false;
                return isLeefHeaderEnabled;
            }

            String isLeefHeaderEnabledStr = null;
            try {
                isLeefHeaderEnabledStr = (String) config
                        .get("enableLeefFormat");
            } catch (KLMException e) {
                isLeefHeaderEnabledStr = null;
            }
            if (isLeefHeaderEnabledStr == null
                    || isLeefHeaderEnabledStr.isEmpty()) {
                isLeefHeaderEnabled = false;
            } else {
                isLeefHeaderEnabled = isLeefHeaderEnabledStr
                        .equalsIgnoreCase("true");
            }
        }
        return isLeefHeaderEnabled;
    }
    
	
	/**
	 * Reads "kerberos.isConfigured" from the Kerberos configuration on every
	 * call; returns false when it is not set.
	 * 
	 * @return
	 */
	public static Boolean isKerberosConfigured() {
		String methodName = "isKerberosConfigured()";
		debug.entry("server", CLASS_NAME, methodName);
		KerberosConfig krbConfig = TKLMUtil.getKerberosConfig(true);

		String isKerberosEnabledStr = null;
		// Only the property read is guarded; a KLMException from it is treated as not configured.
		try {
			isKerberosEnabledStr = (String) krbConfig
					.get("kerberos.isConfigured");
		} catch (KLMException e) {
			isKerberosEnabledStr = null;
		}
		// Not cached: isKerberosEnabled is overwritten on each call, so a change to the Kerberos
		// configuration shows on the next call.
		if (isKerberosEnabledStr == null || isKerberosEnabledStr.isEmpty()) {
			isKerberosEnabled = false;
		} else {
			isKerberosEnabled = isKerberosEnabledStr
					.equalsIgnoreCase("true");
		}
		return isKerberosEnabled;
	}
	
	
}
