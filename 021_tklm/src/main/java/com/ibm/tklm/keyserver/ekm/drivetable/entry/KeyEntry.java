/*
 * Holds one drive-table record as a map from field names to values (byte arrays, strings or an
 * X509Certificate), plus a last-change timestamp and updated and deleted flags, and converts it to
 * and from a DER SEQUENCE. A record is built either from raw parts through init(wwName, sn, map)
 * or from bytes through init(der), which hands off to loadFromDer. exportData writes the reverse
 * encoding, and the two must keep the same field order and context tag numbers. Setters,
 * addEntries and removeObject stamp a fresh timestamp and set updated, while setDeleted sets only
 * its own flag. Field names, log texts and error messages all come from the shared strings table
 * filled in the static block.
 */
package com.ibm.tklm.keyserver.ekm.drivetable.entry;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.drivetable.AbstractKeyEntry;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Record state lives in the entries map and three public fields, which the load and mutate paths
 * write directly rather than through accessors.
 */
public class KeyEntry extends AbstractKeyEntry {

    /**
     * Map keys for each field, assigned from the strings table at the end of the static block;
     * SN_KEY is the same table slot that exportData tests for the mandatory serial number.
     */
    public static final String SN_KEY;
    public static final String WW_NAME_KEY;
    public static final String ALIAS_KEY;
    public static final String OWNER_KEY;
    public static final String LABEL_KEY;
    public static final String NOTE_KEY;
    public static final String CERTIFICATE_KEY;
    public static final String SECONDARY_NAME_KEY;
    public static final String DATA_KEY;
    public static final String BLOB_KEY;
    public static final String EXTRA_BLOB_KEY;
    public static final String TAG_KEY;
    public static final String KEY_DATA_KEY;
    public static final String HASH_KEY;

    /**
     * Soft-delete flag, set by setDeleted or by number 20 of a loaded encoding; nothing in this
     * class clears it.
     */
    public boolean deleted;

    /**
     * Field name to value: byte[] for serial number, world-wide name, blob, extra blob, key data
     * and hash; String for alias, owner, label, note, tag and secondary name; X509Certificate for
     * the certificate. These types match the casts in exportData and toEntryString. Recreated by
     * init and by loadFromDer.
     */
    public HashMap entries;

    /**
     * Refreshed by each mutating call and replaced by the UTCTime at number 18 when loading.
     */
    public Date timestamp = new Date();
    /**
     * Set by mutators; init(wwName, sn, map) clears it after its own setup, and loading overwrites
     * it from number 19.
     */
    public boolean updated;
    /**
     * Starting size of every entries map created here.
     */
    public static final int INITIAL_CAPACITY = 12;

    private String logTag = strings[43];
    /**
     * Assigned only in the init methods; every other method calls debug.isOn first, so an instance
     * used before init fails with a NullPointerException.
     */
    private KMSDebug debug;


    /**
     * Leaves entries and debug unset; one of the init overloads must run before any other method.
     */
    public KeyEntry() {
    }

    @Override
    public void init(byte[] wwName, byte[] sn, Map entryMap) throws KLMException {
        // Set first because setSN and setWWName below log through it.
        debug = KMSDebug.getInstance();

        if (sn == null) {
            throw new KLMException(strings[10]);
        }

        // Created before setSN, which writes into it; calling init again discards all earlier
        // fields.
        entries = new HashMap(INITIAL_CAPACITY);
        setSN(sn);

        if (wwName != null) {
            setWWName(wwName);
        }

        if (entryMap != null) {
            addEntries(entryMap);
        }
        // Reset after the setters so a freshly built record reads as unchanged even though each
        // setter marked it updated.
        updated = false;
    }

    @Override
    public void init(byte[] der) throws KLMException {
        debug = KMSDebug.getInstance();

        if (der == null) {
            throw new KLMException(strings[7]);
        }

        loadFromDer(der);
    }

