/*
 * Copies table rows between database connections. getRecords reads rows from a source connection
 * and turns each one into a parameterised INSERT Record, and consumeRecords replays such Records
 * on a destination connection. deleteRecord runs a single-parameter delete. Every SQLException is
 * wrapped in a KLMException, and each method closes its own PreparedStatement in a finally block.
 */
package com.ibm.tklm.common.util;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.cs.ColumnData;
import com.ibm.tklm.common.vobjects.cs.Record;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class DBUtil {
	private static final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Column names that getRecords leaves out of the INSERT statements it builds, so copied rows
     * are inserted without these two columns.
     */
    public static final String COLUMN_MEMSEQNO = "MEMSEQNO";
    public static final String COLUMN_SRNO = "SRNO";

	public static void consumeRecords(Connection destConn,
			List<Record> records) throws KLMException {
		final String METHOD_NAME="mergeChangeSetRecords";
		// A null destination makes the call a no-op, and records is then never touched.
		if (destConn == null) return;
		PreparedStatement ps = null;

		try {
			// Each record gets its own statement, prepared from its query and closed before the
			// next one, so at most one statement is open at a time. Setting ps to null keeps the
			// finally block from closing it a second time.
			for (Record record:records) {
				ps = destConn.prepareStatement(record.getQuery());
				List<ColumnData> columns = record.getDataColumns();
				for (ColumnData columnData:columns) {
					// A null value goes through setNull with the column's stored SQL type, because
					// setObject has no type to infer from a null.
					if (columnData.getValue()==null) {
						ps.setNull(columnData.getColumnNumber(),
								columnData.getType());
					} else
						ps.setObject(columnData.getColumnNumber(), columnData.getValue());
				}
				ps.executeUpdate();
				ps.close();
				ps = null;
			}
        } catch (SQLException e) {
        	debug.trace("klmstoreapi", "DBUtil", METHOD_NAME, e);
            throw new KLMException(e);
        } finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					throw new KLMException(e);
				}
			}
		}
	}



	/**
	 * Builds an INSERT record for each row returned by the query.
	 */
	public static List<Record> getRecords(Connection srcConn,String tableName,
			String querySql, Object param)
			throws KLMException {
		List<Record> records = new ArrayList<Record>();

		PreparedStatement ps = null;
		try {
			ps = srcConn.prepareStatement(querySql);
			// querySql is expected to take param as its only placeholder; any further placeholders
			// would stay unbound.
			ps.setObject(1, param);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				ArrayList<ColumnData> columns = new ArrayList<ColumnData>();
				StringBuffer query = new StringBuffer ();
				query.append("INSERT INTO ").append(tableName).append(" (");
				ResultSetMetaData metaData = rs.getMetaData();
				int colCount = metaData.getColumnCount();
                int insertColCount = colCount;
                int insertNo = 1;

				// Example: with result columns ID, SRNO, NAME, the loop gives "INSERT INTO T
				// (ID,NAME", records ID as parameter 1 and NAME as parameter 2, and leaves
				// insertColCount at 2.
				for (int i=0; i<colCount; i++) {
					String columnName = metaData.getColumnName(i+1);
					// MEMSEQNO and SRNO are not copied
					if ((columnName.equals(COLUMN_MEMSEQNO) ||
							columnName.equals(COLUMN_SRNO))) {
						insertColCount--;
					} else {
						query.append(columnName).append(
								(i<colCount-1)? ",":"");
						columns.add(new ColumnData(insertNo, metaData.getColumnType(insertNo), columnName,
								rs.getObject(columnName)));
						insertNo++;
					}

				}
				// When the last result column is skipped, the name before it keeps its comma. For
				// example, ID, NAME, SRNO first give "ID,NAME,", and this step trims that to
				// "ID,NAME".
				if (query.charAt(query.length() - 1) == ',') {
					query.setLength(query.length() - 1);
				}
				query.append(" ) VALUES (");
				String queryStart = query.toString();
				// Adds one "?" per kept column, so the example above ends as "VALUES (?,?)".
				for (int i=0; i<insertColCount;i++) {
				    query.append("?").append( (i<insertColCount-1)? ",":"");
				}
				query.append(")");
				// The Record gets the text up to "VALUES (" as well as the full statement, plus
				// the collected values numbered from 1.
				records.add(new Record(queryStart,query.toString(),columns));
			}
		}  catch (SQLException e) {
			throw new KLMException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					throw new KLMException(e);
				}
			}
		}

		return records;
	}



	/**
	 * Binds param as the statement's first parameter and runs it once; the affected row count is
	 * discarded.
	 */
	public static void deleteRecord(Connection destConn, String deleteSql, String param) throws KLMException {
		PreparedStatement ps = null;

		try {
			ps = destConn.prepareStatement(deleteSql);
			ps.setObject(1, param);
		    ps.executeUpdate();
		} catch (SQLException e) {
            throw new KLMException(e);
        } finally {
			if (ps != null) {
            	try {
            		ps.close();
				} catch (SQLException e) {
					throw new KLMException(e);
				}
            }
		}
	}
}
