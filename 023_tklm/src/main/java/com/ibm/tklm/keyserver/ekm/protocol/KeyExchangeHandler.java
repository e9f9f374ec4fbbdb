/*
 * Runs one key-exchange session as a state machine: each processMessage call either takes no data
 * and produces the next outgoing message, or parses received bytes, checks them and then produces
 * a reply. The order of calls is constructor, then null, request bytes, null, response bytes,
 * null, server message bytes, and a final null that yields an acknowledgement and returns to idle.
 * The caller reads the output through getCurrentMessage or getEncodedMessage after each step.
 * Along the way the handler records messages in a Transcript, fills a SessionContext with keys,
 * nonces and flags, resolves peer certificates from received thumbprints, and verifies a signature
 * before a KeyBlob is made available. The session counter, the SecureRandom and the peer
 * certificate array are static, so every instance shares them.
 */
package com.ibm.tklm.keyserver.ekm.protocol;

import com.ibm.crypto.provider.ECPrivateKey;
import com.ibm.crypto.provider.ECPublicKey;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.logic.RequestHandler;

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

public class KeyExchangeHandler {
    
    /**
     * State codes for the switch in processMessage. It has a case only for IDLE, REQUEST,
     * KEY_EXCHANGE, SIGNED, FINAL, CLOSE and READY. The others are set in between steps, so the
     * catch handlers can tell how far a step got, or are left behind after a failure; any of them
     * reaching the switch falls to the default and throws code 85.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_REQUEST = 1;
    private static final int STATE_RESPONSE = 2;
    private static final int STATE_KEY_EXCHANGE = 3;
    private static final int STATE_CERTIFICATE = 4;
    private static final int STATE_SIGNED = 5;
    private static final int STATE_ACK = 6;
    private static final int STATE_FINAL = 7;
    private static final int STATE_DONE = 8;
    private static final int STATE_CLOSE = 9;
    private static final int STATE_ABORT = 10;
    private static final int STATE_READY = 20;
    private static final int STATE_EXPIRED = 30;
    private static final int STATE_ERROR = 99;
    
    /**
     * Value of keyIndex whenever the current step has no parsed or produced message to take a
     * count from.
     */
    protected static final int NO_VALUE = -1;
    
    private static final byte TAG_ALGORITHM_ID = (byte)9;
    
    /**
     * Has the same byte value as TAG_OCTET_STRING but marks the type of a certificate entry, not
     * of a response field, so the two constants must not be merged.
     */
    private static final byte CERT_TYPE_X509 = (byte)0x04;
    
    private static final byte TAG_OCTET_STRING = (byte)0x04;

    /**
     * Set once in the static block and written into every Header built by buildSignedMessage.
     */
    private static final byte[] PROTOCOL_HEADER;
    
    // test mode uses fixed values instead of random ones
    private static boolean TEST_MODE = false;
    /**
     * Shared by every instance and changed only inside the synchronized nextSessionId.
     */
    private static int    sessionCounter = 1;
    /**
     * Shared generator for generateRandomValue and generateRandomBytes; both lock on it while
     * drawing. generateEcKeys uses its own local SecureRandom instead.
     */
    private static Random random = new SecureRandom();

    // certificates resolved from the received thumbprints
    private static Certificate[] peerCertificates = null;
    
    // special fields for logging and debugging
    private static String className = KeyExchangeHandler.class.getName();

    /**
     * Fixed-position table of texts used as trace identifiers, resource keys, provider and
     * algorithm names; every use reads it by index, so entries must keep their positions.
     */
    private static final String[] STRINGS;

    static {
        // Each of the 86 entries, and then PROTOCOL_HEADER, goes through toMaskedChars and then
        // unmask; the header is turned into bytes with the platform default charset.
        String[] strings = new String[86];
        for (int index = 0; index < strings.length; index++) {
            strings[index] = unmask(toMaskedChars(""));
        }
        STRINGS = strings;
        PROTOCOL_HEADER = unmask(toMaskedChars("")).getBytes();
    }

    private KMSDebug debugLog = KMSDebug.getInstance();
    
    // protected fields for subclasses
    protected int state;
    /**
     * Count taken from the last message passed to updateKeyIndex, or NO_VALUE after a step that
     * only produces output.
     */
    protected int keyIndex;
    /**
     * Outgoing message of the last step. It is set to null while a request is being parsed, so a
     * failure in that step leaves nothing stale to send.
     */
    protected HexDumpable currentMessage;
    /**
     * Built only when verifySignature passes, and handed out by getResult only while the state is
     * READY.
     */
    protected KeyBlob finalResult;
    /**
     * Set after the REQUEST, KEY_EXCHANGE and SIGNED steps but not after FINAL, so the timeout
     * checked in the CLOSE step counts from the end of the SIGNED step.
     */
    protected long lastActivityTime;
    /**
     * Holds the parsed request, the built response and the parsed server response;
     * buildSignedMessage and verifySignature read them back to rebuild the signed data.
     */
    protected Transcript transcript;
    protected SessionContext context; 
    protected KeyBlob pendingResult;
    /**
     * Filled by processCertificates with the raw response fields; buildSignedMessage adds the peer
     * certificates only while this is non-empty.
     */
    protected ResponseField[] thumbprints;
    /**
     * Header placed in the signed message; verifySignature requires the server header to match it,
     * and skips that check while it is still null.
     */
    protected Header expectedHeader;
    /**
     * Resource bundle named by STRINGS[37]; every EkmException text is looked up or formatted from
     * it.
     */
    protected PropertyResource resources 
        = new PropertyResource(STRINGS[37]);

    
    //*********************************************************************************************
    // Session setup methods.
    //*********************************************************************************************
    
