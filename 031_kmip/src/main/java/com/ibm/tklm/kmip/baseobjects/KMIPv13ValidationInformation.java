/*
 * Holds a validation record of nine optional fields (two enumerations, three integers and four
 * text strings) and moves them between typed fields and a KMIPDataStruct. The parsing constructor
 * feeds each child of the incoming struct to parseField, which picks the field by tag and reads
 * the child as that field's type. Setters wrap plain values with the matching tag, and
 * getKMIPDataTypeObject collects the fields in declaration order. equals, hashCode and toString
 * are all derived from that struct.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Validation Information of a Query response (KMIP 1.3): a validation (e.g. FIPS 140) the server holds.
 */
public class KMIPv13ValidationInformation {

	/**
	 * Fields stay null until they are parsed or set; null is how absence is shown, and the getters
	 * pass it straight through.
	 */
	protected KMIPDataEnumeration validationAuthorityType;
	protected KMIPDataTextString validationAuthorityCountry;
	protected KMIPDataTextString validationAuthorityUri;
	/**
	 * Major and minor version are separate integers, so a version such as 2.1 is stored as major 2
	 * and minor 1.
	 */
	protected KMIPDataInteger validationVersionMajor;
	protected KMIPDataInteger validationVersionMinor;
	protected KMIPDataEnumeration validationType;
	protected KMIPDataInteger validationLevel;
	protected KMIPDataTextString validationCertificateIdentifier;
	protected KMIPDataTextString validationCertificateUri;

	/**
	 * Leaves all nine fields null, so populate them through the setters before calling
	 * getKMIPDataTypeObject.
	 */
	public KMIPv13ValidationInformation() {
	}

