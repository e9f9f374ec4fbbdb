package com.ibm.tklm.keyserver.ekm.drivetable.entry;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTable;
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

/**
 * This is the file drive table implementation.
 */
public class FileDriveTable extends DriveTable {
    private static Config config;
    private Audit audit;
    private String traceName = strings[24];
    private KMSDebug debug;
    private static Vector spareEntries;
    private static Hashtable entryTable; // Holds drive table entries.
    public static final String NAME;

    private static String configUrl; // Drive table file URL

    /**
     * Constructs a new DriveTable object.
     */
    public FileDriveTable() {
    }

    /**
     * Initialize instance variables, if they have any. Starts the DriveTable.
     * (Not implemented)
     * 
     * @param config
     *            The KMS configuration parameters, if any
     * @param audit
     *            The KLM audit object
     * @throws KLMException
     *             Thrown if the DriveTable cannot be started.
     */
    @Override
    public void start(Config config, Audit audit) throws KLMException {
    }

    /**
     * Constructs and returns a DriveTableEntry with the supplied parameters.
     * 
     * @param wwName
     *            The world wide name of the entry.
     * @param serialNumber
     *            The serial number of the entry.
     * @param attributes
     *            The attributes for the entry.
     * @return The constructed entry.
     * @throws KLMException.
     *             Thrown if anything's wrong
     */
    @Override
    public DriveTableEntry createEntry(byte[] wwName, byte[] serialNumber, Map attributes) throws KLMException {
        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[8]);

