/*
 * Builds and parses one framed key message that carries a device header, an RSA key block, a type
 * pair, a key block and a trailing verification block. The first constructor lays out the fields
 * in a fresh buffer and appends a block built by SpikeMessage3 over the bytes from index 8. The
 * other two constructors parse incoming bytes: parseWithMac expects a 12-byte prefix (type,
 * version, 2-byte length, offset, encrypted length), while parseWithoutMac starts directly at the
 * offset and encrypted-length words, which is the layout the first constructor writes. Each parse
 * copies the whole message into buffer, and the check through verifyPayload must succeed or a
 * KLMException is thrown.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.header.RequestHeader;
import com.ibm.tklm.keyserver.ekm.logic.CryptoProvider;

import java.math.BigInteger;

public class SpikeMessage2 {
   /**
    * Assigned once in the static initializer from the decoded string table and passed to every log
    * call as the class name.
    */
   private static String logClass;
   private KMSDebug log = KMSDebug.getInstance();
   /**
    * Low six bits of the first byte when parsed by parseWithMac; set to 0 when the message is
    * built.
    */
   byte type;
   byte version;
   byte flags;
   byte mode;
   /**
    * Declared message length: read as a signed 2-byte value by parseWithMac, or the full buffer
    * size when built; parseWithoutMac leaves it unset.
    */
   BigInteger length;
   /**
    * Value of the first four bytes of the offset/encrypted-length pair; when building it equals
    * the buffer size minus 4.
    */
   BigInteger offset;
   /**
    * Number of bytes, counted from index 8 (built or parseWithoutMac) or 12 (parseWithMac), that
    * the trailing block covers.
    */
   BigInteger encryptedLength;
   boolean valid = false;
   DeviceMessage header;
   RsaKey extension;
   /**
    * Two bytes written before the key block length; when built they are 33 followed by the message
    * type, and index 1 selects the key-block kind on parse.
    */
   byte[] typeBytes = new byte[2];
   BigInteger payloadLength;
   /**
    * Holds a SpikeMessage whenever the block type is -2, the only type either path accepts.
    */
   Object keyBlock = null;
   /**
    * Set only by the parsing paths.
    */
   SpikeMessage3 mac;
   /**
    * Whole encoded message; when parsing it is a copy of data starting at start, so offsets into
    * it are relative to start.
    */
   byte[] buffer;
   BigInteger totalLength;

   /**
    * Builds a message whose type byte is -2; any other messageType throws after the header is
    * built. Layout: 4-byte offset, 4-byte encrypted size, header payload, key bytes, bytes 33 and
    * messageType, 2-byte key data length, key data, then the SpikeMessage3 block.
    */
   SpikeMessage2(DeviceMessage source, RsaKey rsaKey, byte messageType, byte headerType, byte keyField1, byte keyField2, byte keyField3, byte keyField4, CryptoProvider crypto) throws KLMException {
      this.log.entry(strings[19], logClass, strings[14]);
      byte[] keyData = null;
      byte fixedLength = 4;
      int encryptedSize = 0;
      int pos = 0;
      int headerLength = 0;
      // On the only path that completes, messageType is -2, so DeviceMessage always receives false
      // there.
      boolean hasHeaderFlag = messageType != -2;
      this.header = new DeviceMessage(source, headerType, hasHeaderFlag);
      headerLength += this.header.getPayloadLength();
      int prefixLength = fixedLength + headerLength;
      int size;
      byte[] keyBytes;
      // The key bytes are copied so the buffer holds a snapshot of rsaKey's bytes at build time.
      if (rsaKey != null) {
         keyBytes = new byte[rsaKey.getLength()];
         System.arraycopy(rsaKey.getBytes(), 0, keyBytes, 0, keyBytes.length);
         new RsaKey(keyBytes, 0);
      } else {
         this.log.trace(strings[19], logClass, strings[0], strings[13]);
         // With no RSA key, two zero bytes fill the key slot.
         keyBytes = new byte[2];
      }

      // The added 4 covers the type pair and the 2-byte key data length. Example: a 10-byte header
      // and no key give 4 + 10 + 2 + 4 = 20.
      size = prefixLength + keyBytes.length;
      size = size + 4;
      if (messageType == -2) {
         SpikeMessage keyMessage = new SpikeMessage(keyField1, keyField2, keyField3, keyField4);
         size += keyMessage.getTotalLength();
         this.keyBlock = keyMessage;
         keyData = keyMessage.getData();
         // Excludes the leading offset word; continuing the example, a 20-byte key message gives
         // size 40 and encryptedSize 36.
         encryptedSize = size - 4;
         // Reserves room for the trailing block's header as reported by SpikeMessage3 for
         // parameter 1073; the buffer is that plus 4 more bytes.
         int offsetValue = size + SpikeMessage3.headerLength(1073);
         size = offsetValue + 4;
         this.buffer = new byte[size];
         // The numeric fields are kept as BigInteger values built from their decimal strings;
         // getters convert back with intValue.
         this.totalLength = new BigInteger("" + this.buffer.length);
         this.payloadLength = new BigInteger("" + keyData.length);
         this.encryptedLength = new BigInteger("" + encryptedSize);
         this.offset = new BigInteger("" + offsetValue);
         this.length = new BigInteger("" + size);
         pos = 0;
         this.type = 0;
         this.version = messageType;
         byte[] typeHeader = this.typeBytes;
         this.typeBytes[0] = 33;
         typeHeader[1] = messageType;
         byte[] target = this.buffer;
         // IntToByteArray supplies a 4-byte encoding of offsetValue, which becomes the first word
         // of the buffer.
         byte[] bytes = SpikeLogic.IntToByteArray(offsetValue, 4);
         System.arraycopy(bytes, 0, target, pos, 4);
         pos += 4;
         target = this.buffer;
         bytes = SpikeLogic.IntToByteArray(encryptedSize, 4);
         System.arraycopy(bytes, 0, target, pos, 4);
         pos += 4;
         target = this.buffer;
         System.arraycopy(this.header.getPayload(), 0, target, pos, this.header.getPayloadLength());
         pos += this.header.getPayloadLength();
         target = this.buffer;
         System.arraycopy(keyBytes, 0, target, pos, keyBytes.length);
         pos += keyBytes.length;

         target = this.buffer;
         // Same two bytes as typeBytes, written inline so the buffer matches the field.
         target[pos] = 33;
         pos++;

         target[pos] = messageType;
         ++pos;
         target = this.buffer;
         // The key data length is stored in two bytes, so key data longer than two bytes can
         // express cannot be represented in this field.
         bytes = SpikeLogic.IntToByteArray(keyData.length, 2);
         System.arraycopy(bytes, 0, target, pos, 2);
         pos += 2;
         target = this.buffer;
         System.arraycopy(keyData, 0, target, pos, keyData.length);
         pos += keyData.length;
         // Built over buffer bytes 8 through 8 + encryptedSize, so every byte written above must
         // already be in place before this call.
         SpikeMessage3 macMessage = new SpikeMessage3(this.buffer, 8, encryptedSize, 1073, crypto, source.getSubtype());
         target = this.buffer;
         bytes = macMessage.getMessage();
         // The produced block is copied right after the key data, at the position the parser
         // reaches after skipping payloadLength bytes.
         System.arraycopy(bytes, 0, target, pos, macMessage.getTotalLength());
         this.log.exit(strings[19], logClass, strings[0]);
      } else {
         this.log.exit(strings[19], logClass, strings[0], strings[37]);
         // Only messageType -2 is supported when building.
         throw new KLMException(2, 6, Device.getMessages().getString(strings[48]));
      }
   }

   /**
    * Parses a message that begins with the 12-byte prefix; see parseWithMac.
    */
   SpikeMessage2(byte[] data, int start, CryptoProvider crypto, RequestHeader request) throws KLMException {
      this.log.entry(strings[19], logClass, strings[23]);
      this.log.trace(strings[19], logClass, strings[26], "" + start);
      this.parseWithMac(data, start, crypto, request);
      this.log.exit(strings[19], logClass, strings[26]);
   }

   /**
    * The boolean only selects this overload; parsing always goes through parseWithoutMac.
    */
   SpikeMessage2(byte[] data, int start, boolean withoutMac, CryptoProvider crypto, RequestHeader request) throws KLMException {
      this.log.entry(strings[19], logClass, strings[26]);
      this.log.trace(strings[19], logClass, strings[18], "" + start);
      this.parseWithoutMac(data, start, crypto, request);
      this.log.exit(strings[19], logClass, strings[26]);
   }

   /**
    * Reads fields in order from data at start and fills this object; throws KLMException for a
    * wrong type, out-of-range lengths, an unsupported block type or a failed check.
    */
   void parseWithMac(byte[] data, int start, CryptoProvider crypto, RequestHeader request) throws KLMException {
      int pos = start;
      this.log.entry(strings[44], logClass, strings[7]);
      byte highBit = (byte)(data[pos] >> 7);
      byte secondBit = (byte)(data[pos] << 1 >> 7);
      // Only the low six bits form the type; the two upper bits are not part of the comparison
      // with 37.
      this.type = (byte)(data[pos] & 63);
      if (this.type == 37) {
         ++pos;
         this.version = data[pos];
         ++pos;
         this.log.trace(strings[19], logClass, strings[3], strings[21] + this.version);
         byte[] field = new byte[2];
         field[0] = data[pos];
         ++pos;
         field[1] = data[pos];
         ++pos;
         // BigInteger reads the two bytes as a signed big-endian value, so a leading byte of 0x80
         // or above yields a negative length that the range check below rejects.
         this.length = new BigInteger(field);
         this.log.trace(strings[19], logClass, strings[3], strings[38] + this.length.intValue());
         this.totalLength = this.length.add(new BigInteger(""));
         // The message must fit in the bytes remaining after start; equal to the remainder is
         // allowed.
         if (outOfRange(this.totalLength, data.length - start)) {
            throw new KLMException(2, 1, strings[2], new Object[]{strings[5]});
         }
         this.buffer = new byte[this.totalLength.intValue()];
         // Copied before the remaining fields are read so verification below works on a buffer
         // indexed from the message start.
         System.arraycopy(data, start, this.buffer, 0, this.totalLength.intValue());
         this.log.trace(strings[19], logClass, strings[3], strings[30] + pos);
         field = new byte[4];
         field[0] = data[pos];
         ++pos;
         field[1] = data[pos];
         ++pos;
         field[2] = data[pos];
         ++pos;
         field[3] = data[pos];
         ++pos;
         this.offset = new BigInteger(field);
         this.log.trace(strings[19], logClass, strings[3], strings[16] + this.offset.intValue());
         field = new byte[4];
         field[0] = data[pos];
         ++pos;
         field[1] = data[pos];
         ++pos;
         field[2] = data[pos];
         ++pos;
         field[3] = data[pos];
         ++pos;
         this.encryptedLength = new BigInteger(field);
         this.log.trace(strings[19], logClass, strings[3], strings[1] + this.encryptedLength.intValue());
         // The covered region starts after the 12-byte prefix, so it may not exceed buffer.length
         // - 12.
         if (outOfRange(this.encryptedLength, this.buffer.length - 12)) {
            throw new KLMException(2, 1, strings[2], new Object[]{strings[5]});
         }
         // Header, RSA key and type pair are variable-length; each advances pos by its own
         // reported length.
         this.header = new DeviceMessage(data, pos);
         pos += this.header.getPayloadLength();
         this.extension = new RsaKey(data, pos);
         pos += this.extension.getLength();
         System.arraycopy(data, pos, this.typeBytes, 0, 2);
         ++pos;
         ++pos;
         field = new byte[2];
         field[0] = data[pos];
         ++pos;
         field[1] = data[pos];
         ++pos;
         this.payloadLength = new BigInteger(field);
         this.log.trace(strings[19], logClass, strings[3], strings[40] + this.payloadLength.intValue());
         this.log.trace(strings[19], logClass, strings[3], strings[25] + pos);
         // The second type byte chooses how the key block is parsed; -2 is the only accepted
         // value.
         short blockType = (short)this.typeBytes[1];
         switch(blockType) {
         case -2:
            this.keyBlock = new SpikeMessage(data, pos);
            this.log.trace(strings[19], logClass, strings[3], strings[33] + ((SpikeMessage)this.keyBlock).getTotalLength());
            // Advances by the declared payloadLength, not by the parsed block's own length, to
            // reach the trailing block.
            pos += this.payloadLength.intValue();

            try {
               this.log.trace(strings[19], logClass, strings[3], strings[36] + pos);
               this.mac = new SpikeMessage3(data, pos);
               // Verification covers encryptedLength bytes starting at index 12 of the copied
               // buffer, using the header's subtype.
               if (!this.mac.verifyPayload(this.buffer, 12, this.encryptedLength.intValue(), crypto, this.header.getSubtype())) {
                  this.log.exit(strings[19], logClass, strings[3], strings[41]);
                  throw new KLMException(2, 2, logClass + strings[47] + Device.getMessages().getString(strings[4]));
               }
               break;
            } catch (KLMException e) {
               // Failures raised inside the block propagate unchanged.
               throw rethrow(e);
            }
         default:
            this.log.exit(strings[19], logClass, strings[17], strings[20] + this.typeBytes[1]);
            // Any block type other than -2 is rejected.
            throw new KLMException(2, 6, Device.getMessages().getString(strings[11]));
         }
      } else {
         this.log.exit(strings[19], logClass, strings[3], strings[27] + this.type);
         // Raised when the first byte's low six bits are not 37.
         throw new KLMException(2, 1, strings[2], new Object[]{strings[5]});
      }

      this.log.exit(strings[19], logClass, strings[22]);
   }

   /**
    * Parses the layout written by the first constructor: offset word, encrypted-length word,
    * header, RSA key, type pair, 2-byte length, key block, trailing block. Type, version and
    * length stay unset.
    */
   void parseWithoutMac(byte[] data, int start, CryptoProvider crypto, RequestHeader request) throws KLMException {
      int pos = start;
      this.log.entry(strings[19], logClass, strings[6]);
      byte[] field = new byte[4];
      field[0] = data[pos];
      ++pos;
      field[1] = data[pos];
      ++pos;
      field[2] = data[pos];
      ++pos;
      field[3] = data[pos];
      ++pos;
      this.offset = new BigInteger(field);
      this.log.exit(strings[19], logClass, strings[12] + this.offset.intValue());
      field = new byte[4];
      field[0] = data[pos];
      ++pos;
      field[1] = data[pos];
      ++pos;
      field[2] = data[pos];
      ++pos;
      field[3] = data[pos];
      ++pos;
      this.encryptedLength = new BigInteger(field);
      this.log.exit(strings[19], logClass, strings[29] + this.encryptedLength.intValue());
      // The message size is derived from the offset word, so offset and total length move
      // together.
      this.totalLength = this.offset.add(new BigInteger(""));
      if (outOfRange(this.totalLength, data.length - start)) {
         throw new KLMException(2, 1, strings[2], new Object[]{strings[5]});
      }
      this.buffer = new byte[this.totalLength.intValue()];
      // The covered region starts after the two 4-byte words, hence the limit buffer.length - 8.
      if (outOfRange(this.encryptedLength, this.buffer.length - 8)) {
         throw new KLMException(2, 1, strings[2], new Object[]{strings[5]});
      }
      // The copy happens only after both range checks pass.
      System.arraycopy(data, start, this.buffer, 0, this.totalLength.intValue());
      this.header = new DeviceMessage(data, pos);
      pos += this.header.getPayloadLength();
      this.extension = new RsaKey(data, pos);
      pos += this.extension.getLength();
      System.arraycopy(data, pos, this.typeBytes, 0, 2);
      ++pos;
      ++pos;
      field = new byte[2];
      try {
          field[0] = data[pos];
          ++pos;
          field[1] = data[pos];
          ++pos;
          this.payloadLength = new BigInteger(field);
          short blockType = (short)this.typeBytes[1];
          switch(blockType) {
          case -2:
             this.keyBlock = new SpikeMessage(data, pos);
             pos += this.payloadLength.intValue();
             this.log.exit(strings[19], logClass, strings[6], strings[49] + this.payloadLength.intValue());
             this.mac = new SpikeMessage3(data, pos);
             // Same check as parseWithMac but starting at index 8, matching the region the first
             // constructor used when building.
             if (!this.mac.verifyPayload(this.buffer, 8, this.encryptedLength.intValue(), crypto, this.header.getSubtype())) {
                this.log.exit(strings[19], logClass, strings[6], strings[10]);
                throw new KLMException(2, 2, Device.getMessages().getString(strings[46]));
             }
             break;
          default:
             this.log.exit(strings[19], logClass, strings[6], strings[8] + this.typeBytes[1]);
             throw new KLMException(2, 6, strings[32]);
          }
       } catch (KLMException e) {
           throw rethrow(e);
       }

      this.log.exit(strings[19], logClass, strings[6]);
   }

   byte getType() {
      return this.type;
   }

   /**
    * Returns the same field as getType.
    */
   byte getTypeCode() {
      return this.type;
   }

   /**
    * The length field is set by the building constructor and parseWithMac only.
    */
   int getLength() {
      this.log.entry(strings[19], logClass, strings[24]);
      this.log.exit(strings[19], logClass, strings[39]);
      return this.length.intValue();
   }

   int getOffset() {
      this.log.entry(strings[19], logClass, strings[9]);
      this.log.exit(strings[19], logClass, strings[45]);
      return this.offset.intValue();
   }

   int getEncryptedLength() {
      this.log.entry(strings[19], logClass, strings[15]);
      this.log.exit(strings[19], logClass, strings[34]);
      return this.encryptedLength.intValue();
   }

   DeviceMessage getHeader() {
      return this.header;
   }

   RsaKey getExtension() {
      return this.extension;
   }

   byte[] getTypeBytes() {
      return this.typeBytes;
   }

   Object getKeyBlock() {
      return this.keyBlock;
   }

   int getPayloadLength() {
      this.log.entry(strings[19], logClass, strings[31]);
      this.log.exit(strings[19], logClass, strings[43]);
      return this.payloadLength.intValue();
   }

   int getTotalLength() {
      this.log.entry(strings[19], logClass, strings[42]);
      this.log.exit(strings[19], logClass, strings[35]);
      return this.totalLength.intValue();
   }

   byte[] getBuffer() {
      return this.buffer;
   }
   	  /**
   	   * Returns its argument unchanged, so throw rethrow(e) rethrows the original exception.
   	   */
   	  private static KLMException rethrow(KLMException e) {
         return e;
      }

   /**
    * True for a negative value or one larger than available; a value exactly equal to available is
    * in range, e.g. 16 against 16 returns false.
    */
   private static boolean outOfRange(BigInteger value, int available) {
      return value.signum() < 0 || value.compareTo(BigInteger.valueOf(available)) > 0;
   }
   /**
    * Filled by the static initializer; log calls index into it by position, so its order must be
    * kept.
    */
   private static final String[] strings;

    // Decodes the class's string table from two length-prefixed blocks.
    static {
        // Fixed capacity of 50 entries; both blocks together must produce no more than that.
        String[] decoded = new String[50];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk; later chunk lengths are read from the character just before
        // each chunk.
        char chunkLength = '\u001f';
        // Starts at -1 because the loop increments pos before each read, which also skips each
        // chunk's length character.
        int pos = -1;
        int key = 75;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int idx = 0;
            do {
                int mask;
                // Cycles through seven constants by character index within the chunk, restarting
                // at index 0 for each chunk.
                switch (idx % 7) {
                    case 0:
                        mask = 105;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 14;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 88;
                }
                // Each character is XORed with the block key combined with the cycling constant;
                // applying the same step twice restores the input.
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                idx++;
            } while (idx < chars.length);
            decoded[count++] = new String(chars).intern();
            // When the current block has no more chunks, control falls through to switch blocks or
            // stop.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Second block uses its own first-chunk length and key; lastPart makes the loop end
            // after it.
            data = "";
            dataLength = data.length();
            chunkLength = '\n';
            pos = -1;
            key = 2;
            lastPart = true;
        }

        strings = decoded;
        // The class name used in logging comes from a fixed slot of the decoded table.
        logClass = strings[28];
    }
}
