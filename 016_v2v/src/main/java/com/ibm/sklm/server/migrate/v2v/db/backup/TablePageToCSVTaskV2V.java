/*
 * Exports one page of a table's rows to a CSV file as a Runnable task. The page is chosen with a
 * row-numbered window query, and the header comes from the column names of the table's row class.
 * Each data row writes those same columns, in the same order, from the result set. The
 * CountDownLatch is counted down when run ends, whatever happened. A caller waiting on the latch
 * therefore learns only that the task finished and must check filePaths, which gets the output
 * path only on success.
 */
package com.ibm.sklm.server.migrate.v2v.db.backup;

import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.backup.TableColumnDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.v2v.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.xml.datatype.DatatypeFactory;

public class TablePageToCSVTaskV2V implements Runnable {

	private static final String CLASS_NAME = TablePageToCSVTaskV2V.class.getName();

	private static KMSDebug debug = KMSDebug.getInstance();

	private static final String COMMA_DELIMITER = ",";

	private static final String LINE_SEPARATOR = "\n";

	private DatatypeFactory datatypeFactory;

	File dbbackupDir;

	Connection conn;

	TableNameDetails tableNameDetails;

	String tableName;

	int startRowNum;

	int endRowNum;

	String tableDataSql;

	List<String> filePaths;

	CountDownLatch latch;

	public TablePageToCSVTaskV2V(File dbbackupDir, Connection conn, List<String> filePaths,
			TableNameDetails tableNameDetails, String tableName, int startRowNum, int endRowNum, String tableDataSql,
			CountDownLatch latch) {
		super();
		this.conn = conn;
		this.dbbackupDir = dbbackupDir;
		this.endRowNum = endRowNum;
		this.filePaths = filePaths;
		this.startRowNum = startRowNum;
		this.tableDataSql = tableDataSql;
		this.tableName = tableName;
		this.tableNameDetails = tableNameDetails;
		this.latch = latch;
	}

	/**
	 * Errors are logged and swallowed here, so the latch is the only completion signal. Counting
	 * down in finally keeps a waiting caller from blocking forever after a failure.
	 */
	public void run() {
		try {

			createTablePageDetailsCSVFile(dbbackupDir, conn, filePaths, tableNameDetails, tableName, startRowNum,
					endRowNum, tableDataSql);

		} catch (Exception ex) {
			logError("Failed to write ServedData in CSV file", ex);
		} finally {
			latch.countDown();
			log("Latch is counted down by : " + getName());
		}
	}

	private void createTablePageDetailsCSVFile(File dbbackupDir, Connection conn, List<String> filePaths,
			TableNameDetails tableNameDetails, String backuptableName, int startRowNum, int endRowNum, String sql)
			throws KLMException {
		SKLMDB sklmdb = new SKLMDB();
		log("entry createTablePageDetailsCSVFile");
		FileWriter writer = null;
		Statement statement = null;
		try {
			Object table = tableNameDetails.getTableClass().newInstance();

			JAXBHelper.setField(sklmdb, tableNameDetails.getJavaFieldName(), table);
			Class rowClass = tableNameDetails.getRowClass();
			rowClass.getDeclaredFields();
			datatypeFactory = DatatypeFactory.newInstance();
			long start = System.currentTimeMillis();
			// Example: startRowNum 0 and endRowNum 500 return the rows numbered 1 to 500 of the
			// wrapped query.
			String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.*"
					+ " FROM(" + sql + "  FETCH FIRST " + String.valueOf(endRowNum)
					+ " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE" + " WHERE OUTER_TABLE.ROW_NUM > "
					+ String.valueOf(startRowNum);

			statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(pagingSQL);
			long end = System.currentTimeMillis();

			log("Time taken for executing query =" + pagingSQL + " is " + (end - start) + "ms");
			start = System.currentTimeMillis();
			List<TableColumnDetails> columnDetails = null;

			// One file per page, named by table and start row, such as T500.csv.
			String outputFilePath = dbbackupDir.getAbsolutePath() + File.separator + backuptableName + startRowNum
					+ ".csv";
			writer = new FileWriter(outputFilePath);

			// create a row object just to extract the column details from it.
			Object row = rowClass.newInstance();

			if (columnDetails == null) {
				columnDetails = JAXBHelper.getAllTableColumnDetails(row);
			}
			log("writing csv file header");
			List<String> columnNames = new ArrayList<String>();
			StringBuilder builder = new StringBuilder();
			// columnNames keeps the header order, so every data row writes its cells in the same
			// order as the header.
			for (TableColumnDetails tableColumnDetails : columnDetails) {
				columnNames.add(tableColumnDetails.getColumnName());
				builder.append(tableColumnDetails.getColumnName());
				builder.append(COMMA_DELIMITER);
			}
			builder.append(LINE_SEPARATOR);
			// Without MULTILINE, $ also matches just before a final line break, so only the last
			// comma is dropped: a,b,\n becomes a,b\n.
			String line = builder.toString().replaceAll(",$", "");
			writer.append(line);

			log("writing table rows");
			while (rs.next()) {
				builder = new StringBuilder();
				for (String columnName : columnNames) {
					// Cells are read by column name and written with toString and no quoting. A
					// null gives an empty field, so x, null, z becomes x,,z.
					Object cellValue = rs.getObject(columnName);
					if (cellValue != null) {
						builder.append(cellValue.toString());
						builder.append(COMMA_DELIMITER);
					} else {
						builder.append(COMMA_DELIMITER);
					}
				}
				builder.append(LINE_SEPARATOR);
				line = builder.toString().replaceAll(",$", "");
				writer.append(line);
				// Flushing after each row puts finished rows on disk as the loop goes.
				writer.flush();
			}
			log("FINISHED writing table rows");
			filePaths.add(outputFilePath);
		} catch (Exception e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		} finally {
			// Closing in finally releases the file and the statement on failure too; an error
			// while closing is only logged.
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException ie) {
				logError("Writer failed to closed", ie);
			}
			// Closing the statement also closes its result set.
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException se) {
				logError("Statement failed to close", se);
			}
		}
	}

	private void log(String txt) {
		debug.trace("all", CLASS_NAME, "log", txt);
		System.out.println(txt);
	}

	private void logError(String txt, Throwable th) {
		debug.trace("all", CLASS_NAME, "log", txt, th);
		System.out.println(txt);
		th.printStackTrace();
	}

	/**
	 * Returns the name of whichever thread is running the task, such as an executor's worker,
	 * since this class is not itself a Thread.
	 */
	private String getName() {
		return Thread.currentThread().getName();
	}

}
