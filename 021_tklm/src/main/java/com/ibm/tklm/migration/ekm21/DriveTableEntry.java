/*
 * Holds one tape drive record read from a DER-encoded byte array and exposes its fields through a
 * string-keyed map. init stores the debug logger and passes the bytes to importData, which walks
 * the outer SEQUENCE by tag number and stores each present field through setSN, setWWName or
 * setObject. Those setters fill TimeStamp and updated, and the later imported tags 18 to 20
 * overwrite TimeStamp, updated and deleted. Map keys and trace texts come from a static string
 * table built once by unpack and read through getString, and init must run before any other
 * instance method.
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
	 * Maps entry keys to values: byte arrays, strings or an X509Certificate. It stays null until
	 * importData has read a serial number, so accessors used before a successful init fail with
	 * NullPointerException.
	 */
	public HashMap entryMap;

	private String className = getString(17);
	/**
	 * Each successful setter sets this to the current time; an imported tag 18 value replaces it
	 * because that tag is read after the setters have run.
	 */
	public Date TimeStamp;
	public boolean updated;
	public boolean deleted;
	private KMSDebug debug;
	public static final String TAPEDRIVE_SN;
	public static final String TAPEDRIVE_WWN;
	public static final String TAPEDRIVE_CALIAS;
	public static final String TAPEDRIVE_ADDR;
	public static final String TAPEDRIVE_ALIAS1;
	public static final String TAPEDRIVE_ALIAS2;
	public static final String TAPEDRIVE_SYMALIAS;
	public static final String TAPEDRIVE_DRIVECERT;
	public static final String TAPEDRIVE_DSK;
	public static final String TAPEDRIVE_DAK;
	public static final String TAPEDRIVE_DEVICE_TYPE_NAME;
	public static final String TAPEDRIVE_HMAC;
	public static final String TAPEDRIVE_HMAC_SECRET;
	public static final String TAPEDRIVE_EXTRA_INFO;
	/**
	 * Used only as the initial capacity when importData creates entryMap.
	 */
	public static final int TAPEDRIVE_SIZE = 12;

	private static final String[] strings;

	static {
		// Both unpack passes fill this one array: the second pass starts at the count returned by
		// the first, so its parts land in the slots straight after the first pass's parts.
		String str[] = new String[60];
		int count = unpack("", 17, 119, str, 0);
		unpack("", 15, 90, str, count);
		// strings must be assigned before the getString calls below, since getString reads this
		// array and would otherwise dereference null during class initialisation.
		strings = str;
		TAPEDRIVE_WWN = getString(27);
		TAPEDRIVE_HMAC = getString(52);
		TAPEDRIVE_HMAC_SECRET = getString(1);
		TAPEDRIVE_SYMALIAS = getString(12);
		TAPEDRIVE_DEVICE_TYPE_NAME = getString(39);
		TAPEDRIVE_ADDR = getString(59);
		TAPEDRIVE_DRIVECERT = getString(14);
		TAPEDRIVE_CALIAS = getString(36);
		TAPEDRIVE_ALIAS2 = getString(44);
		TAPEDRIVE_DAK = getString(47);
		TAPEDRIVE_SN = getString(55);
		TAPEDRIVE_EXTRA_INFO = getString(45);
		TAPEDRIVE_ALIAS1 = getString(8);
		TAPEDRIVE_DSK = getString(20);
	}

	/**
	 * debug is also null until this line runs, so getObject, setObject and isValidEntryType cannot
	 * be used before init either.
	 */
	public void init(byte b[]) throws KLMException {

		debug = KMSDebug.getInstance();

		if (b == null)
			throw new KLMException(getString(38));

		importData(b);
	}

	// Public Methods ----------
	public byte[] getWWName() throws KLMException {

		if (debug.isOn(getString(3)))
			debug.entry(getString(3), className, getString(19));

		// Returns the stored world wide name bytes only when the checked key is present; otherwise
		// it returns null rather than throwing.
		if (entryMap.containsKey(getString(35))) {
			if (debug.isOn(getString(3)))
				debug.exit(getString(3), className, getString(9));
			return (byte[]) entryMap.get(getString(27));
		}

		if (debug.isOn(getString(3)))
			debug.exit(getString(3), className, getString(9));

		return null;
	}

	public void setWWName(byte[] value) throws KLMException {

		if (debug.isOn(getString(3)))
			debug.entry(getString(3), className, getString(28));

		// A null value is refused with KLMException and leaves the map unchanged; a non-null one
		// also stamps TimeStamp and marks the entry updated.
		if (value != null) {

			entryMap.put(getString(27), value);
			TimeStamp = new Date();
			updated = true;
			if (debug.isOn(getString(3)))
				debug.exit(getString(3), className, getString(32));
		} else
			throw new KLMException(getString(34));

	}

	public byte[] getSN() throws KLMException {

		if (debug.isOn(getString(3)))
			debug.entry(getString(3), className, getString(37));

		if (entryMap.containsKey(getString(48))) {
			if (debug.isOn(getString(3)))
				debug.exit(getString(3), className, getString(21));
			return (byte[]) entryMap.get(TAPEDRIVE_SN);
		}

		if (debug.isOn(getString(3)))
			debug.exit(getString(3), className, getString(21));

		return null;

	}

	public void setSN(byte[] value) throws KLMException {

		if (debug.isOn(getString(3)))
			debug.entry(getString(3), className, getString(42));

		if (value != null) {

			entryMap.put(TAPEDRIVE_SN, value);
			TimeStamp = new Date();
			updated = true;
			if (debug.isOn(getString(3)))
				debug.exit(getString(3), className, getString(56));
		} else
			throw new KLMException(getString(50));

	}

	// EO Public Methods ----------

	/* Import a byte stream into the class parameters. */
	private void importData(byte[] b) throws KLMException {

		if (debug.isOn(getString(3)))
			debug.entry(getString(3), className, getString(46));

		if (b == null)
			throw new KLMException(getString(51));

		try {
			// The input must be a single DER SEQUENCE whose elements are read one after another;
			// each element's tag number is taken from its low five bits (tag & 0x1F), so the class
			// bits are ignored.
			DerValue inputDERValue = new DerValue(b);

			// the outer value has to be a sequence
			if (inputDERValue.getTag() != DerValue.tag_Sequence)
				throw new KLMException(getString(24));
			DerValue dv = inputDERValue.getData().getDerValue();

			// TAPEDRIVE_SN first
			if ((dv.getTag() & 0x1F) == 0) {
				byte[] data = dv.getData().getOctetString();
				if (data != null) {
					// A fresh map is built on every import, so entries from an earlier init are
					// discarded.
					entryMap = new HashMap(TAPEDRIVE_SIZE);
					setSN(data);

					// TAPEDRIVE_WWN next
					dv = inputDERValue.getData().getDerValue();
					if ((dv.getTag() & 0x1F) == 1) {
						data = dv.getData().getOctetString();
						if (data != null)
							setWWName(data);
						dv = inputDERValue.getData().getDerValue();
					}
					// string entry under tag 2
					if ((dv.getTag() & 0x1F) == 2) {
						String str = dv.getData().getGeneralString();
						if (str != null)
							setObject(getString(11), str);
						dv = inputDERValue.getData().getDerValue();
					}
					// string entry under tag 3
					if ((dv.getTag() & 0x1F) == 3) {
						String str = dv.getData().getGeneralString();
						if (str != null)
							setObject(getString(29), str);
						dv = inputDERValue.getData().getDerValue();
					}

					// string entry under tag 4
					if ((dv.getTag() & 0x1F) == 4) {
						String str = dv.getData().getGeneralString();
						if (str != null)
							setObject(getString(22), str);
						dv = inputDERValue.getData().getDerValue();
					}

					// string entry under tag 5
					if ((dv.getTag() & 0x1F) == 5) {
						String str = dv.getData().getGeneralString();
						if (str != null)
							setObject(getString(30), str);
						dv = inputDERValue.getData().getDerValue();
					}

					// drive certificate next
					if ((dv.getTag() & 0x1F) == 6) {
						byte[] certBytes = null;
						if ((dv.getTag() & 0x1F) == 5) {
							dv.getData().getNull();
						} else
							certBytes = dv.getData().getOctetString();
						if (certBytes != null) {
							// Decodes the octet string into a certificate object, so the map holds
							// the parsed certificate rather than its bytes.
							CertificateFactory cf = CertificateFactory.getInstance(getString(7));
							X509Certificate cert = (X509Certificate) cf
									.generateCertificate(new ByteArrayInputStream(certBytes));
							setObject(getString(6), cert);
							cert = null;
						}
						dv = inputDERValue.getData().getDerValue();
					}

					// byte entry under tag 7
					if ((dv.getTag() & 0x1F) == 7) {
						byte[] dskBytes = dv.getData().getOctetString();
						if (dskBytes != null)
							setObject(getString(23), dskBytes);
						dv = inputDERValue.getData().getDerValue();
					}

					// TAPEDRIVE_DAK next
					if ((dv.getTag() & 0x1F) == 8) {
						byte[] dakBytes = dv.getData().getOctetString();
						if (dakBytes != null)
							setObject(TAPEDRIVE_DAK, dakBytes);
						dv = inputDERValue.getData().getDerValue();
					}

					// string entry under tag 9
					if ((dv.getTag() & 0x1F) == 9) {
						String devNameStr = dv.getData().getGeneralString();
						if (devNameStr != null)
							setObject(getString(26), devNameStr);
						dv = inputDERValue.getData().getDerValue();
					}

					// byte entry under tag 16
					if ((dv.getTag() & 0x1F) == 16) {
						byte[] hmac = dv.getData().getOctetString();
						if (hmac != null)
							setObject(getString(53), hmac);
						dv = inputDERValue.getData().getDerValue();
					}

					// byte entry under tag 17
					if ((dv.getTag() & 0x1F) == 17) {
						byte[] hmacSecret = dv.getData().getOctetString();
						if (hmacSecret != null)
							setObject(getString(16), hmacSecret);
						dv = inputDERValue.getData().getDerValue();
					}

					// TimeStamp next
					if ((dv.getTag() & 0x1F) == 18) {
						TimeStamp = dv.getData().getUTCTime();
						dv = inputDERValue.getData().getDerValue();
					}

					// updated next
					if ((dv.getTag() & 0x1F) == 19) {
						// The boolean is nested one level inside the tagged element, hence the
						// extra getDerValue before getBoolean.
						updated = dv.getData().getDerValue().getBoolean();
						dv = inputDERValue.getData().getDerValue();
					}
					// deleted next
					if ((dv.getTag() & 0x1F) == 20) {
						deleted = dv.getData().getDerValue().getBoolean();
						dv = inputDERValue.getData().getDerValue();
					}

					// optional string entry under tag 21
					if ((dv.getTag() & 0x1F) == 21) {
						String extraStr = null;
						DerInputStream dis = dv.getData();
						// A NULL placeholder means no text, and nothing is stored under this key.
						if (dis.peekByte() == DerValue.tag_Null) {
							dis.getNull();
						} else {
							extraStr = dis.getGeneralString();
							dv = inputDERValue.getData().getDerValue();
						}
						if (extraStr != null)
							setObject(getString(2), extraStr);
					}

					// tag 22 holds a null
					if ((dv.getTag() & 0x1F) == 22) {
						dv.getData().getNull();
					}

				} else {
					throw new KLMException(getString(33));
				}

			} else {
				throw new KLMException(getString(15));
			}

		} catch (Throwable t) {
			t.printStackTrace();
			throw new KLMException(t);
		}
		// The exit trace is logged only when parsing finishes without an exception.
		if (debug.isOn(getString(3)))
			debug.exit(getString(3), className, getString(43));
	}

	/**
	 * A null key gives null, an unknown key throws KLMException, and a known but absent key gives
	 * null. The entry trace is logged without an isOn check.
	 */
	public Object getObject(String key) throws KLMException {

		debug.entry(getString(54), className, getString(49) + key);

		if (key == null)
			return null;

		if (isValidEntryType(key)) {
			if (entryMap.containsKey(key)) {
				debug.exit(getString(3), className, getString(13));

				return entryMap.get(key);
			}
			debug.exit(getString(3), className, getString(18));

			return null;
		} else
			throw new KLMException(getString(4));
	}

	/**
	 * Rejects a null key, an unknown key and a null value with KLMException; only a successful put
	 * updates TimeStamp and sets updated.
	 */
	public void setObject(String key, Object obj) throws KLMException {

		if (debug.isOn(getString(3)))
			debug.entry(getString(3), className, getString(25));

		if (key == null)
			throw new KLMException(getString(58));

		if (isValidEntryType(key)) {

			if (obj != null) {

				entryMap.put(key, obj);
				TimeStamp = new Date();
				updated = true;
				if (debug.isOn(getString(3)))
					debug.exit(getString(3), className, getString(41));
			} else
				throw new KLMException(getString(0));
		} else
			throw new KLMException(getString(10));
	}

	/**
	 * The match ignores case, but entryMap stores keys exactly as passed, so two spellings that
	 * differ only in case are accepted as two separate map entries.
	 */
	public boolean isValidEntryType(String key) {

		if (debug.isOn(getString(3)))
			debug.entry(getString(3), className, getString(40));

		if (key != null) {

			if (debug.isOn(getString(3)))
				debug.exit(getString(3), className, getString(31));

			return (key.equalsIgnoreCase(TAPEDRIVE_SN) || key.equalsIgnoreCase(TAPEDRIVE_WWN)
					|| key.equalsIgnoreCase(TAPEDRIVE_CALIAS) || key.equalsIgnoreCase(TAPEDRIVE_ADDR)
					|| key.equalsIgnoreCase(TAPEDRIVE_ALIAS1) || key.equalsIgnoreCase(TAPEDRIVE_ALIAS2)
					|| key.equalsIgnoreCase(TAPEDRIVE_SYMALIAS) || key.equalsIgnoreCase(TAPEDRIVE_DRIVECERT)
					|| key.equalsIgnoreCase(TAPEDRIVE_DAK) || key.equalsIgnoreCase(getString(57))
					|| key.equalsIgnoreCase(TAPEDRIVE_HMAC) || key.equalsIgnoreCase(TAPEDRIVE_HMAC_SECRET)
					|| key.equalsIgnoreCase(TAPEDRIVE_EXTRA_INFO) || key.equalsIgnoreCase(getString(5)));
		} else {
			if (debug.isOn(getString(3)))
				debug.exit(getString(3), className, getString(31));

			return false;
		}
	}

	private static String getString(int idx) {
		// No bounds check: an index outside the filled slots throws or returns null.
		return strings[idx];
	}

	// Splits a packed string into length-prefixed parts and XOR-decodes each part into out
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		// Parts lie back to back in packed: the first part's length is given by firstLength, and
		// each later part is preceded by one char holding its length.
		int length = firstLength;
		int pos = 0;
		while (true) {
			char ac[] = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < ac.length; i++) {
				int mask;
				// The mask repeats every seven positions, so for example index 9 uses the same
				// mask as index 2, which is 41.
				switch (i % 7) {
				case 0:
					mask = 14;
					break;

				case 1:
					mask = 101;
					break;

				case 2:
					mask = 41;
					break;

				case 3:
					mask = 84;
					break;

				case 4:
					mask = 56;
					break;

				case 5:
					mask = 118;
					break;

				default:
					mask = 18;
					break;
				}
				// XOR with key ^ mask is its own inverse, so applying the same step twice restores
				// the original char.
				ac[i] = (char) (ac[i] ^ (key ^ mask));
			}
			// Interning makes equal table strings share one instance.
			out[count++] = new String(ac).intern();
			pos += length;
			// Returns the next free slot, which the static initializer passes to the second unpack
			// call as its start index.
			if (pos >= packed.length())
				return count;
			// The char value itself is the next part's length; pos then moves past that length
			// char.
			length = packed.charAt(pos);
			pos++;
		}
	}
}
