/*
 * Query response payload for KMIP 2.0 that hands both constructors to KMIPv14QueryResponse and
 * adds handling for five tags that reach handleUnrecognized. RNG parameters, validation
 * information and profile information collect into lists, one element per occurrence. Capability
 * information is a single value. Each of these four is decoded by the configured base object
 * parser, which has to be a KMIPv14BaseObjectParser. Client registration methods are stored as
 * enumerations and turned to and from int arrays by the setter and getter. The getters here read
 * the same inherited fields that handleUnrecognized fills.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPv11ExtensionInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13CapabilityInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13ProfileInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13RngParameters;
import com.ibm.tklm.kmip.baseobjects.KMIPv13ValidationInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv14CapabilityInformation;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.KMIPBaseObjectParser;
import com.ibm.tklm.kmip.parser.KMIPv14BaseObjectParser;
import com.ibm.tklm.kmip.parser.ParsingContext;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Declares no fields of its own: rngParameters, validationInformation, profiles, capabilities and
 * clientRegistrationMethods are inherited and shared by the getters, setClientRegistrationMethod
 * and handleUnrecognized.
 */
public class KMIPv20QueryResponse extends KMIPv14QueryResponse {

    public KMIPv20QueryResponse(int[] aOperations,
                                int[] aObjectTypes,
                                String aVendorIdentification,
                                KMIPDataStruct aServerInformation,
                                String[] aApplicationNamespaces,
                                ArrayList<KMIPv11ExtensionInformation> aExtensionInfo,
                                ArrayList<Integer> aAttestationTypes,
                                ArrayList<KMIPv13RngParameters> aRngParameters,
                                ArrayList<KMIPv13ValidationInformation> aValidationInformation,
                                ArrayList<KMIPv13ProfileInformation> aProfileInformations,
                                KMIPv14CapabilityInformation aCapabilities,
                                int[] aClientRegistrationMethods) throws KMIPException {
        // All twelve values go unchanged to the superclass encoding constructor, and nothing is
        // stored here directly.
        super(aOperations,
                aObjectTypes,
                aVendorIdentification,
                aServerInformation,
                aApplicationNamespaces,
                aExtensionInfo,
                aAttestationTypes,
                aRngParameters,
                aValidationInformation,
                aProfileInformations,
                aCapabilities,
                aClientRegistrationMethods);
    }

