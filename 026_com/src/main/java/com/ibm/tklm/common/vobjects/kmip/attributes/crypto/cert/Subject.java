/*
 * Models a certificate subject attribute made of a distinguished name and a list of subject
 * alternative names. These are held in a nested value that the outer attribute keeps in slot 0 of
 * the inherited values list. Both value constructors end with a non-null list, filled from the
 * caller's entries rather than sharing the caller's collection. Equality is null-safe on both
 * fields, and hashing sums their hashes onto a seed.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.ArrayList;

public class Subject  extends Attribute implements Serializable {

	public static class SubjectValue  implements Serializable, AttributeValueInterface{

		private static final long serialVersionUID = 1227803174055417767L;
		private String subjectDN;
		private ArrayList<String> subjectANs = new ArrayList<String>();
		
		/**
		 * Copies the given names into the value's own list, so later changes to the caller's list
		 * do not reach it; null leaves the list empty.
		 */
		public SubjectValue(String subjectDN, ArrayList<String> subjectANs) {
			this.subjectDN = subjectDN;
			if (subjectANs != null) {
				this.subjectANs.addAll(subjectANs);				
			}
		}

		/**
		 * Replaces the initializer's list with a new one and appends the names in array order; a
		 * null array gives an empty list.
		 */
		public SubjectValue(String subjectDN, String[] serviceNames) {
			this.subjectDN = subjectDN;
			subjectANs = new ArrayList<String>();
			if (serviceNames != null) {
				for (int i=0; i<serviceNames.length; i++) {
					subjectANs.add(serviceNames[i]);
				}
			}
		}

		/**
		 * Returns the internal list, so edits through it change this value's equality and hash.
		 */
		public ArrayList<String> getSubjectANs() {
			return subjectANs;
		}

		public String getSubjectDN() {
			return subjectDN;
		}

		@Override
		public boolean equals(Object o) {
			boolean ans = false;
			if (o != null  && o instanceof SubjectValue) {
				// Compares the DN null-safely, then the names list. ArrayList equality is
				// order-sensitive, so the same names in a different order do not match.
				if ((subjectDN == null) ? ((SubjectValue)o).subjectDN == null : 
					((SubjectValue)o).subjectDN != null && subjectDN.equals(((SubjectValue)o).subjectDN)) {
					if ((subjectANs == null) ? ((SubjectValue)o).subjectANs == null : 
						((SubjectValue)o).subjectANs != null && subjectANs.equals(((SubjectValue)o).subjectANs)) {
						ans = true;
					}
				}
			}
			return ans;
		}

		@Override
		public int hashCode() {
			// Seed plus 31 times the hash of each non-null field.
			int hash = 726761;
			                        
			// add each significant value to the hash
			if (subjectDN != null) {
				hash += 31*subjectDN.hashCode();
			}
			if (subjectANs != null) {
				hash += 31*subjectANs.hashCode();
			}
			return hash;
		}

	}

	private static final long serialVersionUID = -1958961571746945897L;
	
	/**
	 * Leaves the value list empty until setValue is called.
	 */
	public Subject() {
		super(Types.CERTIFICATE_SUBJECT.getName());
	}
	
	public Subject(SubjectValue value) {
		this();
		setValue(value);
	}
	
	public Subject(String subjectDN, ArrayList<String> subjectANs) {
		this(new SubjectValue(subjectDN, subjectANs));
	}
	
	/**
	 * Only a SubjectValue is accepted. It is added to an empty list or replaces slot 0, leaving a
	 * single entry.
	 */
	@Override
	public void setValue(AttributeValueInterface value) {
		if (!(value instanceof SubjectValue)) {
			GeneralFailureException exception = new GeneralFailureException ("CTGKM1547E", new Object[]{this.getClass().getSimpleName(), SubjectValue.class.getSimpleName() + value});
			throw new RuntimeException (exception.getLocalizedMessage());
		}
		if (values.size() == 0) {
			values.add(new IndexedAttributeValue(null, value));
		} else {
			values.set(0, new IndexedAttributeValue(null, value));
		}
	}

	public boolean equals(Object o) {
		boolean ans = false;

		if (o != null && o instanceof Subject) {
			ans = values.equals(((Subject)o).values);
		}
		return ans;
	}
	
	public int hashCode() {
		int hash = 393487;
		                        
		// add each significant value to the hash
		if (values != null) {
			hash += values.hashCode();
		}
		return hash;
	}

	/**
	 * Returns 0 for every argument, so all instances order as equal.
	 */
	public int compareTo(Attribute o) {
		return 0;
	}
	
}
