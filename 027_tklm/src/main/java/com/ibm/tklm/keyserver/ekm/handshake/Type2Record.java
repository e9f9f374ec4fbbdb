/*
 * Adds no fields or checks; DataRecord's constructor alone parses msg and may throw.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * A data record that names a key derivation digest (TYPE2 values).
 */
public class Type2Record extends DataRecord {

	public Type2Record(byte[] msg) throws Exception {
		super(msg);
	}
}
