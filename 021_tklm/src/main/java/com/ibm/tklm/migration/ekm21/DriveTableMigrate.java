/*
 * Migrates stored tape-drive records into device metadata. The constructor calls init, which reads
 * a binary table file of length-prefixed records into DriveTableEntry objects. It also indexes
 * them by serial string in static fields that every instance shares. migrate then walks those
 * entries and skips ones with an absent or all-zero serial. It classifies each of the rest from
 * its key aliases and serial, counts it, and writes a KLMDevice through DeviceMetaDataEntity;
 * dumpStat reports the counts afterwards. Every log message, property key, charset and file name
 * comes from the STRINGS table that the static initializer builds.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.db.dao.DeviceMetaDataEntity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class DriveTableMigrate extends MigrateComp {

	String CLASS = DriveTableMigrate.class.getName();
	/**
	 * Static, so each new instance's init replaces the entries loaded by an earlier one; migrate
	 * reads this list, not the per-instance state.
	 */
	private static Vector FileData;
	/**
	 * Maps each entry's serial string to its entry; a later record with the same serial replaces
	 * the earlier one.
	 */
	private static Hashtable TableData = null;

	public static final String DEFAULT_TABLE_FILE;

	public static final String TAPEDRIVE_SN;
	public static final String TAPEDRIVE_WWN;
	public static final String TAPEDRIVE_CALIAS;

	public static final String TAPEDRIVE_ADDR;
	public static final String TAPEDRIVE_ALIAS1;
	public static final String TAPEDRIVE_ALIAS2;

	public static final String TAPEDRIVE_DRIVECERT;
	public static final String TAPEDRIVE_SYMALIAS;

	public static final String TAPEDRIVE_DAK;
	public static final String TAPEDRIVE_DSK;

	public static final String TAPEDRIVE_HMAC;

	public static final String TAPEDRIVE_HMAC_SECRET;
	public static final String TAPEDRIVE_EXTRA_INFO;

	/**
	 * These match the literal lengths that isSSNValid and isWWNValid compare against.
	 */
	public static final int SSN_LENGTH = 12;
	public static final int WWN_LENGTH = 8;

	private static String urlString;

	private KMSDebug debug;
	private Properties config;

	private KeyStore ks = null;
	private Connection conn = null;

	private static final String[] STRINGS;
	private static final String PROPERTY_NAME;

	/**
	 * Construction runs init, so the table file is read at once and a read or parse failure is
	 * thrown from here.
	 */
	public DriveTableMigrate (Connection con, Properties config) throws Exception {
		this.config = config;
		init();
	}

	@Override
	public void init () throws KLMException {
		debug = KMSDebug.getInstance();
		debug.entry(STRINGS[1], this.CLASS, STRINGS[33]);

		// A null result means no file name could be resolved; TableData then becomes an empty map
		// rather than null.
		FileData = loadDriveTableFile();
		if (FileData != null) TableData = parseTableData(FileData); else TableData = new Hashtable();
		debug.exit(STRINGS[1], this.CLASS, STRINGS[63]);
	}

	private Vector loadDriveTableFile () throws KLMException {
		this.debug.entry(STRINGS[1], this.CLASS, STRINGS[50]);

		try {
			String driveTableFile = getFileName();
			FileInputStream fstream = null;
			// The file is checked under one system-property location but opened under the path
			// built from another.
			MigrateUtil.checkFile(System.getProperty(STRINGS[36]), driveTableFile,
					2);

			String filename = MigrateUtil.getFullPath(System.getProperty(STRINGS[13]), driveTableFile);

			// A null or empty resolved path leaves the stream null, and the method then returns
			// null instead of throwing.
			if (filename != null && !filename.equals("")) {
				fstream = new FileInputStream(filename);
			}
			if (fstream == null) {
				return null;
			}
			DataInputStream in = new DataInputStream(fstream);

			Vector fileData = new Vector();
			// Each record is a four-byte big-endian length followed by that many bytes, handed
			// whole to DriveTableEntry.init; reading stops once no bytes remain available.
			while (in.available() >= 1) {
				byte[] entry = new byte[in.readInt()];
				in.read(entry);
				DriveTableEntry drive = createDriveEntry(entry);
				fileData.add(drive);
			}

			fstream.close();
			this.debug.exit(STRINGS[1], this.CLASS, STRINGS[20]);
			return fileData;
		} catch (Exception e) {
			e.printStackTrace();
			throw new KLMException(e.getLocalizedMessage());
		}
	}

	private Hashtable parseTableData (Vector table) throws KLMException {
		this.debug.entry(STRINGS[1], this.CLASS, STRINGS[29]);

		Hashtable parseTableData = new Hashtable();
		if (table == null) {
			return parseTableData;
		}

		String sn = null;
		for (int i = 0; i < table.size(); i++) {
			DriveTableEntry data = (DriveTableEntry) table.elementAt(i);
			try {
				// If decoding with the named charset throws, the bytes fall back to the platform
				// default charset, so a key is always produced.
				sn = new String((byte[]) data.getSN(), STRINGS[43]);
			} catch (Exception e) {
				sn = new String((byte[]) data.getSN());
			}
			this.debug.trace(STRINGS[1], this.CLASS, STRINGS[15], STRINGS[59]
					+ sn);
			parseTableData.put(sn, data);
		}

		this.debug.exit(STRINGS[1], this.CLASS, STRINGS[21]);
		return parseTableData;
	}

	public DriveTableEntry createDriveEntry (byte[] entry) throws KLMException {
		this.debug.entry(STRINGS[1], this.CLASS, STRINGS[60]);

		DriveTableEntry drive = new DriveTableEntry();
		drive.init(entry);

		this.debug.exit(STRINGS[1], this.CLASS, STRINGS[19]);
		return drive;
	}

	private String getFileName() throws Exception {
		this.debug.entry(STRINGS[1], this.CLASS, STRINGS[6]);

		try {
			String file = null;
			urlString = (String) this.config.get(STRINGS[66]);
			// When the configuration supplies a URL, only its path part is used, and a malformed
			// URL yields null. Either way the method returns here, and the fallback below is not
			// reached.
			if (urlString != null) {
				try {
					URL url = new URL(urlString);
					file = url.getFile();
				} catch (Exception e) {
					file = null;
				}
				return file;
			}

			if (file != null) {
				File f = new File(file);
				if (f.exists()) {
					return file;
				}

			}

			String propertyValue = (String) AccessController
					.doPrivileged(new PrivilegedAction() {
						public Object run () {
							return System
									.getProperty(PROPERTY_NAME);
						}
					});
			// Without a configured URL, the file name is one of three fixed names, chosen by which
			// prefix the privileged system-property value starts with; any other value takes the
			// last name.
			if (propertyValue.startsWith(STRINGS[4])) {
				file = STRINGS[25];
			} else if (propertyValue.startsWith(STRINGS[3])) {
				file = STRINGS[14];
			} else {
				file = STRINGS[65];
			}
			this.debug.exit(STRINGS[1], this.CLASS, STRINGS[35]);
			return file;
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void migrate () throws Exception {
		final String METHOD = STRINGS[1];

		this.debug.entry(STRINGS[1], this.CLASS, METHOD);
		// FileData is null only when no file path was resolved, so nothing is written and no
		// statistics are dumped.
		if (FileData == null) {
			this.debug
					.trace(STRINGS[1], this.CLASS, METHOD, STRINGS[16]);
			this.debug.exit(STRINGS[1], this.CLASS, METHOD);
			return;
		}
		this.debug.trace(STRINGS[1], this.CLASS, METHOD, STRINGS[0]
				+ FileData.size());
		for (int i = 0; i < FileData.size(); i++) {
			DriveTableEntry data = (DriveTableEntry) FileData.elementAt(i);

			this.debug.trace(STRINGS[1], this.CLASS, METHOD, STRINGS[8] + data.toString());

			byte[] ser = (byte[]) data.getObject(STRINGS[31]);
			// Entries without a serial are skipped silently and not counted.
			if (ser == null) continue;
			String serStr = null;
			try {
				serStr = new String((byte[]) ser, STRINGS[22]);
			} catch (Exception e) {
				serStr = new String((byte[]) ser);
			}
			// An all-zero serial is logged and skipped; such entries are not counted either.
			if (!isSSNValid(ser)) {
				this.debug.trace(STRINGS[1], this.CLASS, METHOD, STRINGS[64] + serStr + STRINGS[39]);
			} else {
				byte[] wwn = (byte[]) data.getObject(STRINGS[55]);
				String wwnStr = null;
				// The WWN is kept as hex only when it is exactly eight bytes; otherwise the device
				// is stored with a null WWN.
				if ((wwn != null) && (isWWNValid(wwn))) {
					wwnStr = TKLMUtil.byteArrayToHexString((byte[]) wwn);
				}

				this.debug.trace(STRINGS[1], this.CLASS, METHOD, STRINGS[53] + serStr);

				KLMDevice device = new KLMDevice();
				device.setSerialNumber(serStr);
				device.setWwn(wwnStr);

				X509Certificate devcert = (X509Certificate) data.getObject(STRINGS[48]);
				if (devcert != null) device.setDeviceCertificate(devcert.getEncoded());

				device.setIpAddress((String) data.getObject(STRINGS[37]));

				String keyAlias1 = (String) data.getObject(STRINGS[10]);
				String keyAlias2 = (String) data.getObject(STRINGS[40]);
				String symAlias = (String) data.getObject(STRINGS[28]);

				if (keyAlias1 != null) device.setKeyAlias1(keyAlias1);
				if (keyAlias2 != null) device.setKeyAlias2(keyAlias2);
				if (symAlias != null) device.setSymAlias(symAlias);

				int deviceType = determineDeviceTypeFromSSN(serStr);

				// Precedence: either key alias or a serial read as TS3592 wins first; then a
				// symmetric alias gives LTO; everything else is counted as unknown. For example,
				// serial "123A45678901" with no aliases becomes TS3592 because its fourth
				// character is 'A'.
				if ((keyAlias1 != null) || (keyAlias2 != null) || (deviceType == KLMDeviceType.DefaultDeviceType.TS3592.ordinal())) {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
					device.setOrigDeviceType(KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
					device.setPending(false);
					this.countDevicesJag += 1;
				} else if ((symAlias != null) || (deviceType == KLMDeviceType.DefaultDeviceType.LTO.ordinal())) {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
					device.setOrigDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
					device.setPending(false);
					this.countDevicesLTO += 1;
				} else if ((symAlias != null) && (deviceType == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal())) {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
					device.setOrigDeviceType(deviceType);
					device.setPending(false);
					this.countDevicesUnknown += 1;
				} else {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
					device.setOrigDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
					device.setPending(false);
					this.countDevicesUnknown += 1;
				}

				// Each accepted device is persisted as soon as it is built, so a failing create
				// leaves earlier devices already written.
				DeviceMetaDataEntity deviceDao = DeviceMetaDataEntity.getInstance();

				this.debug.trace(STRINGS[1], this.CLASS, METHOD, STRINGS[18] + device.toString());
				deviceDao.create(device);
			}
		}
		dumpStat();
		this.debug.exit(STRINGS[1], this.CLASS, METHOD);
	}

	/**
	 * Looks only at index 3, so the serial must have at least four characters. The result is
	 * TS3592 when that character is 'A', 'B' or 'C', and UNKNOWN otherwise.
	 */
	int determineDeviceTypeFromSSN (String serialNumber) {
		int type = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
		String SSN = serialNumber;
		char[] ssn = SSN.toCharArray();

		if ((ssn[3] == 'C') || (ssn[3] == 'A') || (ssn[3] == 'B')) type = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();

		return type;
	}

	public boolean isSSNValid (byte[] ssn) {
		final String METHOD = STRINGS[49];

		// A wrong length is only logged, not rejected; a serial is invalid only when every byte is
		// zero, and an empty array counts as all zero.
		if (ssn.length != 12) {
			this.debug.trace(STRINGS[1], this.CLASS, METHOD, STRINGS[30] + ssn.length + STRINGS[5]);
		}

		boolean isNull = true;

		for (int i = 0; i < ssn.length; i++) {
			if (ssn[i] != 0) {
				isNull = false;
				break;
			}
		}
		this.debug.trace(STRINGS[1], this.CLASS, METHOD, STRINGS[57] + isNull);
		if (isNull) {
			return false;
		}
		return true;
	}

	public boolean isWWNValid (byte[] wwn) {
		final String METHOD = STRINGS[47];

		// Only the length is checked, so eight zero bytes still pass.
		if (wwn.length != 8) {
			this.debug.trace(STRINGS[32], this.CLASS, METHOD, STRINGS[45] + wwn.length + STRINGS[62]);
			return false;
		}
		return true;
	}

	@Override
	public void dumpStat () {
		final String METHOD = STRINGS[61];

		// The counters are inherited fields that migrate increments, so the total is only
		// meaningful after migrate has run. Each line is framed with the system line separator.
		int countDevicesTotal = this.countDevicesJag + this.countDevicesLTO + this.countDevicesUnknown;

		String nl = System.getProperty(STRINGS[11]);
		StringBuffer stat = new StringBuffer();
		stat.append(nl + STRINGS[46]);
		stat.append(nl + STRINGS[52] + this.countDevicesJag + nl);
		stat.append(nl + STRINGS[56] + this.countDevicesLTO + nl);
		stat.append(nl + STRINGS[12] + this.countDevicesUnknown + nl);
		stat.append(nl + STRINGS[41] + countDevicesTotal + nl);
		stat.append(STRINGS[54] + nl);

		this.debug.trace(STRINGS[1], this.CLASS, STRINGS[17], stat.toString());
	}

	@Override
	public void rollback () throws Exception {
	}

	static {
		// Fills the 68-entry table from two packed runs, the second continuing at the index where
		// the first stopped. The public constants and the default file name are then picked out of
		// it by index.
		String[] stringArray = new String[68];
		int count = unpackStrings("", 31, 77, stringArray, 0);
		unpackStrings("", 26, 54, stringArray, count);
		STRINGS = stringArray;
		PROPERTY_NAME = decodeString("", 120, 1);

		DEFAULT_TABLE_FILE = STRINGS[42];

		TAPEDRIVE_SN = STRINGS[67];
		TAPEDRIVE_WWN = STRINGS[2];

		TAPEDRIVE_CALIAS = STRINGS[34];

		TAPEDRIVE_ADDR = STRINGS[7];
		TAPEDRIVE_ALIAS1 = STRINGS[9];
		TAPEDRIVE_ALIAS2 = STRINGS[44];

		TAPEDRIVE_DRIVECERT = STRINGS[38];
		TAPEDRIVE_SYMALIAS = STRINGS[26];

		TAPEDRIVE_DAK = STRINGS[23];
		TAPEDRIVE_DSK = STRINGS[51];

		TAPEDRIVE_HMAC = STRINGS[58];

		TAPEDRIVE_HMAC_SECRET = STRINGS[27];

		TAPEDRIVE_EXTRA_INFO = STRINGS[24];
	}

	// The packed text is a run of chunks; the char following each chunk holds the length of the next one.
	private static int unpackStrings(String packed, int firstLength, int key, String[] target, int count) {
		int chunkLength = firstLength;
		int offset = 0;
		while (true) {
			target[count++] = decodeString(packed.substring(offset, offset + chunkLength), key, 0);
			offset += chunkLength;
			if (offset >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(offset);
			offset++;
		}
	}

	/**
	 * Each character is XORed with key combined with a position-dependent offset that cycles every
	 * seven characters, taken from one of two offset tables. With key 31 at position 0 in pattern
	 * 0, the mask is 31 ^ 110 = 113. Because XOR undoes itself, the same call reverses its own
	 * output; the result is interned.
	 */
	private static String decodeString(String s, int key, int encodingPattern) {
		char ca[] = s.toCharArray();

		int keyOffset = 0;
		for(int i = 0, l = ca.length; i < l; i++) {
			char a = ca[i];
			if(encodingPattern == 0) {
				switch(i % 7)
				{
				case 0: keyOffset = 110; break;
				case 1: keyOffset = 121; break;
				case 2: keyOffset = 93; break;
				case 3: keyOffset = 26; break;
				case 4: keyOffset = 39; break;
				case 5: keyOffset = 48; break;
				default: keyOffset = 13;
				}
			} else {
				switch(i % 7)
				{
				case 0: keyOffset = 103; break;
				case 1: keyOffset = 80; break;
				case 2: keyOffset = 61; break;
				case 3: keyOffset = 65; break;
				case 4: keyOffset = 92; break;
				case 5: keyOffset = 97; break;
				default: keyOffset = 60;
				}
			}
			ca[i] = (char) (a ^ (key ^ keyOffset));
		}
		return new String(ca).intern();
	}
}
