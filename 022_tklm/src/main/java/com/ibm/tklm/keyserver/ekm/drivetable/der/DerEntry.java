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

public class DerEntry extends DriveTableEntry2 {

	private static final int[] SHIFT_TABLE = {36, 37, 91, 17, 40, 110, 37};
	// Decodes the string table from two encoded blobs of length-prefixed chunks
	private static final String[] stringTable = new String[91];
	static
	{
		int idx = 0;
		String tmpString = "";
		int stringLength = tmpString.length();
		int strIndex = -1;
		char delimiter = '\u000b';
		int keyShift = 57;
		boolean secondBlob = false;

		while (true) {
			strIndex++;
			char[] keyArr = tmpString.substring(strIndex, strIndex + delimiter).toCharArray();
			int pos = 0;
			do {
				keyArr[pos] = (char) (keyArr[pos] ^ (keyShift ^ SHIFT_TABLE[pos % SHIFT_TABLE.length]));
				pos++;
			} while (pos < keyArr.length);
			stringTable[idx++] = new String(keyArr).intern();
			if ((strIndex += delimiter) < stringLength) {
				delimiter = tmpString.charAt(strIndex);
				continue;
			}
			if (secondBlob) {
				break;
			}
			secondBlob = true;
			tmpString = "";
			stringLength = tmpString.length();
			delimiter = '\t';
			strIndex = -1;
			keyShift = 30;
		}
	}

	public HashMap entries;
	public Date timeStamp;
	public boolean updated;
	public boolean deleted;

	public static final String serialNumberKey = stringTable[33];
	public static final String wwNameKey = stringTable[53];
	public static final String tag2Key = stringTable[68];
	public static final String tag3Key = stringTable[42];
	public static final String tag4Key = stringTable[90];
	public static final String tag5Key = stringTable[76];
	public static final String certificateKey = stringTable[77];
	public static final String tag21Key = stringTable[63];
	public static final String miscKey = stringTable[82];
	public static final String octetKey = stringTable[60];

	public static final String tag8Key = stringTable[72];
	public static final String tag9Key = stringTable[75];
	public static final String tag16Key = stringTable[21];
	public static final String tag17Key = stringTable[19];

	public static final int MAP_CAPACITY = 12;
	private String traceName = stringTable[67];
	private KMSDebug debug;

	public DerEntry() {
		super();
		timeStamp = new Date();
	}

	@Override
	public void init(byte[] wwName, byte[] serialNumber, Map entryMap)
			throws KLMException {
		debug = KMSDebug.getInstance();
		if (serialNumber != null) {
			entries = new HashMap(MAP_CAPACITY);
			setSN(serialNumber);
		} else {
			throw new KLMException(stringTable[36]);
		}
		if (wwName != null) {
			setWWName(wwName);
		}
		if (entryMap != null) {
			loadEntries(entryMap);
		}
		updated = false;
	}

	@Override
	public void init(byte[] derData)
	throws KLMException
	{
		debug = KMSDebug.getInstance();
		if(derData == null)
		{
			throw new KLMException(stringTable[84]);
		}
		parseDer(derData);
	}
	/*
	 * Load the entries in entryMap into the drive table entry.
	 */
	public void loadEntries(Map entryMap) throws KLMException {
		String methodName = stringTable[41];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (entryMap == null) {
			throw new KLMException(stringTable[1]);
		}

		Set keys = entryMap.keySet();
		Iterator i = keys.iterator();
		String key = null;
		while (i.hasNext()) {
			try {
				key = (String) i.next();
			} catch (Exception e) {
			}
			// only add entry if it's a valid type
			if (isValidEntryType(key)) {
				Object value = entryMap.get(key);
				entries.put(key, value);
				timeStamp = new Date();
				updated = true;
			}
		}

		if (debug.isOn(stringTable[7])) {
			debug.exit(stringTable[7], traceName, stringTable[32]);
		}

	}

	@Override
	public byte[] getWWName() throws KLMException {
		String methodName = stringTable[55];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (entries.containsKey(wwNameKey)) {
			if (debug.isOn(stringTable[7])) {
				debug.exit(stringTable[7], traceName, stringTable[39]);
			}
			return (byte[]) entries.get(wwNameKey);
		}
		if (debug.isOn(stringTable[7])) {
			debug.exit(stringTable[7], traceName, stringTable[39]);
		}
		return null;
	}

