/*
 * Writes and reads the log of changes made while import conflicts are resolved, one row per change
 * in KMT_CONFLICT_CHANGES. A single shared instance, obtained through getInstance, offers create
 * to insert one change and getAll to read every stored change back as ConflictChange objects. Both
 * go through the jdbc helpers Insert and Search. getAll closes its result set through the
 * inherited close on every path.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.ConflictChange;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Records the changes made while resolving import conflicts in KMT_CONFLICT_CHANGES: object type,
 * change type, old and new value and time of each change.
 */
public class ConflictChangeEntity extends TklmEntity {

	private static final String CLASS_NAME = ConflictChangeEntity.class.getName();
	static final String TABLE_NAME = "KMT_CONFLICT_CHANGES";

	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Created lazily by getInstance, whose synchronized modifier keeps two threads from each
	 * building an instance.
	 */
	private static ConflictChangeEntity theInstance = null;

	private ConflictChangeEntity() {
	}

	public static synchronized ConflictChangeEntity getInstance() {
		if (theInstance == null) {
			theInstance = new ConflictChangeEntity();
		}
		return theInstance;
	}

	public ConflictChange create(ConflictChange change) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		params.addParam("OBJECT_TYPE", change.getObjectType());
		params.addParam("CHANGE_TYPE", change.getChangeType());
		params.addParam("OLD_VALUE", change.getOldValue());
		params.addParam("NEW_VALUE", change.getNewValue());
		params.addParam("CHANGE_TIME", change.getChangeTime());
		// The row's own write time, separate from CHANGE_TIME, which is taken from the change as
		// given.
		params.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		new Insert().execute(TABLE_NAME, "", params);
		// The argument is returned unchanged, since nothing is read back from the insert.
		return change;
	}

	public Collection<ConflictChange> getAll() throws TklmDataStoreException {
		final String methodName = "getAll()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		ResultSet rs = new Search().searchAll(TABLE_NAME, "");
		Collection<ConflictChange> changes = new ArrayList<ConflictChange>();
		try {
			// The null check makes a missing result set give an empty collection instead of a
			// failure.
			while (rs != null && rs.next()) {
				changes.add(new ConflictChange(rs.getInt("OBJECT_TYPE"), rs.getInt("CHANGE_TYPE"),
						rs.getString("OLD_VALUE"), rs.getString("NEW_VALUE"), rs.getTimestamp("CHANGE_TIME")));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			// Placed in finally so the cursor is released both after a normal read and after an
			// SQLException, before the count is logged.
			close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Change count = " + changes.size());
		return changes;
	}
}
