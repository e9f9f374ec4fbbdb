package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyRecord {
    private KMSDebug debug = KMSDebug.getInstance();

    private static String className;
    private static final String[] strings;
    static {
        String[] decodedStrings = new String[17];
        int count = unpack("", '\t', 125, decodedStrings, 0);
        unpack("", '\u0006', 4, decodedStrings, count);
        strings = decodedStrings;
        className = strings[9];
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
                    mask = 81;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 68;
                    break;
                case 3:
                    mask = 91;
                    break;
                case 4:
                    mask = 100;
                    break;
                case 5:
                    mask = 28;
                    break;
                default:
                    mask = 101;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    BigInteger size;
    KeyBlob keyBlob;
    KeyData keyData;
    byte[] encoded;
    
    KeyRecord(String label, byte[] auxData, byte[] payload, int kind)
            throws KLMException{
        debug.entry(strings[13], className, strings[12]);

        keyBlob = new KeyBlob(label, auxData, payload, kind);
        keyData = new KeyData(label, auxData);
        
        encoded = new byte[keyBlob.getTotalLength() + keyData.getTotalLength()];
        System.arraycopy(keyBlob.getEncoded(), 0, encoded, 0, keyBlob.getTotalLength());
        System.arraycopy(keyData.getEncoded(), 0, encoded, keyBlob.getTotalLength(), keyData.getTotalLength());

        debug.exit(strings[2], className, strings[4]);
    }

    KeyRecord(byte[] buffer, int offset)
            throws KLMException{
        debug.entry(strings[2], className, strings[5]);

        parse(buffer, offset);

        debug.exit(strings[2], className, strings[6]);
    }

    void parse(byte[] buffer, int offset) throws KLMException{
        int index = offset;

        debug.entry(strings[2], className, strings[11]);

        keyBlob = new KeyBlob(buffer, index);
        
        index += keyBlob.getTotalLength();
        
        keyData = new KeyData(buffer, index);
        
        encoded = new byte[keyBlob.getTotalLength() + keyData.getTotalLength()];
        System.arraycopy(keyBlob.getEncoded(), 0, encoded, 0, keyBlob.getTotalLength());
        System.arraycopy(keyData.getEncoded(), 0, encoded, keyBlob.getTotalLength(), keyData.getTotalLength());

        debug.exit(strings[2], className, strings[14]);
    }
    
    KeyBlob getKeyBlob(){
        debug.entry(strings[2], className, strings[3]);
        debug.exit(strings[2], className, strings[7]);

        return keyBlob;
    }
    
    KeyData getKeyData(){
        debug.entry(strings[2], className, strings[15]);
        debug.exit(strings[2], className, strings[1]);

        return keyData;
    }
    
    int getTotalLength(){
        debug.entry(strings[2], className, strings[16]);
        debug.exit(strings[2], className, strings[0]);

        return keyData.getTotalLength() + keyBlob.getTotalLength();
    }
    
    byte[] getEncoded(){
        debug.entry(strings[2], className, strings[10]);
        debug.exit(strings[2], className, strings[8]);

        return encoded;
    }
}