	@Override
	public void setWWName(byte[] wwName) throws KLMException {
		String methodName = stringTable[69];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (wwName != null) {
			entries.put(wwNameKey, wwName);
			timeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(stringTable[57]);
		}
		if (debug.isOn(stringTable[7])) {
			debug.exit(stringTable[7], traceName, stringTable[37]);
		}
	}

	@Override
	public byte[] getSN() throws KLMException {
		String methodName = stringTable[26];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (entries.containsKey(serialNumberKey)) {
			if (debug.isOn(stringTable[7])) {
				debug.exit(stringTable[7], traceName, stringTable[14]);
			}
			return (byte[]) entries.get(serialNumberKey);
		}
		if (debug.isOn(stringTable[7])) {
			debug.exit(stringTable[7], traceName, stringTable[14]);
		}
		return null;
	}

	@Override
	public void setSN(byte[] serialNumber) throws KLMException {
		String methodName = stringTable[25];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (serialNumber != null) {
			entries.put(serialNumberKey, serialNumber);
			timeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(stringTable[80]);
		}
		if (debug.isOn(stringTable[7])) {
			debug.exit(stringTable[7], traceName, stringTable[64]);
		}
	}

	@Override
	public boolean isUpdated() throws KLMException {
		String methodName = stringTable[9];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (debug.isOn(stringTable[7])) {
			debug.exit(stringTable[7], traceName, stringTable[78]);
		}
		return updated;
	}

	@Override
	public boolean isDeleted() throws KLMException {
		String methodName = stringTable[43];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (debug.isOn(stringTable[7])) {
			debug.exit(stringTable[7], traceName, stringTable[8]);
		}
		return deleted;
	}

	@Override
	public void setDeleted() throws KLMException {
		String methodName = stringTable[61];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (debug.isOn(stringTable[7])) {
			debug.exit(stringTable[7], traceName, stringTable[5]);
		}
		deleted = true;
	}

	@Override
	public void setUpdated() throws KLMException {
		String methodName = stringTable[47];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (debug.isOn(stringTable[7])) {
			debug.exit(stringTable[7], traceName, stringTable[54]);
		}
		timeStamp = new Date();
		updated = true;
	}

	@Override
	public boolean equalsEntry(String key, Object value) throws KLMException {
		String methodName = stringTable[30];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (key != null || value != null) {
			if (isValidEntryType(key)) {
				if (entries.containsKey(key)) {
					if (debug.isOn(stringTable[7])) {
						debug.exit(stringTable[7], traceName, stringTable[62]);
					}
					return entries.containsValue(value);
				} else {
					if (debug.isOn(stringTable[7])) {
						debug.exit(stringTable[7], traceName, stringTable[62]);
					}
					return false;
				}
			} else {
				if (debug.isOn(stringTable[7])) {
					debug.exit(stringTable[7], traceName, stringTable[62]);
				}
				return false;
			}
		} else {
			return false;
		}

	}

	@Override
	public Object getObject(String key) throws KLMException {
		String methodName = stringTable[15];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (key != null) {
			if (isValidEntryType(key)) {
				if (entries.containsKey(key)) {
					if (debug.isOn(stringTable[7])) {
						debug.exit(stringTable[7], traceName, stringTable[11]);
					}
					return entries.get(key);
				}
			} else {
				throw new KLMException(stringTable[51]);
			}
		} else {
			if (debug.isOn(stringTable[7])) {
				debug.exit(stringTable[7], traceName, stringTable[11]);
			}
			return null;
		}
		if (debug.isOn(stringTable[7])) {
			debug.exit(stringTable[7], traceName, stringTable[11]);
		}
		return null;
	}

	@Override
	public void setObject(String key, Object value) throws KLMException {
		String methodName = stringTable[29];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (key == null) {
			throw new KLMException(stringTable[46]);
		}
		if (isValidEntryType(key)) {
			if (value != null) {
				entries.put(key, value);
				timeStamp = new Date();
				updated = true;
				if (debug.isOn(stringTable[7])) {
					debug.exit(stringTable[7], traceName, stringTable[89]);
				}
			} else {
				throw new KLMException(stringTable[23]);
			}
		} else {
			throw new KLMException(stringTable[28]);
		}
	}

	@Override
	public void removeObject(String key) throws KLMException {
		String methodName = stringTable[89];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (key == null) {
			throw new KLMException(stringTable[16]);
		}
		if (isValidEntryType(key) == true) {
			entries.remove(key);
			timeStamp = new Date();
			updated = true;
			if (debug.isOn(stringTable[7])) {
				debug.exit(stringTable[7], traceName, methodName);
			}
		} else {
			throw new KLMException(stringTable[65]);
		}
	}

