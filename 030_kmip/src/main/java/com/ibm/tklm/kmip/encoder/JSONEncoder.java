package com.ibm.tklm.kmip.encoder;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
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
import com.ibm.tklm.kmip.util.JsonStrings;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.log4j.Logger;

/**
 * This class is used to create JSON objects from KMIP data type objects.
 */
public class JSONEncoder extends com.ibm.tklm.kmip.util.Dialects implements com.ibm.tklm.kmip.encoder.Encoder, Cloneable {
	
	private static final long serialVersionUID = 6053658061157055374L;
	private static Logger logger = Logger.getLogger(JSONEncoder.class.getName());

	// 'len' multiple for /encode/
	private static final int LEN_MULTIPLE = 8;
	
    // local variables
	private JsonStrings jsonStrings = JsonStrings.getInstance();
	/**
	 * Key names are read from JsonStrings once per instance and copied by clone.
	 */
	private final String TAG = this.jsonStrings.getProperty("TAG");
	private final String NAME = this.jsonStrings.getProperty("NAME");
	private final String TYPE = this.jsonStrings.getProperty("TYPE");
	private final String VALUE = this.jsonStrings.getProperty("VALUE");
	private final char CONCATENATE = '|';
	
	// The JOSNObject encoded
	private JSONObject encodedJsonObject;
	
	// The encoder object will spew the bytes of an encoded object into this object
	protected ByteArrayOutputStream out = new ByteArrayOutputStream();
	
	// Static control variables to (de)select decoder features
	protected static boolean IS_DECODER = false;
	protected static boolean IS_ENCODER = true;
		
    /**
     * Constructor for the JSONEncoder object
     */
    public JSONEncoder () {
    	
        // use the default encoder dialects
        this(Dialects.getDefaults(IS_ENCODER));
    }
	
	/**
	 * Constructor for the JSONEncoder object (individual)
	 * 
	 * @param bif BigInteger format
	 * @param bf boolean format
	 * @param dtf dateTime format
	 * @param ef enumeration format
	 * @param intgrf integer format
	 * @param imf integer mask format
	 * @param ivlf interval format
	 * @param lif long integer format
	 * @param nf name format
	 * @param tf tag format
	 * @param sf structure format
	 * @param bsf byte stream format
	 */
	public JSONEncoder(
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
			StructureFormat sf,
			ByteStreamFormat bsf) {
		
		// Set the properties of this kmip encoder object
		super(	bif,
				bf,
				dtf,
				ef,
				intgrf,
				imf,
				ivlf,
				lif,
				nf,
				tf,
				sf);
		set(bsf);
    }
	
	/**
	 * Constructor for the JSONEncoder object (from a set of dialects)
	 * 
	 * @param formats the dialects to copy
	 */
	public JSONEncoder(Dialects formats) {
		
		// Null is rejected before any dialect is set.
		if (formats == null) {throw new NullPointerException();}
		
		// Set each of the dialects
		set(formats.getBigIntegerFormat());
		set(formats.getBooleanFormat());
		set(formats.getDateTimeFormat());
		set(formats.getEnumerationFormat());
		set(formats.getIntegerFormat());
		set(formats.getIntegerMaskFormat());
		set(formats.getIntervalFormat());
		set(formats.getLongIntegerFormat());
		set(formats.getNameFormat());
		set(formats.getTagFormat());
		set(formats.getStructureFormat());
		set(formats.getByteStreamFormat());
	}

	///////////////////////
	// Set format methods
	///////////////////////
	
	/**
	 * Set the BigInteger format
	 */
	@Override
	public JSONEncoder set(BigIntegerFormat bif) {
		// Every setter passes IS_ENCODER so the encoder variant of the dialect is stored. It
		// returns this so calls can be chained.
		super.set(bif, IS_ENCODER);
		return this;
	}
	
	/**
	 * Set the boolean format
	 */
	@Override
	public JSONEncoder set(BooleanFormat bf) {
		super.set(bf, IS_ENCODER);
		return this;
	}
	
	/**
	 * Set the dateTime format
	 */
	@Override
	public JSONEncoder set(DateTimeFormat dtf) {
		super.set(dtf, IS_ENCODER);
		return this;
	}
	
	/**
	 * Set the enumeration format
	 */
	@Override
	public JSONEncoder set(EnumerationFormat ef) {
		super.set(ef, IS_ENCODER);
		return this;
	}
	
	/**
	 * Set the integer format
	 */
	@Override
	public JSONEncoder set(IntegerFormat intf) {
		super.set(intf, IS_ENCODER);
		return this;
	}
	
