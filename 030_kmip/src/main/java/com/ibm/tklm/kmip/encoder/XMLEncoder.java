/*
 * Converts a KMIP TTLV object tree into an XML document and returns it as bytes, with each value's
 * text form chosen by the format settings inherited from Dialects. encode builds a DOM tree
 * through the recursive createXML, then rewrites enumeration values inside Attribute elements
 * using the attribute's name. Finally it serializes the tree with a JAXP Transformer. The last
 * built document is kept in encodedXMLDoc, so getEncodedXMLDocAsString returns an empty string
 * until encode has run, and each encode call replaces the previous result. The format fields (tf,
 * nf, ef and the rest) are set through the chainable set overrides, which the constructor calls
 * once per format.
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
import com.ibm.tklm.kmip.util.Dialects;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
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
import org.w3c.dom.NodeList;

/**
 * Support for KMIP encoding to XML
 * 
 */
public class XMLEncoder extends Dialects implements Encoder {

	private static final long serialVersionUID = 5410314972496607094L;

	/**
	 * Passed to every super.set call so that Dialects stores each format as an encoder-side
	 * setting.
	 */
	protected static boolean IS_ENCODER = true;
	private static Logger logger = Logger.getLogger(XMLEncoder.class.getName());

	/**
	 * Written by each encode call and read by getEncodedXMLDocAsString, which can render it again
	 * with indentation.
	 */
	private Document encodedXMLDoc = null;
	private boolean omitXMLDeclaration = false;
	/**
	 * Passed as the separator argument to computeCUMask and computeStorageMask when integer masks
	 * are written in CAMELCASE.
	 */
	private final char CONCATENATE = ' ';

	@Override
	public XMLEncoder set(BigIntegerFormat type) {
		super.set(type, IS_ENCODER);
		return this;
	}

	@Override
	public XMLEncoder set(BooleanFormat type) {
		super.set(type, IS_ENCODER);
		return this;
	}

	@Override
	public XMLEncoder set(DateTimeFormat type) {
		// Any format other than ISO8601 throws unless isMalformedAllowed() is true. Because the
		// constructor goes through this override, a dialect holding a hex DateTime format also
		// fails at construction.
		if (type != DateTimeFormat.ISO8601 && !isMalformedAllowed()) {
			throw new IllegalArgumentException("only ISO representation allowed");
		}
		super.set(type, IS_ENCODER);
		return this;
	}

	@Override
	public XMLEncoder set(EnumerationFormat type) {
		super.set(type, IS_ENCODER);
		return this;
	}

	@Override
	public XMLEncoder set(IntegerFormat type) {
		super.set(type, IS_ENCODER);
		return this;
	}

	@Override
	public XMLEncoder set(IntegerMaskFormat type) {
		super.set(type, IS_ENCODER);
		return this;
	}

	@Override
	public XMLEncoder set(IntervalFormat type) {
		// Only NUMBER is accepted unless malformed output is allowed, mirroring the DateTime check
		// above.
		if (type != IntervalFormat.NUMBER && !isMalformedAllowed()) {
			throw new IllegalArgumentException("only decimal representation allowed");
		}
		super.set(type, IS_ENCODER);
		return this;
	}

	@Override
	public XMLEncoder set(LongIntegerFormat type) {
		super.set(type, IS_ENCODER);
		return this;
	}

	@Override
	public XMLEncoder set(NameFormat type) {
		super.set(type, IS_ENCODER);
		return this;
	}

	@Override
	public XMLEncoder set(TagFormat type) {
		super.set(type, IS_ENCODER);
		return this;
	}

	@Override
	public XMLEncoder set(StructureFormat type) {
		super.set(type, IS_ENCODER);
		return this;
	}

	@Override
	public XMLEncoder set(ByteStreamFormat data) {
		super.set(data, IS_ENCODER);
		return this;
	}

	final String XML_ATTR_TAG = "tag";
	final String XML_ATTR_NAME = "name";
	final String XML_ATTR_TYPE = "type";
	final String XML_ATTR_VALUE = "value";

	final String XML_ELEM_ATTR = "Attribute";
	final String XML_ELEM_ATTRNAME = "AttributeName";
	final String XML_ELEM_ATTRVALUE = "AttributeValue";

