package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Implement the Key Wrapping Specification structure.
 * <p>
 * Structure: Key Wrapping Specification
 * <p>
 * Type: STRUCTURE
 * <p>
 * Description: A Structure containing the Key Wrapping Specifications
 * (specifically, the wrapping method and related information) to be used to
 * wrap a key.
 */
// KMIPKeyWrappingSpecification ::= STRUCTURE {
// wrappingMethod Wrapping Method (Enumeration),
// encryptionKeyInformation Encryption Key Information (Structure) OPTIONAL,
// macSignatureKeyInformation MAC/Signature Key Information (Structure)
// OPTIONAL,
// attributeNames Attribute Name (Text String) ~ OPTIONAL,
// }
public class KMIPKeyWrappingSpecification {

	private static Logger logger = Logger.getLogger(KMIPKeyWrappingSpecification.class.getName());

	private KMIPDataEnumeration wrappingMethod;
	private KMIPDataTextString encryptionKeyIdentification;
	private CryptographicParameters encryptionKeyCryptoParameters;
	private KMIPDataTextString macSignKeyIdentification;
	private CryptographicParameters macSignatureKeyCryptoParameters;
	/**
	 * This stays null when no names are supplied. getAttributeNames treats null and empty alike
	 * and returns null.
	 */
	private ArrayList<KMIPDataTextString> attributeNames;

	/**
	 * Create a KeyWrappingSpecifiction object from the supplied values.
	 *
	 * @param method
	 *      the wrapping method to use
	 * @param encryptionKeyAlias
	 *      the id of the encryption key, may be null
	 * @param encryptionKeyCryptoParameters
	 *      the crypto parameters for the encryption key, may be null
	 * @param macSignKeyAlias
	 *      the id of the mac/signature key, may be null
	 * @param macSignatureKeyCryptoParameters
	 *      the crypto parameters for the mac/signature key, may be null
	 * @param attributeNames
	 *      attributes to be wrapped along with the key
	 */
	public KMIPKeyWrappingSpecification(int method, String encryptionKeyAlias, CryptographicParameters encryptionKeyCryptoParameters,
			String macSignKeyAlias, CryptographicParameters macSignatureKeyCryptoParameters, String... attributeNames) {
		// The wrapping method is always wrapped, so it is never null after this constructor.
		this.wrappingMethod = new KMIPDataEnumeration(4325534, method);

		if (encryptionKeyAlias != null) {
			this.encryptionKeyIdentification = new KMIPDataTextString(4325430, encryptionKeyAlias);
		}

		this.encryptionKeyCryptoParameters = encryptionKeyCryptoParameters;

		if (macSignKeyAlias != null) {
			this.macSignKeyIdentification = new KMIPDataTextString(4325454, macSignKeyAlias);
		}

		this.wrappingMethod = new KMIPDataEnumeration(4325534, method);
		this.macSignatureKeyCryptoParameters = macSignatureKeyCryptoParameters;

		// An empty varargs array is treated like null, and no list is created.
		if ((attributeNames != null) && (attributeNames.length > 0)) {
			this.attributeNames = new ArrayList<KMIPDataTextString>(attributeNames.length);
			for (int i = 0; i < attributeNames.length; i++) {
				// Each name becomes its own text string element with the attribute name tag. The
				// caller's order is kept.
				this.attributeNames.add(new KMIPDataTextString(4325386, attributeNames[i]));
			}
		}
	}

