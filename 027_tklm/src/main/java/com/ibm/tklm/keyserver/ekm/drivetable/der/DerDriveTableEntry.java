package com.ibm.tklm.keyserver.ekm.drivetable.der;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTableEntry2;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is a helper class which represents a drive table entry.
 */
public class DerDriveTableEntry extends DriveTableEntry2 {
	public HashMap attributes;
	public Date timeStamp;
	public boolean updated;
	public boolean deleted;

	public static final String snKey;
	public static final String wwNameKey;
	public static final String ownerKey;
	public static final String locationKey;
	public static final String hostKey;
	public static final String vendorKey;
	public static final String certificateKey;
	public static final String descriptionKey;
	public static final String extraKey;
	public static final String keyDataKey;
	public static final String secondaryKeyDataKey;
	public static final String labelKey;
	public static final String ekmKey;
	public static final String tokenKey;
	
	public static final int INITIAL_CAPACITY = 12;

	private static final String[] strings;

	private String logSource = strings[18];
	private KMSDebug debugLogger;  

	static {
		secondaryKeyDataKey = decode("");
		labelKey = decode("");
		ekmKey = decode("");
		hostKey = decode("");
		vendorKey = decode("");
		descriptionKey = decode("");
		wwNameKey = decode("");
		tokenKey = decode("");
		extraKey = decode("");
		snKey = decode("");
		ownerKey = decode("");
		locationKey = decode("");
		certificateKey = decode("");
		keyDataKey = decode("");

		String[] masked = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				""
		};
		String[] decoded = new String[masked.length];
		for (int index = 0; index < masked.length; index++) {
			decoded[index] = decode(masked[index]);
		}
		strings = decoded;
	}

	/**
	 * Restores a string that is stored in XOR-masked form.
	 */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 96;
					break;
				case 2:
					mask = 88;
					break;
				case 3:
					mask = 27;
					break;
				default:
					mask = 101;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Default constructor for the DERDriveTableEntry.
	 */
	public DerDriveTableEntry() {
		timeStamp = new Date();
	}
	
	/**
	 * Initializes a DriveTableEntry with values for a given World Wide Name (WWName)
	 * and Serial Number of a tape drive, and a Map of other entries which
	 * have values and need to be added.
	 * 
	 * It is the responsibility of the caller to ensure that the WWName and
	 * Map are unique, since this class will not do additional verification.
	 * 
     *	@param wwName         the World Wide Name
     * 	@param sn             the Serial Number
     * 	@param entries        a map of entries to set in the drive table entry
     * 	@throws               KLMException
     */
	@Override
	public void init(byte[] wwName, byte[] sn, Map entries) throws KLMException {
		debugLogger = KMSDebug.getInstance();

		if(sn != null) {
			attributes  = new HashMap(INITIAL_CAPACITY);
			setSN(sn);
		} else {
			throw new KLMException(strings[0]);
		}
		
		if(wwName != null) {
			setWWName(wwName);
		}

		if(entries != null) {
			putEntries(entries);
		}
		updated = false;
	}

	/**
	 * Initialize an empty object from an array of DER encoded bytes.
	 * 
     * 	@param der            a byte array which has the DER encoded information
     * 	@throws               KLMException
     */
	@Override
	public void init(byte[] der) throws KLMException {
		debugLogger = KMSDebug.getInstance();
		if(der == null) {
			throw new KLMException(strings[23]);
		}
		
		parseDer(der);
	}

	/**
	 * Copies the entries of the given map whose keys are valid entry types.
	 * 
	 * @param entries        the entries to add
	 * @throws               KLMException
	 */
    public void putEntries(Map entries) throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[3]);

        if (entries == null) {
			throw new KLMException(strings[2]);
		}

		Set entrySet = entries.keySet();
		Iterator entryKeys = entrySet.iterator();
		Object obj;
		String keyString=null;
		while(entryKeys.hasNext()) {
			try {
				keyString=(String)entryKeys.next();
			} catch(Exception e) {
				// a non-string key leaves the previous key in place
			}

			if(isValidEntryType(keyString)) {
				obj = entries.get(keyString);
				attributes.put(keyString, obj);
				timeStamp = new Date();
				updated = true;
			}
		}

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[3]);
	}

	/**
	 * Return the World Wide Name (WWName) of the drive table entry.
	 * 
	 * @return              the World Wide Name
	 * 
	 * @throws KLMException 
	 */
	@Override
	public byte[] getWWName() throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[28]);

		if(attributes.containsKey(wwNameKey)) {

			if (debugLogger.isOn(strings[1]))
				debugLogger.exit(strings[1], logSource, strings[28]);

			return (byte[]) attributes.get(wwNameKey);
		}
		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[28]);
		
		return null;
	}

	/**
	 * Set the World Wide Name of the drive table entry.
	 * 
     * @param wwName        the World Wide Name
     * 
     * @throws KLMException 
     */
	@Override
	public void setWWName(byte[] wwName) throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[16]);

		if(wwName != null) {
			attributes.put(wwNameKey, wwName);
			timeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(strings[15]);
		}

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[16]);
	}

	/**
	 * Return the Serial Number of the tape drive of the drive table entry.
	 * 
	 * @return              the Serial Number
	 * 
	 * @throws KLMException 
	 */
	@Override
	public byte[] getSN() throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[12]);

		if(attributes.containsKey(snKey)) {

			if (debugLogger.isOn(strings[1]))
				debugLogger.exit(strings[1], logSource, strings[12]);
			return (byte[]) attributes.get(snKey);
		}

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[12]);
		return null;
	}

	/**
	 * Set the Serial Number of the tape drive.
	 * 
     * @param sn            the Serial Number
     * 
     * @throws KLMException 
     */
	@Override
	public void setSN(byte[] sn) throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[13]);

		if(sn != null) {
			attributes.put(snKey, sn);
			timeStamp = new Date();
			updated = true;
			
		} else {
			throw new KLMException(strings[14]);

		}

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[13]);
	}

	/**
	 * Checks if the drive table entry has been updated 
	 * since it was initialized.
	 * 
	 * @return              true if it has been updated
	 * 
	 * @throws KLMException 
	 */
	@Override
	public boolean isUpdated() throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[25]);

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[25]);

		return updated;
	}

	/**
     * Checks if the drive table entry has been deleted.
     * 
	 * @return              true if the drive table entry has been deleted.
	 * 
	 * @throws              KLMException
	 */
	@Override
	public boolean isDeleted() throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[22]);

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[22]);

		return deleted;
	}

	/**
	 * Sets the deleted flag of the tape drive entry to true.
	 * 
     * @throws              KLMException
     */
	@Override
	public void setDeleted() throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[11]);

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[11]);

		deleted = true;
	}
	
	/**
	 * Sets the updated flag of the tape drive entry to true
	 * and resets the timestamp.
	 * 
     * @throws              KLMException
     */
	@Override
	public void setUpdated() throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[24]);

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[24]);

		timeStamp = new Date();
		updated = true;
	}

	/**
	 * Checks if a drive table entry and a given key and value are equivalent.
	 * 
	 * @param string key to be compared
	 * @param obj value to be compared
	 * 
     * @return true if they are equivalent
     * 
     * @throws KLMException 
     */
	@Override
	public boolean equalsEntry(String string, Object obj) throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[27]);
		if(string == null && obj == null) 
			return false;

		if(isValidEntryType(string)) {
			if(attributes.containsKey(string)) {

				if (debugLogger.isOn(strings[1]))
					debugLogger.exit(strings[1], logSource, strings[27]);

				return attributes.containsValue(obj);
			}
		} else {

			if (debugLogger.isOn(strings[1]))
				debugLogger.exit(strings[1], logSource, strings[27]);

			return false;
		}

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[27]);

		return false;
	}

    /**
     * Returns an object for a specific member variable
     * (the value for a key in the Map, generally).
     * 
     * @param  key key for the object to be returned
     * 
     * @return the object for a specific member variable
     * 
     * @throws KLMException 
     */
	@Override
	public Object getObject(String key) throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[31]);

		if(key == null) {

			if (debugLogger.isOn(strings[1]))
				debugLogger.exit(strings[1], logSource, strings[31]);

			return null;
		}

		if(isValidEntryType(key)) {
			if(attributes.containsKey(key)) {

				if (debugLogger.isOn(strings[1]))
					debugLogger.exit(strings[1], logSource, strings[31]);

				return attributes.get(key);
			}
		} else {

			throw new KLMException(strings[30]);

		}

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[31]);

		return null;
	}

    /**
     * Set an object for a specific member variable.
     * 
     * @param  key key for the object to be set
     * @param  object the object itself
     * 
     * @throws KLMException 
     */
	@Override
	public void setObject(String key, Object object) throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[21]);

		if (key == null) {
			throw new KLMException(strings[20]);
		}
		if(isValidEntryType(key)) {
			if(object != null) {
				attributes.put(key, object);
				timeStamp = new Date();
				updated = true;
			} else {
				throw new KLMException(strings[29]);
			}
		} else {
			throw new KLMException(strings[19]);
		}

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[21]);
	}

	/**
	 * Remove the object for a specific member variable.
	 * 
	 * @param  key key for the object to be removed
	 * 
	 * @throws KLMException 
	 */
	@Override
	public void removeObject(String key) throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[21]);

		if (key == null) {
			throw new KLMException(strings[20]);
		}
		if(isValidEntryType(key)) {
			attributes.remove(key);
			timeStamp = new Date();
			updated = true;

		} else {
			throw new KLMException(strings[19]);
		}

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[21]);
	}

	/**
	 * Return the timestamp of this drive table entry. An update for any
	 * of its data will reset the timestamp.
	 * 
     * @return the time stamp of the drive table entry.i.e. the last updated time.
	 * 
	 * @throws              KLMException
	 */
	@Override
	public Date getTimeStamp() throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[17]);

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[17]);

		return timeStamp;
	}

    /**
     *  @return get specific contents of the drive table entry as a string.
     */
	@Override
	public String toEntryString() {
		return toEntryString(false);
	}

    /**
     * @param printAll   to print all drive table entry contents
     * 
     * @return get specific contents of the drive table entry as a string.
     */
	@Override
	public String toEntryString(boolean printAll) {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[40]);

		boolean print =false;

		String retString = "";
		if(printAll) {
			retString = strings[39];
		}

		Iterator keyIterator = attributes.keySet().iterator();
		for(; keyIterator.hasNext(); ) {
			if(printAll) {
				retString = retString + "\n";
			}
			print = false;
			String key = keyIterator.next().toString();

			if(!printAll) {
				if(key.equals(snKey)) {
					retString = retString + key + strings[38];
					print = true;
				}
			} else {
				retString = retString + strings[37] + key + strings[38];
				print = true;
			}
			
			if(print) {
				Object value = attributes.get(key);
				String valueString;
				if(value instanceof X509Certificate){
					valueString = ((X509Certificate) value).toString();
				} else if(value instanceof byte[]) {
					if(key.equals(wwNameKey)) {
						valueString = toHex((byte[])value);
					} else {
						try {
							valueString = new String((byte[])value, strings[36]);
						} catch (Exception e) {
							valueString = new String((byte[])value);
						}
					}
				} else {
					valueString = (String)value;
				}

				retString = retString + valueString;
				print = false;
				if(printAll) {
					retString = retString + "\n";
				}
			}

		}
		try {
			if(printAll) {
				retString = retString + strings[35] + isDeleted() + "\n";
				retString = retString + strings[34] + isUpdated() + "\n";
				retString = retString + strings[33] + getTimeStamp() + "\n";
			}
		} catch (Exception kle) {
			//Do Nothing...
		}
		if(printAll) {
			retString = retString + "\n";
			retString = retString + strings[39];
		}
		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[40]);

		return retString;
	}

    /**
     * Check if a specific entry is valid.
     * 
     * @param entryString  the entry string to be checked for validity
     * @return true if the entry string is valid. 
     */
	@Override
	public boolean isValidEntryType(String entryString) {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[32]);

		if(entryString != null) {
			if (debugLogger.isOn(strings[1]))
				debugLogger.exit(strings[1], logSource, strings[32]);

			return (entryString.equalsIgnoreCase(snKey)||
					entryString.equalsIgnoreCase(wwNameKey)||
					entryString.equalsIgnoreCase(ownerKey)||
					entryString.equalsIgnoreCase(locationKey)||
					entryString.equalsIgnoreCase(hostKey)||
					entryString.equalsIgnoreCase(vendorKey)||
					entryString.equalsIgnoreCase(descriptionKey)||
					entryString.equalsIgnoreCase(certificateKey)||
					entryString.equalsIgnoreCase(keyDataKey)||
					entryString.equalsIgnoreCase(secondaryKeyDataKey)||
					entryString.equalsIgnoreCase(labelKey) ||
					entryString.equalsIgnoreCase(ekmKey) ||
					entryString.equalsIgnoreCase(tokenKey));
		} else {
			if (debugLogger.isOn(strings[1]))
				debugLogger.exit(strings[1], logSource, strings[32]);

			return false;
		}
	}


	private void parseDer(byte[] derInput) throws KLMException {

		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[10]);
		if(derInput == null) {
			throw new KLMException(strings[9]);
		}
		DerValue   mainseq; 
		DerValue   nextValue;
		byte[] bytes;
		int derTag = DerValue.tag_Sequence;
		try {
			DerValue dv = new DerValue(derInput);
			if(dv.getTag()!= derTag)
				throw new KLMException(strings[8]);

			mainseq = dv.getData().getDerValue();
			if((mainseq.getTag()&0x1F) == 0) {

				bytes = mainseq.getData().getOctetString();

				if(bytes == null) {
					throw new KLMException(strings[0]);
				}

				attributes  = new HashMap(INITIAL_CAPACITY);

				setSN(bytes);
			} else {
				throw new KLMException(strings[7]);
			}
			nextValue = dv.getData().getDerValue();
			int tag = nextValue.getTag();
			//Serial number is the only required field
			if((tag&0x1F) == 1) { //world wide name
				bytes = nextValue.getData().getOctetString();
				if(bytes != null) {
					setWWName(bytes);
				}
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 2) { //owner
				String owner = nextValue.getData().getGeneralString();
				if(owner != null) {
					setObject(ownerKey, owner);
				}
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 3) { //location
				String location = nextValue.getData().getGeneralString();
				if(location != null) {
					setObject(locationKey, location);
				}
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 4) { //host
				String host = nextValue.getData().getGeneralString();
				if(host != null) {
					setObject(hostKey, host);
				}
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 5) { //vendor
				String vendor = nextValue.getData().getGeneralString();
				if(vendor != null) {
					setObject(vendorKey, vendor);
				}

				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 6) { //certificate
				DerInputStream mainstream;
				byte[] certBytes=null;
				X509Certificate certificate = null;

				if((nextValue.getTag()&0x1F) == 5) { //null
					nextValue.getData().getNull();
				} else {
					mainstream = nextValue.getData();
					certBytes = mainstream.getOctetString();
				}

				if(certBytes != null) {
					certificate = null;
					CertificateFactory factory = CertificateFactory.getInstance(strings[6]);
					certificate = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(certBytes));

					setObject(certificateKey, certificate);
				}
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 7) { //keyData
				bytes = nextValue.getData().getOctetString();
				if(bytes != null) {
					setObject(keyDataKey, bytes);
				}
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 8) { //secondary key data
				bytes = nextValue.getData().getOctetString();
				if(bytes != null) {
					setObject(secondaryKeyDataKey, bytes);
				}
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 9) { //label
				String label = nextValue.getData().getGeneralString();
				if(label != null) {
					setObject(labelKey, label);
				}
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 16) { //ekmID
				bytes = nextValue.getData().getOctetString();
				if(bytes != null) {
					setObject(ekmKey, bytes);
				}
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 17) { //eclientNameID
				bytes = nextValue.getData().getOctetString();
				if(bytes != null) {
					setObject(tokenKey, bytes);
				}
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 18) { //utc time
				timeStamp = nextValue.getData().getUTCTime();
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 19) {  //updated
				boolean bool = nextValue.getData().getDerValue().getBoolean();
				
				updated = bool;
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 20) {  //deleted
				boolean bool = nextValue.getData().getDerValue().getBoolean();
				
				deleted = bool;
				nextValue = dv.getData().getDerValue();
				tag = nextValue.getTag();
			}
			if((tag&0x1F) == 21) { //description
				String desc=null;
				DerInputStream input = nextValue.getData();
				if (input.peekByte() == DerValue.tag_Null) {
					input.getNull();
				} else {
					desc = input.getGeneralString();
					nextValue = dv.getData().getDerValue();
					tag = nextValue.getTag();
				}
				if(desc != null) {
					setObject(descriptionKey, desc);
				}
			}
			if((tag&0x1F) == 22) { //trailing null marker
				nextValue.getData().getNull();
			}

		} catch(Throwable t) {
			t.printStackTrace();
			throw new KLMException(t);
		}

		if (debugLogger.isOn(strings[1]))
			debugLogger.exit(strings[1], logSource, strings[10]);
	}
	
	/**
	 * @return the der format of the object
     * 
	 * @throws              KLMException 
	 */
	@Override
	public byte[] exportData() throws KLMException {
		if (debugLogger.isOn(strings[1]))
			debugLogger.entry(strings[1], logSource, strings[5]);
		try {
			int tag = DerValue.tag_Sequence;
			DerOutputStream derOutputStream = new DerOutputStream();
			DerOutputStream dercomplData = new DerOutputStream();
			DerOutputStream ostream = new DerOutputStream();
			DerOutputStream local;
			
			if(attributes.containsKey(snKey)) {
				ostream.putOctetString((byte[]) attributes.get(snKey));
			} else {
				throw new KLMException(strings[4]);
			}
			dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), ostream);
			
			if(attributes.containsKey(wwNameKey)) {
				ostream = new DerOutputStream();
				ostream.putOctetString((byte[]) attributes.get(wwNameKey));
				dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 1), ostream);
			}
			
			if(attributes.containsKey(ownerKey)) {
				ostream = new DerOutputStream();
				ostream.putGeneralString((String) attributes.get(ownerKey));
				dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 2), ostream);
			}
			
			if(attributes.containsKey(locationKey)) {
				ostream = new DerOutputStream();
				ostream.putGeneralString((String) attributes.get(locationKey));
				dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 3), ostream);
			}
			
			if(attributes.containsKey(hostKey)) {
				ostream = new DerOutputStream();
				ostream.putGeneralString((String) attributes.get(hostKey));
				dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 4), ostream);
			}
			
			if(attributes.containsKey(vendorKey)) {
				ostream = new DerOutputStream();
				ostream.putGeneralString((String) attributes.get(vendorKey));
				dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 5), ostream);
			}
			
			if(attributes.containsKey(certificateKey)) {
				ostream = new DerOutputStream();
				X509Certificate certificate = (X509Certificate) attributes.get(certificateKey);
				if(certificate==null){
					ostream.putNull();
				} else {
					ostream.putOctetString(certificate.getEncoded());
				}
				dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 6), ostream);
			}
			
			if(attributes.containsKey(keyDataKey)) {
				ostream = new DerOutputStream();
				ostream.putOctetString((byte[]) attributes.get(keyDataKey));
				dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 7), ostream);
			}
			
			if(attributes.containsKey(secondaryKeyDataKey)) {
				ostream = new DerOutputStream();
				ostream.putOctetString((byte[]) attributes.get(secondaryKeyDataKey));
				dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 8), ostream);
			}
			
			if(attributes.containsKey(labelKey)) {
				ostream = new DerOutputStream();
				ostream.putGeneralString((String) attributes.get(labelKey));
				dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 9), ostream);
			}
			
			if(attributes.containsKey(ekmKey)) {
				ostream = new DerOutputStream();
				ostream.putOctetString((byte[]) attributes.get(ekmKey));
				dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 16), ostream);
			}
			
			if(attributes.containsKey(tokenKey)) {
				ostream = new DerOutputStream();
				ostream.putOctetString((byte[]) attributes.get(tokenKey));
				dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 17), ostream);
			}
			
			ostream = new DerOutputStream();
			ostream.putUTCTime(timeStamp);
			dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 18), ostream);
			
			local = new DerOutputStream();
			local.putBoolean(updated);
			dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 19), local);
			
			local = new DerOutputStream();
			local.putBoolean(deleted);
			dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 20), local);
			
			if(attributes.containsKey(descriptionKey)) {
			ostream = new DerOutputStream();
			ostream.putGeneralString((String) attributes.get(descriptionKey));
			dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 21), ostream);
			
			local = new DerOutputStream();
			local.putNull();
			dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 22), local);
			
			derOutputStream.write((byte) tag, dercomplData);
			
			if (debugLogger.isOn(strings[1]))
				debugLogger.exit(strings[1], logSource, strings[5]);
			
			return derOutputStream.toByteArray();
			} else {
			local = new DerOutputStream();
			local.putNull();
			dercomplData.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 21), local);
			derOutputStream.write((byte) tag, dercomplData);
			
			if (debugLogger.isOn(strings[1]))
				debugLogger.exit(strings[1], logSource, strings[5]);
			
			return derOutputStream.toByteArray();
			}
			} catch (Exception e) {
			throw new KLMException(e);
			}
	}
	
	/**
	 * Renders the bytes as two digits each, taken from the digit table.
	 */
    private static String toHex(byte[] bytes) {
            if (bytes == null) {
                    return null;
            }

            String digits = strings[26];
            StringBuffer strbuf = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                    int value = bytes[i] & 0xFF;
                    char high = digits.charAt(value / 16);
                    char low = digits.charAt(value % 16);
                    strbuf.append(high);
                    strbuf.append(low);
            }
            return strbuf.toString();
    }
}
