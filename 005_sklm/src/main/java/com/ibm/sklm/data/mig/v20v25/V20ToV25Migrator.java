/*
 * Migrates a DB2 database table by table, handing each table to a handler. The constructor reads a
 * status file of tables that are already finished and builds a map of handlers. migrate() then
 * opens two JDBC connections and lists the tables of the configured schema. It orders them so each
 * table's foreign-key parents come before it, deletes existing rows, and passes each pending table
 * to its handler. finishedTables is shared state: it filters both the delete pass and the
 * migration loop, and it records progress that callers can read back through getFinishedTables().
 * Handlers are built before any log stream is set, so setLogOutputStream must be called after
 * construction for them to receive it.
 */
package com.ibm.sklm.data.mig.v20v25;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.common.ISKLMMigrator;
import com.ibm.sklm.data.mig.common.ITableDataMigrator;
import com.ibm.sklm.data.mig.common.PropertyConstants;
import com.ibm.sklm.data.mig.common.TableRelationData;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class V20ToV25Migrator implements ISKLMMigrator {

	/**
	 * Table names that deleteAll() leaves alone and migrate() passes over, though migrate() still
	 * records them as finished.
	 */
	private enum SKIP_TABLES {
		KMT_BACKUP, KMT_METADATA, KMT_TEMPL, KMT_KEYSTR
	};

	/**
	 * Keyed by each TGT_DB_TABLES name. Tables without a custom handler all share one
	 * GenericTableDataMigrator instance, and an entry is null when getCustomDataHandler has no
	 * branch for that name.
	 */
	protected Map<String, ITableDataMigrator> dataHandlers = null;
	protected Properties props = new Properties();
	private FileOutputStream logOut; // User provided log stream
	/**
	 * Sorted names of handled tables, seeded from the status file and extended as migrate()
	 * proceeds.
	 */
	protected Set<String> finishedTables;

	/**
	 * A null props keeps the empty default. Handlers are built here while logOut is still null, so
	 * they only get a log stream through setLogOutputStream.
	 */
	public V20ToV25Migrator(Properties props) {
		if (props != null) {
			this.props = props;
		}
		loadFinishedTables();
		loadDataHandlers();
	}

	private void loadFinishedTables() {
		try {
			finishedTables = new TreeSet<String>();
			if (this.props == null) {
				return;
			}
			String fileName = this.props.getProperty(PropertyConstants.MIG_STATUS_FILE_PATH.name());
			if (fileName == null) {
				return;
			}
			File f = new File(fileName);
			if (!f.isFile()) {
				return;
			}
			Properties p = new Properties();
			FileInputStream in = new FileInputStream(fileName);
			p.load(in);
			String finished = p.getProperty(PropertyConstants.TABLES_MIGRATED.name());
			if (finished == null || finished.trim().length() == 0) {
				return;
			}
			// Entries are split on semicolons and blank pieces are dropped, but kept pieces are
			// not trimmed: "KMT_KEY;;KMT_CERT" yields {KMT_CERT, KMT_KEY}, while "KMT_KEY;
			// KMT_CERT" stores " KMT_CERT" with its space.
			String[] f_d = finished.split(";");
			for (int i = 0; i < f_d.length; i++) {
				if (f_d[i].trim().length() != 0) {
					finishedTables.add(f_d[i]);
				}
			}
			in.close();
		} catch (Exception ex) {
			logException(ex);
		}
	}

	/**
	 * Pushes the stream into every non-null handler, and the shared generic handler receives it
	 * once for each table mapped to it. Passing null only switches this class's own logging back
	 * to standard output; handlers keep the stream they already had.
	 */
	public void setLogOutputStream(FileOutputStream out) {
		this.logOut = out;
		if (logOut != null) {
			Collection<ITableDataMigrator> tables = dataHandlers.values();
			for (ITableDataMigrator t : tables) {
				if (t != null) {
					t.addCustomProperty(PropertyConstants.LOG_STREAM.name(), this.logOut);
				}
			}
		}
	}

	protected void loadDataHandlers() {

		dataHandlers = new HashMap<String, ITableDataMigrator>();
		Constants.TGT_DB_TABLES[] tables = Constants.TGT_DB_TABLES.values();
		ITableDataMigrator generic = new GenericTableDataMigrator();
		// logOut is null at construction time, so the generic handler holds a null stream until
		// setLogOutputStream replaces it.
		generic.addCustomProperty(PropertyConstants.LOG_STREAM.name(), logOut);
		for (int i = 0; i < tables.length; i++) {
			if (needsCustomDataHandler(tables[i].name())) {
				ITableDataMigrator m = getCustomDataHandler(tables[i].name(), props);
				dataHandlers.put(tables[i].name(), m);
			} else {
				dataHandlers.put(tables[i].name(), generic);
			}
		}
	}

	/**
	 * The KMT_CERT and KMT_KEY handlers get the keystore path, the keystore password and
	 * TKLM_TIP_HOME. The first two are read with toString() on the raw value, so both must be
	 * present in props. Any name without a branch returns null.
	 */
	protected ITableDataMigrator getCustomDataHandler(String name, Properties props) {
		if (Constants.TGT_DB_TABLES.KMT_CERT.name().equals(name)) {
			ITableDataMigrator m = new V2CertDataHandler();
			m.addCustomProperty(PropertyConstants.KEYSTORE_FILE_PATH.name(), props.get(PropertyConstants.KEYSTORE_FILE_PATH.name()).toString()); 
			m.addCustomProperty(PropertyConstants.KEYSTORE_PASSWORD.name(), props.get(PropertyConstants.KEYSTORE_PASSWORD.name()).toString());
			m.addCustomProperty(PropertyConstants.TKLM_TIP_HOME.name(), props.getProperty(PropertyConstants.TKLM_TIP_HOME.name()));
			return m;
		} else if (Constants.TGT_DB_TABLES.KMT_KEY.name().equals(name)) {
			ITableDataMigrator m = new V2KeyDataHandler();
			m.addCustomProperty(PropertyConstants.KEYSTORE_FILE_PATH.name(), props.get(PropertyConstants.KEYSTORE_FILE_PATH.name()).toString()); 
			m.addCustomProperty(PropertyConstants.KEYSTORE_PASSWORD.name(), props.get(PropertyConstants.KEYSTORE_PASSWORD.name()).toString());
			m.addCustomProperty(PropertyConstants.TKLM_TIP_HOME.name(), props.getProperty(PropertyConstants.TKLM_TIP_HOME.name()));
			return m;
		} else if (Constants.TGT_DB_TABLES.KMT_GROUP_MEMBERS.name().equals(name)) {
			return new V2GroupMembersDataHandler();
		} else if (Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name().equals(name)) {
			return new V2DeviceTypeDataHandler();
		} else if (Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE_ATTRIBUTES.name().equals(name)) {
			return new V2DeviceTypeAttributeDataHandler();
		} else if (Constants.TGT_DB_TABLES.KMT_KMIP_ATTR_DIGEST.name().equals(name)) {
			return new V2KMIPAttrDigestHandler();
		} else if (Constants.TGT_DB_TABLES.KMT_KEYSTR_RN.name().equals(name)) {
			return new V2KeyRelationDataHandler();
		} else if (Constants.TGT_DB_TABLES.KMT_CERTSTR_RN.name().equals(name)) {
			return new V2CertRelationDataHandler();
		} else if (Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_SECRET_DATA.name().equals(name)) {
			return new V2KMIPSecretDataHandler();
		} else if (Constants.TGT_DB_TABLES.KMT_SCH_TASK.name().equals(name)) {
			return new V2SchedulerTaskDataHandler();
		}
		return null;
	}

	public void migrate() throws Exception {

		// getConnection returns null instead of throwing. Passing true builds the connection from
		// the SRC_* properties and false from the TGT_* ones.
		Connection targetConnection = getConnection(props, true);
		Connection sourceConnection = getConnection(props, false);

		// Table names are read over sourceConnection for the schema named by TGT_DB_SCHEMA.
		// deriveTableRelations then looks up foreign keys over targetConnection and returns the
		// tables parent-first.
		List<TableRelationData> tables = deriveTableRelations(
				listAllTables(
						sourceConnection,
						this.props.getProperty(PropertyConstants.TGT_DB_SCHEMA.name())),
				targetConnection);
		log("Table size = " + tables.size());
		// An exception from any table stops the remaining tables. It is logged and rethrown.
		// Tables handled before it stay recorded in finishedTables.
		try {
			// Every pending table is emptied, through sourceConnection, before any data is copied.
			deleteAll(tables, sourceConnection);
			Iterator<TableRelationData> it = tables.iterator();
			while (it.hasNext()) {
				TableRelationData t = it.next();
				if (alreadyFinished(t.getTableName())) {
					log("Data migration handled already for " + t.getTableName());
					continue;
				}
				if (skipTable(t.getTableName())) {
					log("Skipping table " + t.getTableName());
					addToFinished(t.getTableName());
					continue;
				}
				ITableDataMigrator m = dataHandlers.get(t.getTableName());
				log("Handling table " + t + " mig = " + m);
				// With a null handler nothing is copied, yet the table is still recorded as
				// finished below.
				if (m != null) {
					m.migrateData(t.getTableName(), t.getTableName(), targetConnection, sourceConnection);
				}
				addToFinished(t.getTableName());

			}
		} catch (Exception e) {
			logException(e);
			throw e;
		}
	}

	protected void addToFinished(String table) {
		finishedTables.add(table);
	}

	public String[] getFinishedTables() {
		if (finishedTables != null) {
			return finishedTables.toArray(new String[0]);
		}
		return new String[0];
	}

	/**
	 * Exact, case-sensitive match against SKIP_TABLES names.
	 */
	protected boolean skipTable(String table) {
		SKIP_TABLES[] tables = SKIP_TABLES.values();
		for (int i = 0; i < tables.length; i++) {
			if (tables[i].name().equals(table)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prefixes the current date and drops any write error, so logging never interrupts the
	 * migration. On standard output each message gets an extra blank line, because println adds
	 * its own newline.
	 */
	private void log(String s) {
		try {
			String message = new Date() + " " + s + "\n";
			if (logOut == null) {
				System.out.println(message);
			} else {
				logOut.write(message.getBytes());
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns without doing any work.
	 */
	public void migrateClientsData() throws KLMException {
	}

	/**
	 * Only tables that are named in TGT_DB_TABLES, absent from SKIP_TABLES and not yet finished
	 * are emptied. One Statement runs a whole-table DELETE with no WHERE clause for each of them.
	 */
	protected void deleteAll(List<TableRelationData> tables, Connection con)
			throws Exception {
		Statement stmt = con.createStatement();
		String deleteStmt = "delete from ";
		for (TableRelationData t : tables) {
			if (targetTableExists(t.getTableName())) {
				if (!skipTable(t.getTableName())) {
					if (alreadyFinished(t.getTableName())) {
						continue;
					}
					// For KMT_MACHINE, the rows of KMT_MACHINE_DEVICE are deleted first and then
					// those of KMT_MACHINE itself.
					if (Constants.TGT_DB_TABLES.KMT_MACHINE.name().equals(
							t.getTableName())) {
						log("Delete " + deleteStmt
								+ Constants.TGT_DB_TABLES.KMT_MACHINE_DEVICE.name()
								+ " && " + t.getTableName());
						stmt.execute(deleteStmt
								+ Constants.TGT_DB_TABLES.KMT_MACHINE_DEVICE.name());
						stmt.execute(deleteStmt + t.getTableName());
					} else {
						log("Delete " + deleteStmt + t.getTableName());
						stmt.execute(deleteStmt + t.getTableName());
					}
				}
			}
		}
	}

	protected boolean alreadyFinished(String tName) {
		if (finishedTables.contains(tName)) {
			return true;
		}
		return false;
	}

	/**
	 * Case-sensitive membership test against TGT_DB_TABLES names.
	 */
	private boolean targetTableExists(String table) {
		Constants.TGT_DB_TABLES[] tables = Constants.TGT_DB_TABLES.values();
		for (int i = 0; i < tables.length; i++) {
			if (tables[i].name().equals(table)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads column 1 of each row as a table name and attaches its parent tables to it. Any
	 * exception prints the stack trace and returns null.
	 */
	protected List<TableRelationData> deriveTableRelations(ResultSet rs,
			Connection con) {
		try {
			List<TableRelationData> data = new ArrayList<TableRelationData>();
			while (rs.next()) {
				String table = rs.getObject(1).toString();
				TableRelationData d = new TableRelationData(table);
				d.setParentTables(getDependantTables(con, table));
				data.add(d);
			}
			return sort(data);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Places each table's direct parents just before it, and puts parentless tables at the front.
	 * For [A(parent B), B, C]: A appends B and then A, giving [B, A]; B is already present; C is
	 * inserted at 0, giving [C, B, A]. Only one level of parents is placed per table.
	 */
	protected List<TableRelationData> sort(List<TableRelationData> tables) {

		List<TableRelationData> sorted = new ArrayList<TableRelationData>();
		for (TableRelationData t : tables) {
			if (!t.hasParents()) {
				addToList(sorted, t, 0);
			} else {
				String[] d_tables = t.getParentTables();
				for (int i = 0; i < d_tables.length; i++) {
					addToList(sorted,
							findTableRelationData(tables, d_tables[i]), -1);
				}
				addToList(sorted, t, -1);
			}
		}
		printList(tables);
		printList(sorted);
		return sorted;
	}

	/**
	 * A table whose name is already present is ignored, so it keeps the first position it got.
	 * Index -1 appends to the end.
	 */
	protected void addToList(List<TableRelationData> sorted,
			TableRelationData data, int index) {
		if (inList(data.getTableName(), sorted)) {
			return;
		}
		if (index != -1) {
			sorted.add(index, data);
		} else {
			sorted.add(data);
		}
	}

	protected void printList(List l) {
		log("-------------------------------------------------");
		for (Object d : l) {
			log(d.toString());
		}
	}

	/**
	 * Returns null when no entry has that name, for example a parent table outside the listed
	 * schema.
	 */
	protected TableRelationData findTableRelationData(
			List<TableRelationData> tables, String d_table) {
		for (TableRelationData d : tables) {
			if (d_table.equals(d.getTableName())) {
				return d;
			}
		}
		return null;
	}

	protected boolean inList(String tableName, List<TableRelationData> sorted) {
		for (TableRelationData d : sorted) {
			if (tableName.equals(d.getTableName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * getImportedKeys reports the primary-key tables that this table's foreign keys reference. The
	 * TreeSet removes repeats from multi-column keys and sorts the names.
	 */
	protected String[] getDependantTables(Connection con, String table)
			throws SQLException {
		ResultSet rs2 = con.getMetaData().getImportedKeys(con.getCatalog(),
				null, table);
		Set<String> tables = new TreeSet<String>();
		while (rs2.next()) {
			tables.add(rs2.getString("PKTABLE_NAME"));
		}
		return tables.toArray(new String[0]);
	}

	/**
	 * Null or blank names count as needing a custom handler. Otherwise a trimmed, case-insensitive
	 * match against V20TOV25_CUSTOM_DATA_TABLES decides.
	 */
	protected boolean needsCustomDataHandler(String name) {
		if (name == null || name.trim().length() == 0) {
			return true;
		}
		name = name.trim();
		Constants.V20TOV25_CUSTOM_DATA_TABLES[] tables = Constants.V20TOV25_CUSTOM_DATA_TABLES
				.values();
		for (int i = 0; i < tables.length; i++) {
			if (tables[i].name().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Queries the DB2 catalog view syscat.tables, matching the schema after converting it to upper
	 * case. Returns null if preparing or running the query fails.
	 */
	protected ResultSet listAllTables(Connection con, String schema) {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("Select tabname from syscat.tables where tabschema = ?");
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

		try {
			stmt.setString(1, schema.toUpperCase());
			rs = stmt.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

		return rs;
	}

	protected Connection getConnection(Properties commonProps,
			boolean isTargetTable) {
		Connection con = null;
		try {
			Class.forName("com.ibm.db2.jcc.DB2Driver");
		} catch (ClassNotFoundException e) {
			log("Could not load the driver class");
			return null;
		}

		String url = (isTargetTable ? "jdbc:db2://"
				+ commonProps.getProperty(PropertyConstants.SRC_DB_HOST.name()) + ":"
				+ commonProps.getProperty(PropertyConstants.SRC_DB_PORT.name()) + "/"
				+ commonProps.getProperty(PropertyConstants.SRC_DB_NAME.name()) : "jdbc:db2://"
				+ commonProps.getProperty(PropertyConstants.TGT_DB_HOST.name()) + ":"
				+ commonProps.getProperty(PropertyConstants.TGT_DB_PORT.name()) + "/"
				+ commonProps.getProperty(PropertyConstants.TGT_DB_NAME.name()));
		String username = (isTargetTable ? commonProps.getProperty(PropertyConstants.SRC_DB_USER
				.name()) : commonProps.getProperty(PropertyConstants.TGT_DB_USER.name()));
		String pass = (isTargetTable ? commonProps.getProperty(PropertyConstants.SRC_DB_PASSWORD
				.name()) : commonProps.getProperty(PropertyConstants.TGT_DB_PASSWORD.name()));

		try {
			log("Url = " + url);
			log("User = " + username + "\n" + "Pass = *******");
			con = DriverManager.getConnection(url, username, pass);
		} catch (Exception e) {
			System.out.println("SQL Exception while trying to obtain connection " + e.getMessage());
			logException(e);
		}

		return con;
	}

	/**
	 * Logs the message and then one line per stack frame, without following the chained causes.
	 */
	private void logException(Throwable t) {
		log(t.getMessage());
		StackTraceElement el[] = t.getStackTrace();
		for (int i = 0; i < el.length; i++) {
			log(el[i].toString());
		}
	}

	/**
	 * No timestamp changes are made here.
	 */
	@Override
	public void handleTimestampChanges() throws Exception {

	}

	/**
	 * No rollover tasks are migrated here, and the directory argument is ignored.
	 */
	@Override
	public void migrateRolloverTasks(String sklmInstallDir) throws Exception {

	}

}
