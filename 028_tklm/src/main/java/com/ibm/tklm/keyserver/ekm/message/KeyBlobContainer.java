package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class KeyBlobContainer extends EkmHeader
{
   private final static String CLASS_NAME = KeyBlobContainer.class.getName();
   private static final short VERSION = (short) 0x0102;
   private static final int DEFAULT_FLAGS = 0;
   private EkmMessage2 keyMaterial; 
   private KeyTable attributes;
   private KeyTableRecord metadata;
   private KeyMessage2 policy;
   private DataMessage trailer;  

   private KMSDebug debug = KMSDebug.getInstance();

   public KeyBlobContainer() throws Exception {
      
      debug.entry(strings6[27], CLASS_NAME, CLASS_NAME);
      signature = 0x41;
      version = VERSION;
      payload = new EkmHeader2();
      payload.setRecordCount(0);
      payload.setCritical((byte) 1);
      payload.setOffset(0); 
      payload.setExtended((byte) 0);
      writeByte((byte) -125);
      debug.exit(strings6[20], CLASS_NAME, CLASS_NAME);
   }

   public KeyBlobContainer(boolean hasGUID) throws Exception {

      super(hasGUID);
      
      debug.entry(strings6[20], CLASS_NAME, CLASS_NAME);
      signature = 0x41;
      version = VERSION;
      payload = new EkmHeader2();
      payload.setRecordCount(0);
      payload.setCritical((byte) 1);
      payload.setOffset(0); 
      payload.setExtended((byte) 0);
      writeByte((byte) -125);
      debug.exit(strings6[20], CLASS_NAME, CLASS_NAME);
   }
   public KeyBlobContainer(byte[] raw) throws Exception {

      this(raw, 0L);
      debug.entry(strings6[20], CLASS_NAME, CLASS_NAME);
      debug.exit(strings6[20], CLASS_NAME, CLASS_NAME);
   }

   public KeyBlobContainer(byte[] keyBlob, long offset) throws Exception {

      super(keyBlob, offset);

      final String METHOD_NAME = strings6[8];

      try {

         debug.entry(strings6[20], CLASS_NAME, CLASS_NAME);

         if (signature != 0x41) {

            Object[] args = new Object[] { strings6[17], strings6[30] + signature };
            String message = Messages.getFormattedString(strings6[24],
                  args);
            throw new RecordException(message, METHOD_NAME,
               METHOD_NAME, (byte) 127);
         }
      } catch (Exception ex) {
         throw wrapException2(ex);
      }
      
      try {

         if (version != VERSION) {
            Object[] args = new Object[] { strings6[31], strings6[23] + version };
            String message = Messages.getFormattedString(strings6[11],
                  args);
            throw new RecordException(message, CLASS_NAME, METHOD_NAME,
               (byte) 127);
         }
      } catch (Exception ex) {
         throw wrapException2(ex);
      }
         
      payload = new EkmHeader2(keyBlob, offset + getHeaderSize());
      long recordCount = payload.getRecordCount();
      
      try {
   
         if (recordCount != 0) {
            Object[] args = new Object[] { strings6[8],
                  strings6[18] };
            String message = Messages.getFormattedString(strings6[11], args);
            throw new RecordException(message, CLASS_NAME, METHOD_NAME,
               (byte) 127);
         }
      } catch (Exception ex) {
         throw wrapException2(ex);
      }
      
      try {
         if (payload.getCritical() != 1) {
            Object[] args = new Object[] { strings6[31],
                  strings6[2] + payload.getCritical() };
            String message = Messages.getFormattedString(strings6[11],
                  args);
            throw new RecordException(message, METHOD_NAME,
               METHOD_NAME, (byte) 127);
         }
         
      } catch (Exception ex) {
         throw wrapException2(ex);
      }
      
      try {
         if (payload.getExtended() != 0) {
            Object[] args = new Object[] { strings6[31],
                  strings6[13] + payload.getExtended() };
            String message = Messages.getFormattedString(strings6[11],
                  args);
            throw new RecordException(message, CLASS_NAME, METHOD_NAME,
               (byte) 127);
         }
      } catch (Exception ex) {
         throw wrapException2(ex);
      }
      
      try {
         if (payload.getOffset() != 0) {
            Object[] args = new Object[] { strings6[31],
                  strings6[28] + payload.getOffset() };
            String message = Messages.getFormattedString(strings6[11],
                  args);
            throw new RecordException(message, CLASS_NAME, METHOD_NAME,
               (byte) 127);
         }
      } catch (Exception ex) {
         throw wrapException2(ex);
      }
      
      parseSections(keyBlob, offset+getHeaderSize()+28L);
      
      debug.exit(strings6[20], CLASS_NAME, CLASS_NAME);
   }

   /**
    * Parse the sections of the key blob
    * 
    * @throws Exception
    */
   private void parseSections(byte[] keyBlob, long offset)
      throws Exception {

      final String METHOD_NAME = strings6[9];
      
      EkmRecord2 body = null;
      byte type = payload.getType();
      
   
   
      while (type !=0)
      {
         switch (type) {
         
            case -125:
               try {
                  
                  if (keyMaterial != null) {
                      Object[] args = new Object[] { strings6[1],
                         strings6[25] };
                      String message = Messages.getFormattedString(
                         strings6[6], args);
                     
                      throw new RecordException(message, CLASS_NAME,
                         METHOD_NAME, (byte) 116);
                  }
               } catch (Exception ex) {
                  throw wrapException2(ex) ;
               }
               keyMaterial= new EkmMessage2(keyBlob, offset);
               body=keyMaterial;
               break;
               
            case -127:
            
               try {
                 
                  if (attributes != null) {
                      Object[] args = new Object[] { strings6[29],
                         strings6[8] };
                      String message = Messages.getFormattedString(
                         strings6[0], args);
                     
                      throw new RecordException(message, CLASS_NAME,
                         METHOD_NAME, (byte) 116);
                  }
               } catch (Exception ex){
                  throw wrapException2(ex);
               }
               attributes=new KeyTable(keyBlob, offset);
               body=attributes;
               break;

            case -126:
               try {
                  
                  if (metadata != null) {
                      Object[] args = new Object[] { strings6[19],
                         strings6[8] };
                      String message = Messages.getFormattedString(
                         strings6[0], args);
                     
                      throw new RecordException(message, CLASS_NAME,
                         METHOD_NAME, (byte) 116);
                  }
               } catch (Exception ex) {
                  throw wrapException2(ex);
               }
               
               metadata=new KeyTableRecord(keyBlob, offset);
               body=metadata;
               break;
            
           case 34:
               
               try {
               
                  if (policy != null) {
                      Object[] args = new Object[] { strings6[10],
                         strings6[8] };
                      String message = Messages.getFormattedString(
                         strings6[0], args);
                     
                      throw new RecordException(message, CLASS_NAME,
                         METHOD_NAME, (byte) 116);
                  }
               } catch (Exception ex)  {
                  throw wrapException2(ex);
               }
               policy = new KeyMessage2(keyBlob, offset);
               body=policy;
               break;
            
            case 40:
               try {
                  if (trailer != null) {
                      Object[] args = new Object[] { strings6[14],
                         strings6[8] };
                      String message = Messages.getFormattedString(
                         strings6[0], args);
                     
                      throw new RecordException(message, CLASS_NAME,
                         METHOD_NAME, (byte) 116);
                  }
               } catch (Exception ex) {
                  throw wrapException2(ex);
               }
               trailer=new DataMessage(keyBlob, offset);
               body=trailer;
               break;

            default :
             
               
               body=new EkmRecord2(keyBlob, offset);
               
               if (body.flags== 1)
               {
                  
                  throw new RecordException(
                  Messages.getFormattedString(strings6[16], new Object[] {strings6[8], strings6[32]}), 
                     CLASS_NAME, METHOD_NAME, (byte) 116);
               }
               
               break;

         }
         
         type = body.getVersion();
         offset += (body.getLength() & 0xffffffffL) ;  
         
      }
   }

   /**
    * Create a Key Blob in its raw form
    */
   @Override
   public byte[] toBytes() throws Exception {

      ByteArrayOutputStream rawBlob = new ByteArrayOutputStream();
      DataOutputStream tempStream = new DataOutputStream(rawBlob);
      
      final String METHOD_NAME = strings6[12];
      
      try {
         if (keyMaterial == null) {
            Object[] args = new Object[] { strings6[7], strings6[22] };
            String errorMessage = Messages.getFormattedString(strings6[4],
               args);
            throw new RecordException(errorMessage, CLASS_NAME, METHOD_NAME,
             (byte) 127);
         }
      } catch (Exception ex) {
         throw wrapException2(ex);
      }
      payload.setType((byte) -125);
      keyMaterial.setType((byte) -127);
      tempStream.write(keyMaterial.toBytes());
      try {
         if (attributes != null) {
            if (metadata != null) {
               attributes.setType((byte) -126);
            } else {
               attributes.setType((byte) 34);
            }
            tempStream.write(attributes.toBytes());
         } else {
         Object[] args = new Object[] { strings6[26], strings6[5] };
         String errorMessage = Messages.getFormattedString(strings6[16],
            args);
         throw new RecordException(errorMessage, CLASS_NAME, METHOD_NAME,
             (byte) 127);
         }
      } catch (Exception ex) {
         throw wrapException2(ex);
      }
      try {
         if (metadata != null) {
            metadata.setType((byte) 34);
            tempStream.write(metadata.toBytes());
         }
      } catch (Exception ex) {
         throw wrapException2(ex);
      }
      try {
         if (policy == null) {
            Object[] args = new Object[] { strings6[26], strings6[3] };
            String errorMessage = Messages.getFormattedString(strings6[16],
               args);
            throw new RecordException(errorMessage, CLASS_NAME, METHOD_NAME,
             (byte) 116);
         }
      } catch (Exception ex) {
         throw wrapException2(ex);
      }
      policy.setType((byte) 40);
      tempStream.write(policy.toBytes());
      try {
         if (trailer == null) {
            Object[] args = new Object[] { strings6[26], strings6[15] };
            String errorMessage = Messages.getFormattedString(strings6[16],
               args);
            throw new RecordException(errorMessage, CLASS_NAME, METHOD_NAME,
             (byte) 127);
         }
      } catch (Exception ex) {
         throw wrapException2(ex);
      }
      trailer.setType((byte) 0);
      tempStream.write(trailer.toBytes());
      
      byte[] blob = rawBlob.toByteArray();
      payload.setLength(28 + blob.length);
     
      byte[] firstHeader = super.toBytes();
      ByteArrayOutputStream concatStream = new ByteArrayOutputStream();
      DataOutputStream concat = new DataOutputStream(concatStream);
      concat.write(firstHeader);
      concat.write(payload.toBytes());
      concat.write(blob);
      return concatStream.toByteArray();

   } // method toBytes()


   public EkmMessage2 getKeyMaterial() {
      return keyMaterial;
   }

   public void setKeyMaterial(EkmMessage2 keyMaterial) {
      this.keyMaterial = keyMaterial;
   }

   public KeyTable getAttributes() {
      return attributes;
   }
   
   public void setAttributes(KeyTable attributes) {
      this.attributes = attributes;
   }
   

   public KeyTableRecord getMetadata() {
      return metadata;
   }

   public void setMetadata(KeyTableRecord metadata) {
      this.metadata = metadata;

   }
   

   public KeyMessage2 getPolicy() {
      return policy;
   }

   public void setPolicy(KeyMessage2 policy) {
      this.policy = policy;
   }

   public DataMessage getTrailer() {
      return trailer;
   }

   public void setTrailer(DataMessage trailer) {
      this.trailer = trailer;
   }
   public void writeByte(byte activeData) {
      payload.setType(activeData);
      
   }
   public void writeInt(int i) throws Exception {
      payload.setVersion(i);

   }

   public void seal() {
      setText(strings6[20 + 1]);
   }
   
   @Override
   public void printFields()
   {
      super.printFields();
   } 
   
   private static final String[] strings6;

   // Decodes the packed string table: each segment is XOR-ed with a block key and a 7-entry mask.
   static
   {
      String[] strings = new String[33];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char segmentLength = '\n';
      int position = -1;
      int key = 67;
      boolean lastBlock = false;
      while (true)
      {
         position++;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do
         {
            int mask;
            switch (index % 7)
            {
               case 0:
                  mask = 46;
                  break;
               case 1:
                  mask = 78;
                  break;
               case 2:
                  mask = 82;
                  break;
               case 3:
                  mask = 5;
                  break;
               case 4:
                  mask = 114;
                  break;
               case 5:
                  mask = 2;
                  break;
               default:
                  mask = 57;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         strings[count++] = new String(chars).intern();
         position += segmentLength;
         if (position < packedLength)
         {
            segmentLength = packed.charAt(position);
            continue;
         }
         if (lastBlock)
         {
            break;
         }
         packed = "";
         packedLength = packed.length();
         segmentLength = '\u000b';
         position = -1;
         key = 52;
         lastBlock = true;
      }
      strings6 = strings;
   }
  
  private static Exception wrapException2(Exception e) {
     return e;
  }
   
}
