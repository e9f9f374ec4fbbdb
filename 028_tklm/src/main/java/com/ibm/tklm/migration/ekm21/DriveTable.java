package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.Vector;

public class DriveTable {

	private static Vector FileData;

	private static Hashtable TableData;

	public static final String DEFAULT_TABLE_FILE;

	private static String urlString;

	private String className = DriveTable.stringTable[5];

	private KMSDebug debug;

	private static final String[] stringTable;

	static {
		// the strings are stored as length-prefixed, XOR-masked chunks
		String[] blobs = { "", "" };
		char[] firstLengths = { '\u0013', '\u000f' };
		int[] keys = { 22, 44 };
		int[] mask = { 24, 91, 120, 79, 44, 19, 116 };
		String[] decoded = new String[13];
		int count = 0;
		for (int blobIndex = 0; blobIndex < blobs.length; blobIndex++) {
			String blob = blobs[blobIndex];
			int pos = 0;
			int chunkLength = firstLengths[blobIndex];
			while (true) {
				char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
				int j = 0;
				do {
					chars[j] = (char) (chars[j] ^ (keys[blobIndex] ^ mask[j % 7]));
					j++;
				} while (j < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= blob.length()) {
					break;
				}
				chunkLength = blob.charAt(pos);
				pos++;
			}
		}
		stringTable = decoded;
		DEFAULT_TABLE_FILE = stringTable[9];
	}

	public void init(String driveTableFName) throws KLMException {
		debug = KMSDebug.getInstance();
		FileData = this.loadDriveTableFile(driveTableFName);
		if (FileData != null) {
			TableData = this.parseTableData(FileData);
		} else {
			TableData = new Hashtable();
		}
	}

	private Vector loadDriveTableFile(String filename) throws KLMException {
		if (debug.isOn(DriveTable.stringTable[10])) {
			debug.entry(DriveTable.stringTable[7], className,
					DriveTable.stringTable[0]);
		}
		Vector vecDriveEntries = null;
		FileInputStream inFile = null;

		try {
			File f = new File(filename);
			if (!f.exists()) {
				return vecDriveEntries;
			}
			final String filename_f = filename;
			if (!filename.equals("")) {
				inFile = (FileInputStream) AccessController
						.doPrivileged(new PrivilegedAction() {
							public Object run() {
								FileInputStream fis = null;
								try {
									fis = new FileInputStream(filename_f);
								} catch (Exception e) {
								}
								return fis;
							}
						});
			}
			if (inFile == null) {
				return vecDriveEntries;
			}

			DataInputStream dis = new DataInputStream(inFile);
			int storedLength;
			vecDriveEntries = new Vector();
			while (dis.available() >= 1) { // each entry is an int length followed by that many bytes
				storedLength = dis.readInt();
				byte[] entry = new byte[storedLength];
				dis.read(entry);
				DriveTableEntry driveEntryData = this.createDriveEntry(entry);
				vecDriveEntries.add(driveEntryData);
			}
			inFile.close();
			if (debug.isOn(DriveTable.stringTable[7])) {
				debug.exit(DriveTable.stringTable[7], className,
						DriveTable.stringTable[1]);
			}
		} catch (Exception e) {
			throw new KLMException(e.toString());
		}
		return vecDriveEntries;
	}

	private Hashtable parseTableData(Vector vecDriveEntries)
			throws KLMException {
		if (debug.isOn(DriveTable.stringTable[7])) {
			debug.entry(DriveTable.stringTable[7], className,
					DriveTable.stringTable[11]);
		}
		Hashtable retVal = new Hashtable();
		if (vecDriveEntries == null) {
			return retVal;
		}
		for (int i = 0; i < vecDriveEntries.size(); i++) {
			DriveTableEntry drive = (DriveTableEntry) vecDriveEntries
					.elementAt(i);
			String sn = null;
			try {
				sn = new String(drive.getSN(), DriveTable.stringTable[2]);
			} catch (Exception e) {
				sn = new String(drive.getSN());
			}
			if (debug.isOn(DriveTable.stringTable[7])) {
				debug.trace(DriveTable.stringTable[7], className,
						DriveTable.stringTable[6],
						DriveTable.stringTable[12] + sn);
			}
			retVal.put(sn, drive);
		}
		if (debug.isOn(DriveTable.stringTable[7])) {
			debug.exit(DriveTable.stringTable[7], className,
					DriveTable.stringTable[8]);
		}

		return retVal;
	}

	public DriveTableEntry createDriveEntry(byte[] driveEntry)
			throws KLMException {
		if (debug.isOn(DriveTable.stringTable[7])) {
			debug.entry(DriveTable.stringTable[7], className,
					DriveTable.stringTable[3]);
		}
		DriveTableEntry newEntry = new DriveTableEntry();
		newEntry.init(driveEntry);
		if (debug.isOn(DriveTable.stringTable[7])) {
			debug.exit(DriveTable.stringTable[7], className,
					DriveTable.stringTable[4]);
		}
		return newEntry;
	}

	public boolean migrate() {
		boolean isMigrated = true;
		for (int i = 0; i < FileData.size(); i++) {

			DriveTableEntry driveEntry = (DriveTableEntry) FileData
					.elementAt(i);
		}
		return isMigrated;
	}
}
