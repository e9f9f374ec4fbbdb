/*
 * Adapts the generic migrator for the group members table by leaving MEMSEQNO and
 * LAST_UPDATE_TIMESTAMP out of both the column metadata and the column-name list. The placeholder
 * string is fixed at three, so the three overrides agree only when exactly three columns remain
 * after those two are excluded.
 */
package com.ibm.sklm.data.mig.v20v25;

import com.ibm.sklm.data.mig.common.ColumnData;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class V2GroupMembersDataHandler extends GenericTableDataMigrator {

	@Override
	protected String getParamString(int size) {
		// The size argument is ignored.
		return "?, ?, ?";
	}
	
	@Override
	protected String getColumnNames(List<ColumnData> colData){
		String names = "(";
		Iterator<ColumnData> itr = colData.iterator();		
		while(itr.hasNext()){
			ColumnData cd = itr.next();
			// Uses the same exclusion as getColumnsData; the two lists must stay in step or names
			// and values will not line up.
			if ("MEMSEQNO".equalsIgnoreCase(cd.getName()) || "LAST_UPDATE_TIMESTAMP".equalsIgnoreCase(cd.getName()))
				continue;
			names = names + cd.getName();			
			if(itr.hasNext())
				names = names + ", ";
		}
		// When the last column is excluded, the one before it has already added ", ". For example,
		// (A, B, MEMSEQNO) builds "(A, B, ", which is cut back to "(A, B" here.
		if (names.endsWith(", "))
			names = names.substring(0, names.lastIndexOf(", "));
		names = names + ")";
		return names;
	}	

	@Override
	protected List<ColumnData> getColumnsData(ResultSet res ) throws Exception{
		// A null result set yields null rather than an empty list.
		if(res == null)
			return null;
		ResultSetMetaData resMeta = res.getMetaData();
		int colCount = resMeta.getColumnCount();
		List<ColumnData> colDataList = new ArrayList<ColumnData>();
		for(int i=1; i<=colCount; i++) //Jdbc index starts at 1
		{
			if ("MEMSEQNO".equalsIgnoreCase(resMeta.getColumnName(i)) || 
				"LAST_UPDATE_TIMESTAMP".equalsIgnoreCase(resMeta.getColumnName(i)))
				continue;
			ColumnData colData = new ColumnData(resMeta.getColumnType(i), resMeta.getColumnName(i), resMeta.getColumnClassName(i));
			colDataList.add(colData);
		}
		return colDataList;
	}
	
}
