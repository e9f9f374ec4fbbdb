/*
 * Holds a usage limits attribute as a single value carrying a Type, a total and a current count.
 * Constructors build the value first and store it through setValue, which keeps it in slot 0 of
 * the inherited values list and overwrites it on later calls. When no current count is given, the
 * current count starts equal to the total. Equality and hashing of the attribute look only at that
 * first entry, and those of the value look only at the two counts.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Objects;

public class UsageLimits extends Attribute implements Serializable
{
	private static final long serialVersionUID =-4439168218436321698L;

	public static enum Type{
		BYTE,
		OBJECT
	}

	public UsageLimits(){
		super(Attribute.Types.USAGE_LIMITS.getName(), false, true, true, true);
	}
	
	public UsageLimits(UsageLimitsValue value) {
		this();
		this.setValue(value);
	}
	
	/**
	 * The current count starts equal to the limit, so (BYTE, 100L) holds total 100 and current
	 * 100.
	 */
	public UsageLimits(Type thisType, Long limit) {
		this(new UsageLimitsValue(thisType, limit));
	}
	
	public UsageLimits(Type thisType, Long limit, Long current) {
		this(new UsageLimitsValue(thisType, limit, current));
	}

	
	@Override
	public void setValue(AttributeValueInterface value) {
		// Null or a value of another class fails the instanceof test and throws a RuntimeException
		// with the localized failure message.
		if (!(value instanceof UsageLimitsValue)) {
			GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", new Object[]{this.getClass().getSimpleName(), UsageLimitsValue.class.getSimpleName()+value});
			throw new RuntimeException(exception.getLocalizedMessage());
		} else {
			// Slot 0 is filled on first use and overwritten afterwards.
			if (values.size() == 0) {
				values.add(new IndexedAttributeValue(null, value));
			} else {
				values.set(0, new IndexedAttributeValue(null, value));
			}
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		// Reads slot 0 directly, so a value must be set first; below, each null field prints as
		// the text null instead of being dereferenced.
		UsageLimitsValue ulv = 
			(UsageLimitsValue) this.values.get(0).getAVI();
		
		if(ulv != null) {
			//starts with BRACE_OPEN
			sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());
			
			//BRACE_OPEN TYPE SPACE TYPE_VALUE BRACE_CLOSE
			sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.TYPE.name() + KMIPAttributeSyntax.SPACE.value() + (ulv.type == null? "null" :ulv.getType().name()) +  KMIPAttributeSyntax.BRACE_CLOSE.value());
			
			//BRACE_OPEN TOTAL SPACE TOTAL_VALUE BRACE_CLOSE
			sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.TOTAL.name() + KMIPAttributeSyntax.SPACE.value() + (ulv.limitTotal == null? "null" :ulv.getTotal()) +  KMIPAttributeSyntax.BRACE_CLOSE.value());
			
			//BRACE_OPEN CURRENT SPACE CURRENT_VALUE BRACE_CLOSE
			sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.CURRENT.name() + KMIPAttributeSyntax.SPACE.value() + (ulv.limitCurrent == null? "null" :ulv.getCurrent()) +  KMIPAttributeSyntax.BRACE_CLOSE.value());
			
			//finishes with BRACE_CLOSE
			sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());
		}
		
		return sb.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean ans = false;
		
		if (o != null) {
			if(o instanceof UsageLimits) {
				// Compares only the first entry of each list, so any further entries do not affect
				// equality.
				ans = this.values.get(0).equals(((UsageLimits)o).values.get(0));
			}
		}
		
		return ans;
	}

	
	@Override
	public int hashCode() {
		int hash=136235;
		
		if (this.values != null) {
			// Uses the same first entry as equals, so equal attributes get equal hashes.
			hash+=this.values.get(0).hashCode();
		}
	
		return hash; 
	}

	/**
	 * No ordering is imposed: every comparison returns 0.
	 */
	public int compareTo(Attribute o) {
		return 0;
	}
	
	public static class UsageLimitsValue implements Serializable, AttributeValueInterface
	{
		private static final long serialVersionUID =-1399222320742636179L;

		private Long limitTotal;
		
		private Long limitCurrent;
		
		private Type type;

		public UsageLimitsValue(Type type, Long limitTotal, Long limitCurrent){
			this.type=type;
			this.limitTotal=limitTotal;
			this.limitCurrent=limitCurrent;
			// A null current count defaults to the total: (OBJECT, 50L, null) yields total 50 and
			// current 50, while (OBJECT, 50L, 10L) keeps current at 10.
			if(limitCurrent==null){
				this.limitCurrent=limitTotal;
			}
		}

		public UsageLimitsValue(Type type, Long limitTotal){
			this.type=type;
			this.limitTotal=limitTotal;
			this.limitCurrent=limitTotal;
		}

		public Long getTotal(){
			return limitTotal;
		}

		public Long getCurrent(){
			return limitCurrent;
		}

		public Type getType(){
			return type;
		}
		
		public boolean equals(Object o){
			boolean ans=false;
			
			if(o != null) {
				if(o instanceof UsageLimitsValue) {
					// Type is not compared, so two values with the same counts but different types
					// are equal; both counts are compared null-safely.
					if(Objects.equals(limitCurrent, ((UsageLimitsValue)o).limitCurrent)) {
						if(Objects.equals(limitTotal, ((UsageLimitsValue)o).limitTotal)) {
							ans=true;
						}
					}
				}
			}
			return ans;
		}

		/**
		 * Example: total 100 and current 100 give 495042 + 3100 + 3100 = 501242, and a null count
		 * adds nothing.
		 */
		public int hashCode(){
			int hash=495042;
			if (this.limitCurrent != null) {
				hash+=31*this.limitCurrent.hashCode();
			}
			if (this.limitTotal != null) {
				hash+=31*this.limitTotal.hashCode();
			}
		
			return hash; 
		}

		
		/**
		 * Produces, for example, [[TYPE;BYTE][TOTAL;100][CURRENT;100]] for a BYTE limit of 100
		 * with current 100.
		 */
		public String toString(){
			StringBuffer sb=new StringBuffer();
			sb.append("[[TYPE;");
			sb.append(type.toString());
			sb.append("][TOTAL;");
			sb.append(limitTotal.toString());
			sb.append("][CURRENT;");
			sb.append(limitCurrent.toString());
			sb.append("]]");
			return sb.toString();
		}

		public void setCurrent(Long limitCurrent){
			this.limitCurrent=limitCurrent;
		}

		public void setTotal(Long limitTotal){
			this.limitTotal=limitTotal;
		}

		public void setType(Type type){
			this.type=type;
		}
		
	}

}
