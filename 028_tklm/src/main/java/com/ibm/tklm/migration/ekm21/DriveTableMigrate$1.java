/*
 * A privileged action that returns the value of a system property, whose name is built once when
 * the class loads. getFileName in DriveTableMigrate runs it through AccessController.doPrivileged
 * and picks a fixed table path from the prefix of the value returned.
 */
package com.ibm.tklm.migration.ekm21;

import java.security.PrivilegedAction;

class DriveTableMigrate$1 implements PrivilegedAction {

    private static final String propertyName;
    final DriveTableMigrate outer;

    // The property name is stored XOR-encoded
    static {
        char[] cs = "".toCharArray();
        for (int nb = 0; nb < cs.length; ++nb) {
            char ch = cs[nb];
            char mask;
            switch (nb % 7) {
                case 0: mask = '8'; break;
                case 1: mask = 'R'; break;
                case 2: mask = 'A'; break;
                case 3: mask = 'm'; break;
                case 4: mask = 'H'; break;
                case 5: mask = 'A'; break;
                default: mask = 'x'; break;
            }
            // Each character is XORed with 106 ^ mask, where the mask depends on the position
            // modulo 7, so positions 0 and 7 share a mask.
            cs[nb] = (char)(ch ^ (106 ^ mask));
        }
        // The name is interned once, so every run call reads the same property.
        propertyName = new String(cs).intern();
    }

    /**
     * Reads the system property named by propertyName.
     * 
     * @return the property value
     */
    @Override
    public Object run() {
        return (System.getProperty(propertyName));
    }

    DriveTableMigrate$1(DriveTableMigrate migrate) {
        outer = migrate;
    }
}
