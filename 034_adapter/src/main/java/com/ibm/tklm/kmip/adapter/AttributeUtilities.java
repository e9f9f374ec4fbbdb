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
import com.ibm.tklm.kmip.attributes.ApplicationSpecificID;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.Digestv11;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.KeyValueLocation;
import com.ibm.tklm.kmip.attributes.X509CertificateIssuer;
import com.ibm.tklm.kmip.attributes.X509CertificateSubject;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.encoder.Encoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import sun.misc.BASE64Encoder;

/**
 * Static helpers that map KMIP request attributes to TKLM attribute value objects.
 */
public class AttributeUtilities {
	private static final String className = AttributeUtilities.class.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Server attribute names that, besides the list, are also copied onto answer's own fields.
	 */
	private static final String WWN = "y-WorldWideName";
	private static final String DEVICE_TYPE = "y-DeviceType";
	private static final String MACHINE_AFFINITY = "y-MachineAffinity";
	private static final String SERIAL_NO = "y-DeviceSerialNumber";
	
	/**
	 * By usage, TKLMAdapter.5 marks a repeated attribute, .6 a non-zero index, .8 a non-text
	 * server attribute, and .9 an unknown name or one the client version does not allow.
	 */
	private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");
	
	private AttributeUtilities() {
		// static calls only on this
	}
	
	private static final KMIPProtocolVersion version10 = new KMIPProtocolVersion(1, 0);
	
