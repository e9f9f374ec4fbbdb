/*
 * Runs a multi-step key-exchange handshake as a state machine. Each call to processMessage parses
 * the next inbound message according to the current state, updates the shared KeyExchangeSession,
 * and may leave an outbound record in pendingMessage for the caller to send. Calls must follow a
 * fixed order: hello request, server key exchange packet, finished request, server envelope,
 * certificate request, and a final reply that reaches STATE_COMPLETE. Built and received messages
 * go into a Transcript, whose parts are concatenated into the data that is signed or verified. The
 * server certificate chain lives in a static field shared by all instances.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.keyserver.ekm.logic.ByteCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Random;

public class Handshake {
	/**
	 * Each case sets an intermediate state before its work and the next waiting state after it. If
	 * a step throws, state stays at the intermediate value, and later processMessage calls fall
	 * through to the default case and do nothing.
	 */
	private static final int STATE_START = 100;
	private static final int STATE_HELLO_SENT = 101;
	private static final int STATE_KEY_SENT = 102;
	private static final int STATE_CERT_SENT = 103;
	private static final int STATE_FINISHED_WAIT = 104;
	private static final int STATE_CLIENT_FINISH = 105;
	private static final int STATE_SERVER_FINISH = 106;
	private static final int STATE_CERT_VERIFY = 107;
	private static final int STATE_KEY_EXCHANGE_DONE = 108;
	private static final int STATE_SESSION_INIT = 109;
	private static final int STATE_DONE = 110;
	private static final int STATE_TIMEOUT = 120;
	private static final int STATE_COMPLETE = 130;
	private static final int STATE_ERROR = 199;
	/**
	 * Shared counter behind nextInstanceId. Although it starts at 1, the first call raises it to
	 * 256 before handing out an id.
	 */
	protected static int instanceCount = 1;
	/**
	 * Static, so it is shared across every Handshake. verifyServerResponse fills it and
	 * buildClientFinished reads it, so a handshake that verifies later replaces what an earlier
	 * one will sign with.
	 */
	private static Certificate[] serverCertificates;
	protected BigInteger value;
	protected int cipherSuite;
	protected int sessionId;
	private DefaultRecords config;
	protected Session session;
	protected KeyExchangeSession context;
	protected long lastActivityTime;
	protected int state;
	protected Transcript transcript;
	/**
	 * Holds the record the caller should send next. It is reset to null after steps that produce
	 * nothing to send.
	 */
	protected BaseRecord pendingMessage = null;
	private static final String[] strings;

	// Two packed tables of length-prefixed chunks; every char is XOR-masked with the table key and a 7-step cycle.
	static {
		final String[] decoded = new String[30];
		int count = 0;
		final String[] packed = { "", "" };
		final int[] firstLengths = { '+', 'F' };
		final int[] keys = { 101, 64 };
		final int[] mask = { 2, 23, 126, 31, 123, 23, 84 };
		for (int table = 0; table < packed.length; ++table) {
			final String data = packed[table];
			int chunkLength = firstLengths[table];
			int pos = 0;
			while (true) {
				final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; ++i) {
					chars[i] = (char)(chars[i] ^ (keys[table] ^ mask[i % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= data.length()) {
					break;
				}
				chunkLength = data.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
	}

	/**
	 * Bytes of one decoded string in the platform default charset, placed as the data of the
	 * signature block in the finished message.
	 */
	private static final byte[] contextLabel = strings[13].getBytes();
	protected static final Random random = new SecureRandom();
	public static final boolean VERBOSE = true;

	/**
	 * Each instance gets its own id from the synchronized counter and stores it as sizeB.
	 * verifyFinished later requires the peer to echo it back.
	 */
	public Handshake(final CryptoContext ctx) throws Exception {
		this.sessionId = -1;
		this.state = STATE_START;
		this.config = DefaultRecords.getDefault();
		this.context = new KeyExchangeSession(this.config, ctx);
		this.context.setSizeB(nextInstanceId());
		this.transcript = new Transcript();
	}

	public void processMessage(final byte[] message) throws Exception {
		this.processMessage(message, 0);
	}

	public void processMessage(final byte[] messageBytes, final int offset) throws Exception {
		switch (this.state) {
			case STATE_START: {
				final ClientHelloRequest request = new ClientHelloRequest(messageBytes, offset);
				this.state = STATE_HELLO_SENT;
				final LengthPrefixedBlock helloBlock = this.buildBlock(this.config);
				// Masking with 0xFFFFFFFFL reads the limit as unsigned 32-bit. For example, a
				// limit of -1 becomes 4294967295, so any hello block fits.
				if (helloBlock.toBytes().length > (request.getMaxLength() & 0xFFFFFFFFL)) {
					throw new ProtocolException(strings[2] + helloBlock.toBytes().length + strings[3] + request.getMaxLength(), (byte)112, 199);
				}
				this.transcript.add(helloBlock);
				this.pendingMessage = helloBlock;
				this.state = STATE_KEY_SENT;
				break;
			}
			case STATE_KEY_SENT: {
				final Packet packet = new Packet(messageBytes, offset);
				this.state = STATE_CERT_SENT;
				this.applyServerKeyExchange(this.context, packet);
				this.transcript.add(packet);
				// Runs only after applyServerKeyExchange has made both agreeSecret calls and set
				// both nonces. Deriving earlier would ignore that material.
				this.context.deriveKeys();
				this.pendingMessage = null;
				this.state = STATE_FINISHED_WAIT;
				// Starts the clock that isTimedOut checks in the next two steps.
				this.lastActivityTime = System.currentTimeMillis();
				break;
			}
			case STATE_FINISHED_WAIT: {
				final ClientFinishedRequest finishedRequest = new ClientFinishedRequest(messageBytes, offset);
				this.state = STATE_CLIENT_FINISH;
				// The timeout check runs after the request is parsed, so a malformed message
				// throws its parse error before any timeout is reported.
				if (this.isTimedOut()) {
					throw new ProtocolException(strings[18] + (System.currentTimeMillis() - this.lastActivityTime) + strings[1] + this.state, (byte)114, 199);
				}
				final KeyBlock keyBlock = this.buildClientKeyExchange(this.context);
				this.pendingMessage = keyBlock;
				if ((finishedRequest.getMaxLength() & 0xFFFFFFFFL) < this.pendingMessage.toBytes().length) {
					throw new ProtocolException(strings[28] + this.pendingMessage.toBytes().length + strings[17] + finishedRequest.getMaxLength(), (byte)112, 100);
				}
				this.transcript.add(keyBlock);
				// The key block was added to the transcript above. verifyServerResponse and
				// buildClientFinished both read it back.
				this.state = STATE_SERVER_FINISH;
				this.lastActivityTime = System.currentTimeMillis();
				break;
			}
			case STATE_SERVER_FINISH: {
				if (this.isTimedOut()) {
					throw new ProtocolException(strings[26] + (System.currentTimeMillis() - this.lastActivityTime) + strings[11] + this.state, (byte)114, 199);
				}
				// Parsing uses the session state, challengeA and keyPartB that deriveKeys made
				// available, which is why this step must follow the key exchange step.
				final EkmEnvelope envelope = new EkmEnvelope(this.context.getCrypto(), messageBytes, offset, this.context.getSessionState(), this.context.getChallengeA(), this.context.getKeyPartB());
				this.state = STATE_CERT_VERIFY;
				this.verifyServerResponse(this.context, envelope, this.transcript);
				this.pendingMessage = null;
				this.state = STATE_KEY_EXCHANGE_DONE;
				break;
			}
			case STATE_KEY_EXCHANGE_DONE: {
				final ServerCertificateRequest certRequest = new ServerCertificateRequest(messageBytes, offset);
				this.state = STATE_SESSION_INIT;
				final SectionedMessage clientFinished = this.buildClientFinished(this.context, this.transcript);
				this.pendingMessage = clientFinished;
				if ((certRequest.getMaxLength() & 0xFFFFFFFFL) < this.pendingMessage.toBytes().length) {
					throw new ProtocolException(strings[25] + this.pendingMessage.toBytes().length + strings[17] + certRequest.getMaxLength(), (byte)112, 100);
				}
				// The session is built from the context before the final reply is checked.
				// STATE_TIMEOUT is just the state that waits for that reply.
				this.state = STATE_DONE;
				this.session = new Session(this.context);
				this.state = STATE_TIMEOUT;
				break;
			}
			case STATE_TIMEOUT: {
				final EkmMessage reply = new EkmMessage(this.context.getCrypto(), messageBytes, offset, this.context.getSessionState(), this.context.getChallengeA(), this.context.getKeyPartB());
				this.verifyFinished(this.context, reply);
				System.out.println(strings[12]);
				this.state = STATE_COMPLETE;
				break;
			}
			default:
				break;
		}
	}

	public BaseRecord getPendingMessage() {
		return this.pendingMessage;
	}

	/**
	 * Returns null both when nothing is pending and when serialization fails. With a null
	 * pendingMessage the NullPointerException is caught here.
	 */
	public byte[] getPendingBytes() {
		try {
			return this.pendingMessage.toBytes();
		} catch (Exception ex) {
			return null;
		}
	}

	public int getState() {
		return this.state;
	}

	public Session getSession() {
		return this.session;
	}

	/**
	 * Compares whole elapsed seconds with the server's poll interval stored as rounds. For
	 * example, 12,500 ms elapsed gives 12 s. That counts as timed out when rounds is 10, but not
	 * when rounds is 12, because the test is strict.
	 */
	private boolean isTimedOut() {
		final long elapsed = (System.currentTimeMillis() - this.lastActivityTime) / 1000L;
		return elapsed > this.context.getRounds();
	}

	/**
	 * Reads the exponent as a non-negative big integer from a fixed encoded constant, decoded with
	 * ByteCodec.
	 */
	private void initExponent(final KeyExchangeSession context) throws Exception {
		context.setExponent(new BigInteger(1, ByteCodec.decode(strings[7])));
	}

	/**
	 * The order matters. The id value is agreed first, then timing and the six parameter groups
	 * are stored and the exponent is set. The key wrap type is then checked against the modulus
	 * parameters before its data is agreed. Last come the server nonce and a fresh local nonce.
	 */
	private void applyServerKeyExchange(final KeyExchangeSession context, final Packet packet) throws Exception {
		context.agreeSecret(packet.getIdRecord().getValue());
		final TimingRecord timing = packet.getTiming();
		context.setRounds(timing.getPollInterval());
		context.setRoundsB(timing.getRetryInterval());
		final EkmMessage2 msg2 = packet.getParameters();
		context.setModulusParams(msg2.getItems());
		context.setPrimaryParams(msg2.getSlots());
		context.setPeerParams(msg2.getTags());
		context.setCurveParams(msg2.getLinks());
		context.setKParams(msg2.getRefs());
		context.setMiscParams(msg2.getHashes());
		this.initExponent(context);
		final KeyWrapBlock keyWrapBlock = packet.getKeyWrap();
		if (keyWrapBlock.getType2() != context.getModulusParams().getType()) {
			throw new ProtocolException(strings[5] + keyWrapBlock.getType2() + strings[22] + context.getModulusParams(), (byte)127, 199);
		}
		context.agreeSecret(packet.getKeyWrap().getData());
		final byte[] serverNonce = packet.getChallenge().getData();
		context.setNonceA(serverNonce);
		final int flagsMax = context.getFlagsMax();
		// The key size in bytes is at least 16. For example, flagsMax 40 gives 20 bytes (160 bits)
		// and flagsMax 10 gives 16 bytes, while flagsMax 70 gives 35 bytes (280 bits), which
		// exceeds the 256-bit cap and throws.
		final int keySize = Math.max(16, flagsMax / 2);
		if (keySize * 8 > 256) {
			throw new ProtocolException(strings[29] + keySize * 8 + strings[15] + 256, strings[10], strings[6], (byte)86);
		}
		// keyMaterial takes bits and returns bits/8 bytes, so keySize*8 yields exactly keySize
		// random bytes.
		final byte[] clientNonce = this.keyMaterial(keySize * 8);
		context.setNonceB(clientNonce);
	}

	/**
	 * Rebuilds the signed data as the hello bytes, the server packet bytes and this side's
	 * challenge, followed by encryptBlock of the envelope body under resultA. That data is then
	 * checked against the signature made with the first server certificate's key.
	 */
	private void verifyServerResponse(final KeyExchangeSession context, final EkmEnvelope envelope, final Transcript transcript) throws Exception {
		if (context.getSizeA() != envelope.getIdRecord().getValue()) {
			throw new ProtocolException(strings[14], (byte)127, 199);
		}
		final byte[] ekmEnvelopeBodyBytesEnc = envelope.getBody().getBytes();
		final ByteArrayOutputStream hashBytes = new ByteArrayOutputStream();
		hashBytes.write(transcript.getHelloBlock().toBytes());
		hashBytes.write(transcript.getPacket().toBytes());
		hashBytes.write(transcript.getKeyBlock().getChallenge().getData());
		final byte[] computedHash = context.encryptBlock(context.getResultA(), ekmEnvelopeBodyBytesEnc, 0, ekmEnvelopeBodyBytesEnc.length);
		hashBytes.write(computedHash);
		context.setFlagsA(envelope.getFlagsRecord().getFlags());
		final AttributeBlock[] serverKeyRecords = envelope.getKeyRecords();
		if (serverKeyRecords == null || serverKeyRecords.length == 0) {
			throw new ProtocolException(strings[24], (byte)89, 199);
		}
		final X509Certificate[] serverCerts = new X509Certificate[serverKeyRecords.length];
		for (int i = 0; i < serverKeyRecords.length; ++i) {
			// Every key record must carry tag 4 and hold an encoded certificate. One wrong tag
			// rejects the whole chain.
			if (serverKeyRecords[i].getTag() != 4) {
				throw new ProtocolException(strings[20] + serverKeyRecords[i].getTag(), (byte)112, 199);
			}
			final CertificateFactory certFactory = CertificateFactory.getInstance(strings[9]);
			serverCerts[i] = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(serverKeyRecords[i].getValue()));
		}
		// Any nonzero result from validateChain counts as failure.
		final int certValidation = context.getCrypto().validateChain(serverCerts);
		if (certValidation != 0) {
			throw new ProtocolException(strings[16], (byte)90, 199);
		}
		final CertRecord[] crtChain = envelope.getCertRecords();
		if (crtChain == null || crtChain.length == 0) {
			throw new ProtocolException(strings[8], (byte)89, 199);
		}
		// The result replaces the shared static array that buildClientFinished later uses for the
		// issuer, the attributes and the signing key.
		Handshake.serverCertificates = context.getCrypto().loadCertificates((byte[][])null);
		final DataRecord dataRecord = envelope.getMetadata();
		// The metadata tag must equal the low byte of the misc parameter code. For example, code
		// 0x1A5 requires tag 0xA5.
		if (dataRecord.getTag() != (byte)(context.getMiscParams().getCode() & 0xFF)) {
			throw new ProtocolException(strings[21] + dataRecord.getTag(), (byte)112, 100);
		}
		final byte[] ekmEnvelopeSignature = dataRecord.getValue();
		final boolean hashValidation = context.getCrypto().verify(ObjectRecord.codeName(context.getMiscParams().getCode()), hashBytes.toByteArray(), ekmEnvelopeSignature, serverCerts[0].getPublicKey());
		if (!hashValidation) {
			throw new ProtocolException(strings[4], (byte)112, 100);
		}
		System.out.println(strings[23]);
	}

	/**
	 * Only the header ids are compared with the values this handshake holds. The reply content is
	 * not inspected further.
	 */
	private void verifyFinished(final KeyExchangeSession context, final EkmMessage reply) throws Exception {
		final KeyRecord headerRecord = reply.getHeader();
		if (context.getSizeA() != headerRecord.getSizeA() || context.getSizeB() != headerRecord.getSizeB()) {
			throw new ProtocolException(strings[19], (byte)127, 120);
		}
	}

	/**
	 * Entries are added in a fixed group order: extensions, curves, ciphers, cipher groups,
	 * compressions, compression groups. That order fixes the hello bytes that go into the
	 * transcript and the signed data.
	 */
	private LengthPrefixedBlock buildBlock(final DefaultRecords config) throws Exception {
		final RecordTable table = new RecordTable();
		final ExtensionEntry[] exts = config.getExtensions();
		final CurveParams[] curves = config.getCurves();
		final CipherEntry[] ciphers = config.getCiphers();
		final CipherEntryGroup[] ciphergroups = config.getCipherGroups();
		final CompressionEntry[] comps = config.getCompressions();
		final CompressionEntryGroup[] compgroups = config.getCompressionGroups();
		for (int i = 0; i < exts.length; ++i) {
			table.add(exts[i]);
		}
		for (int i = 0; i < curves.length; ++i) {
			table.add(curves[i]);
		}
		for (int i = 0; i < ciphers.length; ++i) {
			table.add(ciphers[i]);
		}
		for (int i = 0; i < ciphergroups.length; ++i) {
			table.add(ciphergroups[i]);
		}
		for (int i = 0; i < comps.length; ++i) {
			table.add(comps[i]);
		}
		for (int i = 0; i < compgroups.length; ++i) {
			table.add(compgroups[i]);
		}
		final LengthPrefixedBlock helloBlock = new LengthPrefixedBlock(table);
		return helloBlock;
	}

	private KeyBlock buildClientKeyExchange(final KeyExchangeSession context) throws Exception {
		final KeyBlock clientKeyExchange = new KeyBlock();
		clientKeyExchange.setHeaderVersion(context.getSizeA());
		clientKeyExchange.setHeaderReserved(context.getSizeB());
		clientKeyExchange.setCertificateRecord(context.createRecord());
		final KeyWrapBlock keyWrapBlock = new KeyWrapBlock();
		// Wrap type 14 marks the local public key carried as the block's data.
		keyWrapBlock.setType((short)14);
		keyWrapBlock.setData(context.encodePublicKey());
		clientKeyExchange.setHeader(keyWrapBlock);
		final ChallengeBlock challengeBlock = new ChallengeBlock();
		challengeBlock.setData(context.getNonceB());
		clientKeyExchange.setAttribute(challengeBlock);
		final CertRecord certBlockExt = new CertRecord();
		certBlockExt.setTag((byte)4);
		final ArrayList encodedCerts = context.getCrypto().getEncodedCertificates();
		// A null list aborts the handshake. An empty list instead yields an empty certificate
		// value.
		if (encodedCerts == null) {
			throw new ProtocolException(strings[0], (byte)86, 199);
		}
		final ByteArrayOutputStream certBuffer = new ByteArrayOutputStream();
		// Encoded certificates are written back to back with no separator or count.
		for (int j = 0; j < encodedCerts.size(); ++j) {
			certBuffer.write((byte[])encodedCerts.get(j));
		}
		certBlockExt.setValue(certBuffer.toByteArray());
		clientKeyExchange.addExtension(certBlockExt);
		return clientKeyExchange;
	}

	/**
	 * Mirrors verifyServerResponse with the roles swapped. The signed data is the hello bytes,
	 * this side's key block and the server packet's challenge, followed by encryptBlock of the
	 * issuer encoding under resultB.
	 */
	private SectionedMessage buildClientFinished(final KeyExchangeSession context, final Transcript transcript) throws Exception {
		final SectionedMessage envelope = new SectionedMessage(context.getCrypto(), context.getSessionState(), context.getChallengeB(), context.getKeyPartC());
		envelope.setCode(context.getSizeA());
		envelope.setFlags(context.getSizeB());
		final CertificateBlock clientCertBlock = new CertificateBlock();
		clientCertBlock.setTag((byte)9);
		// Depends on serverCertificates having been set by verifyServerResponse. The issuer of its
		// first entry becomes the certificate block value.
		clientCertBlock.setValue(((X509Certificate)Handshake.serverCertificates[0]).getIssuerX500Principal().getEncoded());
		envelope.setCertificate(clientCertBlock);
		final byte[] certificateData = clientCertBlock.getValue();
		final EkmIndexRecord sigBlock = EkmIndexRecord.createSample();
		sigBlock.setTag((short)129);
		sigBlock.setData(Handshake.contextLabel);
		envelope.setSignature(sigBlock);
		for (int i = 0; i < Handshake.serverCertificates.length; ++i) {
			final AttributeBlock attrBlock = new AttributeBlock();
			attrBlock.setTag((byte)4);
			attrBlock.setValue(((X509Certificate)Handshake.serverCertificates[i]).getEncoded());
			envelope.addAttribute(attrBlock);
		}
		final ByteArrayOutputStream hashBytes = new ByteArrayOutputStream();
		hashBytes.write(transcript.getHelloBlock().toBytes());
		hashBytes.write(transcript.getKeyBlock().toBytes());
		hashBytes.write(transcript.getPacket().getChallenge().getData());
		final byte[] hashBytesEnc = context.encryptBlock(context.getResultB(), certificateData, 0, certificateData.length);
		hashBytes.write(hashBytesEnc);
		final DataRecord dataBlock = new DataRecord();
		dataBlock.setTag((byte)(context.getMiscParams().getCode() & 0xFF));
		dataBlock.setValue(context.getCrypto().sign(ObjectRecord.codeName(context.getKParams().getCode()), hashBytes.toByteArray(), Handshake.serverCertificates[0]));
		envelope.setSecret(dataBlock);
		return envelope;
	}

	// Ids below 256 are skipped; after wrapping around to -1 the counter restarts.
	private static synchronized int nextInstanceId() throws Exception {
		// Worked example: on the first call the counter is 1, has no bits above 0xFF, is raised to
		// 256, and 256 is returned with 257 left. Values past Integer.MAX_VALUE go negative, keep
		// high bits set, and are handed out until -1.
		if (Handshake.instanceCount == -1) {
			Handshake.instanceCount = 1;
			return -1;
		}
		if ((Handshake.instanceCount & ~0xFF) == 0) {
			Handshake.instanceCount = 256;
		}
		return Handshake.instanceCount++;
	}

	/**
	 * requested is in bits. The result holds requested/8 SecureRandom bytes, so a value of 100
	 * gives 12 bytes.
	 */
	private byte[] keyMaterial(final int requested) {
		final byte[] material = new byte[requested / 8];
		random.nextBytes(material);
		return material;
	}

}
