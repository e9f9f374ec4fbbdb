/*
 * Upgrades stored key-management data in place: device, key, certificate, group, device-type
 * attribute, device audit and scheduled rollover task rows. migrate() checks a status flag, starts
 * the database, and loads the Java keystore named in the v1 properties into static fields (ks,
 * javaKeyStore, crypto). It then runs each step in a fixed order over the one shared static
 * connection. Most steps repeat a batch cycle: fetch rows still to migrate through
 * SearchDbEntitiesToBeMigrated, update each through an entity singleton, record a MigrationUpdate
 * checkpoint, and commit. A null batch ends the step, and any exception rolls back and raises
 * KLMException. Key lengths and hashes are read from the loaded keystore by alias, and device
 * types come from configured aliases and the device table.
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.migration.MigrateHWKeystoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.enums.HashAlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.GroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.KeyStoreMetaDataEntity;
import com.ibm.tklm.server.db.daokmip.KmipKeyEntity;
import com.ibm.tklm.server.db.vobjects.TklmDeviceTypeAttribute;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.SecretKey;

/**
 * Implements the Migrate steps for the database. Instances share static state (connection,
 * keystore, crypto), so only one migration should run at a time.
 */
public class MigrateDataInDb implements Migrate {
	/**
	 * Category string passed to every debug entry, trace and exit call in this class.
	 */
	public final String category = "migrate";
	/**
	 * Source-side properties: they supply the keystore name, the config file properties and the
	 * saved config file name that isCert_valiDATE reads.
	 */
	public MigrationProps v1MigrationProps = null;
	/**
	 * Target-side properties: used to start the database and server, and to build the
	 * scheduled-task file paths under the TIP home directory.
	 */
	public MigrationProps v2MigrationProps = null;
	/**
	 * Cached v1 config properties; IdentifyDeviceType reads the SSL and drive alias settings from
	 * here.
	 */
	private PropsUtil v1ConfigProps = null;
	private PropsUtil v2ConfigProps = null;
	/**
	 * Created in migrate() once ks is known; every SHA256 hash in this class goes through it, so
	 * it must exist before any hashing step runs.
	 */
	static Crypto crypto = null;

	/**
	 * Every commit and rollback in this class goes through this one static connection, which each
	 * constructor call replaces with a renewed one from GetDbConnection.
	 */
	static Connection connection;
	/**
	 * Loaded by loadKeyStore; calculateKeysize, calculateKeyHash and the static mapV1AlgToV2Alg
	 * all read keys from it by alias, so it is static and must be loaded before those run.
	 */
	static KeyStore javaKeyStore = null;
	char[] keyStorePwd = null;
	/**
	 * Set by loadKeyStore from the keystore record, for tracing.
	 */
	String keyStoreLocation = null;
	public static final String TYPE_DB2 = "db2";
	private static final KMSDebug debug = KMSDebug.getDebug();
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	/**
	 * Selector values for parseRacfFileName. That method compares the selector to RACF_USER with
	 * ==, so callers must pass these constants: any other string, even an equal one built at run
	 * time, selects the keyring part.
	 */
	final static String RACF_USER = "user";
	final static String RACF_KRING = "keyring";

	/**
	 * Keystore metadata record looked up by the v1 keystore name; its password unlocks every
	 * javaKeyStore read.
	 */
	static KLMKeyStore ks = null;
	Config config = null;
	private static final String className = MigrateDataInDb.class.getName();

	/**
	 * Storing both property sets and renewing the connection here means the first database access
	 * happens at construction time, before migrate() is called.
	 */
	public MigrateDataInDb(MigrationProps migrateProps, MigrationProps v2props)
			throws KLMException {
		v1MigrationProps = migrateProps;
		v2MigrationProps = v2props;
		connection = GetDbConnection.renewConnection();
		v1ConfigProps = migrateProps.getConfigFileProps();
		v2ConfigProps = v2props.getConfigFileProps();
	}

	/**
	 * Migrates the devices, keys, certificates, groups, device type
	 * attributes, device audit data and roll over tasks in the database.
	 * @throws KLMException 
	 */
	@Override
	public void migrate() throws KLMException {
		String methodName = "migrate";

		// The flag is only set by updateProgress at the very end, so a run that fails part way
		// leaves it false and the next run repeats the steps, relying on the per-batch
		// checkpoints.
		boolean dataMigrated = MigrateStatus.getBoolean("migrate.data");
		if (dataMigrated) {
			// already migrated
			debug.exit(category, className, methodName,
					"Data already migrated.");
			return;
		}

		// Mode 1 is the same value migrateRollOverTaks passes when it starts the new server; the
		// database must be up before any entity lookup below.
		MigrateUtil.startStopDb(v2MigrationProps, 1);
		// Must run before the key steps: it fills ks and javaKeyStore, and it throws if no
		// keystore record matches, so the code below only runs with a keystore loaded.
		loadKeyStore(v1MigrationProps, v2MigrationProps);

		// Repeats the lookup loadKeyStore just made; because that method would already have thrown
		// on a missing record, ks here is the same non-null record.
		ks = null;
		KeyStoreMetaDataEntity keyStoreEntity = KeyStoreMetaDataEntity
				.getInstance();
		if (v1MigrationProps.getKeyStoreName() != null) {
			ks = keyStoreEntity.searchByName(v1MigrationProps
					.getKeyStoreName());
		}
		// The "fips" config value is passed through as a string to Crypto.
		crypto = new Crypto(ks,
				(String) v1MigrationProps.getConfigFileProps().get("fips"));

		// Order matters: the splitting steps and the public-key step create rows before
		// migrateCerts and migrateKeys compute device types, lengths and hashes, and the rollover
		// step comes after keys and certificates have their device types.
		migrateDevices();
		migrateKeyTypesAlgState();
		
		migrateCertsTobeSplit();
		migrateKeysTobeSplit();
		
		migrateAddPublicKey();
		
		migrateGroups();

		migrateDeviceTypeAttributes();
		
		migrateCerts();

		migrateKeys();

		migrateDeviceAudit();

		// This step stops the old server and starts the new one, so it is placed after all plain
		// database updates.
		migrateRollOverTaks();

		// Only writes log lines; it changes no rows.
		listUnknownDevices();
		
		updateProgress("migrate.data");
	}

