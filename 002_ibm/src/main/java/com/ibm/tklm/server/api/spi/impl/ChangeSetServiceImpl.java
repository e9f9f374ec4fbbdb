/*
 * Exposes change-set operations for a multi-master setup and gates each one on the caller's
 * permissions. Every public method logs entry, then checks the session through the authorization
 * service: the list permission for reads, delete for purging committed records, and update for
 * merges. It then delegates to the data store and logs exit, either normally or with the
 * exception, which it rethrows. mergeChangeSetRecords works with another instance: it posts each
 * record collection to that instance's REST endpoint, turns the returned JSON into Record objects
 * through getOriginalRecords and merges them locally. The data store handle is static and is set
 * by the constructor, so an instance must be built before any method is used.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.sklm.server.export.SummaryManifest;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.ColumnData;
import com.ibm.tklm.common.vobjects.cs.DeleteConflicts;
import com.ibm.tklm.common.vobjects.cs.Record;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.ChangeSetServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChangeSetServiceImpl implements ChangeSetServiceSpi {

	private final static String CLASS_NAME = ChangeSetServiceImpl.class.getName();

	/**
	 * Static and reassigned by every constructor call, so all instances share whichever handle was
	 * obtained last.
	 */
	private static DataStoreLocal ds = null;
	private static KMSDebug debug = KMSDebug.getDebug();
	private PropertyResource resource = null;
	private AuthorizationService authService;

	/**
	 * Loads messages with the US locale, then obtains the data store and the authorization
	 * service; if either lookup fails, the failure is traced and rethrown, so no usable instance
	 * exists.
	 */
	public ChangeSetServiceImpl() throws KLMException {

		// set property file name prefix
		resource = new PropertyResource("com.ibm.tklm.messages.");

		// set locale to US
		resource.setLocale(Locale.US);

		try {
			ds = APIUtil.getDataStore();
			this.authService = ServiceFactory.getAuthorizationService();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME, "ChangeSetServiceImpl()", ex);
			throw ex;
		}
	}

	@Override
	public List<KLMChangeSet> getChangeSets(KLMUserSession user) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getChangeSets");

		// The permission check sits outside the try, so a refused session propagates without a
		// serviceExit trace.
		this.authService.checkPermission(user, KLMOperation.Key_List, null);

		try {
			List<KLMChangeSet> changes = ds.getChangeSets();

			debug.serviceExit("klmapi", CLASS_NAME, "getChangeSets");

			return changes;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getChangeSets", e);
			throw e;
		}
	}

	@Override
	public List<KLMChangeSet> getConflictChangeSets(KLMUserSession user) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getConflictChangeSets");

		this.authService.checkPermission(user, KLMOperation.Key_List, null);

		try {
			List<KLMChangeSet> changes = ds.getConflictChangeSets();

			debug.serviceExit("klmapi", CLASS_NAME, "getConflictChangeSets");

			return changes;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getConflictChangeSets", e);
			throw e;
		}
	}

	@Override
	public List<KLMChangeSet> getDeleteConflictChangeSets(KLMUserSession user) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getDeleteConflictChangeSets");

		this.authService.checkPermission(user, KLMOperation.Key_List, null);

		try {
			List<KLMChangeSet> changes = ds.getDeleteConflictChangeSets();

			debug.serviceExit("klmapi", CLASS_NAME, "getDeleteConflictChangeSets");

			return changes;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getDeleteConflictChangeSets", e);
			throw e;
		}
	}

	@Override
	public List<ChangeSetRecordHolder> getCommitedChangeSetRecords(KLMUserSession user) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getCommitedChangeSetRecords");

		this.authService.checkPermission(user, KLMOperation.Key_List, null);

		try {
			List<ChangeSetRecordHolder> changes = ds.getCommitedChangeSetRecords();

			debug.serviceExit("klmapi", CLASS_NAME, "getCommitedChangeSetRecords");

			return changes;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getCommitedChangeSetRecords", e);
			throw e;
		}
	}

	@Override
	public void deleteCommitedChangeSetRecords(KLMUserSession user) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "deleteCommitedChangeSetRecords");

		// Purging needs the delete permission rather than the list permission used by the read
		// methods.
		this.authService.checkPermission(user, KLMOperation.Key_Delete, null);

		try {
			ds.deleteCommitedChangeSetRecords();

			debug.serviceExit("klmapi", CLASS_NAME, "deleteCommitedChangeSetRecords");
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "deleteCommitedChangeSetRecords", e);
			throw e;
		}
	}

	@Override
	public ImportConflicts getImportConflicts(KLMUserSession user, SummaryManifest summaryManifest) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getImportConflicts");

		this.authService.checkPermission(user, KLMOperation.Key_List, null);

		try {
			ImportConflicts conflicts = ds.getChangeSetImportConflicts(summaryManifest);

			debug.serviceExit("klmapi", CLASS_NAME, "getImportConflicts");

			return conflicts;

		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getImportConflicts", e);
			throw e;
		}

	}
	
	@Override
	public DeleteConflicts getDeleteImportConflicts(KLMUserSession user,JSONArray reqBody) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getDeleteImportConflicts");

		this.authService.checkPermission(user, KLMOperation.Key_List, null);

		try {
			DeleteConflicts conflicts = ds.getDeleteImportConflicts(reqBody);

			debug.serviceExit("klmapi", CLASS_NAME, "getDeleteImportConflicts");

			return conflicts;

		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getDeleteImportConflicts", e);
			throw e;
		}

	}

	@Override
	public List<Record> getDetailledRecords(KLMUserSession user, ChangeSetRecordHolder csRecordHolder)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getDetailledRecords");

		this.authService.checkPermission(user, KLMOperation.Key_List, null);

		try {
			List<Record> records = ds.getDetailledRecords(csRecordHolder);

			debug.serviceExit("klmapi", CLASS_NAME, "getDetailledRecords");

			return records;
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "getDetailledRecords", e);
			throw e;
		}
	}

	@Override
	public void mergeDetailledRecords(KLMUserSession user, List<Record> records, KMTMultiMasterInstance instance)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "mergeDetailledRecords");

		// Requires the update permission; the caller's instance is passed through to mergeRecords
		// unchanged.
		this.authService.checkPermission(user, KLMOperation.Key_Update, null);

		try {
			ds.mergeRecords(records, instance);

			debug.serviceExit("klmapi", CLASS_NAME, "mergeDetailledRecords");
		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, "mergeDetailledRecords", e);
			throw e;
		}
	}

	/**
	 * Relative REST path that mergeChangeSetRecords posts each record holder to on the other
	 * instance, paired with that instance's host and HTTP port.
	 */
	public static String GET_DETAILLED_RECORDS = "SKLM/rest/v1/ckms/changeSet/getDetailledRecords";

	@Override
	public void mergeChangeSetRecords(KLMUserSession user, List<ChangeSetRecordHolder> changesetRecords,
			String isolatedMasterHostname) throws KLMException {
		String methodName = "mergeChangeSetRecords";
		debug.serviceEntry("klmapi", CLASS_NAME, methodName);
		this.authService.checkPermission(user, KLMOperation.Key_Update, null);
		try {
			// The instance is resolved and its stored credentials decrypted before the list is
			// inspected, so this lookup runs even when there is nothing to merge.
			KMTMultiMasterInstance isolatedMasterInstance = ds.getInstanceForIpHostName(isolatedMasterHostname);
			MultimasterUtil.decryptPasswordsForInstance(isolatedMasterInstance);
			// A null or empty list merges nothing and only produces the entry and exit traces.
			if (changesetRecords != null && changesetRecords.size() > 0) {
				try {
					List<Record> records = null;
					// Collections are processed one at a time in list order. The first failure
					// stops the loop, and collections before it have already been passed to
					// mergeRecords.
					for (ChangeSetRecordHolder csRecordHolder : changesetRecords) {
						debug.trace("server", CLASS_NAME, methodName,
								"Processing Record Collection for type = " + csRecordHolder.getRecordCollectionType());
						debug.trace("server", CLASS_NAME, methodName, "Processing Record Collection = "
								+ csRecordHolder.toString());
						try {
							// fetch the detailed records of this collection from the isolated master
							JSONArray jsonRecords = (JSONArray) RestServiceHelper.executeRESTServiceWithLogin(
									isolatedMasterInstance.getIpHostname(), isolatedMasterInstance.getHttpPort(),
									ChangeSetServiceImpl.GET_DETAILLED_RECORDS, "POST", csRecordHolder.toJSONObject(),
									isolatedMasterInstance.getSklmUserName(), isolatedMasterInstance.getSklmPassword());
							// The remote response is cast to a JSONArray, so any other response
							// shape fails here with a ClassCastException, which is wrapped below.
							records = getOriginalRecords(jsonRecords);
							System.out.println("records = " + records);
							debug.trace("server", CLASS_NAME, methodName, "Processing Record Collection records = " + records);
							// Unlike mergeDetailledRecords, which forwards the caller's instance,
							// this path passes null as the instance.
							ds.mergeRecords(records, null);
							debug.trace("server", CLASS_NAME, methodName,
									"Consumed Records for type = " + csRecordHolder.getRecordCollectionType());
						} catch (Exception e) {
							debug.trace("server", CLASS_NAME, methodName,
									"Throwing exception while merging records==>", e);
							throw new KLMException(e);
						}

					}
				} catch (Exception e) {
					debug.trace("server", CLASS_NAME, methodName,
							"Throwing exception while merging records==>", e);
					throw new KLMException(e);
				}
			}

			debug.serviceExit("klmapi", CLASS_NAME, methodName);

		} catch (KLMException e) {
			debug.serviceExit("klmapi", CLASS_NAME, methodName, e);
			throw e;
		}
	}

	/**
	 * Rebuilds records from JSON in which every scalar arrives as a string. Each element needs
	 * "query" and optional "columnDatas". The number and flag fields are parsed from strings, so a
	 * non-string value fails its cast and a non-numeric string throws NumberFormatException. A
	 * missing or empty "columnDatas" leaves the record's column list null. For example,
	 * {"columnNumber":"1","type":"4","name":"ID","isValueNull":"false","valueType":"java.lang.String","value":"abc"}
	 * becomes ColumnData(1, 4, "ID", "abc").
	 */
	private static List<Record> getOriginalRecords(JSONArray jsonRecords){
		List<Record> records = new ArrayList<Record>();
		for (int i = 0; i< jsonRecords.size(); i++) {
			JSONObject jsonRecord = (JSONObject)jsonRecords.get(i);
			String query = (String)jsonRecord.get("query");
			List<ColumnData> columnDatas = null;
			JSONArray jsonColumnDatas = (JSONArray)jsonRecord.get("columnDatas");
			if (jsonColumnDatas != null && jsonColumnDatas.size() > 0) {
				columnDatas = new ArrayList<ColumnData>();
				for (int j = 0; j < jsonColumnDatas.size(); j++) {
					JSONObject jsonColumnData = (JSONObject)jsonColumnDatas.get(j);
					int columnNo = Integer.parseInt((String)jsonColumnData.get("columnNumber"));
					int type = Integer.parseInt((String)jsonColumnData.get("type"));
					String name = (String)jsonColumnData.get("name");
					// Boolean.parseBoolean gives false for a missing flag or any text other than
					// "true" (case ignored), so in those cases the value is decoded.
					boolean isValueNull =  Boolean.parseBoolean((String)jsonColumnData.get("isValueNull"));
					Object valueObj = null;
					if (!isValueNull) {
						String valueType = (String)jsonColumnData.get("valueType");
						String value = (String) jsonColumnData.get("value");
						// The value is decoded according to valueType. An unrecognised type name
						// leaves the value null, and a missing valueType throws a
						// NullPointerException on equals.
						if (valueType.equals("java.lang.String"))
							valueObj = value;
						else if (valueType.equals("java.lang.Integer"))
							valueObj = new Integer(Integer.parseInt(value));
						else if (valueType.equals("java.sql.Timestamp")) {
						    // Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...]
						    // form and throws IllegalArgumentException otherwise.
						    Timestamp ts = Timestamp.valueOf(value);
							valueObj = ts; 
						}
						else if (valueType.equals("byte[]"))
							valueObj = TKLMUtil.hexStringToByteArray(value);
						else if (valueType.equals("java.math.BigDecimal"))
							valueObj = new BigDecimal(value);
					}
					ColumnData columnData = new ColumnData(columnNo, type, name, valueObj);
					columnDatas.add(columnData);
				}
			}
			Record record = new Record("", query,columnDatas);
			// Records keep the order of the JSON array, so they are merged in the order the remote
			// instance returned them.
			records.add(record);
		}
		return records;
	}

}
