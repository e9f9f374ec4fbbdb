package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

/**
 * An implementation of the Secure Message record
 */

public class SecureMessage extends ProtocolRecord2 {
        
    public static final boolean verbose = true;
        
    public static final boolean strict = true;
        
    // The version of this implementation of the secure message
    private static final byte    VERSION    = 0x01;
    private static final String  CLASS_NAME;
    private static final Random  RANDOM;

    // The encryption algorithm used to generate the ciphertext
    private int keyType;

    // The encryption key
    private byte[] key;

    // The MAC algorithm
    private int macType;

    // The MAC key
    private byte[] macKey;

    // The trailer split off the end of the supplied key
    private byte[] trailer;

    // The length of the initialization vector
    private int ivLength;

    // The length of the encrypted payload
    private int encryptedLength;

    // The length of the MAC
    private int macLength;

    // The initialization vector
    private byte[] iv;

    // The ciphertext representing the encoded payload
    private byte[] ciphertext;

    // A cryptographic signature of the plaintext
    private byte[] mac;

    // The number of padding bytes added to the plaintext to fill the last
    // cipher block.
    private byte    padLength;

    // The cipher block size
    private int blockSize;

    // The raw unencrypted content of the secure message
    private byte[] plaintext;

    // The buffer used to hold the encoded value of the secure message payload
    private ByteArrayOutputStream buffer;
    
    // The output stream used to write to the buffer
    private DataOutputStream output;

    // The engine used to perform crypto operations
    private BlockCipher engine;

    // The header included in the authenticated data
    private EkmHeader authHeader;

    private KMSDebug debug3 = KMSDebug.getInstance();

    /**
     * Initialize a new secure message object for outgoing content.
     *
     *@param engine An engine used to operate on the message
     *@param keyDescriptor A encryption key descriptor used to authenticate the
     *    secure message
     *@param key The encryption key
     *@param macKey The MAC authentication key
     *@param header A header
     *@exception RecordException An error occured during processing
     */
    public SecureMessage(BlockCipher engine         , 
                         Key2 keyDescriptor         , 
                         byte[] key                 , 
                         byte[] macKey              , 
                         EkmHeader header)
    throws Exception
    {
        super();

        this.flags    = 1;
        this.key      = (byte[]) key.clone();
        this.macKey   = (byte[]) macKey.clone();
        this.engine   = engine;
        this.authHeader = header;

        readHeader(keyDescriptor);
    }

    /**
     * Reconstitute a secure message object from an encrypted secure message
     * payload.
     *
     *@param engine An engine used to operate on the message
     *@param encoding The encoded representation of the secure message payload
     *@param keyDescriptor A encryption key descriptor used to authenticate the
     *    secure message
     *@param key The encryption key
     *@param macKey The MAC authentication key
     *@exception RecordException An error occured during processing
     */
    public SecureMessage(BlockCipher engine  , 
                         byte[] encoding     , 
                         Key2 keyDescriptor , 
                         byte[] key          , 
                         byte[] macKey       , 
                         EkmHeader authHeader)
    throws Exception
    {
        this(engine, encoding, 0L, keyDescriptor, key, macKey, authHeader);
    }

    /**
     * Reconstitute a secure message object from an encrypted secure message
     * payload.
     *
     *@param engine An engine used to operate on the message
     *@param encoding The encoded representation of the secure message payload
     *@param offset The offset within the encoded representation for beginning
     *    decoding
     *@param keyDescriptor A encryption key descriptor used to authenticate the
     *    secure message
     *@param key The encryption key
     *@param macKey The MAC authentication key
     *@exception RecordException An error occured during processing
     */
    public SecureMessage(BlockCipher engine  , 
                         byte[] encoding     , 
                         long offset         , 
                         Key2 keyDescriptor , 
                         byte[] key          , 
                         byte[] macKey       , 
                         EkmHeader authHeader)
    throws Exception
    {
        super(encoding, offset);

        this.key    = (byte[]) key.clone();
        this.macKey = (byte[]) macKey.clone();
        this.engine  = engine;
        this.authHeader = authHeader;

        readHeader(keyDescriptor);
        readPayload(encoding, offset+4);
    }

