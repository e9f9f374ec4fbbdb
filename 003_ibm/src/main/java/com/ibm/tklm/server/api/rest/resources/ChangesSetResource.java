/*
 * Serves the REST endpoints under v1/ckms/changeSet that list pending and conflicting change sets,
 * read and delete committed change-set records, return per-row column detail, merge records sent
 * from another host, and check import payloads for conflicts. Every endpoint first calls
 * verifyUserAuthentication and returns that exception's response on failure, then calls the
 * ChangeSetService held in a field set by the constructor. It turns the service results into JSON
 * arrays or objects and wraps them with Util.successResponse. A KLMException becomes a 500
 * response on the three read-only list endpoints and a 400 response on all others.
 */
package com.ibm.tklm.server.api.rest.resources;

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
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.ColumnData;
import com.ibm.tklm.common.vobjects.cs.DeleteConflicts;
import com.ibm.tklm.common.vobjects.cs.Record;
import com.ibm.tklm.common.vobjects.cs.conflict.Conflict;
import com.ibm.tklm.server.api.ChangeSetService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/changeSet")
public class ChangesSetResource extends APIResource {
	
	
	/**
	 * Taken from getClass(), so a subclass instance would log under its own name; used only as the
	 * class argument of the debug entry, exit, trace and error calls.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	/**
	 * Result key holding "0" for success, or on the conflict endpoints "1" when conflicts were
	 * found.
	 */
	private static String CODE = "code";
	private static String STATUS = "status";
    OrderedJSONObject error;
    /**
     * Obtained once per resource instance in the constructor; every handler delegates its data
     * access to it along with the inherited userSession.
     */
    ChangeSetService changeSetService;

