/*
 * Builds localized KMIP text: field display names and error and log messages. Each FIELD_ constant
 * is a message key whose value is "KMIPText." followed by the constant's own name, and
 * getFieldName turns such a key into display text through Messages. The remaining helpers fetch a
 * pattern from Messages by a fixed key and fill it with MessageFormat, except mustAllBeSpecified
 * and getParsedObjectIsNullText, which concatenate or return the bundle text directly.
 * Messages.getString answers an unknown key with the key wrapped in exclamation marks instead of
 * failing, so each helper still returns a string when a bundle entry is absent.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;

/**
 * Has only static members and declares no constructor, so every helper is called on the class
 * itself.
 */
public class KMIPText {

	/**
	 * These constants are keys, not display text; getFieldName resolves them to readable names.
	 * Changing a constant's value breaks the lookup unless the bundle entry under that key changes
	 * with it.
	 */
	public static final String FIELD_ACTIVATION_DATE = "KMIPText.FIELD_ACTIVATION_DATE";
	public static final String FIELD_APPLICATION_IDENTIFIER = "KMIPText.FIELD_APPLICATION_IDENTIFIER";
	public static final String FIELD_APPLICATION_NAME = "KMIPText.FIELD_APPLICATION_NAME";
	public static final String FIELD_APPLICATION_SPECIFIC_ID = "KMIPText.FIELD_APPLICATION_SPECIFIC_ID";
	public static final String FIELD_APPLICATION_SPECIFIC_IDENTIFICATION = "KMIPText.FIELD_APPLICATION_SPECIFIC_IDENTIFICATION";
	public static final String FIELD_ARCHIVE_DATE = "KMIPText.FIELD_ARCHIVE_DATE";
	public static final String FIELD_ASYNCHRONOUS_CORRELATION_VALUE = "KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE";
	public static final String FIELD_ASYNCHRONOUS_INDICATOR = "KMIPText.FIELD_ASYNCHRONOUS_INDICATOR";
	public static final String FIELD_ATTRIBUTE = "KMIPText.FIELD_ATTRIBUTE";
	public static final String FIELD_ATTRIBUTE_INDEX = "KMIPText.FIELD_ATTRIBUTE_INDEX";
	public static final String FIELD_ATTRIBUTE_NAME = "KMIPText.FIELD_ATTRIBUTE_NAME";
	public static final String FIELD_ATTRIBUTE_VALUE = "KMIPText.FIELD_ATTRIBUTE_VALUE";
	public static final String FIELD_AUTHENTICATION = "KMIPText.FIELD_AUTHENTICATION";
	public static final String FIELD_BATCH_COUNT = "KMIPText.FIELD_BATCH_COUNT";
	public static final String FIELD_BATCH_ERROR_CONTINUATION_OPTION = "KMIPText.FIELD_BATCH_ERROR_CONTINUATION_OPTION";
	public static final String FIELD_BATCH_ITEM = "KMIPText.FIELD_BATCH_ITEM";
	public static final String FIELD_BATCH_ORDER_OPTION = "KMIPText.FIELD_BATCH_ORDER_OPTION";
	public static final String FIELD_CANCELLATION_RESULT = "KMIPText.FIELD_CANCELLATION_RESULT";
	public static final String FIELD_CERTIFICATE = "KMIPText.FIELD_CERTIFICATE";
	public static final String FIELD_CERTIFICATE_IDENTIFIER = "KMIPText.FIELD_CERTIFICATE_IDENTIFIER";
	public static final String FIELD_CERTIFICATE_ISSUER = "KMIPText.FIELD_CERTIFICATE_ISSUER";
	public static final String FIELD_CERTIFICATE_ISSUER_DN = "KMIPText.FIELD_CERTIFICATE_ISSUER_DN";
	public static final String FIELD_CERTIFICATE_REQUEST = "KMIPText.FIELD_CERTIFICATE_REQUEST";
	public static final String FIELD_CERTIFICATE_REQUEST_TYPE = "KMIPText.FIELD_CERTIFICATE_REQUEST_TYPE";
	public static final String FIELD_CERTIFICATE_SUBJECT = "KMIPText.FIELD_CERTIFICATE_SUBJECT";
	public static final String FIELD_CERTIFICATE_SUBJECT_DN = "KMIPText.FIELD_CERTIFICATE_SUBJECT_DN";
	public static final String FIELD_CERTIFICATE_TYPE = "KMIPText.FIELD_CERTIFICATE_TYPE";
	public static final String FIELD_CERTIFICATE_VALUE = "KMIPText.FIELD_CERTIFICATE_VALUE";
	public static final String FIELD_COMMON_TEMPLATE_ATTRIBUTE = "KMIPText.FIELD_COMMON_TEMPLATE_ATTRIBUTE";
	public static final String FIELD_COMPROMISE_DATE = "KMIPText.FIELD_COMPROMISE_DATE";
	public static final String FIELD_COMPROMISE_OCCURRENCE_DATE = "KMIPText.FIELD_COMPROMISE_OCCURRENCE_DATE";
	public static final String FIELD_CONTACT_INFORMATION = "KMIPText.FIELD_CONTACT_INFORMATION";
	public static final String FIELD_CREDENTIAL = "KMIPText.FIELD_CREDENTIAL";
	public static final String FIELD_CREDENTIAL_TYPE = "KMIPText.FIELD_CREDENTIAL_TYPE";
	public static final String FIELD_CREDENTIAL_VALUE = "KMIPText.FIELD_CREDENTIAL_VALUE";
	public static final String FIELD_CRITICALITY_INDICATOR = "KMIPText.FIELD_CRITICALITY_INDICATOR";
	public static final String FIELD_CRYPTOGRAPHIC_ALGORITHM = "KMIPText.FIELD_CRYPTOGRAPHIC_ALGORITHM";

