/*
 * Converts object attributes in both directions between the wire form and the server's
 * value-object form. The wire form is a KMIPAttribute with a name, an optional index and a
 * KMIPAttributeValue. The server form is an Attribute subclass holding IndexedAttributeValue
 * entries. Each converter walks its input in order and dispatches on the attribute name through a
 * long if/else chain; unknown or version-gated names fail with localized messages from tpr.
 * Inbound, repeated multi-valued attributes are merged through a name-keyed HashMap, and
 * single-valued ones refuse a repeat or a nonzero index. Outbound, each entry becomes one
 * KMIPAttribute, and the y- simulation names get their KMIP names back.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ContactInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomClient;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.common.vobjects.kmip.attributes.FreshSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.KeyValueLocationSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.KeyValuePresentSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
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
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.Decoder;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.encoder.Encoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.BASE64Encoder;

public class AttributeUtilities {
    /**
     * Passed as the class argument to every debug entry, exit and trace call, so log lines from
     * both directions of conversion carry the same class name.
     */
    private static final String className = AttributeUtilities.class.getName();
    private static final KMSDebug debug = KMSDebug.getDebug();
    /**
     * Names of the four server custom attributes that the flag-driven convertToVobjects also hands
     * back through the TKLMVObjsArray setters. They are matched with equalsIgnoreCase after the y-
     * branch has built the custom object, so an incoming y-worldwidename fills the world wide name
     * slot just as y-WorldWideName does.
     */
    private final static String WWN = "y-WorldWideName";
    private final static String DEVICE_TYPE = "y-DeviceType";
    private final static String MACHINE_AFFINITY = "y-MachineAffinity";
    private static final String SERIAL_NO = "y-DeviceSerialNumber";

    /**
     * Source of every error text in this class, looked up at throw time. TKLMAdapter.5 is raised
     * for a repeated single-valued attribute, TKLMAdapter.6 for a nonzero index on one,
     * TKLMAdapter.9 for an unknown or version-gated name, TKLMAdapter.8 for a server custom value
     * that is not text, and TKLMAdapter.10 for a name without a type. MessageFormat fills in the
     * attribute name where one is passed.
     */
    private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

    /**
     * Reference version for the Digest branches of both outbound converters. A caller version that
     * compares greater than 1.0 gets a Digestv11 carrying the key format type. Version 1.0 itself,
     * or anything lower, gets the plain Digest, which has no slot for the format.
     */
    private static final KMIPProtocolVersion version10 = new KMIPProtocolVersion(1, 0);

    /**
     * Result holder for the flag-driven convertToVobjects. It carries the converted attributes in
     * the order their objects were first created. It also holds direct references to four
     * device-related server custom attributes, so callers need not scan the array for them. Any of
     * the four stays null when the request did not contain it.
     */
    static public class TKLMVObjsArray {
        /**
         * Ordered result array; it is only handed in and out as a copy.
         */
        private Attribute[] tklmAttrsArray;
        private Custom devSerNo;
        private Custom worldWideName;
        private Custom deviceType;
        private Custom machineAffinity;

        /**
         * Returns a fresh copy of the array, or null if none was set. A caller that reorders or
         * nulls out slots in the copy does not change what later callers see. The copy is shallow,
         * so the Attribute objects themselves are shared.
         */
        public Attribute[] getTKLMAttrsArray() {
            Attribute[] tklmAAry = null;
            if (tklmAttrsArray != null) {
                tklmAAry = tklmAttrsArray.clone();
            }
            return tklmAAry;
        }

        /**
         * Stores a copy of the given array and keeps null as null, so later changes the caller
         * makes to its own array do not leak into the holder.
         */
        public void setTKLMAttrsArray(Attribute[] ar) {
            tklmAttrsArray = (ar == null) ? ar : ar.clone();
        }

        public Custom getDeviceSerialNumber() {
            return devSerNo;
        }

        /**
         * Called by convertToVobjects when a y- attribute's name equals SERIAL_NO ignoring case.
         * The object set here is the same CustomServer that appears in the attribute array, not a
         * copy.
         */
        public void setDeviceSerialNumber(Custom cu) {
            devSerNo = cu;
        }

        public Custom getWorldWideName() {
            return worldWideName;
        }

        public void setWorldWideName(Custom cu) {
            worldWideName = cu;
        }

        public Custom getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(Custom cu) {
            deviceType = cu;
        }

        public Custom getMachineAffinity() {
            return machineAffinity;
        }

        public void setMachineAffinity(Custom cu) {
            machineAffinity = cu;
        }
    }

    /**
     * Only static conversions are offered, so instances are never needed. The private constructor
     * keeps the class from being created or subclassed from outside.
     */
    private AttributeUtilities() {}

    /**
     * Converts an incoming KMIP attribute list into a map from attribute name to server value
     * object, enforcing the single-valued rules with no way to relax them. A null array yields an
     * empty map. A single-valued attribute must appear once, at index 0 or with no index. A
     * multi-valued attribute is merged into one object per name. A null version makes Original
     * Creation Date, Fresh, Key Value Present and Key Value Location fail, as do versions that are
     * too old for them.
     */
    public static HashMap<String, Attribute> convertToVobjects(KMIPAttribute[] kmipAttributes,
            KMIPProtocolVersion version) throws KMIPException {
        final String signature = "convertToVobjects(KMIPAttribute[],boolean, KMIPProtocolVersion)";
        debug.entry("kmipserver", className, signature);
        // The map is both the result and the duplicate detector. Every single-valued branch looks
        // its name up here before storing, and every multi-valued branch looks here for the object
        // to append to. Keys are the incoming KMIP names, except for Fresh and the two key value
        // attributes, which are stored under their y- names.
        HashMap<String, Attribute> hm = new HashMap<String, Attribute>();
        ArrayList<Attribute> attrList = new ArrayList<Attribute>();
        // Counter that numbers Key Value Location entries 0, 1, 2 and so on in arrival order
        // within this call. The index sent with the attribute is not used for them.
        Integer keyValueIndex = Integer.valueOf(0);

        if (kmipAttributes != null) {
            for (int i = 0; i < kmipAttributes.length; i++) {
                KMIPAttribute attr = kmipAttributes[i];

                // Names are matched exactly and case-sensitively against the KMIP names first.
                // Only a name that no earlier test matched reaches the x- and y- prefix branches.
                // So a client that sends y-Fresh gets a generic server custom attribute, not the
                // Fresh handling. The three certificate names tested after the prefixes begin with
                // neither prefix, so their position does not change which branch they reach.
                String attrName = attr.getName();

                Integer index = attr.getIndex();

                int idx;
                // A missing index counts as 0 for the single-valued checks, so an attribute sent
                // without an index passes them. Example: State with no index gives idx 0 and is
                // accepted, while State with index 2 fails with TKLMAdapter.6. Most multi-valued
                // branches store the raw index instead, so there a missing index stays null.
                if (index == null) {
                    idx = 0;
                } else {
                    idx = index.intValue();
                }

                // The value's concrete class depends on the attribute. Simple values are read
                // through getKMIPData with a tag number, and structured ones are cast to their
                // KMIP attribute class. A value of the wrong class throws a ClassCastException,
                // which is a RuntimeException and is handled by the catch at the end of the loop
                // body.
                KMIPAttributeValue vObj = attr.getValue();
                try {
                    // Single-valued pattern used by most of the KMIP-named branches. It refuses a
                    // second occurrence when the map already holds the name, then refuses a
                    // nonzero index. It then reads the typed data item under the given tag number,
                    // wraps it in the value object, and records it in both the map and the list.
                    // Both refusals raise KMIPException with code 7.
                    if ("State".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        // getDataEnum reads the value as a KMIP enumeration under this tag number.
                        // The raw int goes unchanged into State.StateValue, with no range check at
                        // this point.
                        int intVal = vObj.getKMIPData().getDataEnum(4325517).getValue();

                        State state = new State(new State.StateValue(intVal));

                        hm.put(attrName, state);

                        attrList.add(state);


                    } else if ("Initial Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        // Dates arrive as date-time data items. getDate yields the java.util.Date
                        // held by the item, and the Initial object wraps it.
                        Date date = vObj.getKMIPData().getDataDateTime(4325408).getDate();

                        Initial initial = new Initial(date);

                        hm.put(attrName, initial);

                        attrList.add(initial);
                    } else if ("Original Creation Date".equals(attrName)) {
                        // This version gate comes before the duplicate check, so an old protocol
                        // version fails even on the first occurrence. It rejects a null version
                        // and any version with major at most 1 and minor below 2. Versions 1.0 and
                        // 1.1 are refused with TKLMAdapter.9, the same message used for an unknown
                        // name, while 1.2 and 2.0 pass.
                        if ((version == null)
                                || ((version.getMajor().intValue() <= 1) && (version.getMinor().intValue() < 2))) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                    attrName }));
                        }

                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325564).getDate();

                        OriginalCreation ic = new OriginalCreation(date);

                        hm.put(attrName, ic);

                        attrList.add(ic);
                    } else if ("Activation Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325408).getDate();

                        Activation a = new Activation(date);

                        hm.put(attrName, a);

                        attrList.add(a);
                    } else if ("Process Start Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325479).getDate();

                        ProcessStart ps = new ProcessStart(date);

                        hm.put(attrName, ps);

                        attrList.add(ps);

                    } else if ("Protect Stop Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325480).getDate();

                        ProtectStop ps = new ProtectStop(date);

                        hm.put(attrName, ps);

                        attrList.add(ps);
                    } else if ("Deactivation Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325423).getDate();

                        Deactivation d = new Deactivation(date);

                        hm.put(attrName, d);

                        attrList.add(d);

                    } else if ("Destroy Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325427).getDate();

                        Destroy destroy = new Destroy(date);

                        hm.put(attrName, destroy);

                        attrList.add(destroy);
                    } else if ("Compromise Occurrence Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325409).getDate();

                        CompromiseOccurrence co = new CompromiseOccurrence(date);

                        hm.put(attrName, co);

                        attrList.add(co);
                    } else if ("Compromise Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325408).getDate();

                        Compromise compromise = new Compromise(date);

                        hm.put(attrName, compromise);

                        attrList.add(compromise);
                    } else if ("Revocation Reason".equals(attrName)) {
                        RevocationReason revokeReason = (RevocationReason) hm.get(attrName);

                        if (revokeReason != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        String revocationMessage = ((com.ibm.tklm.kmip.attributes.RevocationReason) vObj).getMessage();

                        Integer reasonCode = ((com.ibm.tklm.kmip.attributes.RevocationReason) vObj).getReasonCode();
                        RevocationReason.RevocationReasonValue value = new RevocationReason.RevocationReasonValue(reasonCode,
                                revocationMessage);
                        if (revokeReason != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        revokeReason = new RevocationReason(value);

                        hm.put(attrName, revokeReason);

                        attrList.add(revokeReason);
                    } else if ("Unique Identifier".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        String uniqueIdentifier = vObj.getKMIPData().getValueAsString();

                        UniqueIdentifier identifier = new UniqueIdentifier(uniqueIdentifier);

                        hm.put(attrName, identifier);

                        attrList.add(identifier);
                    } else if ("Usage Limits".equals(attrName)) {
                        UsageLimits usageLimitDate = (UsageLimits) hm.get(attrName);
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Long total = ((com.ibm.tklm.kmip.attributes.UsageLimits) vObj).getTotalCount();
                        Long current = ((com.ibm.tklm.kmip.attributes.UsageLimits) vObj).getCurrentCount();

                        int countIntType = 0;
                        Integer countType = ((com.ibm.tklm.kmip.attributes.UsageLimits) vObj).getCountType();
                        if (countType != null) {
                            countIntType = countType.intValue();
                        }
                        UsageLimits.Type uType = null;
                        if (countIntType == 1) {
                            uType = UsageLimits.Type.BYTE;
                        } else if (countIntType == 2) {
                            uType = UsageLimits.Type.OBJECT;
                        }
                        UsageLimits.UsageLimitsValue uValue = new UsageLimits.UsageLimitsValue(uType, total, current);

                        if (usageLimitDate != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        usageLimitDate = new UsageLimits(uValue);


                        hm.put(attrName, usageLimitDate);

                        attrList.add(usageLimitDate);
                    } else if ("Cryptographic Length".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        // Read as a KMIP integer under its tag number; the int is wrapped
                        // unchanged in Length.
                        int length = vObj.getKMIPData().getDataInteger(4325418).getValue();

                        Length len = new Length(length);

                        hm.put(attrName, len);

                        attrList.add(len);
                    } else if ("Name".equals(attrName)) {
                        Name name = (Name) hm.get(attrName);
                        String nvName = ((com.ibm.tklm.kmip.attributes.Name) vObj).getName();
                        int nameType = 0;
                        Integer type = ((com.ibm.tklm.kmip.attributes.Name) vObj).getNameType();
                        if (type != null) {
                            nameType = type.intValue();
                        }
                        Name.NameValue nvValue = new Name.NameValue(nameType, nvName);
                        if (name == null) {
                            name = new Name();


                            name.addEntry(new IndexedAttributeValue(index, nvValue));

                            hm.put(attrName, name);


                            attrList.add(name);
                        } else {
                            name.addEntry(new IndexedAttributeValue(index, nvValue));
                        }
                    } else if ("Object Group".equals(attrName)) {
                        ObjectGroup group = (ObjectGroup) hm.get(attrName);
                        String og = vObj.getKMIPData().getValueAsString();
                        ObjectGroup.ObjectGroupValue ogValue = new ObjectGroup.ObjectGroupValue(og);
                        if (group == null) {
                            group = new ObjectGroup();
                            group.addEntry(new IndexedAttributeValue(index, ogValue));

                            hm.put(attrName, group);

                            attrList.add(group);
                        } else {
                            group.addEntry(new IndexedAttributeValue(index, ogValue));
                        }
                    } else if ("Link".equals(attrName)) {
                        Link link = (Link) hm.get(attrName);
                        String uuid = ((com.ibm.tklm.kmip.attributes.Link) vObj).getLinkedObjectIdentifier();
                        int linkType = -1;
                        Integer type = ((com.ibm.tklm.kmip.attributes.Link) vObj).getLinkType();
                        if (type != null) {
                            linkType = type.intValue();
                        }
                        Link.LinkValue linkValue = new Link.LinkValue(linkType, uuid);
                        if (link == null) {
                            link = new Link();
                            link.addEntry(new IndexedAttributeValue(index, linkValue));

                            hm.put(attrName, link);

                            attrList.add(link);
                        } else {
                            link.addEntry(new IndexedAttributeValue(index, linkValue));
                        }
                    } else if ("Application Specific Information".equals(attrName)) {
                        ApplicationSpecificInformation asi = (ApplicationSpecificInformation) hm.get(attrName);
                        String nam = ((ApplicationSpecificID) vObj).getApplicationName();
                        String id = ((ApplicationSpecificID) vObj).getApplicationIdentifier();
                        ApplicationSpecificInformation.ApplicationSpecificInformationValue asiValue = new ApplicationSpecificInformation.ApplicationSpecificInformationValue(
                                nam, id);
                        if (asi == null) {
                            asi = new ApplicationSpecificInformation();
                            asi.addEntry(new IndexedAttributeValue(index, asiValue));
                            hm.put(attrName, asi);
                            attrList.add(asi);
                        } else {
                            asi.addEntry(new IndexedAttributeValue(index, asiValue));
                        }
                    } else if ("Cryptographic Algorithm".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intVal = vObj.getKMIPData().getDataEnum(4325416).getValue();

                        Algorithm algorithm = new Algorithm(new Algorithm.AlgorithmValue(intVal));

                        hm.put(attrName, algorithm);

                        attrList.add(algorithm);
                    } else if ("Cryptographic Usage Mask".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intVal = vObj.getKMIPData().getDataInteger(4325420).getValue();

                        UsageMask algorithm = new UsageMask(new UsageMask.UsageMaskValue(intVal));

                        hm.put(attrName, algorithm);

                        attrList.add(algorithm);
                    } else if ("Object Type".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intVal = vObj.getKMIPData().getDataEnum(4325463).getValue();

                        ObjectType type = new ObjectType(new ObjectType.ObjectTypeValue(intVal));

                        hm.put(attrName, type);

                        attrList.add(type);
                    } else if ("X.509 Certificate Issuer".equals(attrName)) {
                        Issuer issuer = (Issuer) hm.get(attrName);

                        if (idx != 0) {
                            throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        X509CertificateIssuer certIssuer = (X509CertificateIssuer) vObj;
                        String issDistName = new BASE64Encoder().encode(certIssuer.getIssuerDistringuishedName());

                        // The loop reads the length of the alternative name array, so the KMIP
                        // value must supply a non-null array, which may be empty.
                        byte[][] issAltNames = certIssuer.getIssuerAlternativeNames();

                        ArrayList issAltNamesAL = new ArrayList();

                        for (int j = 0; j < issAltNames.length; j++) {
                            String encStr = new BASE64Encoder().encode(issAltNames[j]);

                            issAltNamesAL.add(encStr);
                        }
                        Issuer.IssuerValue ssValue = new Issuer.IssuerValue(issDistName, null, issAltNamesAL);

                        if (issuer == null) {
                            issuer = new Issuer(ssValue);

                            hm.put(attrName, issuer);
                        } else {
                            throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        attrList.add(issuer);
                    } else if ("X.509 Certificate Subject".equals(attrName)) {
                        Subject subject = (Subject) hm.get(attrName);

                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        X509CertificateSubject certSubject = (X509CertificateSubject) vObj;
                        String subjDistName = new BASE64Encoder().encode(certSubject.getSubjectDistringuishedName());

                        byte[][] subjAltNames = certSubject.getSubjectAlternativeNames();

                        ArrayList subjAltNamesAL = new ArrayList();

                        for (int j = 0; j < subjAltNames.length; j++) {
                            String encStr = new BASE64Encoder().encode(subjAltNames[j]);

                            subjAltNamesAL.add(encStr);
                        }
                        Subject.SubjectValue ssValue = new Subject.SubjectValue(subjDistName, subjAltNamesAL);

                        if (subject == null) {
                            subject = new Subject(ssValue);

                            hm.put(attrName, subject);
                        } else {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        attrList.add(subject);
                    } else if ("Digest".equals(attrName)) {
                        Digest digestAttr = (Digest) hm.get(attrName);
                        int digestIntAlg = 0;
                        int format = 0;
                        Integer hashAlg = ((com.ibm.tklm.kmip.attributes.Digest) vObj).getHashingAlgorithm();

                        if (hashAlg != null) {
                            digestIntAlg = hashAlg.intValue();
                        }
                        byte[] digestValue = ((com.ibm.tklm.kmip.attributes.Digest) vObj).getDigestValue();

                        if ((vObj instanceof Digestv11)) {
                            Integer kid = ((Digestv11) vObj).getKeyFormatType();
                            if (kid != null) {
                                format = kid.intValue();
                            }
                        }
                        Digest.DigestValue digestAttrValue = new Digest.DigestValue(digestIntAlg, digestValue, format);

                        if (digestAttr == null) {
                            digestAttr = new Digest();
                            digestAttr.addEntry(new IndexedAttributeValue(index, digestAttrValue));

                            hm.put(attrName, digestAttr);

                            attrList.add(digestAttr);
                        } else {
                            digestAttr.addEntry(new IndexedAttributeValue(index, digestAttrValue));
                        }
                    } else if ("Certificate Type".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intVal = vObj.getKMIPData().getDataEnum(4325405).getValue();

                        Type type = new Type(new Type.TypeValue(intVal));

                        hm.put(attrName, type);

                        attrList.add(type);
                    } else if ("Cryptographic Parameters".equals(attrName)) {
                        Parameters parameters = (Parameters) hm.get(attrName);

                        Integer crypModeByte = ((CryptographicParameters) vObj).getBlockCipherMode();
                        Integer hashingAlgByte = ((CryptographicParameters) vObj).getHashingAlgorithm();
                        Integer padByte = ((CryptographicParameters) vObj).getPaddingMethod();
                        Integer keyRoleTypeByte = ((CryptographicParameters) vObj).getKeyRoleType();

                        Parameters.Role roleVal1 = null;
                        Parameters.Mode mv = null;
                        Parameters.Padding pv = null;
                        Parameters.Hash hv = null;

                        if (crypModeByte != null) {
                            mv = new Parameters.Mode(crypModeByte);
                        }
                        if (keyRoleTypeByte != null) {
                            roleVal1 = new Parameters.Role(keyRoleTypeByte);
                        }
                        if (hashingAlgByte != null) {
                            hv = new Parameters.Hash(hashingAlgByte);
                        }
                        if (padByte != null) {
                            pv = new Parameters.Padding(padByte);
                        }
                        Parameters.ParametersValue pValue = new Parameters.ParametersValue(mv, hv, pv, roleVal1);

                        if (parameters == null) {
                            parameters = new Parameters();
                            parameters.addEntry(new IndexedAttributeValue(Integer.valueOf(idx), pValue));

                            hm.put(attrName, parameters);

                            attrList.add(parameters);
                        } else {
                            parameters.addEntry(new IndexedAttributeValue(Integer.valueOf(idx), pValue));
                        }
                    } else if ("Contact Information".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        String ci = vObj.getKMIPData().getDataTextString(4325410).getValue();
                        ContactInformation contactInfo = new ContactInformation(ci);

                        hm.put(attrName, contactInfo);

                        attrList.add(contactInfo);
                    } else if ("Archive Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325381).getDate();
                        Archive archive = new Archive(date);

                        hm.put(attrName, archive);

                        attrList.add(archive);
                    } else if ("Operation Policy Name".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        String opn = vObj.getKMIPData().getValueAsString();
                        OperationPolicyName opn1 = new OperationPolicyName(opn);

                        hm.put(attrName, opn1);

                        attrList.add(opn1);
                    } else if ("Last Change Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325448).getDate();
                        LastChanged lastChangeDate = new LastChanged(date);

                        hm.put(attrName, lastChangeDate);

                        attrList.add(lastChangeDate);
                    } else if ("Lease Time".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int leaseVal = vObj.getKMIPData().getDataInteger(4325449).getValue();
                        LeaseTime leaseTime = new LeaseTime(leaseVal);

                        hm.put(attrName, leaseTime);
                        attrList.add(leaseTime);
                    } else if ("Fresh".equals(attrName)) {
                        if ((version == null)
                                || ((version.getMajor().intValue() <= 1) && (version.getMinor().intValue() < 1))) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                    attrName }));
                        }

                        FreshSimulation fo = (FreshSimulation) hm.get("y-" + attrName);
                        if (fo != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        boolean kmipDefAttrVal = vObj.getKMIPData().getDataBoolean(4325544).getValue();

                        FreshSimulation kmipAttrValue = new FreshSimulation(kmipDefAttrVal);
                        hm.put("y-" + attrName, kmipAttrValue);
                        attrList.add(kmipAttrValue);
                    } else if ("Key Value Present".equals(attrName)) {
                        if ((version == null)
                                || ((version.getMajor().intValue() <= 1) && (version.getMinor().intValue() < 2))) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                    attrName }));
                        }
                        KeyValuePresentSimulation kvpo = (KeyValuePresentSimulation) hm.get("y-KeyValuePresent");
                        if (kvpo != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        boolean kvpValue = vObj.getKMIPData().getDataBoolean(4325563).getValue();

                        KeyValuePresentSimulation kvpValue2 = new KeyValuePresentSimulation(kvpValue);
                        hm.put("y-KeyValuePresent", kvpValue2);
                        attrList.add(kvpValue2);
                    } else if ("Key Value Location".equals(attrName)) {
                        if ((version == null)
                                || ((version.getMajor().intValue() <= 1) && (version.getMinor().intValue() < 2))) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                    attrName }));
                        }

                        KeyValueLocationSimulation kvlo = (KeyValueLocationSimulation) hm.get(attrName);
                        String kvl = vObj.getKMIPData().getValueAsString();
                        int kvlIntType = 0;
                        Integer kvlType = Integer.valueOf(vObj.getKMIPData().getType());
                        if (kvlType != null) {
                            kvlIntType = kvlType.intValue();
                        }
                        KeyValueLocationSimulation.KeyValueLocationSimulationValue value = new KeyValueLocationSimulation.KeyValueLocationSimulationValue(
                                kvl);
                        if (kvlo == null) {
                            kvlo = new KeyValueLocationSimulation();
                            // Manual post-increment: the current counter value labels this entry,
                            // and the next location gets one more.
                            Integer ii = keyValueIndex;
                            keyValueIndex = Integer.valueOf(keyValueIndex.intValue() + 1);
                            kvlo.addEntry(new IndexedAttributeValue(ii, value));
                            hm.put("y-KeyValueLocation", kvlo);
                            attrList.add(kvlo);
                        } else {
                            Integer ii = keyValueIndex;
                            keyValueIndex = Integer.valueOf(keyValueIndex.intValue() + 1);
                            kvlo.addEntry(new IndexedAttributeValue(ii, value));
                        }
                    }
                    else if (attrName.startsWith("x-")) {
                        Custom customObject = (Custom) hm.get(attrName);
                        byte kmipType = vObj.getKMIPData().getType();
                        String value = null;
                        Custom.Type type = null;
                        if (7 == kmipType) {
                            value = vObj.getKMIPData().getDataTextString(4325421).getValue();
                            type = Custom.Type.JAVA_STRING;
                        } else {
                            Encoder encoder = new TTLVEncoder();
                            try {
                                byte[] bytes = encoder.encode(vObj.getKMIPData());

                                value = new BASE64Encoder().encodeBuffer(bytes);
                                type = Custom.Type.TTLV_TO_HEX_STRING;
                            } catch (Exception e) {
                                // An encoding failure becomes KMIPException with code 7 and the
                                // encoder's localized message, so callers see the same exception
                                // type as for the other refusals.
                                throw new KMIPException(7, e.getLocalizedMessage());
                            }

                        }
                        if (customObject == null) {
                            customObject = new CustomClient(attrName);
                            Custom.CustomValue customValue1 = new Custom.CustomValue(type, value);
                            customObject.addEntry(new IndexedAttributeValue(index, customValue1));
                            hm.put(attrName, customObject);
                            attrList.add(customObject);
                        } else {
                            Custom.CustomValue customValue = new Custom.CustomValue(type, value);
                            customObject.addEntry(new IndexedAttributeValue(index, customValue));
                        }
                    }

                    else if (attrName.startsWith("y-")) {
                        Custom customObject = (Custom) hm.get(attrName);
                        byte kmipType = vObj.getKMIPData().getType();
                        if (7 != kmipType) {
                            throw new KMIPException(7, tpr.getString("TKLMAdapter.8"));
                        }
                        String value = vObj.getKMIPData().getDataTextString(4325421).getValue();
                        if (customObject == null) {
                            customObject = new CustomServer(attrName);
                            Custom.CustomValue customValue1 = new Custom.CustomValue(value);
                            customObject.addEntry(new IndexedAttributeValue(index, customValue1));
                            hm.put(attrName, customObject);
                            attrList.add(customObject);
                        } else {
                            Custom.CustomValue customValue = new Custom.CustomValue(value);
                            customObject.addEntry(new IndexedAttributeValue(index, customValue));
                        }
                    } else if (("Digital Signature Algorithm".equals(attrName))) {
                        DigitalSignatureAlgorithm digitalSignAlgo = (DigitalSignatureAlgorithm) hm.get(attrName);
                        if (digitalSignAlgo != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intValue = vObj.getKMIPData().getDataEnum(4325550).getValue();

                        DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue dsValue = new DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue(
                                intValue);
                        digitalSignAlgo = new DigitalSignatureAlgorithm(dsValue);
                        hm.put(attrName, digitalSignAlgo);
                        attrList.add(digitalSignAlgo);
                    } else if (("Certificate Length".equals(attrName))) {
                        CertificateLength certificateLen = (CertificateLength) hm.get(attrName);
                        if (certificateLen != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intValue = vObj.getKMIPData().getDataInteger(4325549).getValue();

                        certificateLen = new CertificateLength(intValue);
                        hm.put(attrName, certificateLen);
                        attrList.add(certificateLen);
                    } else if ("X.509 Certificate Identifier".equals(attrName)) {
                        X509CertificateIdentifier certIdentifier = (X509CertificateIdentifier) hm.get(attrName);

                        if (idx != 0) {
                            throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        com.ibm.tklm.kmip.attributes.X509CertificateIdentifier certIssuer = (com.ibm.tklm.kmip.attributes.X509CertificateIdentifier) vObj;
                        String certIssuerDN = certIssuer.getIssuerDistringuishedName().toString();
                        String certIssuerSN = certIssuer.getCertificateSerialNumber().toString();

                        X509CertificateIdentifier.X509CertificateIdentifierValue ssValue = new X509CertificateIdentifier.X509CertificateIdentifierValue(
                                certIssuerDN, certIssuerSN);

                        if (certIdentifier == null) {
                            certIdentifier = new X509CertificateIdentifier(ssValue);
                            hm.put(attrName, certIdentifier);
                        } else {
                            throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        attrList.add(certIdentifier);

                    } else {
                        throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                attrName }));
                    }

                } catch (RuntimeException e) {
                    Throwable cause = e.getCause();
                    if ((cause != null) && ((cause instanceof com.ibm.tklm.common.exception.kmip.KMIPException))) {
                        String msg = ((com.ibm.tklm.common.exception.kmip.KMIPException) cause).getLocalizedMessage();

                        throw new KMIPException(7, msg);
                    }
                    throw e;
                }
            }
        }
        // Reached only when every attribute converted; a thrown exception skips the exit trace.
        debug.exit("kmipserver", className, signature);

        // The returned map holds one entry per distinct key, and an empty map comes back for a
        // null or empty input array.
        return hm;
    }

    /**
     * Converts a KMIP attribute list like the map-returning overload, but returns the objects in
     * creation order in a TKLMVObjsArray, and two flags relax the rules. With storeInMap false,
     * most names are never mapped, so the repeat checks, which read the map, cannot fire and each
     * multi-valued occurrence becomes its own object. With storeDupore true, a repeated
     * single-valued attribute is accepted. Fresh and Key Value Present ignore both flags: they are
     * always mapped and always refuse a repeat.
     */
    public static TKLMVObjsArray convertToVobjects(KMIPAttribute[] kmipAttributes, boolean storeInMap,
            boolean storeDupore, KMIPProtocolVersion version) throws KMIPException {
        final String signature = "convertToVobjects(KMIPAttribute[],boolean,boolean)";
        debug.entry("kmipserver", className, signature);
        // In this overload the map only serves the repeat checks and the merging of multi-valued
        // attributes; it is not returned to the caller.
        HashMap<String, Attribute> hm = new HashMap<String, Attribute>();
        ArrayList<Attribute> attrList = new ArrayList<Attribute>();
        // Filled during the loop for the four device attributes and given the final array after
        // the loop.
        TKLMVObjsArray tkArray = new TKLMVObjsArray();
        // Numbers Key Value Location entries from 0 in arrival order, as in the other overload.
        Integer keyValueIndex = Integer.valueOf(0);

        if (kmipAttributes != null) {

            for (int i = 0; i < kmipAttributes.length; i++) {
                KMIPAttribute attr = kmipAttributes[i];

                String attrName = attr.getName();

                Integer index = attr.getIndex();

                int idx;
                if (index == null) {
                    idx = 0;
                } else {
                    idx = index.intValue();
                }

                KMIPAttributeValue vObj = attr.getValue();

                try {
                    if ("State".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            // A repeat is refused only when storeDupore is false. When storeDupore
                            // is true and storeInMap is also true, the later put replaces the map
                            // entry while the list keeps both objects. Example: two State
                            // attributes with values 1 and then 2, with both flags true, give a
                            // list of [State 1, State 2] and a map entry holding State 2.
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intVal = vObj.getKMIPData().getDataEnum(4325517).getValue();

                        State state = new State(new State.StateValue(intVal));

                        // Skipped when storeInMap is false. That also means a second State is
                        // never seen as a repeat, whatever storeDupore says.
                        if (storeInMap) {
                            hm.put(attrName, state);
                        }

                        attrList.add(state);

                    } else if ("Initial Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325408).getDate();

                        Initial initial = new Initial(date);

                        if (storeInMap) {
                            hm.put(attrName, initial);
                        }

                        attrList.add(initial);
                    } else if ("Original Creation Date".equals(attrName)) {
                        // Same 1.2 gate as in the other overload; it applies whatever the two
                        // flags are set to.
                        if ((version == null)
                                || ((version.getMajor().intValue() <= 1) && (version.getMinor().intValue() < 2))) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                    attrName }));
                        }

                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325564).getDate();

                        OriginalCreation ic = new OriginalCreation(date);

                        if (storeInMap) {
                            hm.put(attrName, ic);
                        }

                        attrList.add(ic);
                    } else if ("Activation Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325408).getDate();

                        Activation a = new Activation(date);

                        if (storeInMap) {
                            hm.put(attrName, a);
                        }

                        attrList.add(a);
                    } else if ("Process Start Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325479).getDate();

                        ProcessStart ps = new ProcessStart(date);

                        if (storeInMap) {
                            hm.put(attrName, ps);
                        }

                        attrList.add(ps);

                    } else if ("Protect Stop Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325480).getDate();

                        ProtectStop ps = new ProtectStop(date);

                        if (storeInMap) {
                            hm.put(attrName, ps);
                        }

                        attrList.add(ps);
                    } else if ("Deactivation Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325423).getDate();

                        Deactivation d = new Deactivation(date);

                        if (storeInMap) {
                            hm.put(attrName, d);
                        }

                        attrList.add(d);

                    } else if ("Destroy Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325427).getDate();

                        Destroy destroy = new Destroy(date);

                        if (storeInMap) {
                            hm.put(attrName, destroy);
                        }

                        attrList.add(destroy);
                    } else if ("Compromise Occurrence Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325409).getDate();

                        CompromiseOccurrence co = new CompromiseOccurrence(date);

                        if (storeInMap) {
                            hm.put(attrName, co);
                        }

                        attrList.add(co);
                    } else if ("Compromise Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325408).getDate();

                        Compromise compromise = new Compromise(date);

                        if (storeInMap) {
                            hm.put(attrName, compromise);
                        }

                        attrList.add(compromise);
                    } else if ("Revocation Reason".equals(attrName)) {
                        RevocationReason revokeReason = (RevocationReason) hm.get(attrName);

                        if (revokeReason != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        String revocationMessage = ((com.ibm.tklm.kmip.attributes.RevocationReason) vObj).getMessage();

                        // Unlike the other overload, a missing reason code becomes 0 before the
                        // value is built, so RevocationReasonValue always receives a number.
                        int code = 0;
                        Integer reasonCode = ((com.ibm.tklm.kmip.attributes.RevocationReason) vObj).getReasonCode();
                        if (reasonCode != null) {
                            code = reasonCode.intValue();
                        }
                        RevocationReason.RevocationReasonValue value = new RevocationReason.RevocationReasonValue(code,
                                revocationMessage);
                        if (revokeReason != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        revokeReason = new RevocationReason(value);

                        if (storeInMap) {
                            hm.put(attrName, revokeReason);
                        }

                        attrList.add(revokeReason);
                    } else if ("Unique Identifier".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        String uniqueIdentifier = vObj.getKMIPData().getValueAsString();

                        UniqueIdentifier identifier = new UniqueIdentifier(uniqueIdentifier);

                        if (storeInMap) {
                            hm.put(attrName, identifier);
                        }

                        attrList.add(identifier);
                    } else if ("Usage Limits".equals(attrName)) {
                        // Usage Limits handles a repeat differently from the other single-valued
                        // names. When an object is already mapped and storeDupore is true, that
                        // earlier object is appended to the list again and the newly built value
                        // is not kept. When storeDupore is false, the repeat is refused. The map
                        // is written only when no object was there and storeInMap is true.
                        UsageLimits usageLimitDate = (UsageLimits) hm.get(attrName);
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Long total = ((com.ibm.tklm.kmip.attributes.UsageLimits) vObj).getTotalCount();
                        Long current = ((com.ibm.tklm.kmip.attributes.UsageLimits) vObj).getCurrentCount();

                        int countIntType = 0;
                        Integer countType = ((com.ibm.tklm.kmip.attributes.UsageLimits) vObj).getCountType();
                        if (countType != null) {
                            countIntType = countType.intValue();
                        }
                        UsageLimits.Type uType = null;
                        if (countIntType == 1) {
                            uType = UsageLimits.Type.BYTE;
                        } else if (countIntType == 2) {
                            uType = UsageLimits.Type.OBJECT;
                        }
                        UsageLimits.UsageLimitsValue uValue = new UsageLimits.UsageLimitsValue(uType, total, current);

                        if (usageLimitDate == null) {
                            usageLimitDate = new UsageLimits(uValue);
                            if (storeInMap)
                                hm.put(attrName, usageLimitDate);
                        }
                        else if (storeDupore) {
                            // Do nothing.
                        }
                        else {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        attrList.add(usageLimitDate);
                    } else if ("Cryptographic Length".equals(attrName)) {
                        // Cryptographic Length tolerates a repeat only under storeDupore; each
                        // accepted occurrence adds its own Length object to the list.
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int length = vObj.getKMIPData().getDataInteger(4325418).getValue();

                        Length len = new Length(length);

                        if (storeInMap) {
                            hm.put(attrName, len);
                        }

                        attrList.add(len);
                    } else if ("Name".equals(attrName)) {
                        // Merging depends on storeInMap. When it is true, later Names add entries
                        // to the first Name object. When it is false, the map never holds a Name,
                        // so every occurrence creates its own object and is appended separately.
                        // Example: three Names with storeInMap false give three Name objects of
                        // one entry each.
                        Name name = (Name) hm.get(attrName);
                        String nvName = ((com.ibm.tklm.kmip.attributes.Name) vObj).getName();
                        int nameType = 0;
                        Integer type = ((com.ibm.tklm.kmip.attributes.Name) vObj).getNameType();
                        if (type != null) {
                            nameType = type.intValue();
                        }
                        Name.NameValue nvValue = new Name.NameValue(nameType, nvName);
                        if (name == null) {
                            name = new Name();


                            name.addEntry(new IndexedAttributeValue(index, nvValue));
                            if (storeInMap) {
                                hm.put(attrName, name);
                            }

                            attrList.add(name);
                        } else {
                            name.addEntry(new IndexedAttributeValue(index, nvValue));
                        }
                    } else if ("Object Group".equals(attrName)) {
                        // Object Group merges under the same storeInMap rule as Name; each value
                        // still comes from getValueAsString.
                        ObjectGroup group = (ObjectGroup) hm.get(attrName);
                        String og = vObj.getKMIPData().getValueAsString();
                        ObjectGroup.ObjectGroupValue ogValue = new ObjectGroup.ObjectGroupValue(og);
                        if (group == null) {
                            group = new ObjectGroup();
                            group.addEntry(new IndexedAttributeValue(index, ogValue));
                            if (storeInMap) {
                                hm.put(attrName, group);
                            }
                            attrList.add(group);
                        } else {
                            group.addEntry(new IndexedAttributeValue(index, ogValue));
                        }
                    } else if ("Link".equals(attrName)) {
                        Link link = (Link) hm.get(attrName);
                        String uuid = ((com.ibm.tklm.kmip.attributes.Link) vObj).getLinkedObjectIdentifier();
                        // Here the link type is passed on as the Integer received, possibly null,
                        // instead of being defaulted to -1.
                        Integer type = ((com.ibm.tklm.kmip.attributes.Link) vObj).getLinkType();
                        Link.LinkValue linkValue = new Link.LinkValue(type, uuid);
                        if (link == null) {
                            link = new Link();
                            link.addEntry(new IndexedAttributeValue(index, linkValue));
                            if (storeInMap) {
                                hm.put(attrName, link);
                            }
                            attrList.add(link);
                        } else {
                            link.addEntry(new IndexedAttributeValue(index, linkValue));
                        }
                    } else if ("Application Specific Information".equals(attrName)) {
                        // Application Specific Information entries merge into one object only
                        // while storeInMap keeps that object in the map.
                        ApplicationSpecificInformation asi = (ApplicationSpecificInformation) hm.get(attrName);
                        String nam = ((ApplicationSpecificID) vObj).getApplicationName();
                        String id = ((ApplicationSpecificID) vObj).getApplicationIdentifier();
                        ApplicationSpecificInformation.ApplicationSpecificInformationValue asiValue = new ApplicationSpecificInformation.ApplicationSpecificInformationValue(
                                nam, id);
                        if (asi == null) {
                            asi = new ApplicationSpecificInformation();
                            asi.addEntry(new IndexedAttributeValue(index, asiValue));
                            if (storeInMap) {
                                hm.put(attrName, asi);
                            }
                            attrList.add(asi);
                        } else {
                            asi.addEntry(new IndexedAttributeValue(index, asiValue));
                        }
                    } else if ("Cryptographic Algorithm".equals(attrName)) {
                        // Cryptographic Algorithm, Usage Mask and Object Type below all use the
                        // storeDupore tolerance and storeInMap write described for State.
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intVal = vObj.getKMIPData().getDataEnum(4325416).getValue();

                        Algorithm algorithm = new Algorithm(new Algorithm.AlgorithmValue(intVal));

                        if (storeInMap) {
                            hm.put(attrName, algorithm);
                        }

                        attrList.add(algorithm);
                    } else if ("Cryptographic Usage Mask".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intVal = vObj.getKMIPData().getDataInteger(4325420).getValue();

                        UsageMask algorithm = new UsageMask(new UsageMask.UsageMaskValue(intVal));

                        if (storeInMap) {
                            hm.put(attrName, algorithm);
                        }

                        attrList.add(algorithm);
                    } else if ("Object Type".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intVal = vObj.getKMIPData().getDataEnum(4325463).getValue();

                        ObjectType type = new ObjectType(new ObjectType.ObjectTypeValue(intVal));

                        if (storeInMap) {
                            hm.put(attrName, type);
                        }

                        attrList.add(type);
                    } else if ("X.509 Certificate Issuer".equals(attrName)) {
                        // On an issuer repeat with storeDupore true and an Issuer already mapped,
                        // the earlier Issuer object is appended again and the new value is not
                        // kept. Otherwise a repeat raises a plain RuntimeException. The index
                        // refusal is also a RuntimeException here.
                        Issuer issuer = (Issuer) hm.get(attrName);

                        if (idx != 0) {
                            throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        X509CertificateIssuer certIssuer = (X509CertificateIssuer) vObj;
                        String issDistName = new BASE64Encoder().encode(certIssuer.getIssuerDistringuishedName());

                        byte[][] issAltNames = certIssuer.getIssuerAlternativeNames();

                        ArrayList issAltNamesAL = new ArrayList();

                        for (int j = 0; j < issAltNames.length; j++) {
                            String encStr = new BASE64Encoder().encode(issAltNames[j]);

                            issAltNamesAL.add(encStr);
                        }
                        Issuer.IssuerValue ssValue = new Issuer.IssuerValue(issDistName, null, issAltNamesAL);

                        if (issuer == null) {
                            issuer = new Issuer(ssValue);

                            if (storeInMap) {
                                hm.put(attrName, issuer);
                            }
                        } else {
                            if (!storeDupore)
                                throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            else {
                                // Do nothing.
                            }
                        }
                        attrList.add(issuer);
                    } else if ("X.509 Certificate Subject".equals(attrName)) {
                        // In this overload both Subject refusals are plain RuntimeException, and a
                        // tolerated repeat appends the earlier Subject object again, as for the
                        // issuer.
                        Subject subject = (Subject) hm.get(attrName);

                        if (idx != 0) {
                            throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        X509CertificateSubject certSubject = (X509CertificateSubject) vObj;
                        String subjDistName = new BASE64Encoder().encode(certSubject.getSubjectDistringuishedName());

                        byte[][] subjAltNames = certSubject.getSubjectAlternativeNames();

                        ArrayList subjAltNamesAL = new ArrayList();

                        for (int j = 0; j < subjAltNames.length; j++) {
                            String encStr = new BASE64Encoder().encode(subjAltNames[j]);

                            subjAltNamesAL.add(encStr);
                        }
                        Subject.SubjectValue ssValue = new Subject.SubjectValue(subjDistName, subjAltNamesAL);

                        if (subject == null) {
                            subject = new Subject(ssValue);

                            if (storeInMap) {
                                hm.put(attrName, subject);
                            }
                        } else {
                            if (!storeDupore)
                                throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            else {
                                // Do nothing.
                            }
                        }
                        attrList.add(subject);
                    } else if ("Digest".equals(attrName)) {
                        // Digest values merge through the map like Name, so storeInMap false gives
                        // one Digest object per occurrence. The defaults for hashing algorithm and
                        // key format are the same as in the other overload.
                        Digest digestAttr = (Digest) hm.get(attrName);
                        int digestIntAlg = 0;
                        int format = 0;

                        Integer hashAlg = ((com.ibm.tklm.kmip.attributes.Digest) vObj).getHashingAlgorithm();

                        if (hashAlg != null) {
                            digestIntAlg = hashAlg.intValue();
                        }
                        byte[] digestValue = ((com.ibm.tklm.kmip.attributes.Digest) vObj).getDigestValue();

                        if ((vObj instanceof Digestv11)) {
                            Integer kid = ((Digestv11) vObj).getKeyFormatType();
                            if (kid != null) {
                                format = kid.intValue();
                            }
                        }
                        Digest.DigestValue digestAttrValue = new Digest.DigestValue(digestIntAlg, digestValue, format);

                        if (digestAttr == null) {
                            digestAttr = new Digest();
                            digestAttr.addEntry(new IndexedAttributeValue(index, digestAttrValue));
                            if (storeInMap) {
                                hm.put(attrName, digestAttr);
                            }
                            attrList.add(digestAttr);
                        } else {
                            digestAttr.addEntry(new IndexedAttributeValue(index, digestAttrValue));
                        }
                    } else if ("Certificate Type".equals(attrName)) {
                        // Certificate Type follows the flag rules of State; its index must still
                        // be 0 even when repeats are tolerated.
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intVal = vObj.getKMIPData().getDataEnum(4325405).getValue();

                        Type type = new Type(new Type.TypeValue(intVal));

                        if (storeInMap) {
                            hm.put(attrName, type);
                        }

                        attrList.add(type);
                    } else if ("Cryptographic Parameters".equals(attrName)) {
                        // Parameter entries take their index from idx, so a missing index is
                        // stored as 0. Merging follows storeInMap, as for the other multi-valued
                        // names.
                        Parameters parameters = (Parameters) hm.get(attrName);

                        Integer crypModeByte = ((CryptographicParameters) vObj).getBlockCipherMode();
                        Integer hashingAlgByte = ((CryptographicParameters) vObj).getHashingAlgorithm();
                        Integer padByte = ((CryptographicParameters) vObj).getPaddingMethod();
                        Integer keyRoleTypeByte = ((CryptographicParameters) vObj).getKeyRoleType();

                        Parameters.Role roleVal1 = null;
                        Parameters.Mode mv = null;
                        Parameters.Padding pv = null;
                        Parameters.Hash hv = null;

                        if (crypModeByte != null) {
                            mv = new Parameters.Mode(crypModeByte);
                        }
                        if (keyRoleTypeByte != null) {
                            roleVal1 = new Parameters.Role(keyRoleTypeByte);
                        }
                        if (hashingAlgByte != null) {
                            hv = new Parameters.Hash(hashingAlgByte);
                        }
                        if (padByte != null) {
                            pv = new Parameters.Padding(padByte);
                        }
                        Parameters.ParametersValue pValue = new Parameters.ParametersValue(mv, hv, pv, roleVal1);

                        if (parameters == null) {
                            parameters = new Parameters();
                            parameters.addEntry(new IndexedAttributeValue(Integer.valueOf(idx), pValue));

                            if (storeInMap) {
                                hm.put(attrName, parameters);
                            }

                            attrList.add(parameters);
                        } else {
                            parameters.addEntry(new IndexedAttributeValue(Integer.valueOf(idx), pValue));
                        }
                    } else if ("Contact Information".equals(attrName)) {
                        // Contact Information, Archive Date, Operation Policy Name, Last Change
                        // Date and Lease Time below all follow the State flag rules with their own
                        // readers.
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        String ci = vObj.getKMIPData().getDataTextString(4325410).getValue();
                        ContactInformation contactInfo = new ContactInformation(ci);

                        if (storeInMap) {
                            hm.put(attrName, contactInfo);
                        }

                        attrList.add(contactInfo);
                    } else if ("Archive Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325381).getDate();
                        Archive archive = new Archive(date);

                        if (storeInMap) {
                            hm.put(attrName, archive);
                        }

                        attrList.add(archive);
                    } else if ("Operation Policy Name".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        String opn = vObj.getKMIPData().getValueAsString();
                        OperationPolicyName opn1 = new OperationPolicyName(opn);

                        if (storeInMap) {
                            hm.put(attrName, opn1);
                        }

                        attrList.add(opn1);
                    } else if ("Last Change Date".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        Date date = vObj.getKMIPData().getDataDateTime(4325448).getDate();
                        LastChanged lastChangeDate = new LastChanged(date);

                        if (storeInMap) {
                            hm.put(attrName, lastChangeDate);
                        }

                        attrList.add(lastChangeDate);
                    } else if ("Lease Time".equals(attrName)) {
                        if (hm.get(attrName) != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int leaseVal = vObj.getKMIPData().getDataInteger(4325449).getValue();
                        LeaseTime leaseTime = new LeaseTime(leaseVal);

                        if (storeInMap) {
                            hm.put(attrName, leaseTime);
                        }
                        attrList.add(leaseTime);
                    } else if ("Fresh".equals(attrName)) {
                        if ((version == null)
                                || ((version.getMajor().intValue() <= 1) && (version.getMinor().intValue() < 1))) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                    attrName }));
                        }

                        // Fresh is put in the map even when storeInMap is false, and its repeat
                        // check ignores storeDupore, so a second Fresh is always refused.
                        FreshSimulation fo = (FreshSimulation) hm.get("y-" + attrName);
                        if (fo != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        boolean kmipDefAttrVal = vObj.getKMIPData().getDataBoolean(4325544).getValue();

                        FreshSimulation kmipAttrValue = new FreshSimulation(kmipDefAttrVal);
                        hm.put("y-" + attrName, kmipAttrValue);
                        attrList.add(kmipAttrValue);
                    } else if ("Key Value Location".equals(attrName)) {
                        // Logs the counter value this occurrence is about to use, before the
                        // version gate can refuse it.
                        debug.trace("kmipserver", className, signature, "Key Value Location " + attrName
                                + " index " + keyValueIndex);
                        if ((version == null)
                                || ((version.getMajor().intValue() <= 1) && (version.getMinor().intValue() < 2))) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                    attrName }));
                        }

                        // The object reaches the map under y-KeyValueLocation only when storeInMap
                        // is true. The entry index still comes from the running counter.
                        KeyValueLocationSimulation kvlo = (KeyValueLocationSimulation) hm.get(attrName);
                        String kvl = vObj.getKMIPData().getValueAsString();
                        int kvlIntType = 0;
                        Integer kvlType = Integer.valueOf(vObj.getKMIPData().getType());
                        if (kvlType != null) {
                            kvlIntType = kvlType.intValue();
                        }
                        KeyValueLocationSimulation.KeyValueLocationSimulationValue value = new KeyValueLocationSimulation.KeyValueLocationSimulationValue(
                                kvl);
                        if (kvlo == null) {
                            kvlo = new KeyValueLocationSimulation();
                            Integer ii = keyValueIndex;
                            keyValueIndex = Integer.valueOf(keyValueIndex.intValue() + 1);
                            kvlo.addEntry(new IndexedAttributeValue(ii, value));
                            if (storeInMap) {
                                hm.put("y-KeyValueLocation", kvlo);
                            }

                            attrList.add(kvlo);
                        } else {
                            Integer ii = keyValueIndex;
                            keyValueIndex = Integer.valueOf(keyValueIndex.intValue() + 1);
                            kvlo.addEntry(new IndexedAttributeValue(ii, value));
                        }
                    }
                    else if ("Key Value Present".equals(attrName)) {
                        if ((version == null)
                                || ((version.getMajor().intValue() <= 1) && (version.getMinor().intValue() < 2))) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                    attrName }));
                        }
                        // Like Fresh, Key Value Present is mapped under y-KeyValuePresent whatever
                        // storeInMap says, so a second one is always refused.
                        KeyValuePresentSimulation kvpo = (KeyValuePresentSimulation) hm.get("y-KeyValuePresent");
                        if (kvpo != null) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    attrName }));
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        boolean kvpValue = vObj.getKMIPData().getDataBoolean(4325563).getValue();

                        KeyValuePresentSimulation kvpValue2 = new KeyValuePresentSimulation(kvpValue);
                        hm.put("y-KeyValuePresent", kvpValue2);
                        attrList.add(kvpValue2);
                    }
                    else if (attrName.startsWith("x-")) {
                        Custom customObject = (Custom) hm.get(attrName);
                        byte kmipType = vObj.getKMIPData().getType();
                        String value = null;
                        Custom.Type type = null;
                        if (7 == kmipType) {
                            value = vObj.getKMIPData().getDataTextString(4325421).getValue();
                            type = Custom.Type.JAVA_STRING;
                        } else {
                            Encoder encoder = new TTLVEncoder();
                            try {
                                byte[] bytes = encoder.encode(vObj.getKMIPData());

                                value = new BASE64Encoder().encodeBuffer(bytes);
                                type = Custom.Type.TTLV_TO_HEX_STRING;
                            } catch (Exception e) {
                                throw new KMIPException(7, e.getLocalizedMessage());
                            }

                        }
                        if (customObject == null) {
                            customObject = new CustomClient(attrName);
                            Custom.CustomValue customValue1 = new Custom.CustomValue(type, value);
                            customObject.addEntry(new IndexedAttributeValue(index, customValue1));

                            if (storeInMap) {
                                hm.put(attrName, customObject);
                            }

                            attrList.add(customObject);
                        } else {
                            Custom.CustomValue customValue = new Custom.CustomValue(type, value);
                            customObject.addEntry(new IndexedAttributeValue(index, customValue));
                        }
                    }

                    else if (attrName.startsWith("y-")) {
                        Custom customObject = (Custom) hm.get(attrName);
                        byte kmipType = vObj.getKMIPData().getType();
                        if (7 != kmipType) {
                            throw new KMIPException(7, tpr.getString("TKLMAdapter.8"));
                        }
                        String value = vObj.getKMIPData().getDataTextString(4325421).getValue();
                        if (customObject == null) {
                            customObject = new CustomServer(attrName);
                            Custom.CustomValue customValue1 = new Custom.CustomValue(value);
                            customObject.addEntry(new IndexedAttributeValue(index, customValue1));

                            if (storeInMap) {
                                hm.put(attrName, customObject);
                            }

                            attrList.add(customObject);
                        } else {
                            Custom.CustomValue customValue = new Custom.CustomValue(value);
                            customObject.addEntry(new IndexedAttributeValue(index, customValue));
                        }

                        // After the entry is added, a name equal to one of the four device
                        // constants, ignoring case, makes the custom object available on the
                        // result. Example: y-worldwidename sets the world wide name slot. With
                        // storeInMap false each occurrence has its own object, so the last one
                        // processed is the one kept.
                        if (attrName.equalsIgnoreCase(DEVICE_TYPE))
                            tkArray.setDeviceType(customObject);
                        else if (attrName.equalsIgnoreCase(MACHINE_AFFINITY))
                            tkArray.setMachineAffinity(customObject);
                        else if (attrName.equalsIgnoreCase(SERIAL_NO))
                            tkArray.setDeviceSerialNumber(customObject);
                        else if (attrName.equalsIgnoreCase(WWN))
                            tkArray.setWorldWideName(customObject);
                    }

                    else if (("Digital Signature Algorithm".equals(attrName))) {
                        // A repeated Digital Signature Algorithm is tolerated only under
                        // storeDupore; the index must still be 0.
                        DigitalSignatureAlgorithm digitalSignAlgo = (DigitalSignatureAlgorithm) hm.get(attrName);
                        if (digitalSignAlgo != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intValue = vObj.getKMIPData().getDataEnum(4325550).getValue();

                        DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue dsValue = new DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue(
                                intValue);
                        digitalSignAlgo = new DigitalSignatureAlgorithm(dsValue);
                        if (storeInMap) {
                            hm.put(attrName, digitalSignAlgo);
                        }
                        attrList.add(digitalSignAlgo);
                    } else if (("Certificate Length".equals(attrName))) {
                        // Certificate Length obeys the same flags; when a repeat is tolerated,
                        // each occurrence adds its own CertificateLength to the list.
                        CertificateLength certificateLen = (CertificateLength) hm.get(attrName);
                        if (certificateLen != null) {
                            if (!storeDupore) {
                                throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            }
                        }
                        if (idx != 0) {
                            throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        int intValue = vObj.getKMIPData().getDataInteger(4325549).getValue();

                        certificateLen = new CertificateLength(intValue);
                        if (storeInMap) {
                            hm.put(attrName, certificateLen);
                        }
                        attrList.add(certificateLen);
                    } else if ("X.509 Certificate Identifier".equals(attrName)) {
                        // A tolerated repeat appends the earlier identifier object again and
                        // discards the new strings. Otherwise the refusal is a plain
                        // RuntimeException.
                        X509CertificateIdentifier certIdentifier = (X509CertificateIdentifier) hm.get(attrName);

                        if (idx != 0) {
                            throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.6"), new Object[] {
                                    attrName }));
                        }
                        com.ibm.tklm.kmip.attributes.X509CertificateIdentifier certIssuer = (com.ibm.tklm.kmip.attributes.X509CertificateIdentifier) vObj;
                        String certIssuerDN = certIssuer.getIssuerDistringuishedName().toString();
                        String certIssuerSN = certIssuer.getCertificateSerialNumber().toString();

                        X509CertificateIdentifier.X509CertificateIdentifierValue ssValue = new X509CertificateIdentifier.X509CertificateIdentifierValue(
                                certIssuerDN, certIssuerSN);

                        if (certIdentifier == null) {
                            certIdentifier = new X509CertificateIdentifier(ssValue);
                            if (storeInMap) {
                                hm.put(attrName, certIdentifier);
                            }
                        } else {
                            if (!storeDupore)
                                throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                        attrName }));
                            else {
                                // Do nothing.
                            }
                        }
                        attrList.add(certIdentifier);

                    } else {
                        throw new KMIPException(7, MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                attrName }));
                    }

                } catch (RuntimeException e) {
                    // Same translation as in the other overload for RuntimeExceptions caused by
                    // the common-package KMIPException.
                    Throwable cause = e.getCause();
                    if ((cause != null) && ((cause instanceof com.ibm.tklm.common.exception.kmip.KMIPException))) {
                        String msg = ((com.ibm.tklm.common.exception.kmip.KMIPException) cause).getLocalizedMessage();

                        throw new KMIPException(7, msg);
                    }
                    throw e;
                }
            }
        }
        debug.exit("kmipserver", className, signature);

        // The list becomes the result array only after every attribute converted, and the setter
        // stores its own copy. An empty array, not null, is returned for null or empty input.
        tkArray.setTKLMAttrsArray((Attribute[]) attrList.toArray(new Attribute[0]));

        return tkArray;
    }

    /**
     * Flattens server attributes into KMIP attributes, one per IndexedAttributeValue entry, in
     * input order. Index 0 becomes no index; a nonzero index is allowed only on a multi-valued
     * attribute. Here storeDupore turns duplicate detection on rather than off: a second
     * single-valued entry with the same name and index is refused. Version-gated attributes are
     * silently left out for a null or older version. All refusals are unchecked RuntimeExceptions,
     * with IOException and KMIPException wrapped.
     */
    public static KMIPAttribute[] convertToKMIPAttributes(Attribute[] tklmAttributes, boolean storeDupore,
            KMIPProtocolVersion version) {


        final String signature = "convertToKMIPAttributes(com.ibm.tklm.common.vobjects.kmip.base.Attribute[],boolean,KMIPProtocolVersion)";
        debug.entry("kmipserver", className, signature);
        // The map exists only when storeDupore is true, and every use below is guarded by the same
        // flag.
        HashMap<String, String> hm = null;
        if (storeDupore) {
            hm = new HashMap<String, String>();
        }

        ArrayList<KMIPAttribute> attrList = new ArrayList<KMIPAttribute>();
        // Counter that numbers outgoing Key Value Location entries that carry no index.
        Integer keyValueIndex = Integer.valueOf(0);
        if (tklmAttributes != null) {
            for (int i = 0; i < tklmAttributes.length; i++) {
                Attribute tklmAttr = tklmAttributes[i];

                String tklmAttrName = tklmAttr.getAttributeName();

                // Each Attribute may hold several entries, and each entry becomes its own
                // KMIPAttribute with the same name. Example: a Name object with three entries
                // yields three Name attributes in entry order.
                Iterator iter = tklmAttr.getIterator();
                while (iter.hasNext()) {

                    IndexedAttributeValue iav = (IndexedAttributeValue) iter.next();

                    Integer attrIndex = iav.getIndex();

                    // Index normalisation. Index 0 becomes null, so the KMIP attribute goes out
                    // without an index. Index 3 on a multi-valued Name is kept. Index 3 on a
                    // single-valued State raises TKLMAdapter.6.
                    if (attrIndex != null) {
                        if (attrIndex.intValue() == 0) {
                            attrIndex = null;
                        } else if (tklmAttr.isMultiValued()) {
                            // Do nothing
                        } else {
                            throw new RuntimeException(tpr.getString("TKLMAdapter.6"));
                        }
                    }

                    // Key for duplicate detection, built from the name and the normalised index.
                    // Example: Name with index 3 gives Name3, and State with no index gives
                    // Statenull. Because 0 was already turned into null, an entry at 0 and an
                    // entry without an index collide.
                    String hashKey = tklmAttrName + (attrIndex == null ? "null" : attrIndex);


                    // The value's class is decided by the attribute name, and each branch casts it
                    // to the class it expects. A mismatch throws ClassCastException, which is
                    // neither of the two exception types caught below.
                    AttributeValueInterface vObj = iav.getAVI();
                    if (storeDupore) {
                        // Multi-valued attributes are exempt, so their entries may share a key;
                        // the key is recorded either way.
                        if (((String) hm.get(hashKey) != null) && (!tklmAttr.isMultiValued())) {
                            throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    tklmAttrName }));
                        }
                        hm.put(hashKey, hashKey);
                    }

                    try {
                        if ("State".equals(tklmAttrName)) {
                            KMIPDataEnumeration vt = new KMIPDataEnumeration(4325517,
                                    ((State.StateValue) vObj).getIntValue());

                            // Uses the normalised index, so a value stored at 0 goes out without
                            // an index.
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        } else if ("Initial Date".equals(tklmAttrName)) {
                            // Every date attribute shares the AttributeDateValue class, so each
                            // date branch only chooses the tag number for KMIPDataDateTime.
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325433,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        } else if ("Original Creation Date".equals(tklmAttrName)) {
                            // Emitted only when major is above 1 or minor is at least 2. Example:
                            // 1.1 drops the date silently, while 1.2 emits it. No error is raised,
                            // unlike the inbound gate.
                            if ((version != null)
                                    && ((version.getMajor().intValue() > 1) || (version.getMinor().intValue() >= 2))) {
                                KMIPDataDateTime vt = new KMIPDataDateTime(4325564,
                                        ((AttributeDate.AttributeDateValue) vObj).getDate());

                                attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            }
                        } else if ("Activation Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325377,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Process Start Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325479,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Protect Stop Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325480,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Deactivation Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325423,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Destroy Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325427,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Compromise Occurrence Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325409,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Compromise Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325408,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Revocation Reason".equals(tklmAttrName)) {
                            // Builds the KMIP revocation structure from a tag number, the reason
                            // code and the message, carried over unchanged.
                            String message = ((RevocationReason.RevocationReasonValue) vObj).getRevocationMessage();
                            Integer code = ((RevocationReason.RevocationReasonValue) vObj).getReasonCode();
                            com.ibm.tklm.kmip.attributes.RevocationReason vt = new com.ibm.tklm.kmip.attributes.RevocationReason(4325387, code, message);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Unique Identifier".equals(tklmAttrName)) {
                            // The identifier goes out as a text string under its tag, whatever
                            // data type it arrived with.
                            String vValue = ((UniqueIdentifier.UniqueIdentifierValue) vObj).getValue();


                            KMIPDataTextString vt = new KMIPDataTextString(4325524, vValue);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Usage Limits".equals(tklmAttrName)) {
                            // BYTE maps to 1 and every other type to 2, reversing the inbound
                            // mapping of 1 and 2. The type must be non-null here, because equals
                            // is called on it.
                            UsageLimits.UsageLimitsValue uValue = (UsageLimits.UsageLimitsValue) vObj;
                            UsageLimits.Type type = uValue.getType();
                            Long total = uValue.getTotal();
                            Long current = uValue.getCurrent();
                            Integer intType;
                            if (type.equals(UsageLimits.Type.BYTE))
                                intType = Integer.valueOf(1);
                            else {
                                intType = Integer.valueOf(2);
                            }
                            com.ibm.tklm.kmip.attributes.UsageLimits vt = new com.ibm.tklm.kmip.attributes.UsageLimits(total, current, intType);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Cryptographic Length".equals(tklmAttrName)) {
                            KMIPDataInteger vt = new KMIPDataInteger(4325418,
                                    ((Length.LengthValue) vObj).getValue());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Name".equals(tklmAttrName)) {
                            // Rebuilds the KMIP Name from the stored name string and its numeric
                            // type.
                            String nvName = ((Name.NameValue) vObj).getName();

                            Integer nvValue = ((Name.NameValue) vObj).getValue();

                            com.ibm.tklm.kmip.attributes.Name nvT = new com.ibm.tklm.kmip.attributes.Name(nvName,
                                    nvValue);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, nvT));
                        }


                        else if ("Object Group".equals(tklmAttrName)) {
                            // The group name goes out as a text string under its tag.
                            String vValue = ((ObjectGroup.ObjectGroupValue) vObj).getValue();


                            KMIPDataTextString vt = new KMIPDataTextString(4325462, vValue);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Link".equals(tklmAttrName)) {
                            // Rebuilds the KMIP Link from the stored link type and the linked
                            // object's identifier string.
                            String uuidKey = ((Link.LinkValue) vObj).getUuidString();

                            Integer linkType = ((Link.LinkValue) vObj).getLinkValue();

                            com.ibm.tklm.kmip.attributes.Link g = new com.ibm.tklm.kmip.attributes.Link(linkType,
                                    uuidKey);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, g));
                        }


                        else if ("Application Specific Information".equals(tklmAttrName)) {
                            // The stored namespace becomes the application name, and the
                            // identifier stays the identifier; ApplicationSpecificID takes them in
                            // that order.
                            String id = ((ApplicationSpecificInformation.ApplicationSpecificInformationValue) vObj).getIdentifier();
                            String name = ((ApplicationSpecificInformation.ApplicationSpecificInformationValue) vObj).getNamespace();
                            ApplicationSpecificID asi = new ApplicationSpecificID(name, id);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, asi));
                        }


                        else if ("Cryptographic Algorithm".equals(tklmAttrName)) {
                            // The algorithm int goes out as an enumeration under its tag.
                            int value = ((Algorithm.AlgorithmValue) vObj).getIntValue();
                            KMIPDataEnumeration enb = new KMIPDataEnumeration(4325416, value);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, enb));
                        }


                        else if ("Cryptographic Usage Mask".equals(tklmAttrName)) {
                            // The mask goes out as an integer rather than an enumeration, matching
                            // how the inbound branch reads it.
                            KMIPDataInteger vt = new KMIPDataInteger(4325420,
                                    ((UsageMask.UsageMaskValue) vObj).getIntValue());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Object Type".equals(tklmAttrName)) {
                            // Uses getKmipValue, the object type's int for the wire, under the
                            // enumeration tag.
                            KMIPDataEnumeration vt = new KMIPDataEnumeration(4325463,
                                    ((ObjectType.ObjectTypeValue) vObj).getKmipValue());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("X.509 Certificate Issuer".equals(tklmAttrName)) {
                            // Reverses the inbound Base64 step: the DN and each alternative name
                            // string are decoded back to bytes. Example: AQID becomes the bytes 1,
                            // 2, 3. A malformed string surfaces as IOException, which the catch
                            // wraps in a RuntimeException.
                            String issuer = ((Issuer.IssuerValue) vObj).getIssuer();

                            ArrayList issuerANs = ((Issuer.IssuerValue) vObj).getIssuerANs();

                            String[] issStr = (String[]) issuerANs.toArray(new String[issuerANs.size()]);

                            byte[][] issuerAltNameBArray = new byte[issuerANs.size()][];
                            for (int j = 0; j < issuerANs.size(); j++) {
                                issuerAltNameBArray[j] = new BASE64Decoder().decodeBuffer((String) issuerANs.get(j));
                            }

                            X509CertificateIssuer vt = new X509CertificateIssuer(new BASE64Decoder()
                                    .decodeBuffer(issuer), issuerAltNameBArray);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("X.509 Certificate Subject".equals(tklmAttrName)) {
                            // Same decoding as the issuer, applied to the subject DN and its
                            // alternative names.
                            String subject = ((Subject.SubjectValue) vObj).getSubjectDN();

                            ArrayList subjectANs = ((Subject.SubjectValue) vObj).getSubjectANs();

                            String[] subStr = (String[]) subjectANs.toArray(new String[subjectANs.size()]);

                            byte[][] subjectAltNameBArray = new byte[subjectANs.size()][];
                            for (int j = 0; j < subjectANs.size(); j++) {
                                subjectAltNameBArray[j] = new BASE64Decoder().decodeBuffer((String) subjectANs.get(j));
                            }

                            X509CertificateSubject vt = new X509CertificateSubject(new BASE64Decoder()
                                    .decodeBuffer(subject), subjectAltNameBArray);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Digest".equals(tklmAttrName)) {
                            // The trace records the stored algorithm number before the output
                            // class is chosen.
                            int digestAlg = ((Digest.DigestValue) vObj).getValue();

                            debug.trace("kmipserver", className, signature, "digest alg = " + digestAlg);

                            byte[] digest = ((Digest.DigestValue) vObj).getDigest();

                            int format = ((Digest.DigestValue) vObj).getFormat();

                            // Unlike the other version checks, this one calls compareTo directly,
                            // so a Digest entry requires a non-null version. Above 1.0 the format
                            // travels in a Digestv11; at 1.0 the plain Digest omits it.
                            Object o = version.compareTo(version10) > 0
                                    ? new Digestv11(Integer.valueOf(digestAlg), digest, Integer.valueOf(format))
                                    : new com.ibm.tklm.kmip.attributes.Digest(Integer.valueOf(digestAlg), digest);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, (KMIPAttributeValue) o));
                        }


                        else if ("Certificate Type".equals(tklmAttrName)) {
                            // The certificate type int goes out as an enumeration under its tag.
                            int value = ((Type.TypeValue) vObj).getValue();
                            KMIPDataEnumeration enb = new KMIPDataEnumeration(4325405, value);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, enb));
                        }


                        else if ("Cryptographic Parameters".equals(tklmAttrName)) {
                            // Absent parts stay null. Note the argument order of
                            // CryptographicParameters: mode, padding, hash, role. This differs
                            // from ParametersValue, which takes mode, hash, padding, role.
                            Integer modeByte = null;
                            Integer hashByte = null;
                            Integer padByte = null;
                            Integer roleByte = null;

                            Parameters.Mode cm = ((Parameters.ParametersValue) vObj).getMode();
                            if (cm != null) {
                                modeByte = cm.getValue();
                            }

                            Parameters.Hash ha = ((Parameters.ParametersValue) vObj).getHash();
                            if (ha != null) {
                                hashByte = ha.getValue();
                            }

                            Parameters.Padding pa = ((Parameters.ParametersValue) vObj).getPadding();
                            if (pa != null) {
                                padByte = pa.getValue();
                            }

                            Parameters.Role ro = ((Parameters.ParametersValue) vObj).getRole();
                            if (ro != null) {
                                roleByte = ro.getValue();
                            }

                            CryptographicParameters cp = new CryptographicParameters(modeByte, padByte, hashByte,
                                    roleByte);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, cp));
                        }


                        else if ("Contact Information".equals(tklmAttrName)) {
                            // Contact information goes out as a text string under its tag.
                            String info = ((ContactInformation.ContactInformationValue) vObj).getInfo();
                            KMIPDataTextString vt = new KMIPDataTextString(4325410, info);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Archive Date".equals(tklmAttrName)) {
                            // Archive and last change dates are written under their own tags.
                            Date date = ((AttributeDate.AttributeDateValue) vObj).getDate();
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325381, date);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Operation Policy Name".equals(tklmAttrName)) {
                            // The policy name goes out as a text string under its tag.
                            String value = ((OperationPolicyName.OperationPolicyNameValue) vObj).getValue();
                            KMIPDataTextString vt = new KMIPDataTextString(4325387, value);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Last Change Date".equals(tklmAttrName)) {
                            Date date = ((AttributeDate.AttributeDateValue) vObj).getDate();
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325448, date);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Lease Time".equals(tklmAttrName)) {
                            // Lease time goes out as an integer under its tag.
                            KMIPDataInteger vt = new KMIPDataInteger(4325449,
                                    ((LeaseTime.LeaseTimeValue) vObj).getValue());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("y-Fresh".equals(tklmAttrName)) {
                            // y-Fresh is renamed Fresh and emitted only when major is above 1 or
                            // minor above 0, so 1.0 drops it and 1.1 emits it. The value may be a
                            // CustomValue, whose string counts as true only if it equals true
                            // ignoring case, or a FreshSimulationValue. Example: TRUE gives true,
                            // and yes gives false.
                            if ((version != null)
                                    && ((version.getMajor().intValue() > 1) || (version.getMinor().intValue() > 0))) {
                                String booleanString = null;
                                if ((vObj instanceof Custom.CustomValue)) {
                                    Custom.CustomValue customValue = (Custom.CustomValue) vObj;
                                    booleanString = customValue.getValueAsString();
                                } else {
                                    booleanString = (new Boolean(((FreshSimulation.FreshSimulationValue) vObj).getValue()))
                                            .toString();
                                }
                                boolean booleanValue = booleanString.equalsIgnoreCase("true");

                                KMIPDataBoolean vt = new KMIPDataBoolean(4325544, booleanValue);

                                attrList.add(new KMIPAttribute("Fresh", attrIndex, vt));
                            }
                        }


                        else if ("y-KeyValuePresent".equals(tklmAttrName)) {
                            // y-KeyValuePresent is renamed Key Value Present and emitted only for
                            // 1.2 and later. Its boolean is read the same way as for y-Fresh.
                            if ((version != null)
                                    && ((version.getMajor().intValue() > 1) || (version.getMinor().intValue() >= 2))) {
                                String booleanString = null;
                                boolean booleanValue = false;
                                if ((vObj instanceof Custom.CustomValue)) {
                                    Custom.CustomValue customValue = (Custom.CustomValue) vObj;
                                    booleanString = customValue.getValueAsString();
                                } else {
                                    booleanString = (new Boolean(((KeyValuePresentSimulation.KeyValuePresentSimulationValue) vObj).getValue()))
                                            .toString();
                                }
                                booleanValue = booleanString.equalsIgnoreCase("true");
                                KMIPDataBoolean vt = new KMIPDataBoolean(4325563, booleanValue);

                                attrList.add(new KMIPAttribute("Key Value Present", attrIndex, vt));
                            }
                        } else if ("y-KeyValueLocation".equals(tklmAttrName)) {
                            // y-KeyValueLocation is renamed Key Value Location, for 1.2 and later
                            // only. The value must be a Custom.CustomValue, and KeyValueLocation
                            // receives its string with the fixed second argument 1.
                            if ((version != null)
                                    && ((version.getMajor().intValue() > 1) || (version.getMinor().intValue() >= 2))) {
                                String loc = ((Custom.CustomValue) vObj).getValue().toString();
                                KeyValueLocation kvl = new KeyValueLocation(loc, 1);
                                // An entry without an index gets the next counter value, and one
                                // with an index keeps it. Example: two unindexed locations go out
                                // with indexes 0 and 1.
                                if (attrIndex == null) {
                                    Integer ii = keyValueIndex;
                                    keyValueIndex = Integer.valueOf(keyValueIndex.intValue() + 1);
                                    attrList.add(new KMIPAttribute("Key Value Location", ii, kvl));
                                } else {
                                    attrList.add(new KMIPAttribute("Key Value Location", attrIndex, kvl));
                                }
                            }
                        } else if (tklmAttrName.startsWith("x-")) {
                            // Reverses the inbound client custom encoding. JAVA_STRING values go
                            // out as text under the tag used inbound. TTLV_TO_HEX_STRING values
                            // are Base64-decoded and then TTLV-decoded back into the original data
                            // item.
                            Custom.CustomValue customValue = (Custom.CustomValue) vObj;

                            String value = customValue.getValueAsString();
                            int valueType = customValue.getValueType();
                            KMIPDataTypeObject vt = null;
                            // The stored value type is an int compared against the enum ordinals.
                            if (valueType == Custom.Type.JAVA_STRING.ordinal()) {
                                vt = new KMIPDataTextString(4325421, value);
                            } else if (valueType == Custom.Type.TTLV_TO_HEX_STRING.ordinal()) {
                                Decoder decoder = new TTLVDecoder();
                                try {
                                    byte[] bytes = new BASE64Decoder().decodeBuffer(value);
                                    vt = decoder.decode(new ByteArrayInputStream(bytes));
                                } catch (Exception e) {
                                    // Any decoding failure is rethrown unchecked, with the
                                    // original as its cause.
                                    throw new RuntimeException(e);
                                }
                            } else {
                                // A value type that is neither ordinal is refused with
                                // TKLMAdapter.9.
                                throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                        tklmAttrName }));
                            }
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        } else if (tklmAttrName.startsWith("y-")) {
                            // Any other y- custom attribute goes out under its own name as a text
                            // string, using the same tag as the x- text case.
                            Custom.CustomValue customValue = (Custom.CustomValue) vObj;

                            String value = customValue.getValueAsString();

                            KMIPDataTextString vt = new KMIPDataTextString(4325421, value);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Certificate Length".equals(tklmAttrName)) {
                            // Certificate length goes out as an integer under its tag.
                            KMIPDataInteger vt = new KMIPDataInteger(4325549,
                                    ((CertificateLength.CertificateLengthValue) vObj).getValue());
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Digital Signature Algorithm".equals(tklmAttrName)) {
                            // The signature algorithm int goes out as an enumeration under its
                            // tag.
                            int intValue = ((DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue) vObj).getIntValue();
                            KMIPDataEnumeration vt = new KMIPDataEnumeration(4325550, intValue);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("X.509 Certificate Identifier".equals(tklmAttrName)) {
                            // In this overload the stored issuer and serial number strings are
                            // turned into bytes with getBytes, which uses the platform default
                            // charset, not Base64 decoding.
                            byte[] b1 = ((X509CertificateIdentifier.X509CertificateIdentifierValue) vObj).getIssuer()
                                    .getBytes();

                            byte[] b2 = ((X509CertificateIdentifier.X509CertificateIdentifierValue) vObj).getSerialNumber()
                                    .getBytes();

                            com.ibm.tklm.kmip.attributes.X509CertificateIdentifier vt = new com.ibm.tklm.kmip.attributes.X509CertificateIdentifier(
                                    b1, b2);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }
                        else {
                            // Unknown names are refused with TKLMAdapter.9 as an unchecked
                            // exception, ending the conversion.
                            throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                    tklmAttrName }));
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    } catch (KMIPException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        // Logs how many KMIP attributes were produced, which can exceed the number of input
        // attributes when some hold several entries.
        debug.trace("kmipserver", className, signature, "attr count = " + attrList.size());


        debug.exit("kmipserver", className, signature);

        // Returns an empty array, not null, for null or empty input.
        return (KMIPAttribute[]) attrList.toArray(new KMIPAttribute[0]);
    }

    /**
     * List form of the outbound conversion, with the same index normalisation, duplicate detection
     * and version gates as the array form, and with three differences. Every Key Value Location
     * entry gets a counter index, whatever index was stored. X.509 Certificate Identifier strings
     * are Base64-decoded instead of taken with getBytes. A trace line is written per entry.
     */
    public static ArrayList<KMIPAttribute> convertToKMIPAttributes(ArrayList<Attribute> attributeList,
            boolean storeDupore, KMIPProtocolVersion version) {


        final String signature = "convertToKMIPAttributes(com.ibm.tklm.common.vobjects.kmip.base.Attribute[],boolean)";
        debug.entry("kmipserver", className, signature);
        HashMap<String, String> hm = null;
        if (storeDupore) {
            hm = new HashMap<String, String>();
        }

        ArrayList<KMIPAttribute> attrList = new ArrayList<KMIPAttribute>();
        Integer keyValueIndex = Integer.valueOf(0);
        // Null or empty input skips the loop, and an empty list is returned.
        if ((attributeList != null) && (attributeList.size() > 0)) {
            for (int i = 0; i < attributeList.size(); i++) {
                Attribute tklmAttr = (Attribute) attributeList.get(i);

                String tklmAttrName = tklmAttr.getAttributeName();

                Iterator iter = tklmAttr.getIterator();
                while (iter.hasNext()) {

                    IndexedAttributeValue iav = (IndexedAttributeValue) iter.next();

                    Integer attrIndex = iav.getIndex();

                    if (attrIndex != null) {
                        if (attrIndex.intValue() == 0) {
                            attrIndex = null;
                        } else if (tklmAttr.isMultiValued()) {
                            // Do nothing
                        } else {
                            throw new RuntimeException(tpr.getString("TKLMAdapter.6"));
                        }
                    }

                    String hashKey = tklmAttrName + (attrIndex == null ? "null" : attrIndex);


                    AttributeValueInterface vObj = iav.getAVI();
                    if (storeDupore) {
                        if (((String) hm.get(hashKey) != null) && (!tklmAttr.isMultiValued())) {
                            throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.5"), new Object[] {
                                    tklmAttrName }));
                        }
                        hm.put(hashKey, hashKey);
                    }

                    try {
                        // Per-entry trace, so a large attribute set produces one log line per
                        // value.
                        debug.trace("kmipserver", className, signature, "attrName = " + tklmAttrName);

                        if ("State".equals(tklmAttrName)) {
                            KMIPDataEnumeration vt = new KMIPDataEnumeration(4325517,
                                    ((State.StateValue) vObj).getIntValue());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            // continue moves on to the next entry of the same attribute. The try
                            // block is the last statement of the loop body, so branches without
                            // continue end the same way.
                            continue;
                        }
                        if ("Initial Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325433,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        } else if ("Original Creation Date".equals(tklmAttrName)) {
                            // Same 1.2 gate as the array form; older versions drop the date
                            // without an error.
                            if ((version != null)
                                    && ((version.getMajor().intValue() > 1) || (version.getMinor().intValue() >= 2))) {
                                KMIPDataDateTime vt = new KMIPDataDateTime(4325564,
                                        ((AttributeDate.AttributeDateValue) vObj).getDate());

                                attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                                continue;
                            }
                        } else if ("Activation Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325377,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Process Start Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325479,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Protect Stop Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325480,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Deactivation Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325423,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Destroy Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325427,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Compromise Occurrence Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325409,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Compromise Date".equals(tklmAttrName)) {
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325408,
                                    ((AttributeDate.AttributeDateValue) vObj).getDate());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Revocation Reason".equals(tklmAttrName)) {
                            String message = ((RevocationReason.RevocationReasonValue) vObj).getRevocationMessage();
                            Integer code = ((RevocationReason.RevocationReasonValue) vObj).getReasonCode();
                            com.ibm.tklm.kmip.attributes.RevocationReason vt = new com.ibm.tklm.kmip.attributes.RevocationReason(4325387, code, message);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Unique Identifier".equals(tklmAttrName)) {
                            String vValue = ((UniqueIdentifier.UniqueIdentifierValue) vObj).getValue();


                            KMIPDataTextString vt = new KMIPDataTextString(4325524, vValue);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Usage Limits".equals(tklmAttrName)) {
                            UsageLimits.UsageLimitsValue uValue = (UsageLimits.UsageLimitsValue) vObj;

                            Long total = uValue.getTotal();
                            Long current = uValue.getCurrent();
                            UsageLimits.Type type = uValue.getType();
                            Integer intType;
                            if (type.equals(UsageLimits.Type.BYTE))
                                intType = Integer.valueOf(1);
                            else {
                                intType = Integer.valueOf(2);
                            }
                            com.ibm.tklm.kmip.attributes.UsageLimits vt = new com.ibm.tklm.kmip.attributes.UsageLimits(total, current, intType);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Cryptographic Length".equals(tklmAttrName)) {
                            KMIPDataInteger vt = new KMIPDataInteger(4325418,
                                    ((Length.LengthValue) vObj).getValue());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Name".equals(tklmAttrName)) {
                            String nvName = ((Name.NameValue) vObj).getName();

                            Integer nvValue = ((Name.NameValue) vObj).getValue();

                            com.ibm.tklm.kmip.attributes.Name nvT = new com.ibm.tklm.kmip.attributes.Name(nvName,
                                    nvValue);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, nvT));
                            continue;
                        }


                        else if ("Object Group".equals(tklmAttrName)) {
                            String vValue = ((ObjectGroup.ObjectGroupValue) vObj).getValue();


                            KMIPDataTextString vt = new KMIPDataTextString(4325462, vValue);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Link".equals(tklmAttrName)) {
                            String uuidKey = ((Link.LinkValue) vObj).getUuidString();

                            Integer linkType = ((Link.LinkValue) vObj).getLinkValue();

                            com.ibm.tklm.kmip.attributes.Link g = new com.ibm.tklm.kmip.attributes.Link(linkType,
                                    uuidKey);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, g));
                            continue;
                        }


                        else if ("Application Specific Information".equals(tklmAttrName)) {
                            String hash = ((ApplicationSpecificInformation.ApplicationSpecificInformationValue) vObj).getIdentifier();
                            String name = ((ApplicationSpecificInformation.ApplicationSpecificInformationValue) vObj).getNamespace();
                            ApplicationSpecificID asi = new ApplicationSpecificID(name, hash);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, asi));
                            continue;
                        }


                        else if ("Cryptographic Algorithm".equals(tklmAttrName)) {
                            int value = ((Algorithm.AlgorithmValue) vObj).getIntValue();
                            KMIPDataEnumeration enb = new KMIPDataEnumeration(4325416, value);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, enb));
                            continue;
                        }


                        else if ("Cryptographic Usage Mask".equals(tklmAttrName)) {
                            KMIPDataInteger vt = new KMIPDataInteger(4325420,
                                    ((UsageMask.UsageMaskValue) vObj).getIntValue());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Object Type".equals(tklmAttrName)) {
                            KMIPDataEnumeration vt = new KMIPDataEnumeration(4325463,
                                    ((ObjectType.ObjectTypeValue) vObj).getKmipValue());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("X.509 Certificate Issuer".equals(tklmAttrName)) {
                            String issuer = ((Issuer.IssuerValue) vObj).getIssuer();

                            // The DN is decoded before the alternative names, so a malformed DN
                            // fails first.
                            byte[] idBArray = new BASE64Decoder().decodeBuffer(issuer);

                            ArrayList issuerANs = ((Issuer.IssuerValue) vObj).getIssuerANs();

                            byte[][] issuerAltNameBArray = new byte[issuerANs.size()][];
                            for (int j = 0; j < issuerANs.size(); j++) {
                                issuerAltNameBArray[j] = new BASE64Decoder().decodeBuffer((String) issuerANs.get(j));
                            }

                            X509CertificateIssuer vt = new X509CertificateIssuer(idBArray, issuerAltNameBArray);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("X.509 Certificate Subject".equals(tklmAttrName)) {
                            String subject = ((Subject.SubjectValue) vObj).getSubjectDN();

                            ArrayList subjectANs = ((Subject.SubjectValue) vObj).getSubjectANs();

                            byte[][] subjectAltNameBArray = new byte[subjectANs.size()][];
                            for (int j = 0; j < subjectANs.size(); j++) {
                                subjectAltNameBArray[j] = new BASE64Decoder().decodeBuffer((String) subjectANs.get(j));
                            }

                            X509CertificateSubject vt = new X509CertificateSubject(new BASE64Decoder()
                                    .decodeBuffer(subject), subjectAltNameBArray);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Digest".equals(tklmAttrName)) {
                            int digestAlg = ((Digest.DigestValue) vObj).getValue();
                            byte[] digest = ((Digest.DigestValue) vObj).getDigest();
                            int format = ((Digest.DigestValue) vObj).getFormat();

                            // The version must be non-null here too, because compareTo is called
                            // on it directly.
                            Object o = version.compareTo(version10) > 0
                                    ? new Digestv11(Integer.valueOf(digestAlg), digest, Integer.valueOf(format))
                                    : new com.ibm.tklm.kmip.attributes.Digest(Integer.valueOf(digestAlg), digest);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, (KMIPAttributeValue) o));
                            continue;
                        }


                        else if ("Certificate Type".equals(tklmAttrName)) {
                            int value = ((Type.TypeValue) vObj).getValue();
                            KMIPDataEnumeration enb = new KMIPDataEnumeration(4325405, value);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, enb));
                            continue;
                        }


                        else if ("Cryptographic Parameters".equals(tklmAttrName)) {
                            Integer modeByte = null;
                            Integer hashByte = null;
                            Integer padByte = null;
                            Integer roleByte = null;

                            Parameters.Mode cm = ((Parameters.ParametersValue) vObj).getMode();
                            if (cm != null) {
                                modeByte = cm.getValue();
                            }

                            Parameters.Hash ha = ((Parameters.ParametersValue) vObj).getHash();
                            if (ha != null) {
                                hashByte = ha.getValue();
                            }

                            Parameters.Padding pa = ((Parameters.ParametersValue) vObj).getPadding();
                            if (pa != null) {
                                padByte = pa.getValue();
                            }


                            Parameters.Role ro = ((Parameters.ParametersValue) vObj).getRole();
                            if (ro != null) {
                                roleByte = ro.getValue();
                            }

                            CryptographicParameters cp = new CryptographicParameters(modeByte, padByte, hashByte,
                                    roleByte);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, cp));
                            continue;
                        }


                        else if ("Contact Information".equals(tklmAttrName)) {
                            String info = ((ContactInformation.ContactInformationValue) vObj).getInfo();
                            KMIPDataTextString vt = new KMIPDataTextString(4325410, info);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Archive Date".equals(tklmAttrName)) {
                            Date date = ((AttributeDate.AttributeDateValue) vObj).getDate();
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325381, date);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Operation Policy Name".equals(tklmAttrName)) {
                            String value = ((OperationPolicyName.OperationPolicyNameValue) vObj).getValue();
                            KMIPDataTextString vt = new KMIPDataTextString(4325387, value);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Last Change Date".equals(tklmAttrName)) {
                            Date date = ((AttributeDate.AttributeDateValue) vObj).getDate();
                            KMIPDataDateTime vt = new KMIPDataDateTime(4325448, date);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("Lease Time".equals(tklmAttrName)) {
                            KMIPDataInteger vt = new KMIPDataInteger(4325449,
                                    ((LeaseTime.LeaseTimeValue) vObj).getValue());

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        }


                        else if ("y-Fresh".equals(tklmAttrName)) {
                            if ((version != null)
                                    && ((version.getMajor().intValue() > 1) || (version.getMinor().intValue() > 0))) {
                                String booleanString = null;
                                if ((vObj instanceof Custom.CustomValue)) {
                                    Custom.CustomValue customValue = (Custom.CustomValue) vObj;
                                    booleanString = customValue.getValueAsString();
                                } else {
                                    booleanString = (new Boolean(((FreshSimulation.FreshSimulationValue) vObj).getValue()))
                                            .toString();
                                }
                                boolean booleanValue = booleanString.equalsIgnoreCase("true");

                                KMIPDataBoolean vt = new KMIPDataBoolean(4325544, booleanValue);

                                attrList.add(new KMIPAttribute("Fresh", attrIndex, vt));
                            }
                        }


                        else if ("y-KeyValuePresent".equals(tklmAttrName)) {
                            if ((version != null)
                                    && ((version.getMajor().intValue() > 1) || (version.getMinor().intValue() >= 2))) {
                                String booleanString = null;
                                boolean booleanValue = false;
                                if ((vObj instanceof Custom.CustomValue)) {
                                    Custom.CustomValue customValue = (Custom.CustomValue) vObj;
                                    booleanString = customValue.getValueAsString();
                                } else {
                                    booleanString = (new Boolean(((KeyValuePresentSimulation.KeyValuePresentSimulationValue) vObj).getValue()))
                                            .toString();
                                }
                                booleanValue = booleanString.equalsIgnoreCase("true");
                                KMIPDataBoolean vt = new KMIPDataBoolean(4325563, booleanValue);

                                attrList.add(new KMIPAttribute("Key Value Present", attrIndex, vt));
                            }
                        } else if ("y-KeyValueLocation".equals(tklmAttrName)) {
                            if ((version != null)
                                    && ((version.getMajor().intValue() > 1) || (version.getMinor().intValue() >= 2))) {
                                // The location string comes from getValueAsString.
                                String loc = ((Custom.CustomValue) vObj).getValueAsString();
                                KeyValueLocation kvl = new KeyValueLocation(loc, 1);

                                // The stored index is ignored here, and every location entry is
                                // numbered from the running counter.
                                Integer ii = keyValueIndex;
                                keyValueIndex = Integer.valueOf(keyValueIndex.intValue() + 1);
                                attrList.add(new KMIPAttribute("Key Value Location", ii, kvl));
                            }

                        } else if (tklmAttrName.startsWith("x-")) {
                            // Decodes client custom values as in the array form, turning text or
                            // TTLV-encoded Base64 back into a data item.
                            Custom.CustomValue customValue = (Custom.CustomValue) vObj;

                            String value = customValue.getValueAsString();
                            int valueType = customValue.getValueType();
                            KMIPDataTypeObject vt = null;
                            if (valueType == Custom.Type.JAVA_STRING.ordinal()) {
                                vt = new KMIPDataTextString(4325421, value);
                            } else if (valueType == Custom.Type.TTLV_TO_HEX_STRING.ordinal()) {
                                Decoder decoder = new TTLVDecoder();
                                try {
                                    byte[] bytes = new BASE64Decoder().decodeBuffer(value);
                                    vt = decoder.decode(new ByteArrayInputStream(bytes));
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }

                            } else {
                                throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                        tklmAttrName }));
                            }
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        } else if (tklmAttrName.startsWith("y-")) {
                            Custom.CustomValue customValue = (Custom.CustomValue) vObj;

                            String value = customValue.getValueAsString();

                            KMIPDataTextString vt = new KMIPDataTextString(4325421, value);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Certificate Length".equals(tklmAttrName)) {
                            KMIPDataInteger vt = new KMIPDataInteger(4325549,
                                    ((CertificateLength.CertificateLengthValue) vObj).getValue());
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("Digital Signature Algorithm".equals(tklmAttrName)) {
                            int intValue = ((DigitalSignatureAlgorithm.DigitalSignatureAlgorithmValue) vObj).getIntValue();
                            KMIPDataEnumeration vt = new KMIPDataEnumeration(4325550, intValue);
                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                        }


                        else if ("X.509 Certificate Identifier".equals(tklmAttrName)) {
                            // Both the issuer and the serial number strings are Base64-decoded
                            // here, so they must be valid Base64 or the IOException is wrapped
                            // below.
                            byte[] b1 = new BASE64Decoder()
                                    .decodeBuffer(((X509CertificateIdentifier.X509CertificateIdentifierValue) vObj).getIssuer());

                            byte[] b2 = new BASE64Decoder()
                                    .decodeBuffer(((X509CertificateIdentifier.X509CertificateIdentifierValue) vObj).getSerialNumber());

                            com.ibm.tklm.kmip.attributes.X509CertificateIdentifier vt = new com.ibm.tklm.kmip.attributes.X509CertificateIdentifier(
                                    b1, b2);

                            attrList.add(new KMIPAttribute(tklmAttrName, attrIndex, vt));
                            continue;
                        } else {
                            // Unknown names are refused with TKLMAdapter.9.
                            throw new RuntimeException(MessageFormat.format(tpr.getString("TKLMAdapter.9"), new Object[] {
                                    tklmAttrName }));
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    } catch (KMIPException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        debug.exit("kmipserver", className, signature);

        // Returns the list that was built, not a copy.
        return attrList;
    }

    /**
     * Converts each KMIP Name into a value-object Name holding a single NameValue, keeping array
     * positions. Null or empty input returns null, not an empty array. A name without a type
     * refuses the whole conversion with TKLMAdapter.10, and the partly filled result is discarded.
     */
    public static com.ibm.tklm.common.vobjects.kmip.attributes.Name[] convertToVNames(com.ibm.tklm.kmip.attributes.Name[] kmipNames) {
        com.ibm.tklm.common.vobjects.kmip.attributes.Name[] name = null;
        if ((kmipNames == null) || (kmipNames.length <= 0)) {
            return name;
        }

        name = new com.ibm.tklm.common.vobjects.kmip.attributes.Name[kmipNames.length];


        for (int i = 0; i < kmipNames.length; i++) {
            String nvName = kmipNames[i].getName();

            Integer nvIntType = kmipNames[i].getNameType();
            // The type must be present: unlike the Name branches in convertToVobjects, there is no
            // default of 0 here.
            if (nvIntType == null) {
                throw new RuntimeException(tpr.getString("TKLMAdapter.10"));
            }

            // The numeric type and the name string are passed in that order to build the single
            // value each Name object holds.
            com.ibm.tklm.common.vobjects.kmip.attributes.Name.NameValue nameValue = new com.ibm.tklm.common.vobjects.kmip.attributes.Name.NameValue(nvIntType, nvName);
            name[i] = new com.ibm.tklm.common.vobjects.kmip.attributes.Name(nameValue);
        }


        return name;
    }
}
