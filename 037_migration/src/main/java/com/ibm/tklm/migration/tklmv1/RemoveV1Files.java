/*
 * Removes files left by the version 1 installation during migration. removeAll first calls
 * MigrateUtil.startStopTip, then deletes the temp directory and the old install tree, and records
 * progress through MigrateStatus. When the install tree is deleted, the audit directory, both
 * backup directories and the removeDEInfo script are kept if they exist. Other public methods
 * delete single files under the TIP home directory, with paths built from migrationProps.
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMKeyStore;

import java.io.File;
import java.util.ArrayList;

public class RemoveV1Files {
	
	public MigrationProps migrationProps;
	
	private static PropertyResource pr = 
		new PropertyResource("com.ibm.tklm.messages.");
	

	private static final KMSDebug debug =
        KMSDebug.getInstance();

	private static final String className = RemoveV1Files.class.getName();

	
	RemoveV1Files(MigrationProps migrationProps) {
		this.migrationProps = migrationProps;
	}
	
	/**
	 * Errors from the removal steps are logged and not rethrown. If a step fails, the status stays
	 * at STARTED instead of COMPLETED.
	 */
	public void removeAll() throws KLMException {
		MigrateUtil.startStopTip(migrationProps, 0, false);
		try {
			MigrateUtil.writeMigrateLog(pr.getString("CTGKS0156I"));
			updateProgress("migrate.removefiles", "STARTED");
			removeTklmTemp();
			removeTKLM();
			updateProgress("migrate.removefiles", "COMPLETED");
		} catch (Exception e) {
			MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", 
					new Object[] {e}));
			MigrateUtil.writeMigrateLog(pr.getString("CTGKS0158W"));
		}
	}
	
	public void removeUserKeyStore() throws KLMException {
		KLMKeyStore klmKs = null;
		if (MigrateUtil.isUserKeyStoreUnderOldTip(
				migrationProps, klmKs)) {
			MigrateUtil.removeFile(klmKs.getKeyStoreLocation());
		}
	}
	
	/**
	 * Deletes the trust store under tipHomeDir/products/tklm/keystore.
	 */
	public void removeTrustStore() throws KLMException {
		String tipHomeDir = migrationProps.getTipHomeDir();
		MigrateUtil.removeFile(tipHomeDir + File.separator +
				"products" + File.separator +
				"tklm" + File.separator + "keystore" + 
				File.separator + "tklmTruststore.jceks");
	}
	
	public void removeTKLMKeyStore() throws KLMException {
		String tipHomeDir = migrationProps.getTipHomeDir();
		MigrateUtil.removeFile(tipHomeDir + File.separator +
				"products" + File.separator +
				"tklm" + File.separator + "keystore" + 
				File.separator + "tklmKeystore.jceks");
	}
	
	/**
	 * On Windows the path is built from the SYSTEMDRIVE variable, for example "C:" giving
	 * C:\tklmtemp. Elsewhere it is /tklmtemp. The directory is deleted with no paths kept.
	 */
	public void removeTklmTemp() throws KLMException {
		String dirPath = null;
		if (MigrateUtil.isWindows()) {
			dirPath = System.getenv("SYSTEMDRIVE") + File.separator + "tklmtemp";
		} else {
			dirPath = "/tklmtemp";
		}
		File tempDir = new File(dirPath);
		if (tempDir.exists()) {
			MigrateUtil.deleteDirectory(tempDir, new ArrayList<String>());
		}
	}

	public void removeAuditLogs() throws KLMException {
	}


	/**
	 * Collects the paths to keep into the exceptions list, then deletes tklmHome with everything
	 * else under it.
	 */
	public void removeTKLM() throws KLMException {
		final String methodName = "removeTKLM";
		String dirPath = migrationProps.getTklmHome();
		
		ArrayList<String> exceptions = new ArrayList<String>();
		
		File tklmDir = new File(dirPath);
		if (tklmDir.exists()) {
			// get audit.handler.file.name location
			String propFileName = (String)migrationProps.getConfigFileProps().get("Audit.handler.file.name");
			if (propFileName != null) {
				debug.trace("migrate", className, methodName, "auditDir=" + propFileName);
				// A leading '/' is dropped so the audit path is joined under tklmHome. For
				// example, /logs/audit/kms.log becomes tklmHome/logs/audit/kms.log, and its parent
				// tklmHome/logs/audit is the path kept.
				if (propFileName.charAt(0) == '/') {
					propFileName = propFileName.substring(1);
					debug.trace("migrate", className, methodName, "after removing leading char, auditDir=" + propFileName); 
				}
				dirPath += File.separator + propFileName;
				File absoluteLocation = new File(dirPath);
				String parentLocation = absoluteLocation.getParent();
				File myDirFile = new File(parentLocation);
				if (myDirFile.exists()) {
					exceptions.add(parentLocation);
				}
				debug.trace("migrate", className, methodName, "auditDir(absolutePath)=" + parentLocation);
			} else {
				debug.trace("migrate", className, methodName, "audit directory entry is missing from the TKLM V1 configuration file");
			}

			// get backup.dir location
			propFileName = (String)migrationProps.getConfigFileProps().get("tklm.backup.dir");
			if (propFileName != null) {
				debug.trace("migrate", className, methodName, "backupDir=" + propFileName);
				File myDirFile = new File(propFileName);
				if (myDirFile.exists()) {
					exceptions.add(propFileName);
				}
			} else {
				debug.trace("migrate", className, methodName, "backup directory entry is missing from the TKLM V1 configuration file");
			}

			// get backup.db2.dir location
			propFileName = (String)migrationProps.getDataStoreProps().get("tklm.backup.db2.dir");
			if (propFileName != null) {
				debug.trace("migrate", className, methodName, "backupDb2Dir=" + propFileName);
				File myDirFile = new File(propFileName);
				if (myDirFile.exists()) {
					exceptions.add(propFileName);
				}
			} else {
				debug.trace("migrate", className, methodName, "backup db2 directory entry is missing from the TKLM V1 datastore.properties file");
			}
			
			// get location of removeDEInfo script location
			String propScriptName = null;
			if (MigrateUtil.isWindows()) {
				propScriptName = ".bat";
			} else {
				propScriptName = ".sh";
			}
			// The script path is built from MigrateUtil.TKLMV1_ROOT, with .bat or .sh chosen by
			// platform.
			propFileName = MigrateUtil.TKLMV1_ROOT + File.separator + "_uninst"
								+ File.separator + "removeDEInfo" + propScriptName;
			if (propFileName != null) {
				debug.trace("migrate", className, methodName, "removeDEInfo=" + propFileName);
				File myDirFile = new File(propFileName);
				if (myDirFile.exists()) {
					exceptions.add(propFileName);
				}
			} else {
				debug.trace("migrate", className, methodName, "removeDEInfo directory entry is missing from the TKLM V1 datastore.properties file");
			}
			
			MigrateUtil.deleteDirectory(tklmDir, exceptions);
		}
	}
	
	/**
	 * Writes one entry through the MigrateStatus singleton and saves it to disk at once. Any
	 * failure is wrapped in KLMException.
	 */
	public void updateProgress(String module, String statusValue) 
		throws KLMException {
		final String methodName = "updateProgress(name, value)";
        debug.entry("migrate", RemoveV1Files.class.getName(),
        		methodName, new String [] {module, statusValue});
        
        try{
        	MigrateStatus status = MigrateStatus.getInstance();
    		status.replace(module, statusValue);
    		status.write();        		
        } catch (Exception e){
        	debug.trace("migrate", className, methodName, "Cannot update the TKLM V1 file removing status.");
        	throw new KLMException (e);
        }
        debug.exit("migrate", className, methodName);
	}
}
