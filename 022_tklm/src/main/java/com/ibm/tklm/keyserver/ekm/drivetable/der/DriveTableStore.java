package com.ibm.tklm.keyserver.ekm.drivetable.der;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.drivetable.AbstractDriveTableStore;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTableEntry;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.AccessController;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * DriveTableStore class provides the implementation details for accessing 
 * the DriveTableStore file and its operations
 *
 */
public class DriveTableStore extends AbstractDriveTableStore {
	
	private Audit audit = null;
	private static Hashtable mEntryTable = null;
	private static Vector  mSpareEntries = null;
	private KMSDebug debug = null;
	private static Config config = null;
	private static String file = null;
	public static final String NAME;
	
private String className = strings[7];
	
	@Override
	public void configure(Config conf, Audit audit)
			throws KLMException {
	}

	@Override
	public DriveTableEntry createEntry(byte[] serialnumb, byte[] wwname,
			Map entry_data) throws KLMException{
		if(debug.isOn(strings[66]))
			debug.entry(strings[3], className, strings[9]);
					

		// Create a new drive entry object
		DriveTableEntry entry = new DriveTableEntry(config, audit);

		// Initialize the entry
		entry.init(serialnumb, wwname, entry_data);

		if(debug.isOn(strings[3])) 
			debug.exit(strings[3], className, strings[36]);

		return entry;
	}

    @Override
    public DriveTableEntry parseEntry(byte[] data)
				throws KLMException{
			    if(debug.isOn(strings[3]))
		     	    debug.entry(strings[3], className, strings[36]);

		DriveTableEntry entry = new DriveTableEntry(config, audit);
		entry.init(data);

		if(debug.isOn(strings[3])) 
			debug.exit(strings[3], className, strings[36]);
		return entry;
	}

	@Override
	public void updateEntry(byte[] SN, byte[] WWName, Map updateData)
				throws KLMException{
	    if(debug.isOn(strings[3]))
			debug.entry(strings[3], className, strings[63]);

		if(SN == null)
			throw (new KLMException(strings[42]));

		String serial = null;
		try{
			serial = new String(SN, strings[46]);
		}catch(Exception e){
			// not decodable with the named charset, fall back to the default one
			serial = new String(SN);
		}
		if(mEntryTable.containsKey(serial)){
			DriveTableEntry entry = (DriveTableEntry)mEntryTable.get(serial);
			if(entry.isDeleted())
				throw new KLMException(strings[50]);
            if(WWName != null)
            	entry.setWWName(WWName);
			
			if(updateData != null)
			{
				Set<Map.Entry<String, Object>> entrySet = updateData.entrySet();
	            Iterator<Map.Entry<String, Object>> itr = entrySet.iterator();
	            while (itr.hasNext()) 
	            {
	                Map.Entry<String, Object> element = itr.next();
	                if(entry.isValidEntryType(element.getKey())){

		                if (element.getValue() == null)  // should remove this key pair
		                {
		                	entry.removeObject(element.getKey());
		                }
		                else
		                {
		                	entry.setObject(element.getKey(), element.getValue());
		                }
	                   
	                }
	            } 
			}
			mEntryTable.remove(serial);
			mEntryTable.put(serial, entry);		
		}else{
			throw new KLMException(strings[44]);
		}

		if(debug.isOn(strings[3]))
			debug.exit(strings[3], className, strings[39]);

	}

