/*
 * Models the activation date attribute: the constructors fix the name and flags and optionally
 * store a date, while equals and hashCode compare the inherited values list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto;

import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Date;

public class Activation extends AttributeDate implements Serializable {

	private static final long serialVersionUID = 8770596256043523162L;

	public Activation() {
		// Passes the flags true, true, false, the same set used by the deactivation, process start
		// and protect stop dates.
		super(Attribute.Types.ACTIVATION_DATE.getName(), true, true, false);
	}
	
	public Activation(Date activationDate) {
		this();
		// this() must run first so the name and flags exist before the date is stored.
		setValue(new AttributeDateValue(activationDate));
	}
	

	@Override
	public boolean equals(Object o) {
		boolean	ans = false;
		if (null != o && o instanceof Activation) {
			ans = values.equals(((Activation) o).values);
		}
		return ans;
	}

	@Override
	public int hashCode() {
		int hash = 670108;
		// Equal values lists give equal hashes, matching equals.
		if (null != values) hash += values.hashCode();
		return hash;
	}
}
