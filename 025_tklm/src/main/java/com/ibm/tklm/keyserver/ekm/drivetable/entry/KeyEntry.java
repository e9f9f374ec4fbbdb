/*
 * Holds one drive-table record as a map from named entry keys to values (byte arrays, strings or
 * an X509 certificate), together with a timestamp and updated and deleted flags, and converts that
 * record to and from a DER SEQUENCE of context-tagged fields. A record is built either by init
 * with a serial number, an optional world-wide name and an optional map, or by init with encoded
 * bytes that importData parses; exportData writes the same layout back out. Each successful
 * mutator refreshes timeStamp and sets updated. Every instance method reads the debug field, so
 * one of the init methods must run before anything else, and entries is created only when an init
 * path has a serial number to store.
 */
package com.ibm.tklm.keyserver.ekm.drivetable.entry;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTableEntry2;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KeyEntry extends DriveTableEntry2 {

    /**
     * Text constants filled once by the static initializer; the entry keys, exception messages and
     * trace names below are all read from this array by fixed index, so reordering it changes
     * every one of them.
     */
    private static final String[] strings;

    static {
        // The strings are stored as two XOR-encoded blocks of length-prefixed chunks.
        String[] decoded = new String[91];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 3;
        int key = 68;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 12;
            key = 40;
            pos = -1;
            lastBlock = true;
        }
        strings = decoded;
    }

    /**
     * Values are byte arrays for the serial number, the world-wide name and the octetKey fields,
     * Strings for the generalKey fields, and an X509Certificate for certKey; exportData casts each
     * value by its key, so any other type stored under one of those keys makes export fail.
     */
    public HashMap entries;

    /**
     * Set by each successful mutator and cleared only at the end of the first init; importData
     * instead leaves it as the tag-19 value when that field is present.
     */
    public boolean updated;

    /**
     * Becomes true only through setDeleted or an imported tag-20 field; nothing in this class sets
     * it back to false.
     */
    public boolean deleted;

    /**
     * Starts as the construction time, is refreshed by each mutator, and is overwritten by an
     * imported tag-18 field.
     */
    public Date timeStamp;

    public static final String snKey = strings[89];

    public static final String wwNameKey = strings[26];

    public static final String generalKey2 = strings[82];

    public static final String generalKey3 = strings[12];

    public static final String generalKey4 = strings[70];

    public static final String generalKey5 = strings[48];

    public static final String certKey = strings[20];

    public static final String generalKey21 = strings[69];

    public static final String notesKey = strings[54];

    public static final String octetKey7 = strings[47];

    public static final String octetKey8 = strings[22];

    public static final String generalKey9 = strings[49];

    public static final String octetKey16 = strings[58];

    public static final String octetKey17 = strings[38];

    public static final int initialCapacity = 12;

    private String componentName = strings[61];

    private KMSDebug debug;

    /**
     * Only the timestamp is set here; debug and entries stay null until an init method runs, so
     * any other call made first fails.
     */
    public KeyEntry() {
        timeStamp = new Date();
    }

    @Override
    public void init(byte[] wwName, byte[] sn, Map storedEntries) throws KLMException {
        try {
            debug = KMSDebug.getInstance();
            if (sn != null) {
                entries = new HashMap(initialCapacity);
                setSN(sn);
            } else {
                throw new KLMException(strings[7]);
            }
            if (wwName != null) {
                setWWName(wwName);
            }
            if (storedEntries != null) {
                loadEntries(storedEntries);
            }
            updated = false;
        } catch (KLMException ke) {
            throw ke;
        }
    }

    @Override
    public void init(byte[] in) throws KLMException {
        try {
            debug = KMSDebug.getInstance();
            if (in == null) {
                throw new KLMException(strings[27]);
            }
            importData(in);
        } catch (KLMException ke) {
            throw ke;
        }
    }

    /**
     * Copies only keys that isValidEntryType accepts and silently skips the rest; values are
     * stored as given, without type checks. Because the check ignores letter case but the key is
     * stored under the caller's exact spelling, exact-case lookups such as getSN or exportData
     * find it only when the spelling matches. Each accepted key refreshes timeStamp and sets
     * updated; a null map throws KLMException.
     */
    public void loadEntries(Map storedEntries) throws KLMException {
        try {
            if (debug.isOn(strings[16])) {
                debug.entry(strings[16], componentName, strings[56]);
            }
            if (storedEntries == null) {
                throw new KLMException(strings[67]);
            }
            String key = null;
            Object val = null;
            Set keys = storedEntries.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                try {
                    key = (String) iter.next();
                } catch (Exception e) {
                }
                if (isValidEntryType(key)) {
                    val = storedEntries.get(key);
                    entries.put(key, val);
                    timeStamp = new Date();
                    updated = true;
                }
            }
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[90]);
            }
        } catch (KLMException ke) {
            throw ke;
        }
    }

    @Override
    public byte[] getWWName() throws KLMException {
        if (debug.isOn(strings[16])) {
            debug.entry(strings[16], componentName, strings[14]);
        }
        if (entries.containsKey(wwNameKey)) {
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[68]);
            }
            return ((byte[]) (entries.get(wwNameKey)));
        } else {
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[68]);
            }
            return null;
        }
    }

    @Override
    public void setWWName(byte[] wwName) throws KLMException {
        try {
            if (debug.isOn(strings[16])) {
                debug.entry(strings[16], componentName, strings[33]);
            }
            if (wwName != null) {
                entries.put(wwNameKey, wwName);
                timeStamp = new Date();
                updated = true;
            } else {
                throw new KLMException(strings[80]);
            }
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[55]);
            }
        } catch (KLMException ke) {
            throw ke;
        }
    }

    @Override
    public byte[] getSN() throws KLMException {
        if (debug.isOn(strings[16])) {
            debug.entry(strings[16], componentName, strings[86]);
        }
        if (entries.containsKey(snKey)) {
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[32]);
            }
            return ((byte[]) (entries.get(snKey)));
        } else {
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[32]);
            }
            return null;
        }
    }

    @Override
    public void setSN(byte[] sn) throws KLMException {
        try {
            if (debug.isOn(strings[40])) {
                debug.entry(strings[16], componentName, strings[77]);
            }
            if (sn != null) {
                entries.put(strings[63], sn);
                timeStamp = new Date();
                updated = true;
            } else {
                throw new KLMException(strings[5]);
            }
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[34]);
            }
        } catch (KLMException ke) {
            throw ke;
        }
    }

    @Override
    public boolean isUpdated() throws KLMException {
        if (debug.isOn(strings[16])) {
            debug.entry(strings[16], componentName, strings[62]);
        }
        if (debug.isOn(strings[16])) {
            debug.exit(strings[16], componentName, strings[78]);
        }
        return (updated);
    }

    @Override
    public boolean isDeleted() throws KLMException {
        if (debug.isOn(strings[16])) {
            debug.entry(strings[16], componentName, strings[50]);
        }
        if (debug.isOn(strings[16])) {
            debug.exit(strings[16], componentName, strings[60]);
        }
        return (deleted);
    }

    @Override
    public void setDeleted() throws KLMException {
        if (debug.isOn(strings[16])) {
            debug.entry(strings[16], componentName, strings[6]);
        }
        if (debug.isOn(strings[16])) {
            debug.exit(strings[16], componentName, strings[19]);
        }
        deleted = true;
    }

    @Override
    public void setUpdated() throws KLMException {
        if (debug.isOn(strings[16])) {
            debug.entry(strings[16], componentName, strings[31]);
        }
        if (debug.isOn(strings[16])) {
            debug.exit(strings[16], componentName, strings[44]);
        }
        timeStamp = new Date();
        updated = true;
    }

    @Override
    public boolean equalsEntry(String entryName, Object entryVal) throws KLMException {
        if (debug.isOn(strings[16])) {
            debug.entry(strings[16], componentName, strings[21]);
        }
        if (entryName == null && entryVal == null) {
            return false;
        }
        if (isValidEntryType(entryName)) {
            if (entries.containsKey(entryName)) {
                if (debug.isOn(strings[16])) {
                    debug.exit(strings[16], componentName, strings[73]);
                }
                return entries.containsValue(entryVal);
            } else {
                if (debug.isOn(strings[16])) {
                    debug.exit(strings[16], componentName, strings[73]);
                }
                return false;
            }
        } else {
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[73]);
            }
            return false;
        }
    }

    @Override
    public Object getObject(String entryName) throws KLMException {
        try {
            if (debug.isOn(strings[16])) {
                debug.entry(strings[16], componentName, strings[79]);
            }
            if (entryName == null) {
                if (debug.isOn(strings[16])) {
                    debug.exit(strings[16], componentName, strings[3]);
                }
                return null;
            }
            if (isValidEntryType(entryName)) {
                if (entries.containsKey(entryName)) {
                    if (debug.isOn(strings[16])) {
                        debug.exit(strings[16], componentName, strings[3]);
                    }
                    return (entries.get(entryName));
                } else {
                    if (debug.isOn(strings[16])) {
                        debug.exit(strings[16], componentName, strings[3]);
                    }
                    return null;
                }
            } else {
                throw new KLMException(strings[10]);
            }
        } catch (KLMException ke) {
            throw ke;
        }
    }

    @Override
    public void setObject(String entryName, Object entryVal) throws KLMException {
        try {
            if (debug.isOn(strings[16])) {
                debug.entry(strings[16], componentName, strings[28]);
            }
            if (entryName == null) {
                throw new KLMException(strings[15]);
            }
            if (isValidEntryType(entryName)) {
                if (entryVal != null) {
                    entries.put(entryName, entryVal);
                    timeStamp = new Date();
                    updated = true;
                } else {
                    throw new KLMException(strings[29]);
                }
            } else {
                throw new KLMException(strings[2]);
            }
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[28]);
            }
        } catch (KLMException ke) {
            throw ke;
        }
    }

    @Override
    public void removeObject(String entryName) throws KLMException {
        try {
            if (debug.isOn(strings[16])) {
                debug.entry(strings[16], componentName, strings[72]);
            }
            if (entryName == null) {
                throw new KLMException(strings[64]);
            }
            if (isValidEntryType(entryName)) {
                entries.remove(entryName);
                timeStamp = new Date();
                updated = true;
            } else {
                throw new KLMException(strings[13]);
            }
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[28]);
            }
        } catch (KLMException ke) {
            throw ke;
        }
    }

    @Override
    public Date getTimeStamp() throws KLMException {
        if (debug.isOn(strings[16])) {
            debug.entry(strings[16], componentName, strings[51]);
        }
        if (debug.isOn(strings[16])) {
            debug.exit(strings[16], componentName, strings[88]);
        }
        return (timeStamp);
    }

    @Override
    public String toEntryString() {
        try {
            return toEntryString(false);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public String toEntryString(boolean multiLine) {
        try {
            if (debug.isOn(strings[16])) {
                debug.entry(strings[16], componentName, strings[66]);
            }
            String entryString = "";
            if (multiLine) {
                entryString = strings[37];
            }
            String key = null;
            Object val = null;
            // skip is true when the current key's value should be appended: always in multi-line
            // form, and only for snKey in single-line form.
            boolean skip = true;
            Set keys = entries.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                if (multiLine) {
                    entryString = entryString + "\n";
                }
                skip = false;
                key = iter.next().toString();
                if (multiLine) {
                    entryString = entryString + strings[11] + key + strings[83];
                    skip = true;
                } else if (key.equals(snKey)) {
                    entryString = entryString + key + strings[71];
                    skip = true;
                }
                if (skip) {
                    val = entries.get(key);
                    String thisVal = null;
                    // Certificates print through their own toString, the world-wide name prints as
                    // hex, other byte arrays are decoded with the charset named by the table
                    // entry, falling back to the platform default when that throws, and anything
                    // else is cast to String.
                    if (val instanceof X509Certificate) {
                        X509Certificate cert = (X509Certificate) val;
                        thisVal = cert.toString();
                    } else if (val instanceof byte[]) {
                        if (key.equals(wwNameKey)) {
                            thisVal = KeyEntry.toHex((byte[]) val);
                        } else {
                            try {
                                thisVal = new String((byte[]) val, strings[85]);
                            } catch (Exception e) {
                                thisVal = new String((byte[]) val);
                            }
                        }
                    } else {
                        thisVal = (String) val;
                    }
                    entryString = entryString + thisVal;
                    if (multiLine) {
                        entryString = entryString + "\n";
                    }
                }
            }
            // The flag getters declare KLMException, so they are wrapped here; a failure silently
            // drops the remaining status lines rather than the whole string.
            try {
                if (multiLine) {
                    entryString = entryString + strings[52] + isDeleted() + "\n";
                    entryString = entryString + strings[76] + isUpdated() + "\n";
                    entryString = entryString + strings[41] + getTimeStamp() + "\n";
                }
            } catch (Exception klme) {
            }
            if (multiLine) {
                entryString = entryString + "\n";
                entryString = entryString + strings[87];
            }
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[59]);
            }
            return (entryString);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public boolean isValidEntryType(String val) {
        if (debug.isOn(strings[16])) {
            debug.entry(strings[16], componentName, strings[9]);
        }
        if (val != null) {
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[1]);
            }
            return (val.equalsIgnoreCase(snKey) || val.equalsIgnoreCase(strings[43]) || val.equalsIgnoreCase(generalKey2) || val.equalsIgnoreCase(generalKey3) || val.equalsIgnoreCase(generalKey4) || val.equalsIgnoreCase(generalKey5) || val.equalsIgnoreCase(generalKey21) || val.equalsIgnoreCase(certKey) || val.equalsIgnoreCase(octetKey7) || val.equalsIgnoreCase(strings[0]) || val.equalsIgnoreCase(generalKey9) || val.equalsIgnoreCase(octetKey16) || val.equalsIgnoreCase(octetKey17));
        } else {
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[1]);
            }
            return false;
        }
    }

    // Reads a DER sequence whose fields carry context tags in a fixed order.
    private void importData(byte[] imputData) throws KLMException {
        try {
            if (debug.isOn(strings[16])) {
                debug.entry(strings[16], componentName, strings[45]);
            }
            byte[] octetKey = null;
            String genKey = null;
            if ((imputData == null)) {
                throw new KLMException(strings[23]);
            }
            try {
                // The outer value must be a SEQUENCE, and fields are then read one at a time
                // through repeated getData().getDerValue() calls on it, each handled only if its
                // tag number matches the next expected one.
                DerValue keyEntryDV = new DerValue(imputData);
                if (keyEntryDV.getTag() == DerValue.tag_Sequence) {
                    DerValue dv = null;
                    byte tag = 0;
                    dv = keyEntryDV.getData().getDerValue();
                    tag = dv.getTag();
                    // Masking with 0x1f keeps only the tag number and drops the class and
                    // constructed bits; exportData writes context-specific constructed tags, so
                    // tag 0 arrives as 0xA0 and tag 17 as 0xB1, and each masks to its number.
                    // Field 0, the serial number, is mandatory, and a new map is created here,
                    // replacing any earlier entries.
                    if ((tag & 0x1f) == 0) {
                        octetKey = dv.getData().getOctetString();
                        if (octetKey != null) {
                            entries = new HashMap(initialCapacity);
                            setSN(octetKey);
                        } else {
                            throw new KLMException(strings[81]);
                        }
                    } else {
                        throw new KLMException(strings[24]);
                    }
                    dv = keyEntryDV.getData().getDerValue();
                    tag = dv.getTag();
                    // Each optional field is consumed only when its number matches, and only then
                    // is the next field read. Fields must therefore come in ascending tag order: a
                    // field whose number is lower than one already passed is never read.
                    if ((tag & 0x1f) == 1) {
                        octetKey = dv.getData().getOctetString();
                        if (octetKey != null) {
                            setWWName(octetKey);
                        }
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 2) {
                        genKey = dv.getData().getGeneralString();
                        if (genKey != null) {
                            setObject(strings[46], genKey);
                        }
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 3) {
                        genKey = dv.getData().getGeneralString();
                        if (genKey != null) {
                            setObject(strings[84], genKey);
                        }
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 4) {
                        genKey = dv.getData().getGeneralString();
                        if (genKey != null) {
                            setObject(strings[75], genKey);
                        }
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 5) {
                        genKey = dv.getData().getGeneralString();
                        if (genKey != null) {
                            setObject(strings[25], genKey);
                        }
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 6) {
                        byte[] certValByteArray = null;
                        X509Certificate certVal = null;
                        if ((dv.getTag() & 0x1f) == DerValue.tag_Null) {
                            dv.getData().getNull();
                        } else {
                            certValByteArray = dv.getData().getOctetString();
                        }
                        // A certificate is built only when octets were read, using the
                        // CertificateFactory type named by the table entry; a parse failure ends
                        // the import through the outer catch.
                        if (certValByteArray != null) {
                            CertificateFactory cf = CertificateFactory.getInstance(strings[35]);
                            ByteArrayInputStream bais = new ByteArrayInputStream(certValByteArray);
                            certVal = (X509Certificate) cf.generateCertificate(bais);
                            setObject(strings[65], certVal);
                        }
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 7) {
                        octetKey = dv.getData().getOctetString();
                        if (octetKey != null) {
                            setObject(strings[53], octetKey);
                        }
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 8) {
                        octetKey = dv.getData().getOctetString();
                        if (octetKey != null) {
                            setObject(octetKey8, octetKey);
                        }
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 9) {
                        genKey = dv.getData().getGeneralString();
                        if (genKey != null) {
                            setObject(strings[17], genKey);
                        }
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 16) {
                        octetKey = dv.getData().getOctetString();
                        if (octetKey != null) {
                            setObject(strings[36], octetKey);
                        }
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 17) {
                        octetKey = dv.getData().getOctetString();
                        if (octetKey != null) {
                            setObject(strings[42], octetKey);
                        }
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 18) {
                        // The stored UTC time replaces the construction time set by the
                        // constructor and the refresh that setSN made above.
                        timeStamp = dv.getData().getUTCTime();
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 19) {
                        // The explicit tag wraps a complete DER BOOLEAN, so the inner value is
                        // read as a DerValue before getBoolean; the same pattern holds for the
                        // deleted flag at tag 20.
                        updated = dv.getData().getDerValue().getBoolean();
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    if ((tag & 0x1f) == 20) {
                        deleted = dv.getData().getDerValue().getBoolean();
                        dv = keyEntryDV.getData().getDerValue();
                        tag = dv.getTag();
                    }
                    // Tag 21 holds either a GeneralString or a DER NULL. After a string, the next
                    // field is read, which exportData always writes as a tag-22 NULL; after a
                    // NULL, nothing more is read, which ends the parse.
                    if ((tag & 0x1f) == 21) {
                        genKey = null;
                        DerInputStream dis = dv.getData();
                        if ((dis.peekByte() == DerValue.tag_Null)) {
                            dis.getNull();
                        } else {
                            genKey = dis.getGeneralString();
                            dv = keyEntryDV.getData().getDerValue();
                            tag = dv.getTag();
                        }
                        if (genKey != null) {
                            setObject(strings[4], genKey);
                        }
                    }
                    if ((tag & 0x1f) == 22) {
                        dv.getData().getNull();
                    }
                } else {
                    throw new KLMException(strings[8]);
                }
            } catch (Throwable klme) {
                klme.printStackTrace();
                throw new KLMException(klme);
            }
            if (debug.isOn(strings[16])) {
                debug.exit(strings[16], componentName, strings[57]);
            }
        } catch (KLMException ke) {
            throw ke;
        }
    }

    @Override
    public byte[] exportData() throws KLMException {
        if (debug.isOn(strings[16])) {
            debug.entry(strings[16], componentName, strings[18]);
        }
        try {
            DerOutputStream outEntries = new DerOutputStream();
            DerOutputStream tmp = new DerOutputStream();

            DerOutputStream snOut = new DerOutputStream();
            if (!entries.containsKey(snKey)) {
                throw new KLMException(strings[39]);
            }
            snOut.putOctetString((byte[]) (entries.get(snKey)));
            // Each field's DER value is wrapped in an explicit context-specific constructed tag;
            // with number 0 the tag byte is 0x80 | 0x20 | 0 = 0xA0, which importData masks back to
            // 0.
            tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 0), snOut);

            if (entries.containsKey(wwNameKey)) {
                DerOutputStream wwnameOut = new DerOutputStream();
                wwnameOut.putOctetString((byte[]) entries.get(wwNameKey));
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 1), wwnameOut);
            }

            if (entries.containsKey(generalKey2)) {
                DerOutputStream generalKey2Out = new DerOutputStream();
                generalKey2Out.putGeneralString(((String) (entries.get(generalKey2))));
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 2), generalKey2Out);
            }
            if (entries.containsKey(generalKey3)) {
                DerOutputStream generalKey3Out = new DerOutputStream();
                generalKey3Out.putGeneralString(((String) (entries.get(generalKey3))));
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 3), generalKey3Out);
            }
            if (entries.containsKey(generalKey4)) {
                DerOutputStream generalKey4Out = new DerOutputStream();
                generalKey4Out.putGeneralString(((String) (entries.get(generalKey4))));
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 4), generalKey4Out);
            }
            if (entries.containsKey(generalKey5)) {
                DerOutputStream generalKey5Out = new DerOutputStream();
                generalKey5Out.putGeneralString(((String) (entries.get(generalKey5))));
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 5), generalKey5Out);
            }
            // A key present with a null value is written as a DER NULL inside tag 6, and a stored
            // certificate as the octet string of its encoded form.
            if (entries.containsKey(certKey)) {
                DerOutputStream dos = new DerOutputStream();
                X509Certificate certOut = (X509Certificate) (entries.get(certKey));
                if (certOut == null) {
                    dos.putNull();
                } else {
                    try {
                        dos.putOctetString(certOut.getEncoded());
                    } catch (Exception ce) {
                        throw ce;
                    }
                }
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 6), dos);
            }
            if (entries.containsKey(octetKey7)) {
                DerOutputStream octet7Out = new DerOutputStream();
                octet7Out.putOctetString((byte[]) (entries.get(octetKey7)));
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 7), octet7Out);
            }
            if (entries.containsKey(octetKey8)) {
                DerOutputStream octet8Out = new DerOutputStream();
                octet8Out.putOctetString((byte[]) entries.get(octetKey8));
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 8), octet8Out);
            }
            if (entries.containsKey(generalKey9)) {
                DerOutputStream generalKey9Out = new DerOutputStream();
                generalKey9Out.putGeneralString(((String) (entries.get(generalKey9))));
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 9), generalKey9Out);
            }
            if (entries.containsKey(octetKey16)) {
                DerOutputStream octet16Out = new DerOutputStream();
                octet16Out.putOctetString((byte[]) entries.get(octetKey16));
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 16), octet16Out);
            }
            if (entries.containsKey(octetKey17)) {
                DerOutputStream octet17Out = new DerOutputStream();
                octet17Out.putOctetString((byte[]) entries.get(octetKey17));
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 17), octet17Out);
            }

            // Always written, so a round trip through importData restores the timestamp and both
            // flags as they stand now rather than the values at import time.
            DerOutputStream timeStampOut = new DerOutputStream();
            timeStampOut.putUTCTime(timeStamp);
            tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 18), timeStampOut);

            DerOutputStream updatedOut = new DerOutputStream();
            updatedOut.putBoolean(updated);
            tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 19), updatedOut);

            DerOutputStream deletedOut = new DerOutputStream();
            deletedOut.putBoolean(deleted);
            tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 20), deletedOut);

            // When generalKey21 is present, its string is followed by a tag-22 NULL; when it is
            // absent, tag 21 holds a NULL and nothing follows. This matches importData, which
            // reads past tag 21 only after a string.
            if (entries.containsKey(generalKey21)) {
                DerOutputStream generalKey21Out = new DerOutputStream();
                generalKey21Out.putGeneralString(((String) (entries.get(generalKey21))));
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 21), generalKey21Out);
                DerOutputStream nullKeyOut = new DerOutputStream();
                nullKeyOut.putNull();
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 22), nullKeyOut);
                outEntries.write(DerValue.tag_Sequence, tmp);
            } else {
                DerOutputStream generalKey21Out = new DerOutputStream();
                generalKey21Out.putNull();
                tmp.write(DerValue.createTag((byte) 0x80, true, (byte) 21), generalKey21Out);
                outEntries.write(DerValue.tag_Sequence, tmp);
            }
            try {
                if (debug.isOn(strings[16])) {
                    debug.exit(strings[16], componentName, strings[30]);
                }
            } catch (Exception e) {
                throw e;
            }
            return (outEntries.toByteArray());
        } catch (Exception me) {
            throw new KLMException(me);
        }
    }

    /**
     * Each byte is masked to 0..255 and split into two indexes into HEX_CHARS: 0xAB is 171, giving
     * 171 / 16 = 10 for the high digit and 171 % 16 = 11 for the low one. A null array gives null
     * and an empty array gives an empty string.
     */
    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        String HEX_CHARS = strings[74];
        StringBuffer hex = new StringBuffer();
        char high, low;
        int b;
        for (int i = 0; i < bytes.length; i++) {
            b = bytes[i] & 0xFF;
            high = HEX_CHARS.charAt(b / 16);
            low = HEX_CHARS.charAt(b % 16);
            hex.append(high);
            hex.append(low);
        }
        return (hex.toString());
    }
}
