/*
 * Serializes a KMIP data object tree into bytes in tag-type-length-value form. The public encode
 * resets the instance's buffer and calls the level-aware encode. That method writes a 3-byte tag,
 * a 1-byte type and a 4-byte length, then a value padded to a multiple of 8 bytes. Structures are
 * encoded by a fresh encoder over their children at the next level. The static maxLevel is shared
 * by every instance and bounds that nesting.
 */
package com.ibm.tklm.kmip.encoder;

import com.ibm.tklm.kmip.datastructures.KMIPDataBigInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataLongInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * TTLVEncoder implements the Encoder. It writes KMIP data objects
 * as tag, type, length and value, padding values to multiples of
 * 8 bytes and encoding nested structures recursively.
 * 
 */
public class TTLVEncoder implements Encoder {

	private static Logger logger = Logger.getLogger(TTLVEncoder.class
			.getName());

	public static final int DEFAULT_MAX_LEVEL = 10;

	/**
	 * Booleans are written as an 8-byte long holding 1 or 0.
	 */
	private static final long TRUE = 1L;
	private static final long FALSE = 0L;
	private static final int LEN_INT = 4;
	private static final int LEN_LONG_INT = 8;
	private static final int LEN_LONG_ENUM = 4;
	private static final int LEN_BOOLEAN = 8;
	private static final int LEN_DATE_TIME = 8;
	private static final int LEN_INTERVAL = 4;
	private static final int LEN_MULTIPLE = 8;
	private static final String CHARSET = "UTF-8";

	/**
	 * Wraps out, so every write lands in out in big-endian order; both belong to the instance,
	 * which is why the public encode is synchronized.
	 */
	protected DataOutputStream dataOut;
	protected ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * Static, so setMaxLevel changes the limit for every encoder; with the default 10, objects at
	 * levels 0 to 9 are encoded and one at level 10 throws.
	 */
	private static int maxLevel = DEFAULT_MAX_LEVEL;

	public TTLVEncoder() {
		this.dataOut = new DataOutputStream(this.out);
	}

	/**
	 * 
	 * @param d
	 *            KMIPDataObject
	 * @throws IOException
	 * @throws EncoderException
	 */
	public synchronized byte[] encode(KMIPDataTypeObject d) throws IOException, EncoderException {
		// A null root yields null, while a null child inside a structure throws
		// NullPointerException in the level-aware encode.
		if (d == null) {
			return null;
		}
		this.out.reset(); // reuse the existing buffer
		encode(d, 0);

		return this.out.toByteArray();
	}

	private byte[] encode(ArrayList<KMIPDataTypeObject> values, int level) throws IOException, EncoderException {

		// This reset is why structures use a new encoder: calling this on the outer encoder would
		// discard the parent bytes already written.
		this.out.reset();
		int size = values.size();

		for (int i = 0; i < size; i++) {
			encode(values.get(i), level);
		}

		return this.out.toByteArray();
	}

