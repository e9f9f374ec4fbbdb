/*
 * Holds the lifecycle state attribute as one StateValue, kept in slot 0 of the inherited values
 * list and replaced on each setValue. StateValue keeps the raw integer and the StateType that this
 * integer indexes. Equality and hashing of a StateValue use only that integer, while the attribute
 * compares its whole values list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidAttributeValueException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;

import java.io.Serializable;

public class State extends Attribute implements Serializable{

	private static final long serialVersionUID =3809674259551326235L;

	public State(StateValue value){
		super(Attribute.Types.STATE.getName(), false, true, false, false);
		this.setValue(value);
	}
	
	/**
	 * Reports the current state's enum name rather than a fixed attribute name, and returns null
	 * when no StateValue is held.
	 */
	public String getName() {
		AttributeValueInterface value = this.getValue();
		
		if(value != null && (value instanceof StateValue)) {
			return ((StateValue)value).getState().name();
		}
		
		return null;
		
	}
	
	@Override
	public void setValue(AttributeValueInterface value) {
		// Null or any other value type fails the instanceof test and throws a RuntimeException
		// that carries the localized failure message.
		if (!(value instanceof StateValue)) {
			GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", new Object[]{this.getClass().getSimpleName(), StateValue.class.getSimpleName()+value});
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
		boolean ans=false;
		
		if(o != null) {
			if(o instanceof State){
				ans=this.values.equals(((State)o).values);
			}
		}
		
		return ans;
	}
		

	public static class StateValue implements Serializable, AttributeValueInterface{
		private static final long serialVersionUID =1192536239226259062L;
	
		private StateType type;
		private int value;

		/**
		 * Delegates by ordinal, so a StateType whose ordinal is 0, or EXTENDED's ordinal or
		 * higher, is rejected just like a bad integer.
		 */
		public StateValue(StateType state) {
			this(state.ordinal());
		}
		
		public StateType getState() {
			return type;
		}
		
		public StateValue(int kmipValue){
			this.value=kmipValue;
			// Accepts 1 up to one below EXTENDED's ordinal and uses it as an index into
			// StateType.values(). For example, 1 selects values()[1], while 0 throws
			// InvalidAttributeValueException wrapped in a RuntimeException.
			if(kmipValue < 1 || kmipValue >= StateType.EXTENDED.ordinal()) {
				throw new RuntimeException(new InvalidAttributeValueException(Attribute.Types.STATE.getName(), "STATE"));
			} else {
				type = StateType.values()[kmipValue];
			}
		}

		public String toString(){
			return this.type.toString();
		}

		public int getIntValue() {
			return value;
		}
		
		public boolean equals(Object o){
			boolean ans=false;
			
			if(o != null) {
				if(o instanceof StateValue) {
					ans=this.value == ((StateValue)o).value; 
				}
			}
			
			return ans;
		}

		public int hashCode(){
			int hash=219651;
			// Hashes only the integer, matching equals: a value of 2 gives 219651 + 62 = 219713.
			hash+=31*this.value;
			return hash; 
		}
	}
	
	public int hashCode(){
		// Seed plus the list hash, so attributes with equal values lists get equal hashes.
		int hash=687073;
		if (this.values != null) {
			hash+=this.values.hashCode();
		}
		return hash;
	}
	
	/**
	 * No ordering is imposed: every comparison returns 0.
	 */
	public int compareTo(Attribute o){
		return 0;
	}

	@Override
	public String toString() {
		// Casts the held value without checking it, so a StateValue is expected to be present.
		StateValue stateValue = (StateValue)this.getValue();
		return stateValue.getState().name();
	}
	

}
