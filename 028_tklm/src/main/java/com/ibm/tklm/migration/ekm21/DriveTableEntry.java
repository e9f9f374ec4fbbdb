/*
 * Holds one tape drive's record as a map from attribute names to values, filled by parsing a
 * DER-encoded SEQUENCE. init checks the input, then importData walks the sequence's context-tagged
 * fields in a fixed tag order and stores each present value through setSN, setWWName or setObject.
 * Every setter also sets TimeStamp to the current time and sets updated to true. getObject and
 * setObject accept only keys that isValidEntryType matches, ignoring case, against a fixed list of
 * key constants. Callers must call init first: the getters and setters use debug and entryMap,
 * which stay null until init and importData assign them.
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

public class DriveTableEntry
{

	/*
	 * String table, decoded once from length-prefixed, XOR-masked chunks.
	 */
	private static final String[] STRINGS;

	/**
	 * The second call starts writing at the index the first call returned, so its strings follow
	 * the first call's in the same 60-slot array.
	 */
	static
	{
		String[] decoded = new String[60];
		int count = decodeChunks("", (char) 11, 41, decoded, 0);
		decodeChunks("", (char) 5, 62, decoded, count);
		STRINGS = decoded;
	}

	/**
	 * Chunks are read one after another: the first is firstLength chars long, and each later
	 * chunk's length is the single char just before it. Each char is XORed with key XOR a mask
	 * chosen by its position modulo 7. The method returns the next free index in target.
	 */
	private static int decodeChunks(String encoded, char firstLength, int key, String[] target, int count)
	{
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 57;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 41;
						break;
					case 3:
						mask = 5;
						break;
					case 4:
						mask = 123;
						break;
					case 5:
						mask = 2;
						break;
					default:
						mask = 80;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			// Interning makes equal strings share one instance wherever the table entries are
			// used.
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= encoded.length())
				return count;
			// The length char is not part of any chunk, so pos moves past it before the next
			// substring is cut.
			length = encoded.charAt(pos);
			pos++;
		}
	}

	/**
	 * Created in importData only once the serial number is read. Depending on the field, values
	 * are byte arrays, Strings or an X509Certificate.
	 */
	public HashMap entryMap;
	
	public static final String TAPEDRIVE_SN = STRINGS[7];
	public static final String TAPEDRIVE_WWN = STRINGS[50];
	public static final String TAPEDRIVE_CALIAS = STRINGS[48];
	public static final String TAPEDRIVE_ADDR = STRINGS[0];
	public static final String TAPEDRIVE_ALIAS1 = STRINGS[52];			
	public static final String TAPEDRIVE_ALIAS2 = STRINGS[45];
	public static final String TAPEDRIVE_SYMALIAS = STRINGS[10];	
	public static final String TAPEDRIVE_DRIVECERT = STRINGS[49];
	public static final String TAPEDRIVE_DSK = STRINGS[15];
	public static final String TAPEDRIVE_DAK = STRINGS[53];
	public static final String TAPEDRIVE_DEVICE_TYPE_NAME = STRINGS[26];
	public static final String TAPEDRIVE_HMAC = STRINGS[35];	
	public static final String TAPEDRIVE_HMAC_SECRET = STRINGS[31];
	public static final String TAPEDRIVE_EXTRA_INFO = STRINGS[37];
	
	/**
	 * Used only as the initial capacity of entryMap.
	 */
	public static final int TAPEDRIVE_SIZE = 12;	
	
	private KMSDebug debug;
	private String className = STRINGS[5];	
	/**
	 * Every setter sets this to true. A BOOLEAN in tag [19] read later in importData replaces that
	 * value.
	 */
	public boolean updated;
	public boolean deleted;
	public Date TimeStamp;	

	public DriveTableEntry() {}
	
	/**
	 * debug is fetched before anything else because importData and every setter call debug.isOn. A
	 * null array throws before any parsing.
	 */
	public void init(byte[] data) throws KLMException
	{
		/*
		 * Initialize logging infrastructure.
		 */
		debug = KMSDebug.getInstance();

		if (data == null)
		{
			throw new KLMException(STRINGS[56]);
		}

		importData(data);
	}	

	
	
	
	/**
	 * Returns the stored byte array, or null when the key is absent. Trace entry and exit are
	 * written only when tracing is on.
	 */
	public byte[] getWWName() throws KLMException 
	{
		if (debug.isOn(STRINGS[54]))
			debug.entry(STRINGS[12], className, STRINGS[57]);		
		
		if (entryMap.containsKey(STRINGS[1]))
		{
			if (debug.isOn(STRINGS[12]))
				debug.exit(STRINGS[12], className, STRINGS[43]);
			
			return (byte[]) entryMap.get(STRINGS[50]);
		}
		else
		{
			if (debug.isOn(STRINGS[12]))
				debug.exit(STRINGS[12], className, STRINGS[43]);
		
			return null;
		}
	}	

	
	
	
	/**
	 * Rejects null, then stores the value and refreshes TimeStamp and updated, the same as
	 * setObject.
	 */
	public void setWWName(byte[] value) throws KLMException
	{
		if (debug.isOn(STRINGS[12]))
			debug.entry(STRINGS[12], className, STRINGS[33]);
		
		if (value == null)
		{
			throw new KLMException(STRINGS[39]);
		}
		
		entryMap.put(STRINGS[50], value);
		TimeStamp = new Date();
		updated = true;

		if (debug.isOn(STRINGS[12]))
			debug.exit(STRINGS[12], className, STRINGS[32]);
	}	
	
	
	
	
	/**
	 * Returns the serial-number bytes, or null if none are stored.
	 */
	public byte[] getSN() throws KLMException 
	{
		if (debug.isOn(STRINGS[12]))
			debug.entry(STRINGS[12], className, STRINGS[11]);		
		
		if (entryMap.containsKey(STRINGS[7]))
		{
			if (debug.isOn(STRINGS[12]))
				debug.exit(STRINGS[12], className, STRINGS[46]);
			
			return (byte[]) entryMap.get(STRINGS[7]);
		}
		else
		{
			if (debug.isOn(STRINGS[12]))
				debug.exit(STRINGS[12], className, STRINGS[46]);
		
			return null;
		}
	}	
	
	
	
	
	/**
	 * Rejects null, then stores the value and sets TimeStamp and updated like the other setters.
	 */
	public void setSN(byte[] value) throws KLMException
	{
		if (debug.isOn(STRINGS[12]))
			debug.entry(STRINGS[12], className, STRINGS[14]);
		
		if (value == null)
		{
			throw new KLMException(STRINGS[3]);
		}
		
		entryMap.put(STRINGS[19], value);
		TimeStamp = new Date();
		updated = true;

		if (debug.isOn(STRINGS[12]))
			debug.exit(STRINGS[12], className, STRINGS[20]);
	}
	
	
	
	
	
	/**
	 * On success, entryMap holds every field that was present, and TimeStamp, updated and deleted
	 * reflect the decoded values when tags [18] to [20] appear.
	 */
	private void importData(byte[] data) throws KLMException
	{
		if (debug.isOn(STRINGS[12]))
			debug.entry(STRINGS[12], className, STRINGS[25]);
		
		if (data == null)
			throw new KLMException(STRINGS[8]);
		
		DerValue dval;
		
		try 
		{
			/*
			 * Encoding of the structure is as follows:
			 * 
			 * DriveEntry ::= SEQUENCE
			 * {
			 * 		SN             [0] OCTET STRING
			 * 		WWN            [1] OCTET STRING OPTIONAL
			 * 		Address        [2] GeneralString OPTIONAL
			 * 		CustomizedName [3] GeneralString OPTIONAL
			 * 		SymbolicName   [4] GeneralString OPTIONAL
			 *   	Location       [5] GeneralString OPTIONAL
			 *   	Certificate    [6] OCTET STRING OPTIONAL
			 *   	DSK            [7] OCTET STRING OPTIONAL
			 *   	DAK            [8] OCTET STRING OPTIONAL
			 *		DeviceType     [9] GeneralString OPTIONAL
			 *   	HMACSWSecret   [16] OCTET STRING OPTIONAL
			 *   	ExtendedInfo   [17] OCTET STRING OPTIONAL
			 *		TimeStamp 	   [18] UTCTime OPTIONAL
			 *		Updated 	   [19] BOOLEAN OPTIONAL
			 *		Deleted 	   [20] BOOLEAN OPTIONAL
			 *   	AC             [21] GeneralString OPTIONAL
			 *   	Reserve        [22] NULL OPTIONAL
			 * }
			 * 
			 */
			DerValue objectDerval = new DerValue(data);
			
			// Only a top-level SEQUENCE is accepted; any other outer tag is rejected before any
			// field is read.
			if (objectDerval.getTag() != DerValue.tag_Sequence) 
				throw new KLMException(STRINGS[47]);

			// dval always holds the current element. Each matched block reads the next element
			// from the sequence's contents, and a block that does not match leaves dval for the
			// checks after it.
			dval = objectDerval.getData().getDerValue();	
	
	
			/*
			 * Extract Serial Number
			 */
			if ((dval.getTag() & (byte) 0x1f) == 0)
			{
				byte[] tval = dval.getData().getOctetString();
				if (tval != null)
				{
					// entryMap is created here, before the first setter runs, because every setter
					// writes into it.
					entryMap = new HashMap(TAPEDRIVE_SIZE);
					setSN(tval);
				}
				else
					throw new KLMException(STRINGS[41]);
				
				dval = objectDerval.getData().getDerValue();		
			}
			else
				throw new KLMException(STRINGS[16]);

			
			/*
			 * Extract WWName
			 */
			if ((dval.getTag() & (byte) 0x1f) == 1)
			{
				byte[] tval = dval.getData().getOctetString();
				if (tval != null)
				{
					setWWName(tval);
				}
				
				dval = objectDerval.getData().getDerValue();		
			}
			
			
			/*
			 * Extract Drive Name
			 */
			if ((dval.getTag() & (byte) 0x1f) == 2)
			{
				String tval = dval.getData().getGeneralString();
				if (tval != null)
				{
					setObject(STRINGS[4], tval);
				}
				
				dval = objectDerval.getData().getDerValue();		
			}
			
			
			/*
			 * Extract Customized Alias
			 */
			if ((dval.getTag() & (byte) 0x1f) == 3)
			{
				String tval = dval.getData().getGeneralString();
				if (tval != null)
				{
					setObject(STRINGS[2], tval);
				}
				
				dval = objectDerval.getData().getDerValue();		
			}
			
			
			/*
			 * Extract Symbolic Name
			 */
			if ((dval.getTag() & (byte) 0x1f) == 4)
			{
				String tval = dval.getData().getGeneralString();
				if (tval != null)
				{
					setObject(STRINGS[30], tval);
				}
				
				dval = objectDerval.getData().getDerValue();		
			}
			
			
			/*
			 * Extract Location
			 */
			if ((dval.getTag() & (byte) 0x1f) == 5)
			{
				String tval = dval.getData().getGeneralString();
				if (tval != null)
				{
					setObject(STRINGS[6], tval);
				}
				
				dval = objectDerval.getData().getDerValue();		
			}		
			
	
			/*
			 * Extract certificate, if it exists.  
			 */
			if ((dval.getTag() & (byte) 0x1f) == 6)
			{
				byte[] tval = null;
				
				if ((dval.getTag() & (byte) 0x1f) == 0x5)
					dval.getData().getNull();
				else
					tval = dval.getData().getOctetString();
				
				if (tval != null)
				{
					X509Certificate cert = null;
					// A byte array that is not a valid certificate makes generateCertificate
					// throw, and the catch below wraps that error.
					CertificateFactory certFactory = 
						CertificateFactory.getInstance(STRINGS[58]);
				
					ByteArrayInputStream bais = new ByteArrayInputStream(tval);
					cert = (X509Certificate) certFactory.generateCertificate(bais);
					setObject(STRINGS[44], cert);
				}
				
				dval = objectDerval.getData().getDerValue();		
			}		
	
	
			/*
			 * Extract DSK
			 */
			if ((dval.getTag() & (byte) 0x1f) == 7)
			{
				byte[] tval = dval.getData().getOctetString();
				if (tval != null)
				{
					setObject(STRINGS[23], tval);
				}
				
				dval = objectDerval.getData().getDerValue();		
			}			
			
			
			/*
			 * Extract DAK
			 */
			if ((dval.getTag() & (byte) 0x1f) == 8)
			{
				byte[] tval = dval.getData().getOctetString();
				if (tval != null)
				{
					setObject(TAPEDRIVE_DAK, tval);
				}
				
				dval = objectDerval.getData().getDerValue();		
			}							
			
			
			/*
			 * Extract Device Type
			 */
			if ((dval.getTag() & (byte) 0x1f) == 9)
			{
				String tval = dval.getData().getGeneralString();
				if (tval != null)
				{
					setObject(STRINGS[36], tval);
				}
				
				dval = objectDerval.getData().getDerValue();		
			}					
					
			
			
			/*
			 * Extract HMAC Secret
			 */
			if ((dval.getTag() & (byte) 0x1f) == 16)
			{
				byte[] tval = dval.getData().getOctetString();
				if (tval != null)
				{
					setObject(STRINGS[24], tval);
				}
				
				dval = objectDerval.getData().getDerValue();		
			}
			
			
			/*
			 * Extract extended info
			 */
			if ((dval.getTag() & (byte) 0x1f) == 17)
			{
				byte[] tval = dval.getData().getOctetString();
				if (tval != null)
				{
					setObject(STRINGS[28], tval);
				}
				
				dval = objectDerval.getData().getDerValue();		
			}			
			
			/*
			 * Extract timestamp
			 */
			if ((dval.getTag() & (byte) 0x1f) == 18)
			{
				// Replaces the current time that the earlier setter calls wrote, so a decoded
				// timestamp wins.
				TimeStamp = dval.getData().getUTCTime();
				dval = objectDerval.getData().getDerValue();		
			}		
			
			/*
			 * Extract updated
			 */
			if ((dval.getTag() & (byte) 0x1f) == 19)
			{
				// The BOOLEAN sits nested inside the [19] element and is read from its contents.
				// It overrides the true that the setters left in updated.
				updated = dval.getData().getDerValue().getBoolean();
				dval = objectDerval.getData().getDerValue();		
			}					
			
			/*
			 * Extract deleted
			 */
			if ((dval.getTag() & (byte) 0x1f) == 20)
			{
				deleted = dval.getData().getDerValue().getBoolean();
				dval = objectDerval.getData().getDerValue();		
			}		
	
			/*
			 * Extract AC
			 */
			if ((dval.getTag() & (byte) 0x1f) == 21) 
			{
				// A first content byte of 5 is the DER NULL tag. That placeholder is consumed and
				// nothing is stored; otherwise a GeneralString is read.
				String tval = null;
				DerInputStream dis = dval.getData();
				if (dis.peekByte() == 5) 
					dis.getNull();
				else
				{
					tval = dis.getGeneralString();
					dval = objectDerval.getData().getDerValue();			
				}
				
				if (tval != null)
				{
					setObject(STRINGS[17], tval);				
				}
			}		
			
			
			/*
			 * Extract ReserveAttribute1
			 */
			if ((dval.getTag() & (byte) 0x1f) == 22)
				dval.getData().getNull();			
			
		} 
		
		catch (Throwable t)
		{
			t.printStackTrace();
			throw new KLMException(t);
		}
		
		
		if (debug.isOn(STRINGS[12]))
			debug.exit(STRINGS[12], className, STRINGS[21]);
	}
	
	
	
	/**
	 * A null type returns null, a valid key that is absent returns null, and an unknown key
	 * throws. The validity check ignores case but the HashMap lookup does not, so the key must
	 * match the stored constant exactly to be found.
	 */
	public Object getObject(String type) throws KLMException
	{
		debug.entry(STRINGS[12], className, STRINGS[40] + type);
		
		if (type == null)
			return null;
		
		if (isValidEntryType(type))
		{
			if (entryMap.containsKey(type))
			{
				debug.exit(STRINGS[12], className, STRINGS[55]);
				return entryMap.get(type);
			}
			else
			{
				debug.exit(STRINGS[12], className, STRINGS[9]);
				return null;
			}
		}
		else
		{
			throw new KLMException(STRINGS[51]);
		}
	}
	
	
	/**
	 * The checks run in order: a null type, then an unknown type, then null data each throw. Only
	 * when all pass is the value stored and TimeStamp and updated refreshed.
	 */
	public void setObject(String type, Object data) throws KLMException
	{
		if (debug.isOn(STRINGS[12]))
			debug.entry(STRINGS[12], className, STRINGS[38]);		
		
		if (type == null)
			throw new KLMException(STRINGS[42]);
	
		if (isValidEntryType(type))
		{
			if (data == null)
			{
				throw new KLMException(STRINGS[29]);
			}
			else
			{
				entryMap.put(type, data);
				TimeStamp = new Date();
				updated = true;
			}
		}
		else
		{
			throw new KLMException(STRINGS[22]);
		}
		
		if (debug.isOn(STRINGS[12]))
			debug.exit(STRINGS[12], className, STRINGS[27]);		
	}
	
	
	/**
	 * Compares the key case-insensitively with the key constants and two further table entries,
	 * and returns false for null. The exit trace is written before the comparison, whichever
	 * result follows.
	 */
	public boolean isValidEntryType(String type)
	{
		if (debug.isOn(STRINGS[12]))
			debug.entry(STRINGS[12], className, STRINGS[13]);
		
		if (type != null)
		{
			if (debug.isOn(STRINGS[12]))
				debug.exit(STRINGS[12], className, STRINGS[59]);
			
			if (	type.equalsIgnoreCase(TAPEDRIVE_SN) || 
					type.equalsIgnoreCase(TAPEDRIVE_WWN) ||
					type.equalsIgnoreCase(TAPEDRIVE_CALIAS) ||
					type.equalsIgnoreCase(TAPEDRIVE_ADDR) ||
					type.equalsIgnoreCase(TAPEDRIVE_ALIAS1) ||
					type.equalsIgnoreCase(TAPEDRIVE_ALIAS2) ||
					type.equalsIgnoreCase(TAPEDRIVE_SYMALIAS) ||
					type.equalsIgnoreCase(TAPEDRIVE_DRIVECERT) ||
					type.equalsIgnoreCase(TAPEDRIVE_DAK) ||
					type.equalsIgnoreCase(STRINGS[34]) ||
					type.equalsIgnoreCase(TAPEDRIVE_HMAC) ||
					type.equalsIgnoreCase(TAPEDRIVE_HMAC_SECRET) ||
					type.equalsIgnoreCase(TAPEDRIVE_EXTRA_INFO) ||
					type.equalsIgnoreCase(STRINGS[18]))
			return true;
			else 
				return false;
		}
		else
		{
			if (debug.isOn(STRINGS[12]))
				debug.exit(STRINGS[12], className, STRINGS[59]);
		
			return false;
		}
	}	
}