	final String XML_ELEM_TTLV = "TTLV";

	public XMLEncoder() {
		this(Dialects.getDefaults(IS_ENCODER));
	}

	public XMLEncoder(Dialects dialect) {

		// A null dialect fails here, before any format is copied.
		if (dialect == null) {
			throw new NullPointerException();
		}

		set(dialect.getBigIntegerFormat());
		set(dialect.getBooleanFormat());
		set(dialect.getDateTimeFormat());
		set(dialect.getEnumerationFormat());
		set(dialect.getIntegerFormat());
		set(dialect.getIntegerMaskFormat());
		set(dialect.getIntervalFormat());
		set(dialect.getLongIntegerFormat());
		set(dialect.getNameFormat());
		set(dialect.getTagFormat());
		set(dialect.getStructureFormat());
		set(dialect.getByteStreamFormat());
	}

	/**
	 * The returned bytes come from String.getBytes() without a charset, so they use the platform
	 * default encoding. Indentation is always off here, and the XML declaration is written unless
	 * setOmitXMLDeclaration(true) was called.
	 */
	@Override
	public byte[] encode(KMIPDataTypeObject ttlv) throws IOException, EncoderException {

		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try {
			docBuilder = builderFactory.newDocumentBuilder();			
		}catch(ParserConfigurationException e) {
			throw new EncoderException(e.getMessage());
		}
			
		// root element
		encodedXMLDoc = docBuilder.newDocument();
		
		Element kmipObjElement=createXML(encodedXMLDoc,ttlv);
		
		//need to process those children that have an Enumeration type
		logger.debug("Proceesing attribute value for attributes that have an Enumeration type...");
		// Only descendants named Attribute match. createXML gives that kind of name only in the
		// CAMELCASE tag branch, because the other branches name every element TTLV, so under those
		// tag formats this loop does nothing.
		NodeList nl = kmipObjElement.getElementsByTagName("Attribute");
		for (int i=0; i <nl.getLength(); i++) {
			Element E2 = (Element) nl.item(i);
			Element aname = (Element)E2.getElementsByTagName("AttributeName").item(0);
			String attrName = aname.getAttribute("value");
			Element aval = (Element)E2.getElementsByTagName("AttributeValue").item(0);
			String attrVal = aval.getAttribute("value");
			String type = aval.getAttribute("type");
			// The AttributeValue's name-specific meaning is looked up by AttributeName instead of
			// by its own tag. Unknown values or a HEXSTRING format give zero-padded hex, and
			// CAMELCASE removes the spaces. With any other format, the value createXML wrote is
			// kept.
			if (type.equals("Enumeration")) {
				String attrAsString = Utilities.getAttributeEnumerationAsString(Integer.valueOf(attrVal), attrName);
				if (attrAsString.contains("enumeration value unknown") || ef == EnumerationFormat.HEXSTRING) {
					String hs0 = Integer.toHexString(Integer.valueOf(attrVal));
					// Pads to eight hex digits. For example, 10 gives "a", seven zeros are added,
					// and the result is "0x0000000a". A negative int already yields eight digits,
					// so no padding is added.
					int padding = 8-hs0.length();
					if (padding > 0) {
						StringBuffer pad = new StringBuffer();
						for (int j=0; j<padding; j++) {
							pad.append("0");
						}
						hs0 = pad.toString()+hs0;
					}
					aval.setAttribute("value", "0x" + hs0);
				} else if (ef == EnumerationFormat.CAMELCASE) {
					aval.setAttribute("value", attrAsString.replace(" ",""));
				}
			}
		}

		encodedXMLDoc.appendChild(kmipObjElement);

		return getXMLDocAsString(encodedXMLDoc,false).getBytes();
	}

