/*
 * Runs one side of an EKM key exchange as a state machine, driven by repeated processMessage calls
 * that alternate between producing an outbound message (called with null) and consuming a peer
 * message (called with bytes). Each producing call leaves the next message in the message field
 * for getMessage or getMessageBytes. CryptoContext collects the inbound, handshake and response
 * messages so that buildSignedMessage and verifySignedPayload can assemble the signed transcripts.
 * KeyParams carries versions, nonces, ephemeral keys, derived keys and timeouts between steps. A
 * completed exchange yields a KeyBlob through getResult while the state is STATE_20.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import com.ibm.crypto.provider.ECPrivateKey;
import com.ibm.crypto.provider.ECPublicKey;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Random;

/**
 * Protocol state machine for an EKM key exchange session.
 */
public class ProtocolSession {
    /**
     * Shared debug logger; every method brackets its work with entry and exit calls tagged by
     * entries of the string table.
     */
    private KMSDebug log = KMSDebug.getInstance();

    /**
     * Protocol states. processMessage only has cases for 0, 1, 3, 5, 7, 9 and 20; the others are
     * set briefly inside a step, and 99 is where failures leave the session.
     */
    private static final int STATE_0 = 0;
    private static final int STATE_1 = 1;
    private static final int STATE_2 = 2;
    private static final int STATE_3 = 3;
    private static final int STATE_4 = 4;
    private static final int STATE_5 = 5;
    private static final int STATE_6 = 6;
    private static final int STATE_7 = 7;
    private static final int STATE_8 = 8;
    private static final int STATE_9 = 9;
    private static final int STATE_10 = 10;
    private static final int STATE_20 = 20;
    private static final int STATE_30 = 30;
    private static final int STATE_99 = 99;

    /**
     * Filled once in the static initializer and indexed by fixed positions throughout the class;
     * index 0 is the logging component and 85 is the highest index read, so the array needs at
     * least 86 entries.
     */
    private static final String[] strings;
    // Decodes the string table; every entry is stored encoded.
    static {
        // The size 86 covers indices 0 through 85; adding a reference beyond 85 needs a larger
        // table.
        String[] e = new String[86];
        for (int i = 0; i < e.length; i++) {
            e[i] = decode(unmask(""));
        }
        strings = e;
    }

    /**
     * Written as the first data item of every certificate action built in buildSignedMessage;
     * getBytes uses the platform default charset.
     */
    private static final byte[] emptyBytes = decode(unmask("")).getBytes();

    /**
     * Current protocol state, read by processMessage to choose the step and by getResult to gate
     * the result.
     */
    protected int state;

    /**
     * Set by updateSessionId: the offset of the last parsed peer record, or NONE after a step that
     * only produces a message.
     */
    protected int sessionId;

    /**
     * Outbound message left by the most recent producing step; null after construction and briefly
     * while state 1 parses input.
     */
    protected AbstractDumpRecord message;

    /**
     * Built from keyContext only after the peer's signed payload verifies in state 9.
     */
    protected KeyBlob result;

    /**
     * Milliseconds at the end of states 1, 3 and 5; isTimedOut measures from it. State 7 does not
     * reset it, so state 9 is timed from the end of state 5.
     */
    protected long stateTimestamp;

    protected CryptoContext cryptoContext;

    protected KeyParams keyContext;

    protected KeyBlob connectionInfo;

    /**
     * Peer chain entries kept from processResponse; buildSignedMessage adds certificate entries
     * only when this is non-empty.
     */
    protected ChainEntry[] encryptedBlocks;

    /**
     * The certificate action this side sent; verifySignedPayload requires the peer's action to
     * match it.
     */
    protected CertificateAction peerSignature;

    protected PropertyResource messages = new PropertyResource(strings[65]);

    protected static final int NONE = -1;

    private static final byte ISSUER_TYPE = 0x9;

    private static final byte CERTIFICATE_TYPE = 0x4;

    private static final byte CHAIN_TYPE = 0x4;

    /**
     * When true, nonces and the random value come from fixed table entries instead of
     * SecureRandom.
     */
    private static boolean useFixedValues = false;

    /**
     * Next sequence number handed out by nextSequence; read and advanced only inside that
     * synchronized method.
     */
    private static int sequence = 1;

    /**
     * One SecureRandom shared by all sessions; callers synchronize on it before drawing.
     */
    private static Random random = new SecureRandom();

    /**
     * Written by processResponse and read by buildSignedMessage; being a class field, it is not
     * held per session.
     */
    private static Certificate[] peerCertificates;

    private static String logSource = ProtocolSession.class.getName();

