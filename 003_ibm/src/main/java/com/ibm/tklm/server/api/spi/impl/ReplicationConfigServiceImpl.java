package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMConfigException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.SmudgedBytes;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KLMSchedulerTaskStatus;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ReplicationServiceFactory;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.ConfigServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.replication.ReplicationStatus;

import java.io.File;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The two config objects are static, so the first instance to be constructed loads them and later
 * instances reuse them; authService and dataStore are looked up again for every instance.
 */
public class ReplicationConfigServiceImpl extends ConfigServiceSpi {

	/**
	 * Implementation class name handed to ReplicationConfig.getInstance in the constructor to
	 * obtain the replication config object.
	 */
	private static final String CONFIG_IMPL_CLASS = "com.ibm.tklm.common.config.ReplicationConfigImpl";
	/**
	 * Implementation class name handed to Config.getInstance in the constructor to obtain the
	 * server config, which the validation code reads for port clashes, key release and the
	 * keystore name.
	 */
	private static final String TKLM_CONFIG_IMPL_CLASS = "com.ibm.tklm.common.config.ConfigImpl";

	/**
	 * Status codes compared against the int that config.replace and config.delete return: FAIL
	 * becomes a CTGKM0601E exception in the update path, and RESTART_APP makes the update and
	 * delete methods return true.
	 */
	final int CONFIG_STATUS_SUCCEED = 0;
	final int CONFIG_STATUS_FAIL = 1;
	final int CONFIG_STATUS_RESTART_APP = 2;

	/**
	 * Stays null until a constructor obtains it; listReplicationConfig, getAttributeValue,
	 * getReplicationConfigEntries and the update and delete paths test it for null before using
	 * it.
	 */
	private static ReplicationConfig config = null;

	/**
	 * Read-only here: validateConfigParamValue and validateCert only call get on it.
	 */
	private static Config tklmconfig = null;

	private static final String CLASS_NAME = ReplicationConfigServiceImpl.class
			.getName();

	private static KMSDebug debug = APIUtil.getDebug();

	/**
	 * One collector for all instances; each audited event calls both the ConfigMng and the
	 * Replication_ConfigMng variant with the same arguments.
	 */
	private static ReplicationAuditCollector auditObject = new ReplicationAuditCollector();
	/**
	 * Assigned in the constructor from ReplicationServiceFactory; it stays null when that lookup
	 * throws, and every session-taking replication method calls checkPermission on it.
	 */
	private AuthorizationService authService;

	/**
	 * Assigned after authService inside the same try, so a failed authorization lookup leaves this
	 * null as well.
	 */
	private DataStoreLocal dataStore;

	private static PropertyResource pr2 = new PropertyResource(
			"i18n.admin.cli.");

	private static final String CERTVALIDATE = "cert.valiDATE";

	public ReplicationConfigServiceImpl() {
		debug.serviceEntry("replication", CLASS_NAME,
				"ReplicationConfigServiceImpl()");

		// Loads the replication config only if no earlier instance did. getInstance may return
		// null when the config file is absent, leaving config null so that later calls report a
		// missing config instead of failing here.
		if (config == null) {
			try {
				config = ReplicationConfig.getInstance(CONFIG_IMPL_CLASS);

				if (config == null) {
					debug.trace("replication",
							CLASS_NAME, "ReplicationConfigServiceImpl()",
							"Replication config file doesn't exist.");
				} else
					config.init();
			} catch (KLMException e) {
				// The failure is traced and audited but not rethrown, so the constructor still
				// completes and later calls deal with the state of config.
				debug.trace("replication", CLASS_NAME,
						"ReplicationConfigServiceImpl()", "ctor Exception: "
								+ e.getMessage(), e);
				auditObject.auditFailure_ConfigMng(this, "register",
						"ReplicationConfigServiceImpl(). ", CLASS_NAME, e);
				auditObject
						.auditFailure_Replication_ConfigMng(this, "register",
								"ReplicationConfigServiceImpl(). ", CLASS_NAME,
								e);

			}
		}

		// The server config is loaded with the same once-only pattern; validation of ports, key
		// release and certificates depends on it.
		debug.trace("replication", CLASS_NAME,
				"ReplicationConfigServiceImpl()",
				" Getting the TKLM config file which is used to validation of the replication config parameters.");
		if (tklmconfig == null) {
			try {
				tklmconfig = Config.getInstance(TKLM_CONFIG_IMPL_CLASS);

				if (tklmconfig == null) {
					debug.trace("replication",
							CLASS_NAME, "ReplicationConfigServiceImpl()",
							"TKLM config file doesn't exist.");
				} else
					tklmconfig.init();
			} catch (KLMException e) {
				// As with the replication config, a load failure is only traced and audited.
				debug.trace("replication", CLASS_NAME,
						"ReplicationConfigServiceImpl()", "Exception : "
								+ e.getMessage(), e);
				auditObject.auditFailure_ConfigMng(this, "register",
						"ReplicationConfigServiceImpl(). ", CLASS_NAME, e);
				auditObject
						.auditFailure_Replication_ConfigMng(this, "register",
								"ReplicationConfigServiceImpl(). ", CLASS_NAME,
								e);
			}
		}

		// Both service lookups share one try, so an exception from the authorization lookup also
		// skips the data store lookup; the exception is only traced.
		try {

			authService = ReplicationServiceFactory
					.getAuthorizationService();

			dataStore = APIUtil.getDataStore();

		} catch (KLMException ex) {
			debug.trace("replication", CLASS_NAME,
					"ReplicationConfigServiceImpl()", ex);
		}

		debug.serviceExit("replication", CLASS_NAME,
				"ReplicationConfigServiceImpl()");

	}

	@Override
	public String listReplicationConfig(KLMUserSession user)
			throws KLMConfigException, KLMAuthorizationException {

		debug.serviceEntry("replication", CLASS_NAME,
				"listReplicationConfig()");

		// The permission check comes before the null-config test, so an unauthorized caller gets
		// KLMAuthorizationException even when no replication config is loaded.
		authService.checkPermission(user, KLMOperation.Config_List,
				new KLMConfig());

		// 250 is only the starting capacity; the buffer grows as keys are appended.
		StringBuffer buf = new StringBuffer(250);

		if (config == null) {
			throw new KLMConfigException("CTGKM0602E",
					new Object[] { "listReplicationConfig" });
		}

		// Builds one key=value line per key in the order config.list() enumerates them, passing
		// each value through getNonPasswordValue; for example backup.EncryptionPassword is listed
		// as backup.EncryptionPassword=******.
		Enumeration eNum = config.list();

		while (eNum.hasMoreElements()) {
			String key = eNum.nextElement().toString();
			buf.append(key).append('=');

			try {
				Object value = config.get(key);
				Object valueToReturn = getNonPasswordValue(key, value);
				buf.append(valueToReturn).append('\n');
			} catch (KLMException e) {
				// A failure on one key does not stop the listing: it is traced and audited, and
				// the loop moves on to the next key.
				debug.trace("replication", CLASS_NAME,
						"listReplicationConfig",
						"got Exception getting key \"" + key + "\": "
								+ e.getMessage());
				auditObject.auditFailure_ConfigMng(this, "retrieve",
						"ReplicationConfigServiceImpl(). ",
						"listReplicationConfig", e);
				auditObject
						.auditFailure_Replication_ConfigMng(this, "retrieve",
								"ReplicationConfigServiceImpl(). ",
								"listReplicationConfig", e);

				// The localized message takes the place of the value and no newline is appended,
				// so the next key's text follows on the same line.
				buf.append(e.getLocalizedMessage());
			}
		}
		debug.trace("replication", CLASS_NAME,
				"listReplicationConfig", "Returning: \n" + buf);
		// The success audit is written even when some keys failed above, since those failures were
		// handled inside the loop.
		auditObject.auditSuccess_ConfigMng(this, "show",
				"ReplicationConfigServiceImpl(). ", "listRplicationConfig");
		auditObject
				.auditSuccess_Replication_ConfigMng(this, "show",
						"ReplicationConfigServiceImpl(). ",
						"listRplicationConfig");
		debug.serviceExit("replication", CLASS_NAME,
				"listReplicationConfig()");
		// Returns an empty string when the config holds no keys.
		return buf.toString();

	}

	/**
	 * Session-free entry point that always validates; it performs no permission check, so callers
	 * must already be authorized.
	 */
	public boolean updateReplicationConfig(String attrType, Object attrValue)
			throws KLMConfigException {
		return updateReplicationConfig(attrType, attrValue, true);
	}

