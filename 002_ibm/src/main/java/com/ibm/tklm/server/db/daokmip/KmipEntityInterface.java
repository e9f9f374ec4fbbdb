/*
 * Declares the lookup contract shared by the KMIP entity classes, and the column mapping they use
 * when one attribute is stored under different column names depending on the object's table.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;

/**
 * Common face of the KMIP managed object entities. An object is looked up either by one of its
 * names or by its UUID.
 */
public interface KmipEntityInterface {

	public enum LOOKUP_TYPE {
		NAME,
		UUID
	}

	/**
	 * Looks up an object by name or UUID; identifierType is the name of a LOOKUP_TYPE constant.
	 */
	public Object lookup(String identifier, String identifierType) throws TklmDataStoreException;

	/**
	 * Maps the generic KMIP date column names onto the columns of the table holding the given
	 * object type. Keys and certificates keep their deactivation, initial and archive dates in
	 * EXPIRATIONDATE, CREATIONDATE and ARCHIVETIME; opaque
	 * objects keep their compromise date in COMPROMISE_DATE.
	 */
	public static class ColumnMapper {

		/**
		 * Returns the input unchanged unless a mapping applies, and a null name or type also
		 * passes through. For example, ("INITIAL_DATE", CERTIFICATE) gives CREATIONDATE, while
		 * ("INITIAL_DATE", SECRET_DATA) stays INITIAL_DATE.
		 */
		public static String getColumnName(String columnName, ObjectType.ObjectTypes objType) {
			if (objType == null || columnName == null) {
				return columnName;
			}
			switch (objType) {
			case SYMMETRIC_KEY:
			case PUBLIC_KEY:
			case PRIVATE_KEY:
			case CERTIFICATE:
				if (columnName.equals("DEACTIVATION_DATE")) {
					return "EXPIRATIONDATE";
				}
				if (columnName.equals("INITIAL_DATE")) {
					return "CREATIONDATE";
				}
				if (columnName.equals("ARCHIVE_DATE")) {
					return "ARCHIVETIME";
				}
				break;
			// Opaque objects rename only the compromise date; every other name keeps its generic
			// form.
			case OPAQUE_OBJECT:
				if (columnName.equals("COMPROMISEDATE")) {
					return "COMPROMISE_DATE";
				}
				break;
			default:
				break;
			}
			return columnName;
		}
	}
}
