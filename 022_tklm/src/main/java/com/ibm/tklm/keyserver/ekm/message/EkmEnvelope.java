package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The EkmEnvelope carries key information, a signature, key records,
 * certificate records and metadata inside an encrypted secure message.
 *
 * EkmEnvelope layout:
 *
 *   KeyHeader:  The header fields inherited from the superclass.
 *   EkmHeader:  Identifies the Envelope layer format.
 *   SecureMessage: The encrypted sections of the envelope.
 */

public class EkmEnvelope extends KeyHeader {

  private static final short PROTOCOL_VERSION = 259;

  private static final int FORMAT_VERSION = 1;

  private CryptoKey keyProvider;
  private byte[] keyData;
  private byte[] authData;

  private KeyInfoSection keyInfo;
  private EkmIndexRecord signature;
  private Vector keyRecords;
  private Vector certRecords;
  private AttributeSection attributes2;
  private DataRecord metadata;

  private CryptoContext context;

  // Class name used in exceptions and logging
  private static final String className;

  private static final String[] STRINGS;

  // Unpacks the encoded string table
  static {
    String[] decoded = new String[25];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u001f';
    int position = -1;
    int key = 87;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 101;
            break;
          case 1:
            mask = 109;
            break;
          case 2:
            mask = 74;
            break;
          case 3:
            mask = 59;
            break;
          case 4:
            mask = 40;
            break;
          case 5:
            mask = 85;
            break;
          default:
            mask = 77;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0006';
      position = -1;
      key = 80;
      lastPart = true;
    }
    STRINGS = decoded;
    className = EkmEnvelope.class.getName();
  }

  /**
   * Creates an EkmEnvelope to pass Secure Keys. This method creates an empty
   *   object to hold key records.
   *
   * @param context        Context for the secure message
   * @param keyProvider    Key provider for the secure message
   * @param keyData        Key data for the secure message
   * @param authData       Authentication data for the secure message
   */
  public EkmEnvelope(CryptoContext context, CryptoKey keyProvider,
      byte[] keyData, byte[] authData)   {
    this.keyData = keyData;
    this.authData = authData;
    this.keyProvider = keyProvider;
    this.context = context;

    flags = 65;
    length = PROTOCOL_VERSION;

    attributes  = new EkmHeader();
    attributes.setSealedFlag((byte) 1);
    attributes.setMetadataLength(1);
    attributes.setCompressedFlag((byte) 0);
    attributes.setFormatType((byte) 46);
  }

  public EkmEnvelope(CryptoContext context, CryptoKey keyProvider, byte[] keyData,
      byte[] authData, boolean alignFlag)   {
    super(alignFlag);

    this.keyData = keyData;
    this.authData = authData;
    this.keyProvider = keyProvider;
    this.context = context;

    flags = 65;
    length = PROTOCOL_VERSION;

    attributes  = new EkmHeader();
    attributes.setSealedFlag((byte) 1);
    attributes.setMetadataLength(1);
    attributes.setCompressedFlag((byte) 0);
    attributes.setFormatType((byte) 46);
  }

  /**
   * Reconstitutes an EkmEnvelope from a byte buffer.
   *
   * @param context        Context for the secure message
   * @param buffer         Buffer containing a byte encoded image of an EkmEnvelope
   * @param keyProvider    Key provider for the secure message
   * @param keyData        Key data for the secure message
   * @param authData       Authentication data for the secure message
   * @throws Exception     Error reconstituting this EkmEnvelope
   */
  public EkmEnvelope(CryptoContext context, byte[] buffer, CryptoKey keyProvider,
      byte[] keyData, byte[] authData) throws Exception {
    this(context, buffer, 0, keyProvider, keyData, authData);
  }

  /**
   * Reconstitutes an EkmEnvelope from a byte buffer.
   *
   * @param context        Context for the secure message
   * @param buffer         Buffer containing a byte encoded image of an EkmEnvelope
   * @param offset         Starting location of an EkmEnvelope within buffer
   * @param keyProvider    Key provider for the secure message
   * @param keyData        Key data for the secure message
   * @param authData       Authentication data for the secure message
   * @throws Exception     Error reconstituting this EkmEnvelope
   */
  public EkmEnvelope(CryptoContext context, byte[] buffer, long offset, CryptoKey keyProvider,
      byte[] keyData, byte[] authData) throws Exception {
    super(buffer, offset);
    final String methodName = STRINGS[5];

    try{
	  this.keyData = keyData;
	  this.authData = authData;
	  this.keyProvider = keyProvider;
	  this.context = context;
	  
    if (flags != 65) {
        throw new ProtocolException(
            resources.getFormattedString(STRINGS[21],
            new Object[] {STRINGS[5],
              STRINGS[11]+
                        flags}),
            className,
            methodName,
            (byte) 127);
      }


    if (length != PROTOCOL_VERSION) {
        throw new ProtocolException(
            resources.getFormattedString(STRINGS[18],
            new Object[] {STRINGS[10],
              STRINGS[15]+
            		  length}),
            className,
            methodName,
            (byte) 127);
      }


    attributes = new EkmHeader(buffer, offset + getHeaderLength());

    if (attributes.getSealedFlag() != 1) {
        throw new ProtocolException(
            resources.getFormattedString(STRINGS[18],
            new Object[] {STRINGS[5],
              STRINGS[4]+
              attributes.getSealedFlag() }),
            className,
            methodName,
            (byte) 127);
      }

    if (attributes.getCompressedFlag() != 0) {
        throw new ProtocolException(
            resources.getFormattedString(STRINGS[18],
            new Object[] {STRINGS[5],
              STRINGS[23]+
              attributes.getCompressedFlag() }),
            className,
            methodName,
            (byte) 127);
      }

    if (attributes.getMetadataLength() != 1) {
        throw new ProtocolException(
            resources.getFormattedString(STRINGS[18],
            new Object[] {STRINGS[5],
              STRINGS[2]+
              attributes.getMetadataLength() }),
            className,
            methodName,
            (byte) 127);
      }

    parseSections(buffer, offset + getHeaderLength() + 28L);
    } catch (Exception e) {
       throw wrapException(e);
     }

  }

  /**
   * Parses a buffer to find the sections of an EkmEnvelope
   *
   * @param buffer   Buffer containing secure keys
   * @param index    Index within buffer of encrypted message start
   * @throws Exception The sections of an EkmEnvelope could not be read from buffer
   */
  private void parseSections(byte[] buffer, long index) throws Exception {
    final String methodName = STRINGS[7];

    ProtocolElement element  = null;
    long offset = 0;

    byte childType = attributes.getFormatType();

    try {
    // The buffer must hold the whole encrypted payload
    if ((buffer.length - index) < attributes.getPayloadLength() - 28) {
        throw new ProtocolException(
            resources.getString(STRINGS[17]),
            className,
            methodName,
            (byte) 80);
      }
    } catch (Exception e) {
       throw wrapException(e);
     }

    // Decipher the sections if the format type is supported
    if (childType == 46) {
      // Create a secure message
      SecureMessage message = new SecureMessage(context, buffer, index,
          keyProvider, keyData, authData, attributes);
      byte[] mbytes = message.getPlaintext();
      offset = 0;
      childType = message.getType();

      while (childType != 0) {

        switch (childType) {
          case 39:

              if (metadata != null) {
                throw new ProtocolException(
                    resources.getFormattedString(STRINGS[6],
                    new Object[] {STRINGS[9],
                                  STRINGS[5]}),
                    className,
                    methodName,
                    (byte) 127);
              } else {
                  metadata = new DataRecord(mbytes, offset);
                  element = metadata;
                 }
              break;
          case 35:

              if (keyInfo != null) {
                throw new ProtocolException(
                    resources.getFormattedString(STRINGS[16],
                    new Object[] {STRINGS[24],
                                  STRINGS[3]}),
                    className,
                    methodName,
                    (byte) 116);
              } else {
            	  keyInfo = new KeyInfoSection(mbytes, offset);
            	  element = keyInfo;
              }

              break;
          case -126:

                if (signature != null) {
                  throw new ProtocolException(
                      resources.getFormattedString(STRINGS[6],
                      new Object[] {STRINGS[19],
                                    STRINGS[5]}),
                      className,
                      methodName,
                      (byte) 127);
                } else {
                    signature = new EkmIndexRecord(mbytes, offset);
                    element = signature;
                   }
                break;
          case 37:
              if (keyRecords == null) {
                keyRecords = new Vector();
              }
              element = new AttributeBlock(mbytes, offset);
              keyRecords.add(element);
              break;
          case 38:
              if (certRecords == null) {
                certRecords = new Vector();
              }
              element = new CertRecord(mbytes, offset);
              certRecords.add(element);
              break;
          default:
            // Unknown sections are skipped unless they are protected
            element = new ProtocolElement(mbytes, offset);
            if (element.protectFlag == 1) {
              throw new ProtocolException(
                  STRINGS[1],
                  className,
                  methodName,
                  (byte) 116);
            }
            break;
        } // end of switch

        childType = element.getType();
        if (element.getLength() == 0 && childType != 0) {
          throw new ProtocolException(
              resources.getString(STRINGS[17]),
              className,
              methodName,
              (byte) 80);
        }
        offset = offset + (element.getLength() & 0xFFFFFFFFL);
      } // end of while

    } else {
        throw new ProtocolException(
            resources.getString(STRINGS[20]),
            className,
            methodName,
            (byte) 124);
      }
  } // end of parseSections

  /**
   * Generates a byte array containing this EkmEnvelope.
   *
   * @return   A formatted EkmEnvelope within a byte array
   * @throws Exception Error building a secured EkmEnvelope
   */
  @Override
  public byte[] toBytes() throws Exception {
    final String methodName = STRINGS[8];

    SecureMessage message;

    message = new SecureMessage(context, keyProvider, keyData, authData, attributes);
    Vector tempMessage = new Vector();

    if (keyInfo != null) {
      tempMessage.add(keyInfo);
    } else {
        throw new ProtocolException(
            resources.getFormattedString(STRINGS[18],
            new Object[] {STRINGS[5],
              STRINGS[22]}),
            className,
            methodName,
            (byte) 127);
      }


    if (signature != null) {
      tempMessage.add(signature);
    } else {
        throw new ProtocolException(
            resources.getFormattedString(STRINGS[18],
            new Object[] {STRINGS[5],
              STRINGS[14]}),
            className,
            methodName,
            (byte) 127);
      }


    if (keyRecords != null) {
      Object[] keys = keyRecords.toArray();

      for (int index = 0; index < keys.length; index++) {
        tempMessage.add((AttributeBlock)keys[index]);
      }// end of for loop loading keys

    } else {
        throw new ProtocolException(
            resources.getFormattedString(STRINGS[18],
            new Object[] {STRINGS[5],
              STRINGS[13]}),
            className,
            methodName,
            (byte) 127);
      }

    if (certRecords != null && certRecords.size() > 0) {
      Object[] certs = certRecords.toArray();

      for (int index = 0; index < certs.length; index++) {
        tempMessage.add((CertRecord)certs[index]);
      }// end of for loop loading certs

    } else {
        throw new ProtocolException(
            resources.getFormattedString(STRINGS[18],
            new Object[] {STRINGS[5],
              STRINGS[0]}),
            className,
            methodName,
            (byte) 127);
      }

    if (metadata != null) {
      tempMessage.add(metadata);
    } else {
        throw new ProtocolException(
            resources.getFormattedString(STRINGS[18],
            new Object[] {STRINGS[5],
              STRINGS[12]}),
            className,
            methodName,
            (byte) 127);
      }


    ProtocolElement[] kv = ProtocolElement.linkAll(tempMessage);

    message.parseHeader(kv[0].getChildType());

    for (int x=0; x< kv.length; x++) {
      message.appendMessage(kv[x]);
    }// end of for loop creating secure message

    byte[] encryptedMessage = message.encode();
    attributes.setPayloadLength(encryptedMessage.length + 28);
    // Generate the byte representation of the envelope
    ByteArrayOutputStream  os = new ByteArrayOutputStream();
    DataOutputStream stream = new DataOutputStream(os);

    // DataElement pieces written to output stream
    stream.write(super.toBytes());
    stream.write(attributes.toBytes());
    stream.write(encryptedMessage);
    return os.toByteArray();
  }

  public DataRecord getMetadata() {
    return metadata;
  }

  public void setMetadata(DataRecord metadata)  {
    this.metadata = metadata;
  }

  public KeyInfoSection getKeyInfo() {
    return keyInfo;
  }

  public void setKeyInfo(KeyInfoSection keyInfo)  {
    this.keyInfo = keyInfo;
  }

  public EkmIndexRecord getSignature() {
    return signature;
  }

  public void setSignature(EkmIndexRecord signature)  {
    this.signature = signature;
  }

  public AttributeBlock[] getKeyRecords() {
    if (keyRecords == null) return null;
    Object[] objectKeys = keyRecords.toArray();

    AttributeBlock[] keys = new AttributeBlock[objectKeys.length];
    for (int index = 0; index < objectKeys.length; index++) {
      keys[index] = (AttributeBlock) objectKeys[index];
    }// end of for loop

    return keys;
  }

  public void addKeyRecord(AttributeBlock key) {
    if (keyRecords == null) {
      keyRecords = new Vector();
    }
    keyRecords.add(key);
  }

  public CertRecord[] getCertRecords() {
    if (certRecords == null) return null;
    Object[] objectCerts = certRecords.toArray();

    CertRecord[] certs = new CertRecord[objectCerts.length];
    for (int index = 0; index < objectCerts.length; index++) {
      certs[index] = (CertRecord) objectCerts[index];
    }// end of for loop

    return certs;
  }

  public void addCertRecord(CertRecord cert) {
    if (certRecords == null) {
      certRecords = new Vector();
    }
    certRecords.add(cert);
  }

  public AttributeSection getAttributes2() {
    return attributes2;
  }

  public void setAttributes(AttributeSection attributes2)  {
    this.attributes2 = attributes2;
  }

 /**
  * Sets the format type in the EkmHeader.
  * @param byteSize    Format type value
  */
 public void setHeaderByte (byte byteSize)  {
  attributes.setFormatType(byteSize);
 }

 /**
  * Sets the key count in the EkmHeader.
  * @param secureKeySize    Key count value
  * @throws Exception could not set the value
  */
 public void setHeaderSize (int secureKeySize) throws Exception  {
	 attributes.setKeyCount(secureKeySize);
 }

 /**
  * Sets the attribute flags in the EkmHeader.
  * @param flagValue      Flag value
  * @throws Exception could not set the value
  */
 public void setHeaderFlag (int flagValue) throws Exception  {
	 attributes.setAttributes(flagValue);
 }

 /**
  * Logs this class name.
  */
 public void logClassName () {
   printTitle (className);
 }

 /**
  * Dumps the message contents.
  */
 @Override
 public void dump()  {
   super.dump();
 }

 /**
  * Returns the given exception unchanged so it can be rethrown.
  */
 private static Exception wrapException(Exception e) {
   return e;
 }

}
