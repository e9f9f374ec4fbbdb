package com.ibm.tklm.obfuscation.keys;

import com.ibm.tklm.obfuscation.model.Block;
import com.ibm.tklm.obfuscation.model.BlockType;
import com.ibm.tklm.obfuscation.model.KeyIds;
import com.ibm.tklm.obfuscation.utils.ByteEncoder;
import com.ibm.tklm.obfuscation.utils.RandomKeys;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class KeyMessages {

    private String primaryTag;
    private String secondaryTag;
    private static final String[] labels;
    static {
        // Decodes the packed string table: each entry is preceded by its length.
        String[] arrays = new String[2];
        int x = 0;

        String n = "";
        int n5 = "".length();
        char ch1 = '\u0006';
        int j = -1;
        char[] chars;
        while (true) {
            ++j;
            chars = n.substring(j, j + ch1).toCharArray();

            for (int k = 0; chars.length > k; k++) {

                char ch = chars[k];
                char ch2;

                switch (k % 7) {

                    case 0:

                        ch2 = (char) ('\u0006' ^ ch);

                        break;

                    case 1:

                        ch2 = (char) ('R' ^ ch);

                        break;

                    case 2:

                        ch2 = (char) ('p' ^ ch);

                        break;

                    case 3:

                        ch2 = (char) ('5' ^ ch);

                        break;

                    case 4:

                        ch2 = (char) ('\u0006' ^ ch);

                        break;

                    case 5:

                        ch2 = (char) ('l' ^ ch);

                        break;

                    default:

                        ch2 = (char) ('p' ^ ch);

                        break;
                }
                chars[k] = ch2;
            }

            arrays[x++] = new String(chars).intern();
            j += ch1;
            if (j >= n5) {
                break;
            }
            ch1 = n.charAt(j);
        }

        labels = arrays;
    }

    private static KeyMessages instance = null;

    private int firstLength;
    private int secondLength;
    private int thirdValue;
    private int fourthValue;

    private int bufferSize;

    private int headerSize;

    private int copySize;

    private KeyMessages() {
        this.primaryTag = labels[0];
        this.secondaryTag = labels[1];

        this.firstLength = 193;
        this.secondLength = 320;
        this.thirdValue = 321;
        this.fourthValue = 400;

        this.bufferSize = 24;

        this.headerSize = 16;

        this.copySize = 10;

    }

    public static KeyMessages getInstance() {

        if (instance == null) {
            instance = new KeyMessages();
        }

        return instance;
    }

    public Block wrap(boolean includeLengths, KeyIds labelType, byte[] payload) throws Exception {

        Block result = new Block(BlockType.H1);

        if (payload == null) {
            payload = RandomKeys.getPrefixedRandomBytes(labelType);
        }

        String s = null;

        if (includeLengths) {
            s = this.primaryTag;
        } else {
            s = this.secondaryTag;
        }

        byte[] startBytes = ByteEncoder.toBytes(this.firstLength);
        byte[] endBytes = ByteEncoder.toBytes(this.secondLength);

        ByteBuffer buffer = ByteBuffer.allocate(this.bufferSize);

        buffer.put(payload);
        buffer.put(s.getBytes());

        buffer.put(startBytes);

        buffer.put(endBytes);

        result.setData(buffer.array());

        return result;
    }

    public Block buildHeader(int sourceLen, int destLen) {

        Block result = new Block(BlockType.H2);

        ByteBuffer buffer = ByteBuffer.allocate(this.headerSize);

        byte[] sourcePart = ByteEncoder.toBytes(sourceLen);
        byte[] destPart = ByteEncoder.toBytes(destLen);
        byte[] tail1 = ByteEncoder.toBytes(this.thirdValue);
        byte[] tail2 = ByteEncoder.toBytes(this.fourthValue);

        buffer.put(sourcePart);
        buffer.put(destPart);

        buffer.put(tail1);
        buffer.put(tail2);

        result.setData(buffer.array());

        return result;
    }

    public Block deriveTag(Block prevBlock) throws Exception {
        byte[] tag = null;

        if (prevBlock.getType() == BlockType.H1) {
            tag = Arrays.copyOfRange(prevBlock.getData(), 0, this.copySize);
        }

        Block result = new Block(BlockType.H3);

        ByteBuffer buffer = ByteBuffer.allocate(this.copySize);

        buffer.put(tag);

        result.setData(buffer.array());

        return result;
    }
}