    private void generateEcKeys(SessionContext context) throws Exception {
        SecureRandom random = new SecureRandom();
        // The algorithm and provider names come from STRINGS[67] and STRINGS[66]. The casts below
        // need that provider to return the com.ibm.crypto.provider EC key classes, otherwise a
        // ClassCastException ends the REQUEST step.
        KeyPairGenerator generator =
                KeyPairGenerator.getInstance(STRINGS[67],
                                             STRINGS[66]);
        // Named curve from STRINGS[68], seeded by a fresh local SecureRandom rather than the
        // shared one.
        generator.initialize(new ECGenParameterSpec(STRINGS[68]), random);
        KeyPair pair = generator.generateKeyPair();
        ECPrivateKey privateKey = (ECPrivateKey) pair.getPrivate();
        ECPublicKey publicKey = (ECPublicKey) pair.getPublic();
        context.setPrivateKey(privateKey);
        context.setPublicKey(publicKey);
    }

    private void generateRandomValue(SessionContext context) throws Exception {
        BigInteger bound, randomValue = null;
        int count = 0;
        // Test mode takes a fixed value from STRINGS[5] instead of drawing one.
        if (TEST_MODE) {
            randomValue = new BigInteger(1, RequestHandler
                                         .hexToBytes(STRINGS[5]));
        } else {
            synchronized (random) {
                bound = context.getBound();
                // Rejection sampling: draw bound.bitLength() random bits and retry while the value
                // exceeds the bound; the bound itself is accepted. For bound 10 (4 bits), draws
                // 0..15 are made and 11..15 are redrawn.
                randomValue = new BigInteger(bound.bitLength(), random);
                int lastTry = 100;
                while (bound.compareTo(randomValue) < 0) {
                    // One draw comes before the loop and up to 101 redraws come inside it, so the
                    // 102nd rejected value (count 101) raises code 86.
                    if (count > lastTry) {
                        throw new EkmException(STRINGS[4] + count + STRINGS[3],
                                               className,
                                               STRINGS[6],
                                               (byte) 86);
                    }
                    randomValue = new BigInteger(bound.bitLength(), random);
                    count += 1;
                }
            }
        }
        context.setRandomValue(randomValue);
    }
    
    private void writeHeaderFields(SessionContext context, 
            MessageBuilder builder) throws Exception {
        debugLog.entry(STRINGS[0], className, STRINGS[2]);
        // Copies the version, flags, session id, timestamp and nonce from the parsed request into
        // the context. It must run before the builders, because buildSignedMessage and
        // buildAckMessage read nonce and timestamp back from the context.
        context.setMajorVersion(builder.getMajorVersion());
        context.setMinorVersion(builder.getMinorVersion());
        context.setFlags(builder.getFlags());
        context.setClientSessionId(builder.getSessionId());
        context.setTimestamp(builder.getTimestamp()); 
        context.setNonce(builder.getNonce());
        debugLog.exit(STRINGS[0], className, STRINGS[2]);
    }

    
    //*********************************************************************************************
    // Server certificates and signature methods
    //*********************************************************************************************

