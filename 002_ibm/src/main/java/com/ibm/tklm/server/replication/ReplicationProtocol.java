/*
 * Encodes and decodes the byte messages of the replication protocol: backup messages (minor type
 * 0x01) and restore reply messages (minor type 0x02). Every message starts with the same five
 * bytes: version 0x01, indicator bytes 0x00 and 0x20, major type 0x10, then the minor type. Each
 * decode method parses on its own from offset zero and re-checks the header, so they can be called
 * in any order on the same array. Variable-length fields go through checkLength before any array
 * is allocated. The decoders signal failure by returning null, false or a default CloneResponse,
 * while the two header validators index the array directly and can throw.
 */
package com.ibm.tklm.server.replication;

import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * This class provides protocol encoding and decoding for the Replication Master and Clone
 */
public class ReplicationProtocol {
	
	/**
	 * Shared logger used for the entry, exit, trace and warning calls in every method.
	 */
	private static KMSDebug debug = KMSDebug.getDebug();
	private static ReplicationConfig config = null; 
	/**
	 * Passed as the class name argument to each debug call in this class.
	 */
	private static String REPPROTCLASS = "com.ibm.tklm.server.replication.ReplicationProtocol";
	
	/**
	 * Ensures that a length read from a message fits in the data that remains in the message.
	 */
	private static void checkLength(long length, int unitSize, ByteArrayInputStream bis) throws EOFException {
		// Dividing the available byte count by the unit size gives the number of whole units left.
		// For chars (unitSize 2) with 7 bytes left, at most 3 are allowed and a length of 4
		// throws. Negative lengths are rejected as well, which keeps the later array allocation
		// and (int) casts from failing. Callers catch the EOFException as an IOException and
		// return their failure value.
		if ( length < 0 || length > bis.available() / unitSize ){
			throw new EOFException("Length field exceeds the remaining message data: " + length);
		}
	}
	
	/** 
	 * Builds a backup message. The format it will return is
	 * 
	 * 	header, clone restore flag, incremental flag, backup data length,
	 * 	backup identifier, password (length 0 if none), backup data
	 * 
	 * @param backupData  Byte array representing the backup file to be transferred
	 * @param backupidentifier The identifier of the backup
	 * @param password The password to unlock the data
	 * @param cloneRestoreImmediately Whether or not the clone should restore the data immediately
	 * @param isIncremental Whether or not the backup is incremental
	 * 
	 * @return The encoded message
	 */
	public byte[] encodeBackupMessage(byte[] backupData, String backupidentifier, String password, boolean cloneRestoreImmediately, boolean isIncremental ){
		
		// Layout: five header bytes, restore flag, incremental flag, 8-byte data length, 4-byte
		// identifier char count, identifier chars, 4-byte password char count, password chars,
		// then the raw data. For identifier "b1", no password and 3 data bytes the result is
		// 5+1+1+8+4+4+4+3 = 30 bytes. backupData and backupidentifier are dereferenced
		// unconditionally, so they must not be null.
		debug.entry("replication", REPPROTCLASS, "encodeBackupMessage()");
		
		// Backup Header details	
		// Version
		Byte version = 0x01;
		// Message Indicator
		Byte messageIndicator1 = 0x00;
		// Minor type 0x01 marks a backup message; validateHeaderFromReplicationMaster and every
		// backup decoder below require exactly these five header values.
		Byte messageIndicator2 = 0x20;
		// Replication Major type
		Byte replicationMajorType = 0x10;
		// Replication Minor type
		Byte replicationMinorType = 0x01;
		
		// Replication Clone Restore
		Byte cloneRestoreImmediatelyTrue = 0x00;
		// Both flags use 0x00 for true and 0x01 for false, the opposite of the usual convention;
		// the decoders map 0x00 back to true.
		Byte cloneRestoreImmediatelyFalse = 0x01;
		
		// Clone Incremental Replication
		Byte incrementalBackupTrue = 0x00;
		Byte incrementalBackupFalse = 0x01;
		
		// Set up a byteArrayOutputStream and a DataOutputStream to process the data 
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos =  new DataOutputStream(bos);
		
		try {
			dos.writeByte(version);
			dos.writeByte(messageIndicator1);
			dos.writeByte(messageIndicator2);
			dos.writeByte(replicationMajorType);
			dos.writeByte(replicationMinorType);
			
			if ( cloneRestoreImmediately ){
				dos.writeByte(cloneRestoreImmediatelyTrue);
			} else {
				dos.writeByte(cloneRestoreImmediatelyFalse);
			}
			
			if ( isIncremental ){
				dos.writeByte(incrementalBackupTrue);
			} else {
				dos.writeByte(incrementalBackupFalse);
			}
				
			// The data length is written as a long; the decoder bounds it with checkLength before
			// casting it back to int.
			dos.writeLong(backupData.length);
			// Identifier and password counts are in chars, not bytes. writeChars emits each char
			// as two big-endian bytes, so the decoders read them back with readChar and check each
			// count against the remaining bytes divided by 2.
			dos.writeInt(backupidentifier.length());
			dos.writeChars(backupidentifier);
			
			// A null password is encoded as count 0. The decoders treat any count of 0 or less as
			// no password, so an empty password string also decodes to null.
			if ( password == null ){
				dos.writeInt(0x00);
			} else {
				dos.writeInt(password.length());
				dos.writeChars(password);
			}
			dos.write(backupData);
		} catch (IOException e){
			// DataOutputStream over a ByteArrayOutputStream does not fail on write, so this is
			// only a logging path; any bytes written before it would still be returned.
			debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "Error parsing Backup Header.", e);
		}
		
		
		// Create a new byte array from the information and return it.
		byte[] data = bos.toByteArray();
		
