/*
 * Models the last-changed date attribute, stored as a date in the inherited values list, with
 * equals and hashCode comparing that list only.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.dates;

import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Date;

public class LastChanged extends AttributeDate implements Serializable   {

	
private static final long serialVersionUID = 1141820924469878157L;



	/**
	 * Being protected, this date-less constructor is reachable only from this package and
	 * subclasses; other callers must pass a Date.
	 */
	protected LastChanged() {
	    // Passes the flags true, false, false to AttributeDate, the same set the archive date
	    // uses.
	    super(Attribute.Types.LAST_CHANGED_DATE.getName(), true, false, false);
 	}

	public LastChanged(Date lastChangedDate) {
		this();
		setValue(new AttributeDateValue(lastChangedDate));
	}
	

	@Override
	public boolean equals(Object o) {
		boolean	ans = false;
		if (null != o && o instanceof LastChanged) {
			ans = values.equals(((LastChanged) o).values);
		}
		return ans;
	}
 
	@Override
	public int hashCode() {
		int hash = 79131;
		// Skipping a null list leaves the hash at the seed alone.
		if (null != values) hash += values.hashCode();
		return hash;
	}
}
