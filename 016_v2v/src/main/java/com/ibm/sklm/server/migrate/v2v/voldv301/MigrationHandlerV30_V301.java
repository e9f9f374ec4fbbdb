/*
 * Drives one step of a database and configuration migration from the version labelled SKLM_V30 to
 * SKLM_V301, building on the handler for the previous step. The constructor fixes the order in
 * which tables are restored and the set of tables to leave out. The restore code then asks this
 * class for each table's data handler and whether to skip it. For the secrets in the product
 * config file, decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey copies each one into a
 * tklm.backupkey.* key, encrypted under a backup key. The reverse method later reads those keys
 * back and writes the secrets into their original keys. Each config read or write reloads the
 * whole properties file from disk.
 */
package com.ibm.sklm.server.migrate.v2v.voldv301;

import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.v2v.helper.MigrationUtil;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericIgnoreLastUpdateTimestampDataHandler;
import com.ibm.sklm.server.migrate.v2v.voldv30.DeviceTypeAttributesRestoreHandlerV30;
import com.ibm.sklm.server.migrate.v2v.voldv30.DeviceTypeRestoreHandlerV30;
import com.ibm.sklm.server.migrate.v2v.voldv30.MigrationHandlerV27_V30;
import com.ibm.sklm.server.migrate.v2v.voldv30.SKLMInstanceIdConfigTableDataHandler;
import com.ibm.sklm.server.migrate.v2v.voldv30.SKLMKmtCertTableDataHandler;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;

public class MigrationHandlerV30_V301 extends MigrationHandlerV27_V30 {

	/**
	 * Shared debug tracer used for the entry and exit traces in the secret-handling methods.
	 */
	KMSDebug debug = KMSDebug.getInstance();
	private static final String CLASS_NAME = MigrationHandlerV30_V301.class
			.getName();

	/**
	 * Version labels returned by the getters below; they are public and non-final, so a caller
	 * that changes them changes what the getters return.
	 */
	public String tklmTargetVersion = "SKLM_V301";
	public String tklmSourceVersion = "SKLM_V30";

	/**
	 * Exact, case-sensitive table names that skipTable reports as skipped; filled only by the
	 * constructor.
	 */
	protected List<String> tablesToSkip_v30 = new ArrayList<String>();

	@Override
	public String getSourceVersion() {
		return tklmSourceVersion;
	}

	@Override
	public String getTargetVersion() {
		return tklmTargetVersion;
	}

	/**
	 * The restore list must be rebuilt first, because populateRestoreTableDetails replaces
	 * sequenceOfRestore30 with a new list; the two adds below would otherwise be lost. Those two
	 * tables end up last in the order, yet both are also put in the skip set.
	 */
	public MigrationHandlerV30_V301() throws KLMException {
		populateRestoreTableDetails();
		System.out.println("MigrationHandlerV30_V301 initialized");

		sequenceOfRestore30.add("KMT_MASTER_KEY_MGMT");
		sequenceOfRestore30.add("KMT_DEVICE_TYPE_MASTER_KEY");

		tablesToSkip_v30.add("KMT_ALIAS_HANDLE");
		tablesToSkip_v30.add("KMT_MM_INSTANCE");
		tablesToSkip_v30.add("KMT_MM_INSTANCE_STATUS");
		tablesToSkip_v30.add("KMT_MASTER_KEY_MGMT");
		tablesToSkip_v30.add("KMT_DEVICE_TYPE_MASTER_KEY");
		tablesToSkip_v30.add("KMT_MM_AGENT_TRUSTSTORE");

		// IF SKLM version == 3.0.0.0
		// skip KMT_CHANGESET_TRACK, KMT_KMIP_WRAPDATA, KMT_KMIP_ATTR_HSMATTRIBUTES tables
		String version = Config.getProductVersion();
		System.out.println("SKLM Version is : " + version);
		if ("3.0.0.0".equals(version)) {
			tablesToSkip_v30.add("KMT_KMIP_WRAPDATA");
			tablesToSkip_v30.add("KMT_CHANGESET_TRACK");
			tablesToSkip_v30.add("KMT_KMIP_ATTR_HSMATTRIBUTES");
		}
	}

