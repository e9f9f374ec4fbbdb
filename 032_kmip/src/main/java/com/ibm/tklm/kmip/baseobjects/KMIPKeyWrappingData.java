package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Holds the Key Wrapping Data structure, built from values for an outgoing message or parsed from
 * a received struct. Both constructors leave wrappingMethod non-null; the struct constructor
 * throws if it is absent. The getters rely on this and do not check it.
 */
public class KMIPKeyWrappingData {

	private static Logger logger = Logger.getLogger(KMIPKeyWrappingData.class.getName());

	private KMIPDataEnumeration wrappingMethod;
	private KMIPDataTextString encryptionKeyID;
	private CryptographicParameters encryptionKeyCryptoParameters;
	private KMIPDataTextString macSignatureKeyID;
	private CryptographicParameters macSignatureKeyCryptoParameters;
	private KMIPDataOctetString macSignature;
	private KMIPDataOctetString ivCounterNonce;

	/**
	 * Create a KeyWrappingData object from the supplied values.
	 * @param method the wrapping method to use
	 * @param encryptionKeyAlias the id of the encryption key, may be null
	 * @param encryptionKeyCryptoParameters the crypto parameters for the encryption key, may be null
	 * @param macSignatureKeyAlias the id of the mac/signature key, may be null
	 * @param macSignatureKeyCryptoParameters the crypto parameters for the mac/signature key, may be null
	 * @param encryptedMacSignature the encrypted or signed mac
	 * @param ivCounterNonce the initialization vector (IV), counter or nonce to be used
	 */
	public KMIPKeyWrappingData(int method, String encryptionKeyAlias, CryptographicParameters encryptionKeyCryptoParameters,
			String macSignatureKeyAlias, CryptographicParameters macSignatureKeyCryptoParameters, byte[] encryptedMacSignature,
			byte[] ivCounterNonce) {
		// The method is wrapped unconditionally, so no input leaves wrappingMethod null.
		this.wrappingMethod = new KMIPDataEnumeration(4325534, method);

		if (encryptionKeyAlias != null) {
			// The id carries the unique identifier tag, which is the tag getUniqueIdentifier
			// searches for inside key information. Ids built here and ids parsed from a struct are
			// therefore tagged alike.
			this.encryptionKeyID = new KMIPDataTextString(4325524, encryptionKeyAlias);
		}

		// Parameters are kept even when the alias is null. getKMIPDataTypeObject only emits them
		// inside key information, and only when an id is present.
		this.encryptionKeyCryptoParameters = encryptionKeyCryptoParameters;

		if (macSignatureKeyAlias != null) {
			this.macSignatureKeyID = new KMIPDataTextString(4325524, macSignatureKeyAlias);
		}

		this.macSignatureKeyCryptoParameters = macSignatureKeyCryptoParameters;

		// A null array leaves the field null, and the getter then returns null.
		if (encryptedMacSignature != null) {
			this.macSignature = new KMIPDataOctetString(4325453, encryptedMacSignature);
		}

		if (ivCounterNonce != null) {
			this.ivCounterNonce = new KMIPDataOctetString(4325437, ivCounterNonce);
		}
	}

