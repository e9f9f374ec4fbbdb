/*
 * Represents the key-type managed objects as an object type plus one key block, and converts
 * between that and a KMIPDataStruct. A key block is supplied directly or built from a
 * java.security Key, whose algorithm, format and encoded length are translated through Utilities.
 * It can also come from parsing a struct, whose tag sets the object type through
 * getObjectTypeFromTag. setKey walks the struct's fields and hands the key block field to
 * setKeyBlock, which builds a KMIPKeyBlock from the nested list. getKMIPDataTypeObject reverses
 * this, wrapping the key block's own struct in the tag for the current object type.
 */
package com.ibm.tklm.kmip.managedobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.security.Key;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPKey extends KMIPManagedObject {
	
	private static Logger  logger = Logger.getLogger(KMIPKey.class.getName());
	
	/**
	 * Protected so that subclasses such as KMIPSecretData can build or parse the block themselves;
	 * the constructor taking only an object type leaves it null.
	 */
	protected KMIPKeyBlock keyBlock;

	public KMIPKey(int objectType) {
		super(objectType);
	}
	
	public KMIPKey(int objectType, KMIPKeyBlock keyBlock) {
		super(objectType);
		this.keyBlock = keyBlock;
	}
	
	/**
	 * A null identifier leaves the inherited field as it is instead of overwriting it.
	 */
	public KMIPKey(int objectType, String uniqueIdentifier, KMIPKeyBlock keyBlock) {
		super(objectType);
		
		if (uniqueIdentifier != null) {
			this.uniqueIdentifier = uniqueIdentifier;
		}
		
		this.keyBlock = keyBlock;
	}

	/**
	 * Derives every key block field from the Key. A null key throws NullPointerException, and any
	 * failure while translating or building is rethrown as IllegalArgumentException with the cause
	 * attached.
	 */
	@SuppressWarnings("static-access")
	public KMIPKey(int objectType, Key key, KMIPAttribute... kmipAttributes) {
		super(objectType);

		if (key == null) {
			throw new NullPointerException(MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), key, "null"));
		}
		
		try {
			final int cryptographicAlgorithm = Utilities.getCryptographicAlgorithm(key.getAlgorithm());
			final int keyFormatType = Utilities.getKeyFormatType(key.getFormat());
			byte[] encoded = key.getEncoded();
			
			// It needs to be in bits.
			int cryptographicLength = encoded.length * 8;

			// A 64-bit DES encoding includes parity bits, so report the
			// 56 actual key bits.
			if (cryptographicAlgorithm == 1 && cryptographicLength == 64) {
				// For example, a 16-byte key gives 128 bits, while an 8-byte key with algorithm
				// value 1 gives 64 and is lowered to 56.
				cryptographicLength = 56;
			}
			
			this.keyBlock = new KMIPKeyBlock(keyFormatType, encoded, cryptographicAlgorithm, cryptographicLength, kmipAttributes);

		} catch (Exception e) {
			throw new IllegalArgumentException(Messages.getString("KMIPKey.5"), e);
		} 
	}

	/**
	 * The object type comes from the struct's tag, so an unknown tag throws before any field is
	 * read; no separate tag check is made.
	 */
	@SuppressWarnings("static-access")
	public KMIPKey(KMIPDataStruct kmipKey) throws KMIPException {
		super(getObjectTypeFromTag(kmipKey.getTag()));
		
		setKey(kmipKey); 
	}
	
	@SuppressWarnings("static-access")
	public KMIPKey(String uniqueIdentifier, KMIPDataStruct kmipKey) throws KMIPException {
		super(getObjectTypeFromTag(kmipKey.getTag()));
		
		this.uniqueIdentifier = uniqueIdentifier;
		
		setKey(kmipKey); 
	}

	/**
	 * Requires a non-empty field list with a key block among its fields; null entries are skipped
	 * and other tags go to Utilities.handleUnrecognized.
	 */
	private void setKey(KMIPDataStruct kmipKey) throws KMIPException {

        ArrayList<KMIPDataTypeObject> values = kmipKey.getValue();

        if ((values != null) && (values.size() != 0)) {
            int idx = 0;
            int length = values.size();

            while (idx < length) {
                KMIPDataTypeObject nextField = values.get(idx++);
                if (nextField == null) {
                    logger.debug(KMIPText.getParsedObjectIsNullText());
                    continue;
                }
                int tag = nextField.getTag();

                switch (tag) {
                case 4325440: {
					// The key block is replaced only when Utilities.writeValue returns true for
					// the current block and this tag.
					if (Utilities.writeValue(this.keyBlock, tag)) {
						setKeyBlock(nextField.getDataStruct(tag));
					}
                    break;
                }
                default:
					Utilities.handleUnrecognized(nextField, KMIPText.getFieldName("KMIPText.FIELD_KEY")); //$NON-NLS-1$
                    break;
                }
            }
            
			if (keyBlock == null) {
				throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_KEY_BLOCK")); //$NON-NLS-1$
			}
            
        } else {
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_KEY")); //$NON-NLS-1$
		}
		
	}
	
	@SuppressWarnings("static-access")
	protected void setKeyBlock(KMIPDataStruct kmipKeyBlock) throws KMIPException {

        ArrayList<KMIPDataTypeObject> values = kmipKeyBlock.getValue();

        if ((values != null) && (values.size() != 0)) {

        	// Passes the whole nested list, from index 0 to its size, to the KMIPKeyBlock
        	// constructor, which parses it.
        	keyBlock = new KMIPKeyBlock(values, 0, values.size());

		} else {
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_KEY_BLOCK")); //$NON-NLS-1$
		}
	}

	public KMIPKeyBlock getKeyBlock() {
		return keyBlock;
	}

	public void setKeyBlock(KMIPKeyBlock keyBlock) {

		this.keyBlock = keyBlock;
	}

	/**
	 * getTagFromObjectType throws for an object type outside 1 to 8, so such an object cannot be
	 * encoded.
	 */
	@Override
	public KMIPDataStruct getKMIPDataTypeObject() throws KMIPException {
		KMIPDataStruct kmipKey = new KMIPDataStruct(getTagFromObjectType(), keyBlock.getKMIPDataTypeObject());

		return kmipKey;
	}
	
	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		
		// If formatting the key block throws, the partial text is discarded and a simpler form
		// using the block's toString is built instead.
		try {
			result.append(Messages.getString("KMIPKey.0")); //$NON-NLS-1$
			result.append(" ("); //$NON-NLS-1$
			result.append(Utilities.getObjectTypeAsString(getObjectType()));
			result.append(")"); //$NON-NLS-1$
			
			result.append(Utilities.formatKMIPDataTypeObjectOutput(keyBlock.getKMIPDataTypeObject(), 1));
			
			return result.toString();
		} catch (Exception e) {
			result.setLength(0);
			result.append(Messages.getString("KMIPKey.3")); //$NON-NLS-1$
			result.append(" { "); //$NON-NLS-1$
			result.append(keyBlock.toString());
			result.append(" } "); //$NON-NLS-1$
		}
		
		return result.toString();
	}

}
