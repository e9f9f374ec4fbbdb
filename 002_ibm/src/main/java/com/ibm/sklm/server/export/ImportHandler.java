/*
 * Handles the import side of export files, one run at a time and never beside an export. Every
 * public path opens the file through ExportFile, which reads the manifest descriptor, creates a
 * temporary directory and loads the export key; items are extracted on demand, and close deletes
 * the directory. The decrypted summary becomes a SummaryManifest that the data store checks for
 * conflicts. importKeyGroup stops on conflicts; otherwise it picks or creates the target device
 * group and hands the archive and key to the data store. Each import run is recorded in the same
 * history as exports.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.migrate.backup.JarFileUtils;
import com.ibm.sklm.server.migrate.backup.RestoreHandler;
import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.sklm.server.migrate.manifest.schema.InfoType;
import com.ibm.sklm.server.migrate.manifest.schema.KLMType;
import com.ibm.sklm.server.migrate.manifest.schema.SourceOSType;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;
import com.ibm.tklm.mbeanclient.KLMConstants;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.DeviceServiceImpl;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.Key;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeFactory;

/**
 * Reads the export files written by ExportHandler and imports the device group they hold. The
 * export key is read from the keystore item with the export password; it decrypts the summary and
 * unwraps the key material of the database archive, which DBExportImport imports.
 */
public class ImportHandler implements ExportType {

	private static final String CLASS_NAME = ImportHandler.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	private static PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

	/**
	 * Added after the path with .exp removed, so x.exp gives x_conflict_report.csv.
	 */
	public static final String CONFLICT_REPORT_SUFFIX = "_conflict_report.csv";

	private static ImportHandler theInstance = new ImportHandler();

	/**
	 * Read and set under this object's lock; ExportHandler reads it through isRunning before
	 * starting an export.
	 */
	private boolean isRunning;
	private int progress = KLMConstants.IMPORT_PROGRESS.IDLE.ordinal();

	private ImportHandler() {
		resource.setLocale(Locale.US);
	}