	/** 
	 * Creates the XML element for a KMIPDataTypeObject, recursing into the
	 * items of a structure.
	 * @param doc - doc obj
	 * @param ttlv - ttlv stored in KMIPDataTypeObject
	 */
	@SuppressWarnings("unchecked")
	private Element createXML(Document doc, KMIPDataTypeObject ttlv) throws EncoderException {

		KMIPDataTypeObject kmipObj = null;
		// Builds one element for the given node and calls itself for each child of a structure. A
		// child's element is appended in list order, so the XML keeps the TTLV item order.
		int tag=ttlv.getTag();

		Element E;
		if (tf == TagFormat.HEXSTRING) {
			E = doc.createElement(XML_ELEM_TTLV);
			// HEXSTRING puts the tag in a tag attribute of a TTLV element. The fallback branch
			// uses the four-argument numberToHex, the same form the integer branch uses for
			// LOWERHEXSTRING.
			String tagNameString =Utilities.numberToHex(tag, 3,true);
			E.setAttribute(XML_ATTR_TAG, tagNameString);
		} else if (tf == TagFormat.CAMELCASE) {
			String tagNameString = Utilities.getTagAsString(tag);
			tagNameString = Utilities.parseSteps1Through6(tagNameString).toString();
			E = doc.createElement(tagNameString);
		} else {
			E = doc.createElement(XML_ELEM_TTLV);
			String tagNameString =Utilities.numberToHex(tag, 3,true,true);
			E.setAttribute(XML_ATTR_TAG, tagNameString);
		}
		
		if (nf == NameFormat.INCLUDE) {
			String tagNameString = Utilities.getTagAsString(tag);
			tagNameString = Utilities.parseSteps1Through6(tagNameString).toString();
			E.setAttribute(XML_ATTR_NAME, tagNameString);
		}
		byte type = ttlv.getType();
		String typeString=Utilities.getTypeAsString(type);
		// The type text must contain "(", or substring(0, -1) throws. Everything from the
		// parenthesis on is dropped, then the rest is trimmed and loses its spaces and hyphens, so
		// "Text String (x)" becomes "TextString".
		int paren = typeString.indexOf("(");
		typeString = typeString.substring(0,paren);
		typeString = typeString.trim();
		typeString = typeString.replace(" ","");
		typeString = typeString.replace("-","");
		String typeStr = typeString;

		// Each branch below writes only the value it computes. A type code outside 1 to 10, a
		// structure, or a format that no branch matches leaves the element with no value
		// attribute.
		String valueStr = "???";
		E.setAttribute(XML_ATTR_TYPE, typeStr);

		if (type == 1) {
			// The type attribute set just above is removed again for structures when
			// StructureFormat is OMIT.
			if (sf == StructureFormat.OMIT) {
				E.removeAttribute(XML_ATTR_TYPE);
			}
			ArrayList<KMIPDataTypeObject> list = ((KMIPDataStruct) ttlv).getValue();
			if (list != null){
				for (int i = 0; i < list.size(); i++) {
					E.appendChild(createXML(doc, list.get(i)));
				}
			}
		} else if (type == 5) {
			int enumValue = ((KMIPDataEnumeration) ttlv).getValue();
			// Values under this tag are always written in decimal, whatever the enumeration
			// format.
			if (ttlv.getTag() == 0x42000B) {
				valueStr="" + enumValue;
				E.setAttribute(XML_ATTR_VALUE, valueStr);
			} else {
				valueStr = Utilities.getEnumerationAsString(ttlv.getTag(),enumValue);
				//use hex representation for the enumeration
				if (valueStr.contains("enumeration value unknown") || ef == EnumerationFormat.HEXSTRING) {
					String hs0 = Integer.toHexString(enumValue);
					int padding = 8-hs0.length();
					if (padding > 0) {
						StringBuffer pad = new StringBuffer();
						for (int j=0; j<padding; j++) {
							pad.append("0");
						}
						hs0 = pad.toString()+hs0;
					}					
					E.setAttribute(XML_ATTR_VALUE, "0x" + hs0);
				} else if (ef == EnumerationFormat.CAMELCASE) {
					E.setAttribute(XML_ATTR_VALUE, valueStr.replace(" ",""));	
				} else if (ef == EnumerationFormat.NUMBER) {
					E.setAttribute(XML_ATTR_VALUE, Long.toString(enumValue));	
				}
			}
		} else if (type == 2) {
			int value = ((KMIPDataInteger) ttlv).getValue();
			valueStr = "" + value;
			// These two tags hold bit masks. CAMELCASE turns the bits into names joined by
			// CONCATENATE, and any other mask format writes four-byte hex, in lower case only for
			// LOWERHEXSTRING. Every other integer follows intgrf instead.
			if (ttlv.getTag() == 0x42002C	|| ttlv.getTag() == 0x42008E) {
				//handle cu and storage masks specially
				if (imf == IntegerMaskFormat.CAMELCASE) {
					if (tag == 0x42002C) {
						valueStr = computeCUMask(value, CONCATENATE);
						} else if (tag == 0x42008E) {
							valueStr = computeStorageMask(value,CONCATENATE);
						} else {
							String tagStr = Integer.toString(ttlv.getTag(), 16);
							throw new EncoderException(
									MessageFormat.format(com.ibm.tklm.kmip.decoder.Messages.getString("JSONEncoder.1"), tagStr));
				}
					E.setAttribute(XML_ATTR_VALUE,valueStr);
				} else {
						if (imf == IntegerMaskFormat.LOWERHEXSTRING)
							valueStr = Utilities.numberToHex(value, 4, true, true);
						else
							valueStr = Utilities.numberToHex(value, 4, true);
						E.setAttribute(XML_ATTR_VALUE, valueStr);	
					}
				}else {
			if (intgrf == IntegerFormat.HEXSTRING) {
				valueStr = Utilities.numberToHex(value, 4, true);
			} else if (intgrf == IntegerFormat.LOWERHEXSTRING) {
				valueStr = Utilities.numberToHex(value, 4, true, true);
			} else {
				valueStr = Integer.toString(value);
			}
			E.setAttribute(XML_ATTR_VALUE, valueStr);
			}
		
		} else if (type == 3) {
			long value = ((KMIPDataLongInteger) ttlv).getValue();
			// If lif matches none of the three formats, no value attribute is written.
			if (lif == LongIntegerFormat.NUMBER) {
				valueStr = "" + value;
				E.setAttribute(XML_ATTR_VALUE, valueStr);
			} else if (lif == LongIntegerFormat.HEXSTRING) {
				valueStr = Utilities.longToHex(value);
				E.setAttribute(XML_ATTR_VALUE, valueStr);
			} else if (lif == LongIntegerFormat.LOWERHEXSTRING) {
				valueStr = Utilities.longToLowerHex(value);
				E.setAttribute(XML_ATTR_VALUE, valueStr);
				}
		}else if (type == 4) {
			/* big integer are bytes sequences*/
			byte[] bArray = ((KMIPDataBigInteger) ttlv).getValue();
			// Any format other than LOWERHEXSTRING falls back to the upper-case helper.
			if (bif == BigIntegerFormat.LOWERHEXSTRING) {
				valueStr = Utilities.byteArrayToLowerHexString(bArray);
			} else {
				valueStr = Utilities.byteArrayToHexString(bArray);
			}
			E.setAttribute(XML_ATTR_VALUE, valueStr);
		} else if (type == 6) {
			boolean bValue = ((KMIPDataBoolean) ttlv).getValue();
			String bStr = (bValue ? "true" : "false");
			// TF writes true/false and NUMBER writes 1/0. Any other boolean format writes the hex
			// forms 0x1/0x0.
			if (bf == BooleanFormat.TF) {				
				valueStr=bStr;
			} else if (bf == BooleanFormat.NUMBER) {
				valueStr = (bValue ? "1" : "0");
			} else {
				valueStr = (bValue ? "0x1" : "0x0");
			}
			E.setAttribute(XML_ATTR_VALUE, valueStr);
		} else if (type == 10) {
			int iValue = ((KMIPDataInterval) ttlv).getValue();

			if (ivlf == IntervalFormat.NUMBER) {
				valueStr = "" + iValue;
				E.setAttribute(XML_ATTR_VALUE,valueStr);
			} else if (ivlf == IntervalFormat.HEXSTRING) {
				valueStr = Utilities.numberToHex(iValue, 4, true);
				E.setAttribute(XML_ATTR_VALUE,valueStr);
			} else if (ivlf == IntervalFormat.LOWERHEXSTRING) {
				valueStr = Utilities.numberToHex(iValue, 4, true, true);
				E.setAttribute(XML_ATTR_VALUE,valueStr);
			}
		} else if (type == 7) {
			valueStr = ((KMIPDataTextString) ttlv).getValue();
			E.setAttribute(XML_ATTR_VALUE,valueStr);
		} else if (type == 8) {
			//change type to ByteString
			E.setAttribute(XML_ATTR_TYPE, "ByteString");
			byte[] bArray = ((KMIPDataOctetString) ttlv).getValue();
			if (bsf == ByteStreamFormat.LOWERCASESTRING) {
				valueStr = Utilities.byteArrayToLowerHexString(bArray);
				E.setAttribute(XML_ATTR_VALUE,valueStr);
			} else {
				valueStr = Utilities.byteArrayToHexString(bArray);
				E.setAttribute(XML_ATTR_VALUE,valueStr);
			}
		} else if (type == 9) {
			long value = ((KMIPDataDateTime) ttlv).getValue();
			if(dtf == DateTimeFormat.HEXSTRING) {
				valueStr = Utilities.longToHex(value);
				E.setAttribute(XML_ATTR_VALUE, valueStr);
			}
			else if(dtf == DateTimeFormat.LOWERHEXSTRING) {
				valueStr = Utilities.longToLowerHex(value);
				E.setAttribute(XML_ATTR_VALUE, valueStr);
			}
			else if (dtf == DateTimeFormat.ISO8601){
				 Date date = ((KMIPDataDateTime) ttlv).getDate();
				 // The calendar uses the JVM default time zone, so the ISO text carries that
				 // zone's offset.
				 GregorianCalendar gc = new GregorianCalendar();
				 gc.setTime(date);
				try {
					DatatypeFactory df = DatatypeFactory.newInstance();
					String xmlGCalStr = df.newXMLGregorianCalendar(gc).toXMLFormat();
					//remove a ".000" milliseconds part from the formatted date
					int index = xmlGCalStr.lastIndexOf(".000");
				    if (index >= 0) {
				    	xmlGCalStr=xmlGCalStr.substring(0,index) + xmlGCalStr.substring(index+".000".length());
				    }
					E.setAttribute(XML_ATTR_VALUE, xmlGCalStr);
				} catch (DatatypeConfigurationException e) {
					throw new EncoderException(e.getMessage());
				}
			}
		} 

		return E;
	}
	
