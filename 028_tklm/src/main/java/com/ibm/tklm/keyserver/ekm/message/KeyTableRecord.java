package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

@SuppressWarnings({"unchecked","rawtypes"})
public class KeyTableRecord extends EkmRecord2 {
	private static final byte ZERO_BYTE = (byte) 0;
	private static final byte ONE_BYTE = (byte) 1;
	private static final int ZERO_INT = 0;
	private static final byte SIXTEEN = 16; // length of the fixed fields before the entries
	/**
	 * the type of the record.
	 */
	public static final short TYPE = (short)0x81;
	private static final String className2 = KeyTableRecord.class.getName();

	private Vector slots;
	private Vector attributes;
	private short type;
	private short dataLength;
	private byte[] data;
	private int entryCount;

	/**
	 * creates a new empty KeyTableRecord for use with I/O methods.
	 */
	public KeyTableRecord() throws Exception {
		super();
		this.status = 0;
		this.flags = 1;
		this.type = (short) KeyTableRecord.TYPE;
	}

	/**
	 * creates the object, parsing the given buffer.
	 * 
	 * @param buf the buffer, must not be <code>null</code>
	 */
	public KeyTableRecord(byte[] buf) throws Exception {
		super(buf);
		parse2(buf, 4L);
	}

	/**
	 * creates the object, parsing the subarray of the <code>buf</code>
	 * starting at <code>offset</code>.
	 * 
	 * @param buf the bytes to parse, must not be <code>null</code>
	 * @param offset the ofset where the parsing for this record starts.
	 */
	public KeyTableRecord(byte []buf, long offset) throws Exception {
		super(buf,offset);
		debug.trace(strings2[31], className2, strings2[23], String.valueOf(offset));
		parse2(buf, offset + 4L);
	}

	/**
	 * parses the remainder of the message.
	 * 
	 * @param buf the buffer to read from.
	 * @param offset the starting offset.
	 */
	private void parse2(byte[] buf, long offset) throws Exception {
		String methodName = strings2[29];
	
		try {
		debug.trace(strings2[28], className2, strings2[7], String.valueOf(offset));
		if (this.flags != 1)
			throw new RecordException(Messages.getFormattedString(strings2[32], 
				new Object [] {strings2[15], strings2[10] + this.flags}), className2, methodName, (byte)0x7f);
		

		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		DataInputStream dais = new DataInputStream(bais);
		
	
		if (dais.skip(offset) < offset)
			throw new RecordException(Messages.getString(strings2[20]), 
				className2, methodName, (byte)0x50);
		
			if (dais.readLong() != 0L)
			throw new RecordException(strings2[5], className2, 
				methodName, (byte) 0x7f);
			
			this.type = dais.readShort();
			if (this.type != KeyTableRecord.TYPE)
			throw new RecordException(Messages.getFormattedString(strings2[0], 
				new Object[] {strings2[13], strings2[16] + this.type}),
				className2, methodName, (byte) 0x7f);

			this.dataLength = dais.readShort();
			if ((dataLength & 0xFFFF)  > 0) {
				data = new byte[dataLength & 0xFFFF ];
				if (dais.read(data, 0, data.length) < data.length)
				throw new RecordException(Messages.getString(strings2[18]),
					className2, methodName, (byte) 0x50);
				
			}
	
			if (dais.readByte() != 0)
			throw new RecordException(Messages.getFormattedString(strings2[18], 
					new Object[] {strings2[13], strings2[22]}), className2,
					methodName, (byte) 0x7f);
	
			int i = dais.readShort();
			if (i != 0)
				throw new RecordException(Messages.getFormattedString(strings2[18], 
					new Object[] {strings2[13], strings2[2]}), className2,
					methodName, (byte) 0x7f);
	
			this.entryCount = (dais.readByte() & 0xFF);
			debug.trace(strings2[28], className2, strings2[24],
			strings2[25] + this.entryCount);
	
			if (this.entryCount == 2){
			if (dais.available() < (this.entryCount * 12))
				throw new RecordException(Messages.getString(strings2[21]), className2, 
				methodName, (byte) 0x50);
			}
			else
			throw new RecordException(Messages.getString(strings2[27]), className2, methodName, (byte) 0x53);

			
			Vector[] vx = RecordCodec.parseRecords(buf, offset + SIXTEEN + (dataLength & 0xFFFF), this.entryCount);
	
			this.slots = vx[0];
			this.attributes = vx[1];
	
			if ((this.slots == null) || (this.attributes == null))
				throw new RecordException(Messages.getFormattedString(strings2[19], 
				new Object[] {strings2[13], strings2[1]}), className2, 
				methodName, (byte) 0x7e);
	
		} catch (Exception e) {
			throw wrap2(e);
		}
	}

	/**
	 * adds a new slot reference.
	 * 
	 * @param slot the reference to add.
	 */
	public void addSlot(AccessEntry slot) {
		if (this.slots == null)
			this.slots = new Vector();
		this.slots.add(slot);
	}

	/**
	 * @return all slot references, as an array, sorted low to high.
	 */
	public AccessEntry[] getSlots() {
		if (this.slots == null)
			return null;
		Object[] oo = this.slots.toArray();
		AccessEntry[] x = new AccessEntry[oo.length];
		for (int i = 0; i < oo.length; i++)
			x[i] = (AccessEntry) oo[i];

		RecordCodec.sortRecords(x);

		return x;
	}

