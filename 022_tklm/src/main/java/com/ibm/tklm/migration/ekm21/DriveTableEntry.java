/*
 * Holds one tape drive's attributes in a string-keyed map, filled by decoding a DER SEQUENCE and
 * then read or changed through typed and generic accessors. init must be called first: it sets the
 * debug tracer and passes the bytes to importData, which creates entryMap once the mandatory first
 * field decodes. Decoding walks the sequence's context-tagged fields in ascending number order and
 * stores each one through setSN, setWWName or setObject. Each successful set records the current
 * time in TimeStamp and raises updated, unless decoding later overwrites them.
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
	 * Attribute values by name. Stays null until importData decodes field 0, so every accessor
	 * needs a successful init first.
	 */
	public HashMap entryMap;
	/**
	 * Time of the last successful set, or the UTCTime decoded from field 18, which replaces the
	 * time stamped by earlier decoding steps.
	 */
	public Date TimeStamp; 
	/**
	 * Raised by each successful set; field 19 of the input, when present, overwrites it during
	 * import.
	 */
	public boolean updated; 
	/**
	 * Only ever assigned from field 20 of the input; nothing else in this class sets it.
	 */
	public boolean deleted;

	private static final String[] stringTable;

	// Decodes the string table: each part is a sequence of length-prefixed chunks,
	// every char XOR-ed with the part key and a 7-entry rotating mask.
	static {
		String[] table = new String[60];
		int count = 0;
		String[] encodedParts = { "", "" };
		int[] firstLengths = { '!', '\n' };
		int[] partKeys = { 23, 111 };
		int[] mask = { 43, 42, 102, 61, 45, 6, 39 };

		for (int part = 0; part < encodedParts.length; part++) {
			String data = encodedParts[part];
			int pos = 0;
			int chunkLength = firstLengths[part];
			while (true) {
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					chars[j] = (char) (chars[j] ^ (partKeys[part] ^ mask[j % 7]));
				}
				table[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= data.length()) {
					break;
				}
				chunkLength = data.charAt(pos);
				pos++;
			}
		}
		stringTable = table;
	}

	private String className = stringTable[23]; 
	private KMSDebug debug;
	
	/**
	 * Initial capacity given to entryMap when importData creates it.
	 */
	public static final int TAPEDRIVE_SIZE = 12;
	public static final String TAPEDRIVE_WWN = stringTable[41];
	public static final String TAPEDRIVE_SN = stringTable[25];
	public static final String TAPEDRIVE_DAK = stringTable[48]; 
	public static final String TAPEDRIVE_DSK = stringTable[52];
	public static final String TAPEDRIVE_CALIAS = stringTable[54];
	public static final String TAPEDRIVE_ADDR =	stringTable[8];
	public static final String TAPEDRIVE_ALIAS1 = stringTable[28];
	public static final String TAPEDRIVE_ALIAS2 = stringTable[6];
	public static final String TAPEDRIVE_SYMALIAS = stringTable[31];
	public static final String TAPEDRIVE_DRIVECERT = stringTable[50];
	public static final String TAPEDRIVE_DEVICE_TYPE_NAME = stringTable[57];
	public static final String TAPEDRIVE_HMAC = stringTable[58]; 
	public static final String TAPEDRIVE_HMAC_SECRET = stringTable[34]; 
	public static final String TAPEDRIVE_EXTRA_INFO = stringTable[19]; 
		
	/**
	 * Precondition for every other public method. A null array is rejected before decoding. Any
	 * decoding failure surfaces as a KLMException from importData, and entryMap may be left null
	 * or partly filled.
	 */
	public void init(byte[] inputDER) throws KLMException {
		debug = KMSDebug.getInstance();
		
		if (inputDER == null) {
			throw new KLMException(stringTable[21]);
		}

		importData(inputDER);
	}

	/**
	 * Returns the value stored under TAPEDRIVE_WWN, or null when it is absent; both paths write
	 * the same exit trace.
	 */
	public byte[] getWWName() throws KLMException {
		byte[] ret = null;

		if (debug.isOn(stringTable[47])) {
			debug.entry(stringTable[47], this.className, stringTable[1]);
		}

		if (entryMap.containsKey(TAPEDRIVE_WWN)) {
			ret = (byte[]) entryMap.get(TAPEDRIVE_WWN);
			
			if (debug.isOn(stringTable[47])) {
				debug.exit(stringTable[47], this.className, stringTable[9]);
			} 

			return ret;
		}
		if (debug.isOn(stringTable[47])) {
			debug.exit(stringTable[47], this.className, stringTable[9]);
		}
		return null;
	}

	/**
	 * Rejects null with KLMException. Otherwise it stores the bytes, stamps TimeStamp with the
	 * current time and sets updated. importData calls it for field 1, so decoding also marks the
	 * entry as updated.
	 */
	public void setWWName(byte[] name) throws KLMException {

		if (debug.isOn(stringTable[47])) {
			debug.entry(stringTable[47], this.className, stringTable[42]);
		}

		if (name != null) {
			entryMap.put(stringTable[40], name);
			TimeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(stringTable[0]);
		}
		
		if (debug.isOn(stringTable[47])) {
			debug.exit(stringTable[47], this.className, stringTable[24]);
		}
		return ;
	}

	/**
	 * Same lookup pattern as getWWName, keyed by TAPEDRIVE_SN.
	 */
	public byte[] getSN() throws KLMException {

		byte[] ret = null;

		if (debug.isOn(stringTable[47])) {
			debug.entry(stringTable[47], this.className, stringTable[37]);
		}

		if (entryMap.containsKey(TAPEDRIVE_SN)) {
			ret = (byte[]) entryMap.get(TAPEDRIVE_SN);			

			if (debug.isOn(stringTable[47])) {
				debug.exit(stringTable[47], this.className, stringTable[35]);
			}

			return ret;
		}

		if (debug.isOn(stringTable[47])) {
			debug.exit(stringTable[47], this.className, stringTable[35]);
		}

		return null;
	}

	/**
	 * Mirrors setWWName. importData calls it for the mandatory field 0 right after creating
	 * entryMap, because the put needs that map to exist.
	 */
	public void setSN(byte[] name) throws KLMException {

		if (debug.isOn(stringTable[47])) {
			debug.entry(stringTable[47], this.className, stringTable[18]);
		}

		if (name != null) {
			entryMap.put(stringTable[43], name);
			TimeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(stringTable[55]);
		}
		
		if (debug.isOn(stringTable[47])) {
			debug.exit(stringTable[47], this.className, stringTable[38]);
		}

		return ;
	}

	/**
	 * Expects an outer SEQUENCE whose elements carry context tags; the low five bits of each tag
	 * (tag & 0x1f) give the field number. Field 0 is required and every later field is optional,
	 * but fields must come in ascending order because each check runs once and only a match moves
	 * on. For example, elements numbered 0, 2, 22 store the serial, skip check 1, store field 2's
	 * string, fall through checks 3 to 21, and read field 22's NULL.
	 */
	private void importData(byte[] inputDER) throws KLMException {

		if (debug.isOn(stringTable[47])) {
			debug.entry(stringTable[47], this.className, stringTable[12]);
		}

		if (inputDER == null) {
			throw new KLMException(stringTable[22]);
		}

		try {
			DerValue xdv = new DerValue(inputDER);			
			// Anything other than a SEQUENCE at the top level is rejected.
			if (xdv.getTag() != DerValue.tag_Sequence) {
				throw new KLMException(stringTable[14]);
			}

			DerValue xxdv = xdv.getData().getDerValue();
			byte tag = xxdv.getTag();

			// Field 0 is mandatory: without it the map is never created and decoding fails.
			if ((tag & 0x1f) == 0) {
				byte[] tmp = xxdv.getData().getOctetString();

				if (tmp != null) {
					// The map is created here, so calling init again replaces any earlier map.
					entryMap = new HashMap(TAPEDRIVE_SIZE);
					setSN(tmp);
				} else {
					throw new KLMException(stringTable[20]);
				}
				// Reads the following element of the sequence. Each matched field ends this way so
				// that the next check sees the new tag.
				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			} else {
				throw new KLMException(stringTable[3]);
			}

			if ((tag & 0x1f) == 1) {
				byte[] tmp = xxdv.getData().getOctetString();

				if (tmp != null) {
					setWWName(tmp);
				}

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			// Fields 2 through 5 are general strings. Each is stored under its own entry name
			// through setObject, which also validates that name.
			if ((tag & 0x1f) == 2) {
				String tmp = xxdv.getData().getGeneralString();

				if (tmp != null) {
					setObject(stringTable[10], tmp);
				}

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			if ((tag & 0x1f) == 3) {
				String tmp = xxdv.getData().getGeneralString();

				if (tmp != null) {
					setObject(stringTable[33], tmp);
				}

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			if ((tag & 0x1f) == 4) {
				String tmp = xxdv.getData().getGeneralString();

				if (tmp != null) {
					setObject(stringTable[49], tmp);
				}

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			if ((tag & 0x1f) == 5) {
				String tmp = xxdv.getData().getGeneralString();

				if (tmp != null) {
					setObject(stringTable[2], tmp);
				}

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			// Field 6 carries a DER-encoded certificate as an octet string. It is parsed with a
			// CertificateFactory and stored as an X509Certificate, and a parse failure aborts the
			// whole import.
			if ((tag & 0x1f) == 6) {
	            	 byte[] encodedCert = null;

		     		if ((xxdv.getTag() & 0x1f) == 5) {
			     	 	xxdv.getData().getNull();
			     	 	encodedCert = null;
		     		}
					else
						encodedCert = xxdv.getData().getOctetString();

	         		if (encodedCert != null) {
	         			X509Certificate cert = null;
	         			CertificateFactory cf =	CertificateFactory.getInstance(stringTable[16]);

	         			ByteArrayInputStream bais = new ByteArrayInputStream(encodedCert);
	         			cert = (X509Certificate) cf.generateCertificate(bais);

	         			setObject(stringTable[27], cert);
	         		}

	         		xxdv = xdv.getData().getDerValue();
					tag = xxdv.getTag();
		     	}

			if ((tag & 0x1f) == 7) {
				byte[] tmp = xxdv.getData().getOctetString();

				if (tmp != null) {
					setObject(stringTable[53], tmp);
				}

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			// Field 8 is stored under TAPEDRIVE_DAK. Fields 7, 16 and 17 are other octet strings
			// stored the same way.
			if ((tag & 0x1f) == 8) {
				byte[] tmp = xxdv.getData().getOctetString();

				if (tmp != null) {
					setObject(TAPEDRIVE_DAK, tmp);
				}

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			if ((tag & 0x1f) == 9) {
				String tmp = xxdv.getData().getGeneralString();

				if (tmp != null) {
					setObject(stringTable[17], tmp);
				}

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			// No checks exist for numbers 10 to 15, so such a field stops all matching from there
			// on.
			if ((tag & 0x1f) == 16) {
				byte[] tmp = xxdv.getData().getOctetString();

				if (tmp != null) {
					setObject(stringTable[59], tmp);
				}

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			if ((tag & 0x1f) == 17) {
				byte[] tmp = xxdv.getData().getOctetString();

				if (tmp != null) {
					setObject(stringTable[26], tmp);
				}

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			// Fields 18 to 20 restore the saved state. They overwrite the TimeStamp and updated
			// values that the setter calls earlier in this method have just set.
			if ((tag & 0x1f) == 18) {
				TimeStamp = xxdv.getData().getUTCTime();

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			if ((tag & 0x1f) == 19) {
				// The boolean sits inside the context-tagged element, hence the extra getDerValue.
				updated = xxdv.getData().getDerValue().getBoolean();

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			if ((tag & 0x1f) == 20) {
				deleted = xxdv.getData().getDerValue().getBoolean();

				xxdv = xdv.getData().getDerValue();
				tag = xxdv.getTag();
			}

			// Field 21 holds either a DER NULL, which is consumed and ignored, or a general string
			// stored through setObject.
			if ((tag & 0x1f) == 21) 
			{
				 String tmp = null;
				 DerInputStream val = xxdv.getData();
				 int i = val.peekByte();

				 if (i == DerValue.tag_Null) {
					 val.getNull();
				 }
				 else {
					 tmp = val.getGeneralString();

					 xxdv = xdv.getData().getDerValue();
					 tag = xxdv.getTag();
				 }

				 if (tmp != null) {
					 setObject(stringTable[11], tmp);
				 }
			}

			// Field 22, when present, is an explicit NULL, and nothing is stored.
			if ((tag & 0x1f) == 22) {
				xxdv.getData().getNull();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new KLMException(e);
		}

		if (debug.isOn(stringTable[47])) {
			debug.exit(stringTable[47], this.className, stringTable[4]);
		}
	}

	/**
	 * Entry is traced unconditionally, with the key appended, before the null check. A null key
	 * gives null, a name rejected by isValidEntryType throws KLMException, and a valid but absent
	 * name gives null.
	 */
	public Object getObject(String key) throws KLMException {
		Object ret = null;

		debug.entry(stringTable[47], this.className, stringTable[15] + key);

		if (key == null) {
			return null;
		}

		if (isValidEntryType(key)) {
			if (entryMap.containsKey(key)) {
				ret = entryMap.get(key);

				debug.exit(stringTable[47], this.className, stringTable[36]);

				return ret;
			}

			debug.exit(stringTable[47], this.className, stringTable[46]);

			return null;
		}

		throw new KLMException(stringTable[30]);
	}

	/**
	 * Fails with KLMException on a null key, a name rejected by isValidEntryType, or a null value.
	 * Only a full success stores the value, stamps TimeStamp and sets updated.
	 */
	public void setObject(String key, Object obj) throws KLMException {
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[47], this.className, stringTable[45]);
		}

		if (key == null) {
			throw new KLMException(stringTable[51]);
		}

		if (isValidEntryType(key)) {
			if (obj != null) {
				entryMap.put(key, obj);
				TimeStamp = new Date();
				updated = true;
			}
			else {
				throw new KLMException(stringTable[56]);
			}
		}
		else {
			throw new KLMException(stringTable[13]);
		}
		
		if (debug.isOn(stringTable[47])) {
			debug.exit(stringTable[47], this.className, stringTable[5]);
		}
	}

	/**
	 * Matches the key case-insensitively against 14 fixed names; null gives false. Because
	 * entryMap is a HashMap, a key that differs only in case passes here but is stored and looked
	 * up under its own spelling.
	 */
	public boolean isValidEntryType(String key) {
		if (debug.isOn(stringTable[47])) {
			debug.entry(stringTable[47], this.className,
					stringTable[39]);
		}

		if (key != null) {
			// The exit trace is written before the comparison, so it appears for both results.
			if (debug.isOn(stringTable[47])) {
				debug.exit(stringTable[47], this.className, stringTable[32]);
			}

			if ((key.equalsIgnoreCase(TAPEDRIVE_SN))
					|| (key.equalsIgnoreCase(TAPEDRIVE_WWN))
					|| (key.equalsIgnoreCase(TAPEDRIVE_CALIAS))
					|| (key.equalsIgnoreCase(TAPEDRIVE_ADDR))
					|| (key.equalsIgnoreCase(TAPEDRIVE_ALIAS1))
					|| (key.equalsIgnoreCase(TAPEDRIVE_ALIAS2))
					|| (key.equalsIgnoreCase(TAPEDRIVE_SYMALIAS))
					|| (key.equalsIgnoreCase(TAPEDRIVE_DRIVECERT))
					|| (key.equalsIgnoreCase(TAPEDRIVE_DAK))
					|| (key.equalsIgnoreCase(stringTable[29]))
					|| (key.equalsIgnoreCase(TAPEDRIVE_HMAC))
					|| (key.equalsIgnoreCase(TAPEDRIVE_HMAC_SECRET))
					|| (key.equalsIgnoreCase(TAPEDRIVE_EXTRA_INFO))
					|| (key.equalsIgnoreCase(stringTable[44]))) {

				return true;
			}
			return false;
		}

		if (debug.isOn(stringTable[47])) {
			debug.exit(stringTable[47], this.className, stringTable[32]);
		}
		return false;
	}

}
