/*
 * Abstract base for a named attribute that holds an ordered list of indexed values and carries
 * fixed modify/delete/multi-value flags. The constructor resolves the attribute's Types entry
 * once. CustomClient and CustomServer subclasses always get the custom types, and any other
 * subclass is looked up by exact display name. Types.getType does the same lookup for callers but
 * also maps unknown names carrying the "x-" or "y-" prefix to the custom types. The static
 * toString helpers render attributes, arrays and ranges of arrays for logging, with each
 * attribute's own toString masking its name unless PropertyChecker permits showing it.
 */
package com.ibm.tklm.common.vobjects.kmip.base;

import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomClient;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Attribute implements Serializable {

	private static final long serialVersionUID = 692262066217835178L;
	
	/**
	 * Can be changed later through setAttributeName, but that does not recompute attrType, which
	 * stays as resolved in the constructor.
	 */
	protected String attributeName = null;

	/**
	 * Null when the name is not an exact Types display name and the instance is not a custom
	 * subclass.
	 */
	private Types attrType = null;

	private boolean isServerModifiable = false;

	private boolean isClientModifiable = false;

	private boolean isClientDeletable = false;

	private boolean isMultiValue = false;
	
	/**
	 * Filled by subclasses through setValue; getValue reads only index 0, so it throws
	 * IndexOutOfBoundsException while the list is empty.
	 */
	protected ArrayList<IndexedAttributeValue> values = new ArrayList<IndexedAttributeValue>();

	public enum ValueTypes {INTEGER, LONG, BIGINTEGER, ENUMERATION, BOOLEAN, STRING, OCTETSTRING, DATETIME, INTERVAL, STRUCTURE};
	
	/**
	 * Prefixes checked only after an exact name lookup fails, so a registered "y-" name such as
	 * "y-Fresh" resolves to its own constant rather than to CUSTOMSERVER.
	 */
	private static final String CLIENT_PREFIX = "x-";

	private static final String SERVER_PREFIX = "y-";
	
	public enum Types {
	STATE ("State"),
	INITIAL_DATE ("Initial Date"),
	ACTIVATION_DATE ("Activation Date"),
	PROCESS_START_DATE ("Process Start Date"),
	PROTECT_STOP_DATE ("Protect Stop Date"),
	DEACTIVATION_DATE ("Deactivation Date"),
	DESTROY_DATE ("Destroy Date"),
	COMPROMISE_OCCURRENCE_DATE ("Compromise Occurrence Date"),
	COMPROMISE_DATE ("Compromise Date"),
	REVOCATION_REASON ("Revocation Reason"),
	UNIQUE_IDENTIFIER ("Unique Identifier"),
	USAGE_LIMITS ("Usage Limits"),
	CRYPTOGRAPHIC_LENGTH ("Cryptographic Length"),
	NAME ("Name"),
	OBJECT_GROUP ("Object Group"),
	LINK ("Link"),
	APPLICATION_SPECIFIC_INFORMATION ("Application Specific Information"),
	CRYPTOGRAPHIC_ALGORITHM ("Cryptographic Algorithm"),
	CRYPTOGRAPHIC_USAGE_MASK ("Cryptographic Usage Mask"),
	OBJECT_TYPE ("Object Type"),
	CERTIFICATE_ISSUER ("X.509 Certificate Issuer"),
	CERTIFICATE_SUBJECT ("X.509 Certificate Subject"),
	X509_CERTIFICATE_IDENTIFIER ("X.509 Certificate Identifier"),
	OLD_CERTIFICATE_ISSUER ("Certificate Issuer"),
	OLD_CERTIFICATE_SUBJECT ("Certificate Subject"),
	OLD_CERTIFICATE_IDENTIFIER ("Certificate Identifier"),
	DIGEST ("Digest"),
	CERTIFICATE_TYPE ("Certificate Type"),
	CRYPTOGRAPHIC_PARAMETERS ("Cryptographic Parameters"),
	CONTACT_INFORMATION ("Contact Information"),
	ARCHIVE_DATE ("Archive Date"),
	OPERATION_POLICY_NAME ("Operation Policy Name"), 
	CUSTOMCLIENT ("CustomClient"),
	CUSTOMSERVER ("CustomServer"),

	LAST_CHANGED_DATE ("Last Change Date"),
	LEASE_TIME ("Lease Time"),
	FRESH_SIMULATION("y-Fresh"),  // simulated server attributes
	KEY_VALUE_PRESENT_SIMULATION("y-KeyValuePresent"),
	KEY_VALUE_LOCATION_SIMULATION("y-KeyValueLocation"),
	KEY_VALUE_PRESENT("Key Value Present"),
	KEY_VALUE_LOCATION("Key Value Location"),
	CUSTOM_ATTRIBUTES("Custom Attributes"),
	
	CERTIFICATE_LENGTH("Certificate Length"), 
	DIGITAL_SIGNATURE_ALGORITHM("Digital Signature Algorithm"),
	ORIGINAL_CREATION_DATE("Original Creation Date"),
	ALTERNATIVE_NAME("Alternative Name"),
	
	// simulated attribute
	RNG_SIMULATION("y-RNGSimulation"),
	
	// secret data
	SECRET_DATA_CUSTOM_ATTRIBUTE ("y-LastUsage"),
	SECRET_DATA_CRYPTOGRAPHIC_ALGORITHM("y-secretData_cryptographic_algorithm"),
	
	// KMIP policy attributes
	SENSITIVE("Sensitive"),
	ALWAYS_SENSITIVE("Always Sensitive"),
	EXTRACTABLE("Extractable"),
	NEVER_EXTRACTABLE("Never Extractable"),
	SHORT_UNIQUE_IDENTIFIER("Short Unique Identifier"),
	PKCS12_FRIENDLY_NAME("PKCS#12 Friendly Name"),
	
	// X.509 subject DN parts
	CERTIFICATE_SUBJECT_CN ("Certificate Subject CN"),
	CERTIFICATE_SUBJECT_O ("Certificate Subject O"),				
	CERTIFICATE_SUBJECT_C ("Certificate Subject C"),
	CERTIFICATE_SUBJECT_EMAIL ("Certificate Subject Email"),
	CERTIFICATE_SUBJECT_OU ("Certificate Subject OU"),
	CERTIFICATE_SUBJECT_ST ("Certificate Subject ST"),
	CERTIFICATE_SUBJECT_L ("Certificate Subject L"),
	CERTIFICATE_SUBJECT_UID ("Certificate Subject UID"),
	CERTIFICATE_SUBJECT_SERIAL_NUMBER ("Certificate Subject Serial Number"),
	CERTIFICATE_SUBJECT_TITLE ("Certificate Subject Title"),
	CERTIFICATE_SUBJECT_DC ("Certificate Subject DC"),
	CERTIFICATE_SUBJECT_DN_QUALIFIER ("Certificate Subject DN Qualifier"),
	
	// X.509 issuer DN parts
	CERTIFICATE_ISSUER_CN ("Certificate Issuer CN"),
	CERTIFICATE_ISSUER_O ("Certificate Issuer O"),				
	CERTIFICATE_ISSUER_C ("Certificate Issuer C"),
	CERTIFICATE_ISSUER_EMAIL ("Certificate Issuer Email"),
	CERTIFICATE_ISSUER_OU ("Certificate Issuer OU"),
	CERTIFICATE_ISSUER_ST ("Certificate Issuer ST"),
	CERTIFICATE_ISSUER_L ("Certificate Issuer L"),
	CERTIFICATE_ISSUER_UID ("Certificate Issuer UID"),
	CERTIFICATE_ISSUER_SERIAL_NUMBER ("Certificate Issuer Serial Number"),
	CERTIFICATE_ISSUER_TITLE ("Certificate Issuer Title"),
	CERTIFICATE_ISSUER_DC ("Certificate Issuer DC"),
	CERTIFICATE_ISSUER_DN_QUALIFIER ("Certificate Issuer DN Qualifier"),

	KEY_FORMAT_TYPE("Key Format Type"),
	PROTECTION_STORAGE_MASK("Protection Storage Mask");

		
		private final String attrTypeName;

		// Extra data structure so that we can map enum types to string names
		private static Map<String, Types> attributeNameTypeMap; 
		
		static {
			// Keys are the display names; a duplicated name would let the later constant overwrite
			// the earlier one in this map. The static block runs after every constant is
			// constructed, so getName is already set here.
			attributeNameTypeMap = new HashMap<String,Types>(Types.values().length);
			for (Types type : Types.values()) {
				attributeNameTypeMap.put(type.getName(), type);
			}
		}
		
		private Types (String kmipName) {
			this.attrTypeName = kmipName;
		}
		
		public String getName() {
			return this.attrTypeName;
		}
		
		
		/**
		 * Resolves a name in two steps, exact match first and prefix second. For example, "Name"
		 * gives NAME, "x-color" gives CUSTOMCLIENT, "y-Fresh" gives FRESH_SIMULATION, and "Colour"
		 * or null gives null.
		 */
		public static Types getType(String name) {
		
			Types temp = attributeNameTypeMap.get(name);
			if (temp == null) {
				if (name != null) {
					if (name.startsWith(CLIENT_PREFIX))
						temp = CUSTOMCLIENT;
				    else if (name.startsWith(SERVER_PREFIX))
						temp = CUSTOMSERVER;
				}
			}
			return temp;
		}

	};
	
	/**
	 * Creates a single-valued attribute with every modify and delete flag false.
	 */
	protected Attribute(String name) {			
		this( name, false/*multi-valued*/, false /*server modifiable*/, false /*client modifiable*/, false /*client deletable*/);
	}

	protected Attribute(String name,  boolean multiValued, boolean serverModifiable, boolean clientModifiable, boolean clientDeletable) {
	
		this.attributeName = name;
		// instanceof checks the runtime class, so it already sees the subclass even though the
		// subclass constructor body has not run yet. Custom subclasses therefore get their type
		// whatever name they pass.
		if (this instanceof CustomClient) {
			this.attrType = Types.CUSTOMCLIENT;
		}
		else if (this instanceof CustomServer) {
			this.attrType = Types.CUSTOMSERVER;
		}
		else {
			// Uses the map directly rather than getType, so the prefix fallback does not apply
			// here: "x-foo" on a non-custom subclass yields a null type.
			this.attrType = Types.attributeNameTypeMap.get(name);
		}		
		isMultiValue = multiValued;
		isServerModifiable = serverModifiable;
		isClientModifiable = clientModifiable;
		isClientDeletable = clientDeletable;
	}	

	public String getAttributeName() {
		return attributeName;
	}
	
	public Types getType() {
		return attrType;
	}
	
	public AttributeValueInterface getValue() {
		return (this.values.get(0)).getAVI();
	}

	/**
	 * Iterates the live list, so changes made through the iterator or by subclasses show up in
	 * values and in size.
	 */
	public Iterator<IndexedAttributeValue> getIterator() {
		return this.values.iterator();
	}
	
	public abstract void setValue(AttributeValueInterface avi);

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public boolean isMultiValued() {
		return this.isMultiValue;
	}
	
	public boolean isServerModifiable() {
		return this.isServerModifiable;
	}
	
	public boolean isClientModifiable() {
		return this.isClientModifiable;
	}
	
	public boolean isClientDeletable() {
		return this.isClientDeletable;
	}
	public String toString() {
		// Prints "Attribute Name:******" unless shouldDisplaySecretTags returns true.
		return "Attribute Name:" + (PropertyChecker.shouldDisplaySecretTags()?this.attributeName.toString(): "******");
	}

	public int size() {
		return values.size();
	}

	/**
	 * Returns the text "null" for a null or empty collection; otherwise it copies the collection
	 * to an array and delegates, so the array overload's null return is not reached from here.
	 */
	public static String toString(Collection<Attribute> attribs) {
		String returnValue = "null";
		if (attribs != null && attribs.size() > 0) {
			Attribute[] ar = new Attribute[attribs.size()];
			returnValue = Attribute.toString(attribs.toArray(ar));
		}
		return returnValue;
	}

	/**
	 * For two attributes A and B with names shown, the result is "\n[[ATTRIBUTE NAME A]: Attribute
	 * Name:A\n[ATTRIBUTE NAME B]: Attribute Name:B]". A null or empty array returns a null
	 * reference rather than the text "null".
	 */
	public static String toString(Attribute[] attribs) {
		StringBuffer buff = new StringBuffer();
		if (attribs != null && attribs.length > 0) {
			buff.append("\n[");
			for (int i = 0; i < attribs.length; i++) {
				Attribute attrib = attribs[i];
				// The bracketed prefix uses getAttributeName directly, and only the part after the
				// colon goes through the masking toString.
				String strAttrib = "[ATTRIBUTE" + " NAME " + attrib.getAttributeName() + "]: " + attrib.toString();
				buff.append(strAttrib);
				// Adds a newline between entries but none after the last, so the closing bracket
				// sits right after the final entry.
				if (i + 1 < attribs.length) {
					buff.append('\n');
				}
			}
			buff.append(']');
			return buff.toString();
		}
		else
		    return null;
	}


	/**
	 * Wraps each array in braces. For two ranges r1 and r2 it gives "\n{" + r1 + "}\n{" + r2 +
	 * "}". An empty or null inner array makes the array overload return null, which StringBuffer
	 * appends as the text "null".
	 */
	public static String rangeToString(Collection<Attribute[]> attribRanges) {
			StringBuffer buff = new StringBuffer();
			if (attribRanges != null && attribRanges.size() > 0) {
				buff.append("\n{");
				
				int i = 0;
				for (Attribute[] attribRange : attribRanges) {
					String strAttribRange = Attribute.toString(attribRange);
					buff.append(strAttribRange);
					// Counts the ranges already written so the separator is skipped after the last
					// one; the collection is not indexed, so the for-each loop needs this counter.
					++i;
					if (i < attribRanges.size()) {
						buff.append("}\n{");
					}
				}
				buff.append("}");
				return buff.toString();
			}
			else
			    return "null";
		}
}
