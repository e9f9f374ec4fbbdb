/*
 * Defines integer codes for key states, numbered 0 through 8 in sequence, with UNKNOWN set apart
 * at -2.
 */
package com.ibm.tklm.migration.tklmv1;

public interface V1KeyState {
    /**
     * No constant here uses -1, so that value matches none of these states.
     */
    public static final int UNKNOWN = -2;
    public static final int PENDING = 0;
    public static final int PREACTIVE = 1;
    public static final int ACTIVE = 2;
    public static final int LIMITED_ACTIVE = 3;
    public static final int LIMITED_COMPROMISED = 4;
    public static final int PARKED = 5;
    public static final int PARKED_COMPROMISED = 6;
    public static final int DESTROYED = 7;
    public static final int DESTROYED_COMPROMISED = 8;
}
