/*
 * Builds and parses the encrypted certificate proof. A sender uses the first constructor, sets the
 * issuer, action, certificates, the optional chain entry and the signature, then calls getBytes.
 * getBytes validates the message, writes each element as tag, 2 byte length and value, seals the
 * result and frames it. A receiver uses the second constructor, which reads the frame, opens it
 * (checking the MAC before decrypting) and parses the elements into the same fields. The cipher,
 * algorithm and both keys are kept so that both directions go through seal and open with one
 * ProtocolConfig.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * A side's proof of its certificate, in the frame of AbstractDumpRecord with kind 0x06: its
 * version (TAG_VERSION: major and minor, 2 bytes each), the issuer it names (TAG_ISSUER: type and
 * name), its certificate action (TAG_ACTION), its certificates (TAG_CERTIFICATE: format and
 * encoding; may repeat), the hashes of the public keys it trusts (TAG_CHAIN: format and hashes)
 * and its signature (TAG_SIGNATURE: algorithm and value).
 * <p>
 * The elements travel encrypted (see seal): the sender's cipher key and MAC key protect them.
 */
public class SignedMessage extends AbstractDumpRecord {
	static final byte KIND = 0x06;

	/**
	 * One generator, shared by all instances, draws the 16 byte IVs in seal.
	 */
	private static final SecureRandom random = new SecureRandom();

	private final ProtocolConfig cipher;

	/**
	 * Cipher algorithm name, passed as keyId to encrypt and decrypt.
	 */
	private final String algorithm;

	/**
	 * Key for encrypting or decrypting the elements.
	 */
	private final byte[] key;

	/**
	 * Key for the MAC over the IV and the cipher text.
	 */
	private final byte[] macKey;

	/**
	 * Start of the frame in the received buffer; it stays 0 for a message built to send.
	 */
	private int offset;

	/**
	 * Sent as 2 bytes, so only its low 16 bits travel.
	 */
	private int minorVersion;

	private IssuerName issuerName;

	private CertificateAction certificateAction;

	private final List<CertificateEntry> certificateEntries = new ArrayList<CertificateEntry>();

	private ChainEntry chainEntry;

	private SignatureValue signatureValue;

	/** A message to send, protected with the sender's keys. */
	public SignedMessage(ProtocolConfig cipher, String algorithm, byte[] key, byte[] macKey, boolean fromServer) {
		this.cipher = cipher;
		this.algorithm = algorithm;
		this.key = key;
		this.macKey = macKey;
		kind = KIND;
		version = (byte) KeyParams.MAJOR_VERSION;
		flags = fromServer ? FLAG_ONE : FLAG_ZERO;
	}

	/** A received message, opened with the peer's keys. */
	public SignedMessage(ProtocolConfig cipher, byte[] messageBytes, int offset, String algorithm, byte[] key,
			byte[] macKey) throws Exception {
		this.cipher = cipher;
		this.algorithm = algorithm;
		this.key = key;
		this.macKey = macKey;
		this.offset = offset;
		// open throws SecurityException on a MAC mismatch before any element is parsed, so an
		// altered message never fills these fields.
		byte[] plain = open(cipher, algorithm, key, macKey, readFrame(messageBytes, offset));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
		while (in.available() > 0) {
			int tag = in.readUnsignedByte();
			byte[] value = new byte[in.readUnsignedShort()];
			in.readFully(value);
			// data is the value without its first byte (the type or algorithm byte); Math.max
			// makes an empty value give an empty array instead of a negative size.
			byte[] data = new byte[Math.max(0, value.length - 1)];
			// Copies from index 1 when the value is not empty; for an empty value both lengths are
			// 0 and nothing is copied.
			System.arraycopy(value, value.length - data.length, data, 0, data.length);
			switch (tag) {
			case TAG_VERSION:
				// The major version comes from the first 2 bytes, narrowed to a byte: bytes 00 02
				// give version 2. A value under 4 bytes throws ArrayIndexOutOfBoundsException.
				version = (byte) (((value[0] & 0xFF) << 8) | (value[1] & 0xFF));
				minorVersion = ((value[2] & 0xFF) << 8) | (value[3] & 0xFF);
				break;
			case TAG_ISSUER:
				issuerName = new IssuerName();
				// value[0] throws on an empty value, here and in the other typed elements below.
				issuerName.setType(value[0]);
				issuerName.setData(data);
				break;
			case TAG_ACTION:
				// The action receives the whole value, its first byte included.
				certificateAction = new CertificateAction(value);
				break;
			case TAG_CERTIFICATE:
				CertificateEntry entry = new CertificateEntry();
				entry.setType(value[0]);
				entry.setData(data);
				certificateEntries.add(entry);
				break;
			case TAG_CHAIN:
				// Only the last chain element is kept, whereas certificate entries accumulate in
				// order.
				chainEntry = new ChainEntry();
				chainEntry.setType(value[0]);
				chainEntry.setData(data);
				break;
			case TAG_SIGNATURE:
				signatureValue = new SignatureValue();
				signatureValue.setAlgorithm(value[0]);
				signatureValue.setValue(data);
				break;
			// Unknown tags are read past and ignored.
			default:
			}
		}
	}

