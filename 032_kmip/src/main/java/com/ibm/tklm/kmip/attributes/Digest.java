/*
 * Holds the Digest attribute value: a hashing algorithm enumeration and the digest bytes, each
 * optional until checkAllFields demands both. Objects come from the value constructor or from
 * parsing a KMIP structure element by element. getKMIPData packs both fields back into an
 * Attribute Value structure. equals, hashCode and toOnelineString use the same two fields.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Digest extends KMIPAttributeValue {
	
	private static Logger logger = Logger.getLogger(Digest.class.getName());
	
	private KMIPDataEnumeration hashingAlgorithm = null;
	private KMIPDataOctetString digestValue = null;

	/**
	 * Null arguments leave their fields null and nothing is checked here; checkAllFields is what
	 * requires both fields.
	 */
	public Digest(Integer hashingAlgorithm_value, byte[] digestValue_bytes) throws KMIPException {

		if (hashingAlgorithm_value != null) {
			this.hashingAlgorithm = new KMIPDataEnumeration(4325432, hashingAlgorithm_value);
		}
		
		if (digestValue_bytes != null) {
			this.digestValue = new KMIPDataOctetString(4325429, digestValue_bytes);
		}
	}
	
	/**
	 * The parsing context is ignored and parsing proceeds as in the single-argument constructor.
	 */
	public Digest(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		this(data);
	}

	public Digest(KMIPDataStruct data) throws KMIPException {
		
		logger.debug(Messages.getString("Digest.0"));

		ArrayList<KMIPDataTypeObject> dataList = data.getValue();
		// A null or empty element list is rejected with a KMIPException before any field is read.
		if ((dataList == null) || (dataList.size() == 0)) {
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_DIGEST"));
		}
		
		int n = dataList.size();
		int i = 0;
		while (i < n) {
			
			// The index advances before the null check, so skipping a null entry cannot loop
			// forever.
			KMIPDataTypeObject object = dataList.get(i++);
			
			if (object == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			
			int tag = object.getTag();
			switch (tag) {
			
				// Hashing Algorithm
				case 4325432:
					// The field is overwritten only when Utilities.writeValue allows it for the
					// value already held, which decides how a repeated tag is treated.
					if (Utilities.writeValue(this.hashingAlgorithm, tag))
						this.hashingAlgorithm = object.getDataEnum(tag);
					break;

				// Digest Value
				case 4325429:
					if (Utilities.writeValue(this.digestValue, tag))
						this.digestValue = object.getDataOctetString(tag);
					break;
					
				// Unknown tags go straight to the shared utility; unlike CryptographicParameters
				// there is no overridable method for subclasses here.
				default:
					Utilities.handleUnrecognized(object, KMIPText.getFieldName("KMIPText.FIELD_DIGEST"));
					break;
			}
		}
	}
	
	@Override
	public void checkAllFields() throws KMIPException {
		
		// The hashing algorithm is checked first, so when both fields are missing only that one is
		// reported.
		if (this.hashingAlgorithm == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_HASHING_ALGORITHM"));
		} else if (this.digestValue == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_DIGEST_VALUE"));
		}
	}

	public Integer getHashingAlgorithm() {
		return (this.hashingAlgorithm != null) ? this.hashingAlgorithm.getValue() : null;
	}
	
	public byte[] getDigestValue() {
		return (this.digestValue != null) ? this.digestValue.getValue() : null;
	}
	
	@Override
	public KMIPDataTypeObject getKMIPData() {
		// Wrapped as an Attribute Value structure
		return new KMIPDataStruct(4325387, this.hashingAlgorithm, this.digestValue);
	}

	
	@Override
	public int hashCode() {
		// Adds both field hashes to a fixed seed; a missing field adds nothing.
		int hash = 312987;

		if (this.hashingAlgorithm != null)
			hash += hashingAlgorithm.hashCode();
		
		if (this.digestValue != null)
			hash += digestValue.hashCode();
		
		return hash;
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;

		if (o instanceof Digest) {
			Digest dig = (Digest)o;
			
			// Null handling of the two wrapped fields is left to Utilities.equals, and both fields
			// must match.
			if (!Utilities.equals(this.hashingAlgorithm, dig.hashingAlgorithm)) return false;
			
			if (!Utilities.equals(this.digestValue, dig.digestValue)) return false;
			
			return true;
			
		} else {
			return false;
		}
	}

	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		
	    // The hashing algorithm is printed first with an empty extra argument, then the digest
	    // value.
	    sb.append(Utilities.getVariableValueAsString(4325432, this.hashingAlgorithm, "")); //$NON-NLS-1$
	    sb.append(Utilities.getVariableValueAsString(4325429, this.digestValue));
	    
		return sb.toString();
	}
}
