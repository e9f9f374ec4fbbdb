package com.ibm.tklm.kmip.adapter;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.baseobjects.KMIPv11ExtensionInformation;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.util.KMIPCrypto;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <code>KMIPService</code> KMIP general services interface
 * It is implemented to provide the server services
 * for the KMIP v1.1 protocol.
 *
 */
public class KMIPService implements KMIPv11ServiceInterface {

	private static String CLASS_NAME = KMIPService.class.getName();
	protected static KMSDebug debug = KMSDebug.getInstance();
	private static KMIPCrypto crypto;


	/**
	 * queryExtensionInformation method.
	 * i.e. <code>Query Extension Information</code>.
	 *
	 * @param extensionList - whether to list the extension names
	 * @param extensionMap - whether to list the extension names with their tags and types
	 * @return array list of vendor proprietary extensions
  	 * @throws KMIPException - in case of an internal error or validations
	 */
	protected ArrayList<KMIPv11ExtensionInformation> queryExtensionInformation(boolean extensionList, boolean extensionMap) throws KMIPException {
		// The name, tag and type arrays are parallel by index. A new name needs a tag and a type
		// at the same index, or the map loop throws ArrayIndexOutOfBoundsException.
		String[] extensionNames = {
				"TKLM_DEVICE_METADATA",
				"TKLM_DEVICE_METADATA_VERSION",
				"TKLM_DEVICE_METADATA_SERIAL_NUMBER",
				"TKLM_DEVICE_METADATA_DEVICE_GROUP",
				"TKLM_DEVICE_METADATA_DEVICE_TEXT",
				"TKLM_DEVICE_METADATA_MACHINE_ID",
				"TKLM_DEVICE_METADATA_MEDIA_ID",
				"TKLM_DEVICE_METADATA_WORLDWIDE_NAME",
				"TKLM_DEVICE_METADATA_MACHINE_TEXT"};
		int[] extensionTags = {0x540001,0x540002,0x540003,0x540004,0x540005,0x540006,0x540007,0x540008,0x540009};
		int[] extensionTypes = {2,2,2,2,2,2,2,2,2};

		// This stays null when both flags are false, so the caller gets null rather than an empty
		// list.
		ArrayList<KMIPv11ExtensionInformation> extensionInformation = null;

		if (extensionList) {
			extensionInformation = new ArrayList<KMIPv11ExtensionInformation>();
			for (int i = 0; i < extensionNames.length; i++) {
				extensionInformation.add(new KMIPv11ExtensionInformation(extensionNames[i], null, null));
			}
		}

		// When both flags are set, each name appears twice: first the nine name-only entries, then
		// the nine with tag and type, 18 entries in all.
		if (extensionMap) {
			if (extensionInformation == null) {
				extensionInformation = new ArrayList<KMIPv11ExtensionInformation>();
			}
			for (int i = 0; i < extensionNames.length; i++) {
				extensionInformation.add(new KMIPv11ExtensionInformation(extensionNames[i], extensionTags[i], extensionTypes[i]));
			}
		}

		return extensionInformation;
	}

    /**
     * getOperation method.
     * i.e. <code>Get Operation</code>.
     *
     * @param asynchCorrelationValue - correlation value
     * @param context - session context between client and server
     * @param messageExtension - message extension
     * @return the operation code
     * @throws KMIPException - in case of an internal error or validations
     * @throws KMIPPendingException - in case of a pending operation
     */
	@Override
	public int getOperation(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension messageExtension) throws KMIPException, KMIPPendingException {
		// This always returns 0. The arguments are not read and nothing is thrown.
		return 0;
	}

