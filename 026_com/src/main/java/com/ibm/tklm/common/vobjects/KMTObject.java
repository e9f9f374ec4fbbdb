/*
 * Holds one row of the managed object table as plain properties and maps its numeric type code
 * back to a type name through KMTObjectTypeEnum. The five generic columns carry no fixed meaning
 * here, and getTypeName is the only method with logic.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * A managed object as registered in KMT_OBJECT. The type is a KMTObjectTypeEnum code.
 */
public class KMTObject implements Serializable {

	private static final long serialVersionUID = -4788517865951850827L;

	private String uuid;
	private String puuid;
	private String name;
	private int type;
	private String typeTable;
	private String column1;
	private String column2;
	private String column3;
	private String column4;
	private String column5;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPuuid() {
		return puuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeTable() {
		return typeTable;
	}

	public void setTypeTable(String typeTable) {
		this.typeTable = typeTable;
	}

	public String getColumn1() {
		return column1;
	}

	public void setColumn1(String column1) {
		this.column1 = column1;
	}

	public String getColumn2() {
		return column2;
	}

	public String getColumn3() {
		return column3;
	}

	public String getColumn4() {
		return column4;
	}

	public String getColumn5() {
		return column5;
	}

	/**
	 * Name of the KMTObjectTypeEnum constant whose code is the type, or null when no constant has
	 * that code.
	 */
	public String getTypeName() {
		// Scans all seven constants in order. For example, type 3 matches PRIVATEKEY and gives
		// "PRIVATE_KEY". Type 0 matches UNUSED, whose name is null, so both 0 and an unmatched
		// code such as 9 give null.
		for (KMTObjectTypeEnum objectType : KMTObjectTypeEnum.values()) {
			if (objectType.getType() == type) {
				return objectType.getTypeName();
			}
		}
		return null;
	}

}
