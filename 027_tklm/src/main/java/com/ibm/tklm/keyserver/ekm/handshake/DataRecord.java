/*
 * Decodes, checks, orders and re-encodes fixed 12-byte records, each a type byte, a zero byte, a
 * big-endian short length of 12, then the int value and the int secondary. The byte-array
 * constructor checks this framing, then checks that the value is allowed for the type; toBytes
 * writes the same layout back. The two parse methods skip an offset, build one record per 12
 * bytes, group them by type into Vectors and reject records that arrive out of sequence. encodeAll
 * sorts each group with compareTo, which orders by unsigned type, then unsigned value, then
 * unsigned secondary, and concatenates their bytes.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.header.EkmException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Data Record
 */
public abstract class DataRecord implements Comparable {

	protected PropertyResource resources=new PropertyResource(DataRecord.strings[5]);
	
	protected static final byte TYPE_1 = 1;
	protected static final byte TYPE_2 = 2;
	protected static final byte TYPE_3 = 3;
	protected static final byte TYPE_4 = 4;
	/**
	 * The two negative type codes read as 249 (-7) and 250 (-6) once masked to unsigned, so
	 * compareTo sorts them after types 1 to 4.
	 */
	protected static final byte TYPE_NEG7 = -7;
	protected static final byte TYPE_NEG6 = -6;
	
	/**
	 * Allowed values per type, checked by isValid; the short constants widen to plain ints, so
	 * TYPE1_VALUE_B matches a value of 32.
	 */
	public static final int TYPE1_VALUE_A = 0x8001000C;
	public static final short TYPE1_VALUE_B = 0x0020;
	public static final int TYPE1_VALUE_C = 0x80010014;
	public static final short TYPE1_VALUE_D = 0x0010;
	public static final short TYPE1_VALUE_E = 0x0004;
	public static final int TYPE2_VALUE_A = 0x80020005;
	public static final int TYPE2_VALUE_B = 0x80020007;
	public static final int TYPE3_VALUE_A = 0x8003000E;
	public static final int TYPE3_VALUE_B = 0xF0030001;
	public static final int TYPE4_VALUE_A = 0x8004000E;
	public static final int TYPE4_VALUE_B = 0x80040015;
	public static final int TYPE_NEG67_VALUE_A = 0xf90001;
	public static final int TYPE_NEG67_VALUE_B = 0xf9000b;
	
	private static final String className=DataRecord.class.getName();
	protected static final KMSDebug debug=KMSDebug.getInstance();
	
	protected static final int[][] emptyTable=new int[][]{};
	
	/**
	 * 1 type byte + 1 zero byte + 2 length bytes + two 4-byte ints = 12.
	 */
	protected static final short RECORD_LENGTH = 12;
	protected static final byte ZERO_BYTE = 0;
	/**
	 * Used only doubled: the constructor requires exactly 8 bytes (two ints) left after the 4-byte
	 * header.
	 */
	private static final int ZERO_INT = 4;

	protected byte type;
	protected int value;
	protected int secondary;

