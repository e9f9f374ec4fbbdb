/*
 * Models a KMIP key managed object whose only content is a key block. The key block can be
 * supplied directly, derived from a JCE Key, or parsed from a decoded KMIP structure. Parsing
 * walks the structure's children: the key block element goes to the base object parser chosen by
 * the global configuration, and every other tag goes to handleUnrecognized. getKMIPDataTypeObject
 * re-encodes the key block under the tag for this object type. checkParsed is the step after
 * parsing that rejects an object that never received a key block.
 */
package com.ibm.tklm.kmip.managedobjects;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.KMIPBaseObjectParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.security.Key;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPKey extends KMIPManagedObject {

	private static Logger logger = Logger.getLogger(KMIPKey.class.getName());

	/**
	 * Null until a constructor, setter or parse sets it; while it is null, toString prints its
	 * fallback form and checkParsed throws.
	 */
	protected KMIPKeyBlock keyBlock;

	public KMIPKey(int aObjectType) {
		super(aObjectType);
	}

	public KMIPKey(int aObjectType, KMIPKeyBlock aKeyBlock) {
		super(aObjectType);
		keyBlock = aKeyBlock;
	}

	/**
	 * A null identifier leaves the identifier the superclass set in place instead of overwriting
	 * it.
	 */
	public KMIPKey(int aObjectType, String aUniqueIdentifier, KMIPKeyBlock aKeyBlock) {
		super(aObjectType);
		if (aUniqueIdentifier != null) {
			uniqueIdentifier = aUniqueIdentifier;
		}
		keyBlock = aKeyBlock;
	}

	/**
	 * Maps the key's algorithm and format names through Utilities and takes the length as the
	 * encoded size in bits, so a 16-byte key gives 128. A null key throws NullPointerException
	 * before any work, and any exception raised while building the block is rethrown as
	 * IllegalArgumentException.
	 */
	public KMIPKey(int aObjectType, Key key, KMIPAttribute... attributes) {
		super(aObjectType);

		if (key == null) {
			throw new java.lang.NullPointerException(Messages.getString("KMIPKey.4")); //$NON-NLS-1$
		}
		try {

			int algorithm = Utilities.getCryptographicAlgorithm(key.getAlgorithm());
			int keyFormatType = Utilities.getKeyFormatType(key.getFormat());
			byte[] material = key.getEncoded();
			int length = material.length*8;

			// DES
			if (algorithm == 1) {
				// DES encodings carry one parity bit per byte, so the 64-bit encoding is reported
				// as 56 key bits.
				if (length == 64) {
					logger.debug(Messages.getString("KMIPKey.6")); //$NON-NLS-1$
					length = 56;
				}
			// Triple DES
			} else if (algorithm == 2) {
				// The same parity correction applies to Triple DES: 16 bytes go from 128 to 112
				// bits and 24 bytes from 192 to 168; any other length is kept as computed.
				if (length == 128) {
					logger.debug(Messages.getString("KMIPKey.7")); //$NON-NLS-1$
					length = 112;
				} else if (length == 192) {
					logger.debug(Messages.getString("KMIPKey.8")); //$NON-NLS-1$
					length = 168;
				}
			}
			keyBlock = new KMIPKeyBlock(keyFormatType, null, material,
					algorithm, length, attributes);
		} catch (Exception e) {
			throw new java.lang.IllegalArgumentException(Messages.getString("KMIPKey.5"), e); //$NON-NLS-1$
		}
	}

	/**
	 * The object type comes from the structure's tag, so that tag must map to an object type
	 * before setKey reads the children.
	 */
	public KMIPKey(ParsingContext context, KMIPDataStruct key) throws KMIPException {
		super(Utilities.getObjectTypeFromTag(key.getTag()));
		setKey(context, key);
	}

	/**
	 * Parses with a null parsing context.
	 */
	public KMIPKey(String aUniqueIdentifier, KMIPDataStruct key) throws KMIPException {
		this(aUniqueIdentifier, null, key);
	}

	public KMIPKey(String aUniqueIdentifier, ParsingContext context, KMIPDataStruct key) throws KMIPException {
		super(Utilities.getObjectTypeFromTag(key.getTag()));
		uniqueIdentifier = aUniqueIdentifier;
		setKey(context, key);
	}

	/**
	 * A null structure returns without touching keyBlock. Null children are logged and skipped, so
	 * a structure holding only nulls leaves the key without a block.
	 */
	private void setKey(ParsingContext context, KMIPDataStruct key) throws KMIPException {
		if (key == null) {
			return;
		}
		int size;
		int ii = 0;
		KMIPDataTypeObject o;
		ArrayList<KMIPDataTypeObject> v = key.getValue();
		size = (v == null) ? 0 : v.size();
		while (ii < size) {
			o = v.get(ii++);
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch (tag) {
			// Key Block
			case 4325440:
				// The key block is parsed only when Utilities.writeValue accepts the current
				// keyBlock for this tag.
				if (Utilities.writeValue(keyBlock, tag)) {
					KMIPBaseObjectParser baseObjectParser = KMIPConfig.getInstance().getBaseObjectParser(context);
					keyBlock =	 baseObjectParser.parseKeyBlock(context, o.getDataStruct(tag));
				}
				break;
			default:
				// Every other child tag is handed to handleUnrecognized together with the key
				// field name.
				handleUnrecognized(context, o, KMIPText.getFieldName("KMIPText.FIELD_KEY"));
				break;
			}
		}
	}

	public KMIPKeyBlock getKeyBlock() {
		return keyBlock;
	}

	/**
	 * Builds the block from an encoded structure with a null parsing context.
	 */
	protected void setKeyBlock(KMIPDataStruct kmipKeyBlock) throws KMIPException {
		keyBlock = new KMIPKeyBlock(null, kmipKeyBlock);
	}

	public void setKeyBlock(KMIPKeyBlock aKeyBlock) {
		keyBlock = aKeyBlock;
	}

	@Override
	public KMIPDataStruct getKMIPDataTypeObject() throws KMIPException {
		// Without a key block the result is an empty structure carrying only the object type's
		// tag.
		KMIPDataStruct s = new KMIPDataStruct(getTagFromObjectType());
		if (keyBlock != null) s.add(keyBlock.getKMIPDataTypeObject());
		return s;
	}

	@Override
	public String toString() {
		// If formatting the key block throws, including when keyBlock is null, the catch builds a
		// shorter form that prints the block through its own toString.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(Messages.getString("KMIPKey.0")); //$NON-NLS-1$
			sb.append(" (").append(Utilities.getEnumerationAsString(4325463, getObjectType())).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(Utilities.formatKMIPDataTypeObjectOutput(keyBlock.getKMIPDataTypeObject(), 1));
			return sb.toString();
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append(Messages.getString("KMIPKey.3")); //$NON-NLS-1$
			sb.append(" (").append(Utilities.getEnumerationAsString(4325463, getObjectType())).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(" { ").append(keyBlock).append(" } "); //$NON-NLS-1$ //$NON-NLS-2$
			return sb.toString();
		}
	}

	@Override
	public void checkParsed() throws KMIPException {
		// Rejects a key whose parse never produced a key block.
		if (keyBlock == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_KEY_BLOCK"));
		}
	}
}
