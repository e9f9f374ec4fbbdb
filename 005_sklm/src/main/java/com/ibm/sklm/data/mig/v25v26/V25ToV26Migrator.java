/*
 * Migrates a key-manager database to a newer schema over two JDBC connections, a source and a
 * target. The constructor reads a status file of tables already migrated and builds a map from
 * table name to handler. migrate() then lists the target's tables, orders them so foreign-key
 * parents come first, empties the target tables it will refill, and hands each table to its
 * handler. Each handled or skipped table is recorded in the shared finished set, so a rerun can
 * resume. Separate entry points rebuild client records from certificates, shift timestamp columns
 * and export scheduled rollover tasks to a text file; migrate() should run before
 * handleTimestampChanges() and migrateRolloverTasks(), because only it sets the source schema they
 * reuse.
 */
package com.ibm.sklm.data.mig.v25v26;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.common.ISKLMMigrator;
import com.ibm.sklm.data.mig.common.ITableDataMigrator;
import com.ibm.sklm.data.mig.common.PropertyConstants;
import com.ibm.sklm.data.mig.common.TableRelationData;
import com.ibm.sklm.data.mig.v27v30.GenericTableDataMigrator2;
import com.ibm.sklm.im.helper.Util;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.kmip.ThumbCredential;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Holds the per-run state: the handler map, the finished-table set that getFinishedTables()
 * exposes, and the source schema chosen during migrate().
 */
public class V25ToV26Migrator implements ISKLMMigrator{	
	
	
	/**
	 * Maps each target table name from Constants.TGT_DB_TABLES to the handler that copies its
	 * rows. One GenericTableDataMigrator instance is shared by all tables without a custom
	 * handler. A value is null when a custom table has no entry in getCustomDataHandler().
	 */
	protected Map<String, ITableDataMigrator> dataHandlers = null;
	/**
	 * Connection, schema and status-file settings keyed by PropertyConstants names; the
	 * constructor replaces this only with a non-null argument.
	 */
	protected Properties props = new Properties();
	/**
	 * Destination for log(); until setLogOutputStream() supplies a stream, messages go to standard
	 * output.
	 */
	protected FileOutputStream logOut;
	/**
	 * Sorted set of table names already migrated or skipped. It is seeded from the status file and
	 * grown by addToFinished(), and it makes migrate() and deleteAll() leave those tables alone on
	 * a rerun.
	 */
	protected Set<String> finishedTables;
	/**
	 * Source schema read from sklmInstall.properties during migrate(); while null, source
	 * connections keep their default schema.
	 */
	private String currentSchema = null;

	/**
	 * Builds the finished set before the handler map; neither step opens a connection.
	 */
	public V25ToV26Migrator(Properties props) {
		super();
		if(props!=null)
			this.props = props;
		loadFinishedTables();
		loadDataHandlers();
	}
	
