/*
 * Migrates configuration and table data from the V30 layout to V301 by extending the V27-to-V30
 * handler. The constructor sets the table restore sequence and the skip list, and the per-table
 * handler choice and config property edits build on those. Moving the stored keystore password and
 * HSM PIN is split into two calls. The first call re-encrypts them under a backup key and writes
 * them as hex into the config file under tklm.backupkey.* entries. The second call reads those
 * entries back and re-protects the values with the keystore password handler. The second call
 * finds nothing to rekey unless the first has already written the file, because the config file on
 * disk is the only state the two calls share.
 */
package com.ibm.sklm.server.migrate.v2v.voldv301;

import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericIgnoreLastUpdateTimestampDataHandler;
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
import java.io.IOException;
import java.security.Key;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;

public class MigrationHandlerV30_V301 extends MigrationHandlerV27_V30 {

    KMSDebug debug = KMSDebug.getInstance();

    private static final String CLASS_NAME = MigrationHandlerV30_V301.class.getName();
    /**
     * Returned by getTargetVersion. The field is public and mutable, so a caller can change what
     * the getter reports.
     */
    public String tklmTargetVersion = "SKLM_V301";
    public String tklmSourceVersion = "SKLM_V30";

    /**
     * Holds exact, case-sensitive table names that skipTable reports as skipped. It is filled in
     * the constructor, with three extra names only when the product version is exactly 3.0.0.0.
     */
    protected List<String> tablesToSkip_v30 = new ArrayList<String>();

    public MigrationHandlerV30_V301() throws KLMException {
	// This runs after the implicit superclass constructor, so the list it builds replaces whatever
	// sequence the parent created. The two master-key tables are then appended, so they come after
	// KMT_MM_AGENT_TRUSTSTORE at the very end.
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

	String version = Config.getProductVersion();
	System.out.println("SKLM Version is : " + version);

	if ("3.0.0.0".equals(version)) {
	    tablesToSkip_v30.add("KMT_KMIP_WRAPDATA");
	    tablesToSkip_v30.add("KMT_CHANGESET_TRACK");
	    tablesToSkip_v30.add("KMT_KMIP_ATTR_HSMATTRIBUTES");
	}
    }

