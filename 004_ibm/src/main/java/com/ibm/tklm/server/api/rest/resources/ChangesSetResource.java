/*
 * Exposes REST endpoints under v1/ckms/changeSet that list pending and conflicting change sets,
 * export committed change-set records as JSON, expand one record into column-level detail, merge
 * records sent from another host, and report which incoming objects would clash with local ones.
 * Every endpoint first calls verifyUserAuthentication and, on failure, returns the response held
 * by that exception. Otherwise it hands the inherited userSession to the ChangeSetService and
 * turns the result into JSON through the private converter methods. Entries listed by
 * getConflictChangeSets use the same uuid, nameAlias and type keys that importConflicts accepts
 * and turns into a SummaryManifest. Service failures become error responses carrying a message for
 * the request locale: 500 for the GET endpoints and 400 for the POST endpoints.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.icu.text.DateFormat;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.sklm.server.export.SummaryManifest;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.ColumnData;
import com.ibm.tklm.common.vobjects.cs.Record;
import com.ibm.tklm.server.api.ChangeSetService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The debug, userSession and locale members used throughout are inherited from APIResource rather
 * than declared here.
 */
@Path("v1/ckms/changeSet")
public class ChangesSetResource extends APIResource {
	/**
	 * Canonical name of the runtime class, passed as the class argument to the debug trace calls.
	 */
	private final String CLASS_NAME = getClass().getCanonicalName();

	/**
	 * Key for the result string in POST responses: "0" after a successful merge, and "0" or "1"
	 * for whether importConflicts found clashes.
	 */
	private static String CODE = "code";
	private static String STATUS = "status";

	OrderedJSONObject error;
	/**
	 * Looked up from ServiceFactory when each instance is created; every endpoint delegates its
	 * data access to it, passing the caller's userSession.
	 */
	ChangeSetService changeSetService = ServiceFactory.getChangeSetService();

	/**
	 * JAX-RS injects the headers, servlet context and raw request; all three go to the superclass,
	 * and a KLMException from it aborts construction.
	 */
	public ChangesSetResource(@Context HttpHeaders headers,
			@Context ServletContext servletContext, 
														  @Context HttpServletRequest request) throws KLMException {
		super(headers, servletContext, request);
	}

