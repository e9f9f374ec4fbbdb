/*
 * Reads and writes a record set: after the base record header comes a four-byte header (a zero
 * byte, a zero reserved short and an unsigned entry count), then fixed 12-byte entries split into
 * six typed groups. parse checks the flags and header, then lets KeyRecord3.parseOrderedRecords
 * split the entries into six vectors. The add methods fill the same vectors when a set is built by
 * hand or through loadDefault. encode hands the six vectors to KeyRecord3.serializeVectors, always
 * in the same group order, and puts the base header and this header in front.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class RecordSet2 extends ProtocolRecord2 {

    protected static final byte VERSION = 0x01;
    protected static final short RESERVED = 0;

    protected ProtocolRecord2[] subRecords;

    /**
     * Size of this set's own header: zero byte at +0, reserved short at +1 and count byte at +3,
     * with entries starting right after it.
     */
    private static final byte HEADER_LENGTH = 4;

    /**
     * Each group stays null until it is parsed or first added to; getters return null for a group
     * that is still null, and parse rejects a result with any null group.
     */
    private Vector nameRecords;
    private Vector certRecords;
    private Vector keyRecords;
    private Vector accessRecords;
    private Vector policyRecords;
    private Vector linkRecords;

    /**
     * Set only by encode, so it stays zero until the first encode and dump prints zero before
     * then.
     */
    private int recordCount; // unsigned

    /**
     * encode requires the serialized payload to be a whole multiple of this size; for example 72
     * bytes gives 6 entries.
     */
    private static final int RECORD_SIZE = 12;

	private static final String CLASS_NAME = RecordSet2.class.getName();

    public RecordSet2() throws Exception
    {
        // flags is set to 1 because parse rejects any other value.
        this.version = 0;
        this.flags = 1;
    }

	public RecordSet2(byte[] record) throws Exception
	{
		super(record);

		// Reads this set's header from byte 4 of the array, so the count byte is at index 7 and
		// entries start at index 8.
		parse(record, ((long) HEADER_LENGTH));
	}

    public RecordSet2(byte[] record, long offset) throws Exception
    {
        super(record, offset);

        debug.trace(//
                messages[4], CLASS_NAME, messages[10], //
                Long.toString(offset) + messages[1] + HEADER_LENGTH);

        // Same as the one-argument form for a set embedded at offset: its own header is read from
        // offset+4 and its entries from offset+8.
        parse(record, (offset + ((long) HEADER_LENGTH)));
    }

	/**
	 * Runs the checks in order (flags, zero byte, zero reserved short, a count of exactly 6, at
	 * least 6×12=72 bytes left), and each failure throws a RecordException before any group field
	 * is assigned. offset points at this set's own header.
	 */
	private void parse(byte[] record, long offset) throws Exception
	{
		String curMethod = messages[6];

		try {
			debug.trace(messages[22], CLASS_NAME, messages[25],
						Long.toString(offset));

			// flags comes from the base class constructor; any value but 1 is rejected before any
			// bytes are read.
			if (this.flags != 1) {
				throw new RecordException(
						resources.getFormattedString(messages[21],
								new Object[] { messages[0], messages[8]
										+ flags }), CLASS_NAME, curMethod,
						(byte) 127);
			}
		} catch (Exception e) {
            throw wrap(e);
		}

        ByteArrayInputStream bais = new ByteArrayInputStream(record);
        DataInputStream in = new DataInputStream(bais);

		try {
			// skip returns fewer bytes than asked when the array is shorter than offset, which is
			// reported with code 80.
			if (in.skip(offset) != offset) {
				throw new RecordException(resources
						.getString(messages[23]), CLASS_NAME,
						curMethod, (byte) 80);
			}
		} catch (Exception e) {
            throw wrap(e);
		}

        try {
            if( in.readByte() != 0 ) {
                throw new RecordException(//
                        resources.getFormattedString(messages[17], //
                                new Object[] { messages[13], messages[14] }), //
                        CLASS_NAME, //
                        curMethod, //
                        (byte) 127);
            }
        } catch (Exception e) {
            throw wrap(e);
		}

        try{
            if( in.readShort() != 0 ){
                  throw new RecordException(//
                            resources.getFormattedString(messages[17], //
                                    new Object[] { messages[13], messages[5] }), //
                            CLASS_NAME, //
                            curMethod, //
                            (byte) 127);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        int numRecords = 0;

        try {
            // Masking with 0xff reads the count as unsigned, so a byte 0xFF gives 255 rather than
            // -1.
            numRecords = (int) in.readByte() & 0xff;

            debug.trace(//
                        messages[22], CLASS_NAME, messages[15], //
                        messages[18] + numRecords);

            // Any count but 6 fails with code 83.
            if (numRecords != 6) {
                throw new RecordException(//
                        resources.getFormattedString(messages[17], //
                                new Object[] { messages[13], messages[20] + numRecords }), //
                        CLASS_NAME, //
                        curMethod, //
                        (byte) 83);
            }

        } catch (Exception e) {
            throw wrap(e);
        }

        try {
            // After the header has been read, available() is the number of bytes left in the
            // array; with 6 entries at least 72 must remain.
            if (in.available() < numRecords * 12) {
                throw new RecordException(resources.getFormattedString(messages[17],
                        new Object[] { messages[13], messages[16] + numRecords }),
                        CLASS_NAME, curMethod, (byte) 83);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        // one vector per record group
        Vector[] vecs = KeyRecord3.parseOrderedRecords(record, offset + ((long) HEADER_LENGTH),
                numRecords, false);

        try {

            // Slots 0 to 5 map to name, cert, key, access, policy and link, the same order encode
            // passes to serializeVectors; an array shorter than six throws and is passed on
            // unchanged.
            nameRecords = vecs[0];
            certRecords = vecs[1];

            keyRecords = vecs[2];
            accessRecords = vecs[3];

            policyRecords = vecs[4];
            linkRecords = vecs[5];

        } catch( Exception e ) {
            throw wrap(e);
        }

        if( nameRecords == null || certRecords == null || keyRecords == null || //
                accessRecords == null || policyRecords == null || linkRecords == null ){
            throw new RecordException(//
                    resources.getFormattedString(messages[17],
                            new Object[] { messages[13], messages[26] + numRecords }),
                            CLASS_NAME, curMethod, (byte) 83);
        }
    }

    /**
     * Creates the group vector lazily; duplicates are not checked.
     */
    public void addNameRecord( ConfigEntry record ) {
        if( nameRecords == null )
            nameRecords = new Vector();
        nameRecords.add(record);
    }

    /**
     * Returns null when the group was never parsed or added to. Otherwise it copies the entries
     * into a new typed array and passes it to KeyRecord3.sort before returning it, so changing the
     * array does not touch the stored vector.
     */
    public ConfigEntry[] getNameRecords() {
        if( nameRecords == null )
            return null;
        Object[] arr = nameRecords.toArray();
        ConfigEntry[] recs = new ConfigEntry[arr.length];
        for( int i = 0; i < arr.length; ++i )
            recs[i] = (ConfigEntry) arr[i];

        KeyRecord3.sort(recs);

        return recs;
    }

    public void addCertRecord( CertRecord record ) {
        if( certRecords == null )
            certRecords = new Vector();
        certRecords.add(record);
    }

    /**
     * Same pattern as getNameRecords, for the cert group.
     */
    public CertRecord[] getCertRecords() {
        if( certRecords == null )
            return null;
        Object[] arr = certRecords.toArray();
        CertRecord[] recs = new CertRecord[arr.length];
        for( int i = 0; i < arr.length; ++i )
            recs[i] = (CertRecord) arr[i];

        KeyRecord3.sort(recs);

        return recs;
    }

    public void addKeyRecord( AlgorithmAttribute record ) {
        if( keyRecords == null )
            keyRecords = new Vector();
        keyRecords.add(record);
    }

    /**
     * Same pattern as getNameRecords, for the key group.
     */
    public AlgorithmAttribute[] getKeyRecords() {
        if( keyRecords == null )
            return null;
        Object[] arr = keyRecords.toArray();
        AlgorithmAttribute[] recs = new AlgorithmAttribute[arr.length];
        for( int i = 0; i < arr.length; ++i )
            recs[i] = (AlgorithmAttribute) arr[i];

        KeyRecord3.sort(recs);

        return recs;
    }

    public void addAccessRecord( AccessRecord record ) {
        if( accessRecords == null )
            accessRecords = new Vector();
        accessRecords.add(record);
    }

    /**
     * Same pattern as getNameRecords, for the access group.
     */
    public AccessRecord[] getAccessRecords() {
        if( accessRecords == null )
            return null;
        Object[] arr = accessRecords.toArray();
        AccessRecord[] recs = new AccessRecord[arr.length];
        for( int i = 0; i < arr.length; ++i )
            recs[i] = (AccessRecord) arr[i];

        KeyRecord3.sort(recs);

        return recs;
    }

    public void addPolicyRecord( MacParams record ) {
        if( policyRecords == null )
            policyRecords = new Vector();
        policyRecords.add(record);
    }

    /**
     * Same pattern as getNameRecords, for the policy group.
     */
    public MacParams[] getPolicyRecords() {
        if( policyRecords == null )
            return null;
        Object[] arr = policyRecords.toArray();
        MacParams[] recs = new MacParams[arr.length];
        for( int i = 0; i < arr.length; ++i )
            recs[i] = (MacParams) arr[i];

        KeyRecord3.sort(recs);

        return recs;
    }

    public void addLinkRecord( LinkRecord record ) {
        if( linkRecords == null )
            linkRecords = new Vector();
        linkRecords.add(record);
    }

    /**
     * Same pattern as getNameRecords, for the link group.
     */
    public LinkRecord[] getLinkRecords() {
        if( linkRecords == null )
            return null;
        Object[] arr = linkRecords.toArray();
        LinkRecord[] recs = new LinkRecord[arr.length];
        for( int i = 0; i < arr.length; ++i )
            recs[i] = (LinkRecord) arr[i];

        KeyRecord3.sort(recs);

        return recs;
    }

	@Override
	public void dump()
	{
		super.dump();

		// Prints this set's header after the base one; the zero byte and reserved short are
		// printed as constant zero, and the count is whatever the last encode stored.
		ProtocolRecord.printByte(4, messages[9], (byte) 0);
        ProtocolRecord.printByte(6, messages[3], (byte) 0);
        ProtocolRecord.printByte(7, messages[7], (byte)recordCount );
	}

	@Override
	public void startDump() {
        ProtocolRecord.printCentered(messages[11]);
	}

    @Override
    public byte getTag() {
        return -128; // Record Set TAG
    }

	@Override
	public byte[] encode() throws Exception
	{
        debug.entry(messages[22], CLASS_NAME, messages[12]);

        // The group order here fixes the wire order, so add calls may come in any order.
        byte[] bytes = KeyRecord3.serializeVectors(new Vector[] { nameRecords, certRecords, keyRecords,
                accessRecords, policyRecords, linkRecords });

        try {
            // The payload must be non-empty and a whole number of 12-byte entries, otherwise it
            // fails with code 126.
            if( bytes == null || bytes.length < 1 || bytes.length % RECORD_SIZE != 0 ) {
                throw new RecordException(//
                        resources.getFormattedString(messages[17], //
                                new Object[] { messages[13], messages[19] }), //
                        CLASS_NAME, //
                        messages[2], //
                        (byte) 126);
            }

            // For example, 72 payload bytes give a recordCount of 6.
            recordCount = bytes.length / RECORD_SIZE;

            // The count goes out as a single unsigned byte, so more than 255 entries cannot be
            // encoded.
            if( recordCount > 255 ) {
                throw new RecordException(//
                        resources.getFormattedString(messages[17], //
                                new Object[] { messages[13], messages[24] + recordCount }), //
                        CLASS_NAME, //
                        messages[2], //
                        (byte) 126);
            }

            // length is assigned before super.encode runs; for 72 payload bytes it becomes
            // 72+4+4=80, and the short cast keeps only the low 16 bits.
            length = (short) (bytes.length + HEADER_LENGTH + 4);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            byte[] buf = super.encode();
            out.write(buf);

            out.writeByte(0);
            out.writeShort(RESERVED);
            // The low eight bits equal recordCount because it was checked above to be at most 255.
            out.writeByte((int)recordCount & 0xff);

            if( bytes.length > 0 ) {
                out.write(bytes);
            }

            bytes = baos.toByteArray();

            // Checking first means the full byte array is traced only when that channel is on.
            if( debug.isOn(messages[22])) {
                debug.trace(messages[22], CLASS_NAME, messages[2], bytes);
            }
        } catch( Exception e ) {
            throw wrap(e);
        }

        debug.exit(messages[22], CLASS_NAME, messages[2]);

		return bytes;
	}

    /**
     * Loads all necessary information to build a default <code>RecordSet</code> object and populates
     * one with that data.
     *
     * @return a default <code>RecordSet</code> object with the default information preset.
     */
    public static RecordSet2 loadDefault() throws Exception{

        // The getters on source are called again for both the loop bound and the element on every
        // pass.
        RecordSet2 rs2 = new RecordSet2();
        ConfigSource source = ConfigSource.getInstance();

        try{
            for( int i = 0; i < source.getNameEntries().length; ++i )
                rs2.addNameRecord(source.getNameEntries()[i]);
        } catch (Exception e) {
            throw wrap(e);
        }

        try{
            for( int i = 0; i < source.getAccessEntries().length; ++i )
                rs2.addAccessRecord(source.getAccessEntries()[i]);
        } catch (Exception e) {
            throw wrap(e);
        }

        try{
            for( int i = 0; i < source.getKeyEntries().length; ++i )
                rs2.addKeyRecord(source.getKeyEntries()[i]);
        } catch (Exception e) {
            throw wrap(e);
        }

        try{
            for( int i = 0; i < source.getCertEntries().length; ++i )
                rs2.addCertRecord(source.getCertEntries()[i]);
        } catch (Exception e) {
            throw wrap(e);
        }

        try{
            for( int i = 0; i < source.getLinkEntries().length; ++i )
                rs2.addLinkRecord(source.getLinkEntries()[i]);
        } catch (Exception e) {
            throw wrap(e);
        }

        try{
            for( int i = 0; i < source.getPolicyEntries().length; ++i )
                rs2.addPolicyRecord(source.getPolicyEntries()[i]);
        } catch (Exception e) {
            throw wrap(e);
        }

        return rs2;
    }

    // exceptions pass through unchanged
    private static Exception wrap(Exception e) {
        return e;
    }

    /**
	 * String table used for trace and error messages.
	 */
    private static final String[] messages = decodeMessages();

    /**
     * Unpacks the two masked, length-prefixed string tables.
     */
    private static String[] decodeMessages() {
        // The first table fills slots from 0, and the second continues at the slot count the first
        // one returns.
        String[] table = new String[27];
        int count = unpackStrings("", 82, table, 0);
        unpackStrings("", 102, table, count);
        return table;
    }

    /**
     * The first segment is 29 chars long, and each later segment is preceded by one char that
     * gives its length. Each segment is unmasked with seed into the next slot, and the next free
     * slot index is returned.
     */
    private static int unpackStrings(String packed, int seed, String[] table, int count) {
        int segmentLength = 29;
        int pos = 0;
        while (true) {
            table[count++] = unmask(packed.substring(pos, pos + segmentLength), seed);
            pos += segmentLength;
            if (pos >= packed.length()) {
                return count;
            }
            // each further segment is preceded by its length
            segmentLength = packed.charAt(pos);
            pos++;
        }
    }

    private static String unmask(String segment, int seed) {
        char[] chars = segment.toCharArray();
        int i = 0;
        do {
            // The mask is seed XOR maskFor(i); at index 9 with seed 82 that is 82 XOR
            // maskFor(2)=127, which gives 45.
            chars[i] = (char) (chars[i] ^ (seed ^ maskFor(i)));
            i++;
        } while (i < chars.length);
        // Interning makes equal entries share one String instance.
        return new String(chars).intern();
    }

    private static int maskFor(int index) {
        // The value depends only on index modulo 7, so index 7 reuses the value for index 0.
        switch (index % 7) {
            case 0:
                return 100;
            case 1:
                return 26;
            case 2:
                return 127;
            case 3:
                return 82;
            case 4:
                return 47;
            case 5:
                return 36;
            default:
                return 122;
        }
    }

}