    private void processCertificates(SessionContext context, Response response) 
        throws Exception {
        debugLog.entry(STRINGS[0], className, STRINGS[84]);
        KeyInfo keyInfo = null;
        keyInfo = response.getKeyInfo();
        // The challenge echoed in the response key info must equal the one held in the context;
        // the exception text includes the received value as hex.
        if (context.getChallenge() != keyInfo.getChallenge()) {
            throw new EkmException(resources
                    .getFormattedString(STRINGS[83],
                                        new Object[] {className
                                            + STRINGS[82]
                                            + RequestHandler.toHexString(
                                                RequestHandler.intToBytes(
                                                    keyInfo.getChallenge()))}),
                                   (byte) 127, 99);
        }
        int flags = keyInfo.getFlags();
        // Traces the received flags next to an all-ones mask for comparison.
        debugLog.trace(STRINGS[0], className, STRINGS[81],
            RequestHandler.toHexString(RequestHandler.intToBytes(flags))
                + STRINGS[80]
                + RequestHandler.toHexString(RequestHandler.intToBytes(-1)));
        if ((0 & flags) != 0) {
            throw new EkmException(resources.getFormattedString
                    (STRINGS[20], new Object[] {
                        STRINGS[84],
                            STRINGS[79] + RequestHandler
                                .toHexString(RequestHandler.intToBytes(flags))
                    }), (byte) 127, 99);
        }
        // Stores the flags as reply flags for later use by the context.
        context.setReplyFlags(flags);
        // The server certificate and the public key must both be present, because the key id and
        // key bytes are copied from them just below.
        if (response.getServerCertificate() == null) {
            throw new EkmException(resources.getFormattedString
                                   (STRINGS[20],
                                    new Object[] {STRINGS[78],
                                                      STRINGS[77]}),
                                   (byte) 93,
                                   99); }
        if (response.getPublicKey() == null) { 
            throw new EkmException(resources.getFormattedString
                                   (STRINGS[20],
                                    new Object[] {STRINGS[78],
                                                      STRINGS[76]}),
                                   (byte) 93,
                                   99); }
            // These are copied before the error and header checks, so a response that fails those
            // checks still leaves the key id and key bytes in the context.
            context.setKeyId(response.getPublicKey().getKeyId());
            context.setKeyBytes(response.getServerCertificate().getKeyBytes());

        // A response that carries an error element aborts with code 116 even though the earlier
        // checks passed.
        if (response.getError() != null) {
            throw new EkmException(resources.getString(STRINGS[75]),
                                   (byte) 116,
                                   99); }
        if (response.getHeaderInfo() == null) {
            throw new EkmException(resources.getFormattedString
                                   (STRINGS[20],
                                    new Object[] {STRINGS[78],
                                                  STRINGS[74]}),
                                   (byte) 93,
                                   99); }
        // Stored in the instance field before validation, so a later failure still leaves these
        // fields for buildSignedMessage to see.
        thumbprints = response.getFields();
        byte[] encodedThumbprints = null;
        int k;
        if (thumbprints == null || thumbprints.length <= 0) {
            throw new EkmException(resources
                    .getString(STRINGS[71]),
                                   (byte) 93,
                                   99); }
        // A single field is used directly; several fields are joined in order, and their
        // boundaries do not matter to the split below.
        if (thumbprints.length == 1) {
            encodedThumbprints = thumbprints[0].getData();
        } else {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            for (k = 0; k < thumbprints.length; k++) {
                bOut.write(thumbprints[k].getData());
            }
            encodedThumbprints = bOut.toByteArray();
        }
        // thumbprints are 20 bytes each
        if (encodedThumbprints.length % 20 != 0) {
            throw new EkmException(resources
                    .getString(STRINGS[75]),
                                   (byte) 85,
                                   99);
        }
        // This local two-dimensional array hides the thumbprints field for the rest of the method;
        // the field keeps the raw response fields.
        byte[][] thumbprints = null;
        thumbprints = new byte[encodedThumbprints.length 
                               / 20][];
        ByteArrayInputStream stream = new ByteArrayInputStream(
                encodedThumbprints);
        for (k = 0; k < thumbprints.length; k++) {
            thumbprints[k] = new byte[20];
            // A short read can happen only if the stream ends early; it is reported with code 80.
            if (stream.read(thumbprints[k]) < 20) {
                throw new EkmException(resources
                        .getString(STRINGS[73]),
                                       (byte) 80,
                                       99);
            }
        }
        try {
            // Any failure in resolving the thumbprints becomes code 85. The result goes into the
            // static array shared by all instances, so the handler that last reaches this point
            // decides what every buildSignedMessage call reads.
            peerCertificates = context.getClientConfig()
                                      .parseCertificates(thumbprints);
        } catch (Exception e) {
            throw new EkmException(resources
                            .getString(STRINGS[72]),
                                   (byte) 85, 99);
        }
        if (peerCertificates == null || peerCertificates.length == 0) { 
            throw new EkmException(resources
                                   .getString(STRINGS[72]),
                                   (byte) 85, 99);
        }
        // Reached only after the challenge, element presence, thumbprint length and certificate
        // resolution checks have all passed.
        context.markVerified();
        debugLog.exit(STRINGS[0], className, STRINGS[84]);
    }

