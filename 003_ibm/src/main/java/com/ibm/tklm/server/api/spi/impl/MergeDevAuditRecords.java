/*
 * A background thread that loads device audit records from rolled log files into the data store.
 * run lets only one merge proceed at a time through the static isRunning flag and audits the
 * start, the end or a failure. mergeDevAudit takes the keyserver_ro_data.log files, except .lck
 * ones, from the config logs directory oldest first, and closes the file logger. It reads a status
 * file holding the timestamp of the last stored record, then parses each file from the start or
 * resumes just after that record. parseFile builds one KLMDeviceAudit per record, stores it and
 * rewrites the status file. Files are deleted once read, and the status file is removed at the
 * end.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.sklm.server.migrate.db.backup.IProgress;
import com.ibm.tklm.common.debug.DataToFileLogger;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

public class MergeDevAuditRecords extends Thread {
	

	IProgress.State state;
	/**
	 * Shared by all merge threads. It is set true by the run that starts merging and cleared only
	 * by that same run.
	 */
	public static Boolean isRunning = false;
	private static String CLASS_NAME = MergeDevAuditRecords.class.getName();
	private static KMSDebug debug  = APIUtil.getDebug();
	private DataStoreLocal dataStore;


	/**
	 * If the data store cannot be obtained, the stack trace is printed and dataStore stays null.
	 */
	public MergeDevAuditRecords() {
		
		try {
			dataStore=APIUtil.getDataStore();
		} catch (KLMException e) {
	                
			e.printStackTrace();
		}
		
	}
	
	public void run() {
		
		debug.entry("klmstoreapi", CLASS_NAME, "run");
		// Records whether this run set the flag, so the finally block clears it only for the
		// owning run and not for one that returned early.
		boolean started = false;
		
		try{
			
			synchronized(isRunning) {
				if (isRunning()){
					debug.trace("klmstoreapi", CLASS_NAME, "run", "Dev audit merging process is already running");
					return;
				} else {
					isRunning = true;
					started = true;
				}
			}
			TKLMUtil.writeAuditRuntimeSuccessEvent(this, "Started merging dev audit records");
			mergeDevAudit();
			
			TKLMUtil.writeAuditRuntimeSuccessEvent(this, "Completed merging dev audit records");
			
		} catch (Exception e) {
			debug.trace("klmstoreapi", CLASS_NAME, "run", e);
			TKLMUtil.writeAuditRuntimeFailEvent(this, "Failed in merging dev audit records", e);
			
		} finally {
			if (started) {
				isRunning = false;
			}
			
		}
		debug.exit("klmstoreapi", CLASS_NAME, "run");
	}
	
	private void mergeDevAudit() throws Exception {

		String methodName = "mergeDevAudit()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		
		String logFileDirStr = TKLMUtil.getConfigLocation() + File.separatorChar + "logs"; 
		File logFileDir = new File(logFileDirStr);
		// If the logs directory does not exist, listFiles returns null and the sort throws; run
		// then reports a failed merge.
		File[] fileList = logFileDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("keyserver_ro_data.log") && !name.endsWith(".lck");	
			}
	    });
		// Oldest first, so records are inserted in the order they were logged and the resume point
		// always moves forward.
		Arrays.sort(fileList, Comparator.comparingLong(File::lastModified));
		
		
		DataToFileLogger logger = DataToFileLogger.getInstance();
		
		// The logger is closed before its files are read and deleted below.
		logger.closeLogger();
		
		String statusFileStr = logFileDirStr + File.separatorChar+"devAuditMergeStatus.txt";
		File statusFile = new File(statusFileStr);
		// On a first run an empty status file is created, so the load below yields no properties
		// and merging starts from the beginning.
		if(!statusFile.exists()) { 

			statusFile.createNewFile(); 
		}
		
		FileReader fr  = new FileReader(statusFile);
		
		Properties pr = new Properties();
		pr.load(fr);
		fr.close();
		
		// An empty value means parse every record. A stored value (anything but missing or "null")
		// means skip ahead to the record after the one with this timestamp.
		String timestamp = "";
		if(pr.getProperty("TimeStamp") != null && 
		   !pr.getProperty("TimeStamp").equalsIgnoreCase("null")){
			timestamp = pr.getProperty("TimeStamp");
		}

		for(File f : fileList) {
		
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "Inserting dev audit data from file : "+f.getAbsoluteFile());
			BufferedReader bfr = new BufferedReader(new FileReader(f));
			String line="";
			while((line =bfr.readLine()) != null) {
				
				// timestamp holds only the literal "" once there is nothing to skip, so every line
				// is handed to parseFile, which ignores lines that do not start a record.
				if(timestamp == ""){
					
					parseFile(line, bfr, pr, statusFile);
					
				}else {
					
					// Resume after the last record already merged: skip to the next record
					if(line.contains(timestamp)){
						// The matched line lies inside the last stored record, so reading goes on
						// to the next record header. At end of file line is null and parseFile
						// does nothing.
						while((line = bfr.readLine()) != null) {
							
							if(line.contains("ALL: KLMDeviceAudit")) break;
							
						}
						
						parseFile(line, bfr, pr, statusFile);
						
						// Once resumed, the rest of this file and every later file are parsed in
						// full.
						timestamp = "";
					}	
				}
			}
			
			bfr.close();
			try {
				Files.delete(f.toPath());
				// If the saved timestamp was not found in this file, the status file is kept so a
				// restart still resumes from it.
				if(timestamp == "") {
					statusFile.delete();
				}
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "File = "+f.getAbsolutePath()+" deleted.");
			}catch(Exception e){
				debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
			}
			
		}
		
		// With all files processed, the resume point is dropped so the next merge starts fresh.
		statusFile.delete();
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		
	}
	
	private void parseFile(String line, BufferedReader bfr, Properties pr, File statusFile ) throws ParseException, IOException, TklmDataStoreException {
		
		// Used both to parse a record's TimeStamp value and to write the resume timestamp, so both
		// sides share one text form.
		String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
	    SimpleDateFormat format = new SimpleDateFormat(pattern);
	    
	    
	    //filter ALL: to skip imcomplete exceptions in stacktrace 
	    
		if(line != null && line.contains("ALL: KLMDeviceAudit")) {
			
			KLMDeviceAudit audit = new KLMDeviceAudit();
			
			// Each line sets at most one field from the text after its first "=", trimmed; for
			// example "Key Alias 1 = abc" gives "abc". Any line containing "null" is skipped and
			// leaves that field unset. "Serial Number" excludes "Volume Serial Number" lines so
			// the next branch can take them.
			do{
				if(line.contains("Device Uuid")  && !line.contains("null")) {
					String valueStr = line.substring(line.indexOf("=")+1).trim();
					audit.setUuid(valueStr);
				} else if(line.contains("Serial Number") && !line.contains("Volume Serial Number") && !line.contains("null")) {
					String valueStr = line.substring(line.indexOf("=")+1).trim();
					audit.setSerialNumber(valueStr);
				} else if(line.contains("Volume Serial Number")  && !line.contains("null")) {
					String valueStr = line.substring(line.indexOf("=")+1).trim();
					audit.setVolumeSerialNumber(valueStr);
				} else if(line.contains("World Wide Name (wwn) ")  && !line.contains("null")) {
					String valueStr = line.substring(line.indexOf("=")+1).trim();
					audit.setWwn(valueStr);
				} else if(line.contains("Key Alias 1")  && !line.contains("null")) {
					String valueStr = line.substring(line.indexOf("=")+1).trim();
					audit.setKeyAlias1(valueStr);
				} else if(line.contains("Key Alias 2")  && !line.contains("null")) {
					String valueStr = line.substring(line.indexOf("=")+1).trim();
					audit.setKeyAlias2(valueStr);
				} else if(line.contains("TimeStamp")  && !line.contains("null")) {
					String valueStr = line.substring(line.indexOf("=")+1).trim();
					Date dt = format.parse(valueStr);
					audit.setTimeStamp(dt);
				} else if(line.contains("Data Key Identifier (dki)")  && !line.contains("null")) {
					String valueStr = line.substring(line.indexOf("=")+1).trim();
					audit.setDki(valueStr);
				} else if(line.contains("Attributes")  && !line.contains("null")) {
					String valueStr = line.substring(line.indexOf("=")+1).trim();
					audit.setAttributes(valueStr);
				} else if(line.contains("KMIP Client Certificate UUID")  && !line.contains("null")) {
					String valueStr = line.substring(line.indexOf("=")+1).trim();
					audit.setKmipClientCertUUID(valueStr);
				} else if(line.contains("Device Type Name")  && !line.contains("null")) {
					String valueStr = line.substring(line.indexOf("=")+1).trim();
					audit.setDeviceTypeName(valueStr);
				} 
				
				// A "]" on any line, including the header line, ends the record.
				if(line.contains("]")) break;
				
			}while((line = bfr.readLine()) != null);
			
			
			
			// The record is stored even if no field matched.
			dataStore.createDeviceAuditMeta(audit);
			
			// The status is rewritten after every stored record that has a timestamp, so an
			// interrupted merge resumes after the last saved one.
			if(audit.getTimeStamp() != null) {
				// Clearing first leaves only UUID and TimeStamp, and the writer overwrites the
				// file rather than appending.
				pr.clear();
				pr.put("UUID", String.valueOf(audit.getUuid()));
				pr.put("TimeStamp", format.format(audit.getTimeStamp()));
				FileWriter bwr = new FileWriter(statusFile, false);
				
				pr.store(bwr, null);
				bwr.close();
			}
						
		}
		
	}
	
	/**
	 * Reads the shared flag without synchronizing on it.
	 */
	public static boolean isRunning() {
		return isRunning;
	}

}