	@Override
	public Date getTimeStamp() throws KLMException {
		String methodName = stringTable[10];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (debug.isOn(stringTable[7])) {
			debug
					.exit(stringTable[7], traceName, stringTable[49]);
		}
		return timeStamp;
	}

	@Override
	public String toEntryString() {
		return toEntryString(false);
	}

	@Override
	public String toEntryString(boolean full) {
		String methodName = stringTable[40];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		String str = "";
		if (full) {
			str = stringTable[34];
		}
		Iterator i = entries.keySet().iterator();
		while (i.hasNext()) {
			if (full) {
				str = str + "\n";
			}
			String key = i.next().toString();
			boolean foundKey = false;
			if (full) {
				str = str + stringTable[66] + key
						+ stringTable[52];
				foundKey = true;
			} else {
				if (key.equals(serialNumberKey)) {
					str = str + key + stringTable[88];
					foundKey = true;
				}
			}
			if (foundKey == true) {
				Object obj = entries.get(key);
				String value;
				if(obj instanceof X509Certificate) {
					value = ((X509Certificate)obj).toString();
				} else if (obj instanceof byte[]) {
					if (key.equals(wwNameKey)) {
						value = toHex((byte[])obj);
					} else {
						try {
							value = new String((byte[]) obj, stringTable[38]);
						} catch (Exception e) {
							value = new String((byte[]) obj);
						}
					}
				} else {
					value = (String) obj;
				}
				
				str = str + value;
				if (full) {
					str = str + "\n";
				}
				foundKey = false;
			}
		}
		if (full) {
			try {
				str = str + stringTable[0]
						+ isDeleted() + "\n";
				str = str + stringTable[79] + isUpdated()
						+ "\n";
				str = str + stringTable[58]
						+ getTimeStamp() + "\n";
			} catch (Exception e) {
				// do nothing
			}
		}
		if (full) {
			str = str + "\n";
			str = str + stringTable[13];
		}
		if (debug.isOn(stringTable[7])) {
			debug.exit(stringTable[7], traceName, stringTable[48]);
		}
		return str;
	}