    private void verifySignature(SessionContext context,
                                 ServerMessage serverMessage,
                                 Transcript transcript) throws Exception {
        debugLog.entry(STRINGS[0], className, STRINGS[36]);
        Signature2 signature = serverMessage.getSignature();
        if (signature == null) {
            throw new EkmException(resources.getFormattedString
                    (STRINGS[20],
                     new Object[] {STRINGS[35],
                         STRINGS[34]}),
                     (byte) 93, 99);
        }
        byte[] sigBytes = signature.getData();
        // Rebuilds the data the server signed: request bytes, response bytes, one byte of the key
        // data size, then a MAC over the signature bytes with the session key.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        bOut.write(transcript.getRequest().toBytes());
        bOut.write(transcript.getResponse().toBytes());
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so a size of 300 adds
        // the single byte 44.
        bOut.write(transcript.getHandshake().getKeyData().getSize());
        bOut.write(context.computeMac(context.getSessionKey(), sigBytes, 0,
                                      sigBytes.length));
        X509Certificate[] certs = null;
        CertificateEntry[] entries = serverMessage.getCertificates();
        if (entries == null || entries.length == 0) { 
            throw new EkmException(resources.getFormattedString
                                   (STRINGS[20], new Object[]
                                    {STRINGS[35], STRINGS[33]}),
                                   (byte) 89, 99); }
        // One slot per entry, in received order; certs[0] is treated as the signer certificate
        // below.
        certs = new X509Certificate[entries.length];
        try {
            for (int loop = 0; loop < entries.length; loop++) {
                // Only X509 entries are accepted. The 112 raised for any other type happens inside
                // this try, so the catch below replaces it with code 89 and processMessage never
                // sees 112 from here.
                if (entries[loop].getType() == CERT_TYPE_X509) {
                    certs[loop] = (X509Certificate) CertificateFactory
                        .getInstance(STRINGS[32])
                            .generateCertificate(new ByteArrayInputStream(
                                                 entries[loop].getData()));
                    debugLog.trace(STRINGS[0], className, STRINGS[36],
                        STRINGS[31]
                            + loop + STRINGS[10]
                            + certs[loop].getIssuerDN().getName());
                } else {
                    throw new EkmException(resources.getFormattedString
                        (STRINGS[30],
                                    new Object[] {Integer.valueOf(entries[loop]
                                            .getType()), STRINGS[29]}),
                            (byte) 112, 99);
                }
            }
        } catch (Exception e) {
            throw new EkmException(resources.getFormattedString
                    (STRINGS[20],
                     new Object[] {STRINGS[35],
                         STRINGS[28]}),
                     (byte) 89, 99);
        }
        // A chain validation result other than 0 rejects the message with code 90.
        if (context.getClientConfig().validateChain(certs) != 0) {
            throw new EkmException(resources.getString(STRINGS[27]),
                                   (byte) 90,
                                   99);
        }
        // Checks the key-exchange signature against the leaf certificate certs[0].
        if (!context.getClientConfig().verifyKeyExchange(signature.getType(),
            sigBytes, certs[0])) {
            throw new EkmException(resources
                    .getString(STRINGS[26]),
                                   (byte) 116, 99);
        }
        Header header = serverMessage.getHeader();
        if (header == null) {
            throw new EkmException(resources.getFormattedString
                    (STRINGS[20],
                     new Object[] {STRINGS[35],
                         STRINGS[25]}),
                     (byte) 93,
                     99);
        }
        // The server header must match the one this handler sent in its signed message.
        if (expectedHeader != null && !header.matches(expectedHeader)) {
            throw new EkmException(resources.getString(STRINGS[24]),
                                   (byte) 116,
                                   99);
        }
        Checksum checksum = serverMessage.getChecksum();
        if (checksum == null) {
            throw new EkmException(resources.getFormattedString
                    (STRINGS[20],
                     new Object[] {STRINGS[35],
                         STRINGS[23]}),
                     (byte) 93,
                     99);
        }
        // The checksum type must equal the low byte of the peer key type code, mirroring how
        // buildSignedMessage sets its own checksum type.
        if (checksum.getType()
                != (byte)(context.getPeerKeyType().getCode() & 0xff)) {
            throw new EkmException(resources.getFormattedString(STRINGS[20],
                     new Object[] {STRINGS[35],
                         STRINGS[19] + checksum.getType()}),
                     (byte) 92, 99);
        }
        byte[] value = checksum.getValue();
        // A false result and any exception during verification both end as code 91; processMessage
        // reacts to 91 by entering the error state with an acknowledgement ready.
        try {
            if (!context.getClientConfig().verifySignature
                    (KeyRecord.getCodeName(context.getPeerKeyType().getCode()),
                            bOut.toByteArray(), value,
                    certs[0].getPublicKey())) {
                throw new EkmException(resources
                        .getString(STRINGS[22]),
                                       (byte) 91,
                                       99); }
            debugLog.trace(STRINGS[0], className, STRINGS[36],
                           STRINGS[21]); }
        catch (Exception e) {
            throw new EkmException(resources
                    .getString(STRINGS[22]),
                                   (byte) 91,
                                   99);
        }
        debugLog.exit(STRINGS[0], className, STRINGS[36]);
    }
    
    //*********************************************************************************************
    // Message builder methods.
    //*********************************************************************************************
    
    private ResponseMessage buildHandshakeMessage(SessionContext context) 
        throws Exception {
        debugLog.entry(STRINGS[0], className,
                       STRINGS[17]);
        ResponseMessage message = new ResponseMessage(true);
        // Carries the challenge from the context into the response so the peer can echo it in its
        // key info.
        message.setChallenge(context.getChallenge());
        ProtocolParams params = new ProtocolParams();
        context.setRandomBytes(context.getClientConfig().generateKey());
        context.setKeyId(context.getClientConfig().getEncodedKey());
        params.setParamA(context.getTimeout());
        params.setParamB(context.getParamB());
        message.setParams(params);
        message.setPayload(context.getPayload());
        ExtensionData extensionData = new ExtensionData();
        extensionData.setVersion(context.getHeader().getVersion());
        extensionData.setFlags(context.getFlags());
        message.setExtension(extensionData);
        ClientInfo clientInfo = new ClientInfo();
        // Length in bits of the client random: 8 * max(16, keyLength / 2). A keyLength of 20 gives
        // 128, 48 gives 192 and 64 gives 256; 66 gives 264, which exceeds the cap and throws code
        // 86.
        int keyLength = 8 * Math.max(16,
                                     context.getKeyLength() / 2);
        // The 256 cap also keeps generateRandomBytes valid, since its nextInt bound would drop to
        // zero or below for longer lengths.
        if (keyLength > 256) {
            throw new EkmException(resources.getFormattedString
                    (STRINGS[16],
                                        new Object[] {Integer.valueOf(keyLength),
                                            Integer.valueOf(256)}),
                                   STRINGS[15], STRINGS[17], (byte) 86);
        }
        byte[] randomBytes = generateRandomBytes(keyLength);
        // The random bytes go both into the context and into the client info of the message, so
        // both sides hold the same value.
        context.setRandomBytes(randomBytes);
        clientInfo.setRandom(randomBytes);
        message.setClientInfo(clientInfo);
        debugLog.exit(STRINGS[0], className,
                      STRINGS[17]);
        return message;
    }
    
