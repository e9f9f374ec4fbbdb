/*
 * Holds the attributes of one managed object as nullable fields and converts them to and from
 * lists of named KMIPAttribute values. Data comes in through the add* setters or through
 * addAttributes, which dispatches each incoming attribute by its exact name string to the matching
 * setter. getAttributes goes the other way: it wraps every non-null field in a typed data value
 * under the same name string, so a list it returns can be fed back into addAttributes. toString
 * renders the set fields as labelled lines, looking up labels through KMIPText and formatting
 * dates, enums and masks through Utilities. Subclasses share the protected fields directly, and
 * every setter overwrites rather than accumulates, so the last value set for a field wins.
 */
package com.ibm.tklm.kmip.proxy;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.CertificateIssuer;
import com.ibm.tklm.kmip.attributes.CertificateSubject;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.RevocationReason;
import com.ibm.tklm.kmip.attributes.UsageLimits;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.util.Utilities;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Abstract, so it is only used through subclasses, which inherit the fields and the conversion in
 * both directions.
 */
public abstract class KMIPAttributeContainer {
	/**
	 * Used only by addAttributes, to report attributes whose name is not recognised or whose value
	 * could not be read.
	 */
	private static Logger logger = Logger.getLogger(KMIPAttributeContainer.class.getName());
	
	/**
	 * Every field below uses null to mean "not set"; getAttributes and toString check each one for
	 * null and skip it.
	 */
	protected String uniqueIdentifier;
	protected Integer objectType;
	protected Integer cryptographicAlgorithm;
	protected Integer cryptographicLength;
	protected Integer certificateType;
	protected CertificateIssuer certificateIssuer;
	protected CertificateSubject certificateSubject;
	protected String operationPolicy;
	protected Integer cryptographicUsageMask;
	protected Integer leaseTime;
	protected UsageLimits usageLimits;
	protected Integer state;
	/**
	 * Date fields are raw Long values, passed unchanged into KMIPDataDateTime by getAttributes and
	 * formatted by Utilities.getKMIPDateAsString in toString.
	 */
	protected Long initialDate;
	protected Long activationDate;
	protected Long processStartDate;
	protected Long protectStopDate;
	protected Long deactivationDate;
	protected Long destroyDate;
	protected Long compromiseOccurrenceDate;
	protected Long compromiseDate;
	protected RevocationReason revocationReason;
	protected Long archiveDate;
	protected String contactInformation;
	protected Long lastChangedDate;
	
	public KMIPAttributeContainer() {}
	
	/**
	 * Delegates to addAttributes, so a bad or unknown attribute is logged and skipped rather than
	 * failing the construction.
	 */
	public KMIPAttributeContainer(KMIPAttribute... attributes) {
		addAttributes(attributes);
	}
	
	/**
	 * Like every add* method here, this replaces the previous value; passing null clears the field
	 * so the attribute drops out of getAttributes and toString.
	 */
	public void addInitialDate(Long initialDate) {
		this.initialDate = initialDate;
	}

	public void addActivationDate(Long activationDate) {
		this.activationDate = activationDate;
	}

	public void addProcessStartDate(Long processStartDate) {
		this.processStartDate = processStartDate;
	}
	
	public void addProtectStopDate(Long protectStopDate) {
		this.protectStopDate = protectStopDate;
	}

	public void addDeactivationDate(Long deactivationDate) {
		this.deactivationDate = deactivationDate;
	}

	public void addDestroyDate(Long destroyDate) {
		this.destroyDate = destroyDate;
	}

	public void addCompromiseOccurrenceDate(Long compromiseOccurrenceDate) {
		this.compromiseOccurrenceDate = compromiseOccurrenceDate;
	}

	public void addCompromiseDate(Long compromiseDate) {
		this.compromiseDate = compromiseDate;
	}

	public void addRevocationReason(RevocationReason revocationReason) {
		this.revocationReason = revocationReason;
	}