	/**
	 * The validate flag lets the dependent-key helpers write their fixed defaults without going
	 * through validateConfigParamValue.
	 */
	private boolean updateReplicationConfig(String attrType, Object attrValue,
			boolean validate) throws KLMConfigException {

		debug.entry("replication", CLASS_NAME,
				"updateReplicationConfig()");

		// The trace passes the value through getNonPasswordValue so a null-name or password
		// attempt never writes a password value to the debug log.
		if (attrType == null || attrValue == null) {
			debug.trace("replication", CLASS_NAME,
					"updateReplicationConfig",
					"null value specified for attribute name or value: "
							+ attrType + " = "
							+ getNonPasswordValue(attrType, attrValue));
			throw new KLMConfigException("CTGKM0601E",
					new Object[] { attrType });
		}

		// Stays SUCCEED unless config is missing or replace reports another status.
		int status = CONFIG_STATUS_SUCCEED;

		try {

			// Validation and storage both use the trimmed text of the value, so " 60 " is checked
			// and stored as "60".
			String attrValueS = attrValue.toString().trim();

			// Validation runs before any lock is taken; some validation branches also delete other
			// keys from config, so those side effects happen even when the later replace fails.
			if (validate) {
				validateConfigParamValue(attrType, attrValueS);
			}

			if (config != null) {

				// When the replication config file is missing, a default file is created and
				// loaded into config, then synced, before the new value is applied.
				ReplicationConfigValidator validator = new ReplicationConfigValidator();
				if (!validator.existsConfigFile()) {
					debug.trace(
							"replication",
							CLASS_NAME,
							"updateReplicationConfig",
							"Replication config file does not exist. It will be created.");
					validator.createDefaultReplicationConfigFile();
					debug.trace(
							"replication",
							CLASS_NAME,
							"updateReplicationConfig",
							"Replication config file has been created.");

					File file = new File(
							TKLMUtil.getReplicationConfigFile());
					config.load(file);
					config.sync();
					debug.trace(
							"replication",
							CLASS_NAME,
							"updateReplicationConfig",
							"Loaded the replication config file.");
				}
				Properties props = new Properties();

				debug.trace(
						"replication",
						CLASS_NAME,
						"updateReplicationConfig",
						"acquire backupRestoreReadLock, configWriteLock locks");
				// Takes backupRestoreReadLock then configWriteLock, and the finally block releases
				// them in reverse order, so the locks are freed even when replace, sync or reload
				// throws.
				KLMLock.tryLocks(new KLMLock[] {
						KLMLock.backupRestoreReadLock,
						KLMLock.configWriteLock });
				try {
					// replace returns one of the status codes; sync and reload run inside the
					// locked section right after it.
					status = config.replace(attrType, attrValueS);
					config.sync();
					config.reload();
				} finally {
					debug.trace(
							"replication",
							CLASS_NAME,
							"updateReplicationConfig",
							"release configWriteLock, backupRestoreReadLock locks");
					KLMLock.unlock(new KLMLock[] { KLMLock.configWriteLock,
							KLMLock.backupRestoreReadLock });
				}
			} else {
				// With no config loaded the update is marked FAIL and turned into CTGKM0601E just
				// below.
				debug.trace("replication",
						CLASS_NAME, "updateReplicationConfig",
						"KeyServerInterface not available, unable to update "
								+ attrType);
				status = CONFIG_STATUS_FAIL;
			}

			// This throw is inside the try, so it is caught by the KLMException handler below,
			// which audits the failure before rethrowing it unchanged.
			if (status == CONFIG_STATUS_FAIL) {
				throw new KLMConfigException("CTGKM0601E",
						new Object[] { attrType });
			} else if (status == CONFIG_STATUS_RESTART_APP) {
				// A restart-required status is only traced here; the caller learns of it through
				// the true return value.
				debug.trace("replication",
						CLASS_NAME, "updateReplicationConfig",
						"TKLM Server restart required for new setting of \""
								+ attrType + "\" to take effect");
			}
			auditObject.auditSuccess_ConfigMng(this, "modify",
					"ReplicationConfigServiceImpl(). ", "updateReplicationConfig");
			auditObject
					.auditSuccess_Replication_ConfigMng(this, "modify",
							"ReplicationConfigServiceImpl(). ", "updateReplicationConfig");
			debug.exit("replication", CLASS_NAME,
					"updateReplicationConfig()");
			// Returns true only for RESTART_APP; SUCCEED yields false, and FAIL never reaches this
			// line because it was thrown above.
			return (status == CONFIG_STATUS_RESTART_APP);
		} catch (KLMException e) {
			// KLMConfigException is rethrown as it is; any other KLMException that carries a
			// message ID is rebuilt with that ID and its tokens, and one without an ID becomes
			// CTGKM0601E naming the attribute, with the original as cause.
			debug.trace("replication", CLASS_NAME,
					"updateReplicationConfig", "updateConfig failed: \n"
							+ e.getMessage());
			auditObject.auditFailure_ConfigMng(this, "modify",
					"ReplicationConfigServiceImpl().", "updateConfig", e);
			auditObject.auditFailure_Replication_ConfigMng(this, "modify",
					"ReplicationConfigServiceImpl().", "updateConfig", e);
			debug.exit("replication", CLASS_NAME,
					"updateReplicationConfig()");
			if (e instanceof KLMConfigException)
				throw (KLMConfigException) e;
			else if (e.getMessageID() != null) {
				debug.trace("replication",
						CLASS_NAME, "updateReplicationConfig",
						"internal exception has message ID");
				throw new KLMConfigException(e.getMessageID(), e.getTokens());
			}
			throw new KLMConfigException("CTGKM0601E",
					new Object[] { attrType }, e);
		} catch (Exception e) {
			// Any other exception, including runtime errors from replace, sync or reload, is
			// audited and wrapped as CTGKM0601E naming the attribute.
			debug.trace("replication", CLASS_NAME,
					"updateReplicationConfig", "updateConfig failed, Exception: \n"
							+ e.getMessage());
			auditObject.auditFailure_ConfigMng(this, "modify",
					"ReplicationConfigServiceImpl(). ", "updateConfig", e);
			auditObject.auditFailure_Replication_ConfigMng(this, "modify",
					"ReplicationConfigServiceImpl(). ", "updateConfig", e);
			debug.exit("replication", CLASS_NAME,
					"updateReplicationConfig()");
			throw new KLMConfigException("CTGKM0601E",
					new Object[] { attrType }, e);
		}
	}

	@Override
	public boolean updateReplicationConfig(KLMUserSession user,
			String attrType, Object attrValue, String deviceType)
			throws KLMException, KLMAuthorizationException {

		debug.serviceEntry("replication", CLASS_NAME,
				"updateReplicationConfig");

		// The device type parameter is ignored; replication settings are not split by device type.
		deviceType = null;

		// Needs the Config operation, the write permission, whereas the read methods check
		// Config_List.
		authService.checkPermission(user, KLMOperation.Config,
				new KLMConfig());

		// For the backup encryption password key, the value is passed through
		// SmudgedBytes.operation2 first; when that yields non-null and no HSM is in use, the
		// result must pass the password policy, and the incremental backup state tied to the old
		// password is cleared before the new value is stored.
		if (attrType.equals("backup.ObfuscatedEncryptionPassword")) {
			String password = SmudgedBytes.operation2((String) attrValue);
			if (password != null) {
				if (!EncryptorFactory.isHSMInUse()) {
					try {
						PasswordPolicyAuthority.getInstance()
								.validate(password);
					} catch (PasswordPolicyAuthorityException e) {
						// A policy rejection is rethrown as a KLMException carrying the policy's
						// localized message, so nothing is written and no incremental state is
						// cleared.
						throw new KLMException(e.getLocalizedMessage(), false);
					}

					// Runs before the new value is stored, so the incremental state is removed
					// even if the store step below later fails.
					deleteIncrementalbackupsWithOldPassword();
				}
			}
		}

		// The dependent-key updates below run only if this store succeeds, since any exception
		// propagates out of the method first.
		boolean result = updateReplicationConfig(attrType, attrValue, true);

		// A new check frequency fills in default MaxBackupNum and Enable values when they are
		// missing.
		if (attrType.equals("replication.Incremental.CheckFrequency")) {
			updateIncrementalReplicationSpecificDependentProperties();
		}

		// Toggling incremental replication adds default frequency and backup count when it is
		// enabled, or removes them when it is disabled.
		if (attrType.equals("replication.Incremental.Enable")) {
			updateIncrementalReplicationDefaultProperties();
		}

		debug.serviceExit("replication", CLASS_NAME,
				"updateReplicationConfig");

		return result;
	}

	private void deleteIncrementalbackupsWithOldPassword() throws KLMException {
		try {
			// Each key is read before it is deleted because deleteReplicationConfigEntry throws
			// CTGKM0556E for a key that has no value.
			if (getAttributeValue("replication.var.fullbackupFilename") != null)
				deleteReplicationConfigEntry("replication.var.fullbackupFilename");

			if (getAttributeValue("replication.var.lastIncrementalBackupFileBeforeFullbackup") != null)
				deleteReplicationConfigEntry("replication.var.lastIncrementalBackupFileBeforeFullbackup");

			// A non-numeric stored version raises NumberFormatException, which the
			// KLMConfigException handler below does not catch.
			String lastIncrementalVetsionStr = (String) getAttributeValue("replication.var.lastIncrementalBackupversion");
			if (lastIncrementalVetsionStr != null) {
				int lastIncrementalVetsion = Integer
						.parseInt(lastIncrementalVetsionStr);
				// With a last incremental version of 0 no per-clone entry is touched.
				if (lastIncrementalVetsion != 0) {
					// Walks clone indexes 1 through ReplicationStatus.getMaxclones() and deletes
					// each clone's lastSuccessfulUpdate entry whose value differs from the last
					// incremental version. Example: version 5, clone 1 holding "5" and clone 2
					// holding "3" leaves clone 1's entry and deletes clone 2's.
					for (int i = 1; i <= ReplicationStatus.getMaxclones(); i++) {

						String lastIncrementalBackStr = (String) getAttributeValue("replication.var.backup.lastSuccessfulUpdate"
								+ i);
						// Stays 0 for a clone with no recorded update; such clones are skipped by
						// the null test below.
						int lastIncrementalBackRunOnClone = 0;

						if (lastIncrementalBackStr != null) {
							lastIncrementalBackRunOnClone = Integer
									.parseInt(lastIncrementalBackStr);

							if (lastIncrementalVetsion != lastIncrementalBackRunOnClone) {
								if (getAttributeValue("replication.var.backup.lastSuccessfulUpdate"
										+ i) != null)
									deleteReplicationConfigEntry("replication.var.backup.lastSuccessfulUpdate"
											+ i);
							}
						}
					}
				}
			}
		} catch (KLMConfigException e) {
			// Turned into a plain KLMException so the password update in the caller stops before
			// the new value is stored.
			debug.warning("server", CLASS_NAME,
					"updateIncrementalReplicationSpecificDependentProperties()",
					"Error while trying to update incremental replication properties",
					e);
			throw new KLMException(e);
		}
	}

