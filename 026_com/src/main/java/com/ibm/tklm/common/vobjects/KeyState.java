/*
 * Holds only int constants; callers compare or store these values directly.
 */
package com.ibm.tklm.common.vobjects;

/**
 * Key state codes. Each code equals the ordinal of the matching StateType constant (LIMITED_ACTIVE
 * is the deactivated state), so a code can index StateType.values() directly. UNKNOWN is -1, the
 * value getState() gives for an object that has no state attribute.
 */
public class KeyState {

	public static final int UNKNOWN = -1;
	public static final int UNUSED = 0;
	public static final int PREACTIVE = 1;
	public static final int ACTIVE = 2;
	public static final int LIMITED_ACTIVE = 3;
	public static final int COMPROMISED = 4;
	/**
	 * DESTROYED is 5 and DESTROYED_COMPROMISED is 6, so a range check of 0 to 6 covers every state
	 * listed here and excludes UNKNOWN.
	 */
	public static final int DESTROYED = 5;
	public static final int DESTROYED_COMPROMISED = 6;

}
