/*
 * Derives key material from a session context and packs it, with the derived secret key, into one
 * big-endian byte record. The constructor copies the session's settings, then fills two blocks and
 * two IVs in a fixed order from one byte stream. That stream is refilled from the session's key
 * deriver, with a counter byte appended to the seed. serialize writes the stored fields in a fixed
 * layout and ends with the encoded key from deriveSecretKey. sequence and epoch start at 1 and
 * change only through their setters, so they must be set before serialize if other values are
 * wanted.
 */
package com.ibm.tklm.keyserver.ekm.protocol;

import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.logic.RequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.crypto.SecretKey;

/**
 * Key material derived from a session context.
 */
public class KeyBlob
{
	public static final String labelA;

    /**
     * Algorithm of the derived secret key
     */
	public static final String secretKeyAlgorithm;
	
	public static final String labelD;
	
	public static final String labelE;
	
	public static final String labelF;
	
    public static final String labelB;

    /**
	 * Class name reported with errors
	 */
	public static final String className;
    
    private long sequence = 1L;
    private long epoch = 1L;
    private int flags;
    private int keyLength;
    private int keyUsage;
    private int algorithmId;
    /**
     * Passed unchanged to the key deriver on every refill in readBytes.
     */
    private byte[] salt;
    /**
     * Both session seeds joined, plus one last byte that readBytes overwrites with the counter
     * before each derivation.
     */
    private byte[] seed;
    /**
     * Starts at 0 and is pre-incremented, so the first refill uses 1. As a byte it goes past 127
     * to -128 and comes back to 0 after 256 refills.
     */
    private byte counter;
    private String cipherName;
    private int keyType;
    private short blockSize;
    private byte[] blockA;
    private byte[] blockB;
    private int keyClass;
    private short ivSize;
    private byte[] ivA;
    private byte[] ivB;
    private short trailer;
    /**
     * Created on the first readBytes call and reused afterwards, so bytes left over from one read
     * are used by the next.
     */
    private PipedInputStream pipeIn;
    private PipedOutputStream pipeOut;
    private DataInputStream dataIn;
    private DataOutputStream dataOut;
    private ClientConfig keyDeriver;
    protected PropertyResource messages = new PropertyResource(strings[0]);
    
    private static final String[] strings;
    
    static
    {
        labelA = decode("");
        secretKeyAlgorithm = decode("");
        labelE = decode("");
        labelD = decode("");
        labelF = decode("");
        labelB = decode("");
        
        String[] decoded = new String[5];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        strings = decoded;
        
        className = KeyBlob.class.getName();
    }
    
    public KeyBlob(SessionContext sc) throws Exception
    {
        cipherName = KeyRecord.getCodeName(sc.getAlgorithm().getCode());
        byte[] left = sc.getFirstSeed();
        byte[] right = sc.getSecondSeed();
        // The extra byte gives room for the counter slot that readBytes writes.
        seed = new byte[left.length + right.length + 1];
        System.arraycopy(left, 0, seed, 0, left.length);
        System.arraycopy(right, 0, seed, left.length, right.length);
        
        flags = sc.getFlags();
        keyLength = sc.getKeyLength();
        keyUsage = sc.getKeyUsage();
        algorithmId = sc.getAlgorithm().getCode();
        salt = sc.getSalt();
        keyClass = sc.getKeyClass().getCode();
        ivSize = sc.getIvSize();
        keyType = sc.getKeyType().getCode();
        blockSize = sc.getBlockSize();
        trailer = sc.getTrailer();
        keyDeriver = sc.getKeyDeriver();
        
        // These reads must come after every field above, because readBytes uses cipherName, salt,
        // seed and keyDeriver. Their order decides which derived bytes end up where, so reordering
        // them changes every block and IV.
        blockA = readBytes(blockSize);
        blockB = readBytes(blockSize);
        ivA = readBytes(ivSize);
        ivB = readBytes(ivSize);
    }
    
    public int checkFlags() throws EkmException
    {
        // Any set bit in flags throws, so this returns only when flags is 0. The error message
        // shows the flags as hex.
        if ((~0 & flags) != 0)
        {
            throw new EkmException(messages.getFormattedString(strings[3], new Object[] { 
                RequestHandler.toHexString(RequestHandler.longToBytes(flags)) }), 
                className, strings[4], (byte) 0x55);
        }
        return flags;
    }
    
    public int getKeyLength() throws EkmException
    {
        return keyLength;
    }
    
    public long getSequence()
    {
        return sequence;
    }
    
    public void setSequence(long value)
    {
        sequence = value;
    }
    
    public long getEpoch()
    {
        return epoch;
    }
    