    /**
     * Read the cipher and MAC settings from the supplied key descriptor.
     *
     *@param keyDescriptor A encryption key descriptor used to authenticate the
     *    secure message
     *@exception RecordException An error occured during processing
     */
    private void readHeader(Key2 keyDescriptor)
    throws Exception
    {
        String methodName = STRINGS[15];
        byte[] envelopedKey;

        try {
            this.keyType   = keyDescriptor.getKeyType();
            this.blockSize = keyDescriptor.getBlockSize();

            if (keyDescriptor.getTrailerLength() > 0) {
                if (key == null) {
                    throw new RecordException(
                        resources.getFormattedString(
                            STRINGS[36]  , 
                            new Object[]{
                                STRINGS[37], 
                                STRINGS[22]
                            }), CLASS_NAME, methodName, (byte) 0x7E);
                }
                
                if (key.length < 4) {
                        throw new RecordException(
                                resources.getFormattedString(
                                        STRINGS[36], new Object[] {STRINGS[37], STRINGS[22]}), 
                                        CLASS_NAME, methodName, (byte) 0x7E);
                }

                envelopedKey = key;
                trailer = new byte[keyDescriptor.getTrailerLength()];
                System.arraycopy(envelopedKey, envelopedKey.length - trailer.length, 
                                 trailer, 0, trailer.length);

                key = new byte[envelopedKey.length - trailer.length];
                System.arraycopy(envelopedKey, 0, key, 0, key.length);
            }

            this.ivLength  = keyDescriptor.getIvLength();
            this.macType   = keyDescriptor.getMacType();
            this.macLength = keyDescriptor.getMacLength();
        } catch (Exception copy) {
            throw copy;
        }
    }

    /**
     * Extract the contents of the secure message from the encoded payload.
     *
     *@param encoding The encoded representation of the secure message payload
     *@param offset The offset within the encoded representation for beginning
     *    decoding
     *@exception RecordException An error occured during processing
     */
    private void readPayload(byte[] encoding, long offset)
    throws Exception
    {
        String methodName = STRINGS[42];
        DataInputStream input = null;

        try {
            if (flags != 1) {
                throw new RecordException(
                    resources.getFormattedString(
                    STRINGS[36], new Object[] {STRINGS[39], STRINGS[8]}), 
                     CLASS_NAME, methodName, (byte) 0x7F);
            }
    
            if ((keyType == 0) || (key == null)) {
                throw new RecordException(
                    resources.getFormattedString(
                        STRINGS[36]  , 
                        new Object[]{
                            STRINGS[39], 
                            STRINGS[3]
                        }), 
                    CLASS_NAME, methodName, (byte) 0x7E);
            }
    
            if (macType == 0) {
                throw new RecordException(
                    resources.getFormattedString(
                    STRINGS[36]   , 
                    new Object[] {
                        STRINGS[39] , 
                        STRINGS[3]
                    }), 
                    CLASS_NAME, methodName, (byte) 0x7E);
            }
    
            input     = new DataInputStream(new ByteArrayInputStream(encoding));

            if (input.skip(offset) != offset) {
                throw new RecordException(resources.getString(STRINGS[2]), 
                         CLASS_NAME, methodName, (byte) 0x50);
            }
    
            iv = new byte[ivLength];
            if (input.read(iv, 0, iv.length) < iv.length) {
                throw new RecordException(
                    resources.getString(STRINGS[33]), CLASS_NAME, 
                    methodName, (byte) 0x50);
            }
    
            debug3.trace(
                STRINGS[14], 
                CLASS_NAME, 
                STRINGS[39], STRINGS[18] + ivLength  + STRINGS[28] +
                length   + STRINGS[19] + encryptedLength);

            this.encryptedLength = length - 4 - ivLength - macLength;

            if (encryptedLength < 0) {
                throw new RecordException(
                    resources.getString(STRINGS[33]), 
                    CLASS_NAME, methodName, (byte) 0x50);
            }
    
            ciphertext = new byte[encryptedLength];
            if (input.read(ciphertext, 0, ciphertext.length) < encryptedLength) {
                throw new RecordException(
                    resources.getString(STRINGS[33]), 
                    CLASS_NAME, methodName, (byte) 0x50);
            }
    
            mac = new byte[macLength];
            if (input.read(mac, 0, macLength) < macLength) {
                throw new RecordException(
                    resources.getString(STRINGS[33]), 
                    CLASS_NAME, methodName, (byte) 0x50);
            }

            decrypt();

            if (!verifyMac()) {
                throw new RecordException(
                    resources.getString(STRINGS[0]), 
                    CLASS_NAME, methodName, (byte) 0x76);
            }
        } catch (Exception copy) {
            throw copy;
        }
    }
    