	public void setMajorVersion(int majorVersion) {
		// Stored in the single header version byte, so only the low 8 bits are kept.
		version = (byte) majorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	public IssuerName getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(IssuerName issuerName) {
		this.issuerName = issuerName;
	}

	public CertificateAction getCertificateAction() {
		return certificateAction;
	}

	public void setCertificateAction(CertificateAction certificateAction) {
		this.certificateAction = certificateAction;
	}

	public CertificateEntry[] getCertificateEntries() {
		return certificateEntries.toArray(new CertificateEntry[certificateEntries.size()]);
	}

	public void addCertificateEntry(CertificateEntry entry) {
		certificateEntries.add(entry);
	}

	public void setChainEntry(ChainEntry chainEntry) {
		this.chainEntry = chainEntry;
	}

	public SignatureValue getSignatureValue() {
		return signatureValue;
	}

	public void setSignatureValue(SignatureValue signatureValue) {
		this.signatureValue = signatureValue;
	}

	@Override
	public byte[] getBytes() throws Exception {
		// Throws IllegalStateException before any encoding if the issuer, action or signature is
		// missing.
		validate();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		// The major version goes out as 2 bytes with a 0 high byte, and the minor as its low 16
		// bits, big-endian: version 1 with minor 2 gives 00 01 00 02.
		writeElement(out, TAG_VERSION, new byte[] { 0, version, (byte) (minorVersion >> 8), (byte) minorVersion });
		writeElement(out, TAG_ISSUER, typed(issuerName.getType(), issuerName.getData()));
		writeElement(out, TAG_ACTION, certificateAction.toBytes());
		for (CertificateEntry entry : certificateEntries) {
			writeElement(out, TAG_CERTIFICATE, typed(entry.getType(), entry.getData()));
		}
		// The chain element is optional; with no entry, nothing is written for it.
		if (chainEntry != null) {
			writeElement(out, TAG_CHAIN, typed(chainEntry.getType(), chainEntry.getData()));
		}
		writeElement(out, TAG_SIGNATURE, typed(signatureValue.getAlgorithm(), signatureValue.getValue()));
		// The elements are sealed first, and the sealed bytes become the frame body.
		return writeFrame(seal(cipher, algorithm, key, macKey, body.toByteArray()));
	}

	private static byte[] typed(byte type, byte[] data) {
		// Prefixes one type byte: type 3 with data AB CD gives 03 AB CD.
		byte[] value = new byte[1 + data.length];
		value[0] = type;
		System.arraycopy(data, 0, value, 1, data.length);
		return value;
	}

	/**
	 * Encrypts the elements with a fresh IV and adds a MAC of the IV and the cipher text (the MAC
	 * of the record MAC algorithm, TYPE3_VALUE_A): the IV, the cipher text and the MAC, each as a
	 * 2 byte length and the bytes.
	 */
	static byte[] seal(ProtocolConfig cipher, String algorithm, byte[] key, byte[] macKey, byte[] plain)
			throws Exception {
		// A new random IV for each message, so equal plaintexts encrypt differently.
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		byte[] encrypted = cipher.encrypt(algorithm, key, iv, plain, null);
		// The MAC covers the IV followed by the cipher text, so changing either one breaks it.
		byte[] covered = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, covered, 0, iv.length);
		System.arraycopy(encrypted, 0, covered, iv.length, encrypted.length);
		byte[] mac = cipher.encryptRange(DataRecord.describeCode(DataRecord.TYPE3_VALUE_A), macKey, covered, 0,
				covered.length);
		ByteArrayOutputStream sealed = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(sealed);
		// Each part carries a 2 byte length so that open can split them without knowing the
		// cipher's sizes. For example, 32 bytes of cipher text and a 32 byte MAC give
		// 2+16+2+32+2+32 = 86 bytes.
		out.writeShort(iv.length);
		out.write(iv);
		out.writeShort(encrypted.length);
		out.write(encrypted);
		out.writeShort(mac.length);
		out.write(mac);
		return sealed.toByteArray();
	}

	/** Checks the MAC of a sealed body and decrypts it. */
	static byte[] open(ProtocolConfig cipher, String algorithm, byte[] key, byte[] macKey, byte[] sealed)
			throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(sealed));
		// Each part is read by its 2 byte length; a truncated body throws EOFException.
		byte[] iv = new byte[in.readUnsignedShort()];
		in.readFully(iv);
		byte[] encrypted = new byte[in.readUnsignedShort()];
		in.readFully(encrypted);
		byte[] mac = new byte[in.readUnsignedShort()];
		in.readFully(mac);
		// Rebuilt exactly as in seal, so the MAC computed here matches the sender's when nothing
		// has changed.
		byte[] covered = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, covered, 0, iv.length);
		System.arraycopy(encrypted, 0, covered, iv.length, encrypted.length);
		byte[] expected = cipher.encryptRange(DataRecord.describeCode(DataRecord.TYPE3_VALUE_A), macKey, covered,
				0, covered.length);
		// MessageDigest.isEqual takes time that does not depend on where the bytes differ;
		// decryption runs only after a match.
		if (!MessageDigest.isEqual(expected, mac)) {
			throw new SecurityException(SignedMessage.class.getName());
		}
		return cipher.decrypt(algorithm, key, iv, encrypted, null);
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getLength() {
		// 5 header bytes plus the body length, with recordLength read as an unsigned 16 bit value.
		return 5 + (recordLength & 0xFFFF);
	}

	/** A message to send needs its issuer, action and signature. */
	@Override
	public void validate() {
		// The receiving constructor does not call this, so a parsed message may lack these
		// elements.
		if (issuerName == null || certificateAction == null || signatureValue == null) {
			throw new IllegalStateException(getClass().getName());
		}
	}
}
