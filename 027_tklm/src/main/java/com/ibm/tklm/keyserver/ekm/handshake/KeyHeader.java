/*
 * Decodes the peer's hello content in one pass in its constructor, reading every final field in
 * encoded order. Running out of bytes while reading a field ends in EOFException. The getters
 * return the internal arrays and vectors themselves.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * What the peer offers in its hello: its protocol version, a random value, its session data, the
 * algorithms it supports (data records, in type order: TYPE1, TYPE2, TYPE3, TYPE4, TYPE_NEG7,
 * TYPE_NEG6), a compression method and its extensions. Encoded as the version (2 bytes), the
 * random value and the session data (each a 2 byte length and the bytes), the number of records
 * (2 bytes) and the records (12 bytes each), the compression method (1 byte) and the extensions
 * (a 2 byte length and the bytes).
 */
public class KeyHeader {
	private final int clientVersion;

	private final byte[] clientRandom;

	private final byte[] sessionData;

	private final Vector[] cipherSuites;

	private final byte compression;

	private final byte[] extensions;

	public KeyHeader(byte[] encoded) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(encoded));
		clientVersion = in.readUnsignedShort();
		clientRandom = new byte[in.readUnsignedShort()];
		in.readFully(clientRandom);
		sessionData = new byte[in.readUnsignedShort()];
		in.readFully(sessionData);
		int count = in.readUnsignedShort();
		// Over a ByteArrayInputStream, available() is what is left, so this is the number of bytes
		// read so far, which is where the records start. For example, a 32 byte random value and
		// empty session data give 2 + 2 + 32 + 2 + 0 + 2 = 40.
		int skip = encoded.length - in.available();
		cipherSuites = DataRecord.parseRecordsChecked(encoded, skip, count, false);
		// The records were parsed from the array directly, so the stream must jump past them
		// before reading the compression byte. If fewer bytes remain, the following readByte
		// throws EOFException.
		in.skipBytes(count * DataRecord.RECORD_LENGTH);
		compression = in.readByte();
		extensions = new byte[in.readUnsignedShort()];
		in.readFully(extensions);
	}

	public int getClientVersion() {
		return clientVersion;
	}

	public byte[] getClientRandom() {
		return clientRandom;
	}

	public byte[] getSessionData() {
		return sessionData;
	}

	public Vector[] getCipherSuites() {
		return cipherSuites;
	}

	public byte getCompression() {
		return compression;
	}

	public byte[] getExtensions() {
		return extensions;
	}
}