    /**
     * Append the encoding of the supplied protocol record to the secure message
     * payload.
     *
     *@param record The protocol record to append to the secure message payload
     *@exception RecordException An error occured during processing
     */
    public void appendMessage(ProtocolRecord2 record)
    throws Exception
    {
        try {
            if (this.buffer == null) {
                this.buffer = new ByteArrayOutputStream();
                this.output = new DataOutputStream(this.buffer);
            }
        } catch (Exception copy) {
            throw copy;
        }

        output.write(record.encode());
    }

    /**
     * Return the unencrypted message content.
     *
     *@return The decoded unencrypted message content.
     *@exception RecordException An error occured during processing
     */
    public byte[] getPlaintext()
    throws Exception
    {
        return plaintext;
    }

    /**
     * Encrypt the current contents of the unencrypted message content.
     *
     *@exception RecordException An error occured during processing
     */
    private void encrypt()
    throws Exception
    {      
        byte[] padded    = null;
        byte[] pad       = null;

        if (keyType ==  0x8001000C) {
             try {
	        this.padLength = (byte) (blockSize - (plaintext.length % blockSize));
	        if (padLength == 0) {
	                pad = new byte[blockSize];
	        } else {
	                pad = new byte[padLength & 0xFF];
	        }
	
	        for (int i = 0; i < pad.length-1; i++) {
	            pad[i] = (byte) (1+i);
	        }
	
	        pad[pad.length-1] = (byte) (pad.length-1);
	
	        padded = new byte[plaintext.length+pad.length];
	        System.arraycopy(plaintext, 0, padded, 0, plaintext.length); 
	        System.arraycopy(pad, 0, padded, plaintext.length, pad.length);
	
	        this.iv = new byte[ivLength];
	
	        synchronized (RANDOM) {
	            RANDOM.nextBytes(this.iv);
	        }
	
	        debug3.trace(
	            STRINGS[5], 
	            CLASS_NAME, 
	            STRINGS[27],
	            STRINGS[17] + key.length);
	
	        ciphertext = 
	            engine.encrypt(
	                KeyRecord3.describeCode(keyType), 
	                key, padded, this.iv, null);
	     } catch (Exception copy) {
	        throw copy;
	     }
        }

        else if (keyType == 0x80010014) {
            ByteArrayOutputStream enveloped_data = new ByteArrayOutputStream();
            DataOutputStream enveloped_output = new DataOutputStream(enveloped_data);

            authHeader.setTotalLength(28 + length);
            enveloped_output.write(authHeader.toBytes());
            enveloped_output.write(super.encode());
            byte[] envelope = enveloped_data.toByteArray();

            this.iv = new byte[ivLength];

            synchronized (RANDOM) {
                RANDOM.nextBytes(this.iv);
            }

            ciphertext = engine.encrypt(
                KeyRecord3.describeCode(keyType), key, plaintext, iv, envelope);

            this.mac = new byte[macLength];
        }
        else {
        	RecordException exception = new RecordException(
                resources.getFormattedString(
                    STRINGS[36]  , 
                    new Object[]{
                        STRINGS[23],  
                        STRINGS[34] + keyType
                    }), 
                CLASS_NAME, STRINGS[23], (byte) 0x7E);

            throw exception;
        }
    }

