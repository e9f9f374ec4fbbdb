/*
 * Base for attributes that hold several values, each stored as an IndexedAttributeValue in the
 * values list inherited from Attribute. Entries may carry an explicit index or none. Indexed
 * writes go through setValue, which replaces the entry at that index or appends a new one.
 * Unindexed adds are appended as they are. The list keeps insertion order, not index order, and
 * the single-value getter always throws, so callers read through getValueAt or an iterator.
 */
package com.ibm.tklm.common.vobjects.kmip;

import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class MultiValuedAttribute extends Attribute implements Serializable {
	
	private static final long serialVersionUID = 3986497217721055777L;
	
	/**
	 * Passes true as the second base-constructor argument for every multi-valued attribute.
	 */
	protected MultiValuedAttribute(String name, boolean isServerModifiable, boolean isClientModifiable,
			boolean isClientDeletable) {
		super(name, true, isServerModifiable, isClientModifiable, isClientDeletable);
	}

	/**
	 * Defaults all three modifiability flags to false.
	 */
	protected MultiValuedAttribute(String name) {
		this (name, false, false, false);
	}
	
	@Override
	public AttributeValueInterface getValue () {
		throw new RuntimeException ("must specify index for multivalued attribute");
	}

	/**
	 * An indexed entry is rejected only if an existing entry with that index has a non-null value.
	 * A slot whose value is null can be filled. Unindexed entries are appended with no duplicate
	 * check.
	 */
	public void addEntry (IndexedAttributeValue iav) {
		Integer index = iav.getIndex();
		if (index != null) {
			Iterator<IndexedAttributeValue> iter = values.iterator ();
			while (iter.hasNext ()) {
				IndexedAttributeValue iav1 = iter.next ();
				Integer idx = iav1.getIndex ();
				AttributeValueInterface avi = iav1.getAVI ();
				if (index.equals(idx) && (avi != null)) {
					throw new RuntimeException ("There is already value at this index: " + index);
				}
			}
			// Delegates to setValue, which throws on a negative index and otherwise fills the null
			// slot or appends.
			setValue (iav.getIndex ().intValue(), iav.getAVI ());
		} else {
			values.add (iav);
		}
	}

	/**
	 * Values added this way have no index, so getValueAt reads them as index 0.
	 */
	public void addValue (AttributeValueInterface value) {
		IndexedAttributeValue iav = new IndexedAttributeValue (null, value);
		addEntry (iav);
	}
	
	/**
	 * Scans for the first entry with this exact index and replaces its value in place. Entries
	 * without an index are never matched here. For example, with entries [(2,X)], setValue(2,Y)
	 * replaces X with Y, while setValue(5,Z) appends (5,Z) after it.
	 */
	public void setValue (int index, AttributeValueInterface value) {
		if (index < 0) {
			throw new RuntimeException ("Invalid index: " + index);
		}
		Iterator<IndexedAttributeValue> iter = values.iterator ();
		while (iter.hasNext ()) {
			IndexedAttributeValue iav = iter.next ();
			Integer idx = iav.getIndex ();
			if ((idx != null) && (idx.intValue() == index)) {
				iav.setAVI (value);
				return;
			}
		}
		values.add (new IndexedAttributeValue (Integer.valueOf (index), value));
	}

	// entries without an index are treated as index 0
	public AttributeValueInterface getValueAt (int index) {
		if (index < 0) {
			throw new RuntimeException ("Invalid index: " + index);
		}
		Iterator<IndexedAttributeValue> iter = values.iterator ();
		while (iter.hasNext ()) {
			IndexedAttributeValue iav = iter.next ();
			int idx = 0;
			Integer tempI = iav.getIndex ();
			if (tempI != null) {
				idx = tempI.intValue ();
			}
			if (idx == index) {
				return iav.getAVI ();
			}
		}
		return null;
	}

	/**
	 * The argument is a list position, not an entry's index.
	 */
	public IndexedAttributeValue getEntryAt (int i) {
		return values.get(i);
	}

	/**
	 * Because IndexedAttributeValue.equals compares only values, this checks that every value of
	 * the other attribute occurs here, whatever its index. It returns false for a null argument or
	 * when this attribute is empty. A non-empty attribute contains one with no entries.
	 */
	public boolean contains (Attribute attribute) {
		if (attribute == null) return false;
		if (values.size() > 0) {
			Collection<IndexedAttributeValue> col = new ArrayList<IndexedAttributeValue>(values.size());
			Iterator <IndexedAttributeValue> iter = attribute.getIterator();
			while (iter.hasNext()) {
				IndexedAttributeValue iav = iter.next();
				col.add(iav);
			}
			return (values.containsAll(col));
		}
		return false;
	}

	/**
	 * Each entry is printed on its own line after the base description. An entry whose value is
	 * null makes getAVI().toString() throw a NullPointerException.
	 */
	public String toString () {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		Iterator<IndexedAttributeValue> iter = getIterator();
		while (iter.hasNext()) {
			IndexedAttributeValue iav = iter.next();
			sb.append("\nindex = "+ iav.getIndex() + " , value = " + iav.getAVI().toString());
		}
		sb.append("\n");
		return sb.toString();
	}

}