    @Override
    public DriveTableEntry findEntry(byte[] SN, Map lookupData)
    		throws KLMException{
    	if(debug.isOn(strings[3]))
			debug.entry(strings[3], className, strings[53]);

    	if(SN == null)
    		throw (new KLMException(strings[26]));

    	DriveTableEntry entry = null;
    	
		String serial = null;
		try{
			serial = new String(SN, strings[46]);
		}catch(Exception e){
			// not decodable with the named charset, fall back to the default one
			serial = new String(SN);
		}
		
    	if (mEntryTable.containsKey(serial))
    	{
    		entry = (DriveTableEntry)mEntryTable.get(serial);
    		
            if(lookupData != null) 
            {
                Set<Map.Entry<String, Object>> entrySet = lookupData.entrySet();
                Iterator<Map.Entry<String, Object>> itr = entrySet.iterator();
                boolean changeIt = false;
                while (itr.hasNext()) 
                {
                    Map.Entry<String, Object> element = itr.next();
                    if(entry.isValidEntryType(element.getKey())) 
                    {
    	                changeIt = true;
    	                Object nt = entry.getObject(element.getKey());
    	                if(element.getValue() != (nt))
    	                	changeIt = false;
                    }
                } 
                if(changeIt == true)
                	return entry;
                else
                	return null;            
            }
            if(debug.isOn(strings[3])) 
	            debug.exit(strings[3], className, strings[10]);
            
            return entry;
    	}
		return null;
    }

	@Override
	public void addEntry(DriveTableEntry entry)
					throws KLMException{
		if(debug.isOn(strings[3]))
			debug.entry(strings[3], className, strings[72]);

		if(entry == null)
			throw new KLMException(strings[49]);
		if(entry.getSN() != null){
			// add the entry
			String serial = null;
			try{
				serial = new String(entry.getSN(), strings[46]);
			}catch(Exception e){
				// not decodable with the named charset, fall back to the default one
				serial = new String(entry.getSN());
			}			
			if(mEntryTable.containsKey(serial)){
				DriveTableEntry old_entry = (DriveTableEntry)mEntryTable.get(serial);
				if(old_entry.isDeleted()){
					mEntryTable.remove(serial);
					entry.setUpdated();
					mEntryTable.put(serial, entry);				    
				}
				else{
					throw new KLMException(strings[30]);				    
				}
			}else{
				mEntryTable.put(serial, entry);	
			}


		}else{
			throw new KLMException(strings[60]);
		}

		if(debug.isOn(strings[3]))
			debug.exit(strings[3], className, strings[58]);
	}

	@Override
	public boolean matchesEntry(byte[] SN, Map match_data)
		throws KLMException{	
	    if(debug.isOn(strings[3]))
			debug.entry(strings[3], className, strings[34]);

		if(SN == null)
			return false;

		DriveTableEntry entry = null;
		
		String serial = null;
		try{
			serial = new String(SN, strings[46]);
		}catch(Exception e){
			// not decodable with the named charset, fall back to the default one
			serial = new String(SN);
		}		
		if(mEntryTable.containsKey(serial)){
			entry = (DriveTableEntry)mEntryTable.get(serial);
			if(match_data != null){
			    boolean changeIt = false;
			    Set<Map.Entry<String, Object>> entrySet = match_data.entrySet();
                Iterator<Map.Entry<String, Object>> itr = entrySet.iterator();

                while (itr.hasNext()) {
                    Map.Entry<String, Object> element = itr.next();
		               if(entry.isValidEntryType(element.getKey())){
		                
		               changeIt = true; // the last valid key decides the result
			           	if(element.getValue() != (entry.getObject(element.getKey())))
			           		changeIt = false;
		               }
			        }
			    if(changeIt == true)
				    return true;
				else
					return false;
			}
			if(debug.isOn(strings[3]))
				debug.exit(strings[3], className, strings[45]);
			return true;
		}else{
			return false;
		}
	}

	@Override
	public DriveTableEntry lookupEntry(Map lookupData)
		throws KLMException{
		DriveTableEntry entry = null;
		return entry;
	}
	
    @Override
    public Enumeration getEntries()
		throws KLMException{
    	if(debug.isOn(strings[3]))
			debug.entry(strings[3], className, strings[43]);

    	if((mEntryTable != null)) {
    		if(debug.isOn(strings[3]))
    			debug.exit(strings[3], className, strings[27]);
    		return mEntryTable.elements();
    	}
    	if(debug.isOn(strings[3]))
			debug.exit(strings[3], className, strings[27]);
    	return null;
    }

