/*
 * Converts a key blob between its nested DER byte form and separate fields. One constructor parses
 * an existing blob by reading it tag by tag from a ByteArrayInputStream. The other two build a
 * blob from a payload plus either an encoded key or a label, and encode writes those fields back
 * out as nested DER. Parsing checks each expected tag byte, uses readLength and checkContentLength
 * for long-form lengths, and records kind, mode, label or encoded key, payload and an optional
 * wrapped key. The static OIDs pick the algorithm kind and key mode on both paths, and every
 * exception and debug message is taken from the static strings table by index.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PrivateKey;

public class EkmKeyBlob2 {

	/**
	 * Single-byte universal DER tags that parse compares against raw bytes and encode passes to
	 * DerOutputStream.write.
	 */
	static private final byte SEQUENCE_TAG    = 0x30;
	static private final byte OID_TAG         = 0x06;
	static private final byte INTEGER_TAG     = 0x02;
	static private final byte OCTET_STRING_TAG= 0x04;
	static private final byte IA5_STRING_TAG  = 0x16;

	/**
	 * Component arrays from which the static ObjectIdentifier fields below are built at class
	 * load.
	 */
	static private final int[] oidBytesSecondaryKey = { };

	static private final int[] oidBytesKindOne = { };

	static private final int[] oidBytesKindTwo = { };

	static private final int[] oidBytesWrap = { };

	static private final int[] oidBytesPrimaryKey = { };

	/**
	 * Shared by parse, which compares decoded OIDs against them, and encode, which writes them.
	 */
	static private ObjectIdentifier oidPrimaryKey = null; 
	static private ObjectIdentifier oidSecondaryKey = null;
	static private ObjectIdentifier oidWrap = null;
	static private ObjectIdentifier oidAlgKindTwo = null;
	static private ObjectIdentifier oidAlgKindOne = null;

	static {
		try {
			oidPrimaryKey   = new ObjectIdentifier(oidBytesPrimaryKey);
			oidSecondaryKey = new ObjectIdentifier(oidBytesSecondaryKey);
			oidWrap         = new ObjectIdentifier(oidBytesWrap);
			oidAlgKindTwo   = new ObjectIdentifier(oidBytesKindTwo);
			oidAlgKindOne   = new ObjectIdentifier(oidBytesKindOne);
		} catch (Exception e) {

		}
	}

	/**
	 * Mode values: FORMAT_NONE means the blob has no private key part; the building constructors
	 * reject modes above FORMAT_TWO.
	 */
	static public final int FORMAT_NONE = 0;
	static public final int FORMAT_ONE  = 1;
	static public final int FORMAT_TWO  = 2;

	/**
	 * Kind values; the building constructors accept only these two, and parse derives the kind
	 * from the algorithm OID.
	 */
	static public final int KIND_ONE    = 1;
	static public final int KIND_TWO    = 2;

	/**
	 * Passed as the class name argument to every debug entry, exit and trace call.
	 */
	static private final String className = decode("");
	/**
	 * One debug log for all instances, fetched at class load; each log call first checks isOn with
	 * the same key.
	 */
	static private KMSDebug debugLog = null;
	static{
		debugLog = KMSDebug.getInstance();
	}


	/**
	 * Set to 0 by every constructor; encode writes it as both version INTEGERs and parse requires
	 * both value bytes to equal it.
	 */
	private int version;
	/**
	 * Raw tag, length and content of the wrap OID as read by parse, kept so a DerInputStream can
	 * decode it.
	 */
	private byte[] wrapOidBytes;
	/**
	 * Expected tag bytes: parse checks for 0xa0 at most context positions, and 0xa2 in the
	 * key-or-label slot selects the label branch.
	 */
	private byte contextTag0;
	private byte[] keyOidBytes;
	/**
	 * Content of the trailing OCTET STRING found by parse; encode writes it unchanged as the last
	 * element when the private part is present.
	 */
	private byte[] wrappedKey;

	private byte[] algOidBytes;
	/**
	 * In the building constructors a copy of their first array argument; in parse the content of
	 * the 0xa3 OCTET STRING.
	 */
	private byte[] payload;

	private byte contextTag2;
	/**
	 * Exactly one of label and encodedKey is filled per instance, and encodedKeyForm records which
	 * one.
	 */
	private String label;
	private byte[] encodedKey;

	private int kind;
	private int mode;
	private boolean encodedKeyForm;
	/**
	 * True when mode is FORMAT_NONE or parse found no trailing bytes; encode then ends the blob
	 * after the key wrap part.
	 */
	private boolean omitPrivate;
	private PrivateKey signingKey;

	/**
	 * Parses length bytes of blob starting at offset; all fields are filled by parse, which throws
	 * KLMException on the first unexpected tag.
	 */
	public EkmKeyBlob2 (byte[] blob, int offset, int length) throws KLMException {
		if(blob == null){
			throw new KLMException(2, 7, strings[2]);
		}
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.entry(strings[1], this.className, strings[0]);
		}
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.exit(strings[1], this.className, strings[0]);
		}
		// These must be set before parse runs, because parse compares the version byte and context
		// tags against them.
		this.version = 0;
		this.contextTag0 = (byte)0xa0;
		this.contextTag2 = (byte)0xa2;
		this.parse(blob, offset, length);		
	}

	/**
	 * Builds an instance in encoded-key form: oid is copied into payload and contents into
	 * encodedKey, so later changes to the caller's arrays do not affect it.
	 */
	public EkmKeyBlob2 (byte[] oid, int kind, int mode, PrivateKey signKey, byte[] contents) throws KLMException {
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.entry(strings[1], this.className, strings[0]);
		}
		if(oid == null || contents == null){
			throw new KLMException(2, 7, strings[2]);
		}
		// A signing key is required unless the mode is FORMAT_NONE, which also drops the private
		// part from encode.
		if (mode == EkmKeyBlob2.FORMAT_NONE) {
			this.omitPrivate = true;
		}
		else if (signKey == null) {
			throw new KLMException (2, 7,
					strings[38]);	
		}
		this.signingKey = signKey;
		// Any failure while copying is rethrown as KLMException code 99 carrying the original
		// message.
		try {
			this.payload = new byte[oid.length];
			System.arraycopy(oid, 0, this.payload, 0, oid.length);
			this.encodedKey = new byte[contents.length];
			System.arraycopy(contents, 0, this.encodedKey, 0, contents.length);
		} catch (Exception e) {
			throw new KLMException (2, 99,
					e.getMessage());
		}
		this.version = 0;
		if (kind != EkmKeyBlob2.KIND_ONE && kind != EkmKeyBlob2.KIND_TWO) {
			throw new KLMException (2, 5,
					strings[37]);
		}
		this.kind = kind;
		if (mode > EkmKeyBlob2.FORMAT_TWO) {
			throw new KLMException (2, 5,
					strings[36]);
		}
		this.mode = mode;
		this.encodedKeyForm = true;
		this.contextTag0 = (byte)0xa0;
		this.contextTag2 = (byte)0xa2;
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.exit(strings[1], this.className, strings[0]);
		}
	}

	/**
	 * Builds an instance in label form: data is copied into payload and the label is stored as
	 * given, and the same key, kind and mode checks apply as for the encoded-key form.
	 */
	public EkmKeyBlob2 (byte[] data, int kind, int mode, PrivateKey key, String label) throws KLMException {
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.entry(strings[1], this.className, strings[0]);
		}
		if(data == null || label == null){
			throw new KLMException(2, 7, strings[2]);
		}
		if (mode == EkmKeyBlob2.FORMAT_NONE) {
			this.omitPrivate = true;
		}
		else if (key == null) {
			throw new KLMException (2, 7,
					strings[38]);	
		}
		this.signingKey = key;
		try {
			this.payload = new byte[data.length];
			System.arraycopy(data, 0, this.payload, 0, data.length);
			this.label = label;
		} catch (Exception e) {
			throw new KLMException (2, 99,
					e.getMessage());
		}
		this.version = 0;
		if (kind != EkmKeyBlob2.KIND_ONE && kind != EkmKeyBlob2.KIND_TWO) {
			throw new KLMException (2, 5,
					strings[37]);
		}
		this.kind = kind;
		if (mode > EkmKeyBlob2.FORMAT_TWO) {
			throw new KLMException (2, 5,
					strings[36]);
		}
		this.mode = mode;
		this.encodedKeyForm = false;
		this.contextTag0 = (byte)0xa0;
		this.contextTag2 = (byte)0xa2;
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.exit(strings[1], this.className, strings[0]);
		}
	}

	/**
	 * Walks the blob in a fixed order: outer SEQUENCE, [0] wrapper, SEQUENCE with a [0] version,
	 * then [1], [0] and SEQUENCE holding a second [0] version, the [1] key-or-label, the [2]
	 * algorithm and the [3] payload, and finally an optional private key part.
	 */
	private void parse(byte[] data, int offset, int length) throws KLMException
	{
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.entry(strings[1], this.className, strings[25]);
		}

		int tag = 0;
		int len = 0;
		ByteArrayInputStream buffer = new ByteArrayInputStream(data, offset, length);

		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.trace(strings[1], this.className, strings[29], strings[33]);
		}
		tag = (byte)(buffer.read()); // whole sequence
		if (tag != EkmKeyBlob2.SEQUENCE_TAG) {
			throw new KLMException(2, 8, strings[6]);
		}
		// readLength consumes any long-form length bytes so the stream lands on the next tag; most
		// returned lengths here are not compared with the content.
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);

		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.trace(strings[1], this.className, strings[29], strings[9]);
		}
		tag = (byte)(buffer.read()); // key sequence
		if (tag != this.contextTag0) {
			throw new KLMException(2, 9, strings[12]);
		}
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		tag = (byte)(buffer.read()); // another sequence
		if (tag != EkmKeyBlob2.SEQUENCE_TAG) {
			throw new KLMException(2, 8, strings[6]);
		}
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);

		// Outer version INTEGER
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.trace(strings[1], this.className, strings[29], strings[9]);
		}
		tag = (byte)(buffer.read());
		if (tag != this.contextTag0) {
			throw new KLMException(2, 9, strings[12]);
		}
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		tag = (byte)(buffer.read());
		if (tag != EkmKeyBlob2.INTEGER_TAG) {
			throw new KLMException(2, 8, strings[15]);
		}
		// Only one value byte is compared, so the version must fit in one byte; version 0 is
		// encoded as 02 01 00.
		buffer.read(); // INTEGER length
		len = (byte)(buffer.read()) & 0x0ff;
		if (len != this.version) {
			throw new KLMException(2, 8, strings[18]);
		}

		// Inner key wrap sequence with its own version INTEGER
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.trace(strings[1], this.className, strings[29], strings[21]);
		}
		tag = (byte)(buffer.read());
		if (tag != (byte)0xa1) {
			throw new KLMException(2, 9, strings[24]);
		}
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		tag = (byte)(buffer.read());
		if (tag != this.contextTag0) {
			throw new KLMException(2, 9, strings[12]);
		}
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		tag = (byte)(buffer.read());
		if (tag != EkmKeyBlob2.SEQUENCE_TAG) {
			throw new KLMException(2, 8, strings[6]);
		}
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		tag = (byte)(buffer.read());
		if (tag != this.contextTag0) {
			throw new KLMException(2, 9, strings[12]);
		}
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		tag = (byte)(buffer.read());
		if (tag != EkmKeyBlob2.INTEGER_TAG) {
			throw new KLMException(2, 8, strings[15]);
		}
		buffer.read(); // INTEGER length
		len = (byte)(buffer.read()) & 0x0ff;
		if (len != this.version) {
			throw new KLMException(2, 8, strings[18]);
		}

		// The wrapped content is either an encoded key in an Octet String (tag 0xa0)
		// or a label in an IA5 String (tag 0xa2)
		tag = (byte)(buffer.read());
		if (tag != (byte)0xa1) {
			throw new KLMException(2, 9, strings[24]);
		}
		// The next byte is the choice tag, read before branching, and its length bytes are
		// consumed either way.
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		tag = (byte)(buffer.read());
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		if (tag == this.contextTag0) {
			// Encoded key is stored in an Octet String
			tag = (byte)(buffer.read());
			if (tag != EkmKeyBlob2.SEQUENCE_TAG) {
				throw new KLMException(2, 8, strings[6]);
			}
			len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
			tag = (byte)(buffer.read());
			if (tag != this.contextTag0) {
				throw new KLMException(2, 9, strings[12]);
			}
			len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
			tag = (byte)(buffer.read());
			if (tag != EkmKeyBlob2.OID_TAG) {
				throw new KLMException(2, 9, strings[28]);
			}
			// OID length is taken as a single short-form byte; tag and length are put back in
			// front so the array is a complete DER OID, e.g. a 9-byte OID gives an 11-byte array
			// starting 06 09.
			len = (byte)(buffer.read()) & 0x0ff;
			this.wrapOidBytes = new byte[len + 2];
			this.wrapOidBytes[0] = (byte)tag;
			this.wrapOidBytes[1] = (byte)len;
			buffer.read(this.wrapOidBytes, 2, len);
			DerInputStream oidStream = null;
			try {
				oidStream = new DerInputStream(this.wrapOidBytes);
			} catch (Exception ex) {
			}
			ObjectIdentifier wrapOid = null;
			try {
				wrapOid = new ObjectIdentifier(oidStream);
			} catch (Exception e) {
				throw new KLMException(2, 9,
						strings[32]);
			}
			// The decoded OID must equal oidWrap by value, otherwise the blob is rejected with
			// code 10.
			if (! wrapOid.equals(EkmKeyBlob2.oidWrap)) {
				throw new KLMException(2, 10,
						strings[8]);
			}
			// Skips the two-byte NULL that encode writes after the OID, without checking its
			// bytes.
			tag = (byte)(buffer.read()); // null type arg
			tag = (byte)(buffer.read()); // null type arg
			tag = (byte)(buffer.read());
			if (tag != (byte)0xa1) {
				throw new KLMException(2, 9, strings[24]);
			}
			len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
			tag = (byte)(buffer.read());
			if (tag != EkmKeyBlob2.OCTET_STRING_TAG) {
				throw new KLMException(2, 9, strings[5]);
			}
			// The first length byte stays in len: if readLength returns 0 it was short form and
			// len & 0xff is the length, e.g. 0x20 gives 32 bytes; for 0x81 0xC8 readLength returns
			// 200, which is checked against the bytes left.
			len = (byte)(buffer.read());
			int l = EkmKeyBlob2.readLength((byte)len, buffer);
			if (l == 0) {
				this.encodedKey = new byte[len & 0xff];
				buffer.read(this.encodedKey, 0, len & 0xff);
			}
			else {
				EkmKeyBlob2.checkContentLength(l, buffer);
				this.encodedKey = new byte[l];
				buffer.read(this.encodedKey, 0, l);
			}
			// Marks this instance as encoded-key form so isEncodedKeyForm and encode choose the
			// same branch.
			this.encodedKeyForm = true;
		}
		else if (tag == this.contextTag2) {
			// Label is stored in an IA5 String
			if (this.debugLog.isOn(strings[1])) {
				this.debugLog.trace(strings[1], this.className, strings[29], strings[11]);
			}
			tag = (byte)(buffer.read());
			if (tag != EkmKeyBlob2.IA5_STRING_TAG) {
				throw new KLMException(2, 11, strings[14]);
			}
			// Label length is read as a single byte
			len = (byte)(buffer.read()) & 0x0ff;
			StringBuffer sbuffer = new StringBuffer(len);
			try {
				while (len-- > 0) {
					// Each byte becomes one char directly, with no charset decoding, as IA5 text
					// is 7-bit.
					sbuffer.append((char)buffer.read());
				}
				this.label = new String(sbuffer);
			} catch (Exception ex) {
				throw new KLMException(2, 11, strings[17]);
			}
		}
		else {
			// Any choice tag other than 0xa0 or 0xa2 is rejected with code 12.
			throw new KLMException(2, 12, strings[20]);
		}

		// Algorithm identifier and payload
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.trace(strings[1], this.className, strings[29], strings[23]);
		}
		tag = (byte)(buffer.read());
		if (tag != (byte) 0xa2) {
			throw new KLMException(2, 9, strings[27]);
		}
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		tag = (byte)(buffer.read());
		if (tag != EkmKeyBlob2.SEQUENCE_TAG) {
			throw new KLMException(2, 8, strings[6]);
		}
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		tag = (byte)(buffer.read());
		if (tag != this.contextTag0) {
			throw new KLMException(2, 9, strings[12]);
		}
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		tag = (byte)(buffer.read());
		if (tag != EkmKeyBlob2.OID_TAG) {
			throw new KLMException(2, 12, strings[28]);
		}
		len = (byte)(buffer.read()) & 0x0ff;
		this.algOidBytes = new byte[len + 2];
		this.algOidBytes[0] = (byte)tag;
		this.algOidBytes[1] = (byte)len;
		buffer.read(this.algOidBytes, 2, len);
		DerInputStream oidStream = null;
		try {
			oidStream = new DerInputStream(this.algOidBytes);
		} catch (Exception ex) {
		}
		ObjectIdentifier id = null;
		try {
			id = new ObjectIdentifier(oidStream);
		} catch (Exception e) {
			throw new KLMException(2, 13,
					strings[31]);
		}
		// Only the two algorithm OIDs are accepted; any other OID is rejected with code 13 before
		// kind is set.
		if (! (id.equals(EkmKeyBlob2.oidAlgKindTwo)) &&
				! (id.equals(EkmKeyBlob2.oidAlgKindOne))) {
			throw new KLMException(2, 13,
					strings[13]);
		}
		tag = (byte)(buffer.read());
		if (tag != (byte)0xa1) {
			throw new KLMException(2, 9, strings[24]);
		}
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		tag = (byte)(buffer.read()); // null type arg
		tag = (byte)(buffer.read()); // null type arg
		// This byte is the payload's [3] tag; it is read here but only checked after kind has been
		// assigned.
		tag = (byte)(buffer.read());
		// The kind is taken from the algorithm OID: oidAlgKindTwo gives KIND_TWO and, after the
		// check above, anything else is oidAlgKindOne and gives KIND_ONE.
		if (id.equals(EkmKeyBlob2.oidAlgKindTwo)) {
			this.kind = EkmKeyBlob2.KIND_TWO;
		}
		else {
			this.kind = EkmKeyBlob2.KIND_ONE;
		}
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.trace(strings[1], this.className, strings[29], strings[4]);
		}
		if (tag != (byte)0xa3) {
			throw new KLMException(2, 9, strings[7]);
		}
		len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
		tag = (byte)(buffer.read());
		if (tag != EkmKeyBlob2.OCTET_STRING_TAG) {
			throw new KLMException(2, 13, strings[10]);
		}
		len = (byte)(buffer.read());
		int l = EkmKeyBlob2.readLength((byte)len, buffer);
		if (l == 0) {
			this.payload = new byte[len & 0xff];
			buffer.read(this.payload, 0, len & 0xff);
		}
		else {
			EkmKeyBlob2.checkContentLength(l, buffer);
			this.payload = new byte[l];
			buffer.read(this.payload, 0, l);
		}
		// Check if there's another DER SEQ with an OID SEQ and an Octet String...
		if (buffer.available() != 0) {
			if (this.debugLog.isOn(strings[1])) {
				this.debugLog.trace(strings[1], this.className, strings[29], strings[16]);
			}
			tag = (byte)(buffer.read());
			if (tag != EkmKeyBlob2.SEQUENCE_TAG) {
				throw new KLMException(2, 8, strings[19]);
			}
			len = EkmKeyBlob2.readLength((byte)buffer.read(), buffer);
			if (tag != EkmKeyBlob2.OID_TAG) {
				throw new KLMException(2, 8, strings[22]);
			}
			len = (byte)(buffer.read()) & 0x0ff;
			this.keyOidBytes = new byte[len + 2];
			this.keyOidBytes[0] = (byte)tag;
			this.keyOidBytes[1] = (byte)len;
			buffer.read(this.keyOidBytes, 2, len);
			ObjectIdentifier keyOid = null;
			try {
				DerInputStream keyOidStream = new DerInputStream(this.keyOidBytes);
				keyOid = new ObjectIdentifier(keyOidStream);
			} catch (Exception ex) {
				throw new KLMException(2, 8, strings[26]);
			}
			if (keyOid == EkmKeyBlob2.oidPrimaryKey ||
					keyOid == EkmKeyBlob2.oidSecondaryKey) {
				// ok
			}
			else {
				throw new KLMException(2, 13, strings[13]);
			}
			tag = (byte)(buffer.read()); // null type arg
			tag = (byte)(buffer.read()); // null type arg
			tag = (byte)(buffer.read());
			// Primary key OID maps to FORMAT_ONE and the other accepted OID to FORMAT_TWO.
			if (keyOid == EkmKeyBlob2.oidPrimaryKey) {
				this.mode = EkmKeyBlob2.FORMAT_ONE;
			}
			else {
				this.mode = EkmKeyBlob2.FORMAT_TWO;
			}
			// Get wrapped key material stored in OCTET STRING (after removing
			// the seq of seq and oid...)
			if (this.debugLog.isOn(strings[1])) {
				this.debugLog.trace(strings[1], this.className, strings[29], strings[30]);
			}
			if (tag != EkmKeyBlob2.OCTET_STRING_TAG) {
				throw new KLMException(2, 2, strings[3]);
			}
			len = (byte)(buffer.read());
			l = EkmKeyBlob2.readLength((byte)len, buffer);
			if (l == 0) {
				this.wrappedKey = new byte[len & 0xff];
				buffer.read(this.wrappedKey, 0, len & 0xff);
			}
			else {
				EkmKeyBlob2.checkContentLength(l, buffer);
				this.wrappedKey = new byte[l];
				buffer.read(this.wrappedKey, 0, l);
			}
		}
		else {
			// With no private part there is nothing to sign or wrap, so encode of this instance
			// writes only the key wrap part.
			this.mode = EkmKeyBlob2.FORMAT_NONE;
			this.omitPrivate = true;
		}
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.exit(strings[1], this.className, strings[25]);
		}
	}

	/**
	 * KIND_ONE or KIND_TWO, from the constructor argument or from the algorithm OID in parse.
	 */
	public int getKind() {
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.entry(strings[1], this.className, strings[35]);
		}
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.exit(strings[1], this.className, strings[34]);
		}
		return this.kind;
	}

	/**
	 * One of the FORMAT values, from the constructor argument or from the presence and OID of the
	 * private part in parse.
	 */
	public int getMode() {
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.entry(strings[1], this.className, strings[45]);
		}
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.exit(strings[1], this.className, strings[44]);
		}
		return this.mode;
	}

	/**
	 * Null unless parse read a private part; the stored array itself is returned, so changing it
	 * changes this instance.
	 */
	public byte[] getWrappedKey() {
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.entry(strings[1], this.className, strings[39]);
		}
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.exit(strings[1], this.className, strings[40]);
		}
		return this.wrappedKey;
	}

	/**
	 * Null in encoded-key form, since only the label branches set it.
	 */
	public String getLabel() {
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.entry(strings[1], this.className, strings[46]);
		}
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.exit(strings[1], this.className, strings[46]);
		}
		return this.label;
	}

	/**
	 * Null in label form; the stored array itself is returned.
	 */
	public byte[] getEncodedKey() {
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.entry(strings[1], this.className, strings[43]);
		}
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.exit(strings[1], this.className, strings[43]);
		}
		return this.encodedKey;
	}

	/**
	 * Returns the stored array itself, so callers share it with this instance.
	 */
	public byte[] getPayload() {
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.entry(strings[1], this.className, strings[61]);
		}
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.exit(strings[1], this.className, strings[61]);
		}
		return this.payload;
	}

	public boolean isEncodedKeyForm() {
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.entry(strings[1], this.className, strings[42]);
		}
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.exit(strings[1], this.className, strings[41]);
		}
		return this.encodedKeyForm;
	}

	/**
	 * Builds the blob from the inside out: each inner DerOutputStream is finished first and then
	 * written under its parent tag, giving the same nesting that parse reads.
	 */
	public byte[] encode() throws KLMException {
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.entry(strings[1], this.className, strings[60]);
		}
		byte[] encodedBlob = null;

		try {
			// Build the DER SEQUENCE for an EKM blob
			DerOutputStream out;
			DerOutputStream tmp;
			DerOutputStream kwrap;
			if (this.debugLog.isOn(strings[1])) {
				this.debugLog.trace(strings[1], this.className, strings[59], strings[58]);
			}
			tmp = new DerOutputStream();
			if (this.debugLog.isOn(strings[1])) {
				this.debugLog.trace(strings[1], this.className, strings[59], strings[57]);
			}
			kwrap = new DerOutputStream();
			DerOutputStream kwrap0 = new DerOutputStream();
			DerOutputStream verinteg = new DerOutputStream();
			// The inner version goes under [0] of the innermost sequence, matching the second
			// version check in parse.
			verinteg.putInteger(this.version);
			kwrap0.write(DerValue.createTag (DerValue.TAG_CONTEXT, true , (byte)0), verinteg);
			if (this.debugLog.isOn(strings[1])) {
				this.debugLog.trace(strings[1], this.className, strings[59], strings[56]);
			}
			// Either the encoded key or the label
			DerOutputStream kwrap0SetArg = new DerOutputStream();
			// encodedKeyForm picks the branch: a [0] SEQUENCE of the wrap OID with NULL and a [1]
			// OCTET STRING of encodedKey, or a [2] IA5String label.
			if (this.encodedKeyForm) {
				if (this.debugLog.isOn(strings[1])) {
					this.debugLog.trace(strings[1], this.className, strings[59], strings[55]);
				}
				DerOutputStream wrapOut1 = new DerOutputStream();
				DerOutputStream wrapOut1a = new DerOutputStream();
				wrapOut1a.putOID(EkmKeyBlob2.oidWrap);
				wrapOut1a.putNull();
				wrapOut1.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa0), wrapOut1a);
				DerOutputStream wrapOut1b = new DerOutputStream();
				wrapOut1b.putOctetString(this.encodedKey);
				wrapOut1.write(DerValue.createTag (DerValue.TAG_CONTEXT, true, (byte)0xa1), wrapOut1b);
				DerOutputStream wrapOut1c = new DerOutputStream();
				wrapOut1c.write(SEQUENCE_TAG, wrapOut1);
				kwrap0SetArg.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa0), wrapOut1c);
			}
			else {
				if (this.debugLog.isOn(strings[1])) {
					this.debugLog.trace(strings[1], this.className, strings[59], strings[54]);
				}
				DerOutputStream wrapOut2 = new DerOutputStream();
				wrapOut2.putIA5String(this.label);
				kwrap0SetArg.write(DerValue.createTag (DerValue.TAG_CONTEXT, true, (byte)0xa2), wrapOut2);
			}
			kwrap0.write(DerValue.createTag (DerValue.TAG_CONTEXT, true, (byte)0xa1), kwrap0SetArg);
			if (this.debugLog.isOn(strings[1])) {
				this.debugLog.trace(strings[1], this.className, strings[59], strings[53]);
			}
			DerOutputStream algoid1 = new DerOutputStream();
			DerOutputStream algoid1a = new DerOutputStream();
			// KIND_TWO writes oidAlgKindTwo and any other kind writes oidAlgKindOne, followed by a
			// NULL under [1], all in a SEQUENCE under [2].
			if (this.kind == EkmKeyBlob2.KIND_TWO) {
				algoid1a.putOID(EkmKeyBlob2.oidAlgKindTwo);
			}
			else {
				algoid1a.putOID(EkmKeyBlob2.oidAlgKindOne);
			}
			algoid1.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa0), algoid1a);
			DerOutputStream algoid1b = new DerOutputStream();
			algoid1b.putNull();
			algoid1.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa1), algoid1b);
			DerOutputStream algoid1c = new DerOutputStream();
			algoid1c.write(SEQUENCE_TAG, algoid1);
			kwrap0.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa2), algoid1c);
			if (this.debugLog.isOn(strings[1])) {
				this.debugLog.trace(strings[1], this.className, strings[59], strings[52]);
			}
			if (this.debugLog.isOn(strings[1])) {
				this.debugLog.trace(strings[1], this.className, strings[51], strings[50]);
			}
			// The payload goes as an OCTET STRING under [3], the last element of the inner
			// sequence.
			DerOutputStream payload = new DerOutputStream();
			payload.putOctetString(this.payload);
			kwrap0.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa3), payload);
			// Wraps the inner elements in a SEQUENCE and then in [0], which becomes the [1]
			// element of the outer key wrap.
			kwrap.write(SEQUENCE_TAG, kwrap0);
			tmp.write(DerValue.createTag(DerValue.TAG_CONTEXT, true , (byte)0xa0), kwrap);
			if (this.debugLog.isOn(strings[1])) {
				this.debugLog.trace(strings[1], this.className, strings[59], strings[49]);
			}
			DerOutputStream keywrap = new DerOutputStream();
			DerOutputStream keywrap0 = new DerOutputStream();
			out = new DerOutputStream();
			// The outer version INTEGER under [0], matching the first version check in parse.
			out.putInteger(this.version);
			keywrap0.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa0), out);
			keywrap0.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa1), tmp);
			keywrap.write(SEQUENCE_TAG, keywrap0);
			if (this.debugLog.isOn(strings[1])) {
				this.debugLog.trace(strings[1], this.className, strings[59], strings[48]);
			}


			// Now add the private key part, unless it is omitted
			DerOutputStream pKeyAlg = null;
			DerOutputStream pKeyAlg0 = null;
			DerOutputStream pKey = null;
			if (! this.omitPrivate) {
				pKeyAlg = new DerOutputStream();
				pKeyAlg0 = new DerOutputStream();
				// FORMAT_ONE writes oidSecondaryKey here; FORMAT_TWO writes oidPrimaryKey.
				if (this.mode == EkmKeyBlob2.FORMAT_ONE) {
					pKeyAlg0.putOID(EkmKeyBlob2.oidSecondaryKey);
				}
				else {
					pKeyAlg0.putOID(EkmKeyBlob2.oidPrimaryKey);
				}
				pKeyAlg.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa0) , pKeyAlg0);
				DerOutputStream pKeyAlg1 = new DerOutputStream();
				pKeyAlg1.putNull();
				pKeyAlg.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa1) , pKeyAlg1);
				// tmp is reused: the algorithm pair is wrapped in a SEQUENCE and pKeyAlg now
				// points at that wrapper.
				tmp = new DerOutputStream();
				tmp.write(SEQUENCE_TAG, pKeyAlg);
				pKeyAlg = tmp;
				if (this.debugLog.isOn(strings[1])) {
					this.debugLog.trace(strings[1], this.className, strings[59], strings[47]);
				}
				pKey = new DerOutputStream();
				// wrappedKey is written as raw bytes with no tag added here.
				pKey.write(this.wrappedKey);
			}


			// Now finally do the top-level sequence that ties it all together
			tmp = new DerOutputStream();
			out = new DerOutputStream();
			out.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa0) , keywrap);
			if (! this.omitPrivate) {
				out.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa1) , pKeyAlg);
				out.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0xa2) , pKey);
			}
			tmp.write(SEQUENCE_TAG, out);
			encodedBlob = tmp.toByteArray();

		} catch (Exception e) {
			throw new KLMException (2, 99,
					e.getMessage());
		}
		if (this.debugLog.isOn(strings[1])) {
			this.debugLog.exit(strings[1], this.className, strings[60]);
		}
		return encodedBlob;	
	}

	// Ensures a content length fits within the bytes left in the blob
	private static void checkContentLength(int l, ByteArrayInputStream buffer) throws KLMException {
		// A negative value can come from a four-byte long-form length that overflows int, e.g. 84
		// 80 00 00 00 gives Integer.MIN_VALUE.
		if (l < 0 || l > buffer.available()) {
			throw new KLMException(2, 8, strings[6]);
		}
	}

	// Returns the long-form DER length, or 0 when the length byte is in short form
	static int readLength(byte b, InputStream buffer)  throws KLMException {
		// Example: a first byte of 0x82 followed by 01 2C reads two more bytes and returns 300; a
		// first byte of 0x45 is short form and returns 0, so the caller uses 69 itself.
		int len = (b) & 0x0ff;
		if ((len & 0x00000080) == 0) {
			return 0;
		}
		else {
			len &= 0x0000007f;
			// At most four length bytes are accepted so the value fits in a 32-bit int.
			if (len < 0 || len > 4) {
				throw new KLMException(2,
						8, strings[6]);
			}
			else {
				int v = 0;
				try {
					while (len > 0) {
						v = ((v) << 8) + (buffer.read() & 0xff);
						len--;
					}
				} catch (Exception ex) {
					throw new KLMException(2,
							8, strings[6]);
				}
				return v;
			}
		}
	}

	/**
	 * Filled once at class load; every exception and debug message in the class refers to it by
	 * index.
	 */
	private static final String strings[];
	static
	{
		// Encoded message table, decoded at class load
		String ds[] = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", ""
		};
		// decode needs no state from this table, so className can be built with it earlier in
		// static initialization.
		strings = new String[ds.length];
		for (int i = 0; i < ds.length; i++) {
			strings[i] = decode(ds[i]);
		}
	}

	// XOR-decodes an entry of the message table
	private static String decode(String s)
	{
		// Each char is XORed with one of five fixed values chosen by its position modulo 5, and
		// the result is interned so equal texts share one instance.
		char ac[] = s.toCharArray();
		for (int k = 0; k < ac.length; k++)
		{
			char c1 = ac[k];
			switch(k % 5)
			{
			case 0:
				c1 ^= 5;
				break;

			case 1:
				c1 ^= 60;
				break;

			case 2:
				c1 ^= 80;
				break;

			case 3:
				c1 ^= 84;
				break;

			default:
				c1 ^= 83;
				break;
			}
			ac[k] = c1;
		}
		return (new String(ac)).intern();
	}
}
