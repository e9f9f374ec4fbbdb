/*
 * Runs one key exchange as a state machine. Each processMessage call parses the next incoming
 * message for the current state, checks it against what earlier steps stored in the
 * SessionContext, and prepares the reply that callers read through getCurrentMessage or
 * getCurrentBytes. Messages are appended to a Transcript, and later steps sign or verify byte runs
 * built from its first three entries. Calls must follow the message order: hello, response,
 * challenge, signed server response, close, acknowledgement. The static peerCertificates links
 * verifySignature to buildSignedMessage and is shared by every instance.
 */
package com.ibm.tklm.keyserver.ekm.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Random;

public class KeyExchangeSession {

    /**
     * Shared by all sessions and advanced only inside the synchronized nextSequence.
     */
    protected static int sequenceCounter = 1;
    protected final static Random random = new Random();
    private static final SecureRandom secureRandom = new SecureRandom();
    /**
     * Static, so the most recent verifySignature call in any instance decides which certificates a
     * later buildSignedMessage in any instance uses.
     */
    private static Certificate[] peerCertificates;
    /**
     * processMessage acts only on states 100, 102, 104, 106, 108 and 120; the others are set
     * partway through a step, so if a step throws, state keeps that value and later calls fall to
     * the default branch and do nothing. STATE_FAILED is only passed into exceptions and is never
     * assigned to state.
     */
    private static final int STATE_INITIAL = 100;
    private static final int STATE_HELLO_RECEIVED = 101;
    private static final int STATE_OBJECT_SENT = 102;
    private static final int STATE_SERVER_HELLO = 103;
    private static final int STATE_RESPONSE_RECEIVED = 104;
    private static final int STATE_KEY_EXCHANGE = 105;
    private static final int STATE_CERT_VERIFY = 106;
    private static final int STATE_SIGNATURE_CHECK = 107;
    private static final int STATE_RESULT = 108;
    private static final int STATE_FINISHED = 109;
    private static final int STATE_CONFIRMED = 110;
    private static final int STATE_RESPONSE_SENT = 120;
    private static final int STATE_COMPLETE = 130;
    private static final int STATE_FAILED = 199;
    private static final byte[] prefixBytes;
    public static final boolean enabled = true;

    protected BigInteger secret;
    protected int protocolVersion;
    protected int state;
    protected int sessionId;
    /**
     * Outgoing message for the latest step, or null after steps that send nothing.
     */
    protected HexDumpable currentMessage = null;
    protected KeyBlob finalResult;

    protected SessionContext context;

    /**
     * Stamped after the server hello and after the challenge reply; isTimedOut measures from here.
     */
    protected long lastActivityTime;

    protected Transcript transcript;

    private MessageSchema messageSchema;

    private static final String[] stringTable;

    /**
     * Integer division drops the milliseconds before the strict comparison: with a timeout of 30,
     * an elapsed 30999 ms gives 30 and passes, while 31000 ms gives 31 and times out.
     */
    private boolean isTimedOut() {
        long elapsed = System.currentTimeMillis() - lastActivityTime;
        return ((elapsed / 1000) > this.context.getTimeout());
    }

    /**
     * Fills a buffer, sized like the hex-decoded table entry 13, with secure random bytes and
     * stores it as a non-negative BigInteger, because signum 1 keeps a leading high bit from
     * making it negative.
     */
    private void setSessionKey(SessionContext ctx) throws Exception {
        byte[] keyBytes = new byte[com.ibm.tklm.keyserver.ekm.logic.RequestHandler.hexToBytes(stringTable[13]).length];
        secureRandom.nextBytes(keyBytes);
        BigInteger key = new BigInteger(1, keyBytes);
        ctx.setRandomValue(key);
    }

