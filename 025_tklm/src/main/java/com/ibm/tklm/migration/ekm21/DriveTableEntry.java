package com.ibm.tklm.migration.ekm21;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

public class DriveTableEntry {
	private static final String[] decodedStrings;

	private KMSDebug debug;
	private String className = decodedStrings[47];

	/**
	 * custom attribute key constants
	 */
	public static final String TAPEDRIVE_SN;
	public static final String TAPEDRIVE_WWN;
	public static final String TAPEDRIVE_CALIAS;
	public static final String TAPEDRIVE_ADDR;
	public static final String TAPEDRIVE_ALIAS1;
	public static final String TAPEDRIVE_ALIAS2;
	public static final String TAPEDRIVE_DRIVECERT;
	public static final String TAPEDRIVE_SYMALIAS;
	public static final String TAPEDRIVE_DEVICE_TYPE_NAME;
	public static final String TAPEDRIVE_DAK;

	public static final String TAPEDRIVE_DSK;

	public static final String TAPEDRIVE_HMAC;
	public static final String TAPEDRIVE_HMAC_SECRET;

	public static final String TAPEDRIVE_EXTRA_INFO;

	public static final int TAPEDRIVE_SIZE = 12;

	/**
	 * Standard key/value pair objects
	 */
	public HashMap entryMap;
	public Date TimeStamp;
	public boolean updated;
	public boolean deleted;

	static {
		// decode the string table: two blocks of length-prefixed chunks, each
		// XORed with the block key and a seven-step mask
		String[] decoded = new String[60];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0010';
		int position = -1;
		int blockKey = 72;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 26;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 53;
					break;
				case 4:
					mask = 78;
					break;
				case 5:
					mask = 68;
					break;
				default:
					mask = 120;
					break;
				}
				chars[index] = (char) (chars[index] ^ (blockKey ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// switch to the second block
			encoded = "";
			encodedLength = ""
					.length();
			chunkLength = '\u001f';
			position = -1;
			blockKey = 27;
			secondBlock = true;
		}
		decodedStrings = decoded;
		TAPEDRIVE_ADDR = decoded[51];
		TAPEDRIVE_DEVICE_TYPE_NAME = decoded[30];
		TAPEDRIVE_WWN = decoded[43];
		TAPEDRIVE_CALIAS = decoded[46];
		TAPEDRIVE_HMAC = decoded[36];
		TAPEDRIVE_SN = decoded[23];
		TAPEDRIVE_DRIVECERT = decoded[4];
		TAPEDRIVE_ALIAS2 = decoded[59];
		TAPEDRIVE_EXTRA_INFO = decoded[25];
		TAPEDRIVE_DAK = decoded[11];

		TAPEDRIVE_ALIAS1 = decoded[19];
		TAPEDRIVE_SYMALIAS = decoded[52];
		TAPEDRIVE_HMAC_SECRET = decoded[21];
		TAPEDRIVE_DSK = decoded[16];

	}

	public void init(byte[] inputData) throws KLMException {

		// set the instantiation debugger
		debug = KMSDebug.getInstance();

		// guard against invalid parameters
		if (inputData == null) {
			// throw error here
			throw new KLMException(decodedStrings[54]);
		}

		// load the encoded data into the internal map
		importData(inputData);
	}

	/**
	 * Returns the WWName of this drive table entry, or null if none is set.
	 * 
	 * @return
	 * @throws KLMException
	 */
	public byte[] getWWName() throws KLMException {

		// add entry debugger
		if (debug.isOn(decodedStrings[22]))
			debug.entry(decodedStrings[22], className,
					decodedStrings[41]);

		// grab object only if not null and return it
		byte[] certChain = null;
		if (entryMap.containsKey(TAPEDRIVE_WWN)) {
			certChain = (byte[]) entryMap.get(TAPEDRIVE_WWN);
		}

		// add exit debugger
		if (debug.isOn(decodedStrings[22]))
			debug.exit(decodedStrings[22], className,
					decodedStrings[44]);
		return certChain;
	}

	/**
	 * Sets the WWName of this drive table entry
	 * 
	 * @param wwName
	 * @throws KLMException
	 */
	public void setWWName(byte[] wwName) throws KLMException {

		// add entry debugger
		if (debug.isOn(decodedStrings[22]))
			debug.entry(decodedStrings[22], className,
					decodedStrings[49]);

		if (wwName != null) {
			entryMap.put(decodedStrings[1], wwName);
			TimeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(decodedStrings[7]);
		}

		// add exit debugger
		if (debug.isOn(decodedStrings[22]))
			debug.exit(decodedStrings[22], className,
					decodedStrings[26]);
	}

