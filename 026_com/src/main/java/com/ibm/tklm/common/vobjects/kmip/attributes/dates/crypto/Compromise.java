/*
 * Models the compromise date attribute; it can start empty or hold a date, and equality and
 * hashing compare only the inherited values list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto;

import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Date;

public class Compromise extends AttributeDate implements Serializable {

	private static final long serialVersionUID = -1240873940078906473L;


	public Compromise() {
		// Uses the name-only AttributeDate constructor, without the three flags.
		super( Attribute.Types.COMPROMISE_DATE.getName());
	}
	
	public Compromise(Date compromiseDate) {
		// Unlike the other date attributes here, the Date goes straight to an AttributeDate
		// constructor instead of being wrapped and passed to setValue.
		super(
				Attribute.Types.COMPROMISE_DATE.getName(), 
				compromiseDate);
	}
	

	@Override
	public boolean equals(Object o) {
		boolean	ans = false;
		if (null != o && o instanceof Compromise) {
			ans = 
				values.equals(((Compromise) o).values);
		}
		return ans;
	}

	@Override
	public int hashCode() {
		int hash = 541157;
		// Adds a fixed seed to the list's hash so equal attributes hash alike.
		if (null != values) hash += values.hashCode();
		return hash;
	}
}
