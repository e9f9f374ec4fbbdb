/*
 * Picks the key alias or key group entry that the EKM key server serves next, and converts longs
 * to fixed-width byte arrays. A singleton built by getInstance keeps the key server, its config
 * and its audit in static fields. chooseDKI either rotates through a shared static alias vector
 * claimed from a VectorPoolManager pool, or, when that vector is empty or a device level is given,
 * asks KeyManager2 for the key group and the key group manager for that group's next key. Missing
 * groups or keys are traced, and audited when auditing is on.
 */
package com.ibm.tklm.keyserver.ekm.datacollection;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;
import com.ibm.tklm.keyserver.ekm.keygroups.KeyGroupEntry;
import com.ibm.tklm.keyserver.ekm.km.KeyManager2;

import java.util.Vector;

public class EKMKeyStoreInfoProvider {
	private static final String[] strings;
	static private String symmetricKeySet = null;
	 /**
	  * Rotation counter for the cached aliases; chooseDKI() increments it after each use and takes
	  * it modulo NumberofDKIaliases.
	  */
	 static private long CurrentDKIinUse =0;
	 /**
	  * Count of aliases to rotate over; chooseDKI() divides by it, so it must be positive whenever
	  * vectorOfAliases is non-empty.
	  */
	 public static long NumberofDKIaliases=0;
	
	private final PropertyResource propertyResource;
	/**
	 * Shared pool of 25 vectors; vectorOfAliases is claimed from it at class load, and all
	 * instances share that one vector.
	 */
	public static final VectorPoolManager EKMVectorPool = new VectorPoolManager(25);
	
	static Vector vectorOfAliases = EKMVectorPool.getVector();
	
	private static EKMKeyStoreInfoProvider instance;
	private static Config config = null;
	private static EkmKeyServer keyServer = null;

	private static KMSDebug debug = KMSDebug.getInstance();

	private Audit audit;

	private final String className;
	
	// Decodes the string table: two encoded blocks, each a sequence of length-prefixed chunks
	static {
		String[] decoded = new String[34];
		int count = 0;
		String title = "";
		int length = title.length();
		// Each chunk's length comes from the character right after the previous chunk. The first
		// block starts with a fixed chunk length of 21 and key 14, the second with 12 and key 53.
		int x = 21;
		int key = 14;
		boolean secondBlock = false;
		int i = -1;
		while (true)
		{
			i++;
			char[] chars = title.substring(i, i + x).toCharArray();
			int iii = 0;
			do
			{
				int hash;
				switch( iii % 7 )
				{
					case 0:
						hash = 82;
						break;
					case 1:
						hash = 112;
						break;
					case 2:
						hash = 31;
						break;
					case 3:
						hash = 87;
						break;
					case 4:
						hash = 7;
						break;
					case 5:
						hash = 6;
						break;
					default:
						hash = 8;
						break;
				}
				// Each character is XORed with the block key combined with a value cycling over
				// seven positions, so position 7 reuses the mask of position 0.
				chars[iii] = (char) (chars[iii] ^ (key ^ hash));
				iii++;
			} while (iii < chars.length);
			decoded[count++] = new String(chars).intern();
			i = i + x;
			if (i < length)
			{
				x = title.charAt(i);
				continue;
			}
			if (secondBlock)
			{
				break;
			}
			secondBlock = true;
			title = "";
			length = title.length();
			x = 12;
			key = 53;
			i = -1;
		}
		strings = decoded;
	}
	
	public EKMKeyStoreInfoProvider(EkmKeyServer keyServer)
	{
	propertyResource = new PropertyResource(strings[11]);
		
		audit = Audit.getInstance();
		className = EKMKeyStoreInfoProvider.class.getName();
		debug.entry(strings[7], className,strings[22]+keyServer);
		// Must be set before the private constructor runs, since that constructor reads config and
		// audit from this static field.
		this.keyServer=keyServer;
		if(vectorOfAliases ==null) vectorOfAliases=EKMVectorPool.getVector();
		// loads the shared configuration and audit from the key server
		new EKMKeyStoreInfoProvider();
		debug.exit(strings[7], className,strings[3]);
		
	}
	
