/*
 * Turns one DER-encoded record into a map of named fields and lets callers read and change those
 * fields. init must run first: it sets the debug handle and then parses the bytes, and the map
 * itself is only created during that parse. The first element of the outer SEQUENCE is required;
 * the optional ones after it are matched by tag number in one fixed ascending order. Every setter
 * stores its value in the shared map and then sets TimeStamp and updated, so parsing marks the
 * entry as changed unless stored values for those two fields come later in the input.
 */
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

public class DriveTableEntry{
	
	/**
	 * Table built once in the static initializer; every message, debug label and key constant in
	 * the class is an index into it.
	 */
	private static final String[] lookupStrings;
	static {
		String[] strings = new String[60];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunk = 16;
		int pos = -1;
		int key = 107;
		boolean lastPart = false;
		// Each pass copies chunk characters starting just after pos and XORs each one with key ^
		// mask, where the mask is picked by the character's position mod 7. The result is interned
		// into the next slot, and the character after the copied run gives the next chunk length.
		// When the first block runs out, the loop switches to the second block with key 2 and
		// chunk 3, and it stops when that block runs out too.
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunk).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0: mask = 120; break;
				case 1: mask = 99; break;
				case 2: mask = 21; break;
				case 3: mask = 89; break;
				case 4: mask = 49; break;
				case 5: mask = 55; break;
				default: mask = 121; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			pos += chunk;
			if (pos < encodedLength) {
				chunk = encoded.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the remaining strings come from a second block with its own key
			encoded = "";
			encodedLength = encoded.length();
			chunk = 3;
			pos = -1;
			key = 2;
			lastPart = true;
		}
		lookupStrings = strings;
	}
    public HashMap entryMap;
    public java.util.Date TimeStamp; /* Time of the last change */ 
    public boolean updated; /* has the entry been modified since its creation?*/ 
    public boolean deleted; /* has the entry been deleted?*/ 
    private KMSDebug debug;
    private String className=lookupStrings[7];
    /* Tape drive table entry keys */ 
    public static final String TAPEDRIVE_SN = lookupStrings[25];
    public static final String TAPEDRIVE_WWN=lookupStrings[5];
    public static final String TAPEDRIVE_CALIAS=lookupStrings[33];
    public static final String TAPEDRIVE_ADDR=lookupStrings[29];
    public static final String TAPEDRIVE_ALIAS1=lookupStrings[40];
    public static final String TAPEDRIVE_ALIAS2=lookupStrings[34];
    public static final String TAPEDRIVE_DRIVECERT=lookupStrings[31];
    public static final String TAPEDRIVE_SYMALIAS=lookupStrings[50];
    public static final String TAPEDRIVE_DEVICE_TYPE_NAME=lookupStrings[21];
    public static final String TAPEDRIVE_DAK=lookupStrings[3];
    public static final String TAPEDRIVE_DSK = lookupStrings[42];
    public static final String TAPEDRIVE_HMAC = lookupStrings[26];
    public static final String TAPEDRIVE_HMAC_SECRET = lookupStrings[9];
    public static final String TAPEDRIVE_EXTRA_INFO=lookupStrings[0];
    public static final int TAPEDRIVE_SIZE=12; /* Initial capacity of the entry map*/ 
    
    
    /**
     * debug must be assigned before importData runs, because importData and every setter it calls
     * read debug. Null input is rejected here before any parsing happens.
     */
    public  void init(byte[] importBytes)  throws KLMException {
		try{
		debug=KMSDebug.getInstance();
		if(importBytes == null){
			throw new KLMException(lookupStrings[6]);
		}
		importData(importBytes);
		} catch(KLMException e){
			throw e;
		}
		
	}
    /**
     * 
     * Gets the entry's WW name.
     * @return the WW Name, null if it is not defined.
     * @exception KLMException
     */
    public byte[] getWWName() throws KLMException {
    	
		if(debug.isOn(lookupStrings[41])){
			debug.entry(lookupStrings[41],
				className, lookupStrings[55] );
		} 
	
		// Returns the stored array itself, so changes made by the caller show up in the entry.
		if (entryMap.containsKey(lookupStrings[5])) {
			if(debug.isOn(lookupStrings[41])){
				debug.exit(lookupStrings[41],
					className, lookupStrings[13] );
			}
			return (byte[])entryMap.get(lookupStrings[5]);
		}
		if(debug.isOn(lookupStrings[41])){
			debug.exit(lookupStrings[41],
				className, lookupStrings[13] );
		}
		return null;
	}
    /**
     * 
     * Sets the entry's WW name.
     * 
     * @param wwname the WW name
     * @exception KLMException
     */
    public void setWWName(byte[] wwname) throws KLMException{
		
		if(debug.isOn(lookupStrings[19])){
			debug.entry(lookupStrings[41],
					className, lookupStrings[18] );
		} 
		// A null value raises KLMException and leaves the map, TimeStamp and updated unchanged. A
		// non-null value is stored and stamps the entry.
		if (wwname != null) {
			entryMap.put(lookupStrings[16], wwname);
			TimeStamp = new Date();
			updated = true;
			if(debug.isOn(lookupStrings[41])){
				debug.exit(lookupStrings[41],
						className, lookupStrings[59] );
			}
			return;
		}
		throw new KLMException(lookupStrings[14]);
	}
    
    /**
     * Returns null when no value is present rather than throwing.
     */
    public byte[] getSN() throws KLMException {
    	
    	if(debug.isOn(lookupStrings[41])){
			debug.entry(lookupStrings[41],
				className, lookupStrings[22] );
    	}
		if (entryMap.containsKey(lookupStrings[53])) {
			if(debug.isOn(lookupStrings[41])){
				debug.exit(lookupStrings[41],
					className, lookupStrings[20] );
			}	
			return (byte[])entryMap.get(lookupStrings[25]);
		}
		if(debug.isOn(lookupStrings[41])){
			debug.exit(lookupStrings[41],
				className, lookupStrings[20] );
			}
		return null;
	}
    /**
     * Same contract as the other setters: null throws, and a non-null value is stored and marks
     * the entry updated with the current time.
     */
    public void setSN(byte[] sn) throws KLMException{
		
		if(debug.isOn(lookupStrings[41])){
			debug.entry(lookupStrings[41],
					className, lookupStrings[46] );
		}
		if (sn != null) {
			entryMap.put(lookupStrings[25], sn);
			TimeStamp = new Date();
			updated = true;
			if(debug.isOn(lookupStrings[41])){
				debug.exit(lookupStrings[41],
						className, lookupStrings[38] );
		}
		} else {
			throw new KLMException(lookupStrings[43]);
		}
	}
    
    /**
     * Reads the children of the outer SEQUENCE one by one through retval.getData(). Each check
     * that matches consumes its element and fetches the next one. A check that does not match
     * falls through to the later checks, so absent fields are skipped. An element whose tag number
     * is lower than every check still ahead matches nothing, and reading stops there.
     */
    private void importData(byte[] importBytes) throws KLMException {	
		if(debug.isOn(lookupStrings[41])){
			debug.entry(lookupStrings[41],
				className, lookupStrings[36] );
		}
		if (importBytes == null) {
			throw new KLMException(lookupStrings[17]);
		}
		try {
			DerValue retval = new DerValue(importBytes);
			// Input whose outer tag is not SEQUENCE is refused before any field is read.
			if (retval.getTag() != DerValue.tag_Sequence) {
				throw new KLMException(lookupStrings[12]);
			}
			DerValue nextval = retval.getData().getDerValue();
			// (tag & 0x1f) keeps only the tag number and drops the class and constructed bits. For
			// example, a context-specific constructed [0] is 0xA0, and 0xA0 & 0x1f = 0. The first
			// element must carry number 0, or the whole import fails.
			if ((nextval.getTag()&0x1f) == 0) {
				byte[] serialNumber = nextval.getData().getOctetString();
				if(serialNumber != null) {
					// The map is created here, so each import starts from an empty map with room
					// for 12 entries. setSN then sets TimeStamp and updated.
					entryMap = new HashMap<Object, Object>(TAPEDRIVE_SIZE);
					setSN(serialNumber);
				}else {
					throw new KLMException(lookupStrings[37]);
				}

				nextval = retval.getData().getDerValue();
				byte tag = nextval.getTag();

				// Numbers 1 through 9 are tested in ascending order. For example, an input whose
				// second element is [3] skips the checks for 1 and 2 and stores the string under
				// TAPEDRIVE_ADDR.
				if ((tag&0x1f) == 1) {
					byte[] wwName = nextval.getData().getOctetString();
					if(wwName != null) {
						setWWName(wwName);
					}

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}
				if ((tag&0x1f) == 2) {
					String alias = nextval.getData().getGeneralString();
					if(alias != null) {
						setObject(TAPEDRIVE_CALIAS,alias);
					}

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}
				if ((tag&0x1f) == 3) {
					String address = nextval.getData().getGeneralString();
					if(address != null) {
						setObject(TAPEDRIVE_ADDR, address);
					}

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}
				if ((tag&0x1f) == 4) {
					String alias1 = nextval.getData().getGeneralString();
					if(alias1 != null) {
						setObject(TAPEDRIVE_ALIAS1, alias1);
					}

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}
				if ((tag&0x1f) == 5) {
					String alias2 = nextval.getData().getGeneralString();
					if(alias2 != null) {
						setObject(TAPEDRIVE_ALIAS2, alias2);
					}

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}

				// The octet string is parsed as an X.509 certificate with CertificateFactory. The
				// parsed object is stored, not the raw bytes, so malformed certificate data aborts
				// the import.
				if ((tag&0x1f) == 6) {
					
					byte[] certbytes = null;
					if ((nextval.getTag()&0x1f) == 5) {
						nextval.getData().getNull();
					} else {
						certbytes = nextval.getData().getOctetString();
					}
					if(certbytes != null) {
						X509Certificate driveCert = null;
						CertificateFactory certFactory = CertificateFactory.getInstance(lookupStrings[51]);
						driveCert = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(certbytes));
						setObject(TAPEDRIVE_DRIVECERT,driveCert);
					}

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}

				if ((tag&0x1f) == 7) {
					byte[] dak= nextval.getData().getOctetString();
					if(dak != null) {
						setObject(TAPEDRIVE_DAK,dak);
					}

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}
				if ((tag&0x1f) == 8) {
					byte[] dsk = nextval.getData().getOctetString();
					if(dsk != null) {
						setObject(TAPEDRIVE_DSK,dsk);
					}

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}

				if ((tag&0x1f) == 9) {
					String hmac = nextval.getData().getGeneralString();
					if(hmac != null) {
						setObject(TAPEDRIVE_HMAC,hmac);
					}

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}
				// After 9 the numbering jumps to 16, so elements numbered 10 to 15 match no check
				// and stop the parse.
				if ((tag&0x1f) == 16) {
					byte[] hsecret = nextval.getData().getOctetString();
					if(hsecret != null) {
						setObject(TAPEDRIVE_HMAC_SECRET,hsecret);
					}

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}

				if ((tag&0x1f) == 17) {
					byte[] extra = nextval.getData().getOctetString();

					if(extra != null) {
						setObject(TAPEDRIVE_EXTRA_INFO,extra);
					}

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}
				// A stored UTC time replaces the TimeStamp that the earlier setters set to the
				// current time.
				if ((tag&0x1f) == 18) {
					TimeStamp = nextval.getData().getUTCTime();

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}
				if ((tag&0x1f) == 19) {
					// The boolean sits one level deeper, as the first value inside this element's
					// content. When present, it overrides the true that the earlier setters left
					// in updated.
					updated = nextval.getData().getDerValue().getBoolean();

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}

				if ((tag&0x1f) == 20) {
					deleted = nextval.getData().getDerValue().getBoolean();

					nextval = retval.getData().getDerValue();
					tag = nextval.getTag();
				}

				// If the content starts with a DER NULL, the NULL is consumed and nothing is
				// stored under TAPEDRIVE_SYMALIAS. Otherwise the string is read and the next
				// element is fetched.
				if ((tag&0x1f) == 21) {
					
					String symAlias = null;
					DerInputStream derIn = nextval.getData();
					int containingTag = derIn.peekByte();
					if(containingTag == DerValue.tag_Null) {
						derIn.getNull();
					} else {
						symAlias = derIn.getGeneralString();	
						nextval = retval.getData().getDerValue();
						tag = nextval.getTag();
					}

					if(symAlias != null) {
						setObject(TAPEDRIVE_SYMALIAS,symAlias);
					}
				}

				if ((tag&0x1f) == 22) {
					nextval.getData().getNull();
				} 

			}else{
				throw new KLMException(lookupStrings[2]);
			}
		
		}

		catch (Throwable e) {
			e.printStackTrace();
			throw new KLMException(e);
		}

		if(debug.isOn(lookupStrings[41])){
			debug.exit(lookupStrings[41],
				className, lookupStrings[57] );
		}
	}
    
    /**
     * Unlike the other methods, this logs entry without checking debug.isOn. A null key returns
     * null, an unknown key throws, and a known key returns its value or null.
     */
    public Object getObject(String key) throws KLMException {
    	
    	debug.entry(lookupStrings[41],
				className, lookupStrings[44]+key );
		if(key==null)
			return null;	 
		// Validation ignores case, but the HashMap lookup does not. A key must therefore match the
		// stored spelling exactly to find a value.
		if (isValidEntryType(key)) { 
			if (entryMap.containsKey(key)) {
				debug.exit(lookupStrings[41],
						className, lookupStrings[56] );
				return entryMap.get(key);
			} else {
				debug.exit(lookupStrings[41],
						className, lookupStrings[28] );
				return null;
			}
		}
		throw new KLMException(lookupStrings[49]);
	}
    /**
     * A null type or null value throws KLMException, and so does a type that isValidEntryType
     * rejects. Only an accepted pair is stored, and it sets TimeStamp to now and updated to true.
     */
    public void setObject(String entryType, Object entryObject) throws KLMException {

		if(debug.isOn(lookupStrings[41])){
			debug.entry(lookupStrings[41],
				className, lookupStrings[35] );
		}
		if(entryType == null){
			throw new KLMException(lookupStrings[24]);
		}
			
		if (isValidEntryType(entryType)) {
			if (entryObject != null) {

				entryMap.put(entryType, entryObject);
				TimeStamp = new Date();
				updated = true;

				if(debug.isOn(lookupStrings[41])){
					debug.exit(lookupStrings[41],
							className, lookupStrings[47] );
				}
				return;
			}
			throw new KLMException(lookupStrings[30]);
		}else{
			throw new KLMException(lookupStrings[15]);
		}
	}
    
    /**
     * Compares the key, ignoring case, against a fixed set of table strings. A null key returns
     * false, and in both paths the debug exit is logged before returning.
     */
    public boolean isValidEntryType(String key) {
		if(debug.isOn(lookupStrings[41] )){
			debug.entry(lookupStrings[41],
					className,lookupStrings[39] );
		}	
		if (key != null) {
		
			if(debug.isOn(lookupStrings[41] )){
				debug.exit(lookupStrings[41],
						className,lookupStrings[54] );
			}
			return (key.equalsIgnoreCase(lookupStrings[25])
					|| key.equalsIgnoreCase(lookupStrings[5])
					|| key.equalsIgnoreCase(lookupStrings[45])
					|| key.equalsIgnoreCase(lookupStrings[52])
					|| key.equalsIgnoreCase(lookupStrings[1])
					|| key.equalsIgnoreCase(lookupStrings[8])
					|| key.equalsIgnoreCase(lookupStrings[27])
					|| key.equalsIgnoreCase(lookupStrings[32])
					|| key.equalsIgnoreCase(lookupStrings[58])
					|| key.equalsIgnoreCase(lookupStrings[23])
					|| key.equalsIgnoreCase(lookupStrings[10])
					|| key.equalsIgnoreCase(lookupStrings[11])
					|| key.equalsIgnoreCase(lookupStrings[4])
					|| key.equalsIgnoreCase(lookupStrings[48]));
		}
		if(debug.isOn(lookupStrings[41] )){
			debug.exit(lookupStrings[41],
					className,lookupStrings[54] );
		}	
		return false;
	}

}
