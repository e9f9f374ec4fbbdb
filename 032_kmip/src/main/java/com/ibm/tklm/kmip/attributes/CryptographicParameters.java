/*
 * Holds the Cryptographic Parameters attribute value as optional typed fields, each null when
 * absent. It is built either from Java values through three chained constructors or by parsing a
 * KMIP structure. Each wider value constructor calls the next narrower one and then sets only its
 * own fields. The parsing constructor reads only block cipher mode, padding method, hashing
 * algorithm and role type, and sends every other tag to handleUnrecognized. getKMIPData writes all
 * eleven fields into one Attribute Value structure, while equals, hashCode and toOnelineString
 * look only at the four base fields.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CryptographicParameters extends
		KMIPAttributeValue {

	private static Logger logger = Logger.getLogger(CryptographicParameters.class.getName());
	
	/**
	 * Base fields, each left null unless a constructor argument or a parsed element supplies it;
	 * the getters turn a null field into a null Integer.
	 */
	protected KMIPDataEnumeration blockCipherMode = null;
	protected KMIPDataEnumeration paddingMethod = null;
	protected KMIPDataEnumeration hashingAlgorithm = null;
	protected KMIPDataEnumeration keyRoleType = null;

	/**
	 * Wraps each non-null argument in an enumeration carrying that field's fixed tag, the same tag
	 * the parsing constructor matches; a null argument leaves its field null.
	 */
	public CryptographicParameters(Integer blockCipherMode_value, Integer paddingMethod_value, 
			Integer hashingAlgorithm_value, Integer roleType_value) {

		if (blockCipherMode_value != null)
			this.blockCipherMode = new KMIPDataEnumeration(4325393, blockCipherMode_value);

		if (paddingMethod_value != null)
			this.paddingMethod = new KMIPDataEnumeration(4325471, paddingMethod_value);

		if (hashingAlgorithm_value != null)
			this.hashingAlgorithm = new KMIPDataEnumeration(4325432, hashingAlgorithm_value);

		if (roleType_value != null)
			this.keyRoleType = new KMIPDataEnumeration(4325507, roleType_value);
	}
	
	/**
	 * Fields set only by the value constructors below; the parsing constructor has no case for
	 * their tags.
	 */
	protected KMIPDataBoolean randomIV = null;
	protected KMIPDataEnumeration cryptographicAlgorithm = null;

	/**
	 * Also carries the Random IV flag and the cryptographic algorithm of KMIP 1.2.
	 */
	public CryptographicParameters(Integer blockCipherMode_value, Integer paddingMethod_value,
			Integer hashingAlgorithm_value, Integer roleType_value, boolean randomIV, Integer cryptographicAlgorithm) {
		// The four base fields are set first; randomIV is then always non-null, because a
		// primitive boolean has no absent state, so a false flag is still stored as an element.
		this(blockCipherMode_value, paddingMethod_value, hashingAlgorithm_value, roleType_value);
		this.randomIV = new KMIPDataBoolean(4325573, randomIV);
		if (cryptographicAlgorithm != null)
			this.cryptographicAlgorithm = new KMIPDataEnumeration(4325416, cryptographicAlgorithm);
	}

	/**
	 * A field this version does not know; version subclasses take their own fields here.
	 */
	protected void handleUnrecognized(ParsingContext context, int attributeTag, KMIPDataTypeObject unknown) throws KMIPException {
		// The unknown element is handed to the shared utility under the Cryptographic Parameters
		// field name, and that utility decides whether to throw or log; context and attributeTag
		// are not used at this level.
		Utilities.handleUnrecognized(unknown, KMIPText.getFieldName("KMIPText.FIELD_CRYPTOGRAPHIC_PARAMETERS"));
	}

	public Integer getKeyRoleType() {
		return (this.keyRoleType != null) ? this.keyRoleType.getValue() : null;
	}

	/**
	 * An absent flag reads as false, so a caller cannot tell a missing Random IV element from one
	 * sent as false.
	 */
	public boolean getIvFlag() {
		return this.randomIV != null && this.randomIV.getValue();
	}

	/**
	 * Also carries the KMIP 1.4 fields: salt length, P source, mask generator, its hashing
	 * algorithm and the tag length.
	 */
	public CryptographicParameters(Integer blockCipherMode_value, Integer paddingMethod_value,
			Integer hashingAlgorithm_value, Integer roleType_value, boolean randomIV, Integer cryptographicAlgorithm,
			Integer saltLength, byte[] pSource, Integer maskGenerator, Integer maskGenHashAlgo, Integer tagLength) {
		// Reuses the KMIP 1.2 constructor, so randomIV is always set here as well; each 1.4
		// argument that is null leaves its field null.
		this(blockCipherMode_value, paddingMethod_value, hashingAlgorithm_value, roleType_value, randomIV, cryptographicAlgorithm);
		if (saltLength != null)
			this.v14SaltLength = new KMIPDataInteger(4325632, saltLength);
		if (pSource != null)
			this.v14PSource = new KMIPDataOctetString(4325635, pSource);
		if (maskGenerator != null)
			this.v14MaskGenerator = new KMIPDataEnumeration(4325633, maskGenerator);
		if (maskGenHashAlgo != null)
			this.v14MaskGenHashAlgo = new KMIPDataEnumeration(4325634, maskGenHashAlgo);
		if (tagLength != null)
			this.v14TagLength = new KMIPDataInteger(4325582, tagLength);
	}

	/**
	 * Declared after the constructor that assigns them, which is harmless: field initializers run
	 * before any constructor body, so the assignments above are not reset to null.
	 */
	private KMIPDataInteger v14SaltLength = null;
	private KMIPDataOctetString v14PSource = null;
	private KMIPDataEnumeration v14MaskGenerator = null;
	private KMIPDataEnumeration v14MaskGenHashAlgo = null;
	private KMIPDataInteger v14TagLength = null;

	public Integer getMaskGenerator() {
		return (this.v14MaskGenerator != null) ? this.v14MaskGenerator.getValue() : null;
	}

	public Integer getMaskGenHashAlgorithm() {
		return (this.v14MaskGenHashAlgo != null) ? this.v14MaskGenHashAlgo.getValue() : null;
	}

	public Integer getSaltLength() {
		return (this.v14SaltLength != null) ? this.v14SaltLength.getValue() : null;
	}

	public Integer getTagLength() {
		return (this.v14TagLength != null) ? this.v14TagLength.getValue() : null;
	}

	public byte[] getPSource() {
		return (this.v14PSource != null) ? this.v14PSource.getValue() : null;
	}

	public Integer getCryptoAlgoithm() {
		return (this.cryptographicAlgorithm != null) ? this.cryptographicAlgorithm.getValue() : null;
	}

	/**
	 * Accepts any mix of fields, including all of them null.
	 */
	@Override
	public void checkAllFields() throws KMIPException {
		
	}
	
	/**
	 * The parsing context is ignored; parsing is the same as in the single-argument constructor.
	 */
	public CryptographicParameters(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		this(data);
	}

	public CryptographicParameters(KMIPDataStruct data) throws KMIPException {
		logger.debug(Messages.getString("CryptographicParameters.0"));

		ArrayList<KMIPDataTypeObject> dataList = data.getValue();
		// A null or empty element list is rejected with a KMIPException before any field is read.
		if ((dataList == null) || (dataList.size() == 0)) {
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_CRYPTOGRAPHIC_PARAMETERS"));
		}
		
		int n = dataList.size();
		int i = 0;
		while (i < n) {
			
			// The index advances before the null check, so skipping a null entry with continue
			// cannot loop forever.
			KMIPDataTypeObject object = dataList.get(i++);

			if (object == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			
			int tag = object.getTag();
			switch (tag) {
			
				// Block Cipher Mode
				case 4325393:
					// The field is replaced only when Utilities.writeValue allows it for the value
					// held so far, so that call decides what a repeated tag does.
					if (Utilities.writeValue(this.blockCipherMode, tag))
						this.blockCipherMode = object.getDataEnum(tag);
					break;

				// Padding Method
				case 4325471:
					if (Utilities.writeValue(this.paddingMethod, tag))
						this.paddingMethod = object.getDataEnum(tag);
					break;

				// Hashing Algorithm
				case 4325432:
					if (Utilities.writeValue(this.hashingAlgorithm, tag))
						this.hashingAlgorithm = object.getDataEnum(tag);
					break;

				// Role Type
				case 4325507:
					if (Utilities.writeValue(this.keyRoleType, tag))
						this.keyRoleType = object.getDataEnum(tag);
					break;

				// Random IV, cryptographic algorithm and the 1.4 tags have no case here, so they
				// reach handleUnrecognized like any foreign tag, where a subclass override can
				// take them.
				default:
					handleUnrecognized(null, tag, object);
					break;
			}
		}
	}
	
	public Integer getBlockCipherMode() {
		return (this.blockCipherMode != null) ? this.blockCipherMode.getValue() : null;
	}
	
	public Integer getPaddingMethod() {
		return (this.paddingMethod != null) ? this.paddingMethod.getValue() : null;
	}

	public Integer getHashingAlgorithm() {
		return (this.hashingAlgorithm != null) ? this.hashingAlgorithm.getValue() : null;
	}

	/**
	 * Gives the same result as getKeyRoleType; equals reads the role type through this getter.
	 */
	public Integer getRoleType() {
		return (this.keyRoleType != null) ? this.keyRoleType.getValue() : null;
	}

	/**
	 * Fields are added in a fixed order, base fields first, then algorithm, Random IV and the 1.4
	 * fields; null fields are passed to add as they are.
	 */
	@Override
	public KMIPDataStruct getKMIPData() {
		// Wrapped as an Attribute Value structure
		KMIPDataStruct data = new KMIPDataStruct(4325387);
		
		data.add(this.blockCipherMode);
		data.add(this.paddingMethod);
		data.add(this.hashingAlgorithm);
		data.add(this.keyRoleType);
		data.add(this.cryptographicAlgorithm);
		data.add(this.randomIV);
		data.add(this.v14SaltLength);
		data.add(this.v14PSource);
		data.add(this.v14MaskGenerator);
		data.add(this.v14MaskGenHashAlgo);
		data.add(this.v14TagLength);
		
		return data;
	}

	
	@Override
	public int hashCode() {
		// Adds the hashes of the four base fields to a fixed seed, the same fields equals
		// compares; because addition ignores order, swapping which fields hold which values can
		// give the same hash.
		int hash = 497547;

		if (this.paddingMethod != null)
			hash += this.paddingMethod.hashCode();

		if (this.blockCipherMode != null)
			hash += this.blockCipherMode.hashCode();
		
		if (this.hashingAlgorithm != null)
			hash += this.hashingAlgorithm.hashCode();
		
		if (this.keyRoleType != null)
			hash += this.keyRoleType.hashCode();
		
		return hash;
	}
	
	
	/**
	 * Only the four base fields are compared, so two objects that differ only in the 1.2 or 1.4
	 * fields are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		
		if (o instanceof CryptographicParameters) {

			CryptographicParameters testCP = (CryptographicParameters)o;
			
			// Each field passes only if both sides are null or both hold the same integer; for
			// example, a null mode here against mode 1 on the other side returns false at once.
			if (this.blockCipherMode == null) {
				if (testCP.getBlockCipherMode() != null) return false;

			} else if (testCP.getBlockCipherMode() == null || this.blockCipherMode.getValue() != testCP.getBlockCipherMode().intValue()) {
				return false;
			}

			if (this.paddingMethod == null) {
				if (testCP.getPaddingMethod() != null) return false;
				
			} else if (testCP.getPaddingMethod() == null || this.paddingMethod.getValue() != testCP.getPaddingMethod().intValue()) {
				return false;
			}
			
			if (this.keyRoleType == null) {
				if (testCP.getRoleType() != null) return false;
				
			} else if (testCP.getRoleType() == null || this.keyRoleType.getValue() != testCP.getRoleType().intValue()) {
				return false;
			}

			if (this.hashingAlgorithm == null) {
				if (testCP.getHashingAlgorithm() != null) return false;
				
			} else if (testCP.getHashingAlgorithm() == null || this.hashingAlgorithm.getValue() != testCP.getHashingAlgorithm().intValue()) {
				return false;
			}

		} else {
			return false;
		}

		return true;
	}

	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		
		// Only the four base fields are printed, inside braces after a translated label.
		sb.append(" - ").append(Messages.getString("CryptographicParameters.2"));
		sb.append(" { ");

		sb.append(Utilities.getVariableValueAsString(4325393, this.blockCipherMode, "")); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325471, this.paddingMethod)); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325432, this.hashingAlgorithm)); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325507, this.keyRoleType)); //$NON-NLS-1$
		
		sb.append(" } ");

		return sb.toString();
	}
}