	/**
	 * XML Doc to String
	 * @param doc document to serialize
	 * @param indent whether to indent the output
	 * @return the serialized document, or an empty string on failure
	 */
	private String getXMLDocAsString(Document doc,boolean indent) {
		// Failures in creating the transformer or in transforming are only logged at debug level,
		// and the caller receives an empty string instead of an exception.
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer t = null;
		try {
			t = tf.newTransformer();
		} catch (TransformerConfigurationException e) {
			logger.debug(e.getMessage());
			return "";
		}
		if (omitXMLDeclaration) {
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
		} else {
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"no");
		}
		if (indent) {
			t.setOutputProperty(OutputKeys.INDENT,"yes");
			// A processor-specific output property that sets the indent width to two spaces.
			// Transformers that do not recognize the key may ignore it.
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		}
        DOMSource source = new DOMSource(doc);
        StringWriter stringWriter = new StringWriter();
        StreamResult result = new StreamResult(stringWriter);
        
		try {
			t.transform(source,result);
			return stringWriter.getBuffer().toString();
		} catch (TransformerException e) {
			logger.debug(e.getMessage());
			return "";
		}
	}
	
	/**
	 * Re-serializes the document from the last encode call, optionally indented. It returns an
	 * empty string if encode has not run yet.
	 */
	public String getEncodedXMLDocAsString(boolean indent) {
		if (encodedXMLDoc != null) {
			return getXMLDocAsString(encodedXMLDoc,indent);
		} else {
			return "";
		}	
	}

	public boolean isOmitXMLDeclaration() {
		return omitXMLDeclaration;
	}

	/**
	 * Affects only later serializations. It returns this for chaining, like the set methods.
	 */
	public XMLEncoder setOmitXMLDeclaration(boolean omitXMLDeclaration) {
		this.omitXMLDeclaration = omitXMLDeclaration;
		return this;
	}
	
}
