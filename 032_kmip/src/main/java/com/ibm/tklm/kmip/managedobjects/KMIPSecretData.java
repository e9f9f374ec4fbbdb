package com.ibm.tklm.kmip.managedobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Secret Data is a Managed Cryptographic Object that holds a secret
 * value in a key block together with a secret data type.
 */
public class KMIPSecretData extends KMIPKey {
	private static Logger logger = Logger.getLogger(KMIPSecretData.class.getName());
	
	/**
	 * Required alongside the inherited key block; getKMIPDataTypeObject writes the secret data
	 * type first, then the key block.
	 */
	private KMIPDataEnumeration secretDataType;

	/**
	 * Construct a KMIPSecretData instance from a KeyBlock object.
	 * 
	 * @param secretDataType The SecretData Type.
	 * @param keyBlock The KeyBlock that represents the secret.
	 */
	public KMIPSecretData(int secretDataType, KMIPKeyBlock keyBlock) {
		// The superclass stores the key block before its format type is checked, so a null
		// keyBlock throws NullPointerException here.
		super(7, keyBlock);
		
		// Only key blocks with key format type 2 are accepted,
		// otherwise an IllegalArgumentException is thrown.
		int kft = keyBlock.getKeyFormatType();
		if (kft != 2) {
			final String kftdesc = Utilities.getKeyFormatTypeAsString(kft);
			throw new IllegalArgumentException(
				MessageFormat.format("KMIPSecretData.100",
									kftdesc, Utilities.intToHex(kft)));
		}
		
		this.setSecretDataType(secretDataType);
	}
	
	/**
	 * Construct a KMIPSecretData instance from a KeyMaterial as a raw array
	 * of bytes. Optionally, a variable number of KMIPAttributes associated
	 * with the key material can be provided.
	 * 
	 * @param secretDataType The SecretData Type.
	 * @param keyMaterial The raw key bytes.
	 * @param keyAttributes A variable number of KMIPAttributes
	 */
	public KMIPSecretData(int secretDataType, byte[] keyMaterial, KMIPAttribute... keyAttributes) {
		super(7);
		
		this.setSecretDataType(secretDataType);
		
		// Use the KMIPKeyBlock infrastructure to create a keyBlock.
		try {
			// Raw material is always wrapped with key format type 2, the only type the
			// KMIPKeyBlock constructor above accepts, and with no algorithm or length.
			final int kft = 2;
			this.keyBlock = new KMIPKeyBlock(kft, keyMaterial, null, null, keyAttributes);
		} catch (KMIPException e) {
			// A failure to build the key block is rethrown unchecked as IllegalArgumentException.
			throw new IllegalArgumentException(MessageFormat.format(
				Messages.getString("KMIPManagedObject.4"), "secret  data.")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public KMIPSecretData(String uniqueIdentifier, int secretDataType, KMIPKeyBlock keyBlock) {
		// A null uniqueIdentifier leaves the identifier unset.
		super(7, uniqueIdentifier, keyBlock);
		
		this.setSecretDataType(secretDataType);		
	}
	
	private void setSecretDataType(int secretDataType) {
		this.secretDataType = new KMIPDataEnumeration(4325510, secretDataType);
	}

	@SuppressWarnings("static-access")
	public KMIPSecretData(KMIPDataStruct kmipSecretData) throws KMIPException {
		super(7);
		
		setSecretData(kmipSecretData);
	}
	
	@SuppressWarnings("static-access")
	public KMIPSecretData(String uniqueIdentifier, KMIPDataStruct kmipSecretData) throws KMIPException {
		super(7);
		
		this.uniqueIdentifier = uniqueIdentifier;
		
		setSecretData(kmipSecretData);
	}

	/**
	 * Rejects any struct whose tag is not the secret data tag, the one getTagFromObjectType gives
	 * object type 7. Fields may come in any order, unknown tags go to
	 * Utilities.handleUnrecognized, and an empty or null field list throws.
	 */
	@SuppressWarnings("static-access")
	protected void setSecretData(KMIPDataStruct kmipSecretData)
			throws KMIPException {

		if (kmipSecretData.getTag() != 4325509) {
			throw new KMIPException(7, Messages.getString("KMIPSecretData.0")); //$NON-NLS-1$
		}
		
		ArrayList<KMIPDataTypeObject> values = kmipSecretData.getValue();

        if ((values != null) && (values.size() != 0)) {
            int idx = 0;
            int length = values.size();

            while (idx < length) {
                KMIPDataTypeObject nextField = values.get(idx++);
                if (nextField == null) {
                	// Null entries are logged and skipped.
                    logger.debug(KMIPText.getParsedObjectIsNullText());
                    continue;
                }
                int tag = nextField.getTag();

                switch (tag) {
                
                case 4325510: {
					if (Utilities.writeValue(this.secretDataType, tag)) {

						this.secretDataType = nextField.getDataEnum(tag);
					}
                    break;
                }
                
                case 4325440: {
					// The key block is parsed inline with the same empty check as
					// KMIPKey.setKeyBlock. When Utilities.writeValue refuses a repeat, the earlier
					// block is kept.
					if (!Utilities.writeValue(this.keyBlock, tag)) {
						break;
					}

					ArrayList<KMIPDataTypeObject> keyBlockValues = nextField.getDataStruct(tag).getValue();

					if ((keyBlockValues != null) && (keyBlockValues.size() != 0)) {

						this.keyBlock = new KMIPKeyBlock(keyBlockValues,0, keyBlockValues.size());
					} else {
						throw new KMIPException(7,
								KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_KEY_BLOCK")); //$NON-NLS-1$
					}
					
                    break;
                }
                
                default:
					Utilities.handleUnrecognized(nextField, KMIPText.getFieldName("KMIPText.FIELD_SECRET_DATA")); //$NON-NLS-1$
                    break;
                }
            }
			// Both fields are checked only after the whole list is read, since either may come
			// last.
			if (this.secretDataType == null) {
				throw new KMIPException(7,
						KMIPText.getErrorFieldIsNull("KMIPText.FIELD_SECRET_DATA_TYPE")); //$NON-NLS-1$
				} 
			if (this.keyBlock == null) {
				throw new KMIPException(7,
						KMIPText.getErrorFieldIsNull("KMIPText.FIELD_KEY_BLOCK")); //$NON-NLS-1$
				}
            
			
        } else {
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_SECRET_DATA")); //$NON-NLS-1$
		}
	}
	
	public int getSecretDataType() {
		return this.secretDataType.getValue();
	}
	
	@Override
	public KMIPDataStruct getKMIPDataTypeObject() throws KMIPException {
		// The tag comes from object type 7 through getTagFromObjectType, and keyBlock must be set.
		return new KMIPDataStruct(getTagFromObjectType(), secretDataType, keyBlock.getKMIPDataTypeObject());
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		result.append(Messages.getString("KMIPSecretData.1")); //$NON-NLS-1$
		result.append(" { "); //$NON-NLS-1$
		result.append(Utilities.getVariableValueAsString(4325510, secretDataType, "")); //$NON-NLS-1$
		String ret = result.toString();
		
		try {
			// If formatting the key block fails, its plain toString output is appended instead.
			ret += Utilities.formatKMIPDataTypeObjectOutput(keyBlock.getKMIPDataTypeObject(), 1); 
		} catch (Exception e) {
			ret += keyBlock.toString();
			ret += " } "; //$NON-NLS-1$
		}

		return ret;
	}
}
