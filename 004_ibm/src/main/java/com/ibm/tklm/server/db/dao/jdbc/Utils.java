/*
 * Helpers for JDBC data-access code. Each create method takes the connection that
 * ConnectionFactory currently hands out and builds a plain, prepared, key-returning or callable
 * statement on it. Each one traces entry and exit under "klmstoreapi" and masks SQL and bound
 * values with SECRET_VALUE unless shouldDisplaySecretTags is set. The error-code predicates
 * classify a SQLException by its vendor error code so callers can branch on it.
 * defaultSqlExceptionHandler turns any other failure into a TklmStoreSqlException. updateChangeSet
 * passes a change record to a handler chosen for the table, but only when a property check enables
 * it.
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

/**
 * Holds only static members and never creates an instance, so every caller shares the same flags
 * and secret-name set.
 */
public class Utils {

    private final static String CLASS_NAME = Utils.class.getName();
    /**
     * Compared with SQLException.getErrorCode(), the vendor-specific code, not with the SQLState
     * string. The same holds for the backup-related codes below.
     */
    private final static int UNIQUE_CONSTRAINT_VIOL_ERROR_CODE = -803;
    private final static int ONLINE_BACKUP_DISALLOWED = -2413;
    private final static int INVALID_BACKUP_PATH = -2036;
    private final static int NOWRITE_BACKUP_PATH = -2061;
    private final static KMSDebug debug = KMSDebug.getDebug();

    public final static int MEDIUM_BUFFER_SIZE = 512;
    /**
     * Read once when the class loads. A later change to the property is not seen by the masking
     * checks in this class.
     */
    private static boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

    /**
     * Represents a list of parameter names that are defined to be secrets.
     * 
     */
    private static enum SECRET_PARAM_NAMES {
        /**
         * Lowercase names, matched exactly through the HashSet below. "Password" or "PWD" would
         * not count as secret.
         */
        pass("pass"), password("password"), pwd("pwd"), keypassword("keypassword"), keystorepwd("keystorepwd");

        private String paramName = null;

        SECRET_PARAM_NAMES(String name) {
            paramName = name;
        }

        public String getParamName() {
            return paramName;
        }
    };

    /**
     * Sized to the number of enum constants and filled once in the static block that follows.
     * isSecret only reads it after that.
     */
    private static Set<String> SECRET_PARAM_NAMES_SET = new HashSet<String>(SECRET_PARAM_NAMES.values().length);

    static {
        SECRET_PARAM_NAMES_SET.add(SECRET_PARAM_NAMES.pass.getParamName());
        SECRET_PARAM_NAMES_SET.add(SECRET_PARAM_NAMES.password.getParamName());
        SECRET_PARAM_NAMES_SET.add(SECRET_PARAM_NAMES.pwd.getParamName());
        SECRET_PARAM_NAMES_SET.add(SECRET_PARAM_NAMES.keypassword.getParamName());
        SECRET_PARAM_NAMES_SET.add(SECRET_PARAM_NAMES.keystorepwd.getParamName());
    }

    /**
     * Written into trace output in place of SQL text, parameter values or statement objects when
     * secret tags are not displayed.
     */
    public final static String SECRET_VALUE = "******";

    /**
     * Never returns normally. It copies the error code, SQLState and localized message onto a
     * TklmStoreSqlException that wraps the original, then throws it. Callers such as
     * getColumnNameSet depend on this and have no fallback after the call.
     */
    public static void defaultSqlExceptionHandler(String className, String methodSignature, SQLException sqlException) throws TklmStoreSqlException {
        final String methodName = "generateParametersUpdate(tableName, tableNameSuffix, updateParams, filterParams)";

        debug.entry("klmstoreapi", CLASS_NAME, methodSignature, new Object[] { className, methodSignature, sqlException });
        Object[] msgParms = new Object[4];
        msgParms[0] = className;
        msgParms[1] = sqlException.getSQLState();
        msgParms[2] = new Integer(sqlException.getErrorCode());
        msgParms[3] = sqlException.getLocalizedMessage();
        if (debug.isOn("klmstoreapi")) {
            debug.trace("klmstoreapi", className, methodSignature, sqlException.getLocalizedMessage());
            debug.trace("klmstoreapi", className, methodSignature, sqlException);
        }

        TklmStoreSqlException sqle = new TklmStoreSqlException(sqlException);
        sqle.setErrorCode(sqlException.getErrorCode());
        sqle.setSqlState(sqlException.getSQLState());
        sqle.setLocalizedRdbmsMessage(sqlException.getLocalizedMessage());

        debug.exit("klmstoreapi", CLASS_NAME, "generateParametersUpdate(tableName, tableNameSuffix, updateParams, filterParams)");
        throw sqle;

    }