		debug.exit("replication", REPPROTCLASS, "encodeBackupMessage()");
		return data;
	}
	
/**
	 * Validate the backup message header incoming from the replication master
	 */
	public boolean validateHeaderFromReplicationMaster(byte[] incomingData ){
		// Indexes bytes 0 to 4 directly instead of using a stream. An array shorter than five
		// bytes therefore raises ArrayIndexOutOfBoundsException to the caller rather than
		// returning false, and a null array raises NullPointerException. Only the header is
		// checked, none of the payload.
		debug.entry("replication", REPPROTCLASS, "validateHeaderFromReplicationMaster()");

		// Expected Values from Replication Master
		// Version
		Byte expectedversion = 0x01;
		// Message Indicator
		Byte expectedmessageIndicator1 = 0x00;
		Byte expectedmessageIndicator2 = 0x20;
		// Replication Major type
		Byte expectedreplicationMajorType = 0x10;
		// Replication Minor type
		Byte expectedreplicationMinorType = 0x01;
				
		// Values that need to be parsed out of the header
		Byte version = 0x00;
		Byte messageIndicator1 = 0x00;
		Byte messageIndicator2 = 0x00;
		Byte replicationMajorType = 0x00;
		Byte replicationMinorType = 0x00;
		
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "Parsing header from replication master"); 
		
		// Read the header from the input stream
		version = incomingData[0] ;
		// Each header byte is logged as two hex digits before the comparison, so a rejected header
		// can be diagnosed from the trace.
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "version: " + String.format("%02X",version)); 
		
		messageIndicator1 = incomingData[1];
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "messageIndicator1: " + String.format("%02X",messageIndicator1)); 
		
		messageIndicator2 = incomingData[2];
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "messageIndicator2: " + String.format("%02X",messageIndicator2)); 
		
		replicationMajorType = incomingData[3];
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "replicationMajorType: " + String.format("%02X",replicationMajorType)); 

		replicationMinorType = incomingData[4];
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "replicationMinorType: " + String.format("%02X",replicationMinorType));
					
		// Byte.compareTo returns the difference of the two values, so == 0 is an equality test.
		// All five bytes must match for the header to be accepted.
		if ( ( version.compareTo(expectedversion) == 0  ) &&
			 ( messageIndicator1.compareTo(expectedmessageIndicator1) == 0 ) &&
			 ( messageIndicator2.compareTo(expectedmessageIndicator2) == 0 ) &&
			 ( replicationMajorType.compareTo(expectedreplicationMajorType) == 0 ) &&
			 ( replicationMinorType.compareTo(expectedreplicationMinorType) == 0 ) 
		  ){
			debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "Header is valid");
			debug.exit("replication", REPPROTCLASS, "validateHeaderFromReplicationMaster()");
			return true;
		} else {
			debug.exit("replication", REPPROTCLASS, "validateHeaderFromReplicationMaster()");
			return false;
		}
	}


	public boolean validateHeaderFromReplicationClone(byte[] incomingData ){
		// Makes the same checks as validateHeaderFromReplicationMaster, but with minor type 0x02,
		// the value written by both restore reply encoders. The same five-byte minimum length
		// applies.
		debug.entry("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()");
		
		// Expected Values from Replication Clone
		// Version
		Byte expectedversion = 0x01;
		// Message Indicator
		Byte expectedmessageIndicator1 = 0x00;
		Byte expectedmessageIndicator2 = 0x20;
		// Replication Major type
		Byte expectedreplicationMajorType = 0x10;
		// Replication Minor type
		Byte expectedreplicationMinorType = 0x02;
		
		// Values that need to be parsed out of the header
		Byte version = 0x00;
		Byte messageIndicator1 = 0x00;
		Byte messageIndicator2 = 0x00;
		Byte replicationMajorType = 0x00;
		Byte replicationMinorType = 0x00;
		
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "Parsing header from replication clone"); 
		
		version = incomingData[0] ;
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "version: " + String.format("%02X",version)); 
		
		messageIndicator1 = incomingData[1];
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "messageIndicator1: " + String.format("%02X",messageIndicator1)); 
		
		messageIndicator2 = incomingData[2];
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "messageIndicator2: " + String.format("%02X",messageIndicator2)); 
		
		replicationMajorType = incomingData[3];
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "replicationMajorType: " + String.format("%02X",replicationMajorType)); 

		replicationMinorType = incomingData[4];
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "replicationMinorType: " + String.format("%02X",replicationMinorType)); 
			
		if ( ( version.compareTo(expectedversion) == 0  ) &&
			 ( messageIndicator1.compareTo(expectedmessageIndicator1) == 0 ) &&
			 ( messageIndicator2.compareTo(expectedmessageIndicator2) == 0 ) &&
			 ( replicationMajorType.compareTo(expectedreplicationMajorType) == 0 ) &&
			 ( replicationMinorType.compareTo(expectedreplicationMinorType) == 0 ) 
		  ){
			debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "Header is valid");
			debug.exit("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()");
			return true;
		} else {
			debug.exit("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()");
			return false;
		}
	}
	
	public byte[] decodeBackupDataFromMessage(byte[] incomingData){
		
		// Walks the backup layout from the start (header, two flags, data length, identifier,
		// password) because the data sits last. Returns null when the header does not match or
		// when any read or checkLength fails.
		debug.entry("replication", REPPROTCLASS, "decodeBackupDataFromMessage()");
		
		// Initial values are for the Backup Header
		Byte expectedversion = 0x01;
		Byte expectedmessageIndicator1 = 0x00;
		Byte expectedmessageIndicator2 = 0x20;
		Byte expectedreplicationMajorType = 0x10;
		Byte expectedreplicationMinorType = 0x01;
		
		Byte version = 0x00;
		Byte messageIndicator1 = 0x00;
		Byte messageIndicator2 = 0x00;
		Byte replicationMajorType = 0x00;
		Byte replicationMinorType = 0x00;
		
		
		ByteArrayInputStream bis = new ByteArrayInputStream(incomingData);
		// DataInputStream reads big-endian values, matching the DataOutputStream used by the
		// encoders.
		DataInputStream dis = new DataInputStream (bis);
		
		try {
			version = dis.readByte();
			messageIndicator1 = dis.readByte();
			messageIndicator2 = dis.readByte();
			replicationMajorType = dis.readByte();
			replicationMinorType = dis.readByte();
			
			if ( ( version.compareTo(expectedversion) == 0  ) &&
				 ( messageIndicator1.compareTo(expectedmessageIndicator1) == 0 ) &&
				 ( messageIndicator2.compareTo(expectedmessageIndicator2) == 0 ) &&
				 ( replicationMajorType.compareTo(expectedreplicationMajorType) == 0 ) &&
				 ( replicationMinorType.compareTo(expectedreplicationMinorType) == 0 ) 
			   ){
				
				// The flags and identifier are read only to advance the stream to the data; their
				// values are not returned by this method.
				Byte cloneRestoreImmediately = dis.readByte();
				Byte incrementalBackup= dis.readByte();
				long backupDataLength = dis.readLong();	
				int backupidentifierLength = dis.readInt();
				// Checked before allocating, so a corrupt count cannot request a huge or negative
				// array; the identifier takes 2 bytes per char.
				checkLength(backupidentifierLength, 2, bis);
				char[] backupidentifierarray = new char[backupidentifierLength];
				
				for(int i=0; i < backupidentifierLength; i++ ){
					backupidentifierarray[i]=dis.readChar();
				}	
				String backupidentifierstring = new String(backupidentifierarray);
				
				int passwordlength = dis.readInt();
				// A count of 0 or less means no password chars follow, so nothing is skipped.
				if ( passwordlength > 0 ){
					checkLength(passwordlength, 2, bis);
				
					char[] passwordarray = new char[passwordlength];
					
					for(int i=0; i < passwordlength; i++ ){
						passwordarray[i]=dis.readChar();
					}
					String passwordstring = new String(passwordarray);	
				}
					
				// Bounding the length by the bytes still available also keeps it within int range,
				// so the casts below lose nothing. Because the stream is array-backed and that
				// many bytes are known to remain, the single read call fills the whole array.
				checkLength(backupDataLength, 1, bis);
				byte[] backupData = new byte[(int) backupDataLength];
				dis.read(backupData, 0, (int) backupDataLength);
				debug.exit("replication", REPPROTCLASS, "decodeBackupDataFromMessage()");
				return backupData;
			} 
		} catch ( IOException e) {
			debug.trace("replication", REPPROTCLASS, "decodeBackupDataFromMessage()", "Error parsing Backup Header", e);
		}
		
		debug.exit("replication", REPPROTCLASS, "decodeBackupDataFromMessage()");
		return null;
	}
	
