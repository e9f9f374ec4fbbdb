/*
 * Holds the attributes of one KMIP managed object: one typed field per single-valued attribute,
 * multi-valued containers for names, alternative names, groups, links, parameters, digests and
 * application information, and a map of custom attributes keyed by name. Attributes come in
 * through the setters, through add, and through the two merge methods. add rejects attributes it
 * does not allow to be added, and attributes already set, with InvalidFieldException. The merge
 * methods overwrite single values and append entries to multi-valued containers. getAttributeMap
 * reads the fields back into a name-keyed map, and getAttribute and getAttributeNames both go
 * through it, so a field it skips cannot be fetched by name. toString renders the same fields for
 * tracing and masks identifying values unless PropertyChecker allows secret tags to be shown.
 */
package com.ibm.tklm.common.vobjects.kmip;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlwaysSensitive;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomClient;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.common.vobjects.kmip.attributes.Extractable;
import com.ibm.tklm.common.vobjects.kmip.attributes.KeyValueLocationSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.NeverExtractable;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.PKCS12FriendlyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.Sensitive;
import com.ibm.tklm.common.vobjects.kmip.attributes.ShortUniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.LeaseTime;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.RevocationReason;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.State;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.CertificateLength;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.DigitalSignatureAlgorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Archive;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Destroy;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.LastChanged;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.OriginalCreation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Compromise;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.CompromiseOccurrence;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProcessStart;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProtectStop;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents a key/secret data/certificate
 */
public class KMIPObject {


	public static final String KMIP_VERSION = "2.0";
	public static final String KMIP_ACRONYM = "KMIP";
	public static final String PRODUCT_ACRONYM = "SKLM";
	public static final String VERSION_SEPARATOR = " ";

	public static final String KMIP_SSL_TIMEOUT = "KMIP_SSL_TIMEOUT";

	public static final String HADR_STATUS = "HADR_STATUS=";
	public static final String CLUSTER_NAME = "CLUSTER_NAME=";

	private static Config config = null;

	/**
	 * Class name passed to the debug trace in the static initializer.
	 */
	private static final String CLASS_NAME  = KMIPObject.class.getName();

