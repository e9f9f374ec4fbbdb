package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.db.dao.DeviceMetaDataEntity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class has methods for initializing, migrating and rolling back data for the drive
 * table component of the migration.
 * Upon running, the migrate method will enter the drive table data into
 * the device metadata DB.
 */
public class DriveTableMigrate extends MigrateComp {
	
	String CLASS = DriveTableMigrate.class.getName();
	private static Vector FileData;
	private static Hashtable TableData;	// contains parsed DriveEntries from the drive table file
	
	// constants
	public static final String DEFAULT_TABLE_FILE;
	
	// constants for drive table descriptor
	public static final String TAPEDRIVE_SN;
	public static final String TAPEDRIVE_WWN;
	public static final String TAPEDRIVE_CALIAS;
	public static final String TAPEDRIVE_ADDR;
	public static final String TAPEDRIVE_ALIAS1;
	public static final String TAPEDRIVE_ALIAS2;
	public static final String TAPEDRIVE_DRIVECERT;
	public static final String TAPEDRIVE_SYMALIAS;
	public static final String TAPEDRIVE_DAK;
	public static final String TAPEDRIVE_DSK;
	public static final String TAPEDRIVE_HMAC;
	public static final String TAPEDRIVE_HMAC_SECRET;
	public static final String TAPEDRIVE_EXTRA_INFO;
	
	public static final int SSN_LENGTH = 12;
	public static final int WWN_LENGTH = 8;
	
	
	private static String urlString;
	private KMSDebug debug;
	private Connection conn;
	private Properties config;
	private KeyStore ks;
	

	public DriveTableMigrate ( Connection conn, Properties config )  throws Exception {
		this.config = config;
		init();
	}
	
	/**
	 * This method tries to load the drive table from a file.
	 * If no file was loaded, an empty Hashtable will be created for TableData.
	 */
	@Override
	public void init() throws KLMException {
		try {
			debug = KMSDebug.getInstance();
			debug.entry(strings[13], CLASS, strings[23]);
			FileData = loadDriveTableFile();
			if ( FileData != null) {
				TableData = parseTableData(FileData);
			} else
				TableData = new Hashtable();
			debug.exit(strings[13], CLASS, strings[21]);
		} catch (KLMException e) {
			throw e;
		}	
	}

