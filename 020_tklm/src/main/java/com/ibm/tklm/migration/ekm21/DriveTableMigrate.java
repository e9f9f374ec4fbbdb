/*
 * Reads a binary drive table file of length-prefixed records into DriveTableEntry objects and
 * stores each entry that has a usable serial number as a KLMDevice through DeviceMetaDataEntity.
 * The constructor calls init, which finds the file with getFileName and loadDriveTableFile. init
 * fills the static FileData vector and the TableData map keyed by serial number, and migrate then
 * walks FileData. Because both fields are static, whichever instance ran init last decides what
 * every instance's migrate sees. Device type comes from key aliases and the fourth serial
 * character, and dumpStat traces the per-type counts.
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
	 * Records in file order; null when no input stream was opened, which makes migrate return at
	 * once.
	 */
	private static Vector FileData;
	/**
	 * Same entries keyed by serial number as a string; a repeated serial replaces the earlier
	 * entry because Hashtable.put overwrites.
	 */
	private static Hashtable TableData;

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
	 * Only traced on mismatch by isSSNValid; unlike the WWN length, it does not reject an entry.
	 */
	public static final int SSN_LENGTH = 12;
	public static final int WWN_LENGTH = 8;
	
	private static String urlString;
	private KMSDebug debug;
	private Properties config;
	
	private KeyStore ks;
	private Connection conn;

	/**
	 * config must be set before init, because getFileName reads the table location from it.
	 */
	public DriveTableMigrate(Connection conn, Properties config) throws Exception {
		this.config = config;
		init();
	}

	@Override
	public void init() throws KLMException {
		// If loading throws, the static fields keep whatever an earlier init stored.
		final String METHOD =strings[49];
		debug = KMSDebug.getInstance();
		debug.entry(METHOD, CLASS, strings[52]);
		try {
			FileData = loadDriveTableFile();
			if (FileData != null) {
				TableData = parseTableData(FileData);
			} else {
				// An empty map, not null, so lookups on TableData need no null check.
				TableData = new Hashtable();
			}
		} catch (KLMException kmse) {
			throw kmse;
		}
		debug.exit(METHOD, CLASS, strings[3]);
	}

	/**
	 * Checks the file against one system-property directory, then resolves the full path against
	 * another. Returns null only when that path is null or empty. Any failure is printed and
	 * rethrown as a KLMException carrying the original message.
	 */
	private Vector loadDriveTableFile() throws KLMException {
		final String METHOD = strings[21];
		debug.entry(METHOD, CLASS, strings[57]);
		try {
			String file_name = getFileName ();
			MigrateUtil.checkFile (System.getProperty(strings[56]),
						file_name, 2);
			String file_path = MigrateUtil.
					getFullPath (System.getProperty(strings[25]),
						file_name);
			FileInputStream fis = null;
			try {
				if(file_path != null && !file_path.equals("")) {
					fis = new FileInputStream(file_path);
				}
			} catch (Exception ex) {
				throw ex;
			}
			if (fis == null) {
				return null;
			}
			DataInputStream dis = new DataInputStream(fis);
			Vector entries = new Vector();

			// Each record is a big-endian 4-byte length followed by that many bytes; for example
			// int 5 then five bytes yields one entry. The loop ends when no bytes remain.
			while (dis.available() >= 1) {
				int len = dis.readInt();
				byte[] b = new byte[len];
				dis.read(b);
				entries.add(createDriveEntry(b));
			}
			fis.close();
			debug.exit(strings[49], CLASS, strings[35]);
			return entries;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new KLMException(ex.getLocalizedMessage());
		}
	}

	/**
	 * Keys use the charset named by strings[54] and fall back to the platform default if that
	 * conversion throws; null input gives an empty map.
	 */
	private Hashtable parseTableData(Vector entries) throws KLMException {
		final String METHOD = strings[49];
		debug.entry(METHOD, CLASS, strings[26]);
		Hashtable tbl = new Hashtable();
		try {
			if (entries == null) {
				return tbl;
			}
			for (int i = 0; i < entries.size(); i++) {
				DriveTableEntry entry = (DriveTableEntry) entries.elementAt(i);		    	
				String addr = null;
				try {
					addr = new String(entry.getSN(), strings[54]);
				} catch (Exception ex) {
					addr = new String(entry.getSN());
				}
				debug.trace(METHOD, CLASS, strings[50], strings[34] + addr);
				tbl.put(addr, entry);
			}
			debug.exit(METHOD, CLASS, strings[19]);
			return tbl;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * All parsing of the record bytes happens in DriveTableEntry.init.
	 */
	public DriveTableEntry createDriveEntry(byte[] data) throws KLMException {
		final String METHOD = strings[49];
		debug.entry(METHOD, CLASS, strings[23]);
		DriveTableEntry entry = new DriveTableEntry();
		entry.init(data);
		debug.exit(METHOD, CLASS, strings[45]);
		return entry;
	}

    /**
     * A configured URL wins: its path part is returned, or null if the URL is malformed, and no OS
     * default is tried then. Without one, the prefix of the OS property picks one of three
     * built-in names, the third covering every other value.
     */
    private String getFileName () throws Exception {
		final String METHOD = strings[49];
		debug.entry(METHOD, CLASS, strings[59]);
		try {
			String file_name = null;
			DriveTableMigrate.urlString = (String) config.get(strings[58]);
			if (urlString != null) {
				try {
					file_name = new URL(DriveTableMigrate.urlString).getFile ();
				} catch (Exception ex) {
					file_name = null;
				}
				return file_name;
			}
			if (file_name != null) {
				File f = new File(file_name);
				if (f.exists()) {
					return file_name;
				}
			}

			// doPrivileged makes the property read run with this class's own permissions when a
			// security manager is active.
			String os = (String)AccessController.doPrivileged(
							new PrivilegedAction() {
					@Override
					public Object run() {
						return System.getProperty(propertyKey);
					}
					});
			if (os.startsWith(strings[9])) {
				file_name = strings[55];
			} else if (os.startsWith(strings[38])) {
				file_name = strings[43];
			} else {
				file_name = strings[7];
			}
			debug.exit(METHOD, CLASS, strings[10]);
			return file_name;
		} catch (Exception ex) {
			throw ex;
		}
   }

   @Override
   public void migrate() throws Exception {
		final String METHOD = strings[49];
		String METHOD_NAME = strings[49];
	debug.entry(METHOD, CLASS, METHOD_NAME);
		try {
			// No file was opened, so nothing is migrated and dumpStat is not called.
			if (FileData == null) {
				debug.trace(METHOD_NAME, CLASS, METHOD, strings[18]);
				debug.exit(METHOD_NAME, CLASS, METHOD);
				return;
			}
			} catch (Exception ex) {
				throw ex;
			}
		debug.trace(METHOD_NAME, CLASS, METHOD, strings[37] +
				FileData.size());
		for (int i = 0; i < FileData.size(); i++) {
			DriveTableEntry entry = (DriveTableEntry) FileData.elementAt(i);
			debug.trace(METHOD_NAME, CLASS, METHOD, strings[12] + 
					entry.toString());
			byte SSN[] = (byte[]) entry.getObject(strings[67]);
			String SSN_S = null;
			try {
				if (SSN == null) {
					continue;
				}
				SSN_S = null;
				try {
					// Same charset fallback as parseTableData, so the stored serial string matches
					// the TableData key.
					SSN_S = new String((byte[])SSN, strings[29]);
				} catch (Exception ex) {
					SSN_S = new String((byte[])SSN);
				}

				// Fails only when every serial byte is zero.
				if (!isSSNValid(SSN)) { 
					debug.trace(METHOD_NAME, CLASS, METHOD, strings[30] +
						SSN_S + strings[41]);
					continue;
				}
			} catch (Exception ex) {
				throw ex;
			}
			String WWN_S = null;
			byte WWN[] = (byte[]) entry.getObject(strings[33]);
			try {
				if (WWN != null && isWWNValid(WWN)) {
					WWN_S = TKLMUtil.byteArrayToHexString(WWN);
				}
			} catch (Exception ex) {
				throw ex;
			}
			debug.trace(METHOD_NAME, CLASS, METHOD, strings[48] + SSN_S);
			KLMDevice klmDevice = new KLMDevice();
			klmDevice.setSerialNumber(SSN_S);
			klmDevice.setWwn(WWN_S);
			X509Certificate cert = (X509Certificate) 
						entry.getObject(strings[16]);
			try {
				if (cert != null) {
					// getEncoded gives the certificate's DER bytes, which is the form the device
					// record stores.
					klmDevice.setDeviceCertificate(cert.getEncoded());
				}
			} catch (Exception ex) {
				throw ex;
			}
			String addr = (String) entry.getObject(strings[24]);
			klmDevice.setIpAddress(addr);
			String keyAlias1 = (String) entry.getObject(strings[63]);
			String keyAlias2 = (String) entry.getObject(strings[1]);
			String symAlias = (String) entry.getObject(strings[17]);
			try {
				if (keyAlias1 != null) {
					klmDevice.setKeyAlias1(keyAlias1);
				}
			} catch (Exception ex) {
				throw ex;
			}
			try {
				if (keyAlias2 != null) {
					klmDevice.setKeyAlias2(keyAlias2);
				}
			} catch (Exception ex) {
				throw ex;
			}
			try {
				if (symAlias != null) {
					klmDevice.setSymAlias(symAlias);
				}
			} catch (Exception ex) {
				throw ex;
			}
			// Either key alias, or an A, B or C at serial index 3, gives TS3592. Otherwise a
			// symmetric alias gives LTO, and the rest count as unknown. Example: serial
			// 0000C1234567 with no aliases goes to TS3592 and raises countDevicesJag. Every branch
			// clears pending.
			int sCardDtype = determineDeviceTypeFromSSN(SSN_S);
			try {
				if (keyAlias1 != null || keyAlias2 != null ||
						sCardDtype == KLMDeviceType.
								DefaultDeviceType.TS3592.ordinal()) {
					klmDevice.setDeviceType(KLMDeviceType.
							DefaultDeviceType.TS3592.ordinal());
					klmDevice.setOrigDeviceType(KLMDeviceType.
								DefaultDeviceType.TS3592.ordinal());
					klmDevice.setPending(false);
					countDevicesJag++;
				} else if (symAlias != null ||
					sCardDtype == KLMDeviceType.
							DefaultDeviceType.LTO.ordinal()) {
					klmDevice.setDeviceType(KLMDeviceType.
							DefaultDeviceType.LTO.ordinal());
					klmDevice.setOrigDeviceType(KLMDeviceType.
							DefaultDeviceType.LTO.ordinal());
					klmDevice.setPending(false);
					countDevicesLTO++;
				} else if (symAlias != null  &&
					sCardDtype == KLMDeviceType.
							DefaultDeviceType.UNKNOWN.ordinal()) {
					klmDevice.setDeviceType(KLMDeviceType.
							DefaultDeviceType.UNKNOWN.ordinal());
					klmDevice.setOrigDeviceType(sCardDtype);
					klmDevice.setPending(false);
					countDevicesUnknown++;
				} else {
					klmDevice.setDeviceType(KLMDeviceType.
							DefaultDeviceType.UNKNOWN.ordinal());
					klmDevice.setOrigDeviceType(KLMDeviceType.
							DefaultDeviceType.UNKNOWN.ordinal());
					klmDevice.setPending(false);
					countDevicesUnknown++;
				}
			} catch (Exception ex) {
				throw ex;
			}
			DeviceMetaDataEntity de = DeviceMetaDataEntity.
						getInstance();
			debug.trace(METHOD_NAME, CLASS, METHOD, strings[27] +
				klmDevice.toString());
			// An exception here ends the loop before dumpStat, and devices created earlier in the
			// loop are not removed here.
			de.create(klmDevice);
		}
		dumpStat();
		debug.exit(METHOD_NAME, CLASS, METHOD);
	}

	@Override
	public void rollback() throws Exception {
	}

	/**
	 * Reads only index 3, so the serial must have at least four characters; any letter other than
	 * A, B or C yields UNKNOWN.
	 */
	int determineDeviceTypeFromSSN(String ssn) {
		int DType = KLMDeviceType.DefaultDeviceType.
					UNKNOWN.ordinal();
		char ssn_chars[] = ssn.toCharArray();
		if (ssn_chars[3] == 'C' ||
			ssn_chars[3] == 'A' || ssn_chars[3] == 'B') {
			DType = KLMDeviceType.DefaultDeviceType.
					TS3592.ordinal();
		}
		return DType;
	}


	/**
	 * Returns true as soon as any byte is nonzero, so an all-zero array of any length, or an empty
	 * array, is invalid; the length check only traces.
	 */
	public boolean isSSNValid(byte[] SSN) {
		final String METHOD = strings[32];
		if (SSN.length != SSN_LENGTH) {
			debug.trace(strings[49], CLASS, METHOD, strings[13] +
				SSN.length + strings[46]);
		}
		boolean result = true;
		for (int i = 0; i < SSN.length; i++) {
			if (SSN[i] != 0) {
				result = false;
				break;
			}
		}
		debug.trace(strings[49], CLASS, METHOD, strings[20] + result);
		if (result) {
			return false;
		}
		return true;
	}

	/**
	 * Rejects any length other than exactly 8 bytes, tracing the actual length.
	 */
	public boolean isWWNValid(byte[] WWN) {
		final String METHOD = strings[5];
		if (WWN.length != WWN_LENGTH) {
			debug.trace(strings[49], CLASS, METHOD, strings[61] +
				WWN.length + strings[64]);
			return false;
		}
		return true;
	}

	@Override
	public void dumpStat() {
		final String METHOD = strings[0];
		int tot = countDevicesJag + countDevicesLTO + countDevicesUnknown;
		String ls = System.getProperty(strings[4]); 
		StringBuffer sb = new StringBuffer();
		sb.append(ls + strings[40]);
		sb.append(ls + strings[15] + countDevicesJag + ls);
		sb.append(ls + strings[42] + countDevicesLTO + ls);
		sb.append(ls + strings[51] + countDevicesUnknown + ls);
		sb.append(ls + strings[22] + tot + ls);
		sb.append(strings[47] + ls);

		debug.trace(strings[49], CLASS, strings[2], sb.toString());
	}

	// Undoes the XOR masking of one encoded piece; at least one char is always processed.
	private static String decode(String piece, int key, int[] mask) {
		char[] chars = piece.toCharArray();
		int j = 0;
		do {
			// The mask index cycles every seven chars; for example j = 8 uses mask[1].
			chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			j++;
		} while (j < chars.length);
		return new String(chars).intern();
	}

	private static final String[] strings;
	private static final String propertyKey;
	
	static {
		// Fills 68 slots in reading order, and the public constants and propertyKey are then taken
		// by index, so they depend on that order.
		final String[] strngs = new String[68];
		final int[] mask = { 35, 96, 123, 57, 127, 7, 44 };
		int k = 0;

		// Two encoded blocks; each piece is prefixed by the length of the next one.
		String buf = "";
		int count = buf.length();
		char delim = 8;
		char decoder = 106;
		int i = -1;
		boolean lastBlock = false;
		for (;;) {
			String x = buf.substring(++i, i + delim);
			strngs[k++] = decode(x, decoder, mask);
			// i now points at the char holding the next piece's length. Past the end of the first
			// block, the loop restarts on the second with a new length and key, and it stops after
			// the second block.
			if ((i += delim) < count) {
				delim = buf.charAt(i);
				continue;
			}
			if (lastBlock) {
				break;
			}
			buf = "";
			count = buf.length();
			delim = 10;
			decoder = 122;
			i = -1;
			lastBlock = true;
		}
		strings = strngs;
		TAPEDRIVE_DRIVECERT = strings[60];
		TAPEDRIVE_SN = strings[28];
		TAPEDRIVE_ALIAS2 = strings[65];
		TAPEDRIVE_CALIAS = strings[8];
		TAPEDRIVE_ALIAS1 = strings[31];
		TAPEDRIVE_EXTRA_INFO = strings[53];
		TAPEDRIVE_WWN = strings[39];
		TAPEDRIVE_DSK = strings[36];
		TAPEDRIVE_HMAC_SECRET = strings[14];
		TAPEDRIVE_HMAC = strings[66];
		TAPEDRIVE_ADDR = strings[6];
		TAPEDRIVE_SYMALIAS = strings[62];
		DEFAULT_TABLE_FILE = strings[44];
		TAPEDRIVE_DAK = strings[11];
		propertyKey = decode("", 85, new int[] { 5, 32, 63, 105, 82, 103, 49 });
	}
}
