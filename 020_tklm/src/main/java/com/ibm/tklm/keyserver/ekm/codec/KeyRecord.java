package com.ibm.tklm.keyserver.ekm.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class KeyRecord extends AbstractRecord 
{
	private final static String CLASS_NAME = KeyRecord.class.getName();
	private static final String[] STRINGS;

    static {
        // two XOR-encoded packed literals; each chunk is followed by the
        // length of the next one, and the second literal uses another key
        String[] decoded = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\r';
        int key = 110;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0005';
            key = 13;
            pos = -1;
        }
        STRINGS = decoded;
    }

    private static final int VERSION = 0x01;

    private CryptoKey keyInfo;
    private byte[] wrappedKey;
    private byte[] iv;
    private ClientConfig config;

    private AttributeRecord attribute;
    private KeyBlob signature;
    private Vector entries;
    private DataRecord trailer;

    public KeyRecord( ClientConfig cfg, CryptoKey keyInfo,
                      byte[] wrappedKey, byte[] iv )
    {
        this.wrappedKey = wrappedKey;
        this.iv = iv;
        this.keyInfo = keyInfo;
        this.config = cfg;
        this.header = new EkmHeader();
        header.setWrapped( (byte)0 );
        header.setDataLength(1);
        header.setCompressed( (byte)1 );
    } // ...KeyRecord()

    public KeyRecord( ClientConfig cfg, byte[] buf, CryptoKey keyInfo,
                      byte[] wrappedKey, byte[] iv)
    throws Exception {
       this( cfg, buf, 0, keyInfo, wrappedKey, iv );
    } // ...KeyRecord()

    public KeyRecord( ClientConfig cfg, byte[] buf, long offs,
                      CryptoKey keyInfo, byte[] wrappedKey, byte[] iv )
    throws Exception {
        super( buf, offs );
        this.wrappedKey = wrappedKey;
        this.iv = iv;
        this.keyInfo = keyInfo;
        this.config = cfg;

        header = new EkmHeader( buf, offs + getHeaderSize() );
        if ( header.getWrapped() != 0 ) {
            throw new EkmException( messages.getFormattedString( STRINGS[16], new Object[] {
                        STRINGS[14], STRINGS[2] + header.getWrapped()
                    }),
                    STRINGS[14], STRINGS[14], (byte) 127 );
        } // ...if not unwrapped

        try {
            if (header.getCompressed() != 1) {
                throw new EkmException(messages.getFormattedString(
                           STRINGS[9],
                           new Object[] { STRINGS[14],
                               STRINGS[4] +
                                   header.getCompressed() }),
                               STRINGS[14], STRINGS[14],
                               (byte) 127);
            } // ...if incorrect compression
        } catch (Exception exception) {
            throw wrapException(exception);
        } // ...catch( exception )

        try {
            if (header.getDataLength() != 1) {
                throw new EkmException(messages.getFormattedString(
                            STRINGS[9],
                            new Object[] { STRINGS[14],
                                    STRINGS[15] +
                                        header.getDataLength() }),
                                STRINGS[14], STRINGS[14],
                                (byte) 127);
            } // ...if wrong version
        } catch (Exception exception) {

            throw wrapException(exception);
        } // ...catch( exception )


        // records start after the 28 byte header
        parseRecords( buf, offs + getHeaderSize() + 28 );

    } // ...KeyRecord()

    private void parseRecords( byte[] buf, long offs )
    throws Exception
    {
      EncryptedRecord crypto = null;

      try {
          if (buf.length - offs < header.getTotalLength() - 28) {
              throw new EkmException(
                      messages.getString(STRINGS[20]),
                      CLASS_NAME, STRINGS[0],
                      (byte) 80);
          } // ...if data seems corrupt
      } catch (Exception exception) {
          throw wrapException(exception);
      } // ...catch( exception )


      try {
          if (header.getType() == 46) {
                crypto = new EncryptedRecord( config, buf, offs, keyInfo, wrappedKey, iv, header );
              byte[] plain = crypto.getPlainText();
              long plainOffs = 0;

              // parse plaintext payload now
              byte nextType = crypto.getVersion ();

              while( nextType != 0 )
              {
                  BaseRecord current = null;
                  try {


                      switch( nextType )
                      {
                      case 36:
                          if ( attribute != null ) {
                              throw new EkmException(
                                  messages.getFormattedString( STRINGS[18],
                                      new Object[] {
                                          STRINGS[8], STRINGS[1] }
                                  ),
                                  CLASS_NAME, STRINGS[5],
                                  (byte) 116
                              );
                          } // ...is attribute non-null

                          attribute = new AttributeRecord( plain,
                                                          plainOffs );
                          current = attribute;
                          break;
                      case -126:
                          try {
                              if ( signature != null ) {
                                  throw new EkmException(
                                      messages.getFormattedString( STRINGS[3],
                                          new Object[] {
                                              STRINGS[6], STRINGS[14] }
                                      ),
                                      CLASS_NAME, STRINGS[5],
                                      (byte) 116
                                  );
                              } // ...is signature non-null
                          } catch ( Exception exception ) {
                              throw wrapException(
                                  exception );
                          } // ...catch( exception )

                          signature = new KeyBlob( plain, plainOffs );
                          current = signature;
                          break;
                      case 37:
                            try {
                                if( entries == null )
                                    entries = new Vector();
                            } catch ( Exception exception ) {
                              throw wrapException(
                                  exception );
                          } // ...catch( exception )

                          current = new CertificateData( plain, plainOffs );
                          entries.add( current );
                          break;
                      case 39:
                          try {
                              if ( trailer != null ) {
                                  throw new EkmException(
                                      messages.getFormattedString( STRINGS[3],
                                          new Object[] {
                                              STRINGS[13], STRINGS[14] }
                                      ),
                                      CLASS_NAME, STRINGS[5],
                                      (byte) 116
                                  );
                              } // ...is trailer non-null
                          } catch ( Exception exception ) {
                              throw wrapException(
                                  exception );
                          } // ...catch( exception )

                          current = trailer = new DataRecord( plain,
                                                              plainOffs );
                          break;
                      default:
                          current = new BaseRecord( plain, plainOffs );

                          try {
                              if( current.flags == 1 )
                              {
                                  throw new EkmException( messages.getFormattedString( STRINGS[3], new Object[] { STRINGS[14],
                                          STRINGS[10] + current.flags }), CLASS_NAME, STRINGS[5], (byte) 116);
                              } // ...if flags are set ?
                          } catch ( Exception exception ) {
                              throw wrapException(
                                  exception );
                          } // ...catch( exception )

                      } // ...switch( version )


                  } catch ( Exception exception ) {
                      throw wrapException( exception );
                  } // ...catch( exception )

                  nextType = current.getVersion ();
                  plainOffs += (0xFFFFFFFFL & current.getLength ());
              } // ...while version

          } else {
              throw new EkmException( messages.getString( STRINGS[7]),
                                      CLASS_NAME, STRINGS[5], (byte) 124);
          } // ...else not wrapped key
      } catch ( Exception exception ) {
          throw wrapException( exception );
      } // ...catch( exception )

    }

    @Override
    public byte[] encode()
    throws Exception
    {

        logger.entry( STRINGS[17], CLASS_NAME, STRINGS[12] );

        EncryptedRecord crypto = new EncryptedRecord( config, keyInfo,
            wrappedKey, iv, header );
        Vector records = new Vector();
        try {
            if ( attribute != null ) {
                records.add( attribute );
            } // ...is attribute non-null
        } catch ( Exception exception ) {
            throw wrapException( exception );
        } // ...catch( exception )


        try {
            if ( signature != null ) {
                records.add( signature );
            } // ...is signature non-null
        } catch ( Exception exception ) {
            throw wrapException( exception );
        } // ...catch( exception )


        if ( entries != null ) {
            Object[] array = entries.toArray();
            for( int i = 0; i < array.length; i++) {
                try {
                    if ( array[i] != null )
                        records.add( (CertificateData)array[i] );
                } catch( Exception exception ) {
                    throw wrapException( exception );
                } // ...catch( exception )

            } // ...for I

        } // ...if entries != null

        try {
            if ( trailer != null ) {
                records.add( trailer );
            } // ...is trailer non-null
        } catch ( Exception exception ) {
            throw wrapException( exception );
        } // ...catch( exception )


        // setup cross-links
        BaseRecord[] crossed = BaseRecord.linkRecords( records );

        crypto.readHeader( crossed[0].getKind());

        try {
            for( int j = 0; j < crossed.length; j++ )
            {
                crypto.appendPart( crossed[j]);
            } // ...for j

        } catch( Exception exception ) {
            throw wrapException( exception );
        } // ...catch( exception )


        byte[] payload = crypto.encode();

        // create packet header
        header.setType((byte) 46);
        header.setTotalLength(payload.length + 28);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream(); 
        DataOutputStream output = new DataOutputStream( bytes );

        output.write( header.serialize());
        output.write( payload );
        payload = bytes.toByteArray();

        try {
            if (logger.isOn(STRINGS[19]))
                logger.trace(STRINGS[19], CLASS_NAME, STRINGS[11],
                             payload);
        } catch (Exception exception) {
            throw wrapException(exception);
        } // ...catch( exception )

        
        logger.exit( STRINGS[19], CLASS_NAME, STRINGS[11] );

        return( payload );
    } // ...encode()

    public DataRecord getTrailer()
    {
	return( trailer );
    }

    public void setTrailer( DataRecord trailer )
    {
    	this.trailer = trailer;
    }

    public AttributeRecord getAttribute()
    {
    	return( attribute );
    }

    public void setAttribute( AttributeRecord attribute )
    {
    	this.attribute = attribute;  
    }

    public KeyBlob getSignature()
    {
    	return( signature );
    }

    public void setSignature( KeyBlob signature )
    {
    	this.signature = signature;
    }

    public CertificateData[] getEntries()
    {
        if ( entries == null )
    	    return( null );

    	Object[] array = entries.toArray();
    	CertificateData[] recs = new CertificateData[ array.length ];
    	for( int i = 0; i < array.length; i++)
    	{
                recs[i] = (CertificateData)array[i];
    	} // ...for I

    	return( recs );
    }

    public void addEntry( CertificateData entry )
    {
        if( entries == null )
            entries = new Vector();

        entries.add( entry );
    }

    public void setHeaderType( byte type )
    {
        header.setType( type );
    } // ...setHeaderType()


    public void setHeaderCount( int keyCount )
    throws Exception
    {
        header.setKeyLength( keyCount );
    } // ...setHeaderCount()

    public void setHeaderSize( int attrLen )
    throws Exception
    {
        header.setAttrCount( attrLen );
    } // ...setHeaderSize()

    @Override
    public void logError()
    {
        printTitle( CLASS_NAME );
    } // ...logError()

    @Override
    public void reset()
    {
        super.reset();
    } // ...reset()

    private static Exception wrapException(Exception exception) {
        return exception;
    } // ...wrapException()

} // ...KeyRecord
