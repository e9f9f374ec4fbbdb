package com.ibm.sklm.server.migrate.v2v.db.backup;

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

/**
 * This class retrieves data from a passed in DB table based on a start row and end row and saves data into a CSV file.
 *
 */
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
			TableNameDetails tableNameDetails, String tableName, int startRowNum, int endRowNum, String tableDataSql, CountDownLatch latch) {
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
	 * This method implements the run method from {@link Runnable} interface and
	 * invokes the table retrieval method.
	 */
	@Override
	public void run() {
		try {
			createTablePageDetailsCSVFile(dbbackupDir, conn, filePaths, tableNameDetails, tableName, startRowNum,
					endRowNum, tableDataSql);
		} catch (Exception ex) {
			logError("Failed to write ServedData in CSV file", ex);
		} finally {
			// Counting down in finally releases the waiting backup thread whether this page
			// succeeded or failed.
			latch.countDown();
			log("Latch is counted down by : " + this.getName());
		}

	}

	/**
	 * This method is responsible to retrieve a table page and store data in a CSV
	 * file.
	 * 
	 * @param dbbackupDir   directory to store the CSV file
	 * @param conn          connection object
	 * @param filePaths     list collecting the paths of the created CSV files
	 * @param tableNameDetails - table name , java name assigned to table
	 *                      representation, table row, table format details object
	 * @param tableName     table name
	 * @param startRowNum   start row of a table
	 * @param endRowNum     end row of a table
	 * @param sql           Table data query
	 * @throws KLMException on any failure while querying the table or writing the file
	 */
	private void createTablePageDetailsCSVFile(File dbbackupDir, Connection conn,
			List<String> filePaths, TableNameDetails tableNameDetails, String tableName, int startRowNum, int endRowNum,
			String sql) throws KLMException {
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
			
			//Query the table records for the start and end row
			long start = System.currentTimeMillis();
			
			// The inner query fetches the first endRowNum rows and the outer one keeps ROW_NUM >
			// startRowNum, so the page holds rows startRowNum+1 to endRowNum. With start 50000 and
			// end 100000 that is rows 50001-100000. Pages only line up if every query returns rows
			// in the same order.
			String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + sql
			+ "  FETCH FIRST " + String.valueOf(endRowNum) + " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " + String.valueOf(startRowNum);
			statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(pagingSQL);

			long end = System.currentTimeMillis();
			log("Time taken for executing query =" + pagingSQL + " is " + (end - start) + "ms");

			/**
			 * Read the fields from the result set and write into a CSV file
			 */
			start = System.currentTimeMillis();
			
			List<TableColumnDetails> columnDetails = null;
			//Create a CSV file with the table name and start row value Ex: TableNameStartRow.csv
			String outputFilePath = (dbbackupDir.getAbsolutePath() + File.separator + tableName + startRowNum + ".csv");
			writer = new FileWriter(outputFilePath);
			Object row = rowClass.newInstance();
			if (columnDetails == null) {
				// Columns come from the row class, not from the result set. Each name must
				// therefore exist in the query, or getObject below throws.
				columnDetails = JAXBHelper.getAllTableColumnDetails(row);
			}

			log("writing csv file header");
			List<String> columnNames = new ArrayList<String>();
			StringBuilder builder = new StringBuilder();
			for (TableColumnDetails tableColumnDetails : columnDetails) {
				columnNames.add(tableColumnDetails.getColumnName());
				builder.append(tableColumnDetails.getColumnName());//write the columns to a CSV file
				builder.append(COMMA_DELIMITER);
			}
			builder.append(LINE_SEPARATOR);
			// In a Java regex, "$" also matches before a final line terminator, so the trailing
			// comma before "\n" is removed and the newline kept.
			String line = builder.toString().replaceAll(",$", "");//Delete the last comma in the line
			writer.append(line);
			//Write records to the CSV file
			log("writing table rows");
			while (rs.next()) {
				builder = new StringBuilder();
				for (String columnName : columnNames) {
					Object obj = rs.getObject(columnName);
					//Write the table object to a CSV file as a String
					if (obj != null) {
						// Values are written with toString and no quoting, so a value containing a
						// comma or newline shifts the columns. A null becomes an empty field.
						builder.append(obj.toString());
						builder.append(COMMA_DELIMITER);
					} else {
						builder.append(COMMA_DELIMITER);
					}
				}
				builder.append(LINE_SEPARATOR);
				line = builder.toString().replaceAll(",$", "");//Delete the last comma in the line
				writer.append(line);
				writer.flush();
			}
			//Finished writing the records to a file
			log("FINISHED writing table rows");
			// The path is recorded only after all rows are written. A page that fails part way is
			// left out of the list, although its partial file may stay on disk.
			filePaths.add(outputFilePath);
			
		} catch (Exception e) {
			logError(e.getMessage(), e);
			throw new KLMException(e);
		} finally {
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

	private String getName() {
		return Thread.currentThread().getName();
	}
}
