/*
 * Represents one certificate in a change set by its UUID and alias, together with the keys tied to
 * it, and moves its rows between databases. getDetailledRecords gathers every row keyed by the
 * certificate UUID and then appends each key's rows. deleteRecords removes the same set from a
 * destination connection, keys first. toJSONObject and the JSONObject constructor convert to and
 * from the JSON form that getObjectFromJSONObject dispatches on, and getDeleteConflictDetails
 * looks the certificate up by alias, then by UUID.
 */
package com.ibm.tklm.common.vobjects.cs;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.DBUtil;
import com.ibm.tklm.common.vobjects.cs.conflict.CertificateConflict;
import com.ibm.tklm.common.vobjects.cs.conflict.Conflict;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Certificate extends ChangeSetRecordHolder implements ChangeSetComplexObject {
	
	String certId;
	String aliasName;
	/**
	 * Keys attached through addKey or the "keys" JSON array; the list starts empty, so the record,
	 * delete and JSON loops over it do nothing for a certificate without keys.
	 */
	List<Key> keys = new ArrayList<Key>();

	public Certificate(String certId) {
		this.certId = certId;
	}
	
	/**
	 * Rebuilds a certificate from the form written by toJSONObject; an absent "keys" entry leaves
	 * the list empty, which matches toJSONObject leaving that entry out, so a key-less certificate
	 * round-trips to an empty list.
	 */
	public Certificate(JSONObject josnObjectRecord) {
		certId = (String) josnObjectRecord.get("certId");
		aliasName = (String) josnObjectRecord.get("aliasName");
		JSONArray keyArrObj = (JSONArray) josnObjectRecord.get("keys");
		if (keyArrObj != null) {
			for (int i=0; i<keyArrObj.size(); i++) {
				keys.add( new Key((JSONObject) keyArrObj.get(i)));
			}
		}
	}

	public void addKey(String keyId) {
		keys.add(new Key(keyId));
	}

	@Override
	public void add(String type, String keyId) {
		// Only the "key" type is handled; any other type string is ignored without error.
		if (type.equals("key")) {
			addKey(keyId);
		}
	}

	@Override
	public String toString() {
		return "Certificate [ certId= " + certId + ", keys=" + keys + "]";
	}

	@Override
	public String getRecordCollectionType() {
		return "Certificate";
	}
	
	@Override
	public List<Record> getDetailledRecords(Connection srcConn) throws KLMException {
		List<Record> records = new ArrayList<Record>();
		// Every query binds the same certId, though the matching column differs per table (UUID,
		// MANAGED_OBJECT_UUID, MEMBER_OBJECT_UUID, LINK_TARGET_OBJECT_UUID, CERT_UUID or
		// OBJECT_UUID); deleteRecords uses the same column for each table, so it removes exactly
		// what this method reads.
		records.addAll(DBUtil.getRecords(srcConn,"KMT_CERT","SELECT * from KMT_CERT where UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_CERTSTR_RN","SELECT * from KMT_CERTSTR_RN where UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_KMIP_GLOBAL_NAMES","SELECT * from KMT_KMIP_GLOBAL_NAMES where MANAGED_OBJECT_UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_KMIP_ATTR_NAME","SELECT * from KMT_KMIP_ATTR_NAME where MANAGED_OBJECT_UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_KMIP_ATTR_ALTERNATIVE_NAME","SELECT * from KMT_KMIP_ATTR_ALTERNATIVE_NAME where MANAGED_OBJECT_UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_KMIP_ATTR_OBJECTGROUP","SELECT * from KMT_KMIP_ATTR_OBJECTGROUP where MEMBER_OBJECT_UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_KMIP_ATTR_APPINFO","SELECT * from KMT_KMIP_ATTR_APPINFO where MANAGED_OBJECT_UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_KMIP_ATTR_CRYPTOPARAMS","SELECT * from KMT_KMIP_ATTR_CRYPTOPARAMS where MANAGED_OBJECT_UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_KMIP_ATTR_CUSTOM","SELECT * from KMT_KMIP_ATTR_CUSTOM where MANAGED_OBJECT_UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_KMIP_ATTR_DIGEST","SELECT * from KMT_KMIP_ATTR_DIGEST where MANAGED_OBJECT_UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_KMIP_ATTR_LINK","SELECT * from KMT_KMIP_ATTR_LINK where LINK_TARGET_OBJECT_UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_KMIP_ATTR_CERTSUBJECT","SELECT * from KMT_KMIP_ATTR_CERTSUBJECT where CERT_UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_KMIP_ATTR_CERTISSUER","SELECT * from KMT_KMIP_ATTR_CERTISSUER where CERT_UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_KMIP_ATTR_HSMATTRIBUTES","SELECT * from KMT_KMIP_ATTR_HSMATTRIBUTES where MANAGED_OBJECT_UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_OBJECT","SELECT * from KMT_OBJECT where UUID=?", certId));
		records.addAll(DBUtil.getRecords(srcConn,"KMT_OBJECT_CLIENT_RN","SELECT * from KMT_OBJECT_CLIENT_RN where OBJECT_UUID=?", certId));
		// Key rows follow all certificate rows in the returned list, each key contributing
		// whatever its own getDetailledRecords returns.
		for (Key key : keys) {
			records.addAll(key.getDetailledRecords(srcConn));
		}
		return records;
	}
	
	@Override
	public void deleteRecords(Connection destConn) throws KLMException {

		// Keys are deleted before any certificate row, and the certificate tables then run in
		// reverse of the order getDetailledRecords reads them, ending with KMT_CERT; a table added
		// to one method needs its counterpart in the other at the mirrored position.
		for (Key key : keys) {
			key.deleteRecords(destConn);
		}
		
		DBUtil.deleteRecord(destConn,"DELETE from KMT_OBJECT_CLIENT_RN where OBJECT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_OBJECT where UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_KMIP_ATTR_HSMATTRIBUTES where MANAGED_OBJECT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_KMIP_ATTR_CERTISSUER where CERT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_KMIP_ATTR_CERTSUBJECT where CERT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_KMIP_ATTR_LINK where LINK_TARGET_OBJECT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_KMIP_ATTR_DIGEST where MANAGED_OBJECT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_KMIP_ATTR_CUSTOM where MANAGED_OBJECT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_KMIP_ATTR_CRYPTOPARAMS where MANAGED_OBJECT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_KMIP_ATTR_APPINFO where MANAGED_OBJECT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_KMIP_ATTR_OBJECTGROUP where MEMBER_OBJECT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_KMIP_ATTR_ALTERNATIVE_NAME where MANAGED_OBJECT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_KMIP_ATTR_NAME where MANAGED_OBJECT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_KMIP_GLOBAL_NAMES where MANAGED_OBJECT_UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_CERTSTR_RN where UUID=?", certId);
		DBUtil.deleteRecord(destConn,"DELETE from KMT_CERT where UUID=?", certId);
	}
	
	@Override
	public JSONObject toJSONObject() {
		OrderedJSONObject certObj = new OrderedJSONObject();
		certObj.put("type", this.getRecordCollectionType());
		certObj.put("certId", certId);
		certObj.put("aliasName", aliasName);
		// The "keys" entry is written only when there is at least one key: a certificate with two
		// keys yields a two-element array, while one with none has no "keys" member at all.
		if (keys.size() > 0 ) {
			JSONArray keyArrObj = new JSONArray();
			for (Key key : keys) {
				keyArrObj.add(key.toJSONObject());
			}
			certObj.put("keys", keyArrObj);
		}
		return certObj;
	}

	@Override
	public Conflict getDeleteConflictDetails(Connection srcConn) throws KLMException {
		// check for name conflict (ALIAS column) 
		if (this.aliasName != null ) {
			// The alias lookup runs first and matches any row with this alias, so the conflict it
			// returns carries the UUID stored on that row, which may belong to a different
			// certificate than certId.
			List<Record> records = DBUtil.getRecords(srcConn,"KMT_CERTSTR_RN","SELECT UUID, ALIAS from KMT_CERTSTR_RN where ALIAS=?", this.aliasName);
			int size = records.size();
			if (size > 0 ) {
				CertificateConflict certificateConflict = null;
				// Only the first matching row is inspected; if it has no UUID column, the method
				// falls through to the UUID lookup below.
				Record record = records.get(0);
                List<ColumnData> columnDatas = record.getDataColumns();
                Iterator iterator = columnDatas.iterator();
                while (iterator.hasNext()) {
                	ColumnData columnData = (ColumnData) iterator.next();
                	if (columnData.getName().equalsIgnoreCase("UUID")) {
                		String uuid = (String) columnData.getValue();
                		certificateConflict = new CertificateConflict(uuid, this.aliasName);
                		return certificateConflict;
                	}
                }
				
			}
		}
		// Reached when the alias is null or no usable alias row was found; the alias is read back
		// from the stored row, e.g. certId "c1" whose row holds ALIAS "a1" gives a conflict of
		// ("c1", "a1").
		if (this.certId != null) {
			List<Record> records = DBUtil.getRecords(srcConn,"KMT_CERTSTR_RN","SELECT UUID, ALIAS from KMT_CERTSTR_RN where UUID=?", certId);
			int size = records.size();
			if (size > 0 ) {
				CertificateConflict certificateConflict = null;
				Record record = records.get(0);
                List<ColumnData> columnDatas = record.getDataColumns();
                Iterator iterator = columnDatas.iterator();
                while (iterator.hasNext()) {
                	ColumnData columnData = (ColumnData) iterator.next();
                	if (columnData.getName().equalsIgnoreCase("ALIAS")) {
                		// This local shadows the aliasName field, so the conflict reports the
                		// alias stored in the database, not the one held by this object.
                		String aliasName = (String) columnData.getValue();
                		certificateConflict = new CertificateConflict(certId, aliasName);
                		return certificateConflict;
                	}
                }
				
			}
		}
		// Null means neither lookup found a row carrying the expected column.
		return null;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getAlias() {
		return this.aliasName;
	}

}
