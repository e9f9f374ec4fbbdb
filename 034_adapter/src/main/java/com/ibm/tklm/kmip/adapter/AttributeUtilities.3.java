package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlwaysSensitive;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.Extractable;
import com.ibm.tklm.common.vobjects.kmip.attributes.FreshSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.KeyValuePresentSimulation;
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
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.attributes.ApplicationSpecificID;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.Digestv11;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.KeyValueLocation;
import com.ibm.tklm.kmip.attributes.X509CertificateIssuer;
import com.ibm.tklm.kmip.attributes.X509CertificateSubject;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.Decoder;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import sun.misc.BASE64Decoder;

/**
 * Converts stored attribute value objects into KMIP wire attributes. Attribute names select the
 * branch, and each branch builds the matching KMIP data type or structure.
 */
public class AttributeUtilities {

	private static final String className = AttributeUtilities.class.getName();

	private static final KMSDebug debug = KMSDebug.getDebug();

	private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

	private static final KMIPProtocolVersion version10 = new KMIPProtocolVersion(1, 0);

	/**
	 * Returns one KMIPAttribute per stored value, in input order, and an empty array when vObjects
	 * is null. With noDups, a repeated name and index pair on a single-valued attribute throws.
	 * Some attributes are emitted only for a high enough clientVersion and are otherwise dropped
	 * without error. Every failure surfaces as a RuntimeException, so a caller gets either the
	 * full result or nothing.
	 */
	public static KMIPAttribute[] convertToKMIPAttributes(final Attribute[] vObjects, final boolean noDups,
			KMIPProtocolVersion clientVersion) {
		final String methodName = "convertToKMIPAttributes(com.ibm.tklm.common.vobjects.kmip.base.Attribute[],boolean,KMIPProtocolVersion)"; //$NON-NLS-1$
		debug.entry("kmipserver", className, methodName); //$NON-NLS-1$

		HashMap<String, String> resultNames = null;
		if (noDups) {
			resultNames = new HashMap<String, String>();
		}
		ArrayList<KMIPAttribute> resultL = new ArrayList<KMIPAttribute>();
		// Counter shared across the whole call, not reset per attribute. It hands out consecutive
		// indexes 0, 1, 2 to indexed Key Value Location entries.
		Integer indexLocation = new Integer(0);
		if (vObjects != null) {
			for (int i = 0; i < vObjects.length; i++) {
				Attribute vObject = vObjects[i];
				String attrName = vObject.getAttributeName();
				Iterator<IndexedAttributeValue> iter = vObject.getIterator();
				while (iter.hasNext()) {
					IndexedAttributeValue iav = iter.next();
					Integer index = iav.getIndex();
					if (index != null) {
						// Index 0 and a missing index are treated alike, so both produce the same
						// duplicate key and neither index is written out.
						if (index.intValue() == 0) {
							index = null;
						} else if (!vObject.isMultiValued()) {
							throw new RuntimeException(tpr.getString("TKLMAdapter.6")); //$NON-NLS-1$
						}
					}
					// Key used for duplicate detection. For example, "Name" with no index or index
					// 0 gives "Namenull", and "Name" with index 2 gives "Name2".
					String attrNamePlusIndex = attrName + ((index == null) ? "null" : index); //$NON-NLS-1$
					AttributeValueInterface avi = iav.getAVI();

					// A repeated key throws only for single-valued attributes. Multi-valued
					// repeats are accepted and only overwrite the map entry.
					if (noDups) {
						String kAttrName = resultNames.get(attrNamePlusIndex);
						if ((kAttrName != null) && (!vObject.isMultiValued())) {
							throw new RuntimeException(
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName)); //$NON-NLS-1$
						} else {
							resultNames.put(attrNamePlusIndex, attrNamePlusIndex);
						}
					}
					try {
						if ("State".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataEnumeration(4325517,
									((State.StateValue) (Object) avi).getIntValue());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Initial Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(4325433,
									((AttributeDate.AttributeDateValue) (Object) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Original Creation Date".equals(attrName)) {
							// The version test passes for 1.2 and later. For example, 1.2 passes
							// on the minor number and 2.0 passes on the major number. With a null
							// clientVersion the attribute is left out.
							if (clientVersion != null && (clientVersion.getMajor().intValue() > 1
									|| (clientVersion.getMinor().intValue() >= 2))) {
								KMIPDataTypeObject kdto = new KMIPDataDateTime(4325564,
										((AttributeDate.AttributeDateValue) (Object) avi).getDate());
								resultL.add(new KMIPAttribute(attrName, index, kdto));
							}
						} else if ("Activation Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(4325377,
									((AttributeDate.AttributeDateValue) (Object) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Process Start Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(4325479,
									((AttributeDate.AttributeDateValue) (Object) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Protect Stop Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(4325480,
									((AttributeDate.AttributeDateValue) (Object) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Deactivation Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(4325423,
									((AttributeDate.AttributeDateValue) (Object) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Destroy Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(4325427,
									((AttributeDate.AttributeDateValue) (Object) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Compromise Occurrence Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(4325409,
									((AttributeDate.AttributeDateValue) (Object) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Compromise Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(4325408,
									((AttributeDate.AttributeDateValue) (Object) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Revocation Reason".equals(attrName)) {
							String reasonS = ((RevocationReason.RevocationReasonValue) (Object) avi).getRevocationMessage();
							Integer code = ((RevocationReason.RevocationReasonValue) (Object) avi).getReasonCode();
							KMIPAttributeValue av = new com.ibm.tklm.kmip.attributes.RevocationReason(4325387,
									code, reasonS);
							resultL.add(new KMIPAttribute(attrName, index, av));
						} else if ("Unique Identifier".equals(attrName)) {
							String uuidS = ((UniqueIdentifier.UniqueIdentifierValue) (Object) avi).getValue();
							KMIPDataTypeObject kdto = new KMIPDataTextString(4325524, uuidS);
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Usage Limits".equals(attrName)) {
							// Only the BYTE type maps to count type 1. Every other usage limit
							// type maps to 2.
							UsageLimits.UsageLimitsValue ulv = (UsageLimits.UsageLimitsValue) (Object) avi;
							UsageLimits.Type type = ulv.getType();
							Long totalCount = ulv.getTotal();
							Long currentCount = ulv.getCurrent();
							Integer countType;
							if (type.equals(UsageLimits.Type.BYTE)) {
								countType = new Integer(1);
							} else {
								countType = new Integer(2);
							}
							com.ibm.tklm.kmip.attributes.UsageLimits ul = new com.ibm.tklm.kmip.attributes.UsageLimits(totalCount, currentCount,
									countType);
							resultL.add(new KMIPAttribute(attrName, index, ul));
						} else if ("Cryptographic Length".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataInteger(4325418,
									((Length.LengthValue) (Object) avi).getValue());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Name".equals(attrName)) {
							String nameS = ((Name.NameValue) avi).getName();
							Integer typeI = ((Name.NameValue) avi).getValue();
							com.ibm.tklm.kmip.attributes.Name n = new com.ibm.tklm.kmip.attributes.Name(nameS, typeI);
							resultL.add(new KMIPAttribute(attrName, index, n));
						} else if ("Alternative Name".equals(attrName)) {
							String nameS = ((AlternativeName.AlternativeNameValue) avi).getName();
							Integer typeI = ((AlternativeName.AlternativeNameValue) avi).getValue();
							com.ibm.tklm.kmip.attributes.AlternativeName n = new com.ibm.tklm.kmip.attributes.AlternativeName(nameS, typeI);
							resultL.add(new KMIPAttribute(attrName, index, n));
						} else if ("Object Group".equals(attrName)) {
							String nameS = ((ObjectGroup.ObjectGroupValue) avi).getValue();
							KMIPDataTypeObject kdto = new KMIPDataTextString(4325462, nameS);
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Link".equals(attrName)) {
							String uuidS = ((Link.LinkValue) avi).getUuidString();
							Integer typeI = ((Link.LinkValue) avi).getLinkValue();
							KMIPAttributeValue kav = new com.ibm.tklm.kmip.attributes.Link(typeI, uuidS);
							resultL.add(new KMIPAttribute(attrName, index, kav));
						} else if ("Application Specific Information".equals(attrName)) {
							String uuidS = ((ApplicationSpecificInformation.ApplicationSpecificInformationValue) avi).getIdentifier();
							String namespaceS = ((ApplicationSpecificInformation.ApplicationSpecificInformationValue) avi).getNamespace();
							KMIPAttributeValue kav = new ApplicationSpecificID(namespaceS, uuidS);
							resultL.add(new KMIPAttribute(attrName, index, kav));
						} else if ("Cryptographic Algorithm".equals(attrName)) {
							int algI = ((Algorithm.AlgorithmValue) (Object) avi).getIntValue();
							KMIPDataTypeObject kdto = new KMIPDataEnumeration(4325416, algI);
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Cryptographic Usage Mask".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataInteger(4325420,
									((UsageMask.UsageMaskValue) (Object) avi).getIntValue());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Object Type".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataEnumeration(4325463,
									((ObjectType.ObjectTypeValue) (Object) avi).getKmipValue());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("X.509 Certificate Issuer".equals(attrName)) {
							String issuerS = ((Issuer.IssuerValue) (Object) avi).getIssuer();
							ArrayList<String> ans = ((Issuer.IssuerValue) (Object) avi).getIssuerANs();
							// The issuer DN and each alternative name are stored as Base64 text
							// and sent as decoded bytes. A decode error raises IOException, which
							// is wrapped below.
							String[] altNames = (String[]) ans.toArray(new String[ans.size()]);
							byte[][] ansb = new byte[ans.size()][];
							for (int j = 0; j < ans.size(); j++) {
								ansb[j] = (new BASE64Decoder()).decodeBuffer((String) ans.get(j));
							}
							KMIPAttributeValue kav = new X509CertificateIssuer((new BASE64Decoder()).decodeBuffer(issuerS), ansb);
							resultL.add(new KMIPAttribute(attrName, index, kav));
						} else if ("X.509 Certificate Subject".equals(attrName)) {
							// Same Base64 decoding as the issuer: the subject DN and each
							// alternative name are sent as raw bytes.
							String subjectS = ((Subject.SubjectValue) (Object) avi).getSubjectDN();
							ArrayList<String> sns = ((Subject.SubjectValue) (Object) avi).getSubjectANs();
							String[] sNames = (String[]) sns.toArray(new String[sns.size()]);
							byte[][] snsb = new byte[sns.size()][];
							for (int j = 0; j < sns.size(); j++) {
								snsb[j] = (new BASE64Decoder()).decodeBuffer((String) sns.get(j));
							}
							KMIPAttributeValue kav = new X509CertificateSubject((new BASE64Decoder()).decodeBuffer(subjectS), snsb);
							resultL.add(new KMIPAttribute(attrName, index, kav));
						} else if ("Digest".equals(attrName)) {
							int digestAlg = ((Digest.DigestValue) avi).getValue();
							debug.trace("kmipserver", className, methodName, "digest alg = " + digestAlg); //$NON-NLS-1$ //$NON-NLS-2$
							byte[] digestB = ((Digest.DigestValue) avi).getDigest();
							int digestKeyFormat = ((Digest.DigestValue) avi).getFormat();
							KMIPAttributeValue av = null;
							// Clients above 1.0 get the structure that also carries the key
							// format. A 1.0 client gets only the algorithm and digest bytes.
							if (clientVersion.compareTo(version10) > 0) {
								av = new Digestv11(digestAlg, digestB, digestKeyFormat);
							} else {
								av = new com.ibm.tklm.kmip.attributes.Digest(digestAlg, digestB);
							}
							resultL.add(new KMIPAttribute(attrName, index, av));
						} else if ("Certificate Type".equals(attrName)) {
							int certType = ((Type.TypeValue) (Object) avi).getValue();
							KMIPDataTypeObject kdto = new KMIPDataEnumeration(4325405, certType);
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Cryptographic Parameters".equals(attrName)) {
							// Each component absent from the stored value stays null in the
							// structure. The IV flag is the exception and defaults to false.
							Integer modeI = null;
							Integer hashI = null;
							Integer padI = null;
							Integer roleI = null;
							Integer cryptoI = null;
							Integer saltLengthI = null;
							Integer maskGeneratorI = null;
							Integer maskGenHashAlgoI = null;
							Integer tagLengthI = null;
							boolean ivFlagB = false;
							byte[] pSourceBytes = null;
							Parameters.Mode mode = ((Parameters.ParametersValue) avi).getMode();
							if (mode != null) {
								modeI = mode.getValue();
							}
							Parameters.Hash hash = ((Parameters.ParametersValue) avi).getHash();
							if (hash != null) {
								hashI = hash.getValue();
							}
							Parameters.Padding pad = ((Parameters.ParametersValue) avi).getPadding();
							if (pad != null) {
								padI = pad.getValue();
							}
							Parameters.Role role = ((Parameters.ParametersValue) avi).getRole();
							if (role != null) {
								roleI = role.getValue();
							}
							Parameters.IVFlag ivFlag = ((Parameters.ParametersValue) avi).getIvFlag();
							if (ivFlag != null) {
								ivFlagB = ivFlag.getValue();
							}
							Parameters.Crypto crypto = ((Parameters.ParametersValue) avi).getCrypto();
							if (crypto != null) {
								cryptoI = crypto.getValue();
							}
							Parameters.SaltLength saltLength = ((Parameters.ParametersValue) avi).getSaltLength();
							if (saltLength != null) {
								saltLengthI = saltLength.getValue();
							}
							Parameters.PSource pSource = ((Parameters.ParametersValue) avi).getPSource();
							if (pSource != null) {
								pSourceBytes = pSource.getValue();
							}
							Parameters.MaskGeneratorAlgorithm maskGenerator = ((Parameters.ParametersValue) avi).getMaskGeneratorAlgorithm();
							if (maskGenerator != null) {
								maskGeneratorI = maskGenerator.getValue();
							}
							Parameters.MaskGeneratorHashingAlgorithm maskGenHashAlgo = ((Parameters.ParametersValue) avi).getMaskGenHashAlgo();
							if (maskGenHashAlgo != null) {
								maskGenHashAlgoI = maskGenHashAlgo.getValue();
							}
							Parameters.TagLength tagLength = ((Parameters.ParametersValue) avi).getTagLength();
							if (tagLength != null) {
								tagLengthI = tagLength.getValue();
							}
							KMIPAttributeValue kva = new CryptographicParameters(modeI, padI, hashI, roleI, ivFlagB, cryptoI, saltLengthI,
									pSourceBytes, maskGeneratorI, maskGenHashAlgoI, tagLengthI);
							resultL.add(new KMIPAttribute(attrName, index, kva));
						} else if ("Contact Information".equals(attrName)) {
							String contactInfo = ((ContactInformation.ContactInformationValue) (Object) avi).getInfo();
							KMIPDataTypeObject kdto = new KMIPDataTextString(4325410, contactInfo);
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Archive Date".equals(attrName)) {
							Date date = ((AttributeDate.AttributeDateValue) (Object) avi).getDate();
							KMIPDataTypeObject kdto = new KMIPDataDateTime(4325381, date);
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Operation Policy Name".equals(attrName)) {
							String policyName = ((OperationPolicyName.OperationPolicyNameValue) (Object) avi).getValue();
							KMIPDataTypeObject kdto = new KMIPDataTextString(4325387, policyName);
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Last Change Date".equals(attrName)) {
							Date date = ((AttributeDate.AttributeDateValue) (Object) avi).getDate();
							KMIPDataTypeObject kdto = new KMIPDataDateTime(4325448, date);
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Lease Time".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataInterval(4325449,
									((LeaseTime.LeaseTimeValue) (Object) avi).getValue());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("y-Fresh".equals(attrName)) {
							// Sent to 1.1 and later clients, renamed to "Fresh". The value may be
							// stored either as custom text or as a boolean, so both are turned
							// into a string and matched against "true" ignoring case.
							if (clientVersion != null && (clientVersion.getMajor().intValue() > 1
									|| (clientVersion.getMinor().intValue() > 0))) {
								String dbValue = ((avi instanceof Custom.CustomValue) ? ((Custom.CustomValue) avi).getValueAsString()
										: (new Boolean(((FreshSimulation.FreshSimulationValue) (Object) avi).getValue())).toString());
								boolean fresh = dbValue.equalsIgnoreCase("true");//$NON-NLS-1$
								KMIPDataTypeObject kdto = new KMIPDataBoolean(4325544, fresh);
								resultL.add(new KMIPAttribute("Fresh", index, kdto));
							}
						} else if (Attribute.Types.RNG_SIMULATION.getName().equals(attrName)) {
							// Sent to 1.3 and later clients. The stored value is Base64 text of a
							// TTLV encoding. It is decoded back into a KMIP data object and
							// renamed to "Random Number Generator". Any decode failure aborts the
							// whole conversion.
							if (clientVersion != null && (clientVersion.getMajor().intValue() > 1
									|| (clientVersion.getMinor().intValue() > 2))) {
								Decoder decoder = new TTLVDecoder();
								try {
									String ttlvString = ((Custom.CustomValue) avi).getValueAsString();
									byte[] bytes = (new BASE64Decoder()).decodeBuffer(ttlvString);
									KMIPDataTypeObject kdto = decoder.decode(new ByteArrayInputStream(bytes));
									resultL.add(new KMIPAttribute("Random Number Generator", index, kdto));
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							}
						}  else if ("y-KeyValuePresent".equals(attrName)) {
							// This version test passes whenever the major version is at least 1.
							// The value is renamed to "Key Value Present" and follows the same
							// "true" string match as "Fresh".
							if (clientVersion != null && (clientVersion.getMajor().intValue() >= 1
									|| (clientVersion.getMinor().intValue() >= 2))) {
								String dbValue = ((avi instanceof Custom.CustomValue) ? ((Custom.CustomValue) avi).getValueAsString()
										: (new Boolean(((KeyValuePresentSimulation.KeyValuePresentSimulationValue) (Object) avi).getValue())).toString());
								boolean present = dbValue.equalsIgnoreCase("true");//$NON-NLS-1$
								KMIPDataTypeObject kdto = new KMIPDataBoolean(4325563, present);
								resultL.add(new KMIPAttribute("Key Value Present", index, kdto));
							}
						}  else if ("y-KeyValueLocation".equals(attrName)) {
							if (clientVersion != null && (clientVersion.getMajor().intValue() >= 1
									|| (clientVersion.getMinor().intValue() >= 2))) {
								// stored as "<value>KEYVALUELOCATION<type>"
								String locationS = ((Custom.CustomValue) avi).getValueAsString();
								// For example, "abcKEYVALUELOCATION2" gives value "abc" with type
								// 2. Plain "abc" has no separator, so the type falls back to 1.
								String[] locationDetails = locationS.split("KEYVALUELOCATION");
								KeyValueLocation n = new KeyValueLocation((locationDetails[0] != null) ? locationDetails[0] : "", (locationDetails.length > 1) ? Integer.parseInt(locationDetails[1]) : 1);
								// Indexed entries take their index from the shared counter instead
								// of the stored index, so the output indexes are 0, 1, 2 in the
								// order met. Unindexed entries keep a null index.
								if (index != null) {
									resultL.add(new KMIPAttribute("Key Value Location", indexLocation++, n));
								} else {
									resultL.add(new KMIPAttribute("Key Value Location", index, n));
								}
							}
						}  else if (attrName.startsWith("x-")) { //$NON-NLS-1$
							Custom.CustomValue val = (Custom.CustomValue) avi;
							String value = val.getValueAsString();
							int type = val.getValueType();
							KMIPDataTypeObject kdto = null;
							if (type == Custom.Type.JAVA_STRING.ordinal()) {
								kdto = new KMIPDataTextString(4325421, value);
							} else if (type == Custom.Type.TTLV_TO_HEX_STRING.ordinal()) {
								Decoder decoder = new TTLVDecoder();
								try {
									byte[] bytes = (new BASE64Decoder()).decodeBuffer(value);
									kdto = decoder.decode(new ByteArrayInputStream(bytes));
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							} else {
								throw new RuntimeException(
										MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName)); //$NON-NLS-1$
							}
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if (attrName.startsWith("y-")) { //$NON-NLS-1$
							// Any other "y-" attribute is sent as a text string under its stored
							// name, whatever its content.
							String value = ((Custom.CustomValue) avi).getValueAsString();
							KMIPDataTypeObject kdto = new KMIPDataTextString(4325421, value);
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						}  else if ("Certificate Length".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataInteger(4325418,
									((CertificateLength.CertificateLengthValue) (Object) avi).getValue());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Digital Signature Algorithm".equals(attrName)) {
							int algI = ((DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue) (Object) avi)
									.getIntValue();
							KMIPDataTypeObject kdto = new KMIPDataEnumeration(4325550, algI);
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("X.509 Certificate Identifier".equals(attrName)) {
							String issuerS = ((X509CertificateIdentifier.X509CertificateIdentifierValue) (Object) avi).getIssuer();
							String serialNumber = ((X509CertificateIdentifier.X509CertificateIdentifierValue) (Object) avi).getSerialNumber();
							// String.getBytes() uses the platform default charset, so the bytes
							// sent depend on the JVM's encoding.
							KMIPAttributeValue kav = new com.ibm.tklm.kmip.attributes.X509CertificateIdentifier(issuerS.getBytes(),
									serialNumber.getBytes());
							resultL.add(new KMIPAttribute(attrName, index, kav));
						} else if ("Sensitive".equals(attrName)) {
							// Sent only to 1.4 and later clients, for example 1.4 or 2.0.
							if (clientVersion != null && (clientVersion.getMajor().intValue() > 1
									|| (clientVersion.getMinor().intValue() > 3))) {
								String dbValue = (new Boolean(((Sensitive.SensitiveValue) (Object) avi).getValue())).toString();
								boolean sensitive = dbValue.equalsIgnoreCase("true");//$NON-NLS-1$
								KMIPDataTypeObject kdto = new KMIPDataBoolean(4325664, sensitive);
								resultL.add(new KMIPAttribute("Sensitive", index, kdto));
							}
						} else if ("Always Sensitive".equals(attrName)) {
							if (clientVersion != null && (clientVersion.getMajor().intValue() > 1
									|| (clientVersion.getMinor().intValue() > 3))) {
								String dbValue = (new Boolean(((AlwaysSensitive.AlwaysSensitiveValue) (Object) avi).getValue())).toString();
								boolean alwaysSensitive = dbValue.equalsIgnoreCase("true");//$NON-NLS-1$
								KMIPDataTypeObject kdto = new KMIPDataBoolean(4325665, alwaysSensitive);
								resultL.add(new KMIPAttribute("Always Sensitive", index, kdto));
							}
						} else if ("Extractable".equals(attrName)) {
							if (clientVersion != null && (clientVersion.getMajor().intValue() > 1
									|| (clientVersion.getMinor().intValue() > 3))) {
								String dbValue = (new Boolean(((Extractable.ExtractableValue) (Object) avi).getValue())).toString();
								boolean extractable = dbValue.equalsIgnoreCase("true");//$NON-NLS-1$
								KMIPDataTypeObject kdto = new KMIPDataBoolean(4325666, extractable);
								resultL.add(new KMIPAttribute("Extractable", index, kdto));
							}
						} else if ("Never Extractable".equals(attrName)) {
							if (clientVersion != null && (clientVersion.getMajor().intValue() > 1
									|| (clientVersion.getMinor().intValue() > 3))) {
								String dbValue = (new Boolean(((NeverExtractable.NeverExtractableValue) (Object) avi).getValue())).toString();
								boolean neverExtractable = dbValue.equalsIgnoreCase("true");//$NON-NLS-1$
								KMIPDataTypeObject kdto = new KMIPDataBoolean(4325667, neverExtractable);
								resultL.add(new KMIPAttribute("Never Extractable", index, kdto));
							}
						} else if ("Short Unique Identifier".equals(attrName)) {
							// Sent only to 1.5 and later clients.
							if (clientVersion != null && (clientVersion.getMajor().intValue() > 1
									|| (clientVersion.getMinor().intValue() > 4))) {
								String shortuuidS = ((ShortUniqueIdentifier.ShortUniqueIdentifierValue) (Object) avi).getValue();
								KMIPDataTypeObject kdto = new KMIPDataTextString(4325686, shortuuidS);
								resultL.add(new KMIPAttribute("Short Unique Identifier", index, kdto));
							}
						} else if ("PKCS#12 Friendly Name".equals(attrName)) {
							// Sent only to 1.4 and later clients.
							if (clientVersion != null && (clientVersion.getMajor().intValue() > 1
									|| (clientVersion.getMinor().intValue() > 3))) {
								String alias = ((PKCS12FriendlyName.PKCS12FriendlyNameValue) (Object) avi).getValue();
								KMIPDataTypeObject kdto = new KMIPDataTextString(4325627, alias);
								resultL.add(new KMIPAttribute(attrName, index, kdto));
							}
						} else {
							// Any attribute name not matched above aborts the whole conversion
							// instead of being skipped.
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[]{attrName})); //$NON-NLS-1$
						}
					} catch (IOException e) {
						throw new RuntimeException(e);
					} catch (KMIPException kmipException) {
						throw new RuntimeException(kmipException);
					}
				}
			}
		}
		debug.trace("kmipserver", className, methodName, "attr count = " + resultL.size()); //$NON-NLS-1$ //$NON-NLS-2$
		debug.exit("kmipserver", className, methodName); //$NON-NLS-1$

		return (KMIPAttribute[]) resultL.toArray((KMIPAttribute[]) new KMIPAttribute[0]);
	}

}
