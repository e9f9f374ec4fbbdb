/*
 * Reads a binary file of length-prefixed drive records and writes one KLMDevice per usable record
 * through DeviceMetaDataEntity. The constructor calls init, which resolves the path (getFileName),
 * reads the records (loadDriveTableFile, createDriveEntry) into the static FileData vector and
 * indexes them by serial number into TableData. migrate then walks FileData, so init must have run
 * first. Device type comes from the key aliases and the fourth character of the serial, and
 * per-type counters are reported by dumpStat. The data fields are static, so constructing a second
 * instance replaces what the first one loaded.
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
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is to be used for migrating tape drive entries from the drive table file
 * to the KLM database.
 */
public class DriveTableMigrate extends MigrateComp {

	String CLASS = DriveTableMigrate.class.getName(); 
	private KMSDebug debug;
	private Properties config;
	private KeyStore ks;
	private Connection conn;
	/**
	 * Entries in file order, or null when no file path was resolved; shared by every instance.
	 */
	private static Vector FileData;
	/**
	 * Values are DriveTableEntry objects, and a later entry with the same serial replaces an
	 * earlier one.
	 */
	private static Hashtable TableData; // SSN is the key in this table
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
	 * Used only to trace a serial of unexpected length; such serials are still accepted.
	 */
	public static final int SSN_LENGTH = 12;
	/**
	 * isWWNValid accepts a WWN only when its length equals this value.
	 */
	public static final int WWN_LENGTH = 8;

	/** URL string read from the configuration properties; its file part
	    names the drive table file */
	private static String urlString = null;

    /**
     * Filled in order by the two loops below; code throughout reads it by literal index.
     */
    private static final String[] stringTable;

	// The strings are stored XOR-encoded in two blocks of length-prefixed chunks
	static {
		String[] init = new String[68];
		int i = 0;
		String dbName = "";
		int ctl = dbName.length();
		int nl = 8;
		int n2 = -1;
		String part;
		// The first chunk is nl characters long, and each later chunk's length is the character
		// just before it; for example, with nl 8 the loop reads characters 0 to 7, n2 becomes 8,
		// and if 8 is below ctl the char at 8 gives the next length and reading resumes at 9.
		while (true) {
			++n2;

			part = dbName.substring(n2, n2 + nl);
			char[] cs = part.toCharArray();
			for (int nb = 0; nb < cs.length; ++nb) {
				char ch = cs[nb];
				char mask;
				switch (nb % 7) {
					case 0: mask = 'A'; break;
					case 1: mask = 'f'; break;
					case 2: mask = 'N'; break;
					case 3: mask = ' '; break;
					case 4: mask = '#'; break;
					case 5: mask = (char)5; break;
					default: mask = (char)12; break;
				}
				// Each character is XORed with 9 ^ mask, the mask chosen by its position modulo 7.
				cs[nb] = (char)(ch ^ (9 ^ mask));
			}
			init[i++] = new String(cs).intern();
			if ((n2 += nl) >= ctl) {
				break;
			}
			nl = dbName.charAt(n2) ;
		}
		// The second block continues filling init after the first, with an initial chunk length of
		// 9 and the constant 119 in place of 9.
		dbName = "";
		ctl = dbName.length();
		nl = 9;
		n2 = -1;
		while (true) {
			++n2;

			part = dbName.substring(n2, n2 + nl);
			char[] cs = part.toCharArray();
			for (int nb = 0; nb < cs.length; ++nb) {
				char ch = cs[nb];
				char mask;
				switch (nb % 7) {
					case 0: mask = 'A'; break;
					case 1: mask = 'f'; break;
					case 2: mask = 'N'; break;
					case 3: mask = ' '; break;
					case 4: mask = '#'; break;
					case 5: mask = (char)5; break;
					default: mask = (char)12; break;
				}
				cs[nb] = (char)(ch ^ (119 ^ mask));
			}
			init[i++] = new String(cs).intern();
			if ((n2 += nl) >= ctl) {
				break;
			}
			nl = dbName.charAt(n2) ;
		}
		stringTable = init;
		TAPEDRIVE_SYMALIAS = stringTable[28];
		TAPEDRIVE_ADDR = stringTable[22];
		DEFAULT_TABLE_FILE = stringTable[12];
		TAPEDRIVE_DAK = stringTable[48];
		TAPEDRIVE_HMAC_SECRET = stringTable[61];
		TAPEDRIVE_HMAC = stringTable[34];
		TAPEDRIVE_SN = stringTable[62];
		TAPEDRIVE_CALIAS = stringTable[53];
		TAPEDRIVE_DRIVECERT = stringTable[60];
		TAPEDRIVE_EXTRA_INFO = stringTable[33];
		TAPEDRIVE_WWN = stringTable[54];
		TAPEDRIVE_ALIAS1 = stringTable[0];
		TAPEDRIVE_DSK = stringTable[37];
		TAPEDRIVE_ALIAS2 = stringTable[18];
	}
	
