/*
 * Static helpers for the JDBC data-access layer. The statement factories build Statement,
 * PreparedStatement and CallableStatement objects, either on the connection from the
 * ConnectionFactory singleton or on one the caller passes in. They replace SQL text, bound values
 * and statement objects in trace output with SECRET_VALUE unless
 * PropertyChecker.shouldDisplaySecretTags() allows them, and none of them closes what it returns.
 * The SQLException helpers sort failures by vendor error code and wrap them into
 * TklmStoreSqlException. The change-set methods hand a KLMChangeSet to a table-specific
 * ChangeSetHandler only when the matching PropertyChecker flag is on.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.Parameters;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetHandler;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Utils {
	/**
	 * Passed as the class argument of the entry and exit traces, while the trace calls in
	 * defaultSqlExceptionHandler use the caller's className.
	 */
	private static final String CLASS_NAME = Utils.class.getName();
	/**
	 * Compared only with SQLException.getErrorCode(), by equality; the SQLState plays no part in
	 * any of the classification methods.
	 */
	private static final int UNIQUE_CONSTRAINT_VIOL_ERROR_CODE = -803;
	private static final int ONLINE_BACKUP_DISALLOWED = -2413;
	private static final int INVALID_BACKUP_PATH = -2036;
	private static final int NOWRITE_BACKUP_PATH = -2061;
	private static final KMSDebug debug = KMSDebug.getDebug();
	public static final int MEDIUM_BUFFER_SIZE = 512;

	/**
	 * Each constant's paramName equals its own identifier, so the lookup set ends up holding
	 * exactly these five lower-case strings.
	 */
	private enum SECRET_PARAM_NAMES{pass("pass"), password("password"), pwd("pwd"), keypassword("keypassword"), keystorepwd("keystorepwd");

		private String paramName = null;

		SECRET_PARAM_NAMES(String name){
			this.paramName =  name;
		}

		public String getParamName() {
			return paramName;
		}

	};

    /**
     * Filled once in the static block, with its capacity taken from the number of enum constants;
     * isSecret reads it and nothing else in this class changes it.
     */
    private static Set<String> SECRET_PARAM_NAMES_SET = new HashSet<String>(SECRET_PARAM_NAMES.values().length);

	static {
		// Constants are added one by one rather than by looping over values(), so a new enum
		// constant is reported by isSecret only if it is also added here.
		SECRET_PARAM_NAMES_SET.add(SECRET_PARAM_NAMES.pass.getParamName());
		SECRET_PARAM_NAMES_SET.add(SECRET_PARAM_NAMES.password.getParamName());
		SECRET_PARAM_NAMES_SET.add(SECRET_PARAM_NAMES.pwd.getParamName());
		SECRET_PARAM_NAMES_SET.add(SECRET_PARAM_NAMES.keypassword.getParamName());
		SECRET_PARAM_NAMES_SET.add(SECRET_PARAM_NAMES.keystorepwd.getParamName());

	}
	/**
	 * Mask written into trace output in place of SQL text, parameter values and statement objects
	 * whenever shouldDisplaySecretTags() returns false.
	 */
	public static final String SECRET_VALUE = "******";


	/**
	 * Default exception handler
	 * @param className
	 * @param methodSignature
	 * @param sqlException
	 * @throws TklmStoreSqlException
	 */
	public static void defaultSqlExceptionHandler(String className, String methodSignature, SQLException sqlException) throws TklmStoreSqlException {
		 String methodName = "generateParametersUpdate(tableName, tableNameSuffix, updateParams, filterParams)";
		        debug.entry("klmstoreapi", CLASS_NAME, methodSignature,  new Object[]{className, methodSignature, sqlException});

		 Object[] parms = new Object[4];
		 parms[0] = className;
		 parms[1] = sqlException.getSQLState();
		 parms[2] = new Integer(sqlException.getErrorCode());
		 parms[3] = sqlException.getLocalizedMessage();

		        // Only when the klmstoreapi trace channel is on, the localized message is traced
		        // first and then the whole exception.
		        if (debug.isOn("klmstoreapi"))
		                debug.trace("klmstoreapi", className, methodSignature, sqlException.getLocalizedMessage());

		        if (debug.isOn("klmstoreapi"))
		                debug.trace("klmstoreapi", className, methodSignature, sqlException);
 
		 // Wrap the SQL exception with its error code, SQL state and message.
		 TklmStoreSqlException sqle = null;

		 // The wrapper is built around the original exception and also copies its vendor error
		 // code, SQLState and localized message, so callers can still test those values after the
		 // exception has been wrapped.
		 sqle = new TklmStoreSqlException(sqlException);
		        sqle.setErrorCode(sqlException.getErrorCode());
		        sqle.setSqlState(sqlException.getSQLState());
		        sqle.setLocalizedRdbmsMessage(sqlException.getLocalizedMessage());

				debug.exit("klmstoreapi", CLASS_NAME, "generateParametersUpdate(tableName, tableNameSuffix, updateParams, filterParams)");

 
		        // Every path ends in this throw and the method never returns normally, so a caller
		        // such as getColumnNameSet always leaves through this exception.
		        throw sqle;

	}
	
	/**
	 * Takes its connection from ConnectionFactory and binds no parameters, so the caller sets them
	 * and later closes the returned statement.
	 */
	public static PreparedStatement createPreparedStatement(String sql) throws TklmDataStoreException, SQLException {
	        String methodName = "createPreparedStatement(sql)";
	        
	        if (PropertyChecker.shouldDisplaySecretTags()) {
	        	debug.entry("klmstoreapi", CLASS_NAME, methodName,  new Object[]{sql});
	        } else {
	        	debug.entry("klmstoreapi", CLASS_NAME, methodName,  new Object[]{SECRET_VALUE});
	        }

	        Connection conn  = ConnectionFactory.getInstance().getConnection();

	        PreparedStatement st = conn.prepareStatement(sql);

	        if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.exit("klmstoreapi", CLASS_NAME, methodName, st);
	        } else {
				debug.exit("klmstoreapi", CLASS_NAME, methodName);
	        }


	        return st;


	}

	/**
	 * Same as the single-argument version but uses the caller's connection, so the statement runs
	 * wherever that connection's transaction state is.
	 */
	public static PreparedStatement createPreparedStatement(Connection conn, String sql) throws TklmDataStoreException, SQLException {
        String methodName = "createPreparedStatement(sql)";
        
        if (PropertyChecker.shouldDisplaySecretTags()) {
        	debug.entry("klmstoreapi", CLASS_NAME, methodName,  new Object[]{sql});
        } else {
        	debug.entry("klmstoreapi", CLASS_NAME, methodName,  new Object[]{SECRET_VALUE});
        }

        PreparedStatement st = conn.prepareStatement(sql);

        if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, st);
        } else {
			debug.exit("klmstoreapi", CLASS_NAME, methodName);
        }


        return st;


}

	/**
	 * RETURN_GENERATED_KEYS lets the caller read identity column values through getGeneratedKeys()
	 * after an insert on this statement.
	 */
	public static PreparedStatement createPreparedStatementWithIdentityColumn(String sql) throws TklmDataStoreException, SQLException {
        String methodName = "createPreparedStatement(sql)";
        
        if (PropertyChecker.shouldDisplaySecretTags()) {
        	debug.entry("klmstoreapi", CLASS_NAME, methodName,  new Object[]{sql});
        } else {
        	debug.entry("klmstoreapi", CLASS_NAME, methodName,  new Object[]{SECRET_VALUE});
        }

        Connection conn  = ConnectionFactory.getInstance().getConnection();

        PreparedStatement st = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);

        if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, st);
        } else {
			debug.exit("klmstoreapi", CLASS_NAME, methodName);
        }


        return st;


}


	/**
	 * Binds the values in the order returned by params.getOrderedValueIterator(), starting at JDBC
	 * index 1, so the SQL's placeholders must follow that same order.
	 */
	public static PreparedStatement createPreparedStatement(String sql, NamedParameters params) throws TklmDataStoreException, SQLException {
	        String methodName = "createPreparedStatement(sql, params)";
	        
	        if (PropertyChecker.shouldDisplaySecretTags()) {
	        	debug.entry("klmstoreapi", CLASS_NAME, methodName,  new Object[]{sql, params});
	        } else {
	        	debug.entry("klmstoreapi", CLASS_NAME, methodName,  new Object[]{SECRET_VALUE, SECRET_VALUE});
	        }
 
	        Connection conn  = ConnectionFactory.getInstance().getConnection();

	        PreparedStatement st = conn.prepareStatement(sql);
	        
 
			int i = 1;
			Iterator iter = params.getOrderedValueIterator();
			while (iter.hasNext()) {
				Object paramValue = iter.next();
				// null values are skipped but still take up a parameter index
				if (paramValue != null) {
					// The secret setting is checked again for each value, so each bound value is
					// either traced in full or traced as SECRET_VALUE.
					if (PropertyChecker.shouldDisplaySecretTags()) {               
					            debug.trace("klmstoreapi", CLASS_NAME, methodName,  "param : " + i + "\tvalue : " + paramValue);
					} else {
					            debug.trace("klmstoreapi", CLASS_NAME, methodName,  "param : " + i + "\tvalue : " + SECRET_VALUE);							
					}

					// Example: the values (a, null, c) produce setObject(1, a) and setObject(3,
					// c), and placeholder 2 is left unset on the returned statement.
					st.setObject(i, paramValue);
				}
				i++;
			}

	        if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.exit("klmstoreapi", CLASS_NAME, methodName, st);
	        } else {
				debug.exit("klmstoreapi", CLASS_NAME, methodName);
	        }


	        return st;
	            

	}

	/**
	 * A plain Statement carries no SQL yet, so the entry trace has no arguments and only the exit
	 * trace hides the statement object.
	 */
	public static Statement createStatement() throws TklmDataStoreException, SQLException {
	        String methodName = "createPreparedStatement(sql, params)";
	        debug.entry("klmstoreapi", CLASS_NAME, methodName);

	        Connection conn  = ConnectionFactory.getInstance().getConnection();

	        Statement st =  conn.createStatement();
	        
	        if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.exit("klmstoreapi", CLASS_NAME, methodName, st);
	        } else {
				debug.exit("klmstoreapi", CLASS_NAME, methodName);
	        	
	        }
	        return st;
	            

	}

	/**
	 * Same as the no-argument version but creates the statement on the caller's connection instead
	 * of the factory one.
	 */
	public static Statement createStatement(Connection conn ) throws TklmDataStoreException, SQLException {
        String methodName = "createPreparedStatement(sql, params)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        Statement st =  conn.createStatement();
	        
	        if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.exit("klmstoreapi", CLASS_NAME, methodName, st);
	        } else {
				debug.exit("klmstoreapi", CLASS_NAME, methodName);
	        	
	        }
        return st;
            

}

	/**
	 * Exact, case-sensitive lookup: isSecret("pwd") is true and isSecret("Pwd") is false, and
	 * HashSet.contains(null) returns false.
	 */
	public static boolean isSecret(String paramName) {
		return SECRET_PARAM_NAMES_SET.contains(paramName);
	}
	
	/**
	 * Uses prepareCall, so the SQL is a procedure call and the caller registers any OUT
	 * parameters; the SQL text is masked in the trace like the other factories.
	 */
	public static CallableStatement createCallableStatement(String sql) throws TklmDataStoreException, SQLException {
		String methodName = "createCallableStatement(sql, backupCmd)";
		if (PropertyChecker.shouldDisplaySecretTags()) {
        	debug.entry("klmstoreapi", CLASS_NAME, methodName,  new Object[]{sql});			
        } else {
        	debug.entry("klmstoreapi", CLASS_NAME, methodName,  new Object[]{SECRET_VALUE});
        }
		
        Connection conn  = ConnectionFactory.getInstance().getConnection();

        CallableStatement callStmt = conn.prepareCall(sql);

        if (PropertyChecker.shouldDisplaySecretTags()) {
        	debug.exit("klmstoreapi", CLASS_NAME, methodName, callStmt);	
        } else {
        	debug.exit("klmstoreapi", CLASS_NAME, methodName);
        }
        
        return callStmt;
			
	}

	/**
	 * Caller-connection form of createCallableStatement, with the same masking of the SQL and of
	 * the returned statement.
	 */
	public static CallableStatement createCallableStatement(Connection conn, String sql) throws TklmDataStoreException, SQLException {
		String methodName = "createCallableStatement(sql, backupCmd)";
		if (PropertyChecker.shouldDisplaySecretTags()) {
        	debug.entry("klmstoreapi", CLASS_NAME, methodName,  new Object[]{sql});			
        } else {
        	debug.entry("klmstoreapi", CLASS_NAME, methodName,  new Object[]{SECRET_VALUE});

        }
		
        CallableStatement callStmt = conn.prepareCall(sql);

        if (PropertyChecker.shouldDisplaySecretTags()) {
        	debug.exit("klmstoreapi", CLASS_NAME, methodName, callStmt);	
        } else {
        	debug.exit("klmstoreapi", CLASS_NAME, methodName);
        }
        
        return callStmt;
			
	}

	/**
	 * True only when the vendor code equals UNIQUE_CONSTRAINT_VIOL_ERROR_CODE; any other code,
	 * including 0, gives false. The exit trace always shows the code, since error codes are not
	 * masked.
	 */
	public static boolean isUniqueConstraintViolation(SQLException sqlException) {
                String methodName = "isUniqueConstraintViolation(sqlException)";
                debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {sqlException});
		boolean result = false;
		int sqlErrorCode  = 0;

	    sqlErrorCode = sqlException.getErrorCode();

		if(sqlErrorCode == UNIQUE_CONSTRAINT_VIOL_ERROR_CODE) {
			result = true;
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, " SQL Error code " + sqlErrorCode + ", result="+result);

		return result;

	}

    /**
     * True only for the code held in ONLINE_BACKUP_DISALLOWED; otherwise the same as
     * isUniqueConstraintViolation.
     */
    public static boolean isOnlineBackupNotEnabled(SQLException sqlException) {
            String methodName = "isOnlineBackupNotEnabled(sqlException)";
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {sqlException});
           
            boolean result = false;
            int sqlErrorCode  = 0;

            sqlErrorCode = sqlException.getErrorCode();

            if(sqlErrorCode == ONLINE_BACKUP_DISALLOWED) {
                    result = true;
            }

            debug.exit("klmstoreapi", CLASS_NAME, methodName, " SQL Error code " + sqlErrorCode + ", result="+result);

            return result;

    }
    
    /**
     * Compares against two literal codes rather than named constants; any other code gives false.
     */
    public static boolean isNoDiskSpaceError(SQLException sqlException) {
        String methodName = "isNoDiskSpaceError(sqlException)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {sqlException});
       
        boolean result = false;
        int sqlErrorCode  = 0;

        sqlErrorCode = sqlException.getErrorCode();

        // error codes reported when there is not enough disk space
        if((sqlErrorCode == -2419) || (sqlErrorCode == -2420)) {
                result = true;
        }

        debug.exit("klmstoreapi", CLASS_NAME, methodName, " SQL Error code " + sqlErrorCode + ", result="+result);

        return result;

}    
    /**
     * Either of two codes, INVALID_BACKUP_PATH or NOWRITE_BACKUP_PATH, makes this true.
     */
    public static boolean isInvalidBackupPath(SQLException sqlException) {
            String methodName = "isInvalidBackupPath(sqlException)";
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {sqlException});
           
            boolean result = false;
            int sqlErrorCode  = 0;

            sqlErrorCode = sqlException.getErrorCode();

            if((sqlErrorCode == INVALID_BACKUP_PATH) || (sqlErrorCode == NOWRITE_BACKUP_PATH)) {
                    result = true;
            }

            debug.exit("klmstoreapi", CLASS_NAME, methodName, " SQL Error code " + sqlErrorCode + ", result="+result);

            return result;

    }
    
	/**
	 * Reads the names from the result set's metadata and returns them upper-cased. Example:
	 * columns keyId and ALIAS give {"KEYID", "ALIAS"}, and names differing only in case become one
	 * entry. Because the SQLException handler always throws, the method never returns null.
	 */
	public static Set<String> getColumnNameSet(ResultSet rs) throws TklmDataStoreException {
		String methodName = "getColumnNameSet(ResultSet)";
		Set<String> colNameSet = null;
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
		
			colNameSet = new HashSet<String>(colCount);
			for(int i=1; i<=colCount; i++) {
				String colName = rsmd.getColumnName(i);
				colNameSet.add(colName.toUpperCase());
			}
		} catch(SQLException sqlException) {
			defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		}
		return colNameSet;
	}

	/**
	 * Records a change set when either the system delete/modify restriction or takeover tracking
	 * is on in PropertyChecker; otherwise it does nothing.
	 */
	public static void updateChangeSet(String tableName, Parameters parameters, int operationType) throws KLMException {		
		if(PropertyChecker.isSystemDelModRestricted() || PropertyChecker.isTakeoverTrackingEnabled()) {
			createChangeSetEntry(tableName, parameters, operationType);
		}
	}
	
	/**
	 * Gated only by isDeleteChangeSetEnabled(); the caller supplies operationType, so this method
	 * does not check that it is a delete.
	 */
	public static void updateDeleteChangeSet(String tableName, Parameters parameters, int operationType) throws KLMException {
		if(PropertyChecker.isDeleteChangeSetEnabled()) {
			createChangeSetEntry(tableName, parameters, operationType);
		}
	}
	
	/**
	 * Gated only by isConflictResolutionChangeSetEnabled() and otherwise identical to the other
	 * two entry points.
	 */
	public static void updateConflictResolutionChangeSet(String tableName, Parameters parameters, int operationType) throws KLMException {		
		if(PropertyChecker.isConflictResolutionChangeSetEnabled()) {
			createChangeSetEntry(tableName, parameters, operationType);
		}
	}
	
	/**
	 * The handler is chosen by table name, and the change set carries that table, the operation
	 * type and the parameters unchanged.
	 */
	private static void createChangeSetEntry(String tableName, Parameters parameters, int operationType) throws KLMException {
		ChangeSetHandler changeSetHandler = ChangeSetHandlerFactory.getChangeSetHandler(tableName);
		KLMChangeSet changeSet = new KLMChangeSet();
		changeSet.setReferencedTableName(tableName);
		changeSet.setOperationType(operationType);
		changeSet.setParameters(parameters);
		
		// operationType is compared with the DELETE ordinal, so callers must pass
		// CHANGE_OPERATION_TYPE ordinals and a reordered enum would change which calls count as
		// deletes.
		if(KLMChangeSet.CHANGE_OPERATION_TYPE.DELETE.ordinal() == operationType) {
			try {
				changeSet.updateReferencedObjectMapFromParameters();
			} catch (IOException e) {
				// The IOException is only logged, so the change set is still processed without the
				// referenced-object map built from the parameters.
				debug.error("klmstoreapi", CLASS_NAME, "createChangeSetEntry()",
						"Should not be here. Exception ignored to skipsystem failure. Not able to create byte[] from paremeters for change set");
			}
		}
		
		// Any KLMException from the handler passes unchanged to the updateChangeSet-style caller.
		changeSetHandler.processChangeSet(changeSet);
		
		
	}
}
