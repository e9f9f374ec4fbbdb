package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Read a file containing drive entries and store them into a hash table.
 */
public class DriveTable {

	private static final String[] strings;

	static {
		// the strings are stored in two packed parts, each a series of
		// length-prefixed chunks XOR-encoded with the part's key
		int[] mask = {73, 25, 33, 57, 6, 72, 37};
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 6;
		int offset = -1;
		int key = 91;
		boolean lastPart = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			}
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 7;
			offset = -1;
			key = 29;
		}
		strings = decoded;
	}

	private static String urlString = null;
	private static Vector FileData = null;
	private static Hashtable TableData = null;
	private String className = strings[10];

	// The default drive table file location
	public static final String DEFAULT_TABLE_FILE = strings[0];

	private  KMSDebug debug = null;

	/**
	 * Initializes the drive table data by reading the given file.
	 *
	 */
	public void init(String fileName) throws KLMException {
	    
		debug = KMSDebug.getInstance();
	
		// read configuration data
		FileData = loadDriveTableFile(fileName);

		if (FileData != null) {
			TableData = parseTableData(FileData);
		}
		else {
			TableData = new Hashtable();
		}

	}

	/**
	 * Read the configuration file containing drive entries.
	 * 
     * @return Vector
     * @throws KLMException 
	 */
	private Vector loadDriveTableFile(String fileName) throws KLMException {
	
		Vector vDriveTableEntry = null;

		if (debug.isOn(strings[4]))
			debug.entry(strings[11], className, strings[5]);

		DataInputStream bais = null;

		try {
			
			// open configuration file
			File checkExists = new File(fileName);
			if (checkExists.exists() == false) {
				return null;
			}

			final String pathCopy = fileName;
			
			// open the file inside a privileged block
			PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
				public Object run() throws IOException {

					return new FileInputStream(pathCopy);
				}

			};

			FileInputStream fis = null;
			if (fileName.equals("") == false)
				fis = (FileInputStream) AccessController.doPrivileged(action);

			if (fis == null) {
				return null;
			}

			bais = new DataInputStream(fis);

			vDriveTableEntry = new Vector();

			while (bais.available() >= 1) {

				// first int is the length
				int fileRecordLength = bais.readInt();
				byte[] fileRecordData = new byte[fileRecordLength];

				// read record
				bais.read(fileRecordData);

				// create the drive entry from the file data
				DriveTableEntry dte = createDriveEntry(fileRecordData);
				vDriveTableEntry.add(dte);
			}

			bais.close();

			if (debug.isOn(strings[11])) {
				debug.exit(strings[11], className, strings[3]);
			}

		}
		catch (Exception e) {
			throw new KLMException(e.toString());
		}

		return vDriveTableEntry;
	}

	/**
	 * Convert the vector containing the FileData into a hash table.
	 *
	 * @param  Vector vFileData - vector of FileData objects
	 * @return Hashtable - hash table of drive data
	 */
	private Hashtable parseTableData(Vector vFileData) throws KLMException {

		if (debug.isOn(strings[11])) debug.entry(strings[11], className, strings[6]);

		Hashtable ht = new Hashtable();

		if (vFileData == null) return ht;

		for (int i = 0; i < vFileData.size(); i++) {

			DriveTableEntry dte = (DriveTableEntry) vFileData.elementAt(i);
			String keyName = null;
			try {
				keyName = new String(dte.getSN(), strings[7]);
			}
			catch (Exception e) {
				keyName = new String(dte.getSN());
			}

			if (debug.isOn(strings[11])) debug.trace(strings[11], className, strings[9], strings[8] + keyName);

			ht.put(keyName, dte);

		}

		if (debug.isOn(strings[11])) debug.exit(strings[11], className, strings[2]);
		return ht;
	}

	
	/**
	 * Create DriveEntry from the byte array read from file
     * @param dataArray
     * @return DriveTableEntry
     * @throws KLMException
     */
	public DriveTableEntry createDriveEntry(byte[] dataArray) throws KLMException {
		
		if (debug.isOn(strings[11])) debug.entry(strings[11], className, strings[1]);

		DriveTableEntry dte = new DriveTableEntry();
		dte.init(dataArray);

		if (debug.isOn(strings[11])) debug.exit(strings[11], className, strings[12]);
		return dte;
	}

	
	/**
	 * Walks the loaded drive entries without changing them; always returns true.
	 * @return boolean
	 */
    public boolean migrate() {
		
		boolean success = true;

		for (int i = 0; i < FileData.size(); i++) {
			DriveTableEntry dte = (DriveTableEntry) FileData.elementAt(i);
		}

		return success;

	}
}
