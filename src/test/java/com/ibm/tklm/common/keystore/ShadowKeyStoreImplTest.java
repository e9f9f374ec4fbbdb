/*
 * Drives ShadowKeyStoreImpl through a store, a flush and a second store on one JCEKS file, then
 * reloads only the main file. Building a new ShadowKeyStoreImpl on the reloaded keystore must
 * bring back the key value written after the flush.
 */
package com.ibm.tklm.common.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShadowKeyStoreImplTest {

	@TempDir
	Path dir;

	@Test
	void aKeyReplacedAfterTheLastFlushIsReplayedOnTheNextStart() throws Exception {
		char[] pw = "Passw0rd".toCharArray();
		String location = dir.resolve("keys.jceks").toString();
		KeyStore ks = KeyStore.getInstance("jceks");
		// An empty keystore is saved first, so the main file exists before the shadow store writes
		// anything.
		ks.load(null, pw);
		try (FileOutputStream out = new FileOutputStream(location)) {
			ks.store(out, pw);
		}

		ShadowKeyStoreImpl shadow = new ShadowKeyStoreImpl(null, null, location, ks, pw);
		// The first value is 16 zero bytes. The second value differs from it, so the check can
		// tell which one survived.
		shadow.setKeyEntry("k1", new SecretKeySpec(new byte[16], "AES"), pw, null);
		assertTrue(shadow.store());
		shadow.flush();
		byte[] second = "0123456789abcdef".getBytes("UTF-8");
		shadow.setKeyEntry("k1", new SecretKeySpec(second, "AES"), pw, null);
		assertTrue(shadow.store());

		// the process stops here, before a flush: the next start loads the main file and replays
		// the shadow file onto it
		KeyStore reloaded = KeyStore.getInstance("jceks");
		try (FileInputStream in = new FileInputStream(location)) {
			reloaded.load(in, pw);
		}
		// The new instance is discarded: its constructor replays onto reloaded, which the next
		// line checks.
		new ShadowKeyStoreImpl(null, null, location, reloaded, pw);
		assertArrayEquals(second, reloaded.getKey("k1", pw).getEncoded());
	}
}
