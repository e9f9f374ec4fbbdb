package com.ibm.tklm.obfuscation.factories;

import com.ibm.tklm.obfuscation.model.HeaderType;
import com.ibm.tklm.obfuscation.model.KeyType;
import com.ibm.tklm.obfuscation.model.Packet;
import com.ibm.tklm.obfuscation.model.Payload;
import com.ibm.tklm.obfuscation.model.Record;
import com.ibm.tklm.obfuscation.util.ByteCodec;
import com.ibm.tklm.obfuscation.util.RandomBytes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * This class builds and parses the chain of key records
 */
public class RecordChain {
	private static final String errorMessage = decode("");

	private static RecordChain instance = null;
	private static PacketBuilder packetBuilder = PacketBuilder.getInstance();
	private static KeyRecordFactory keyGenerator = KeyRecordFactory.getInstance();

	/**
	 * this method returns the singleton object of the RecordChain class
	 * @return returns the RecordChain object
	 */
	public static RecordChain getInstance() {
		if (instance == null)
			instance = new RecordChain();
		return instance;
	}

	private RecordChain() {

	}

	/**
	 * This method is where we build the chain of records in the data file
	 * 
	 * @return The list of records that need to be placed in the data file
	 * @throws Exception
	 */
	public static List<Record> buildSequence() throws Exception {
		List<Record> list = new LinkedList<Record>();
		try {
			Record r1 = buildPrimaryKeyRecord();
			list.add(r1);
			list.add(buildSecondIvRecord());
			byte[] randomData = RandomBytes.payloadBytes(r1.getPayload());
			list.add(buildDataRecord(randomData));
			list.add(buildKey4Record());
			list.add(buildKey4Record());
			for (int i = 0; i < 5; i++) {
				Record r2 = list.get(i);
				int j = (i + 1) % 5;
				Record r3 = list.get(j);
				linkRecords(r2, r3);
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw new Exception(errorMessage);
		}
		
		return list;
	}

	/**
	 * this method creates a new key record of type K1
	 * 
	 * @return instance of a new key record of type K1
	 * @throws Exception
	 */
	private static Record buildKeyRecord() throws Exception {
		Record record = new Record();
		Payload payload = keyGenerator.buildPacket(KeyType.K1, null);
		record.setPayload(payload);
		record.addPacket(packetBuilder.buildAuthPacket(true, KeyType.K1, null));
		record.addPacket(packetBuilder.buildHeaderPacket(payload.getStart(), payload.getEnd()));
		return record;
	}

	/**
	 * this method creates a new key record of type K2 from key A
	 * 
	 * @return instance of a new key record of type K2
	 * @throws Exception
	 */
	private static Record buildIvRecord() throws Exception {
		Record record = new Record();
		Payload payload = keyGenerator.buildPacket(KeyType.K2, null);
		record.setPayload(payload);
		record.addPacket(packetBuilder.buildAuthPacket(true, KeyType.K2, null));
		record.addPacket(packetBuilder.buildHeaderPacket(payload.getStart(), payload.getEnd()));
		return record;
	}

	/**
	 * this method creates a new key record of type K3
	 * 
	 * @return instance of a new key record of type K3
	 * @throws Exception
	 */
	private static Record buildDataRecord(byte[] data) throws Exception {
		Record record = new Record();
		Payload payload = keyGenerator.buildPacket(KeyType.K3, data);
		record.setPayload(payload);
		record.addPacket(packetBuilder.buildAuthPacket(true, KeyType.K3, null));
		record.addPacket(packetBuilder.buildHeaderPacket(payload.getStart(), payload.getEnd()));
		return record;
	}

	/**
	 * this method creates a new key record of type K4 from key B
	 * 
	 * @return instance of a new key record of type K4
	 * @throws Exception
	 */
	private static Record buildKey4Record() throws Exception {
		Record record = new Record();
		Payload payload = keyGenerator.buildPacket(KeyType.K4, null);
		record.setPayload(payload);
		record.addPacket(packetBuilder.buildAuthPacket(false, KeyType.K4, null));
		record.addPacket(packetBuilder.buildHeaderPacket(payload.getStart(), payload.getEnd()));
		return record;
	}

	/**
	 * this method links 2 records by adding the response packet of the second
	 * record to the first record
	 * 
	 * @param from the record to which the response packet is to be added
	 * @param to the record from which to extract the packet
	 * @throws Exception
	 */
	private static void linkRecords(Record from, Record to) throws Exception {
		Packet request = to.getPackets().get(0);
		Packet response = packetBuilder.buildResponsePacket(request);
		from.addPacket(response);
	}

	/**
	 * this method finds the record with matching key type within the list of
	 * records
	 * 
	 * @param records the list of records to search within
	 * @param type the key type to be searched
	 * @return the payload of the last record with matching key type, or null
	 */
	public static Payload findRecord(List<Record> records, KeyType type) {
		Payload payload = null;
		for (Record record : records) {
			if (record.getPayload().getKeyType() == type) {
				payload = record.getPayload();
			}
		}
		return payload;
	}

	/*
	 * This method builds the Record object from a byte array.
	 */
	public static Record parseRecord(byte[] packet) throws Exception {
		Record record = new Record();

		// Authentication Packet
		byte[] p1Bytes = Arrays.copyOfRange(packet, 0, 24);
		Packet p1 = new Packet(HeaderType.H1);
		p1.setData(p1Bytes);
		record.addPacket(p1);

		// Header Packet
		byte[] p2Bytes = Arrays.copyOfRange(packet, 24, 40);
		Packet p2 = new Packet(HeaderType.H2);
		p2.setData(p2Bytes);
		record.addPacket(p2);

		int start = ByteCodec.bytesToInt(Arrays.copyOfRange(p2Bytes, 0, 4));
		int end = ByteCodec.bytesToInt(Arrays.copyOfRange(p2Bytes, 4, 8));

		// Response Packet
		byte[] p3Bytes = Arrays.copyOfRange(packet, 40, 50);
		Packet p3 = new Packet(HeaderType.H3);
		p3.setData(p3Bytes);
		record.addPacket(p3);

		// Payload
		byte[] payloadBytes = Arrays.copyOfRange(packet, 50, 128);
		Payload payload = new Payload();
		payload.setKeyType(p1.getKeyType());
		payload.setBytes(payloadBytes);
		payload.setStart(start);
		payload.setEnd(end);
		record.setPayload(payload);

		return record;
	}

	/**
	 * this method creates the key record of type K2 from key A that is placed
	 * second in the chain
	 * 
	 * @return instance of a new key record of type K2
	 * @throws Exception
	 */
	private static Record buildSecondIvRecord() throws Exception {
		Record record = new Record();
		Payload payload = keyGenerator.buildPacket(KeyType.K2, null);
		record.setPayload(payload);
		record.addPacket(packetBuilder.buildAuthPacket(true, KeyType.K2, null));
		record.addPacket(packetBuilder.buildHeaderPacket(payload.getStart(), payload.getEnd()));
		return record;
	}

	/**
	 * this method creates the key record of type K1 that is placed first in
	 * the chain
	 * 
	 * @return instance of a new key record of type K1
	 * @throws Exception
	 */
	private static Record buildPrimaryKeyRecord() throws Exception {
		Record record = new Record();
		Payload payload = keyGenerator.buildPacket(KeyType.K1, null);
		record.setPayload(payload);
		record.addPacket(packetBuilder.buildAuthPacket(true, KeyType.K1, null));
		record.addPacket(packetBuilder.buildHeaderPacket(payload.getStart(), payload.getEnd()));
		return record;
	}

	// reverses the XOR obfuscation of a constant string
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 119;
					break;
				case 4:
					mask = 124;
					break;
				case 5:
					mask = 10;
					break;
				default:
					mask = 42;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
