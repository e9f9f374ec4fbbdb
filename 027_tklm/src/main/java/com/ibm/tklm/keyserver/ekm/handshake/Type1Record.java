/*
 * Adds nothing to DataRecord; parsing msg is left wholly to DataRecord's constructor.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

/**
 * A data record that names a cipher (TYPE1 values).
 */
public class Type1Record extends DataRecord {

	public Type1Record(byte[] msg) throws Exception {
		super(msg);
	}
}