    /**
     * Copies only the keys that isValidEntryType accepts and silently skips the rest. Each
     * accepted key refreshes timestamp and sets updated, so an empty map, or one with no valid
     * keys, leaves both untouched. Values are stored as given, without the null check that
     * setObject applies.
     */
    public void addEntries(Map entryMap) throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[53]);

        // A null map is an error here, not a no-op.
        if (entryMap == null) {
            throw new KLMException(strings[40]);
        }

        String anEntryKey = null;
        Object anEntryValue = null;

        Set entrySet = entryMap.keySet();

        for (Iterator i = entrySet.iterator(); i.hasNext();) {

            try {
                anEntryKey = (String) i.next();
            } catch(Exception e) {
            }

            if (isValidEntryType(anEntryKey)) {

                anEntryValue = entryMap.get(anEntryKey);
                entries.put(anEntryKey, anEntryValue);
                timestamp = new Date();
                updated = true;
            }
        }

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[78]);
        return;
    }


    @Override
    public byte[] getWWName() throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[34]);

        boolean haveEntry = entries.containsKey(strings[73]);

        if (!haveEntry) {
            if (debug.isOn(strings[47]))
                debug.exit(strings[47], logTag, strings[29]);
            return null;
        }

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[29]);
        return (byte[]) entries.get(strings[73]);
    }



    @Override
    public void setWWName(byte[] wwName) throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[85]);

        if (wwName != null) {
            entries.put(strings[73], wwName);
            timestamp = new Date();
            updated = true;
            if (debug.isOn(strings[47]))
                debug.exit(strings[47], logTag, strings[83]);
            return;
        } else {
            throw new KLMException(strings[87]);
        }
    }

    @Override
    public byte[] getSN() throws KLMException {

        if (debug.isOn(strings[76]))
            debug.entry(strings[47], logTag, strings[55]);

        boolean haveEntry = entries.containsKey(strings[1]);

        if (!haveEntry) {
            if (debug.isOn(strings[47]))
                debug.exit(strings[47], logTag, strings[52]);
            return null;
        }

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[52]);
        return (byte[]) entries.get(strings[38]);
    }


    @Override
    public void setSN(byte[] sn) throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[5]);

        if (sn != null) {
            entries.put(strings[38], sn);
            timestamp = new Date();
            updated = true;
            if (debug.isOn(strings[47]))
                debug.exit(strings[47], logTag, strings[30]);
            return;
        } else {
            throw new KLMException(strings[74]);
        }
    }


    @Override
    public boolean isUpdated() throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[72]);

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[44]);
        return updated;
    }


    @Override
    public boolean isDeleted() throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[62]);

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[61]);
        return deleted;
    }


    @Override
    public void setDeleted() throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[3]);

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[50]);
        deleted = true;
    }

    @Override
    public void setUpdated() throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[15]);

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[86]);
        timestamp = new Date();
        updated = true;
    }


    @Override
    public boolean equalsEntry(String key, Object obj) throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[80]);

        if (key == null && obj == null) {
            return false;
        }

        if (!isValidEntryType(key)) {
            if (debug.isOn(strings[47]))
                debug.exit(strings[47], logTag, strings[35]);
            return false;
        }

        boolean haveEntry = entries.containsKey(key);
        if (!haveEntry) {
            if (debug.isOn(strings[47]))
                debug.exit(strings[47], logTag, strings[35]);
            return false;
        }

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[35]);
        return entries.containsValue(obj);
    }


    @Override
    public Object getObject(String key) throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[24]);

        if (key == null) {
            if (debug.isOn(strings[47]))
                debug.exit(strings[47], logTag, strings[20]);
            return null;
        }

        if (!isValidEntryType(key)) {
            throw new KLMException(strings[12]);
        }

        boolean haveEntry = entries.containsKey(key);

        if (!haveEntry) {
            if (debug.isOn(strings[47]))
                debug.exit(strings[47], logTag, strings[20]);
            return null;
        }

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[20]);
        return entries.get(key);
    }


    @Override
    public void setObject(String key, Object obj) throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[89]);

        if (key == null) {
            throw new KLMException(strings[37]);
        }

        if (!isValidEntryType(key)) {
            throw new KLMException(strings[32]);
        }

        if (obj == null) {
            throw new KLMException(strings[70]);
        }

        entries.put(key, obj);
        timestamp = new Date();
        updated = true;
        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[19]);
        return;
    }


    @Override
    public void removeObject(String key) throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[19]);

        if (key == null) {
            throw new KLMException(strings[54]);
        }

        if (!isValidEntryType(key)) {
            throw new KLMException(strings[6]);
        }

        entries.remove(key);
        timestamp = new Date();
        updated = true;
        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[19]);
        return;
    }


    @Override
    public Date getTimeStamp() throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[49]);

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[77]);
        return timestamp;
    }


    @Override
    public String toEntryString() {
        return toEntryString(false);
    }


    @Override
    public String toEntryString(boolean showAll) {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[17]);

        String entryString = "";

        if (showAll) {
            entryString = strings[2];
        }

        Iterator mapIterator = entries.keySet().iterator();

        while (mapIterator.hasNext()) {

            if (showAll) {
                entryString = entryString + "\n";
            }

            String mapKey = mapIterator.next().toString();
            boolean showKey = false;

            if (showAll) {
                showKey = true;
                entryString = entryString + strings[79] +
                        mapKey + strings[46];
            } else if (mapKey.equals(SN_KEY)) {
                showKey = true;
                entryString = entryString + mapKey + strings[14];
            }

            if (!showKey) {
                continue;
            }

            Object keyValue = entries.get(mapKey);
            String keyValueString = "";

            // World-wide names print as hex; other byte arrays are decoded with the charset named
            // in the table, falling back to the platform default when that charset fails. Any
            // other value must be a String, or the cast throws ClassCastException out of this
            // method.
            if (keyValue instanceof X509Certificate) {
                X509Certificate cert = (X509Certificate) keyValue;
                keyValueString = cert.toString();
            } else if (keyValue instanceof byte[] && mapKey.equals(WW_NAME_KEY)) {
                keyValueString = toHex((byte[]) keyValue);
            } else if (keyValue instanceof byte[]) {
                try {
                    keyValueString = new String((byte[]) keyValue, strings[68]);
                } catch (Exception e) {
                    keyValueString = new String((byte[]) keyValue);
                }
            } else {
                keyValueString = (String) keyValue;
            }

            entryString = entryString + keyValueString;

            if (showAll) {
                entryString = entryString + "\n";
            }
        }

        // isDeleted, isUpdated and getTimeStamp declare KLMException; a failure here drops the
        // remaining status lines instead of failing the whole string.
        try {
        if (showAll) {
            entryString = entryString + strings[18] + isDeleted() + "\n";
            entryString = entryString + strings[60] + isUpdated() + "\n";
            entryString = entryString + strings[75] + getTimeStamp() + "\n";
        }
        } catch (Exception e) {

        }

        if (showAll) {
            entryString = entryString + "\n";
            entryString = entryString + strings[63];
        }

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[41]);
        return entryString;
    }


    @Override
    public boolean isValidEntryType(String type) {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[59]);

        if (type != null) {
            if (debug.isOn(strings[47]))
                debug.exit(strings[47], logTag, strings[67]);

            return (type.equalsIgnoreCase(SN_KEY) ||
                    type.equalsIgnoreCase(strings[28]) ||
                    type.equalsIgnoreCase(strings[4]) ||
                    type.equalsIgnoreCase(strings[39]) ||
                    type.equalsIgnoreCase(strings[64]) ||
                    type.equalsIgnoreCase(strings[16]) ||
                    type.equalsIgnoreCase(strings[31]) ||
                    type.equalsIgnoreCase(strings[82]) ||
                    type.equalsIgnoreCase(strings[69]) ||
                    type.equalsIgnoreCase(strings[57]) ||
                    type.equalsIgnoreCase(strings[88]) ||
                    type.equalsIgnoreCase(strings[36]) ||
                    type.equalsIgnoreCase(strings[27]));
        }

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[67]);
        return false;
    }

    /**
     * Reads the fields in the fixed order exportData writes them, one element at a time from the
     * outer SEQUENCE. Each optional field is tested against the low five bits of the current
     * element's tag, and the next element is read only after a field is consumed, so a missing
     * field leaves the same element to be tested against the next number. Any error, including a
     * KLMException raised here, is printed and wrapped in a new KLMException.
     */
    private void loadFromDer(byte[] der) throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[42]);

        if (der == null) {
            throw new KLMException(strings[22]);
        }

        try {

            DerValue derMap = new DerValue(der);

            // The outer element must be a universal SEQUENCE; anything else is rejected before any
            // field is read.
            if (derMap.getTag() != DerValue.tag_Sequence) {
                throw new KLMException(strings[13]);
            }

            DerValue dv = derMap.getData().getDerValue();
            byte tagValue = dv.getTag();

            byte[] actualSN = null;
            // createTag yields context-specific constructed tags, e.g. 0xA0 for number 0, so
            // masking with 0x1f recovers the number. The serial number must come first, with
            // number 0, or loading fails.
            if ((tagValue & 0x1f) == 0) {
                actualSN = dv.getData().getOctetString();
            } else {
                throw new KLMException(strings[26]);
            }

            if (actualSN != null) {
                // Replaced only after the serial number is read, so a failure before this point
                // leaves any earlier map in place, while a later failure leaves a partly filled
                // one.
                entries = new HashMap(INITIAL_CAPACITY);
                setSN(actualSN);
            } else {
                throw new KLMException(strings[11]);
            }

            // Each read-ahead after a consumed field relies on exportData always writing numbers
            // 18 to 21, so another element always follows until 21.
            dv = derMap.getData().getDerValue();
            tagValue = dv.getTag();

            byte[] wwName = null;
            // An element tagged 0xA1 gives 0xA1 & 0x1f = 1, so it is the world-wide name; with
            // 0xA2 instead, wwName stays null and the same element is checked next as the alias.
            if ((tagValue & 0x1f) == 1) {
                wwName = dv.getData().getOctetString();
            } else {
                wwName = null;
            }

            if (wwName != null) {
                setWWName(wwName);

                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            String alias = null;
            if ((tagValue & 0x1f) == 2) {
                alias = dv.getData().getGeneralString();
            } else {
                alias = null;
            }

            if (alias != null) {
                setObject(ALIAS_KEY, alias);

                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            String owner = null;
            if ((tagValue & 0x1f) == 3) {
                owner = dv.getData().getGeneralString();
            } else {
                owner = null;
            }

            if (owner != null) {
                setObject(OWNER_KEY, owner);

                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            String label = null;
            if ((tagValue & 0x1f) == 4) {
                label = dv.getData().getGeneralString();
            } else {
                label = null;
            }

            if (label != null) {
                setObject(LABEL_KEY, label);

                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            String note = null;
            if ((tagValue & 0x1f) == 5) {
                note = dv.getData().getGeneralString();
            } else {
                note = null;
            }

            if (note != null) {
                setObject(NOTE_KEY, note);

                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            /* Decode the DER-encoded certificate, if present, and store it. */
            X509Certificate certificate = null;
            byte[] derEncodedCertificate = null;
            if ((tagValue & 0x1f) == 6) {
                if ((dv.getTag() & 0x1f) == 5) {
                    dv.getData().getNull();
                } else {
                    derEncodedCertificate = dv.getData().getOctetString();
                }
            }

            if (derEncodedCertificate != null) {
                // Parses the octet string with a CertificateFactory of the type named in the
                // table; a malformed certificate aborts the whole load through the catch below.
                certificate = (X509Certificate) CertificateFactory
                        .getInstance(strings[48])
                        .generateCertificate(
                                new ByteArrayInputStream(derEncodedCertificate));
                setObject(CERTIFICATE_KEY, certificate);

                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            byte[] data = null;
            if ((tagValue & 0x1f) == 7) {
                data = dv.getData().getOctetString();
            } else {
                data = null;
            }

            if (data != null) {
                setObject(BLOB_KEY, data);

                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            byte[] extraData = null;
            if ((tagValue & 0x1f) == 8) {
                extraData = dv.getData().getOctetString();
            } else {
                extraData = null;
            }

            if (extraData != null) {
                setObject(EXTRA_BLOB_KEY, extraData);

                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            String tag = null;
            if ((tagValue & 0x1f) == 9) {
                tag = dv.getData().getGeneralString();
            } else {
                tag = null;
            }

            if (tag != null) {
                setObject(TAG_KEY, tag);

                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            byte[] keyData = null;
            // Numbers 10 to 15 are never written by exportData, so key data at 16 directly follows
            // the tag field at 9, and the hash at 17 follows it.
            if ((tagValue & 0x1f) == 16) {
                keyData = dv.getData().getOctetString();
            } else {
                keyData = null;
            }

            if (keyData != null) {
                setObject(KEY_DATA_KEY, keyData);

                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            byte[] hashData = null;
            if ((tagValue & 0x1f) == 17) {
                hashData = dv.getData().getOctetString();
            } else {
                hashData = null;
            }

            if (hashData != null) {
                setObject(HASH_KEY, hashData);

                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            /* retrieve the UTCTime */
            if ((tagValue & 0x1f) == 18) {
                // Overwrites the times that the setters above stamped, restoring the saved time of
                // last change.
                timestamp = dv.getData().getUTCTime();
                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            /* retrieve the updated flag */
            if ((tagValue & 0x1f) == 19) {
                // The boolean sits one level down inside the context wrapper, hence the extra
                // getDerValue. It replaces the true that setSN and setObject forced during this
                // load.
                updated = dv.getData().getDerValue().getBoolean();
                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            /* retrieve the deleted flag */
            if ((tagValue & 0x1f) == 20) {
                // Same nesting as the updated flag; absent, deleted keeps its current value.
                deleted = dv.getData().getDerValue().getBoolean();
                dv = derMap.getData().getDerValue();
                tagValue = dv.getTag();
            }

            String secondaryName = null;
            // exportData always writes number 21, either as a GeneralString followed by a null
            // marker at 22, or as a bare null meaning no secondary name. The peek tells them
            // apart, and only the string case reads ahead, so the null case ends with nothing more
            // consumed.
            if ((tagValue & 0x1f) == 21) {
                DerInputStream inStream = dv.getData();

                int nextByte = inStream.peekByte();
                if (nextByte != DerValue.tag_Null) {
                    secondaryName = inStream.getGeneralString();
                    dv = derMap.getData().getDerValue();
                    tagValue = dv.getTag();
                } else {
                    inStream.getNull();
                }
            } else {
                secondaryName = null;
            }

            if (secondaryName != null) {
                setObject(SECONDARY_NAME_KEY, secondaryName);
            }

            // Consume the trailing null marker, if present
            if ((tagValue & 0x1f) == 22) {
                // Consumes the null marker written after a secondary name; nothing is read after
                // it.
                dv.getData().getNull();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new KLMException(e);
        }

        if (debug.isOn(strings[47]))
            debug.exit(strings[47], logTag, strings[0]);
        return;
    }


    @Override
    public byte[] exportData() throws KLMException {

        if (debug.isOn(strings[47]))
            debug.entry(strings[47], logTag, strings[45]);

        try {
            DerOutputStream entriesSequence = new DerOutputStream();
            DerOutputStream entrySequence = new DerOutputStream();
            // A fresh inner stream is used for each field so each element's content holds only
            // that value.
            DerOutputStream entrySequenceEntry = new DerOutputStream();

            // The serial number is mandatory; SN_KEY names the same table slot tested here.
            if (!entries.containsKey(strings[38])) {
                throw new KLMException(strings[90]);
            } else {
                entrySequenceEntry.putOctetString((byte[]) entries.get(SN_KEY));
                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0),
                        entrySequenceEntry);
            }

            if (entries.containsKey(WW_NAME_KEY)) {
                entrySequenceEntry = new DerOutputStream();
                byte[] wwName = (byte[]) entries.get(WW_NAME_KEY);
                entrySequenceEntry.putOctetString(wwName);
                entrySequence.write(
                        DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 1),
                        entrySequenceEntry);
            }

            if (entries.containsKey(ALIAS_KEY)) {
                entrySequenceEntry = new DerOutputStream();
                String alias = (String) entries.get(ALIAS_KEY);
                entrySequenceEntry.putGeneralString(alias);
                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 2),
                        entrySequenceEntry);
            }

            if (entries.containsKey(OWNER_KEY)) {
                entrySequenceEntry = new DerOutputStream();
                String owner = (String) entries.get(OWNER_KEY);
                entrySequenceEntry.putGeneralString(owner);
                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 3),
                        entrySequenceEntry);
            }

            if (entries.containsKey(LABEL_KEY)) {
                entrySequenceEntry = new DerOutputStream();
                String label = (String) entries.get(LABEL_KEY);
                entrySequenceEntry.putGeneralString(label);
                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 4),
                        entrySequenceEntry);
            }

            if (entries.containsKey(NOTE_KEY)) {
                entrySequenceEntry = new DerOutputStream();
                String note = (String) entries.get(NOTE_KEY);
                entrySequenceEntry.putGeneralString(note);
                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 5),
                        entrySequenceEntry);
            }

            if (entries.containsKey(CERTIFICATE_KEY)) {
                entrySequenceEntry = new DerOutputStream();
                X509Certificate cert = (X509Certificate) entries.get(CERTIFICATE_KEY);

                if (cert == null) {
                    entrySequenceEntry.putNull();
                } else {
                    // Stores the certificate's DER bytes, which loadFromDer parses back through a
                    // CertificateFactory.
                    entrySequenceEntry.putOctetString(cert.getEncoded());
                }

                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 6),
                        entrySequenceEntry);
            }

            if (entries.containsKey(BLOB_KEY)) {
                entrySequenceEntry = new DerOutputStream();
                entrySequenceEntry.putOctetString((byte[]) entries.get(BLOB_KEY));
                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 7),
                        entrySequenceEntry);
            }

            if (entries.containsKey(EXTRA_BLOB_KEY)) {
                entrySequenceEntry = new DerOutputStream();
                entrySequenceEntry.putOctetString((byte[]) entries.get(EXTRA_BLOB_KEY));
                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 8),
                        entrySequenceEntry);
            }

            if (entries.containsKey(TAG_KEY)) {
                entrySequenceEntry = new DerOutputStream();
                String tag = (String) entries.get(TAG_KEY);
                entrySequenceEntry.putGeneralString(tag);
                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 9),
                        entrySequenceEntry);
            }

            if (entries.containsKey(KEY_DATA_KEY)) {
                entrySequenceEntry = new DerOutputStream();
                byte[] keyData = (byte[]) entries.get(KEY_DATA_KEY);
                entrySequenceEntry.putOctetString(keyData);
                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 16),
                        entrySequenceEntry);
            }

            if (entries.containsKey(HASH_KEY)) {
                entrySequenceEntry = new DerOutputStream();
                byte[] hashData = (byte[]) entries.get(HASH_KEY);
                entrySequenceEntry.putOctetString(hashData);
                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 17),
                        entrySequenceEntry);
            }

            /* Add the UTCTime. */
            entrySequenceEntry = new DerOutputStream();
            // Read back at number 18 into timestamp.
            entrySequenceEntry.putUTCTime(timestamp);

            entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 18),
                    entrySequenceEntry);

            // Add the updated flag
            entrySequenceEntry = new DerOutputStream();
            // Always written, so a loaded record restores its flag instead of keeping the true
            // left by the setters.
            entrySequenceEntry.putBoolean(updated);

            entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 19),
                    entrySequenceEntry);

            // Add the deleted flag
            entrySequenceEntry = new DerOutputStream();
            entrySequenceEntry.putBoolean(deleted);
            entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 20),
                    entrySequenceEntry);

            // With a secondary name, 21 carries the string and 22 a null marker; without one, 21
            // carries only a null.
            if (entries.containsKey(SECONDARY_NAME_KEY)) {
                entrySequenceEntry = new DerOutputStream();
                entrySequenceEntry.putGeneralString((String) entries
                        .get(SECONDARY_NAME_KEY));
                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 21),
                        entrySequenceEntry);

                /* Follow the secondary name with a null marker. */
                entrySequenceEntry = new DerOutputStream();
                entrySequenceEntry.putNull();
                entrySequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 22),
                        entrySequenceEntry);

                // Wraps the accumulated elements as the outer SEQUENCE that loadFromDer checks for
                // first.
                entriesSequence.write((byte) (DerValue.tag_Sequence), entrySequence);
            } else {
                entrySequenceEntry = new DerOutputStream();
                entrySequenceEntry.putNull();
                entrySequence.write(
                        DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 21),
                        entrySequenceEntry);
                entriesSequence.write((byte) (DerValue.tag_Sequence), entrySequence);
            }

            if (debug.isOn(strings[47]))
                debug.exit(strings[47], logTag, strings[23]);
            return entriesSequence.toByteArray();

        } catch (Exception e) {
            throw new KLMException(e);
        }
    }

    /**
     * Emits two characters per byte, high nibble first, from the digit string in the table. For
     * byte 0xAB the mask gives 171, so indices 171 / 16 = 10 and 171 % 16 = 11. Masking with 255
     * keeps negative bytes in 0 to 255, so indices stay within 0 to 15. A null array gives null,
     * an empty one an empty string.
     */
    private static String toHex(byte[] value) {
        if (value == null)
            return null;

        final String hexDigits = strings[71];

        // Two hex digits per byte
        final StringBuffer hexValue = new StringBuffer();

        for (int outer = 0; outer < value.length; outer++) {
            int firstDigit = value[outer] & 255;
            char firstCharacter = hexDigits.charAt(firstDigit / 16);
            char secondCharacter = hexDigits.charAt(firstDigit % 16);
            hexValue.append(firstCharacter);
            hexValue.append(secondCharacter);
        }

        return hexValue.toString();
    }

    /**
     * Table shared by every instance: field names, log and error texts, the charset and
     * certificate type names and the digit string toHex uses are all read from here by index.
     */
    private static final String[] strings;

    static {
        // 91 slots, matching the indices 0 to 90 used across this class.
        String[] decoded = new String[91];
        int count = 0;
        // Two packed blobs of length-prefixed chunks, each XORed with its own key
        String packed = "";
        int packedLength = packed.length();
        // Walks packed chunk by chunk: the first chunk's length is set here ('\n', i.e. 10), and
        // each later length is the char just after the previous chunk, which pos steps over before
        // the next substring.
        int chunkLength = '\n';
        int pos = -1;
        int key = 89;
        boolean lastBlob = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int idx = 0;
            do {
                int mask;
                // Each char is XORed with key ^ mask, where mask cycles through seven values by
                // position; at index 0 with key 89 the factor is 89 ^ 5 = 92.
                switch (idx % 7) {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                idx++;
            } while (idx < chars.length);
            // Interned so the table holds the canonical String instances.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // When the first packed string runs out, the loop switches once to a second one with
            // its own first length (9) and key (16); when that one is exhausted too, it stops.
            if (lastBlob) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\t';
            pos = -1;
            key = 16;
            lastBlob = true;
        }
        // The key constants are assigned only after the table is complete, because they index into
        // it.
        strings = decoded;
        BLOB_KEY = strings[33];
        WW_NAME_KEY = strings[73];
        DATA_KEY = strings[65];

        HASH_KEY = strings[25];

        LABEL_KEY = strings[21];

        OWNER_KEY = strings[56];

        ALIAS_KEY = strings[51];
        SN_KEY = strings[38];
        TAG_KEY = strings[58];

        EXTRA_BLOB_KEY = strings[84];

        CERTIFICATE_KEY = strings[66];

        NOTE_KEY = strings[8];
        KEY_DATA_KEY = strings[9];
        SECONDARY_NAME_KEY = strings[81];
    }
}