    public void setEpoch(long value)
    {
        epoch = value;
    }
    
    public int getKeyUsage()
    {
        return keyUsage;
    }
    
    public int getAlgorithmId()
    {
        return algorithmId;
    }
    
    public byte[] getIvA()
    {
        // Returns a copy, so a caller cannot change the stored IV. The other array getters do the
        // same.
        return (byte[]) ivA.clone();
    }
    
    public byte[] getIvB()
    {
        return (byte[]) ivB.clone();
    }
    
    public short getIvSize()
    {
        return ivSize;
    }
    
    public int getKeyClass()
    {
        return keyClass;
    }
    
    public String getKeyClassName() throws Exception
    {
        return KeyRecord.getCodeName(keyClass);
    }
    
    public byte[] getBlockA()
    {
        return (byte[]) blockA.clone();
    }
    
    public byte[] getBlockB()
    {
        return (byte[]) blockB.clone();
    }
    
    public short getBlockSize()
    {
        return blockSize;
    }
    
    public int getKeyType()
    {
        return keyType;
    }
    
    public String getKeyTypeName() throws Exception
    {
        return KeyRecord.getCodeName(keyType);
    }
    
    public short getTrailer()
    {
        return trailer;
    }
    
    public SecretKey deriveSecretKey() throws Exception
    {
        String algorithm = null;
        // Only these key classes have a secret key algorithm
        if (keyClass == -2147418100 || keyClass == -2147418092)
        {
            algorithm = secretKeyAlgorithm;
        }
        if (algorithm == null || ivA == null)
        {
            throw new EkmException(messages.getString(strings[2]), className, strings[1], (byte) 0x56);
        }
        // The key is built from ivA, not from blockA or blockB.
        return keyDeriver.createSecretKey(ivA, algorithm);
    }
    
    /**
     * Reads derived bytes from a pipe, refilling it with new output of the
     * key deriver whenever too few bytes are buffered. The last seed byte
     * is a counter that changes with every refill.
     */
    private byte[] readBytes(int size) throws Exception
    {
        byte[] result;
        if (pipeIn == null)
        {
            pipeIn = new PipedInputStream();
            pipeOut = new PipedOutputStream(pipeIn);
            dataIn = new DataInputStream(pipeIn);
            dataOut = new DataOutputStream(pipeOut);
        }
        // Each refill appends the deriver's output, which may be longer or shorter than size. The
        // loop repeats until enough bytes are buffered; the leftover bytes stay for the next call.
        if (dataIn.available() < size)
        {
            while (dataIn.available() < size)
            {
                // Changing the last seed byte makes each refill call the deriver with a different
                // seed.
                seed[seed.length - 1] = ++counter;
                dataOut.write(keyDeriver.deriveBytes(cipherName, salt, seed, 0, seed.length));
            }
        }
        result = new byte[size];
        dataIn.read(result);
        return result;
    }
    
    public byte[] serialize() throws Exception
    {
        byte[] data = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream raw = new DataOutputStream(bytes);
        
        // The fixed part takes 44 bytes: two longs, then five ints, ivSize as a short, keyType as
        // an int and blockSize as a short. With blockSize 16 and ivSize 12 the record is 44 + 32 +
        // 24 + 2 = 102 bytes, followed by the encoded key.
        raw.writeLong(sequence);
        raw.writeLong(epoch);
        raw.writeInt(flags);
        raw.writeInt(keyLength);
        raw.writeInt(keyUsage);
        raw.writeInt(algorithmId);
        raw.writeInt(keyClass);
        raw.writeShort(ivSize);
        raw.writeInt(keyType);
        raw.writeShort(blockSize);
        raw.write(blockA);
        raw.write(blockB);
        raw.write(ivA);
        raw.write(ivB);
        raw.writeShort(trailer);
        // If deriveSecretKey throws, the exception leaves this method and no byte array is
        // returned.
        raw.write(deriveSecretKey().getEncoded());
        data = bytes.toByteArray();
        
        return data;
    }
    
    /**
     * Removes the mask from a stored string.
     */
    private static String decode(String value)
    {
        // Each character is XORed with a five-value key chosen by its position modulo 5, and the
        // result is interned.
        char[] data = value.toCharArray();
        int i = 0;
        do
        {
            int r;
            switch (i % 5)
            {
                case 0:
                    r = 71;
                    break;
                    
                case 1:
                    r = 78;
                    break;
                    
                case 2:
                    r = 85;
                    break;
                    
                case 3:
                    r = 3;
                    break;
                    
                default:
                    r = 18;
                    break;
            }
            
            data[i] = (char)(data[i] ^ r);
            i++;
        }
        while (i < data.length);
        
        return new String(data).intern();
    }
}