	/**
	 * Writes a single data object at the given nesting level.
	 * @param d 
	 * @param level 
	 * @throws IOException 
	 * @throws EncoderException 
	 */
	private void encode(KMIPDataTypeObject d, int level) throws IOException, EncoderException {
		logger.debug(MessageFormat.format(
				Messages.getString("TTLVEncoder.2"), level, maxLevel));
		// The root is level 0 and each structure adds 1, so the check fires on reaching the limit,
		// before anything for this object is written.
		if (level == maxLevel) {
			throw new EncoderException(Messages.getString("TTLVDecoder.15"));
		}
		if (d == null) {
			throw new NullPointerException(
					Messages.getString("TTLVEncoder.4"));
		}
		int tag = d.getTag();
		// Only the low 24 bits of the tag are kept: writeByte takes bits 16 to 23 and writeShort
		// bits 0 to 15, so 0x420069 becomes 42 00 69.
		this.dataOut.writeByte(tag >> 16);
		this.dataOut.writeShort(tag);
		byte type = d.getType();
		this.dataOut.writeByte(type);
		switch (type) {
		case 4: // big integer
			KMIPDataBigInteger bigInt = (KMIPDataBigInteger) d;
			byte[] bint_array = (byte[]) bigInt.getValue();
			if (bint_array == null || bint_array.length == 0) {
				this.dataOut.writeInt(LEN_LONG_INT);
				this.dataOut.writeLong(0);
				break;
			}
			int array_length = bint_array.length;
			// Unlike octet and text strings, the length written here includes the padding, so a
			// 3-byte value gets length 8.
			int remainder = array_length % 8;
			if (remainder == 0) {
				this.dataOut.writeInt(array_length);
				this.dataOut.write(bint_array);
				break;
			}

			this.dataOut.writeInt(array_length + LEN_LONG_INT - remainder);
			// sign-extend the value to a multiple of 8 bytes
			byte b = 0x00;
			byte msb_mask = (byte) 0x80;
			// The pad byte copies the sign bit of the first byte, which keeps the two's-complement
			// value: 80 00 01 becomes FF FF FF FF FF 80 00 01.
			byte msb = (byte) (0x80 & bint_array[0]);
			if (msb == msb_mask) {
				b = (byte) 0xFF;
			}
			for (int i = 0; i < 8 - remainder; i++) {
				this.dataOut.writeByte(b);
			}
			this.dataOut.write(bint_array);
			break;
		case 5: // enumeration
			KMIPDataEnumeration ienum = (KMIPDataEnumeration) d;
			// Four value bytes are followed by four zero bytes, giving an 8-byte value with length
			// 4; integer and interval use the same layout.
			this.dataOut.writeInt(LEN_LONG_ENUM);
			this.dataOut.writeInt(ienum.getValue());
			this.dataOut.writeInt(0);
			break;
		case 6: // boolean
			KMIPDataBoolean iboolean = (KMIPDataBoolean) d;
			this.dataOut.writeInt(LEN_BOOLEAN);
			if (iboolean.getValue()) {
				this.dataOut.writeLong(TRUE);
			} else {
				this.dataOut.writeLong(FALSE);
			}
			break;
		case 9: // date time
			KMIPDataDateTime datetime = (KMIPDataDateTime) d;
			this.dataOut.writeInt(LEN_DATE_TIME);
			this.dataOut.writeLong(datetime.getValue());
			break;
		case 2: // integer
			KMIPDataInteger integer = (KMIPDataInteger) d;
			this.dataOut.writeInt(LEN_INT);
			this.dataOut.writeInt(integer.getValue());
			this.dataOut.writeInt(0);
			break;
		case 10: // interval
			KMIPDataInterval interval = (KMIPDataInterval) d;
			this.dataOut.writeInt(LEN_INTERVAL);
			this.dataOut.writeInt(interval.getValue());
			this.dataOut.writeInt(0);
			break;
		case 3: // long integer
			KMIPDataLongInteger inlong = (KMIPDataLongInteger) d;
			this.dataOut.writeInt(LEN_LONG_INT);
			this.dataOut.writeLong(inlong.getValue());
			break;
		case 8: // octet string
			KMIPDataOctetString octet = (KMIPDataOctetString) d;
			byte[] o_array = (byte []) octet.getValue();
			// An empty or null value writes only a zero length and no value bytes.
			if (o_array == null || o_array.length == 0) {
				this.dataOut.writeInt(0);
				break;
			}
			int length = o_array.length;
			this.dataOut.writeInt(length);
			this.dataOut.write(o_array);

			// The length field keeps the unpadded count, so 5 bytes are followed by 3 zero bytes.
			remainder = length % 8;
			if (remainder != 0) {
				for (int i = 0; i < 8 - remainder; i++) {
					this.dataOut.writeByte(0);
				}
			}
			break;
		case 1: // structure
			KMIPDataStruct istruct = (KMIPDataStruct) d;
			ArrayList<KMIPDataTypeObject> list = istruct.getValue();
			if (list == null || list.size() == 0) {
				this.dataOut.writeInt(0);
				break;
			}
			// The children are encoded one level deeper into a separate buffer, so their total
			// byte count can be written as this structure's length ahead of them.
			TTLVEncoder encoder = new TTLVEncoder();
			level = level + 1;
			byte[] s_array = encoder.encode(list, level);
			length = s_array.length;
			if (length % LEN_LONG_INT != 0) {
				throw new EncoderException(MessageFormat.format(
						Messages.getString("TTLVEncoder.1"),
						LEN_LONG_INT, length));
			}
			this.dataOut.writeInt(length);
			this.dataOut.write(s_array);
			s_array = null;
			encoder = null;
			break;
		case 7: // text string
			KMIPDataTextString text = (KMIPDataTextString) d;
			String s_value = (String) text.getValue();
			if (s_value == null || s_value.length() == 0) {
				this.dataOut.writeInt(0);
				break;
			}
			// The length is the UTF-8 byte count, not the character count: "é" gives length 2 and
			// 6 pad bytes.
			byte[] byte_array = s_value.getBytes(CHARSET);
			length = byte_array.length;
			// length should not be 0
			this.dataOut.writeInt(length);
			this.dataOut.write(byte_array);

			// pad the value to a multiple of 8 bytes
			remainder = length % 8;
			if (remainder != 0) {
				for (int i = 0; i < 8 - remainder; i++) {
					this.dataOut.writeByte(0);
				}
			}
			break;

		default:
			// The tag and type bytes are already in the buffer, but the exception stops them from
			// being returned, and the next public encode resets the buffer.
			throw new EncoderException(
					MessageFormat.format(Messages.getString("TTLVEncoder.5"),type));
		}
	}
	
	/**
	 * 
	 * @param maxLevel set the maximum level for nested structures
	 */
	
	public static void setMaxLevel(int maxLevel) {
		logger.debug(MessageFormat.format("Setting max level to: {0}", maxLevel));
		TTLVEncoder.maxLevel = maxLevel;
	}
}
