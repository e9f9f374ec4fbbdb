/*
 * Records restore progress as lines appended to a status file and answers whether a given text was
 * already recorded. init must run first. It removes other status files, opens the named file for
 * appending and snapshots its existing lines. updateStatusFile then appends, isExists searches
 * only that snapshot, close releases the streams and clenaup deletes the file.
 */
package com.ibm.sklm.server.migrate.backup;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.List;

/**
 * Keeps track of the restore status in a status file in the data folder.
 */
public class RestoreStatus {

	private static RestoreStatus restoreStatusInstance=null;
	/**
	 * Static path set by init and later used by clenaup to find the file to delete.
	 */
	private static String statusFile=null;
	private String className=RestoreStatus.class.getName();
	private FileOutputStream fio=null;
	private FileInputStream fin=null;
	public static String extension = "_restorestatus.txt";
	private KMSDebug debug=KMSDebug.getInstance();
	/**
	 * Lines read at init time; lines written later by updateStatusFile are not added here.
	 */
	private List<String> fileContent = null;
	
	private RestoreStatus() {
		
	}
	 public static RestoreStatus getInstance() {
	        if (restoreStatusInstance == null)
	        	restoreStatusInstance = new RestoreStatus();
	        return restoreStatusInstance;
	 }
	 
	public void init(String fileName)  {
		String methodName="init(String)";
		
		String dataFolder=null;
		try {
			// A failure to find the data folder is only traced.
			dataFolder = TKLMUtil.getDataFolderPath();
		} catch (Exception e2) {
			debug.trace("config",className,methodName,e2);
		}
		
		//remove status files of other restores
		final File dataDir = new File(dataFolder);
		if (dataDir.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					boolean retVal = false;
					if (name.endsWith(extension)) {
						retVal = true;
					}
					return retVal;
				}

			};
			File[] listFiles = dataDir.listFiles(filter);				
			for (File f : listFiles) {
				// Status files for other names are deleted, but a file with this name survives, so
				// lines from an earlier interrupted restore are loaded below.
				if (!f.getName().equalsIgnoreCase(fileName)) {
					f.delete();
				}
			}
		} 
		
		statusFile=dataFolder + File.separator + fileName;
		
		File f = new File(statusFile);
		try {
			if(!f.exists()) {
				f.createNewFile();
			}	
			// Append mode keeps the lines already in the file.
			fio=new FileOutputStream(statusFile,true);
			fin = new FileInputStream(statusFile);
			fileContent = Files.readAllLines(f.toPath());
		} catch (IOException e1) {
			debug.trace("config",className,methodName,e1);
		}
	}
	
	/**
	 * Does nothing until init has opened the stream; each entry becomes one UTF-8 line and is
	 * flushed right away.
	 */
	public void updateStatusFile(String updateContent)  {
		String methodName="updateStatusFile(String)";
		if (fio != null) {
			try {
				fio.write((updateContent+"\n").getBytes("UTF-8"));
				fio.flush();
			} catch (UnsupportedEncodingException e) {
				debug.trace("config", className , methodName, e);
			} catch (IOException e) {
				debug.trace("config", className , methodName, e);
			}
		}
	} 
	
	public boolean isExists(String searchQuery) {
		if (fileContent != null) {
			boolean isPresent = false;
			for(String content : fileContent) {
				// Substring match, so searching "keys" also finds a line such as "keys_restored".
				if (content.contains(searchQuery)) {
					isPresent= true;
					break;
				}	
			}
			return isPresent;
		} else {
			return false;
		}
	}
	/**
	 * Expects the streams opened by a successful init.
	 */
	public void close()  {
		String methodName="close()";
		try {
			fio.flush();
			fio.close();
			fin.close();
		} catch (IOException e) {
			debug.trace("config",className,methodName,e);
		}
	}
	
	public void clenaup() {
		File f = new File(statusFile);
		if(f.exists()) f.delete();
	}	
}
