/*
 * Models the initial date attribute; it has no no-argument constructor, so every instance receives
 * a value when built, and equality and hashing come from the inherited values list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.dates;

import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Date;

public class Initial extends AttributeDate implements Serializable {


private static final long serialVersionUID = -8626356707142747865L;



	public Initial( AttributeDateValue adv) {
		super(Attribute.Types.INITIAL_DATE.getName());
 		setValue(adv);
	}

	public Initial(Date initialDate) {
		// Wraps the Date in an AttributeDateValue and delegates, so both constructors store the
		// value the same way.
		this(new AttributeDateValue(initialDate));
	}
	

	@Override
	public boolean equals(Object o) {
		boolean	ans = false;
		// Only instances of this class or subclasses with equal values lists compare equal;
		// hashCode adds a fixed seed to that list's hash.
		if (null != o && o instanceof Initial) {
			ans = values.equals(((Initial) o).values);
		}
		return ans;
	}
 
	@Override
	public int hashCode() {
		int hash = 192078;
		if (null != values) hash += values.hashCode();
		return hash;
	}
}
