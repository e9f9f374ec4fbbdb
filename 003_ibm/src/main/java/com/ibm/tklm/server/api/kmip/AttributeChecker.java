/*
 * Holds fixed lists of the attribute names allowed for each KMIP operation, and hands out copies
 * of them. The sets are filled once, at class load. registerAttributes and
 * attributesRekeyKeyPairWithOffset start as copies of createAttributes and are then adjusted in
 * the static block. That block runs after every field initializer above it, so the copies already
 * exist when they are changed. getAllowedAttributesList maps an operation ordinal to one of these
 * sets and returns a new TreeSet, so callers can change the result without touching the shared
 * lists. The result has the form KmipApiUtil.checkAllowedAttributes takes as its allowed set.
 */
package com.ibm.tklm.server.api.kmip;

import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * The attribute names a KMIP client may give with each operation. Custom client attributes
 * (names starting "x-") are checked by KmipApiUtil.checkAllowedAttributes, not listed here.
 */
public class AttributeChecker {

	/** Attributes a client may set when an object is created. */
	private static final TreeSet<String> createAttributes = new TreeSet<String>(Arrays.asList(
			Attribute.Types.ACTIVATION_DATE.getName(),
			Attribute.Types.PROCESS_START_DATE.getName(),
			Attribute.Types.PROTECT_STOP_DATE.getName(),
			Attribute.Types.DEACTIVATION_DATE.getName(),
			Attribute.Types.DESTROY_DATE.getName(),
			Attribute.Types.USAGE_LIMITS.getName(),
			Attribute.Types.NAME.getName(),
			Attribute.Types.OBJECT_GROUP.getName(),
			Attribute.Types.APPLICATION_SPECIFIC_INFORMATION.getName(),
			Attribute.Types.CRYPTOGRAPHIC_ALGORITHM.getName(),
			Attribute.Types.CRYPTOGRAPHIC_LENGTH.getName(),
			Attribute.Types.CRYPTOGRAPHIC_USAGE_MASK.getName(),
			Attribute.Types.CRYPTOGRAPHIC_PARAMETERS.getName(),
			Attribute.Types.CONTACT_INFORMATION.getName(),
			Attribute.Types.OPERATION_POLICY_NAME.getName()));

	/** Register also takes the random number generator. */
	private static final TreeSet<String> registerAttributes = new TreeSet<String>(createAttributes);

	/** Add and Modify Attribute may not change algorithm, length, usage mask or policy. */
	private static final TreeSet<String> addModifyAttributes = new TreeSet<String>(Arrays.asList(
			Attribute.Types.ACTIVATION_DATE.getName(),
			Attribute.Types.PROCESS_START_DATE.getName(),
			Attribute.Types.PROTECT_STOP_DATE.getName(),
			Attribute.Types.DEACTIVATION_DATE.getName(),
			Attribute.Types.DESTROY_DATE.getName(),
			Attribute.Types.USAGE_LIMITS.getName(),
			Attribute.Types.NAME.getName(),
			Attribute.Types.OBJECT_GROUP.getName(),
			Attribute.Types.APPLICATION_SPECIFIC_INFORMATION.getName(),
			Attribute.Types.CRYPTOGRAPHIC_PARAMETERS.getName(),
			Attribute.Types.CONTACT_INFORMATION.getName()));

	/** None of the life cycle dates can be deleted. */
	private static final TreeSet<String> deleteAttributes = new TreeSet<String>(Arrays.asList(
			Attribute.Types.USAGE_LIMITS.getName(),
			Attribute.Types.NAME.getName(),
			Attribute.Types.OBJECT_GROUP.getName(),
			Attribute.Types.APPLICATION_SPECIFIC_INFORMATION.getName(),
			Attribute.Types.CRYPTOGRAPHIC_PARAMETERS.getName(),
			Attribute.Types.CONTACT_INFORMATION.getName()));

	/**
	 * Re-key Key Pair with an offset: the dates follow from the offset, so the client may not
	 * give them.
	 */
	public static final TreeSet<String> attributesRekeyKeyPairWithOffset = new TreeSet<String>(createAttributes);

	static {
		// Added as a literal string rather than through Attribute.Types, so it must match the text
		// clients send exactly. The register list ends with 16 names.
		registerAttributes.add("Random Number Generator");
		// Removes four of the 15 create names, leaving 11. Destroy Date stays allowed, since only
		// these four dates are removed.
		attributesRekeyKeyPairWithOffset.remove(Attribute.Types.ACTIVATION_DATE.getName());
		attributesRekeyKeyPairWithOffset.remove(Attribute.Types.PROCESS_START_DATE.getName());
		attributesRekeyKeyPairWithOffset.remove(Attribute.Types.PROTECT_STOP_DATE.getName());
		attributesRekeyKeyPairWithOffset.remove(Attribute.Types.DEACTIVATION_DATE.getName());
	}

	private AttributeChecker() {
	}

	/**
	 * A new set of the attribute names a client may give with the operation (an OperationType
	 * ordinal). Locate may name any attribute; operations that take no attributes get an empty
	 * set. The object type does not narrow the lists.
	 */
	public static TreeSet<String> getAllowedAttributesList(int operation, int objectType) {
		TreeSet<String> allowed = new TreeSet<String>();
		// An ordinal outside the enum, such as -1 or values().length, gives an empty set instead
		// of throwing ArrayIndexOutOfBoundsException.
		if (operation < 0 || operation >= OperationType.values().length) {
			return allowed;
		}
		switch (OperationType.values()[operation]) {
		// All seven operations in this group share the 15-name create list.
		case CREATE:
		case CREATE_KEY_PAIR:
		case RE_KEY:
		case RE_KEY_KEYPAIR:
		case DERIVE_KEY:
		case CERTIFY:
		case RE_CERTIFY:
			allowed.addAll(createAttributes);
			break;
		case REGISTER:
			allowed.addAll(registerAttributes);
			break;
		// Add and Modify take the same 11-name list, which has no algorithm, length, usage mask or
		// operation policy.
		case ADD_ATTRIBUTE:
		case MODIFY_ATTRIBUTE:
			allowed.addAll(addModifyAttributes);
			break;
		case DELETE_ATTRIBUTE:
			allowed.addAll(deleteAttributes);
			break;
		case LOCATE:
			// Builds the list from every Attribute.Types name, including those absent from all the
			// fixed lists.
			for (Attribute.Types type : Attribute.Types.values()) {
				allowed.add(type.getName());
			}
			break;
		// Any other operation falls through with the empty set created above.
		default:
			break;
		}
		return allowed;
	}
}
