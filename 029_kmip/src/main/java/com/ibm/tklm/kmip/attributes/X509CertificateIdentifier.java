/*
 * Holds the issuer name and serial number of a certificate as two tagged octet strings, built from
 * byte arrays or from a parsed structure. Both fields may be null after construction: the byte
 * constructor skips null arrays and the parser accepts a structure missing either child, so
 * checkAllFields is the step that demands both. getKMIPData, hashCode and equals all tolerate null
 * fields, writing, adding or comparing only what is present.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * X.509 Certificate Identifier attribute value (KMIP 1.1): the DER-encoded issuer name and the certificate serial number.
 */
public class X509CertificateIdentifier extends KMIPAttributeValue {

	private KMIPDataOctetString issuerDN;
	private KMIPDataOctetString serialNumber;

	/**
	 * A null array leaves its field null rather than storing an empty octet string.
	 */
	public X509CertificateIdentifier(byte[] issuerDN, byte[] serialNumber) {
		if (issuerDN != null)
			this.issuerDN = new KMIPDataOctetString(0x4200B2, issuerDN);
		if (serialNumber != null)
			this.serialNumber = new KMIPDataOctetString(0x4200AF, serialNumber);
	}

	public X509CertificateIdentifier(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		// An absent or empty child list is rejected at once; a list with only unknown or null
		// children passes here and fails later in checkAllFields.
		if (list == null || list.size() == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("X509CertificateIdentifier"));
		for (KMIPDataTypeObject dto : list) {
			if (dto == null) continue;
			int tag = dto.getTag();
			switch (tag) {
			case 0x4200B2:
				// Whether a repeated tag replaces the first value is left to Utilities.writeValue,
				// which sees the field already held.
				if (Utilities.writeValue(issuerDN, tag))
					issuerDN = dto.getDataOctetString(tag);
				break;
			case 0x4200AF:
				if (Utilities.writeValue(serialNumber, tag))
					serialNumber = dto.getDataOctetString(tag);
				break;
			default:
				Utilities.handleUnrecognized(dto, "X509CertificateIdentifier");
			}
		}
	}

	/**
	 * Both checks raise the same message, so the text does not tell which of the two fields was
	 * missing.
	 */
	public void checkAllFields() throws KMIPException {
		if (issuerDN == null)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("X509CertificateIdentifier"));
		if (serialNumber == null)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("X509CertificateIdentifier"));
	}

	public byte[] getIssuerDistringuishedName() {
		return issuerDN != null ? issuerDN.getValue() : null;
	}

	public byte[] getCertificateSerialNumber() {
		return serialNumber != null ? serialNumber.getValue() : null;
	}

	public KMIPDataTypeObject getKMIPData() {
		KMIPDataStruct data = new KMIPDataStruct(4325387);
		// Missing fields are left out instead of written as empty children, so a value with
		// neither field becomes an empty structure.
		if (issuerDN != null) data.add(issuerDN);
		if (serialNumber != null) data.add(serialNumber);
		return data;
	}

	public int hashCode() {
		int result = 434130;
		if (issuerDN != null) result += issuerDN.hashCode();
		if (serialNumber != null) result += serialNumber.hashCode();
		return result;
	}

	public boolean equals(Object o) {
		if (!(o instanceof X509CertificateIdentifier)) return false;
		X509CertificateIdentifier rhs = (X509CertificateIdentifier) o;
		return Utilities.equals(issuerDN, rhs.issuerDN) && Utilities.equals(serialNumber, rhs.serialNumber);
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append(Utilities.getVariableValueAsString(0x4200B2, issuerDN));
		sb.append(Utilities.getVariableValueAsString(0x4200AF, serialNumber));
		return sb.toString();
	}
}
