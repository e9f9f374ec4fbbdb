/*
 * Represents one key in a change set by its id, and gathers or removes every row that describes
 * it. getDetailledRecords queries fifteen tables by the key's UUID and returns the rows in one
 * list. They cover the key row, its keystore relation, the KMIP name and attribute tables, wrap
 * data, and the generic object row with its client relations. deleteRecords removes rows from the
 * same fifteen tables, starting with the object client relations and ending with the KMT_KEY row.
 * getDeleteConflictDetails looks for an existing key at the source, first by an alias given
 * through setAlias and then by id.
 */
package com.ibm.tklm.common.vobjects.cs;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.DBUtil;
import com.ibm.tklm.common.vobjects.cs.conflict.Conflict;
import com.ibm.tklm.common.vobjects.cs.conflict.KeyConflict;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Key extends ChangeSetRecordHolder {
	
	/**
	 * Matched as text against each UUID column queried below.
	 */
	String keyId;
	/**
	 * Only set through setAlias; neither constructor nor the JSON form carries it, so it stays
	 * null unless set after construction.
	 */
	String alias;

	public Key(String keyId) {
		this.keyId = keyId;
	}
	
	/**
	 * Rebuilds a key from the object toJSONObject writes; only keyId is read.
	 */
	public Key(JSONObject josnObjectRecord) {
		this.keyId = (String)josnObjectRecord.get("keyId");
	}
	
	@Override
	public String toString() {
		return "Key [ keyId= " + keyId + "]";
	}
	
	/**
	 * Each table is queried on its own and an empty result adds nothing, so a key absent from some
	 * tables still yields the rows found in the others; the list keeps the query order below.
	 */
	public List<Record> getDetailledRecords(Connection srcConn) throws KLMException {
		List<Record> records = new ArrayList<Record>();
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KEY", "SELECT * from KMT_KEY where UUID=?", keyId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KEYSTR_RN", "SELECT * from KMT_KEYSTR_RN where UUID=?", keyId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KMIP_GLOBAL_NAMES", "SELECT * from KMT_KMIP_GLOBAL_NAMES where MANAGED_OBJECT_UUID=?", keyId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KMIP_ATTR_NAME", "SELECT * from KMT_KMIP_ATTR_NAME where MANAGED_OBJECT_UUID=?", keyId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KMIP_ATTR_ALTERNATIVE_NAME", "SELECT * from KMT_KMIP_ATTR_ALTERNATIVE_NAME where MANAGED_OBJECT_UUID=?", keyId));
		// Group membership is matched on the member column, so the rows for groups this key
		// belongs to are included.
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KMIP_ATTR_OBJECTGROUP", "SELECT * from KMT_KMIP_ATTR_OBJECTGROUP where MEMBER_OBJECT_UUID=?", keyId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KMIP_ATTR_APPINFO", "SELECT * from KMT_KMIP_ATTR_APPINFO where MANAGED_OBJECT_UUID=?", keyId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KMIP_ATTR_CRYPTOPARAMS", "SELECT * from KMT_KMIP_ATTR_CRYPTOPARAMS where MANAGED_OBJECT_UUID=?", keyId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KMIP_ATTR_CUSTOM", "SELECT * from KMT_KMIP_ATTR_CUSTOM where MANAGED_OBJECT_UUID=?", keyId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KMIP_ATTR_DIGEST", "SELECT * from KMT_KMIP_ATTR_DIGEST where MANAGED_OBJECT_UUID=?", keyId));
		// Link rows are matched on the link target, so these are links that point at this key.
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KMIP_ATTR_LINK", "SELECT * from KMT_KMIP_ATTR_LINK where LINK_TARGET_OBJECT_UUID=?", keyId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KMIP_WRAPDATA", "SELECT * from KMT_KMIP_WRAPDATA where MANAGED_OBJECT_UUID=?", keyId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_KMIP_ATTR_HSMATTRIBUTES", "SELECT * from KMT_KMIP_ATTR_HSMATTRIBUTES where MANAGED_OBJECT_UUID=?", keyId));
		// The generic object and its client relations share the key's UUID.
		records.addAll(DBUtil.getRecords(srcConn, "KMT_OBJECT", "SELECT * from KMT_OBJECT where UUID=?", keyId));
		records.addAll(DBUtil.getRecords(srcConn, "KMT_OBJECT_CLIENT_RN", "SELECT * from KMT_OBJECT_CLIENT_RN where OBJECT_UUID=?", keyId));
		return records;
		
		
	}

	@Override
	public String getRecordCollectionType() {
		return "Key";
	}

	@Override
	public JSONObject toJSONObject() {
		OrderedJSONObject keyObj = new OrderedJSONObject();
		keyObj.put("type",getRecordCollectionType());
		keyObj.put("keyId",keyId);
		return keyObj;
	}

	@Override
	public void deleteRecords(Connection destConn) throws KLMException {
		// Relation and attribute rows are removed before the KMT_KEYSTR_RN and KMT_KEY rows, which
		// go last.
		DBUtil.deleteRecord(destConn, "DELETE from KMT_OBJECT_CLIENT_RN where OBJECT_UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_OBJECT where UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KMIP_WRAPDATA where MANAGED_OBJECT_UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KMIP_ATTR_HSMATTRIBUTES where MANAGED_OBJECT_UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KMIP_ATTR_ALTERNATIVE_NAME where MANAGED_OBJECT_UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KMIP_ATTR_LINK where LINK_TARGET_OBJECT_UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KMIP_ATTR_DIGEST where MANAGED_OBJECT_UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KMIP_ATTR_CUSTOM where MANAGED_OBJECT_UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KMIP_ATTR_CRYPTOPARAMS where MANAGED_OBJECT_UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KMIP_ATTR_APPINFO where MANAGED_OBJECT_UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KMIP_ATTR_OBJECTGROUP where MEMBER_OBJECT_UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KMIP_ATTR_NAME where MANAGED_OBJECT_UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KMIP_GLOBAL_NAMES where MANAGED_OBJECT_UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KEYSTR_RN where UUID=?", keyId);
		DBUtil.deleteRecord(destConn, "DELETE from KMT_KEY where UUID=?", keyId);
		
	}

	@Override
	public Conflict getDeleteConflictDetails(Connection srcConn) throws KLMException {
		// The alias lookup comes first: if a source row has that alias, the conflict carries that
		// row's UUID, which may differ from keyId. Example: alias A held by source row U2 while
		// keyId is U1 gives a conflict of (U2, A).
		if (alias != null) {
			List<Record> records = DBUtil.getRecords(srcConn, "KMT_KEYSTR_RN",
					"SELECT UUID, ALIAS from KMT_KEYSTR_RN where ALIAS=?", alias);
			int size = records.size();
			if (size > 0) {
				KeyConflict keyConflict = null;
				Record record = records.get(0);
				List<ColumnData> columnDatas= record.getDataColumns();
				for (Iterator iterator = columnDatas.iterator(); iterator.hasNext();) {
					ColumnData columnData = (ColumnData) iterator.next();
					if (columnData.getName().equalsIgnoreCase("UUID")){
						String uuid = (String)columnData.getValue();
						keyConflict = new KeyConflict(uuid, alias);
						return keyConflict;
					}
				}
			}
		}
		
		// Otherwise the key's own id is looked up and its source alias is reported; null results
		// when neither lookup finds a row with the wanted column.
		if (keyId != null) {
			List<Record> records = DBUtil.getRecords(srcConn, "KMT_KEYSTR_RN",
					"SELECT UUID, ALIAS from KMT_KEYSTR_RN where UUID=?", keyId);
			int size = records.size();
			if (size > 0) {
				KeyConflict keyConflict = null;
				Record record = records.get(0);
				List<ColumnData> columnDatas= record.getDataColumns();
				for (Iterator iterator = columnDatas.iterator(); iterator.hasNext();) {
					ColumnData columnData = (ColumnData) iterator.next();
					if (columnData.getName().equalsIgnoreCase("ALIAS")){
						String aliasName = (String)columnData.getValue();
						keyConflict = new KeyConflict(keyId, aliasName);
						return keyConflict;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Must be called before getDeleteConflictDetails for the alias lookup to take effect.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

}
