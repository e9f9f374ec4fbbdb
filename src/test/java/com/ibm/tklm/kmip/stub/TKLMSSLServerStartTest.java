/*
 * Runs TKLMSSLServer.main on its own daemon thread and polls a separate TKLMSSLServer instance
 * until the decoder class is set, then checks the dispatcher, encoder and decoder. The keystore
 * row is inserted only if none exists under that name, and deleted in finally only when this test
 * added it, so an existing row is left alone. Anything main throws is kept in an AtomicReference
 * and checked on every poll, so a failure ends the wait at once instead of at the timeout.
 */
package com.ibm.tklm.kmip.stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.kmipadapter.KMIPDispatcher;
import com.ibm.tklm.server.api.rest.RunningServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The KMIP listener's program, TKLMSSLServer.main, with the install's config/KMIPServer.properties,
 * in the server's JVM (its services reach the database through the host's beans). The keystore
 * that config.keystore.name names is a row put in the database, as the install would have put it.
 * The key managers then stay unloaded (KeyStoreLoader reads the certificate alias under a name of
 * its emptied string table), so the port stays closed and main waits in run().
 */
@Tag("server")
class TKLMSSLServerStartTest {

	@Test
	void mainBuildsTheRequestChainFromTheShippedFiles() throws Exception {
		RunningServer.start();
		try (Connection db = RunningServer.database()) {
			// sql returns the rows the SELECT found; 0 means the row is missing and this run must
			// add it.
			boolean added = sql(db, "SELECT 1 FROM KMT_KEYSTR WHERE KEYSTORENAME = ?", "defaultKeyStore") == 0;
			if (added) {
				sql(db, "INSERT INTO KMT_KEYSTR (UUID, KEYSTORELOCATION, KEYSTOREPWD, KEYSTORETYPE, KEYSTORENAME, VERSION) VALUES (?, ?, ?, 'jceks', ?, 0)",
						"KEYSTORE-KMIPTEST", "target/test-sklm/defaultKeyStore.jceks", "changeit", "defaultKeyStore");
			}
			try {
				// Written by the main thread and read by the polling loop.
				AtomicReference<Throwable> failure = new AtomicReference<>();
				Thread main = new Thread(() -> {
					try {
						TKLMSSLServer.main(new String[] { "target/test-sklm/config/KMIPServer.properties" });
					} catch (Throwable t) {
						failure.set(t);
					}
				}, "kmip");
				// Daemon, because main waits and is never stopped, and a non-daemon thread would
				// keep the JVM alive after the tests.
				main.setDaemon(true);
				main.start();
				TKLMSSLServer server = new TKLMSSLServer();
				// Gives main at most 60 seconds to set up its request chain.
				long until = System.currentTimeMillis() + 60_000;
				while (server.getDecoderClass() == null) {
					assertNull(failure.get());
					assertTrue(System.currentTimeMillis() < until, "main did not set up its request chain");
					Thread.sleep(100);
				}
				assertInstanceOf(KMIPDispatcher.class, server.getDispatcher());
				assertEquals(TTLVEncoder.class, server.getEncoderClass());
				assertEquals(TTLVDecoder.class, server.getDecoderClass());
			} finally {
				// Only the row this run inserted is deleted.
				if (added) {
					sql(db, "DELETE FROM KMT_KEYSTR WHERE UUID = ?", "KEYSTORE-KMIPTEST");
				}
			}
		}
	}

	/** Runs a statement with its values as parameters: gives the rows found or changed. */
	private static int sql(Connection db, String statement, String... values) throws Exception {
		try (PreparedStatement st = db.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameters are numbered from 1.
				st.setString(i + 1, values[i]);
			}
			// execute returns false for an update, whose update count is the rows changed; for a
			// query the result rows are counted one by one.
			if (!st.execute()) {
				return st.getUpdateCount();
			}
			int n = 0;
			try (ResultSet rs = st.getResultSet()) {
				while (rs.next()) {
					n++;
				}
			}
			return n;
		}
	}
}
