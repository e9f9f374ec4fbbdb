/*
 * Wraps child protocol elements in an encrypted envelope and reads such envelopes back, supporting
 * two cipher codes: one pads the plaintext in-band and adds a separate MAC over it, the other
 * feeds the EKM header plus this element's own header to the cipher as additional data and sends
 * no real MAC. The parsing constructors first split the key material in parseHeader, then
 * parseBody reads IV, ciphertext and MAC, decrypts, and verifies. To build a message, use the
 * constructor without data, call appendMessage at least once, then call encode. encode sets the
 * length, encrypts, computes the MAC and writes header, IV, ciphertext and MAC in that order.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class SecureMessage
  extends ProtocolElement
{
  public static final boolean DEBUG_ENABLED = true;
  
  public static final boolean TRACE_ENABLED = true;
  
  private static final byte VERSION = 1;
  
  /**
   * Filled once at class load by the static block below and read by index for trace text, resource
   * lookups and exception arguments.
   */
  private static final String[] STRINGS;
  
  private static final String CLASS_NAME = SecureMessage.class.getName();
  
  /**
   * Shared by all instances and threads, so IV generation locks on it.
   */
  private static final Random random = new SecureRandom();
  
  /**
   * Supplies the outer header bytes used as additional data for the header-bound cipher code;
   * encode also sets its length.
   */
  private EkmHeader header;
  
  private int algorithm;
  
  private int ivLength;
  
  private int blockSize;
  
  private int macAlgorithm;
  
  private int macLength;
  
  private int dataLength;
  
  /**
   * Private copy of the caller's key; parseHeader may shorten it by splitting off the key suffix.
   */
  private byte[] cipherKey;
  
  private byte[] keySuffix;
  
  private byte[] macKey;
  
  private CryptoContext cipher;
  
  private byte[] iv;
  
  private byte[] encrypted;
  
  private byte[] plaintext;
  
  private byte[] mac;
  
  /**
   * Pad count kept as a signed byte, so every use masks it with 0xFF to get 0..255.
   */
  private byte padLength;
  
  /**
   * Null until the first appendMessage call; collects the encoded children that encode turns into
   * the plaintext.
   */
  private ByteArrayOutputStream buffer;
  
  private DataOutputStream output;
  
  private KMSDebug debug = KMSDebug.getInstance();
  
  static
  {
    String[] decoded = new String[46];
    int count = 0;
    String source = "";
    int sourceLength = source.length();
    int chunkLength = 5;
    int position = -1;
    int seed = 94;
    boolean lastSource = false;
    while (true)
    {
      position++;
      decoded[count++] = decode(source.substring(position, position + chunkLength), seed);
      position += chunkLength;
      if (position < sourceLength)
      {
        chunkLength = source.charAt(position);
      }
      else if (lastSource)
      {
        break;
      }
      else
      {
        // the remaining entries come from a second source with its own seed
        lastSource = true;
        source = "";
        sourceLength = source.length();
        chunkLength = 4;
        position = -1;
        seed = 45;
      }
    }
    STRINGS = decoded;
  }
  
  /**
   * XORs each character with seed ^ key, where key cycles through a seven-entry table by character
   * position, and interns the result.
   */
  private static String decode(String chunk, int seed)
  {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 7)
      {
      case 0: 
        key = 92;
        break;
      case 1: 
        key = 59;
        break;
      case 2: 
        key = 23;
        break;
      case 3: 
        key = 84;
        break;
      case 4: 
        key = 80;
        break;
      case 5: 
        key = 1;
        break;
      default: 
        key = 107;
      }
      chars[i] = ((char)(chars[i] ^ (seed ^ key)));
    }
    return new String(chars).intern();
  }
  
  /**
   * The body is read from offset + 4, past the four header bytes that the length arithmetic in
   * parseBody also subtracts.
   */
  public SecureMessage(CryptoContext cipher, byte[] data, long offset, CryptoKey cryptoKey, byte[] cipherKey, byte[] macKey, EkmHeader header)
    throws Exception
  {
    super(data, offset);
    
    // Cloned so that splitting off the suffix in parseHeader never changes the caller's array.
    this.cipherKey = ((byte[])cipherKey.clone());
    this.macKey = ((byte[])macKey.clone());
    this.cipher = cipher;
    this.header = header;
    
    parseHeader(cryptoKey);
    parseBody(data, offset + 4L);
  }
  
  public SecureMessage(CryptoContext cipher, byte[] data, CryptoKey cryptoKey, byte[] cipherKey, byte[] macKey, EkmHeader header)
    throws Exception
  {
    this(cipher, data, 0L, cryptoKey, cipherKey, macKey, header);
  }
  
  public SecureMessage(CryptoContext cipher, CryptoKey cryptoKey, byte[] cipherKey, byte[] macKey, EkmHeader header)
    throws Exception
  {
    // Sets the same flags value that parseBody requires of received messages.
    this.flags = 1;
    this.cipherKey = ((byte[])cipherKey.clone());
    this.macKey = ((byte[])macKey.clone());
    this.cipher = cipher;
    this.header = header;
    
    parseHeader(cryptoKey);
  }
  
  private void parseHeader(CryptoKey cryptoKey)
    throws Exception
  {
    String sourceMethod = STRINGS[20];
    algorithm = cryptoKey.getAlgorithm();
    blockSize = cryptoKey.getBlockSize();
    // When the key declares a suffix, the last n bytes of the supplied blob become keySuffix and
    // the rest becomes the cipher key. For example, a 36-byte blob with a 4-byte suffix gives a
    // 32-byte cipher key and a suffix made of bytes 32..35.
    if (cryptoKey.getKeySuffixLength() > 0)
    {
      if (cipherKey == null) {
        throw new ProtocolException(resources.getFormattedString(STRINGS[31], new Object[] { STRINGS[25], STRINGS[30] }), 
          CLASS_NAME, sourceMethod, (byte)126);
      }
      if (cipherKey.length < 4) {
        throw new ProtocolException(resources.getFormattedString(STRINGS[31], new Object[] { STRINGS[25], STRINGS[30] }), 
          CLASS_NAME, sourceMethod, (byte)126);
      }
      byte[] cipherKeyBlob = cipherKey;
      
      keySuffix = new byte[cryptoKey.getKeySuffixLength()];
      System.arraycopy(cipherKeyBlob, cipherKeyBlob.length - keySuffix.length, keySuffix, 0, keySuffix.length);
      
      cipherKey = new byte[cipherKeyBlob.length - keySuffix.length];
      System.arraycopy(cipherKeyBlob, 0, cipherKey, 0, cipherKey.length);
    }
    ivLength = cryptoKey.getIvLength();
    macAlgorithm = cryptoKey.getMacAlgorithm();
    macLength = cryptoKey.getMacLength();
  }
  
  private void parseBody(byte[] data, long offset)
    throws Exception
  {
    String sourceMethod = STRINGS[22];
    if (flags != 1) {
      throw new ProtocolException(resources.getFormattedString(STRINGS[1], new Object[] { STRINGS[36], STRINGS[44] }), CLASS_NAME, sourceMethod, (byte)127);
    }
    if ((algorithm == 0) || (cipherKey == null) || (macAlgorithm == 0)) {
      throw new ProtocolException(resources.getFormattedString(STRINGS[1], new Object[] { STRINGS[36], STRINGS[24] }), CLASS_NAME, sourceMethod, (byte)126);
    }
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream reader = new DataInputStream(bais);
    
    // A short skip means the buffer ends before the body starts.
    if (reader.skip(offset) != offset) {
      throw new ProtocolException(resources.getString(STRINGS[41]), CLASS_NAME, sourceMethod, (byte)80);
    }
    iv = new byte[ivLength];
    if (reader.read(iv, 0, iv.length) < iv.length) {
      throw new ProtocolException(resources.getString(STRINGS[19]), CLASS_NAME, sourceMethod, (byte)80);
    }
    debug.trace(STRINGS[0], CLASS_NAME, STRINGS[36], STRINGS[18] + ivLength + STRINGS[27] + length + STRINGS[7] + dataLength);
    
    // The ciphertext size is whatever is left after the header, IV and MAC. For example, length 84
    // with a 16-byte IV and a 32-byte MAC leaves 84-4-16-32 = 32 bytes.
    dataLength = (length - 4 - ivLength - macLength);
    encrypted = new byte[dataLength];
    if (reader.read(encrypted, 0, encrypted.length) < encrypted.length) {
      throw new ProtocolException(resources.getString(STRINGS[19]), CLASS_NAME, sourceMethod, (byte)80);
    }
    mac = new byte[macLength];
    if (reader.read(mac, 0, mac.length) < mac.length) {
      throw new ProtocolException(resources.getString(STRINGS[19]), CLASS_NAME, sourceMethod, (byte)80);
    }
    // The MAC covers the plaintext, not the ciphertext, so decryption has to run before
    // verification.
    decrypt();
    if (!verifyMac()) {
      throw new ProtocolException(resources.getString(STRINGS[37]), CLASS_NAME, sourceMethod, (byte)118);
    }
  }
  
  public void appendMessage(ProtocolElement message)
    throws Exception
  {
    if (buffer == null)
    {
      // Created lazily; children are written in call order.
      buffer = new ByteArrayOutputStream();
      output = new DataOutputStream(buffer);
    }
    output.write(message.encode());
  }
  
  public byte[] getPlaintext()
    throws Exception
  {
    // Returns the internal array, not a copy; it stays null on a built message until encode runs.
    return plaintext;
  }
  
  private void encrypt()
    throws Exception
  {
    if (algorithm == -2147418100)
    {
      // For example, with a 16-byte block and 20 bytes of plaintext, 20 % 16 = 4, so padLength is
      // 12. A plaintext that is an exact multiple of the block gets a full extra block.
      padLength = ((byte)(blockSize - plaintext.length % blockSize));
      byte[] padBytes;
      if (padLength == 0) {
        padBytes = new byte[blockSize];
      } else {
        padBytes = new byte[padLength & 0xFF];
      }
      // pad bytes run 1..n-1, the last one holds the count of the pad bytes before it
      for (int k = 0; k < padBytes.length - 1; k++) {
        padBytes[k] = ((byte)(k + 1));
      }
      // With 12 pad bytes, the content is 1..11 followed by 11, and decrypt strips that trailing
      // byte plus the 11 before it.
      padBytes[(padBytes.length - 1)] = ((byte)(padBytes.length - 1));
      
      byte[] buffer = new byte[plaintext.length + padBytes.length];
      System.arraycopy(plaintext, 0, buffer, 0, plaintext.length);
      System.arraycopy(padBytes, 0, buffer, plaintext.length, padBytes.length);
      
      iv = new byte[ivLength];
      synchronized (random)
      {
        // Each encryption draws a fresh random IV, which is then sent in the clear by encode.
        random.nextBytes(iv);
      }
      debug.trace(STRINGS[9], CLASS_NAME, STRINGS[6], STRINGS[17] + cipherKey.length);
      encrypted = cipher.encrypt(ObjectRecord.codeName(algorithm), cipherKey, buffer, iv, null);
      return;
    }
    if (algorithm != -2147418092) {
      throw new ProtocolException(resources.getFormattedString(STRINGS[1], new Object[] { STRINGS[39], STRINGS[40] + algorithm }), 
        CLASS_NAME, STRINGS[39], (byte)126);
    }
    ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
    DataOutputStream headerStream = new DataOutputStream(headerBytes);
    
    // The length must be set before getBytes so the additional data carries the final value, which
    // the receiver rebuilds from the header it gets.
    header.setLength(28 + length);
    headerStream.write(header.getBytes());
    // Appends this element's own header, whose length encode has already set, so both sides
    // authenticate identical bytes.
    headerStream.write(super.encode());
    
    byte[] aad = headerBytes.toByteArray();
    iv = new byte[ivLength];
    synchronized (random)
    {
      random.nextBytes(iv);
    }
    encrypted = cipher.encrypt(ObjectRecord.codeName(algorithm), cipherKey, plaintext, iv, aad);
    // computeMac returns early for this pairing, so this zero-filled array is what goes on the
    // wire. It keeps the macLength bytes that the receiver's length arithmetic subtracts.
    mac = new byte[macLength];
  }
  
  private void decrypt()
    throws Exception
  {
    if (algorithm == -2147418100)
    {
      byte[] buffer = cipher.decrypt(ObjectRecord.codeName(algorithm), cipherKey, encrypted, iv, null);
      // Reads the pad count from the last byte: a 32-byte buffer ending in 11 yields 32-1-11 = 20
      // plaintext bytes.
      padLength = buffer[(buffer.length - 1)];
      int pad = padLength & 0xFF;
      if (pad > buffer.length - 1) {
        // an out-of-range count leaves the pad in place so that the MAC check rejects the message
        pad = 0;
      }
      plaintext = new byte[buffer.length - 1 - pad];
      System.arraycopy(buffer, 0, plaintext, 0, plaintext.length);
    }
    else if ((algorithm == -2147418092) && (macAlgorithm == -268238847))
    {
      ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
      DataOutputStream headerStream = new DataOutputStream(headerBytes);
      headerStream.write(header.getBytes());
      headerStream.write(super.encode());
      
      byte[] aad = headerBytes.toByteArray();
      plaintext = cipher.decrypt(ObjectRecord.codeName(algorithm), cipherKey, encrypted, iv, aad);
    }
    else
    {
      throw new ProtocolException(resources.getFormattedString(STRINGS[1], new Object[] { STRINGS[10], STRINGS[35] + algorithm }), 
        CLASS_NAME, STRINGS[5], (byte)126);
    }
  }
  
  private void computeMac()
    throws Exception
  {
    String sourceMethod = STRINGS[43];
    // Keeps the zero-filled MAC that encrypt prepared.
    if (macAlgorithm == -268238847) {
      return;
    }
    if (macAlgorithm == -2147287026)
    {
      // The MAC is taken over the unpadded plaintext with the separate MAC key.
      byte[] computedMac = cipher.computeMac(ObjectRecord.codeName(macAlgorithm), macKey, plaintext, 0, plaintext.length);
      if (computedMac.length == macLength)
      {
        mac = computedMac;
        return;
      }
      if (computedMac.length < macLength) {
        throw new ProtocolException(resources.getFormattedString(STRINGS[1], new Object[] { STRINGS[13], STRINGS[34] + macLength + STRINGS[23] + computedMac.length }), 
          CLASS_NAME, sourceMethod, (byte)127);
      }
      // A longer result is cut down to its first macLength bytes; for example, 32 computed bytes
      // with macLength 16 keep bytes 0..15.
      mac = new byte[macLength];
      System.arraycopy(computedMac, 0, mac, 0, macLength);
    }
    else
    {
      throw new ProtocolException(resources.getFormattedString(STRINGS[1], new Object[] { STRINGS[13], STRINGS[32] + macAlgorithm }), 
        CLASS_NAME, sourceMethod, (byte)127);
    }
  }
  
  private boolean verifyMac()
    throws Exception
  {
    boolean match = true;
    if (macAlgorithm == -2147287026)
    {
      byte[] mac2 = cipher.computeMac(ObjectRecord.codeName(macAlgorithm), macKey, plaintext, 0, plaintext.length);
      if (mac2.length < macLength) {
        throw new ProtocolException(resources.getFormattedString(STRINGS[1], new Object[] { STRINGS[15], STRINGS[4] + macLength + STRINGS[42] + mac2.length }), 
          CLASS_NAME, STRINGS[3], (byte)127);
      }
      // A received MAC of the wrong size fails the check instead of being compared.
      if (macLength != mac.length)
      {
        debug.trace(STRINGS[38], CLASS_NAME, STRINGS[3], STRINGS[26]);
        match = false;
      }
      else
      {
        // The recomputed value is truncated the same way computeMac truncates it before the
        // comparison.
        match = MessageDigest.isEqual(Arrays.copyOf(mac2, macLength), mac);
        debug.trace(STRINGS[38], CLASS_NAME, STRINGS[3], STRINGS[29]);
      }
      return match;
    }
    if (macAlgorithm == -268238847) {
      // No separate MAC is checked here; decryption with the additional data is the only step this
      // path applies.
      return true;
    }
    throw new ProtocolException(resources.getFormattedString(STRINGS[1], new Object[] { STRINGS[3], STRINGS[45] + macAlgorithm }), 
      CLASS_NAME, STRINGS[3], (byte)126);
  }
  
  @Override
  public byte[] encode()
    throws Exception
  {
    // Needs at least one appendMessage call before it, since buffer is created there.
    plaintext = buffer.toByteArray();
    if (algorithm == -2147418100)
    {
      // Total size is plaintext + header + IV + MAC + padding. For example, 20 + 4 + 16 + 32 = 72,
      // plus 12 pad bytes gives 84, which parseBody turns back into 32 ciphertext bytes. The cast
      // to short wraps totals above 32767.
      length = ((short)(0 + (plaintext.length + 4 + ivLength + macLength)));
      if (blockSize - plaintext.length % blockSize == 0) {
        length = ((short)(length + blockSize));
      } else {
        length = ((short)(length + (blockSize - plaintext.length % blockSize)));
      }
    }
    else if (algorithm == -2147418092)
    {
      // No padding is added, so the length counts the plaintext size directly.
      length = ((short)(0 + (4 + ivLength + plaintext.length + macLength)));
    }
    // Length has to be set before encrypt, which places it in the additional data; computeMac then
    // reads the plaintext that encrypt left unchanged.
    encrypt();
    computeMac();
    
    ByteArrayOutputStream messageBytes = new ByteArrayOutputStream();
    DataOutputStream messageStream = new DataOutputStream(messageBytes);
    // Written after encrypt so the element header carries the length set above.
    byte[] header = super.encode();
    messageStream.write(header);
    if (iv != null) {
      messageStream.write(iv);
    } else {
      throw new ProtocolException(resources.getFormattedString(STRINGS[1], new Object[] { STRINGS[11], STRINGS[8] }), 
        CLASS_NAME, STRINGS[14], (byte)127);
    }
    if (encrypted != null) {
      messageStream.write(encrypted);
    } else {
      throw new ProtocolException(resources.getFormattedString(STRINGS[1], new Object[] { STRINGS[14], STRINGS[28] }), 
        CLASS_NAME, STRINGS[14], (byte)127);
    }
    if (mac != null) {
      messageStream.write(mac);
    } else {
      throw new ProtocolException(resources.getFormattedString(STRINGS[1], new Object[] { STRINGS[14], STRINGS[33] }), 
        CLASS_NAME, STRINGS[14], (byte)127);
    }
    return messageBytes.toByteArray();
  }
  
  @Override
  public void reset()
  {
    // Prints a title only; no fields are cleared.
    BaseRecord.printTitle(STRINGS[2]);
  }
  
  @Override
  public void saveState()
  {
    super.saveState();
    // Offsets follow the wire layout: IV at 4, ciphertext after the IV, MAC after the ciphertext.
    // It needs iv and encrypted set by parsing or encode.
    BaseRecord.printBytesSummary(0 + 4, STRINGS[12], iv);
    BaseRecord.printBytesSummary(0 + (iv.length + 4), STRINGS[16], encrypted);
    BaseRecord.printBytesSummary(0 + (encrypted.length + iv.length + 4), STRINGS[21], mac);
  }
  
  @Override
  public byte getChildType()
  {
    return 46;
  }
}
