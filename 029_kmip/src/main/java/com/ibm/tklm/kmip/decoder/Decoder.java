/*
 * Defines how one wire format is read back into a KMIP object tree, one object per decode call.
 */
package com.ibm.tklm.kmip.decoder;

import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one KMIP data type object of one wire format (TTLV, JSON, XML) from a stream.
 */
public interface Decoder {

	KMIPDataTypeObject decode(InputStream in) throws DecoderException, IOException;

	/**
	 * @return the bytes read by the last decode
	 */
	byte[] getReceivedBytes();
}