	private void updateIncrementalReplicationSpecificDependentProperties() {
		try {
			// A non-empty check frequency means incremental replication is configured; an empty
			// string is treated the same as a missing value.
			Object incrementalReplication = getAttributeValue("replication.Incremental.CheckFrequency");
			if (incrementalReplication != null
					&& !incrementalReplication.toString().isEmpty()) {
				if (getAttributeValue("replication.Incremental.MaxBackupNum") == null
						|| getAttributeValue(
								"replication.Incremental.MaxBackupNum")
								.toString().isEmpty()) {
					// Written without validation; 10 is the largest value the MaxBackupNum check
					// in validateConfigParamValue accepts.
					updateReplicationConfig(
							"replication.Incremental.MaxBackupNum",
							"10",
							false);
				}
				if (getAttributeValue("replication.Incremental.Enable") == null
						|| getAttributeValue(
								"replication.Incremental.Enable")
								.toString().isEmpty()) {
					// Enable is only set when absent or empty, so an explicit "false" is left as
					// it is.
					updateReplicationConfig(
							"replication.Incremental.Enable",
							"true",
							false);
				}
			} else {
				// With no frequency set, the backup count and every replication.var key are
				// removed.
				Object maxBackupNum = getAttributeValue("replication.Incremental.MaxBackupNum");
				if (maxBackupNum != null && !maxBackupNum.toString().isEmpty()) {
					deleteReplicationConfigEntry("replication.Incremental.MaxBackupNum");
				}

				deleteIncrementalRestoreSpecificPropertiesFromConfig();
			}
		} catch (KLMConfigException e) {
			// Errors are logged as warnings and swallowed, so the caller's main update or delete
			// still returns its own result.
			debug.warning("server", CLASS_NAME,
					"updateIncrementalReplicationSpecificDependentProperties()",
					"Error while trying to update incremental replication properties",
					e);
		}
	}

	private void updateIncrementalReplicationDefaultProperties() {
		try {
			// Only "true", in any letter case, counts as enabled; "TRUE" enables, while "false",
			// "yes" or an empty value all take the removal branch.
			Object incrementalReplication = getAttributeValue("replication.Incremental.Enable");
			if (incrementalReplication != null
					&& !incrementalReplication.toString().isEmpty()
					&& "true".equalsIgnoreCase(incrementalReplication
							.toString())) {
				if (getAttributeValue("replication.Incremental.CheckFrequency") == null
						|| getAttributeValue(
								"replication.Incremental.CheckFrequency")
								.toString().isEmpty()) {
					// 60 is the smallest check frequency that the validation branch for
					// replication.Incremental.CheckFrequency accepts; like the backup count below,
					// it is written without validation.
					updateReplicationConfig(
							"replication.Incremental.CheckFrequency",
							"60",
							false);
				}

				if (getAttributeValue("replication.Incremental.MaxBackupNum") == null
						|| getAttributeValue(
								"replication.Incremental.MaxBackupNum")
								.toString().isEmpty()) {
					updateReplicationConfig(
							"replication.Incremental.MaxBackupNum",
							"10",
							false);
				}
			} else {
				// Each key is read first because deleting an absent key throws CTGKM0556E.
				if (getAttributeValue("replication.Incremental.CheckFrequency") != null)
					deleteReplicationConfigEntry("replication.Incremental.CheckFrequency");

				if (getAttributeValue("replication.Incremental.MaxBackupNum") != null)
					deleteReplicationConfigEntry("replication.Incremental.MaxBackupNum");

				deleteIncrementalRestoreSpecificPropertiesFromConfig();
			}
		} catch (KLMConfigException e) {
			// Failures are only logged, as in the frequency helper.
			debug.warning("server", CLASS_NAME,
					"updateIncrementalReplicationSpecificDependentProperties()",
					"Error while trying to update incremental replication properties",
					e);
		}
	}

