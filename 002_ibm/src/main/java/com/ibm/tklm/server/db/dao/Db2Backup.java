/*
 * Takes online DB2 backups of the server's database and tracks when the last backup happened.
 * backup reads the JDBC URL from DataBaseMetaData and extracts the database name with parseURL. It
 * then runs the backup through the Backup helper, fills a KLMBackupDatabaseItem from the returned
 * timestamp, locates the backup file on disk and records the backup directory in DataStoreConfig.
 * The KMT_BACKUP table holds the last backup date, which getLastBackupDate reads,
 * updateLastBackupDate sets and initializeBackupTable clears. One shared instance is obtained
 * through getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.BackupException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem;
import com.ibm.tklm.server.db.DataStoreConfig;
import com.ibm.tklm.server.db.dao.jdbc.Backup;
import com.ibm.tklm.server.db.dao.jdbc.DataBaseMetaData;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class Db2Backup extends TklmEntity {

	private static final String className = Db2Backup.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	
	// utc date pattern
	private static final String UTC_DATE_FORMAT = "yyyy-MM-dd-HH.mm.ss";
	
	public static final String TABLE_NAME = "KMT_BACKUP";
	public static final String COLUMN_LASTBACKUPDATE = "LASTBACKUPDATE";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	
	/**
	 * The query has no WHERE clause, so it reads LASTBACKUPDATE from every row; callers use only
	 * the first.
	 */
	private static final String GET_LASTBACKUPTIMESTAMP = "SELECT " + COLUMN_LASTBACKUPDATE + " FROM " + TABLE_NAME;
	
	private static Db2Backup theInstance;
	
	private Db2Backup(){	
	}
	
	public static Db2Backup getInstance(){
		if(theInstance == null){
			theInstance = new Db2Backup();
		}
		return theInstance;
	}
	
	/**
	 * Returns null when the backup result set has no row. The backup directory is still written to
	 * the configuration in that case.
	 */
	public KLMBackupDatabaseItem backup(final String backupDirectoryPath, Connection conn)
			throws TklmDataStoreException {

		String methodName = "backup";
		debug.entry("klmstoreapi", className, methodName);
		String backupTimeStamp = null;
		KLMBackupDatabaseItem backupDb = null;
	    
	    // A supplied connection refreshes the cached metadata first, so the URL and product
	    // version below describe that connection. With null, the existing metadata is used as it
	    // stands.
	    if(conn != null){
	    	DataBaseMetaData.reinitialize(conn);
	    }
		
		String url = DataBaseMetaData.getInstance().getURL();
		String dbVersion=DataBaseMetaData.getInstance().getProductVersion();
		String databaseName = parseURL(url);
		// The database name is checked before the directory, so a bad URL is reported even when
		// the directory is also null.
		if (databaseName == null) {
			BackupException be = new BackupException("CTGKM0802E", new Object[]{url});
			be.setExceptionType(BackupException.DBNAME);
			throw be;
		}

		if (backupDirectoryPath == null) {
			BackupException be =  new BackupException("CTGKM0803E");
			be.setExceptionType(BackupException.BACKUPDIR);
			throw be;
		}

		Backup backup = new Backup();
		ResultSet rs = null;
		try {
			rs = backup.backup(databaseName, backupDirectoryPath, conn );
			// Only the first row is read. Its first column is the backup timestamp, which is later
			// matched against file names in the backup directory.
			if (rs.next()) {
				// first column is backup's date and time
				backupDb = new KLMBackupDatabaseItem();
				backupTimeStamp = rs.getString(1);
				debug.trace("klmstoreapi", className, methodName, "Timestamp=" + backupTimeStamp);
				backupDb.setDatabaseType(KLMBackupDatabaseItem.DB_TYPE.DB2);
				backupDb.setBackupTimestamp(backupTimeStamp);	
				backupDb.setDBVersion(dbVersion);
				// The stop time for a later roll-forward is the current time at the moment the row
				// is read, not the backup timestamp.
				String rollforwardStopTime = createRestoreUTCStoptime(new Date());
	            debug.trace("klmstoreapi", className, methodName, "rollforwardStopTime=" + rollforwardStopTime);
				backupDb.setRollforwardStopTime(rollforwardStopTime);
				backupDb.setBackupDirectoryPath(backupDirectoryPath);
				
			}
		} catch (SQLException sqlEx) {
			// Specific SQL errors are checked in this order and mapped to typed BackupExceptions:
			// online backup not enabled, invalid path, then no disk space. Any other error goes to
			// the shared handler.
			if (Utils.isOnlineBackupNotEnabled(sqlEx)) {
				BackupException be =  new BackupException("CTGKM0804E");
				be.setExceptionType(BackupException.ONLINE_BACK_NOT_ENABLED);
				throw be;
			}
			if (Utils.isInvalidBackupPath(sqlEx)) {
				BackupException be =  new BackupException("CTGKM0805E",
						new Object[]{backupDirectoryPath});
				be.setExceptionType(BackupException.INVALIDPATH);
				throw be;
			}
			if (Utils.isNoDiskSpaceError(sqlEx)) {
				BackupException be =  new BackupException("CTGKM0915E",
						new Object[]{backupDirectoryPath});
				be.setExceptionType(BackupException.NODISKSPACE);
				throw be;
			}
			
			Utils.defaultSqlExceptionHandler(Db2Backup.class.getName(), methodName, sqlEx);
		} finally {
			try {
				if(rs != null) {
					rs.close();
					rs = null;
				}
			} catch (SQLException sql1Ex) {
				Utils.defaultSqlExceptionHandler(Db2Backup.class.getName(), methodName, sql1Ex);
			}
		}

		// set the backup file name
		if (backupDb != null) {
			// Runs only when a row was read, because the file search needs the timestamp and
			// directory set above.
			setDB2BackupFileName(backupDb);
		}
		try {
			// The directory is saved under tklm.backup.db2.dir and the configuration is written
			// out. A KLMException from either step is traced and wrapped.
			DataStoreConfig.getInstance().replace(
					"tklm.backup.db2.dir", backupDirectoryPath);
			DataStoreConfig.getInstance().write();
		} catch (KLMException e) {
			debug.trace("klmstoreapi", className, methodName, e);
			throw new TklmDataStoreException(e);
		}
		
		debug.exit("klmstoreapi", className, methodName);
		return backupDb;
	}
	
	public KLMBackupDatabaseItem backup(final String backupDirectoryPath)
	throws TklmDataStoreException {
		// Uses the cached database metadata as it stands, without refreshing it from a connection.
		return backup(backupDirectoryPath, null);
	}
	
	 /**
     * The database url is in the following form:
	 * protocol <b>":"</b> subprotocol <b>":"</b> host <b>":"</b> port <b>"/"</b> dbname
	 */
	private String parseURL(String dbUrl) {
		final String methodName = "parseURL(dbUrl)";
		debug.entry("klmstoreapi", className, methodName);
		String protocol = null;
		String colon = null;
		String subProtocol = null;
		String slash1 = null;
		String slash2 = null;
		String port = null;
		String host = null;
		String dbName = null;

		if(dbUrl != null) {
			debug.trace("klmstoreapi", className, methodName, "dbUrl=" + dbUrl);
			StringTokenizer st = new StringTokenizer(dbUrl, ":/", true);
			if (!st.hasMoreTokens()) {
				return null;
			}
			protocol = st.nextToken();
			if (protocol == null) {
				return null;
			}
			// Protocol and subprotocol are compared case-insensitively, so only jdbc:db2 URLs get
			// past these checks.
			if (!protocol.toLowerCase().equals("jdbc")) {
				return null;
			}
			debug.trace("klmstoreapi", className, methodName, "protocol=" + protocol);
			if (!st.hasMoreTokens()) {
				return null;
			}
			colon = st.nextToken();
			if (colon == null) {
				return null;
			}
			if (!colon.equals(":")) {
				return null;
			}
			debug.trace("klmstoreapi", className, methodName, "colon=" + colon);
			if (!st.hasMoreTokens()) {
				return null;
			}
			subProtocol = st.nextToken();
			if (subProtocol == null) {
				return null;
			}
			if (!subProtocol.toLowerCase().equals("db2")) {
				return null;
			}
			debug.trace("klmstoreapi", className, methodName, "subProtocol=" + subProtocol);
			if (!st.hasMoreTokens()) {
				return null;
			}
			colon = st.nextToken();
			if (colon == null) {
				return null;
			}
			if (!colon.equals(":")) {
				return null;
			}
			if (!st.hasMoreTokens()) {
				return null;
			}
			// At least one of the two tokens after jdbc:db2: must be '/'. For jdbc:db2:MYDB these
			// tokens are MYDB and an empty string, so null is returned.
			slash1 = st.nextToken();
			slash2 = "";
			if (st.hasMoreTokens()) {
				slash2 = st.nextToken();
			}
	
			if (slash1 == null || slash2 == null) {
				return null;
			}
			if (!slash1.equals("/") && !slash2.equals("/")) {
				return null;
			}
			debug.trace("klmstoreapi", className, methodName, "slash1=" + slash1);
			debug.trace("klmstoreapi", className, methodName, "slash2=" + slash2);
			if (!st.hasMoreTokens()) {
				return null;
			}
			String Token = st.nextToken();
			if (Token == null) {
				return null;
			}
			if (!Token.equals(":") && !Token.equals("/")) {
				host = Token;
				if (!st.hasMoreTokens()) {
					return null;
				}
				Token = st.nextToken();
				
				debug.trace("klmstoreapi", className, methodName, "host=" + host);
			}
			if (Token.equals(":") && st.hasMoreTokens()) {
				Token = st.nextToken();
				port = Token;
				debug.trace("klmstoreapi", className, methodName, "port=" + port);
				if (st.hasMoreTokens()) {
					Token = st.nextToken();
				}
			}
			if (Token.equals("/")) {
				if (!st.hasMoreTokens()) {
					return null;
				}
				dbName = st.nextToken();
				debug.trace("klmstoreapi", className, methodName, "dbName=" + dbName);
			}
		}
		
		debug.exit("klmstoreapi", className, methodName);
		return dbName;
	}
	
	/**
	 * Finds the backup image by name. The first plain file, in listFiles order, whose name
	 * contains the backup timestamp has its canonical path stored on the item. A null or missing
	 * directory leaves the item unchanged.
	 */
	private void setDB2BackupFileName(KLMBackupDatabaseItem databaseItem){
		String dirPath = databaseItem.getBackupDirectoryPath();
		if(dirPath == null){
			return;
		}
		
		File fileDir = new File(dirPath);
		if(!fileDir.exists()){
			return;
		}
		
		String timestamp = databaseItem.getBackupTimestamp();
		
		File [] backupFiles = fileDir.listFiles();
		
		for(File f: backupFiles){
			if(f.isDirectory()){
				continue;
			}
			
			String fileName = f.getName();
			if(fileName.contains(timestamp)){
				try {
					databaseItem.setBackupFilePath(f.getCanonicalPath());
					return;
				} catch (IOException e) {
					// If the canonical path cannot be resolved, the stack trace is printed and the
					// file path stays unset.
					e.printStackTrace();
					return;
				}
				
			}
		}
	}
	
    /**
     * Formats in the JVM's default time zone, with dashes between the date fields and before the
     * time, and dots between hour, minute and second.
     */
    public static String createRestoreUTCStoptime(Date date) {
        DateFormat df = new SimpleDateFormat(
        		UTC_DATE_FORMAT);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(date);
    }
    
    public Date getLastBackupDate() throws TklmDataStoreException {
    	String methodName = "getLastBackupTimestamp ()";
    	debug.entry("admin", className, methodName);
    	Search search = new Search();
    	String sql = GET_LASTBACKUPTIMESTAMP;

    	NamedParameters filterParams = new NamedParameters();

    	// An empty parameter set is passed because the query has no placeholders.
    	ResultSet rs = search.executeSQL(sql, filterParams);
    	try {

    		// An empty table gives null; otherwise the first row's LASTBACKUPDATE timestamp is
    		// returned.
    		if (rs != null && rs.next()) {
    			return rs.getTimestamp(1);
    		} else {
    			return null;
    		}
    	} catch (SQLException sqlException) {
    		Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
    		// If the shared handler returns instead of throwing, the method returns null.
    		return null;
    	} finally {
    		try {
    			if (rs != null) {
    				rs.getStatement().close();
    				rs.close();
    				rs = null;
    			}
    		} catch (SQLException sqlException) {
    			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
    		}
    	}
    }
    
    public void updateLastBackupDate(Date lastBackupDate) throws TklmDataStoreException {
    	String methodName = "updateLastBackupTimestamp (timestamp)";
    	debug.entry("admin",
    			className, methodName);
    	Update update = new Update();

    	NamedParameters filterParams = new NamedParameters();

    	NamedParameters updateParams = new NamedParameters();
    	// A null date clears LASTBACKUPDATE and leaves LAST_UPDATE_TIMESTAMP as it was. A real
    	// date sets both columns, each converted to UTC.
    	if(lastBackupDate == null){
    		updateParams.addParam(COLUMN_LASTBACKUPDATE, (Timestamp) null);
    	}
    	else{
    		Timestamp ts = TKLMUtil.formatDateToUTC(lastBackupDate);
    		updateParams.addParam(COLUMN_LASTBACKUPDATE, ts);
    		updateParams.addParam(COLUMN_LASTUPDATETIMESTAMP, TKLMUtil.formatDateToUTC(new Date()));
    	}

    	// No filter parameters are given to the update.
    	update.execute(TABLE_NAME, "", updateParams, filterParams);
    	debug.exit("admin",
    			className, methodName);
    }
    
    public int initializeBackupTable() throws TklmDataStoreException{
    	String methodName = "initializeBackupTable ()";
    	debug.entry("admin",
    			className, methodName);
    	
    	int rowsDeleted = 0;
    	Statement stmnt = null;
    	try {
    		// Removes every row of KMT_BACKUP and returns how many were deleted. If the delete
    		// fails and the handler returns, 0 is returned.
    		String statementText = "DELETE FROM " + TABLE_NAME;
    		stmnt = Utils.createStatement();
    		rowsDeleted = stmnt.executeUpdate(statementText);
    	} catch (SQLException e) {
    		e.printStackTrace();
    		Utils.defaultSqlExceptionHandler(className, methodName, e);
    	}
    	finally{
    		if(stmnt != null){
    			try {
					stmnt.close();
				} catch (SQLException sqlException) {
					Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
				}
    		}
    	}
    	debug.trace("admin", className, methodName, "Rows deleted: " + rowsDeleted);
    	return rowsDeleted;
    
    }
    
}
