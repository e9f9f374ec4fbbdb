/*
 * Runs one export at a time and reports its stage through getProgress while it runs. export checks
 * the password and target folder and looks up the group. It then writes the keystore, the database
 * archive and the summary into a temporary directory under the export folder, adding each as an
 * item of the Export descriptor, and finally packs them into the jar with JarFileUtils. The
 * running check is shared with ImportHandler, so an export and an import never overlap. Whatever
 * the outcome, the temporary directory is deleted, a failed run's file is removed, and the run is
 * recorded in the export history.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.export.v2v.common.ExportContentInfo;
import com.ibm.sklm.server.migrate.backup.JarFileUtils;
import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.sklm.server.migrate.manifest.schema.InfoType;
import com.ibm.sklm.server.migrate.manifest.schema.KLMType;
import com.ibm.sklm.server.migrate.manifest.schema.SourceOSType;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.util.Utils;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;
import com.ibm.tklm.mbeanclient.KLMConstants;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.backup.BackupRestoreUtils;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.crypto.KeyGenerator;
import javax.xml.datatype.DatatypeFactory;

/**
 * Exports one device group (key group) into an export file. The file is a jar, written like a
 * backup jar by JarFileUtils, holding:
 * <ul>
 * <li>the database archive of the group's tables (KEYGROUP item), whose key material
 * DBExportImport has already wrapped with the export key;</li>
 * <li>the JCEKS keystore holding that export key, protected by the export password (KEYSTORE
 * item);</li>
 * <li>the summary manifest JSON built by ExportContentInfo, encrypted with the export key (SUMMARY
 * item).</li>
 * </ul>
 * The jar manifest carries the summary's plain attributes, so the descriptor can be read without the
 * password.
 */
public class ExportHandler implements ExportType {

	private static final String CLASS_NAME = ExportHandler.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	private static PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

	/**
	 * Parts of the file name built by createExportFileName: prefix, product version, "_", start
	 * time, "_", suffix, then the extension.
	 */
	public static final String EXPORT_FILENAME_PREFFIX = "sklm_v";
	public static final String EXPORT_FILENAME_SUFFIX = "export";
	public static final String EXPORT_FILENAME_EXTENSION = ".exp";
	/**
	 * The export keystore has a single entry under this alias; loadExportKey looks it up under the
	 * same alias, so writer and reader must agree.
	 */
	public static final String EXPORT_KEY_ALIAS = "export-key-alias";
	public static final String EXPORT_KEY_STORE_FILE_NAME = "exportKeyStore.jceks";
	public static final String SUMMARY_FILE_NAME = "summary.json";
	static final String JCEKS = "JCEKS";
	static final String EXPORT_KEY_ALGORITHM = "AES";
	private static final int AES_ALGORITHM_KEY_SIZE = 256;

	private static final String CTGKM0901E = "CTGKM0901E";
	static final String CTGKM2902W = "CTGKM2902W";

	/**
	 * Created when the class loads, so getInstance returns this object.
	 */
	private static ExportHandler theInstance = new ExportHandler();

	/**
	 * Read and set under this object's lock; ImportHandler also reads it through isRunning before
	 * starting an import.
	 */
	private boolean isRunning;
	/**
	 * Holds an EXPORT_PROGRESS ordinal, moving through INITIALIZE, EXPORT_KEYSTORES,
	 * EXPORT_DATABASE, CREATE_EXPORT_JAR and CLEANUP to COMPLETED during a run.
	 */
	private int progress = KLMConstants.EXPORT_PROGRESS.IDLE.ordinal();
	/**
	 * The IMPORT_EXPORT_RESULT ordinal of the current or last run, or -1 until a run sets one.
	 */
	private int result = -1;
	/**
	 * Set only after a successful run, so it keeps the previous file's path when a later export
	 * fails.
	 */
	private String exportFilePath;

	private ExportHandler() {
		// The shared message resource is set to US English; here it formats the texts written to
		// the debug trace.
		resource.setLocale(Locale.US);
	}

	public static ExportHandler getInstance() {
		if (theInstance == null) {
			theInstance = new ExportHandler();
		}
		return theInstance;
	}

