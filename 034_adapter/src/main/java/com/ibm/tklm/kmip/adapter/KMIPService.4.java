package com.ibm.tklm.kmip.adapter;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.Fresh;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPv11Attribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingSpecification;
import com.ibm.tklm.kmip.baseobjects.KMIPv11KeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPv11KeyWrappingSpecification;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.util.KMIPCrypto;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Adapter between KMIP requests and the server API service. It converts attributes and names both
 * ways and turns service failures into KMIPException. The static fields are shared by every
 * instance.
 */
public class KMIPService implements KMIPv11ServiceInterface {

	private static String CLASS_NAME = KMIPService.class.getName();
	protected static KMSDebug debug = KMSDebug.getInstance();
	protected static boolean isDeleteModifyRestricted;
	private static PropertyResource tpr;
	private static KMIPCrypto crypto;

	protected static com.ibm.tklm.server.api.KMIPService service;

	private TreeSet<String> archived = new TreeSet<String>();


	/**
	 * Fetches the object and any encryption and MAC/signature keys with one user session. The keys
	 * must exist before any wrapping is attempted, and the wrapped result comes from crypto.wrap.
	 */
	protected KMIPManagedObject getWrapped(String uniqueIdentifier, KMIPKeyWrappingSpecification wrappingSpecification,
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		KMIPObject o = null;
		KLMUserSession usrSession = null;
		try {
			usrSession = fillInKMIPUserSession(context);
			o = service.get(uniqueIdentifier, usrSession);
			if (o == null) {
				throw new KMIPException(1, tpr
						.getString("CTGKM1511E"));
			}
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "get", e);
			handleException(e);
			throw new KMIPException(256, tpr
					.getString("CTGKM1520E"));
		}
		KMIPManagedObject objectToWrap = getKMIPRepresentation(o, uniqueIdentifier, null, context, ext);

		//fish needed parts out of wrappingSpecification
		Integer encodingOption = null;
		// Only a v1.1 specification carries an encoding option; for any other specification it
		// stays null in the wrapping data.
		if (wrappingSpecification instanceof KMIPv11KeyWrappingSpecification)
			encodingOption = ((KMIPv11KeyWrappingSpecification) wrappingSpecification).getEncodingOption();

		String encryptionUniqueIdentifier = wrappingSpecification.getEncryptionKeyUniqueIdentifier();
		String macSignUniqueIdentifier = wrappingSpecification.getMacSignKeyUniqueIdentifier();
		CryptographicParameters encryptionCryptoParams = wrappingSpecification.getEncryptionKeyCryptographicParameters();
		CryptographicParameters macSignCryptoParams = wrappingSpecification.getMacSignatureKeyCryptographicParameters();

		//fish out any needed parts of the encryption object
		KMIPObject encryptionLKey = null;
		if (encryptionUniqueIdentifier != null) {
			try {
				encryptionLKey = service.get(encryptionUniqueIdentifier, usrSession);
			} catch (KLMException e) {
				debug.trace("kmipserver", CLASS_NAME, "get", e);
				handleException(e);
				throw new KMIPException(256, tpr
						.getString("CTGKM1520E"));
			}

			if (encryptionLKey == null) {
				throw new KMIPException(1,
						MessageFormat.format("Encryption Key not found (Unique Identifier: {0})",
								encryptionUniqueIdentifier));
			}
			// The parameters returned here replace the requested ones, so the wrapping data below
			// carries the checked values rather than the client's.
			encryptionCryptoParams = AdapterUtilities.checkCryptoParameters(context, encryptionCryptoParams,
					encryptionLKey.getParameters());
		}

		//fish out any needed parts of the mac/sign object
		KMIPObject macSignLKey = null;
		if (macSignUniqueIdentifier != null) {
			try {
				macSignLKey = service.get(macSignUniqueIdentifier, usrSession);
			} catch (KLMException e) {
				debug.trace("kmipserver", CLASS_NAME, "get", e);
				handleException(e);
				throw new KMIPException(256, tpr
						.getString("CTGKM1520E"));
			}

			if (macSignLKey == null) {
				throw new KMIPException(1,
						MessageFormat.format("MAC/signature Key not found (Unique Identifier: {0})",
								macSignUniqueIdentifier));
			}
			macSignCryptoParams = AdapterUtilities.checkCryptoParameters(context, macSignCryptoParams,
					macSignLKey.getParameters());

		}

