/*
 * Keeps an in-memory table of drive entries, keyed by the text form of each entry's serial-number
 * bytes, and writes it to a file. Static fields hold the table, so every instance shares it.
 * Deletion is soft: deleteEntry only flags an entry, so exportData still carries the flag, while
 * saveEntriesToFile leaves deleted entries out. exportData, mergeData and replaceData exchange the
 * table as a run of records, each a 4-byte big-endian length followed by one entry's bytes, and
 * the file uses the same layout. configure must run before any method that traces, because it is
 * the only place the debug helper is assigned.
 */
package com.ibm.tklm.keyserver.ekm.drivetable.entry;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTableEntry;
import com.ibm.tklm.keyserver.ekm.drivetable.KeyChain;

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

/**
 * Because config, entries and configuredUrl are static, all instances read and change one table
 * and one configuration.
 */
public class DriveTableStore extends KeyChain {
	private Audit audit;
	private static Config config;
	private static Vector entryList = null;
	/**
	 * Maps the serial-number string to its DriveTableEntry. In this class only replaceData assigns
	 * it, and deleted entries stay in it with their flag set.
	 */
	private static Hashtable entries = null;
	private KMSDebug debug;
	private String component = strings[40];
	/**
	 * Overwritten with the configured store value each time resolveStorePath runs.
	 */
	private static String configuredUrl = null;
	public static final String TYPE_NAME;
	private static final String[] strings;

	static {
		// the string table is kept XOR-encoded in two blobs of length-prefixed chunks
		String[] decoded = new String[73];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		// Starting chunk length and key for the first blob; later chunk lengths are read from the
		// blob itself.
		int chunkLength = 7;
		int pos = -1;
		int key = 33;
		boolean secondBlob = false;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				// The mask cycles through seven values by the character's position in its chunk
				// and is combined with the blob's key.
				switch (k % 7) {
				case 0:
					mask = 60;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 29;
					break;
				case 3:
					mask = 38;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 60;
					break;
				default:
					mask = 36;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// The character right after a chunk gives the next chunk's length; when none is left,
			// the loop either ends or moves on to the second blob.
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (secondBlob) {
				break;
			}
			// Switches to the second blob with its own starting length and key; pos goes back to
			// -1 because the loop increments it before each read.
			secondBlob = true;
			blob = "";
			blobLength = blob.length();
			chunkLength = 15;
			pos = -1;
			key = 72;
		}
		strings = decoded;
		TYPE_NAME = strings[9];
	}

	@Override
	public void initialize(Config config, Audit audit)
			throws KLMException {}

	@Override
	public DriveTableEntry createEntry(byte[] SN, byte[] encrypted, Map attributes)
			throws KLMException {
		if (this.debug.isOn(strings[48]))
			this.debug.entry(strings[48], this.component, strings[69]);

		// The new entry is not stored here; addEntry is what puts an entry into the table.
		DriveTableEntry entry = new DriveTableEntry(config, this.audit);

		entry.init(SN, encrypted, attributes);

		if (this.debug.isOn(strings[48]))
			this.debug.exit(strings[48], this.component, strings[30]);

		return entry;
	}

	@Override
	public DriveTableEntry importEntry(byte[] entryData)
			throws KLMException {
		if (this.debug.isOn(strings[48]))
			this.debug.entry(strings[48], this.component, strings[30]);

		// Rebuilds one entry from one record's bytes without touching the table; mergeData,
		// replaceData and readEntriesFromFile call this for each record.
		DriveTableEntry entry = new DriveTableEntry(config, this.audit);

		entry.init(entryData);

		if (this.debug.isOn(strings[48]))
			this.debug.exit(strings[48], this.component, strings[30]);

		return entry;
	}