	/**
	 * Get Serial Number for drive table entry
	 * 
	 * @return
	 * @throws KLMException
	 */
	public byte[] getSN() throws KLMException {

		// add entry debugger
		if (debug.isOn(decodedStrings[22]))
			debug.entry(decodedStrings[22], className,
					decodedStrings[27]);

		// retrieve the object
		byte[] scheme = null;
		if (entryMap.containsKey(TAPEDRIVE_SN)) {
			scheme = (byte[]) entryMap.get(TAPEDRIVE_SN);
		}

		// exit debugger
		if (debug.isOn(decodedStrings[22]))
			debug.exit(decodedStrings[22], className,
					decodedStrings[42]);

		return scheme;
	}

	/**
	 * This method will set the Serial Number associated with the drive table
	 * entry
	 * 
	 * @param serialNum
	 * @throws KLMException
	 */
	public void setSN(byte[] serialNum) throws KLMException {

		// add entry debugger
		if (debug.isOn(decodedStrings[38]))
			debug.entry(decodedStrings[22], className,
					decodedStrings[5]);

		/*
		 * Add object to hashmap
		 */
		if (serialNum != null) {
			entryMap.put(decodedStrings[14], serialNum);
			TimeStamp = new Date();
			updated = true;
		} else {
			throw new KLMException(decodedStrings[9]);
		}
		// add exit debugger
		if (debug.isOn(decodedStrings[22]))
			debug.exit(decodedStrings[22], className,
					decodedStrings[34]);
	}