	public synchronized boolean isRunning() {
		return isRunning;
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * The path of the file written by the last export, or null before the first one.
	 */
	public String getExportFilePath() {
		return exportFilePath;
	}

	/**
	 * Exports the named device group into a new file in exportDir. Returns the
	 * IMPORT_EXPORT_RESULT ordinal; failures are thrown as KLMException.
	 */
	public int export(String keyGroupName, String exportDir, String password, String description) throws KLMException {
		final String METHOD_NAME = "export";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME, new Object[] { keyGroupName, exportDir, description });

		// A null password is rejected before the running flag is set, so no cleanup or history
		// entry follows.
		if (password == null) {
			String messageId = "CTGKM0944E";
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, null));
			throw new KLMException(messageId, (Object[]) null);
		}
		// The trimmed text is checked here, but the untrimmed password is what protects the
		// keystore and the jar below.
		Utils.checkBlankInput(password.trim(), "password");

		// The check and the set happen under one lock, so two exports cannot both start;
		// ImportHandler's flag is read as well, so export and import exclude each other.
		synchronized (this) {
			if (isRunning || ImportHandler.getInstance().isRunning()) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(CTGKM2902W, null));
				throw new KLMException(CTGKM2902W, (Object[]) null);
			}
			isRunning = true;
			// Reset so that, until SUCCESS is set below, the finally block treats this run as not
			// successful and deletes its file.
			result = -1;
		}

		File tempDirFile = null;
		KMTExportKeyGroup operation = null;
		try {
			progress = KLMConstants.EXPORT_PROGRESS.INITIALIZE.ordinal();
			boolean isPathInDataFolder = false;
			// A null exportDir leaves isPathInDataFolder false, so the short-circuit skips the
			// isDirectory call; a null dir, a failing check, a path outside the data folder and a
			// non-directory all end in the same CTGKM0901E error.
			if (exportDir != null) {
				try {
					isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(new File(exportDir));
				} catch (Exception e) {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e.getMessage(), e);
				}
			}
			if (!isPathInDataFolder || !new File(exportDir).isDirectory()) {
				Object[] args = { exportDir };
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(CTGKM0901E, args));
				throw new KLMException(CTGKM0901E, args);
			}

			DataStoreLocal dataStore = APIUtil.getDataStore();
			// An unknown group name ends the run before any file is written; operation is still
			// null, so finally records nothing.
			KMTKeyGroup keyGroup = dataStore.searchKeyGroupByName(keyGroupName);
			if (keyGroup == null) {
				throw new KLMException("CTGKM3020E", new Object[] { keyGroupName });
			}
			// The base family goes into the summary, so that an import under a new name can create
			// the device group again.
			KLMDeviceType deviceType = dataStore.lookupDeviceType(Integer.parseInt(keyGroup.getReferenceIdentifier()));
			if (deviceType != null) {
				keyGroup.setBaseFamilyId(deviceType.getBaseDeviceFamily());
			}

			Date startTimestamp = new Date();
			// One start time names the file and the temp directory and becomes the descriptor
			// time, so all three match.
			String exportFileName = createExportFileName(startTimestamp);
			String filePath = new File(exportDir, exportFileName + EXPORT_FILENAME_EXTENSION).getAbsolutePath();
			// The temp directory lives inside exportDir; finally deletes it on every outcome.
			tempDirFile = BackupRestoreUtils.createTempDirectory(exportDir, exportFileName);

			Export export = createExport(filePath, startTimestamp, description, keyGroup);
			// The history entry is filled before the risky steps, so finally can record it even
			// when a later step fails; the group name goes into its device type field.
			operation = new KMTExportKeyGroup();
			operation.setExportUUID(export.getUuid());
			operation.setStartTime(new Timestamp(startTimestamp.getTime()));
			operation.setOperation(KLMConstants.OPEARTION.EXPORT.ordinal());
			operation.setFileName(filePath);
			operation.setDeviceType(keyGroup.getName());
			operation.setDescription(description);

			// One char array serves both the keystore and JarFileUtils, so both are protected by
			// the same password.
			char[] passwordChars = password.toCharArray();

			progress = KLMConstants.EXPORT_PROGRESS.EXPORT_KEYSTORES.ordinal();
			File keyStoreFile = new File(tempDirFile, EXPORT_KEY_STORE_FILE_NAME);
			// The key must exist before the database step, because the archive's key material is
			// wrapped with it.
			Key exportKey = createExportKey(keyStoreFile, passwordChars);
			export.getFiles().add(createFileItem(keyStoreFile, ITEM_TYPE.KEYSTORE, EXPORT_TYPE.FILE));

			progress = KLMConstants.EXPORT_PROGRESS.EXPORT_DATABASE.ordinal();
			// The data store names the archive file it wrote; the KEYGROUP item records that path.
			KeyGroupDBManifestInfo dbManifestInfo = dataStore.exportDeviceBasedKeyGroup(tempDirFile.getAbsolutePath(), exportFileName,
					keyGroup.getReferenceIdentifier(), exportKey);
			export.getFiles().add(createFileItem(new File(dbManifestInfo.getFileName()), ITEM_TYPE.KEYGROUP, EXPORT_TYPE.DATABASE));

			progress = KLMConstants.EXPORT_PROGRESS.CREATE_EXPORT_JAR.ordinal();
			ExportContentInfo contentInfo = new ExportContentInfo();
			contentInfo.setKeyGroup(keyGroup);
			contentInfo.setDescription(description);
			contentInfo.setKeyGroupDBManifestInfo(dbManifestInfo);
			contentInfo.setExport(export);
			JSONObject summary = contentInfo.getJSON();
			// The descriptor takes its description back from the summary, so the descriptor
			// carries the summary's text.
			export.getInfo().setDescription((String) summary.get(MANIFEST_ATTRIBUTE_EXPORT_DESCRIPTION));

			// The summary lies in its own folder: JarFileUtils writes the encrypted copy into the
			// temp directory under the same file name.
			File summaryDir = new File(tempDirFile, ITEM_TYPE.SUMMARY.name());
			// If the folder cannot be made, opening the stream below throws and the run fails.
			summaryDir.mkdir();
			File summaryFile = new File(summaryDir, SUMMARY_FILE_NAME);
			// This plain copy exists only inside the temp directory, which finally deletes.
			FileOutputStream fos = new FileOutputStream(summaryFile);
			try {
				summary.serialize(fos);
			} finally {
				fos.close();
			}
			// the history's summary view reads the object counts from the stored summary
			operation.setSummary(summary.serialize());
			export.getFiles().add(createFileItem(summaryFile, ITEM_TYPE.SUMMARY, EXPORT_TYPE.FILE));

			// Backup is the descriptor type the jar writer takes; it gets the same info objects
			// and the three items in the order keystore, database, summary.
			Backup jarInfo = new Backup();
			jarInfo.setInfo(export.getInfo());
			jarInfo.setKLMInfo(export.getKLMInfo());
			jarInfo.setSourceOS(export.getSourceOS());
			jarInfo.getFiles().addAll(export.getFiles());
			// The jar is written last; if this fails, finally deletes the file named in the
			// history entry, because operation is set and result is not SUCCESS.
			JarFileUtils.write(jarInfo, createManifest(summary, export), passwordChars, exportKey, tempDirFile);

			exportFilePath = filePath;
			result = KLMConstants.IMPORT_EXPORT_RESULT.SUCCESS.ordinal();
		} catch (KLMException e) {
			// KLMExceptions pass through unchanged; any other Exception is wrapped below, so
			// callers only see KLMException.
			result = KLMConstants.IMPORT_EXPORT_RESULT.FAILURE.ordinal();
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
			throw e;
		} catch (Exception e) {
			result = KLMConstants.IMPORT_EXPORT_RESULT.FAILURE.ordinal();
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
			throw new KLMException(e);
		} finally {
			// Cleanup holds the lock, so a new export or import waits at its own check until
			// isRunning is cleared, and pollers see CLEANUP, then COMPLETED.
			synchronized (this) {
				try {
					progress = KLMConstants.EXPORT_PROGRESS.CLEANUP.ordinal();
					if (tempDirFile != null && tempDirFile.exists()) {
						FileUtil.deleteDirectory(tempDirFile);
					}
					if (operation != null) {
						if (result != KLMConstants.IMPORT_EXPORT_RESULT.SUCCESS.ordinal()) {
							// A run that did not succeed leaves no export file behind, whether or
							// not the jar was written.
							new File(operation.getFileName()).delete();
						}
						// Recorded with FAILURE, or -1 if something other than an Exception
						// escaped.
						recordOperation(operation, result);
					}
				} finally {
					// The inner finally clears the flag even when deleting or recording throws, so
					// later runs are not locked out.
					isRunning = false;
					progress = KLMConstants.EXPORT_PROGRESS.COMPLETED.ordinal();
				}
			}
			debug.exit("klmapi", CLASS_NAME, METHOD_NAME, result);
		}
		// Reached only on success; every failure leaves by an exception.
		return result;
	}

	/**
	 * Stores the finished export run; a failure to store it is only logged.
	 */
	private void recordOperation(KMTExportKeyGroup operation, int status) {
		try {
			operation.setEndTime(new Timestamp(System.currentTimeMillis()));
			operation.setStatus(status);
			APIUtil.getDataStore().createExportKeyGroupOperationEntry(operation);
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, "recordOperation", e);
		}
	}

	private Export createExport(String filePath, Date startTimestamp, String description, KMTKeyGroup keyGroup) throws KLMException {
		Export export = new Export();
		// A fresh random UUID per run; it is the export id in the descriptor and in the history
		// entry.
		export.setUuid(UUID.randomUUID().toString());
		export.setInfo(new InfoType());
		export.setKLMInfo(new KLMType());
		export.setSourceOS(new SourceOSType());
		export.setKeyGroupInfo(keyGroup);

		export.getInfo().setPath(filePath);
		export.getInfo().setVersion(EXPORT_VERSION);
		export.getInfo().setDescription(description);
		export.getInfo().setAlgorithm(EXPORT_KEY_ALGORITHM);
		GregorianCalendar cal = new GregorianCalendar();
		// The calendar is built from TKLMUtil.formatDateToUTC of the start time, not from the raw
		// Date.
		cal.setTime(TKLMUtil.formatDateToUTC(startTimestamp));
		try {
			export.getInfo().setTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(cal));
		} catch (Exception e) {
			throw new KLMException(e);
		}
		String createdBy = TKLMUtil.getCallerId();
		// Both a null caller id and the text "null" are stored as Unknown.
		if (createdBy == null || createdBy.equals("null")) {
			createdBy = "Unknown";
		}
		export.getInfo().setCreatedBy(createdBy);

		export.getKLMInfo().setProductVersion(Config.getProductVersion());
		export.getKLMInfo().setProductHome(BackupRestoreUtils.getConfigLocation());
		export.getSourceOS().setType(BackupRestoreUtils.getOS());
		export.getSourceOS().setDescription(BackupRestoreUtils.getOSDetails());
		return export;
	}

	private static FileType createFileItem(File file, ITEM_TYPE itemType, EXPORT_TYPE exportType) {
		FileType item = new FileType();
		// The type and file name are joined; for example, the keystore item is named
		// KEYSTORE_exportKeyStore.jceks. These names become the jar manifest section names, which
		// ImportHandler reads back as item names.
		item.setName(itemType.name() + "_" + file.getName());
		item.setPath(file.getAbsolutePath());
		item.setType(itemType.name());
		// The EXPORT_TYPE goes into the FileType's backupType field, and readers take it from
		// there.
		item.setBackupType(exportType.name());
		return item;
	}

	/**
	 * Generates the AES export key and stores it in a JCEKS keystore protected by the export
	 * password, as a backup stores its backup key.
	 */
	private Key createExportKey(File keyStoreFile, char[] passwordChars) throws KLMException {
		try {
			// A 256-bit AES key from the default encryption provider, seeded with TKLMUtil's
			// SecureRandom.
			KeyGenerator keygen = KeyGenerator.getInstance(EXPORT_KEY_ALGORITHM, EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER);
			keygen.init(AES_ALGORITHM_KEY_SIZE, TKLMUtil.getSecureRandom());
			Key exportKey = keygen.generateKey();

			KeyStore keyStore = KeyStore.getInstance(JCEKS);
			// load with a null stream creates an empty keystore rather than reading one.
			keyStore.load(null, passwordChars);
			// The entry and the keystore file share the export password, so loadExportKey needs
			// only that one password.
			keyStore.setKeyEntry(EXPORT_KEY_ALIAS, exportKey, passwordChars, null);
			FileOutputStream fos = new FileOutputStream(keyStoreFile);
			try {
				keyStore.store(fos, passwordChars);
			} finally {
				fos.close();
			}
			return exportKey;
		} catch (Exception e) {
			// Any failure, such as a missing provider or a write error, is traced and becomes a
			// KLMException.
			debug.trace("klmapi", CLASS_NAME, "createExportKey", e);
			throw new KLMException(e);
		}
	}

	/**
	 * Reads the export key from the keystore file with the export password.
	 */
	static Key loadExportKey(File keyStoreFile, char[] passwordChars) throws KLMException {
		try {
			KeyStore keyStore = KeyStore.getInstance(JCEKS);
			FileInputStream fis = new FileInputStream(keyStoreFile);
			try {
				keyStore.load(fis, passwordChars);
			} finally {
				fis.close();
			}
			// A wrong password makes load or getKey throw; getKey returns null when the alias is
			// absent.
			return keyStore.getKey(EXPORT_KEY_ALIAS, passwordChars);
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, "loadExportKey", e);
			// The cause is only traced, and callers get just the message id, so a wrong password
			// and a damaged keystore look the same to them.
			throw new KLMException("CTGKM0913E");
		}
	}

	/**
	 * The jar manifest holds every text attribute of the summary except the object lists, which
	 * stay in the encrypted summary, and one section per item.
	 */
	private Manifest createManifest(JSONObject summary, Export export) {
		Manifest man = new Manifest();
		Attributes global = man.getMainAttributes();
		global.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		for (Iterator<?> it = summary.entrySet().iterator(); it.hasNext();) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			String name = entry.getKey().toString();
			// A value that is not a String, such as a number or a nested object, is skipped even
			// if its key does not end in _LIST.
			if (entry.getValue() instanceof String && !name.endsWith("_LIST")) {
				// Keys must be valid manifest attribute names, or Attributes.Name throws
				// IllegalArgumentException and the export fails.
				global.put(new Attributes.Name(name), checkManifestAttribute((String) entry.getValue()));
			}
		}
		// There is one section per item, keyed by the item name, giving its type, its export type
		// and the path it had in the temp directory; readExportDescriptor turns each section back
		// into an item.
		for (FileType fileItem : export.getFiles()) {
			Attributes attr = new Attributes();
			attr.put(new Attributes.Name(MANIFEST_ATTRIBUTE_ITEM_TYPE), fileItem.getType());
			attr.put(new Attributes.Name(MANIFEST_ATTRIBUTE_EXPORT_TYPE), fileItem.getBackupType());
			attr.put(new Attributes.Name(MANIFEST_ATTRIBUTE_EXPORT_ITEM_ORIGINAL_FILE_PATH), fileItem.getPath());
			man.getEntries().put(fileItem.getName(), attr);
		}
		return man;
	}

	private String createExportFileName(Date startTimestamp) {
		// Uses the JVM default time zone; the Z pattern appends its offset, such as +0000, after
		// the seconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZ");
		return EXPORT_FILENAME_PREFFIX + Config.getProductVersion() + "_" + formatter.format(startTimestamp) + "_"
				+ EXPORT_FILENAME_SUFFIX;
	}

	/**
	 * Formats date with the given pattern; a null zone leaves the formatter on the JVM default
	 * zone.
	 */
	public static String getTimestampString(String format, Date date, TimeZone zone) throws KLMException {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		if (null != zone) {
			formatter.setTimeZone(zone);
		}
		return formatter.format(date);
	}

	/**
	 * Replaces line feeds by spaces so the value fits one manifest line, and trims it; null passes
	 * through.
	 */
	public static String checkManifestAttribute(String attributeValue) {
		if (attributeValue == null) {
			return attributeValue;
		}
		// For example, "  a\nb " becomes "a b"; carriage returns are not replaced.
		return attributeValue.replace('\n', ' ').trim();
	}
}
