/*
 * Derives key material from a KeyParams. The constructor copies the parameters into fields and
 * builds a seed buffer of seed, IV and one counter byte. It then draws four slices in a fixed
 * order (encryption key, MAC key, wrapped key, wrapped IV) from one stream made by repeatedly
 * encrypting that buffer. fillBuffer keeps unused output in an internal pipe between calls, so
 * each slice starts where the previous one stopped. Array getters return clones, and serialize
 * writes every field plus the encoded secret key in a fixed order.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.crypto.SecretKey;

/**
 * Key material derived from key parameters.
 */
public class KeyBlob {
    private static final String [] encodedStrings = { "", "", "", "", "" };
    public   static final String stringConstantA = "";
    public   static final String stringConstantB = "";
    public   static final String stringConstantC = "";
    public   static final String stringConstantD = "";
    public   static final String stringConstantE = "";
    public   static final String stringConstantF = "";
    public   static final String className = KeyBlob.class.getName();
    protected PropertyResource resources = new PropertyResource(encodedStrings[4]);
    

    /**
     * Both times start at 1 and change only through their setters; serialize writes whatever is
     * set at that point.
     */
    private long creationTime = 1L;

    private long expiryTime = 1L;

    private int keyType;

    private int keyLength;

    private int usage;

    private int algorithmCode;

    private byte salt[];

    private byte[] seedBuffer;

    /**
     * Counter stored in the last seed byte. It starts at 0, so the first encryption sees 1, and as
     * a byte it wraps from 127 to -128.
     */
    private byte counter;

    private String algorithmName;

    private int digestType;

    private short wrapLength;

    private byte[] encKey;

    private byte[] macKey;

    private int protocolId;

    private short blockSize;

    private byte[] wrappedKey;

    private byte[] wrappedIv;

    private short flagsExtra;

    // internal transient objects not dumped
    private PipedInputStream pipeIn;

    private PipedOutputStream pipeOut;

    private DataInputStream dataIn;

    private DataOutputStream dataOut;

    /**
     * Cipher helper taken from KeyParams; fillBuffer uses it to produce the key stream and
     * getSecretKey uses it to build the SecretKey.
     */
    private ProtocolConfig keyCipher;

    public KeyBlob(final KeyParams keyParams) throws Exception {

        // Filled from key parameters.
        algorithmName = DataRecord.describeCode(keyParams.getAlgorithm().getValue());

        // Initialise seed buffer which is used to
        // generate key material.
        final byte[] seed = keyParams.getSeed();
        final byte[] iv = keyParams.getIv();
        // One extra trailing byte holds the counter that fillBuffer bumps before each encryption;
        // a 16-byte seed and an 8-byte IV give a 25-byte buffer with the counter at index 24.
        seedBuffer = new byte[seed.length + iv.length + 1];
        System.arraycopy(seed, 0, seedBuffer, 0, seed.length);
        System.arraycopy(iv, 0, seedBuffer, seed.length, iv.length);

        // Fill remaining data from key parameters.
        keyType = keyParams.getKeyType();
        keyLength = keyParams.getKeyLength();
        usage = keyParams.getUsage();
        algorithmCode = keyParams.getAlgorithm().getValue();
        salt = keyParams.getSalt();
        protocolId = keyParams.getProtocol().getValue();
        blockSize = keyParams.getBlockSize();
        digestType = keyParams.getDigest().getValue();
        wrapLength = keyParams.getWrapLength();
        flagsExtra = keyParams.getFlagsExtra();
        keyCipher = keyParams.getCipher();

        // Generate key material.
        encKey = fillBuffer(wrapLength);
        // All four calls read one continuous stream, so the order matters: encKey takes the first
        // wrapLength bytes, macKey the next wrapLength, then wrappedKey and wrappedIv take
        // blockSize bytes each. Reordering these calls changes every derived value.
        macKey = fillBuffer(wrapLength);
        wrappedKey = fillBuffer(blockSize);
        wrappedIv = fillBuffer(blockSize);
    }

    public int getKeyType() throws EkmException {
        if ((~0 & keyType) != 0) {
            String message = resources.getFormattedString(encodedStrings[3],
                    new Object[] { EkmSettings.toHexString(EkmSettings.longToBytes((long) keyType)) });
            throw new EkmException(message, className, encodedStrings[2], (byte) 85);
        }

        return keyType;
    }

