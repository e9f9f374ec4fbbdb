/*
 * Reads and writes a session record: a base record header handled by ProtocolRecord2, then a
 * 16-byte header of reserved zero fields ending in a child count, then child records of 12 bytes
 * each. Parsing checks the inherited flags and skips to the header. It rejects any nonzero
 * reserved field, requires exactly six children, and hands them to
 * AbstractKeyRecord.parseOrderedRecords, which fills six typed vectors in order. The add and get
 * methods work on those same vectors, and encode serializes them back, recomputing count and
 * length before writing the headers. The static block fills the string table, class name and debug
 * handle that parsing, encoding and dumping rely on.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class Session extends ProtocolRecord2 {
    protected static final byte DEFAULT_BYTE = (byte) 0;
    protected static final int SUPPORTED_VERSION = 1;

    protected static final int DEFAULT_INT = (int) 0;
    protected static final short DEFAULT_SHORT = (short) 0;

    protected ProtocolRecord2[] children = null;

    /*
	Session header following the base record header:
	reserved long, reserved short, reserved short, reserved byte,
	reserved short, child record count (1 byte), then the child records.
	 * */
    private static final byte HEADER_LENGTH = (byte) 16;

    /**
     * Child records grouped by kind, in the order parseOrderedRecords returns them and
     * serializeVectors writes them; each stays null until its first add or a successful parse.
     */
    private Vector extensions = null;
    private Vector usages = null;
    private Vector algorithms = null;
    private Vector validities = null;
    private Vector protections = null;
    private Vector states = null;

    /**
     * Set from the parsed count byte, or recomputed in encode as child bytes / 12; dump prints it,
     * and it is 0 for a new session.
     */
    private int count; // number of child records

    private static KMSDebug debug;

    public Session()
    	throws Exception {
		super();
		version = 0;
		// A flags value of 1 is the only one parseHeader accepts, so a default session matches
		// what parsing requires.
		flags = 1;
	}

    
     /**
     * Parses a byte array, the session header starting at position 4
     * 
     * @param data
     *            the data
     * @throws Exception
     *             if the data is invalid
     */
    public Session(byte[] data)
    	throws Exception {
	// super(data) fills the base fields, including flags, before parseHeader checks them; the
	// session header follows the 4-byte base header.
	super(data);
	// Header components
	parseHeader(data, 4);
    }

    /**
	 * Parses a byte array, starting at the given offset
	 * 
	 * @param data
	 *            the data
	 * @param offset
	 *            the offset within the record
	 * @throws Exception
	 *             if the data is invalid
	 */
    public Session(byte[] data, long offset)
	throws Exception {
		// Same layout as the array constructor, but the record begins at offset, so the header is
		// read from offset + 4; for example, offset 10 puts the header at 14 and the children at
		// 30.
		super(data, offset);
		debug.trace(strings6[27], className6, strings6[10], String
				.valueOf(offset));
		// size attributes header components
		parseHeader(data, offset + 4);
    }

    /**
     * Parses the session header and its child records, starting at the given offset
     * 
     * @param data
     *            the data array
     * @param offset
     *            the array offset
     * @throws Exception
     *             thrown if encounters an invalid value
     */
    private void parseHeader(byte[] data, long offset) throws Exception {

    final String methodName = strings6[3];

	// Header components
	try {
	    debug.trace(strings6[13], className6, strings6[28], String
			.valueOf(offset));
		// The flags were set by the superclass constructor; any value other than 1 is rejected
		// before any header byte is read.
		if (this.flags != 1) {
			throw new RecordException(resources.getFormattedString(strings6[26], new Object[]{
							strings6[1], strings6[8]}),
					className6, methodName,
					(byte) 127);
		}
	} catch (Exception ex) {
		throw wrapException6(ex);
	}

	// The stream covers the whole array, so the reader must skip to offset itself.
	ByteArrayInputStream ibuff = new ByteArrayInputStream(data);
	DataInputStream iData = new DataInputStream(ibuff);

	try {
	    // skip returns fewer than offset bytes when the array is shorter than offset, and that
	    // case is reported as truncated data.
	    if (iData.skip(offset) != offset) {
			throw new RecordException(resources.getString(strings6[18]),
				className6, methodName,
				(byte) 80);
		}
	} catch (Exception ex) {
		throw wrapException6(ex);
	}

	try {
	    // Reserved fields are read in layout order and each must be zero; reading past the end
	    // raises EOFException, which is rethrown.
	    if (iData.readLong() != 0L) {
			throw new RecordException(resources.getFormattedString(strings6[16], new Object[]{
							strings6[12], strings6[24]}),
					className6, methodName,
					(byte) 127);
		}
	} catch (Exception ex) {
		throw wrapException6(ex);
	}

	try {
	    if (iData.readShort() != DEFAULT_SHORT) {
			throw new RecordException(resources.getFormattedString(strings6[16], new Object[]{
							strings6[12], strings6[11]}),
					className6, methodName,
					(byte) 127);
		}
	} catch (Exception ex) {
		throw wrapException6(ex);
	}

	try {
	    if (iData.readShort() != DEFAULT_SHORT) {
			throw new RecordException(resources.getFormattedString(strings6[16], new Object[]{
							strings6[12], strings6[21]}),
					className6, methodName,
					(byte) 127);
		}
	} catch (Exception ex) {
		throw wrapException6(ex);
	}

	try {
	    if (iData.readByte() != DEFAULT_BYTE) {
			throw new RecordException(resources.getFormattedString(strings6[16], new Object[]{
							strings6[12], strings6[15]}),
					className6, methodName,
					(byte) 127);
		}
	} catch (Exception ex) {
		throw wrapException6(ex);
	}

	try {
	    if (iData.readShort() != DEFAULT_SHORT) {
			throw new RecordException(resources.getFormattedString(strings6[16], new Object[]{
							strings6[12], strings6[19]}),
					className6, methodName,
					(byte) 127);
		}
	} catch (Exception ex) {
		throw wrapException6(ex);
	}

		// Masking with 0xFF reads the count as unsigned, 0 to 255.
		int tmpByte = (int) iData.readByte() & 0xFF;
		count = tmpByte;

		try {
			debug.trace(strings6[27], className6, strings6[25], strings6[7] + tmpByte);
			// Only a count of 6 is accepted, one child for each of the six vectors; any other
			// count throws.
			switch (tmpByte) {
			case 6:
				// The stream now sits just past the 16-byte header, so available() gives the bytes
				// left for children; six 12-byte children need 72, so with the header at 4 the
				// array needs at least 4 + 16 + 72 = 92 bytes.
				if (iData.available() < tmpByte * 12) {
					throw new RecordException(resources.getFormattedString(strings6[16], new Object[]{
									strings6[12],
									strings6[14] + tmpByte}),
							className6, methodName,
							(byte) 83);
				} else {
					// Children are parsed straight from the array at offset + 16, not from the
					// stream, and the results arrive in a fixed order that the assignments below
					// depend on.
					Vector results[] = AbstractKeyRecord.parseOrderedRecords(
							data, (offset + HEADER_LENGTH),
							tmpByte, true);
					this.extensions = results[0];
					this.usages = results[1];
					this.algorithms = results[2];
					this.validities = results[3];
					this.protections = results[4];
					this.states = results[5];
				}
				break;
			default:
				throw new RecordException(resources.getFormattedString(strings6[16], new Object[]{
								strings6[12],
								strings6[20] + tmpByte}),
						className6, methodName,
						(byte) 83);

			}

		} catch (Exception ex) {
			throw wrapException6(ex);
		}

    }

    /**
	 * Adds the extension.
	 * 
	 * @param extension
	 *            the ekm extension
	 */
    public void addExtension(ConfigEntry extension) {
	// Creates the vector on first use; duplicates are kept.
	if (extensions == null)
	    extensions = new Vector();
	extensions.add(extension);
    }

    /**
     * Returns null when nothing was added or parsed; otherwise it copies the vector into a new
     * typed array sorted by AbstractKeyRecord.sort, so reordering the array leaves the vector
     * unchanged.
     */
    public ConfigEntry[] getExtensions() {
	if (extensions == null) {
	    return null;
	}
	Object objects[] = extensions.toArray();
	ConfigEntry entries[] = new ConfigEntry[objects.length];
	for (int i = 0; i < objects.length; i++)
	    entries[i] = (ConfigEntry) objects[i];
	AbstractKeyRecord.sort(entries);
	return entries;
    }

    /**
	 * Adds the usage.
	 * 
	 * @param usage
	 *            the ekm usage
	 */
    public void addUsage(CertRecord usage) {
		// Same lazy creation as addExtension.
		if (usages == null)
		    usages = new Vector();
		usages.add(usage);
    }

    /**
     * Same copy-and-sort pattern as getExtensions, applied to the usage records.
     */
    public CertRecord[] getUsages() {
		if (usages == null) {
		    return null;
		}
		Object objects[] = usages.toArray();
		CertRecord entries[] = new CertRecord[objects.length];
		for (int i = 0; i < objects.length; i++)
		    entries[i] = (CertRecord) objects[i];
		AbstractKeyRecord.sort(entries);
		return entries;
    }

    /**
	 * Adds the algorithm.
	 * 
	 * @param algorithm
	 *            the ekm algorithm
	 */
    public void addAlgorithm(AlgorithmAttribute algorithm) {
	// Same lazy creation as addExtension.
	if (algorithms == null)
	    algorithms = new Vector();
	algorithms.add(algorithm);
    }

    /**
     * Same copy-and-sort pattern as getExtensions, applied to the algorithm records.
     */
    public AlgorithmAttribute[] getAlgorithms() {
	if (algorithms == null) {
	    return null;
	}
	Object objects[] = algorithms.toArray();
	AlgorithmAttribute entries[] = new AlgorithmAttribute[objects.length];
	for (int i = 0; i < objects.length; i++)
	    entries[i] = (AlgorithmAttribute) objects[i];
	AbstractKeyRecord.sort(entries);
	return entries;
    }

    /**
	 * Adds the validity.
	 * 
	 * @param validity
	 *            the ekm validity
	 */
    public void addValidity(AccessRecord validity) {
	if (validities == null)
	    validities = new Vector();
	validities.add(validity);
    }

    /**
     * Same copy-and-sort pattern as getExtensions, applied to the validity records.
     */
    public AccessRecord[] getValidities() {
	if (validities == null) {
	    return null;
	}
	Object objects[] = validities.toArray();
	AccessRecord entries[] = new AccessRecord[objects.length];
	for (int i = 0; i < objects.length; i++)
	    entries[i] = (AccessRecord) objects[i];
	AbstractKeyRecord.sort(entries);
	return entries;
    }

    /**
	 * Adds the protection.
	 * 
	 * @param protection
	 *            the ekm protection
	 */
    public void addProtection(MacParams protection) {
	if (protections == null)
	    protections = new Vector();
	protections.add(protection);
    }

    /**
     * Same copy-and-sort pattern as getExtensions, applied to the protection records.
     */
    public MacParams[] getProtections() {
	if (protections == null) {
	    return null;
	}
	Object objects[] = protections.toArray();
	MacParams entries[] = new MacParams[objects.length];
	for (int i = 0; i < objects.length; i++)
	    entries[i] = (MacParams) objects[i];
	AbstractKeyRecord.sort(entries);
	return entries;
    }

    /**
	 * Adds the state.
	 * 
	 * @param state
	 *            the ekm state
	 */
    public void addState(LinkRecord state) {
	if (states == null)
	    states = new Vector();
	states.add(state);
    }

    /**
     * Same copy-and-sort pattern as getExtensions, applied to the state records.
     */
    public LinkRecord[] getStates() {
	if (states == null) {
	    return null;
	}
	Object objects[] = states.toArray();
	LinkRecord entries[] = new LinkRecord[objects.length];
	for (int i = 0; i < objects.length; i++)
	    entries[i] = (LinkRecord) objects[i];
	AbstractKeyRecord.sort(entries);
	return entries;
    }

    /**
     * Encodes descendant record components into a byte array and adds the header
     * 
     * @return the byte array resulting from the encoding
     * @throws Exception
     *             if the child records cannot be encoded
     */
    @Override
    public byte[] encode()
	throws Exception {

    final String methodName = strings6[0];

	debug.entry(strings6[27], className6, methodName);
	// Capture the child attributes of the vectors in an array
	byte[] body2 = AbstractKeyRecord.serializeVectors(new Vector[] { extensions,
			usages, algorithms, validities, protections, states });

	try {
		// Rejects an empty body and any body not made of whole 12-byte children; for example, 30
		// bytes fails while 72 passes.
		if ( (body2 == null) || (body2.length < 1) || (body2.length % 12 != 0) ) {
			throw new RecordException(resources.getFormattedString(strings6[16], new Object[]{
							strings6[12], strings6[2]}),
					className6, strings6[6],
					(byte) 126);
		}
	} catch (Exception ex) {
		throw wrapException6(ex);
	}
		// Number of records
		count = (body2.length / 12);
		// count is body bytes / 12, so 72 gives 6; length adds the 16-byte session header and the
		// 4 base-header bytes, so 72 gives 92, and it is set before super.encode() is called.
		length = (short) (body2.length + HEADER_LENGTH + 4);

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);

		
		// The base header comes first, then the header fields in the same order parseHeader reads
		// them, all zero except the count.
		out.write(super.encode());

			out.writeLong(0l);

			out.writeShort(DEFAULT_SHORT);
			out.writeShort(DEFAULT_SHORT);

				out.writeByte(DEFAULT_BYTE);

				out.writeShort(DEFAULT_SHORT);

				// Only the low 8 bits of count are written, matching the unsigned byte parseHeader
				// reads.
				out.writeByte((int) count & 0xFF);

				out.write(body2);
	
		byte[] data = body.toByteArray();

		try {
			// The encoded bytes are traced only when this debug channel is on.
			if (debug.isOn(strings6[27]))
				debug.trace(strings6[27], className6, strings6[6], data);
		} catch (Exception ex) {
			throw wrapException6(ex);
		}

		debug.exit(strings6[27], className6, strings6[6]);
		return data;

    }

    /**
     * Creates a session populated with default child records.
     * 
     * @return the session
     * @throws Exception
     */
    public static Session createDefault() throws Exception {

		// Starts from the no-argument constructor, so version is 0 and flags is 1.
		Session session = new Session();
		ConfigSource configSource = ConfigSource.getInstance();
		EcdhKeyExchange exchange = new EcdhKeyExchange(configSource, null);
		exchange.setEcParams(configSource.getEcParams());
		exchange.setModulusParams(configSource.getModulusParams());
		exchange.setDigestParams(configSource.getDigestParams());
		exchange.setCipherParams(configSource.getCipherParams());
		exchange.setPaddingParams(configSource.getPaddingParams());
		exchange.setMacParams(configSource.getMacParams());
		// One child of each kind is created and given a fixed value, so the session has the six
		// children that parsing requires; only the extension also gets a size.
		ConfigEntry extension = new ConfigEntry();
		CertRecord usage = new CertRecord();
		AlgorithmAttribute algorithm = new AlgorithmAttribute();
		AccessRecord validity = new AccessRecord();
		MacParams protection = new MacParams();
		LinkRecord state = new LinkRecord();

		extension.setValue(-2147418100);
		extension.setSize((short) 32);
		algorithm.setValue(-2147287026);
		validity.setValue(-2147221483);
		usage.setValue(-2147352569);
		protection.setValue(16318475);
		state.setValue(16318475);

		session.addExtension(extension);
		session.addUsage(usage);
		session.addAlgorithm(algorithm);
		session.addValidity(validity);
		session.addProtection(protection);
		session.addState(state);
		return session;

    }

    /**
	 * Prints the title of the dump.
	 */
    @Override
    public void startDump() {
		ProtocolRecord.printCentered(strings6[9]);
	}

    @Override
    public void dump() {

	super.dump();

	// Prints the reserved fields from the constants rather than stored values; parsing rejects any
	// nonzero reserved field, so these match any parsed session.
	ProtocolRecord.printLong(4, strings6[29], (long) DEFAULT_INT);
	ProtocolRecord.printShort(11, strings6[22], (short) DEFAULT_SHORT);
	ProtocolRecord.printShort(6, strings6[23], (short) DEFAULT_SHORT);
	ProtocolRecord.printByte(16, strings6[17], DEFAULT_BYTE);

	ProtocolRecord.printShort(18, strings6[4], (short) DEFAULT_SHORT);
	ProtocolRecord.printByte(19, strings6[5], (byte) count);

    }

    /**
     * Returns the record tag.
     */
    @Override
    public byte getTag() {
	// Fixed tag byte for session records.
	return -127;
    }
    
    static {
        // Fills strings6 from two packed tables. Each entry's characters are XORed with a key that
        // cycles through seven values by position, combined with a per-table value i, and each
        // entry after the first takes its length from the character just before it.
        String strtable = "";
        String stable[] = new String[30];
        int last = strtable.length();
        char base = '\b';
        int current = -1;
        int split = 0;
        int i = 45;
        boolean secondTable = false;
        // Loops over entries until the current table is used up, then switches once to the second
        // table and stops after finishing it.
        main: for (;;) {
            current++;
            char[] chars = strtable.substring(current, current + base).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int key;
                switch (n % 7) {
                    case 0 :
                        key = 83;
                        break;
                    case 1 :
                        key = 113;
                        break;
                    case 2 :
                        key = 45;
                        break;
                    case 3 :
                        key = 40;
                        break;
                    case 4 :
                        key = 78;
                        break;
                    case 5 :
                        key = 73;
                        break;
                    default :
                        key = 34;
                }
                // XOR with i ^ key removes the mask for position n mod 7.
                chars[n] = (char)(chars[n] ^ (i ^ key));
            }
            // Interned so that identical strings share one instance.
            stable[split++] = new String(chars).intern();
            // each entry is preceded by its length
            if ((current += base) < last) {
                base = strtable.charAt(current);
                continue main;
            }
            if (secondTable) {
                break;
            }
            // continue with the second table, masked with another key
            secondTable = true;
            strtable = "";
            last = strtable.length();
            base = '\u0015';
            current = -1;
            i = 12;
        }
        // className6 and debug are also set here, and the parsing constructors and parseHeader use
        // all three, so this block must finish before them.
        strings6 = stable;
        className6 = Session.class.getName();
        debug = KMSDebug.getInstance();
    }

    /**
     * Returns its argument unchanged, so each catch rethrows the original exception, whether a
     * RecordException or an I/O error.
     */
    private static Exception wrapException6(Exception arg0) {
        return arg0;
    }

    private static final String className6;

    /**
     * Message keys and trace labels used throughout the class, filled by the static block.
     */
    private static final String[] strings6;
}
