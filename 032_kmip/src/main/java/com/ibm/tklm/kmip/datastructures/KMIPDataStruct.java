/*
 * Holds a KMIP Structure item as a tag and an ordered list of child items, which may themselves be
 * structures. The constructors and add methods drop null children and leave the list null when
 * nothing has been added, so a null list and an empty one both mean no children. Equality compares
 * children position by position using their own equals. The display string nests each child's
 * toString.
 */
package com.ibm.tklm.kmip.datastructures;

import java.util.ArrayList;

/**
 * <p>Represents an Struct KMIP DataType
 * </p>
 */

public class KMIPDataStruct extends KMIPDataTypeObject {

    /**
     * Null until a child is added; getValue returns this list by reference, so callers can change
     * it.
     */
    private ArrayList<KMIPDataTypeObject> value;

    /**
     * @param tag
     *        Tag
     */
    public KMIPDataStruct(int tag) {
        super(tag);
    }

    /**
     * Unlike the other constructors, this one creates an empty list sized by sizeIncrement before
     * anything is added.
     */
    public KMIPDataStruct(int tag, int sizeIncrement) {
        super(tag);

        value = new ArrayList<KMIPDataTypeObject>(sizeIncrement);
    }

    public KMIPDataStruct(int tag, ArrayList<KMIPDataTypeObject> value) {
        super(tag);

        // An empty list is stored as null, and a non-empty one is kept by reference.
        if (value == null || value.size() == 0)
            this.value = null;
        else
            this.value = value;
    }

    public KMIPDataStruct(int tag, KMIPDataTypeObject... vals) {
        super(tag);

        // Null entries in vals are skipped; if every entry was null, the list goes back to null.
        if (vals == null || vals.length == 0)
            value = null;
        else {
            value = new ArrayList<KMIPDataTypeObject>();
            for (int i = 0; i < vals.length; i++) {
                if (vals[i] != null) {
                    value.add(vals[i]);
                }

            }

            if (value.size() == 0) {
                value = null;
            }
        }
    }

    /**
     * Null is ignored, and the list is created on the first real add.
     */
    public void add(KMIPDataTypeObject obj) {
        if (obj == null)
            return;

        if (value == null)
            value = new ArrayList<KMIPDataTypeObject>();

        value.add(obj);
    }

    /**
     * Entries that are not KMIPDataTypeObject, including nulls, are skipped silently.
     */
    public void addAll(ArrayList<?> list) {
        if (list == null)
            return;

        int listSize = list.size();

        if (listSize <= 0)
            return;

        // Capacity is reserved for the whole incoming list up front, even though skipped entries
        // will not use it.
        if (value == null)
            value = new ArrayList<KMIPDataTypeObject>(listSize);
        else
            value.ensureCapacity(value.size() + listSize);

        for (int i = 0; i < listSize; i++) {
            Object obj = list.get(i);

            if (obj instanceof KMIPDataTypeObject)
                this.add((KMIPDataTypeObject) obj);

        }
    }

    /** {@inheritDoc} */
    @Override
    public byte getType() {
        return TYPE_STRUCTURE;
    }

    /**
     * Struct value 
     *
     * @return value
     */
    public ArrayList<KMIPDataTypeObject> getValue() {
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {

        // ArrayList.hashCode combines the children's hash codes in order.
        int result = tag * 3761;

        if (null == value)
            return result;

        return result + value.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;

        if (obj == null || !(obj instanceof KMIPDataStruct)) {
            return false;
        }

        KMIPDataStruct dataStruct = (KMIPDataStruct) obj;
        // When both sides are null or empty, in either form, they count as equal.
        if (!((this.value != null && this.value.size() != 0) || 
        		(dataStruct.getValue() != null && dataStruct.getValue().size() != 0)))
        		return true;

        ArrayList<KMIPDataTypeObject> list = dataStruct.getValue();

        if (value == null || list == null || value.size() != list.size())
            return false;

        // Order matters: the same children in a different order are not equal.
        for (int i = 0; i < value.size(); i++) {
            if (!value.get(i).equals(list.get(i)))
                return false;
        }

        return true;

    }

	@Override
	public String getValueAsString() {
		if (value == null)
			return "Null"; //$NON-NLS-1$
		
		StringBuilder s = new StringBuilder();
		// Children are joined with " - " inside braces, e.g. two children A and B give " { A - B }
		// ".
		s.append(" { ");//$NON-NLS-1$
		
		int size = value.size();
		
		for (int i = 0; i < size; i++) {
			if (i != 0)
				s.append(" - ");//$NON-NLS-1$
			s.append(value.get(i).toString());
		}
		s.append(" } ");//$NON-NLS-1$
		return s.toString();
	}

}