	/**
	 * Loading happens here through init, so a file-reading failure surfaces as an exception from
	 * the constructor.
	 */
	public DriveTableMigrate(Connection conn, Properties props) throws Exception {
		this.config = props;
		this.init();
	}

	@Override
	public void init() throws KLMException {
		this.debug = KMSDebug.getInstance();
		debug.entry(stringTable[6], CLASS, stringTable[56]);
		FileData = loadDriveTableFile();
		// An empty Hashtable keeps TableData non-null when no file was read.
		if (FileData != null)
			TableData = parseTableData(FileData);
		else
			TableData = new Hashtable();

		debug.exit(stringTable[6], CLASS, stringTable[21]);
	}

	/**
	 * Returns null when the resolved old path is null or empty; otherwise each record is a
	 * big-endian int length read by readInt followed by that many bytes, so bytes 00 00 00 05 plus
	 * five more bytes yield one entry.
	 */
	private Vector loadDriveTableFile() throws KLMException {
		debug.entry(stringTable[6], CLASS, stringTable[47]);
		try {
			String newFileFullPath = getFileName();
			MigrateUtil.checkFile(System.getProperty(stringTable[64]), newFileFullPath, 2);
			String oldFileFullPath = MigrateUtil.getFullPath(System.getProperty(stringTable[39]),
					newFileFullPath);

			FileInputStream fis = null;
			if (oldFileFullPath != null && !oldFileFullPath.equals(""))
				fis = new FileInputStream(oldFileFullPath);

			if (fis == null)
				return null;

			DataInputStream dis = new DataInputStream(fis);
			Vector fileContent = new Vector();
			int length;
			// Reads until the stream reports no bytes left.
			while (dis.available() >= 1) {
				length = dis.readInt();
				// A record longer than what remains, for example length 10 with 6 bytes left, or a
				// negative length, stops the load after the stream is closed.
				if (length < 0 || length > dis.available()) {
					fis.close();
					throw new KLMException("Invalid record length: " + length);
				}
				byte[] b = new byte[length];
				dis.read(b);
				DriveTableEntry entry = createDriveEntry(b);
				fileContent.add(entry);
			}
			fis.close();

			debug.exit(stringTable[6], CLASS, stringTable[44]);
			return fileContent;
		} catch (Exception e) {
			e.printStackTrace();
			throw new KLMException(e.getLocalizedMessage());
		}
	}

	/**
	 * The key is the serial decoded with the charset named by stringTable[31], falling back to the
	 * platform default charset if that decoding throws.
	 */
	private Hashtable parseTableData(Vector vector) throws KLMException {
		debug.entry(stringTable[6], CLASS, stringTable[15]);
		Hashtable table = new Hashtable();
		if (vector == null)
			return table;

		for (int i = 0; i < vector.size(); ++i) {
			DriveTableEntry entry = (DriveTableEntry) vector.elementAt(i);
			String tmp = null;
			try {
				tmp = new String(entry.getSN(), stringTable[31]);
			} catch (Exception e) {
				tmp = new String(entry.getSN());
			}
			debug.trace(stringTable[6], CLASS, stringTable[45], stringTable[46] + tmp);
			table.put(tmp, entry);
		}

		debug.exit(stringTable[6], CLASS, stringTable[38]);
		return table;
	}

