/*
 * Converts attribute lists in both directions between the KMIP protocol form and the server's
 * vobject Attribute model; a KMIPAttribute holds a name, an optional index and a typed value.
 * Inbound, the convertToVobjects methods walk the KMIP attributes in order and dispatch on the
 * attribute name. They enforce the single-instance rules (no repeat, index 0) and merge repeated
 * multi-instance attributes into one holder found through a name-keyed HashMap; a few attributes
 * are kept under "y-" simulated names, some as Base64 text of their TTLV encoding. Outbound, the
 * convertToKMIPAttributes methods emit one KMIPAttribute per indexed value, send index 0 as no
 * index, optionally reject repeated single-valued entries, map simulated names back to KMIP names
 * and silently drop attributes the client's KMIPProtocolVersion is too old for. convertToVNames
 * turns template names into vobject names, and TKLMVObjsArray bundles the inbound result with four
 * device-related server custom attributes.
 */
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
import com.ibm.misc.BASE64Encoder;
import com.ibm.tklm.kmip.attributes.KeyValuePresent;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlwaysSensitive;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.NeverExtractable;
import com.ibm.tklm.common.vobjects.kmip.attributes.ShortUniqueIdentifier;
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
import java.util.Iterator;
import com.ibm.misc.BASE64Decoder;

public class AttributeUtilities {
	/**
	 * Class label passed to every debug entry, trace and exit call in this utility, so log lines
	 * can be attributed to it.
	 */
	private static final String className = AttributeUtilities.class.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Server custom attribute names that the bundle-returning convertToVobjects also copies into
	 * the matching TKLMVObjsArray field; that comparison ignores case, so "Y-WORLDWIDENAME"
	 * selects the same field as this constant.
	 */
	private static final String WWN = "y-WorldWideName";
	private static final String DEVICE_TYPE = "y-DeviceType";
	private static final String MACHINE_AFFINITY = "y-MachineAffinity";
	private static final String SERIAL_NO = "y-DeviceSerialNumber";
	
	/**
	 * Message source for every error text thrown here. The keys in use are .5 for a repeated
	 * single-instance attribute, .6 for a non-zero index where none is allowed, .8 for a non-text
	 * server custom value, .9 for an unknown name or a client version too old for the attribute,
	 * and .10 for a template name without a type. Most texts go through MessageFormat with the
	 * attribute name as the only argument.
	 */
	private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");
	
	private AttributeUtilities() {
		// static calls only on this
	}
	
	/**
	 * Reference version 1.0, used only by the Digest branches: a client version that compares
	 * greater than it gets the Digestv11 form carrying a key format type, otherwise the older
	 * Digest form without it.
	 */
	private static final KMIPProtocolVersion version10 = new KMIPProtocolVersion(1, 0);
	
