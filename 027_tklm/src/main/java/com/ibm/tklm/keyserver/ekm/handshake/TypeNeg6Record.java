/*
 * Adds no behaviour beyond DataRecord, whose constructor parses msg and may throw on it.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * A data record that names the peer's signature algorithm (TYPE_NEG67 values).
 */
public class TypeNeg6Record extends DataRecord {

	public TypeNeg6Record(byte[] msg) throws Exception {
		super(msg);
	}
}