	/**
	 * Set the integer mask format
	 */
	@Override
	public JSONEncoder set(IntegerMaskFormat imf) {
		super.set(imf, IS_ENCODER);
		return this;
	}
	
	/**
	 * Set the interval format
	 */
	@Override
	public JSONEncoder set(IntervalFormat ivlf) {
		super.set(ivlf, IS_ENCODER);
		return this;
	}
	
	/**
	 * Set the long integer format
	 */
	@Override
	public JSONEncoder set(LongIntegerFormat lif) {
		super.set(lif, IS_ENCODER);
		return this;
	}
	
	/**
	 * Set the name format
	 */
	@Override
	public JSONEncoder set(NameFormat nf) {
		super.set(nf, IS_ENCODER);
		return this;
	}
	
	/**
	 * Set the tag format
	 */
	@Override
	public JSONEncoder set(TagFormat tf) {
		super.set(tf, IS_ENCODER);
		return this;
	}
	
	/**
	 * Set the structure format
	 */
	@Override
	public JSONEncoder set(StructureFormat sf) {
		super.set(sf, IS_ENCODER);
		return this;
	}
	
	/**
	 * Set the byte stream format
	 */
	@Override
	public JSONEncoder set(ByteStreamFormat bsf) {
		super.set(bsf, IS_ENCODER);
		return this;
	}
	
	/**
	 * Gets the work dialects for this encoder
	 */
	public Dialects getDialects() {
		
		// A new Dialects is built on each call from the current fields.
		return new Dialects(bif, bf, dtf, ef, intgrf, imf, ivlf, lif, nf, tf, sf, bsf);
	}
    
    /*
     * (non-Javadoc)
     * @see com.ibm.tklm.kmip.encoder.Encoder#encode(com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject)
     */
    @Override
    public byte[] encode(KMIPDataTypeObject obj) throws IOException, EncoderException {
    	
    	// render the KMIP object to an JSONObject
    	this.encodedJsonObject = render(obj);
    	
    	// debug only
    	String s = new String(out.toByteArray(),"UTF-8");
    	logger.debug("Encoded String - " + s);
    	
    	// Compact, non-pretty serialization encoded as UTF-8.
    	return this.getEncodedJSONObjectAsString(false).getBytes("UTF-8");
    }
    
