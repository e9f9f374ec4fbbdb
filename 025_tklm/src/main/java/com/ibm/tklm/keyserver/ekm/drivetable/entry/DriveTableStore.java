/*
 * Keeps a table of drive entries keyed by serial number and lets callers add, update, look up and
 * soft-delete them. It also moves the table in and out as a byte image or a file. The table and
 * the config are static, so every instance shares one table; only importData assigns it, and the
 * methods that index it assume it has been set. Byte images are runs of a 4-byte big-endian length
 * followed by the entry bytes. importData replaces the table, mergeData reconciles entries by
 * deletion flag and time stamp, and save writes the live entries to a backup file that is then
 * renamed over the table file.
 */
package com.ibm.tklm.keyserver.ekm.drivetable.entry;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTableBase;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTableEntry;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.AccessController;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

public class DriveTableStore extends DriveTableBase {

	private static Vector entryList ;
	/**
	 * Maps a serial-number string to its DriveTableEntry. Deleted entries stay here, flagged as
	 * deleted, so a later add or merge can still see them; they are left out only when the table
	 * is written to file.
	 */
	private static Hashtable entriesBySn ;
	public static final String componentName;
	private static String tablePath = null;
	/**
	 * Static, so reconfigure on any instance changes the config that every instance uses when it
	 * builds entries or resolves the file path.
	 */
	private static Config config = null;
	/**
	 * Per instance, unlike the table; it is passed to each entry built by createEntry and
	 * parseEntry.
	 */
	private Audit audit = null;

	private String sourceName = strings[53];
	private KMSDebug debug = KMSDebug.getInstance();

	public void init(Config config, Audit audit) throws KLMException {
	}