	/**
	 * Imports the binary input data to the object using the Key/Value pair
	 * format established for the object to be stored as a <code>DriveTableEntry
	 * </code>
	 * 
	 * @param inputData
	 * @throws KLMException
	 */
	private void importData(byte[] inputData) throws KLMException {

		// instantiation debugger
		if (debug.isOn(decodedStrings[22]))
			debug.entry(decodedStrings[22], className,
					decodedStrings[17]);

		// guard against invalid parameters
		if (inputData == null) {
			// throw error here
			throw new KLMException(decodedStrings[32]);
		}

		/**
		 * Initialize entry map and convert byte[] data to Object Streams via
		 * ASN.1 Decoding
		 */
		try {

			// fill in DrivetableEntry from inputData
			DerValue dvParentSequence = new DerValue(inputData);
			if (dvParentSequence.getTag() != DerValue.tag_Sequence) {
				throw new KLMException(decodedStrings[8]);
			}

			DerInputStream parentStream = dvParentSequence.getData();

			// first element of the wrapped sequence
			DerValue dvTemp = parentStream.getDerValue();

			// serial number - required
			byte[] dvOctetData = null;
			if ((dvTemp.getTag() & 0x1f) == 0) {
				// assign sn
				dvOctetData = dvTemp.getData().getOctetString();

				// instantiate and assign HashMap
				if (dvOctetData != null) {
					entryMap = new java.util.HashMap(12);

					setSN(dvOctetData);
				} else {
					throw new KLMException(decodedStrings[55]);
				}
				// assign next sequence
				dvTemp = parentStream.getDerValue();
			} else {
				throw new KLMException(decodedStrings[48]);
			}

			// wwn information
			byte tag = dvTemp.getTag();
			if ((tag & 0x1f) == 1) {

				// assign wwn
				dvOctetData = dvTemp.getData().getOctetString();

				// instantiate and assign HashMap object
				if (dvOctetData != null) {
					setWWName(dvOctetData);
				}
				// assign next sequence
				dvTemp = parentStream.getDerValue();
				tag = dvTemp.getTag();
			}

			if ((tag & 0x1f) == 2) {

				String strA = dvTemp.getData().getGeneralString();

				// instantiate and assign HashMap object
				if (strA != null) {
					setObject(decodedStrings[15], strA);
				}
				// assign next sequence
				dvTemp = parentStream.getDerValue();
				tag = dvTemp.getTag();
			}

			if ((tag & 0x1f) == 3) {

				String dType = dvTemp.getData().getGeneralString();

				// instantiate and assign HashMap object
				if (dType != null) {
					setObject(decodedStrings[6], dType);
				}
				// assign next sequence
				dvTemp = parentStream.getDerValue();
				tag = dvTemp.getTag();
			}

			if ((tag & 0x1f) == 4) {

				String strC = dvTemp.getData().getGeneralString();

				// instantiate and assign HashMap
				if (strC != null) {
					setObject(decodedStrings[3], strC);
				}
				// assign next sequence
				dvTemp = parentStream.getDerValue();
				tag = dvTemp.getTag();
			}

			if ((tag & 0x1f) == 5) {

				String strC = dvTemp.getData().getGeneralString();

				// instantiate and assign HashMap
				if (strC != null) {
					setObject(decodedStrings[10], strC);
				}
				// assign next sequence
				dvTemp = parentStream.getDerValue();
				tag = dvTemp.getTag();
			}

			// drive certificate
			if ((tag & 0x1f) == 6) {

				// assign dcert
				byte[] driveCert = null;
				if ((dvTemp.getTag() & 0x1f) == DerValue.tag_Null) {
					dvTemp.getData().getNull();
				} else {
					driveCert = dvTemp.getData().getOctetString();
				}

				// convert to an X509Certificate and store it
				if (driveCert != null) {
					CertificateFactory cf = CertificateFactory.getInstance(decodedStrings[33]);
					X509Certificate driveCertX509 = (X509Certificate) cf
							.generateCertificate(new ByteArrayInputStream(driveCert));

					setObject(decodedStrings[45], driveCertX509);
				}
				// assign next sequence
				dvTemp = parentStream.getDerValue();
				tag = dvTemp.getTag();
			}

			if ((tag & 0x1f) == 7) {

				dvOctetData = dvTemp.getData().getOctetString();

				if (dvOctetData != null) {
					setObject(decodedStrings[35], dvOctetData);
				}
				// assign next sequence
				dvTemp = parentStream.getDerValue();
				tag = dvTemp.getTag();
			}
			
			// DAK (Device Authentication Key)
						if ((tag & 0x1f) == 8) {

							dvOctetData = dvTemp.getData().getOctetString();

							if (dvOctetData != null) {
								setObject(TAPEDRIVE_DAK, dvOctetData);
							}
							// assign next sequence
							dvTemp = parentStream.getDerValue();
							tag = dvTemp.getTag();
						}
						
						if ((tag & 0x1f) == 9) {

							String extraTableInfo = dvTemp.getData().getGeneralString();

							// instantiate and assign HashMap object
							if (extraTableInfo != null) {
								setObject(decodedStrings[37], extraTableInfo);
							}
							// assign next sequence
							dvTemp = parentStream.getDerValue();
							tag = dvTemp.getTag();
						}
						
						if ((tag & 0x1f) == 16) {

							byte[] b = dvTemp.getData().getOctetString();

							// instantiate and assign HashMap object
							if (b != null) {
								setObject(decodedStrings[20], b);
							}
							// assign next sequence
							dvTemp = parentStream.getDerValue();
							tag = dvTemp.getTag();
						}
						
						if ((tag & 0x1f) == 17) {

							byte[] b = dvTemp.getData().getOctetString();

							// instantiate and assign HashMap object
							if (b != null) {
								setObject(decodedStrings[0], b);
							}
							// assign next sequence
							dvTemp = parentStream.getDerValue();
							tag = dvTemp.getTag();
						}
						
						// Timestamp
						if ((tag & 0x1f) == 18) {

							// get timestamp
							TimeStamp = dvTemp.getData().getUTCTime();

							// set next data
							dvTemp = parentStream.getDerValue();
							tag = dvTemp.getTag();
						}

						// updated boolean
						if ((tag & 0x1f) == 19) {

							// instantiate updated boolean
							updated = dvTemp.getData().getDerValue()
									.getBoolean();

							// assign next sequence
							dvTemp = parentStream.getDerValue();
							tag = dvTemp.getTag();
						}

						// deleted boolean
						if ((tag & 0x1f) == 20) {

							// instantiate deleted boolean
							deleted = dvTemp.getData().getDerValue()
									.getBoolean();

							// assign next sequence
							dvTemp = parentStream.getDerValue();
							tag = dvTemp.getTag();
						}

						if ((tag & 0x1f) == 21) {

							String strP = null;

							// the value may be an ASN.1 NULL
							DerInputStream tempStream = dvTemp.getData();
							if (tempStream.peekByte() == DerValue.tag_Null) {
								tempStream.getNull();
							} else {
								strP = tempStream.getGeneralString();
								dvTemp = parentStream.getDerValue();
								tag = dvTemp.getTag();
							}
							if (strP != null) {
								setObject(decodedStrings[2], strP);
							}
						}
						
						// trailing NULL element
						if ((tag & 0x1f) == 22) {
							dvTemp.getData().getNull();
						}

		} catch (Throwable e) {
			e.printStackTrace();
			throw new KLMException(e);
		}

		// exit debugger
		if (debug.isOn(decodedStrings[22]))
			debug.exit(decodedStrings[22], className,
					decodedStrings[12]);
	}

