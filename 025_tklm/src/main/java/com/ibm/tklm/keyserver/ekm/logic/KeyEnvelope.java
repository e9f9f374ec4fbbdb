/*
 * Serializes and parses a key envelope made of two header bytes, a two-byte body length, then a
 * body. The building constructor wraps key data with a name or with metadata through KeyWrapper
 * and lays out the buffer. The parsing constructor calls parse, which checks the header and
 * lengths, copies the envelope bytes, and fills the key fields. It reads them from a KeyWrapper
 * body or, for subtype 0x20, turns the raw body into an AES SecretKey. Every method brackets its
 * work with KMSDebug entry and exit traces that take strings from the static message table.
 */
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

public class KeyEnvelope {
  /**
   * Two header bytes: parse accepts an envelope only if the first is 0x10, and the second picks
   * how the body is read (0x01 through KeyWrapper, 0x20 as a raw AES key).
   */
  byte[] header = new byte[2];

  /**
   * Length of the body, read from bytes two and three; only parse sets it.
   */
  BigInteger bodyLength;

  /**
   * Size of the whole envelope; the building constructor sets it to body length plus 4.
   */
  BigInteger totalLength;

  /**
   * Serialized envelope bytes, including the header and the length bytes.
   */
  byte[] buffer;

  /**
   * Set only when parse reads a 0x20 body.
   */
  SecretKey secretKey;

  byte[] keyData;

  /**
   * The building constructor keeps either name or metadata, never both; it keeps name only when
   * metadata is null.
   */
  String name;

  byte[] metadata;

  int keyType;

  private KMSDebug debug = KMSDebug.getInstance();

  /**
   * Strings used as debug trace arguments and exception text, filled by the static block; logTag
   * is entry 20.
   */
  private static final String[] messages;

  private static String logTag;