public String decodeBackupIdentifierFromMessage(byte[] incomingData){
		
		// Stops after the identifier, so a message truncated later, in the password or data, still
		// yields the identifier. Null means a header mismatch or a failed read.
		debug.entry("replication", REPPROTCLASS, "decodeBackupIdentifierFromMessage()");
		// Initial values are for the Backup Header
		Byte expectedversion = 0x01;
		Byte expectedmessageIndicator1 = 0x00;
		Byte expectedmessageIndicator2 = 0x20;
		Byte expectedreplicationMajorType = 0x10;
		Byte expectedreplicationMinorType = 0x01;
		
		Byte version = 0x00;
		Byte messageIndicator1 = 0x00;
		Byte messageIndicator2 = 0x00;
		Byte replicationMajorType = 0x00;
		Byte replicationMinorType = 0x00;
		
		
		ByteArrayInputStream bis = new ByteArrayInputStream(incomingData);
		DataInputStream dis = new DataInputStream (bis);
		
		try {
			version = dis.readByte();
			messageIndicator1 = dis.readByte();
			messageIndicator2 = dis.readByte();
			replicationMajorType = dis.readByte();
			replicationMinorType = dis.readByte();
			
			if ( ( version.compareTo(expectedversion) == 0  ) &&
				 ( messageIndicator1.compareTo(expectedmessageIndicator1) == 0 ) &&
				 ( messageIndicator2.compareTo(expectedmessageIndicator2) == 0 ) &&
				 ( replicationMajorType.compareTo(expectedreplicationMajorType) == 0 ) &&
				 ( replicationMinorType.compareTo(expectedreplicationMinorType) == 0 ) 
			   ){
				
				Byte cloneRestoreImmediately = dis.readByte();
				Byte incrementalBackup= dis.readByte();
				long backupDataLength = dis.readLong();	
				int backupidentifierlength = dis.readInt();
				checkLength(backupidentifierlength, 2, bis);
				char[] backupidentifierarray = new char[backupidentifierlength];
				
				for(int i=0; i < backupidentifierlength; i++ ){
					backupidentifierarray[i]=dis.readChar();
				}	
				return new String(backupidentifierarray);
			}	
		} catch ( IOException e) {
			debug.trace("replication", REPPROTCLASS, "decodeBackupIdentifierFromMessage()", "Error parsing Backup Header", e);
		}
		
		debug.exit("replication", REPPROTCLASS, "decodeBackupIdentifierFromMessage()");
		return null;
	}


