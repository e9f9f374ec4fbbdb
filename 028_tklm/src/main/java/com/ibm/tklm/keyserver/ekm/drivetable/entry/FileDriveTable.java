/*
 * Keeps an in-memory table of drive entries, keyed by each entry's serial number turned into a
 * string and shared by every instance through static fields. It supports adding, updating, finding
 * and soft-deleting entries. Deleted entries stay in the table with a deleted mark so that the
 * mark can travel to other tables. The table can be exported as a byte stream of length-prefixed
 * entries, merged with or replaced by such a stream, and written to a file through a temporary
 * file that then replaces it. configure must run before the other methods, since it sets the debug
 * object they all check and the config from which the file path is read.
 */
package com.ibm.tklm.keyserver.ekm.drivetable.entry;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTableBackend;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTableEntry;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.AccessController;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class FileDriveTable extends DriveTableBackend {
	private static Vector unusedList;
	/**
	 * Static, so every instance reads and writes one table; values are DriveTableEntry objects,
	 * including ones marked deleted.
	 */
	private static Hashtable entries;
	/**
	 * Filled by the static initializer and used by index for debug names, messages, charset names
	 * and config keys.
	 */
	private static final String[] strings;
	private String componentName = strings[15];
	public static final String sourceName;
	/**
	 * Assigned only in configure, and nearly every method calls debug.isOn, so configure has to be
	 * called first.
	 */
	private KMSDebug debug;
	/**
	 * Overwritten on each getFilePath call with the configured value, which may be null.
	 */
	private static String filePath;
	/**
	 * Static and shared by all instances; configure replaces it only when given a non-null config.
	 */
	private static Config config;
	private Audit audit;

	public FileDriveTable() {
	}

	/**
	 * Does nothing; config and audit are taken in configure.
	 */
	@Override
	public void initialize(Config config, Audit audit) throws KLMException {
	}

	/**
	 * Builds a new entry from the given fields but does not put it into the table; addEntry does
	 * that.
	 */
	@Override
	public DriveTableEntry createEntry(byte[] wwName, byte[] serialNumber,
			Map entryFields) throws KLMException {
		String endofRoutine = strings[36];
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, endofRoutine);

		DriveTableEntry result = new DriveTableEntry(config, audit);
		result.init(wwName, serialNumber, entryFields);

		if (debug.isOn(strings[59]))
			debug.exit(strings[59], componentName, endofRoutine);
		return result;
	}

	/**
	 * Rebuilds one entry from the bytes that exportData produced; used when parsing streams and
	 * the table file.
	 */
	@Override
	public DriveTableEntry createEntryFromBytes(byte[] entry)
			throws KLMException {
		String endofRoutine = strings[36];
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, strings[55]);

		DriveTableEntry result = new DriveTableEntry(config, audit);
		result.init(entry);

		if (debug.isOn(strings[59]))
			debug.exit(strings[59], componentName, endofRoutine);
		return result;
	}

	/**
	 * Changes an existing, non-deleted entry in place; a missing serial number or a deleted entry
	 * is an error, not an add.
	 */
	@Override
	public void updateEntry(byte[] wwName, byte[] serialNumber, Map entryFields)
			throws KLMException {
		String endofRoutine = strings[19];

		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, endofRoutine);

		if (serialNumber == null) {
			throw new KLMException(strings[16]);
		}
		String serialNumberString;
		// The key is built with the charset named by strings[25], falling back to the platform
		// default charset if that fails, so every lookup must build keys the same way.
		try {
			serialNumberString = new String(serialNumber, strings[25]);
		} catch (Exception e) {
			serialNumberString = new String(serialNumber);
		}
		if (entries.containsKey(serialNumberString)) {
			DriveTableEntry oldEntry = (DriveTableEntry) entries
					.get(serialNumberString);
			if (oldEntry.isDeleted()) {
				throw new KLMException(strings[47]);
			}
			if (wwName != null) {
				oldEntry.setWWName(wwName);
			}
			// A field whose type the entry does not accept is skipped silently; a null value
			// removes the field instead of storing null.
			if (entryFields != null) {
				for (Iterator itr = (Iterator) entryFields.entrySet()
						.iterator(); itr.hasNext();) {
					Map.Entry key_value = (Map.Entry) itr.next();
					if (!oldEntry.isValidEntryType((String) key_value.getKey())) {
						continue;
					}
					if (key_value.getValue() != null) {
						oldEntry.setObject((String) key_value.getKey(),
								key_value.getValue());
					} else {
						oldEntry.removeObject((String) key_value.getKey());
					}
				}

			}

			// Puts the same object back under the same key, so the table ends up holding the entry
			// just changed.
			entries.remove(serialNumberString);
			entries.put(serialNumberString, oldEntry);
		} else {
			throw new KLMException(strings[14]);
		}

		if (debug.isOn(strings[59]))
			debug.exit(strings[59], componentName, strings[31]);
	}

	/**
	 * Returns the entry for the serial number, or null when it is absent or the given fields do
	 * not match; a null serial number is an error.
	 */
	@Override
	public DriveTableEntry findEntry(byte[] serialNumber, Map entryFields)
			throws KLMException {
		String endofRoutine = strings[61];
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, endofRoutine);

		if (serialNumber == null) {
			throw new KLMException(strings[6]);
		}
		String serialNumberString;
		try {
			serialNumberString = new String(serialNumber, strings[25]);
		} catch (Exception e) {
			serialNumberString = new String(serialNumber);
		}
		if (entries.containsKey(serialNumberString)) {
			DriveTableEntry oldEntry = (DriveTableEntry) entries
					.get(serialNumberString);

			// A non-null but empty map, or one with no field of a valid type, leaves isEntryGood
			// false, so null is returned even though the entry exists.
			if (entryFields != null) {
				// the last field of a valid type decides the match
				boolean isEntryGood = false;
				for (Iterator itr = (Iterator) entryFields.entrySet()
						.iterator(); itr.hasNext();) {
					Map.Entry key_value = (Map.Entry) itr.next();
					if (!oldEntry.isValidEntryType((String) key_value.getKey())) {
						continue;
					}
					if (key_value.getValue() != oldEntry
							.getObject((String) key_value.getKey())) {
						isEntryGood = false;
					} else {
						isEntryGood = true;
					}
				}
				if (isEntryGood) {
					return oldEntry;
				}

			} else {
				if (debug.isOn(strings[59]))
					debug.exit(strings[59], componentName, strings[58]);
				// With no fields given, presence alone counts as a match, and a deleted entry is
				// returned too.
				return oldEntry;
			}
		}

		return null;
	}

	/**
	 * Adds an entry, or replaces one only if the entry held under that serial number is marked
	 * deleted; a live duplicate is rejected.
	 */
	@Override
	public void addEntry(DriveTableEntry newEntry) throws KLMException {
		String endofRoutine = strings[65];

		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, endofRoutine);

		if (newEntry == null) {
			throw new KLMException(strings[20]);
		}
		if (newEntry.getSN() == null) {
			throw new KLMException(strings[12]);
		}

		String serialNumberString;
		// This key uses the charset named by strings[43] and falls back to the platform default if
		// that fails.
		try {
			serialNumberString = new String(newEntry.getSN(), strings[43]);
		} catch (Exception e) {
			serialNumberString = new String(newEntry.getSN());
		}

		if (entries.containsKey(serialNumberString)) {
			DriveTableEntry oldEntry = (DriveTableEntry) entries
					.get(serialNumberString);
			if (oldEntry.isDeleted()) {
				entries.remove(serialNumberString);
				// The replacement is marked updated, which is what lets mergeEntries on another
				// table accept it when its timestamp is newer.
				newEntry.setUpdated();
				entries.put(serialNumberString, newEntry);
			} else {
				throw new KLMException(strings[26]);
			}
		} else {
			entries.put(serialNumberString, newEntry);
		}

		if (debug.isOn(strings[59]))
			debug.exit(strings[59], componentName, strings[52]);
	}

	/**
	 * Follows the same matching rule as findEntry but answers with a boolean; a null serial number
	 * gives false instead of an error.
	 */
	@Override
	public boolean matchesEntry(byte[] serialNumber, Map entryFields)
			throws KLMException {
		String endofRoutine = strings[21];
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, endofRoutine);

		if (serialNumber == null) {
			return false;
		}
		String serialNumberString;
		try {
			serialNumberString = new String(serialNumber, strings[25]);
		} catch (Exception e) {
			serialNumberString = new String(serialNumber);
		}
		if (entries.containsKey(serialNumberString)) {
			DriveTableEntry oldEntry = (DriveTableEntry) entries
					.get(serialNumberString);

			if (entryFields != null) {
				// the last field of a valid type decides the match
				boolean isEntryGood = false;
				for (Iterator itr = (Iterator) entryFields.entrySet()
						.iterator(); itr.hasNext();) {
					Map.Entry key_value = (Map.Entry) itr.next();
					if (!oldEntry.isValidEntryType((String) key_value.getKey())) {
						continue;
					}
					if (key_value.getValue() != oldEntry
							.getObject((String) key_value.getKey())) {
						isEntryGood = false;
					} else {
						isEntryGood = true;
					}
				}
				if (isEntryGood)
					return true;
			} else {
				if (debug.isOn(strings[59]))
					debug.exit(strings[59], componentName, strings[11]);
				return true;
			}
		}
		return false;
	}

	@Override
	public DriveTableEntry lookupEntry(Map hashKey) throws KLMException {
		return null;
	}

	/**
	 * The enumeration covers every value in the table, deleted entries included.
	 */
	@Override
	public Enumeration getEntries() throws KLMException {
		String endofRoutine = strings[4];
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, endofRoutine);

		if (entries != null) {
			if (debug.isOn(strings[59]))
				debug.exit(strings[59], componentName, strings[54]);
			return entries.elements();
		}

		if (debug.isOn(strings[59]))
			debug.exit(strings[59], componentName, strings[54]);
		return null;
	}

	/**
	 * Soft delete: the entry keeps its key and is only marked deleted, so exports carry the
	 * deletion to other tables and addEntry can later reuse the key; writeToFile leaves it out of
	 * the file.
	 */
	@Override
	public void deleteEntry(byte[] serialNumber) throws KLMException {
		String endofRoutine = strings[1];
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, endofRoutine);

		// A null serial number is ignored, but an unknown one throws.
		if (serialNumber == null) {
			return;
		}
		String serialNumberString;
		try {
			serialNumberString = new String(serialNumber, strings[25]);
		} catch (Exception e) {
			serialNumberString = new String(serialNumber);
		}
		if (entries.containsKey(serialNumberString)) {
			DriveTableEntry oldEntry = (DriveTableEntry) entries
					.get(serialNumberString);
			oldEntry.setDeleted();
			entries.remove(serialNumberString);
			entries.put(serialNumberString, oldEntry);
			if (debug.isOn(strings[59]))
				debug.exit(strings[59], componentName, strings[48]);
			return;
		}
		throw new KLMException(strings[13]);
	}

	/**
	 * Deleted entries are exported as well, which is how a deletion reaches the table that merges
	 * this stream.
	 */
	@Override
	public byte[] exportEntries() throws KLMException {
		String endofRoutine = strings[38];
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, strings[37]);

		try {
			ByteArrayOutputStream versionBaos = new ByteArrayOutputStream();

			// each entry is written as a 4-byte length followed by its data
			Enumeration contents = entries.elements();
			while (contents.hasMoreElements()) {
				DriveTableEntry fde = (DriveTableEntry) contents.nextElement();

				byte[] entry = fde.exportData();
				int elen = entry.length;
				// The length is written as four big-endian bytes; for example, 300 becomes 00 00
				// 01 2C.
				versionBaos.write(intToBytes(elen, 4));
				versionBaos.write(entry);
			}
			if (debug.isOn(strings[59]))
				debug.exit(strings[59], componentName, endofRoutine);
			return versionBaos.toByteArray();
		} catch (Exception e) {
			throw new KLMException(e);
		}
	}

	/**
	 * Parses a stream in the exportEntries format and folds it into the local table entry by entry
	 * instead of replacing it.
	 */
	@Override
	public void mergeEntries(byte[] entrySet) throws KLMException {
		String endofRoutine = strings[0];
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, strings[45]);

		if (entrySet == null) {
			throw new KLMException(strings[72]);
		}

		Hashtable ht = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(entrySet);

			Vector v = new Vector();
			// Each pass reads a 4-byte big-endian length followed by that many bytes; BigInteger
			// reads the prefix as signed, so a high first bit gives a negative length.
			while (bais.available() > 0) {
				byte[] ibuf = new byte[4];
				bais.read(ibuf, 0, ibuf.length);
				BigInteger bi = new BigInteger(ibuf);
				int ilen = bi.intValue();
				// A length longer than the whole input stops parsing and returns before anything
				// is merged, leaving the local table unchanged.
				if (ilen > entrySet.length) {

					debug.trace(strings[59], componentName, strings[27],
							strings[22]);
					return;
				}

				byte[] buffer = new byte[ilen];
				bais.read(buffer);
				DriveTableEntry dte = createEntryFromBytes(buffer);

				if (debug.isOn(strings[59])) {
					debug.trace(strings[59], componentName, strings[40],
							strings[64] + dte.toEntryString());
				}
				v.add(dte);
			}

			// If the stream repeats a serial number, the last occurrence wins in toHashtable.
			ht = toHashtable(v);
		} catch (Exception e) {
			throw new KLMException(e);
		}

		if (ht != null) {
			if (debug.isOn(strings[59])) {
				debug.trace(strings[59], componentName, strings[40],
						strings[63]);
			}

			Enumeration keys = ht.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (debug.isOn(strings[59])) {
					debug.trace(strings[59], componentName, strings[40],
							strings[34] + key);
				}

				// An unknown key is added only if the incoming entry is not deleted, so a deletion
				// never adds an entry that was not there.
				if (!entries.containsKey(key)) {
					DriveTableEntry dte = (DriveTableEntry) ht.get(key);

					if (!dte.isDeleted()) {
						entries.put(key, dte);
					}
				} else {
					DriveTableEntry dte = (DriveTableEntry) ht.get(key);
					DriveTableEntry localDte = (DriveTableEntry) entries
							.get(key);

					// An incoming deletion marks the local entry deleted but keeps the local
					// object with its own data.
					if (dte.isDeleted()) {
						if (debug.isOn(strings[59])) {

							debug.trace(strings[59], componentName,
									strings[40], strings[70]);
						}
						DriveTableEntry myDte = (DriveTableEntry) entries
								.get(key);
						myDte.setDeleted();
						entries.remove(key);
						entries.put(key, myDte);
					} else if (dte.isUpdated()) {
						if (debug.isOn(strings[59])) {

							debug.trace(strings[59], componentName,
									strings[40], strings[17]);

							debug.trace(strings[59], componentName,
									strings[40], strings[9]
											+ localDte.getTimeStamp());

							debug.trace(
									strings[59],
									componentName,
									strings[40],
									strings[35]
											+ dte.getTimeStamp());
						}

						if (dte.getTimeStamp().after(localDte.getTimeStamp())) {
							entries.remove(key);
							entries.put(key, dte);
						}
					}
				}
			}
		}

		if (debug.isOn(strings[59]))
			debug.exit(strings[59], componentName, endofRoutine);
	}

	/**
	 * Parses a stream in the same format as mergeEntries and swaps the whole table for the result,
	 * deleted entries included.
	 */
	@Override
	public void replaceEntries(byte[] entrySet) throws KLMException {
		String endofRoutine = strings[39];
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, strings[68]);

		if (entrySet == null) {
			throw new KLMException(strings[5]);
		}

		Hashtable ht;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(entrySet);

			Vector v = new Vector();

			while (bais.available() > 0) {
				byte[] ibuf = new byte[4];
				bais.read(ibuf, 0, ibuf.length);
				BigInteger bi = new BigInteger(ibuf);
				int ilen = bi.intValue();
				// A length longer than the input makes the method return with the old table kept
				// whole.
				if (ilen > entrySet.length) {
					debug.trace(strings[59], componentName, strings[41],
							strings[7]);
					return;
				}

				byte[] buffer = new byte[ilen];
				bais.read(buffer);
				DriveTableEntry dte = createEntryFromBytes(buffer);

				v.add(dte);
			}

			ht = toHashtable(v);
		} catch (Exception e) {
			throw new KLMException(e);
		}

		// A zero-length input parses into an empty table, so it clears every entry.
		if (ht != null) {
			entries = ht;
		}

		if (debug.isOn(strings[59]))
			debug.exit(strings[59], componentName, endofRoutine);
	}

	/**
	 * Sets debug before anything else because the rest of the method uses it.
	 */
	@Override
	public void configure(Config config, Audit audit) throws KLMException {
		String endofRoutine = strings[32];
		this.debug = KMSDebug.getInstance();
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, strings[42]);

		if (config != null) {
			FileDriveTable.config = config;
		}

		if (audit != null) {
			this.audit = audit;
		}

		// The table is written only when it holds at least one entry, so an empty table never
		// overwrites the file.
		try {
			if (entries.size() >= 1)
				writeToFile();
		} catch (Exception e) {
			throw new KLMException(e.toString());
		}
		if (debug.isOn(strings[59]))
			debug.exit(strings[59], componentName, endofRoutine);
	}

	/**
	 * Writes the table to the file under the same non-empty rule as configure.
	 */
	@Override
	public void flush() throws KLMException {
		String endofRoutine = strings[2];
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, strings[67]);
		try {
			if (entries.size() >= 1)
				writeToFile();
		} catch (Exception e) {
			throw new KLMException(e.toString());
		}
		if (debug.isOn(strings[59]))
			debug.exit(strings[59], componentName, endofRoutine);
	}

	/**
	 * Returns null when the file does not exist or the path is empty, otherwise one entry for each
	 * record, using the 4-byte length prefix that writeToFile uses.
	 */
	private Vector readFromFile() throws KLMException {
		String endofRoutine = strings[50];

		if (debug.isOn(strings[44]))
			debug.entry(strings[59], componentName, strings[56]);
		try {
			String fileName = getFilePath();
			File file = new File(fileName);
			FileInputStream fis = null;

			if (!file.exists()) {
				return null;
			}
			if (!fileName.equals(""))
				fis = (FileInputStream) AccessController
						.doPrivileged(new OpenInputAction(this, fileName));

			if (fis == null) {
				return null;
			}
			DataInputStream dis = new DataInputStream(fis);
			Vector v = new Vector();

			// readInt reads the same big-endian length that DataOutputStream.writeInt wrote.
			while (dis.available() >= 1) {
				int len = dis.readInt();
				byte[] buffer = new byte[len];
				dis.read(buffer);
				DriveTableEntry dte = createEntryFromBytes(buffer);

				v.add(dte);
			}
			fis.close();
			if (debug.isOn(strings[59]))
				debug.exit(strings[59], componentName, endofRoutine);
			return v;
		} catch (Exception e) {
			throw new KLMException(e.toString());
		}
	}

	/**
	 * Writes every non-deleted entry to a temporary file next to the table file, then deletes the
	 * old file and renames the temporary one into its place.
	 */
	private synchronized void writeToFile() throws KLMException {
		String endofRoutine = strings[53];
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, strings[57]);
		try {
			String returnValue = getFilePath();

			File fhandleNew = null;
			FileOutputStream fos = null;
			File fhandle = new File(returnValue);
			// entries are written to a temporary file that then replaces the table file
			fhandleNew = new File(returnValue + strings[24]);

			// If creating the temporary file fails, the parent directories are created only when
			// they are missing, and creation is tried once more; failing when the parent already
			// exists raises an error instead.
			if (!fhandleNew.exists()) {
				try {
					fhandleNew.createNewFile();
				} catch (IOException ioex) {
					File file = fhandleNew.getAbsoluteFile().getParentFile();
					if (!file.exists()) {
						try {
							if (!file.mkdirs()) {
								throw new KLMException(strings[66]
										+ returnValue + strings[62]);
							} else {
								fhandleNew.createNewFile();
							}
						} catch (IOException e) {
							throw (KLMException) new KLMException().initCause(e);
						}
					} else {
						throw (KLMException) new KLMException().initCause(ioex);
					}
				}
			}

			// The stream is opened inside a privileged action, so the file permission is checked
			// against this code rather than its callers.
			fos = (FileOutputStream) AccessController
					.doPrivileged(new OpenOutputAction(this, fhandleNew.getPath()));

			BufferedOutputStream bos = new BufferedOutputStream(fos);
			Enumeration contents = entries.elements();

			while (contents.hasMoreElements()) {
				ByteArrayOutputStream baos = null;
				DataOutputStream dos = null;
				try {
					baos = new ByteArrayOutputStream();
					dos = new DataOutputStream(baos);
					DriveTableEntry dte = (DriveTableEntry) contents
							.nextElement();

					// A deleted entry gives an empty buffer, so no record is written for it and
					// deleted entries do not survive a reload from the file.
					if (!dte.isDeleted()) {
						byte[] converted = dte.exportData();
						int elen = converted.length;
						dos.writeInt(elen);
						dos.write(converted);
					}
					bos.write(baos.toByteArray());
					bos.flush();
				} catch (Exception e) {
					throw new KLMException(e);
				}
			}

			// The temporary file is closed before the rename; deleting the old file first lets the
			// rename succeed where it cannot overwrite an existing file.
			bos.close();
			if (fhandle.exists())
				fhandle.delete();

			fhandleNew.renameTo(fhandle);
		} catch (Exception e) {
			throw new KLMException(strings[33]);
		}
		if (debug.isOn(strings[59]))
			debug.exit(strings[59], componentName, endofRoutine);
	}

	/**
	 * Takes the path from config under the key strings[60] when it is set; otherwise it picks one
	 * of three built-in names from the platform name.
	 */
	private String getFilePath() throws Exception {
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, strings[8]);

		try {
			String fileNameToUse = null;
			filePath = (String) config.get(strings[60]);

			// A configured value must be a URL, and only its file part is used; a value that
			// cannot be parsed gives null.
			if (filePath != null) {
				try {
					URL url = new URL(filePath);
					fileNameToUse = url.getFile();
					return fileNameToUse;
				} catch (Exception e) {
					return null;
				}
			}
			if (fileNameToUse != null) {
				File file = new File(fileNameToUse);
				if (file.exists()) {
					return fileNameToUse;
				}
			}

			// The platform name is read in a privileged action; names starting with strings[23] or
			// strings[10] get their own defaults, and any other name gets strings[49].
			String returnName = (String) AccessController
					.doPrivileged(new PlatformNameAction(this));

			if (returnName.startsWith(strings[23]))
				fileNameToUse = strings[51];
			else if (returnName.startsWith(strings[10]))
				fileNameToUse = strings[28];
			else {
				fileNameToUse = strings[49];
			}

			if (debug.isOn(strings[59]))
				debug.exit(strings[59], componentName, strings[18]);
			return fileNameToUse;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Keys each entry by its serial number using the strings[25] charset with the default
	 * fallback, the same rule updateEntry uses; null input gives an empty table.
	 */
	private Hashtable toHashtable(Vector newEntries) throws KLMException {
		String endofRoutine = strings[30];
		if (debug.isOn(strings[59]))
			debug.entry(strings[59], componentName, strings[69]);

		Hashtable err = new Hashtable();
		if (newEntries == null) {
			return err;
		}

		for (int i = 0; i < newEntries.size(); i++) {
			DriveTableEntry oldEntry = (DriveTableEntry) newEntries.elementAt(i);
			String key;
			try {
				key = new String(oldEntry.getSN(), strings[25]);
			} catch (Exception e) {
				key = new String(oldEntry.getSN());
			}
			if (debug.isOn(strings[59])) {
				debug.trace(strings[59], componentName, strings[29],
						strings[3] + key);
			}
			// A later entry with the same serial number overwrites the earlier one.
			err.put(key, oldEntry);
		}
		if (debug.isOn(strings[59]))
			debug.exit(strings[59], componentName, endofRoutine);
		return err;
	}

	/**
	 * Encodes i as bytelength big-endian bytes, right-aligned and zero-padded, by way of its hex
	 * string.
	 */
	static byte[] intToBytes(int i, int bytelength) throws KLMException {
		byte[] result = new byte[bytelength];
		String s = Integer.toHexString(i);
		// Pads an odd-length hex string to whole bytes; for example, 300 gives "12c" and then
		// "012c", two bytes, at offset 2 in a 4-byte result: 00 00 01 2C.
		if (s.length() % 2 == 1) {
			s = "0" + s;
		}
		// A negative i has an 8-digit hex string, so it needs four bytes; for example, -1 gives FF
		// FF FF FF, and a bytelength under 4 throws for it.
		if (s.length() / 2 > bytelength) {
			throw new KLMException(strings[46]);
		}
		int offset = bytelength - s.length() / 2;
		// Each pass uses two hex digits, since j is also incremented inside the index expression,
		// and writes one byte.
		for (int j = 0; j < s.length(); j++) {
			result[(offset + j / 2)] = (byte) ((Character.digit(s.charAt(j),
					16) << 4) + Character.digit(s.charAt((++j)), 16));
		}

		return result;
	}

	// decodes the string table
	static {
		// Each run of characters is XORed, position by position, with the pass's mask combined
		// with the seven-value key cycled by index. The first run of each pass has a fixed length,
		// and each later run's length is the character just before it. A second pass with its own
		// mask and first length follows, then the loop ends, and each result is interned into the
		// array.
		String[] decoded = new String[73];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 11;
		int position = -1;
		int mask = 6;
		boolean lastPart = false;
		int[] keys = { 22, 114, 82, 83, 99, 101, 51 };
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength)
					.toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (mask ^ keys[j % 7]));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 6;
			position = -1;
			mask = 59;
			lastPart = true;
		}
		// Assigned once here, so strings is ready before any constructor reads strings[15] for
		// componentName.
		strings = decoded;
		sourceName = strings[71];
	}
}