	private void deleteIncrementalRestoreSpecificPropertiesFromConfig() {
		// Iterates over a copy of the key set, so entries deleted during the loop cannot disturb
		// the iteration; every key is cast to String.
		List list = new ArrayList(config.get().keySet());
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Object key = it.next();
			// Matches every key beginning with replication.var, such as
			// replication.var.fullbackupFilename and each
			// replication.var.backup.lastSuccessfulUpdate key.
			if (((String) key)
					.startsWith("replication.var")) {
				String propertyName = ((String) key).toString();
				debug.trace("server", CLASS_NAME,
						"deleteIncrementalRestoreSpecificPropertiesFromConfig()",
						"Removing property for " + propertyName
								+ " from properties file");
				try {
					deleteReplicationConfigEntry(propertyName);
				} catch (KLMConfigException e) {
					// A failed deletion is logged and the loop continues with the remaining keys.
					debug.warning("server", CLASS_NAME,
							"deleteIncrementalRestoreSpecificPropertiesFromConfig()",
							"Error while trying to clean property for "
									+ propertyName
									+ " from properties file", e);
				}
			}
		}
	}

	@Override
	public boolean updateReplicationConfig(KLMUserSession user, int versionNum,
			String attrType, Object attrValue, String deviceType)
			throws KLMException, KLMAuthorizationException {

		debug.serviceEntry("replication", CLASS_NAME,
				"updateReplicationConfig(KLMUserSession user, int versionNum, String attrType, Object attrValue, String deviceType)");

		// Parameters are ignored: the versioned update is refused outright, before any permission
		// check.
		deviceType = null;

		debug.serviceExit("replication", CLASS_NAME,
				"updateReplicationConfig(KLMUserSession user, int versionNum, String attrType, Object attrValue, String deviceType)");

		// Every call ends in CTGKM3027E.
		throw new KLMException("CTGKM3027E");
	}

	public boolean deleteReplicationConfigEntry(String attrType)
			throws KLMConfigException {
		debug.serviceEntry("replication", CLASS_NAME,
				"deleteReplicationConfigEntry");

		int status;
		Object result = null;

		// Any failure to read the key, including a missing config, is traced and treated as a
		// missing value.
		try {
			result = getAttributeValue(attrType);
		} catch (Exception ex) {
			debug.trace("replication",
					"deleteReplicationConfigEntry",
					"Error: \n" + ex.getMessage(), ex);
		}

		// A key with no value cannot be deleted: the failure is audited and CTGKM0556E is thrown
		// naming the key. An empty-string value still counts as present.
		if (result == null) {
			KLMConfigException ex = new KLMConfigException("CTGKM0556E",
					new Object[] { attrType });
			auditObject.auditFailure_ConfigMng(this, "delete",
					"ReplicationConfigServiceImpl().", "deleteConfigEntry", ex);
			auditObject.auditFailure_Replication_ConfigMng(this, "delete",
					"ReplicationConfigServiceImpl(). ", "deleteConfigEntry",
					ex);
			debug.serviceExit("replication",
					CLASS_NAME, "deleteReplicationConfigEntry");
			throw ex;
		}

		try {
			// Start from SUCCEED so the return value below depends only on what config.delete
			// reports.
			status = CONFIG_STATUS_SUCCEED;
			if (config == null) {
				debug.trace("replication",
						CLASS_NAME, "deleteReplicationConfigEntry",
						"KeyServerInterface not available, unable to delete "
								+ attrType);
				status = CONFIG_STATUS_FAIL;
				KLMConfigException ex = new KLMConfigException("CTGKM0603E",
						new Object[] { attrType });
				debug.serviceExit("replication",
						CLASS_NAME, "deleteReplicationConfigEntry");
				auditObject.auditFailure_ConfigMng(this, "delete",
						"ReplicationConfigServiceImpl(). ",
						"deleteConfigEntry", ex);
				auditObject.auditFailure_Replication_ConfigMng(this, "delete",
						"ReplicationConfigServiceImpl(). ",
						"deleteConfigEntry", ex);
				throw ex;
			} else {
				Properties props = new Properties();
				props.setProperty(attrType, "");

				debug.trace(
						"replication",
						CLASS_NAME,
						"ReplicationConfigServiceImpl",
						"acquire backupRestoreReadLock, configWriteLock locks");
				// Same lock order as the update path, released in reverse order in the finally
				// block even if delete or sync throws.
				KLMLock.tryLocks(new KLMLock[] {
						KLMLock.backupRestoreReadLock,
						KLMLock.configWriteLock });
				try {
					// Unlike the update path, no reload follows the sync.
					status = config.delete(attrType);
					config.sync();
				} finally {
					debug.trace(
							"replication",
							CLASS_NAME,
							"ReplicationConfigServiceImpl",
							"release configWriteLock, backupRestoreReadLock locks");
					KLMLock.unlock(new KLMLock[] { KLMLock.configWriteLock,
							KLMLock.backupRestoreReadLock });
				}

			}
			auditObject.auditSuccess_ConfigMng(this, "delete",
					"ReplicationConfigServiceImpl(). ", "deleteConfigEntry");
			auditObject.auditSuccess_Replication_ConfigMng(this, "delete",
					"ReplicationConfigServiceImpl(). ", "deleteConfigEntry");
			debug.serviceExit("replication",
					CLASS_NAME, "deleteReplicationConfigEntry");
			// Returns true only when delete reports that a restart is needed.
			return (status == CONFIG_STATUS_RESTART_APP);
		} catch (KLMException e) {
			// Exception mapping mirrors the update path, with CTGKM0603E as the fallback message
			// for exceptions that carry no message ID.
			debug.trace("replication", CLASS_NAME,
					"deleteReplicationConfigEntry", "Error: \n" + e.getMessage(), e);
			auditObject.auditFailure_ConfigMng(this, "delete",
					"ReplicationConfigServiceImpl(). ", "deleteConfigEntry", e);
			auditObject.auditFailure_Replication_ConfigMng(this, "delete",
					"ReplicationConfigServiceImpl(). ", "deleteConfigEntry", e);
			debug.serviceExit("replication",
					CLASS_NAME, "deleteReplicationConfigEntry");
			if (e instanceof KLMConfigException)
				throw (KLMConfigException) e;
			else if (e.getMessageID() != null) {
				debug.trace("replication",
						CLASS_NAME, "deleteReplicationConfigEntry",
						"internal exception has message ID");
				throw new KLMConfigException(e.getMessageID(), e.getTokens());
			}
			throw new KLMConfigException("CTGKM0603E",
					new Object[] { attrType }, e);
		}

	}

	@Override
	public boolean deleteReplicationConfigEntry(KLMUserSession user,
			String attrType, String deviceType) throws KLMException,
			KLMAuthorizationException {

		debug.serviceEntry("replication", CLASS_NAME,
				"deleteReplicationConfigEntry(KLMUserSession user, String attrType, String deviceType)");

		// The device type is ignored, as in the other replication overloads.
		deviceType = null;

		authService.checkPermission(user, KLMOperation.Config,
				new KLMConfig());

		debug.serviceExit("replication", CLASS_NAME,
				"deleteReplicationConfigEntry(KLMUserSession user, String attrType, String deviceType)");

		// The main delete runs first, so an absent key throws CTGKM0556E before any of the
		// follow-up cleanup.
		boolean result = deleteReplicationConfigEntry(attrType);

		// Deleting a client IP key such as backup.ClientIP3 also removes the status and
		// replication-result entries for clone 3 through cleanReplicationEntries.
		if (attrType != null && attrType.startsWith("backup.ClientIP")) {
			cleanReplicationEntries(attrType);
		}
		
		// Re-evaluates the incremental dependent keys after the frequency key has been removed.
		if (attrType.equals("replication.Incremental.CheckFrequency")) {
			updateIncrementalReplicationSpecificDependentProperties();
		}

		return result;
	}

	private void cleanReplicationEntries(String attrType) {

		// The clone index is whatever follows the prefix: "backup.ClientIP3" gives 3. A key with
		// no numeric suffix makes parseInt throw NumberFormatException, which this method does not
		// catch.
		int cloneIndex = Integer.parseInt(attrType.replace("backup.ClientIP",
				""));

		// For index 3 the four names are backup.ClientStatus3,
		// backup.Client.LastReplication.result3, backup.Client.replication.failure.reason3 and
		// replication.var.backup.lastSuccessfulUpdate3.
		String statusPropertyName = "backup.ClientStatus" + cloneIndex;
		String replicationResultPropertyName = "backup.Client.LastReplication.result"
				+ cloneIndex;
		String replicationResultFailureReasonPropertyName = "backup.Client.replication.failure.reason"
				+ cloneIndex;
		String lastSuccessfullreplicationDate = "replication.var.backup.lastSuccessfulUpdate"
				+ cloneIndex;

		// Each deletion has its own try so a key that is already absent, which throws CTGKM0556E,
		// does not stop the remaining deletions.
		try {
			deleteReplicationConfigEntry(statusPropertyName);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME,
					"cleanReplicationEntries()", "", e);
		}

		try {
			deleteReplicationConfigEntry(replicationResultPropertyName);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME,
					"cleanReplicationEntries()", "", e);
		}

		try {
			deleteReplicationConfigEntry(replicationResultFailureReasonPropertyName);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME,
					"cleanReplicationEntries()", "", e);
		}
		
		try {
			deleteReplicationConfigEntry(lastSuccessfullreplicationDate);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME,
					"cleanReplicationEntries()", "replication.var.backup.lastSuccessfulUpdate not available to delete");
		}
	}

	@Override
	public boolean deleteReplicationConfigEntry(KLMUserSession user,
			int versionNum, String attrType, String deviceType)
			throws KLMException {

		debug.serviceEntry("replication", CLASS_NAME,
				"deleteReplicationConfigEntry(KLMUserSession user,int versionNum, String attrType, String deviceType)");

		// The versioned delete is refused before any permission check and always throws
		// CTGKM3027E.
		deviceType = null;

		debug.serviceExit("replication", CLASS_NAME,
				"deleteReplicationConfigEntry(KLMUserSession user,int versionNum, String attrType, String deviceType)");

		throw new KLMException("CTGKM3027E");
	}

	public Object getAttributeValue(String attrType) throws KLMConfigException {

		debug.serviceEntry("replication", CLASS_NAME,
				"getAttributeValue");

		try {
			// This throw is caught by the handler below, which audits it and rethrows it with the
			// same message ID and tokens.
			if (config == null) {
				throw new KLMConfigException("CTGKM0602E",
						new Object[] { attrType });
			}
			// Stored values are returned as their toString text, or null when the key has no
			// value; the trace masks password keys.
			Object value = config.get(attrType);
			debug.trace("replication", CLASS_NAME,
					"getAttributeValue",
					attrType + " = " + getNonPasswordValue(attrType, value));
			debug.serviceExit("replication",
					CLASS_NAME, "getAttributeValue");
			return (value == null ? null : value.toString());
		} catch (KLMException e) {
			debug.trace("replication", CLASS_NAME,
					"getAttributeValue", "Config.get(\"" + attrType
							+ "\") error: \n" + e.getMessage());
			auditObject.auditFailure_ConfigMng(this, "retrieve",
					"ReplicationConfigServiceImpl(). ", "getAttributeValue", e);
			auditObject.auditFailure_Replication_ConfigMng(this, "retrieve",
					"ReplicationConfigServiceImpl(). ", "getAttributeValue", e);
			// Any KLMException with a message ID keeps that ID and its tokens; one without an ID
			// becomes CTGKM0602E naming the key, with the original as cause.
			if (e.getMessageID() != null) {
				debug.trace("replication",
						CLASS_NAME, "getAttributeValue",
						"internal exception has message ID");
				debug.serviceExit("replication",
						CLASS_NAME, "getAttributeValue");
				throw new KLMConfigException(e.getMessageID(), e.getTokens());
			}
			debug.serviceExit("replication",
					CLASS_NAME, "getAttributeValue");
			throw new KLMConfigException("CTGKM0602E",
					new Object[] { attrType }, e);
		}

	}

	@Override
	public Object getAttributeValue(KLMUserSession user, String attrType,
			String deviceType) throws KLMException,
			KLMAuthorizationException {

		debug.serviceEntry("replication", CLASS_NAME,
				"getAttributeValue(KLMUserSession user, String attrType, String deviceType)");

		deviceType = null;

		// Reads need only Config_List, the same permission the listing methods check.
		authService.checkPermission(user, KLMOperation.Config_List,
				new KLMConfig());

		debug.serviceExit("replication", CLASS_NAME,
				"getAttributeValue(KLMUserSession user, String attrType, String deviceType)");

		return getAttributeValue(attrType);
	}

	// Masks the value of any attribute whose name contains "password".
	private Object getNonPasswordValue(String attrName, Object attrValue) {
		// The entry and exit traces are the only side effects; the result comes from the
		// expression below.
		debug.entry("replication",
				"ReplicationConfigServiceImpl", "getNonPasswordValue");

		debug.exit("replication",
				"ReplicationConfigServiceImpl", "getNonPasswordValue");
		// The name test ignores case, so restore.TipadminPassword returns ****** while
		// replication.role returns its value unchanged; a null name returns an empty string
		// regardless of the value.
		return (attrName == null ? ""
				: (attrName.toLowerCase().indexOf("password") == -1 ? attrValue
						: "******"));
	}

	@Override
	public Object getReplicationConfigEntry(KLMUserSession user,
			String attrType, String deviceType) throws KLMException,
			KLMAuthorizationException {
		debug.entry("replication", CLASS_NAME,
				"getReplicationConfigEntry)");
		debug.exit("replication", CLASS_NAME,
				"getReplicationConfigEntry)");
		// Same permission check and result as getAttributeValue(user, attrType, deviceType), which
		// it calls directly.
		return getAttributeValue(user, attrType, deviceType);
	}

	public Object getReplicationConfigEntry(String attrType)
			throws KLMConfigException {
		debug.entry("replication", CLASS_NAME,
				"getReplicationConfigEntry)");
		debug.entry("replication", CLASS_NAME,
				"getReplicationConfigEntry)");
		// No permission check on this path; it returns getAttributeValue's result directly.
		return getAttributeValue(attrType);
	}

	@Override
	public Map<String, String> getReplicationConfigEntries(KLMUserSession user,
			String deviceType) throws KLMException,
			KLMAuthorizationException {

		debug.serviceEntry("replication", CLASS_NAME,
				"getReplicationConfigEntries(KLMUserSession user, String deviceType)");

		deviceType = null;

		authService.checkPermission(user, KLMOperation.Config_List,
				new KLMConfig());
		if (config == null) {
			throw new KLMConfigException("CTGKM0602E",
					new Object[] { "getReplicationConfigEntries" });
		}
		// Values are copied into a new HashMap as their toString text, so changes to the returned
		// map do not reach the config; keys whose value is null are left out.
		Hashtable<String, Object> configTable = config.get();

		Map<String, String> attrSet = new HashMap<String, String>(configTable
				.size());

		for (String key : configTable.keySet()) {
			Object value = configTable.get(key);
			if (value != null) {
				attrSet.put(key, value.toString());
			}
		}

		debug.trace("replication", CLASS_NAME,
				"getReplicationConfigEntries", "Returning " + attrSet.size()
						+ " attributes");

		auditObject.auditSuccess_ConfigMng(this, "retrieve",
				"ReplicationConfigServiceImpl(). ", "getAttributes");
		auditObject.auditSuccess_Replication_ConfigMng(this, "retrieve",
				"ReplicationConfigServiceImpl(). ", "getAttributes");
		debug.serviceExit("replication", CLASS_NAME,
				"getReplicationConfigEntries(KLMUserSession, String");

		return attrSet;
	}

	private void validateConfigParamValue(String attributeName,
			String attributeValue) throws KLMConfigException, KLMException {

		debug.entry("replication",
				"ReplicationConfigServiceImpl", "validateConfigParamValue");

		// Parameter names are mapped to numeric codes through ConfigParams.paramNames; a name
		// absent from that table becomes -1 and falls to the default branch, which accepts any
		// value.
		Integer attrCode = ConfigParams.paramNames.get(attributeName);
		if (attrCode == null) {
			attrCode = Integer.valueOf(-1);
		}
		switch (attrCode.intValue()) {
		case 49:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"replication.MaxLogFileSize");
			try {
				Integer size = new Integer(attributeValue);

				// Accepts 100 through 500000 inclusive: "99" and "500001" are rejected, and a
				// non-numeric value gets the same message through the catch.
				if ((size.intValue() < 100) || (size.intValue() > 500000)) {
					throw new KLMConfigException("CTGKM2103E");
				}
			} catch (NumberFormatException ex) {
				throw new KLMConfigException("CTGKM2103E");
			}
			break;
		case 50:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"replication.MaxLogFileNum");
			try {
				Integer num = new Integer(attributeValue);

				// Accepts 2 through 100 inclusive.
				if ((num.intValue() < 2) || (num.intValue() > 100)) {
					throw new KLMConfigException("CTGKM2104E");
				}
			} catch (NumberFormatException ex) {
				throw new KLMConfigException("CTGKM2104E");
			}
			break;
		case 51:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"replication.MaxBackupNum");
			try {
				Integer num = new Integer(attributeValue);

				// Accepts 2 through 10 inclusive; the incremental backup count below has the same
				// range with its own message.
				if ((num.intValue() < 2) || (num.intValue() > 10)) {
					throw new KLMConfigException("CTGKM2105E");
				}
			} catch (NumberFormatException ex) {
				throw new KLMConfigException("CTGKM2105E");
			}
			break;
		case 52:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"replication.MasterListenPort");
			try {
				// The port must be 1 through 65535 and must not equal the server's TCP, SSL or
				// KMIP listener port, the restore listen port, or any backup.ClientPort1 through
				// backup.ClientPort25. Example: with restore.ListenPort stored as "5000", a value
				// of "5000" throws CTGKM2107E naming both keys.
				int port = Integer.parseInt(attributeValue);
				if ((port < 1) || (port > 65535)) {
					throw new KLMConfigException("CTGKM2106E");
				}

				String attrType = "TransportListener.tcp.port";
				String tcpPortString = (String) tklmconfig.get(attrType);

				// A missing stored port is skipped; a stored value that is not numeric raises
				// NumberFormatException here, which the catch reports with the range message even
				// though the new value may be valid.
				if (tcpPortString != null) {
					int tcpPort = Integer.parseInt(tcpPortString);

					if (port == tcpPort) {
						throw new KLMConfigException("CTGKM2107E",
								new Object[] { "replication.MasterListenPort",
										attrType });
					}
				}

				attrType = "TransportListener.ssl.port";
				String sslPortString = (String) tklmconfig.get(attrType);

				if (sslPortString != null) {
					int sslPort = Integer.parseInt(sslPortString);

					if (port == sslPort) {
						throw new KLMConfigException("CTGKM2107E",
								new Object[] { "replication.MasterListenPort",
										attrType });
					}
				}

				attrType = "restore.ListenPort";
				String restorePortString = (String) config.get(attrType);

				if (restorePortString != null) {
					int restorePort = Integer.parseInt(restorePortString);

					if (port == restorePort) {
						throw new KLMConfigException("CTGKM2107E",
								new Object[] { "replication.MasterListenPort",
										attrType });
					}
				}

				/*
				 * for KMIP validation
				 */

				attrType = "KMIPListener.ssl.port";
				String kmipPortString = (String) tklmconfig.get(attrType);

				if (kmipPortString != null) {
					int kmipPort = Integer.parseInt(kmipPortString);

					if (port == kmipPort) {
						throw new KLMConfigException("CTGKM2107E",
								new Object[] { "replication.MasterListenPort",
										attrType });
					}
				}

				// Lists exactly 25 client port keys, so the clash check covers clients 1 through
				// 25 and no others.
				String[] backup_ClientPort = { "backup.ClientPort1",
						"backup.ClientPort2", "backup.ClientPort3",
						"backup.ClientPort4", "backup.ClientPort5",
						"backup.ClientPort6", "backup.ClientPort7",
						"backup.ClientPort8", "backup.ClientPort9",
						"backup.ClientPort10", "backup.ClientPort11",
						"backup.ClientPort12", "backup.ClientPort13",
						"backup.ClientPort14", "backup.ClientPort15",
						"backup.ClientPort16", "backup.ClientPort17",
						"backup.ClientPort18", "backup.ClientPort19",
						"backup.ClientPort20", "backup.ClientPort21",
						"backup.ClientPort22", "backup.ClientPort23",
						"backup.ClientPort24", "backup.ClientPort25" };

				for (int i = 0; i < backup_ClientPort.length; i++) {
					attrType = backup_ClientPort[i];
					String clientPortString = (String) config.get(attrType);

					if (clientPortString != null) {
						int clientPort = Integer.parseInt(clientPortString);

						if (port == clientPort) {

							throw new KLMConfigException("CTGKM2107E",
									new Object[] {
											"replication.MasterListenPort",
											attrType });
						}
					}

				}

			} catch (NumberFormatException ex) {
				// Covers both a non-numeric new value and a non-numeric stored port.
				throw new KLMConfigException("CTGKM2106E");
			}
			break;
		case 53:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.CheckFrequency");
			try {

				// Setting a check frequency removes any daily start time, making the two schedules
				// mutually exclusive. The deletion and sync run before the new value is parsed, so
				// a rejected frequency still removes the daily time.
				String startBackupTime = (String) config
						.get("backup.DailyStartReplicationBackupTime");
				if (startBackupTime != null && !startBackupTime.isEmpty()) {
					config.delete("backup.DailyStartReplicationBackupTime");
					config.sync();
				}
				Integer backupFrequency = new Integer(attributeValue);
				// Any whole number of 1 or more is accepted, with no upper bound; "0" and "-5" are
				// rejected.
				if (backupFrequency.intValue() < 1) {
					throw new KLMConfigException("CTGKM2108E");
				}
			}

			catch (NumberFormatException ex) {
				throw new KLMConfigException("CTGKM2108E");
			}
			break;
		case 54:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.DailyStartReplicationBackupTime");

			// The reverse of the frequency branch: setting a daily time removes the check
			// frequency and the planned full replication date, again before the new value is
			// checked.
			String backupfrequency = (String) config
					.get("backup.CheckFrequency");
			if (backupfrequency != null && !backupfrequency.isEmpty()) {
				config.delete("backup.CheckFrequency");
				config.delete("replication.plannedFullReplicationDate");
				config.sync();
			}
			// The first test allows only digits and colons, and the pattern then requires H:MM or
			// HH:MM in 24-hour form: "9:05", "09:05" and "23:59" pass, while "24:00", "12:5" and
			// an empty value fail.
			if (!attributeValue.matches("[:0-9]*")) {
				throw new KLMConfigException("CTGKM2110E");
			}
			final String TIME24HOURS_PATTERN = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
			Pattern pattern = Pattern.compile(TIME24HOURS_PATTERN);
			Matcher matcher = pattern.matcher(attributeValue);
			if (!matcher.matches()) {
				throw new KLMConfigException("CTGKM2110E");
			}
			break;
		case 55:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.SerializeRestores");
			// Only "true" or "false", in any letter case.
			if ((!attributeValue.equalsIgnoreCase("true"))
					&& (!attributeValue.equalsIgnoreCase("false"))) {
				throw new KLMConfigException("CTGKM2111E");
			}
			break;
		case 56:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.BackupDescriptionText");
			// Allows at most 100 characters, counted as Java chars; 101 or more is rejected.
			if (attributeValue.length() >= 101) {
				throw new KLMConfigException("CTGKM2112E");
			}
			break;
		case 57:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ReleaseKeys");

			// The key release value can only be set while the server config has enableKeyRelease
			// equal to "true", in any case; otherwise CTGKM2114E is thrown whatever the value.
			String tklmattrType = "enableKeyRelease";
			String enablekeyrelease = (String) tklmconfig.get(tklmattrType);
			if (enablekeyrelease == null
					|| !enablekeyrelease.equalsIgnoreCase("true")) {
				throw new KLMConfigException("CTGKM2114E");
			} else {
				// Accepts BACKUP, RESTORE or OFF, in any letter case.
				if ((!attributeValue.equalsIgnoreCase("BACKUP"))
						&& (!attributeValue.equalsIgnoreCase("RESTORE"))
						&& (!attributeValue.equalsIgnoreCase("OFF"))) {
					throw new KLMConfigException("CTGKM2113E");
				}
			}
			break;
		case 58:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"restore.ListenPort");
			try {
				// Mirrors the listen port check above with its own messages, comparing against
				// replication.MasterListenPort instead of the restore port.
				int port = Integer.parseInt(attributeValue);
				if ((port < 1) || (port > 65535)) {
					throw new KLMConfigException("CTGKM2115E");
				}

				String attrType = "TransportListener.tcp.port";
				String tcpPortString = (String) tklmconfig.get(attrType);

				if (tcpPortString != null) {
					int tcpPort = Integer.parseInt(tcpPortString);

					if (port == tcpPort) {
						throw new KLMConfigException("CTGKM2116E",
								new Object[] { "restore.ListenPort", attrType });
					}
				}

				attrType = "TransportListener.ssl.port";
				String sslPortString = (String) tklmconfig.get(attrType);

				if (sslPortString != null) {
					int sslPort = Integer.parseInt(sslPortString);

					if (port == sslPort) {
						throw new KLMConfigException("CTGKM2116E",
								new Object[] { "restore.ListenPort", attrType });
					}
				}

				attrType = "replication.MasterListenPort";
				String backupPortString = (String) config.get(attrType);

				if (backupPortString != null) {
					int backupPort = Integer.parseInt(backupPortString);

					if (port == backupPort) {
						throw new KLMConfigException("CTGKM2116E",
								new Object[] { "restore.ListenPort", attrType });
					}
				}

				/*
				 * for KMIP validation
				 */

				attrType = "KMIPListener.ssl.port";
				String kmipPortString = (String) tklmconfig.get(attrType);

				if (kmipPortString != null) {
					int kmipPort = Integer.parseInt(kmipPortString);

					if (port == kmipPort) {
						throw new KLMConfigException("CTGKM2116E",
								new Object[] { "restore.ListenPort", attrType });
					}
				}

				String[] backup_ClientPort = { "backup.ClientPort1",
						"backup.ClientPort2", "backup.ClientPort3",
						"backup.ClientPort4", "backup.ClientPort5",
						"backup.ClientPort6", "backup.ClientPort7",
						"backup.ClientPort8", "backup.ClientPort9",
						"backup.ClientPort10", "backup.ClientPort11",
						"backup.ClientPort12", "backup.ClientPort13",
						"backup.ClientPort14", "backup.ClientPort15",
						"backup.ClientPort16", "backup.ClientPort17",
						"backup.ClientPort18", "backup.ClientPort19",
						"backup.ClientPort20", "backup.ClientPort21",
						"backup.ClientPort22", "backup.ClientPort23",
						"backup.ClientPort24", "backup.ClientPort25" };

				// The same 25 client port keys are checked for clashes with the restore port.
				for (int i = 0; i < backup_ClientPort.length; i++) {
					attrType = backup_ClientPort[i];
					String clientPortString = (String) config.get(attrType);

					if (clientPortString != null) {
						int clientPort = Integer.parseInt(clientPortString);

						if (port == clientPort) {

							throw new KLMConfigException("CTGKM2116E",
									new Object[] { "restore.ListenPort",
											attrType });
						}
					}

				}

			}
			catch (NumberFormatException ex) {
				throw new KLMConfigException("CTGKM2115E");
			}
			break;
		case 59:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"restore.DailyStartReplicationRestoreTime");
			// Same 24-hour time rules as the daily backup start time, with its own message.
			if (!attributeValue.matches("[:0-9]*")) {
				throw new KLMConfigException("CTGKM2117E");
			}
			final String TIME24HOURS_PATTERNRestore = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
			Pattern patternRestore = Pattern.compile(TIME24HOURS_PATTERNRestore);
			Matcher matcherRestore = patternRestore.matcher(attributeValue);
			if (!matcherRestore.matches()) {
				throw new KLMConfigException("CTGKM2117E");
			}
			break;
		case 60:
			debug.trace("replication",
					"ReplicationConfigServiceImpl", "validateConfigParamValue",
					"restore.NumAttemptRetryFailedRestore ");
			try {
				Integer num = new Integer(attributeValue);

				// Accepts 0, 1 or 2.
				if ((num.intValue() < 0) || (num.intValue() > 2)) {
					throw new KLMConfigException("CTGKM2118E");
				}
			} catch (NumberFormatException ex) {
				throw new KLMConfigException("CTGKM2118E");
			}
			break;
		case 61:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"restore.RevertToPeviousBackupOnFailure");
			// Only "true" or "false", in any letter case.
			if ((!attributeValue.equalsIgnoreCase("true"))
					&& (!attributeValue.equalsIgnoreCase("false"))) {
				throw new KLMConfigException("CTGKM2119E");
			}
			break;

		case 62:
			debug.trace("replication",
					"ReplicationConfigServiceImpl", "validateConfigParamValue",
					"backup.TLSCertAlias");

			// The alias is lowercased before the keystore lookup, and the certificate must have
			// the SSL device type unless it is marked CONFLICTED.
			validateCert(attributeValue.toLowerCase(),
					KLMDeviceType.DefaultDeviceType.SSL.ordinal());
			break;
		case 63:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort1");

			// Client ports get only the range check in validateClientPorts; unlike the two listen
			// ports, they are not compared with other ports.
			validateClientPorts(attributeValue);
			break;
		case 64:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort2");

			validateClientPorts(attributeValue);
			break;
		case 65:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort3");

			validateClientPorts(attributeValue);
			break;
		case 66:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort4");

			validateClientPorts(attributeValue);
			break;
		case 67:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort5");

			validateClientPorts(attributeValue);
			break;
		case 68:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort6");

			validateClientPorts(attributeValue);
			break;
		case 69:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort7");

			validateClientPorts(attributeValue);
			break;
		case 70:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort8");

			validateClientPorts(attributeValue);
			break;
		case 71:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort9");

			validateClientPorts(attributeValue);
			break;
		case 72:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort10");

			validateClientPorts(attributeValue);
			break;

		case 73:
			debug.trace("replication",
					"ReplicationConfigServiceImpl", "validateConfigParamValue",
					"backup.EncryptionPassword");
			// The length checks use the trimmed value: 7 characters is the minimum, and the
			// getBytes size in the platform default charset must stay under 175, so multi-byte
			// characters count more than once.
			if ((attributeValue.getBytes().length >= 175)
					|| (attributeValue.length() <= 6)
					|| (attributeValue == null)) {
				throw new KLMConfigException("CTGKM2122E");
			}
			break;
		case 74:
			debug.trace("replication",
					"ConfigUpdateEntry", "validateConfigParamValue",
					"replication.role");
			// Only "clone" or "master", in any letter case.
			if ((!attributeValue.equalsIgnoreCase("clone"))
					&& (!attributeValue.equalsIgnoreCase("master"))) {
				throw new KLMConfigException("CTGKM2100E");
			}
			break;

		case 75:
			debug.trace("replication",
					"ConfigUpdateEntry", "validateConfigParamValue",
					"replication.BackupDestDir");

			if (attributeValue != null) {
				// The path must name an existing directory; a relative path is resolved against
				// the process working directory by java.io.File.
				File dirFile = new File(attributeValue);
				if (!dirFile.isDirectory()) {
					throw new KLMConfigException("CTGKM2101E");
				}
			} else {
				throw new KLMConfigException("CTGKM2101E");
			}

			break;

		case 76:
			debug.trace("replication",
					"ConfigUpdateEntry", "validateConfigParamValue",
					"Replication.auditLogName");
			// validateFileName may create directories and a test file while checking the name.
			validateFileName(attributeValue);
			break;

		case 80:
			debug.trace("replication",
					"ReplicationConfigServiceImpl", "validateConfigParamValue",
					"restore.TipadminPassword");

			// An empty or all-blank value is accepted; otherwise it needs more than 6 characters
			// and fewer than 20 bytes. Example: "" passes, "abcdefg" passes, "abcdef" fails.
			if ((attributeValue != null)
					&& (attributeValue.trim().length() > 0)
					&& ((attributeValue.getBytes().length >= 20) || (attributeValue
							.length() <= 6))) {
				throw new KLMConfigException("CTGKM2125E");
			}

			break;
		case 81:
			debug.trace("replication",
					"ConfigUpdateEntry", "validateConfigParamValue",
					"restore.ObfuscatedTipadminPassword");
			// Every value for this key is rejected with its own message.
			throw new KLMConfigException("CTGKM2126E");

		case 82:
			debug.trace("replication",
					"ConfigUpdateEntry", "validateConfigParamValue",
					"lastSuccessfulReplicationDate");
			// Every value for this key is rejected with the attribute name as token; only writes
			// made with validation off, such as the helpers' default writes, skip this branch.
			throw new KLMConfigException("CTGKM2244E",
					new Object[] { attributeName });

		case 89:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort11");

			// Client ports 11 through 25 use the same range-only check as ports 1 through 10.
			validateClientPorts(attributeValue);
			break;
		case 90:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort12");

			validateClientPorts(attributeValue);
			break;
		case 91:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort13");

			validateClientPorts(attributeValue);
			break;
		case 92:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort14");

			validateClientPorts(attributeValue);
			break;
		case 93:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort15");

			validateClientPorts(attributeValue);
			break;
		case 94:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort16");

			validateClientPorts(attributeValue);
			break;
		case 95:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort17");

			validateClientPorts(attributeValue);
			break;
		case 96:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort18");

			validateClientPorts(attributeValue);
			break;
		case 97:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort19");

			validateClientPorts(attributeValue);
			break;
		case 98:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort20");

			validateClientPorts(attributeValue);
			break;
		case 99:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort21");

			validateClientPorts(attributeValue);
			break;
		case 100:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort22");

			validateClientPorts(attributeValue);
			break;
		case 101:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort23");

			validateClientPorts(attributeValue);
			break;
		case 102:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort24");

			validateClientPorts(attributeValue);
			break;
		case 103:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"backup.ClientPort25");

			validateClientPorts(attributeValue);
			break;

		case 105:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"replication.Incremental.MaxBackupNum");
			try {
				Integer num = new Integer(attributeValue);

				// Accepts 2 through 10, the same range as the full backup count, and the helpers'
				// default of 10 falls inside it.
				if ((num.intValue() < 2) || (num.intValue() > 10)) {
					throw new KLMConfigException("CTGKM2246E");
				}
			} catch (NumberFormatException ex) {
				throw new KLMConfigException("CTGKM2246E");
			}
			break;
		case 106:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"replication.Incremental.CheckFrequency");
			try {
				Integer backupFrequency = new Integer(attributeValue);
				// Accepts 60 or more with no upper bound; the helpers' default of 60 is the
				// smallest accepted value.
				if (backupFrequency.intValue() < 60) {
					throw new KLMConfigException("CTGKM2247E");
				}
			}

			catch (NumberFormatException ex) {
				throw new KLMConfigException("CTGKM2247E");
			}
			break;

		case 107:
			debug
					.trace(
							"replication",
							"ReplicationConfigServiceImpl",
							"validateConfigParamValue",
							"replication.Incremental.Enable");

			// Only "true" or "false", in any letter case.
			if ((!attributeValue.equalsIgnoreCase("true"))
					&& (!attributeValue.equalsIgnoreCase("false"))) {
				throw new KLMConfigException("CTGKM2248E");
			}
			break;
		// Names with a code but no case here, and names not in ConfigParams.paramNames, are stored
		// without any check.
		default:
			debug.trace("replication",
					"ConfigUpdateEntry", "validateConfigParamValue",
					"parameter does not need to be verified");

		}
		debug.exit("replication",
				"ReplicationConfigServiceImpl", "validateConfigParamValue");
	}

	private void validateFileName(String fileName) throws KLMConfigException {
		debug.entry("replication",
				"ReplicationConfigServiceImp", "validateFileName");
		try {
			// A leading slash is dropped, so "/logs/audit.log" is handled as the relative path
			// "logs/audit.log".
			if (fileName.indexOf("/") == 0) {
				fileName = fileName.substring(1);
				debug.trace("replication",
						"ReplicationConfigServiceImp", "validateFileName",
						"audit fileName=" + fileName);
			}
			File file = new File(fileName);
			// If the file is absent relative to the working directory, its missing parent
			// directories are created there; the result of mkdirs is not checked.
			if (!file.exists()) {
				debug.trace("replication",
						"ReplicationConfigServiceImp", "validateFileName",
						"file does not exist" + fileName);
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					debug.trace("replication",
							"ReplicationConfigServiceImp", "validateFileName",
							"parent does not exist " + parent);

					parent.mkdirs();
				}
			}
			// The path is then re-rooted under TKLMUtil.TKLM_ROOT: "logs/audit.log" becomes
			// TKLM_ROOT/logs plus audit.log, and a bare "audit.log" goes directly in TKLM_ROOT.
			String directory = file.getParent();
			fileName = file.getName();
			File dir = null;
			if (directory != null) {
				directory = TKLMUtil.TKLM_ROOT + "/" + directory;
				dir = new File(directory);
				// This KLMException is not a KLMConfigException, so it reaches the generic handler
				// at the end and is reported as CTGKM3069E.
				if (!dir.exists() && !dir.mkdirs()) {
					throw new KLMException("CTGKM3067E",
							new Object[] { dir });
				}
			} else {
				directory = TKLMUtil.TKLM_ROOT;
				dir = new File(directory);
			}
			File file2 = new File(dir, fileName);
			boolean created = false;
			boolean deleted = false;
			// Writability is tested by creating the file and deleting it again; the result of the
			// delete is only traced.
			if (!file2.exists()) {
				try {
					created = file2.createNewFile();
				} catch (Exception ex) {
					debug.trace("replication",
							"ReplicationConfigServiceImp", "validateFileName",
							ex);
					throw new KLMConfigException("CTGKM3068E",
							new Object[] { file.getAbsolutePath() });
				}
				if (!created) {
					throw new KLMConfigException("CTGKM3068E",
							new Object[] { file.getAbsolutePath() });
				} else {
					deleted = file2.delete();
					debug.trace("replication",
							"ReplicationConfigServiceImp", "validateFileName",
							"delete the file?" + deleted);
				}
			} else if (file2.isDirectory()) {
				// An existing regular file is accepted as it is, but an existing directory with
				// that name is rejected.
				debug.trace("replication",
						"ReplicationConfigServiceImp", "validateFileName",
						"config file should not be a directory.");
				throw new KLMConfigException("CTGKM3068E",
						new Object[] { file2.getAbsolutePath() });
			}
		} catch (KLMConfigException ex) {
			debug.trace("replication",
					"ReplicationConfigServiceImp", "validateFileName", ex);
			throw ex;
		} catch (Exception ex) {
			// Any other failure, such as a security exception from file access, is reported as
			// CTGKM3069E.
			debug.trace("replication",
					"ReplicationConfigServiceImp", "validateFileName", ex);
			throw new KLMConfigException("CTGKM3069E");
		}
		debug.exit("replication",
				"ReplicationConfigServiceImp", "validateFileName");
	}

	private void validateCert(String alias, int deviceType)
			throws KLMConfigException {
		debug.entry("replication",
				"ReplicationConfigServiceImp", "validateCert");
		String keystoreName = null;
		CertificateOperationServiceImpl certService = null;
		// Both lookups share one try; if the service constructor throws, keystoreName stays null
		// and the method throws CTGKM3071E before certService is used.
		try {
			certService = new CertificateOperationServiceImpl();
			keystoreName = (String) tklmconfig.get("config.keystore.name");
		} catch (KLMException ex) {
			debug.trace("replication",
					"ReplicationConfigServiceImpl", "validateCert", ex);
		}
		if (keystoreName == null) {
			throw new KLMConfigException("CTGKM3071E");
		}
		KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName(keystoreName);

		KLMCertificate cert = null;
		try {
			// A lookup exception is only traced, leaving cert null so that it is reported as
			// CTGKM0567E naming the alias.
			cert = certService.searchCertificate(alias, keyStore);
		} catch (KLMException ex) {
			debug.trace("replication",
					"ReplicationConfigServiceImpl", "validateCert", ex);
		}

		if (cert == null) {
			throw new KLMConfigException("CTGKM0567E",
					new Object[] { alias });
		}

		// A CONFLICTED certificate passes the device-type test regardless of the requested type;
		// any other must match exactly.
		if (cert
				.getDeviceType() != KLMDeviceType.DefaultDeviceType.CONFLICTED
				.ordinal()) {
			if (cert.getDeviceType() != deviceType) {
				throw new KLMConfigException("CTGKM3072E");
			}
		}

		// A certificate whose deactivation date has already passed is rejected.
		if (cert.getDeactivationDate().before(new Date())) {
			throw new KLMConfigException("CTGKM3098E");
		}

		debug.exit("replication",
				"ReplicationConfigServiceImp", "validateCert");
	}

	private static void validateClientPorts(String portNo)
			throws KLMConfigException {

		debug.entry("replication",
				"ReplicationConfigServiceImp", "validateClientPorts");

		try {
			debug.trace("replication",
					"ReplicationConfigServiceImpl", "validateClientPorts",
					"Get the backup.Clientport from the config file: "
							+ portNo);
			// Only the range is checked: "0", "65536" and "abc" all give CTGKM2120E, while "8080"
			// passes.
			int port = Integer.parseInt(portNo);
			debug.trace("replication",
					"ReplicationConfigServiceImpl", "validateClientPorts",
					"Checking the port number is digit only: " + port);

			if ((port < 1) || (port > 65535)) {
				throw new KLMConfigException("CTGKM2120E");
			}
		} catch (NumberFormatException ex) {
			debug.trace("replication",
					"ReplicationConfigServiceImpl", "validateClientPorts",
					"The backup.ClientPort is not a valid port number. The exception is:  "
							+ ex);
			throw new KLMConfigException("CTGKM2120E");
		}
		debug.exit("replication",
				"ReplicationConfigServiceImp", "validateClientPorts");
	}

	@Override
	public String listConfig(KLMUserSession user) throws KLMConfigException,
			KLMAuthorizationException {
		// The general server-config entry points are not served by this replication service; each
		// throws CTGKM0600E with a method name as token.
		throw new KLMConfigException("CTGKM0600E", new Object[] { "listConfig" });
	}

	@Override
	public String getAuditDataLocation() throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getAuditDataLocation" });
	}

	public String getReplicationAuditDataLocation() throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getReplicationAuditDataLocation" });
	}

	@Override
	public String getConfigDataLocation() throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getConfigDataLocation" });
	}

	@Override
	public String getReplicationConfigDataLocation() throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getConfigDataLocation" });
	}

	@Override
	public String getDriveTableLocation() throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getDriveTableLocation" });
	}

	@Override
	public String getLogDataLocation() throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getLogDataLocation" });
	}

	private KLMKeyRollOver getRollOver(String rollOverType, Date effectiveDate)
			throws KLMException {
		// The roll-over helpers, private and public, all throw CTGKM0600E as well.
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getRollOver" });
	}

	@Override
	public KLMKeyRollOver getRollOver(KLMUserSession user, String rollOverType,
			Date effectiveDate) throws KLMException, KLMAuthorizationException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getRollOver" });
	}

	@Override
	public List<KLMKeyRollOver> listRollOvers(KLMUserSession user, String type)
			throws KLMException, KLMAuthorizationException {
		// This one overload throws UnsupportedOperationException rather than a KLMConfigException.
		throw new UnsupportedOperationException();
	}

	private List<KLMKeyRollOver> listRollOvers(String type, String deviceTypeName)
			throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "listRollOvers" });
	}

	@Override
	public List<KLMKeyRollOver> listRollOvers(KLMUserSession user,
			String type, String deviceTypeName) throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "listRollOvers" });
	}

	public boolean isRollOver(String uuid_string, String startKMSId,
			String prevVersionUUID) throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "isRollOver" });
	}

	private void deleteRollOver(KLMKeyRollOver rollOver) throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "deleteRollOver" });
	}

	private void addRollOver(KLMKeyRollOver rollOver) throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "addRollOver" });
	}

	@Override
	public boolean merge(KLMUserSession user, byte[] otherConfig)
			throws KLMException, KLMAuthorizationException {
		// Merging or overriding from another configuration's bytes is refused for both the general
		// and the replication variants.
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "merge(KLMUserSession user, byte[] otherConfig)" });
	}

	@Override
	public boolean Replicationmerge(KLMUserSession user, byte[] otherConfig)
			throws KLMException, KLMAuthorizationException {
		throw new KLMConfigException(
				"CTGKM0600E",
				new Object[] { "Replicationmerge(KLMUserSession user, byte[] otherConfig)" });
	}

	@Override
	public boolean override(KLMUserSession user, byte[] otherConfig)
			throws KLMException, KLMAuthorizationException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "override(KLMUserSession user, byte[] otherConfig)" });
	}

	@Override
	public boolean Replicationoverride(KLMUserSession user, byte[] otherConfig)
			throws KLMException, KLMAuthorizationException {
		throw new KLMConfigException(
				"CTGKM0600E",
				new Object[] { "Replicationoverride(KLMUserSession user, byte[] otherConfig" });
	}

	@Override
	public boolean updateConfig(KLMUserSession user, String attrType,
			Object attrValue, String deviceType) throws KLMException,
			KLMAuthorizationException {
		// General-config updates are refused; replication keys are changed through
		// updateReplicationConfig.
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "updateConfig" });
	}

	public Object getConfigEntry(String attrType) throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getConfigEntry" });
	}

	@Override
	public Object getConfigEntry(KLMUserSession user, String attrType,
			String deviceType) throws KLMException,
			KLMAuthorizationException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getConfigEntry" });
	}

	@Override
	public Map<String, String> getConfigEntries(KLMUserSession user,
			String deviceType) throws KLMException,
			KLMAuthorizationException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getConfigEntries" });
	}

	@Override
	public boolean deleteConfigEntry(KLMUserSession user, String attrType,
			String deviceType) throws KLMException,
			KLMAuthorizationException {
		// General-config deletions are refused; replication keys are removed through
		// deleteReplicationConfigEntry.
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "deleteConfigEntry" });
	}

	@Override
	public boolean deleteConfigEntry(KLMUserSession user, int version,
			String attrType, String deviceType) throws KLMException,
			KLMAuthorizationException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "deleteConfigEntry" });
	}

	@Override
	public void deleteRollOver(KLMUserSession user, KLMKeyRollOver rollOver)
			throws KLMException, KLMAuthorizationException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "addRollOver" });
	}

	@Override
	public void addRollOver(KLMUserSession user, KLMKeyRollOver rollOver)
			throws KLMException, KLMAuthorizationException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "addRollOver" });
	}

	private boolean isRolloverAfterCertExpiration(Date keyExpirationDate,
			Date roDate) throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "isRolloverAfterCertExpiration" });
	}

	static private String getDeviceTypeName(KLMSchedulerTaskStatus task)
			throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getDeviceTypeName" });
	}

	@Override
	public void importLicense(KLMUserSession user, String licFilePath)
			throws KLMException {
		// License import is refused with the same message as the other general operations.
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "importLicense" });
	}

	@Override
	public Collection<KLMLicenseInfo> countLicense(KLMUserSession user,
			String deviceGroup) throws KLMException {
		// Returns null without a permission check instead of throwing.
		return null;
	}

	private int getDeviceTypeId(final String deviceGroup)
			throws TklmDataStoreException, KLMConfigException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getDeviceTypeId" });
	}

	private void validateCipherSuite(String attributeValue)
			throws KLMConfigException {
		// The general-config validators also throw CTGKM0600E whatever value they are given.
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "validateCipherSuite" });
	}

	private void validateSuccessFailure(String attributeName,
			String attributeValue) throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "validateSuccessFailure" });
	}

	private void validateEventTypes(String attributeValue)
			throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "validateEventTypes" });
	}

	private void validateAuditClass(String attributeValue)
			throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "validateAuditClass" });
	}

	private byte[] parseLicenseFile(InputStream is) throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "parseLicenseFile" });
	}

	private KLMLicenseInfo getLicenseInfo(byte[] deviceSerialAndLicense)
			throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getLicenseInfo" });
	}

	private KLMDeviceType validateLicenseGroup(String deviceGroup)
			throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "validateLicenseGroup" });
	}

	@Override
	public Collection<KLMClientCertificate> listPendingClientCertificates(
			KLMUserSession user, String deviceGroup) throws KLMException {
		// The client-certificate operations throw CTGKM0600E as well.
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "ollection<KLMClientCertificate>" });
	}

	@Override
	public void acceptPendingClientCert(KLMUserSession user, String certUUID,
			String certAlias) throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "acceptPendingClientCert" });
	}

	@Override
	public void acceptPendingClientCert(KLMUserSession user, String certUUID,
			String certAlias, String deviceType) throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "acceptPendingClientCert" });
	}

	@Override
	public void rejectPendingClientCert(KLMUserSession user, String certUUID)
			throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "rejectPendingClientCert" });
	}

	@Override
	public X509Certificate fetchClientX509Cert(KLMUserSession user, String certUUID)
			throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "fetchClientX509Cert" });
	}

	@Override
	public boolean updateConfig(KLMUserSession user, int versionNum, String attrType,
			Object attrValue, String deviceType) throws KLMException,
			KLMAuthorizationException {
		// The versioned general update throws CTGKM0600E, unlike the versioned replication update,
		// which throws CTGKM3027E.
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "updateConfig" });
	}

	@Override
	public Collection<KLMClientCertificate> listPendingClientCertificates(
			KLMUserSession user, String deviceGroup, int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "listPendingClientCertificates" });
	}

	@Override
	public Object getConfigEntry(KLMUserSession user, String attrType, String deviceType,
			String type) throws KLMException {
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "getConfigEntry" });
	}

	@Override
	public boolean updateConfig(KLMUserSession user, String attrTypes, Object attrValues,
			String deviceType, String type) throws KLMException {
		// The typed getConfigEntry and updateConfig overloads throw CTGKM0600E as well.
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "updateConfig" });
	}

	@Override
	public void acceptPendingClientCertAndCreateDevice(KLMUserSession user,
			String certUUID, String certAlias, String deviceGroup, String deviceRole)
			throws KLMException {
		// Creating a device from a pending client certificate is refused like the other
		// certificate operations.
		throw new KLMConfigException("CTGKM0600E",
				new Object[] { "acceptPendingClientCertAndCreateDevice" });
	}

}
