/*
 * Counterpart of Decoder: one KMIP object tree goes in, and the encoded bytes of one format come
 * out.
 */
package com.ibm.tklm.kmip.encoder;

import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

import java.io.IOException;

/**
 * Turns a KMIP data type object into the bytes of one wire format (TTLV, JSON, XML).
 */
public interface Encoder {

	byte[] encode(KMIPDataTypeObject data) throws IOException, EncoderException;
}
