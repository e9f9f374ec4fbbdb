/*
 * Runs a SQL script file against one JDBC connection as one transaction. newInstance binds the
 * connection, and executeScript splits the file into statements and runs each one after its own
 * savepoint. Errors for objects that already exist or duplicate primary keys are tolerated by
 * rolling back to that savepoint. Any other failure rolls back everything, closes the connection
 * and returns false.
 */
package com.ibm.sklm.db.ddl;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.List;

public class DBDDLExecutor {
	private Connection conn = null;
	/**
	 * Log sink; when it is null, the logger writes to a new file in the temp directory instead.
	 */
	private PrintStream outStream = null;
	
	public static DBDDLExecutor newInstance(Connection conn) {
		DBDDLExecutor _newInst = new DBDDLExecutor();
		_newInst.setConn(conn);
		return _newInst;
	}

	private DBDDLExecutor() {

	}

	/**
	 * script is the path of a file, not SQL text. With auto-commit off, statements stay
	 * uncommitted until the final commit or until a tolerated error commits them.
	 */
	public boolean executeScript(String script) throws IOException, SQLException, Exception {
		if (conn == null) {
			throw new Exception("Connection object is null");
		}
		Statement stmtObj = null;
		HandleOutputStream handle = new HandleOutputStream(outStream);

		handle.writeLog("Script execution started ");
		List<String> stmts = DBDDLUtilities.splitStatements(script);

		conn.setAutoCommit(false);
		for (String stmt : stmts) {
			Savepoint savepoint = null;
			try {
				stmt = stmt.trim();
				if(stmt.contains("update command")){
					continue;
				}
				if (stmt.isEmpty()) {
					continue;
				} else {
					handle.writeLog("Statement : " + stmt);					
					// A fresh savepoint per statement lets a tolerated error undo just that
					// statement while keeping the earlier work.
					savepoint = conn.setSavepoint();
					stmtObj = conn.createStatement();
					stmtObj.execute(stmt);
				    handle.writeLog("Statement executed successfully");
				}
			} catch (SQLException ex) {
				handle.writeLog("Cannot execute statement");
				String errorMessage = ex.getMessage();
				// Errors for objects that already exist are tolerated
				if ((errorMessage.contains("already exist") || errorMessage.contains("DB2 SQL Error: "
						+ "SQLCODE=-601") || errorMessage.contains("SQL passed with no tokens. ERRORCODE=-4462"))) {
					handle.writeLog("Cannot execute statement");
					if (savepoint != null) {
						conn.rollback(savepoint);
					}
					// This commit also makes every earlier successful statement permanent, so a
					// later fatal error cannot roll those back.
					conn.commit();
					continue;
				} else if (errorMessage.contains("ERROR: multiple primary keys")||
						   errorMessage.contains("DB2 SQL Error: SQLCODE=-624")) {
					handle.writeLog("Cannot execute statement");
					if (savepoint != null) {
						conn.rollback(savepoint);
					}
					conn.commit();
					continue;
				} else {
					handle.writeLog(ex.getMessage());
					handle.writeError(ex);
					handle.writeLog("Error in execution");
					stmtObj.close();
					conn.rollback();
					// The connection is closed here, so this executor cannot run another script
					// after a failure.
					conn.close();
					return false;
				}
			} catch (Exception ex) {
				handle.writeLog(ex.getMessage());
				handle.writeError(ex);
				handle.writeLog("Error in execution");
				stmtObj.close();
				conn.rollback();
				conn.close();
				return false;
			} finally {
				if (stmtObj != null) {
					stmtObj.close();
				}

			}
		}
		conn.commit();
		handle.writeLog("Script executed succesfully");
		return true;
	}
	
	public Connection getConn() {
		return conn;
	}
	
	private void setConn(Connection conn) {
		this.conn = conn;
	}

	public PrintStream getOutstream() {
		return outStream;
	}

	public void setOutstream(PrintStream outstream) {
		this.outStream = outstream;
	}
}
