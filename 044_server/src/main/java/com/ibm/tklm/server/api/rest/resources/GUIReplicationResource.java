/*
 * Serves GET v2/replicate/status, which turns the positional list from
 * ReplicationService.statusReplication into a JSON array of one-key objects: status, role,
 * incremental status, last and next replication times. When the role is MASTER, it appends clone
 * details. getCloneDetails reads the replication config listing line by line. processCloneProperty
 * takes each backup.Client key and works out which property it holds and for which clone index.
 * formatResponse stores the value in the shared clones map, which getCloneDetails then walks in
 * index order to build one array per clone.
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

	/**
	 * Taken from the runtime class and passed to every debug entry, trace and exit call.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	private ReplicationService replicationService;

	private ReplicationConfigService replicationConfigService;

	/**
	 * Used only by getReplicationStatus, after the config file is known to exist, to check its
	 * values.
	 */
	private final ReplicationConfigValidator rcv;
	
	/**
	 * Written by getCloneDetails when clone parsing hits an ArrayIndexOutOfBoundsException.
	 */
	OrderedJSONObject error;

	/**
	 * Maps a clone index to five slots, in order IP, Port, Status, LastReplication and Reason.
	 * TreeMap keeps the indexes ascending, so Clone-1 is listed before Clone-2. formatResponse
	 * writes it and getCloneDetails reads it, and nothing in this class clears it between calls.
	 */
	private SortedMap<Integer, String[]> clones = new TreeMap<Integer, String[]>();

	/** Properties file messages. */
	private final String REPLICATION_NO_CONFIG = "CTGKM2249I";

	/**
	 * Message keys, resolved to display text through resource.getString before they go into the
	 * response.
	 */
	private static final String REPLICATION_TASK_UP = "CTGKM2215I";
	private static final String REPLICATION_TASK_DOWN = "CTGKM2216I";

	private static final String REPLICATION_LAST_NONE = "CTGKM2220I";

	private static final String REPLICATION_NEXT_NONE = "CTGKM2221I";

	private static final String REPLICATION_SCHEDULED_REACHED = "CTGKM2238I";

	private static final String INCREMENTAL_REPLICATION_ACTIVE = "CTGKM2251I";
	private static final String INCREMENTAL_REPLICATION_INACTIVE = "CTGKM2252I";

	/**
	 * JSON keys; each response entry is a separate object holding just one of them.
	 */
	private static final String REPLICATION_STATUS = "status";
	private static final String INCREMENTAL_REPLICATION_STATUS = "incrementalStatus";
	private static final String REPLICATION_ROLE = "role";
	private static final String MASTER_FAILURE_REASON = "masterFailureReason";
	private static final String REPLICATION_LAST_REPLICATION = "lastReplication";
	private static final String INCREMENTAL_REPLICATION_LAST_REPLICATION = "lastIncrementalReplication";
	private static final String REPLICATION_NEXT_REPLICATION = "nextReplication";

	/**
	 * The session, resource, locale and debug members used below come from GUIBaseResource; here
	 * only the two replication services and the validator are set up.
	 */
	public GUIReplicationResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);

		replicationService = ServiceFactory.getReplicationService();

		replicationConfigService = ServiceFactory.getReplicationConfigService();

		rcv = new ReplicationConfigValidator();
	}

	@GET
	@Path("status")
	@Produces("application/json")
	public Response getReplicationStatus() {
		final String METHOD_NAME = "getReplicationStatus";
		debug.entry("server", CLASS_NAME, METHOD_NAME);


		OrderedJSONObject responseObject = new OrderedJSONObject();
		JSONArray responseArray = new JSONArray();
		
		// Consulted only when the replication task is not started, to pick between the no-config
		// and task-down messages.
		boolean isReplicationConfigFileValid = false;
		
		try {

			// existsConfigFile is checked first, so the values are validated only when the file
			// exists.
			if (ReplicationConfigValidator.existsConfigFile() && rcv.validateConfigFileValues()) {
				isReplicationConfigFileValid = true;
			}

			//  list with following replication status and parameters.
			ArrayList replicationStatusArray = replicationService.statusReplication(session);

			// Replication is  running or active flag
			Boolean isReplicationTaskStarted = (Boolean) replicationStatusArray.get(0);

			// Used to identify if the if current node is a master or not
			Boolean isMasterRole = (Boolean) replicationStatusArray.get(1);

			// Last successful replication time
			String lastSuccessfulReplication = (String) replicationStatusArray.get(2);

			// Next scheduled replication time
			String nextReplication = (String) replicationStatusArray.get(3);

			// Listener running or not.
			Boolean isListenerRunning = (Boolean) replicationStatusArray.get(4);

			// Reason for getting master failure
			String masterFailureReason = (String) replicationStatusArray.get(5);

			// Current or latest replication cycle
			String lastReplicationCycle = (String) replicationStatusArray.get(6);
			
			// Incremental replication active flag and its latest cycle
			Boolean isIncrementalReplicationActive = (Boolean) replicationStatusArray.get(7);
			
			// Last incremental cycle time, read only for a master with incremental replication
			// active.
			String lastIncrementalReplicationCycle = (String) replicationStatusArray.get(8);

			// Unboxing isMasterRole below always replaces this with MASTER or CLONE; NOT SET is
			// reported only through the reset in the invalid-config branch.
			String replicationRole = "NOT SET";

			if (isMasterRole) {
				replicationRole = "MASTER";
			}

			if (!isMasterRole) {
				replicationRole = "CLONE";
			}

			// Clients read entries by position, so the order matters. A running master with
			// incremental active yields status, role, incrementalStatus, lastReplication,
			// nextReplication, lastIncrementalReplication, then clones.
			if (isReplicationTaskStarted) {
				responseObject.put(REPLICATION_STATUS, resource.getString(REPLICATION_TASK_UP));
				responseArray.add(responseObject);
				// A fresh object per entry keeps each array element to a single key.
				responseObject = new OrderedJSONObject();
				responseObject.put(REPLICATION_ROLE, replicationRole);
				responseArray.add(responseObject);
				
				responseObject = new OrderedJSONObject();
				if (isMasterRole) {
					if (isIncrementalReplicationActive) {
						responseObject.put(INCREMENTAL_REPLICATION_STATUS, resource.getString(INCREMENTAL_REPLICATION_ACTIVE));
						responseArray.add(responseObject);
					} else {
						responseObject.put(INCREMENTAL_REPLICATION_STATUS, resource.getString(INCREMENTAL_REPLICATION_INACTIVE));
						responseArray.add(responseObject);
					}

					responseObject = new OrderedJSONObject();
					
					// A master reports the current or latest cycle from index 6, while a clone
					// reports the last successful replication from index 2.
					if (lastReplicationCycle == null) {
						responseObject.put(REPLICATION_LAST_REPLICATION, resource.getString(REPLICATION_LAST_NONE));
					} else {
						responseObject.put(REPLICATION_LAST_REPLICATION, lastReplicationCycle);
					}
					

					responseArray.add(responseObject);
					responseObject = new OrderedJSONObject();
					if (nextReplication == null) {

						responseObject.put(REPLICATION_NEXT_REPLICATION, resource.getString(REPLICATION_NEXT_NONE));
					} else if (nextReplication.equalsIgnoreCase("scheduledtimereached")) {
						responseObject.put(REPLICATION_NEXT_REPLICATION, resource.getString(REPLICATION_SCHEDULED_REACHED));
					} else {
						responseObject.put(REPLICATION_NEXT_REPLICATION, nextReplication);
					}
					responseArray.add(responseObject);
					
					if (isIncrementalReplicationActive) {
						responseObject = new OrderedJSONObject();
						
						if (lastIncrementalReplicationCycle == null) {
							responseObject.put(INCREMENTAL_REPLICATION_LAST_REPLICATION, resource.getString(REPLICATION_LAST_NONE));
						} else {
							responseObject.put(INCREMENTAL_REPLICATION_LAST_REPLICATION, lastIncrementalReplicationCycle);
						}
						
					
						responseArray.add(responseObject);
					}
				} else {
					// The empty incrementalStatus puts lastReplication at the same array position
					// for a clone as for a master.
					responseObject = new OrderedJSONObject();
					responseObject.put(INCREMENTAL_REPLICATION_STATUS, "");
					responseArray.add(responseObject);
					
					responseObject = new OrderedJSONObject();
					if (lastSuccessfulReplication == null) {
						responseObject.put(REPLICATION_LAST_REPLICATION, resource.getString(REPLICATION_LAST_NONE));
					} else {
						responseObject.put(REPLICATION_LAST_REPLICATION, lastSuccessfulReplication);
					}
					responseArray.add(responseObject);
				}
			} else {
				// With the task stopped, a missing or invalid config reports the no-config status
				// with role NOT SET. A valid config reports task down with the role taken from
				// statusReplication.
				if (!isReplicationConfigFileValid) {
					responseObject.put(REPLICATION_STATUS, resource.getString(REPLICATION_NO_CONFIG));
					responseArray.add(responseObject);
					replicationRole = "NOT SET";
					responseObject = new OrderedJSONObject();
					responseObject.put(REPLICATION_ROLE, replicationRole);
					responseArray.add(responseObject);
				} else {
					responseObject.put(REPLICATION_STATUS, resource.getString(REPLICATION_TASK_DOWN));
					responseArray.add(responseObject);
					responseObject = new OrderedJSONObject();
					responseObject.put(REPLICATION_ROLE, replicationRole);
					responseArray.add(responseObject);
				}
			}

			debug.trace("server", CLASS_NAME, METHOD_NAME, "Fetching clone details");
			// A master whose task is down but whose config is valid also gets clone details; an
			// empty clone list adds no clones entry.
			if (replicationRole.equals("MASTER")) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Fetching clone details for master");
				JSONArray clones = getCloneDetails(masterFailureReason);
				if (clones.size() > 0) {
					responseObject = new OrderedJSONObject();
					responseObject.put("clones", clones);
					responseArray.add(responseObject);
				}
			}
			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);

		return Util.successResponse(responseArray, locale);
	}

	/**
	 * This method will be used for rerieving and updating the replication clone
	 * details in clones object
	 * 
	 * @param masterFailureReason
	 * @return cloneDetails
	 */
	private JSONArray getCloneDetails(String masterFailureReason) {

		final String METHOD_NAME = "getCloneDetails";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		String propertyList = null;

		JSONArray responseArray = new JSONArray();

		OrderedJSONObject obj = null;

		try {
			// The config comes back as text with one key=value pair per line; a null result leaves
			// the returned array empty.
			propertyList = replicationConfigService.listReplicationConfig(session);
			debug.trace("replication", this.getClass().getName(), "getCloneDetails()", "propertyList: " + propertyList);

			if (propertyList != null) {
				// A line with no "=" has no parts[1] and is skipped, so the other clones are still
				// listed. A value containing "=" keeps only the part before its second "=".
				String[] list = propertyList.split("\n");
				String[] parts;
				for (int i = 0; i < list.length; i++) {
					// With limit -1, trailing empty parts are kept: "backup.ClientIP1=" splits
					// into the key and "". That line passes this check and is then dropped by
					// processCloneProperty's empty-value test.
					parts = list[i].split("=", -1);
					if (parts.length > 1 && parts[0].startsWith("backup.Client")) {
						this.processCloneProperty(parts[0], parts[1]);
					}
				}

				// Entries from earlier calls on this instance are still in clones, so an index no
				// longer in the config would still be listed.
				for (Map.Entry<Integer, String[]> entry : clones.entrySet()) {
					int key = entry.getKey();
					String[] value = entry.getValue();

					JSONArray objArray = new JSONArray();

					// Populate clone info
					obj = new OrderedJSONObject();
					// For index 2 with IP hostA and port 2222 this gives "Clone-2: hostA: 2222"; a
					// slot that was never set prints as null.
					String cloneDetailsStr = "Clone-" + key + ": " + value[0] + ": " + value[1];
					obj.put("clone", cloneDetailsStr);
					objArray.add(obj);

					// Populate status of the clone
					obj = new OrderedJSONObject();
					// Without a recorded status the localized none text is used, and the check
					// below then skips date parsing for it.
					String cloneStatusStr = value[2] != null ? value[2] : resource.getString(REPLICATION_LAST_NONE);
					debug.trace("replication", this.getClass().getName(), "getCloneDetails()", "cloneStatusStr: " + cloneStatusStr);

					if (cloneStatusStr != null && !cloneStatusStr.isEmpty() && !cloneStatusStr.equalsIgnoreCase(resource.getString(REPLICATION_LAST_NONE) )) {
						// The status must match yyyy-MM-dd HH:mm:ss. Any other text throws
						// ParseException, which ends the loop, and the clones already added are
						// returned.
						Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(cloneStatusStr);
						debug.trace("replication", this.getClass().getName(), "getCloneDetails()", " Parsed string to date d: " + d);
						cloneStatusStr = TKLMUtil.formatDateToUTC(d).toString();
						debug.trace("replication", this.getClass().getName(), "getCloneDetails()", "Final cloneStatusStr: " + cloneStatusStr);
					}
					obj.put("status", cloneStatusStr);
					objArray.add(obj);

					Boolean lastReplicationSuccess = null;
					if (masterFailureReason != null) {
						// Master failure: replication counts as failed for every clone
						lastReplicationSuccess = false;
						obj = new OrderedJSONObject();
						// The message key is put as-is here, not resolved through resource.
						obj.put("lastreplication", "CTGKM2237E");
						objArray.add(obj);

						obj = new OrderedJSONObject();
						obj.put("reason", masterFailureReason);
						objArray.add(obj);
					} else {
						// Last replication result recorded for this clone
						if (value[3] != null) {
							lastReplicationSuccess = true;
							obj = new OrderedJSONObject();
							obj.put("lastreplication", value[3]);
							objArray.add(obj);
						}
						// Failure reason recorded for this clone
						if (value.length == 5) {
							if (value[4] != null) {
								lastReplicationSuccess = false;
							}
							obj = new OrderedJSONObject();
							obj.put("reason", value[4]);
							objArray.add(obj);
						}
					}

					// synkStatus: 4 not yet replicated, 1 last replication successful, 3 replication failing
					if (lastReplicationSuccess == null) {
						obj = new OrderedJSONObject();
						obj.put("synkStatus", 4);
						objArray.add(obj);
					} else if (lastReplicationSuccess) {
						obj = new OrderedJSONObject();
						obj.put("synkStatus", 1);
						objArray.add(obj);
					} else {
						obj = new OrderedJSONObject();
						obj.put("synkStatus", 3);
						objArray.add(obj);
					}

					// obj here is the synkStatus entry, the last one added for this clone.
					debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());
					responseArray.add(objArray);
				}
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			e.printStackTrace();
		} catch (ParseException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
		}

		debug.trace("server", CLASS_NAME, METHOD_NAME, responseArray.toString());
		debug.exit("server", CLASS_NAME, METHOD_NAME);

		return responseArray;
	}

	/**
	 * This method will be used for processing each clone value which are coming via properties files
	 * 
	 * @param clonePropertyKey
	 * @param clonePropertyValue
	 */
	private void processCloneProperty(String clonePropertyKey, String clonePropertyValue) {

		final String METHOD_NAME = "processCloneProperty";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		debug.trace("server", CLASS_NAME, METHOD_NAME, "clonePropertyKey : " + clonePropertyKey);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "clonePropertyValue : " + clonePropertyValue);

		String property = "";
		String propertyValue = "";
		// Stays -1 when the key suffix cannot be parsed, which makes the property be ignored.
		int cloneIndex = -1;

		// The checks match anywhere in the key and the first match wins, in the order Port, IP,
		// Status, LastReplication, reason. The index is the text after the fixed prefix:
		// "backup.ClientPort3" has a 17-character prefix, leaving "3".
		if (clonePropertyKey.contains("Port")) {
			int clonePropertySubStrIndex = "backup.ClientPort".length();
			property = "Port";
			propertyValue = clonePropertyValue;
			try {
				// A non-numeric or missing suffix, or a key shorter than the prefix, throws here;
				// the exception is traced and cloneIndex keeps -1.
				cloneIndex = Integer.parseInt(clonePropertyKey.substring(clonePropertySubStrIndex));
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			}
		} else if (clonePropertyKey.contains("IP")) {
			int clonePropertySubStrIndex = "backup.ClientIP".length();
			property = "IP";
			propertyValue = clonePropertyValue;
			try {
				cloneIndex = Integer.parseInt(clonePropertyKey.substring(clonePropertySubStrIndex));
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			}
		} else if (clonePropertyKey.contains("Status")) {
			int clonePropertySubStrIndex = "backup.ClientStatus".length();
			property = "Status";
			propertyValue = clonePropertyValue;
			try {
				cloneIndex = Integer.parseInt(clonePropertyKey.substring(clonePropertySubStrIndex));
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			}
		} else if (clonePropertyKey.contains("LastReplication")) {
			// For "backup.Client.LastReplication.result2" the 36-character prefix leaves "2".
			int clonePropertySubStrIndex = "backup.Client.LastReplication.result".length();
			property = "LastReplication";
			propertyValue = clonePropertyValue;
			try {
				cloneIndex = Integer.parseInt(clonePropertyKey.substring(clonePropertySubStrIndex));
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			}
		} else if (clonePropertyKey.contains("reason")) {
			// Matching is case-sensitive, so only a lowercase reason key lands here.
			int clonePropertySubStrIndex = "backup.Client.replication.failure.reason".length();
			property = "Reason";
			propertyValue = clonePropertyValue;
			try {
				cloneIndex = Integer.parseInt(clonePropertyKey.substring(clonePropertySubStrIndex));
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			}
		}

		// Keys that matched no property, empty values and unparsed indexes never reach clones.
		if (!property.equals("") && !propertyValue.equals("") && cloneIndex != -1) {
			formatResponse(cloneIndex, property, propertyValue);
		}
	}
	
	/**
	 * Stores a clone property value in the clone's details, keyed by clone index.
	 * 
	 * @param cloneIndex
	 * @param property
	 * @param propertyValue
	 */
	private void formatResponse(int cloneIndex, String property, String propertyValue){

		// The first property seen for an index creates its five-slot array; later ones fill
		// further slots, and a repeated property overwrites the earlier value.
		String[] cloneDetails = clones.get(cloneIndex);
		
		if(cloneDetails == null){
			cloneDetails = new String[5];
		}
		
		if (property.equals("IP")) cloneDetails[0] = propertyValue;
		else if (property.equals("Port")) cloneDetails[1] = propertyValue;
		else if (property.equals("Status")) cloneDetails[2] = propertyValue;
		else if (property.equals("LastReplication")) cloneDetails[3] = propertyValue;
		else if (property.equals("Reason")) cloneDetails[4] = propertyValue;
		
		// Needed to store a newly created array; for an existing one the same array is stored
		// again.
		clones.put(cloneIndex, cloneDetails);
	}

}