    public int getKeyLength() throws EkmException {
        return keyLength;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(final long creationTime) {
        this.creationTime = creationTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(final long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public int getUsage() {
        return usage;
    }

    public int getAlgorithmCode() {
        return algorithmCode;
    }

    public byte[] getWrappedKey() {
        // Clones, so callers cannot change the stored material.
        return wrappedKey.clone();
    }

    public byte[] getWrappedIv() {
        return wrappedIv.clone();
    }

    public short getBlockSize() {
        return blockSize;
    }

    public int getProtocolId() {
        return protocolId;
    }

    public String getProtocolName() throws Exception {
        return DataRecord.describeCode(protocolId);
    }

    public byte[] getEncKey() {
        return encKey.clone();
    }

    public byte[] getMacKey() {
        return macKey.clone();
    }

    public short getWrapLength() {
        return wrapLength;
    }

    public int getDigestType() {
        return digestType;
    }

    public String getDigestName() throws Exception {
        return DataRecord.describeCode(digestType);
    }

    public short getFlagsExtra() {
        return flagsExtra;
    }

    public SecretKey getSecretKey() throws Exception {

        // Only these two protocol ids have a secret key algorithm.
        String name = null;

        // Only these two protocol ids select an algorithm name; any other id, or a null
        // wrappedKey, ends in EkmException code 86.
        if (protocolId == -2147418100 || protocolId == -2147418092) {
            name = stringConstantC;
        }

        if (name == null || wrappedKey == null) {
            throw new EkmException(resources.getString(encodedStrings[1]), className, encodedStrings[0],
                    (byte) 86);
        }

        // Create secret key.
        return keyCipher.createSecretKey(wrappedKey, name);
    }

    private byte[] fillBuffer(final int length) throws Exception {

        // The pipe is created on the first call and reused, so bytes left over from one call are
        // returned first by the next.
        if (pipeIn == null) {
            pipeIn = new PipedInputStream();
            pipeOut = new PipedOutputStream(pipeIn);
            dataIn = new DataInputStream(pipeIn);
            dataOut = new DataOutputStream(pipeOut);
        }

        // Fill buffer and retrieve key material.
        if (dataIn.available() < length) {

            // Pump pipe until buffer is filled.
            while (dataIn.available() < length) {
                // Each round changes only the last byte, so successive encryptions differ. Output
                // is appended until at least length bytes are waiting; with an empty pipe, if each
                // call gave 20 bytes and 32 were wanted, two rounds would run and leave 8 bytes
                // for the next call.
                seedBuffer[seedBuffer.length - 1] = ++counter;
                byte[] generated = keyCipher.encryptRange(algorithmName, salt, seedBuffer, 0, seedBuffer.length);
                dataOut.write(generated);
            }
        }

        // Retrieve key material.
        byte[] bytes = new byte[length];
        // Takes length bytes from the front of the pipe; any surplus stays queued for the next
        // call.
        dataIn.read(bytes);
        return bytes;
    }

    public byte[] serialize() throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // Fixed layout with no per-array lengths. It starts with 44 bytes of numbers (two longs,
        // six ints, two shorts), then encKey and macKey of wrapLength bytes each, wrappedKey and
        // wrappedIv of blockSize bytes each, flagsExtra and the encoded key. With wrapLength 32
        // and blockSize 16, that is 44 + 64 + 32 + 2 = 142 bytes before the encoded key.
        dos.writeLong(creationTime);
        dos.writeLong(expiryTime);
        dos.writeInt(keyType);
        dos.writeInt(keyLength);
        dos.writeInt(usage);
        dos.writeInt(algorithmCode);
        dos.writeInt(protocolId);
        dos.writeShort(blockSize);
        dos.writeInt(digestType);
        dos.writeShort(wrapLength);
        dos.write(encKey);
        dos.write(macKey);
        dos.write(wrappedKey);
        dos.write(wrappedIv);
        dos.writeShort(flagsExtra);
        // getSecretKey throws for protocol ids other than the two it accepts, so serialize throws
        // for them as well; the earlier writes went only to the local buffer.
        dos.write(getSecretKey().getEncoded());
        return baos.toByteArray();
    }
}
