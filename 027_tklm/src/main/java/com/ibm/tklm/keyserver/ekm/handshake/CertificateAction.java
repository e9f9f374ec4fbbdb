/*
 * Builds an action on the sending side (a random identifier plus values added with addData) and
 * rebuilds it from bytes on the receiving side, so the two can be compared with matches. toBytes
 * and the parsing constructor are package-private and share one layout, so an action survives a
 * round trip unchanged.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a signed message binds itself to: a random identifier and a list of values (such as
 * both sides' nonces). The peer's signed message must carry the same action. Encoded as the
 * identifier (4 bytes), the number of values (2 bytes) and each value as a 2 byte length and
 * the bytes.
 */
public class CertificateAction {
	private static final SecureRandom random = new SecureRandom();

	private final int identifier;

	private final List<byte[]> data = new ArrayList<byte[]>();

	public CertificateAction() {
		identifier = random.nextInt();
	}

	/**
	 * Reads the fields in the order toBytes writes them. Too few bytes end in EOFException, and
	 * trailing bytes are ignored.
	 */
	CertificateAction(byte[] encoded) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(encoded));
		identifier = in.readInt();
		for (int count = in.readUnsignedShort(); count > 0; count--) {
			byte[] value = new byte[in.readUnsignedShort()];
			in.readFully(value);
			data.add(value);
		}
	}

	public int getIdentifier() {
		return identifier;
	}

	public void addData(byte[] value) {
		// A null value is stored as an empty array. The clone keeps later changes to the caller's
		// array out of the action.
		data.add(value == null ? new byte[0] : value.clone());
	}

	/** Whether the other action has the same identifier and the same values in the same order. */
	public boolean matches(CertificateAction other) {
		if (other == null || other.identifier != identifier || other.data.size() != data.size()) {
			return false;
		}
		for (int i = 0; i < data.size(); i++) {
			if (!Arrays.equals(data.get(i), other.data.get(i))) {
				return false;
			}
		}
		return true;
	}

	byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(identifier);
		out.writeShort(data.size());
		for (byte[] value : data) {
			// For example, an action with one value {1, 2} encodes as 4 + 2 + 2 + 2 = 10 bytes.
			out.writeShort(value.length);
			out.write(value);
		}
		return bytes.toByteArray();
	}
}
