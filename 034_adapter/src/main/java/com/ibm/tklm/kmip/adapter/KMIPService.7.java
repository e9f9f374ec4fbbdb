package com.ibm.tklm.kmip.adapter;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.PKCS12Object;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.PKCS12FriendlyName;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyValue;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.managedobjects.KMIPCertificate;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.util.KMIPCrypto;
import com.ibm.tklm.kmip.util.Utilities;
import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

public class KMIPService implements KMIPv11ServiceInterface {
	
	private static String  CLASS_NAME = KMIPService.class.getName();

	// handy reference to our debug class instance:
	protected static KMSDebug debug = KMSDebug.getInstance();

	protected static boolean isDeleteModifyRestricted;

	// The Common Globalization Support
	private static PropertyResource tpr;

	// Crypto class;
	private static KMIPCrypto crypto;

	// Actual KMS service.
	protected static com.ibm.tklm.server.api.KMIPService service;

	/**
	 * Returns a Name attribute for the caller to add, or null when attributes is null or already
	 * holds a "Name" (exact, case-sensitive match).
	 */
	private KMIPAttribute getNameAttibutetobeAdded(KMIPAttribute[] attributes) throws KMIPException {
		/*
		 * If the user does not supply the Name attribute for the Managed Object,
		 * then the KMIP Server SHALL provide it. The name added here is a
		 * random UUID with name type 1.
		 */

		if (attributes != null) {
			boolean isNamePresent = false;

			for (int i = 0; i < attributes.length; i++) {
				KMIPAttribute attr = attributes[i];
				String attrName = attr.getName();
				if ("Name".equals(attrName)) {
					isNamePresent = true;
					break;
				}
			}
			// If name is not present, then add a name to it.
			if (!isNamePresent) {
				KMIPAttribute nameAttr = new KMIPAttribute("Name", null,
							new Name(UUID.randomUUID().toString(), Integer.valueOf(1)));
				return nameAttr;
			}
		}
		return null;
	}

