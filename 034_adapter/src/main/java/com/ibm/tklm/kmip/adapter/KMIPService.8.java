package com.ibm.tklm.kmip.adapter;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.CertificateIdentifier;
import com.ibm.tklm.kmip.attributes.CertificateIssuer;
import com.ibm.tklm.kmip.attributes.CertificateSubject;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import java.util.ArrayList;

/**
 * Adapts KMIP attribute operations to the server-side KMIP service. It shapes attribute names and
 * values to the protocol version recorded in the session context.
 */
public class KMIPService implements KMIPv11ServiceInterface {
	private static String CLASS_NAME = KMIPService.class.getName();

	protected static com.ibm.tklm.server.api.KMIPService service;

	protected static KMSDebug debug = KMSDebug.getInstance();
	/**
	 * When set, deleteAttribute refuses every request before any other check.
	 */
	protected static boolean isDeleteModifyRestricted;
	private static PropertyResource tpr;

	@Override
	public GetAttributesResponse getAttributes(String uniqueIdentifier, ArrayList<String> names, KMIPSessionContext session, KMIPMessageExtension ext) throws KMIPException {
		// Rejected before the try block, so this KMIPException reaches the caller unchanged
		// instead of passing through handleException.
		rejectCriticalMessageExtension(session, ext);

		try {
			KLMUserSession usrSession = fillInKMIPUserSession(session);
			/*
			 * Record which old_* and current certificate attribute names
			 * were requested, passing every name through.
			 */
			ArrayList<String> patchNames = null;
			boolean foundOldCID = false;
			boolean foundOldCIS = false;
			boolean foundOldCSub = false;
			boolean foundNewCID = false;
			boolean foundNewCIS = false;
			boolean foundNewCSub = false;
			
			// A null names list means all attributes. patchNames then stays null and is passed as
			// null to the service. Every requested name is forwarded, including duplicates and
			// unknown names. The flags only record which certificate names appeared.
			if (names != null) {
				patchNames = new ArrayList<String>(names.size());
				for (String attrName : names) {
					if (Attribute.Types.OLD_CERTIFICATE_IDENTIFIER.getName().equals(attrName)) {
						patchNames.add(Attribute.Types.OLD_CERTIFICATE_IDENTIFIER.getName());
						foundOldCID = true;
					} else if (Attribute.Types.OLD_CERTIFICATE_ISSUER.getName().equals(attrName)) {
						patchNames.add(Attribute.Types.OLD_CERTIFICATE_ISSUER.getName());
						foundOldCIS = true;
					} else if (Attribute.Types.OLD_CERTIFICATE_SUBJECT.getName().equals(attrName)) {
						patchNames.add(Attribute.Types.OLD_CERTIFICATE_SUBJECT.getName());
						foundOldCSub = true;
					} else if (Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName().equals(attrName)) {
						patchNames.add(attrName);
						foundNewCID = true;
					} else if (Attribute.Types.CERTIFICATE_ISSUER.getName().equals(attrName)) {
						patchNames.add(attrName);
						foundNewCIS = true;
					} else if (Attribute.Types.CERTIFICATE_SUBJECT.getName().equals(attrName)) {
						patchNames.add(attrName);
						foundNewCSub = true;
					} else {
						patchNames.add(attrName);
					}
				}
			}
			ArrayList<Attribute> attrs = service.getAttributes(uniqueIdentifier, patchNames, usrSession);
			CertificateIdentifier certid = null;
			CertificateIssuer certis = null;
			CertificateSubject certsu = null;
			Digest.DigestValue digest = null;
			// This loop reads the unfiltered list, so certificate identifier, issuer, subject and
			// digest values are captured even when the version filter below drops those
			// attributes.
			for (Attribute attribute : attrs) {
				String entry = attribute.getAttributeName();
				if (entry.equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName())) {
					X509CertificateIdentifier.X509CertificateIdentifierValue id = 
						(X509CertificateIdentifier.X509CertificateIdentifierValue) attribute.getValue();
					certid = new CertificateIdentifier(id.getIssuer(), id.getSerialNumber());
				} else if (entry.equals(Attribute.Types.CERTIFICATE_ISSUER.getName())) {
					Issuer.IssuerValue value = (Issuer.IssuerValue) attribute.getValue();
					ArrayList<String> anArrayList = value.getIssuerANs();
					String[] ansArray = null;
					// A null alternative-name list becomes a null array, not an empty one.
					if (anArrayList != null) {
						ansArray = new String[anArrayList.size()];
						ansArray = anArrayList.toArray(ansArray);
					}
					certis = new CertificateIssuer(value.getIssuer(), value.getSerialNumber(), ansArray);
				} else if (entry.equals(Attribute.Types.CERTIFICATE_SUBJECT.getName())) {
					Subject.SubjectValue value = 
						(Subject.SubjectValue) attribute.getValue();
					ArrayList<String> anArrayList = value.getSubjectANs();
					String[] ansArray = null;
					if (anArrayList != null) {
						ansArray = new String[anArrayList.size()];
						ansArray = anArrayList.toArray(ansArray);
					}
					certsu = new CertificateSubject(value.getSubjectDN(), ansArray);
				} else if (entry.equals(Attribute.Types.DIGEST.getName())) {
					digest = 
						(Digest.DigestValue) ((IndexedAttributeValue) attribute.getIterator().next()).getAVI();
				}
			}
			boolean isV10 = isVersion10(session);
			boolean isV11 = isVersion11(session);
			boolean isV12 = isVersion12(session);
			boolean isV13 = isVersion13(session);
			boolean isV14 = isVersion14(session);
			boolean isV20 = isVersion20(session);
			boolean isV21 = isVersion21(session);

			// Each client version gets its own filter. The first matching flag wins, and no filter
			// is applied when none of the tested flags is set.
			if (isV10)
				attrs = filterTo10Attributes(attrs);
			else if (isV11) {
				attrs = filterTo11Attributes(attrs, foundNewCID, foundNewCIS, foundNewCSub);
			} 
			else if (isV12)
				attrs = filterTo12Attributes(attrs, foundNewCID, foundNewCIS, foundNewCSub);
			else if (isV20)
				attrs = filterTo20Attributes(attrs, foundNewCID, foundNewCIS, foundNewCSub);
			else if (isV14)
				attrs = filterTo14Attributes(attrs, foundNewCID, foundNewCIS, foundNewCSub);

			ArrayList<KMIPAttribute> kmipAttrs = new ArrayList<KMIPAttribute>();
			// When nothing was returned, the conversion is skipped and kmipAttrs stays an empty,
			// modifiable list, so the additions below still work.
			if (attrs.size() > 0)
				kmipAttrs = AttributeUtilities.convertToKMIPAttributes(attrs, true, getVersion(session));
			
			// Certificate values go back to the client in a version-specific form when all
			// attributes are requested (names is null) or any old_* name was asked for. Asking
			// only for the current names does not trigger this block.
			if (names == null || foundOldCID || foundOldCIS || foundOldCSub) {
				// For 1.4, 2.0 and 2.1 the old certificate identifier is not sent, and subject and
				// issuer are sent as separate per-RDN attributes instead of one old_* structure.
				if ((certid != null) && ! (isV14 || isV20 || isV21))
					kmipAttrs.add(new KMIPAttribute(Attribute.Types.OLD_CERTIFICATE_IDENTIFIER.getName(), null, certid));
				if (certsu != null) {
					if (isV14 || isV20 || isV21) {
						String dn = certsu.getCertificateSubjectDistinguishedName();
						// LdapName lists RDNs from the rightmost one in the DN string. So
						// "CN=a,O=b,C=US" yields the C, O and CN attributes in that order. A
						// malformed DN throws InvalidNameException, which the catch below passes
						// to handleException.
						javax.naming.ldap.LdapName ln = new javax.naming.ldap.LdapName(dn);
						// RDN types match case-insensitively, and several aliases map to one
						// attribute (E/MAIL, ST/SP/S, USERID/UID). Types not listed are dropped,
						// and a repeated type such as two OU values adds one attribute per
						// occurrence.
						for (javax.naming.ldap.Rdn rdn : ln.getRdns()) {
							if (rdn.getType().equalsIgnoreCase("CN"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_CN.getName(), null, new KMIPDataTextString(0x420108,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("O"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_O.getName(), null, new KMIPDataTextString(0x420109,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("C"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_C.getName(), null, new KMIPDataTextString(0x42010c,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("DC"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_DC.getName(), null, new KMIPDataTextString(0x420112,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("DNQ"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_DN_QUALIFIER.getName(), null, new KMIPDataTextString(0x420113,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("E") || rdn.getType().equalsIgnoreCase("MAIL"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_EMAIL.getName(), null, new KMIPDataTextString(0x42010b,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("L"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_L.getName(), null, new KMIPDataTextString(0x42010e,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("OU"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_OU.getName(), null, new KMIPDataTextString(0x42010a,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("SERIALNUMBER"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_SERIAL_NUMBER.getName(), null, new KMIPDataTextString(0x420110,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("ST") || rdn.getType().equalsIgnoreCase("SP") || rdn.getType().equalsIgnoreCase("S"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_ST.getName(), null, new KMIPDataTextString(0x42010d,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("T"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_TITLE.getName(), null, new KMIPDataTextString(0x420111,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("USERID") || rdn.getType().equalsIgnoreCase("UID"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_UID.getName(), null, new KMIPDataTextString(0x42010f,rdn.getValue().toString())));
						}
					} else
						kmipAttrs.add(new KMIPAttribute(Attribute.Types.OLD_CERTIFICATE_SUBJECT.getName(), null, certsu));
				}
				if (certis != null) {
					if (isV14 || isV20 || isV21) {
						String dn = certis.getCertificateIssuerDistinguishedName();
						javax.naming.ldap.LdapName ln = new javax.naming.ldap.LdapName(dn);
						for (javax.naming.ldap.Rdn rdn : ln.getRdns()) {
							if (rdn.getType().equalsIgnoreCase("CN"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_CN.getName(), null, new KMIPDataTextString(0x420114,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("O"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_O.getName(), null, new KMIPDataTextString(0x420115,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("C"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_C.getName(), null, new KMIPDataTextString(0x420118,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("DC"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_DC.getName(), null, new KMIPDataTextString(0x42011e,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("DNQ"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_DN_QUALIFIER.getName(), null, new KMIPDataTextString(0x42011f,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("E") || rdn.getType().equalsIgnoreCase("MAIL"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_EMAIL.getName(), null, new KMIPDataTextString(0x420117,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("L"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_L.getName(), null, new KMIPDataTextString(0x42011a,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("OU"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_OU.getName(), null, new KMIPDataTextString(0x420116,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("SERIALNUMBER"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_SERIAL_NUMBER.getName(), null, new KMIPDataTextString(0x42011c,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("ST") || rdn.getType().equalsIgnoreCase("SP") || rdn.getType().equalsIgnoreCase("S"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_ST.getName(), null, new KMIPDataTextString(0x420119,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("T"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_TITLE.getName(), null, new KMIPDataTextString(0x42011d,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("USERID") || rdn.getType().equalsIgnoreCase("UID"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_UID.getName(), null, new KMIPDataTextString(0x42011b,rdn.getValue().toString())));
						}
					} else
						kmipAttrs.add(new KMIPAttribute(Attribute.Types.OLD_CERTIFICATE_ISSUER.getName(), null, certis));
				}
			}

			/*
			 * For 2.x clients, report the Key Format Type of the Digest and the
			 * Protection Storage Mask when all attributes or those names are requested.
			 */
			
			if ((digest != null) && (isV20 || isV21) &&
				((names == null) || names.stream().anyMatch(attr -> attr.contains(Attribute.Types.KEY_FORMAT_TYPE.getName()))))
				kmipAttrs.add(new KMIPAttribute(Attribute.Types.KEY_FORMAT_TYPE.getName(), null, new KMIPDataEnumeration(0x420042, digest.getFormat())));
			
			// The Protection Storage Mask does not depend on the object's stored attributes, only
			// on whether an HSM is in use. The name test uses contains, so any requested name
			// containing the mask's name selects it. The Key Format Type test above works the same
			// way.
			if ((isV20 || isV21) &&
				((names == null) || names.stream().anyMatch(attr -> attr.contains(Attribute.Types.PROTECTION_STORAGE_MASK.getName())))) {
				// Reports 0x00000001 without an HSM and 0x00000002 with one.
				if (!EncryptorFactory.isHSMInUse())
					kmipAttrs.add(new KMIPAttribute(Attribute.Types.PROTECTION_STORAGE_MASK.getName(), null, new KMIPDataEnumeration(0x42015e, 0x00000001)));
				else
					kmipAttrs.add(new KMIPAttribute(Attribute.Types.PROTECTION_STORAGE_MASK.getName(), null, new KMIPDataEnumeration(0x42015e, 0x00000002)));
			}
				
			debug.exit("kmipserver", CLASS_NAME, "getAttributes");
			return new GetAttributesResponse(uniqueIdentifier, kmipAttrs);
		} catch (Exception ex) {
			debug.trace("kmipserver", CLASS_NAME, "getAttributes", ex);
			handleException(ex);
		}

		// All paths generate a return or throw an exception; this statement prevents a compiler error
		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	/**
	 * The asynchronous form has nothing to poll for. After the extension check it always throws.
	 */
	@Override
	public GetAttributeListResponse getAttributeList(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public GetAttributeListResponse getAttributeList(String uid, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		debug.entry("kmipserver", CLASS_NAME, "getAttributeList");

		rejectCriticalMessageExtension(context, ext);

		String[] attrs = null;

		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			attrs = service.getAttributeList(uid, usrSession);
			// An object with no attributes yields a null response rather than an empty list.
			if (attrs.length == 0)
				return null;
			
			ArrayList<String> attrNames = new ArrayList<String>(attrs.length);
			
			for (int i = 0; i < attrs.length; i++) {
				attrNames.add(attrs[i]);
			}
			
			// Filtering runs before the additions below, so the two names appended for 2.x cannot
			// be removed by a version filter.
			boolean isV10 = isVersion10(context);
			boolean isV11 = isVersion11(context);
			boolean isV12 = isVersion12(context);
			boolean isV13 = isVersion13(context);
			boolean isV14 = isVersion14(context);
			boolean isV20 = isVersion20(context);
			boolean isV21 = isVersion21(context);

			if (isV10)
				attrNames = filterTo10AttributeNames(attrNames);
			else if (isV11)
				attrNames = filterTo11AttributeNames(attrNames);
			else if (isV12)
				attrNames = filterTo12AttributeNames(attrNames);
			else if (isV13)
				attrNames = filterTo13AttributeNames(attrNames);
			else if (isV14)
				attrNames = filterTo14AttributeNames(attrNames);
			else if (isV20)
				attrNames = filterTo20AttributeNames(attrNames);

			// 2.x clients are also told about Protection Storage Mask and Key Format Type
			if (isV20 || isV21) {
				// These names are appended whatever the stored list held.
				attrNames.add(Attribute.Types.PROTECTION_STORAGE_MASK.getName());
				attrNames.add(Attribute.Types.KEY_FORMAT_TYPE.getName());
			}
			
			debug.exit("kmipserver", CLASS_NAME, "getAttributeList");
			return new GetAttributeListResponse(uid, attrNames);
		} catch (Exception ex) {
			debug.trace("kmipserver", CLASS_NAME, "getAttributeList", ex);
			handleException(ex);
		}

		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	/**
	 * The asynchronous form has nothing to poll for. After the extension check it always throws.
	 */
	@Override
	public AddAttributeResponse addAttribute(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public AddAttributeResponse addAttribute(String uniqueIdentifier, String attribName, KMIPAttributeValue value, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {

		debug.entry("kmipserver", CLASS_NAME, "addAttribute");

		// Transaction rules are checked before critical extensions, so a request failing both
		// reports the transaction error.
		rejectDisallowedTransactions(context, ext);
		rejectCriticalMessageExtension(context, ext);

		Attribute response = null;
		KMIPAttribute clientResponse = null;

		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			KMIPAttribute attribute = new KMIPAttribute(attribName, null, value);
			KMIPAttribute[] attributes = { attribute };
			// A single attribute is wrapped in a one-element array for the conversion utilities,
			// and element 0 is read back on each side.
			AttributeUtilities.TKLMVObjsArray tklmattr = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context));
			response = service.addAttribute(uniqueIdentifier, tklmattr.getTKLMAttrsArray()[0], usrSession);
			// When the service returns null, the response carries a null attribute.
			if (response != null)
				clientResponse = AttributeUtilities.convertToKMIPAttributes(new Attribute[] { response }, true, getVersion(context))[0];
		} catch (Exception ex) {
			debug.trace("kmipserver", CLASS_NAME, "addAttribute", ex);
			handleException(ex);
			// Thrown in case handleException returns without throwing, so the method never falls
			// through to the response.
			throw new KMIPException(256, tpr.getString("CTGKM1520E"));
		}
		
		debug.exit("kmipserver", CLASS_NAME, "addAttribute");

		return new AddAttributeResponse(uniqueIdentifier, clientResponse);
	}

	/**
	 * The asynchronous form has nothing to poll for. After the extension check it always throws.
	 */
	@Override
	public DeleteAttributeResponse deleteAttribute(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public DeleteAttributeResponse deleteAttribute(String uniqueIdentifier, String attribName, Integer attribIndex, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {

		Attribute attr;
		KMIPAttribute[] kmipAttrs;

		// Checked first, ahead of the transaction and extension checks, so a restricted system
		// always answers with code 5.
		if (isDeleteModifyRestricted) {
			throw new KMIPException(5, "Requested operation not supported on this System");
		}
		rejectDisallowedTransactions(context, ext);

		rejectCriticalMessageExtension(context, ext);
		// A missing attribute name fails with code 7 before the user session is built or the
		// service is called.
		if (attribName == null)
			throw new KMIPException(7, tpr.getString("CTGKM1509E"));

		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			// attribIndex may be null and is passed through to the service as given.
			attr = service.deleteAttribute(uniqueIdentifier, attribName, attribIndex, usrSession);

			Attribute[] attrs = { attr };
			kmipAttrs = AttributeUtilities.convertToKMIPAttributes(attrs, true, getVersion(context));

			return new DeleteAttributeResponse(uniqueIdentifier, kmipAttrs[0]);
		} catch (Exception ex) {
			debug.exit("kmipserver", CLASS_NAME, "deleteAttribute", ex);
			handleException(ex);
		}

		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}
}
