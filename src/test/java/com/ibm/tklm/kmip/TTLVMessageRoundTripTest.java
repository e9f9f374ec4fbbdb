/*
 * Round-trips KMIP structures through TTLVEncoder and TTLVDecoder. A request is built with
 * KMIPMessage and KMIPBatchItem.createBody, encoded to bytes, decoded to a KMIPDataTypeObject,
 * re-encoded and compared byte for byte, then wrapped in KMIPMessage again to read the typed
 * payload. The same path checks the Check request's count and the message extension's criticality
 * flag. A message that is cut short must make the decoder throw EOFException rather than return a
 * partial tree.
 */
package com.ibm.tklm.kmip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.payloads.KMIPCheckRequest;
import com.ibm.tklm.kmip.payloads.KMIPDestroyRequest;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** A KMIP Destroy request message through the library's TTLV encoder and decoder. */
class TTLVMessageRoundTripTest {

	@Test
	void destroyRequestRoundTrips() throws Exception {
		KMIPMessage request = new KMIPMessage(KMIPHeader.createRequestHeader(),
				KMIPBatchItem.createBody(new KMIPDestroyRequest("key-0001")));
		byte[] ttlv = new TTLVEncoder().encode(request.getKMIPStruct());
		// In TTLV the first three bytes are the tag and the fourth is the item type, where 0x01
		// means a structure.
		assertArrayEquals(new byte[] { 0x42, 0x00, 0x78, 0x01 }, Arrays.copyOf(ttlv, 4)); // Request Message, Structure

		KMIPDataTypeObject decoded = new TTLVDecoder().decode(new ByteArrayInputStream(ttlv));
		// Re-encoding the decoded tree must give the same bytes, so the decoder keeps every item
		// in its order.
		assertArrayEquals(ttlv, new TTLVEncoder().encode(decoded));

		// KMIPMessage walks the decoded tree, takes the first batch item and parses its payload
		// into the request class for its operation.
		KMIPBatchItem item = new KMIPMessage(decoded).getBatchItems().get(0);
		assertEquals(0x14, item.getOperation());
		// The operation code 0x14 is turned back into its name through the enumeration table for
		// the given tag.
		assertEquals("Destroy", Utilities.getEnumerationAsString(0x42005C, item.getOperation()));
		assertEquals("key-0001", ((KMIPDestroyRequest) item.getPayload()).getUniqueIdentifier());
	}

	@Test
	void messageExtensionCarriesTheCriticalityIndicatorTag() throws Exception {
		KMIPDataStruct sent = new KMIPDataStruct(0x420051, new KMIPDataTextString(0x42009D, "IBM"),
				new KMIPDataBoolean(0x420026, true), new KMIPDataStruct(0x42009C, 0)); // Criticality Indicator
		// The extension reads its flag from the boolean item; re-encoding getKMIPDataTypeObject
		// must give back exactly the bytes that were sent, including the empty struct.
		KMIPMessageExtension extension = new KMIPMessageExtension(sent);
		assertTrue(extension.getCriticalityIndicator());
		assertArrayEquals(new TTLVEncoder().encode(sent), new TTLVEncoder().encode(extension.getKMIPDataTypeObject()));
	}

	@Test
	void checkRequestKeepsUsageLimitsCount() throws Exception {
		byte[] ttlv = new TTLVEncoder().encode(new KMIPMessage(KMIPHeader.createRequestHeader(),
				KMIPBatchItem.createBody(new KMIPCheckRequest("key-0001", 5L, null, null))).getKMIPStruct());
		KMIPBatchItem item = new KMIPMessage(new TTLVDecoder().decode(new ByteArrayInputStream(ttlv))).getBatchItems().get(0);
		// The 5L passed in survives encoding and decoding as a Long.
		assertEquals(Long.valueOf(5), ((KMIPCheckRequest) item.getPayload()).getCurrentCount());
	}

	@Test
	void truncatedMessageIsRefused() throws Exception {
		byte[] ttlv = new TTLVEncoder().encode(new KMIPMessage(KMIPHeader.createRequestHeader(),
				KMIPBatchItem.createBody(new KMIPDestroyRequest("key-0001"))).getKMIPStruct());
		// Dropping the last 8 bytes leaves the header lengths pointing past the end of the stream,
		// so the decoder must run into end of stream.
		assertThrows(EOFException.class,
				() -> new TTLVDecoder().decode(new ByteArrayInputStream(Arrays.copyOf(ttlv, ttlv.length - 8))));
	}
}
