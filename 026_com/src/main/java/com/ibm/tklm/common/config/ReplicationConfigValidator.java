package com.ibm.tklm.common.config;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.HSMUtil;
import com.ibm.tklm.common.util.SmudgedBytes;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state here is static and shared by every instance: the ReplicationConfig, the value snapshot
 * and both timestamps. Only repConfigChangesFound belongs to an instance.
 */
public class ReplicationConfigValidator {

	// private variable for storing the replication config.
	private static ReplicationConfig config = null;
    private static KMSDebug debug = KMSDebug.getDebug();
	// private variable to store the last modified time stamp for file.
	private static long replicationConfigCurrLastModified = 0;

	//private variable to store the last modified time stamp for file.
	private static long replicationConfigPrevLastModified = 0;
	
	//Properties of replication config
	private static HashMap<String, Object> properties = null;
	
	//Boolean to indicate the changes in repconf file
	private boolean repConfigChangesFound = false;
	
	//private variable for class name
	private static final String REPCONFVALCLASS = "com.ibm.tklm.common.config.ReplicationConfigValidator";
	
	
	
	/**
	 * Constructor for ReplicationConfigValidator. 
	 */
	public ReplicationConfigValidator() {
		// Every constructor call fetches and re-inits the shared config. On KLMException config
		// becomes null, and the static methods below use it without a null check, so they depend
		// on a constructor having succeeded first.
		try {
			config = ReplicationConfig.getInstance();
			config.init();
		} catch (KLMException e) {
			e.printStackTrace();
			config = null;
		}
	}
	
	/**
	 * Resetting to zero makes the next checkForChangedConfigFile act as a first call: it takes a
	 * fresh snapshot and returns true.
	 */
	public void init(){
		replicationConfigPrevLastModified = 0;
		properties = null;
	}
	
	/**
	 * Get the unobfuscated password stored to the replication config file.
	 * @param clearParm
	 * 			The parameter to look up and return the value.
	 * @return The plain text password 
	 * 
	 */
	public static String getUnobfuscatedPassword(final String clearParm) {
		// Returns null when the value is blank, whitespace only, or the lookup throws
		// KLMException. A non-blank value is returned untrimmed, so "  abc " keeps its spaces.
		debug.entry("replication",REPCONFVALCLASS ,"getUnobfuscatedPassword()");
		debug.trace("replication",REPCONFVALCLASS ,"getUnobfuscatedPassword() ",clearParm );
		String password=null; 
		String unobfuscatedpassword="";
		//Try to read the clear text password to the replication config file.
		try {
			
			unobfuscatedpassword = (String) config.get(clearParm);
			//Make sure the value is not blank.
			if (unobfuscatedpassword.trim().length()!= 0) {
				//Success
				debug.trace("replication",REPCONFVALCLASS ,"getUnobfuscatedPassword()","Unobfuscated password exists");
				debug.exit("replication",REPCONFVALCLASS ,"getUnobfuscatedPassword()");
				password = unobfuscatedpassword;
			}
		} catch (KLMException e) {
			//Failure
			debug.trace("replication",REPCONFVALCLASS ,"getUnobfuscatedPassword()", e);
			e.printStackTrace();
		}
		debug.trace("replication",REPCONFVALCLASS ,"getUnobfuscatedPassword()","Unobfuscated password doesn't exist");
		debug.exit("replication",REPCONFVALCLASS ,"getUnobfuscatedPassword()");
		return password;
	}
	
	
	/**
	 * Obfuscate a password by reading the value of clearParm from the replication config
	 * file, storing the obfuscated value as obfuscatedParm and removing clearParm from the file.

	 * @param clearParm
	 * 			The parameter to look up and return the value.	
	 * @param obfuscatedParm
	 * 			The parameter to update and set the obfuscated password value.

	 */
	public static void obfuscateConfigPassword(final String clearParm, final String obfuscatedParm) {
		debug.entry("replication",REPCONFVALCLASS,"obfuscateConfigPassword()" );

		//Look up the plain text password
		String encryptionPassword=getUnobfuscatedPassword(clearParm);
		
		//Make sure the value is a non-whitespace password
		if (encryptionPassword != null) {
			//Obfuscate the password
			String obfuscatedPassword =obfuscatePassword(encryptionPassword);
			
			debug.trace("replication",REPCONFVALCLASS,"obfuscateConfigPassword() ",clearParm+" password obfuscated" );

			Properties props = new Properties();
			InputStream is = null;
			//Load the properties from the file
			debug.trace("replication",REPCONFVALCLASS,"obfuscateConfigPassword()",obfuscatedParm+ " Loading the Replication config file to store the obfuscated password.");	
			try {
				is = new FileInputStream(new File(TKLMUtil.getReplicationConfigFile()));
				props.load(is);
			} catch (IOException e1) {
				debug.trace("replication",REPCONFVALCLASS ,"obfuscateConfigPassword()", "Error oppening the Replication config file.", e1);
			}
			
			//Set the obfuscated password to the properties
			props.setProperty(obfuscatedParm, obfuscatedPassword);
            debug.trace("replication",REPCONFVALCLASS,"obfuscateConfigPassword()",obfuscatedParm+ " Obfuscated password stored to Replication config file.");	

			//Remove the plain text password from the properties
			props.remove(clearParm);
			
			//Write/Store the properties back out to the file 
			try {
				// Properties.store rewrites the whole file: existing comments and key order are
				// not kept, and a date comment line is written at the top. The write also changes
				// the file's last-modified time, which checkForChangedConfigFile uses to decide
				// whether to reload.
				props.store(new FileOutputStream(TKLMUtil.getReplicationConfigFile()), null);
				if (is != null) {
					is.close();
				}
			} catch (FileNotFoundException e1) {
				debug.trace("replication",REPCONFVALCLASS ,"obfuscateConfigPassword()", "File Not Found Exception when writing to the Replication config file.", e1);
			} catch (IOException e1) {
				debug.trace("replication",REPCONFVALCLASS,"obfuscateConfigPassword()", "IO Exception when writing to the Replication config file.", e1);
			}
			
			debug.trace("replication",REPCONFVALCLASS,"obfuscateConfigPassword()","Replication config file has been updated with obfuscated password");
		}
		debug.exit("replication",REPCONFVALCLASS,"obfuscateConfigPassword()");
	}
	