	/**
	 * Turns KMIP attributes into vobject attributes, with one name branch per supported attribute.
	 * collectLike makes later occurrences of a name find the holder built earlier: multi-instance
	 * values are appended to it and single-instance repeats are checked against it. allowLike lets
	 * a single-instance repeat through instead of raising .5, and clientVersion gates attributes
	 * that first appear in later KMIP versions. Example: two Name attributes with indexes 0 and 1
	 * and collectLike true give one Name holding two entries; with collectLike false they give two
	 * separate Name objects in the result array.
	 */
	public static TKLMVObjsArray convertToVobjects(KMIPAttribute[] kmipAttrs, boolean collectLike,
			boolean allowLike, KMIPProtocolVersion clientVersion) throws KMIPException {
		String methodName = "convertToVobjects(KMIPAttribute[],boolean,boolean)";
		debug.entry("kmipserver", className, methodName);
		
		// Holders built so far in this call, keyed by attribute name or, for simulated attributes,
		// by their "y-" or RNG simulation name. Most branches store into it only when collectLike
		// is true, so with collectLike false their repeat checks find nothing. The Fresh, Random
		// Number Generator, Key Value Present, Sensitive, Extractable and PKCS#12 branches store
		// into it unconditionally.
		HashMap<String, Attribute> results = new HashMap<String, Attribute>();
		// Output in order of first appearance: a merged multi-instance holder is added once, when
		// it is created, and later values only grow it.
		ArrayList<Attribute> resultL = new ArrayList<Attribute>();
		// Result bundle; its device fields are set during the loop as matching server custom
		// attributes are seen, and its array is set once at the end.
		TKLMVObjsArray answer = new TKLMVObjsArray();
		// Running index for Key Value Location entries, starting at 0 and increased by one per
		// occurrence; the index sent by the client is not used for them. Example: three locations
		// get entries 0, 1 and 2 whatever indexes they arrived with.
		Integer indexLocation = 0 ;
		// A null input skips the loop and yields a bundle with an empty attribute array and no
		// device fields.
		if (kmipAttrs != null) {
			for (int i = 0; i < kmipAttrs.length; i++) {
				KMIPAttribute kAttr = kmipAttrs[i];
				String attrName = kAttr.getName();
				Integer indexI = kAttr.getIndex();
				int index;
				// A missing index counts as 0 for the single-instance checks, but most
				// multi-instance branches still pass the original, possibly null, indexI to
				// IndexedAttributeValue.
				if (indexI == null) {
					index = 0;
				} else {
					index = indexI;
				}
				// The value object is cast to a concrete KMIP structure in the branches that need
				// more than one field; the simpler branches read a single typed item from its KMIP
				// data.
				KMIPAttributeValue kValue = kAttr.getValue();
				// Per-attribute try, so runtime failures raised while reading one value can be
				// translated by the catch at the end of the loop body. Any KMIPException thrown
				// here ends the whole conversion at the first bad attribute.
				try {
					// Single-instance pattern shared by most branches below: look up an earlier
					// holder, reject a repeat with .5 unless allowLike is set, reject a non-zero
					// index with .6, read the typed value, build the holder, remember it when
					// collectLike is set and append it to the list. Example with collectLike true
					// and allowLike false: a second State is rejected; with allowLike true both
					// States are appended and the map keeps the second.
					if ("State".equals(attrName)) {
						// this is a single instance attribute
						State state = (State) results.get(attrName);
						if (state != null && !allowLike) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						} 
						// The repeat check comes first, so an attribute that is both repeated and
						// indexed reports .5 rather than .6.
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						// The state arrives as a KMIP enumeration item and only its integer value
						// is kept in the StateValue.
						int stateI = kValue.getKMIPData().getDataEnum(4325517).getValue();
						state = new State(new State.StateValue(stateI));
						// Without collectLike the holder is never remembered, which is why the
						// repeat check above can only fire when collectLike is true.
						if (collectLike) {
							results.put(attrName, state);
						}
						// The holder is appended whether or not it was remembered, so with
						// collectLike false the list still receives every occurrence.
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
						// The date comes from the KMIP date-time item of the value and is wrapped
						// unchanged in Initial.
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
							// Inside the version gate the branch follows the usual single-instance
							// pattern with its own date-time item.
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
						// Activation Date uses the same read-and-wrap step as Initial Date,
						// producing an Activation holder.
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
						// Process Start Date follows the single-instance pattern; only the holder
						// type and the date-time item differ from the neighbouring date branches.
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
						// Deactivation Date: same single-instance pattern, wrapping the date in
						// Deactivation.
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
						// Destroy Date: same single-instance pattern, wrapping the date in
						// Destroy.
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
						// Compromise Occurrence Date: same single-instance pattern, wrapping the
						// date in CompromiseOccurrence.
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
						// Compromise Date: same single-instance pattern, wrapping the date in
						// Compromise.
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
						// The value is cast to the KMIP RevocationReason structure, which carries
						// a reason code and a message; a missing code becomes 0 before the vobject
						// value is built.
						String reasonS = ((com.ibm.tklm.kmip.attributes.RevocationReason)kValue).getMessage();
						int code = 0;
						Integer codeI = ((com.ibm.tklm.kmip.attributes.RevocationReason)kValue).getReasonCode();
						if (codeI != null) {
							code = codeI;
						}
						RevocationReason.RevocationReasonValue rrv = new RevocationReason.RevocationReasonValue(code, reasonS);
						// This second check rejects a repeat even when allowLike is true, because
						// rr still holds the holder found in the map; with collectLike false rr is
						// null here.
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
						// getValueAsString takes the identifier as text whatever KMIP data type
						// carries it.
						String uuidS = kValue.getKMIPData().getValueAsString();
						uuid = new UniqueIdentifier(uuidS);
						if (collectLike) {
							results.put(attrName, uuid);
						}
						resultL.add(uuid);
					} else if ("Usage Limits".equals(attrName)) {
						// this is a single instance attribute
						UsageLimits usage = (UsageLimits) results.get(attrName);
						// Usage Limits checks the index first and builds its value before the
						// repeat decision further down, so even a repeat that will be rejected is
						// fully parsed.
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						Long totalCountL = ((com.ibm.tklm.kmip.attributes.UsageLimits)kValue).getTotalCount();
						Long currentCountL = ((com.ibm.tklm.kmip.attributes.UsageLimits)kValue).getCurrentCount();
						// Count type 1 maps to BYTE and 2 to OBJECT; an absent code becomes 0 and,
						// like any other code, leaves the type null.
						int typeint = 0;
						Integer typeI = ((com.ibm.tklm.kmip.attributes.UsageLimits)kValue).getCountType();
						if (typeI != null) {
							typeint = typeI;
						}
						UsageLimits.Type type = null;
						if (typeint == 1) {
							type = UsageLimits.Type.BYTE;
						} else if (typeint == 2) {
							type = UsageLimits.Type.OBJECT;
						}
						UsageLimits.UsageLimitsValue ulv = new UsageLimits.UsageLimitsValue(
								type, totalCountL, currentCountL);
						// A first Usage Limits creates the holder and remembers it when
						// collectLike is set; a repeat without allowLike raises .5.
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
						// The cryptographic length is read as a KMIP integer item and kept as an
						// int.
						int lengthI = kValue.getKMIPData().getDataInteger(4325418).getValue();
						length = new Length(lengthI);
						if (collectLike) {
							results.put(attrName, length);
						}
						resultL.add(length);
					} else if ("Name".equals(attrName)) {
						// this is a multi instance attribute
						Name name = (Name) results.get(attrName);
						// Name is multi-instance: there is no repeat or index check, and a missing
						// name type becomes 0.
						String nameS = ((com.ibm.tklm.kmip.attributes.Name)kValue).getName();
						int type = 0;
						Integer typeI = ((com.ibm.tklm.kmip.attributes.Name)kValue).getNameType();
						if (typeI != null) {
							type = typeI;
						}
						Name.NameValue value = new Name.NameValue(type, nameS);
						
						// With collectLike, later Name values join the holder created by the first
						// one under their own indexes; without it each occurrence becomes a
						// separate Name in the list.
						if(name == null) {
							name = new Name();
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
						// Alternative Name reads its text and type from the KMIP structure, with a
						// missing type becoming 0, and merges exactly like Name.
						String altNameS = ((com.ibm.tklm.kmip.attributes.AlternativeName)kValue).getAlternativeName();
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
						// Object Group reads the group as text through getValueAsString and merges
						// like Name.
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
						// The link type is passed on as an Integer exactly as received, null
						// included; the map-returning variant substitutes -1 instead.
						String uuidS = ((com.ibm.tklm.kmip.attributes.Link)kValue).getLinkedObjectIdentifier();
						Integer typeI = ((com.ibm.tklm.kmip.attributes.Link)kValue).getLinkType();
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
						
						// The value is cast to ApplicationSpecificID; its application name and
						// identifier form the vobject value, which the outbound branches turn back
						// into an ApplicationSpecificID from its namespace and identifier.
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
						// The algorithm is kept as the integer value of its KMIP enumeration item.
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
						// The usage mask is read as a KMIP integer item and kept as one int.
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
						// Object Type is kept as the integer value of its enumeration item.
						int otI = kValue.getKMIPData().getDataEnum(4325463).getValue();
						ot = new ObjectType(new ObjectType.ObjectTypeValue(otI));
						if (collectLike) {
							results.put(attrName, ot);
						}
						resultL.add(ot);
					} else if ("X.509 Certificate Issuer".equals(attrName)) {
						// Index and repeat failures in this branch are raised as plain
						// RuntimeException, not KMIPException; the catch below finds no wrapped
						// cause on them and rethrows them unchanged.
						Issuer issuer = (Issuer) results.get(attrName);
						if (index != 0) {
							throw new RuntimeException(
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						X509CertificateIssuer issuerX = ((X509CertificateIssuer)kValue);
						// The distinguished-name bytes and each alternative-name byte array are
						// stored as Base64 text, and the outbound conversion decodes them back to
						// bytes. An empty alternative-name array gives an empty list.
						String certIssuerDN = new BASE64Encoder().encode(issuerX.getIssuerDistringuishedName());
						byte[][] ansb = issuerX.getIssuerAlternativeNames();
						ArrayList<String> ans = new ArrayList<String>();
						for (int j = 0; j < ansb.length; j++) {
							ans.add(new BASE64Encoder().encode(ansb[j]));
						}

						// The middle argument of IssuerValue is passed as null.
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
						// Subject uses the same Base64 storage as Issuer, for the subject DN and
						// each subject alternative name, and raises its index and repeat errors as
						// RuntimeException too.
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
						
						// Only the Digestv11 form has a key format type, so the plain Digest form
						// keeps format 0.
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
						// Certificate Type is kept as the integer value of its enumeration item.
						int typeI = kValue.getKMIPData().getDataEnum(4325405).getValue();
						type = new Type(new Type.TypeValue(typeI));
						if (collectLike) {
							results.put(attrName, type);
						}
						resultL.add(type);
					} else if ("Cryptographic Parameters".equals(attrName)) {
						// this is a multi instance attribute
						Parameters ps = (Parameters) results.get(attrName);
						// Every Cryptographic Parameters field except the IV flag may be absent
						// and is wrapped only when present; the IV flag is read as a primitive
						// boolean and is always wrapped.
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
						// Absent fields reach ParametersValue as null, so the vobject records
						// exactly which parameters the client sent.
						Parameters.ParametersValue pv = new Parameters.ParametersValue(mode, hash, padding, role, ivFlag,
								crypto, saltLength, pSource, maskGenerator, maskGenHashAlgo, tagLength);
						
						if(ps == null) {
							ps = new Parameters();
							// These entries use the primitive index, so a missing index is stored
							// as 0, whereas the other multi-instance branches pass the nullable
							// indexI.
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
						// Contact information is read as a KMIP text string item.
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
						// Archive Date follows the single-instance pattern with its own date-time
						// item.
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
						// The policy name is taken as text through getValueAsString.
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
						// Last Change Date follows the single-instance pattern, wrapping the date
						// in LastChanged.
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
						// Lease time is read as a KMIP integer item and kept as an int.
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
							// Random Number Generator needs a major number above 1 or a minor of
							// at least 3, so 1.2 raises .9. It is keyed by the RNG simulation type
							// name, stored whatever collectLike is, and a repeat is always
							// rejected.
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
								// The whole value is TTLV-encoded and kept as Base64 text, so it
								// can be decoded back unchanged later; any encoding failure
								// becomes KMIPException code 7 with the encoder's message.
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
						// Key Value Location needs a major number above 1 or a minor of at least
						// 2; each value is flattened into one string so its type survives storage
						// as text.
						if (clientVersion != null && ((clientVersion.getMajor() > 1) || (clientVersion.getMinor() >= 2))) {
							KeyValueLocationSimulation location = (KeyValueLocationSimulation) results.get(attrName);
							String KeyValueLocationValue = ((KeyValueLocation)kValue).getKeyValueLocationValue();
							int KeyValueLocationType =  ((KeyValueLocation)kValue).getKeyValueLocationType();
							// The stored text is the location value, the literal separator and the
							// location type: a value "abc" of type 1 becomes
							// "abcKEYVALUELOCATION1", which the outbound conversion splits back
							// apart.
							String locationS = KeyValueLocationValue + "KEYVALUELOCATION" + KeyValueLocationType;					
							int type = 0; 
							Integer typeI = (int) (kValue.getKMIPData().getType());
							if (typeI != null) {
								type = typeI;
							}
							KeyValueLocationSimulation.KeyValueLocationSimulationValue value = new KeyValueLocationSimulation.KeyValueLocationSimulationValue(locationS);
							if(location == null) {
								location = new KeyValueLocationSimulation();							
								// Entries get the running counter, not the client's index, and the
								// holder is remembered under "y-KeyValueLocation" when collectLike
								// is set.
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
						// Key Value Present needs a major number above 1 or a minor of at least 2,
						// and is held as a KeyValuePresentSimulation under "y-KeyValuePresent",
						// stored whatever collectLike is; a repeat is always rejected.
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
							// The boolean item is looked up by its name string here, and an absent
							// value becomes false.
							Boolean present_val = kValue.getKMIPData().getDataBoolean("Key Value Present").getValue();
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
						
						// Data type 7 is read as a text string item and kept as JAVA_STRING.
						if (7 == type) {
							value = kValue.getKMIPData().getDataTextString(4325421).getValue();
							ctType = Custom.Type.JAVA_STRING;
						} else {
							Encoder coder = new TTLVEncoder();
							// a date value keeps its original UTC value
							boolean isUTCConversionRequired = true;
							// For data type 9 the static UTC conversion flag of TTLVEncoder is
							// switched off before encoding, which the existing comment ties to
							// keeping a date's original value.
							if( 9==type ) {
								isUTCConversionRequired = false;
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
						// The first occurrence creates a CustomClient named after the attribute;
						// with collectLike later occurrences join it under their own indexes.
						if (custom == null) {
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
						if (7 == type) {
							value = kValue.getKMIPData().getDataTextString(4325421).getValue();
						} else {
							throw new KMIPException(7,
									tpr.getString("TKLMAdapter.8"));
						}
						// The first occurrence creates a CustomServer holder; with collectLike
						// later values join it, as for client custom attributes.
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
						// When the name matches one of the four device constants, ignoring case,
						// the holder is also placed in the bundle. A later occurrence sets the
						// field again, to the newest holder, which is the same merged holder when
						// collectLike is true.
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
						// The signature algorithm is kept as the integer value of its enumeration
						// item.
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
						// Certificate Length is read as a KMIP integer item.
						int lengthI = kValue.getKMIPData().getDataInteger(4325549).getValue();
						length = new CertificateLength(lengthI);
						if (collectLike) {
							results.put(attrName, length);
						}
						resultL.add(length);
					} else if ("X.509 Certificate Identifier".equals(attrName)) {
						// X.509 Certificate Identifier keeps the issuer DN and serial number as
						// their toString() text; its index and repeat errors are plain
						// RuntimeException, like the Issuer branch.
						X509CertificateIdentifier issuer = (X509CertificateIdentifier) results.get(attrName);
						if (index != 0) {
							throw new RuntimeException(
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						com.ibm.tklm.kmip.attributes.X509CertificateIdentifier issuerX = ((com.ibm.tklm.kmip.attributes.X509CertificateIdentifier)kValue);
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
							// Sensitive is stored under its name whatever collectLike is, so a
							// second Sensitive is rejected unless allowLike is set; its index
							// error is a RuntimeException.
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
							results.put("Sensitive", sensitive);
							resultL.add(sensitive);
					} else if ("Extractable".equals(attrName)) {
						// Extractable behaves like Sensitive: stored unconditionally, with a
						// repeat rejected unless allowLike is set.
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
						results.put("Extractable", extractable);
						resultL.add(extractable);
					} else if ("PKCS#12 Friendly Name".equals(attrName)) {
						// PKCS#12 Friendly Name rejects any repeat, with or without allowLike, and
						// is stored unconditionally; the alias is taken as text through
						// getValueAsString.
						PKCS12FriendlyName pkcs12name = (PKCS12FriendlyName) results.get(attrName);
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
                      // Any other name, including standard attributes with no branch above, raises
                      // .9.
                      throw new KMIPException(7,
                            MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
                    }
				} catch (RuntimeException re) {
					// A RuntimeException whose cause is the common layer's KMIPException is
					// converted to this layer's KMIPException with code 7 and the same localized
					// message; any other runtime failure propagates unchanged.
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
		// The bundle stores its own copy of the list as an array; the device fields were already
		// filled during the loop.
		answer.setTKLMAttrsArray(resultL.toArray(new Attribute[0]));
		return answer;
	}
	
	/**
	 * Same conversion with allowLike false, so single-instance repeats are rejected whenever
	 * collectLike lets them be found.
	 */
	public static TKLMVObjsArray convertToVobjects(KMIPAttribute[] kmipAttrs, 
			boolean collectLike, KMIPProtocolVersion clientVersion) throws KMIPException { 
		return convertToVobjects(kmipAttrs, collectLike, false, clientVersion);
	} // end convertToVobjects(2)


	/** KMIP attribute structures to vobject attributes.
	 *  Keys of the result are attribute names, values are the vobject attributes.
	 */
	public static HashMap<String, Attribute> convertToVobjects(KMIPAttribute[] kmipAttrs, KMIPProtocolVersion clientVersion) throws KMIPException {

		// Map-returning variant: it always remembers holders, never allows single-instance
		// repeats, and returns the map, so callers get one holder per key. Simulated attributes
		// appear under "y-Fresh", "y-KeyValuePresent", "y-KeyValueLocation" and the RNG simulation
		// name, and the device fields are not extracted.
		String methodName = "convertToVobjects(KMIPAttribute[],boolean, KMIPProtocolVersion)";
		debug.entry("kmipserver", className, methodName); 

		HashMap<String, Attribute> results = new HashMap<String, Attribute>(); 
		ArrayList<Attribute> resultL = new ArrayList<Attribute>();
		// Running index for Key Value Location entries, counting from 0 as in the bundle-returning
		// variant.
		Integer indexLocation = 0;

		if (kmipAttrs != null) {
			for (int i=0; i<kmipAttrs.length; i++) {
				KMIPAttribute kAttr = kmipAttrs[i];

				String attrName = kAttr.getName();
				// some attributes (like Name) allow multiple occurrences, each with an Index,
				// and others (like State) don't and carry no Index.
				Integer indexI = kAttr.getIndex();
				int index;
				if (indexI == null) {
					index = 0;
				} else {
					index = indexI.intValue();   
				}
				KMIPAttributeValue kValue = kAttr.getValue();

				try {
					// Every single-instance branch in this variant rejects a repeat outright,
					// because the map is always filled.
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
						
						// As in the other variant, only the integer value of the enumeration item
						// is kept.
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
						
						// A null version, or one with major at most 1 and minor below 2, raises
						// .9: 1.1 is rejected, while 1.2 and 2.0 pass.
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
						// Here the reason code is passed on as an Integer as received, null
						// included, whereas the bundle-returning variant substitutes 0.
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
						// Usage Limits checks the index first, then builds the value, and only
						// then rejects a repeat.
						UsageLimits usage = (UsageLimits)results.get(attrName);
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						Long totalCountL = ((com.ibm.tklm.kmip.attributes.UsageLimits)kValue).getTotalCount();
						Long currentCountL = ((com.ibm.tklm.kmip.attributes.UsageLimits)kValue).getCurrentCount();
						int typeint = 0;
						Integer typeI = ((com.ibm.tklm.kmip.attributes.UsageLimits)kValue).getCountType();
						// Count type 1 maps to BYTE and 2 to OBJECT; any other or absent code
						// leaves the type null.
						if (typeI != null) {typeint = typeI.intValue();}
						UsageLimits.Type type = null;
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
						// Name, Alternative Name, Object Group, Link, Application Specific
						// Information, Digest, Cryptographic Parameters and custom attributes are
						// multi-instance: they get no index or repeat check, and their values
						// accumulate in one holder per name.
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
						// A missing link type becomes -1 in this variant.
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
						if (index != 0) {
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						X509CertificateIssuer issuerX = (X509CertificateIssuer)kValue;
						// Issuer DN and alternative names are stored as Base64 text, the form the
						// outbound branches decode.
						String certIssuerDN = (new com.ibm.misc.BASE64Encoder()).encode(issuerX.getIssuerDistringuishedName());
						byte[][] ansb = issuerX.getIssuerAlternativeNames();
						ArrayList<String> ans = new ArrayList<String>();

						for (int j = 0; j < ansb.length; j++ ) {
							ans.add((new com.ibm.misc.BASE64Encoder()).encode(ansb[j]));
						}
						Issuer.IssuerValue iv = new Issuer.IssuerValue(certIssuerDN, null, ans);
						// The Issuer repeat check comes after the value is built and raises a
						// RuntimeException, which the catch rethrows unchanged.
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
						// Subject DN and alternative names are stored as Base64 text, as for
						// Issuer; here the index and repeat errors are KMIPException.
						String certSubjectDN = (new com.ibm.misc.BASE64Encoder()).encode(subjectX.getSubjectDistringuishedName());
						byte[][] snsb = subjectX.getSubjectAlternativeNames();
						ArrayList<String> sns = new ArrayList<String>();
						
						for (int j = 0; j < snsb.length; j++ ) {
							sns.add((new com.ibm.misc.BASE64Encoder()).encode(snsb[j]));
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
						// A missing hashing algorithm becomes 0, and the key format is read only
						// from a Digestv11.
						Integer hashI = ((com.ibm.tklm.kmip.attributes.Digest)(Object)kValue).getHashingAlgorithm();
						if (hashI != null) {hash = hashI.intValue();}
						byte[] digestB = (((com.ibm.tklm.kmip.attributes.Digest)(Object)kValue).getDigestValue());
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
						// The IV flag is a Boolean here and is wrapped only when present, so a
						// missing flag leaves ivFlag null; the other variant always wraps it.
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
						
						if (ps == null) {
							ps = new Parameters();
							// The primitive index is used, so a missing index is stored as 0.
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
						// Fresh needs a version of 1.1 or later by the same test shape: 1.0 or a
						// null version raises .9.
						if (clientVersion == null || (clientVersion.getMajor().intValue() <= 1 && clientVersion.getMinor().intValue() < 1)) {
							throw new KMIPException(7, 
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						}

						// Kept as a FreshSimulation under "y-Fresh", the name the outbound
						// branches map back to "Fresh".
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
						// 1.2 and a null version raise .9; 1.3 passes.
						if (clientVersion == null || (clientVersion.getMajor().intValue() <= 1 && clientVersion.getMinor().intValue() < 3)) {
							throw new KMIPException(7, 
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						}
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
							// The whole KMIP value is TTLV-encoded and kept as Base64 text for a
							// lossless round trip; encoding failures become KMIPException code 7.
							byte[] bytes = (new TTLVEncoder()).encode(kValue.getKMIPData());
							value = (new com.ibm.misc.BASE64Encoder()).encodeBuffer(bytes);
						} catch (Exception e) {
							throw new KMIPException(7,
									e.getLocalizedMessage());
						}
						rng = new RNGSimulation(value);
						results.put(Attribute.Types.RNG_SIMULATION.getName(), rng);
						resultL.add(rng);
						
					} else if ("Key Value Present".equals(attrName)) {  //requires version 1.2 or later, kept as a simulated attribute
						// 1.1 and a null version raise .9; 1.2 passes.
						if (clientVersion == null || (clientVersion.getMajor().intValue() <= 1 && clientVersion.getMinor().intValue() < 2)) {
							throw new KMIPException(7, 
									MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
						} 

						KeyValuePresentSimulation present = (KeyValuePresentSimulation)results.get("y-KeyValuePresent");
						if (present != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}

						// Read through the KMIP KeyValuePresent structure; a missing value becomes
						// false.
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
						// Key Value Location is looked up and stored under "y-KeyValueLocation".
						// The text is the value's data as a string with no type suffix, so the
						// array-based outbound conversion finds no separator and falls back to
						// type 1.
						KeyValueLocationSimulation location = (KeyValueLocationSimulation)results.get("y-KeyValueLocation");
						String locationS = kValue.getKMIPData().getValueAsString();
						int type = 0;
						Integer typeI = (int) kValue.getKMIPData().getType();
						if (typeI != null) {type = typeI.intValue();}
						KeyValueLocationSimulation.KeyValueLocationSimulationValue value =  new KeyValueLocationSimulation.KeyValueLocationSimulationValue(locationS);
						if (location == null) {
							location = new KeyValueLocationSimulation();
							// Entries get the running counter, not the client's index.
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
							// Text data is kept as JAVA_STRING; every other data type is
							// TTLV-encoded and kept as Base64 text marked TTLV_TO_HEX_STRING.
							value = kValue.getKMIPData().getDataTextString(4325421).getValue();
							ctType = Custom.Type.JAVA_STRING;
						} else {   //other types are stored as the Base64 of their TTLV encoding
							Encoder coder = new TTLVEncoder();
							try {
								byte[] bytes = coder.encode(kValue.getKMIPData());
								value = (new com.ibm.misc.BASE64Encoder()).encodeBuffer(bytes);
								ctType = Custom.Type.TTLV_TO_HEX_STRING;
							} catch (Exception e) {
								throw new KMIPException(7, 
										e.getLocalizedMessage());
							}
						}
						if (custom == null) {
							// The first occurrence creates the CustomClient holder; later ones
							// join it under their own indexes.
							custom = new CustomClient(attrName);
 
							custom.addEntry(new IndexedAttributeValue(indexI, new Custom.CustomValue(ctType, value)));
							results.put(attrName, custom);
							resultL.add(custom);
						} else {
							custom.addEntry(new IndexedAttributeValue(indexI, new Custom.CustomValue(ctType, value)));
						}

					} else if (attrName.startsWith("y-")) {
						Custom custom = (Custom)results.get(attrName);
						byte type = kValue.getKMIPData().getType();
						// Only type 7 text is accepted for server custom attributes; anything else
						// raises .8.
						if (7 != type) {
							throw new KMIPException(7, tpr.getString("TKLMAdapter.8")); 
						}
						String value = kValue.getKMIPData().getDataTextString(4325421).getValue();
						if (custom == null) {
							// The first occurrence creates a CustomServer holder; later values
							// join it.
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
						X509CertificateIdentifier identifier = (X509CertificateIdentifier)results.get(attrName);
						if (index != 0) {
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						com.ibm.tklm.kmip.attributes.X509CertificateIdentifier identifierKmip = 
							(com.ibm.tklm.kmip.attributes.X509CertificateIdentifier)kValue;
						// Issuer DN and serial number are stored as their toString() text.
						String certIssuerDN = identifierKmip.getIssuerDistringuishedName().toString();
						String serialNumber = identifierKmip.getCertificateSerialNumber().toString();

						X509CertificateIdentifier.X509CertificateIdentifierValue iv = new X509CertificateIdentifier.X509CertificateIdentifierValue(certIssuerDN, serialNumber);
						// The repeat check follows value building and raises a RuntimeException.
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
						// Sensitive and Extractable follow the single-instance pattern, but raise
						// their index errors as RuntimeException.
						Sensitive sensitiveAttr = (Sensitive)results.get(attrName);
						if (sensitiveAttr != null) {
							throw new KMIPException(7,
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						if (index != 0) {
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.6"), attrName));
						}
						
						boolean sensitive_val = kValue.getKMIPData().getDataBoolean(4325664).getValue();
						sensitiveAttr = new Sensitive(sensitive_val);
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
						// The alias is taken as text through getValueAsString and stored under the
						// attribute name.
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
						// Any other name raises .9.
						throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
					}
				} catch (RuntimeException re) {
					// Same translation as the other variant: a wrapped common-layer KMIPException
					// becomes this layer's KMIPException code 7; anything else propagates
					// unchanged.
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
		// Returns the name-keyed map of holders.
		return results;
	}
	


	/**
	 * Expands vobject attributes into KMIP attributes, one KMIPAttribute per indexed value. A
	 * stored index of 0 is sent without an index, and a non-zero index on a single-valued vobject
	 * raises .6. With noDups, a second single-valued entry under the same name and index raises
	 * .5. Simulated "y-" attributes are renamed to their KMIP names, attributes newer than
	 * clientVersion are skipped silently rather than rejected, and IO and KMIP failures surface as
	 * RuntimeException.
	 */
	public static KMIPAttribute[] convertToKMIPAttributes(final Attribute[] vObjects, final boolean noDups,
			KMIPProtocolVersion clientVersion) {
		final String methodName = "convertToKMIPAttributes(com.ibm.tklm.common.vobjects.kmip.base.Attribute[],boolean,KMIPProtocolVersion)"; //$NON-NLS-1$
		debug.entry("kmipserver", className, methodName); //$NON-NLS-1$

		// Name-plus-index keys seen so far; created only when noDups is set, so without it nothing
		// is tracked.
		HashMap<String, String> resultNames = null;
		if (noDups) {
			resultNames = new HashMap<String, String>();
		}
		ArrayList<KMIPAttribute> resultL = new ArrayList<KMIPAttribute>();
		// Replacement index for stored Key Value Location entries, counting from 0 across all
		// vobjects in this call.
		Integer indexLocation = new Integer(0);
		// A null input gives an empty array.
		if (vObjects != null) {
			for (int i = 0; i < vObjects.length; i++) {
				Attribute vObject = vObjects[i];
				String attrName = vObject.getAttributeName();
				// One KMIPAttribute is produced per indexed value, in the vobject's iteration
				// order, with vobjects taken in array order.
				Iterator<IndexedAttributeValue> iter = vObject.getIterator();
				while (iter.hasNext()) {
					IndexedAttributeValue iav = iter.next();
					Integer index = iav.getIndex();
					// Example: index 0 becomes no index; index 2 on a single-valued vobject raises
					// .6; index 2 on a multi-valued one is kept.
					if (index != null) {
						if (index.intValue() == 0) {
							index = null;
						} else if (!vObject.isMultiValued()) {
							throw new RuntimeException(tpr.getString("TKLMAdapter.6")); //$NON-NLS-1$
						}
					}
					// Duplicate key: the name followed by the index or the word "null", e.g.
					// "Name2" or "Statenull".
					String attrNamePlusIndex = attrName + ((index == null) ? "null" : index); //$NON-NLS-1$
					AttributeValueInterface avi = iav.getAVI();

					if (noDups) {
						String kAttrName = resultNames.get(attrNamePlusIndex);
						// Multi-valued attributes never fail here, even when a key repeats; every
						// key that passes is recorded.
						if ((kAttrName != null) && (!vObject.isMultiValued())) {
							throw new RuntimeException(
									MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName)); //$NON-NLS-1$
						} else {
							resultNames.put(attrNamePlusIndex, attrNamePlusIndex);
						}
					}
					// Base64 decoding can raise IOException and some KMIP constructors
					// KMIPException; both are wrapped in RuntimeException by the catches at the
					// end of this try.
					try {
						if ("State".equals(attrName)) {
							// Each standard branch rebuilds the KMIP value from the vobject value,
							// passing the tag for its data item and keeping the attribute name and
							// the normalized index.
							KMIPDataTypeObject kdto = new KMIPDataEnumeration(4325517,
									((State.StateValue) (Object) avi).getIntValue());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Initial Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(4325433,
									((AttributeDate.AttributeDateValue) (Object) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Original Creation Date".equals(attrName)) {
							// Original Creation Date is sent only when the client version's major
							// number is above 1 or its minor is at least 2; for 1.1 or a null
							// version it is left out without an error.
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
							// The reason code and message are rebuilt into the KMIP
							// RevocationReason structure together with a tag.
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
							// BYTE maps back to count type 1; any other type, OBJECT included,
							// becomes 2.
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
							// The Name value's integer is its name type, rebuilt with the name
							// text into the KMIP Name structure.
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
							// The link type and linked identifier are rebuilt into the KMIP Link
							// structure.
							String uuidS = ((Link.LinkValue) avi).getUuidString();
							Integer typeI = ((Link.LinkValue) avi).getLinkValue();
							KMIPAttributeValue kav = new com.ibm.tklm.kmip.attributes.Link(typeI, uuidS);
							resultL.add(new KMIPAttribute(attrName, index, kav));
						} else if ("Application Specific Information".equals(attrName)) {
							// The namespace and identifier of the vobject value are rebuilt into
							// an ApplicationSpecificID.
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
							// The stored Base64 issuer DN and alternative names are decoded back
							// to bytes for X509CertificateIssuer, reversing the inbound encoding.
							String issuerS = ((Issuer.IssuerValue) (Object) avi).getIssuer();
							ArrayList<String> ans = ((Issuer.IssuerValue) (Object) avi).getIssuerANs();
							String[] altNames = ans.toArray(new String[ans.size()]);
							byte[][] ansb = new byte[ans.size()][];
							for (int j = 0; j < ans.size(); j++) {
								ansb[j] = (new BASE64Decoder()).decodeBuffer(ans.get(j));
							}
							KMIPAttributeValue kav = new X509CertificateIssuer((new BASE64Decoder()).decodeBuffer(issuerS), ansb);
							resultL.add(new KMIPAttribute(attrName, index, kav));
						} else if ("X.509 Certificate Subject".equals(attrName)) {
							// Subject DN and alternative names are Base64-decoded back to bytes
							// for X509CertificateSubject.
							String subjectS = ((Subject.SubjectValue) (Object) avi).getSubjectDN();
							ArrayList<String> sns = ((Subject.SubjectValue) (Object) avi).getSubjectANs();
							String[] sNames = sns.toArray(new String[sns.size()]);
							byte[][] snsb = new byte[sns.size()][];
							for (int j = 0; j < sns.size(); j++) {
								snsb[j] = (new BASE64Decoder()).decodeBuffer(sns.get(j));
							}
							KMIPAttributeValue kav = new X509CertificateSubject((new BASE64Decoder()).decodeBuffer(subjectS), snsb);
							resultL.add(new KMIPAttribute(attrName, index, kav));
						} else if ("Digest".equals(attrName)) {
							int digestAlg = ((Digest.DigestValue) avi).getValue();
							debug.trace("kmipserver", className, methodName, "digest alg = " + digestAlg); //$NON-NLS-1$ //$NON-NLS-2$
							byte[] digestB = ((Digest.DigestValue) avi).getDigest();
							int digestKeyFormat = ((Digest.DigestValue) avi).getFormat();
							KMIPAttributeValue av = null;
							// Versions above 1.0 get a Digestv11 with the stored key format; 1.0
							// gets the older Digest without it.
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
							// Unset vobject parameters stay null in the KMIP structure, and a
							// missing IV flag is sent as false.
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
							// Contact information goes out as a text string item.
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
							// Lease time is sent as a KMIP interval item.
							KMIPDataTypeObject kdto = new KMIPDataInterval(4325449,
									((LeaseTime.LeaseTimeValue) (Object) avi).getValue());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("y-Fresh".equals(attrName)) {
							if (clientVersion != null && (clientVersion.getMajor().intValue() > 1
									|| (clientVersion.getMinor().intValue() > 0))) {
								String dbValue = ((avi instanceof Custom.CustomValue) ? ((Custom.CustomValue) avi).getValueAsString()
										: (new Boolean(((FreshSimulation.FreshSimulationValue) (Object) avi).getValue())).toString());
								boolean fresh = dbValue.equalsIgnoreCase("true");//$NON-NLS-1$
								KMIPDataTypeObject kdto = new KMIPDataBoolean(4325544, fresh);
								resultL.add(new KMIPAttribute("Fresh", index, kdto));
							}
						} else if (Attribute.Types.RNG_SIMULATION.getName().equals(attrName)) {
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
								// Splitting on the separator restores value and type; when there
								// is no type part the type defaults to 1.
								String[] locationDetails = locationS.split("KEYVALUELOCATION");
								KeyValueLocation n = new KeyValueLocation((locationDetails[0] != null) ? locationDetails[0] : "", (locationDetails.length > 1) ? Integer.parseInt(locationDetails[1]) : 1);
								// A stored index is replaced by the running counter, while an
								// absent index stays absent.
								if (index != null) {
									resultL.add(new KMIPAttribute("Key Value Location", indexLocation++, n));
								} else {
									resultL.add(new KMIPAttribute("Key Value Location", index, n));
								}
							}
						}  else if (attrName.startsWith("x-")) { //$NON-NLS-1$
							// Client custom values are rebuilt from their recorded Custom.Type
							// ordinal: text becomes a text string item, a TTLV record is
							// Base64-decoded and TTLV-decoded, and any other type raises .9.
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
							// Server custom values always go out as text string items.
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
							KMIPAttributeValue kav = new com.ibm.tklm.kmip.attributes.X509CertificateIdentifier(issuerS.getBytes(),
									serialNumber.getBytes());
							resultL.add(new KMIPAttribute(attrName, index, kav));
						} else if ("Sensitive".equals(attrName)) {
							// Sensitive, Always Sensitive, Extractable, Never Extractable and
							// PKCS#12 Friendly Name are sent only when the major number is above 1
							// or the minor above 3: 1.3 skips them, while 1.4 and 2.0 get them.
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
							// Short Unique Identifier needs a major number above 1 or a minor
							// above 4: 1.4 skips it, 1.5 gets it.
							if (clientVersion != null && (clientVersion.getMajor().intValue() > 1
									|| (clientVersion.getMinor().intValue() > 4))) {
								String shortuuidS = ((ShortUniqueIdentifier.ShortUniqueIdentifierValue) (Object) avi).getValue();
								KMIPDataTypeObject kdto = new KMIPDataTextString(4325686, shortuuidS);
								resultL.add(new KMIPAttribute("Short Unique Identifier", index, kdto));
							}
						} else if ("PKCS#12 Friendly Name".equals(attrName)) {
							if (clientVersion != null && (clientVersion.getMajor().intValue() > 1
									|| (clientVersion.getMinor().intValue() > 3))) {
								String alias = ((PKCS12FriendlyName.PKCS12FriendlyNameValue) (Object) avi).getValue();
								KMIPDataTypeObject kdto = new KMIPDataTextString(4325627, alias);
								resultL.add(new KMIPAttribute(attrName, index, kdto));
							}
						} else {
							// Any other vobject name raises .9 as a RuntimeException.
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[]{attrName})); //$NON-NLS-1$
						}
					} catch (IOException e) {
						// IO failures come from Base64 decoding and KMIP failures from value
						// constructors; both leave as RuntimeException carrying the original as
						// cause.
						throw new RuntimeException(e);
					} catch (KMIPException kmipException) {
						throw new RuntimeException(kmipException);
					}
				}
			}
		}
		// Logs how many KMIP attributes were produced, which can exceed the vobject count when a
		// vobject holds several indexed values.
		debug.trace("kmipserver", className, methodName, "attr count = " + resultL.size()); //$NON-NLS-1$ //$NON-NLS-2$
		debug.exit("kmipserver", className, methodName); //$NON-NLS-1$

		return resultL.toArray(new KMIPAttribute[0]);
	}

    
	/**
	 * Converts TKLM vObject attributes to KMIP attributes.
	 * 
	 * @param vObjects - vObject object attributes.
	 * @param noDups - flag indicates whether duplicate attributes are prohibited.
	 * @param clientVersion - The client's specified KMIP version.
	 * 
	 * @return The KMIP attributes.
	 */
	public static ArrayList<KMIPAttribute> convertToKMIPAttributes(ArrayList<Attribute> vObjects, boolean noDups,  KMIPProtocolVersion clientVersion) {
        // List-based variant with the same expansion, index rules, duplicate checks and failure
        // wrapping; it writes tags in hexadecimal and returns the list itself. Its Original
        // Creation Date gate, X.509 Certificate Identifier decoding and Key Value Location
        // indexing differ from the array-based variant.
        String methodName = "convertToKMIPAttributes(com.ibm.tklm.common.vobjects.kmip.base.Attribute[],boolean)";
        
        debug.entry("kmipserver", className, methodName);
    	
		HashMap<String, String> resultNames = null;
		
		if (noDups) {
			resultNames = new HashMap<String, String>();
		}
		
		ArrayList<KMIPAttribute> resultL = new ArrayList<KMIPAttribute>();
		// Reassigned for every value from the stored index and then normalized, so no value
		// carries over between iterations.
		Integer index = 0;
		
		if (vObjects != null) {
			for (int i=0; i < vObjects.size(); i++) {
				Attribute vObject = vObjects.get(i);
				String attrName = vObject.getAttributeName();
			
				Iterator<IndexedAttributeValue> iter = vObject.getIterator();
				while (iter.hasNext()) {
					IndexedAttributeValue iav = iter.next();
			
					index = iav.getIndex();

					if (null != index){
						if(0 == index.intValue()) {
							index = null;
						} else {
							if(false == vObject.isMultiValued())
								throw new RuntimeException(tpr.getString("TKLMAdapter.6"));
						}
					}
					
					//The index is part of the key to prevent attr names from overwriting each other in the HM
					String attrNamePlusIndex = attrName + (index == null ? "null" : index);
					
					AttributeValueInterface avi = iav.getAVI(); 	
					
					// Same rule as the array variant: a repeated name-plus-index key fails only
					// for a single-valued vobject.
					if (noDups) {
						String kAttrName = resultNames.get(attrNamePlusIndex);
			
						//cannot have dup attrs when multi values are not allowed
						if ((null != kAttrName) && (false == vObject.isMultiValued())) { 
							throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.5"), attrName));
						}
						
						resultNames.put(attrNamePlusIndex, attrNamePlusIndex);
					}
				
					try {
						debug.trace("kmipserver", className, methodName, "attrName = " + attrName);
					
						if ("State".equals(attrName)) {		
							// Each branch rebuilds the KMIP value from the vobject value with the
							// tag for its data item.
							KMIPDataTypeObject kdto = new KMIPDataEnumeration(0x42008D, ((State.StateValue) avi).getIntValue());
							resultL.add(new KMIPAttribute(attrName, index, kdto));	
						} else if ("Initial Date".equals(attrName)) {
				    		KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420039, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Original Creation Date".equals(attrName)) {			
							// Original Creation Date is sent for any non-null version whose major
							// number is at least 1 or whose minor is at least 2.
							if ((null != clientVersion) && (clientVersion.getMajor().intValue() >= 1 || clientVersion.getMinor().intValue() >= 2)){
								KMIPDataTypeObject kdto = new KMIPDataDateTime(0x4200BC, ((AttributeDate.AttributeDateValue) avi).getDate());
								resultL.add(new KMIPAttribute(attrName, index, kdto));
							}
						} else if ("Activation Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420001, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Process Start Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420067, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Protect Stop Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420068, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Deactivation Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x42002F, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Destroy Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420033, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Compromise Occurrence Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420021, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));			
						} else if ("Compromise Date".equals(attrName)) {
							KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420020, ((AttributeDate.AttributeDateValue) avi).getDate());
							resultL.add(new KMIPAttribute(attrName, index, kdto));
						} else if ("Revocation Reason".equals(attrName)) {
							String reasonS = ((RevocationReason.RevocationReasonValue) avi).getRevocationMessage();
							Integer code = ((RevocationReason.RevocationReasonValue) avi).getReasonCode();
							KMIPAttributeValue av = new com.ibm.tklm.kmip.attributes.RevocationReason(0x42000B, code, reasonS);
							resultL.add(new KMIPAttribute(attrName, index, av));
				    	} else if ("Unique Identifier".equals(attrName)) {
				    		String uuidS = ((UniqueIdentifier.UniqueIdentifierValue) avi).getValue();
				    		KMIPDataTypeObject kdto = new KMIPDataTextString(0x420094, uuidS);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
					    } else if ("Usage Limits".equals(attrName)) {
					    	UsageLimits.UsageLimitsValue ulv = (UsageLimits.UsageLimitsValue) avi;
					    	Long totalCount = ulv.getTotal();
					    	Long currentCount = ulv.getCurrent();
					    	UsageLimits.Type type = ulv.getType();
					    	Integer countType;
					    	// BYTE maps back to count type 1; anything else becomes 2.
					    	if (type.equals(UsageLimits.Type.BYTE)) {
					    		countType = 1;
					    	} else
					    		countType = 2;
					    	com.ibm.tklm.kmip.attributes.UsageLimits ul = new com.ibm.tklm.kmip.attributes.UsageLimits(totalCount, currentCount, countType);
					    	resultL.add(new KMIPAttribute(attrName, index, ul));
		        		} else if ("Cryptographic Length".equals(attrName)) {
		    	    		KMIPDataTypeObject kdto = new KMIPDataInteger(0x42002A, ((Length.LengthValue) avi).getValue());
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
				    		KMIPDataTypeObject kdto = new KMIPDataTextString(0x420056, nameS);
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
					    	int algI = ((Algorithm.AlgorithmValue) avi).getIntValue();
				    		KMIPDataTypeObject kdto = new KMIPDataEnumeration(0x420028, algI);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
					    } else if ("Cryptographic Usage Mask".equals(attrName)) {
				    		KMIPDataTypeObject kdto = new KMIPDataInteger(0x42002C, ((UsageMask.UsageMaskValue) avi).getIntValue());
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
					    } else if ("Object Type".equals(attrName)) {
				    		KMIPDataTypeObject kdto = new KMIPDataEnumeration(0x420057, ((ObjectType.ObjectTypeValue) avi).getKmipValue());
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
					    } else if ("X.509 Certificate Issuer".equals(attrName)) {
					    	// The stored Base64 issuer DN and each alternative name are decoded
					    	// back to bytes.
					    	byte[] issuerS = new BASE64Decoder().decodeBuffer(((Issuer.IssuerValue) avi).getIssuer());

					    	//iterate over arraylist of ANs in ArrayList<String> ans; and create a byte[][] ansb and pass that to KMIP Attribute
					    	ArrayList<String> ans = ((Issuer.IssuerValue) avi).getIssuerANs(); 
					    	byte[][] ansb = new byte[ans.size()][];
					    	for (int j=0; j < ans.size(); j++) {
					    		ansb[j] = new BASE64Decoder().decodeBuffer(ans.get(j));
					    	}

				    		KMIPAttributeValue kav = new X509CertificateIssuer(issuerS, ansb);
				    		resultL.add(new KMIPAttribute(attrName, index, kav));
				    	} else if ("X.509 Certificate Subject".equals(attrName)) {
				    		String subjectS = ((Subject.SubjectValue) avi).getSubjectDN();
				    		
				    		//iterate over arraylist of ANs in ArrayList<String>; and create a byte[][] and pass that to KMIP Attribute
				    		ArrayList<String> sns = ((Subject.SubjectValue) avi).getSubjectANs();
				    		byte[][] snsb = new byte[sns.size()][];
				    		for(int j=0; j < sns.size(); j++) {
				    			snsb[j] = new BASE64Decoder().decodeBuffer(sns.get(j));
				    		}
				    		
				    		KMIPAttributeValue kav = new X509CertificateSubject(new BASE64Decoder().decodeBuffer(subjectS), snsb);
				    		resultL.add(new KMIPAttribute(attrName, index, kav));					    		
					    } else if ("Digest".equals(attrName)) {
				    		int digestAlg = ((Digest.DigestValue) avi).getValue();
				    		byte[] digestB = ((Digest.DigestValue) avi).getDigest();
                            int digestKeyFormat = ((Digest.DigestValue) avi).getFormat();
                            // Versions above 1.0 get Digestv11 with the key format, otherwise the
                            // older Digest form.
                            Object o = (clientVersion.compareTo(version10) > 0) ? 
                                            (Object)new Digestv11(digestAlg, digestB, digestKeyFormat) : 
                                            (Object)new com.ibm.tklm.kmip.attributes.Digest(digestAlg, digestB);
				    		resultL.add(new KMIPAttribute(attrName, index, (KMIPAttributeValue) o));
					    } else if ("Certificate Type".equals(attrName)) {
				    		int certType = ((Type.TypeValue) avi).getValue();
				    		KMIPDataTypeObject kdto = new KMIPDataEnumeration(0x42001D, certType);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("Cryptographic Parameters".equals(attrName)) {
				    		Integer modeI = null;
				    		Integer hashI = null;
				    		Integer padI = null;
				    		Integer roleI = null;
				    		Integer cryptoI = null;
				    		Integer saltLengthI = null;
				    		Integer maskGeneratorI = null;
				    		Integer maskGenHashAlgoI = null;
				    		Integer tagLengthI = null;
				    		// A missing IV flag is sent as false; other unset parameters stay
				    		// null.
				    		boolean ivFlagB = false;
				    		byte[] pSourceBytes = null;
							
				    		Parameters.Mode mode = ((Parameters.ParametersValue) avi).getMode();
				    		if (null != mode)
				    			modeI = mode.getValue();
				    		Parameters.Hash hash = ((Parameters.ParametersValue) avi).getHash();
				    		if(null != hash)
				    			hashI = hash.getValue();
				    		Parameters.Padding pad = ((Parameters.ParametersValue) avi).getPadding();
				    		if(null != pad)
				    			padI = pad.getValue();
				    		Parameters.Role role = ((Parameters.ParametersValue) avi).getRole();
				    		if(null != role)
				    			roleI = role.getValue();
				    		Parameters.IVFlag ivFlag = ((Parameters.ParametersValue) avi).getIvFlag();
				    		if(null != ivFlag)
				    			ivFlagB = ivFlag.getValue();
				    		Parameters.Crypto crypto = ((Parameters.ParametersValue) avi).getCrypto();
				    		if(null != crypto)
				    			cryptoI = crypto.getValue();
				    		Parameters.SaltLength saltLength = ((Parameters.ParametersValue) avi).getSaltLength();
				    		if(null != saltLength)
				    			saltLengthI = saltLength.getValue();
				    		Parameters.PSource pSource = ((Parameters.ParametersValue) avi).getPSource();
				    		if(null != pSource)
				    			pSourceBytes = pSource.getValue();
				    		Parameters.MaskGeneratorAlgorithm maskGenerator = ((Parameters.ParametersValue) avi).getMaskGeneratorAlgorithm();
				    		if(null != maskGenerator)
				    			maskGeneratorI = maskGenerator.getValue();
				    		Parameters.MaskGeneratorHashingAlgorithm maskGenHashAlgo = ((Parameters.ParametersValue) avi).getMaskGenHashAlgo();
				    		if(null != maskGenHashAlgo)
				    			maskGenHashAlgoI = maskGenHashAlgo.getValue();
				    		Parameters.TagLength tagLength = ((Parameters.ParametersValue) avi).getTagLength();
				    		if(null != tagLength)
				    			tagLengthI = tagLength.getValue();
				    		
				    		KMIPAttributeValue kva = new CryptographicParameters(modeI, padI, hashI, roleI, ivFlagB, cryptoI, saltLengthI, pSourceBytes, maskGeneratorI, maskGenHashAlgoI, tagLengthI);
				    		resultL.add(new KMIPAttribute(attrName, index, kva));
				    	} else if ("Contact Information".equals(attrName)) {
				    		String contactInfo = ((ContactInformation.ContactInformationValue) avi).getInfo();
				    		KMIPDataTypeObject kdto = new KMIPDataTextString(0x420022, contactInfo);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("Archive Date".equals(attrName)) {
				    		Date date = ((AttributeDate.AttributeDateValue) avi).getDate();
				    		KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420005, date);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("Operation Policy Name".equals(attrName)) {
				    		String policyName = ((OperationPolicyName.OperationPolicyNameValue) avi).getValue();
				    		KMIPDataTypeObject kdto = new KMIPDataTextString(0x42000B, policyName);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("Last Change Date".equals(attrName)) {
				    		Date date = ((AttributeDate.AttributeDateValue) avi).getDate();
				    		KMIPDataTypeObject kdto = new KMIPDataDateTime(0x420048, date);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));	
				    	} else if ("Lease Time".equals(attrName)) {
				    		KMIPDataTypeObject kdto = new KMIPDataInterval(0x420049, ((LeaseTime.LeaseTimeValue) avi).getValue());
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("y-Fresh".equals(attrName)) {
				    		
				    		// "y-Fresh" goes out as "Fresh" when the major number is above 1 or
				    		// the minor above 0; text "true" in any case gives true.
				    		if((null != clientVersion) && ((clientVersion.getMajor().intValue() > 1) || (clientVersion.getMinor().intValue() > 0))) {
					    		String dbValue;
					    		if(avi instanceof Custom.CustomValue) {
					    			dbValue = ((Custom.CustomValue) avi).getValueAsString();
					    		} else {
					    			dbValue = new Boolean(((FreshSimulation.FreshSimulationValue) avi).getValue()).toString();
					    		}
					    		boolean fresh = (dbValue.equalsIgnoreCase("true") ? true : false);
					    		KMIPDataTypeObject kdto = new KMIPDataBoolean(0x4200A8, fresh);
					    		resultL.add(new KMIPAttribute("Fresh", index, kdto));
				    		} 
				    	} else if (Attribute.Types.RNG_SIMULATION.getName().equals(attrName)) {
                            // The RNG simulation is Base64-decoded and TTLV-decoded back to its
                            // KMIP data for versions above 1.2.
                            if ((null != clientVersion) && ((clientVersion.getMajor().intValue() > 1) || (clientVersion.getMinor().intValue() > 2))) {
                            	Decoder decoder = new TTLVDecoder();
                            	try {
	                                String ttlvString = ((Custom.CustomValue) avi).getValueAsString();
	                            	byte [] bytes = new BASE64Decoder().decodeBuffer(ttlvString);
	                            	KMIPDataTypeObject kdto = decoder.decode(new ByteArrayInputStream(bytes));
	                                resultL.add(new KMIPAttribute("Random Number Generator", index, kdto));
                            	}catch (Exception e) {
                            		throw new RuntimeException(e);
                            	}
                           }
				    	} else if ("y-KeyValuePresent".equals(attrName)) {
				    		// "y-KeyValuePresent" goes out as "Key Value Present"; the value may
				    		// be custom text or a simulation boolean.
				    		if ((null != clientVersion) && ((clientVersion.getMajor().intValue() >= 1) || (clientVersion.getMinor().intValue() >= 2))) {
				    			String dbValue;
				    			if(avi instanceof Custom.CustomValue) {
				    				dbValue = ((Custom.CustomValue) avi).getValueAsString();
				    			} else {
				    				dbValue = new Boolean(((KeyValuePresentSimulation.KeyValuePresentSimulationValue) avi).getValue()).toString();
				    			}
								boolean present = (dbValue.equalsIgnoreCase("true") ? true : false);
								KMIPDataTypeObject kdto = new KMIPDataBoolean(0x4200BB, present);
								resultL.add(new KMIPAttribute("Key Value Present", index, kdto));
				    		}
				    	} else if ("y-KeyValueLocation".equals(attrName)) {
				    		if ((null != clientVersion) && ((clientVersion.getMajor().intValue() >= 1) || (clientVersion.getMinor().intValue() >= 2))) {
				    			String locationS = ((Custom.CustomValue) avi).getValueAsString();
				    			String[] locationDetails = locationS.split("KEYVALUELOCATION");				    			
				    			// The text before the separator becomes the location value and the
				    			// text after it is parsed as the type; the stored index is kept as
				    			// is, with no running counter.
				    			KeyValueLocation n = new KeyValueLocation((locationDetails[0] != null ? locationDetails[0] : ""), 
				    																	(locationDetails[1] != null ? Integer.parseInt(locationDetails[1]) : 1) );
							    resultL.add(new KMIPAttribute("Key Value Location", index, n));
				    		}
				    	} else if (attrName.startsWith("x-")){
							Custom.CustomValue val = (Custom.CustomValue) avi;
					    	String value = val.getValueAsString();
					    	int type = val.getValueType();
					    	
					    	KMIPDataTypeObject kdto = null;
					    	if(type == Custom.Type.JAVA_STRING.ordinal()) {
					    		// Custom text values use the same text string tag as server custom
					    		// attributes; TTLV records are decoded back to their original KMIP
					    		// data.
					    		kdto = new KMIPDataTextString(0x42002D, value);
					    	} else if(type == Custom.Type.TTLV_TO_HEX_STRING.ordinal()) {
			                    Decoder decoder = new TTLVDecoder();
			                    try {
			                    	byte[] bytes = new BASE64Decoder().decodeBuffer(value);
			                    	kdto = decoder.decode(new ByteArrayInputStream(bytes));
			                    } catch(Exception e) {
			                    	throw new RuntimeException(e);
			                    }
					    	} else {
					    		throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
					    	}
					    	
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if (attrName.startsWith("y-")){
				    		String value = ((Custom.CustomValue) avi).getValueAsString();
				    		KMIPDataTypeObject kdto = new KMIPDataTextString(0x42002D, value);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
				    	} else if ("Certificate Length".equals(attrName)) {
		    	    		KMIPDataTypeObject kdto = new KMIPDataInteger(0x4200AD, ((CertificateLength.CertificateLengthValue) avi).getValue());
		    	    		resultL.add(new KMIPAttribute(attrName, index, kdto));	
		    	    	} else if ("Digital Signature Algorithm".equals(attrName)) {
					    	int algI = ((DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue) avi).getIntValue();
				    		KMIPDataTypeObject kdto = new KMIPDataEnumeration(0x4200AE, algI);
				    		resultL.add(new KMIPAttribute(attrName, index, kdto));
		    	    	} else if ("X.509 Certificate Identifier".equals(attrName)) {
		    	    		// Issuer and serial number are Base64-decoded to bytes in this
		    	    		// variant.
		    	    		byte[] issuerS = new BASE64Decoder().decodeBuffer(((X509CertificateIdentifier.X509CertificateIdentifierValue) avi).getIssuer());
		    	    		byte[] sno = new BASE64Decoder().decodeBuffer(((X509CertificateIdentifier.X509CertificateIdentifierValue) avi).getSerialNumber());
				    		KMIPAttributeValue kav = new com.ibm.tklm.kmip.attributes.X509CertificateIdentifier(issuerS, sno);
				    		resultL.add(new KMIPAttribute(attrName, index, kav));					    		
		    	    	} else if("Sensitive".equals(attrName)) {
                            // Sensitive and the three related booleans are sent only when the
                            // major number is above 1 or the minor above 3.
                            if((clientVersion != null) && (clientVersion.getMajor().intValue() > 1 || clientVersion.getMinor().intValue() > 3)) {
                                String dbValue = new Boolean(((Sensitive.SensitiveValue) avi).getValue()).toString();
                                boolean sensitive = (dbValue.equalsIgnoreCase("true") ? true : false);
                                KMIPDataTypeObject kdto = new KMIPDataBoolean(0x420120, sensitive);
                                resultL.add(new KMIPAttribute("Sensitive", index, kdto));
                            }
                           
                        } else if("Always Sensitive".equals(attrName)) {
                            if((clientVersion != null) && (clientVersion.getMajor().intValue() > 1 || clientVersion.getMinor().intValue() > 3)) {
                                String dbValue = new Boolean(((AlwaysSensitive.AlwaysSensitiveValue) avi).getValue()).toString();
                                boolean alwaysSensitive = (dbValue.equalsIgnoreCase("true") ? true : false);
                                KMIPDataTypeObject kdto = new KMIPDataBoolean(0x420121, alwaysSensitive);
                                resultL.add(new KMIPAttribute("Always Sensitive", index, kdto));
                            }
                            
                        } else if("Extractable".equals(attrName)) {
                            if((clientVersion != null) && (clientVersion.getMajor().intValue() > 1 || clientVersion.getMinor().intValue() > 3) ){
                                String dbValue = new Boolean(((Extractable.ExtractableValue) avi).getValue()).toString();
                                boolean extractable = (dbValue.equalsIgnoreCase("true") ? true : false);
                                KMIPDataTypeObject kdto = new KMIPDataBoolean(0x420122, extractable);
                                resultL.add(new KMIPAttribute("Extractable", index, kdto));
                            }
                            
                        } else if("Never Extractable".equals(attrName)) {
                            if((clientVersion != null) && (clientVersion.getMajor().intValue() > 1 || clientVersion.getMinor().intValue() > 3)) {
                                String dbValue = new Boolean(((NeverExtractable.NeverExtractableValue) avi).getValue()).toString();
                                boolean neverExtractable = (dbValue.equalsIgnoreCase("true") ? true : false);
                                KMIPDataTypeObject kdto = new KMIPDataBoolean(0x420123, neverExtractable);
                                resultL.add(new KMIPAttribute("Never Extractable", index, kdto));
                            }
                            
                        } else if("Short Unique Identifier".equals(attrName)) {
                            // Short Unique Identifier needs a major number above 1 or a minor
                            // above 4.
                            if((clientVersion != null) && (clientVersion.getMajor().intValue() > 1 || clientVersion.getMinor().intValue() > 4) ){
                                String shortuuidS = ((ShortUniqueIdentifier.ShortUniqueIdentifierValue) avi).getValue();
                                KMIPDataTypeObject kdto = new KMIPDataTextString(0x420136, shortuuidS);
                                resultL.add(new KMIPAttribute("Short Unique Identifier", index, kdto));
                            }  
                            
                        } else if("PKCS#12 Friendly Name".equals(attrName)) {
                            if((clientVersion != null) && (clientVersion.getMajor().intValue() > 1 || clientVersion.getMinor().intValue() > 3) ){
                                String alias = ((PKCS12FriendlyName.PKCS12FriendlyNameValue) avi).getValue();
                                KMIPDataTypeObject kdto = new KMIPDataTextString(0x4200FB, alias);
                                resultL.add(new KMIPAttribute(attrName, index, kdto));
                            }                         
                        } else {
				    		// Any other vobject name raises .9 as a RuntimeException.
				    		throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.9"), attrName));
				    	}
					} catch (IOException ioEx) {
						throw new RuntimeException(ioEx);
					} catch (KMIPException kmipException){
						throw new RuntimeException(kmipException);
					}
				}
			}
		}
		
		debug.exit("kmipserver", className, methodName);
		
		// Returns the list built here, not a copy.
		return resultL;
	}

	/**
	 * Converts a list of KMIP names to a list of vObject names. 
	 * If null is passed in, null is returned.
	 * 
	 * @param templateNames - list of KMIP names.
	 * 
	 * @return list of converted vObject names.
	 */
	public static Name[] convertToVNames(com.ibm.tklm.kmip.attributes.Name[] templateNames) {
		// Builds one single-valued Name per template name, in order. Null or empty input gives
		// null, and a template name without a type raises .10 as a RuntimeException.
		Name[] results = null;
		
		if ((null != templateNames) && (templateNames.length > 0)) {
			results = new Name[templateNames.length];
			
			for (int i=0; i < templateNames.length; i++){
				String nameS = templateNames[i].getName();
				Integer typeI = templateNames[i].getNameType();

				if(typeI == null) {
					throw new RuntimeException(tpr.getString("TKLMAdapter.10"));
				}
			
				Name.NameValue value = new Name.NameValue(typeI, nameS);
				results[i] = new Name(value);
			}
		}
		
		return results;
	}

	 /**
	 * A bundle for TKLM attributes
	 * 
	 */
	public static class TKLMVObjsArray {
		/**
		 * The converted attributes, held as a private array copy set by setTKLMAttrsArray.
		 */
		private Attribute[] tklmAttrsArray;
		/**
		 * Device custom attributes found among the "y-" attributes; each stays null when its name
		 * did not appear in the input.
		 */
		private Custom devSerNo;
		private Custom worldWideName;
		private Custom deviceType;
		private Custom machineAffinity;
		
		 /**
		 * Get a copy of the list of TKLM attributes.
		 * 
		 * @return the attributes.
		 */
		public Attribute[] getTKLMAttrsArray() {
			// Returns a fresh copy of the array, so callers can reorder or replace its slots
			// without touching the bundle; the attribute objects themselves are shared, and the
			// result is null when no array was set.
			Attribute[] answer = null;
			
			if (null != tklmAttrsArray) {
				answer = tklmAttrsArray.clone();
			}
			
			return answer;
		}
		
		 /**
		 * Set the list of TKLM attributes; a copy is kept.
		 * 
		 * @param likeSo - the TKLM attributes.
		 */
		public void setTKLMAttrsArray(Attribute[] likeSo) {
			// Keeps its own copy of the given array; a null argument leaves the field null.
			this.tklmAttrsArray = (null == likeSo) ? likeSo : likeSo.clone();
		}

		 /**
		 * Get the deviceSerialNumber vobject attribute.
		 * 
		 * @return the deviceSerialNumber vobject attribute.
		 */
		public Custom getDeviceSerialNumber() {
			return devSerNo;
		}

		 /**
		 * Set the deviceSerialNumber vobject attribute.
		 * 
		 * @param dsn - the deviceSerialNumber vobject attribute.
		 */
		public void setDeviceSerialNumber(Custom dsn) {
			devSerNo = dsn;
		}

		 /**
		 * Get the worldWideName vobject attribute.
		 * 
		 * @return the worldWideName vobject attribute.
		 */
		public Custom getWorldWideName() {
			return worldWideName;
		}

		 /**
		 * Set the worldWideName vobject attribute.
		 * 
		 * @param wwn - the worldWideName vobject attribute.
		 */
		public void setWorldWideName(Custom wwn) {
			worldWideName = wwn;
		}
		
		 /**
		 * Get the deviceType vobject attribute.
		 * 
		 * @return the deviceType vobject attribute.
		 */
		public Custom getDeviceType() {
			return deviceType;
		}

		 /**
		 * Set the deviceType vobject attribute.
		 * 
		 * @param dt - the deviceType vobject attribute.
		 */
		public void setDeviceType(Custom dt) {
			deviceType = dt;
		}

		 /**
		 * Get the machineAffinity vobject attribute.
		 * 
		 * @return the machineAffinity vobject attribute.
		 */
		public Custom getMachineAffinity() {
			return machineAffinity;
		}

		 /**
		 * Set the machineAffinity vobject attribute.
		 * 
		 * @param ma - the machineAffinity vobject attribute.
		 */
		public void setMachineAffinity(Custom ma) {
			machineAffinity = ma;
		}
	}
} // end AttributeUtilities