  // Decodes the message table: two parts of length-prefixed, XOR-masked strings.
  static {
    String[] result0 = new String[28];
    int n = 0;
    String back = "";
    int length = back.length();
    int size = 9;
    int pos = -1;
    int mask = 92;
    boolean lastPart = false;
    while (true) {
      pos++;
      char[] chars = back.substring(pos, pos + size).toCharArray();
      int index = 0;
      do {
        int select;
        switch (index % 7) {
          case 0:
            select = 121;
            break;
          case 1:
            select = 50;
            break;
          case 2:
            select = 42;
            break;
          case 3:
            select = 7;
            break;
          case 4:
            select = 106;
            break;
          case 5:
            select = 20;
            break;
          default:
            select = 18;
            break;
        }
        chars[index] = (char) (chars[index] ^ (mask ^ select));
        index++;
      } while (index < chars.length);
      result0[n++] = new String(chars).intern();
      pos += size;
      if (pos < length) {
        size = back.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      back = "";
      length = back.length();
      size = 10;
      pos = -1;
      mask = 109;
      lastPart = true;
    }
    messages = result0;
    logTag = messages[20];
  }

  /**
   * Sets header 0x10 0x01 and wraps the key data with the metadata if given, otherwise with the
   * name. It then lays out header, body length and body; a 30-byte body gives a 34-byte buffer
   * with ByteUtil.toBytes(30, 2) in bytes 2 and 3.
   */
  KeyEnvelope(String name, byte[] metadata, byte[] keyData, int keyType) throws KLMException {
    this.debug.entry(messages[5], logTag, messages[27]);
    this.header[0] = 0x10;
    this.header[1] = 0x01;
    this.keyData = keyData;
    this.keyType = keyType;
    if (metadata == null) {
      this.name = name;
    }
    else {
      this.metadata = metadata;
    }
    byte[] body = null;
    if (metadata != null) {
      body = new KeyWrapper(keyData, keyType, 0, null, metadata).getBytes();
    }
    else {
      body = new KeyWrapper(keyData, keyType, 0, null, name).getBytes();
    }
    // The extra four bytes hold the two header bytes and the two length bytes; bodyLength is left
    // unset on this path.
    int totalSize = body.length + 4;
    this.buffer = new byte[totalSize];
    this.totalLength = new BigInteger("" + totalSize);
    System.arraycopy(this.header, 0, this.buffer, 0, this.header.length);
    byte[] length = ByteUtil.toBytes(body.length, 2);
    System.arraycopy(length, 0, this.buffer, this.header.length, 2);
    System.arraycopy(body, 0, this.buffer, this.header.length + 2, body.length);
    debug.exit(messages[5], logTag, messages[9]);
  }

  KeyEnvelope(byte[] envelope, int offset) throws KLMException {
    debug.entry(messages[5], logTag, messages[7]);
    this.parse(envelope, offset);
    debug.exit(messages[5], logTag, messages[23]);
  }

  /**
   * Reads an envelope that starts at offset. It throws KLMException(2, 1, ...) on null input, a
   * negative offset, fewer than four bytes left, a first header byte other than 0x10, or lengths
   * that are negative or run past the array.
   */
  void parse(byte[] envelope, int offset) throws KLMException {
    debug.entry(messages[3], logTag, messages[25]);
    // Makes sure header and length fit before any byte is read.
    if (envelope == null || offset < 0 || envelope.length - offset < this.header.length + 2) {
      debug.exit(messages[5], logTag, messages[16], messages[14]);
      throw new KLMException(2, 1, messages[6]);
    }
    System.arraycopy(envelope, offset, this.header, 0, this.header.length);
    offset += this.header.length;
    if (header[0] != 0x10) {
      debug.exit(messages[5], logTag, messages[16], messages[14]);
      throw new KLMException(2, 1, messages[6]);
    }
    byte[] length = new byte[2];
    length[0] = envelope[offset];
    offset++;
    length[1] = envelope[offset];
    offset++;
    // BigInteger(byte[]) reads the two bytes as signed big-endian, so 0x00 0x1E gives 30, while a
    // first byte of 0x80 or more gives a negative value that the check below rejects.
    this.bodyLength = new BigInteger(length);
    this.totalLength = this.bodyLength.add(new BigInteger(""));
    // start steps back to the caller's offset, where the envelope begins.
    int start = offset - this.header.length - length.length;
    if (this.bodyLength.signum() < 0 || this.totalLength.signum() < 0
        || this.totalLength.compareTo(BigInteger.valueOf(envelope.length - start)) > 0
        || this.bodyLength.compareTo(BigInteger.valueOf(envelope.length - offset)) > 0) {
      debug.exit(messages[5], logTag, messages[16], messages[14]);
      throw new KLMException(2, 1, messages[6]);
    }
    // Copies the envelope as it appeared in the input, from its header onward.
    this.buffer = new byte[this.totalLength.intValue()];
    System.arraycopy(envelope, offset - this.header.length - length.length, this.buffer, 0,
        this.totalLength.intValue());
    // An empty body, or a second header byte other than 0x01 or 0x20, leaves the key fields at
    // their defaults.
    if (bodyLength.intValue() > 0) {
      if (header[1] == 0x01) {
        // KeyWrapper parses the body in place and supplies the key data, name, metadata and key
        // type.
        KeyWrapper h =
            new KeyWrapper(envelope, offset, this.bodyLength.intValue());
        this.keyData = h.getKeyData();
        this.name = h.getName();
        this.metadata = h.getMetadata();
        this.keyType = h.getKeyType();
      }
      else if (header[1] == 0x20 && bodyLength.intValue() > 0) {
        // For 0x20 the body bytes are used directly as an AES key, built through SecretKeyFactory
        // with the provider named by Crypto; keyType becomes 2 and keyData stays unset.
        byte[] keyData = new byte[bodyLength.intValue()];
        System.arraycopy(envelope, offset, keyData, 0, keyData.length);
        try {
          AESKeySpec aesSpec = new AESKeySpec(keyData);
          SecretKeyFactory skf =
              SecretKeyFactory.getInstance(messages[2], Crypto
                  .getStaticProviderName());
          secretKey = skf.generateSecret(aesSpec);
          this.keyType = 2;

        }
        catch (NoSuchAlgorithmException nsaEx) {
          // Each provider or key failure is traced and rethrown as KLMException(2, 5, ...)
          // carrying the underlying message.
          debug.exit(messages[5], logTag, messages[16], messages[12] +
              nsaEx.getMessage());
          throw new KLMException(2, 5, nsaEx
                  .getMessage());
        }
        catch (InvalidKeyException ikEx) {
          debug.exit(messages[5], logTag, messages[16], messages[4] +
              ikEx.getMessage());
          throw new KLMException(2, 5, ikEx
                  .getMessage());
        }
        catch (InvalidKeySpecException ikEx) {
          debug.exit(messages[5], logTag, messages[16], messages[4] +
              ikEx.getMessage());
          throw new KLMException(2, 5, ikEx
                  .getMessage());
        }
        catch (NoSuchProviderException nspEx) {
          debug.exit(messages[5], logTag, messages[16], messages[4] +
              nspEx.getMessage());
          throw new KLMException(2, 5, nspEx
                  .getMessage());
        }
      }
    }
    debug.exit(messages[5], logTag, messages[16]);
  }

  /**
   * Returns null unless parse read a 0x20 body.
   */
  SecretKey getSecretKey() {
    this.debug.entry(messages[5], logTag, messages[24]);
    this.debug.exit(messages[5], logTag, messages[1]);
    return this.secretKey;
  }

  byte[] getKeyData() {
    this.debug.entry(messages[5], logTag, messages[21]);
    this.debug.exit(messages[5], logTag, messages[10]);
    return this.keyData;
  }

  String getName() {
    this.debug.entry(messages[5], logTag, messages[22]);
    this.debug.exit(messages[5], logTag, messages[13]);
    return this.name;
  }

  byte[] getMetadata() {
    this.debug.entry(messages[5], logTag, messages[17]);
    this.debug.exit(messages[5], logTag, messages[18]);
    return this.metadata;
  }

  int getKeyType() {
    this.debug.entry(messages[5], logTag, messages[26]);
    this.debug.exit(messages[5], logTag, messages[8]);
    return this.keyType;
  }

  /**
   * For a built envelope this is body length plus 4, the span KeyRecord copies out of getBuffer.
   */
  int getTotalLength() {
    this.debug.entry(messages[5], logTag, messages[0]);
    this.debug.exit(messages[5], logTag, messages[15]);
    return this.totalLength.intValue();
  }

  /**
   * Returns the internal array itself, so any change a caller makes alters this envelope.
   */
  byte[] getBuffer() {
    this.debug.entry(messages[5], logTag, messages[19]);
    this.debug.exit(messages[5], logTag, messages[11]);
    return this.buffer;
  }

}