	private static final String[] strings;
	static {
		// each entry is scrambled by XOR with a repeating five-value key
		String[] strtab = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", ""
			};
		for (int index = 0; index < strtab.length; index++) {
			char[] chars = strtab[index].toCharArray();
			for (int offset = 0; offset < chars.length; offset++) {
				int mask;
				switch (offset % 5) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 108;
					break;
				default:
					mask = 87;
					break;
				}
				chars[offset] = (char) (chars[offset] ^ mask);
			}
			strtab[index] = new String(chars).intern();
		}
		strings = strtab;
	}
	
	/**
	 * A record built this way has type 0, which isValid and both parse methods reject.
	 */
	public DataRecord(){
		type=0;
		value=0;
		secondary=0;
	}

	/**
	 * Constructor for DataRecord.
	 * @param msg the encoded 12-byte record
	 */
	public DataRecord(byte[] msg)  throws Exception {
		String methodName=strings[28];
		
		debug.entry(strings[7],className,strings[28]);
		
		if (debug.isOn(strings[7])){
			debug.trace(strings[7],className,strings[28],msg);
		}

		// The framing checks below raise error code 127, while a disallowed value raises 126.
		ByteArrayInputStream byteStream = new ByteArrayInputStream(msg);
		DataInputStream dataStream = new DataInputStream(byteStream);

		type=dataStream.readByte();
		byte one=dataStream.readByte();
		if (ZERO_BYTE!=one)
			throw new EkmException(strings[25],className,methodName,(byte) 127);
		
		// readShort is signed, so a length field of 0xFFFF reads as -1 and fails the check.
		final int recLen=dataStream.readShort();
		if (RECORD_LENGTH!=recLen)
			throw new EkmException(strings[24],className,methodName,(byte) 127);
		// Because exactly 8 bytes must remain, msg must be exactly 12 bytes; a 13-byte array
		// leaves 9 and is rejected, while an array shorter than 4 bytes fails earlier with an
		// EOFException from the stream.
		final int zero=dataStream.available();
		if (zero!=ZERO_INT*2)
			throw new EkmException(strings[29],className,methodName,(byte) 127);

		value=dataStream.readInt();
		secondary=dataStream.readInt();
		
		if (!isValid()){
			debug.trace(strings[7],className,strings[28],strings[27]);
			throw new EkmException(strings[26],className,methodName,(byte) 126);
		}

		
		debug.exit(strings[7],className,strings[28]);
	}

	/**
	 * @return whether the value is one of the known values for this record's type
	 */
	private boolean isValid() {
		// Returns true only when value is in the allowed set for type; any unknown type falls
		// through to false, and the exit trace runs only on that path.
		debug.entry(strings[7],className,strings[23]);
		
		switch(type){
		case TYPE_1:
			if ((value==TYPE1_VALUE_A)||(value==TYPE1_VALUE_B)||
					(value==TYPE1_VALUE_C)||(value==TYPE1_VALUE_D)||
					(value==TYPE1_VALUE_E))
				return true; 
			break;
		case TYPE_2:
			if ((value==TYPE2_VALUE_A)||
					(value==TYPE2_VALUE_B))
				return true; 
			break;
		case TYPE_3:
			if ((value==TYPE3_VALUE_B)||
					(value==TYPE3_VALUE_A))
				return true; 
			break;
		case TYPE_4:
			if ((value==TYPE4_VALUE_B)||
					(value==TYPE4_VALUE_A))
				return true; 
			break;
		case TYPE_NEG6:
		// Types -6 and -7 share one allowed set.
		case TYPE_NEG7:
			if ((value==TYPE_NEG67_VALUE_B)||
					(value==TYPE_NEG67_VALUE_A))
				return true; 
			break;
		default:
		}
		
		debug.exit(strings[7],className,strings[22]);
		return false;
	}
	/**
	 * Returns the value.
	 * @return int
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 * @param value The value to set
	 */
	protected void setValue(int value) {
		this.value = value;
	}
	
	/**
	 * Returns the secondary.
	 * @return int
	 */
	public int getSecondary() {
		return secondary;
	}

	/**
	 * Sets the secondary.
	 * @param secondary The secondary to set
	 */
	protected void setSecondary(int secondary) {
		this.secondary = secondary;
	}

	public byte getType(){
		return type;
	}
	
	/*Compares 2 data records for ordering
	 *@see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object obj2) {
		// Any argument that is not a DataRecord makes the cast throw ClassCastException to the
		// caller.
		DataRecord other=null;
		try {
			other=(DataRecord)obj2;
		} catch (ClassCastException e){
			throw e;
		}
		
		// type is signed!!!
		final Integer thisType = new Integer(0xff&(int) this.type);
		final Integer otherType = new Integer(0xff&(int) other.getType());
		if (thisType > otherType)
			return 1;
		else if (thisType < otherType)
			return -1;

		// value, compared unsigned
		final Long thisValue = new Long(0xffffffffL&(long) this.value);
		final Long otherValue = new Long(0xffffffffL&(long) other.getValue());
		if (thisValue > otherValue)
			return 1;
		else if (thisValue < otherValue)
			return -1;

		// secondary, compared unsigned
		final Long thisSecondary = new Long(0xffffffffL&(long) this.secondary);
		final Long otherSecondary = new Long(0xffffffffL&(long) other.getSecondary());
		if (thisSecondary > otherSecondary)
			return 1;
		else if (thisSecondary < otherSecondary)
			return -1;

		// Returns 0 only when type, value and secondary all match.
		return 0;
	}

	/**
	 * Returns a positive result when h2 may not follow this record: after type 1 only type 2 may
	 * come, after 2 only 3, after 3 only 4, after 4 only -7; otherwise compareTo decides.
	 */
	public int checkOrder(Object h2){
		DataRecord other=null;
		try {
			other=(DataRecord)h2;
		} catch (ClassCastException e){
			throw e;
		}

		// type is signed!!!
		final Integer thisType = new Integer(0xff&(int) this.type);
		final Integer otherType = new Integer(0xff&(int) other.getType());
		// thisType is masked to 0..255, so types -7 and -6 arrive as 249 and 250, take the default
		// branch, and only compareTo decides their order.
		switch (thisType){
		case 1:
			if (!(otherType==2))
				return 125;
			break;
		case 2:
			if (!(otherType==3))
				return 125;
			break;
		case 3:
			if (!(otherType==4))
				return 125;
			break;
		case 4:
			// Casting back to byte turns 249 into -7 so it can match TYPE_NEG7.
			if (!((byte) otherType.intValue()==TYPE_NEG7))
				return 125;
			break;
		case -7:
			if (!((byte) otherType.intValue()==TYPE_NEG6))
				return 125;
			break;
		default:
		}
		
		return compareTo(h2);
	}
	
	/**
	 * Output follows the slot order of dra, then the compareTo order inside each slot; null slots
	 * are skipped, and each record adds exactly 12 bytes.
	 */
	protected static byte[] encodeAll(Vector[] dra) throws Exception {
		int reccnt=0;
		
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(baos);

		for(int x=0;x<dra.length;x++){
			if (dra[x]!=null){
				Object[] recarr=dra[x].toArray();
				sortArray(recarr);
				for(int i=0;i<recarr.length;i++){
					dos.write(((DataRecord) recarr[i]).toBytes());
					reccnt++;
				}
			}
		}
		
		return baos.toByteArray();
	}
	
	/**
	 * Arrays.sort uses compareTo, so every element must be a DataRecord; a null array or one with
	 * fewer than two elements is left untouched.
	 */
	public static void sortArray(Object[] recarr){
		if (recarr!=null)
			if (recarr.length>1){
				Arrays.sort(recarr);
			}
	}

	/**
	 * @param objarr
	 * @return true if all neighbouring elements are equal
	 */
	public static boolean allEqual(Object[] objarr) {
		// A null, empty or one-element array counts as all equal; a null element before the last
		// one throws NullPointerException.
		if (objarr!=null){
			if (objarr.length>1){
				for(int i=0;i<objarr.length-1;i++)
					if (!objarr[i].equals(objarr[i+1])){
						return false;
					}
			} 
		}
		return true;
	}
	

	/**
	 * Result slots are, in order, types 1, 2, 3, 4, -7 and -6; a type that never appears leaves
	 * its slot null, so reccnt 0 returns six nulls.
	 */
	public static Vector[] parseRecordsChecked(byte[] buffer,long skip,
			int reccnt,boolean skiporder)
	throws Exception {
		String methodName=strings[4];

		Vector type1Records=null;
		Vector type2Records=null;
		Vector type3Records=null;
		Vector type4Records=null;
		Vector typeNeg7Records=null;
		Vector typeNeg6Records=null;
		
		byte[] recbuf=new byte[RECORD_LENGTH];

		ByteArrayInputStream bis =
			new ByteArrayInputStream(buffer);
		DataInputStream dis=new DataInputStream(bis);

		// ByteArrayInputStream skips fewer bytes only when skip runs past the end of the buffer,
		// which gives error 80.
		long skipped=dis.skip(skip);
		if (skipped!=skip){
			throw new EkmException(strings[2],className,methodName,(byte) 80);
		}
		
		// check the records
		DataRecord lastrec=null;
		DataRecord currrec=null;
		for(int i=0;i<reccnt;i++){
			// A short read happens only at the end of the buffer: with 30 bytes, skip 4 and reccnt
			// 3, the third read gets 2 bytes and fails.
			final int readsz=dis.read(recbuf,0,recbuf.length);
			if (readsz<recbuf.length){
				throw new EkmException(strings[1],className,methodName,(byte) 80);
			}
			byte type = recbuf[0];

			switch(type){
			case TYPE_NEG7:
				if (typeNeg7Records==null)
					typeNeg7Records=new Vector();
				currrec = new TypeNeg7Record(recbuf);
				typeNeg7Records.add(currrec);
				break;
			case TYPE_NEG6:
				if (typeNeg6Records==null)
					typeNeg6Records=new Vector();
				currrec = new TypeNeg6Record(recbuf);
				typeNeg6Records.add(currrec);
				break;
			case TYPE_1:
				if (type1Records==null)
					type1Records=new Vector();
				currrec = new Type1Record(recbuf);
				type1Records.add(currrec);
				break;
			case TYPE_2:
				if (type2Records==null)
					type2Records=new Vector();
				currrec = new Type2Record(recbuf);
				type2Records.add(currrec);
				break;
			case TYPE_3:
				if (type3Records==null)
					type3Records=new Vector();
				currrec = new Type3Record(recbuf);
				type3Records.add(currrec);
				break;
			case TYPE_4:
				if (type4Records==null)
					type4Records=new Vector();
				currrec = new Type4Record(recbuf);
				type4Records.add(currrec);
				break;
			default:
				// The message ends with the type as a signed decimal number.
				String textMsg = strings[0]+type+"";
				throw new EkmException(textMsg, className, methodName, (byte) 126);
			}
			if (lastrec!=null){
				// Each record is checked only against the one just before it, using checkOrder, so
				// any positive result rejects the whole buffer with error 125.
				if (lastrec.checkOrder(currrec)>0)
					throw new EkmException(strings[3],className,methodName,(byte) 125);
			}
			lastrec=currrec;
		}
		return new Vector[]{type1Records, type2Records, type3Records, type4Records,
				typeNeg7Records, typeNeg6Records};
	}
	
	/**
	 * Accepts only types 1 and 3 and returns them in two slots in that order. A second record is
	 * allowed only as a type 3 after a type 1, so a third record always fails, because the record
	 * before it has type 3.
	 */
	public static Vector[] parseRecords(byte[] buffer,long skip, int reccnt)
	throws Exception{
		String methodName=strings[16];
		
		Vector type1Records=null;

		Vector type3Records=null;

		byte[] recbuf=new byte[RECORD_LENGTH];

		ByteArrayInputStream bis =
			new ByteArrayInputStream(buffer);

		DataInputStream dis=new DataInputStream(bis);
		long skipped=dis.skip(skip);
		if (skipped!=skip){
			throw new EkmException(strings[2],className,methodName,(byte) 80);
		}
		
		// check the records
		DataRecord lastrec=null;
		DataRecord currrec=null;
		for(int i=0;i<reccnt;i++){
			final int readsz=dis.read(recbuf,0,recbuf.length);
			if (readsz<recbuf.length){
				throw new EkmException(strings[1],className,methodName,(byte) 80);
			}
			byte type = recbuf[0];

			switch(type){
			case TYPE_1:
				if (type1Records==null)
					type1Records=new Vector();
				currrec = new Type1Record(recbuf);
				type1Records.add(currrec);
				break;
			case TYPE_3:
				if (type3Records==null)
					type3Records=new Vector();
				currrec = new Type3Record(recbuf);
				type3Records.add(currrec);
				break;
			default:
				String textMsg = strings[0]+type+"";
				throw new EkmException(textMsg, className, methodName, (byte) 126);
			}
			if (lastrec!=null){
				if ((lastrec.getType()!=TYPE_1)||(currrec.getType()!=TYPE_3))
					throw new EkmException(strings[3],className,methodName,(byte) 125);
				// Only a type 1 record followed by a type 3 record reaches this line, and
				// compareTo then returns -1, so this test never throws.
				if (lastrec.compareTo(currrec)>0)
					throw new EkmException(strings[3],className,methodName,(byte) 125);
			}
			lastrec=currrec;
		}
		
		return new Vector[]{type1Records,  
				type3Records};
	}
	
	/**
	 * Only the five listed values are described; TYPE3_VALUE_B maps to an empty string,
	 * TYPE_NEG67_VALUE_B also prints a line to standard output, and any other value throws with
	 * code 84.
	 */
	public static String describeCode(int value) throws Exception {
		switch (value){
		case TYPE3_VALUE_A:
			return strings[12];
		case TYPE1_VALUE_A:
			return strings[8];
		case TYPE_NEG67_VALUE_B:
			System.out.println(strings[10]);
			return strings[9];
		case TYPE2_VALUE_B:
			return strings[14];
		case TYPE3_VALUE_B:
			return "";
		default:
			final String methodName=strings[11];
			// The value is printed as a signed decimal, so TYPE1_VALUE_B shows as 32.
			final String textMsg = strings[13]+value+"";
			throw new EkmException(textMsg, className, methodName, (byte) 84);
		}
	}
	
	/**
	 * Serializes this record into its 12-byte form.
	 * @return the encoded record
	 */
	public byte[] toBytes()
		throws Exception {
		
		// Writes the fields without validating them; the output is always 12 bytes with the zero
		// and length fields the constructor expects, so reading it back fails only if isValid
		// rejects the type and value.
		debug.entry(strings[7],className,strings[6]);
		
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(baos);
		dos.writeByte(type);
		dos.writeByte(0);
		final short reclen=RECORD_LENGTH;
		dos.writeShort(reclen);
		dos.writeInt(value);
		dos.writeInt(secondary);
		byte[] bytearr=baos.toByteArray();
		if (debug.isOn(strings[7])){
			debug.trace(strings[7],className,strings[6],bytearr);
		}
		debug.exit(strings[7],className,strings[6]);
		return bytearr;
	}
	
	
	

	public void dumpHeader(){
		AbstractDumpRecord.printTitle(strings[15]);
	}
	
	public void dumpFields(){
		dumpHeader();
		// Row offsets 0, 1, 2, 4 and 8 follow the encoded layout; the zero byte and the length are
		// printed as constants, since the record does not store them.
		AbstractDumpRecord.printByteRow(0, strings[20], this.type);
		AbstractDumpRecord.printByteRow(1, strings[19], (byte) 0);
		AbstractDumpRecord.printShortRow(2, strings[18], RECORD_LENGTH);
		AbstractDumpRecord.printHexIntRow(4, strings[17], this.value);
		AbstractDumpRecord.printHexIntRow(8, strings[21], this.secondary);
	}
}
