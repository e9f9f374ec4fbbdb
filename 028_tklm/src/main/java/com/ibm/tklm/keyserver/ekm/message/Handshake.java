/*
 * Drives the client side of a key-exchange handshake as a state machine: each call to process
 * consumes one incoming message, checks it, and may leave an outgoing message in currentMessage
 * for the caller to fetch with getMessage or getMessageBytes. States advance in a fixed order: the
 * initial request, then the server hello with key derivation, the client hello, certificate and
 * signature checks, the signed reply, and finally the finished check, after which the state is
 * complete. Each step records what was sent or received in a Transcript, because later signatures
 * are computed over those earlier messages. The session counter, random source and server
 * certificate chain are static, so all instances share them; buildHandshakeReply relies on the
 * chain stored by the preceding verifySignature.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.keyserver.ekm.logic.ByteUtils;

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
	 * Shared by all instances and changed only inside the synchronized nextSessionId; the static
	 * block sets it to 1.
	 */
	protected static int sessionCounter;

	/**
	 * Filled in the static block; getKeyBytes draws the salt bytes from it.
	 */
	protected static final Random random;

	/**
	 * Set by verifySignature and read by buildHandshakeReply; being static, it holds whatever
	 * chain the most recent verifySignature call in any instance loaded.
	 */
	private static Certificate[] serverCertificates;

	// handshake states
	private static final int STATE_INIT = 100;
	/**
	 * The intermediate states are held only while a step runs; if that step throws, state stays at
	 * the intermediate value, no switch case matches it, and later process calls do nothing.
	 */
	private static final int STATE_HELLO_RECEIVED = 101;
	private static final int STATE_CLIENT_HELLO_SENT = 102;
	private static final int STATE_SERVER_HELLO = 103;
	private static final int STATE_CERT_RECEIVED = 104;
	private static final int STATE_KEY_SENT = 105;
	private static final int STATE_SIGNED = 106;
	private static final int STATE_FINISHED_A = 107;
	private static final int STATE_FINISHED_B = 108;
	private static final int STATE_DONE_A = 109;
	private static final int STATE_DONE_B = 110;
	private static final int STATE_REPLY = 120;
	private static final int STATE_COMPLETE = 130;
	/**
	 * Passed as the last RecordException argument for most failures; a few checks pass 100 or 120
	 * instead.
	 */
	private static final int ERROR_CODE = 199;

	/**
	 * Holds the bytes of stringTable[4], set in the static block after the table is filled; sent
	 * as the data of the type-129 index record.
	 */
	private static final byte[] keyLabel;

	public static final boolean enabled = true;

	/**
	 * The outgoing message of the latest step; steps that send nothing set it back to null.
	 */
	protected BaseRecord currentMessage = null;

	protected int step;

	protected int state;

	protected KeySession session;

	protected EkmSession context;

	/**
	 * Set when a step finishes; the next step measures its timeout from here.
	 */
	protected long lastTimestamp;

	protected Transcript transcript;

	protected BigInteger modulus;

	protected int pendingLength;

	private Defaults config;

	/**
	 * Integer division drops partial seconds before the elapsed time is compared with the
	 * lifetime, so with a lifetime of 30, 30999 ms gives 30 and passes, while 31000 ms gives 31
	 * and expires.
	 */
	private boolean isExpired() {
		long interval = System.currentTimeMillis() - lastTimestamp;
		return (interval / 1000) > context.getLengthA();
	}

	private void applyKeyParameters(EkmSession session) throws Exception {
		// Signum 1 reads the decoded bytes as an unsigned magnitude, so a leading high bit cannot
		// make the exponent negative.
		session.setExponent(new BigInteger(1, ByteUtils.decode(stringTable[12])));
	}

	/**
	 * The select calls must run before the group check below, because getGroupParam returns what
	 * selectGroupParam chose. LengthA is set first from the session message and then overwritten
	 * with the trailer value, so isExpired uses the trailer value.
	 */
	private void handleServerHello(EkmSession session, KeyBlobContainer reply) throws Exception {
		session.setSizeA(reply.getHeader().getValue());
		EkmMessage2 replyMessage = reply.getSessionMessage();
		session.setLengthA(replyMessage.getLifetime());
		session.setLengthB(replyMessage.getInterval());
		KeyTable key = reply.getKeyTable();
		session.selectPrimaryParam(key.getEntries());
		session.selectKeyAgreementParam(key.getGroups());
		session.selectCurveParam(key.getFolders());
		session.selectGroupParam(key.getDescriptors());
		session.selectHashParam(key.getItems());
		session.selectCipherParam(key.getHandles());
		applyKeyParameters(session);
		KeyMessage2 key2 = reply.getKeyMessage();
		try {
			if (key2.getType() != session.getGroupParam().getId()) {
				// Rejects a server key message whose type differs from the id of the negotiated
				// group.
				throw new RecordException(stringTable[18] + key2.getType() + stringTable[17] + session.getGroupParam(), (byte) 127, ERROR_CODE);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		session.setPeerKey(reply.getKeyMessage().getPayload());
		session.setLengthA(reply.getTrailer().getValue());
		// The salt length is 8 * max(16, sizeH / 2) bits and never less than 128. For example,
		// sizeH 64 gives 32 * 8 = 256, which is accepted and yields 32 bytes, while sizeH 66 gives
		// 264, which is rejected.
		int block[] = new int[] {16 , session.getSizeH()/2};
		int sz = 8 * Math.max(block[0], block[1]);
		try {
			if (sz > 256) {
				throw new RecordException(stringTable[3] + sz + stringTable[2] + 256, stringTable[0], stringTable[10],
						(byte) 86);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		session.setSaltB(getKeyBytes(sz));
	}

	/**
	 * Checks that the header matches sizeA, that the certificate list is non-empty and each entry
	 * has type 4, that the chain validates, and that extensions exist. It then verifies the
	 * signature over the request, the reply, the key type byte and the transformed certificate
	 * bytes, using the first certificate's public key.
	 */
	private void verifySignature(EkmSession context, KeyMessage finish, Transcript transcript) throws Exception {
		try {
			if (context.getSizeA() != finish.getHeader().getValue()) {
				throw new RecordException (stringTable[6], (byte) 127, ERROR_CODE);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		byte ee[] = finish.getCertificate().getBytes();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(transcript.getRequest().toBytes());
		os.write(transcript.getReply().toBytes());
		// OutputStream.write(int) keeps only the low 8 bits, so just one byte of the type enters
		// the signed data.
		os.write(transcript.getKeyRequest().getKeyMessage().getType());
		os.write(context.transform(context.getFinalKeyA(), ee, 0, ee.length));
		// Applied after the transformed bytes are written; the transform call above therefore runs
		// before this key block is applied.
		context.applyKeyBlock(finish.getKeyBlock().getValue());
		CertificateEntry entries[] = finish.getEntries();
		try {
			if ((entries == null) || (entries.length == 0)) {
				throw new RecordException (stringTable[16], (byte) 89, ERROR_CODE);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		X509Certificate certificates[] = new X509Certificate[entries.length];
		for (int i = 0; i < entries.length; i++) {
			try {
				if (entries[i].getType() != 4) {
					throw new RecordException (stringTable[7] + entries[i].getType(), (byte) 112, ERROR_CODE);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			// Certificates are parsed in list order, so entry 0 must be the certificate whose key
			// made the signature.
			certificates[i] = (X509Certificate) CertificateFactory.getInstance(stringTable[21]).generateCertificate(new ByteArrayInputStream(entries[i].getData()));
		}
		try {
			if (context.getCipher().validateChain(certificates) != 0) {
				throw new RecordException (stringTable[11], (byte) 90, ERROR_CODE);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		ExtensionEntry extensions[] = finish.getOtherEntries();
		try {
			if ((extensions == null) || (extensions.length == 0)) {
				throw new RecordException (stringTable[5], (byte) 89, ERROR_CODE);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		// Loaded only after every certificate and extension check has passed; buildHandshakeReply
		// signs with this chain.
		serverCertificates = context.getCipher().getCertificateChain((byte[][]) null);

		PayloadRecord signature = finish.getSignature();
		// Only the low byte of the hash code is compared; for example, a code of 0x104 matches a
		// type byte of 0x04.
		if (signature.getType() == (byte) (context.getHashParam().getCode() & 0xFF)) {
			byte signBuffer[] = signature.getData();
			try {
				if (!context.getCipher().verify(EkmRecord.describeType(context.getHashParam().getCode()), os.toByteArray(), signBuffer, certificates[0].getPublicKey())) {
					throw new RecordException (stringTable[22], (byte) 112, 100);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
		} else {
			throw new RecordException (stringTable[14] + signature.getType(), (byte) 112, 100);
		}
		System.out.println(stringTable[23]);
	}

	/**
	 * The peer must echo both sizeA and the session id that the constructor stored in sizeB.
	 */
	private void verifyFinished(EkmSession context, EncryptedRecord message) throws Exception {
		KeyInfoRecord fin = message.getRecord();
		try {
			if ((context.getSizeA() != fin.getKeyCount()) || (context.getSizeB() != fin.getKeyLength())) {
				throw new RecordException(stringTable[19], (byte) 127, 120);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * The six default arrays are added to the policy block in a fixed order. Each array is
	 * dereferenced for its length, so a null array throws NullPointerException, which the catch
	 * rethrows unchanged.
	 */
	private LengthPrefixedBlock buildRequest(Defaults defaults) throws Exception {
		PolicyBlock policy = new PolicyBlock();
		KeyEntry key[] = defaults.getKeyEntries();
		ConfigEntryG value[] = defaults.getValueEntries();
		AttributeEntry tag[] = defaults.getAttributeEntries();
		CertRecord group[] = defaults.getCertRecords();
		ConfigEntryI link[] = defaults.getLinkEntries();
		CipherParam rule[] = defaults.getCipherParams();
		try {
			for (int i = 0; i < key.length; ++i) {
				policy.addKeyItem(key[i]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		try {
			for (int i = 0; i < value.length; ++i) {
				policy.addValueItem(value[i]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		try {
			for (int i = 0; i < tag.length; ++i) {
				policy.addTagItem(tag[i]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		try {
			for (int i = 0; i < group.length; ++i) {
				policy.addGroupItem(group[i]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		try {
			for (int i = 0; i < link.length; ++i) {
				policy.addLinkItem(link[i]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		try {
			for (int i = 0; i < rule.length; ++i) {
				policy.addRuleItem(rule[i]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		return new LengthPrefixedBlock(policy);
	}

	/**
	 * The header carries sizeA and the session id. A type-14 key record carries the local public
	 * key, the footer carries the salt chosen in handleServerHello, and a type-4 extension carries
	 * the concatenated certificate types from the cipher.
	 */
	private EkmMessage buildClientHello(EkmSession context) throws Exception {
		EkmMessage hello = new EkmMessage();
		hello.setHeaderVersion(context.getSizeA());
		hello.setHeaderChecksum(context.getSizeB());
		hello.setSnapshot(context.createSnapshot());
		KeyMessage2 key = new KeyMessage2();
		key.setType((short) 14);
		key.setPayload(context.getPublicKeyBytes());
		hello.setTagRecord(key);
		DataMessage salt = new DataMessage();
		salt.setPayload(context.getSaltB());
		hello.setFooterRecord(salt);
		ExtensionEntry identifier = new ExtensionEntry();
		identifier.setType((byte) 4);
		ArrayList order = context.getCipher().getCertificateTypes();
		try {
			if (order == null) {
				throw new RecordException (stringTable[8], (byte) 86, ERROR_CODE);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		ByteArrayOutputStream oos = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < order.size(); ++i) {
				// Each list element is cast to byte[]; any other element type throws
				// ClassCastException.
				oos.write((byte[]) order.get(i));
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		identifier.setData(oos.toByteArray());
		hello.addOptionalRecord(identifier);
		return hello;
	}

	/**
	 * Needs serverCertificates to be set and non-empty, so verifySignature must already have
	 * succeeded. It signs the request, the key request, one byte of the reply trailer and the
	 * issuer name transformed with final key B, all using certificate 0.
	 */
	private ObjectBlock buildHandshakeReply(EkmSession context, Transcript transcript) throws Exception {
		ObjectBlock finished = new ObjectBlock(context.getCipher(), context.getState(), context.getRecvKey(), context.getSeedZ());
		finished.setHeaderField(context.getSizeA());
		finished.setHeaderValue(context.getSizeB());
		IssuerInfo info = new IssuerInfo();
		info.setType((byte) 9);
		info.setData(((X509Certificate) serverCertificates[0]).getIssuerX500Principal().getEncoded());
		finished.setKeyRecord(info);
		byte groupName[] = info.getData();
		KeyTableRecord groupLabel = KeyTableRecord.createSample();
		groupLabel.setType((short) 129);
		groupLabel.setData(keyLabel);
		finished.setIndexRecord(groupLabel);
		for (int i = 0; i < serverCertificates.length; ++i) {
			CertificateEntry entry = new CertificateEntry();
			entry.setType((byte) 4);
			entry.setData(((X509Certificate) serverCertificates[i]).getEncoded());
			finished.addDataRecord(entry);
		}
		ByteArrayOutputStream oos = new ByteArrayOutputStream();
		oos.write(transcript.getRequest().toBytes());
		oos.write(transcript.getKeyRequest().toBytes());
		// write(int) adds only the low byte of the trailer value.
		oos.write(transcript.getReply().getTrailer().getValue());
		byte rr[] = context.transform(context.getFinalKeyB(), groupName, 0, groupName.length);
		oos.write(rr);
		PayloadRecord signature = new PayloadRecord();
		signature.setType((byte) (context.getHashParam().getCode() & 0xFF));
		signature.setData(context.getCipher().sign(EkmRecord.describeType(context.getCipherParam().getCode()), oos.toByteArray(), serverCertificates[0]));
		finished.setFooterRecord(signature);
		return finished;
	}

	/**
	 * The session id from nextSessionId is stored as sizeB, placed in outgoing headers, and
	 * checked again in verifyFinished.
	 */
	public Handshake(SessionContext sessionContext) throws Exception {
		step = -1;
		state = STATE_INIT;
		config = Defaults.getInstance();
		context = new EkmSession(config, sessionContext);
		context.setSizeB(nextSessionId());  // create a session id
		transcript = new Transcript();
	}

	public void process(byte value[]) throws Exception {
		process(value, 0);
	}

	// advances the handshake by one step for each incoming message
	public void process(byte value[], int offset) throws Exception {
		RequestMessage pending;
		LengthPrefixedBlock py;
		EkmMessage ekm;
		KeyBlobContainer device;
		ChunkMessage chunk;
		ReplyMessage reply;
		KeyMessage finish;
		ObjectBlock ack;
		EncryptedRecord signature;
		switch (state) {
		case STATE_INIT:
			pending = new RequestMessage(value, offset);
			state = STATE_HELLO_RECEIVED;
			py = buildRequest(config);
			try {
				// Masking with 0xFFFFFFFFL reads the peer's limit as unsigned, so a value of -1
				// allows 4294967295 bytes instead of rejecting every message.
				if (py.toBytes().length > (pending.getMaxLength() & 0xFFFFFFFFL)) {
					throw new RecordException(stringTable[20] + py.toBytes().length + stringTable[27] + pending.getMaxLength(), (byte) 112, ERROR_CODE);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			transcript.add(py);
			currentMessage = py;
			state = STATE_CLIENT_HELLO_SENT;
			break;
		case STATE_CLIENT_HELLO_SENT:
			device = new KeyBlobContainer(value, offset);
			state = STATE_SERVER_HELLO;
			handleServerHello(context, device);
			transcript.add(device);
			// Keys are derived only after the server hello has been applied and added to the
			// transcript; the timeout clock starts here.
			context.deriveKeys();
			currentMessage = null;
			state = STATE_CERT_RECEIVED;
			lastTimestamp = System.currentTimeMillis();
			break;
		case STATE_CERT_RECEIVED:
			chunk = new ChunkMessage(value, offset);
			try {
				state = STATE_KEY_SENT;
				// State is already KEY_SENT when this check throws, so a timed-out handshake stops
				// there.
				if (isExpired ()) {
					throw new RecordException(stringTable[24] + (System.currentTimeMillis() - lastTimestamp) + stringTable[29] + state, (byte) 114, ERROR_CODE);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			ekm = buildClientHello(context);
			try {
				currentMessage = ekm;
				if ((chunk.getMaxLength() & 0xFFFFFFFFL) < currentMessage.toBytes().length) {
					throw new RecordException(stringTable[13] + currentMessage.toBytes().length + stringTable[26] + chunk.getMaxLength(), (byte) 112, 100);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			transcript.add(ekm);
			state = STATE_SIGNED;
			lastTimestamp = System.currentTimeMillis();
			break;
		case STATE_SIGNED:
			try {
				if (isExpired()) {
					throw new RecordException(stringTable[25] + (System.currentTimeMillis() - lastTimestamp) + stringTable[9] + state, (byte) 114, ERROR_CODE);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			// Decrypted with the send key and seed Y; deriveKeys must have run in the earlier
			// step.
			finish = new KeyMessage(context.getCipher(), value, offset, context.getState(), context.getSendKey(), context.getSeedY());
			state = STATE_FINISHED_A;
			verifySignature(context, finish, transcript);
			currentMessage = null;
			state = STATE_FINISHED_B;
			break;
		case STATE_FINISHED_B:
			reply = new ReplyMessage(value, offset);
			state = STATE_DONE_A;
			ack = buildHandshakeReply(context, transcript);
			try {
				currentMessage = ack;
				if ((reply.getMaxLength() & 0xFFFFFFFFL) < currentMessage.toBytes().length) {
					throw new RecordException(stringTable[28] + currentMessage.toBytes().length + stringTable[26] + reply.getMaxLength(), (byte) 112, 100);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			state = STATE_DONE_B;
			// The key session is created only after the reply has passed its size limit.
			session = new KeySession(context);
			state = STATE_REPLY;
			break;
		case STATE_REPLY:
			signature = new EncryptedRecord(context.getCipher(), value, offset, context.getState(), context.getSendKey(), context.getSeedY());
			verifyFinished(context, signature);
			System.out.println(stringTable[15]);
			state = STATE_COMPLETE;
			break;
		// COMPLETE and the intermediate states fall through here, so extra input is ignored.
		default:
			break;
		}
	}

	public BaseRecord getMessage() {
		return currentMessage;
	}

	/**
	 * Returns null both when no message is pending, because the NullPointerException is caught,
	 * and when serialization fails.
	 */
	public byte[] getMessageBytes() {
		try {
			return currentMessage.toBytes();
		} catch (Exception e) {
		}
		return null;
	}

	public int getState() {
		return state;
	}

	public KeySession getSession() {
		return session;
	}

	/**
	 * A counter of -1 resets to 1 and returns -1, and any value whose bits above the low byte are
	 * all zero jumps to 256. From the initial 1, the first call returns 256 and the next returns
	 * 257. After Integer.MAX_VALUE the increment wraps to negative values, which keep being
	 * returned until -1 triggers the reset.
	 */
	private static synchronized int nextSessionId() throws Exception {
		try {
			if ((sessionCounter == -1) || (sessionCounter & 0) != 0) {
				sessionCounter = 1;
				return -1;
			} else if ((sessionCounter & 0xFFFFFF00) == 0) {
				sessionCounter = 256;
				return sessionCounter++;
			} else {
				return sessionCounter++;
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Returns its argument unchanged, so every catch block rethrows the original exception.
	 */
	private static Exception wrapException(Exception exception) {
		return exception;
	}
	/**
	 * Rounds the bit count up to whole bytes, so 256 gives 32 bytes and 130 gives 17.
	 */
	private byte[] getKeyBytes(int length) {
		byte[] bytes = new byte[(length + 7) / 8];
		random.nextBytes(bytes);
		return bytes;
	}

	// begin encrypted strings
	private static final String[] stringTable;
	static {
		// Segments are read one after another. Each character is XORed with the key combined with
		// a mask picked by its offset mod 7, and the character after each segment gives the next
		// segment's length. When the first block runs out, the second block is read with its own
		// length and key, and the loop then ends. keyLabel must be set after the table, because it
		// reads entry 4.
		String[] decoded = new String[30];
		int tableIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int count = 20;
		int position = -1;
		int key = 115;
		boolean lastSegment = false;
		while (true) {
			// The pre-increment skips the length character. Starting at -1 with a count of 20
			// reads indexes 0 to 19, and the position then becomes 20, which is the index of the
			// next length character.
			char substring[] = encoded.substring(++position, position + count).toCharArray();
			int off = 0;
			do {
				int mask;
				switch (off % 7) {
				case 0: mask = 0x61; break;
				case 1: mask = 0x11; break;
				case 2: mask = 0x4c; break;
				case 3: mask = 0x17; break;
				case 4: mask = 0x50; break;
				case 5: mask = 0x75; break;
				default: mask = 0x28; break;
				}
				substring[off] = (char) (substring[off] ^ (key ^ mask));
				++off;
			} while (off < substring.length);
			decoded[tableIndex++] = new String(substring).intern();
			position += count;
			if (position < encodedLength) {
				count = encoded.charAt(position);
				continue;
			}
			if (lastSegment) {
				break;
			}
			// the remaining strings come from a second block with its own key
			encoded = "";
			encodedLength = encoded.length();
			count = 70;
			position = -1;
			key = 56;
			lastSegment = true;
		}
		stringTable = decoded;
		sessionCounter = 1;
		random = new SecureRandom();
		keyLabel = stringTable[4].getBytes();
	}
}