	/*
	 * sets the device type of every group to LTO
	 */
	private void migrateGroups() throws KLMException {
		// Every group gets the LTO device type, one batch per commit, until searchGroups returns
		// null.
		String methodName = "migrateGroups";
		debug.entry(category, className, methodName);
		boolean updateExists = true;
		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0236I"));

		GroupEntity groupEntity = GroupEntity.getInstance();
		SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();

		// Holds the UUID of the last group updated in the batch; that value becomes the
		// checkpoint.
		String group = null;
		// The loop ends only when searchGroups returns null, not when it returns an empty list.
		while (updateExists) {
			try {
				List groups = toberetrieved.searchGroups();
				if (groups != null) {
					Iterator iter = groups.iterator();
					MigrateUtil.writeMigrateLog(pr.getString("CTGKS0174I"));
					while (iter.hasNext()) {
						KLMGroup klmGroup = (KLMGroup) iter.next();
						group = klmGroup.getUuid();

						// A fresh object carrying only the UUID, the LTO device type and the
						// version read from the row is passed to update, rather than the fetched
						// group.
						KLMGroup klmUpd = new KLMGroup();
						klmUpd.setUuid(klmGroup.getUuid());
						klmUpd.setDeviceType(DefaultDeviceType.LTO.ordinal());
						klmUpd.setVersion(klmGroup.getVersion());
						debug.trace(category, className, methodName,
								"DATA_MODIFICATION Group name= "
										+ klmGroup.getGroupName()
										+ " changes to group's device type="
										+ klmUpd.toString());
						groupEntity.update(klmGroup.getUuid(), klmUpd);
					}
					// update the checkpoint
					MigrationUpdate updateGroup = new MigrationUpdate();
					updateGroup.update(group, "kmt_group");
					connection.commit();
					debug.trace(category, className, methodName,
							"Committed migrating the group with UUID=" + group);
				} else {
					// there are no more groups
					updateExists = false;
					debug.trace(category, className, methodName,
							"All key groups have been migrated successfully.");
				}

			} catch (Exception e) {
				debug.trace(category, className, methodName, e);
				MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{e.getLocalizedMessage()}));
				String msg = pr.getString("CTGKS0136E");
				MigrateUtil.writeMigrateLog(msg);
				// If the rollback itself fails, the original exception is wrapped and thrown;
				// otherwise the localized failure message is thrown.
				try {
					connection.rollback();
				} catch (SQLException sqle) {
					debug.trace(category, className, methodName, sqle);
					throw new KLMException(e);
				}
				throw new KLMException(msg);
			}
		}
		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0237I"));
		debug.exit(category, className, methodName,
				"All groups have been migrated.");

	}

	/*
	 * old devices - pending state of the devices should be set to false.
	 */
	private void migrateDevices() throws KLMException {
		// Copies each device's current device type into its original-device-type field and clears
		// the pending flag, one batch per commit.
		String methodName = "migrateDevices";
		debug.entry(category, className, methodName);
		SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();
		boolean updateExists = true;
		// UUID of the last device updated; recorded as the kmt_device checkpoint after the batch.
		String devId = null;

		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0169I"));
		DeviceMetaDataEntity deviceEntity = DeviceMetaDataEntity.getInstance();
		while (updateExists) {
			try {
				List devices = toberetrieved.searchDevices();
				if (devices != null) {
					Iterator iter = devices.iterator();
					MigrateUtil.writeMigrateLog(pr.getString("CTGKS0174I"));
					while (iter.hasNext()) {
						KLMDevice dev = (KLMDevice) iter.next();
						devId = dev.getUuid();
						debug.trace(category, className, methodName,
								"Migrating device=" + dev.getSerialNumber());

						// Only UUID, original device type, pending flag and version are set on the
						// update object; other device fields are left out of it.
						KLMDevice devUpd = new KLMDevice();
						devUpd.setUuid(dev.getUuid());
						
						// transfer the deviceType to the new column
						// orignal DeviceType
						devUpd.setOrigDeviceType(dev.getDeviceType());
						// clear the pending flag
						devUpd.setPending(false);
						devUpd.setVersion(dev.getVersion());

						debug.trace(category, className, methodName,
								"DATA_MODIFICATION changes to device="
										+ devUpd.toString());
						deviceEntity.update(dev.getUuid(), devUpd);
					}
					MigrationUpdate updateDev = new MigrationUpdate();
					updateDev.update(devId, "kmt_device");
					connection.commit();
					debug.trace(category, className, methodName,
							"Committed migrating the device with UUID="
									+ devId);
				} else {
					updateExists = false;
					debug.trace(category, className, methodName,
							"All devices have been migrated.");
				}
			} catch (Exception e) {
				// The exception is logged, the transaction is rolled back, and a KLMException
				// carrying the localized device failure message is thrown, or the original
				// exception if rollback fails.
				debug.trace(category, className, methodName, e);
				MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{ e }));


				String msg = pr.getString("CTGKS0171E");
				debug.trace(category, className, methodName,
						"The migration program failed to upgrade the devices.");
				MigrateUtil.writeMigrateLog(msg);
				try {
					connection.rollback();
				} catch (SQLException sqle) {
					debug.trace(category, className, methodName, sqle);
					throw new KLMException(e);
				}

				throw new KLMException(msg);
			}
		}

		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0170I"));
		debug.exit(category, className, methodName,
				"All devices have been migrated.");
	}

	/**
	 * Sets the device type, length and hash of every key. Public and private
	 * keys take the deactivation and compromise dates from the certificate
	 * with the same alias; symmetric keys get a SHA256 digest in RAW format.
	 * 
	 * @throws KLMException
	 */
	private void migrateKeys() throws KLMException {
		// Runs after device types are known and after the split steps. For each key it sets the
		// device type, length and hash, and copies certificate dates onto public and private keys.
		String methodName = "migrateKeys";
		boolean itemsToMigrateExist = true;
		String keyId = null;
		debug.entry(category, className, methodName);

		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0238I"));
		SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();
		// The returned entity is not kept; updates in this method go through kmipKeyEntity.
		KeyMetaDataEntity.getInstance();

		KmipKeyEntity kmipKeyEntity = KmipKeyEntity.getInstance();
		while (itemsToMigrateExist) {
			try {
				// obtain the keys still to be migrated
				List keyList = toberetrieved.searchKeys();
				if (keyList != null) {
					debug.trace(category, className, methodName,
							"Number of keys found in the database =" + keyList.size());
					MigrateUtil.writeMigrateLog(pr.getString("CTGKS0174I"));
					Iterator iter = keyList.iterator();
					while (iter.hasNext()) {
						KLMKey key = (KLMKey) iter.next();
						keyId = key.getUUID();
						/* sets the deviceType */
						IdentifyDeviceType(key);
						// obtain the length of the key
						final int keySize = calculateKeysize(key);
						key.setLength(keySize);

						// calculate hash
						byte[] hashValue = calculateKeyHash(key);
						// reset key
						key.setHashValue(hashValue);
						
						KLMKey keyUpd = new KLMKey();
						
						// Only public and private keys take dates from the certificate sharing
						// their alias, and only dates that are non-null on that certificate are
						// copied, so a missing certificate leaves both dates unset in the update.
						if (key.getType().equals(ObjectTypes.PUBLIC_KEY.name())
								|| key.getType().equals(
										ObjectTypes.PRIVATE_KEY.name())) {
							KLMCertificate cert = toberetrieved
									.searchCertificateWithAlias(key.getAlias());
							if (cert != null) {
								if (cert.getDeactivationDate() != null) {
									keyUpd.setDeactivationDate(cert
											.getDeactivationDate());
								}
								if (cert.getCompromiseDate() != null) {
									keyUpd.setCompromiseDate(cert
											.getCompromiseDate());
								}
							}
						}

						keyUpd.setUUID(key.getUUID());
						keyUpd.setDeviceType(key.getDeviceType());
						// The length written is recomputed from the keystore here; for an
						// unchanged keystore it equals keySize above.
						keyUpd.setLength(calculateKeysize(key));
						// Symmetric keys also get a SHA256 digest over the same hash input, tagged
						// with the RAW format ordinal, and their key format is set to RAW.
						if (key.getType().equals(
								ObjectTypes.SYMMETRIC_KEY.name())) {
							keyUpd.addDigest(new Digest(HashAlgorithmType.SHA256
									.name(), calculateKeyHash(key),
									KeyFormat.RAW.ordinal()));
							keyUpd.setKeyFormat(KeyFormat.RAW);

						}

						keyUpd.setVersion(key.getVersion());
						debug.trace(category, className, methodName,
								" DATA_MODIFICATION changes to Key="
										+ keyUpd.toString());

						// The write goes through the KMIP key entity with the whole update object,
						// not through KeyMetaDataEntity.
						kmipKeyEntity.update(keyUpd);
					}

					// The checkpoint name kmt_key is distinct from kmt_key1 used by
					// migrateKeyTypesAlgState, so the two key passes are tracked separately.
					MigrationUpdate updateKey = new MigrationUpdate();
					updateKey.update(keyId, "kmt_key");
					connection.commit(); // committing the transaction

				} else {
					itemsToMigrateExist = false;
					debug.trace(category, className, methodName,
							"Successfully migrated all keys.");
				}

			} catch (Exception e) {
				// Rollback is attempted first; a rollback failure is only traced and the localized
				// key failure message is thrown either way.
				try {
					connection.rollback();
				} catch (SQLException sqle) {
					debug.trace(category, className, methodName, sqle);
				}
				debug.trace(category, className, methodName, e);
				MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{e}));
				String msg = pr.getString("CTGKS0137E");
				debug.trace(category, className, methodName,
						"The migration program failed to upgrade the keys.");
				MigrateUtil.writeMigrateLog(msg);
				throw new KLMException(msg);
			}
		}
		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0239I"));
		debug.exit(category, className, methodName);
	}

	/**
	 * This method clears obsolete column values: DESTROYDATE, RETIREDATE,
	 * STATE and TARGETUUID are set to null, AUTOSTATECHANGE is set to 1.
	 * 
	 * @throws KLMException
	 */
	private void migrateSetColumnToNull() throws KLMException {
		// Runs two phases of batch updates. First, each table and column pair is set to null until
		// no row is left to change. Then AUTOSTATECHANGE is set to 1 in both tables the same way.
		String methodName = "migrateKeysSetColumnToNull";

		boolean itemsToMigrateExist = true;
		debug.entry(category, className, methodName);

		String msg = pr.getString("CTGKS0174I");
		MigrateUtil.writeMigrateLog(msg);
		/* Set obsolete values of column to NULL */
		{
			// The two arrays are read in parallel by index: index 0 is KMT_KEY.DESTROYDATE and
			// index 6 is KMT_CERT.TARGETUUID. Both must keep the same length and order.
			String[] tableName = { "KMT_KEY", "KMT_KEY", "KMT_KEY", "KMT_CERT",
					"KMT_CERT", "KMT_CERT", "KMT_CERT" };
			String[] columnName = { "DESTROYDATE", "RETIREDATE", "STATE",
					"DESTROYDATE", "RETIREDATE", "STATE", "TARGETUUID" };
			for (int i = 0; i < tableName.length; i++) {
				itemsToMigrateExist = true;
				
				SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();
				int numOfItemsFound = 0;
				String ss = "Setting values of obsolete " + columnName[i]
						+ " in " + tableName[i] + " to null";
				// Each pair repeats search, update and commit until searchObjects reports zero
				// rows; for example, 2 passes that find rows followed by one that finds 0 mean 2
				// commits for that pair.
				while (itemsToMigrateExist) {
					try {
						numOfItemsFound = toberetrieved.searchObjects(
								tableName[i], columnName[i]);
						if (numOfItemsFound != 0) {
							debug.trace(
									category,
									className,
									methodName,
									"Number of "  + columnName[i] + " in " + tableName[i]
											+ " yet to be changed null in the database"
											+ numOfItemsFound);
							toberetrieved.updateObjects(tableName[i],
									columnName[i]);
							connection.commit();
						} else {
							itemsToMigrateExist = false;
							ss = "Successfully set the  values of obsolete "
									+ columnName[i] + " in " + tableName[i]
									+ " to null";
							debug.trace(category, className, methodName, ss);
						}
					} catch (Exception e) {
						debug.trace(category, className, methodName, e);
						try {
							connection.rollback();
						} catch (SQLException sqle) {
							debug.trace(category, className, methodName, sqle);
						}
						MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{e.getLocalizedMessage()}));
						throw new KLMException(e);
					}
				}
			}

			// The same message key is logged before and after the null-setting phase.
			MigrateUtil.writeMigrateLog(msg);

		}

		/* Set obsolete values of column to 1 */ 
		{
			itemsToMigrateExist = true;
			int numOfItemsFound = 0;
			// Second phase: same pairing by index, with the three-argument search and update
			// overloads given the value 1.
			String[] tableName = { "KMT_KEY", "KMT_CERT" };
			String[] columnName = { "AUTOSTATECHANGE", "AUTOSTATECHANGE" };
			for (int i = 0; i < tableName.length; i++) {
				itemsToMigrateExist = true;
				SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();
					String ss = "Setting values of obolete "
						+ columnName[i]
						+ " in " + tableName[i] + " 1";
						while (itemsToMigrateExist) {
					try {
						numOfItemsFound = toberetrieved.searchObjects(
								tableName[i], columnName[i],1);
						if (numOfItemsFound != 0) {
							debug.trace(
									category,
									className,
									methodName,
									"Number of "  + columnName[i] + " in " + tableName[i]
											+ " yet to be changed 1 in the database"
											+ numOfItemsFound);
							toberetrieved.updateObjects(tableName[i],
									columnName[i], 1);
							connection.commit();

						} else {
							itemsToMigrateExist = false;
							ss = "Successfully set the  values of obsolete "
									+ columnName[i] + " in " + tableName[i]
									+ " to 1";
							debug.trace(category, className, methodName, ss);
						}
					} catch (Exception e) {
						debug.trace(category, className, methodName, e);
						try {
							connection.rollback();
						} catch (SQLException sqle) {
							debug.trace(category, className, methodName, sqle);
						}
						MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{e.getLocalizedMessage()}));
						throw new KLMException(e);
					}
				}
			}

		}

		debug.exit(category, className, methodName);
	}

	/**
	 * Copies type, algorithm and previous state of each key onto a fresh update object and writes
	 * it through KeyMetaDataEntity, one batch per commit, checkpointed as kmt_key1.
	 */
	private void migrateKeyTypesAlgState() throws KLMException {
		String methodName = "migrateKeyTypesAlgState";
		boolean itemsToMigrateExist = true;
		String keyId = null;
		debug.entry(category, className, methodName);

		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0238I"));
		SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();
		KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
		while (itemsToMigrateExist) {
			try {
				// obtain the keys whose type, state and algorithm are still to be migrated
				List keyList = toberetrieved.searchKeysForMigratingTypeAlgState();
				if (keyList != null) {
					debug.trace(category, className, methodName,
							"Number of keys found in the database(type, state, previous state, algorithm) =" + keyList.size());
					Iterator iter = keyList.iterator();
					MigrateUtil.writeMigrateLog(pr.getString("CTGKS0174I"));
					while (iter.hasNext()) {
						KLMKey key = (KLMKey) iter.next();
						// The update object carries UUID and version with the copied fields, so
						// the write stays limited to these values and does not go through the
						// keystore.
						KLMKey keyUpd = new KLMKey();
						
						keyUpd.setType(key.getType());
						keyUpd.setUUID(key.getUUID());
						keyUpd.setVersion(key.getVersion());
						/* sets the algorithm */
						keyUpd.setAlgorithm(key.getAlgorithm());
                        
						keyUpd.setPreviousState(key.getPreviousState());
						
						keyId = key.getUUID();

						debug.trace(category, className, methodName,
								"DATA_MODIFICATION  changes to key(type, state, previous state, algorithm)=" + keyUpd.toString());
						keyEntity.update(keyUpd.getUUID(), keyUpd);
					}
					MigrationUpdate updateKey = new MigrationUpdate();
					updateKey.update(keyId, "kmt_key1");
					connection.commit(); // committing the transaction
				} else {
					itemsToMigrateExist = false;
					debug.trace(category, className, methodName,
							"Successfully migrated all keys (type, state, previous state, algorithm).");
				}

			} catch (Exception e) {
				debug.trace(category, className, methodName, e);
				MigrateUtil.writeMigrateLog("Migration failed during updates to keys.");
				try {
					connection.rollback();
				} catch (SQLException sqle) {
					debug.trace(category, className, methodName, sqle);
				}
				throw new KLMException(e);
			}
		}
		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0239I"));
		debug.exit(category, className, methodName);
	}

	/**
	 * Fills device-type attributes from the v1 config, but only when no attribute rows exist yet.
	 * If any exist, it just traces them and returns without writing.
	 */
	private void migrateDeviceTypeAttributes() throws KLMException {
		String methodName = "migrateDeviceAttributes";
		String accessUuid = null;
		debug.entry(category, className, methodName);
		// get parameters from config file.
		PropsUtil props = v1MigrationProps.getConfigFileProps();
		// Configuration values are read from the v1 config file properties, not from the database.
		String acceptUnknownDrives = (String) props
				.get("drive.acceptUnknownDrives");
		String ds8kUknownDri = (String) props
				.get("ds8k.acceptUnknownDrives");
		String symmetricKeySet = (String) props.get("symmetricKeySet");
		String jagAlias1 = (String) props
				.get("drive.default.alias1");
		String jagAlias2 = (String) props
				.get("drive.default.alias2");
		debug.trace(category, className, methodName,
				"Accept unknown drive configuration settings "
						+ acceptUnknownDrives + " " + ds8kUknownDri);

		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0240I"));
		// Any value other than a case-insensitive "true", including a missing property, becomes
		// "0"; "TRUE" or "True" become "1".
		if (acceptUnknownDrives != null
				&& acceptUnknownDrives.equalsIgnoreCase("true")) {
			acceptUnknownDrives = "1";
		} else acceptUnknownDrives = "0";
		debug.trace(category, className, methodName,
				"Accept unknown drive configuration setting "
						+ acceptUnknownDrives);
		if (ds8kUknownDri != null
				&& ds8kUknownDri.equalsIgnoreCase("true")) {
			ds8kUknownDri = "1";
		} else ds8kUknownDri = "0";
		debug.trace(category, className, methodName,
				"Accept unknown DS8K drive configuration setting "
						+ ds8kUknownDri);

		SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();
		TklmDeviceTypeAttribute deviceTypeAttr = null;
		List deviceTypeAttrList = toberetrieved.searchDeviceTypeAttrs();
		// A null result means no attribute rows exist, which is the only case in which anything is
		// written.
		if (deviceTypeAttrList == null) {
			debug.trace(category, className, methodName,
					"No device atttribute has been added so far..");
			// Device type ids 1, 2 and 3 are updated in turn, each with its own property set.
			for (int nextDeviceTypeAttr = 1; nextDeviceTypeAttr < 4; nextDeviceTypeAttr++) {
				debug.trace(category, className, methodName,
						"last deviceAttribute=" +  nextDeviceTypeAttr);
				DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();
				KLMDeviceType deviceTypesUpd = new KLMDeviceType();
				Properties properties = new Properties();
				// Type 1 gets the general auto-discovery flag plus the two drive alias properties
				// when set. Type 2 gets the same flag plus symmetricKeySet when set. Type 3 gets
				// the DS8K flag.
				if(nextDeviceTypeAttr == 1) {
					properties.put("device.AutoPendingAutoDiscovery",
							acceptUnknownDrives);
					if(jagAlias1 != null)
					properties.put("drive.default.alias1",
							jagAlias1);
					if(jagAlias2 != null)
					properties.put("drive.default.alias2",
							jagAlias2);
				} else if(nextDeviceTypeAttr == 2) {
					properties.put("device.AutoPendingAutoDiscovery",
							acceptUnknownDrives);
					if(symmetricKeySet != null)
					properties.put("symmetricKeySet",
							symmetricKeySet);
				} else if(nextDeviceTypeAttr == 3) {
					properties.put("device.AutoPendingAutoDiscovery",
							ds8kUknownDri);
				} else {
					debug.trace(category, className, methodName,
							"device type id = " + nextDeviceTypeAttr + " is outside the range. Do not set update the"
									+" KMT_DEVICE_TYPE_ATTRIBUTES TABLE");
				}
				deviceTypesUpd.setExtendedProperties(properties);
				debug.trace(category, className, methodName,
						"DATA_MODIFICATION changes to device type attributes=" + deviceTypesUpd.toString());
				// The false argument is passed through to DeviceTypeEntity.update as given.
				deviceTypeEntity.update(nextDeviceTypeAttr, deviceTypesUpd,false);
				// The checkpoint is written after each type's update; a failure rolls back
				// whatever this method has written and aborts.
				try {
					MigrationUpdate updateAttr = new MigrationUpdate();
					updateAttr.update(accessUuid, "kmt_device_attributes");
				} catch (Exception e) {
					debug.trace(category, className, methodName, e);
					try {connection.rollback();
					} catch (SQLException sqle) { debug.trace(category, className, methodName, "Rollback failed", sqle);
					}

					debug.trace(category, className, methodName, e);
					MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{e}));
					String msg = pr.getString("CTGKS0139E");
					debug.trace(category, className, methodName,
							"The migration program failed to upgrade the device type attributes.");
					MigrateUtil.writeMigrateLog(msg);
					throw new KLMException(e);
				}
			}
			// One commit after all three types, so their updates and checkpoints are stored
			// together or not at all.
			try {
				// comitting the transaction
				connection.commit();
			} catch (Exception e) {
				MigrateUtil.writeMigrateLog("Migration failed during device type attributes");
				try {
					connection.rollback();
				} catch (SQLException sqle) {
					debug.trace(category, className, methodName, "Rollback failed",
							sqle);
				}
				debug.trace(category, className, methodName, "Rollback failed", e);
				throw new KLMException(e);
			}

			MigrateUtil.writeMigrateLog(pr.getString("CTGKS0241I"));
			debug.exit(category, className, methodName, "Has migrated all device type attributes");
			return;
		} else {
			debug.trace(category, className, methodName,
					"Number of device type attributes found in the database=" + deviceTypeAttrList.size());
			Iterator attrIter = deviceTypeAttrList.iterator();
			while (attrIter.hasNext()) {
				deviceTypeAttr = (TklmDeviceTypeAttribute) attrIter.next();
				debug.trace(category, className, methodName,
						"deviceTypeAttr=" + deviceTypeAttr.toString());
			}
			debug.exit(category, className, methodName,
					"deviceType attributes were not set during this run.");
		}

	}


	/**
	 * Passes each audit row from searchDeviceAudit to DeviceAuditMetaDataUpdate, one batch per
	 * commit, checkpointed as kmt_devaudit with the last audit UUID.
	 */
	private void migrateDeviceAudit() throws KLMException {
		String methodName = "migrateDeviceAudit";
		boolean updateExists = true;
		String accessUuid = null;

		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0246I"));
		SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();

		while (updateExists) {
			try {
				List deviceAuditList = toberetrieved.searchDeviceAudit();
				if (deviceAuditList != null) {
					debug.trace(
							category,
							className,
							methodName,
							"Number of device audit data found in the database =" + deviceAuditList.size());
					Iterator iter = deviceAuditList.iterator();
					MigrateUtil.writeMigrateLog(pr.getString("CTGKS0174I"));
					// One updater instance is shared by all rows of the batch.
					DeviceAuditMetaDataUpdate devAuditUpdate = new DeviceAuditMetaDataUpdate();
					while (iter.hasNext()) {
						KLMDeviceAudit devAudit = (KLMDeviceAudit) iter.next();
						accessUuid = devAudit.getUuid();
						debug.trace(category, className, methodName,
								"DATA_MODIFICATION changes to device audit=" + devAudit.toString());
						devAuditUpdate.update(accessUuid, devAudit);
					}
					MigrationUpdate updateKey = new MigrationUpdate();
					updateKey.update(accessUuid, "kmt_devaudit");
					connection.commit(); // committing the transaction
				} else {
					updateExists = false;
					debug.trace(category, className, methodName,
							"Has migrated all the device audit data");
				}

			} catch (Exception e) {
				debug.trace(category, className, methodName, e);
				try {
					connection.rollback();
				} catch (SQLException sqle) {
					debug.trace(category, className, methodName, sqle);
				}
				MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{e.getLocalizedMessage()}));
				String msg = pr.getString("CTGKS0140E");
				MigrateUtil.writeMigrateLog(msg);
				throw new KLMException(msg);
			}
		}
		// The completion message goes to the log through the exception-writing helper.
		MigrateUtil.writeExceptionToMigrateLog(pr.getString("CTGKS0247I"));
		return;

	}

	@Override
	public boolean validate() throws KLMException {
		return true;
	}

	/**
	 * Marks every certificate as trusted and sets its device type and hash
	 * value.
	 * @throws KLMException 
	 */
	private void migrateCerts() throws KLMException {
		v2MigrationProps.getConfigFileProps();
		v1MigrationProps.getConfigFileProps();
		// For each certificate, sets the trusted flag to 1, derives the device type from aliases
		// and devices, and replaces the hash value. Each batch is committed with a kmt_cert
		// checkpoint.
		String methodName = "migrateCerts";
		boolean itemsToMigrateExist = true;
		String certId = null;
		CertificateMetaDataEntity certEntity = CertificateMetaDataEntity
				.getInstance();
		SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();
		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0242I"));
		while (itemsToMigrateExist) {
			try {
				// obtain the certificates still to be migrated
				List certList = toberetrieved.searchCertificates();
				if (certList != null) {
					debug.trace(category, className, methodName,
							"Number of certs found in the database ="
									+ certList.size());
					Iterator iter = certList.iterator();
					MigrateUtil.writeMigrateLog(pr.getString("CTGKS0174I"));
					while (iter.hasNext()) {
						KLMCertificate cert = (KLMCertificate) iter.next();
						debug.trace(category, className, methodName,
								"Certificate to be migrated=" + cert.toString());
						debug.trace(category, className, methodName,
								"Certificate version=" + cert.getVersion());
						// UUID of the last certificate in the batch, recorded as the checkpoint.
						certId = cert.getUUID();
						// set the trusted column to 1
						cert.setTrusted(1);
						/* sets the DeviceType */
						IdentifyDeviceType(cert);

						// get the hash value
						byte[] hashValue = calculateCertHash(cert);
						// reset cert
						cert.setHashValue(hashValue);
						debug.trace(category, className, methodName,
								"New Hash=" + cert.getHashValue());
						debug.trace(category, className, methodName,
								"DATA_MODIFICATION changes to certificate ="
										+ cert.toString());
						// The whole fetched certificate is written back with the fields changed
						// above.
						certEntity.update(cert.getUUID(), cert);
					}

					MigrationUpdate upd = new MigrationUpdate();
					upd.update(certId, "kmt_cert");
					connection.commit(); // committing the transaction

				} else {
					itemsToMigrateExist = false;
					debug.trace(category, className, methodName,
							"Has migrated all certificates");
				}

			} catch (Exception e) {
				// A rollback failure is ignored; the localized certificate failure message is
				// thrown either way.
				try {
					connection.rollback();
				} catch (SQLException sqle) {
					// ignore
				}
				debug.trace(category, className, methodName, e);
				MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{e}));
				String msg = pr.getString("CTGKS0138E");
				debug.trace(category, className, methodName,
						"The migration program failed to upgrade the cetificates.");
				MigrateUtil.writeMigrateLog(msg);
				throw new KLMException(msg);
			}
		}

		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0243I"));
	}

	private void migrateRollOverTaks() throws KLMException {
		// Writes the still-pending rollover tasks to a comma-separated file and has MigrateUtil
		// recreate them on the new server. Tasks whose next fire time has passed are dropped, and
		// tasks counted as migrated in an earlier run are skipped.
		String methodName = "migrateRollOverTasks";
		String scheduledTasksPath;
		debug.entry(category, className, methodName);
		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0244I"));

		// stop the old tklm server
		MigrateUtil.startStopTip(v1MigrationProps, 0,
				false);
		// start the new tklm server since we are creating Roll Over Tasks
		MigrateUtil.startStopTip(v2MigrationProps, 1,
				false);
		// Builds TIP_HOME/products/tklm/migration/bin/ from the v2 TIP home directory, with the
		// platform separator.
		String v2MigrationBinPath = v2MigrationProps.getTipHomeDir()
				+ File.separator + "products" + File.separator + "tklm"
				+ File.separator + "migration" + File.separator + "bin"
				+ File.separator;
		String v2MigrationPath = v2MigrationProps.getTipHomeDir()
				+ File.separator + "products" + File.separator + "tklm"
				+ File.separator + "migration" + File.separator;
		// the scheduled tasks, need to be retrieved before they can be rebuilt
		// on the new tklm server.
		scheduledTasksPath = v2MigrationPath + "scheduledTasks.txt";
		File scheduledTasksFile = new File(scheduledTasksPath);
		SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();

		List taskList = toberetrieved.searchRollOverTasks();
		if (taskList == null || taskList.size() == 0) {
			debug.exit(category, className, methodName,
					"There are no roll over tasks to migrate");
			return;
		}
		// When every listed task was migrated in an earlier run, nothing is rewritten or
		// recreated.
		int migratedTasks = new SearchDbEntitiesToBeMigrated().searchMigratedTasksCount();
		if(taskList.size() == migratedTasks ) {
			debug.exit(category, className, methodName,
					"Have migrated all the rollover tasks in the previous run.");
			return;
		}

		// The path handed to recreateRollOverTasks uses forward slashes; the local File object
		// keeps the original form.
		String scheduledTasksPath2 = MigrateUtil
				.backslashReplaceWithSlash(scheduledTasksPath);

		String cmdLogFile = v2MigrationPath + "migrate_tklmrollovertasks.log";
		cmdLogFile = MigrateUtil.backslashReplaceWithSlash(cmdLogFile);
		scheduledTasksFile = new File(scheduledTasksFile.toString());
		// remove the file if it is there
		if (scheduledTasksFile.exists()) {
			scheduledTasksFile.delete();
		}

		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(scheduledTasksFile.toString());
		} catch (IOException e) {
			debug.trace(category, className, methodName, e);
			MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{e.getMessage()}));
			String msg = pr.getString("CTGKS0173E");
			MigrateUtil.writeMigrateLog(msg);
			throw new KLMException(msg);
		}

		BufferedWriter writer = null;
		writer = new BufferedWriter(fileWriter);
		int taskNumber = 0;
		Iterator i = taskList.iterator();
		while (i.hasNext()) {
			KLMSchedulerTask task = (KLMSchedulerTask) i.next();
			Date now = new Date();
			// Expired tasks are logged and skipped without advancing taskNumber, so they do not
			// count toward the already-migrated skip.
			if (task.getNextFireTime().before(now)) {
				debug.trace(
						category,
						className,
						methodName,
						"DATA_MODIFICATION Scheduler task removed because of time has expired="
								+ task.toString());
				MigrateUtil.writeMigrateLog(pr.getFormattedString("CTGKS0174I",
						new Object[] { task.getTaskId(),
								task.getAuthenticationAlias(),
								task.getNextFireTime(), task.getName(), "" }));
				continue;
			} else if(taskNumber < migratedTasks ) {
				++taskNumber;
				debug.trace(category, className, methodName,
						"Not recreating this task because it has been migrated the previous time"
								+ task.toString());
				continue;	
			} else {
				// A null result means formatTask found the task invalid for the new server and
				// already logged why; the task is left out of the file.
				String makingTask = formatTask(task);
				if (makingTask == null) {
					continue;
				}
				debug.trace(category, className, methodName, "taskStr="
						+ makingTask);
				try {
					// Each task line is flushed as soon as it is written.
					writer.write(makingTask);
					writer.flush();
				} catch (IOException e) {
					debug.trace(category, className, methodName, e);
					MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{e.getMessage()}));
					String msg = pr.getString("CTGKS0173E");
					MigrateUtil.writeMigrateLog(msg);
					throw new KLMException(msg);
				}
	
			}
		
		}
		try {
			writer.close();
		} catch (IOException e) {
			debug.trace(category, className, methodName, e);
			MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{e.getMessage()}));
			String msg = pr.getString("CTGKS0173E");
			MigrateUtil.writeMigrateLog(msg);
			throw new KLMException(msg);
		}

		// Commits the certificate and key device-type changes formatTask may have made; a commit
		// failure here is only traced and the method continues.
		try {
			connection.commit();
		} catch (SQLException e) {
			debug.trace(category, className, methodName, e);
		}

		try {
			// Recreation runs from the written file, and its command log is then appended to the
			// migration log; any failure there aborts with the generic task failure message.
			MigrateUtil.recreateRollOverTasks(v2MigrationProps,
					scheduledTasksPath2, cmdLogFile);
			MigrateUtil.appendLogToMigrateLog(cmdLogFile);
		} catch (Exception e) {
			debug.trace(category, className, methodName, e);
			MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{e.getMessage()}));
			String msg = pr.getString("CTGKS0173E");
			MigrateUtil.writeMigrateLog(msg);
			throw new KLMException(msg);
		}

		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0245I"));
		debug.exit(category, className, methodName, "Roll Over Tasks migrated.");
	}

	private String formatTask(KLMSchedulerTask pTask) throws KLMException {
		// Validates one scheduler task and turns it into a CSV line. Its name must hold three
		// "|"-separated tokens: rollover type, task name, and certificate or group id. It returns
		// null when the task should be dropped and throws when the name or target cannot be
		// resolved.
		String methodName = "formatTask";
		int rollOverType = 0;
		String rollOverTypeString = null;
		String taskName = null;
		String certOrGp = null;

		String alias = "";

		// A name with fewer than three tokens leaves some of these null, which sends it to the
		// format error branch below.
		StringTokenizer st = new StringTokenizer(pTask.getName(), "|");
		if (st.hasMoreTokens()) {
			rollOverTypeString = st.nextToken();
		}
		if (st.hasMoreTokens()) {
			taskName = st.nextToken();
		}
		if (st.hasMoreTokens()) {
			certOrGp = st.nextToken();
		}

		String taskId = pTask.getTaskId();
		// Removes every dot from the id, for example "1.2.3" becomes "123".
		taskId = taskId.replace(".", "");

		String temp = "";
		debug.trace(category, className, methodName, "rollOverType="
				+ rollOverTypeString + " taskType=" + taskName + " entityId="
				+ certOrGp);
		// do a reverse lookup for the cert alias name or the group name to
		// validate
		if (rollOverTypeString != null && taskName != null && certOrGp != null) {
			try {
				// JAG_SYSTEM_DEFAULT_ROLLOVER gives 1, JAG_SYSTEM_PARTNER_ROLLOVER gives 2, and
				// any type starting with LTO gives 0; any other type also stays 0.
				if (rollOverTypeString.equals("JAG_SYSTEM_DEFAULT_ROLLOVER")) {
					rollOverType = 1;
				} else if (rollOverTypeString.equals("JAG_SYSTEM_PARTNER_ROLLOVER")) {
					rollOverType = 2;
				} else if (rollOverTypeString.startsWith("LTO")) {
					rollOverType = 0;
				}

				debug.trace(category, className, methodName, "rollOverType="
						+ rollOverType);
				// for default roll over, look up the certificate for the
				// default

				if (rollOverTypeString.startsWith("JAG")
						&& certOrGp.startsWith("CERTIFICATE")) {

					// for default cert rollover tasks - validate the task
					int jagDeviceType = KLMDeviceType.DefaultDeviceType.TS3592
							.ordinal();
					CertificateMetaDataEntity certificateMetaDataEntity = CertificateMetaDataEntity
							.getInstance();

					debug.trace(category, className, methodName,
							"Certificate id=" + certOrGp);

					KLMCertificate certToChange = certificateMetaDataEntity
							.lookup(certOrGp);
					// An unknown certificate throws here; the catch below rewraps it as the
					// generic task failure message.
					if (certToChange == null) {
						debug.trace(
								category,
								className,
								methodName,
								"The certificate for the roll over task cannot be determined. "
										+ pTask.getName());
						throw new KLMException(
								"The certificate for the roll over task cannot be determined. "
										+ pTask.getName());
					} else {
						debug.trace(category, className, methodName,
								"cert to mark for roll over = "
										+ certToChange.toString());
					}

					// A certificate that is not ACTIVE drops the task: the details are logged and
					// null is returned.
					if (certToChange.getState() != KeyState.ACTIVE) {
						Object[] partyDetails = { pTask.getTaskId(),
								pTask.getAuthenticationAlias(),
								pTask.getName(), pTask.getNextFireTime(),
								certToChange.getAlias() };

						temp = pr.getFormattedString("CTGKS0184I",
								partyDetails);
						MigrateUtil.writeMigrateLog(temp);
						debug.trace(category, className, methodName, temp);
						return null;
					}

					// With cert.valiDATE true, a certificate deactivated before the task's next
					// fire time drops the task. A certificate without a deactivation date keeps
					// the task.
					Date certDate = certToChange.getDeactivationDate();
					Date schedulerDate = pTask.getNextFireTime();
					// check certificate expiration date
					if (certDate != null && certDate.before(schedulerDate) && isCert_valiDATE()) {
						Object[] partyDetails = { pTask.getTaskId(),
								pTask.getAuthenticationAlias(),
								pTask.getName(), pTask.getNextFireTime(),
								certToChange.getAlias(),
								certToChange.getDeactivationDate() };
						temp = pr.getFormattedString("CTGKS0185I",
								partyDetails);
						MigrateUtil.writeMigrateLog(temp);
						debug.trace(category, className, methodName, temp);
						return null;
					}

					// get the alias so the tasks work
					alias = certToChange.getAlias();
					// A default-rollover certificate that is not TS3592 is changed: UNKNOWN
					// becomes TS3592, and any other type, such as SSL, becomes CONFLICTED.
					if (certToChange.getDeviceType() != KLMDeviceType.DefaultDeviceType.TS3592
							.ordinal()) {
						if (certToChange.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN
								.ordinal()) {
							jagDeviceType = KLMDeviceType.DefaultDeviceType.TS3592
									.ordinal();
						} else {
							jagDeviceType = KLMDeviceType.DefaultDeviceType.CONFLICTED
									.ordinal();
						}
						debug.trace(
								category,
								className,
								methodName,
								"DATA_MODIFICATION Device type change for default certificate rollover alias="
										+ certToChange.getAlias()
										+ " current device type"
										+ certToChange.getDeviceType()
										+ "new device type=" + jagDeviceType);
						// Only version and device type are set on the update object. No commit
						// happens here; migrateRollOverTaks commits after the task file is
						// written.
						KLMCertificate certUpd = new KLMCertificate();
						certUpd.setVersion(certToChange.getVersion());
						certUpd.setDeviceType(jagDeviceType);
						certificateMetaDataEntity.update(
								certToChange.getUUID(), certUpd);

						KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
								.getInstance();

						SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();

						// Every key sharing the certificate's alias is brought to the same device
						// type, and keys that already match are left untouched.
						KLMKey[] keys = toberetrieved.lookupKeyByAlias(certToChange
								.getAlias());
						if (keys != null && keys.length > 0) {
							for (int i = 0; i < keys.length; i++) {
								if (keys[i].getDeviceType() != jagDeviceType) {
									debug.trace(
											category,
											className,
											methodName,
											"DATA_MODIFICATION  Device type change for keys associated with certificate default rollover; alias="
													+ certToChange.getAlias()
													+ "key's old device type="
													+ keys[i].getDeviceType()
													+ "New Device type = "
													+ jagDeviceType);
									keys[i].setDeviceType(jagDeviceType);
									keyMetaDataEntity.update(keys[i].getUUID(),
											keys[i]);
								} else {
									debug.trace(
											category,
											className,
											methodName,
											"key with alias="
													+ certToChange.getAlias()
													+ " has the correct device type");
								}
							}
						}

					}

				} else {
					// look up the key group of the task

					KLMKeyGroup group = (KLMKeyGroup) (Object) (GroupEntity.getInstance()
							.lookup(certOrGp, true));
					if (group == null) {
						debug.trace(category, className, methodName, "Group id "
								+ certOrGp + "is null");
						String msg = pr.getString("CTGKS0173E");
						MigrateUtil.writeMigrateLog(msg);
						throw new KLMException(msg);
					} else {
						alias = group.getGroupName();
						// A group with no keys drops the task: the details are logged and null is
						// returned.
						if (group.getKeyCount() == 0) {
							Object[] partyDetails = { pTask.getTaskId(),
									pTask.getAuthenticationAlias(),
									pTask.getName(), pTask.getNextFireTime(),
									group.getGroupName() };

							temp = pr.getFormattedString("CTGKS0186I",
									partyDetails);
							MigrateUtil.writeMigrateLog(temp);
							debug.trace(category, className, methodName, temp);
							return null;
						}
						debug.trace(category, className, methodName,
								"Group name=" + group.getGroupName());
					}

				}
			} catch (KLMException e) {
				debug.trace(category, className, methodName, e);
				MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{e.getMessage()}));
				String msg = pr.getString("CTGKS0173E");
				MigrateUtil.writeMigrateLog(msg);
				throw new KLMException(msg);
			}
		} else {
			debug.trace(category, className, methodName,
					"The roll overTask is not in the correct format. "
							+ pTask.getName());
			String msg = pr.getString("CTGKS0173E");
			MigrateUtil.writeMigrateLog(msg);
			throw new KLMException(msg);
		}

		debug.trace(category, className, methodName, "entityName=" + alias);

		// get the date from the scheduler
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date nextFireTime = pTask.getNextFireTime();
		String nextFireTimeString = formatter.format(nextFireTime);

		// The line has the form "taskId","name",rollOverType,"alias","yyyy-MM-dd" followed by a
		// newline, with the type unquoted. The alias is the certificate alias or the group name.
		String makingTask = "\"" + taskId + "\"" + ","+ "\"" + pTask.getName()+ "\""+
		 "," +rollOverType + "," + "\"" +alias+ "\"" + "," + "\""+ nextFireTimeString + "\"" + "\n";
		debug.exit(category, className, methodName, "Formatted task=" + makingTask);
		return makingTask;
	}

	/**
	 * Decides the device type of a key in place. Any key in a group becomes LTO, and so does any
	 * symmetric key. For other keys it uses the alias-based rules in the three-argument overload.
	 */
	private void IdentifyDeviceType(KLMKey key) throws KLMException {
		String methodName = "IdentifyDeviceType";

		debug.entry(category, className, methodName,
				new Object[] { key });
		// Group membership is checked first, so a grouped asymmetric key becomes LTO without the
		// alias and device checks.
		if (key.getKeyGroupIDs().size() > 0) {
			// if key is a member of a group, only allow the deviceType to be
			// 'LTO' type
			key.setDeviceType(DefaultDeviceType.LTO.ordinal());
			debug.trace(category, className, methodName,
					"keyUUID belongs to a group; Mark it as LTO");
		} else if (key.getType().equals(ObjectType.ObjectTypes.SYMMETRIC_KEY.name())){
			key.setDeviceType(DefaultDeviceType.LTO.ordinal());
			debug.trace(category, className, methodName,
					"key is a secret key; Mark it as LTO");
		} else {
			int deviceType = IdentifyDeviceType(
					key.getDeviceType(), key.getAlias(), key.getUUID());

			debug.trace(category, className, methodName,
					"Device type for the key=" + deviceType);
			// A CONFLICTED result writes a log message naming the alias before it is stored on the
			// key.
			if (deviceType == DefaultDeviceType.CONFLICTED.ordinal()) {
				String message = pr.getFormattedString(
						"CTGKS0187I", new Object[] { key.getAlias()});
				MigrateUtil.writeMigrateLog(message);
			}

			key.setDeviceType(deviceType);
		}
	}

	/**
	 * This method updates the deviceType for the certificate based on the alias
	 * and the uuid of the certificate
	 * 
	 * @throws KLMException
	 */
	private void IdentifyDeviceType(KLMCertificate certificate)
			throws KLMException {

		// Certificates have no LTO rule; the type comes only from the alias and device-table
		// checks, and CONFLICTED is also logged.
		int deviceType = IdentifyDeviceType(certificate.getDeviceType(),
				certificate.getAlias(), certificate.getUUID());

		if (deviceType == DefaultDeviceType.CONFLICTED.ordinal()) {
			String message = pr.getFormattedString(
					"CTGKS0187I", new Object[] { certificate.getAlias()});
			MigrateUtil.writeMigrateLog(message);
		}

		certificate.setDeviceType(deviceType);
	}

	/**
	 * This method determines the device type of the certificate.
	 * 
	 * @param origDeviceType
	 * @param alias
	 * @param uuid
	 * @return the device Type (TS 3592, SSL, or CONFLIFCTED if the object is
	 * associated with multiple different drives.
	 * @throws KLMException
	 */
	private int IdentifyDeviceType(int origDeviceType, String alias,
			String uuid) throws KLMException {
		// Starts from UNKNOWN and applies, in order: the SSL alias, drive.default.alias1,
		// drive.default.alias2, then devices whose key alias 1 or key alias 2 equals the object
		// alias. Any disagreement gives CONFLICTED. origDeviceType is only traced and never used
		// in the decision.
		String methodName = "IdentifyDeviceType";

		debug.entry(category, className, methodName, new Object[] { "origDeviceType",
				Integer.valueOf(origDeviceType), "alias", alias, "UUID", uuid });
		int defaultDeviceType = DefaultDeviceType.UNKNOWN.ordinal();
		// get the property the tklm server used to specify as ssl
		String sslAlias = (String) v1ConfigProps.get("config.keystore.ssl.certalias");

		debug.trace(category, className, methodName,
				"sslAlias from the property file=" + sslAlias);
		
		String jagAlias1 = (String) v1ConfigProps
					.get("drive.default.alias1");

		String jagAlias2 = (String) v1ConfigProps
					.get("drive.default.alias2");

		debug.trace(category, className, methodName,
						"jagAlias1 from the property file=" + jagAlias1);

		debug.trace(category, className, methodName,
						"jagAlias2 from the property file=" + jagAlias2);

		// Built only for the trace below.
		String aliases[] = { "sslAlias", sslAlias, jagAlias1, jagAlias2 };

		debug.trace(category, className, methodName,
				"Aliases from the configuration file", aliases);
		// The SSL alias and alias1 are compared ignoring case, while alias2 below uses exact
		// equals.
		if (sslAlias != null && sslAlias.equalsIgnoreCase(alias)) {
			defaultDeviceType = DefaultDeviceType.SSL.ordinal();
			debug.trace(
					category,
					className,
					methodName,
					"Device type set to SSL based on configuration property config.keystore.ssl.certalias");
		}

		// the alias associated with object is associated with 3592 drives.
		if (jagAlias1 != null && jagAlias1.equalsIgnoreCase(alias)) {
			if (defaultDeviceType == DefaultDeviceType.UNKNOWN.ordinal()) {
				defaultDeviceType = DefaultDeviceType.TS3592.ordinal();
				debug.trace(
						category,
						className,
						methodName,
						"Device type set to 3592 based on configuration property  drive.default.alias1");
			} else if (defaultDeviceType == DefaultDeviceType.SSL.ordinal()) {
				debug.trace(category, className, methodName,
						"The object with the alias " + alias
								+ "is associated with SSL and 3592. "
								+ "The device type is set to conflicted.");
				defaultDeviceType = DefaultDeviceType.CONFLICTED.ordinal();
			}
		}

		// alias2 can be different from alias 1;
		// Object with the alias is associated with two different jaga aliases.
		if (jagAlias2 != null && jagAlias2.equals(alias)) {
			if (defaultDeviceType != DefaultDeviceType.UNKNOWN.ordinal()
					&& defaultDeviceType != DefaultDeviceType.TS3592.ordinal()) {
				debug.trace(
						category,
						className,
						methodName,
						"The object with the alias "
								+ alias
								+ "is associated with multiple device groups; device group1="
								+ defaultDeviceType
								+ "drive.default.alias2="
								+ alias
								+ " matches with object alias");
				defaultDeviceType = DefaultDeviceType.CONFLICTED.ordinal();
			} else {
				debug.trace(
						category,
						className,
						methodName,
						"Device type set to 3592 based on configuration property  drive.default.alias1");
				defaultDeviceType = DefaultDeviceType.TS3592.ordinal();
			}

		}

		// if the device type set is conflicted,then we need to assign a
		// conflicted state
		if (defaultDeviceType == DefaultDeviceType.CONFLICTED.ordinal()) {
			debug.exit(category, className, methodName,
					"Device type set to CONFLICTED for the alias " + alias);
			return defaultDeviceType;
		} else { // sslalias and jaga alias specified are different
			debug.trace(category, className, methodName,
					"The object with the alias " + alias
							+ "is not conflicted; Check the KMT_DEVICE table "
							+ "for any conflicts.");
			/*
			 * check the KMT_DEVICE table: when the object alias is the key
			 * alias for devices of different types, the object is identified
			 * as conflicted.
			 */

			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();

			// check the KMT_DEVICE table entries for deviceType
			KLMDevice deviceToFind = new KLMDevice();

			deviceToFind.setKeyAlias1(alias);

			debug.trace(category, className, methodName,
					"searching using device template="
							+ deviceToFind.toString());
			// Every device whose key alias 1 is this alias is checked. The first device with a
			// different type sets the result while it is still UNKNOWN; a later different type
			// returns CONFLICTED at once. For example, devices of types X then Y give X, then
			// CONFLICTED.
			Collection devicesFound = deviceMetaDataEntity
					.searchByTemplate(deviceToFind);
			KLMDevice deviceChecking = null;

			if (devicesFound != null) {
				debug.trace(
						category,
						className,
						methodName,
						"Number of devices returned by dao code ="
								+ devicesFound.size());
				Iterator iter = devicesFound.iterator();
				while (iter.hasNext()) {
					deviceChecking = (KLMDevice) iter.next();
					debug.trace(category, className, methodName,
							"trying to match the device "
									+ deviceChecking.toString() + " with "
									+ alias);
					if (deviceChecking.getDeviceType() != defaultDeviceType) {
						debug.trace(
								category,
								className,
								methodName,
								"device type from db= "
										+ deviceChecking.getDeviceType()
										+ " device type=" + defaultDeviceType);
						if (defaultDeviceType == DefaultDeviceType.UNKNOWN
								.ordinal()) {
							defaultDeviceType = deviceChecking.getDeviceType();
							debug.trace(category, className, methodName,
									"Setting new device type for object with alias "
											+ alias + " device type "
											+ defaultDeviceType);
						} else { // set the device type to Conflicted
							debug.trace(
									category,
									className,
									methodName,
									"Object Device Type does not match Device "
											+ "type from database; cert device type "
											+ defaultDeviceType
											+ "Device type from table "
											+ deviceChecking.getDeviceType());
							defaultDeviceType = DefaultDeviceType.CONFLICTED
									.ordinal();
							debug.trace(category, className, methodName,
									"Setting new device type for object with alias "
											+ alias + " device type "
											+ "CONFLICTED");
							debug.exit(category, className, methodName,
									"Object UUID=" + uuid + " Device Type="
											+ defaultDeviceType);
							return defaultDeviceType;
						}
					}
				}
			} else {
				debug.trace(
						category,
						className,
						methodName,
						"The object is not attached to any device through alias1 - check alias 2");
			}

			// check the KMT_DEVICE table entries for deviceType alias 1 == null
			deviceToFind.setKeyAlias1(null);
			deviceToFind.setKeyAlias2(alias);
			devicesFound = deviceMetaDataEntity.searchByTemplate(deviceToFind);

			if (devicesFound != null) {
				Iterator iter = devicesFound.iterator();
				while (iter.hasNext()) {
					deviceChecking = (KLMDevice) iter.next();

					if (deviceChecking.getDeviceType() != defaultDeviceType) {
						if (defaultDeviceType == DefaultDeviceType.UNKNOWN
								.ordinal()) {
							debug.trace(
									category,
									className,
									methodName,
									"Object device type does not match "
											+ "Device type from database; cert device type "
											+ defaultDeviceType
											+ "Device type from table "
											+ deviceChecking.getDeviceType());

							defaultDeviceType = deviceChecking.getDeviceType();
							debug.trace(category, className, methodName,
									"Setting new device type for object with alias "
											+ alias + " device type "
											+ defaultDeviceType);
						} else { // set the device type to Conflicted
							debug.trace(
									category,
									className,
									methodName,
									"Object device type does not match device type "
											+ "from database; cert device type "
											+ defaultDeviceType
											+ "Device type from table "
											+ deviceChecking.getDeviceType());
							defaultDeviceType = DefaultDeviceType.CONFLICTED
									.ordinal();
							debug.trace(category, className, methodName,
									"Setting new device type for object with alias "
											+ alias + " device type "
											+ "CONFLICTED");
							debug.exit(category, className, methodName,
									"Object UUID=" + uuid + " Device Type="
											+ defaultDeviceType);
							return defaultDeviceType;
						}
					}
				}
			} else {
				debug.trace(category, className, methodName,
						"The object is not attached to any device through alias12");
			}

		}
		debug.trace(category, className, methodName, "Object UUID=" + uuid
				+ " Device Type=" + defaultDeviceType);
		// Without a match in config or in the device table, this stays UNKNOWN.
		return defaultDeviceType;
	}

	/**
	 * Fills the static ks and javaKeyStore; throws when the v1 properties name no keystore or the
	 * name has no record.
	 */
	private void loadKeyStore(MigrationProps migrationProps,
			MigrationProps v2props) throws KLMException {
		String methodName = "loadKeyStore";
		debug.entry(category, className, methodName);
		KeyStoreMetaDataEntity keyStoreEntity = KeyStoreMetaDataEntity
				.getInstance();
		if (migrationProps.getKeyStoreName() != null) {
			ks = keyStoreEntity.searchByName(migrationProps.getKeyStoreName());
		}
		if (ks != null) {
			keyStoreLocation = ks.getKeyStoreLocation();
			debug.trace(category, className, methodName, "keyStoreLocation="
					+ keyStoreLocation);
			// returns the original keyStore
			javaKeyStore = loadKeyStoreByName(ks.getKeyStoreLocation(),
					ks.getKeyStoreType(), ks.getKeyStorePwd());
		} else {
			throw new KLMException("Java Keystore location cannot be determined.");
		}
		debug.exit(category, className, methodName,
				"Successfully loaded the Java keystore");
	}

	private KeyStore loadKeyStoreByName(String file, String type,
			char[] pwd) throws KLMException {

		InputStream in = null;
		KeyStore store = null;
		try {
			debug.trace(category, className, "loadKeyStoreByName", "file="
					+ file);

			// The hardware-keystore exception is caught below like any other failure and becomes a
			// KLMException that keeps it as the cause.
			if (type.equalsIgnoreCase("PKCS11IMPLKS")) {
				throw new MigrateHWKeystoreException(pr.getFormattedString("CTGKS0116E",new Object[] {"PKCS11IMPLKS"}));
			} else if (type.equalsIgnoreCase("JCECCARACFKS")
					|| type.equalsIgnoreCase("JCE4758RACFKS")
					|| type.equalsIgnoreCase("JCERACFKS")) {
				Class racfInputStream;
				// JCECCARACFKS and JCE4758RACFKS load the stream class from the hardware CCA
				// provider package, and JCERACFKS from the plain provider package; the class is
				// only looked up when one of these types is used.
				if (type.equalsIgnoreCase("JCECCARACFKS")
						|| type.equalsIgnoreCase("JCE4758RACFKS")) {
					racfInputStream = Class
							.forName("com.ibm.crypto.hdwrCCA.provider.RACFInputStream");
				} else {
					racfInputStream = Class
							.forName("com.ibm.crypto.provider.RACFInputStream");
				}

				/*
				 * We need to parse the rest of the file to extract from it the
				 * RACF user name and name of the ring. The format is
				 * "racf://USER/KEYRING".
				 */
				String userName = parseRacfFileName(RACF_USER, file);
				String keyringName = parseRacfFileName(RACF_KRING, file);

				// The stream is built through its (String, String, char[]) constructor with user,
				// ring and keystore password.
				Object[] arguments = { userName, keyringName, pwd };
				in = (InputStream) racfInputStream.getConstructor(
						new Class[] { String.class, String.class, char[].class })
						.newInstance(arguments);
				store = KeyStore.getInstance(type);
				store.load(in, pwd);
			} else {
				store = KeyStore.getInstance(type);
				File ksFile = new File(file);
				if (!ksFile.exists()) {

					throw new KLMException(pr.getFormattedString("CTGKS0118E",new Object[] {file}));
				}
				store.load(new FileInputStream(file), pwd);
			}
		} catch (Exception e) {
			KLMException kmsee = new KLMException(e.getLocalizedMessage());
			kmsee.initCause(e);

			throw kmsee;
		}

		return store;
	}

	/*
	 * The KeyStore Location on config file is like this:
	 * racf://user/keyring_name.
	 */
	String parseRacfFileName(String name, String racfFileName)
			throws KLMException {
		String methodName = "parseRacfFileName";
		int x, y;
		String result = null;
		debug.entry(category, className, methodName);

		try {
			x = racfFileName.indexOf("//");
			// Without "//", or without a "/" after the user part, the location is rejected and
			// rethrown below as the localized format error.
			if (x == -1) {
				throw new Exception(
						"KeyStore Location on config file is not formatted correclty.");
			}

			y = racfFileName.indexOf("/", x + 2);
			if (y == -1) {
				throw new Exception(
						"KeyStore Location on config file is not formatted correclty.");
			}

			char userArrayname[] = new char[y - x - 2];

			racfFileName.getChars(x + 2, y, userArrayname, 0);

			String userName = String.valueOf(userArrayname); // by default this
																// is the
																// userName
			if (name == RACF_USER) {
				result = userName;
			} else {
				// The ring runs to the end of the string, so any further slashes stay part of the
				// ring name.
				char keyRingArrayname[] = new char[racfFileName.length() - y
						- 1];
				racfFileName.getChars(y + 1, racfFileName.length(),
						keyRingArrayname, 0);

				result = String.valueOf(keyRingArrayname);

			}

		} catch (Exception e) {
			debug.trace(category, className, methodName, e);
			throw new KLMException(pr.getString("CTGKS0119E"));
		}

		return result;
	}

	private byte[] calculateCertHash(KLMCertificate cert)
			throws KLMException {
		byte[] newHash = null;

		// calculate the hash of the certificate
		newHash = crypto.calculateHashValue(cert.getHashValue(), "SHA256");
		return newHash;
	}

	/**
	 * Destroyed and destroyed-compromised keys keep their stored hash. Other keys are hashed with
	 * SHA256 from the keystore: the encoded key for non-public types, or the public key of the
	 * certificate stored under the alias.
	 */
	private byte[] calculateKeyHash(KLMKey key) throws KLMException {
		String methodName = "calculateKeyHash(klmKey)";
		byte[] hashValue = null;
		int keystate = key.getState();

		if (!(keystate == KeyState.DESTROYED || keystate == KeyState.DESTROYED_COMPROMISED)) {
			Key klmkey = null;
			String type = key.getType();
			String alias = key.getAlias();
			debug.entry(category, className, methodName, new Object[] { type,
					alias });

			char[] pwd = ks.getKeyStorePwd();

			// Any type that isPublicKey does not recognise, such as PRIVATE_KEY or SYMMETRIC_KEY,
			// must be a key entry under its alias, unlocked with the keystore password.
			if (!(isPublicKey(type))) {
				// get a handle of the keystore looking for private keys
				try {
					if (!javaKeyStore.isKeyEntry(alias)) {
						throw new KLMException("Key with alias " + alias
								+ "cannot be found ");
					} else {
						try {
							klmkey = javaKeyStore.getKey(alias, pwd);
							hashValue = crypto.calculateHashValue(
									klmkey.getEncoded(), "SHA256");

						} catch (NoSuchAlgorithmException e) {
							throw new KLMException(
									"NoSuchAlgorithmException " + e);
						} catch (UnrecoverableKeyException e) {
							throw new KLMException(
									"Unrecoverable Key exception " + e);

						}
					}
				} catch (KeyStoreException e) {
					throw new KLMException("Error accessing the keystore " + e);
				}

			} else {
				Certificate cert = null;

				try {
					// Public keys only need the alias to exist; the hash is taken over the encoded
					// public key of the certificate stored there.
					if (!javaKeyStore.containsAlias(alias)) {
						throw new KLMException(
								"Cannot find the certificate alias " + alias);
					}
					try {
						cert = javaKeyStore.getCertificate(alias);
					} catch (KeyStoreException e) {
						throw new KLMException(
								"Exception accessing the certificate " + e);
					}

					klmkey = cert.getPublicKey();

					hashValue = crypto.calculateHashValue(klmkey.getEncoded(),
							"SHA256");
				} catch (KeyStoreException e) {
					throw new KLMException(
							"Exception accessing the certificate " + e);
				}
			}
			debug.exit(category, className, methodName, hashValue);
		} else {
			hashValue = key.getHashValue();
		}
		return hashValue;
	}

	/**
	 * Recognises both spellings, for example "RSAPublicKey" and "PUBLIC_KEY"; the match is on
	 * substrings and is case-sensitive.
	 */
	private boolean isPublicKey(String type) {
		String methodName = "isPublicKey";
		debug.entry(category, className, methodName, new Object[] { type });
		boolean isPublic = false;
		if (type.contains("PublicKey")) {
			isPublic = true;
		} else if (type.contains("PUBLIC_KEY")) {
			isPublic = true;
		}
		debug.exit(category, className, methodName, "type=" + isPublic);
		return isPublic;
	}

	/**
	 * Maps a stored algorithm name to its KMIP value. Only the literal placeholder "AlgorithmName"
	 * is rewritten first. With an alias, the algorithm is read from the keystore key; without one,
	 * it is derived from the key type. It is static and relies on the static keystore fields being
	 * loaded.
	 */
	protected static String mapV1AlgToV2Alg(String v1algName,
			String algorithmSDK, String keyType) throws KLMException {
		Key algKey = null;
		String methodName = "mapV1AlgToV2Alg";
		debug.entry("migrate", MigrateDataInDb.class.getName(), methodName,
				new Object[] { v1algName, algorithmSDK, keyType });
		String algoritm = v1algName;
		if (v1algName.equals("AlgorithmName")) {
			// if we do not have an alias, we cannot do the reverse lookup in
			// the java keystore
			if (algorithmSDK != null) {
				debug.trace("migrate", MigrateDataInDb.class.getName(),
						methodName, "algorithmName in v1 incorrect");
				try {
					// algorithmSDK is used as the keystore alias here; if no key is found, the
					// placeholder name is passed on unchanged.
					algKey = javaKeyStore.getKey(algorithmSDK, ks.getKeyStorePwd());

				} catch (KeyStoreException e) {
					debug.trace("migrate", MigrateDataInDb.class.getName(),
							methodName, e);
					throw new KLMException(e);
				} catch (NoSuchAlgorithmException e) {
					debug.trace("migrate", MigrateDataInDb.class.getName(),
							methodName, e);
					throw new KLMException(e);
				} catch (UnrecoverableKeyException e) {
					debug.trace("migrate", MigrateDataInDb.class.getName(),
							methodName, e);
					throw new KLMException(e);
				}
				if (algKey != null) {
					algoritm = algKey.getAlgorithm();
					debug.trace("migrate", MigrateDataInDb.class.getName(),
							methodName, "algorithm from Java Keystore"
									+ algoritm);
				} else {
					debug.trace("migrate", MigrateDataInDb.class.getName(),
							methodName, "Cannot find the key in keystore");
				}
			} else { // no alias: derive the algorithm from the key type
				// Suffixes are checked in order "PublicKey", "PrivateKey", then "Key"; for example
				// "RSAPrivateKey" becomes "RSA" and "AESKey" becomes "AES".
				if (keyType.contains("PublicKey")) {
					algoritm = keyType.replace("PublicKey", "");
				} else if (keyType.contains("PrivateKey")) {
					algoritm = keyType.replace("PrivateKey", "");
				} else if (keyType.contains("Key")) {
					algoritm = keyType.replace("Key", "");
				}

			}
		}

		// convert the algorithm to the KMIP value
		String algoSDK = MigrateUtil.KeyToKMIPAlgorithm(algoritm);
		debug.exit("migrate", MigrateDataInDb.class.getName(), methodName,
				"DATA_MODIFICATION V1 algorithm " + algoritm + " converted to V2 alogorithm " + algoSDK);
		return algoSDK;
	}

	/**
	 * Splits keys that carry more than one alias: the original keeps the first alias, and every
	 * other alias becomes a new key row that joins the original's groups. Each batch is committed
	 * without a MigrationUpdate checkpoint.
	 */
	private void migrateKeysTobeSplit() throws KLMException {

		String methodName = "migrateKeysTobeSplit";
		boolean itemsToMigrateExist = true;
		debug.entry(category, className, methodName);

		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0181I"));
		SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();
		KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
		GroupEntity groupEntity = GroupEntity.getInstance();

		while (itemsToMigrateExist) {
			try {

				// The loop ends when this returns null, which depends on the alias rows removed
				// below so that a split key is not found again.
				List keysToSplit = toberetrieved.searchKeysTobeSplit();
				if (keysToSplit != null) {
					debug.trace(
							category,
							className,
							methodName,
							"Number of keys that need to be split in the database ="
									+ keysToSplit.size());

					Iterator iter = keysToSplit.iterator();
					while (iter.hasNext()) {
						KLMKey klmKey = (KLMKey) iter.next();
						// The full record is reloaded because the search result is only used for
						// its UUID; a missing record is skipped.
						KLMKey klmKeyDB = keyEntity.lookup(klmKey.getUUID());

						if (klmKeyDB == null) {
							// we cannot split keys that are not found
							debug.trace(category, className, methodName,
									"Key UUID to be split is null; ignoring this entry");

						} else if (klmKeyDB.getAliases() != null
								&& klmKeyDB.getAliases().size() > 1 ) {
							// perform key splits

							debug.trace(category, className, methodName,
									"Key UUID to be split=" + klmKeyDB.getUUID());
							// For aliases [a, b, c], the original keeps a, and b and c each get
							// their relation row removed and a new copied key created.
							List aliases = klmKeyDB.getAliases();

							String alias = null;
							KLMKey newKey = null;
							Iterator aliasIter = aliases.iterator();
							while (aliasIter.hasNext()) {

								if (alias == null) {
									alias = (String) aliasIter.next();
									debug.trace(category, className,
											methodName, "first alias " + alias
													+ " ; Keep in the database");
								} else {
									// delete the alias from KMT_KEYSTR_RN
									alias = (String) aliasIter.next();
									debug.trace(
											category,
											className,
											methodName,
											"not the first alias alias "
													+ alias
													+ " ; Delete from the relation table");
									toberetrieved
											.deleteAliasFromRelationTable(
													"KMT_KEYSTR_RN", alias,
													klmKeyDB.getUUID());
									debug.trace(
											category,
											className,
											methodName,
											"DATA_MODIFICATION deleted alias from the relation table "
													+ alias);
									// The copy gets version 0 and no UUID; the UUID created for it
									// comes back on the key returned by create.
									newKey = deepCopy(klmKeyDB, alias);
									KLMKey key=keyEntity.create(newKey);
									debug.trace(
											category,
											className,
											methodName,
											"DATA_MODIFICATION Created a new key; old UUID= "
													+ klmKeyDB.getUUID()
													+ " new UUID="
													+ key.getUUID());
									debug.trace(category, className,
									methodName,
									"DATA_MODIFICATION Copied Key = "
											+ key.toString());
									// add the new key to the groups of the
									// original key
									Iterator grIter = klmKeyDB
											.getKeyGroupIDs().iterator();
									// A one-element member list holding the new key's UUID is
									// added to each group of the original key.
									Collection membersList = new ArrayList(1);
									membersList.add(key.getUUID());
									
									while (grIter.hasNext()) {
										String grUuid = (String) grIter
												.next();
										// add the new UUID to the group.
										debug.trace(
												category,
												className,
												methodName,
												"DATA_MODIFICATION  Adding new UUID= "
														+ klmKeyDB.getUUID()
														+ " as a group member to ="
														+ grUuid);	
										groupEntity
												.addMembers(
														membersList,
														grUuid,
														KLMGroup.MEMBER_TYPE.KEY
																.getMemberType());
									}
								}
							}

						} else { // skip this entry
							debug.trace(category, className, methodName,
									"alias is null or there is only one alias - ignore this key");
						}
					}
					debug.trace(category, className, methodName,
							"Committing the transaction");

					connection.commit(); // committing the transaction

				} else {
					itemsToMigrateExist = false;
					debug.trace(category, className, methodName,
							"Successfully split all keys.");
				}

			} catch (Exception e) {
				try {
					connection.rollback();
				} catch (SQLException sqle) {
					debug.trace(category, className, methodName, sqle);
				}
				debug.trace(category, className, methodName, e);
				MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{ e }));
				String msg = pr.getString("CTGKS0183E");
				debug.trace(category, className, methodName,
						"The migration program failed to split certificates.");
				MigrateUtil.writeMigrateLog(msg);
				throw new KLMException(msg);
			}
		}
		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0182I"));
		debug.exit(category, className, methodName);
	}

	/**
	 * Splits certificates with more than one alias the same way as keys: the first alias stays,
	 * and each other alias loses its KMT_CERTSTR_RN row and becomes a new certificate. No group
	 * handling is needed, and each batch is committed without a checkpoint.
	 */
	private void migrateCertsTobeSplit() throws KLMException {

		String methodName = "migrateCertsTobeSplit";
		boolean itemsToMigrateExist = true;
		debug.entry(category, className, methodName);

		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0181I"));
		SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();
		CertificateMetaDataEntity certEntity = CertificateMetaDataEntity
				.getInstance();
		while (itemsToMigrateExist) {
			try {

				List cerstToSplitList = toberetrieved.searchCertificatesToBeSplit();
				if (cerstToSplitList != null) {
					debug.trace(
							category,
							className,
							methodName,
							"Number of certs that need to be split in the database ="
									+ cerstToSplitList.size());

					Iterator iter = cerstToSplitList.iterator();
					while (iter.hasNext()) {
						KLMCertificate klmCert = (KLMCertificate) iter.next();
						// Reloaded by UUID so the alias list and all copied fields come from the
						// stored record; a missing record is skipped.
						KLMCertificate klmCertDB = certEntity.lookup(klmCert
								.getUUID());

						if (klmCertDB == null) {
							// we cannot split certificates that are not found
							debug.trace(category, className, methodName,
									"Cert UUID to be split is null; ignoring this entry");

						} else if (klmCertDB.getAliases() != null
								&& klmCertDB.getAliases().size() > 1 ) {
							// perform cert splits

							debug.trace(category, className, methodName,
									"Cert UUID to be split=" + klmCertDB.getUUID());
							List aliases = klmCertDB.getAliases();

							String alias = null;
							KLMCertificate newKey = null;
							Iterator aliasIter = aliases.iterator();
							while (aliasIter.hasNext()) {

								if (alias == null) {
									alias = (String) aliasIter.next();
									debug.trace(category, className,
											methodName, "first alias " + alias
													+ " ; Keep in the database");
								} else {
									// delete the alias from KMT_CERTSTR_RN
									alias = (String) aliasIter.next();
									debug.trace(category, className,
											methodName,
											"DATA_MODIFICATION not the first alias alias "
													+ alias
													+ " ; Delete from the relation table"
													+ " keystore Name = "
													+ klmCertDB.getKeyStoreName());
									toberetrieved
											.deleteAliasFromRelationTable(
													"KMT_CERTSTR_RN", alias,
													klmCertDB.getUUID());
									newKey = deepCopy(klmCertDB, alias);
									debug.trace(category, className,
											methodName,
											"DATA_MODIFICATION copied cert"
													+ newKey.toString());
									// creating new cert with new alias; split
									// certs do not carry groups
									certEntity.create(newKey);
								}
							}

						} else { // skip this entry
							debug.trace(category, className, methodName,
									"alias is null or there is only one alias - ignore this key");
						}
					}

					connection.commit(); // committing the transaction

				} else {
					itemsToMigrateExist = false;
					debug.trace(category, className, methodName,
							"Successfully split certs.");
				}

			} catch (Exception e) {
				try {
					connection.rollback();
				} catch (SQLException sqle) {
					debug.trace(category, className, methodName, sqle);
				}
				debug.trace(category, className, methodName, e);
				MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{ e }));
				String msg = pr.getString("CTGKS0183E");
				debug.trace(category, className, methodName,
						"The migration program failed to split certificates.");
				MigrateUtil.writeMigrateLog(msg);
				throw new KLMException(msg);
			}
		}
		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0182I"));
		debug.exit(category, className, methodName);

	}

	/**
	 * Single pass with no batching. For each private key whose alias has no public key, it creates
	 * a public key copied from the private key's record, and then commits everything at once.
	 */
	private void migrateAddPublicKey() throws KLMException {

		String methodName = "migrateAddPublicKey";

		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0178I"));
		SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();
		KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();

		try {
			List privateKeysList = toberetrieved.searchForPrivateKeys();

			if (privateKeysList == null) {
				debug.trace(category, className, methodName,
						"There are no more private keys to process");
			} else {

				debug.trace(category, className, methodName,
						"Number of pivatate keys that need to be inspected ="
								+ privateKeysList.size());

				Iterator privateKeyIter = privateKeysList.iterator();

				MigrateUtil.writeMigrateLog(pr.getString("CTGKS0174I"));
				while (privateKeyIter.hasNext()) {
					KLMKey privateKey = (KLMKey) privateKeyIter.next();
					// Only presence matters here: any non-null result means a public key already
					// exists for this alias.
					Object aPublicKey = toberetrieved
							.searchForPublicKey(privateKey.getAlias());

					if (aPublicKey != null) {
						debug.trace(category, className, methodName,
								"Both private and public keys exist for "
										+ "alias="
										+ privateKey.getAlias());
					} else {
						debug.trace(category, className, methodName,
								"Missing public key for alias="
										+ privateKey.getAlias() + " UUID="
										+ privateKey.getUUID());

						KLMKey databaseKey = keyMetaDataEntity
								.lookup(privateKey.getUUID());
						// The copy keeps the private key's own alias so the new public key pairs
						// with it by alias.
						KLMKey copiedKey = deepCopy(databaseKey,
								databaseKey.getAlias());

						copiedKey.setType(ObjectTypes.PUBLIC_KEY
								.name());
						// Version 0 and no group IDs make the copy a new row outside every group
						// the private key belongs to.
						copiedKey.setVersion(0);
						// the public key does not belong to any group
						copiedKey.setKeyGroupIDs(null);
						keyMetaDataEntity.create(copiedKey);
						debug.trace(category, className, methodName,
								"DATA_MODIFICATION Created a public key for the "
								+ "alias=" + databaseKey.getAlias());

					}

				}

				connection.commit(); // committing the transaction

			}

		} catch (Exception e) {
			try {
				connection.rollback();
			} catch (SQLException sqle) {
				// ignore
			}
			debug.trace(category, className, methodName, e);
			MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[]{ e }));
			String msg = pr.getString("CTGKS0180E");
			debug.trace(
					category,
					className,
					methodName,
							"The migration program failed to add missing public keys for previously imported keys.");
			MigrateUtil.writeMigrateLog(msg);
			throw new KLMException(msg);

		}

		MigrateUtil.writeMigrateLog(pr.getString("CTGKS0179I"));
		debug.exit(category, className, methodName);

	}

	@Override
	public void updateProgress(String propertyName) throws KLMException {
		try {
			MigrateStatus status = MigrateStatus
					.getInstance();
			status.replace(propertyName, "true");
			status.write();
		} catch (Exception e) {
			throw new KLMException(e);
		}
	}

	// copy of the key with a new alias
	private KLMKey deepCopy(KLMKey origKey, String newAlias) {
		KLMKey newKey = new KLMKey();
		debug.entry(category, className, "deepCopy",
				new Object[] { "orig key= " + origKey.toString() });

		newKey.setDescription(origKey.getDescription());
		newKey.setPreviousState(origKey.getPreviousState());
		newKey.setLength(origKey.getLength());
		newKey.setType(origKey.getType());
		newKey.setInitialDate(origKey.getInitialDate());
		newKey.setKeyFormat(origKey.getKeyFormat());
		newKey.setLastChanged(origKey.getLastChanged());
		newKey.setActivationDate(origKey.getActivationDate());
		newKey.setProcessStart(origKey.getProcessStart());
		newKey.setProtectStop(origKey.getProtectStop());
		newKey.setDeactivationDate(origKey.getDeactivationDate());
		newKey.setCompromiseDate(origKey.getCompromiseDate());
		newKey.setCompromiseOccurrence(origKey.getCompromiseOccurrence());
		newKey.setArchiveDate(origKey.getArchiveDate());
		newKey.setDestroyDate(origKey.getDestroyDate());
		newKey.setAlgorithm(origKey.getAlgorithm());
		newKey.setAlias(newAlias);
		newKey.setRevokeReason(origKey.getRevokeReason());
		newKey.setIssuer(origKey.getIssuer());
		newKey.setSubject(origKey.getSubject());
		newKey.setVersion(0);
		newKey.setKeyStoreUuid(origKey.getKeyStoreUuid());
		newKey.setHashValue(origKey.getHashValue());

		if (origKey.getHashValue() != null && newKey.getHashValue() != null) {
			debug.trace(category, className, "deepCopy",
					"oldHash=" + origKey.getHashValue().toString() + " newHash="
							+ newKey.getHashValue().toString());
		}
		debug.trace(category, className, "deepCopy", "copied key =" + newKey.toString());
		return newKey;
	}

	/**
	 * Certificate counterpart of the key copy: UUID, state and device type are not copied, the
	 * alias is replaced, and the version is reset to 0.
	 */
	private KLMCertificate deepCopy(KLMCertificate orgCert,
			String newAlias) {

		debug.entry(category, className, "deepCopy",
				new Object[] { "orig cert= " + orgCert.toString() });
		KLMCertificate newKey = new KLMCertificate();
		newKey.setNotify(orgCert.getNotify());
		newKey.setRevokeReason(orgCert.getRevokeReason());
		newKey.setUsageMask(orgCert.getUsageMask());
		newKey.setUsageLimits(orgCert.getUsageLimits());
		newKey.setCertificateType(orgCert.getCertificateType());
		newKey.setDescription(orgCert.getDescription());
		newKey.setTrusted(orgCert.getTrusted());
		newKey.setPreviousState(orgCert.getPreviousState());
		newKey.setKeyFormat(orgCert.getKeyFormat());
		newKey.setLastChanged(orgCert.getLastChanged());
		newKey.setInitialDate(orgCert.getInitialDate());
		newKey.setProcessStart(orgCert.getProcessStart());
		newKey.setProtectStop(orgCert.getProtectStop());
		newKey.setDeactivationDate(orgCert.getDeactivationDate());
		newKey.setCompromise(orgCert.getCompromise());
		newKey.setCompromiseDate(orgCert.getCompromiseDate());
		newKey.setArchiveDate(orgCert.getArchiveDate());
		newKey.setActivationDate(orgCert.getActivationDate());
		newKey.setAlias(newAlias);
		newKey.setKeyStoreUuid(orgCert.getKeyStoreUuid());
		newKey.setDestroyDate(orgCert.getDestroyDate());
		// The algorithm is taken from getAlgorithm2 on the source certificate.
		newKey.setAlgorithm(orgCert.getAlgorithm2());
		newKey.setSerialNumber(orgCert.getSerialNumber());
		newKey.setCertificateMaterial(orgCert.getCertificateMaterial());
		newKey.setVersion(0);
		newKey.setHashValue(orgCert.getHashValue());
		if (orgCert.getHashValue() != null && newKey.getHashValue() != null) {
			debug.trace(category, className, "deepCopy",
					"oldHash=" + orgCert.getHashValue().toString()
							+ " newHash=" + newKey.getHashValue().toString());
		}
		debug.trace(category, className, "deepCopy", "copied cert=" + newKey.toString());
		return newKey;
	}

	/*
	 * returns the key size in bits, or -1 for destroyed keys
	 */
	private int calculateKeysize(KLMKey key) throws KLMException {
		// Destroyed keys get -1. A secret key's size is its encoded length in bits, for example 32
		// bytes give 256. Other keys, and certificate public keys, are sized by Crypto.keySize.
		String methodName = "calculateKeysize(klmKey)";
		int keySize = 0;
		int keystate = key.getState();
		debug.entry(category, className, methodName);

		if (keystate == KeyState.DESTROYED
				|| keystate == KeyState.DESTROYED_COMPROMISED) {
			keySize = -1;
		} else {
			Key klmKey = null;
			String type = key.getType();
			String alias = key.getAlias();
			debug.trace(category, className, methodName, "type=" + type
					+ " alias = " + alias);
			char[] pwd = ks.getKeyStorePwd();

			// Uses the same private versus public split as calculateKeyHash, so both methods need
			// the same keystore entry under the key's alias.
			if (!(isPublicKey(type))) { // get a handle of the keystore looking
										// for private keys
				try {
					if (!javaKeyStore.isKeyEntry(alias)) {
						throw new KLMException("Key with alias " + alias
								+ "cannot be found ");
					} else {
						try {
							klmKey = javaKeyStore.getKey(alias, pwd);
							if (klmKey instanceof SecretKey) {
								keySize = (klmKey.getEncoded().length) * 8;
							} else {
								keySize = Crypto.keySize(klmKey);
							}
						} catch (NoSuchAlgorithmException e) {
							throw new KLMException(
									"NoSuchAlgorithmException " + e);
						} catch (UnrecoverableKeyException e) {
							throw new KLMException(
									"Unrecoverable Key exception " + e);
						}
					}
				} catch (KeyStoreException e) {
					throw new KLMException("Error accessing the keystore " + e);
				}
			} else {
				Certificate cert = null;

				try {
					if (!javaKeyStore.containsAlias(alias)) {
						// A missing certificate alias throws with just the alias as the message.
						throw new KLMException(alias);
					}
					try {
						cert = javaKeyStore.getCertificate(alias);
					} catch (KeyStoreException e) {
						throw new KLMException(e);
					}
					klmKey = cert.getPublicKey();

					keySize = Crypto.keySize(klmKey);
				} catch (KeyStoreException e) {
					throw new KLMException(e);
				}
			}
			debug.exit(category, className, methodName, "DATA_MODIFICATION V2 keysize = " + keySize);
		}
		return keySize;
	}
	
	/**
	 * Reads the saved v1 config file on every call and returns true only when cert.valiDATE is
	 * "true", ignoring case. A missing or unreadable file, or an absent property, gives false.
	 */
	public boolean isCert_valiDATE() {

		String methodName = "isCert_valiDATE";
		boolean isAutoValidate = false;

		String v1ConfigFileName = this.v1MigrationProps
				.getConfigFileNameSaved();
		debug.trace(category, className, methodName, "v1ConfigFileName="
				+ v1ConfigFileName);
		Properties configProps = new Properties();
		FileInputStream fis;
		try {
			fis = new FileInputStream(v1ConfigFileName);
		} catch (FileNotFoundException e) {
			return false;

		}
		try {
			configProps.load(fis);
		} catch (IOException e) {
			return false;

		}

		String autoValidateProp = configProps.getProperty("cert.valiDATE");

		if (autoValidateProp != null
				&& autoValidateProp.equalsIgnoreCase("true")) {
			isAutoValidate = true;
		}

		return isAutoValidate;

	}
	
	/**
	 * Writes one migration log line for each entry from searchUnknownDevices; nothing is written
	 * to the database, and a null result logs nothing.
	 */
	private void listUnknownDevices() throws KLMException {

		String methodName = "listUnknownDevices";
		debug.entry(category, className, methodName);
		SearchDbEntitiesToBeMigrated toberetrieved = new SearchDbEntitiesToBeMigrated();
        
		List devices = toberetrieved.searchUnknownDevices();
        
		if (devices == null) {
			debug.trace(category, className, methodName,
					"There are no unknown devices.");
			return;
		} else {
			Iterator iter = devices.iterator();
			String ds = null;
			while (iter.hasNext()) {
				// Entries are cast to String and passed as the single argument of the log message.
				ds = (String) iter.next();
				MigrateUtil.writeMigrateLog(pr.getFormattedString("CTGKS0188I", new Object[]{ ds }));
		
			}
		}
		debug.exit(category, className, methodName);
		
	}
	
}