	/**
	 * Lists every change set the service returns for the session, as a JSON array of key-ordered
	 * objects. objectType, name, changesetuuid, referencedUUID and referencedNameAlias appear only
	 * when non-null, while referencedTableName and operationType are put unconditionally.
	 */
	@GET
	@Path("getChangeSets")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getChangeSets() {
		String METHOD_NAME = "getChangeSets";
		debug.entry("server", CLASS_NAME, "getChangeSets");
		JSONArray arrObj = new JSONArray();

		try {
			// Authentication must pass before any service call, so an unauthenticated caller never
			// reaches the data.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {

			List<KLMChangeSet> changes = changeSetService.getChangeSets(userSession);
			for (KLMChangeSet changeset : changes) {
				OrderedJSONObject changeItem = new OrderedJSONObject();

				if (changeset.getObjectType() != null) {
					changeItem.put("objectType", changeset.getObjectType());
				}
				if (changeset.getName() != null) {
					changeItem.put("name", changeset.getName());
				}
				if (changeset.getChangeSetUUID() != null) {
					changeItem.put("changesetuuid", changeset.getChangeSetUUID());
				}
				changeItem.put("referencedTableName", changeset.getReferencedTableName());
				if (changeset.getReferencedUUID() != null) {
					changeItem.put("referencedUUID", changeset.getReferencedUUID());
				}
				if (changeset.getReferencedNameAlias() != null) {
					changeItem.put("referencedNameAlias", changeset.getReferencedNameAlias());
				}
				changeItem.put("operationType", changeset.getOperationType());

				// The ICU formatter uses the short date style and the full time style in the
				// default locale, not the request locale, and is created afresh for each change
				// set.
				DateFormat dateFormat = null;
				try {
					dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
					// A null timestamp throws a NullPointerException that the catch below absorbs,
					// so the item is still added. A null creation time drops both time fields,
					// while a null updated time drops only updatedTime.
					changeItem.put("creationTime", dateFormat.format(new Date(changeset.getCreationTime().getTime())));
					changeItem.put("updatedTime", dateFormat.format(new Date(changeset.getUpdatedTime().getTime())));
				} catch (Exception e) {
					debug.error("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
					e.printStackTrace();
				}

				arrObj.add(changeItem);
			}
		} catch (KLMException e) {
			// A service failure discards the partly built array and answers 500.
			debug.error("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, "getChangeSets");
		return Util.successResponse(arrObj, locale);
	}

	/**
	 * Lists conflicting change sets in import-conflict form: uuid and nameAlias come from the
	 * referenced object, and type names the kind of object, derived from its table name. Entries
	 * in this shape use the keys that importConflicts validates and reads.
	 */
	@GET
	@Path("getConflictChangeSets")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getConflictChangeSets() {
		String METHOD_NAME = "getConflictChangeSets";
		debug.entry("server", CLASS_NAME, "getConflictChangeSets");
		JSONArray conflictChangeSets = new JSONArray();
		
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		try {
			List<KLMChangeSet> changes = changeSetService.getConflictChangeSets(userSession);
			for (KLMChangeSet changeset : changes) {
				OrderedJSONObject changeItem = new OrderedJSONObject();

				// Must not be null, since it is compared with equalsIgnoreCase below.
				String referencedTableName = changeset.getReferencedTableName();
				if (changeset.getReferencedUUID() != null) {
					changeItem.put("uuid", changeset.getReferencedUUID());
				}
				if (changeset.getReferencedNameAlias() != null) {
					changeItem.put("nameAlias", changeset.getReferencedNameAlias());
				}
				
				// Table names match regardless of case, so "kmt_group" yields type keygroup. A
				// table outside these five leaves the entry with no type key, but the entry is
				// still added to the array.
				if(referencedTableName.equalsIgnoreCase("KMT_KEYSTR_RN")){
					changeItem.put("type", "key");
				}else if(referencedTableName.equalsIgnoreCase("KMT_CERTSTR_RN")){
					changeItem.put("type", "certificate");
				}else if(referencedTableName.equalsIgnoreCase("KMT_DEVICE")){
					changeItem.put("type", "device");
				}else if(referencedTableName.equalsIgnoreCase("KMT_GROUP")){
					changeItem.put("type", "keygroup");
				}else if(referencedTableName.equalsIgnoreCase("KMT_CLIENT")){
					changeItem.put("type", "client");
				}
				
				conflictChangeSets.add(changeItem);
			}
		} catch (KLMException e) {
			debug.error("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(conflictChangeSets, locale);
	
	}

	/**
	 * Returns committed change-set records, each serialized by ChangeSetRecordHolder.toJSONObject
	 * in the order the service returns them; an empty result gives an empty array.
	 */
	@GET
	@Path("getCommitedChangeSetRecords")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getCommitedChangeSetRecords() {
		String METHOD_NAME = "getCommitedChangeSetRecords";
		debug.entry("server", CLASS_NAME, "getCommitedChangeSetRecords");
		JSONArray jsonChangesetRecords = new JSONArray();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			List<ChangeSetRecordHolder> changesetRecords = changeSetService.getCommitedChangeSetRecords(userSession);
			jsonChangesetRecords = getJSONCommitedChangeSetRecords(changesetRecords);

		} catch (KLMException e) {
			debug.error("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, "getCommitedChangeSetRecords");

		return Util.successResponse(jsonChangesetRecords, locale);
	}

	private static JSONArray	getJSONCommitedChangeSetRecords(List<ChangeSetRecordHolder> changesetRecords) {
		JSONArray jsonRecords = new JSONArray();
		for (ChangeSetRecordHolder record : changesetRecords) {
			jsonRecords.add(record.toJSONObject());
		}
		return jsonRecords;
	}

	/**
	 * Takes one change-set record as a JSON object, rebuilds a ChangeSetRecordHolder from it, and
	 * returns the underlying records with their column values encoded as strings. Any
	 * KLMException, including one for an unsupported column value type, answers 400 without
	 * logging the error.
	 */
	@POST
	@Path("getDetailledRecords")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDetailledRecords(JSONObject reqBody) {
		String METHOD_NAME = "getDetailledRecords";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		JSONArray jsonChangesetRecords = new JSONArray();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			validateRequestImportParameterNames(reqBody, ImportValidSubParamNames);
			ChangeSetRecordHolder record = ChangeSetRecordHolder.getObjectFromJSONObject(reqBody);


			// The service expands the rebuilt holder into its records, and the response array
			// follows their order.
			List<Record> records = changeSetService.getDetailledRecords(userSession, record);
			jsonChangesetRecords = getJSONRecords(records);

		} catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(jsonChangesetRecords, locale);
	}

	/**
	 * Builds one ordered JSON object per Record: query when present, and columnDatas only when the
	 * record has at least one column. Every column field is a string, so a client must parse
	 * numbers back from text. The first value of an unsupported class throws and discards the
	 * whole result.
	 */
	private static JSONArray getJSONRecords(List<Record> records) throws KLMException {
		JSONArray jsonRecords = new JSONArray();
		for (Record record : records) {
			OrderedJSONObject jsonRecord = new OrderedJSONObject();

			if (record.getQuery() != null) {
				jsonRecord.put("query", record.getQuery());
			}
			List<ColumnData> columnDatas = record.getDataColumns();
			if (columnDatas != null && columnDatas.size() > 0) {
				JSONArray jsonColumnDatas = new JSONArray();
				for (ColumnData columnData : columnDatas) {
					OrderedJSONObject jsonColumnData = new OrderedJSONObject();
					// Concatenation with an empty string turns the numbers into text, so column 3
					// becomes "3".
					jsonColumnData.put("columnNumber", "" + columnData.getColumnNumber());
					jsonColumnData.put("type", "" + columnData.getType());
					jsonColumnData.put("name", columnData.getName());
					Object value = columnData.getValue();
					// isValueNull lets a client tell a null column from an empty string, since no
					// value key is written for nulls.
					if (value != null) {
						jsonColumnData.put("isValueNull", "false");
						// The canonical class name selects the encoding, and arrays report as
						// "byte[]". A Timestamp 1.5 seconds after the epoch becomes
						// "1500#500000000", keeping the nanosecond part that getTime alone does
						// not carry. Any other class, for example java.lang.Long, reaches the
						// throw below.
						String valueType = value.getClass().getCanonicalName();
						jsonColumnData.put("valueType", valueType);
						System.out.println("value.getClass().getCanonicalName()=" + valueType);
						if (valueType.equals("java.lang.String")) {
							jsonColumnData.put("value", value);
						} else if (valueType.equals("java.lang.Integer")) {
							// Integer and BigDecimal use their string form, so 42 becomes "42" and
							// a BigDecimal keeps its scale, with 1.50 staying "1.50".
							jsonColumnData.put("value", "" + value);
						} else if (valueType.equals("java.sql.Timestamp")) {
							// millis and nanos joined by '#'
							jsonColumnData.put("value", "" + ((Timestamp) value).getTime() + "#" + ((Timestamp) value).getNanos());
						} else if (valueType.equals("byte[]")) {
							// Raw bytes are sent as the hex string produced by TKLMUtil.
							jsonColumnData.put("value", TKLMUtil.byteArrayToHexString((byte[]) value));
						} else if (valueType.equals("java.math.BigDecimal")) {
							jsonColumnData.put("value", "" + value);
						} else {
							// This KLMException leaves getJSONRecords and becomes a 400 response
							// in getDetailledRecords.
							throw new KLMException("unkown type " + valueType + " for value=" + value);
						}
					} else {
						jsonColumnData.put("isValueNull", "true");

					}

					jsonColumnDatas.add(jsonColumnData);
				}

				jsonRecord.put("columnDatas", jsonColumnDatas);
			}
			jsonRecords.add(jsonRecord);
		}
		return jsonRecords;
	}


	/**
	 * Receives an array of change-set records plus an optional Header object naming the source
	 * host, and asks the service to merge the records for the session. On success the response is
	 * {"code":"0"}; a KLMException answers 400 without logging.
	 */
	@POST
	@Path("mergeChangeSetRecords")
	@Produces(MediaType.APPLICATION_JSON)
	public Response mergeChangeSetRecords(JSONArray reqBody) {
		String METHOD_NAME = "mergeChangeSetRecords";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject result = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		try {
			// the "Header" entry carries the source hostname, all other entries are records
			String hostname = null;
			JSONArray jsonRecordsWithoutHeader = new JSONArray();
			// Every element must be a JSON object with a string type. When several Header objects
			// appear, the last hostname wins, and with none, hostname is passed to the service as
			// null. Header objects are kept out of the record list.
			for(int i=0; i<reqBody.size(); i++){
				JSONObject obj = (JSONObject)reqBody.get(i);
				String type = (String)obj.get("type");
				if(type.equals("Header")){
					System.out.println("HHHHHHHHHH="+obj.get("hostname"));
					hostname = (String)obj.get("hostname");
				} else{
					jsonRecordsWithoutHeader.add(obj);
				}
			}
			
			// Records keep the order in which they appeared in the request, minus any headers.
			List<ChangeSetRecordHolder> changeSetRecords = getCommitedChangeSetRecordsFromJSON(jsonRecordsWithoutHeader);
			changeSetService.mergeChangeSetRecords(userSession, changeSetRecords, hostname);
			
			result.put(CODE, "0");

		} catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result, locale);
	}

	/**
	 * Parses each element with ChangeSetRecordHolder.getObjectFromJSONObject in array order; each
	 * element must be a JSONObject or the cast throws.
	 */
	private static List<ChangeSetRecordHolder> getCommitedChangeSetRecordsFromJSON(JSONArray jsonChangesetRecords) {
		List<ChangeSetRecordHolder> records = new ArrayList<ChangeSetRecordHolder>();
		for (int i = 0; i < jsonChangesetRecords.size(); i++) {
			JSONObject josnObjectRecord = (JSONObject) jsonChangesetRecords.get(i);
			records.add(ChangeSetRecordHolder.getObjectFromJSONObject(josnObjectRecord));
		}
		return records;
	}
	
   /**
    * Lists of accepted request keys. The first holds per-category names; the second holds the keys
    * allowed inside one conflict entry: type, uuid and nameAlias.
    */
   private  static final ArrayList<String> 
         ImportValidParamNames, ImportValidSubParamNames;

	static {
		ImportValidParamNames = new ArrayList<String>();
				
		ImportValidParamNames.add("keys");
		ImportValidParamNames.add("certificates");
		ImportValidParamNames.add("devices");
		ImportValidParamNames.add("keygroups");
		ImportValidParamNames.add("clients"); 
	
		ImportValidSubParamNames = new ArrayList<String>();
		ImportValidSubParamNames.add("type");
		ImportValidSubParamNames.add("uuid");
		ImportValidSubParamNames.add("nameAlias");

	}

        /**
         * Checks each name against the allowed list and, for the first name not in it, throws a
         * KLMException with message code CTGKM0630E and the offending name. An empty name list
         * passes. Matching is exact and case-sensitive, so "UUID" is rejected when only "uuid" is
         * listed.
         */
        protected void validateParams(ArrayList<String> validParamNames, ArrayList<String> paramNames)  
                throws KLMException {
                String thisParamName = null;
                debug.entry( "server",CLASS_NAME, "validateParams");

                Iterator<String> paramNamesIter = paramNames.iterator();
                while (paramNamesIter.hasNext()) {
                      thisParamName = paramNamesIter.next();
                      if (!validParamNames.contains(thisParamName)) {
                          debug.entry("server", CLASS_NAME,"Invalid Param Name :" + thisParamName);
                          String msg =  "Invalid name " ;
                          throw new KLMException("CTGKM0630E",new Object[] { thisParamName, msg});
                      }
                  }
                 
               debug.exit("server",CLASS_NAME, "validateParams");
            }


      /**
       * Collects the keys of each object in a JSONArray request and validates after every object.
       * Because names accumulate across objects, earlier keys are checked again. A request object
       * that is not a JSONArray returns without any check. For example,
       * [{"type":"key","uuid":"u1"},{"alias":"x"}] fails on "alias" while the second object is
       * checked.
       */
      protected void validateRequestImportParameterNames(Object requestObject, ArrayList<String> validParamNames) 
                  throws KLMException {
            ArrayList<String> paramNames = new ArrayList<String>();
                                   
            if (requestObject instanceof JSONArray) {
                paramNames = new ArrayList<String>();
                
                Iterator iter = ((JSONArray) requestObject).iterator();
                while (iter.hasNext()) {
                	JSONObject obj = (JSONObject) iter.next();
                	
                	Iterator keyIter = obj.keySet().iterator();
                	while(keyIter.hasNext()) {
                		paramNames.add((String) keyIter.next());
                	}
                	
                    this.validateParams(validParamNames, paramNames);                	
                }
            }
            return;                
}  

        
	/**
	 * Accepts an array of {type, uuid, nameAlias} entries and checks their keys. It then builds a
	 * SummaryManifest of the described objects and asks the service which of them would clash with
	 * existing ones. The response holds code "1" plus per-category conflict lists when clashes are
	 * found, otherwise only code "0".
	 */
	@POST
	@Path("importConflicts")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getImportConflicts(JSONArray reqBody) {
		String METHOD_NAME = "getImportConflicts";
		debug.entry("server", CLASS_NAME, "getImportConflicts");

		OrderedJSONObject result = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "getImportConflicts", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "getImportConflicts");
			return e.getResponse();
		}
		try {
			validateRequestImportParameterNames(reqBody, ImportValidSubParamNames);
			// Validation runs first, so a misspelled key fails with 400 before any manifest is
			// built or the service is called.
			SummaryManifest summaryManifest = getPossibleConflicts(reqBody);
			ImportConflicts importConflicts = changeSetService.getImportConflicts(userSession, summaryManifest);
			
			debug.trace("server", CLASS_NAME, "getImportConflicts", "importConflicts="+importConflicts);

			createConflictResponse(importConflicts, result);
		} catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, "getImportConflicts");
		return Util.successResponse(result, locale);
	}

	/**
	 * Sorts entries into the manifest by type, matching exactly and case-sensitively; unknown
	 * types such as "Key" are ignored. Each entry must have a string type, while a missing uuid or
	 * nameAlias enters the manifest as null. Clients are recorded with the same manifest class as
	 * devices.
	 */
	private SummaryManifest getPossibleConflicts(JSONArray reqBody) {
		SummaryManifest summaryManifest = new SummaryManifest();
		
		Iterator iter = reqBody.iterator();
		while(iter.hasNext()) {
			JSONObject jsonObj = (JSONObject)iter.next();
			String type = (String)jsonObj.get("type");
			if (type.equals("key")) {
				summaryManifest.addKey(new KeyGroupDBManifestInfo.KeyManifest((String)jsonObj.get("uuid"), (String)jsonObj.get("nameAlias")));
			} else if (type.equals("certificate")) {
				summaryManifest.addCertificate(new KeyGroupDBManifestInfo.CertificateManifest((String)jsonObj.get("uuid"), (String)jsonObj.get("nameAlias")));
			} else if (type.equals("device")) {
				summaryManifest.addDevice(new KeyGroupDBManifestInfo.DeviceManifest((String)jsonObj.get("uuid"), (String)jsonObj.get("nameAlias")));
			} else if (type.equals("keygroup")) {
				summaryManifest.addKeyGroup(new KeyGroupDBManifestInfo.KeyGroupManifest((String)jsonObj.get("uuid"), (String)jsonObj.get("nameAlias")));
			} else if (type.equals("client")) {
				summaryManifest.addClient(new KeyGroupDBManifestInfo.DeviceManifest((String)jsonObj.get("uuid"), (String)jsonObj.get("nameAlias")));
			}
		}
		
		return summaryManifest;
	}

	/**
	 * Writes code first, then, for each category that reports conflicts, up to three arrays:
	 * conflicting IDs, conflicting names or aliases, and the matching objects with their
	 * identifiers. A null list is left out, while an empty list gives an empty array. Categories
	 * run in the order keys, certificates, devices, key groups, clients, and the ordered object
	 * keeps that order in the output.
	 */
	private void createConflictResponse(ImportConflicts importConflicts, OrderedJSONObject responseObj) {

		// The category getters are called only when overall hasConflicts is true, and each must
		// then return a non-null object.
		responseObj.put(CODE, (importConflicts.hasConflicts()) ? "1" : "0");
		if (importConflicts.hasConflicts()) {
			if (importConflicts.getKeyConflicts().hasConflicts()) {
				List<String> keyIdList = importConflicts.getKeyConflicts().getKeyIDList();
				if (keyIdList != null) {
					JSONArray keyIdJsonArray = new JSONArray();
					for (String keyID : keyIdList) {
						keyIdJsonArray.add(keyID);
					}

					responseObj.put("keyIdConflicts", keyIdJsonArray);
				}

				List<String> keyAliasList = importConflicts.getKeyConflicts().getKeyAliasList();
				if (keyAliasList != null) {
					JSONArray keyAliasJsonArray = new JSONArray();
					for (String keyAlias : keyAliasList) {
						keyAliasJsonArray.add(keyAlias);
					}

					responseObj.put("keyAliasConflicts", keyAliasJsonArray);
				}
				
				List<KLMKey> klmKeyList = importConflicts.getKeyConflicts().getKlmKeyList();
				if (klmKeyList != null) {
					JSONArray keyJsonArray = new JSONArray();
					for (KLMKey key : klmKeyList) {
						OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
						resultOrderedJSON.put("keyUuid", key.getUUID());
						resultOrderedJSON.put("keyAlias", key.getAlias());	
						keyJsonArray.add(resultOrderedJSON);
					}

					responseObj.put("klmKeyConflicts", keyJsonArray);
				}
			}
			if (importConflicts.getCertificateConflicts().hasConflicts()) {
				List<String> certificateIdList = importConflicts.getCertificateConflicts().getCertificateIDList();
				if (certificateIdList != null) {
					JSONArray idJsonArray = new JSONArray();
					for (String id : certificateIdList) {
						idJsonArray.add(id);
					}

					responseObj.put("certificateIdConflicts", idJsonArray);
				}

				List<String> certAliasList = importConflicts.getCertificateConflicts().getCertificateAliasList();
				if (certAliasList != null) {
					JSONArray aliasJsonArray = new JSONArray();
					for (String alias : certAliasList) {
						aliasJsonArray.add(alias);
					}

					responseObj.put("certificateAliasConflicts", aliasJsonArray);
				}
				
				List<KLMCertificate> klmCertList = importConflicts.getCertificateConflicts().getCertificateList();
				if (klmCertList != null) {
					JSONArray certJsonArray = new JSONArray();
					for (KLMCertificate cert : klmCertList) {
						OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
						resultOrderedJSON.put("certUuid", cert.getUUID());
						resultOrderedJSON.put("certAlias", cert.getAlias());	
						certJsonArray.add(resultOrderedJSON);
					}

					responseObj.put("klmCertificateConflicts", certJsonArray);
				}
			}
			if (importConflicts.getDeviceConflicts().hasConflicts()) {
				List<String> idList = importConflicts.getDeviceConflicts().getDeviceIDList();
				if (idList != null) {
					JSONArray idJsonArray = new JSONArray();
					for (String id : idList) {
						idJsonArray.add(id);
					}

					responseObj.put("deviceIdConflicts", idJsonArray);
				}

				List<String> nameList = importConflicts.getDeviceConflicts().getDeviceNameList();
				if (nameList != null) {
					JSONArray nameJsonArray = new JSONArray();
					for (String name : nameList) {
						nameJsonArray.add(name);
					}

					responseObj.put("deviceNameConflicts", nameJsonArray);
				}
				
				// Devices are identified by getSymAlias and serial number rather than by a UUID as
				// in the other categories.
				List<KLMDevice> klmDeviceList = importConflicts.getDeviceConflicts().getDeviceList();
				if (klmDeviceList != null) {
					JSONArray deviceJsonArray = new JSONArray();
					for (KLMDevice device : klmDeviceList) {
						OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
						resultOrderedJSON.put("deviceAlias", device.getSymAlias());
						resultOrderedJSON.put("deviceSerialNumber", device.getSerialNumber());	
						deviceJsonArray.add(resultOrderedJSON);
					}

					responseObj.put("klmDeviceConflicts", deviceJsonArray);
				}
			}
			if (importConflicts.getKeyGroupConflicts().hasConflicts()) {
				List<String> idList = importConflicts.getKeyGroupConflicts().getKeyGroupIDList();
				if (idList != null) {
					JSONArray idJsonArray = new JSONArray();
					for (String id : idList) {
						idJsonArray.add(id);
					}

					responseObj.put("keyGroupIdConflicts", idJsonArray);
				}

				List<String> nameList = importConflicts.getKeyGroupConflicts().getKeyGroupNameList();
				if (nameList != null) {
					JSONArray nameJsonArray = new JSONArray();
					for (String name : nameList) {
						nameJsonArray.add(name);
					}

					responseObj.put("keyGroupNameConflicts", nameJsonArray);
				}
				
				List<KLMGroup> klmGroupList = importConflicts.getKeyGroupConflicts().getKeyGroupList();
				if (klmGroupList != null) {
					JSONArray klmGroupJsonArray = new JSONArray();
					for (KLMGroup group : klmGroupList) {
						OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
						resultOrderedJSON.put("groupUuid", group.getUuid());
						resultOrderedJSON.put("groupName", group.getGroupName());		
						klmGroupJsonArray.add(resultOrderedJSON);
					}

					responseObj.put("klmGroupConflicts", klmGroupJsonArray);
				}
			}

			if (importConflicts.getClientConflicts().hasConflicts()) {
				List<String> idList = importConflicts.getClientConflicts().getClientIDList();
				if (idList != null) {
					JSONArray idJsonArray = new JSONArray();
					for (String id : idList) {
						idJsonArray.add(id);
					}

					responseObj.put("clientIdConflicts", idJsonArray);
				}

				List<String> nameList = importConflicts.getClientConflicts().getClientNameList();
				if (nameList != null) {
					JSONArray nameJsonArray = new JSONArray();
					for (String name : nameList) {
						nameJsonArray.add(name);
					}

					responseObj.put("clientNameConflicts", nameJsonArray);
				}
				
				List<KLMClient> klmClientList = importConflicts.getClientConflicts().getClientList();
				if (klmClientList != null) {
					JSONArray klmClientJsonArray = new JSONArray();
					for (KLMClient client : klmClientList) {
						OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
						resultOrderedJSON.put("clientUuid", client.getUuid());
						resultOrderedJSON.put("clientName", client.getName());			
						klmClientJsonArray.add(resultOrderedJSON);
					}

					responseObj.put("klmClientConflicts", klmClientJsonArray);
				}
			}
		}
	}
}
