package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class EncryptedRecord extends EkmHeader {

	private static final short MAX_SIZE = 260;
       private static final int HEADER_TYPE = 0x02;
    private byte[] dataKey;
    private byte[] macKey;
    private SessionContext session;
    private KeyProvider keyProvider;
    private KeyInfoRecord record;

    private static final String[] strings5;

    // Decodes the obfuscated message strings: each block holds length-prefixed segments
    // XOR-ed with a per-block key and a 7-entry rolling key.
    static {
        String[] decoded = new String[15];
        int count = 0;
        String[] blocks = { "", "" };
        char[] firstLengths = { '\n', '\u0004' };
        int[] blockKeys = { 44, 127 };
        for (int block = 0; block < blocks.length; block++) {
            String text = blocks[block];
            int segmentLength = firstLengths[block];
            int pos = 0;
            while (true) {
                char[] chars = text.substring(pos, pos + segmentLength).toCharArray();
                int j = 0;
                do {
                    int rolling;
                    switch (j % 7) {
                        case 0:
                            rolling = 76;
                            break;
                        case 1:
                            rolling = 104;
                            break;
                        case 2:
                            rolling = 26;
                            break;
                        case 3:
                            rolling = 69;
                            break;
                        case 4:
                            rolling = 6;
                            break;
                        case 5:
                            rolling = 50;
                            break;
                        default:
                            rolling = 64;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (blockKeys[block] ^ rolling));
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos >= text.length()) {
                    break;
                }
                segmentLength = text.charAt(pos);
                pos++;
            }
        }
        strings5 = decoded;
    }

    /**
     * Constructor called when building a new EncryptedRecord.
     * 
     * This version does not parse the message body.
     */
    public EncryptedRecord( SessionContext sessionContext,
            KeyProvider keyProvider,
            byte[] dataKey,
            byte[] macKey) {
        super();
        this.dataKey = dataKey;
        this.macKey = macKey;
        this.keyProvider = keyProvider;

	this.session = sessionContext;

        type = 65;
        size = MAX_SIZE;
        payload = new EkmHeader2();
        payload.setType((byte) 42);
        payload.setCritical(((byte)0x01));
        payload.setOffset(0x02);
	payload.setExtended((byte)0x00);
    }

    public EncryptedRecord(SessionContext sessionContext,
            KeyProvider keyProvider,
            byte[] dataKey,
            byte[] macKey,
            boolean init) {
        super(init);
        this.dataKey = dataKey;
        this.macKey = macKey;
        this.keyProvider = keyProvider;

	this.session = sessionContext;

        type = 65;
        size = MAX_SIZE;
        payload = new EkmHeader2();
        payload.setType((byte) 42);
        payload.setCritical(((byte)0x01));
        payload.setOffset(0x02);
	payload.setExtended((byte)0x00);
    }

    /**
     * Assumes offset is zero.
     * May call this if data is a byte array holding only the EncryptedRecord.
     * @param sessionContext
     * @param data
     * @param keyProvider
     * @param dataKey
     * @param macKey
     * @throws Exception
     */
    public EncryptedRecord(SessionContext sessionContext, 
            byte[] data, 
            KeyProvider keyProvider, 
            byte[] dataKey, 
            byte[] macKey) throws Exception {
        this(sessionContext, data, 0L, keyProvider, dataKey, macKey);
    }

    /**
     * 
     * 
     * @param sessionContext
     * @param data byte array containing an encoded EncryptedRecord
     * @param offset offset pointing to the first byte of the EncryptedRecord in data
     * @param keyProvider
     * @param dataKey
     * @param macKey
     * @throws Exception
     */
    public EncryptedRecord(SessionContext sessionContext, 
            byte[] data, 
            long offset, 
            KeyProvider keyProvider, 
            byte[] dataKey, 
            byte[] macKey) throws Exception {

       super(data, offset);

        final String methodName = strings5[10] ;
        try {
            this.dataKey = dataKey;
            this.macKey = macKey;
            this.keyProvider = keyProvider;

	    this.session = sessionContext;

            // Check header
            if (type != 65) {
                throw new RecordException(RawDataRecord.getFormattedString(strings5[2],
			new Object[]{strings5[10],
                        strings5[4] + type}), CLASS_NAME, methodName, (byte) 127);
            }

            // Check length
            if (size != MAX_SIZE) {
                throw new RecordException(RawDataRecord.getFormattedString(strings5[0],
			new Object[]{strings5[10],
                        strings5[9] + size}), CLASS_NAME, methodName, (byte) 127);
            }

	    // Read payload header
	     payload = new EkmHeader2(data, offset + getHeaderSize() );
	    
	     // Check payload data
             if (payload.getCritical() != 0x01) {
                 throw new RecordException(RawDataRecord.getFormattedString(strings5[0],
			new Object[]{strings5[10],
                         strings5[6] + payload.getCritical()}), CLASS_NAME, methodName, (byte) 127);
             }

	     // Check payload data
             if (payload.getExtended() != 0x00) {
                 throw new RecordException(RawDataRecord.getFormattedString(strings5[0],
			new Object[]{strings5[10],
                         strings5[7] + payload.getExtended()}), CLASS_NAME, methodName, (byte) 127);
             }
	    
	     // Check payload data
             if (payload.getOffset() != 0x02) {
                 throw new RecordException(RawDataRecord.getFormattedString(strings5[0],
			     new Object[]{strings5[10],
                          strings5[11] + payload.getOffset()}), CLASS_NAME, methodName, (byte) 127);
             }

	     parseRecords(data, offset + getHeaderSize() + 28L);

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Parses the rawData and
     * creates the correct objects to hold the data.
     * 
     * @param data byte array containing the records
     * @param offset offset of the first record in data
     * @throws Exception 
     */
    private void parseRecords(byte[] data, long offset) throws Exception {
        final String methodName = strings5[14];
	EkmRecord2 inRec = null;

        long localOffset = offset; // keep track of where to scan next
        byte version = payload.getType();

	// Check length
        try {
	    if( ( data.length - offset ) < ( payload.getLength() - 28 ) ) {
                throw new RecordException(RawDataRecord.getString(strings5[8]), CLASS_NAME, methodName, (byte) 80);
	    }
        } catch( Exception e ) {
	    throw e;
	}

	// decrypt secure message payload
	if( version == 46 ) {
		SecureMessage sm = new SecureMessage(session, data, offset, keyProvider, dataKey, macKey, payload);

		data = sm.getPlainText();
		localOffset = 0;

 		version = sm.getMessageType();

		inRec = null;
	}

        try { 

	    while ( version != 0 ) {

		switch(version) {
			case 42:

				// check reference copy
				try {
				    if ( record != null ) {
				            throw new RecordException(RawDataRecord.getFormattedString(strings5[1],
						new Object[]{strings5[5],
				                strings5[3]}), CLASS_NAME, methodName, (byte) 116);
				    } 
			 	} catch ( Exception e ) { 
					throw e;
				}
				inRec = new KeyInfoRecord(data, localOffset);

				// set reference
				record = (KeyInfoRecord)inRec;
				break;
			default:
				inRec = new EkmRecord2(data, localOffset);

				try {

				    // check critical flag
				    if( inRec.flags == 1 ) {
		                    	throw new RecordException(RawDataRecord.getFormattedString(strings5[12],
						new Object[]{strings5[10], strings5[13]}), CLASS_NAME, methodName, (byte) 116);
				    }

				} catch(Exception e) {
			 	    throw e;
				}
		            break;
	        }

		// set values to parse next record
	        version = inRec.getVersion();
	        long recordLength = inRec.getLength() & 0xFFFFFFFFL;
	        if ( recordLength == 0 || recordLength > ( data.length - localOffset ) ) {
	            throw new RecordException(RawDataRecord.getString(strings5[8]), CLASS_NAME, methodName, (byte) 80);
	        }
	        localOffset += recordLength;
	    }

	} catch ( Exception e ) {
		    throw e;
	}
    }

    @Override
    public byte[] toBytes() throws Exception{
	SecureMessage sm = new SecureMessage(session, keyProvider, dataKey, macKey, payload);
	sm.setMessageType((byte) 42);
	sm.appendRecord(record);

	byte[] secdata = sm.toBytes();
	
	payload.setType((byte) 46);
	payload.setLength( ((secdata.length + 28) ) );

	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(baos);

	// write header
	dos.write(super.toBytes());

	// write payload
	dos.write(payload.toBytes());

	// write record data
	dos.write(secdata);

        return baos.toByteArray();
    }

    public KeyInfoRecord getRecord() {
        return record;
    }

	public void setRecord(KeyInfoRecord record) {
		this.record = record;
	}

    public void setFlags(byte flags) {
	payload.setType(flags);
    }

    public void setSequence(int sequence) throws Exception {
        payload.setVersion(sequence);
    }

    public void setType(int type) throws Exception {
        payload.setRecordCount(type);
    }

    //--------------------------------------------------------------------------
    //Basic Debugging
    //--------------------------------------------------------------------------
    private static final String         CLASS_NAME = EncryptedRecord.class.getName();

    @SuppressWarnings("unused")
    public void dumpClassName (){ printTitle (CLASS_NAME);}


    @Override
    public void printFields() {
        super.printFields();
    }

}