	/**
	 * Validate the structure and then parse it to attempt to find the specified
	 * fields.
	 *
	 * @param struct
	 *      the object to validate and parse
	 * @throws KMIPException
	 *      if the struct is null, empty or missing fields or the fields are
	 *      invalid
	 */
	public KMIPKeyWrappingSpecification(KMIPDataStruct struct) throws KMIPException {
		// All structural failures throw code 7: a null struct, a wrong tag, no elements, or a
		// missing wrapping method.
		if (struct == null) {
			throw new KMIPException(7, KMIPText
					.getErrorStructureIsNull("KMIPText.FIELD_KEY_WRAPPING_SPECIFICATION"));
		}

		// Verify we have the correct tag.
		if (struct.getTag() != 4325447) {
			throw new KMIPException(7, MessageFormat.format(
					com.ibm.tklm.kmip.Messages.getString("KMIPKeyWrappingData.1"),
					" key wrapping specification"));
		}
		// now validate that we have everything.
		ArrayList value = struct.getValue();
		if ((value == null) || (value.size() == 0)) {
			throw new KMIPException(7, KMIPText
					.getErrorStructureIsEmpty("KMIPText.FIELD_KEY_WRAPPING_SPECIFICATION"));
		}

		KMIPDataTypeObject object;
		int index = 0;
		int size = value.size();
		logger.debug(com.ibm.tklm.kmip.Messages.getString("KMIPKeyWrappingSpecification.3"));
		int tag;
		while (index < size) {
			// A null element is logged and skipped.
			object = (KMIPDataTypeObject) value.get(index++);
			if (object == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			tag = object.getTag();
			switch (tag) {
			case 4325534: // wrapping method
				if (Utilities.writeValue(this.wrappingMethod, tag)) {
					this.wrappingMethod = object.getDataEnum(tag);
				}
				break;
			case 4325430: // encryption key information
				// Utilities.writeValue, given the current field, decides whether a repeated
				// information struct replaces an earlier one. An information struct without an id
				// leaves the field null.
				if (Utilities.writeValue(this.encryptionKeyIdentification, tag)) {
					KMIPDataStruct encryptionKeyInformation = object.getDataStruct(tag);
					this.encryptionKeyIdentification = getUniqueIdentifier(encryptionKeyInformation);
					this.encryptionKeyCryptoParameters = getCryptographicParameters(encryptionKeyInformation);
				}
				break;
			case 4325454: // MAC/signature key information
				if (Utilities.writeValue(this.macSignKeyIdentification, tag)) {
					KMIPDataStruct macSignatureInformation = object.getDataStruct(tag);
					this.macSignKeyIdentification = getUniqueIdentifier(macSignatureInformation);
					this.macSignatureKeyCryptoParameters = getCryptographicParameters(macSignatureInformation);
				}
				break;
			// Attribute names may repeat. Every occurrence is appended in arrival order, and the
			// list is created on the first one. This differs from the single-valued fields guarded
			// by writeValue.
			case 4325386: // attribute name
				if (this.attributeNames == null) {
					this.attributeNames = new ArrayList<KMIPDataTextString>();
				}
				this.attributeNames.add(object.getDataTextString(tag));
				break;
			// Unrecognised tags are logged at debug level and ignored.
			default:
				logger.debug(
						MessageFormat.format(com.ibm.tklm.kmip.Messages.getString("KMIPKeyWrappingSpecification.4"),
								object.toString()));
				break;
			}
		}
		// This is checked after the loop so the wrapping method may appear anywhere in the struct.
		if (this.wrappingMethod == null) {
			throw new KMIPException(7, KMIPText
					.getErrorFieldIsNull("KMIPText.FIELD_WRAPPING_METHOD"));
		}
	}

	/**
	 * Get the unique identifier.
	 *
	 * @param object
	 *      the KMIPDataStruct object.
	 * @return the unique identifier or null if not found.
	 */
	private KMIPDataTextString getUniqueIdentifier(KMIPDataStruct object) {
		// Returns the first element with the identifier tag and type 7, or null if the struct has
		// no elements or no match.
		if (object == null) {
			return null;
		}

		KMIPDataTypeObject dataObject;
		ArrayList elements = object.getValue();
		if ((elements != null) && (elements.size() > 0)) {
			for (int i = 0; i < elements.size(); i++) {
				dataObject = (KMIPDataTypeObject) elements.get(i);

				// unique identifier stored as a text string
				if (dataObject.getTag() == 4325524 && dataObject.getType() == 7) {
					return (KMIPDataTextString) dataObject;
				}
			}
		}

		return null;
	}

	/**
	 * Extract cryptographic parameters from a structure if they exist.
	 *
	 * @param keyInfo
	 *      the KMIPDataStruct object to extract parameters from
	 * @return the parameters or null if not found
	 * @throws KMIPException
	 *      if the cryptographic parameters cannot be parsed
	 */
	private CryptographicParameters getCryptographicParameters(KMIPDataStruct keyInfo) throws KMIPException {
		// Only the first matching element is parsed. Its KMIPException propagates to the caller.
		if (keyInfo == null) {
			return null;
		}

		KMIPDataTypeObject dataObject;
		ArrayList elements = keyInfo.getValue();
		if ((elements != null) && (elements.size() > 0)) {
			for (int i = 0; i < elements.size(); i++) {
				dataObject = (KMIPDataTypeObject) elements.get(i);

				// cryptographic parameters stored as a structure
				if (dataObject.getTag() == 4325419 && dataObject.getType() == 1) {
					return new CryptographicParameters((KMIPDataStruct) dataObject);
				}
			}
		}

		return null;
	}

	/**
	 * Get the current wrapping method.
	 * @return the wrapping method in use.
	 */
	public String getEncryptionKeyUniqueIdentifier() {
		return getEncryptionKeyIdentification();
	}

	public String getMacSignKeyUniqueIdentifier() {
		return getMacSignKeyIdentification();
	}

	public int getWrappingMethod() {
		// This cannot be null, because both constructors guarantee the field.
		return this.wrappingMethod.getValue();
	}

	/**
	 * Get the encryption key identification if it is present.
	 *
	 * @return the encryption key identification or null if it is not present.
	 */
	public String getEncryptionKeyIdentification() {
		if (this.encryptionKeyIdentification == null) {
			return null;
		}

		return this.encryptionKeyIdentification.getValue();
	}

	/**
	 * Get the CryptographicParameters if present.
	 *
	 * @return CryptographicParameters or null if not present.
	 */
	public CryptographicParameters getEncryptionKeyCryptographicParameters() {
		return this.encryptionKeyCryptoParameters;
	}

	/**
	 * Get the MAC sign key identification if it is present.
	 *
	 * @return the MAC sign key identification or null if it is not present.
	 */
	public String getMacSignKeyIdentification() {
		if (this.macSignKeyIdentification == null) {
			return null;
		}

		return this.macSignKeyIdentification.getValue();
	}

	/**
	 * Get the CryptographicParameters for the MAC/Signature key if they are
	 * present.
	 *
	 * @return CryptographicParameters or null if not present.
	 */
	public CryptographicParameters getMacSignatureKeyCryptographicParameters() {
		return this.macSignatureKeyCryptoParameters;
	}

	/**
	 * Get the attribute name(s).
	 *
	 * @return an array of attribute names if present or null if they were not
	 *      present.
	 */
	public String[] getAttributeNames() {
		if ((this.attributeNames == null) || (this.attributeNames.size() == 0)) {
			return null;
		}
		// The names are copied into a new array in list order. Changing the returned array does
		// not alter this object.
		String[] names = new String[this.attributeNames.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = this.attributeNames.get(i).getValue();
		}

		return names;
	}

	/**
	 * Build a KMIP structure from the current object.
	 * @return the KMIP structure
	 */
	public KMIPDataStruct getKMIPDataTypeObject() {
		// The wrapping method is always added first, then the identifications, then the attribute
		// names in stored order.
		KMIPDataStruct kmip = new KMIPDataStruct(4325447);

		kmip.add(this.wrappingMethod);
		kmip.add(this.encryptionKeyIdentification);
		kmip.add(this.macSignKeyIdentification);
		kmip.addAll(this.attributeNames);

		return kmip;
	}

	/**
	 * Get the current object formatted as a string.
	 * @return the current object formatted as a string.
	 */
	public String toString() {
		int i;
		StringBuilder buffer = new StringBuilder();

		buffer.append("KMIPKeyWrappingSpecification");
		buffer.append(" { ");

		buffer.append(Utilities.getVariableValueAsString(4325534, this.wrappingMethod, ""));

		buffer.append(Utilities.getVariableValueAsString(4325430, this.encryptionKeyIdentification));
		buffer.append(Utilities.getVariableValueAsString(4325454, this.macSignKeyIdentification));

		// The attribute names are listed in the same order they will be encoded.
		if (this.attributeNames != null) {
			for (i = 0; i < this.attributeNames.size(); i++) {
				buffer.append(Utilities.getVariableValueAsString(4325386, this.attributeNames.get(i)));
			}
		}
		buffer.append(" } ");

		return buffer.toString();
	}
}
