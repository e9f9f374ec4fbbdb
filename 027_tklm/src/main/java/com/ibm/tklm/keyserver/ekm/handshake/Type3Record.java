/*
 * Adds nothing to DataRecord; DataRecord's constructor does all the parsing of msg.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * A data record that names a record MAC (TYPE3 values).
 */
public class Type3Record extends DataRecord {

	public Type3Record(byte[] msg) throws Exception {
		super(msg);
	}
}