    /**
     * Constructor for parsing
     */
    public KMIPv20QueryResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> objects, int index, int size) throws KMIPException {
        // Java dispatches any call that the superclass constructor makes to handleUnrecognized to
        // the override below, even while this super call is still running, so the five extra tags
        // are handled during it.
        super(context, objects, index, size);
    }

    @Override
    public ArrayList<KMIPv13RngParameters> getRngParameters() {
        // Returns the inherited list itself, not a copy, so entries that handleUnrecognized adds
        // later are visible through it; it is null while the field has never been assigned.
        return rngParameters;
    }

    @Override
    public ArrayList<KMIPv13ValidationInformation> getValidationInformation() {
        return validationInformation;
    }

    @Override
    public ArrayList<KMIPv13ProfileInformation> getProfileInformations() {
        return profiles;
    }

    @Override
    public KMIPv13CapabilityInformation getCapabilityInformation() {
        // Returns the single capabilities value rather than a list; handleUnrecognized replaces it
        // only when writeValue allows.
        return capabilities;
    }

    @Override
    public void setClientRegistrationMethod(int[] aClientRegistrationMethods) {
        // A null or empty array returns without touching the field, so an existing list is kept
        // rather than cleared; any other array replaces the whole list.
        if ((aClientRegistrationMethods != null) && (aClientRegistrationMethods.length > 0)) {
            int size = aClientRegistrationMethods.length;
            clientRegistrationMethods = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Each int is wrapped with tag 4325622, the same tag handleUnrecognized matches
                // for this list. Example: {1, 3} yields a two-element list holding 1 and 3.
                clientRegistrationMethods.add(new KMIPDataEnumeration(4325622, aClientRegistrationMethods[i]));
            }
        }
    }

    @Override
    public int[] getClientRegistrationMethod() {
        // A null list and an empty list both give null, never an empty array. Example: a list
        // holding 2 then 5 returns {2, 5} in list order.
        if ((clientRegistrationMethods != null) && (clientRegistrationMethods.size() > 0)) {
            int methods[] = new int[clientRegistrationMethods.size()];
            for (int i = 0; i < clientRegistrationMethods.size(); i++) {
                methods[i] = clientRegistrationMethods.get(i).getValue();
            }
            return methods;
        }
        return null;
    }

    /*
     * For unrecognized Tags that appear in Query Response.
     * @see
     * com.ibm.tklm.kmip.payloads.KMIPv14QueryResponse#handleUnrecognized(com
     * .ibm.tklm.kmip.parser.ParsingContext,
     * com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject)
     */
    @Override
    protected void handleUnrecognized(ParsingContext context, KMIPDataTypeObject o) throws KMIPException {
        int tag = o.getTag();
        // Four of the cases need the configured base object parser, while client registration
        // methods are read directly from the object; every other tag goes straight to the
        // superclass.
        switch (tag) {
            case 4325593:
                // The list is created lazily on the first occurrence and grows by one per repeated
                // tag; because it is created before the parser check, a failed check can leave it
                // empty but non-null.
                if (rngParameters == null) {
                    rngParameters = new ArrayList<>();
                }
                // get V13 Base Object Parser
                KMIPBaseObjectParser baseObjectParser = KMIPConfig.getInstance().getBaseObjectParser(context);
                if (baseObjectParser instanceof KMIPv14BaseObjectParser) {
                    KMIPv14BaseObjectParser v13BaseObjectParser = (KMIPv14BaseObjectParser) baseObjectParser;
                    rngParameters.add(v13BaseObjectParser.parseRngParameters(context, o.getDataStruct(tag)));
                } else {
                    // With an incompatible parser the error is logged and the object is handed to
                    // the superclass handler instead of being decoded here.
                    logger.error(MessageFormat.format("Base Object parser not compatible with KMIP v{0},{1}",
                            Integer.valueOf(1),
                            Integer.valueOf(3)));
                    super.handleUnrecognized(context, o);
                }
                break;
            case 4325599:
                if (validationInformation == null) {
                    validationInformation = new ArrayList<>();
                }
                // get V13 Base Object Parser
                baseObjectParser = KMIPConfig.getInstance().getBaseObjectParser(context);
                if (baseObjectParser instanceof KMIPv14BaseObjectParser) {
                    KMIPv14BaseObjectParser v13BaseObjectParser = (KMIPv14BaseObjectParser) baseObjectParser;
                    validationInformation.add(v13BaseObjectParser.parseValidationInformation(context, o.getDataStruct(tag)));
                } else {
                    logger.error(MessageFormat.format("Base Object parser not compatible with KMIP v{0},{1}",
                            Integer.valueOf(1),
                            Integer.valueOf(3)));
                    super.handleUnrecognized(context, o);
                }
                break;
            case 4325611:
                // Same lazy-list pattern as the RNG case: one profile per occurrence, decoded
                // through the same parser type.
                if (profiles == null) {
                    profiles = new ArrayList<>();
                }

                // get V13 Base Object Parser
                baseObjectParser = KMIPConfig.getInstance().getBaseObjectParser(context);
                if (baseObjectParser instanceof KMIPv14BaseObjectParser) {
                    KMIPv14BaseObjectParser v13BaseObjectParser = (KMIPv14BaseObjectParser) baseObjectParser;
                    profiles.add(v13BaseObjectParser.parseProfileInformation(context, o.getDataStruct(tag)));
                } else {
                    logger.error(MessageFormat.format("Base Object parser not compatible with KMIP v{0},{1}",
                            Integer.valueOf(1),
                            Integer.valueOf(3)));
                    super.handleUnrecognized(context, o);
                }
                break;
            case 4325623:
                // Unlike the three list cases, capabilities is a single value, so a repeated
                // occurrence is decoded only if writeValue allows, and a decoded value replaces
                // the field.
                if (writeValue(capabilities, tag)) {
                    // get V13 Base Object Parser
                    baseObjectParser = KMIPConfig.getInstance().getBaseObjectParser(context);
                    if (baseObjectParser instanceof KMIPv14BaseObjectParser) {
                        KMIPv14BaseObjectParser v13BaseObjectParser = (KMIPv14BaseObjectParser) baseObjectParser;
                        capabilities = v13BaseObjectParser.parseCapabilityInformation(context, o.getDataStruct(tag));
                    } else {
                        logger.error(MessageFormat.format("Base Object parser not compatible with KMIP v{0},{1}",
                                Integer.valueOf(1),
                                Integer.valueOf(3)));
                        super.handleUnrecognized(context, o);
                    }
                }
                break;
            case 4325622:
                // No parser lookup is needed here; every occurrence is appended as an enumeration,
                // so getClientRegistrationMethod returns them in message order.
                if (clientRegistrationMethods == null) {
                    clientRegistrationMethods = new ArrayList<>();
                }
                clientRegistrationMethods.add(o.getDataEnum(tag));
                break;
            default:
                // Tags outside these five are left entirely to KMIPv14QueryResponse.
                super.handleUnrecognized(context, o);
                break;
        }
    }

}
