/*
 * Reads a binary table of tape drive records from a file and migrates each record into a device
 * record created through DeviceMetaDataEntity. The constructor calls init, which picks the file
 * name, reads the length-prefixed records into DriveTableEntry objects, and indexes them by serial
 * number. migrate then walks those entries, skips records whose serial number is missing or all
 * zero, picks a device type, updates the per-type counters and creates one device per entry. The
 * loaded entries, the index and the URL string are static, so every instance shares whatever the
 * last init loaded.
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
	 * Assigned by index from the string table in the static initializer at the end of the class.
	 */
	public final static String DEFAULT_TABLE_FILE;
	public final static String TAPEDRIVE_SN;
	public final static String TAPEDRIVE_WWN;
	public final static String TAPEDRIVE_CALIAS;
	public final static String TAPEDRIVE_ADDR;
	public final static String TAPEDRIVE_ALIAS1;
	public final static String TAPEDRIVE_ALIAS2;
	public final static String TAPEDRIVE_DRIVECERT;
	public final static String TAPEDRIVE_SYMALIAS;
	public final static String TAPEDRIVE_DAK;
	public final static String TAPEDRIVE_DSK;
	public final static String TAPEDRIVE_HMAC;
	public final static String TAPEDRIVE_HMAC_SECRET;
	public final static String TAPEDRIVE_EXTRA_INFO;

	public final static int SSN_LENGTH = 12;
	public final static int WWN_LENGTH = 8;
	
	/**
	 * Set by init and read by migrate; null means no file was opened, and migrate then returns
	 * without creating anything.
	 */
	private static Vector FileData = null;
	/**
	 * Maps the decoded serial number to its entry; when two entries share a serial number, the
	 * later one replaces the earlier.
	 */
	private static Hashtable TableData = null;
	private static String urlString = null;
	private KMSDebug debug = null;
	private Properties config = null;
	private KeyStore ks = null;
	private Connection conn = null;

	/**
	 * Loading happens here through init, so a failure to read or parse the file surfaces as an
	 * exception from the constructor.
	 */
	public DriveTableMigrate(Connection conn, Properties config)
			throws Exception {
		this.config = config;
		init();
	}

	@Override
	public void init() throws KLMException {
		debug = KMSDebug.getInstance();	
		debug.entry(strings[16], CLASS, strings[32]);
		try {
			FileData = loadDriveTableFile();
			if (FileData != null) {
				TableData = parseTableData(FileData);
			} else {
				TableData = new Hashtable();
			}
		} catch (KLMException klme) {
			throw klme;
		}
		debug.exit(strings[16], CLASS, strings[36]);
	}

	/**
	 * Returns null when the resolved full path is null or empty, which makes init fall back to an
	 * empty index; any other failure is rethrown as a KLMException carrying the original localized
	 * message.
	 */
	private Vector loadDriveTableFile() throws KLMException {
		debug.entry(strings[16], CLASS, strings[54]);
		try {
			String fileName = getFileName();

			// Open the file
			FileInputStream fstr = null;
			
			MigrateUtil.checkFile(System.getProperty(strings[22]), fileName, 2);
			
			String rcbfullpath =  MigrateUtil.getFullPath(
					  System.getProperty(strings[31]),
					  fileName);
			
			try {
				if ((rcbfullpath != null) && (!(rcbfullpath.equals(""))))
				    fstr = new FileInputStream(rcbfullpath);
			} catch (Exception ex) {
				throw ex;
			}
			if (fstr == null) {
				return null;
			}
			DataInputStream istr = new DataInputStream(fstr);
			Vector tempData = new Vector();

			// each record is an int length followed by that many bytes
			while (istr.available() >= 1) {
				int recLen = istr.readInt();
				byte b[] = new byte[recLen];
				istr.read(b);
				DriveTableEntry dtentry = createDriveEntry(b);
				tempData.add(dtentry);
			}

			fstr.close();
			debug.exit(strings[16], CLASS, strings[62]);
			return tempData;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new KLMException(ex.getLocalizedMessage());
		}
	} 

	/**
	 * Keys are built from the raw serial bytes of each entry, so a null input yields an empty
	 * table rather than an error.
	 */
	private Hashtable parseTableData(Vector table) throws KLMException {
		String methodName = strings[16];
		debug.entry(methodName, CLASS, strings[3]);
		Hashtable result = new Hashtable();

		try {
			if (table == null) {
				return result;
			}

			for (int i = 0; i < table.size(); i++) {
				DriveTableEntry entry = (DriveTableEntry) table.elementAt(i);
				String ssn = null;
				try {
				   // Decodes with a named charset and falls back to the platform default charset
				   // if that decoding throws.
				   ssn = new String(entry.getSN(), strings[67]);
				} catch (Exception e) {
					ssn = new String(entry.getSN());
				}
				
				debug.trace(methodName, CLASS, strings[38], strings[52] + ssn);
				result.put(ssn, entry);
			}
			debug.exit(methodName, CLASS, strings[64]);
			return result;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public DriveTableEntry createDriveEntry(byte[] data) throws KLMException {
		debug.entry(strings[16], CLASS, strings[10]);
		DriveTableEntry entry = new DriveTableEntry();
		entry.init(data);
		debug.exit(strings[16], CLASS, strings[18]);
		return entry;
	}

	/**
	 * A URL in the configuration wins and yields its file part, or null if the URL is malformed;
	 * otherwise a system property chooses among three fixed file names.
	 */
	private String getFileName() throws Exception {

		debug.entry(strings[63], CLASS, strings[26]);
		try {
			String path= null;
			String fileName = null;

			urlString = (String) config.get(strings[27]);
			if (urlString != null) {
				try {
					URL url = new URL(urlString);
					fileName = url.getFile();
				} catch (Exception ex) {
					fileName = null;
				}
				return fileName;
			} else if (path != null && (new File(path)).exists()) {
				return path;
			} else {
				// The property is read inside a privileged action so the read runs with this
				// code's own permissions.
				String propertyValue = (String) AccessController
						.doPrivileged(new PrivilegedAction() {
							private final String propertyName;

							{
								char[] chars = "".toCharArray();
								int[] mask = {1, 106, 13, 9, 17, 112, 32};
								for (int j = 0; j < chars.length; j++) {
									chars[j] = (char) (chars[j] ^ (45 ^ mask[j % 7]));
								}
								propertyName = new String(chars).intern();
							}

							public Object run() {
								String tempStr = (String) System
										.getProperty(propertyName);
								return tempStr;
							}
						});
				// Prefixes are tested in order and the first match wins; any value matching
				// neither prefix gets the third name.
				if (propertyValue.startsWith(strings[61])) { 
					fileName = strings[0];
				} else if (propertyValue.startsWith(strings[11])) { 
					fileName = strings[43];
				} else {
					fileName = strings[34];
				}
			}

			debug.exit(strings[16], CLASS, strings[19]);
			return fileName;

		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Entries are processed in file order; a failure from any setter or from the create call
	 * propagates out and dumpStat is not reached.
	 */
	@Override
	public void migrate() throws Exception {

		String methodName = strings[16];
		debug.entry(methodName, CLASS, methodName);
		try {
			if (FileData == null) {
				debug.trace(methodName, CLASS, methodName, strings[21]);
				debug.exit(methodName, CLASS, methodName);
				return;
			}
		} catch (Exception ex) {
			throw ex;
		}
		debug.trace(methodName, CLASS, methodName, strings[4] + FileData.size());
		for (int i=0; i<FileData.size(); i++) {
			
			DriveTableEntry entry = (DriveTableEntry) FileData.elementAt(i);
			debug.trace(methodName, CLASS, methodName, strings[15] + entry.toString());
			// An entry without a serial number is skipped without a trace, while an all-zero one
			// is skipped with a trace.
			byte[] ekmSSN = (byte[])entry.getObject(strings[29]);
			
			try {
				if (ekmSSN == null) {
					continue;
				}
			} catch (Exception ex) {
				throw ex;
			}
			String serialNumber = null;
			try {
				serialNumber = new String(ekmSSN, strings[65]);
			} catch (Exception e) {
				serialNumber = new String(ekmSSN);
			}
			
			try {
				if (!isSSNValid(ekmSSN)) {
					debug.trace(strings[16], CLASS, methodName, strings[66] + serialNumber + strings[40]);
					continue;
				}
			} catch (Exception ex) {
				throw ex;
			}
			// A WWN is kept only when it has exactly eight bytes; otherwise the device is created
			// with a null WWN.
			byte[] ekmWWN = (byte[])entry.getObject(strings[14]);
			String wwn = null;
			try {
				if ((ekmWWN != null) && (isWWNValid(ekmWWN))) {
					wwn = TKLMUtil.byteArrayToHexString(ekmWWN);
				}
			} catch (Exception ex) {
				throw ex;
			}	
			debug.trace(strings[16], CLASS, methodName, strings[50] + serialNumber);
			KLMDevice device = new KLMDevice();
			device.setSerialNumber(serialNumber);
			device.setWwn(wwn);

			// The certificate is stored in its encoded form as returned by getEncoded.
			X509Certificate cert = (X509Certificate)entry.getObject(strings[30]);
			try {
				if (cert != null) {
					device.setDeviceCertificate(cert.getEncoded());
				}
			} catch (Exception ex) {
				throw ex;
			}

			String ipAddr = (String)entry.getObject(strings[55]);
			device.setIpAddress(ipAddr);

			String alias1 = (String)entry.getObject(strings[17]);
			String alias2 = (String)entry.getObject(strings[8]);
			String symAlias = (String)entry.getObject(strings[48]);

			try {
				if (alias1 != null) {
					device.setKeyAlias1(alias1);
				}
			} catch (Exception ex) {
				throw ex;
			}
			try {
				if (alias2 != null) {
					device.setKeyAlias2(alias2);
				}
			} catch (Exception ex) {
				throw ex;
			}
			try {
				if (symAlias != null) {
					device.setSymAlias(symAlias);
				}
			} catch (Exception ex) {
				throw ex;
			}
			// Aliases take precedence over the serial number: an entry with only a symmetric alias
			// whose fourth serial character is 'A' is still typed TS3592, because that check runs
			// first.
			int value = determineDeviceTypeFromSSN(serialNumber);
			try {
				if ((alias1 != null || alias2 != null) ||  
						   (value == KLMDeviceType.DefaultDeviceType.TS3592.ordinal())) {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
					device.setOrigDeviceType(KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
					device.setPending(false);
					// These counters are not declared in this class; dumpStat sums and reports
					// them.
					countDevicesJag++;
				} else if (symAlias != null || (value == KLMDeviceType.DefaultDeviceType.LTO.ordinal())) {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
					device.setOrigDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
					device.setPending(false);
					countDevicesLTO++;
				} else if ((symAlias != null) && (value == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal())) {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
					device.setOrigDeviceType(value);
					device.setPending(false);
					countDevicesUnknown++;
				} else {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
					device.setOrigDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
					device.setPending(false);
					countDevicesUnknown++;
				}
			} catch (Exception ex) {
				throw ex;
			}
			DeviceMetaDataEntity deviceDAO = DeviceMetaDataEntity.getInstance();
			
			debug.trace(methodName, CLASS, methodName, strings[12] + device.toString());
			deviceDAO.create(device);
		}
		dumpStat();
		debug.exit(strings[16], CLASS, methodName);
	}
			
	/**
	 * Reads the fourth character, so the serial must have at least four characters; for
	 * "000C12345678" index 3 is 'C' and the result is TS3592, anything else gives UNKNOWN.
	 */
	int determineDeviceTypeFromSSN(String serialNum) {
		int value = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
		char[] chars = serialNum.toCharArray();
		if (chars[3] == 'C' ||
			chars[3] == 'A' ||
			chars[3] == 'B') {
			value =  KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
		}
		return value;
	}
	
	/**
	 * A length other than twelve is only traced; the sole rejection is an all-zero array, and an
	 * empty array also counts as all zero and returns false.
	 */
	public boolean isSSNValid(byte[] ekm) {
		String methodName = strings[24];
		if (ekm.length != SSN_LENGTH)  {
			debug.trace(strings[16], CLASS, methodName, strings[44]
					+ ekm.length
					+ strings[56]);
		}

		// a serial number made only of zero bytes is not valid
		boolean isZero = true;
		for (int i = 0; i < ekm.length && isZero; i++) {
			isZero = (ekm[i] == (byte) 0);
		} 

		debug.trace(strings[16], CLASS, methodName, strings[33] + isZero);
		if (isZero) {
			return false;
		}

		return true;
	}
	/**
	 * Unlike the serial check, a wrong length here rejects the value; eight bytes pass regardless
	 * of content.
	 */
	public boolean isWWNValid(byte[] ekm) {
		String methodName = strings[1];
		if (ekm.length != WWN_LENGTH)  {
			debug.trace(strings[16], CLASS, methodName, strings[28]
					+ ekm.length + strings[51]);
			return false;
		}
		return true;
		
	}

	
	@Override
	public void dumpStat() {
		String methodName = strings[49];
		int totalCount = (countDevicesJag + countDevicesLTO + countDevicesUnknown);
	
		String nl = System.getProperty(strings[23]);
		StringBuffer buf = new StringBuffer();
		buf.append(nl
				+ strings[7]);
		buf.append(nl
				+ strings[60]
				+ countDevicesJag + nl);
		buf.append(nl
				+ strings[57]
				+ countDevicesLTO + nl);
		buf.append(nl
				+ strings[46]
				+ countDevicesUnknown + nl);
		buf.append(nl
				+ strings[58]
				+ totalCount + nl);               
		buf.append(strings[41] + nl);
		debug.trace(strings[16], CLASS, strings[37], buf.toString());
	}

	@Override
	public void rollback() throws Exception {

	}
/**
 * Filled once by the static initializer; log text, property keys, file names and the public
 * constants all come from it.
 */
private static final String[] strings;
	// Decodes the string table from two packed tables; the first entry of each
	// table has a fixed length, every further entry is prefixed by its length.
	static {
		String[] strArray = new String[68];
		int i = 0;
		int[] mask = {60, 38, 6, 97, 42, 41, 66};
		String packed = "";
		int key = 104;
		int partLength = 47;
		int offset = 0;
		boolean secondTable = false;
		// Entries are numbered consecutively across both tables, so the second table's strings
		// follow the first's and together must fit the 68 slots.
		while (true) {
			char[] charA = packed.substring(offset, offset + partLength).toCharArray();
			for (int j = 0; j < charA.length; j++) {
				charA[j] = (char) (charA[j] ^ (key ^ mask[j % 7]));
			}
			strArray[i++] = new String(charA).intern();
			offset += partLength;
			if (offset < packed.length()) {
				partLength = packed.charAt(offset);
				offset++;
			} else if (!secondTable) {
				secondTable = true;
				packed = "";
				key = 28;
				partLength = 23;
				offset = 0;
			} else {
				break;
			}
		}
		strings = strArray;

		// The public constants are copied from fixed positions, so reordering the tables would
		// change them.
		String sA[] = strArray;
		TAPEDRIVE_EXTRA_INFO = sA[20];
		DEFAULT_TABLE_FILE = sA[5]; 

		TAPEDRIVE_WWN = sA[42];  
		TAPEDRIVE_DRIVECERT = sA[45];
		TAPEDRIVE_DSK = sA[13]; 
		TAPEDRIVE_DAK = sA[2];  
		TAPEDRIVE_SN = sA[6]; 
		TAPEDRIVE_ALIAS2 = sA[53];
		TAPEDRIVE_CALIAS = sA[9]; 
		TAPEDRIVE_ALIAS1 = sA[35];
		TAPEDRIVE_HMAC_SECRET = sA[25];
		TAPEDRIVE_HMAC = sA[59];
		TAPEDRIVE_ADDR = sA[47]; 
		TAPEDRIVE_SYMALIAS = sA[39]; 
	}

}