	/**
	 * Converts the attributes of one KMIP request into TKLM attribute objects and returns them in
	 * a TKLMVObjsArray. A null array gives an empty result. collectLike makes values with the same
	 * name share one recorded object. allowLike lets a single instance attribute repeat. Every
	 * rejection is a KMIPException with code 7.
	 */
	public static TKLMVObjsArray convertToVobjects(KMIPAttribute[] kmipAttrs, boolean collectLike,
			boolean allowLike, KMIPProtocolVersion clientVersion) throws KMIPException {
		String methodName = "convertToVobjects(KMIPAttribute[],boolean,boolean)";
		debug.entry("kmipserver", className, methodName);
		
		// Duplicate checks look only in this map, keyed by attribute name. Most branches write to
		// it only when collectLike is set. So with collectLike false, a repeated single instance
		// attribute is never detected, and each repeat becomes its own object.
		HashMap<String, Attribute> results = new HashMap<String, Attribute>();
		ArrayList<Attribute> resultL = new ArrayList<Attribute>();
		TKLMVObjsArray answer = new TKLMVObjsArray();
		Integer indexLocation = 0 ;
		if (kmipAttrs != null) {
			for (int i = 0; i < kmipAttrs.length; i++) {
				KMIPAttribute kAttr = kmipAttrs[i];
				String attrName = kAttr.getName();
				Integer indexI = kAttr.getIndex();
				int index;
				// A missing index counts as 0 for the single instance checks. The multi instance
				// branches pass the original indexI, which may be null.
				if (indexI == null) {
					index = 0;
				} else {
					index = indexI;
				}
				KMIPAttributeValue kValue = kAttr.getValue();
				try {
					if ("State".equals(attrName)) {
						// this is a single instance attribute
						State state = (State) results.get(attrName);
						if (state != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						// A single instance attribute must carry index 0, or no index at all.
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int stateI = kValue.getKMIPData().getDataEnum(4325517).getValue();
						state = new State(new State.StateValue(stateI));
						if (collectLike) {
							results.put(attrName, state);
						}
						resultL.add(state);
					} else if ("Initial Date".equals(attrName)) {
						// this is a single instance attribute
						Initial initial = (Initial) results.get(attrName);
						if (initial != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Date initialD = kValue.getKMIPData().getDataDateTime(4325408).getDate();
						initial = new Initial(initialD);
						if (collectLike) {
							results.put(attrName, initial);
						}
						resultL.add(initial);
					} else if ("Original Creation Date".equals(attrName)) {
						// this is a single instance attribute
						if (clientVersion != null && ((clientVersion.getMajor() > 1) || (clientVersion.getMinor() >= 2))) {
							OriginalCreation orig = (OriginalCreation) results.get(attrName);
							if (orig != null && !allowLike) {
								throw new KMIPException(7,
										MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
							} 
							if (index != 0) {
								throw new KMIPException(7,
										MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
							}
							Date origD = kValue.getKMIPData().getDataDateTime(4325564).getDate();
							orig = new OriginalCreation(origD);
							if (collectLike) {
								results.put(attrName, orig);
							}
							resultL.add(orig);
						} else {
							// client version is not compatible
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						}
					} else if ("Activation Date".equals(attrName)) {
						// this is a single instance attribute
						Activation activation = (Activation) results.get(attrName);
						if (activation != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Date activationD = kValue.getKMIPData().getDataDateTime(4325408).getDate();
						activation = new Activation(activationD);
						if (collectLike) {
							results.put(attrName, activation);
						}
						resultL.add(activation);
					} else if ("Process Start Date".equals(attrName)) {
						// this is a single instance attribute
						ProcessStart processStart = (ProcessStart) results.get(attrName);
						if (processStart != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Date processStartD = kValue.getKMIPData().getDataDateTime(4325479).getDate();
						processStart = new ProcessStart(processStartD);
						if (collectLike) {
							results.put(attrName, processStart);
						}
						resultL.add(processStart);
					} else if ("Protect Stop Date".equals(attrName)) {
						// this is a single instance attribute
						ProtectStop protectStop = (ProtectStop) results.get(attrName);
						if (protectStop != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Date protectStopD = kValue.getKMIPData().getDataDateTime(4325480).getDate();
						protectStop = new ProtectStop(protectStopD);
						if (collectLike) {
							results.put(attrName, protectStop);
						}
						resultL.add(protectStop);
					} else if ("Deactivation Date".equals(attrName)) {
						// this is a single instance attribute
						Deactivation deactivation = (Deactivation) results.get(attrName);
						if (deactivation != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Date deactivationD = kValue.getKMIPData().getDataDateTime(4325423).getDate();
						deactivation = new Deactivation(deactivationD);
						if (collectLike) {
							results.put(attrName, deactivation);
						}
						resultL.add(deactivation);
					} else if ("Destroy Date".equals(attrName)) {
						// this is a single instance attribute
						Destroy destroy = (Destroy) results.get(attrName);
						if (destroy != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Date destroyD = kValue.getKMIPData().getDataDateTime(4325427).getDate();
						destroy = new Destroy(destroyD);
						if (collectLike) {
							results.put(attrName, destroy);
						}
						resultL.add(destroy);
					} else if ("Compromise Occurrence Date".equals(attrName)) {
						// this is a single instance attribute
						CompromiseOccurrence compromiseOccurrence = (CompromiseOccurrence) results.get(attrName);
						if (compromiseOccurrence != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Date compromiseOccurrenceD = kValue.getKMIPData().getDataDateTime(4325409).getDate();
						compromiseOccurrence = new CompromiseOccurrence(compromiseOccurrenceD);
						if (collectLike) {
							results.put(attrName, compromiseOccurrence);
						}
						resultL.add(compromiseOccurrence);
					} else if ("Compromise Date".equals(attrName)) {
						// this is a single instance attribute
						Compromise compromise = (Compromise) results.get(attrName);
						if (compromise != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Date compromiseD = kValue.getKMIPData().getDataDateTime(4325408).getDate();
						compromise = new Compromise(compromiseD);
						if (collectLike) {
							results.put(attrName, compromise);
						}
						resultL.add(compromise);
					} else if ("Revocation Reason".equals(attrName)) {
						// this is a single instance attribute
						RevocationReason rr = (RevocationReason) results.get(attrName);
						if (rr != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						String reasonS = ((com.ibm.tklm.kmip.attributes.RevocationReason)kValue).getMessage();
						int code = 0;
						Integer codeI = ((com.ibm.tklm.kmip.attributes.RevocationReason)kValue).getReasonCode();
						if (codeI != null) {
							code = codeI;
						}
						RevocationReason.RevocationReasonValue rrv = new RevocationReason.RevocationReasonValue(code, reasonS);
						// This second check rejects a repeated Revocation Reason even when
						// allowLike is set. Two can only appear together when collectLike is
						// false, because then nothing is recorded.
						if (rr != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						rr = new RevocationReason(rrv);
						if (collectLike) {
							results.put(attrName, rr);
						}
						resultL.add(rr);
					} else if ("Unique Identifier".equals(attrName)) {
						// this is a single instance attribute
						UniqueIdentifier uuid = (UniqueIdentifier) results.get(attrName);
						if (uuid != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						String uuidS = kValue.getKMIPData().getValueAsString();
						uuid = new UniqueIdentifier(uuidS);
						if (collectLike) {
							results.put(attrName, uuid);
						}
						resultL.add(uuid);
					} else if ("Usage Limits".equals(attrName)) {
						// this is a single instance attribute
						UsageLimits usage = (UsageLimits) results.get(attrName);
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Long totalCountL = ((com.ibm.tklm.kmip.attributes.UsageLimits)kValue).getTotalCount();
						Long currentCountL = ((com.ibm.tklm.kmip.attributes.UsageLimits)kValue).getCurrentCount();
						int typeint = 0;
						Integer typeI = ((com.ibm.tklm.kmip.attributes.UsageLimits)kValue).getCountType();
						if (typeI != null) {
							typeint = typeI;
						}
						UsageLimits.Type type = null;
						// Count type 1 maps to BYTE and 2 to OBJECT. Any other value, including a
						// missing one, leaves the type null.
						if (typeint == 1) {
							type = UsageLimits.Type.BYTE;
						} else if (typeint == 2) {
							type = UsageLimits.Type.OBJECT;
						}
						UsageLimits.UsageLimitsValue ulv = new UsageLimits.UsageLimitsValue(
								type, totalCountL, currentCountL);
						if (usage == null) {
							usage = new UsageLimits(ulv);
							if (collectLike) {
								results.put(attrName, usage);
							}
						} else {
							if (allowLike) {
								// this is multiInstance
								// just reusing local variable
							} else {
								throw new KMIPException(7,
										MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
							}
						}
						resultL.add(usage);
					} else if ("Cryptographic Length".equals(attrName)) {
						// this is a single instance attribute
						Length length = (Length) results.get(attrName);
						if (length != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int lengthI = kValue.getKMIPData().getDataInteger(4325418).getValue();
						length = new Length(lengthI);
						if (collectLike) {
							results.put(attrName, length);
						}
						resultL.add(length);
					} else if ("Name".equals(attrName)) {
						// this is a multi instance attribute
						Name name = (Name) results.get(attrName);
						String nameS = ((com.ibm.tklm.kmip.attributes.Name)kValue).getName();
						// A missing name type defaults to 0.
						int type = 0;
						Integer typeI = ((com.ibm.tklm.kmip.attributes.Name)kValue).getNameType();
						if (typeI != null) {
							type = typeI;
						}
						Name.NameValue value = new Name.NameValue(type, nameS);
						
						if(name == null) {
							name = new Name();
							// A multi instance value becomes an entry of one object per name. The
							// object joins resultL only at its first value; later values are
							// reached through that object. Without collectLike, each value makes
							// its own object.
							name.addEntry(new IndexedAttributeValue(indexI, value));
							if (collectLike) {
								results.put(attrName, name);
							}
							resultL.add(name);
						} else {
							name.addEntry(new IndexedAttributeValue(indexI, value));
						}
					} else if ("Alternative Name".equals(attrName)) {
						// this is a multi instance attribute
						AlternativeName altName = (AlternativeName) results.get(attrName);
						String altNameS = ((com.ibm.tklm.kmip.attributes.AlternativeName)kValue).getAlternativeName();
						// A missing alternative name type defaults to 0.
						int type = 0;
						Integer typeI = ((com.ibm.tklm.kmip.attributes.AlternativeName)kValue).getAlternativeNameType();
						if (typeI != null) {
							type = typeI;
						}
						AlternativeName.AlternativeNameValue value = new AlternativeName.AlternativeNameValue(type, altNameS);
						
						if(altName == null) {
							altName = new AlternativeName();
							altName.addEntry(new IndexedAttributeValue(indexI, value));
							if (collectLike) {
								results.put(attrName, altName);
							}
							resultL.add(altName);
						} else {
							altName.addEntry(new IndexedAttributeValue(indexI, value));
						}
					} else if ("Object Group".equals(attrName)) {
						// this is a multi instance attribute
						ObjectGroup name = (ObjectGroup) results.get(attrName);
						String nameS = kValue.getKMIPData().getValueAsString();
						ObjectGroup.ObjectGroupValue value = new ObjectGroup.ObjectGroupValue(nameS);
						
						if(name == null) {
							name = new ObjectGroup();
							name.addEntry(new IndexedAttributeValue(indexI, value));
							if (collectLike) {
								results.put(attrName, name);
							}
							resultL.add(name);
						} else {
							name.addEntry(new IndexedAttributeValue(indexI, value));
						}
					} else if ("Link".equals(attrName)) {
						// this is a multi instance attribute
						Link link = (Link) results.get(attrName);
						String uuidS = ((com.ibm.tklm.kmip.attributes.Link)kValue).getLinkedObjectIdentifier();
						Integer typeI = ((com.ibm.tklm.kmip.attributes.Link)kValue).getLinkType();
						// The link type is passed as given and may be null.
						Link.LinkValue value = new Link.LinkValue(typeI, uuidS);
						
						if(link == null) {
							link = new Link();
							link.addEntry(new IndexedAttributeValue(indexI, value));
							if (collectLike) {
								results.put(attrName, link);
							}
							resultL.add(link);
						} else {
							link.addEntry(new IndexedAttributeValue(indexI, value));
						}
					} else if ("Application Specific Information".equals(attrName)) {
						// this is a multi instance attribute
						ApplicationSpecificInformation asi = (ApplicationSpecificInformation) results.get(attrName);
						
						String appName = ((ApplicationSpecificID)kValue).getApplicationName();
						String appInfo = ((ApplicationSpecificID)kValue).getApplicationIdentifier();
						ApplicationSpecificInformation.ApplicationSpecificInformationValue asiv = new ApplicationSpecificInformation.ApplicationSpecificInformationValue(appName, appInfo);
						
						if(asi == null) {
							asi = new ApplicationSpecificInformation();
							asi.addEntry(new IndexedAttributeValue(indexI, asiv));
							if (collectLike) {
								results.put(attrName, asi);
							}
							resultL.add(asi);
						} else {
							asi.addEntry(new IndexedAttributeValue(indexI, asiv));
						}
					} else if ("Cryptographic Algorithm".equals(attrName)) {
						// this is a single instance attribute
						Algorithm alg = (Algorithm) results.get(attrName);
						if (alg != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int algI = kValue.getKMIPData().getDataEnum(4325416).getValue();
						alg = new Algorithm(new Algorithm.AlgorithmValue(algI));
						if (collectLike) {
							results.put(attrName, alg);
						}
						resultL.add(alg);
					} else if ("Cryptographic Usage Mask".equals(attrName)) {
						// this is a single instance attribute
						UsageMask um = (UsageMask)results.get(attrName);
						if (um != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int umI = kValue.getKMIPData().getDataInteger(4325420).getValue();
						um = new UsageMask(new UsageMask.UsageMaskValue(umI));
						if (collectLike) {
							results.put(attrName, um);
						}
						resultL.add(um);
					} else if ("Object Type".equals(attrName)) {
						ObjectType ot = (ObjectType) results.get(attrName);
						if (ot != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int otI = kValue.getKMIPData().getDataEnum(4325463).getValue();
						ot = new ObjectType(new ObjectType.ObjectTypeValue(otI));
						if (collectLike) {
							results.put(attrName, ot);
						}
						resultL.add(ot);
					} else if ("X.509 Certificate Issuer".equals(attrName)) {
						Issuer issuer = (Issuer) results.get(attrName);
						if (index != 0) {
							throw new RuntimeException(
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						X509CertificateIssuer issuerX = ((X509CertificateIssuer)kValue);
						// The issuer distinguished name and each alternative name are stored as
						// Base64 of their raw bytes.
						String certIssuerDN = new BASE64Encoder().encode(issuerX.getIssuerDistringuishedName());
						byte[][] ansb = issuerX.getIssuerAlternativeNames();
						ArrayList<String> ans = new ArrayList<String>();
						for (int j = 0; j < ansb.length; j++) {
							ans.add(new BASE64Encoder().encode(ansb[j]));
						}

						Issuer.IssuerValue iv = new Issuer.IssuerValue(certIssuerDN, null, ans);
						
						if(issuer == null) {
							issuer = new Issuer(iv);
							if (collectLike) {
								results.put(attrName, issuer);
							}
						} else {
							if (allowLike) {
								// this is multiInstance
								// just reusing local variable
							} else {
								throw new RuntimeException(
										MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
							}
						}
						resultL.add(issuer);
					} else if ("X.509 Certificate Subject".equals(attrName)) {
						Subject subject = (Subject) results.get(attrName);
						if (index != 0) {
							throw new RuntimeException(
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						X509CertificateSubject subjectX = ((X509CertificateSubject)kValue);
						// The subject name and its alternative names are stored as Base64 text, as
						// for the issuer.
						String certSubjectDN = new BASE64Encoder().encode(subjectX.getSubjectDistringuishedName());
						byte[][] ansb = subjectX.getSubjectAlternativeNames();
						ArrayList<String> sns = new ArrayList<String>();
						for (int j = 0; j < ansb.length; j++) {
							sns.add(new BASE64Encoder().encode(ansb[j]));
						}

						Subject.SubjectValue iv = new Subject.SubjectValue(certSubjectDN, sns);
						
						if(subject == null) {
							subject = new Subject(iv);
							if (collectLike) {
								results.put(attrName, subject);
							}
						} else {
							if (allowLike) {
								// this is multiInstance
								// just reusing local variable
							} else {
								throw new RuntimeException(
										MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
							}
						}
						resultL.add(subject);
					} else if ("Digest".equals(attrName)) {
						// this is a multi instance attribute
						Digest digest = (Digest) results.get(attrName);
						int hash = 0;
						int format = 0;
						Integer hashI = ((com.ibm.tklm.kmip.attributes.Digest)kValue).getHashingAlgorithm();
						if (hashI != null) {
							hash = hashI;
						}
						byte[] digestB = ((com.ibm.tklm.kmip.attributes.Digest)kValue).getDigestValue();
						
						// Only a Digestv11 value carries a key format type. Otherwise format stays
						// 0, as does a missing hashing algorithm.
						if (kValue instanceof Digestv11) {
							Integer formatI = ((Digestv11)kValue).getKeyFormatType();
							if (formatI != null) {
								format = formatI;
							}
						}
						Digest.DigestValue value = new Digest.DigestValue(hash, digestB, format);
						if(digest == null) {
							digest= new Digest();
							digest.addEntry(new IndexedAttributeValue(indexI, value));
							if (collectLike) {
								results.put(attrName, digest);
							}
							resultL.add(digest);
						} else {
							digest.addEntry(new IndexedAttributeValue(indexI, value));
						}
					} else if ("Certificate Type".equals(attrName)) {
						// this is a single instance attribute
						Type type = (Type) results.get(attrName);
						if (type != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int typeI = kValue.getKMIPData().getDataEnum(4325405).getValue();
						type = new Type(new Type.TypeValue(typeI));
						if (collectLike) {
							results.put(attrName, type);
						}
						resultL.add(type);
					} else if ("Cryptographic Parameters".equals(attrName)) {
						// this is a multi instance attribute
						Parameters ps = (Parameters) results.get(attrName);
						Integer cipherI = ((CryptographicParameters)kValue).getBlockCipherMode();
						Integer hashI = ((CryptographicParameters)kValue).getHashingAlgorithm();
						Integer padI = ((CryptographicParameters)kValue).getPaddingMethod();
						Integer roleI = ((CryptographicParameters)kValue).getKeyRoleType();
						boolean ivFlagB = ((CryptographicParameters)kValue).getIvFlag();
						Integer cryptoAlgoI = ((CryptographicParameters)kValue).getCryptoAlgoithm();
						Integer saltLengthI = ((CryptographicParameters)kValue).getSaltLength();
						byte[] pSourceB = ((CryptographicParameters)kValue).getPSource();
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
							mode = new Parameters.Mode(cipherI);
						}
						if (roleI != null) {
							role = new Parameters.Role(roleI);
						}
						if (hashI != null) {
							hash = new Parameters.Hash(hashI);
						}
						if (padI != null) {
							padding = new Parameters.Padding(padI);
						}
						// The IV flag is always set because getIvFlag returns a primitive. The
						// other parts stay null when the client leaves them out.
						ivFlag  = new Parameters.IVFlag(ivFlagB);
						if (cryptoAlgoI != null) {
							crypto = new Parameters.Crypto(cryptoAlgoI);
						}
						if (saltLengthI != null) {
							saltLength = new Parameters.SaltLength(saltLengthI);
						}
						if (pSourceB != null) {
							pSource = new Parameters.PSource(pSourceB);
						}
						if (maskGeneratorI != null) {
							maskGenerator = new Parameters.MaskGeneratorAlgorithm(maskGeneratorI);
						}
						if (maskGenHashAlgoI != null) {
							maskGenHashAlgo = new Parameters.MaskGeneratorHashingAlgorithm(maskGenHashAlgoI);
						}
						if (tagLengthI != null) {
							tagLength = new Parameters.TagLength(tagLengthI);
						}
						Parameters.ParametersValue pv = new Parameters.ParametersValue(mode, hash, padding, role, ivFlag,
								crypto, saltLength, pSource, maskGenerator, maskGenHashAlgo, tagLength);
						
						if(ps == null) {
							ps = new Parameters();
							// Unlike the other multi instance branches, this uses the defaulted
							// index, so a missing index is stored as 0.
							ps.addEntry(new IndexedAttributeValue(index, pv));
							if (collectLike) {
								results.put(attrName, ps);
							}
							resultL.add(ps);
						} else {
							ps.addEntry(new IndexedAttributeValue(index, pv));
						}
					} else if ("Contact Information".equals(attrName)) {
						// this is a single instance attribute
						ContactInformation ci = (ContactInformation) results.get(attrName);
						if (ci != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						String info = kValue.getKMIPData().getDataTextString(4325410).getValue();
						ci = new ContactInformation(info);
						if (collectLike) {
							results.put(attrName, ci);
						}
						resultL.add(ci);
					} else if ("Archive Date".equals(attrName)) {
						// this is a single instance attribute
						Archive archive = (Archive) results.get(attrName);
						if (archive != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Date archiveD = kValue.getKMIPData().getDataDateTime(4325381).getDate();
						archive = new Archive(archiveD);
						if (collectLike) {
							results.put(attrName, archive);
						}
						resultL.add(archive);
					} else if ("Operation Policy Name".equals(attrName)) {
						// this is a single instance attribute
						OperationPolicyName name = (OperationPolicyName) results.get(attrName);
						if (name != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						String nameS = kValue.getKMIPData().getValueAsString();
						name = new OperationPolicyName(nameS);
						if (collectLike) {
							results.put(attrName, name);
						}
						resultL.add(name);
					} else if ("Last Change Date".equals(attrName)) {
						// this is a single instance attribute
						LastChanged lastChanged = (LastChanged) results.get(attrName);
						if (lastChanged != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Date lastChangedD = kValue.getKMIPData().getDataDateTime(4325448).getDate();
						lastChanged = new LastChanged(lastChangedD);
						if (collectLike) {
							results.put(attrName, lastChanged);
						}
						resultL.add(lastChanged);
					} else if ("Lease Time".equals(attrName)) {
						// this is a single instance attribute
						LeaseTime leaseTime = (LeaseTime) results.get(attrName);
						if (leaseTime != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int lengthI = kValue.getKMIPData().getDataInteger(4325449).getValue();
						leaseTime = new LeaseTime(lengthI);
						if (collectLike) {
							results.put(attrName, leaseTime);
						}
						resultL.add(leaseTime);
					} else if ("Fresh".equals(attrName)) {
						// this is a single instance attribute
						if (clientVersion != null && ((clientVersion.getMajor() > 1) || (clientVersion.getMinor() >= 1))) {
							FreshSimulation fresh = (FreshSimulation) results.get("y-" + attrName);
							// Fresh is stored under "y-Fresh" and is always recorded. A repeat is
							// therefore rejected whatever collectLike or allowLike say.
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
							results.put("y-" + attrName, fresh);
							resultL.add(fresh);
						} else {
							// client version is not compatible
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						}
					} else if ("Random Number Generator".equals(attrName)) {
						// this is a single instance attribute
						if (clientVersion != null && ((clientVersion.getMajor() > 1) || (clientVersion.getMinor() >= 3))) {
							// Recorded under the RNG_SIMULATION type name, always. A second Random
							// Number Generator is therefore rejected whatever allowLike says.
							RNGSimulation rng = (RNGSimulation) results.get(Attribute.Types.RNG_SIMULATION.getName());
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
								// The whole data item is encoded back to TTLV bytes and kept as
								// Base64 text, not parsed into fields.
								byte[] bytes = new TTLVEncoder().encode(kValue.getKMIPData());
								value = new BASE64Encoder().encodeBuffer(bytes);
							} catch (Exception e) {
								throw new KMIPException(7, e.getLocalizedMessage());
							}
							rng = new RNGSimulation(value);
							results.put(Attribute.Types.RNG_SIMULATION.getName(), rng);
							resultL.add(rng);
						} else {
							// client version is not compatible
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						}	
					} else if("Key Value Location".equals(attrName)){
						// this is a multi instance attribute
						debug.trace("kmipserver", className, methodName,"Key Value Location "+attrName+" index "+indexLocation);
						if (clientVersion != null && ((clientVersion.getMajor() > 1) || (clientVersion.getMinor() >= 2))) {
							KeyValueLocationSimulation location = (KeyValueLocationSimulation) results.get(attrName);
							String KeyValueLocationValue = ((KeyValueLocation)kValue).getKeyValueLocationValue();
							int KeyValueLocationType =  ((KeyValueLocation)kValue).getKeyValueLocationType();
							// The location value and type are joined into one string. For example,
							// value "loc1" with type 2 becomes "loc1KEYVALUELOCATION2".
							String locationS = KeyValueLocationValue + "KEYVALUELOCATION" + KeyValueLocationType;					
							int type = 0; 
							Integer typeI = (int) (kValue.getKMIPData().getType());
							if (typeI != null) {
								type = typeI;
							}
							KeyValueLocationSimulation.KeyValueLocationSimulationValue value = new KeyValueLocationSimulation.KeyValueLocationSimulationValue(locationS);
							if(location == null) {
								location = new KeyValueLocationSimulation();							
								// Entries are numbered by a counter that is local to this call. It
								// starts at 0 and follows arrival order; the client's index is not
								// used here.
								location.addEntry(new IndexedAttributeValue(indexLocation++, value));
								if (collectLike) {
									results.put("y-KeyValueLocation", location);
								}
								resultL.add(location);
							} else {
								location.addEntry(new IndexedAttributeValue(indexLocation++, value));
							}
						} else {
							// client version is not compatible
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						}													
					} else if("Key Value Present".equals(attrName)){
						// Same 1.2 or later rule as Original Creation Date.
						if (clientVersion != null && ((clientVersion.getMajor() > 1) || (clientVersion.getMinor() >= 2))) {
							// this is a single instance attribute
							KeyValuePresentSimulation present = (KeyValuePresentSimulation) results.get("y-KeyValuePresent");
							if(present != null) {
								throw new KMIPException(7,
										MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
							}
							if (index != 0) { // i.e. not index ZERO
								throw new KMIPException(7,
										MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
							}
							Boolean present_val = kValue.getKMIPData().getDataBoolean("Key Value Present").getValue();
							// A missing boolean value counts as false.
							if(present_val==null)
								present_val = new Boolean(false);
							present = new KeyValuePresentSimulation(present_val);
							results.put("y-KeyValuePresent", present);
							resultL.add(present);														
					} else {
							// client version is not compatible
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						}
					
					} else if (attrName.startsWith("x-")) {
						// a custom client attribute
						Custom custom = (Custom) results.get(attrName);
						byte type = kValue.getKMIPData().getType();
						String value = null;
						Custom.Type ctType = null;
						
						// Type 7 values are read as text strings and stored as they are. Any other
						// type is encoded back to TTLV and stored as Base64 text.
						if (7 == type) {
							value = kValue.getKMIPData().getDataTextString(4325421).getValue();
							ctType = Custom.Type.JAVA_STRING;
						} else {
							Encoder coder = new TTLVEncoder();
							// a date value keeps its original UTC value
							boolean isUTCConversionRequired = true;
							if( 9==type ) {
								isUTCConversionRequired = false;
								// setUTCConversionFlag is a static call. The setting belongs to
								// the TTLVEncoder class, not to coder, and it is changed here only
								// for type 9.
								TTLVEncoder.setUTCConversionFlag(isUTCConversionRequired);
							}
							try {
								byte[] bytes = coder.encode(kValue.getKMIPData());
								value = new BASE64Encoder().encodeBuffer(bytes);
								ctType = Custom.Type.TTLV_TO_HEX_STRING;
							} catch (Exception e) {
								throw new KMIPException(7, e.getLocalizedMessage());
							}
						}
						if (custom == null) {
							// Client names become CustomClient and server names CustomServer. Both
							// collect every value of one name as indexed entries, like the other
							// multi instance attributes.
							custom = new CustomClient(attrName);
							custom.addEntry(new IndexedAttributeValue(indexI, new Custom.CustomValue(ctType, value)));
							if (collectLike) {
								results.put(attrName, custom);
							}
							resultL.add(custom);
						} else {
							custom.addEntry(new IndexedAttributeValue(indexI, new Custom.CustomValue(ctType, value)));
						}
					} else if (attrName.startsWith("y-")) {
						// a custom server attribute
						Custom custom = (Custom) results.get(attrName);
						byte type = kValue.getKMIPData().getType();
						String value = null;
						// A server attribute accepts only a text value (type 7). Any other type is
						// rejected with TKLMAdapter.8.
						if (7 == type) {
							value = kValue.getKMIPData().getDataTextString(4325421).getValue();
						} else {
							throw new KMIPException(7,
									tpr.getString("TKLMAdapter.8"));
						}
						if (custom == null) {
							custom = new CustomServer(attrName);
							custom.addEntry(new IndexedAttributeValue(indexI, 
									new Custom.CustomValue(value)));
							if (collectLike) {
								results.put(attrName, custom);
							}
							resultL.add(custom);
						} else {
							custom.addEntry(new IndexedAttributeValue(indexI,
									new Custom.CustomValue(value)));
						}
						// These four names are matched ignoring case and also handed to answer.
						// The same object stays in the attribute list as well.
						if (attrName.equalsIgnoreCase(DEVICE_TYPE)) { 
							answer.setDeviceType(custom);
						} else if (attrName.equalsIgnoreCase(MACHINE_AFFINITY)) {
							answer.setMachineAffinity(custom);
						} else if (attrName.equalsIgnoreCase(SERIAL_NO)) {
							answer.setDeviceSerialNumber(custom);
						} else if (attrName.equalsIgnoreCase(WWN)) {
							answer.setWorldWideName(custom);
						}
					} else if ("Digital Signature Algorithm".equals(attrName)) {
						// this is a single instance attribute
						DigitalSignatureAlgorithm alg = (DigitalSignatureAlgorithm)results.get(attrName);
						if (alg != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int algI = kValue.getKMIPData().getDataEnum(4325550).getValue();
						alg = new DigitalSignatureAlgorithm(new DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue(algI));
						if (collectLike) {
							results.put(attrName, alg);
						}
						resultL.add(alg);
					} else if ("Certificate Length".equals(attrName)) {
						// this is a single instance attribute
						CertificateLength length = (CertificateLength) results.get(attrName);
						if (length != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						int lengthI = kValue.getKMIPData().getDataInteger(4325549).getValue();
						length = new CertificateLength(lengthI);
						if (collectLike) {
							results.put(attrName, length);
						}
						resultL.add(length);
					} else if ("X.509 Certificate Identifier".equals(attrName)) {
						X509CertificateIdentifier issuer = (X509CertificateIdentifier) results.get(attrName);
						if (index != 0) {
							throw new RuntimeException(
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						com.ibm.tklm.kmip.attributes.X509CertificateIdentifier issuerX = ((com.ibm.tklm.kmip.attributes.X509CertificateIdentifier)kValue);
						// Both parts are stored as the toString of whatever the client value
						// returns.
						String certIssuerDN = issuerX.getIssuerDistringuishedName().toString();
						String serialNumber = (issuerX.getCertificateSerialNumber().toString());
						
						X509CertificateIdentifier.X509CertificateIdentifierValue iv = new X509CertificateIdentifier.X509CertificateIdentifierValue(certIssuerDN, serialNumber);
						
						if(issuer == null) {
							issuer = new X509CertificateIdentifier(iv);
							if (collectLike) {
								results.put(attrName, issuer);
							}
						} else {
							if (allowLike) {
								// this is multiInstance
								// just reusing local variable
							} else {
								throw new RuntimeException(
										MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
							}
						}
						resultL.add(issuer);
					} else if ("Sensitive".equals(attrName)) {
							Sensitive sensitive = (Sensitive) results.get(attrName);
							if (sensitive != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
							}
							if (index != 0) {
							throw new RuntimeException(
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
							}
							boolean sensitive_val = kValue.getKMIPData().getDataBoolean(4325664).getValue();
							sensitive = new Sensitive(sensitive_val);
							// Sensitive is recorded whatever collectLike is. A second Sensitive is
							// rejected whenever allowLike is false.
							results.put("Sensitive", sensitive);
							resultL.add(sensitive);
					} else if ("Extractable".equals(attrName)) {
						Extractable extractable = (Extractable) results.get(attrName);
						if (extractable != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new RuntimeException(
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						boolean extractable_val = kValue.getKMIPData().getDataBoolean(4325666).getValue();
						extractable = new Extractable(extractable_val);
						// Recorded unconditionally, as for Sensitive, so the duplicate check above
						// works even without collectLike.
						results.put("Extractable", extractable);
						resultL.add(extractable);
					} else if ("PKCS#12 Friendly Name".equals(attrName)) {
						PKCS12FriendlyName pkcs12name = (PKCS12FriendlyName) results.get(attrName);
						// There is no allowLike exemption here and the name is always recorded. A
						// second friendly name is therefore always rejected.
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
                      // Any name not matched above is refused with TKLMAdapter.9, the same message
                      // used for a client version that is too low.
                      throw new KMIPException(7,
                            MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
                    }
				} catch (RuntimeException re) {
					Throwable wrappedT = re.getCause();
					if (wrappedT != null && wrappedT instanceof com.ibm.tklm.common.exception.kmip.KMIPException) {
						com.ibm.tklm.common.exception.kmip.KMIPException wrappedKE
							= (com.ibm.tklm.common.exception.kmip.KMIPException)wrappedT;
						String thatMsg = wrappedKE.getLocalizedMessage();
						throw new KMIPException(7, thatMsg);
					}
					throw re;
				}
			}
		}
		debug.exit("kmipserver", className, methodName);
		// The array keeps attributes in the order in which each object was first added.
		answer.setTKLMAttrsArray(resultL.toArray(new Attribute[0]));
		return answer;
	}
	
	/**
	 * Same conversion with allowLike off, so repeats of single instance attributes are refused
	 * wherever they are recorded.
	 */
	public static TKLMVObjsArray convertToVobjects(KMIPAttribute[] kmipAttrs, 
			boolean collectLike, KMIPProtocolVersion clientVersion) throws KMIPException { 
		return convertToVobjects(kmipAttrs, collectLike, false, clientVersion);
	} // end convertToVobjects(2)
} // end AttributeUtilities