	/**
	 * Registers the certificates from a PKCS#12 blob and then its private key. The blob is decoded
	 * with the password from the Secret Data named by exactly one PKCS#12 password Link, and the
	 * private key's register response is returned.
	 */
	private RegisterResponse registerPKCS12(KMIPKeyValue keyValue,
			Attribute alias, Attribute link, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException, KLMException, CertificateEncodingException {

		String methodName = "registerPKCS12";
		debug.entry("kmipserver",CLASS_NAME, methodName);
		KMIPObject passkey = null;
		KMIPManagedObject mo = null;

		KLMUserSession usrSession = fillInKMIPUserSession(context);

		// The encoded PKCS#12 bytes.
		KMIPDataTypeObject rawKey = keyValue.getkeyMaterial();

		// 7. There SHALL be a Password Link Attribute in the PKCS#12 object.
		if (link == null)
			throw new KMIPException(7, "Missing Password Link");

		/*
		 * 2. The managed object Password (Secret Data) MUST have a Link
		 * attribute with Link Type = PasswordLink.
		 * 
		 * 4. The PKCS#12 object and the Password (Secret Data) managed object
		 * MUST both exist, otherwise the operation fails.
		 */

		// Cast the link attribute to Link object.
		Link lnk = (Link) link;
		Iterator<IndexedAttributeValue> iter = lnk.getIterator();
		while (iter.hasNext()) {
			IndexedAttributeValue indexValue = iter.next();
			// Check if it is a password link.
			if (((Link.LinkValue) indexValue.getAVI()).getLinkType() == LinkType.PKCS_12PASSWORD) {
				// A non-null passkey means an earlier password link was already resolved, so a
				// second one is rejected.
				if (passkey != null)
					// 20. There SHALL only be a single Password Link Attribute
					// in the PKCS#12
					// object. If there are multiple instances, the operation
					// fails.
					throw new KMIPException(7, "Multiple PKCS#12 Password Links");

				// Link attribute type.
				try {
					// A lookup failure is reported as error 7 rather than passing on the
					// KLMException.
					passkey = service.get(((Link.LinkValue) indexValue.getAVI()).getUuidString(), usrSession);

				} catch (KLMException e) {
					debug.trace("kmipserver", CLASS_NAME, methodName, e);
					throw new KMIPException(7, "Object not exists");
				}

			}
		}
		if (passkey == null)
			throw new KMIPException(7, "Object not exists");

		// The password object must have an activation value before it can be used.
		if (passkey.getActivation() == null) {
			throw new KMIPException(12, "Kmip Error");
		}
		// 8. The passkey (password) MUST be of type SecretData
		if (!(passkey instanceof SecretData) || ((SecretData) passkey).getType() != SecretData.Type.PASSWORD.ordinal())
			throw new KMIPException(7, "Secret Data is not password");

		// Get the byte Array and convert into string.
		SecretData sc = (SecretData) passkey;
		// Decodes the password bytes with the platform default charset.
		String password = new String(sc.getKeyPasswordAsBytes());

		byte[] Bytes = null;

		// Bytes stays null when the key material is not an octet string.
		if (rawKey instanceof KMIPDataOctetString)
			Bytes = ((KMIPDataOctetString) rawKey).getValue();

		String alias1 = null;
		if (alias != null)
			alias1 = ((PKCS12FriendlyName) alias).getName();

		PKCS12Object pkcs12 = crypto.pkcs12Decode(Bytes, alias1, password);
		// Get the List . Iterate thru the list and create certificates.
		Certificate[] certificate = pkcs12.getCertificateList();
		int len = certificate.length;
		String uuid = null;

		KMIPAttribute[] attr = null;
		ArrayList<String> uuidS = new ArrayList<String>();
		RegisterResponse res = null;
		try {
			// Certificates are registered from the last array entry down to index 0. Each one
			// after the first carries a PKCS#12 certificate Link to the one registered just before
			// it, building a chain.
			while (len > 0) {
				attr = null;
				len--;
				Certificate cert1 = certificate[len];
				// Certificates x509 etc.
				String type = cert1.getType();
				// Strips '.' and '#' so the certificate type can name a KeyFormat constant, e.g.
				// "X.509" becomes "X509". The result must match a constant name exactly or valueOf
				// throws.
				type = type.replaceAll("[.#]", "");
				KMIPCertificate cert = new KMIPCertificate(KeyFormat.valueOf(type).ordinal(), cert1.getEncoded());
				// Set LinkAttribute.
				if (uuid != null) {
					attr = new KMIPAttribute[1];
					attr[0] = new KMIPAttribute("Link", null,
							new com.ibm.tklm.kmip.attributes.Link(LinkType.PKCS_12CERTIFICATE.ordinal(), uuid));
				}
				// get the Object and call the register interface.
				mo = cert;
				res = register(ObjectType.ObjectTypes.CERTIFICATE.ordinal(), null, attr, mo, context, ext);
				// When register returns null, uuid keeps its previous value, so the next
				// certificate links to the last one actually stored.
				if (res != null) {
					uuid = res.getUniqueIdentifier();
					uuidS.add(uuid);
				}

			}
		} catch (KMIPException e) {
			// Every certificate stored so far is destroyed before rethrowing, so a failed register
			// leaves no partial chain.
			debug.trace("kmipserver", CLASS_NAME, methodName, e);
			// Delete the parent Certificates.
			clearPKCS12Data(uuidS, usrSession);
			throw e;
		}
		// Private key registration.
		Key key = pkcs12.getPrivateKey();
		KMIPKey kmipKey = null;
		if (key instanceof RSAPrivateKey) {
			RSAPrivateKey pk = (RSAPrivateKey) key;
			String format = pk.getFormat();
			// Same name normalization as for certificates, e.g. "PKCS#8" becomes "PKCS8".
			format = format.replaceAll("[.#]", "");
			kmipKey = new KMIPKey(4, new KMIPKeyBlock(KeyFormat.valueOf(format).ordinal(), pk.getEncoded(), Utilities
					.getCryptographicAlgorithm(pk.getAlgorithm()), Integer.valueOf(pk.getModulus().bitLength()) ,new KMIPAttribute[0] ));
		}

		mo = kmipKey;
		// attributes must be non-null here. The copy is one slot longer, and cursor is the index
		// of that extra slot, where the Link is placed.
		int length = attributes.length;
		int cursor = length; 
		length++;
		// Link Attribute should be added for the decrypted data.
		KMIPAttribute[] updatedTklmAttrs = new KMIPAttribute[length];
		System.arraycopy(attributes, 0, updatedTklmAttrs, 0, attributes.length);
		// The private key links to uuid, which is the last certificate registered, i.e.
		// certificate[0].
		updatedTklmAttrs[cursor++] = new KMIPAttribute("Link", null,
				new com.ibm.tklm.kmip.attributes.Link(LinkType.PKCS_12CERTIFICATE.getPseudoOrdinal(), uuid));
		try {
			res = register(ObjectType.ObjectTypes.PRIVATE_KEY.ordinal(), null, updatedTklmAttrs, mo, context, ext);
		} catch (KMIPException e) {
			debug.trace("kmipserver", CLASS_NAME, methodName, e);
			// Delete the parent Certificates.
			clearPKCS12Data(uuidS, usrSession);
			throw e;
		}

		debug.exit("kmipserver", CLASS_NAME, methodName);
		return res;
	}

	/**
	 * Destroys the objects in registration order. If one destroy throws, the remaining ones are
	 * skipped and the KLMException is thrown instead of the caller's KMIPException.
	 */
	private void clearPKCS12Data(ArrayList<String> uuidS, KLMUserSession userSession) throws KLMException {
		int i = 0;
		while (i < uuidS.size()) {
			service.destroy(uuidS.get(i), userSession);
			i++;
		}
	}

	// Check if the Attribute is in the Attribute list, the return the index
	// else return -1;
	private int isInAttributeList(String attributeName, ArrayList<Attribute> attrList) {

		// A null list is treated as empty. Otherwise the index of the first attribute with that
		// name is returned.
		if (attrList == null)
			return -1;

		for (int i = 0; i < attrList.size(); i++) {
			if (attrList.get(i).getAttributeName().equals(attributeName))
				return i;
		}
		return -1;
	}

	/**
	 * Unwraps co with the keys named in keyWrappingData. Missing cryptographic parameters are
	 * filled in from the stored keys, which modifies keyWrappingData in place.
	 */
	protected KMIPManagedObject getUnwrapped(KMIPManagedObject co, KMIPKeyWrappingData keyWrappingData, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {

		KMIPKey decryptionKey = getDecryptionKey(keyWrappingData, context, ext);
		KMIPKey macSignatureKey = getMACSignatureKey(keyWrappingData, context, ext);

		/*
		 * When the key wrapping data gives only the unique id of a wrapping key
		 * and no cryptographic parameters, look up the stored key and take the
		 * cryptographic parameters from it before invoking the KMIPCrypto API.
		 */
		if (keyWrappingData.getEncryptionKeyUniqueIdentifier() != null &&
			keyWrappingData.getEncryptionKeyCryptographicParameters() == null) {
			// Runs only when a wrapping key id is given without parameters. Parameters supplied by
			// the caller are never overwritten.
			try {
				KMIPObject encObj =
						service.get(decryptionKey.getUniqueIdentifier(), fillInKMIPUserSession(context));
				keyWrappingData.setEncryptionKeyCryptographicParameters(getCryptographicParameters(encObj.getParameters()));
			} catch (KLMException e) {
				throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
			}
		}
		
		if (keyWrappingData.getMacSignatureKeyUniqueIdentifier() != null &&
			keyWrappingData.getMacSignatureKeyCryptographicParameters() == null) {
			try {
				KMIPObject macObj =
						service.get(macSignatureKey.getUniqueIdentifier(), fillInKMIPUserSession(context));
				keyWrappingData.setMacSignatureKeyCryptographicParameters(getCryptographicParameters(macObj.getParameters()));
			} catch (KLMException e) {
				throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
			}
		}
		
		try {
			KMIPManagedObject unwrapped = crypto.unwrap(co, decryptionKey, macSignatureKey, keyWrappingData);

			return unwrapped;
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "getUnwrapped", e);
			// KMIPExceptions pass through unchanged. Any other failure becomes error 10 with a
			// generic message.
			if (e instanceof KMIPException)
				throw (KMIPException) e;
			else
				throw new KMIPException(10,
						tpr.getString("CTGKM1506E"));
		}
	}

	/**
	 * There are never outstanding async operations, so this always throws.
	 */
	@Override
	public String revoke(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);

		// Async correlation value is not relevant to synchronous servers
		throw noOutstandingOperationException();
	}

