/*
 * Read-only holder of the three response-code bytes of a request: state, group and group code.
 */
package com.ibm.tklm.keyserver.ekm.logic;

/**
 * The response codes that a request carries in its payload: state, group and group code.
 */
class ResponseCodes {
	private byte state;
	private byte group;
	private byte groupCode;

	byte getState() {
		return state;
	}

	byte getGroup() {
		return group;
	}

	byte getGroupCode() {
		return groupCode;
	}
}
