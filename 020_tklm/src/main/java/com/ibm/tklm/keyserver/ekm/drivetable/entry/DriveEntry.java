/*
 * Holds one drive table record as a map of attribute values keyed by entry-type strings, plus a
 * change time and updated/deleted flags, and converts it to and from a DER SEQUENCE. An entry is
 * set up by one of the two init methods: one takes a required serial number, an optional wwName
 * and a map of extra entries, the other parses bytes produced by exportData. Each mutator stamps
 * timeStamp with the current time and sets updated, and setObject, removeObject and loadEntries
 * accept only keys that isValidEntryType recognizes. exportData and parseDer share a fixed
 * ascending order of context tag numbers, so a field added to one must be added to the other at
 * the same position.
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

/**
 * An instance is not usable until an init method has run, because init sets debug and builds the
 * attributes map that every other method reads; calling getSN on a freshly constructed entry ends
 * in a NullPointerException from the debug check.
 */
public class DriveEntry extends DriveTableEntry2 {

	/**
	 * Passed as the class name to every debug entry and exit trace.
	 */
	private String className = strings[72];
	private KMSDebug debug;
	/**
	 * Values are byte arrays, Strings or an X509Certificate depending on the key, matching the
	 * casts in exportData and toEntryString; the map is created only by init and parseDer, so a
	 * second init replaces all earlier attributes.
	 */
	public HashMap attributes;
	/**
	 * Set at construction so exportData always has a time to write; each mutator resets it to now,
	 * and parseDer overwrites it with the stored time.
	 */
	public Date timeStamp;
	/**
	 * Set by every mutator; the field-based init clears it afterwards, while parseDer restores the
	 * serialized value.
	 */
	public boolean updated;
	/**
	 * Set only by setDeleted or restored by parseDer; no method here clears it.
	 */
	public boolean deleted;
	/**
	 * Public names of attribute keys, assigned from the string table in the static initializer so
	 * callers pass exactly the strings that the accessors and the serializer look up.
	 */
	public static final String serialNumberKey;
	public static final String wwNameKey;
	public static final String idKey;
	public static final String aliasKey;
	public static final String nameKey;
	public static final String descriptionKey;
	public static final String certificateKey;
	public static final String tagKey;
	public static final String extraKey;
	public static final String keyDataKey;
	public static final String secondaryKeyDataKey;
	public static final String pathKey;
	public static final String hashKey;
	public static final String digestKey;
	public static final int initialCapacity = 12;

	public DriveEntry() {
		timeStamp = new Date();
	}

	@Override
	public void init(byte[] wwName, byte[] serialNumber, Map entries) throws KLMException {
		debug = KMSDebug.getInstance();

		// The map is created only once a serial number is known, so a null serial throws before
		// any existing attributes are replaced.
		if (serialNumber != null) {
			attributes = new HashMap(initialCapacity);
			setSN(serialNumber);
		} else {
			throw new KLMException(strings[54]);
		}

		if (wwName != null)
			setWWName(wwName);

		if (entries != null)
			loadEntries(entries);

		// Cleared last because setSN, setWWName and loadEntries each set updated; a freshly
		// initialized entry reports no pending change, though timeStamp keeps the time of the last
		// setter call.
		updated = false;
	}

	@Override
	public void init(byte[] data) throws KLMException {
		debug = KMSDebug.getInstance();

		if (data == null)
			throw new KLMException(strings[66]);

		// parseDer builds the attributes map itself after decoding the serial number.
		parseDer(data);
	}

