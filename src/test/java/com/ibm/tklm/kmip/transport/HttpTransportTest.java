/*
 * Checks that HttpTransport.readResponseBytes keeps reading until it has the expected number of
 * bytes, even when each read returns only part of them and available() reports nothing waiting.
 */
package com.ibm.tklm.kmip.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class HttpTransportTest {

	@Test
	void responseArrivingInChunksIsReadWhole() throws Exception {
		byte[] body = new byte[10000];
		for (int i = 0; i < body.length; i++) {
			// Each byte holds its index mod 256, so a dropped or shifted chunk shows up in the
			// comparison.
			body[i] = (byte) i;
		}
		// The network hands over at most 1000 bytes per read, with nothing more available yet.
		InputStream chunked = new FilterInputStream(new ByteArrayInputStream(body)) {
			@Override
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				return super.read(b, off, Math.min(len, 1000));
			}

			@Override
			public int available() {
				// Always 0, so the reader cannot use available() to decide it is finished.
				return 0;
			}
		};
		// 10000 bytes at 1000 per read take ten reads.
		assertArrayEquals(body, new HttpTransport().readResponseBytes(chunked, body.length));
	}
}