    /**
     * Copies the server random, protocol and settings into the context, then overwrites both the
     * version and the cipher it just set: the version with the field value and the cipher with
     * fresh random bytes. The extension id must match the client info id.
     */
    private void validateServerHello(SessionContext ctx, ResponseMessage msg) throws Exception {
        ctx.setServerRandom(msg.getHello().getBytes());
        ProtocolParams proto = msg.getProtocol();
        ctx.setVersion(proto.getVersion());
        ctx.setCipher(proto.getCipher());
        ServerSettings settings = msg.getSettings();
        ctx.setModulus(settings.getModulus());
        ctx.setGenerator(settings.getGenerator());
        ctx.setPrime(settings.getPrime());
        ctx.setSeed(settings.getSeed());
        ctx.setKeyLength(settings.getKeyLength());
        ctx.setCounter(settings.getCounter());
        setSessionKey(ctx);
        ExtensionData ext = msg.getExtension();
        if (ext.getId() != ctx.getClientInfo().getId()) {
            throw new EkmException(stringTable[11] + ext.getId() + stringTable[9] + ctx.getClientInfo(), (byte) 127, STATE_FAILED);
        }
        ctx.setServerNonce(msg.getExtension().getData());
        ctx.setVersion(msg.getField().getValue());
        // At least 16, so the result is at least 128: a key size of 48 gives 24 * 8 = 192 and is
        // accepted, while 80 gives 40 * 8 = 320 and throws.
        int keySize = Math.max(16, ctx.getKeySize() / 2) * 8;
        if (keySize <= 256) {
            ctx.setCipher(generateRandomBytes(keySize));
        } else {
            throw new EkmException(stringTable[7] + keySize + stringTable[12] + 256, stringTable[10], stringTable[8], (byte) 86);
        }
    }

