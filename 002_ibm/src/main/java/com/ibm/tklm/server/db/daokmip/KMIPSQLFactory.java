package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;

import java.sql.Timestamp;
import java.util.Date;

/**
 * The <code>KMIPSQLFactory</code> is a factory utility class which generates 
 * certain dynamic SQL strings based on input object and field information. 
 */
public class KMIPSQLFactory {

    /**
     * Generates SQL statement that queries for a state of an object, based
     * on the specified stateValues.
     * The generated SQL statement is something like:
     * " ( ((ACTIVATIONDATE <= now) OR (ACTIVATIONDATE is NULL))
     *     AND (DESTROYDATE is NULL) 
     *     AND (COMPROMISEDATE is NULL)
     *     AND ((DEACTIVATIONDATE is NULL) 
     *         OR  (DEACTIVATIONDATE >= now))
     *  OR  (COMPROMISEDATE is not NULL) AND (DESTROYDATE is NULL) 
     *  OR  (DESTROYDATE is not NULL) AND (COMPROMISEDATE is NULL) 
     *  OR  (COMPROMISEDATE is not NULL) AND (DESTROYDATE is not NULL) 
     *  OR  ((DEACTIVATIONDATE is not NULL) AND (DEACTIVATIONDATE <= now)) 
     *  OR  ((ACTIVATIONDATE is NULL) OR (ACTIVATIONDATE > now)) 
     * ) "
     * @param stateValues An array of state values used to build the SQL.
     * The state specified in each stateValue is OR-ed together, in the generated
     * SQL statement.
     * @param tableAlias Optional alias prefixed to the column names
     * @param objType The type of the object that the SQL statement is querying against
     * @return The generated SQL Statement
     */
    public static String generateStateSQL(Integer[] stateValues, String tableAlias, ObjectType.ObjectTypes objType) {
        // Column names depend on objType, so the same state yields different columns for different
        // object types.
        String ACTIVATIONDATE = KmipEntityInterface.ColumnMapper.getColumnName("ACTIVATIONDATE", objType);
        String DEACTIVATIONDATE = KmipEntityInterface.ColumnMapper.getColumnName("DEACTIVATION_DATE", objType);
        String DESTROYDATE = KmipEntityInterface.ColumnMapper.getColumnName("DESTROYDATE", objType);
        String COMPROMISEDATE = KmipEntityInterface.ColumnMapper.getColumnName("COMPROMISEDATE", objType);
        StringBuffer strBuff = new StringBuffer();
        // A single instant is taken so every comparison in the clause uses the same time. It is
        // inlined as a quoted Timestamp literal.
        Timestamp nowTS =  TKLMUtil.formatDateToUTC(new Date());
        
        // A null or blank alias gives bare column names. Otherwise the alias is trimmed and
        // becomes a prefix, so "k " gives " k." before each column.
        if(tableAlias != null)
        {
            tableAlias = tableAlias.trim();
        }
        if(tableAlias != null && tableAlias.length() > 0)
        {
            tableAlias = " " + tableAlias + ".";
        }
        else
        {
            tableAlias = ""; 
        }
        // for all possible states specified, OR them outside the entire query
        for ( int state : stateValues) {
            boolean closeParenth = false;
            if (strBuff.length() > 0) {
                strBuff.append(" OR (");
                closeParenth = true;
            }
            
            if (state == KeyState.ACTIVE) {
                // all conditions AND-ed if state is ACTIVE, else append with OR
                if (!closeParenth && strBuff.length() > 0) {
                    strBuff.append(" AND ");
                }
                // An activation date equal to now counts as ACTIVE, not PREACTIVE. A null
                // activation date also passes this test.
                strBuff.append(" (" + tableAlias + ACTIVATIONDATE + "<= '" + nowTS + "'" + " OR " + tableAlias + ACTIVATIONDATE + " IS NULL )");
                strBuff.append(" AND (" + tableAlias + DESTROYDATE + " IS NULL) ");
                strBuff.append(" AND (" + tableAlias + COMPROMISEDATE + " IS NULL) ");
                strBuff.append(" AND ((" + tableAlias + DEACTIVATIONDATE + " IS NULL) ");
                // A deactivation date equal to now passes this test and also the LIMITED_ACTIVE
                // test.
                strBuff.append(" OR  (" + tableAlias + DEACTIVATIONDATE + " IS NOT NULL AND " + tableAlias + DEACTIVATIONDATE + " >= '" + nowTS + "')) ");
            } else if (state == KeyState.COMPROMISED) {
                if (!closeParenth && strBuff.length() > 0) {
                    strBuff.append(" AND ");
                }
                // The two null checks keep COMPROMISED, DESTROYED and DESTROYED_COMPROMISED
                // mutually exclusive for any row.
                strBuff.append(" (" + tableAlias + COMPROMISEDATE + " IS NOT NULL) ");
                strBuff.append(" AND (" + tableAlias + DESTROYDATE + " IS NULL) ");
            } else if (state == KeyState.DESTROYED) {
                if (!closeParenth && strBuff.length() > 0) {
                    strBuff.append(" AND ");
                }
                strBuff.append(" (" + tableAlias + DESTROYDATE + " IS NOT NULL) ");
                strBuff.append(" AND (" + tableAlias + COMPROMISEDATE + " IS NULL) ");
            } else if (state == KeyState.DESTROYED_COMPROMISED) {
                if (!closeParenth && strBuff.length() > 0) {
                    strBuff.append(" AND ");
                }
                strBuff.append(" (" + tableAlias + COMPROMISEDATE + " IS NOT NULL) ");
                strBuff.append(" AND (" + tableAlias + DESTROYDATE + " IS NOT NULL) ");
            } else if (state == KeyState.LIMITED_ACTIVE) {
                if (!closeParenth && strBuff.length() > 0) {
                    strBuff.append(" AND ");
                }
                // This state checks only the deactivation date, not the destroy or compromise
                // dates.
                strBuff.append(" (" + tableAlias + DEACTIVATIONDATE + " IS NOT NULL) ");
                strBuff.append(" AND (" + tableAlias + DEACTIVATIONDATE + "<= '" + nowTS + "') ");
            } else if (state == KeyState.PREACTIVE) {
                if (!closeParenth && strBuff.length() > 0) {
                    strBuff.append(" AND ");
                }
                strBuff.append(" ((" + tableAlias + ACTIVATIONDATE + " IS NULL) ");
                strBuff.append(" OR (" + tableAlias + ACTIVATIONDATE + " > '" + nowTS + "')) ");
            }

            // A state value matching no branch above adds no condition of its own.
            if (closeParenth) {
                strBuff.append(") ");
            }
        }

        return strBuff.toString();
    }

