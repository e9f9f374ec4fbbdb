/*
 * Builds a key session from a CryptoProvider. The constructor copies the provider's settings, then
 * derives four byte blocks by repeatedly encrypting a seed buffer tagged with a counter and
 * draining the output through an in-memory pipe. getSecretKey unwraps the encrypted key with the
 * provider's cipher engine, and toBytes writes the settings, the blocks and the unwrapped key in a
 * fixed order. The pipe and the counter live in fields, so the blocks depend on the order of the
 * readBlock calls.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.logic.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.crypto.SecretKey;

public class Session {
	private long sequence = 1;
	private long epoch = 1;
	private int errorCode;
	private int flags;
	private int length;
	private int version;

	private byte[] salt;

	private byte[] buffer;
	private byte sendCounter;
	private String name;

	private int keyType;
	private short keySize;
	private byte[] randomA;
	private byte[] randomB;
	private int algorithmId;
	private short keyLength;
	private byte[] encryptedKey;
	private byte[] encryptedIv;
	private short options;

	private PipedInputStream pipeIn;
	private PipedOutputStream pipeOut;
	private DataInputStream pipeReader;
	private DataOutputStream pipeWriter;

	private CryptoEngine cipher;

protected PropertyResource resources = new PropertyResource(strings[7]);
	
public Session(CryptoProvider provider) throws Exception {
		// name is passed unchanged to every encrypt call in readBlock.
		name = BaseRecord.describeCode(provider.getAlgorithm().getCode());

		byte[] raw = provider.getKeyPart();
		byte[] blk = provider.getIvPart();

		// The layout is key part, then IV part, then one spare trailing byte that readBlock
		// overwrites with its counter. For example, a 16-byte key part and a 16-byte IV part give
		// 33 bytes, with the counter at index 32.
		buffer = new byte[raw.length + blk.length + 1];
		
		System.arraycopy(raw, 0, buffer, 0, raw.length);
		System.arraycopy(blk, 0, buffer, raw.length, blk.length);

		errorCode = provider.getErrorCode();
		flags = provider.getFlags();
		length = provider.getLength();
		version = provider.getAlgorithm().getCode();
		 salt = provider.getSalt();
		algorithmId = provider.getMode().getCode();
		keyLength = provider.getKeyLength();
		keyType = provider.getKeyType().getCode();
		keySize = provider.getKeySize();
		options = provider.getOptions();

		cipher = provider.getCipherEngine();

		// All four reads share one pipe and one counter, so this order decides which bytes each
		// block gets. Bytes left unread stay in the pipe for the next call, and swapping these
		// lines changes every value.
		randomA = readBlock(keySize);
		randomB = readBlock(keySize);

		encryptedKey = readBlock(keyLength);
		encryptedIv = readBlock(keyLength);
	}
	
public int getErrorCode() throws EkmException {
		// Masking with all ones leaves the value as it is, so any non-zero code throws, with
		// ERROR_CODE_85 as the severity, and only 0 is ever returned.
		if ((errorCode & 0xFFFFFFFF) != 0)
			throw new EkmException(resources.getFormattedString(strings[8], new Object[] { ByteUtils
							.toHexString(ByteUtils.toBytes((long) errorCode)) }), className, strings[10],
							EkmException.ERROR_CODE_85);

		return errorCode;
	}

	public int getFlags() throws EkmException {
		return flags;
	}

	/**
	 * sequence and epoch start at 1, and toBytes writes them first.
	 */
	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}
	
	public long getEpoch() {
		return epoch;
	}

	public void setEpoch(long epoch) {
		this.epoch = epoch;
	}

	public int getLength() {
		return length;
	}

	public int getVersion() {
		return version;
	}

	public byte[] getEncryptedKey() {
		return encryptedKey.clone();
	}

	public byte[] getEncryptedIv() {
		return encryptedIv.clone();
	}

	public short getKeyLength() {
		return keyLength;
	}

	public int getAlgorithmId() {
		return algorithmId;
	}

	public String getAlgorithmName() throws Exception {
		return BaseRecord.describeCode(algorithmId);
	}

	public byte[] getRandomA() {
		return randomA.clone();
	}

	public byte[] getRandomB() {
		return randomB.clone();
	}

	public short getKeySize() {
		return keySize;
	}

	public int getKeyType() {
		return keyType;
	}

	public String getKeyTypeName() throws Exception {
		return BaseRecord.describeCode(keyType);
	}

	public short getOptions() {
		return options;
	}

	public SecretKey getSecretKey() throws Exception {
		try {

			String blockMode = null;

			// Only these two algorithm ids select a block mode. Any other id leaves blockMode null
			// and throws EkmException with severity ERROR_CODE_86.
			if (algorithmId == -2147418100
					|| algorithmId == -2147418092)
				blockMode = strings[6];

			if (blockMode == null || encryptedKey == null )
				throw new EkmException(resources.getString(strings[2]), className, strings[0],
						EkmException.ERROR_CODE_86);

			return cipher.unwrapKey(encryptedKey, blockMode);
		} catch (Exception e) {

			// wrapError returns its argument unchanged, so the EkmException above and any cipher
			// error reach the caller as they are.
			throw wrapError(e);
		}
	}

	// Bumps the counter byte at the end of the buffer and pipes the cipher output
	// until enough bytes are available to read.
	private byte[] readBlock(int size) throws Exception {
		try {
			// The pipe is created on the first call and kept, so later calls continue the same
			// byte stream.
			if (pipeIn == null) {
				pipeIn = new PipedInputStream();
				pipeOut = new PipedOutputStream(pipeIn);

				pipeReader = new DataInputStream(pipeIn);
				pipeWriter = new DataOutputStream(pipeOut);

			}
			
			while (true) {
				if (pipeReader.available() >= size)
 
					break;
				// The pre-increment gives the first block counter 1, and the byte wraps from 127
				// to -128. For example, if each encryption yields 16 bytes, a 32-byte request runs
				// two rounds, with counters 1 and 2, before reading.
				buffer[buffer.length - 1] = ++sendCounter;
				pipeWriter
						.write(cipher.encrypt(name, salt, buffer, 0, buffer.length));
			}

			byte[] bytes = new byte[size];
			pipeReader.read(bytes);

			return bytes;
		} catch (Exception e) {
			throw wrapError(e);
		}
	}
	
	/**
	 * The fields go out big-endian in a fixed order: a 44-byte header from sequence through
	 * keySize, then randomA and randomB of keySize bytes each, encryptedKey and encryptedIv of
	 * keyLength bytes each, then options. With keySize 16 and keyLength 32 that is 142 bytes
	 * before the key. salt and name are not written.
	 */
	public byte[] toBytes() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);

		out.writeLong(sequence);
		out.writeLong(epoch);
		out.writeInt(errorCode);
		out.writeInt(flags);
		out.writeInt(length);
		out.writeInt(version);

		out.writeInt(algorithmId);
		out.writeShort(keyLength);

		out.writeInt(keyType);
		out.writeShort(keySize);

		out.write(randomA);
		out.write(randomB);

		out.write(encryptedKey);
		out.write(encryptedIv);

		out.writeShort(options);

		// This calls getSecretKey, so serialising fails with the same EkmException when the
		// algorithm id selects no block mode.
		out.write(getSecretKey().getEncoded()); 

		return buf.toByteArray();

	} 

	public static final String keyAlgorithmName;
	public static final String keyAlgorithm;
	public static final String protocolName;
	public static final String transformName;
	public static final String keyFormat;
	public static final String digestName;
	public static final String className;
	private static final String[] strings;

	// Decodes the obfuscated string table.
	static {
		String[] decoded = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\r';
		int pos = -1;
		int key = 65;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int charCount = chars.length;
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 95;
					break;
				case 4:
					mask = 12;
					break;
				case 5:
					mask = 28;
					break;
				default:
					mask = 8;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < charCount);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\t';
			pos = -1;
			key = 74;
			lastPart = true;
		}
		// Once the table is filled, the public names are taken from it by index. className comes
		// from the class itself, not from the table.
		strings = decoded;
		digestName = strings[11];
		protocolName = strings[1];
		keyAlgorithmName = strings[3];
		keyAlgorithm = strings[9];
		transformName = strings[4];
		keyFormat = strings[5];
		className = Session.class.getName();
	}

  /**
   * Returns the same exception object, with no wrapping or change.
   */
  private static Exception wrapError(Exception exception)
  {
    return exception;
  }

}
