/*
 * Adds no behaviour of its own; DataRecord's constructor parses msg and may throw.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * A data record that names a key exchange group (TYPE4 values).
 */
public class Type4Record extends DataRecord {

	public Type4Record(byte[] msg) throws Exception {
		super(msg);
	}
}
