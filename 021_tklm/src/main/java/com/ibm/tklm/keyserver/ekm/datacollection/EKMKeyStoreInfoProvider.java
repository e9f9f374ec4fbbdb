/*
 * Picks the key used to serve an EKM request, either by cycling through a shared list of aliases
 * or by asking the key group manager for the next key of the key group set for a device type. Its
 * state is static: the alias vector comes from the VectorPoolManager pool, a counter drives the
 * round-robin, and the KeyServerManager given to the first constructor supplies Config and Audit.
 * When no key is found, the event is audited and a fallback string is returned or
 * NoKeyToServeException is thrown. LongToByteArray is a standalone helper that writes a long as
 * fixed-width big-endian bytes.
 */
package com.ibm.tklm.keyserver.ekm.datacollection;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.KeyServerManager;
import com.ibm.tklm.keyserver.ekm.keygroups.KeyGroupKey;
import com.ibm.tklm.keyserver.ekm.km.KeyManagerClient;

import java.util.Vector;

/**
 * Chooses the DKI alias or key group key that EKM code uses to serve a key.
 */
public class EKMKeyStoreInfoProvider {
	/**
	 * Position-indexed text table, filled once by the static block below and read throughout the
	 * class.
	 */
	private static final String[] s;
	static {
        // Strings are stored as length-prefixed chunks in two XOR-masked blocks
        String[] decoded = new String[34];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk; each later chunk is preceded by one character holding its own
        // length.
        int chunkLength = '\n';
        int index = -1;
        int key = 69;
        boolean lastBlock = false;
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 23;
                    break;
                case 4:
                    mask = 37;
                    break;
                case 5:
                    mask = 85;
                    break;
                default:
                    mask = 67;
                    break;
                }
                // Each char is XORed with the block key combined with a mask that repeats every
                // seven positions, so one routine serves both blocks with different keys.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            // While the block has more data, the char after the chunk is the next length; the
            // index++ at the loop top then steps past it.
            if (index < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (lastBlock)
                break;
            // After the first block ends, the loop moves to the second block with its own first
            // length and key, and stops when that block ends too.
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0016';
            index = -1;
            key = 79;
        }
        s = decoded;
    }

	private static  String symmetricKeySet = null;
	
	/**
	 * Round-robin counter; it only grows, and the modulo in chooseDKI maps it onto the alias list.
	 */
	private static long CurrentDKIinUse = 0L;
	/**
	 * Divisor for the round-robin, so it must be nonzero whenever vectorOfAliases has entries or
	 * chooseDKI throws ArithmeticException.
	 */
	public static long NumberofDKIaliases = 0L;
	
	/**
	 * Must be declared before vectorOfAliases: the VectorPoolManager constructor creates the
	 * static pool arrays that getVector scans, and without them getVector would fail with
	 * NullPointerException.
	 */
	public final static VectorPoolManager EKMVectorPool = new VectorPoolManager(25);
	static Vector vectorOfAliases = VectorPoolManager.getVector();

	/** Singleton instance of this class */
	private static EKMKeyStoreInfoProvider instance;
	private static Config config=null;
	private static KeyServerManager keyServerManager=null;
	
	/** Single instance of KMSDebug class */
    private static KMSDebug debug = KMSDebug.getInstance();
    
    // Properties Resource file used to read error messages
    private final PropertyResource propertyResource;
    
    private Audit audit = Audit.getInstance();
	
    /** This classes name */
    private final String className = EKMKeyStoreInfoProvider.class.getName();
	
	/**
	 * Constructor
	 * 
	 * @param ki  key server manager that supplies the Config and Audit instances
	 * 
	 */
	public EKMKeyStoreInfoProvider(KeyServerManager ki) {
		propertyResource = new PropertyResource(s[31]);
	    debug.entry(s[33],className,s[28]+ki);
		// Stored in the static field before the private constructor runs, because that constructor
		// reads Config and Audit from it.
		keyServerManager=ki;
				
		if(vectorOfAliases==null){
			vectorOfAliases=VectorPoolManager.getVector();
		}

		new EKMKeyStoreInfoProvider();

		debug.exit(s[33],className,s[12]);
	}

	private EKMKeyStoreInfoProvider() {
		propertyResource = new PropertyResource(s[32]);
		debug.entry(s[33],className,s[10]);
		
		config =keyServerManager.getConfig();

		audit = keyServerManager.getAudit();
		
		debug.exit(s[33],className,s[10]);
	
	}

	/**
	 * Get instance of EKMKeyStoreInfoProvider
	 * 
	 * @param ki key server manager used when the instance is first created
	 * 
	 * @return instance of EKMKeyStoreInfoProvider
	 */
	public static EKMKeyStoreInfoProvider getInstance( KeyServerManager ki) {
		// Not synchronized; after the first call the cached instance is returned and ki is
		// ignored.
		if (instance != null)
			return instance;
		instance = new EKMKeyStoreInfoProvider( ki);
		return instance;
	}
 	
	public String appendString(int RandomNumber){
		debug.entry(s[33],className,s[19]);
		debug.exit(s[33],className,s[26]);
		// Lowercase hex of the int, signed, e.g. 255 gives "ff" and -1 gives "-1".
		return Integer.toString(RandomNumber, 16);
	}
	
	public String chooseDKI() throws NoKeyToServeException {
		debug.entry(s[20],className,s[22]);
		
		// An empty list means no aliases were set up, so a key is taken from the default LTO key
		// group instead.
		if (vectorOfAliases.size() == 0) {
			KeyGroupKey sugk = null;
			
			try {
				String pgn = KeyManagerClient.getInstance().getKeyGroupName(s[13], KLMDeviceType.DefaultDeviceType.LTO.ordinal());
				// No key group for LTO: the event is audited and a fallback string is returned
				// instead of an exception.
				if (pgn == null) {
					debug.trace(s[33],className,s[2],s[5] + propertyResource.getString(s[14]));
					
					// Output audit data
					try {
						
						if(audit.isOn(s[11], s[27])){
							Runtime_Event dkiEvent = null;
							dkiEvent = new Runtime_Event(this, s[16], propertyResource.getString(s[0]), false);
							audit.record(dkiEvent);
						}
					} catch (Exception e) {
						
						e.printStackTrace();
					}
					
					return s[7];
				}
				
				sugk = keyServerManager.getKeyGroupManager().getNextKey(pgn, keyServerManager.getPasswordChars(), KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName());
				
				if (sugk == null) {
					debug.trace(s[33],className,s[2],s[23]);
					debug.trace(s[33],className,s[2],propertyResource.getString(s[9]));

					// Output audit data
					try {
						if(audit.isOn(s[30], s[4])){
							Runtime_Event dkiEvent = null;
							dkiEvent = new Runtime_Event(this, s[21], propertyResource.getString(s[3]), false);
							audit.record(dkiEvent);
						}

					} catch (Exception e) {
						
						e.printStackTrace();
					}
					
					return s[29];
				} else {
					debug.exit(s[33],className,s[2], s[6] + sugk.getAlias());
					return sugk.getAlias();
				}
			} catch (NoKeyToServeException nkts) {
				// Rethrown unchanged so the generic catch below does not turn it into a fallback
				// return.
				throw nkts;
			} catch (Exception e) {
				debug.trace(s[33],className,s[2],e);
				return s[29];
			}
			
		} else {
			debug.trace(s[33],className,s[2],s[1] + vectorOfAliases.elementAt((int)CurrentDKIinUse%(int)NumberofDKIaliases));
			// Post-increment picks the element, then advances; e.g. with 3 aliases and a counter
			// of 4, element 1 is returned and the counter becomes 5.
			return (String)vectorOfAliases.elementAt((int)CurrentDKIinUse++%(int)NumberofDKIaliases);
		}
	}

	public KeyGroupKey chooseDKI(int deviceTypeIndex) throws NoKeyToServeException {
		debug.entry(s[33],className,s[15]);
				
		try {
			String pgn = KeyManagerClient.getInstance().getKeyGroupName(s[8], deviceTypeIndex);
			String dtn = null;
			
			// The device type name is looked up only when a key group exists, so a null pgn leaves
			// dtn null and leads to the error branch.
			if (pgn != null)
				dtn = KeyManagerClient.getInstance().getDeviceTypeName(deviceTypeIndex);
			
			debug.trace(s[33],className,s[18],s[24]+dtn);
			
			if (pgn != null && dtn != null) {
				KeyGroupKey sugk = keyServerManager.getKeyGroupManager().getNextKey(pgn, keyServerManager.getPasswordChars(), dtn);

				if (sugk == null) {
					debug.trace(s[33],className,s[2],s[17]);
					debug.trace(s[33],className,s[2],propertyResource.getString(s[3]));

					// Output audit data
					try {
						if(audit.isOn(s[30], s[4])){
							Runtime_Event dkiEvent = null;
							dkiEvent = new Runtime_Event(this, s[21], propertyResource.getString(s[3]), false);
							audit.record(dkiEvent);
						}

					} catch (Exception e) {
						
						e.printStackTrace();
					}
					
					// Unlike the no-argument chooseDKI, a missing key here throws instead of
					// returning a fallback alias.
					throw new NoKeyToServeException();
				} else {
					debug.exit(s[33],className,s[2], s[1] + sugk.getAlias());
					return sugk;
				}
			} else {
				// The name is fetched again here because dtn is null when no key group was found.
				String dtName = KeyManagerClient.getInstance().getDeviceTypeName(deviceTypeIndex);
				String ex = propertyResource.getFormattedString(s[0],new Object[] {dtName} );
				debug.trace(s[33],className,s[2],ex);
				
				// Output audit data
				try {
					if(audit.isOn(s[30], s[4])){
						Runtime_Event dkiEvent = null;
						dkiEvent = new Runtime_Event(this, s[21], ex, false);
						audit.record(dkiEvent);
					}

				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				throw new NoKeyToServeException(ex);
			}
		} catch (NoKeyToServeException nkts) {
			throw nkts;
		} catch (Exception e) {
			debug.trace(s[33],className,s[2],e);
			// Other failures are traced and reported as a NoKeyToServeException without a message.
			throw new NoKeyToServeException();
		}
	}

	
	public static byte[] LongToByteArray(long value, int requiredNumOfBytes) throws Exception{
		byte[] byteArray = new byte[requiredNumOfBytes];
		
		// A negative value yields 16 hex digits (two's complement), so it needs all 8 bytes.
		String hexString = Long.toHexString(value);
		// Padding to an even length lets each pair of digits form exactly one byte.
		if (hexString.length()%2==1)
			hexString = "0" + hexString;
		
		// Rejects values that need more bytes than requested; value 0 becomes "00", one byte, so
		// requiredNumOfBytes 0 throws.
		if (hexString.length()/2>requiredNumOfBytes)
			throw new Exception(s[25]);
		
		// Right-align the hex digits in the byte array
		int byteArrayNumOfBytes = requiredNumOfBytes-(hexString.length()/2);

		// E.g. value 0x1234A with 4 bytes: "1234a" is padded to "01234a", the offset is 1, and the
		// result is {0x00, 0x01, 0x23, 0x4A}; the leading bytes stay zero.
		for (int i=0; i<hexString.length();i=2+i){
			byteArray[byteArrayNumOfBytes + i/2]=(byte)
				((byte)(Character.digit(hexString.charAt(i),16)<<4) | (byte)(Character.digit(hexString.charAt(i+1),16)));
			
		}

		return byteArray;
	}

}
