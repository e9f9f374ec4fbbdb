/*
 * Holds one drive table record as a map of attribute values and moves it to and from a DER byte
 * form. An entry is built either from a serial number, an optional world-wide name and an optional
 * attribute map, or from DER bytes that parseDer reads back into the same map through the setters.
 * Every mutator refreshes timeStamp and sets updated. exportData writes each present attribute
 * under its own context-specific tag, then the time stamp and both flags, all inside one SEQUENCE.
 * One of the init methods must run before anything else, because it creates debug and, through
 * setSN, the attributes map.
 */
package com.ibm.tklm.keyserver.ekm.drivetable.entry;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTableEntry2;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FileDriveTableEntry extends DriveTableEntry2 
{
	/**
	 * Instance initializers run after class initialization, so the strings table filled by the
	 * static block is already in place here even though it is declared further down.
	 */
	private String traceName = strings[84];
	/**
	 * Set only by the init methods; until one runs, every method that traces through it fails.
	 */
	private KMSDebug debug;
	
	/**
	 * Created in init or parseDer just before the serial number is stored, so it stays null until
	 * an entry has been initialized.
	 */
	public HashMap attributes;
	
	/**
	 * Refreshed by each successful setter and removal, overwritten by the stored value when DER
	 * data carries tag 18, and written out on every export.
	 */
	public Date timeStamp;
	
	/**
	 * Set by every change; init with explicit values clears it at the end, while parsed data
	 * restores whatever value was exported.
	 */
	public boolean updated;
	
	/**
	 * Only setDeleted and parseDer set this; nothing in the class clears it.
	 */
	public boolean deleted;

	/**
	 * The KEY_ constants are assigned at the end of the static block from entries of the strings
	 * table.
	 */
	public static final String KEY_SN;
	
	public static final String KEY_WW_NAME;
	
	public static final String KEY_TAG2;
	
	public static final String KEY_TAG3;
	
	public static final String KEY_TAG4;
	
	public static final String KEY_TAG5;
	
	public static final String KEY_CERTIFICATE;
	
	public static final String KEY_UNLISTED;
	
	public static final String KEY_EXTRA;
	
	public static final String KEY_TAG7;
	
	public static final String KEY_TAG8;
	
	public static final String KEY_TAG9;
	
	public static final String KEY_TAG16;
	
	public static final String KEY_TAG17;
	
	/**
	 * Passed to the HashMap constructor wherever the attribute map is created.
	 */
	public static final int INITIAL_CAPACITY = 12;

	/**
	 * Leaves debug and attributes unset, so one of the init methods has to follow.
	 */
	public FileDriveTableEntry() {
		
        timeStamp = new Date();
	}

	@Override
	public void init(byte[] wwName, byte[] sn, Map attrs) throws KLMException {
		debug = KMSDebug.getInstance();

		if (sn != null) {
			attributes = new HashMap(INITIAL_CAPACITY);
			
			setSN(sn);
		} else
			throw new KLMException(strings[26]);
		
		try {
			if (wwName != null)
				setWWName(wwName);			
		} catch (KLMException kle) {
			throw kle;	
		}
		
		try {
			if (attrs != null)
				setAttributes(attrs);		
		} catch (KLMException kle) {
			throw kle;	
		}		
		
		updated = false;
	}

	@Override
	public void init(byte[] data) throws KLMException {
		debug = KMSDebug.getInstance();
		
		if (data == null) {
			throw new KLMException(strings[12]);
		}

		parseDer(data);
	}

	/**
	 * Copies only the keys that isValidEntryType accepts and leaves the rest out without any
	 * error. Each copied key refreshes timeStamp and sets updated. A null map throws, while an
	 * empty one changes nothing.
	 */
	public void setAttributes(Map map) throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[82]);

		if (map != null) {
			Set set = map.keySet();
			Object obj = null;
			Iterator iter = set.iterator();
			Object key = null;
			
			while (iter.hasNext()) {
				try {
					key = (String) iter.next();
				} catch (Exception ignore) {
				}

				if (isValidEntryType((String) key)) {
					obj = map.get(key);
					attributes.put(key, obj);
					timeStamp = new Date();
					updated = true;
				}
			}
		} else {
			throw new KLMException(strings[34]);
		}
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[66]);
	}
		
	@Override
	public byte[] getWWName() throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[58]);

		if (attributes.containsKey(strings[79])) {
			if (debug.isOn(strings[37]))
				debug.exit(strings[37], traceName, strings[39]);

			return (byte[]) attributes.get(strings[79]);
		}

		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[39]);

		return null;
	}

	@Override
	public void setWWName(byte[] wwName) throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[25]);

		if (wwName != null) {
			attributes.put(strings[79], wwName);
			timeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(strings[10]);
		}
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[73]);
	}

	@Override
	public byte[] getSN() throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[16]);

		if (attributes.containsKey(strings[45])) {
			if (debug.isOn(strings[37]))
				debug.exit(strings[37], traceName, strings[61]);

			return (byte[]) attributes.get(strings[45]);
		}

		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[61]);

		return null;
	}

	@Override
	public void setSN(byte[] sn) throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[33]);

		if (sn != null) {
			attributes.put(strings[45], sn);
			timeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(strings[22]);
		}
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[17]);
	}

	@Override
	public boolean isUpdated() throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[32]);
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[8]);
		
		return updated;
	}
	
	@Override
	public boolean isDeleted() throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[51]);
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[64]);
		
		return deleted;
	}
	
	@Override
	public void setDeleted() throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[71]);
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[29]);
		
		deleted = true;
	}
	
	@Override
	public void setUpdated() throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[77]);
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[11]);

		timeStamp = new Date();
		updated = true;
	}
	
	@Override
	public boolean equalsEntry(String key, Object value) throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[35]);
		
		if (key == null && value == null)
			return false;
		
		if (isValidEntryType(key) && attributes.containsKey(key)) {
			if (debug.isOn(strings[37]))
				debug.exit(strings[37], traceName, strings[13]);
			
			return attributes.containsValue(value);
		}

		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[13]);
		
		return false;
	}
	
	@Override
	public Object getObject(String key) throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[47]);
		
		if (key == null) {
			if (debug.isOn(strings[37]))
				debug.exit(strings[37], traceName, strings[80]);

			return null;
		}
		
		if (!isValidEntryType(key)) {
			throw new KLMException(strings[54]);
		}
		
		if (attributes.containsKey(key)) {
			if (debug.isOn(strings[37]))
				debug.exit(strings[37], traceName, strings[80]);

			return attributes.get(key);
		} else {
			if (debug.isOn(strings[37]))
				debug.exit(strings[37], traceName, strings[80]);

			return null;
		}
	}

	@Override
	public void setObject(String key, Object obj) throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[7]);
		
		if (key == null)
			throw new KLMException(strings[20]);
		
		if (isValidEntryType(key)) {
			if (obj != null) {				
				attributes.put(key, obj);
				timeStamp = new Date();
				updated = true;
			} else {
				throw new KLMException(strings[55]);
			}
		} else {
			throw new KLMException(strings[53]);
		}
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[7]);
	}

	@Override
	public void removeObject(String key) throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[48]);

		if (key == null) {
			throw new KLMException(strings[90]);
		}

		if (isValidEntryType(key)) {
			attributes.remove(key);
			timeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(strings[6]);
		}
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[7]);
	}
	
	@Override
	public Date getTimeStamp() throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[78]);
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[57]);
		
		return timeStamp;
	}

	@Override
	public String toEntryString() {
		return toEntryString(false);
	}
	
	@Override
	public String toEntryString(boolean includeWwAndSn) {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[14]);

		Iterator iter = null;
		String key = null;
		String result = "";

		if (includeWwAndSn) {
			result = strings[56];
		} 
		
		iter = attributes.keySet().iterator();

		while (iter.hasNext()) {
			if (includeWwAndSn) {
				result += "\n";
			}

			boolean append = false;

			key = iter.next().toString();

			if (includeWwAndSn) {
				result += strings[27] + key + strings[68];
				append = true;
			} else if (key.equals(strings[45])) {
				result += key + strings[31];
				append = true;
			} else {
				append = false;
			}

			if (append) {
				String value = null;
				Object obj = attributes.get(key);
				
				// Certificates use their own toString and the world-wide name is shown in hex.
				// Other byte arrays are decoded with the named charset, falling back to the
				// platform default if that fails.
				if (obj instanceof X509Certificate) {
					value = ((X509Certificate) obj).toString();
				} else if (obj instanceof byte[]){
					if (key.equals(strings[79])) {
						value = toHex((byte[]) obj);
					} else {
						try {
							value = new String((byte[]) obj, strings[65]);
						} catch (Exception e) {
							value = new String((byte[]) obj);
						}
					}
				} else {				
				    value = (String) obj;
				}

				result += value;
				
				if (includeWwAndSn) {
					result += "\n";
				}

				append = false;
			}
		}
		
		// isDeleted, isUpdated and getTimeStamp declare KLMException; any failure here drops the
		// status lines but still returns the text built so far.
		try {
		if (includeWwAndSn) {
			result += strings[0]
					+ isDeleted() + "\n";
			result += strings[62]
					+ isUpdated() + "\n";
			result += strings[46]
					+ getTimeStamp() + "\n";			
		}
		} catch (Exception e) {}
		
		if (includeWwAndSn) {
			result += "\n";
			result += strings[15];
		}
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[74]);
		
		return result;
	}
	
	@Override
	public boolean isValidEntryType(String type) {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[60]);

		if (type != null) {
			if (debug.isOn(strings[37]))
				debug.exit(strings[37], traceName, strings[21]);
			
			return type.equalsIgnoreCase(strings[45]
					) || type.equalsIgnoreCase(strings[79])
					|| type.equalsIgnoreCase(strings[67])
					|| type.equalsIgnoreCase(strings[5])
					|| type.equalsIgnoreCase(strings[19])
					|| type.equalsIgnoreCase(strings[41])
					|| type.equalsIgnoreCase(strings[72])
					|| type.equalsIgnoreCase(strings[24])
					|| type.equalsIgnoreCase(strings[38])
					|| type.equalsIgnoreCase(strings[44])
					|| type.equalsIgnoreCase(strings[43])
					|| type.equalsIgnoreCase(strings[49])
					|| type.equalsIgnoreCase(strings[40]);
		}
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[21]);

		return false;
	}	
		
	/**
	 * Expects an outer SEQUENCE whose first element has tag number 0 and holds the serial number
	 * as an octet string; a wrong first element throws. Each later check fetches the next element
	 * only when its own tag matched, so elements must come in ascending tag order, as exportData
	 * writes them, and optional ones may be left out.
	 */
	private void parseDer(byte[] data) throws KLMException {
		if (debug.isOn(strings[37]))
			debug.entry(strings[37], traceName, strings[28]);
		
		DerInputStream dis;
		DerValue sequence;
		DerValue val;
		byte tag;

		if (data == null) {
			throw new KLMException(strings[75]);
		}

		try {
			sequence = new DerValue(data);

			if (sequence.getTag() != DerValue.tag_Sequence)
				throw new KLMException(strings[81]);

			val = sequence.getData().getDerValue();

			// Only the low five bits, the tag number, are compared, which drops the class and
			// constructed bits. For example, exportData writes context-specific constructed tag 1
			// as 0xA1, and 0xA1 & 0x1F gives 1.
			if ((val.getTag() & 0x1F) == 0) {

				byte[] serialNumber = val.getData().getOctetString();

				if (serialNumber != null) {
					// The map is created here rather than in init(byte[]), so it exists before
					// setSN writes the serial number.
					attributes = new HashMap(INITIAL_CAPACITY);
					setSN(serialNumber);
				} else {
					throw new KLMException(strings[52]);
				}
			} else {
				throw new KLMException(strings[36]);
			}
			
			// Each following element is read from the outer sequence
			val = sequence.getData().getDerValue();
			tag = val.getTag();

			if ((tag & 0x1F) == 1) {
				byte[] wwn = val.getData().getOctetString();
				if (wwn != null) {
					setWWName(wwn);
				}
				
				val = sequence.getData().getDerValue();
				tag = val.getTag();
			} 
			if ((tag & 0x1F) == 2) {
				Object value = val.getData().getGeneralString();
				if (value != null) {
					setObject(strings[67], value);
				}

				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}

			if ((tag & 0x1F) == 3) {
				Object value = val.getData().getGeneralString();
				if (value != null) {
					setObject(strings[5], value);
				}

				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}

			if ((tag & 0x1F) == 4) {
				Object value = val.getData().getGeneralString();
				if (value != null) {
					setObject(strings[19], value);
				}
				
				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}

			if ((tag & 0x1F) == 5) {
				Object value = val.getData().getGeneralString();
				if (value != null) {
					setObject(strings[41], value);
				}

				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}

			if ((tag & 0x1F) == 6) {
				byte[] activeBytes = null;
				Certificate active = null;

				if ((val.getTag() & 0x1F) == DerValue.tag_Null) {
					val.getData().getNull();
				} else {
					activeBytes = val.getData().getOctetString();
				}
				if (activeBytes != null) {
					// The octet string is turned into a certificate by the factory and stored as
					// an X509Certificate; a failure here ends parsing with a KLMException.
					CertificateFactory cf = CertificateFactory.getInstance(strings[30]);
					active = cf.generateCertificate(new ByteArrayInputStream(
							activeBytes));		
					setObject(strings[24], (X509Certificate) active);
				}

				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}

			if ((tag & 0x1F) == 7) {
				byte[] activeKey = val.getData().getOctetString();
	
				if (activeKey != null) {
					setObject(strings[38], activeKey);
				}

				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}

			if ((tag & 0x1F) == 8) {
				byte[] activeKey = val.getData().getOctetString();
				
				if (activeKey != null) {
					setObject(strings[44], activeKey);
				}
				
				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}
			
			if ((tag & 0x1F) == 9) {
				Object value = val.getData().getGeneralString();
				if (value != null) {
					setObject(strings[43], value);
				}

				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}

			if ((tag & 0x1F) == 16) {
				byte[] data16 = val.getData().getOctetString();

				if (data16 != null) {
					setObject(strings[49], data16);
				}

				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}

			if ((tag & 0x1F) == 17) {
				byte[] data17 = val.getData().getOctetString();

				if (data17 != null) {
					setObject(strings[40], data17);
				}
				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}

			// Tags 18 to 20 overwrite timeStamp, updated and deleted, undoing the side effects of
			// the setters called above; this works only because these tags follow all attribute
			// tags. If tag 19 is absent, updated stays true from those setters.
			if ((tag & 0x1F) == 18) {
				Date timeStamp = val.getData().getUTCTime();
				this.timeStamp = timeStamp;

				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}

			if ((tag & 0x1F) == 19) {
				boolean updated = val.getData().getDerValue().getBoolean();
				this.updated = updated;

				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}

			if ((tag & 0x1F) == 20) {
				boolean deleted = val.getData().getDerValue().getBoolean();
				this.deleted = deleted;

				val = sequence.getData().getDerValue();
				tag = val.getTag();
			}

			// A NULL inside tag 21 means no value was stored, and parsing stops there. Otherwise
			// the string is read and the next element, tag 22, is fetched.
			if ((tag & 0x1F) == 21) {
				dis = val.getData();
				int peekByte = dis.peekByte();
				String objectData = null;

				if (peekByte == DerValue.tag_Null) {
						dis.getNull();
					} else {
						objectData = dis.getGeneralString();

						val = sequence.getData().getDerValue();
						tag = val.getTag();
				}

				if (objectData != null) {
					setObject(strings[72], objectData);
				}			
			}

			if ((tag & 0x1F) == 22) {
				val.getData().getNull();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new KLMException(e);
		}
		
		if (debug.isOn(strings[37]))
			debug.exit(strings[37], traceName, strings[1]);
	}
	
	@Override
	public byte[] exportData() throws KLMException {
		if (debug.isOn(strings[18]))
			debug.entry(strings[37], traceName, strings[83]);
		
		DerOutputStream handle = new DerOutputStream();
		DerOutputStream value = new DerOutputStream();
		DerOutputStream temp = null;

		try {
			temp = new DerOutputStream();

			if (attributes.containsKey(strings[86])) {
				temp.putOctetString((byte[]) attributes.get(strings[45]));
			} else {
				throw new KLMException(strings[59]);
			}

			// createTag(TAG_CONTEXT, true, n) builds a context-specific constructed tag, and write
			// wraps temp's bytes under it, so each element carries its number in the tag for
			// parseDer to test.
			value
					.write(
							DerValue.createTag(DerValue.TAG_CONTEXT, true,
									(byte) 0), temp);

			if (attributes.containsKey(strings[4])) {
				temp = new DerOutputStream();
				temp.putOctetString((byte[]) attributes.get(strings[79]));
				value.write(DerValue.createTag(DerValue.TAG_CONTEXT,
						true, (byte) 1), temp);
			}
			
			if (attributes.containsKey(strings[2])) {
				temp = new DerOutputStream();
				temp.putGeneralString((String) attributes.get(strings[67]));
				value.write(
						DerValue.createTag(DerValue.TAG_CONTEXT, true,
								(byte) 2), temp);
			}

			if (attributes.containsKey(strings[87])) {
				temp = new DerOutputStream();
				temp.putGeneralString((String) attributes.get(strings[5]));
				value.write(
						DerValue.createTag(DerValue.TAG_CONTEXT, true,
								(byte) 3), temp);
			}

			if (attributes.containsKey(strings[42])) {
				temp = new DerOutputStream();
				temp.putGeneralString((String) attributes.get(strings[19]));
				value.write(
						DerValue.createTag(DerValue.TAG_CONTEXT, true,
								(byte) 4), temp);
			}

			if (attributes.containsKey(strings[85])) {
				temp = new DerOutputStream();
				temp.putGeneralString((String) attributes.get(strings[41]));
				value.write(
						DerValue.createTag(DerValue.TAG_CONTEXT, true,
								(byte) 5), temp);
			}

			if (attributes.containsKey(strings[9])) {
				temp = new DerOutputStream();
				X509Certificate activeCert = (X509Certificate) attributes
						.get(strings[24]);

				if (activeCert == null) {
					temp.putNull();
				} else {
					temp.putOctetString(activeCert.getEncoded());
				}

				value.write(
						DerValue.createTag(DerValue.TAG_CONTEXT, true,
								(byte) 6), temp);
			}

			if (attributes.containsKey(strings[88])) {
				temp = new DerOutputStream();
				temp.putOctetString((byte[]) attributes.get(strings[38]));
				value.write(DerValue.createTag(DerValue.TAG_CONTEXT, true,
						(byte) 7), temp);
			}

			if (attributes.containsKey(strings[23])) {
				temp = new DerOutputStream();
				temp.putOctetString((byte[]) attributes.get(strings[44]));
				value.write(DerValue.createTag(DerValue.TAG_CONTEXT, true,
						(byte) 8), temp);
			}

			if (attributes.containsKey(strings[89])) {
				temp = new DerOutputStream();
				temp.putGeneralString((String) attributes.get(strings[43]));
				value.write(DerValue.createTag(DerValue.TAG_CONTEXT, true,
						(byte) 9), temp);
			}

			if (attributes.containsKey(strings[50])) {
				temp = new DerOutputStream();
				temp.putOctetString((byte[]) attributes.get(strings[49]));
				value.write(DerValue.createTag(DerValue.TAG_CONTEXT, true,
						(byte) 16), temp);
			}

			if (attributes.containsKey(strings[3])) {
				temp = new DerOutputStream();
				temp.putOctetString((byte[]) attributes.get(strings[40]));
				value.write(DerValue.createTag(DerValue.TAG_CONTEXT, true,
						(byte) 17), temp);
			}

			// These three elements are written on every export so that parseDer can restore the
			// entry's state instead of keeping the values its setters leave behind.
			temp = new DerOutputStream();
			temp.putUTCTime(timeStamp);
			value.write(DerValue.createTag(DerValue.TAG_CONTEXT, true,
					(byte) 18), temp);

			temp = new DerOutputStream();
			temp.putBoolean(updated);
			value.write(DerValue.createTag(DerValue.TAG_CONTEXT, true,
					(byte) 19), temp);

			temp = new DerOutputStream();
			temp.putBoolean(deleted);
			value.write(DerValue.createTag(DerValue.TAG_CONTEXT, true,
					(byte) 20), temp);

			if (attributes.containsKey(strings[76])) {
				temp = new DerOutputStream();
				temp.putGeneralString((String) attributes.get(strings[72]));
				value.write(DerValue.createTag(DerValue.TAG_CONTEXT, true,
						(byte) 21), temp);
				
				temp = new DerOutputStream();
				temp.putNull();
				value.write(DerValue.createTag(DerValue.TAG_CONTEXT, true,
						(byte) 22), temp);
				
				// The collected elements become the contents of one SEQUENCE, which is the outer
				// value parseDer requires.
				handle.write(DerValue.tag_Sequence, value);
			} else {
				temp = new DerOutputStream();
				temp.putNull();
				value.write(DerValue.createTag(DerValue.TAG_CONTEXT, true,
						(byte) 21), temp);
				
				handle.write(DerValue.tag_Sequence, value);
			}

			if (debug.isOn(strings[37]))
				debug.exit(strings[37], traceName, strings[63]);
		} catch (Exception e) {
			throw new KLMException(e);
		}
		
		return handle.toByteArray();
	}

	/**
	 * Turns each byte into two characters taken from the alphabet string; a null array gives null.
	 */
	private static String toHex(byte[] buf) {
		if (buf == null)
			return null;
		String hexChars = strings[69];
		StringBuffer result = new StringBuffer();
		
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xff makes negative bytes usable as indexes. For example, byte -85
			// becomes 171; then 171 / 16 = 10 and 171 % 16 = 11 pick the characters at positions
			// 10 and 11.
			int c = (int) buf[i] & 0xff;
			char c1 = hexChars.charAt(c / 16);
			char c2 = hexChars.charAt(c % 16);
			
			result.append(c1);
			result.append(c2);
		}
		return result.toString();
	}
	
	/**
	 * Filled once by the static block; the class's messages, trace labels and key names are looked
	 * up here by index.
	 */
	private static final String[] strings;
	
	// Decodes the string table from two encoded blocks, each with its own key
	static {
		// Holds 91 entries, indices 0 to 90.
		String[] tmp = new String[91];
		int i = 0;
		String g = "";
		int z = g.length();
		int rw = 11;
		int x = -1;
		int xorKey = 62;
		boolean lastBlock = false;
		while (true)
		{
			x++;
			String sizetra = g.substring(x, x + rw);
			char[] w = sizetra.toCharArray();
			int c = 0;
			do
			{
				char xx;
				switch (c % 7)
				{
					case 0: { xx = 105; break; }
					case 1: { xx = 67; break; }
					case 2: { xx = 46; break; }
					case 3: { xx = 33; break; }
					case 4: { xx = 97; break; }
					case 5: { xx = 108; break; }
					default: { xx = 54; break; }
				}
				w[c] = (char) (w[c] ^ (xorKey ^ xx));
				c++;
			} while (c < w.length);
			tmp[i++] = new String(w).intern();
			x += rw;
			// The character following each segment gives the length of the next one. When a block
			// runs out, the loop switches once to the second block, with its own segment length
			// and key, and stops after that block.
			if (x < z)
			{
				rw = g.charAt(x);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			g = "";
			z = g.length();
			rw = 10;
			x = -1;
			xorKey = 87;
			lastBlock = true;
		}
		strings = tmp;
		// Assigned only after the table is complete, since static finals must be set exactly once
		// in the initializer.
		KEY_SN = strings[45];
		KEY_WW_NAME = strings[79];
		KEY_TAG2 = strings[67];
		KEY_TAG3 = strings[5];
		KEY_TAG4 = strings[19];
		KEY_TAG5 = strings[41];
		KEY_CERTIFICATE = strings[24];
		KEY_UNLISTED = strings[70];
		KEY_EXTRA = strings[72];
		KEY_TAG7 = strings[38];
		KEY_TAG8 = strings[44];
		KEY_TAG9 = strings[43];
		KEY_TAG16 = strings[49];
		KEY_TAG17 = strings[40];
	}
}