    private ServerResponse buildSignedMessage(SessionContext context,
            ClientConfig config, Transcript transcript) throws Exception {
        debugLog.entry(STRINGS[0], className, STRINGS[13]);
        // Session id, nonce and timestamp come from the context, filled by writeHeaderFields
        // during the REQUEST step.
        ServerResponse message = new ServerResponse(config,
                                                    context.getSessionId(),
                                                    context.getNonce(),
                                                    context.getTimestamp(),
                                                    true);
        message.setChallenge(context.getChallenge());
        message.setSequence(context.getSequence());
        Algorithm algorithm = new Algorithm();
        algorithm.setType(TAG_ALGORITHM_ID);
        // Needs peerCertificates to hold at least one entry, which processCertificates ensures
        // before this builder runs in the SIGNED step.
        X509Certificate cert0 = (X509Certificate) peerCertificates[0];
        algorithm.setIssuer(cert0.getIssuerX500Principal().getEncoded());
        message.setAlgorithm(algorithm);
        Header header = new Header();
        // The context nonce is replaced by the nonce of the new header, so later messages use this
        // value.
        context.setNonce(header.getNonce());
        header.setProtocolHeader(PROTOCOL_HEADER);
        header.setKeyBytes(context.getSecret());
        header.setIv(context.getIv());
        message.setHeader(header);
        // Kept so verifySignature can check that the server echoes this header.
        expectedHeader = header;
        if (thumbprints != null && thumbprints.length > 0) {
            for (int loop = 0; loop < peerCertificates.length; loop++) {
                CertificateEntry certEntry = new CertificateEntry();
                certEntry.setType(CERT_TYPE_X509);
                certEntry.setData(((X509Certificate)peerCertificates[loop])
                                                                    .getEncoded());
                debugLog.trace(STRINGS[0], className, STRINGS[13],
                        STRINGS[12]
                            + loop + STRINGS[10]
                            + ((X509Certificate)peerCertificates[loop])
                                .getIssuerDN().getName());
                message.addCertificate(certEntry);
            }
        }
        ResponseField field = new ResponseField();
        field.setType(TAG_OCTET_STRING);
        // This handler's own thumbprints are joined into one octet-string field. A null list
        // aborts with code 86, and an empty list gives an empty field.
        ArrayList thumbs = context.getClientConfig().getThumbprints();
        if (thumbs == null) {
            throw new EkmException(resources.getString(
                    STRINGS[11]),
                                   (byte) 86,
                                   99);
        }
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        for (int i = 0; i < thumbs.size(); i++) {
            bOut.write((byte[]) thumbs.get(i));
        }
        field.setData(bOut.toByteArray());
        message.setField(field);
        Checksum checksum = new Checksum();
        // Low byte of this side's key type code, the value the peer is expected to compare
        // against.
        checksum.setType((byte)(context.getKeyType().getCode() & 0xff));
        // Signed data: request bytes, handshake bytes, the key id of the received public key, then
        // a MAC over the first certificate's issuer encoding made with the secret key.
        bOut = new ByteArrayOutputStream();
        bOut.write(transcript.getRequest().toBytes());
        bOut.write(transcript.getHandshake().toBytes());
        bOut.write(transcript.getResponse().getPublicKey().getKeyId());
        byte[] value = algorithm.getIssuer();
        bOut.write(context.computeMac(context.getSecretKey(), value, 0,
                                      value.length));
        byte[] signedBytes = bOut.toByteArray();
        // The full signed data is dumped only when the debug component is on, since it can be
        // large.
        if (debugLog.isOn(STRINGS[0])) {
            debugLog.trace(STRINGS[0], className, STRINGS[13],
                           STRINGS[9]);
            debugLog.trace(STRINGS[0], className, STRINGS[13],
                           signedBytes);
        }
        debugLog.trace(STRINGS[0], className, STRINGS[13],
                       KeyRecord.getCodeName(context.getKeyType().getCode()));
        // Signed with the algorithm named by the key type code, passing the first peer certificate
        // to the configuration.
        value = context.getClientConfig().sign(KeyRecord.getCodeName
                            (context.getKeyType().getCode()),
                            signedBytes, peerCertificates[0]);
        checksum.setValue(value);
        message.setChecksum(checksum);
        debugLog.exit(STRINGS[0], className, STRINGS[13]);
        return message;
    }
    
    private AckMessage buildAckMessage(SessionContext context,
        ClientConfig config) throws Exception {
        debugLog.entry(STRINGS[0], className, STRINGS[14]);
        // Challenge and sequence go into both the message header and the body, using the values
        // currently held in the context.
        AckMessage message = new AckMessage(config, context.getSessionId(),
                                            context.getNonce(),
                                            context.getTimestamp(), true);
        message.setChallenge(context.getChallenge());
        message.setSequence(context.getSequence());
        AckBody body = new AckBody();
        body.setChallenge(context.getChallenge());
        body.setSequence(context.getSequence());
        message.setBody(body);
        debugLog.exit(STRINGS[0], className, STRINGS[14]);
        return message;
    }
    
    
    private boolean isTimedOut(SessionContext context) {
        debugLog.entry(STRINGS[0], className, STRINGS[38]);
        debugLog.exit(STRINGS[0], className, STRINGS[38]);
        // Elapsed seconds by integer division, compared strictly. With a timeout of 10, 10.9 s of
        // idle time gives 10 and passes, while 11.0 s gives 11 and times out.
        return ((System.currentTimeMillis() - lastActivityTime) / 1000L 
        		> context.getTimeout());
    }