	@Override
	public void removeEntry(byte[] SN)
		throws KLMException{

		if(debug.isOn(strings[3]))
			debug.entry(strings[3], className, strings[56]);
    	
		if(SN == null)
			return;

		String serial = null;
		try{
			serial = new String(SN, strings[23]);
		}catch(Exception e){
			// not decodable with the named charset, fall back to the default one
			serial = new String(SN);
		}

		if(mEntryTable.containsKey(serial)){
			DriveTableEntry entry = (DriveTableEntry)mEntryTable.get(serial);
			entry.setDeleted();
			mEntryTable.remove(serial);
			mEntryTable.put(serial, entry);
		}else{
			throw new KLMException(strings[57]);
		}

		if(debug.isOn(strings[3]))
			debug.exit(strings[3], className, strings[2]);
		
	}

	
	@Override
	public byte[] exportTable() 
		throws KLMException{
		    
	        if(debug.isOn(strings[3]))
			    debug.entry(strings[3], className, strings[71]);

	  	  try{
	    	  ByteArrayOutputStream dat = new ByteArrayOutputStream();

	          Enumeration<DriveTableEntry> en = mEntryTable.elements();
	          while(en.hasMoreElements()){
		         DriveTableEntry ent = en.nextElement();
		         byte[] data = ent.exportData();
		         int dataLen = data.length;
		         dat.write(intToBytes(dataLen, 4));
		         dat.write(data);
		      } 

		      if(debug.isOn(strings[3]))
			 	 debug.exit(strings[3], className, strings[14]);
	    	  return dat.toByteArray();

	    }catch(Exception e){
	    	throw new KLMException(e);
	    }
	}

	@Override
	public void importTable(byte[] data)
		throws KLMException{
	    if(debug.isOn(strings[3]))
			debug.entry(strings[3], className, strings[20]);

		if(data == null)
			throw new KLMException(strings[31]);
    	Hashtable table = null;
		try{
	    	// read the input stream at the byte level
	        ByteArrayInputStream dataIn = new ByteArrayInputStream(data);
	        Vector<DriveTableEntry> entryVector = new Vector<DriveTableEntry>();
	        
	        while (dataIn.available() > 0)
	        {
	        	   int dataLen;
	        	   
	        	   // stored in big endian format, read the 4 byte size of the entry
	        	   byte[] dataBuf = new byte[4] ;   
	        	   dataIn.read(dataBuf, 0, dataBuf.length);
	        	   BigInteger bi = new BigInteger(dataBuf);
	        	   dataLen = bi.intValue();
	        	   
	        	   // Check for any weird lengths to avoid out of mem errors
	        	   if (dataLen > data.length) 
	        	   {
			   	      debug.trace(strings[3], className, strings[48], strings[61]);
			   	      return;
	        	   }
	        	  
	        	   // read the entry based on the length of the entry
	        	   dataBuf = new byte[dataLen];
	        	   dataIn.read(dataBuf);
	        	   
	        	   DriveTableEntry dte = parseEntry(dataBuf);
	        	   if (debug.isOn(strings[3])) {
	        	       debug.trace(strings[3],className, strings[52], strings[47] + dte.toEntryString());
	        	   }
	        	   entryVector.add(dte);
	        }
	    	table = this.indexBySerial(entryVector);
	    }catch(Exception e){
	    	throw new KLMException(e);
	    }
        if(table != null){
			if(debug.isOn(strings[3]))
		    	debug.trace(strings[3], className, strings[52], strings[11]);
			Enumeration it = table.keys();
			while(it.hasMoreElements()){
				String serial = (String)it.nextElement();
		    	if(debug.isOn(strings[3]))
			    	debug.trace(strings[3], className, strings[52], strings[16] + serial);
				if(!mEntryTable.containsKey(serial)){
					DriveTableEntry entry = (DriveTableEntry)table.get(serial);
					if(!entry.isDeleted()){
						mEntryTable.put(serial, entry);
					}
					continue;
				}
				DriveTableEntry entry = (DriveTableEntry)table.get(serial);
				DriveTableEntry oldentry = (DriveTableEntry)mEntryTable.get(serial);
				if(entry.isDeleted()){
		    		if(debug.isOn(strings[3]))
				    	debug.trace(strings[3], className, strings[52], strings[65]);
					oldentry = (DriveTableEntry)mEntryTable.get(serial);
					oldentry.setDeleted();
					mEntryTable.remove(serial);
					mEntryTable.put(serial, oldentry);
					continue;
				}else if(entry.isUpdated()){
		    		if(debug.isOn(strings[3])){
				    	debug.trace(strings[3], className, strings[52], strings[12]);
				    	debug.trace(strings[3], className, strings[52], strings[13] + oldentry.getTimeStamp());
            	        debug.trace(strings[3], className, strings[52], strings[68] + entry.getTimeStamp());
		    		}
		    		if(entry.getTimeStamp().after(oldentry.getTimeStamp())){
		    			mEntryTable.remove(serial);
		    			mEntryTable.put(serial, entry);
		    		}
				}
			}
		}
		if(debug.isOn(strings[3]))
			debug.exit(strings[3], className, strings[70]);
	}