	/**
	 * Takes a string parameter as an input and returns the encoded String
	 * @param s
	 * 		The plain text value to be obfuscated.
	 * @return The obfuscated text
	 */
	public static String obfuscatePassword(String s) 
	{
		try {
			// Java platforms always support UTF-8, so the null return only satisfies the checked
			// exception and is not reached in practice.
			return SmudgedBytes.operation1(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}


	private static String byteArrayToHexString(byte b[])
	{
		return byteArrayToHexString(b, 0, b.length);
	}
	
	/**
	 * takes the specified byte array, converts each byte value to hex, and returns the hex string
	 * @param b
	 * 		The byte array
	 * @param offset
	 * 		The offset
	 * @param len
	 * 		The number of bytes to convert
	 * 
	 * @return The hex string
	 */
	private static String byteArrayToHexString(byte b[], int offset, int len)
	{
		// Null input returns null rather than an empty string.
		if (b == null)
		{
			return null;
		}
		String value = "0123456789ABCDEF";
		StringBuffer buff = new StringBuffer();
		int maxLen = b.length - offset;
		if (len > maxLen)
		{
			len = b.length - offset;
		}
		for (int i = offset; i < len; i++)
		{
			// Masking with 0xFF maps a negative byte into 0..255, so (byte)-1 becomes 255 and
			// prints "FF" instead of indexing with a negative number.
			int j = ((int) b[i] & 0xFF);
			// j/16 is the high nibble and j%16 the low one: 171 gives 10 and 11, so "AB".
			char first = value.charAt(j/16);
			char second = value.charAt(j%16);
			buff.append(first);
			buff.append(second);
		}

		return buff.toString();
	}


	/**
	 * Returns true if the replication config file exists and false if it does not exist.
	 * This method does not check whether the values in the file contains the required values
	 * to make a succesfull backp, use 
	 * {@link com.ibm.tklm.common.config.ReplicationConfigValidator#validateConfigFileValues()}
	 * which does that check.
	 * 
	 */
	public static boolean existsConfigFile() {
		//Open the file
		File file = new File(TKLMUtil.getReplicationConfigFile());
		//Check whether the file exists
		return file.exists();
	}


	/**
	 * Validates the replication config values. Plain text passwords found in the file
	 * are obfuscated, and the values provided are checked for validity.
	 * 
	 * Entries are checked to determine whether the values provided can successfully generate a client and
	 * 	a server side thread.
	 *  
	 * @see com.ibm.tklm.common.config.ReplicationConfigValidator#existsConfigFile()
	 * @return true -- If the replication config values provided are valid, 
	 * 		false -- otherwise
	 */
	public boolean validateConfigFileValues() {
		debug.entry("replication",REPCONFVALCLASS,"validateConfigFileValues()" );
		
		//Value to store the retrieved backup role.
		String role = "";
		
		//Master and clone roles have different checks.
		try {
			//Read the replication config file from the file
			role = (String) config.get("replication.role",false);
		} catch (KLMException e) {
			debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","Error obtaining the replication role", e);
			return false;
		}
		
		if (role == null) {
			debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","No replication role found." );
			debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()" );
			// A null or empty role becomes "none", which the check below rejects, so a file
			// without replication.role always fails validation. isMaster() treats the same missing
			// role as master.
			role = "none";
		}
		if(role.equalsIgnoreCase(""))
		{
			//No value found in the replication config file for the replication role. 
			debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","No replication role found." );
			debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()" );
			role = "none";
		}
		
			// Comparison ignores case, so "Master" or "CLONE" are accepted. Any other value,
			// including "none", fails.
			if(!role.equalsIgnoreCase("master") && !role.equalsIgnoreCase("clone")){
				//Master or clone are the only valid values for the replication role at this time. 
               	debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","replication role value: "+role+" is not valid. The valid value is master or clone.");
				debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()");
				
				return false;
			}else {
				//Server role is either master or clone, we need to validate.
				if(!role.equalsIgnoreCase("master")){
					//The server role is clone, we need to validate some parameters required by clone.
					if(role.equalsIgnoreCase("clone")){
						debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","Replication Role is clone.");
						Integer listenport = null;
						//Value for listen port must be set for clone systems.
						try {
							String strListenPort = (String) config.get("restore.ListenPort", false);
							
							if(strListenPort == null || strListenPort.equalsIgnoreCase("")){
								//No listen port found.
								debug.trace("replication","ConfigUpdateEntry","validateConfigFileValues", "Error!: restore.ListenPort " +" does not have a valid value!.");
								return false;
							}else if (strListenPort != null && !strListenPort.equalsIgnoreCase("")) {								
								//Check whether the value is a digit
								if(!strListenPort.matches("[0-9]*")){
									
									debug.trace("replication","ConfigUpdateEntry","validateConfigFileValues", "Error!: restore.ListenPort does not have a valid value! Value should be a digit only between 0 and 65535.");
									return false;
									
								}
								
								//Parse the value as a digit.
								listenport = Integer.parseInt(strListenPort);
								//Check whether the value contains a valid port.
								if(listenport < 0 || listenport > 65535){
									debug.trace("replication","ConfigUpdateEntry","validateConfigFileValues", "Error!: restore.ListenPort does not have a valid value! Value should be a digit only between 0 and 65535.");
									return false;
								}
							}			
							
						} catch (KLMException e) {
							debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","Error getting restore.ListenPort.", e);
						} catch (NumberFormatException e) {
							debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","NumberFormatException parsing restore.ListenPort.", e);
						}
						
						//Catch any errors the availability of the ListenPort	
						if(listenport==null){
							debug.trace("replication","REPCONFVALCLASS()","validateConfigFileValues()","restore.ListenPort was null.");
							return false;
						}
						
						//Check for a valid replication.MasterListenPort. Client must have a master port to connect in order to receive
						//backups.
						int mPort = 0;
						try {			
							// A clone needs the master's port too: digits only and 0 to 65535,
							// with a missing or empty value failing.
							String replicationMasterPort = (String) config.get("replication.MasterListenPort", false);
							//Check whether the value for replication.MasterListenPort in the replication config file is empty or a digit.
							if  (replicationMasterPort == null || replicationMasterPort.equalsIgnoreCase("") || !replicationMasterPort.matches("[0-9]*")) {
								//Empty or invalid value for replication.MasterListenPort
								debug.trace("replication","REPCONFVALCLASS()","validateConfigFileValues()","Error! The replication.MasterListenPort in the replication config file is not a valid value.");						
								return false;
							}else{
								//Parse the value as an int							
								mPort = Integer.parseInt(replicationMasterPort);
								//Validate the value.
								if(mPort > 65535 || mPort < 0){
									//Validate the value. The value must be between 65535 and 0.
									debug.trace("replication","REPCONFVALCLASS()","validateConfigFileValues()","Error! The value for the replication.MasterListenPort in the replication config file is not valid.");
									return false;
								}							
							}
						} catch (NumberFormatException e) {
							//If the value is not an integer, this exception will be thrown.
							debug.trace("replication","REPCONFVALCLASS()","validateConfigFileValues()","NumberFormatException when reading replication.MasterListenPort from Replication config file.",e);
						} catch (KLMException e) {
							debug.trace("replication","REPCONFVALCLASS()","validateConfigFileValues()","KLMException when reading replication.MasterListenPort from Replication config file.",e);
							e.printStackTrace();
						}	
						
						//Check whether the TIP admin password has been stored in plain text.
						//The check is only done on Linux systems.
						if(System.getProperty("os.name").toLowerCase().indexOf("linux") > -1){
							//Check for clear text password which will be removed after being obfuscated.
							String tipadminPassword = "";
							String tipadminObfuscatedpassword = "";								
							try {
								if(config.get("restore.ObfuscatedTipadminPassword") != null){							
									tipadminObfuscatedpassword = (String) config.get("restore.ObfuscatedTipadminPassword", false);									
								}
							} catch (KLMException e) {
								debug.trace("replication",REPCONFVALCLASS ,"validateConfigFileValues()", "Error getting obfuscated TIP password.", e);
							}	
							
							try {
								//Look up the plaintextpassword
								if(config.get("restore.TipadminPassword") != null){							
									tipadminPassword = (String) config.get("restore.TipadminPassword", false);									
								}
							} catch (KLMException e) {
								debug.trace("replication",REPCONFVALCLASS ,"validateConfigFileValues()", "Error getting plaintext TIP password.", e);
							}
							
							//Check whether an obfuscated password exists
							//IF no obfuscated password exists and password exists-> obfuscate the password and replace the plain text password.
							if (tipadminObfuscatedpassword == null) {
								
								//Check whether the plain text password exists. 
								if (tipadminPassword != null && !tipadminPassword.equalsIgnoreCase("")) {							
									//Obfuscate
									debug.trace("replication",REPCONFVALCLASS ,"validateConfigFileValues()" ,"Obfuscating password in replication config file." );
									obfuscateConfigPassword("restore.TipadminPassword", "restore.ObfuscatedTipadminPassword");
								}
							}						
						}	
						
						try {
							// The restore time is optional and is the last clone check. Null or
							// empty returns true, and a KLMException from the lookup is logged and
							// validation also passes.
							String restoretime = (String) config.get("restore.DailyStartReplicationRestoreTime", false);
							//Check whether the value for restore time is not null or ""
							if  (restoretime == null || restoretime.equalsIgnoreCase("")) {	
								//then defaulting to immediate restores.								
								debug.trace("replication","ConfigUpdateEntry","validateConfigFileValues", "restore.DailyStartReplicationRestoreTime was null. Will default to immediate restores for clone system.");
								debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()" );
								return true;
							}else{
								//Validate the restore time
								//Validate that the value only contains digits and colons
								if(!restoretime.matches("[:0-9]*")){
									debug.trace("replication","ConfigUpdateEntry","validateConfigFileValues", "Invalid characters found for restore.DailyStartReplicationRestoreTime.");
									return false;
								}
								
								String TIME24HOURS_PATTERN =
							            "([01]?[0-9]|2[0-3]):[0-5][0-9]";
								Pattern pattern = Pattern.compile(TIME24HOURS_PATTERN);
								Matcher matcher = pattern.matcher(restoretime);
					 
								if (!matcher.matches()) {
									
									//Invalid value found for the restore time. Valid value is HH:MM 24h.
									debug.trace("replication","ConfigUpdateEntry","validateConfigFileValues", "Invalid format of restore time for restore.DailyStartReplicationRestoreTime.");
									return false;
								}
							}	
						} catch (KLMException e) {
							debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","Error obtaining restore.DailyStartReplicationRestoreTime.", e);
						}	
					}else{
						debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","Server role is not master or clone. Failing validation.");
						return false;
					}
				}else{				
					//The replication role is master. We still have to validate.	
					
					//Start by validating the frequency
					debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","Replication role is Master.");
					String frequency ="";
					String dailyrepbkptime ="";
					try {						
						frequency = (String) config.get("backup.CheckFrequency", false);
					} catch (KLMException e) {
						debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","Error obtaining backup.CheckFrequency.", e);
						debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()" );
						return false;
					}
					
					//If set, the dailyrepTime value should be in this format: HH:MM 24h
					//For example : 18:59
					try {
						//Check whether to start the replication
						dailyrepbkptime = (String) config.get("backup.DailyStartReplicationBackupTime", false);					
						// Only null turns daily backup off. An empty string passes the character
						// filter but fails the time pattern, so an empty backup time fails
						// validation, unlike an empty restore time on a clone.
						if (dailyrepbkptime != null) {			

							//Check whether the value for replication backup time only contains digits and colons
							if (!dailyrepbkptime.matches("[:0-9]*")) {
								//Invalid characters found
								debug.trace("replication","ConfigUpdateEntry","validateConfigFileValues", "Invalid characters found for backup.DailyStartReplicationBackupTime.");
								return false;
							}
							
							String TIME24HOURS_PATTERN = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
							Pattern pattern = Pattern.compile(TIME24HOURS_PATTERN);
							Matcher matcher = pattern.matcher(dailyrepbkptime);
				 
							if (!matcher.matches()) {
								//Invalid value found
								debug.trace("replication","ConfigUpdateEntry","validateConfigFileValues", "Invalid format of backup time for backup.DailyStartReplicationBackupTime.");
								return false;
							}				
						}		
						
						//else -> Daily backup turned off; proceed.
					} catch (KLMException e) {
						debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","Error obtaining backup.DailyStartReplicationBackupTime.", e);
						debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()" );
						return false;
					}			
					
					//Check the client entry for the client ips and ports
					String clientip ="";
					String clientport="";
					
					//Flags used in processing the client ips and ports
					boolean oneOrMoreClonePresent = false;
					boolean goodIPandPortExists = false;
										
					int cPort=0;
					//Client tags in the Replication config have the following format : 'ClientIP1...ClientIP25  and ClientPort1...ClientPort25'
					for (int i = 1; i < 26; i++) {	
						
						try {						
							clientip = (String) config.get("backup.ClientIP"+i, false);
							clientport = (String) config.get("backup.ClientPort"+i, false);
						} catch (KLMException e) {
							debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","Error obtaining backup.ClientIP or backup.ClientPort.", e);
						}
						
						//Check whether the client IP and it's corresponding port are both not null
						if (clientip != null &&  clientport != null) {
							//Check whether the value for clone ports in the replication config file is not null or empty +digits.
							if (!clientport.matches("[0-9]*")) {
								debug.trace("replication","ConfigUpdateEntry","validateConfigFileValues","Error! backup.ClientIP may have invalid values.");									
							}else{
								//Check whether the value for the clients IP and port are not empty strings.
								if(clientip.trim().equalsIgnoreCase("") || clientport.trim().equalsIgnoreCase("")){
									//Invalid values were found.
									debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","Invalid or empty client IP and port found.");
								}else{
									try {
		
										debug.trace("replication","ConfigUpdateEntry","validateConfigFileValues", "Check the validity of the backup.ClientPort.");	
										//Parse the value as an int no exceptions at this point.
										cPort = Integer.parseInt(clientport);
										//Check whether the value for cPort is  between the valid values. The value must be between 0 and 65535.
										if( cPort > 65535 || cPort < 0 ){
												
											debug.trace("replication","ConfigUpdateEntry","validateConfigFileValues", "Error! backup.ClientPort  has invalid values.");
												
										}else {
												//Flag to tell us that one or more valid client IPs and ports exist.
												goodIPandPortExists = true;
												//Used to determine the number of clone systems. 
												oneOrMoreClonePresent = true;
										}
	
									} catch (NumberFormatException e) {
										//If the value is not digit, this exception will be thrown.
										debug.trace("replication", REPCONFVALCLASS, "NumberFormatException when reading backup.ClientPort from Replication config file.", e);
									}
								}
							}
						}else{
							//One or both of the ip and port list 
							//of backup.ClientIP or backup.ClientPort are incorrect.
							debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()","Null client IP and port found.");
						}
					}
						
					//If one or more clone systems exist in the client entry, 
					//but none of them are valid, fail validation.
					if(oneOrMoreClonePresent && !goodIPandPortExists) {
						debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()", "No usable IPs or ports to clone systems exist.");
						debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()");
						return false;
					}
					
					String tlscertalias ="";
			        //Check whether a tls cert exists at all
					try {         		                    
		                tlscertalias = (String) config.get("backup.TLSCertAlias", false);
		            } catch (KLMException e) {
		            		debug.trace("replication",REPCONFVALCLASS ,"validateConfigFileValues()", "Error obtaining backup.TLSCertAlias.", e);
		            		debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()" );
		            		return false;
		            }
					
					// Null and empty aliases both fail. The comparison is not trimmed, so an alias
					// of only spaces passes.
					if (tlscertalias == null) {					
						debug.trace("replication",REPCONFVALCLASS ,"validateConfigFileValues()", "Null tls cert alias in replication config file.");
						debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()" );
						return false;
					} else if(tlscertalias.equalsIgnoreCase(""))	{
						debug.trace("replication",REPCONFVALCLASS ,"validateConfigFileValues()", "No TLS cert alias found in replication config file.");
						debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()" );
						return false;
					}
					
					// With HSM enabled the password checks are skipped. If the HSM lookup throws,
					// isHSMEnabled() returns false and the password rules apply.
					if (!isHSMEnabled()) {
						String encryptionPassword = "";
				        String obfuscatedpassword = "";				     				
						//Read the password from the replication.config file.
	                    try {
	                    		                    		
	                        obfuscatedpassword =(String) config.get("backup.ObfuscatedEncryptionPassword", false);
	                    } catch (KLMException e) {
	                    		debug.trace("replication",REPCONFVALCLASS ,"validateConfigFileValues()", "Error getting obfuscated password.", e);
	                    }
	                    
	                    try {						
	                        encryptionPassword = (String) config.get("backup.EncryptionPassword", false);
	                    } catch (KLMException e) {
	                    		debug.trace("replication",REPCONFVALCLASS ,"validateConfigFileValues()", "Error getting plaintext password.", e);
	                    }
												
						//If neither the plain text nor obfuscated password exists..we should fail validation
						if (obfuscatedpassword == null) {
							
							if (encryptionPassword == null) {					
								debug.trace("replication",REPCONFVALCLASS ,"validateConfigFileValues()", "Null password in replication config file.");
								debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()" );
								return false;
							} else if(encryptionPassword.equalsIgnoreCase(""))	{
								debug.trace("replication",REPCONFVALCLASS ,"validateConfigFileValues()", "Empty password in replication config file.");
								debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()" );
								return false;
							}else {
								//A plain-text password exists		
								//Obfuscate
								debug.trace("replication",REPCONFVALCLASS,"validateConfigFileValues()" ,"Obfuscating password in replication config file." );
								obfuscateConfigPassword("backup.EncryptionPassword", "backup.ObfuscatedEncryptionPassword");
							}						
						} else if(obfuscatedpassword.equalsIgnoreCase(""))	{
							debug.trace("replication",REPCONFVALCLASS ,"validateConfigFileValues()", "No password found in replication config file.");
							debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()" );
							return false;
						}	
						//An obfuscated password exists
					}
					
					
					int mPort = 0;
					try {			
						// A master also needs replication.MasterListenPort. A missing, empty or
						// non-digit value fails, and so does a value above 65535.
						String replicationMasterPort = (String) config.get("replication.MasterListenPort", false);
						
						if  (replicationMasterPort != null && !replicationMasterPort.equalsIgnoreCase("") && replicationMasterPort.matches("[0-9]*")) {
							//Parse the value as an int
							mPort = Integer.parseInt(replicationMasterPort);													
							//Validate the value.
							if(mPort > 65535 || mPort < 0){
								//Validate the value. The value must be between 65535 and 0.
								debug.trace("replication","REPCONFVALCLASS()","validateConfigFileValues()","Error! The value for the replication.MasterListenPort in the replication config file is not valid.");
								return false;
							}							
						}else{
							//Null or empty or non digit-
							//  value for replication.MasterListenPort is not correctly formatted.
							
							debug.trace("replication","REPCONFVALCLASS()","validateConfigFileValues()","Error! The replication.MasterListenPort in the replication config file is not a valid value.");						
							return false;
						}
					
					} catch (NumberFormatException e) {
						//If the value is not an integer, this exception will be thrown.
						debug.trace("replication","REPCONFVALCLASS()","validateConfigFileValues()","NumberFormatException when reading replication.MasterListenPort from Replication config file.",e);
					} catch (KLMException e) {
						debug.trace("replication","REPCONFVALCLASS()","validateConfigFileValues()","KLMException when reading replication.MasterListenPort from Replication config file.",e);
						e.printStackTrace();
					}
				}			
		}		
	
		debug.exit("replication",REPCONFVALCLASS,"validateConfigFileValues()");
		return true;
	}
	
	
	/**
	 * Are we configured for HSM
	 * @return true -- If HSM is enabled
	 * 		false -- otherwise
	 */
	private boolean isHSMEnabled() {
		
		// A KLMException from HSMUtil is logged and treated as HSM not enabled.
		debug.entry("replication",REPCONFVALCLASS,"isHSMEnabled()" );
		boolean isHSMEnabled = false;
	    try {
	    	
	    	isHSMEnabled = HSMUtil.isHSMEnabled();	    	
		} catch (KLMException e) {
			
			debug.trace("replication",REPCONFVALCLASS,"isHSMEnabled()", e.getMessage(), e);
		}
		
		debug.trace("replication",REPCONFVALCLASS,"isHSMEnabled()","isHSMEnabled="+isHSMEnabled);
		return isHSMEnabled;
	}



	/**
	 * Check for a changed replication config file by comparing it's last modified date
	 * and, if that changed, the relevant values it contains
	 * @return true -- if the replication config file has changed
	 * 		false -- if the replication config file is the same
	 */
	public boolean checkForChangedConfigFile() {
		
		// A missing file returns false and leaves all state as it was. An unchanged timestamp
		// returns false without reading any values. A changed timestamp reloads the shared config,
		// which affects every static method that reads it.
		debug.entry("replication",REPCONFVALCLASS,"checkForChangedConfigFile()" );
		//Assume the replication config file has not changed
		repConfigChangesFound = false;

		if(!existsConfigFile()){
			//Error flagging issue and return false;
			debug.trace("replication",REPCONFVALCLASS,"checkForChangedConfigFile()","Could not find Replication config file to validate. Validation failed.");
			return false;
		}

		//Get the last modified time for the current replication config file
		replicationConfigCurrLastModified = getConfigLastModified();
		
		//The last modified value returned was invalid, but validation should pass
		if (replicationConfigCurrLastModified== -1) {
			
		}
		
		
		// Zero means no snapshot yet; the field initializer and init() both set it. The first call
		// copies the current values without reloading and always reports a change.
		if (replicationConfigPrevLastModified == 0) {
			//No check has been performed. Validation should pass.
			replicationConfigPrevLastModified=replicationConfigCurrLastModified;
			properties = new HashMap<String, Object>();
			//assign the new properties for next comparison.
			repConfigChangesFound = true;
			// The first snapshot copies whatever the shared config already holds from
			// construction; the file is not reloaded here.
			Hashtable configValues = config.get();
		
			Iterator<Object> keysIterator = configValues.keySet().iterator(); 
			while (keysIterator.hasNext()) {
				Object key = keysIterator.next();
				properties.put(key.toString(),configValues.get(key));
			}		
		} else if 
		(replicationConfigPrevLastModified == replicationConfigCurrLastModified) {
			//The config file hasn't changed
			repConfigChangesFound = false;
		}else{
			//The replication config file has been modified.
			//Reload the new config file.
			try {
				// If reload or init throws, false is returned before the timestamp or snapshot
				// move forward. The next call sees the same timestamp difference and tries the
				// reload again.
				config.reload();	
				config.init();
			} catch (KLMException e) {
				debug.warning("replication",REPCONFVALCLASS,"checkForChangedConfigFile()","Error reloading or initializing the replication config file. Validation failed." , e);
				return false;
			}
			
			Hashtable configValues = config.get();
			//Compare the contents
			if (properties != null) {
				// The key set is the union of the old snapshot and the reloaded values, so an
				// added key (old value null) and a removed key (new value null, equals fails) both
				// count as a change. Keys starting with "replication.var.", the listed status
				// keys, and any key containing "backup.Client" or, case-sensitively, "clone" are
				// never compared. Editing client IPs or ports alone therefore never reports a
				// change.
				Set<String> keys = new HashSet<String>();
				keys.addAll(properties.keySet());
				keys.addAll(config.get().keySet());
				Iterator<String> i = keys.iterator();
				while (i.hasNext()) {
					String key = i.next();
					//ignore metrics updates					
					if (key.toString().startsWith("replication.var.")||
						key.toString().equals("lastSuccessfulReplicationDate")||
						key.toString().equals("replication.plannedFullReplicationDate")||
						key.toString().equals("lastIncrementalBackupTime")||
						key.toString().contains("backup.Client")||
						key.toString().startsWith("backup.ClientStatus")||
						key.toString().equals("replication.backupkey.backup.password.Obfuscated")||
						key.toString().contains("clone")||
						((properties.get(key) != null) && properties.get(key).equals(configValues.get(key)))){
						//key didn't change value do nothing
					}else {
						//some key changed in value
						repConfigChangesFound = true;
						// The loop stops at the first difference; only the boolean result is kept.
						break;
					}
				}
			} else {
				repConfigChangesFound = true;
			}
			
			//Update properties if changed to current
			properties = new HashMap<String, Object>();
			Iterator<Object> keysIterator = configValues.keySet().iterator(); 
			while (keysIterator.hasNext()) {
				Object key = keysIterator.next();
				properties.put(key.toString(),configValues.get(key));
			}
			
			//assign new lastModified
			replicationConfigPrevLastModified=replicationConfigCurrLastModified;	
		}
		
		debug.trace("replication",REPCONFVALCLASS,"checkForChangedConfigFile()","replication config file changes detected :" +repConfigChangesFound);
		debug.exit("replication",REPCONFVALCLASS,"checkForChangedConfigFile()" );	
		//Return the result of the comparison
		return repConfigChangesFound;
		
	}
	
	
	/**
	 * Get the last modified time stamp from the replication config file
	 * @return The replication.config file's last modified value
	 * 			-1 is returned if these values can't be read for some reason.
	 */
	private long getConfigLastModified() {
		
		debug.entry("replication",REPCONFVALCLASS,"checkForChangedConfigFile()" );
		
		//Create an empty date
		Date lastModifiedDate = new Date();
		//Open up a file used to define the replication config
		File file;
		// new File(null) throws NullPointerException, which is caught here and becomes -1.
		try {
			//Open the replication config file
			file = new File(TKLMUtil.getReplicationConfigFile());
		} catch (Exception e) {
			e.printStackTrace();
			//There was an error opening the file for some reason, so fail validation
			debug.trace("replication",REPCONFVALCLASS,"checkForChangedConfigFile()","Error opening replication config file.");
			debug.exit("replication",REPCONFVALCLASS,"checkForChangedConfigFile()" );
			return -1;
		}

		//Check whether the replication config file exists.
		if (file.exists()) {
			
			//The replication config file exists
			//Return the lastModified value
			debug.exit("replication",REPCONFVALCLASS,"checkForChangedConfigFile()" );
			// File.lastModified gives milliseconds since the epoch and returns 0 on an I/O error.
			// A 0 stored as the previous value makes the next check behave as a first call.
			return file.lastModified();
		}
		
		//No replication file..error in validation
		debug.trace("replication",REPCONFVALCLASS,"checkForChangedConfigFile()","Replication config file not found.");
		debug.exit("replication",REPCONFVALCLASS,"checkForChangedConfigFile()" );
		return -1;
		
	}


	/**
	 * This method is used to determine if the current replication role is Master
	 *
	 * @return If the replication role equals 'master' the method returns <code>True</code>. If the
	 * replication role equals 'clone' the method will return <code>False</code>. If it cannot determine the value it returns true.  
	 */
	public static boolean isMaster() {
		// A null or empty role returns true. A failed lookup leaves the role as "", so it also
		// returns true. Any value other than "master", ignoring case, returns false, including
		// "none".
		debug.entry("replication",REPCONFVALCLASS,"isMaster()" );
		    
		//Value to store the retrieved backup role. If the value is not present
		//the system is not being used for replication. If the the value is master, than master will be returned
		//If the value is not present, or it is clone then false.
		//values for roles on the system can be master, clone and none.
		String serverRole = "";
	
		try {
			//Read the replication config file from the file
			serverRole = (String) config.get("replication.role");
		} catch (KLMException e) {
			e.printStackTrace();

		}

		if (serverRole == null) {
			//Default to master if empty
			debug.trace("replication",REPCONFVALCLASS,"isMaster()","No replication role found. Defaulting to Master" );
			debug.exit("replication",REPCONFVALCLASS ,"isMaster()");
			return true;
		}
		if(serverRole.equalsIgnoreCase(""))
		{
			//Default to master if empty
			debug.trace("replication",REPCONFVALCLASS,"isMaster()","No replication role found. Defaulting to Master" );
			debug.exit("replication",REPCONFVALCLASS ,"isMaster()");
			return true;
		}			
		
		debug.exit("replication",REPCONFVALCLASS ,"isMaster()");
		    	
		return (serverRole.equalsIgnoreCase("master"));
	}
	 /**
	   * This method is used to determine if the current replication role is Clone
	   *
	   * @return <code>True</code> if the replication role equals 'clone', <code>False</code> otherwise.
	   */
	  public static boolean isClone() {
		  // A null, empty or unreadable role returns false; only "clone", ignoring case, returns
		  // true.
		  debug.entry("replication",REPCONFVALCLASS ,"isClone()");	      	
		  	     
		  debug.trace("replication",REPCONFVALCLASS,"isClone()","Creating objects for the auditing." );         
	     
          debug.trace("replication",REPCONFVALCLASS,"isClone()", "Objects for the auditing has been created Successfully." );
		  
	      //Value to store the retrieved backup role. If the value is not present
		  //the system is not being used for replication.
		  //If the value is not present, or it is not clone then false.
		  //values for roles on the system can be master, clone and none.
			String serverRole = "";			

			try {
				//Read the replication config file from the file
				serverRole = (String) config.get("replication.role");
			} catch (KLMException e) {
				e.printStackTrace();
			}
			
			if (serverRole == null) {
				//Default to master if empty
				debug.trace("replication",REPCONFVALCLASS,"isClone()","No replication role found. Defaulting to Master" );
				debug.exit("replication",REPCONFVALCLASS ,"isClone()");
				return false;
			}
			if(serverRole.equalsIgnoreCase(""))
			{
				//Default to master if empty
				debug.trace("replication",REPCONFVALCLASS,"isClone()","No replication role found. Defaulting to Master" );
				debug.exit("replication",REPCONFVALCLASS ,"isClone()");
				return false;
			}			
			
			debug.exit("replication",REPCONFVALCLASS ,"isClone()");
			    
			return (serverRole.equalsIgnoreCase("clone"));
	  }
	
	
	 
	/**
	 * Existence is checked through TKLMUtil.getReplicationConfigFile(), while the file is created
	 * at TKLMUtil.TKLM_ROOT plus REPLICATION_CONFIG_FILE. The file is created empty. createNewFile
	 * leaves an existing file untouched, and an IOException, for example from a missing directory,
	 * is only logged.
	 */
	public static void createDefaultReplicationConfigFile() {	
		debug.entry("replication",REPCONFVALCLASS,"createDefaultReplicationConfigFile()" );
	    String configFileName = TKLMUtil.TKLM_ROOT + TKLMUtil.REPLICATION_CONFIG_FILE;
	   
		    debug.trace("replication",REPCONFVALCLASS ,"createDefaultReplicationConfigFile()", "Creating replication config file.");
	        try {
	        	//If the config file exists, don't create it.
	        	if(!existsConfigFile()){
	        		File ConfigFile = null;
		        	ConfigFile = new File(configFileName);
		            ConfigFile.createNewFile();					         
	        	}  	        	
	        
				debug.trace("replication",REPCONFVALCLASS,"createDefaultReplicationConfigFile()","Replication config file created."); 
			
	        } catch (IOException e) {
	        
	        	debug.trace("replication",REPCONFVALCLASS ,"createDefaultReplicationConfigFile()", "Error creating replication config file!");
	        }	        

	    debug.exit("replication",REPCONFVALCLASS ,"createDefaultReplicationConfigFile()");
	}

	/**
	 * This method returns the value of backup.ReleaseKeys from the replication config
	 * @return the backup.ReleaseKeys value or NULL if the file doesn't exist
	 */
	public static String returnBackupReleaseKeys() {
		// Returns null only when the file is missing. The value comes from the loaded config, not
		// from the file, and a lookup failure returns "".
		debug.entry("replication",REPCONFVALCLASS ,"returnBackupReleaseKeys()");
		String backupReleaseKey = "";
	   
		if (existsConfigFile()) {

			try {
				backupReleaseKey = (String) config.get("backup.ReleaseKeys",false);
			} catch (KLMException e) {
				debug.trace("replication",REPCONFVALCLASS ,"returnBackupReleaseKeys()", "backup.ReleaseKeys", e);
			}	        
		
			debug.exit("replication",REPCONFVALCLASS ,"returnBackupReleaseKeys()");
			return backupReleaseKey;
			
		}		
		
		debug.trace("replication",REPCONFVALCLASS ,"returnBackupReleaseKeys()", "replication config file does not exist.");
	    return null;
	}	


}
