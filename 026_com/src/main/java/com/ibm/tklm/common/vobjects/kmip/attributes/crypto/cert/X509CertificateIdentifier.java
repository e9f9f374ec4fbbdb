/*
 * Represents a certificate identifier attribute as an issuer and serial number pair, held as an
 * entry of the inherited values list. The constructors build the nested value and route it through
 * setValue, which accepts only that value type and keeps it at index 0. Equality and hashing of
 * the attribute delegate to the list, which relies on the nested value's null-safe equals and
 * hashCode.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

public class X509CertificateIdentifier extends Attribute implements Serializable {

	private static final long serialVersionUID = -2476022879456120841L;

	public X509CertificateIdentifier() {
		super(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName());
	}
	
	public X509CertificateIdentifier(X509CertificateIdentifierValue avi) {
		// Chaining to the no-argument constructor sets the attribute name before setValue stores
		// the value.
		this();
		setValue(avi);
	}
	
	public X509CertificateIdentifier(String issuer, String serialNumber) {
		this(new X509CertificateIdentifierValue(issuer, serialNumber));
	}
	
	@Override
	public void setValue(AttributeValueInterface avi) {
		// A null argument also fails this check, so setValue never stores null; the failure
		// surfaces as an unchecked RuntimeException carrying only the localized message.
		if (!(avi instanceof X509CertificateIdentifierValue)) {
			GeneralFailureException gfe = 
				new GeneralFailureException(
						"CTGKM1547E",
						new Object[] {
								this.getClass().getSimpleName(),
								X509CertificateIdentifierValue.class.getSimpleName() + avi
						});
			throw new RuntimeException(gfe.getLocalizedMessage());
		}
		// An empty list gets the value appended, otherwise index 0 is overwritten, so repeated
		// calls replace rather than grow; both wrap it with a null index.
		if (values.size() == 0) values.add(new IndexedAttributeValue(null, avi));
		else values.set(0, new IndexedAttributeValue(null, avi));
	}
	
	@Override
	public boolean equals(Object o) {
		boolean	ans = false;
		if (null != o && o instanceof X509CertificateIdentifier) {
			ans = values.equals(((X509CertificateIdentifier) o).values);
		}
		return ans;
	}
	
	@Override
	public int hashCode() {
		int hash = 631345;
		// Equal values lists give equal hashes, keeping this consistent with equals.
		if (null != values) hash += values.hashCode();
		return hash;
	}
	
	/*
	 * IS THIS CORRECT OR SHALL WE NEED TO PERFORM:
	 * values.get(0).compareTo(o.values.get(0))? 
	 * THIS APPLIES FOR EVERY COMPARE TO METHOD!
	 */
	public int compareTo(Attribute o) {
		return 0;
	}
	
	@Override
	public String toString() {
		// Reads the first entry, so a value must have been set; the no-argument constructor alone
		// sets none. Issuer "CN=CA" and serial "17" give [Issuer=CN=CA SerialNumber=17].
		return ((X509CertificateIdentifierValue)values.get(0).getAVI()).toString();
	}
	
	public static class X509CertificateIdentifierValue implements Serializable, AttributeValueInterface {
		private static final long serialVersionUID = 1174229561730223849L;
		
		private String issuer;
		private String serialNumber;
		
		public X509CertificateIdentifierValue(String issuer, String serialNumber) {
			this.issuer = issuer;
			this.serialNumber = serialNumber;
		}
		
		public String getIssuer() {
			return issuer;
		}
		
		public String getSerialNumber() {
			return serialNumber;
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("[Issuer=");
			sb.append(issuer);
			sb.append(" SerialNumber=");
			sb.append(serialNumber);
			sb.append("]");
			return sb.toString();
		}
		
		@Override
		public boolean equals(Object o) {
			boolean	ans = false;
			if (null != o && o instanceof X509CertificateIdentifierValue) {
				// Each field matches when both are null or both are equal, so ("CN=CA", null)
				// equals ("CN=CA", null) but not ("CN=CA", "17").
				ans =
					(null == issuer ? 
							null == ((X509CertificateIdentifierValue)o).issuer : 
							null != ((X509CertificateIdentifierValue)o).issuer &&
							issuer.equals(((X509CertificateIdentifierValue)o).issuer)) &&
					(null == serialNumber ? 
							null == ((X509CertificateIdentifierValue)o).serialNumber : 
							null != ((X509CertificateIdentifierValue)o).serialNumber &&
							serialNumber.equals(
									((X509CertificateIdentifierValue)o).serialNumber));
			}
			return ans;
		}
		
		@Override
		public int hashCode() {
			int hash = 535095;
			// Null fields add nothing, and both fields use multiplier 31, so swapped issuer and
			// serial hash alike while equals still tells them apart.
			if (null != issuer) hash += 31*issuer.hashCode();
			if (null != serialNumber) hash += 31*serialNumber.hashCode();
			return hash;
		}
	}
}
