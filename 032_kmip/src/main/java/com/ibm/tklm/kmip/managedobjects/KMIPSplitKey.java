/*
 * Holds a split-key managed object. It stores the part count, this part's identifier, the
 * threshold, the split method and an optional prime field size, each wrapped in a tagged KMIP data
 * value, plus the key block it inherits from KMIPKey. It is filled either from plain values
 * through setSplitKeyVariables or by parsing a split-key structure in setSplitKey. Both paths
 * reject split method 3 without a prime field size. getKMIPDataTypeObject turns the object back
 * into a structure holding the same tagged values followed by the encoded key block.
 */
package com.ibm.tklm.kmip.managedobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.datastructures.KMIPDataBigInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.math.BigInteger;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPSplitKey extends KMIPKey {

	private static Logger logger = Logger.getLogger(KMIPSplitKey.class.getName());

	protected KMIPDataInteger splitKeyParts;

	protected KMIPDataInteger keyPartIdentifier;

	protected KMIPDataInteger splitKeyThreshold;

	protected KMIPDataEnumeration splitKeyMethod;

	/**
	 * Stays null when no prime size is given or parsed; the code requires it only for split method
	 * 3.
	 */
	protected KMIPDataBigInteger primeFieldSize;

	/**
	 * Constructor
	 * @param splitParts
	 * @param keyPartID
	 * @param splitThreshold
	 * @param splitMethod
	 * @param primeSize can be null if the split key method is not polynomial sharing over a prime field (3).
	 * @param keyBlock
	 */
	public KMIPSplitKey(int splitParts, int keyPartID, int splitThreshold, int splitMethod, BigInteger primeSize, KMIPKeyBlock keyBlock) {
		// Object type 5 is handed to KMIPKey, and getKMIPDataTypeObject later takes its outer tag
		// from getTagFromObjectType.
		super(5, keyBlock); // object type: split key
		setSplitKeyVariables(splitParts, keyPartID, splitThreshold, splitMethod, primeSize);
	}

	/**
	 * Constructor
	 * @param uniqueIdentifier
	 * @param splitParts
	 * @param keyPartID
	 * @param splitThreshold
	 * @param splitMethod
	 * @param primeSize can be null if the split key method is not polynomial sharing over a prime field (3).
	 * @param keyBlock
	 */
	public KMIPSplitKey(String uniqueIdentifier, int splitParts, int keyPartID, int splitThreshold, int splitMethod, BigInteger primeSize, KMIPKeyBlock keyBlock) {
		super(5, uniqueIdentifier, keyBlock);
		setSplitKeyVariables(splitParts, keyPartID, splitThreshold, splitMethod, primeSize);		
	}
	
	/**
	 * Wraps each plain value in a data object carrying its tag. The method-3 check runs after the
	 * four fields are assigned and throws IllegalArgumentException, not KMIPException. A prime
	 * size given with any other method is still kept and later serialized.
	 */
	private void setSplitKeyVariables(int splitParts, int keyPartID, int splitThreshold, int splitMethod, BigInteger primeSize) {
		this.splitKeyParts = new KMIPDataInteger(4325515, splitParts);
		this.keyPartIdentifier = new KMIPDataInteger(4325444, keyPartID);
		this.splitKeyThreshold = new KMIPDataInteger(4325516, splitThreshold);
		this.splitKeyMethod = new KMIPDataEnumeration(4325514, splitMethod);
		/* method 3 (prime field polynomial sharing) requires a prime field size */
		if (splitMethod == 3 && primeSize == null) {
			throw new IllegalArgumentException(Messages.getString("KMIPSplitKey.2")); //$NON-NLS-1$
		}
		if (primeSize != null) {
			this.primeFieldSize = new KMIPDataBigInteger(4325474, primeSize);
		}
	}

	
	/**
	 * Starts with object type 5 and no field values; setSplitKey fills them from the structure or
	 * throws KMIPException, so the caller never receives a partly filled object.
	 */
	public KMIPSplitKey(KMIPDataStruct structure) throws KMIPException {
		super(5);
		setSplitKey(structure);
	}
	
	public KMIPSplitKey(String uniqueIdentifier, KMIPDataStruct structure) throws KMIPException {
		super(5);
		// The identifier comes only from the caller; setSplitKey neither reads nor sets it.
		this.uniqueIdentifier = uniqueIdentifier;
		setSplitKey(structure);
	}
	
	/**
	 * Walks the structure's children once, in order, and replaces a field only when
	 * Utilities.writeValue accepts the current value for that tag. After the loop, the key part
	 * identifier, part count, threshold, method and key block must all be set. Method 3 also needs
	 * a prime field size. Every failure throws KMIPException with code 7.
	 */
	protected void setSplitKey(KMIPDataStruct structure) throws KMIPException {
		/* correct structure ? */
		if (structure.getTag() == 4325513) {
			ArrayList<KMIPDataTypeObject> datatypeArray = structure.getValue();
			// A null or empty child list is rejected rather than parsed as a structure with
			// nothing set.
			if (datatypeArray != null && datatypeArray.size() != 0) {
				/* get a list of the data type objects */
				int x = 0;
				int len = datatypeArray.size();
				while (x < len) {
					KMIPDataTypeObject structuredObject = datatypeArray.get(x++);
					if (structuredObject == null) {
						// Null children are logged at debug level and skipped without failing the
						// parse.
						logger.debug(KMIPText.getParsedObjectIsNullText());
						continue;
					}
					int tag = structuredObject.getTag();
					switch(tag) {
						case 4325440: // key block
							if (Utilities.writeValue(this.keyBlock, tag)) {
								// The key block is stored through setKeyBlock from the raw child
								// structure, not by direct assignment like the other tags.
								this.setKeyBlock(structuredObject.getDataStruct(tag));
							}
							break;
	
						case 4325444: // key part identifier
							if(Utilities.writeValue(this.keyPartIdentifier, tag)) {
								this.keyPartIdentifier = structuredObject.getDataInteger(tag);
							}
							break;
	
						case 4325474: // prime field size
							if(Utilities.writeValue(this.primeFieldSize, tag)) {
								this.primeFieldSize = structuredObject.getDataBigInteger(tag);
							}
							break;
	
						case 4325514: // split key method
							if(Utilities.writeValue(this.splitKeyMethod, tag)) {
								this.splitKeyMethod = structuredObject.getDataEnum(tag);
							}
							break;
	
						case 4325515: // split key parts
							if(Utilities.writeValue(this.splitKeyParts, tag)) {
								this.splitKeyParts = structuredObject.getDataInteger(tag);
							}
							break;
	
						case 4325516: // split key threshold
							if(Utilities.writeValue(this.splitKeyThreshold, tag)) {
								this.splitKeyThreshold = structuredObject.getDataInteger(tag);
							}
							break;
	
						default:
							// Unknown tags are passed to Utilities.handleUnrecognized with the
							// split-key field name instead of being stored.
							Utilities.handleUnrecognized(structuredObject, KMIPText.getFieldName("KMIPText.FIELD_SPLIT_KEY")); //$NON-NLS-1$
							break;
					}
				}
			} else {
				throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_SPLIT_KEY")); //$NON-NLS-1$
			}
		} else {
			throw new KMIPException(7, Messages.getString("KMIPSplitKey.0")); //$NON-NLS-1$
		}
		// Runs only after every child has been read, so the required fields may appear in any
		// order within the structure.
		if (this.keyPartIdentifier == null || this.splitKeyParts == null ||
			this.splitKeyThreshold == null || this.keyBlock == null || this.splitKeyMethod == null) {
			throw new KMIPException(7,
					KMIPText.mustAllBeSpecified( "KMIPText.FIELD_SPLIT_KEY_PARTS", "KMIPText.FIELD_KEY_PART_IDENTIFIER", //$NON-NLS-1$ //$NON-NLS-2$
							"KMIPText.FIELD_SPLIT_KEY_THRESHOLD", "KMIPText.FIELD_SPLIT_KEY", "KMIPText.FIELD_KEY_BLOCK") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Runs after the required-field check, so splitKeyMethod is non-null here. For example, a
		// structure with method 3 and no prime field size child passes the loop and the check
		// above, but fails here.
		if (this.splitKeyMethod.getValue() == 3 &&
			this.primeFieldSize == null) {
			throw new KMIPException(7, Messages.getString("KMIPSplitKey.3")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Every constructor either sets all four integer fields or throws, so these getters unwrap
	 * without a null check.
	 */
	public int getSplitKeyParts() {
		return this.splitKeyParts.getValue();
	}
	
	public int getKeyPartIdentifier() {
		return this.keyPartIdentifier.getValue();
	}
	
	public int getSplitKeyThreshold() {
		return this.splitKeyThreshold.getValue();
	}
	
	public int getSplitKeyMethod() {
		return this.splitKeyMethod.getValue();
	}
	
	/**
	 * Returns null when no prime size was given or parsed.
	 */
	public BigInteger getPrimeFieldSize() {
		BigInteger primeFieldSize = null;
		if (this.primeFieldSize != null) {
			primeFieldSize = this.primeFieldSize.getBigInteger();
		}
		return primeFieldSize;
	}
	
	@Override
	public KMIPDataStruct getKMIPDataTypeObject() throws KMIPException {
		// Children are added in a fixed order: parts, identifier, threshold, method, prime size,
		// then the key block. The key block is encoded again on every call.
		KMIPDataStruct structuredObject = new KMIPDataStruct(getTagFromObjectType());
		structuredObject.add(this.splitKeyParts);
		structuredObject.add(this.keyPartIdentifier);
		structuredObject.add(this.splitKeyThreshold);
		structuredObject.add(this.splitKeyMethod);
		structuredObject.add(this.primeFieldSize);
		structuredObject.add(this.keyBlock.getKMIPDataTypeObject());		
		return structuredObject;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(); 
		sb.append(Messages.getString("KMIPSplitKey.1")); //$NON-NLS-1$
		sb.append(" { "); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325515, this.splitKeyParts));
		// The identifier entry uses the overload with an extra empty-string argument, unlike the
		// other fields.
		sb.append(Utilities.getVariableValueAsString(4325444, this.keyPartIdentifier, "")); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325516, this.splitKeyThreshold));
		sb.append(Utilities.getVariableValueAsString(4325514, this.splitKeyMethod));
		sb.append(Utilities.getVariableValueAsString(4325474, this.primeFieldSize));
		String retVal = sb.toString();
		
		// Any exception from formatting the key block is caught, and the key block's own toString
		// is appended instead, so this step cannot make toString fail.
		try {
			retVal += Utilities.formatKMIPDataTypeObjectOutput(this.keyBlock.getKMIPDataTypeObject(), 1);
		} catch (Exception e) {
			retVal += this.keyBlock.toString() + " } "; //$NON-NLS-1$
		}
		return retVal;
	}
}
