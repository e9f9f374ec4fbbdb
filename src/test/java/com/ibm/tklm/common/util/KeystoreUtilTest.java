/*
 * One install tree in a static temporary folder serves every test. makeInstallTree registers the
 * IBMJCE provider if it is absent, points sklm.properties at the install root, writes the keystore
 * name, AES, 128-bit keys and SHA-256 digest into SKLMConfig.properties, and sets the WAS_HOME
 * system property. The tests then call KeystoreUtil, EncryptionManager, SmudgedBytes and the
 * message classes directly in this JVM. Since base, root and profile are shared, the keystore that
 * copyAndValidateKeystore makes stays in root for any test that runs after it.
 */
package com.ibm.tklm.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.crypto.provider.IBMJCE;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.TKLMMessageFormat;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Security;
import java.util.Locale;
import java.util.Properties;

import javax.crypto.KeyGenerator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the keystore job on an install tree made in a temporary folder: WAS_HOME/properties/
 * sklm.properties names the install root, whose config/SKLMConfig.properties holds the cipher
 * settings.
 */
class KeystoreUtilTest {

	/**
	 * A static TempDir is shared by all tests in the class and is removed after the last one.
	 */
	@TempDir
	static Path base;

	static Path root;
	static Path profile;

	@BeforeAll
	static void makeInstallTree() throws Exception {
		// The check avoids registering the provider a second time.
		if (Security.getProvider("IBMJCE") == null) {
			Security.addProvider(new IBMJCE());
		}
		Path wasHome = base.resolve("was");
		root = base.resolve("sklm");
		profile = base.resolve("profile");
		Files.createDirectories(wasHome.resolve("properties"));
		Files.createDirectories(root.resolve("config"));
		Files.createDirectories(root.resolve("logs"));
		// cells/cell1 receives the copied keystore. No cell2 folder is made, which gives the
		// not-found result below.
		Files.createDirectories(profile.resolve("config/cells/cell1"));
		Files.write(wasHome.resolve("properties/sklm.properties"),
				("TKLM_INSTALL_ROOT=" + root.toString().replace('\\', '/') + "\n").getBytes(StandardCharsets.ISO_8859_1));
		Files.write(root.resolve("config/SKLMConfig.properties"), String.join("\n",
				"tklm.encryption.keystore=tklmKeystore.jceks",
				"tklm.encryption.algorithm=AES",
				"tklm.encryption.keysize=128",
				"tklm.encryption.passwordDigest=SHA-256",
				"debug=none",
				"debug.output.file=logs/debug",
				"").getBytes(StandardCharsets.ISO_8859_1));
		// WAS_HOME is set last, once the files it leads to exist.
		System.setProperty("WAS_HOME", wasHome.toString());
	}

	/** Makes the encryption keystore as the install leaves it: JCEKS, one AES key. */
	private static void makeKeystore(String password) throws Exception {
		Path dir = Files.createDirectories(root.resolve("keystore"));
		KeyGenerator kg = KeyGenerator.getInstance("AES");
		// The key size matches the 128 written as tklm.encryption.keysize.
		kg.init(128);
		KeyStore ks = KeyStore.getInstance("JCEKS");
		ks.load(null, password.toCharArray());
		ks.setKeyEntry("tklmcipherkey", kg.generateKey(), password.toCharArray(), null);
		try (FileOutputStream out = new FileOutputStream(dir.resolve("tklmKeystore.jceks").toFile())) {
			ks.store(out, password.toCharArray());
		}
	}

	@Test
	void copyAndValidateKeystore() throws Exception {
		makeKeystore("ks-Passw0rd");
		Path keystore = root.resolve("keystore/tklmKeystore.jceks");

		// an existing keystore is kept as it is
		byte[] before = Files.readAllBytes(keystore);
		// createKeystore finds the file already present and leaves it as it was, byte for byte.
		KeystoreUtil.createKeystore(root.toString());
		assertArrayEquals(before, Files.readAllBytes(keystore));

		// The copy lands at the path that getKeystorePathInWas reports for the profile and cell1,
		// holding the same bytes as the original.
		KeystoreUtil.copyKeystore(root.toString(), true, false, profile.toString(), "cell1");
		Path copy = Path.of(KeystoreUtil.getKeystorePathInWas(profile.toString(), "cell1"));
		assertArrayEquals(before, Files.readAllBytes(copy));

		// validate returns the valid code for the right password, the not-valid code for a wrong
		// one, and the not-found code for a cell without a keystore.
		assertEquals(KeystoreUtil.RETURN_CODE_VALID, KeystoreUtil.validate("ks-Passw0rd", profile.toString(), "cell1"));
		assertEquals(KeystoreUtil.RETURN_CODE_NOT_VALID, KeystoreUtil.validate("other", profile.toString(), "cell1"));
		assertEquals(KeystoreUtil.RETURN_CODE_KEYSTORE_NOT_FOUND, KeystoreUtil.validate("ks-Passw0rd", profile.toString(), "cell2"));

		// EncryptionManager refuses to make a second keystore, and it reports that through a
		// message id rather than by overwriting the file.
		EncryptionException e = assertThrows(EncryptionException.class,
				() -> EncryptionManager.createKeystore(new Properties(), root.toString()));
		assertEquals(EncryptionManager.EXCPT_KEYSTORE_ALREADY_EXISTS, e.getMessageID());
	}