	/**
	 * Validate the structure and then parse it to attempt to find the specified fields.
	 *
	 * @param struct the object to validate and parse
	 * @throws KMIPException if the struct is null, empty or missing fields or the fields are invalid
	 */
	public KMIPKeyWrappingData(KMIPDataStruct struct) throws KMIPException {
		// Every structural failure below throws a KMIPException with the same code, 7: a null
		// struct, a wrong tag, no elements, or no wrapping method.
		if (struct == null) {
			throw new KMIPException(7, KMIPText
					.getErrorStructureIsNull("KMIPText.FIELD_KEY_WRAPPING_DATA"));
		}

		// Verify we have the correct tag.
		if (struct.getTag() != 4325446) {
			throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPKeyWrappingData.1"),
					" key wrapping data"));
		}
		// now validate that we have everything.
		ArrayList value = struct.getValue();
		if ((value == null) || (value.size() == 0)) {
			throw new KMIPException(7, KMIPText
					.getErrorStructureIsEmpty("KMIPText.FIELD_KEY_WRAPPING_DATA"));
		}

		KMIPDataTypeObject object;
		int index = 0;
		int size = value.size();
		logger.debug(Messages.getString("KMIPKeyWrappingData.3"));
		int tag;
		while (index < size) {
			// The list is raw, so each element is cast. A null element is logged and skipped
			// rather than rejected.
			object = (KMIPDataTypeObject) value.get(index++);
			if (object == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			tag = object.getTag();
			switch (tag) {
			case 4325534: // wrapping method
				// Whether a repeated tag replaces an earlier value is decided by
				// Utilities.writeValue, which is given the current field.
				if (Utilities.writeValue(this.wrappingMethod, tag)) {
					this.wrappingMethod = object.getDataEnum(tag);
				}
				break;
			case 4325430: // encryption key information
				if (Utilities.writeValue(this.encryptionKeyID, tag)) {
					// One key information struct yields both the id and its parameters. If the
					// struct has no id, encryptionKeyID stays null, and writeValue sees null again
					// for a later occurrence of this tag.
					KMIPDataStruct encryptionKeyID = object.getDataStruct(tag);
					this.encryptionKeyID = getUniqueIdentifier(encryptionKeyID);
					this.encryptionKeyCryptoParameters = getCryptographicParameters(encryptionKeyID);
				}
				break;
			case 4325454: // MAC/signature key information
				if (Utilities.writeValue(this.macSignatureKeyID, tag)) {
					KMIPDataStruct macSignature = object.getDataStruct(tag);
					this.macSignatureKeyID = getUniqueIdentifier(macSignature);
					this.macSignatureKeyCryptoParameters = getCryptographicParameters(macSignature);
				}
				break;
			case 4325453: // MAC/signature
				if (Utilities.writeValue(this.macSignature, tag)) {
					this.macSignature = object.getDataOctetString(tag);
				}
				break;
			case 4325437: // IV/counter/nonce
				if (Utilities.writeValue(this.ivCounterNonce, tag)) {
					this.ivCounterNonce = object.getDataOctetString(tag);
				}
				break;
			// Unknown tags are only logged at debug level and otherwise ignored, so unexpected
			// fields do not fail the parse.
			default:
				logger.debug(MessageFormat.format(Messages.getString("KMIPKeyWrappingData.4"), object.toString()));
				break;
			}
		}
		// This check runs after the loop because the wrapping method may appear at any position in
		// the struct.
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
		// The first element with the identifier tag and type 7 wins. An element with the right tag
		// but another type is passed over. The element itself is returned, not a new wrapper.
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
	 * @param keyInfo the KMIPDataStruct object to extract parameters from
	 *
	 * @return the parameters or null if not found
	 * @throws KMIPException if the cryptographic parameters cannot be parsed
	 */
	private CryptographicParameters getCryptographicParameters(KMIPDataStruct keyInfo) throws KMIPException {
		// Only the first matching element is used. A KMIPException from the
		// CryptographicParameters constructor propagates to the struct constructor.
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
	 * Get the wrapping method that is to be used.
	 *
	 * @return the wrapping method
	 */
	public void setEncryptionKeyCryptographicParameters(CryptographicParameters encryptionKeyCryptoParameters) {
		this.encryptionKeyCryptoParameters = encryptionKeyCryptoParameters;
	}

	public void setMacSignatureKeyCryptographicParameters(CryptographicParameters macSignatureKeyCryptoParameters) {
		this.macSignatureKeyCryptoParameters = macSignatureKeyCryptoParameters;
	}

	public int getWrappingMethod() {
		// This cannot be null here, because both constructors guarantee wrappingMethod.
		return this.wrappingMethod.getValue();
	}

	/**
	 * Get the unique identifier of the encryption key if it is present.
	 *
	 * @return the unique identifier of the encryption key or null if it is not
	 *         present.
	 */
	public String getEncryptionKeyUniqueIdentifier() {
		if (this.encryptionKeyID == null) {
			return null;
		}

		return this.encryptionKeyID.getValue();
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
	 * Get the unique identifier of the MAC/Signature key if it is present.
	 *
	 * @return the unique identifier of the MAC/Signature key or null if it is
	 *         not present.
	 */
	public String getMacSignatureKeyUniqueIdentifier() {
		if (this.macSignatureKeyID == null) {
			return null;
		}

		return this.macSignatureKeyID.getValue();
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
	 * Set the MAC signature to the supplied value.
	 * @param encryptedMacSignature the new encrypted or signed mac
	 */
	public void setMACSignature(byte[] encryptedMacSignature) {
		// Passing null removes the signature rather than storing an empty value.
		if (encryptedMacSignature == null) {
			this.macSignature = null;
		} else {
			this.macSignature = new KMIPDataOctetString(4325453, encryptedMacSignature);
		}
	}

	/**
	 * Get the current MAC signature.
	 * @return the encrypted or signed mac or null if not present.
	 */
	public byte[] getMACSignature() {
		if (this.macSignature == null) {
			return null;
		}

		return this.macSignature.getValue();
	}

	/**
	 * Set the IV counter nonce to the supplied value.
	 * @param ivCounterNonce the new IV, counter or nonce
	 */
	public void setIVCounterNonce(byte[] ivCounterNonce) {
		// Passing null removes the IV/counter/nonce.
		if (ivCounterNonce == null) {
			this.ivCounterNonce = null;
		} else {
			this.ivCounterNonce = new KMIPDataOctetString(4325437, ivCounterNonce);
		}
	}

	/**
	 * Get the current IV counter nonce.
	 * @return the current IV counter nonce or null if not present.
	 */
	public byte[] getIVCounterNonce() {
		if (this.ivCounterNonce == null) {
			return null;
		}

		return this.ivCounterNonce.getValue();
	}

	/**
	 * Build a KMIP structure from the current object.
	 * @return the KMIP structure
	 */
	public KMIPDataStruct getKMIPDataTypeObject() {
		// Elements are added in a fixed order: wrapping method, encryption key information,
		// MAC/signature key information, signature, then IV/counter/nonce.
		KMIPDataStruct kmip = new KMIPDataStruct(4325446);

		kmip.add(this.wrappingMethod);

		KMIPDataTypeObject encryptionKeyInfo;
		// Key information is written only when an id exists. Parameters held without an id are not
		// emitted.
		if (this.encryptionKeyID != null) {
			if (this.encryptionKeyCryptoParameters != null) {
				KMIPDataStruct params = this.encryptionKeyCryptoParameters.getKMIPData();
				// The parameters are retagged to 4325419, the tag getCryptographicParameters
				// matches. Without this, a round trip through the struct constructor would not
				// find them.
				params.setTag(4325419);
				encryptionKeyInfo =  new KMIPDataStruct(4325430, this.encryptionKeyID, params);
			} else {
				encryptionKeyInfo = new KMIPDataStruct(4325430, this.encryptionKeyID);
			}
			kmip.add(encryptionKeyInfo);
		}

		KMIPDataTypeObject signatureKeyInfo;
		if (this.macSignatureKeyID != null) {
			if (this.macSignatureKeyCryptoParameters != null) {
				KMIPDataStruct params = this.macSignatureKeyCryptoParameters.getKMIPData();
				// The same retagging is applied to the MAC/signature key parameters so they parse
				// back.
				params.setTag(4325419);
				signatureKeyInfo = new KMIPDataStruct(4325454, this.macSignatureKeyID, params);
			} else {
				signatureKeyInfo = new KMIPDataStruct(4325454, this.macSignatureKeyID);
			}
			kmip.add(signatureKeyInfo);
		}

		kmip.add(this.macSignature);
		kmip.add(this.ivCounterNonce);

		return kmip;
	}

	/**
	 * Get the current object formatted as a string.
	 * @return the current object formatted as a string.
	 */
	public String toString() {
		// The output is one line. Key information blocks appear only when their id is set.
		StringBuilder buffer = new StringBuilder();

		buffer.append("KMIPKeyWrappingData");
		buffer.append(" { ");

		buffer.append(Utilities.getVariableValueAsString(4325534, this.wrappingMethod, ""));

		if (this.encryptionKeyID != null) {
			buffer.append(Messages.getString("KMIPKeyWrappingData.9"));
				buffer.append(" { ");

				buffer.append(Utilities.getVariableValueAsString(4325524, this.encryptionKeyID));

				if (this.encryptionKeyCryptoParameters != null) {
					buffer.append(this.encryptionKeyCryptoParameters.toOnelineString());
				}

				buffer.append(" } ");
		}

		if (this.macSignatureKeyID != null) {
			buffer.append(Messages.getString("KMIPKeyWrappingData.12"));
			buffer.append(" { ");

			buffer.append(Utilities.getVariableValueAsString(4325524, this.macSignatureKeyID, ""));

			if (this.macSignatureKeyCryptoParameters != null) {
				buffer.append(this.macSignatureKeyCryptoParameters.toOnelineString());
			}

			buffer.append(" } ");
		}

		buffer.append(Utilities.getVariableValueAsString(4325453, this.macSignature));
		buffer.append(Utilities.getVariableValueAsString(4325437, this.ivCounterNonce));

		buffer.append(" } ");

		return buffer.toString();
	}
}
