package com.ibm.tklm.kmip.encoder;

import com.ibm.tklm.common.util.TKLMUtil;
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
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class TTLVEncoder implements Encoder {

	private static Logger logger = Logger.getLogger(TTLVEncoder.class.getName());

	/* constants */
	public static final int DEFAULT_MAX_LEVEL = 10;
	/* define TRUE and FALSE as 64bits */
	private static final long TRUE = 0x0000000000000001L;
	private static final long FALSE = 0x0000000000000000L;
	private static final int LEN_INT = 0x4;
	private static final int LEN_LONG_INT = 0x8;
	private static final int LEN_LONG_ENUM = 0x4;
	private static final int LEN_BOOLEAN = 0x8;
	private static final int LEN_DATE_TIME = 0x8;
	private static final int LEN_INTERVAL = 0x4;
	private static final int LEN_MULTIPLE = 0x8;
	private static final String CHARSET = "UTF-8";
	

	/* members */
	protected DataOutputStream dataOut;
	protected ByteArrayOutputStream out = new ByteArrayOutputStream();
	private static int maxLevel = DEFAULT_MAX_LEVEL;
	/**
	 * Static, so one setUTCConversionFlag call affects all encoders.
	 */
	private static boolean isUTCConversionRequired = true;

	public TTLVEncoder() {
		dataOut = new DataOutputStream(out);
	}

	/* implements interface Encoder */
	@Override
	public synchronized byte[] encode(KMIPDataTypeObject data) throws IOException, EncoderException {
		if (data == null) return null;
		// Reset so a reused encoder returns only this object's bytes.
		out.reset();
		int level = 0;
		encode(data, level);
		return out.toByteArray();
	}

	@SuppressWarnings("resource")
	private byte[] encode(ArrayList<KMIPDataTypeObject> items, int level) throws IOException, EncoderException {
		out.reset();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			encode(items.get(i), level);
		}
		return out.toByteArray();
	}

	/**
	 * Encode a single KMIP object
	 * @param o a KMIP object
	 * @param level level of encoding
	 * @throws EncoderException 
	 * @throws IOException 
	 */
	@SuppressWarnings("resource")
	private void encode(KMIPDataTypeObject o, int level) throws IOException, EncoderException {

		logger.debug(MessageFormat.format(Messages.getString("TTLVEncoder.2"), level, maxLevel));
		// The level grows by one per nested structure; maxLevel is static, so setMaxLevel changes
		// the limit for every encoder.
		if (level == maxLevel) {
			throw new EncoderException(Messages.getString("TTLVDecoder.15"));
		}
		if (o == null) {
			throw new NullPointerException(Messages.getString("TTLVEncoder.4"));
		}
		/* 1.Encode the Tag */
		int tag = o.getTag();
		// The tag takes three bytes: writeByte keeps the low 8 bits of tag >> 16, then writeShort
		// writes the low 16 bits, so tag 0x420069 goes out as 42 00 69.
		dataOut.writeByte(tag >> 16);
		dataOut.writeShort(tag);

		/* 2.Encode the Type */
		byte type = o.getType();
		dataOut.writeByte(type);

		/* 3.Encode the Length */
		/* 4.and the Value */
		switch (type) {
		case 0x01: { /* Structure */
			ArrayList<KMIPDataTypeObject> items = ((KMIPDataStruct) o).getValue();
			if (items == null || items.size() == 0) {
				dataOut.writeInt(0);
			} else {
				// Children go into a separate encoder because encode(items, level) resets its own
				// buffer, which would wipe the header bytes already written here; the length must
				// also be known before the value is written.
				TTLVEncoder subEncoder = new TTLVEncoder();
				level += 1;
				byte[] subBytes = subEncoder.encode(items, level);
				int length = subBytes.length;
				// Every child item ends on an 8-byte boundary, so the total must be a multiple of
				// 8.
				if (length % LEN_MULTIPLE != 0) {
					throw new EncoderException(MessageFormat.format(Messages.getString("TTLVEncoder.1"), LEN_MULTIPLE, length));
				}
				dataOut.writeInt(length);
				dataOut.write(subBytes);
				subEncoder = null;
				subBytes = null;
			}
			break;
		}
		// The length field says 4, but four zero bytes follow so the item ends on an 8-byte
		// boundary.
		case 0x02: /* Integer */
			dataOut.writeInt(LEN_INT);
			dataOut.writeInt(((KMIPDataInteger) o).getValue());
			/* The encoded length of an Integer SHALL be four bytes. 4-bytes alignment padding is required */
			dataOut.writeInt(0x0);
			break;

		case 0x03: /* Long Integer */
			dataOut.writeInt(LEN_LONG_INT);
			dataOut.writeLong(((KMIPDataLongInteger) o).getValue());
			break;

		case 0x04: { /* Big Integer */
			byte[] bigBytes = ((KMIPDataBigInteger) o).getValue();
			// A null or empty value is sent as eight zero bytes with length 8, not as length 0.
			if (bigBytes == null || bigBytes.length == 0) {
				dataOut.writeInt(LEN_LONG_INT);
				dataOut.writeLong(0L);
			} else {
				int length = bigBytes.length;
				int mod = length % LEN_MULTIPLE;
				if (mod == 0) {
					/* no padding is needed */
					dataOut.writeInt(length);
					dataOut.write(bigBytes);
				} else {
					/* write padding bits in the front */
					dataOut.writeInt(length + LEN_MULTIPLE - mod);
					int prepend = 0;
					/* check if we need to prepend 0xff */
					if ((bigBytes[0] & 0x80) == 0x80) {
						prepend = 0xff;
					}
					for (int i = 0; i < LEN_MULTIPLE - mod; i++) {
						dataOut.writeByte(prepend);
					}
					dataOut.write(bigBytes);
				}
			}
			break;
		}

		case 0x05: /* Enumeration */
			dataOut.writeInt(LEN_LONG_ENUM);
			dataOut.writeInt(((KMIPDataEnumeration) o).getValue());
			/* The encoded length of an Enumeration SHALL be four bytes. 4-bytes aligbment padding is required */
			dataOut.writeInt(0x0);
			break;

		case 0x06: /* Boolean */
			dataOut.writeInt(LEN_BOOLEAN);
			if (((KMIPDataBoolean) o).getValue()) {
				dataOut.writeLong(TRUE);
			} else {
				dataOut.writeLong(FALSE);
			}
			break;

		case 0x07: { /* Text String */
			String text = ((KMIPDataTextString) o).getValue();
			if (text == null || text.length() == 0) {
				dataOut.writeInt(0);
			} else {
				byte[] textBytes = text.getBytes(CHARSET);
				int length = textBytes.length;
				dataOut.writeInt(length);
				dataOut.write(textBytes);
				// The length field holds the unpadded UTF-8 byte count; for example, 5 bytes get 3
				// zero bytes of padding.
				int mod = length % LEN_MULTIPLE;
				if (mod != 0) {
					for (int i = 0; i < LEN_MULTIPLE - mod; i++) {
						dataOut.writeByte(0);
					}
				}
			}
			break;
		}
			
		case 0x08: { /* Octet String */
			byte[] oBytes = ((KMIPDataOctetString) o).getValue();
			if (oBytes == null || oBytes.length == 0) {
				dataOut.writeInt(0);
			} else {
				int length = oBytes.length;
				dataOut.writeInt(length);
				dataOut.write(oBytes);
				int mod = length % LEN_MULTIPLE;
				if (mod != 0) {
					for (int i = 0; i < LEN_MULTIPLE - mod; i++) {
						dataOut.writeByte(0);
					}
				}
			}
			break;
		}

		case 0x09: /* Date-Time */
			dataOut.writeInt(LEN_DATE_TIME);
			if(!isUTCConversionRequired){
				dataOut.writeLong(((KMIPDataDateTime) o).getValue());
			}else{
				long dateTime = ((KMIPDataDateTime) o).getValue();

				// The shift is the gap, in whole seconds, between the timestamp from
				// TKLMUtil.formatDateToUTC and the same instant as a plain Date.
				Timestamp utcTimestamp = TKLMUtil.formatDateToUTC(new Date(dateTime));
				
				// The same dateTime value as a local date
				Date localDate = new Date(dateTime);

				// Subtract the utcTime - localDate to get the difference between UTC & local timezone
				long utcSeconds = utcTimestamp.getTime()/1000;
				long localSeconds = localDate.getTime()/1000;
				long diff = utcSeconds - localSeconds;
								
				// Subtract that difference in seconds from our stored dateTime value
				long finalTime = dateTime - diff; 
				
				dataOut.writeLong(finalTime);
			}
			break;

		case 0x0A: /* Interval */
			dataOut.writeInt(LEN_INTERVAL);
			dataOut.writeInt(((KMIPDataInterval) o).getValue());
			/* The encoded length of an Interval SHALL be four bytes. 4-bytes aligbment padding is required */
			dataOut.writeInt(0x0);
			break;

		// The tag and type bytes are already in the buffer; the next encode call resets it.
		default:
			throw new EncoderException(MessageFormat.format(Messages.getString("TTLVEncoder.5"), type));
		}

	}

	public static void setMaxLevel(int aMaxLevel) {
		logger.debug(MessageFormat.format("Setting max level to: {0}", aMaxLevel));
		maxLevel = aMaxLevel;
	}

	public static void setUTCConversionFlag(boolean flag) {

		isUTCConversionRequired = flag; 
		
	}
	
}
