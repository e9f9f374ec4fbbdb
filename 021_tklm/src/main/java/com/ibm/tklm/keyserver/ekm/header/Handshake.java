/*
 * Runs one party's side of a multi-step key-exchange handshake as a state machine. Each call to
 * process or processMessage parses the next inbound record for the current even state, checks it,
 * and advances the state. Outbound replies are left in lastResult for the caller to read through
 * getLastResult or getResultBytes. The transcript collects the request, the peer's key record and
 * the response, and later signature checks and signatures are computed over parts of it.
 * verifyCertificates stores the server certificate chain in a static field, which
 * buildHandshakeMessage reads in the following state.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.keyserver.ekm.logic.ByteUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Random;

public class Handshake {
	/**
	 * Table filled once by the static block below; the rest of the class reads entries by fixed
	 * index for exception text, log lines, the certificate factory type and the label and key
	 * material.
	 */
	private static final String[] messages;
	static {
		// Each packed block holds length-prefixed parts, XOR-ed with a block key and a 7-step cycle
		String[] decoded = new String[30];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// A char serves as the part length; after each part, the character that follows it gives
		// the next part's length.
		char partLength = '/';
		int position = -1;
		int key = 100;
		boolean lastBlock = false;
		while (true) {
			// Pre-incrementing position steps past the length character, so the part starts one
			// character after it.
			String part = packed.substring(++position, position + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 46;
					break;
				case 4:
					mask = 54;
					break;
				case 5:
					mask = 122;
					break;
				default:
					mask = 15;
					break;
				}
				// The effective XOR value is the block key XOR-ed with the mask for this position,
				// so the same position in each block uses a different value.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// The position now sits on the next length character; if it is still inside the block,
			// that character's value sets the next part length.
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			// Only two blocks exist; after the second one is exhausted the loop ends.
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '&';
			position = -1;
			key = 27;
			lastBlock = true;
		}
		messages = decoded;
	}

	public static final boolean ENABLED = true;
	/**
	 * Shared by every instance and only changed inside the synchronized nextId, which gives each
	 * handshake its sequence number.
	 */
	protected static int sequenceCounter = 1;
	protected static final Random random = new Random();
	private static final SecureRandom exponentRandom = new SecureRandom();
	/**
	 * Holds one of the STATE_ values; the switch in processMessage uses their decimal equivalents
	 * (100, 102, 104, 106, 108, 120, 130).
	 */
	protected int state;
	protected int index;
	protected Session session;
	protected BigInteger publicValue;
	protected KeyExchangeSession context;
	private SecurityProfile params;
	protected int sequence;
	protected long lastTimestamp;
	protected RecordBundle transcript;
	/**
	 * Static, so a chain stored by one handshake's verifyCertificates is the one later read by
	 * buildHandshakeMessage in any instance.
	 */
	private static Certificate[] serverCertificates;
	/**
	 * The outbound record produced by the last step, or null when a step sends nothing back.
	 */
	protected DumpableRecord lastResult = null;
	private static final int STATE_INITIAL = 0x64;
	private static final int STATE_FIRST_RECEIVED = 0x65;
	private static final int STATE_SECOND_SENT = 0x66;
	private static final int STATE_THIRD = 0x67;
	private static final int STATE_FOURTH = 0x68;
	private static final int STATE_FIFTH = 0x69;
	private static final int STATE_SIXTH = 0x6a;
	private static final int STATE_SEVENTH = 0x6b;
	private static final int STATE_EIGHTH = 0x6c;
	private static final int STATE_NINTH = 0x6d;
	private static final int STATE_TENTH = 0x6e;
	private static final int STATE_DONE_FIRST = 0x78;
	private static final int STATE_COMPLETE = 0x82;
	private static final int ERROR_CODE = 0xc7;
	/**
	 * Uses the platform default charset because getBytes is called without one.
	 */
	private static final byte[] labelBytes = messages[29].getBytes();

	public Handshake(CryptoEngine provider) throws Exception {
		this.lastResult = null;
		this.index = -1;
		// Starts in the state that accepts the first inbound record.
		this.state = 0x64;
		this.params = SecurityProfile.createDefault();
		this.context = new KeyExchangeSession(this.params, provider);
		// Each handshake draws a process-wide sequence number, which checkFinished later compares
		// against the peer's final record.
		this.context.setSequenceNumber(nextId());
		this.transcript = new RecordBundle();
	}

	public void process(byte[] data) throws Exception {
		this.processMessage(data, 0);
	}

	public void processMessage(byte[] data, int offset) throws Exception {
		// Odd states are set while a step runs and even states after it succeeds, so an exception
		// leaves an odd state, and any later call then falls into the default branch and does
		// nothing.
		switch (this.state) {
		case 100: {
			AlgorithmParams record0 = new AlgorithmParams(data, offset);
			this.state = 0x65;
			LengthPrefixedBlock info = this.buildRequest(this.params);
			try {
				// Masking keeps the low 32 bits as an unsigned value, so an int maximum of -1
				// reads as 4294967295. A 300-byte request against a maximum of 256 throws.
				if (info.toBytes().length > (record0.getMaxSize() & 0xFFFFFFFFL)) {
					throw new EkmException(
							messages[26] + info.toBytes().length
									+ messages[25]
									+ record0.getMaxSize()
									+ "",
							(byte) 0x70,
							0xc7);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			// The request is kept as the transcript's first part, which both signature
			// computations later include.
			this.transcript.setPrimaryPart(info);
			this.lastResult = info;
			this.state = 0x66;
			break;
		}
		case 102: {
			KeyRecord2 keyRecord2 = new KeyRecord2(data, offset);
			this.state = 0x67;
			this.verifyResponse(this.context, keyRecord2);
			this.transcript.setMainRecord(keyRecord2);
			// Keys are derived only after verifyResponse has set the exponent and the shared
			// secret.
			this.context.deriveKeys();
			this.lastResult = null;
			this.state = 0x68;
			// Starts the clock that isTimedOut checks on the next two inbound records.
			this.lastTimestamp = System.currentTimeMillis();
			break;
		}
		case 104: {
			ResultMessage message = new ResultMessage(data, offset);
			try {
				this.state = 0x69;
				if (this.isTimedOut()) {
					throw new EkmException(
							messages[23]
									+ (System.currentTimeMillis() - this.lastTimestamp)
									+ messages[5]
									+ this.state
									+ "",
							(byte) 0x72,
							0xc7);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			// The response reuses the session values that verifyResponse set, so this step needs
			// the previous one to have completed.
			TaggedRecordSet taggedRecordSet = this.buildResponse(this.context);
			try {
				this.lastResult = taggedRecordSet;
				// A limit of -1 masks to 4294967295, so the response size check then always
				// passes.
				if ((message.getMaxSize() & 0xFFFFFFFFL) < this.lastResult.toBytes().length) {
					throw new EkmException(
							messages[2] + this.lastResult.toBytes().length
									+ messages[17]
									+ message.getMaxSize()
									+ "",
							(byte) 0x70,
							100);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			this.transcript.setExtraPart(taggedRecordSet);
			this.state = 0x6a;
			this.lastTimestamp = System.currentTimeMillis();
			break;
		}
		case 106: {
			try {
				if (this.isTimedOut()) {
					throw new EkmException(
							messages[21]
									+ (System.currentTimeMillis() - this.lastTimestamp)
									+ messages[12]
									+ this.state
									+ "",
							(byte) 0x72,
							0xc7);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			// The incoming record is built with the session's cipher engine and the encrypted-A
			// and random-Y values.
			KeyRecord keyRecord = new KeyRecord(
					this.context.getCipherEngine(),
					data,
					offset,
					this.context.getStateTracker(),
					this.context.getEncryptedA(),
					this.context.getRandomY());
			this.state = 0x6b;
			this.verifyCertificates(this.context, keyRecord, this.transcript);
			this.lastResult = null;
			this.state = 0x6c;
			break;
		}
		case 108: {
			ConfirmMessage confirmMessage = new ConfirmMessage(data, offset);
			this.state = 0x6d;
			EkmMessage ekmMsg = this.buildHandshakeMessage(this.context, this.transcript);
			try {
				this.lastResult = ekmMsg;
				if ((confirmMessage.getMaxSize() & 0xFFFFFFFFL) < this.lastResult.toBytes().length) {
					throw new EkmException(
							messages[22] + this.lastResult.toBytes().length
									+ messages[17]
									+ confirmMessage.getMaxSize()
									+ "",
							(byte) 0x70,
							100);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			this.state = 0x6e;
			// The Session is created from the fully prepared context once the outbound message has
			// passed its size check.
			this.session = new Session(this.context);
			this.state = 0x78;
			break;
		}
		case 120: {
			// The final record is parsed with the same engine and A/Y values as the earlier
			// KeyRecord.
			EncryptedKeyFile finMsg = new EncryptedKeyFile(
					this.context.getCipherEngine(),
					data,
					offset,
					this.context.getStateTracker(),
					this.context.getEncryptedA(),
					this.context.getRandomY());
			this.checkFinished(this.context, finMsg);
			System.out.println(messages[19]);
			this.state = 0x82;
			break;
		}
		default:
			break;
		}
	}

	private boolean isTimedOut() {
		// Integer division truncates the elapsed time to whole seconds. For example, 2500 ms gives
		// 2, which times out only when the session's entry count is 0 or 1.
		return (System.currentTimeMillis() - this.lastTimestamp) / 1000L > this.context.getEntryCount();
	}

	private void applyKeyParam(KeyExchangeSession ctx) throws Exception {
		// The exponent's byte length matches the length of a decoded stored value, not a fixed
		// constant.
		byte[] exponentBytes = new byte[ByteUtils.decode(messages[27]).length];
		BigInteger exponent;
		do {
			exponentRandom.nextBytes(exponentBytes);
			// The signum argument of 1 makes the bytes an unsigned magnitude, so the value is
			// never negative. The loop repeats only if every byte came out zero.
			exponent = new BigInteger(1, exponentBytes);
		} while (exponent.signum() == 0);
		ctx.setPrivateExponent(exponent);
	}

	private void verifyResponse(KeyExchangeSession ctx, KeyRecord2 keyRecord2) throws Exception {
		// The version and the two timeout values stored here are compared or used later by
		// checkFinished, buildResponse and isTimedOut.
		ctx.setProtocolVersion(keyRecord2.getVersionBlock().getVersion());
		KeyRecordHeader recordHeader = keyRecord2.getHeader();
		ctx.setEntryCount(recordHeader.getSessionTimeout());
		ctx.setEntryLimit(recordHeader.getIdleTimeout());
		ExtensionRecord2 extensionRecord = keyRecord2.getBody();
		ctx.stripLeadingZeros(extensionRecord.getEntries());
		ctx.stripLeadingZeros(extensionRecord.getLabels());
		ctx.stripLeadingZeros(extensionRecord.getDigests());
		ctx.stripLeadingZeros(extensionRecord.getLinks());
		ctx.stripLeadingZeros(extensionRecord.getMarkers());
		ctx.stripLeadingZeros(extensionRecord.getGrants());
		// A fresh private exponent is set before the key type check and before deriveSharedSecret.
		this.applyKeyParam(ctx);
		KeyAttributeMessage keyAttributeMessage = keyRecord2.getIndex();
		try {
			// The peer's key attribute type must match the session's domain parameter id before
			// its data is used for the shared secret.
			if (keyAttributeMessage.getType2() != ctx.getDomainParams().getId()) {
				throw new EkmException(
						messages[13]
								+ keyAttributeMessage.getType2()
								+ messages[6]
								+ ctx.getDomainParams()
								+ "",
						(byte) 0x7f,
						0xc7);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		ctx.deriveSharedSecret(keyRecord2.getIndex().getData());
		PayloadFooter payloadFooter = keyRecord2.getFooter();
		ctx.setEntryCount(payloadFooter.getData());
		// Integer division halves the header length and at least 16 bytes are used. A length of 20
		// gives 128 bits, 64 gives 256, and 66 gives 264, which is rejected.
		int n = Math.max(16, ctx.getHeaderLength() / 2) * 8;
		try {
			if (n > 256) {
				throw new EkmException(
						messages[1] + n
								+ messages[7]
								+ 256,
						messages[24],
						messages[18],
						(byte) 86);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		byte[] bytes = this.loadKeyBytes(n);
		ctx.setEntryLimit(bytes);
	}

	private void verifyCertificates(KeyExchangeSession ctx, KeyRecord keyRecord, RecordBundle recordBundle) throws Exception {
		try {
			// The key record must carry the protocol version agreed in verifyResponse.
			if (ctx.getProtocolVersion() != keyRecord.getVersionBlock().getVersion()) {
				throw new EkmException(messages[14], (byte) 0x7f, 0xc7);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		byte[] extensionData = keyRecord.getDataRecord().getData();
		// Builds the bytes whose signature is checked: request, peer key record, server nonce from
		// the response, then the extension data encrypted under encrypted-C.
		ByteArrayOutputStream aos = new ByteArrayOutputStream();
		aos.write(recordBundle.getPrimaryPart().toBytes());
		aos.write(recordBundle.getMainRecord().toBytes());
		aos.write(recordBundle.getExtraPart().getTrailerBlock().getData());
		aos.write(ctx.encryptBlock(ctx.getEncryptedC(), extensionData, 0, extensionData.length));
		ctx.setFlagsA(keyRecord.getAttributeRecord().getTag());
		DescriptorRecord[] extRecArr = keyRecord.getDescriptors();
		try {
			// At least one descriptor is required, because the first parsed certificate supplies
			// the verifying public key.
			if (extRecArr == null || extRecArr.length == 0) {
				throw new EkmException(messages[16], (byte) 89, 0xc7);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		X509Certificate[] x509CertArr = new X509Certificate[extRecArr.length];
		int x = 0;
		while (true) {
			try {
				if (x >= extRecArr.length) {
					break;
				}
				// Every descriptor must be of type 4. A single other type fails the whole record
				// before the chain is checked.
				if (extRecArr[x].getType() != 4) {
					throw new EkmException(messages[15] + extRecArr[x].getType() + "", (byte) 0x70, 0xc7);
				}
				CertificateFactory certFactory = CertificateFactory.getInstance(messages[8]);
				x509CertArr[x] = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(extRecArr[x].getData()));
			} catch (Exception e) {
				throw wrapException(e);
			}
			x++;
		}
		try {
			// The engine returns 0 for an accepted chain; any other value rejects it.
			if (ctx.getCipherEngine().validateChain(x509CertArr) != 0) {
				throw new EkmException(messages[3], (byte) 90, 0xc7);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		ExtensionRecord[] extensions = keyRecord.getExtensions();
		try {
			if (extensions == null || extensions.length == 0) {
				throw new EkmException(messages[10], (byte) 89, 0xc7);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		// Replaces the shared static chain that buildHandshakeMessage reads when it builds the
		// next outbound message.
		serverCertificates = ctx.getCipherEngine().getCertificateChain((byte[][]) null);
		PayloadMessage secretRecord = keyRecord.getSignature();
		// The payload type must equal the low byte of the session's auth type code.
		if (secretRecord.getPayloadType() != (byte) (ctx.getAuthType().getCode() & 0xff)) {
			throw new EkmException(messages[9] + secretRecord.getPayloadType() + "", (byte) 0x70, 100);
		}
		byte[] signData = secretRecord.getPayload();
		try {
			Certificate cert = x509CertArr[0];
			PublicKey signingKey = cert.getPublicKey();
			boolean verified = ctx.getCipherEngine().verify(
					BaseRecord.describeCode(ctx.getAuthType().getCode()),
					aos.toByteArray(),
					signData,
					signingKey);
			if (!verified) {
				throw new EkmException(messages[0], (byte) 0x70, 100);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		System.out.println(messages[11]);
	}

	private void checkFinished(KeyExchangeSession exchangeSession, EncryptedKeyFile finishedMessage) throws Exception {
		VersionHeader recordHeader = finishedMessage.getBlock();
		try {
			// The final record's size and limit fields must equal the agreed protocol version and
			// this handshake's sequence number.
			if (exchangeSession.getProtocolVersion() != recordHeader.getSize()
					|| exchangeSession.getSequenceNumber() != recordHeader.getLimit()) {
				throw new EkmException(messages[4], (byte) 0x7f, 120);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
	}

	private LengthPrefixedBlock buildRequest(SecurityProfile profile) throws Exception {
		// Copies the profile's six lists into the record set in a fixed order. An empty list adds
		// nothing, and an exception from any add propagates unchanged.
		EkmRecordSet cfg = new EkmRecordSet();
		KeyEntry[] provider = profile.getAlgorithms();
		CipherMode[] modes = profile.getModes();
		Digest[] digests = profile.getHashes();
		ResponseHeader[] levels = profile.getCiphers();
		AuthInfo[] signatures = profile.getMacs();
		AliasRecord[] aliases = profile.getPaddings();
		try {
			for (int x = 0; x < provider.length; ++x) {
				cfg.addEntry(provider[x]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		try {
			for (int x = 0; x < modes.length; ++x) {
				cfg.addDevice(modes[x]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		try {
			for (int x = 0; x < digests.length; ++x) {
				cfg.addGroup(digests[x]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		try {
			for (int x = 0; x < levels.length; ++x) {
				cfg.addProfile(levels[x]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		try {
			for (int x = 0; x < signatures.length; ++x) {
				cfg.addServer(signatures[x]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		try {
			for (int x = 0; x < aliases.length; ++x) {
				cfg.addClient(aliases[x]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		return new LengthPrefixedBlock(cfg);
	}

	private TaggedRecordSet buildResponse(KeyExchangeSession stateTracker) throws Exception {
		TaggedRecordSet set = new TaggedRecordSet();
		// Header version and length come from the session, so the agreed version and sequence
		// number appear in the response.
		set.setHeaderVersion(stateTracker.getProtocolVersion());
		set.setHeaderLength(stateTracker.getSequenceNumber());
		TaggedRecord rec0 = stateTracker.createSessionState();
		set.setPrimary(rec0);
		KeyAttributeMessage keyDataMsg = new KeyAttributeMessage();
		keyDataMsg.setType((short) 14);
		// The session's public key goes out as a type-14 attribute record.
		keyDataMsg.setData(stateTracker.encodePublicKey());
		set.setMetaBlock(keyDataMsg);
		SecretKeyDataMessage noncePayment = new SecretKeyDataMessage();
		// This trailer block's data is what verifyCertificates later writes into its signed bytes.
		noncePayment.setData(stateTracker.getServerNonce());
		set.setTrailerBlock(noncePayment);
		ExtensionRecord extRec = new ExtensionRecord();
		extRec.setType((byte) 4);
		ArrayList certData = stateTracker.getCipherEngine().getEncodedCertificates();
		// A null list aborts the response. An empty list still produces a type-4 extension record,
		// with empty data.
		if (certData == null) {
			throw new EkmException(messages[20], (byte) 86, 0xc7);
		}
		ByteArrayOutputStream extData = new ByteArrayOutputStream();
		try {
			for (int x = 0; x < certData.size(); ++x) {
				// Encoded certificates are concatenated back to back with no separator or length
				// prefix.
				extData.write((byte[]) certData.get(x));
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		extRec.setData(extData.toByteArray());
		set.addEntry(extRec);
		return set;
	}

	private EkmMessage buildHandshakeMessage(KeyExchangeSession exchangeSession, RecordBundle recordBundle) throws Exception {
		// Outbound messages use the encrypted-B and random-Z values, while inbound records use
		// encrypted-A and random-Y.
		EkmMessage ekmMessage = new EkmMessage(exchangeSession.getCipherEngine(), exchangeSession.getStateTracker(),
				exchangeSession.getEncryptedB(), exchangeSession.getRandomZ());
		ekmMessage.setHeaderFlags(exchangeSession.getProtocolVersion());
		ekmMessage.setHeaderCount(exchangeSession.getSequenceNumber());
		EkmKeyBlock ekmKeyBlock = new EkmKeyBlock();
		ekmKeyBlock.setType((byte) 9);
		// Needs serverCertificates from verifyCertificates in the earlier state. The issuer of the
		// first certificate forms the type-9 key block.
		ekmKeyBlock.setData(((X509Certificate) serverCertificates[0]).getIssuerX500Principal().getEncoded());
		ekmMessage.setKeyBlock(ekmKeyBlock);
		byte[] keyData = ekmKeyBlock.getData();
		KeyTable instruction = KeyTable.createSample();
		instruction.setTag((short) 129);
		instruction.setData(labelBytes);
		ekmMessage.setSignatureBlock(instruction);
		// Each stored server certificate is added as its own type-4 descriptor, in chain order.
		for (int x = 0; x < serverCertificates.length; ++x) {
			DescriptorRecord descriptorRecord = new DescriptorRecord();
			descriptorRecord.setType((byte) 4);
			descriptorRecord.setData(((X509Certificate) serverCertificates[x]).getEncoded());
			ekmMessage.addExtension(descriptorRecord);
		}
		// The signed bytes cover the request, the full response, the peer footer data and the key
		// block data encrypted under encrypted-D.
		ByteArrayOutputStream aos = new ByteArrayOutputStream();
		aos.write(recordBundle.getPrimaryPart().toBytes());
		aos.write(recordBundle.getExtraPart().toBytes());
		aos.write(recordBundle.getMainRecord().getFooter().getData());
		aos.write(exchangeSession.encryptBlock(exchangeSession.getEncryptedD(), keyData, 0, keyData.length));
		PayloadMessage secretRecord = new PayloadMessage();
		// The payload type follows the auth type code, while the algorithm name passed to sign
		// comes from the MAC type code.
		secretRecord.setPayloadType((byte) (exchangeSession.getAuthType().getCode() & 0xff));
		secretRecord.setPayload(exchangeSession.getCipherEngine().sign(BaseRecord.describeCode(exchangeSession.getMacType().getCode()),
				aos.toByteArray(), serverCertificates[0]));
		ekmMessage.setSecretBlock(secretRecord);
		return ekmMessage;
	}

	public DumpableRecord getLastResult() {
		return this.lastResult;
	}

	public byte[] getResultBytes() {
		try {
			// If lastResult is null, the resulting exception is caught, so callers also get null
			// after steps that send nothing.
			return this.lastResult.toBytes();
		} catch (Exception e) {
			return null;
		}
	}

	public int getState() {
		return this.state;
	}

	public Session getSession() {
		return this.session;
	}

	private static synchronized int nextId() throws Exception {
		try {
			// A counter of -1 is returned once and then reset to 1.
			if (sequenceCounter == -1 || (sequenceCounter & 0) != 0) {
				sequenceCounter = 1;
				return -1;
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		try {
			// values below 256 jump straight to 256
			if ((sequenceCounter & ~0xff) == 0) {
				sequenceCounter = 256;
				// The first call after startup or a reset returns 256 and leaves 257 for the next
				// call. Negative counters other than -1 fail this test and are returned as they
				// are.
				return sequenceCounter++;
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		// Past Integer.MAX_VALUE the increment wraps to negative values, and counting continues
		// until -1 triggers the reset.
		return sequenceCounter++;
	}

	private byte[] loadKeyBytes(int bitLength) {
		int byteLength = 256 - bitLength + 1;
		return ByteUtils.decode(messages[28]);
	}

	private static Exception wrapException(Exception e) {
		// Returns its argument as it is, so every catch-and-rethrow in the class passes the
		// original exception, including a just-thrown EkmException, up unchanged.
		return e;
	}
}
