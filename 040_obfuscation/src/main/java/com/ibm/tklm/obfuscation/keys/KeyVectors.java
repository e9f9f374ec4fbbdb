/*
 * Builds and parses key envelopes, each pairing a randomly padded key range from PayloadPadder
 * with blocks from KeyMessages. buildVectors makes five envelopes in a fixed order (K1, K2, K3,
 * then K4 twice). Each gets an H1 wrap block and an H2 header that records where the key sits
 * inside its 78-byte range. The envelopes are then linked in a ring: each gets an H3 tag copied
 * from the next envelope's H1 block. parseVector reads back that byte layout: 24 bytes of H1, 16
 * of H2, 10 of H3 and the 78-byte payload, 128 bytes in all.
 */
package com.ibm.tklm.obfuscation.keys;

import com.ibm.tklm.obfuscation.model.Block;
import com.ibm.tklm.obfuscation.model.BlockType;
import com.ibm.tklm.obfuscation.model.ByteRange;
import com.ibm.tklm.obfuscation.model.Envelope;
import com.ibm.tklm.obfuscation.model.KeyIds;
import com.ibm.tklm.obfuscation.utils.ByteEncoder;
import com.ibm.tklm.obfuscation.utils.RandomKeys;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class KeyVectors {

    private static KeyVectors instance = null;
    /**
     * Shared codec and padder, fetched in the static initializer after the error message is
     * decoded; every envelope builder goes through them.
     */
    private static KeyMessages keyCodec;
    private static PayloadPadder padder;
    /**
     * Message for the exception thrown by buildVectors, set by the static block below.
     */
    private static final String errorMessage;
    static {
        String n = "";
        char[] temp;
        int charCount;
        char[] chars;
        int k;
        // Each character is XORed in the chars array with one of seven fixed values, chosen by its
        // position modulo 7.
        for (k = (chars = n.toCharArray()).length, charCount = 0; k > charCount; charCount++) {
            temp = chars;
            int index = charCount;

            char ch = temp[index];
            char ch2;

            switch (charCount % 7) {

                case 0:

                    ch2 = (char) ('\031' ^ ch);

                    break;

                case 1:

                    ch2 = (char) ('N' ^ ch);

                    break;

                case 2:

                    ch2 = (char) ('H' ^ ch);

                    break;

                case 3:

                    ch2 = (char) ('\025' ^ ch);

                    break;

                case 4:

                    ch2 = (char) ('[' ^ ch);

                    break;

                case 5:

                    ch2 = (char) ('9' ^ ch);

                    break;

                default:

                    ch2 = (char) ('B' ^ ch);

                    break;
            }
            temp[index] = ch2;
        }

        errorMessage = new String(chars).intern();
        instance = null;
        // Both collaborators are singletons, so this class shares their instances with every other
        // caller of their getInstance methods.
        keyCodec = KeyMessages.getInstance();
        padder = PayloadPadder.getInstance();

    }

    private KeyVectors() {
    }

    /**
     * Lazily creates the single instance; all other methods are static, so the instance holds no
     * state of its own.
     */
    public static KeyVectors getInstance() {

        if (instance == null) {
            instance = new KeyVectors();
        }

        return instance;
    }

    public static List<Envelope> buildVectors() throws Exception {

        List<Envelope> result = new LinkedList<>();

        try {

            Envelope step1 = buildKeyOneWrapped();

            result.add(step1);

            Envelope step2 = buildKeyTwoWrapped();

            result.add(step2);

            // The third envelope is given bytes obtained through RandomKeys.copyRange from the
            // first envelope's range, so step1 must be built before step3.
            byte[] range = RandomKeys.copyRange(step1.getRange());

            Envelope step3 = buildKeyThree(range);

            result.add(step3);

            Envelope step4 = buildKeyFour();

            result.add(step4);

            // K4 is built twice, giving two independent K4 envelopes; findShare later returns the
            // range of the second one.
            Envelope step5 = buildKeyFour();

            result.add(step5);

            // Each entry gets a tag derived from the first block of the next one, wrapping around.
            for (int i = 0; i < 5; i++) {
                // With five entries, i = 4 gives nextIndex 0, so the last envelope links back to
                // the first; linking waits until all five exist because each needs its successor's
                // H1 block.
                int nextIndex = (i + 1) % 5;

                chainEntries(result.get(i), result.get(nextIndex));
            }
        } catch (Exception ex) {

            // Any failure is printed and replaced by a new Exception carrying only the decoded
            // message, so callers do not receive the original exception as its cause.
            ex.printStackTrace();

            throw new Exception(errorMessage);
        }

        return result;
    }

    /**
     * Builds a K1 envelope: padded range, then an H1 wrap block with the primary tag and fresh
     * random bytes, then an H2 header holding the range's start and end.
     */
    private static Envelope buildKeyOne() throws Exception {
        Envelope result = new Envelope();

        ByteRange rawKey = padder.build(KeyIds.K1, null);

        result.setRange(rawKey);

        Block firstBlock = keyCodec.wrap(true, KeyIds.K1, null);

        result.addBlock(firstBlock);

        Block secondBlock = keyCodec.buildHeader(rawKey.getStart(), rawKey.getEnd());

        result.addBlock(secondBlock);

        return result;
    }

    /**
     * Same steps as buildKeyOne, for K2.
     */
    private static Envelope buildKeyTwo() throws Exception {
        Envelope result = new Envelope();

        ByteRange rawKey = padder.build(KeyIds.K2, null);

        result.setRange(rawKey);

        Block firstBlock = keyCodec.wrap(true, KeyIds.K2, null);

        result.addBlock(firstBlock);

        Block secondBlock = keyCodec.buildHeader(rawKey.getStart(), rawKey.getEnd());

        result.addBlock(secondBlock);

        return result;
    }

    /**
     * The range argument goes to padder.build, which generates its own K3 material; the H1 block
     * still gets fresh random bytes.
     */
    private static Envelope buildKeyThree(byte[] range) throws Exception {
        Envelope result = new Envelope();

        ByteRange rawKey = padder.build(KeyIds.K3, range);

        result.setRange(rawKey);

        Block firstBlock = keyCodec.wrap(true, KeyIds.K3, null);

        result.addBlock(firstBlock);

        Block secondBlock = keyCodec.buildHeader(rawKey.getStart(), rawKey.getEnd());

        result.addBlock(secondBlock);

        return result;
    }

    private static Envelope buildKeyFour() throws Exception {
        Envelope result = new Envelope();

        ByteRange rawKey = padder.build(KeyIds.K4, null);

        result.setRange(rawKey);

        // false selects the secondary tag in KeyMessages.wrap; among these builders only K4 uses
        // it.
        Block firstBlock = keyCodec.wrap(false, KeyIds.K4, null);

        result.addBlock(firstBlock);

        Block secondBlock = keyCodec.buildHeader(rawKey.getStart(), rawKey.getEnd());

        result.addBlock(secondBlock);

        return result;
    }

    private static void chainEntries(Envelope source, Envelope target) throws Exception {

        // Block 0 of the target is the H1 wrap block added first by the builders; deriveTag copies
        // its first 10 bytes only when the block is H1.
        Block envelopeBlock = (Block) target.getBlocks().get(0);

        Block link = keyCodec.deriveTag(envelopeBlock);

        // The link becomes the source's third block, after H1 and H2, which is the order
        // parseVector reads.
        source.addBlock(link);
    }

    public static ByteRange findShare(List<Envelope> collection, KeyIds target) {
        ByteRange chosen = null;

        for (Envelope item : collection) {

            // The loop does not stop at a match, so the last matching envelope wins; on the
            // buildVectors list K4 yields the fifth envelope's range. Returns null when nothing
            // matches.
            if (item.getRange().getKeyId() == target) {
                chosen = item.getRange();
            }
        }

        return chosen;
    }

    public static Envelope parseVector(byte[] rawEnvelope) throws Exception {
        Envelope result = new Envelope();

        // Arrays.copyOfRange zero-fills past the end of the input and throws if a slice starts
        // beyond it, so input under 50 bytes throws and input of 50 to 127 bytes gets a
        // zero-filled payload tail.
        byte[] headerBytes = Arrays.copyOfRange(rawEnvelope, 0, 24);

        Block headerBlock = new Block(BlockType.H1);

        headerBlock.setData(headerBytes);

        result.addBlock(headerBlock);

        byte[] metaBytes = Arrays.copyOfRange(rawEnvelope, 24, 24 + 16);

        Block metaBlock = new Block(BlockType.H2);

        metaBlock.setData(metaBytes);

        result.addBlock(metaBlock);

        // The first two 4-byte slices of H2 are the start and end written by buildHeader; the last
        // eight bytes (321 and 400 when built by KeyMessages) are not read back.
        byte[] lengthPart = Arrays.copyOfRange(metaBytes, 0, 4);
        int startIdx = ByteEncoder.toInt(lengthPart);

        byte[] endPart = Arrays.copyOfRange(metaBytes, 4, 8);
        int endIdx = ByteEncoder.toInt(endPart);

        byte[] tagBytes = Arrays.copyOfRange(rawEnvelope, 24 + 16, 24 + 16 + 10);

        Block linkBlock = new Block(BlockType.H3);

        linkBlock.setData(tagBytes);

        result.addBlock(linkBlock);

        // Offsets 50 to 128 span 78 bytes, the length of a padded block from PayloadPadder.
        byte[] payloadBytes = Arrays.copyOfRange(rawEnvelope, 24 + 16 + 10, 128);

        ByteRange payload = new ByteRange();

        payload.setKeyId(headerBlock.getKeyId());
        payload.setData(payloadBytes);

        payload.setStart(startIdx);
        payload.setEnd(endIdx);

        result.setRange(payload);

        return result;
    }

    /**
     * The K2 builder that buildVectors calls, with the same steps as buildKeyTwo.
     */
    private static Envelope buildKeyTwoWrapped() throws Exception {
        Envelope result = new Envelope();

        ByteRange rawKey = padder.build(KeyIds.K2, null);

        result.setRange(rawKey);

        Block firstBlock = keyCodec.wrap(true, KeyIds.K2, null);

        result.addBlock(firstBlock);

        Block secondBlock = keyCodec.buildHeader(rawKey.getStart(), rawKey.getEnd());

        result.addBlock(secondBlock);

        return result;
    }

    /**
     * The K1 builder that buildVectors calls, with the same steps as buildKeyOne.
     */
    private static Envelope buildKeyOneWrapped() throws Exception {
        Envelope result = new Envelope();

        ByteRange rawKey = padder.build(KeyIds.K1, null);

        result.setRange(rawKey);

        Block firstBlock = keyCodec.wrap(true, KeyIds.K1, null);

        result.addBlock(firstBlock);

        Block secondBlock = keyCodec.buildHeader(rawKey.getStart(), rawKey.getEnd());

        result.addBlock(secondBlock);

        return result;
    }
}
