/*
 * Models the compromise occurrence date attribute: it fixes the name, can store a date at
 * construction, and bases equals and hashCode on the inherited values list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto;

import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Date;

public class CompromiseOccurrence extends AttributeDate implements Serializable {

	private static final long serialVersionUID = 1815148150287436391L;

	public CompromiseOccurrence() {
		// Calls the name-only AttributeDate constructor rather than the three-flag form.
		super(Attribute.Types.COMPROMISE_OCCURRENCE_DATE.getName());
	}
	
	public CompromiseOccurrence(Date compromiseOccurrenceDate) {
		this();
		// The Date is wrapped in an AttributeDateValue and stored through the inherited setValue
		// after this() sets the name.
		setValue(new AttributeDateValue(compromiseOccurrenceDate));
	}
	
	@Override
	public boolean equals(Object o) {
		boolean	ans = false;
		if (null != o && o instanceof CompromiseOccurrence) {
			// instanceof means a subclass instance with equal values also matches; hashCode adds a
			// fixed seed to that list's hash.
			ans = values.equals(((CompromiseOccurrence) o).values);
		}
		return ans;
	}

	@Override
	public int hashCode() {
		int hash = 854303;
		if (null != values) hash += values.hashCode();
		return hash;
	}
}
