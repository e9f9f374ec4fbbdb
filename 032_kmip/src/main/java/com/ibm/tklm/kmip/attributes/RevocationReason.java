/*
 * Models a revocation reason as an optional enumerated code plus an optional text message, built
 * either from plain values or by parsing a struct whose children are matched by tag. Neither
 * constructor requires the code, so checkAllFields must be called to enforce it. getKMIPData
 * rebuilds a struct from both fields under the tag kept at construction, while equality and
 * hashing compare only code and message, never the tag.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class RevocationReason extends KMIPAttributeValue {
	private static Logger logger = Logger
			.getLogger(RevocationReason.class.getName());

	private int tag;
	private KMIPDataTextString message;
    private KMIPDataEnumeration reasonCode;

    /**
     * Defaults to the same outer tag that Primitive forces on its values.
     */
    public RevocationReason (Integer value,String reason ) 
    		        throws KMIPException {
    	this(4325387, value,reason);
    }
	/**
	 * A null argument leaves the matching field null, so a reason without a code can be built and
	 * fails only in checkAllFields.
	 */
	public RevocationReason(int tag, Integer value,String reason  ) 
            throws KMIPException {
           if (value != null) {
		  reasonCode = new KMIPDataEnumeration(
			    4325506, value);
           }
           if (reason != null) {
        	   message = new KMIPDataTextString(4325504,reason);
           }
           this.tag = tag;
}
	   public RevocationReason(ParsingContext context, KMIPDataStruct reason) throws KMIPException {
	   	this(reason);
	   }

	   /**
	    * Children are read in order and a repeated tag overwrites the earlier child; null children
	    * are logged and skipped, and any other tag goes to the shared unrecognized handler.
	    */
	   public RevocationReason(KMIPDataStruct reason) throws KMIPException {
		logger.debug(Messages.getString("RevocationReason.0")); //$NON-NLS-1$

		this.tag = reason.getTag();
		ArrayList<KMIPDataTypeObject> reasonVals=reason.getValue();
		int reasonValsLength = reasonVals == null ? 0 : reasonVals.size();

		// A missing or empty child list throws before any field is set, so an empty struct never
		// yields an object.
		if (reasonVals == null || reasonValsLength == 0) {
			throw new KMIPException(7,
					KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_REVOCATION_REASON"));  //$NON-NLS-1$
		}

		KMIPDataTypeObject reasonVal;
		int reasonIdx= 0;
		while (reasonIdx < reasonValsLength) {
			reasonVal = reasonVals.get(reasonIdx++);

			if (reasonVal == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			switch (reasonVal.getTag()) {
			case 4325506:
				this.reasonCode = reasonVal.getDataEnum(4325506);
				break;
					
			case 4325504:
				this.message = reasonVal.getDataTextString(4325504);
				break;


			default:
				Utilities.handleUnrecognized(reasonVal,
						KMIPText.getFieldName("KMIPText.FIELD_REVOCATION_REASON")); //$NON-NLS-1$
				break;
			}
		}

	}
	
	public void checkAllFields() throws KMIPException {
		if (reasonCode == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_REVOCATION_REASON_CODE")); //$NON-NLS-1$
	}

	/**
	 * Returns null when no message was set, letting callers tell an absent message from an empty
	 * one.
	 */
	public String getMessage() { 
	    if ( message == null) {
		return null;
	    }
	    return this.message.getValue();
	}
	
	public Integer getReasonCode() {
	    if (reasonCode == null) { 
		 return null;
		} 

		return this.reasonCode.getValue();
	}
	
    /**
     * A new struct is built on each call, with the code placed before the message.
     */
    public KMIPDataTypeObject getKMIPData() {
	return new KMIPDataStruct (this.tag, this.reasonCode,this.message);
    }
    	
	public String toOnelineString() {
		StringBuilder outputln = new StringBuilder();
		outputln.append(" - "); //$NON-NLS-1$
		outputln.append(Messages.getString("RevocationReason.2")); //$NON-NLS-1$
	    outputln.append(" { "); //$NON-NLS-1$
		outputln.append(Utilities.getVariableValueAsString(4325506, this.reasonCode, "")); //$NON-NLS-1$
		outputln.append(Utilities.getVariableValueAsString(4325504, this.message));
		outputln.append(" } "); //$NON-NLS-1$
		
		return outputln.toString();	
	}
	
	/**
	 * Adds the hashes of the present fields to a fixed seed; the tag is left out, matching equals.
	 */
	public int hashCode() {
		int hashval = 328791;
		if (this.reasonCode != null)
			hashval += this.reasonCode.hashCode();
		if (this.message != null)
			hashval += this.message.hashCode();
		return hashval;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o instanceof RevocationReason) {
			RevocationReason otherReason = (RevocationReason) o;
            // The code is compared first, then the message; two reasons with different outer tags
            // can still be equal.
            if ( ! Utilities.equals(this.reasonCode, otherReason.reasonCode))
                return false;
            if ( ! Utilities.equals(this.message, otherReason.message) )
                return false;
			return true;
		}
		return false;
	}

}