	@Override
	public void loadTable(byte[] data)
		throws KLMException{
	    
	    if(debug.isOn(strings[3]))
			debug.entry(strings[3], className, strings[24]);

		if(data == null)
	    	throw new KLMException(strings[55]);
	    
		try{
	    	Hashtable table = null;
	    	
	    	// read the input stream at the byte level
	        ByteArrayInputStream dataIn = new ByteArrayInputStream(data);
	        Vector<DriveTableEntry> entryVector = new Vector<DriveTableEntry>();
	        
	        while (dataIn.available() > 0)
	        {
	        	   int dataLen;
	        	   
	        	   // stored in big endian format, read the 4 byte size of the entry
	        	   byte[] dataBuf = new byte[4] ;   
	        	   dataIn.read(dataBuf, 0, dataBuf.length);
	        	   BigInteger bi = new BigInteger(dataBuf);
	        	   dataLen = bi.intValue();
	        	   
	        	   // Check for any weird lengths to avoid out of mem errors
	        	   if (dataLen > data.length) 
	        	   {
				   	      debug.trace(strings[3], className, strings[67], strings[21]);
				   	      return;
	        	   }
	        	  
	        	   // read the entry based on the length of the entry
	        	   dataBuf = new byte[dataLen];
	        	   dataIn.read(dataBuf);
	        	   
	        	   DriveTableEntry dte = parseEntry(dataBuf);
	        	   entryVector.add(dte);
	        }

	  	    table = this.indexBySerial(entryVector);
	    	if(table != null){
	    		mEntryTable = table;
	    	}

	    }catch(Exception e){
	    	throw new KLMException(e);
	    }
		if(debug.isOn(strings[3]))
			debug.exit(strings[3], className, strings[51]);
	}

	
    @Override
    public void initialize(Config conf, Audit auditObj)
	    throws KLMException{
	    
			if(debug.isOn(strings[3]))
		     	debug.entry(strings[3], className, strings[17]);

			if(conf != null){
				config = conf;
			}

			if(auditObj != null){
				audit = auditObj;
			}

			debug = KMSDebug.getInstance();
			try{
		        if(mEntryTable.size() >= 1){
		        	writeEntriesToFile();
		        }
			}catch(Exception e){
				throw new KLMException(e.toString());
			}
			
		if(debug.isOn(strings[3]))
			debug.exit(strings[3], className, strings[62]);
	
	}
	    
