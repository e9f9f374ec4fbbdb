package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.Vector;

public class DriveTable {

	private static Vector FileData;
	private static Hashtable TableData;
	public static final String DEFAULT_TABLE_FILE;
	private static String urlString;
	private String className;
	private KMSDebug debug;
	private static final String[] stringTable;
	
	public DriveTable() {
		this.className = stringTable[10];
	}
	
	public void init(String driveTablePath) throws KLMException {
		try {
			this.debug = KMSDebug.getInstance();
			DriveTable.FileData = this.loadDriveTableFile(driveTablePath);
			if (DriveTable.FileData != null) {
				DriveTable.TableData = this.parseTableData(DriveTable.FileData);
			} else {
				DriveTable.TableData = new Hashtable<Object, Object>();
			}
		} catch (KLMException e) {
			throw wrapException(e);
		}
	}
	
	private Vector loadDriveTableFile(String fileName) throws KLMException {
		String methodName = stringTable[4];
		final String path = fileName;
		try {
			if (this.debug.isOn(stringTable[11])) {
				this.debug.entry(stringTable[8], this.className, methodName);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		try {
			final File file = new File(fileName);
			if (!file.exists()) {
				return null;
			} else {
				FileInputStream fileInputStream = null;
				if (!fileName.equals("")) {
					fileInputStream = (FileInputStream)AccessController.doPrivileged((PrivilegedExceptionAction<FileInputStream>)new PrivilegedExceptionAction() {
                        @Override
                        public FileInputStream run() throws Exception {
                            return new FileInputStream(path);
                        }
                    });
				}
				if (fileInputStream == null) {
					return null;
				}
				DataInputStream dis = new DataInputStream(fileInputStream);
				Vector fileData = new Vector();
				while (dis.available() >= 1) {
					int size = dis.readInt();
					byte[] b = new byte[size];
					dis.read(b);
					DriveTableEntry entry = this.createDriveEntry(b);
					fileData.add(entry);
				}
				fileInputStream.close();
				if (this.debug.isOn(stringTable[8])) {
					this.debug.exit(stringTable[8], this.className, stringTable[0]);
				}
				return fileData;
			}
		} catch (Exception e2) {
			throw new KLMException(e2.toString());
		}
	}
	
	private Hashtable parseTableData(Vector entries) throws KLMException {
		String methodName = stringTable[5];
		try {
			if (this.debug.isOn(stringTable[8])) {
				this.debug.entry(stringTable[8], this.className, methodName);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		Hashtable dataTable = new Hashtable();
		try {
			if (entries == null) {
				return dataTable;
			}
		}
		catch (Exception e) {
			throw wrapException(e);
		}
		for (int i = 0; i < entries.size(); ++i) {
			DriveTableEntry entry = (DriveTableEntry)entries.elementAt(i);
			String sn;
			try {
				sn = new String(entry.getSN(), stringTable[2]);
			}
			catch (Exception e3) {
				sn = new String(entry.getSN());
			}
			try {
				if (this.debug.isOn(stringTable[8])) {
					this.debug.trace(stringTable[8], this.className, stringTable[1], stringTable[6] + sn);
				}
			}
			catch (Exception e2) {
				throw wrapException(e2);
			}
			dataTable.put(sn, entry);
		}
		try {
			if (this.debug.isOn(stringTable[8])) {
				this.debug.exit(stringTable[8], this.className, stringTable[12]);
			}
		}
		catch (Exception e2) {
			throw wrapException(e2);
		}
		return dataTable;
	}
	
	public DriveTableEntry createDriveEntry(byte[] value) throws KLMException {
		String methodName = stringTable[9];
		try {
			if (this.debug.isOn(stringTable[8])) {
				this.debug.entry(stringTable[8], this.className, methodName);
			}
		} catch (KLMException e2) {
			throw wrapException(e2);
		}
		DriveTableEntry entry = new DriveTableEntry();
		try {
			entry.init(value);
			if (this.debug.isOn(stringTable[8])) {
				this.debug.exit(stringTable[8], this.className, stringTable[3]);
			}
		} catch (KLMException e) {
			throw wrapException(e);
		}
		return entry;
	}
	
	public boolean migrate() {
		boolean isSuccess = true;
		for (int i = 0; i < DriveTable.FileData.size(); ++i) {
			DriveTableEntry driveEntry = (DriveTableEntry)DriveTable.FileData.elementAt(i);
		}
		return isSuccess;
	}

	private static Exception wrapException(Exception e) {
		return e;
	}

	// Decodes the string table, stored as two encoded parts of length-prefixed pieces.
	static {
		String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char pieceLength = '\u0013';
		int position = -1;
		int key = 26;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + pieceLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 12;
						break;
					case 1:
						mask = 100;
						break;
					case 2:
						mask = 12;
						break;
					case 3:
						mask = 89;
						break;
					case 4:
						mask = 15;
						break;
					case 5:
						mask = 18;
						break;
					default:
						mask = 68;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += pieceLength) < encodedLength) {
				pieceLength = encoded.charAt(position);
			} else if (!secondPart) {
				encoded = "";
				encodedLength = encoded.length();
				pieceLength = '\u0007';
				position = -1;
				key = 24;
				secondPart = true;
			} else {
				break;
			}
		}
		stringTable = decoded;
		DEFAULT_TABLE_FILE = stringTable[7];
	}
}
