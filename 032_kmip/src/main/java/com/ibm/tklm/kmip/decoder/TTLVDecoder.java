/*
 * Decodes a KMIP TTLV byte stream into a tree of KMIPDataTypeObject values. decode wraps the input
 * in a DataInputStream and asks decodeKMIPDataTypeObjectsFromStream for a single top-level item.
 * That loop reads each 8-byte header (3-byte tag, 1-byte type, 4-byte length), charges it against
 * the remaining byte budget, and passes the value to parseKMIPDataTypeObject. That method reads
 * the value bytes and, for structures, recurses through a fresh decoder instance bounded by the
 * structure length. The static maxLevel and maxSize limits are shared by all instances and cap
 * nesting depth and per-field allocations. When the logger is at INFO or finer, the bytes read are
 * mirrored to a side stream and dumped in hex once decoding finishes.
 */
package com.ibm.tklm.kmip.decoder;

import com.ibm.tklm.kmip.datastructures.KMIPDataBigInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataLongInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TTLVDecoder implements Decoder {
    private static Logger logger = Logger.getLogger(TTLVDecoder.class.getName());
    
	/**
	 * Default for maxLevel: objects at levels 0 to 9 are accepted, and an object at level 10
	 * raises DecoderException.
	 */
	public final static int DEFAULT_MAX_LEVEL = 10;    
    public final static int DEFAULT_MAX_SIZE = 1024 * 1024;  // 1 megabyte
    
	/**
	 * Wire values for a Boolean's 8-byte payload; any other value is still decoded as true, with a
	 * warning.
	 */
	private static final long TRUE = 1;
	private static final long FALSE = 0;
	
	/**
	 * Expected length fields per type; Integer, Enumeration and Interval carry 4 value bytes
	 * followed by 4 padding bytes on the wire.
	 */
	private static final int LEN_INT = 4;
	private static final int LEN_LONG_INT = 8;
	private static final int LEN_LONG_ENUM = 4;
	private static final int LEN_BOOLEAN = 8;
	private static final int LEN_DATE_TIME = 8;
	private static final int LEN_INTERVAL = 4;
	/**
	 * Size of every item header (3 tag bytes, 1 type byte, 4 length bytes), charged against
	 * decodeLength together with the padded value length.
	 */
	private static final int LEN_MULTIPLE = 8;
	
    /**
     * Charset used to turn Text String bytes into a Java String.
     */
    private static final String CHARSET = "UTF-8";
    
    // When decoding to an objects graph, set logging for this class to this level to log output 
    // of extracted bytes in hex format
    private final static Level BYTES_LOGGING_LEVEL = Level.INFO;
    
    // Remaining length to decode
    private int decodeLength;
    
    // Default to 10 levels deep to prevent processing deeply nested requests
    private static int maxLevel = DEFAULT_MAX_LEVEL;
    
    // Maximum number of bytes allowed in a single decoded field
    private static int maxSize = DEFAULT_MAX_SIZE;
    
    /**
     * Reads exactly one top-level item (budget -1) and returns it, or null when nothing was
     * decoded. Synchronized because decodeLength is instance state rewritten by the decode loop.
     * Reading stops after that one item, so any bytes after it are left unread in the stream.
     */
    public synchronized KMIPDataTypeObject decode (InputStream is) throws DecoderException, IOException {
        KMIPDataTypeObject kmipObject = null;
        
        // Set up objects for out of line logging of bytes during decoding
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        // dos stays null when byte logging is off, so every later write to it is guarded by
        // logBytes().
        if (logBytes()) {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
        }
        
        ArrayList<KMIPDataTypeObject> kmipObjects = decodeKMIPDataTypeObjectsFromStream (new DataInputStream(is), -1, dos);
        
        // Should be only a single KMIPDataTypeObject after decoding the stream, but account for any unexpected cases
        kmipObject = getFirstObject(kmipObjects);

        if (baos != null) {
            // Emits the header, value, padding and skipped bytes collected during this decode as
            // one hex string, in stream order.
            logger.log(BYTES_LOGGING_LEVEL, MessageFormat.format(Messages.getString("TTLVDecoder.1"), 
                    System.getProperty("line.separator"),Utilities.byteArrayToHexString(baos.toByteArray())));
            baos.reset();
        }
        
        return kmipObject;
    }
    
    /**
     * Fills buffer from index 0 with exactly numberOfBytesToRead bytes, calling read repeatedly
     * because one read may return fewer bytes than asked. For example, asking for 10 and getting 6
     * leaves offset 6 and remaining 4 for the next pass. End of stream before the buffer is full
     * raises EOFException.
     */
    protected void readBytes(byte[] buffer, int numberOfBytesToRead, DataInputStream dis) throws IOException, DecoderException {
        // buffer – the buffer into which the data is read.
        int offset = 0;
        int remaining = numberOfBytesToRead;
        int bytesRead = 0;
        boolean allDataRead = false;

        do {
            try {
                bytesRead = dis.read(buffer, offset, remaining);   
            } catch (IndexOutOfBoundsException e) {
                // Log details since very little other context in exception and pass it on
                logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.52"),
                        buffer.length, offset, remaining), e);
                throw e;
            }

            if (bytesRead == -1) { // DataStream reached EOF
                throw new EOFException(Messages.getString("TTLVDecoder.48"));
            }

            if (remaining == bytesRead) {
                allDataRead = true;
            } else {
                // Update offset & remaining
                offset += bytesRead;
                remaining -= bytesRead;
            }
        } while ((!allDataRead) && (bytesRead != -1));

        if (!allDataRead) {
            throw new DecoderException(MessageFormat.format(
                    Messages.getString("TTLVDecoder.49"), remaining));
        }
    }
    
    /**
     * Logs an error and returns null for a null or empty list; with more than one entry it logs an
     * error and keeps only index 0.
     */
    private KMIPDataTypeObject getFirstObject(ArrayList<KMIPDataTypeObject> kmipObjects) {
    	KMIPDataTypeObject kmipObject = null;
        if ((kmipObjects == null) || ( kmipObjects.size() == 0 )) {
            logger.error(Messages.getString("TTLVDecoder.2"));
            return null;
        }
        
        if (kmipObjects.size() > 1) {
            logger.error(Messages.getString("TTLVDecoder.3"));
        }
        
        // Take the first KMIPDataTypeObject from the list to ignore any subsequent objects
        kmipObject = kmipObjects.get(0);

        return kmipObject;
    }
    
    /**
     * Discards dataLength bytes that cannot form a complete item. It first checks that 1 <=
     * dataLength <= maxSize, so the scratch allocation stays bounded. Unlike readBytes it issues a
     * single read, so a short read throws DecoderException instead of retrying. The discarded
     * bytes are logged in hex at error level and mirrored to the byte log.
     */
    private void skipData(DataInputStream dis, int dataLength, DataOutputStream dos) throws IOException, DecoderException {
        if (dataLength < 1) {
            throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"), "Decode length", dataLength));
        }
        
        if (dataLength > maxSize) {
            throw new DecoderException (MessageFormat.format(Messages.getString("TTLVDecoder.40"),
                    dataLength, maxSize));        
        }
        
        byte[] unusedData = new byte[dataLength];
        int bytesRead = dis.read(unusedData);
        if (bytesRead != dataLength) {
            throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.4"),
                    dataLength, bytesRead));
        }
        logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.5"), 
                Utilities.byteArrayToHexString(unusedData)));
        
        if (logBytes()) {
            dos.write(unusedData);
        }  
    }

    /**
     * True when the logger's effective level is INFO or finer (DEBUG, TRACE, ALL), since
     * BYTES_LOGGING_LEVEL is INFO.
     */
    private boolean logBytes() {
        return BYTES_LOGGING_LEVEL.isGreaterOrEqual(logger.getEffectiveLevel());
    }

    /**
     * Top-level entry that starts nesting at level 0.
     */
    private ArrayList<KMIPDataTypeObject> 
            decodeKMIPDataTypeObjectsFromStream (DataInputStream dis, int decodeLength, DataOutputStream dos)
            throws DecoderException, IOException {
    	return decodeKMIPDataTypeObjectsFromStream(dis, decodeLength, 0, dos);
    }
    // Decode the InputStream to an ArrayList of decoded KMIPDataTypeObjects
    private ArrayList<KMIPDataTypeObject> 
            decodeKMIPDataTypeObjectsFromStream (DataInputStream dis, int decodeLength, int currentLevel, DataOutputStream dos) 
            throws DecoderException, IOException {
        // A negative decodeLength reads one item and stops; a non-negative one reads items until
        // exactly that many bytes are used, as inside a structure. Each iteration subtracts the
        // header plus the padded value length. For example, a 32-byte structure holding an Integer
        // (8 + 8) and a 5-byte Text String (8 + 8) goes 32, 16, 0.
        int tag;
        byte type;
        int length;
    	
        // Save length
        this.decodeLength = decodeLength;

        logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.6"),
                dis.available()));
        
    	ArrayList<KMIPDataTypeObject> kmipObjects = new ArrayList<KMIPDataTypeObject>();
    	
    	while (this.decodeLength != 0) {
    		// Fewer than 8 bytes left cannot hold a header, so any leftover bytes are skipped and
    		// decoding of this level ends.
    		if ((this.decodeLength >= 0) && (this.decodeLength < 8)) {
    		    if (this.decodeLength > 0) {
                    logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.7"), 
                            this.decodeLength));
                    skipData(dis, this.decodeLength, dos);
    		    } else {
    			    logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.8"),
                        this.decodeLength));
                }
                break;
    		}
    		
    		// The tag is 3 bytes: the high byte shifted left 16 plus an unsigned 16-bit word, e.g.
    		// bytes 0x42 0x00 0x01 give 0x420001.
    		tag = (dis.readByte() << 16) + dis.readUnsignedShort();
    		type = dis.readByte();
    		length = dis.readInt();
    		
    		// Re-emits the 8 header bytes just read so that the hex dump keeps stream order.
    		if (logBytes()) {
                dos.writeByte(tag >> 16);
                dos.writeShort(tag);
                dos.writeByte(type);
                dos.writeInt(length);
            }
    		
    		logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.10"), 
    		        Utilities.intToHex(tag),Utilities.byteToHex(type),  length));
    		
    		// Stops at an item that would overrun the remaining budget. For example, with 16 bytes
    		// left, a Text String header with length 20 needs 8 + 24 = 32, so the 8 bytes after
    		// the header are skipped and the item is not parsed. This is not checked at the top
    		// level, where decodeLength is negative.
    		if ((this.decodeLength >= 0) && ((this.decodeLength < length)
    		        || (this.decodeLength < LEN_MULTIPLE + getPaddedLength(type, length)))) {
                logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.11"), 
                        this.decodeLength));
                logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.12"), 
                        Utilities.getTagAsStringAndHex(tag), Utilities.byteToHex(type),  length));

                // The header's 8 bytes are already consumed, so only the rest of the budget is
                // skipped; with exactly 8 left, nothing is skipped.
                if (this.decodeLength - LEN_MULTIPLE > 0) {
                    skipData(dis, this.decodeLength - LEN_MULTIPLE, dos);
                }
    			break;
    		} else {
    			// The top level tracks no byte budget; zeroing it makes this the loop's last
    			// iteration.
    			if (this.decodeLength < 0) {
    				// Set length to zero for single objects, so that the loop exits
    				this.decodeLength = 0;
    			} else {
    				// This amount must equal what parseKMIPDataTypeObject consumes for the type,
    				// or decodeLength drifts away from the real stream position.
    				this.decodeLength -= LEN_MULTIPLE + getPaddedLength(type, length);
    			}
    		}
    		
    		// Reads the value bytes and any padding that follow the header; the result is added
    		// even when the value is empty.
    		kmipObjects.add(parseKMIPDataTypeObject(tag, type, length, dis, currentLevel, dos));
    	}
    	logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.13"),
                dis.available()));
    	return kmipObjects;
    }
    
    // Calculate the padded length.
    // PadS(n) = 8(n/8 - floor(n/8)) if n/8 =/ floor(n/8)
    //           or 0 otherwise
    private static int getPaddedLength(int type, int length) {
    	int padding;
    	// Returns the number of bytes that follow a header. Integer, Enumeration and Interval give
    	// 8 (4 data plus 4 padding). Text and Byte Strings give the length rounded up to a
    	// multiple of 8, so 5 gives 8 - 5 + 5 = 8 and 16 stays 16. Every other type, including
    	// structures and Big Integers, gives the raw length.
    	switch (type) {
    		case 2: // Integer
    		case 5: // Enumeration
    		case 10: // Interval
    			// Integer, Enumeration and Interval are padded to 8 bytes 
    			padding = 8;
    			break;
    		case 7: // Text String
    		case 8: // Byte String
    			// Extra padding if required
    			padding = length % 8;
    			if (padding != 0) {
    				padding =  8 - padding + length;
    			} else {
    				// No additional padding required
    				padding = length;
    			}
    			break;    			
    		default:
    			padding = length;
    	}
    	return padding;
    }
    
    // Parse the data to KMIPDataTypeObject 
    // currentLevel represents our current level of nesting in the data, beginning with 0 for top level data
    private KMIPDataTypeObject parseKMIPDataTypeObject(int tag, byte type, int length, DataInputStream dis, 
                int currentLevel, DataOutputStream dos)
            throws DecoderException, IOException {
        // Reads the value for a header that is already consumed and builds the matching object.
        // Each branch checks the declared length before reading, mirrors the bytes to dos when
        // byte logging is on, and throws DecoderException for a bad length.
        KMIPDataTypeObject kmipObject = null;
        byte[] data = null;
        
        logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.14"),
                currentLevel, maxLevel));
        // Top-level items are level 0 and each structure's children are one level deeper, so the
        // default of 10 admits levels 0 to 9. The test is equality, so a negative maxLevel never
        // matches and imposes no depth limit.
        if (currentLevel == maxLevel) {
            throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.15"),maxLevel));
        }
        
        switch(type) {
    		case 4: // Big Integer
    		    // Big Integer accepts any non-negative length up to maxSize, and length 0 yields
    		    // an object with null bytes. No padding is read here, which matches the raw length
    		    // getPaddedLength returns for this type.
    		    if (length < 0) {
    		    	throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"),
                            "Big integer", length));
    		    }
    		    
    		    if (length > 0) {
    	            // The length is checked against maxSize before the array is allocated, so a
    	            // large length field cannot force a large allocation.
    	            if (length > maxSize) {
    	                throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.45"),
    	                        "Big integer", length, maxSize));        
                    }
                    data = new byte[length];
                    readBytes(data, length, dis);
                    if (logBytes()) {
                        dos.write(data);
                    }  
                    kmipObject = new KMIPDataBigInteger(tag, data);
    		    } else {
    		        kmipObject = new KMIPDataBigInteger(tag, (byte[]) null);
    		    }
    		    
                logger.debug(getParsedString(kmipObject));
    			break;
    			
    		case 6: // Boolean
    			if (length != LEN_BOOLEAN) {
    				throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"),
                            "Boolean", length));
    			}
    			
                // A value other than 0 or 1 is accepted as true and only logs a warning.
                long longValue = dis.readLong();
    		    
    		    if (FALSE == longValue) {
    			    kmipObject = new KMIPDataBoolean(tag, Boolean.FALSE);
    		    } else if (TRUE == longValue) {
    		        kmipObject = new KMIPDataBoolean(tag, Boolean.TRUE);
    		    } else {
    		        kmipObject = new KMIPDataBoolean(tag, Boolean.TRUE);
                    logger.warn(MessageFormat.format(Messages.getString("TTLVDecoder.22"),
                            longValue));
    		    }
                if (logBytes()) {
                    dos.writeLong(longValue);
                }  
                
    		    logger.debug(getParsedString(kmipObject));
    			break;
    		case 9: // Date-Time
    			if (length != LEN_DATE_TIME) {
    				throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"),
                            "Date-time", length));
    			}
    			// The raw 8-byte signed value is passed unchanged to KMIPDataDateTime.
    			long epochTime = dis.readLong();
                if (logBytes()) {
                    dos.writeLong(epochTime);
                }  
    		    kmipObject = new KMIPDataDateTime(tag, epochTime);
                logger.debug(getParsedString(kmipObject));
    			break;
    		case 5: // Enumeration
    			if (length != LEN_LONG_ENUM) {
    				throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"),
                            "Long ENUM", length));
    			}
    			
                // Reads 4 value bytes, then 4 padding bytes that must be consumed to stay aligned;
                // non-zero padding is logged but does not fail the decode.
                int nextInt = dis.readInt();
                int paddedBytes = dis.readInt();
                if (logBytes()) {
                    dos.writeInt((int)nextInt);
                    dos.writeInt((int)paddedBytes);
                }  
                
    			if (paddedBytes != 0) {
    				logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.34"),
                            Utilities.intToHex(paddedBytes)));
    			}
    			
    		    kmipObject = new KMIPDataEnumeration(tag, (int) nextInt);
    			
                logger.debug(getParsedString(kmipObject));
    			break;
    		case 2: // Integer
    			if (length != LEN_INT) {
    				throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"),
                            "Integer", length));
    			}
    			
                // Same 4 + 4 layout as Enumeration, with the same handling of non-zero padding.
                int nextInt1 = dis.readInt();
                int paddedBytes1 = dis.readInt();
                if (logBytes()) {
                    dos.writeInt((int)nextInt1);
                    dos.writeInt((int)paddedBytes1);
                }  
                
    			if (paddedBytes1 != 0) {
    				logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.0"),
                            Utilities.intToHex(paddedBytes1)));
    			}
    			
    		    kmipObject = new KMIPDataInteger(tag, (int) nextInt1);
    			
                logger.debug(getParsedString(kmipObject));
    		
    			break;
    		case 10: // Interval
    			if (length != LEN_INTERVAL) {
    				throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"),
                            "Interval", length));
    			}
    			
                // Same 4 + 4 layout as Integer and Enumeration.
                int interval = dis.readInt();
                int paddedBytes3 = dis.readInt();
                if (logBytes()) {
                    dos.writeInt((int)interval);
                    dos.writeInt((int)paddedBytes3);
                }
                
    			if (paddedBytes3 != 0) {
    				logger.error(MessageFormat.format(Messages.getString("TTLVDecoder.37"),
                            Utilities.intToHex(paddedBytes3)));
    			}
    			
    		    kmipObject = new KMIPDataInterval(tag, (int) interval);
    			
                logger.debug(getParsedString(kmipObject));
    			break;
    		case 3: // Long Integer
    			if (length != LEN_LONG_INT) {
    				throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"),
                            "Long integer", length));
    			}
    			
                long longInteger = dis.readLong();
                if (logBytes()) {
                    dos.writeLong(longInteger);
                }  
                
                kmipObject = new KMIPDataLongInteger(tag, longInteger);
                
                logger.debug(getParsedString(kmipObject));
    			break;
    		case 8: // Byte String
    			if (length < 0) {
    				throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"),
                            "Octet string", length));
    			}
    			if (length > 0) {
                    if (length > maxSize) {
                        throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.45"),
                                "Octet string", length, maxSize));        
                    }
                    data = new byte[length];
                    readBytes(data, length, dis);
                    if (logBytes()) {
                        dos.write(data);
                    }  
    			    
                    // Consume the padding up to the next 8 byte boundary and check that it is zero
                    int padding = length % 8;
                    // For example, length 13 gives 13 % 8 = 5, so 8 - 5 = 3 padding bytes are
                    // read; length 16 reads none.
                    if (padding != 0) {
                        // Padding required
                        padding = 8 - length % 8;
                        if (padding < 1) {
                            throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"),
                                    "Padding length", padding));
                        }
                        if (padding > maxSize) {
                            throw new DecoderException (MessageFormat.format(Messages.getString("TTLVDecoder.47"),
                                    padding, maxSize));        
                        }
                        byte[] paddingData = new byte[padding];
                        readBytes(paddingData, padding, dis);
                        if (logBytes()) {
                            dos.write(paddingData);
                        }  
                        // Check each byte is zero
                        for (int i = 0; i < padding; i++) {
                            // The error is logged once for each non-zero padding byte, each time
                            // with the whole padding in hex; the decode continues.
                            if (paddingData[i] != 0) {
                                logger.error(MessageFormat.format(
                                        Messages.getString("TTLVDecoder.36"),
                                        Utilities.byteArrayToHexString(paddingData)));
                                
                            }
                        }
                    }
                    kmipObject = new KMIPDataOctetString(tag, data);
    			} else {
    			    // A zero length gives an octet string with null data, not an empty array.
    			    kmipObject = new KMIPDataOctetString(tag, (byte[]) null);
    			}
            
                logger.debug(getParsedString(kmipObject));
    			break;
    		case 7: // Text String
    			if (length < 0) {
    				throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"),
                            "Text string", length));
    			}
    			
    			if (length > 0) {
    	            if (length > maxSize) {
    	                throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.45"),
    	                        "Text string", length, maxSize));        
                    }
                    data = new byte[length];
                    readBytes(data, length, dis);
                    if (logBytes()) {
                        dos.write(data);
                    }  
    			    
                    // Consume the padding up to the next 8 byte boundary and check that it is zero
                    int padding = length % 8;
                    // Same padding rule as Byte String, e.g. a 6-byte string is followed by 2
                    // padding bytes.
                    if (padding != 0) {
                        // Padding required
                        padding = 8 - length % 8;
                        if (padding < 1) {
                            throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.16"),
                                    "Padding length", padding));
                        }
                        if (padding > maxSize) {
                            throw new DecoderException (MessageFormat.format(Messages.getString("TTLVDecoder.47"),
                                    padding, maxSize));        
                        }
                        byte[] paddingData = new byte[padding];
                        readBytes(paddingData, padding, dis);
                        if (logBytes()) {
                            dos.write(paddingData);
                        }  
                        // Check each byte is zero
                        for (int i = 0; i < padding; i++) {
                            if (paddingData[i] != 0) {
                                logger.error(MessageFormat.format(
                                        Messages.getString("TTLVDecoder.35"),
                                        Utilities.byteArrayToHexString(paddingData)));
                                
                            }
                        }
                    }
                    // The bytes are decoded as UTF-8 only after the padding has been consumed;
                    // String's constructor replaces malformed sequences rather than throwing.
                    kmipObject = new KMIPDataTextString(tag, new String(data, CHARSET));
    			} else {
    			    // A zero length gives a text string holding null, not an empty string.
    			    kmipObject = new KMIPDataTextString(tag, (String) null);
    			}
    					
                logger.debug(getParsedString(kmipObject));
                
    			break;
    		case 1: // Structure
    			if (length < 0) {
    				throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.29"), length));
    			}

    			// Handle structures
    			// Make sure we have the right leader length for structures
    			if (length > 0) {
    				// A non-zero structure length must be a multiple of 8, or it is rejected
    				// before any child is read.
    				if (length % 8 != 0) {
    					throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.38"),
                                length));
    				}

    				// Decode the (possibly nested) objects in the structure
    				
    				// Instantiate a decoder that can process multiple objects
    			    TTLVDecoder decoder = new TTLVDecoder();
    			    // A separate instance has its own decodeLength, so the children's budget
    			    // cannot overwrite this level's, which was already charged for the whole
    			    // structure. The pre-increment hands the child depth to the depth check.
    			    ArrayList<KMIPDataTypeObject> subObjects = decoder.decodeKMIPDataTypeObjectsFromStream(dis, length,
                            ++currentLevel, dos);

                    data = null;
    			    kmipObject = new KMIPDataStruct(tag, subObjects);
    			} else {
				    // An empty structure is built with a single null child.
				    kmipObject = new KMIPDataStruct(tag, (KMIPDataTypeObject) null);
    			}

    			logger.debug(getParsedString(kmipObject));
    			break;
    		default:
                // Only type bytes 1 to 10 have a case above; any other type byte ends the decode
                // with an exception.
                throw new DecoderException(MessageFormat.format(Messages.getString("TTLVDecoder.30"), type));
        }

        return kmipObject;
    }

	//return the parsed string.
	private static String getParsedString(KMIPDataTypeObject kmipObject) {
		// Wraps the object's toString in a localized message for the debug traces after each
		// branch.
		return MessageFormat.format(Messages.getString("TTLVDecoder.31"),
				kmipObject.toString());

	}
	
	/**
	 * void setMaxLevel()
	 * 
	 * Set the maximum depth of decoding for messages to be processed
	 * 
	 * Effect is to prevent excessively deep recursive decoding for requests
	 * containing nested objects
	 * 
	 * @param maxLevelValue - maximum depth of encoded object levels to process 
	 */
	public static void setMaxLevel (int maxLevelValue) {
        logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.50"), maxLevelValue));
	    // The field is static, so the limit applies to every instance. No range check is made: 0
	    // rejects even a top-level item, and a negative value disables the depth limit.
	    maxLevel = maxLevelValue;
	}

	   /**
     * void setMaxSize()
     * 
     * Set the maximum amount of data permited in a single field of a message
     * 
     * Effect is to prevent excessively large allocations for large length
     * fields
     * 
     * @param maxSizeValue - maximum bytes of data permited in a single decoded field
     */
	public static void setMaxSize(int maxSizeValue) {
	    logger.debug(MessageFormat.format(Messages.getString("TTLVDecoder.51"), maxSizeValue));
	    // Static like maxLevel and also unchecked. It caps Big Integer, Octet String and Text
	    // String lengths, padding sizes and skipped byte counts, but structure lengths are not
	    // compared against it.
	    maxSize = maxSizeValue;
 	}
}
