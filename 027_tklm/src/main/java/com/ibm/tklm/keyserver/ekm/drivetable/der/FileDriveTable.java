/*
 * Keeps an in-memory table of drive entries keyed by serial number and persists it to a file or
 * exchanges it as a byte array. Every instance shares one static table, and every lookup turns the
 * serial-number bytes into a string key the same way. Deletion is soft: entries are flagged, so
 * exports carry the flag to merges, while saveToFile drops flagged entries from the file.
 * exportData2, loadData and mergeEntries all use a sequence of 4-byte big-endian length prefixes,
 * each followed by one entry's exported bytes. initialize must supply the configuration before any
 * file save, because getFilePath reads the table location from it.
 */
package com.ibm.tklm.keyserver.ekm.drivetable.der;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class FileDriveTable extends DriveTable2 {

	/**
	 * Set in the static initializer from the first decoded item.
	 */
	public static final String driveTableType;

	// Table location last read from the configuration
	private static String configuredPath = null;
	/**
	 * Static, so shared by every instance; it maps serial-number strings to DriveTableEntry
	 * objects, including soft-deleted ones, and stays null until loadData installs a table.
	 */
	private static Hashtable entryTable = null;

	private static Vector entryList = null;

	/**
	 * Static and set only by initialize; createEntry and createEntryFrom pass it to new entries,
	 * and getFilePath reads the table location from it.
	 */
	private static Config config = null;

	/**
	 * Per instance, unlike config, so entries built by different instances may carry different
	 * audit objects.
	 */
	private Audit audit = null;

	private KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Label passed to every debug entry, exit and trace call in this class.
	 */
	private String sourceName = strings[5];

	@Override
	public void init(Config configModel, Audit auditObj) throws KLMException {
	}

  /**
   * Builds a detached entry; it is not put into the table until addEntry is called.
   */
  @Override
  public DriveTableEntry createEntry(byte[] wwn, byte[] serialNumber, Map attributes) throws KLMException {

      if (debug.isOn(strings[3])) {
		debug.entry(strings[3], sourceName, strings[46]);
	}

    DriveTableEntry newEntry = new DriveTableEntry(
        config, audit);
    newEntry.init(wwn, serialNumber, attributes);

    if (debug.isOn(strings[3])) {
		debug.exit(strings[3], sourceName, strings[46]);
	}
    return newEntry;
  }

  @Override
  public DriveTableEntry createEntryFrom(byte[] bytes) throws KLMException {

      if (debug.isOn(strings[3])) {
		debug.entry(strings[3], sourceName, strings[46]);
	}
    DriveTableEntry newEntry = new DriveTableEntry(
        config, audit);
    newEntry.init(bytes);

    if (debug.isOn(strings[3])) {
		debug.exit(strings[3], sourceName, strings[46]);
	}
    return newEntry;
  }

  @Override
  public void updateEntry(byte[] wwnName, byte[] serialNumber, Map attrs)
		throws KLMException {

		if (debug.isOn(strings[3])) {
		debug.entry(strings[3], sourceName, strings[39]);
	}

		if (serialNumber == null)
			throw new KLMException(strings[38]);

		String serialNumberStr;
		try {
			// The key is the serial bytes decoded with the charset named by strings[4]; if that
			// throws, the platform default charset is used, and every other method derives keys
			// the same way so lookups stay consistent.
			serialNumberStr = new String(serialNumber, strings[4]);
		} catch (Exception e) {
			serialNumberStr = new String(serialNumber);
		}

		if (entryTable.containsKey(serialNumberStr)) {
			DriveTableEntry entry = (DriveTableEntry) entryTable
					.get(serialNumberStr);

			// A soft-deleted entry cannot be updated; addEntry is the only way to replace it.
			if (entry.isDeleted())
				throw new KLMException(strings[37]);


			if (wwnName != null) {
				entry.setWWName(wwnName);
			}


			// Only keys the entry accepts as valid types are applied; a null value removes that
			// attribute instead of storing null.
			if (attrs != null) {

				Set valueSet = attrs.entrySet();
                
				Iterator valueIterator = valueSet.iterator();

				while (valueIterator.hasNext()) {

					Map.Entry parameterValue =	(Map.Entry) valueIterator.next();

					if (entry.isValidEntryType((String) parameterValue.getKey())) {

					if (parameterValue.getValue() != null)
					entry.setObject((String) parameterValue.getKey(),
					parameterValue.getValue());
					else
					entry.removeObject((String) parameterValue.getKey());

					}

				}

			}


			// The entry is modified in place, so removing and re-putting under the same key leaves
			// the table's contents unchanged.
			entryTable.remove(serialNumberStr);
			entryTable.put(serialNumberStr, entry);

				if (debug.isOn(strings[3])) {
					debug.exit(strings[3], sourceName, strings[39]);
				}
			return;
		} else {
			// An unknown serial number is an error here, whereas findEntry returns null for it.
			throw new KLMException(strings[2]);
		}
	}

    @Override
    public DriveTableEntry findEntry(byte[] serialNumber, Map attrs) throws KLMException {

      if (debug.isOn(strings[3])) {
		debug.entry(strings[3], sourceName, strings[41]);
	}

		if (serialNumber == null)
			throw new KLMException(strings[38]);

		String serialNumberStr;
		try {
			serialNumberStr = new String(serialNumber, strings[4]);
		} catch (Exception e) {
			serialNumberStr = new String(serialNumber);
		}
		if (entryTable.containsKey(serialNumberStr)) {
			DriveTableEntry entry = (DriveTableEntry) entryTable
					.get(serialNumberStr);


			if (attrs != null) {

			Set valueSet = attrs.entrySet();

			Iterator valueIterator = valueSet.iterator();
			boolean validEntry = false;
			while (valueIterator.hasNext()) {

			Map.Entry parameterValue =
			(Map.Entry) valueIterator.next();

			if (entry.isValidEntryType((String) parameterValue.getKey())) {

			// Values are compared by reference, not equals; validEntry is overwritten for each
			// valid-type key, so the last such key in iteration order decides, and if no key is a
			// valid type the result is null.
			if (parameterValue.getValue() == entry.getObject((String) parameterValue.getKey()))
			validEntry = true;
			else
			validEntry = false;

			}
			}
			if (validEntry == true)
			return entry;
			else
			return null;
			}
            if (debug.isOn(strings[3])) {
				debug.exit(strings[3], sourceName, strings[41]);
			}
			// Without attributes the entry is returned even when it is soft-deleted.
			return entry;
		} else {
			return null;
		}
	}

	@Override
	public void addEntry(DriveTableEntry entry) throws KLMException {

		if (debug.isOn(strings[3])) {
		debug.entry(strings[3], sourceName, strings[35]);
	}

		if (entry == null)
			throw new KLMException(strings[34]);


		String serialNumberStr;

			if (entry.getSN() == null)
			throw new KLMException(strings[33]);

		try {
			serialNumberStr = new String(entry.getSN(), strings[4]);
		} catch (Exception e) {
			serialNumberStr = new String(entry.getSN());
		}
		// A serial number already present may only be added again if the existing entry is
		// soft-deleted.
		if (entryTable.containsKey(serialNumberStr)) {
			if (!((DriveTableEntry) entryTable.get(serialNumberStr))
					.isDeleted())
				throw new KLMException(strings[36]);

			entryTable.remove(serialNumberStr);
			// Flagging the replacement as updated lets mergeEntries on another table prefer it
			// when its timestamp is newer.
			entry.setUpdated();
			entryTable.put(serialNumberStr, entry);
		} else {

			entryTable.put(serialNumberStr, entry);
        }

		if (debug.isOn(strings[3])) {
		debug.exit(strings[3], sourceName, strings[35]);
	}
    }

	@Override
	public boolean matchesEntry(byte[] serialNumber, Map attrs)

		throws KLMException {

		if (debug.isOn(strings[3])) {
		debug.entry(strings[3], sourceName, strings[47]);
	}

		// A null serial number yields false here, while findEntry and updateEntry throw for it.
		if (serialNumber == null)
			return false;

		String serialNumberStr;
		try {
			serialNumberStr = new String(serialNumber, strings[4]);
		} catch (Exception e) {
			serialNumberStr = new String(serialNumber);
		}
		if (entryTable.containsKey(serialNumberStr)) {
			DriveTableEntry entry = (DriveTableEntry) entryTable
					.get(serialNumberStr);

			if (attrs != null) {

			Set valueSet = attrs.entrySet();

			Iterator	valueIterator = valueSet.iterator();

			boolean validEntry = false;
			while (valueIterator.hasNext()) {

			Map.Entry parameterValue = (Map.Entry) valueIterator.next();

			if (entry.isValidEntryType((String) parameterValue.getKey())) {

			// Same reference comparison and last-valid-key rule as findEntry.
			if (parameterValue.getValue() == entry.getObject((String) parameterValue.getKey()))
				validEntry = true;
			else
			validEntry = false;

			}
			}
			if (validEntry == true)
			return true;
			 else
			return false;
			}
            if (debug.isOn(strings[3])) {
				debug.exit(strings[3], sourceName, strings[47]);
			}
			return true;
		} else {
			return false;
		}
	}

    @Override
    public DriveTableEntry lookupEntry(Map attributes) throws KLMException {

        // Attribute-only lookup is not served by this table; the result is null for every input.
        return null;

    }

	@Override
	public Enumeration entries() throws KLMException {

		if (debug.isOn(strings[3])) {
		debug.entry(strings[3], sourceName, strings[42]);
	}
		// Null is returned, rather than an empty enumeration, when no table has been loaded.
		if (entryTable != null) {
			if (debug.isOn(strings[3])) {
				debug.exit(strings[3], sourceName, strings[42]);
			}

			return entryTable.elements();

		}

        if (debug.isOn(strings[3])) {
		debug.exit(strings[3], sourceName, strings[42]);
	}

		return null;
	}

	@Override
	public void deleteEntry(byte[] serialNumber) throws KLMException {

		if (debug.isOn(strings[3])) {
		debug.entry(strings[3], sourceName, strings[1]);
	}

			// A null serial number is ignored silently.
			if (serialNumber == null) {
			return;
			}

			String serialNumberStr;
			try {
				serialNumberStr = new String(serialNumber, strings[4]);
			} catch (Exception e) {
				serialNumberStr = new String(serialNumber);
			}
			if (entryTable.containsKey(serialNumberStr)) {
			DriveTableEntry entry = (DriveTableEntry) entryTable
				.get(serialNumberStr);
			// The entry stays in the table with its deleted flag, so exportData2 still emits it
			// and a merge can propagate the deletion.
			entry.setDeleted();
			entryTable.remove(serialNumberStr);
			entryTable.put(serialNumberStr, entry);
			if (debug.isOn(strings[3])) {
				debug.exit(strings[3], sourceName, strings[1]);
			}
			return;
			} else {
				throw new KLMException(strings[2]);
			}
	}

    @Override
    public byte[] exportData2() throws KLMException {

        if (debug.isOn(strings[3])) {
		debug.entry(strings[3], sourceName, strings[48]);
	}

		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

			// Deleted entries are exported too, unlike saveToFile, which skips them.
			Enumeration keyEnumeration = entryTable.elements();

			while (keyEnumeration.hasMoreElements()) {

				DriveTableEntry entry = (DriveTableEntry) keyEnumeration.nextElement();

				byte[] bytes = entry.exportData();

				// Each record is prefixed with its length as four big-endian bytes; a 300-byte
				// entry gets the prefix 00 00 01 2C.
				byteStream.write(intToBytes(bytes.length, 4));
				byteStream.write(bytes);
			}

			if (debug.isOn(strings[3])) {
				debug.exit(strings[3], sourceName, strings[48]);
			}
			return byteStream.toByteArray();
		} catch (Exception e) {
			throw new KLMException(e);
		}
	}


	@Override
	public void mergeEntries(byte[] bytes) throws KLMException {
		if (debug.isOn(strings[3])) {
		debug.entry(strings[3], sourceName, strings[22]);
	}

		if (bytes == null)
			throw new KLMException(strings[21]);

		Hashtable tmpEntryTable = null;

		try {

			ByteArrayInputStream fis = new ByteArrayInputStream(bytes);

			Vector entries = new Vector();

			while (fis.available() > 0) {

			byte[] intByte = new byte[4];
			fis.read(intByte, 0, intByte.length);
				// BigInteger reads the four bytes as a signed big-endian number, so 00 00 01 2C
				// gives 300; a prefix with the top bit set becomes negative, and new byte[sz] then
				// throws, which is wrapped below.
				BigInteger temp = new BigInteger(intByte);
				int sz = temp.intValue();

				// A length larger than the whole input stops the merge and returns, discarding
				// records already parsed, so the table is left unchanged.
				if (sz > bytes.length) {
				debug.trace(strings[3], sourceName, strings[20], strings[19]);
				return;
				}

				byte[] entryBytes = new byte[sz];
				// If the input is truncated, read fills only the available bytes and leaves the
				// rest of the array zero.
				fis.read(entryBytes);

				DriveTableEntry newEntry = createEntryFrom(entryBytes);

				if (debug.isOn(strings[3])) {
					debug.trace(strings[3], sourceName, strings[20], strings[18]+newEntry.toEntryString());
				}

				entries.add(newEntry);

			}

			// Index by serial number
			tmpEntryTable = indexEntries(entries);

		} catch (Exception e) {
			// Any parse or entry-construction failure aborts before the live table is touched.
			throw new KLMException(e);

		}

		if (tmpEntryTable != null) {

			if (debug.isOn(strings[3])) {
				debug.trace(strings[3], sourceName, strings[20], strings[17]);
			}

			Enumeration keyEnumeration = tmpEntryTable.keys();

			while (keyEnumeration.hasMoreElements()) {

				String serialNumber = (String) keyEnumeration.nextElement();

				if (debug.isOn(strings[3])) {
					debug.trace(strings[3], sourceName, strings[20], strings[16]+ serialNumber);
				}
				// A serial number not yet present is added only if the incoming entry is not
				// deleted, so unknown tombstones are dropped.
				if (!entryTable.containsKey(serialNumber)) {
					DriveTableEntry entry = (DriveTableEntry) tmpEntryTable.get(serialNumber);

					if (!entry.isDeleted())
					entryTable.put(serialNumber, entry);


				} else {
					DriveTableEntry tmpEntry = (DriveTableEntry) tmpEntryTable.get(serialNumber);
					DriveTableEntry nativeEntry = (DriveTableEntry) entryTable.get(serialNumber);

					// An incoming deletion marks the local entry deleted regardless of timestamps.
					if (tmpEntry.isDeleted()) {

						if (debug.isOn(strings[3])) {
							debug.trace(strings[3], sourceName, strings[20], strings[15]);
						}

						DriveTableEntry cachedEntry = (DriveTableEntry) entryTable.get(serialNumber);
						cachedEntry.setDeleted();
						entryTable.remove(serialNumber);
						entryTable.put(serialNumber, cachedEntry);

					} else if (tmpEntry.isUpdated()) {

					if (debug.isOn(strings[3])) {
					debug.trace(strings[3], sourceName, strings[20], strings[14]);
					debug.trace(strings[3], sourceName, strings[20], strings[13]+nativeEntry.getTimeStamp());
					debug.trace(strings[3], sourceName, strings[20], strings[12]+tmpEntry.getTimeStamp());
					}

					// A newer incoming timestamp replaces the local entry; an equal or older one
					// keeps it, and an incoming entry flagged neither deleted nor updated is
					// ignored.
					if (tmpEntry.getTimeStamp().after(nativeEntry.getTimeStamp())) {
						entryTable.remove(serialNumber);
						entryTable.put(serialNumber, tmpEntry);
					}
					}
				}
			}
		}

		if (debug.isOn(strings[3])) {
			debug.exit(strings[3], sourceName, strings[22]);
		}
	}

	@Override
	public void loadData(byte[] bytes) throws KLMException {

		if (debug.isOn(strings[3])) {
		debug.entry(strings[3], sourceName, strings[23]);
	}
		if (bytes == null)
		throw new KLMException(strings[21]);

		Hashtable tmpEntryTable = null;

		try {

			ByteArrayInputStream fis = new ByteArrayInputStream(bytes);

			Vector entries = new Vector();

			while (fis.available() > 0) {

			byte[] intByte = new byte[4];
			fis.read(intByte, 0, intByte.length);

			BigInteger temp = new BigInteger(intByte);
			int sz = temp.intValue();

			// Same bound as in mergeEntries; an oversized length returns early and keeps the
			// current table.
			if (sz > bytes.length) {
			debug.trace(strings[3], sourceName, strings[25], strings[24]);
			return;
			}

			byte[] entryBytes = new byte[sz];
			fis.read(entryBytes);
			DriveTableEntry newEntry = createEntryFrom(entryBytes);

			entries.add(newEntry);
			}

//			Arrange based on serial number
			tmpEntryTable = indexEntries(entries);

			} catch (Exception e) {
			throw new KLMException(e);
			}

			if (tmpEntryTable != null) {
			// The parsed table replaces the shared table wholesale, so entries absent from the
			// bytes are dropped for every instance.
			entryTable = tmpEntryTable;
			}


			if (debug.isOn(strings[3])) {
			debug.exit(strings[3], sourceName, strings[23]);
		}

	}



	@Override
	public void initialize(Config configModel, Audit auditObj)

		throws KLMException {

		if (debug.isOn(strings[3])) {
		debug.entry(strings[3], sourceName, strings[40]);
	}

        // Null arguments keep the previously stored config and audit.
        if (configModel != null)
            config = configModel;

    	if (auditObj != null)
            audit = auditObj;

        debug = KMSDebug.getInstance();

		try {

			// The file is written only when the table holds at least one entry, so an empty table
			// never overwrites an existing file.
			if (entryTable.size() >= 1) {

			saveToFile();
			}
		} catch (Exception e) {
	      	throw new KLMException(e.toString());
		}

		if (debug.isOn(strings[3])) {
			debug.exit(strings[3], sourceName, strings[40]);
		}


	}

	@Override
	public void save() throws KLMException {

		if (debug.isOn(strings[3])) {
			debug.entry(strings[3], sourceName, strings[32]);
		}

		try {

			if (entryTable.size() >= 1) {

			saveToFile();
			}
		} catch (Exception e) {
		throw new KLMException(e.toString());
		}

		if (debug.isOn(strings[3])) {
			debug.exit(strings[3], sourceName, strings[32]);
		}

	}

	private Vector loadFromFile() throws KLMException {

		if (debug.isOn(strings[3])) {
			debug.entry(strings[3], sourceName, strings[31]);
		}

		try {
		// A missing file, an empty path or a null stream all yield null rather than an empty
		// vector.
		String tableName = getFilePath();
		Vector entries = null;

		DataInputStream dataIn = null;
		FileInputStream fis = null;

		File fileObj = new File(tableName);
		if (!fileObj.exists())  {

			return null;
		}

		if (!tableName.equals("")) {
		fis = (FileInputStream) AccessController.doPrivileged(
		new OpenInputAction(this, tableName));
		}

		if (fis == null) {

		return null;
		}

		dataIn = new DataInputStream(fis);

		int tmpentrySize = 0;
		entries = new Vector();

		// readInt reads the same big-endian 4-byte prefix that saveToFile writes with writeInt.
		while (dataIn.available() >= 1) {

		tmpentrySize = dataIn.readInt();
		byte[] entryBytes = new byte[tmpentrySize];
		dataIn.read(entryBytes);
		DriveTableEntry entry = createEntryFrom(entryBytes);
		entries.add(entry);

		}

		fis.close();

		if (debug.isOn(strings[3])) {
			debug.exit(strings[3], sourceName, strings[31]);
		}
		return entries;
		} catch (Exception e) {
		throw new KLMException(e.toString());
		}

	}

	private synchronized void saveToFile() throws KLMException {

		if (debug.isOn(strings[3])) {
			debug.entry(strings[3], sourceName, strings[28]);
		}

	try {

		String tableName = getFilePath();
		File tempTableFile = null;
		DataOutputStream dataOut = null;
		BufferedOutputStream bufOut = null;
		File fileObj = new File(tableName);
		// Data goes to a temporary file named from the table path plus a suffix, which later
		// replaces the real file.
		tempTableFile = new File(tableName + strings[27]);
		ByteArrayOutputStream byteArray = null;

		// Checks if the temporary file exists
		if (!tempTableFile.exists()) {
		// Create the parent directory when it is missing

			try {
			// If creating the file fails, missing parent directories are created and creation is
			// retried once; if the parent already existed, the original error is rethrown.
			tempTableFile.createNewFile();
			} catch (IOException ioEx) {
			File parentDir = tempTableFile.getAbsoluteFile().getParentFile();
			if (!parentDir.exists()) {
			if (!parentDir.mkdirs()) {
			throw new KLMException(strings[26] + tableName + strings[30]);
			}

			try {
			tempTableFile.createNewFile();
			} catch (IOException ioEx2) {
			throw (KLMException) new KLMException().initCause(ioEx2);
			}
			} else {
			throw (KLMException) new KLMException().initCause(ioEx);
			}
			}
		    }

			// The output stream is opened through a privileged action, so the write runs with this
			// code's own permissions.
			FileOutputStream fos = (FileOutputStream) AccessController.doPrivileged(new OpenOutputAction(this, tempTableFile.getPath()));

			bufOut = new BufferedOutputStream(fos);

			Enumeration keyEnumeration = entryTable.elements();
			while (keyEnumeration.hasMoreElements()) {

			try {
			byteArray = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteArray);
			DriveTableEntry entry = (DriveTableEntry) keyEnumeration.nextElement();
			// Soft-deleted entries are skipped, so they disappear from the saved file.
			if (!entry.isDeleted()) {
			byte[] entryBytes = entry.exportData();
			dataOut.writeInt(entryBytes.length);
			dataOut.write(entryBytes); }

			// Each entry is serialized into its own buffer and then appended; a skipped entry
			// contributes zero bytes.
			bufOut.write(byteArray.toByteArray());
			bufOut.flush();

			} catch (Exception e) {
			throw new KLMException(e);
			}
			}
			bufOut.close();
			// The old file is deleted before the rename, so the temporary file can take its name.
			if (fileObj.exists()) {
				fileObj.delete();
			}
			tempTableFile.renameTo(fileObj);

		 } catch (Exception e) {
	    // Any failure becomes a KLMException with a fixed message, and the underlying cause is not
	    // attached.
	    throw new KLMException(strings[29]);
	  }

	    if (debug.isOn(strings[3])) {
			debug.exit(strings[3], sourceName, strings[28]);
		}

	}

	private String getFilePath() throws Exception {

		if (debug.isOn(strings[3])) {
			debug.entry(strings[3], sourceName, strings[7]);
		}

		try {
		String setTableName=null;

		// The location is re-read from config on each call, so config must be set by initialize
		// first.
		configuredPath = (String) config.get(strings[6]);


		if (configuredPath != null) {

			try {
			// A configured value is treated as a URL and its file part (path plus any query) is
			// returned; a malformed value returns null instead of falling back to the OS-based
			// default.
			URL url = new URL(configuredPath);
			return url.getFile();
			} catch (Exception e) {
			return null;
			}
		}

		if (setTableName != null && new File(setTableName).exists())
		return setTableName;

		String result = null;
		// The OS name is read through a privileged action; names starting with strings[11] get
		// strings[9], and every other name gets strings[8].
		String os = (String) AccessController.doPrivileged(new OsNameAction(this));


		if (os.startsWith(strings[11]))
		result = strings[9];
		else if (os.startsWith(strings[10]))
		result = strings[8];
		else
		result = strings[8];

		if (debug.isOn(strings[3])) {
			debug.exit(strings[3], sourceName, strings[7]);
		}
		return result;
	} catch (Exception e) {
		throw e;
	}

	}

	private Hashtable indexEntries(Vector entries)
		throws KLMException {

		if (debug.isOn(strings[3])) {
			debug.entry(strings[3], sourceName, strings[45]);
		}

	  // Entries are keyed by the same serial-string rule; when two share a serial number, the
	  // later one in the vector wins.
	  Hashtable newEntryTable = new Hashtable();

	  if (entries == null)
	    return newEntryTable;

	  for (int i =0; i < entries.size(); i++) {

		DriveTableEntry entry = (DriveTableEntry) entries.elementAt(i);
		String serialNumberStr;
			try {
			serialNumberStr = new String(entry.getSN(), strings[4]);
			} catch (Exception e) {
			serialNumberStr = new String(entry.getSN());
			}

			if (debug.isOn(strings[3])) {
			debug.trace(strings[3], sourceName, strings[44], strings[43]+ serialNumberStr);
			}

			newEntryTable.put(serialNumberStr, entry); }

  		if (debug.isOn(strings[3])) {
			debug.exit(strings[3], sourceName, strings[45]);
		}
        	return newEntryTable;
	}

	/**
	 * Encodes num as length big-endian bytes; for num 300 and length 4, the hex "12c" is padded to
	 * "012c", start is 4 - 2 = 2, giving 00 00 01 2C.
	 */
	static byte[] intToBytes(int num, int length) throws KLMException {
		byte[] tmpBytes = new byte[length];

		String hexString = Integer.toHexString(num);

		// Pad to whole bytes
		if (hexString.length() % 2 == 1)
		hexString = "0" + hexString;

		// A value needing more bytes than length throws; a negative num produces eight hex digits
		// and so fits only when length is at least 4.
		if (hexString.length() / 2 > length)
		throw new KLMException(strings[0]);


		int start = length - hexString.length() / 2;

		for (int i = 0; i < hexString.length(); i++) {
		// The index i is advanced twice per pass, once inside the expression, so each pass
		// consumes two hex digits and fills one byte.
		tmpBytes[start + i / 2] = (byte)(
		(Character.digit(hexString.charAt(i++), 16) << 4) |
		Character.digit(hexString.charAt(i), 16));

		}
		return tmpBytes;
	}

	/**
	 * Holds the 49 texts used for debug labels, messages, configuration keys and file names,
	 * filled once by the static initializer.
	 */
	private static final String strings[];
	static  {
		// Encoded text: the first item is driveTableType, the rest are strings[0] to strings[48]
		String encoded[] = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", ""
		};
		String decoded[] = new String[encoded.length];
		for (int k = 0; k < encoded.length; k++) {
			char ac[] = encoded[k].toCharArray();
			for (int j = 0; j < ac.length; j++) {
				int mask;
				// Each character is XORed with a mask chosen by its position modulo 5, cycling
				// through five fixed values.
				switch (j % 5) {
					case 0:
						mask = 64;
						break;
					case 1:
						mask = 34;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 38;
						break;
					default:
						mask = 3;
						break;
				}
				ac[j] = (char) (ac[j] ^ mask);
			}
			// Interning lets equal decoded texts share one String instance.
			decoded[k] = new String(ac).intern();
		}
		// The first decoded item becomes driveTableType, and the next 49 are copied into strings
		// at indices 0 to 48.
		driveTableType = decoded[0];
		String as[] = new String[49];
		System.arraycopy(decoded, 1, as, 0, as.length);
		strings = as;
    }

}
