package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.server.db.dao.KeyStoreMetaDataEntity;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The MigrateKeyStores class migrates the TKLM keystore and user keystore from the old
 * location to the location under the new TIP_HOME.
 */
public class MigrateKeyStores implements Migrate {

	/**
	 * Shared by all instances. It is opened in migrate() whenever either keystore step is still
	 * pending, which always holds when migrateUserKeystore runs, so its commit and rollback always
	 * have a connection.
	 */
	private static Connection connection = null;

	private static final KMSDebug debug = KMSDebug.getDebug();
	private static final String className = MigrateKeyStores.class.getName();

	// type of logging
	private static String category = "migrate";

	/**
	 * The v1MigrationProps is an instance of MigrationProps object. The migration
	 * properties, such as TIP_HOME for the TKLM v1.0, are defined in this object.
	 * 	 
	 */
	public MigrationProps v1MigrationProps = null;

	/**
	 * The v2MigrationProps is an instance of MigrationProps object. The migration
	 * properties, such as TIP_HOME for the TKLM v2.0, are defined in this object.
	 * 	 
	 */
	public MigrationProps v2MigrationProps = null;

	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	PropsUtil v1Config = null;

	/**
	 * Constructs the migrate-keystore object and
	 * reads the TKLM v1.0 configuration properties.
	 *	 
	 * @param v1MigrationProps the TKLM v1.0 migration properties object
	 * @param v2MigrationProps the TKLM v2.0 migration properties object
	 * 	 
	 * @exception KLMException if there is an error constructing the migrate-keystore object.
	 * 	 */
	public MigrateKeyStores(MigrationProps v1MigrationProps,
			MigrationProps v2MigrationProps) throws KLMException {
		this.v1MigrationProps = v1MigrationProps;
		this.v2MigrationProps = v2MigrationProps;
		this.v1Config = v1MigrationProps.getConfigFileProps();
	}

