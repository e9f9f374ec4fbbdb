/*
 * Records restore progress as marker lines in a text file under the data folder, so a restarted
 * restore can tell which steps already finished. One shared instance is used: init picks the file,
 * deletes other status files, opens it for appending and reads its current lines into memory once.
 * The update methods append marker lines through the open stream, while the is... methods search
 * only the lines read at init, so markers written later in the same run are not seen by them.
 * close releases the streams and clenaup deletes the file.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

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

public class RestoreStatusV2V {

	/**
	 * Created lazily by getInstance and then shared by every caller, including the restore threads
	 * that append markers.
	 */
	private static RestoreStatusV2V restoreStatusInstance = null;
	/**
	 * Static and set by init; clenaup deletes whatever path the last init built.
	 */
	private static String statusFile = null;
	private String className = RestoreStatusV2V.class.getName();
	private FileOutputStream fio = null;
	private FileInputStream fin = null;
	/**
	 * Suffix that marks a status file; init deletes every other file in the data folder that ends
	 * with it.
	 */
	public static String extension = "_restorestatus.txt";
	private KMSDebug debug;
	private List<String> fileContent = null;

	private RestoreStatusV2V() {
		this.debug = KMSDebug.getInstance();
	};

	public static RestoreStatusV2V getInstance() {
		if (restoreStatusInstance == null) {
			restoreStatusInstance = new RestoreStatusV2V();
		}
		return restoreStatusInstance;
	}

	/**
	 * Must run before any update or is... method, because the append stream and the in-memory
	 * lines are only set here.
	 */
	public void init(String fileName) {
		String methodName = "init(String)";
		String dataFolder = null;
		try {
			dataFolder = TKLMUtil.getDataFolderPath();
		} catch (Exception e1) {
			debug.trace("config", className, methodName, e1);
		}
		statusFile = dataFolder + File.separator + fileName;
		File dataDir = new File(dataFolder);
		if (dataDir.exists()) {
			FilenameFilter filter = new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					boolean retVal = false;
					// Suffix match is case-sensitive, but the keep test below ignores case; with
					// fileName "a_restorestatus.txt", "b_restorestatus.txt" is deleted and
					// "a_restorestatus.txt" is kept.
					if (name.endsWith(extension)) {
						retVal = true;
					}
					return retVal;
				}
			};
			File[] listFiles = dataDir.listFiles(filter);
			for (File f : listFiles) {
				if (!f.getName().equalsIgnoreCase(fileName)) {
					// delete the file as it is not the current file
					f.delete();
				}
			}
		}

		File f = new File(statusFile);
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			// Append mode keeps markers from an earlier interrupted run, so the checks can skip
			// finished work.
			fio = new FileOutputStream(statusFile, true);
			fin = new FileInputStream(statusFile);
			// Snapshot taken once; readAllLines strips line endings, which is why the exact-match
			// check can compare without "\n".
			fileContent = Files.readAllLines(f.toPath());
		} catch (IOException e) {
			debug.trace("config", className, methodName, e);
		}
	}

	public void updateStatusFile(String updateContent) {
		String methodName = "updateStatusFile(String)";
		try {
			fio.write((updateContent + "\n").getBytes("UTF-8"));
			fio.flush();
		} catch (UnsupportedEncodingException e) {
			debug.trace("config", className, methodName, e);
		} catch (IOException e) {
			debug.trace("config", className, methodName, e);
		}
	}

	/**
	 * Substring match, so a query that is part of a longer marker line also counts as present.
	 */
	public boolean isExists(String searchQuery) {
		if (fileContent != null) {
			boolean isPresent = false;
			for (String content : fileContent) {
				if (content.contains(searchQuery)) {
					isPresent = true;
					break;
				}
			}
			return isPresent;
		}
		return false;
	}

	public void updateStatusFileForTable(String updateContent) {
		String methodName = "updateStatusFile(String)";
		try {
			// The trailing space before the newline is part of the marker; isTableComplete
			// searches for "Completed T Table ", so table "T" does not match a line for "T2".
			fio.write(("Completed " + updateContent + " Table \n").getBytes("UTF-8"));
			fio.flush();
		} catch (UnsupportedEncodingException e) {
			debug.trace("config", className, methodName, e);
		} catch (IOException e) {
			debug.trace("config", className, methodName, e);
		}
	}

	public boolean isTableComplete(String tableName) {
		if (fileContent != null) {
			boolean isPresent = false;
			for (String content : fileContent) {
				if (content.contains("Completed " + tableName + " Table ")) {
					isPresent = true;
					break;
				}
			}
			return isPresent;
		}
		return false;
	}

	public void updateStatusFileForPostRestoreTable(String updateContent) {
		String methodName = "updateStatusFile(String)";
		try {
			fio.write(("Completed post restore processing " + updateContent + "\n").getBytes("UTF-8"));
			fio.flush();
		} catch (UnsupportedEncodingException e) {
			debug.trace("config", className, methodName, e);
		} catch (IOException e) {
			debug.trace("config", className, methodName, e);
		}
	}

	public boolean isPostRestoreForTableComplete(String tableName) {
		if (fileContent != null) {
			boolean isPresent = false;
			for (String content : fileContent) {
				// Exact equality rather than contains, so a table name that is a prefix of another
				// name cannot match.
				if (content.equals("Completed post restore processing " + tableName)) {
					isPresent = true;
					break;
				}
			}
			return isPresent;
		}
		return false;
	}

	public void updateStatusFileForMasterData() {
		String methodName = "updateStatusFile()";
		try {
			fio.write(("Completed master data processing" + "\n").getBytes("UTF-8"));
			fio.flush();
		} catch (UnsupportedEncodingException e) {
			debug.trace("config", className, methodName, e);
		} catch (IOException e) {
			debug.trace("config", className, methodName, e);
		}
	}

	public boolean isMasterDataComplete() {
		if (fileContent != null) {
			boolean isPresent = false;
			for (String content : fileContent) {
				if (content.contains("Completed master data processing")) {
					isPresent = true;
					break;
				}
			}
			return isPresent;
		}
		return false;
	}

	public void close() {
		String methodName = "close()";
		try {
			fio.flush();
			// The output stream is flushed and closed before the input stream; if that close
			// throws, fin stays open.
			fio.close();
			fin.close();
		} catch (IOException e) {
			debug.trace("config", className, methodName, e);
		}
	}

	/**
	 * Removes the file chosen by the last init, so a finished restore leaves no markers for the
	 * next run.
	 */
	public void clenaup() {
		File f = new File(statusFile);
		if (f.exists()) {
			f.delete();
		}
	}

}
