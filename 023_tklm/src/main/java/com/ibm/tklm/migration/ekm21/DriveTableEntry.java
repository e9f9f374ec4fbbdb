/*
 * Holds one tape-drive record as a map of named fields, filled by parsing a DER-encoded SEQUENCE
 * and then read or changed through typed and generic accessors. init must be called first: it
 * assigns the debug tracer, and importData builds a fresh entryMap once the serial number is
 * parsed. Every accessor and validator depends on both of these, as does the sequence of tagged
 * elements that importData walks in a fixed ascending order. Each successful setter stores the
 * value, sets TimeStamp to the current time and sets updated. The field-name constants and the
 * tracing strings all come from the table decoded in the static block.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

public class DriveTableEntry {
	/**
	 * Label passed to every debug entry and exit call; it can be read here because the static
	 * block has already filled lookupStrings before any instance exists.
	 */
	private String className = lookupStrings[5];
	/**
	 * Field values keyed by the TAPEDRIVE_* constants: byte arrays for serial number, WWN and key
	 * blobs, Strings for aliases and HMAC name, an X509Certificate for the drive cert. It stays
	 * null until importData reads a serial number.
	 */
	public HashMap entryMap;
	public Date TimeStamp;
	public boolean updated;
	public boolean deleted;

	// define the drive table entry fields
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
	 * Only used as the initial capacity of entryMap; it does not limit how many fields the map can
	 * hold.
	 */
	public static final int TAPEDRIVE_SIZE = 12;


	private KMSDebug debug;

	// initialise the entry from exported DER data
	public void init(byte[] data) throws KLMException {
		// The tracer is assigned only here, so calling any other method before init fails on the
		// null debug reference.
		debug = KMSDebug.getInstance();
		if (data == null) {
			throw new KLMException(lookupStrings[4]);
		}
		importData(data);
	}

	// getWWName method
	public byte[] getWWName() throws KLMException {
		// Returns the stored array itself, or null when no WWN was imported or set.
		if (debug.isOn(lookupStrings[1])) {
			debug.entry(lookupStrings[1], className,
					lookupStrings[14]);
		}
		if (entryMap.containsKey(TAPEDRIVE_WWN)) {
			if (debug.isOn(lookupStrings[1])) {
				debug.exit(lookupStrings[1], className,
						lookupStrings[14]);
			}
			return (byte[])entryMap.get(TAPEDRIVE_WWN);
		} else {
			if (debug.isOn(lookupStrings[1])) {
				debug.exit(lookupStrings[1], className,
						lookupStrings[14]);
			}
			return null;
		}
	}

	// setWWName method
	public void setWWName(byte[] wwnName) throws KLMException {
		if (debug.isOn(lookupStrings[1])) {
			debug.entry(lookupStrings[1], className,
					lookupStrings[15]);
		}
		// A null WWN is refused with an exception instead of clearing the field, so setters can
		// add or replace values but never remove them.
		if (wwnName != null) {
			entryMap.put(TAPEDRIVE_WWN, wwnName);
			TimeStamp = new Date();
			updated = true;
			if (debug.isOn(lookupStrings[1])) {
				debug.exit(lookupStrings[1], className,
						lookupStrings[15]);
			}
		} else {
			throw new KLMException(lookupStrings[16]);
		}
	}

	// getSN method
	public byte[] getSN() throws KLMException {
		if (debug.isOn(lookupStrings[1])) {
			debug.entry(lookupStrings[1], className,
					lookupStrings[3]);
		}
		// Same lookup pattern as getWWName, keyed by TAPEDRIVE_SN; null means no serial number is
		// stored.
		if (entryMap.containsKey(TAPEDRIVE_SN)) {
			if (debug.isOn(lookupStrings[1])) {
				debug.exit(lookupStrings[1], className,
						lookupStrings[3]);
			}
			return (byte[])entryMap.get(TAPEDRIVE_SN);
		} else {
			if (debug.isOn(lookupStrings[1])) {
				debug.exit(lookupStrings[1], className,
						lookupStrings[3]);
			}
			return null;
		}
	}

	// setSN method
	public void setSN(byte[] sn) throws KLMException {
		if (debug.isOn(lookupStrings[1])) {
			debug.entry(lookupStrings[1], className,
					lookupStrings[0]);
		}
		// Besides storing the value, this marks the entry updated and restamps it. importData
		// relies on this call for the serial number, so a freshly imported entry starts out
		// updated until a later 0x13 element overrides the flag.
		if (sn != null) {
			entryMap.put(TAPEDRIVE_SN, sn);
			TimeStamp = new Date();
			updated = true;
			if (debug.isOn(lookupStrings[1])) {
				debug.exit(lookupStrings[1], className,
						lookupStrings[0]);
			}
		} else {
			throw new KLMException(lookupStrings[2]);
		}
	}

	/*
	 * import file data into the entryMap
	 * 
	 * @param data byte[] array containing the exported entry data
	 */
	private void importData(byte[] data) throws KLMException {
		if (debug.isOn(lookupStrings[1])) {
			debug.entry(lookupStrings[1], className,
					lookupStrings[22]);
		}

		// check to see if there is any data to import;
		if (data != null) {
			try {
				DerValue derval = new DerValue(data);

				// The outer value must be a SEQUENCE; each call to derval.getData().getDerValue()
				// below consumes the next element of that sequence.
				if (derval.getTag() == DerValue.tag_Sequence) {
					DerValue derval2 = derval.getData().getDerValue();

					// the first field (tag 0) must hold the serial number
					if ((derval2.getTag() & 0x1F) == 0x00) {
						byte[] tmp = derval2.getData().getOctetString();
						if (tmp != null) {
							// The map is created only after a non-null serial number is found, so
							// a second import replaces all earlier fields rather than merging with
							// them.
							entryMap = new HashMap(TAPEDRIVE_SIZE);
							setSN(tmp);
						} else {
							throw new KLMException(lookupStrings[19]);
						}
					} else {
						throw new KLMException(lookupStrings[18]);
					}

					// From here on each optional field is read only if the current tag matches its
					// number. When it matches, the next element is fetched for the following
					// check; when it does not, the same tag falls through to later checks. Fields
					// therefore have to appear in this order, and an element whose number matches
					// no check is left unconsumed.
					derval2 = derval.getData().getDerValue();
					byte tag = derval2.getTag();

					// import TAPEDRIVE_WWN - this is type OCTET STRING
					if ((tag & 0x1F) == 0x01) {
						byte[] tmp = derval2.getData().getOctetString();
						if (tmp != null) {
							setWWName(tmp);
						}
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// import TAPEDRIVE_CALIAS - this is type STRING
					if ((tag & 0x1F) == 0x02) {
						String calias = derval2.getData().getGeneralString();
						if (calias != null) {
							setObject(TAPEDRIVE_CALIAS, calias);
						}
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// import TAPEDRIVE_ADDR - this is type STRING
					if ((tag & 0x1F) == 0x03) {
						String boxAddr = derval2.getData().getGeneralString();
						if (boxAddr != null) {
							setObject(TAPEDRIVE_ADDR, boxAddr);
						}
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// import TAPEDRIVE_ALIAS1 - this is type STRING
					if ((tag & 0x1F) == 0x04) {
						String boxAlias1 = derval2.getData()
								.getGeneralString();
						if (boxAlias1 != null) {
							setObject(TAPEDRIVE_ALIAS1, boxAlias1);
						}
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// import TAPEDRIVE_ALIAS2 - this is type STRING
					if ((tag & 0x1F) == 0x05) {
						String boxAlias2 = derval2.getData()
								.getGeneralString();
						if (boxAlias2 != null) {
							setObject(TAPEDRIVE_ALIAS2, boxAlias2);
						}
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// import TAPEDRIVE_DRIVECERT - this is type CERT
					if ((tag & 0x1F) == 0x06) {
						byte[] tmp = null;

						// check to see if the import had a null driver cert
						// field
						if ((derval2.getTag() & 0x1F) == 0x05) {
							derval2.getData().getNull();
						} else {
							// we have a cert in this field
							tmp = derval2.getData().getOctetString();
						}

						// import the driver cert (if specified)
						if (tmp != null) {
							// generate the driver certificate
							X509Certificate cert = null;
							// The certificate type name comes from lookupStrings[17], and the
							// result is cast to X509Certificate. Any parsing or cast failure is
							// caught below and rethrown wrapped.
							CertificateFactory cf = CertificateFactory
									.getInstance(lookupStrings[17]);
							cert = (X509Certificate) cf
									.generateCertificate(new ByteArrayInputStream(
											tmp));
							setObject(TAPEDRIVE_DRIVECERT, cert);
						}
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// import TAPEDRIVE_DAK - this is type KEY
					if ((tag & 0x1F) == 0x07) {
						byte[] daKeyBlob = derval2.getData().getOctetString();
						if (daKeyBlob != null) {
							setObject(TAPEDRIVE_DAK, daKeyBlob);
						}
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// import TAPEDRIVE_DSK - this is type KEY
					if ((tag & 0x1F) == 0x08) {
						byte[] dsKeyBlob = derval2.getData().getOctetString();
						if (dsKeyBlob != null) {
							setObject(TAPEDRIVE_DSK, dsKeyBlob);
						}
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// import TAPEDRIVE_HMAC - this is type STRING
					if ((tag & 0x1F) == 0x09) {
						String hmacAlg = derval2.getData().getGeneralString();
						if (hmacAlg != null) {
							setObject(TAPEDRIVE_HMAC, hmacAlg);
						}
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// import TAPEDRIVE_HMAC_SECRET - this is type OCTET STRING
					if ((tag & 0x1F) == 0x10) {
						byte[] hmacSecretKey = derval2.getData()
								.getOctetString();
						if (hmacSecretKey != null) {
							setObject(TAPEDRIVE_HMAC_SECRET, hmacSecretKey);
						}
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// import TAPEDRIVE_EXTRA_INFO - this is type OCTET STRING
					if ((tag & 0x1F) == 0x11) {
						byte[] extraInfo = derval2.getData().getOctetString();
						if (extraInfo != null) {
							setObject(TAPEDRIVE_EXTRA_INFO, extraInfo);
						}
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// get the timestamp - this should be of type UTC Time
					if ((tag & 0x1F) == 0x12) {
						// This overwrites the import-time stamp that setSN and setObject just set.
						// If the element is absent, TimeStamp stays at the moment of import.
						TimeStamp = derval2.getData().getUTCTime();
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// get the updated flag
					if ((tag & 0x1F) == 0x13) {
						// The flag is held inside an extra DER value within the tagged element, so
						// one more getDerValue is needed before getBoolean.
						updated = derval2.getData().getDerValue()
								.getBoolean();
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// get the deleted flag
					if ((tag & 0x1F) == 0x14) {
						deleted = derval2.getData().getDerValue()
								.getBoolean();
						derval2 = derval.getData().getDerValue();
						tag = derval2.getTag();
					}

					// get the drive symbolic alias
					if ((tag & 0x1F) == 0x15) {
						String symAlias = null;
						DerInputStream derIn = derval2.getData();

						// check if field is null value
						if (derIn.peekByte() == DerValue.tag_Null) {
							derIn.getNull();
						} else {
							// field not null value - extract string
							symAlias = derIn.getGeneralString();
							derval2 = derval.getData().getDerValue();
							tag = derval2.getTag();
						}
						if (symAlias != null) {
							setObject(TAPEDRIVE_SYMALIAS, symAlias);
						}
					}

					if ((tag & 0x1F) == 0x16) {
						// consume the trailing null field
						derval2.getData().getNull();
					}
				} else {
					throw new KLMException(lookupStrings[20]);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				throw new KLMException(t);
			}
		} else {
			throw new KLMException(lookupStrings[21]);
		}
		if (debug.isOn(lookupStrings[1])) {
			debug.exit(lookupStrings[1], className,
					lookupStrings[22]);
		}
	}

	public Object getObject(String objType) throws KLMException {
		debug.entry(lookupStrings[1], className,
				lookupStrings[13] + objType);
		// A null type yields null rather than an exception, unlike setObject, which rejects a null
		// type.
		if (objType == null) {
			return null;
		} else if (isValidEntryType(objType)) {
			// Validation ignores case but the map lookup does not: a type spelled in different
			// case from its constant passes isValidEntryType yet finds nothing, and returns null.
			if (entryMap.containsKey(objType)) {
				debug.exit(lookupStrings[1], className,
						lookupStrings[12]);
				return entryMap.get(objType);
			} else {
				debug.exit(lookupStrings[1], className,
						lookupStrings[11]);
				return null;
			}
		} else {
			throw new KLMException(lookupStrings[10]);
		}
	}

	// setObject method
	public void setObject(String objType, Object o) throws KLMException {
		if (debug.isOn(lookupStrings[1])) {
			debug.entry(lookupStrings[1], className,
					lookupStrings[6]);
		}
		// Checks run in order: null type, then unknown type, then null value, each with its own
		// message. Only when all three pass is the value stored and the entry marked updated.
		if (objType == null) {
			throw new KLMException(lookupStrings[9]);
		} else if (isValidEntryType(objType)) {
			if (o != null) {
				// The caller's spelling of objType becomes the map key, so a value stored under a
				// different case than the constant will not be found by getWWName, getSN or
				// getObject with the constant.
				entryMap.put(objType, o);
				TimeStamp = new Date();
				updated = true;
				if (debug.isOn(lookupStrings[1])) {
					debug.exit(lookupStrings[1], className,
							lookupStrings[6]);
				}
			} else {
				throw new KLMException(lookupStrings[8]);
			}
		} else {
			throw new KLMException(lookupStrings[7]);
		}
	}

	/**
	 * Accepts a type only if it equals one of the fourteen field constants, ignoring case; null
	 * gives false. TAPEDRIVE_DEVICE_TYPE_NAME is accepted here even though importData never fills
	 * it.
	 */
	public boolean isValidEntryType(String type) {
		if (debug.isOn(lookupStrings[1])) {
			debug.entry(lookupStrings[1], className,
					lookupStrings[23]);
		}
		if (type != null) {
			if (debug.isOn(lookupStrings[1]))  {
				debug.exit(lookupStrings[1], className,
						lookupStrings[23]);				
			}
			return ((type.equalsIgnoreCase(TAPEDRIVE_SN) ||
					type.equalsIgnoreCase(TAPEDRIVE_WWN) ||
					type.equalsIgnoreCase(TAPEDRIVE_CALIAS) ||
					type.equalsIgnoreCase(TAPEDRIVE_ADDR) ||
					type.equalsIgnoreCase(TAPEDRIVE_ALIAS1) ||
					type.equalsIgnoreCase(TAPEDRIVE_ALIAS2) ||
					type.equalsIgnoreCase(TAPEDRIVE_SYMALIAS) ||
					type.equalsIgnoreCase(TAPEDRIVE_DRIVECERT) ||
					type.equalsIgnoreCase(TAPEDRIVE_DAK) ||
					type.equalsIgnoreCase(TAPEDRIVE_DSK) ||
					type.equalsIgnoreCase(TAPEDRIVE_HMAC) ||
					type.equalsIgnoreCase(TAPEDRIVE_HMAC_SECRET) ||
					type.equalsIgnoreCase(TAPEDRIVE_EXTRA_INFO) ||
					type.equalsIgnoreCase(TAPEDRIVE_DEVICE_TYPE_NAME)));			
		}
		if (debug.isOn(lookupStrings[1])) {
			debug.exit(lookupStrings[1], className,
					lookupStrings[23]);
		}
		return false;
	}

	/**
	 * Holds the message, trace-label and certificate-type strings used throughout, indexed by
	 * position; it is filled only in the static block below.
	 */
	private static final String[] lookupStrings;
	static {
		// encoded sources: the first fourteen are the entry type keys,
		// the remaining twenty-four fill lookupStrings
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int length = chars.length;
			int index = 0;
			// xor every character with a repeating five-value key;
			// the first character is always processed
			do {
				int key;
				switch (index % 5) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 122;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 67;
					break;
				default:
					key = 41;
					break;
				}
				chars[index] = (char) (chars[index] ^ key);
				index++;
			} while (index < length);
			decoded[n] = new String(chars).intern();
		}

		// The order of these assignments fixes which decoded slot becomes which field key.
		// Reordering the encoded table without updating them would give fields the wrong names.
		TAPEDRIVE_DAK = decoded[0];
		TAPEDRIVE_HMAC = decoded[1];
		TAPEDRIVE_HMAC_SECRET = decoded[2];
		TAPEDRIVE_EXTRA_INFO = decoded[3];
		TAPEDRIVE_SYMALIAS = decoded[4];
		TAPEDRIVE_WWN = decoded[5];
		TAPEDRIVE_ALIAS1 = decoded[6];
		TAPEDRIVE_ALIAS2 = decoded[7];
		TAPEDRIVE_DRIVECERT = decoded[8];
		TAPEDRIVE_DSK = decoded[9];
		TAPEDRIVE_DEVICE_TYPE_NAME = decoded[10];
		TAPEDRIVE_SN = decoded[11];
		TAPEDRIVE_CALIAS = decoded[12];
		TAPEDRIVE_ADDR = decoded[13];

		// Slots 14 through 37 of the decoded table become lookupStrings[0..23]. That matches the
		// highest index used above, 23, for the isValidEntryType trace label.
		String[] strings = new String[24];
		System.arraycopy(decoded, 14, strings, 0, strings.length);
		lookupStrings = strings;
	}
}