	/**
	 * Migrates the TKLM keystore and user keystore from old location to new locations
	 * under the new TIP_HOME.
	 * 
	 * @exception KLMException if there is a problem migrating the keystore from the old
	 * location to the new location.
	 */
	@Override
	public void migrate() throws KLMException {
		String methodName = "migrate";
		debug.entry(methodName, className, methodName);

		// An absent status key reads as false, so a fresh status file migrates both stores. A
		// rerun after a partial failure skips any store already flagged true.
		boolean userKeyStoreMigrated = MigrateStatus
				.getBoolean(MigrateStatus.MIGRATE_USERKEYSTORE);
		boolean tklmKeyStoreMigrated = MigrateStatus
				.getBoolean(MigrateStatus.MIGRATE_TKLMKEYSTORE);

		String log = null;

		try {
			// The database connection and keystore name are only needed while a step is pending.
			// When both flags are true, no connection is opened.
			if (!(userKeyStoreMigrated && tklmKeyStoreMigrated)) {
				connection = GetDbConnection.getInstance(v1MigrationProps);
				// The user keystore database row is later looked up by this name from the v1
				// config key config.keystore.name.
				v1MigrationProps.setKeyStoreName((String) v1Config.get("config.keystore.name"));
			}
			/*
			 * Migrate TKLM keystore.
			 */
			if (!tklmKeyStoreMigrated) {
				// The flag is written only after the copy returns. If the copy throws, the flag
				// stays false and the next run retries this store. Because this store goes first,
				// its failure also stops the user keystore step.
				migrateTklmKeystore();
				updateProgressTklmKeyStore();
				log = pr.getFormattedString("CTGKS0204I", new String[] {"tklmKeystore.jceks"});
				MigrateUtil.writeMigrateLog(log);
				debug.trace(methodName, className, methodName, log);
			} else {
				log = pr.getFormattedString("CTGKS0202I", new String[] {"tklmKeystore.jceks"});
				MigrateUtil.writeMigrateLog(log);
				debug.trace(methodName, className, methodName, log);
			}

			/*
			 * Migrate user keystore.
			 */
			if (!userKeyStoreMigrated) {
				migrateUserKeystore();
				updateProgressUserKeyStore();
				log = pr.getFormattedString("CTGKS0166I", new String[] {(String) v1Config.get("config.keystore.name")});
				MigrateUtil.writeMigrateLog(log);
				debug.trace(methodName, className, methodName, log);
			} else {
				log = pr.getFormattedString("CTGKS0167I", new String[] {(String) v1Config.get("config.keystore.name")});
				MigrateUtil.writeMigrateLog(log);
				debug.trace(methodName, className, methodName, log);
			}
		} catch (KLMException e) {
			debug
					.trace(category, className, methodName,
							"The migration program failed to copy user and TKLM keystores to the new location");
			debug.trace(category, className, methodName, e);
			MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString(
					"CTGKS0155E", new Object[] {e}));

			MigrateUtil.writeMigrateLog(pr.getString("CTGKS0165E"));			
			throw e;
		}
		debug.exit(methodName, className, methodName);
	}

	/**
	 * Migrates TKLMv1 user keystore from the old location to a new
	 * location under the new TIP_HOME.
	 * 
	 * @throws KLMException if there is a problem migrating the user keystore 
	 * from the old location to a new location.
	 */
	private void migrateUserKeystore() throws KLMException {

		KeyStoreMetaDataEntity updEntity = KeyStoreMetaDataEntity.getInstance();

		debug.entry(category, className, "migrateUserKeystore", new Object[] {"Keystore name",
				v1MigrationProps.getKeyStoreName()});
		
		MigrateUtil.writeMigrateLog("Started migrating user key store");

		KLMKeyStore kmsKeystore = null;

		/*
		 * If the the KeyStore is not under the old-TIP Home, you don't need to
		 * change anything under TKLM V2.
		 */
		if (!MigrateUtil.isUserKeyStoreUnderOldTip(v1MigrationProps, kmsKeystore)) {
			debug.exit("migrate", className, "migrateUserKeystore",
					"User keystore location is not under old tip. The keystore will remain in the current location for TKLM V2. Migration of keystore is not required.");
			return;
		}else{
		/*
		 * Get the keystore information for the current oldTipHome from the
		 * database. This is required so that you can then update the keystore
		 * location for TKLM V2.
		 */
		KeyStoreMetaDataEntity searchEntity = KeyStoreMetaDataEntity.getInstance();
		if (v1MigrationProps.getKeyStoreName() != null) {
			kmsKeystore = searchEntity.searchByName(v1MigrationProps
					.getKeyStoreName());
		}
		
		String oldKsLocation = kmsKeystore.getKeyStoreLocation();
		String v1TipHome = v1MigrationProps.getTipHomeDir();
		String v2TipHome = v2MigrationProps.getTipHomeDir();
		
		debug.trace("migrate", className, "migrateUserKeystore",
				"KeySore location" + oldKsLocation + " is under old tip. The keystore must be moved to new location under TKLM V2.");
		// This strips the v1 TIP home by length, so the location must begin with exactly that
		// string. For example, TIP home "/opt/tip1" and location "/opt/tip1/ks/user.jceks" give
		// "/ks/user.jceks", and with v2 home "/opt/tip2" the result is "/opt/tip2/ks/user.jceks".
		// Both homes need the same trailing-separator form.
		String relativePath = oldKsLocation.substring(v1TipHome.length(), oldKsLocation.length());
		
		String v2KeyStoreLocation = v2TipHome + relativePath;
		debug.trace("all", className, "migrateUserKeystore", "KeyStoreLocation for V2 " + v2KeyStoreLocation);
		v2MigrationProps.setKeyStorePath(v2KeyStoreLocation);
		/*
		 * Copy the keystore to the new location.
		 */
		migrateKeyAndTrustStores(oldKsLocation, v2KeyStoreLocation);
		
		/*
		 * Now update the database for the new KEYSTORE_LOCATION.
		 * 
		 */
		try {
			// The row is updated only after the file copy succeeded, so a failed copy leaves the
			// database pointing at the old file. The existing version is carried over with the new
			// location.
			KLMKeyStore newTkKs = new KLMKeyStore();
			newTkKs.setKeyStoreLocation(v2KeyStoreLocation);
			newTkKs.setVersion(kmsKeystore.getVersion());
			updEntity.update(kmsKeystore.getKeyStoreUuid(), newTkKs);
			connection.commit();
			
			debug
					.trace("migrate", className, "migrateUserKeystore",
							"keystore path updated successfully.");
			
		} catch (Exception e) {
			debug
					.trace(
							"migrate",
							className,
							"migrateUserKeystore",
							"KeyStore database update failed with the exception="
									+ e.getMessage());
			// Whether or not the rollback succeeds, the original database exception is what gets
			// wrapped and thrown. A rollback failure is only traced.
			try {
				connection.rollback();
			} catch (SQLException se) {
				debug
						.trace(
								"all",
								className,
								"migrateUserKeystore",
								"The TKLM V2 keystore location cannot be updated in the database"
										+ e.getMessage());
				debug.trace("all", className, "migrateUserKeystore",
						"The TKLM V2 rollback failed with the exception" + se.getMessage());
				throw new KLMException(e);
			}
			
			throw new KLMException(e);
		}
		
		debug.exit("migrate", className, "migrateUserKeystore", "The user keySore location moved to the new location.");
		}
		
	}
	
	/**
	 * This makes sure the target's parent directory exists and is writable, then copies the file.
	 * A target with no parent component makes getParent return null, and new File(null) then
	 * throws NullPointerException.
	 */
	private void migrateKeyAndTrustStores(String oldStoreLocation, String v2StoreLocation) throws KLMException {
		
		debug.entry(category, className, "migrateKeyAndTrustStore", new Object[] {oldStoreLocation, v2StoreLocation});
		
		File parent = new File(v2StoreLocation);
		String v2StorePdir = parent.getParent();
		
		debug.trace("all", className, "migrateKeyAndTrustStore", "The V2 Store location parent directory=" + v2StorePdir);
		
		File v2StorePdirFile = new File(v2StorePdir);
		
		// An existing but read-only directory fails here, before any file is written.
		if (v2StorePdirFile.exists()) {
			/*
			 * If parent directory already exists, make sure you can write to it
			 */
			debug.trace(category, className, "migrateKeyAndTrustStore", "The parent directory exists.");
			if (!(v2StorePdirFile.canWrite())){
				debug.trace("all", className, "migrateKeyAndTrustStore",
						"The V2 store location already exists but does not have required write permissions");
				throw new KLMException("The V2 store location already exists does not have required write permissions.");
				
			}
		} else {
			/*
			 * If the parent directory does not exist, create the directory 
			 */
			try {
				v2StorePdirFile.mkdirs();
				debug.trace("all", className, "migrateKeyAndTrustStore", "The TKLM V2 store location parent tree created successfully.");
			}catch(Exception e){
				debug.trace("all", className, "migrateKeyAndTrustStore", "The TKLM V2 store location parent tree cannot be created. Exception=" + e.getMessage());
				throw new KLMException(e);
			}
		}
		
		try {
			File oldLoc = new File(oldStoreLocation);
			File newLoc = new File(v2StoreLocation);
			FileUtil.copy(oldLoc, newLoc);		
		} catch (IOException e) {
			debug.trace("migrate", className, "migrateKeyAndTrustStore", "Store copy failed. Exception=" + e.getMessage());
			throw new KLMException(e);
		}	
		debug.trace("migrate", className, "migrateKeyAndTrustStore", "Store copy " + oldStoreLocation + " " + v2StoreLocation + " succeded.");
	}
	
	private void migrateTklmKeystore() throws KLMException {		
		
		debug.entry(category, className, "migrateTklmKeystore");
		String v1TipHome = v1MigrationProps.getTipHomeDir();
		String v2TipHome = v2MigrationProps.getTipHomeDir();

		// Both paths use the same fixed layout under their TIP home, so the keystore keeps its
		// relative position.
		String v1TklmKeystore = v1TipHome + File.separator + "products"
				+ File.separator + "tklm" + File.separator + "keystore"
				+ File.separator + "tklmKeystore.jceks";

		String v2TklmKeystore = v2TipHome + File.separator + "products"
				+ File.separator + "tklm" + File.separator + "keystore"
				+ File.separator + "tklmKeystore.jceks";
		debug.trace(category, className, "migrateTklmKeystore", "v2TklmKeystore path =" +v1TklmKeystore);
		debug.trace(category, className, "migrateTklmKeystore", "v2TklmKeystore path =" +v2TklmKeystore);

		/*
		 * Now copy the tklmkeystore.jceks.
		 */
		migrateKeyAndTrustStores(v1TklmKeystore, v2TklmKeystore);
		
		
		debug.exit(category, className, "migrateTklmKeystore", "TKLM Keystore " + v1TklmKeystore + " successfully copied.");
	}
	
	@Override
	public boolean validate() throws KLMException {
		return false;
	}

	/**
	 * MigrateStatus.getInstance reloads the file before the flag is set. The write therefore keeps
	 * flags that other steps saved since this object started. Any failure is reported as a
	 * CTGKS0129E message naming the flag.
	 */
	@Override
	public void updateProgress(String name) throws KLMException {

		String methodName = "updateProgress";

		try {
			MigrateStatus status = MigrateStatus.getInstance();
			status.replace(name, "true");
			status.write();
		} catch (Exception e) {
			String error = pr.getFormattedString("CTGKS0129E",
					new Object[] {name, e.getLocalizedMessage()});
			throw new KLMException(error);
		}
		debug.exit("migrate", className, methodName);
	}

	public void updateProgressUserKeyStore() throws KLMException {
		updateProgress(MigrateStatus.MIGRATE_USERKEYSTORE);
	}

	public void updateProgressTklmKeyStore() throws KLMException {
		updateProgress(MigrateStatus.MIGRATE_TKLMKEYSTORE);
	}
}