	@Override
	public boolean isValidEntryType(String key) {
		String methodName = stringTable[71];
		if (debug.isOn(stringTable[59])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		if (key != null) {
			if (debug.isOn(stringTable[7])) {
				debug
						.exit(stringTable[7], traceName, stringTable[24]);
			}
			return (key.equalsIgnoreCase(stringTable[4]) || key
					.equalsIgnoreCase(stringTable[17])
					|| key.equalsIgnoreCase(stringTable[44])
					|| key.equalsIgnoreCase(stringTable[27])
					|| key.equalsIgnoreCase(stringTable[22])
					|| key.equalsIgnoreCase(stringTable[6])
					|| key.equalsIgnoreCase(stringTable[87])
					|| key.equalsIgnoreCase(stringTable[18])
					|| key.equalsIgnoreCase(stringTable[83])
					|| key.equalsIgnoreCase(stringTable[20])
					|| key.equalsIgnoreCase(stringTable[73])
					|| key.equalsIgnoreCase(stringTable[70])
					|| key.equalsIgnoreCase(stringTable[45]));
		} else {
			if (debug.isOn(stringTable[7])) {
				debug
						.exit(stringTable[7], traceName, stringTable[24]);
			}
			return false;
		}
	}

	private void parseDer(byte [] derData)
	throws KLMException
	{
		String methodName = stringTable[12];
		
		if(debug.isOn(stringTable[7]))
		{
			debug.entry(stringTable[7], traceName, methodName);
		}

		if(derData == null)
		{
			throw new KLMException(stringTable[35]);
		}

		try
		{
			DerValue derValue = new DerValue(derData);
			// Load the entries by fetching the DER tag structure
			if(derValue.getTag() != DerValue.tag_Sequence)
			{
				throw new KLMException(stringTable[2]);
			}
			// Fetch the first object
			DerValue tempEntry = derValue.getData().getDerValue();
			if((tempEntry.getTag() & 0x1f) == 0)
			{
				byte [] tempData = tempEntry.getData().getOctetString(); 
				if(tempData != null)
				{
					// Create the hashmap!!!
					entries = new HashMap(MAP_CAPACITY);
					// Set the serial number
					setSN(tempData);
				}
				else
				{
					throw new KLMException(stringTable[81]);
				}
			
				// The rest of the items are optional so parse the stream to see what we have
				tempEntry = derValue.getData().getDerValue();
				int offset = tempEntry.getTag();
				if((offset & 0x1f) ==  1)
				{
					// get the wwname
					tempData = tempEntry.getData().getOctetString();
					if(tempData != null)
					{
						// set the wwname
						setWWName(tempData);
					}
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 2)
				{
					// get the tag 2 value
					String t2Data = tempEntry.getData().getGeneralString();
					if(t2Data != null)
					{
						// set the tag2 value
						setObject(tag2Key, t2Data);
					}
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 3)
				{
					// get the tag 3 value
					String t3Data = tempEntry.getData().getGeneralString();
					if(t3Data != null)
					{
						// set the tag3 value
						setObject(tag3Key, t3Data);
					}
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 4)
				{
					// get the tag 4 value
					String t4Data = tempEntry.getData().getGeneralString();
					if(t4Data != null)
					{
						// set the tag4 value
						setObject(tag4Key, t4Data);
					}
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 5)
				{
					// get the tag5 value
					String t5Data = tempEntry.getData().getGeneralString();
					if(t5Data != null)
					{
						// set the tag5 value
						setObject(tag5Key, t5Data);
					}
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 6)
				{
					// get the cert data
					byte [] certData = null;
					// deal with null data as an octet string?
					if((tempEntry.getTag() & 0x1f) == 5)
					{
						tempEntry.getData().getNull();
					}
					else
					{
						certData = tempEntry.getData().getOctetString();
					}
					if(certData != null)
					{
						CertificateFactory cf = null;
						X509Certificate tmpCert = null;
						// Create the cert
						cf = CertificateFactory.getInstance(stringTable[74]);
						ByteArrayInputStream bais = new ByteArrayInputStream(certData);
						tmpCert = (X509Certificate) cf.generateCertificate(bais);
						// Set the value in the map
						setObject(certificateKey, tmpCert);
					}
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 7)
				{
					// get the tag 7 value
					byte [] t7Data = tempEntry.getData().getOctetString();
					if(t7Data != null)
					{
						// set the tag7 value
						setObject(octetKey, t7Data);
					}
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 8)
				{
					// get the tag 8 value
					byte [] t8Data = tempEntry.getData().getOctetString();
					if(t8Data != null)
					{
						// set the tag8 value
						setObject(tag8Key, t8Data);
					}
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 9)
				{
					// get the tag 9 value
					String t9Data = tempEntry.getData().getGeneralString();
					if(t9Data != null)
					{
						// set the tag9 value
						setObject(tag9Key, t9Data);
					}
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 16)
				{
					// get the tag 16 value
					byte [] t16Data = tempEntry.getData().getOctetString();
					if(t16Data != null)
					{
						// set the tag16 value
						setObject(tag16Key, t16Data);
					}
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 17)
				{
					// get the tag 17 value
					byte [] t17Data = tempEntry.getData().getOctetString();
					if(t17Data != null)
					{
						// set the tag17 value
						setObject(tag17Key, t17Data);
					}
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 18)
				{
					timeStamp = tempEntry.getData().getUTCTime();
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 19)
				{
					updated = tempEntry.getData().getDerValue().getBoolean();
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 20)
				{
					deleted = tempEntry.getData().getDerValue().getBoolean();
					tempEntry = derValue.getData().getDerValue();
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 21)
				{
					// Here we need to check the next string.  If it's non-null
					// then we can bump past it but if it's null then we need
					// to not skip it.
					DerInputStream dis = tempEntry.getData();
					String t21Data = null;
					if(dis.peekByte() == DerValue.tag_Null)
					{
						dis.getNull();
					}
					else
					{
						// get the tag 21 value
						t21Data = dis.getGeneralString();
						tempEntry = derValue.getData().getDerValue();
					}
					if(t21Data != null)
					{
						// set the tag21 value
						setObject(tag21Key, t21Data);
					}
				}
				offset = tempEntry.getTag();
				if((offset & 0x1f) == 22)
				{
					tempEntry.getData().getNull();
				}
			}
			else
			{
				throw new KLMException(stringTable[31]);
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			throw new KLMException(t);
		}
		if(debug.isOn(stringTable[7]))
		{
			debug.exit(stringTable[7], traceName, stringTable[50]);
		}
	}

	@Override
	public byte [] exportData()
	throws KLMException
	{
		String methodName = stringTable[85];
		if (debug.isOn(stringTable[7])) {
			debug.entry(stringTable[7], traceName, methodName);
		}
		try {
			// Create the DER Entries
			// Container sequence
			DerOutputStream outputStream = new DerOutputStream();
			// Parent sequence
			DerOutputStream subSequence = new DerOutputStream();
			// Inner sequence
			DerOutputStream derOutput = new DerOutputStream();
	
			if(entries.containsKey(serialNumberKey))
			{
				// Stuff the inner sequence
				derOutput.putOctetString((byte []) entries.get(serialNumberKey));
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0x00), derOutput);
			}
			else
			{
				// This value will always be present
				throw new KLMException(stringTable[3]);
			}
			if(entries.containsKey(wwNameKey))
			{
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				derOutput.putOctetString((byte []) entries.get(wwNameKey));
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0x01), derOutput);
			}
			if (entries.containsKey(tag2Key)) {
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				derOutput.putGeneralString((String) entries.get(tag2Key));
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0x02), derOutput);
			}
			if (entries.containsKey(tag3Key)) {
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				derOutput.putGeneralString((String) entries.get(tag3Key));
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0x03), derOutput);
			}
			if (entries.containsKey(tag4Key)) {
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				derOutput.putGeneralString((String) entries.get(tag4Key));
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0x04), derOutput);
			}
			if (entries.containsKey(tag5Key)) {
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				derOutput.putGeneralString((String) entries.get(tag5Key));
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0x05), derOutput);
			}
			if(entries.containsKey(certificateKey))
			{
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				X509Certificate certData = (X509Certificate) entries.get(certificateKey);
				if(certData == null)
				{
					derOutput.putNull();
				}
				else
				{
					derOutput.putOctetString(certData.getEncoded());
				}
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0x06), derOutput);
			}
			if (entries.containsKey(octetKey)) {
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				derOutput.putOctetString((byte[]) entries.get(octetKey));
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0x07), derOutput);
			}
			if (entries.containsKey(tag8Key)) {
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				derOutput.putOctetString((byte[]) entries.get(tag8Key));
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0x08), derOutput);
			}
			if(entries.containsKey(tag9Key))
			{
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				derOutput.putGeneralString((String) entries.get(tag9Key));
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0x09), derOutput);
			}
			if(entries.containsKey(tag16Key))
			{
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				derOutput.putOctetString((byte []) entries.get(tag16Key));
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 16), derOutput);
			}
			if (entries.containsKey(tag17Key)) {
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				derOutput.putOctetString((byte[]) entries.get(tag17Key));
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 17), derOutput);
			}
			// Reset the inner sequence for reuse
			derOutput = new DerOutputStream();
			// Stuff the inner sequence
			derOutput.putUTCTime(this.timeStamp);
			// Write the inner sequence to the parent
			subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0x12), derOutput);
			
			// Reset the inner sequence for reuse
			derOutput = new DerOutputStream();
			// Stuff the inner sequence
			derOutput.putBoolean(this.updated);
			// Write the inner sequence to the parent
			subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0x13), derOutput);

			// Reset the inner sequence for reuse
			derOutput = new DerOutputStream();
			// Stuff the inner sequence
			derOutput.putBoolean(this.deleted);
			// Write the inner sequence to the parent
			subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0x14), derOutput);

			if(entries.containsKey(tag21Key))
			{
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				derOutput.putGeneralString((String) entries.get(tag21Key));
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0x15), derOutput);
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Put the null into the stream
				derOutput.putNull();
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0x16), derOutput);
				// Write the inner sequence to the parent
				outputStream.write(DerValue.tag_Sequence,subSequence);
			}
			else
			{
				// Reset the inner sequence for reuse
				derOutput = new DerOutputStream();
				// Stuff the inner sequence
				derOutput.putNull();
				// Write the inner sequence to the parent
				subSequence.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte)0x15), derOutput);
				// Write the parent sequence to the top sequence
				outputStream.write(DerValue.tag_Sequence,subSequence);
			}

			if (debug.isOn(stringTable[7])) {
				debug.exit(stringTable[7], traceName, stringTable[56]);
			}

			return outputStream.toByteArray();
		} catch (Exception e) {
			throw new KLMException(e);
		}
	}

	private static String toHex(byte[] data) {
		if (data == null) {
			return null;
		}
		String digits = stringTable[86];
		StringBuffer hex = new StringBuffer();

		for (int i = 0; i < data.length; i++) {
			int b = data[i] & 0xFF;

			char onechar = digits.charAt(b / 16);
			char twochar = digits.charAt(b % 16);

			hex.append(onechar);
			hex.append(twochar);
		}

		return hex.toString();
	}
}
