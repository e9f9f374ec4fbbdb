/*
 * Models a certificate issuer attribute. The nested value holds the issuer name, a serial number
 * and a list of issuer alternative names, and the outer attribute stores one such value in slot 0
 * of the inherited values list. Value equality is null-safe across all three fields, and the
 * attribute compares by its value list. Text output hides the issuer name and alternative names
 * unless PropertyChecker allows secret tags to be shown.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.ArrayList;

public class Issuer extends Attribute implements Serializable {

	
	public static class IssuerValue  implements Serializable, AttributeValueInterface{

		private static final long serialVersionUID = -334204027634956560L;
		private String issuer;
		private String serialNumber;
		private ArrayList<String> issuerANs = new ArrayList<String>();
		
		/**
		 * Leaves the alternative names as the empty list from the field initializer.
		 */
		public IssuerValue(String issuer, String serialNumber) {
			this.issuer = issuer;
			this.serialNumber = serialNumber;
		}
		
		/**
		 * Keeps the caller's list reference, which may be null; equals and hashCode both handle a
		 * null list.
		 */
		public IssuerValue(String issuer, String serialNumber, ArrayList<String> issuerANs) {
			this.issuer = issuer;
			this.serialNumber = serialNumber;
			this.issuerANs = issuerANs;
		}

		public String getIssuer() {
			return issuer;
		}
		
		public String getSerialNumber() {
			return serialNumber;
		}
		
		/**
		 * Returns the stored list itself, so changes made through it alter this value's equality
		 * and hash.
		 */
		public ArrayList<String> getIssuerANs() {
			return issuerANs;
		}
		
		/**
		 * Prints the serial number as is, but masks the issuer and alternative names when secret
		 * tags are not to be shown, e.g. [Issuer=****** SerialNumber=42 AlternativeNames=******].
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			
			sb.append("[Issuer=");
			if (PropertyChecker.shouldDisplaySecretTags()) {
				sb.append(issuer);
			} else {
				sb.append("******");
			}
			sb.append(" SerialNumber="+ serialNumber);
			sb.append(" AlternativeNames=");
			if (PropertyChecker.shouldDisplaySecretTags()) {
				sb.append(String.valueOf(issuerANs));
			} else {
				sb.append("******");
			}
			sb.append("]");
			
			return sb.toString();
		}

		@Override
		public boolean equals(Object o) {
			boolean ans = false;
			if (o != null  && o instanceof IssuerValue) {
				// Each field matches when both sides are null, or both are non-null and equal. A
				// mismatch on issuer, serial number or names leaves the result false.
				if ((issuer == null) ? ((IssuerValue)o).issuer == null : ((IssuerValue)o).issuer != null &&
						issuer.equals(((IssuerValue)o).issuer)) {
					if ((serialNumber == null) ? ((IssuerValue)o).serialNumber == null : 
						((IssuerValue)o).serialNumber != null && serialNumber.equals(((IssuerValue)o).serialNumber)) {
						if ((issuerANs == null) ? ((IssuerValue)o).issuerANs == null : 
							((IssuerValue)o).issuerANs != null && issuerANs.equals(((IssuerValue)o).issuerANs)) {
							ans = true;
						}
					}
				}
			}
			return ans;
		}

		@Override
		public int hashCode() {
			// Adds 31 times each non-null field's hash to the seed; a null field contributes
			// nothing.
			int hash = 535095;
			// add each significant value to the hash
			if (issuer != null) {
				hash += 31*issuer.hashCode();
			}
			if (serialNumber != null) {
				hash += 31*serialNumber.hashCode();
			}
			if (issuerANs != null) {
				hash += 31*issuerANs.hashCode();
			}
			return hash;
		}
	}

	private static final long serialVersionUID = -907832367414667804L;
	
	/**
	 * Creates the attribute with an empty value list. setValue must run before toString, which
	 * reads slot 0.
	 */
	public Issuer() {
		super(Types.CERTIFICATE_ISSUER.getName());
	}
	
	public Issuer(IssuerValue value) {
		this();
		setValue(value);
	}
	
	public Issuer(String issuer, String serialNumber, ArrayList<String> issuerANs) {
		this(new IssuerValue(issuer,serialNumber,issuerANs));
	}
	
	/**
	 * Only an IssuerValue is accepted. It is added to an empty list or replaces slot 0, leaving a
	 * single entry.
	 */
	@Override
	public void setValue(AttributeValueInterface value) {
		if (!(value instanceof IssuerValue)) {
			GeneralFailureException exception = new GeneralFailureException ("CTGKM1547E", new Object[]{this.getClass().getSimpleName(), IssuerValue.class.getSimpleName() + value});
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
		if (o != null && o instanceof Issuer) {
			ans = values.equals(((Issuer)o).values);
		}
		return ans;
	}
	
	public int hashCode() {
		int hash = 631345;
		                        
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
	
	/**
	 * Delegates to the stored value's toString, so its masking rules apply here too.
	 */
	public String toString() {
		return ((IssuerValue)(values.get(0).getAVI())).toString();
	}

}
