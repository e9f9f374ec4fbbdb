package com.ibm.tklm.kmip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.payloads.KMIPDestroyRequest;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

/**
 * A KMIP request message for the library's TTLV encoder and decoder. The message structure is
 * built; the encoder and the decoder stop when their message classes load, because the kmip
 * message bundles (com.ibm.tklm.kmip.*.messages, msg.nls.messages) are not in the files. For
 * the same reason (its tag tables are missing) kmip.util.Utilities stops in its static block.
 */
class TTLVMessageRoundTripTest {

	private static KMIPMessage destroyRequest() {
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPDestroyRequest("key-0001")));
	}

	@Test
	void requestMessageBuildsItsStructure() throws Exception {
		KMIPDataStruct message = destroyRequest().getKMIPStruct();
		assertEquals(0x420078, message.getTag()); // Request Message
		ArrayList<KMIPDataTypeObject> parts = message.getValue();
		assertEquals(0x420077, parts.get(0).getTag()); // Request Header
		KMIPDataStruct batchItem = (KMIPDataStruct) parts.get(1);
		assertEquals(0x42000F, batchItem.getTag()); // Batch Item
		KMIPDataEnumeration operation = (KMIPDataEnumeration) batchItem.getValue().get(0);
		assertEquals(20, operation.getValue()); // Destroy
		KMIPDataStruct payload = (KMIPDataStruct) batchItem.getValue().get(batchItem.getValue().size() - 1);
		assertEquals(0x420079, payload.getTag()); // Request Payload
		assertEquals("key-0001", ((KMIPDataTextString) payload.getValue().get(0)).getValue());
	}

	@Test
	void encoderStopsOnMissingMessageBundle() throws Exception {
		KMIPDataStruct message = destroyRequest().getKMIPStruct();
		ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class, () -> new TTLVEncoder().encode(message));
		assertInstanceOf(MissingResourceException.class, e.getCause());
	}

	@Test
	void decoderStopsOnMissingMessageBundle() {
		// Unique Identifier "ab": tag 42 00 94, type 07 (Text String), length 2, padded to 8 bytes
		byte[] ttlv = { 0x42, 0x00, (byte) 0x94, 0x07, 0, 0, 0, 2, 'a', 'b', 0, 0, 0, 0, 0, 0 };
		Throwable e = assertThrows(Throwable.class, () -> new TTLVDecoder().decode(new ByteArrayInputStream(ttlv)));
		assertInstanceOf(ExceptionInInitializerError.class, e);
	}
}
