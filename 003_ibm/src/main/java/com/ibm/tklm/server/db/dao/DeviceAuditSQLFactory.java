/*
 * Builds SQL text for device audit queries. It produces a latest-key-for-device statement from a
 * template held in datastore.properties, and a WHERE-style condition fragment from a search
 * template. Templates are read from the properties file once, then cached per key in the shared
 * singleton. Every caller-supplied value has its single quotes doubled by escapeSql before it is
 * placed between quotes in the SQL.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DeviceAuditSQLFactory {
	private static final String CLASS_NAME = DeviceAuditSQLFactory.class
			.getName();
	/**
	 * Property key whose value in datastore.properties is the message template for the latest-key
	 * query.
	 */
	private static final String QUERY_LASTEST_KEY_FOR_DEVICE = "devaudit.query.LatestKeyForDevice";
	private static final String DATASTORE_PROP_FILE_NAME = "datastore.properties";

	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Created on the first getInstance call and then shared, so the loaded properties and the
	 * cached templates last for the life of this instance.
	 */
	private static DeviceAuditSQLFactory factory = null;
	/**
	 * Stays null until the first getSQL call loads the file; later calls reuse it without
	 * rereading the file.
	 */
	Properties datastoreProperties = null;
	/**
	 * Maps a property key to its raw template text, so the file lookup runs at most once per key
	 * once a template has been stored.
	 */
	private Map<String, String> searchSqlMap = null;

	private DeviceAuditSQLFactory() {
		searchSqlMap = new HashMap<String, String>();
	}

	public static DeviceAuditSQLFactory getInstance() {
		if (factory == null) {
			factory = new DeviceAuditSQLFactory();
		}
		return factory;
	}

	public String generateLastestKeyForDeviceSQL(String deviceSerialNo)
			throws TklmDataStoreException {
		String methodName = "generateLastestKeyForDeviceSQL(String deviceSerialNumber)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[] { deviceSerialNo });
		String sqlCmd = null;
		String key = QUERY_LASTEST_KEY_FOR_DEVICE;
		String sql = searchSqlMap.get(QUERY_LASTEST_KEY_FOR_DEVICE);
		// On a cache miss the template is loaded; any failure to open or read the file is wrapped
		// in TklmDataStoreException.
		if (sql == null) {
			try {
				sql = getSQL(QUERY_LASTEST_KEY_FOR_DEVICE);
			} catch (Exception e) {
				throw new TklmDataStoreException(e);
			}
			searchSqlMap.put(QUERY_LASTEST_KEY_FOR_DEVICE, sql);
		}
		// Escaping runs before substitution into the template's first placeholder; for example, a
		// serial number O'B is inserted as O''B.
		sqlCmd = MessageFormat.format(sql, escapeSql(deviceSerialNo));
		debug.trace("klmstoreapi", CLASS_NAME, methodName, sqlCmd);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, sql);
		return sqlCmd;
	}

	private String getSQL(String queryKey) throws Exception {
		// The path is the configured location, then a config subdirectory, then
		// datastore.properties, joined with the platform file separator.
		if (datastoreProperties == null) {
			String configLocation = TKLMUtil.getConfigLocation();
			String queryPropFileName = configLocation + File.separator + "config" + File.separator + DATASTORE_PROP_FILE_NAME;
			InputStream inStream = new FileInputStream(queryPropFileName);

			datastoreProperties = new Properties();
			datastoreProperties.load(inStream);
			inStream.close();
		}
		// Properties returns null when the key is not in the file.
		return datastoreProperties.getProperty(queryKey);
	}

	/**
	 * Doubles single quotes so the value can be embedded in a quoted SQL
	 * string literal.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Each populated template field adds one condition, and the conditions are joined with AND;
	 * the result has no WHERE keyword, and an empty template gives an empty string. Text fields
	 * are lowercased and compared against LOWER(column), so matching ignores case. For example,
	 * volser Vol'1 plus serial X9 gives LOWER(T1.VOLSERIALNO)='vol''1' AND
	 * LOWER(T1.SERIALNO)='x9'.
	 */
	public String generateSearchByTemplateSQL(KLMDeviceAudit auditSearchTemplate) {
		StringBuffer buff = new StringBuffer();
		String volser = auditSearchTemplate.getVolumeSerialNumber();
		// The volume serial, serial number and KMIP certificate UUID are skipped when empty as
		// well as when null; the other text fields add a condition even for an empty string.
		if (volser != null && volser.length() > 0) {
			volser = volser.toLowerCase();
			buff.append("LOWER(T1.VOLSERIALNO)='" + escapeSql(volser) + "'");
		}
		String deviceTypeName = auditSearchTemplate.getDeviceTypeName();
		if (deviceTypeName != null) {
			deviceTypeName = deviceTypeName.toLowerCase();
			// Adding AND only when the buffer already holds text puts the separator between
			// conditions and never at the start.
			if (buff.length() > 0)
				buff.append(" AND ");
			buff.append("LOWER(T1.DEVICE_TYPE_NAME)='" + escapeSql(deviceTypeName) + "'");
		}
		String dki = auditSearchTemplate.getDki();
		if (dki != null) {
			dki = dki.toLowerCase();
			if (buff.length() > 0)
				buff.append(" AND ");
			buff.append("LOWER(T1.DKI)='" + escapeSql(dki) + "'");
		}
		String alias1 = auditSearchTemplate.getKeyAlias1();
		if (alias1 != null) {
			alias1 = alias1.toLowerCase();
			if (buff.length() > 0)
				buff.append(" AND ");
			buff.append("LOWER(T1.KEYALIAS1)='" + escapeSql(alias1) + "'");
		}
		String alias2 = auditSearchTemplate.getKeyAlias2();
		if (alias2 != null) {
			alias2 = alias2.toLowerCase();
			if (buff.length() > 0)
				buff.append(" AND ");
			buff.append("LOWER(T1.KEYALIAS2)='" + escapeSql(alias2) + "'");
		}
		String serialNumber = auditSearchTemplate.getSerialNumber();
		if (serialNumber != null && serialNumber.length() > 0) {
			serialNumber = serialNumber.toLowerCase();
			if (buff.length() > 0)
				buff.append(" AND ");
			buff.append("LOWER(T1.SERIALNO)='" + escapeSql(serialNumber) + "'");
		}
		
		/*** KMIP support - START ***/
		String kmipClientCertUUID = auditSearchTemplate.getKmipClientCertUUID();
		if (kmipClientCertUUID != null && kmipClientCertUUID.length() > 0) {
			kmipClientCertUUID = kmipClientCertUUID.toLowerCase();
			if (buff.length() > 0)
				buff.append(" AND ");
			buff.append("LOWER(T1.KMIP_CLIENT_CERT_UUID)='" + escapeSql(kmipClientCertUUID) + "'");
		}
		/*** KMIP support - END ***/

		String dateAfter = auditSearchTemplate.getDateAfter();
		// The date bounds are not lowercased and are compared as quoted strings with strict > and
		// <, so a row whose timestamp equals a bound is excluded.
		if (dateAfter != null) {
			if (buff.length() > 0)
				buff.append(" AND ");
			buff.append("T1.TIME_STAMP>'" + escapeSql(dateAfter) + "'");
		}
		String dateBefore = auditSearchTemplate.getDateBefore();
		if (dateBefore != null) {
			if (buff.length() > 0)
				buff.append(" AND ");
			buff.append("T1.TIME_STAMP<'" + escapeSql(dateBefore) + "'");
		}
		return buff.toString();
	}

}
