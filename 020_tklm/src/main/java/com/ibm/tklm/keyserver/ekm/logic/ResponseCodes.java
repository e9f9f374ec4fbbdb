package com.ibm.tklm.keyserver.ekm.logic;

/**
 * The response codes that a request carries in its payload: state, group and group code,
 * one byte each.
 */
class ResponseCodes {
	private final byte state;
	private final byte group;
	private final byte groupCode;

	ResponseCodes(byte[] contents, int offset) {
		state = contents[offset];
		group = contents[offset + 1];
		groupCode = contents[offset + 2];
	}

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
