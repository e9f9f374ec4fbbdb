/*
 * Models the deactivation date attribute: the constructors fix the name and flags and optionally
 * store a date, and equals and hashCode compare the inherited values list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto;

import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Date;

public class Deactivation extends AttributeDate implements Serializable {

	private static final long serialVersionUID = 647022268995169191L;
	
	public Deactivation() {
		// Passes the flags true, true, false, the same set the activation date uses.
		super(
				Attribute.Types.DEACTIVATION_DATE.getName(),
				true, true, false);
	}
	
	public Deactivation(Date deactivationDate) {
		this();
		// The name and flags are set by this() before the wrapped date is stored.
		setValue(new AttributeDateValue(deactivationDate));
	}
	

	@Override
	public boolean equals(Object o) {
		boolean	ans = false;
		if (null != o && o instanceof Deactivation) {
			ans = values.equals(((Deactivation) o).values);
		}
		return ans;
	}
	
	@Override
	public int hashCode() {
		int hash = 681474;
		// Equal values lists give equal hashes, keeping this consistent with equals.
		if (null != values) hash += values.hashCode();
		return hash;
	}
}