    /**
     * Builds the sequence from scratch as a new LinkedList, which keeps insertion order. Anything
     * iterating it sees KMT_TEMPL first, and KMT_CERT and KMT_KEY before KMT_KEYSTR and
     * KMT_CLIENT.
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

	// These four names are also in the skip list, the first three only on version 3.0.0.0.
	// skipTable therefore returns true for them even though they still appear in the sequence.
	sequenceOfRestore30.add("KMT_KMIP_WRAPDATA");
	sequenceOfRestore30.add("KMT_CHANGESET_TRACK");
	sequenceOfRestore30.add("KMT_KMIP_ATTR_HSMATTRIBUTES");
	sequenceOfRestore30.add("KMT_MM_AGENT_TRUSTSTORE");

    }

    /**
     * The name is matched with equals, so a null name throws NullPointerException. Three tables
     * get dedicated handlers, and every other name, for example KMT_KEY, gets the generic handler.
     * A new handler object is created on each call.
     */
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
	return new GenericIgnoreLastUpdateTimestampDataHandler();
    }

    /**
     * Returns the same fixed directory name whatever product version is running.
     */
    public String getDB2DetailsDir() {
	return "sklm30properties";
    }

    /**
     * A linear, case-sensitive scan. For example, kmt_alias_handle returns false, and a null name
     * returns false because equals(null) is false.
     */
    public boolean skipTable(String tableName) {
	for (String table : this.tablesToSkip_v30) {
	    if (table.equals(tableName)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Edits only the in-memory Properties passed in, and removing a multimaster key that is absent
     * does nothing. agentPort and transportListenerPort come from the superclass and must be
     * non-null, because Properties rejects null values with NullPointerException.
     */
    protected void updateConfigProperties(Properties tklmProps) {
	System.out.println("**************In updateConfigProperties of MigrationHandlerV30_V301***************");
	tklmProps.setProperty("config.hash.algo", "SHA-1");
	tklmProps.setProperty("AgentListener.ssl.port", agentPort);
	// Writes a fixed hex value, replacing any existing tklm.ts.password entry.
	tklmProps.setProperty("tklm.ts.password", "BB2CA97DB332658EB018853F2DCA97BEAAEB51FA97156B4EF4146F91938A90D7F0D6");
	tklmProps.remove("multimasterSetupState");
	tklmProps.remove("multimasterRole");
	tklmProps.remove("multimasterPrimary");
	tklmProps.remove("multimasterStandbys");
	tklmProps.remove("multimasterNodes");
	tklmProps.setProperty("stopAgentInvocation", "true");
	tklmProps.setProperty("TransportListener.ssl.port", this.transportListenerPort);
	System.out.println("**************OUT updateConfigProperties of MigrationHandlerV30_V301***************");

    }

    /**
     * First phase: each stored secret that is present is turned back to plain text with operation2
     * of the keystore password handler. It is then encrypted under backupKey and written as hex
     * under its own backup entry. If neither property exists, the config file is not rewritten.
     * Any failure is wrapped in KLMException, and in that case the exit trace is not logged.
     */
    public void decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey(Key backupKey, char[] passphrase) throws KLMException {
	final String METHOD_NAME = "decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey";
	debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
	try {
	    // Each call reopens and parses the config file, so each read reflects the file on disk at
	    // that moment.
	    String encryptedPassword = (String) getPropertyFromConfig("tklm.encryption.password");
	    String encryptedPIN = (String) getPropertyFromConfig("pkcs11.pin.obfuscated");
	    System.out.println("encryptedPIN present : " + (encryptedPIN != null));
	    PasswordHandler keystorePasswordHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
	    if (encryptedPassword != null) {
		String decryptedPassword = keystorePasswordHandler.operation2(encryptedPassword);

		String backupKeyEncryptedPassword = encryptKeystorePasswordFromBackupKey(decryptedPassword, backupKey, passphrase);
		System.out.println("backupKeyEncryptedPassword : " + backupKeyEncryptedPassword);

		// Store the backup-key encrypted password under
		// 'tklm.backupkey.enc.password' in the config file
		writePropertyInConfig("tklm.backupkey.enc.password", backupKeyEncryptedPassword);
	    }
	    // Handled independently of the password, so a config holding only the PIN still gets its
	    // backup entry.
	    if (encryptedPIN != null) {
		String decryptedPIN = keystorePasswordHandler.operation2(encryptedPIN);
		String backupKeyEncryptedPIN = encryptKeystorePasswordFromBackupKey(decryptedPIN, backupKey, passphrase);
		System.out.println("backupKeyEncryptedPIN : " + backupKeyEncryptedPIN);

		// Store the backup-key encrypted PIN under
		// 'tklm.backupkey.hsm.pin.obfuscated' in the config file
		writePropertyInConfig("tklm.backupkey.hsm.pin.obfuscated", backupKeyEncryptedPIN);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    throw new KLMException(e);
	}
	debug.exit("replication", CLASS_NAME, "decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey");
    }

    /**
     * Encrypts the password's bytes in the platform default charset with a Cipher built from the
     * key's own algorithm name. The result is returned as hex, two characters per byte, so a
     * 16-byte ciphertext becomes a 32-character string. decryptKeystorePasswordByBackupKey
     * reverses this.
     */
    private String encryptKeystorePasswordFromBackupKey(String plainPassword, Key backupKey, char[] passphrase) throws KLMException {
	final String METHOD_NAME = "encryptKeystorePasswordFromBackupKey";
	debug.entry("replication", CLASS_NAME, "encryptKeystorePasswordFromBackupKey");
	System.out.println("***********Inside encryptKeystorePasswordFromBackupKey");
	String encryptedPasswordStr = null;
	byte[] encryptedPassword = null;
	try {
	    byte[] plainTextBytes = plainPassword.getBytes();
	    // Only the algorithm name is given, so the provider's defaults apply for mode and padding.
	    // The decrypt path builds its cipher the same way, so both directions agree.
	    Cipher cipher = Cipher.getInstance(backupKey.getAlgorithm(), EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER);
	    cipher.init(Cipher.ENCRYPT_MODE, backupKey);
	    encryptedPassword = cipher.doFinal(plainTextBytes);
	    encryptedPasswordStr = TKLMUtil.byteArrayToHexString(encryptedPassword);
	    System.out.println("encryptedPasswordStr : " + encryptedPasswordStr);
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new KLMException(e);
	}
	System.out.println("***********exiting encryptKeystorePasswordFromBackupKey");
	debug.exit("replication", CLASS_NAME, "encryptKeystorePasswordFromBackupKey");
	return encryptedPasswordStr;
    }

    /**
     * Loads the whole config file on every call and returns the raw value, or null when the key is
     * absent. Open or parse errors become KLMException, and the stream is closed in finally either
     * way.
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
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	debug.exit("replication", CLASS_NAME, METHOD_NAME);
	return proValue;
    }

    /**
     * Does a read-modify-write of the whole config file: all existing entries are loaded, one key
     * is added or replaced, and everything is stored back. Other properties survive, but their
     * original order and comments do not. It returns true on success, and failures throw rather
     * than returning false.
     */
    private boolean writePropertyInConfig(String propName, Object value) throws KLMException {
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
	    // Opening this stream truncates the file, so it must come after load has read the existing
	    // entries.
	    fos = new FileOutputStream(propertiesFilePath);
	    props.put(propName, value);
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
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	System.out.println("result : " + result);
	return result;
    }

    /**
     * Second phase, the reverse of the first: the hex backup entries are decrypted with backupKey,
     * or with the passphrase when the key is null. The results are re-protected with operation1 of
     * the keystore password handler and stored under the working password and PIN properties. When
     * a backup entry is absent, the matching working property keeps the value that was loaded.
     */
    public void decryptPasswordsWithBackupKey_EncryptPasswordsWithPackets(Key backupKey, char[] passphrase) throws KLMException {
	debug.entry("replication", CLASS_NAME, "rekeyKeystorePasswordWithTargetPackets");
	System.out.println("inside rekeyKeystorePasswordWithTargetPackets");
	FileInputStream fis = null;
	FileOutputStream fos = null;
	try {
	    String propertiesFilePath = TKLMUtil.getConfigFile();
	    Properties props = new Properties();
	    fis = new FileInputStream(propertiesFilePath);
	    props.load(fis);

	    String tempBackupKeyEncryptedPassword = props.getProperty("tklm.backupkey.enc.password");
	    System.out.println("tempBackupKeyEncryptedPassword :" + tempBackupKeyEncryptedPassword);
	    String tempHsmPin = props.getProperty("tklm.backupkey.hsm.pin.obfuscated");
	    System.out.println("tempHsmPin :" + tempHsmPin);

	    PasswordHandler passwordHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);

	    String decryptedPassword = null;
	    String decryptedPin = null;
	    String decryptedTSPassword = null;

	    if (tempBackupKeyEncryptedPassword != null) {
		decryptedPassword = decryptKeystorePasswordByBackupKey(tempBackupKeyEncryptedPassword, backupKey, passphrase);
	    }
	    if (tempHsmPin != null) {
		decryptedPin = decryptKeystorePasswordByBackupKey(tempHsmPin, backupKey, passphrase);
	    }

	    String rekeyedPassword = null;
	    String rekeyedHSMPin = null;
	    String rekeyedTSPassword = null;

	    if (decryptedPassword != null) {
		rekeyedPassword = passwordHandler.operation1(decryptedPassword);
	    }
	    if (decryptedPin != null) {
		rekeyedHSMPin = passwordHandler.operation1(decryptedPin);
	    }
	    if (decryptedTSPassword != null) {
		rekeyedTSPassword = passwordHandler.operation1(decryptedTSPassword);
	    }
	    if (rekeyedPassword != null) {
		props.put("tklm.encryption.password", rekeyedPassword);
	    }
	    if (rekeyedHSMPin != null) {
		props.put("pkcs11.pin.obfuscated", rekeyedHSMPin);
	    }
	    System.out.println("Writing back to property file");
	    // The temporary backup-key entries are still in props, so they are written back along with
	    // the rekeyed values. Opening the stream truncates the config file, so it is done only
	    // after load and all decryption.
	    fos = new FileOutputStream(propertiesFilePath);
	    props.store(fos, "Writing rekeyed password/PIN back in properties file");

	    // Runs after store has flushed the new values, so the reloaded configuration sees the
	    // rekeyed password and PIN. The streams themselves are closed only in finally.
	    Config.getInstance().reload();
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new KLMException(e);
	} finally {
	    try {
		if (fis != null) {
		    fis.close();
		}
		if (fos != null) {
		    fos.close();
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	System.out.println("exiting rekeyKeystorePasswordWithTargetPackets ");
	debug.exit("replication", CLASS_NAME, "rekeyKeystorePasswordWithTargetPackets");
    }

    /**
     * The hex is converted to bytes before the key is checked, so a malformed hex string fails
     * even on the passphrase path. With a key, the decrypted bytes become a String in the platform
     * default charset, matching getBytes in the encrypt step. With a null key, the original hex
     * text goes to EncryptionManager.decrypt with PBKDF2WithHmacSHA1.
     */
    private String decryptKeystorePasswordByBackupKey(String encryptedPassword, Key backupKey, char[] passphrase) throws KLMException {

	final String METHOD_NAME = "decryptKeystorePasswordByBackupKey";
	debug.entry("replication", CLASS_NAME, METHOD_NAME);
	String decryptedPasswordStr = null;
	byte[] decryptedPassword = null;
	try {

	    byte[] encTextBytes = TKLMUtil.hexStringToByteArray(encryptedPassword);

	    if (backupKey == null) {
		debug.trace("replication", CLASS_NAME, METHOD_NAME, "this.backupKey is NULL");
	    }

	    if (backupKey != null) {

		Cipher cipher = Cipher.getInstance(backupKey.getAlgorithm(), EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER);
		cipher.init(Cipher.DECRYPT_MODE, backupKey);
		decryptedPassword = cipher.doFinal(encTextBytes);
		decryptedPasswordStr = new String(decryptedPassword);

	    } else {
		// Without a backup key, fall back to passphrase-based decryption
		decryptedPasswordStr = EncryptionManager.decrypt(encryptedPassword, passphrase, "PBKDF2WithHmacSHA1");
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    throw new KLMException(e);
	}
	debug.exit("replication", CLASS_NAME, "decryptKeystorePasswordByBackupKey");
	return decryptedPasswordStr;
    }

    /**
     * Returns the public field, SKLM_V30 unless a caller has reassigned it. getTargetVersion
     * likewise returns SKLM_V301 by default.
     */
    @Override
    public String getSourceVersion() {

	return this.tklmSourceVersion;
    }

    @Override
    public String getTargetVersion() {
	return this.tklmTargetVersion;
    }

}
