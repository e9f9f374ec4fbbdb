/*
 * Builds SELECT statements for the store's tables through SearchSQLFactory, FilterSQLFactory and
 * DeviceTypeSQLFactory, appends extra WHERE, ORDER BY and row-number paging text, and runs them as
 * prepared statements from Utils, returning the open ResultSet. The single-value lookups (by name,
 * integer id or UUID) wrap one value in NamedParameters and delegate to the basic
 * searchByANDFilter. The paged searches wrap the finished query in a ROW_NUMBER() OVER() outer
 * select, and may first pass the unsorted, unpaged text to getRecordCount to fill a CountHolder.
 * On SQLException a method reports it through Utils.defaultSqlExceptionHandler and closes its
 * statement; on success the statement stays open behind the returned ResultSet, so the caller must
 * close both. Entry and trace logging masks values unless
 * PropertyChecker.shouldDisplaySecretTags() allows them.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.DeviceTypeSQLFactory;
import com.ibm.tklm.server.db.dao.jdbc.impl.Table;
import com.ibm.tklm.server.db.dao.jdbc.impl.TableColumn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Instances hold only the debug logger and keep no state between calls; the filter maps passed in
 * belong to the caller and some methods remove the keys they consume from them.
 */
public class Search {

	private static final String CLASS_NAME = Search.class.getName();

	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Accepts one or more comma-separated identifiers made of letters, digits, underscores and
	 * dots, not starting with a digit, each optionally followed by ASC or DESC in any case. For
	 * example "NAME desc, UUID" matches, while text holding quotes, parentheses, semicolons or
	 * function calls does not.
	 */
	private static final Pattern SORT_SPEC = Pattern
			.compile("\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?\\s*(,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?\\s*)*");

	/**
	 * Null gives false, and matches() requires the whole string to fit the pattern, so a sort spec
	 * is appended to SQL only when it consists entirely of column names and directions; otherwise
	 * callers use their default ordering or none.
	 */
	private static boolean isSortSpec(String sortCol) {
		return sortCol != null && SORT_SPEC.matcher(sortCol).matches();
	}

