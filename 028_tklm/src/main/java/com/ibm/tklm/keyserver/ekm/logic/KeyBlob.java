package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.crypto.provider.AESKeySpec;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

public class KeyBlob {
    private KMSDebug debug = KMSDebug.getInstance();

    private static String className;
    private static final String[] strings;
    static {
        String[] decodedStrings = new String[28];
        int count = unpack("", '\n', 73, decodedStrings, 0);
        unpack("", '\u0006', 47, decodedStrings, count);
        strings = decodedStrings;
        className = strings[7];
    }

    // Splits a packed table into length-prefixed parts and decodes each one into target
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        int packedLength = packed.length();
        int partLength = firstLength;
        int index = -1;
        while (true) {
            String part = packed.substring(++index, index + partLength);
            target[count++] = decode(part, key);
            if ((index += partLength) >= packedLength) {
                return count;
            }
            partLength = packed.charAt(index);
        }
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int position = 0;
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 12;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 35;
                    break;
                case 4:
                    mask = 49;
                    break;
                case 5:
                    mask = 57;
                    break;
                default:
                    mask = 113;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }
    
    BigInteger totalLength;
    BigInteger bodyLength;
    byte[] header = new byte[2];
    byte[] encoded;
    SecretKey secretKey;
    byte[] auxData;
    byte[] payload;    
    String label;
    int kind;
    
    KeyBlob(String label, byte[] auxData, byte[] payload, int kind)
            throws KLMException{
        debug.entry(strings[17], className, strings[16]);
        
        // Initialize header
        header[0] = (byte) 0x10;
        header[1] = (byte) 0x01;

        this.payload = payload;
        this.kind = kind;

        if (auxData == null){
            this.label = label;
        } else {
            this.auxData = auxData;
        }

        byte[] body;

        if (auxData != null) {
            body = new Envelope(payload, kind, 0, null, auxData).getEncoded();
        }else {
            body = new Envelope(payload, kind, 0, null, label).getEncoded();
        }

        encoded = new byte[2 + 2 + body.length];
        totalLength = new BigInteger("" + encoded.length);

        System.arraycopy(header, 0, encoded, 0, header.length);
        System.arraycopy(ByteUtils.toBytes(body.length, 2), 0, encoded, header.length, 2);
        System.arraycopy(body, 0, encoded, header.length + 2, body.length);

        debug.exit(strings[17], className, strings[25]);
    }

    KeyBlob(byte[] buffer, int offset) throws KLMException{
        debug.entry(strings[17], className, strings[8]);

        parse(buffer, offset);

        debug.exit(strings[17], className, strings[3]);
    }

    void parse(byte[] buffer, int offset)throws KLMException {
        int index = offset;

        debug.entry(strings[17], className, strings[27]);

        if (offset < 0 || buffer.length - offset < header.length + 2) {
            debug.exit(strings[17], className, strings[2], strings[11]);
            throw new KLMException(2, 1, strings[13]);
        }

        System.arraycopy(buffer, index, header, 0, header.length);
        index += header.length;

        // Check the key blob header.
        if(header[0] != (byte) 0x10) {
            debug.exit(strings[17], className, strings[2], strings[11]);
            throw new KLMException(2, 1, strings[13]);
        }

        //parse length
        byte[] bodyLengthBytes = new byte[2];
        bodyLengthBytes[0] = buffer[index++];
        bodyLengthBytes[1] = buffer[index++];
        bodyLength = new BigInteger(bodyLengthBytes);

        totalLength = bodyLength.add(new BigInteger(""));

        if (bodyLength.signum() < 0
                || totalLength.compareTo(BigInteger.valueOf(buffer.length - offset)) > 0) {
            debug.exit(strings[17], className, strings[2], strings[11]);
            throw new KLMException(2, 1, strings[13]);
        }

        encoded = new byte[totalLength.intValue()];

        System.arraycopy(buffer, offset, encoded, 0, totalLength.intValue());

        // if body length is greater than zero
        if (bodyLength.intValue() > 0){

            // the key blob body is an envelope
            if (header[1] == (byte) 0x01)
            {
                Envelope CompetEnvelope = new Envelope(buffer, index, bodyLength.intValue());

                payload = CompetEnvelope.getPayload();
                this.label = CompetEnvelope.getLabel();
                this.auxData = CompetEnvelope.getAuxData();
                this.kind = CompetEnvelope.getKind();
            }
            // the key blob body is a raw AES key
            else if (header[1] == (byte) 0x20 && bodyLength.intValue() != 0)
            {
                byte[] keyBytes = new byte[bodyLength.intValue()];
                System.arraycopy(buffer, index, keyBytes, 0, keyBytes.length);
                String keyAlgorithm = strings[5];
                try
                {
                    AESKeySpec AESKeySpec = new AESKeySpec(keyBytes);

                    secretKey  = SecretKeyFactory.getInstance(keyAlgorithm, Crypto.getStaticProviderName()).generateSecret(AESKeySpec);
                    kind = 2;
                }
                catch (NoSuchAlgorithmException ex)
                {
                    debug.exit(strings[17], className, strings[2], strings[19]+ex.getMessage());
                    throw new KLMException(2, 5, ex.getMessage());
                }
                catch (InvalidKeyException ex)
                {
                    debug.exit(strings[17], className, strings[2], strings[14]+ex.getMessage());
                    throw new KLMException(2, 5, ex.getMessage());
                }
                catch (InvalidKeySpecException ex)
                {
                    debug.exit(strings[17], className, strings[2], strings[14]+ex.getMessage());
                    throw new KLMException(2, 5, ex.getMessage());
                }
                catch (NoSuchProviderException ex) {
                    debug.exit(strings[17], className, strings[2], strings[14]+ex.getMessage());
                    throw new KLMException(2, 5, ex.getMessage());
                }

            }
        }
        debug.exit(strings[17], className, strings[2]);
    }
    
    int getKind(){
        debug.entry(strings[6], className, strings[12]);

        debug.exit(strings[17], className, strings[9]);
        return kind;
    }
    
    SecretKey getSecretKey()
    {      debug.entry(strings[17], className, strings[1]);
        debug.exit(strings[17], className, strings[26]);

        return secretKey;
    }
    
    byte[] getPayload(){
        debug.entry(strings[17], className, strings[23]);

        debug.exit(strings[17], className, strings[18]);
        return payload;
    }
    
    String getLabel(){
        debug.entry(strings[17], className, strings[21]);

        debug.exit(strings[17], className, strings[10]);
        return label;
    }
    
    byte[] getAuxData(){
        debug.entry(strings[17], className, strings[24]);

        debug.exit(strings[17], className, strings[20]);
        return auxData;
    }

    int getTotalLength(){
        debug.entry(strings[17], className, strings[15]);
        debug.exit(strings[17], className, strings[22]);

        return totalLength.intValue();
    }
    
    byte[] getEncoded(){
        debug.entry(strings[17], className, strings[0]);
        debug.exit(strings[17], className, strings[4]);

        return encoded;
    }
}
