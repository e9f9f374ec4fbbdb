/*
 * Serves the server's configuration and the admin operations built on it. Global properties live
 * in a shared Config; writes go through KSConfigInterface, or through the alternate MM and
 * Kerberos stores, while per-device-type attributes are kept in the data store. The class also
 * schedules, lists and cancels key and certificate rollover tasks on the task scheduler, imports
 * AES-encrypted license files, counts licenses, and accepts, rejects or fetches pending client
 * certificates. The first constructor fills the static config handles, which every instance then
 * shares; the service handles belong to each instance. A typical session-scoped write runs
 * authService.checkPermission, optional value validation, KLMLock acquisition, the store call, and
 * then auditSuccess or auditFailure; rollover tasks keep their target uuid and device type name in
 * the task details as targetUuid&deviceTypeName|, which the lookup and delete paths parse back.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.misc.BASE64Decoder;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.ConfigMgmt_Event;
import com.ibm.tklm.common.audit.ResourceInfo;
import com.ibm.tklm.common.audit.SecurityEventHandlerSpi;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.KerberosConfig;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMConfigException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.ksinterface.KSConfigInterface;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.CipherSuiteValidator;
import com.ibm.tklm.common.util.OEMVendorProperties;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.common.vobjects.KLMSchedulerTaskStatus;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.P2PPolicyProcessor;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TaskSchedulerService;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.ConfigServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.ejb.Timer;

/**
 * The configuration paths turn store failures into KLMConfigException, carrying a CTGKM message ID
 * and the attribute name as its token. The rollover, license and client certificate paths mostly
 * throw plain KLMException with their own message IDs.
 */
public class ConfigServiceImpl extends ConfigServiceSpi {
	/**
	 * Class name handed to Config.getInstance by the constructor to choose the Config
	 * implementation that all instances share.
	 */
	private static final String CONFIG_IMPL_CLASS = "com.ibm.tklm.common.config.ConfigImpl";
	
	/**
	 * Status codes returned by ksConfig.updateConfig and ksConfig.deleteConfig: 0 means done, 1 an
	 * unexpected failure, 2 done but a server restart is needed, 3 refused because the property
	 * has a fixed default. deleteConfigEntry also maps a literal 4 to the read-only error
	 * CTGKM1308E.
	 */
	final int KSCONFIG_STATUS_FAIL = 1;					// Keystore config update returned unexpected failure
	final int KSCONFIG_STATUS_RESTART_APP = 2;			// TKLM Server restart needed in order for property change to take effect
	public final static int KSCONFIG_STATUS_NO_DELETE_DEFAULT_PROP = 3;	// Cannot delete a property that has a fixed default value
	
	/**
	 * Shared by every instance and filled only while null, so a failed Config.getInstance is
	 * retried by the next construction. The field is assigned before init() runs, so a failing
	 * init leaves it set, and it is not initialized again.
	 */
	private static Config config = null;
	private static MMConfig mmConfig = null;
	/**
	 * Requested only inside the constructor's config branch, right after config.init returns.
	 * While it stays null, every global write and delete through ksConfig reports failure instead
	 * of reaching the store.
	 */
	private static KSConfigInterface ksConfig = null;
	private static KerberosConfig krbConfig= null; 
	
	private static final String CLASS_NAME = ConfigServiceImpl.class.getName();
	/**
	 * Taken from APIUtil when the class loads. audit may be null, and auditSuccess and
	 * auditFailure then record nothing.
	 */
	private static KMSDebug debug = APIUtil.getDebug();
	private static Audit audit = APIUtil.getAudit();
	
	/**
	 * Set by the constructor from ServiceFactory and APIUtil. A failing lookup makes construction
	 * fail, unlike the config handles, whose errors are only logged.
	 */
	private AuthorizationService authService;
	private DataStoreLocal dataStore;
	private CertificateOperationService certOpService; 
	private DeviceService deviceService;
	
	/**
	 * Consulted only by acceptPendingClientCertAndCreateDevice, before the pending certificate is
	 * accepted.
	 */
	P2PPolicyProcessor p2pPolicyProcessor = null;

	/**
	 * pr2 supplies the alias label in audit text and the success message of
	 * deleteReplicationConfigEntry. resource supplies the CTGKM35xx success messages of the main
	 * update and delete paths.
	 */
	private static PropertyResource pr2 = new PropertyResource("i18n.admin.cli.");
	private static PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
	/**
	 * Key of the flag that turns on certificate date checks. addRollOver and validateProperties
	 * treat only a case-insensitive "true" as on, so an absent value leaves the checks off.
	 */
	private static final String CERTVALIDATE = "cert.valiDATE";
	/**
	 * Keys of the three listener ports. validateConfigParamValue reads them from config to refuse
	 * a new port that one of the other two listeners already uses.
	 */
	static final String TCP_PORT = "TransportListener.tcp.port";
	static final String SSL_PORT = "TransportListener.ssl.port";
	static final String KMIP_SSL_PORT = "KMIPListener.ssl.port";
	/**
	 * Initializes the three shared config handles if they are still null; their KLMExceptions are
	 * logged and audited but not thrown. It then looks up the per-instance services, and a failure
	 * there is rethrown. A failing config init therefore leaves an instance whose handle may be
	 * null or uninitialized, and later calls through that handle fail when they reach it.
	 */
	public ConfigServiceImpl() throws KLMException
	{
		if (config == null) {
			try {
				config = Config.getInstance(CONFIG_IMPL_CLASS);
				config.init();

				// ksConfig is requested only when this constructor also loaded config, so once
				// config is set, no later instance retries ksConfig.
				if (ksConfig == null) {
					ksConfig = KSConfigInterface.getInstance();
				}
			} catch (KLMException e) {
				trace(Level.WARNING, CLASS_NAME, "ctor Exception: " + e.getMessage(), e);
				auditFailure("register", CLASS_NAME, e);
			}
		}

		if (mmConfig == null) {
			try {
				mmConfig = MMConfig.getInstance();
				mmConfig.init();
			} catch (KLMException e) {
				trace(Level.WARNING, CLASS_NAME, "ctor Exception: " + e.getMessage(), e);
				auditFailure("register", CLASS_NAME, e);
			}
		}
		if (krbConfig == null) {
			try {
				krbConfig = KerberosConfig.getInstance();
				krbConfig.init();
			} catch (KLMException e) {
				trace(Level.WARNING, CLASS_NAME, "Exception: " + e.getMessage(), e);
				auditFailure("register", CLASS_NAME, e);
			}
		}
		// Unlike the handles above, these lookups are required: the exception is traced and
		// rethrown, so no instance exists without them.
		try 
		{
			authService = ServiceFactory.getAuthorizationService();
			dataStore =  APIUtil.getDataStore();
			certOpService = ServiceFactory.getCertOperationService();
			deviceService = ServiceFactory.getDeviceService();
			p2pPolicyProcessor = new P2PPolicyProcessor();
		} 
		catch(KLMException ex) 
		{
			debug.trace("klmapi", CLASS_NAME, "ConfigServiceImpl()", ex);
			throw ex;
		}
	}

	/**
	 * Requires Config_List permission, then writes one key=value line per config key in
	 * enumeration order, masking values whose key looks like a password or PIN. A key that fails
	 * to read gets its localized error text in place of a value, with no newline after it, and the
	 * failure is audited. The listing then goes on with the next key.
	 */
	public String listConfig(KLMUserSession user) throws KLMConfigException, KLMAuthorizationException {
		authService.checkPermission(user, KLMOperation.Config_List, new KLMConfig());
		StringBuffer buf = new StringBuffer(250);
		Enumeration eNum = config.list();
		while (eNum.hasMoreElements()) {
			String key = eNum.nextElement().toString();
			buf.append(key).append('=');
			try {
				Object value = config.get(key);
				// StringBuffer.append prints a null value as the text null, so an unset key still
				// produces a key=null line.
				Object valueToReturn = getNonPasswordValue(key, value);
				buf.append(valueToReturn).append('\n');
			} catch (KLMException e) {
				trace(Level.FINE, "listConfig", "got Exception getting key \"" + key + "\": " + e.getMessage());
				auditFailure("retrieve", "listConfig", e);
				buf.append(e.getLocalizedMessage());
			}
		}
		trace(Level.FINE, "listConfig", "Returning: \n" + buf);
		return buf.toString();
	}

	/**
	 * Public entry that writes a global property with no permission check and no value validation.
	 * Returns true only when the store reports that a restart is needed for the change to take
	 * effect.
	 */
	public boolean updateConfig(String attrType, Object attrValue) throws KLMConfigException {
		return updateConfig(attrType, attrValue, false);
	}