    /**
     * Builds the bytes the server signed, then checks certificates, chain, extensions and the
     * signature algorithm in that order, throwing a distinct reason code for each failure. The
     * transcript must hold exactly the request, server hello and challenge reply, in that order.
     */
    private void verifySignature(SessionContext ctx, ServerResponse msg, Transcript transcript) throws Exception {
        if (ctx.getVersion() != msg.getProtocol().getVersion()) {
            throw new EkmException(stringTable[18], (byte) 127, STATE_FAILED);
        }
        byte[] encryptedKey = msg.getBody().getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(transcript.getFirst().getBytes());
        out.write(transcript.getSecond().getBytes());
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a payload length of 300
        // contributes the single byte 44.
        out.write(transcript.getThird().getPayload().getLength());
        out.write(ctx.transform(ctx.getSecret(), encryptedKey, 0, encryptedKey.length));
        ctx.setRandomSeed(msg.getNonce().getValue());
        CertificateEntry[] entries = msg.getCertificates();
        if ((entries == null) || (entries.length == 0)) {
            throw new EkmException(stringTable[16], (byte) 89, STATE_FAILED);
        }
        // Only entries of type 4 are parsed; any other type aborts the whole chain.
        X509Certificate[] certs = new X509Certificate[entries.length];
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getType() == 4) {
                CertificateFactory cf = CertificateFactory.getInstance(stringTable[23]);
                certs[i] = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(entries[i].getData()));
            } else {
                throw new EkmException(stringTable[21] + entries[i].getType(), (byte) 112, STATE_FAILED);
            }
        }
        if (ctx.getTrustManager().validateChain(certs) != 0) {
            throw new EkmException(stringTable[19], (byte) 90, STATE_FAILED);
        }
        ResponseField[] extensions = msg.getExtensions();
        if ((extensions == null) || (extensions.length == 0)) {
            throw new EkmException(stringTable[17], (byte) 89, STATE_FAILED);
        }
        // Stored in the static field so the later signed message can name the issuer and carry
        // these certificates.
        peerCertificates = ctx.getTrustManager().loadCertificates((byte[][]) null);
        Checksum checksum = msg.getSignature();
        // Only the low byte of the key type takes part in the comparison, so a type of 0x104
        // matches algorithm byte 0x04.
        if (checksum.getAlgorithm() == (byte) (ctx.getKeyInfo().getType() & 255)) {
            byte[] signature = checksum.getSignatureBytes();
            // certs[0], the first entry the server sent, supplies the public key.
            if (!ctx.getTrustManager().verify(KeyRecord.getCodeName(ctx.getKeyInfo().getType()), out.toByteArray(), signature, certs[0].getPublicKey())) {
                throw new EkmException(stringTable[24], (byte) 112, 100);
            }
            System.out.println(stringTable[22]);
            return;
        }
        throw new EkmException(stringTable[20] + checksum.getAlgorithm(), (byte) 112, 100);
    }

    /**
     * Both the version and the session id must match the context, or the exchange ends with reason
     * code 127.
     */
    private void verifyFinished(SessionContext ctx, AckMessage msg) throws Exception {
        AckBody ack = msg.getBody();
        if ((ctx.getVersion() != ack.getVersion())
                || (ctx.getSessionId() != ack.getSessionId())) {
            throw new EkmException(stringTable[14], (byte) 127, 120);
        }
    }

    /**
     * Adds the six schema groups in a fixed order. An empty array adds nothing, but a null array
     * throws NullPointerException at its length.
     */
    private RequestMessage assembleMessage(MessageSchema schema) throws Exception {
        MessageBuilder builder = new MessageBuilder();
        ManagedObject[] managedObjects = schema.getManagedObjects();
        NameAttribute[] nameAttributes = schema.getNames();
        ObjectAttribute[] objectAttributes = schema.getObjects();
        Header[] headers = schema.getHeaders();
        StorageAttribute[] storageAttributes = schema.getStorage();
        ContainerRecord[] containers = schema.getContainers();
        for (int i = 0; i < managedObjects.length; i++) {
            builder.add(managedObjects[i]);
        }
        for (int i = 0; i < nameAttributes.length; i++) {
            builder.add(nameAttributes[i]);
        }
        for (int i = 0; i < objectAttributes.length; i++) {
            builder.add(objectAttributes[i]);
        }
        for (int i = 0; i < headers.length; i++) {
            builder.add(headers[i]);
        }
        for (int i = 0; i < storageAttributes.length; i++) {
            builder.add(storageAttributes[i]);
        }
        for (int i = 0; i < containers.length; i++) {
            builder.add(containers[i]);
        }
        return new RequestMessage(builder);
    }

    /**
     * Echoes the server nonce under extension id 14 and packs every encoded certificate into one
     * type-4 field. The certificates are joined back to back with no lengths or separators, and an
     * empty list yields an empty field.
     */
    private Response buildReply(SessionContext ctx) throws Exception {
        Response msg = new Response();
        msg.setVersion(ctx.getVersion());
        msg.setSessionId(ctx.getSessionId());
        msg.setSequence(ctx.getSequence());
        ExtensionData ext = new ExtensionData();
        ext.setId((short) 14);
        ext.setData(ctx.getServerNonce());
        msg.setExtension(ext);
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setId(ctx.getClientId());
        msg.setClientInfo(clientInfo);
        ResponseField field = new ResponseField();
        field.setType((byte) 4);
        ArrayList<byte[]> certs = ctx.getTrustManager().getEncodedCertificates();
        if (certs == null) {
            throw new EkmException(stringTable[6], (byte) 86, STATE_FAILED);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < certs.size(); i++) {
            out.write((byte[]) certs.get(i));
        }
        field.setData(out.toByteArray());
        msg.setField(field);

        return msg;
    }

    /**
     * Needs peerCertificates from an earlier verifySignature call, since the issuer and entries
     * come from it. The signed bytes take the transcript entries in a different order from
     * verifySignature: first, third, then one low byte of the second entry's field value, followed
     * by the session key transform over the encoded issuer.
     */
    private ServerMessage buildSignedMessage(SessionContext ctx, Transcript transcript) throws Exception {
        ServerMessage msg = new ServerMessage(ctx.getTrustManager(), ctx.getAlias(), ctx.getKeyPassword(), ctx.getSignatureProvider());
        msg.setVersion(ctx.getVersion());
        msg.setSessionId(ctx.getSessionId());
        IssuerName issuer = new IssuerName();
        issuer.setType((byte) 9);
        issuer.setName(((X509Certificate) peerCertificates[0]).getIssuerX500Principal().getEncoded());
        msg.setIssuer(issuer);
        byte[] issuerBytes = issuer.getEncoded();
        PrefixHeader prefix = PrefixHeader.create();
        prefix.setId((short) 129);
        // Header 129 carries the static prefix bytes built in the class initializer.
        prefix.setData(prefixBytes);
        msg.addHeader(prefix);
        for (int i = 0; i < peerCertificates.length; i++) {
            CertificateEntry entry = new CertificateEntry();
            entry.setType((byte) 4);
            entry.setData(((X509Certificate) peerCertificates[i]).getEncoded());
            msg.addEntry(entry);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(transcript.getFirst().getBytes());
        out.write(transcript.getThird().getBytes());
        out.write(transcript.getSecond().getField().getValue());
        out.write(ctx.transform(ctx.getSessionKey(), issuerBytes, 0, issuerBytes.length));
        Checksum checksum = new Checksum();
        checksum.setAlgorithm((byte) (ctx.getKeyInfo().getType() & 255));
        byte[] signature = ctx.getTrustManager().sign(KeyRecord.getCodeName(ctx.getSignatureInfo().getType()), out.toByteArray(), peerCertificates[0]);
        checksum.setSignatureBytes(signature);
        msg.setSignature(checksum);
        return msg;
    }

    /**
     * The timeout comes from nextSequence, so with a fresh counter the first session gets 256 and
     * the next 257.
     */
    public KeyExchangeSession(ClientConfig config) throws Exception {
        sessionId = -1;
        state = STATE_INITIAL;
        messageSchema = MessageSchema.getDefault();
        context = new SessionContext(messageSchema, config);
        context.setTimeout(nextSequence());
        transcript = new Transcript();
    }

    /**
     * Same as the two-argument form with the message starting at index 0.
     */
    public void processMessage(byte[] arryB) throws Exception {
        processMessage(arryB, 0);
    }

    public void processMessage(byte[] arryB, int offset) throws Exception {
        switch (state) {
            case STATE_INITIAL: // Initial state
                HelloMessage hm = new HelloMessage(arryB, offset);
                state = STATE_HELLO_RECEIVED;

                RequestMessage secondObj = assembleMessage(messageSchema);

                // The mask reads the announced count as unsigned, so a count of -1 is taken as
                // 4294967295 and accepts any request length.
                if (secondObj.getBytes().length <= (hm.getCount() & 0xFFFFFFFFL)) {
                    transcript.add(secondObj);
                    currentMessage = secondObj;
                    state = STATE_OBJECT_SENT;
                } else {
                    throw new EkmException(stringTable[4] + secondObj.getBytes().length
                            + stringTable[2] + hm.getCount(), (byte) 112, STATE_FAILED);
                }
                break;

            case STATE_OBJECT_SENT:
                ResponseMessage reply = new ResponseMessage(arryB, offset);
                state = STATE_SERVER_HELLO;
                validateServerHello(context, reply);
                transcript.add(reply);
                // Runs only after the hello passed validation and the reply was recorded, so key
                // derivation sees the negotiated parameters.
                context.generateKeys();
                currentMessage = null;
                state = STATE_RESPONSE_RECEIVED;
                // Starts the timeout window for the challenge that follows.
                lastActivityTime = System.currentTimeMillis();
                break;

            case STATE_RESPONSE_RECEIVED:
                ChallengeMessage cm = new ChallengeMessage(arryB, offset);
                state = STATE_KEY_EXCHANGE;
                // The check happens after parsing and after state has moved to 105, so a late
                // challenge leaves the session stuck in that transient state.
                if (isTimedOut()) {
                    throw new EkmException(stringTable[1] + (System.currentTimeMillis() - lastActivityTime) + stringTable[0] + state, (byte) 114, STATE_FAILED);
                }

                Response cr = buildReply(context);
                currentMessage = cr;

                if ((cm.getCount() & 0xFFFFFFFFL) >= currentMessage.getBytes().length) {
                    transcript.add(cr);

                    state = STATE_CERT_VERIFY;
                    lastActivityTime = System.currentTimeMillis();

                } else {
                    throw new EkmException(stringTable[5] + currentMessage.getBytes().length
                            + stringTable[2] + cm.getCount(), (byte) 112, 100);
                }
                break;

            case STATE_CERT_VERIFY:

                // Here the timeout is checked before the message is parsed, so a late message is
                // never decoded.
                if (isTimedOut()) {
                    throw new EkmException(stringTable[1] + (System.currentTimeMillis() - lastActivityTime) + stringTable[0] + state, (byte) 114, STATE_FAILED);
                }

                ServerResponse sm = new ServerResponse(context.getTrustManager(), arryB, offset, context.getAlias(), context.getRandom(), context.getProvider());
                state = STATE_SIGNATURE_CHECK;
                verifySignature(context, sm, transcript);
                // Nothing is sent after a successful verification; the next outgoing message is
                // built when the close message arrives.
                currentMessage = null;
                state = STATE_RESULT;
                break;

            case STATE_RESULT:
                CloseMessage cl = new CloseMessage(arryB, offset);
                state = STATE_FINISHED;
                ServerMessage servmsg = buildSignedMessage(context, transcript);
                currentMessage = servmsg;
                // The key result is built only when the peer's announced capacity fits the signed
                // message; the signed message itself is not added to the transcript.
                if ((cl.getCount() & 0xFFFFFFFFL) >= currentMessage.getBytes().length) {
                    state = STATE_CONFIRMED;
                    KeyBlob result = new KeyBlob(context);
                    finalResult = result;
                    state = STATE_RESPONSE_SENT;
                } else {
                    throw new EkmException(stringTable[5] + currentMessage.getBytes().length
                            + stringTable[2] + cl.getCount(), (byte) 112, 100);
                }
                break;

            case STATE_RESPONSE_SENT:
                AckMessage ack = new AckMessage(context.getTrustManager(), arryB, offset, context.getAlias(), context.getRandom(), context.getProvider());
                verifyFinished(context, ack);
                System.out.println(stringTable[3]);
                state = STATE_COMPLETE;
                break;
            // Transient, complete or unknown states ignore the input without error.
            default:
                break;
        }
    }

    public HexDumpable getCurrentMessage() {
        return currentMessage;
    }

    /**
     * Returns null when there is no current message, because the NullPointerException is caught,
     * and also when getBytes throws.
     */
    public byte[] getCurrentBytes() {
        byte[] buf = null;
        try {
            buf = currentMessage.getBytes();
        } catch (Exception e) {

        }

        return buf;
    }

    public int getState() {
        return state;
    }

    /**
     * Stays null until the close message has been accepted.
     */
    public KeyBlob getFinalResult() {
        return finalResult;
    }

    /**
     * Values below 256 jump to 256, so counters 1 to 255 all yield 256 and the counter moves to
     * 257. Past Integer.MAX_VALUE the increment wraps to negative values, which keep counting up
     * to -1; that value is returned once, and the counter resets to 1.
     */
    private static synchronized int nextSequence() throws Exception {
        int seq = sequenceCounter;
        if (sequenceCounter == -1 || (seq & 0) > 0) {
            sequenceCounter = 1;
            seq = -1;
        } else {
            if ((seq & 0xFFFFFF00) == 0) {
                seq = 256;
                sequenceCounter = seq + 1;
            } else {
                sequenceCounter = seq + 1;
            }
        }
        return seq;
    }

    /**
     * The length of the returned array is that of the hex-decoded table entry 15, and every byte
     * comes from the shared SecureRandom.
     */
    private byte[] generateRandomBytes(int size) {
        int delta = 256 - size + 1;
        byte[] bytes = new byte[com.ibm.tklm.keyserver.ekm.logic.RequestHandler.hexToBytes(stringTable[15]).length];
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    // first decoding pass: only a single-character string is altered
    private static char[] xorChars(String s) {
        char[] scrambled = s.toCharArray();
        if (scrambled.length >= 2) {
            return scrambled;
        }
        while (scrambled.length == 0) {
            // an empty input never leaves this loop
        }
        // 37 flips bits 0, 2 and 5, so 'A' (65) becomes 'd' (100). The same xor turns it back.
        scrambled[0] ^= 37;
        return scrambled;
    }

    // second decoding pass: each character is xored with a key cycling over five values
    private static String xorToString(char[] chArr) {
        // The do-while reads index 0 before any length check, so the array needs at least one
        // character. The key repeats every five positions: index 7 gives 7 % 5 = 2 and is xored
        // with 88. Interning makes equal results share one instance.
        int i = 0;
        do {
            switch (i % 5) {
                case 0:
                    chArr[i] ^= 107;
                    break;
                case 1:
                    chArr[i] ^= 127;
                    break;
                case 2:
                    chArr[i] ^= 88;
                    break;
                case 3:
                    chArr[i] ^= 67;
                    break;
                default:
                    chArr[i] ^= 37;
                    break;
            }
            i++;
        } while (i < chArr.length);
        return new String(chArr).intern();
    }

    static {
        // Runs once when the class loads, before any session exists, so every index used by
        // messages and exceptions is filled by then. prefixBytes uses the platform default charset
        // of String.getBytes().
        String[] strArr = new String[25];
        strArr[0] = xorToString(xorChars(""));
        strArr[1] = xorToString(xorChars(""));
        strArr[2] = xorToString(xorChars(""));
        strArr[3] = xorToString(xorChars(""));
        strArr[4] = xorToString(xorChars(""));
        strArr[5] = xorToString(xorChars(""));
        strArr[6] = xorToString(xorChars(""));
        strArr[7] = xorToString(xorChars(""));
        strArr[8] = xorToString(xorChars(""));
        strArr[9] = xorToString(xorChars(""));
        strArr[10] = xorToString(xorChars(""));
        strArr[11] = xorToString(xorChars(""));
        strArr[12] = xorToString(xorChars(""));
        strArr[13] = xorToString(xorChars(""));
        strArr[14] = xorToString(xorChars(""));
        strArr[15] = xorToString(xorChars(""));
        strArr[16] = xorToString(xorChars(""));
        strArr[17] = xorToString(xorChars(""));
        strArr[18] = xorToString(xorChars(""));
        strArr[19] = xorToString(xorChars(""));
        strArr[20] = xorToString(xorChars(""));
        strArr[21] = xorToString(xorChars(""));
        strArr[22] = xorToString(xorChars(""));
        strArr[23] = xorToString(xorChars(""));
        strArr[24] = xorToString(xorChars(""));
        stringTable = strArr;
        prefixBytes = xorToString(xorChars("")).getBytes();
    }
}
