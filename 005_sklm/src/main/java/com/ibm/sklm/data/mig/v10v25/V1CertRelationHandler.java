/*
 * Rebuilds the certificate-to-keystore relation table in the target. Each source row is inserted
 * with the target's default keystore UUID and a device type worked out from configured aliases and
 * KMT_DEVICE rows. Afterwards, any certificate UUID that appears in several relation rows is
 * split: every row after the first is deleted and re-pointed at a copy of the KMT_CERT row made
 * under a new UUID. migrateData has to run first, because it loads the aliases and prepares the
 * delete, insert and device-lookup statements that split and identifyDeviceType share.
 */
package com.ibm.sklm.data.mig.v10v25;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.common.PropertyConstants;
import com.ibm.sklm.data.mig.common.UUIDFactory;
import com.ibm.sklm.data.mig.v20v25.GenericTableDataMigrator;
import com.ibm.sklm.im.helper.Util;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;

public class V1CertRelationHandler extends GenericTableDataMigrator {
	public static final String CONF_KEYSTORE_SSL_CERTALIAS = "config.keystore.ssl.certalias";
	public static final String CONF_DRIVE_DEFAULT_ALIAS1 = "drive.default.alias1";
	public static final String CONF_DRIVE_DEFAULT_ALIAS2 = "drive.default.alias2";
	/**
	 * Name of the target keystore whose UUID fills KEYSTOREID; DEFAULT_KEYSTR_UUID is the fallback
	 * when that lookup yields nothing.
	 */
	protected static final String DEFAULT_KESTR_NAME = "defaultKeyStore";
	protected static final String DEFAULT_KEYSTR_UUID = "DUMMY-KEYSTORE-1";

	private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_CERTSTR_RN.name();
	private static final String VERSION = "VERSION";

	private PreparedStatement certInsPS = null;
	private PreparedStatement relnDelPS = null;
	private PreparedStatement relnInsPS = null;
	private PreparedStatement devSelPSAlias1 = null;
	private PreparedStatement devSelPSAlias2 = null;
	private static final String SEL_DEVTYPE_ALIAS1 = "SELECT DEVICETYPE FROM KMT_DEVICE WHERE KEYALIAS1 = ?";
	private static final String SEL_DEVTYPE_ALIAS2 = "SELECT DEVICETYPE FROM KMT_DEVICE WHERE KEYALIAS2 = ?";  //$NON-NLS-1$

	/**
	 * The ordinal is what gets stored as DEVICE_TYPE_ID and compared with KMT_DEVICE.DEVICETYPE,
	 * so constant order matters: UNKNOWN=0, TS3592=1, SSL=7, CONFLICTED=11.
	 */
	private enum DEVICE_TYPES { UNKNOWN, TS3592, LTO, DS8K, DS5K, GENERIC, UNSET, SSL, SSLClient, SPIKE, SPIKEClient, CONFLICTED }
	/**
	 * Both are set by prepareStatement when the first certificate is copied; versionColIdx stays
	 * -1 if KMT_CERT has no VERSION column.
	 */
	private int colCnt = 0;
	private int versionColIdx = -1;
	
	private Properties v1ConfigProps;
	private String sslAlias;
	private String jagAlias1;
	private String jagAlias2;	

	private enum NEW_COLS { KEYSTOREID, DEVICE_TYPE_ID };
	/**
	 * INSERT_COLS fixes the placeholder order in getSQLForPreparedStatement. COLS is walked in
	 * populateDBFromGroup, and LAST_UPDATE_TIMESTAMP is dropped there because it is not in
	 * INSERT_COLS.
	 */
	private enum INSERT_COLS { ALIAS, DEVICE_TYPE_ID, KEYSTOREID, UUID }
	public enum COLS {ALIAS, DEVICE_TYPE_ID, KEYSTOREID, LAST_UPDATE_TIMESTAMP, UUID}

	/**
	 * Filled once in migrateData before any row is copied; every inserted relation row gets this
	 * value.
	 */
	private String v25KeystrId = "";
	
