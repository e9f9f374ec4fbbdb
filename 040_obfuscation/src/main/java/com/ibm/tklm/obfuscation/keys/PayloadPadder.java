/*
 * Hides generated key material inside a 78-byte block of random bytes and reports where it sits.
 * build generates material for each key kind through RandomKeys and passes it through
 * ByteEncoder.mask. It then picks a random start and calls pad to surround the material with
 * random filler. The returned ByteRange carries the block, the start and end positions and the
 * kind. The static initializer decodes the strings used as labels and as the argument to
 * generateSecretKey.
 */
package com.ibm.tklm.obfuscation.keys;

import com.ibm.tklm.obfuscation.model.ByteRange;
import com.ibm.tklm.obfuscation.model.KeyIds;
import com.ibm.tklm.obfuscation.utils.ByteEncoder;
import com.ibm.tklm.obfuscation.utils.RandomKeys;

import java.util.Random;

public class PayloadPadder {

    /**
     * Length of every padded block; build and pad use the literal 78 rather than reading this
     * field.
     */
    public static final int blockSize = 78;
    /**
     * Public and not final, so any code can replace it after class initialization.
     */
    public static String label;
    public static final String defaultLabel;
    public static final String altLabel;
    public static final int KEY_BYTES = 256;
    public static final int IV_BYTES = 12;
    public static final int TAG_BYTES = 16;
    private static final String[] constants;
    static {
        // Decodes two packed string tables: each entry is preceded by its length.
        String[] arrays = new String[4];
        int x = 0;

        String n = "";
        int n5 = "".length();
        // Length of the first entry; each later entry's length is read from the character just
        // after the previous entry.
        char ch1 = '\u0014';
        int j = -1;
        boolean secondPart = false;
        char[] chars;
        while (true) {
            ++j;
            // j is stepped past the length character before the next ch1 characters are taken as
            // one entry.
            chars = n.substring(j, j + ch1).toCharArray();

            for (int k = 0; chars.length > k; k++) {

                char ch = chars[k];
                char ch2;

                // Each character of the entry is XORed with one of seven fixed values, chosen by
                // its position modulo 7.
                switch (k % 7) {

                    case 0:

                        ch2 = (char) ('o' ^ ch);

                        break;

                    case 1:

                        ch2 = (char) ('\u0014' ^ ch);

                        break;

                    case 2:

                        ch2 = (char) ('j' ^ ch);

                        break;

                    case 3:

                        ch2 = (char) ('u' ^ ch);

                        break;

                    case 4:

                        ch2 = (char) ('\'' ^ ch);

                        break;

                    case 5:

                        ch2 = (char) ('D' ^ ch);

                        break;

                    default:

                        ch2 = (char) ('\t' ^ ch);

                        break;
                }
                chars[k] = ch2;
            }

            arrays[x++] = new String(chars).intern();
            j += ch1;
            if (j < n5) {
                ch1 = n.charAt(j);
                continue;
            }

            // After the first table ends, the loop restarts once on a second table whose first
            // entry has length 3; the end of that table ends decoding, filling the four-slot
            // array.
            if (secondPart) {
                break;
            }

            secondPart = true;
            n = "";
            n5 = "".length();
            ch1 = '\003';
            j = -1;
        }
        constants = arrays;
        String[] arrays2 = constants;
        // Index 2 becomes defaultLabel, index 0 altLabel and index 1 label; index 3 stays in
        // constants for build's K1 branch.
        defaultLabel = arrays2[2];
        altLabel = arrays2[0];

        instance = null;
        label = constants[1];

    }

    private static PayloadPadder instance = null;

    private PayloadPadder() {
    }

    public static PayloadPadder getInstance() {

        if (instance == null) {
            instance = new PayloadPadder();
        }

        return instance;
    }

    // The supplied bytes are not used; each kind generates its own key material.
    public ByteRange build(KeyIds kind, byte[] payload) throws Exception {
        ByteRange padding = new ByteRange();

        int startIdx = -1;
        int endIdx = -1;

        byte[] keyBytes = null;

        // K2 draws 12 random bytes; the material for the other kinds comes from RandomKeys, with
        // its size set there.
        if (kind == KeyIds.K1) {
            keyBytes = RandomKeys.generateSecretKey(constants[3], 256);

            ByteEncoder.mask(keyBytes);
        } else if (kind == KeyIds.K2) {
            keyBytes = RandomKeys.randomBytes(12);

            ByteEncoder.mask(keyBytes);
        } else if (kind == KeyIds.K3) {
            keyBytes = RandomKeys.randomLengthBytes();

            ByteEncoder.mask(keyBytes);
        } else if (kind == KeyIds.K4) {
            keyBytes = RandomKeys.randomSizedBytes();

            ByteEncoder.mask(keyBytes);
        }

        // The start is a 1-based position drawn by randomBetween from 1 to 78 minus the material
        // length, and the end is inclusive. For example, 12 bytes with start 5 give end 16.
        startIdx = RandomKeys.randomBetween(1, 78 - keyBytes.length);
        endIdx = startIdx + keyBytes.length - 1;

        byte[] padded = pad(keyBytes, startIdx, endIdx);

        padding.setData(padded);
        padding.setStart(startIdx);
        padding.setEnd(endIdx);

        padding.setKeyId(kind);

        return padding;
    }

    // Places the content after (offset - 1) random bytes and fills the rest of the 78-byte block with random bytes.
    private static byte[] pad(byte[] content, int offset, int endOffset) throws Exception {

        // Any byte not written below stays zero.
        byte[] result = new byte[78];

        Random rnd = new Random();

        byte[] head = null;

        if (offset > 0) {
            // Writing offset - 1 random head bytes puts the content at array index offset - 1,
            // matching build's 1-based start. For example, start 5 gives 4 head bytes and the key
            // at indices 4 to 15.
            head = new byte[offset - 1];
            rnd.nextBytes(head);

            byte[] combined = new byte[head.length + content.length];

            System.arraycopy(head, 0, combined, 0, head.length);

            System.arraycopy(content, 0, combined, head.length, content.length);

            // The rest becomes random tail: a 16-byte combined array gets 62 tail bytes, filling
            // 78.
            if (combined.length < 78) {
                byte[] tail = new byte[78 - combined.length];

                rnd.nextBytes(tail);

                System.arraycopy(combined, 0, result, 0, combined.length);

                System.arraycopy(tail, 0, result, combined.length, tail.length);
            }

        }

        return result;
    }
}