	public void addUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}
		
	public void addUsageLimits(UsageLimits usageLimits) {
		this.usageLimits = usageLimits;
	}

	/**
	 * Builds a new UsageLimits from the four parts and discards any limits set earlier.
	 */
	public void addUsageLimits(BigInteger total,
							   BigInteger count,
							   BigInteger unitCount,
							   BigInteger unit) {
		this.usageLimits = new UsageLimits(total, count, unitCount, unit);
	}

	public void addCryptographicLength(Integer cryptographicLength) {
		this.cryptographicLength = cryptographicLength;
	}

	public void addCryptographicAlgorithm(Integer cryptographicAlgorithm) {
		this.cryptographicAlgorithm = cryptographicAlgorithm;
	}

	public void addCryptographicUsageMask(Integer cryptographicUsageMask) {
		this.cryptographicUsageMask = cryptographicUsageMask;
	}

	public void addLeaseTime(Integer leaseTime) {
		this.leaseTime = leaseTime;
	}

	public void addObjectType(Integer objectType) {
		this.objectType = objectType;
	}

	public void addState(Integer state) {
		this.state = state;
	}
	
	/**
	 * The KMIPException comes from the CertificateIssuer constructor; on failure the previous
	 * issuer is left in place because the assignment never runs.
	 */
	public void addCertificateIssuer(String name, String value) throws KMIPException {
		this.certificateIssuer = new CertificateIssuer(name, value);
	}

	public void addCertificateIssuer(CertificateIssuer certificateIssuer) {
		this.certificateIssuer = certificateIssuer;
	}

	/**
	 * The values are passed on as the varargs array, so any number of subject values, including
	 * none, reaches the CertificateSubject constructor.
	 */
	public void addCertificateSubject(String name, String... values) throws KMIPException {
		this.certificateSubject = new CertificateSubject(name, values);
	}

	public void addCertificateSubject(CertificateSubject certificateSubject) {
		this.certificateSubject = certificateSubject;
	}

	public void addCertificateType(Integer certificateType) {
		this.certificateType = certificateType;
	}

	public void addContactInformation(String contactInformation) {
		this.contactInformation = contactInformation;
	}

	public void addArchiveDate(Long archiveDate) {
		this.archiveDate = archiveDate;
	}

	public void addOperationPolicy(String operationPolicy) {
		this.operationPolicy = operationPolicy;
	}

	public void addLastChangedDate(Long lastChangedDate) {
		this.lastChangedDate = lastChangedDate;
	}
	
	/**
	 * Builds a fresh list on each call, in a fixed order that does not follow the order of the
	 * field declarations or of toString. The name string used for each entry must match the one
	 * tested in addAttributes for a round trip to restore the same field. The method returns null
	 * rather than an empty list when nothing is set.
	 */
	public ArrayList<KMIPAttribute> getAttributes() throws KMIPException {
		ArrayList<KMIPAttribute> list = new ArrayList<KMIPAttribute>();
		
		// Each scalar field is wrapped in a typed data value built with the same tag constant, and
		// each KMIPAttribute gets null as its second argument.
		if (initialDate != null) {
			list.add(new KMIPAttribute("Initial Date", 
					null, 
					new KMIPDataDateTime(4325387, initialDate)));
		}
		
		if (activationDate != null) {
			list.add(new KMIPAttribute("Activation Date", 
					null, 
					new KMIPDataDateTime(4325387, activationDate)));
		}
		
		if (processStartDate != null) {
			list.add(new KMIPAttribute("Process Start Date", 
					null, 
					new KMIPDataDateTime(4325387, processStartDate)));
		}
		
		if (protectStopDate != null) {
			list.add(new KMIPAttribute("Protect Stop Date", 
					null, 
					new KMIPDataDateTime(4325387, protectStopDate)));
		}
		
		if (deactivationDate != null) {
			list.add(new KMIPAttribute("Deactivation Date", 
					null, 
					new KMIPDataDateTime(4325387, deactivationDate)));
		}
		
		if (destroyDate != null) {
			list.add(new KMIPAttribute("Destroy Date", 
					null, 
					new KMIPDataDateTime(4325387, destroyDate)));
		}
		
		if (compromiseOccurrenceDate != null) {
			list.add(new KMIPAttribute("Compromise Occurrence Date", 
					null, 
					new KMIPDataDateTime(4325387, compromiseOccurrenceDate)));
		}
		
		if (compromiseDate != null) {
			list.add(new KMIPAttribute("Compromise Date", 
					null, 
					new KMIPDataDateTime(4325387, compromiseDate)));
		}
		
		// Revocation Reason is the only composite value converted with getKMIPData; Usage Limits
		// and both certificate fields below are passed as objects, without such a conversion.
		if (revocationReason != null) {
			list.add(new KMIPAttribute("Revocation Reason", 
					null, 
					revocationReason.getKMIPData()));
		}
		
		if (uniqueIdentifier != null) {
			list.add(new KMIPAttribute("Unique Identifier", 
					null, 
					new KMIPDataTextString(4325387, uniqueIdentifier)));
		}
		
		// The UsageLimits object itself is handed to KMIPAttribute, so addAttributes reads it back
		// with getValue and a cast rather than a typed getter.
		if (usageLimits != null) {
			list.add(new KMIPAttribute("Usage Limits", 
					null, 
					usageLimits));
		}
		
		if (cryptographicLength != null) {
			list.add(new KMIPAttribute("Cryptographic Length", 
					null, 
					new KMIPDataInteger(4325387, cryptographicLength)));
		}
		
		// Algorithm, object type, state and certificate type all become KMIPDataEnumeration, while
		// length and usage mask become KMIPDataInteger; addAttributes reads each back with the
		// matching typed getter.
		if (cryptographicAlgorithm != null) {
			list.add(new KMIPAttribute("Cryptographic Algorithm", 
					null, 
					new KMIPDataEnumeration(4325387, cryptographicAlgorithm)));
		}
		
		if (cryptographicUsageMask != null) {
			list.add(new KMIPAttribute("Cryptographic Usage Mask", 
					null, 
					new KMIPDataInteger(4325387, cryptographicUsageMask)));
		}
		
		// Lease time is the only field wrapped as an interval, and addAttributes reads it back
		// with getValueDataInterval.
		if (leaseTime != null) {
			list.add(new KMIPAttribute("Lease Time", 
					null, 
					new KMIPDataInterval(4325387, leaseTime)));
		}
		
		if (objectType != null) {
			list.add(new KMIPAttribute("Object Type", 
					null, 
					new KMIPDataEnumeration(4325387, objectType)));
		}
		
		if (state != null) {
			list.add(new KMIPAttribute("State", 
					null, 
					new KMIPDataEnumeration(4325387, state)));
		}
	
		if (certificateIssuer != null) {
			list.add(new KMIPAttribute("Certificate Issuer", 
					null, 
					certificateIssuer));
		}
		
		if (certificateSubject != null) {
			list.add(new KMIPAttribute("Certificate Subject", 
					null, 
					certificateSubject));
		}
		
		if (certificateType != null) {
			list.add(new KMIPAttribute("Certificate Type", 
					null, 
					new KMIPDataEnumeration(4325387, certificateType)));
		}
		
		if (contactInformation != null) {
			list.add(new KMIPAttribute("Contact Information", 
					null, 
					new KMIPDataTextString(4325387, contactInformation)));
		}

		if (archiveDate != null) {
			list.add(new KMIPAttribute("Archive Date", 
					null, 
					new KMIPDataDateTime(4325387, archiveDate)));
		}

		// The field is called operationPolicy, but the attribute name is "Operation Policy Name",
		// the same string addAttributes tests for.
		if (operationPolicy != null) {
			list.add(new KMIPAttribute("Operation Policy Name", 
					null, 
					new KMIPDataTextString(4325387, operationPolicy)));
		}
		
		// The name here is "Last Change Date" although the field and getter say "Changed";
		// addAttributes tests for this same string.
		if (lastChangedDate != null) {
			list.add(new KMIPAttribute("Last Change Date", 
					null, 
					new KMIPDataDateTime(4325387, lastChangedDate)));
		}
		

		// Callers must handle null, not just an empty list: a container with only state set
		// returns a one-element list, while a container with nothing set returns null.
		if (list.size() == 0) return null;
		
		return list;
	}
	
	
	public Long getActivationDate() {
		return activationDate;
	}

	public Long getInitialDate() {
		return initialDate;
	}

	public Long getProcessStartDate() {
		return processStartDate;
	}

	public Long getProtectStopDate() {
		return protectStopDate;
	}

	public Long getDeactivationDate() {
		return deactivationDate;
	}

	public Long getDestroyDate() {
		return destroyDate;
	}

	public Long getCompromiseOccurrenceDate() {
		return compromiseOccurrenceDate;
	}

	public Long getCompromiseDate() {
		return compromiseDate;
	}

	public RevocationReason getRevocationReason() {
		return revocationReason;
	}
	
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public UsageLimits getUsageLimits() {
		return usageLimits;
	}

	public Integer getCryptographicLength() {
		return cryptographicLength;
	}

	public Integer getCryptographicAlgorithm() {
		return cryptographicAlgorithm;
	}

	public Integer getCryptographicUsageMask() {
		return cryptographicUsageMask;
	}

	public Integer getLeaseTime() {
		return leaseTime;
	}

	public Integer getObjectType() {
		return objectType;
	}

	public Integer getState() {
		return state;
	}
	
	public CertificateIssuer getCertificateIssuer() {
		return certificateIssuer;
	}

	public CertificateSubject getCertificateSubject() {
		return certificateSubject;
	}

	public Integer getCertificateType() {
		return certificateType;
	}

	public String getContactInformation() {
		return contactInformation;
	}

	public Long getArchiveDate() {
		return archiveDate;
	}

	public String getOperationPolicy() {
		return operationPolicy;
	}

	public Long getLastChangedDate() {
		return lastChangedDate;
	}
	
	/**
	 * Prints one "label: value" line per set field, each ending in a newline, and returns an empty
	 * string when no field is set. Labels come from KMIPText.getFieldName with the keys shown, and
	 * value formatting depends on the kind of field.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		if (initialDate != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_INITIAL_DATE"));
			sb.append(": ");
			// Each date goes through Utilities.getKMIPDateAsString instead of printing the raw
			// Long.
			sb.append(Utilities.getKMIPDateAsString(initialDate));
			sb.append("\n");
		}
		
		if (activationDate != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_ACTIVATION_DATE"));
			sb.append(": ");
			sb.append(Utilities.getKMIPDateAsString(activationDate));
			sb.append("\n");
		}
		
		if (processStartDate != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_PROCESS_START_DATE"));
			sb.append(": ");
			sb.append(Utilities.getKMIPDateAsString(processStartDate));
			sb.append("\n");
		}
		
		if (protectStopDate != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_PROTECT_STOP_DATE"));
			sb.append(": ");
			sb.append(Utilities.getKMIPDateAsString(protectStopDate));
			sb.append("\n");
		}
		
		if (deactivationDate != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_DEACTIVATION_DATE"));
			sb.append(": ");
			sb.append(Utilities.getKMIPDateAsString(deactivationDate));
			sb.append("\n");
		}
		
		if (destroyDate != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_DESTROY_DATE"));
			sb.append(": ");
			sb.append(Utilities.getKMIPDateAsString(destroyDate));
			sb.append("\n");
		}
		
		if (compromiseOccurrenceDate != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_COMPROMISE_OCCURRENCE_DATE"));
			sb.append(": ");
			sb.append(Utilities.getKMIPDateAsString(compromiseOccurrenceDate));
			sb.append("\n");
		}
		
		if (compromiseDate != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_COMPROMISE_DATE"));
			sb.append(": ");
			sb.append(Utilities.getKMIPDateAsString(compromiseDate));
			sb.append("\n");
		}
		
		if (revocationReason != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_REVOCATION_REASON"));
			sb.append(": ");
			// Composite values such as the revocation reason and usage limits are printed with
			// their own toString.
			sb.append((revocationReason.toString()));
			sb.append("\n");
		}
		
		if (uniqueIdentifier != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
			sb.append(": ");
			sb.append((uniqueIdentifier));
			sb.append("\n");
		}
		
		if (usageLimits != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_USAGE_LIMITS"));
			sb.append(": ");
			sb.append((usageLimits.toString()));
			sb.append("\n");
		}
		
		if (cryptographicLength != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_CRYPTOGRAPHIC_LENGTH"));
			sb.append(": ");
			sb.append(cryptographicLength);
			sb.append("\n");
		}
		
		if (cryptographicAlgorithm != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_CRYPTOGRAPHIC_ALGORITHM"));
			sb.append(": ");
			// The algorithm is printed twice: as hex from Utilities.intToHex, then in parentheses
			// as the text from Utilities.getCryptoAlgorithm.
			sb.append(Utilities.intToHex(cryptographicAlgorithm));
			sb.append(" (");
			sb.append(Utilities.getCryptoAlgorithm(cryptographicAlgorithm));
			sb.append(")\n");
		}
		
		if (cryptographicUsageMask != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_CRYPTOGRAPHIC_USAGE_MASK"));
			sb.append(": ");
			// The usage mask is printed only in hex, with no decoding of individual bits.
			sb.append(Utilities.intToHex(cryptographicUsageMask));
			sb.append("\n");
		}
				
		if (objectType != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_OBJECT_TYPE"));
			sb.append(": ");
			// Object type and state go through Utilities lookups instead of printing the bare
			// integer.
			sb.append(Utilities.getObjectTypeAsString(objectType));
			sb.append("\n");
		}
		
		if (state != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_STATE"));
			sb.append(": ");
			sb.append((Utilities.getStateAsString(state)));
			sb.append("\n");
		}
		
		if (certificateIssuer != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_CERTIFICATE_ISSUER"));
			sb.append(": ");
			// StringBuilder.append(Object) calls the issuer's toString; the subject below is
			// printed the same way.
			sb.append((certificateIssuer));
			sb.append("\n");
		}
		
		if (certificateSubject != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_CERTIFICATE_SUBJECT"));
			sb.append(": ");
			sb.append((certificateSubject));
			sb.append("\n");
		}
		
		if (certificateType != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_CERTIFICATE_TYPE"));
			sb.append(": ");
			// Certificate type is printed only as hex, unlike object type and state, which use
			// name lookups.
			sb.append(Utilities.intToHex(certificateType));
			sb.append("\n");
		}
		
		if (contactInformation != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_CONTACT_INFORMATION"));
			sb.append(": ");
			sb.append((contactInformation));
			sb.append("\n");
		}
		
		if (archiveDate != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_ARCHIVE_DATE"));
			sb.append(": ");
			sb.append(Utilities.getKMIPDateAsString(archiveDate));
			sb.append("\n");
		}
		
		if (operationPolicy != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_OPERATION_POLICY_NAME"));
			sb.append(": ");
			sb.append((operationPolicy));
			sb.append("\n");
		}
		
		if (lastChangedDate != null) {
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_LAST_CHANGED_DATE"));
			sb.append(": ");
			sb.append(Utilities.getKMIPDateAsString(lastChangedDate));
			sb.append("\n");
		}
		
		return sb.toString();
	}

	/**
	 * Reads each attribute by its name into the matching field, so a list from getAttributes can
	 * be applied back to a container. Fields are updated one at a time, and a failure on one
	 * attribute leaves the fields already set by earlier attributes in place.
	 */
	public void addAttributes(KMIPAttribute... attributes) {
		// A null varargs array is ignored, leaving every field unchanged.
		if (attributes != null) {
			for (int i = 0; i < attributes.length; i++) {
				KMIPAttribute attribute = attributes[i];

				try {
					// Null elements are skipped silently, without a log entry.
					if (attribute != null) {
						// The names are compared exactly and case-sensitively with equals, so
						// "state" would not match "State" and would reach the unknown-name branch.
						// If the same name appears twice, the later attribute overwrites the
						// earlier one.
						String name = attribute.getName();
						
						if ("Initial Date".equals(name)) 	{
							// Each branch reads the value with the typed getter that matches how
							// getAttributes wraps that field, then passes it to the corresponding
							// setter.
							addInitialDate(attribute.getValueDataDateTime().getValue());
						} else if ("Activation Date".equals(name)) {
							addActivationDate(attribute.getValueDataDateTime().getValue());
						} else if ("Process Start Date".equals(name)) {
							addProcessStartDate(attribute.getValueDataDateTime().getValue());
						} else if ("Protect Stop Date".equals(name)) {
							addProtectStopDate(attribute.getValueDataDateTime().getValue());
						} else if ("Deactivation Date".equals(name)) {
							addDeactivationDate(attribute.getValueDataDateTime().getValue());
						} else if ("Destroy Date".equals(name)) {
							addDestroyDate(attribute.getValueDataDateTime().getValue());
						} else if ("Compromise Occurrence Date".equals(name)) {
							addCompromiseOccurrenceDate(attribute.getValueDataDateTime().getValue());
						} else if ("Compromise Date".equals(name)) {
							addCompromiseDate(attribute.getValueDataDateTime().getValue());
						} else if ("Revocation Reason".equals(name)) {
							// Composite values are fetched with getValue and cast; a value of
							// another type throws ClassCastException, which the catch below logs.
							addRevocationReason((RevocationReason)attribute.getValue());
						} else if ("Unique Identifier".equals(name)) {
							addUniqueIdentifier(attribute.getValueDataTextString().getValue());
						} else if ("Usage Limits".equals(name)) {
							addUsageLimits((UsageLimits) attribute.getValue());
						} else if ("Cryptographic Length".equals(name)) {
							addCryptographicLength(attribute.getValueDataInteger().getValue());
						} else if ("Cryptographic Algorithm".equals(name)) {
							addCryptographicAlgorithm(attribute.getValueDataEnumeration().getValue());
						} else if ("Cryptographic Usage Mask".equals(name)) {
							addCryptographicUsageMask(attribute.getValueDataInteger().getValue());
						} else if ("Lease Time".equals(name)) {
							addLeaseTime(attribute.getValueDataInterval().getValue());
						} else if ("Object Type".equals(name)) {
							addObjectType(attribute.getValueDataEnumeration().getValue());
						} else if ("State".equals(name)) {
							addState(attribute.getValueDataEnumeration().getValue());
						} else if ("Certificate Issuer".equals(name)) {
							addCertificateIssuer((CertificateIssuer) attribute.getValue());
						} else if ("Certificate Subject".equals(name)) {
							addCertificateSubject((CertificateSubject) attribute.getValue());
						} else if ("Certificate Type".equals(name)) {
							addCertificateType(attribute.getValueDataEnumeration().getValue());
						} else if ("Contact Information".equals(name)) {
							addContactInformation(attribute.getValueDataTextString().getValue());
						} else if ("Archive Date".equals(name)) {
							addArchiveDate(attribute.getValueDataDateTime().getValue());
						} else if ("Operation Policy Name".equals(name)) {
							addOperationPolicy(attribute.getValueDataTextString().getValue());
						} else if ("Last Change Date".equals(name)) {
							addLastChangedDate(attribute.getValueDataDateTime().getValue());
						} else {
							// An unrecognised name is logged and skipped, so unknown attributes
							// never stop the rest of the array from being processed.
							logger.error(MessageFormat.format(Messages.getString("KMIPAttributeContainer.49"), attribute.toString()));
						}
					}
				} catch (Exception e) {
					// Catches every exception for this one attribute, so a bad cast or a failed
					// typed getter on one element is logged with its stack trace and the loop
					// moves on to the next element. The caller gets no error signal beyond the
					// log.
					logger.error(MessageFormat.format(Messages.getString("KMIPAttributeContainer.50"), attribute.toString()), e);
				}
			}
		}
	}
}