	@Override
	public String revoke(String uniqueIdentifier, int revocationReason, String revocationMessage,
		Long compromiseOccurenceTime, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		
		// Revocation is refused when deletes and modifications are restricted.
		if (isDeleteModifyRestricted) {
			throw new KMIPException(5,
				"Requested operation not supported on this System");
		}

		rejectDisallowedTransactions(context, ext);
		
		rejectCriticalMessageExtension(context, ext);
		
		Date compromiseOccDate = null;
		// The time is taken as milliseconds since the epoch.
		if (compromiseOccurenceTime != null)
			compromiseOccDate = new Date(compromiseOccurenceTime);

		try{
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			service.revoke(uniqueIdentifier, revocationReason, revocationMessage, compromiseOccDate, usrSession);
			return uniqueIdentifier;
			
		} catch (Exception ex) {
			debug.trace("kmipserver", CLASS_NAME, "register", ex);
			handleException(ex);
		}
		
		// Reached only when handleException returns without throwing.
		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	@Override
	public int validate(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);

		// Async correlation value is not relevant to synchronous servers
		throw noOutstandingOperationException();
	}

	/**
	 * Validation is not supported; every call ends in error 5.
	 */
	@Override
	public int validate(ArrayList<KMIPCertificate> certificateChain, ArrayList<String> uniqueIdentifiers,
		Long validityDate, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);

		// Not supported.
		throw new KMIPException(5, tpr.getString("CTGKM1515E"));
	}

	@Override
	public GetAttributesResponse getAttributes(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);

		// Async correlation value is not relevant to synchronous servers
		throw noOutstandingOperationException();
	}

}