	@Override
	public void rollback() throws Exception {
	}
	
	/**
	 * Creates a drive table entry from its serialized byte content.
	 */
	public DriveTableEntry createDriveEntry(byte[] b) throws KLMException {
		debug.entry(stringTable[2], CLASS, stringTable[3]);
		DriveTableEntry entry = new DriveTableEntry();
		entry.init(b);
		
		debug.exit(stringTable[6], CLASS, stringTable[19]);
		
		return entry;
	}
	
	/**
	 * A configured URL wins: its file part is returned, or null if the URL cannot be parsed, and
	 * no fallback is tried then. Without a URL, one of three fixed paths is chosen from the prefix
	 * of the value returned by the privileged action.
	 */
	private String getFileName() throws Exception {
		debug.entry(stringTable[6], CLASS, stringTable[10]);
		try {
			String fileName = null;
			// The static urlString is overwritten on every call.
			urlString = (String) config.get(stringTable[35]);
			if (urlString != null) {
				URL url = null;
				try {
					url = new URL(urlString);
					fileName = url.getFile();
					return fileName;
				} catch (Exception e) {
					return null;
				}
			}

			if ((fileName != null) && ((new File(fileName)).exists())) {
				return fileName;
			} else {
				String OSname = (String) AccessController.doPrivileged(new DriveTableMigrate$1(this));

				if (OSname.startsWith(stringTable[8]))
					fileName = stringTable[4];
				else if (OSname.startsWith(stringTable[7]))
					fileName = stringTable[5];
				else
					fileName = stringTable[59];
			}
			debug.exit(stringTable[6], CLASS, stringTable[32]);
			return fileName;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Entries with no serial or an all-zero serial are skipped. A WWN is kept, as a hex string,
	 * only when it has exactly WWN_LENGTH bytes; otherwise the device gets a null WWN instead of
	 * being rejected.
	 */
	@Override
	public void migrate() throws Exception {
		final String methodName = stringTable[6];
		debug.entry(stringTable[6], CLASS, methodName);
		
		if (FileData == null) {
			debug.trace(stringTable[6], CLASS, methodName, stringTable[50]);
		} else {
			debug.trace(stringTable[6], CLASS, methodName, stringTable[16] + FileData.size());
			for (int i = 0; i < FileData.size(); ++i) {
				DriveTableEntry entry = (DriveTableEntry) FileData.elementAt(i);
				debug.trace(stringTable[6], CLASS, methodName, stringTable[1] + entry.toString());
				
				byte[] sn = (byte[]) entry.getObject(stringTable[67]);
				String tmp = null;
				// A null serial is skipped before any counter is touched.
				if(sn==null) continue;
				
				try {
					tmp = new String(sn, stringTable[51]);
				} catch (Exception e) {
					tmp = new String(sn);
				}
				if (!isSSNValid(sn)) {
					debug.trace(stringTable[6], CLASS, methodName, stringTable[36] + tmp + stringTable[41]);
					continue;
				}

				byte[] wwn = (byte[]) entry.getObject(stringTable[65]);
				String strWwn = null;
				if (wwn != null && isWWNValid(wwn)) {
					strWwn = TKLMUtil.byteArrayToHexString(wwn);
				}

				debug.trace(stringTable[6], CLASS, methodName, stringTable[26] + tmp);
				KLMDevice device = new KLMDevice();
				device.setSerialNumber(tmp);
				device.setWwn(strWwn);

				X509Certificate wrappingCert = (X509Certificate) entry
						.getObject(stringTable[24]);
				if (wrappingCert != null)
					device.setDeviceCertificate(wrappingCert.getEncoded());

				String ipAddressAlias = (String) entry.getObject(stringTable[14]);
				device.setIpAddress(ipAddressAlias);

				String keyAlias1 = (String) entry.getObject(stringTable[17]);
				String keyAlias2 = (String) entry.getObject(stringTable[58]);
				String symAlias = (String) entry.getObject(stringTable[42]);

				if (keyAlias1 != null)
					device.setKeyAlias1(keyAlias1);
				if (keyAlias2 != null)
					device.setKeyAlias2(keyAlias2);
				if (symAlias != null)
					device.setSymAlias(symAlias);

				// determineDeviceTypeFromSSN returns only the TS3592 or UNKNOWN ordinal.
				int deviceTypeFromSSN = determineDeviceTypeFromSSN(tmp);

				// Precedence: any key alias or a fourth serial character of A, B or C gives
				// TS3592; otherwise a symmetric alias gives LTO; otherwise UNKNOWN. For example,
				// serial 000C12345678 with no aliases is TS3592.
				if ((keyAlias1 != null || keyAlias2 != null) || 
					(deviceTypeFromSSN == KLMDeviceType.DefaultDeviceType.TS3592.ordinal())) {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
					device.setOrigDeviceType(KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
					device.setPending(false);
					countDevicesJag++;
				} else if (symAlias != null || (deviceTypeFromSSN == KLMDeviceType.DefaultDeviceType.LTO.ordinal())) {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
					device.setOrigDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
					device.setPending(false);
					countDevicesLTO++;
				} else if ((symAlias != null && 
						   (deviceTypeFromSSN == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()))) {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
					device.setOrigDeviceType(deviceTypeFromSSN);
					device.setPending(false);
					countDevicesUnknown++;
				} else {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
					device.setOrigDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
					device.setPending(false);
					countDevicesUnknown++;
				}
				
				// Each device is created separately, so an exception from create stops the
				// remaining entries and skips dumpStat.
				DeviceMetaDataEntity db = DeviceMetaDataEntity.getInstance();
				debug.trace(stringTable[6], CLASS, methodName, stringTable[9] + device.toString());
				db.create(device);
			}

			// Statistics are traced only when file data was loaded.
			dumpStat();
		}
		
		debug.exit(stringTable[6], CLASS, methodName);
	}
	
	/**
	 * The serial must have at least four characters; a shorter one makes chars[3] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	int determineDeviceTypeFromSSN(String ssn) {
		int type = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
		char[] chars = ssn.toCharArray();
		char fourth = chars[3];

		if (fourth == 'C' || fourth == 'A' || fourth == 'B')
			type = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();

		return type;
	}

	@Override
	public void dumpStat() {
		final String methodName = stringTable[52];
		int total = countDevicesJag + countDevicesLTO + countDevicesUnknown;
		String lineSeperator = System.getProperty(stringTable[49]);
		StringBuffer sb = new StringBuffer();
		sb.append(lineSeperator + stringTable[20]);
		sb.append(lineSeperator + stringTable[23] + countDevicesJag + lineSeperator);
		sb.append(lineSeperator + stringTable[29] + countDevicesLTO + lineSeperator);
		sb.append(lineSeperator + stringTable[55] + countDevicesUnknown + lineSeperator);
		sb.append(lineSeperator + stringTable[43] + total + lineSeperator);
		sb.append(stringTable[11] + lineSeperator);
		debug.trace(stringTable[6], CLASS, stringTable[57], sb.toString());
	}
	
	/**
	 * Returns false only when every byte is zero; an empty array also leaves isZero true and so
	 * returns false.
	 */
	public boolean isSSNValid(byte[] sn) {
		final String methodName = stringTable[30];
		boolean result = true;
		if (sn.length != SSN_LENGTH) {
			// a wrong length is only traced, not rejected
			debug.trace(stringTable[6], CLASS, methodName, stringTable[40] + sn.length + stringTable[63]);
		}
		boolean isZero = true;
		for (int i= 0; i< sn.length; ++i) {
			if (sn[i] != 0) {
				isZero = false;
				break;
			}
		}
		debug.trace(stringTable[6], CLASS, methodName, stringTable[66] + isZero);
		if (isZero) {
			result = false;
		}

		return result;
	}
	
	/**
	 * Returns true exactly when the array has WWN_LENGTH bytes, tracing the length otherwise.
	 */
	public boolean isWWNValid(byte[] wwn) {
		final String methodName = stringTable[25];
		boolean result = true;
		if (wwn.length != WWN_LENGTH) {
			debug.trace(stringTable[6], CLASS, methodName, stringTable[13] + wwn.length + stringTable[27]);
			result = false;
		}
		return result;
	}

}