        @Override
        public void save()
    		throws KLMException{
    	
		if(debug.isOn(strings[3]))
			debug.entry(strings[3], className, strings[8]);

			try{
				if(mEntryTable.size() >= 1){
					writeEntriesToFile();
		        }
			}
			catch(Exception e){
				throw new KLMException(e.toString());
			}	
			if(debug.isOn(strings[3]))
				debug.exit(strings[3], className, strings[32]);

        }

        /**
        * <p>Read the <b>DriveTableStore file and parse the entries to the Vector</b>.</p>
        * @param N/A
        * @returns Vector
        * @throws KLMException
        */
        private Vector readEntriesFromFile()
    		throws KLMException{
    		
    	    if(debug.isOn(strings[3]))
			    debug.entry(strings[3], className, strings[64]);
    	    
    	    try{
    	    	String filename = getFilePath();
                if(new File(filename).exists()){
     		    FileInputStream in = null; 
    		    if(!filename.equals("")){
    		    	in  = (FileInputStream) AccessController.doPrivileged(new FileInputAction(this, filename));
    		    }
    		    if(in == null)
    			    return null;
    		
    		    DataInputStream dataIn = new DataInputStream(in);
    		    Vector<DriveTableEntry> entries = new Vector<DriveTableEntry>();
    		    while(dataIn.available() >= 1){
    			    int eleLen = dataIn.readInt();
    			    byte data[] = new byte[eleLen];
    			    dataIn.read(data);
    			    DriveTableEntry ent = parseEntry(data);
    			    entries.add(ent);
                }
		        in.close();
		        
		        if(debug.isOn(strings[3]))
			        debug.exit(strings[3], className, strings[33]);
		    
		        return entries;
                }          
    	    }catch(Exception e){
    		    throw new KLMException(e.toString());
    	    }
    	    return null;
        }


        /**
         * <p>write the <b> entries into Drive Table</b>.</p>
         * @param N/A 
         * @returns N/A
         * @throws KLMException
         */
        private synchronized void writeEntriesToFile() 
    		throws KLMException{
        	
    	    if(debug.isOn(strings[3]))
			    debug.entry(strings[3], className, strings[40]);
    	    
    	    try{
    	    	String filename = getFilePath();
    		
    		    IOException io_exception = null;
    		
    		    File tableFile = new File(filename);
    		    File newFile = new File(filename+strings[6]);
    		    if(!newFile.exists()){
    			    try{
    				    newFile.createNewFile();
    			    }catch(IOException e){
                        io_exception = e;
    				    File file = newFile.getAbsoluteFile();
    				    File parentDir = file.getParentFile();
    				    if(!parentDir.exists()){
    					    if(!parentDir.mkdirs()){
    						    throw new KLMException(strings[38] + filename + strings[59]);
    					    }
    			    		try{
    			    			newFile.createNewFile();
    				    	}catch(IOException e2){
							    throw (KLMException) new KLMException().initCause(e2);
						    }
    				    }else{
    					    throw (KLMException) new KLMException().initCause(io_exception);
    				    }
    			    }
    		    }

    		    BufferedOutputStream fileOut = new BufferedOutputStream((FileOutputStream)AccessController.doPrivileged(new FileOutputAction(this, newFile.getPath())));
               
                Enumeration it = mEntryTable.elements();
		        while(it.hasMoreElements()){
    	            try{
    	    	        ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
    	    	        DataOutputStream dataOutStream = new DataOutputStream(dataOut);
    	    	        DriveTableEntry tab_entry = (DriveTableEntry)it.nextElement();
    	    	
    	    	        if(!tab_entry.isDeleted()){
    	    	            byte  data[] = tab_entry.exportData();
    	    	            dataOutStream.writeInt(data.length);

    	    	            dataOutStream.write(data);
    	    	        }
    	    	        fileOut.write(dataOut.toByteArray());
    	    	        fileOut.flush();
    	    	     }catch(Exception e){
                        throw new KLMException(e);
                     }
    	        }
    	        fileOut.close();
    	        
                if(tableFile.exists())
                    tableFile.delete();
                
                newFile.renameTo(tableFile);
            }catch(Exception e){
                throw new KLMException(strings[15]);
            }
    		if(debug.isOn(strings[3]))
    			debug.exit(strings[3], className, strings[0]);
        }

