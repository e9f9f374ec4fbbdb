/*
 * Holds one column of a fetched row: its position, type code, name and value, with LOB values
 * copied out at construction.
 */
package com.ibm.tklm.common.vobjects.cs;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

public class ColumnData {
	
	private int columnNo;
	private int type;
	private String name;
	private Object value;

	public ColumnData(int columnNo, int type, String name, Object value) {
		this.type = type;
		this.name = name;
		this.columnNo = columnNo;
		
		// A Blob is read whole into a byte array, since JDBC positions start at 1, and then freed;
		// if reading throws SQLException, the stored value stays null.
		if (value instanceof Blob) {
			byte[] data = null;
			try {
				Blob blobValue = (Blob) value;
				int length = (int) blobValue.length();
				data = new byte[length];
				data = blobValue.getBytes(1, length);
				try {
					blobValue.free(); 
				}catch(AbstractMethodError e) {
					e.printStackTrace();
					blobValue = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			this.value = data;
		}else if (value instanceof Clob ) {
			try {
				Clob clobValue = (Clob) value;
				this.value = clobValue.getSubString(1, (int) clobValue.length());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}else {
			this.value = value;
		}

	}

	public int getColumnNumber() {
		return this.columnNo;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "ColumnData [columnNo=" + columnNo + ", type=" + type + ", name=" + name + ", value=" + value + "]";
	}
	
	

}