    /**
     * Decrypt the contents of the secure message.
     *
     *@exception RecordException An error occured during processing
     */
    private void decrypt()
    throws Exception
    {
        byte[] decrypted = null;

        if (keyType == 0x8001000C) {
            decrypted = engine.decrypt(
                KeyRecord3.describeCode(keyType), key, ciphertext, iv, null);
            if ((decrypted == null) || (decrypted.length == 0)
                    || ((decrypted[decrypted.length-1] & 0xFF) > decrypted.length-1)) {
                throw new RecordException(
                    resources.getString(STRINGS[0]), 
                    CLASS_NAME, STRINGS[21], (byte) 0x76);
            }
            this.padLength = decrypted[decrypted.length-1];
            this.plaintext = new byte[decrypted.length-1-(padLength&0xFF)];
            System.arraycopy(decrypted, 0, plaintext, 0, plaintext.length); 
        } else if ((keyType == 0x80010014)) {
        	
	       	if (macType == 0xF0030001) {
	       		
		            ByteArrayOutputStream enveloped_data = new ByteArrayOutputStream();
		            DataOutputStream enveloped_output = new DataOutputStream(enveloped_data);
		
		            enveloped_output.write(authHeader.toBytes());
		            enveloped_output.write(super.encode());
		            byte[] envelope = enveloped_data.toByteArray();
		
		            plaintext = engine.decrypt(
		                KeyRecord3.describeCode(keyType), key, ciphertext, iv, envelope);
	       		
	       	} else 	{
	        	
	        	throw new RecordException(
	                    resources.getFormattedString(
	                        STRINGS[36]  , 
	                        new Object[]{
	                            STRINGS[20],  
	                            STRINGS[4] + keyType
	                        }), 
	                    CLASS_NAME, STRINGS[21], (byte) 0x7E);
	        	
	        }

        }  else {
            throw new RecordException(
                resources.getFormattedString(
                    STRINGS[36]  , 
                    new Object[]{
                        STRINGS[20], 
                        STRINGS[4] + keyType
                    }), 
                CLASS_NAME, STRINGS[21], (byte) 0x7E);
        }
        
    }

    /**
     * Create a cryptographic signature of the message content and store that
     * representation in the MAC field.
     *
     *@exception RecordException An error occured during processing
     */
    private void computeMac()
    throws Exception
    {
        byte[] computedMac = null;
        String methodName = STRINGS[12];

        if (macType == 0xF0030001) {
            return;
        }

        if (macType ==  0x8003000E) {
            computedMac = engine.generateMac(KeyRecord3.describeCode(macType),
                     macKey, plaintext, 0, plaintext.length);

            if (computedMac.length == macLength) {
                this.mac = computedMac;
                return;
            }

            if (computedMac.length < macLength) {
                throw new RecordException(
                    resources.getFormattedString(
                    STRINGS[13]   , 
                    new Object[] {
                        STRINGS[45] , 
                        STRINGS[10] + macLength + 
                        STRINGS[29] + computedMac.length
                    }), CLASS_NAME, methodName, (byte) 0x7F);
            }

            this.mac = new byte[macLength];
            System.arraycopy(computedMac, 0, this.mac, 0, this.macLength);
        } else {
            throw new RecordException(
                resources.getFormattedString(
                STRINGS[36]  , 
                new Object[]{
                    STRINGS[45], 
                    STRINGS[32] + macType
                }), 
                CLASS_NAME, methodName, (byte) 0x7F);
        }
    }