        /**
         * <p>Get the file path based on the Operating System</p>
         * @param N/A
         * @return String
         * @throws Exception
         */
	    private String getFilePath() throws Exception{
	    	if(debug.isOn(strings[3]))
	    		debug.entry(strings[3], className, strings[35]);
	    	
	    	try{
	    	
	    	String filePath = null;
	    	
	    	file = (String)config.get(strings[1]);
	    	if(file != null){
	    		try{
	    		  URL url = new URL(file);
	    		  filePath = url.getFile();
	    		}catch(Exception e){
	    			return null;
	    		}
	    		return filePath;
	    	}
	    	
			String os = null;
			if(filePath != null){
				if((new File(filePath)).exists())
					return filePath;
			}

			os = (String)AccessController.doPrivileged(new OsNameAction(this));
			if(os.startsWith(strings[69]))
				filePath = strings[29];
			else if(os.startsWith(strings[25]))
				filePath = strings[22];
			else
				filePath = strings[54];
			
			if(debug.isOn(strings[3]))
			   debug.exit(strings[3], className, strings[37]);
			
	    	return filePath;
	    	}catch(Exception e){
	    		throw e;
	    	}
	    }   
        
        
        /**
         * <p>Index the list of DriveTableEntry entries using the serial numbers as keys </p>
         * @param Vector<DriveTableEntry>
         * @return Hashtable
         * @throws KLMException
         */
    	private Hashtable indexBySerial(Vector<DriveTableEntry> entryList)
    				throws KLMException{
    		    if(debug.isOn(strings[3]))
    			    debug.entry(strings[3], className, strings[4]);
    		
    		    Hashtable table = new Hashtable();

                if(entryList == null)
                    return table;

                for(int x = 0; x < entryList.size(); x++){
                    DriveTableEntry entry = (DriveTableEntry)entryList.elementAt(x);
                    String serial = null;
					try{
						serial = new String(entry.getSN(), strings[46]);
					}catch(Exception e){
						// not decodable with the named charset, fall back to the default one
						serial = new String(entry.getSN());
					}
                    
                    if(debug.isOn(strings[3]))
                        debug.trace(strings[3], className, strings[19], strings[18] + serial);
                    table.put(serial, entry);
                }

                if(debug.isOn(strings[3]))
                    debug.exit(strings[3], className, strings[41]);

                return table;
            }

    
    
    static byte[] intToBytes(int val, int len) throws KLMException
	{
		byte[] b = new byte[len];
		String s = Integer.toHexString(val);

		if(s.length() % 2 == 1) {
			s = "0" + s;
		}
		
		if((s.length()/2) > len) {
			throw new KLMException(strings[28]);
		}
		
		int offset = len - s.length()/2;
		
		for(int i = 0; i < s.length(); ++i) {
			b[offset + i/2] = (byte)(
					(Character.digit(s.charAt(i), 16) << 4) | 
					Character.digit(s.charAt(++i), 16));
		}

		return b;
	}
    
    
    private static final String[] strings;
    
    static {
        final String[] table = new String[73];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u000e';
        int position = -1;
        int key = 8;
        boolean lastPart = false;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + partLength).toCharArray();
            // each character is masked with the key and a repeating seven-value pattern
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ new int[] { 15, 25, 17, 17, 51, 119, 107 }[k % 7]));
                k++;
            } while (k < chars.length);
            table[index++] = new String(chars).intern();
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u0007';
            position = -1;
            key = 89;
            lastPart = true;
        }
        strings = table;
        NAME = strings[5];
    }
}