    /**
     * Generates SQL statement that queries for a state of an object for display
     * in the UI. Same as generateStateSQL, except that for symmetric keys the
     * deactivation date is not considered for the ACTIVE state and the
     * LIMITED_ACTIVE state is not generated.
     * @param stateValues An array of state values used to build the SQL.
     * @param tableAlias Optional alias prefixed to the column names
     * @param objType The type of the object that the SQL statement is querying against
     * @return The generated SQL Statement
     */
    public static String generateStateSQLForUIDisplay(Integer[] stateValues, String tableAlias,
            ObjectType.ObjectTypes objType) {
        // Column lookup, alias handling and the single timestamp follow the same rules as
        // generateStateSQL.
        String ACTIVATIONDATE = KmipEntityInterface.ColumnMapper.getColumnName("ACTIVATIONDATE", objType);
        String DEACTIVATIONDATE = KmipEntityInterface.ColumnMapper.getColumnName("DEACTIVATION_DATE", objType);
        String DESTROYDATE = KmipEntityInterface.ColumnMapper.getColumnName("DESTROYDATE", objType);
        String COMPROMISEDATE = KmipEntityInterface.ColumnMapper.getColumnName("COMPROMISEDATE", objType);
        StringBuffer strBuff = new StringBuffer();
        Timestamp nowTS =  TKLMUtil.formatDateToUTC(new Date());

        if(tableAlias != null)
        {
            tableAlias = tableAlias.trim();
        }
        if(tableAlias != null && tableAlias.length() > 0)
        {
            tableAlias = " " + tableAlias + ".";
        }
        else
        {
            tableAlias = ""; 
        }
        // for all possible states specified, OR them outside the entire query
        for ( int state : stateValues) {
            boolean closeParenth = false;
            if (strBuff.length() > 0 && !(state == KeyState.LIMITED_ACTIVE && objType == ObjectType.ObjectTypes.SYMMETRIC_KEY)) {
                strBuff.append(" OR (");
                closeParenth = true;
            }

            if (state == KeyState.ACTIVE) {
                if (!closeParenth && strBuff.length() > 0) {
                    strBuff.append(" AND ");
                }
                strBuff.append(" (" + tableAlias + ACTIVATIONDATE + "<= '" + nowTS + "'" + " OR " + tableAlias + ACTIVATIONDATE + " IS NULL )");
                strBuff.append(" AND (" + tableAlias + DESTROYDATE + " IS NULL) ");
                strBuff.append(" AND (" + tableAlias + COMPROMISEDATE + " IS NULL) ");
                // For symmetric keys ACTIVE ignores the deactivation date. A key past that date
                // still counts as active while it is neither destroyed nor compromised.
                if (objType != ObjectType.ObjectTypes.SYMMETRIC_KEY) {
                    strBuff.append(" AND ((" + tableAlias + DEACTIVATIONDATE + " IS NULL) ");
                    strBuff.append(" OR  (" + tableAlias + DEACTIVATIONDATE + " IS NOT NULL AND " + tableAlias + DEACTIVATIONDATE + " >= '" + nowTS + "')) ");
                }
            } else if (state == KeyState.COMPROMISED) {
                if (!closeParenth && strBuff.length() > 0) {
                    strBuff.append(" AND ");
                }
                strBuff.append(" (" + tableAlias + COMPROMISEDATE + " IS NOT NULL) ");
                strBuff.append(" AND (" + tableAlias + DESTROYDATE + " IS NULL) ");
            } else if (state == KeyState.DESTROYED) {
                if (!closeParenth && strBuff.length() > 0) {
                    strBuff.append(" AND ");
                }
                strBuff.append(" (" + tableAlias + DESTROYDATE + " IS NOT NULL) ");
                strBuff.append(" AND (" + tableAlias + COMPROMISEDATE + " IS NULL) ");
            } else if (state == KeyState.DESTROYED_COMPROMISED) {
                if (!closeParenth && strBuff.length() > 0) {
                    strBuff.append(" AND ");
                }
                strBuff.append(" (" + tableAlias + COMPROMISEDATE + " IS NOT NULL) ");
                strBuff.append(" AND (" + tableAlias + DESTROYDATE + " IS NOT NULL) ");
            } else if (state == KeyState.LIMITED_ACTIVE && objType != ObjectType.ObjectTypes.SYMMETRIC_KEY) {
                if (!closeParenth && strBuff.length() > 0) {
                    strBuff.append(" AND ");
                }
                strBuff.append(" (" + tableAlias + DEACTIVATIONDATE + " IS NOT NULL) ");
                strBuff.append(" AND (" + tableAlias + DEACTIVATIONDATE + "<= '" + nowTS + "') ");
            } else if (state == KeyState.PREACTIVE) {
                if (!closeParenth && strBuff.length() > 0) {
                    strBuff.append(" AND ");
                }
                strBuff.append(" ((" + tableAlias + ACTIVATIONDATE + " IS NULL) ");
                strBuff.append(" OR (" + tableAlias + ACTIVATIONDATE + " > '" + nowTS + "')) ");
            }

            if (closeParenth) {
                strBuff.append(") ");
            }
        }

        return strBuff.toString();
    }