    /**
     * Load in the drive table file and create its entries.
     *
     * @return - Vector containing DriveTableEntries, or null if there is no file path
     */
    private Vector loadDriveTableFile() throws KLMException {
    	debug.entry(strings[13], CLASS, strings[43]);
        FileInputStream fis = null;
        DataInputStream dis = null;
        Vector entries = null;
        byte temp[] = null;

        try {
        	String fileName = getFileName();
        	
        	MigrateUtil.checkFile(System.getProperty(strings[48]), fileName, 2);
        	
        	String path = MigrateUtil.getFullPath(System.getProperty(strings[0]), fileName);
        	
        	if (path != null && !path.equals("")) 
		        fis = new FileInputStream(path);
		
	        if (fis != null) {		
		        dis = new DataInputStream(fis);
		        entries = new Vector();
	
		        // Loop through all the entries
		        while (dis.available() >= 1) {
		            // Create and add entry to vector
		        	int length = dis.readInt();
		            temp = new byte[length];
		            dis.read(temp);	    
		            entries.add(createDriveEntry(temp));
		        }
		        fis.close();
		        debug.exit(strings[13], CLASS, strings[56]);
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        	throw new KLMException(e.getLocalizedMessage());
        }
   	    return entries;
    }  
    
    /**
     * parse Table data contained in a Vector
     *
     * @return - Hashtable containing DriveEntries
     */
    private Hashtable parseTableData(Vector tdata) throws KLMException {
    	
    	debug.entry(strings[13], CLASS, strings[44]);
    	Hashtable tableData = new Hashtable();
    	if ( tdata == null)
    		return tableData;
    	for (int i=0; i< tdata.size(); i++) {
    		DriveTableEntry entry = (DriveTableEntry) tdata.elementAt(i);
    		String sn;
    		try {
    			sn = new String(entry.getSN(), strings[45]);
    		} catch (Exception e) {sn = new String(entry.getSN());}
    		debug.trace(strings[13], CLASS, strings[52], strings[27]+sn);
    		tableData.put(sn, entry);
    	}
    	debug.exit(strings[13], CLASS, strings[55]);
    	return tableData;
    }

    /**
     * Create a new Drive table entry
     *
     * @param in - byte array containing drive table entry
     * @return - return DriveTableEntry equivalent of byte array
     */    
    public DriveTableEntry createDriveEntry(byte[] in) throws KLMException {
    	debug.entry(strings[13], CLASS, strings[4]);
    	DriveTableEntry dte = new DriveTableEntry();
        dte.init(in);
        debug.exit(strings[13], CLASS, strings[12]);        
        return dte;
    }
    
	private String getFileName() throws Exception {
		debug.entry(strings[13], CLASS, strings[7]);		
		try {
			String fileName = null;
			// a configured URL names the drive table file;
			// otherwise the default file name is chosen from a system property
			urlString = (String)config.get(strings[35]);			
			if (urlString != null) {
				try {
					URL driveUrl = new URL(urlString);
					return driveUrl.getFile();
				} catch (Exception p) {
					return null;
				}
			}
			
			if (fileName == null || !new File(fileName).exists()) {
				String systemValue=(String)AccessController.doPrivileged( new PrivilegedAction() {
					private final String propertyName;
					{
						// decode the property name
						char[] chars = "".toCharArray();
						int index = 0;
						do {
							int mask;
							switch (index % 7) {
							case 0:
								mask = 107;
								break;
							case 1:
								mask = 100;
								break;
							case 2:
								mask = 76;
								break;
							case 3:
								mask = 66;
								break;
							case 4:
								mask = 110;
								break;
							case 5:
								mask = 93;
								break;
							default:
								mask = 13;
							}
							chars[index] = (char) (chars[index] ^ (105 ^ mask));
							index++;
						} while (index < chars.length);
						propertyName = new String(chars).intern();
					}
					@Override
					public Object run() {
						return System.getProperty(propertyName);
					}
				});
				if (systemValue.startsWith(strings[61])) {
					fileName = strings[11];
				} else if (systemValue.startsWith(strings[18]))
					fileName = strings[9];
				else
					fileName = strings[10];
			}
			debug.exit(strings[13], CLASS, strings[47]);
			return fileName;
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * This method will loop through all parsed Drive Table entries and,
	 * using the drive table data, import device objects into the device metadata DB.
	 */
	@Override
	public void migrate( ) throws Exception  {
		
		String method = strings[13];
		
		try {
    		debug.entry(method, CLASS, method );
    		
    		if (FileData == null) {
				debug.trace(method, CLASS, method, strings[3]);
				debug.exit(method, CLASS, method);
				return;
    		}
    		
    		debug.trace(method, CLASS, method, strings[49]+FileData.size());
		} catch(Exception e) {
				throw e;
		}	
			
		// loop through the file data
		for (int i=0; i< FileData.size(); i ++) {
			DriveTableEntry e = (DriveTableEntry)FileData.elementAt(i);
			
			debug.trace(method, CLASS, method, strings[53]+e.toString());
			
			byte[] serialno = (byte[])e.getObject(strings[60]);
			// we need a serial number in order to process data
			if ( serialno != null) {
				String SN;
				try {
					SN = new String(serialno, strings[64]);
				} catch (Exception p) {
					SN = new String(serialno);
				}					
				
				// check to see if Serial Number is well formatted
				if ( ! isSSNValid(serialno) ) {
					debug.trace(method, CLASS, method, strings[51]+SN+strings[33]);
					continue;
				}
				
				// check to see if WWN is well formatted
				String WWN = null;
				byte[] wwn = (byte[]) e.getObject(strings[29]);
				if ( wwn != null && isWWNValid(wwn)){
					WWN = TKLMUtil.byteArrayToHexString(wwn);
				}
				
				debug.trace(method, CLASS, method, strings[16]+SN);
				
				/////////////////////////////////////////////////////////////////						
				// create the device DB entry
				KLMDevice device = new KLMDevice();								
				device.setSerialNumber(SN);				
				device.setWwn(WWN);

				// set the device certificate
				X509Certificate cert = (X509Certificate)e.getObject(strings[8]);
				if (cert != null)
					device.setDeviceCertificate(cert.getEncoded());
														
				// set other fields
				device.setIpAddress((String)e.getObject(strings[15]));
				
				String alias1 = (String)(e.getObject(strings[2]));
				String alias2 = (String)(e.getObject(strings[42])); 					
				String symAlias = (String)e.getObject(strings[19]);
				
				if ( alias1 != null)								
					device.setKeyAlias1(alias1);
				if (alias2 != null)
					device.setKeyAlias2(alias2);
				if (symAlias != null)
					device.setSymAlias(symAlias);

				// set device type, orig device type and pending;
				// the device type is determined by the aliases and the serial number
				
				int _deviceType = determineDeviceTypeFromSSN(SN);
				
				if ( alias1 != null || alias2 != null
						|| _deviceType == KLMDeviceType.DefaultDeviceType.TS3592.ordinal() ) {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
					device.setOrigDeviceType(KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
					device.setPending(false);
					countDevicesJag++;								
				
				} else if ( symAlias != null
						|| _deviceType == KLMDeviceType.DefaultDeviceType.LTO.ordinal() ) {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
					device.setOrigDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
					device.setPending(false);
					countDevicesLTO++;
					
				} else if ( symAlias != null 
						&& _deviceType == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() ) {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
					device.setOrigDeviceType(_deviceType);
					device.setPending(false);
					countDevicesUnknown++;							
				} else {
					device.setDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
					device.setOrigDeviceType(KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal());
					device.setPending(false);
					countDevicesUnknown++;							
				}
				// create the device in the metadata DB		
				DeviceMetaDataEntity dmde = DeviceMetaDataEntity.getInstance();
				
				debug.trace(method, CLASS, method, strings[36]+device.toString());
				
				dmde.create(device);														
			}
				
		}

		dumpStat();
		debug.exit(method, CLASS, method);
		
	}
	
	int determineDeviceTypeFromSSN(String ssn) {
		int rc = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
		char[] s = ssn.toCharArray();
		if ( s[3] == 'C' || s[3] == 'A' || s[3] == 'B' )
			rc = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
		
		return rc;
	}

	public boolean isSSNValid(byte[] ssn) {

		String method = strings[30];
		int SN_MAX_LENGTH = SSN_LENGTH;

		if (ssn.length != SN_MAX_LENGTH) {
			// an unexpected length is only traced
			debug.trace(strings[13], CLASS, method, strings[6] 
			                                                + ssn.length + strings[41]);
		}
		// a serial number made of zero bytes only is invalid
		boolean allZeroBytes = true;
		for (int count = 0; count < ssn.length; count++) {
			if (ssn[count] != 0) {
				allZeroBytes = false;
				break;
			}
		}

		debug.trace(strings[13], CLASS, method, strings[25] + allZeroBytes);
		
		if (allZeroBytes)
			return false;
		else
			return true;
	}

	public boolean isWWNValid(byte[] wwn) {
		String method = strings[65];
		int WWN_MAX_LENGTH = WWN_LENGTH;
		
		if (wwn.length != WWN_MAX_LENGTH) {
			debug.trace(strings[13], CLASS, method, strings[22]+ wwn.length + strings[17]);
			return false;
		}
		return true;
	}
	
	/**
	 * This method prints statistics to the debug listing
	 */
	@Override
	public void dumpStat() {
		String method = strings[5];

		int totalDevices = countDevicesJag + countDevicesLTO + countDevicesUnknown;

		String lineSep = System.getProperty(strings[1]);
		StringBuffer sb = new StringBuffer();
		
		sb.append(lineSep + strings[46]);				
		sb.append(lineSep + strings[37] + countDevicesJag + lineSep);
		sb.append(lineSep + strings[50] + countDevicesLTO + lineSep);
		sb.append(lineSep + strings[63] + countDevicesUnknown + lineSep);				
		sb.append(lineSep + strings[39] + totalDevices + lineSep);
		sb.append(strings[32] + lineSep);

		debug.trace(strings[40], CLASS, strings[24], sb.toString());	
	}

	/**
	 * This method does nothing.
	 */
	@Override
	public void rollback( ) throws Exception  {}

	private static final String[] strings;
	
	static {
		// decode the string table from two encoded blocks
		String[] decoded = new String[68];
		int decodedIdx = 0;
		String blob = "";
		int blobLength = "".length();
		int chunkLength = 11;
		int position = -1;
		int key = 98;
		boolean lastBlob = false;
		while (true) {
			position++;
			char[] charArray = blob.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 24;
					break;
				case 1:
					mask = 46;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 84;
					break;
				case 4:
					mask = 8;
					break;
				case 5:
					mask = 19;
					break;
				default:
					mask = 50;
				}
				charArray[j] = (char) (charArray[j] ^ (key ^ mask));
				j++;
			} while (j < charArray.length);
			decoded[decodedIdx++] = new String(charArray).intern();
			if ((position += chunkLength) < blobLength) {
				chunkLength = blob.charAt(position);
				continue;
			}
			if (lastBlob) {
				break;
			}
			// continue with the second block
			blob = "";
			blobLength = "".length();
			chunkLength = 11;
			position = -1;
			key = 86;
			lastBlob = true;
		}
		strings = decoded;
		DEFAULT_TABLE_FILE = strings[57];
		TAPEDRIVE_SN = strings[28];
		TAPEDRIVE_WWN = strings[38];
		TAPEDRIVE_CALIAS = strings[31];
		TAPEDRIVE_ADDR = strings[66];
		TAPEDRIVE_ALIAS1 = strings[20];
		TAPEDRIVE_ALIAS2 = strings[62];
		TAPEDRIVE_DRIVECERT = strings[34];
		TAPEDRIVE_SYMALIAS = strings[54];
		TAPEDRIVE_DAK = strings[58];
		TAPEDRIVE_DSK = strings[26];
		TAPEDRIVE_HMAC = strings[67];
		TAPEDRIVE_HMAC_SECRET = strings[14];
		TAPEDRIVE_EXTRA_INFO = strings[59];
	}
}
