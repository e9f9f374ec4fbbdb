/*
 * Inserts a new device type row into KMT_DEVICE_TYPE and returns the same object filled in with
 * its stored id and version. create asks getNamedParametersMap for the column values. It then
 * queries the current maximum UUID to choose the next id, adds that id to the map and runs the
 * insert. getInstance lazily builds one shared factory on its first call.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

class DeviceTypeFactory {
	private static DeviceTypeFactory factory = null;
	private static final String CLASS_NAME = DeviceTypeFactory.class.getName();
	private final KMSDebug debug;

	DeviceTypeFactory() {

		debug = KMSDebug.getDebug();
	}

	public static DeviceTypeFactory getInstance() {
		if(factory == null) {

			factory = new DeviceTypeFactory();
		}
		return factory;
	}

	public KLMDeviceType create(KLMDeviceType deviceType) throws TklmDataStoreException {
		String methodName = "create(deviceType)";

		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{deviceType});

		Insert insert = new Insert();

		// Column values are gathered first; UUID is the only one added later, once the id query
		// has run.
		NamedParameters params = getNamedParametersMap(deviceType);
		Statement stmt = null;
		ResultSet rs = null;
		int maxUuid = 0;
		try {
			stmt = Utils.createStatement();
			rs = stmt.executeQuery("SELECT MAX(UUID) FROM KMT_DEVICE_TYPE");
			// Device type ids start at 10000; otherwise take the next one after the current maximum
			while(rs.next()){
				maxUuid = rs.getInt(1);
				// MAX over an empty table gives SQL NULL, which getInt reads as 0, so the first
				// row gets 10000; a current maximum of 10042 gives 10043.
				if(maxUuid < 10000){
					maxUuid = 10000;
				}else{
					maxUuid++;
				}
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
		} finally {
			// Both handles are closed in finally so they are released even after a query failure;
			// close errors go to the same handler.
			if (null != stmt) {
				try {
					stmt.close();
				} catch (SQLException sqlException) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
				}
			}
		}
		params.addParam("UUID", maxUuid);
		insert.execute("KMT_DEVICE_TYPE", "", params);

		// The version and id written back come from the parameter map used for the insert, so the
		// object matches the stored row.
		deviceType.setVersion((Integer) params.getParamValue("VERSION"));
		deviceType.setInstanceId(maxUuid);

		debug.exit("klmstoreapi", CLASS_NAME, methodName, deviceType);
		return deviceType;
	}

	private NamedParameters getNamedParametersMap(KLMDeviceType deviceType) throws TklmDataStoreException {
		String methodName = "getNamedParametersMap(deviceType)";

		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{deviceType});

		NamedParameters np = new NamedParameters();

		String deviceTypeName = deviceType.getName();
		np.addParam("NAME", deviceTypeName);

		String roleName = deviceType.getRoleName();
		np.addParam("ROLE_NAME", roleName);

		int baseDeviceFamily = deviceType.getBaseDeviceFamily();
		np.addParam("BASE_FAMILY_ID", baseDeviceFamily);

		// Every new device type starts at version 0, with a last-update time taken from the
		// current clock in UTC.
		np.addParam("VERSION", 0);
		np.addParam("DEVICE_GROUP_TYPE", deviceType.getDeviceGroupTypeName());

		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		np.addParam("LAST_UPDATE_TIMESTAMP", ts);

		debug.exit("klmstoreapi", CLASS_NAME, methodName, np);
		return np;
	}


}
