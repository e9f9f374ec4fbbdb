package com.ibm.tklm.obfuscation.model;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * A key record: its packets (authentication, header, response) followed by its payload, in the
 * layout read back by RecordChain.parseRecord.
 */
public class Record {
	private final List<Packet> packets = new LinkedList<Packet>();
	private Payload payload;

	public List<Packet> getPackets() {
		return packets;
	}

	public void addPacket(Packet packet) {
		packets.add(packet);
	}

	public Payload getPayload() {
		return payload;
	}

	public void setPayload(Payload payload) {
		this.payload = payload;
	}

	/**
	 * The bytes of the packets in order, then the payload bytes.
	 */
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Packet packet : packets) {
			out.writeBytes(packet.getData());
		}
		out.writeBytes(payload.getBytes());
		return out.toByteArray();
	}
}
