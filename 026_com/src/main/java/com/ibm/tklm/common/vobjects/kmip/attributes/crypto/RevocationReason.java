/*
 * Holds a revocation reason attribute as a single value that pairs a numeric reason code, its
 * ReasonCodeType and an optional message. Constructors build the value first and store it through
 * setValue. setValue keeps the value in slot 0 of the inherited values list and overwrites it on
 * later calls, so setting through it never grows the list past one entry. Equality and hashing of
 * the attribute go through the values list, which in turn depends on the value's own equals and
 * hashCode.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidAttributeValueException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.ReasonCodeType;

import java.io.Serializable;
import java.util.Objects;

public class RevocationReason extends Attribute implements Serializable{

	private static final long serialVersionUID =6471245898788478863L;
	
	public RevocationReason() {
		super(Attribute.Types.REVOCATION_REASON.getName(), false, true, false, false);
	}

	/**
	 * Runs the no-arg constructor first so the attribute name and flags are in place before
	 * setValue stores the value.
	 */
	public RevocationReason(RevocationReasonValue value) {
		this();
		this.setValue(value);
	}
	
	/**
	 * A code outside the accepted range throws from the value constructor, so no attribute is
	 * created.
	 */
	public RevocationReason(int reasonCode, String revocationMessage) {
		this(new RevocationReasonValue(reasonCode, revocationMessage));
	}
	
	@Override
	public void setValue(AttributeValueInterface value) {
		// A null value also fails this instanceof test, so null is rejected with the same
		// RuntimeException, whose message names this class and the expected value class followed
		// by the offending value.
		if (!(value instanceof RevocationReasonValue)) {
			GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", new Object[]{this.getClass().getSimpleName(), RevocationReasonValue.class.getSimpleName()+value});
			throw new RuntimeException(exception.getLocalizedMessage());
		} else {
			// Slot 0 is filled on first use and overwritten afterwards, keeping exactly one stored
			// value.
			if (values.size() == 0) {
				values.add(new IndexedAttributeValue(null, value));
			} else {
				values.set(0, new IndexedAttributeValue(null, value));
			}
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Needs a value to be present, because get(0) on an empty list throws; the no-arg
		// constructor alone leaves nothing to print.
		RevocationReasonValue rrv = (RevocationReasonValue) this.values.get(0).getAVI();
	
		if(rrv != null) {
			// starts with BRACE_OPEN
			sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());
			// BRACE_OPEN TYPE SPACE REASON_CODE_TYPE BRACE_CLOSE
			sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.TYPE.name() + KMIPAttributeSyntax.SPACE.value() + rrv.getReasonCodeType().name() +  KMIPAttributeSyntax.BRACE_CLOSE.value());
			//  SPACE
			sb.append(KMIPAttributeSyntax.SPACE.value());
			// BRACE_OPEN MESSAGE SPACE REVOCATION_MESSAGE BRACE_CLOSE
			sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.MESSAGE.name()+ KMIPAttributeSyntax.SPACE.value() +rrv.getRevocationMessage()+ KMIPAttributeSyntax.BRACE_CLOSE.value());
			// finishes with BRACE_CLOSE 
			sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());
		}
		return sb.toString();
	}
	
	public boolean equals(Object o) {
		boolean ans = false;
		
		if (o != null)
			if (o instanceof RevocationReason) {
				// Equal only when the other attribute's values list equals this one element by
				// element.
				ans = ((RevocationReason)o).values.equals(this.values); 
			}
		
		return ans;
	}
	
	public int hashCode() {
		int hash=713208;
		
		// Adds the list hash to a fixed seed, so attributes that are equal under equals, which
		// compares the same list, get equal hashes.
		if (this.values != null) {
			hash+=this.values.hashCode();
		}
	
		return hash; 
	}

	/**
	 * Imposes no ordering: every attribute compares as 0.
	 */
	public int compareTo(Attribute o) {
		return 0;
	}

	public static class RevocationReasonValue implements Serializable, AttributeValueInterface
	{
		private static final long serialVersionUID =662312426358305626L;
		private final static String FIELD_NAME="REASON_CODE";

		/**
		 * Starts at -1, but the constructor always overwrites it with the supplied code.
		 */
		private int reasonCode =-1;

		private String revocationMessage;
		
		private ReasonCodeType type;
		
		public RevocationReasonValue(int kmipValue, String revocationMessage){
			this.reasonCode=kmipValue;
			// Codes -1 and 0 map to UNUSED. Any other code must lie between 1 and one below
			// EXTENDED's ordinal and is used directly as an index into ReasonCodeType.values(). So
			// code 1 gives values()[1], while -2 or EXTENDED's own ordinal throws
			// InvalidAttributeValueException wrapped in a RuntimeException.
			if (reasonCode==-1||kmipValue==0) {
				this.type=ReasonCodeType.UNUSED;
			 
			} else {
				if (kmipValue<1 || kmipValue>=ReasonCodeType.EXTENDED.ordinal()) {
					throw new RuntimeException(new InvalidAttributeValueException(Types.REVOCATION_REASON.name(), FIELD_NAME));
				}
				type = ReasonCodeType.values()[kmipValue];
			}
			this.revocationMessage=revocationMessage;
		}

		public int getReasonCode(){
			return reasonCode;
		}

		public ReasonCodeType getReasonCodeType(){
			return type;
		}
		
		public String getRevocationMessage(){
			return revocationMessage;
		}

		public void setReasonCode(int reasonCode){
			this.reasonCode = reasonCode;
		}
	
		public void setRevocationMessage(String revocationMessage){
			this.revocationMessage = revocationMessage;
		}

		public String toString(){
			StringBuffer sb=new StringBuffer();
			sb.append("{"+reasonCode+";"+revocationMessage+"}");
			return sb.toString();
		}

		public boolean equals(Object o){
			boolean ans=false;
			if(o != null) {
				if (o instanceof RevocationReasonValue) {
					// Compares the code and then the message, null-safely through Objects.equals;
					// the derived type is not compared.
					if (((RevocationReasonValue)o).reasonCode==this.reasonCode) {
						ans=Objects.equals(((RevocationReasonValue)o).revocationMessage, this.revocationMessage);
					}
				}
			}
			return ans;
		}

		public int hashCode(){
			int hash=219651;
			// Example: code 1 with a null message gives 219651 + 31 = 219682, and a non-null
			// message adds 31 times its hash.
			hash+=31*this.reasonCode;
			if (this.revocationMessage != null) {
				hash+=31*this.revocationMessage.hashCode();
			}
		
			return hash; 
		}
	}
	
}
