package com.ibm.tklm.obfuscation.model;

/**
 * The kinds of packets in a key record: H1 the authentication packet, H2 the header packet
 * (payload start and end), H3 the response packet linking to the next record.
 */
public enum HeaderType {
	H1, H2, H3
}