	public void migrateData(String srcTbl, String dstTbl, Connection srcConn,
			Connection tgtConn) throws Exception {
		if ( ! srcTbl.equals(TABLE_NAME) || !dstTbl.equals(TABLE_NAME) ) {
			System.out.println("Invalid source/target table name");
		}
		// If the config file is missing or unreadable, v1ConfigProps stays empty, so all three
		// aliases are null and only KMT_DEVICE decides device types.
		loadV1Config();
		sslAlias = (String) v1ConfigProps.get(CONF_KEYSTORE_SSL_CERTALIAS);
		jagAlias1 = (String) v1ConfigProps.get(CONF_DRIVE_DEFAULT_ALIAS1);
		jagAlias2 = (String) v1ConfigProps.get(CONF_DRIVE_DEFAULT_ALIAS2);
		log("sslAlias = " + sslAlias + "\njagAlias1 = " + jagAlias1 + "\njagAlias2 = " + jagAlias2);

		// These statements must exist before the row loop and the split, because
		// identifyDeviceType and split reuse them on every call.
		relnDelPS = tgtConn.prepareStatement("DELETE FROM " + dstTbl + " WHERE ALIAS = ? AND UUID = ?");
		relnInsPS = tgtConn.prepareStatement("INSERT INTO " + dstTbl + " (UUID, KEYSTOREID, ALIAS, DEVICE_TYPE_ID) VALUES (?, ?, ?, ?)");
		devSelPSAlias1 = tgtConn.prepareStatement("SELECT DEVICETYPE FROM KMT_DEVICE WHERE KEYALIAS1 = ?");
		devSelPSAlias2 = tgtConn.prepareStatement("SELECT DEVICETYPE FROM KMT_DEVICE WHERE KEYALIAS2 = ?");
		
		Statement srcStmt = srcConn.createStatement();
		ResultSet srcRs = srcStmt.executeQuery("Select * from " + srcTbl);
		PreparedStatement pstmt = tgtConn.prepareStatement(getSQLForPreparedStatement(dstTbl));
		this.v25KeystrId = getKeystoreId(tgtConn);
		while(srcRs.next()) {
			populateDBFromGroup(dstTbl, tgtConn, srcRs, pstmt);
		}

		// Split multi-alias certificates
		splitCertsWithMultiAlias(tgtConn, dstTbl);
	}

