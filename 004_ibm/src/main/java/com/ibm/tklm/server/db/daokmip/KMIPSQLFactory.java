/*
 * Builds SQL WHERE-clause fragments that sort KMIP objects into key states by comparing their date
 * columns with the current UTC time. Column names are looked up per object type through the column
 * mapper. An optional table alias is added in front of each column. generateStateSQL joins one
 * condition group per requested state with OR. generatePendingSQL returns a single condition for
 * objects that are not destroyed, not compromised and not yet deactivated. The time is written
 * into the SQL as a quoted literal, so a fragment reflects the moment it was built.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;

import java.sql.Timestamp;
import java.util.Date;

public class KMIPSQLFactory {
	
	/**
	 * To assist with State Attribute specific search conditions.<br>
	 * <ul>
	 * <li>Pre-Active</li>
	 * <li>Active</li>
	 * <li>Deactivated [ this is an implicit state. It is not defined as an attribute. ]</li>
	 * <li>Compromised</li>
	 * <li>Destroyed</li>
	 * <li>Destroyed_Compromised</li>
	 * </ul>
	 * 
	 * @param stateValues - valid values in the KeyState class
	 * @param tableAlias - optional alias prefixed to the column names
	 * @param objType - object type used to resolve the column names
	 * @return SQL condition matching any of the given states
	 */
	public static String generateStateSQL(Integer[] stateValues, String tableAlias, ObjectType.ObjectTypes objType){
		
		String ACTIVATIONDATE = KmipEntityInterface.ColumnMapper.getColumnName("ACTIVATIONDATE", objType);
		String DEACTIVATIONDATE = KmipEntityInterface.ColumnMapper.getColumnName("DEACTIVATION_DATE", objType);
		String DESTROYDATE = KmipEntityInterface.ColumnMapper.getColumnName("DESTROYDATE", objType);
		String COMPROMISEDATE = KmipEntityInterface.ColumnMapper.getColumnName("COMPROMISEDATE", objType);
		
		StringBuffer strBuff = new StringBuffer(); 
		// Computed once, so every comparison in the fragment uses the same instant.
		Timestamp nowTS = TKLMUtil.formatDateToUTC(new Date());
		
		// An alias "t " becomes " t.". A null or blank alias gives no prefix, so the columns
		// appear bare.
		if (tableAlias != null)
			tableAlias = tableAlias.trim();
		if (tableAlias == null || tableAlias.length() <=0)
			tableAlias = "";
		else
			tableAlias = " " + tableAlias + ".";
			
		
		// The first state is appended as is, and each later state is wrapped as " OR ( ... ) ".
		// For example, {ACTIVE, DESTROYED} yields the ACTIVE conditions OR ( the DESTROYED
		// conditions ). An empty array returns an empty string.
		for (int state : stateValues){
			boolean closeParenth = false;
			if (strBuff.length() > 0) {
				strBuff.append(" OR (");
				closeParenth = true;
			}
			
			if (state == KeyState.ACTIVE) {
				if (!closeParenth && strBuff.length() > 0)
					strBuff.append(" AND ");
				
				// Active means activated at or before now, or with no activation date at all. It
				// also needs no destroy or compromise date, and a deactivation date that is absent
				// or not yet passed.
				strBuff.append(" (" + tableAlias + ACTIVATIONDATE + "<= '" + nowTS + "' OR " + tableAlias + ACTIVATIONDATE + " IS NULL )");
				strBuff.append(" AND (" + tableAlias + DESTROYDATE + " IS NULL) ");
				strBuff.append(" AND (" + tableAlias + COMPROMISEDATE + " IS NULL) ");
				strBuff.append(" AND ((" + tableAlias + DEACTIVATIONDATE + " IS NULL) OR " + " (" + tableAlias + DEACTIVATIONDATE + " IS NOT NULL AND " + tableAlias + DEACTIVATIONDATE + " >= '" +nowTS + "')) ");
			} else if (state == KeyState.COMPROMISED) {
				if (!closeParenth && strBuff.length() > 0)
					strBuff.append(" AND ");
				
				// Compromised excludes destroyed rows, which DESTROYED_COMPROMISED matches
				// instead.
				strBuff.append(" (" + tableAlias + COMPROMISEDATE + " IS NOT NULL) ");
				strBuff.append(" AND (" + tableAlias + DESTROYDATE + " IS NULL) ");
			} else if (state == KeyState.DESTROYED) {
				if (!closeParenth && strBuff.length() > 0)
					strBuff.append(" AND ");
				
				strBuff.append(" (" + tableAlias + DESTROYDATE + " IS NOT NULL) ");
				strBuff.append(" AND (" + tableAlias + COMPROMISEDATE + " IS NULL) ");
			} else if (state == KeyState.DESTROYED_COMPROMISED) {
				if (!closeParenth && strBuff.length() > 0) 
					strBuff.append(" AND ");

				strBuff.append(" (" + tableAlias + COMPROMISEDATE + " IS NOT NULL) ");
				strBuff.append(" AND (" + tableAlias + DESTROYDATE + " IS NOT NULL) ");
			} else if (state == KeyState.LIMITED_ACTIVE){
				if (!closeParenth && strBuff.length() > 0) 
					strBuff.append(" AND ");

				// Only the deactivation date is tested here, not the destroy or compromise dates.
				strBuff.append(" (" + tableAlias + DEACTIVATIONDATE + " IS NOT NULL) ");
				strBuff.append(" AND (" + tableAlias + DEACTIVATIONDATE + "<= '" + nowTS + "') ");
			} else if (state == KeyState.PREACTIVE){
				if (!closeParenth && strBuff.length() > 0) 
					strBuff.append(" AND ");
				
				// A null activation date counts as pre-active. ACTIVE also accepts a null
				// activation date, so a row with every date null matches both states.
				strBuff.append(" ((" + tableAlias + ACTIVATIONDATE + " IS NULL) ");
				strBuff.append(" OR (" + tableAlias + ACTIVATIONDATE + " > '" + nowTS + "')) ");
			}
			
			if (closeParenth) 
				strBuff.append(") ");
		}
		
		return strBuff.toString();
	}
	
	public static String generatePendingSQL(String tableAlias, ObjectType.ObjectTypes objType){
		
		String DEACTIVATIONDATE = KmipEntityInterface.ColumnMapper.getColumnName("DEACTIVATION_DATE", objType);
		String DESTROYDATE = KmipEntityInterface.ColumnMapper.getColumnName("DESTROYDATE", objType);
		String COMPROMISEDATE = KmipEntityInterface.ColumnMapper.getColumnName("COMPROMISEDATE", objType);
		
		
		if (tableAlias != null)
			tableAlias = tableAlias.trim();
		if (tableAlias == null || tableAlias.length() <=0)
			tableAlias = "";
		else
			tableAlias = " " + tableAlias + ".";
		
		StringBuffer strBuff = new StringBuffer(); 
		Timestamp nowTS = TKLMUtil.formatDateToUTC(new Date());
		
		// This is the same test as ACTIVE without the activation-date condition.
		strBuff.append(" (" + tableAlias + DESTROYDATE + " IS NULL) ");
		strBuff.append(" AND (" + tableAlias + COMPROMISEDATE + " IS NULL) ");
		strBuff.append(" AND ((" + tableAlias + DEACTIVATIONDATE + " IS NULL) ");
		strBuff.append(" OR  (" + tableAlias + DEACTIVATIONDATE + " >= '" + nowTS + "')) ");
			
		return strBuff.toString();
	}
}
