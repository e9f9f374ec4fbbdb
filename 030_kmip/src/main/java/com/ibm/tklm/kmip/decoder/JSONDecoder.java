package com.ibm.tklm.kmip.decoder;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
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
import com.ibm.tklm.kmip.util.Dialects;
import com.ibm.tklm.kmip.util.Dialects.BigIntegerFormat;
import com.ibm.tklm.kmip.util.Dialects.BooleanFormat;
import com.ibm.tklm.kmip.util.Dialects.DateTimeFormat;
import com.ibm.tklm.kmip.util.Dialects.EnumerationFormat;
import com.ibm.tklm.kmip.util.Dialects.IntegerFormat;
import com.ibm.tklm.kmip.util.Dialects.IntegerMaskFormat;
import com.ibm.tklm.kmip.util.Dialects.IntervalFormat;
import com.ibm.tklm.kmip.util.Dialects.LongIntegerFormat;
import com.ibm.tklm.kmip.util.Dialects.NameFormat;
import com.ibm.tklm.kmip.util.Dialects.StructureFormat;
import com.ibm.tklm.kmip.util.Dialects.TagFormat;
import com.ibm.tklm.kmip.util.JsonStrings;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class JSONDecoder implements Decoder, Cloneable {
	
	/**
	 * This uses the runtime class, so a subclass reports its own name.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	
	private static KMSDebug debug = APIUtil.getDebug();

	//default buffer 8K
	public static final int DEFAULT_BUFFERSIZE	 = 8*1024;

	private int contentLength = -1;
	private Dialects.BigIntegerFormat bif;
	private Dialects.BooleanFormat bf;
	private Dialects.DateTimeFormat dtf;
	private Dialects.EnumerationFormat ef;
	private Dialects.IntegerFormat intgrf;
	private Dialects.IntegerMaskFormat imf;
	private Dialects.IntervalFormat ivlf;
	private Dialects.LongIntegerFormat lif;
	private Dialects.NameFormat nf;
	private Dialects.TagFormat tf;
	private Dialects.StructureFormat sf;

	private JsonStrings jsonStrings = JsonStrings.getInstance();

	private final String TAG = jsonStrings.getProperty("TAG");
	private final String NAME = jsonStrings.getProperty("NAME");
	private final String TYPE = jsonStrings.getProperty("TYPE");
	private final String VALUE = jsonStrings.getProperty("VALUE");

	//byte array to hold received messages
	protected ByteArrayOutputStream receivedByteStream;

	private boolean logging;

	//dialects used to initialize the decoder
	private Dialects startingDialects;

	private static final String CLASS = JSONDecoder.class.getName();
	private static Logger logger = Logger.getLogger(CLASS);

	private final static Level BYTES_LOGGING_LEVEL = Level.INFO;

	public JSONDecoder(){
		this(Dialects.getDefaults());
	}

	/*
	 * log enabled if logging is true
	 */
	public JSONDecoder(boolean logging) {
		// Delegates to the default dialects first, then applies the flag.
		this();
		this.logging = logging;
	}

	public JSONDecoder(
			BigIntegerFormat bif,
			BooleanFormat bf,
			DateTimeFormat dtf,
			EnumerationFormat ef,
			IntegerFormat intgrf,
			IntegerMaskFormat imf,
			IntervalFormat ivlf,
			LongIntegerFormat lif,
			NameFormat nf,
			TagFormat tf,
			com.ibm.tklm.kmip.util.Dialects.StructureFormat sf) {
		this.bif = bif;
		this.bf = bf;
		this.dtf = dtf;
		this.ef = ef;
		this.intgrf = intgrf;
		this.imf = imf;
		this.ivlf = ivlf;
		this.lif = lif;
		this.nf = nf;
		this.tf = tf;
		this.sf = sf;
		// A separate copy is kept so that later set calls and decoding do not change the starting
		// dialects.
		this.startingDialects = new Dialects(bif, bf, dtf, ef, intgrf, imf, ivlf, lif, nf, tf, sf);

	}

	public JSONDecoder(Dialects dialects){
		this(dialects, false);
	}

	/**
	 * A null dialects argument fails at once with NullPointerException.
	 */
	public JSONDecoder(Dialects dialects, boolean logging){
		if (dialects == null)
			throw new NullPointerException();
		this.logging = logging;
		startingDialects = new Dialects(dialects.getBigIntegerFormat(), dialects.getBooleanFormat(),
				dialects.getDateTimeFormat(), dialects.getEnumerationFormat(), dialects.getIntegerFormat(),
				dialects.getIntegerMaskFormat(), dialects.getIntervalFormat(), dialects.getLongIntegerFormat(),
				dialects.getNameFormat(), dialects.getTagFormat(),dialects.getStructureFormat());

		this.bif = dialects.getBigIntegerFormat();
		this.bf = dialects.getBooleanFormat();
		this.dtf = dialects.getDateTimeFormat();
		this.ef = dialects.getEnumerationFormat();
		this.intgrf = dialects.getIntegerFormat();
		this.imf = dialects.getIntegerMaskFormat();
		this.ivlf = dialects.getIntervalFormat();
		this.lif = dialects.getLongIntegerFormat();
		this.nf = dialects.getNameFormat();
		this.tf = dialects.getTagFormat();
		this.sf = dialects.getStructureFormat();
	}

	public JSONDecoder set(BigIntegerFormat bif) {
		this.bif = bif;
		return this;
	}

	public JSONDecoder set(BooleanFormat bf) {
		this.bf = bf;
		return this;
	}

	public JSONDecoder set(DateTimeFormat dtf) {
		this.dtf = dtf;
		return this;
	}

	public JSONDecoder set(EnumerationFormat ef) {
		this.ef = ef;
		return this;
	}

	public JSONDecoder set(IntegerFormat intgrf) {
		this.intgrf = intgrf;
		return this;
	}

	public JSONDecoder set(IntegerMaskFormat imf) {
		this.imf = imf;
		return this;
	}

	public JSONDecoder set(IntervalFormat ivlf) {
		this.ivlf = ivlf;
		return this;
	}

	public JSONDecoder set(LongIntegerFormat lif) {
		this.lif = lif;
		return this;
	}

	public JSONDecoder set(NameFormat nf) {
		this.nf = nf;
		return this;
	}

	public JSONDecoder set(TagFormat tf) {
		this.tf = tf;
		return this;
	}

	public JSONDecoder set(StructureFormat sf) {
		this.sf = sf;
		return this;
	}


	/**
	 * Builds a new Dialects from the current fields each time. Changes to the result do not affect
	 * this decoder.
	 */
	public Dialects getDialects(){
		return new Dialects(this.bif, this.bf, this.dtf, this.ef, this.intgrf, this.imf, 
                this.ivlf, this.lif, this.nf, this.tf, this.sf);
	}

	/**
	 * Returns a fresh copy, so callers cannot change the stored starting dialects.
	 */
	public Dialects getStartingDialects(){
		return new Dialects(this.startingDialects.getBigIntegerFormat(), this.startingDialects.getBooleanFormat(),
				this.startingDialects.getDateTimeFormat(), this.startingDialects.getEnumerationFormat(), 
				this.startingDialects.getIntegerFormat(), this.startingDialects.getIntegerMaskFormat(), 
				this.startingDialects.getIntervalFormat(), this.startingDialects.getLongIntegerFormat(), 
				this.startingDialects.getNameFormat(), this.startingDialects.getTagFormat(), 
				this.startingDialects.getStructureFormat());
	}


	/**
	 * Decoding is synchronized because it overwrites the format fields as each element is read.
	 */
	@Override
	public synchronized KMIPDataTypeObject decode(InputStream stream) throws IOException, DecoderException{

		DataInputStream dist = new DataInputStream(new BufferedInputStream(stream));
		byte[] jsonBuffer = null;
		
		// setContentLength must be called with a value of 0 or more before decoding. The initial
		// -1 means unknown and is refused.
		if(contentLength < 0){
			logger.debug("Content Length unknown. Cannot proceed with decoding...");
			throw new DecoderException("Cannot decode as content length is  unknown");
		}
		ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream(Math.min(contentLength, DEFAULT_BUFFERSIZE));
		byte[] chunk = new byte[DEFAULT_BUFFERSIZE];
		int remaining = contentLength;
		// The loop reads exactly contentLength bytes in chunks of at most 8K. For example, 20000
		// arrives as 8192, 8192 and 3616. If the stream ends early, the loop stops and whatever
		// arrived is parsed.
		while (remaining > 0) {
			int n = dist.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				break;
			}
			jsonBytes.write(chunk, 0, n);
			remaining -= n;
		}
		jsonBuffer = jsonBytes.toByteArray();
		receivedByteStream = jsonBytes;
		debug.trace("kmipmessage",CLASS_NAME, "decode", "Received Bytes: \n"+new String(jsonBuffer));
		// The top-level JSON value must be an object.
		return deduceThisObject(OrderedJSONObject.parse(new ByteArrayInputStream(jsonBuffer)));
	}

	/**
	 * Keys are matched case-insensitively in document order: the tag first, an optional name, then
	 * type followed by value. A value with no type is read as a Structure. Keys after the value
	 * are ignored.
	 */
	private KMIPDataTypeObject deduceThisObject(OrderedJSONObject orderedJSONCurrent) throws DecoderException {
		logger.entry("KMIP", CLASS, "deduceThisObject", new Object[]{orderedJSONCurrent});
		Object jsonValue = null;
		KMIPDataTypeObject kmipDTO = null;
		String tag = null;
		String name = null;
		String type = null;
		Integer iTag = null;

		//[start] TAG - identify the tag
		Iterator<String> iter = orderedJSONCurrent.getOrder();

		if (!iter.hasNext()) {
			throw new DecoderException(Messages.getString("JSONDecoder.4"));
		}
		String next = iter.next();
		if (!TAG.equalsIgnoreCase(next)){
			throw new DecoderException(Messages.getString("JSONDecoder.5"));
		}
		tag = (String) orderedJSONCurrent.get(next);
		//[end]

		//[start] Check for name
		if (!iter.hasNext()) {
			throw new DecoderException(Messages.getString("JSONDecoder.6"));
		}
		next = iter.next();
		if (NAME.equalsIgnoreCase(next)){
			name = (String) orderedJSONCurrent.get(next);
			if (!iter.hasNext()) {
				throw new DecoderException(Messages.getString("JSONDecoder.7"));
			}
			next = iter.next();
		}
		//[end]

		//[start] Identify Type
		boolean valueFirst = false;

		if (TYPE.equalsIgnoreCase(next)) {
			type = (String) orderedJSONCurrent.get(next);
		} else if (VALUE.equalsIgnoreCase(next)) {
			jsonValue = orderedJSONCurrent.get(next);

			type=KMIPDataTypeObject.TYPES.Structure.name();
			valueFirst = true;

		} else {
			throw new DecoderException(MessageFormat.format(Messages.getString("JSONDecoder.8"), next));
		}
		//[end]

		//[start] Identify Value
		if (!valueFirst) {
			if (!iter.hasNext()) {
				throw new DecoderException(Messages.getString("JSONDecoder.9"));
			}
			next = iter.next();
			if (VALUE.equalsIgnoreCase(next))
				jsonValue = orderedJSONCurrent.get(next);
			else {
				throw new DecoderException(Messages.getString("JSONDecoder.9"));
			}
		}
		//[end]

		//we have collected data, let's find out what is the current KMIP object type
		//as we know, KMIP supports 2 types of tags
		//common for TTLV and JSON are tag is represented in camelcase or Hex string.
		// CAMELCASE corresponds to Java enumeration
		// Hex String corresponds to Java Integer
		//make a guess on the tag here
		try {
			iTag = Integer.decode(tag); //this already handles Hex String representation to an Integer. :)
			//however, JSON is an exception here...
			////in JSON hex string should be represented within enclosing quotes eg : "0x42003D" or '0x42003D'
			try{
				// Integer.decode accepts both bases, but parseInt(tag, 16) throws on the "0x"
				// prefix, so a prefixed tag such as "0x42003D" skips this check and is accepted. A
				// bare tag like "420001" parses in both bases to different values, or lacks "0x",
				// and is rejected, so decimal tags never pass.
				if (!((iTag.equals(Integer.parseInt(tag, 16))) && tag.trim().startsWith("0x"))){
					throw new DecoderException(Messages.getString("JSONDecoder.10"));
				}
			} catch (NumberFormatException nfe){
				//move on
			}
			// The format fields record the form of the most recently decoded element of each kind.
			// After decoding, getDialects reflects the input, while startingDialects stays as
			// constructed.
			tf = TagFormat.HEXSTRING;
		}catch (NumberFormatException tagException) {
			// A tag that is not numeric must be a known tag name, otherwise the number parse error
			// is reported.
			iTag = Utilities.sGetTagValueFromTagName(tag);
			if (iTag == null) {
				throw new DecoderException(tagException.getLocalizedMessage());
			}

			//if we reach here, then tag is CAMELCASE
			tf = TagFormat.CAMELCASE;
		}

		//we have complete data, let's instantiate the objects
		if (type.equalsIgnoreCase(KMIPDataTypeObject.TYPES.Structure.name())) {
			if (!(jsonValue instanceof JSONArray)){
				throw new DecoderException(Messages.getString("JSONDecoder.11"));
			//use recursion here
			} else {
				JSONArray array = (JSONArray) jsonValue;
				ArrayList<KMIPDataTypeObject> kmipObjectArray = new ArrayList<KMIPDataTypeObject>();
				for (Object object : array) {
					if (!(object instanceof OrderedJSONObject)) {
						throw new DecoderException(MessageFormat.format(Messages.getString("JSONDecoder.12"), object.getClass().getName()));
					} else {
						// Children are decoded recursively in array order, and each must itself be
						// a JSON object.
						kmipObjectArray.add(deduceThisObject((OrderedJSONObject) object));
					}
				}
				kmipDTO = new KMIPDataStruct(iTag, kmipObjectArray);
			}
		} else if (type.equalsIgnoreCase(KMIPDataTypeObject.TYPES.Integer.name())) {
			//[start] Value can be either "Long" (all numbers in JSON are parsed as Long), or "String" (example, hexstring)
			if (!((jsonValue instanceof Long) || (jsonValue instanceof String))) {
				throw new DecoderException(MessageFormat.format(
						Messages.getString("JSONDecoder.21"), jsonValue.getClass()
								.getName(), KMIPDataTypeObject.TYPES.Integer.name()));
			} else if (jsonValue instanceof Long) {
				// JSON numbers arrive as Long. intValue keeps only the low 32 bits, so values
				// outside the int range wrap.
				kmipDTO = new KMIPDataInteger(iTag, ((Long) jsonValue).intValue());
				intgrf = Dialects.IntegerFormat.NUMBER;
			} else if (jsonValue instanceof String) {
				String valStr = (String) jsonValue;
				Integer valInt = null;
				if (valStr.startsWith("0x") || valStr.startsWith("0X")) {
					//handle 0xDADC0893 equivalent of -631829357
					final String key = valStr.substring(2);
					// Eight hex digits with a leading digit of 8 to F do not fit a positive int,
					// so they are read as two's complement. For example, "0xFFFFFFFF" gives
					// 4294967295 - 2^32 = -1. Only uppercase A to F are matched here. This branch
					// returns early and leaves imf untouched.
					if ((key.length() ==8) && ((key.charAt(0)=='8')||(key.charAt(0)=='9') 
					||(key.charAt(0)=='A') || ((key.charAt(0)=='B')||(key.charAt(0)=='C') 
					||(key.charAt(0)=='D') || ((key.charAt(0)=='E')||(key.charAt(0)=='F'))))){
						BigInteger bi = new BigInteger(key, 16);
						BigInteger c = BigInteger.ONE.shiftLeft(key.length()*4);
						// The subtraction removes 2^32 (1 shifted left by 8*4 bits), which turns
						// the unsigned reading into the signed int value.
						valInt = bi.subtract(c).intValue();
						intgrf = IntegerFormat.HEXSTRING;
						return new KMIPDataInteger(iTag, valInt);
					}
				}
				
				try {
					valInt = Integer.decode(valStr) ;//handle hexstring
					IntegerFormat format = IntegerFormat.NUMBER;
					try{
						valStr = valStr.trim();
						// HEXSTRING is recorded only when the text carries the prefix and
						// re-parsing the digits gives the same value. For example, "0x10" gives 16
						// both ways. "-0x10" stays NUMBER because it does not start with the
						// prefix.
						if (((valStr.startsWith("0x")) || (valStr.startsWith("0X"))) && (valInt.equals(Integer.parseInt(valStr.substring("0x".length()), 16)))) {
							format = IntegerFormat.HEXSTRING;
						}
					}catch (NumberFormatException nfe){
						//move on
					}
					intgrf = format;
				} catch (NumberFormatException invalidImStr) {
					//Either of the following cases are valid for value
					//case 1: 0x10|0x04
					//case 2: CREATE|DECRYPT
					final StringTokenizer st = new StringTokenizer(valStr, "|");
					int maskInt = 0;
					Dialects.IntegerMaskFormat format = null;
					while (st.hasMoreTokens()) {
						final String s = st.nextToken();
						final Integer maskVal = Utilities.sGetMaskValueFromMaskName(s);
						if (maskVal == null) {
							//if CAMELCASE is not found, let's check for HEXSTRING
							if (s.startsWith("0x") || s.startsWith("0X")) {
								try {
									maskInt += Integer.valueOf(Integer.parseInt(s.substring("0x".length()), 16));
									format = Dialects.IntegerMaskFormat.HEXSTRING;
								} catch (NumberFormatException e) {
									throw new DecoderException(Messages.getString("JSONDecoder.2"), e);
								}
							} else {
								throw new DecoderException(Messages.getString("JSONDecoder.3"), invalidImStr);
							}
						} else {
							format = Dialects.IntegerMaskFormat.CAMELCASE;
							maskInt += maskVal.intValue();
						}
					}
					// An empty string yields no tokens and gives 0, as does a mask of only zero
					// tokens. Both are rejected, so a decoded mask is never 0.
					if (maskInt == 0) {
						throw new DecoderException(Messages.getString("JSONDecoder.3"), invalidImStr);
					}
					valInt = new Integer(maskInt);
					if (format != null) {
						imf = format;
					}
				}
				kmipDTO = new KMIPDataInteger(iTag, valInt);
			}
		} else if (type.equalsIgnoreCase(KMIPDataTypeObject.TYPES.LongInteger.name())) {
			//[start] Value can be either "Long" (all numbers in JSON are parsed as Long), or "String" (example, hexstring)
			if (!((jsonValue instanceof Long) || (jsonValue instanceof String))) {
				throw new DecoderException(MessageFormat.format(
						Messages.getString("JSONDecoder.21"), jsonValue.getClass()
								.getName(), KMIPDataTypeObject.TYPES.LongInteger.name()));
			} else if (jsonValue instanceof Long) {
				kmipDTO = new KMIPDataLongInteger(iTag, ((Long) jsonValue).longValue());
				lif = Dialects.LongIntegerFormat.NUMBER;
			} else if (jsonValue instanceof String) {
				String valStr = (String) jsonValue;
				Long valLong = null;
				try {
					// Long.decode takes decimal, "0x", "0X" or "#" hex, and a leading sign.
					// Anything else is rejected, with no mask fallback as there is for Integer.
					valLong = Long.decode(valStr); //handle hex string
					LongIntegerFormat format = LongIntegerFormat.NUMBER;
					try{
						valStr = valStr.trim();
						if (((valStr.startsWith("0x")) || (valStr.startsWith("0X"))) && (valLong.equals(Long.parseLong(valStr.substring("0x".length()), 16)))) {
							format = LongIntegerFormat.HEXSTRING;
						}
					}catch (NumberFormatException nfe){
						//move on
					}
					lif = format;
				} catch (NumberFormatException invalidLongString) {
					//throw an exception
					//invalid long string representation
					String exceptionMessage = MessageFormat.format(Messages.getString("JSONDecoder.14"), valStr);
					throw new DecoderException(exceptionMessage, invalidLongString);
				}
				kmipDTO = new KMIPDataLongInteger(iTag, valLong);
			}
		} else if (type.equalsIgnoreCase(KMIPDataTypeObject.TYPES.BigInteger
				.name())) {
			//[start] Value can be either "Long" (all numbers in JSON are parsed as Long), or "String" (example, hexstring)
			if (!((jsonValue instanceof Long) || (jsonValue instanceof String))) {
				throw new DecoderException(MessageFormat.format(
						Messages.getString("JSONDecoder.21"), jsonValue.getClass()
								.getName(), KMIPDataTypeObject.TYPES.BigInteger.name()));
			}else if (jsonValue instanceof Long) {
				// A JSON number for a BigInteger is widened to bytes through its long value, so it
				// is limited to the long range.
				kmipDTO = new KMIPDataBigInteger(iTag, Utilities.longToByteArray(((Long) jsonValue).longValue()));
				bif = Dialects.BigIntegerFormat.NUMBER;
			} else if (jsonValue instanceof String) {
				String valStr = (String) jsonValue;
				BigInteger valBigInit = null;
				BigIntegerFormat format = Dialects.BigIntegerFormat.NUMBER; //default to Kmip  decimal
				try {
					valBigInit = new BigInteger(valStr); //store decimal
				}catch (NumberFormatException nfe){
					try {
						//not a decimal, look for hex
						//accept 0x340000 as a valid big integer

						final String sTemp = strip0x(valStr.toLowerCase().trim());
						valBigInit = new BigInteger(sTemp, 16);

						format = Dialects.BigIntegerFormat.HEXSTRING;
					}catch (NumberFormatException invalidBigIntegerNSFE) {
						//invalid big integer string representation						
						final String exceptionMessage = Messages
								.getString("JSONDecoder.15");
						// The decimal parse failure is the one attached, not the hex one.
						throw new DecoderException(exceptionMessage,nfe);
					}
				}
				// toByteArray gives the minimal two's complement bytes, so 255 becomes two bytes,
				// 00 FF.
				kmipDTO = new KMIPDataBigInteger(iTag, valBigInit.toByteArray());
				bif = format;
			}
		} else if (type.equalsIgnoreCase(KMIPDataTypeObject.TYPES.Enumeration.name())) {
			//[start] Value can be either "Long" (all numbers in JSON are parsed as Long), or "String" (example, hexstring, camelcase etc)
			if (!((jsonValue instanceof Long) || (jsonValue instanceof String))) {
				throw new DecoderException(MessageFormat.format(
						Messages.getString("JSONDecoder.21"), jsonValue.getClass()
								.getName(), KMIPDataTypeObject.TYPES.Enumeration.name()));
			}
			//[end]

			if (jsonValue instanceof Long) {
				// intValue truncates here just as for Integer values.
				kmipDTO = new KMIPDataEnumeration(iTag, ((Long) jsonValue).intValue());
				ef = Dialects.EnumerationFormat.NUMBER;

			} else {
				//if value is string, then it is one of the following 3 
				//case 1: 0xD201A008 (8 hex digits with the high bit set, a negative value)
				//case 2: a decimal or hex number string
				//case 3: None (camelcase)
				final String valStr = (String) jsonValue;
				Integer enumValue = null;
				Dialects.EnumerationFormat format = Dialects.EnumerationFormat.NUMBER;
				//verify for negative enumerations
				final String key = valStr.substring(2);
				if ((key.length() ==8) && ((key.charAt(0)=='8')||(key.charAt(0)=='9') 
				||(key.charAt(0)=='A') || ((key.charAt(0)=='B')||(key.charAt(0)=='C') 
				||(key.charAt(0)=='D') || ((key.charAt(0)=='E')||(key.charAt(0)=='F'))))){
					BigInteger bi = new BigInteger(key, 16);
					BigInteger c = BigInteger.ONE.shiftLeft(key.length()*4);
					enumValue = bi.subtract(c).intValue();
					format = EnumerationFormat.HEXSTRING;
				} else {
					try {
						enumValue = Integer.decode (valStr); //handle hexstring
						try{
							if (enumValue.equals(Integer.parseInt(tag, 16))){
								format = Dialects.EnumerationFormat.HEXSTRING;
							}
						}catch (NumberFormatException nfe){
							//move on
						}
					}catch (NumberFormatException invalidEnumStr) {
						//not a number, so look the name up for this tag
						enumValue = Utilities.sGetIntValueFromName(valStr, tag);
						if (enumValue == null) {
							throw new DecoderException(Messages.getString("JSONDecoder.16"), invalidEnumStr);
						}
						format = Dialects.EnumerationFormat.CAMELCASE;
					}
				}
				kmipDTO = new KMIPDataEnumeration(iTag, enumValue);

				ef = format;
			}

		} else if (type.equalsIgnoreCase(KMIPDataTypeObject.TYPES.Boolean
				.name())) {
			//[start] Value has to be a string (TRUE or FALSE)
			if (!(jsonValue instanceof String)) {
				throw new DecoderException(MessageFormat.format(
						Messages.getString("JSONDecoder.21"), jsonValue.getClass()
								.getName(), KMIPDataTypeObject.TYPES.Boolean.name()));
			}

			final Long one = Long.valueOf(1);
			final Long zero = Long.valueOf(0);

			//anything other than "true", "false" or the hex strings of 1 and 0 is rejected
			Boolean value = Boolean.FALSE;
			BooleanFormat format = Dialects.BooleanFormat.TF;
			String valStr = ((String) jsonValue);
			
			// Boolean.valueOf is true only for "true" in any case. Every other string reaches the
			// checks below, and "false" in any case is accepted as FALSE with format TF.
			value = Boolean.valueOf(valStr);
			if (!value){
				Long valLong = null;
				//try to evaluate if value is TRUE or FALSE
				if (!"false".equalsIgnoreCase(valStr)) {
					try {
						valLong = Long.decode(valStr); //translates ID that is specified in decimal, hexadecimal and octal to Long
						//for values only decimal and hex, so checking for value equal to 1 or 0 (will do for now)
						Long v = null;
						try{
							// If the text also parses as plain decimal ("1", "0", or octal-looking
							// "01"), it is rejected. Only the hex forms such as "0x1" and "0x0"
							// remain.
							v = Long.parseLong(valStr);
						}catch (NumberFormatException nfe){
							//we can move on...this was kinda a double check
							//if Long can parse the long, we shouldn't be here...
						}
						if (v != null){
							throw new DecoderException("invalid decimal format for Boolean");
						}
						valStr = valStr.trim();
						//in JSON decimal format for Boolean type is invalid and should not appear even number 1 or 0
						if (((one.equals(valLong)))&&((valStr.startsWith("0x")||valStr.startsWith("0X")))){
							value = Boolean.valueOf(true);
							format = Dialects.BooleanFormat.HEXSTRING;
						}else if (((zero.equals(valLong)))&& ((valStr.startsWith("0x")||valStr.startsWith("0X")))) {
							format = Dialects.BooleanFormat.HEXSTRING;
						} else {
							throw new DecoderException(MessageFormat.format(Messages.getString("JSONDecoder.17"), valStr));
						}
					}catch (NumberFormatException nfe){
						//value is neither a boolean nor a number
						throw new DecoderException(MessageFormat.format(Messages.getString("JSONDecoder.17"), valStr));
					}
				}
			}
			kmipDTO = new KMIPDataBoolean(iTag, value);
			bf = format;
		} else if (type.equalsIgnoreCase("ByteString")) {
			//[start] Value has to be a string
			//every byte is presented 2 bytes hex string only...nothing else
			if (!(jsonValue instanceof String)) {
				throw new DecoderException(MessageFormat.format(
						Messages.getString("JSONDecoder.21"), jsonValue.getClass()
								.getName(), "ByteString"));
			}

			final String valStr = (String) jsonValue;
			byte[] ba = Utilities.hexStringToByteArray(valStr);
			kmipDTO = new KMIPDataOctetString(iTag, ba);
		} else if (type.equalsIgnoreCase(KMIPDataTypeObject.TYPES.TextString
				.name())) {
			//[start] Value has to be a string
			if (!(jsonValue instanceof String)) {
				throw new DecoderException(MessageFormat.format(
						Messages.getString("JSONDecoder.21"), jsonValue.getClass()
								.getName(), KMIPDataTypeObject.TYPES.TextString.name()));
			}
			kmipDTO = new KMIPDataTextString(iTag,(String) jsonValue);
		} else if (type.equalsIgnoreCase(KMIPDataTypeObject.TYPES.DateTime
				.name())) {
			//[start] Value has to be a string
			if (!(jsonValue instanceof String)) {
				throw new DecoderException(MessageFormat.format(
						Messages.getString("JSONDecoder.21"), jsonValue.getClass()
								.getName(), KMIPDataTypeObject.TYPES.DateTime.name()));
			}

			final String sTemp = (String) jsonValue;
			Long unixDateTime = null;
			DateTimeFormat format = Dialects.DateTimeFormat.HEXSTRING;
			//number format exception can arise if it is not valid hex string
			try {
				unixDateTime = Long.decode(sTemp); //parsing String representing a long decimal or hex number to a long
				try{
					// Long.parseLong with radix 16 throws on "0x", so prefixed hex passes. A
					// decimal string such as "1234" decodes to 1234 but reads as 4660 in hex, and
					// is rejected.
					if (!(unixDateTime.equals(Long.parseLong(sTemp, 16)))){
						final String exceptionMessage = MessageFormat.format(Messages.getString("JSONDecoder.18"),sTemp);
						throw new DecoderException(exceptionMessage);
					}
				}catch (NumberFormatException nfe){
					//move on
				}

			}catch (NumberFormatException ex){				
				//date time does not appear in hex representation
				//let's try to parse ISO date format here
				try {
					String iso860 = sTemp;
					final Calendar dateTime = DatatypeConverter.parseDateTime(iso860);
					// ISO 8601 text becomes whole seconds since the epoch. For example,
					// "1970-01-01T00:01:00Z" gives 60000 ms, which is 60.
					unixDateTime = Long.valueOf(dateTime.getTime().getTime()/1000);
					format = Dialects.DateTimeFormat.ISO8601;
				} catch (IllegalArgumentException exINcorrectISOFormat) {
					//Any value of sTemp, which cannot be parsed as an hex string or iso date format
					//is now to be considered as invalid DateTime string
					final String exceptionMessage = MessageFormat.format(Messages
							.getString("JSONDecoder.18"), sTemp);
					throw new DecoderException(exceptionMessage, 
							exINcorrectISOFormat);
				}

			}
			kmipDTO = new KMIPDataDateTime(iTag.intValue(), unixDateTime
					.longValue());
			dtf = format;
		} else if (type.equalsIgnoreCase(KMIPDataTypeObject.TYPES.Interval
				.name())) {
			//[start] Value can be either "Long" (all numbers in JSON are parsed as Long), or "String" (example, hexstring)
			if (!((jsonValue instanceof Long) || (jsonValue instanceof String))) {
				throw new DecoderException(MessageFormat.format(
						Messages.getString("JSONDecoder.21"), jsonValue.getClass()
								.getName(), KMIPDataTypeObject.TYPES.Interval.name()));
			}
			IntervalFormat format = Dialects.IntervalFormat.NUMBER;

			if (jsonValue instanceof Long) {
				// Long interval values are narrowed to int.
				kmipDTO = new KMIPDataInterval(iTag, ((Long) jsonValue).intValue());
				ivlf = Dialects.IntervalFormat.NUMBER;
			} else if (jsonValue instanceof String) {
				String valStr = (String) jsonValue;
				try {
					final Integer valInt =  Integer.decode(valStr);
					kmipDTO = new KMIPDataInterval(iTag, valInt);
					try{
						valStr = valStr.trim();
						if (((valStr.startsWith("0x"))||(valStr.startsWith("0X")))&&(valInt.equals(Integer.parseInt(valStr.substring("0x".length()), 16)))){
							format = Dialects.IntervalFormat.HEXSTRING;
						}
					}catch (NumberFormatException nfe){
						//move on
					}
					ivlf = format;
				}catch (NumberFormatException nfe){

					String exceptionMessage = MessageFormat.format(
							Messages.getString("JSONDecoder.19"), valStr);
					throw new DecoderException(exceptionMessage, nfe);

				}
			}
		} else {
			throw new RuntimeException("Not yet implemented");
		}

		return kmipDTO;
	}

	/**
	 * Returns the first object in the list
	 * 
	 * @param supported list of decoded objects
	 * @return the first object, or null if the list is null or empty
	 */

	public KMIPDataTypeObject getFirstObject(ArrayList<KMIPDataTypeObject> supported){
		KMIPDataTypeObject kmipDTO = null;
		// A null or empty list yields null after logging. A list with more than one entry is
		// logged, and its first entry is still returned.
		if(supported == null || supported.size() == 0){
			logger.error(Messages.getString("TTLVDecoder.2"));
		}else{

			if(supported.size() >1){
				logger.error(Messages.getString("TTLVDecoder.3"));                        
			}
			kmipDTO = supported.get(0);
		}
		return kmipDTO;
	}


	@Override
	public byte[] getReceivedBytes() {
		return this.receivedByteStream.toByteArray();
	}

	/*
	 * Whether received bytes should be logged
	 */
	private boolean logBytes(){
		if(logging){
			return true;
		}else{
			// Bytes are logged when the flag is set, or when the logger's effective level is INFO
			// or finer.
			return BYTES_LOGGING_LEVEL.isGreaterOrEqual(logger.getEffectiveLevel());
		}
	}


	@Override
	public JSONDecoder clone(){
		JSONDecoder newJSONDecoder = null;
		try{
			// This is a shallow copy: the clone shares receivedByteStream and keeps the current
			// format fields and content length. Because the class implements Cloneable, the catch
			// below is never reached.
			newJSONDecoder = (JSONDecoder) super.clone();

		}catch(CloneNotSupportedException e){
		}
		return newJSONDecoder;
	}

	private static String strip0x(String s){
		String r = s;

		if (s != null){
			int p = s.indexOf("0x");
			if (p == 0){
				r = s.substring("0x".length());
			}else if ((p == 1) && ('+' == s.charAt(0) || '-' == s.charAt(0))){
				r = s.charAt(0) + s.substring("0x".length() + 1);
			}
		}

		return r;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

}