        DriveTableEntry entry = new DriveTableEntry(config, audit);
        entry.init(wwName, serialNumber, attributes);

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[8]);

        return entry;

    }

    /**
     * This method is used to instantiate and parse a DriveTableEntry from a byte array.
     * 
     * @param data
     *            The data to parse. Excludes the length of the string.
     * @return The constructed DriveTableEntry
     * @throws KLMException.
     *             Thrown if the entry cannot be constructed for any reason.
     */
    @Override
    public DriveTableEntry parseEntry(byte[] data) throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[14]);

        DriveTableEntry entry = new DriveTableEntry(config, audit);
        entry.init(data);

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[8]);

        return entry;

    }

    /**
     * Updates the entry in the table with new information.
     * 
     * @param serialNumber
     *            The serial number of the entry to locate
     * @param attributes
     *            The attributes of the entry
     * @param wwNamewwName
     *            The world wide name of the entry
     * @throws KLMException.
     *             Thrown if the update operation fails.
     */
    @Override
    public void updateEntry(byte[] wwNamewwName, byte[] serialNumber, Map attributes) throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[25]);

        if (serialNumber == null) {

            throw new KLMException(strings[70]);

        }
        String sn = null;
        try {
            sn = new String(serialNumber, strings[55]);
        } catch (Exception e) {
            sn = new String(serialNumber);
        }
        if (entryTable.containsKey(sn)) {
            DriveTableEntry entry = (DriveTableEntry) entryTable.get(sn);

            if (entry.isDeleted()) {

                throw new KLMException(strings[6]);

            }

            if (wwNamewwName != null) {
                entry.setWWName(wwNamewwName);
            }

            if (attributes != null) {
                Iterator it = attributes.entrySet().iterator();
                while (it.hasNext()) {

                    Map.Entry me = (Map.Entry) it.next();
                    if (entry.isValidEntryType((String) me.getKey())) {
                        if (me.getValue() != null) {
                            entry.setObject((String) me.getKey(), me.getValue());
                        } else {
                            entry.removeObject((String) me.getKey());
                        }
                    }
                }
            }

            entryTable.remove(sn);
            entryTable.put(sn, entry);
        } else {
            throw new KLMException(strings[26]);
        }

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[36]);

    }

    /**
     * Returns the drive table entry with the specified serial number.
     * 
     * @param serialNumber
     *            The serial number of the entry to locate. Cannot be null.
     * @param attributes
     *            The map of entry attributes to match on
     * @return The DriveTableEntry, or null if it is not found or not matching the attributes
     * @throws KLMException.
     *             Thrown if the serial number is null.
     */
    @Override
    public DriveTableEntry findEntry(byte[] serialNumber, Map attributes) throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[15]);

        if (serialNumber == null) {

            throw new KLMException(strings[4]);

        }
        String sn = null;
        try {
            sn = new String(serialNumber, strings[55]);
        } catch (Exception e) {
            sn = new String(serialNumber);
        }
        if (entryTable.containsKey(sn)) {
            DriveTableEntry entry = (DriveTableEntry) entryTable.get(sn);

            if (attributes != null) {
                boolean status = false;
                Iterator it = attributes.entrySet().iterator();
                while (it.hasNext()) {

                    Map.Entry me = (Map.Entry) it.next();

                    if (entry.isValidEntryType((String) me.getKey())) {
                        if (me.getValue() == entry.getObject((String) me.getKey())) {
                            status = true;
                        } else {
                            status = false;
                        }
                    }
                }

                if (status == true) {

                    return entry;

                } else {

                    return null;

                }
            } else {

                if (debug.isOn(strings[20]))
                    debug.exit(strings[20], traceName, strings[67]);

                return entry;

            }
        } else {

            return null;

        }

    }

    /**
     * Adds the entry to the In Memory Drive Table.
     * 
     * @param entry
     *            The entry to add
     * @throws KLMException.
     *             Thrown if the entry cannot be added
     */
    @Override
    public void addEntry(DriveTableEntry entry) throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[53]);

        if (entry == null) {

            throw new KLMException(strings[35]);

        }

        if (entry.getSN() == null) {

            throw new KLMException(strings[3]);

        }
        String sn = null;
        try {
            sn = new String(entry.getSN(), strings[55]);
        } catch (Exception e) {
            sn = new String(entry.getSN());
        }

        if (entryTable.containsKey(sn)) {
            DriveTableEntry e = (DriveTableEntry) entryTable.get(sn);

            if (e.isDeleted()) {
                entryTable.remove(sn);
                entry.setUpdated();
                entryTable.put(sn, entry);
            } else {

                throw new KLMException(strings[37]);

            }
        } else {
            entryTable.put(sn, entry);
        }

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[47]);

    }

    /**
     * Tests whether the drive table contains an entry for the specified data.
     * 
     * @param serialNumber
     *            The serial number of the entry to locate
     * @param attributes
     *            The attributes of the entry
     * @return true If the entry is found, false if not
     * @throws KLMException.
     *             Thrown if the call cannot be executed
     */
    @Override
    public boolean matchesEntry(byte[] serialNumber, Map attributes) throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[23]);

        if (serialNumber == null) {

            return false;

        }
        String sn = null;
        try {
            sn = new String(serialNumber, strings[55]);
        } catch (Exception e) {
            sn = new String(serialNumber);
        }
        if (entryTable.containsKey(sn)) {
            DriveTableEntry entry = (DriveTableEntry) entryTable.get(sn);

            if (attributes != null) {
                boolean status = false;
                Iterator it = attributes.entrySet().iterator();
                while (it.hasNext()) {

                    Map.Entry me = (Map.Entry) it.next();
                    if (entry.isValidEntryType((String) me.getKey())) {
                        if (me.getValue() == entry.getObject((String) me.getKey())) {
                            status = true;
                        } else {
                            status = false;
                        }
                    }
                }

                if (status == true) {

                    return true;

                } else {

                    return false;

                }
            }

            if (debug.isOn(strings[20]))
                debug.exit(strings[20], traceName, strings[69]);

            return true;

        } else {

            return false;

        }

    }

    /**
     * Returns the drive table entry that matches the specified parameters
     * 
     * @param attributes
     *            The map of entry attributes to match on
     * @throws KLMException
     *             Thrown if the call cannot be executed
     * @return The matching drive table entry
     */
    @Override
    public DriveTableEntry lookupEntry(Map attributes) throws KLMException {

        return null;

    }

    /**
     * Returns an enumeration of all the drive table entries that are held by the drive table
     * implementation.
     * 
     * @return The list of drive table entries
     * @throws KLMException.
     *             Thrown if the requested entries are not found.
     */
    @Override
    public Enumeration getEntries() throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[61]);

        if (entryTable == null) {

            if (debug.isOn(strings[20]))
                debug.exit(strings[20], traceName, strings[21]);

            return null;

        }

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[21]);

        return entryTable.elements();

    }

    /**
     * Flags the entry specified by the serial number for deletion
     * 
     * @param serialNumber
     *            The serial number of the entry to locate
     * @throws KLMException.
     *             Thrown if the delete operation fails.
     */
    @Override
    public void deleteEntry(byte[] serialNumber) throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[68]);

        if (serialNumber == null) {

            return;

        }
        String sn = null;
        try {
            sn = new String(serialNumber, strings[16]);
        } catch (Exception e) {
            sn = new String(serialNumber);
        }
        if (entryTable.containsKey(sn)) {
            DriveTableEntry entry = (DriveTableEntry) entryTable.get(sn);

            entry.setDeleted();

            entryTable.remove(sn);
            entryTable.put(sn, entry);
        } else {

            throw new KLMException(strings[44]);

        }

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[11]);

    }

    /**
     * Returns the complete drive table entries as a byte array.
     * 
     * @return A byte array of the drive table
     * @throws KLMException
     *             Thrown if the call cannot be executed
     */
    @Override
    public byte[] exportData2() throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[10]);

        try {

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            Enumeration enumVar = entryTable.elements();

            while (enumVar.hasMoreElements()) {
                byte[] b = ((DriveTableEntry) enumVar.nextElement()).exportData();
                out.write(intToBytes(b.length, 4));
                out.write(b);

            }

            if (debug.isOn(strings[20]))
                debug.exit(strings[20], traceName, strings[38]);

            return out.toByteArray();

        } catch (Exception e) {
            throw new KLMException(e);
        }
    }

    /**
     * Imports a map of drive table entries
     * 
     * @param data
     *            A byte array of data to import
     * @throws KLMException
     *             Thrown if the call cannot be executed
     */
    @Override
    public void importData(byte[] data) throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[54]);

        if (data == null) {

            throw new KLMException(strings[40]);

        }

        Hashtable h;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            Vector dte = new Vector();

            while (in.available() > 0) {
                int len;
                byte[] intbytes = new byte[4];
                in.read(intbytes, 0, intbytes.length);

                len = (new BigInteger(intbytes)).intValue();

                if (len > data.length) {

                    debug.trace(strings[20], traceName, strings[18], strings[72]);

                    return;

                }

                byte[] temp = new byte[len];
                in.read(temp);

                DriveTableEntry tdte = parseEntry(temp);

                if (debug.isOn(strings[20]))
                    debug.trace(strings[20], traceName, strings[34], strings[58] + tdte
                            .toEntryString());

                dte.add(tdte);
            }

            h = buildTable(dte);
        } catch (Exception e) {
            throw new KLMException(e);
        }

        if (h != null) {

            if (debug.isOn(strings[20]))
                debug.trace(strings[20], traceName, strings[34], strings[9]);

            Enumeration enumVar = h.keys();

            while (enumVar.hasMoreElements()) {
                String sn = (String) enumVar.nextElement();

                if (debug.isOn(strings[20]))
                    debug.trace(strings[20], traceName, strings[34], strings[41] + sn);

                if (entryTable.containsKey(sn)) {
                    DriveTableEntry e = (DriveTableEntry) h.get(sn);

                    if (e.isDeleted()) {

                        if (debug.isOn(strings[20]))
                            debug.trace(strings[20], traceName, strings[34], strings[1]);

                        DriveTableEntry dte = (DriveTableEntry) entryTable.get(sn);
                        dte.setDeleted();

                        entryTable.remove(sn);
                        entryTable.put(sn, dte);
                    } else if (e.isUpdated()) {

                        if (debug.isOn(strings[20])) {
                            debug.trace(strings[20], traceName, strings[34], strings[64]);
                            debug.trace(strings[20], traceName, strings[34], strings[27]
                                    + ((DriveTableEntry) entryTable.get(sn)).getTimeStamp());
                            debug.trace(strings[20], traceName, strings[34], strings[48]
                                    + e.getTimeStamp());
                        }

                        if (e.getTimeStamp().after(((DriveTableEntry) entryTable.get(sn))
                                .getTimeStamp())) {
                            entryTable.remove(sn);
                            entryTable.put(sn, e);
                        }
                    }
                } else {

                    DriveTableEntry e = (DriveTableEntry) h.get(sn);

                    if (!e.isDeleted()) {
                        entryTable.put(sn, e);
                    }
                }
            }
        }

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[49]);

    }

    /**
     * Loads a map of drive table entries
     * 
     * @param data
     *            A byte array of data to import
     * @throws KLMException
     *             Thrown if the call cannot be executed
     */
    @Override
    public void loadData(byte[] data) throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[43]);

        if (data == null) {

            throw new KLMException(strings[32]);

        }

        Hashtable h;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            Vector dte = new Vector();

            while (in.available() > 0) {
                int len;
                byte[] intbytes = new byte[4];
                in.read(intbytes, 0, intbytes.length);

                len = (new BigInteger(intbytes)).intValue();

                if (len > data.length) {

                    debug.trace(strings[20], traceName, strings[30], strings[65]);

                    return;

                }

                byte[] temp = new byte[len];
                in.read(temp);

                DriveTableEntry tdte = parseEntry(temp);

                dte.add(tdte);
            }

            h = buildTable(dte);
        } catch (Exception e) {
            throw new KLMException(e);
        }

        if (h != null) {
            entryTable = h;
        }

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[56]);
    }

    /**
     * Initializes the drive table, uses parameter values that are passed through.
     * 
     * @param config
     *            The KMS configuration parameters, if any
     * @param audit
     *            The KLM audit object
     * @throws KLMException
     *             Thrown if the call cannot be executed
     */
    @Override
    public void initialize(Config config, Audit audit) throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[45]);

        if (config != null) {
            this.config = config;
        }

        if (audit != null) {
            this.audit = audit;
        }

        debug = KMSDebug.getInstance();

        // write the table to the file.
        try {
            if (entryTable.size() >= 1) {
                saveToFile();
            }
        } catch (Exception e1) {
            throw new KLMException(e1.toString());
        }

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[51]);
    }

    /**
     * Flushes the drive table (implementation specific).
     * 
     * @throws KLMException
     *             Thrown if the call cannot be executed
     */
    @Override
    public void flush() throws KLMException {

        if (debug.isOn(strings[57]))
            debug.entry(strings[20], traceName, strings[39]);

        // flush the table to the file.
        try {
            if (entryTable.size() >= 1) {
                saveToFile();
            }
        } catch (Exception e1) {
            throw new KLMException(e1.toString());
        }

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[42]);
    }

    /**
     * Reads all persisted entries from the drive table file.
     */
    private Vector readEntriesFromFile() throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[17]);

        String configFile = null;
        FileInputStream in = null;
        try {
            configFile = getFilePath();

            File f = new File(configFile);
            if (!f.exists()) {
                return null;
            }

            if (!configFile.equals("")) {
                in = (FileInputStream) AccessController.doPrivileged(new OpenInputAction(this,
                        configFile));
            }

            if (in == null) {
                return null;
            }

            DataInputStream dis = new DataInputStream(in);

            Vector data = new Vector();
            while (dis.available() >= 1) {
                int l = dis.readInt();
                byte[] b = new byte[l];
                dis.read(b);
                data.add(parseEntry(b));
            }

            in.close();

            if (debug.isOn(strings[20]))
                debug.exit(strings[20], traceName, strings[0]);

            return data;

        } catch (Exception ex) {
            throw new KLMException(ex.toString());
        }

    }

    private synchronized void saveToFile() throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[5]);

        try {
            String configFile = getFilePath();
            BufferedOutputStream dos = null;
            File file = new File(configFile);
            File tempfile = new File(configFile + strings[2]);

            // Check to see if a temp exists. If it does not, create it.
            if (!tempfile.exists()) {
                try {
                    tempfile.createNewFile();
                } catch (IOException ioe) {
                    // If the file cannot be created, its directory may be missing.
                    // Create the directory, then try it again.
                    File outputDir = tempfile.getAbsoluteFile().getParentFile();

                    if (!outputDir.exists()) {
                        boolean filecreated = outputDir.mkdirs();
                        if (filecreated == false) {
                            throw new KLMException(strings[31] + configFile + strings[50]);

                        }

                        // Try to create the file once again.
                        try {
                            tempfile.createNewFile();
                        } catch (IOException ioexel) {
                            throw (KLMException) new KLMException().initCause(ioexel);
                        }
                    } else {
                        throw (KLMException) new KLMException().initCause(ioe);
                    }
                }
            }

            dos = new BufferedOutputStream((FileOutputStream) AccessController
                    .doPrivileged(new OpenOutputAction(this, tempfile.getPath())));
            Enumeration enumVar = entryTable.elements();

            while (enumVar.hasMoreElements()) {
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream d = new DataOutputStream(bos);
                    DriveTableEntry dte = (DriveTableEntry) enumVar.nextElement();
                    if (!dte.isDeleted()) {
                        byte[] b = dte.exportData();
                        d.writeInt(b.length);
                        d.write(b);
                    }

                    dos.write(bos.toByteArray());
                    dos.flush();
                } catch (Exception e) {
                    throw new KLMException(e);
                }
            }

            dos.close();
            // remove the old file before renaming the temp file
            if (file.exists()) {
                file.delete();
            }

            tempfile.renameTo(file);

        } catch (Exception e) {
            throw new KLMException(strings[28]);
        }

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[22]);
    }

    /**
     * Returns location of drive table file
     */
    private String getFilePath() throws Exception {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[29]);

        String configFile = null;

        // obtain the current configured path
        configUrl = (String) config.get(strings[12]);
        if (configUrl != null) {

            // Try to parse out the filename. look for general problems.
            try {
                URL configUrlObj = new URL(configUrl);
                configFile = configUrlObj.getFile();
                return configFile;
            } catch (Exception exc) {
                return null;
            }
        }

        // drive table url is not configured through configUrl
        if (configFile != null) {
            File f = new File(configFile);
            if (f.exists()) {
                return configFile;
            }
        }

        // generate a configFile name
        String destOs = (String) AccessController.doPrivileged(new OsNameAction(this));
        if (destOs.startsWith(strings[7])) {
            configFile = strings[13];
        } else if (destOs.startsWith(strings[60])) {
            configFile = strings[66];
        } else {
            configFile = strings[71];
        }

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[63]);

        return configFile;
    }

    /**
     * Builds all the drive table entries into a hash table.
     */
    private Hashtable buildTable(Vector dte) throws KLMException {

        if (debug.isOn(strings[20]))
            debug.entry(strings[20], traceName, strings[19]);

        Hashtable h = new Hashtable();

        if (dte == null) {

            return h;

        }

        for (int i = 0; i < dte.size(); i++) {
            DriveTableEntry e = (DriveTableEntry) dte.elementAt(i);
            String sn = null;
            try {
                sn = new String(e.getSN(), strings[55]);
            } catch (Exception ex) {
                sn = new String(e.getSN());
            }

            if (debug.isOn(strings[20]))
                debug.trace(strings[20], traceName, strings[62], strings[33] + sn);

            h.put(sn, e);

        }

        if (debug.isOn(strings[20]))
            debug.exit(strings[20], traceName, strings[52]);

        return h;

    }

    static byte[] intToBytes(int number, int size) throws KLMException {
        byte[] b = new byte[size];

        String hexString = Integer.toHexString(number);

        // Uneven hex length
        if (((hexString.length()) % 2) == 1) {
            hexString = "0" + hexString;
        }

        if (!(((hexString.length() / 2) > size))) {
            for (int i = 0, j = size - (hexString.length() / 2); i < hexString.length(); i++) {
                b[j + ((i) / 2)] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) | Character
                        .digit(hexString.charAt(++i), 16));
            }
        } else {

            throw new KLMException(strings[59]);

        }

        return b;
    }

    private static final String[] strings;

    static {
        // decode the string table from its two encoded blocks
        String[] decoded = new String[73];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u0013';
        int position = -1;
        int key = 3;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 90;
                        break;
                    case 5:
                        mask = 104;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();

            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }

            // switch to the second block
            data = "";
            dataLength = data.length();
            segmentLength = '#';
            position = -1;
            key = 48;
            lastBlock = true;
        }
        strings = decoded;

        NAME = strings[46];
    }
}
