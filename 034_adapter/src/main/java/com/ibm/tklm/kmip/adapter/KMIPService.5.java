package com.ibm.tklm.kmip.adapter;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.kmip.KMIPDerivationParameters;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.server.api.KMIPUserSession;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapts KMIP requests to the server-side service: it converts KMIP attributes and template names
 * into server value objects, calls the service, and converts the attributes the server supplied
 * back into KMIP form for the response.
 */
public class KMIPService implements KMIPv11ServiceInterface {
    private static String CLASS_NAME = KMIPService.class.getName();

    protected static KMSDebug debug = KMSDebug.getInstance();

    /**
     * The order of this list sets the order in which discoverVersions reports versions, whatever
     * order the client used.
     */
    private static ArrayList<KMIPProtocolVersion> preferredResponseVersions = new ArrayList<KMIPProtocolVersion>();
    /**
     * When set, destroy, rekey, rekeyKeyPair and deriveKey fail with result 5 before any other
     * check runs.
     */
    protected static boolean isDeleteModifyRestricted;
    /**
     * When set, this flag blocks only rekey.
     */
    protected static boolean isDualClusterRestricted;

    private static PropertyResource tpr; 

    protected static com.ibm.tklm.server.api.KMIPService service;

    @Override
    public CreateKeyPairResponse createKeyPair(Name[] commonTemplateNames, KMIPAttribute[] commonAttributes,
	    Name[] privateTemplateNames, KMIPAttribute[] privateAttributes, Name[] publicTemplateNames,
	    KMIPAttribute[] publicAttributes, KMIPKeyWrappingData keyWrapperData,
	    ArrayList<KMIPAttribute> changedPrivate, ArrayList<KMIPAttribute> changedPublic,
	    KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
    	String METHOD = "createKeyPair";
	CreateKeyPairResponse response = null;
	rejectDisallowedTransactions(context, ext);
	rejectCriticalMessageExtension(context, ext);

	AttributeUtilities.TKLMVObjsArray commontklmattr = AttributeUtilities.convertToVobjects(commonAttributes, true,
		getVersion(context));
	com.ibm.tklm.common.vobjects.kmip.attributes.Name[] commonvNames = AttributeUtilities.convertToVNames(commonTemplateNames);

	AttributeUtilities.TKLMVObjsArray privatetklmattr = AttributeUtilities.convertToVobjects(privateAttributes, true,
		getVersion(context));
	com.ibm.tklm.common.vobjects.kmip.attributes.Name[] privatevNames = AttributeUtilities.convertToVNames(privateTemplateNames);

	AttributeUtilities.TKLMVObjsArray publictklmattr = AttributeUtilities.convertToVobjects(publicAttributes, true,
		getVersion(context));
	com.ibm.tklm.common.vobjects.kmip.attributes.Name[] publicvNames = AttributeUtilities.convertToVNames(publicTemplateNames);

	KLMUserSession userSession = fillInKMIPUserSession(context);

	try {
	    // The service fills these lists with attributes it set itself, and they are returned to
	    // the client.
	    ArrayList<Attribute> serverSuppliedPrivateAttrs = new ArrayList<Attribute>();
	    ArrayList<Attribute> serverSuppliedPublicAttrs = new ArrayList<Attribute>();
            DeviceMetadata dm = null;
            dm = ((KMIPUserSession)userSession).getDeviceMetadata();
            // A session that carries device metadata cannot create key pairs. This exception is
            // thrown inside the try, so it also passes through the generic catch below.
            if (dm != null) throw new KMIPException(5, tpr.getString("CTGKM1533E"));
	    KMIPObject[] objs = service.createKeyPair(commonvNames, commontklmattr.getTKLMAttrsArray(), privatevNames,
		    privatetklmattr.getTKLMAttrsArray(), publicvNames, publictklmattr.getTKLMAttrsArray(),
		    serverSuppliedPrivateAttrs, serverSuppliedPublicAttrs, userSession);
	    // The first UUID is returned next to the private attribute list and the second next to the
	    // public one, so the service must return the objects in that order.
	    String uuid0 = objs[0].getUUID();
	    String uuid1 = objs[1].getUUID();
	    debug.trace("kmipserver", CLASS_NAME, METHOD, "returns " + uuid0 + ", " + uuid1);
	    debug.trace("kmipserver", CLASS_NAME, METHOD, "returns " + serverSuppliedPrivateAttrs.size() + " private attributes");
	    debug.trace("kmipserver", CLASS_NAME, METHOD, "returns " + serverSuppliedPublicAttrs.size() + " public attributes");
	    response = new CreateKeyPairResponse(uuid0, uuid1, AttributeUtilities.convertToKMIPAttributes(serverSuppliedPrivateAttrs, true, getVersion(context)),
		    AttributeUtilities.convertToKMIPAttributes(serverSuppliedPublicAttrs, true, getVersion(context)));

	} catch (KLMException ke) {
	    debug.trace("kmipserver", CLASS_NAME, METHOD, ke);

	    // A message containing "Exception" is replaced by the generic CTGKM1520E text. Any other
	    // message is sent to the client as it is, with code 256, if handleException returns.
	    if (ke.getMessage().contains("Exception"))
                throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	    handleException(ke);
	    throw new KMIPException(256, ke.getMessage());
	} catch (Exception e) {
	    // This also catches the result-5 KMIPException thrown above. Any exception whose message
	    // does not contain "Exception" is rethrown unchanged.
	    if (e.getMessage().contains("Exception"))
                throw new KMIPException(256, tpr.getString("CTGKM1520E"));

	    throw e;
	}
	// This is reached only on success, so no exit trace is written when the method throws.
	debug.exit("kmipserver", CLASS_NAME, METHOD);
	return response;
    }

