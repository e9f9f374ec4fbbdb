/*
 * Both header bytes stay 0 until a subclass sets them. getHeaderBytes builds a new two-byte array
 * on each call, so callers may change the result freely.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * A block of a key message that opens with its type and subtype, one byte each; subclasses set
 * both and write their content after getHeaderBytes().
 */
public class BaseKeyBlock {
	protected byte blockType;

	protected byte blockSubtype;

	protected byte[] getHeaderBytes() throws Exception {
		return new byte[] { blockType, blockSubtype };
	}
}
