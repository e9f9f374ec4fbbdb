/*
 * Holds the state of one key-exchange handshake. Each select method matches the local
 * ProtocolSettings list against the records the peer offered, stores the match, and derives sizes
 * from it into fields and into the shared CryptoKey. A shared secret comes either from
 * elliptic-curve agreement (agree, with point encoding and on-curve checks) or from modular
 * exponentiation (computeSecret, deriveSecret). buildKeyBlock needs the selections, prefix,
 * suffix, lengths and secret to be in place first. It then MACs the secret into encKey and expands
 * that, with a counter, into the parts, tokens and data blocks that the cloning getters hand out.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.crypto.provider.ECNamedCurve;
import com.ibm.crypto.provider.ECPublicKey;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.logic.ByteUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import javax.crypto.KeyAgreement;

public class HandshakeContext {
   private static final String CLASS_NAME = HandshakeContext.class.getName();

   /**
    * Filled by the static initializer from entry 3 of STRINGS, the same curve name that
    * encodePublicKey and agree pass to ECNamedCurve.
    */
   public static final String CURVE_NAME;
   private static final String[] STRINGS;

   static {
      // The two decode calls fill one table one after the other: the second starts writing at the
      // count the first returned. Indices used below go up to 78, so the table is sized 79.
      String[] table = new String[79];
      int count = decodeStrings("", 28, 68, table, 0);
      decodeStrings("", 32, 27, table, count);
      STRINGS = table;
      CURVE_NAME = STRINGS[3];
   }

   // Each blob holds length-prefixed chunks; every chunk is XOR-masked with the key and a seven-step pattern.
   private static int decodeStrings(String blob, int firstLength, int key, String[] out, int count) {
      // pos is the read offset into blob; length is the size of the chunk about to be unmasked.
      int pos = 0;
      int length = firstLength;
      while (true) {
         char[] chars = blob.substring(pos, pos + length).toCharArray();
         int i = 0;
         do {
            int mask;
            // The mask repeats every seven characters; for example, character 9 uses 9 % 7 = 2, so
            // it is XORed with key ^ 111.
            switch (i % 7) {
            case 0:
               mask = 122;
               break;
            case 1:
               mask = 61;
               break;
            case 2:
               mask = 111;
               break;
            case 3:
               mask = 31;
               break;
            case 4:
               mask = 104;
               break;
            case 5:
               mask = 56;
               break;
            default:
               mask = 63;
               break;
            }
            chars[i] ^= key ^ mask;
            i++;
         } while (i < chars.length);
         // Writes each decoded chunk to the next slot and interns it, so equal strings share one
         // instance.
         out[count++] = new String(chars).intern();
         pos += length;
         // The loop ends when the offset reaches the end of the blob; the return value is the next
         // free slot in out.
         if (pos >= blob.length())
            return count;
         // The character after a chunk gives the length of the next chunk, and pos skips past that
         // length character.
         length = blob.charAt(pos++);
      }
   }

   protected PropertyResource resource;
   private KMSDebug debug;
   private ProtocolSettings settings;
   private ClientConfig config;
   private CryptoKey cryptoKey;
   /**
    * One flag per row of EkmRecord.EMPTY_TABLE. All start true in the constructor; pick clears a
    * row when enabled is set and the peer lacks that row's code.
    */
   private boolean[] ready;
   /**
    * When true, pick only updates the ready flags and returns null, so every select method then
    * throws its "no match" error.
    */
   private boolean enabled;

   private EntryRecord entry;
   private GroupRecord group;
   private ColumnRecord column;
   private AttributeEntry attribute;
   private ChainEntry chain;
   private HeaderRecord2 header;

   /**
    * Set by selectAttribute and used as the base and modulus of computeSecret and deriveSecret.
    */
   private BigInteger generator;
   private BigInteger modulus;
   private ECPrivateKey privateKey;
   private ECPublicKey publicKey;
   /**
    * Exponent given by setPeer; computeSecret and deriveSecret both raise to this power.
    */
   private BigInteger peer;
   /**
    * Written by agree or deriveSecret; buildKeyBlock requires it to be set.
    */
   private byte[] sharedSecret;
   /**
    * MAC of the prefix and suffix over the shared secret, made in buildKeyBlock; readBytes uses it
    * for every output block.
    */
   private byte[] encKey;
   /**
    * lengthA, lengthB, prefix and suffix must be set before buildKeyBlock, which builds both the
    * MAC input and the nonce from them.
    */
   private int lengthA;
   private int lengthB;
   private byte[] prefix;
   private byte[] suffix;

   private byte[] combined;
   private byte[] partOne;
   private byte[] partTwo;
   private byte[] partThree;

   private byte[] tokenA;
   private byte[] tokenB;
   private byte[] dataA;
   private byte[] dataB;

   private int recordCount;
   private int recordSize;
   private short typeCode;
   private short windowA;
   private short windowB;
   private short blockSize;

   /**
    * Holds combined, then the lengthA and lengthB bytes, then one trailing counter byte that
    * readBytes overwrites with sequence before each MAC.
    */
   private byte[] nonceBuffer;
   /**
    * A pipe pair used as a FIFO: MAC output is written in whole blocks and read back in the exact
    * sizes asked for, so leftover bytes carry over to the next read.
    */
   private PipedInputStream pipeIn;
   private PipedOutputStream pipeOut;
   private DataInputStream dataIn;
   private DataOutputStream dataOut;
   private int sequence;

   public HandshakeContext(ProtocolSettings ps, ClientConfig cc) {
      resource = new PropertyResource(STRINGS[51]);
      debug = KMSDebug.getInstance();
      enabled = false;
      debug.entry(STRINGS[74], CLASS_NAME, CLASS_NAME);
      settings = ps;
      config = cc;
      cryptoKey = new CryptoKey();
      // Sizes the ready flags to the row count of the shared table, so pick can index both with
      // the same i.
      ready = new boolean[EkmRecord.EMPTY_TABLE.length];

      int i;
      for (i = 0; i < ready.length; i++)
         ready[i] = true;

      debug.exit(STRINGS[74], CLASS_NAME, CLASS_NAME);
   }

   public CryptoKey getCryptoKey() {
      return cryptoKey;
   }

   public EntryRecord getEntry() {
      return entry;
   }

   /**
    * The peer list goes through pick before the null check; pick returns null for a null list, so
    * a missing list still reaches the code-88 error below.
    */
   public void selectEntry(EntryRecord[] arg) throws Exception {
      String func = STRINGS[12];

      entry = (EntryRecord) pick(settings.getEntries(), arg);
      if (arg == null) {
         throw new EkmException(resource.getFormattedString(STRINGS[22], new Object[] { STRINGS[43], STRINGS[75] }),
               CLASS_NAME, func, (byte) 88);

      }

      if (entry == null) {
         throw new EkmException(resource.getFormattedString(STRINGS[22], new Object[] { STRINGS[23], STRINGS[20] }),
               CLASS_NAME, func, (byte) 87);

      }

      int l;
      int w;
      // Only two entry codes are accepted. The first needs either no column yet or the column code
      // -268238847, and gives l=8, w=0. The second needs no column or any other column, and gives
      // l=16, w=16. Checking column here covers the case where selectColumn ran first.
      if (entry.getCode() == -2147418092) {
         if (column == null) {
            l = 8;
            w = 0;
         } else if (column.getCode() == -268238847) {
            l = 8;
            w = 0;
         } else
            throw new EkmException(resource
                  .getFormattedString(STRINGS[33], new Object[] { STRINGS[8], STRINGS[17] }),
                  CLASS_NAME, func, (byte) 87);

      } else if (entry.getCode() == -2147418100) {
         if (column == null) {
            l = 16;
            w = 16;
         } else if (column.getCode() != -268238847) {
            l = 16;
            w = 16;
         } else
            throw new EkmException(resource
                  .getFormattedString(STRINGS[33], new Object[] { STRINGS[66], STRINGS[40] }),
                  CLASS_NAME, func, (byte) 87);

      } else
         throw new EkmException(resource.getFormattedString(STRINGS[33],
               new Object[] { STRINGS[66], STRINGS[55] + entry.getCode() }), CLASS_NAME, func, (byte) 87);

      cryptoKey.setEntryParameters(entry.getCode(), w, l);
   }

   /**
    * Local preference wins: the outer loop walks mine in order and returns the peer's instance of
    * the first local record that compareTo calls equal. For example, with mine [X, Y] and peers
    * [Y, X] it returns the peer's X. Null or empty lists on either side give null.
    */
   private EkmRecord pick(EkmRecord[] mine, EkmRecord[] peers) {
      if (mine == null || mine.length == 0 || peers == null || peers.length == 0)
         return null;

      if (enabled) {
         // Maps the first peer record's type byte to a column of EMPTY_TABLE: values up to 4 are
         // used as they are, 249 gives 5, 250 gives 6, and any other value gives one less (6 gives
         // 5).
         int posn = peers[0].type & 255;
         int type;
         if (posn <= 4)
            type = posn;
         else if (posn == 249)
            type = 5;
         else if (posn == 250)
            type = 6;
         else if (posn == 0)
            return null;
         else
            type = posn - 1;

         // Once a row is cleared it is not tested again, so ready ends up true only for rows whose
         // code in this column appeared in every list checked so far.
         for (int i = 0; i < EkmRecord.EMPTY_TABLE.length; i++)
            if (ready[i])
               ready[i] = contains(EkmRecord.EMPTY_TABLE[i][type], peers);

         return null;
      }

      for (int i = 0; i < mine.length; i++) {
         for (int k = 0; k < peers.length; k++) {
            if (mine[i].compareTo(peers[k]) == 0)
               return peers[k];

         }

      }

      return null;
   }

   /**
    * Matches on getCode alone; the other fields of the records play no part.
    */
   private boolean contains(int code, EkmRecord[] arg) {
      for (int k = 0; k < arg.length; k++) {
         if (code == arg[k].getCode())
            return true;

      }

      return false;
   }

   public GroupRecord getGroup() {
      return group;
   }

   public void selectGroup(GroupRecord[] arg) throws Exception {
      String func = STRINGS[76];

      group = (GroupRecord) pick(settings.getGroups(), arg);
      if (arg == null) {
         throw new EkmException(resource.getFormattedString(STRINGS[22], new Object[] { STRINGS[10], STRINGS[29] }),
               CLASS_NAME, func, (byte) 88);

      }

      if (group == null) {
         throw new EkmException(resource.getFormattedString(STRINGS[22], new Object[] { STRINGS[52], STRINGS[15] }),
               CLASS_NAME, func, (byte) 87);

      }

      // Both accepted group codes set windowA to the block size, so buildKeyBlock reads either 32
      // or 64 bytes for partOne, dataA and dataB.
      if (group.getCode() == -2147352571) {
         blockSize = 32;
         windowA = blockSize;
      } else if (group.getCode() == -2147352569) {
         blockSize = 64;
         windowA = blockSize;
      } else
         throw new EkmException(resource.getFormattedString(STRINGS[33],
               new Object[] { STRINGS[52], STRINGS[15] + group.getCode() }),
               CLASS_NAME, func, (byte) 87);

   }

   public ColumnRecord getColumn() {
      return column;
   }

   public void selectColumn(ColumnRecord[] arg) throws Exception {
      String func = STRINGS[34];
      int keyLength;
      column = (ColumnRecord) pick(settings.getColumns(), arg);
      if (arg == null) {
         throw new EkmException(resource.getFormattedString(STRINGS[22], new Object[] { STRINGS[6], STRINGS[24] }),
               CLASS_NAME, func, (byte) 88);

      }

      if (column == null) {
         throw new EkmException(resource
               .getFormattedString(STRINGS[22], new Object[] { STRINGS[24], STRINGS[54] }),
               CLASS_NAME, func, (byte) 87);

      }

      // The first accepted column code gives windowB 64. The second gives windowB 0, which
      // buildKeyBlock allows only for that code. Both give a 32-byte key length.
      if (column.getCode() == -2147287026) {
         windowB = 64;
         keyLength = 32;
      } else if (column.getCode() == -268238847) {
         // Reads entry, so in this branch selectEntry must already have run; the pairing is
         // refused with code 126.
         if (entry.getCode() == -2147418100) {
            throw new EkmException(resource
                  .getFormattedString(STRINGS[33], new Object[] { STRINGS[24], STRINGS[57] }),
                  CLASS_NAME, func, (byte) 126);

         }
         windowB = 0;
         keyLength = 32;
      } else
         throw new EkmException(resource.getFormattedString(STRINGS[33],
               new Object[] { STRINGS[24], STRINGS[35] + column.getCode() }),
               CLASS_NAME, func, (byte) 87);

      cryptoKey.setColumnParameters(column.getCode(), keyLength);
   }

   public BigInteger getModulus() {
      return modulus;
   }

   public AttributeEntry getAttribute() {
      return attribute;
   }

   public void selectAttribute(AttributeEntry[] arg) throws Exception {
      String func = STRINGS[2];

      attribute = (AttributeEntry) pick(settings.getAttributes(), arg);
      if (arg == null) {
         throw new EkmException(resource.getFormattedString(STRINGS[49], new Object[] { STRINGS[16], STRINGS[58] }),
               CLASS_NAME, func, (byte) 88);

      }

      if (attribute == null) {
         throw new EkmException(resource
               .getFormattedString(STRINGS[36], new Object[] { STRINGS[1], STRINGS[67] }),
               CLASS_NAME, func, (byte) 87);

      }

      // Only one attribute code is accepted. The modulus is built from AttributeEntry.PRIME as an
      // unsigned value, so a high first bit does not make it negative.
      if (attribute.getCode() == -2147221483) {
         generator = new BigInteger("");
         modulus = new BigInteger(1, AttributeEntry.PRIME);
      } else
         throw new EkmException(resource.getFormattedString(STRINGS[33],
               new Object[] { STRINGS[1], STRINGS[31] + attribute.getCode() }),
               CLASS_NAME, func, (byte) 87);

   }

   public ChainEntry getChain() {
      return chain;
   }

   public void selectChain(ChainEntry[] arg) throws Exception {
      String func = STRINGS[38];

      chain = (ChainEntry) pick(settings.getChains(), arg);
      if (arg == null) {
         throw new EkmException(resource.getFormattedString(STRINGS[22], new Object[] { STRINGS[0], STRINGS[69] }),
               CLASS_NAME, func, (byte) 88);

      }

      if (chain == null) {
         throw new EkmException(resource.getFormattedString(STRINGS[33],
               new Object[] { STRINGS[42], STRINGS[21] }), CLASS_NAME, func, (byte) 87);

      }

      // Chain and header both accept only code 16318475; any other match is refused with code 87.
      if (chain.getCode() != 16318475)
         throw new EkmException(resource.getFormattedString(STRINGS[33],
               new Object[] { STRINGS[42], STRINGS[73] + chain.getCode() }),
               CLASS_NAME, func, (byte) 87);

   }

   public HeaderRecord2 getHeader() {
      return header;
   }

   public void selectHeader(HeaderRecord2[] arg) throws Exception {
      String func = STRINGS[59];

      header = (HeaderRecord2) pick(settings.getHeaders(), arg);
      if (arg == null) {
         throw new EkmException(resource.getFormattedString(STRINGS[22], new Object[] { STRINGS[70], STRINGS[30] }),
               CLASS_NAME, func, (byte) 88);

      }

      if (header == null) {
         throw new EkmException(resource.getFormattedString(STRINGS[33],
               new Object[] { STRINGS[61], STRINGS[48] }), CLASS_NAME, func, (byte) 87);

      }

      if (header.getCode() != 16318475)
         throw new EkmException(resource.getFormattedString(STRINGS[33],
               new Object[] { STRINGS[61], STRINGS[28] + header.getCode() }),
               CLASS_NAME, func, (byte) 87);

   }

   /**
    * Needs buildKeyBlock to have set nonceBuffer and encKey. The pipe is created on the first call
    * and then reused.
    */
   private byte[] readBytes(int length) throws Exception {
      if (pipeIn == null) {
         pipeIn = new PipedInputStream();
         pipeOut = new PipedOutputStream(pipeIn);
         dataIn = new DataInputStream(pipeIn);
         dataOut = new DataOutputStream(pipeOut);
      }

      // Each pass raises sequence, puts its low byte into the last nonce byte, and appends one MAC
      // block, until enough bytes are buffered. Because the stream is shared, reading 32 bytes and
      // then 64 bytes gives the same bytes as reading 96 bytes at once.
      while (dataIn.available() < length) {
         nonceBuffer[nonceBuffer.length - 1] = (byte) (++sequence);
         dataOut.write(config.computeMac(EkmRecord.describeCode(group.getCode()),
               encKey, nonceBuffer, 0, nonceBuffer.length));
      }

      byte[] output = new byte[length];
      dataIn.read(output);
      return output;
   }

   /**
    * Needs prefix, suffix, lengthA, lengthB, sharedSecret, group, entry and column to be set. The
    * read order below fixes which stream bytes land in which block, so reordering the reads
    * changes every block after the change.
    */
   public void buildKeyBlock() throws Exception {
      String func = STRINGS[72];
      combined = new byte[prefix.length + suffix.length];
      System.arraycopy(prefix, 0, combined, 0, prefix.length);
      System.arraycopy(suffix, 0, combined, prefix.length, suffix.length);
      // encKey is the MAC, named by the group's code, that computeMac makes from combined and the
      // whole shared secret.
      encKey = config.computeMac(EkmRecord.describeCode(group.getCode()),
            combined, sharedSecret, 0, sharedSecret.length);
      byte[] lengthABytes = ByteUtil.intToBytes(lengthA);
      byte[] lengthBBytes = ByteUtil.intToBytes(lengthB);
      nonceBuffer = new byte[combined.length + lengthABytes.length + lengthBBytes.length + 1];
      System.arraycopy(combined, 0, nonceBuffer, 0, combined.length);
      System.arraycopy(lengthABytes, 0, nonceBuffer, combined.length, lengthABytes.length);
      System.arraycopy(lengthBBytes, 0, nonceBuffer, combined.length + lengthABytes.length, lengthBBytes.length);
      // Needs a non-zero block size and key length. windowB may be 0 only for column code
      // -268238847, and in that case partTwo and partThree are empty.
      if (windowA != 0 && entry.getKeyLength() != 0 && (windowB != 0 || column.getCode() == -268238847)) {
         debug.trace(STRINGS[74], CLASS_NAME, STRINGS[11], STRINGS[14] + windowA);
         debug.trace(STRINGS[74], CLASS_NAME, STRINGS[11], STRINGS[4] + windowB);
         debug.trace(STRINGS[74], CLASS_NAME, STRINGS[11], STRINGS[32] + windowB);
         // Example: windowA 32 and windowB 64 read 32+64+64+32+32 = 224 bytes for the parts and
         // data, plus two tokens of the entry's key length.
         partOne = readBytes(windowA);
         partTwo = readBytes(windowB);
         partThree = readBytes(windowB);
         // Only this column and entry pairing gets four extra bytes per token and padding 4 in
         // CryptoKey; every other pairing uses unpadded tokens.
         if (column.getCode() == -268238847 && entry.getCode() == -2147418092) {
            debug.trace(STRINGS[74], CLASS_NAME, STRINGS[11], STRINGS[25]);
            debug.trace(STRINGS[74], CLASS_NAME, STRINGS[11], STRINGS[18]);
            debug.trace(STRINGS[74], CLASS_NAME, STRINGS[11], STRINGS[77]
                  + EntryRecord.describeEntryCode(entry.getCode()));
            debug.trace(STRINGS[74], CLASS_NAME, STRINGS[11], STRINGS[50]
                  + ColumnRecord.describeColumnCode(column.getCode()));
            cryptoKey.setPadding(4);
            tokenA = readBytes(entry.getKeyLength() + 4);
            tokenB = readBytes(entry.getKeyLength() + 4);
         } else {
            debug.trace(STRINGS[74], CLASS_NAME, STRINGS[11], STRINGS[39]);
            cryptoKey.setPadding(0);
            tokenA = readBytes(entry.getKeyLength());
            tokenB = readBytes(entry.getKeyLength());
         }

         dataA = readBytes(windowA);
         dataB = readBytes(windowA);
         if (debug.isOn(STRINGS[74])) {
         }

      } else {
         // Code 85 marks a key block asked for before the sizes it depends on were negotiated.
         throw new EkmException(STRINGS[68], CLASS_NAME, func, (byte) 85);
      }

   }

   public void setPeer(BigInteger arg) throws Exception {
      String func = STRINGS[46];
      // The bound check runs only when the low 16 bits of the attribute code equal 14, and it
      // rejects values above the prime. Calling this before selectAttribute fails, because
      // attribute is read here.
      if ((short) (attribute.getCode() & 0xffff) == 14) {
         BigInteger p = new BigInteger(1, AttributeEntry.PRIME);
         if (p.compareTo(arg) < 0)
            throw new EkmException(STRINGS[56], CLASS_NAME, func, (byte) 85);

      }

      peer = arg;
   }

   /**
    * Writes the uncompressed form: tag byte 4, then X and Y, each left-padded with zeros to the
    * field's byte size. For a 256-bit field, fv = (256+7)>>3 = 32 and the output is 65 bytes; a
    * 31-byte X starts at offset 2.
    */
   public static byte[] encodePoint(ECPoint arg, EllipticCurve ec) {
      int fs = ec.getField().getFieldSize();
      int fv = fs + 7 >> 3;
      byte[] xBytes = arg.getAffineX().toByteArray();
      byte[] yBytes = arg.getAffineY().toByteArray();
      // toByteArray can add a zero sign byte (33 bytes for a 256-bit value with its top bit set);
      // stripping it lets the length check below compare magnitudes only.
      xBytes = stripLeadingZeros(xBytes);
      yBytes = stripLeadingZeros(yBytes);
      if (xBytes.length > fv || yBytes.length > fv)
         throw new RuntimeException(STRINGS[63]);

      byte[] output = new byte[1 + (fv << 1)];
      output[0] = 4;
      System.arraycopy(xBytes, 0, output, 1 + (fv - xBytes.length), xBytes.length);
      System.arraycopy(yBytes, 0, output, output.length - yBytes.length, yBytes.length);
      return output;
   }

   /**
    * Reverses encodePoint and accepts only the tag-4 form of exactly 1 + 2*fv bytes. Both
    * coordinates are read as unsigned values and must satisfy the curve equation.
    */
   public static ECPoint decodePoint(byte[] arg, EllipticCurve ec) throws IOException {
      if (arg.length == 0 || arg[0] != 4)
         throw new IOException(STRINGS[47]);

      int fs = ec.getField().getFieldSize();
      int fv = fs + 7 >> 3;
      if (arg.length != 1 + (fv << 1))
         throw new IOException(STRINGS[41]);

      byte[] xBytes = new byte[fv];
      byte[] yBytes = new byte[fv];
      System.arraycopy(arg, 1, xBytes, 0, fv);
      System.arraycopy(arg, 1 + fv, yBytes, 0, fv);
      BigInteger x = new BigInteger(1, xBytes);
      BigInteger y = new BigInteger(1, yBytes);
      if (!isOnCurve(x, y, ec))
         throw new IOException(STRINGS[47]);

      return new ECPoint(x, y);
   }

   private static boolean isOnCurve(BigInteger x, BigInteger y, EllipticCurve ec) {
      ECField field = ec.getField();
      // Prime field: coordinates must be below p, and y^2 must equal (x*x + a)*x + b mod p, which
      // is x^3 + ax + b computed in Horner form.
      if (field instanceof ECFieldFp) {
         BigInteger q = ((ECFieldFp) field).getP();
         if (x.compareTo(q) >= 0 || y.compareTo(q) >= 0)
            return false;

         BigInteger lhs = y.multiply(y).mod(q);
         BigInteger rhs = x.multiply(x).add(ec.getA()).multiply(x).add(ec.getB()).mod(q);
         return lhs.equals(rhs);
      }

      // Binary field: y^2 + xy must equal x^2*(x + a) + b, with addition as XOR. A missing
      // reduction polynomial, or a field of any other type, skips the check and returns true.
      if (field instanceof ECFieldF2m) {
         ECFieldF2m f = (ECFieldF2m) field;
         int m = f.getM();
         BigInteger rp = f.getReductionPolynomial();
         if (rp == null)
            return true;

         // Values wider than m bits are refused here, which also keeps the inputs of gf2Mul below
         // 2^m as its reduction step needs.
         if (x.bitLength() > m || y.bitLength() > m)
            return false;

         BigInteger lhs = gf2Mul(y, y, rp, m).xor(gf2Mul(x, y, rp, m));
         BigInteger rhs = gf2Mul(gf2Mul(x, x, rp, m), x.xor(ec.getA()), rp, m).xor(ec.getB());
         return lhs.equals(rhs);
      }

      return true;
   }

   /**
    * Multiplies polynomials over GF(2) bit by bit from the high end, reducing as soon as bit m
    * appears. Example with m=3, rp=1011, a=110, b=10: step one gives r=110; step two shifts to
    * 1100, reduces to 0111, and b's bit 0 is clear, so the result is 111.
    */
   private static BigInteger gf2Mul(BigInteger a, BigInteger b, BigInteger rp, int m) {
      BigInteger r = BigInteger.ZERO;
      for (int i = b.bitLength() - 1; i >= 0; i--) {
         r = r.shiftLeft(1);
         if (r.testBit(m))
            r = r.xor(rp);
         if (b.testBit(i))
            r = r.xor(a);
      }
      return r;
   }

   /**
    * Keeps at least one byte and returns the same array when there is nothing to strip. For
    * example, {0, 0x80, 1} becomes {0x80, 1} and {0, 0} becomes {0}.
    */
   static byte[] stripLeadingZeros(byte[] arg) {
      int off;
      for (off = 0; off < arg.length - 1; off++)
         if (arg[off] != 0)
            break;

      if (off == 0)
         return arg;

      byte[] output = new byte[arg.length - off];
      System.arraycopy(arg, off, output, 0, output.length);
      return output;
   }

   /**
    * Needs setPublicKey first, or it throws code 85. The point is encoded on the CURVE_NAME curve,
    * so its length follows that curve's field size.
    */
   public byte[] encodePublicKey() throws Exception {
      String func = STRINGS[60];
      if (publicKey == null)
         throw new EkmException(resource.getFormattedString(STRINGS[62], new Object[] { STRINGS[19] }), CLASS_NAME,
               func, (byte) 85);

      ECPoint icp = publicKey.getW();
      ECGenParameterSpec es = new ECGenParameterSpec(STRINGS[45]);
      ECNamedCurve curve = new ECNamedCurve(STRINGS[3]);
      byte[] output = encodePoint(icp, curve.getECParameterSpec().getCurve());
      debug.trace(STRINGS[5], CLASS_NAME, CLASS_NAME, STRINGS[13] + output.length);
      return output;
   }

   /**
    * Returns generator^peer mod modulus as bytes. Needs selectAttribute and setPeer first, or it
    * throws code 85.
    */
   public byte[] computeSecret() throws Exception {
      String func = STRINGS[7];
      if (generator == null || peer == null || modulus == null)
         throw new EkmException(resource.getFormattedString(STRINGS[44], new Object[] { STRINGS[9] }), CLASS_NAME,
               func, (byte) 85);

      byte[] output = ByteUtil.bigIntToBytes(generator.modPow(peer, modulus));
      return output;
   }

   /**
    * Runs ECDH with the key from setPrivateKey against the decoded peer point on the CURVE_NAME
    * curve. The local peer variable hides the field, so the peer exponent is left as it was.
    */
   public void agree(byte[] arg) throws Exception {
      KeyAgreement ka = KeyAgreement.getInstance(STRINGS[53]);
      ka.init(privateKey);
      ECGenParameterSpec es = new ECGenParameterSpec(STRINGS[3]);
      ECNamedCurve curve = new ECNamedCurve(STRINGS[3]);
      ECPoint icp = decodePoint(arg, curve.getECParameterSpec().getCurve());
      ECPublicKey peer = new ECPublicKey(icp, curve.getECParameterSpec());
      ka.doPhase(peer, true);
      sharedSecret = ka.generateSecret();
   }

   /**
    * Accepts a peer value only in the range 2 to modulus-2; with modulus 23, bases 2 through 21
    * pass. The base is raised to the exponent from setPeer, so setPeer and selectAttribute must
    * come first.
    */
   public void deriveSecret(byte[] arg) throws IOException {
      BigInteger base = new BigInteger(1, arg);
      if (base.compareTo(BigInteger.ONE) <= 0 || base.compareTo(modulus.subtract(BigInteger.ONE)) >= 0)
         throw new IOException("Peer public value is out of range");
      BigInteger shared = base.modPow(peer, modulus);
      sharedSecret = ByteUtil.bigIntToBytes(shared);
   }

   /**
    * Passes the call straight to computeMac under the selected group's code name; group must be
    * selected.
    */
   public byte[] encryptBlock(byte[] arg1, byte[] arg2, int off, int len)
         throws Exception {
      return config.computeMac(EkmRecord.describeCode(group.getCode()),
            arg1, arg2, off, len);
   }

   public short getEntryKind() {
      return entry.getKeyLength();
   }

   public short getWindowA() {
      return windowA;
   }

   public short getWindowB() {
      return windowB;
   }

   /**
    * Each block getter returns a copy, so callers cannot change the stored key material. They are
    * valid only after buildKeyBlock has filled the arrays.
    */
   public byte[] getPartOne() {
      return (byte[]) partOne.clone();
   }

   public byte[] getPartTwo() {
      return (byte[]) partTwo.clone();
   }

   public byte[] getPartThree() {
      return (byte[]) partThree.clone();
   }

   public byte[] getTokenA() {
      return (byte[]) tokenA.clone();
   }

   public byte[] getTokenB() {
      return (byte[]) tokenB.clone();
   }

   public byte[] getDataA() {
      return (byte[]) dataA.clone();
   }

   public byte[] getDataB() {
      return (byte[]) dataB.clone();
   }

   public int getLengthA() {
      return lengthA;
   }

   public void setLengthA(int lengthA) {
      this.lengthA = lengthA;
   }

   public int getLengthB() {
      return lengthB;
   }

   public void setLengthB(int lengthB) {
      this.lengthB = lengthB;
   }

   public byte[] getPrefix() {
      return (byte[]) prefix.clone();
   }

   /**
    * Stores a copy, so later changes to the caller's array do not reach buildKeyBlock.
    */
   public void setPrefix(byte[] prefix) {
      this.prefix = (byte[]) prefix.clone();
   }

   public byte[] getSuffix() {
      return (byte[]) suffix.clone();
   }

   public void setSuffix(byte[] suffix) {
      this.suffix = (byte[]) suffix.clone();
   }

   public int getRecordCount() {
      return recordCount;
   }

   public void setRecordCount(int recordCount) {
      this.recordCount = recordCount;
   }

   public int getRecordSize() {
      return recordSize;
   }

   public void setRecordSize(int recordSize) {
      this.recordSize = recordSize;
   }

   public short getTypeCode() {
      return typeCode;
   }

   public void setTypeCode(short typeCode) {
      this.typeCode = typeCode;
   }

   /**
    * Requires all six selections and reports the first missing one with code 127. The records are
    * added in a fixed order: entry, group, column, attribute, chain, header.
    */
   public KeyRecordTable buildRecordTable() throws Exception {
      KeyRecordTable table = new KeyRecordTable();
      String func = STRINGS[26];

      if (entry == null)
         throw new EkmException(resource.getFormattedString(STRINGS[44], new Object[] { STRINGS[71] }), CLASS_NAME,
               func, (byte) 127);

      if (group == null)
         throw new EkmException(resource.getFormattedString(STRINGS[44], new Object[] { STRINGS[64] }), CLASS_NAME,
               func, (byte) 127);

      if (column == null)
         throw new EkmException(resource.getFormattedString(STRINGS[44], new Object[] { STRINGS[78] }), CLASS_NAME,
               func, (byte) 127);

      if (attribute == null)
         throw new EkmException(resource.getFormattedString(STRINGS[44], new Object[] { STRINGS[37] }), CLASS_NAME,
               func, (byte) 127);

      if (chain == null)
         throw new EkmException(resource.getFormattedString(STRINGS[44], new Object[] { STRINGS[27] }), CLASS_NAME,
               func, (byte) 127);

      if (header == null)
         throw new EkmException(resource.getFormattedString(STRINGS[44], new Object[] { STRINGS[65] }), CLASS_NAME,
               func, (byte) 127);

      table.addEntry(entry);
      table.addGroup(group);
      table.addColumn(column);
      table.addIndex(attribute);
      table.addLink(chain);
      table.addLabel(header);
      return table;
   }

   public ClientConfig getConfig() {
      return config;
   }

   /**
    * Used by agree as its side of the key agreement.
    */
   public void setPrivateKey(ECPrivateKey key) {
      privateKey = key;
   }

   /**
    * Used by encodePublicKey, which throws code 85 while this key is unset.
    */
   public void setPublicKey(ECPublicKey key) {
      publicKey = key;
   }
}