	@Override
	public void modifyEntry(byte[] encrypted, byte[] SN, Map attributes)
			throws KLMException {
		if (this.debug.isOn(strings[48]))
			this.debug.entry(strings[48], this.component, strings[11]);

		if (SN == null)
			throw new KLMException(strings[20]);

		// Converts the serial bytes with the named charset and falls back to the platform default
		// if that fails. getEntry, addEntry, deleteEntry and indexBySerial build keys the same
		// way, so the same bytes reach the same slot.
		String keyIdStr = null;
		try {
			keyIdStr = new String(SN, strings[70]);
		} catch (Exception e) {
			keyIdStr = new String(SN);
		}

		if (entries.containsKey(keyIdStr)) {
			DriveTableEntry tableEntry = (DriveTableEntry) entries.get(keyIdStr);

			// A soft-deleted entry cannot be modified; addEntry is the way to replace it.
			if (tableEntry.isDeleted()) {
				throw new KLMException(strings[61]);
			}

			if (encrypted != null) {
				tableEntry.setWWName(encrypted);
			}

			// Attributes of a type the entry does not accept are skipped, and a null value removes
			// the attribute instead of storing null.
			if (attributes != null) {
				Iterator it = attributes.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();

					if (tableEntry.isValidEntryType((String) pair.getKey())) {
						if (pair.getValue() != null)
							tableEntry.setObject((String) pair.getKey(), pair.getValue());
						else {
							tableEntry.removeObject((String) pair.getKey());
						}
					}

				}

			}

			// The changed entry is stored back under its same key.
			entries.remove(keyIdStr);
			entries.put(keyIdStr, tableEntry);
			if (this.debug.isOn(strings[48]))
				this.debug.exit(strings[48], this.component, strings[5]);
		} else {
			// An unknown serial number is rejected rather than created.
			throw new KLMException(strings[64]);
		}
	}

	@Override
	public DriveTableEntry getEntry(byte[] SN, Map attributes)
			throws KLMException {
		if (this.debug.isOn(strings[48]))
			this.debug.entry(strings[48], this.component, strings[24]);

		if (SN == null) {
			throw new KLMException(strings[37]);
		}

		String keyIdStr = null;
		try {
			keyIdStr = new String(SN, strings[70]);
		} catch (Exception e) {
			keyIdStr = new String(SN);
		}

		if (entries.containsKey(keyIdStr)) {
			DriveTableEntry se = (DriveTableEntry) entries.get(keyIdStr);
			// With attributes given, the entry is returned only if the last attribute of an
			// accepted type matches, because each one overwrites the flag. Values are compared
			// with ==, so only the identical object counts. If no attribute has an accepted type,
			// the result is null, and these returns skip the exit trace.
			if (attributes != null) {
				boolean entryIsValid = false;

				Iterator i = attributes.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry pair = (Map.Entry) i.next();

					if (se.isValidEntryType((String) pair.getKey())) {
						if (pair.getValue() == se.getObject((String) pair.getKey())) {
							entryIsValid = true;
						} else {
							entryIsValid = false;
						}
					}
				}

				if (entryIsValid) {
					return se;
				}
				return null;
			}

			// Without attributes, any stored entry is returned, including one flagged as deleted.
			if (this.debug.isOn(strings[48])) {
				this.debug.exit(strings[48], this.component, strings[67]);
			}
			return se;
		}

		return null;
	}

	@Override
	public void addEntry(DriveTableEntry entry)
			throws KLMException {
		if (this.debug.isOn(strings[48]))
			this.debug.entry(strings[48], this.component, strings[29]);

		if (entry == null) {
			throw new KLMException(strings[38]);
		}

		if (entry.getSN() == null) {
			throw new KLMException(strings[12]);
		}

		String keyIdStr = null;
		try {
			keyIdStr = new String(entry.getSN(), strings[70]);
		} catch (Exception e) {
			keyIdStr = new String(entry.getSN());
		}

		// A key held by a live entry counts as a duplicate and fails. A deleted entry is replaced,
		// and the new one is marked updated so that mergeData on another table weighs its
		// timestamp instead of keeping the old entry.
		if (entries.containsKey(keyIdStr)) {
			DriveTableEntry existing = (DriveTableEntry) entries.get(keyIdStr);
			if (!existing.isDeleted()) {
				throw new KLMException(strings[21]);
			}

			// only an entry marked as deleted may be replaced
			entries.remove(keyIdStr);
			entry.setUpdated();
			entries.put(keyIdStr, entry);
		} else {
			entries.put(keyIdStr, entry);
		}

		if (this.debug.isOn(strings[48]))
			this.debug.exit(strings[48], this.component, strings[39]);
	}

	@Override
	public boolean hasEntry(byte[] SN, Map attributes)
			throws KLMException {
		if (this.debug.isOn(strings[48]))
			this.debug.entry(strings[48], this.component, strings[42]);

		// A null serial counts as absent here, whereas getEntry throws for it.
		if (SN == null) {
			return false;
		}

		String keyIdStr = null;
		try {
			keyIdStr = new String(SN, strings[33]);
		} catch (Exception e) {
			keyIdStr = new String(SN);
		}

		if (entries.containsKey(keyIdStr)) {
			DriveTableEntry se = (DriveTableEntry) entries.get(keyIdStr);
			// Same attribute rule as getEntry: the last attribute of an accepted type decides, by
			// identity comparison. Entries flagged deleted still count as present.
			if (attributes != null) {
				boolean entryIsValid = false;

				Iterator i = attributes.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry pair = (Map.Entry) i.next();

					if (se.isValidEntryType((String) pair.getKey())) {
						if (pair.getValue() == se.getObject((String) pair.getKey())) {
							entryIsValid = true;
						} else {
							entryIsValid = false;
						}
					}
				}

				return entryIsValid;
			}

			if (this.debug.isOn(strings[48])) {
				this.debug.exit(strings[48], this.component, strings[43]);
			}
			return true;
		}

		return false;
	}

	@Override
	public DriveTableEntry findEntry(Map attributes)
			throws KLMException {
		return null;
	}

	@Override
	public Enumeration getEntries()
			throws KLMException {
		if (this.debug.isOn(strings[48])) {
			this.debug.entry(strings[48], this.component, strings[72]);
		}

		// Returns null when the table was never set; otherwise a live enumeration over every
		// entry, deleted ones included.
		if (entries == null) {
			if (this.debug.isOn(strings[48])) {
				this.debug.exit(strings[48], this.component, strings[53]);
			}
			return null;
		}

		if (this.debug.isOn(strings[48])) {
			this.debug.exit(strings[48], this.component, strings[53]);
		}
		return entries.elements();
	}

	@Override
	public void deleteEntry(byte[] SN)
			throws KLMException {
		if (this.debug.isOn(strings[48]))
			this.debug.entry(strings[48], this.component, strings[49]);

		// A null serial is ignored quietly, but an unknown one throws.
		if (SN == null) {
			return;
		}

		String keyIdStr = null;
		try {
			keyIdStr = new String(SN, strings[70]);
		} catch (Exception e) {
			keyIdStr = new String(SN);
		}

		if (entries.containsKey(keyIdStr)) {
			DriveTableEntry se = (DriveTableEntry) entries.get(keyIdStr);
			// Only flags the entry, so it stays in the table, is exported with its flag for
			// mergeData to spread, and is skipped by saveEntriesToFile.
			se.setDeleted();
			entries.remove(keyIdStr);
			entries.put(keyIdStr, se);
			if (this.debug.isOn(strings[48]))
				this.debug.exit(strings[48], this.component, strings[45]);
		} else {
			throw new KLMException(strings[51]);
		}
	}

	@Override
	public byte[] exportData()
			throws KLMException {
		if (this.debug.isOn(strings[48])) {
			this.debug.entry(strings[48], this.component, strings[0]);
		}

		byte[] inArray = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// Every entry, deleted ones included, is written as a 4-byte big-endian length from
			// intToBytes followed by its bytes; a 300-byte entry gets the prefix 00 00 01 2C.
			Enumeration elements = entries.elements();
			while (elements.hasMoreElements()) {
				DriveTableEntry se = (DriveTableEntry) elements.nextElement();
				byte[] array = se.exportData();
				bos.write(intToBytes(array.length, 4));
				bos.write(array);
			}

			if (this.debug.isOn(strings[48])) {
				this.debug.exit(strings[48], this.component, strings[7]);
			}

			inArray = bos.toByteArray();
		} catch (Exception e) {
			throw new KLMException(e);
		}
		return inArray;
	}

	@Override
	public void mergeData(byte[] encryptedData)
			throws KLMException {
		if (this.debug.isOn(strings[48]))
			this.debug.entry(strings[48], this.component, strings[65]);

		if (encryptedData == null) {
			throw new KLMException(strings[13]);
		}

		Hashtable serialEntries = null;
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(encryptedData);
			Vector entries = new Vector();

			// Reads records until the input is used up; BigInteger decodes each prefix as a signed
			// big-endian int, which matches intToBytes.
			while (stream.available() > 0) {
				byte[] lengthBytes = new byte[4];
				stream.read(lengthBytes, 0, lengthBytes.length);
				BigInteger bi = new BigInteger(lengthBytes);
				int length = bi.intValue();

				// A length larger than the whole input ends the merge with only a trace. The table
				// is left unchanged, since merging starts only after parsing.
				if (length > encryptedData.length) {
					this.debug.trace(strings[48], this.component, strings[34], strings[68]);
					return;
				}

				byte[] array = new byte[length];
				stream.read(array);

				DriveTableEntry tempEntry = importEntry(array);

				if (this.debug.isOn(strings[48])) {
					this.debug.trace(strings[48], this.component, strings[41], strings[32] + tempEntry.toEntryString());
				}

				entries.add(tempEntry);
			}

			// Records with the same serial collapse here, and the last one read wins.
			serialEntries = indexBySerial(entries);
		} catch (Exception e) {
			throw new KLMException(e);
		}
		// From here on, entries names the shared static table again, because the local list was
		// scoped to the try block.
		if ((serialEntries != null) && (this.debug.isOn(strings[48]))) {
			this.debug.trace(strings[48], this.component, strings[41], strings[52]);
		}

		if (serialEntries != null) {
			Enumeration e = serialEntries.keys();

			while (e.hasMoreElements()) {
				DriveTableEntry strEntry_new = null;
				String strEntry_old = (String) e.nextElement();

				if (this.debug.isOn(strings[48])) {
					this.debug.trace(strings[48], this.component, strings[41], strings[17] + strEntry_old);
				}

				if (entries.containsKey(strEntry_old))
				{
					strEntry_new = (DriveTableEntry) serialEntries.get(strEntry_old);
					DriveTableEntry entry_old = (DriveTableEntry) entries.get(strEntry_old);

					// An incoming live entry replaces the local one only if it is flagged updated
					// and its timestamp is strictly later; otherwise the local entry is kept.
					if (!strEntry_new.isDeleted()) {
						if (strEntry_new.isUpdated()) {
							if (this.debug.isOn(strings[48])) {
								this.debug.trace(strings[48], this.component, strings[41], strings[26]);
								this.debug.trace(strings[48], this.component, strings[41], strings[27] + entry_old.getTimeStamp());
								this.debug.trace(strings[48], this.component, strings[41], strings[71] + strEntry_new.getTimeStamp());
							}

							if (strEntry_new.getTimeStamp().after(entry_old.getTimeStamp())) {
								entries.remove(strEntry_old);
								entries.put(strEntry_old, strEntry_new);
							}
						}
					} else {
						// An incoming deletion flags the local entry as deleted, whatever the
						// timestamps.
						if (this.debug.isOn(strings[48])) {
							this.debug.trace(strings[48], this.component, strings[41], strings[62]);
						}

						entry_old = (DriveTableEntry) entries.get(strEntry_old);
						entry_old.setDeleted();
						entries.remove(strEntry_old);
						entries.put(strEntry_old, entry_old);
					}

				}
				else {
					// An unknown serial is added only when the incoming entry is live, so a
					// deletion for an entry never seen here is dropped.
					strEntry_new = (DriveTableEntry) serialEntries.get(strEntry_old);
					if (!strEntry_new.isDeleted()) {
						entries.put(strEntry_old, strEntry_new);
					}
				}
			}

		}

		if (this.debug.isOn(strings[48]))
			this.debug.exit(strings[48], this.component, strings[8]);
	}

	@Override
	public void replaceData(byte[] encryptedData)
			throws KLMException {
		if (this.debug.isOn(strings[48]))
			this.debug.entry(strings[48], this.component, strings[16]);

		if (encryptedData == null) {
			throw new KLMException(strings[3]);
		}
		// Parses the input as mergeData does, including the quiet return on an oversized length,
		// but then swaps the whole table for the parsed one.
		Hashtable serialEntries = null;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(encryptedData);
			Vector entries = new Vector();
			while (in.available() > 0) {
				byte[] nextEntryTemp = null;
				byte[] intBytes = new byte[4];
				in.read(intBytes, 0, intBytes.length);
				BigInteger bi = new BigInteger(intBytes);
				int intSize = bi.intValue();
				if (intSize > encryptedData.length) {
					this.debug.trace(strings[48], this.component, strings[14], strings[35]);
					return;
				}
				nextEntryTemp = new byte[intSize];
				in.read(nextEntryTemp);
				DriveTableEntry tempEntry = importEntry(nextEntryTemp);
				entries.add(tempEntry);
			}
			serialEntries = indexBySerial(entries);
		} catch (Exception e) {
			throw new KLMException(e);
		}
		if (serialEntries != null) {
			// Outside the try block this entries is the static field, so every instance gets the
			// new table; local entries and flags missing from the input are gone.
			entries = serialEntries;
		}
		if (this.debug.isOn(strings[48]))
			this.debug.exit(strings[48], this.component, strings[6]);
	}

	@Override
	public void configure(Config config, Audit audit)
			throws KLMException {
		if (this.debug.isOn(strings[48]))
			this.debug.entry(strings[48], this.component, strings[57]);

		// Null arguments keep the current values; config is static, so setting it affects all
		// instances.
		if (config != null) {
			this.config = config;
		}

		if (audit != null) {
			this.audit = audit;
		}

		// This is the only assignment of debug, which every traced method reads.
		this.debug = KMSDebug.getInstance();

		try {
			// An empty table is not written, so an existing file keeps its content.
			if (entries.size() >= 1)
				saveEntriesToFile();
		} catch (Exception e) {
			throw new KLMException(e.toString());
		}

		if (this.debug.isOn(strings[48]))
			this.debug.exit(strings[48], this.component, strings[47]);
	}

	@Override
	public void flush()
			throws KLMException {
		if (this.debug.isOn(strings[48])) {
			this.debug.entry(strings[48], this.component, strings[54]);
		}

		try {
			// Same rule as configure: only a non-empty table is saved.
			if (entries.size() >= 1) {
				saveEntriesToFile();
			}
		} catch (Exception e) {
			throw new KLMException(e.toString());
		}

		if (this.debug.isOn(strings[48]))
			this.debug.exit(strings[48], this.component, strings[18]);
	}

	private Vector readEntriesFromFile()
			throws KLMException {
		if (this.debug.isOn(strings[48]))
			this.debug.entry(strings[48], this.component, strings[10]);

		try {
			// A missing file or an empty path yields null rather than an empty list.
			String DriveTableFileName = resolveStorePath();

			File fileName = new File(DriveTableFileName);
			if (!fileName.exists()) {
				return null;
			}
			FileInputStream fis = null;
			if (!DriveTableFileName.equals("")) {
				fis = (FileInputStream) AccessController.doPrivileged(new OpenFileInputAction(this, DriveTableFileName));
			}

			if (fis == null) {
				return null;
			}

			// Each record is a readInt length, matching the writeInt prefix from
			// saveEntriesToFile, followed by that many bytes.
			DataInputStream in = new DataInputStream(fis);
			byte[] inArray = null;
			Vector entries = new Vector();
			while (in.available() >= 1) {
				int inLength = in.readInt();
				inArray = new byte[inLength];
				in.read(inArray);
				entries.add(importEntry(inArray));
			}
			fis.close();

			if (this.debug.isOn(strings[48])) {
				this.debug.exit(strings[48], this.component, strings[4]);
			}

			return entries;
		} catch (Exception e) {
			throw new KLMException(e.toString());
		}
	}

	/**
	 * Synchronized on this instance, so one instance never runs two saves at once.
	 */
	private synchronized void saveEntriesToFile()
			throws KLMException {
		if (this.debug.isOn(strings[15]))
			this.debug.entry(strings[48], this.component, strings[66]);

		try {
			String DriveTableFileName = resolveStorePath();

			FileOutputStream fos = null;
			File mainFile = new File(DriveTableFileName);
			// Writes go to a sibling temporary file first, so the main file is replaced only once
			// the new content is complete.
			File tempFile = new File(DriveTableFileName + strings[56]);

			if (!tempFile.exists()) {
				// If the temporary file cannot be created, a missing parent folder is created and
				// creation is tried again; if the parent already exists, the first error becomes
				// the cause.
				try {
					tempFile.createNewFile();
				} catch (IOException e1) {
					File parent = tempFile.getAbsoluteFile().getParentFile();
					try {
						if (!parent.exists()) {
							if (!parent.mkdirs())
								throw new KLMException(strings[1] + DriveTableFileName + strings[25]);
							tempFile.createNewFile();
						} else {
							throw (KLMException) new KLMException().initCause(e1);
						}
					} catch (IOException e2) {
						throw (KLMException) new KLMException().initCause(e2);
					}
				}
			}

			fos = (FileOutputStream) AccessController.doPrivileged(new OpenFileOutputAction(this, tempFile.getPath()));
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			Enumeration elements = entries.elements();
			while (elements.hasMoreElements()) {
				try {
					ByteArrayOutputStream bos_temp = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bos_temp);
					DriveTableEntry se = (DriveTableEntry) elements
							.nextElement();
					// Deleted entries are left out, so they do not come back when the file is
					// read.
					if (!se.isDeleted()) {
						byte[] array = se.exportData();
						out.writeInt(array.length);
						out.write(array);
					}
					bos.write(bos_temp.toByteArray());
					bos.flush();
				} catch (Exception ioex) {
					throw new KLMException(ioex);
				}
			}

			try {
				bos.close();
				// The old file is deleted before the rename, because File.renameTo can fail on
				// some platforms when the target exists.
				if (mainFile.exists())
					mainFile.delete();
			} catch (IOException ioex) {
				throw new KLMException(ioex);
			}
			tempFile.renameTo(mainFile);
		} catch (Exception e) {
			// Any failure above, including the already wrapped ones, ends as a KLMException with a
			// fixed message.
			throw new KLMException(strings[46]);
		}

		if (this.debug.isOn(strings[48]))
			this.debug.exit(strings[48], this.component, strings[28]);
	}

	private String resolveStorePath()
			throws Exception {
		if (this.debug.isOn(strings[48])) {
			this.debug.entry(strings[48], this.component, strings[58]);
		}
		try
		{
			String candidate = null;

			// A configured store value takes precedence and is parsed as a URL whose file part
			// becomes the path; a malformed URL makes the method return null.
			configuredUrl = (String) config.get(strings[19]);

			if (configuredUrl != null) {
				try {
					URL url = new URL(configuredUrl);
					return url.getFile();
				} catch (Exception localE) {
					return null;
				}
			}

			try
			{
				if ((candidate != null) && (new File(candidate).exists())) {
					return candidate;
				}
			} catch (Exception e) {
				throw e;
			}

			// With no configured value, the default path is picked by the prefix of the OS name,
			// read through a privileged action, with a third default when neither prefix matches.
			String osName = (String) AccessController.doPrivileged(new GetOsNameAction(this));
			String defaultPath;
			if (osName.startsWith(strings[50]))
				defaultPath = strings[63];
			else if (osName.startsWith(strings[22]))
				defaultPath = strings[59];
			else {
				defaultPath = strings[31];
			}

			if (this.debug.isOn(strings[48])) {
				this.debug.exit(strings[48], this.component, strings[23]);
			}
			return defaultPath;
		} catch (Exception e) {
			throw e;
		}
	}

	private Hashtable indexBySerial(Vector entries)
			throws KLMException {
		if (this.debug.isOn(strings[48])) {
			this.debug.entry(strings[48], this.component, strings[44]);
		}
		// A null list gives an empty table; entries sharing a serial keep only the last one in
		// list order.
		Hashtable htbl = new Hashtable();
		if (entries == null) {
			return htbl;
		}

		for (int i = 0; i < entries.size(); i++) {
			DriveTableEntry tempEntry = (DriveTableEntry) entries
					.elementAt(i);

			String keyIdStr = null;
			try {
				keyIdStr = new String(tempEntry.getSN(), strings[70]);
			} catch (Exception e) {
				keyIdStr = new String(tempEntry.getSN());
			}

			if (this.debug.isOn(strings[48])) {
				this.debug.trace(strings[48], this.component, strings[2], strings[55] + keyIdStr);
			}

			htbl.put(keyIdStr, tempEntry);
		}

		if (this.debug.isOn(strings[48])) {
			this.debug.exit(strings[48], this.component, strings[36]);
		}

		return htbl;
	}

	static byte[] intToBytes(int integer, int numBytes)
			throws KLMException {
		byte[] bytes = new byte[numBytes];

		// Builds a big-endian array from the hex text. An odd-length string gets a leading zero,
		// then each pair of digits fills one byte, aligned right. For 300, hex 12c becomes 012c,
		// the offset is 4-2=2, and the result is 00 00 01 2C.
		String hex = Integer.toHexString(integer);

		if (hex.length() % 2 == 1) {
			hex = "0" + hex;
		}

		// Throws when the value needs more bytes than numBytes; four bytes hold any int, since a
		// negative int gives eight hex digits.
		if (hex.length() / 2 > numBytes) {
			throw new KLMException(strings[60]);
		}

		int offset = numBytes - hex.length() / 2;

		for (int i = 0; i < hex.length(); i++) {
			// i advances twice per pass, once inside the first charAt call and once in the loop
			// header.
			bytes[(i / 2 + offset)] = (byte) (Character.digit(hex.charAt(i++), 16) << 4 | Character.digit(hex.charAt(i), 16));
		}

		return bytes;
	}
}
