/*
 * Names the two seed sources, MAC and TIMESTAMP.
 */
package com.ibm.tklm.server.api;

/**
 * The kinds of input seed an instance id can be generated from.
 */
public enum INPUTSEEDTYPE {
	MAC,
	TIMESTAMP;

	/**
	 * Same as name(), e.g. "MAC".
	 */
	public String getInputType() {
		return name();
	}
}
