/*
 * Holds a certificate as two KMIP fields, a type enumeration and the encoded bytes, and converts
 * between that pair and a KMIPDataStruct. Objects are built from raw values, from a java.security
 * Certificate of type X.509, or by parsing a struct. The struct constructors call parse after
 * super(1) has fixed the object type. getKMIPDataTypeObject writes the same two fields back under
 * the certificate tag, so a parsed struct can be encoded again. Each constructor either sets both
 * fields or throws, so the getters read them without a null check.
 */
package com.ibm.tklm.kmip.managedobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The Certificate Managed Object is used to store a certificate (e.g.,
 * X.509 certificate).
 */
public class KMIPCertificate extends KMIPManagedObject {
	
	private static Logger  logger = Logger.getLogger(KMIPCertificate.class.getName()); 

	/**
	 * Each field carries its own tag; when parsing, a later field with the same tag replaces the
	 * current one only when Utilities.writeValue allows it.
	 */
	private KMIPDataEnumeration certificateType; 
	private KMIPDataOctetString certificateValue;

	/**
	 * Only the value is checked for null; the type integer is wrapped as given, without being
	 * checked against known certificate types.
	 */
	public KMIPCertificate(int certificateType, byte[] certificateValue) throws KMIPException {
		super(1);
		
		if (certificateValue == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_VALUE"));
		}
		
		this.certificateType = new KMIPDataEnumeration(4325405, certificateType);
		this.certificateValue = new KMIPDataOctetString(4325406, certificateValue);
	}
	
	@SuppressWarnings("static-access")
	public KMIPCertificate(Certificate certificate) throws IllegalArgumentException, InvalidAlgorithmParameterException, CertificateEncodingException {
		super(1);
		
		if (certificate == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE"));
		}
		
		// X.509 is the only one supported for certificateType at the moment.
		if ("X.509".equals(certificate.getType())) {
			// This constructor stores type value 1 for X.509, and getEncoded supplies the bytes; a
			// CertificateEncodingException from it reaches the caller.
			this.certificateType = new KMIPDataEnumeration(4325405, 1);
			this.certificateValue = new KMIPDataOctetString(4325406, certificate.getEncoded());
		} else {
			// Any certificate whose getType is not exactly "X.509" is rejected, with its type in
			// the message, rather than stored.
			throw new InvalidAlgorithmParameterException(MessageFormat.format(Messages.getString("KMIPCertificate.1"), 
							certificate.getType())); //$NON-NLS-1$
		}
	}
	
	@SuppressWarnings("static-access")
	public KMIPCertificate(KMIPDataStruct kmipCertificate) throws KMIPException {
		super(1);
		
		parse(kmipCertificate);
	}
	
	/**
	 * The identifier is stored as given, including null, before the struct is parsed.
	 */
	@SuppressWarnings("static-access")
	public KMIPCertificate(String uniqueIdentifier, KMIPDataStruct kmipCertificate) throws KMIPException {
		super(1);
		
		this.uniqueIdentifier = uniqueIdentifier;
		
		parse(kmipCertificate);
	}
	
	private void parse(KMIPDataStruct kmipCertificate) throws KMIPException {
		
		// Only a struct whose tag is the one getTagFromObjectType gives for object type 1 is
		// accepted; any other struct fails before its fields are read.
		if (kmipCertificate.getTag() != 4325395) {
			throw new KMIPException(7, Messages.getString("KMIPCertificate.4"));
		}
		
		ArrayList<KMIPDataTypeObject> values = kmipCertificate.getValue();

        if ((values != null) && (values.size() != 0)) {
            int idx = 0;
            int length = values.size();

            while (idx < length) {
                // Null entries in the field list are logged at debug level and skipped rather than
                // failing the parse.
                KMIPDataTypeObject nextField = values.get(idx++);
                if (nextField == null) {
                    logger.debug(KMIPText.getParsedObjectIsNullText());
                    continue;
                }
                int tag = nextField.getTag();

                switch (tag) {
                case 4325405: {
					// The type is taken from the entry only when Utilities.writeValue returns true
					// for the current field and this tag.
					if (Utilities.writeValue(this.certificateType, tag)) {
						certificateType = nextField.getDataEnum(tag);
					}
                	break;
                }
                case 4325406: {
                	if (Utilities.writeValue(this.certificateValue, tag)) {
                		certificateValue = nextField.getDataOctetString(tag);
                	}
                	break;
                }
                default:
					// Fields with any other tag are passed to Utilities.handleUnrecognized with
					// the certificate field name instead of being stored.
					Utilities.handleUnrecognized(nextField, KMIPText.getFieldName("KMIPText.FIELD_CERTIFICATE")); //$NON-NLS-1$
                	break;
                }
                
			}
            
            // Both fields must be present after the loop; a struct holding only the value, for
            // example, throws here with the type named as missing.
            if (this.certificateType == null) {
				throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_TYPE")); //$NON-NLS-1$
			}
			if (certificateValue == null) {
				throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_VALUE")); //$NON-NLS-1$
			}
			
		} else {
			// A null or empty field list is reported as an empty structure, which is separate from
			// a missing field.
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_CERTIFICATE")); //$NON-NLS-1$
		}
}
	
	public int getCertificateType() {
		return certificateType.getValue();
	}

	public byte[] getCertificateValue() {
		return certificateValue.getValue();
	}
	
	/**
	 * Encodes the type before the value under the certificate tag, a layout that parse accepts.
	 */
	@Override
	public KMIPDataStruct getKMIPDataTypeObject() {
		return new KMIPDataStruct(4325395, certificateType, certificateValue);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		// The output is the localized name, then each field rendered by
		// Utilities.getVariableValueAsString, inside braces.
		result.append(Messages.getString("KMIPCertificate.5")); //$NON-NLS-1$
		result.append(" { "); //$NON-NLS-1$
		result.append(Utilities.getVariableValueAsString(4325405, certificateType, "")); //$NON-NLS-1$
		result.append(Utilities.getVariableValueAsString(4325406, certificateValue)); //$NON-NLS-1$
		result.append(" } "); //$NON-NLS-1$
		
		return result.toString();
	}

}