	/**
	 * Throws KMIPException with code 7 when the struct holds no children, and skips null children.
	 * A repeated tag reaches parseField again, where Utilities.writeValue decides whether it
	 * replaces the stored value.
	 */
	public KMIPv13ValidationInformation(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		KMIPDataStruct struct = data;
		ArrayList<KMIPDataTypeObject> list = struct.getValue();
		if (list == null || list.size() == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPv13ValidationInformation"));
		for (KMIPDataTypeObject o : list) {
			if (o == null) continue;
			parseField(context, o);
		}
	}

	/**
	 * Takes one field of the structure; subclasses take their own fields first.
	 */
	protected void parseField(ParsingContext context, KMIPDataTypeObject o) throws KMIPException {
		int tag = o.getTag();
		switch (tag) {
		// Authority type and validation type are enumerations. Country, authority URI, certificate
		// identifier and certificate URI are text strings. The two version parts and the level are
		// integers, and each case uses the accessor matching its field.
		case 0x4200E0:
			if (Utilities.writeValue(validationAuthorityType, tag)) validationAuthorityType = o.getDataEnum(tag);
			break;
		case 0x4200E1:
			if (Utilities.writeValue(validationAuthorityCountry, tag)) validationAuthorityCountry = o.getDataTextString(tag);
			break;
		case 0x4200E2:
			if (Utilities.writeValue(validationAuthorityUri, tag)) validationAuthorityUri = o.getDataTextString(tag);
			break;
		case 0x4200E3:
			if (Utilities.writeValue(validationVersionMajor, tag)) validationVersionMajor = o.getDataInteger(tag);
			break;
		case 0x4200E4:
			if (Utilities.writeValue(validationVersionMinor, tag)) validationVersionMinor = o.getDataInteger(tag);
			break;
		case 0x4200E5:
			if (Utilities.writeValue(validationType, tag)) validationType = o.getDataEnum(tag);
			break;
		// The level is read as a plain integer, so no range is enforced when parsing.
		case 0x4200E6:
			if (Utilities.writeValue(validationLevel, tag)) validationLevel = o.getDataInteger(tag);
			break;
		case 0x4200E7:
			if (Utilities.writeValue(validationCertificateIdentifier, tag)) validationCertificateIdentifier = o.getDataTextString(tag);
			break;
		case 0x4200E8:
			if (Utilities.writeValue(validationCertificateUri, tag)) validationCertificateUri = o.getDataTextString(tag);
			break;
		// Tags outside these nine go to Utilities.handleUnrecognized with this class's name.
		default:
			Utilities.handleUnrecognized(o, "KMIPv13ValidationInformation");
		}
	}

	public Integer getValidationAuthorityType() {
		return validationAuthorityType == null ? null : validationAuthorityType.getValue();
	}

	public void setValidationAuthorityType(Integer validationAuthorityType) {
		this.validationAuthorityType = validationAuthorityType == null ? null : new KMIPDataEnumeration(0x4200E0, validationAuthorityType);
	}

	public String getValidationAuthorityCountry() {
		return validationAuthorityCountry == null ? null : validationAuthorityCountry.getValue();
	}

	/**
	 * Stores the country text as given, with tag 0x4200E1; no format is checked here.
	 */
	public void setValidationAuthorityCountry(String validationAuthorityCountry) {
		this.validationAuthorityCountry = validationAuthorityCountry == null ? null : new KMIPDataTextString(0x4200E1, validationAuthorityCountry);
	}

	public String getValidationAuthorityUri() {
		return validationAuthorityUri == null ? null : validationAuthorityUri.getValue();
	}

	public void setValidationAuthorityUri(String validationAuthorityUri) {
		this.validationAuthorityUri = validationAuthorityUri == null ? null : new KMIPDataTextString(0x4200E2, validationAuthorityUri);
	}

	public Integer getValidationVersionMajor() {
		return validationVersionMajor == null ? null : validationVersionMajor.getValue();
	}

	public void setValidationVersionMajor(Integer validationVersionMajor) {
		this.validationVersionMajor = validationVersionMajor == null ? null : new KMIPDataInteger(0x4200E3, validationVersionMajor);
	}

	public Integer getValidationVersionMinor() {
		return validationVersionMinor == null ? null : validationVersionMinor.getValue();
	}

	public void setValidationVersionMinor(Integer validationVersionMinor) {
		this.validationVersionMinor = validationVersionMinor == null ? null : new KMIPDataInteger(0x4200E4, validationVersionMinor);
	}

	public Integer getValidationType() {
		return validationType == null ? null : validationType.getValue();
	}

	public void setValidationType(Integer validationType) {
		this.validationType = validationType == null ? null : new KMIPDataEnumeration(0x4200E5, validationType);
	}

	public Integer getValidationLevel() {
		return validationLevel == null ? null : validationLevel.getValue();
	}

	public void setValidationLevel(Integer validationLevel) {
		// Wraps the level with tag 0x4200E6, matching the parse case, so a level that is set and
		// one that is parsed encode identically.
		this.validationLevel = validationLevel == null ? null : new KMIPDataInteger(0x4200E6, validationLevel);
	}

	public String getValidationCertificateIdentifier() {
		return validationCertificateIdentifier == null ? null : validationCertificateIdentifier.getValue();
	}

	public void setValidationCertificateIdentifier(String validationCertificateIdentifier) {
		this.validationCertificateIdentifier = validationCertificateIdentifier == null ? null : new KMIPDataTextString(0x4200E7, validationCertificateIdentifier);
	}

	public String getValidationCertificateUri() {
		return validationCertificateUri == null ? null : validationCertificateUri.getValue();
	}

	public void setValidationCertificateUri(String validationCertificateUri) {
		this.validationCertificateUri = validationCertificateUri == null ? null : new KMIPDataTextString(0x4200E8, validationCertificateUri);
	}

	/**
	 * @return the KMIPv13ValidationInformation structure
	 */
	public KMIPDataStruct getKMIPDataTypeObject() {
		// Outer tag 0x4200DF. The order of the nine adds fixes both the encoded layout and what
		// equals compares, so reordering them changes both.
		KMIPDataStruct s = new KMIPDataStruct(0x4200DF);
		s.add(validationAuthorityType);
		s.add(validationAuthorityCountry);
		s.add(validationAuthorityUri);
		s.add(validationVersionMajor);
		s.add(validationVersionMinor);
		s.add(validationType);
		s.add(validationLevel);
		s.add(validationCertificateIdentifier);
		s.add(validationCertificateUri);
		return s;
	}

	/**
	 * A fresh struct is built on every call, so hashCode follows later setter changes. An instance
	 * used as a hash key must not be changed after it is inserted.
	 */
	public int hashCode() {
		return getKMIPDataTypeObject().hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof KMIPv13ValidationInformation && getKMIPDataTypeObject().equals(((KMIPv13ValidationInformation) o).getKMIPDataTypeObject());
	}

	public String toString() {
		return Utilities.formatKMIPDataTypeObjectOutput(getKMIPDataTypeObject(), 0);
	}
}
