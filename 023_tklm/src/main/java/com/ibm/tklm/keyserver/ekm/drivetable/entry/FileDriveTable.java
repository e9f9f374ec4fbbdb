/*
 * Keeps an in-memory table of drive entries keyed by each entry's serial number turned into a
 * string, and writes that table to a file of length-prefixed records. Entries are built or parsed
 * through DriveTableEntry, then added, updated, looked up and marked deleted in one static table
 * that every instance shares. Deleted entries stay in the table with a flag, so exportAll and
 * importAndMerge can pass deletions between tables, while saveToFile leaves them out of the file.
 * loadData replaces the table from a byte stream, and importAndMerge merges one in by timestamp.
 * start and reload write a non-empty table to disk by writing a temporary file and renaming it
 * over the target.
 */
package com.ibm.tklm.keyserver.ekm.drivetable.entry;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTable2;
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
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class FileDriveTable extends DriveTable2 {
	
	private static Vector entryList;

	/**
	 * The shared table from serial-number string to DriveTableEntry. Within this class it is
	 * assigned only by loadData, and every lookup, add, update, delete, export and save goes
	 * through it.
	 */
	private static Hashtable entries;

	/**
	 * Set once by the static initializer from the first string it decodes.
	 */
	public static final String driveType;

	/**
	 * Holds the last value getFilePath read from the config. It is static, so all instances see
	 * the same value.
	 */
	private static String configPath;

	/**
	 * Static, so a config passed to start on any instance is used by every instance when it builds
	 * entries and works out the file path.
	 */
	private static Config config;

	private Audit audit;

	/**
	 * Sent as the class argument of every debug entry, exit and trace call.
	 */
	private String className = this.stringTable[0];

	private KMSDebug debug;

	/**
	 * Holds the decoded messages, config keys, method labels and debug channel names that the
	 * methods look up by index.
	 */
	private static final String[] stringTable;

	// Decodes the class's string table.
	static {
		// The 49 slots take indices 0 to 48. The states run in a fixed order: state 48 sets
		// driveType, the default case fills index 0, and cases 0 to 47 each fill the next index.
		// Case 47 fills index 48 and ends the loop.
		final String[] table = new String[49];
		int index = 0;
		String encoded = "";
		// The starting state 48 makes the first decoded string go to driveType rather than into
		// the table.
		int state = 48;
		String firstDecoded = null;
		String[] decodedTable = null;
		decoding: while (true) {
			final int current = state;
			final char[] chars = encoded.toCharArray();
			final int length = chars.length;
			int pos = 0;
			int mode;
			// Mode 0 transforms one character and mode 1 checks whether the whole string is done.
			// A string of one character or fewer starts in mode 0, so its single character is
			// handled before the end check.
			if (length <= 1) {
				mode = 0;
			}
			else {
				mode = 1;
			}
			while (true) {
				if (mode == 0) {
					int at = pos;
					while (true) {
						final char ch = chars[at];
						char key;
						// Each character is XORed with a key picked by its position modulo 5, so
						// the same character decodes differently at different positions.
						switch (pos % 5) {
						case 0:{
							key = '\u001a';
							break;
						}
						case 1:{
							key = '*';
							break;
						}
						case 2:{
							key = 'j';
							break;
						}
						case 3:{
							key = '1';
							break;
						}
						default:{
							key = 'x';
							break;
						}}
						chars[at] = (char)(ch ^ key);
						pos++;
						if (length != 0) {
							break;
						}
						// The inner loop runs once per character. Control flips back to mode 1,
						// and the position check there decides whether another character is
						// needed.
						at = length;
					}
					mode = 1;
					continue;
				}
				if (length <= pos) {
					// The decoded text is interned, and the current state decides which slot gets
					// it and which state comes next.
					final String decoded = new String(chars).intern();
					switch (current) {
					case 0:
						table[index] = decoded;
						index = 2;
						encoded = "";
						state = 1;
						continue decoding;
					case 1:
						table[index] = decoded;
						index = 3;
						encoded = "";
						state = 2;
						continue decoding;
					case 2:
						table[index] = decoded;
						index = 4;
						encoded = "";
						state = 3;
						continue decoding;
					case 3:
						table[index] = decoded;
						index = 5;
						encoded = "";
						state = 4;
						continue decoding;
					case 4:
						table[index] = decoded;
						index = 6;
						encoded = "";
						state = 5;
						continue decoding;
					case 5:
						table[index] = decoded;
						index = 7;
						encoded = "";
						state = 6;
						continue decoding;
					case 6:
						table[index] = decoded;
						index = 8;
						encoded = "";
						state = 7;
						continue decoding;
					case 7:
						table[index] = decoded;
						index = 9;
						encoded = "";
						state = 8;
						continue decoding;
					case 8:
						table[index] = decoded;
						index = 10;
						encoded = "";
						state = 9;
						continue decoding;
					case 9:
						table[index] = decoded;
						index = 11;
						encoded = "";
						state = 10;
						continue decoding;
					case 10:
						table[index] = decoded;
						index = 12;
						encoded = "";
						state = 11;
						continue decoding;
					case 11:
						table[index] = decoded;
						index = 13;
						encoded = "";
						state = 12;
						continue decoding;
					case 12:
						table[index] = decoded;
						index = 14;
						encoded = "";
						state = 13;
						continue decoding;
					case 13:
						table[index] = decoded;
						index = 15;
						encoded = "";
						state = 14;
						continue decoding;
					case 14:
						table[index] = decoded;
						index = 16;
						encoded = "";
						state = 15;
						continue decoding;
					case 15:
						table[index] = decoded;
						index = 17;
						encoded = "";
						state = 16;
						continue decoding;
					case 16:
						table[index] = decoded;
						index = 18;
						encoded = "";
						state = 17;
						continue decoding;
					case 17:
						table[index] = decoded;
						index = 19;
						encoded = "";
						state = 18;
						continue decoding;
					case 18:
						table[index] = decoded;
						index = 20;
						encoded = "";
						state = 19;
						continue decoding;
					case 19:
						table[index] = decoded;
						index = 21;
						encoded = "";
						state = 20;
						continue decoding;
					case 20:
						table[index] = decoded;
						index = 22;
						encoded = "";
						state = 21;
						continue decoding;
					case 21:
						table[index] = decoded;
						index = 23;
						encoded = "";
						state = 22;
						continue decoding;
					case 22:
						table[index] = decoded;
						index = 24;
						encoded = "";
						state = 23;
						continue decoding;
					case 23:
						table[index] = decoded;
						index = 25;
						encoded = "";
						state = 24;
						continue decoding;
					case 24:
						table[index] = decoded;
						index = 26;
						encoded = "";
						state = 25;
						continue decoding;
					case 25:
						table[index] = decoded;
						index = 27;
						encoded = "";
						state = 26;
						continue decoding;
					case 26:
						table[index] = decoded;
						index = 28;
						encoded = "";
						state = 27;
						continue decoding;
					case 27:
						table[index] = decoded;
						index = 29;
						encoded = "";
						state = 28;
						continue decoding;
					case 28:
						table[index] = decoded;
						index = 30;
						encoded = "";
						state = 29;
						continue decoding;
					case 29:
						table[index] = decoded;
						index = 31;
						encoded = "";
						state = 30;
						continue decoding;
					case 30:
						table[index] = decoded;
						index = 32;
						encoded = "";
						state = 31;
						continue decoding;
					case 31:
						table[index] = decoded;
						index = 33;
						encoded = "";
						state = 32;
						continue decoding;
					case 32:
						table[index] = decoded;
						index = 34;
						encoded = "";
						state = 33;
						continue decoding;
					case 33:
						table[index] = decoded;
						index = 35;
						encoded = "";
						state = 34;
						continue decoding;
					case 34:
						table[index] = decoded;
						index = 36;
						encoded = "";
						state = 35;
						continue decoding;
					case 35:
						table[index] = decoded;
						index = 37;
						encoded = "";
						state = 36;
						continue decoding;
					case 36:
						table[index] = decoded;
						index = 38;
						encoded = "";
						state = 37;
						continue decoding;
					case 37:
						table[index] = decoded;
						index = 39;
						encoded = "";
						state = 38;
						continue decoding;
					case 38:
						table[index] = decoded;
						index = 40;
						encoded = "";
						state = 39;
						continue decoding;
					case 39:
						table[index] = decoded;
						index = 41;
						encoded = "";
						state = 40;
						continue decoding;
					case 40:
						table[index] = decoded;
						index = 42;
						encoded = "";
						state = 41;
						continue decoding;
					case 41:
						table[index] = decoded;
						index = 43;
						encoded = "";
						state = 42;
						continue decoding;
					case 42:
						table[index] = decoded;
						index = 44;
						encoded = "";
						state = 43;
						continue decoding;
					case 43:
						table[index] = decoded;
						index = 45;
						encoded = "";
						state = 44;
						continue decoding;
					case 44:
						table[index] = decoded;
						index = 46;
						encoded = "";
						state = 45;
						continue decoding;
					case 45:
						table[index] = decoded;
						index = 47;
						encoded = "";
						state = 46;
						continue decoding;
					case 46:
						table[index] = decoded;
						index = 48;
						encoded = "";
						state = 47;
						continue decoding;
					case 47:
						table[index] = decoded;
						decodedTable = table;
						break decoding;
					case 48:
						firstDecoded = decoded;
						encoded = "";
						state = -1;
						continue decoding;
					// The only state that reaches the default case is -1, which case 48 sets. It
					// fills slot 0 and hands over to the numbered cases.
					default:
						table[index] = decoded;
						index = 1;
						encoded = "";
						state = 0;
						continue decoding;
					}
				}
				mode = 0;
			}
		}
		driveType = firstDecoded;
		stringTable = decodedTable;
	}

	/**
	 * Does nothing. Config and audit are taken in start instead.
	 */
	@Override
	public void initialize(final Config config, final Audit audit) throws KLMException {
	}

	/**
	 * Builds a fresh entry from a world-wide name, a serial number and an attribute map, without
	 * adding it to the table. Callers must pass it to addEntry to store it.
	 */
	@Override
	public DriveTableEntry createEntry(final byte[] wwName, final byte[] serialNumber, final Map map) throws KLMException {
		KMSDebug kmsDebug;
		if ((kmsDebug = this.debug).isOn(this.stringTable[4])) {
			kmsDebug = this.debug;
			final String string = this.stringTable[4];
			final String className = this.className;
			final String s = this.stringTable[26];
			kmsDebug.entry(string, className, s);
		}
		// Uses the static config, so the entry reflects whichever config the last call to start
		// supplied.
		final DriveTableEntry driveTableEntry = new DriveTableEntry(FileDriveTable.config, this.audit);
		driveTableEntry.init(wwName, serialNumber, map);
		final KMSDebug debug = this.debug;
		if (debug.isOn(this.stringTable[4])) {
			debug.exit(this.stringTable[4], this.className, this.stringTable[26]);
		}
		return driveTableEntry;
	}

	/**
	 * Rebuilds one entry from its exported bytes. This is how loadData, importAndMerge and
	 * readEntriesFromFile turn each length-framed record back into an object.
	 */
	@Override
	public DriveTableEntry parseEntry(final byte[] data) throws KLMException {
		KMSDebug kmsDebug;
		if ((kmsDebug = this.debug).isOn(this.stringTable[4])) {
			kmsDebug = this.debug;
			final String string = this.stringTable[4];
			final String className = this.className;
			final String s = this.stringTable[26];
			kmsDebug.entry(string, className, s);
		}
		final DriveTableEntry driveTableEntry = new DriveTableEntry(FileDriveTable.config, this.audit);
		driveTableEntry.init(data);
		final KMSDebug debug = this.debug;
		if (debug.isOn(this.stringTable[4])) {
			debug.exit(this.stringTable[4], this.className, this.stringTable[26]);
		}
		return driveTableEntry;
	}

	/**
	 * Changes a stored entry in place. A null serial number, a serial not in the table and an
	 * entry marked deleted each throw, with a different message.
	 */
	@Override
	public void updateEntry(final byte[] wwName, final byte[] serialNumber, final Map map) throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[48]);
		}
		if (serialNumber == null) {
			throw new KLMException(this.stringTable[38]);
		}
		String key;
		try {
			// The charset name at index 10 is used here and by every other method that builds a
			// key. If it cannot be used, the platform default is used instead. Both paths must
			// give the same key for lookups to match what toHashtable stored.
			key = new String(serialNumber, this.stringTable[10]);
		}
		catch (Exception ex) {
			key = new String(serialNumber);
		}
		if (FileDriveTable.entries.containsKey(key)) {
			final DriveTableEntry driveTableEntry = (DriveTableEntry) FileDriveTable.entries.get(key);
			if (driveTableEntry.isDeleted()) {
				throw new KLMException(this.stringTable[47]);
			}
			if (wwName != null) {
				driveTableEntry.setWWName(wwName);
			}
			if (map != null) {
				// Map keys that are not valid entry types are ignored. For a valid key, a null
				// value removes that attribute and a non-null value sets it. For example, {A: x,
				// B: null} sets A and clears B.
				for (final Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
					if (driveTableEntry.isValidEntryType((String)entry.getKey())) {
						if (entry.getValue() != null) {
							driveTableEntry.setObject((String)entry.getKey(), entry.getValue());
						}
						else {
							driveTableEntry.removeObject((String)entry.getKey());
						}
					}
				}
			}
			// The same object is put back under the same key, so the mapping stays the same after
			// the in-place changes.
			FileDriveTable.entries.remove(key);
			FileDriveTable.entries.put(key, driveTableEntry);
			if (this.debug.isOn(this.stringTable[4])) {
				this.debug.exit(this.stringTable[4], this.className, this.stringTable[48]);
			}
			return;
		}
		throw new KLMException(this.stringTable[9]);
	}

	/**
	 * Returns the entry for a serial number, or null if it is absent. Entries marked deleted are
	 * still returned. A null serial number throws.
	 */
	@Override
	public DriveTableEntry getEntry(final byte[] serialNumber, final Map map) throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[39]);
		}
		if (serialNumber == null) {
			throw new KLMException(this.stringTable[38]);
		}
		String s;
		try {
			s = new String(serialNumber, this.stringTable[10]);
		}
		catch (Exception ex) {
			s = new String(serialNumber);
		}
		if (FileDriveTable.entries.containsKey(s)) {
			final DriveTableEntry driveTableEntry = (DriveTableEntry) FileDriveTable.entries.get(s);
			if (map != null) {
				boolean matches = false;
				// Each valid key overwrites matches, so only the last valid key visited decides
				// the result. The comparison is by reference identity, not equals. A map with no
				// valid keys leaves matches false and returns null.
				for (final Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
					if (driveTableEntry.isValidEntryType((String)entry.getKey())) {
						matches = (entry.getValue() == driveTableEntry.getObject((String)entry.getKey()));
					}
				}
				if (matches == true) {
					return driveTableEntry;
				}
				return null;
			}
			else {
				if (this.debug.isOn(this.stringTable[4])) {
					this.debug.exit(this.stringTable[4], this.className, this.stringTable[39]);
				}
				return driveTableEntry;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Stores a new entry. A null entry throws, and so does a null serial number. A serial that
	 * already maps to a live entry throws. A serial that maps to a deleted entry is replaced by
	 * the new one.
	 */
	@Override
	public void addEntry(final DriveTableEntry driveTableEntry) throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[43]);
		}
		if (driveTableEntry == null) {
			throw new KLMException(this.stringTable[42]);
		}
		if (driveTableEntry.getSN() != null) {
			String s;
			try {
				s = new String(driveTableEntry.getSN(), this.stringTable[10]);
			}
			catch (Exception ex) {
				s = new String(driveTableEntry.getSN());
			}
			if (FileDriveTable.entries.containsKey(s)) {
				if (!((DriveTableEntry) FileDriveTable.entries.get(s)).isDeleted()) {
					throw new KLMException(this.stringTable[44]);
				}
				FileDriveTable.entries.remove(s);
				// The replacement is flagged as updated. importAndMerge only lets an incoming
				// entry override an existing one when it carries this flag.
				driveTableEntry.setUpdated();
				FileDriveTable.entries.put(s, driveTableEntry);
			}
			else {
				FileDriveTable.entries.put(s, driveTableEntry);
			}
			final KMSDebug debug = this.debug;
			if (debug.isOn(this.stringTable[4])) {
				debug.exit(this.stringTable[4], this.className, this.stringTable[43]);
			}
			return;
		}
		throw new KLMException(this.stringTable[41]);
	}

	/**
	 * Like getEntry, but answers true or false, and a null serial number gives false instead of
	 * throwing. Deleted entries still count as present. When a map is given, the result depends
	 * only on the last valid key's identity comparison.
	 */
	@Override
	public boolean containsEntry(final byte[] serialNumber, final Map map) throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[46]);
		}
		if (serialNumber == null) {
			return false;
		}
		String s;
		try {
			s = new String(serialNumber, this.stringTable[10]);
		}
		catch (Exception ex) {
			s = new String(serialNumber);
		}
		if (FileDriveTable.entries.containsKey(s)) {
			final DriveTableEntry driveTableEntry = (DriveTableEntry) FileDriveTable.entries.get(s);
			if (map != null) {
				boolean matches = false;
				for (final Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
					if (driveTableEntry.isValidEntryType((String)entry.getKey())) {
						matches = (entry.getValue() == driveTableEntry.getObject((String)entry.getKey()));
					}
				}
				if (matches == true) {
					return true;
				}
				return false;
			}
			else {
				if (this.debug.isOn(this.stringTable[4])) {
					this.debug.exit(this.stringTable[4], this.className, this.stringTable[46]);
				}
				return true;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Always returns null, whatever the map holds.
	 */
	@Override
	public DriveTableEntry findEntry(final Map map) throws KLMException {
		return null;
	}

	/**
	 * Lists every stored entry, deleted ones included. It returns null only while the table has
	 * never been assigned.
	 */
	@Override
	public Enumeration getEntries() throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[24]);
		}
		if (FileDriveTable.entries != null) {
			if (this.debug.isOn(this.stringTable[4])) {
				this.debug.exit(this.stringTable[4], this.className, this.stringTable[24]);
			}
			return FileDriveTable.entries.elements();
		}
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.exit(this.stringTable[4], this.className, this.stringTable[24]);
		}
		return null;
	}

	/**
	 * Deletes softly: the entry is flagged and kept under its key, so exports carry the deletion
	 * and saveToFile leaves it out. A null serial number returns quietly, and an unknown one
	 * throws.
	 */
	@Override
	public void deleteEntry(final byte[] serialNumber) throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[8]);
		}
		if (serialNumber == null) {
			return;
		}
		String s;
		try {
			s = new String(serialNumber, this.stringTable[10]);
		}
		catch (Exception ex) {
			s = new String(serialNumber);
		}
		if (FileDriveTable.entries.containsKey(s)) {
			final DriveTableEntry driveTableEntry = (DriveTableEntry) FileDriveTable.entries.get(s);
			driveTableEntry.setDeleted();
			FileDriveTable.entries.remove(s);
			FileDriveTable.entries.put(s, driveTableEntry);
			if (this.debug.isOn(this.stringTable[4])) {
				this.debug.exit(this.stringTable[4], this.className, this.stringTable[8]);
			}
			return;
		}
		throw new KLMException(this.stringTable[9]);
	}

	/**
	 * Writes every entry, deleted ones included, as a 4-byte big-endian length followed by the
	 * entry's exported bytes. importAndMerge and loadData read exactly this framing.
	 */
	@Override
	public byte[] exportAll() throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[15]);
		}
		try {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final Enumeration elements = FileDriveTable.entries.elements();
			while (elements.hasMoreElements()) {
				final byte[] exportData = ((DriveTableEntry) elements.nextElement()).exportData();
				// For example, a 300-byte export gets the prefix 00 00 01 2C from intToBytes.
				byteArrayOutputStream.write(intToBytes(exportData.length, 4));
				byteArrayOutputStream.write(exportData);
			}
			if (this.debug.isOn(this.stringTable[4])) {
				this.debug.exit(this.stringTable[4], this.className, this.stringTable[15]);
			}
			return byteArrayOutputStream.toByteArray();
		}
		catch (Exception ex) {
			throw new KLMException(ex);
		}
	}

	/**
	 * Parses a stream in the exportAll format and merges it into the current table. Parsing
	 * finishes before any merging starts, so a parse failure changes nothing.
	 */
	@Override
	public void importAndMerge(final byte[] data) throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[32]);
		}
		if (data == null) {
			throw new KLMException(this.stringTable[12]);
		}
		Hashtable hashtable;
		try {
			final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			final Vector<DriveTableEntry> vector = new Vector<DriveTableEntry>();
			while (byteArrayInputStream.available() > 0) {
				final byte[] lengthBytes = new byte[4];
				byteArrayInputStream.read(lengthBytes, 0, lengthBytes.length);
				// BigInteger reads the four bytes as a signed big-endian number, the same value
				// DataOutputStream.writeInt produces.
				final int intValue = new BigInteger(lengthBytes).intValue();
				// A length larger than the whole buffer ends the method at once. Entries already
				// parsed from the stream are dropped and the table is left unchanged.
				if (intValue > data.length) {
					this.debug.trace(this.stringTable[4], this.className, this.stringTable[31], this.stringTable[30]);
					return;
				}
				final byte[] entryData = new byte[intValue];
				byteArrayInputStream.read(entryData);
				final DriveTableEntry driveTableEntry = this.parseEntry(entryData);
				if (this.debug.isOn(this.stringTable[4])) {
					this.debug.trace(this.stringTable[4], this.className, this.stringTable[31], this.stringTable[29] + driveTableEntry.toEntryString());
				}
				vector.add(driveTableEntry);
			}
			// Entries with a repeated serial number collapse to the one parsed last.
			hashtable = this.toHashtable(vector);
		}
		catch (Exception ex) {
			throw new KLMException(ex);
		}
		if (hashtable != null) {
			if (this.debug.isOn(this.stringTable[4])) {
				this.debug.trace(this.stringTable[4], this.className, this.stringTable[31], this.stringTable[28]);
			}
			final Enumeration keys = hashtable.keys();
			while (keys.hasMoreElements()) {
				final String s = (String) keys.nextElement();
				if (this.debug.isOn(this.stringTable[4])) {
					this.debug.trace(this.stringTable[4], this.className, this.stringTable[31], this.stringTable[27] + s);
				}
				// A serial not yet in the table is added unless the incoming entry is marked
				// deleted. Deletions for unknown serials are not recorded.
				if (!FileDriveTable.entries.containsKey(s)) {
					final DriveTableEntry newEntry = (DriveTableEntry) hashtable.get(s);
					if (newEntry.isDeleted()) {
						continue;
					}
					FileDriveTable.entries.put(s, newEntry);
				}
				else {
					final DriveTableEntry incoming = (DriveTableEntry) hashtable.get(s);
					final DriveTableEntry existing = (DriveTableEntry) FileDriveTable.entries.get(s);
					// An incoming deletion marks the local entry deleted, whatever the two
					// timestamps are.
					if (incoming.isDeleted()) {
						if (this.debug.isOn(this.stringTable[4])) {
							this.debug.trace(this.stringTable[4], this.className, this.stringTable[31], this.stringTable[36]);
						}
						final DriveTableEntry current = (DriveTableEntry) FileDriveTable.entries.get(s);
						current.setDeleted();
						FileDriveTable.entries.remove(s);
						FileDriveTable.entries.put(s, current);
					}
					else {
						// A live incoming entry replaces the local one only if it is flagged as
						// updated and its timestamp is strictly later. Equal or older timestamps
						// keep the local entry.
						if (!incoming.isUpdated()) {
							continue;
						}
						if (this.debug.isOn(this.stringTable[4])) {
							this.debug.trace(this.stringTable[4], this.className, this.stringTable[31], this.stringTable[35]);
							this.debug.trace(this.stringTable[4], this.className, this.stringTable[31], this.stringTable[34] + existing.getTimeStamp());
							this.debug.trace(this.stringTable[4], this.className, this.stringTable[31], this.stringTable[33] + incoming.getTimeStamp());
						}
						if (!incoming.getTimeStamp().after(existing.getTimeStamp())) {
							continue;
						}
						FileDriveTable.entries.remove(s);
						FileDriveTable.entries.put(s, incoming);
					}
				}
			}
		}
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.exit(this.stringTable[4], this.className, this.stringTable[32]);
		}
	}

	/**
	 * Parses a stream in the exportAll format and replaces the whole table with the result. Unlike
	 * importAndMerge, nothing from the old table is kept.
	 */
	@Override
	public void loadData(final byte[] data) throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[11]);
		}
		if (data == null) {
			throw new KLMException(this.stringTable[12]);
		}
		Hashtable hashtable;
		try {
			final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			final Vector<DriveTableEntry> vector = new Vector<DriveTableEntry>();
			while (byteArrayInputStream.available() > 0) {
				final byte[] lengthBytes = new byte[4];
				byteArrayInputStream.read(lengthBytes, 0, lengthBytes.length);
				final int intValue = new BigInteger(lengthBytes).intValue();
				// A length larger than the buffer ends the method with the old table still in
				// place.
				if (intValue > data.length) {
					this.debug.trace(this.stringTable[4], this.className, this.stringTable[14], this.stringTable[13]);
					return;
				}
				final byte[] entryData = new byte[intValue];
				byteArrayInputStream.read(entryData);
				vector.add(this.parseEntry(entryData));
			}
			hashtable = this.toHashtable(vector);
		}
		catch (Exception ex) {
			throw new KLMException(ex);
		}
		if (hashtable != null) {
			FileDriveTable.entries = hashtable;
		}
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.exit(this.stringTable[4], this.className, this.stringTable[11]);
		}
	}

	/**
	 * Takes a non-null config and audit and gets the debug instance. It then writes the table to
	 * disk if the table holds at least one entry.
	 */
	@Override
	public void start(final Config config, final Audit audit) throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[25]);
		}
		if (config != null) {
			// A null argument keeps the previous static config instead of clearing it.
			FileDriveTable.config = config;
		}
		if (audit != null) {
			this.audit = audit;
		}
		this.debug = KMSDebug.getInstance();
		try {
			if (FileDriveTable.entries.size() >= 1) {
				this.saveToFile();
			}
		}
		catch (Exception ex) {
			// Only the exception's text is passed on, so its cause and stack trace are lost.
			throw new KLMException(ex.toString());
		}
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.exit(this.stringTable[4], this.className, this.stringTable[25]);
		}
	}

	/**
	 * Does not read anything. It writes a non-empty table to the file, the same way start does.
	 */
	@Override
	public void reload() throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[37]);
		}
		try {
			if (FileDriveTable.entries.size() >= 1) {
				this.saveToFile();
			}
		}
		catch (Exception ex) {
			throw new KLMException(ex.toString());
		}
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.exit(this.stringTable[4], this.className, this.stringTable[37]);
		}
	}

	/**
	 * Reads the saved file back into a list of parsed entries. It returns null when the file does
	 * not exist, the path is empty or the privileged open gives no stream.
	 */
	private Vector readEntriesFromFile() throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[45]);
		}
		try {
			final String filePath = this.getFilePath();
			FileInputStream fileInputStream = null;
			if (!new File(filePath).exists()) {
				return null;
			}
			if (!filePath.equals("")) {
				fileInputStream = (FileInputStream) AccessController.doPrivileged(new ReadFileAction(this, filePath));
			}
			if (fileInputStream == null) {
				return null;
			}
			final DataInputStream dataInputStream = new DataInputStream(fileInputStream);
			final Vector<DriveTableEntry> vector = new Vector<DriveTableEntry>();
			while (dataInputStream.available() >= 1) {
				// readInt reads the 4-byte big-endian length that saveToFile wrote with writeInt,
				// and then exactly that many bytes are read for one entry.
				final byte[] entryData = new byte[dataInputStream.readInt()];
				dataInputStream.read(entryData);
				vector.add(this.parseEntry(entryData));
			}
			fileInputStream.close();
			if (this.debug.isOn(this.stringTable[4])) {
				this.debug.exit(this.stringTable[4], this.className, this.stringTable[45]);
			}
			return vector;
		}
		catch (Exception ex) {
			throw new KLMException(ex.toString());
		}
	}

	/**
	 * Synchronized on the instance, so two saves through the same object cannot write the
	 * temporary file at the same time.
	 */
	private synchronized void saveToFile() throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[22]);
		}
		try {
			final String filePath = this.getFilePath();
			FileOutputStream fileOutputStream = null;
			final File file = new File(filePath);
			// Writes to a sibling file, named by the path plus the suffix at index 21. The target
			// file is replaced only after every record has been written.
			final File tempFile = new File(filePath + this.stringTable[21]);
			if (!tempFile.exists()) {
				try {
					tempFile.createNewFile();
				}
				catch (IOException ex) {
					// A creation failure is retried only if the parent folder is missing and can
					// be made. If the parent already exists, the original IOException is kept as
					// the cause.
					final File parentFile = tempFile.getAbsoluteFile().getParentFile();
					if (parentFile.exists()) {
						throw (KLMException) new KLMException().initCause(ex);
					}
					if (!parentFile.mkdirs()) {
						throw new KLMException(this.stringTable[20] + filePath + this.stringTable[19]);
					}
					try {
						tempFile.createNewFile();
					}
					catch (IOException retryEx) {
						throw (KLMException) new KLMException().initCause(retryEx);
					}
				}
			}
			final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream((FileOutputStream) AccessController.doPrivileged(new WriteFileAction(this, tempFile.getPath())));
			final Enumeration elements = FileDriveTable.entries.elements();
			while (elements.hasMoreElements()) {
				try {
					final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
					final DriveTableEntry driveTableEntry = (DriveTableEntry) elements.nextElement();
					// A deleted entry writes nothing: its stream stays empty, so an empty array is
					// written and the record is left out of the file.
					if (!driveTableEntry.isDeleted()) {
						final byte[] exportData = driveTableEntry.exportData();
						dataOutputStream.writeInt(exportData.length);
						dataOutputStream.write(exportData);
					}
					bufferedOutputStream.write(byteArrayOutputStream.toByteArray());
					bufferedOutputStream.flush();
				}
				catch (Exception writeEx) {
					throw new KLMException(writeEx);
				}
			}
			bufferedOutputStream.close();
			// The old file is deleted before the rename, so the renamed temporary file takes its
			// place.
			if (file.exists()) {
				file.delete();
			}
			tempFile.renameTo(file);
		}
		catch (Exception saveEx) {
			// Every failure in the block, including a KLMException thrown inside it, is replaced
			// by the one message at index 23.
			throw new KLMException(this.stringTable[23]);
		}
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.exit(this.stringTable[4], this.className, this.stringTable[22]);
		}
	}

	/**
	 * Works out the file location. A config value under the key at index 3 is read as a URL, and
	 * its file part is returned. If that value is not a valid URL, the method returns null.
	 */
	private String getFilePath() throws Exception {
		final KMSDebug debug;
		if ((debug = this.debug).isOn(this.stringTable[4])) {
			debug.entry(this.stringTable[4], this.className, this.stringTable[5]);
		}
		String path;
		try {
			String s = null;
			FileDriveTable.configPath = (String) FileDriveTable.config.get(this.stringTable[3]);
			if (FileDriveTable.configPath != null) {
				try {
					return new URL(FileDriveTable.configPath).getFile();
				}
				catch (Exception ex) {
					return null;
				}
			}
			if (s != null && new File(s).exists()) {
				return s;
			}
			// With no config value, a property read with privilege picks the path. A value
			// starting with the prefix at index 2 gives the path at index 1, and any other value
			// gives the path at index 6.
			final String propertyValue = (String) AccessController.doPrivileged(new GetConfigPathAction(this));
			if (propertyValue.startsWith(this.stringTable[2])) {
				path = this.stringTable[1];
			}
			else if (propertyValue.startsWith(this.stringTable[7])) {
				path = this.stringTable[6];
			}
			else {
				path = this.stringTable[6];
			}
			if (this.debug.isOn(this.stringTable[4])) {
				this.debug.exit(this.stringTable[4], this.className, this.stringTable[5]);
			}
		}
		catch (Exception ex) {
			throw ex;
		}
		return path;
	}

	/**
	 * Keys each entry by its serial number, converted the same way as in the lookup methods. A
	 * null list gives an empty table, and a repeated serial keeps the later entry.
	 */
	private Hashtable toHashtable(Vector<DriveTableEntry> list) throws KLMException {
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.entry(this.stringTable[4], this.className, this.stringTable[18]);
		}
		final Hashtable hashtable = new Hashtable();
		if (list == null) {
			return hashtable;
		}
		String serialNumber;
		for (int i = 0; i < list.size(); ++i) {
			final DriveTableEntry driveTableEntry = list.elementAt(i);
			try {
				serialNumber = new String(driveTableEntry.getSN(), this.stringTable[10]);
			}
			catch (Exception ex) {
				serialNumber = new String(driveTableEntry.getSN());
			}
			if (this.debug.isOn(this.stringTable[4])) {
				this.debug.trace(this.stringTable[4], this.className, this.stringTable[17], this.stringTable[16] + serialNumber);
			}
			hashtable.put(serialNumber, driveTableEntry);
		}
		if (this.debug.isOn(this.stringTable[4])) {
			this.debug.exit(this.stringTable[4], this.className, this.stringTable[18]);
		}
		return hashtable;
	}

	/**
	 * Writes n as an n2-byte big-endian array built from its hex digits. A value with more bytes
	 * than n2 throws. For example, n=300 gives hex 12c, padded to 012c, which makes the bytes 00
	 * 00 01 2C when n2 is 4.
	 */
	static byte[] intToBytes(final int n, final int n2) throws KLMException {
		final byte[] array = new byte[n2];
		// A negative n gives eight hex digits of its two's-complement form, so it always fits in
		// four bytes.
		String s = Integer.toHexString(n);
		if (s.length() % 2 == 1) {
			s = "0" + s;
		}
		if (s.length() / 2 > n2) {
			throw new KLMException(FileDriveTable.stringTable[40]);
		}
		// length is the number of leading zero bytes. Each pass reads two hex digits, the second
		// through ++i, and packs them into one byte.
		for (int length = n2 - s.length() / 2, i = 0; i < s.length(); ++i) {
			array[length + i / 2] = (byte)((Character.digit(s.charAt(i), 16) << 4) | Character.digit(s.charAt(++i), 16));
		}
		return array;
	}
}