    /**
     * Create a new key exchange handler.
     * 
     * @param config client configuration
     * @throws Exception EKM error
     */
    public KeyExchangeHandler(ClientConfig config) throws Exception {
        debugLog.entry(STRINGS[0], className,
                STRINGS[15]);
        currentMessage = null;
        keyIndex = NO_VALUE;
        state = STATE_IDLE;
        context = new SessionContext(MessageSchema.getInstance(), config);
        // Takes the next id from the static counter shared by all instances.
        context.setSessionId(nextSessionId());
        transcript = new Transcript();
        debugLog.exit(STRINGS[0], className,
                STRINGS[15]);
    }
    
    /**
     * Process a message. 
     * 
     * @param data message data
     * @throws Exception EKM error
     */
    public void processMessage(byte[] data) throws Exception {
        debugLog.entry(STRINGS[0], className, STRINGS[64]);
        // Equivalent to the two-argument form with the message starting at offset 0.
        processMessage(data, 0);
        debugLog.exit(STRINGS[0], className, STRINGS[64]);
    }
    
    /**
     * Process a message that starts at the given offset.
     * 
     * @param data message data
     * @param length offset of the message in the data
     * @throws Exception EKM error
     */
    public void processMessage(byte[] data, int length) throws Exception {
        debugLog.entry(STRINGS[0], className, STRINGS[64]);
        debugLog.trace(STRINGS[0], className, STRINGS[64],
            STRINGS[63]
                + state);
        // When debug is on, a null input or an offset past the end of data is traced; the switch
        // below decides whether that is an error for the current state.
        if (debugLog.isOn(STRINGS[0])) {
            if (data == null) {
                debugLog.trace(STRINGS[0], className, STRINGS[64],
                    STRINGS[62]);
            } else if (data.length - length < 0) {
                debugLog.trace(STRINGS[0], className, STRINGS[64],
                    STRINGS[61] 
                    	+ length + STRINGS[60]
                        + data.length);
            }
        }
        
        try {
            ServerMessage smess;
            switch (state) {
                case STATE_IDLE:
                    // Steps that only produce output must be called with null data. Passing data
                    // raises code 84 and leaves the state as it was, so the caller can retry with
                    // the correct input.
                    if (data != null) {
                        throw new EkmException(resources
                                .getFormattedString(STRINGS[59],
                                                    new Object[] {
                                                    	getStateName(state),
                                                        STRINGS[58]
                                                    }),
                                               (byte) 84,
                                               99);
                    }
                    currentMessage = new HelloMessage(true);
                    state = STATE_REQUEST;
                    // A produced message has no count, so keyIndex becomes NO_VALUE.
                    updateKeyIndex((HexDumpable) null);
                    break;
                case STATE_REQUEST:
                    if (data == null) {
                        throw new EkmException(resources
                                .getFormattedString(STRINGS[59],
                                                    new Object[] {
                                                        getStateName(state),
                                                        STRINGS[57]
                                                        }),
                                               (byte) 84,
                                               99);
                    }
                    RequestMessage rMessage = new RequestMessage(data, length);
                    updateKeyIndex(rMessage);
                    // Cleared first so a failure while parsing or building leaves no old message
                    // to send. RESPONSE marks the point where the catch handlers treat a failure
                    // as an error.
                    currentMessage = null;
                    state = STATE_RESPONSE;
                    transcript.record(rMessage);
                    MessageBuilder builder = rMessage.getBuilder();
                    writeHeaderFields(context, builder);
                    // The EC key pair must exist in the context before buildHandshakeMessage runs.
                    generateEcKeys(context);
                    ResponseMessage response = 
                        buildHandshakeMessage(context);
                    transcript.record(response);
                    currentMessage = response;
                    state = STATE_KEY_EXCHANGE;
                    // Starts the timeout window that the next step checks.
                    lastActivityTime = System.currentTimeMillis();
                    break;
                case STATE_KEY_EXCHANGE:
                    if (isTimedOut(context)) {
                        throw new EkmException(resources.getFormattedString
                            (STRINGS[56],
                                new Object[] {Long.valueOf(lastActivityTime),
                                Long.valueOf(System.currentTimeMillis())}),
                                (byte) 114,
                                99);
                    }
                    if (data != null) {
                        throw new EkmException(resources
                            .getFormattedString(STRINGS[59],
                                                new Object[] {
                                                    getStateName(state),
                                                    STRINGS[58]}),
                                           (byte) 84,
                                           99);
                    }
                    updateKeyIndex((HexDumpable) null);
                    // CERTIFICATE stays set only if building the challenge message throws, in
                    // which case the general catch turns it into the error state.
                    state = STATE_CERTIFICATE;
                    currentMessage = new ChallengeMessage(true);
                    state = STATE_SIGNED;
                    lastActivityTime = System.currentTimeMillis();
                    break;
                case STATE_SIGNED:
                    if (isTimedOut(context)) {
                        throw new EkmException(resources.getFormattedString
                            (STRINGS[56],
                                new Object[] {Long.valueOf(lastActivityTime),
                                Long.valueOf(System.currentTimeMillis())}),
                                (byte) 114,
                                99);
                    }
                    if (data == null) {
                        throw new EkmException(resources.getFormattedString
                            (STRINGS[59],
                                    new Object[] {getStateName(state),
                                    STRINGS[55]}),
                            (byte) 84,
                            99);
                    }
                    Response r = new Response(data, length);
                    updateKeyIndex(r);
                    // ACK marks that parsing succeeded; if the certificate checks or the signed
                    // message build fail, the state stays here or becomes the error state.
                    state = STATE_ACK;
                    processCertificates(context, r);
                    transcript.record(r);
                    ServerResponse signature = 
                        buildSignedMessage(context, context.
                                getClientConfig(), transcript);
                    currentMessage = signature;
                    // FINAL is set only after the signed message is ready to send.
                    state = STATE_FINAL;
                    lastActivityTime = System.currentTimeMillis();
                    break;
                case STATE_FINAL:
                    if (isTimedOut(context)) {
                        throw new EkmException(resources.getFormattedString
                            (STRINGS[56],
                                new Object[] {Long.valueOf(lastActivityTime),
                                Long.valueOf(System.currentTimeMillis())}),
                                (byte) 114,
                                99);
                    }
                    if (data != null) {
                        throw new EkmException(resources
                            .getFormattedString(STRINGS[59],
                                                new Object[] {
                                                    getStateName(state),
                                                    STRINGS[58]}),
                                           (byte) 84,
                                           99);
                    }
                    updateKeyIndex((HexDumpable) null);
                    // DONE stays set only if building the close message throws.
                    state = STATE_DONE;
                    currentMessage = new CloseMessage(true);
                    state = STATE_CLOSE;
                    break;
                case STATE_CLOSE:
                    if (isTimedOut(context)) {
                        throw new EkmException(resources.getFormattedString
                            (STRINGS[56],
                                new Object[] {Long.valueOf(lastActivityTime),
                                Long.valueOf(System.currentTimeMillis())}),
                                (byte) 114,
                                99);
                    }
                    if (data == null) {
                        throw new EkmException(resources.getFormattedString
                            (STRINGS[59],
                                    new Object[] {getStateName(state),
                                    STRINGS[54]}),
                                                    (byte) 84,
                                                    99);
                    }
                    // Parses the final server message with the session id, seed and key from the
                    // context. A non-EKM failure here still finds the state at CLOSE, so the
                    // general catch builds an acknowledgement and keeps CLOSE.
                    smess = new ServerMessage(context.getClientConfig(),
                                              data, length,
                                              context.getSessionId(),
                                              context.getSeed(),
                                              context.getKey());
                    updateKeyIndex(smess);
                    // ABORT marks that parsing finished and verification is under way.
                    state = STATE_ABORT;
                    try {
                        verifySignature(context, smess, transcript);
                    } catch (EkmException e) {
                        // EKM errors keep their own codes; any other exception from verification
                        // is turned into code 91.
                        throw e;
                    } catch (Exception e) {
                        debugLog.trace(STRINGS[0], className, STRINGS[64],
                            e);
                        throw new EkmException(resources
                                .getString(STRINGS[22]),
                            (byte) 91, 99);
                    }
                    // The result is built from the context only after verification has passed.
                    finalResult = new KeyBlob(context);
                    state = STATE_READY;
                    break;
                case STATE_READY:
                    if (data != null) {
                        throw new EkmException(resources
                            .getFormattedString(STRINGS[59],
                                                new Object[] 
                                                {getStateName(state),
                                                 STRINGS[58]}),
                                           (byte) 84,
                                           99);
                    }
                    // The acknowledgement ends the session, and the state returns to IDLE, so
                    // getResult gives null from here on.
                    currentMessage = buildAckMessage(context, context.
                                                     getClientConfig());
                    state = STATE_IDLE;
                    debugLog.trace(STRINGS[0], className, STRINGS[64],
                        STRINGS[53]);
                    break;
                default:

                    // Reached for any state without a case, such as ERROR after a failure, so a
                    // failed handler keeps rejecting calls with code 85.
                    throw new EkmException(STRINGS[52],
                                           (byte) 85,
                                           99);
            }
        } catch (EkmException e) {
            // peek at the error and set the resume state accordingly
             switch (e.getCode()) {
                 // Code 91 (signature check failed) moves to the error state but still prepares an
                 // acknowledgement for the caller to send.
                 case 91:
                     state = STATE_ERROR;
                     currentMessage = buildAckMessage(context,
                                                      context.getClientConfig());
                     break;
                 // Codes 112 and 114 (timeout) move to the error state with no outgoing message;
                 // other codes leave the state the failing step had reached.
                 case 112:
                 case 114:
                     state = STATE_ERROR;
                     break;
                 // Code 113 lets the exception choose the state to resume from.
                 case 113:
                     state = e.getResumeState();
                     break;
                 default:
                     break;
             }
            throw e;
        } catch (Exception e) {
            // For a non-EKM failure in the CLOSE or ABORT state, an acknowledgement is prepared
            // and the state is kept; in every other state the handler moves to the error state.
            switch (state) {
                case STATE_CLOSE:
                case STATE_ABORT:
                    currentMessage = buildAckMessage(context, context.getClientConfig());
                    break;
                default:
                    state = STATE_ERROR;
                    break;
            }
            throw e;
        }
        debugLog.exit(STRINGS[0], className, STRINGS[64]);
    }
    