    /**
     * Generates a fresh EC key pair with the algorithm, provider and curve named by table entries
     * and stores both halves in keyContext. The casts require the provider to return its own EC
     * key classes, otherwise a ClassCastException is thrown.
     */
    private void setEphemeralKeys(KeyParams keyContext) throws Exception {
        SecureRandom sr = new SecureRandom();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(strings[31], strings[30]);
        kpg.initialize(new ECGenParameterSpec(strings[29]), sr);
        KeyPair kp = kpg.generateKeyPair();
        ECPrivateKey privateKey = (ECPrivateKey) kp.getPrivate();
        ECPublicKey publicKey = (ECPublicKey) kp.getPublic();
        keyContext.setPrivateKey(privateKey);
        keyContext.setPublicKey(publicKey);
    }

    /**
     * Picks a uniform value in [0, maximum] by rejection sampling: draws a number with as many
     * bits as maximum and redraws while it exceeds maximum. For maximum 1000 (10 bits) draws lie
     * in 0..1023, so values 1001..1023 are redrawn. After 101 redraws still above maximum it gives
     * up with an EkmException.
     */
    private void setRandomValue(KeyParams keyContext) throws Exception {
        Exception logException = null;
        BigInteger random_k = null;
        if (useFixedValues) {
            random_k = new BigInteger(1, EkmSettings.hexStringToBytes(strings[24]));
        } else {
            synchronized (random) {
                BigInteger maximum = keyContext.getMaximum();
                random_k = new BigInteger(maximum.bitLength(), random);
                int count = 0;
                while (maximum.compareTo(random_k) < 0) {
                    if (count > 100) {
                        throw new EkmException(strings[27] + count + strings[26], logSource, strings[25], (byte) 86);
                    }
                    random_k = new BigInteger(maximum.bitLength(), random);
                    count++;
                }
            }
        }
        keyContext.setRandomValue(random_k);
    }

    /**
     * Copies the client fields of the parsed inbound header into keyContext so later steps can use
     * the peer's version, random, session data, cipher suites, compression and extensions.
     */
    private void applyHeader(KeyParams keyContext, KeyHeader header) throws Exception {
        log.entry(strings[0], logSource, strings[28]);
        keyContext.setClientVersion(header.getClientVersion());
        keyContext.setClientRandom(header.getClientRandom());
        keyContext.setSessionData(header.getSessionData());
        keyContext.setCipherSuites(header.getCipherSuites());
        keyContext.setCompression(header.getCompression());
        keyContext.setExtensions(header.getExtensions());
        log.exit(strings[0], logSource, strings[28]);
    }

