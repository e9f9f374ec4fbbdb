package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTable;
import com.ibm.tklm.keyserver.ekm.keygroups.KeyGroup;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import javax.crypto.SecretKey;

class EkmKeyProcessor extends Thread {
    
	LinkedList pending;

    Message handler = null;
    EkmCrypto cipher = null;
    Config config = null;

    String[] expectedHashes = null;
    
    private KMSDebug debug = KMSDebug.getInstance();
    private PropertyResource messages = new PropertyResource(strings[42]);

    private static String className;

    int checkCode = 0xDF;
    int currentValue = codeFinal;

    final static int TAG_SZ = 10;
    final static int LEN_SZ = 14;
    final static int DATA_LEN_SZ = 19;

    private String configValue = null;

    /**
     * Returns true at once when the cipher is ready, without hashing anything. Otherwise each
     * non-null key's encoded form is digested with configValue and must equal the hash stored in
     * its fixed slot: public keys in 0 and 1, rsa_secret_keys[0] and [1] in 2 and 3, the symmetric
     * key in 4. Null keys are skipped, so they always pass.
     */
    private boolean verifyKeys(RSAPublicKey rsa_public_key_01, RSAPublicKey rsa_public_key_02, PublicKey[] rsa_secret_keys, SecretKey sym_secret_key) throws KLMException {
        final String METHOD_NAME = strings[50];

        debug.entry(strings[2], className, METHOD_NAME, expectedHashes);

        if (cipher.isReady() == true) {
            return (true);
        }

        if (rsa_public_key_01 != null) {
            byte[] modulus = rsa_public_key_01.getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            debug.trace(strings[2], className, METHOD_NAME, strings[54] + hash);
            // This is an exact string comparison, so toHex must yield the same letter case here as
            // when the hash was stored. The slot being checked must already be filled.
            if (hash.compareTo(expectedHashes[0]) != 0) {
                return false;
            }
        }

        if (rsa_public_key_02 != null) {
            byte[] modulus = rsa_public_key_02.getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            debug.trace(strings[2], className, METHOD_NAME, strings[53] + hash);
            if (hash.compareTo(expectedHashes[1]) != 0) {
                return false;
            }
        }


        if ((rsa_secret_keys != null) && (rsa_secret_keys[0] != null)) {
            byte[] modulus = rsa_secret_keys[0].getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            debug.trace(strings[2], className, METHOD_NAME, strings[52] + hash);
            if (hash.compareTo(expectedHashes[2]) != 0) {
                return false;
            }
        }

        if ((rsa_secret_keys != null) && (rsa_secret_keys[1] != null)) {
            byte[] modulus = rsa_secret_keys[1].getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            debug.trace(strings[2], className, METHOD_NAME, strings[51] + hash);
            if (hash.compareTo(expectedHashes[3]) != 0) {
                return false;
            }
        }

        if (sym_secret_key != null) {
            byte[] modulus = sym_secret_key.getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            debug.trace(strings[2], className, METHOD_NAME, strings[55] + hash);
            if (hash.compareTo(expectedHashes[4]) != 0) {
                return false;
            }
        }

        debug.exit(strings[2], className, METHOD_NAME, strings[35]);
        return true;
    }

    /**
     * Must fill the same slot for each key as verifyKeys checks. The array of five is made only
     * once. A null key leaves its slot with whatever value it held before.
     */
    private void storeKeyHashes(RSAPublicKey rsa_public_key_01, RSAPublicKey rsa_public_key_02, PublicKey[] rsa_secret_keys, SecretKey sym_secret_key) throws KLMException {
        final String METHOD_NAME = strings[40];

        debug.entry(strings[2], className, METHOD_NAME);

        if (cipher.isReady() == true) {
            return;
        }

        if (expectedHashes == null) {
            expectedHashes = new String[5];
        }

        if (rsa_public_key_01 != null) {
            byte[] modulus = rsa_public_key_01.getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            expectedHashes[0] = hash;
            debug.trace(strings[2], className, METHOD_NAME, strings[38] + expectedHashes[0]);
        }

        if (rsa_public_key_02 != null) {
            byte[] modulus = rsa_public_key_02.getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            expectedHashes[1] = hash;
            debug.trace(strings[2], className, METHOD_NAME, strings[37] + expectedHashes[1]);
        }

        if ((rsa_secret_keys != null) && (rsa_secret_keys[0] != null)) {
            byte[] modulus = rsa_secret_keys[0].getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            expectedHashes[2] = hash;
            debug.trace(strings[2], className, METHOD_NAME, strings[36] + expectedHashes[2]);
        }

        if ((rsa_secret_keys != null) && (rsa_secret_keys[1] != null)) {
            byte[] modulus = rsa_secret_keys[1].getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            expectedHashes[3] = hash;
            debug.trace(strings[2], className, METHOD_NAME, strings[41] + expectedHashes[3]);
        }

        if (sym_secret_key != null) {
            byte[] modulus = sym_secret_key.getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            expectedHashes[4] = hash;
            debug.trace(strings[2], className, METHOD_NAME, strings[39] + expectedHashes[4]);
        }
        debug.exit(strings[2], className, METHOD_NAME);
    }