	private EKMKeyStoreInfoProvider()
	{

		propertyResource = new PropertyResource(strings[18]);
		audit = Audit.getInstance();
		className = EKMKeyStoreInfoProvider.class.getName();
		debug.entry(strings[7], className,strings[9]);
		// Overwrites the static config, so the newest key server's config is used by every
		// instance.
		config = EKMKeyStoreInfoProvider.keyServer.getConfig();
		audit = EKMKeyStoreInfoProvider.keyServer.getAudit();
		debug.exit(strings[7], className,strings[3]);
	}

	/**
	 * The first call builds the instance; later calls return it unchanged and ignore their
	 * keyServer argument.
	 */
	public static EKMKeyStoreInfoProvider getInstance(EkmKeyServer keyServer) {
		if (instance != null) {
			return instance;
		}
		
		instance = new EKMKeyStoreInfoProvider(keyServer);
		return instance;
	}


	
	
	
///// Returns the value as a hexadecimal string
	public String appendString(int i)
	{
		debug.entry(strings[7], className,strings[23]);
		debug.exit(strings[7], className,strings[32]);
		// Lowercase digits with a leading minus for negatives, e.g. 255 gives "ff" and -255 gives
		// "-ff".
		return Integer.toString(i,16);
	}


//	 Returns the alias of the next key to serve
	public String chooseDKI() throws NoKeyToServeException
	{
		debug.entry(strings[30], className,strings[17]);
			//No cached aliases: take the next key of the LTO key group
		if(vectorOfAliases.size()==0)
		{		
			try
			{
				// The LTO device type's ordinal selects the group; a null group is audited and
				// answered with a fixed string rather than an exception.
				String groupName = KeyManager2.getInstance().getKeyGroupName(strings[28], KLMDeviceType.DefaultDeviceType.LTO.ordinal());
				if(groupName==null)
				{
					debug.trace(strings[7], className,strings[12],strings[13]+propertyResource.getString(strings[6]));
					try {
						if (audit
								.isOn(strings[27],
										strings[14])) {
							Runtime_Event evt = new Runtime_Event(
									this, strings[31],
									propertyResource.getString(strings[8]),false);
							audit.record(evt);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return(strings[24]);
				}
				// Passes the key server password and the LTO type name so the key group manager
				// can hand out its next key entry.
				KeyGroupEntry e = keyServer.getKeyGroupManager().getNextKey(groupName , keyServer.getPassword(), KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName());
			
				if (e == null) {
					debug.trace(strings[7], className,strings[12],strings[25]);
					debug.trace(strings[7], className,strings[12],propertyResource.getString(strings[2]));
					try {
						if (audit
								.isOn(strings[5],
										strings[19])) {
							Runtime_Event evt = new Runtime_Event(
									this, strings[1],
									propertyResource.getString(strings[15]),false);
							audit.record(evt);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return (strings[29]);

				}
				debug.exit(strings[7], className,strings[12],strings[26]+e.getKeyAlias());
				return (e.getKeyAlias());
			}catch (NoKeyToServeException nse) {
				throw nse;
			}
			catch (Exception ne) {
				debug.trace(strings[7], className,strings[12],ne);
				return(strings[29]);				
			}
		}
		else // Rotate through the cached aliases
		{
			// Traces the same index that the next line returns, computed before the counter moves.
			debug.trace(strings[7], className,strings[12],strings[0]+vectorOfAliases.elementAt((int) CurrentDKIinUse % (int) NumberofDKIaliases));
			// The post-increment makes each call advance one slot: with 3 aliases and the counter
			// at 4, index 1 is returned and the counter becomes 5.
			return((String) vectorOfAliases.elementAt((int) CurrentDKIinUse++ % (int) NumberofDKIaliases));			
		}
	}
	
	
//	 Returns the next key to serve for the given device type
	public KeyGroupEntry chooseDKI(int eDIlevel) throws NoKeyToServeException
	{
		debug.entry(strings[7], className,strings[20]);
		try
		{
			// eDIlevel serves both as the group lookup value and as the device type index; the
			// type name is only looked up once a group exists.
			String groupName =KeyManager2.getInstance().getKeyGroupName(strings[4], eDIlevel);
			KeyManager2 keyManager = KeyManager2.getInstance();
			String selectedDeviceTypeName = null;
			if (groupName != null)
			{
				selectedDeviceTypeName = keyManager.getDeviceTypeName(eDIlevel);
			}

			debug.trace(strings[7],className, strings[33], strings[21]+selectedDeviceTypeName);
			// Either lookup missing ends the call with an audited NoKeyToServeException carrying
			// the formatted message.
			if (groupName==null || selectedDeviceTypeName==null)
			{	
				String message = propertyResource.getFormattedString(strings[8], new Object[]{keyManager.getDeviceTypeName(eDIlevel)});
				debug.trace(strings[7], className,strings[12],message);
				try {
					if (audit
							.isOn(strings[5],
									strings[19])) {
						Runtime_Event evt = new Runtime_Event(
								this, strings[1],
								message,false);
						audit.record(evt);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				throw new NoKeyToServeException(message);
			}
			KeyGroupEntry e = keyServer.getKeyGroupManager().getNextKey(groupName, keyServer.getPassword(), selectedDeviceTypeName);
			if (e == null) {
				debug.trace(strings[7], className,strings[12],strings[16]);
				debug.trace(strings[7], className,strings[12],propertyResource.getString(strings[15]));
				try {
					if (audit
							.isOn(strings[5],
									strings[19])) {
						Runtime_Event evt = new Runtime_Event(
								this, strings[1],
								propertyResource.getString(strings[15]),false);
						audit.record(evt);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				throw new NoKeyToServeException();
			}
			debug.exit(strings[7], className,strings[12],strings[0]+e.getKeyAlias());
			return (e);
		}catch (NoKeyToServeException nse) {
			throw nse;
		}
		catch (Exception ne) {
			debug.trace(strings[7], className,strings[12],ne);
			throw new NoKeyToServeException();	
		}
	}
	

	/**
	 * Writes l big-endian into exactly sizeInBytes bytes, e.g. 0x1234 with size 4 gives
	 * {0,0,0x12,0x34}. A negative l yields 16 hex digits, so it needs at least 8 bytes.
	 */
	public static byte[] LongToByteArray(long l, int sizeInBytes) throws Exception
	{
	    byte[] rc = new byte[sizeInBytes];
	    String str = Long.toHexString(l);

	    if (str.length() % 2 == 1) 
	    {
	        // Pads to whole bytes, so 0xABC becomes "0abc" and fills two bytes.
	        str = "0" + str;
	    }

	    if (str.length() / 2 > sizeInBytes) 
	    {
	        // Values needing more bytes than requested fail, e.g. 0x10000 with size 2 needs 3
	        // bytes.
	        throw new Exception(strings[10]);
	    }

	    //the byte string may be shorter than the size of the result...
	    //in that case, the leading bytes stay zero.
	    int offset = sizeInBytes - str.length() / 2;

	    for (int i = 0; i < str.length(); i++) 
	    {
	        // Each iteration consumes two hex digits: the inner increment takes the low nibble,
	        // and the loop increment moves to the next pair.
	        int x = offset + i / 2;
	        rc[x] = (byte) (rc[x] << 4 | Character.digit(str.charAt(i), 16));
	        i++;
	        rc[x] = (byte) (rc[x] << 4 | Character.digit(str.charAt(i), 16));
	    }
	    return rc;
	}

}