	/**
	 * Writes one global property through ksConfig. For example,
	 * updateConfig("TransportListener.tcp.port", " 3801 ", true) trims the value to "3801" and
	 * runs the TCP port checks. It then sends a one-entry Properties to ksConfig and copies 3801
	 * into this host's instance record. It returns false unless the store answers with status 2.
	 */
	private boolean updateConfig(String attrType, Object attrValue, boolean validate) throws KLMConfigException {
		trace(Level.INFO, "updateConfig", attrType + " = " + getNonPasswordValue(attrType, attrValue));
		if (attrType == null || attrValue == null) {
			trace(Level.WARNING, "updateConfig", "null value specified for attribute name or value: "
							+ attrType
							+ " = "
							+ getNonPasswordValue(attrType, attrValue));
			throw new KLMConfigException("CTGKM0601E", new Object[] {attrType});
		}
		try {
			String attrValueS = attrValue.toString().trim();
			// Validation sees the trimmed string, which is the same text that is stored, so spaces
			// around a number never make it fail parsing.
			if(validate)
				validateConfigParamValue(attrType, attrValueS);
			int status;
			if (ksConfig != null) {
				Properties props = new Properties();
				props.setProperty(attrType, attrValueS);
				debug.trace("KLMLOCKS", CLASS_NAME, "updateConfig", "acquire backupRestoreReadLock, configWriteLock locks");
				// Config writes in this class take backupRestoreReadLock before configWriteLock
				// and release them in the reverse order. Keeping that order in every method
				// prevents two of them from waiting on each other's lock.
				KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.configWriteLock});
				try {
				status = ksConfig.updateConfig(props);

				// Listener port keys are mirrored into this host's multi-master instance record
				// while the locks are still held. updateInstanceDetails logs its own failures, so
				// a failed mirror does not fail the update.
				if (attrType.equals("TransportListener.tcp.port") ||  
					attrType.equals("TransportListener.ssl.port") ||
					attrType.equals("KMIPListener.ssl.port") ||
					attrType.equals("AgentListener.ssl.port"))
					updateInstanceDetails(attrType, attrValueS);
				} finally {
					debug.trace("KLMLOCKS", CLASS_NAME, "updateConfig", "release configWriteLock, backupRestoreReadLock locks");
					KLMLock.unlock(new KLMLock[] { KLMLock.configWriteLock, KLMLock.backupRestoreReadLock});
				}
			} else {
				trace(Level.WARNING, "updateConfig", "KeyServerInterface not available, unable to update " + attrType);
				status = KSCONFIG_STATUS_FAIL;
			}
			// Only status 1 counts as an error. 0, 2 and any other code are audited as a success,
			// and only 2 makes the method return true.
			if (status == KSCONFIG_STATUS_FAIL) {
				throw new KLMConfigException("CTGKM0601E", new Object[] {attrType});
			} else if (status == KSCONFIG_STATUS_RESTART_APP) {
				// restart needed
				trace(Level.FINE, "updateConfig", "TKLM Server restart required for new setting of \"" + attrType + "\" to take effect");
			}
			// auditSuccess called also if restart needed
			Object value = getNonPasswordValue(attrType, attrValue);
			String msg = resource.getFormattedString("CTGKM3522I", new Object[]{attrType, value});
			auditSuccess("modify", msg);
			// When true is returned, the restart-requiring change has already been stored and
			// audited.
			return status == KSCONFIG_STATUS_RESTART_APP;
		} catch (KLMException e) {
			trace(Level.FINE, "updateConfig", "updateConfig failed: \n" + e.getMessage());
			auditFailure("modify", "updateConfig", e);
			if (e instanceof KLMConfigException) {
				/*
				 * try to determine cause of exception. If it is a message
				 * associated with a bad config update value, simply throw it. If
				 * it has a message ID, go with that. Else throw a generic update
				 * exception.
				 */
				throw (KLMConfigException) e;
			} else if (e.getMessageID() != null) {
				trace(Level.WARNING, "updateConfig", "internal exception has message ID");
				throw new KLMConfigException(e.getMessageID(), e.getTokens());
			} else {
				throw new KLMConfigException("CTGKM0601E", new Object[] {attrType}, e);
			}
		} catch (Exception e) {
			trace(Level.FINE, "updateConfig",
					"updateConfig failed, Exception: \n" + e.getMessage(), e);
			auditFailure("modify", "updateConfig", e);
			throw new KLMConfigException("CTGKM0601E", new Object[] { attrType }, e);
		}
	} 

	/**
	 * Routes a write by store type. An exact "MM" goes to mmConfig and a "Kerberos" in any case
	 * goes to krbConfig, both under the same two config locks; anything else, including null,
	 * falls through to the ksConfig path. The outer test uses equals for MM, so a lower-case "mm"
	 * is not routed to mmConfig and ends in the main store. The MM and Kerberos paths always
	 * return false and never ask for a restart.
	 */
	private boolean updateConfig(String attrType, Object attrValue, boolean validate, String type) throws KLMConfigException 
	{
		trace(Level.FINE, "updateConfig", attrType + " = " + getNonPasswordValue(attrType, attrValue));
		if (attrType == null || attrValue == null) {
			trace(Level.WARNING, "updateConfig", "null value specified for attribute name or value: "
							+ attrType
							+ " = "
							+ getNonPasswordValue(attrType, attrValue));
			throw new KLMConfigException("CTGKM0601E", new Object[] {attrType});
		}
		if(type != null)
		{
			if(type.equals("MM") || type.equalsIgnoreCase("Kerberos"))
			{
				try {
					String attrValueS = attrValue.toString().trim();
					if (validate)  
						validateConfigParamValue(attrType, attrValueS);

					// Status stays 0 unless the handle is null or add or sync throws. The store's
					// own exception is dropped and replaced by CTGKM0601E below.
					int status = 0;
					if(type.equalsIgnoreCase("MM"))
					{
						if (mmConfig != null) 
						{
							debug.trace("KLMLOCKS", CLASS_NAME, "updateConfig", "acquire backupRestoreReadLock, configWriteLock locks");
							KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.configWriteLock});
							try {
								// add and sync both run while the locks are held, and a
								// KLMException from either one only sets status to failure.
								mmConfig.add(attrType, attrValueS);
								mmConfig.sync();
							}
							catch(KLMException ex)
							{
								status = KSCONFIG_STATUS_FAIL;
							}
							finally {
								debug.trace("KLMLOCKS", CLASS_NAME, "updateConfig", "release configWriteLock, backupRestoreReadLock locks");
								KLMLock.unlock(new KLMLock[] { KLMLock.configWriteLock, KLMLock.backupRestoreReadLock});
							}
						} 
						else 
						{
							trace(Level.WARNING, "updateConfig", "KeyServerInterface not available, unable to update " + attrType);
							status = KSCONFIG_STATUS_FAIL;
						}

					}
					else if(type.equalsIgnoreCase("Kerberos"))
					{
						// The Kerberos branch repeats the MM branch step for step, using
						// krbConfig.
						if (krbConfig != null)
						{
							debug.trace("KLMLOCKS", CLASS_NAME, "updateConfig", "acquire backupRestoreReadLock, configWriteLock locks");
							KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.configWriteLock});
							try {
								krbConfig.add(attrType, attrValueS);
								krbConfig.sync();
							}
							catch(KLMException ex) 
							{
								status = KSCONFIG_STATUS_FAIL;
							}
							finally {
								debug.trace("KLMLOCKS", CLASS_NAME, "updateConfig", "release configWriteLock, backupRestoreReadLock locks");
								KLMLock.unlock(new KLMLock[] { KLMLock.configWriteLock, KLMLock.backupRestoreReadLock});
							}

						}
						else
						{
							trace(Level.WARNING, "updateConfig", "KeyServerInterface not available, unable to update " + attrType);
							status = KSCONFIG_STATUS_FAIL;
						}
					}

					if (status == KSCONFIG_STATUS_FAIL) {
						throw new KLMConfigException("CTGKM0601E", new Object[] {attrType});
					}
					Object value = getNonPasswordValue(attrType, attrValue);
					String msg = resource.getFormattedString("CTGKM3522I", new Object[]{attrType, value});
					auditSuccess("modify", msg);
					return false;
				} catch (KLMException e) {
					trace(Level.FINE, "updateConfig", "updateConfig failed: \n" + e.getMessage());
					auditFailure("modify", "updateConfig", e);
					if (e instanceof KLMConfigException) {
						/*
						 * try to determine cause of exception. If it is a message
						 * associated with a bad config update value, simply throw it. If
						 * it has a message ID, go with that. Else throw a generic update
						 * exception.
						 */
						throw (KLMConfigException) e;
					} else if (e.getMessageID() != null) {
						trace(Level.WARNING, "updateConfig", "internal exception has message ID");
						throw new KLMConfigException(e.getMessageID(), e.getTokens());
					} else {
						throw new KLMConfigException("CTGKM0601E", new Object[] {attrType}, e);
					}
				} catch (Exception e) {
					trace(Level.FINE, "updateConfig",
							"updateConfig failed, Exception: \n" + e.getMessage(), e);
					auditFailure("modify", "updateConfig", e);
					throw new KLMConfigException("CTGKM0601E", new Object[] { attrType }, e);
				}
			}
		}
		// Null or unrecognized types reach the ksConfig path with the same validate flag.
		return updateConfig(attrType, attrValue, validate);
	}
	
	
	/**
	 * Finds this host's instance record by the local host name, sets the port field named by
	 * attrType to the parsed value, and writes the record back by its instance id. Every
	 * exception, including an unknown host, a null record or a non-numeric value, is only traced
	 * at SEVERE, so the caller's config update still succeeds.
	 */
	private void updateInstanceDetails(String attrType, String attrValueS) throws KLMException
	{
		trace(Level.FINE, "updateInstanceDetails", "entry");
		try {
			KMTMultiMasterInstance instance = dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
			trace(Level.FINE, "updateInstanceDetails", "instance"+instance);
			// The four tests are independent. The caller passes only the four listener port keys,
			// so exactly one field changes per call.
			if (attrType.equals("TransportListener.tcp.port"))
				instance.setTcpPort(Integer.parseInt(attrValueS));
			if (attrType.equals("TransportListener.ssl.port"))
				instance.setSslPort(Integer.parseInt(attrValueS));
			if (attrType.equals("KMIPListener.ssl.port"))
				instance.setKmipPort(Integer.parseInt(attrValueS));
			if (attrType.equals("AgentListener.ssl.port"))
				instance.setAgentPort(Integer.parseInt(attrValueS));
			// The whole record is written back, including the fields this method left untouched.
			dataStore.updateInstanceEntry(instance.getInstanceId(), instance);
		} catch (Exception e) {
			trace(Level.SEVERE, "updateInstanceDetails",
					"updateInstanceDetails failed, Exception: \n" + e.getMessage(), e);
		}
	}

	/**
	 * Deletes a global property. It first reads the key and refuses with CTGKM0556E when the value
	 * is absent or unreadable. It then asks ksConfig to delete the key under the config locks and
	 * maps the returned status. Returns true only for status 2, restart needed.
	 */
	public boolean deleteConfigEntry(String attrType) throws KLMConfigException {
		trace(Level.INFO, "deleteConfigEntry", attrType);
		Object result = null;
		try {
			// Errors while reading the key are only traced. result stays null, so they surface as
			// the not-found error CTGKM0556E rather than as a read error.
			result = getAttributeValue(attrType);
		} catch (Exception ex) {
			trace(Level.FINE, "deleteConfigEntry", "Error: \n" + ex.getMessage(), ex);
		}
		if (result == null) {
			// Thrown before the store or any lock is touched.
			KLMConfigException ex = new KLMConfigException("CTGKM0556E", new Object[] { attrType });
			auditFailure("delete", "deleteConfigEntry", ex);
			throw ex;
		}
		try {
			int status;
			if (ksConfig == null) {
				trace(Level.WARNING, "deleteConfigEntry", "KeyServerInterface not available, unable to delete " + attrType);
				status = KSCONFIG_STATUS_FAIL;
				
				KLMConfigException ex = new KLMConfigException("CTGKM0603E", new Object[] { attrType });
				auditFailure("delete", "deleteConfigEntry", ex);
				throw ex;
			} else {
				Properties props = new Properties();
				// The property is passed with an empty value; the key names the entry to remove.
				props.setProperty(attrType, "");
				debug.trace("KLMLOCKS", CLASS_NAME, "deleteConfigEntry", "acquire backupRestoreReadLock, configWriteLock locks");
				KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.configWriteLock});
				try {
					status = ksConfig.deleteConfig(props);
				} finally {
					debug.trace("KLMLOCKS", CLASS_NAME, "deleteConfigEntry", "release configWriteLock, backupRestoreReadLock locks");
					KLMLock.unlock(new KLMLock[] { KLMLock.configWriteLock, KLMLock.backupRestoreReadLock });
				}
			}
			// Status 2 falls through into case 0 so that both record the success audit. The return
			// value then tells the caller whether a restart is needed.
			switch (status) {
			case KSCONFIG_STATUS_RESTART_APP:
				// restart needed
			// auditSuccess called also if restart needed
			case 0:
				String msg = resource.getFormattedString("CTGKM3523I", new Object[]{attrType});
				auditSuccess("delete", msg);
				return status == KSCONFIG_STATUS_RESTART_APP;
			case KSCONFIG_STATUS_FAIL:
				KLMConfigException ex = new KLMConfigException("CTGKM0603E", new Object[] { attrType });
				auditFailure("delete", "deleteConfigEntry", ex);
				throw ex;
			case KSCONFIG_STATUS_NO_DELETE_DEFAULT_PROP:
				trace(Level.WARNING, "deleteConfigEntry", "Default property cannot be deleted: " + attrType);
				ex = new KLMConfigException("CTGKM0555E", new Object[] { attrType });
				auditFailure("delete", "deleteConfigEntry", ex);
				throw ex;
			// A literal 4 marks a read-only property. Unknown codes raise a generic
			// KLMConfigException carrying plain text instead of a message ID.
			case 4:
				trace(Level.WARNING, "deleteConfigEntry", "Read-only property cannot be deleted: " + attrType);
				KLMConfigException ex3 = new KLMConfigException("CTGKM1308E", new Object[] { attrType });
				auditFailure("delete", "deleteConfigEntry", ex3);
				throw ex3;
			default:
				throw new KLMConfigException("unknown status returned from ksconfiginterface");
			}
		} catch (KLMException e) {
			trace(Level.FINE, "deleteConfigEntry", "Error: \n" + e.getMessage(), e);
			auditFailure("delete", "deleteConfigEntry", e);
			if (e instanceof KLMConfigException) {
				/*
				 * try to determine cause of exception. If it is a message
				 * associated with a bad config update value, simply throw it. If
				 * it has a message ID, go with that. Else throw a generic update
				 * exception.
				 */
				throw (KLMConfigException) e;
			} else if (e.getMessageID() != null) {
				trace(Level.WARNING, "deleteConfigEntry", "internal exception has message ID");
				throw new KLMConfigException(e.getMessageID(), e.getTokens());
			} else {
				throw new KLMConfigException("CTGKM0603E", new Object[] { attrType }, e);
			}
		}
	}

	/**
	 * Reads a global property from config and returns its string form, or null when unset. No
	 * permission is checked here, so callers holding a session check first. A read error keeps its
	 * message ID and tokens when present; otherwise it becomes CTGKM0602E naming the key.
	 */
	public Object getAttributeValue(String attrType) throws KLMConfigException {
		try {
			Object value = config.get(attrType);
			trace(Level.FINE, "getAttributeValue", attrType + " = " + getNonPasswordValue(attrType, value));
			// Non-String values come back in their toString form, so callers always get a String
			// or null.
			return value == null ? null : value.toString();
		} catch (KLMException e) {
			trace(Level.FINE, "getAttributeValue", "Config.get(\"" + attrType + "\") error: \n" + e.getMessage());
			auditFailure("retrieve", "getAttributeValue", e);
			if (e.getMessageID() != null) {
				trace(Level.WARNING, "getAttributeValue(String)", "internal exception has message ID");
				throw new KLMConfigException(e.getMessageID(), e.getTokens());
			}
			throw new KLMConfigException("CTGKM0602E", new Object[] { attrType }, e);
		}
	}

	/**
	 * Same as the one-argument read, but picks the store by type, ignoring case: "MM" reads
	 * mmConfig, "Kerberos" reads krbConfig, and null or any other value reads config.
	 */
	public Object getAttributeValue(String attrType, String type) throws KLMConfigException {
		try {
			Object value = null;
			if(type != null && type.equalsIgnoreCase("MM"))
				value = mmConfig.get(attrType);
			else if(type != null && type.equalsIgnoreCase("Kerberos"))
				value = krbConfig.get(attrType);
			else
				value = config.get(attrType);
			trace(Level.FINE, "getAttributeValue",
					attrType + " = " + getNonPasswordValue(attrType, value));
			return value == null ? null : value.toString();
		} catch (KLMException e) {
			trace(Level.FINE, "getAttributeValue", "Config.get(\"" + attrType + "\") error: \n" + e.getMessage());
			auditFailure("retrieve", "getAttributeValue", e);
			if (e.getMessageID() != null) {
				trace(Level.WARNING, "getAttributeValue(String)", "internal exception has message ID");
				throw new KLMConfigException(e.getMessageID(), e.getTokens());
			}
			throw new KLMConfigException("CTGKM0602E", new Object[] { attrType }, e);
		}
	}

	/**
	 * These location getters are not served by this implementation: each one always throws
	 * CTGKM0600E with its own method name as the token.
	 */
	public String getAuditDataLocation() throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E", new Object[] { "getAuditDataLocation" });
	}

	public String getConfigDataLocation() throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E", new Object[] { "getConfigDataLocation" });
	}

	public String getDriveTableLocation() throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E", new Object[] { "getDriveTableLocation" });
	}

	public String getLogDataLocation() throws KLMConfigException {
		throw new KLMConfigException("CTGKM0600E", new Object[] { "getLogDataLocation" });
	}

	/**
	 * Records a configuration_management success event with the given text as its audit message,
	 * but only when auditing is available and that outcome is switched on. A failure to record is
	 * traced and swallowed, so auditing never changes the result of the audited operation.
	 */
	private void auditSuccess(String action, String property) {
		if (audit == null) {
			return;
		}
		try {
			if (audit.isOn("configuration_management", "success")) {
				// APIUtil.getCallerId names the caller in the event.
				ConfigMgmt_Event event = new ConfigMgmt_Event(this, action, APIUtil.getCallerId(), true);
				event.setAuditMsg(property);
				audit.record(event);
			}
		} catch (KLMException e) {
			trace(Level.FINE, "auditSuccess", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	/**
	 * Failure counterpart of auditSuccess. The event message is the exception's message, or null
	 * when no exception is given, and recording errors are swallowed the same way.
	 */
	private void auditFailure(String action, String method, Exception excpt) {
		if (audit == null) {
			return;
		}
		try {
			if (audit.isOn("configuration_management", "failure")) {
				ConfigMgmt_Event event = new ConfigMgmt_Event(this, action, APIUtil.getCallerId(), false);
				String msg = excpt != null ? excpt.getMessage() : null;
				event.setAuditMsg(msg);
				audit.record(event);
			}
		} catch (KLMException e) {
			trace(Level.FINE, "auditFailure", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}
	
	// if config property is password/pin, return asterisks instead of actual property value
	private Object getNonPasswordValue(String attrName, Object attrValue) {
		return attrName == null ? "" : (attrName.toLowerCase().indexOf("password") == -1 && 
				attrName.toLowerCase().indexOf(".pin") == -1 ? attrValue : "******");
	}
	
	/**
	 * Both trace helpers send their message to the "config" debug component under this class name.
	 */
	private static void trace(Level level, String methodName, String msg) {
		debug.trace("config", CLASS_NAME, methodName, msg);
	}

	private static void trace(Level level, String methodName, String msg,
			Throwable t) {
		debug.trace("config", CLASS_NAME, methodName, msg, t);
	}

	/**
	 * Finds a scheduled rollover of the given type whose start time equals effectiveDate to the
	 * millisecond. The scheduler is queried with the type alone, or with type + "%&" + deviceType
	 * when a device type is given, e.g. "LTO_DEFAULT_SYSTEM_ROLLOVER%&DT1". The first task whose
	 * type also equals rollOverType exactly becomes the result, with its target uuid and device
	 * type id parsed from the details. null means no such task.
	 */
	private KLMKeyRollOver getRollOver(String rollOverType, Date effectiveDate, String deviceType) throws KLMException
	{
		String methodName = "getRollOver(rollOverType, effectiveDate)";
		debug.entry("config", CLASS_NAME, methodName);
		debug.trace("config", CLASS_NAME, methodName, "rollOverType=" + rollOverType + ", effective date=" + effectiveDate);
		KLMKeyRollOver rollOver = null;
		// A fresh scheduler handle is fetched on every call.
		TaskSchedulerService scheduler = ServiceFactory.getTaskSchedulerService();
		Collection tasks;
		if(deviceType!=null)
			tasks = (Collection)scheduler.listTasks(rollOverType+"%&"+deviceType);
		else 
			tasks = (Collection)scheduler.listTasks(rollOverType);
		
		if(tasks != null)
		{
			debug.trace("config", CLASS_NAME, methodName, "get the list of scheduled tasks");
			Iterator it = tasks.iterator();
			while (it.hasNext()) {
				KLMSchedulerTaskStatus task = (KLMSchedulerTaskStatus) it.next();
				Date startTime = task.getStartTime();
				debug.trace("config", CLASS_NAME, methodName, "task start time=" + startTime);
				// Date.equals compares milliseconds, so a task that starts one millisecond off is
				// not a match.
				if (effectiveDate.equals(startTime)) {
					debug.trace("config", CLASS_NAME, methodName, "effect time equals task start time");
					String taskDetails = task.getDetails();
					// A task with a matching start time but a different type is skipped, and the
					// scan goes on.
					if (rollOverType.equals(task.getTaskType())) {
						debug.trace("config", CLASS_NAME, methodName, "task type=" + task.getTaskType());
						rollOver = new KLMKeyRollOver();
						rollOver.setEffectiveDate(effectiveDate);
						// The details start with the target uuid, up to the first '&', as
						// addRollOver writes them. For "KEY-42&DT1|" the target is "KEY-42".
						String uuid = taskDetails.substring(0, taskDetails.indexOf('&'));
						rollOver.setTargetUuid(uuid);
						rollOver.setType(rollOverType);
						rollOver.setUuid(task.getTaskId());
						
						// The device type name comes from the task details, not from the
						// deviceType argument, so an unfiltered search still reports the task's
						// own device type.
						String deviceTypeName = getDeviceTypeName( task );
						int deviceTypeId = getDeviceTypeId(deviceTypeName);
						rollOver.setDeviceType(deviceTypeId);
						
						break;
					} else {
						debug.trace("config", CLASS_NAME, methodName, "types are not the same, " + "task type=" + task.getTaskType());
					}
				} else {
					debug.trace("config", CLASS_NAME, methodName, "effective date is not "
									+ "equal to task start time, effect time =" + effectiveDate.getTime() + 
									", task start time=" + task.getStartTime().getTime());
				}
			}
		}
		debug.exit("config", CLASS_NAME, methodName, new Object[] { rollOver });
		return rollOver;
	}
	
	/**
	 * Public lookup of a rollover by type and effective date. The task is found without a device
	 * filter. The permission then checked depends on the rollover type:
	 * LTO_DEFAULT_SYSTEM_ROLLOVER needs RollOverLTO_List and the two JAG types need
	 * RollOverTS3592_List, both on the task's device type. Returns null when no task matches, and
	 * throws CTGKM3027E when the rollover yields no device type name.
	 */
	public KLMKeyRollOver getRollOver(KLMUserSession user, String rollOverType, Date effectiveDate) 
				throws KLMException, KLMAuthorizationException
	{
		debug.serviceEntry("config", CLASS_NAME, "getRollOver");
		debug.trace("config", CLASS_NAME, "getRollOver", "rollOverType=" + rollOverType + 
						", effective date=" + effectiveDate);
		
		authService.getAccessibleResources(user, KLMOperation.RollOver_List);
		KLMKeyRollOver rollOver = getRollOver(rollOverType, effectiveDate, null);
		if (rollOver == null) {
			return null;
		}
		
		// The device type name is taken from the rollover built out of the matched task.
		String deviceTypeName = rollOver.getDeviceTypeName();
		KLMDeviceType dType = dataStore.lookupDeviceType(deviceTypeName);
		KLMResource res = new KLMDeviceTypeObject(dType);
		
		if( deviceTypeName != null )
		{
			if(rollOver.getType().equalsIgnoreCase("LTO_DEFAULT_SYSTEM_ROLLOVER"))
			{
				authService.checkPermission(user, KLMOperation.RollOverLTO_List, res); 
			}
			else if(rollOver.getType().equalsIgnoreCase("JAG_SYSTEM_DEFAULT_ROLLOVER") ||
					rollOver.getType().equalsIgnoreCase("JAG_SYSTEM_PARTNER_ROLLOVER"))
			{
				authService.checkPermission(user, KLMOperation.RollOverTS3592_List, res); 
			}
			debug.serviceExit("config", CLASS_NAME, "getRollOver");
		}
		else
		{
			throw new KLMException("CTGKM3027E");
		}
		
		return rollOver;
	}
	
	/**
	 * Listing without a device type is not offered; callers must use the overload that takes
	 * deviceTypeName.
	 */
	public List<KLMKeyRollOver> listRollOvers(KLMUserSession user, String type) throws KLMException, KLMAuthorizationException
	{
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Lists the active rollover tasks for one device type and prunes stale ones as a side effect.
	 * A task not in status 3 or 4 is kept only if its target still exists. A JAG task needs a
	 * certificate with that uuid that is not destroyed. An LTO task needs a group with that uuid,
	 * or else a key with that uuid that is not destroyed. Any other type never qualifies. A task
	 * that does not qualify has its timer cancelled and is then cancelled in the scheduler with an
	 * audit, so a listing can remove tasks.
	 */
	private List<KLMKeyRollOver> listRollOvers(String type, String deviceTypeName) throws KLMException
	{
		List<KLMKeyRollOver> list = new ArrayList<KLMKeyRollOver>();
		TaskSchedulerService scheduler = ServiceFactory.getTaskSchedulerService();
		Collection<KLMSchedulerTaskStatus> tasks = null;

		deviceTypeName = deviceTypeName.toUpperCase();
		if( deviceTypeName != null )
		{
			// Same filter layout as getRollOver, e.g. "LTO_DEFAULT_SYSTEM_ROLLOVER%&DT1" for that
			// type on device type DT1.
			tasks = scheduler.listTasks( type+"%&"+deviceTypeName );
		}
		else
		{
			tasks = scheduler.listTasks( type );
		}
		
		Iterator<KLMSchedulerTaskStatus> it = tasks.iterator();
		
		// Targets are looked up through these implementation classes, created per call, rather
		// than through ServiceFactory.
		CertificateOperationServiceImpl certService = 
				new CertificateOperationServiceImpl();
		GroupServiceImpl groupService = new GroupServiceImpl();
		KeyOperationServiceImpl keyService = new KeyOperationServiceImpl();
		ArrayList<String> deletedIds = new ArrayList<String>();
		

		while (it.hasNext()) 
		{
			KLMSchedulerTaskStatus task = it.next();
			debug.trace("config", CLASS_NAME, "listRollOvers", "get scheduler task "+task);
			
			// Tasks in status 3 or 4 are neither listed nor cancelled.
			if(task.getStatus()!=3 && 
					task.getStatus()!=4) 
			{
				String taskDetails = task.getDetails();
				// If the details hold no '&', indexOf returns -1, substring throws
				// StringIndexOutOfBoundsException, and the listing ends.
				String uuid = taskDetails.substring(0, taskDetails.indexOf('&'));
				String taskType = task.getTaskType();
				boolean found = false;
				if(   taskType.equalsIgnoreCase("JAG_SYSTEM_DEFAULT_ROLLOVER") ||
					  taskType.equalsIgnoreCase("JAG_SYSTEM_PARTNER_ROLLOVER"))
				{
					debug.trace("config", CLASS_NAME, "listRollOvers", "task type is JAG:"+taskType);
					KLMCertificate cert = null;
					try {
						// A lookup error is only traced. cert stays null, so the task is handled
						// exactly like one whose target is gone.
						cert = certService.searchCertificate(uuid);
					} catch(KLMException ex) {
						debug.trace("klmapi", CLASS_NAME, "listRollOvers", ex);
					}
					if(cert != null)
					{
						if(cert.getState()!= KeyState.DESTROYED &&  cert.getState()!= KeyState.DESTROYED_COMPROMISED)
						{
							debug.trace("klmapi", CLASS_NAME, "listRollOvers", "found the certificate "+cert);
							found = true;
						}
					}
				}
				else if(taskType.equalsIgnoreCase("LTO_DEFAULT_SYSTEM_ROLLOVER"))
				{
					debug.trace("config", CLASS_NAME, "listRollOvers", "task type is LTO "+taskType);
					// The uuid is tried first as a group uuid and only then as a key uuid.
					KLMGroup keyGroup = new KLMGroup();
					keyGroup.setUuid(uuid);
					KLMGroup group = null;
					try {
						group = groupService.getGroup(keyGroup);
					} catch(KLMException ex) {
						debug.trace("klmapi", CLASS_NAME, "listRollOvers", ex);
					}
					if(group!=null)
					{
						debug.trace("klmapi", CLASS_NAME, "listRollOvers", "found the roll over group "+group);
						found = true;
					}
					else
					{
						KLMKey key = null;
						try
						{
							key = keyService.searchKey(uuid);
						} catch(KLMException ex) {
							debug.trace("klmapi", CLASS_NAME, "listRollOvers", ex);
						}
						if(key != null)
						{
							// A key counts only if it is in neither destroyed state; any other
							// state, compromised included, keeps the task.
							if(key.getState() != KeyState.DESTROYED &&  key.getState() != KeyState.DESTROYED_COMPROMISED)
							{
								found = true;
							}
						}
					}
				}
				else
				{
					debug.trace("config", CLASS_NAME, "listRollOvers", "task type is not JAG or LTO "+taskType);
				}
				if(found)
				{
					debug.trace("klmapi", CLASS_NAME, "listRollOvers", "found the rollover target, wrap it up");
					KLMKeyRollOver rollOver = new KLMKeyRollOver();
					rollOver.setEffectiveDate(task.getStartTime());
					rollOver.setTargetUuid(uuid);
					rollOver.setType(task.getTaskType());
					rollOver.setUuid(task.getTaskId());
					rollOver.setTimerObject(task.getTimer());
					// Every listed rollover gets the id of the requested device type name, not one
					// read from the task's details.
					int deviceTypeId = getDeviceTypeId(deviceTypeName);
					rollOver.setDeviceType(deviceTypeId);
					list.add(rollOver);
				}
				else
				{
					Object timerObj = task.getTimer();
					// The timer is cancelled at once, during the scan. The scheduler-level cancel
					// for the same id happens after the loop.
					if(timerObj!=null && timerObj instanceof Timer)
					{
						Timer timerTask = (Timer)timerObj;
						timerTask.cancel();
					}
					// remember the task whose target no longer exists
					deletedIds.add(task.getTaskId());
				}

			}
		}
		
		// Cancellations run after the scan, one per collected id. A failing cancel is traced and
		// audited, and the loop carries on with the next id.
		if(deletedIds.size()>0)
		{
			for(int i=0; i<deletedIds.size(); i++)
			{
				// call delete action here
				debug.trace("klmapi", CLASS_NAME, "listRollOvers", "cannot find the roll over target, cancel the task "+deletedIds.get(i));
				try
				{
					scheduler.cancelTask(deletedIds.get(i), true);
					auditSuccess("delete", "delete roll over task "+deletedIds.get(i));
				}
				catch(KLMException ex)
				{
					debug.trace("klmapi", CLASS_NAME, "listRollOvers", ex);
					auditFailure("delete", "delete roll over task "+deletedIds.get(i), ex);
				}
			}
		}
		// The listing audit is recorded after the cancellations, whatever their outcome.
		auditSuccess("show", "listRollOvers for: "+type);
		debug.serviceExit("config", CLASS_NAME, "listRollOvers");
		return list;
	}
	
	/**
	 * Validates the device type before listing. A null name gives CTGKM3029E and an unknown
	 * upper-cased name gives CTGKM3020E. The base device family picks the permission: LTO needs
	 * RollOverLTO_List and TS3592 needs RollOverTS3592_List, both on that device type. The
	 * upper-cased name is then passed on as the scheduler filter.
	 */
	public List<KLMKeyRollOver> listRollOvers(KLMUserSession user, String type, String deviceTypeName) throws KLMException
	{
		debug.serviceEntry("config", CLASS_NAME, "listRollOvers");
		
		if( deviceTypeName == null )
		{
			throw new KLMException("CTGKM3029E");
		}
		
		deviceTypeName = deviceTypeName.toUpperCase();
		// Names are upper-cased before the lookup, so "dt1" and "DT1" select the same device type.
		KLMDeviceType dType = dataStore.lookupDeviceType(deviceTypeName);
		
		if( dType == null )
		{
			throw new KLMException("CTGKM3020E", new Object[]{deviceTypeName});
		}
		
		KLMResource res = new KLMDeviceTypeObject(dType);
		
		if(dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.LTO.ordinal())
		{
			authService.checkPermission(user, KLMOperation.RollOverLTO_List, res); 
		}
		else if(dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())
		{
			authService.checkPermission(user, KLMOperation.RollOverTS3592_List, res); 
		}
		return listRollOvers( type, deviceTypeName );
	}
	
	/**
	 * Tells whether any task of the given type that is not in status 3 or 4 targets uuid,
	 * comparing case-insensitively, so "key-42" matches details "KEY-42&DT1|". With a device type,
	 * the query is filtered by type + "%&" + the upper-cased name; without one, by type alone. No
	 * permission is checked.
	 */
	public boolean isRollOver(String type, String uuid, String deviceTypeName) throws KLMException
	{
		debug.serviceEntry("config", CLASS_NAME, "isRollOver");
		TaskSchedulerService scheduler = ServiceFactory.getTaskSchedulerService();
		Collection<KLMSchedulerTaskStatus> tasks = null;

		if( deviceTypeName != null )
		{
			deviceTypeName = deviceTypeName.toUpperCase();
			tasks = scheduler.listTasks( type+"%&"+deviceTypeName );
		}
		else
		{
			tasks = scheduler.listTasks( type );
		}
		
		Iterator<KLMSchedulerTaskStatus> it = tasks.iterator();
		
		while (it.hasNext()) 
		{
			KLMSchedulerTaskStatus task = it.next();
			
			if(task.getStatus()!=3 && 
					task.getStatus()!=4) 
			{
				String taskDetails = task.getDetails();
				// Only the part before the first '&' is compared, and it returns on the first
				// match.
				String taskUuid = taskDetails.substring(0, taskDetails.indexOf('&'));
				if(taskUuid.equalsIgnoreCase(uuid))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Cancels the scheduler task named by rollOver's uuid after checking that the target fits its
	 * family. A null uuid cancels any attached Timer and throws CTGKM0531E, and an unknown task
	 * gives CTGKM3036E. The target uuid read from the task details is written back into rollOver
	 * before the family checks.
	 */
	private void deleteRollOver(KLMKeyRollOver rollOver) throws KLMException
	{
		String methodName = "deleteRollOver(KLMKeyRollOver)";
		debug.serviceEntry("config", CLASS_NAME, methodName, new Object[] { rollOver}); 
		// getUuid holds the scheduler task id, which the lookup paths set from task.getTaskId.
		if (rollOver.getUuid() == null) {
			Object timerObj = rollOver.getTimerObject();
			if(timerObj!=null && timerObj instanceof Timer)
			{
				Timer timerTask = (Timer)timerObj;
				timerTask.cancel();
			}
			throw new KLMException("CTGKM0531E");
		}
		TaskSchedulerService scheduler = ServiceFactory.getTaskSchedulerService();
		// The task is reloaded from the scheduler rather than relying on the fields in rollOver.
		KLMSchedulerTask task = scheduler.getTaskInfo(rollOver.getUuid());
		if (task == null) 
		{
			throw new KLMException("CTGKM3036E");
		}
		String deviceTypeName = getDeviceTypeName( task );
		if( deviceTypeName == null )
		{
			throw new KLMException("CTGKM3029E");
		}
		debug.trace("klmapi", CLASS_NAME, methodName, "scheduler task is "+task);
		
		String taskDetails = task.getDetails();
		String uuid = taskDetails.substring(0, taskDetails.indexOf('&'));
		rollOver.setTargetUuid(uuid); 
		if( deviceTypeName != null )
		{
			// The entity type is the uuid text before the first '-', e.g. "CERTIFICATE" for
			// "CERTIFICATE-7". A uuid with no '-' makes substring throw
			// StringIndexOutOfBoundsException.
			String targetEntityType = rollOver.getTargetUuid().substring(0, rollOver.getTargetUuid().indexOf("-"));
			int familyId = rollOver.getDeviceFamilyId();
			// Only the KEY, CERTIFICATE, KEYGROUP and GROUP prefixes are accepted; otherwise
			// CTGKM0937E names the full target uuid.
			if(targetEntityType == null || 
					(!targetEntityType.equalsIgnoreCase("KEY") &&
					!targetEntityType.equalsIgnoreCase("CERTIFICATE") &&
					!targetEntityType.equalsIgnoreCase("KEYGROUP") &&
					!targetEntityType.equalsIgnoreCase("GROUP")))
			{
				throw new KLMException("CTGKM0937E", new Object[]{rollOver.getTargetUuid()});
			}
			// Key and group targets belong to the LTO family and certificate targets to TS3592. A
			// mismatch raises CTGKM0938E with the family name from getFamilyName.
			if((targetEntityType.equalsIgnoreCase("KEY") || 
					targetEntityType.equalsIgnoreCase("KEYGROUP") ||
					targetEntityType.equalsIgnoreCase("GROUP")) &&
					familyId != KLMDeviceType.BaseDeviceFamily.LTO.ordinal())
			{
				throw new KLMException("CTGKM0938E", new Object[]{
						KLMDeviceType.BaseDeviceFamily.getFamilyName(familyId)});
			}
			if(targetEntityType.equalsIgnoreCase("CERTIFICATE") &&
					familyId != KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())
			{
				throw new KLMException("CTGKM0938E", new Object[]{
						KLMDeviceType.BaseDeviceFamily.getFamilyName(familyId)});
			}
			
		}
		
		try
		{
			scheduler.cancelTask(rollOver.getUuid(), true);
			// The audit text is rollOver's string form, taken after the target uuid was filled in.
			auditSuccess("delete", "deleteRollOver: "+rollOver);
		}
		catch(KLMException ex)
		{
			auditFailure("delete", "deleteRollOver", ex);
			throw ex;
		}
		
		debug.serviceExit("config", CLASS_NAME, "deleteRollOver");
	}
	
	/**
	 * Schedules a rollover unless one with the same type, effective time and device type already
	 * exists, which raises CTGKM0432E with the day formatted as yyyy-MM-dd. The new task is named
	 * RollOverTask, starts at the effective date, uses the rollover type as its task type and is
	 * marked auto-purge. Its details are stored as targetUuid&deviceTypeName|, the layout the
	 * lookup paths parse. Submission success and failure are both audited.
	 */
	private void addRollOver(KLMKeyRollOver rollOver) throws KLMException {
		String methodName = "addRollOver(KLMKeyRollOver)";
		debug.serviceEntry("config", CLASS_NAME, methodName, new Object[] { rollOver });
		KLMKeyRollOver existingRollOver = getRollOver(rollOver.getType(), rollOver.getEffectiveDate(), rollOver.getDeviceTypeName());
		// Looked up by type, date and device filter. An existing task with a different device type
		// id does not block the new one.
		if (existingRollOver != null) {
			int deviceTypeId = getDeviceTypeId(rollOver.getDeviceTypeName());
			int existingRollOverDeviceTypeId = existingRollOver.getDeviceType();
			
			debug.trace("config", CLASS_NAME, methodName,
					"deviceTypeId=" + deviceTypeId + ", existingRollOverDeviceType=" + existingRollOverDeviceTypeId);
			// The date is formatted only for the message; the match itself used Date.equals.
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
			String stringDate = s.format(rollOver.getEffectiveDate());
			
			if( deviceTypeId == existingRollOverDeviceTypeId ) 
			{
				throw new KLMException("CTGKM0432E", new Object[]{rollOver.getType(), stringDate});
			} 
		}
		TaskSchedulerService scheduler = ServiceFactory.getTaskSchedulerService();
		KLMSchedulerTask task = new KLMSchedulerTask();
		task.setName("RollOverTask");
		// Example: target "KEYGROUP-9" for device type "DT1" is stored as "KEYGROUP-9&DT1|".
		task.setDetails(rollOver.getTargetUuid()+"&"+rollOver.getDeviceTypeName()+"|");
		task.setStartTime(rollOver.getEffectiveDate());
		task.setTaskType(rollOver.getType());
		task.setAutoPurge(true);
		
		debug.trace("config", CLASS_NAME, methodName, "set task to be scheduled: "+task);
		try {
			scheduler.submitTask(task);	
			auditSuccess("create", "addRollOver: "+rollOver);
		}
		catch(KLMException ex)
		{
			auditFailure("create", methodName, ex);
			throw ex;
		}
		debug.serviceExit("config", CLASS_NAME, methodName);
	}

	/**
	 * Merges the given properties bytes into the live config. It requires Config permission on no
	 * specific resource, works directly on config, and takes no KLMLock. The bytes are decoded as
	 * ISO8859_1 only to trace them when config debugging is on. A merge error is audited and
	 * reported as CTGKM0604E; otherwise the method returns true.
	 */
	public boolean merge(KLMUserSession user, byte[] otherConfig) throws KLMException, KLMAuthorizationException {
		authService.checkPermission(user, KLMOperation.Config, null);
		if (debug.isOn("config")) {
			String otherStr = null;
			try {
				// An unsupported charset is ignored, and the trace then shows null.
				otherStr = new String(otherConfig, "ISO8859_1");
			} catch (UnsupportedEncodingException e) {
			}
			trace(Level.FINE, "merge", "Merging: \n" + otherStr);
		}
		try {
			InputStream is = new ByteArrayInputStream(otherConfig);
			config.merge(is);
			auditSuccess("modify", "merge");
			return true;
		} catch (KLMException e) {
			trace(Level.FINE, "merge", "merge error: \n" + e.getMessage());
			auditFailure("modify", "merge", e);
			throw new KLMConfigException("CTGKM0604E", e);
		}
	}

	/**
	 * Like merge, but config.load replaces the current content with the given bytes; a load error
	 * becomes CTGKM0605E.
	 */
	public boolean override(KLMUserSession user, byte[] otherConfig) throws KLMException, KLMAuthorizationException {
		authService.checkPermission(user, KLMOperation.Config, null);
		if (debug.isOn("config")) {
			String otherStr = null;
			try {
				otherStr = new String(otherConfig, "ISO8859_1");
			} catch (UnsupportedEncodingException e) {
			}
			trace(Level.FINE, "override", "Replacing config with: \n" + otherStr);
		}
		try {
			InputStream is = new ByteArrayInputStream(otherConfig);
			config.load(is);
			auditSuccess("modify", "override");
			return true;
		} catch (KLMException e) {
			trace(Level.FINE, "override", "load error: \n" + e.getMessage());
			auditFailure("modify", "override", e);
			throw new KLMConfigException("CTGKM0605E", e);
		}
	}

	/**
	 * With no device type, this is a validated global write guarded by Config permission.
	 * Otherwise it sets one attribute on a device type under deviceWriteLock: it looks the type up
	 * by the name as given, checks DeviceType_AttributeUpdate on it, runs validateProperties and
	 * stores the value. It returns true only when the store reports a count of exactly one.
	 * Authorization errors pass through unaudited; other failures are audited, and non-KLM ones
	 * become CTGKM0601E.
	 */
	public boolean updateConfig(KLMUserSession user, String attrType,
			Object attrValue, String deviceType) throws KLMException,
			KLMAuthorizationException {
		trace(Level.INFO, "updateConfig", attrType + " = " + getNonPasswordValue(attrType, attrValue));
		if (deviceType == null) {
			authService.checkPermission(user, KLMOperation.Config, new KLMConfig());
			return updateConfig(attrType, attrValue, true);
		}
		// The null checks run before the lock, so a rejected call never takes deviceWriteLock.
		if (attrType == null || attrValue == null) {
			trace(Level.WARNING, "updateConfig", "null value specified for attribute name or value: "
							+ attrType
							+ " = "
							+ getNonPasswordValue(attrType, attrValue));
			throw new KLMConfigException("CTGKM0601E", new Object[] { attrType });
		}
		debug.trace("KLMLOCKS", CLASS_NAME, "updateConfig", "acquire deviceWriteLock locks");
		// Released in the finally below on every exit, including the early return false.
		KLMLock.tryLocks(new KLMLock[] { KLMLock.deviceWriteLock });

		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			// The name is passed as given; unlike on the delete paths, it is not upper-cased here.
			KLMDeviceType devType = dataStore.lookupDeviceType(deviceType);
			KLMResource dTypeObj = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user, KLMOperation.DeviceType_AttributeUpdate, dTypeObj);
			int deviceTypeId = devType.getInstanceId();

			validateProperties(deviceTypeId, attrType, attrValue.toString());
			// The value's toString is stored, the same text validateProperties just checked.
			int adddev = dataStore.addDeviceTypeAttribute(deviceTypeId, attrType, attrValue.toString());
			// Any count other than exactly 1 yields false rather than an exception.
			if (adddev != 1)
				return false;

			return true;
		} catch (KLMAuthorizationException e) {
			throw e;
		} catch (KLMException e) {
			trace(Level.FINE, "updateConfig", "updateConfig failed: \n" + e.getMessage());
			auditFailure("modify", "updateConfig", e);
			throw e;
		} catch (Exception e) {
			trace(Level.FINE, "updateConfig", "updateConfig failed, Exception: \n" + e.getMessage());
			auditFailure("modify", "updateConfig", e);
			throw new KLMConfigException("CTGKM0601E", new Object[] { attrType }, e);
		} finally {
			debug.trace("KLMLOCKS", CLASS_NAME, "updateConfig", "release deviceWriteLock");
			KLMLock.unlock(new KLMLock[] { KLMLock.deviceWriteLock });
		}
	}
	
	/**
	 * Same device-type path as the four-argument overload. The type argument matters only on the
	 * global path, where it routes the write to the MM, Kerberos or main store.
	 */
	public boolean updateConfig(KLMUserSession user, String attrType,
			Object attrValue, String deviceType, String type) throws KLMException,
			KLMAuthorizationException {
		trace(Level.INFO, "updateConfig", attrType + " = " + getNonPasswordValue(attrType, attrValue));
		if (deviceType == null) {
			authService.checkPermission(user, KLMOperation.Config, new KLMConfig());
			return updateConfig(attrType, attrValue, true, type);
		}
		if (attrType == null || attrValue == null) {
			trace(Level.WARNING, "updateConfig", "null value specified for attribute name or value: "
							+ attrType
							+ " = "
							+ getNonPasswordValue(attrType, attrValue));
			throw new KLMConfigException("CTGKM0601E", new Object[] { attrType });
		}
		debug.trace("KLMLOCKS", CLASS_NAME, "updateConfig", "acquire deviceWriteLock locks");
		KLMLock.tryLocks(new KLMLock[] { KLMLock.deviceWriteLock });

		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDeviceType devType = dataStore.lookupDeviceType(deviceType);
			KLMResource dTypeObj = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user, KLMOperation.DeviceType_AttributeUpdate, dTypeObj);
			int deviceTypeId = devType.getInstanceId();

			validateProperties(deviceTypeId, attrType, attrValue.toString());
			int adddev = dataStore.addDeviceTypeAttribute(deviceTypeId, attrType, attrValue.toString());
			if (adddev != 1)
				return false;

			return true;
		} catch (KLMAuthorizationException e) {
			throw e;
		} catch (KLMException e) {
			trace(Level.FINE, "updateConfig", "updateConfig failed: \n" + e.getMessage());
			auditFailure("modify", "updateConfig", e);
			throw e;
		} catch (Exception e) {
			trace(Level.FINE, "updateConfig", "updateConfig failed, Exception: \n" + e.getMessage());
			auditFailure("modify", "updateConfig", e);
			throw new KLMConfigException("CTGKM0601E", new Object[] { attrType }, e);
		} finally {
			debug.trace("KLMLOCKS", CLASS_NAME, "updateConfig", "release deviceWriteLock");
			KLMLock.unlock(new KLMLock[] { KLMLock.deviceWriteLock });
		}
	}

	/**
	 * Version-checked write of a device-type attribute. A device type is required (CTGKM3027E
	 * otherwise), and there is no global path. versionNum is passed to the store along with the
	 * value. A ConcurrentUpdateException is audited and rethrown as that type, so callers can tell
	 * a stale version from other failures.
	 */
	public boolean updateConfig(KLMUserSession user, int versionNum,
			String attrType, Object attrValue, String deviceType)
			throws KLMException, KLMAuthorizationException {
		trace(Level.INFO, "updateConfig(KLMUserSession, int, String, Object, String)", 
				 attrType + " = " + getNonPasswordValue(attrType, attrValue));
		if (deviceType == null) {
			throw new KLMException("CTGKM3027E");
		}
		if (attrType == null || attrValue == null) {
			trace(Level.WARNING, "updateConfig(KLMUserSession, int, String, Object, String)", 
					"null value specified for attribute name or value: " + attrType
							+ " = " + getNonPasswordValue(attrType, attrValue));
			throw new KLMConfigException("CTGKM0601E", new Object[] { attrType });
		}
		debug.trace("KLMLOCKS", CLASS_NAME, "updateConfig(KLMUserSession, int, String, Object, String)", 
					   "acquire deviceWriteLock locks");
		KLMLock.tryLocks(new KLMLock[] { KLMLock.deviceWriteLock });

		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDeviceType devType = dataStore.lookupDeviceType(deviceType);
			KLMResource dTypeObj = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user, KLMOperation.DeviceType_AttributeUpdate, dTypeObj);
			int deviceTypeId = devType.getInstanceId();

			validateProperties(deviceTypeId, attrType, attrValue.toString());

			// The store's return value is not read, so a normal return is always true.
			dataStore.addDeviceTypeAttribute(deviceTypeId, versionNum,
					attrType, attrValue.toString());
			return true;
		} catch (KLMAuthorizationException e) {
			throw e;
		} catch (ConcurrentUpdateException e) {
			trace(Level.FINE, "updateConfig(KLMUserSession, int, String, Object, String)",
					"updateConfig failed: \n" + e.getMessage());
			auditFailure("modify", "updateConfig", e);
			throw e;
		} catch (KLMException e) {
			trace(Level.FINE, "updateConfig(KLMUserSession, int, String, Object, String)",
					"updateConfig failed: \n" + e.getMessage());
			auditFailure("modify", "updateConfig", e);
			throw e;
		} catch (Exception e) {
			trace(Level.FINE, "updateConfig(KLMUserSession, int, String, Object, String)",
					          "updateConfig failed, Exception: \n" + e.getMessage());
			auditFailure("modify",  "updateConfig(KLMUserSession, int, String, Object, String)", e);
			throw new KLMConfigException("CTGKM0601E", new Object[] { attrType }, e);
		} finally {
			debug.trace("KLMLOCKS", CLASS_NAME, "updateConfig(KLMUserSession, int, String, Object, String)", 
						 "release deviceWriteLock locks");
			KLMLock.unlock(new KLMLock[] { KLMLock.deviceWriteLock });
		}
	}

	/**
	 * Reads one attribute: globally under Config_List when deviceType is null, otherwise from the
	 * device type's stored attributes under DeviceType_AttributeList. An absent attribute returns
	 * null. Read errors keep their message ID or become CTGKM0602E.
	 */
	public Object getAttributeValue(KLMUserSession user, String attrType,
			String deviceType) throws KLMException, KLMAuthorizationException {
		if (deviceType == null) {
			authService.checkPermission(user, KLMOperation.Config_List, new KLMConfig());
			return getAttributeValue(attrType);
		}
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDeviceType devType = dataStore.lookupDeviceType(deviceType);
			KLMResource dTypeObj = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user, KLMOperation.DeviceType_AttributeList, dTypeObj);
			int deviceTypeId = devType.getInstanceId();

			// Properties.getProperty returns only String values, so a non-String entry reads as
			// null.
			Properties devTypeProps = dataStore.getDeviceTypeAttributes(deviceTypeId);
			Object value = devTypeProps.getProperty(attrType);
			return value == null ? null : value.toString();
		} catch (KLMAuthorizationException e) {
			throw e;
		} catch (KLMException e) {
			trace(Level.FINE, "getAttributeValue", "Config.get(\"" + attrType
					+ "\") error: \n" + e.getMessage());
			auditFailure("retrieve", "getAttributeValue", e);
			if (e.getMessageID() != null) {
				trace(Level.WARNING, "getAttributeValue", "internal exception has message ID");
				throw new KLMConfigException(e.getMessageID(), e.getTokens());
			}
			throw new KLMConfigException("CTGKM0602E", new Object[] { attrType }, e);
		}
	}
	
	/**
	 * Private twin of the three-argument read; on the global path it forwards type to the
	 * store-routing read.
	 */
	private Object getAttributeValue(KLMUserSession user, String attrType,
			String deviceType, String type) throws KLMException, KLMAuthorizationException 
	{
		if (deviceType == null) {
			authService.checkPermission(user, KLMOperation.Config_List, new KLMConfig());
			return getAttributeValue(attrType, type);
		}
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDeviceType devType = dataStore.lookupDeviceType(deviceType);
			KLMResource dTypeObj = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user, KLMOperation.DeviceType_AttributeList, dTypeObj);
			int deviceTypeId = devType.getInstanceId();

			Properties devTypeProps = dataStore.getDeviceTypeAttributes(deviceTypeId);
			Object value = devTypeProps.getProperty(attrType);
			return value == null ? null : value.toString();
		} catch (KLMAuthorizationException e) {
			throw e;
		} catch (KLMException e) {
			trace(Level.FINE, "getAttributeValue", "Config.get(\"" + attrType
					+ "\") error: \n" + e.getMessage());
			auditFailure("retrieve", "getAttributeValue", e);
			if (e.getMessageID() != null) {
				trace(Level.WARNING, "getAttributeValue", "internal exception has message ID");
				throw new KLMConfigException(e.getMessageID(), e.getTokens());
			}
			throw new KLMConfigException("CTGKM0602E", new Object[] { attrType }, e);
		}
	}

	/**
	 * Unchecked global read; gives the same result as getAttributeValue(attrType).
	 */
	public Object getConfigEntry(String attrType) throws KLMConfigException {
		return getAttributeValue(attrType);
	}

	public Object getConfigEntry(KLMUserSession user, String attrType,
			String deviceType) throws KLMException, KLMAuthorizationException {
		return getAttributeValue(user, attrType, deviceType);
	}
		
	public Object getConfigEntry(KLMUserSession user, String attrType,
			String deviceType, String type) throws KLMException, KLMAuthorizationException 
	{
		return getAttributeValue(user, attrType, deviceType, type);
	}

	/**
	 * Returns all attributes as strings. When deviceType is null, that is the whole global config
	 * table under Config_List; otherwise it is the device type's stored attributes under
	 * DeviceType_AttributeList. Entries with null values are left out. The map is newly built, so
	 * changing it does not touch either store.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getConfigEntries(KLMUserSession user,
			String deviceType) throws KLMException,
			KLMAuthorizationException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getConfigEntries(KLMUserSession, String");

		if (deviceType == null) {
			authService.checkPermission(user, KLMOperation.Config_List, new KLMConfig());
			
			// config.get() with no argument returns the whole table, which is read once here and
			// copied key by key.
			@SuppressWarnings("rawtypes")
			Hashtable<String, Object> configTable = config.get();
			Map<String, String> attrSet = new HashMap<String, String>(configTable.size());
			for (String key : configTable.keySet()) {
				Object value = configTable.get(key);
				if (value != null)
					attrSet.put(key, value.toString());
			}
			trace(Level.FINE, "getAttributes", "Returning " + attrSet.size()	+ " attributes");
			
			debug.serviceExit("klmapi", CLASS_NAME, "getConfigEntries(KLMUserSession, String");
			return attrSet;
		}

		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType devType = dataStore.lookupDeviceType(deviceType);
		KLMResource devTypeObj = new KLMDeviceTypeObject(devType);
		authService.checkPermission(user, KLMOperation.DeviceType_AttributeList, devTypeObj);
		
		int deviceTypeId = devType.getInstanceId();
		// Each key and value is copied in its string form.
		Properties devTypeProps = dataStore.getDeviceTypeAttributes( deviceTypeId ); 

		Map<String, String> attrSet = new HashMap<String, String>(devTypeProps.size());
		for(Object key : devTypeProps.keySet())
		{
			Object value = devTypeProps.get(key);
			if (value != null)
				attrSet.put(key.toString(), value.toString());
		}
		
		trace(Level.FINE, "getAttributes", "Returning " + attrSet.size()	+ " attributes");
		
		return attrSet;
	}

	/**
	 * Deletes one attribute: globally under Config permission when deviceType is null, otherwise
	 * under deviceWriteLock from the device type. For the device-type case, the name is
	 * upper-cased before the lookup and DeviceType_AttributeDelete is checked. Returns true only
	 * when exactly one attribute is removed, so deleting an absent attribute returns false instead
	 * of throwing.
	 */
	public boolean deleteConfigEntry(KLMUserSession user, String attrType,
			String deviceType) throws KLMException,
			KLMAuthorizationException {
		trace(Level.INFO, "deleteConfigEntry", "attrType" + attrType);
		if (deviceType == null) {
			authService.checkPermission(user, KLMOperation.Config, new KLMConfig());
			return deleteConfigEntry(attrType);
		}
		// A null name is refused with CTGKM0603E before the lock is taken.
		if (attrType == null) {
			trace(Level.WARNING, "deleteConfigEntry", "null value specified for attribute name or value: "
							+ attrType );
			throw new KLMConfigException("CTGKM0603E", new Object[] { attrType });
		}
		debug.trace("KLMLOCKS", CLASS_NAME, "deleteConfigEntry", "acquiredeviceWriteLock");
		KLMLock.tryLocks(new KLMLock[] { KLMLock.deviceWriteLock });
		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();

			// make the device type to upper case
			deviceType = deviceType.toUpperCase();

			// The lookup receives the upper-cased name, so "dt1" finds DT1.
			KLMDeviceType devType = dataStore.lookupDeviceType(deviceType);
			KLMResource devTypeObj = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user, KLMOperation.DeviceType_AttributeDelete, devTypeObj);

			int deviceTypeId = devType.getInstanceId();

			int del = dataStore.removeDeviceTypeAttribute(deviceTypeId, attrType);
			if (del != 1)
				return false;

			return true;
		} catch (KLMAuthorizationException e) {
			throw e;
		} catch (KLMException e) {
			trace(Level.FINE, "deleteConfigEntry", "deleteConfig failed: \n"
					+ e.getMessage());
			auditFailure("delete", "updateConfig", e);
			if (e instanceof KLMConfigException) {
				/*
				 * try to determine cause of exception. If it is a message
				 * associated with a bad config update value, simply throw it. If
				 * it has a message ID, go with that. Else throw a generic update
				 * exception.
				 */
				throw (KLMConfigException) e;
			} else if (e.getMessageID() != null) {
				trace(Level.WARNING, "deleteConfigEntry",
						"internal exception has message ID");
				throw new KLMConfigException(e.getMessageID(), e.getTokens());
			} else {
				throw new KLMConfigException("CTGKM0603E",
						new Object[] { attrType }, e);
			}
		} catch (Exception e) {
			trace(Level.FINE, "deleteConfigEntry",
					"deleteConfig failed, Exception: \n" + e.getMessage());
			auditFailure("delete", "updateConfig", e);
			throw new KLMConfigException("CTGKM0603E",
					new Object[] { attrType }, e);
		}finally{
			debug.trace("KLMLOCKS", CLASS_NAME, "deleteConfigEntry", "release deviceWriteLock");
			KLMLock.unlock(new KLMLock[] { KLMLock.deviceWriteLock });
		}
	}

	/**
	 * Version-checked delete of a device-type attribute; a device type is required. A
	 * ConcurrentUpdateException is audited and rethrown unchanged. Any other KLMException that is
	 * not already a KLMConfigException becomes CTGKM0603E. Returns true only when exactly one
	 * attribute is removed.
	 */
	public boolean deleteConfigEntry(KLMUserSession user, int versionNum,
			String attrType, String deviceType) throws KLMException,
			KLMAuthorizationException {
		trace(Level.INFO, "deleteConfigEntry", "attrType" + attrType);
		if (deviceType == null) {
			throw new KLMException("CTGKM3027E");
		}
		if (attrType == null) {
			trace(Level.WARNING, "deleteConfigEntry(KLMUserSession, int, String String)",
					"null value specified for attribute name or value: " + attrType);
			throw new KLMConfigException("CTGKM0603E", new Object[] { attrType });
		}
		debug.trace("KLMLOCKS", CLASS_NAME, "deleteConfigEntry(KLMUserSession, int, String String)", 
					"acquire deviceWriteLock locks");
		KLMLock.tryLocks(new KLMLock[] { KLMLock.deviceWriteLock });

		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();

			// make the device type to upper case
			deviceType = deviceType.toUpperCase();

			KLMDeviceType devType = dataStore.lookupDeviceType(deviceType);
			KLMResource devTypeObj = new KLMDeviceTypeObject(devType);
			authService.checkPermission(user, KLMOperation.DeviceType_AttributeDelete, devTypeObj);

			int deviceTypeId = devType.getInstanceId();

			int del = dataStore.removeDeviceTypeAttribute(deviceTypeId, versionNum, attrType);
			if (del != 1)
				return false;

			return true;
		} catch (KLMAuthorizationException e) {
			throw e;
		} catch (ConcurrentUpdateException e) {
			trace(Level.FINE, "deleteConfigEntry(KLMUserSession, int, String String)", 
					"deleteConfig failed: \n" + e.getMessage());
			auditFailure("delete", "deleteConfigEntry(KLMUserSession, int, String String)", e);
			throw e;
		} catch (KLMException e) {
			trace(Level.FINE, "deleteConfigEntry(KLMUserSession, int, String String)", 
					"deleteConfig failed: \n" + e.getMessage());
			auditFailure("delete", "deleteConfigEntry(KLMUserSession, int, String String)", e);
			if (e instanceof KLMConfigException) {
				throw (KLMConfigException) e;
			} else {
				throw new KLMConfigException("CTGKM0603E", new Object[] { attrType }, e);
			}
		} catch (Exception e) {
			trace(Level.FINE, "deleteConfigEntry(KLMUserSession, int, String String)", 
					"deleteConfig failed, Exception: \n" + e.getMessage());
			auditFailure("delete", "deleteConfigEntry(KLMUserSession, int, String String)", e);
			throw new KLMConfigException("CTGKM0603E", new Object[] { attrType }, e);
		}finally{
			debug.trace("KLMLOCKS", CLASS_NAME, "deleteConfigEntry(KLMUserSession, int, String String)", 
					"release deviceWriteLock");
			KLMLock.unlock(new KLMLock[] { KLMLock.deviceWriteLock });
		}
	}
	
	/**
	 * Deletes a rollover identified by the task id in rollOver. The task's type is copied into
	 * rollOver and its device type is read from the task details. The device type must exist
	 * (CTGKM3020E) and belong to the family of the type, LTO for LTO_DEFAULT_SYSTEM_ROLLOVER and
	 * TS3592 for the JAG types, before the matching delete permission is checked. The private
	 * deleteRollOver then fetches the task again and cancels it.
	 */
	public void deleteRollOver(KLMUserSession user, KLMKeyRollOver rollOver)
			throws KLMException, KLMAuthorizationException
	{
		debug.serviceEntry("klmapi", CLASS_NAME, "deleteRollOver");
		TaskSchedulerService scheduler = ServiceFactory.getTaskSchedulerService();
		KLMSchedulerTask task = scheduler.getTaskInfo(rollOver.getUuid());
		// A missing task, or a task without a type, is treated as not found, CTGKM3036E.
		if( task == null || task.getTaskType() == null )
		{
			throw new KLMException("CTGKM3036E");
		}
		debug.info("klmapi", CLASS_NAME, "deleteRollover", "get task="+task);
		// Overwrites whatever type the caller supplied, so the checks below follow the stored
		// task, not the request.
		rollOver.setType(task.getTaskType());
		String deviceTypeName = getDeviceTypeName( task );
		if( deviceTypeName == null )
		{
			throw new KLMException("CTGKM3029E");
		}
		// Upper-cased here because the details keep the name exactly as it was stored.
		KLMDeviceType dType = dataStore.lookupDeviceType(deviceTypeName.toUpperCase());
		if( dType == null )
		{
			throw new KLMException("CTGKM3020E", new Object[]{deviceTypeName});
		}
		KLMResource res = new KLMDeviceTypeObject(dType);
		
		// Uses the stored task type just copied into rollOver, compared ignoring case.
		if(rollOver.getType().equalsIgnoreCase("LTO_DEFAULT_SYSTEM_ROLLOVER"))
		{
			if(dType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.LTO.ordinal())
			{
				throw new KLMException("CTGKM3035E");
			}
			authService.checkPermission(user, KLMOperation.RollOverLTO_Delete, res); 
		}
		else if(rollOver.getType().equalsIgnoreCase("JAG_SYSTEM_PARTNER_ROLLOVER")||
				rollOver.getType().equalsIgnoreCase("JAG_SYSTEM_DEFAULT_ROLLOVER"))
		{
			if(dType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())
			{
				throw new KLMException("CTGKM3034E");
			}
			authService.checkPermission(user, KLMOperation.RollOverTS3592_Delete, res); 
		}
		deleteRollOver(rollOver);	
		debug.serviceExit("klmapi", CLASS_NAME, "deleteRollRover");
	}
	 
	/**
	 * Schedules a rollover after checking its device type and family the way deleteRollOver does,
	 * but with the Add permissions. A target given by name is resolved here: for LTO, a key group
	 * under groupReadLock; for the JAG types, an active certificate under keyCertWriteLock. The
	 * resolved uuid becomes the target; with no name, the caller's target uuid is used as is. A
	 * type matching none of the three literals passes every branch and schedules nothing.
	 */
	public void addRollOver(KLMUserSession user, KLMKeyRollOver rollOver)
			throws KLMException, KLMAuthorizationException {
		debug.serviceEntry("klmapi", CLASS_NAME, "addRollOver", new Object[] { user, rollOver });
		debug.info("klmapi", CLASS_NAME, "addRollOver", "" + user + " " + rollOver);
		
		// The device type name is required even though the task details will also carry it.
		String deviceType = rollOver.getDeviceTypeName();
		if( deviceType == null )
		{
			throw new KLMException("CTGKM3029E");
		}
		deviceType = deviceType.toUpperCase();
		
		KLMDeviceType dType = dataStore.lookupDeviceType(deviceType);
		if( dType == null )
		{
			throw new KLMException("CTGKM3020E", new Object[]{deviceType});
		}
		KLMResource res = new KLMDeviceTypeObject(dType);
		
		if(rollOver.getType().equalsIgnoreCase("LTO_DEFAULT_SYSTEM_ROLLOVER"))
		{
			if(dType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.LTO.ordinal())
			{
				throw new KLMException("CTGKM3035E");
			}
			authService.checkPermission(user, KLMOperation.RollOverLTO_Add, res); 
		}
		else if(rollOver.getType().equalsIgnoreCase("JAG_SYSTEM_PARTNER_ROLLOVER")||
				rollOver.getType().equalsIgnoreCase("JAG_SYSTEM_DEFAULT_ROLLOVER"))
		{
			if(dType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())
			{
				throw new KLMException("CTGKM3034E");
			}
			authService.checkPermission(user, KLMOperation.RollOverTS3592_Add, res); 
		}
		
		// If this is the LTO roll over task or TS3592 roll over task, we need to
		// lookup key or certificate in the DB to see if it exists, and it can be
		// rolled over or not.
		if(rollOver.getType().equalsIgnoreCase("LTO_DEFAULT_SYSTEM_ROLLOVER"))
		{
			debug.trace("KLMLOCKS", CLASS_NAME, "addRollOver", "acquire groupReadLock lock");
			// Held while the group is resolved and the task is submitted, and released in the
			// finally below.
			KLMLock.groupReadLock.tryLock();
			try
			{
				String targetName = rollOver.getTargetName();
				if( targetName != null )
				{
					KLMGroup keyGroup = new KLMKeyGroup();
					keyGroup.setGroupName(targetName);
					keyGroup.setDeviceType(-1);
					
					Collection<KLMGroup> keyGroups = APIUtil.getDataStore().searchGroups( keyGroup, false );
					if( keyGroups == null || keyGroups.size() <= 0 )
					{
						throw new KLMException( "CTGKM0834E", new Object[]{targetName});
					}
					Iterator ite = keyGroups.iterator();
					
					// Only the first group returned is used; when several share the name, the
					// store's order decides.
					if( ite.hasNext() )
					{
						keyGroup = (KLMGroup) ite.next();
						
					}
					// A group of UNKNOWN or CONFLICTED device type is accepted for any device
					// type. Otherwise its type must equal the requested one, else CTGKM0847E.
					if(keyGroup.getDeviceType()!= KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()&&
							keyGroup.getDeviceType()!= KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal()
							&&dType.getInstanceId()!=keyGroup.getDeviceType())
					{
						throw new KLMException("CTGKM0847E", new Object[]{targetName, deviceType});
					}
					// An empty group cannot be a rollover target, so zero keys gives CTGKM0838E.
					int count = APIUtil.getDataStore().getKeyCountInGroup(keyGroup.getUuid(), null);
					if(count <=0 )
					{
						throw new KLMException("CTGKM0838E", new Object[]{targetName});
					}
					// The group uuid replaces any target uuid the caller gave.
					rollOver.setTargetUuid(keyGroup.getUuid());
				}
				addRollOver( rollOver );
			}
			finally
			{
				debug.trace("KLMLOCKS", CLASS_NAME, "addRollOver", "release groupReadLock lock");
				KLMLock.groupReadLock.unlock();
			}
		}
		// JAG roll over task
		else if( rollOver.getType().equalsIgnoreCase("JAG_SYSTEM_PARTNER_ROLLOVER") ||
				 rollOver.getType().equalsIgnoreCase("JAG_SYSTEM_DEFAULT_ROLLOVER")
			)
		{
			debug.trace("KLMLOCKS", CLASS_NAME, "addRollOver", "acquire keyCertWriteLock lock");
			KLMLock.keyCertWriteLock.tryLock();
			try
			{
				String targetName = rollOver.getTargetName();
				if( targetName != null )
				{
					// The certificate alias is looked up only in the keystore named by
					// config.keystore.name.
					String keystoreName = (String) config.get("config.keystore.name");
					KLMCertificate cert = APIUtil.getDataStore().lookupCertificateByAlias( targetName, keystoreName );
					if( cert == null )
					{
						throw new KLMException( "CTGKM0832E" , new Object[]{targetName});
					}
					// Only an ACTIVE certificate may be a rollover target.
					if( cert.getState() != KeyState.ACTIVE )
					{
						throw new KLMException( "CTGKM0833E" , new Object[]{targetName});
					}
					
					//check JAG expiration validation
					String certValidate = (String) config.get(CERTVALIDATE);
					// Only with cert.valiDATE set to true does an effective date after the
					// certificate's expiration day raise CTGKM0251E. isRolloverAfterCertExpiration
					// defines that day rule.
					boolean validate = (certValidate != null && certValidate.equalsIgnoreCase("true")) ;
					if(validate && isRolloverAfterCertExpiration(cert.getDeactivationDate(), rollOver.getEffectiveDate()))
						throw new KLMException("CTGKM0251E");
					
					if(cert.getDeviceType()!= KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()&&  
							cert.getDeviceType()!= KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal() &&
							dType.getInstanceId()!=cert.getDeviceType())
					{
						throw new KLMException("CTGKM0839E", new Object[]{targetName, deviceType});
					}
					// The certificate uuid replaces any target uuid the caller gave.
					rollOver.setTargetUuid(cert.getUUID());
				}
				
				/*
				 * If the certificate's device type is unknown, set it to the device type
				 * selected for this roll over configuration.
				 */		
				KLMCertificate klmCertificate = new KLMCertificate();
				klmCertificate.setUUID(rollOver.getTargetUuid());
				// Runs for named and unnamed targets alike; only the first matching certificate is
				// examined.
				Collection<KLMCertificate> klmCertificates = dataStore.searchCertificatesMeta(klmCertificate);
				if ( klmCertificates != null && !klmCertificates.isEmpty() ) {
					klmCertificate = klmCertificates.iterator().next();
					// Only an UNKNOWN device type is replaced; CONFLICTED or already-set types
					// stay.
					if ( klmCertificate.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() ) {
						KLMDeviceType klmDeviceType = dataStore.lookupDeviceType(deviceType);
						klmCertificate.setDeviceType(klmDeviceType.getInstanceId());
						dataStore.updateCertificateMeta(klmCertificate.getUUID(), klmCertificate);
						/*
						 * Also update any associated keys with the correct device type
						 */
						Collection<KLMKey> klmKeyCol = dataStore.searchKeysInKeyStore(klmCertificate.getKeyStoreName(),
								klmCertificate.getAlias(), -1);
						// Every key with the certificate's alias in its keystore gets the same
						// device type.
						Iterator<KLMKey> it = klmKeyCol.iterator();
						while(it.hasNext()) {
							KLMKey temp = it.next();
							String uuid = temp.getUUID();
							KLMKey keyTmpl = new KLMKey();
							// merge copies the certificate's fields into a fresh key template. The
							// device type is then set explicitly, and the existing key's version
							// is carried over for the update.
							keyTmpl.merge(klmCertificate);
							keyTmpl.setDeviceType( klmCertificate.getDeviceType() );
							keyTmpl.setVersion(temp.getVersion());
							dataStore.updateKeyMeta(uuid, keyTmpl);
						}
					}
				}
				
				
				
				addRollOver( rollOver );
			}
			finally
			{
				debug.trace("KLMLOCKS", CLASS_NAME, "addRollOver", "release keyCertWriteLock lock");
				KLMLock.keyCertWriteLock.unlock();
			}
		}
		
		
		debug.serviceExit("klmapi", CLASS_NAME, "addRollOver");
	}
	
	/**
	 * Truncates the expiration to the start of its calendar day, by formatting year, month and day
	 * as yyyyMMdd and parsing that back. It returns true only when the rollover time is strictly
	 * later. So for a certificate expiring at 15:30 on some day, a rollover at 09:00 that same day
	 * already counts as after expiry, while one at exactly 00:00 that day does not. Calendar and
	 * the parser both use the default time zone.
	 */
	private boolean isRolloverAfterCertExpiration(Date certExpirationDate, Date rolloverDate)
	{
		Calendar expirationCal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		expirationCal.setTime(certExpirationDate);
		// Calendar months start at 0, hence the +1. Single digits are zero-padded, so month 3
		// becomes "03" to fit the yyyyMMdd pattern.
		int month = expirationCal.get(Calendar.MONTH) + 1;
		int date = expirationCal.get(Calendar.DATE);
		String yearS = Integer.toString(expirationCal.get(Calendar.YEAR));
		String monthS = Integer.toString(month);
		String dateS = Integer.toString(date);
		if( month < 10  && monthS.length() == 1)
			monthS = "0" + monthS;
		if( date < 10 && dateS.length() == 1)
			dateS = "0" + dateS;
		String dateString = yearS + monthS + dateS;
		Date expirationDate = null;
		try{
			expirationDate = formatter.parse(dateString);
		}catch(ParseException ex){
		}
		expirationCal.setTime(expirationDate);	
		Calendar rolloverCal = Calendar.getInstance();
		rolloverCal.setTime(rolloverDate);
		return rolloverCal.after(expirationCal);
	}
	
	/**
	 * Returns everything after the first '&' in the task details as the device type name. Details
	 * with no '&' fall back to a default chosen by task type: the two JAG types give the TS3592
	 * default device type name and LTO_DEFAULT_SYSTEM_ROLLOVER gives the LTO one. Any other type
	 * throws a KLMException with plain text.
	 */
	private static String getDeviceTypeName( KLMSchedulerTaskStatus task ) throws KLMException
	{
		String methodName = "getDeviceTypeName(KLMSchedulerTaskStatus)";
		debug.entry("klmapi", CLASS_NAME, methodName, new Object[]{task});
		String type = task.getTaskType();
		String uuidAndDeviceType = task.getDetails();

		String deviceType = null;
		int index = uuidAndDeviceType.indexOf( "&" );
		if( index < 0 )
		{
			if(type.equalsIgnoreCase("JAG_SYSTEM_PARTNER_ROLLOVER") ||
					type.equalsIgnoreCase("JAG_SYSTEM_DEFAULT_ROLLOVER"))
			{
				deviceType = KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName();
			}
			else if(type.equalsIgnoreCase("LTO_DEFAULT_SYSTEM_ROLLOVER"))
			{
				deviceType = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
			}
			else
			{
				throw new KLMException("Unrecognized rollover type");
			}
		}
		else
		{
			deviceType = uuidAndDeviceType.substring(index+1, uuidAndDeviceType.length());
			debug.trace("klmapi", CLASS_NAME, methodName, "device type of this rollover task is "+deviceType);
		}
		debug.exit("klmapi", CLASS_NAME, methodName, deviceType);
		return deviceType;
	}
	
	/**
	 * Imports a license file after License_Import permission, and only when OEMVendorProperties
	 * enables licensing (CTGKM1920E otherwise). The name is resolved to an absolute path, and the
	 * file is decrypted by parseLicenseFile, parsed into a KLMLicenseInfo by getLicenseInfo, and
	 * stored. Failures are audited against the license description when parsing got that far,
	 * otherwise against the file path.
	 */
	public void importLicense(KLMUserSession user, String fileName) throws KLMException
	{
		debug.serviceEntry("klmapi", CLASS_NAME, "importLicense");
		debug.info("klmapi", CLASS_NAME, "importLicense", "filename"+fileName);
		InputStream is = null;
		authService.checkPermission(user, KLMOperation.License_Import, null);

		if(!OEMVendorProperties.isLicenseEnabled())
		{
			KLMException ex = new KLMException("CTGKM1920E");
			APIUtil.auditResourceMgmtEventFailure2(this, "modify", new ResourceInfo(fileName, "License"), ex);
			throw ex;
		}
		
		String licenseFileName = APIUtil.getFileAbsolutePath(fileName);
		debug.trace("klmapi", CLASS_NAME, "importLicense", "Import file absolute path is "+licenseFileName);
		
		KLMLicenseInfo licenseInfo = null;

		try
		{
			File temp = new File( licenseFileName );
			// A missing file is reported as CTGKM0415E with the name as given; errors opening an
			// existing file become CTGKM0588E with the absolute path.
			if( !temp.exists() )
			{
				throw new KLMException("CTGKM0415E", new Object[]{fileName});
			}
			
			is = new FileInputStream( licenseFileName );
		}
		catch(IOException ex)
		{
			try{
				if(is!=null)
					is.close();
			}catch(IOException e)
			{
			}
			APIUtil.auditResourceMgmtEventFailure2(this, "modify", new ResourceInfo(licenseFileName, "License"), ex);
			throw new KLMException("CTGKM0588E", new Object[]{licenseFileName}, ex);
		}
		try
		{
			// parseLicenseFile closes the stream once it has read it all.
			byte data[] = parseLicenseFile( is );
			licenseInfo = getLicenseInfo(data);
			dataStore.importLicense(licenseInfo);
			APIUtil.auditResourceMgmtEventSuccess2(this, "modify", new ResourceInfo(licenseInfo.toString(), "License"));
		}
		catch(KLMException ex)
		{
			if(licenseInfo != null)
			{
				APIUtil.auditResourceMgmtEventFailure2(this, "modify", new ResourceInfo(licenseInfo.toString(), "License"), ex);
			}
			else
			{
				APIUtil.auditResourceMgmtEventFailure2(this, "modify", new ResourceInfo(licenseFileName, "License"), ex);
			}
			throw ex;
		}
		debug.serviceExit("klmapi", CLASS_NAME, "importLicense");
	}
	
	/**
	 * Returns the license counts for a device group, under License_Count permission and only when
	 * licensing is enabled. Each returned entry gets its own success audit; an empty or null
	 * result gets one audit naming the group. The list is returned as the store gave it, so it may
	 * be null.
	 */
	public Collection<KLMLicenseInfo> countLicense(KLMUserSession user, String deviceGroup) throws KLMException
	{
		debug.serviceEntry("klmapi", CLASS_NAME, "countLicense");
		authService.checkPermission(user, KLMOperation.License_Count, null);
		
		if(!OEMVendorProperties.isLicenseEnabled())
		{
			KLMException ex = new KLMException("CTGKM1920E");
			APIUtil.auditResourceMgmtEventFailure2(this, "retrieve", new ResourceInfo(deviceGroup, "License"), ex);
			throw ex;
		}
		
		Collection<KLMLicenseInfo> licenseList = null;
		try
		{
			licenseList = dataStore.countLicense(deviceGroup);
			if(licenseList != null && !licenseList.isEmpty()) {
				Iterator licenseIter = licenseList.iterator();
				while( licenseIter.hasNext() ) {
					KLMLicenseInfo licenseIn = (KLMLicenseInfo) licenseIter.next();
					APIUtil.auditResourceMgmtEventSuccess2(this, "retrieve", new ResourceInfo(licenseIn.toString(), "License"));
				} 
			}
			else
			{
				APIUtil.auditResourceMgmtEventSuccess2(this, "retrieve", new ResourceInfo(deviceGroup, "License"));
			}
		
		}
		catch(KLMException ex)
		{
			// licenseList is set only once the store call has returned, so per-entry failure
			// audits happen only for errors raised while auditing the entries; otherwise the group
			// name is audited.
			if(licenseList != null && !licenseList.isEmpty()) {
				Iterator licenseIter = licenseList.iterator();
				while( licenseIter.hasNext() ) {
					KLMLicenseInfo licenseIn = (KLMLicenseInfo) licenseIter.next();
					APIUtil.auditResourceMgmtEventFailure2(this, "retrieve", new ResourceInfo(licenseIn.toString(), "License"), ex);
				} 
			}
			else
			{
				APIUtil.auditResourceMgmtEventFailure2(this, "retrieve", new ResourceInfo(deviceGroup, "License"), ex);
			}
			throw ex;
		}
		debug.serviceExit("klmapi", CLASS_NAME, "countLicense");
		return licenseList;
		
	}

	/**
	 * Resolves a device type name to its instance id. The lookup returns null for an unknown name,
	 * as the checks elsewhere in this class expect, and this call then throws
	 * NullPointerException.
	 */
	private int getDeviceTypeId( String deviceTypeName ) throws TklmDataStoreException
	{
		KLMDeviceType dType = dataStore.lookupDeviceType(deviceTypeName);
		return dType.getInstanceId();
	}
	
	/**
	 * Checks a global property value before it is written. ConfigParams.paramNames maps the
	 * property name to a case number; a name it does not know becomes -1 and is accepted
	 * unchecked. Each case either returns normally or throws a KLMConfigException with its own
	 * message ID. Numeric cases parse with Integer or Long, so "abc" or "1.5" get the same message
	 * as an out-of-range number: for case 21, "0" and "abc" both give CTGKM3060E, while "30"
	 * passes.
	 */
	private void validateConfigParamValue( String attributeName, 
			String attributeValue ) throws KLMConfigException, KLMException
	{
		debug.serviceEntry("klmapi", "ConfigUpdateEntry", "validateConfigParamValue");
		Integer attrCode = ConfigParams.paramNames.get( attributeName );
		if( attrCode == null )
			attrCode = -1;
		
		switch( attrCode.intValue() )
		{
		case 0:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "Audit_even_outcome");
			// Accepts a single outcome or a list of them, as validateSuccessFailure defines.
			validateSuccessFailure(attributeName, attributeValue);
			break;
		case 1:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "Audit_eventQueue_max");

			try
			{
				// A KLMConfigException thrown inside the try is not a NumberFormatException, so it
				// passes straight through the catch. The numeric cases below all follow this
				// pattern.
				Integer max = new Integer(attributeValue);
				if(max.intValue()<0)
					throw new KLMConfigException("CTGKM3045E");
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM3045E");
			}
			break;
		case 2:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "Audit_event_types");

			validateEventTypes(attributeValue);
			break;
		case 3:
			// cannot be a directory
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "Audit_handler_file_name");
			validateFileName(attributeValue);
			break;
		case 4:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "Audit_handler_class");
			// validateAuditClass loads and instantiates the class, so the class's constructor runs
			// during validation.
			validateAuditClass(attributeValue);
			break;
		case 5:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "Audit_handler_file_size");
			try
			{
				Integer size = new Integer(attributeValue);
				if(size.intValue()<0)
					throw new KLMConfigException("CTGKM3046E");
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM3046E");
			}
			break;
		case 6:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "Audit_handler_file_threadlifespan");
			try
			{
				Integer life = new Integer(attributeValue);
				if(life.intValue()<0)
					throw new KLMConfigException("CTGKM3047E");
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM3047E");
			}
			break;
		case 7:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "Audit_handler_file_multithreads");
			if (!(attributeValue.equalsIgnoreCase("true") || attributeValue.equalsIgnoreCase("false")))
				throw new KLMConfigException("CTGKM3048E");
			break;
		case 8:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "tklm_backup_dir");
			// This case always throws, as do cases 10, 15, 31, 45 and 47: this path never lets a
			// caller set those properties.
			throw new KLMConfigException("CTGKM3049E");
		case 9:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "cert_valiDATE");
			if (!(attributeValue.equalsIgnoreCase("true") || attributeValue.equalsIgnoreCase("false")))
				throw new KLMConfigException("CTGKM3050E");
			break;
		case 10:
			// cannot set the keystore name
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "config_keystore_name");
			throw new KLMConfigException("CTGKM3051E");
		case 11:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "config_keystore_ssl_certalias");
			// The alias is lower-cased before the certificate search, and the certificate must be
			// usable by the SSL device type.
			validateCert(attributeValue.toLowerCase(), KLMDeviceType.DefaultDeviceType.SSL.ordinal());
			break;
		case 12:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "disableDatabaseBackup");
			if (!(attributeValue.equalsIgnoreCase("true") || attributeValue.equalsIgnoreCase("false")))
				throw new KLMConfigException("CTGKM3052E");
			break;
		case 13:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "fips");
			if (!(attributeValue.equalsIgnoreCase("on") || attributeValue.equalsIgnoreCase("off")))
				throw new KLMConfigException("CTGKM3053E");
			break;
		case 14:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "requireHardwareProtectionForSymmetricKeys");
			if (!(attributeValue.equalsIgnoreCase("true") || attributeValue.equalsIgnoreCase("false")))
				throw new KLMConfigException("CTGKM3054E");
			break;
		case 15:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "tklm_backup_db2_dir");
			throw new KLMConfigException("CTGKM3055E");
		case 16:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "tklm_encryption_pbe_algorithm");
			if (!(attributeValue.equalsIgnoreCase("PBEWithMD5AndTripleDES")))
				throw new KLMConfigException("CTGKM3056E");
			break;
		case 17:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "TransportListener_ssl_ciphersuites");
			validateCipherSuite(attributeValue);
			break;
		case 18:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "TransportListener_ssl_clientauthentication");
			try
			{
				Integer ssl = new Integer(attributeValue);
				// Only 0, 1 and 2 are accepted.
				if(ssl.intValue()<0 || ssl.intValue()>2)
					throw new KLMConfigException("CTGKM3057E");
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM3057E");
			}
			break;
		case 19:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "TransportListener_ssl_port");
			try
			{
				// A valid SSL port lies in 1 to 65535 and must differ from the TCP and KMIP ports
				// already in config. The new port is compared in its canonical integer form, so
				// "0443" is checked as "443" against the stored text.
				Integer port = new Integer(attributeValue);
				if(port.intValue()<1 || port.intValue() > 65535)
					throw new KLMConfigException("CTGKM3058E");
				String attrType = TCP_PORT;
				Object tcpPort = config.get(attrType);
				if(tcpPort!=null && port.toString().equals(tcpPort.toString()) )
					throw new KLMConfigException("CTGKM3102E",
							new Object[]{SSL_PORT, attrType});
				attrType = KMIP_SSL_PORT;
				Object kmipPort = config.get(attrType);
				if(kmipPort!=null && port.toString().equals(kmipPort.toString()) )
					throw new KLMConfigException("CTGKM3102E",
							new Object[]{SSL_PORT, attrType});
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM3058E");
			}
			break;
		case 20:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "TransportListener_ssl_protocols");
			// The accepted protocol names are SSL_TLS, SSL, TLS and SSL_TLSv2, in any case.
			if (!(attributeValue.equalsIgnoreCase("SSL_TLS") || attributeValue.equalsIgnoreCase("SSL") || attributeValue.equalsIgnoreCase("TLS") || attributeValue.equalsIgnoreCase("SSL_TLSv2")))
				throw new KLMConfigException("CTGKM3059E");
			break;
		case 21:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "TransportListener_ssl_timeout");
			try
			{
				Integer timeout = new Integer(attributeValue);
				// Timeouts here must be 1 to 120 inclusive, so 120 passes and 121 fails.
				if(timeout.intValue()<1||timeout.intValue()>120)
					throw new KLMConfigException("CTGKM3060E");
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM3060E");
			}
			break;
			// tcp port
		case 22:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "TransportListener_tcp_port");
			try
			{
				// Same rules as for the SSL port: 1 to 65535, and not equal to the stored SSL or
				// KMIP port.
				Integer port = new Integer(attributeValue);
				if(port.intValue()<1 || port.intValue() > 65535)
					throw new KLMConfigException("CTGKM3061E");
				String attrType = SSL_PORT;
				Object sslPort = config.get(attrType);
				if(sslPort!=null && port.toString().equals(sslPort.toString()) )
					throw new KLMConfigException("CTGKM3102E",
							new Object[]{TCP_PORT, attrType});
				attrType = KMIP_SSL_PORT;
				Object kmipPort = config.get(attrType);
				if(kmipPort!=null && port.toString().equals(kmipPort.toString()) )
					throw new KLMConfigException("CTGKM3102E",
							new Object[]{TCP_PORT, attrType});
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM3061E");
			}
			break;
		case 23:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "TransportListener_tcp_timeout");
			try
			{
				Integer timeout = new Integer(attributeValue);
				if(timeout.intValue()<1||timeout.intValue()>120)
					throw new KLMConfigException("CTGKM3062E");
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM3062E");
			}
			break;
		case 24:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "stopRoundRobinKeyGrps");
			if (!(attributeValue.equalsIgnoreCase("true") || attributeValue.equalsIgnoreCase("false")))
				throw new KLMConfigException("CTGKM3063E");
			break;
		case 25:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "useSKIDefaultLabels");
			if (!(attributeValue.equalsIgnoreCase("true") || attributeValue.equalsIgnoreCase("false")))
				throw new KLMConfigException("CTGKM3064E");
			break;
		case 26:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "zOSCompatibility");
			if (!(attributeValue.equalsIgnoreCase("true") || attributeValue.equalsIgnoreCase("false")))
				throw new KLMConfigException("CTGKM3065E");
			break;
		case 27:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "pcache_refresh_interval");
			try
			{
				Integer interval = new Integer(attributeValue);
				// Zero is rejected here, while the counters in cases 1, 5 and 6 allow it.
				if(interval.intValue()<=0)
					throw new KLMConfigException("CTGKM3066E");
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM3066E");
			}
			break;
		case 28:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "debug_output_file");
			validateFileName(attributeValue);
			break;
		case 29:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "debug");
			
			String debugV = attributeValue.toLowerCase();
			// The lower-cased value must be a key of ConfigParams.debugValues.
			if(ConfigParams.debugValues.get(debugV)==null)
				throw new KLMConfigException("CTGKM3070E");
			break;
		case 30:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "config.keystore.IKEV2SERVER.certalias");
			// Same certificate checks as the SSL alias case, but against the SPIKE device type.
			validateCert(attributeValue.toLowerCase(), KLMDeviceType.DefaultDeviceType.SPIKE.ordinal());
			break;
		case 31:
			throw new KLMConfigException("CTGKM3083E");
		case 32:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "numberOfKeys");
			try
			{
				Integer numKeys = new Integer(attributeValue);
				if(numKeys.intValue()<=0)
					throw new KLMConfigException("CTGKM3084E");
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM3084E");
			}
			break;
		case 33:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "authorization.provider.class");
			// Rejects only values made entirely of the digits 1 to 9, so "123" fails while "10",
			// "0" or any class name passes.
			if(attributeValue.matches("[1-9]+"))
				throw new KLMConfigException("CTGKM0617E");
			break;
		case 34:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "config.IKEV2SERVER.SATimeout");
			try
			{
				Integer saTimeOut = new Integer(attributeValue);
				// Cases 34 and 35 require a positive whole number and name the attribute in
				// CTGKM0618E.
				if(saTimeOut.intValue()<=0)
					throw new KLMConfigException("CTGKM0618E", new Object[]{attributeName});
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM0618E", new Object[]{attributeName});
			}
			break;
		case 35:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "config.IKEV2SERVER.CCSTimeout");
			try
			{
				Integer ccsTimeOut = new Integer(attributeValue);
				if(ccsTimeOut.intValue()<=0)
					throw new KLMConfigException("CTGKM0618E", new Object[]{attributeName});
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM0618E", new Object[]{attributeName});
			}
			break;
		case 36:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "lock.timeout");
			try
			{
				Integer lockTime = new Integer(attributeValue);
				if(lockTime.intValue()<0)
					throw new KLMConfigException("CTGKM3100E");
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM3100E");
			}
			break;
		case 37:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "KMIPListener_ssl_port");
			try
			{
				// KMIP port: 1 to 65535, and not equal to the stored TCP or SSL port.
				Integer port = new Integer(attributeValue);
				if(port.intValue()<1 || port.intValue() > 65535)
					throw new KLMConfigException("CTGKM3103E");
				String attrType = TCP_PORT;
				Object tcpPort = config.get(attrType);
				if(tcpPort!=null && port.toString().equals(tcpPort.toString()) )
					throw new KLMConfigException("CTGKM3102E",
							new Object[]{KMIP_SSL_PORT, attrType});
				attrType = SSL_PORT;
				Object sslPort = config.get(attrType);
				if(sslPort!=null && port.toString().equals(sslPort.toString()) )
					throw new KLMConfigException("CTGKM3102E",
							new Object[]{KMIP_SSL_PORT, attrType});
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM3103E");
			}
			break;
		case 38:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "backup.keycert.before.serving");
			if (!(attributeValue.equalsIgnoreCase("true") || attributeValue.equalsIgnoreCase("false")))
				throw new KLMConfigException("CTGKM3104E");
			break;
		case 39:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "enableClientCertPush");
			if (!(attributeValue.equalsIgnoreCase("true") || attributeValue.equalsIgnoreCase("false")))
				throw new KLMConfigException("CTGKM2312E");
			break;
		case 40:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "maxPendingClientCerts");
			try
			{
				Integer max_cert = new Integer(attributeValue);
				// Between 1 and 999 inclusive.
				if(max_cert.intValue()<1||max_cert.intValue()>999)
					throw new KLMConfigException("CTGKM2313E");
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM2313E");
			}
			break;
		case 41:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "config.keystore.batchUpdateSize");
			try
			{
				// The break inside the try leaves the switch for values from 0 to 20000. An
				// out-of-range value throws CTGKM0525E, which the NumberFormatException catch does
				// not intercept.
				Long batchTimer = new Long(attributeValue);
				if(batchTimer >=0 && batchTimer<=20000)
					break;
				else
					throw new KLMConfigException("CTGKM0525E");
			} 
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM0525E");
			}
		case 42:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "config.keystore.batchUpdateTimer");
			try
			{
				// Same shape as case 41, with an upper bound of 86400000; both cases share
				// CTGKM0525E.
				Long batchTimer = new Long(attributeValue);
				if(batchTimer >= 0 && batchTimer <= 86400000)
					break;
				else
					throw new KLMConfigException("CTGKM0525E");
			} 
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM0525E");
			}
		case 43:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "KMIPListener_ssl_timeout");
			try
			{
				Integer timeout = new Integer(attributeValue);
				// Here the message carries the attribute, the rejected value and the text of the
				// allowed range.
				if(timeout.intValue()<1||timeout.intValue()>120)
					throw new KLMConfigException("CTGKM0633E",
							new Object[]{attributeName, attributeValue, "1-120"});
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM0633E",
						new Object[]{attributeName, attributeValue, "1-120"});
			}
			break;
		case 44:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "enableKeyRelease");
			if (!(attributeValue.equalsIgnoreCase("true") || attributeValue.equalsIgnoreCase("false")))
				throw new KLMConfigException("CTGKM3110E");
			break;
		case 45:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "release.date");
			// Case 45 is refused as read-only, with the same CTGKM1308E that deleteConfigEntry
			// uses for status 4.
			throw new KLMConfigException("CTGKM1308E",
					new Object[]{attributeName});
		case 46:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "pkcs11.pin");
			// Case 46 is accepted without any check of its value.
			break;
		case 47:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "pkcs11.pin.obfuscated");
			throw new KLMConfigException("CTGKM4000E");
		case 48:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "pkcs11.config");
			String fileName = attributeValue;
			try
			{
				// The path is checked as given, so a relative path resolves against the working
				// directory. The CTGKM4001E thrown for a missing file is caught by the generic
				// catch and thrown again with the same ID, so every failure here reports
				// CTGKM4001E.
				File file = new File(fileName);
				if( !file.exists() ) {
						debug.trace("klmapi", "ConfigUpdateEntry", "validateFileName", "pkcs11 config file does not exist"+fileName);
					throw new KLMConfigException("CTGKM4001E");
				}
			} catch (Exception ex) {
				debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue - pkcs11 config file validate", ex);
				
				throw new KLMConfigException("CTGKM4001E");
			}
			break;
		case 78:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "requireSHA2Signatures");
			// Cases 78, 84 and 104 accept only true or false, in any case.
			if( !(attributeValue.equalsIgnoreCase( "true" ) || attributeValue.equalsIgnoreCase( "false" )))
			{
				throw new KLMConfigException("CTGKM3111E");
			}
			break;
		case 83:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "maximum.keycert.expiration.period.in.years");
			try
			{
				// Must be a whole number above zero.
				Integer expdate = new Integer(attributeValue);
				if(expdate.intValue()<=0) 
					throw new KLMConfigException("CTGKM0633E",
							new Object[]{attributeName, attributeValue, "positive integer"});
			}
			catch(NumberFormatException ex)
			{
				throw new KLMConfigException("CTGKM0633E",
						new Object[]{attributeName, attributeValue, "positive integer"});
			}
			break;
		case 84:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "autoRestartAfterRestore");
			if( !(attributeValue.equalsIgnoreCase( "true" ) || attributeValue.equalsIgnoreCase( "false" )))
			{
				throw new KLMConfigException("CTGKM3107E");
			}
			break;
			 
		case 104:
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "stopAgentInvocation");
			if( !(attributeValue.equalsIgnoreCase( "true" ) || attributeValue.equalsIgnoreCase( "false" )))
			{
				throw new KLMConfigException("CTGKM0633E",
						new Object[]{"stopAgentInvocation", attributeValue, "true or false"});
			}
			break;
		case 108:
			// Accepts "false" or one of 128, 192 and 256, in any case; anything else raises
			// CTGKM0633E.
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "suiteB");
			// check values 
			if(!(attributeValue.equalsIgnoreCase( "false" )||
					attributeValue.equalsIgnoreCase( "128" )||
					attributeValue.equalsIgnoreCase( "192" )||
					attributeValue.equalsIgnoreCase( "256" )))
			{
				throw new KLMConfigException("CTGKM0633E",
						new Object[]{"suiteB", attributeValue, "false, 128, 192"});
			}
			break;
		default :
			debug.trace("klmapi", "ConfigUpdateEntry", "validateConfigParamValue", "not the one needs to be verified");
		}
		debug.serviceExit("klmapi", "ConfigUpdateEntry", "validateConfigParamValue");
	}

	/**
	 * CipherSuiteValidator returns the suites it rejects. Any non-null list, even an empty one,
	 * refuses the whole value with CTGKM3081E.
	 */
	private void validateCipherSuite( String attributeValue ) throws KLMConfigException
	{
		debug.entry("klmapi", "ConfigUpdateEntry", "validateCipherSuite");
		List<String> invalidValues = CipherSuiteValidator.getInstance().areCipherSuitesValid(attributeValue);
		debug.trace("klmapi", "ConfigUpdateEntry", "validateCipherSuite", "invalidValues="+invalidValues);
		if(invalidValues!=null)
		{
			debug.trace("klmapi", "ConfigUpdateEntry", "validateCipherSuite", "One or more cipher suites did not match");
			 throw new KLMConfigException("CTGKM3081E", new Object[] {attributeValue});
		}
		// format correct
		debug.exit("klmapi", "ConfigUpdateEntry", "validateCipherSuite");
	}

	/**
	 * Accepts "success" or "failure" alone, or a list of them. A ';' list is tried before a ','
	 * list, and the separator must not be the first character, so ";success" has no usable
	 * separator and fails. StringTokenizer drops empty tokens, so "success,,failure" passes.
	 * Tokens are not trimmed, so "success, failure" fails on " failure". A mixed
	 * "success;failure,x" is split on ';' only and fails on "failure,x".
	 */
	private void validateSuccessFailure( String attributeName,
			String attributeValue ) throws KLMConfigException
	{
		if( !(attributeValue.equalsIgnoreCase( "success" ) || 
				  attributeValue.equalsIgnoreCase( "failure" ) ))
		{
			StringTokenizer st = null;
			if( attributeValue.indexOf( ';' ) > 0 )
			{
				st = new StringTokenizer( attributeValue, ";" );
			}
			else if( attributeValue.indexOf( ',' ) > 0 )
			{
				st = new StringTokenizer( attributeValue, "," );
			}
			if( st == null )
				throw new KLMConfigException("CTGKM3077E", new Object[]{attributeName});
			while( st.hasMoreElements() )
			{
				String temp = st.nextToken();
				debug.trace("klmapi", "ConfigUpdateEntry", "validateSuccessFailure", "a token is " + temp);
				if( !(temp.equalsIgnoreCase( "success" ) || temp.equalsIgnoreCase( "failure" )))
					throw new KLMConfigException("CTGKM3077E", new Object[]{attributeName});
			}
		}
	}

	/**
	 * Lower-cases the value and accepts one category or a list separated by ';' or ',', with ';'
	 * taking precedence when both appear. "none" is valid alone, including as the single token of
	 * "none;". In a list of two or more tokens, "none" raises CTGKM3076E naming the whole value,
	 * while an unknown token raises it naming that token. For example, "all,runtime" passes and
	 * "runtime,none" fails.
	 */
	private void validateEventTypes( String attributeValue ) throws KLMConfigException
	{
		String eventTypes = attributeValue.toLowerCase();
		StringTokenizer st = null;
		if( eventTypes.indexOf( ';' ) > 0 )
		{
			st = new StringTokenizer( eventTypes, ";" );
		}
		else if( eventTypes.indexOf( ',' ) > 0 )
		{
			st = new StringTokenizer( eventTypes, "," );
		}
		if( st != null )
		{
			// countTokens is read before iterating, so it reflects the whole list rather than the
			// tokens left.
			int count = st.countTokens();
			while( st.hasMoreElements() )
			{
				String temp = st.nextToken();
				debug.trace("klmapi", "ConfigUpdateEntry", "validateEventTypes", "a token is " + temp);
				if( !( temp.equals( "authentication" ) ||
						 temp.equals( "all" ) ||
						 temp.equals( "authorization" ) ||
						 temp.equals( "runtime" ) ||
						 temp.equals( "audit_management" ) ||
						 temp.equals( "configuration_management" ) ||
						 temp.equals( "resource_management" ) ||
						 temp.equals( "key_management" )||
						 temp.equals( "authorization_terminate" )||
						 temp.equals( "multimaster_management" )))
				{
					if( temp.equals( "none" ) )
					{
						if( count > 1 )
						{
							throw new KLMConfigException("CTGKM3076E", new Object[]{eventTypes});
						}
						else
							;
					}
					else
						throw new KLMConfigException("CTGKM3076E", new Object[]{temp});
				}
			}
		}
		else
		{
			if( !( eventTypes.equals( "authentication" ) ||
						 eventTypes.equals( "all" ) ||
						 eventTypes.equals( "authorization" ) ||
						 eventTypes.equals( "runtime" ) ||
						 eventTypes.equals( "audit_management" ) ||
						 eventTypes.equals( "configuration_management" ) ||
						 eventTypes.equals( "resource_management" ) ||
						 eventTypes.equals( "key_management" ) ||
						 eventTypes.equals( "none" )||
						 eventTypes.equals( "authorization_terminate" ) ||
						 eventTypes.equals( "multimaster_management" )))
			{
				throw new KLMConfigException("CTGKM3076E", new Object[]{eventTypes});
			}
		}
	}

	/**
	 * Loads the class by name with Class.forName and creates it with its no-argument constructor,
	 * so the handler's constructor runs during validation. A class that is not found gives
	 * CTGKM3073E, a failed instantiation gives CTGKM3074E, and an object that is not a
	 * SecurityEventHandlerSpi gives CTGKM3075E.
	 */
	private void validateAuditClass( String className ) throws KLMConfigException
	{
		Class classObj = null;
		try
		{
			classObj = Class.forName( className );
		}
		catch( ClassNotFoundException ex )
		{
			throw new KLMConfigException("CTGKM3073E", new Object[]{className});
		}
		Object obj = null;
		try
		{
			obj = classObj.newInstance();
		}
		catch( InstantiationException ex )
		{
			throw new KLMConfigException("CTGKM3074E", new Object[]{className});
		}
		catch( IllegalAccessException ex )
		{
			throw new KLMConfigException("CTGKM3074E", new Object[]{className});
		}
		if( obj instanceof SecurityEventHandlerSpi )
		{
			// valid audit handler class
		}
		else
		{
			throw new KLMConfigException("CTGKM3075E", new Object[]{className});
		}

	}

	/**
	 * Checks that a file name can be written below TKLMUtil.TKLM_ROOT. A leading '/' is removed so
	 * the name is always taken relative to that root: "/logs/audit.log" becomes
	 * ROOT/logs/audit.log. Missing directories under the root are created. A file that does not
	 * yet exist is created and deleted again to prove it can be made, and an existing path must
	 * not be a directory. Failures raise CTGKM3068E with a path, or CTGKM3069E for anything
	 * unexpected.
	 */
	private void validateFileName( String fileName ) throws KLMConfigException
	{
		debug.entry("klmapi", "ConfigUpdateEntry", "validateFileName");
		try
		{
			if( fileName.indexOf( "/" ) == 0 )
			{
				fileName = fileName.substring( 1 );
				debug.trace("klmapi", "ConfigUpdateEntry", "validateFileName", "audit fileName=" + fileName);
			}
			File file = new File( fileName );
			if( !file.exists() )
			{
				debug.trace("klmapi", "ConfigUpdateEntry", "validateFileName", "file does not exist" + fileName);
				// This parent is resolved against the process working directory, not against the
				// root, and is created there when absent.
				File parent = file.getParentFile();
				if( parent != null && !parent.exists() )
				{
					debug.trace("klmapi", "ConfigUpdateEntry", "validateFileName", "parent does not exist " + parent);
					parent.mkdirs();
				}
			}

			String directory = file.getParent();
			fileName = file.getName();
			File dir = null;
			if( directory != null )
			{
				directory = TKLMUtil.TKLM_ROOT +"/" + directory;
				dir = new File( directory );
				if( !dir.exists() )
				{
					if( !dir.mkdirs() )
						throw new KLMException("CTGKM3067E", new Object[]{dir});
				}
			}
			else
			{
				directory = TKLMUtil.TKLM_ROOT;
				dir = new File(directory);
			}
			File file2 = new File( dir, fileName );
			boolean created = false;
			if( !file2.exists() )
			{
				try
				{
					created = file2.createNewFile();
				}
				catch( Exception ex )
				{
					debug.trace("klmapi", "ConfigUpdateEntry", "validateFileName", ex);
					throw new KLMConfigException("CTGKM3068E", new Object[]{file.getAbsolutePath()});
				}
				if( !created )
				{
					throw new KLMConfigException("CTGKM3068E", new Object[]{file.getAbsolutePath()});
				}
				else
				{
					// The probe file is removed at once; the delete result is only traced.
					boolean deleted = file2.delete();
					debug.trace("klmapi", "ConfigUpdateEntry", "validateFileName", "delete the file?"+deleted);
				}
			}
			else
			{
				if( file2.isDirectory() )
				{
					debug.trace("klmapi", "ConfigUpdateEntry", "validateFileName", "config file should not be a directory.");
					throw new KLMConfigException("CTGKM3068E", new Object[]{file2.getAbsolutePath()});
				}
			}
		}
		catch( KLMConfigException ex )
		{
			debug.trace("klmapi", "ConfigUpdateEntry", "validateFileName", ex);
			throw ex;
		}
		catch( Exception ex )
		{
			debug.trace("klmapi", "ConfigUpdateEntry", "validateFileName", ex);
			throw new KLMConfigException("CTGKM3069E");
		}
		debug.exit("klmapi", "ConfigUpdateEntry", "validateFileName");
	}

	/**
	 * Validates a certificate alias for a keystore property. The alias must name a certificate in
	 * the keystore set by config.keystore.name, usable by the given device type or marked
	 * CONFLICTED, and not past its deactivation date. A missing keystore name gives CTGKM3071E.
	 * Search errors are traced and treated as not found, which gives CTGKM0567E. A wrong device
	 * type gives CTGKM3072E and an expired certificate CTGKM3098E.
	 */
	private void validateCert( String alias, int deviceType ) throws KLMConfigException
	{
		String keystoreName = null;
		CertificateOperationServiceImpl certService = null;
		try
		{
			certService = new CertificateOperationServiceImpl();
			keystoreName = (String) getAttributeValue( "config.keystore.name" );
		}
		catch(KLMException ex )
		{
			debug.trace("klmapi", "ConfigServiceImpl", "validateCert", ex);
		}
		// If the service constructor threw, keystoreName was never set either, so this check also
		// stops the method before certService is used.
		if( keystoreName == null )
			throw new KLMConfigException("CTGKM3071E");
		KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName( keystoreName );
		KLMCertificate cert = null;
		try
		{
			cert = certService.searchCertificate( alias, keyStore );
		}
		catch( KLMException ex )
		{
			debug.trace("klmapi", "ConfigServiceImpl", "validateCert", ex);

		}
		if( cert == null )
			throw new KLMConfigException("CTGKM0567E", new Object[]{alias});
		if( cert.getDeviceType() != KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal() && 
				cert.getDeviceType() != deviceType )
		{
			throw new KLMConfigException("CTGKM3072E");
		}

		if( cert.getDeactivationDate().before( new Date() ) )
		{
			throw new KLMConfigException("CTGKM3098E");
		}
	}	

	/**
	 * Checks a device-type attribute value before it is stored; attribute names other than those
	 * below pass unchecked. For symmetricKeySet, the value must name a key group or a key alias of
	 * this device type, and a group must hold at least one key, at least one of them not
	 * compromised. For drive.default.alias1 and drive.default.alias2, the value must be the alias
	 * of a certificate usable by the device type and not compromised.
	 */
	private void validateProperties(int devType, String attrName,
			String attrValue) throws KLMException {
		if (attrName.equalsIgnoreCase("symmetricKeySet")) {
			KLMGroup testGroup = new KLMGroup();
			
			testGroup.setGroupName(attrValue);
			KLMGroup outGroup = null;
            Collection tempGroup = APIUtil.getDataStore().searchGroups(testGroup,
					true);

			if (tempGroup != null && !tempGroup.isEmpty()) {
				Iterator devIter = tempGroup.iterator();
				outGroup = (KLMGroup) devIter.next();
			}

			KLMKey testKey = new KLMKey();
			testKey.setAlias(attrValue);
			testKey.setDeviceType(devType);
			Collection testOutKey = APIUtil.getDataStore().searchKeysMeta(testKey);

			// If neither a group nor a key has that name, CTGKM1107E is raised. When both exist,
			// both must match the device type.
			if (outGroup == null && testOutKey.isEmpty()) 
			{
				throw new KLMException("CTGKM1107E", new Object[]{attrName,attrValue});
			}
			if (outGroup != null && outGroup.getDeviceType() != devType) 
			{
				throw new KLMException("CTGKM1108E",new Object[]{attrName, attrValue});
			}
			
			if (!testOutKey.isEmpty()) {
				Iterator keyIter = testOutKey.iterator();
				// Only the first key returned is compared; the search template already carries the
				// device type.
				KLMKey firstKey = (KLMKey) keyIter.next();

				if (firstKey.getDeviceType() != devType) 
				{
					throw new KLMException("CTGKM1109E",new Object[]{attrName, attrValue});
				}
			}

			if (outGroup != null) 
			{
				String grpUUID = outGroup.getUuid();
				debug.trace("klmapi", "ConfigServiceImpl", "validateProperties", "group uuid is "+grpUUID);
				// Key count and key state are checked only for a group; a plain key alias skips
				// them.
				int keyNumber = APIUtil.getDataStore().getKeyCountInGroup(grpUUID, null);
				if(keyNumber<1)
				{
					debug.trace("klmapi", "ConfigServiceImpl", "validateProperties", "no keys in key group, error:CTGKM1137E");
					throw new KLMException("CTGKM1137E");
				}

				Boolean isOneKeyInNonCompromisedSate = 
					APIUtil.getDataStore().isOneKeyInNonCompromisedState(grpUUID, keyNumber);
				if (isOneKeyInNonCompromisedSate == false)
				throw new KLMException("CTGKM1301E", new Object[] {attrValue });
			}
		}
		// only the Default Alias1 and Default Alias2
		else if (attrName.equalsIgnoreCase("drive.default.alias1")
				|| attrName.equalsIgnoreCase("drive.default.alias2")) {
			KLMCertificate testCert = new KLMCertificate();
			debug.trace("klmapi", CLASS_NAME, "validateProperties", "Alias name: " + attrValue);
			testCert.setAlias(attrValue);
			
			debug.trace("klmapi", CLASS_NAME, "validateProperties", "Device Type name: " 
					+ devType);
			testCert.setDeviceType( devType );
			
			List<Integer> deviceInputTypeList = testCert.getDeviceTypes();
			if( deviceInputTypeList != null )
			{	
				// The template's device type list is converted via APIUtil before searching, and
				// left alone when the template has none.
				deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
				testCert.setDeviceTypes( deviceInputTypeList );
			}
			
			Collection testOutCert = APIUtil.getDataStore().searchCertificatesMeta(
					testCert);
			if (testOutCert.isEmpty()) 
			{
				throw new KLMException("CTGKM1110E", new Object[]{attrValue});
			}
			if (!testOutCert.isEmpty()) 
			{
				Iterator keyIter = testOutCert.iterator();
				KLMCertificate firstCert = (KLMCertificate) keyIter.next();
					
				// UNKNOWN or CONFLICTED certificates pass for any device type; any other device
				// type must equal devType, else CTGKM1111E.
				if (firstCert.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() && 
					firstCert.getDeviceType() != KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal() && 
					firstCert.getDeviceType() != devType)
				{
					throw new KLMException("CTGKM1111E",new Object[]{attrName, attrValue});
				}
				// a compromised certificate cannot be used
				if (firstCert.getState() == KeyState.COMPROMISED  ||  firstCert.getState() == KeyState.DESTROYED_COMPROMISED)
				{
					throw new KLMException("CTGKM0933E",new Object[]{attrValue});
				}
				//check if the cert is not under current time range, give exception
				
				String certValidateStr = (String)getAttributeValue(CERTVALIDATE);
				// Only a case-insensitive "true" for cert.valiDATE turns on the activation window
				// check. With it on, a certificate before its activation or after its deactivation
				// gives CTGKM1145E.
				boolean validate = "true".equalsIgnoreCase(certValidateStr);				
				if( (new Date().after(firstCert.getDeactivationDate()) || 
					 new Date().before(firstCert.getActivationDate())) && validate )
				{
					throw new KLMException("CTGKM1145E");
				}
				
				// An UNKNOWN certificate is claimed for this device type and saved, so later
				// checks see it as bound to that device type.
				if (firstCert.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) 
				{
					KLMDeviceType klmDeviceType = dataStore.lookupDeviceType(devType);
					firstCert.setDeviceType(klmDeviceType.getInstanceId());
					APIUtil.updateCertificate(firstCert.getUUID(), firstCert);
				}
			}
		}
	}
	
	/**
	 * Reads the whole stream into memory in 1000-byte chunks and closes it. It then decrypts the
	 * bytes with AES, using key bytes decoded from the embedded Base64 constant and the provider
	 * named by Crypto.getStaticProviderName. The bare name "AES" leaves mode and padding to the
	 * provider's defaults, so the file has to be encrypted with those same settings. Each stage
	 * has its own message: CTGKM1921E for decoding, 1922E for reading, 1923E for a bad key, 1924E
	 * for other cipher setup, and 1925E for decryption.
	 */
	private byte[] parseLicenseFile(InputStream is) throws KLMException
	{

		debug.entry("klmapi", CLASS_NAME, "parseLicenseFile");

	  String dataString = "KWXbHIgttrppSza0bBDoYQ==";
		BASE64Decoder decoder = new BASE64Decoder();
		byte data[] = null;
		try{
			data = decoder.decodeBuffer(dataString);
		}
		catch(IOException ex)
		{
			debug.trace("klmapi", CLASS_NAME, "parseLicenseFile", ex);
			throw new KLMException("CTGKM1921E");
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte buffer[] = new byte[1000];
		int n;
		byte ciphertext[] = null;
		try {
			while (( n = is.read(buffer, 0, buffer.length) ) != -1)
				bos.write(buffer, 0, n);
			ciphertext = bos.toByteArray();
		} catch (IOException ex) {
			debug.trace("klmapi", CLASS_NAME, "parseLicenseFile", ex);
			throw new KLMException("CTGKM1922E");
		}
		try
		{
			// Close errors are only traced; the ciphertext is already in memory.
			is.close();
			bos.close();
		}
		catch (IOException ex) 
		{
			debug.trace("klmapi", CLASS_NAME, "parseLicenseFile", ex);
		}
		// decrypt it
		SecretKeySpec skey = new SecretKeySpec( data, "AES" );
		
		Cipher cipher = null;
		try
		{
			cipher = Cipher.getInstance( "AES", Crypto.getStaticProviderName() );
			cipher.init( Cipher.DECRYPT_MODE, skey );
		}
		catch (InvalidKeyException ex) 
		{
			debug.trace("klmapi", CLASS_NAME, "parseLicenseFile", ex);
			throw new KLMException("CTGKM1923E");
		}
		catch (Exception ex)
		{
			debug.trace("klmapi", CLASS_NAME, "parseLicenseFile", ex);
			throw new KLMException("CTGKM1924E");
		}
		byte ptex[] = null;
		try
		{
			ptex = cipher.doFinal( ciphertext );
		}
		catch( Exception ex )
		{
			debug.trace("klmapi", CLASS_NAME, "parseLicenseFile", ex);
			throw new KLMException("CTGKM1925E");
		}
		
		debug.exit("klmapi", CLASS_NAME, "parseLicenseFile");
		return ptex;

	}
	
	/**
	 * Parses the decrypted license text, read line by line in the platform default charset, as
	 * NAME=value pairs. Names are upper-cased, so "type=DT1" sets TYPE, and a later line with the
	 * same name replaces an earlier one. A line without both parts, such as a blank line, raises
	 * CTGKM1926E. TYPE, TIMESTAMP and LICENSE are required, each with its own missing-field
	 * message. For example, TYPE=DT1, TIMESTAMP=1000 and LICENSE=25 produce group DT1 if licensing
	 * counts it, a creation time 1000 ms into the epoch, and 25 licenses.
	 */
	private KLMLicenseInfo getLicenseInfo( byte[] licenseData ) throws KLMException
	{
		debug.entry("klmapi", CLASS_NAME, "getLicenseInfo");
		ByteArrayInputStream bis = new ByteArrayInputStream(licenseData);
		InputStreamReader isr = new InputStreamReader(bis);
		BufferedReader br = new BufferedReader(isr);
		HashMap licContent = new HashMap();
		KLMLicenseInfo licenseInfo = new KLMLicenseInfo();
		String aLine;
		try
		{
			while( (aLine = br.readLine() ) != null )
			{
				// StringTokenizer splits on every '=', and only the first two tokens are used, so
				// "LICENSE=5=x" yields 5.
				StringTokenizer st = new StringTokenizer( aLine, "=" );
				try {
					String key = (String) st.nextElement();
					String value = (String) st.nextElement();
					licContent.put(key.toUpperCase(), value);
				} catch ( NoSuchElementException ex ) {
					debug.trace("klmapi", CLASS_NAME, "getLicenseInfo", ex);
					throw new KLMException("CTGKM1926E");
				}
			}
		}
		catch(IOException ex)
		{
			debug.trace("klmapi", CLASS_NAME, "getLicenseInfo", ex);
			throw new KLMException("CTGKM1926E");
		}
		String value = null;
		value = (String) licContent.get("TYPE");
		if( value == null )
		{
			throw new KLMException("CTGKM1927E");
		}
		// validateLicenseGroup checks that TYPE names an existing device type that licensing
		// counts.
		KLMDeviceType deviceType = validateLicenseGroup( value );
		licenseInfo.setDeviceGroupInt( deviceType.getInstanceId() );
		licenseInfo.setDeviceGroupName( deviceType.getName() );
		
		value = (String) licContent.get("TIMESTAMP");
		if( value == null )
		{
			throw new KLMException("CTGKM1928E");
		}
		Long time = null;
		try
		{
			// TIMESTAMP is a decimal long of milliseconds since the epoch. Surrounding spaces are
			// not trimmed, so " 1000" fails with CTGKM1929E.
			time = new Long( value );
		}
		catch( NumberFormatException ex )
		{
			debug.trace("klmapi", CLASS_NAME, "getLicenseInfo", ex);
			throw new KLMException("CTGKM1929E", new Object[]{value});
		}
		Date date = new Date( time.longValue() );
		licenseInfo.setCreationTime( date );
		
		value = (String) licContent.get("LICENSE");
		if ( value == null )
		{
			throw new KLMException("CTGKM1930E");
		}
		try
		{
			// The count must parse as an int, so " 25" or "25.0" gives CTGKM1931E.
			Integer count = new Integer( value );
			licenseInfo.setNumberOfLicenses( count );
		}
		catch( NumberFormatException ex )
		{
			debug.trace("klmapi", CLASS_NAME, "getLicenseInfo", ex);
			throw new KLMException("CTGKM1931E", new Object[]{value});
		}
		debug.exit("klmapi", CLASS_NAME, "getLicenseInfo");
		return licenseInfo;
	}
	
	/**
	 * Upper-cases the group name to look up its device type (CTGKM3020E if there is none). The
	 * name must then appear, in any case, in the list of license-counted device types from
	 * OEMVendorProperties. A null list gives CTGKM1932E and a name not in the list gives
	 * CTGKM1933E.
	 */
	private KLMDeviceType validateLicenseGroup( String deviceGroup ) throws KLMException
	{
		debug.entry("klmapi", CLASS_NAME, "validateLicenseGroup");
		KLMDeviceType deviceType = null;
		deviceType = dataStore.lookupDeviceType(deviceGroup.toUpperCase()); 
		if( deviceType == null )
		{
			throw new KLMException("CTGKM3020E", new Object[]{deviceGroup});
		}
		String[] deviceGroups = OEMVendorProperties.getLicenseCountDeviceTypes();
		if(deviceGroups==null)
			throw new KLMException("CTGKM1932E");
		for( int i=0; i<deviceGroups.length; i++)
		{
			if(deviceGroup.equalsIgnoreCase(deviceGroups[i]))
			{
				return deviceType;
			}
		}
		debug.exit("klmapi", CLASS_NAME, "validateLicenseGroup");
		throw new KLMException("CTGKM1933E", new Object[]{deviceGroup});
	}
	
	/**
	 * Lists the pending client certificates that pass their own isValid test. Access is checked as
	 * Config permission on the SSLClient device type returned by APIUtil.validateCertUsage.
	 */
	public Collection<KLMClientCertificate> listPendingClientCertificates(KLMUserSession user, String deviceGroup)
	                                         throws KLMException
	{
		//check the device check has privilege
		KLMDeviceType dType = APIUtil.validateCertUsage( KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName() );
		KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
		authService.checkPermission(user, KLMOperation.Config, dtypeObj);

		Collection<KLMClientCertificate> pendingList = null;
		KLMClientCertificate klmNewCertTemplate = new KLMClientCertificate();
		
		try
		{
			debug.trace("klmapi", CLASS_NAME, "listPendingClientCertificates", "listPendingClientCertificates");
			klmNewCertTemplate.setClientPending(true);
			pendingList = dataStore.searchClientCertificatesMeta(klmNewCertTemplate);
			debug.trace("klmapi", CLASS_NAME, "listPendingClientCertificates", "listPendingClientCertificates : pendingList = "+pendingList.size());

			List<KLMClientCertificate> nonExpiredPendingCerts = new ArrayList<KLMClientCertificate>();
			// The store returns every pending certificate; invalid ones are dropped here rather
			// than in the query.
			for (KLMClientCertificate cert : pendingList)
			{
				if (cert.isValid())
				{
					nonExpiredPendingCerts.add(cert);
				}
			}
			debug.trace("klmapi", CLASS_NAME, "listPendingClientCertificates", "listPendingClientCertificates : allowedCerts = "+nonExpiredPendingCerts.size());

			return nonExpiredPendingCerts;
		}
		catch (KLMException e) 
		{
			debug.trace("klmapi", CLASS_NAME, "listPendingClientCertificates", e);
			throw e;
		}
	}
	
	/**
	 * Paged form of the pending-certificate listing: offset, count, sort column, filters and the
	 * count request go straight to the store. Validity filtering runs on the page the store
	 * returns, so a page can hold fewer than count entries.
	 */
	public Collection<KLMClientCertificate> listPendingClientCertificates(KLMUserSession user, String deviceGroup,
																			int offset, int count, String sortCol, 
																			java.util.Map<String, String> filters,
																			boolean needCount, CountHolder cntHolder)
                                           throws KLMException
	{
    String METHOD_NAME = "listPendingClientCertificates";
		debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME, new Object[]{deviceGroup, offset, 
              count, sortCol, filters});

		//check the device check has privilege
		KLMDeviceType dType = APIUtil.validateCertUsage( KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName() );
		KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
		authService.checkPermission(user, KLMOperation.Config, dtypeObj);

		Collection<KLMClientCertificate> pendingList = null;
		KLMClientCertificate klmNewCertTemplate = new KLMClientCertificate();
		
		try
		{
			klmNewCertTemplate.setClientPending(true);
			debug.serviceExit("server", CLASS_NAME, "getPendingClientCerts");

			pendingList = dataStore.searchClientCertificatesMeta(klmNewCertTemplate, offset, 
                                                                                                            count, sortCol, 
                                                                                                            filters, needCount, 
                                                                                                            cntHolder);

			List<KLMClientCertificate> nonExpiredPendingCerts = new ArrayList<KLMClientCertificate>();
			for (KLMClientCertificate cert : pendingList)
			{
				if (cert.isValid())
				{
					nonExpiredPendingCerts.add(cert);
				}
			}

			return nonExpiredPendingCerts;
		}
		catch (KLMException e) 
		{
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
			debug.serviceExit("server", CLASS_NAME, METHOD_NAME);
			throw e;
		}
	}

	
	/**
	 * Accepts for the SSLClient device type by passing a null deviceType.
	 */
	public void acceptPendingClientCert(KLMUserSession user, String certUUID, String certAlias)
	                                        throws KLMException
  {
    acceptPendingClientCert(user, certUUID, certAlias, null);
  }
  
  /**
   * Turns a pending client certificate into a trusted one under the given alias and records its
   * public key. The device type, SSLClient when none is given, is checked by
   * APIUtil.validateCertUsage and is the resource for the Config permission check. Under
   * backupRestoreReadLock and keyCertWriteLock, it refuses an alias already in use (CTGKM2306E),
   * an unknown or non-pending uuid (CTGKM2307E) and an expired certificate (CTGKM2314E). It then
   * updates the certificate metadata and creates a PUBLIC_KEY entry through the KMIP data store.
   * Every KLMException is audited and rethrown, and the locks are released in the finally.
   */
  public void acceptPendingClientCert(KLMUserSession user, String certUUID, String certAlias, String deviceType)
                                          throws KLMException
  {
    KLMDeviceType dType;
    if (deviceType != null)
    {
      dType = APIUtil.validateCertUsage(deviceType);
    }
    else
    {
      dType = APIUtil.validateCertUsage(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
    }
    KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
    authService.checkPermission(user, KLMOperation.Config, dtypeObj);
   
    // Alias and uuid are checked only after the permission check, and before any lock is taken.
    if (certAlias == null)
    	throw new KLMException("CTGKM2304E", new Object[] { certAlias });
    if (certUUID == null)
    	throw new KLMException("CTGKM2305E", new Object[] { certUUID });
    
    Collection<KLMClientCertificate> pendingList = null;
    KLMClientCertificate klmNewCertTemplate = new KLMClientCertificate();
    X509Certificate cert = null; 
    boolean found = false;
    
	debug.trace("KLMLOCKS", CLASS_NAME, "generateSelfSignedCertificate", "acquire locks");
	KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock});
	try {
	    debug.trace("klmapi", CLASS_NAME, "acceptPendingClientCert", "acceptPendingClientCert");
	    DataStoreLocal dataStore = APIUtil.getDataStore();
	    KLMCertificate testCert = new KLMCertificate();
	    testCert.setAlias(certAlias);
	    
	    // Checking if certificate already exists in an imported key store.
	    Collection<KLMCertificate> testCertList = dataStore.searchCertificatesMeta(testCert);
	    if  (testCertList != null && !testCertList.isEmpty())
	    {
	      // Certificate with the alias name already exists.
	      throw new KLMException("CTGKM2306E", new Object[] { certAlias });
	    }
	    
	    // Checking if it is a pending client certificate.
		klmNewCertTemplate.setClientPending(true);
		klmNewCertTemplate.setUUID(certUUID);
	    // The search is filtered by both the pending flag and the uuid.
	    pendingList = dataStore.searchClientCertificatesMeta(klmNewCertTemplate);
	    if ( pendingList == null || pendingList.isEmpty() )
	    {
	    	throw new KLMException("CTGKM2307E",  new Object[] { certUUID });
	    }
	    
	    Iterator pendingIter = pendingList.iterator();
	    while( pendingIter.hasNext() )
	    {
	    	KLMClientCertificate licenseIn = (KLMClientCertificate) pendingIter.next();
	    	// Only entries whose uuid matches ignoring case are accepted; there is normally just
	    	// the one the search returned.
	    	if ( licenseIn.getUUID().equalsIgnoreCase(certUUID) )
	    	{
	    		found = true;
	    		if(licenseIn.getDeactivationDate().before(new Date()))
	    			throw new KLMConfigException("CTGKM2314E");
	        	cert = licenseIn.getCertificate();
				debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "X509Cert:" + cert.toString());
	    		((KLMCertificate)licenseIn).setCertificateMaterial(cert);
	    		
	    		// update the pending certificate
				KLMKeyStore keyStore = null;
				// The keystore comes from the pending certificate itself, not from configuration;
				// an unknown uuid gives CTGKM0518E.
				String uuid = licenseIn.getKeyStoreUuid();
				
				try
				{
					keyStore = APIUtil.getDataStore().lookupKeyStore(uuid);
				} 
				catch (KLMException ex)
				{
					debug.trace("klmapi", CLASS_NAME, "acceptPendingClientCert", ex);
					throw ex;
				}
				
				if (keyStore == null)
				{
					throw new KLMException("CTGKM0518E");
				}
				// The pending certificate's stored version travels with the update template.
				klmNewCertTemplate.setVersion(licenseIn.getVersion());
				try 
				{
					DataStoreLocal store = APIUtil.getDataStore();
	
				    // Note: this no-op is used to test
				    // that key store access succeeds. We
				    // do not need the cert or info
				    // retrieved here.
					store.lookupCertificateByAlias(certAlias, keyStore.getKeyStoreName());
					// This second lookup goes through this instance's data store, and its result
					// only decides which trace line is written.
					if (this.dataStore.lookupCertificateByAlias(certAlias, keyStore.getKeyStoreName()) != null)
					{
						debug.trace("klmapi", CLASS_NAME, "acceptPendingClientCert", "Keystore contains alias:" + certAlias);
					}
					else
					{
						debug.trace("klmapi", CLASS_NAME, "acceptPendingClientCert", "Keystore does not contain alias:" + certAlias);
					}
					KLMCertificate inCert = new KLMCertificate();
					inCert.setAlias(certAlias);
					inCert.setCertificateMaterial(cert);
	
				} 
				catch (KLMException ex) {
					debug.trace("klmapi", CLASS_NAME, "acceptPendingClientCert", ex);
					String storeName = keyStore.getKeyStoreLocation();
					if (storeName == null) {
						storeName = keyStore.getKeyStoreName();
					}
					auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + certAlias, ex);
					throw ex;
				}
				catch (Exception ex) {
					debug.trace("klmapi", CLASS_NAME, "acceptPendingClientCert", ex);
					String storeName = keyStore.getKeyStoreLocation();
					if (storeName == null) {
						storeName = keyStore.getKeyStoreName();
					}
					auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + certAlias, ex);
					throw new KLMException(ex);
				} 
				klmNewCertTemplate.setTrusted(KLMCertificate.TRUSTED);
				klmNewCertTemplate.setClientPending(false);
				klmNewCertTemplate.setAlias(certAlias);
				// With no device type argument, the certificate keeps its pending device type;
				// otherwise it takes the validated one. The public key entry below follows the
				// same rule.
				if (deviceType == null)
				  klmNewCertTemplate.setDeviceType(licenseIn.getDeviceType());
				else
				  klmNewCertTemplate.setDeviceType(dType.getInstanceId());
				
				TemplateService templateService = ServiceFactory.getTemplateService();
				Crypto crypto = new Crypto( keyStore );
		
				
				//get KLMKeyTemplate for KLM_KEY_METADATA_DEFAULTS
				KLMKeyTemplate keyTemplate = null;
				keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
				Date currentDate = new Date();
				// The key's dates come from the KLM_KEY_METADATA_DEFAULTS template, the current
				// time, and the certificate's notBefore and notAfter.
				KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate( keyTemplate, currentDate, cert.getNotBefore(), cert.getNotAfter() );
				klmPubKey.setAlias( certAlias );
				//set keyStoreUuid+Name for klmPubKey
				klmPubKey.setKeyStoreUuid(keyStore.getKeyStoreUuid());
				klmPubKey.setKeyStoreName(keyStore.getKeyStoreName());
				if (deviceType == null)
				  klmPubKey.setDeviceType(licenseIn.getDeviceType());
				else
				  klmPubKey.setDeviceType(dType.getInstanceId());
				// The hash computed by Crypto over the public key is stored with the key entry.
				klmPubKey.setHashValue( crypto.calculateHashValue( cert.getPublicKey() ) );
				klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
				String tempAlg = cert.getPublicKey().getAlgorithm() ;
				klmPubKey.setAlgorithm( tempAlg);
				PublicKey pubKey = cert.getPublicKey();
				// Key length: RSA uses the modulus bit length, so a 2048-bit modulus gives 2048.
				// DSA uses the bit length of the public value y, which falls below the parameter
				// size when y has leading zero bits. EC uses the curve's field size, 256 for a
				// P-256 key. Other key types leave the length unset.
				if( pubKey instanceof RSAKey)
				{
					BigInteger bits = ((RSAKey)pubKey).getModulus();
					int bitLen = bits.bitLength();
					debug.trace("klmapi", CLASS_NAME, "acceptPendingClientCert", "Is RSA public key, bit len="+bitLen);
					klmPubKey.setLength( bitLen );
				}else if (pubKey instanceof DSAKey){
					BigInteger bits = ((DSAPublicKey)pubKey).getY();
					int bitLen = bits.bitLength();
					debug.trace("klmapi", CLASS_NAME, "acceptPendingClientCert", "Is DSA public key, bit len="+bitLen);
					klmPubKey.setLength( bitLen );
				}else if (pubKey instanceof ECPublicKey){
					int keysize = ((ECPublicKey)pubKey).getParams().getCurve().getField().getFieldSize();
					debug.trace("klmapi", CLASS_NAME, "acceptPendingClientCert", "Is EC public key, bit len="+keysize);
					klmPubKey.setLength( keysize );
				}
				try {
					debug.trace("klmapi", CLASS_NAME, "acceptPendingClientCert", "klmcert (incomplete) =" + klmNewCertTemplate.getAlias());
					// The certificate metadata is written before the key is created, so if
					// createKey fails, the exception propagates after the certificate is already
					// marked trusted and not pending.
					APIUtil.getDataStore().updateCertificateMeta(certUUID, klmNewCertTemplate);
					
					// create the public key entry
					klmPubKey.setKeyMaterial(pubKey);
					// The key material is the certificate's public key, and creation goes through
					// the KMIP data store rather than dataStore.
					APIUtil.getKMIPDataStore().createKey(klmPubKey);
					
					auditSuccess("modifyCertificateMetaData", certAlias);
				} catch (KLMException e) {
					debug.trace("klmapi", CLASS_NAME, "acceptPendingClientCert", e);
					throw e;
				}
	    	}
		}
	    if ( found == false )
	    {
        	throw new KLMException("CTGKM2307E",  new Object[] { certUUID });
	    }	
	}
	catch (KLMException e) 
	{
		// Failures here are audited with the action "delete" and the class name as the method.
		auditFailure("delete", CLASS_NAME, e);
		debug.trace("klmapi", CLASS_NAME, "listPendingClientCertificates", e);
		throw e;
	}
	finally{
		debug.serviceExit("klmapi", CLASS_NAME, "listPendingClientCertificates");
		KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock });
	}
    
  }
	
	/**
	 * Deletes the metadata of a pending client certificate by uuid, after the SSLClient usage
	 * check and Config permission. It runs under backupRestoreReadLock and keyCertWriteLock. A
	 * null uuid gives CTGKM2305E and no matching pending entry gives CTGKM2307E.
	 */
	public void rejectPendingClientCert(KLMUserSession user, String certUUID)
	                                        throws KLMException
	{
		//check the device check has privilege
		KLMDeviceType dType = APIUtil.validateCertUsage( KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName() );
		KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
		authService.checkPermission(user, KLMOperation.Config, dtypeObj);
		
		debug.trace("klmapi", CLASS_NAME, "rejectPendingClientCert", "Cert UUID:" + certUUID);
		        
	    if (certUUID == null)
	    {
	      debug.trace("klmapi", CLASS_NAME, "rejectPendingClientCert", "certUUID is null");
	      throw new KLMException("CTGKM2305E", new Object[] { });
	    }
	    Collection<KLMClientCertificate> pendingList = null;
	    KLMClientCertificate klmNewCertTemplate = new KLMClientCertificate();
	    boolean found = false;

		debug.trace("KLMLOCKS", CLASS_NAME, "generateSelfSignedCertificate", "acquire locks");
		KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock});
		try
		{
	        DataStoreLocal dataStore = APIUtil.getDataStore();
			klmNewCertTemplate.setClientPending(true);
			klmNewCertTemplate.setUUID(certUUID);
	      pendingList = dataStore.searchClientCertificatesMeta(klmNewCertTemplate);
	      if ( pendingList == null || pendingList.isEmpty() )
	      {
	    	  throw new KLMException("CTGKM2307E",  new Object[] { certUUID });
	      }
	    
		    Iterator pendingIter = pendingList.iterator();
		    while( pendingIter.hasNext() )
		    {
		    	KLMClientCertificate licenseIn = (KLMClientCertificate) pendingIter.next();
		    	if ( licenseIn.getUUID().equalsIgnoreCase(certUUID) )
		    	{
		    		found = true;
		    		// The delete runs inside the loop, so every entry whose uuid matches ignoring
		    		// case is removed and audited.
		    		dataStore.deleteCertificateMeta(certUUID);
		    		auditSuccess("deleteCertificateMetaData", certUUID);
		    	}
			}
		    if ( found == false )
		    {
	        	throw new KLMException("CTGKM2307E",  new Object[] { certUUID });
		    }	
		}
	    catch (KLMException e) 
	    {
	    	auditFailure("delete", CLASS_NAME, e);
	    	debug.trace("klmapi", CLASS_NAME, "rejectPendingClientCert", e);
	    	throw e;
	    }
		finally{
			debug.serviceExit("klmapi", CLASS_NAME, "listPendingClientCertificates");
			KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock });
		}
	    
	}
	
	/**
	 * Returns the X509 certificate of a pending client certificate by uuid, under the same
	 * SSLClient usage check and Config permission, but without locks. If several returned entries
	 * match ignoring case, the last one wins; no match gives CTGKM2307E.
	 */
	public X509Certificate fetchClientX509Cert(KLMUserSession user, String certUUID) throws KLMException
	{
		//check the device check has privilege
		KLMDeviceType dType = APIUtil.validateCertUsage( KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName() );
		KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
		authService.checkPermission(user, KLMOperation.Config, dtypeObj);
		
		debug.trace("klmapi", CLASS_NAME, "fetchClientX509Cert", "Cert UUID:" + certUUID);
		        
	    if (certUUID == null)
	    {
	      debug.trace("klmapi", CLASS_NAME, "fetchClientX509Cert", "certUUID is null");
	      throw new KLMException("CTGKM2305E", new Object[] { });
	    }
	    Collection<KLMClientCertificate> pendingList = null;
	    KLMClientCertificate klmNewCertTemplate = new KLMClientCertificate();
	    X509Certificate  theCert = null;
	    boolean found = false;
	    
	  	try
	  	{
			klmNewCertTemplate.setClientPending(true);
			klmNewCertTemplate.setUUID(certUUID);
	      pendingList = dataStore.searchClientCertificatesMeta(klmNewCertTemplate);
	      if ( pendingList == null || pendingList.isEmpty() )
	      {
	    	  throw new KLMException("CTGKM2307E",  new Object[] { certUUID });
	      }
	    
		    Iterator pendingIter = pendingList.iterator();
		    while( pendingIter.hasNext() )
		    {
		    	KLMClientCertificate licenseIn = (KLMClientCertificate) pendingIter.next();
		    	if ( licenseIn.getUUID().equalsIgnoreCase(certUUID) )
		    	{
		    		found = true;
		    		theCert = licenseIn.getCertificate();
		    	}
			}
		    if ( found == false )
		    {
	        	throw new KLMException("CTGKM2307E",  new Object[] { certUUID });
		    }	
		    
		    return theCert;
	  	}
	  	catch (KLMException e) 
	  	{
	  		auditFailure("retrieve", CLASS_NAME, e);
	  		debug.trace("klmapi", CLASS_NAME, "fetchClientX509Cert", e);
	  		throw e;
      }
	}
	
	/**
	 * The replication methods up to deleteReplicationConfigEntry(String) do no work. Getters
	 * return null, and merges, updates and deletes return false.
	 */
	public String getReplicationConfigDataLocation() throws KLMException
	{
		   return null;
	}

	public String listReplicationConfig(KLMUserSession user) throws KLMException
	{
		
		return null;
	}

	/**
	 * Returns false without reading the bytes; Replicationoverride below behaves the same.
	 */
	public boolean Replicationmerge(KLMUserSession user, byte[] otherReplicationConfig) throws KLMException
	{
		
		return false;
	}

	public boolean Replicationoverride(KLMUserSession user, byte[] otherReplicationConfig) throws KLMException
	{
		
		return false;
	}

	/**
	 * Returns false; neither update overload touches a store.
	 */
	public boolean updateReplicationConfig(KLMUserSession user, String attrTypes,
			Object attrValues, String deviceType) throws KLMException 
	{
		
		return false;
		
	}
	public boolean updateReplicationConfig(KLMUserSession user, int version,
			String attrTypes, Object attrValues, String deviceType)
			throws KLMException 
	{
		
		return false;
	}

	/**
	 * Returns null for every attribute and device type.
	 */
	public Object getReplicationConfigEntry(KLMUserSession user, String attrType,
			String deviceType) throws KLMException 
	{
		
		return null;
	}

	public Map<String, String> getReplicationConfigEntries(KLMUserSession user, String deviceType)
			throws KLMException 
	{
		
		return null;
	}

	public boolean deleteReplicationConfigEntry(KLMUserSession user, String attrType,
			String deviceType) throws KLMException 
	{
		
		return false;
	}

	public boolean deleteReplicationConfigEntry(KLMUserSession user, int versionNum,
			String attrType, String deviceType) throws KLMException
	{
		return false;
	}
    /**
     * Deletes a global property from the main ksConfig store by the same steps as
     * deleteConfigEntry(String). It maps absence or read errors to CTGKM0556E, deletes under the
     * config locks, and applies the same status mapping, returning true only for status 2.
     */
    public boolean deleteReplicationConfigEntry(String attrType) throws KLMConfigException {
        trace(Level.FINE, "deleteConfigEntry", attrType);
        Object result = null;
        try {
            result = getAttributeValue(attrType);
        } catch (Exception ex) {
            trace(Level.FINE, "deleteConfigEntry", "Error: \n" + ex.getMessage(), ex);
        }
        if (result == null) {
            KLMConfigException ex = new KLMConfigException("CTGKM0556E", new Object[] { attrType });
            auditFailure("delete", "deleteConfigEntry", ex);
            throw ex;
        }
        try {
            int status;
            if (ksConfig == null) {
                trace(Level.WARNING, "deleteConfigEntry", "KeyServerInterface not available, unable to delete " + attrType);
                status = KSCONFIG_STATUS_FAIL;
                
                KLMConfigException ex = new KLMConfigException("CTGKM0603E", new Object[] { attrType });
                auditFailure("delete", "deleteConfigEntry", ex);
                throw ex;
            } else {
                Properties props = new Properties();
                props.setProperty(attrType, "");
                debug.trace("KLMLOCKS", CLASS_NAME, "deleteConfigEntry", "acquire backupRestoreReadLock, configWriteLock locks");
                KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.configWriteLock});
                try {
                    status = ksConfig.deleteConfig(props);
                } finally {
                    debug.trace("KLMLOCKS", CLASS_NAME, "deleteConfigEntry", "release configWriteLock, backupRestoreReadLock locks");
                    KLMLock.unlock(new KLMLock[] { KLMLock.configWriteLock, KLMLock.backupRestoreReadLock });
                }
            }
            // Status 2 falls into case 0, so a delete that needs a restart is still audited as a
            // success.
            switch (status) {
            case KSCONFIG_STATUS_RESTART_APP:
                // restart needed
            // auditSuccess called also if restart needed
            case 0:
                String msg = pr2.getFormattedString("CTGKM3523I", new Object[]{attrType});
                auditSuccess("delete", msg);
                return status == KSCONFIG_STATUS_RESTART_APP;
            case KSCONFIG_STATUS_FAIL:
                KLMConfigException ex = new KLMConfigException("CTGKM0603E", new Object[] { attrType });
                auditFailure("delete", "deleteConfigEntry", ex);
                throw ex;
            case KSCONFIG_STATUS_NO_DELETE_DEFAULT_PROP:
                trace(Level.WARNING, "deleteConfigEntry", "Default property cannot be deleted: " + attrType);
                ex = new KLMConfigException("CTGKM0555E", new Object[] { attrType });
                auditFailure("delete", "deleteConfigEntry", ex);
                throw ex;
            case 4:
                trace(Level.WARNING, "deleteConfigEntry", "Read-only property cannot be deleted: " + attrType);
                KLMConfigException ex3 = new KLMConfigException("CTGKM1308E", new Object[] { attrType });
                auditFailure("delete", "deleteConfigEntry", ex3);
            	
                throw ex3;
            default:
                throw new KLMConfigException("unknown status returned from ksconfiginterface");
            }
        } catch (KLMException e) {
            trace(Level.FINE, "deleteConfigEntry", "Error: \n" + e.getMessage(), e);
            auditFailure("delete", "deleteConfigEntry", e);
            if (e instanceof KLMConfigException) {
                /*
                 * try to determine cause of exception. If it is a message
                 * associated with a bad config update value, simply throw it. If
                 * it has a message ID, go with that. Else throw a generic update
                 * exception.
                 */
                throw (KLMConfigException) e;
            } else if (e.getMessageID() != null) {
                trace(Level.WARNING, "deleteConfigEntry", "internal exception has message ID");
                throw new KLMConfigException(e.getMessageID(), e.getTokens());
            } else {
                throw new KLMConfigException("CTGKM0603E", new Object[] { attrType }, e);
            }
           
        }
    }
	
	/**
	 * Admits a client as a device in one call. The p2pPolicyProcessor check runs first and may
	 * refuse the device. The pending certificate is then accepted with deviceGroup as its device
	 * type, its WWNN is fetched, and a device is added under the certificate alias with
	 * description, worldwideName and aliasOne attributes. The steps are not undone on failure, so
	 * an error in addDevice leaves the certificate accepted. A false result from addDevice returns
	 * without an audit.
	 */
	public void acceptPendingClientCertAndCreateDevice(KLMUserSession user, String certUUID, String certAlias,
            String deviceGroup,
            String deviceRole)
				       throws KLMException
	{
	    // Check for policy rule result (if device is allowed to be added to service based on policy rules)
	    p2pPolicyProcessor.preDeviceAdditionRules(null, deviceGroup, deviceRole, null);
	    
	    //Accept pending client cert
	    acceptPendingClientCert(user, certUUID, certAlias, deviceGroup);
	    
	    //get wwnn
	    String wwnn = certOpService.getWWNNForCertificate(user, certUUID);
	    KLMCertificate cert = new KLMCertificate();
	    // The accepted certificate is read back through certOpService with the caller's session,
	    // so its alias and device type reflect the acceptance.
	    cert  = certOpService.searchCertificate(user, certUUID);
	    
	    KLMDevice device = new KLMDevice();
	    device.setKeyAlias1(cert.getAlias());
	    device.setWwn(wwnn);
	    device.setSerialNumber(wwnn);
	    device.setDeviceType(cert.getDeviceType());
	    device.setDescription(deviceRole);
	    
	    String[] attributeTypes = {"description", "worldwideName", "aliasOne"};
	    String[] attributeValues = {deviceRole, wwnn, cert.getAlias()};
	        
	    boolean result = deviceService.addDevice(user, cert.getAlias(), deviceGroup, 
	                                                attributeTypes, attributeValues);
	    
	    if ( result == true)
		{
			auditSuccess("modifyCertificateMetaData", "Cert Alias:" + certAlias + " WorldWideName:"+wwnn+" Device Role:"+deviceRole);
			debug.trace("console", CLASS_NAME, "acceptPendingClientCertAndCreateDevice", "Device added successfully");
		}
	}
}
