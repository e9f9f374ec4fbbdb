/*
 * Adds no behaviour beyond DataRecord, whose constructor parses msg and may throw on it.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * A data record that names the server's signature algorithm (TYPE_NEG67 values).
 */
public class TypeNeg7Record extends DataRecord {

	public TypeNeg7Record(byte[] msg) throws Exception {
		super(msg);
	}
}