	/**
	 * The same naming rule continues here. A new field needs both the constant and a bundle entry
	 * with the identical key, or getFieldName shows the key wrapped in exclamation marks.
	 */
	public static final String FIELD_CRYPTOGRAPHIC_LENGTH = "KMIPText.FIELD_CRYPTOGRAPHIC_LENGTH";
	public static final String FIELD_CRYPTOGRAPHIC_PARAMETERS = "KMIPText.FIELD_CRYPTOGRAPHIC_PARAMETERS";
	public static final String FIELD_CRYPTOGRAPHIC_DOMAIN_PARAMETERS = "KMIPText.FIELD_CRYPTOGRAPHIC_DOMAIN_PARAMETERS";
	public static final String FIELD_CRYPTOGRAPHIC_USAGE_MASK = "KMIPText.FIELD_CRYPTOGRAPHIC_USAGE_MASK";
	public static final String FIELD_DEACTIVATION_DATE = "KMIPText.FIELD_DEACTIVATION_DATE";
	public static final String FIELD_DERIVATION_METHOD = "KMIPText.FIELD_DERIVATION_METHOD";
	public static final String FIELD_DERIVATION_PARAMETERS = "KMIPText.FIELD_DERIVATION_PARAMETERS";
	public static final String FIELD_DESTROY_DATE = "KMIPText.FIELD_DESTROY_DATE";
	public static final String FIELD_DIGEST = "KMIPText.FIELD_DIGEST";
	public static final String FIELD_DIGEST_VALUE = "KMIPText.FIELD_DIGEST_VALUE";
	public static final String FIELD_HASHING_ALGORITHM = "KMIPText.FIELD_HASHING_ALGORITHM";
	public static final String FIELD_HEADER = "KMIPText.FIELD_HEADER";
	public static final String FIELD_INITIAL_DATE = "KMIPText.FIELD_INITIAL_DATE";
	public static final String FIELD_KEY = "KMIPText.FIELD_KEY";
	public static final String FIELD_KEY_BLOCK = "KMIPText.FIELD_KEY_BLOCK";
	public static final String FIELD_KEY_MATERIAL = "KMIPText.FIELD_KEY_MATERIAL";
	public static final String FIELD_KEY_PART_IDENTIFIER = "KMIPText.FIELD_KEY_PART_IDENTIFIER";
	public static final String FIELD_KEY_VALUE = "KMIPText.FIELD_KEY_VALUE";
	public static final String FIELD_KEY_VALUE_TYPE = "KMIPText.FIELD_KEY_VALUE_TYPE";
	public static final String FIELD_KEY_WRAPPING_DATA = "KMIPText.FIELD_KEY_WRAPPING_DATA";
	public static final String FIELD_KEY_WRAPPING_SPECIFICATION = "KMIPText.FIELD_KEY_WRAPPING_SPECIFICATION";
	public static final String FIELD_LAST_CHANGED_DATE = "KMIPText.FIELD_LAST_CHANGED_DATE";
	public static final String FIELD_LEASE_TIME = "KMIPText.FIELD_LEASE_TIME";
	public static final String FIELD_LINK = "KMIPText.FIELD_LINK";
	public static final String FIELD_LINK_TYPE = "KMIPText.FIELD_LINK_TYPE";
	public static final String FIELD_LINKED_OBJECT_IDENTIFIER = "KMIPText.FIELD_LINKED_OBJECT_IDENTIFIER";
	public static final String FIELD_MANAGED_OBJECT = "KMIPText.FIELD_MANAGED_OBJECT";
	public static final String FIELD_MAXIMUM_ITEMS = "KMIPText.FIELD_MAXIMUM_ITEMS";
	public static final String FIELD_MAXIMUM_RESPONSE_SIZE = "KMIPText.FIELD_MAXIMUM_RESPONSE_SIZE";
	public static final String FIELD_MESSAGE_EXTENSION = "KMIPText.FIELD_MESSAGE_EXTENSION";
	public static final String FIELD_MODULUS = "KMIPText.FIELD_MODULUS";
	public static final String FIELD_NAME = "KMIPText.FIELD_NAME";
	public static final String FIELD_NAME_TYPE = "KMIPText.FIELD_NAME_TYPE";
	public static final String FIELD_NAME_VALUE = "KMIPText.FIELD_NAME_VALUE";
	public static final String FIELD_OBJECT_GROUP = "KMIPText.FIELD_OBJECT_GROUP";
	public static final String FIELD_OBJECT_TYPE = "KMIPText.FIELD_OBJECT_TYPE";
	public static final String FIELD_OFFSET = "KMIPText.FIELD_OFFSET";
	public static final String FIELD_OPAQUE_DATA_TYPE = "KMIPText.FIELD_OPAQUE_DATA_TYPE";
	public static final String FIELD_OPAQUE_DATA_VALUE = "KMIPText.FIELD_OPAQUE_DATA_VALUE";
	public static final String FIELD_OPAQUE_OBJECT = "KMIPText.FIELD_OPAQUE_OBJECT";
	public static final String FIELD_OPERATION = "KMIPText.FIELD_OPERATION";
	public static final String FIELD_OPERATION_POLICY_NAME = "KMIPText.FIELD_OPERATION_POLICY_NAME";
	public static final String FIELD_PRIVATE_KEY_TEMPLATE_ATTRIBUTE = "KMIPText.FIELD_PRIVATE_KEY_TEMPLATE_ATTRIBUTE";
	public static final String FIELD_PRIVATE_KEY_UNIQUE_IDENTIFIER = "KMIPText.FIELD_PRIVATE_KEY_UNIQUE_IDENTIFIER";
	public static final String FIELD_PROCESS_START_DATE = "KMIPText.FIELD_PROCESS_START_DATE";
	public static final String FIELD_PROTECT_STOP_DATE = "KMIPText.FIELD_PROTECT_STOP_DATE";
	public static final String FIELD_PROTOCOL_VERSION = "KMIPText.FIELD_PROTOCOL_VERSION";
	public static final String FIELD_PROTOCOL_VERSION_MAJOR = "KMIPText.FIELD_PROTOCOL_VERSION_MAJOR";
	public static final String FIELD_PROTOCOL_VERSION_MINOR = "KMIPText.FIELD_PROTOCOL_VERSION_MINOR";
	public static final String FIELD_PUBLIC_EXPONENT = "KMIPText.FIELD_PUBLIC_EXPONENT";
	public static final String FIELD_PUBLIC_KEY_TEMPLATE_ATTRIBUTE = "KMIPText.FIELD_PUBLIC_KEY_TEMPLATE_ATTRIBUTE";
	public static final String FIELD_PUBLIC_KEY_UNIQUE_IDENTIFIER = "KMIPText.FIELD_PUBLIC_KEY_UNIQUE_IDENTIFIER";
	public static final String FIELD_PUT_FUNCTION = "KMIPText.FIELD_PUT_FUNCTION";
	public static final String FIELD_QUERY_FUNCTION = "KMIPText.FIELD_QUERY_FUNCTION";
	public static final String FIELD_RECOMMENDED_CURVE = "KMIPText.FIELD_RECOMMENDED_CURVE";
	public static final String FIELD_REPLACED_UNIQUE_IDENTIFIER = "KMIPText.FIELD_REPLACED_UNIQUE_IDENTIFIER";
	public static final String FIELD_REQUEST_HEADER = "KMIPText.FIELD_REQUEST_HEADER";
	public static final String FIELD_REQUEST_MESSAGE = "KMIPText.FIELD_REQUEST_MESSAGE";
	public static final String FIELD_REQUEST_PAYLOAD = "KMIPText.FIELD_REQUEST_PAYLOAD";
	public static final String FIELD_RESPONSE_HEADER = "KMIPText.FIELD_RESPONSE_HEADER";
	public static final String FIELD_RESPONSE_MESSAGE = "KMIPText.FIELD_RESPONSE_MESSAGE";
	public static final String FIELD_RESPONSE_PAYLOAD = "KMIPText.FIELD_RESPONSE_PAYLOAD";
	public static final String FIELD_RESULT_MESSAGE = "KMIPText.FIELD_RESULT_MESSAGE";
	public static final String FIELD_RESULT_REASON = "KMIPText.FIELD_RESULT_REASON";
	public static final String FIELD_RESULT_STATUS = "KMIPText.FIELD_RESULT_STATUS";
	public static final String FIELD_REVOCATION_REASON = "KMIPText.FIELD_REVOCATION_REASON";
	public static final String FIELD_REVOCATION_REASON_CODE = "KMIPText.FIELD_REVOCATION_REASON_CODE";
	public static final String FIELD_SECRET_DATA = "KMIPText.FIELD_SECRET_DATA";
	public static final String FIELD_SECRET_DATA_TYPE = "KMIPText.FIELD_SECRET_DATA_TYPE";
	public static final String FIELD_SERVER_INFORMATION = "KMIPText.FIELD_SERVER_INFORMATION";
	public static final String FIELD_SPLIT_KEY = "KMIPText.FIELD_SPLIT_KEY";
	public static final String FIELD_SPLIT_KEY_METHOD = "KMIPText.FIELD_SPLIT_KEY_METHOD";
	public static final String FIELD_SPLIT_KEY_PARTS = "KMIPText.FIELD_SPLIT_KEY_PARTS";
	public static final String FIELD_SPLIT_KEY_THRESHOLD = "KMIPText.FIELD_SPLIT_KEY_THRESHOLD";
	public static final String FIELD_STATE = "KMIPText.FIELD_STATE";
	public static final String FIELD_STORAGE_STATUS_MASK = "KMIPText.FIELD_STORAGE_STATUS_MASK";
	public static final String FIELD_TEMPLATE = "KMIPText.FIELD_TEMPLATE";
	public static final String FIELD_TEMPLATE_ATTRIBUTE = "KMIPText.FIELD_TEMPLATE_ATTRIBUTE";
	public static final String FIELD_TEMPLATE_NAME = "KMIPText.FIELD_TEMPLATE_NAME";
	public static final String FIELD_TIME_STAMP = "KMIPText.FIELD_TIME_STAMP";
	public static final String FIELD_UNIQUE_IDENTIFIER = "KMIPText.FIELD_UNIQUE_IDENTIFIER";
	public static final String FIELD_UNIQUE_MESSAGE_ID = "KMIPText.FIELD_UNIQUE_MESSAGE_ID";
	public static final String FIELD_USAGE_LIMITS = "KMIPText.FIELD_USAGE_LIMITS";
	public static final String FIELD_USAGE_LIMITS_BYTE_COUNT = "KMIPText.FIELD_USAGE_LIMITS_BYTE_COUNT";
	public static final String FIELD_USAGE_LIMITS_OBJECT_COUNT = "KMIPText.FIELD_USAGE_LIMITS_OBJECT_COUNT";
	public static final String FIELD_VALIDITY_DATE = "KMIPText.FIELD_VALIDITY_DATE";
	public static final String FIELD_VALIDITY_INDICATOR = "KMIPText.FIELD_VALIDITY_INDICATOR";
	public static final String FIELD_VENDOR_EXTENSION = "KMIPText.FIELD_VENDOR_EXTENSION";
	public static final String FIELD_VENDOR_IDENTIFICATION = "KMIPText.FIELD_VENDOR_IDENTIFICATION";
	public static final String FIELD_WRAPPING_METHOD = "KMIPText.FIELD_WRAPPING_METHOD";

