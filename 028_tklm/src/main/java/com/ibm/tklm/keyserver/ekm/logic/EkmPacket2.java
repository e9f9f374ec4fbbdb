/*
 * Builds and reads a binary packet made of four flag bits, a type byte and two tagged,
 * length-prefixed sections: a nonce and an authentication tag. The first constructor checks the
 * values it is given and lays them out in encoded. The second constructor hands a slice of a byte
 * array to parse, which checks bounds and markers and fills the same fields. The byte layout is:
 * flags, type, two unused bytes, marker 26,0, two length bytes, the nonce, marker 27,0, two length
 * bytes, the auth tag. Every debug call and exception message takes its text from the strings
 * table that the static block fills.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmPacket2
{
  byte bitA;
  byte bitB;
  byte bitC;
  byte bitD;
  byte type;
  /**
   * Marker that opens the nonce section; the constructor sets it to 26,0 and parse requires
   * exactly those bytes.
   */
  byte[] tag = new byte[2];
  /**
   * When parsed, built from two big-endian length bytes as a signed value, so lengths of 0x8000
   * and above come out negative.
   */
  BigInteger nonceLength;
  byte[] nonce;
  /**
   * Marker that opens the auth-tag section, set to 27,0 by the constructor.
   */
  byte[] tag2 = new byte[2];
  BigInteger authTagLength;
  byte[] authTag;
  /**
   * The whole packet: assembled by the first constructor, or copied from the full input slice by
   * parse, even past the bytes it reads.
   */
  byte[] encoded;
  BigInteger encodedLength;
  private KMSDebug debug = KMSDebug.getInstance();
  private static String debugSource;
  /**
   * Shared by all instances; indexes into it pick the debug labels and exception texts.
   */
  private static final String[] strings;

  // Decodes the class's string table: each segment is XOR-masked with a per-part key and a 7-entry pattern.
  static
  {
    String[] decoded = new String[41];
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    int segmentLength = 5;
    int key = 111;
    boolean secondPart = false;
    int pos = -1;
    while (true)
    {
      // Since pos starts at -1, this lands on the first character; on later passes it steps over
      // the length character read below.
      pos++;
      char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
      int k = 0;
      do
      {
        int mask;
        switch (k % 7)
        {
          case 0:
            mask = 119;
            break;
          case 1:
            mask = 85;
            break;
          case 2:
            mask = 34;
            break;
          case 3:
            mask = 2;
            break;
          case 4:
            mask = 47;
            break;
          case 5:
            mask = 108;
            break;
          default:
            mask = 59;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += segmentLength;
      if (pos < sourceLength)
      {
        // the character following a segment holds the next segment's length
        segmentLength = source.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      // When the first source is used up, the loop starts once more on a second source with its
      // own key and first segment length; secondPart ends it after that pass.
      source = "";
      sourceLength = "".length();
      segmentLength = 22;
      key = 125;
      secondPart = true;
      pos = -1;
    }
    strings = decoded;
    // Passed as the second argument of every debug entry and exit call in the class.
    debugSource = strings[31];
  }

  EkmPacket2(byte[] nonce, byte[] authTag, byte bitA, byte bitB, byte bitC, byte bitD, byte type)
    throws KLMException
  {
    this.debug.entry(strings[3], debugSource, strings[34]);
    // A non-null nonce must be exactly 12 bytes and a non-null auth tag exactly 16; a null section
    // is allowed and encoded with length zero.
    if ((nonce != null) && (nonce.length != 12)) {
      this.debug.exit(strings[3], debugSource, strings[36], strings[32] + nonce.length);
      throw new KLMException(2, 3, strings[14]);
    }
    if ((authTag != null) && (authTag.length != 16)) {
      this.debug.exit(strings[3], debugSource, strings[36], strings[21]);
      throw new KLMException(2, 4, strings[6]);
    }
    this.nonce = nonce;
    this.authTag = authTag;
    this.bitA = bitA;
    this.bitB = bitB;
    this.bitC = bitC;
    this.bitD = bitD;
    this.type = type;
    this.tag[0] = 26;
    this.tag[1] = 0;
    // The size starts at 8 for flags, type, two unused bytes, the first marker and its length
    // bytes. The 4 added below is for the second marker and its length bytes. With a 12-byte nonce
    // and a 16-byte auth tag this gives 8+12+4+16 = 40; with both null it gives 12.
    int i = 8;
    if (nonce == null)
    {
      this.nonceLength = BigInteger.ZERO;
    }
    else
    {
      this.nonceLength = new BigInteger("" + nonce.length);
      i += nonce.length;
    }
    i += 4;
    if (authTag == null)
    {
      this.authTagLength = BigInteger.ZERO;
    }
    else
    {
      this.authTagLength = new BigInteger("" + authTag.length);
      i += authTag.length;
    }
    this.encodedLength = new BigInteger("" + i);
    this.encoded = new byte[this.encodedLength.intValue()];
    int j = 0;
    // first byte carries the four flag bits in its high nibble
    this.encoded[j] = ((byte)(bitA << 7 | bitB << 6 | bitC << 5 | bitD << 4));
    j++;
    this.encoded[j] = type;
    j++;
    // These two bytes are left at zero by the array allocation.
    j += 2;
    System.arraycopy(this.tag, 0, this.encoded, j, this.tag.length);
    j += this.tag.length;
    if (nonce != null)
    {
      // The length is written big-endian as 0,12; the check above allows no other non-null length.
      this.encoded[j] = 0;
      j++;
      this.encoded[j] = 12;
      j++;
      System.arraycopy(nonce, 0, this.encoded, j, nonce.length);
      j += nonce.length;
    }
    else
    {
      this.encoded[j] = 0;
      j++;
      this.encoded[j] = 0;
      j++;
    }
    this.tag2[0] = 27;
    this.tag2[1] = 0;
    System.arraycopy(this.tag2, 0, this.encoded, j, this.tag2.length);
    j += this.tag2.length;
    if (authTag != null)
    {
      this.encoded[j] = 0;
      j++;
      this.encoded[j] = 16;
      j++;
      System.arraycopy(authTag, 0, this.encoded, j, authTag.length);
    } else {
      this.encoded[j] = 0;
      j++;
      this.encoded[j] = 0;
      j++;
    }
    this.debug.exit(strings[3], debugSource, strings[36]);
  }

  /**
   * Every field is filled by parse; a failure there throws before the exit trace.
   */
  EkmPacket2(byte[] data, int offset, int length)
    throws KLMException
  {
    this.debug.entry(strings[3], debugSource, strings[24]);
    parse(data, offset, length);
    this.debug.exit(strings[3], debugSource, strings[40]);
  }

  void parse(byte[] data, int offset, int length)
    throws KLMException
  {
    int i = offset;
    this.debug.entry(strings[3], debugSource, strings[18]);
    // Rejects a slice that does not fit inside data before any byte is read.
    if ((data == null) || (offset < 0) || (length < 0) || (length > data.length - offset))
    {
      this.debug.exit(strings[3], debugSource, strings[0], strings[39]);
      throw new KLMException(2, 1, strings[37]);
    }
    int end = offset + length;
    // Six bytes cover flags, type, the two unused bytes and the marker.
    checkAvailable(i, 6, end);
    this.bitA = ((byte)(data[i] >> 7 & 1));
    // The byte is widened to a signed int, so shifting left by n and then right by 7 brings bit
    // 7-n to the low position; the & 1 drops the copied sign bits.
    this.bitB = ((byte)(data[i] << 1 >> 7 & 1));
    this.bitC = ((byte)(data[i] << 2 >> 7 & 1));
    this.bitD = ((byte)(data[i] << 3 >> 7 & 1));
    i++;
    this.type = data[i];
    i++;
    i += 2;
    System.arraycopy(data, i, tag, 0, tag.length);

    i += tag.length;
    if ((tag[0] != 26) || (tag[1] != 0))
    {
      this.debug.exit(strings[3], debugSource, strings[0], strings[39]);
      throw new KLMException(2, 1, strings[37]);
    }

    checkAvailable(i, 2, end);
    byte[] lengthBytes = new byte[2];
    lengthBytes[0] = data[i];
    i++;
    lengthBytes[1] = data[i];
    i++;
    this.nonceLength = new BigInteger(lengthBytes);
    // Checked before allocating, so a negative or too-large length throws KLMException instead of
    // reading past end.
    checkAvailable(i, this.nonceLength.intValue(), end);
    // A zero length leaves an empty array here, not null as the first constructor stores.
    this.nonce = new byte[this.nonceLength.intValue()];
    if (this.nonceLength.intValue() != 0) {
      System.arraycopy(data, i, this.nonce, 0, this.nonce.length);
    }

    i += this.nonceLength.intValue();

    // the second section is optional
    if (length > i + 1) {
      // Four bytes cover the second marker and its two length bytes.
      checkAvailable(i, 4, end);
      System.arraycopy(data, i, this.tag2, 0, this.tag2.length);

      i += this.tag2.length;
      if ((this.tag2[0] != 27) || (tag[1] != 0))
      {
        this.debug.exit(strings[3], debugSource, strings[0], strings[12]);
        throw new KLMException(2, 1, strings[7]);
      }
      lengthBytes = new byte[2];
      lengthBytes[0] = data[i];
      i++;
      lengthBytes[1] = data[i];
      i++;
      this.authTagLength = new BigInteger(lengthBytes);
      checkAvailable(i, this.authTagLength.intValue(), end);
      this.authTag = new byte[this.authTagLength.intValue()];
      if (this.authTagLength.intValue() != 0) {
        System.arraycopy(data, i, this.authTag, 0, this.authTag.length);
      }
    }
    this.encodedLength = new BigInteger("" + length);
    this.encoded = new byte[this.encodedLength.intValue()];
    System.arraycopy(data, offset, this.encoded, 0, this.encodedLength.intValue());
    this.debug.exit(strings[3], debugSource, strings[0]);
  }

  /**
   * Written as pos > end - count rather than pos + count > end, so a large count cannot overflow
   * the sum.
   */
  private void checkAvailable(int pos, int count, int end)
    throws KLMException
  {
    if ((count < 0) || (pos < 0) || (pos > end - count))
    {
      this.debug.exit(strings[3], debugSource, strings[0], strings[39]);
      throw new KLMException(2, 1, strings[37]);
    }
  }

  byte getBitA() {
    this.debug.entry(strings[3], debugSource, strings[1]);
    this.debug.exit(strings[3], debugSource, strings[4]);
    return this.bitA;
  }

  byte getBitB() {
    this.debug.entry(strings[3], debugSource, strings[4]);
    this.debug.exit(strings[3], debugSource, strings[4]);
    return this.bitB;
  }

  byte getBitC() {
    this.debug.entry(strings[3], debugSource, strings[10]);
    this.debug.exit(strings[3], debugSource, strings[13]);
    return this.bitC;
  }

  byte getBitD() {
    this.debug.entry(strings[3], debugSource, strings[19]);
    this.debug.exit(strings[3], debugSource, strings[11]);
    return this.bitD;
  }

  byte[] getTag() {
    this.debug.entry(strings[3], debugSource, strings[27]);
    this.debug.exit(strings[3], debugSource, strings[35]);
    // Returns the field's own array, so a caller that changes it changes this packet; the other
    // array getters do the same.
    return this.tag;
  }

  int getNonceLength() {
    this.debug.entry(strings[3], debugSource, strings[5]);
    this.debug.exit(strings[3], debugSource, strings[23]);
    // Valid only after nonceLength has been set by a constructor or by parse.
    return this.nonceLength.intValue();
  }

  byte[] getNonce() {
    this.debug.entry(strings[3], debugSource, strings[16]);
    this.debug.exit(strings[3], debugSource, strings[38]);
    return this.nonce;
  }

  byte[] getTag2() {
    this.debug.entry(strings[3], debugSource, strings[28]);
    this.debug.exit(strings[3], debugSource, strings[20]);
    return this.tag2;
  }

  int getAuthTagLength() {
    this.debug.entry(strings[3], debugSource, strings[22]);
    this.debug.exit(strings[3], debugSource, strings[26]);
    return this.authTagLength.intValue();
  }

  byte[] getAuthTag() {
    this.debug.entry(strings[3], debugSource, strings[2]);
    this.debug.exit(strings[3], debugSource, strings[15]);
    return this.authTag;
  }

  byte getType() {
    this.debug.entry(strings[3], debugSource, strings[17]);
    this.debug.exit(strings[3], debugSource, strings[29]);
    return this.type;
  }

  int getEncodedLength() {
    this.debug.entry(strings[3], debugSource, strings[30]);
    this.debug.exit(strings[3], debugSource, strings[8]);
    return this.encodedLength.intValue();
  }

  byte[] getEncoded() {
    this.debug.entry(strings[9], debugSource, strings[25]);
    this.debug.exit(strings[3], debugSource, strings[33]);
    // Returns the stored array itself, not a copy.
    return this.encoded;
  }
}
