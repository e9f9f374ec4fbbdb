/*
 * Models the original creation date attribute; both constructors require a value, so no instance
 * exists without one, and equality and hashing come from the inherited values list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.dates;

import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Date;

public class OriginalCreation extends AttributeDate implements Serializable {


private static final long serialVersionUID = 6794385224983909906L;



	public OriginalCreation( AttributeDateValue adv) {
		super(Attribute.Types.ORIGINAL_CREATION_DATE.getName());
 		// The name is set by super before setValue stores the given value.
 		setValue(adv);
	}

	public OriginalCreation(Date originalDate) {
		// Wraps the raw Date so it takes the same path as the value-taking constructor.
		this(new AttributeDateValue(originalDate));
	}
	

	@Override
	public boolean equals(Object o) {
		boolean	ans = false;
		// instanceof lets subclass instances with equal values match; hashCode adds a fixed seed
		// to that list's hash, so equal attributes hash alike.
		if (null != o && o instanceof OriginalCreation) {
			ans = values.equals(((OriginalCreation) o).values);
		}
		return ans;
	}
 
	@Override
	public int hashCode() {
		int hash = 192065;
		if (null != values) hash += values.hashCode();
		return hash;
	}
}