    /**
     * Verify that the MAC contained within the secure message field is a
     * correct signature of the message content.
     *
     *@exception RecordException An error occured during processing
     */
    private boolean verifyMac()
    throws Exception
    {
        byte[] computedMac = null;

        if (macType == 0x8003000E) {
            computedMac = engine.generateMac(
                KeyRecord3.describeCode(macType), 
                macKey, plaintext, 0, plaintext.length);

            if (computedMac.length < this.macLength) {
                throw new RecordException(
                    resources.getFormattedString(
                    STRINGS[36]  , 
                    new Object[] {
                        STRINGS[26], 
                        STRINGS[31] + macLength + 
                        STRINGS[40] + computedMac.length
                    }), CLASS_NAME, STRINGS[7], (byte) 0x7F);
            }

            if (macLength != mac.length) {
                debug3.trace(
                    STRINGS[44], 
                    CLASS_NAME, 
                    STRINGS[7], 
                    STRINGS[1]);

                return false;
            }

            boolean valid = MessageDigest.isEqual(
                Arrays.copyOf(computedMac, macLength), mac);

            debug3.trace(
                STRINGS[5], 
                CLASS_NAME, 
                STRINGS[7], 
                STRINGS[16]);
            return valid;
        }

        if (macType == 0xF0030001) {
            return true;
        }

        throw new RecordException(
            resources.getFormattedString(
            STRINGS[36]  , 
            new Object[]{
                STRINGS[7],  
                STRINGS[43] + macType
            }), 
            CLASS_NAME, STRINGS[7], (byte) 0x7E);
    }

    /**
     * Encode the secure message record
     *
     *@exception RecordException An error occured during processing
     */
    @Override
    public byte[] encode()
    throws Exception
    {
        ByteArrayOutputStream buffer  = new ByteArrayOutputStream();
        DataOutputStream      output  = new DataOutputStream(buffer);
        short pad = 0;

        plaintext = this.buffer.toByteArray();

        if (keyType ==  0x8001000C) {
            if (blockSize - (plaintext.length % blockSize) == 0) {
                pad = (short) blockSize;
            } else {
                pad = (short) (blockSize - (plaintext.length % blockSize));
            }
            length    = (short) (plaintext.length + 4 + this.ivLength  + 
                                 this.macLength  + pad);            
        } else if (keyType ==  0x80010014) {
        	length    = (short) (4 + this.ivLength + plaintext.length + this.macLength);
        }

        encrypt();
        computeMac();

        byte[] header = super.encode();
        output.write(header);

        if (iv == null) {
            throw new RecordException(resources.getFormattedString(
                STRINGS[36]  , 
                new Object[]{
                    STRINGS[11], 
                    STRINGS[30]
                }), 
                CLASS_NAME, STRINGS[25], (byte) 0x7F);
        }
        output.write(iv);

        if (ciphertext == null) {
            throw new RecordException(
                resources.getFormattedString(
                STRINGS[36]  , 
                new Object[]{
                    STRINGS[25], 
                    STRINGS[41]
                }), 
                CLASS_NAME, STRINGS[25], (byte) 0x7F);
        }
        output.write(ciphertext);

        if (mac == null) {
            throw new RecordException(
                resources.getFormattedString(
                STRINGS[36]  , 
                new Object[]{
                    STRINGS[25], 
                    STRINGS[6]
                }), 
                CLASS_NAME, STRINGS[25], (byte) 0x7F);
        }
        output.write(mac);

        return buffer.toByteArray();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void startDump()
    {
        ProtocolRecord.printCentered(STRINGS[24]);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void dump()
    {
        super.dump();

        ProtocolRecord.printOptionalBytes(4, STRINGS[9], iv);
        ProtocolRecord.printOptionalBytes(
            iv.length + 4, STRINGS[35], ciphertext);
        ProtocolRecord.printOptionalBytes(
            ciphertext.length + iv.length + 4, STRINGS[38], mac);
    }

    @Override
    public byte getTag()
    {
        return (byte) 0x2E;
    }

    private static final String[] STRINGS;

    // Decode the packed string table; the second packed string uses a
    // different seed and initial segment length
    static {
        String[] table = new String[46];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\n';
        int position = -1;
        int seed = 50;
        boolean lastPass = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 104;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 96;
                    break;
                default:
                    mask = 88;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPass) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0005';
            position = -1;
            seed = 33;
            lastPass = true;
        }
        STRINGS = table;
        CLASS_NAME = SecureMessage.class.getName();
        RANDOM = new SecureRandom();
    }
}
