/*
 * Exposes REST endpoints under v1/replicate that start, stop, report on and trigger one-off
 * replication, delegating the work to a ReplicationService from ServiceFactory. Each endpoint
 * turns the service's numeric codes or positional status lists into JSON entries pairing a message
 * code with its text from the resource bundle. Every endpoint first verifies the caller and, on
 * failure, returns the authentication exception's own response. It then re-checks that the
 * replication config file exists and holds valid values, and stores the outcome in a static flag
 * that the rest of the same request reads. The one-off endpoint also validates its request body
 * and requires the master role. It builds two parallel result lists, one per clone, and picks one
 * of them at the end.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.ReplicationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;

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

@Path("v1/replicate")
public class ReplicationResource extends APIResource {
	/**
	 * Class identifier passed to every debug entry, trace and exit call; it is taken from the
	 * runtime class, so a subclass would log under its own name.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	
	// ReplicationService to use
	private ReplicationService replicationService;
	/**
	 * Instance used only for validateConfigFileValues; existsConfigFile and isMaster are called
	 * statically on the class.
	 */
	private final ReplicationConfigValidator rcv;
	
	/**
	 * Static, so every instance and request shares it; each endpoint assigns it from the config
	 * check before reading it in the same request.
	 */
	private static boolean isReplicationConfigFileValid = false;
	/**
	 * Assigned only by replicationNow, and only when the config is valid; when the config is
	 * invalid, the no-config branch is taken before this flag is read.
	 */
	private static boolean isReplicationConfigFileMaster = false;
	
	//codes for rest interface starts here
	private final String REPLICATION_NO_CONFIG = "CTGKM2222E";
	private final static String REPLICATION_START_SUCCESSFUL = "CTGKM2205I";
	private final static String REPLICATION_START_FAILED = "CTGKM2206E";
	private final static String REPLICATION_ALREADY_UP = "CTGKM2207W";
	private final static String REPLICATION_STOP_SUCCESSFUL = "CTGKM2208I";
	private final static String REPLICATION_STOP_FAILED = "CTGKM2209E";
	private final static String REPLICATION_ALREADY_DOWN = "CTGKM2210W";

	private final static String REPLICATION_TASK_UP = "CTGKM2215I";
	private final static String REPLICATION_TASK_DOWN = "CTGKM2216I";
	private final static String REPLICATION_NEXT_SCHEDULED = "CTGKM2217I";
	private final static String REPLICATION_LAST_COMPLETE = "CTGKM2218I";
	private final static String REPLICATION_LAST_NONE = "CTGKM2220I";
	private final static String REPLICATION_NEXT_NONE = "CTGKM2221I";

	private final static String REPLICATION_SCHEDULED_REACHED = "CTGKM2238I";

	private final static String REPLICATION_SUCCESSFUL = "CTGKM2200I";
	private final static String REPLICATION_NOT_REQUIRED = "CTGKM2201W";
	private final static String REPLICATION_FAILED = "CTGKM2202E";
	private final static String REPLICATION_CONNECTION_ERROR = "CTGKM2203E";
	private final static String REPLICATION_VALIDATION_ERROR = "CTGKM2204E";
	private final static String REPLICATION_TIMEOUT = "CTGKM2212E";
	private final static String REPLICATION_MISSING_PARM = "CTGKM2214E";
	private final static String REPLICATION_NOT_MASTER = "CTGKM2243E";
	//codes for rest interface ends here

	public ReplicationResource(@Context HttpHeaders headers, @Context ServletContext context,  @Context HttpServletRequest req) throws KLMException {
		// The superclass supplies the debug, resource, locale, userSession and servletRequest
		// members that every endpoint below relies on.
		super(headers, context, req);
		
		// Declared KLMException lets a failing factory lookup abort construction of the resource.
		replicationService = ServiceFactory.getReplicationService();
		rcv = new ReplicationConfigValidator();
	}

	/**
	 * Unlike stop and status, start calls the service only when the config check passes. The
	 * service result 0, 1 or -1 maps to start-successful, start-failed or already-up. Any other
	 * value leaves obj empty, so the reply is an empty JSON object.
	 */
	@POST
	@Path("start")
	@Produces(MediaType.APPLICATION_JSON)
	public Response startReplication() {
		final String METHOD_NAME = "startReplication";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		
		try {
			// Authentication runs before anything else; a failure returns the exception's prepared
			// Response, and the config check is never reached.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		// The && short-circuits, so config values are validated only when the file exists.
		if(ReplicationConfigValidator.existsConfigFile() && rcv.validateConfigFileValues()) {
			isReplicationConfigFileValid = true;
		} else {
			isReplicationConfigFileValid = false;
		}
		try {
			if(isReplicationConfigFileValid) {
				int startResult = replicationService.startReplication(userSession);	
				if(startResult == 0) {
					obj.put("result", startResult);
					obj.put("code", REPLICATION_START_SUCCESSFUL);
					obj.put("status", resource.getString(REPLICATION_START_SUCCESSFUL));
				} else if(startResult == 1) {
					obj.put("result", startResult);
					obj.put("code", REPLICATION_START_FAILED);
					obj.put("status", resource.getString(REPLICATION_START_FAILED));
				} else if(startResult == -1) {
					obj.put("result", startResult);
					obj.put("code", REPLICATION_ALREADY_UP);
					obj.put("status", resource.getString(REPLICATION_ALREADY_UP));
				}			
			} else {
				// Result 2 is produced only here, outside the service's 0/1/-1 range, so a client
				// can tell a missing or invalid config apart from a service outcome.
				obj.put("result", 2);
				obj.put("code", REPLICATION_NO_CONFIG);
				obj.put("status", resource.getString(REPLICATION_NO_CONFIG));
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, 
					e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			e.printStackTrace();
			// On a service exception the partly built obj is dropped; the exception text goes only
			// to the trace and the stack trace.
			return Util.successResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}

	/**
	 * Stop always calls the service, even with an invalid config. The reply shape depends on the
	 * config check: a single object when valid, otherwise an array holding the stop result
	 * followed by a no-config entry.
	 */
	@POST
	@Path("stop")
	@Produces(MediaType.APPLICATION_JSON)
	public Response stopReplication() {
		final String METHOD_NAME = "stopReplication";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		JSONArray responseArray = new JSONArray();
		
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}	
		if(ReplicationConfigValidator.existsConfigFile() && rcv.validateConfigFileValues()) {
			isReplicationConfigFileValid = true;
		} else {
			isReplicationConfigFileValid = false;
		}
		try {	
			int stopResult = replicationService.stopReplication(userSession);		
			if(stopResult == 0) {
				obj.put("result", stopResult);
				obj.put("code", REPLICATION_STOP_SUCCESSFUL);
				obj.put("status", resource.getString(REPLICATION_STOP_SUCCESSFUL));
			} else if(stopResult == 1) {
				obj.put("result", stopResult);
				obj.put("code", REPLICATION_STOP_FAILED);
				obj.put("status", resource.getString(REPLICATION_STOP_FAILED));
			} else if(stopResult == -1) {
				obj.put("result", stopResult);
				obj.put("code", REPLICATION_ALREADY_DOWN);
				obj.put("status", resource.getString(REPLICATION_ALREADY_DOWN));
			}	
			// obj is added to the array before it may be replaced, so the array keeps the stop
			// result; when the config is valid the array is ignored and obj is returned alone.
			responseArray.add(obj);
			
			if(!isReplicationConfigFileValid) {
				obj = new OrderedJSONObject();
				// The no-config entry repeats the service's stopResult as its result, not the
				// value 2 that start uses.
				obj.put("result", stopResult);
				obj.put("code", REPLICATION_NO_CONFIG);
				obj.put("status", resource.getString(REPLICATION_NO_CONFIG));	
				responseArray.add(obj);
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, 
					e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			e.printStackTrace();
			return Util.successResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		// Example: stopResult 0 with no config file gives
		// [{"result":0,"code":REPLICATION_STOP_SUCCESSFUL,...},{"result":0,"code":REPLICATION_NO_CONFIG,...}].
		if(!isReplicationConfigFileValid) {
			return Util.successResponse(responseArray, locale);
		}
		return Util.successResponse(obj, locale);
	}

	// /v1/replicate/status
	@DelModRestricted
	@RestrictAdministration
	@GET
	@Path("status")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getReplicationStatus() {
		// Every entry in the returned array has two keys whose names are themselves looked up from
		// the bundle (CTGKM6008I and CTGKM6010I), so the key names follow the locale. The first
		// key holds the message code and the second the localized text.
		final String METHOD_NAME = "getReplicationStatus";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject responseObject = new OrderedJSONObject();
		JSONArray responseArray = new JSONArray();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		if(ReplicationConfigValidator.existsConfigFile() && rcv.validateConfigFileValues()) {
			isReplicationConfigFileValid = true;
		} else {
			isReplicationConfigFileValid = false;
		}
		try {
			// The status list is positional: task started, master role, last successful
			// replication text, next replication text, listener running; the casts depend on that
			// exact order.
			ArrayList replicationStatusArray = replicationService
					.statusReplication(userSession);
			Boolean isReplicationTaskStarted = (Boolean)replicationStatusArray.get(0);
			Boolean isMasterRole = (Boolean)replicationStatusArray.get(1);
			String lastSuccessfulReplication = (String)replicationStatusArray.get(2);
			String nextReplication = (String)replicationStatusArray.get(3);
			Boolean isListenerRunning = (Boolean)replicationStatusArray.get(4);
			
			// The default is always overwritten because isMasterRole unboxes to either true or
			// false, giving MASTER or CLONE.
			String replicationRole = "NOT SET";
			if(isMasterRole) {
				replicationRole = "MASTER";
			}
			if(isMasterRole == false) {
				replicationRole = "CLONE";
			}
			// first check the replication task started and the listener is running or not
			if(isReplicationTaskStarted && isListenerRunning){				
				responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_TASK_UP);
				responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_TASK_UP)+" Role set to: "+replicationRole);				
				responseArray.add(responseObject);
				
				responseObject = new OrderedJSONObject();
				// A null last-run text means no replication has completed yet; otherwise the text
				// is appended after the message.
				if(lastSuccessfulReplication == null){
					responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_LAST_NONE);
					responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_LAST_NONE));				
				} else {
					responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_LAST_COMPLETE);
					responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_LAST_COMPLETE)+" "+lastSuccessfulReplication);				
				}				
				responseArray.add(responseObject);
			
				responseObject = new OrderedJSONObject();
				if(nextReplication == null){
					responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_NEXT_NONE);
					responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_NEXT_NONE));						
				} else {
					// The service can return the sentinel "scheduledtimereached" (matched ignoring
					// case) instead of a time, which selects its own message with no time
					// appended.
					if(nextReplication.equalsIgnoreCase("scheduledtimereached")){
						responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_SCHEDULED_REACHED);
						responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_SCHEDULED_REACHED));											
					} else {
						responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_NEXT_SCHEDULED);
						responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_NEXT_SCHEDULED)+" "+nextReplication);							
					}
				}			
				responseArray.add(responseObject);
				
			} else {
				responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_TASK_DOWN);
				responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_TASK_DOWN));				
				responseArray.add(responseObject);
			}
			
			// Appended last, so with a task down and no config file the array holds two entries:
			// task down, then no config.
			if(!isReplicationConfigFileValid) {
				responseObject = new OrderedJSONObject();
				responseObject.put(resource.getString("CTGKM6008I"), REPLICATION_NO_CONFIG);
				responseObject.put(resource.getString("CTGKM6010I"), resource.getString(REPLICATION_NO_CONFIG));	
				responseArray.add(responseObject);
			}

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			e.printStackTrace();
			// Unlike start and stop, a status failure returns an error response carrying the
			// exception's localized message.
			return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR,
					Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(responseArray, locale);
	}
	
	/**
	 * Whitelist of top-level body keys for the now endpoint, filled once by the static initializer
	 * at class load; validateRequestParameterNames checks the body against it.
	 */
	private static final ArrayList<String> NowValidParamNames = new ArrayList<String>(); 
	//helper to initialize parameters list
	static {
		NowValidParamNames.add("replicationTargetFromConfig");
		NowValidParamNames.add("hostname");
		NowValidParamNames.add("port");
	} 
	
	// REST API for one shoot replication
	@DelModRestricted
	@POST
	@RestrictAdministration
	@Path("now")
	@Produces(MediaType.APPLICATION_JSON)
	public Response replicationNow(OrderedJSONObject reqBody) {
	
			// Runs in three phases. First the body is parsed and checked, with any KLMException
			// answered as 400. Next the config file and master role are decided. Last, replicate
			// is called and per-clone results are assembled. When replicationTargetFromConfig is
			// exactly "yes", hostname and port are never read and stay null for the replicate
			// call; otherwise both are required.
			final String METHOD_NAME = "replicationNow";
			debug.entry("server", CLASS_NAME, METHOD_NAME);
			
			OrderedJSONObject responseObjectFor200 = new OrderedJSONObject();
			OrderedJSONObject responseObjectFor500 = new OrderedJSONObject();
			JSONArray responseArrayFor200 = new JSONArray();
			JSONArray responseArrayFor500 = new JSONArray();
			String replicationTargetFromConfig = null;
			String hostname = null;
			Integer port = null;
			
			// Starts true and becomes false only after the master branch's host/port pairing check
			// passes; replicate is called only when it is false.
			boolean isHostPortInValid = true;
			// Counts processed result triples; it becomes the part after the slash in the header
			// value, e.g. a Range header "items=0-9" with two clones gives "items=0-9/2".
			int cloneCount = 0;
			// This first value, built with count 0, is what the early null or empty result replies
			// send; it is rebuilt after the loop.
			String headerValue = servletRequest.getHeader("Range")
					+ "/" + String.valueOf(cloneCount);
			// Cleared by the no-config branch, the not-master branch, or any clone returning rc 0
			// or 1; it decides which list is serialized at the end.
			boolean InternalServerError500 = true;	//assume 500 response
					
			try {
				verifyUserAuthentication();
			} catch (AuthVerificationException e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME,
						"Authentication Failed");
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return e.getResponse();
			}
		
			try {
				// Unknown keys are rejected before any value is read; this and the parameter
				// helpers below throw KLMException, which the catch turns into a 400 reply.
				super.validateRequestParameterNames (reqBody, NowValidParamNames);

				replicationTargetFromConfig = getParameterStringNonBlank(reqBody, "replicationTargetFromConfig");
				debug.trace("server", CLASS_NAME, METHOD_NAME, "get replicationTargetFromConfig parameter");
				// The comparison is case-sensitive, so "Yes" or "YES" still requires hostname and
				// port.
				if (replicationTargetFromConfig == null || !(replicationTargetFromConfig.equals("yes"))) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, "get hostname parameter");
					hostname = getParameterStringRequiredNonBlank(reqBody, "hostname");
					
					debug.trace("server", CLASS_NAME, METHOD_NAME, "get port parameter");
					port = getParameterIntRequired(reqBody, "port");
				}
	
				// The config check comes after body parsing, so a bad body gets 400 even when the
				// config file is missing.
				if(ReplicationConfigValidator.existsConfigFile() && rcv.validateConfigFileValues()) {
					isReplicationConfigFileValid = true;
					debug.trace("server", CLASS_NAME, METHOD_NAME, "config file OK");					
					if(ReplicationConfigValidator.isMaster()) {
						isReplicationConfigFileMaster = true;
						debug.trace("server", CLASS_NAME, METHOD_NAME, "Master server");						
						//if any of host or port was provided, then both must be provided.
						debug.trace("server", CLASS_NAME, METHOD_NAME, "validate hostname and port both coded");
						// A mismatched pair throws REPLICATION_MISSING_PARM with both values as
						// message arguments, and the catch answers it with 400.
						if((hostname == null && port != null) || (hostname != null && port == null)) { //check to make sure both are entered - error
							isHostPortInValid = true;
							throw new KLMException(REPLICATION_MISSING_PARM, new Object[] {hostname, port});
						}
						isHostPortInValid = false;
					} else {
						isReplicationConfigFileMaster = false;						
					}
				} else {
					isReplicationConfigFileValid = false;
				}
	
			} catch (KLMException e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
				return Util.errorResponse(HttpURLConnection.HTTP_BAD_REQUEST,
						Util.errorMessage(e, locale), locale);
	
			}
		
			// No config takes precedence over not-master; either case gives a one-entry 200 list
			// and a clone count of 0.
			try {	//check for no config first
				if(!isReplicationConfigFileValid) {
					InternalServerError500 = false;
					responseObjectFor200.put("code", REPLICATION_NO_CONFIG);
					responseObjectFor200.put("status", resource.getString(REPLICATION_NO_CONFIG));	
					responseArrayFor200.add(responseObjectFor200);
				} else if (!isReplicationConfigFileMaster) {
					InternalServerError500 = false;
					responseObjectFor200.put("code", REPLICATION_NOT_MASTER);
					responseObjectFor200.put("status", resource.getString(REPLICATION_NOT_MASTER));
					responseArrayFor200.add(responseObjectFor200);	
				} else {
					if (!isHostPortInValid) {				
						
						debug.trace("server", CLASS_NAME, METHOD_NAME, "Call replication.");
					    ArrayList resultArray = replicationService.replicate(userSession, hostname, port);
						debug.trace("server", CLASS_NAME, METHOD_NAME, "Back from replication.");
						String host = null;
						Integer portnum = null;
						Integer rc = null;
						
						//form the objects that will be added as replicationResult (below)
						debug.trace("server", CLASS_NAME, METHOD_NAME, "Read through results.");
						
						// Null and empty results both reply at once with the connection-error text
						// but with different literal codes, "-6" and "-7"; the header still
						// carries count 0.
						if (resultArray == null) {
							debug.trace("server", CLASS_NAME, METHOD_NAME, "resultArray is NULL, no valid clone details found");
							responseObjectFor200.put("code", "-6");
							responseObjectFor200.put("status", resource.getString(REPLICATION_CONNECTION_ERROR));
							responseArrayFor200.add(responseObjectFor200);
							return Util.successGUIResponse(responseArrayFor200.toString(), locale, headerValue);
						}
						if (resultArray.size() == 0) {
							debug.trace("server", CLASS_NAME, METHOD_NAME, "resultArray size is 0, no valid clone details found");
							responseObjectFor200.put("code", "-7");
							responseObjectFor200.put("status", resource.getString(REPLICATION_CONNECTION_ERROR));
							responseArrayFor200.add(responseObjectFor200);
							return Util.successGUIResponse(responseArrayFor200.toString(), locale, headerValue);
						}
						
						// results come as triples of host, port and return code
						for (int i = 0; i < resultArray.size(); i += 3) {
							cloneCount++;	//insure a clone entry is always there since could get more than 1 response
							debug.trace("server", CLASS_NAME, METHOD_NAME, "Counter = "+i);
							host = (String) resultArray.get(i);
							debug.trace("server", CLASS_NAME, METHOD_NAME, "hostname = "+host);
							portnum = (Integer) resultArray.get(i+1);
							debug.trace("server", CLASS_NAME, METHOD_NAME, "Port = "+portnum);
							rc = (Integer) resultArray.get(i+2);
							debug.trace("server", CLASS_NAME, METHOD_NAME, "rc = "+rc);
							
							// Once any clone returns 0 or 1 the flag stays false; only a run where
							// every rc is outside 0 and 1 keeps the 500 list.
							if(InternalServerError500) {	//checking for successful one to determine 200 vs 500
								if (rc == 0 || rc == 1) {	//0 = successful, 1 not needed, let's see if any are there
									InternalServerError500 = false;
								}
							}
							
							// Both lists are filled on every pass because the choice between them
							// is known only after the last clone; the Integer values are unboxed
							// to int for the builders.
							responseObjectFor200 = buildResponseObjectFor200(host, portnum, rc);		//don't assume one clone, add all of them
							responseArrayFor200.add(responseObjectFor200);			//collecting together the sub object to build on
							responseObjectFor500 = buildResponseObjectFor500(host, portnum, rc);		//Will be building both, need to figure out at end which 200 or 500 to use
							responseArrayFor500.add(responseObjectFor500);			//collecting together the sub object to build on
						}
					} 
				}
			} catch (KLMException e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, 
						e.getLocalizedMessage());
				e.printStackTrace();
				// A service exception during replicate returns an error response with HTTP 500 and
				// the exception's localized message.
				return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR,
						Util.errorMessage(e, locale), locale);
			}
		
			// Rebuilt with the final cloneCount so the header reports how many clones were
			// processed.
			headerValue = servletRequest.getHeader("Range")
					+ "/" + String.valueOf(cloneCount);
			
			// Both paths go through successGUIResponse; the flag only chooses which result list is
			// serialized as the body.
			if(InternalServerError500) {	//return 500
				return Util.successGUIResponse(responseArrayFor500.toString(), locale, headerValue);
			} else {
				return Util.successGUIResponse(responseArrayFor200.toString(), locale, headerValue);
			}
		
	}
	/**
	 * Maps one clone's rc to a code and status. The host:port suffix is added only when host is
	 * non-null and port is non-zero. Example: rc -4, host "h1", port 1111 gives
	 * REPLICATION_TIMEOUT with status "<timeout text> h1:1111".
	 */
	private OrderedJSONObject buildResponseObjectFor200(String host, int port, int rc) throws KLMException {
		final String METHOD_NAME = "buildResponseObjectFor200";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		debug.trace("server", CLASS_NAME, METHOD_NAME, "rc = "+rc);
		OrderedJSONObject responseObject = new OrderedJSONObject();
		if (rc == 0) {
			if(host != null && port != 0) {
				responseObject.put("code", REPLICATION_SUCCESSFUL);
				responseObject.put("status", resource.getString(REPLICATION_SUCCESSFUL)+" "+host+":"+port);
			} else {
				responseObject.put("code", REPLICATION_SUCCESSFUL);
				responseObject.put("status", resource.getString(REPLICATION_SUCCESSFUL));
			}
		} else if (rc == 1) {
			if(host != null && port != 0) {
				responseObject.put("code", REPLICATION_NOT_REQUIRED);
				responseObject.put("status", resource.getString(REPLICATION_NOT_REQUIRED)+" "+host+":"+port);
			} else {
				responseObject.put("code", REPLICATION_NOT_REQUIRED);
				responseObject.put("status", resource.getString(REPLICATION_NOT_REQUIRED));
			}
		} else if (rc == -1 || rc == -5) {
			if(host != null && port != 0) {
				responseObject.put("code", REPLICATION_FAILED);
				responseObject.put("status", resource.getString(REPLICATION_FAILED)+" "+host+":"+port);
			} else {
				responseObject.put("code", "CTGKM2237E");
				responseObject.put("status", resource.getString("CTGKM2237E"));
			}
		} else if (rc == -2) {
			if(host != null && port != 0) {
				responseObject.put("code", REPLICATION_CONNECTION_ERROR);
				responseObject.put("status", resource.getString(REPLICATION_CONNECTION_ERROR)+" "+host+":"+port);
			} else {
				responseObject.put("code", REPLICATION_CONNECTION_ERROR);
				responseObject.put("status", resource.getString(REPLICATION_CONNECTION_ERROR));
			}
		} else if (rc == -3) {
			if(host != null && port != 0) {	
				responseObject.put("code", REPLICATION_VALIDATION_ERROR);
				responseObject.put("status", resource.getString(REPLICATION_VALIDATION_ERROR)+" "+host+":"+port);
			} else {
				responseObject.put("code", REPLICATION_VALIDATION_ERROR);
				responseObject.put("status", resource.getString(REPLICATION_VALIDATION_ERROR));			
			}
		} else if (rc == -4) {
			if(host != null && port != 0) {	
				responseObject.put("code", REPLICATION_TIMEOUT);
				responseObject.put("status", resource.getString(REPLICATION_TIMEOUT)+" "+host+":"+port);	
			} else {
				responseObject.put("code", REPLICATION_TIMEOUT);
				responseObject.put("status", resource.getString(REPLICATION_TIMEOUT));				
			}
		} else {
			if(host != null && port != 0) {	
				responseObject.put("code", REPLICATION_FAILED);
				responseObject.put("status", resource.getString(REPLICATION_FAILED)+" "+host+":"+port);
			} else {
				responseObject.put("code", "CTGKM2237E");
				responseObject.put("status", resource.getString("CTGKM2237E"));
			}
		}	
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return responseObject;
	}

	/**
	 * Uses the same rc-to-code mapping as buildResponseObjectFor200 and differs only in the status
	 * text. For rc 0, -2, -3 and -4 the host:port suffix is appended even when host is null or
	 * port is 0, e.g. rc -2 with null host and port 0 gives "<text> null:0".
	 */
	private OrderedJSONObject buildResponseObjectFor500(String host, int port, int rc) throws KLMException {
		final String METHOD_NAME = "buildResponseObjectFor500";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		debug.trace("server", CLASS_NAME, METHOD_NAME, "rc = "+rc);
		OrderedJSONObject responseObject = new OrderedJSONObject();
		if (rc == 0) {
			if(host != null && port != 0) {
				responseObject.put("code", REPLICATION_SUCCESSFUL);
				responseObject.put("status", resource.getString(REPLICATION_SUCCESSFUL)+" "+host+":"+port);
			} else {
				responseObject.put("code", REPLICATION_SUCCESSFUL);
				responseObject.put("status", resource.getString(REPLICATION_SUCCESSFUL)+" "+host+":"+port);
			}
		} else if (rc == 1) {
			if(host != null && port != 0) {	
				responseObject.put("code", REPLICATION_NOT_REQUIRED);
				responseObject.put("status", resource.getString(REPLICATION_NOT_REQUIRED)+" "+host+":"+port);
			} else {
				responseObject.put("code", REPLICATION_NOT_REQUIRED);
				responseObject.put("status", resource.getString(REPLICATION_NOT_REQUIRED));
			}
		} else if (rc == -1 || rc == -5) {
			if(host != null && port != 0) {	
				responseObject.put("code", REPLICATION_FAILED);
				responseObject.put("status", resource.getString(REPLICATION_FAILED)+" "+host+":"+port);
			} else {
				responseObject.put("code", "CTGKM2237E");
				responseObject.put("status", resource.getString("CTGKM2237E"));
			}
		} else if (rc == -2) {
			if(host != null && port != 0) {	
				responseObject.put("code", REPLICATION_CONNECTION_ERROR);
				responseObject.put("status", resource.getString(REPLICATION_CONNECTION_ERROR)+" "+host+":"+port);
			} else {
				responseObject.put("code", REPLICATION_CONNECTION_ERROR);
				responseObject.put("status", resource.getString(REPLICATION_CONNECTION_ERROR)+" "+host+":"+port);
			}
		} else if (rc == -3) {
			if(host != null && port != 0) {
				responseObject.put("code", REPLICATION_VALIDATION_ERROR);
				responseObject.put("status", resource.getString(REPLICATION_VALIDATION_ERROR)+" "+host+":"+port);
			} else {
				responseObject.put("code", REPLICATION_VALIDATION_ERROR);
				responseObject.put("status", resource.getString(REPLICATION_VALIDATION_ERROR)+" "+host+":"+port);
			}
		} else if (rc == -4) {
			if(host != null && port != 0) {	
				responseObject.put("code", REPLICATION_TIMEOUT);
				responseObject.put("status", resource.getString(REPLICATION_TIMEOUT)+" "+host+":"+port);
			} else {
				responseObject.put("code", REPLICATION_TIMEOUT);
				responseObject.put("status", resource.getString(REPLICATION_TIMEOUT)+" "+host+":"+port);
			}
		} else {
			if(host != null && port != 0) {	
				responseObject.put("code", REPLICATION_FAILED);
				responseObject.put("status", resource.getString(REPLICATION_FAILED)+" "+host+":"+port);
			} else {
				responseObject.put("code", "CTGKM2237E");
				responseObject.put("status", resource.getString("CTGKM2237E"));
			}
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return responseObject;
	}
}
