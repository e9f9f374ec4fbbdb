/*
 * Holds one tape-drive record parsed from a DER-encoded SEQUENCE and exposes its fields through
 * typed and generic accessors. init stores the debug logger and hands the bytes to importData,
 * which reads the elements in a fixed tag order and stores each present value in entryMap through
 * setSN, setWWName or setObject. Every setter stamps TimeStamp and sets updated, so callers must
 * run init before any getter or setter, because init sets both debug and entryMap. The key
 * constants and log strings are built once in the static block by decode.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

public class DriveTableEntry {

	/**
	 * Maps a TAPEDRIVE_* key to its value (byte[], String or X509Certificate); stays null until
	 * importData reaches the first element.
	 */
	public HashMap entryMap;
	/**
	 * Set to the current time by every successful setter, and overwritten by the record's own UTC
	 * time when tag 18 is present.
	 */
	public Date TimeStamp;
	public boolean updated;
	public boolean deleted;

	public static final String TAPEDRIVE_SN;
	public static final String TAPEDRIVE_WWN;
	public static final String TAPEDRIVE_CALIAS;
	public static final String TAPEDRIVE_ADDR;
	public static final String TAPEDRIVE_ALIAS1;
	public static final String TAPEDRIVE_ALIAS2;
	public static final String TAPEDRIVE_DRIVECERT;
	public static final String TAPEDRIVE_SYMALIAS;
	public static final String TAPEDRIVE_DEVICE_TYPE_NAME;
	public static final String TAPEDRIVE_DAK;
	public static final String TAPEDRIVE_DSK;
	public static final String TAPEDRIVE_HMAC;
	public static final String TAPEDRIVE_HMAC_SECRET;
	public static final String TAPEDRIVE_EXTRA_INFO;

	/**
	 * Only the initial capacity of entryMap; isValidEntryType accepts 14 keys, and the HashMap
	 * grows if more are stored.
	 */
	public static final int TAPEDRIVE_SIZE = 12;

	/**
	 * Instance initializers run after the static block, so lookupStrings is already filled when
	 * this is read.
	 */
	private String className = lookupStrings[14];
	private KMSDebug debug;

	private static final String[] lookupStrings;

	/**
	 * A null array is rejected here; importData has its own null check for direct callers.
	 */
	public void init(byte[] drivebytes) throws KLMException {
		debug = KMSDebug.getInstance();
		if (drivebytes == null) {
			throw new KLMException(lookupStrings[23]);
		} else {
			importData(drivebytes);
		}
	}

	/**
	 * Get the drive's world-wide name.
	 * 
	 * @return byte[] the world-wide name, or null if none is set
	 */

	public byte[] getWWName() throws KLMException {

		// Both branches emit the exit trace before returning, so entry and exit stay paired
		// whether or not a WWN was stored.
		if (debug.isOn(lookupStrings[2]))
			debug.entry(lookupStrings[2], className, lookupStrings[11]);
		if (entryMap.containsKey(TAPEDRIVE_WWN)) {
			if (debug.isOn(lookupStrings[2]))
				debug.exit(lookupStrings[2], className, lookupStrings[11]);
			return (byte[]) entryMap.get(TAPEDRIVE_WWN);
		} else {
			if (debug.isOn(lookupStrings[2]))
				debug.exit(lookupStrings[2], className, lookupStrings[11]);
			return null;
		}

	}

	/**
	 * Set the drive's world-wide name and mark the entry as updated.
	 * 
	 * @param wwName the world-wide name, must not be null
	 */

	public void setWWName(byte[] wwName) throws KLMException {

		if (debug.isOn(lookupStrings[2]))
			debug.entry(lookupStrings[2], className, lookupStrings[18]);
		// A null value is refused rather than stored, so a present key never maps to null.
		if (wwName != null) {
			entryMap.put(TAPEDRIVE_WWN, wwName);
			TimeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(lookupStrings[17]);
		}
		if (debug.isOn(lookupStrings[2]))
			debug.exit(lookupStrings[2], className, lookupStrings[18]);

	}

	/**
	 * Get the drive's serial number.
	 * 
	 * @return byte[] the serial number, or null if none is set
	 */

	public byte[] getSN() throws KLMException {

		if (debug.isOn(lookupStrings[2]))
			debug.entry(lookupStrings[2], className, lookupStrings[16]);
		if (entryMap.containsKey(TAPEDRIVE_SN)) {
			if (debug.isOn(lookupStrings[2]))
				debug.exit(lookupStrings[2], className, lookupStrings[16]);
			return (byte[]) entryMap.get(TAPEDRIVE_SN);
		} else {
			if (debug.isOn(lookupStrings[2]))
				debug.exit(lookupStrings[2], className, lookupStrings[16]);
			return null;
		}

	}

	/**
	 * Set the drive's serial number and mark the entry as updated.
	 * 
	 * @param sn the serial number, must not be null
	 */

	public void setSN(byte[] sn) throws KLMException {

		if (debug.isOn(lookupStrings[2]))
			debug.entry(lookupStrings[2], className, lookupStrings[12]);
		// As with setWWName, a null value throws and leaves the map, TimeStamp and updated
		// unchanged.
		if (sn != null) {
			entryMap.put(TAPEDRIVE_SN, sn);
			TimeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(lookupStrings[13]);
		}
		if (debug.isOn(lookupStrings[2]))
			debug.exit(lookupStrings[2], className, lookupStrings[12]);

	}

	/**
	 * 
	 * Parse a DER-encoded drive entry into this object
	 */

	private void importData(byte[] dataStream) throws KLMException {
		if (debug.isOn(lookupStrings[2]))
			debug.entry(lookupStrings[2], className, lookupStrings[10]);
		if (dataStream == null)
			throw new KLMException(lookupStrings[9]);
		else {
			try {
				// The outer value must be a SEQUENCE; its elements are then read one at a time
				// from the same getData() stream.
				DerValue seq = new DerValue(dataStream);
				if (seq.getTag() != DerValue.tag_Sequence) {
					throw new KLMException(lookupStrings[8]);
				}
				DerValue val = seq.getData().getDerValue();

				// The low five bits of a tag give its tag number, e.g. 0xA0 & 0x1F = 0; element 0
				// (serial number) is mandatory and anything else throws.
				if ((val.getTag() & 0x1F) == 0) {

					byte[] octetString = val.getData().getOctetString();
					if (octetString != null) {

						// The map must exist before setSN is called, since setSN writes into it;
						// this is the only place entryMap is created.
						entryMap = new HashMap(TAPEDRIVE_SIZE);
						setSN(octetString);
					} else
						throw new KLMException(lookupStrings[7]);
				} else
					throw new KLMException(lookupStrings[6]);
				// From here each element is optional: a block runs only if the current tag number
				// matches, then reads the next element, so unmatched tags fall through to later
				// checks. Example: tags 0, 2, 6 skip the 1, 3, 4 and 5 blocks.
				val = seq.getData().getDerValue();
				byte tag = val.getTag();
				// Only the WWN (1) and serial number (0) go through their typed setters; later
				// fields use setObject with their key constant.
				if ((tag & 0x1F) == 1) {
					byte[] octetString = val.getData().getOctetString();
					if (octetString != null) {
						setWWName(octetString);
					}
					val = seq.getData().getDerValue();
					tag = val.getTag();
				}
				if ((tag & 0x1F) == 2) {
					String lib_name = val.getData().getGeneralString();
					if (lib_name != null) {
						setObject(TAPEDRIVE_CALIAS, lib_name);
					}
					val = seq.getData().getDerValue();
					tag = val.getTag();
				}
				if ((tag & 0x1F) == 3) {
					String Addr = val.getData().getGeneralString();
					if (Addr != null) {
						setObject(TAPEDRIVE_ADDR, Addr);
					}
					val = seq.getData().getDerValue();
					tag = val.getTag();
				}
				if ((tag & 0x1F) == 4) {
					String Alias1 = val.getData().getGeneralString();
					if (Alias1 != null) {
						setObject(TAPEDRIVE_ALIAS1, Alias1);
					}
					val = seq.getData().getDerValue();
					tag = val.getTag();
				}
				if ((tag & 0x1F) == 5) {
					String Alias2 = val.getData().getGeneralString();
					if (Alias2 != null) {
						setObject(TAPEDRIVE_ALIAS2, Alias2);
					}
					val = seq.getData().getDerValue();
					tag = val.getTag();
				}
				// The octet string is parsed as an X.509 certificate with the factory type named
				// by lookupStrings[5], and the certificate object, not the raw bytes, is stored.
				if ((tag & 0x1F) == 6) {
					byte[] derEncodedCertBytes = null;
					// Cert
					short valTag = val.getTag();
					if ((valTag & 0x1F) == 5) {
						DerInputStream certValue = val.getData();
						certValue.getNull();
					} else
						derEncodedCertBytes = val.getData().getOctetString();
					if (derEncodedCertBytes != null) {
						X509Certificate cert = null;
						CertificateFactory cf = CertificateFactory
								.getInstance(lookupStrings[5]);
						InputStream certStream = new ByteArrayInputStream(
								derEncodedCertBytes);
						cert = (X509Certificate) cf
								.generateCertificate(certStream);
						setObject(TAPEDRIVE_DRIVECERT, cert);
					}
					val = seq.getData().getDerValue();
					tag = val.getTag();
				}
				if ((tag & 0x1F) == 7) {
					byte[] octetString = val.getData().getOctetString();
					if (octetString != null) {
						setObject(TAPEDRIVE_DAK, octetString);
					}
					val = seq.getData().getDerValue();
					tag = val.getTag();
				}
				if ((tag & 0x1F) == 8) {
					byte[] octetString = val.getData().getOctetString();
					if (octetString != null) {
						setObject(TAPEDRIVE_DSK, octetString);
					}
					val = seq.getData().getDerValue();
					tag = val.getTag();

				}
				if ((tag & 0x1F) == 9) {
					String OldHmacKeyModifier = val.getData()
							.getGeneralString();
					if (OldHmacKeyModifier != null) {
						setObject(TAPEDRIVE_HMAC, OldHmacKeyModifier);
					}
					val = seq.getData().getDerValue();
					tag = val.getTag();
				}

				// Tag numbers jump from 9 to 16; numbers 10 to 15 match no block and are not
				// consumed here.
				if ((tag & 0x1F) == 16) {
					byte[] octetString = val.getData().getOctetString();
					if (octetString != null) {
						setObject(TAPEDRIVE_HMAC_SECRET, octetString);
					}
					val = seq.getData().getDerValue();
					tag = val.getTag();
				}
				if ((tag & 0x1F) == 17) {
					byte[] octetString = val.getData().getOctetString();
					if (octetString != null) {
						setObject(TAPEDRIVE_EXTRA_INFO, octetString);
					}
					val = seq.getData().getDerValue();
					tag = val.getTag();
				}

				// Each earlier setter stamped the current time and set updated, so these three
				// blocks replace those values with the stored ones when the tags are present.
				if ((tag & 0x1F) == 18) {
					TimeStamp = val.getData().getUTCTime();
					val = seq.getData().getDerValue();
					tag = val.getTag();

				}
				if ((tag & 0x1F) == 19) {
					updated = val.getData().getDerValue().getBoolean();
					val = seq.getData().getDerValue();
					tag = val.getTag();
				}
				if ((tag & 0x1F) == 20) {
					deleted = val.getData().getDerValue().getBoolean();
					val = seq.getData().getDerValue();
					tag = val.getTag();
				}

				// A NULL marks a missing device type; a general string is stored under
				// TAPEDRIVE_SYMALIAS, and only in that case is the next element read.
				if ((tag & 0x1F) == 21) {
					String DevType = null;
					DerInputStream vals = val.getData();
					if (vals.peekByte() == DerValue.tag_Null) {
						vals.getNull();
					} else {
						DevType = vals.getGeneralString();
						val = seq.getData().getDerValue();
						tag = val.getTag();
					}
					if (DevType != null) {
						setObject(TAPEDRIVE_SYMALIAS, DevType);
					}
				}
				if ((tag & 0x1F) == 22) {
					DerInputStream vals = val.getData();
					vals.getNull();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				throw new KLMException(e);
			}
		}
		if (debug.isOn(lookupStrings[2]))
			debug.exit(lookupStrings[2], className, lookupStrings[10]);
	}

	public Object getObject(String type) throws KLMException {
		debug.entry(lookupStrings[2], className, lookupStrings[22] + type);
		// A null type returns null before validation, while an unknown non-null type throws.
		if (type == null)
			return null;
		if (isValidEntryType(type)) {
			// Validation ignores case but the map lookup does not, so a key that differs only in
			// case passes validation and still returns null.
			if (entryMap.containsKey(type)) {
				debug.exit(lookupStrings[2], className, lookupStrings[21]);
				return entryMap.get(type);
			} else {
				debug.exit(lookupStrings[2], className, lookupStrings[20]);
				return null;
			}
		} else {
			throw new KLMException(lookupStrings[19]);
		}
	}

	public void setObject(String type, Object obj) throws KLMException {
		if (debug.isOn(lookupStrings[2]))
			debug.entry(lookupStrings[2], className, lookupStrings[4]);
		if (type == null)
			throw new KLMException(lookupStrings[3]);
		// A null type throws first; then an unknown type and a null value each throw with their
		// own message, and nothing is stored.
		if (isValidEntryType(type)) {
			if (obj != null) {
				entryMap.put(type, obj);
				TimeStamp = new Date();
				updated = true;
			} else {
				throw new KLMException(lookupStrings[1]);
			}
		} else {
			throw new KLMException(lookupStrings[0]);
		}
		if (debug.isOn(lookupStrings[2]))
			debug.exit(lookupStrings[2], className, lookupStrings[4]);

	}

	public boolean isValidEntryType(String type) {
		if (debug.isOn(lookupStrings[2]))
			debug.entry(lookupStrings[2], className, lookupStrings[15]);
		if (type != null) {
			if (debug.isOn(lookupStrings[2]))
				debug.exit(lookupStrings[2], className, lookupStrings[15]);
			// Matching ignores case against all 14 TAPEDRIVE_* constants;
			// TAPEDRIVE_DEVICE_TYPE_NAME is accepted here although importData never stores it.
			return (type.equalsIgnoreCase(TAPEDRIVE_SN)
					|| type.equalsIgnoreCase(TAPEDRIVE_WWN)
					|| type.equalsIgnoreCase(TAPEDRIVE_CALIAS)
					|| type.equalsIgnoreCase(TAPEDRIVE_ADDR)
					|| type.equalsIgnoreCase(TAPEDRIVE_ALIAS1)
					|| type.equalsIgnoreCase(TAPEDRIVE_ALIAS2)
					|| type.equalsIgnoreCase(TAPEDRIVE_SYMALIAS)
					|| type.equalsIgnoreCase(TAPEDRIVE_DRIVECERT)
					|| type.equalsIgnoreCase(TAPEDRIVE_DAK)
					|| type.equalsIgnoreCase(TAPEDRIVE_DSK)
					|| type.equalsIgnoreCase(TAPEDRIVE_HMAC)
					|| type.equalsIgnoreCase(TAPEDRIVE_HMAC_SECRET)
					|| type.equalsIgnoreCase(TAPEDRIVE_EXTRA_INFO) || type
					.equalsIgnoreCase(TAPEDRIVE_DEVICE_TYPE_NAME));
		} else {
			if (debug.isOn(lookupStrings[2]))
				debug.exit(lookupStrings[2], className, lookupStrings[15]);
			return false;
		}
	}

	/**
	 * XOR-decodes an encoded string with a repeating five-value key.
	 */
	private static String decode(String encoded) {
		// XOR with the same key undoes itself, so applying this twice gives back the input.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five characters by index; e.g. index 7 gives 7 % 5 = 2, so
			// that character is XORed with 63.
			switch (i % 5) {
			case 0:
				key = 13;
				break;
			case 1:
				key = 110;
				break;
			case 2:
				key = 63;
				break;
			case 3:
				key = 79;
				break;
			default:
				key = 23;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}

	static {
		// The key constants are assigned before lookupStrings; both must be set before any
		// instance is created, since instances read lookupStrings when constructed.
		TAPEDRIVE_WWN = decode("");
		TAPEDRIVE_SN = decode("");
		TAPEDRIVE_CALIAS = decode("");
		TAPEDRIVE_DRIVECERT = decode("");
		TAPEDRIVE_DAK = decode("");
		TAPEDRIVE_HMAC = decode("");
		TAPEDRIVE_HMAC_SECRET = decode("");
		TAPEDRIVE_EXTRA_INFO = decode("");
		TAPEDRIVE_DEVICE_TYPE_NAME = decode("");
		TAPEDRIVE_ADDR = decode("");
		TAPEDRIVE_ALIAS1 = decode("");
		TAPEDRIVE_ALIAS2 = decode("");
		TAPEDRIVE_SYMALIAS = decode("");
		TAPEDRIVE_DSK = decode("");

		// Indices 0 to 23 are the messages and trace labels used above; the array is published to
		// lookupStrings only after every slot is filled.
		String tmpStrings[] = new String[24];
		tmpStrings[0] = decode("");
		tmpStrings[1] = decode("");
		tmpStrings[2] = decode("");
		tmpStrings[3] = decode("");
		tmpStrings[4] = decode("");
		tmpStrings[5] = decode("");
		tmpStrings[6] = decode("");
		tmpStrings[7] = decode("");
		tmpStrings[8] = decode("");
		tmpStrings[9] = decode("");
		tmpStrings[10] = decode("");
		tmpStrings[11] = decode("");
		tmpStrings[12] = decode("");
		tmpStrings[13] = decode("");
		tmpStrings[14] = decode("");
		tmpStrings[15] = decode("");
		tmpStrings[16] = decode("");
		tmpStrings[17] = decode("");
		tmpStrings[18] = decode("");
		tmpStrings[19] = decode("");
		tmpStrings[20] = decode("");
		tmpStrings[21] = decode("");
		tmpStrings[22] = decode("");
		tmpStrings[23] = decode("");
		lookupStrings = tmpStrings;
	}
}
