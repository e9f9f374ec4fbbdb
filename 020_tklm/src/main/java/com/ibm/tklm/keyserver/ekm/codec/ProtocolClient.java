/*
 * Drives the client side of a multi-step key-exchange handshake as a state machine. Each call to
 * processMessage parses one incoming packet according to the current state, checks it against the
 * values held in a HandshakeContext, and builds the next outgoing record into response for the
 * caller to fetch with getResponseBytes. KeyMaterial collects the request, the server response and
 * the key object, whose encoded parts form the byte sequences that are signed and checked.
 * Certificates are kept in a static field that verifySignature writes and buildSignedReply reads,
 * so the state-106 packet must be handled before the state-108 one.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.keyserver.ekm.logic.ByteUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Random;

public class ProtocolClient
{
    public static final boolean enabled = true;
    protected static int sessionCount;
    protected static final Random random;
    private static final String[] messages;
    /**
     * Static, so every instance shares it and buildSignedReply sees whichever chain the latest
     * verifySignature call on any instance stored.
     */
    private static Certificate[] serverCertificates;
    /**
     * processMessage uses the bare numbers. Input is only accepted in 100, 102, 104, 106, 108 and
     * 120. The other values are set partway through a step, so an exception leaves the client in a
     * state with no case, and later input is ignored.
     */
    private static final int STATE_INITIAL = 100, STATE_REQUEST_SENT = 101, STATE_KEY_SENT = 105, STATE_COMPLETE = 130, STATE_VERIFIED = 107, STATE_KEY_PENDING = 104, STATE_DONE = 110, STATE_RESPONSE_RECEIVED = 103, STATE_VERIFY_PENDING = 106, STATE_FINAL_PENDING = 120, STATE_RESPONSE_PENDING = 102, STATE_CERT_SENT = 109, STATE_CERT_PENDING = 108;
    /**
     * The literal 199 passed as the last EkmException argument throughout has this value.
     */
    private static final int ERROR_CODE = 199;
    /**
     * Filled from messages[16] with the platform default charset, and sent as the signature blob
     * data in buildSignedReply.
     */
    private static final byte[] keyLabel;
    protected int keySize;
    protected int lastSeq;
    protected int state;
    /**
     * Holds the last outgoing record. It is set to null after the steps that have nothing to send
     * (102 and 106) and is not cleared after the final step.
     */
    protected PacketDumper response;
    protected BigInteger sharedSecret;
    protected SessionState session;
    private ProtocolSettings config;
    /**
     * Stays 0 until the state-102 step finishes; isExpired measures elapsed time from it.
     */
    protected long lastActivityTime;
    protected KeyMaterial keyMaterial;
    protected HandshakeContext context;
    
    /**
     * The parameter goes into the HandshakeContext, while the field of the same name receives a
     * fresh ProtocolSettings used to build the first request.
     */
    public ProtocolClient(final ClientConfig config) throws Exception {
        this.response = null;
        this.lastSeq = -1;
        this.state = 100;
        this.config = ProtocolSettings.create();
        this.context = new HandshakeContext(this.config, config);
        this.context.setSessionId(nextSessionId());
        this.keyMaterial = new KeyMaterial();
    }
    
    /**
     * Elapsed milliseconds are truncated to whole seconds and must strictly exceed the timeout.
     * With a 2-second timeout, 2999 ms gives 2 (not expired) and 3000 ms gives 3 (expired).
     */
    private boolean isExpired() {
        return (System.currentTimeMillis() - this.lastActivityTime) / 1000L > this.context.getTimeoutSeconds();
    }
    
    /**
     * Nothing is transmitted; the context's public key is set from the messages[10] bytes, read as
     * an unsigned big-endian integer.
     */
    private void sendPublicKey(final HandshakeContext handshakeContext) throws Exception {
        handshakeContext.setPublicKey(new BigInteger(1, ByteUtil.decode(ProtocolClient.messages[10])));
    }
    
    /**
     * Copies the server's negotiated algorithm, limits and attribute tables into the context, then
     * checks the certificate blob type and the derived key-block size before storing a key block.
     */
    private void verifyServerResponse(final HandshakeContext handshakeContext, final ProtocolMessage protocolMessage) throws Exception {
        handshakeContext.setAlgorithm(protocolMessage.getVersionField().getValue());
        final MetadataBlock header = protocolMessage.getHeader();
        handshakeContext.setSizeLimit(header.getSizeLimit());
        handshakeContext.setCountLimit(header.getCountLimit());
        final KeyRecordTable attributes = protocolMessage.getAttributes();
        handshakeContext.setEntries(attributes.getEntries());
        handshakeContext.setGroups(attributes.getGroups());
        handshakeContext.setColumns(attributes.getColumns());
        handshakeContext.setIndexes(attributes.getIndexes());
        handshakeContext.setLinks(attributes.getLinks());
        handshakeContext.setLabels(attributes.getLabels());
        this.sendPublicKey(handshakeContext);
        final KeyBlob2 certificates = protocolMessage.getCertificates();
        // wrap returns its argument unchanged, so this try/catch (and each like it) rethrows the
        // same exception object.
        try {
            if (certificates.getType() != handshakeContext.getHeaderRecord().getType()) {
                throw new EkmException(String.valueOf(ProtocolClient.messages[0]) + certificates.getType() + ProtocolClient.messages[8] + handshakeContext.getHeaderRecord() + "", (byte)127, 199);
            }
        }
        catch (Exception ex) {
            throw wrap(ex);
        }
        handshakeContext.setPayload(protocolMessage.getCertificates().getPayload());
        handshakeContext.setTrailerId(protocolMessage.getTrailer().getValue());
        // keyBits / 2 uses integer division with a floor of 16. keyBits 64 gives 8*32 = 256, which
        // is accepted; 66 gives 8*33 = 264, which fails. Any keyBits up to 65 (or negative)
        // passes, and anything up to 33 gives 128.
        final int max = 8 * Math.max(16, handshakeContext.getKeyBits() / 2);
        try {
            if (max > 256) {
                throw new EkmException(String.valueOf(ProtocolClient.messages[22]) + max + ProtocolClient.messages[3] + 256, ProtocolClient.messages[19], ProtocolClient.messages[20], (byte)86);
            }
        }
        catch (Exception ex2) {
            throw wrap(ex2);
        }
        // The bytes returned do not depend on max; createKeyBlock always returns the decoded
        // messages[4] entry.
        handshakeContext.setKeyMaterial(this.createKeyBlock(max));
    }
    
    /**
     * Checks the server key packet. The version must match. A transcript is built from shareA,
     * shareB, shareC's prefix code and the header section encrypted under the MAC key. Every
     * certificate must be in format 4 and parse as X.509, and the verifier must accept the chain.
     * The footer type must match the suite. The footer payload must then verify as a signature
     * over the transcript with the first certificate's public key.
     */
    private void verifySignature(final HandshakeContext handshakeContext, final KeyBlobRecord keyBlobRecord, final KeyMaterial keyMaterial) throws Exception {
        try {
            if (handshakeContext.getVersion() != keyBlobRecord.getVersionBlock().getValue()) {
                throw new EkmException(ProtocolClient.messages[7], (byte)127, 199);
            }
        }
        catch (Exception ex) {
            throw wrap(ex);
        }
        final byte[] bytes = keyBlobRecord.getHeaderSection().getBytes();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(keyMaterial.getShareA().encode());
        byteArrayOutputStream.write(keyMaterial.getShareB().encode());
        byteArrayOutputStream.write(keyMaterial.getShareC().getPrefix().getCode());
        // The order here is A, B, then C's prefix. buildSignedReply writes A, C, then B's prefix,
        // so the two transcripts differ.
        byteArrayOutputStream.write(handshakeContext.encryptData(handshakeContext.getMacKey(), bytes, 0, bytes.length));
        handshakeContext.setRemoteType(keyBlobRecord.getDataSection().getType());
        final CertificateData[] keyEntries = keyBlobRecord.getKeyEntries();
        try {
            if (keyEntries == null || keyEntries.length == 0) {
                throw new EkmException(ProtocolClient.messages[28], (byte)89, 199);
            }
        }
        catch (Exception ex2) {
            throw wrap(ex2);
        }
        final X509Certificate[] array = new X509Certificate[keyEntries.length];
        for (int i = 0; i < keyEntries.length; ++i) {
            try {
                if (keyEntries[i].getFormat() != 4) {
                    throw new EkmException(String.valueOf(ProtocolClient.messages[17]) + keyEntries[i].getFormat() + "", (byte)112, 199);
                }
            }
            catch (Exception ex3) {
                throw wrap(ex3);
            }
            // The certificate factory type name comes from messages[1]. Element 0 becomes the key
            // used for the signature check below.
            array[i] = (X509Certificate)CertificateFactory.getInstance(ProtocolClient.messages[1]).generateCertificate(new ByteArrayInputStream(keyEntries[i].getEncoded()));
        }
        try {
            // Any nonzero result from checkChain counts as rejection.
            if (handshakeContext.getVerifier().checkChain(array) != 0) {
                throw new EkmException(ProtocolClient.messages[29], (byte)90, 199);
            }
        }
        catch (Exception ex4) {
            throw wrap(ex4);
        }
        final CertEntry[] certEntries = keyBlobRecord.getCertEntries();
        try {
            if (certEntries == null || certEntries.length == 0) {
                throw new EkmException(ProtocolClient.messages[2], (byte)89, 199);
            }
        }
        catch (Exception ex5) {
            throw wrap(ex5);
        }
        // The stored chain comes from the verifier, not from the array parsed above.
        // buildSignedReply later uses it for the issuer name, the certificate entries and the
        // signing key.
        ProtocolClient.serverCertificates = handshakeContext.getVerifier().buildChain(null);
        final DataRecord footer = keyBlobRecord.getFooter();
        // Only the low 8 bits of the suite code are compared, as a signed byte: a code of 0x1A3
        // must match type 0xA3. This check is outside a try block and uses 100 as its last code,
        // not 199.
        if (footer.getType() != (byte)(handshakeContext.getSuite().getCode() & 0xFF)) {
            throw new EkmException(String.valueOf(ProtocolClient.messages[13]) + footer.getType() + "", (byte)112, 100);
        }
        final byte[] payload = footer.getPayload();
        try {
            if (!handshakeContext.getVerifier().verifySignature(EkmRecord.describeCode(handshakeContext.getSuite().getCode()), byteArrayOutputStream.toByteArray(), payload, array[0].getPublicKey())) {
                throw new EkmException(ProtocolClient.messages[5], (byte)112, 100);
            }
        }
        catch (Exception ex6) {
            throw wrap(ex6);
        }
        System.out.println(ProtocolClient.messages[25]);
    }
    
    /**
     * The final server packet must echo the context's version as its size and its flags as its
     * count; otherwise the step fails with codes 127/120.
     */
    private void checkFinished(final HandshakeContext handshakeContext, final EkmRequest ekmRequest) throws Exception {
        final BlobHeader data = ekmRequest.getData();
        try {
            if (handshakeContext.getVersion() != data.getSize() || handshakeContext.getFlags() != data.getCount()) {
                throw new EkmException(ProtocolClient.messages[24], (byte)127, 120);
            }
        }
        catch (Exception ex) {
            throw wrap(ex);
        }
    }
    
    /**
     * Adds the six settings arrays to one RecordSet in a fixed order: entries, groups, fields,
     * attributes as data, chains as indexes, headers. It then wraps the set in a length-prefixed
     * record. Empty arrays add nothing; a null array throws at its length read.
     */
    private LengthPrefixedRecord buildRequest(final ProtocolSettings protocolSettings) throws Exception {
        final RecordSet recordSet = new RecordSet();
        final EntryRecord[] entries = protocolSettings.getEntries();
        final GroupRecord[] groups = protocolSettings.getGroups();
        final ColumnRecord[] fields = protocolSettings.getFields();
        final AttributeEntry[] attributes = protocolSettings.getAttributes();
        final ChainEntry[] chains = protocolSettings.getChains();
        final HeaderRecord2[] headers = protocolSettings.getHeaders();
        try {
            for (int i = 0; i < entries.length; ++i) {
                recordSet.addEntry(entries[i]);
            }
        }
        catch (Exception ex) {
            throw wrap(ex);
        }
        try {
            for (int j = 0; j < groups.length; ++j) {
                recordSet.addGroup(groups[j]);
            }
        }
        catch (Exception ex2) {
            throw wrap(ex2);
        }
        try {
            for (int k = 0; k < fields.length; ++k) {
                recordSet.addField(fields[k]);
            }
        }
        catch (Exception ex3) {
            throw wrap(ex3);
        }
        try {
            for (int l = 0; l < attributes.length; ++l) {
                recordSet.addData(attributes[l]);
            }
        }
        catch (Exception ex4) {
            throw wrap(ex4);
        }
        try {
            for (int n = 0; n < chains.length; ++n) {
                recordSet.addIndex(chains[n]);
            }
        }
        catch (Exception ex5) {
            throw wrap(ex5);
        }
        try {
            for (int n2 = 0; n2 < headers.length; ++n2) {
                recordSet.addHeader(headers[n2]);
            }
        }
        catch (Exception ex6) {
            throw wrap(ex6);
        }
        return new LengthPrefixedRecord(recordSet);
    }
    
    /**
     * Builds the key object sent at state 104. It carries the version and flags, the attribute
     * block, a type-14 name blob, a nonce blob and one version-4 certificate entry.
     */
    private KeyObject buildResponse(final HandshakeContext handshakeContext) throws Exception {
        final KeyObject keyObject = new KeyObject();
        keyObject.setHeaderTag(handshakeContext.getVersion());
        keyObject.setHeaderSize(handshakeContext.getFlags());
        keyObject.setAttributeBlock(handshakeContext.getAttributeBlock());
        final KeyBlob2 nameBlock = new KeyBlob2();
        nameBlock.setType((short)14);
        nameBlock.setPayload(handshakeContext.getNameBytes());
        keyObject.setNameBlock(nameBlock);
        final NonceBlob summaryBlock = new NonceBlob();
        summaryBlock.setData(handshakeContext.getNonceBytes());
        keyObject.setSummaryBlock(summaryBlock);
        final CertEntry certEntry = new CertEntry();
        certEntry.setVersion((byte)4);
        // A null list fails with code 86; an empty list yields a certificate entry with no data.
        final ArrayList certList = handshakeContext.getVerifier().getCertList();
        try {
            if (certList == null) {
                throw new EkmException(ProtocolClient.messages[23], (byte)86, 199);
            }
        }
        catch (Exception ex) {
            throw wrap(ex);
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Each element is cast to byte[] and appended with no separator, so the entry data is
            // the plain concatenation of the listed encodings.
            for (int i = 0; i < certList.size(); ++i) {
                byteArrayOutputStream.write((byte[])certList.get(i));
            }
        }
        catch (Exception ex2) {
            throw wrap(ex2);
        }
        certEntry.setData(byteArrayOutputStream.toByteArray());
        keyObject.addEntry(certEntry);
        return keyObject;
    }
    
    /**
     * Requires serverCertificates from an earlier verifySignature call. The reply carries the
     * first certificate's encoded issuer name (attribute type 9), a type-129 signature blob
     * holding keyLabel and every stored certificate in format 4. Its trailer signs a transcript
     * with that certificate, using the algorithm named by the signer's code. The trailer type
     * still comes from the suite code.
     */
    private KeyRecord buildSignedReply(final HandshakeContext handshakeContext, final KeyMaterial keyMaterial) throws Exception {
        final KeyRecord keyRecord = new KeyRecord(handshakeContext.getVerifier(), handshakeContext.getNonce(), handshakeContext.getSalt(), handshakeContext.getIv());
        keyRecord.setHeaderCount(handshakeContext.getVersion());
        keyRecord.setHeaderSize(handshakeContext.getFlags());
        final AttributeRecord attributeRecord = new AttributeRecord();
        attributeRecord.setTypeCode((byte)9);
        attributeRecord.setData(((X509Certificate)ProtocolClient.serverCertificates[0]).getIssuerX500Principal().getEncoded());
        keyRecord.setAttribute(attributeRecord);
        // Read after setData, so these bytes include the issuer name that is encrypted into the
        // transcript.
        final byte[] bytes = attributeRecord.getBytes();
        final KeyBlob1 keyBlob1 = KeyBlob1.CreateDefault();
        keyBlob1.setType((short)129);
        keyBlob1.setData(ProtocolClient.keyLabel);
        keyRecord.setSignature(keyBlob1);
        for (int i = 0; i < ProtocolClient.serverCertificates.length; ++i) {
            final CertificateData certificateData = new CertificateData();
            certificateData.setFormat((byte)4);
            certificateData.setEncoded(((X509Certificate)ProtocolClient.serverCertificates[i]).getEncoded());
            keyRecord.addEntry(certificateData);
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(keyMaterial.getShareA().encode());
        byteArrayOutputStream.write(keyMaterial.getShareC().encode());
        byteArrayOutputStream.write(keyMaterial.getShareB().getPrefix().getCode());
        byteArrayOutputStream.write(handshakeContext.encryptData(handshakeContext.getEncKey(), bytes, 0, bytes.length));
        final DataRecord trailer = new DataRecord();
        trailer.setType((byte)(handshakeContext.getSuite().getCode() & 0xFF));
        trailer.setPayload(handshakeContext.getVerifier().signData(EkmRecord.describeCode(handshakeContext.getSigner().getCode()), byteArrayOutputStream.toByteArray(), ProtocolClient.serverCertificates[0]));
        keyRecord.setTrailer(trailer);
        return keyRecord;
    }
    
    /**
     * Equivalent to processMessage with offset 0.
     */
    public void process(final byte[] array) throws Exception {
        this.processMessage(array, 0);
    }
    
    /**
     * Each case parses the packet at offset n with the parser for that step, then sets a transient
     * state before doing any work that can throw.
     */
    public void processMessage(final byte[] array, final int n) throws Exception {
        switch (this.state) {
            case 100: {
                final HelloMessage helloMessage = new HelloMessage(array, n);
                this.state = 101;
                final LengthPrefixedRecord requestRecord = this.buildRequest(this.config);
                try {
                    // The peer's limit is read as an unsigned 32-bit value. A maxLength of -1
                    // becomes 4294967295, so any request fits.
                    if (requestRecord.encode().length > (helloMessage.getMaxLength() & 0xFFFFFFFFL)) {
                        throw new EkmException(String.valueOf(ProtocolClient.messages[27]) + requestRecord.encode().length + ProtocolClient.messages[18] + helloMessage.getMaxLength() + "", (byte)112, 199);
                    }
                }
                catch (Exception ex) {
                    throw wrap(ex);
                }
                // The same request object is kept in the transcript material and offered as the
                // outgoing response.
                this.keyMaterial.setRequest(requestRecord);
                this.response = requestRecord;
                this.state = 102;
                break;
            }
            case 102: {
                final ProtocolMessage protocolMessage = new ProtocolMessage(array, n);
                this.state = 103;
                this.verifyServerResponse(this.context, protocolMessage);
                this.keyMaterial.setResponse(protocolMessage);
                this.context.clear();
                this.response = null;
                this.state = 104;
                // Starts the timer that the state-104 step checks.
                this.lastActivityTime = System.currentTimeMillis();
                break;
            }
            case 104: {
                final StatusMessage statusMessage = new StatusMessage(array, n);
                try {
                    // Assigning 105 inside the condition always yields a nonzero value, so only
                    // isExpired decides. The error text therefore reports state 105.
                    if ((this.state = 105) != 0 && this.isExpired()) {
                        throw new EkmException(String.valueOf(ProtocolClient.messages[15]) + (System.currentTimeMillis() - this.lastActivityTime) + ProtocolClient.messages[11] + this.state + "", (byte)114, 199);
                    }
                }
                catch (Exception ex2) {
                    throw wrap(ex2);
                }
                final KeyObject response = this.buildResponse(this.context);
                try {
                    // response is assigned before the size check, so if it fails getResponse still
                    // returns the oversized object.
                    this.response = response;
                    if ((statusMessage.getMaxLength() & 0xFFFFFFFFL) < this.response.encode().length) {
                        throw new EkmException(String.valueOf(ProtocolClient.messages[12]) + this.response.encode().length + ProtocolClient.messages[9] + statusMessage.getMaxLength() + "", (byte)112, 100);
                    }
                }
                catch (Exception ex3) {
                    throw wrap(ex3);
                }
                this.keyMaterial.setKeyObject(response);
                this.state = 106;
                // Resets the timer so the state-106 step measures only the wait since this reply.
                this.lastActivityTime = System.currentTimeMillis();
                break;
            }
            case 106: {
                try {
                    if (this.isExpired()) {
                        throw new EkmException(String.valueOf(ProtocolClient.messages[6]) + (System.currentTimeMillis() - this.lastActivityTime) + ProtocolClient.messages[26] + this.state + "", (byte)114, 199);
                    }
                }
                catch (Exception ex4) {
                    throw wrap(ex4);
                }
                // The packet is parsed with the context's verifier, nonce, seed and key id.
                final KeyBlobRecord keyBlobRecord = new KeyBlobRecord(this.context.getVerifier(), array, n, this.context.getNonce(), this.context.getSeed(), this.context.getKeyId());
                this.state = 107;
                this.verifySignature(this.context, keyBlobRecord, this.keyMaterial);
                this.response = null;
                this.state = 108;
                break;
            }
            case 108: {
                final AckMessage ackMessage = new AckMessage(array, n);
                this.state = 109;
                final KeyRecord signedReply = this.buildSignedReply(this.context, this.keyMaterial);
                try {
                    this.response = signedReply;
                    if ((ackMessage.getMaxLength() & 0xFFFFFFFFL) < this.response.encode().length) {
                        throw new EkmException(String.valueOf(ProtocolClient.messages[21]) + this.response.encode().length + ProtocolClient.messages[9] + ackMessage.getMaxLength() + "", (byte)112, 100);
                    }
                }
                catch (Exception ex5) {
                    throw wrap(ex5);
                }
                // State 110 is only passed through: the session snapshot is taken from the context
                // between it and 120.
                this.state = 110;
                this.session = new SessionState(this.context);
                this.state = 120;
                break;
            }
            case 120: {
                // Parsed with the same context values as the state-106 packet.
                final EkmRequest ekmRequest = new EkmRequest(this.context.getVerifier(), array, n, this.context.getNonce(), this.context.getSeed(), this.context.getKeyId());
                this.checkFinished(this.context, ekmRequest);
                System.out.println(ProtocolClient.messages[14]);
                // 130 is terminal; every later call falls to the default branch and does nothing.
                this.state = 130;
                break;
            }
            default:
                break;
        }
    }
    
    public PacketDumper getResponse() {
        return this.response;
    }
    
    /**
     * Returns null both when no response is pending (the null dereference is caught) and when
     * encoding throws.
     */
    public byte[] getResponseBytes() {
        try {
            return this.response.encode();
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public int getState() {
        return this.state;
    }
    
    public SessionState getSession() {
        return this.session;
    }
    
    /**
     * Synchronized on the class so that concurrent constructors receive distinct ids. After the
     * static initializer the first call returns 256 and the next 257. Once the counter passes
     * Integer.MAX_VALUE it wraps to negative values. These pass the mask test because their high
     * bits are set, and are returned until -1 is reached.
     */
    private static synchronized int nextSessionId() throws Exception {
        // -1 is returned as-is and the counter restarts at 1, so the following call jumps to 256
        // again.
        if (ProtocolClient.sessionCount == -1) {
            ProtocolClient.sessionCount = 1;
            return -1;
        }
        // values below 256 are skipped: the counter jumps to 256
        if ((ProtocolClient.sessionCount & ~0xFF) == 0) {
            ProtocolClient.sessionCount = 256;
        }
        return ProtocolClient.sessionCount++;
    }
    
    /**
     * n2 is computed from n, but the result is always the decoded messages[4] entry.
     */
    private byte[] createKeyBlock(final int n) {
        final int n2 = 256 - n + 1;
        return ByteUtil.decode(ProtocolClient.messages[4]);
    }
    
    /**
     * Identity: the same exception is returned so that callers can write throw wrap(ex).
     */
    private static Exception wrap(final Exception ex) {
        return ex;
    }
    
    // Decodes the message table from its encoded blocks.
    static {
        // Each chunk's characters are XORed with the block key combined with a mask that cycles
        // through seven values by position. The decoded chunk is interned into the next slot.
        // After a chunk, the character that follows gives the next chunk's length and is then
        // skipped. The first block starts with a 28-character chunk and key 55; the second starts
        // with 47 and key 82.
        final String[] messages2 = new String[30];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = 28;
        int position = -1;
        int key = 55;
        boolean secondBlock = false;
        while (true) {
            ++position;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            messages2[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // the remaining strings follow in a second block with another key
            data = "";
            length = data.length();
            chunkLength = 47;
            position = -1;
            key = 82;
            secondBlock = true;
        }
        messages = messages2;
        // Set to 1 so that the first nextSessionId call jumps to 256.
        ProtocolClient.sessionCount = 1;
        random = new Random();
        keyLabel = ProtocolClient.messages[16].getBytes();
    }
}