	/**
	 * Builds a new entry from the given name, serial number and attributes but does not put it in
	 * the table; addEntry must be called to store it.
	 */
	public DriveTableEntry createEntry(byte[] wwName, byte[] sn, Map attributes) throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[1]);

		DriveTableEntry retEntry = new DriveTableEntry(config, audit);
		retEntry.init(wwName, sn, attributes);
		
		if (debug.isOn(strings[40]))
			debug.exit(strings[40],sourceName, strings[1]);
		
		return retEntry;
	}

	/**
	 * Decodes one record's payload, without its length prefix, into a new entry; the import, merge
	 * and file-read loops all call it.
	 */
	public DriveTableEntry parseEntry(byte[] encodedData) throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[33]);
		
		DriveTableEntry retEntry = new DriveTableEntry(config, audit);
		retEntry.init(encodedData);
		
		if (debug.isOn(strings[40]))
			debug.exit(strings[40],sourceName, strings[1]);
		
		return retEntry;
	}

	/**
	 * Changes a stored entry in place. A non-null name replaces the old one, and each attribute
	 * whose key is a valid entry type is set, or removed when its value is null; keys of other
	 * types are skipped. A null serial number, an unknown one or an entry flagged deleted each
	 * raise KLMException.
	 */
	public void updateEntry(byte[] wwName, byte[] sn, Map attributes) throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[29]);

		if (sn == null) {
			throw new KLMException(strings[36]);
		}

		String sn1 = null;

		// Falls back to the platform default charset when the named one cannot be used.
		try {
			sn1 = new String(sn, strings[57]);
		} catch (Exception e) {
			sn1 = new String(sn);
		}

		if (entriesBySn.containsKey(sn1)) {
			DriveTableEntry anEntry = (DriveTableEntry) entriesBySn.get(sn1);

			if (anEntry.isDeleted()) {
				throw new KLMException(strings[26]);
			}

			if (wwName != null) {
				anEntry.setWWName(wwName);
			}

			if (attributes != null) {
			    Iterator attIter = attributes.entrySet().iterator();

			    while (attIter.hasNext()) {
			        Entry item = (Entry) attIter.next();
			        
			        if (anEntry.isValidEntryType((String) item.getKey())) {
			            if (item.getValue() != null) {
			                anEntry.setObject((String) item.getKey(),item.getValue());
			            } else  {
			                anEntry.removeObject((String) item.getKey());
			            }
			        }
			    }
			}

			// needs to go back in the hashtable with the new information...

			entriesBySn.remove(sn1);
			// The entry was changed in place, so after this re-insert the key still maps to the
			// same object.
			entriesBySn.put(sn1,anEntry);

			if (debug.isOn(strings[40]))
				debug.exit(strings[40],sourceName, strings[58]);
		} else {
            throw new KLMException(strings[64]);
		}


	}

	/**
	 * Returns the stored entry for the serial number, including one flagged deleted, or null when
	 * none is stored; a null serial number throws. When attributes are given, the result depends
	 * on the attribute check below instead.
	 */
	public DriveTableEntry getEntry(byte[] serialNumber, Map attributes)
			throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[47]);

		if (serialNumber == null) {
			throw new KLMException(strings[42]);
		}
		
		String sn = null;
		DriveTableEntry anEntry = null;

		try {
			sn = new String(serialNumber, strings[57]);
		} catch (Exception e) {
			sn = new String(serialNumber);
		}

        if (entriesBySn.containsKey(sn)) {
			anEntry = (DriveTableEntry) entriesBySn.get(sn);
			
            if (attributes != null) {
				boolean attributesMatch = false;

				Iterator attIter = attributes.entrySet().iterator();

				while (attIter.hasNext()) {
					Entry item = (Entry) attIter.next();

					if (anEntry.isValidEntryType((String) item.getKey())) {
						if (item.getValue() == anEntry.getObject((String) item
								.getKey())) {
							attributesMatch = true;
						} else {
							attributesMatch = false;
						}
					}
				}

				if (attributesMatch == true) {
					return anEntry;
				}  else {
					return null;
				}
            }
            
    		if (debug.isOn(strings[40]))
    			debug.exit(strings[40],sourceName, strings[27]);
    			
            return anEntry;
		} 
        
        return null;
	}

	/**
	 * Stores a new entry under its serial number. If that key holds an entry flagged deleted, the
	 * new one takes its place and is marked updated, which mergeData checks before it replaces by
	 * time stamp. A live entry under the same key, a null entry or a null serial number raises
	 * KLMException.
	 */
	public void addEntry(DriveTableEntry driveTableEntry) throws KLMException {
		if (debug.isOn(strings[55]))
			debug.entry(strings[40],sourceName, strings[12]);

		if (driveTableEntry == null) {
			throw new KLMException(strings[49]);
		}

		if (driveTableEntry.getSN() != null) {
			String sn = null;

			try {
				sn = new String(driveTableEntry.getSN(), strings[13]);
			} catch (Exception e) {
				sn = new String(driveTableEntry.getSN());
			}

			if (entriesBySn.containsKey(sn)) {
				DriveTableEntry anEntry = (DriveTableEntry) entriesBySn.get(sn);

				if (anEntry.isDeleted()) {
					entriesBySn.remove(sn);
					driveTableEntry.setUpdated();
					entriesBySn.put(sn,driveTableEntry);
				} else {
					throw new KLMException(strings[43]);
				}

			} else {
				entriesBySn.put(sn,driveTableEntry);
			}

			if (debug.isOn(strings[40]))
				debug.exit(strings[40],sourceName, strings[22]);
		} else {
			throw new KLMException(strings[14]);
		}
	}

	/**
	 * Performs the same lookup as getEntry but answers with a boolean, and a null serial number
	 * gives false instead of an exception.
	 */
	public boolean containsEntry(byte[] serialNumber, Map attributes) throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[18]);

		if (serialNumber == null) {
			return false;
		}
		
		String sn = null;
		DriveTableEntry anEntry = null;

		try {
			sn = new String(serialNumber, strings[57]);
		    
		} catch (Exception e) {
			sn = new String(serialNumber);
		}
		
        if (entriesBySn.containsKey(sn)) {
			anEntry = (DriveTableEntry) entriesBySn.get(sn);
			
            if (attributes != null) {
				boolean attributesMatch = false;

				Iterator attIter = attributes.entrySet().iterator();

				while (attIter.hasNext()) {
					Entry item = (Entry) attIter.next();

					if (anEntry.isValidEntryType((String) item.getKey())) {
						if (item.getValue() == anEntry.getObject((String) item
								.getKey())) {
							attributesMatch = true;
						} else {
							attributesMatch = false;
						}
					}
				}

				if (attributesMatch == true) {
					return true;
				}  else {
					return false;
				}
            }
            
    		if (debug.isOn(strings[40]))
    			debug.exit(strings[40],sourceName, strings[28]);
    			
            return true;
		} 
        
		return false;
	}

	public DriveTableEntry findEntry(Map driveTableAttributes) throws KLMException {
		return null;
	}

	/**
	 * Returns an Enumeration over the stored entries, deleted ones included, or null before any
	 * table has been set.
	 */
	public Enumeration getEntries() throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[30]);

		if (entriesBySn == null) {
			if (debug.isOn(strings[40]))
				debug.exit(strings[40],sourceName, strings[62]);
			
			return null;
		}
		
		if (debug.isOn(strings[40]))
			debug.exit(strings[40],sourceName, strings[62]);
		
		return entriesBySn.elements();
	}

	/**
	 * Soft delete: the entry is flagged deleted and stays in the table, so addEntry can later
	 * reuse the key. A null serial number is ignored and an unknown one throws.
	 */
	public void deleteEntry(byte[] serialNumber) throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[8]);

		if (serialNumber == null) {
			return;
		}
		
		String sn = null;
		DriveTableEntry driveEntry = null;

		try {
			sn = new String(serialNumber, strings[57]);
		} catch (Exception e) {
			sn = new String(serialNumber);
		}

		if (entriesBySn.containsKey(sn)) {
			driveEntry = (DriveTableEntry) entriesBySn.get(sn);
			driveEntry.setDeleted();
            entriesBySn.remove(sn);
            entriesBySn.put(sn, driveEntry);
		} else {
			throw new KLMException(strings[66]);
		}

		if (debug.isOn(strings[40]))
			debug.exit(strings[40],sourceName, strings[3]);
	}

	/**
	 * Serializes every stored entry, deleted ones included, as a 4-byte big-endian length followed
	 * by the entry's own bytes; importData and mergeData read this layout back. Any failure is
	 * wrapped in KLMException.
	 */
	public byte[] exportData() throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[32]);

		try {
		    ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
		    
			Enumeration tempEnum = entriesBySn.elements() ;

            while (tempEnum.hasMoreElements()) {
            	DriveTableEntry item = (DriveTableEntry) tempEnum.nextElement();
            	byte[] itemData = item.exportData();
        
    			// intToBytes pads the length to exactly four bytes, so a 300-byte entry gets the
    			// prefix 00 00 01 2C.
    			tempOut.write(intToBytes(itemData.length, 4));
                tempOut.write(itemData);

            }

			if (debug.isOn(strings[40]))
				debug.exit(strings[40],sourceName, strings[71]);

			return tempOut.toByteArray();
		} catch (Exception ex) {
			throw new KLMException(ex);
		}
	}

	/**
	 * Reads a byte image in the exportData layout and folds it into the current table instead of
	 * replacing it. Records are first parsed into a separate table, so a decoding failure changes
	 * nothing.
	 */
	public void mergeData(byte[] encodedData) throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[70]);
		
		if (encodedData == null) {
			throw new KLMException (strings[9]);
		}
		
		Hashtable entriesToMerge = null;
	    
		try {
		    ByteArrayInputStream tempStream = new ByteArrayInputStream(
		            encodedData);
			Vector newDriveEntryList = new Vector();

            while (tempStream.available() > 0) {
                int entryLength = 0;
                byte[] entryLengthData = new byte[4];
                
            	tempStream.read(entryLengthData,0,entryLengthData.length);
                // The prefix is read as a signed big-endian int, so 00 00 01 2C gives 300.
                entryLength = (new BigInteger(entryLengthData)).intValue();

                // A length beyond the whole buffer ends the method before any entry is merged,
                // leaving the table as it was, with only a trace message.
                if (entryLength > encodedData.length) {
                	debug.trace(strings[40], sourceName,strings[56], strings[46]);
                	return;
                }
            	
                byte[] entryData = new byte[entryLength];
                tempStream.read(entryData);
                
                DriveTableEntry tempEntry = parseEntry(entryData);
                
                if (debug.isOn(strings[40])) {
                    debug.trace(strings[40], sourceName, strings[17] ,strings[54] + tempEntry.toEntryString());
                }
                
            	newDriveEntryList.add(tempEntry);
            }
            
            // Duplicate serial numbers in the image collapse here, and the later record wins.
            entriesToMerge = buildTable(newDriveEntryList);
            
		} catch (Exception ex) {
			throw new KLMException(ex);
		}

		
		if (entriesToMerge != null) {
			if (debug.isOn(strings[40])) {
	        	debug.trace(strings[40], sourceName, strings[17], strings[31]);
			}
			
			/*
			 * Walk the passed in Hashtable and update the regular table:
			 * new entries are added unless they are deleted, deletions are
			 * applied to the existing entry, and updated entries replace the
			 * existing one when their time stamp is later.
			 */

			Enumeration entryEnum = entriesToMerge.keys();
			
			while (entryEnum.hasMoreElements()) {
				String currentSN = (String) entryEnum.nextElement();
				
		        if (debug.isOn(strings[40])) {
		        	debug.trace(strings[40], sourceName, strings[17], strings[67] + currentSN);
		        }
				
				if (!entriesBySn.containsKey(currentSN)) {
					DriveTableEntry tempEntry = (DriveTableEntry) entriesToMerge.get(currentSN);
					
					if (tempEntry.isDeleted() == false) {
						entriesBySn.put(currentSN,tempEntry);
					}
				} else {
					DriveTableEntry newTempEntry = (DriveTableEntry) entriesToMerge.get(currentSN);
					DriveTableEntry origTempEntry = (DriveTableEntry) entriesBySn.get(currentSN);
					
					if (newTempEntry.isDeleted() == true)  {
				        if (debug.isOn(strings[40])) {
				        	debug.trace(strings[40], sourceName, strings[17], strings[41]);
				        }

				        // The stored object is flagged, not the incoming one, so its data and time
				        // stamp stay as they were.
				        DriveTableEntry currentEntry = (DriveTableEntry) entriesBySn.get(currentSN); 
						currentEntry.setDeleted();
				        entriesBySn.remove(currentSN);
				        entriesBySn.put(currentSN, currentEntry);
					} else if (newTempEntry.isUpdated() == true) {
				        if (debug.isOn(strings[40])) {
				        	debug.trace(strings[40], sourceName, strings[17], strings[63]);
				        	debug.trace(strings[40], sourceName, strings[17], strings[68] + origTempEntry.getTimeStamp());
				        	debug.trace(strings[40], sourceName, strings[17], strings[65] + newTempEntry.getTimeStamp());
				        }
						
						// Only a strictly later time stamp replaces the entry; equal stamps keep
						// the current one.
						if (newTempEntry.getTimeStamp().after(origTempEntry.getTimeStamp())) {
							entriesBySn.remove(currentSN);
							entriesBySn.put(currentSN,newTempEntry);
						}
					} 
				}
			}
		}
		
		if (debug.isOn(strings[40]))
			debug.exit(strings[40],sourceName, strings[5]);
	}

	/**
	 * Replaces the whole table with the entries decoded from a byte image in the exportData
	 * layout, keeping flagged-deleted entries as decoded. The new table is built apart and swapped
	 * in only after every record has parsed, so a failure leaves the old table in place.
	 */
	public void importData(byte[] encodedData) throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[11]);

		if (encodedData == null) {
			throw new KLMException (strings[48]);
		}

		Hashtable newDriveTable = null;
	    
		try {
		    ByteArrayInputStream tempStream = new ByteArrayInputStream(
		            encodedData);
			Vector newDriveEntryList = new Vector();

            while (tempStream.available() > 0) {
                int entryLength = 0;
                byte[] entryLengthData = new byte[4];
                
            	tempStream.read(entryLengthData,0,entryLengthData.length);
                entryLength = (new BigInteger(entryLengthData)).intValue();

                // Uses the same oversized-length guard as mergeData: the method returns and the
                // old table stays.
                if (entryLength > encodedData.length) {
                	debug.trace(strings[40], sourceName,strings[35], strings[51]);
                	return;
                }
            	
                byte[] entryData = new byte[entryLength];
                tempStream.read(entryData);
            	newDriveEntryList.add(parseEntry(entryData));
            }
            
            newDriveTable = buildTable(newDriveEntryList);
            
		} catch (Exception ex) {
			throw new KLMException(ex);
		}

		
		if (newDriveTable != null) {
			// Assigns the shared static table, so every instance sees the imported entries.
			entriesBySn = newDriveTable;
		}
		
		if (debug.isOn(strings[40]))
			debug.exit(strings[40],sourceName, strings[60]);
	}

	/**
	 * Swaps in a non-null config and audit, keeping the old ones where null is passed, and fetches
	 * the debug singleton again. It then writes the table to file if the table holds any entry. A
	 * failure is rethrown as KLMException carrying only the message text.
	 */
	public void reconfigure(Config config, Audit audit) throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[24]);

		if (config != null) {
			this.config = config;
		}

		if (audit != null) {
			this.audit = audit;
		}

		debug = KMSDebug.getInstance();

		try {
		    // An empty table is never written, so importing an empty image leaves the file with
		    // its previous contents.
		    if (entriesBySn.size() >= 1) {
		        writeToFile();
		    }
		} catch (Exception ex) {
			throw new KLMException(ex.toString());
		}

		if (debug.isOn(strings[40]))
			debug.exit(strings[40],sourceName, strings[45]);
	}

	/**
	 * Writes the table to file when it holds at least one entry; deleted entries count toward that
	 * size even though they are not written.
	 */
	public void save() throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[69]);

		try {
		    if (entriesBySn.size() >= 1) {
		        writeToFile();
		    }
		} catch (Exception ex) {
			throw new KLMException(ex.toString());
		}

		if (debug.isOn(strings[40]))
			debug.exit(strings[40],sourceName, strings[34]);
	}

	/**
	 * Reads the table file in the layout writeToFile produces, where each record is a
	 * DataInputStream int length followed by the entry bytes. It returns the parsed entries in
	 * file order, or null when the file is missing, the path is empty or the privileged open gives
	 * no stream.
	 */
	private Vector readFromFile() throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[20]);
		
		Vector tempVec = null;
	    
		try {
		    String pathName = getFilePath();

			FileInputStream fDriveTableInputStream = null;
		    File tempFile = new File(pathName);

		    if (tempFile.exists() == false) {
				return null;
		    }
		    
		    if (!pathName.equals("")) {
                // Opened through AccessController.doPrivileged, so the read runs with this code's
                // own permissions rather than those of its callers.
                fDriveTableInputStream = (FileInputStream) AccessController.doPrivileged(
                        new ReadFileAction(this, pathName));
		    } else {
		        return null ;
		    }

			if (fDriveTableInputStream == null) {
				return null;
			}

			DataInputStream dis = new DataInputStream(fDriveTableInputStream);

			tempVec = new Vector();

			// Loops while the stream reports bytes left; readInt reads a big-endian int, matching
			// writeInt in writeToFile.
			while (dis.available() >= 1) {
				int entryLength = dis.readInt();
				byte[] entryData = new byte[entryLength];

				dis.read(entryData);

				DriveTableEntry tempEntry = parseEntry(entryData);

				tempVec.add(tempEntry);
			}

			fDriveTableInputStream.close();
		} catch (Exception ex) {
			throw new KLMException(ex.toString());
		}

		if (debug.isOn(strings[40]))
			debug.exit(strings[40],sourceName, strings[15]);
		
		return tempVec;
	}

	/**
	 * Writes every entry not flagged deleted to a backup file beside the table file, then deletes
	 * the table file and renames the backup over it. Any failure ends as a KLMException with a
	 * fixed message from the lookup table, without the underlying cause.
	 */
	private synchronized void writeToFile() throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[4]);

		try {
		    String pathName = getFilePath();

			FileOutputStream fDriveTableOutputStream = null;
		    File tempFile = new File(pathName);
		    // The backup path is the table path plus a fixed suffix from the lookup table.
		    File bakFile = new File(pathName + strings[19]);

		    if (bakFile.exists() == false) {
				try {
                    bakFile.createNewFile();
                } catch (IOException e) {
                    // If creating the backup fails, the missing parent directories are made and
                    // creation is tried once more; when the parent already exists, the first
                    // IOException is rethrown.
                    File tempBackupFile = bakFile.getAbsoluteFile();
                    File tempDirectory = tempBackupFile.getParentFile();

                    if (tempDirectory.exists() == false) {
                        if (tempDirectory.mkdirs() == false) {
			        		throw new KLMException(
			        				strings[38] 
			        												+ pathName
			        												+ strings[21]);
			        	}

                        try {
                        	bakFile.createNewFile();
                        } catch  (IOException e2) {
                        	throw (KLMException) new KLMException().initCause(e2);
                        }
                    } else {
                        throw (KLMException) new KLMException().initCause(e);
                    }
                }
		    }

		    // The action's result is cast to FileOutputStream; it is opened with privileges, as in
		    // readFromFile.
		    fDriveTableOutputStream = (FileOutputStream) AccessController.doPrivileged(
                            new WriteFileAction(this, bakFile.getPath()));
			BufferedOutputStream outputStream = new BufferedOutputStream(
			        fDriveTableOutputStream);

			Enumeration tempEnum = entriesBySn.elements();

			while (tempEnum.hasMoreElements()) {
            	try {
                    ByteArrayOutputStream tempByteArray = new ByteArrayOutputStream();
                    DataOutputStream tempDataOutputStream = new DataOutputStream(
                            tempByteArray);

            		DriveTableEntry tempEntry = (DriveTableEntry) tempEnum.nextElement();
            		
            		// Deleted entries are skipped here, so a written file and any later read of it
            		// hold only live entries; the empty buffer for a skipped entry adds no bytes.
            		if (tempEntry.isDeleted() == false) {
                		byte[] entryData = tempEntry.exportData();

                		// writeInt emits the same 4-byte big-endian prefix that exportData builds
                		// with intToBytes, so file and byte images share one record layout.
                		tempDataOutputStream.writeInt(entryData.length);
                        tempDataOutputStream.write(entryData);

            		}

                    outputStream.write(tempByteArray.toByteArray());
                    outputStream.flush();
                } catch (Exception ex) {
    				throw new KLMException(ex);
                }
			}

			try {
                outputStream.close();


                // The old table file is removed only after the backup has been fully written and
                // closed, so a failure while writing leaves it in place.
                if (tempFile.exists() == true) {
                    tempFile.delete();
                }
			} catch (IOException e) {
                throw e;
            }
                
			// Renaming moves the backup into the table file's place, so no backup remains after a
			// successful write.
			bakFile.renameTo(tempFile);
		} catch (Exception ex) {
		    throw new KLMException(strings[39]);
		}

		if (debug.isOn(strings[40]))
			debug.exit(strings[40],sourceName, strings[44]);
	}

	/**
	 * Resolves the table file path. A configured value is parsed as a URL and its file part is
	 * returned, so file:/data/table gives /data/table; a value that is not a URL gives null. With
	 * no configured value, one of three fixed paths from the lookup table is chosen by the prefix
	 * of the path that GetPathAction returns.
	 */
	private String getFilePath() throws Exception {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[59]);

		String tempPath = null;
		
		// Overwrites the static tablePath on each call, so it always holds the latest config
		// lookup.
		tablePath = (String) config.get(strings[52]);

		if (tablePath != null) {
			try {
                URL tempURL = new URL(tablePath);
                return tempURL.getFile();
            } catch (Exception e) {
                return null;
            }
		}

		if (tempPath == null || (new File(tempPath)).exists() == false) {
			String driveTableFilePath = (String) AccessController.doPrivileged(
                    new GetPathAction(this));

			if (driveTableFilePath.startsWith(strings[61])) {
    			tempPath = strings[37];
			} else if (driveTableFilePath.startsWith(strings[0])) {
    			tempPath = strings[7];
			} else {
    			tempPath = strings[25];
			}
		}

		if (debug.isOn(strings[40]))
			debug.exit(strings[40],sourceName, strings[10]);
		
		return tempPath;
	}

	/**
	 * Turns a list of entries into a table keyed by serial-number string. A null list gives an
	 * empty table, and for a repeated serial number the later entry replaces the earlier one.
	 */
	private Hashtable buildTable(Vector tempVec) throws KLMException {
		if (debug.isOn(strings[40]))
			debug.entry(strings[40],sourceName, strings[50]);
		
		Hashtable tempHash = new Hashtable();
	    
		if (tempVec == null) {
			return tempHash;
		}

		for (int i = 0; i < tempVec.size(); i++) {
			DriveTableEntry tempEntry = (DriveTableEntry) tempVec.elementAt(i);
			String sn = null;

			try {
				sn = new String(tempEntry.getSN(), strings[57]);
			} catch (Exception e) {
				sn = new String(tempEntry.getSN());
			}

	        if (debug.isOn(strings[40])) {
	        	debug.trace(strings[40], sourceName, strings[23],strings[16] + sn);
	        }

			tempHash.put(sn, tempEntry);
		}

		if (debug.isOn(strings[40]))
			debug.exit(strings[40],sourceName, strings[2]);
		
		return tempHash;
	}
	
	/**
	 * Writes value as big-endian bytes right-aligned in an array of the given length, zero-padded
	 * on the left. The hex digits are padded to an even count so each pair makes one byte, and a
	 * value needing more than length bytes throws. For example, 300 gives hex 12c, padded to 012c,
	 * whose two bytes go to index 2 and 3 of a 4-byte array: 00 00 01 2C.
	 */
	static byte[] intToBytes(int value, int length) throws KLMException {

		byte[] returnValue = new byte[length];
		
	    String tempVal = Integer.toHexString(value);

	    if ((tempVal.length() % 2) == 1) {
	        tempVal = "0" + tempVal;
	    }

	    // Convert all values from Hex to bytes (two digits per byte).
	    
		if ((tempVal.length() / 2) > length) {
			throw new KLMException(strings[72]);
		}

	    int startIndex = returnValue.length - (tempVal.length() / 2);
		
	    // Each pass consumes two hex digits, with the increment inside charAt(++i) taking the low
	    // digit, so i advances by two per byte.
	    for (int i = 0; i < tempVal.length(); i++) {
	        int offsetIndex = startIndex + (i / 2);
	        int valToInsert = (Character.digit(tempVal.charAt(i), 16) << 4);
	        returnValue[offsetIndex] = (byte) (valToInsert | (Character.digit(tempVal.charAt(++i), 16)));

	    }

	    return returnValue;
	}    
	/**
	 * Holds 73 strings that serve as messages, debug names, a config key, path prefixes and the
	 * charset name. The static initializer below fills it once, and the rest of the class indexes
	 * it by fixed positions.
	 */
	private static final String[] strings;
	
	static {
		String[] lookupTables = new String[73];
		int j = 0;
		String unencoded = "";
		int unencodedLength = unencoded.length();
		char partLength = 5;
		int i = -1;
		int sectionKey = 10;
		boolean lastSection = false;

		while (true) {
			i++;
			char tempArr[] = unencoded.substring(i, i + partLength).toCharArray();
			int pos = 0;

			// each part is XOR-decoded with a seven value key mixed with the section key
			do {
				int aVal;
				switch (pos % 7) {
				case 0:
					aVal = 45;
					break;

				case 1:
					aVal = 115;
					break;

				case 2:
					aVal = 30;
					break;

				case 3:
					aVal = 51;
					break;

				case 4:
					aVal = 85;
					break;

				case 5:
					aVal = 86;
					break;

				default:
					aVal = 18;
					break;
				}
				tempArr[pos] = (char) (tempArr[pos] ^ (sectionKey ^ aVal));
				pos++;
			} while (pos < tempArr.length);

			// Parts are stored in decoding order, so each string's index is its position in the
			// sequence.
			lookupTables[(j++)] = new String(tempArr).intern();

			// the length of the next part is stored in front of it
			if ((i += partLength) < unencodedLength) {
				partLength = unencoded.charAt(i);
				continue;
			}

			// After the first section, a second section with its own part length and key is
			// decoded once, and then the loop stops.
			if (lastSection) {
				break;
			}

			unencoded = "";
			unencodedLength = unencoded.length();
			partLength = 7;
			i = -1;
			sectionKey = 49;
			lastSection = true;
		}

		strings = lookupTables;
		// componentName is public and final, so it can only be set here, after the table has been
		// filled.
		componentName = strings[6];
	}

}