    /**
     * Render a single KMIP object as a JSON Object
     * 
     * @param obj the KMIP object to render
     * 
     * @return JSONObject
     * 
     * @throws EncoderException
     */
	public JSONObject render(KMIPDataTypeObject obj) throws EncoderException {
		
    	// create the json object for this element
    	OrderedJSONObject jo = new OrderedJSONObject();	
    	
    	String name = null;
    	String tag0 = null;
    	int tag = obj.getTag();
    	byte type = obj.getType();
    	
    	// STEP 1: encode the tag and/or name
	  if (this.nf == NameFormat.INCLUDE || this.tf == TagFormat.CAMELCASE) {
		
	  	// compute the name
		  try {
		  	String parsedName = Utilities.parseSteps1Through6(Utilities.getTagAsString(tag)).toString();
		  	if (this.nf == NameFormat.INCLUDE) {name = parsedName;}
		  	if (tf == TagFormat.CAMELCASE) {tag0 = parsedName;}
		  	
		  } catch (Exception e) {}
  	}
	  	
  	// if CAMELCASE was not selected, then selected HEXSTRING format
  	if (this.tf != TagFormat.CAMELCASE) {
  		tag0 = Utilities.numberToHex(obj.getTag(), 3, true, this.tf == TagFormat.LOWERHEXSTRING);
  	}
  	
  	jo.put(this.TAG, tag0);
  	
  	// put the 'name' name in the JSON object
  	if (nf == NameFormat.INCLUDE && name != null) {
  		jo.put(NAME, name);
  	}
    	
    	// STEP 2: encode the type
  	String keyName = TYPE + Byte.toString(type);
  	
  	// put the 'type' name in the JSON object (structures only when included)
  	if (type != 1 || this.sf == StructureFormat.INCLUDE) {
  		jo.put(TYPE, this.jsonStrings.get(keyName));
  	} 
    	
    	// STEP 3: encode the value using the appropriate visitor by type
    	switch (type) {
    	
    		// STRUCTURE
    		case 1:
    			KMIPDataStruct kic = (KMIPDataStruct) obj;
    			ArrayList<KMIPDataTypeObject> obj_list = kic.getValue(); 
    			// A null or empty child list still writes VALUE, as an empty JSON array.
    			if (obj_list == null || obj_list.size() == 0) {
    				jo.put(this.VALUE, new JSONArray());
    			} else {
    				// Children are rendered by a shallow copy, which keeps the same dialects and
    				// shared fields.
    				JSONEncoder clonedEncoder = this.clone();
	    			jo.put(this.VALUE, clonedEncoder.render(obj_list, 0));
    			}
    			break;
    				
    		// INTEGER
    		case 2:
    			KMIPDataInteger intgr = (KMIPDataInteger) obj;
    			Integer num = intgr.getValue();
    			Object o = num;
    			
    			// if the object is one of the mask types (crypto usage mask 0x42002C, storage status mask 0x42008E)
    			boolean maskTag = (tag == 4325420 ? true:false);
    	    	maskTag = maskTag | (tag == 4325518 ? true:false);
    				
    			// The two mask tags follow IntegerMaskFormat, and IntegerFormat is ignored for
    			// them.
    			if (maskTag) {
    					
    				if (imf == IntegerMaskFormat.CAMELCASE) {
	    		
    					// if the mask type is CU
    					if (tag == 4325420) {
    	    				
    						// calculate the camel case mask attributes
    						o = computeCUMask(num, this.CONCATENATE);
    	    				    	    				
    					// if the mask type is storage status
    					} else if (tag == 4325518) {
    	    				
    						// calculate the camel case masked attributes 
    						o = computeStorageMask(num, this.CONCATENATE);
	
    					// should never happen, but...
    					} else {
    	    				
    						// Only reachable if maskTag is set for a tag other than the two
    						// handled above.
    						throw new EncoderException(
    								MessageFormat.format(
	    							com.ibm.tklm.kmip.decoder.Messages.getString("JSONEncoder.1"),
	    							Integer.toString(tag, 16)));
    					}	    				
    				} else {
	    						    		
    					// Mask hex always uses the three-argument form, whatever intgrf is.
    					o = Utilities.numberToHex(num.intValue(), 4, true);	
    				}
    			} else {
    					
	    			// produce the INTEGER as decimal (PLAIN), uppercase hex string, or lowercase hex string
    				if (this.intgrf == IntegerFormat.HEXSTRING)  {
    	    					
    	    			o = Utilities.numberToHex(num.intValue(), 4, true);
    	    				
    	    		} else if (this.intgrf == IntegerFormat.LOWERHEXSTRING) {
    	    					
    	    			o = Utilities.numberToHex(num.intValue(), 4, true, true);
    				}	    	    			
    			}
    	
    			// add the 'value' name/value to the json object
	    		jo.put(VALUE, o);
	    		break;
    				
    		// LONG INTEGER
    		case 3:
    			KMIPDataLongInteger longi = (KMIPDataLongInteger) obj;
    			long l = longi.getValue();
    			
    			// If lif matches none of the three formats, no VALUE is written.
    			if (this.lif == LongIntegerFormat.HEXSTRING)  {
    	    			
    	   			jo.put(VALUE, Utilities.longToHex(l));
    	    				
    	   		} else if (this.lif == LongIntegerFormat.LOWERHEXSTRING) {
    	    				
    	    		jo.put(VALUE, Utilities.longToLowerHex(l));
    	    			
    	    	} else if (this.lif == LongIntegerFormat.NUMBER) {
    	    		
    					jo.put(VALUE, l);
    	    	}
    	    	break;
    				
    		// BIG INTEGER
    		case 4:
    			KMIPDataBigInteger bigi = (KMIPDataBigInteger) obj;
    			byte[] big = bigi.getValue();
    			
    			if (this.bif == BigIntegerFormat.NUMBER) {
    				
	    			long v = bytesToLong(big);
	    			jo.put(VALUE, v);
	    				
	    		} else {
	
	    			// bytes->string where the string consists of single byte values using two characters
	    			String hexString = Utilities.byteArrayToHexString(big, 0, big.length, (this.bif == BigIntegerFormat.LOWERHEXSTRING));
	
	    			// the string must be a multiple of 8 hex characters and so we append zeros as required
	    			int pad_count = (LEN_MULTIPLE - hexString.length() % LEN_MULTIPLE) % LEN_MULTIPLE;
	    			if (pad_count > 0) {
	    				StringBuffer sb = new StringBuffer();
	    				for (int x=0; x < pad_count; x++) {
	    					sb.append("0");
	    				}
	    				hexString = sb.toString() + hexString;
	    			}
	
	    			// add the appropriate hex prefix
	    			hexString = "0x"+hexString;
	    				
	    			jo.put(VALUE, hexString);
	    		}
    			break;
 
    		// Enumeration
    		case 5:
    			KMIPDataEnumeration en = (KMIPDataEnumeration) obj;
    			int renum = en.getValue();
    			
    			if (this.ef == EnumerationFormat.NUMBER) {
    	    	
    				jo.put(VALUE, renum);
    	    		
    			} else { // default is EnumerationFormat.TEXT
    	    	
    				// Any format other than NUMBER writes at least 8 hex digits with an "0x"
    				// prefix.
    				String hexString = get8HexCharsMultiple(renum);
    				jo.put(VALUE, hexString);
    			}
	    		break;
		    			
    		// Boolean
    		case 6:
    			   					
    			// TF writes the text "true" or "false", not a JSON boolean.
    			if (this.bf == BooleanFormat.TF) {
    				
    				Boolean bval = ((KMIPDataBoolean) obj).getValue();
    		    	jo.put(VALUE, Boolean.toString(bval));
    		    	
				} else {
					
					// Otherwise the value is a 16-digit hex string with an "0x" prefix.
					String b = "0x0000000000000000";
					if (((KMIPDataBoolean) obj).getValue()) {b = "0x0000000000000001";}
					jo.put(VALUE, b);
				}
    			break;
    					
    		// TEXT STRING
    		case 7:
    			KMIPDataTextString txt = (KMIPDataTextString) obj;
    			String s = txt.getValue();
    			jo.put(VALUE, s);
	    		break;
	    				
    		// BYTE STRING
    		case 8:
    			KMIPDataOctetString os = (KMIPDataOctetString) obj;
    			byte[] bytes = os.getValue();
    			// Each byte becomes two hex characters, and the case follows ByteStreamFormat.
    			String sss = Utilities.byteArrayToHexString(bytes, 0, bytes.length, this.bsf == ByteStreamFormat.LOWERCASESTRING);
    			jo.put(VALUE, sss);
    			break;
				
    		// Date/Time
    		case 9:
    			KMIPDataDateTime dt = (KMIPDataDateTime) obj;
    			long dtSeconds = dt.getValue();
    				
    			// If dtf matches none of the three formats, no VALUE is written.
    			if (this.dtf == DateTimeFormat.HEXSTRING) {
    					
    				jo.put(VALUE, Utilities.longToHex(dtSeconds));
    					
    			} else if (this.dtf == DateTimeFormat.LOWERHEXSTRING) {
    					
    				jo.put(VALUE, Utilities.longToLowerHex(dtSeconds));
    					
    			} else if (this.dtf == DateTimeFormat.ISO8601) {
    	    			
    				// Date
    				Date dts = new Date(dtSeconds*1000);
    	    			
    				// Calendar
    				GregorianCalendar gc = new GregorianCalendar();
    	    		gc.setTime(dts);

    	    		// ISO-8601
    				DatatypeFactory df;
					try {
						df = DatatypeFactory.newInstance();
						String dts0 = df.newXMLGregorianCalendar(gc).toXMLFormat();
	    	    			
						// remove the trailing milliseconds
	    				final String removeStr = ".000";
	    				// Whole seconds times 1000 always leave a zero fraction, so the ".000"
	    				// that toXMLFormat writes is cut out. For example, 1 second gives 1000 ms.
	    				// The offset from the default time zone stays in the text.
	    				int span = dts0.lastIndexOf(removeStr);
	    				if (span >= 0) {dts0 = dts0.substring(0, span) + dts0.substring(span + removeStr.length());}
	    				jo.put(VALUE, dts0);
	    				
					} catch (DatatypeConfigurationException e) {
						throw new EncoderException(e.getMessage());
					}    	    			
    			}
    			break;
    				
    		// Interval
    		case 10:
    			KMIPDataInterval dti = (KMIPDataInterval) obj;
    			int seconds = dti.getValue();
    			if (this.ivlf == IntervalFormat.NUMBER) {
    		    		
    				jo.put(VALUE, seconds);
    		    	
    			} else { // default is IntervalFormat.TEXT
    		    			
    				// Every IntervalFormat except NUMBER writes hex, and only LOWERHEXSTRING is
    				// lowercase.
    				String hexString = Utilities.numberToHex(seconds, 4, true, (this.ivlf == IntervalFormat.LOWERHEXSTRING));
    				jo.put(VALUE, hexString);
    			}

    			break;
				
    		// Anything else is unexpected
    		default:
    			// Type codes outside 1 to 10 are rejected.
    			throw new EncoderException(
						MessageFormat.format(
    					com.ibm.tklm.kmip.decoder.Messages.getString("TTLVEncoder.5"), 
    					type
    					));
    	}
    	return jo;
	}
	
