/*
 * Builds and reads one encrypted record that wraps other records: a 4-byte base record header,
 * then an initialization vector, the encrypted body and an authentication tag. On the sending
 * side, the first constructor takes cipher settings from a CryptoKey and appendPart collects
 * encoded records into a buffer. encode then turns that buffer into plain text, encrypts it with a
 * fresh random IV, computes the tag and writes the parts in order. On the receiving side, the
 * parsing constructors read the same settings, slice IV, body and tag out of the buffer using the
 * length read by the base class, then decrypt and check the tag before returning. Two modes are
 * handled: a block mode that appends its own padding, and a mode that passes the serialized
 * EkmHeader plus the base header as additional authenticated data, paired with a variant that
 * skips the separate tag.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class EncryptedRecord extends BaseRecord {

  public static final boolean traceEnabled = true;

  public static final boolean verifyEnabled = true;

  private static final byte formatVersion = 1;

  private static final String className4;

  /**
   * One SecureRandom shared by all instances; IV generation locks on it.
   */
  private static final Random random;

  /**
   * Holds the mode code from the CryptoKey; encrypt, decrypt and encode act only on the two codes
   * they test for.
   */
  private int mode; // Encryption mode

  /**
   * After readHeader this holds the key bytes with any suffix removed; the constructors clone the
   * caller's array first, so the split leaves the caller's array unchanged.
   */
  private byte[] payload; // Key for the body cipher

  /**
   * Selects how the tag is made; computeTag and verifyTag accept only two codes and reject the
   * rest.
   */
  private int variant; // Authentication variant

  private byte[] key; // Key for the authentication tag

  private byte[] suffix; // Optional suffix split off the body key

  private int ivLength; // Initialization vector length

  private int bodyLength; // Length of encrypted body

  private int tagLength; // Authentication tag length

  private byte[] iv; // Initialization vector

  private byte[] cipherText; // Encrypted package

  private byte[] authTag; // Authentication tag

  /**
   * Set by encrypt to a value from 1 to blockSize; on decrypt it is the last decrypted byte, read
   * as unsigned.
   */
  private byte paddingLength; // Length of padding

  private int blockSize; // crypto block size, bytes.

  private byte[] plainText; // Before encryption, after decode

  /**
   * Created by the first appendPart call; encode reads it, so at least one appendPart must come
   * before encode.
   */
  private ByteArrayOutputStream buffer; // Sink to create plainText

  private DataOutputStream output; // Sink to add parts, append method

  private ClientConfig cipher; // Configuration

  /**
   * Serialized into the additional authenticated data of the aad mode, both when encrypting and
   * when decrypting.
   */
  private EkmHeader header;

  private KMSDebug debug2 = KMSDebug.getInstance();

  private static final String[] strings;

  // Decode the packed string table
  static {
    // Builds the string table used for resource keys and trace text in two passes: each chunk's
    // length comes from the character just before it, the first from the initial chunkLength. Each
    // character is XORed with the pass key combined with one of seven rotating masks, and the
    // second pass switches to another packed input and key.
    String[] decoded = new String[46];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = '\n';
    int key = 29;
    boolean lastPart = false;
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
        case 0:
          mask = 99;
          break;
        case 1:
          mask = 61;
          break;
        case 2:
          mask = 96;
          break;
        case 3:
          mask = 34;
          break;
        case 4:
          mask = 15;
          break;
        case 5:
          mask = 36;
          break;
        default:
          mask = 70;
          break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0015';
      key = 67;
      lastPart = true;
      pos = -1;
    }
    strings = decoded;
    className4 = EncryptedRecord.class.getName();
    random = new SecureRandom();
  }

  /**
   * Sending-side constructor: sets flags to 1, the same value parseBody requires of a received
   * record, and loads the cipher settings; no body is parsed, so the body comes from appendPart.
   */
  public EncryptedRecord(ClientConfig cipher, CryptoKey cKey, byte[] ipBuffer, byte[] ipKey, EkmHeader header)
      throws Exception {
    this.flags = 1;
    this.payload = (byte[]) ipBuffer.clone();
    this.key = (byte[]) ipKey.clone();
    this.cipher = cipher;
    this.header = header;
    readHeader(cKey);
  }

  /**
   * Parses a record that starts at the first byte of recordBuffer.
   */
  public EncryptedRecord(ClientConfig cipher, byte[] recordBuffer, CryptoKey cKey, byte[] ipBuffer, byte[] ipKey,
      EkmHeader header) throws Exception {
    this(cipher, recordBuffer, 0L, cKey, ipBuffer, ipKey, header);
  }

  public EncryptedRecord(ClientConfig cipher, byte[] recordBuffer, long startAt, CryptoKey cKey, byte[] ipBuffer,
      byte[] ipKey, EkmHeader header) throws Exception {
    super(recordBuffer, startAt);
    this.payload = (byte[]) ipBuffer.clone();
    this.key = (byte[]) ipKey.clone();
    this.cipher = cipher;
    this.header = header;
    readHeader(cKey);
    // The base class has already read the record header at startAt; parsing resumes 4 bytes later,
    // past that header, because the IV follows it directly.
    parseBody(recordBuffer, startAt + 4);
  }

  /**
   * Copies mode, block size, IV length, tag length and variant from the key and splits off any
   * suffix; it must run before parseBody or encode, because both size their arrays from these
   * values.
   */
  private void readHeader(CryptoKey cKey) throws Exception {
    String secName = strings[18];
    try {
      this.mode = cKey.getMode();
      this.blockSize = cKey.getBlockSize();
      if (cKey.getSuffixLength() > 0) {
        if ((this.payload != null) && (this.payload.length >= 4)) {
          byte[] ipEWK = this.payload;

          // Split the trailing suffix off the key bytes

          this.suffix = new byte[cKey.getSuffixLength()];
          // Example: a 36-byte key buffer with a 4-byte suffix yields a suffix of bytes 32 to 35
          // and a 32-byte payload.
          System.arraycopy(ipEWK, (ipEWK.length - this.suffix.length), this.suffix, 0, this.suffix.length);
          this.payload = new byte[ipEWK.length - this.suffix.length];
          System.arraycopy(ipEWK, 0, this.payload, 0, this.payload.length);

        } else {
          // Raised when the key calls for a suffix but the key buffer is missing or shorter than 4
          // bytes.
          throw new EkmException(resources.getFormattedString(strings[11],
              new Object[] { strings[4], strings[19] }), className4, secName,
              (byte) 126);
        }
      }

      this.ivLength = cKey.getIvLength();
      this.variant = cKey.getVariant();
      this.tagLength = cKey.getTagLength();

    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Reads IV, body and tag in that order, then decrypts and verifies; the body gets whatever the
   * record length leaves after the base header, IV and tag.
   */
  private void parseBody(byte[] recordBuffer, long startAt) throws Exception {
    String secName = strings[35];
    try {
      if (this.flags != 1) {
        throw new EkmException(resources.getFormattedString(strings[11],
            new Object[] { strings[7], strings[17] }), className4, secName, (byte) 127);
      }
      // Mode, key and variant must all have been set by readHeader before any byte is read.
      if ((this.mode == 0) || (this.payload == null) || (this.variant == 0)) {
        throw new EkmException(resources.getFormattedString(strings[11], new Object[] { strings[7],
                strings[36] }), className4, secName, (byte) 126);
      }

      ByteArrayInputStream byteIn = new ByteArrayInputStream(recordBuffer);
      DataInputStream dataIn = new DataInputStream(byteIn);

      // A short skip means the buffer ends before startAt.
      if (dataIn.skip(startAt) != startAt) {
        throw new EkmException(resources.getString(strings[34]), className4, secName, (byte) 80);
      }

      this.iv = new byte[ivLength];
      if (dataIn.read(this.iv, 0, this.iv.length) < this.iv.length) {
        throw new EkmException(resources.getString(strings[38]), className4, secName,
            (byte) 80);
      }

      debug2.trace(strings[43], className4, strings[7],
          strings[28] + ivLength + strings[41] + length + strings[32] + bodyLength);

      // Example: a record length of 64 with a 16-byte IV and a 16-byte tag leaves a 28-byte body,
      // 64 - 4 - 16 - 16.
      bodyLength = (length - 4 - ivLength - tagLength);
      this.cipherText = new byte[bodyLength];
      // Reading from an in-memory buffer returns fewer bytes only when the buffer runs out, so a
      // short count marks a truncated record.
      if (dataIn.read(this.cipherText, 0, this.cipherText.length) < bodyLength) {
        throw new EkmException(resources.getString(strings[38]), className4, secName,
            (byte) 80);
      }

      this.authTag = new byte[tagLength];
      if (dataIn.read(this.authTag, 0, tagLength) < tagLength) {
        throw new EkmException(resources.getString(strings[38]), className4, secName,
            (byte) 80);
      }
      // Decryption has to come before the tag check, because the keyed tag is computed over the
      // decrypted plain text.
      decrypt(); // decrypt the data body
      if (!verifyTag()) {
        throw new EkmException(resources.getString(strings[8]), className4, secName, (byte) 118);
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Appends the encoded form of rec to the body; parts accumulate in call order and become the
   * plain text when encode runs.
   */
  public void appendPart(BaseRecord rec) throws Exception {
    try {
      if (this.buffer == null) {
        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);
      }
    } catch (Exception e) {
      throw e;
    }
    output.write(rec.encode());
  }

  public byte[] getPlainText() throws Exception {
    return plainText;
  }

  /**
   * Encrypts plainText with a fresh random IV under one of the two modes; encode sets plainText
   * and length before calling this.
   */
  private void encrypt() throws Exception {
    try {
      byte[] ipEK;

      // Block mode with explicit padding
      if (this.mode == -2147418100) {
        // Padding runs from 1 to blockSize bytes: with a 16-byte block, a 20-byte text gets 16 - 4
        // = 12 bytes, and a 32-byte text gets a full 16.
        this.paddingLength = (byte) (this.blockSize - this.plainText.length % this.blockSize);
        if (this.paddingLength == 0) {
          ipEK = new byte[this.blockSize];
        } else {
          ipEK = new byte[this.paddingLength & 0xFF];
        }
        // Padding bytes count up from 1 and the last byte holds the number of bytes before it; 12
        // bytes of padding read 1 to 11 and then 11, which decrypt reads back to strip all 12.
        for (int i = 0; i < (ipEK.length - 1); ++i) {
          ipEK[i] = (byte) (i + 1);
        }
        ipEK[ipEK.length - 1] = (byte) (ipEK.length - 1);

        byte[] combined = new byte[this.plainText.length + ipEK.length];
        System.arraycopy(this.plainText, 0, combined, 0, this.plainText.length);
        System.arraycopy(ipEK, 0, combined, this.plainText.length, ipEK.length);
        this.iv = new byte[ivLength];
        // The shared generator is locked so that instances fill their IVs one at a time.
        synchronized (random) {
          random.nextBytes(this.iv);
        }

        debug2.trace(strings[10], className4, strings[9],
            strings[2] + this.payload.length);
        // Only the padded text is encrypted; this mode passes no aad.
        this.cipherText = cipher.encrypt(EkmRecord.describeCode(mode), this.payload, combined, this.iv, null);
      } else if (this.mode == -2147418092) {

        // Fill in header before encrypting to build
        // the aad field.

        ByteArrayOutputStream aadStream = new ByteArrayOutputStream();
        DataOutputStream aadOutput = new DataOutputStream(aadStream);
        // The total length is set from this.length before serializing, so the aad reflects the
        // final record size; encode sets this.length beforehand.
        this.header.setTotalLength(28 + this.length);
        aadOutput.write(this.header.serialize());
        aadOutput.write(super.encode());
        byte[] ipAad = aadStream.toByteArray();

        this.iv = new byte[ivLength];
        synchronized (random) {
          random.nextBytes(this.iv);
        }
        this.cipherText = cipher.encrypt(EkmRecord.describeCode(mode), this.payload, this.plainText, this.iv,
            ipAad);

        // The tag bytes are left zeroed for this mode.

        this.authTag = new byte[tagLength];
      } else {
        // Any other mode code is rejected and nothing is encrypted.
        throw new EkmException(resources.getFormattedString(strings[11],
            new Object[] { strings[25], strings[37] + mode }), className4, strings[25],
            (byte) 126);
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Reverses encrypt: the padded mode strips padding using its last byte, and the aad mode
   * rebuilds the aad from the header and the base header. The aad mode is accepted only together
   * with the variant that has no separate tag.
   */
  private void decrypt() throws Exception {
    try {
      if (this.mode == -2147418100) {
        byte[] ipEK = cipher.decrypt(EkmRecord.describeCode(mode), this.payload, this.cipherText, this.iv,
            null);

        this.paddingLength = (ipEK.length > 0) ? ipEK[ipEK.length - 1] : (byte) 0;
        // Example: 32 decrypted bytes ending in 11 give 32 - 1 - 11 = 20 bytes of text; the mask
        // makes the byte count 0 to 255.
        int textLength = ipEK.length - 1 - (paddingLength & 0xFF);
        if (textLength < 0) {
          // Malformed padding is reported through the tag check below.
          textLength = 0;
        }
        this.plainText = new byte[textLength];
        System.arraycopy(ipEK, 0, this.plainText, 0, this.plainText.length);
      } else if ((this.mode == -2147418092) && (this.variant == -268238847)) {
        ByteArrayOutputStream aadStream = new ByteArrayOutputStream();
        DataOutputStream aadOutput = new DataOutputStream(aadStream);
        aadOutput.write(this.header.serialize());
        aadOutput.write(super.encode());
        byte[] ipAad = aadStream.toByteArray();
        this.plainText = cipher.decrypt(EkmRecord.describeCode(mode),
            this.payload, this.cipherText, this.iv, ipAad);
      } else {
        throw new EkmException(resources.getFormattedString(strings[11],
            new Object[] { strings[39], strings[27] + mode }), className4, strings[5], (byte) 126);
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Produces the tag for encode; for the aad variant it returns at once, leaving in place the
   * zeroed tag that encrypt allocated.
   */
  private void computeTag() throws Exception {
    String secName = strings[6];
    try {
      byte[] ipBuffer;

      if (this.variant == -268238847) {
        // The header goes into the aad during encryption instead.

        return;
      }

      if (this.variant == -2147287026) {
        // mac is computed over the plain text of the body.
        ipBuffer = cipher.computeTag(EkmRecord.describeCode(variant), this.key, this.plainText, 0,
            this.plainText.length);
        // A longer result is cut to tagLength, so a 32-byte MAC with a 16-byte tag keeps its first
        // 16 bytes; a shorter result is an error.
        if (ipBuffer.length == tagLength) {
          this.authTag = ipBuffer;
        } else if (ipBuffer.length >= tagLength) {
          this.authTag = new byte[tagLength];
          System.arraycopy(ipBuffer, 0, this.authTag, 0, tagLength);
        } else {
          throw new EkmException(resources.getFormattedString(strings[11],
              new Object[] { strings[40], strings[14] + tagLength + strings[44] + ipBuffer.length }),
              className4, secName, (byte) 127);
        }
      } else {
        throw new EkmException(resources.getFormattedString(strings[11],
            new Object[] { strings[40], strings[24] + variant }), className4, secName,
            (byte) 127);
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Recomputes the keyed tag from the decrypted plain text and compares its first tagLength bytes
   * with the received tag.
   */
  private boolean verifyTag() throws Exception {
    String secName = strings[31];
    try {
      byte[] ipCld;
      boolean isValid = true;

      if (this.variant == -2147287026) {
        // mac is computed over the plain text of the body.

        ipCld = cipher.computeTag(EkmRecord.describeCode(variant), this.key, this.plainText, 0,
            this.plainText.length);
        // A computed tag shorter than tagLength cannot be compared, so it raises an error instead
        // of returning false.
        if (ipCld.length < tagLength) {
          throw new EkmException(
              resources.getFormattedString(strings[0], new Object[] { strings[3], strings[1] + tagLength
                  + strings[45] + ipCld.length }),
              className4, secName, (byte) 127);
        }

        // A received tag of the wrong size counts as a mismatch.
        if (tagLength != this.authTag.length) {
          debug2.trace(strings[26], className4, secName, strings[15]);
          return false;
        }

        // MessageDigest.isEqual compares the arrays in full rather than stopping at the first
        // differing byte.
        isValid = MessageDigest.isEqual(Arrays.copyOf(ipCld, tagLength), this.authTag);
        debug2.trace(strings[10], className4, secName, strings[22]);
        return isValid;
      } else if (this.variant == -268238847) {
        // No separate tag check for this variant.

        return true;
      } else {
        throw new EkmException(resources.getFormattedString(strings[11],
            new Object[] { strings[31], strings[21] + variant }), className4, secName,
            (byte) 126);
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Turns the appended parts into the finished record: sets plainText and length, encrypts,
   * computes the tag, then writes the base header, IV, body and tag, in the order parseBody reads
   * them back.
   */
  @Override
  public byte[] encode() throws Exception {
    String secName = strings[20];
    try {
      this.plainText = buffer.toByteArray();
      short paddedLength = 0;
      if (this.mode == -2147418100) {
        // Uses the same padding size that encrypt computes, so length counts the padded body.
        paddedLength = (short) (this.blockSize - this.plainText.length % this.blockSize);
        if (paddedLength == 0) {
          paddedLength = (short) this.blockSize;
        }

        this.length = (short) (this.plainText.length + 4 + this.ivLength + this.tagLength + paddedLength);
      } else if (this.mode == -2147418092) {
        // No padding is added in the aad mode, so length counts the body at the plain text's size.
        this.length = (short) (4 + this.ivLength + this.plainText.length + this.tagLength);
      }

      // encrypt must run before computeTag: encrypt allocates the zeroed tag for the aad mode,
      // while for the MAC variant computeTag replaces authTag with the truncated MAC.
      encrypt();
      computeTag();

      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(byteOut);

      // Write the header from the abstract class

      byte[] ipEWK = super.encode();
      dataOut.write(ipEWK);

      // Each part is checked before it is written, so a missing part raises an error and the
      // partly written output is discarded.
      if (this.iv == null) {
        throw new EkmException(resources.getFormattedString(strings[11],
            new Object[] { strings[12], strings[13] }), className4, secName,
            (byte) 127);
      }
      dataOut.write(this.iv);

      if (this.cipherText == null) {
        throw new EkmException(
            resources.getFormattedString(strings[11],
                new Object[] { strings[20], strings[30] }),
            className4, secName, (byte) 127);
      }

      dataOut.write(this.cipherText);

      if (this.authTag == null) {
        throw new EkmException(
            resources.getFormattedString(strings[11],
                new Object[] { strings[20], strings[29] }),
            className4, secName, (byte) 127);
      }

      dataOut.write(this.authTag);

      return byteOut.toByteArray();
    } catch (Exception e) {
      throw e;
    }
  }

  @Override
  public void writeLog() {
    // Prints only the title; the field dump is done by writeFields.
    PacketDumper.printTitle(strings[33]);
  }

  @Override
  public void writeFields() {
    super.writeFields();
    // Offsets follow the record layout: the IV at 4, right after the base header, the body after
    // the IV and the tag after the body; iv, cipherText and authTag must all be set.
    PacketDumper.printByteArrayEnds(4, strings[42], this.iv);
    PacketDumper.printByteArrayEnds(4 + this.iv.length, strings[23], this.cipherText);
    PacketDumper.printByteArrayEnds(4 + this.iv.length + this.cipherText.length, strings[16], this.authTag);
  }

  @Override
  public byte getKind() {
    return 46;
  }
}