    @Override
    public String destroy(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
	    throws KMIPException {
    	rejectCriticalMessageExtension(context, ext);
	// This class keeps no pending operations to resume. After the extension check, every
	// asynchronous-correlation overload always fails.
	throw noOutstandingOperationException();
    }

    @Override
    public String destroy(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext)
	    throws KMIPException {

        // This runs before the transaction checks, so a restricted system answers with result 5 no
        // matter how the request is framed.
        if (isDeleteModifyRestricted)
            throw new KMIPException(5, "Requested operation not supported on this System");
	
	rejectDisallowedTransactions(context, ext);
	rejectCriticalMessageExtension(context, ext);

	try {
	    KLMUserSession usrSession = fillInKMIPUserSession(context);
	    service.destroy(uniqueIdentifier, usrSession);
	    // The response echoes the client's identifier, not a value returned by the service.
	    return uniqueIdentifier;

	} catch (KLMException e) {
	    debug.trace("keystore", CLASS_NAME, "destroy", e);
            // Whatever the cause, if handleException returns, the client gets only the generic
            // CTGKM1520E message.
            formatKMIPErrorMessage(context,e);
	    handleException(e);
            throw new KMIPException(256,tpr.getString("CTGKM1520E"));
	}

    }

    @Override
    public ArrayList<KMIPProtocolVersion> discoverVersions(ArrayList<KMIPProtocolVersion> versions,
	    KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
	ArrayList<KMIPProtocolVersion> responseVersions = new ArrayList<KMIPProtocolVersion>();
	// A null or empty client list means the client wants every version this server prefers.
	if (versions == null || versions.size() == 0) {
	    responseVersions.addAll(preferredResponseVersions); /* add all */
	} else {
	    KMIPProtocolVersion[] supported = preferredResponseVersions.toArray(new KMIPProtocolVersion[0]);

	    // The loop walks the server's list, so matches come back in server preference order and
	    // are returned as copies. For example, preferred [1.1, 1.0] with client [1.0, 1.2] gives
	    // [1.0].
	    for (int i = 0; i < supported.length; i++) {
		KMIPProtocolVersion thisV = preferredResponseVersions.get(i);
		if (contains(versions, thisV)) {
		    responseVersions.add(new KMIPProtocolVersion(thisV.getMajor(), thisV.getMinor()));
		}
	    }
	}
	return responseVersions;
    }

    @Override
    public ArrayList<KMIPProtocolVersion> discoverVersions(byte[] asynchCorrelationValue, KMIPSessionContext context,
	    KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
    	rejectCriticalMessageExtension(context, ext);
	throw noOutstandingOperationException();
    }

    @Override
    public RecertifyResponse recertify(byte[] asyncCorrelationValue, KMIPSessionContext context,
	    KMIPMessageExtension ext) throws KMIPException {
    	rejectCriticalMessageExtension(context, ext);
	throw noOutstandingOperationException();
    }

    @Override
    public RecertifyResponse recertify(String publicKeyUniqueID, int certificateRequestType, byte[] certificateRequest,
	    Integer offset, Name[] templates, KMIPAttribute[] attributes, KMIPSessionContext context,
	    KMIPMessageExtension ext) throws KMIPException {

	final String METHOD_NAME = "recertify";

	// Only KLMException is converted here; any other exception from the service or the conversions
	// propagates unchanged.
	try {

	    // Tracing runs before the transaction and extension checks, so rejected requests are still
	    // logged.
	    if (attributes != null) {
	    for (int i = 0; i < attributes.length; i++) {
		debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, attributes[i].getName() + "attributes value=" + attributes[i].getValue().toString());
	    }
	    }
	    if (templates != null) {
	    for (int i = 0; i < templates.length; i++) {
		debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, templates[i].getName());
	    }
	    }

	    rejectDisallowedTransactions(context, ext);
	    rejectCriticalMessageExtension(context, ext);

	    KLMUserSession usrSession = fillInKMIPUserSession(context);

	    // This stays null rather than an empty array when no templates are sent.
	    com.ibm.tklm.common.vobjects.kmip.attributes.Name[] vNames = null;
	    if (templates != null && templates.length > 0) {
		vNames = AttributeUtilities.convertToVNames(templates);

	    }
	    Attribute[] tklmAttrs = AttributeUtilities.convertToVobjects(attributes, 
		    true, getVersion(context)).getTKLMAttrsArray();
	    ArrayList<Attribute> serverSuppliedAttrs = new ArrayList<Attribute>();
	    
	    KMIPObject kobject = service.recertify(publicKeyUniqueID, certificateRequestType, offset, vNames, 
		    tklmAttrs, certificateRequest, serverSuppliedAttrs, usrSession);

	    RecertifyResponse certRes = new RecertifyResponse(kobject.getUUID(),AttributeUtilities.convertToKMIPAttributes(
		    serverSuppliedAttrs, true, getVersion(context)));
	    return certRes;

	} catch (KLMException e) {
	    debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, e);
	    handleException(e);
	    throw new KMIPException(256, e.getMessage());
	}
    }

    @Override
    public RekeyResponse rekey(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
	    throws KMIPException {
        rejectCriticalMessageExtension(context, ext);
	throw noOutstandingOperationException();
    }

    @Override
    public RekeyResponse rekey(String uniqueIdentifier, Integer offset, Name[] templates, KMIPAttribute[] attributes,
	    KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {

        // Unlike the other restricted operations, rekey is also refused on dual-cluster systems.
        if (isDeleteModifyRestricted || isDualClusterRestricted)
	    throw new KMIPException(5, "Requested operation not supported on this System");

	debug.entry("kmipserver", CLASS_NAME, "rekey");

	if (attributes != null) {
	for (int i = 0; i < attributes.length; i++) {
	    debug.trace("kmipserver", CLASS_NAME, "rekey:Attributes", attributes[i].getName() + "attributes value=" + attributes[i].getValue().toString());
	}
	}
	if (templates != null) {
	for (int i = 0; i < templates.length; i++) {
	    debug.trace("kmipserver", CLASS_NAME, "rekey:Templates", templates[i].getName());
	}
	}

	rejectDisallowedTransactions(context, ext);
	rejectCriticalMessageExtension(context, ext);
	RekeyResponse answer = null;
	ArrayList<Attribute> serverSuppliedAttrs = new ArrayList<Attribute>();

	// Every failure inside this block, whatever its type, becomes code 256 with a fixed message,
	// unless handleException throws first.
	try {

	    KLMUserSession usrSession = fillInKMIPUserSession(context);

	    Attribute[] tklmAttrs = AttributeUtilities.convertToVobjects(attributes, 
		    true, getVersion(context)).getTKLMAttrsArray();

	    com.ibm.tklm.common.vobjects.kmip.attributes.Name[] vNames = null;
	    if (templates != null && templates.length > 0) {
		vNames = AttributeUtilities.convertToVNames(templates);

	    }

        HashMap<String, Attribute> attrmap = AttributeUtilities.convertToVobjects(attributes, getVersion(context));
        int length = -1;
	String algorithm = null;
	if (attrmap != null) {
            if (attrmap.get("Cryptographic Length") != null) {
                Length l = (Length)attrmap.get("Cryptographic Length");
                length = ((Length.LengthValue)(l.getValue())).getValue();
            }
            if (attrmap.get("Cryptographic Algorithm") != null) {
               Algorithm al = (Algorithm)attrmap.get("Cryptographic Algorithm");
	       algorithm = ((Algorithm.AlgorithmValue)(al.getValue())).getValue();
            }
        }

	    String[] templateNameStrings = null;
	    if (templates != null && templates.length > 0) {
		templateNameStrings = new String[templates.length];
		for (int i = 0; i < templates.length; i++) {
		    templateNameStrings[i] = templates[i].getName();
		}
		debug.trace("kmipserver", CLASS_NAME, "rekey", "Got templates");
	    }

	    debug.trace("kmipserver", CLASS_NAME, "rekey", "calling service");
	    String uuid = service.rekey(uniqueIdentifier,offset,vNames,tklmAttrs,
		serverSuppliedAttrs,usrSession);

	    debug.trace("kmipserver", CLASS_NAME, "rekey", "returned UUID of " + uuid);
	    answer = new RekeyResponse(uuid, AttributeUtilities.convertToKMIPAttributes(serverSuppliedAttrs,
		    true, getVersion(context)));
	    return answer;

	} catch (Exception e) {
	    debug.trace("kmipserver", CLASS_NAME, "rekey", e);
	    handleException(e);
	    throw new KMIPException(256, "Managed object could not be rekeyed");
	}
    }

    /**
     * Holds the converted attributes and names for one group (common, private or public). Both
     * fields stay null when the matching input is null or empty.
     */
    private static class MappingAttrsAndNames {
        Attribute[] attrs;
        com.ibm.tklm.common.vobjects.kmip.attributes.Name[] names;
        /**
         * This fills and returns a new instance and leaves the receiver untouched.
         */
        MappingAttrsAndNames mapNamesAndAttrs(KMIPSessionContext context, String CALLER, Name[] templateNames, KMIPAttribute[] attributes) throws KMIPException {
            MappingAttrsAndNames answer = new MappingAttrsAndNames();
	    if (attributes != null) {
		for (int i = 0; i < attributes.length; i++) {
		    debug.trace("kmipserver", CLASS_NAME, CALLER + ":Attributes", attributes[i].getName() + "attributes value=" + attributes[i].getValue().toString());
		}
	    }
	    if (templateNames != null) {
		for (int i = 0; i < templateNames.length; i++) {
		    debug.trace("kmipserver", CLASS_NAME, CALLER + ":Templates", templateNames[i].getName());
		}
	    }
	    // Conversion is skipped for empty input, so the service receives null rather than an empty
	    // array.
	    if (attributes != null && attributes.length > 0) {
		answer.attrs = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context)).getTKLMAttrsArray();
	    }
	    if (templateNames != null && templateNames.length > 0) {
		answer.names = AttributeUtilities.convertToVNames(templateNames);
	    }
	    return answer;
        }
        Attribute[] getAttrs() {
            return attrs;
        }
        com.ibm.tklm.common.vobjects.kmip.attributes.Name[] getNames() {
            return names;
        }
    }

    @Override
    public RekeyKeyPairResponse rekeyKeyPair(String existingPrivateKeyUUID, Integer offset, Name[] commonTemplateNames, KMIPAttribute[] commonAttributes, Name[] privateTemplateNames, KMIPAttribute[] privateAttributes, Name[] publicTemplateNames, KMIPAttribute[] publicAttributes, ArrayList<KMIPAttribute> changedPrivate, ArrayList<KMIPAttribute> changedPublic, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {

        if (isDeleteModifyRestricted)
            throw new KMIPException(5, "Requested operation not supported on this System");


	// Since this method is not part of KMIP 1.0, make sure the
	// request came in on a 1.1 connection
	String METHOD = "rekeyKeyPair";
	checkVersion(context, 1, 1);

	rejectDisallowedTransactions(context, ext);
	rejectCriticalMessageExtension(context, ext);
	debug.entry("kmipserver", CLASS_NAME, METHOD);
	RekeyKeyPairResponse answer = null;
	ArrayList<Attribute> serverSuppliedAttrsPrivate = new ArrayList<Attribute>();
	ArrayList<Attribute> serverSuppliedAttrsPublic = new ArrayList<Attribute>();

	try {

	    KLMUserSession usrSession = fillInKMIPUserSession(context);
            // Each group is mapped on its own and traced under the same method name.
            MappingAttrsAndNames commonStuff = new MappingAttrsAndNames().mapNamesAndAttrs(context, METHOD, commonTemplateNames, commonAttributes);
            MappingAttrsAndNames privateStuff = new MappingAttrsAndNames().mapNamesAndAttrs(context, METHOD, privateTemplateNames, privateAttributes);
            MappingAttrsAndNames publicStuff = new MappingAttrsAndNames().mapNamesAndAttrs(context, METHOD, publicTemplateNames, publicAttributes);
		
	    int length = -1;
	    String algorithm = null;
            debug.trace("kmipserver", CLASS_NAME, METHOD, "calling service");
            String[] rkkpResponse = service.rekeyKeyPair(existingPrivateKeyUUID, offset, commonStuff.getNames(), commonStuff.getAttrs(), privateStuff.getNames(), privateStuff.getAttrs(), publicStuff.getNames(), publicStuff.getAttrs(), serverSuppliedAttrsPrivate, serverSuppliedAttrsPublic, usrSession);

	    // Index 0 holds the new private key and index 1 the new public key, matching the order of
	    // the response constructor.
	    debug.trace("kmipserver", CLASS_NAME, METHOD, "returned new private UUID of " + rkkpResponse[0]);
	    debug.trace("kmipserver", CLASS_NAME, METHOD, "returned new public UUID of " + rkkpResponse[1]);
	    answer = new RekeyKeyPairResponse(rkkpResponse[0], rkkpResponse[1],
                AttributeUtilities.convertToKMIPAttributes(serverSuppliedAttrsPrivate,
		    true, getVersion(context)), AttributeUtilities.convertToKMIPAttributes(serverSuppliedAttrsPublic,
		    true, getVersion(context)));
	    return answer;

	} catch (Exception e) {

	    debug.trace("kmipserver", CLASS_NAME, METHOD, e);
	    handleException(e);
	    throw new KMIPException(256, "Managed object could not be rekeyed");
	}

    }

    @Override
    public DeriveKeyResponse deriveKey(int cryptoObjectType, String[] uniqueIdentifiers, int derivationMethod,
	    KMIPDerivationParameters derivationParameters, Name[] templates, KMIPAttribute[] attributes,
	    KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPPendingException, KMIPException {

	// The entry trace is written even for requests the restriction check then rejects.
	debug.entry("kmipserver", CLASS_NAME, "deriveKey");

        if (isDeleteModifyRestricted)
            throw new KMIPException(5, "Requested operation not supported on this System");

	rejectDisallowedTransactions(context, ext);
	rejectCriticalMessageExtension(context, ext);

	DeriveKeyResponse answer = null;
	ArrayList<Attribute> serverSuppliedAttrs = new ArrayList<Attribute>();

	try {

	    KLMUserSession usrSession = fillInKMIPUserSession(context);

	    Attribute[] tklmAttrs = AttributeUtilities.convertToVobjects(attributes, 
		    true, getVersion(context)).getTKLMAttrsArray();

	    com.ibm.tklm.common.vobjects.kmip.attributes.Name[] vNames = null;
	    if (templates != null && templates.length > 0) {
		vNames = AttributeUtilities.convertToVNames(templates);

	    }

	    String[] templateNameStrings = null;
	    if (templates != null && templates.length > 0) {
		templateNameStrings = new String[templates.length];
		for (int i = 0; i < templates.length; i++) {
		    templateNameStrings[i] = templates[i].getName();
		}
		debug.trace("kmipserver", CLASS_NAME, "deriveKey", "Got templates");
	    }

	    // Map the KMIP object type enumeration to the server's object type
	    ObjectType.ObjectTypes objectType = null;
	    // The KMIP object type enumeration is mapped here. Value 5 and anything outside 1 to 8
	    // fall to the default.
	    switch (cryptoObjectType) {
	    case 1:
		objectType = ObjectType.ObjectTypes.CERTIFICATE;
		break;
	    case 2:
		objectType = ObjectType.ObjectTypes.SYMMETRIC_KEY;
		break;
	    case 3:
		objectType = ObjectType.ObjectTypes.PUBLIC_KEY;
		break;
	    case 4:
		objectType = ObjectType.ObjectTypes.PRIVATE_KEY;
		break;
	    case 6:
		objectType = ObjectType.ObjectTypes.TEMPLATE;
		break;
	    case 7:
		objectType = ObjectType.ObjectTypes.SECRET_DATA;
		break;
	    case 8:
		objectType = ObjectType.ObjectTypes.OPAQUE_OBJECT;
		break;
	    default:
		debug.trace("kmipserver", CLASS_NAME, "deriveKey",
			"Error:Derive Key is not supported for the specified object type");
		// This exception is raised inside the try, so the catch below turns it into code 256
		// unless handleException throws first.
		throw new KMIPException(8, tpr.getString("CTGKM1507E"));
	    }

	    // Absent optional fields become null, and an absent iteration count becomes 0.
	    // derivationParameters itself must not be null; a null value ends in the generic 256
	    // failure.
	    byte[] derivationData = derivationParameters.getDerivationData() == null ? null
		    : derivationParameters.getDerivationData().getValue();

	    byte[] initializationVector = derivationParameters.getInitializationVector() == null ? null
		    : derivationParameters.getInitializationVector().getValue();

	    int iteration = derivationParameters.getIterationCount() == null ? 0 : derivationParameters
		    .getIterationCount().getValue();
	    byte[] salt = derivationParameters.getSalt() == null ? null : derivationParameters.getSalt().getValue();

	    CryptographicParameters cryptoParams = derivationParameters.getCryptographicParameters();

	    Parameters cryptoParam = getParameters(cryptoParams);

	    debug.trace("kmipserver", CLASS_NAME, "deriveKey", "calling service");
	    // Only the first identifier is used. A null or empty array ends in the generic 256
	    // failure.
	    String uuid = service.deriveKey(objectType, uniqueIdentifiers[0], derivationMethod, vNames, 
		    tklmAttrs, serverSuppliedAttrs, derivationData, initializationVector, iteration, salt, 
		    cryptoParam, usrSession);

	    debug.trace("kmipserver", CLASS_NAME, "deriveKey", "returned UUID = " + uuid);
	    // The response echoes the client's numeric object type rather than the mapped enum.
	    answer = new DeriveKeyResponse(cryptoObjectType, uuid, AttributeUtilities.convertToKMIPAttributes(
		    serverSuppliedAttrs, true, getVersion(context)));
	    return answer;

	} catch (Exception e) {

	    debug.trace("kmipserver", CLASS_NAME, "deriveKey", e);
	    handleException(e);
	    throw new KMIPException(256, "Managed object could not be derived from");
	}

    }

    
    @Override
    public RegisterResponse register(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
        rejectCriticalMessageExtension(context, ext);
        throw noOutstandingOperationException();
    }


    @Override
    public DeriveKeyResponse deriveKey(byte[] asynchCorrelationValue, KMIPSessionContext context,
	    KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
    	rejectCriticalMessageExtension(context, ext);
	throw noOutstandingOperationException();
    }

}
