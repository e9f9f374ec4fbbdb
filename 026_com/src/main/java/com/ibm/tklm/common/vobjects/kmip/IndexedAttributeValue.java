/*
 * Pairs an optional integer index with an attribute value for use in multi-valued attributes.
 * equals and hashCode depend only on the value, so lists and sets treat two entries with equal
 * values as the same regardless of index. equalsReally also requires matching indexes.
 */
package com.ibm.tklm.common.vobjects.kmip;

import java.io.Serializable;

public class IndexedAttributeValue implements Serializable {
	private static final long serialVersionUID = 7384977811019340981L;
	private Integer indexI;
	private AttributeValueInterface avi;

	public IndexedAttributeValue (Integer indexI, AttributeValueInterface avi) {
		this.indexI = indexI;
		this.avi = avi;
	}

	public Integer getIndex () {
		return this.indexI;
	}

	public void setAVI (AttributeValueInterface avi) {
		this.avi = avi;
	}

	public AttributeValueInterface getAVI () {
		return this.avi;
	}

	/**
	 * Throws a NullPointerException if avi is null.
	 */
	public String toString () {
		StringBuffer sb = new StringBuffer();
		sb.append("{Index=" + indexI + ";");
		sb.append(avi.toString());
		sb.append("}");
		return sb.toString();
	}

	// compares only the values, not the indexes
	public boolean equals (Object o) {
		boolean ans = false;
		if (o != null && o instanceof IndexedAttributeValue) {
			ans = avi.equals(((IndexedAttributeValue)o).avi);
		}
		return ans;
	}

	/**
	 * Uses only avi, to stay consistent with equals; a null value gives the bare base 66613.
	 */
	public int hashCode () {
		int hash = 66613;
		if (avi != null) {
			hash += avi.hashCode();
		}
		return hash;
	}

	// compares both the indexes and the values
	public boolean equalsReally (Object o) {
		boolean ans = false;
		if (o != null && o instanceof IndexedAttributeValue) {
			if (this.indexI == null) {
				if (((IndexedAttributeValue)o).indexI == null) {
					ans = avi.equals (((IndexedAttributeValue)o).avi);
				}
			} else if (((IndexedAttributeValue)o).indexI != null) {
				ans = this.indexI.equals(((IndexedAttributeValue)o).indexI);
				if (ans) {
					ans = avi.equals (((IndexedAttributeValue)o).avi);
				}
			}
		}
		return ans;
	}

}
