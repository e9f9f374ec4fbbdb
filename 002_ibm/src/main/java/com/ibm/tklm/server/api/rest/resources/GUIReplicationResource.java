/*
 * Serves a GET endpoint that reports replication status as a JSON array of single-key objects:
 * status, role, then either last/next replication times or clone details. getReplicationStatus
 * reads a seven-slot list from the replication service and, for a master, calls getCloneDetails.
 * That method parses the replication config listing and hands each backup.Client property to
 * processCloneProperty. processCloneProperty passes it to formatResponse, which fills the shared
 * clones map that getCloneDetails then turns into JSON.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.ReplicationConfigService;
import com.ibm.tklm.server.api.ReplicationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

@Path("v2/replicate")
public class GUIReplicationResource extends GUIBaseResource {
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	private ReplicationService replicationService;
	private ReplicationConfigService replicationConfigService;
	private final ReplicationConfigValidator rcv;
	private final String REPLICATION_NO_CONFIG = "CTGKM2249I";
	OrderedJSONObject error;

	/**
	 * Clone number to a five-slot array (IP, port, status, last replication, reason); the TreeMap
	 * keeps clones in ascending number order. It is an instance field, so it accumulates across
	 * getCloneDetails calls on the same instance, and a repeated key overwrites the same slot.
	 */
	private SortedMap<Integer, String[]> clones = new TreeMap<Integer, String[]>();
	
	private static final String REPLICATION_TASK_UP = "CTGKM2215I";
	private static final String REPLICATION_TASK_DOWN = "CTGKM2216I";
	private static final String REPLICATION_LAST_NONE = "CTGKM2220I";
	private static final String REPLICATION_NEXT_NONE = "CTGKM2221I";
	private static final String REPLICATION_SCHEDULED_REACHED = "CTGKM2238I";
	 

	private static final String REPLICATION_STATUS = "status";
	private static final String REPLICATION_ROLE = "role";

	private static final String MASTER_FAILURE_REASON = "masterFailureReason";
	private static final String REPLICATION_LAST_REPLICATION = "lastReplication";
	private static final String REPLICATION_NEXT_REPLICATION = "nextReplication";

	public GUIReplicationResource(@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		this.replicationService = ServiceFactory
				.getReplicationService();
		this.replicationConfigService = ServiceFactory
		                .getReplicationConfigService();
		 
		 rcv = new ReplicationConfigValidator();

	}

	/**
	 * Returns 500 with a localized error body if any KLMException is thrown; otherwise returns 200
	 * with the array built below.
	 */
	@GET
	@Path("status")
	@Produces({ "application/json" })
	public Response getReplicationStatus() {
		String METHOD_NAME = "getReplicationStatus";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject responseObject = new OrderedJSONObject();
		JSONArray responseArray = new JSONArray();
		boolean isReplicationConfigFileValid = false;
		try {
			// The short-circuit means values are validated only when the file exists. The result
			// matters only when the task is not started, to tell "no configuration" apart from
			// "task down".
			if(ReplicationConfigValidator.existsConfigFile() && rcv.validateConfigFileValues()){
				isReplicationConfigFileValid = true;
			}
			// Positions are fixed: 0 task started, 1 master role, 2 last successful replication, 3
			// next replication, 4 listener running, 5 master failure reason, 6 last replication
			// cycle.
			ArrayList replicationStatusArray = replicationService.statusReplication(session);
			Boolean isReplicationTaskStarted = (Boolean) replicationStatusArray.get(0);
			Boolean isMasterRole = (Boolean) replicationStatusArray.get(1);
			String lastSuccessfulReplication = (String) replicationStatusArray.get(2);
			String nextReplication = (String) replicationStatusArray.get(3);
			Boolean isListenerRunning = (Boolean) replicationStatusArray.get(4);
			String masterFailureReason = (String) replicationStatusArray.get(5);
			String lastReplicationCycle = (String) replicationStatusArray.get(6);
			
			// One of the two branches below always overwrites this, so "NOT SET" survives only
			// where it is reassigned for a missing or invalid config.
			String replicationRole = "NOT SET";
			if (isMasterRole)
				replicationRole = "MASTER";
			if (!isMasterRole)
				replicationRole = "CLONE";
			// Each field goes into its own object appended to the array, so the JSON order is
			// status, role, then the timing entries.
			if (isReplicationTaskStarted) {
					responseObject.put(REPLICATION_STATUS,resource.getString(REPLICATION_TASK_UP));
					responseArray.add(responseObject);
					responseObject = new OrderedJSONObject();
					responseObject.put(REPLICATION_ROLE, replicationRole);
					responseArray.add(responseObject);
					responseObject = new OrderedJSONObject();
				// A master reports the last replication cycle (slot 6), while a clone reports its
				// last successful replication (slot 2). Null in either case becomes the localized
				// "none" message.
				if (isMasterRole) { //Master
					if(lastReplicationCycle == null)
						responseObject.put(REPLICATION_LAST_REPLICATION, 
								resource.getString(REPLICATION_LAST_NONE));
					else
						responseObject.put(REPLICATION_LAST_REPLICATION,lastReplicationCycle);
					
					responseArray.add(responseObject);
					responseObject = new OrderedJSONObject();
					if(nextReplication == null){
						responseObject.put(REPLICATION_NEXT_REPLICATION, 
								resource.getString(REPLICATION_NEXT_NONE));
					}else{
						// "scheduledtimereached" is a marker value, compared case-insensitively
						// and swapped for a localized message; any other string is passed through
						// as the time.
						if(nextReplication.equalsIgnoreCase("scheduledtimereached"))
							responseObject.put(REPLICATION_NEXT_REPLICATION,resource.getString(REPLICATION_SCHEDULED_REACHED));
						else
							responseObject.put(REPLICATION_NEXT_REPLICATION,nextReplication);
						}
					
					responseArray.add(responseObject);
					 
				}
				 else { //Clone 
						// If the lastSuccessfulReplication is null, inform that there were no replications 
					 if(lastSuccessfulReplication == null)
						responseObject.put(REPLICATION_LAST_REPLICATION, 
								resource.getString(REPLICATION_LAST_NONE));
					 else
						responseObject.put(REPLICATION_LAST_REPLICATION,lastSuccessfulReplication);
					
					responseArray.add(responseObject);
				 }
			} else {
				// With the task stopped, an absent or invalid config reports the no-config message
				// and role "NOT SET". A valid config reports "task down" with the role from the
				// service.
				if(!isReplicationConfigFileValid){
				  responseObject.put(REPLICATION_STATUS,resource.getString(REPLICATION_NO_CONFIG));
				  responseArray.add(responseObject);
				  replicationRole = "NOT SET";
				  responseObject = new OrderedJSONObject();
				  responseObject.put(REPLICATION_ROLE, replicationRole);
				  responseArray.add(responseObject);
				}else{ 
					responseObject.put(REPLICATION_STATUS,resource.getString(REPLICATION_TASK_DOWN));
					responseArray.add(responseObject);
					responseObject = new OrderedJSONObject();
					responseObject.put(REPLICATION_ROLE, replicationRole);
					responseArray.add(responseObject);
				}	 				 
			}
			
			debug.trace("server", CLASS_NAME, METHOD_NAME,"Fetching clone details");
			// This also runs when the task is down but the role is MASTER, so a stopped master
			// still lists its clones. The "clones" entry is added only when at least one clone was
			// found.
			if (replicationRole.equals("MASTER")){
				debug.trace("server", CLASS_NAME, METHOD_NAME,"Fetching clone details for master");
				JSONArray clones=getCloneDetails(masterFailureReason);
				if(clones.size()>0){
					responseObject = new OrderedJSONObject();
					responseObject.put("clones", clones);
					responseArray.add(responseObject);
				}
			}

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			e.printStackTrace();
			return Util.errorResponse(
					Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
					Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(responseArray, locale);
	}
	
	/**
	 * Errors inside are caught and logged, not rethrown. A failure therefore yields the clone
	 * entries built so far, or an empty array, and the status response still succeeds.
	 */
	private JSONArray getCloneDetails(String masterFailureReason ){
		String METHOD_NAME = "getCloneDetails";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String propertyList = null;
		JSONArray responseArray = new JSONArray();
		OrderedJSONObject obj=null;
		
		try {
			propertyList = replicationConfigService.listReplicationConfig(session);

			debug.trace("replication", this.getClass().getName(), "getCloneDetails()",
					"propertyList: " + propertyList);
			// The listing is treated as newline-separated key=value lines. Only keys starting with
			// "backup.Client" are used; all other lines are ignored.
			if(propertyList!=null){
				String[] list = propertyList.split("\n");
				for (int i = 0; i < list.length; i++) {
					// The negative limit keeps trailing empty strings, so a line like "key=" gives
					// an empty parts[1]. A line with no '=' has no parts[1] and is skipped.
					// Text after a second '=' is lost.
					String[] parts = list[i].split("=", -1);
					if (parts.length > 1 && parts[0].startsWith("backup.Client")) {
						processCloneProperty(parts[0], parts[1]);
					}
				}
				
			    // Each clone becomes a nested array of single-key objects: clone, status, then
			    // lastreplication and reason. Clones are emitted in ascending clone number.
			    for (Map.Entry<Integer, String[]> entry : clones.entrySet()) {
			    	int key = entry.getKey();
			    	String[] value = entry.getValue();
			    	JSONArray objArray = new JSONArray();
			    	obj=new OrderedJSONObject();
			    	// For clone 2 this gives "Clone-2: " followed by the IP and the port, also
			    	// separated by ": ". A missing IP or port shows as "null".
			    	String cloneDetailsStr="Clone-"+key+": "+value[0]+": "+value[1];
			    	obj.put("clone", cloneDetailsStr);
			    	objArray.add(obj);
			    	obj = new OrderedJSONObject();
			    	String cloneStatusStr =  ((value[2]!=null)?value[2]:resource.getString(REPLICATION_LAST_NONE)); 
			    	debug.trace("replication", this.getClass().getName(), "getCloneDetails()",
							"cloneStatusStr: " + cloneStatusStr);
			    	// Only a real timestamp is reformatted. Text in the form yyyy-MM-dd HH:mm:ss
			    	// is parsed and rewritten through TKLMUtil.formatDateToUTC. Text in any other
			    	// form throws ParseException, which ends the loop for all remaining clones.
			    	if( (cloneStatusStr != null) && (!cloneStatusStr.isEmpty()) && 
			    			!cloneStatusStr.equalsIgnoreCase(resource.getString(REPLICATION_LAST_NONE)) ){
				    	 Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(cloneStatusStr);
				    	 debug.trace("replication", this.getClass().getName(), "getCloneDetails()",
									" Parsed string to date d: " + d);
				    	 cloneStatusStr = TKLMUtil.formatDateToUTC(d).toString();
				    	 debug.trace("replication", this.getClass().getName(), "getCloneDetails()",
									"Final cloneStatusStr: " + cloneStatusStr);
			    	}
			    	obj.put("status",cloneStatusStr);
			    	objArray.add(obj);
			    	// A master-level failure replaces each clone's own values: every clone gets
			    	// the code CTGKM2237E as lastreplication plus the master's reason.
			    	if(masterFailureReason!=null){ //If masterFailureReason is not null
			    		obj = new OrderedJSONObject();
			    		obj.put("lastreplication","CTGKM2237E");
			    		objArray.add(obj);
			    		obj=new OrderedJSONObject();
			    		obj.put("reason", masterFailureReason);
				    	objArray.add(obj); 
			    	}else{
			    		if(value[3]!=null){
			    		obj = new OrderedJSONObject();
			    		obj.put("lastreplication",value[3]);
			    		objArray.add(obj);
			    		}
			    		// Every array built by formatResponse has five slots, so this adds a
			    		// reason entry for each clone, with null when no reason was read.
			    		if(value.length==5){
				    	obj=new OrderedJSONObject();
				    	obj.put("reason", value[4]);
				    	objArray.add(obj);
			    		}
			    	}
			    	debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());
			    	responseArray.add(objArray);
			    }
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
		}catch(ArrayIndexOutOfBoundsException e){
			// The error is stored in the error field and not returned; the caller still receives
			// the partial array.
			error = Util.errorMessage(
					new KLMException("CTGKM6002E"), locale);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			e.printStackTrace();
		}catch (ParseException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
		}
		debug.trace("server", CLASS_NAME, METHOD_NAME, responseArray.toString());
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return responseArray;
	}
	
	/*
	 * 0 -> IP
	 * 1 -> Port
	 * 2 -> Status
	 * 3 -> Last Replication
	 * 4 -> Reason
	 */
	private void processCloneProperty(String clonePropertyKey, String clonePropertyValue){
		String METHOD_NAME = "processCloneProperty";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		debug.trace("server", CLASS_NAME, METHOD_NAME,"clonePropertyKey : "+clonePropertyKey);
		debug.trace("server", CLASS_NAME, METHOD_NAME,"clonePropertyValue : "+clonePropertyValue);
		// cloneIndex stays -1 when no branch matches or the trailing number fails to parse. That
		// case, like an empty value, is dropped by the check at the end.
		String property = ""; String propertyValue = ""; int cloneIndex = -1;
		// The index is whatever follows the prefix length, so "backup.ClientPort3" gives substring
		// "3" and clone 3. Branches are tested in order with contains, so the first matching word
		// wins.
		if(clonePropertyKey.contains("Port")){
			int clonePropertySubStrIndex = "backup.ClientPort".length();
			property = "Port";
			propertyValue = clonePropertyValue;
			try{
			cloneIndex = Integer.parseInt(clonePropertyKey.substring(clonePropertySubStrIndex));
			} catch(Exception e){
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			}
		}else if(clonePropertyKey.contains("IP")){
			int clonePropertySubStrIndex = "backup.ClientIP".length();
			property = "IP";
			propertyValue = clonePropertyValue;
			try{
			cloneIndex = Integer.parseInt(clonePropertyKey.substring(clonePropertySubStrIndex));
			}catch(Exception e){
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			}
		}else if(clonePropertyKey.contains("Status")){
			int clonePropertySubStrIndex = "backup.ClientStatus".length();
			property = "Status";
			propertyValue = clonePropertyValue;
			try{
			cloneIndex = Integer.parseInt(clonePropertyKey.substring(clonePropertySubStrIndex));
			}catch(Exception e){
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			}
		}else if(clonePropertyKey.contains("LastReplication")){
			// Here the prefix is longer, so "backup.Client.LastReplication.result1" yields index
			// 1. A key with nothing after the prefix parses "" and is skipped.
			int clonePropertySubStrIndex = "backup.Client.LastReplication.result".length();
			property = "LastReplication";
			propertyValue = clonePropertyValue;
			try{
			cloneIndex = Integer.parseInt(clonePropertyKey.substring(clonePropertySubStrIndex));
			}catch(Exception e){
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			}
		}else if(clonePropertyKey.contains("reason")){
			// The test is for lowercase "reason". The index is the text after
			// "backup.Client.replication.failure.reason", so that suffix maps to clone 7.
			int clonePropertySubStrIndex = "backup.Client.replication.failure.reason".length();
			property = "Reason";
			propertyValue = clonePropertyValue;
			try{
			cloneIndex = Integer.parseInt(clonePropertyKey.substring(clonePropertySubStrIndex));
			}catch(Exception e){
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			}
		}
		if(!(property.equals("")) && 
				!(propertyValue.equals("")) && 
					!(cloneIndex==-1)){
			formatResponse(cloneIndex, property, propertyValue);
		}
	}
	
	/**
	 * Creates the clone's array on first sight, so the properties of one clone may arrive in any
	 * order. Each property fills only its own slot and leaves the others as they were.
	 */
	private void formatResponse(int cloneIndex, String property, 
			String propertyValue){
			String[] cloneDetails = clones.get(cloneIndex);
			if(cloneDetails == null){
				cloneDetails = new String[5];
			}
			if(property.equals("IP")){
				cloneDetails[0] = propertyValue;
			}else if(property.equals("Port")){
				cloneDetails[1] = propertyValue;
			}else if(property.equals("Status")){
				cloneDetails[2] = propertyValue;
			}else if(property.equals("LastReplication")){
				cloneDetails[3] = propertyValue;
			}else if(property.equals("Reason")){
				cloneDetails[4] = propertyValue;
			}
		// Putting the array back is needed only for a newly created array. For an existing one it
		// stores the same reference again.
		clones.put(cloneIndex, cloneDetails);
	}
	
	
	
}