    /**
     * Convert an array of KMIP objects to an byte array which should represent a JSON string 
     * 
     * @param obj_array the array of KMIP objects to encode
     * 
     * @return the byte array representing a JSON string
     * 
     * @throws IOException, EncoderException 
     */
    public byte[] encode(ArrayList<KMIPDataTypeObject> obj_array, int len) throws IOException, EncoderException {

    	// A null list throws here. The len argument is not used.
    	int size = obj_array.size();

    	// byte array output stream to spew the encoded objects into
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	
    	// encode all of the KMIP objects and spew the result into the output stream
		for(int x=0; x<size; x++){
			// The objects are written back to back, with no separator or enclosing array. The
			// stored result ends as the last element's.
			baos.write(encode(obj_array.get(x)));
		}
		
		return baos.toByteArray();
    }
    
    /**
     * Render an array of KMIP objects as a JSON Array
     * 
     * @param objArray the array of KMIP objects to encode
     * 
     * @return JSONArray
     * 
     * @throws EncoderException 
     */
	public JSONArray render(ArrayList<KMIPDataTypeObject> objArray, int len) throws EncoderException {

    	// create the json ARRAY object
    	JSONArray arr = new JSONArray();
    	
    	// A null list renders as an empty array. The len argument is not used.
    	if (objArray != null) {
	    	// iterate through the list of KMIP objects and render them
			for(KMIPDataTypeObject obj : objArray) {
				// Each element goes through the single-object render with this encoder's dialects.
				arr.add(render(obj));
			}
    	}
		return arr;
	}