	private void loadV1Config() {
		try {
			v1ConfigProps = new Properties();
			String tipHomePropKey = PropertyConstants.TKLM_TIP_HOME.name();
			if ( this.containsCustomProperty(tipHomePropKey) ) {
				String tipiHome = (String) getCustomProperty(tipHomePropKey);
				// The config file is resolved relative to TKLM_TIP_HOME; when that property or the
				// file is absent, nothing is loaded.
				File f = new File(Util.formatPath(tipiHome) + "/products/tklm/config/TKLMgrConfig.properties");
				if (f.isFile()) {
					FileInputStream fis = new FileInputStream(f);
					v1ConfigProps.load(fis);
					fis.close();
				}
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	private void splitCertsWithMultiAlias(Connection tgtConn, String dstTbl) throws Exception {
		// Finds UUIDs that occur in more than one relation row, meaning one certificate is held
		// under several aliases.
		String sql = "SELECT " + COLS.UUID.name()  + 
				" FROM " + dstTbl +
				" GROUP BY " + COLS.UUID.name() +
				" HAVING COUNT(" + COLS.UUID.name() + ") > 1";
		Statement stmt = tgtConn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		while (rs.next()) {
			String uuid = rs.getString(1);
			split(tgtConn, dstTbl, uuid);
		}
	}
	
	private void split(Connection tgtConn, String dstTbl, String uuid) throws Exception {
		String sql = "SELECT " + COLS.ALIAS.name() + ", " + COLS.KEYSTOREID.name() + ", " + COLS.DEVICE_TYPE_ID.name() +
					" FROM " + dstTbl +
					" WHERE UUID = ?";
		PreparedStatement stmt = tgtConn.prepareStatement(sql);
		stmt.setString(1, uuid);
		ResultSet rs = stmt.executeQuery();
		rs.next();

		// The first row will go with the original certificate
		// So delete the second and subsequent rows, create separate certificates for those rows
		// and corresponding rows in the relationship table
		while (rs.next()) {
			String alias = rs.getString(COLS.ALIAS.name());
			String keystoreid = rs.getString(COLS.KEYSTOREID.name());
			int devId = rs.getInt(COLS.DEVICE_TYPE_ID.name());
			// The old row is deleted using its original-case alias and the shared uuid, before a
			// replacement is inserted.
			deleteFromRelationTable(alias, uuid);
			// Only the new certificate copy and its relation row get the lower-cased alias; for
			// example, "MyCert" is deleted and "mycert" is inserted.
			alias = alias.toLowerCase();
			String newuuid = createNewCertWithAlias(tgtConn, uuid, alias, keystoreid);
			// When no copy is made, because keystoreid is null or the KMT_CERT row is absent, the
			// relation row stays deleted with no replacement.
			if (null != newuuid) {
				insertIntoRelationTable(newuuid, keystoreid, alias, devId);
			}
		}
	}

	private void insertIntoRelationTable(String newuuid, String keystoreid, String alias, int devId) throws Exception {
		relnInsPS.setObject(1, newuuid);
		relnInsPS.setObject(2, keystoreid);
		relnInsPS.setObject(3, alias);
		relnInsPS.setObject(4, devId);
		relnInsPS.execute();
	}

	private void deleteFromRelationTable(String alias, String uuid) throws Exception {
		relnDelPS.setObject(1, alias);
		relnDelPS.setObject(2, uuid);
		relnDelPS.execute();
	}

	/**
	 * Parameter 1 always receives the new UUID, so this relies on UUID being the first column of
	 * KMT_CERT; every other column is copied as is, except VERSION.
	 */
	private String createNewCertWithAlias(Connection tgtConn, String uuid, String alias, String keystoreId) throws Exception {
		if (null == keystoreId) {
			log("keystoreId is null for alias " + alias + "." + " so not creating a cert for this entry");
			return null;
		}

		PreparedStatement certSelStmt = tgtConn.prepareStatement("Select * "
				+ " from "
				+ "KMT_CERT"
				+ " where UUID = ?");
		certSelStmt.setString(1, uuid);
		ResultSet certRs = certSelStmt.executeQuery();
		// The insert is built once from the metadata of the first copied row and reused
		// afterwards, since every copy targets the same KMT_CERT columns.
		if (null == certInsPS) {
			prepareStatement(tgtConn, certRs.getMetaData());
		}
		if (certRs.next()) {
			String newUUID = getNewUUID();
			certInsPS.setObject(1, newUUID);
			for(int colCntr=2; colCntr <= colCnt; colCntr++){
				// The copy starts with VERSION 0 instead of the original certificate's version.
				if ( versionColIdx == colCntr )
					certInsPS.setObject(colCntr, 0); 
				else
					certInsPS.setObject(colCntr, certRs.getObject(colCntr)); 
			}
			certInsPS.execute();
			return newUUID;
		}
		return null;
	}

	private String getNewUUID() {
		return UUIDFactory.getInstance().createUUID("CERTIFICATE");
	}

	/**
	 * Lists every column in result-set order with one placeholder each; for example, columns UUID,
	 * ALIAS, VERSION give "INSERT INTO KMT_CERT (UUID, ALIAS, VERSION) VALUES (?, ?, ?)" and set
	 * versionColIdx to 3.
	 */
	private void prepareStatement(Connection tgtConn, ResultSetMetaData rsmd) throws Exception {
		colCnt = rsmd.getColumnCount();
		StringBuffer sb = new StringBuffer("INSERT INTO KMT_CERT (");  //$NON-NLS-1$
		for(int colCntr=1; colCntr <= colCnt; colCntr++){
			String colName = rsmd.getColumnName(colCntr);
			sb.append(colName);
			if ( colName.equalsIgnoreCase(VERSION) )
				versionColIdx = colCntr;
			if ( colCntr < colCnt )
				sb.append(", "); //$NON-NLS-1$
		}
		sb.append(") VALUES ("); //$NON-NLS-1$
		for(int colCntr=1; colCntr <= colCnt; colCntr++){
			sb.append('?');
			if ( colCntr < colCnt )
				sb.append(", "); //$NON-NLS-1$
		}
		sb.append(')'); 
		certInsPS = tgtConn.prepareStatement( sb.toString() );
	}

	private void populateDBFromGroup(String tbl, Connection tgtConn,
			ResultSet srcRs, PreparedStatement pstmt) throws Exception {
		// COLS and INSERT_COLS list ALIAS, DEVICE_TYPE_ID, KEYSTOREID and UUID in the same
		// relative order, so after LAST_UPDATE_TIMESTAMP is skipped, UUID (fifth in COLS) binds to
		// parameter 4 as it should.
		COLS colArr[] = COLS.values();
		int newColCntr=0;
		for ( int i=0; i<colArr.length; i++ ) {
			if ( skipColumn( colArr[i].name() ) )
				continue;
			newColCntr++;
			if ( isNewColumn( colArr[i].name() ) )
				pstmt.setObject(newColCntr, getObjectForColumn(colArr[i].name(), srcRs) );
			else
				pstmt.setObject(newColCntr, srcRs.getObject( colArr[i].name() ) );
		}
		pstmt.execute();
	}

	/**
	 * Returns null for any column that is neither DEVICE_TYPE_ID nor KEYSTOREID.
	 */
	private Object getObjectForColumn(String colName, ResultSet srcRs)
			throws Exception {
		Object retObj=null;
		if ( NEW_COLS.DEVICE_TYPE_ID.name().equals(colName) ) {
			String uuid = srcRs.getString(COLS.UUID.name());
			String alias = srcRs.getString(COLS.ALIAS.name());
			int devTypeId = identifyDeviceType(uuid, alias);
			log("Device Type for " + alias + " & " + uuid + " = " + devTypeId);
			return devTypeId;
		}
		else if ( NEW_COLS.KEYSTOREID.name().equals(colName) ) {
			return v25KeystrId;
		}
		return retObj;
	}
	
	/**
	 * Config aliases are applied first, then KMT_DEVICE. For example, an alias equal to both
	 * sslAlias and jagAlias1 returns CONFLICTED (11) without querying. An alias equal only to
	 * jagAlias1 starts as TS3592 (1), and any KMT_DEVICE row with a DEVICETYPE other than 1 turns
	 * it into CONFLICTED.
	 */
	private int identifyDeviceType(String uuid, String alias) {
		int devTypeId = DEVICE_TYPES.UNKNOWN.ordinal();
		if ((sslAlias != null) && (sslAlias.equalsIgnoreCase(alias))) {
			devTypeId = DEVICE_TYPES.SSL.ordinal();
		}
		if ((jagAlias1 != null) && (jagAlias1.equalsIgnoreCase(alias))) {
			if (devTypeId == DEVICE_TYPES.UNKNOWN.ordinal()) {
				devTypeId = DEVICE_TYPES.TS3592.ordinal();
			} else if(devTypeId == DEVICE_TYPES.SSL.ordinal()) {
				devTypeId = DEVICE_TYPES.CONFLICTED.ordinal();
			}
		}
		// A jagAlias2 match keeps or sets TS3592 when the type is UNKNOWN or TS3592; after an SSL
		// match it becomes CONFLICTED. This comparison is case-sensitive, unlike the two above.
		if ((jagAlias2 != null) && (jagAlias2.equals(alias))) {
			if ((devTypeId == DEVICE_TYPES.UNKNOWN.ordinal()) ||
					(devTypeId == DEVICE_TYPES.TS3592.ordinal())) {
				devTypeId = DEVICE_TYPES.TS3592.ordinal();
			} else {
				devTypeId = DEVICE_TYPES.CONFLICTED.ordinal();
			}
		}
		if (devTypeId == DEVICE_TYPES.CONFLICTED.ordinal()) {
			return devTypeId;
		}
		try {
			devSelPSAlias1.setObject(1, alias);
			ResultSet devTypeRs = devSelPSAlias1.executeQuery();
			// While the type is still UNKNOWN, the first differing DEVICETYPE is adopted; any
			// later differing value makes it CONFLICTED and stops the scan. The KEYALIAS2 pass
			// below uses the same rule.
			while (devTypeRs.next()) {
				int devTypeInt = devTypeRs.getInt(1);
				if (devTypeInt != devTypeId) {
					if (devTypeId == DEVICE_TYPES.UNKNOWN.ordinal()) {
						devTypeId = devTypeInt;
					} else {
						devTypeId = DEVICE_TYPES.CONFLICTED.ordinal();
						break;
					}
				}
			}
			devTypeRs.close();
			if (devTypeId == DEVICE_TYPES.CONFLICTED.ordinal()) {
				return devTypeId;
			}
			devSelPSAlias2.setObject(1, alias);
			devTypeRs = devSelPSAlias2.executeQuery();
			while (devTypeRs.next()) {
				int devTypeInt = devTypeRs.getInt(1);
				if (devTypeInt != devTypeId) {
					if (devTypeId == DEVICE_TYPES.UNKNOWN.ordinal()) {
						devTypeId = devTypeInt;
					} else {
						devTypeId = DEVICE_TYPES.CONFLICTED.ordinal();
						break;
					}
				}
			}
			devTypeRs.close();
		} catch (Throwable e) {
			logException(e);
		}

		return devTypeId;
	}

	private boolean isNewColumn(String colName) {
		NEW_COLS colArr[] = NEW_COLS.values();
		for ( int i=0; i<colArr.length; i++ )
			if ( colArr[i].name().equalsIgnoreCase(colName) )
				return true;
		return false;
	}
		
	/**
	 * Returns true for any name not in INSERT_COLS, so only those four columns are bound.
	 */
	private boolean skipColumn(String colName) {
		INSERT_COLS colArr[] = INSERT_COLS.values();
		for ( int i=0; i<colArr.length; i++ )
			if ( colArr[i].name().equalsIgnoreCase(colName) )
				return false;
		return true;
	}

		
	/**
	 * Produces "INSERT INTO KMT_CERTSTR_RN(ALIAS, DEVICE_TYPE_ID, KEYSTOREID, UUID) VALUES (?, ?,
	 * ?, ?)" for the relation table.
	 */
	private String getSQLForPreparedStatement(String tbl) {
		StringBuffer sb = new StringBuffer("INSERT INTO ").append(tbl).append("("); //$NON-NLS-1$ //$NON-NLS-2$
		INSERT_COLS colArr[] = INSERT_COLS.values();
		for ( int i=0; i<colArr.length; i++ ) {
			sb.append(colArr[i]);
			if ( i < colArr.length-1 )
				sb.append(", "); //$NON-NLS-1$
		}
		sb.append(") VALUES ("); //$NON-NLS-1$
		for ( int i=0; i<colArr.length; i++ ) {
			sb.append('?');
			if ( i < colArr.length-1 )
				sb.append(", "); //$NON-NLS-1$
		}
		sb.append(')'); 
		return sb.toString();
	}
		
	/**
	 * Returns the UUID of the keystore named defaultKeyStore. No row, a null or blank UUID, or any
	 * exception all yield DUMMY-KEYSTORE-1.
	 */
	protected String getKeystoreId(Connection tgtConn) {
		String retVal=DEFAULT_KEYSTR_UUID;
		try {
			Statement stmt = tgtConn.createStatement();
			ResultSet rs=stmt.executeQuery("SELECT UUID FROM KMT_KEYSTR WHERE KEYSTORENAME = '" + DEFAULT_KESTR_NAME + "'" );
			if ( rs.next() )
				retVal = rs.getString(1);
			if ( retVal == null || retVal.trim().length() == 0 )
				retVal=DEFAULT_KEYSTR_UUID;
		} catch( Exception ig ) {
			retVal=DEFAULT_KEYSTR_UUID;
		}
		return retVal;
	}

}