	/**
	 * Reads the TABLES_MIGRATED entry of the status file named by MIG_STATUS_FILE_PATH. A missing
	 * path, a missing file or a blank entry leaves the set empty, and any failure is logged rather
	 * than thrown.
	 */
	private void loadFinishedTables() {
		try{
			finishedTables = new TreeSet<String>();
			if(props==null)
				return;
			String filePath = props
					.getProperty(PropertyConstants.MIG_STATUS_FILE_PATH.name());
			
			if(filePath==null)
				return;
			File fl = new File(filePath);
			if(!fl.isFile())
				return;
			Properties prop = new Properties();
			FileInputStream fin = new FileInputStream(filePath);
			prop.load(fin);
			String str = prop.getProperty(PropertyConstants.TABLES_MIGRATED.name());
			if(str==null||str.trim().length()==0)
				return;
			// Splits the semicolon list: "A;;B" yields A and B. Blank pieces are dropped, and the
			// other pieces are added as they stand, without trimming.
			String[] names = str.split(";");
			for(int i = 0;i<names.length;i++){
				if(names[i].trim().length()==0)
					continue;
				finishedTables.add(names[i]);
			}
			fin.close();
		}catch(Exception e){
			logException(e);
		}
	}
	/**
	 * Pushes the stream into every non-null handler as the LOG_STREAM property. The handlers were
	 * built in the constructor while logOut was still null, so this call is what hands them the
	 * stream.
	 */
	public void setLogOutputStream(FileOutputStream out){
		logOut = out;
		if(logOut!=null){
			for(ITableDataMigrator mig:dataHandlers.values()){
				if(mig!=null)
				mig.addCustomProperty(PropertyConstants.LOG_STREAM.name(), logOut);
			}
		}
	}
	/**
	 * Visits every target table enum value. Names listed in V25TOV26_CUSTOM_DATA_TABLES get a
	 * fresh handler from getCustomDataHandler(); all others share one GenericTableDataMigrator.
	 */
	protected void loadDataHandlers() {
		dataHandlers = new HashMap<String, ITableDataMigrator>();
		Constants.TGT_DB_TABLES[] names = Constants.TGT_DB_TABLES.values();
		GenericTableDataMigrator standardMigrator = new GenericTableDataMigrator();
		// logOut is still null during construction; setLogOutputStream() sets this property again
		// later.
		standardMigrator.addCustomProperty(PropertyConstants.LOG_STREAM.name(), logOut);
		for(int i = 0;i<names.length;i++){
				if(needsCustomDataHandler(names[i].name())){
					ITableDataMigrator migrator = getCustomDataHandler(names[i].name(),props);
					dataHandlers.put(names[i].name(),migrator);
				}else{
						dataHandlers.put(names[i].name(),standardMigrator);
				}
		}
	}
	/**
	 * Chooses by exact table name. Four tables get dedicated handlers and four more get a
	 * GenericTableDataMigrator2. Any other custom table gets null, which migrate() treats as
	 * nothing to copy. Subclasses can override this to map further tables.
	 */
	protected ITableDataMigrator getCustomDataHandler(String tableName,Properties props){
		if(Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_SECRET_DATA.name().equals(tableName))
			return new V26KMIPSecretDataHandler();
		if(Constants.TGT_DB_TABLES.KMT_GROUP_MEMBERS.name().equals(tableName))
			return new V26KMTGroupMemberDataHandler();
		if(Constants.TGT_DB_TABLES.KMT_CERT.name().equals(tableName))
			return new KMTCertDataHandler();
		if(Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name().equals(tableName))
			return new KMTDeviceTypeHandler();
		
		if(Constants.TGT_DB_TABLES.KMT_CHANGESET_TRACK.name().equals(tableName))
			return new GenericTableDataMigrator2();
	
		if(Constants.TGT_DB_TABLES.KMT_KMIP_WRAPDATA.name().equals(tableName))
			return new GenericTableDataMigrator2();
		
		if(Constants.TGT_DB_TABLES.KMT_OBJECT_CLIENT_RN.name().equals(tableName))
			return new GenericTableDataMigrator2();
		
		if(Constants.TGT_DB_TABLES.KMT_SCH_TASK.name().equals(tableName))
			return new GenericTableDataMigrator2();

		return null;
	}
	/**
	 * Runs the table copy. Any exception raised in the delete-and-copy phase is logged with its
	 * stack and rethrown to the caller.
	 */
	public void migrate() throws Exception{
		Connection sourceConnection = getConnection(props,true);
		// Must run before the source connection is used, because the table relations are read
		// through it. currentSchema set here is also reused by handleTimestampChanges() and
		// migrateRolloverTasks().
		setCurrentSchemaForV40ToV41DomainMigration();
		if(currentSchema!=null)
			sourceConnection.setSchema(currentSchema);
		Connection targetConnection = getConnection(props,false);
		ResultSet tableList = listAllTables(targetConnection,props.getProperty(PropertyConstants.TGT_DB_SCHEMA.name()));
		// Table names come from the target, but their foreign-key parents come from the source
		// metadata.
		List relatedTables = deriveTableRelations(tableList,sourceConnection);
		log("Table size = "+relatedTables.size());
		try{
			// Clears target rows before any copy, so the handlers insert into emptied tables.
			// Tables already finished are not cleared, which keeps rows copied by an earlier run.
			deleteAll(relatedTables,targetConnection);
			for(Iterator<TableRelationData> i = relatedTables.iterator();i.hasNext();){
				TableRelationData tblRlt = i.next();
				// Resume point: tables named in the status file, or handled earlier in this run,
				// are passed over.
				if(alreadyFinished(tblRlt.getTableName())){
					log("Data migration handled already for "+tblRlt.getTableName());
					continue;
				}
				// Skipped tables are still marked finished, so they appear in getFinishedTables()
				// alongside migrated ones.
				if(skipTable(tblRlt.getTableName())){
					log("Skipping table "+tblRlt.getTableName());
					addToFinished(tblRlt.getTableName());
					continue;
				}
				ITableDataMigrator mig = dataHandlers.get(tblRlt.getTableName());
				log("Handling table "+tblRlt+ " mig = "+mig);
				// A null handler copies nothing, yet the table is still marked finished below.
				if(mig!=null)
					mig.migrateData(tblRlt.getTableName(), tblRlt.getTableName(), sourceConnection, targetConnection);
				addToFinished(tblRlt.getTableName());
			}
		}catch(Exception e){
			logException(e);
			throw e;
		}
		
	}
	/**
	 * Takes SRC_DB_SCHEMA from the install properties when it is present. Otherwise currentSchema
	 * is left as it was and only a message is logged.
	 */
	private void setCurrentSchemaForV40ToV41DomainMigration() {
		Properties sklmInstallProps = getInstallProperties();
		
		if (sklmInstallProps != null
				&& sklmInstallProps.getProperty("SRC_DB_SCHEMA") != null) {
			this.currentSchema = sklmInstallProps.getProperty("SRC_DB_SCHEMA");
			log("setting current schema value to : " + currentSchema);
		} else {
			log("property SRC_DB_SCHEMA is not defined in install properties, continuing with the migration");
		}
	}
	/**
	 * Loads sklmInstall.properties from the temp directory. It returns null when the file is
	 * absent; if loading fails, it returns a Properties object that may be empty.
	 */
	private Properties getInstallProperties() {
		
		String tempPath = getTempDir();
		File prop = null;
		Properties sklmInstallProps=null;
		prop = new File(tempPath, "sklmInstall.properties");
		if (prop.isFile()) {
			log("properties file exist, setting right source schema name for migration on domain managed machines");
			sklmInstallProps = new Properties();
			try {
				sklmInstallProps.load(new FileInputStream(prop));
			} catch (Exception e) {
				log("problems occured in loading install properties file");
				e.printStackTrace();
			}
		} else {
			log("properties file doesnt exist, continuing with the migration on normal machines");
		}
		return sklmInstallProps;
	}
	/**
	 * On Windows this uses the temp environment variable, elsewhere the java.io.tmpdir system
	 * property. A null result makes new File(parent, name) resolve the name against the working
	 * directory.
	 */
	private static String getTempDir(){
		String tempPath = null;
		if(Util.isWindows()){		
			tempPath = System.getenv("temp");
		}else{
			tempPath = System.getProperty("java.io.tmpdir");
		}
		return tempPath;
	}
	
	
	protected void addToFinished(String table){
		finishedTables.add(table);
	}
	/**
	 * Returns a sorted copy of the finished names, or an empty array when the set was never built.
	 */
	public String[] getFinishedTables(){
		if(finishedTables!=null){
			return finishedTables.toArray(new String[]{});
		}
		return new String[]{};
	}
	/**
	 * Matches the exact, case-sensitive name against the private SKIP_TABLES_V25 list.
	 */
	protected boolean skipTable(String tableName){
		SKIP_TABLES_V25[] tbl25 = SKIP_TABLES_V25.values();
		for(int i = 0;i<tbl25.length;i++){
			if(tbl25[i].name().equals(tableName))
				return true;
		}
		return false;
	}
	/**
	 * Prefixes each message with Date.toString() and ends it with a newline. Bytes use the
	 * platform default charset, and output errors are swallowed so that logging cannot stop the
	 * migration.
	 */
	protected void log(String message){
		try{
			String msg = new Date() +" "+message+"\n";
			if(logOut==null){
				System.out.println(msg);
			}else
				logOut.write(msg.getBytes());
		}catch(Exception e){}
	}
	/**
	 * Logs every table in the list first, then deletes only those that are known target tables,
	 * not skipped and not finished. One Statement serves all the deletes.
	 */
	protected void deleteAll(List<TableRelationData> data,Connection con) throws Exception{
		Statement stmt = con.createStatement();
		String delete = "delete from ";
		
		log("Data from following tables will be truncated.");
		for(TableRelationData tble:data){
			log("\t\t"+tble.getTableName());
		}
		for(TableRelationData tble:data){
			if(targetTableExists(tble.getTableName())&&!skipTable(tble.getTableName())&&!alreadyFinished(tble.getTableName())){
				// KMT_MACHINE_DEVICE is emptied just before KMT_MACHINE, whether or not it is in
				// the list itself.
				if(Constants.TGT_DB_TABLES.KMT_MACHINE.name().equals(tble.getTableName())){
					log("Delete "+delete+ Constants.TGT_DB_TABLES.KMT_MACHINE_DEVICE.name() +" && "+tble.getTableName());
					stmt.execute(delete+ Constants.TGT_DB_TABLES.KMT_MACHINE_DEVICE.name());
					stmt.execute(delete+tble.getTableName());
				}else if(Constants.TGT_DB_TABLES.KMT_CERT.name().equals(tble.getTableName())){
					log("Delete "+ delete +Constants.TGT_DB_TABLES.KMT_MM_AGENT_TRUSTSTORE.name() + " && "+tble.getTableName());					
					stmt.execute(delete+Constants.TGT_DB_TABLES.KMT_MM_AGENT_TRUSTSTORE.name());
					stmt.execute(delete+ tble.getTableName());
				} else {
					log("Delete "+delete+ tble.getTableName());
					stmt.execute(delete+ tble.getTableName());
				} 
				
			}
		}
	}
	protected boolean alreadyFinished(String table){
		if(finishedTables.contains(table))
			return true;
		return false;
	}
	/**
	 * True only for names present in Constants.TGT_DB_TABLES, compared case-sensitively; other
	 * listed tables are never deleted.
	 */
	private boolean targetTableExists(String table){
		Constants.TGT_DB_TABLES[] names = Constants.TGT_DB_TABLES.values();
		for(int i = 0;i<names.length;i++){
			if(names[i].name().equals(table))
				return true;
		}
		return false;
	} 
	/**
	 * Wraps each listed name with its parent tables and returns the list in parent-first order.
	 * Any exception is printed and null is returned.
	 */
	protected List<TableRelationData> deriveTableRelations(ResultSet data,Connection con){
		try{
			List<TableRelationData> relations = new ArrayList<TableRelationData>();
			while(data.next()){
				// Column 1 holds the upper-cased table name produced by listAllTables().
				String tbl = data.getObject(1).toString();
				TableRelationData rlt = new TableRelationData(tbl);
				rlt.setParentTables(getDependantTables(con,tbl));
				relations.add(rlt);
			}
			return sort(relations);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Builds the order in one pass. A table with no parents goes to the front; otherwise each of
	 * its parents is appended if absent, then the table itself. Example: A (no parents), B (parent
	 * C), C (no parents) gives [A], then [A, C, B], and C is then already present.
	 */
	protected List<TableRelationData> sort(List<TableRelationData> data){
		ArrayList<TableRelationData> tableRelation = new ArrayList<TableRelationData>();
		for(TableRelationData rltData:data){
			if(!rltData.hasParents()){
				addToList(tableRelation,rltData,0);
				continue;
			}
			String parents[] = rltData.getParentTables();
			for(int i = 0;i<parents.length;i++){
				addToList(tableRelation,findTableRelationData(data,parents[i]),-1);
			}
			addToList(tableRelation,rltData,-1);
		}
		// Logs the input order, then the sorted order.
		printList(data);
		printList(tableRelation);
		return tableRelation;
	}
	/**
	 * Ignores a table whose name is already in the list, so each table appears once. Index -1
	 * means append; any other index inserts at that position.
	 */
	protected void addToList(List<TableRelationData> tableData,TableRelationData data,int index){
		if(!inList(data.getTableName(),tableData)){
				if(index!=-1)
					tableData.add(index,data);
				else
					tableData.add(data);
		}
	}
	protected void printList(List data){
		for(Iterator i=data.iterator();i.hasNext();){
			log(i.next().toString());
		}
	}
	/**
	 * Linear search by exact name; returns null when the name is absent.
	 */
	protected TableRelationData findTableRelationData(List<TableRelationData> tableData,String table){
		for(TableRelationData data:tableData){
			if(table.equals(data.getTableName()))
				return data;
		}
		return null;
	}
	protected boolean inList(String table,List<TableRelationData> tableData){
		for(TableRelationData data:tableData){
			if(table.equals(data.getTableName()))
				return true;
		}
		return false;
	}
	/**
	 * Reads the table's foreign keys from the connection metadata and returns the distinct
	 * referenced table names, upper-cased and sorted. Two keys to the same parent give one entry.
	 */
	protected String[] getDependantTables(Connection con,String table) throws SQLException{
		// The name is lower-cased for the metadata lookup, and the catalog comes from the
		// connection.
		ResultSet rs = con.getMetaData().getImportedKeys(con.getCatalog(), null, table.toLowerCase());
		Set<String> tables = new TreeSet<String>();
		while(rs.next()){
			String tbl = rs.getString("PKTABLE_NAME").toUpperCase();
			tables.add(tbl);
		}
		return tables.toArray(new String[]{});
	}
	/**
	 * A null or blank name counts as custom. Otherwise the trimmed name is compared
	 * case-insensitively with V25TOV26_CUSTOM_DATA_TABLES.
	 */
	protected boolean needsCustomDataHandler(String name){
		if(name==null||name.trim().length()==0)
			return true;
		String str = name.trim();
		Constants.V25TOV26_CUSTOM_DATA_TABLES[] encrypt = Constants.V25TOV26_CUSTOM_DATA_TABLES.values();
		for(int i = 0;i<encrypt.length;i++){
			if(encrypt[i].name().equalsIgnoreCase(str))
				return true;
		}
		return false;
	}
	/**
	 * Returns an open ResultSet of upper-cased table names owned by the given schema user, or null
	 * if preparing or running the query fails.
	 */
	protected ResultSet listAllTables(Connection con,String schema){
		PreparedStatement stmt = null;
		try{
			// The tables of the user that owns the schema; the names are upper-cased, as the
			// handlers and skip lists name them.
			stmt = con.prepareStatement("Select upper(tablename) from pg_tables where upper(tableowner) = ?");
		}catch(SQLException sqex){
			sqex.printStackTrace();
			return null;
		}
		try{			
			// Upper-cases the schema so it compares with upper(tableowner).
			stmt.setString(1, schema.toUpperCase());
			return stmt.executeQuery();
		}catch(SQLException sqex){
			sqex.printStackTrace();
			return null;
		}
			
	}
	
	/**
	 * Tables that migrate() never copies and deleteAll() never clears directly; names are matched
	 * exactly.
	 */
	private enum SKIP_TABLES_V25{
		KMT_NOTIFICATIONS,KMT_NOTIFICATION_POLICY,KMT_TEMPL,KMT_KEYSTR,KMT_OBJECT,KMT_OBJECT_CLIENT_RN,KMT_KMIP_CLIENT_ENCRYPT_DECRYPT,KMT_CFGT_INSTDETAILS,
		KMT_ALIAS_HANDLE,KMT_KEY_GROUPS,KMT_KEY_GROUP_MEMBERS,KMT_CONFLICT_CHANGES,KMT_EXPORT_KEYGROUP_SUMMARY,KMT_MM_INSTANCE,KMT_MM_INSTANCE_STATUS,
		KMT_MM_AGENT_TRUSTSTORE,KMT_MASTER_KEY_MGMT,KMT_DEVICE_TYPE_MASTER_KEY
		,KMT_KMIP_ATTR_HSMATTRIBUTES 
		,KMT_CHANGESET_TRACK
		,KMT_KMIP_WRAPDATA,
		KMT_CLIENT_POLICY,KMT_CLIENT_POLICY_ACCESS,KMT_CLIENT_USERS,KMT_APP_ROLE,KMT_APP_USER_GROUP ,KMT_APP_USERGROUP_MEMBERS,KMT_APP_ROLE_MEMBERS
		};
	
	protected Connection getConnection(Properties props,boolean isSource) throws SQLException{
		try{
			Class.forName("com.ibm.db2.jcc.DB2Driver");
		}catch(ClassNotFoundException e){
			log("Could not load the driver class");
			return null;
		}
		String url = "";
		if(isSource){		
			url = "jdbc:db2://" + props.getProperty(PropertyConstants.SRC_DB_HOST.name()) + ":" +props.getProperty(PropertyConstants.SRC_DB_PORT.name()) + "/" + props.getProperty(PropertyConstants.SRC_DB_NAME.name());
		}else{
			url = "jdbc:db2://" + props.getProperty(PropertyConstants.TGT_DB_HOST.name()) + ":" +props.getProperty(PropertyConstants.TGT_DB_PORT.name()) + "/" + props.getProperty(PropertyConstants.TGT_DB_NAME.name());
		}
		String user = isSource?props.getProperty(PropertyConstants.SRC_DB_USER.name()):props.getProperty(PropertyConstants.TGT_DB_USER.name());
		String pass = isSource?props.getProperty(PropertyConstants.SRC_DB_PASSWORD.name()):props.getProperty(PropertyConstants.TGT_DB_PASSWORD.name());
		try {
			log("Url = "+url);
			// Only a mask is logged in place of the password.
			log("User = "+user+"\nPass = *******");
			return DriverManager.getConnection(url,user,pass);
		} catch (SQLException e) {
			System.out.println("Unable to connect to database, Username or password may be invalid. "+e.getMessage());
			throw e;
		}catch (Exception e) {
			System.out.println("SQL Exception while trying to obtain connection "+e.getMessage());
			logException(e);
		}
		return null;
	}
	/**
	 * Logs the message, then each stack frame on its own line.
	 */
	private void logException(Throwable e){
		log(e.getMessage());
		StackTraceElement[] ele = e.getStackTrace();
		for(int i = 0;i<ele.length;i++){
			log(ele[i].toString());
		}
	}
	


	/**
	 * Turns device certificates into clients on the target. Each certificate found by the query is
	 * decrypted, parsed as X.509 and wrapped in a ThumbCredential. createClientForCert() then adds
	 * a device type, a key group, attributes, a client and a certificate link. Afterwards
	 * updateExistingClients() gives older clients without a device type the same records. SQL,
	 * decryption and certificate errors are wrapped in KLMException.
	 */
	public void migrateClientsData() throws KLMException {		
		// Selects certificates whose KMT_CERTSTR_RN row has DEVICE_TYPE_ID 8 and whose UUID is not
		// yet in any client's key certificate list.
		String sql = "select * from KMT_CERT,KMT_CERTSTR_RN where KMT_CERT.UUID = KMT_CERTSTR_RN.UUID and KMT_CERTSTR_RN.DEVICE_TYPE_ID = 8 and KMT_CERT.UUID not in (select KEYCERT_UUID from KMT_CERT,KMT_CLIENT_KEY_CERT_LIST)";
		
		// uuid_start numbers the new device types. uuid_start2 is the base for attribute UUIDs,
		// which take two per certificate client.
		int uuid_start = 10000;
		int uuid_start2 = 10000;
		int count = 0;
		log("Migrating clients");
		try{
			Connection con = getConnection(props,false);
			
			// Starts after the highest existing device type UUID, but never below 10000. A NULL
			// maximum reads as 0 and so becomes 10000.
			ResultSet rs = con.createStatement().executeQuery("SELECT MAX(UUID) FROM KMT_DEVICE_TYPE");		
			while(rs.next()){
				uuid_start = rs.getInt(1);
			}
			if(uuid_start < 10000) {
				uuid_start = 10000;
			}
			rs.getStatement().close();
			rs = con.createStatement().executeQuery(sql);
			byte[] hashvalue;			
			EncryptionManager encMgr = EncryptionManager.getInstance();
			while(rs.next()){
				String certStrUuid = rs.getString("UUID");
				byte[] keydata = rs.getBytes("KEY_DATA");
				hashvalue = rs.getBytes("HASHVALUE");
				byte[] decryptedData = encMgr.decrypt(keydata);
				InputStream is = new ByteArrayInputStream(decryptedData);
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate cert = (X509Certificate)cf.generateCertificate(is);
				ThumbCredential creds = new ThumbCredential(cert);
				log("Certificate creds are "+creds);
				String alias = rs.getString("ALIAS");
				// Incremented before use: with a maximum of 10042, the first client gets 10043 and
				// the second 10044.
				uuid_start++;
				// Attribute numbers are 10000 + 2*count and the next one. The first client uses
				// DEVTYPEATTR-10000 and -10001, the second -10002 and -10003.
				createClientForCert(con,alias, uuid_start,uuid_start2+count*2,creds.getValueAsString(),cert,certStrUuid,hashvalue);
				count++;
			}
			rs.getStatement().close();
			// Moves past the last UUID used: with two clients after 10042, existing clients start
			// at 10045.
			uuid_start++;
			// Passes 10000 + 2*count. updateExistingClients() pre-increments it, so after two
			// clients its first attribute is DEVTYPEATTR-10005.
			updateExistingClients(con,uuid_start,uuid_start2+count*2);
		log("Clients migration completed");
		}catch(SQLException sqex){
			throw new KLMException(sqex);
		}catch(EncryptionException enex){
			throw new KLMException(enex);
		}catch (CertificateException e) {
			throw new KLMException(e);
		}
	
	}
	/**
	 * Creates one client with its supporting rows, all keyed by the same integer uuid: a
	 * KMT_DEVICE_TYPE row, a KMT_KEY_GROUPS row, two KMT_DEVICE_TYPE_ATTRIBUTES rows, a KMT_CLIENT
	 * row and a KMT_CLIENT_KEY_CERT_LIST link. It then reassigns the objects owned under the
	 * credential value.
	 */
	private void createClientForCert(Connection con,String alias, int uuid,int uuid2,String credentialValue,Certificate cert,String certstrUuid,byte[] hashvalue) throws SQLException{		
		// The client name is the upper-cased alias. A clash with an existing device type name, and
		// separately a clash with an existing client name, each add an underscore and the current
		// milliseconds, so both clashes add two suffixes.
		String clientName = alias.toUpperCase();
		PreparedStatement checkGroup = con.prepareStatement("SELECT * FROM KMT_DEVICE_TYPE where NAME = ?");
		checkGroup.setString(1, clientName);
		ResultSet rs2 = checkGroup.executeQuery();		
		if(rs2.next()){
			clientName = clientName+"_"+System.currentTimeMillis();
		}
		rs2.getStatement().close();
		PreparedStatement checkClient = con.prepareStatement("SELECT * FROM KMT_CLIENT where NAME = ?");
		checkClient.setString(1, clientName);
		rs2 = checkClient.executeQuery();
		if(rs2.next()){
			clientName = clientName+"_"+System.currentTimeMillis();
		}
		rs2.getStatement().close();
		
		
		// BASE_FAMILY_ID, VERSION and DEVICE_GROUP_TYPE are fixed values; NAME and ROLE_NAME both
		// take the client name.
		PreparedStatement pstmt = con.prepareStatement("INSERT INTO KMT_DEVICE_TYPE(UUID,BASE_FAMILY_ID,VERSION,NAME,ROLE_NAME,DEVICE_GROUP_TYPE) VALUES (?,?,?,?,?,?)");
		pstmt.setInt(1, uuid);
		pstmt.setInt(2, 5);
		pstmt.setInt(3, 0);
		pstmt.setString(4, clientName);
		pstmt.setString(5, clientName);
		pstmt.setString(6, "CLIENT");
		pstmt.execute();
		pstmt.close();
		// The key group reuses uuid as both its UUID and its REF_IDENTIFIER.
		PreparedStatement pstmt2 = con.prepareStatement("INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(?,?,?,?,?)");
		pstmt2.setInt(1, uuid);
		pstmt2.setString(2, clientName);
		pstmt2.setInt(3, 0);
		pstmt2.setInt(4, uuid);
		pstmt2.setString(5, clientName+" KEY GROUP");
		pstmt2.execute();
		pstmt2.close();
		
		
		PreparedStatement pstmt3 = con.prepareStatement("INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES (?,?,?,?)");
		pstmt3.setString(1, "enableKMIPDelete");
		pstmt3.setString(2, "0");
		pstmt3.setInt(3, uuid);
		pstmt3.setString(4, "DEVTYPEATTR-"+uuid2);
		pstmt3.execute();
		pstmt3.close();
		
		PreparedStatement pstmt6 = con.prepareStatement("INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES (?,?,?,?)");
		pstmt6.setString(1, "AddNewCertsToPending");
		pstmt6.setString(2, "false");
		pstmt6.setInt(3, uuid);
		// The pre-increment gives the second attribute uuid2+1, which is why the caller advances
		// its base by two per client.
		pstmt6.setString(4, "DEVTYPEATTR-"+(++uuid2));
		pstmt6.execute();
		pstmt6.close();
		
		// PORT is fixed at -1 in the SQL text. The client UUID string is "CLIENT-" plus uuid, for
		// example CLIENT-10043.
		PreparedStatement pstmt4 = con.prepareStatement("INSERT INTO KMT_CLIENT(UUID,NAME,TYPE,DEV_TYPE_UUID,PORT) VALUES(?,?,?,?,-1)");
		pstmt4.setString(1, "CLIENT-"+uuid);
		pstmt4.setString(2, clientName);
		pstmt4.setInt(3, 3);	
		pstmt4.setInt(4, uuid);
		pstmt4.execute();
		pstmt4.close();
			
		// Links the certificate and its stored hash to the new client; this also keeps the
		// certificate out of the selection query on a later run.
		PreparedStatement pstmt5 = con.prepareStatement("INSERT INTO KMT_CLIENT_KEY_CERT_LIST (CLIENT_UUID,KEYCERT_UUID,KEYCERT_HASH) VALUES (?,?,?)");
		pstmt5.setString(1, "CLIENT-"+uuid);
		pstmt5.setString(2, certstrUuid);
		pstmt5.setBytes(3, hashvalue);
		pstmt5.execute();
		pstmt5.close();
		
		// The credential string is passed where assignObjectsToClient() expects the current owner
		// value.
		assignObjectsToClient(con,"CLIENT-"+uuid, credentialValue,uuid);
	}
	/**
	 * Upgrades clients that have neither a device type nor a hostname. For each one, it reads the
	 * linked certificates and creates a device type, key group and two attributes under the
	 * running uuid. It then updates the client to TYPE 3 with that device type and the possibly
	 * suffixed name, and transfers ownership of its objects. uuid grows by one per client and
	 * uuid2 by two.
	 */
	private void updateExistingClients(Connection con,int uuid,int uuid2) throws SQLException,CertificateException,EncryptionException{
		ResultSet rs = con.createStatement().executeQuery("SELECT * from KMT_CLIENT where DEV_TYPE_UUID IS NULL AND IP_HOSTNAME IS NULL");
		while(rs.next()){
			
			String clientUuid = rs.getString("UUID");
			String clientName = rs.getString("NAME");
			String subQuery = "SELECT KEYCERT_UUID FROM KMT_CLIENT_KEY_CERT_LIST WHERE CLIENT_UUID = '"+clientUuid+"'";
			String certQuery = "SELECT * from KMT_CERT where UUID IN ("+subQuery+") AND KEY_DATA IS NOT NULL";
			clientName = clientName.toUpperCase();
			ResultSet rs2 = con.createStatement().executeQuery(certQuery);
			ThumbCredential creds = null;
			EncryptionManager encMgr = EncryptionManager.getInstance();
			// When several certificates are linked, the credential of the last one read is the one
			// used.
			while(rs2.next()){
				byte[] keydata = rs2.getBytes("KEY_DATA");
				byte[] decryptedData = encMgr.decrypt(keydata);
				InputStream is = new ByteArrayInputStream(decryptedData);
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate cert = (X509Certificate)cf.generateCertificate(is);
				creds = new ThumbCredential(cert);
				System.out.println("Certificate creds are "+creds);
			}
			rs2.getStatement().close();
			PreparedStatement checkGroup = con.prepareStatement("SELECT * FROM KMT_DEVICE_TYPE where NAME = ?");
			checkGroup.setString(1, clientName);
			rs2 = checkGroup.executeQuery();
			// Only device type names are checked here; a clash adds an underscore and the current
			// milliseconds.
			if(rs2.next()){
				clientName = clientName+"_"+System.currentTimeMillis();
			}
			rs2.getStatement().close();
			PreparedStatement pstmt = con.prepareStatement("INSERT INTO KMT_DEVICE_TYPE(UUID,BASE_FAMILY_ID,VERSION,NAME,ROLE_NAME,DEVICE_GROUP_TYPE) VALUES (?,?,?,?,?,?)");
			pstmt.setInt(1, uuid);
			pstmt.setInt(2, 5);
			pstmt.setInt(3, 0);
			pstmt.setString(4, clientName);
			pstmt.setString(5, clientName);
			pstmt.setString(6, "CLIENT");
			pstmt.execute();
			pstmt.close();
			
			PreparedStatement pstmt2 = con.prepareStatement("INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(?,?,?,?,?)");
			pstmt2.setInt(1, uuid);
			pstmt2.setString(2, clientName);
			pstmt2.setInt(3, 0);
			pstmt2.setInt(4, uuid);
			pstmt2.setString(5, clientName+" KEY GROUP");
			pstmt2.execute();
			pstmt2.close();
			
			PreparedStatement pstmt6 = con.prepareStatement("INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES (?,?,?,?)");
			pstmt6.setString(1, "enableKMIPDelete");
			pstmt6.setString(2, "0");
			pstmt6.setInt(3, uuid);
			pstmt6.setString(4, "DEVTYPEATTR-"+(++uuid2));
			pstmt6.execute();
			pstmt6.close();
			
			PreparedStatement pstmt7 = con.prepareStatement("INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES (?,?,?,?)");
			pstmt7.setString(1, "AddNewCertsToPending");
			pstmt7.setString(2, "false");
			pstmt7.setInt(3, uuid);
			pstmt7.setString(4, "DEVTYPEATTR-"+(++uuid2));
			pstmt7.execute();
			pstmt7.close();
			
			
			
			PreparedStatement pstmt3 = con.prepareStatement("UPDATE KMT_CLIENT SET TYPE = 3, DEV_TYPE_UUID = ?, NAME = ? where UUID = ?");
			pstmt3.setInt(1, uuid);			
			pstmt3.setString(2, clientName);
			pstmt3.setString(3, clientUuid);
			pstmt3.execute();
			pstmt3.close();
			
			// Clients with no linked certificate holding key data skip the credential-based
			// reassignment, but still get the ownership updates below.
			if(creds != null)
				assignObjectsToClient(con,clientUuid, creds.getValueAsString(),uuid);
						
			String subQuery2 = "SELECT OBJECT_UUID from KMT_OBJECT_CLIENT_RN where CLIENT_UUID = '"+clientUuid+"'";
			String certQuery2 = "SELECT UUID FROM KMT_KEY WHERE OWNER IS NULL AND UUID IN ("+subQuery2+")";
			String updSql = "UPDATE KMT_KEY SET OWNER = '"+clientUuid+"' WHERE UUID IN ("+certQuery2+")";			
			String updSql2 = "UPDATE KMT_KEYSTR_RN SET DEVICE_TYPE_ID = "+uuid+" where UUID IN ("+certQuery2+")";
			
			Statement stmt = con.createStatement();
			// In each pair the RN device type is updated before OWNER, because both subqueries
			// select rows whose OWNER IS NULL. Once the owner is set, the device type update would
			// match nothing.
			stmt.execute(updSql2);
			stmt.execute(updSql);
			
			certQuery2 = "SELECT UUID FROM KMT_CERT WHERE OWNER IS NULL AND UUID IN ("+subQuery2+")";
			updSql = "UPDATE KMT_CERT SET OWNER = '"+clientUuid+"' WHERE UUID IN ("+certQuery2+")";
			
			updSql2 = "UPDATE KMT_CERTSTR_RN SET DEVICE_TYPE_ID = "+uuid+" where UUID IN ("+certQuery2+")";			
			stmt.execute(updSql2);
			stmt.execute(updSql);
			
			// Secret data and opaque objects hold DEVICE_TYPE_ID in the same table, so owner and
			// device type are set in one statement.
			String subQuery3 = "SELECT UUID FROM KMT_KMIP_OBJECT_SECRET_DATA WHERE OWNER IS NULL AND UUID IN ("+subQuery2+")";
			String updSql3 = "UPDATE KMT_KMIP_OBJECT_SECRET_DATA SET OWNER = '"+clientUuid+"', DEVICE_TYPE_ID = "+uuid+" WHERE UUID IN ("+subQuery3+")";
			stmt.execute(updSql3);
			
			String subQuery4 = "SELECT UUID FROM KMT_KMIP_OBJECT_OPAQUE WHERE OWNER IS NULL AND UUID IN ("+subQuery2+")";
			String updSql4 = "UPDATE KMT_KMIP_OBJECT_OPAQUE SET OWNER = '"+clientUuid+"', DEVICE_TYPE_ID = "+uuid+" WHERE UUID IN ("+subQuery4+")";
			stmt.execute(updSql4);
			
			stmt.close();
			// The next client gets the next device type UUID.
			uuid++;
		}
		rs.getStatement().close();
	}
	/**
	 * Moves every key, certificate, secret data and opaque object whose OWNER equals the given
	 * value (the credential string, from both callers) to the client. Rows not yet in KMT_OBJECT
	 * are first registered there and linked in KMT_OBJECT_CLIENT_RN. Then OWNER becomes the client
	 * UUID, CREATED_BY takes the old value and the device type becomes uuid. Registration must
	 * come before the owner update, since both queries select by the old OWNER.
	 */
	private void assignObjectsToClient(Connection con,String clientUuid,String clientName,int uuid) throws SQLException{		
		//Register owned keys that are not yet in KMT_OBJECT
		PreparedStatement pstmt = con.prepareStatement("SELECT * FROM KMT_KEY where KEY_DATA IS NOT NULL AND OWNER = ? AND UUID NOT IN (SELECT UUID FROM KMT_OBJECT)");
		pstmt.setString(1, clientName);
		ResultSet rs = pstmt.executeQuery();
		while(rs.next()){
			
			String uuidKey = rs.getString("UUID");
			String keyType = rs.getString("TYPE");
			// Keys whose TYPE matches none of the three names are registered with TYPE -1.
			int type = -1;
			if(keyType.equals(KMTObjectTypeEnum.PRIVATEKEY.getTypeName())){
				type = KMTObjectTypeEnum.PRIVATEKEY.getType();
			}else if(keyType.equals(KMTObjectTypeEnum.SYMMETRICKEY.getTypeName())){
				type = KMTObjectTypeEnum.SYMMETRICKEY.getType();
			}else if(keyType.equals(KMTObjectTypeEnum.PUBLICKEY.getTypeName())){
				type = KMTObjectTypeEnum.PUBLICKEY.getType();
			}
				
			PreparedStatement pstmt2 = con.prepareStatement("INSERT INTO KMT_OBJECT (UUID,TYPE,TYPE_TABLE) VALUES (?,?,?)");
			pstmt2.setString(1, uuidKey);
			pstmt2.setInt(2, type);
			pstmt2.setString(3, "KMT_KEY");
			pstmt2.execute();
			pstmt2.close();
			
			PreparedStatement pstmt3 = con.prepareStatement("INSERT INTO KMT_OBJECT_CLIENT_RN (CLIENT_UUID,OBJECT_UUID) VALUES (?,?)");
			pstmt3.setString(1, clientUuid);
			pstmt3.setString(2, uuidKey);
			pstmt3.execute();
			pstmt3.close();
		}
		pstmt.close();
		//Update Key Table
				
		pstmt = con.prepareStatement("SELECT UUID FROM KMT_KEY where KEY_DATA IS NOT NULL AND OWNER = ?");
		pstmt.setString(1, clientName);
		rs = pstmt.executeQuery();
		while(rs.next()){
			String uuidKey = rs.getString("UUID");
			PreparedStatement pstmt2 = con.prepareStatement("UPDATE KMT_KEY SET OWNER = ?, CREATED_BY = ? WHERE UUID = ?");
			pstmt2.setString(1, clientUuid);
			pstmt2.setString(2, clientName);
			pstmt2.setString(3, uuidKey);
			pstmt2.executeUpdate();
			pstmt2.close();
			
			PreparedStatement pstmt3 = con.prepareStatement("UPDATE KMT_KEYSTR_RN SET DEVICE_TYPE_ID = ? WHERE UUID = ?");
			pstmt3.setInt(1, uuid);
			pstmt3.setString(2, uuidKey);
			pstmt3.execute();
			pstmt3.close();
		}
		rs.getStatement().close();
		
		//Register owned certificates that are not yet in KMT_OBJECT
		pstmt = con.prepareStatement("SELECT * FROM KMT_CERT where KEY_DATA IS NOT NULL AND OWNER = ? AND UUID NOT IN (SELECT UUID FROM KMT_OBJECT)");
		pstmt.setString(1, clientName);
		rs = pstmt.executeQuery();
		while(rs.next()){
			String uuidKey = rs.getString("UUID");
			PreparedStatement pstmt2 = con.prepareStatement("INSERT INTO KMT_OBJECT (UUID,TYPE,TYPE_TABLE) VALUES (?,?,?)");
			pstmt2.setString(1, uuidKey);
			// Certificate rows take the ordinal of CERTIFICATE as TYPE; keys above use getType().
			pstmt2.setInt(2, KMTObjectTypeEnum.CERTIFICATE.ordinal());
			pstmt2.setString(3, "KMT_CERT");
			pstmt2.execute();
			pstmt2.close();
			
			PreparedStatement pstmt3 = con.prepareStatement("INSERT INTO KMT_OBJECT_CLIENT_RN (CLIENT_UUID,OBJECT_UUID) VALUES (?,?)");
			pstmt3.setString(1, clientUuid);
			pstmt3.setString(2, uuidKey);
			pstmt3.execute();
			pstmt3.close();			
		}
		pstmt.close();
				
		pstmt = con.prepareStatement("SELECT UUID FROM KMT_CERT where KEY_DATA IS NOT NULL AND OWNER = ?");
		pstmt.setString(1, clientName);
		rs = pstmt.executeQuery();
		while(rs.next()){
			String uuidCert = rs.getString("UUID");
			PreparedStatement pstmt2 = con.prepareStatement("UPDATE KMT_CERT SET OWNER = ?, CREATED_BY = ? WHERE UUID = ?");
			pstmt2.setString(1, clientUuid);
			pstmt2.setString(2, clientName);
			pstmt2.setString(3, uuidCert);
			pstmt2.executeUpdate();
			pstmt2.close();
			
			PreparedStatement pstmt3 = con.prepareStatement("UPDATE KMT_CERTSTR_RN SET DEVICE_TYPE_ID = ? WHERE UUID = ?");
			pstmt3.setInt(1, uuid);
			pstmt3.setString(2, uuidCert);
			pstmt3.execute();
			pstmt3.close();
		}
		rs.getStatement().close();
		
		// Secret data and opaque objects are matched on OWNER only, without the KEY_DATA check
		// used for keys and certificates.
		pstmt = con.prepareStatement("SELECT * FROM KMT_KMIP_OBJECT_SECRET_DATA where OWNER = ? AND UUID NOT IN (SELECT UUID FROM KMT_OBJECT)");
		pstmt.setString(1, clientName);
		rs = pstmt.executeQuery();
		while(rs.next()){
			String uuidKey = rs.getString("UUID");
			PreparedStatement pstmt2 = con.prepareStatement("INSERT INTO KMT_OBJECT (UUID,TYPE,TYPE_TABLE) VALUES (?,?,?)");
			pstmt2.setString(1, uuidKey);
			pstmt2.setInt(2, KMTObjectTypeEnum.SECRETDATA.ordinal());
			pstmt2.setString(3, "KMT_KMIP_OBJECT_SECRET_DATA");
			pstmt2.execute();
			pstmt2.close();
			
			PreparedStatement pstmt3 = con.prepareStatement("INSERT INTO KMT_OBJECT_CLIENT_RN (CLIENT_UUID,OBJECT_UUID) VALUES (?,?)");
			pstmt3.setString(1, clientUuid);
			pstmt3.setString(2, uuidKey);
			pstmt3.execute();
			pstmt3.close();
		}
		pstmt = con.prepareStatement("SELECT UUID FROM KMT_KMIP_OBJECT_SECRET_DATA where OWNER = ?");
		pstmt.setString(1, clientName);
		rs = pstmt.executeQuery();
		while(rs.next()){
			String uuidKey = rs.getString("UUID");
			// Device type, owner and CREATED_BY change in one update, because this table holds
			// DEVICE_TYPE_ID itself.
			PreparedStatement pstmt2 = con.prepareStatement("UPDATE KMT_KMIP_OBJECT_SECRET_DATA SET DEVICE_TYPE_ID = ?,OWNER = ?, CREATED_BY = ? WHERE UUID = ?");
			pstmt2.setInt(1, uuid);
			pstmt2.setString(2, clientUuid);
			pstmt2.setString(3, clientName);
			pstmt2.setString(4, uuidKey);
			pstmt2.executeUpdate();
			pstmt2.close();
		}
		rs.getStatement().close();
		
		pstmt = con.prepareStatement("SELECT * FROM KMT_KMIP_OBJECT_OPAQUE where OWNER = ? AND UUID NOT IN (SELECT UUID FROM KMT_OBJECT)");
		pstmt.setString(1, clientName);
		rs = pstmt.executeQuery();
		while(rs.next()){
			String uuidKey = rs.getString("UUID");
			PreparedStatement pstmt2 = con.prepareStatement("INSERT INTO KMT_OBJECT (UUID,TYPE,TYPE_TABLE) VALUES (?,?,?)");
			pstmt2.setString(1, uuidKey);
			pstmt2.setInt(2, KMTObjectTypeEnum.OPAQUEOBJECT.ordinal());
			pstmt2.setString(3, "KMT_KMIP_OBJECT_OPAQUE");
			pstmt2.execute();
			pstmt2.close();
			
			PreparedStatement pstmt3 = con.prepareStatement("INSERT INTO KMT_OBJECT_CLIENT_RN (CLIENT_UUID,OBJECT_UUID) VALUES (?,?)");
			pstmt3.setString(1, clientUuid);
			pstmt3.setString(2, uuidKey);
			pstmt3.execute();
			pstmt3.close();
		}
		pstmt.close();
		pstmt = con.prepareStatement("SELECT UUID FROM KMT_KMIP_OBJECT_OPAQUE where OWNER = ?");
		pstmt.setString(1, clientName);
		rs = pstmt.executeQuery();
		while(rs.next()){
			String uuidKey = rs.getString("UUID");
			PreparedStatement pstmt2 = con.prepareStatement("UPDATE KMT_KMIP_OBJECT_OPAQUE SET DEVICE_TYPE_ID = ?,OWNER = ?, CREATED_BY = ? WHERE UUID = ?");
			pstmt2.setInt(1, uuid);
			pstmt2.setString(2, clientUuid);
			pstmt2.setString(3, clientName);
			pstmt2.setString(4, uuidKey);
			pstmt2.executeUpdate();
			pstmt2.close();
		}
		rs.getStatement().close();
	}
	
	//Shifts the stored TIMESTAMP columns of the KMT tables by the current timezone
	public void handleTimestampChanges() throws Exception{
		// Reuses currentSchema set by migrate(); if this method is called first, the source keeps
		// its default schema.
		Connection sourceConnection = getConnection(props,true);
		if(currentSchema!=null)
			sourceConnection.setSchema(currentSchema);
		Connection targetConnection = getConnection(props,false);
		
		ResultSet tableList = listAllTables(targetConnection,props.getProperty(PropertyConstants.TGT_DB_SCHEMA.name()));
		// Builds the same parent-first list as migrate(), though only the names are used here.
		List relatedTables = deriveTableRelations(tableList,sourceConnection);
		for(Iterator<TableRelationData> i = relatedTables.iterator();i.hasNext();){
			ArrayList<String> timestamp_cols = new ArrayList<String>();
			TableRelationData tblRlt = i.next();
			Statement s = targetConnection.createStatement();
			// One row is fetched only to learn the column types. An empty table yields no row and
			// is left unchanged.
			ResultSet rs = s.executeQuery("select * from "+tblRlt.getTableName()+" fetch first 1 rows only");
		
			// Only tables whose names start with KMT are updated.
			if(tblRlt.getTableName().startsWith("KMT")){
				if(rs.next()){
					ResultSetMetaData mdata = rs.getMetaData();
					int column_count = mdata.getColumnCount();
					for(int index = 1; index<=column_count;index++){
						String colType = mdata.getColumnTypeName(index);
						if(colType.equalsIgnoreCase("TIMESTAMP")){
							timestamp_cols.add(mdata.getColumnName(index));
						}
					}
					if(timestamp_cols.size()>0){ // if timestamp data field exist
						String sql = "UPDATE "+tblRlt.getTableName()+" SET ";
						for (Iterator<String> ii = timestamp_cols.iterator(); ii.hasNext();) {
							String colname = ii.next();
							// Each TIMESTAMP column is shifted by CURRENT TIMEZONE. Columns A and
							// B give UPDATE T SET A = A - CURRENT TIMEZONE,B = B - CURRENT
							// TIMEZONE once the trailing comma is cut off below.
							sql= sql+colname+" = "+colname+" - CURRENT TIMEZONE,";
						}
						// The update has no WHERE clause, so every row of the table is shifted,
						// and each further call shifts the rows again.
						s.execute(sql.substring(0, sql.length()-1));
					}
				}
				rs.close();
				s.close();
			}
		}
		tableList.close();
		sourceConnection.close();
		targetConnection.close();
	}
	
	/**
	 * Writes one quoted, comma-separated line per KMT_SCH_TASK row of the source schema to
	 * SKLM_HOME/migration/scheduledTasks.txt, replacing any earlier file.
	 */
	public void migrateRolloverTasks(String sklmInstallDir) throws Exception{		
		Connection sourceConnection = getConnection(props,true);
		if(currentSchema!=null)
			sourceConnection.setSchema(currentSchema);
		// SKLM_HOME is read as a JVM system property, not as an environment variable.
		String sklmHome = System.getProperty("SKLM_HOME");
		String path = sklmHome +File.separator+"migration";
		String fileName = "scheduledTasks";        
	    String csvPath = path + File.separator +fileName +".txt";
	    log("Extracting data from KMT_SCH-TASK table and writing the task info to rollover task file file " + csvPath);
		File csvFile = new File(csvPath);

		if (csvFile.exists()) {
	         csvFile.delete();
	    }

		BufferedWriter writer = null;
	    try {
	         FileOutputStream fos = new FileOutputStream(csvFile);
	         OutputStreamWriter osw = new OutputStreamWriter(fos);
	         writer = new BufferedWriter(osw);
	    } catch (Exception e) {
	         if (writer != null) {
	             writer.close();
	         }
	         throw e;
	    }
		
		// The table is qualified with the connection's current schema, which is currentSchema when
		// migrate() set one.
		String sql = "SELECT TASKID, TASKTYPE, NAME ,NEXTFIRETIME FROM "+sourceConnection.getSchema()+".KMT_SCH_TASK";
        ResultSet rs = sourceConnection.createStatement().executeQuery(sql);  
        String taskId;						
        String taskName;				
		Double nextFireTime;
		String rollOverTaskType = null;
		String rollOverType = null;
		String entityID= null;	
		
        while(rs.next()){
        	taskId = rs.getString("TASKID");
        	taskName = rs.getString("NAME");
        	// NEXTFIRETIME is read as a double and later truncated to epoch milliseconds to build
        	// the date.
        	nextFireTime = rs.getDouble("NEXTFIRETIME");
        	rollOverType = null;
        	rollOverTaskType = null;
        	entityID = null;
        	
        	//parse task name to get Rollover task related details
        	StringTokenizer st = new StringTokenizer(taskName,"|");
        	
	    	 // Task names are split on |: "A|B|C&D" gives rollOverType A, rollOverTaskType B and
	    	 // entityID C&D. Any further tokens are ignored.
	    	 if (st.hasMoreTokens()){
				 rollOverType = st.nextToken();
					 }
			 
			 if (st.hasMoreTokens()){							  
				 rollOverTaskType = st.nextToken();
					 }
			 
			 if (st.hasMoreTokens()){							  
				 
				 entityID = st.nextToken();
					 }
        	
			 taskId.replace(".", "");
			 String imported="";
			 int rollOverGroupType = 0;
			 log("rollOverType="+rollOverType +" taskType="+rollOverTaskType +" entityId="+entityID);
			
				//If parsing of data goes wrong do not process and fail rollover task migration
			if(rollOverType==null || rollOverTaskType==null || entityID==null)
			{
				// A name with fewer than three tokens stops the whole export with an exception.
				throw new Exception(taskName +" - This  roll over task is not in the correct format");
				} else 
				{

				// A rollover type that matches none of the branches keeps an empty algorithm and
				// group type 0.
				String rollOverTaskAlgorithm = "";
				//Convert rollover type to algorithm and group type
				if(rollOverType.equals("JAG_SYSTEM_DEFAULT_ROLLOVER"))
					{
						rollOverTaskAlgorithm = "3592";
						rollOverGroupType = 1;
					} else if(rollOverType.equals("JAG_SYSTEM_PARTNER_ROLLOVER"))
					{
						rollOverTaskAlgorithm = "3592";
						rollOverGroupType =2 ;
					}//Partner JAG
						else if(rollOverType.startsWith("LTO"))
						{
							rollOverTaskAlgorithm = "LTO";
							rollOverGroupType = 0 ;
						}
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					// For example, 1.5E12 becomes 1500000000000 ms, which is then formatted as
					// yyyy-MM-dd in the default timezone.
					long n = (long)nextFireTime.doubleValue();
 					String dateStr = formatter.format(new Date(n));
 					
					String rollOverTaskName = entityID;
					// An & in the entity ID splits it: "C&D" gives task name C and algorithm D,
					// replacing the algorithm chosen above.
					if(entityID.contains("&"))
					{
					 rollOverTaskName = entityID.substring(0, entityID.indexOf('&'));
					 rollOverTaskAlgorithm = entityID.substring(entityID.indexOf('&')+1);
					}
					// Group type 0 resolves the ID to a key group name; types 1 and 2 resolve it
					// to a certificate alias. Either lookup yields an empty string when nothing
					// matches.
					if(rollOverGroupType == 0)
					{
						//need to find group name instead of uuid
						rollOverTaskName = getGroupNameForKeyGroup(sourceConnection, rollOverTaskName);
						
					}else if(rollOverGroupType == 1 || rollOverGroupType == 2  )
					{
						//Need to find alias name instead of uuid for certificate info.
						rollOverTaskName = getAliasForCertificate(sourceConnection, rollOverTaskName);
						}
					//Format the Row
					imported = "\"" + taskId + "\",\"" + taskName + "\"," + 
								rollOverGroupType + ",\"" + rollOverTaskName + 
								"\",\"" + dateStr + "\",\"" + rollOverTaskAlgorithm+
								"\",\"" + entityID  + "\""+ "\n";	
					// Each line holds the task ID, full task name, group type, resolved name,
					// date, algorithm and entity ID, all quoted except the group type.
					log("Writing Formatted task to file - "+imported);
			        try {
			            writer.write(imported);
					} catch (IOException e) {
						if (writer != null) {
						     writer.close();
						}
						throw e;
					}        
    	 	}
        }
		// Flushing before close hands the buffered lines to the file.
		writer.flush();
		writer.close();    
	}
	
	/*
	 * Returns alias name for the certificate with UUID certficate-uuid
	 */
	private String getAliasForCertificate(Connection con ,String certificateUUID)
	{
		// Joins KMT_CERT to KMT_CERTSTR_RN on UUID within the connection's schema and returns the
		// first ALIAS. A missing row, a null alias or any exception all give an empty string.
		ResultSet rset = null;
		String aliasName ="";
		try{
			String schema = con.getSchema();
			String retStr = "SELECT " 
					+ schema + ".KMT_CERTSTR_RN.ALIAS from "+
					schema + ".KMT_CERT, " +
					schema + ".KMT_CERTSTR_RN where " +
					schema + ".KMT_CERT.UUID= ?" 
					+ " AND " 
					+ schema + ".KMT_CERT.UUID" + "=" + schema + ".KMT_CERTSTR_RN.UUID";

			PreparedStatement pstmt = con.prepareStatement(retStr);
			pstmt.setString(1, certificateUUID);
			rset = pstmt.executeQuery();
			
			if(rset.next())
			{
				aliasName = rset.getString(1);
				}
			if(aliasName == null)
			{
				aliasName = "";
				}
		}catch(Exception ex)
		{
			//Do not do anything
			}
		return aliasName;
	}
	
	/*
	 * Return group name for key group with UUID keygroup-uuid
	 */
	private String getGroupNameForKeyGroup(Connection con,String keyGroupUUID)
	{
		// Looks up GROUPNAME by UUID in the schema's KMT_GROUP. No row, a null value or any
		// exception all give an empty string.
		ResultSet rset = null;
		String groupName = "";
		try
		{
			String retStr = "SELECT GROUPNAME from " + con.getSchema() + ".KMT_GROUP WHERE UUID = ?";
			PreparedStatement pstmt = con.prepareStatement(retStr);
			pstmt.setString(1, keyGroupUUID);
			rset = pstmt.executeQuery();
		if(rset.next())
		{
			groupName = rset.getString(1);
			}
			if(groupName == null)
			{
				groupName = "";
				}
		}
		catch(Exception e)
		{
			//Do not do anything
			}
		return groupName;
	}
}