    /**
     * The statement is created on the factory's connection and is not closed here. The caller owns
     * it and must close it.
     */
    public static PreparedStatement createPreparedStatement(String sql) throws TklmDataStoreException, SQLException {
        final String methodName = "createPreparedStatement(sql)";
        if (shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { sql });
        } else {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { SECRET_VALUE });
        }
        Connection conn = ConnectionFactory.getInstance().getConnection();
        PreparedStatement st = conn.prepareStatement(sql);
        debug.exit("klmstoreapi", CLASS_NAME, methodName, st);
        return st;
    }

    public static PreparedStatement createPreparedStatementWithIdentityColumn(String sql)
            throws TklmDataStoreException, SQLException {
        final String methodName = "createPreparedStatement(sql)";
        if (shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { sql });
        } else {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { SECRET_VALUE });
        }
        Connection conn = ConnectionFactory.getInstance().getConnection();
        // RETURN_GENERATED_KEYS lets the caller read the generated identity value through
        // getGeneratedKeys() after executing an insert.
        PreparedStatement st = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        debug.exit("klmstoreapi", CLASS_NAME, methodName, st);
        return st;
    }

    /**
     * Binds values by position in the order the iterator yields them, starting at JDBC index 1.
     */
    public static PreparedStatement createPreparedStatement(String sql, NamedParameters params)
            throws TklmDataStoreException, SQLException {
        final String methodName = "createPreparedStatement(sql, params)";
        if (shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { sql, params });
        } else {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { SECRET_VALUE, SECRET_VALUE });
        }
        Connection conn = ConnectionFactory.getInstance().getConnection();
        PreparedStatement st = conn.prepareStatement(sql);

        Iterator iter = params.getOrderedValueIterator();
        int i = 1;
        while (iter.hasNext()) {
            Object paramValue = iter.next();
            // A null value is skipped, but the index still advances. For values A, null, B,
            // setObject is called for index 1 with A and index 3 with B, and index 2 is left
            // unbound.
            if (paramValue != null) {
                if (shouldDisplaySecretTags) {
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "param : " + i + "\tvalue : "
                        + paramValue);
                } else {
                    debug.trace("klmstoreapi", CLASS_NAME, methodName, "param : " + i + "\tvalue : "
                        + SECRET_VALUE);
                }
                // setObject leaves the mapping from the Java type to the SQL type to the driver.
                st.setObject(i, paramValue);
            }
            i++;
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, st);
        return st;

    }

    /**
     * Creates a plain statement on the current connection.
     * 
     * @return Statement
     * @throws TklmDataStoreException
     * @throws SQLException
     */
    public static Statement createStatement() throws TklmDataStoreException, SQLException {
        final String methodName = "createPreparedStatement(sql, params)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        Connection conn = ConnectionFactory.getInstance().getConnection();
        Statement st = conn.createStatement();
        // The statement object appears in the exit trace only when secret tags may be shown.
        // Otherwise exit is traced without a value.
        if (shouldDisplaySecretTags) {
            debug.exit("klmstoreapi", CLASS_NAME, methodName, st);
        } else {
            debug.exit("klmstoreapi", CLASS_NAME, methodName);
        }
        return st;
    }

    /**
     * Exact, case-sensitive lookup in the fixed name set. A null name gives false, because HashSet
     * accepts a null probe.
     */
    public static boolean isSecret(String paramName) {
        return SECRET_PARAM_NAMES_SET.contains(paramName);
    }

    /**
     * This creates a callable statement for the given SQL.
     * 
     * @throws SQLException
     */
    public static CallableStatement createCallableStatement(String sql) throws TklmDataStoreException, SQLException {
        final String methodName = "createCallableStatement(sql, backupCmd)";
        if (shouldDisplaySecretTags) {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { sql });
        } else {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { SECRET_VALUE });
        }

        Connection conn = ConnectionFactory.getInstance().getConnection();
        // prepareCall creates a CallableStatement, which supports stored-procedure call syntax and
        // output parameters. Closing it is left to the caller.
        CallableStatement callStmt = conn.prepareCall(sql);
        if (shouldDisplaySecretTags) {
            debug.exit("klmstoreapi", CLASS_NAME, methodName, callStmt);
        } else {
            debug.exit("klmstoreapi", CLASS_NAME, methodName);
        }
        return callStmt;

    }

    /**
     * True only when the error code equals UNIQUE_CONSTRAINT_VIOL_ERROR_CODE. The code and the
     * result are traced on exit to help diagnose failures.
     */
    public static boolean isUniqueConstraintViolation(SQLException sqlException) {
        final String methodName = "isUniqueConstraintViolation(sqlException)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { sqlException });
        boolean result = false;
        int sqlErrorCode = 0;
        sqlErrorCode = sqlException.getErrorCode();
        if (sqlErrorCode == UNIQUE_CONSTRAINT_VIOL_ERROR_CODE) {
            result = true;
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, " SQL Error code " + sqlErrorCode + ", result="
            + result);
        return result;
    }

    public static boolean isOnlineBackupNotEnabled(SQLException sqlException) {
        final String methodName = "isOnlineBackupNotEnabled(sqlException)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { sqlException });
        boolean result = false;
        int sqlErrorCode = 0;
        sqlErrorCode = sqlException.getErrorCode();

        // A single-code check. Any other error code, including 0, gives false.
        if (sqlErrorCode == ONLINE_BACKUP_DISALLOWED) {
            result = true;
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, " SQL Error code " + sqlErrorCode + ", result="
            + result);
        return result;
    }

    public static boolean isNoDiskSpaceError(SQLException sqlException) {
        final String methodName = "isNoDiskSpaceError(sqlException)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { sqlException });
        boolean result = false;
        int sqlErrorCode = 0;
        sqlErrorCode = sqlException.getErrorCode();

        // Either of the two codes makes this true. For example, -2420 gives true and -2413 gives
        // false.
        if ((sqlErrorCode == -2419) || (sqlErrorCode == -2420)) {
            result = true;
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, " SQL Error code " + sqlErrorCode + ", result="
            + result);
        return result;
    }

    public static boolean isInvalidBackupPath(SQLException sqlException) {
        final String methodName = "isInvalidBackupPath(sqlException)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { sqlException });
        boolean result = false;
        int sqlErrorCode = 0;
        sqlErrorCode = sqlException.getErrorCode();

        // True for INVALID_BACKUP_PATH or NOWRITE_BACKUP_PATH, so both are reported to the caller
        // as one path problem.
        if (sqlErrorCode == INVALID_BACKUP_PATH || sqlErrorCode == NOWRITE_BACKUP_PATH) {
            result = true;
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, " SQL Error code " + sqlErrorCode + ", result="
            + result);
        return result;
    }

    /**
     * Reads names from the result set's metadata, not from its rows, so it works before next() is
     * called. Columns that share a name collapse into one entry. A result with no columns gives an
     * empty set. If reading the metadata fails, the handler throws, so the method never returns
     * null.
     */
    public static Set<String> getColumnNameSet(ResultSet rs) throws TklmDataStoreException {
        final String methodName = "getColumnNameSet(ResultSet)";

        Set<String> colNameSet = null;
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int colCount = rsmd.getColumnCount();
            colNameSet = new HashSet<String>(colCount);
            // JDBC column indexes are 1-based and run up to getColumnCount() inclusive.
            for (int i = 1; i <= colCount; i++) {
                String colName = rsmd.getColumnName(i);
                colNameSet.add(colName);
            }
        } catch (SQLException sqlException) {
            defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        }
        return colNameSet;
    }

    /**
     * Does nothing unless PropertyChecker.isSystemDelModRestricted() is true. In that case the
     * operation type and parameters are wrapped in a KLMChangeSet tagged with the table name.
     */
    public static void updateChangeSet(String tableName, Parameters parameters, int operationType)
            throws KLMException {
        if (PropertyChecker.isSystemDelModRestricted()) {
            // The handler is looked up per table name, so each table's change records go to the
            // handler registered for that table.
            ChangeSetHandler changeSetHandler = ChangeSetHandlerFactory.getChangeSetHandler(tableName);
            KLMChangeSet changeSet = new KLMChangeSet();
            changeSet.setReferencedTableName(tableName);
            changeSet.setOperationType(operationType);
            changeSet.setParameters(parameters);

            // Any KLMException from the handler goes straight up to the caller, which is why the
            // method declares it.
            changeSetHandler.processChangeSet(changeSet);
        }
    }

}
