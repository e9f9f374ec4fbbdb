/*
 * Turns a length-delimited XML rendering of a KMIP message into a tree of KMIPDataTypeObject
 * values. The caller must call setContentLength before decode, which reads exactly that many
 * bytes, parses them with DTDs refused, keeps a re-serialized copy for getReceivedBytes, and hands
 * the root element to getKMIPObject. getKMIPObject recurses through Structure elements and builds
 * one typed object per leaf element. While parsing, it overwrites the shared format fields with
 * the notation each value was written in. getDialects then reports the formats seen in the latest
 * decode, merged with the configured ones.
 */
package com.ibm.tklm.kmip.decoder;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.kmip.KMIPException;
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
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLDecoder implements Decoder {
	/**
	 * Used only as the class label in the kmipmessage trace output of decode.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	private static KMSDebug debug = APIUtil.getDebug();
	/**
	 * Filled by getXMLAsBytes during decode; it stays null until a decode has parsed successfully.
	 */
	private byte[] receivedBytes;
	/**
	 * The value -1 means the length is unknown, and decode refuses to run until setContentLength
	 * gives a non-negative value.
	 */
	private int contentLength = -1;
	private static Logger logger = Logger.getLogger(XMLDecoder.class.getName());
	/**
	 * These format fields start from the Dialects given to the constructor or from set, but
	 * getKMIPObject overwrites them as it meets each value, so after decoding they describe the
	 * input's notation.
	 */
	private BigIntegerFormat bif;
	private BooleanFormat bf;
	private DateTimeFormat dtf;
	private EnumerationFormat ef;
	private IntegerFormat intgrf;
	private IntegerMaskFormat imf;
	private IntervalFormat ivlf;
	private LongIntegerFormat lif;
	private NameFormat nf;
	private TagFormat tf;
	private StructureFormat sf;

	/**
	 * Each set overload replaces one format and returns this so calls can be chained; a later
	 * decode may overwrite the value again.
	 */
	public XMLDecoder set(BigIntegerFormat bif) {
		this.bif = bif;
		return this;
	}

	public XMLDecoder set(BooleanFormat bf) {
		this.bf = bf;
		return this;
	}

	public XMLDecoder set(DateTimeFormat dtf) {
		this.dtf = dtf;
		return this;
	}

	public XMLDecoder set(EnumerationFormat ef) {
		this.ef = ef;
		return this;
	}

	public XMLDecoder set(IntegerFormat intgrf) {
		this.intgrf = intgrf;
		return this;
	}

	public XMLDecoder set(IntegerMaskFormat imf) {
		this.imf = imf;
		return this;
	}

	public XMLDecoder set(IntervalFormat ivlf) {
		this.ivlf = ivlf;
		return this;
	}

	public XMLDecoder set(LongIntegerFormat lif) {
		this.lif = lif;
		return this;
	}

	public XMLDecoder set(NameFormat nf) {
		this.nf = nf;
		return this;
	}

	public XMLDecoder set(TagFormat tf) {
		this.tf = tf;
		return this;
	}

	public XMLDecoder set(StructureFormat sf) {
		this.sf = sf;
		return this;
	}

	/* XML type names, attribute names and element names */

	final String XML_TYPE_STRUCT = "Structure";
	final String XML_TYPE_INT = "Integer";
	final String XML_TYPE_LONGINT = "LongInteger";
	final String XML_TYPE_BIGINT = "BigInteger";
	final String XML_TYPE_BOOLEAN = "Boolean";
	final String XML_TYPE_TEXTSTR = "TextString";
	final String XML_TYPE_BYTESTR = "ByteString";
	final String XML_TYPE_DATETIME = "DateTime";
	final String XML_TYPE_INTERVAL = "Interval";
	final String XML_TYPE_ENUM = "Enumeration";

	/**
	 * An element named TTLV takes its tag from the tag attribute; any other element name is itself
	 * taken as the tag.
	 */
	final String XML_ATTR_TAG = "tag";
	final String XML_ATTR_TYPE = "type";
	final String XML_ATTR_VALUE = "value";
	final String XML_ELEM_TTLV = "TTLV";

	/**
	 * Starts from the library default formats.
	 */
	public XMLDecoder() {
		this(Dialects.getDefaults());
	}

	public XMLDecoder(Dialects toolkit) {
		// A null toolkit fails at once rather than leaving every format field null.
		if (toolkit == null)
			throw new NullPointerException();
		this.bif = toolkit.getBigIntegerFormat();
		this.bf = toolkit.getBooleanFormat();
		this.dtf = toolkit.getDateTimeFormat();
		this.ef = toolkit.getEnumerationFormat();
		this.intgrf = toolkit.getIntegerFormat();
		this.imf = toolkit.getIntegerMaskFormat();
		this.ivlf = toolkit.getIntervalFormat();
		this.lif = toolkit.getLongIntegerFormat();
		this.nf = toolkit.getNameFormat();
		this.tf = toolkit.getTagFormat();
		this.sf = toolkit.getStructureFormat();
	}
	
	@Override
	public synchronized KMIPDataTypeObject decode(InputStream in)
			throws IOException, DecoderException {
		String methodName = "decode()";
		logger.debug("XMLDecoder : decode()");
		Document doc;
		// A new factory per call keeps each decode's parser settings separate; decode is
		// synchronized because the call shares contentLength, receivedBytes and the format fields.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			// received XML must not pull in DTDs or external entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			throw new DecoderException("XML Parsing Exception:"
					+ e1.getMessage());
		}

		try {
			logger.debug("Parsing input stream...");
			DataInputStream dIn = new DataInputStream(new BufferedInputStream(
					in));
			// The length check runs only after the stream is wrapped, so a missing length fails
			// without reading any bytes.
			if (contentLength < 0) {
				logger.debug("Content Length unknown. Cannot proceed with decoding...");
				throw new DecoderException("Cannot decode as content length is  unknown");
			}
			
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int remaining = contentLength;
			// Reads in chunks of at most 8192 bytes without going past contentLength; for example,
			// 10000 gives a read of up to 8192 bytes and then one of up to 1808 bytes, as each
			// short read lowers remaining. End of stream stops the loop early and leaves a shorter
			// buffer for the parser.
			while (remaining > 0) {
				int n = dIn.read(chunk, 0, Math.min(chunk.length, remaining));
				if (n < 0) {
					break;
				}
				received.write(chunk, 0, n);
				remaining -= n;
			}
			ByteArrayInputStream input = new ByteArrayInputStream(received.toByteArray());
			// With a length of 0, a truncated body or a DOCTYPE declaration, the parser throws
			// SAXException, which becomes a DecoderException below.
			doc = builder.parse(input);
            logger.debug("Parsing Complete..getting XML as bytes");
			// Must run before the trace, because the trace prints receivedBytes.
			getXMLAsBytes(doc);
			debug.trace("kmipmessage", CLASS_NAME, methodName, "Received Bytes: \n"
					+ new String(receivedBytes));
		} catch (SAXException e) {
			throw new DecoderException("XML Parsing Exception:"
					+ e.getMessage());
		}
		
			logger.debug("Decoding...");
			// Decoding starts at the root element, so the whole message must be a single top-level
			// TTLV item.
			KMIPDataTypeObject kmipObj = getKMIPObject(doc.getDocumentElement());
			if (kmipObj != null) {
				return kmipObj;
			} else {
				return null;
			}
			
		
	}

	/**
	 * Resolves the tag, then chooses a branch by the type attribute. Each branch parses the value
	 * attribute, records the notation it found in the matching format field, and returns one
	 * KMIPDataTypeObject; a Structure recurses into its element children.
	 */
	public KMIPDataTypeObject getKMIPObject(Node current)
			throws DecoderException, IOException {
		int tag;
		String tagStr = "";
		String type = "";
		Element elem;
		current.normalize();
		elem = ((Element) current);
		String name = elem.getNodeName();
		if (XML_ELEM_TTLV.equals(name)) {
			if (elem.hasAttribute(XML_ATTR_TAG)) {
				tagStr = (elem.getAttribute(XML_ATTR_TAG));
			} else
				throw new DecoderException("MUST have 'tag' attribute");
		} else
			tagStr = name;

		try {
			// A numeric tag such as "0x420069" parses by Integer.decode and marks tags as
			// HEXSTRING; tagStr is then replaced by the tag's name, which the enumeration branch
			// needs for its lookup.
			tag = Integer.decode(tagStr).intValue();
			tagStr = Utilities.getTagAsString(tag);
			tf = TagFormat.HEXSTRING;
		} catch (NumberFormatException e) {
			// When the text is not a number, it is treated as a tag name and looked up; a match
			// marks tags as CAMELCASE.
			Integer tagObj = Utilities.sGetTagValueFromTagName(tagStr);
			if (tagObj != null) {
				tag = tagObj.intValue();
				tf = TagFormat.CAMELCASE;
			} else
				// tag used for names that are neither numbers nor known tag names
				tag = 0x42014242;
		}

		if (elem.hasAttribute(XML_ATTR_TYPE)) {
			type = elem.getAttribute(XML_ATTR_TYPE);
		}

		// A missing type attribute is read as a Structure, and structures are then recorded as
		// written with the type omitted.
		if ("".equals(type) || XML_TYPE_STRUCT.equals(type)) {
			if ("".equals(type)) {
				sf = StructureFormat.OMIT;
			}
			NodeList attrs = elem.getChildNodes();
			KMIPDataTypeObject kmipObj;
			ArrayList<KMIPDataTypeObject> list = new ArrayList<KMIPDataTypeObject>();
			Node tempNode;
			// Only element children are decoded, so whitespace text between elements is skipped;
			// an element with no child elements gives an empty structure.
			for (int i = 0; i < attrs.getLength(); i++) {
				tempNode = attrs.item(i).getParentNode();

				if (tempNode != null && tempNode.isSameNode(elem)) {
					if (attrs.item(i).getNodeType() == Node.ELEMENT_NODE) {
						kmipObj = getKMIPObject(attrs.item(i));
						list.add(kmipObj);
					}
				}

			}
			return new KMIPDataStruct(tag, list);

		} else if (XML_TYPE_INT.equals(type)) {
			String intVal = elem.getAttribute(XML_ATTR_VALUE);
			int value;
			// Integer.decode cannot read eight hex digits whose top bit is set, so such a value is
			// read as unsigned and 2^32 is subtracted; for example, "0xFFFFFFFF" gives 4294967295
			// - 4294967296 = -1.
			if (intVal.startsWith("0x") || intVal.startsWith("0X")) {
				String intValusbstr = intVal.substring(2);
				if (intValusbstr.length() == 8
						&& (intValusbstr.charAt(0) == '8'
								|| intValusbstr.charAt(0) == '9'
								|| intValusbstr.charAt(0) == 'A'
								|| intValusbstr.charAt(0) == 'a'
								|| intValusbstr.charAt(0) == 'B'
								|| intValusbstr.charAt(0) == 'b'
								|| intValusbstr.charAt(0) == 'C'
								|| intValusbstr.charAt(0) == 'c'
								|| intValusbstr.charAt(0) == 'D'
								|| intValusbstr.charAt(0) == 'd'
								|| intValusbstr.charAt(0) == 'E'
								|| intValusbstr.charAt(0) == 'e'
								|| intValusbstr.charAt(0) == 'F' || intValusbstr
								.charAt(0) == 'f')) {
					BigInteger bigIntVal = new BigInteger(intValusbstr, 16);
					bigIntVal = bigIntVal.subtract(BigInteger.ONE
							.shiftLeft(intValusbstr.length() * 4));

					value = bigIntVal.intValue();
					intgrf = IntegerFormat.HEXSTRING;

					return new KMIPDataInteger(tag, value);
				}
			}

			// Decimal and in-range hex values land here; the format is NUMBER unless the text
			// starts with 0x.
			try {
				intgrf = IntegerFormat.NUMBER;
				value = Integer.decode(intVal).intValue();
				if (intVal.startsWith("0x") || intVal.startsWith("0X"))
					intgrf = IntegerFormat.HEXSTRING;
			} catch (NumberFormatException e) {
				// Text that is not a number is read as space-separated mask names or numbers whose
				// values are summed; for example, names that map to 1 and 2 give 3. The mask
				// format ends as whatever the last token used.
				String[] values = intVal.split(" ");
				value = 0;

				for (int i = 0; i < values.length; i++) {
					Integer maskValue = Utilities.sGetMaskValueFromMaskName(values[i]);
					imf = IntegerMaskFormat.CAMELCASE;

					if (maskValue == null) {
						try {
							maskValue = Integer.decode(values[i]);
							imf = IntegerMaskFormat.HEXSTRING;
						} catch (NumberFormatException e2) {
							// The thrown message comes from the outer parse failure, not from the
							// token that could not be read.
							throw new DecoderException(e.getMessage());
						}
					}

					value += maskValue.intValue();
				}
			}

			return new KMIPDataInteger(tag, value);

		} else if (XML_TYPE_ENUM.equals(type)) {
			String value = elem.getAttribute(XML_ATTR_VALUE);
			int enumValue;
			String enumHex = "";
			String hexInd = "";

			// Values shorter than two characters skip the hex-prefix split and go straight to
			// Integer.decode.
			if (value.length() >= "0X".length()) {
				hexInd = value.substring(0, "0X".length()).toUpperCase();
				enumHex = value.substring("0X".length());
			}

			// This uses the same two's-complement handling as Integer, so "0x80000000" becomes
			// -2147483648.
			if ("0X".equals(hexInd) && enumHex.length() == 8
					&& (enumHex.charAt(0) == '8' || enumHex.charAt(0) == '9'
							|| enumHex.charAt(0) == 'A'
							|| enumHex.charAt(0) == 'a'
							|| enumHex.charAt(0) == 'B'
							|| enumHex.charAt(0) == 'b'
							|| enumHex.charAt(0) == 'C'
							|| enumHex.charAt(0) == 'c'
							|| enumHex.charAt(0) == 'D'
							|| enumHex.charAt(0) == 'd'
							|| enumHex.charAt(0) == 'E'
							|| enumHex.charAt(0) == 'e'
							|| enumHex.charAt(0) == 'F' || enumHex.charAt(0) == 'f')) {
				BigInteger bigIntVal = new BigInteger(enumHex, 16);
				bigIntVal = bigIntVal.subtract(BigInteger.ONE
						.shiftLeft(enumHex.length() * 4));
				enumValue = bigIntVal.intValue();
				ef = EnumerationFormat.HEXSTRING;
			} else {
				try {
					// Any value Integer.decode accepts, decimal included, sets the enumeration
					// format to HEXSTRING here.
					enumValue = Integer.decode(value).intValue();
					ef = EnumerationFormat.HEXSTRING;
				} catch (NumberFormatException e) {
					// Spaces are removed from both the value and the tag name before the lookup,
					// so "Symmetric Key" and "SymmetricKey" resolve alike for the same tag.
					String enumName = value.replace(" ", "");
					tagStr = tagStr.replace(" ", "");

					Integer intVal = Utilities.sGetIntValueFromName(enumName, tagStr);
					if (intVal == null) {
						throw new DecoderException("Invalid " + type
								+ " value - " + value + " for tag/element - "
								+ tagStr);
					}
					enumValue = intVal.intValue();
					ef = EnumerationFormat.CAMELCASE;
				}
			}
			return new KMIPDataEnumeration(tag, enumValue);

		} else if (XML_TYPE_BOOLEAN.equals(type)) {
			String boolStr = elem.getAttribute(XML_ATTR_VALUE);
			boolean bool;
			// Only the exact strings true, false, 1 and 0 are accepted, case-sensitively; each
			// also sets the boolean format, TF or NUMBER.
			if ("true".equals(boolStr)) {
				bool = true;
				bf = BooleanFormat.TF;
			} else if ("false".equals(boolStr)) {
				bool = false;
				bf = BooleanFormat.TF;
			} else if ("1".equals(boolStr)) {
				bool = true;
				bf = BooleanFormat.NUMBER;
			} else if ("0".equals(boolStr)) {
				bool = false;
				bf = BooleanFormat.NUMBER;
			} else {
				throw new DecoderException("Invalid " + type + " value - "
						+ boolStr + " for tag/element - " + tagStr);
			}

			return new KMIPDataBoolean(tag, bool);

		} else if (XML_TYPE_LONGINT.equals(type)) {
			String longStr = elem.getAttribute(XML_ATTR_VALUE);
			long value;
			try {
				lif = LongIntegerFormat.NUMBER;

				// The format stays NUMBER unless the trimmed text starts with 0x and its digits,
				// re-read as hex, give the same value; a hex value with the top bit set fails
				// Long.decode and becomes a DecoderException.
				value = Long.decode(longStr).longValue();
				try {
					longStr = longStr.trim();
					if (longStr.startsWith("0x") || longStr.startsWith("0X")) {
						if (value == Long.valueOf(
								Long.parseLong((longStr.substring("0x"
										.length())), 16)).longValue()) {
							lif = LongIntegerFormat.HEXSTRING;

						}

					}
				} catch (NumberFormatException e) {
					// format stays NUMBER
				}
			} catch (NumberFormatException e) {
				throw new DecoderException("Invalid " + type + " value - "
						+ longStr + " for tag/element - " + tagStr);
			}
			return new KMIPDataLongInteger(tag, value);

		} else if (XML_TYPE_BIGINT.equals(type)) {
			String bigIntStr = elem.getAttribute(XML_ATTR_VALUE);
			BigInteger bigIntVal;
			try {
				// The value is read as bare hexadecimal digits, so "FF" gives 255; text with a 0x
				// prefix is not valid in radix 16 and raises a DecoderException.
				bigIntVal = new BigInteger(bigIntStr, 16);
			} catch (NumberFormatException e) {
				throw new DecoderException("Invalid " + type + " value - "
						+ bigIntStr + " for tag/element - " + tagStr);
			}
			return new KMIPDataBigInteger(tag, bigIntVal);

		} else if (XML_TYPE_TEXTSTR.equals(type)) {
			String textStr = elem.getAttribute(XML_ATTR_VALUE);
			return new KMIPDataTextString(tag, textStr);
		} else if (XML_TYPE_BYTESTR.equals(type)) {
			String hexStr = elem.getAttribute(XML_ATTR_VALUE);
			// The hex text becomes the octet string's raw bytes; no format field is recorded for
			// byte strings.
			byte[] bytes = Utilities.hexStringToByteArray(hexStr);
			return new KMIPDataOctetString(tag, bytes);
		} else if (XML_TYPE_DATETIME.equals(type)) {
			String dateStr = elem.getAttribute(XML_ATTR_VALUE);
			Date date;
			try {
				// Accepts XML Schema dateTime text; malformed text raises
				// IllegalArgumentException, and a rejection by the KMIP date type raises
				// KMIPException, and both become DecoderException.
				Calendar cal = DatatypeConverter.parseDateTime(dateStr);
				date = cal.getTime();
				return new KMIPDataDateTime(tag, date);
			} catch (java.lang.IllegalArgumentException e) {
				throw new DecoderException(e.getMessage());
			} catch (KMIPException e1) {
				throw new DecoderException(e1.getMessage());
			}
		} else if (XML_TYPE_INTERVAL.equals(type)) {
			String intvlStr = elem.getAttribute(XML_ATTR_VALUE);
			int value;
			try {
				// Parsed as a signed int, so the hex test below marks HEXSTRING only when the
				// digits after 0x re-read to the same value.
				value = Integer.decode(intvlStr).intValue();
				ivlf = IntervalFormat.NUMBER;
				try {
					intvlStr = intvlStr.trim();
					if (intvlStr.startsWith("0x") || intvlStr.startsWith("0X")) {
						if (value == Integer.valueOf(
								Integer.parseInt((intvlStr.substring("0x"
										.length())), 16)).intValue()) {
							ivlf = IntervalFormat.HEXSTRING;
						}
					}
				} catch (NumberFormatException e) {
					// format stays NUMBER
				}
			} catch (NumberFormatException e) {
				throw new DecoderException("Invalid " + type + " value - "
						+ intvlStr + " for tag/element - " + tagStr);
			}

			return new KMIPDataInterval(tag, value);

		} else {
			// An unrecognised type attribute stops the whole decode, since the exception passes
			// through every enclosing structure.
			throw new DecoderException("Unknown type while decoding - "
					+ type);
		}

	}
	
	
	/**
	 * Serializes the parsed DOM back to text with two-space indentation and stores it, in the
	 * platform default charset, as receivedBytes. The stored bytes are this re-rendering, not the
	 * raw bytes read from the stream.
	 */
	public void getXMLAsBytes(Document document) {
		TransformerFactory transformerFactory = TransformerFactory
				.newInstance();
		Transformer transformer = null;
		try {
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2");
		DOMSource source = new DOMSource(document);
		StringWriter stringWriter = new StringWriter();
		StreamResult result = new StreamResult(stringWriter);
		try {
			transformer.transform(source, result);
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		StringBuffer sb = stringWriter.getBuffer();
		String finalstring = sb.toString();
		receivedBytes = finalstring.getBytes();
	}

	@Override
	public byte[] getReceivedBytes() {
		return receivedBytes;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int length) {
		this.contentLength = length;
	}

	/**
	 * Builds a new Dialects from the current format fields, which combine the configured values
	 * with the notations the last decode recorded.
	 */
	public Dialects getDialects() {
		return new Dialects(this.bif, this.bf, this.dtf, this.ef,
				this.intgrf, this.imf, this.ivlf, this.lif, this.nf, this.tf,
				this.sf);
	}

}
