/*
 * Runs one side of a multi-step key-exchange handshake as a state machine. Each call to process
 * parses the next incoming record from a buffer and checks it, and some steps also build an
 * outgoing record that callers read through getResult or getResultBytes. The state field picks
 * which parser and checks run, so records must arrive in the order start, key message, response,
 * signed message, device record, initial message. Each accepted message is added to the
 * transcript, which later feeds the data signed or verified in verifyCertificates and
 * buildClientFinished. Negotiated values build up in the session object, and after the device
 * record a key blob is built from them.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import com.ibm.tklm.keyserver.ekm.logic.MessageHandler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Random;

public class EkmHandshake {
	/**
	 * Counter handed out by nextInstanceId; it is static and changed only inside that synchronized
	 * method.
	 */
	static protected int instanceCount = 1;
	
	/**
	 * The states are offsets from STATE_START. process has cases only for START, KEY_RECEIVED,
	 * CERT_RECEIVED, SIGNED, CHECKED and RESPONSE. The other values are set just before a check,
	 * so an exception leaves the machine in a state that no case matches.
	 */
	private static final int STATE_START 		= 100;
	private static final int STATE_HELLO_SENT 	= STATE_START + 1;
	private static final int STATE_KEY_RECEIVED 	= STATE_START + 2;
	private static final int STATE_KEY_VERIFIED 	= STATE_START + 3;
	private static final int STATE_CERT_RECEIVED = STATE_START + 4;
	private static final int STATE_CERT_VERIFIED = STATE_START + 5;
	private static final int STATE_SIGNED 		= STATE_START + 6;
	private static final int STATE_FINISHED 		= STATE_START + 7;
	private static final int STATE_CHECKED 		= STATE_START + 8;
	private static final int STATE_EXCHANGED 	= STATE_START + 9;
	private static final int STATE_DONE 		= STATE_START + 10;

	private static final int STATE_RESPONSE 	= STATE_START + 20;
	private static final int STATE_COMPLETE	= STATE_START + 30;

	private static final int STATE_ERROR = STATE_START + 99;
	
	/**
	 * One SecureRandom shared by every instance; generateKey draws session key bytes from it.
	 */
	protected static final Random random = new SecureRandom();
	
	
	protected int sequence = -1;
	/**
	 * Outgoing record from the latest step, or null after steps that produce nothing to send.
	 */
	protected AbstractDumpRecord lastMessage = null;
	protected int state = STATE_START;
	protected int messageLength;
	protected KeyParams session;
	protected CryptoContext transcript;
	protected BigInteger peerValue;
	protected KeyBlob keyPair;
	/**
	 * Millisecond time set on entering CERT_RECEIVED and SIGNED; isTimedOut measures the wait
	 * against it.
	 */
	protected long stateTimestamp;
	
	private HandshakeSpec config;
	/**
	 * Static, so it is shared by every instance. verifyCertificates fills it and
	 * buildClientFinished reads it, so that order of steps is required.
	 */
	private static Certificate[] peerCertificates;
	
	/**
	 * Bytes placed in the certificate action of buildClientFinished.
	 */
	private static final byte[] sessionSeed = decodeString(decodeChars("")).getBytes();

	/**
	 * A constant, so the blocks it guards in verifyCertificates and buildClientFinished always run
	 * and build the bytes passed to verify and sign.
	 */
	public static final boolean DEBUG = true;

	/**
	 * Message texts used by index in the exceptions and printouts below; each entry is run through
	 * decodeChars and then decodeString when the class loads.
	 */
	private static final String[] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	/**
	 * Elapsed time is cut to whole seconds by integer division, then compared strictly with the
	 * session timeout. With a 30-second timeout, 30999 ms gives 30 and passes, while 31000 ms
	 * gives 31 and times out.
	 */
	private boolean isTimedOut() {
		long currentTime = System.currentTimeMillis();
		int maxSeconds = session.getTimeoutSeconds();
		long elapsed = (currentTime - stateTimestamp) / 1000L;

		return (elapsed > (long) maxSeconds);
	}
	
	/**
	 * Turns the hex text in strings[9] into bytes and reads them with signum 1, so a high first
	 * bit still gives a non-negative value.
	 */
	private void sendKeyAgreement(KeyParams params) throws Exception {
		byte[] peerBytes = MessageHandler.hexStringToBytes(strings[9]);
		
		BigInteger xValue = new BigInteger(1, peerBytes);

		params.set(xValue);
	}

	/**
	 * Copies the peer's version, header fields and six settings values into params. It then
	 * requires the peer extension type to equal the local one and finally stores a fresh random
	 * secret sized from the key length.
	 */
	private void verifyKeyExchange(KeyParams params, HandshakeMessage message) throws Exception {
		params.setPeer(message.getVersion().getValue());
		
		Header header = message.getHeader();
		params.setPeerRandom(header.getId());
		params.setSecret(header.getData());
		
		SettingsBlock settingsBlock = message.getSettings();
		params.set(settingsBlock.getCipher());
		params.set(settingsBlock.getDigest());
		params.set(settingsBlock.getKeyExchange());
		params.set(settingsBlock.getSignature());
		params.set(settingsBlock.getCompression());
		params.set(settingsBlock.getOptions());
		
		sendKeyAgreement(params);

		Extension extension = message.getExtension();
		
		// A type mismatch is rejected with code 127 and 199 before any extension data is stored.
		if (extension.getType() != params.getExtension().getType()) {
			throw(new EkmException(strings[15] + extension.getType() + strings[13] + params.getExtension() + "", 
										(byte) 127, 
										199 ));
		}

		extension = message.getExtension();
		params.setPeer(extension.getData());
		
		params.setPeerRandom(message.getEntropy().getValue());
		
		// Half the key length, at least 16, converted to bits. Length 20 gives 10, raised to 16,
		// so 128 bits. Length 48 gives 24, so 192 bits. Length 80 gives 40, so 320 bits, which
		// exceeds 256 and throws.
		int keyStrength = Math.max(16, params.getKeyLength() / 2);
	
		keyStrength = 8 * keyStrength;

		if (keyStrength > 256) {
			throw(new EkmException(strings[17] + keyStrength + strings[16] + 256, 
					strings[14],
					strings[12], 
					(byte) 86));
		}
		
		params.setSecret(generateKey(keyStrength));
	}
	
	/**
	 * Checks the peer's signed message: matching major version, a non-empty list of format-4
	 * certificates that the provider's chain check accepts with status 0, a non-empty chain list,
	 * a matching signature algorithm byte, and a signature that verifies under the first
	 * certificate's public key.
	 */
	private void verifyCertificates(KeyParams params, SignedMessage message, CryptoContext transcript) throws Exception {
		if (params.getMajorVersion() != message.getVersion().getValue()) {
			throw(new EkmException(strings[8], 
										(byte) 127, 
										199));
		}
		
		byte[] seedBlock = message.getIssuer().getData();

		byte[] hash = null;
		
		// Data to verify is hello bytes, then handshake bytes, then the response nonce, then a
		// keyed digest of the issuer data, in that order.
		if (DEBUG) {
			ByteArrayOutputStream myStream = new ByteArrayOutputStream();
			myStream.write(transcript.getHelloMessage().toBytes());
			myStream.write(transcript.getHandshakeMessage().toBytes());
			myStream.write(transcript.getResponseMessage().getNonce().getValue());
			myStream.write(params.digest(params.getPeerDigestKey(), seedBlock, 0, seedBlock.length));
			hash = myStream.toByteArray();
		}

	
		params.set(message.getAction().getPayload());
		
		CertificateEntry[] entries = message.getCertificates();
		if ((entries == null) || (entries.length == 0)) {
			throw(new EkmException(
					strings[6],
					(byte) 89, 
					199));
		}
		
		X509Certificate[] certs = new X509Certificate[entries.length];
		
		// Every entry must have format 4 and is decoded by a CertificateFactory of the type named
		// in strings[4]. One bad entry rejects the whole message.
		for (int cp = 0; cp < entries.length; cp++) {
			if (entries[cp].getFormat() != 4) {
				throw(new EkmException(
						strings[2] + entries[cp].getFormat() + "", 
						(byte) 112, 
						199));
			}
			
			certs[cp] = (X509Certificate) CertificateFactory.getInstance(strings[4]).generateCertificate(
					new ByteArrayInputStream(entries[cp].getEncoded()));
		}

		// Any nonzero status from the provider's chain check rejects the message.
		int status = params.getCryptoProvider().validateChain(certs);
		
		if (status != 0) {	
			throw(new EkmException(
					strings[0], 
					(byte) 90, 
					199));
		}
		
		ChainEntry[] chain = message.getChainEntries();
		if ((chain == null) || (chain.length == 0)) {
			throw(new EkmException(
					strings[7],
					(byte) 89, 
					199));
		}

		peerCertificates = params.getCryptoProvider().getCertificateChain((byte[][]) null);
		
		SignatureValue signatureValue = message.getSignature();
		// Only the low byte of the peer scheme code is compared; for example, code 0x0104 must
		// match algorithm byte 0x04.
		if (signatureValue.getAlgorithm() != (byte) (params.getPeerSignatureScheme().getCode() & 0x00FF)) {
			throw(new EkmException(strings[1] + signatureValue.getAlgorithm() + "", 
					(byte) 112, 
					100));
		}
		
		byte[] encryptedHash = signatureValue.getValue();
		
		// certs[0] is treated as the signer, so the peer's own certificate must come first in the
		// list.
		boolean isSigned = params.getCryptoProvider().verify(DataRecord.describeCode(params.getPeerSignatureScheme().getCode()), 
										hash, 
										encryptedHash, 
										certs[0].getPublicKey());
		
		if (!isSigned) {
			throw(new EkmException(strings[5],
					(byte) 112, 
					100));
		}
		
		System.out.println(strings[3]);
	}

	/**
	 * Both major and minor version must match the session's; the error is raised with
	 * STATE_RESPONSE as its code argument.
	 */
	private void verifyFinished(KeyParams params, InitialMessage message) throws Exception {
		InitialPayload payload = message.getPayload();

		if ((params.getMajorVersion() != payload.getMajorVersion()) ||
				(params.getMinorVersion() != payload.getMinorVersion())) {
			throw(new EkmException(strings[10], 
										(byte) 127, 
										STATE_RESPONSE));
		}
	}

	/**
	 * Appends the spec's six arrays into one KeyHeader in a fixed order: entries, groups, fields,
	 * blobs, identities, slots. A null array would throw NullPointerException at its length check.
	 */
	private HelloMessage buildHandshakeMessage(HandshakeSpec spec) throws Exception {
		KeyHeader result = new KeyHeader();
		
		KeyEntry[] entries = spec.getEntries();
		KeyGroup[] groups = spec.getGroups();
		KeyField[] fields = spec.getFields();
		KeyBlobHeader[] blobs = spec.getBlobs();
		KeyIdentity[] identities = spec.getIdentities();
		KeySlot[] slots = spec.getSlots();
		
		for (int ep = 0; ep < entries.length; ep++) {
			result.add(entries[ep]);
		}
		
		for (int ep = 0; ep < groups.length; ep++) {
			result.add(groups[ep]);
		}
		
		for (int ep = 0; ep < fields.length; ep++) {
			result.add(fields[ep]);
		}
		
		for (int ep = 0; ep < blobs.length; ep++) {
			result.add(blobs[ep]);
		}
		
		for (int ep = 0; ep < identities.length; ep++) {
			result.add(identities[ep]);
		}
		
		for (int ep = 0; ep < slots.length; ep++) {
			result.add(slots[ep]);
		}
		
		return new HelloMessage(result);
	}
	
	/**
	 * Fills in version, session id, an extension of type 14 and the nonce, plus one format-4 chain
	 * entry. That entry's encoding is all of the provider's encoded certificates joined in list
	 * order. A null list throws; an empty list gives an empty encoding.
	 */
	private ResponseMessage buildServerResponse(KeyParams params) throws Exception {
		ResponseMessage message = new ResponseMessage();
		
		message.set(params.getMajorVersion());
		message.setMinorVersion(params.getMinorVersion());
		message.set(params.getSessionId());
		
		Extension extension = new Extension();
		extension.setType((short) 14);
		extension.setData(params.getExtensionData());
		message.set(extension);
		
		Nonce nonce = new Nonce();
		nonce.setValue(params.getNonce());
		message.set(nonce);

		ChainEntry entry = new ChainEntry();	
		entry.setFormat((byte) 4);

	    ArrayList certChain = params.getCryptoProvider().getEncodedCertificates();
	    if (certChain == null) {
	    	throw new EkmException(strings[24],
	                (byte) 86, 199);
	    }

	    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
	    for (int cp = 0; cp < certChain.size(); cp++) {
	    	byteOut.write((byte[]) certChain.get(cp));
	    }
	    
		entry.setEncoded(byteOut.toByteArray());
		message.set(entry);

		return message;
	}

	/**
	 * Builds the reply encrypted with the write key and IV. Its issuer block (type 9) holds the
	 * first stored peer certificate's issuer name, followed by a certificate action of type 129
	 * carrying sessionSeed, one format-4 entry per stored certificate, and a signature.
	 */
	private EkmSettings buildClientFinished(KeyParams params, CryptoContext transcript) throws Exception {
		EkmSettings message = new EkmSettings(params.getCryptoProvider(), params.getCipherSuite(), params.getWriteKey(), params.getWriteIv());		
		message.set(params.getMajorVersion());
		message.setMinorVersion(params.getMinorVersion());
		
		IssuerBlock issuer = new IssuerBlock();
		issuer.setType((byte) 9);
		issuer.setData(((X509Certificate) peerCertificates[0]).getIssuerX500Principal().getEncoded());
		message.set(issuer);
				
		byte[] seedBlock = issuer.getData();
		
		CertificateAction action = CertificateAction.create();
		action.setType((short) 129);
		action.setData(sessionSeed);
		message.set(action);

		for (int cp = 0; cp < peerCertificates.length; cp++) {
			CertificateEntry entry = new CertificateEntry();
			entry.setFormat((byte) 4);
			entry.setEncoded(((X509Certificate) peerCertificates[cp]).getEncoded());
			message.set(entry);
		}

		byte[] hash = null;
		
		// Signed data is hello bytes, then response bytes, then the handshake entropy, then a
		// keyed digest of the issuer data, in that order.
		if (DEBUG) {
			ByteArrayOutputStream debugHashStream = new ByteArrayOutputStream();
			debugHashStream.write(transcript.getHelloMessage().toBytes());
			debugHashStream.write(transcript.getResponseMessage().toBytes());
			debugHashStream.write(transcript.getHandshakeMessage().getEntropy().getValue());
			debugHashStream.write(params.digest(params.getDigestKey(), seedBlock, 0, seedBlock.length));
			hash = debugHashStream.toByteArray();
		}

		SignatureValue signatureValue = new SignatureValue();
		signatureValue.setAlgorithm((byte) (params.getPeerSignatureScheme().getCode() & 0x00FF));
		byte[] signature = params.getCryptoProvider().sign(DataRecord.describeCode(params.getSignatureScheme().getCode()), 
										hash, 
										peerCertificates[0]);
		signatureValue.setValue(signature);
		message.set(signatureValue);

		return message;
	}


	/**
	 * Starts from the default spec, binds the given keys into the session, assigns an instance id
	 * and opens an empty transcript.
	 */
	public EkmHandshake(KeyCipher keys) throws Exception {
		config = HandshakeSpec.getDefault();
		session = new KeyParams(config, keys);
		session.setInstanceId(nextInstanceId());
		transcript = new CryptoContext();
	}
	
	public void process(byte[] buffer) throws Exception {
		process(buffer, 0);
	} 

	/**
	 * Each case parses the record found at startOffset. A call while in a state with no case does
	 * nothing.
	 */
	public void process(byte[] buffer, int startOffset) throws Exception {
		switch (state) {
		case STATE_START:
			HelloReply helloReply = new HelloReply(buffer, startOffset);
			state = STATE_HELLO_SENT;
			
			HelloMessage message = buildHandshakeMessage(config);
			// The mask keeps the low 32 bits of the advertised limit, so an int limit of -1 counts
			// as 4294967295 and a small message passes.
			if (message.toBytes().length > (0xFFFFFFFFL & helloReply.getMaxLength())) {
				throw(new EkmException(strings[19] + message.toBytes().length + strings[18] + helloReply.getMaxLength() + "", 
						(byte) 112, 
						199));
			}
			
			// The hello message joins the transcript only after it passes the size check.
			transcript.add(message);
			lastMessage = message;
			state = STATE_KEY_RECEIVED;
			break;
		case STATE_KEY_RECEIVED:
			HandshakeMessage handshakeMessage = new HandshakeMessage(buffer, startOffset);
			state = STATE_KEY_VERIFIED;
			verifyKeyExchange(session, handshakeMessage);
			
			transcript.add(handshakeMessage);
			
			// Keys are prepared only after the key message is verified and recorded; this step
			// sends nothing, so lastMessage is cleared.
			session.prepareKeys();
			lastMessage = null;
			
			state = STATE_CERT_RECEIVED;
			// Starts the timer checked when the next record arrives.
			stateTimestamp = System.currentTimeMillis();
			break;
		case STATE_CERT_RECEIVED:
			KeyResponse response = new KeyResponse(buffer, startOffset);
			state = STATE_CERT_VERIFIED;
			
			// The timeout is checked after parsing; the error reports elapsed milliseconds and the
			// current state, which is CERT_VERIFIED by then.
			if (isTimedOut()) {
				throw(new EkmException(strings[22] + (System.currentTimeMillis() - stateTimestamp) + strings[21] + state + "", 
						(byte) 114, 
						199));
			}
			
			ResponseMessage serverResponse = buildServerResponse(session);
			lastMessage = serverResponse;

			if ((0xFFFFFFFFL & response.getMaxLength()) < lastMessage.toBytes().length) {
				throw(new EkmException(strings[20] + 
									lastMessage.toBytes().length + 
									strings[18] + 
									response.getMaxLength() + "", 
							(byte) 112, 
							100));
			}
			
			transcript.add(serverResponse);
			
			state = STATE_SIGNED;
			// The timer is restarted for the signed message step.
			stateTimestamp = System.currentTimeMillis();
			break;
		case STATE_SIGNED:
			if (isTimedOut()) {
				throw(new EkmException(strings[22] + (System.currentTimeMillis() - stateTimestamp) + strings[21] + state + "", 
						(byte) 114, 
						199));
			}
			
			// Parsed with the session's cipher suite, read key and read IV, which prepareKeys was
			// called to set up in the key step.
			SignedMessage signedMessage = new SignedMessage(session.getCryptoProvider(), 
															buffer, 
															startOffset, 
															session.getCipherSuite(), 
															session.getReadKey(), 
															session.getReadIv());
			state = STATE_FINISHED;
			verifyCertificates(session, signedMessage, transcript);

			lastMessage = null;		
			state = STATE_CHECKED;
			break;
		case STATE_CHECKED:
			DeviceRecord deviceRecord = new DeviceRecord(buffer, startOffset);
			state = STATE_EXCHANGED;
			
			// The reply is built first so that its size can be checked against the device record's
			// advertised limit.
			lastMessage = buildClientFinished(session, transcript);
			
			if ((0xFFFFFFFFL & deviceRecord.getMaxLength()) < lastMessage.toBytes().length ) {
				throw(new EkmException(strings[20] + 
									lastMessage.toBytes().length + 
									strings[18] + 
									deviceRecord.getMaxLength() + "", 
							(byte) 112, 
							100));
			}

			state = STATE_DONE;
			
			// Build the key blob from the negotiated session
			keyPair = new KeyBlob(session);
			state = STATE_RESPONSE;
			break;
		case STATE_RESPONSE:
			InitialMessage initialMessage = new InitialMessage(session.getCryptoProvider(), 
					buffer, 
					startOffset, 
					session.getCipherSuite(), 
					session.getReadKey(), 
					session.getReadIv());

			// On success the machine reaches COMPLETE. That state has no case, so any later
			// process call leaves it unchanged.
			verifyFinished(session, initialMessage);
			
			System.out.println(strings[23]);

			state = STATE_COMPLETE;
			
			break;
		}
	}

	/**
	 * Returns null after steps that send nothing, as the key and signed message steps do.
	 */
	public AbstractDumpRecord getResult() {
		return lastMessage;
	}

	/**
	 * Returns null when there is no message, because the NullPointerException is caught, and also
	 * when serializing fails.
	 */
	public byte[] getResultBytes() {
		try {
			return lastMessage.toBytes();
		} catch (Exception ignore) {
			return null;
		}
	}

	public int getState() {
		return state;
	}

	public KeyBlob getKeyPair() {
		return keyPair;
	}

	/**
	 * The first call sees 1, which has no bits above the low byte, so the counter jumps to 256 and
	 * returns 256. Later calls return 257, 258 and so on. Once the counter reaches -1, that call
	 * returns -1 and resets it to 1, so the next call returns 256 again.
	 */
	private static synchronized int nextInstanceId() throws Exception {
		int result;
		
		if ((instanceCount == -1) || ((instanceCount & 0) != 0)) {
			instanceCount = 1;
			result = -1;
		} else {
			// Increment the instance counter. Note that this does not 
			// account for instances that have already terminated.
			if ((instanceCount & 0XFFFFFF00) != 0) {
				result = instanceCount++;
			} else {
				instanceCount = 256;
				result = instanceCount++;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns keyStrength / 8 random bytes; for example, 192 bits gives a 24-byte key.
	 */
	private byte[] generateKey(int keyStrength) {
		int keyValue = 256 - keyStrength + 1;
		
		byte[] key = new byte[keyStrength / 8];
		random.nextBytes(key);
		return key;
	}
	
	/**
	 * Works on a new array from toCharArray. Only a one-character input is changed, by XOR with
	 * 0x13; longer inputs come back unchanged.
	 */
	private static char[] decodeChars(String input) {
		char[] chars = input.toCharArray();
		
		if (chars.length < 2) {
			if (chars.length == 0) {
				return chars;
			}
			
			chars[0] ^= 0x13;
		}
		
		return chars;
	}

	/**
	 * XORs each character in place with a key that repeats every five positions; for example,
	 * position 7 falls on step 2 and uses 0x5d. The input array is changed, and the result is
	 * interned.
	 */
	private static String decodeString(char[] input) {
		int position;
		int length = input.length;
		char[] chars = input;
		
		for (position = 0; (length >= 1) && (position < length); position++) {
			switch (position % 5) {
			case 0:
				chars[position] ^= 0x3e;
				break;
			case 1:
				chars[position] ^= 0x29;
				break;
			case 2:
				chars[position] ^= 0x5d;
				break;
			case 3:
				chars[position] ^= 0x3e;
				break;
			default:
				chars[position] ^= 0x13;
			}
		}
		
		return (new String(chars)).intern();
	}
}