	/** Attribute for Object Type:  Symmetric Key **/
	public static final ObjectType ATTRIBUTE_OBJECT_TYPE_SYMMETRIC_KEY  = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SYMMETRIC_KEY));
	/** Attribute for Object Type:  Public Key **/
	public static final ObjectType ATTRIBUTE_OBJECT_TYPE_PUBLIC_KEY     = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.PUBLIC_KEY));
	/** Attribute for Object Type:  Private Key **/
	public static final ObjectType ATTRIBUTE_OBJECT_TYPE_PRIVATE_KEY    = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.PRIVATE_KEY));
	/** Attribute for Object Type:  Certificate **/
	public static final ObjectType ATTRIBUTE_OBJECT_TYPE_CERTIFICATE    = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.CERTIFICATE));
	/** Attribute for Object Type:  Secret Data **/
	public static final ObjectType ATTRIBUTE_OBJECT_TYPE_SECRET_DATA    = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SECRET_DATA));
	/** Attribute for Object Type:  Template **/
	public static final ObjectType ATTRIBUTE_OBJECT_TYPE_TEMPLATE       = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.TEMPLATE));

	/**
	 * Free-form string that only setCreatedBy and getCreatedBy touch; getAttributeMap, toString
	 * and both merge methods never include it.
	 */
	protected String createdBy = null;

	/** Indicates an undefined attribute **/
	public static final int    UNDEFINED                = -1;

	/** Integer value used to delete an integer */
	public static final int      DELETE_INT = Integer.MIN_VALUE;

	/** String value used to delete a string */
	public static final String   DELETE_STRING = "";

	/** Date value used to delete a date */
    public static final Date   DELETE_DATE = new Date(0L);
	/** Integer (BigInteger) value used to delete a number */
    public static final BigInteger DELETE_NUMBER = BigInteger.valueOf((long)DELETE_INT);

 // Main attributes for a key

	/** Unique identifier **/
	protected UniqueIdentifier    uuid                = null;
	/** Key state **/
	protected State	               state				   = null;
	/** Cryptographic algorithm for a key */
	protected Algorithm algorithm;
	/** Key length, version 1 */
    protected Length length = null;
    /** Digital Signature Algorithm */
    protected DigitalSignatureAlgorithm dsalgorithm;
    /** Certificate Length */
    protected CertificateLength certlength = null;
    /** X.509 certificate identifier */
    protected X509CertificateIdentifier x509id;
	/** Type of object, is this a key object, a certificate object, secret data object */
	protected transient ObjectType objectType           = null;
	/** Contact information **/
	protected ContactInformation contactInformation		= null;
	/** Operation policy name **/
	protected OperationPolicyName operationPolicyName	= null;
	/** Key usage mask **/
	protected UsageMask usageMask = null;
	/** Revocation reason */
	protected RevocationReason revokeReason = null;
	/** Key usage limits **/
	protected UsageLimits usageLimits = null;
	/** Key lease time **/
	protected LeaseTime leaseTime       = null;
	/** Indicator that key material is present or absent **/
	protected Boolean keyValuePresent = null; // Simulated attribute
	/** Key material location, URL, Stored, etc **/
	protected String keyValueLocation = null; // simulated attribute

	/**
	 * Date Time attributes section
	 * **/
	/** Key initial date **/
	protected Initial initial = null;
	/** Key deactivation date **/
	protected Deactivation deactivation = null;
	/** Key destroy date **/
	protected Destroy destroy = null;
	/** Key process activation date **/
	protected Activation activation = null;
	/** Key compromised date **/
	protected Compromise compromise = null;
	/** Key archive date **/
	protected Archive archive = null;
	/** Last Change Date **/
	protected LastChanged lastChanged = null;
	/** Compromise Occurrence Date **/
	protected CompromiseOccurrence compromiseOccurrence = null;
	/** Process Start Date **/
	protected ProcessStart processStart = null;
	/** Protect Stop Date **/
	protected ProtectStop protectStop = null;

	// Attributes for certificate objects
	/** Certificate Type **/
	protected Type certificateType	= null;
	/** Subject **/
	protected Subject subject 		= null;
	/** Issuer **/
	protected Issuer issuer			= null;

	// Attributes for application specific information
	/** Application Specific Information Object **/
	protected ApplicationSpecificInformation applicationSpecificInformation = null;

	// Digests Attribute
	/** Digest entries **/
	protected Digest digests = null;

	/** Custom attributes */
	protected HashMap<String, Custom> customs = null;

	/** Attribute for  Links **/
	protected Link links = null;

	/** Name attributes */
	protected Name names = null;

	/** Object Group **/
	protected ObjectGroup objectGroups = null;

	/**
	 * Cryptographic Parameters container. Its entries arrive through addParameters or merge, and
	 * toString prints every field of each entry together with its index.
	 */
	protected Parameters parameters = null;

	/** Component that is associated with the key */
	protected KLMClient client = null;

	/**
	 * The client reference lies outside the attribute map, toString and both merge methods, so
	 * combining two objects leaves it as it was on this object.
	 */
	public KLMClient getClient() {
		return client;
	}


	public void setClient(KLMClient client) {
		this.client = client;
	}


	/** RBAC owner **/
	protected String owner = null;
	/** Creation date time  */
	protected OriginalCreation originalCreation = null;
	/** Sensitive Field */
	protected Sensitive sensitive                        = null;
	/** Extractable Field */
	protected Extractable extractable                    = null;
	/**  Always sensitive field*/
    protected AlwaysSensitive alwaysSensitive            = null;
    /**  Never extractable field*/
    protected NeverExtractable neverExtractable          = null;
    /** Short UUID **/
    protected ShortUniqueIdentifier shortUUID            = null;
    /** PKCS12 Friendly name**/
    protected PKCS12FriendlyName pkcs12Name = null;

    /** Alternative names */
    protected AlternativeName alternativeNames = null;

	/**
	 * Key format is held as a plain enum rather than an Attribute, so getAttributeMap never
	 * returns it; only toString and the accessor below expose it.
	 */
	private KeyFormat keyFormat = null;


	/**
	 * Shared trace facility, fetched once at class load; the static initializer and
	 * merge(Attribute[]) use it.
	 */
	private static KMSDebug debug = KMSDebug.getInstance();

	static {
		// Runs once at class load. It compares the number of Attribute.Types constants with the
		// ordinal of X509_CERTIFICATE_IDENTIFIER and, when the count is larger, writes a trace
		// entry naming this class's add method, which switches over those constants.
		int total_length = Attribute.Types.values().length;
		Attribute.Types.X509_CERTIFICATE_IDENTIFIER.ordinal();
		if (Attribute.Types.values().length > Attribute.Types.X509_CERTIFICATE_IDENTIFIER.ordinal()) {
			debug.trace("klmapi", CLASS_NAME, "init", "enums have been added to Attribute.Types, fix " + CLASS_NAME + ".add");
		}
	}


	public KeyFormat getKeyFormat() {
		return keyFormat;
	}


	public void setKeyFormat(KeyFormat f) {
		keyFormat = f;
	}


	/**
	 * Returns string representation of the user object.
	 * @return string representation of the user object
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String toString() {
		// Builds a multi-line trace of every attribute that is set, in a fixed order. The order is
		// identity and state, then the dates, limits and policy, then algorithm and length, then
		// the certificate fields, then the multi-valued containers with each entry's index, then
		// the custom attributes, and last the certificate algorithm, length and identifier. Unset
		// fields add nothing.
		StringBuffer sb = new StringBuffer();
		sb.append("\nKMIPObject [");
		// Each value cast in this method assumes the attribute carries the matching value class;
		// an attribute holding another value type raises ClassCastException here.
		if (objectType != null) {
			sb.append("\n Object Type = ");
			ObjectType.ObjectTypeValue value = (ObjectType.ObjectTypeValue)getObjectType().getValue();
			sb.append(value.getType() + " (" +  value.getKmipValue() + ")");
		}
		if (uuid != null) {
			sb.append("\n Unique Identifier = ");
			UniqueIdentifier.UniqueIdentifierValue value = (UniqueIdentifier.UniqueIdentifierValue)getUniqueIdentifier().getValue();
			sb.append(value.getValue());
		}
		if (state != null) {
			sb.append("\n State = ");
			State.StateValue value = (State.StateValue)state.getValue();
			sb.append(value.getState() + " (" + value.getIntValue() + ")");
		}
		// Prints the enum name and its ordinal, so the number shown depends on the declaration
		// order of the KeyFormat constants.
		if (keyFormat != null) {
			sb.append("\n Key Format, key/secret data = ");
			sb.append(keyFormat.name() + " (" + keyFormat.ordinal() + ")");
		}
		// Every date attribute exposes an AttributeDateValue; appending the Date uses
		// Date.toString, which formats the instant in the JVM default time zone.
		if (lastChanged != null) {
			sb.append("\n Last Changed Date = ");
			Date value = ((AttributeDate.AttributeDateValue)getLastChanged().getValue()).getDate();
			sb.append(value);
		}
		if (initial != null) {
			sb.append("\n Initial Date = ");
			Date value = ((AttributeDate.AttributeDateValue)getInitial().getValue()).getDate();
			sb.append(value);
		}
		if (originalCreation != null) {
			sb.append("\n Original Creation Date = ");
			Date value = ((AttributeDate.AttributeDateValue)getOriginalCreation().getValue()).getDate();
			sb.append(value);
		}
		if (activation != null) {
			sb.append("\n Activation Date = ");
			Date value = ((AttributeDate.AttributeDateValue)getActivation().getValue()).getDate();
			sb.append(value);
		}
		if (processStart != null) {
			sb.append("\n Process Start Date = ");
			Date value = ((AttributeDate.AttributeDateValue)getProcessStart().getValue()).getDate();
			sb.append(value);
		}
		if (protectStop != null) {
			sb.append("\n Protect Stop Date = ");
			Date value = ((AttributeDate.AttributeDateValue)getProtectStop().getValue()).getDate();
			sb.append(value);
		}
		if (deactivation != null) {
			sb.append("\n Deactivation Date = ");
			Date value = ((AttributeDate.AttributeDateValue)getDeactivation().getValue()).getDate();
			sb.append(value);
		}
		if (compromiseOccurrence != null) {
			sb.append("\n Compromise Occurrence = ");
			Date value = ((AttributeDate.AttributeDateValue)getCompromiseOccurrence().getValue()).getDate();
			sb.append(value);
		}
		if (compromise != null) {
			sb.append("\n Compromise Date = ");
			Date value = ((AttributeDate.AttributeDateValue)getCompromise().getValue()).getDate();
			sb.append(value);
		}
		if (archive != null) {
			sb.append("\n Archive Date = ");
			Date value = ((AttributeDate.AttributeDateValue)getArchive().getValue()).getDate();
			sb.append(value);
		}
		if (destroy != null) {
			sb.append("\n Destroy Date = ");
			Date value = ((AttributeDate.AttributeDateValue)getDestroy().getValue()).getDate();
			sb.append(value);
		}
		if (usageLimits != null) {
			sb.append("\n Usage Limits = ");
			UsageLimits.UsageLimitsValue value = (UsageLimits.UsageLimitsValue)getUsageLimits().getValue();
			sb.append("Type: " + value.getType() + ", Total: " + value.getTotal() + ", Current: " + value.getCurrent());
		}
		if (revokeReason != null) {
			sb.append("\n Revoke Reason = ");
			RevocationReason.RevocationReasonValue value = (RevocationReason.RevocationReasonValue)getRevokeReason().getValue();
			sb.append(value.getRevocationMessage() + " (" + value.getReasonCode() + ")");
		}
		if (usageMask != null) {
			sb.append("\n Usage Mask = ");
			UsageMask.UsageMaskValue value = (UsageMask.UsageMaskValue)getUsageMask().getValue();
			sb.append(value.getValue().toString() + " (" + value.getValue().getAsInt() + ")");
		}
		// Contact information is written only when PropertyChecker.shouldDisplaySecretTags() is
		// true; otherwise a fixed mask replaces it. The same check guards the subject names, the
		// issuer and serial number, the alternative names and the X.509 identifier below.
		if (contactInformation != null) {
			sb.append("\n Contact Information = ");
			ContactInformation.ContactInformationValue value = (ContactInformation.ContactInformationValue)getContactInformation().getValue();
			if (PropertyChecker.shouldDisplaySecretTags()) {
				sb.append(value.getInfo());
			} else {
				sb.append("******");
			}
		}
		if (operationPolicyName != null) {
			sb.append("\n Operation Policy Name = ");
			OperationPolicyName.OperationPolicyNameValue value = (OperationPolicyName.OperationPolicyNameValue)getOperationPolicyName().getValue();
			sb.append(value.getValue());
		}
		if (leaseTime != null) {
			sb.append("\n Lease Time = ");
			LeaseTime.LeaseTimeValue value = (LeaseTime.LeaseTimeValue)getLeaseTime().getValue();
			sb.append(value.getValue());
		}

		if (algorithm != null) {
			sb.append("\n Algorithm (v1, key/template) = ");
			Algorithm.AlgorithmValue value = algorithm.getValue();
			sb.append("Cryptographic Algorithm, key/template: " +  value.getValue() + " (" + value.getIntValue() + ")");
		}
		if (length != null) {
			sb.append("\n Cryptographic Length (v1, key/template) = ");
			Length.LengthValue value = length.getValue();
			sb.append(value.getValue());
		}
		if (certificateType != null) {
			sb.append("\n Type, cert = ");
			Type.TypeValue value = (Type.TypeValue)getCertificateType().getValue();
			sb.append(value.getTypeName() + " (" + value.getValue() + ")");
		}
		// The subject DN and each alternative subject name are masked one by one. The
		// alternative-name heading is printed whenever the collection is non-null, even when it is
		// empty.
		if (subject != null) {
			sb.append("\n Subject, cert = ");
			Subject.SubjectValue value = (Subject.SubjectValue)getSubject().getValue();
			if (PropertyChecker.shouldDisplaySecretTags()) {
				sb.append("\n\tSubject DN: " + value.getSubjectDN());
			} else {
				sb.append("\n\tSubject DN: ******");
			}
			Collection<String> ADNs = value.getSubjectANs();
			if (ADNs != null) {
				sb.append("\n\tAlternate Subject DNs:");
				for (String adn : ADNs) {
					if (PropertyChecker.shouldDisplaySecretTags()) {
						sb.append("\n\t\t" + adn);
					} else {
						sb.append("\n\t\t******");
					}
				}
			}
		}
		if (issuer != null) {
			sb.append("\n Issuer, cert = ");
			Issuer.IssuerValue value = (Issuer.IssuerValue)getIssuer().getValue();
			if (PropertyChecker.shouldDisplaySecretTags()) {
				sb.append("Issuer: " + value.getIssuer() + ", Serial Number: " + value.getSerialNumber());
			} else {
				sb.append("Issuer: ******, Serial Number: ******");
			}
		}
		if (parameters != null) {
			sb.append("\n Parameters, key = ");
			Iterator<IndexedAttributeValue> valuesIter = getParameters().getIterator();
			while (valuesIter.hasNext()) {
				IndexedAttributeValue iav = valuesIter.next();
				Parameters.ParametersValue value = (Parameters.ParametersValue)iav.getAVI();
				sb.append (
						"\n\tIndex: " + iav.getIndex() +
						", Block Cipher Mode: " + value.getMode() +
						", Hashing Alg." + value.getHash() +
						", Padding: " + value.getPadding() +
						", Role: " + value.getRole() +
						", randomIV: " + value.getIvFlag() +
						", cryptoAlgo: " + value.getCrypto() +
						", saltLength: " + value.getSaltLength() +
						", pSource: " + value.getPSource() +
						", maskGenerator: " + value.getMaskGeneratorAlgorithm() +
						", maskGenHashAlgo: " + value.getMaskGenHashAlgo());
			}
		}
		if (applicationSpecificInformation != null) {
			sb.append("\n Application Specific Information = ");
			Iterator<IndexedAttributeValue> valuesIter = getApplicationSpecificInformation().getIterator();
			while (valuesIter.hasNext()) {
				IndexedAttributeValue iav = valuesIter.next();
				ApplicationSpecificInformation.ApplicationSpecificInformationValue value = (ApplicationSpecificInformation.ApplicationSpecificInformationValue)iav.getAVI();
				sb.append ("\n\tIndex: " + iav.getIndex() +
						", namespace: " + value.getNamespace() +
						", value: " + value.getIdentifier());
			}
		}
		if (names != null) {
			sb.append("\n Name = ");
			Iterator<IndexedAttributeValue> valuesIter = getNames().getIterator();
			while (valuesIter.hasNext()) {
				IndexedAttributeValue iav = valuesIter.next();
				Name.NameValue value = (Name.NameValue)iav.getAVI();
				sb.append ("\n\tIndex: " + iav.getIndex() +
						", name: " + value.getName() +
						", type: " + value.getType());
			}
		}
		if (objectGroups != null) {
			sb.append("\n Object Group = ");
			Iterator<IndexedAttributeValue> valuesIter = getObjectGroups().getIterator();
			while (valuesIter.hasNext()) {
				IndexedAttributeValue iav = valuesIter.next();
				ObjectGroup.ObjectGroupValue value = (ObjectGroup.ObjectGroupValue)iav.getAVI();
				sb.append ("\n\tIndex: " + iav.getIndex() + ", " + value.getValue());
			}
		}
		if (links != null) {
			sb.append("\n Link = ");
			Iterator<IndexedAttributeValue> valuesIter = getLink().getIterator();
			while (valuesIter.hasNext()) {
				IndexedAttributeValue iav = valuesIter.next();
				Link.LinkValue value = (Link.LinkValue)iav.getAVI();
				sb.append ("\n\tIndex: " + iav.getIndex() + ", " + value);
			}
		}
		// A digest's hash bytes are rendered with HexDumpEncoder, which produces a multi-line hex
		// dump; a missing hash prints the word null.
		if (digests != null) {
			sb.append("\n Digest = ");
			Iterator<IndexedAttributeValue> valuesIter = getDigest().getIterator();
			while (valuesIter.hasNext()) {
				IndexedAttributeValue iav = valuesIter.next();
				Digest.DigestValue value = (Digest.DigestValue)iav.getAVI();
				sb.append ("\n\tIndex: " + iav.getIndex());
				sb.append (", Alg.: " + value.getAlgorithm() + ", Value: ");
				if (value.getHash() != null) {
					sb.append(new HexDumpEncoder().encode(value.getHash()));
				} else {
					sb.append("null");
				}
			}
		}
		// Unlike the subject, the whole entry, index included, is masked when secret tags are
		// hidden.
		if (alternativeNames != null) {
			sb.append("\n AlternativeName = ");
			Iterator<IndexedAttributeValue> valuesIter = getAlternativeNames().getIterator();
			while (valuesIter.hasNext()) {
				IndexedAttributeValue iav = valuesIter.next();
				AlternativeName.AlternativeNameValue value = (AlternativeName.AlternativeNameValue)iav.getAVI();
				if (PropertyChecker.shouldDisplaySecretTags()) {
					sb.append ("\n\tIndex: " + iav.getIndex());
					sb.append (", Name: " + value.getName() + ", Type: ");
					sb.append(value.getType().toString());
				} else {
					sb.append ("\n\tIndex: ******");
					sb.append (", Name: ******, Type: ******");
				}
			}
		}
		// A custom value prints its type by using getValueType() as an index into
		// Custom.Type.values(). The stored type number must therefore be a valid ordinal of that
		// enum, or this loop throws ArrayIndexOutOfBoundsException.
		if (customs != null) {
			sb.append("\n Custom Attribute = ");
			for (Custom custom: customs.values()) {
				Iterator<IndexedAttributeValue> valuesIter = custom.getIterator();
				while (valuesIter.hasNext()) {
					IndexedAttributeValue iav = valuesIter.next();
					Custom.CustomValue value = (Custom.CustomValue)iav.getAVI();
					sb.append ("\n\tIndex: " + iav.getIndex() + ", name: " + custom.getAttributeName() + ", type: " + Custom.Type.values()[value.getValueType()].toString() + ", value: " + value.getValueAsString());
				}
			}
		}
		if (dsalgorithm != null) {
			sb.append("\n Digital Signature Algorithm = ");
			DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue value = (DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue)dsalgorithm.getValue();
			sb.append("Digital Signature Algorithm: " + value.getValue() + " (" + value.getIntValue() + ")");
		}
		if (certlength != null) {
			sb.append("\n Certificate Length = ");
			CertificateLength.CertificateLengthValue value = (CertificateLength.CertificateLengthValue)certlength.getValue();
			sb.append(value.getValue());
		}
		if (x509id != null) {
			sb.append("\n X509 Certificate Identifier = ");
			X509CertificateIdentifier.X509CertificateIdentifierValue value = (X509CertificateIdentifier.X509CertificateIdentifierValue)x509id.getValue();
			if (PropertyChecker.shouldDisplaySecretTags()) {
				sb.append("Issuer: " + value.getIssuer() + ", Serial Number: " + value.getSerialNumber());
			} else {
				sb.append("Issuer: ******, Serial Number: ******");
			}
		}
		// Owner is appended whether or not it is set, so an unset owner shows as null.
		sb.append("\n Owner (RBAC) = " + owner);
		sb.append("]");

		return sb.toString();
	}


	/**
	 * Adds the given attributes to this object.
	 */
	public void add (Attribute[] attrs) throws InvalidFieldException {

		// Applies client-supplied attributes in array order, and a null array does nothing. Some
		// types are rejected outright with InvalidFieldException: algorithm, length, usage mask,
		// state, unique identifier, the destroy, compromise and last-changed dates, the
		// certificate fields, digest and object type. Accepted single-valued types may be set only
		// once, while multi-valued and custom types are appended. The first rejected attribute
		// stops the loop, and attributes applied from earlier in the array stay applied.
		if (attrs == null)
			return;

		for (Attribute attr: attrs) {

			// A null element in the array raises NullPointerException on getType() before the
			// switch can run.
			switch (attr.getType()) {
				case CRYPTOGRAPHIC_ALGORITHM:
					throw new InvalidFieldException();
				case CRYPTOGRAPHIC_LENGTH:
					throw new InvalidFieldException();
				case CRYPTOGRAPHIC_PARAMETERS:
					addParameters((Parameters)attr);
					break;
				case CRYPTOGRAPHIC_USAGE_MASK:
					throw new InvalidFieldException();

				// Accepted single-valued dates follow a set-once rule: the setter runs only while
				// the field is still null. Example: an array holding two Initial attributes sets
				// the first and throws on the second; an object that already has an initial date
				// throws on the first.
				case INITIAL_DATE:
					if (this.initial == null)
						setInitial((Initial)attr);
					else
						throw new InvalidFieldException();
					break;
				case DEACTIVATION_DATE:
					if (this.deactivation == null)
						setDeactivation((Deactivation)attr);
					else
						throw new InvalidFieldException();
					break;
				case DESTROY_DATE:
					throw new InvalidFieldException();
				case ACTIVATION_DATE:
					if (this.activation == null)
						setActivation((Activation)attr);
					else
						throw new InvalidFieldException();
					break;
				case PROCESS_START_DATE:
					if (this.processStart == null)
						setProcessStart((ProcessStart)attr);
					else
						throw new InvalidFieldException();
					break;
				case PROTECT_STOP_DATE:
					if (this.protectStop == null)
						setProtectStop((ProtectStop)attr);
					else
						throw new InvalidFieldException();
					break;
				case COMPROMISE_DATE:
					throw new InvalidFieldException();
				case COMPROMISE_OCCURRENCE_DATE:
					throw new InvalidFieldException();
				case LAST_CHANGED_DATE:
					throw new InvalidFieldException();
				case ORIGINAL_CREATION_DATE:
					if (this.originalCreation == null)
						setOriginalCreation((OriginalCreation)attr);
					else
						throw new InvalidFieldException();
					break;

				case STATE:
					// Can't attempt to update state 
					throw new InvalidFieldException();

				case UNIQUE_IDENTIFIER:
					// Can't attempt to update ID
					throw new InvalidFieldException();

				case CERTIFICATE_TYPE:
					throw new InvalidFieldException();
				case CERTIFICATE_SUBJECT:
					throw new InvalidFieldException();
				case CERTIFICATE_ISSUER:
					throw new InvalidFieldException();
				case DIGEST:
					throw new InvalidFieldException();

				case OPERATION_POLICY_NAME:
					if (this.operationPolicyName == null)
						setOperationPolicyName((OperationPolicyName)attr);
					else
						throw new InvalidFieldException();
					break;
				// Object groups, links, names, alternative names, parameters and application
				// information are multi-valued, so repeated entries are appended rather than
				// rejected.
				case OBJECT_GROUP:
				    addObjectGroup((ObjectGroup)attr);
				    break;
				case LINK:
					addLink((Link)attr);
					break;
				case CONTACT_INFORMATION:
					if (this.contactInformation == null)
						setContactInformation((ContactInformation)attr);
					else
						throw new InvalidFieldException();
					break;
				case NAME:
					addName((Name)attr);
					break;
				case ALTERNATIVE_NAME:
					addAlternativeName((AlternativeName)attr);
					break;

				case USAGE_LIMITS:
					if (this.usageLimits == null)
						setUsageLimits((UsageLimits)attr);
					else
						throw new InvalidFieldException();
					break;
				case LEASE_TIME:
					if (this.leaseTime == null)
						setLeaseTime((LeaseTime)attr);
					else
						throw new InvalidFieldException();
					break;
				case OBJECT_TYPE:
					throw new InvalidFieldException();

				// All six custom-style types share one path: addCustom files the attribute under
				// its name in the customs map. The cast requires each of them to be a Custom
				// subclass.
				case CUSTOMCLIENT:
					addCustom((Custom)attr);
					break;
				case CUSTOMSERVER:
					addCustom((Custom)attr);
					break;
				case FRESH_SIMULATION:
					addCustom((Custom)attr);
					break;
				case KEY_VALUE_PRESENT_SIMULATION:
					addCustom((Custom)attr);
					break;
				case KEY_VALUE_LOCATION_SIMULATION:
					addCustom((Custom)attr);
					break;
				case CUSTOM_ATTRIBUTES:
					addCustom((Custom)attr);
					break;

				case CERTIFICATE_LENGTH:
					throw new InvalidFieldException();
				case DIGITAL_SIGNATURE_ALGORITHM:
					throw new InvalidFieldException();
				case X509_CERTIFICATE_IDENTIFIER:
					throw new InvalidFieldException();

				case APPLICATION_SPECIFIC_INFORMATION:
					addApplicationSpecificInformation((ApplicationSpecificInformation)attr);
					break;
				// Any type without a case of its own is rejected.
				default:
					throw new InvalidFieldException();
			}
		}
	}


	/**
	 * Merge key objects
	 */
	public void merge (KMIPObject thisOne) {

		// replace with the non-null values from thisOne

		if (thisOne.algorithm != null)
			this.algorithm 			 = thisOne.algorithm;
		// Single-valued fields follow a last-writer rule: each non-null field of thisOne replaces
		// the value here, and a null one keeps this object's value. thisOne must be non-null.
		// Fields not handled in this method keep this object's values, including uuid, state,
		// objectType, revokeReason, leaseTime, digests, owner, keyFormat, client and the sensitive
		// and extractable flags.
		if (thisOne.length != null)
	 		this.length 		     = thisOne.length;

		if (thisOne.dsalgorithm != null)
			this.dsalgorithm = thisOne.dsalgorithm;
		if (thisOne.certlength != null)
	 		this.certlength = thisOne.certlength;
		if (thisOne.x509id != null)
	 		this.x509id = thisOne.x509id;

		if (thisOne.operationPolicyName != null)
			this.operationPolicyName = thisOne.operationPolicyName;
		if (thisOne.usageMask != null)
			this.usageMask = thisOne.usageMask;
		if (thisOne.usageLimits != null)
			this.usageLimits = thisOne.usageLimits;

		if (thisOne.contactInformation != null)
			this.contactInformation = thisOne.contactInformation;
		// attributes for certificate objects
		if (thisOne.certificateType != null)
			this.certificateType = thisOne.certificateType;
		if (thisOne.subject != null)
			this.subject = thisOne.subject;
		if (thisOne.issuer != null)
			this.issuer = thisOne.issuer;

		if (thisOne.initial != null)
			this.initial = thisOne.initial;

		if (thisOne.originalCreation != null)
			this.originalCreation = thisOne.originalCreation;
		if (thisOne.lastChanged != null)
			this.lastChanged = thisOne.lastChanged;
		if (thisOne.activation != null)
			this.activation = thisOne.activation;
		if (thisOne.processStart != null)
			this.processStart = thisOne.processStart;
		if (thisOne.protectStop != null)
			this.protectStop = thisOne.protectStop;
		if (thisOne.deactivation != null)
			this.deactivation = thisOne.deactivation;

		if (thisOne.compromise != null)
			this.compromise = thisOne.compromise;
		if (thisOne.compromiseOccurrence != null)
			this.compromiseOccurrence = thisOne.compromiseOccurrence;

		if (thisOne.destroy != null)
			this.destroy = thisOne.destroy;

		if (thisOne.archive != null)
			this.archive = thisOne.archive;
			
			// thisOne's keyValueLocation string becomes a KeyValueLocationSimulation custom
			// attribute merged into the customs map; this object's own keyValueLocation field is
			// not changed.
			if (thisOne.keyValueLocation != null)
				this.customs = merge(customs, new KeyValueLocationSimulation(thisOne.keyValueLocation));
			
			// Multi-valued containers are combined by appending thisOne's entries. When this side
			// is null, thisOne's container is adopted as is, so both objects then share one
			// instance and a later add on either one shows in both.
			this.applicationSpecificInformation = (ApplicationSpecificInformation)merge(applicationSpecificInformation,
					thisOne.applicationSpecificInformation);
			this.names			 = (Name)merge(names, thisOne.names);
			this.alternativeNames = (AlternativeName)merge(alternativeNames, thisOne.alternativeNames);
			this.parameters		 = (Parameters)merge(parameters, thisOne.parameters);
			this.objectGroups	 = (ObjectGroup)merge(objectGroups, thisOne.objectGroups);
			this.links			 = (Link)merge(links, thisOne.links);
			// Customs are merged after the key-value-location entry. A location custom built from
			// the string and one with the same name in thisOne.customs therefore end up in one
			// container.
			this.customs		 = merge(customs, thisOne.customs);
			}

	
	
	/** Merge the passed in attributes with the ones stored here */
	@SuppressWarnings("unchecked")
	public void merge (Attribute[] attrs) {
		// Dispatches each attribute by comparing its name with the names of Attribute.Types
		// constants. The multi-valued kinds and the custom kinds are appended, and every other
		// matched kind replaces its field. Names that match no branch are skipped without error.
		// attrs must not be null, because the loop reads attrs.length directly.
		String attrName = "";
	
		debug.entry("kmipserver", "KMIPObject", "merge");
	
		for(int i=0;i<attrs.length;i++){
			attrName = attrs[i].getAttributeName();
			if (attrName.equals(Attribute.Types.NAME.getName())) {
				names = (Name)merge(names, (Name)attrs[i]);
			} else if (attrName.equals(Attribute.Types.ALTERNATIVE_NAME.getName())) {
				alternativeNames = (AlternativeName)merge(alternativeNames, (AlternativeName)attrs[i]);
			} else if (attrName.equals(Attribute.Types.KEY_VALUE_LOCATION.getName()) || attrName.equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName())) {
				customs = merge(customs, (Custom)attrs[i]);
			} else if (attrName.equals(Attribute.Types.CRYPTOGRAPHIC_ALGORITHM.getName())) {
				algorithm = (Algorithm)attrs[i];
			} else if (attrName.equals(Attribute.Types.CRYPTOGRAPHIC_LENGTH.getName())) {
				length = (Length)attrs[i];
			} else if (attrName.equals(Attribute.Types.OBJECT_GROUP.getName())) {
				objectGroups = (ObjectGroup)merge(objectGroups, (ObjectGroup)attrs[i]);
			} else if (attrName.equals(Attribute.Types.DIGITAL_SIGNATURE_ALGORITHM.getName())) {
				dsalgorithm = (DigitalSignatureAlgorithm)attrs[i];
			} else if (attrName.equals(Attribute.Types.CERTIFICATE_LENGTH.getName())) {
				certlength = (CertificateLength)attrs[i];
			} else if (attrName.equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName())) {
				x509id = (X509CertificateIdentifier)attrs[i];
			} else if (attrName.equals(Attribute.Types.LINK.getName())) {
				links = (Link)merge(links, (Link)attrs[i]);
			} else if (attrName.equals(Attribute.Types.APPLICATION_SPECIFIC_INFORMATION.getName())) {
				applicationSpecificInformation = (ApplicationSpecificInformation)merge(applicationSpecificInformation,
						(ApplicationSpecificInformation)attrs[i]);
			} else if (attrName.equals(Attribute.Types.CONTACT_INFORMATION.getName())) {
				contactInformation = (ContactInformation)attrs[i];
			} else if (attrName.equals(Attribute.Types.CRYPTOGRAPHIC_PARAMETERS.getName())) {
				parameters = (Parameters)merge(parameters, (Parameters)attrs[i]);
			} else if (attrName.equals(Attribute.Types.OPERATION_POLICY_NAME.getName())) {
				operationPolicyName = (OperationPolicyName)attrs[i];
			} else if (attrName.equals(Attribute.Types.CRYPTOGRAPHIC_USAGE_MASK.getName())) {
				usageMask = (UsageMask)attrs[i];
			} else if (attrName.equals(Attribute.Types.USAGE_LIMITS.getName())) {
				usageLimits = (UsageLimits)attrs[i];
			} else if (attrName.equals(Attribute.Types.ACTIVATION_DATE.getName())) {
				activation = (Activation)attrs[i];
			} else if (attrName.equals(Attribute.Types.PROCESS_START_DATE.getName())) {
				processStart = (ProcessStart)attrs[i];
			} else if (attrName.equals(Attribute.Types.PROTECT_STOP_DATE.getName())) {
				protectStop = (ProtectStop)attrs[i];
			} else if (attrName.equals(Attribute.Types.DEACTIVATION_DATE.getName())) {
				deactivation = (Deactivation)attrs[i];
			} else if (attrName.equals(Attribute.Types.CERTIFICATE_TYPE.getName())) {
				certificateType = (Type)attrs[i];
			} else if (attrName.equals(Attribute.Types.CERTIFICATE_SUBJECT.getName())) {
				subject = (Subject)attrs[i];
			} else if (attrName.equals(Attribute.Types.CERTIFICATE_ISSUER.getName())) {
				issuer = (Issuer)attrs[i];
			} else if (attrName.startsWith("x-") || attrName.startsWith("y-")) {
				customs = merge(customs, (Custom)attrs[i]);
			} else if (attrName.equals(Attribute.Types.SENSITIVE.getName())) {
				sensitive = (Sensitive)attrs[i];	
			} else if (attrName.equals(Attribute.Types.EXTRACTABLE.getName())) {
				extractable = (Extractable)attrs[i];
			}
	
		}
	
	}


	/**
	 * Appends newer's values to original and returns the result. A null newer returns original
	 * unchanged, and a null original returns newer itself rather than a copy. Each value is
	 * rewrapped in a new IndexedAttributeValue with a null index, so the index it had in newer is
	 * not passed on. Example: original holding A at index 0 plus newer holding B at index 0 gives
	 * original with A, and B handed to addEntry with a null index.
	 */
	private MultiValuedAttribute merge(MultiValuedAttribute original, MultiValuedAttribute newer) {

		if (newer != null) {
			if (original == null) {
				original = newer;
			} else {
				Iterator<IndexedAttributeValue> valueIter = newer.getIterator();
				while (valueIter.hasNext()) {
					IndexedAttributeValue indexedAttrValue = valueIter.next();
					original.addEntry(new IndexedAttributeValue(null, indexedAttrValue.getAVI()));
				}
			}
		}
		return original;
	}


	// merge 2 Custom objects, with 0,1,or N entry values
	private HashMap<String, Custom> merge(HashMap<String, Custom> original, Custom newer) {
		// Files one Custom under its attribute name. A null map is replaced by a new HashMap, and
		// a name not yet present stores newer itself. For a name already present, newer's values
		// are appended into the stored Custom in place, which is how the map sees them.
		if (newer != null) {
			if (original == null) {
				original = new HashMap<String, Custom>();
				original.put(newer.getAttributeName(), newer);
			} else {
				String key = newer.getAttributeName();
				Custom oldCustom = original.get(key);
				if (oldCustom == null) {
					original.put(key, newer);
				} else {
					oldCustom = (Custom)merge(oldCustom, newer);
				}
			}
		}
		return original;
	}


	// merge 2 Hashmaps of Custom objects, with 0,1,or N entry values
	private HashMap<String, Custom> merge(HashMap<String, Custom> original, HashMap<String, Custom> newer) {
		// Combines two custom maps key by key under the same rules. A null newer returns original,
		// and a null original returns the newer map itself. A new key maps to newer's Custom
		// instance, and a shared key appends newer's values into original's Custom in place.
		if (newer != null) {
			if (original == null) {
				original = newer;
			} else {
				Iterator<String> iter = newer.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					Custom oldCustom = original.get(key);
					if (oldCustom == null) {
						original.put(key, newer.get(key));
					} else {
						oldCustom = (Custom)merge(oldCustom, (MultiValuedAttribute)newer.get(key));
					}
				}
			}
		}
		return original;
	}


	/**
	 * A null type filter means the certificate attributes are included.
	 */
	public Map<String, Attribute> getAttributeMap() {
		return getAttributeMap(null);
	}


	public Map<String, Attribute> getAttributeMap(ObjectType ot) {
		// Builds a new HashMap from every non-null field, keyed by each attribute's own name. It
		// holds the stored field objects rather than copies, except the four flags and the derived
		// X.509 identifier, which are built new. Because keys come from getAttributeName, two
		// attributes that report the same name leave only the one put last.
		Map<String, Attribute> attributes  = new HashMap<String, Attribute>();

		if (uuid != null)
			attributes.put(getUniqueIdentifier().getAttributeName(), getUniqueIdentifier());
		if (state != null)
			attributes.put(getState2().getAttributeName(), getState2());
		if (lastChanged != null)
			attributes.put(getLastChanged().getAttributeName(), getLastChanged());
		if (initial != null)
			attributes.put(getInitial().getAttributeName(), getInitial());
		if (originalCreation != null)
			attributes.put(getOriginalCreation().getAttributeName(), getOriginalCreation());
		if (activation != null)
			attributes.put(getActivation().getAttributeName(), getActivation());
		if (processStart != null)
			attributes.put(getProcessStart().getAttributeName(), getProcessStart());
		if (protectStop != null)
			attributes.put(getProtectStop().getAttributeName(), getProtectStop());
		if (deactivation != null)
			attributes.put(getDeactivation().getAttributeName(), getDeactivation());
		if (compromiseOccurrence != null)
			attributes.put(getCompromiseOccurrence().getAttributeName(), getCompromiseOccurrence());
		if (compromise != null)
			attributes.put(getCompromise().getAttributeName(), getCompromise());
		if (archive != null)
			attributes.put(getArchive().getAttributeName(), getArchive());
		if (destroy != null)
			attributes.put(getDestroy().getAttributeName(), getDestroy());
		if (revokeReason != null)
			attributes.put(getRevokeReason().getAttributeName(), getRevokeReason());
		if (leaseTime != null)
			attributes.put(getLeaseTime().getAttributeName(), getLeaseTime());

		if (usageLimits != null)
			attributes.put(getUsageLimits().getAttributeName(), getUsageLimits());
		if (usageMask != null)
			attributes.put(getUsageMask().getAttributeName(), getUsageMask());

		if (objectType != null)
			attributes.put(getObjectType().getAttributeName(), getObjectType());
		if (parameters != null)
			attributes.put(getParameters().getAttributeName(), getParameters());
		if (contactInformation != null)
			attributes.put(getContactInformation().getAttributeName(), getContactInformation());
		if (operationPolicyName != null)
			attributes.put(getOperationPolicyName().getAttributeName(), getOperationPolicyName());
		if (applicationSpecificInformation != null)
			attributes.put(getApplicationSpecificInformation().getAttributeName(), getApplicationSpecificInformation());
		if (names != null)
			attributes.put(getNames().getAttributeName(), getNames());
		if (alternativeNames != null)
			attributes.put(getAlternativeNames().getAttributeName(), getAlternativeNames());
		if (objectGroups != null)
			attributes.put(getObjectGroups().getAttributeName(), getObjectGroups());
		if (links != null)
			attributes.put(getLink().getAttributeName(), getLink());
		if (digests != null)
			attributes.put(getDigest().getAttributeName(), getDigest());

		// Each custom attribute becomes its own entry; the key is taken from the value's
		// getAttributeName, not from the customs map key.
		if (customs != null) {
			Iterator<Map.Entry<String, Custom>> iter = customs.entrySet().iterator();
			while (iter.hasNext()) {
				Custom cAttr = iter.next().getValue();
				attributes.put(cAttr.getAttributeName(), cAttr);
			}
		}

		if (length != null)
			attributes.put(getLength2().getAttributeName(), getLength2());
		if (algorithm != null)
			attributes.put(getAlgorithm2().getAttributeName(), getAlgorithm2());

		// attributes for certificate objects
		if (ot == null || ATTRIBUTE_OBJECT_TYPE_CERTIFICATE.equals(ot)) {
			if (issuer != null) {
				attributes.put(getIssuer().getAttributeName(), getIssuer());
				// The X.509 certificate identifier is derived from the issuer and returned along with it
				Issuer.IssuerValue issuerValue = (Issuer.IssuerValue)getIssuer().getValue();
				// The derived identifier goes under a literal key, and the x509id field itself is
				// never put in the map, so getAttribute can only return this derived copy.
				attributes.put("X.509 Certificate Identifier", new X509CertificateIdentifier(issuerValue.getIssuer(), issuerValue.getSerialNumber()));
			}
			if (subject != null)
				attributes.put(getSubject().getAttributeName(), getSubject());
			if (certificateType != null)
				attributes.put(getCertificateType().getAttributeName(), getCertificateType());
			// Exceptions while reading the certificate length or signature algorithm are
			// swallowed, so a failure just leaves that entry out of the map.
			if (certlength != null) try {
				attributes.put(getCertificateLength2().getAttributeName(), getCertificateLength2());
			} catch(Exception e){
				// ignored
			}
			if (dsalgorithm != null) try{
				attributes.put(getDigitalSignatureAlgorithm2().getAttributeName(), getDigitalSignatureAlgorithm2());
			} catch(Exception e){
				// ignored
			}
		}

		// The four flag attributes are rebuilt from their Boolean values under literal keys, so
		// the map holds new instances rather than the stored fields.
		if (sensitive != null)
			attributes.put("Sensitive", new Sensitive(isSensitive()));
		if (alwaysSensitive != null)
			attributes.put("Always Sensitive", new AlwaysSensitive(isAlwaysSensitive()));
		if (extractable != null)
			attributes.put("Extractable", new Extractable(isExtractable()));
		if (neverExtractable != null)
			attributes.put("Never Extractable", new NeverExtractable(isNeverExtractable()));
		if (shortUUID != null)
			attributes.put(shortUUID.getAttributeName(), shortUUID);

		if (pkcs12Name != null)
			attributes.put(pkcs12Name.getAttributeName(), pkcs12Name);

		return attributes;
	}


	public String[] getAttributeNames() {
		// The order of the names follows HashMap iteration and is unspecified.
		return getAttributeMap().keySet().toArray(new String[0]);
	}


	public String[] getAttributeNames(ObjectType ot) {
		// The filter affects only the certificate attributes; all other set attributes are listed
		// for any ot.
		return getAttributeMap(ot).keySet().toArray(new String[0]);
	}


	/**
	 * Returns the named attribute, restricted to the given index for multi-valued attributes.
	 * @param name
	 * @param indexI
	 * @return
	 * @throws KLMException
	 */
	public Attribute getAttribute(String name, Integer indexI) throws KLMException {
		// Looks the name up in the unfiltered attribute map, so certificate attributes can always
		// be found. Example: asking for the Name attribute with index 1 on an object whose names
		// have indexes 0 and 1 returns a new Name holding only the index-1 entry.
		Attribute answer = null;
		Map<String, Attribute> name2attr = getAttributeMap();

		// Each failure has its own message code: a null name gives CTGKM1553E, an unknown name
		// gives CTGKM1554E with the name, and a non-zero index on a single-valued attribute gives
		// CTGKM1555E with the index.
		if (name == null)
			throw new ItemNotFoundException("CTGKM1553E");
		answer  = name2attr.get(name);
		if (answer == null)
			throw new ItemNotFoundException("CTGKM1554E", new Object[]{name});
		// Multi-valued results are always narrowed to one entry in a new container, so the caller
		// never gets the stored container; a single-valued result is the stored attribute object,
		// and a null or zero index is accepted for it.
		if (answer.isMultiValued()) {
			answer = getJustThisIndex((MultiValuedAttribute)answer, indexI);
		} else if (indexI != null && indexI.intValue() != 0) {
			throw new ItemNotFoundException("CTGKM1555E", new Object[]{Integer.valueOf(indexI.intValue())});
		}
		return answer;
	}


	/** Get the entry where the index matches what was requested, or if no index is specified, get the first one*/
	private MultiValuedAttribute getJustThisIndex(MultiValuedAttribute mvAttr, Integer indexI) throws KLMException {
		// Returns a new container of the same class holding only the matched entry, leaving mvAttr
		// unchanged. A null requested index means 0.
		MultiValuedAttribute answer = null;
		int index = 0;
		if (indexI != null)
			index = indexI.intValue();

		Iterator<IndexedAttributeValue> iter = mvAttr.getIterator();
		IndexedAttributeValue iav = null;

		// foundIndex keeps the last non-null index seen, so an entry with a null index counts as
		// having its predecessor's index, or 0 when it comes first. Example: entries indexed null,
		// 1, null get effective indexes 0, 1, 1, and a request for 1 stops at the second entry
		// because the loop breaks on the first match.
		int foundIndex = 0;
		while (iter.hasNext()) {
			IndexedAttributeValue candidate = iter.next();
			Integer searchIndex = candidate.getIndex();
			if (searchIndex != null)
				foundIndex = searchIndex.intValue();
			if (index == foundIndex) {
				iav = candidate;
				break;
			}
		}

		// No match raises CTGKM1556E with the requested index; an empty container always ends
		// here.
		if (iav == null)
			throw new ItemNotFoundException("CTGKM1556E", new Object[]{Integer.valueOf(index)});

		try {
			// Custom subclasses are built through their String constructor with the attribute
			// name, so the copy keeps the custom name. Other classes need an accessible
			// no-argument constructor. Any reflective failure is reported as ItemNotFoundException
			// carrying the original message.
			answer = mvAttr instanceof Custom ? ((Custom)mvAttr).getClass().getConstructor(String.class).newInstance(mvAttr.getAttributeName()) : mvAttr.getClass().newInstance();
			answer.addEntry(iav);
		} catch (Exception e) {
			throw new ItemNotFoundException(e.getMessage());
		}

		return answer;
	}


	/** If the key has names attached, return the value of the first one, else return null */
	public String getFirstName() {
		// Takes the first entry the iterator yields, which need not be the one at index 0; returns
		// null when names is unset or empty.
		String name = null;
		if (names != null && names.size() > 0) {
			name = ((Name.NameValue)names.getIterator().next().getAVI()).getName();
		}
		return name;
	}


	public String getUUID() {
		// Unwraps the string inside the UniqueIdentifier value; returns null when no identifier is
		// set.
		if (uuid !=null) {
			UniqueIdentifier.UniqueIdentifierValue value = (UniqueIdentifier.UniqueIdentifierValue)uuid.getValue();
		    return value.getValue();
		}
		return null;
	}


	public void setUUID(String uuid) {
		// A null argument is ignored and leaves any existing identifier in place, so this method
		// cannot clear uuid.
		if (uuid != null)
			this.uuid = new UniqueIdentifier(uuid);
	}


	/** Get the Name attribute */
	public Name getNames() {
		return names;
	}


	/** Add the entries of the given Name attribute to the names of this object */
	public void addName(Name keyNames) {
		// Creates an empty Name on first use, then appends each entry of keyNames. It passes the
		// same IndexedAttributeValue objects rather than copies, so their indexes come along.
		// keyNames must be non-null. The other add methods for multi-valued attributes below
		// follow this same pattern.
		if (names == null) {
			names = new Name();
		}

		Iterator<IndexedAttributeValue> iter = keyNames.getIterator();
		while (iter.hasNext()) {
			names.addEntry(iter.next());
		}
	}


	public ObjectGroup getObjectGroups() {
		return objectGroups;
	}


	public void addObjectGroup(ObjectGroup objectGroup) {
		if (objectGroups == null)
			objectGroups = new ObjectGroup();

		Iterator<IndexedAttributeValue> iter = objectGroup.getIterator();
		while (iter.hasNext()) {
			objectGroups.addEntry(iter.next());
		}
	}


	public ApplicationSpecificInformation getApplicationSpecificInformation() {
		return applicationSpecificInformation;
	}


	public void addApplicationSpecificInformation(ApplicationSpecificInformation asi) {
		if (applicationSpecificInformation == null) {
			applicationSpecificInformation = new ApplicationSpecificInformation();
		}

		Iterator<IndexedAttributeValue> iter = asi.getIterator();
		while (iter.hasNext()) {
			applicationSpecificInformation.addEntry(iter.next());
		}
	}


	public ContactInformation getContactInformation() {
		return contactInformation;
	}


	public void setContactInformation(ContactInformation ci) {
		// Unlike add, this setter overwrites freely; the set-once rule for contact information
		// lives only in add.
		this.contactInformation = ci;
	}


	public Parameters getParameters() {
		return this.parameters;
	}


	/**
	 * Entries from p keep their own indexes here, whereas the private merge re-adds entries with a
	 * null index.
	 */
	public void addParameters(Parameters p) {
		if (parameters == null) {
			parameters = new Parameters();
		}

		Iterator<IndexedAttributeValue> iter = p.getIterator();
		while (iter.hasNext()) {
			parameters.addEntry(iter.next());
		}
	}


	public OperationPolicyName getOperationPolicyName() {
		return this.operationPolicyName;
	}


	public void setOperationPolicyName(OperationPolicyName opn) {
		this.operationPolicyName = opn;
	}


	public LastChanged getLastChanged() {
		return this.lastChanged;
	}


	/**
	 * add always rejects the last-changed date and merge(Attribute[]) ignores it, so in this class
	 * it changes only through this setter or merge(KMIPObject).
	 */
	public void setLastChanged(LastChanged lastChanged) {
		this.lastChanged = lastChanged;
	}


	public ProcessStart getProcessStart() {
		return this.processStart;
	}


	public void setProcessStart(ProcessStart processStart) {
		this.processStart = processStart;
	}


	public ProtectStop getProtectStop() {
		return this.protectStop;
	}


	public void setProtectStop(ProtectStop protectStop) {
		this.protectStop = protectStop;
	}


	public CompromiseOccurrence getCompromiseOccurrence() {
		return this.compromiseOccurrence;
	}


	public void setCompromiseOccurrence(CompromiseOccurrence compromiseOccurrence) {
		this.compromiseOccurrence = compromiseOccurrence;
	}


	public Initial getInitial() {
		return this.initial;
	}


	public void setInitial(Initial initial) {
		this.initial = initial;
	}


	public Activation getActivation() {
		return this.activation;
	}


	public void setActivation(Activation act ) {
		this.activation = act;
	}


	public Archive getArchive() {
		return this.archive;
	}


	public void setArchive(Archive archive) {
		this.archive = archive;
	}


	public Deactivation getDeactivation() {
		return this.deactivation;
	}


	public void setDeactivation(Deactivation deact){
		this.deactivation=deact;
	}


	public Compromise getCompromise(){
		return this.compromise;
	}


	public void setCompromise(Compromise comp){
		this.compromise=comp;
	}


	public Destroy getDestroy(){
		return this.destroy;
	}


	/**
	 * The destroy date is rejected by add and ignored by merge(Attribute[]); it changes only
	 * through this setter or merge(KMIPObject).
	 */
	public void setDestroy(Destroy dest) {
		this.destroy = dest;
	}


	public HashMap<String, Custom> getCustoms() {
		return this.customs;
	}


	/**
	 * Values are always copied into a container this method creates: a CustomClient when the name
	 * starts with x-, otherwise a CustomServer, so a y- name or a simulation attribute is held as
	 * CustomServer. The passed Custom is never stored, whereas the merge methods store it directly
	 * when its name is new. Two calls with the same name append into one container.
	 */
	public void addCustom(Custom custom) {
		if (customs == null)
			customs = new HashMap<String, Custom>();
		String attrName = custom.getAttributeName();
		Custom found = customs.get(attrName);
		if (found == null) {
			found = attrName.startsWith("x-") ? new CustomClient(attrName) : new CustomServer(attrName);
			customs.put(attrName, found);
		}

		Iterator<IndexedAttributeValue> iter = custom.getIterator();
		while (iter.hasNext()) {
			found.addEntry(iter.next());
		}
	}


	public Link getLink() {
		return this.links;
	}


	public void addLink(Link link) {
		if (links == null)
			links = new Link();

		Iterator<IndexedAttributeValue> iter = link.getIterator();
		while (iter.hasNext()) {
			links.addEntry(iter.next());
		}
	}


	public Digest getDigest() {
		return this.digests;
	}


	/**
	 * Digest has no accepting branch in add and none in either merge method, so in this class
	 * digests are attached only here.
	 */
	public void addDigest(Digest digest) {
		if (digests == null)
			digests = new Digest();

		Iterator<IndexedAttributeValue> iter = digest.getIterator();
		while (iter.hasNext()) {
			digests.addEntry(iter.next());
		}
	}


	public RevocationReason getRevokeReason() {
		return this.revokeReason;
	}


	/**
	 * Revocation reason falls to the rejecting default in add and is carried by neither merge
	 * method, so it changes only through this setter.
	 */
	public void setRevokeReason(RevocationReason reason) {
		this.revokeReason=reason;
	}


	public UsageLimits getUsageLimits() {
		return this.usageLimits;
	}


	public void setUsageLimits(UsageLimits usageLimits) {
		this.usageLimits = usageLimits;
	}


	public UsageMask getUsageMask() {
		return this.usageMask;
	}


	public void setUsageMask(UsageMask usageMask ) {
		this.usageMask = usageMask;
	}


	public UniqueIdentifier getUniqueIdentifier() {
		return uuid;
	}


	/**
	 * Unlike setUUID, a null argument clears the identifier.
	 */
	public void setUniqueIdentifier(UniqueIdentifier uuid) {
		this.uuid = uuid;
	}


	public LeaseTime getLeaseTime() {
		return this.leaseTime;
	}


	public void setLeaseTime(LeaseTime leaseTime) {
		this.leaseTime=leaseTime;
	}


	public ObjectType getObjectType() {
		return this.objectType;
	}


	public void setObjectType(ObjectType objectType) {
		// getAttributeMap only outputs this field; its certificate filter comes from the ot
		// argument, not from here.
		this.objectType = objectType;
	}


	public State getState2() {
		return this.state;
	}


	public void setState(State state) {
		this.state = state;
	}


	public Issuer getIssuer() {
		return this.issuer;
	}


	public void setIssuer(Issuer issuer) {
		this.issuer = issuer;
	}


	public X509CertificateIdentifier getX509CertificateIdentifier() {
		return this.x509id;
	}


	public AlternativeName getAlternativeNames() {
		return alternativeNames;
	}


	public void addAlternativeName(AlternativeName altName) {
		if (alternativeNames == null)
			alternativeNames = new AlternativeName();

		Iterator<IndexedAttributeValue> iter = altName.getIterator();
		while (iter.hasNext()) {
			alternativeNames.addEntry(iter.next());
		}
	}


	/**
	 * The stored identifier is printed by toString and copied by both merge methods, but
	 * getAttributeMap builds its own from the issuer instead.
	 */
	public void setX509CertificateIdentifier(X509CertificateIdentifier x509id) {
		this.x509id=x509id;
	}


	public CertificateLength getCertificateLength2() {
		return this.certlength;
	}


	public void setCertificateLength(CertificateLength certlength) {
		this.certlength=certlength;
	}


	public DigitalSignatureAlgorithm getDigitalSignatureAlgorithm2() {
		return this.dsalgorithm;
	}


	public void setDigitalSignatureAlgorithm(DigitalSignatureAlgorithm dsalgorithm ) {
		this.dsalgorithm=dsalgorithm;
	}


	public Subject getSubject() {
		return this.subject;
	}


	public void setSubject(Subject subject) {
		this.subject = subject;
	}


	public Type getCertificateType() {
		return this.certificateType;
	}


	public void setCertificateType(Type type) {
		this.certificateType = type;
	}


	public Algorithm getAlgorithm2() {
		return algorithm;
	}


	public void setAlgorithm(Algorithm algorithm){
		this.algorithm=algorithm;
	}


	public Length getLength2(){
		return length;
	}


	public void setLength(Length length){
		this.length=length;
	}


		/** RBAC owner **/
	public String getOwner(){
		return owner;
	}


	/**
	 * The owner is a plain string outside the attribute map, and neither merge method copies it.
	 */
	public void setOwner(String owner){
		this.owner = owner;
	}


	// Date versions of "originalCreation"
	public Date getOriginalCreationAsDate(){
		// Unwraps the date from the attribute's AttributeDateValue; returns null when the
		// attribute is unset.
		if (originalCreation != null) {
			return ((AttributeDate.AttributeDateValue)originalCreation.getValue()).getDate();
		}
		return null;
	}


	public void setOriginalCreationAsDate(Date oc){
		// A null date is ignored, so this method cannot clear originalCreation;
		// setOriginalCreation(null) can.
		if (oc!=null) {
			originalCreation=new OriginalCreation(oc);
		}
	}


	// Attribute version of the "originalCreation" field
	public OriginalCreation getOriginalCreation(){
		return originalCreation;
	}


	public void setOriginalCreation(OriginalCreation oc) {
		originalCreation = oc;
	}


	public Boolean getKeyValuePresent(){
		return this.keyValuePresent;
	}


	public void setKeyValuePresent(boolean keyValuePresent){
		// Boxes the primitive, so the getter returns null only while the flag has never been set.
		this.keyValuePresent=new Boolean(keyValuePresent);
	}

	public String getKeyValueLocation(){
		return this.keyValueLocation;
	}


	public void setKeyValueLocation(String keyValueLocation){
		// The location string is not put in the attribute map; merge(KMIPObject) turns it into a
		// KeyValueLocationSimulation custom on the receiving object.
		this.keyValueLocation=keyValueLocation;
	}


	public void setSensitive(Boolean isSensitive) {
		// Wraps the argument in a new Sensitive even when it is null, so after any call the field
		// is non-null and getAttributeMap lists the flag. The other three flag setters behave the
		// same way.
		this.sensitive = new Sensitive(isSensitive);
	}


	public Boolean isSensitive() {
		// Three-state result: null when the flag was never set, otherwise whatever the stored
		// attribute reports. The other three flag getters follow the same rule.
		if (sensitive != null) return sensitive.isSensitive();
		return null;
	}


	public void setAlwaysSensitive(Boolean isAlwaysSensitive) {
		this.alwaysSensitive = new AlwaysSensitive(isAlwaysSensitive);
	}


	public Boolean isAlwaysSensitive() {
		if (alwaysSensitive != null) return alwaysSensitive.isAlwaysSensitive();
		return null;
	}


	public void setExtractable(Boolean isExtractable) {
		this.extractable = new Extractable(isExtractable);
	}


	public Boolean isExtractable() {
		if (extractable != null) return extractable.isExtractable();
		return null;
	}


	public void setNeverExtractable(Boolean isNeverExtractable) {
		this.neverExtractable = new NeverExtractable(isNeverExtractable);
	}


	public Boolean isNeverExtractable() {
		if (neverExtractable != null) return neverExtractable.isNeverExtractable();
		return null;
	}


	public void setShortUUID(String shortuuid) {
		// Wraps even a null string, so once this has been called the short identifier counts as
		// set and appears in the attribute map.
		this.shortUUID = new ShortUniqueIdentifier(shortuuid);
	}


	public String getShortUUID() {
		if (shortUUID != null) {
			ShortUniqueIdentifier.ShortUniqueIdentifierValue value = (ShortUniqueIdentifier.ShortUniqueIdentifierValue)shortUUID.getValue();
		    return value.getValue();
		}
		return null;
	}


	public void setPKCS12FriendlyName(PKCS12FriendlyName pkcs12FriendlyName) {
		this.pkcs12Name = pkcs12FriendlyName;
	}

	public String getPKCS12FriendlyName() {
		// Returns the name string of the stored attribute, or null when none is set.
		if (pkcs12Name != null)
			return pkcs12Name.getName();

		return null;
	}

	public void setCreatedBy( String createdBy2 ) {
        createdBy = createdBy2;
		
	}

	public String getCreatedBy() {
        return createdBy;
		
	}
}