	/**
	 * Rebuilds the inherited sequenceOfRestore30 as a fresh LinkedList, so any entries the parent
	 * constructor put there are discarded. The order of the adds is the order in which tables are
	 * restored.
	 */
	private void populateRestoreTableDetails() {
		System.out.println("In populateRestoreTableDetails of v30_v301 ");
		sequenceOfRestore30 = new LinkedList<String>();
		sequenceOfRestore30.add("KMT_TEMPL");
		sequenceOfRestore30.add("KMT_SCH_LMGR");
		sequenceOfRestore30.add("KMT_SCH_LMPR");
		sequenceOfRestore30.add("KMT_SCH_TASK");
		sequenceOfRestore30.add("KMT_SCH_TREG");
		sequenceOfRestore30.add("KMT_METADATA");
		sequenceOfRestore30.add("KMT_NOTIFICATION_POLICY");
		sequenceOfRestore30.add("KMT_POLICY");
		sequenceOfRestore30.add("KMT_LICENSE");
		sequenceOfRestore30.add("KMT_BACKUP");
		sequenceOfRestore30.add("KMT_DEVAUDIT");
		sequenceOfRestore30.add("KMT_MACHINE");
		sequenceOfRestore30.add("KMT_DEVICE");
		sequenceOfRestore30.add("KMT_KEYPOLICY_RN");
		sequenceOfRestore30.add("KMT_CERPOLICY_RN");
		sequenceOfRestore30.add("KMT_KMIP_OBJECT_OPAQUE");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_OBJECTGROUP");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_CRYPTOPARAMS");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_CUSTOM");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_DIGEST");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_LINK");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_ALTERNATIVE_NAME");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_APPINFO");
		sequenceOfRestore30.add("KMT_KMIP_OBJECT_TEMPLATE");
		sequenceOfRestore30.add("KMT_KMIP_GLOBAL_NAMES");
		sequenceOfRestore30.add("KMT_CERT");
		sequenceOfRestore30.add("KMT_KEY");
		sequenceOfRestore30.add("KMT_DEVICE_TYPE");
		sequenceOfRestore30.add("KMT_KEYSTR");
		sequenceOfRestore30.add("KMT_MACHINE_DEVICE");
		sequenceOfRestore30.add("KMT_KMIP_OBJECT_TEMPLATE_BODY");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_NAME");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_CERTISSUER");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_CERTSUBJECT");
		sequenceOfRestore30.add("KMT_KEYSTR_RN");
		sequenceOfRestore30.add("KMT_KEY_GROUPS");
		sequenceOfRestore30.add("KMT_CLIENT");
		sequenceOfRestore30.add("KMT_DEVICE_TYPE_ATTRIBUTES");
		sequenceOfRestore30.add("KMT_CERTSTR_RN");
		sequenceOfRestore30.add("KMT_GROUP");
		sequenceOfRestore30.add("KMT_KMIP_OBJECT_SECRET_DATA");
		sequenceOfRestore30.add("KMT_OBJECT");
		sequenceOfRestore30.add("KMT_OBJECT_CLIENT_RN");
		sequenceOfRestore30.add("KMT_NOTIFICATIONS");
		sequenceOfRestore30.add("KMT_CLIENT_KEY_CERT_LIST");
		sequenceOfRestore30.add("KMT_GROUP_MEMBERS");
		// KMT_KMIP_WRAPDATA table and KMT_CHANGESET_TRACK
		sequenceOfRestore30.add("KMT_KMIP_WRAPDATA");
		sequenceOfRestore30.add("KMT_CHANGESET_TRACK");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_HSMATTRIBUTES");
		// MM tables
		sequenceOfRestore30.add("KMT_MM_AGENT_TRUSTSTORE");

	}

	/**
	 * Returns a new handler instance on each call. Matching is exact and case-sensitive, and a
	 * null table name throws NullPointerException, since equals is called on it. Only four table
	 * names get a dedicated handler; every other name gets the generic handler.
	 */
	@Override
	public ITableRestoreDataHandler getRestoreDataHandler(String tableName) {
		if (tableName.equals("KMT_CFGT_INSTDETAILS")) {
			return new SKLMInstanceIdConfigTableDataHandler();
		}
		if (tableName.equals("KMT_CERT")) {
			return new SKLMKmtCertTableDataHandler();
		}
		if (tableName.equals("KMT_DEVICE_TYPE")) {
			return new DeviceTypeRestoreHandlerV30();
		}
		if (tableName.equals("KMT_DEVICE_TYPE_ATTRIBUTES")) {
			return new DeviceTypeAttributesRestoreHandlerV30();
		}
		return new GenericIgnoreLastUpdateTimestampDataHandler(); // Return the Generic Ignore Last Update Timestamp DataHandler if no Data Handler available.
	}

	/**
	 * Names the directory of database details used for this source version.
	 */
	@Override
	public String getDB2DetailsDir() {
		return "sklm30properties";
	}

	/**
	 * Linear, case-sensitive scan of tablesToSkip_v30. A null name or an empty set gives false,
	 * since String.equals(null) is false.
	 */
	@Override
	public boolean skipTable(String tableName) {

		for (String table : tablesToSkip_v30) {
			if (table.equals(tableName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Edits the loaded properties in place; the caller decides when they are saved.
	 * Properties.setProperty throws NullPointerException if agentPort or transportListenerPort is
	 * null, while remove on an absent key does nothing.
	 */
	@Override
	protected void updateConfigProperties(Properties tklmProps) {
		System.out
				.println("**************In updateConfigProperties of MigrationHandlerV30_V301***************");
		tklmProps.setProperty("config.hash.algo", "SHA-1");
		tklmProps.setProperty("AgentListener.ssl.port", agentPort);
		tklmProps.setProperty("tklm.ts.password", "BB2CA97DB332658EB018853F2DCA97BEAAEB51FA97156B4EF4146F91938A90D7F0D6");

		// removing multimaster related properties
		tklmProps.remove("multimasterSetupState");
		tklmProps.remove("multimasterRole");
		tklmProps.remove("multimasterPrimary");
		tklmProps.remove("multimasterStandbys");
		tklmProps.remove("multimasterNodes");
		tklmProps.setProperty("stopAgentInvocation", "true");
		tklmProps.setProperty("TransportListener.ssl.port", transportListenerPort);

		System.out
				.println("**************OUT updateConfigProperties of MigrationHandlerV30_V301***************");
	}

	/**
	 * For each of three secrets present in the config file, runs the stored value through the
	 * keystore handler's operation2, encrypts the result under backupKey, and writes it to a
	 * matching tklm.backupkey.* or tklm.data.* key. A secret whose key is absent is skipped. Every
	 * write rewrites the whole file, so up to three rewrites can happen. Any failure, including
	 * one partway through, is rethrown as KLMException, and writes already made stay in the file.
	 */
	@Override
	public void decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey(
			Key backupKey, char[] password) throws KLMException {

		String METHOD_NAME = "decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		try {

			// goal: encypt all these password using backup key

			// fetch values from properties file
			String encryptedPassword = (String) this
					.getPropertyFromConfig("tklm.encryption.password");
			// This key holds the PKCS#11 PIN; only whether it is set is printed, never its value.
			String encryptedPIN = (String) this
					.getPropertyFromConfig("pkcs11.pin.obfuscated");
			System.out.println("encryptedPIN : "
					+ (encryptedPIN != null ? "****" : null));

			String encryptedMMSynchronizingBackupPasswordObf = (String) this
					.getPropertyFromConfig("data.synchronizing.backup.password.obf");
			System.out
					.println("encryptedMMSynchronizingBackupPasswordObf : "
							+ (encryptedMMSynchronizingBackupPasswordObf != null ? "****" : null));

			// One keystore handler serves all three secrets, so they all pass through the same
			// operation2.
			PasswordHandler keystorePasswordHandler = PasswordHandlerFactory
					.getInstance().getPasswordHandler(
							PasswordHandlerType.KEYSTORE);

			// encrypt tklm.encryption.password with backup key and store in tklm.backupkey.enc.password
			if (encryptedPassword != null) {
				String decryptedPassword = keystorePasswordHandler
						.operation2(encryptedPassword);
				String backupKeyEncryptedPassword = this
						.encryptKeystorePasswordFromBackupKey(
								decryptedPassword, backupKey, password);
				System.out
						.println("backupKeyEncryptedPassword : "
								+ (backupKeyEncryptedPassword != null ? "****" : null));
				this.writePropertyInConfig("tklm.backupkey.enc.password",
						backupKeyEncryptedPassword);
			}

			// encrypt PIN with backup key and store in tklm.backupkey.hsm.pin.obfuscated
			if (encryptedPIN != null) {
				String decryptedPIN = keystorePasswordHandler
						.operation2(encryptedPIN);
				String backupKeyEncryptedPIN = this
						.encryptKeystorePasswordFromBackupKey(decryptedPIN,
								backupKey, password);
				System.out.println("backupKeyEncryptedPIN : "
						+ (backupKeyEncryptedPIN != null ? "****" : null));
				this.writePropertyInConfig(
						"tklm.backupkey.hsm.pin.obfuscated", backupKeyEncryptedPIN);
			}

			// encrypt SynchronizingBackupPasswordObf with backup key and store in tklm.data.synchronizing.backup.password
			if (encryptedMMSynchronizingBackupPasswordObf != null) {
				String decryptedMMSynchronizingBackupPassword = keystorePasswordHandler
						.operation2(encryptedMMSynchronizingBackupPasswordObf);
				String backupKeyEncryptedMMSynchronizingBackupPasswordObf = this
						.encryptKeystorePasswordFromBackupKey(
								decryptedMMSynchronizingBackupPassword,
								backupKey, password);
				System.out
						.println("backupKeyEncryptedMMSynchronizingBackupPasswordObf : "
								+ (backupKeyEncryptedMMSynchronizingBackupPasswordObf != null ? "****" : null));
				this.writePropertyInConfig(
						"tklm.data.synchronizing.backup.password",
						backupKeyEncryptedMMSynchronizingBackupPasswordObf);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new KLMException(e);
		}
		// Runs only when no exception was thrown, since the catch always rethrows.
		debug.exit("replication", CLASS_NAME,
				"decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey");
	}

	/*
	 * This method takes input as keystore
	 * password/pin/SynchronizingBackupPassword, an backup key and encrypts
	 * keystore password with backup key and returns the encrypted string
	 */
	private String encryptKeystorePasswordFromBackupKey(String plainPassword,
			Key backupKey, char[] password) throws KLMException {

		// The password argument plays no part here; backupKey must be non-null, because its
		// getAlgorithm is called. A null key or a null plainPassword throws, and the catch turns
		// that into KLMException.
		String METHOD_NAME = "encryptKeystorePasswordFromBackupKey";
		debug.entry("replication", CLASS_NAME,
				"encryptKeystorePasswordFromBackupKey");
		System.out
				.println("***********Inside encryptKeystorePasswordFromBackupKey");
		String encryptedPasswordStr = null;

		try {

			// Encrypt using backup key
			byte[] plainTextBytes = plainPassword.getBytes();
			// The transformation is only the key's algorithm name, so mode and padding are the
			// provider's defaults for it. decryptKeystorePasswordByBackupKey builds its cipher the
			// same way, which keeps the two directions matched.
			Cipher cipher = Cipher.getInstance(backupKey.getAlgorithm(),
					EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER);
			cipher.init(Cipher.ENCRYPT_MODE, backupKey);
			// getBytes uses the platform default charset; the decrypt side rebuilds the string
			// with new String, also in the default charset, so a round trip on one platform gives
			// back the same text.
			byte[] encryptedPassword = cipher.doFinal(plainTextBytes);

			// Converting the encrypted password to hex string so it
			// gets written in the config file as a string
			encryptedPasswordStr = TKLMUtil
					.byteArrayToHexString(encryptedPassword);
			System.out.println("encryptedPasswordStr : "
					+ (encryptedPasswordStr != null ? "****" : null));

		} catch (Exception e) {
			e.printStackTrace();
			throw new KLMException(e);
		}

		System.out
				.println("***********exiting encryptKeystorePasswordFromBackupKey");
		debug.exit("replication", CLASS_NAME,
				"encryptKeystorePasswordFromBackupKey");
		return encryptedPasswordStr;
	}

	/**
	 * Loads the whole config file on every call and returns the raw value, or null when the key is
	 * absent. Values from Properties.load are Strings, which is why callers can cast the result. A
	 * missing or unreadable file becomes KLMException, but an error while closing is only printed.
	 */
	private Object getPropertyFromConfig(String propName) throws KLMException {
		final String METHOD_NAME = "getPropertyFromConfig";
		FileInputStream fis = null;
		Object proValue = null;
		try {
			String propertiesFilePath = TKLMUtil.getConfigFile();
			Properties props = new Properties();
			fis = new FileInputStream(propertiesFilePath);
			props.load(fis);
			proValue = props.get(propName);

		} catch (Exception ex) {
			throw new KLMException(ex);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
		debug.exit("replication", CLASS_NAME, METHOD_NAME);
		return proValue;
	}

	/**
	 * Reads the full file, sets one key, and stores everything back. Properties.store does not
	 * keep the file's original comments or key order. A null value makes Properties.put throw,
	 * which becomes KLMException. The method returns true on success and otherwise throws, so
	 * false is never returned.
	 */
	private boolean writePropertyInConfig(String propName, Object value)
			throws KLMException {
		final String METHOD_NAME = "writePropertyInConfig";

		System.out.println(METHOD_NAME);
		boolean result = false;

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			String propertiesFilePath = TKLMUtil.getConfigFile();
			Properties props = new Properties();

			fis = new FileInputStream(propertiesFilePath);
			props.load(fis);

			// Opened only after load has finished, because opening a FileOutputStream truncates
			// the file; opening it earlier would load an empty file and lose every other key.
			fos = new FileOutputStream(propertiesFilePath);

			// update the property.
			props.put(propName, value);

			// save the properties file.

			props.store(fos, "");

			result = true;
		} catch (Exception ex) {
			throw new KLMException(ex);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("result : " + result);
		return result;
	}

	/**
	 * Does nothing for this version step, so the inherited replication config migration is not run
	 * here.
	 */
	@Override
	public void migrateSKLMReplicationConfigData(String sklmFile,
			String tklmFile) throws KLMException {

	}

	/**
	 * Reverses decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey. It reads the up to three
	 * tklm.backupkey.* and tklm.data.* values, decrypts each one, runs the plaintext through the
	 * keystore handler's operation1, and puts the result back under the original keys. It then
	 * saves once and reloads Config. The backup-key entries are left in the file. If none of them
	 * is present, the file is still rewritten without any secret changes.
	 */
	@Override
	public void decryptPasswordsWithBackupKey_EncryptPasswordsWithPackets(
			Key backupKey, char[] password) throws KLMException {

		debug.entry("replication", CLASS_NAME,
				"rekeyKeystorePasswordWithTargetPackets");
		System.out.println("inside rekeyKeystorePasswordWithTargetPackets");

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			// Write the Password and/or PIN value with new enc at the end
			String propertiesFilePath = TKLMUtil.getConfigFile();
			Properties props = new Properties();
			fis = new FileInputStream(propertiesFilePath);
			props.load(fis);

			String tempBackupKeyEncryptedPassword = props
					.getProperty("tklm.backupkey.enc.password");
			System.out.println("tempBackupKeyEncryptedPassword :"
					+ (tempBackupKeyEncryptedPassword != null ? "****" : null));

			String tempHsmPin = props
					.getProperty("tklm.backupkey.hsm.pin.obfuscated");
			System.out.println("tempHsmPin :"
					+ (tempHsmPin != null ? "****" : null));

			String tempMMSynchronizingBackupPasswordObf = props
					.getProperty("tklm.data.synchronizing.backup.password");
			System.out
					.println("tempMMSynchronizingBackupPasswordObf :"
							+ (tempMMSynchronizingBackupPasswordObf != null ? "****" : null));

			PasswordHandler passwordHandler = PasswordHandlerFactory
					.getInstance().getPasswordHandler(
							PasswordHandlerType.KEYSTORE);

			// decryptedTSPassword is never assigned, so rekeyedTSPassword stays null and nothing
			// is written for it.
			String decryptedPassword = null;
			String decryptedPin = null;
			String decryptedTSPassword = null;
			String decryptedMMSynchronizingBackupPassword = null;

			// decrypt all password using backup key
			if (tempBackupKeyEncryptedPassword != null)
				decryptedPassword = decryptKeystorePasswordByBackupKey(
						tempBackupKeyEncryptedPassword, backupKey, password);
			if (tempHsmPin != null)
				decryptedPin = decryptKeystorePasswordByBackupKey(tempHsmPin,
						backupKey, password);
			if (tempMMSynchronizingBackupPasswordObf != null)
				decryptedMMSynchronizingBackupPassword = decryptKeystorePasswordByBackupKey(
						tempMMSynchronizingBackupPasswordObf, backupKey,
						password);

			String rekeyedPassword = null;
			String rekeyedHSMPin = null;
			String rekeyedTSPassword = null;
			String rekeyedMMSynchronizingBackupPassword = null;

			if (decryptedPassword != null)
				rekeyedPassword = passwordHandler.operation1(decryptedPassword);
			if (decryptedPin != null)
				rekeyedHSMPin = passwordHandler.operation1(decryptedPin);
			if (decryptedTSPassword != null)
				rekeyedTSPassword = passwordHandler
						.operation1(decryptedTSPassword);
			if (decryptedMMSynchronizingBackupPassword != null)
				rekeyedMMSynchronizingBackupPassword = passwordHandler
						.operation1(decryptedMMSynchronizingBackupPassword);

			// Only secrets that were found and decrypted are put back; an absent source key leaves
			// the existing original key unchanged.
			if (rekeyedPassword != null)
				props.put("tklm.encryption.password", rekeyedPassword);
			if (rekeyedHSMPin != null)
				props.put("pkcs11.pin.obfuscated", rekeyedHSMPin);
			if (rekeyedMMSynchronizingBackupPassword != null)
				props.put("data.synchronizing.backup.password.obf",
						rekeyedMMSynchronizingBackupPassword);

			System.out.println("Writing back to property file");

			// This is opened only now, after load and all decryption, since opening it truncates
			// the config file.
			fos = new FileOutputStream(propertiesFilePath);
			props.store(fos,
					"Writing rekeyed password/PIN back in properties file");

			// Reloaded after the save so that in-memory configuration reads the rewritten values.
			Config.getInstance().reload();

		} catch (Exception e) {
			e.printStackTrace();
			throw new KLMException(e);
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}

		// Runs after the finally block has closed both streams, and only if the file update
		// succeeded, because any earlier failure has already thrown.
		MigrationUtil util = new MigrationUtil();
		util.rekeyReplicationBackupPasswordWithTargetPackets(backupKey,
				password);

		System.out.println("exiting rekeyKeystorePasswordWithTargetPackets ");

		debug.exit("replication", CLASS_NAME,
				"rekeyKeystorePasswordWithTargetPackets");

	}

	/**
	 * Converts the hex text to bytes before choosing a path, so malformed hex fails even when the
	 * password path would be taken. With a key, the method uses the same default-padding cipher as
	 * the encrypt side. With a null key, it instead passes the original hex string and the
	 * password to EncryptionManager.decrypt under PBKDF2WithHmacSHA1. That path only works for
	 * values written in the format that method expects, since encryptKeystorePasswordFromBackupKey
	 * cannot run without a key.
	 */
	private String decryptKeystorePasswordByBackupKey(
			String encryptedPassword, Key backupKey, char[] password)
			throws KLMException {
		final String METHOD_NAME = "decryptKeystorePasswordByBackupKey";
		debug.entry("replication", CLASS_NAME, METHOD_NAME);
		String decryptedPasswordStr = null;

		try {
			// Convert the encrypted keystore to binary array
			byte[] encTextBytes = TKLMUtil
					.hexStringToByteArray(encryptedPassword);

			// decrypt with the backup key if available, otherwise with the password

			if (backupKey == null) {
				debug.trace("replication", CLASS_NAME, METHOD_NAME,
						"this.backupKey is NULL");
			}

			if (backupKey != null) {
				Cipher cipher = Cipher.getInstance(backupKey.getAlgorithm(),
						EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER);
				cipher.init(Cipher.DECRYPT_MODE, backupKey);
				byte[] decryptedPassword = cipher.doFinal(encTextBytes);
				decryptedPasswordStr = new String(decryptedPassword);
			} else {
				decryptedPasswordStr = EncryptionManager.decrypt(
						encryptedPassword, password,
						"PBKDF2WithHmacSHA1");
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new KLMException(e);
		}
		debug.exit("replication", CLASS_NAME,
				"decryptKeystorePasswordByBackupKey");
		return decryptedPasswordStr;
	}
}