		//build up the key wrapping data
		KMIPKeyWrappingData keyWrappingData = new KMIPv11KeyWrappingData(wrappingSpecification.getWrappingMethod(),
				encryptionUniqueIdentifier, encryptionCryptoParams, macSignUniqueIdentifier, macSignCryptoParams, null,
				null, encodingOption);

		//collect attributes to wrap (if any)
		KMIPAttribute[] attributes = null;
		String[] attributeNames = wrappingSpecification.getAttributeNames();
		if (attributeNames != null) {
			ArrayList<KMIPAttribute> a = new ArrayList<KMIPAttribute>();
			ArrayList<String> attrNames = new ArrayList<String>();
			for (int i = 0; i < attributeNames.length; i++) {
				attrNames.add(attributeNames[i]);
			}
			try {
				ArrayList<KMIPAttribute> attr = AttributeUtilities.convertToKMIPAttributes(service.getAttributes(
						uniqueIdentifier, attrNames, usrSession), true, getVersion(context));
				if (attr != null && attr.size() > 0)
					a.addAll(attr);
				// When none of the requested attributes come back, attributes stays null, not an
				// empty array, and crypto.wrap gets null.
				if (a.size() > 0) {
					attributes = new KMIPAttribute[a.size()];
					for (int i = 0; i < a.size(); i++)
						attributes[i] = a.get(i);
				}
			} catch (KLMException e) {
				debug.trace("kmipserver", CLASS_NAME, "getAttributes", e);
				handleException(e);
				throw new KMIPException(256, tpr
						.getString("CTGKM1520E"));
			}
		}
		// These look up the same identifiers again through the wrapping data. They return null
		// when no identifier was given, so wrap may get a null encryption or MAC/signature key.
		KMIPKey encryptionKey = getEncryptionKey(keyWrappingData, context, ext);
		KMIPKey macSignatureKey = getMACSignatureKey(keyWrappingData, context, ext);
		try {

			KMIPManagedObject wrappedObject = crypto.wrap(objectToWrap, encryptionKey, macSignatureKey,
					keyWrappingData, attributes);
			return wrappedObject;
		} catch (Exception e) {
			// A KMIPException from the wrap keeps its own code; any other failure becomes code 10
			// with the original as cause.
			if (e instanceof KMIPException) {
				throw (KMIPException) e;
			}
			e.printStackTrace();
			throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns null when the wrapping data names no encryption key. Otherwise the identifier must
	 * resolve to a KLMKey, or a KMIPException is thrown.
	 */
	protected KMIPKey getEncryptionKey(KMIPKeyWrappingData keyWrappingData, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {

		String encKeyUUID = keyWrappingData.getEncryptionKeyUniqueIdentifier();
		if (encKeyUUID == null) {
			return null;
		}

		KMIPObject encObj = null;
		try {
			encObj = service.get(encKeyUUID, fillInKMIPUserSession(context));
		} catch (KLMException e) {
			throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
		}

		if (encObj != null) {
			if (encObj != null && encObj instanceof KLMKey) {
				return (KMIPKey) getKMIPRepresentation(encObj, encKeyUUID, null, context, ext);
			} else {
				throw new KMIPException(1,
						"Encryption Key Unique Identifier is not the Unique Identifier of a Key");
			}
		} else {
			throw new KMIPException(1, "No Key found with the Encryption Key Unique Identifier");
		}
	}

	/**
	 * Resolves the key that reverses a wrap made with the encryption key named in the wrapping
	 * data.
	 */
	protected KMIPKey getDecryptionKey(KMIPKeyWrappingData keyWrappingData, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		KMIPKey encKey = getEncryptionKey(keyWrappingData, context, ext);
		KMIPKey decKey = encKey;
		int objType = decKey.getObjectType();

		switch (objType) {
		// For type 2 the encryption key also serves as the decryption key and is returned
		// unchanged.
		case 2:
			break;
		case 3:
		case 4:
			//follow the Link attribute of the encryption key to the key that decrypts
			ArrayList<String> linkAttr = new ArrayList<String>();
			linkAttr.add("Link");
			GetAttributesResponse resp = getAttributes(decKey.getUniqueIdentifier(), linkAttr, context, ext);
			ArrayList<KMIPAttribute> attrs = resp.getAttributes();
			Iterator<KMIPAttribute> iter = attrs.iterator();
			decKey = null;
			while (iter.hasNext()) {
				KMIPAttribute attr = iter.next();
				com.ibm.tklm.kmip.attributes.Link link = (com.ibm.tklm.kmip.attributes.Link) attr.getValue();
				String decUuid = link.getLinkedObjectIdentifier();
				// For type 4 only links of type 258 count, for type 3 only links of type 259; all
				// other links are skipped. The first matching link decides: if its target is
				// missing or is not a key, the method throws at once instead of trying later
				// links.
				if ((objType == 4) ? (link.getLinkType().intValue() != 258)
						: (link.getLinkType().intValue() != 259))
					continue;

				KMIPObject temp = null;
				try {
					temp = service.get(decUuid, fillInKMIPUserSession(context));
				} catch (KLMException e) {
					throw new KMIPException(10, "Error unwrapping object: " + e.getMessage(), e);
				}

				if (temp != null) {
					if (temp != null && temp instanceof KLMKey) {
						decKey = (KMIPKey) getKMIPRepresentation(temp, decUuid, null, context, ext);
						break;
					} else {
						throw new KMIPException(1,
								"Decryption Key Unique Identifier is not the Unique Identifier of a Key");
					}
				} else {
					throw new KMIPException(1, "No Key found with the Decryption Key Unique Identifier");
				}
			}
			if (decKey == null) {
				throw new KMIPException(1,
						"No Decryption Key found to go with the Encryption Key Unique Identifier");
			}
			break;

		// Any other object type of the encryption key ends the unwrap with code 10.
		default:
			throw new KMIPException(10,
					"Error unwrapping object: don't know how to unwrap with OBJECT_TYPE " + decKey.getObjectType());
		}
		return decKey;
	}

	/**
	 * Same contract as getEncryptionKey, but for the MAC/signature key identifier.
	 */
	protected KMIPKey getMACSignatureKey(KMIPKeyWrappingData keyWrappingData, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		String signKeyUUID = keyWrappingData.getMacSignatureKeyUniqueIdentifier();
		if (signKeyUUID == null)
			return null;

		KMIPObject signObj = null;
		try {
			signObj = service.get(signKeyUUID, fillInKMIPUserSession(context));
		} catch (KLMException e) {
			throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
		}

		if (signObj != null) {
			if (signObj != null && signObj instanceof KLMKey) {
				return (KMIPKey) getKMIPRepresentation(signObj, signKeyUUID, null, context, ext);
			} else {
				throw new KMIPException(1,
						"MAC/Signature Key Unique Identifier is not the Unique Identifier of a Key");
			}
		} else {
			throw new KMIPException(10,
					"No Key found with the MAC/Signature Key Unique Identifier");
		}
	}

	/**
	 * Membership is kept per instance in archived; another instance has its own set.
	 */
	protected boolean isArchived(String uniqueIdentifier) {
		return archived.contains(uniqueIdentifier);
	}

	@Override
	public String[] locate(Integer maxItems, Integer storageStatusMask, KMIPAttribute[] attributes,
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		final String METHOD = "locate";
		String[] response = null;
		rejectCriticalMessageExtension(context, ext);

		try {
			// Unlike the group-member overload, this one never adds Fresh and does not short-cut a
			// maxItems of zero.
			AttributeUtilities.TKLMVObjsArray tklmattr = AttributeUtilities.convertToVobjects(attributes, false, true, getVersion(context));
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			response = service.locate(maxItems, storageStatusMask, tklmattr.getTKLMAttrsArray(), usrSession);
			return response;
		} catch (Exception ke) {
			debug.trace("kmipserver", CLASS_NAME, METHOD, ke);
			handleException(ke);
			throw new KMIPException(256, tpr
					.getString("CTGKM1520E"));
		}
	}

	@Override
	public String[] locate(Integer maxItems, Integer storageStatusMask, Integer objectGroupMember,
			KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		return locateSynchronous(maxItems, storageStatusMask, objectGroupMember, attributes, context, ext);
	}

	protected String[] locateSynchronous(Integer maxItems, Integer storageStatusMask, Integer objectGroupMember,
			KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {

		final String METHOD = "locate maxItems,storageStatusMask,objectGroupMember,attributes,KMIPSessionContext,KMIPMessageExtension";

		debug.entry("kmipserver", CLASS_NAME, METHOD);
		String[] response = null;
		rejectCriticalMessageExtension(context, ext);
		// A maxItems of zero returns null without querying the service; null maxItems means no
		// limit is passed on.
		if (maxItems != null && maxItems == 0) {
			return null;
		}
		try {
			// A group member value of 1 narrows the search to fresh objects. The caller's array is
			// copied, not changed: 3 attributes give a new array of 4 with Fresh at index 3, and a
			// null or empty array gives a single Fresh entry.
			if (objectGroupMember != null && objectGroupMember == 1) {
				int oldAttrCount = 0;
				KMIPAttribute[] newAttrs = null;
				if (attributes != null && attributes.length > 0)
					oldAttrCount = attributes.length;
				int newAttrCount = oldAttrCount + 1;//increase by 1 for the fresh attribute
				newAttrs = new KMIPAttribute[newAttrCount];

				if (attributes != null && attributes.length > 0)
					System.arraycopy(attributes, 0, newAttrs, 0, oldAttrCount);

				newAttrs[oldAttrCount] = new KMIPv11Attribute("Fresh", null, new Fresh(true));
				attributes = newAttrs; //reassigning the original attributes array to the new array after copying the original content.
			}
			AttributeUtilities.TKLMVObjsArray tklmattr = AttributeUtilities.convertToVobjects(attributes, false, true, getVersion(context));
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			response = service.locate(maxItems, storageStatusMask, tklmattr.getTKLMAttrsArray(), usrSession);
			return response;
		} catch (Exception ke) {
			debug.trace("kmipserver", CLASS_NAME, METHOD, ke);
			handleException(ke);
			throw new KMIPException(256, tpr
					.getString("CTGKM1520E"));
		}
	}

	protected void rejectDisallowedTransactions(KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		// A read-only system refuses every request that goes through this check with code 5;
		// context and ext are not consulted.
		if (PropertyChecker.isSystemReadOnly()) {
			throw new KMIPException(5, tpr
					.getString("CTGKM2935E"));
		}
	}

	/**
	 * No asynchronous locate is ever left pending by this class, so any correlation value is
	 * answered with no outstanding operation once extensions are checked.
	 */
	@Override
	public String[] locate(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public String recover(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
		rejectCriticalMessageExtension(context, ext);
		// Recover is refused with code 5 whatever the identifier.
		throw new KMIPException(5, tpr
				.getString("CTGKM1515E"));
	}

	@Override
	public String recover(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
		// Always refused with code 5; critical message extensions are not checked on this
		// overload.
		throw new KMIPException(5, tpr
				.getString("CTGKM1515E"));
	}

	//archive is not supported, so we just throw back "not supported"
	@Override
	public String archive(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
		rejectCriticalMessageExtension(context, ext);
		throw new KMIPException(5, tpr
				.getString("CTGKM1515E"));
	}

	@Override
	public String archive(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw new KMIPException(5, tpr
				.getString("CTGKM1515E"));
	}

	@Override
	public int cancel(byte[] asynchronousCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public CertifyResponse certify(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public CertifyResponse certify(String publicKeyUniqueID, int certificateRequestType, byte[] certificateRequest,
			Name[] templates, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		final String METHOD = "certify";
		// This restriction is checked first, before tracing and before the read-only and extension
		// checks, so a restricted system refuses every certify request.
		if (isDeleteModifyRestricted) {
			throw new KMIPException(5, "Requested operation not supported on this System");
		}
		if (attributes != null) {
			for (int i = 0; i < attributes.length; i++) {
				debug.trace("kmipserver", CLASS_NAME, "certify:attributes", attributes[i].getName() + "attributes value="
						+ attributes[i].getValue().toString());
			}
		}

		if (templates != null) {
			for (int i = 0; i < templates.length; i++) {
				debug.trace("kmipserver", CLASS_NAME, "certify:Templates", templates[i].getName());
			}
		}

		rejectDisallowedTransactions(context, ext);
		rejectCriticalMessageExtension(context, ext);
		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			com.ibm.tklm.common.vobjects.kmip.attributes.Name[] vNames = null;
			if (templates != null && templates.length > 0) {
				vNames = AttributeUtilities.convertToVNames(templates);
			}

			Attribute[] tklmAttrs = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context))
					.getTKLMAttrsArray();

			ArrayList<Attribute> serverSuppliedAttrs = new ArrayList<Attribute>();
			// The service adds any attributes it sets itself to serverSuppliedAttrs, and the
			// response reports them.
			KMIPObject kobject = service.certify(publicKeyUniqueID, certificateRequestType, vNames, tklmAttrs,
					certificateRequest, serverSuppliedAttrs, usrSession);

			CertifyResponse certRes = new CertifyResponse(kobject.getUUID(), AttributeUtilities.convertToKMIPAttributes(
					serverSuppliedAttrs, true, getVersion(context)));
			return certRes;

		} catch (KLMException ke) {
			debug.trace("kmipserver", CLASS_NAME, METHOD, ke);
			handleException(ke);
			// Unlike most operations here, the service's own message goes back to the client with
			// code 256.
			throw new KMIPException(256, ke.getMessage());
		}
	}

	@Override
	public CreateResponse create(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public CreateResponse create(int cryptoObjectType, Name[] templates, KMIPAttribute[] attributes,
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPPendingException, KMIPException {
		final String METHOD = "create";
		CreateResponse response = null;

		rejectDisallowedTransactions(context, ext);
		rejectCriticalMessageExtension(context, ext);
		KMIPAttribute[] updateAttributes = null;
		KMIPAttribute nameAttrTobeAdded = getNameAttibutetobeAdded(attributes);
		// A name chosen by getNameAttibutetobeAdded is appended after the client's attributes, so
		// the originals keep their positions.
		if (nameAttrTobeAdded != null) {
			if (attributes != null) {
				updateAttributes = new KMIPAttribute[attributes.length + 1];
				for (int i = 0; i < attributes.length; i++) {
					updateAttributes[i] = attributes[i];
				}
				updateAttributes[attributes.length] = nameAttrTobeAdded;

			}
		} else {

			updateAttributes = attributes;
		}
		AttributeUtilities.TKLMVObjsArray tklmattr = AttributeUtilities.convertToVobjects(updateAttributes, true, getVersion(context));

		com.ibm.tklm.common.vobjects.kmip.attributes.Name[] vNames = null;

		if (templates != null && templates.length > 0) {
			vNames = AttributeUtilities.convertToVNames(templates);
		}
		KLMUserSession userSession = fillInKMIPUserSession(context);
		ObjectType.ObjectTypes ot = AdapterUtilities.getTKLMObjectType(cryptoObjectType);
		String otstring = ot.name();
		// Only object types 2 and 7 are created; any other type is refused here. The object type
		// lookup above runs before this check.
		if (cryptoObjectType != 2 && cryptoObjectType != 7) {
			throw noOutstandingOperationException();
		}
		try {

			ArrayList<Attribute> serverSuppliedAttrs = new ArrayList<Attribute>();

			Object o;
			// Type 2 goes to create and type 7 to createSecret; both fill serverSuppliedAttrs,
			// which is returned to the client with the new identifier.
			if (cryptoObjectType == 2) {
				o = service
						.create(vNames, tklmattr.getTKLMAttrsArray(), serverSuppliedAttrs, userSession);
			} else {
				o = service.createSecret(vNames, tklmattr.getTKLMAttrsArray(), serverSuppliedAttrs, userSession);
			}

			debug.trace("kmipserver", CLASS_NAME, METHOD, "objectype string=" + otstring);
			response = new CreateResponse(cryptoObjectType, ((KMIPObject) o).getUUID(), AttributeUtilities
					.convertToKMIPAttributes(serverSuppliedAttrs, true, getVersion(context)));
			return response;
		} catch (KLMException ke) {
			debug.trace("kmipserver", CLASS_NAME, METHOD, ke);
			// A service message that contains "Exception" is replaced with the generic CTGKM1520E
			// text, and handleException is not called; any other message is passed to the client
			// as is.
			if (ke.getMessage().contains("Exception")) {
				throw new KMIPException(256, tpr
						.getString("CTGKM1520E"));
			} else {
				handleException(ke);
				throw new KMIPException(256, ke.getMessage());
			}
		} catch (Exception e) {
			if (e.getMessage().contains("Exception")) {
				throw new KMIPException(256, tpr
						.getString("CTGKM1520E"));
			} else {
				// Exceptions other than KLMException are rethrown unchanged unless their message
				// contains "Exception".
				throw e;
			}
		}
	}

	@Override
	public CreateKeyPairResponse createKeyPair(byte[] asyncCorrelationValue, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	
}
