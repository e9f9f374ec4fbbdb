package com.ibm.tklm.keyserver.ekm.header;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class KeyRecord extends EkmHeader {

	// default protocol version
	private static final short protocolVersion = (short) 0x0103;
	
	private static final int formatVersion = 0x0001;

	private EkmKeyInfo keySource;

	private byte[] wrappedKey;

	private byte[] checksum;

	private DataRecord dataRecord;

	private KeyTable attributeRecord;

	private Vector descriptors;

	private Vector extensions;

	private Trailer trailer;

	private PayloadMessage signature;
	
	private CryptoEngine context;

	private static final String className;

	private static final String[] strings;

	// Decodes the packed string table: each chunk is preceded by its length
	// and masked with a per-pass key and a seven-entry rotating mask.
	static {
		String[] decoded = new String[25];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000b';
		int position = -1;
		int key = 11;
		boolean lastPass = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 74;
					break;
				case 1:
					mask = 74;
					break;
				case 2:
					mask = 122;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 40;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 109;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPass) {
				break;
			}
			// the second packed block uses its own key
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0012';
			position = -1;
			key = 40;
			lastPass = true;
		}
		strings = decoded;
		className = KeyRecord.class.getName();
	}

	// Constructors for building a new record
	public KeyRecord(CryptoEngine crypto, EkmKeyInfo keyinfo, byte[] wrappedKey, byte[] checksum) {
		
		this.wrappedKey = wrappedKey;
		
		this.checksum = checksum;
		
		this.keySource = keyinfo;
		
		this.context = crypto;
		
		this.tokenFormat = 65;

		this.protocol = protocolVersion;
		
		payload = new EkmHeader2();

		payload.setCompressed((byte) 1);
		
		payload.setOffset(1);
		
		payload.setEncrypted((byte) 0);
		
		payload.setType((byte) 46);
	
	}

	public KeyRecord(CryptoEngine crypto, EkmKeyInfo keyinfo, byte[] wrappedKey, byte[] checksum, boolean simple) {
		super(simple);
		
		this.wrappedKey = wrappedKey;
		
		this.checksum = checksum;
		
		this.keySource = keyinfo;
		
		this.context = crypto;
		
		this.tokenFormat = 65;

		this.protocol = protocolVersion;
		
		payload = new EkmHeader2();

		payload.setCompressed((byte) 1);
		
		payload.setOffset(1);
		
		payload.setEncrypted((byte) 0);
		
		payload.setType((byte) 46);
	}

	// Constructors for parsing
	public KeyRecord(CryptoEngine crypto, byte[] bytes, EkmKeyInfo keyinfo, byte[] wrappedKey, byte[] checksum) throws Exception {
		this(crypto, bytes, 0L, keyinfo, wrappedKey, checksum);
	}

	public KeyRecord(CryptoEngine crypto, byte[] bytes, long offset, EkmKeyInfo keyinfo, byte[] wrappedKey, byte[] checksum) throws Exception {
		super(bytes, offset);
		
		String method = strings[13];
		
		this.wrappedKey = wrappedKey;
		
		this.checksum = checksum;
		
		this.keySource = keyinfo;
		
		this.context = crypto;
		
		if (tokenFormat != 65) {
			throw new EkmException(MessageParser.getFormattedString(strings[12], new Object[] { strings[13], strings[23]
					+ tokenFormat }), className, method, (byte) 127);
		}
		
		if (protocol != protocolVersion) {
			throw new EkmException(MessageParser.getFormattedString(strings[21], new Object[] { strings[0], strings[22]
					+ protocol }), className, method, (byte) 127);
		}

		payload = new EkmHeader2(bytes, offset + this.getSize());
		
		if (payload.getFormat() != 1) {
			throw new EkmException(MessageParser.getFormattedString(strings[21], new Object[] { strings[13], strings[14]
					+ payload.getFormat() }), className, method, (byte) 127);
		}
		
		if (payload.getCompressed() != 0) {
			throw new EkmException(MessageParser.getFormattedString(strings[21], new Object[] { strings[13], strings[15]
					+ payload.getCompressed() }), className, method, (byte) 127);
		}
		
		if (payload.getEncrypted() != 1) {
			throw new EkmException(MessageParser.getFormattedString(strings[21], new Object[] { strings[13], strings[24]
					+ payload.getEncrypted() }), className, method, (byte) 127);
		}
		
		this.parseRecords(bytes, offset + this.getSize() + 28L);
	}

	private void parseRecords(byte[] bytes, long offset) throws Exception {
		String method = strings[11];
		
		MessageHeader2 message;
		
		long mptr = 0L;
		
		byte[] plaintext = null;
		
		byte type = payload.getType();
		
		if (bytes.length - offset < payload.getTotalLength() - 28) {
			throw new EkmException(MessageParser.getString(strings[20]), className, method, (byte) 80);
		}
		
		
		if (type == 46) {
			EncryptedMessage tmp = new EncryptedMessage(context, bytes,
					offset, keySource, wrappedKey, checksum, payload);
			
			plaintext = tmp.getPlaintext();
			
			byte nextType = tmp.getNextType();
			
			while (nextType != 0) {
				switch (nextType) {
				case 35:
					if (dataRecord != null) {
						throw new EkmException(MessageParser
								.getFormattedString(strings[16], new Object[] {
										strings[9], strings[4] }), className,
								method, (byte) 116);
					}
					message = new DataRecord(plaintext, mptr);
					dataRecord = (DataRecord) message;
					break;
				case 37:
					if (descriptors == null) {
						descriptors = new Vector();
					}
					message = new DescriptorRecord(plaintext, mptr);
					descriptors.add((DescriptorRecord) message);
					break;
				case -126:
					if (attributeRecord != null) {
						throw new EkmException(MessageParser
								.getFormattedString(strings[18], new Object[] {
										strings[7], strings[13] }), className,
								method, (byte) 127);
					}
					message = new KeyTable(plaintext, mptr);
					attributeRecord = (KeyTable) message;
					break;
				case 38:
					if (extensions == null) {
						extensions = new Vector();
					}
					message = new ExtensionRecord(plaintext, mptr);
					extensions.add((ExtensionRecord) message);
					break;
				case 39:
					if (signature != null) {
						throw new EkmException(MessageParser
								.getFormattedString(strings[18], new Object[] {
										strings[3], strings[13] }), className,
								method, (byte) 127);
					}
					message = new PayloadMessage(plaintext, mptr);
					signature = (PayloadMessage) message;
					break;
				default:
					message = new MessageHeader2(plaintext, mptr);
					if (message.critical == 1) {
						throw new EkmException(strings[8], className, method,
								(byte) 116);
					}
				}
				nextType = message.getVersion();
				if (message.getLength() == 0 && nextType != 0) {
					throw new EkmException(MessageParser.getString(strings[20]), className, method, (byte) 80);
				}
				mptr += message.getLength() & 0xFFFFFFFFL;
			}
		} else {
			throw new EkmException(MessageParser.getString(strings[2]),
					className, method, (byte) 124);
		}

	}

	@Override
	public byte[] toBytes() throws Exception {
		String method = strings[5];

		EncryptedMessage encryptedMessage = new EncryptedMessage(context,
				keySource, wrappedKey, checksum, payload);
		
		Vector messages = new Vector();
		
		if (dataRecord == null) {
			throw new EkmException(MessageParser.getFormattedString(strings[21], new Object[] { strings[13], strings[17]
					}), className, method, (byte) 127);
		}
		
		messages.add(dataRecord);
		
		if (attributeRecord == null) {
			throw new EkmException(MessageParser.getFormattedString(strings[21], new Object[] { strings[13], strings[10]
					}), className, method, (byte) 127);
		}
		
		messages.add(attributeRecord);
		
		if (descriptors == null) {
			throw new EkmException(MessageParser.getFormattedString(strings[21], new Object[] { strings[13], strings[1]
					}), className, method, (byte) 127);
		}
		
		Object[] objs = descriptors.toArray();
		
		for (int i = 0; i < objs.length; i++) {
			messages.add((DescriptorRecord) objs[i]);
		}
		
		if (extensions != null && extensions.size() > 0) {
			objs = extensions.toArray();
		
			for (int i = 0; i < objs.length; i++) {
				messages.add((ExtensionRecord) objs[i]);
			}
		
			if (signature == null) {
				throw new EkmException(MessageParser.getFormattedString(strings[21], new Object[] { strings[13], strings[19]
						}), className, method, (byte) 127);
			}
			
			messages.add(signature);
		} else {
			throw new EkmException( MessageParser.getFormattedString(strings[21], new Object[] { strings[13], strings[6]}), className, method, (byte) 127);
		}
		
		MessageHeader2[] chain = MessageHeader2.linkChain(messages);
		
		encryptedMessage.setNextType(chain[0].getType());
		
		for (int i = 0; i < chain.length; i++) {
			encryptedMessage.add(chain[i]);
		}
		
		byte[] buffer = encryptedMessage.toBytes();
		
		payload.setTotalLength(buffer.length + 28);
		
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		
		DataOutputStream output = new DataOutputStream(result);

		output.write(super.toBytes());
		
		output.write(payload.toBytes());
		
		output.write(buffer);
		
		return result.toByteArray();
	}

	// Getters and setters

	public PayloadMessage getSignature() {
		return signature;
	}

	public void setSignature(PayloadMessage signature2) {
		signature = signature2;
	}

	public DataRecord getDataRecord() {
		return dataRecord;
	}

	public void setDataRecord(DataRecord data) {
		this.dataRecord = data;
	}

	public KeyTable getAttributeRecord() {
		return attributeRecord;
	}

	public void setAttributeRecord(KeyTable attributes) {
		this.attributeRecord = attributes;
	}

	public DescriptorRecord[] getDescriptors() {
		if (descriptors == null) {
			return null;
		}
		Object[] objs = descriptors.toArray();
		
		DescriptorRecord[] descs = new DescriptorRecord[objs.length];
		
		for (int i = 0; i < objs.length; i++) {
			descs[i] = (DescriptorRecord) objs[i];
		}
		
		return descs;
	}

	public void addDescriptor(DescriptorRecord descriptor) {
		if (this.descriptors == null) {
			this.descriptors = new Vector();
		}
		this.descriptors.add(descriptor);
	}

	public ExtensionRecord[] getExtensions() {
		if (extensions == null) {
			return null;
		}
		Object[] objs = extensions.toArray();
		ExtensionRecord[] exts = new ExtensionRecord[objs.length];
		for (int i = 0; i < objs.length; i++) {
			exts[i] = (ExtensionRecord) objs[i];
		}
		return exts;
	}

	public void addExtension(ExtensionRecord extension) {
		if (this.extensions == null) {
			this.extensions = new Vector();
		}
		this.extensions.add(extension);
	}

	public Trailer getTrailer() {
		return trailer;
	}

	// setter for trailer
	public void setTrailer(Trailer t) {
		this.trailer = t;
	}

	public void setFormatByte(byte b) {
		payload.setType(b);
	}

	public void setFormatInt(int i) throws Exception {
		payload.setCount(i);
	}

	public void setSecondaryInt(int i) throws Exception {
		payload.setExtent(i);
	}

	public void logClassName() {
		log(className);
	}

	@Override
	public void reset() {
		super.reset();
	}
}