	private ArrayList<Attribute> filterTo10Attributes(ArrayList<Attribute> attributes) {
		ArrayList<Attribute> filteredAttrs = attributes;

        // Null or empty input is returned as the same instance, not a copy. Otherwise a new list
        // is built, and the caller's list is left unchanged.
        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<Attribute> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		// Every element must be non-null, because its name is read for each comparison.
        		// Kept elements keep their input order.
        		if (!attributes.get(i).getAttributeName().equals(Attribute.Types.FRESH_SIMULATION.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.RNG_SIMULATION.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.DIGITAL_SIGNATURE_ALGORITHM.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_LENGTH.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_ISSUER.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_SUBJECT.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.KEY_FORMAT_TYPE.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<Attribute> filterTo11Attributes(ArrayList<Attribute> attributes,
			boolean newCid, boolean newCis, boolean newCSub) {
		ArrayList<Attribute> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<Attribute> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (!attributes.get(i).getAttributeName().equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.RNG_SIMULATION.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.ORIGINAL_CREATION_DATE.getName()) &&
        				(newCid || !attributes.get(i).getAttributeName().equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName())) &&
        				(newCis || !attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_ISSUER.getName())) &&
        				(newCSub || !attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_SUBJECT.getName())) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.ALTERNATIVE_NAME.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.KEY_FORMAT_TYPE.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<Attribute> filterTo12Attributes(ArrayList<Attribute> attributes,
			boolean newCid, boolean newCis, boolean newCSub) {
		ArrayList<Attribute> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<Attribute> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (!attributes.get(i).getAttributeName().equals(Attribute.Types.RNG_SIMULATION.getName()) &&
        				(newCid || !attributes.get(i).getAttributeName().equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName())) &&
        				(newCis || !attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_ISSUER.getName())) &&
        				(newCSub || !attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_SUBJECT.getName())) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.KEY_FORMAT_TYPE.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<Attribute> filterTo14Attributes(ArrayList<Attribute> attributes,
			boolean newCid, boolean newCis, boolean newCSub) {
		ArrayList<Attribute> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<Attribute> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (!attributes.get(i).getAttributeName().equals(Attribute.Types.OPERATION_POLICY_NAME.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.KEY_FORMAT_TYPE.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<Attribute> filterTo20Attributes(ArrayList<Attribute> attributes,
			boolean newCid, boolean newCis, boolean newCSub) {
		ArrayList<Attribute> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<Attribute> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		// Only OPERATION_POLICY_NAME is dropped, and everything else passes through in
        		// order.
        		if (!attributes.get(i).getAttributeName().equals(Attribute.Types.OPERATION_POLICY_NAME.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<String> filterTo10AttributeNames(ArrayList<String> attributes) {
		ArrayList<String> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<String> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		// This filter has the widest name exclusion list. Simulation, certificate,
        		// sensitivity, extractability and short identifier names are all dropped, and none
        		// is renamed.
        		if (!attributes.get(i).equals(Attribute.Types.FRESH_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.RNG_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ORIGINAL_CREATION_DATE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ALTERNATIVE_NAME.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.DIGITAL_SIGNATURE_ALGORITHM.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.CERTIFICATE_LENGTH.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.CERTIFICATE_ISSUER.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.CERTIFICATE_SUBJECT.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.SENSITIVE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ALWAYS_SENSITIVE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.EXTRACTABLE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.NEVER_EXTRACTABLE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.SHORT_UNIQUE_IDENTIFIER.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<String> filterTo11AttributeNames(ArrayList<String> attributes) {
		ArrayList<String> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<String> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (!attributes.get(i).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ORIGINAL_CREATION_DATE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ALTERNATIVE_NAME.getName())) {
            		// This is reached only after the outer exclusions. The Fresh simulation name
            		// is reported as the plain name "Fresh" instead of being dropped.
            		if (attributes.get(i).equals(Attribute.Types.FRESH_SIMULATION.getName())) {
            			filteredAttrs.add("Fresh");
            		}
            		else if (!attributes.get(i).equals(Attribute.Types.RNG_SIMULATION.getName()) &&
            				!attributes.get(i).equals(Attribute.Types.SENSITIVE.getName()) &&
            				!attributes.get(i).equals(Attribute.Types.ALWAYS_SENSITIVE.getName()) &&
            				!attributes.get(i).equals(Attribute.Types.EXTRACTABLE.getName()) &&
            				!attributes.get(i).equals(Attribute.Types.NEVER_EXTRACTABLE.getName()) &&
            				!attributes.get(i).equals(Attribute.Types.SHORT_UNIQUE_IDENTIFIER.getName())) {
            			filteredAttrs.add(attributes.get(i));
            		}
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<String> filterTo12AttributeNames(ArrayList<String> attributes) {
		ArrayList<String> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<String> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		// The renames are checked before the exclusion list, so a renamed simulation name
        		// is always kept under its plain name and never dropped.
        		if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Present");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Location");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.FRESH_SIMULATION.getName())) {
        			filteredAttrs.add("Fresh");
        		}
        		else if (!attributes.get(i).equals(Attribute.Types.RNG_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.SENSITIVE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ALWAYS_SENSITIVE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.EXTRACTABLE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.NEVER_EXTRACTABLE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.SHORT_UNIQUE_IDENTIFIER.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<String> filterTo13AttributeNames(ArrayList<String> attributes) {
		ArrayList<String> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<String> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Present");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Location");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.FRESH_SIMULATION.getName())) {
        			filteredAttrs.add("Fresh");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.RNG_SIMULATION.getName())) {
        			// From this version on, the RNG simulation name is renamed instead of dropped.
        			filteredAttrs.add("Random Number Generator");
        		}
        		else if (!attributes.get(i).equals(Attribute.Types.SENSITIVE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ALWAYS_SENSITIVE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.EXTRACTABLE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.NEVER_EXTRACTABLE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.SHORT_UNIQUE_IDENTIFIER.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<String> filterTo14AttributeNames(ArrayList<String> attributes) {
		ArrayList<String> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<String> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Present");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Location");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.FRESH_SIMULATION.getName())) {
        			filteredAttrs.add("Fresh");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.RNG_SIMULATION.getName())) {
        			filteredAttrs.add("Random Number Generator");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.OPERATION_POLICY_NAME.getName())) {
        			// The incoming Operation Policy Name entry is not copied. The remove call acts
        			// only on the new list and takes out an earlier entry equal to that literal,
        			// if one was added, so the caller's list is never changed.
        			filteredAttrs.remove("Operation Policy Name");
        		}
        		else if (!attributes.get(i).equals(Attribute.Types.SHORT_UNIQUE_IDENTIFIER.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<String> filterTo20AttributeNames(ArrayList<String> attributes) {
		ArrayList<String> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<String> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Present");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Location");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.FRESH_SIMULATION.getName())) {
        			filteredAttrs.add("Fresh");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.RNG_SIMULATION.getName())) {
        			filteredAttrs.add("Random Number Generator");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.OPERATION_POLICY_NAME.getName())) {
        			// As in the 1.4 filter, this entry is not copied, and remove touches only the
        			// new list.
        			filteredAttrs.remove("Operation Policy Name");
        		}
        		else {
        			// Every name not renamed or dropped above passes through, including
        			// SHORT_UNIQUE_IDENTIFIER.
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private KMIPDataStruct getServerInfoDataStruct() {
		KMIPDataStruct kds = new KMIPDataStruct(0x00420088);
		kds.add(null);
		return kds;
	}


	protected Parameters getParameters(CryptographicParameters cryptographicParameters) {
		Parameters cryptoParam = null;

		// Null input gives a null result. Each field that is absent is passed to ParametersValue
		// as null.
		if (cryptographicParameters != null) {
			Parameters.Mode mode = null;
			Parameters.Hash hash = null;
			Parameters.Padding padding = null;
			Parameters.Role role = null;
			Parameters.IVFlag iv = null;
			Parameters.Crypto crypto = null;

			if (cryptographicParameters.getHashingAlgorithm() != null) {
				hash = new Parameters.Hash(cryptographicParameters.getHashingAlgorithm());
			}

			if (cryptographicParameters.getPaddingMethod() != null) {
				padding = new Parameters.Padding(cryptographicParameters.getPaddingMethod());
			}

			if (cryptographicParameters.getBlockCipherMode() != null) {
				mode = new Parameters.Mode(cryptographicParameters.getBlockCipherMode());
			}

			if (cryptographicParameters.getKeyRoleType() != null) {
				role = new Parameters.Role(cryptographicParameters.getKeyRoleType());
			}

			// The IV flag is set only when it is true, so a false flag and an absent flag both
			// leave it null in the result.
			if (cryptographicParameters.getIvFlag() == true) {
				iv = new Parameters.IVFlag(cryptographicParameters.getIvFlag());
			}

			if (cryptographicParameters.getCryptoAlgoithm() != null) {
				crypto = new Parameters.Crypto(cryptographicParameters.getCryptoAlgoithm());
			}

			// The argument order here is mode, hash, padding, role, iv, crypto, which differs from
			// the order the fields are read above.
			Parameters.ParametersValue cryptoParamValue = new Parameters.ParametersValue(mode, hash, padding, role, iv,crypto);
			cryptoParam = new Parameters(cryptoParamValue);
		}
		return cryptoParam;
	}

	private String getCryptoGraphicAlgorithm(Attribute[] attrs) {
		String algorithm = "";
        int i = 0;

        // This returns the value of the first Cryptographic Algorithm attribute found. Null
        // entries are skipped, "" is returned when none matches, and attrs itself must not be
        // null.
        for (i = 0; i < attrs.length; i++) {
    		if (attrs[i] != null) {
                String attrName = attrs[i].getAttributeName();

                if (attrName.equals(Attribute.Types.CRYPTOGRAPHIC_ALGORITHM.getName())) {
                    // The cast assumes that an attribute with this name is an Algorithm. Any other
                    // type throws ClassCastException.
                    Algorithm cryptoAlgorithm = (Algorithm)attrs[i];
                    if (cryptoAlgorithm != null) {
                    	Algorithm.AlgorithmValue algoValue = (Algorithm.AlgorithmValue)cryptoAlgorithm.getValue();
                        algorithm = algoValue.getValue();
                        return algorithm;
                    }
                }
            }
        }
        return algorithm;
	}

	private com.ibm.tklm.common.vobjects.kmip.base.Attribute[] addAttribute(
			com.ibm.tklm.common.vobjects.kmip.base.Attribute[] attr,
			com.ibm.tklm.common.vobjects.kmip.base.Attribute newAttr)
	{
		// The elements are copied into an array one slot longer. For example, a 3-element attr
		// gives 4 elements, with newAttr at index 3. Each call copies the whole array, and attr
		// must not be null.
		Attribute[] result = Arrays.copyOf(attr, attr.length + 1);
		result[attr.length] = newAttr;

		return result;
	}

	private String getCryptographicAlgorithmForSecretData(KMIPObject key) {
		String methodName = "getCryptographicAlgorithmForSecretData(KMIPObject)";
		String retVal = "";
		Custom custAttr = null;

		// Any exception from the lookup, including a failed cast, is traced and treated as the
		// attribute not being set, so the method returns "".
		try {
			custAttr = (Custom) key.getAttribute("y-secretData_cryptographic_algorithm", 0);
		}
		catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, methodName, "y-secretData_cryptographic_algorithm is not set");
		}

		if (custAttr != null) {
			// Only the first value of the custom attribute is read.
			Custom.CustomValue custAttrValue = (Custom.CustomValue)custAttr.getValueAt(0);
			retVal = (String) custAttrValue.getValue();
		}

		return retVal;
	}

}
