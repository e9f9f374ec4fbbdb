/*
 * Serves change sets and their records from DataStoreLocal behind permission checks, and pulls
 * record details from another multi-master instance to merge locally. Read methods check Key_List
 * and merge methods check Key_Update; each logs entry and exit around a single data-store call.
 * mergeChangeSetRecords looks up the remote instance by host name and prepares its credentials.
 * For each record holder, it POSTs to that instance's getDetailledRecords path, rebuilds Record
 * objects from the JSON with getOriginalRecords and merges them. If any holder fails, the
 * change-set records of every holder are deleted and the error is rethrown.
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
	
	private static final String CLASS_NAME = ChangeSetServiceImpl.class.getName();
	/**
	 * Static but reassigned by every constructor call, so all instances share whichever
	 * DataStoreLocal was obtained last.
	 */
	private static DataStoreLocal ds = null;
	private static KMSDebug debug = KMSDebug.getDebug();
	
	private PropertyResource resource = null;
	private AuthorizationService authService;

	/**
	 * Construction fails if either the data store or the authorization service cannot be obtained;
	 * the exception is traced and rethrown unchanged.
	 */
	public ChangeSetServiceImpl() throws KLMException {
		resource = new PropertyResource("com.ibm.tklm.messages."); //$NON-NLS-1$
		resource.setLocale(Locale.US);
		try {
			ds = APIUtil.getDataStore();
			authService = ServiceFactory.getAuthorizationService();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME, "ChangeSetServiceImpl()", ex);
			throw ex;
		}
	}
	
	@Override
	public List<KLMChangeSet> getChangeSets(KLMUserSession user) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "getChangeSets");
		authService.checkPermission(user, KLMOperation.Key_List, null);
		
		try {
			List<KLMChangeSet> changes = ds.getChangeSets();
			debug.exit("klmapi", CLASS_NAME, "getChangeSets");
			return changes;
		} catch (KLMException e) {
			debug.exit("klmapi", CLASS_NAME, "getChangeSets", e);
			throw e;
		}
	}
	
	@Override
	public List<KLMChangeSet> getConflictChangeSets(KLMUserSession user) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "getConflictChangeSets");
		authService.checkPermission(user, KLMOperation.Key_List, null);
		
		try {
			List<KLMChangeSet> changes = ds.getConflictChangeSets();
			debug.exit("klmapi", CLASS_NAME, "getConflictChangeSets");
			return changes;
		} catch (KLMException e) {
			debug.exit("klmapi", CLASS_NAME, "getConflictChangeSets", e);
			throw e;
		}
	}
	
	@Override
	public List<ChangeSetRecordHolder> getCommitedChangeSetRecords(KLMUserSession user) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "getCommitedChangeSetRecords");
		authService.checkPermission(user, KLMOperation.Key_List, null);
		
		try {
			List<ChangeSetRecordHolder> changes = ds.getCommitedChangeSetRecords();
			debug.exit("klmapi", CLASS_NAME, "getCommitedChangeSetRecords");
			return changes;
		} catch (KLMException e) {
			debug.exit("klmapi", CLASS_NAME, "getCommitedChangeSetRecords", e);
			throw e;
		}
	}
	
	/**
	 * Conflict detection between the manifest and local change sets is done entirely by the data
	 * store.
	 */
	@Override
	public ImportConflicts getImportConflicts(KLMUserSession user, SummaryManifest summaryManifest) throws KLMException { 
		debug.entry("klmapi", CLASS_NAME, "getImportConflicts");
		authService.checkPermission(user, KLMOperation.Key_List, null);
		
		try {
			ImportConflicts conflicts = ds.getChangeSetImportConflicts(summaryManifest);
			debug.exit("klmapi", CLASS_NAME, "getImportConflicts");
			return conflicts;
		} catch (KLMException e) {
			debug.exit("klmapi", CLASS_NAME, "getImportConflicts", e);
			throw e;
		}
	}
	
	@Override
	public List<Record> getDetailledRecords(KLMUserSession user, ChangeSetRecordHolder csRecordHolder) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "getDetailledRecords");
		authService.checkPermission(user, KLMOperation.Key_List, null);
		
		try {
			List<Record> records = ds.getDetailledRecords(csRecordHolder);
			debug.exit("klmapi", CLASS_NAME, "getDetailledRecords");
			return records;
		} catch (KLMException e) {
			debug.exit("klmapi", CLASS_NAME, "getDetailledRecords", e);
			throw e;
		}
	}
	
	/**
	 * Merges records the caller already holds, passing the given instance to the data store;
	 * mergeChangeSetRecords instead fetches records remotely and passes null.
	 */
	@Override
	public void mergeDetailledRecords(KLMUserSession user, List<Record> records, KMTMultiMasterInstance instance) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "mergeDetailledRecords");
		authService.checkPermission(user, KLMOperation.Key_Update, null);
		
		try {
			ds.mergeRecords(records, instance);
			debug.exit("klmapi", CLASS_NAME, "mergeDetailledRecords");
			return;
		} catch (KLMException e) {
			debug.exit("klmapi", CLASS_NAME, "mergeDetailledRecords", e);
			throw e;
		}
	}
	
	/**
	 * REST path, relative to the remote instance's host and HTTP port, that each record holder is
	 * POSTed to; the reply is read as a JSON array of records.
	 */
	public static String GET_DETAILLED_RECORDS = "SKLM/rest/v1/ckms/changeSet/getDetailledRecords";
	
	/**
	 * Holders are fetched and merged one at a time in list order. A null or empty list does
	 * nothing beyond the instance lookup and credential step. If holder 3 of 5 fails, holders 1
	 * and 2 stay merged, yet change-set records are still deleted for all five.
	 */
	@Override
	public void mergeChangeSetRecords(KLMUserSession user, List<ChangeSetRecordHolder> changesetRecords, String isolatedMasterHostname) throws KLMException {
		final String methodName = "mergeChangeSetRecords";
		debug.entry("klmapi", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Key_Update, null);
		
		try {
			KMTMultiMasterInstance isolatedMasterInstance = ds.getInstanceForIpHostName(isolatedMasterHostname);
			
			// Runs before the REST call, which logs in with the user name and password read from
			// this instance object.
			MultimasterUtil.decryptPasswordsForInstance(isolatedMasterInstance);
			
			if (changesetRecords != null && changesetRecords.size() > 0) {
				try {
					List<Record> records = null;
					for(ChangeSetRecordHolder csRecordHolder : changesetRecords) {
						debug.trace("server", CLASS_NAME, methodName, "Processing Record Collection for type = " + csRecordHolder.getRecordCollectionType());
						debug.trace("server", CLASS_NAME, methodName, "Processing Record Collection = " + csRecordHolder.toString());
						try {
							
							// Sends the holder as JSON and casts the reply to JSONArray; a reply
							// of another type throws ClassCastException, which the catch below
							// wraps in KLMException.
							JSONArray jsonRecords = (JSONArray) RestServiceHelper.executeRESTServiceWithLogin(isolatedMasterInstance.getIpHostname(), isolatedMasterInstance.getHttpPort(), GET_DETAILLED_RECORDS, "POST", csRecordHolder.toJSONObject(), isolatedMasterInstance.getSklmUserName(), isolatedMasterInstance.getSklmPassword());
							records = getOriginalRecords(jsonRecords);
							System.out.println("records = "+records);
							debug.trace("server", CLASS_NAME, methodName, "Processing Record Collection records = " + records);
							ds.mergeRecords(records, null);
							debug.trace("server", CLASS_NAME, methodName, "Consumed Records for type = " + csRecordHolder.getRecordCollectionType());
						} catch (Exception e) {
							// Wrapping here means the outer catch receives a KLMException and
							// rethrows it without wrapping it again.
							throw new KLMException(e);
						}
					}
				} catch (Exception e) {
					// Cleanup covers every holder in the list, including those whose records were
					// already merged.
					for(ChangeSetRecordHolder csRecordHolder : changesetRecords) {
						debug.trace("server", CLASS_NAME, methodName, "Deleting Records = " + csRecordHolder.getRecordCollectionType());
						debug.trace("server", CLASS_NAME, methodName, "Processing Record Collection = " + csRecordHolder.toString());
						ds.deleteChangeSetRecords(csRecordHolder);
						debug.trace("server", CLASS_NAME, methodName, "Processing Record Collection = " + csRecordHolder.toString());
					}
					throw (e instanceof KLMException) ? (KLMException) e : new KLMException(e);
				}
			}
			
			

			debug.exit("klmapi", CLASS_NAME, methodName);
			return;
		} catch (KLMException e) {
			debug.exit("klmapi", CLASS_NAME, methodName, e);
			throw e;
		}
	}
	
	/**
	 * Rebuilds Record objects from the remote reply. Each element gives a query and an optional
	 * columnDatas array whose entries carry columnNumber, type, name, isValueNull, valueType and
	 * value, all as strings. A record with no or empty columnDatas gets a null column list, not an
	 * empty one.
	 */
	private static List<Record> getOriginalRecords(JSONArray jsonRecords) {
		List<Record> records = new ArrayList<Record>();
		
		for(int i = 0; i < jsonRecords.size(); i++) {
			JSONObject jsonRecord = (JSONObject) jsonRecords.get(i);
			String query = (String)jsonRecord.get("query"); //$NON-NLS-1$
			List<ColumnData> columnDatas = null;
			JSONArray jsonColumnDatas = (JSONArray) jsonRecord.get("columnDatas"); //$NON-NLS-1$
			if (jsonColumnDatas != null && jsonColumnDatas.size() > 0) {
				columnDatas = new ArrayList<ColumnData>();
				for(int j = 0; j < jsonColumnDatas.size(); j++) {
					JSONObject jsonColumnData = (JSONObject) jsonColumnDatas.get(j);
					// Numbers arrive as strings; a missing columnNumber or type makes parseInt
					// throw NumberFormatException, which mergeChangeSetRecords wraps in
					// KLMException.
					int columnNo = Integer.parseInt((String)jsonColumnData.get("columnNumber")); //$NON-NLS-1$
					int type = Integer.parseInt((String)jsonColumnData.get("type")); //$NON-NLS-1$
					String name = (String)jsonColumnData.get("name"); //$NON-NLS-1$
					// parseBoolean yields false for a missing flag or any text other than "true",
					// so such a column is decoded from valueType and value.
					boolean isValueNull = Boolean.parseBoolean((String)jsonColumnData.get("isValueNull")); //$NON-NLS-1$
					Object valueObj = null;
					if (!isValueNull) {
						String valueType = (String)jsonColumnData.get("valueType"); //$NON-NLS-1$
						String value = (String)jsonColumnData.get("value"); //$NON-NLS-1$
						// valueType names the Java type to rebuild; an unrecognized name leaves
						// valueObj null, the same as an explicit null value.
						if (valueType.equals("java.lang.String")) {
							valueObj = value;
						} else if (valueType.equals("java.lang.Integer")) {
							valueObj = new Integer(Integer.parseInt(value));
						} else if (valueType.equals("java.sql.Timestamp")) {
							// Timestamp value is "millis#nanos"
							String[] timeStr = value.split("#"); //$NON-NLS-1$
							// Example: "1500#250000000" first gives a Timestamp at 1500 ms, then
							// setNanos replaces the fractional second with 250000000 ns, so the
							// time becomes 1250 ms.
							Timestamp ts = new Timestamp(Long.parseLong(timeStr[0]));
							ts.setNanos(Integer.parseInt(timeStr[1]));
							valueObj = ts;
						} else if (valueType.equals("byte[]")) { //$NON-NLS-1$
							// The value is hex text, turned back into bytes by
							// TKLMUtil.hexStringToByteArray.
							valueObj = (Object)TKLMUtil.hexStringToByteArray(value);
						} else if (valueType.equals("java.math.BigDecimal")) { //$NON-NLS-1$
							// new BigDecimal(String) keeps the scale written in the text, so
							// "1.50" yields scale 2.
							valueObj = new BigDecimal(value); // do not want to set scale here
						}
					}
					ColumnData cd = new ColumnData(columnNo, type, name, valueObj);
					columnDatas.add(cd);
				}
			}
			// The first argument is always an empty string here; only the query and column list
			// come from the JSON.
			Record r = new Record("", query, columnDatas);
			records.add(r);
		}
		return records;
	}
}
