/*
 * Data access for export key group summary rows in KMT_EXPORT_KEYGROUP_SUMMARY. create hands the
 * insert to ExportKeyGroupSummaryFactory, and lookup and getAll delegate to
 * ExportKeyGroupSummarySearch. update builds its own column map and runs an Update on the rows
 * matching the EXPORT_UUID column. The table and column constants are shared with the factory,
 * which uses them for its insert parameters, so renaming one changes both the insert and the
 * update.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.util.Collection;

@SuppressWarnings("nls")
public class ExportKeyGroupSummaryEntity extends TklmEntity {

	private static final String className = ExportKeyGroupSummaryEntity.class.getName();

	public static final String TABLE_NAME = "KMT_EXPORT_KEYGROUP_SUMMARY";

	public static final int TYPE_DEVICE = 0;
	public static final int TYPE_KMIP = 1;
	public static final int TYPE_USER_DEFINED = 2;

	// Block of columns for this object.
	public static final String COLUMN_EXPORT_UUID = "EXPORT_UUID";
	public static final String COLUMN_START_TIME = "START_TIME";
	public static final String COLUMN_END_TIME = "END_TIME";
	public static final String COLUMN_OPERATION = "OPERATION";
	public static final String COLUMN_STATUS = "STATUS";
	public static final String COLUMN_TARGET_EXPECTED = "TARGET_EXPECTED";
	public static final String COLUMN_TARGET_COMPLETED = "TARGET_COMPLETED";
	public static final String COLUMN_SUMMARY = "SUMMARY";
	public static final String COLUMN_FILE_NAME = "FILE_NAME";
	public static final String COLUMN_DEVICE_TYPE = "DEVICE_TYPE";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	private static final String CLASS_NAME = ExportKeyGroupSummaryEntity.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static ExportKeyGroupSummaryEntity theInstance = null;

	private ExportKeyGroupSummaryEntity() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static ExportKeyGroupSummaryEntity getInstance() {
		if (theInstance == null) {
			theInstance = new ExportKeyGroupSummaryEntity();
		}
		return theInstance;
	}

	/**
	 * Returns the object the factory gives back, which carries the EXPORT_UUID taken from the
	 * insert parameters.
	 */
	public KMTExportKeyGroup create(KMTExportKeyGroup exportKeyGroup) throws TklmDataStoreException {
		final String methodName = "create(KMTExportKeyGroup)";
		debug.entry("klmstoreapi", className, methodName, (exportKeyGroup != null) ? new Object[] { exportKeyGroup }
				: new Object[] { "null" });

		KMTExportKeyGroup kmtExportKeyGroup = ExportKeyGroupSummaryFactory.getInstance().create(exportKeyGroup);

		debug.exit("klmstoreapi", className, methodName, new Object[] { kmtExportKeyGroup });
		return kmtExportKeyGroup;

	}

	/**
	 * Returns whatever the search yields for this UUID, and the value is logged on exit.
	 */
	public KMTExportKeyGroup lookup(String exportUUID) throws TklmDataStoreException {
		final String methodName = "lookup(exportUUID)";
		debug.entry("klmstoreapi", CLASS_NAME, "lookup(exportUUID)", new Object[] { exportUUID });

		ExportKeyGroupSummarySearch search = ExportKeyGroupSummarySearch.getInstance();

		KMTExportKeyGroup keyGroup = search.lookup(exportUUID);

		debug.exit("klmstoreapi", CLASS_NAME, "lookup(exportUUID)", keyGroup);
		return keyGroup;
	}

	/**
	 * Passes the search's collection straight to the caller, without filtering or copying.
	 */
	public Collection<KMTExportKeyGroup> getAll() throws TklmDataStoreException {
		final String methodName = "getAll()";
		debug.entry("klmapi", className, methodName);

		ExportKeyGroupSummarySearch search = ExportKeyGroupSummarySearch.getInstance();
		Collection<KMTExportKeyGroup> exportKeyGroupSummary = search.getAll();

		debug.exit("klmapi", className, methodName);
		return exportKeyGroupSummary;
	}

	public void update(String exportUUID, KMTExportKeyGroup exportKeyGroupummaryChanges) throws TklmDataStoreException {
		final String methodName = "update (exportUUID, exportKeyGroupummaryChanges)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { exportUUID });

		// A null UUID ends the call quietly: nothing is written and no exception is raised.
		if (exportUUID == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return;
		}
		Update update = new Update();
		NamedParameters updateParams = new NamedParameters();
		NamedParameters filterParams = new NamedParameters();

		// START_TIME & OPERATION can NOT be updated or changed.
		updateParams.addParam(COLUMN_END_TIME, exportKeyGroupummaryChanges.getEndTime());
		// END_TIME and STATUS are always placed in the update, whatever their values, so the
		// caller must supply the current values for both.
		updateParams.addParam(COLUMN_STATUS, exportKeyGroupummaryChanges.getStatus());
		// A count of -1 means "leave as is": with targetExpected -1 and targetCompleted 3, only
		// TARGET_COMPLETED is set, to 3.
		if (exportKeyGroupummaryChanges.getTargetExpected() != -1) {
			updateParams.addParam(COLUMN_TARGET_EXPECTED, exportKeyGroupummaryChanges.getTargetExpected());
		}

		if (exportKeyGroupummaryChanges.getTargetCompleted() != -1) {
			updateParams.addParam(COLUMN_TARGET_COMPLETED, exportKeyGroupummaryChanges.getTargetCompleted());
		}

		// A null text field leaves its column unchanged, so this method cannot clear a column to
		// null.
		if (exportKeyGroupummaryChanges.getSummary() != null) {
			updateParams.addParam(COLUMN_SUMMARY, exportKeyGroupummaryChanges.getSummary());
		}

		if (exportKeyGroupummaryChanges.getDescription() != null) {
			updateParams.addParam(COLUMN_DESCRIPTION, exportKeyGroupummaryChanges.getDescription());
		}

		if (exportKeyGroupummaryChanges.getFileName() != null) {
			updateParams.addParam(COLUMN_FILE_NAME, exportKeyGroupummaryChanges.getFileName());
		}

		if (exportKeyGroupummaryChanges.getDeviceType() != null) {
			updateParams.addParam(COLUMN_DEVICE_TYPE, exportKeyGroupummaryChanges.getDeviceType());
		}

		// The filter limits the update to rows whose EXPORT_UUID equals the given value.
		filterParams.addParam(COLUMN_EXPORT_UUID, exportUUID);

		// A store failure is printed here and passed on to the caller.
		try {
			update.execute(TABLE_NAME, "", updateParams, filterParams);
		} catch (TklmDataStoreException e) {
			e.printStackTrace();
			throw e;
		}
	}

}