	/**
	 * Passes the injected headers, servlet context and request to APIResource, which is where the
	 * debug, userSession and locale members used below come from; a KLMException from the factory
	 * call fails construction of the resource.
	 */
	public ChangesSetResource(@Context HttpHeaders requestHeaders,@Context ServletContext servletContext,@Context HttpServletRequest request ) throws KLMException{
		super(requestHeaders,servletContext,request);
		changeSetService =  ServiceFactory.getChangeSetService();
	}
	/**
	 * Returns every change set visible to the session as an array of ordered objects; optional
	 * string fields are left out when null, so clients must treat missing keys as absent values.
	 */
	@GET
	@Path("getChangeSets")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getChangeSets() {
		final String METHOD_NAME = "getChangeSets";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		JSONArray arrObj = new JSONArray();		
        try {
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
				
				if(changeset.getObjectType() != null) {
					changeItem.put("objectType", changeset.getObjectType());
				}
				
				if(changeset.getName() != null) {
					changeItem.put("name", changeset.getName());
				}
				
				if(changeset.getChangeSetUUID() != null) {
					changeItem.put("changesetuuid", changeset.getChangeSetUUID());
				}
				
				// Unlike the neighbouring fields, referencedTableName and operationType are put
				// even when null, so these two keys are always present.
				changeItem.put("referencedTableName", changeset.getReferencedTableName());
				
				if(changeset.getReferencedUUID() != null) {
					changeItem.put("referencedUUID", changeset.getReferencedUUID());
				}
				
				if(changeset.getReferencedNameAlias() != null) {
					changeItem.put("referencedNameAlias", changeset.getReferencedNameAlias());
				}
				
				changeItem.put("operationType", changeset.getOperationType());				
				
				  // The formatter uses the JVM default locale with a short date and full time
				  // style, so the timestamp text depends on server settings and is meant for
				  // display, not parsing.
				  DateFormat dateFormat = null;
				  // Any failure here, such as a null creation or update time, is logged and
				  // swallowed, so the item is still added; if only updatedTime fails, creationTime
				  // is already in the item and stays.
				  try {
					  dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
					  changeItem.put("creationTime", dateFormat.format(new Date(changeset.getCreationTime().getTime())));
					  changeItem.put("updatedTime", dateFormat.format(new Date(changeset.getUpdatedTime().getTime())));					  
				  }catch(Exception e) {
					debug.error("server", CLASS_NAME, "getChangeSets",e.getLocalizedMessage(), e);
					e.printStackTrace();
				  }				  				
				  
				  arrObj.add(changeItem); 				 			
			}
			
		} catch (KLMException e) {
			debug.error("server", CLASS_NAME, "getChangeSets",e.getLocalizedMessage(), e);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					Util.errorMessage(e, locale), locale);
		}		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(arrObj, locale);
	}				
	
    /**
     * Lists change sets in conflict as {uuid, nameAlias, type} objects, the same key names and
     * type strings that importConflicts accepts as input, so the output can be posted back for a
     * conflict check.
     */
    @GET
    @Path("getConflictChangeSets")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConflictChangeSets() {
            final String METHOD_NAME = "getConflictChangeSets";
            debug.entry("server", CLASS_NAME, METHOD_NAME);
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

							 // The table name is matched case-insensitively; a table not in the
							 // chain below yields an item with no "type" key, which
							 // getPossibleConflicts would then not accept.
							 String referencedTableName = changeset.getReferencedTableName();

							if(changeset.getReferencedUUID() != null) {
									changeItem.put("uuid", changeset.getReferencedUUID());
							}

							if(changeset.getReferencedNameAlias() != null) {
									changeItem.put("nameAlias", changeset.getReferencedNameAlias());
							}
							// Map the referenced table to the object type name used by the client
							if (referencedTableName.equalsIgnoreCase("KMT_KEYSTR_RN")) {
								changeItem.put("type", "key");
							} else if (referencedTableName.equalsIgnoreCase("KMT_CERTSTR_RN")) {
								changeItem.put("type", "certificate");
							} else  if (referencedTableName.equalsIgnoreCase("KMT_DEVICE")) {
								changeItem.put("type", "device");
							} 
							else if (referencedTableName.equalsIgnoreCase("KMT_GROUP")) {
								changeItem.put("type", "keygroup");
							}
							else if (referencedTableName.equalsIgnoreCase("KMT_CLIENT")) {
								changeItem.put("type", "client");
							}
							else if (referencedTableName.equalsIgnoreCase("KMT_DEVICE_TYPE")) {
								changeItem.put("type", "deviceType");
							}
						  // Each change set produces exactly one item, even when uuid, nameAlias
						  // and type were all omitted.
						  conflictChangeSets.add(changeItem);
					}

			} catch (KLMException e) {
					debug.error("server", CLASS_NAME, "getConflictChangeSets",e.getLocalizedMessage(), e);
					return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
									Util.errorMessage(e, locale), locale);
			}
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.successResponse(conflictChangeSets, locale);
	}

	/**
	 * Returns committed change-set records, each serialized by the record holder's own
	 * toJSONObject via the helper below.
	 */
	@GET
	@Path("getCommitedChangeSetRecords")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getCommitedChangeSetRecords() {
		final String METHOD_NAME = "getCommitedChangeSetRecords";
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
			List<ChangeSetRecordHolder> changesetRecords = changeSetService.getCommitedChangeSetRecords(userSession);

			jsonChangesetRecords = getJSONCommitedChangeSetRecords(changesetRecords);
		} catch (KLMException e) {
			debug.error("server", CLASS_NAME, "getCommitedChangeSetRecords",e.getLocalizedMessage(), e);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					Util.errorMessage(e, locale), locale);
		}		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(jsonChangesetRecords, locale);
	}				


	/**
	 * Deletes the session's committed change-set records in one service call; success is reported
	 * as {"code":"0"} and any KLMException as a 400.
	 */
	@DELETE
	@Path("deleteCommitedChangeSetRecords")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteCommitedChangeSetRecords() {
		final String METHOD_NAME = "deleteCommitedChangeSetRecords";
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
			changeSetService.deleteCommitedChangeSetRecords(userSession);
			result.put(CODE,"0");
		} catch (KLMException e) {
			debug.error("server", CLASS_NAME, "deleteCommitedChangeSetRecords", e.getLocalizedMessage(), e);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,	Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result, locale);
	}	

	/**
	 * Keeps list order, so the array index matches the service's record order; an empty list
	 * yields an empty array.
	 */
	private static JSONArray getJSONCommitedChangeSetRecords(List<ChangeSetRecordHolder> changesetRecords) {
		JSONArray jsonRecords = new JSONArray();
		for (ChangeSetRecordHolder record : changesetRecords) {
			jsonRecords.add(record.toJSONObject());
		}
		return jsonRecords;
	}


	/**
	 * Expects one change-set record as a JSON object in the same form as the items from
	 * getCommitedChangeSetRecords, and returns the database rows behind it with per-column values.
	 */
	@POST
	@Path("getDetailledRecords")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDetailledRecords(JSONObject reqBody) {
		final String METHOD_NAME = "getDetailledRecords";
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
			// The check only inspects JSONArray bodies, so for this single JSONObject body it lets
			// any key set pass.
			validateRequestImportParameterNames(reqBody, ImportValidSubParamNames);
			// Rebuilds the record holder from the request keys so the service can find the rows it
			// refers to.
			ChangeSetRecordHolder record = ChangeSetRecordHolder.getObjectFromJSONObject(reqBody);
			List<Record> records = changeSetService.getDetailledRecords(userSession, record);
			jsonChangesetRecords = getJSONRecords(records);
		} catch (KLMException e) {
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(jsonChangesetRecords, locale);
	}				

	/**
	 * Turns each Record into an ordered object holding its query, when set, and a columnDatas
	 * array, which is left out for records with no columns. Each column reports its number and
	 * type as strings, its name, and an isValueNull flag. Non-null values also carry valueType,
	 * the value's canonical class name, and a string value. For example, an Integer 42 becomes
	 * valueType "java.lang.Integer" and value "42", and a byte array becomes its hex text from
	 * TKLMUtil.
	 */
	private static JSONArray getJSONRecords(List<Record> records) throws KLMException {
		JSONArray jsonRecords = new JSONArray();
		for (Record record : records) {
			OrderedJSONObject jsonRecord = new OrderedJSONObject();
			if (record.getQuery() != null) {
				jsonRecord.put("query", record.getQuery());
			}
			List<ColumnData> columnDatas = record.getDataColumns();
			if ((columnDatas != null) && (columnDatas.size() > 0)) {
				JSONArray jsonColumnDatas = new JSONArray();
				for (ColumnData columnData : columnDatas) {
					OrderedJSONObject jsonColumnData = new OrderedJSONObject();
					// Concatenating with "" turns the numeric column number and type into strings,
					// so every field in the output is a string.
					jsonColumnData.put("columnNumber", ""+columnData.getColumnNumber());
					jsonColumnData.put("type", ""+columnData.getType());
					jsonColumnData.put("name", columnData.getName());
					Object value = columnData.getValue();
					if (value != null) {
						jsonColumnData.put("isValueNull", "false");
						String valueType = value.getClass().getCanonicalName();
						jsonColumnData.put("valueType", valueType);
						// Dispatch is on the exact canonical class name, so a subclass or any
						// other type falls through to the exception below.
						if (valueType.equals("java.lang.String")) { 
							jsonColumnData.put("value", value);
						} else if (valueType.equals("java.lang.Integer")) {
							jsonColumnData.put("value", ""+value);
						} else if (valueType.equals("java.sql.Timestamp")) {
							// Timestamp text comes from Timestamp.toString, i.e. yyyy-mm-dd
							// hh:mm:ss.fffffffff in the JVM time zone, and does not depend on
							// locale.
							jsonColumnData.put("value", ""+(Timestamp)value);
						} else if (valueType.equals("byte[]")) {
							jsonColumnData.put("value", (TKLMUtil.byteArrayToHexString((byte[])value)));
						} else if (valueType.equals("java.math.BigDecimal")) {
							jsonColumnData.put("value", ""+(value));
						} else {
							// One value of an unhandled type fails the whole conversion, so the
							// caller returns a 400 and no partial result.
							throw new KLMException("unkown type " + valueType + " for value=" + value);
						}

					} else {
						// Null values get only the flag, with no valueType or value key, so
						// clients must check isValueNull before reading value.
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
	 * Accepts an array mixing one "Header" object with record objects in the
	 * getCommitedChangeSetRecords form, and passes the records and the header's hostname to the
	 * service for merging.
	 */
	@POST
    @Path("mergeChangeSetRecords")
    @Produces(MediaType.APPLICATION_JSON)
    public Response mergeChangeSetRecords(JSONArray reqBody) {
        final String METHOD_NAME = "mergeChangeSetRecords";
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
            

            // The "Header" entry carries the source hostname; all other entries are records
            String hostname = null;
			// The body is split into the hostname and the remaining records; hostname stays null
			// when no Header entry is sent, and when several are sent the last one wins.
			JSONArray jsonRecordsWithoutHeader = new JSONArray();
			for (int i = 0; i < reqBody.size(); i++) {
				JSONObject obj = (JSONObject) reqBody.get(i);	
				String type = (String)obj.get("type");
				// Every element must have a string "type"; entries whose type is not "Header" are
				// all treated as records, whatever the value.
				if(type.equals("Header")){
					 hostname = (String) obj.get("hostname");
				}else{
					jsonRecordsWithoutHeader.add(obj);
				}
			}

            
			// Header objects are excluded before conversion, so only record entries reach
			// getObjectFromJSONObject.
			List<ChangeSetRecordHolder> changeSetRecords = getCommitedChangeSetRecordsFromJSON(jsonRecordsWithoutHeader);

            // The hostname is given to the service next to the records; the records are not
            // checked against the import name list first.
            changeSetService.mergeChangeSetRecords(userSession, changeSetRecords, hostname);
            result.put(CODE,"0");               
        } catch (KLMException e) {
            return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,  Util.errorMessage(e, locale), locale);
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);
	}	
	 

	/**
	 * Converts each array element in order, so the list index matches the request position;
	 * elements must be JSON objects or the cast fails.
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
     * Top-level category names of an import request, filled in the static block below.
     */
    private static final ArrayList<String> ImportValidParamNames = new ArrayList<String>();
	/**
	 * Only names allowed as keys of each object in import-conflict requests; any other key makes
	 * validateParams throw CTGKM0630E.
	 */
	private static final ArrayList<String> ImportValidSubParamNames = new ArrayList<String>();

    static {
        ImportValidParamNames.add("keys");
        ImportValidParamNames.add("certificates");
        ImportValidParamNames.add("devices");
        ImportValidParamNames.add("keygroups");
        ImportValidParamNames.add("clients");
		
		ImportValidSubParamNames.add("type");
		ImportValidSubParamNames.add("uuid");
		ImportValidSubParamNames.add("nameAlias");
		

    }


    /**
     * Validate the parameter names list received in the request with a list of
     * acceptable Parameter Names
     */
    @SuppressWarnings({ "rawtypes"})
    protected void validateParams(ArrayList<String> validParamNames, ArrayList<String> paramNames) throws KLMException {
        final String METHOD_NAME = "validateParams";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        Iterator paramNamesIter = paramNames.iterator();

        while (paramNamesIter.hasNext()) {
            String thisParamName = (String) paramNamesIter.next();

            if (!validParamNames.contains(thisParamName)) {
                   debug.entry("server", CLASS_NAME, "Invalid Param Name :" + thisParamName);
                   String msg = "Invalid name ";
                   throw new KLMException("CTGKM0630E",
                                 new Object[] { thisParamName, msg });
            }
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
    
	}


    /**
     * Validate the parameter names list received in the request with a list of
     * acceptable Parameter Names
     * 
     * @param requestObject
     * @param validParamNames
     * @throws KLMException 
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void validateRequestImportParameterNames(Object requestObject, ArrayList<String> validParamNames) throws KLMException {
        ArrayList<String> paramNames = new ArrayList<String>();
		if (requestObject instanceof JSONArray) {
			paramNames = new ArrayList<String>();
		for (Iterator iter = ((JSONArray) requestObject).iterator(); iter.hasNext();) {
		         JSONObject obj = (JSONObject) iter.next();
		         for (Iterator keyIter = obj.keySet().iterator(); keyIter.hasNext();) {
					paramNames.add((String) keyIter.next());
				 }
				validateParams(validParamNames, paramNames);
		  	}
		}

    } 
    

    /**
     * Sends the raw array to the service without checking key names and reports any delete
     * conflicts it finds through createDeleteConflictResponse.
     */
    @POST
    @Path("importDeleteConflicts")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getImportDeleteConflicts(JSONArray reqBody) {
            final String METHOD_NAME = "getImportDeleteConflicts";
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
                DeleteConflicts deleteConflicts = changeSetService.getDeleteImportConflicts(userSession, reqBody);
                // The conflicts object is logged through its own string form before the response
                // is built.
                debug.trace("server", CLASS_NAME, METHOD_NAME, "deleteConflicts="+deleteConflicts);                     
                createDeleteConflictResponse(deleteConflicts, result);
        } catch (KLMException e) {
            return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,  Util.errorMessage(e, locale), locale);
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);	
	} 
	
    /**
     * Sets code to "1" when conflicts exist and "0" otherwise. Only in the "1" case is a
     * deleteConflicts array added, holding each conflict's own JSON form; if the conflict list is
     * null the array is still added, just empty.
     */
    private void createDeleteConflictResponse(DeleteConflicts deleteConflicts, OrderedJSONObject responseObj) {
        responseObj.put(CODE,(deleteConflicts.hasConflicts() ? "1":"0"));
		JSONArray deleteConflictsArray = null;		 
        if (deleteConflicts.hasConflicts()) {
				deleteConflictsArray = new JSONArray();
				List<Conflict> conflicts = deleteConflicts.getConflicts();
				if (conflicts != null) {
					Iterator iterator = conflicts.iterator();
					while (iterator.hasNext()) {
						Conflict conflict = (Conflict)iterator.next();
	                	deleteConflictsArray.add(conflict.toJSONObject());
					}
				}
                responseObj.put("deleteConflicts", deleteConflictsArray);
        }
    }


    /**
     * Checks a list of {type, uuid, nameAlias} objects for clashes with existing objects. Key
     * names are validated first, then the list is grouped into a SummaryManifest for the service,
     * and the result is flattened by createConflictResponse.
     */
    @POST
    @Path("importConflicts")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getImportConflicts(JSONArray reqBody) {
            final String METHOD_NAME = "getImportConflicts";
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
                	// Validation must run before the manifest is built so an unknown key is
                	// reported as a 400 instead of being silently ignored.
                	validateRequestImportParameterNames(reqBody, ImportValidSubParamNames);
        			SummaryManifest summaryManifest = getPossibleConflicts(reqBody);
                ImportConflicts importConflicts = changeSetService.getImportConflicts(userSession, summaryManifest);
                debug.trace("server", CLASS_NAME, METHOD_NAME, "importConflicts="+importConflicts);                     
                createConflictResponse(importConflicts, result);
            } catch (KLMException e) {
            return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,  Util.errorMessage(e, locale), locale);
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);	
	} 

	/**
	 * Puts each entry into the manifest bucket for its type, matched case-sensitively against key,
	 * certificate, device, keygroup, client and deviceType; entries of any other type are skipped
	 * without error. Every entry gives its uuid and nameAlias to a manifest entry, so
	 * {"type":"key","uuid":"u1","nameAlias":"a1"} adds one key manifest with those two values.
	 */
	private SummaryManifest getPossibleConflicts(JSONArray reqBody) {
        SummaryManifest summaryManifest = new SummaryManifest();
		Iterator iter = reqBody.iterator();
		while (iter.hasNext())
		{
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
				// Client entries are stored as DeviceManifest objects but added through addClient,
				// so they land in the client bucket.
				summaryManifest.addClient(new KeyGroupDBManifestInfo.DeviceManifest((String)jsonObj.get("uuid"), (String)jsonObj.get("nameAlias")));
			} else if (type.equals("deviceType")) {
				summaryManifest.addDeviceType(new KeyGroupDBManifestInfo.DeviceTypeManifest((String)jsonObj.get("uuid"), (String)jsonObj.get("nameAlias")));
		   } 
		}

		return summaryManifest;
	}
	
	/**
	 * Sets code to "1" or "0" as in the delete-conflict case, then handles each of the six
	 * categories (key, certificate, device, key group, client, device type) whose own conflicts
	 * object reports conflicts. For each such category it can add up to three arrays: conflicting
	 * IDs, conflicting names or aliases, and the conflicting objects with identifying fields. Each
	 * array is added only when its source list is non-null, so clients must treat every key as
	 * optional. When no category has conflicts, the response holds only code.
	 */
	private void createConflictResponse(ImportConflicts importConflicts, OrderedJSONObject responseObj) {
        responseObj.put(CODE,(importConflicts.hasConflicts() ? "1":"0"));
        if (importConflicts.hasConflicts()) {
                // Reused as a variable, but a new object is created for each entry, so array
                // elements do not share state.
                OrderedJSONObject resultOrderedJSON = null;
                if(importConflicts.getKeyConflicts().hasConflicts()) {
                        List<String> keyIdList = importConflicts.getKeyConflicts().getKeyIDList();
                        if (keyIdList != null) {
                                JSONArray keyIdJsonArray = new JSONArray();
                                for (String keyID :  keyIdList) {
                                                keyIdJsonArray.add(keyID);
                                }
                                responseObj.put("keyIdConflicts", keyIdJsonArray);
                        } 
                        List<String> keyAliasList = importConflicts.getKeyConflicts().getKeyAliasList();
                        if (keyAliasList != null) {
                                JSONArray keyAliasJsonArray = new JSONArray();             
                                for (String keyAlias :  keyAliasList) {
                                                        keyAliasJsonArray.add(keyAlias);
                                }
                                responseObj.put("keyAliasConflicts", keyAliasJsonArray);
                        }                                               
            // Key objects are reported by UUID and alias, the same pair the client sent in its
            // request.
            List<KLMKey> klmKeyList = importConflicts.getKeyConflicts().getKlmKeyList();
            if (klmKeyList != null) {
                        JSONArray keyJsonArray = new JSONArray();
                                for (KLMKey key :  klmKeyList) {
                                        resultOrderedJSON = new OrderedJSONObject();
                                        resultOrderedJSON.put("keyUuid", key.getUUID());
                                        resultOrderedJSON.put("keyAlias", key.getAlias());
                                        keyJsonArray.add(resultOrderedJSON);
                                }
                                responseObj.put("klmKeyConflicts", keyJsonArray);
                        }
                }
                if(importConflicts.getCertificateConflicts().hasConflicts()) {
                        List<String> certificateIdList = importConflicts.getCertificateConflicts().getCertificateIDList();
                        if (certificateIdList != null) {
                                JSONArray idJsonArray = new JSONArray();
                                for (String id :  certificateIdList) {
                                                idJsonArray.add(id);
                                }
                                responseObj.put("certificateIdConflicts", idJsonArray); 
                        } 
                        List<String> certAliasList = importConflicts.getCertificateConflicts().getCertificateAliasList();
                        if (certAliasList != null) {
                                JSONArray aliasJsonArray = new JSONArray();
                                for (String alias :  certAliasList) {
                                                aliasJsonArray.add(alias);
                                }
                                responseObj.put("certificateAliasConflicts", aliasJsonArray);
                        } 
            // Certificates are reported by UUID and alias under klmCertificateConflicts, next to
            // the separate ID and alias string arrays.
            List<KLMCertificate> klmCertList = importConflicts.getCertificateConflicts().getCertificateList();
                        if (klmCertList != null) {
                                JSONArray certJsonArray = new JSONArray();
                                for (KLMCertificate cert :  klmCertList) {
                                        resultOrderedJSON = new OrderedJSONObject();
                                        resultOrderedJSON.put("certUuid", cert.getUUID());
                                        resultOrderedJSON.put("certAlias", cert.getAlias());
                                        certJsonArray.add(resultOrderedJSON);
                                }
                                responseObj.put("klmCertificateConflicts", certJsonArray);
                        }                       
                }
                if(importConflicts.getDeviceConflicts().hasConflicts()) {
                        List<String> idList = importConflicts.getDeviceConflicts().getDeviceIDList();
                        if (idList != null) {
                                JSONArray idJsonArray = new JSONArray();
                                for (String id :  idList) {
                                                idJsonArray.add(id);
                                }
                                responseObj.put("deviceIdConflicts", idJsonArray);
                        } 
                        List<String> nameList = importConflicts.getDeviceConflicts().getDeviceNameList();
                        if (nameList != null) {
                                JSONArray nameJsonArray = new JSONArray();
                                for (String name :  nameList) {
                                                nameJsonArray.add(name);
                                }
                                responseObj.put("deviceNameConflicts", nameJsonArray);
                        }                                           
            // Devices are reported by symmetric alias and serial number rather than a UUID, unlike
            // the other categories.
            List<KLMDevice> klmDeviceList = importConflicts.getDeviceConflicts().getDeviceList();
                        if (klmDeviceList != null) {
                                JSONArray deviceJsonArray = new JSONArray();
                                for (KLMDevice device :  klmDeviceList) {
                                        resultOrderedJSON = new OrderedJSONObject();
                                        resultOrderedJSON.put("deviceAlias", device.getSymAlias());
                                        resultOrderedJSON.put("deviceSerialNumber", device.getSerialNumber());
                                        deviceJsonArray.add(resultOrderedJSON);
                                }
                                responseObj.put("klmDeviceConflicts", deviceJsonArray);
                        }
                }
                if(importConflicts.getKeyGroupConflicts().hasConflicts()) {
                        List<String> idList = importConflicts.getKeyGroupConflicts().getKeyGroupIDList();
                        if (idList != null) {
                                JSONArray idJsonArray = new JSONArray();
                                for (String id :  idList) {
                                                idJsonArray.add(id);
                                }
                                responseObj.put("keyGroupIdConflicts", idJsonArray);
                        } 
                        List<String> nameList = importConflicts.getKeyGroupConflicts().getKeyGroupNameList();
                        if (nameList != null) {
                                JSONArray nameJsonArray = new JSONArray();
                                for (String name :  nameList) {
                                                nameJsonArray.add(name);
                                }
                                responseObj.put("keyGroupNameConflicts", nameJsonArray);
                        }                                           
            // Key groups are reported by UUID and group name.
            List<KLMGroup> klmGroupList = importConflicts.getKeyGroupConflicts().getKeyGroupList();
                        if (klmGroupList != null) {
                                JSONArray klmGroupJsonArray = new JSONArray();
                                for (KLMGroup group :  klmGroupList) {
                                        resultOrderedJSON = new OrderedJSONObject();
                                        resultOrderedJSON.put("groupUuid", group.getUuid());
                                        resultOrderedJSON.put("groupName", group.getGroupName());
                                        klmGroupJsonArray.add(resultOrderedJSON);
                                }
                                responseObj.put("klmGroupConflicts", klmGroupJsonArray);
                        }
                } 
                if(importConflicts.getClientConflicts().hasConflicts()) {
                        List<String> idList = importConflicts.getClientConflicts().getClientIDList();
                        if (idList != null) {
                                JSONArray idJsonArray = new JSONArray();
                                for (String id :  idList) {
                                                idJsonArray.add(id);
                                }
                                responseObj.put("clientIdConflicts", idJsonArray);
                        } 
                        List<String> nameList = importConflicts.getClientConflicts().getClientNameList();
                        if (nameList != null) {
                                JSONArray nameJsonArray = new JSONArray();
                                for (String name :  nameList) {
                                                nameJsonArray.add(name);
                                }
                                responseObj.put("clientNameConflicts", nameJsonArray);
                        }                                           
            // Clients are reported by UUID and name under klmClientConflicts.
            List<KLMClient> klmClientList = importConflicts.getClientConflicts().getClientList();
                        if (klmClientList != null) {
                                JSONArray klmClientJsonArray = new JSONArray();
                                for (KLMClient client :  klmClientList) {
                                        resultOrderedJSON = new OrderedJSONObject();
                                        resultOrderedJSON.put("clientUuid", client.getUuid());
                                        resultOrderedJSON.put("clientName", client.getName());
                                        klmClientJsonArray.add(resultOrderedJSON);
                                }
                                responseObj.put("klmClientConflicts", klmClientJsonArray);
                        }
                } 
                if(importConflicts.getDeviceTypeConflicts().hasConflicts()) {
                        List<String> idList = importConflicts.getDeviceTypeConflicts().getDeviceTypeIDList();
                        if (idList != null) {
                                JSONArray idJsonArray = new JSONArray();
                                for (String id :  idList) {
                                                idJsonArray.add(id);
                                }
                                responseObj.put("deviceTypeIdConflicts", idJsonArray);
                        } 
                        List<String> nameList = importConflicts.getDeviceTypeConflicts().getDeviceTypeNameList();
                        if (nameList != null) {
                                JSONArray nameJsonArray = new JSONArray();
                                for (String name :  nameList) {
                                                nameJsonArray.add(name);
                                }
                                responseObj.put("deviceTypeNameConflicts", nameJsonArray);
                        }                                           
            // Device types are identified by their instance id, which is turned into a string
            // under the deviceTypeUuid key so that every value in the response is text.
            List<KLMDeviceType> klmDeviceTypeList = importConflicts.getDeviceTypeConflicts().getDeviceTypeList();
                        if (klmDeviceTypeList != null) {
                                JSONArray klmDeviceTypeJsonArray = new JSONArray();
                                for (KLMDeviceType deviceType :  klmDeviceTypeList) {
                                        resultOrderedJSON = new OrderedJSONObject();
                                        resultOrderedJSON.put("deviceTypeUuid", ""+deviceType.getInstanceId());
                                        resultOrderedJSON.put("deviceTypeName", deviceType.getName());
                                        klmDeviceTypeJsonArray.add(resultOrderedJSON);
                                }
                                responseObj.put("klmDeviceTypeConflicts", klmDeviceTypeJsonArray);
                        }
                }
        }
	}    
}
