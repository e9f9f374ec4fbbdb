/*
 * Reads a binary drive table file into DriveTableEntry objects and indexes them by the string form
 * of each entry's getSN() bytes. init opens the file, reads it as a sequence of records, and
 * builds an entry from each record's bytes through createDriveEntry. It then builds the lookup map
 * with parseTableData. The entry list and the map are static, so every instance shares the result
 * of the most recent init call. A missing or unopenable file is not an error: the map is left
 * empty and the list is null.
 */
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

    /**
     * Resolved from the class's string table, which the static initializer fills before any
     * instance exists, so this lookup is valid here.
     */
    private String className = DriveTable.strings[2];

    /**
     * Assigned only in init, yet every other method dereferences it; init must therefore run
     * before createDriveEntry or any parsing.
     */
    private KMSDebug debug;

    /**
     * Entries in file order, shared by all instances; null after an init that found no readable
     * file.
     */
    private static Vector FileData;

    @SuppressWarnings("rawtypes")
    private static Hashtable TableData;

    /**
     * Set in the static initializer from the decoded string table.
     */
    public static final String DEFAULT_TABLE_FILE;

    @SuppressWarnings("unchecked")
    public void init(final String file) throws KLMException {
        try {
            this.debug = KMSDebug.getInstance();

            // Returns null for a missing or unopenable file and a possibly empty list otherwise;
            // read or parse failures arrive here as KLMException.
            FileData = this.loadDriveTableFile(file);

            if (FileData == null) {
                TableData = new Hashtable();
                return;
            }

            TableData = this.parseTableData(FileData);
        } catch (KLMException ke) {
            throw ke;
        }
    }

    @SuppressWarnings("rawtypes")
    private Vector loadDriveTableFile(String file) throws KLMException {
        if (this.debug.isOn(DriveTable.strings[4])) {
            this.debug.entry(DriveTable.strings[4],
                    this.className, DriveTable.strings[12]);
        }

        Vector drive = new Vector();
        FileInputStream fis = null;

        try {

            // no drive table is allowed
            File f = new File(file);
            // A missing file counts as "no table" and yields null rather than an exception; a null
            // path instead throws here and is wrapped below.
            if (!f.exists()) {
                return null;
            }

            if (!file.equals("")) {
                // Opened inside doPrivileged so the open is checked against this code's own
                // permissions rather than its callers'. Any open failure is turned into null and
                // treated like a missing file.
                fis = (FileInputStream) AccessController
                        .doPrivileged(new PrivilegedAction() {
                            public FileInputStream run() {
                                try {
                                    FileInputStream fis = null;
                                    fis = new FileInputStream(file);
                                    return fis;
                                } catch (Exception e) {
                                    return null;
                                }
                            }
                        });
            }

            if (fis == null) {
                return null;
            }

            DataInputStream dos = new DataInputStream(fis);
            byte[] buf;
            int size;
            // available() reaching zero marks the end of the records; the loop does not look for
            // any trailer.
            while (dos.available() >= 1) {
                size = dos.readInt();
                buf = new byte[size];
                dos.read(buf);
                DriveTableEntry dte = this.createDriveEntry(buf);
                drive.add(dte);
            }

            fis.close();

            if (this.debug.isOn(DriveTable.strings[4])) {
                this.debug.exit(DriveTable.strings[4],
                        this.className, DriveTable.strings[3]);
            }

            return drive;

        } catch (Exception e) {
            throw new KLMException(e.toString());
        }

    }

    /**
     * Builds a new map on every call, so entries from an earlier init do not carry over into the
     * new table.
     */
    private Hashtable parseTableData(Vector driveData) throws KLMException {

        if (this.debug.isOn(DriveTable.strings[9])) {
            this.debug.entry(DriveTable.strings[4],
                    this.className, DriveTable.strings[10]);
        }

        DriveTableEntry dte;

        Hashtable table = new Hashtable();

        if (driveData == null) {
            return table;
        }

        String SN;

        for (int i = 0; i < driveData.size(); i++) {
            dte = (DriveTableEntry) driveData.elementAt(i);

            try {
                // Decodes the serial bytes with the named charset; if that charset is rejected,
                // falls back to the platform default, so the key may differ between platforms in
                // that case.
                SN = new String(dte.getSN(), DriveTable.strings[7]);
            } catch (Exception e) {
                SN = new String(dte.getSN());
            }

            if (this.debug.isOn(DriveTable.strings[4])) {
                this.debug.trace(
                        DriveTable.strings[4],
                        this.className,
                        DriveTable.strings[0],
                        DriveTable.strings[6] + SN);
            }

            table.put(SN, dte);
        }

        if (this.debug.isOn(DriveTable.strings[4])) {
            this.debug.exit(DriveTable.strings[4],
                    this.className, DriveTable.strings[11]);
        }

        return table;

    }

    /**
     * Wraps one record in a DriveTableEntry; parsing of the record's bytes happens entirely in
     * DriveTableEntry.init.
     */
    public DriveTableEntry createDriveEntry(byte[] table) throws KLMException {

        if (this.debug.isOn(DriveTable.strings[4])) {
            this.debug.entry(DriveTable.strings[4],
                    this.className, DriveTable.strings[5]);
        }

        DriveTableEntry dte = new DriveTableEntry();

        dte.init(table);

        if (this.debug.isOn(DriveTable.strings[4])) {
            this.debug.exit(DriveTable.strings[4],
                    this.className, DriveTable.strings[1]);
        }

        return dte;
    }

    public boolean migrate() {
        boolean mig = true;

        DriveTableEntry dte;
        for (int i = 0; i < FileData.size(); i++) {
            dte = (DriveTableEntry) FileData.elementAt(i);
        }

        return mig;
    }

    // decodes the string table used by this class
    static {
        // Each chunk's length is the character just before it in buf. Every character of a chunk
        // is XORed with key ^ mask, with the mask cycling through seven values by position, and
        // the results fill decoded in order.
        final String[] decoded = new String[13];
        int col = 0;
        String buf = "";
        int length = buf.length();
        char c = '\016';
        int pos = -1;
        int key = 87;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = buf.substring(pos, pos + c).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[col++] = new String(chars).intern();
            if ((pos += c) < length) {
                c = buf.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Once the first buffer is used up, a second buffer with its own key and starting
            // chunk length is run through the same loop a single time.
            buf = "";
            length = buf.length();
            c = '\017';
            pos = -1;
            key = 122;
            secondPart = true;
        }
        // Static constants drawn from the table can only be assigned after both passes have filled
        // decoded.
        strings = decoded;
        DEFAULT_TABLE_FILE = decoded[8];
    }
    
    private static final String[] strings;
    private static String urlString;
}