    /**
     * With exactly two ids, four columns are written. Otherwise only the wwn and the migration
     * flag are written. No exception leaves this method: a failure is traced and audited with
     * severity 15, and a failure while auditing is only traced.
     */
    private void saveDriveObject(byte[] data, String tag, String[] ids, String wwn, boolean migrated) {
        String METHOD_NAME = strings[263];

        try {
            if ((ids != null) && (ids.length == 2)) {
                debug.trace(strings[2], className, METHOD_NAME, tag + strings[26] + ids[0] + " " + ids[1]);
                debug.trace(strings[2], className, METHOD_NAME, tag + strings[262] + wwn);

                String[] dbColumns = { strings[25], strings[24], strings[261], strings[260] };
                String[] dbValues = { ids[0], ids[1], wwn, "" };
                if (migrated == true) {
                    dbValues[3] = strings[35];
                } else {
                    dbValues[3] = strings[31];
                }
                DriveTable.setObject(data, dbColumns, dbValues);
            } else {
                debug.trace(strings[2], className, METHOD_NAME, tag + strings[262] + wwn);

                String[] dbColumns = { strings[261], strings[260] };
                String[] dbValues = { wwn, "" };
                if (migrated == true) {
                    dbValues[1] = strings[35];
                } else {
                    dbValues[1] = strings[31];
                }
                DriveTable.setObject(data, dbColumns, dbValues);
            }

        } catch (Exception ex) {
            debug.trace(strings[2], className, METHOD_NAME, ex);

            try {
                StringBuffer messageBuffer = new StringBuffer();
                // The audit text carries the data as hex and each id with its index.
                messageBuffer.append(strings[23] + TKLMUtil.byteArrayToHexString(data));
                if (ids != null) {
                    for (int i = 0; i < ids.length; i++) {
                        messageBuffer.append(strings[18] + i + strings[22] + ids[i]);
                    }
                }

                String message = messages.getFormattedString(strings[21], new Object[] { messageBuffer.toString() });
                auditEvent(message + ex.getLocalizedMessage(), (byte) 15);
            } catch (Exception e) {
                debug.trace(strings[2], className, METHOD_NAME, e);
            }
        }
    }

    /**
     * Stores nothing unless exactly two ids are given. Errors are handled as in saveDriveObject.
     */
    private void saveDriveRecord(byte[] data, String tag, String[] ids) {
        String METHOD_NAME = strings[20];
        try {
            if ((ids == null) || (ids.length != 2)) {
                debug.trace(strings[2], className, METHOD_NAME, tag + strings[19]);
                return;
            }
            debug.trace(strings[2], className, METHOD_NAME, tag + strings[26] + ids[0] + " " + ids[1]);

            String[] dbColumns = { strings[25], strings[24] };
            String[] dbValues = { ids[0], ids[1] };
            DriveTable.setObject(data, dbColumns, dbValues);
        } catch (Exception ex) {
            debug.trace(strings[2], className, METHOD_NAME, ex);

            try {
                StringBuffer messageBuffer = new StringBuffer();
                messageBuffer.append(strings[23] + TKLMUtil.byteArrayToHexString(data));
                if (ids != null) {
                    for (int i = 0; i < ids.length; i++) {
                        messageBuffer.append(strings[18] + i + strings[22] + ids[i]);
                    }
                }

                String message = messages.getFormattedString(strings[21], new Object[] { messageBuffer.toString() });
                auditEvent(message + ex.getLocalizedMessage(), (byte) 15);
            } catch (Exception e) {
                debug.trace(strings[2], className, METHOD_NAME, e);
            }
        }
    }