	/**
	 * adds a new attribute reference.
	 * 
	 * @param a the reference to add/
	 */
	public void addAttribute(AttributeEntry a) {
		if (this.attributes == null)
			this.attributes = new Vector();
		this.attributes.add(a);
	}

	/**
	 * @return all attribute references, as an array, sorted low to high.
	 */
	public AttributeEntry[] getAttributes() {
		if (this.attributes == null)
			return null;
		Object[] oo = this.attributes.toArray();
		AttributeEntry[] x = new AttributeEntry[oo.length];
		for (int i = 0; i < oo.length; i++)
			x[i] = (AttributeEntry) oo[i];

		RecordCodec.sortRecords(x);

		return x;
	}

	/**
	 * Returns the {@link #type} field.
	 */
	public short getType() {
		return this.type;
	}

	/**
	 * Sets the {@link #type} field.
	 * 
	 * @param newValue - The new type value
	 */
	public void setType(short newValue) {
		this.type = newValue;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) throws Exception {
		try {
			if (data.length > 255 * 256 + 255)
				throw new RecordException(strings2[11] + data.length + "", className2,
					strings2[17], (byte) 0x7f);
		} catch (Exception e) {
			throw wrap2(e);
		}
		this.data = data;
		this.dataLength = (short) data.length;
	}

	@Override
	public byte[] toBytes() throws Exception {
		debug.entry(strings2[28], className2, strings2[12]);
	
		try {
		byte[] buf = RecordCodec.encodeRecords(new Vector[] { this.slots, this.attributes });
		if ((buf == null) || (buf.length < 1) || (buf.length % 12 != 0))
			throw new RecordException(strings2[30], className2, strings2[8], (byte) 0x7e);

		int count = buf.length / 12;
		this.length = (short) (SIXTEEN + this.dataLength + 3 + 1 +  buf.length);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		byte[] x = super.toBytes();
		dos.write(x);

		dos.writeLong(0L);

		dos.writeShort(this.type);
		dos.writeShort(this.dataLength);

		if (this.data == null)
			throw new RecordException(strings2[34], className2, strings2[8], (byte) 0x7f);

		dos.write(this.data);
	
		dos.writeByte((byte) 0);
		dos.writeShort((short) 0);
	
		dos.writeByte(count & 0xFF);
		dos.write(buf);
	
		x = baos.toByteArray();
		if (debug.isOn(strings2[28]))
			debug.trace(strings2[28], className2, strings2[8], x);
		debug.exit(strings2[28], className2, strings2[8]);
		return x;
		} catch (Exception e) {
			throw wrap2(e);
		}
	}

	/**
	 * creates and returns a sample record holding one slot and one attribute entry.
	 * 
	 * @return the sample record.
	 */
	public static KeyTableRecord createSample() throws Exception {
	KeyTableRecord x = new KeyTableRecord();

	AccessEntry slot = new AccessEntry();
	AttributeEntry a = new AttributeEntry();

	slot.setIdentifier(0x8001000C);
	slot.setSize(SIXTEEN); 
	a.setIdentifier(0x8003000E);

	x.addSlot(slot);
	x.addAttribute(a);

	return x;
	}

	@Override
	public void reportHeader() {
	ReportPrinter.printTitle(strings2[9]);
	}

	@Override
	public void report() {
		super.report();
		ReportPrinter.printShortField(12, strings2[3], this.type);
		ReportPrinter.printShortField(14, strings2[6], this.dataLength);

		ReportPrinter.printByteArraySummary(16, strings2[26], this.data);

		int off = 16 + (this.dataLength & 0xFFFF);

		ReportPrinter.printByteField(off, strings2[4], (byte) 0);
		ReportPrinter.printByteField(off + 2, strings2[33], (byte) 0);

		ReportPrinter.printByteField(off + 3, strings2[14], (byte) this.entryCount);
	}
	
	@Override
	public byte getChainMarker() {
		return (byte) 0x82;
	}
	
	/**
	 * Returns the given exception unchanged.
	 */
	private static Exception wrap2(Exception e) {
		return e ;
	}

	/**
	 * Compares the record types.
	 * 
	 * @param rec the record to compare to.
	 * @return <code>true</code> if both records have the same type.
	 */
	public boolean sameType(KeyTableRecord rec) {
		if (this.type != rec.getType())
			return false;
	
		return true; 
	}

	private static final String[] strings2;
	static {
		String[] as = new String[35];
		int i = 0;
		// the strings are kept in two encoded blocks; each segment after the
		// first one is preceded by a char holding its length
		String str = "";
		int j = str.length();
		int m = 10;
		int k = -1;
		int n = 44;
		boolean lastBlock = false;
		while (true) {
			k++;
			char[] arrayOfChar = str.substring(k, k + m).toCharArray();
			int ii = 0;
			do {
				arrayOfChar[ii] = ((char) (arrayOfChar[ii] ^ (n ^ "t)cK \001\022".charAt(ii % 7))));
				ii++;
			} while (ii < arrayOfChar.length);
			as[(i++)] = new String(arrayOfChar).intern();
			k += m;
			if (k < j) {
				m = str.charAt(k);
			} else if (!lastBlock) {
				lastBlock = true;
				str = "";
				j = str.length();
				m = 3;
				k = -1;
				n = 115;
			} else {
				break;
			}
		}
		strings2 = as;
	}
}