    public static String squeeze(String s) {

        String ss = s;
        // Null, or a string without spaces, is returned as given.
        if (!(s == null || s.indexOf(' ') == -1)) {
        	
            StringBuffer sb01 = new StringBuffer(s);
            StringBuffer sb02 = new StringBuffer(s.length());
            for (int x = 0; x < sb01.length(); x++) {
            	
                char ch = sb01.charAt(x);
                // Only the space character is dropped, so tabs and other whitespace stay. "Crypto
                // Usage Mask" becomes "CryptoUsageMask".
                if (ch != ' ')
                    sb02.append(ch);
            }

            ss = sb02.toString();
        }
        
        return ss;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public JSONEncoder clone() {
    	
    	JSONEncoder clone = null;
    	
    	try {
    		
    		// Field-by-field copy: jsonStrings, out and encodedJsonObject are shared with the
    		// original, not duplicated.
    		clone = (JSONEncoder) super.clone();
    		
    	} catch (CloneNotSupportedException e) { /* do nothing */}
    	
    	// If CloneNotSupportedException is caught, null is returned.
    	return clone;
    }
    
    /**
     * '0'x8 + int
     * 
     * @param i the value to convert
     * 
     * @return hex string of min len 8
     */
    private String get8HexCharsMultiple(int i) {
    	
    	// A negative value already gives 8 characters, so -1 becomes "0xffffffff". A value of 5 is
    	// padded to "0x00000005".
    	String hexString = Integer.toHexString(i);
    	
		// the string must be at least 8 hex characters and so we prepend zeros as required
		int pad_count = LEN_MULTIPLE - hexString.length();
		if (pad_count > 0) {
			StringBuffer sb = new StringBuffer();
			for (int x=0; x < pad_count; x++) {
				sb.append("0");
			}
			hexString = sb.toString() + hexString;
		}		
		// add the appropriate hex prefix
		hexString = "0x"+hexString;
		
		return hexString;
    }
    
    /**
     * Left-pads up to 8 bytes into a big-endian long, so {0x01, 0x00} gives 256. Null gives 0.
     */
    private long bytesToLong(byte[] b) {
    	long l = 0;
    	if (b != null) {
	    	ByteBuffer buffer = ByteBuffer.allocate(8);
	    	try {
		    	// For more than 8 bytes this loop does not run, and the put below overflows.
		    	for(int x=0; x < 8-b.length; x++) { buffer.put((byte) 0x00); }
		    	buffer.put(b);
		    	buffer.flip();//need flip
		        l = buffer.getLong();
		        
	    	} catch (BufferOverflowException e) {
	    		// more than 8 bytes cannot be represented as a long
					l = -1; 
			}
    	}
    	return l;
    }

	/**
	 * 
	 * @return the encoded JSON object as a string, or an empty string if nothing was encoded
	 */
	public String getEncodedJSONObjectAsString(boolean prettyPrint) throws IOException{
		
		String s = "";
		if (this.encodedJsonObject != null) {
			s = this.encodedJsonObject.serialize(prettyPrint);
		}
		
		return s;
	}
}