    /**
     * Setting config key strings[32] to strings[31] skips every check. When key strings[30] equals
     * strings[35], a cutoff date from strings[29] is required. A missing or unparsable date
     * rejects the group.
     */
    private boolean isWithinDateWindow(KeyGroup g) throws KLMException {
        String METHOD_NAME = strings[34];

        String ignore_expiration_date = strings[33];

        String ignoreExpirationDate = (String) config.get(strings[32]);
        if ((ignoreExpirationDate != null) && ignoreExpirationDate.equalsIgnoreCase(strings[31])) {
            return true;
        }

        String expired_secret_key = (String) config.get(strings[30]);
        if ((expired_secret_key != null) && expired_secret_key.equalsIgnoreCase(strings[35])) {
            String v = (String) config.get(strings[29]);
            if (v == null) {
                debug.trace(strings[2], className, METHOD_NAME, strings[28]);
                return false;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(strings[33]);
            Date date = null;
            try {
                date = sdf.parse(v);
            } catch (ParseException ex) {
                debug.trace(strings[2], className, METHOD_NAME, strings[27]);
                return false;
            }
            // after() is strict, so a group created exactly at the cutoff is still accepted.
            if ((date == null) || g.getCreationDate().after(date)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shares the override key with isWithinDateWindow. Without the override, it returns true only
     * when a backup date exists and the group was created at or before it.
     */
    private boolean isAfterLastBackup(KeyGroup g) throws KLMException {
        String value = (String) config.get(strings[32]);
        if ((value == null) || !value.equalsIgnoreCase(strings[31])) {
            Date date = APIUtil.getDataStore().getLastBackupDate();
            if ((date == null) || g.getCreationDate().after(date)) {
                return false;
            }
        }
        return true;
    }

    private KLMDeviceType lookupDeviceType2(String deviceserial) throws KLMException {
        return ServiceFactory.getDeviceService().lookupDeviceType(null, deviceserial);
    }

    /**
     * Walks iv_data by offset and returns the hex of the key header tail, or null if any step
     * throws. Data that is too short also gives null, through an index exception.
     */
    private String parseDistinguishedName(byte[] iv_data, byte key_type, byte key_version) {
        final String METHOD_NAME = strings[60];

        debug.entry(strings[2], className, METHOD_NAME);

        Object keySpec = null;
        Object publicKey = null;
        Object privateKey = null;

        try {
            HeaderParser parser = new HeaderParser(iv_data);
            parser.parse();

            int len = parser.getOffset();

            // skip optional sections, recognised by their two leading bytes
            if ((iv_data[len] == (byte) 0x21) & (iv_data[len + 1] == (byte) 0x00)) {
                // The three optional sections are tested in this order, so each one can follow the
                // ones before it. For example, a header offset of 20 with only the first section
                // present gives len 32 and y_start 44.
                len += 12;
            }
            if ((iv_data[len] == (byte) 0x21) & (iv_data[len + 1] == (byte) 0xFE)) {
                len += 4;
            }
            if ((iv_data[len] == (byte) 0x20) & (iv_data[len + 1] == (byte) 0x20)) {
                len += 32;
            }

            int y_start = len + 12;

            DeviceRecord deviceRecord = new DeviceRecord(iv_data, y_start);

            // The key header starts right after the variable-length device record.
            int index = y_start + deviceRecord.getLength();

            KeyHeader keyHeader = new KeyHeader(iv_data, index);

            String dn = toHex(keyHeader.getTail());

            debug.exit(strings[2], className, METHOD_NAME);
            return dn;
        } catch (Exception ex) {
            debug.trace(strings[2], className, METHOD_NAME, strings[8] + ex.getMessage());
        }

        debug.exit(strings[2], className, METHOD_NAME, strings[59]);
        return null;

    }

    // String table

    private static final String strings[];

    static String getLogSource() {
        return className;
    }

    /**
     * Gives code outside the instance access to its debug logger.
     */
    static KMSDebug getDebug(EkmKeyProcessor instance) {
        return instance.debug;
    }

    // String table decoding

    private static char[] toMaskedChars(String value) {
        // Arrays of two or more chars are returned unchanged. A single char is XORed with 0x43 in
        // place.
        char[] chars = value.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x43;
        return chars;
    }

    /**
     * Changes the array in place. The XOR key cycles by position through 0x5A, 0x4D, 0x0A, 0x75
     * and 0x43, the last one from the default branch when n % 5 is 4. The result is interned.
     */
    private static String fromMaskedChars(char value[]) {
        int n = 0;
        do {
            int x = 0x43;
            switch (n % 5) {
                case 0:
                    x = 0x5A;
                    break;
                case 1:
                    x = 0x4D;
                    break;
                case 2:
                    x = 0x0A;
                    break;
                case 3:
                    x = 0x75;
                    break;
                default:
            }
            value[n] ^= x;
            n++;
        } while (n < value.length);
        return (new String(value)).intern();
    }
}