	/**
	 * Returns the bundle text for key. For a key found in neither bundle, Messages.getString
	 * yields '!' + key + '!'; for example, a missing FIELD_LINK entry gives
	 * "!KMIPText.FIELD_LINK!".
	 */
	public static String getFieldName(String key) {
		String name = Messages.getString(key);
		if (name == null)
			return key;
		return name;
	}

	/**
	 * Fills the pattern stored under KMIPText.124 with structure as argument 0. MessageFormat
	 * treats single quotes as quoting, so the bundle text needs doubled apostrophes to show one.
	 * If the key is missing, the pattern becomes "!KMIPText.124!", which has no placeholder, so
	 * the structure name is dropped from the result.
	 */
	public static String getErrorStructureIsEmpty(String structure) {
		return MessageFormat.format(Messages.getString("KMIPText.124"), structure);
	}

	/**
	 * Same scheme as getErrorStructureIsEmpty, using the KMIPText.125 pattern with structure as
	 * argument 0.
	 */
	public static String getErrorStructureIsNull(String structure) {
		return MessageFormat.format(Messages.getString("KMIPText.125"), structure);
	}

	/**
	 * Utilities.getOperationAsString turns the numeric operation code into text. isRequest picks
	 * the KMIPText.127 text, otherwise the KMIPText.128 text.
	 */
	public static String getPayloadParsingLogText(int operation, boolean isRequest) {
		String opText = Utilities.getOperationAsString(operation);
		String typeText;
		if (isRequest)
			typeText = Messages.getString("KMIPText.127");
		else
			typeText = Messages.getString("KMIPText.128");
		// MessageFormat fills by position, so the KMIPText.129 pattern decides where the operation
		// text (argument 0) and the request or response text (argument 1) appear.
		return MessageFormat.format(Messages.getString("KMIPText.129"), opText, typeText);
	}