    private void updateKeyIndex(HexDumpable message) throws Exception {
        debugLog.entry(STRINGS[0], className, STRINGS[7]);
        // Reset first, so a null message always leaves NO_VALUE rather than the previous count.
        keyIndex = NO_VALUE;
        if (message != null) {
            keyIndex = message.getCount();
        }
        debugLog.trace(STRINGS[0], className, STRINGS[7],
                       "" + keyIndex);
        debugLog.exit(STRINGS[0], className, STRINGS[7]);
    }
    
    /**
     * Get the index of a single key request (if any). 
     * 
     * @return key index
     */
    public int getKeyIndex() {
        debugLog.entry(STRINGS[0], className, STRINGS[85]);
        debugLog.exit(STRINGS[0], className, STRINGS[85]);
        // NO_VALUE after steps that only produce a message; otherwise the count of the message
        // parsed last.
        return keyIndex;
    }
    
    /**
     * Get the current message as a hex dumpable object. 
     * 
     * @return message object
     */
    public HexDumpable getCurrentMessage() {
        debugLog.entry(STRINGS[0], className, STRINGS[18]);
        debugLog.exit(STRINGS[0], className, STRINGS[18]);
        // Null before the first step and while a request is being parsed.
        return currentMessage;
    }
    
    /**
     * Get the current message in encoded format.
     * 
     * @return encoded message
     * @throws Exception EKM error
     */
    public byte[] getEncodedMessage() throws Exception {
        debugLog.entry(STRINGS[0], className, STRINGS[8]);
        debugLog.exit(STRINGS[0], className, STRINGS[8]);
        // If no message has been produced yet, currentMessage is null, and the resulting
        // NullPointerException is passed on to the caller unchanged.
        try {
            return currentMessage.toBytes();
        } catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * Get the current state of the key exchange.
     * 
     * @return current state
     */
    public int getState() {
        debugLog.entry(STRINGS[0], className, STRINGS[65]);
        debugLog.exit(STRINGS[0], className, STRINGS[65]);
        return state;
    }
    
    /**
     * Get the completed key blob. 
     * 
     * @return key blob or null if no key is available yet
     */
    public KeyBlob getResult() {
        debugLog.entry(STRINGS[0], className, STRINGS[1]);
        debugLog.exit(STRINGS[0], className, STRINGS[1]);
        // Returns the key blob only in the READY state, so it is unavailable both before
        // verification and after the acknowledgement step.
        if (state == STATE_READY) {
            return finalResult;
        } else {
            return null;
        }
    }
    
    // method to get the next session id
    private static synchronized int nextSessionId() throws Exception {
        // -1 is handed out once and the counter starts again at 0x100.
        if (sessionCounter == -1 || (sessionCounter & 0) != 0) {
            sessionCounter = 0x00000100;
            return -1;
        }
        // Values 0..255 are skipped. The initial 1 becomes 256, so the first id is 256 and the
        // counter then holds 257. After Integer.MAX_VALUE the increment wraps to negative values,
        // which are handed out until -1 resets the counter.
        if ((sessionCounter & 0xffffff00) == 0) {
            sessionCounter = 0x00000100;
        }
        return sessionCounter++;
    }

    private byte[] generateRandomBytes(int length) {
        debugLog.entry(STRINGS[0], className,
            STRINGS[70]);
        byte[] randomBytes = null;
        BigInteger randomValue = null;
        // The bit count ranges from length to 256. For length 128, delta is 129 and nextInt gives
        // 0..128, so 128 to 256 bits are drawn. Because BigInteger(numBits, rnd) can have leading
        // zero bits, the value and its byte form vary in size.
        int delta = 256 - length + 1;
        if (TEST_MODE) {
            // Test mode returns fixed bytes from STRINGS[69].
            randomBytes 
            = RequestHandler.hexToBytes(STRINGS[69]);
        } else {
            synchronized (random) {
                randomValue = new BigInteger(length + random.nextInt(delta), 
                                             random); 
                randomBytes = RequestHandler.toUnsignedBytes(randomValue);
            }
        }
        debugLog.exit(STRINGS[0], className,
            STRINGS[70]);
        return randomBytes;
    }
    
    private String getStateName(int code) {
        // CLOSE, ABORT and any unlisted code all fall to the default name in STRINGS[43].
        switch (code) {
            case STATE_IDLE: return STRINGS[42];
            case STATE_REQUEST: return STRINGS[41];
            case STATE_RESPONSE: return STRINGS[40];
            case STATE_KEY_EXCHANGE: return STRINGS[39];
            case STATE_CERTIFICATE: return STRINGS[51];
            case STATE_SIGNED: return STRINGS[50];
            case STATE_ACK: return STRINGS[49];
            case STATE_FINAL: return STRINGS[48];
            case STATE_DONE: return STRINGS[47];
            case STATE_READY: return STRINGS[46];
            case STATE_EXPIRED: return STRINGS[45];
            case STATE_ERROR: return STRINGS[44];
            default: return STRINGS[43];
        }
    }

    // first step of the string decoding: single characters are masked with 0x65
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        int length;
        do {
            length = chars.length;
            // Arrays of two or more characters are returned unchanged; a single character is XORed
            // with 0x65.
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x65;
        return chars;
    }

    // second step of the string decoding: rotating xor over all characters
    private static String unmask(char[] chars) {
        int length = chars.length;
        int index = 0;
        do {
            int mask;
            // Each character is XORed with a mask that cycles through five values by position; for
            // example, index 7 gives 7 % 5 = 2 and uses 17.
            switch (index % 5) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 73;
                    break;
                case 2:
                    mask = 17;
                    break;
                case 3:
                    mask = 27;
                    break;
                default:
                    mask = 101;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < length);
        // Interned, so equal decoded texts share one String instance.
        return new String(chars).intern();
    }
}