	@Test
	void passwordBasedEncryptionNeedsTheSamePassword() throws Exception {
		// Each algorithm must round-trip the text, and a wrong password must throw rather than
		// return other text.
		for (String algorithm : new String[] { "PBKDF2WithHmacSHA1", "PBEWithMD5AndDES" }) {
			String encrypted = EncryptionManager.encrypt("backup data", "pass1234".toCharArray(), algorithm);
			assertEquals("backup data", EncryptionManager.decrypt(encrypted, "pass1234".toCharArray(), algorithm));
			assertThrows(EncryptionException.class,
					() -> EncryptionManager.decrypt(encrypted, "other-pass".toCharArray(), algorithm));
		}
		// An empty password is refused when the PBE encryptor is created.
		assertThrows(EncryptionException.class,
				() -> EncryptorFactory.getInstance(EncryptorFactory.PBE_ENCRYPTOR, "", "PBKDF2WithHmacSHA1"));
	}

	/** A backup target whose disk fails on write: the cipher's final block cannot be written. */
	private static FileOutputStream failingTarget(String name) throws Exception {
		// Both array write methods throw, so any buffered or final block fails. The single-byte
		// write keeps FileOutputStream's behaviour.
		return new FileOutputStream(base.resolve(name).toFile()) {
			@Override
			public void write(byte[] b) throws IOException {
				throw new IOException("disk full");
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				throw new IOException("disk full");
			}
		};
	}

	@Test
	void streamEncryptionReportsAnOutputThatCannotBeWritten() throws Exception {
		Path plain = Files.write(base.resolve("item.txt"), "backup data".getBytes(StandardCharsets.UTF_8));
		// The password-based stream encryption reports the write failure as an
		// EncryptionException, while the key-based variant below lets the IOException through.
		assertThrows(EncryptionException.class, () -> EncryptionManager.encrypt(
				new FileInputStream(plain.toFile()), failingTarget("item.pbe"), "pass1234".toCharArray(), "PBKDF2WithHmacSHA1"));
		KeyGenerator kg = KeyGenerator.getInstance("AES");
		kg.init(128);
		assertThrows(IOException.class, () -> EncryptionManager.encrypt(
				new FileInputStream(plain.toFile()), failingTarget("item.key"), kg.generateKey()));
	}

	@Test
	void smudgedBytesKeepTheLayoutTheReaderExpects() {
		byte[] pw = "Passw0rd".getBytes(StandardCharsets.UTF_8);
		SmudgedBytes smudged = new SmudgedBytes(pw);
		// The smudged form is two bytes longer than the password, for example 10 bytes for the
		// 8-byte Passw0rd.
		assertEquals(pw.length + 2, smudged.contents.length);
		assertEquals("Passw0rd", SmudgedBytes.getClearTextPWstring(smudged.contents));
		// A hex round trip through TKLMUtil must give the same bytes, so TKLMUtil reads the
		// password back just as SmudgedBytes does.
		assertEquals("Passw0rd", TKLMUtil.getClearTextPWstring(
				TKLMUtil.hexStringToByteArray(TKLMUtil.byteArrayToHexString(smudged.contents))));
	}

	@Test
	void messagesComeFromTheBundleOrFallBackToTheId() {
		assertEquals("CTGKM3521E Cannot connect to the agent at host1: refused",
				new KLMException("CTGKM3521E", new Object[] { "host1", "refused" }).getMessage(Locale.ENGLISH));
		// An id that no bundle holds falls back to the id followed by its arguments in list form.
		assertEquals("CTGKM9999E [a, 2]", new KLMException("CTGKM9999E", new Object[] { "a", 2 }).getMessage(Locale.ENGLISH));
		// fixPattern doubles a lone apostrophe, which MessageFormat would otherwise treat as a
		// quote, and leaves one already doubled as it is.
		assertEquals("it''s {0}", TKLMMessageFormat.fixPattern("it's {0}"));
		assertEquals("it''s", TKLMMessageFormat.fixPattern("it''s"));
	}
}
