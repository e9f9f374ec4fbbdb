/*
 * Inserts a new export key group summary row. getNamedParametersMap turns the value object into
 * column and value pairs keyed by the column constants of ExportKeyGroupSummaryEntity. create runs
 * an Insert into that entity's table with those pairs, then copies EXPORT_UUID from the parameters
 * back onto the object and returns it.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.sql.Timestamp;
import java.util.Date;

@SuppressWarnings("nls")
public class ExportKeyGroupSummaryFactory {

	private static ExportKeyGroupSummaryFactory factory = null;
	private static final String className = ExportKeyGroupSummaryFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	public static ExportKeyGroupSummaryFactory getInstance() {
		if (factory == null) {

			factory = new ExportKeyGroupSummaryFactory();
		}
		return factory;
	}

	public KMTExportKeyGroup create(KMTExportKeyGroup exportKeyGroup) throws TklmDataStoreException {
		final String methodName = "create(KMTExportKeyGroup)";
		// The argument is dereferenced here, so a null group fails before anything is inserted.
		debug.entry("klmstoreapi", className, methodName, new Object[] { exportKeyGroup.toString() });

		Insert insert = new Insert();
		NamedParameters params = getNamedParametersMap(exportKeyGroup);

		insert.execute(ExportKeyGroupSummaryEntity.TABLE_NAME, "", params);

		// Copies the EXPORT_UUID value held in params after the insert back onto the object, cast
		// to String.
		exportKeyGroup.setExportUUID((String) params.getParamValue(ExportKeyGroupSummaryEntity.COLUMN_EXPORT_UUID));
		debug.exit("klmstoreapi", className, methodName, exportKeyGroup.toString());
		return exportKeyGroup;
	}

	private NamedParameters getNamedParametersMap(KMTExportKeyGroup exportKeyGroup) throws TklmDataStoreException {
		final String methodName = "getNamedParametersMap(KMTExportKeyGroup)";
		debug.entry("klmstoreapi", className, methodName);

		NamedParameters np = new NamedParameters();

		// EXPORT_UUID, START_TIME, OPERATION and STATUS are always included, and the start time is
		// converted to a UTC Timestamp.
		np.addParam(ExportKeyGroupSummaryEntity.COLUMN_EXPORT_UUID, exportKeyGroup.getExportUUID());
		np.addParam(ExportKeyGroupSummaryEntity.COLUMN_START_TIME,
				TKLMUtil.formatDateToUTC(exportKeyGroup.getStartTime()));
		np.addParam(ExportKeyGroupSummaryEntity.COLUMN_OPERATION, exportKeyGroup.getOperation());
		np.addParam(ExportKeyGroupSummaryEntity.COLUMN_STATUS, exportKeyGroup.getStatus());

		// END_TIME is optional: a null end time leaves the column out of the insert.
		if (exportKeyGroup.getEndTime() != null) {
			np.addParam(ExportKeyGroupSummaryEntity.COLUMN_END_TIME,
					TKLMUtil.formatDateToUTC(exportKeyGroup.getEndTime()));
		}

		// A count of -1 means "not set", and that column is omitted; for example, 0 is still
		// inserted.
		if (exportKeyGroup.getTargetExpected() != -1) {
			np.addParam(ExportKeyGroupSummaryEntity.COLUMN_TARGET_EXPECTED, exportKeyGroup.getTargetExpected());
		}

		if (exportKeyGroup.getTargetCompleted() != -1) {
			np.addParam(ExportKeyGroupSummaryEntity.COLUMN_TARGET_COMPLETED, exportKeyGroup.getTargetCompleted());
		}

		// A null text field leaves its column out of the insert.
		if (exportKeyGroup.getSummary() != null) {
			np.addParam(ExportKeyGroupSummaryEntity.COLUMN_SUMMARY, exportKeyGroup.getSummary());
		}

		if (exportKeyGroup.getDescription() != null) {
			np.addParam(ExportKeyGroupSummaryEntity.COLUMN_DESCRIPTION, exportKeyGroup.getDescription());
		}

		if (exportKeyGroup.getFileName() != null) {
			np.addParam(ExportKeyGroupSummaryEntity.COLUMN_FILE_NAME, exportKeyGroup.getFileName());
		}

		if (exportKeyGroup.getDeviceType() != null) {
			np.addParam(ExportKeyGroupSummaryEntity.COLUMN_DEVICE_TYPE, exportKeyGroup.getDeviceType());
		}

		// Stamps the row with the current time, converted to UTC.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		np.addParam(ExportKeyGroupSummaryEntity.COLUMN_LASTUPDATETIMESTAMP, ts);

		debug.exit("klmstoreapi", className, methodName);
		return np;
	}

}
