package com.ibm.tklm.server.replication.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.tklm.common.exception.KLMException;

import org.junit.jupiter.api.Test;

/**
 * A replication message is its five header bytes followed by the body.
 */
class ReplicationTransportMessageTest {

	@Test
	void headerIsTheFirstFiveBytesOfTheMessage() throws KLMException {
		byte[] wire = { 1, 2, 3, 4, 5, 9, 9 };
		ReplicationTransportMessage message = new ReplicationTransportMessage(wire);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, message.getMessageHeader().getHeader());
		assertArrayEquals(wire, message.getMessage());
	}

	@Test
	void messageShorterThanAHeaderIsRefused() {
		assertThrows(KLMException.class, () -> new ReplicationTransportMessage(new byte[] { 1, 2, 3 }));
		assertThrows(KLMException.class, () -> new ReplicationTransportMessage(null));
	}
}