public String decodeBackupPasswordFromMessage(byte[] incomingData){
	// Parses through the identifier to reach the password count. Null is returned for a mismatched
	// header, a failed read, or a count of 0 or less, so a caller cannot tell an absent password
	// from a bad message.
	debug.entry("replication", REPPROTCLASS, "decodeBackupPasswordFromMessage()");
	
	
	// initial values are for the Backup Header
	Byte expectedversion = 0x01;
	Byte expectedmessageIndicator1 = 0x00;
	Byte expectedmessageIndicator2 = 0x20;
	Byte expectedreplicationMajorType = 0x10;
	Byte expectedreplicationMinorType = 0x01;
	
	Byte version = 0x00;
	Byte messageIndicator1 = 0x00;
	Byte messageIndicator2 = 0x00;
	Byte replicationMajorType = 0x00;
	Byte replicationMinorType = 0x00;
	
	
	ByteArrayInputStream bis = new ByteArrayInputStream(incomingData);
	DataInputStream dis = new DataInputStream (bis);
	
	try {
		version = dis.readByte();
		messageIndicator1 = dis.readByte();
		messageIndicator2 = dis.readByte();
		replicationMajorType = dis.readByte();
		replicationMinorType = dis.readByte();
		
		if ( ( version.compareTo(expectedversion) == 0  ) &&
			 ( messageIndicator1.compareTo(expectedmessageIndicator1) == 0 ) &&
			 ( messageIndicator2.compareTo(expectedmessageIndicator2) == 0 ) &&
			 ( replicationMajorType.compareTo(expectedreplicationMajorType) == 0 ) &&
			 ( replicationMinorType.compareTo(expectedreplicationMinorType) == 0 ) 
		   ){
			
			Byte cloneRestoreImmediately = dis.readByte();
			Byte incrementalBackup= dis.readByte();
			long backupDataLength = dis.readLong();	
			int backupidentifierlength = dis.readInt();
			checkLength(backupidentifierlength, 2, bis);
			char[] backupidentifierarray = new char[backupidentifierlength];
			
			for(int i=0; i < backupidentifierlength; i++ ){
				backupidentifierarray[i]=dis.readChar();
			}	
			backupidentifierarray.toString();
			
			int passwordlength = dis.readInt();
			if ( passwordlength > 0 ){
				// The count is checked against the remaining bytes at 2 bytes per char before the
				// char array is allocated.
				checkLength(passwordlength, 2, bis);
			
				char[] passwordarray = new char[passwordlength];
				
				for(int i=0; i < passwordlength; i++ ){
					passwordarray[i]=dis.readChar();
				}
				String password = new String(passwordarray);	
				debug.exit("replication", REPPROTCLASS, "decodeBackupPasswordFromMessage()");
				return password;
			} else {
				return null;
			}
		} 
			
	} catch ( IOException e) {
		debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "Error parsing Backup Header.", e);
	}
	
	debug.exit("replication", REPPROTCLASS, "decodeBackupPasswordFromMessage()");
	return null;
}
	
	public boolean decodeCloneRestoreImmediatelyFromMessage(byte[] incomingData){
		
		// The restore flag is the sixth byte, directly after the header. 0x00 gives true and 0x01
		// gives false. Any other flag value, a mismatched header or a read error also yields
		// false, so true is returned only for a well-formed backup message carrying 0x00.
		debug.entry("replication", REPPROTCLASS, "decodeCloneRestoreImmediatelyFromMessage()");
		
		// Initial values are for the Backup Header
		Byte expectedversion = 0x01;
		Byte expectedmessageIndicator1 = 0x00;
		Byte expectedmessageIndicator2 = 0x20;
		Byte expectedreplicationMajorType = 0x10;
		Byte expectedreplicationMinorType = 0x01;
		
		Byte version = 0x00;
		Byte messageIndicator1 = 0x00;
		Byte messageIndicator2 = 0x00;
		Byte replicationMajorType = 0x00;
		Byte replicationMinorType = 0x00;
		
		Byte cloneRestoreImmediately = null;
		Byte cloneRestoreImmediatelyTrue = 0x00;
		Byte cloneRestoreImmediatelyFalse = 0x01;
		
		ByteArrayInputStream bis = new ByteArrayInputStream(incomingData);
		DataInputStream dis = new DataInputStream (bis);
		
		try {
			version = dis.readByte();
			messageIndicator1 = dis.readByte();
			messageIndicator2 = dis.readByte();
			replicationMajorType = dis.readByte();
			replicationMinorType = dis.readByte();
			
			if ( ( version.compareTo(expectedversion) == 0  ) &&
				 ( messageIndicator1.compareTo(expectedmessageIndicator1) == 0 ) &&
				 ( messageIndicator2.compareTo(expectedmessageIndicator2) == 0 ) &&
				 ( replicationMajorType.compareTo(expectedreplicationMajorType) == 0 ) &&
				 ( replicationMinorType.compareTo(expectedreplicationMinorType) == 0 ) 
			   ){
				cloneRestoreImmediately = dis.readByte();
				
				if ( cloneRestoreImmediately.compareTo(cloneRestoreImmediatelyTrue) == 0  ){					
					debug.exit("replication", REPPROTCLASS, "decodeCloneRestoreImmediatelyFromMessage()");
					return true;
				} else if ( cloneRestoreImmediately.compareTo(cloneRestoreImmediatelyFalse) == 0  ){					
					debug.exit("replication", REPPROTCLASS, "decodeCloneRestoreImmediatelyFromMessage()");
					return false;
				} 
			}	
		} catch ( IOException e) {
			debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "Error parsing Backup Header.", e);
		}
		
		debug.exit("replication", REPPROTCLASS, "decodeCloneRestoreImmediatelyFromMessage()");
		return false;
	}
	
	public boolean decodeCloneIsIncrementalReplication(byte[] incomingData){
		// Applies the same rule as decodeCloneRestoreImmediatelyFromMessage to the seventh byte:
		// true only for a valid backup header followed by 0x00 in that position. Read errors here
		// are logged through debug.warning rather than trace.
		debug.entry("replication", REPPROTCLASS, "decodeCloneIsIncrementalReplication()");
		
		// Initial values are for the Backup Header
		Byte expectedversion = 0x01;
		Byte expectedmessageIndicator1 = 0x00;
		Byte expectedmessageIndicator2 = 0x20;
		Byte expectedreplicationMajorType = 0x10;
		Byte expectedreplicationMinorType = 0x01;
		
		Byte version = 0x00;
		Byte messageIndicator1 = 0x00;
		Byte messageIndicator2 = 0x00;
		Byte replicationMajorType = 0x00;
		Byte replicationMinorType = 0x00;
		
		Byte incrementalBackup = null;
		Byte incrementalBackupTrue = 0x00;
		Byte incrementalBackupFalse = 0x01;
		
		ByteArrayInputStream bis = new ByteArrayInputStream(incomingData);
		DataInputStream dis = new DataInputStream (bis);
		
		try {
			version = dis.readByte();
			messageIndicator1 = dis.readByte();
			messageIndicator2 = dis.readByte();
			replicationMajorType = dis.readByte();
			replicationMinorType = dis.readByte();
			
			if ( ( version.compareTo(expectedversion) == 0  ) &&
				 ( messageIndicator1.compareTo(expectedmessageIndicator1) == 0 ) &&
				 ( messageIndicator2.compareTo(expectedmessageIndicator2) == 0 ) &&
				 ( replicationMajorType.compareTo(expectedreplicationMajorType) == 0 ) &&
				 ( replicationMinorType.compareTo(expectedreplicationMinorType) == 0 ) 
			   ){
				// Skip the clone restore flag
				dis.readByte();
				incrementalBackup = dis.readByte();
				
				if ( incrementalBackup.compareTo(incrementalBackupTrue) == 0  ){					
					debug.exit("replication", REPPROTCLASS, "decodeCloneIsIncrementalReplication()");
					return true;
				} else if ( incrementalBackup.compareTo(incrementalBackupFalse) == 0  ){					
					debug.exit("replication", REPPROTCLASS, "decodeCloneIsIncrementalReplication()");
					return false;
				} 
			}	
		} catch ( IOException e) {
			debug.warning("replication", REPPROTCLASS, "decodeCloneIsIncrementalReplication()", "Error parsing Backup Header.", e);
		}
		
		debug.exit("replication", REPPROTCLASS, "decodeCloneIsIncrementalReplication()");
		return false;
	}


	public byte[] encodeSuccessfulRestoreMessage( long lastSuccessfulReplicationTime  ){
		
		// Produces a fixed 22-byte reply. It holds the header with minor type 0x02, an 8-byte
		// length of 9, flag 0x00 and the time as a long. decodeCloneRestoreMessage reads the same
		// layout and sets success when the flag is 0x00.
		debug.entry("replication", REPPROTCLASS, "encodeSuccessfulRestoreMessage()");
		
		// Version 1 header
		Byte version = 0x01;
		Byte messageIndicator1 = 0x00;
		Byte messageIndicator2 = 0x20;
		Byte replicationMajorType = 0x10;
		Byte replicationMinorType = 0x02;
		
		// 8 byte length for lastSuccessTime and
		// 1 byte field to indicate success or failure
		Long length = 9l;
		
		// success flag
		Byte success = 0x0;
		
		// Set up a byteArrayOutputStream and a DataOutputStream to process the data 
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos =  new DataOutputStream(bos);
				
		try {
			dos.writeByte(version);
			dos.writeByte(messageIndicator1);
			dos.writeByte(messageIndicator2);
			dos.writeByte(replicationMajorType);
			dos.writeByte(replicationMinorType);
				
			// The value 9 is 1 flag byte plus 8 time bytes; it does not count the header or this
			// length field itself.
			dos.writeLong(length);
			dos.writeByte(success);
			dos.writeLong(lastSuccessfulReplicationTime);
		} catch (IOException e){
				debug.trace("replication", REPPROTCLASS, "encodeSuccessfulRestoreMessage()", "Error parsing Backup Header", e);
		}
				
				
		// Create a new byte array from the information and return it.
		byte[] data = bos.toByteArray();
		
		debug.exit("replication", REPPROTCLASS, "encodeSuccessfulRestoreMessage()");	
		return data;
	}
	
	/**
	 * Builds an unsuccessful restore message
	 *
	 * @param lastReplicationTime	last replication
	 * @param failureMessage		reason why restore was not successful
	 * @return						byte array message to return to master
	 */
		public byte[] encodeUnsuccessfulRestoreMessage(Long lastReplicationTime, String failureMessage  ){
			
			// Uses the same layout as the success reply, but with flag 0x01 and the failure text
			// appended as bytes in the platform default charset, which is the charset the
			// decoder's new String(byte[]) uses. Both arguments must be non-null:
			// lastReplicationTime is unboxed by writeLong and failureMessage is dereferenced.
			debug.entry("replication", REPPROTCLASS, "encodeUnsuccessfulRestoreMessage()");
			debug.trace("replication", REPPROTCLASS, "encodeUnsuccessfulRestoreMessage()", "lastReplicationTime :" + lastReplicationTime);
			debug.trace("replication", REPPROTCLASS, "encodeUnsuccessfulRestoreMessage()", "failureMessage :" + failureMessage);
			
			// Version 1 header
			Byte version = 0x01;
			
			// Message Indicator
			Byte messageIndicator1 = 0x00;
			Byte messageIndicator2 = 0x20;
			
			// Major and minor type for reply format
			Byte replicationMajorType = 0x10;
			Byte replicationMinorType = 0x02;
			
			// 8 byte length for lastSuccessTime and
			// 1 byte field to indicate success or failure
			Long length = 9l;
			
			// failure indicator
			Byte failure = 0x1;
			
			// Get length of failure message
			int failureMessageLength = failureMessage.getBytes().length;
			// The length field counts the flag byte, the 8-byte time and the encoded text. For a
			// 9-byte text it is 18, and the whole array is 5 + 8 + 18 = 31 bytes. It uses
			// getBytes() rather than length() because multi-byte characters make the two differ.
			long totalLength = 9 + failureMessageLength;
			// Total length of message
			length = totalLength;
						
			// Set up a byteArrayOutputStream and a DataOutputStream to process the data 
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos =  new DataOutputStream(bos);
					
			try {
				
				dos.writeByte(version);
				dos.writeByte(messageIndicator1);
				dos.writeByte(messageIndicator2);
				dos.writeByte(replicationMajorType);
				dos.writeByte(replicationMinorType);
				dos.writeLong(length);
				dos.writeByte(failure);
				dos.writeLong(lastReplicationTime);
				// getBytes() is called again here; it yields the same bytes as in the length
				// computation, so the length field matches what is written.
				dos.write(failureMessage.getBytes());
				
			} catch (IOException e){
				debug.trace("replication", REPPROTCLASS, "encodeUnsuccessfulRestoreMessage()", "Error parsing Backup Header", e);
			}
					
					
			// Create a new byte array from the information and return it.
			byte[] data = bos.toByteArray();
			
			debug.trace("replication", REPPROTCLASS, "encodeUnsuccessfulRestoreMessage()", "data length : " + data.length);
			debug.exit("replication", REPPROTCLASS, "encodeUnsuccessfulRestoreMessage()");	
			return data;
		}
		
		/**
		 * Container class that contains the data from a restore response
		 */
		public static class CloneResponse {
			/**
			 * The defaults describe a failed or unparsed reply: success false, both times 0 and no
			 * failure text. Only one time field is set per reply: lastSuccessfulReplicationTime
			 * for flag 0x00, lastReplicationTime for flag 0x01.
			 */
			public boolean success = false;
			public long lastSuccessfulReplicationTime = 0;
			public long lastReplicationTime = 0;
			public String failureMessage = null;
		}
			
		public CloneResponse decodeCloneRestoreMessage(byte[] incomingData){
			// Returns a CloneResponse on every path, never null. A bad header, an unknown flag or
			// a read error leaves the defaults. In the failure branch, fields already read before
			// an error stay set.
			debug.entry("replication", REPPROTCLASS, "decodeCloneRestoreMessage()");
			
			CloneResponse cloneResponse = new CloneResponse();
			
			// Expected values for the restore response header
			Byte expectedversion = 0x01;
			Byte expectedmessageIndicator1 = 0x00;
			Byte expectedmessageIndicator2 = 0x20;
			Byte expectedreplicationMajorType = 0x10;
			Byte expectedreplicationMinorType = 0x02;
			long expectedlength = 9l;
			Byte expectedsuccess = 0x0;
			Byte expectedfailure = 0x1;
			
			Byte version = 0x00;
			Byte messageIndicator1 = 0x00;
			Byte messageIndicator2 = 0x00;
			Byte replicationMajorType = 0x00;
			Byte replicationMinorType = 0x00;			
			long dataLength = 0;
			Byte successfailure = 0x00;
			
			ByteArrayInputStream bis = new ByteArrayInputStream(incomingData);
			DataInputStream dis = new DataInputStream (bis);
			
			try {
				version = dis.readByte();
				messageIndicator1 = dis.readByte();
				messageIndicator2 = dis.readByte();
				replicationMajorType = dis.readByte();
				replicationMinorType = dis.readByte();
				
				String failureMessage = null;
				
				if ( ( version.compareTo(expectedversion) == 0  ) &&
					 ( messageIndicator1.compareTo(expectedmessageIndicator1) == 0 ) &&
					 ( messageIndicator2.compareTo(expectedmessageIndicator2) == 0 ) &&
					 ( replicationMajorType.compareTo(expectedreplicationMajorType) == 0 ) &&
					 ( replicationMinorType.compareTo(expectedreplicationMinorType) == 0 ) 
				   ){
					// The length field is used only in the failure branch, where it sizes the
					// trailing text; the success branch reads the time directly.
					dataLength = dis.readLong();
					successfailure = dis.readByte();
					
					// Byte.equals compares the boxed values, so this matches the same byte as
					// compareTo == 0 would.
					if ( successfailure.equals( expectedsuccess ) ){
						cloneResponse.success = true;
						cloneResponse.lastSuccessfulReplicationTime = dis.readLong();						
						return cloneResponse;
					} else if ( successfailure.equals(expectedfailure) ){
						cloneResponse.lastReplicationTime = dis.readLong(); 
						debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "lastReplicationTime :" + cloneResponse.lastReplicationTime);
						
						// value representing how long the remaining bytes (i.e. failureReason) are
						checkLength(dataLength - 9, 1, bis);
						int remainingBytesLength = (int)(dataLength - 9) ;
						byte[] messageBytes = new byte[remainingBytesLength];
						// readFully fills the whole array or throws EOFException; checkLength has
						// already ensured that enough bytes remain.
						dis.readFully(messageBytes);
						failureMessage = new String(messageBytes);
						debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "failureMessage : " + failureMessage);
						cloneResponse.failureMessage = failureMessage;
						debug.exit("replication", REPPROTCLASS, "failure case decodeCloneRestoreMessage()");
						return cloneResponse;						
					} else {
						// Any flag other than 0x00 or 0x01 returns the default response with
						// success false and no times set.
						debug.exit("replication", REPPROTCLASS, "decodeCloneRestoreMessage()");
						return cloneResponse;
					}
				}	
			} catch ( IOException e) {
				debug.trace("replication", REPPROTCLASS, "validateHeaderFromReplicationClone()", "Error parsing Backup Header.", e);
			}
			
			debug.exit("replication", REPPROTCLASS, "decodeCloneRestoreMessage()");
			return cloneResponse;
		}
}