	/**
	 * Not a MessageFormat call: the KMIPText.130 text is a plain prefix, and the items follow it
	 * directly with nothing inserted between the prefix and the first item. For example, ("a",
	 * "b", "c") gives prefix + "a, b, c", and no arguments give the prefix alone. A null array
	 * throws NullPointerException at strings.length, while a null element appends "null".
	 */
	public static String mustAllBeSpecified(String... strings) {
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.getString("KMIPText.130"));
		for (int i = 0; i < strings.length; i++) {
			// The separator goes before every item except the first, so no trailing comma is left.
			if (i > 0)
				sb.append(", "); //$NON-NLS-1$
			sb.append(strings[i]);
		}
		return sb.toString();
	}

	/**
	 * Single-value counterpart of mustAllBeSpecified, except that the KMIPText.132 text is a
	 * MessageFormat pattern with string as argument 0.
	 */
	public static String mustBeSpecified(String string) {
		return MessageFormat.format(Messages.getString("KMIPText.132"), string);
	}

	public static String getParsedObjectIsNullText() {
		// Returned as stored, without MessageFormat, so quotes and braces in this entry appear
		// literally.
		return Messages.getString("KMIPText.133");
	}

	/**
	 * field is itself looked up as a message key before it fills argument 0 of the KMIPText.126
	 * pattern. A value found in neither bundle appears wrapped in exclamation marks; for example,
	 * "X" is inserted as "!X!".
	 */
	public static String getErrorFieldIsNull(String field) {
		return MessageFormat.format(Messages.getString("KMIPText.126"), Messages.getString(field)); //$NON-NLS-1$
	}
}
