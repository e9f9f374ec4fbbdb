/*
 * Holds the cryptographic usage mask attribute as one UsageMaskValue wrapping a UsageSet, kept in
 * slot 0 of the inherited values list. A value is compared, hashed and ordered by the set's
 * integer form from getAsInt. toString lists the names of the usages present in the set.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.UsageSet;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

public class UsageMask extends Attribute{

	private static final long serialVersionUID =4377598260213845235L;

	public UsageMask(UsageMaskValue value){
		super(Attribute.Types.CRYPTOGRAPHIC_USAGE_MASK.getName(), false, true, false, false);
		this.setValue(value);
	}

	/**
	 * Wraps the set in a value before storing it through setValue.
	 */
	public UsageMask(UsageSet usage){
		this(new UsageMaskValue(usage));
	}
	
	public void setValue(AttributeValueInterface value){
		// Null or any other value type fails the instanceof test and throws a RuntimeException
		// with the localized failure message.
		if (!(value instanceof UsageMaskValue)) {
			GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", new Object[]{this.getClass().getSimpleName(), UsageMaskValue.class.getSimpleName()+value});
			throw new RuntimeException(exception.getLocalizedMessage());
		} else {
			if (values.size() == 0) {
				values.add(new IndexedAttributeValue(null, value));
			} else {
				values.set(0, new IndexedAttributeValue(null, value));
			}
		}
	}

	public boolean equals(Object o){
		boolean ans = false;
		
		if(o != null) {
			if(o instanceof UsageMask) {
				ans = this.values.equals(((UsageMask)o).values);
			}
		}
		
		return ans;
	}

	public int hashCode(){
		int hash=53297;
		if (this.values != null) {
			hash+=this.values.hashCode();
		}
		return hash;
	}


	public static class UsageMaskValue implements Serializable, AttributeValueInterface{
		private static final long serialVersionUID =-7430647617844992812L;

		private UsageSet usage = null;

		public UsageMaskValue(UsageSet usage){
			this.usage = usage;
		}
		
		/**
		 * Builds the set from an integer mask.
		 */
		public UsageMaskValue(int kmipValue){
			this.usage = new UsageSet(kmipValue);
		}
		
		public UsageSet getValue(){
			return usage;
		}

		public int getIntValue() {
			return usage.getAsInt();
		}
		
		public boolean equals(Object o){
			boolean ans=false;
			if(o != null) {
				if(o instanceof UsageMaskValue) {
					// Two values are equal when their integer forms match, however each set was
					// built.
					ans=this.getIntValue()==((UsageMaskValue)o).getIntValue();
				}
			}
			return ans;
		}
		

		public int hashCode(){
			int hash=601821;
			// Example: an integer form of 4 gives 601821 + 124 = 601945.
			hash+=31*this.getIntValue();
			return hash; 
		}
	}
	
	/**
	 * Accepts a UsageMask, a UsageMaskValue or a UsageSet and compares integer forms, returning 1,
	 * -1 or 0. Any other type returns 2, and null counts as 0, so a mask with form 12 compared
	 * with null returns 1.
	 */
	public int compareTo(Object o){
		long oValue = 0;
		int thisValue= 0;
		
		if(o != null){
			if(o instanceof UsageMask){
				UsageMask um = (UsageMask) o;
				// If no value is held, the other side counts as 0.
				UsageMaskValue umv  = (UsageMaskValue) um.getValue();
				if(umv != null){
					oValue = umv.getIntValue();
				}
			} else if(o instanceof UsageMaskValue) {
				UsageMaskValue umv  = (UsageMaskValue) o;
				if(umv != null) {
					oValue= umv.getIntValue();
				}
			} else if(o instanceof UsageSet) {
				UsageSet us = (UsageSet) o;
				if(us != null) {
					oValue = us.getAsInt();
				}
			} else {
				return 2;
			}
		}
		
		UsageMaskValue umv = (UsageMaskValue) this.getValue();
		
		if(umv != null) {
			thisValue = umv.getIntValue();
		}
		
		// Example: this form 12 against a UsageSet whose form is 4 returns 1, and equal forms
		// return 0.
		if(thisValue > oValue) {
			return 1;
		} else if (thisValue < oValue){
			return -1;
		} else {
			return 0;
		}
	}
	
	@Override
	public String toString() {
		UsageMaskValue umv = (UsageMaskValue) this.values.get(0).getAVI();
		String res = "";
		UsageSet us= umv.getValue();
		
		// Each set index i below USAGE_MAX appends the name of Usage constant i and a space. The
		// text therefore ends with a space and is empty when no usage is set.
		for(int i=0 ; i < UsageSet.USAGE_MAX ; i++){
			if(us.get(i)){
				res += UsageSet.Usage.values()[i] + " ";	
			}
		}
		
		return res;
		
	}
	

}