	/**
	 * This method will return an object from the entry map for a String
	 * identifying a particular key within the Data Mapping scheme. If the key
	 * is null or does not exist in the map, then <code>null</code> is returned
	 * 
	 * @param key
	 * @return
	 * @throws KLMException
	 */
	public Object getObject(String key) throws KLMException {

		// apply entry debugger
		debug.entry(decodedStrings[22], className,
				decodedStrings[13] + key);

		// guard against inappropriate key and value pairs
		if (key == null) {
			return null;
		}

		// guard against invalid key
		if (!isValidEntryType(key)) {
			throw new KLMException(decodedStrings[50]);
		}

		// if key not held by entry map, return null
		if (!entryMap.containsKey(key)) {
			debug.exit(decodedStrings[22], className,
							decodedStrings[58]);
			return null;
		}

		debug.exit(decodedStrings[22], className,
				decodedStrings[39]);
		return entryMap.get(key);
	}

	/**
	 * This method will update the entry map with the <code>String</code> key and
	 * value pairing passed into the method.
	 * 
	 * @param key
	 * @param value
	 * @throws KLMException
	 */
	public void setObject(String key, Object value) throws KLMException {

		// enter debugger
		if (debug.isOn(decodedStrings[22]))
			debug.entry(decodedStrings[22], className,
					decodedStrings[57]);

		// guard against inappropriate key and value pairs
		if (key == null)
			throw new KLMException(decodedStrings[28]);

		// if key not specified correctly, throw an error
		if (!isValidEntryType(key)) {
			throw new KLMException(decodedStrings[31]);
		}

		// if value is null, throw an error
		if (value == null) {
			throw new KLMException(decodedStrings[18]);
		}

		// modify/update the key and value pair
		entryMap.put(key, value);

		// assign updated value
		TimeStamp = new Date();
		updated = true;

		// add exit debugger
		if (debug.isOn(decodedStrings[22]))
			debug.exit(decodedStrings[22], className,
					decodedStrings[53]);
	}

	/**
	 * Decides whether a valid key which matches one of the available Entry
	 * types. Note - does not determine existence in the map
	 * 
	 * @return
	 */
	public boolean isValidEntryType(String key) {

		// add entry debugger
		if (debug.isOn(decodedStrings[22]))
			debug.entry(decodedStrings[22], className,
					decodedStrings[24]);

		if (key != null) {

			// add exit debugger
			if (debug.isOn(decodedStrings[22]))
				debug.exit(decodedStrings[22], className,
							decodedStrings[56]);

			return (key.equalsIgnoreCase(TAPEDRIVE_SN)
					|| key.equalsIgnoreCase(TAPEDRIVE_WWN)
					|| key.equalsIgnoreCase(TAPEDRIVE_CALIAS)
					|| key.equalsIgnoreCase(TAPEDRIVE_ADDR)
					|| key.equalsIgnoreCase(TAPEDRIVE_ALIAS1)
					|| key.equalsIgnoreCase(TAPEDRIVE_ALIAS2)
					|| key.equalsIgnoreCase(TAPEDRIVE_SYMALIAS)
					|| key.equalsIgnoreCase(TAPEDRIVE_DRIVECERT)
					|| key.equalsIgnoreCase(TAPEDRIVE_DAK)
					|| key.equalsIgnoreCase(decodedStrings[29])
					|| key.equalsIgnoreCase(TAPEDRIVE_HMAC)
					|| key.equalsIgnoreCase(TAPEDRIVE_HMAC_SECRET)
					|| key.equalsIgnoreCase(TAPEDRIVE_EXTRA_INFO) || key
						.equalsIgnoreCase(decodedStrings[40]));
		}

		// add exit debugger
		if (debug.isOn(decodedStrings[22]))
			debug.exit(decodedStrings[22], className,
					decodedStrings[56]);

		return false;
	}
}
