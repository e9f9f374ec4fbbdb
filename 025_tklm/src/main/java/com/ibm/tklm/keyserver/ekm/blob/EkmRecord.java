/*
 * Parses and builds a record made of a DataBlock header, counted as 28 bytes, followed by a
 * SecureMessage whose plaintext holds a chain of sub-records. The parsing constructor reads the
 * header and requires its encrypted, compressed and payload-length fields to be 0, 1 and 1. parse
 * then decrypts the message and walks the chain, filling the certificate, signature, extensions
 * and attributes fields by record type. encode goes the other way: it gathers those fields, links
 * them, wraps them in a new SecureMessage and prefixes a header with type 46 and the combined
 * length. The key store, key info, wrapping key and digest pass through unchanged to SecureMessage
 * in both directions.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class EkmRecord extends BaseRecord {
  
  private static final String[] strings;
  
  private static final int    VERSION = 1;
  
  private static final String CLASS_NAME;
  
  private Key2        keyInfo;
  private BlockCipher keyStore;
  private byte[]      wrappingKey;
  private byte[]      digest;
  private CertificateRecord     certificate;
  private KeyRecord       signature;
  private Vector              extensions;
  private DataRecord          attributes;
  
  
  /**
   * Sets the header to the same encrypted, payload-length and compressed values that the parsing
   * constructor demands, so bytes encoded from this object pass those checks.
   */
  public EkmRecord (BlockCipher keyStore, Key2 keyInfo, byte[] wrappingKey, byte[] digest) {
    super ();
    this.wrappingKey   = wrappingKey;
    this.digest        = digest;
    this.keyInfo       = keyInfo;
    this.keyStore      = keyStore;
    header             = new DataBlock ();
    header.setEncrypted ((byte) 0);
    header.setPayloadLength (VERSION);
    header.setCompressed ((byte) 1);
  }
  
  public EkmRecord (BlockCipher keyStore, byte[] data, Key2 keyInfo, byte[] wrappingKey, byte[] digest) throws Exception {
    this (keyStore, data, 0L, keyInfo, wrappingKey, digest);
  }
  
  /**
   * getHeaderSize is zero here, so the header is read at offset itself and the sub-record data
   * starts 28 bytes later. The checks run in order and throw a RecordException on the first header
   * field that does not match.
   */
  public EkmRecord (BlockCipher keyStore, byte[] data, long offset, Key2 keyInfo, byte[] wrappingKey, byte[] digest) throws Exception {
    super (data, offset);
    this.wrappingKey  = wrappingKey;
    this.digest       = digest;
    this.keyInfo      = keyInfo;
    this.keyStore     = keyStore;
    header            = new DataBlock (data, offset + getHeaderSize ());
    if (header.getEncrypted () != 0) {
      throw new RecordException (resource.getFormattedString (strings [3], new Object[] { strings [1], strings [10] + header.getEncrypted ()}), strings [14], strings [14], (byte) 127);
    }
    try {
      if (header.getCompressed () != VERSION) {
        throw new RecordException (resource.getFormattedString (strings [17], new Object[] { strings [14], strings [11] + header.getCompressed ()}), strings [14], strings [14], (byte) 127);
      }
    }
    catch( Exception e) {
      throw wrapException( e);
    }
    try {
      if (header.getPayloadLength () != VERSION) {
        throw new RecordException (resource.getFormattedString (strings [17], new Object[] { strings [14], strings [20] + header.getPayloadLength ()}), strings [14], strings [14], (byte) 127);
      }
    }
    catch( Exception e) {
      throw wrapException( e);
    }
    
    parse (data, offset + getHeaderSize () + 28L);
  }
  
 /**
  * limit is the position of the first byte after the header, not an end bound.
  */
 private void parse (byte[] data, long limit) throws Exception {

    byte nodeType;
    RecordHeader recordHeader;
    CertificateEntry record2;
    int len;
    SecureMessage record;
    try {
      // Rejects input shorter than the header declares: with a 100-byte array and limit 40, 60
      // bytes remain, so a total length of 90 (needing 62) fails while 80 (needing 52) passes.
      if ((data.length - limit) < (header.getTotalLength () - 28)) {
        throw new RecordException (resource.getString (strings [9]), CLASS_NAME, strings [0], (byte) 80);
      }
    }
    catch( Exception e) {
      throw wrapException( e);
    }
    // Only type 46, the value encode writes, is accepted; any other type throws.
    if (header.getType () == (byte) 46) {
      record       = new SecureMessage (keyStore, data, limit, keyInfo, wrappingKey, digest, header);
      byte[] parent       = record.getPlaintext ();
      long parentID       = 0L;
      nodeType = record.getRecordType ();
      // Each sub-record names the type of the next one through getVersion, and a type of 0 ends
      // the walk. parentID moves forward by each record's length, so records are read back to back
      // from the plaintext.
      while (nodeType != 0) {
        switch (nodeType) {
          // At most one signature, one certificate and one attributes record may appear, and a
          // second of any of them throws. Extension records of type 37 may repeat and are kept in
          // arrival order.
          case -126:
            try {
              if (signature != null) {
                throw new RecordException (resource.getFormattedString (strings [13], new Object[] { strings [16], strings [14]}), CLASS_NAME, strings [6], (byte) 116);
              }
            }
            catch( Exception e) {
              throw wrapException( e);
            }
            signature = new KeyRecord (parent, parentID);
            recordHeader = signature;
            break;
          
          case 36:
            try {
              if (certificate != null) {
                throw new RecordException (resource.getFormattedString (strings [7], new Object[] { strings [19], strings [14]}), CLASS_NAME, strings [6], (byte) 116);
              }
            }
            catch( Exception e) {
              throw wrapException( e);
            }
            this.certificate = new CertificateRecord (parent, parentID);
            recordHeader = this.certificate;
            break;
          
          case 37:
            try {
              if (extensions == null) {
                extensions = new Vector ();
              }
            }
            catch( Exception e) {
              throw wrapException( e);
            }
            record2 = new CertificateEntry (parent, parentID);
            recordHeader = record2;
            extensions.add (record2);
            break;
          
          case 39:
            try {
              if (attributes != null) {
                throw new RecordException (resource.getFormattedString (strings [13], new Object[] { strings [15], strings [14]}), CLASS_NAME, strings [6], (byte) 116);
              }
            }
            catch( Exception e) {
              throw wrapException( e);
            }
            attributes = new DataRecord (parent, parentID);
            recordHeader  = attributes;
            break;
          
          default:
            // Unknown types are still parsed so the walk can continue past them, unless their
            // flags byte is 1, which is refused.
            recordHeader = new RecordHeader (parent, parentID);
            try {
              if (recordHeader.flags == (byte) 1) {
                throw new RecordException (resource.getFormattedString (strings [13], new Object[] { strings [14], strings [8] + recordHeader.flags}), CLASS_NAME, strings [6], (byte) 116);
              }
            }
            catch( Exception e) {
              throw wrapException( e);
            }
        }
        nodeType = recordHeader.getVersion ();
        len = recordHeader.getLength ();
        // Masking treats the length as unsigned: a length read as -1 advances parentID by
        // 4294967295 instead of moving it back.
        parentID += (long) (len & 0x00000000FFFFFFFFL);
      }
    }
    else {
      throw new RecordException (resource.getString (strings [4]), CLASS_NAME, strings [6], (byte) 124);
    }
  }
  
  @Override
  public byte[] encode () throws Exception {
    debug.entry (strings [12], CLASS_NAME, strings [5]);
    SecureMessage record      = new SecureMessage (keyStore, keyInfo, wrappingKey, digest, header);
    // Sub-records are linked in a fixed order (certificate, signature, extensions, then
    // attributes), whatever order they were parsed or set in, and null entries are skipped.
    Vector records = new Vector ();
    try {
      if (certificate != null) {
        records.add (certificate);
      }
    }
    catch( Exception e) {
      throw wrapException( e);
    }
    try {
      if (signature != null) {
        records.add (signature);
      }
    }
    catch( Exception e) {
      throw wrapException( e);
    }
    if (extensions != null) {
      Object[] values = extensions.toArray ();
      for (int i = 0; i < values.length; i++) {
        try {
          if (values [i] != null) {
            records.add ((CertificateEntry) values [i]);
          }
        }
        catch( Exception e) {
          throw wrapException( e);
        }
      }
    }
    try {
      if (attributes != null) {
        records.add (attributes);
      }
    }
    catch( Exception e) {
      throw wrapException( e);
    }
    RecordHeader[] newRecords = RecordHeader.linkRecords (records);
    // The message header is set from the first linked record's tag before any record is appended.
    record.readHeader (newRecords [0].getTag ());
    try {
      for (int i = 0; i < newRecords.length; i++) {
        record.appendMessage (newRecords [i]);
      }
    }
    catch( Exception e) {
      throw wrapException( e);
    }
    byte[] secureMessage = record.encode ();
    // Type and total length are set only now because the length depends on the encoded message: a
    // 100-byte message gives a total length of 128, the extra 28 covering the header.
    header.setType ((byte) 46);
    header.setTotalLength (secureMessage.length + 28);
    ByteArrayOutputStream baos = new ByteArrayOutputStream ();
    DataOutputStream      out  = new DataOutputStream (baos);
    // Header bytes go first and the message follows, the same layout parse expects.
    out.write (header.toBytes ());
    out.write (secureMessage);
    byte[] result = baos.toByteArray ();
    try {
      if (debug.isOn (strings [18])) {
        debug.trace (strings [18], CLASS_NAME, strings [2], result);
      }
    }
    catch( Exception e) {
      throw wrapException( e);
    }
    debug.exit (strings [18], CLASS_NAME, strings [2]);
    return result;
  }
  
  public DataRecord getAttributes () {
    return attributes;
  }
  
  
  public void setAttributes (DataRecord attributes) {
    this.attributes = attributes;
  }
  
  public CertificateRecord getCertificate () {
    return certificate;
  }

  public void setCertificate (CertificateRecord certificate) {
    this.certificate = certificate;
  }

  public KeyRecord getSignature () {
    return signature;
  }

  public void setSignature (KeyRecord signature) {
    this.signature = signature;
  }

  /**
   * Returns null when nothing was added, otherwise a new array holding the extensions in insertion
   * order; changing that array does not change this record.
   */
  public CertificateEntry[] getExtensions () {
    if (extensions == null) {
      return null;
    }
    Object[] values = extensions.toArray ();
    CertificateEntry[] result = new CertificateEntry [values.length];
    for (int i = 0; i < values.length; i++) {
      result [i] = (CertificateEntry) values [i];
    }
    return result;
  }
  
  public void addExtension (CertificateEntry extension) {
    if (extensions == null) {
      extensions = new Vector ();
    }
    extensions.add (extension);
  }
  
  /**
   * Writes the header's type field, which encode later overwrites with 46, so the value lasts only
   * until encode runs.
   */
  public void setFlags (byte flags) {
    header.setType (flags);
  }
  
  public void setLength (int length) throws Exception {
    header.setSize (length);
  }
  
  public void setOffset (int offset) throws Exception {  
    header.setFlags (offset);
  }
  
  @Override
  public void reset () {
    // Replaces the base message, so validate, which calls reset, prints this class's name.
    printCentered (CLASS_NAME);
  }
  
  @Override
  public void validate () {
    super.validate ();
  }
  
  /**
   * Returns its argument unchanged, so each try/catch around a check rethrows the same exception
   * it caught.
   */
  private static Exception wrapException( Exception innerEx) {
    return innerEx;
  }
  
  // Decode the string table in two parts: each segment is preceded by its length character.
  static {
    String[] temp = new String[21];
    int anchor = 0;
    String token = "";
    int tokenLength = token.length ();
    char max = 13;
    int base = -1;
    int salt = 4;
    boolean secondPart = false;
    while (true) {
      base++;
      char[] data = token.substring (base, base + max).toCharArray ();
      int ii = 0;
      do {
        int mask;
        switch (ii % 7) {
          case 0: mask = 115; break;
          case 1: mask = 97; break;
          case 2: mask = 88; break;
          case 3: mask = 126; break;
          case 4: mask = 9; break;
          case 5: mask = 39; break;
          default: mask = 9;
        }
        data [ii] = (char) (data [ii] ^ (salt ^ mask));
        ii++;
      } while (ii < data.length);
      temp [anchor++] = new String (data).intern ();
      if ((base += max) < tokenLength) {
        max = token.charAt (base);
      }
      else if (secondPart) {
        break;
      }
      else {
        secondPart  = true;
        token       = "";
        tokenLength = token.length ();
        max         = 21;
        base        = -1;
        salt        = 84;
      }
    }
    strings = temp;
    // CLASS_NAME is the source name passed to RecordException and to debug tracing.
    CLASS_NAME = EkmRecord.class.getName ();
  }
  
}