	public static ImportHandler getInstance() {
		if (theInstance == null) {
			theInstance = new ImportHandler();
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
	 * Reads the descriptor of an export file from its jar manifest; no password is needed.
	 */
	public static Export readExportDescriptor(File exportFile) throws KLMException {
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(exportFile);
			Manifest manifest = jarFile.getManifest();
			Attributes attrs = manifest == null ? null : manifest.getMainAttributes();
			// A missing manifest, or one whose Content-Type main attribute is not CONTENT, marks
			// the file as not an export file; throwInvalidFileException always throws, so attrs is
			// non-null below.
			if (attrs == null || !CONTENT.equals(attrs.getValue(Attributes.Name.CONTENT_TYPE))) {
				throwInvalidFileException(exportFile.getAbsolutePath(), JarFile.MANIFEST_NAME);
			}
			Export export = new Export();
			export.setInfo(new InfoType());
			export.setKLMInfo(new KLMType());
			export.setSourceOS(new SourceOSType());
			// Only main attributes are read, which ExportHandler copied from the summary's string
			// fields; a missing attribute leaves its field null.
			export.setUuid(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_UUID));
			export.getInfo().setDescription(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_DESCRIPTION));
			export.getInfo().setPath(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_FILE_PATH));
			export.getInfo().setVersion(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_VERSION));
			export.getInfo().setCreatedBy(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_CREATED_BY));
			export.getInfo().setAlgorithm(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_ALGORITHM));
			String timestamp = attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_TIMESTAMP);
			if (timestamp != null) {
				// The text must be an XML date-time, or newXMLGregorianCalendar throws
				// IllegalArgumentException, which is wrapped as a KLMException below.
				export.getInfo().setTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(timestamp));
			}
			export.getKLMInfo().setProductVersion(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_PRODUCT_VERSION));
			export.getKLMInfo().setProductHome(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_PRODUCT_HOME));
			export.getSourceOS().setType(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_SOURCE_OSTYPE));
			export.getSourceOS().setDescription(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_SOURCE_OS_DESCRIPTION));

			KMTKeyGroup keyGroup = new KMTKeyGroup();
			keyGroup.setName(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_KG_NAME));
			keyGroup.setDescription(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_KG_DESCRIPTION));
			keyGroup.setReferenceIdentifier(attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_KG_REF_ID));
			// In the rebuilt key group, the reference identifier also serves as the uuid.
			keyGroup.setUuid(keyGroup.getReferenceIdentifier());
			String keyGroupType = attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_KG_TYPE);
			if (keyGroupType != null) {
				// A non-numeric type or base family id throws NumberFormatException, which ends up
				// as a KLMException.
				keyGroup.setKeyGroupType(Integer.parseInt(keyGroupType));
			}
			String baseFamilyId = attrs.getValue(MANIFEST_ATTRIBUTE_EXPORT_KG_BASEFAMILY_ID);
			if (baseFamilyId != null) {
				keyGroup.setBaseFamilyId(Integer.parseInt(baseFamilyId));
			}
			export.setKeyGroupInfo(keyGroup);

			// Each manifest section becomes an item again: the section name is the item name
			// ExportHandler wrote, such as KEYSTORE_exportKeyStore.jceks, and the path is where
			// that item lay in the exporter's temp directory.
			for (Map.Entry<String, Attributes> entry : manifest.getEntries().entrySet()) {
				FileType item = new FileType();
				item.setName(entry.getKey());
				item.setType(entry.getValue().getValue(MANIFEST_ATTRIBUTE_ITEM_TYPE));
				item.setBackupType(entry.getValue().getValue(MANIFEST_ATTRIBUTE_EXPORT_TYPE));
				item.setPath(entry.getValue().getValue(MANIFEST_ATTRIBUTE_EXPORT_ITEM_ORIGINAL_FILE_PATH));
				export.getFiles().add(item);
			}
			return export;
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, "readExportDescriptor", e);
			throw new KLMException(e);
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
					debug.trace("klmapi", CLASS_NAME, "readExportDescriptor", e);
				}
			}
		}
	}

	private static void throwInvalidFileException(String fileName, String entryName) throws KLMException {
		// The message gets three arguments: the file name, then the entry name twice.
		Object[] args = { fileName, entryName, entryName };
		debug.trace("klmapi", CLASS_NAME, "readExportDescriptor", resource.getFormattedString("CTGKM0912E", args));
		throw new KLMException("CTGKM0912E", args);
	}

	/**
	 * The summary manifest JSON of an export file, decrypted with the export password.
	 */
	public JSONObject getSummaryOfAnExportFile(String exportFilePath, String password) throws KLMException, IOException {
		// Opening the file already checks the password by loading the export key; the temp
		// directory is removed even if reading the summary fails.
		ExportFile exportFile = new ExportFile(exportFilePath, password);
		try {
			return exportFile.getSummary();
		} finally {
			exportFile.close();
		}
	}

	/**
	 * Only reports the data store's conflicts for the file's summary; nothing is imported, and the
	 * temp directory is always removed.
	 */
	public ImportConflicts getImportKeyGroupConflicts(String importFilePath, String password) throws KLMException {
		ExportFile exportFile = new ExportFile(importFilePath, password);
		try {
			return APIUtil.getDataStore().getImportConflicts(exportFile.getSummaryManifest());
		} finally {
			exportFile.close();
		}
	}

	/**
	 * Writes the conflicts of an export file with this server into a CSV file next to it, named
	 * after it with the suffix _conflict_report.csv. Returns the IMPORT_EXPORT_RESULT ordinal.
	 */
	public int exportImportConflictReport(String importFilePath, String password) throws KLMException {
		final String METHOD_NAME = "exportImportConflictReport";
		SummaryManifest summaryManifest;
		ImportConflicts conflicts;
		// The file is closed before the report is written, since only the summary and the
		// conflicts are needed from it.
		ExportFile exportFile = new ExportFile(importFilePath, password);
		try {
			summaryManifest = exportFile.getSummaryManifest();
			conflicts = APIUtil.getDataStore().getImportConflicts(summaryManifest);
		} finally {
			exportFile.close();
		}
		// For example, x.exp gives x_conflict_report.csv, while a path without .exp, like x.bin,
		// gives x.bin_conflict_report.csv.
		String reportPath = importFilePath.endsWith(EXPORT_FILE_EXTENSION)
				? importFilePath.substring(0, importFilePath.length() - EXPORT_FILE_EXTENSION.length())
				: importFilePath;
		reportPath = reportPath + CONFLICT_REPORT_SUFFIX;
		try {
			// An existing report is overwritten; failing to open it is an IOException and gives
			// FAILURE rather than an exception.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(reportPath), "UTF-8"));
			try {
				writeConflictReport(writer, summaryManifest, conflicts);
			} finally {
				writer.close();
			}
			// PrintWriter keeps write errors to itself, so checkError after close is the only sign
			// of a failed write; that also becomes FAILURE.
			if (writer.checkError()) {
				throw new IOException(reportPath);
			}
		} catch (IOException e) {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
			return KLMConstants.IMPORT_EXPORT_RESULT.FAILURE.ordinal();
		}
		return KLMConstants.IMPORT_EXPORT_RESULT.SUCCESS.ordinal();
	}

	/**
	 * Same value as ExportHandler's EXPORT_FILENAME_EXTENSION, so reports line up with exported
	 * file names.
	 */
	private static final String EXPORT_FILE_EXTENSION = ".exp";

	/**
	 * Stores the finished import run beside the export runs, as the history lists both; a failure
	 * to store it is only logged.
	 */
	private void recordOperation(ExportFile exportFile, Timestamp startTime, String newDeviceGroupName, int status) {
		try {
			Export export = exportFile.getExport();
			KMTExportKeyGroup operation = new KMTExportKeyGroup();
			operation.setExportUUID(export.getUuid());
			operation.setStartTime(startTime);
			operation.setEndTime(new Timestamp(System.currentTimeMillis()));
			operation.setOperation(KLMConstants.OPEARTION.IMPORT.ordinal());
			operation.setStatus(status);
			operation.setFileName(exportFile.file.getAbsolutePath());
			// A new device group name, when given, is what the history shows; otherwise the
			// exported group's name is used.
			operation.setDeviceType(newDeviceGroupName != null ? newDeviceGroupName : export.getKeyGroupInfo().getName());
			operation.setDescription(export.getInfo().getDescription());
			// The summary is extracted from the file if it was not read before, which needs the
			// temp directory, so callers must record before close.
			operation.setSummary(exportFile.getSummary().serialize());
			APIUtil.getDataStore().createExportKeyGroupOperationEntry(operation);
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, "recordOperation", e);
		}
	}

	static void writeConflictReport(PrintWriter writer, SummaryManifest summaryManifest, ImportConflicts conflicts) {
		// The header comes first, then one line per conflict. The two device group flags write
		// values from the summary; every other line comes from a conflict list, with UUIDs before
		// names or aliases for each object type. For example, an existing key alias k1 gives the
		// line KEY,ALIAS,k1.
		writer.println("OBJECT TYPE,ATTRIBUTE,VALUE");
		if (conflicts.isDeviceTypeIdConflict()) {
			writeConflictLine(writer, "DEVICE GROUP", "UUID", summaryManifest.getKeyGroupId());
		}
		if (conflicts.isDeviceTypeNameConflict()) {
			writeConflictLine(writer, "DEVICE GROUP", "NAME", summaryManifest.getKeyGroupName());
		}
		writeConflictLines(writer, "DEVICE GROUP", "UUID", conflicts.getDeviceTypeConflicts().getDeviceTypeIDList());
		writeConflictLines(writer, "DEVICE GROUP", "NAME", conflicts.getDeviceTypeConflicts().getDeviceTypeNameList());
		writeConflictLines(writer, "DEVICE", "UUID", conflicts.getDeviceConflicts().getDeviceIDList());
		writeConflictLines(writer, "DEVICE", "NAME", conflicts.getDeviceConflicts().getDeviceNameList());
		writeConflictLines(writer, "KEY", "UUID", conflicts.getKeyConflicts().getKeyIDList());
		writeConflictLines(writer, "KEY", "ALIAS", conflicts.getKeyConflicts().getKeyAliasList());
		writeConflictLines(writer, "CERTIFICATE", "UUID", conflicts.getCertificateConflicts().getCertificateIDList());
		writeConflictLines(writer, "CERTIFICATE", "ALIAS", conflicts.getCertificateConflicts().getCertificateAliasList());
		writeConflictLines(writer, "KEY GROUP", "UUID", conflicts.getKeyGroupConflicts().getKeyGroupIDList());
		writeConflictLines(writer, "KEY GROUP", "NAME", conflicts.getKeyGroupConflicts().getKeyGroupNameList());
	}

	private static void writeConflictLines(PrintWriter writer, String objectType, String attribute, List<String> values) {
		// A null list writes nothing.
		if (values != null) {
			for (String value : values) {
				writeConflictLine(writer, objectType, attribute, value);
			}
		}
	}

	private static void writeConflictLine(PrintWriter writer, String objectType, String attribute, String value) {
		// A null value is written as the text "null".
		String text = String.valueOf(value);
		// A value holding a comma, a quote or a line feed is quoted, with inner quotes doubled;
		// for example, a"b,c becomes "a""b,c".
		if (text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0) {
			text = "\"" + text.replace("\"", "\"\"") + "\"";
		}
		writer.println(objectType + "," + attribute + "," + text);
	}

	/**
	 * Imports the device group of an export file. When the device group exists on this server and
	 * ignoreDeviceGroupConflict is set, the objects are imported into the existing group. Returns
	 * the IMPORT_EXPORT_RESULT ordinal: IMPORTCONFLICTS when devices, keys, certificates or key
	 * groups of the file exist already, IMPORTDEVICEGROUPCONFLICTS when the device group exists and
	 * the conflict is not ignored.
	 */
	public int importKeyGroup(String importFilePath, String password, boolean ignoreDeviceGroupConflict) throws KLMException {
		return importKeyGroup(importFilePath, password, ignoreDeviceGroupConflict, null);
	}

	/**
	 * Imports the objects of an export file into a new device group of the given name.
	 */
	public int importKeyGroupWithNewDeviceGroupName(String importFilePath, String password, String newDeviceGroupName) throws KLMException {
		return importKeyGroup(importFilePath, password, false, newDeviceGroupName);
	}

	private int importKeyGroup(String importFilePath, String password, boolean ignoreDeviceGroupConflict, String newDeviceGroupName)
			throws KLMException {
		final String METHOD_NAME = "importKeyGroup";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME, new Object[] { importFilePath, ignoreDeviceGroupConflict, newDeviceGroupName });

		// Checked and set under this lock, with ExportHandler's flag read too; a refusal here
		// happens before the try, so nothing is cleaned up or recorded.
		synchronized (this) {
			if (isRunning || ExportHandler.getInstance().isRunning()) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(ExportHandler.CTGKM2902W, null));
				throw new KLMException(ExportHandler.CTGKM2902W, (Object[]) null);
			}
			isRunning = true;
		}
		// -1 remains only if something other than an Exception escapes, and then it is the
		// recorded status.
		int result = -1;
		ExportFile exportFile = null;
		// Taken before the file is opened, so the recorded run includes opening the file and
		// checking the password.
		Timestamp startTime = new Timestamp(System.currentTimeMillis());
		try {
			progress = KLMConstants.IMPORT_PROGRESS.INITIALIZE.ordinal();
			// A wrong password fails here while loading the export key; exportFile stays null, so
			// finally writes no history entry.
			exportFile = new ExportFile(importFilePath, password);
			SummaryManifest summaryManifest = exportFile.getSummaryManifest();
			DataStoreLocal dataStore = APIUtil.getDataStore();
			ImportConflicts conflicts = dataStore.getImportConflicts(summaryManifest);
			// Any conflict reported by hasConflicts stops the run before anything is written; the
			// return still passes through finally, which records this result.
			if (conflicts.hasConflicts()) {
				result = KLMConstants.IMPORT_EXPORT_RESULT.IMPORTCONFLICTS.ordinal();
				return result;
			}

			KLMDeviceType deviceType = null;
			// A new name creates a new device group with the exported base family before the
			// database import, and that group becomes the target.
			if (newDeviceGroupName != null) {
				KMTKeyGroup keyGroupInfo = exportFile.getExport().getKeyGroupInfo();
				deviceType = new KLMDeviceType();
				deviceType.setName(newDeviceGroupName);
				deviceType.setBaseDeviceFamily(keyGroupInfo.getBaseFamilyId());
				deviceType = new DeviceServiceImpl().createDeviceType(null, deviceType, false);
			} else if (conflicts.hasDeviceTypeConflicts()) {
				// Without a new name, an existing device group is used only when the caller
				// ignores the conflict; otherwise the run ends with this result and is recorded.
				if (!ignoreDeviceGroupConflict) {
					result = KLMConstants.IMPORT_EXPORT_RESULT.IMPORTDEVICEGROUPCONFLICTS.ordinal();
					return result;
				}
				// A name clash finds the existing group by the exported name; otherwise it is
				// found by the exported id, which must parse as an integer.
				if (conflicts.isDeviceTypeNameConflict()) {
					deviceType = dataStore.lookupDeviceType(summaryManifest.getKeyGroupName());
				} else {
					deviceType = dataStore.lookupDeviceType(Integer.parseInt(summaryManifest.getKeyGroupId()));
				}
			}

			progress = KLMConstants.IMPORT_PROGRESS.IMPORT_DATABASE.ordinal();
			// The archive is extracted into the temp directory; the data store gets that
			// directory, the archive path, the export key for unwrapping, and deviceType, which is
			// null when neither a new name nor an existing group applies.
			String archivePath = exportFile.extractItem(ITEM_TYPE.KEYGROUP);
			dataStore.importDeviceBasedKeyGroup(exportFile.getTempDir().getAbsolutePath(), archivePath, exportFile.getKey(), deviceType);
			if (deviceType == null) {
				// the device group came with the file; the archive holds no key group row, the summary does
				dataStore.createKeyGroup(exportFile.getExport().getKeyGroupInfo());
			}
			result = KLMConstants.IMPORT_EXPORT_RESULT.SUCCESS.ordinal();
		} catch (KLMException e) {
			// As in the export, KLMExceptions are rethrown unchanged and any other Exception is
			// wrapped below.
			result = KLMConstants.IMPORT_EXPORT_RESULT.FAILURE.ordinal();
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
			throw e;
		} catch (Exception e) {
			result = KLMConstants.IMPORT_EXPORT_RESULT.FAILURE.ordinal();
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
			throw new KLMException(e);
		} finally {
			synchronized (this) {
				try {
					progress = KLMConstants.IMPORT_PROGRESS.CLEANUP.ordinal();
					if (exportFile != null) {
						// The run is recorded before close, because recordOperation may still
						// extract the summary into the temp directory.
						recordOperation(exportFile, startTime, newDeviceGroupName, result);
						exportFile.close();
					}
				} finally {
					// The inner finally clears the flag even if recording or closing throws.
					isRunning = false;
					progress = KLMConstants.IMPORT_PROGRESS.COMPLETED.ordinal();
				}
			}
			debug.exit("klmapi", CLASS_NAME, METHOD_NAME, result);
		}
		return result;
	}

	/**
	 * Builds the summary manifest, which the conflict checks take, from the summary JSON.
	 */
	static SummaryManifest toSummaryManifest(JSONObject summary) {
		SummaryManifest summaryManifest = new SummaryManifest();
		// The name and id are read as strings, and a missing key gives null. Each list is parsed
		// with the name key its objects use: clientName for devices, alias for keys and
		// certificates, and name for key groups.
		summaryManifest.setKeyGroupName((String) summary.get(MANIFEST_ATTRIBUTE_EXPORT_KG_NAME));
		summaryManifest.setKeyGroupId((String) summary.get(MANIFEST_ATTRIBUTE_EXPORT_KG_REF_ID));
		for (String[] item : parseManifestList((String) summary.get(MANIFEST_ATTRIBUTE_EXPORT_KG_DEVICES_LIST), "clientName")) {
			summaryManifest.addDevice(new KeyGroupDBManifestInfo.DeviceManifest(item[0], item[1]));
		}
		for (String[] item : parseManifestList((String) summary.get(MANIFEST_ATTRIBUTE_EXPORT_KG_KEYS_LIST), "alias")) {
			summaryManifest.addKey(new KeyGroupDBManifestInfo.KeyManifest(item[0], item[1]));
		}
		for (String[] item : parseManifestList((String) summary.get(MANIFEST_ATTRIBUTE_EXPORT_KG_CERT_LIST), "alias")) {
			summaryManifest.addCertificate(new KeyGroupDBManifestInfo.CertificateManifest(item[0], item[1]));
		}
		for (String[] item : parseManifestList((String) summary.get(MANIFEST_ATTRIBUTE_EXPORT_KG_LTOKEYGROUP_LIST), "name")) {
			summaryManifest.addKeyGroup(new KeyGroupDBManifestInfo.KeyGroupManifest(item[0], item[1]));
		}
		return summaryManifest;
	}

	/**
	 * Splits a manifest list written as a List's text, "[uuid=a, alias=b, uuid=c, alias=d]", into
	 * uuid and name pairs. A null or empty list gives no pairs.
	 */
	static List<String[]> parseManifestList(String list, String nameKey) {
		List<String[]> items = new ArrayList<String[]>();
		// Shorter text cannot hold both brackets; "[]" passes this check, but its empty body fails
		// the next one and gives no pairs.
		if (list == null || list.length() < 2) {
			return items;
		}
		String body = list.substring(1, list.length() - 1);
		if (!body.startsWith("uuid=")) {
			return items;
		}
		String nameSeparator = ", " + nameKey + "=";
		// For "[uuid=a, alias=b, uuid=c, alias=d]" with nameKey alias, the body after the first
		// "uuid=" splits on ", uuid=" into "a, alias=b" and "c, alias=d", giving the pairs {a, b}
		// and {c, d}.
		for (String entry : body.substring("uuid=".length()).split(Pattern.quote(", uuid="))) {
			int index = entry.indexOf(nameSeparator);
			// An entry without the name key gives a pair whose name is null; otherwise the name
			// runs to the end of the entry.
			if (index < 0) {
				items.add(new String[] { entry, null });
			} else {
				items.add(new String[] { entry.substring(0, index), entry.substring(index + nameSeparator.length()) });
			}
		}
		return items;
	}

	/**
	 * An open export file with its temporary directory. The export key is read from the keystore
	 * item with the password when the file is opened, so a wrong password fails at once.
	 */
	private static class ExportFile {
		private final File file;
		private final char[] passwordChars;
		private final Export export;
		private final File tempDir;
		private final Key key;
		/**
		 * Every field but summary is fixed when the file is opened; summary is parsed on first
		 * request and reused afterwards.
		 */
		private JSONObject summary;

		ExportFile(String path, String password) throws KLMException {
			// A null path or password and a path that is not a regular file give the same error.
			if (path == null || password == null) {
				throw new KLMException("CTGKM3461E", new Object[] { path });
			}
			file = new File(path);
			if (!file.isFile()) {
				throw new KLMException("CTGKM3461E", new Object[] { path });
			}
			passwordChars = password.toCharArray();
			// The descriptor is read before the temp directory exists, so an invalid file leaves
			// nothing to clean up.
			export = readExportDescriptor(file);
			tempDir = RestoreHandler.createTempDirectory();
			// Once the temp directory exists, a failed key load deletes it before rethrowing, and
			// the caller never gets an object to close.
			try {
				// extractItem runs here while key is still unset, so the keystore item is
				// extracted with a null key and the password.
				key = ExportHandler.loadExportKey(new File(extractItem(ITEM_TYPE.KEYSTORE)), passwordChars);
			} catch (KLMException e) {
				close();
				throw e;
			}
		}

		Export getExport() {
			return export;
		}

		File getTempDir() {
			return tempDir;
		}

		Key getKey() {
			return key;
		}

		/**
		 * Extracts the first item of the given type into the temporary directory, decrypted where
		 * the export encrypted it, and returns its path.
		 */
		String extractItem(ITEM_TYPE itemType) throws KLMException {
			// The first item of the requested type in the descriptor's list wins.
			for (FileType item : export.getFiles()) {
				if (itemType.name().equals(item.getType())) {
					// The item keeps its manifest name in the temp directory, for example
					// KEYSTORE_exportKeyStore.jceks.
					String destination = new File(tempDir, item.getName()).getAbsolutePath();
					JarFile jarFile = null;
					try {
						// The jar is opened for each extraction and closed after it, so no handle
						// stays open between calls.
						jarFile = new JarFile(file);
						JarFileUtils.extract(jarFile, item, destination, passwordChars, tempDir, export.getInfo().getAlgorithm(), key);
					} catch (IOException e) {
						throw new KLMException(e);
					} finally {
						if (jarFile != null) {
							try {
								jarFile.close();
							} catch (IOException e) {
								debug.trace("klmapi", CLASS_NAME, "extractItem", e);
							}
						}
					}
					return destination;
				}
			}
			// With no item of that type, the file is not a complete export;
			// throwInvalidFileException always throws, so the null return is never reached.
			throwInvalidFileException(file.getAbsolutePath(), itemType.name());
			return null;
		}

		JSONObject getSummary() throws KLMException {
			// Parsed only once; later calls return the cached object, even after close has deleted
			// the extracted file.
			if (summary == null) {
				try {
					InputStream is = new FileInputStream(extractItem(ITEM_TYPE.SUMMARY));
					try {
						summary = JSONObject.parse(is);
					} finally {
						is.close();
					}
				} catch (IOException e) {
					throw new KLMException(e);
				}
			}
			return summary;
		}

		SummaryManifest getSummaryManifest() throws KLMException {
			return toSummaryManifest(getSummary());
		}

		void close() {
			// Only the temp directory is removed; the export file itself stays.
			if (tempDir != null && tempDir.exists()) {
				FileUtil.deleteDirectory(tempDir);
			}
		}
	}
}
