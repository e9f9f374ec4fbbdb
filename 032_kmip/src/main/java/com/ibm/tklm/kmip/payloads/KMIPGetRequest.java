package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingSpecification;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Get request payload. The Get operation retrieves a single Managed Object,
 * specified by its Unique Identifier. <br />
 * 
 * The Get Request payload is defined as follows: <br />
 * 
 * <pre>
 * Request Payload
 *    Unique Identifier - Optional, 
 *    Key Format Type - Optional, 
 *    Key Compression Type - Optional, 
 *    Key Wrapping Data - Optional 
 * </pre>
 * 
 */
public class KMIPGetRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPGetRequest.class.getName());

	/**
	 * Every field is optional and stays null when absent; each getter turns a null field into a
	 * null return.
	 */
	private KMIPDataTextString uniqueIdentifier = null;
	private KMIPDataEnumeration keyFormatType = null;
	private KMIPDataEnumeration keyCompressionType = null;
	private KMIPDataStruct keyWrappingData = null;
	private KMIPDataEnumeration keyWrapType = null;

	/**
	 * Create a Get request. All parameters are optional; null values are
	 * left out of the payload.
	 * 
	 * @param uniqueIdentifier
	 * @param keyFormatType
	 * @param keyCompressionType
	 * @param keyWrappingData
	 */
	public KMIPGetRequest(String uniqueIdentifier, Integer keyFormatType, Integer keyCompressionType,
			KMIPKeyWrappingData keyWrappingData) {
		// A missing identifier is only logged at debug level, not rejected, because the field is
		// optional here.
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		} else {
			this.uniqueIdentifier = new KMIPDataTextString(4325524,
					uniqueIdentifier);
		}

		if (keyFormatType != null) {
			this.keyFormatType = new KMIPDataEnumeration(4325442, keyFormatType);
		}

		if (keyCompressionType != null) {
			this.keyCompressionType = new KMIPDataEnumeration(4325441,
					keyCompressionType);
		}

		if (keyWrappingData != null) {
			// Only the struct form is kept; getKeyWrappingData builds a KMIPKeyWrappingData from
			// it again.
			this.keyWrappingData = keyWrappingData.getKMIPDataTypeObject();
		}
	}

	/**
	 * Create a Get request asking for the key wrapped as the key wrapping specification tells.
	 */
	public KMIPGetRequest(String uniqueIdentifier, Integer keyFormatType, Integer keyCompressionType,
			KMIPKeyWrappingSpecification keyWrappingSpecification) {
		this(uniqueIdentifier, keyFormatType, keyCompressionType, (KMIPKeyWrappingData) null);
		if (keyWrappingSpecification != null) {
			this.keyWrappingData = keyWrappingSpecification.getKMIPDataTypeObject();
		}
	}

	/**
	 * Parse a Get Request Payload
	 * 
	 * @param nestedObjects
	 * @param index
	 * @param length
	 * @throws KMIPException
	 */
	public KMIPGetRequest(ArrayList<KMIPDataTypeObject> nestedObjects, int index, int length) throws KMIPException {
		super();
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		KMIPDataTypeObject current;
		int currentTag;
		// Reads from index up to, but not including, length. No field is required afterwards, so
		// an empty range gives a request with every field null.
		while (index < length) {
			current = nestedObjects.get(index++);
			if (current == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				currentTag = current.getTag();
				switch (currentTag) {
				case 4325524:
					// The field is set only when writeValue allows it, so a repeated tag follows
					// writeValue's rule rather than simply overwriting.
					if (writeValue(this.uniqueIdentifier, currentTag)) {
						this.uniqueIdentifier = current.getDataTextString(currentTag);
					}
					break;
				case 4325442:
					if (writeValue(this.keyFormatType, currentTag)) {
						this.keyFormatType = current.getDataEnum(currentTag);
					}
					break;
				case 4325441:
					if (writeValue(this.keyCompressionType, currentTag)) {
						this.keyCompressionType = current.getDataEnum(currentTag);
					}
					break;
				case 0x4200F8: // Key Wrap Type (KMIP 1.4)
					if (writeValue(this.keyWrapType, currentTag)) {
						this.keyWrapType = current.getDataEnum(currentTag);
					}
					break;
				case 4325446:
					if (writeValue(this.keyWrappingData, currentTag)) {
						this.keyWrappingData = current.getDataStruct(currentTag);
					}
					break;
				default:
					handleUnrecognized(current);
				}
			}
		}
	}

	/**
	 * Get the Unique Identifier
	 * 
	 * @return
	 */
	public String getUniqueIdentifier() {
		if (this.uniqueIdentifier == null) {
			return null;
		} else {
			return this.uniqueIdentifier.getValue();
		}
	}

	/**
	 * Get the Key Format Type
	 * 
	 * @return
	 */
	public Integer getKeyFormatType() {
		if (this.keyFormatType == null) {
			return null;
		} else {
			return this.keyFormatType.getValue();
		}
	}

	/**
	 * Get the compression type
	 * 
	 * @return
	 */
	public Integer getKeyCompressionType() {
		if (this.keyCompressionType == null) {
			return null;
		} else {
			return this.keyCompressionType.getValue();
		}
	}

	/**
	 * Get the Key Wrapping Data
	 * 
	 * @return
	 * @throws KMIPException
	 */
	/**
	 * @return the Key Wrap Type of KMIP 1.4, or null
	 */
	public Integer getKeyWrapType() {
		return keyWrapType == null ? null : keyWrapType.getValue();
	}

	/**
	 * @return the key wrapping specification the client asked for, or null
	 */
	public KMIPKeyWrappingSpecification getKeyWrappingSpecification() throws KMIPException {
		if (this.keyWrappingData == null) {
			return null;
		}
		return new KMIPKeyWrappingSpecification(this.keyWrappingData);
	}

	public KMIPKeyWrappingData getKeyWrappingData() throws KMIPException {
		// A new KMIPKeyWrappingData is built from the stored struct on each call, so a
		// KMIPException from that construction surfaces here, not while parsing.
		if (this.keyWrappingData == null) {
			return null;
		}
		return new KMIPKeyWrappingData(this.keyWrappingData);
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		// Only non-null fields are emitted, always in the order identifier, format type,
		// compression type, wrapping data. The capacity of 1 is just an initial size.
		ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>(1);
		if (this.uniqueIdentifier != null) {
			objects.add(this.uniqueIdentifier);
		}
		if (this.keyFormatType != null) {
			objects.add(this.keyFormatType);
		}
		if (this.keyCompressionType != null) {
			objects.add(this.keyCompressionType);
		}
		if (this.keyWrappingData != null) {
			objects.add(this.keyWrappingData);
		}
		return objects;
	}

	@Override
	public int getOperation() {
		// Shares operation 10 with KMIPGetResponse, so a request and its response report the same
		// operation.
		return 10;
	}

	@Override
	public String toOnelineString() {
		StringBuilder s = new StringBuilder();
		s.append(KMIPGetRequest.class.getSimpleName()).append(" { ");
		s.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier, ""));
		s.append(Utilities.getVariableValueAsString(4325442, this.keyFormatType));
		s.append(Utilities.getVariableValueAsString(4325441, this.keyCompressionType));
		// Only the wrapping data is guarded; the other fields go to the formatter even when null.
		if (this.keyWrappingData != null) {
			s.append(Utilities.getVariableValueAsString(4325446, this.keyWrappingData));
		}
		s.append(" } ");
		return s.toString();
	}
}
