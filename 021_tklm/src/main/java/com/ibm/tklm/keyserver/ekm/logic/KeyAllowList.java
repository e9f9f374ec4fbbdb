/*
 * Keeps a fifteen-entry on/off mask that decides which token codes are allowed, plus static hex
 * and byte conversion helpers. A single shared instance is built through getInstance, and the
 * first build reads an OEM setting. One keyword selects singleMask, another selects fullMask, and
 * a third keeps the default mask. Any other value is split and each part is looked up in
 * tokenNames, turning on the matching mask slot. isAllowed then tests a token byte against that
 * shared static mask. enableAll and enableFirstOnly can swap the mask afterwards.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.util.Vector;

public class KeyAllowList {

	private final String componentName;
    /**
     * Guards the OEM parse so it runs once per class load, even if the constructor runs again.
     */
    private static int initCount=0;
    private static boolean parsed=false;
    private static KMSDebug debug=null;
    private static PropertyResource resource;
    private static KeyAllowList instance=null;
    /**
     * Holds the trimmed, lowercased entries whose tokenNames position fell inside the mask, in
     * parse order.
     */
    public static final Vector accepted;
    public static final byte[] emptyKeyBytes={};
    public static final byte[] emptyIdBytes={};
    public static final byte[] emptyDataBytes={};
    
    private String keyString=null;
    private String lastValue=null;
    private static final String tokenNames[];
		
    private static final int MASK_OFF=0;
    private static final int MASK_ON=1;
    private static final int MASK_SECOND=2;
    /**
     * Keeps the low eight bits, so a negative byte maps to 128 to 255 instead of a negative int.
     */
    private static final int BYTE_MASK=0x000000ff;
    
    /**
     * This is the default mask, with slots 0 to 5 on. It stays in use when the OEM setting matches
     * the third keyword, and it is the array that list parsing writes into.
     */
    private static byte[] mask={MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF};
    public static final byte[] singleMask={MASK_ON,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF,MASK_OFF};
    public static final byte[] fullMask={MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON,MASK_ON};

    private static final String[] strings;

    static {
    	// decode the packed string table, then set up the fields that depend on it
    	String[] decoded = new String[46];
    	// Each part is read from packed at position. Its characters are XORed with key combined
    	// with a mix value picked by the character's place modulo 7, and the result is interned
    	// into decoded. The char after a part gives the next part's length. After the first string
    	// runs out, a second pass repeats the loop with another key and then stops.
    	int count = 0;
    	String packed = "";
    	int packedLength = packed.length();
    	int partLength = 7;
    	int position = -1;
    	int key = 4;
    	boolean lastPart = false;
    	while (true) {
    		position++;
    		char[] chars = packed.substring(position, position + partLength).toCharArray();
    		int index = 0;
    		do {
    			int mix;
    			switch (index % 7) {
    				case 0: mix = 71; break;
    				case 1: mix = 21; break;
    				case 2: mix = 91; break;
    				case 3: mix = 100; break;
    				case 4: mix = 9; break;
    				case 5: mix = 81; break;
    				default: mix = 20; break;
    			}
    			chars[index] = (char) (chars[index] ^ (key ^ mix));
    			index++;
    		} while (index < chars.length);
    		decoded[count++] = new String(chars).intern();
    		position += partLength;
    		if (position < packedLength) {
    			partLength = packed.charAt(position);
    			continue;
    		}
    		if (lastPart) break;
    		packed = "";
    		packedLength = packed.length();
    		partLength = 7;
    		position = -1;
    		key = 100;
    		lastPart = true;
    	}
    	// resource, accepted and tokenNames are built from the decoded table, so they must follow
    	// the loop.
    	strings = decoded;
    	resource = new PropertyResource(strings[40]);
    	accepted = new Vector<>(20, 20);
    	// A token's position in this array is its mask slot. Only the first 15 of these 17 names
    	// can be enabled, because mask has 15 slots.
    	tokenNames = new String[] {strings[4], strings[13], strings[11], strings[32], strings[14], strings[45], strings[1], strings[16], strings[28], strings[17], strings[2], strings[12], strings[21], strings[37], strings[41], strings[9], strings[27]};
    }
    
    private KeyAllowList() {
    	componentName=strings[26];
    }

	private KeyAllowList(KMSDebug debugIn) {
		
		componentName=strings[38];
		debug=debugIn;
		
		if (initCount == 0) { 
			initCount++;

			//get oem string for ext key list name and initialize allowed enabled array
			keyString = resource.getOemString(strings[30]);
			// The first two keyword matches return at once and replace the mask by reference, so
			// isAllEnabled and the shortcut in isAllowed can test identity. The third keyword also
			// returns, leaving parsed false.
			if (keyString.equalsIgnoreCase(strings[42])) {
				mask = singleMask;
				return;
			} else if (keyString.equalsIgnoreCase(strings[43])) {
				mask = fullMask;
				return;
			} else if (keyString.equalsIgnoreCase(strings[29])) return;
			
			parsed=true;
			
			String[] parsedKeyStrings = keyString.split("");

			for (int i=0;i<parsedKeyStrings.length;i++) {
				// Normalizing before lookup means accepted stores the lowercase form, while
				// findIndex itself ignores case.
				parsedKeyStrings[i]=parsedKeyStrings[i].trim().toLowerCase();
				debug.trace(strings[6], strings[38], strings[36], parsedKeyStrings[i]);
				debug.trace(strings[6], strings[38], strings[23], parsedKeyStrings[i]);
				
				Integer index=findIndex(parsedKeyStrings[i]);
				debug.trace(strings[6], strings[38], strings[5], index.toString());
				
				// Slots 15 and 16 and the not-found value 17 fail this test, so those entries are
				// only traced. For example, a name at position 3 sets mask[3] and is added to
				// accepted.
				if(index < mask.length) {
					mask[index]=MASK_ON;
					accepted.add(parsedKeyStrings[i]);
				}
				else debug.trace(strings[6], strings[38], strings[23], strings[22]+parsedKeyStrings[i]);
				}
		}
	}
    
	// strings not found in cryptokeys return array length/size as index value
    private Integer findIndex(String key) { 
    	debug.entry(strings[20], strings[38], strings[31]);
    	
    	for(int i=0; i < tokenNames.length; i++) {
    		if(key.equalsIgnoreCase(tokenNames[i])) {
    			Integer index = new Integer(i);
    			debug.trace(strings[6], strings[38], strings[25], strings[0]+index.toString());
    			debug.exit(strings[6], strings[38], strings[25]);
    			return index;
    		}
    	}
		// 17 here means "not found", because tokenNames has 17 entries.
		Integer index = new Integer(tokenNames.length);
		debug.trace(strings[6], strings[38], strings[25], strings[7]+index.toString());
		debug.exit(strings[6], strings[38], strings[25]);
		return index; //return array length/size as default index value
    }

	public boolean isAllowed(byte tokenEnumByte, char[] message) {
		debug.entry(strings[6], strings[38], strings[33]);
		
        // This compares references, so it is true only after fullMask was assigned, not when every
        // slot happens to be on.
        if (mask == fullMask) return true; //shortcut full mask
		debug.trace(strings[6], strings[38], strings[34], strings[18]+tokenEnumByte);
        // The byte is read unsigned: -1 becomes 255, which is at least 15, so the result is false.
        // A byte of 2 checks mask[2].
        if(toUnsigned(tokenEnumByte) >= mask.length) {
			debug.trace(strings[6], strings[38], strings[34], strings[44]+mask.length+ strings[39]+toUnsigned(tokenEnumByte));
			debug.trace(strings[6], strings[38], strings[34], strings[8]);
			debug.exit(strings[6], strings[38], strings[34]);
        	return false;
        }
        	
        if (mask[toUnsigned(tokenEnumByte)] == MASK_ON) {
        	debug.trace(strings[6], strings[38], strings[34], strings[3]);
        	debug.exit(strings[6], strings[38], strings[34]);
        	return true;
        }
        else {
        	debug.trace(strings[6], strings[38], strings[34], strings[24]);
        	debug.exit(strings[6], strings[38], strings[34]);
        	return false;
        }
	}
	
	public void enableAll() {
		mask = fullMask;
	}
	
	public void enableFirstOnly() {
		mask = singleMask;
	}

	public static KeyAllowList getInstance(final KMSDebug debug) throws KLMException {
		// A null debug is rejected even when an instance already exists. Otherwise the first
		// instance is cached and every later debug argument is ignored.
		if(debug == null) throw new KLMException(strings[10]);
		if(instance != null) return instance;
		instance = new KeyAllowList(debug);
		return instance;
	}

	public static int toUnsigned(byte value) {
		return (value & BYTE_MASK);
	}
	
	public Vector getAccepted() {
		return accepted;
	}
	
    public boolean isAllEnabled() {
        if (mask == fullMask) return true;
        return false;
    } //fullmask test
    
    public boolean isParsed() {
    	if (parsed) return true;
    	return false;
    }

    public static String bytesToHex(byte[] bytes) {
        if(bytes == null) return null;
        char     ch1, ch2;
        // A byte of 0xFF gives b = 255, so characters 15 and 15 of the lookup string are appended.
        // A null array returns null rather than throwing.
        String LUT = strings[35];
        StringBuffer hexstring = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
                int b = ((int) bytes[i] & BYTE_MASK);
                ch1 = LUT.charAt(b/16);
                ch2 = LUT.charAt(b%16);
                hexstring.append(ch1);
                hexstring.append(ch2);
        }
        return hexstring.toString();
    }
    
    public static String bytesToHexLower(byte[] b) {
    	char[] hexDigits = "0123456789abcdef".toCharArray();
    	StringBuffer s = new StringBuffer (b.length * 2);
    	for (int i=0; i<b.length; i++) {
    	    // 0x3C produces '3' from the high nibble and then 'c' from the low nibble, giving two
    	    // characters per byte.
    	    s.append(hexDigits[(b[i] & 0xf0) >>> 4]);
    	    s.append(hexDigits[(b[i] & 0x0f)]);
    	}
    	return s.toString();
    }
    
    public static byte[] hexToBytes(String hex) throws NumberFormatException {
        
        int digits = hex.length();

        // Pad odd-length hex strings at the FRONT w/0
        byte bytes[] = new byte [(digits+1)/2];
        int byteCount = 0;
        // This is 0 for an odd length, so the first digit becomes the low nibble of a zero-filled
        // byte. For example, "abc" yields {0x0A, 0xBC}, while "1f" starts at 1 and yields {0x1F}.
        int nybbles = (hex.length() + 1) % 2;

        byte temp = 0;
        for(int i = 0; i < hex.length(); i++)
        {
            int nybble = 0;
            char c = hex.charAt(i);
            if (c >= '0' && c <= '9') {
                nybble = (int)c - '0';
            } else if (c >= 'A' && c <= 'F') {
                nybble = (int)c - 'A' + 10;
            } else if (c >= 'a' && c <= 'f') {
                nybble = (int)c-'a' + 10;
            } else {
                // Any character outside 0-9, A-F and a-f aborts the whole conversion, and no
                // partial array is returned.
                throw new NumberFormatException (strings[19]+c+strings[15]);
            }
            if(nybbles != 0) {
                temp = (byte) (nybble << 4);
            } else {
                // The high nibble was already shifted into temp. Adding the low nibble in byte
                // arithmetic still gives the right bits: 0xB0 plus 12 is stored as 0xBC.
                temp += (byte) nybble;
                bytes[byteCount++] = temp;
            }
            nybbles = (nybbles == 0) ? 1 : 0;
        }
        return bytes;
    }

}
