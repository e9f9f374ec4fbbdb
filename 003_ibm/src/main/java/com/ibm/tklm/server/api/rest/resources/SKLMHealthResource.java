/*
 * Serves the v1/health REST endpoints, which report whether the key server's listeners and
 * database look alive. Both endpoints first call validateHealthAuthToken; a non-null result from
 * it is returned as is. A status is worked out by trying to bind each configured listener port: a
 * port that cannot be bound counts as running. The database is checked on a separate thread with a
 * 10-second limit. The plain status endpoint returns only an HTTP code, while the base endpoint
 * returns JSON with either an overall flag or one component's flag.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.licenseuploader.scheduler.LicenseMatricsUploaderTaskService;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/health")
public class SKLMHealthResource extends APIResource {

    /**
     * Class name passed to every debug entry, exit and trace call in this class.
     */
    private final String CLASS_NAME = getClass().getCanonicalName();
    HttpSession session;

	public SKLMHealthResource(
			@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		// The servlet getSession() call creates a session when the request has none, so each
		// resource instance holds one.
		this.session = request.getSession();
	}

	/**
	 * Query values are matched to these names ignoring case, and the lower-cased name becomes the
	 * JSON key in getComponentStatus.
	 */
	public static enum ComponentType {
	    IPP, IPP_SSL, KMIP, REST, GUI, DATABASE, AGENT, LICENSE;
	};

	/**
	 * Allowed query parameter names handed to validateRequestParameterNames; componentType is the
	 * only entry.
	 */
	private static final ArrayList<String> getValidParamNames = new ArrayList<String>();

	static {
		getValidParamNames.add("componentType");
	}

	/**
	 * GET v1/health/status answers with an empty 200 when getOverallStatus is true and an empty
	 * 500 when it is false. A KLMException raised here becomes a 500 error message in the request
	 * locale.
	 */
	@GET
	@Path("status")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.serverManagement")
	public Response liveness() {
		final String METHOD_NAME = "liveness";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		Response response = null;

		try {
			Config config = TKLMUtil.getConfig();

			//Check auth token
			response = validateHealthAuthToken(config);
			// A non-null value is an error response that validateHealthAuthToken has already
			// built, so no status checks run.
			if (response != null) {
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return response;
			}

			boolean overallStatus = getOverallStatus(config);
			if (overallStatus) {
				response = Response.ok().build();
			} else {
				response = Response.serverError().build();
			}

		} catch (KLMException e) {
	        debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
	        debug.exit("server", CLASS_NAME, METHOD_NAME);
	        return Util.errorResponse(500,
	                Util.errorMessage(new KLMException(e), locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return response;
	}

	/**
	 * GET v1/health returns {"overall": true|false} when there is no query string, or a
	 * single-component object when componentType names a valid component.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.serverManagement")
	public Response systemDetails(@Context HttpHeaders hh,
			                      @QueryParam("componentType") String componentType) {
		final String METHOD_NAME = "systemDetails";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		Response response = null;

		try {
			Config config = TKLMUtil.getConfig();

			//Check auth token
			response = validateHealthAuthToken(config);
			if (response != null) {
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return response;
			}

			// Check invalid parameters
			validateRequestParameterNames(servletRequest, getValidParamNames);

		    // The overall view needs both no componentType and an empty or absent query string.
		    // For example, "?componentType=" gives an empty value and ends in 400 CTGKM6002E
		    // rather than the overall view.
		    if ((componentType == null) && ((servletRequest.getQueryString() == null) || servletRequest.getQueryString().trim().length() ==0)) {
		    	response = getOverallStatusResponse(config);
		    } else {
		    	if (componentType == null || componentType.trim().length() <= 0) {
			        debug.trace("server", CLASS_NAME, METHOD_NAME, "CTGKM6002E");
			        debug.exit("server", CLASS_NAME, METHOD_NAME);
			        return Util.errorResponse(400,
			                Util.errorMessage(new KLMException("CTGKM6002E"), locale), locale);
		    	}
		    	//Check for componentType is either ("IPP", "IPP_SSL", "KMIP", "REST", "GUI", "DATABASE", "AGENT", "LICENSE") otherwise throw "CTGKM3471E error
		    	if (!validateComponentType(componentType)) {
			        return Util.errorResponse(400,
			                Util.errorMessage(new KLMException("CTGKM3471E", new Object[] {componentType}), locale), locale);
		    	}

		    	response = getComponentStatus(config, componentType);
		    }
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
	        debug.exit("server", CLASS_NAME, METHOD_NAME);
	        return Util.errorResponse(500,
	                Util.errorMessage(new KLMException(e), locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return response;
	}

	/**
	 * True only when the value equals one of the eight enum names ignoring case; a null value
	 * yields false because equalsIgnoreCase(null) is false.
	 */
	private boolean validateComponentType(String componentType) {
		return (ComponentType.IPP.toString().equalsIgnoreCase(componentType) ||
				ComponentType.IPP_SSL.toString().equalsIgnoreCase(componentType) ||
				ComponentType.KMIP.toString().equalsIgnoreCase(componentType) ||
				ComponentType.GUI.toString().equalsIgnoreCase(componentType) ||
				ComponentType.REST.toString().equalsIgnoreCase(componentType) ||
				ComponentType.DATABASE.toString().equalsIgnoreCase(componentType) ||
				ComponentType.AGENT.toString().equalsIgnoreCase(componentType) ||
				ComponentType.LICENSE.toString().equalsIgnoreCase(componentType));
	}

	/**
	 * Returns null when the caller may proceed and an error response otherwise. A normal
	 * authentication failure outside a container returns the failure's own response. In a
	 * container it falls back to the Health-Authorization header, which must equal the configured
	 * health token exactly (case-sensitive).
	 */
	private Response validateHealthAuthToken(Config config) throws KLMException {
		final String METHOD_NAME = "getOverallStatus";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			if (!PropertyChecker.isRunningInContainer()) {
		        debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
		        debug.exit("server", CLASS_NAME, METHOD_NAME);
		        return e.getResponse();
			} else {
			    // In a container, fall back to the health authorization token header
			    String healthAuthorizationStr = TKLMUtil.getHealthAuthorizationToken();

				// With no health token configured, every container request that failed normal
				// authentication gets 400 CTGKM3502E, whatever header it sends.
				if (healthAuthorizationStr == null || healthAuthorizationStr.isEmpty()) {
			        debug.trace("server", CLASS_NAME, METHOD_NAME, "CTGKM3502E");
			        debug.exit("server", CLASS_NAME, METHOD_NAME);
			        return Util.errorResponse(400,
			                Util.errorMessage(new KLMException("CTGKM3502E"), locale), locale);
				}

				// The configured string is the receiver, so a missing header (null) counts as a
				// mismatch and gives 400 CTGKM3503E.
				if (!healthAuthorizationStr.equals(servletRequest.getHeader("Health-Authorization"))) {
			        debug.trace("server", CLASS_NAME, METHOD_NAME, "CTGKM3503E");
			        debug.exit("server", CLASS_NAME, METHOD_NAME);
			        return Util.errorResponse(400,
			                Util.errorMessage(new KLMException("CTGKM3503E"), locale), locale);
				}
			}
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return null;
	}

	/**
	 * Wraps the combined check as a one-key JSON object, for example {"overall": false} when the
	 * database is unreachable.
	 */
	private Response getOverallStatusResponse(Config config) {
		final String METHOD_NAME = "getOverallStatus";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject message = new OrderedJSONObject();

		boolean overallStatus = getOverallStatus(config);

		message.put("overall", overallStatus);

		debug.exit("server", CLASS_NAME, METHOD_NAME);

		return Util.successResponse(message, locale);
	}

	/**
	 * ANDs the plain IPP port probe, the two SSL listener probes, fixed true values for GUI and
	 * REST, and the database check. The agent and license states do not count toward this result.
	 */
	private boolean getOverallStatus(Config config) {

		boolean isIPPRunning   = isPortRunning(config, "TransportListener.tcp.port");
		boolean isIPPSSLRunning = false;
		boolean isKMIPRunning  = false;

		// When no server certificate is in use, the SSL and KMIP listeners are not probed and
		// count as up, so only the TCP port and the database can fail the result.
		if (MultimasterUtil.isServerCertInUse()) {
			isIPPSSLRunning = isPortRunning(config, "TransportListener.ssl.port");
			isKMIPRunning   = isPortRunning(config, "KMIPListener.ssl.port");
		} else {
			isIPPSSLRunning = true;
			isKMIPRunning   = true;
		}

		boolean isGUIRunning  = true;
		boolean isRESTRunning = true;

		boolean isDBConnectionAvailable = false;

		// A database error or a timeout beyond 10 seconds counts as down instead of failing the
		// request.
		try {
			isDBConnectionAvailable = isDBConnected();
		} catch (KLMException e) {
			isDBConnectionAvailable = false;
		}

		return (isIPPRunning && isIPPSSLRunning && isKMIPRunning &&
				                 isGUIRunning && isRESTRunning && isDBConnectionAvailable);
	}

	/**
	 * Builds a single-key object for the requested component, for example "kmip" gives {"kmip":
	 * true} when the KMIP SSL port is bound. AGENT is probed only outside a container and LICENSE
	 * is read only inside one; otherwise both report false.
	 */
	private Response getComponentStatus(Config config, String componentType) {
		final String METHOD_NAME = "getComponentStatus";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject message = new OrderedJSONObject();

		if (ComponentType.IPP.toString().equalsIgnoreCase(componentType)) {
			message.put(ComponentType.IPP.toString().toLowerCase(), isPortRunning(config, "TransportListener.tcp.port"));
		} else if (ComponentType.IPP_SSL.toString().equalsIgnoreCase(componentType)) {
			message.put(ComponentType.IPP_SSL.toString().toLowerCase(), isPortRunning(config, "TransportListener.ssl.port"));
		} else if (ComponentType.KMIP.toString().equalsIgnoreCase(componentType)) {
		    message.put(ComponentType.KMIP.toString().toLowerCase(), isPortRunning(config, "KMIPListener.ssl.port"));
		} else if (ComponentType.GUI.toString().equalsIgnoreCase(componentType)) {
			message.put(ComponentType.GUI.toString().toLowerCase(), true);
		} else if (ComponentType.REST.toString().equalsIgnoreCase(componentType)) {
			message.put(ComponentType.REST.toString().toLowerCase(), true);
		} else if (ComponentType.DATABASE.toString().equalsIgnoreCase(componentType)) {
			boolean isDBConnectionAvailable = false;

			try {
				isDBConnectionAvailable = isDBConnected();
			} catch (KLMException e) {
				isDBConnectionAvailable = false;
			}

			message.put(ComponentType.DATABASE.toString().toLowerCase(), isDBConnectionAvailable);
		} else if (ComponentType.AGENT.toString().equalsIgnoreCase(componentType)) {
			if (!PropertyChecker.isRunningInContainer()) {
				message.put(ComponentType.AGENT.toString().toLowerCase(), isPortRunning(config, "AgentListener.ssl.port"));
			} else {
				message.put(ComponentType.AGENT.toString().toLowerCase(), false);
			}
		} else if (ComponentType.LICENSE.toString().equalsIgnoreCase(componentType)) {
			if (PropertyChecker.isRunningInContainer()) {
				message.put(ComponentType.LICENSE.toString().toLowerCase(), LicenseMatricsUploaderTaskService.isLicenseUploaderServiceCallStatus());
			} else {
				message.put(ComponentType.LICENSE.toString().toLowerCase(), false);
			}
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);

		return Util.successResponse(message, locale);
	}

	/**
	 * Reads the port number as a string from config, parses it, and inverts isPortAvailable. A
	 * KLMException from the config lookup is reported as not running.
	 */
	private boolean isPortRunning(Config config, String portCfgName) {
		boolean isPortRunning = false;

		try {
			String portStr = (String)config.get(portCfgName);
			int port = Integer.parseInt(portStr);

			// A port that cannot be bound is taken to be in use by the listener
			isPortRunning = !isPortAvailable(port);
		} catch (KLMException e) {
			isPortRunning = false;
		}

		return isPortRunning;
	}

	/**
	 * Tries to bind a ServerSocket on the port. Success means nothing is listening there, and the
	 * socket is closed again in finally. A BindException or other IOException returns false, so
	 * the caller reads the listener as running. Port 0 binds a random free port and so always
	 * reports available.
	 */
	public boolean isPortAvailable(int port) {
        final String methodName = "isPortAvailable()";
        debug.entry("all", CLASS_NAME, methodName);

        boolean isPortAvailable = false;

        ServerSocket serverSock = null;

        try {
            serverSock = new ServerSocket(port);
            serverSock.setReuseAddress(true);

            isPortAvailable = true;
            debug.trace("all", CLASS_NAME, methodName, "isPortAvailable = " + isPortAvailable);
        } catch (BindException bindException) {
            debug.trace("all", CLASS_NAME, methodName, port + " is occupied");
            return isPortAvailable;
        } catch (IOException ioException) {
            debug.trace("all", CLASS_NAME, methodName, ioException);
            return isPortAvailable;
        } finally {
        	// Runs on both the success path and the catch returns, so the probe socket never stays
        	// bound and blocks the real listener.
        	if (serverSock != null) {
        	    try {
        	    	serverSock.close();
        	    } catch (IOException e) {
        	        /* should not be thrown */
        	    }
        	}
        	debug.exit("all", CLASS_NAME, methodName);
        }

        return isPortAvailable;
    }

	/**
	 * Runs the data store's connection check on the executor thread so that isDBConnected can
	 * bound how long it waits.
	 */
	class DBChecker implements Callable<Boolean> {
		@Override
		public Boolean call() throws Exception {
			return APIUtil.getDataStore().isConnectedToDB();
		}
	}

    /**
     * Submits the check to a new single-thread executor and waits at most 10 seconds. A timeout,
     * an interrupt, an exception inside the check or a null result is rethrown as KLMException.
     * shutdownNow in finally interrupts a check that is still running so its thread can end.
     */
    public Boolean isDBConnected() throws KLMException {
	    ExecutorService executor = Executors.newSingleThreadExecutor();

	    DBChecker sqlExecutor = new DBChecker();

	    Future<Boolean> future = executor.submit(sqlExecutor);

        Boolean isDBConnected = null;
	    try {
	        isDBConnected = future.get(10, TimeUnit.SECONDS);
	        // This KLMException is caught by the catch below and wrapped once more, so callers get
	        // the same exception type as for a timeout.
	        if (isDBConnected == null) {
	            throw new KLMException();
	        }
	    } catch (Exception ex) {
	        throw new KLMException(ex);
	    } finally {
	        executor.shutdownNow();
	    }

	    return isDBConnected;
	}
}
