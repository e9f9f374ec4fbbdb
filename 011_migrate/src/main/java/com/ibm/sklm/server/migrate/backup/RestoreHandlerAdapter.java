/*
 * Decides which restore handler should process a backup jar by comparing the product version in
 * its manifest with the running product's version, then forwards status queries to that handler.
 * restore() reads the version, picks either RestoreHandler for the same release or
 * RestoreHandlerV2V, stops replication and delegates. RestoreHandlerV2V is loaded by reflection.
 * The chosen handler is kept in a shared field, so isRunning, getProgress, getResult and
 * getRestoreFilePath report on whichever handler the latest restore call selected.
 */
package com.ibm.sklm.server.migrate.backup;

import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.sklm.server.migrate.v2v.backup.RestoreHandlerInterface;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.ProductVersion;
import com.ibm.tklm.server.replication.ReplicationConfigPoller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class RestoreHandlerAdapter implements RestoreHandlerInterface {
	private static final String CLASS_NAME = RestoreHandlerAdapter.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	private static RestoreHandlerAdapter theInstance = null;
	private static PropertyResource resource = null;

	static {
		// These messages are used only to build debug trace text; the thrown exception carries
		// just the message id and arguments.
		resource = new PropertyResource("com.ibm.tklm.messages.");
		resource.setLocale(Locale.US); 
	}

	private RestoreHandlerAdapter() {
	}

	/**
	 * Creates the adapter on the first call and returns that same instance afterwards.
	 */
	public static RestoreHandlerAdapter getInstance() {
		if (theInstance == null) {
			theInstance = new RestoreHandlerAdapter();
		}
		return theInstance;
	}

	/**
	 * Starts as the same-release handler so status queries have a target before any restore;
	 * restore() replaces it.
	 */
	protected RestoreHandlerInterface restoreHandlerInterface =  RestoreHandler.getInstance();


	/**
	 * Returns the sign of current version against backup version: 0 for the same release, positive
	 * for an older release and negative for a newer backup.
	 */
	private int isBackupFromXVersion(String backupFilePath) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "validateRestoreBackupFile");
		String curProdVer = Config.getProductVersion().trim();
		debug.trace("klmapi", CLASS_NAME, "validateRestoreBackupFile", "curProdVer " + curProdVer);
		FileInputStream stream = null;
		JarInputStream jarStream = null;
		String backupProdVer = curProdVer; 
		File restoreFile = null;
		try {
			restoreFile = new File(backupFilePath);
			// A path that is a directory or does not exist is rejected with CTGKM0906E before any
			// attempt to open the jar.
			if (restoreFile == null || restoreFile.isDirectory() || !restoreFile.exists()) {
				String messageId = "CTGKM0906E";
				Object[] args = new Object[] { backupFilePath };
				debug.trace("klmapi", CLASS_NAME, "initialize", resource.getFormattedString(messageId, args) );
				throw new KLMException(messageId, args);
			} 
		} finally {
			restoreFile = null;
		}
		// I/O failures while reading the manifest are rethrown as KLMException; failures while
		// closing the streams are only printed.
		try {
			stream = new FileInputStream(backupFilePath);
			jarStream = new JarInputStream(stream);
			Manifest mf = jarStream.getManifest();
			backupProdVer = mf.getMainAttributes().getValue("PRODUCT-VERSION").trim();
			debug.trace("klmapi", CLASS_NAME, "validateRestoreBackupFile", "backupProdVer " + backupProdVer);
		} catch (IOException e) {
			throw new KLMException(e);
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
				if (jarStream != null) {
					jarStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//PRODUCT-VERSION may contain a level after the version, keep only the version
		String[] versions = backupProdVer.split(" ");
		if(versions.length>1) {
			backupProdVer = versions[0];		
		}
		ProductVersion curProdVersion = new ProductVersion(curProdVer);
		ProductVersion backupProdVersion = new ProductVersion(backupProdVer);
		int diff = curProdVersion.compareTo(backupProdVersion);

		if (diff > 0) {//compare versions w/o FP
			ProductVersion curVersionWithoutFP = new ProductVersion(curProdVersion.getMajor()+"."+curProdVersion.getMinor() + "." + curProdVersion.getTiny() );
			ProductVersion backupVersionWithoutFP = new ProductVersion(backupProdVersion.getMajor()+"."+backupProdVersion.getMinor() + "." + backupProdVersion.getTiny());
			return curVersionWithoutFP.compareTo(backupVersionWithoutFP);
		}
		return diff;
	}

	@Override
	public synchronized boolean isRunning() {
		return restoreHandlerInterface.isRunning();
	}

	@Override
	public synchronized int getProgress() {
		return restoreHandlerInterface.getProgress();
	}

	@Override
	public synchronized int getResult(String restoreTaskId) {
		return restoreHandlerInterface.getResult(restoreTaskId);
	}
	
	@Override
	public String getRestoreFilePath() {
		return restoreHandlerInterface.getRestoreFilePath();
	}

	@Override
	public int restore(String restoreId, String restoreFilePath, String password)throws KLMException {
		// 0 selects the normal handler, a positive value selects the cross-version handler, and a
		// backup from a newer version is refused with CTGKM3567E.
		int difference = isBackupFromXVersion(restoreFilePath);
		if(difference == 0) {
			debug.trace("klmapi", CLASS_NAME, "restore", "Initializing Normal RestoreHandler");
			restoreHandlerInterface = RestoreHandler.getInstance();
		}else if(difference > 0) {

			debug.trace("klmapi", CLASS_NAME, "restore", "Initializing X Version RestoreHandlerV2V");
			restoreHandlerInterface = (RestoreHandlerInterface)getInstance("com.ibm.sklm.server.migrate.v2v.backup.RestoreHandlerV2V");
		}else {
			throw new KLMException("CTGKM3567E");
		}
		// Replication is stopped before the restore begins; if stopping fails, the error is only
		// traced and the restore still goes ahead.
		try {
			ReplicationConfigPoller.getInstance().stopReplication();
		} catch (KLMException e1) {
			debug.trace("replication", this.getClass().getName(), "init()", "Error stopping replication." + e1.getLocalizedMessage());
		}  
		// The chosen handler receives null rather than restoreId.
		return restoreHandlerInterface.restore(null, restoreFilePath, password);
	}
	/**
	 * Loads the class by name and invokes its public static no-argument getInstance; a missing
	 * class or any reflection failure becomes a KLMException carrying the original cause.
	 */
	private static Object getInstance(String providerClass)
			throws KLMException {
		Class classObj = null;
		try {
			classObj = Class.forName(providerClass);
		} catch (ClassNotFoundException ex) {
			throw (KLMException) new KLMException().initCause(ex);
		}
		try {
			Method method = classObj.getMethod("getInstance");
			return method.invoke(null, (Object[]) null);
		} catch (Exception ex) {
			throw (KLMException) new KLMException().initCause(ex);
		}
	}

	/**
	 * Always parses the descriptor through RestoreHandler, whichever handler restore chose.
	 */
	public static Backup readBackupDescriptor(File backupFile) throws KLMException {
		 return RestoreHandler.readBackupDescriptor(backupFile);
	}
}