	public void loadEntries(Map entries) throws KLMException {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[62]);
		}

		if (entries == null)
			throw new KLMException(strings[64]);

		// Keys not accepted by isValidEntryType are skipped without error; accepted keys overwrite
		// existing values, so timeStamp and updated change only when at least one key is stored,
		// and an empty map leaves the entry untouched.
		Iterator iter = entries.keySet().iterator();
		String entryType = null;
		while (iter.hasNext()) {
			try {
				entryType = (String) iter.next();
			} catch (Exception e) {
			}
			if (!isValidEntryType(entryType))
				continue;

			Object entry = entries.get(entryType);

			// The value is stored as given, including null, whereas setObject rejects null values.
			attributes.put(entryType, entry);

			timeStamp = new Date();
			updated = true;
		}

		if (debug.isOn(strings[0])) {
			debug.exit(strings[0], className, strings[11]);
		}
	}

	@Override
	public byte[] getWWName() throws KLMException {
		if (debug.isOn(strings[6]))
			debug.entry(strings[0], className, strings[28]);

		// A missing wwName is reported as null rather than as an exception.
		if (!attributes.containsKey(strings[79])) {
			if (debug.isOn(strings[0]))
				debug.exit(strings[0], className, strings[56]);
			return null;
		}

		if (debug.isOn(strings[0]))
			debug.exit(strings[0], className, strings[56]);
		return (byte[]) attributes.get(strings[26]);
	}

	@Override
	public void setWWName(byte[] wwName) throws KLMException {
		if (debug.isOn(strings[0]))
			debug.entry(strings[0], className, strings[23]);

		// A non-null value replaces any stored wwName and marks the entry changed; null is
		// rejected.
		if (wwName != null) {
			attributes.put(strings[26], wwName);
			timeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(strings[70]);
		}

		if (debug.isOn(strings[0]))
			debug.exit(strings[0], className, strings[41]);
	}

	@Override
	public byte[] getSN() throws KLMException {
		if (debug.isOn(strings[0]))
			debug.entry(strings[0], className, strings[84]);

		if (!attributes.containsKey(strings[50])) {
			if (debug.isOn(strings[0]))
				debug.exit(strings[0], className, strings[29]);
			return null;
		}

		if (debug.isOn(strings[0]))
			debug.exit(strings[0], className, strings[29]);
		return (byte[]) attributes.get(strings[50]);
	}

	@Override
	public void setSN(byte[] serialNumber) throws KLMException {
		if (debug.isOn(strings[0]))
			debug.entry(strings[0], className, strings[8]);

		// Like setWWName, a null argument throws and leaves the map unchanged.
		if (serialNumber != null) {
			attributes.put(strings[14], serialNumber);
			timeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(strings[2]);
		}

		if (debug.isOn(strings[0]))
			debug.exit(strings[0], className, strings[48]);
	}

	@Override
	public boolean isUpdated() throws KLMException {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[52]);
		}

		if (debug.isOn(strings[0])) {
			debug.exit(strings[0], className, strings[81]);
		}

		return updated;
	}

	@Override
	public boolean isDeleted() throws KLMException {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[30]);
		}

		if (debug.isOn(strings[0])) {
			debug.exit(strings[0], className, strings[13]);
		}

		return deleted;
	}

	@Override
	public void setDeleted() throws KLMException {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[67]);
		}

		if (debug.isOn(strings[0])) {
			debug.exit(strings[0], className, strings[65]);
		}

		deleted = true;
	}

	@Override
	public void setUpdated() throws KLMException {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[32]);
		}

		if (debug.isOn(strings[0])) {
			debug.exit(strings[0], className, strings[51]);
		}

		timeStamp = new Date();
		updated = true;
	}

	@Override
	public boolean equalsEntry(String entryType, Object object) throws KLMException {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[55]);
		}

		// With only entryType null, isValidEntryType returns false and so does this method.
		if (entryType == null && object == null)
			return false;

		if (isValidEntryType(entryType) && attributes.containsKey(entryType)) {
			if (debug.isOn(strings[0])) {
				debug.exit(strings[0], className, strings[24]);
			}

			// The object is searched among all stored values using equals, which for byte arrays
			// is identity, so a separate array holding the same bytes as a stored one gives false.
			return attributes.containsValue(object);
		} else {
			if (debug.isOn(strings[0])) {
				debug.exit(strings[0], className, strings[24]);
			}

			return false;
		}
	}

	@Override
	public Object getObject(String entryType) throws KLMException {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[46]);
		}

		// Three outcomes: null type returns null, an accepted but absent type returns null, and an
		// unaccepted type throws.
		if (entryType == null) {
			if (debug.isOn(strings[0])) {
				debug.exit(strings[0], className, strings[87]);
			}

			return null;
		}

		if (isValidEntryType(entryType)) {
			if (attributes.containsKey(entryType)) {
				if (debug.isOn(strings[0])) {
					debug.exit(strings[0], className, strings[87]);
				}

				return attributes.get(entryType);
			} else {
				if (debug.isOn(strings[0])) {
					debug.exit(strings[0], className, strings[87]);
				}

				return null;
			}
		}

		throw new KLMException(strings[78]);
	}

	@Override
	public void setObject(String entryType, Object object) throws KLMException {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[85]);
		}

		if (entryType == null)
			throw new KLMException(strings[17]);

		// Checks run in order null type, unaccepted type, null value; each failure throws before
		// the map or flags change.
		if (isValidEntryType(entryType)) {
			if (object != null) {
				attributes.put(entryType, object);

				timeStamp = new Date();
				updated = true;
			} else {
				throw new KLMException(strings[22]);
			}
		} else {
			throw new KLMException(strings[1]);
		}

		if (debug.isOn(strings[0])) {
			debug.exit(strings[0], className, strings[59]);
		}
	}

	@Override
	public void removeObject(String entryType) throws KLMException {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[59]);
		}

		if (entryType == null)
			throw new KLMException(strings[40]);

		// Removing an absent key is not an error and still marks the entry changed.
		if (isValidEntryType(entryType)) {
			attributes.remove(entryType);

			timeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(strings[44]);
		}
		if (debug.isOn(strings[0])) {
			debug.exit(strings[0], className, strings[59]);
		}
	}

	@Override
	public Date getTimeStamp() throws KLMException {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[53]);
		}

		if (debug.isOn(strings[0])) {
			debug.exit(strings[0], className, strings[89]);
		}

		// The field itself is returned, so a caller changing this Date changes the entry's time.
		return timeStamp;
	}

	@Override
	public String toEntryString() {
		return toEntryString(false);
	}

	@Override
	public String toEntryString(boolean verbose) {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[4]);
		}

		String value = "";

		// Verbose output is framed by a header here and a footer at the end and also lists the
		// flags and time.
		if (verbose)
			value = strings[82];

		// HashMap iteration order is not defined, so the order of attributes in the text can
		// differ between runs.
		Iterator iter = attributes.keySet().iterator();
		while (iter.hasNext()) {
			if (verbose)
				value = value + "\n";

			boolean hasEntry = false;
			String current = iter.next().toString();

			// In non-verbose mode only the serialNumberKey attribute is printed, followed by a
			// separator; every other key is skipped.
			if (!verbose && current.equals(strings[50])) {
				value = value + current + strings[61];
				hasEntry = true;
			} else if (verbose) {
				hasEntry = true;
				value = value + strings[19] + current + strings[27];
			}

			if (hasEntry) {
				String temp;
				Object entry = attributes.get(current);
				// Certificates print through toString and byte arrays are decoded below; any other
				// value is cast to String, so a value of another type makes this method throw
				// ClassCastException.
				if (entry instanceof X509Certificate)
					temp = ((X509Certificate) entry).toString();
				else if (entry instanceof byte[]) {
					// The wwNameKey bytes are shown as hex via toHex, two characters per byte.
					if (current.equals(strings[26])) {
						temp = toHex((byte[]) entry);
					} else {
						// Other byte arrays are decoded with the charset named by the table entry;
						// if that fails, the platform default charset is used.
						try {
							temp = new String((byte[]) entry, strings[21]);
						} catch (Exception e) {
							temp = new String((byte[]) entry);
						}
					}
				} else
					temp = (String) entry;

				value = value + temp;

				if (verbose)
					value = value + "\n";
			}
		}

		// A failure while reading the flags is swallowed and leaves those lines out of the result.
		try {
			if (verbose) {
				value = value + strings[38] + isDeleted() + "\n";
				value = value + strings[74] + isUpdated() + "\n";
				value = value + strings[45] + getTimeStamp() + "\n";
			}
		} catch (Exception e) {
		}

		if (verbose) {
			value = value + "\n";
			value = value + strings[75];
		}

		if (debug.isOn(strings[0])) {
			debug.exit(strings[0], className, strings[80]);
		}

		return value;
	}

	@Override
	public boolean isValidEntryType(String entryType) {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[71]);
		}

		if (entryType != null) {
			if (debug.isOn(strings[0])) {
				debug.exit(strings[0], className, strings[33]);
			}

			// Exactly 13 keys are accepted, compared ignoring case; the map itself is
			// case-sensitive, so a key accepted with different letter case is stored apart from
			// the constant key and is not found by exportData.
			return entryType.equalsIgnoreCase(strings[50]) || entryType.equalsIgnoreCase(strings[26])
					|| entryType.equalsIgnoreCase(strings[57]) || entryType.equalsIgnoreCase(strings[18])
					|| entryType.equalsIgnoreCase(strings[9]) || entryType.equalsIgnoreCase(strings[15])
					|| entryType.equalsIgnoreCase(strings[25]) || entryType.equalsIgnoreCase(strings[36])
					|| entryType.equalsIgnoreCase(strings[63]) || entryType.equalsIgnoreCase(strings[37])
					|| entryType.equalsIgnoreCase(strings[88]) || entryType.equalsIgnoreCase(strings[58])
					|| entryType.equalsIgnoreCase(strings[90]);
		} else {
			if (debug.isOn(strings[0])) {
				debug.exit(strings[0], className, strings[33]);
				return false;
			}

			return false;
		}
	}

    private void parseDer(byte data[]) throws KLMException
    {
        if(debug.isOn(strings[0]))
            debug.entry(strings[0], className, strings[47]);
        if(data == null)
            throw new KLMException(strings[35]);
        try
        {
            // The outer value must be a SEQUENCE, tag 48 (0x30), as written by exportData.
            DerValue der = new DerValue(data);
            if(der.getTag() != 48)
                throw new KLMException(strings[3]);
            // Each der.getData().getDerValue() call reads the next element of the sequence, so
            // every branch below consumes its element and fetches the one after it.
            DerValue tagValue = der.getData().getDerValue();
            // Only the low five bits, the tag number, are compared, so the class and constructed
            // bits are ignored: the 0xA0 written for field [0] matches 0. The first element must
            // be [0], the serial number.
            if((tagValue.getTag() & 0x1f) == 0)
            {
                byte serialNumber[] = tagValue.getData().getOctetString();
                if(serialNumber != null)
                {
                    attributes = new HashMap(initialCapacity);
                    setSN(serialNumber);
                } else
                {
                    throw new KLMException(strings[77]);
                }
                // Later fields are optional but must come in ascending tag number; an element out
                // of order fails every later check, so it and everything after it are ignored.
                tagValue = der.getData().getDerValue();
                byte tag = tagValue.getTag();
                if((tag & 0x1f) == 1)
                {
                    byte wwName[] = tagValue.getData().getOctetString();
                    if(wwName != null)
                        setWWName(wwName);
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 2)
                {
                    String record_id = tagValue.getData().getGeneralString();
                    if(record_id != null)
                        setObject(strings[86], record_id);
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 3)
                {
                    String alias = tagValue.getData().getGeneralString();
                    if(alias != null)
                        setObject(strings[16], alias);
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 4)
                {
                    String name = tagValue.getData().getGeneralString();
                    if(name != null)
                        setObject(strings[68], name);
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 5)
                {
                    String description = tagValue.getData().getGeneralString();
                    if(description != null)
                        setObject(strings[7], description);
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 6)
                {
                    byte encodedCert[] = null;
                    if((tagValue.getTag() & 0x1f) == 5)
                        tagValue.getData().getNull();
                    else
                        encodedCert = tagValue.getData().getOctetString();
                    if(encodedCert != null)
                    {
                        CertificateFactory cf = null;
                        X509Certificate cert = null;
                        // The stored bytes are rebuilt into a certificate through a
                        // CertificateFactory of the type named in the table; malformed bytes throw
                        // and fail the whole parse.
                        cf = CertificateFactory.getInstance(strings[10]);
                        cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(encodedCert));
                        setObject(strings[60], cert);
                    }
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 7)
                {
                    byte keyData[] = tagValue.getData().getOctetString();
                    if(keyData != null)
                        setObject(strings[12], keyData);
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 8)
                {
                    byte secondaryKeyData[] = tagValue.getData().getOctetString();
                    if(secondaryKeyData != null)
                        setObject(strings[49], secondaryKeyData);
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 9)
                {
                    String path = tagValue.getData().getGeneralString();
                    if(path != null)
                        setObject(strings[39], path);
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 16)
                {
                    byte hash[] = tagValue.getData().getOctetString();
                    if(hash != null)
                        setObject(strings[69], hash);
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 17)
                {
                    byte digest[] = tagValue.getData().getOctetString();
                    if(digest != null)
                        setObject(strings[42], digest);
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 18)
                {
                    // The stored time and flags come after the attribute fields, so they override
                    // the current time and the updated flag that setSN and setObject set above.
                    timeStamp = tagValue.getData().getUTCTime();
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 19)
                {
                    // After [20] the code always reads one more element, so input must contain one
                    // beyond it; exportData always writes [21], so its output meets this.
                    updated = tagValue.getData().getDerValue().getBoolean();
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                if((tag & 0x1f) == 20)
                {
                    deleted = tagValue.getData().getDerValue().getBoolean();
                    tagValue = der.getData().getDerValue();
                    tag = tagValue.getTag();
                }
                // Field [21] holds either NULL (tag 5, no label) or a label string; only the
                // string case advances, because exportData writes the [22] NULL marker only after
                // a label.
                if((tag & 0x1f) == 21)
                {
                    String label = null;
                    DerInputStream tempData = tagValue.getData();
                    if(tempData.peekByte() == 5)
                    {
                        tempData.getNull();
                    } else
                    {
                        label = tempData.getGeneralString();
                        tagValue = der.getData().getDerValue();
                        tag = tagValue.getTag();
                    }
                    if(label != null)
                        setObject(strings[20], label);
                }
                if((tag & 0x1f) == 22)
                    tagValue.getData().getNull();
            } else
            {
                throw new KLMException(strings[31]);
            }
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
            throw new KLMException(ex);
        }
        if(debug.isOn(strings[0]))
            debug.exit(strings[0], className, strings[34]);
    }

	@Override
	public byte[] exportData() throws KLMException {
		if (debug.isOn(strings[0])) {
			debug.entry(strings[0], className, strings[5]);
		}

		try {
			// der holds the outer SEQUENCE, bufDer gathers the tagged fields in order, and buf is
			// rebuilt for each inner value.
			DerOutputStream der = new DerOutputStream();
			DerOutputStream bufDer = new DerOutputStream();
			DerOutputStream buf = new DerOutputStream();

			// The serial number is the only required attribute; without it no bytes are produced.
			if (attributes.containsKey(strings[50]))
				buf.putOctetString((byte[]) attributes.get(strings[50]));
			else
				throw new KLMException(strings[76]);

			// Tag class -128 (0x80, context-specific) with the constructed flag gives 0xA0 for
			// field [0]; field [7] becomes 0xA7, followed by its length and the wrapped inner
			// value.
			bufDer.write(DerValue.createTag((byte) -128, true, (byte) 0), buf);

			if (attributes.containsKey(strings[26])) {
				buf = new DerOutputStream();
				buf.putOctetString((byte[]) attributes.get(strings[26]));

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 1), buf);
			}

			// Values are cast according to their key, so a value of the wrong type stored through
			// setObject raises ClassCastException, rethrown below as KLMException.
			if (attributes.containsKey(strings[86])) {
				buf = new DerOutputStream();
				buf.putGeneralString((String) attributes.get(strings[86]));

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 2), buf);
			}

			if (attributes.containsKey(strings[16])) {
				buf = new DerOutputStream();
				buf.putGeneralString((String) attributes.get(strings[16]));

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 3), buf);
			}

			if (attributes.containsKey(strings[68])) {
				buf = new DerOutputStream();
				buf.putGeneralString((String) attributes.get(strings[68]));

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 4), buf);
			}

			if (attributes.containsKey(strings[7])) {
				buf = new DerOutputStream();
				buf.putGeneralString((String) attributes.get(strings[7]));

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 5), buf);
			}

			if (attributes.containsKey(strings[60])) {
				buf = new DerOutputStream();

				X509Certificate cert = null;
				cert = (X509Certificate) attributes.get(strings[60]);

				// A null certificate can reach this point through loadEntries, which stores values
				// unchecked; NULL is then written in place of the encoding.
				if (cert == null)
					buf.putNull();
				else
					buf.putOctetString(cert.getEncoded());

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 6), buf);
			}

			if (attributes.containsKey(strings[12])) {
				buf = new DerOutputStream();
				buf.putOctetString((byte[]) attributes.get(strings[12]));

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 7), buf);
			}

			if (attributes.containsKey(strings[49])) {
				buf = new DerOutputStream();
				buf.putOctetString((byte[]) attributes.get(strings[49]));

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 8), buf);
			}

			if (attributes.containsKey(strings[39])) {
				buf = new DerOutputStream();
				buf.putGeneralString((String) attributes.get(strings[39]));

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 9), buf);
			}

			if (attributes.containsKey(strings[69])) {
				buf = new DerOutputStream();
				buf.putOctetString((byte[]) attributes.get(strings[69]));

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 16), buf);
			}

			if (attributes.containsKey(strings[42])) {
				buf = new DerOutputStream();
				buf.putOctetString((byte[]) attributes.get(strings[42]));

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 17), buf);
			}

			// Time, updated and deleted are written for every entry, unlike the attributes above,
			// and parseDer relies on their presence.
			buf = new DerOutputStream();
			buf.putUTCTime(timeStamp);

			bufDer.write(DerValue.createTag((byte) -128, true, (byte) 18), buf);

			buf = new DerOutputStream();
			buf.putBoolean(updated);

			bufDer.write(DerValue.createTag((byte) -128, true, (byte) 19), buf);

			buf = new DerOutputStream();
			buf.putBoolean(deleted);

			bufDer.write(DerValue.createTag((byte) -128, true, (byte) 20), buf);

			// With a label the fields are [21] string then a [22] NULL marker; without one, [21]
			// holds NULL. parseDer tells the two cases apart by this.
			if (attributes.containsKey(strings[20])) {
				buf = new DerOutputStream();
				buf.putGeneralString((String) attributes.get(strings[20]));

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 21), buf);

				buf = new DerOutputStream();
				buf.putNull();

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 22), buf);

				// 48 is the SEQUENCE tag that parseDer checks first.
				der.write((byte) 48, bufDer);
			} else {
				buf = new DerOutputStream();
				buf.putNull();

				bufDer.write(DerValue.createTag((byte) -128, true, (byte) 21), buf);

				der.write((byte) 48, bufDer);
			}

			if (debug.isOn(strings[0])) {
				debug.exit(strings[0], className, strings[83]);
			}

			return der.toByteArray();
		} catch (Exception e) {
			throw new KLMException(e);
		}
	}

	/**
	 * Null input returns null and an empty array returns an empty string.
	 */
	private static String toHex(byte[] data) {
		if (data == null)
			return null;

		String digits = strings[73];
		StringBuffer hexBuffer = new StringBuffer();
		int loBits, hiBits, value;

		for (int i = 0; i < data.length; i++) {
			// Masking turns a signed byte into 0..255: byte -91 becomes 165, giving hiBits 10 and
			// loBits 5, so characters 10 and 5 of the digit table are appended; the table must
			// hold at least 16 characters.
			value = data[i] & 0xFF;
			hiBits = value / 16;
			loBits = value % 16;

			hexBuffer.append(digits.charAt(hiBits));
			hexBuffer.append(digits.charAt(loBits));

		}
		return hexBuffer.toString();
	}

	private static final String strings[];
	static
	{
		// Decodes the string table from two encoded literals made of length-prefixed chunks.
		String decoded[] = new String[91];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 10;
		int position = -1;
		int mask = 48;
		boolean secondPart = false;
		while (true)
		{
			position++;
			char chars[] = encoded.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do
			{
				int key;
				switch (charIndex % 7)
				{
				case 0:
					key = 41;
					break;
				case 1:
					key = 24;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 39;
					break;
				case 4:
					key = 97;
					break;
				case 5:
					key = 95;
					break;
				default:
					key = 121;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (mask ^ key));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 12;
			position = -1;
			mask = 2;
		}

		// The public key constants are aliases of table entries, so they equal the strings used
		// inside the accessors, isValidEntryType and exportData.
		strings = decoded;
		descriptionKey = strings[7];
		idKey = strings[86];
		digestKey = strings[42];
		serialNumberKey = strings[50];
		tagKey = strings[20];
		secondaryKeyDataKey = strings[49];
		certificateKey = strings[60];
		pathKey = strings[39];
		extraKey = strings[43];
		wwNameKey = strings[26];
		nameKey = strings[68];
		keyDataKey = strings[12];
		aliasKey = strings[16];
		hashKey = strings[69];
	}
}
