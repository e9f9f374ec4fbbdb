package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomClient;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.common.vobjects.kmip.attributes.Extractable;
import com.ibm.tklm.common.vobjects.kmip.attributes.FreshSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.KeyValueLocationSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.KeyValuePresentSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.PKCS12FriendlyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.Sensitive;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.LeaseTime;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.RNGSimulation;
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
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Archive;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Destroy;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.LastChanged;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.OriginalCreation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Compromise;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.CompromiseOccurrence;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProcessStart;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProtectStop;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.Digestv11;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.KeyValuePresent;
import com.ibm.tklm.kmip.attributes.X509CertificateIssuer;
import com.ibm.tklm.kmip.attributes.X509CertificateSubject;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.encoder.Encoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Converts decoded KMIP attribute structures into the vobject attribute classes used by the
 * server. Every rejection raised while converting carries error code 7.
 */
public class AttributeUtilities {
	private final static String className = AttributeUtilities.class.getName();
	private final static KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Message keys used here: TKLMAdapter.5 for a repeated single-valued attribute, .6 for a
	 * nonzero Index on one, .8 for a non-text server custom value, and .9 for an unknown name or
	 * one the client's version does not allow.
	 */
	private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

	/** KMIP attribute structures to vobject attributes.
	 *  Keys of the result are attribute names, values are the vobject attributes.
	 */
	public static HashMap<String, Attribute> convertToVobjects(KMIPAttribute[] kmipAttrs, KMIPProtocolVersion clientVersion) throws KMIPException {

		String methodName = "convertToVobjects(KMIPAttribute[],boolean, KMIPProtocolVersion)";
		debug.entry("kmipserver", className, methodName); 

		// One map entry per attribute key. A multi-valued attribute gathers all of its occurrences
		// in that one entry.
		HashMap<String, Attribute> results = new HashMap<String, Attribute>(); 
		ArrayList<Attribute> resultL = new ArrayList<Attribute>();
		// Counter used only by Key Value Location. It lives outside the loop, so indices keep
		// rising even when occurrences are not adjacent.
		Integer indexLocation = 0;

		// A null array is treated as no attributes and yields an empty map.
		if (kmipAttrs != null) {
			for (int i=0; i<kmipAttrs.length; i++) {
				KMIPAttribute kAttr = kmipAttrs[i];

				String attrName = kAttr.getName();
				// some attributes (like Name) allow multiple occurrences, each with an Index,
				// and others (like State) don't and carry no Index.
				Integer indexI = kAttr.getIndex();
				// A missing Index becomes 0, so single-valued attributes accept either no Index or
				// an explicit 0. Most multi-valued branches pass indexI on instead, and that can
				// be null.
				int index;
				if (indexI == null) {
					index = 0;
				} else {
					index = indexI.intValue();   
				}
				KMIPAttributeValue kValue = kAttr.getValue();

				try {
					// Pattern for single-valued attributes below: a second occurrence and a
					// nonzero Index are both rejected, with the duplicate checked first. The value
					// is then read from the decoded data and stored once in the map.
					if ("State".equals(attrName)) {
						State state = (State)results.get(attrName);
						if (state != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						int stateI = kValue.getKMIPData().getDataEnum(4325517).getValue();;
						state = new State(new State.StateValue(stateI));
						results.put(attrName, state);
						resultL.add(state);
					} else if ("Initial Date".equals(attrName)) {
						Initial initial = (Initial)results.get(attrName);
						if (initial != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						Date initialD = kValue.getKMIPData().getDataDateTime(4325408).getDate();  
						initial = new Initial(initialD);
						results.put(attrName, initial);
						resultL.add(initial);

					} else if ("Original Creation Date".equals(attrName)) {
						
						// Version gate: a null version is rejected, and so is any 1.x below 1.2.
						// For example, 1.1 fails while 1.2 passes, and 2.0 passes because a major
						// of 2 skips the minor test.
						if (clientVersion == null || (clientVersion.getMajor().intValue() <= 1 && clientVersion.getMinor().intValue() < 2)) {
							throw new KMIPException(7, 
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						}
														
						OriginalCreation orig = (OriginalCreation)results.get(attrName);
						if (orig != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						Date origD = kValue.getKMIPData().getDataDateTime(4325564).getDate(); 
						orig = new OriginalCreation(origD);
						results.put(attrName, orig);
						resultL.add(orig);

					} else if ("Activation Date".equals(attrName)) {
						Activation activation = (Activation)results.get(attrName);
						if (activation != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						Date activationD = kValue.getKMIPData().getDataDateTime(4325408).getDate();
						activation = new Activation(activationD);
						results.put(attrName, activation);
						resultL.add(activation);

					} else if ("Process Start Date".equals(attrName)) {
						ProcessStart processStart = (ProcessStart)results.get(attrName);
						if (processStart != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						Date processStartD = kValue.getKMIPData().getDataDateTime(4325479).getDate(); 
						processStart = new ProcessStart(processStartD);
						results.put(attrName, processStart);
						resultL.add(processStart);

					} else if ("Protect Stop Date".equals(attrName)) {
						ProtectStop protectStop = (ProtectStop)results.get(attrName);
						if (protectStop != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						Date protectStopD = kValue.getKMIPData().getDataDateTime(4325480).getDate();
						protectStop = new ProtectStop(protectStopD);
						results.put(attrName, protectStop);
						resultL.add(protectStop);
						
					} else if ("Deactivation Date".equals(attrName)) {
						Deactivation deactivation = (Deactivation)results.get(attrName);
						if (deactivation != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						Date deactivationD = kValue.getKMIPData().getDataDateTime(4325423).getDate();
						deactivation = new Deactivation(deactivationD);
						results.put(attrName, deactivation);
						resultL.add(deactivation);
						
					} else if ("Destroy Date".equals(attrName)) {
						Destroy destroy = (Destroy)results.get(attrName);
						if (destroy != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						Date destroyD = kValue.getKMIPData().getDataDateTime(4325427).getDate();
						destroy = new Destroy(destroyD);
						results.put(attrName, destroy);
						resultL.add(destroy);

					} else if ("Compromise Occurrence Date".equals(attrName)) {
						CompromiseOccurrence compromiseOccurrence = (CompromiseOccurrence)results.get(attrName);
						if (compromiseOccurrence != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						Date compromiseOccurrenceD = kValue.getKMIPData().getDataDateTime(4325409).getDate();
						compromiseOccurrence = new CompromiseOccurrence(compromiseOccurrenceD);
						results.put(attrName, compromiseOccurrence);
						resultL.add(compromiseOccurrence);
					} else if ("Compromise Date".equals(attrName)) {
						Compromise compromise = (Compromise)results.get(attrName);
						if (compromise != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						Date compromiseD = kValue.getKMIPData().getDataDateTime(4325408).getDate();
						compromise = new Compromise(compromiseD);
						results.put(attrName, compromise);
						resultL.add(compromise);
					} else if ("Revocation Reason".equals(attrName)) {
						RevocationReason rr = (RevocationReason)results.get(attrName);
						if (rr != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						String reasonS = ((com.ibm.tklm.kmip.attributes.RevocationReason)kValue).getMessage();
						Integer code = ((com.ibm.tklm.kmip.attributes.RevocationReason)kValue).getReasonCode();
						RevocationReason.RevocationReasonValue rrv = new RevocationReason.RevocationReasonValue(code, reasonS);
						if (rr != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						rr = new RevocationReason(rrv);
						results.put(attrName, rr);
						resultL.add(rr);
					} else if ("Unique Identifier".equals(attrName)) {
						UniqueIdentifier uuid = (UniqueIdentifier)results.get(attrName);
						if (uuid != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						String uuidS = kValue.getKMIPData().getValueAsString();
						uuid = new UniqueIdentifier(uuidS);
						results.put(attrName, uuid);
						resultL.add(uuid);

					} else if ("Usage Limits".equals(attrName)) {
						// Order differs here: the index is checked first, and the duplicate check
						// comes only after the value is built. A failed cast is therefore reported
						// before a duplicate.
						UsageLimits usage = (UsageLimits)results.get(attrName);
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						Long totalCountL = ((com.ibm.tklm.kmip.attributes.UsageLimits)kValue).getTotalCount();
						Long currentCountL = ((com.ibm.tklm.kmip.attributes.UsageLimits)kValue).getCurrentCount();
						int typeint = 0;
						Integer typeI = ((com.ibm.tklm.kmip.attributes.UsageLimits)kValue).getCountType();
						if (typeI != null) {typeint = typeI.intValue();}
						UsageLimits.Type type = null;
						// Count type 1 maps to BYTE and 2 maps to OBJECT. An absent count type, or
						// any other value, leaves the type null.
						if (typeint == 0x00000001) {
							type = UsageLimits.Type.BYTE;
						} else if (typeint == 0x00000002) {
							type = UsageLimits.Type.OBJECT;
						}
						UsageLimits.UsageLimitsValue ulv = new UsageLimits.UsageLimitsValue(type,  totalCountL,  currentCountL);
						if (usage != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						usage = new UsageLimits(ulv);
						results.put(attrName, usage);
						resultL.add(usage);
 
					} else if ("Cryptographic Length".equals(attrName)) {
						Length length = (Length)results.get(attrName);
						if (length != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						int lengthI = kValue.getKMIPData().getDataInteger(4325418).getValue(); 
						length = new Length(lengthI);
						results.put(attrName, length);
						resultL.add(length);
						
					} else if ("Name".equals(attrName)) {
						// Name is multi-valued, with no duplicate or index check. Each occurrence
						// is appended to the single Name entry under the client's Index, which may
						// be null.
						Name name = (Name)results.get(attrName);
						String nameS = ((com.ibm.tklm.kmip.attributes.Name)kValue).getName();
						int type = 0;
						Integer typeI = ((com.ibm.tklm.kmip.attributes.Name)kValue).getNameType();
						if (typeI != null) {type = typeI.intValue();}
						Name.NameValue value =  new Name.NameValue(type, nameS);
						if (name == null) {
							name = new Name();
							name.addEntry(new IndexedAttributeValue(indexI, value));
							results.put(attrName, name);
							resultL.add(name);
						} else {
							name.addEntry(new IndexedAttributeValue(indexI, value));
						}

					} else if ("Alternative Name".equals(attrName)) {
						AlternativeName altName = (AlternativeName)results.get(attrName);
						String altNameS = ((com.ibm.tklm.kmip.attributes.AlternativeName)kValue).getAlternativeName();
						int type = 0;
						Integer typeI = ((com.ibm.tklm.kmip.attributes.AlternativeName)kValue).getAlternativeNameType();
						if (typeI != null) {type = typeI.intValue();}
						AlternativeName.AlternativeNameValue value =  new AlternativeName.AlternativeNameValue(type, altNameS);
						if (altName == null) {
							altName = new AlternativeName();
							altName.addEntry(new IndexedAttributeValue(indexI, value));
							results.put(attrName, altName);
							resultL.add(altName);
						} else {
							altName.addEntry(new IndexedAttributeValue(indexI, value));
						}

					} else if ("Object Group".equals(attrName)) {
						// Object Group is multi-valued like Name. Entries go in under the client's
						// Index, possibly null.
						ObjectGroup name = (ObjectGroup)results.get(attrName);
						String nameS = kValue.getKMIPData().getValueAsString();
						ObjectGroup.ObjectGroupValue value =  new ObjectGroup.ObjectGroupValue(nameS);
						if (name == null) {
							name = new ObjectGroup();
							name.addEntry(new IndexedAttributeValue(indexI, value));
							results.put(attrName, name);
							resultL.add(name);
						} else {
							name.addEntry(new IndexedAttributeValue(indexI, value));
						}

					} else if ("Link".equals(attrName)) {
						Link link = (Link)results.get(attrName);
						String uuidS = ((com.ibm.tklm.kmip.attributes.Link)kValue).getLinkedObjectIdentifier();
						// A missing link type becomes -1, where the name branches use 0.
						int type = -1; 
						Integer typeI = ((com.ibm.tklm.kmip.attributes.Link)kValue).getLinkType();
						if (typeI != null) {type = typeI.intValue();}
						Link.LinkValue value =  new Link.LinkValue(type, uuidS);
						if (link == null) {
							link = new Link();
							link.addEntry(new IndexedAttributeValue(indexI, value));
							results.put(attrName, link);
							resultL.add(link);
						} else {
							link.addEntry(new IndexedAttributeValue(indexI, value));
						}

					} else if ("Application Specific Information".equals(attrName)) {
						ApplicationSpecificInformation asi = (ApplicationSpecificInformation)results.get(attrName);
						String appName = ((com.ibm.tklm.kmip.attributes.ApplicationSpecificID)kValue).getApplicationName();
						String appInfo = ((com.ibm.tklm.kmip.attributes.ApplicationSpecificID)kValue).getApplicationIdentifier();
						ApplicationSpecificInformation.ApplicationSpecificInformationValue asiv =  new ApplicationSpecificInformation.ApplicationSpecificInformationValue(appName, appInfo);
						if (asi == null) {
							asi = new ApplicationSpecificInformation();
							asi.addEntry(new IndexedAttributeValue(indexI, asiv));
							results.put(attrName, asi);
							resultL.add(asi);
						} else {
							asi.addEntry(new IndexedAttributeValue(indexI, asiv));
						}
 
					} else if ("Cryptographic Algorithm".equals(attrName)) {
						Algorithm alg = (Algorithm)results.get(attrName);
						if (alg != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int algI = kValue.getKMIPData().getDataEnum(4325416).getValue();
						alg = new Algorithm(new Algorithm.AlgorithmValue(algI));
						results.put(attrName, alg);
						resultL.add(alg);
 
					} else if ("Cryptographic Usage Mask".equals(attrName)) {
						UsageMask um = (UsageMask)results.get(attrName);
						if (um != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int umI = kValue.getKMIPData().getDataInteger(4325420).getValue();
						um = new UsageMask(new UsageMask.UsageMaskValue(umI));
						results.put(attrName, um);
						resultL.add(um);

					} else if ("Object Type".equals(attrName)) {
						ObjectType ot = (ObjectType)results.get(attrName);
						if (ot != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int otI = kValue.getKMIPData().getDataEnum(4325463).getValue(); 
						ot = new ObjectType(new ObjectType.ObjectTypeValue(otI));
						results.put(attrName, ot);
						resultL.add(ot);

					} else if ("X.509 Certificate Issuer".equals(attrName)) {
						Issuer issuer = (Issuer)results.get(attrName);
						// Issuer's index and duplicate checks throw a plain RuntimeException with
						// no cause. The handler below therefore rethrows it as is, without
						// converting it to KMIPException.
						if (index != 0) {
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						X509CertificateIssuer issuerX = (X509CertificateIssuer)kValue;
						// The distinguished name bytes and each alternative name are kept as
						// Base64 text. The alternative names keep their array order.
						String certIssuerDN = (new sun.misc.BASE64Encoder()).encode(issuerX.getIssuerDistringuishedName());
						byte[][] ansb = issuerX.getIssuerAlternativeNames();
						ArrayList<String> ans = new ArrayList<String>();

						for (int j = 0; j < ansb.length; j++ ) {
							ans.add((new sun.misc.BASE64Encoder()).encode(ansb[j]));
						}
						// The second field of the issuer value is always passed as null here.
						Issuer.IssuerValue iv = new Issuer.IssuerValue(certIssuerDN, null, ans);
						if (issuer != null) {
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						issuer = new Issuer(iv);
						results.put(attrName, issuer);
						resultL.add(issuer);

					} else if ("X.509 Certificate Subject".equals(attrName)) {
						Subject subject = (Subject)results.get(attrName);
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						X509CertificateSubject subjectX = (X509CertificateSubject)kValue;
						String certSubjectDN = (new sun.misc.BASE64Encoder()).encode(subjectX.getSubjectDistringuishedName());
						byte[][] snsb = subjectX.getSubjectAlternativeNames();
						ArrayList<String> sns = new ArrayList<String>();
						
						for (int j = 0; j < snsb.length; j++ ) {
							sns.add((new sun.misc.BASE64Encoder()).encode(snsb[j]));
						}
						Subject.SubjectValue sv = new Subject.SubjectValue(certSubjectDN, sns);
						if (subject != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						subject = new Subject(sv);
						results.put(attrName, subject);
						resultL.add(subject);

					} else if ("Digest".equals(attrName)) {
						Digest digest = (Digest)results.get(attrName);
						int hash = 0;
						int format = 0;
						// Casting through Object lets the compiler accept a cast between types it
						// treats as unrelated. At run time, a value of another class still fails
						// with ClassCastException, which the handler rethrows.
						Integer hashI = ((com.ibm.tklm.kmip.attributes.Digest)(Object)kValue).getHashingAlgorithm();
						if (hashI != null) {hash = hashI.intValue();}
						byte[] digestB = (((com.ibm.tklm.kmip.attributes.Digest)(Object)kValue).getDigestValue());
						// Only Digestv11 values carry a key format type. Other digests keep format
						// 0.
						if ((Object)kValue instanceof Digestv11) {
							Integer formatI = ((Digestv11)(Object)kValue).getKeyFormatType();
							if (formatI != null) {format = formatI.intValue();}
						}
						Digest.DigestValue value =  new Digest.DigestValue(hash, digestB, format);
						if (digest == null) {
							digest = new Digest();
							digest.addEntry(new IndexedAttributeValue(indexI, value));
							results.put(attrName, digest);
							resultL.add(digest);
						} else {
							digest.addEntry(new IndexedAttributeValue(indexI, value));
						}

					} else if ("Certificate Type".equals(attrName)) {
						Type type = (Type)results.get(attrName);
						if (type != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						} 
						int typeI = kValue.getKMIPData().getDataEnum(4325405).getValue();
						type = new Type(new Type.TypeValue(typeI));
						results.put(attrName, type);
						resultL.add(type);
						
					} else if ("Cryptographic Parameters".equals(attrName)) {
						Parameters ps = (Parameters)results.get(attrName);
 
						Integer cipherI = ((CryptographicParameters)kValue).getBlockCipherMode();
						Integer hashI = ((CryptographicParameters)kValue).getHashingAlgorithm();
						Integer padI = ((CryptographicParameters)kValue).getPaddingMethod();
						Integer roleI = ((CryptographicParameters)kValue).getKeyRoleType();
						Boolean ivFlagB = ((CryptographicParameters)kValue).getIvFlag();
						Integer cryptoI = ((CryptographicParameters)kValue).getCryptoAlgoithm();
						Integer saltLengthI = ((CryptographicParameters)kValue).getSaltLength();
						byte[] pSourceBytes = ((CryptographicParameters)kValue).getPSource();
						Integer maskGeneratorI = ((CryptographicParameters)kValue).getMaskGenerator();
						Integer maskGenHashAlgoI = ((CryptographicParameters)kValue).getMaskGenHashAlgorithm();
						Integer tagLengthI = ((CryptographicParameters)kValue).getTagLength();

						Parameters.Role role = null;
						Parameters.Mode mode = null;
						Parameters.Padding padding = null;
						Parameters.Hash hash = null;
						Parameters.IVFlag ivFlag = null;
						Parameters.Crypto crypto = null;
						Parameters.SaltLength saltLength = null;
						Parameters.PSource pSource = null;
						Parameters.MaskGeneratorAlgorithm maskGenerator = null;
						Parameters.MaskGeneratorHashingAlgorithm maskGenHashAlgo = null;
						Parameters.TagLength tagLength = null;

						if (cipherI != null) { 
							mode = new Parameters.Mode(cipherI.intValue());
						}
						if (roleI != null) { 
							role = new Parameters.Role(roleI.intValue());
						}
						if (hashI != null) { 
							hash = new Parameters.Hash(hashI.intValue());
						}
						if (padI != null) { 
							padding = new Parameters.Padding(padI.intValue());
						}
						if (ivFlagB != null) { 
							ivFlag = new Parameters.IVFlag(ivFlagB.booleanValue());
						}
						if (cryptoI != null) { 
							crypto = new Parameters.Crypto(cryptoI.intValue());
						}
						if (saltLengthI != null) { 
							saltLength = new Parameters.SaltLength(saltLengthI.intValue());
						}
						if (pSourceBytes != null) { 
							pSource = new Parameters.PSource(pSourceBytes);
						}
						if (maskGeneratorI != null) { 
							maskGenerator = new Parameters.MaskGeneratorAlgorithm(maskGeneratorI.intValue());
						}
						if (maskGenHashAlgoI != null) { 
							maskGenHashAlgo = new Parameters.MaskGeneratorHashingAlgorithm(maskGenHashAlgoI.intValue());
						}
						if (tagLengthI != null) { 
							tagLength = new Parameters.TagLength(tagLengthI);
						}

						Parameters.ParametersValue pv = new Parameters.ParametersValue(mode, hash, padding, role, ivFlag, crypto, 
								saltLength, pSource, maskGenerator,
								maskGenHashAlgo, tagLength);
						
						// Unlike the other multi-valued branches, this one uses the int index, so
						// an entry sent without an Index is stored at 0 rather than null.
						if (ps == null) {
							ps = new Parameters();
							ps.addEntry(new IndexedAttributeValue(index, pv));
							results.put(attrName, ps);
							resultL.add(ps);
						} else {
							ps.addEntry(new IndexedAttributeValue(index, pv));
						}

					} else if ("Contact Information".equals(attrName)) {
						ContactInformation ci = (ContactInformation)results.get(attrName);
						if (ci != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						String info = kValue.getKMIPData().getDataTextString(4325410).getValue();
						ci = new ContactInformation(info);
						results.put(attrName, ci);
						resultL.add(ci);

					} else if ("Archive Date".equals(attrName)) {
						Archive archive = (Archive)results.get(attrName);
						if (archive != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Date archiveD = kValue.getKMIPData().getDataDateTime(4325381).getDate(); 
						archive = new Archive(archiveD);
						results.put(attrName, archive);
						resultL.add(archive);

					} else if ("Operation Policy Name".equals(attrName)) {
						OperationPolicyName name = (OperationPolicyName)results.get(attrName);
						if (name != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						String nameS = kValue.getKMIPData().getValueAsString();
						name = new OperationPolicyName(nameS);
						results.put(attrName, name);
						resultL.add(name);

					} else if ("Last Change Date".equals(attrName)) {
						LastChanged lastChanged = (LastChanged)results.get(attrName);
						if (lastChanged != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Date lastChangedD = kValue.getKMIPData().getDataDateTime(4325448).getDate(); 
						lastChanged = new LastChanged(lastChangedD);
						results.put(attrName, lastChanged);
						resultL.add(lastChanged);
						
					} else if ("Lease Time".equals(attrName)) {
						LeaseTime leaseTime = (LeaseTime)results.get(attrName);
						if (leaseTime != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int lengthI = kValue.getKMIPData().getDataInteger(4325449).getValue();
						leaseTime = new LeaseTime(lengthI);
						results.put(attrName, leaseTime);
						resultL.add(leaseTime);

					} else if ("Fresh".equals(attrName)) {   //requires version 1.1 or later
						// Same gate with minor 1: only 1.0 and a null version are rejected.
						if (clientVersion == null || (clientVersion.getMajor().intValue() <= 1 && clientVersion.getMinor().intValue() < 1)) {
							throw new KMIPException(7, 
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						}

						// Fresh is kept under the key "y-Fresh" rather than its own name, so the
						// duplicate check must read that key. The error message still uses the
						// plain name.
						FreshSimulation fresh = (FreshSimulation)results.get("y-"+attrName);
						if (fresh != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						boolean fresh_val = kValue.getKMIPData().getDataBoolean(4325544).getValue();
						fresh = new FreshSimulation(fresh_val);
						results.put("y-"+attrName, fresh);
						resultL.add(fresh);
						
					} else if ("Random Number Generator".equals(attrName)) {   //requires version 1.3 or later
						// Same gate with minor 3: 1.0 through 1.2 and a null version are rejected.
						if (clientVersion == null || (clientVersion.getMajor().intValue() <= 1 && clientVersion.getMinor().intValue() < 3)) {
							throw new KMIPException(7, 
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						}
						// Random Number Generator is likewise stored under the RNG_SIMULATION type
						// name, not under its KMIP name.
						RNGSimulation rng = (RNGSimulation)results.get(Attribute.Types.RNG_SIMULATION.getName());
						if (rng != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						String value = null;
						try {
							// The whole TTLV structure is re-encoded and kept as Base64 text in
							// the line-wrapped form that encodeBuffer produces. An encoding
							// failure becomes code 7 with the encoder's message.
							byte[] bytes = (new TTLVEncoder()).encode(kValue.getKMIPData());
							value = (new sun.misc.BASE64Encoder()).encodeBuffer(bytes);
						} catch (Exception e) {
							throw new KMIPException(7,
									e.getLocalizedMessage());
						}
						rng = new RNGSimulation(value);
						results.put(Attribute.Types.RNG_SIMULATION.getName(), rng);
						resultL.add(rng);
						
					} else if ("Key Value Present".equals(attrName)) {  //requires version 1.2 or later, kept as a simulated attribute
						if (clientVersion == null || (clientVersion.getMajor().intValue() <= 1 && clientVersion.getMinor().intValue() < 2)) {
							throw new KMIPException(7, 
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						} 

						// Stored under "y-KeyValuePresent". The lookup and the put must use the
						// same key for the duplicate check to work.
						KeyValuePresentSimulation present = (KeyValuePresentSimulation)results.get("y-KeyValuePresent");
						if (present != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}

						// An absent flag is stored as false.
						Boolean present_val = ((KeyValuePresent)(Object)kValue).getKeyValuePresent();
						if (present_val == null) {
							present_val = new Boolean(false);
						}
						present = new KeyValuePresentSimulation(present_val);
						results.put("y-KeyValuePresent", present);
						resultL.add(present);

					} else if ("Key Value Location".equals(attrName)) {
						if (clientVersion == null || (clientVersion.getMajor().intValue() <= 1 && clientVersion.getMinor().intValue() < 2)) {
							throw new KMIPException(7, 
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						}
						KeyValueLocationSimulation location = (KeyValueLocationSimulation)results.get("y-KeyValueLocation");
						String locationS = kValue.getKMIPData().getValueAsString();
						int type = 0;
						Integer typeI = (int) kValue.getKMIPData().getType();
						if (typeI != null) {type = typeI.intValue();}
						KeyValueLocationSimulation.KeyValueLocationSimulationValue value =  new KeyValueLocationSimulation.KeyValueLocationSimulationValue(locationS);
						if (location == null) {
							location = new KeyValueLocationSimulation();
							// Key Value Location entries are indexed by the method-wide counter,
							// not by the client's Index. Three occurrences get 0, 1 and 2 in
							// arrival order, whatever Index each one carried.
							location.addEntry(new IndexedAttributeValue(indexLocation++, value));
							results.put("y-KeyValueLocation", location);
							resultL.add(location);
						} else {
							location.addEntry(new IndexedAttributeValue(indexLocation++, value));
						}

					} else if (attrName.startsWith("x-")) {
						Custom custom = (Custom)results.get(attrName);
						byte type = kValue.getKMIPData().getType();
						String value = null;
						Custom.Type ctType = null; 
						if (7 == type) {
							value = kValue.getKMIPData().getDataTextString(4325421).getValue();
							ctType = Custom.Type.JAVA_STRING;
						} else {   //other types are stored as the Base64 of their TTLV encoding
							Encoder coder = new TTLVEncoder();
							try {
								byte[] bytes = coder.encode(kValue.getKMIPData());
								value = (new sun.misc.BASE64Encoder()).encodeBuffer(bytes);
								ctType = Custom.Type.TTLV_TO_HEX_STRING;
							} catch (Exception e) {
								throw new KMIPException(7, 
										e.getLocalizedMessage());
							}
						}
						if (custom == null) {
							custom = new CustomClient(attrName);
 
							// Client custom attributes may repeat under one name. Each occurrence
							// is added under the client's Index, which may be null.
							custom.addEntry(new IndexedAttributeValue(indexI, new Custom.CustomValue(ctType, value)));
							results.put(attrName, custom);
							resultL.add(custom);
						} else {
							custom.addEntry(new IndexedAttributeValue(indexI, new Custom.CustomValue(ctType, value)));
						}

					} else if (attrName.startsWith("y-")) {
						Custom custom = (Custom)results.get(attrName);
						byte type = kValue.getKMIPData().getType();
						if (7 != type) {
							throw new KMIPException(7, tpr.getString("TKLMAdapter.8")); 
						}
						String value = kValue.getKMIPData().getDataTextString(4325421).getValue();
						if (custom == null) {
							custom = new CustomServer(attrName);
							custom.addEntry(new IndexedAttributeValue(indexI, new Custom.CustomValue(value)));
							results.put(attrName, custom);
							resultL.add(custom);
						} else {
							custom.addEntry(new IndexedAttributeValue(indexI, new Custom.CustomValue(value)));
						} 

					} else if ("Digital Signature Algorithm".equals(attrName)) {
						DigitalSignatureAlgorithm alg = (DigitalSignatureAlgorithm)results.get(attrName);
						if (alg != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int algI = kValue.getKMIPData().getDataEnum(4325550).getValue();
						alg = new DigitalSignatureAlgorithm(new DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue(algI));
						results.put(attrName, alg);
						resultL.add(alg);

					} else if ("X.509 Certificate Identifier".equals(attrName)) {
						// As in the Issuer branch, the index and duplicate checks here throw plain
						// RuntimeException, which bypasses the conversion in the handler.
						X509CertificateIdentifier identifier = (X509CertificateIdentifier)results.get(attrName);
						if (index != 0) {
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						com.ibm.tklm.kmip.attributes.X509CertificateIdentifier identifierKmip = 
							(com.ibm.tklm.kmip.attributes.X509CertificateIdentifier)kValue;
						// Both parts are kept as the toString() of the returned values, not
						// Base64-encoded as in the Issuer branch.
						String certIssuerDN = identifierKmip.getIssuerDistringuishedName().toString();
						String serialNumber = identifierKmip.getCertificateSerialNumber().toString();

						X509CertificateIdentifier.X509CertificateIdentifierValue iv = new X509CertificateIdentifier.X509CertificateIdentifierValue(certIssuerDN, serialNumber);
						if (identifier != null) {
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						identifier = new X509CertificateIdentifier(iv);
						results.put(attrName, identifier);
						resultL.add(identifier);

					} else if ("Certificate Length".equals(attrName)) {
						CertificateLength length = (CertificateLength)results.get(attrName);
						if (length != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int lengthI = kValue.getKMIPData().getDataInteger(4325549).getValue();
						length = new CertificateLength(lengthI);
						results.put(attrName, length);
						resultL.add(length);
					} else if ("Sensitive".equals(attrName)) {
						Sensitive sensitiveAttr = (Sensitive)results.get(attrName);
						if (sensitiveAttr != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						// The duplicate check throws KMIPException, but the index check throws a
						// plain RuntimeException.
						if (index != 0) {
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						boolean sensitive_val = kValue.getKMIPData().getDataBoolean(4325664).getValue();
						sensitiveAttr = new Sensitive(sensitive_val);
						// The literal key equals attrName, so the duplicate lookup above finds it.
						results.put("Sensitive", sensitiveAttr);
						resultL.add(sensitiveAttr);
					} else if ("Extractable".equals(attrName)) {
						Extractable extractableAttr = (Extractable)results.get(attrName);
						if (extractableAttr != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						boolean extractable_val = kValue.getKMIPData().getDataBoolean(4325666).getValue();
						extractableAttr = new Extractable(extractable_val);
						results.put("Extractable", extractableAttr);
						resultL.add(extractableAttr);
					} else if ("PKCS#12 Friendly Name".equals(attrName)) {
						PKCS12FriendlyName pkcs12name = (PKCS12FriendlyName)results.get(attrName);
						if (pkcs12name != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						String alias = kValue.getKMIPData().getValueAsString();
						pkcs12name = new PKCS12FriendlyName(alias);
						results.put(attrName, pkcs12name);
						resultL.add(pkcs12name);
						
					} else {
						// Any name not matched above is rejected, using the same message key as a
						// version mismatch. That includes names without an "x-" or "y-" prefix.
						throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
					}
				} catch (RuntimeException re) {
					Throwable wrappedT = re.getCause();
					if (wrappedT != null && wrappedT instanceof com.ibm.tklm.common.exception.kmip.KMIPException) {
						com.ibm.tklm.common.exception.kmip.KMIPException wrappedKE = (com.ibm.tklm.common.exception.kmip.KMIPException)wrappedT;
						String thatMsg = wrappedKE.getLocalizedMessage();
						throw new KMIPException(7, thatMsg);
					}
					throw re;
				}
			}
		}
		debug.exit("kmipserver", className, methodName); 
		// Only the map is returned. Its keys are KMIP attribute names, except for the internal
		// keys used for Fresh, Key Value Present, Key Value Location and Random Number Generator.
		return results;
	}
	
}
