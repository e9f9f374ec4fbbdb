/*
 * Models the protect stop date attribute: the constructors set its name and flags and optionally
 * store a date, and equals and hashCode compare the inherited values list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto;

import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Date;

public class ProtectStop extends AttributeDate implements Serializable {

	private static final long serialVersionUID = -8404327419347247243L;

	public ProtectStop() {
		// Passes the flags true, true, false, the same set as the process start date.
		super(Attribute.Types.PROTECT_STOP_DATE.getName(),true, true, false);
	}
	
	public ProtectStop(Date protectStopDate) {
		this();
		// this() runs first so the name is set before the wrapped date is stored.
		setValue(new AttributeDateValue(protectStopDate));
	}
	

	@Override
	public boolean equals(Object o) {
		boolean	ans = false;
		if (null != o && o instanceof ProtectStop) {
			ans = values.equals(((ProtectStop) o).values);
		}
		return ans;
	}

	@Override
	public int hashCode() {
		int hash = 44203;
		// Equal values lists yield equal hashes, matching equals.
		if (null != values) hash += values.hashCode();
		return hash;
	}
}