    /**
     * Generates SQL statement used to query for non-destroyed and non-compromised objects
     * which may eventually serve as the base object in a linked object relationship and become active, 
     * either at activation, during some specified time period or until deactivation. 
     * The generated SQL statement is something like:
     * " (DESTROYDATE is NULL) 
     *   AND (COMPROMISEDATE is NULL)
     *   AND ((DEACTIVATIONDATE is NULL) 
     *       OR  (DEACTIVATIONDATE >= now))
     * "
     * @param tableAlias Optional alias prefixed to the column names
     * @param objType The type of the object that the SQL statement is querying against
     * This is used when determining table name and field name in the generated SQL.
     * @return The generated SQL Statement
     */
    public static String generatePendingSQL(String tableAlias, ObjectType.ObjectTypes objType) {
        String DEACTIVATIONDATE = KmipEntityInterface.ColumnMapper.getColumnName("DEACTIVATION_DATE", objType);
        String DESTROYDATE = KmipEntityInterface.ColumnMapper.getColumnName("DESTROYDATE", objType);
        String COMPROMISEDATE = KmipEntityInterface.ColumnMapper.getColumnName("COMPROMISEDATE", objType);

        if(tableAlias != null)
        {
            tableAlias = tableAlias.trim();
        }
        if(tableAlias != null && tableAlias.length() > 0)
        {
            tableAlias = " " + tableAlias + ".";
        }
        else
        {
            tableAlias = ""; 
        }

        StringBuffer strBuff = new StringBuffer();
        // One instant is used for the comparison and inlined as a quoted Timestamp literal.
        Timestamp nowTS =  TKLMUtil.formatDateToUTC(new Date());

        // There is no activation test, so objects whose activation date is null or in the future
        // are included.
        strBuff.append(" (" + tableAlias + DESTROYDATE + " IS NULL) ");
        strBuff.append(" AND (" + tableAlias + COMPROMISEDATE + " IS NULL) ");
        // A comparison with NULL is never true in SQL, so the IS NULL branch is what keeps objects
        // with no deactivation date.
        strBuff.append(" AND ((" + tableAlias + DEACTIVATIONDATE + " IS NULL) ");
        strBuff.append(" OR  (" + tableAlias + DEACTIVATIONDATE + " >= '" + nowTS + "')) ");
        
        return strBuff.toString();
    }
}