    /**
     * Validates the peer's response and loads the peer certificates, then derives the session
     * keys. The major version must equal ours; nonce, key share, signature block and at least one
     * chain entry are required and an unsupported block is rejected. deriveKeys runs last, so keys
     * are derived only after every check has passed.
     */
    private void processResponse(KeyParams keyContext, ResponseMessage message) throws Exception {
        int temp = 0;
        byte[] buffer;
        byte[][] blocks;
        log.entry(strings[0], logSource, strings[79]);

        KeyValue keyValue = message.getKeyValue();
        if (keyContext.getMajorVersion() != keyValue.getMajorVersion()) {
            throw new EkmException(messages.getFormattedString(strings[78], new Object[] {
                logSource + strings[77] + EkmSettings.toHexString(EkmSettings.intToBytes(keyValue.getMajorVersion())) }), (byte) 127, 99);
        }

        // The peer's minor version is adopted into keyContext and later written into outgoing
        // signed and initial messages.
        temp = keyValue.getMinorVersion();
        log.trace(strings[0], logSource, strings[76], EkmSettings.toHexString(EkmSettings.intToBytes(temp)) + strings[75] + EkmSettings.toHexString(EkmSettings.intToBytes(NONE)));

        if ((0 & temp) != 0) {
            throw new EkmException(messages.getFormattedString(strings[47], new Object[] {
                strings[79],
                strings[74] + EkmSettings.toHexString(EkmSettings.intToBytes(temp)) }), (byte) 127, 99);
        }
        keyContext.setMinorVersion(temp);

        if (message.getNonce() == null) {
            throw new EkmException(messages.getFormattedString(strings[47], new Object[] {
                strings[73],
                strings[72] }), (byte) 93, 99);
        }
        if (message.getKeyShare() == null) {
            throw new EkmException(messages.getFormattedString(strings[47], new Object[] {
                strings[73],
                strings[71] }), (byte) 93, 99);
        }
        // Peer key share and nonce are stored before the remaining checks; on a later failure
        // keyContext still holds them.
        keyContext.setPeerKeyShare(message.getKeyShare().getData());
        keyContext.setPeerNonce(message.getNonce().getValue());

        if (message.getUnsupportedBlock() != null) {
            throw new EkmException(messages.getString(strings[70]), (byte) 116, 99);
        }

        if (message.getSignatureBlock() == null) {
            throw new EkmException(messages.getFormattedString(strings[47], new Object[] {
                strings[73],
                strings[83] }), (byte) 93, 99);
        }
        encryptedBlocks = message.getChainEntries();
        if (encryptedBlocks == null || encryptedBlocks.length <= 0) {
            throw new EkmException(messages.getString(strings[80]), (byte) 93, 99);
        }

        // All chain entries are joined into one buffer; a single entry is used as is, avoiding a
        // copy.
        if (encryptedBlocks.length == 1) {
            buffer = encryptedBlocks[0].getData();
        } else {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            for (int i = 0; i < encryptedBlocks.length; i++) {
                blob.write(encryptedBlocks[i].getData());
            }
            buffer = blob.toByteArray();
        }

        // The joined data must split into 20-byte blocks. Example: entries of 40 and 20 bytes give
        // 60 bytes and three blocks; 50 bytes are rejected.
        if ((buffer.length % 20) != 0) {
            throw new EkmException(messages.getString(strings[70]), (byte) 85, 99);
        }
        blocks = new byte[buffer.length / 20][];

        ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = new byte[20];
            // The buffer length is an exact multiple of 20, so each read normally fills the block;
            // a short read still raises an error rather than leaving a partial block.
            if (stream.read(blocks[i]) < 20) {
                throw new EkmException(messages.getString(strings[82]), (byte) 80, 99);
            }
        }
        // Any failure in loading, and an empty result, are both reported with the same message.
        try {
            peerCertificates = keyContext.getCipher().loadCertificates(blocks);
        } catch (Exception e) {
            throw new EkmException(messages.getString(strings[81]), (byte) 85, 99);
        }
        if (peerCertificates == null || (0 == peerCertificates.length)) {
            throw new EkmException(messages.getString(strings[81]), (byte) 85, 99);
        }
        keyContext.deriveKeys();
        log.exit(strings[0], logSource, strings[79]);
    }

    /**
     * Checks the peer's signed payload: parses its certificates as X.509, validates the chain,
     * checks the issuer data against the first certificate, requires the certificate action to
     * match the one this side sent, checks the signature algorithm, and verifies the signature
     * with the first certificate's public key over the rebuilt transcript.
     */
    private void verifySignedPayload(KeyParams keyContext, SignedMessage message, CryptoContext context) throws Exception {
        log.entry(strings[0], logSource, strings[63]);

        IssuerName signatureBlock = message.getIssuerName();
        if (signatureBlock == null) {
            throw new EkmException(messages.getFormattedString(strings[47], new Object[] {
                strings[62],
                strings[61] }), (byte) 93, 99);
        }
        byte[] signature = signatureBlock.getData();
        // Transcript the peer signed: inbound message bytes, response message bytes, our handshake
        // extension data, then a digest of the issuer data under the peer digest key. It differs
        // from the transcript buildSignedMessage signs, so the two must change together with the
        // peer.
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        blob.write(context.getInboundMessage().getBytes());
        blob.write(context.getResponseMessage().getBytes());
        blob.write(context.getHandshakeMessage().getExtension().getData());
        blob.write(keyContext.computeDigest(keyContext.getPeerDigestKey(), signature, 0, signature.length));

        CertificateEntry[] raw = message.getCertificateEntries();
        if (raw == null || 0 == raw.length) {
            throw new EkmException(messages.getFormattedString(strings[47], new Object[] {
                strings[62],
                strings[60] }), (byte) 89, 99);
        }

        X509Certificate[] chain = new X509Certificate[raw.length];
        for (int i = 0; i < raw.length; i++) {
            try {
                // Only entries tagged CERTIFICATE_TYPE are accepted; the exception thrown for
                // another type is caught just below and replaced by the generic parse error.
                if (raw[i].getType() == CERTIFICATE_TYPE) {
                    CertificateFactory factory = CertificateFactory.getInstance(strings[59]);
                    chain[i] = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(raw[i].getData()));
                    log.trace(strings[0], logSource, strings[63], strings[58] + i + strings[57] + chain[i].getIssuerDN().getName());
                } else {
                    throw new EkmException(messages.getFormattedString(strings[56], new Object[] {
                        Integer.valueOf(raw[i].getType()),
                        strings[55] }), (byte) 112, 99);
                }
            } catch (Exception e) {
                throw new EkmException(messages.getFormattedString(strings[47], new Object[] {
                    strings[62],
                    strings[54] }), (byte) 89, 99);
            }
        }

        // validateCertificates signals success with 0; any other value rejects the chain.
        int result = keyContext.getCipher().validateCertificates(chain);
        if (result != 0) {
            throw new EkmException(messages.getString(strings[53]), (byte) 90, 99);
        }

        if (!keyContext.getCipher().checkIssuer(signatureBlock.getType(), signature, chain[0])) {
            throw new EkmException(messages.getString(strings[52]), (byte) 116, 99);
        }

        CertificateAction certifigateAction = message.getCertificateAction();
        if (certifigateAction == null) {
            throw new EkmException(messages.getFormattedString(strings[47], new Object[] {
                strings[62],
                strings[51] }), (byte) 93, 99);
        }
        // The match is required only when this side has already sent an action; peerSignature is
        // set by buildSignedMessage.
        if (peerSignature != null && !certifigateAction.matches(peerSignature)) {
            throw new EkmException(messages.getString(strings[50]), (byte) 116, 99);
        }
        SignatureValue signatureValue = message.getSignatureValue();
        if (signatureValue == null) {
            throw new EkmException(messages.getFormattedString(strings[47], new Object[] {
                strings[62],
                strings[49] }), (byte) 93, 99);
        }
        // Only the low 8 bits of the algorithm value are compared, so a value of 0x104 must arrive
        // as 0x04.
        if (signatureValue.getAlgorithm() != (byte) (keyContext.getPeerSignatureAlgorithm().getValue() & 0xFF)) {
            throw new EkmException(messages.getFormattedString(strings[47], new Object[] {
                strings[62],
                strings[46] + signatureValue.getAlgorithm() }), (byte) 92, 99);
        }
        byte[] sigValue = signatureValue.getValue();
        // A false result and any exception from verification raise the same error, which
        // processMessage treats as a verification failure.
        try {
            boolean flag = keyContext.getCipher().verifySignature(DataRecord.describeCode(keyContext.getPeerSignatureAlgorithm().getValue()), sigValue, blob.toByteArray(), chain[0].getPublicKey());
            if (!flag) {
                throw new EkmException(messages.getString(strings[5]), (byte) 91, 99);
            }
            log.trace(strings[0], logSource, strings[63], strings[48]);
        } catch (Exception e) {
            throw new EkmException(messages.getString(strings[5]), (byte) 91, 99);
        }
        log.exit(strings[0], logSource, strings[63]);
    }

    /**
     * Builds our handshake reply: major version, a header carrying timeouts taken from the
     * cipher's read and write timeouts, the cipher spec, an extension with curve id and public key
     * data, and a fresh nonce stored in keyContext. setEphemeralKeys must already have run, since
     * the public key data is read here.
     */
    private HandshakeMessage buildHandshakeMessage(KeyParams keyContext) throws Exception {
        log.entry(strings[0], logSource, strings[84]);
        HandshakeMessage message = new HandshakeMessage(true);
        message.setMajorVersion(keyContext.getMajorVersion());

        Header header = new Header();
        // These values are stored in keyContext as well as sent, and isTimedOut reads the session
        // timeout back for the later states.
        keyContext.setSessionTimeout(keyContext.getCipher().getReadTimeout());
        keyContext.setSessionLimit(keyContext.getCipher().getWriteTimeout());
        header.setSessionTimeout(keyContext.getSessionTimeout());
        header.setSessionLimit(keyContext.getSessionLimit());
        message.setHeader(header);

        message.setCipherSpec(keyContext.getCipherSpec());

        Extension extension = new Extension();
        extension.setCurveId(keyContext.getCurve().getValue());
        extension.setPublicKeyData(keyContext.getPublicKeyData());
        message.setExtension(extension);

        Nonce nonce = new Nonce();
        // Nonce length in bits: eight times half the nonce size, with a floor of 16. Nonce size 40
        // gives 160 bits; size 10 gives 128; size 66 gives 264, which exceeds 256 and is rejected.
        int length = 8 * Math.max(16, keyContext.getNonceSize() / 2);
        if (length > 256) {
            throw new EkmException(messages.getFormattedString(strings[85], new Object[] {
                Integer.valueOf(length),
                Integer.valueOf(256),
            }), strings[64], strings[84], (byte) 86);
        }

        byte[] buffer = generateNonce(length);
        keyContext.setNonce(buffer);
        nonce.setValue(buffer);

        message.setNonce(nonce);
        log.exit(strings[0], logSource, strings[84]);

        return message;
    }

    /**
     * Builds the signed message sent in state 5: issuer name from the first peer certificate, a
     * certificate action over the peer and local nonces, the peer certificates, our key chain, and
     * a signature over the transcript. Requires processResponse to have filled peerCertificates
     * and the response message in the context.
     */
    private SignedMessage buildSignedMessage(KeyParams keyContext, ProtocolConfig cipher, CryptoContext context) throws Exception {
        log.entry(strings[0], logSource, strings[67]);

        SignedMessage signedMessage = new SignedMessage(cipher, keyContext.getCipherAlgorithm(), keyContext.getWriteKey(), keyContext.getWriteMacKey(), true);
        signedMessage.setMajorVersion(keyContext.getMajorVersion());
        signedMessage.setMinorVersion(keyContext.getMinorVersion());

        IssuerName issuerNameEntry = new IssuerName();
        issuerNameEntry.setType(ISSUER_TYPE);
        issuerNameEntry.setData(((X509Certificate)peerCertificates[0]).getIssuerX500Principal().getEncoded());
        signedMessage.setIssuerName(issuerNameEntry);

        CertificateAction certificateAction = new CertificateAction();
        // The action's identifier is recorded in keyContext, and the action itself in
        // peerSignature, so verifySignedPayload can later require the peer's action to match.
        keyContext.setActionIdentifier(certificateAction.getIdentifier());
        certificateAction.addData(emptyBytes);
        certificateAction.addData(keyContext.getPeerNonce());
        certificateAction.addData(keyContext.getNonce());
        signedMessage.setCertificateAction(certificateAction);
        peerSignature = certificateAction;

        if (encryptedBlocks != null && encryptedBlocks.length > 0) {
            for (int i = 0; i < peerCertificates.length; i++) {
                CertificateEntry certificateEntry = new CertificateEntry();
                certificateEntry.setType(CERTIFICATE_TYPE);
                certificateEntry.setData(((X509Certificate)peerCertificates[i]).getEncoded());
                log.trace(strings[0], logSource, strings[67], strings[66] + i + strings[57] + ((X509Certificate)peerCertificates[i]).getIssuerDN().getName());
                signedMessage.addCertificateEntry(certificateEntry);
            }
        }

        ChainEntry entry = new ChainEntry();
        entry.setType(CHAIN_TYPE);

        // Every byte array from listKeys is joined into the single chain entry; a null list is
        // rejected, an empty one gives an empty entry.
        @SuppressWarnings("unchecked")
        ArrayList<byte[]> chain = keyContext.getCipher().listKeys();
        if (chain == null) {
            throw new EkmException(messages.getString(strings[69]), (byte) 86, 99);
        }

        ByteArrayOutputStream keyBlob = new ByteArrayOutputStream();
        for (int i = 0; i < chain.size(); i++) {
            keyBlob.write(chain.get(i));
        }
        entry.setData(keyBlob.toByteArray());
        signedMessage.setChainEntry(entry);

        SignatureValue signatureValue = new SignatureValue();
        signatureValue.setAlgorithm((byte) (keyContext.getLocalSignatureAlgorithm().getValue() & 0xFF));
        // Transcript signed here: inbound message bytes, handshake message bytes, the response key
        // share, then a digest of the issuer data under the local digest key.
        ByteArrayOutputStream signedData = new ByteArrayOutputStream();
        signedData.write(context.getInboundMessage().getBytes());
        signedData.write(context.getHandshakeMessage().getBytes());
        signedData.write(context.getResponseMessage().getKeyShare().getData());
        byte[] issuerBytes = issuerNameEntry.getData();
        signedData.write(keyContext.computeDigest(keyContext.getLocalDigestKey(), issuerBytes, 0, issuerBytes.length));

        byte[] signedBytes = signedData.toByteArray();
        // The full signed bytes are traced only when debugging is on for this component.
        if (log.isOn(strings[0])) {
            log.trace(strings[0], logSource, strings[67], strings[68]);
            log.trace(strings[0], logSource, strings[67], signedBytes);
        }
        log.trace(strings[0], logSource, strings[67], DataRecord.describeCode(keyContext.getLocalSignatureAlgorithm().getValue()));
        // The signature bytes are produced against the first peer certificate with the algorithm
        // named from the local signature algorithm value.
        byte[] signatureBytes = keyContext.getCipher().encryptForCertificate(DataRecord.describeCode(keyContext.getLocalSignatureAlgorithm().getValue()), signedBytes, peerCertificates[0]);
        signatureValue.setValue(signatureBytes);
        signedMessage.setSignatureValue(signatureValue);

        log.exit(strings[0], logSource, strings[67]);
        return signedMessage;
    }

    /**
     * Builds the message queued after success in state 20 and after verification failures,
     * carrying the current major and minor versions in both message and payload.
     */
    private InitialMessage buildInitialMessage(KeyParams keyContext, ProtocolConfig cipher) throws Exception {
        log.entry(strings[0], logSource, strings[1]);
        InitialMessage message = new InitialMessage(cipher, keyContext.getCipherAlgorithm(), keyContext.getWriteKey(), keyContext.getWriteMacKey(), true);
        message.setMajorVersion(keyContext.getMajorVersion());
        message.setMinorVersion(keyContext.getMinorVersion());

        InitialPayload payload = new InitialPayload();
        payload.setMajorVersion(keyContext.getMajorVersion());
        payload.setMinorVersion(keyContext.getMinorVersion());
        message.setPayload(payload);

        log.exit(strings[0], logSource, strings[1]);
        return message;
    }

    /**
     * Compares whole elapsed seconds, truncated, with the session timeout. With a timeout of 4,
     * 4999 ms elapsed gives 4 and is not timed out; 5000 ms gives 5 and is.
     */
    private boolean isTimedOut(KeyParams keyContext) {
        log.entry(strings[0], logSource, strings[2]);
        log.exit(strings[0], logSource, strings[2]);
        return ((System.currentTimeMillis() - stateTimestamp) / 1000) > keyContext.getSessionTimeout();
    }

    /**
     * Starts in STATE_0 with no message and session id NONE; keyContext gets the crypto provider
     * and the next class-wide sequence number.
     */
    public ProtocolSession(ProtocolConfig cipher) throws Exception {
        log.entry(strings[0], logSource, strings[64]);

        message = null;
        sessionId = NONE;
        state = STATE_0;
        keyContext = new KeyParams(TKLMUtil.getProvider(Crypto.getStaticProviderName()), cipher);
        keyContext.setSequenceNumber(nextSequence());
        cryptoContext = new CryptoContext();

        log.exit(strings[0], logSource, strings[64]);
    }

    /**
     * Same as the two-argument form with the message starting at offset 0.
     */
    public void processMessage(byte[] messageBytes) throws Exception {
        log.entry(strings[0], logSource, strings[18]);
        processMessage(messageBytes, 0);
        log.exit(strings[0], logSource, strings[18]);
    }

    /**
     * Advances the state machine by one step. Producing steps (states 0, 3, 7, 20) need null input
     * and queue a message; consuming steps (1, 5, 9) need bytes and parse them. Each step moves to
     * an intermediate state before its work, so a failure leaves evidence of how far it got.
     */
    public void processMessage(byte[] messageBytes, int messageOffset) throws Exception {
        log.entry(strings[0], logSource, strings[18]);
        log.trace(strings[0], logSource, strings[18], strings[17] + state);
        // A negative remaining length is only traced here; nothing is rejected at this point.
        if (log.isOn(strings[0])) {
            if (messageBytes == null) {
                log.trace(strings[0], logSource, strings[18], strings[16]);
            } else if (messageBytes.length - messageOffset < 0) {
                log.trace(strings[0], logSource, strings[18], strings[15] + messageOffset + strings[14] + messageBytes.length);
            }
        }
        try {
            switch (state) {
                case STATE_0: {
                    if (messageBytes != null) {
                        throw new EkmException(messages.getFormattedString(strings[13], new Object[] {
                            stateName(state),
                            strings[12] }), (byte) 84, 99);
                    }
                    // First call: queue the opening message and wait for the peer's inbound
                    // message.
                    this.message = new ClientHello(true);
                    state = STATE_1;
                    updateSessionId(null);
                    break;
                }
                case STATE_1: {
                    if (messageBytes == null) {
                        throw new EkmException(messages.getFormattedString(strings[13], new Object[] {
                            stateName(state),
                            strings[11] }), (byte) 84, 99);
                    }
                    // Parses the peer's first message, adopts its header, creates ephemeral keys
                    // and queues our handshake; the inbound message is kept in cryptoContext for
                    // both transcripts.
                    KeyHeader header = null;
                    InboundMessage message = new InboundMessage(messageBytes, messageOffset);
                    updateSessionId(message);
                    this.message = null;
                    state = STATE_2;
                    cryptoContext.setInboundMessage(message);
                    header = message.getHeader();
                    applyHeader(keyContext, header);
                    setEphemeralKeys(keyContext);

                    HandshakeMessage sendHandshake = buildHandshakeMessage(keyContext);
                    cryptoContext.setHandshakeMessage(sendHandshake);
                    this.message = sendHandshake;
                    state = STATE_3;
                    stateTimestamp = System.currentTimeMillis();
                    break;
                }
                case STATE_3: {
                    if (isTimedOut(keyContext)) {
                        throw new EkmException(messages.getFormattedString(strings[10], new Object[] {
                            Long.valueOf(stateTimestamp),
                            Long.valueOf(System.currentTimeMillis()) }), (byte) 114, 99);
                    }
                    if (messageBytes != null) {
                        throw new EkmException(messages.getFormattedString(strings[13], new Object[] {
                            stateName(state),
                            strings[12] }), (byte) 84, 99);
                    }
                    // State 4 is set and replaced within the same step, so callers only see
                    // STATE_5.
                    updateSessionId(null);
                    state = STATE_4;
                    this.message = new ServerHello(true);
                    state = STATE_5;
                    stateTimestamp = System.currentTimeMillis();
                    break;
                }
                case STATE_5: {
                    if (isTimedOut(keyContext)) {
                        throw new EkmException(messages.getFormattedString(strings[10], new Object[] {
                            Long.valueOf(stateTimestamp),
                            Long.valueOf(System.currentTimeMillis()) }), (byte) 114, 99);
                    }
                    if (messageBytes == null) {
                        throw new EkmException(messages.getFormattedString(strings[13], new Object[] {
                            stateName(state),
                            strings[9] }), (byte) 84, 99);
                    }
                    // processResponse must succeed before the response is stored in cryptoContext
                    // and before buildSignedMessage reads peerCertificates and the derived write
                    // keys.
                    ResponseMessage message = new ResponseMessage(messageBytes, messageOffset);
                    updateSessionId(message);
                    state = STATE_6;
                    processResponse(keyContext, message);
                    cryptoContext.setResponseMessage(message);
                    this.message = buildSignedMessage(keyContext, keyContext.getCipher(), cryptoContext);
                    state = STATE_7;
                    stateTimestamp = System.currentTimeMillis();
                    break;
                }
                case STATE_7: {
                    if (isTimedOut(keyContext)) {
                        throw new EkmException(messages.getFormattedString(strings[10], new Object[] {
                            Long.valueOf(stateTimestamp),
                            Long.valueOf(System.currentTimeMillis()) }), (byte) 114, 99);
                    }
                    if (messageBytes != null) {
                        throw new EkmException(messages.getFormattedString(strings[13], new Object[] {
                            stateName(state),
                            strings[12] }), (byte) 84, 99);
                    }
                    // Queues the device record and waits for the peer's signed payload;
                    // stateTimestamp is left unchanged here.
                    updateSessionId(null);
                    state = STATE_8;
                    this.message = new DeviceRecord(true);
                    state = STATE_9;
                    break;
                }
                case STATE_9: {
                    if (isTimedOut(keyContext)) {
                        throw new EkmException(messages.getFormattedString(strings[10], new Object[] {
                            Long.valueOf(stateTimestamp),
                            Long.valueOf(System.currentTimeMillis()) }), (byte) 114, 99);
                    }
                    if (messageBytes == null) {
                        throw new EkmException(messages.getFormattedString(strings[13], new Object[] {
                            stateName(state),
                            strings[8] }), (byte) 84, 99);
                    }
                    // The peer's signed message is decoded with the read key and read MAC key that
                    // processResponse derived.
                    SignedMessage message = new SignedMessage(keyContext.getCipher(), messageBytes, messageOffset, keyContext.getCipherAlgorithm(), keyContext.getReadKey(), keyContext.getReadMacKey());
                    updateSessionId(message);
                    state = STATE_10;
                    try {
                        verifySignedPayload(keyContext, message, cryptoContext);
                    } catch (EkmException ke) {
                        throw ke;
                    } catch (Exception e) {
                        log.trace(strings[0], logSource, strings[18], e);
                        throw new EkmException(messages.getString(strings[5]), (byte) 91, 99);
                    }
                    this.result = new KeyBlob(keyContext);
                    state = STATE_20;
                    break;
                }
                case STATE_20: {
                    if (messageBytes != null) {
                        throw new EkmException(messages.getFormattedString(strings[13], new Object[] {
                            stateName(state),
                            strings[12] }), (byte) 84, 99);
                    }
                    // Queues the initial message and returns to STATE_0; after this getResult
                    // returns null because the state is no longer STATE_20.
                    this.message = buildInitialMessage(keyContext, keyContext.getCipher());
                    state = STATE_0;
                    log.trace(strings[0], logSource, strings[18], strings[7]);
                    break;
                }
                default: {
                    throw new EkmException(strings[6], (byte) 85, 99);
                }
            }
        } catch (EkmException ke) {
            // Handling by severity: 91 moves to STATE_99 and queues an initial message; 113 takes
            // the new state from the exception's detail; 112 and 114 move to STATE_99. Any other
            // severity leaves the intermediate state the step had reached, for example STATE_6.
            switch (ke.getSeverity()) {
                case 91: {
                    state = STATE_99;
                    this.message = buildInitialMessage(keyContext, keyContext.getCipher());
                    break;
                }
                case 113: {
                    state = ke.getDetail();
                    break;
                }
                case 112:
                case 114: {
                    state = STATE_99;
                    break;
                }
            }
            throw ke;
        } catch (Exception e) {
            // A failure that is not an EkmException during states 9 or 10 keeps the state and
            // queues an initial message; in any other state the session moves to STATE_99.
            switch (state) {
                case STATE_9:
                case STATE_10: {
                    this.message = buildInitialMessage(keyContext, keyContext.getCipher());
                    break;
                }
                default: {
                    state = STATE_99;
                    break;
                }
            }
            throw e;
        }
        log.exit(strings[0], logSource, strings[18]);
    }

    /**
     * Resets the id to NONE first, so producing steps, which pass null, always clear the previous
     * id.
     */
    private void updateSessionId(AbstractDumpRecord dumpRecord) throws Exception {
        log.entry(strings[0], logSource, strings[4]);
        sessionId = NONE;
        if (dumpRecord != null) {
            sessionId = dumpRecord.getOffset();
        }
        log.trace(strings[0], logSource, strings[4], sessionId + "");
        log.exit(strings[0], logSource, strings[4]);
    }

    public int getSessionId() {
        log.entry(strings[0], logSource, strings[19]);
        log.exit(strings[0], logSource, strings[19]);
        return sessionId;
    }

    public AbstractDumpRecord getMessage() {
        log.entry(strings[0], logSource, strings[45]);

        log.exit(strings[0], logSource, strings[45]);
        return message;
    }

    /**
     * Throws NullPointerException while message is null, for example before the first
     * processMessage call.
     */
    public byte[] getMessageBytes() throws Exception {
        log.entry(strings[0], logSource, strings[21]);

        log.exit(strings[0], logSource, strings[21]);

        try {
            return message.getBytes();
        } catch (Exception te) {
            throw te;
        }
    }

    public int getState() {
        log.entry(strings[0], logSource, strings[3]);
        log.exit(strings[0], logSource, strings[3]);
        return state;
    }

    /**
     * The result is returned only while the state is STATE_20, between the successful state-9 call
     * and the next call.
     */
    public KeyBlob getResult() {
        log.entry(strings[0], logSource, strings[20]);
        log.exit(strings[0], logSource, strings[20]);
        if (STATE_20 == state) {
            return result;
        }
        return null;
    }

    /**
     * Hands out increasing sequence numbers starting at 0x100. From the initial 1, whose high 24
     * bits are zero, it stores 0x100, returns 0x100 and leaves 0x101; later calls return 0x101,
     * 0x102 and so on. If the counter holds NONE it is reset to 0x100 and NONE is returned.
     */
    private static synchronized int nextSequence() throws Exception {

        if (sequence != NONE && (sequence & 0) == 0) {
            if ((sequence & 0xFFFFFF00) == 0) {
                sequence = 0x100;
                return sequence++;
            }
            return sequence++;
        }
        sequence = 0x100;
        return NONE;
    }

    /**
     * The length argument is a minimum bit count. The drawn number has between length and 256
     * bits: for length 128, max is 129, nextInt gives 0..128, so 128 to 256 bits. The resulting
     * byte array size depends on the value drawn.
     */
    private byte[] generateNonce(int length) {
        log.entry(strings[0], logSource, strings[22]);

        byte[] nonceBytes = null;
        int max = 256 - length + 1;
        if (useFixedValues) {
            nonceBytes = EkmSettings.hexStringToBytes(strings[23]);
        } else {
            synchronized (random) {
                nonceBytes = EkmSettings.bigIntegerToBytes(new BigInteger(length + random.nextInt(max), random));
            }
        }

        log.exit(strings[0], logSource, strings[22]);
        return nonceBytes;
    }

    /**
     * Maps a state to a table entry for error messages; values without a case, which include 9 and
     * 10, get the default entry.
     */
    private String stateName(int state) {
        switch (state) {
            case STATE_0: {
                return strings[44];
            }
            case STATE_1: {
                return strings[43];
            }
            case STATE_2: {
                return strings[42];
            }
            case STATE_3: {
                return strings[41];
            }
            case STATE_4: {
                return strings[40];
            }
            case STATE_5: {
                return strings[39];
            }
            case STATE_6: {
                return strings[38];
            }
            case STATE_7: {
                return strings[37];
            }
            case STATE_8: {
                return strings[36];
            }
            case STATE_20: {
                return strings[35];
            }
            case STATE_30: {
                return strings[34];
            }
            case STATE_99: {
                return strings[33];
            }
        }
        return strings[32];
    }

    // Flips the first character of a one-character literal.
    private static char[] unmask(String text) {
        // Texts of two or more characters are returned unchanged; only a one-character text is
        // altered, by XOR with 9.
        char[] chars = text.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 9;
        return chars;
    }

    // XORs each character with a five-value repeating key.
    private static String decode(char[] chars) {
        // The key cycles on index modulo 5 through 83, 110, 55, 104 and 9; index 7, for example,
        // uses 55. Interning makes equal entries share one String instance.
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

}
