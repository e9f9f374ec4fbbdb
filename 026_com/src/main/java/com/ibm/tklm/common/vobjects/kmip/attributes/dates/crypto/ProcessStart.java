/*
 * Models the process start date attribute: the constructors set its name and flags and optionally
 * store a date, and equality and hashing use only the inherited values list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto;

import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Date;

public class ProcessStart extends AttributeDate implements Serializable {

	private static final long serialVersionUID = -5036163777061068069L;

	public ProcessStart() {
		// Passes the flags true, true, false, shared with the activation and deactivation dates.
		super(Attribute.Types.PROCESS_START_DATE.getName(),true, true, false);
	}
	
	public ProcessStart(Date processStartDate) {
		this();
		// Wraps the Date and stores it via the inherited setValue once this() has set the name.
		setValue(new AttributeDateValue(processStartDate));
	}
	

	@Override
	public boolean equals(Object o) {
		boolean	ans = false;
		if (null != o && o instanceof ProcessStart) {
			// instanceof lets subclass instances with equal values match; hashCode adds a fixed
			// seed to that list's hash.
			ans = values.equals(((ProcessStart) o).values);
		}
		return ans;
	}

	@Override
	public int hashCode() {
		int hash = 839636;
		if (null != values) hash += values.hashCode();
		return hash;
	}
}