	/**
	 * Wraps the single name/value pair in NamedParameters and reuses the basic searchByANDFilter,
	 * which adds no device type restriction and binds the value as a statement parameter.
	 */
	public ResultSet searchByName(String tableName, String tableNameSuffix,
			String nameParameterName, String nameParamValue)
			throws TklmDataStoreException {

		String methodName = "searchByName(tableName, tableNameSuffix, nameParameterName, nameParamValue)";
		
		// The parameter name and value appear in the trace only when secret tags may be displayed;
		// otherwise both are replaced by ******.
		if (PropertyChecker.shouldDisplaySecretTags())
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							nameParameterName, nameParamValue });
		else 
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							"******", "******" });
		

		NamedParameters params = new NamedParameters();
		params.addParam(nameParameterName, nameParamValue);

		ResultSet rs = searchByANDFilter(tableName, tableNameSuffix, params);

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	/**
	 * Same path as the String overload, but the value is added to NamedParameters as an int, so it
	 * is bound with its numeric type.
	 */
	public ResultSet searchByName(String tableName, String tableNameSuffix,
			String nameParameterName, int nameParamValue)
			throws TklmDataStoreException {

		String methodName = "searchByName(tableName, tableNameSuffix, nameParameterName, nameParamValue)";

		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							nameParameterName, nameParamValue });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							"******", "******" });		
		}
		
		NamedParameters params = new NamedParameters();
		params.addParam(nameParameterName, nameParamValue);

		ResultSet rs = searchByANDFilter(tableName, tableNameSuffix, params);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	/**
	 * Follows exactly the same path as searchByName; the caller supplies the name of the UUID
	 * column to match on.
	 */
	public ResultSet lookup(String tableName, String tableNameSuffix,
			String uuidParameterName, String uuidParameterValue)
			throws TklmDataStoreException {
		String methodName = "lookup(tableName, tableNameSuffix, uuidParameterName, uuidParameterValue)";
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							uuidParameterName, uuidParameterValue });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							"******", "******" });			
		}

		NamedParameters params = new NamedParameters();
		params.addParam(uuidParameterName, uuidParameterValue);

		ResultSet rs = searchByANDFilter(tableName, tableNameSuffix, params);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	/**
	 * Selects the row with the given UUID for update.
	 */
	public ResultSet lookupForUpdate(String tableName, String tableNameSuffix,
			String uuid) throws TklmDataStoreException {
		// Passing null for selectColumns leaves the choice of selected columns to
		// generateSQLForSelectForUpdate.
		return lookupForUpdate(tableName, tableNameSuffix, uuid, null);
	}

	/**
	 * Selects the given columns of the row with the given UUID for update.
	 */
	public ResultSet lookupForUpdate(String tableName, String tableNameSuffix,
			String uuid, Set<String> selectColumns)
			throws TklmDataStoreException {
		String methodName = "lookupForUpdate(tableName, tableNameSuffix, uuid)";
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							uuid });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,"******" });			
		}
		NamedParameters params = new NamedParameters();
		// The parameter name is fixed as "UUID", so the statement from
		// generateSQLForSelectForUpdate must refer to that name for Utils to bind the value.
		params.addParam("UUID", uuid);

		String sql = SearchSQLFactory.getInstance().generateSQLForSelectForUpdate(tableName, tableNameSuffix, selectColumns);

		PreparedStatement prepSt = null;
		ResultSet rs = null;
		try {
			// The statement is created without a Connection argument, so Utils decides which
			// connection runs the locking select.
			prepSt = Utils.createPreparedStatement(sql, params);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(Insert.class.getName(), methodName,
					sqlException);
			// A failed statement is closed here because no ResultSet will own it; if the handler
			// returns instead of throwing, the method returns null.
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							methodName, sql1Exception);
				}
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	/**
	 * Unfiltered select of the whole table with no bound parameters, prepared without a Connection
	 * argument.
	 */
	public ResultSet searchAll(String tableName, String tableNameSuffix)
			throws TklmDataStoreException {
		String methodName = "searchAll(tableName, tableNameSuffix)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[] {tableName,tableNameSuffix });

		String sql = SearchSQLFactory.getInstance().generateSearchAllSQL(tableName, tableNameSuffix);
		PreparedStatement prepSt = null;
		ResultSet rs = null;
		try {
			prepSt = Utils.createPreparedStatement(sql);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"searchAll", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"searchAll()", sql1Exception);
				}
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	/**
	 * Same query as the overload above, but prepared on the caller's Connection, so it runs in
	 * that connection's transaction.
	 */
	public ResultSet searchAll(Connection conn, String tableName,
			String tableNameSuffix) throws TklmDataStoreException {
		String methodName = "searchAll(Connection, tableName, tableNameSuffix)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[] {tableName,tableNameSuffix });

		String sql = SearchSQLFactory.getInstance().generateSearchAllSQL(tableName, tableNameSuffix);
		PreparedStatement prepSt = null;
		ResultSet rs = null;
		try {
			prepSt = Utils.createPreparedStatement(conn, sql);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					methodName, sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							methodName, sql1Exception);
				}
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	/**
	 * Paged listing for device-type rows: offset and count are row bounds, not a page number and
	 * size; rows with ROW_NUM from offset+1 to count are returned, so offset 20 and count 30 give
	 * rows 21 to 30. Type "derived" lists non-default types; any other type filters by excluded
	 * families and by role names taken from the permissions. filters must be non-null and loses
	 * the keys handled here.
	 */
	public ResultSet searchAll(String tableName, String tableNameSuffix,
			int offset, int count, String sortCol, Map<String, String> filters,
			boolean needCount, CountHolder cntHolder, String type,
			Collection excludedFamilies, Collection permissions)
			throws TklmDataStoreException {
		String methodName = "searchAllForGUIREST";

		int startRowNum = offset;
		int endRowNum = count;

		// Later steps edit this SELECT by plain string replacement and appending, so they depend
		// on its shape: ",NAME," in the select list and no WHERE clause yet.
		String sql = SearchSQLFactory.getInstance().generateSearchAllSQL(tableName, tableNameSuffix);
		if ((type != null) && (type.equals("derived"))) {

			// Quoted, comma-separated list of the seven default device type names, used below both
			// to exclude them from the result and to find family ids by default type name.
			String comSepBaseDevType = "'"
					+ KLMDeviceType.DefaultDeviceType.TS3592
							.getDeviceTypeName()
					+ "',"
					+ "'"
					+ KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName()
					+ "',"
					+ "'"
					+ KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()
					+ "',"
					+ "'"
					+ KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName()
					+ "',"
					+ "'"
					+ KLMDeviceType.DefaultDeviceType.GENERIC
							.getDeviceTypeName()
					+ "',"
					+ "'"
					+ KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys
							.getDeviceTypeName()
					+ "',"
					+ "'"
					+ KLMDeviceType.DefaultDeviceType.P2PToManyKeys
							.getDeviceTypeName() + "'";

			// Adds device_type and device_family columns derived from BASE_FAMILY_ID
			if (sql != null && !sql.trim().isEmpty()) {
				// Inserts after NAME two computed columns: NAME again as device_type, and a CASE
				// that maps BASE_FAMILY_ID, compared with each BaseDeviceFamily ordinal, to the
				// matching default type name as device_family. If ",NAME," is absent nothing is
				// replaced; reordering the enum changes the ordinals written into the SQL.
				sql = sql.replace(
						",NAME,",
						",NAME,"
								+ "NAME device_type,"
								+ "CASE WHEN "
								+ "BASE_FAMILY_ID"
								+ " = "
								+ KLMDeviceType.BaseDeviceFamily.TS3592
										.ordinal()
								+ " THEN '"
								+ KLMDeviceType.DefaultDeviceType.TS3592
										.getDeviceTypeName()
								+ "'"
								+ " WHEN "
								+ "BASE_FAMILY_ID"
								+ " = "
								+ KLMDeviceType.BaseDeviceFamily.LTO.ordinal()
								+ " THEN '"
								+ KLMDeviceType.DefaultDeviceType.LTO
										.getDeviceTypeName()
								+ "'"
								+ " WHEN "
								+ "BASE_FAMILY_ID"
								+ " = "
								+ KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()
								+ " THEN '"
								+ KLMDeviceType.DefaultDeviceType.DS8K
										.getDeviceTypeName()
								+ "'"
								+ " WHEN "
								+ "BASE_FAMILY_ID"
								+ " = "
								+ KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()
								+ " THEN '"
								+ KLMDeviceType.DefaultDeviceType.DS5K
										.getDeviceTypeName()
								+ "'"
								+ " WHEN "
								+ "BASE_FAMILY_ID"
								+ " = "
								+ KLMDeviceType.BaseDeviceFamily.GENERIC
										.ordinal()
								+ " THEN '"
								+ KLMDeviceType.DefaultDeviceType.GENERIC
										.getDeviceTypeName()
								+ "'"
								+ " WHEN "
								+ "BASE_FAMILY_ID"
								+ " = "
								+ KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS
										.ordinal()
								+ " THEN '"
								+ KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys
										.getDeviceTypeName()
								+ "'"
								+ " WHEN "
								+ "BASE_FAMILY_ID"
								+ " = "
								+ KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS
										.ordinal()
								+ " THEN '"
								+ KLMDeviceType.DefaultDeviceType.P2PToManyKeys
										.getDeviceTypeName()
								+ "'"
								+ " END "
								+ "device_family" + ",");

				// Derived rows are those with a positive family id whose name is not one of the
				// default type names.
				sql += " WHERE "
						+ "BASE_FAMILY_ID"
						+ " > 0 AND NAME NOT IN ( "
						+ comSepBaseDevType + " )";
			}

			// Each element is cast to Integer, so other element types throw ClassCastException.
			// With elements 3 and 5 the loop builds " AND BASE_FAMILY_ID NOT IN (3 , 5 , " and
			// trimming the last two characters and closing gives "NOT IN (3 , 5  ) ".
			if (sql != null && !sql.trim().isEmpty() && excludedFamilies != null) {

				String tempSql = "";
				Iterator itr = excludedFamilies.iterator();

				tempSql = " AND " + "BASE_FAMILY_ID"
						+ " NOT IN (";

				while (itr.hasNext()) {

					Integer familyIdToBeExcluded = (Integer) itr.next();

					tempSql = tempSql + familyIdToBeExcluded + " , ";

				}
				tempSql = tempSql.substring(0, tempSql.length() - 2);
				tempSql += " ) ";
				sql += tempSql;
			}

			// The device_type filter becomes a LIKE on NAME with single quotes doubled, and the
			// key is removed so the generic filter step below does not add it a second time.
			String valDeviceType = filters.get("device_type");
			if (sql != null && !sql.trim().isEmpty() && valDeviceType != null
					&& !valDeviceType.trim().isEmpty()) {
				sql += " AND ( " + "NAME" + " like '"
						+ valDeviceType.replace("'", "''") + "' )";
				filters.remove("device_type");
			}
			// Keeps rows whose family id equals that of a default device type whose name matches
			// the device_family pattern; the key is removed for the same reason as device_type.
			String valDeviceFamily = filters.get("device_family");
			if (sql != null && !sql.trim().isEmpty() && valDeviceFamily != null
					&& !valDeviceFamily.trim().isEmpty()) {
				sql += " AND ( "
						+ "BASE_FAMILY_ID"
						+ " IN ( select BASE_FAMILY_ID from KMT_DEVICE_TYPE where NAME like '"
						+ valDeviceFamily.replace("'", "''") + "' AND " + "NAME"
						+ " IN (" + comSepBaseDevType + " ) ) )";
				filters.remove("device_family");
			}
		} else {
			// In this branch excludedFamilies and permissions are dereferenced directly, so both
			// must be non-null.
			String tempSql = "";
			Iterator itr = excludedFamilies.iterator();

			tempSql = " WHERE " + "BASE_FAMILY_ID" + " NOT IN (";

			while (itr.hasNext()) {

				Integer familyIdToBeExcluded = (Integer) itr.next();

				tempSql = tempSql + familyIdToBeExcluded + " , ";

			}
			// With no excluded families the NOT IN text built by the loop is discarded and
			// replaced by WHERE 1=1, so the ROLE_NAME and filter clauses below always have a WHERE
			// to join with AND.
			if (excludedFamilies.isEmpty()) {
				tempSql = " WHERE 1=1 ";
			} else {
				tempSql = tempSql.substring(0, tempSql.length() - 2);
				tempSql += " ) ";
			}

			// Collects a quoted name for each permission's device type, writing the name "3592" as
			// 'TS3592'. The permission checks look at the whole collection, not the current
			// permission, so once the collection qualifies every permission with a device type
			// contributes; duplicates are kept, which IN tolerates. A null type or one other than
			// admin, rollover or step adds nothing.
			String roles = "";
			Iterator itr1 = permissions.iterator();

			while (itr1.hasNext()) {
				KLMPermission perm = (KLMPermission) itr1.next();
				KLMDeviceType devType = perm.getDeviceType();

				if (type != null) {
					if (type.equals("admin") || type.equals("rollover")) {
						// Admin and rollover listings qualify when any permission has action
						// exactly 1024 or any permission has the lowest action bit set.
						if ((hasSecurityOfficerPermission(permissions))
								|| (hasViewPermission(permissions))) {
							if (devType != null) {
								if (devType.getName().equals("3592")) {
									roles = roles + "'TS3592'" + " , ";
								} else {
									roles = roles + "'" + devType.getName()
											+ "'" + " , ";
								}
							}
						}

					} else if (type.equals("step")) {
						// Step listings qualify when any permission has action exactly 1024, or
						// when one single permission passes hasUpdatePermission while the lowest
						// bit is also set somewhere.
						if ((hasSecurityOfficerPermission(permissions))
								|| ((hasViewPermission(permissions)) && (hasUpdatePermission(permissions)))) {
							if (devType != null) {
								if (devType.getName().equals("3592")) {
									roles = roles + "'TS3592'" + " , ";
								} else {
									roles = roles + "'" + devType.getName()
											+ "'" + " , ";
								}
							}
						}
					}
				}
			}

			if (roles != null && !roles.isEmpty()) {
				// Drops the trailing comma and space, so "'TS3592' , 'X' , " becomes "'TS3592' ,
				// 'X' ".
				roles = roles.substring(0, roles.length() - 2);

				if (tempSql != null || !tempSql.isEmpty()) {
					// The ROLE_NAME restriction is added only when at least one role name was
					// collected; with none, the query is not restricted by role.
					tempSql += " AND ROLE_NAME IN ( ";
					tempSql += roles;
					tempSql += " ) ";
				}

			}
			sql += tempSql;
		}

		// Whatever filter keys remain after the special ones were removed become AND conditions
		// from FilterSQLFactory, appended after the WHERE built above.
		if (!filters.isEmpty()) {
			String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(
					filters, true);

			sql += filterSQL;

		}

		// The count runs on the filtered text before ORDER BY and paging, so the holder gets the
		// total number of matching rows; with null parameters getRecordCount uses a plain
		// Statement.
		if (needCount) {

			getRecordCount(sql, cntHolder, null);
		}

		// A valid sort spec is appended verbatim; otherwise rows are ordered by the table's
		// primary key columns, looked up in DataBaseMetaData's table map under tableName, which
		// must therefore be a key there.
		if (isSortSpec(sortCol)) {
			sql += " ORDER BY " + sortCol;
		} else {
			Table table = ((Table) DataBaseMetaData.getInstance()
					.getTableMap().get(tableName));
			Set<TableColumn> primaryKeyColumns = table.getPrimaryKeyColumns();

			if (primaryKeyColumns != null) {

				List<String> primaryColsStr = new ArrayList<String>();

				Iterator itr = primaryKeyColumns.iterator();
				while (itr.hasNext()) {

					TableColumn column = (TableColumn) itr.next();
					primaryColsStr.add(column.getColumnName());
				}

				// Copies the primary key column names into an array for generateOrderBy; a null
				// key set leaves the query without ORDER BY.
				String columns[] = new String[primaryColsStr.size()];
				columns = primaryColsStr.toArray(columns);

				sql = sql + FilterSQLFactory.getInstance().generateOrderBy(columns);

			}
		}

		// ROW_NUMBER() OVER() has no ordering of its own, so numbering follows the rows as the
		// inner query delivers them; the outer filter keeps ROW_NUM in (offset, count]. With
		// offset 0 and count 25 rows 1 to 25 are returned.
		String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("
				+ sql
				+ ") AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "
				+ String.valueOf(startRowNum)
				+ " AND OUTER_TABLE.ROW_NUM < "
				+ String.valueOf(endRowNum + 1);

		PreparedStatement prepSt = null;
		ResultSet rs = null;
		try {
			// The paging SQL has no placeholders, so it is prepared without parameters; every
			// value was written into the text above.
			prepSt = Utils.createPreparedStatement(pagingSQL);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"searchAll", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"searchAll()", sql1Exception);
				}
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	/**
	 * Returns true when any permission has the lowest action bit set, so an action of 5 qualifies
	 * and 4 does not; a null or empty collection gives false.
	 */
	private boolean hasViewPermission(Collection permissions) {

		if (permissions != null) {
			Iterator itr = permissions.iterator();

			while (itr.hasNext()) {

				KLMPermission perm = (KLMPermission) itr.next();
				perm.getDeviceType();
				int action = perm.getAction();
				boolean allowView = ((action & 1) == 1);

				if (allowView) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Matches only an action exactly equal to 1024; a combined value such as 1025 does not match.
	 */
	private boolean hasSecurityOfficerPermission(Collection permissions) {

		if (permissions != null) {
			Iterator itr = permissions.iterator();

			while (itr.hasNext()) {

				KLMPermission perm = (KLMPermission) itr.next();
				if (perm.getAction() == 1024) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Both tests apply to the same permission: action 3 returns true, while action 1, or action 6
	 * with no lowest bit, returns false. View in one permission and update in another does not
	 * count.
	 */
	private boolean hasUpdatePermission(Collection permissions) {

		if (permissions != null) {
			Iterator itr = permissions.iterator();

			while (itr.hasNext()) {

				KLMPermission perm = (KLMPermission) itr.next();
				perm.getDeviceType();
				int action = perm.getAction();
				boolean allowView = (action & 1) == 1;
				boolean allowUpdate = ((action & 2) == 2)
						|| ((action & 4) == 4) || ((action & 8) == 8);

				if ((allowView) && (allowUpdate)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Base overload with no device type restriction: null ids and column name are handed on to the
	 * device-type form below.
	 */
	public ResultSet searchByANDFilter(String tableName,
			String tableNameSuffix, NamedParameters filterParams)
			throws TklmDataStoreException {
		return searchByANDFilter(tableName, tableNameSuffix, filterParams,
				null, null);
	}

	/**
	 * Delegates to the page-number form, so here offset is a page number and count a page size.
	 */
	public ResultSet searchByANDFilter(String tableName,
			String tableNameSuffix, NamedParameters filterParams, int offset,
			int count) throws TklmDataStoreException {
		return searchByANDFilter(tableName, tableNameSuffix, filterParams,
				null, null, offset, count);
	}

	/**
	 * Delegates to the sort and filter form with no device type ids; there offset and count are
	 * row bounds, not a page.
	 */
	public ResultSet searchByANDFilter(String tableName,
			String tableNameSuffix, NamedParameters filterParams, int offset,
			int count, String sortCol, Map<String, String> filters,
			boolean needCount, CountHolder cntHolder)
			throws TklmDataStoreException {
		return searchByANDFilter(tableName, tableNameSuffix, filterParams, null,
				null, offset, count, sortCol, filters, needCount, cntHolder);
	}

	public ResultSet searchByANDFilter(String tableName,
			String tableNameSuffix, NamedParameters filterParams,
			int[] deviceTypeIds, String deviceTypeIdColumnName)
			throws TklmDataStoreException {

		String methodName = "searchByANDFilter(tableName, tableNameSuffix, filterParams)";
		
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							filterParams });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,"******" });
		}
		
		String sql = SearchSQLFactory.getInstance().generateSearchByAndFilter(
				tableName, tableNameSuffix, filterParams);
		// Guarantees a WHERE clause so the device type filter text appended next has something to
		// extend; the check looks for " WHERE " with surrounding spaces.
		if (!sql.contains(" WHERE "))
			sql += " WHERE 1=1 ";
		sql += DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeIds, null,
				deviceTypeIdColumnName);

		PreparedStatement prepSt = null;
		ResultSet rs = null;
		try {
			// The values in filterParams are bound into the placeholders that
			// generateSearchByAndFilter wrote for them.
			prepSt = Utils.createPreparedStatement(sql, filterParams);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"searchByANDFilter()", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"searchByANDFilter()", sql1Exception);
				}
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	public ResultSet searchByANDFilter(String tableName,
			String tableNameSuffix, NamedParameters filterParams,
			int[] deviceTypeIds, String deviceTypeIdColumnName, int offset,
			int count) throws TklmDataStoreException {
		String methodName = "searchByANDFilter(tableName, tableNameSuffix, filterParams)";
		
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							filterParams });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,"******" });
		}
		// offset is a 1-based page number here
		int startRowNum = ((offset - 1) * count);
		int endRowNum = (offset * count);

		String sql = SearchSQLFactory.getInstance().generateSearchByAndFilter(
				tableName, tableNameSuffix, filterParams);
		// With no WHERE yet, KMT_DEVICE_TYPE gets BASE_FAMILY_ID > 0 as its default condition and
		// other tables get 1=1, so appended AND clauses stay valid.
		if (!sql.contains(" WHERE "))
			if (tableName
					.equals("KMT_DEVICE_TYPE"))
				sql += " WHERE BASE_FAMILY_ID"
						+ " > 0";
			else
				sql += " WHERE 1=1 ";
		sql += DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeIds, null,
				deviceTypeIdColumnName);

		// FETCH FIRST limits the inner query to endRowNum rows before numbering, and the outer
		// filter drops the first startRowNum of them.
		String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("
				+ sql
				+ "  FETCH FIRST "
				+ String.valueOf(endRowNum)
				+ " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "
				+ String.valueOf(startRowNum);

		PreparedStatement prepSt = null;
		ResultSet rs = null;
		try {
			// The full SQL text is traced only when secret tags may be displayed, since it can
			// hold filter values.
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmstoreapi", CLASS_NAME,
						methodName, "selectCmd=" + pagingSQL);
			} else {
				debug.trace("klmstoreapi", CLASS_NAME,
						methodName, "selectCmd= ******");
			}
			
			prepSt = Utils.createPreparedStatement(pagingSQL,
					filterParams);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"searchByANDFilter()", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"searchByANDFilter()", sql1Exception);
				}
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return rs;
	}

	/**
	 * Here offset and count are row bounds: the inner query fetches count rows and the outer keeps
	 * ROW_NUM above offset, so offset 10 and count 20 return rows 11 to 20. filters must be
	 * non-null, and the SYMALIAS key is removed from it.
	 */
	public ResultSet searchByANDFilter(String tableName,
			String tableNameSuffix, NamedParameters filterParams,
			int[] deviceTypeIds, String deviceTypeIdColumnName, int offset,
			int count, String sortCol, Map filters, boolean needCount,
			CountHolder cntHolder) throws TklmDataStoreException {
		String methodName = "searchByANDFilter(tableName, tableNameSuffix, filterParams,  deviceTypeIds, deviceTypeIdColumnName, offset , count, sortCol, filters )";
		
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							filterParams, deviceTypeIds, deviceTypeIdColumnName,
							offset, count, sortCol, filters });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							"******", deviceTypeIds, deviceTypeIdColumnName,
							offset, count, sortCol, "******" });
		}
		int startRowNum = offset;
		int endRowNum = count;

		String sql = SearchSQLFactory.getInstance().generateSearchByAndFilter(tableName,
				tableNameSuffix, filterParams);
		if (!sql.contains(" WHERE "))
			if (tableName
					.equals("KMT_DEVICE_TYPE"))
				sql += " WHERE BASE_FAMILY_ID"
						+ " > 0";
			else
				sql += " WHERE 1=1 ";

		sql += DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeIds, null,
				deviceTypeIdColumnName);
		String tempSql = "";
		// With an empty filters map, no extra conditions are added and the count and sort steps
		// still run.
		if (!filters.isEmpty()) {

			// SYMALIAS filters also match rows without an alias when they match SYSTEM_DEFAULT
			if (filters.containsKey("SYMALIAS")) {

				String value = (String) filters.get("SYMALIAS");

				// The value is expected to be a pattern with one wrapping character at each end,
				// such as "%DEF%", and must be at least two characters long; the inner text "DEF"
				// is what gets compared with SYSTEM_DEFAULT.
				String newVal = value.substring(1, value.length() - 1);

				// When the inner text is part of "SYSTEM_DEFAULT", rows with a null alias also
				// match, so "%DEF%" matches aliases like DEF as well as rows without an alias; an
				// empty inner text, as from "%%", also counts.
				if ("SYSTEM_DEFAULT".contains(newVal)) {

					// The LIKE test is written only when the value contains %, and single quotes
					// are doubled before the value is placed inside the literal.
					if (value.toString().contains("%")) {
						tempSql += " AND ( SYMALIAS  LIKE ";
						tempSql += " '" + value.replace("'", "''") + "'";
					}
					tempSql += " OR SYMALIAS IS NULL)";
					sql += tempSql;

				} else {

					if (value.toString().contains("%")) {
						tempSql += " AND SYMALIAS  LIKE ";
						tempSql += " '" + value.replace("'", "''") + "'";

					}
					sql += tempSql;
				}
				filters.remove("SYMALIAS");
			}

			// SYMALIAS was removed above, so the generic AND filter covers only the remaining
			// keys.
			String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(
					filters, true);

			if (filterSQL != null && (!(filterSQL.isEmpty())))
				sql += filterSQL;
		}
		// The count includes every condition added so far but not ORDER BY or paging, and binds
		// the same filterParams as the main query.
		if (needCount) {

			getRecordCount(sql, cntHolder, filterParams);
		}
		// Unlike the table listing above, an invalid or missing sort spec leaves the query without
		// any ORDER BY.
		if (isSortSpec(sortCol)) {
			sql += " ORDER BY " + sortCol;
		}

		String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("
				+ sql
				+ "  FETCH FIRST "
				+ String.valueOf(endRowNum)
				+ " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "
				+ String.valueOf(startRowNum);

		PreparedStatement prepSt = null;
		ResultSet rs = null;
		try {

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmstoreapi", CLASS_NAME,
						methodName, "selectCmd=" + pagingSQL);
			} else {
				debug.trace("klmstoreapi", CLASS_NAME,
						methodName, "selectCmd= ******");
				
			}
			
			prepSt = Utils.createPreparedStatement(pagingSQL,
					filterParams);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"searchByANDFilter()", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"searchByANDFilter()", sql1Exception);
				}
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	/**
	 * Device listing variant: adds a deviceTypeName column, turns the DEVICETYPE,
	 * deviceSerialOrText and machineIdOrText filters into subqueries or expressions, passes the
	 * rest to the generic filter, then counts, sorts and pages with offset and count as row
	 * bounds. filters must be non-null and loses those keys.
	 */
	public ResultSet searchByANDFilter(String tableName,
			String tableNameSuffix, NamedParameters filterParams,
			int[] deviceTypeIds, String deviceTypeIdColumnName, int offset,
			int count, String sortCol, Map filters, boolean needCount,
			CountHolder cntHolder, boolean caller) throws TklmDataStoreException {
		String methodName = "searchByANDFilter(tableName, tableNameSuffix, filterParams,  deviceTypeIds, deviceTypeIdColumnName, offset , count, sortCol, filters )";
		
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							filterParams, deviceTypeIds, deviceTypeIdColumnName,
							offset, count, sortCol, filters });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							"******", deviceTypeIds, deviceTypeIdColumnName,
							offset, count, sortCol, "******" });
		}
		int startRowNum = offset;
		int endRowNum = count;
		String sql = SearchSQLFactory.getInstance().generateSearchByAndFilter(tableName,
				tableNameSuffix, filterParams);
		// Adds the device type name as a column so that it can be sorted on
		sql = sql
				.replace(
						",DEVICETYPE,",
						",DEVICETYPE, (select kdt.name from kmt_device_type kdt  where kdt.uuid=devicetype ) deviceTypeName,");
		// Same default WHERE rule as the other forms, so the device type filter and the conditions
		// below can start with AND.
		if (!sql.contains(" WHERE "))
			if (tableName
					.equals("KMT_DEVICE_TYPE"))
				sql += " WHERE BASE_FAMILY_ID"
						+ " > 0";
			else
				sql += " WHERE 1=1 ";

		sql += DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeIds, null,
				deviceTypeIdColumnName);
		// The DEVICETYPE column holds a device type uuid, so a name pattern is matched with LIKE
		// against kmt_device_type names and turned into the set of their uuids.
		String deviceType = (String) filters.get("DEVICETYPE");
		if (sql != null && (!(sql.trim().isEmpty())) && deviceType != null
				&& !((deviceType.trim().isEmpty()))) {
			filters.remove("DEVICETYPE");
			sql = sql
					+ " AND  deviceType in (select kdt.uuid from kmt_device_type kdt where kdt.name like '"
					+ deviceType.replace("'", "''") + "' ) ";
		}
		String deviceSerialOrText = (String) filters.get("deviceSerialOrText");
		// Shows DEVICETEXT when it is non-null and not blank, else SERIALNO; the same expression
		// is reused for sorting below so filtering and ordering agree.
		String strdeviceSerialOrText = "( CASE WHEN ( DEVICETEXT is not null and "
				+ "trim(DEVICETEXT) != '' ) THEN DEVICETEXT else SERIALNO END )";
		if (deviceSerialOrText != null) {
			filters.remove("deviceSerialOrText");
			sql = sql + " AND " + strdeviceSerialOrText + " like "
					+ " '" + deviceSerialOrText.replace("'", "''") + "'";
		}
		String machineIdOrText = (String) filters.get("machineIdOrText");
		// Keeps devices linked through kmt_machine_device to a machine whose non-blank
		// machinetext, or else machineid, matches the pattern.
		if (machineIdOrText != null) {
			filters.remove("machineIdOrText");
			sql = sql
					+ " AND  uuid in ( "
					+ " select d.uuid from kmt_machine_device md, kmt_machine m, kmt_device d where md.machineid=m.uuid and "
					+ "md.deviceid = d.uuid and "
					+ "( case when (m.machinetext is not null and trim(m.machinetext)<>'') then m.machinetext "
					+ "else m.machineid end ) " + "like '"
					+ machineIdOrText.replace("'", "''") + "' ) ";
		}
		// The special keys were removed above, so FilterSQLFactory sees only ordinary column
		// filters.
		if (!filters.isEmpty()) {
			String filterSQL = FilterSQLFactory.getInstance().generateANDFilter(
					filters, true);

			sql += filterSQL;
		}
		if (needCount) {

			getRecordCount(sql, cntHolder, filterParams);
		}
		// A sort on deviceSerialOrText is rewritten to the CASE expression, so "deviceSerialOrText
		// DESC" sorts by the shown text; a sort on DEVICETYPE uses the deviceTypeName alias to
		// order by name rather than uuid. replace() rewrites every occurrence in a multi-column
		// spec.
		if (isSortSpec(sortCol)) {
			if(sortCol.startsWith("deviceSerialOrText")){
				sql = sql + " ORDER BY " + sortCol.replace("deviceSerialOrText",strdeviceSerialOrText);
			}else if(sortCol.startsWith("DEVICETYPE")){
				sql = sql + " ORDER BY " + sortCol.replace("DEVICETYPE","deviceTypeName");
			}else{
				sql = sql + " ORDER BY " + sortCol;
			}

		}
		String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("
				+ sql
				+ "  FETCH FIRST "
				+ String.valueOf(endRowNum)
				+ " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "
				+ String.valueOf(startRowNum);
		PreparedStatement prepSt = null;
		ResultSet rs = null;
		try {

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmstoreapi", CLASS_NAME,
						methodName, "selectCmd=" + pagingSQL);
			} else {
				debug.trace("klmstoreapi", CLASS_NAME,
						methodName, "selectCmd=******");
			}
			
			prepSt = Utils.createPreparedStatement(pagingSQL,
					filterParams);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"searchByANDFilter()", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"searchByANDFilter()", sql1Exception);
				}
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	/**
	 * generateSearchByAndFilter receives orderByParams and count and builds the complete
	 * statement; this method only binds filterParams and runs it.
	 */
	public ResultSet searchByANDFilter(String tableName,
			String tableNameSuffix, NamedParameters filterParams,
			String[] orderByParams, int count) throws TklmDataStoreException {
		String methodName = "searchByANDFilter(tableName, tableNameSuffix, filterParams, count)";
		if(PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							filterParams });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							"******" });			
		}

		String sql = SearchSQLFactory.getInstance().generateSearchByAndFilter(
				tableName, tableNameSuffix, filterParams, orderByParams, count);
		PreparedStatement prepSt = null;
		ResultSet rs = null;
		try {
			prepSt = Utils.createPreparedStatement(sql, filterParams);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"searchByANDFilter()", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"searchByANDFilter()", sql1Exception);
				}
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	public ResultSet searchByANDFilter(String tableName,
			String tableNameSuffix, NamedParameters filterParams,
			String[] orderByParams, int offset, int count, boolean needCount,
			CountHolder cntHolder) throws TklmDataStoreException {
		
		String methodName = "searchByANDFilter(tableName, tableNameSuffix, filterParams, count)";
		
		if(PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							filterParams });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							"******" });			
		}

		String sql = SearchSQLFactory.getInstance().generateSearchByAndFilter(
				tableName, tableNameSuffix, filterParams, orderByParams, count);
		// The count query is cut at the first occurrence of the text ORDER, so the generated SQL
		// must contain it and no earlier name or value may contain it, or the cut lands in the
		// wrong place.
		if (needCount) {
			// count without the ORDER BY clause
			int start = sql.indexOf("ORDER");

			String tempSQL = sql.substring(0, start);

			getRecordCount(tempSQL, cntHolder, filterParams);

		}
		int endRowNum = count;
		int startRowNum = offset;
		// Only the lower bound is applied in the outer select; count is handed to
		// generateSearchByAndFilter instead of bounding ROW_NUM here.
		String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("
				+ sql
				+ ") AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "
				+ String.valueOf(startRowNum);

		PreparedStatement prepSt = null;
		ResultSet rs = null;
		try {
			prepSt = Utils.createPreparedStatement(pagingSQL,
					filterParams);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"searchByANDFilter()", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"searchByANDFilter()", sql1Exception);
				}
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	/**
	 * Same path as the int searchByName: one integer parameter bound through the basic
	 * searchByANDFilter.
	 */
	public ResultSet searchByIntegerId(String tableName,
			String tableNameSuffix, String nameParameterName, int intId)
			throws TklmDataStoreException {

		String methodName = "searchByIntegerId(tableName, tableNameSuffix, nameParameterName, nameParamValue)";
		
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							nameParameterName, intId });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {tableName,tableNameSuffix,
							"******", intId });			
		}

		NamedParameters params = new NamedParameters();
		params.addParam(nameParameterName, intId);

		ResultSet rs = searchByANDFilter(tableName, tableNameSuffix, params);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return rs;
	}

	/**
	 * Runs caller-supplied SQL with its bound parameters; when values must be masked the entry
	 * trace logs neither the SQL nor the parameters.
	 */
	public ResultSet executeSQL(String sql, NamedParameters filterParams)
			throws TklmDataStoreException {

		String methodName = "executeCustomQuery(sql, filterParams)";
		
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName, new Object[] {sql, filterParams });
		} else {
			debug.entry("klmstoreapi", CLASS_NAME,
					methodName);			
		}

		PreparedStatement prepSt = null;
		ResultSet rs = null;
		try {
			prepSt = Utils.createPreparedStatement(sql, filterParams);
			rs = prepSt.executeQuery();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(Insert.class.getName(),
					"executeCustomQuery()", sqlException);
			if (prepSt != null) {
				try {
					prepSt.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(Insert.class.getName(),
							"executeCustomQuery()", sql1Exception);
				}
			}

		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return rs;
	}

	/**
	 * Replaces the select list of the given query with COUNT(*) and stores the
	 * result in the count holder.
	 */
	public static void getRecordCount(String sql, CountHolder cntHolder,
			NamedParameters filterParams) throws TklmStoreSqlException {
		String METHOD_NAME = "gets";
		int count = 0;
		ResultSet rs = null;
		// Assumes the query starts with "SELECT " (seven characters) and takes the text up to the
		// character before the first uppercase FROM as the select list. For "SELECT A,B FROM T"
		// that is "A,B", giving "SELECT  COUNT(*)  FROM T"; replace() changes every occurrence of
		// that text, and with no FROM the holder is left untouched.
		int start = sql.indexOf("FROM");
		if (start != -1) {
			String oldText = sql.substring(7, start - 1);

			String newText = " COUNT(*) ";
			String tempSql = sql.replace(oldText, newText);
			try {
				Statement stmt = null;
				PreparedStatement prepStmnt = null;
				// With parameters the count is prepared and bound; without them it runs as a plain
				// Statement from Utils.createStatement.
				if (filterParams != null) {
					prepStmnt = Utils.createPreparedStatement(tempSql,
							filterParams);
					rs = prepStmnt.executeQuery();
				} else {
					stmt = Utils.createStatement();
					rs = stmt.executeQuery(tempSql);
				}
				if (rs == null) {
					cntHolder.setCount(0);
				}
				// Only the first column of the first row is read; if no row comes back the holder
				// keeps whatever count it already had.
				if (rs.next()) {
					count = rs.getInt(1);
					cntHolder.setCount(count);
				}

			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME,
						sqlException);
			} catch (TklmDataStoreException e) {

				e.printStackTrace();
			}finally {
		         try {
		        	 // Closes the count statement through its ResultSet and then the ResultSet
		        	 // itself, so unlike the search methods this one leaves nothing open.
		        	 if (rs != null) {
		          rs.getStatement().close();
		          rs.close();
		         rs = null;
		        	 }
		         } catch (SQLException sqlException) {
		              Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);
		         }
		      }
		}
	}

}
