/*
 * Serves a GET health endpoint that reports, as JSON booleans, whether the server's listeners and
 * database respond. With no query string it returns a single "overall" flag. With a componentType
 * parameter it returns one flag keyed by the lowercased component name. A listener counts as
 * running when its configured port cannot be bound locally. The database counts as reachable when
 * a read-only check finishes on a worker thread within ten seconds. Bad or empty component names
 * get 400, and a KLMException from parameter validation or configuration loading gets 500.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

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
import javax.ws.rs.core.Response;

@Path("v1/health")
public class SKLMHealthResource extends APIResource {
	/**
	 * Taken from the runtime class and used only as the label in debug entry, exit and trace
	 * calls.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	HttpSession session;

	/**
	 * Whitelist of accepted query parameter names, filled once in the static block and checked on
	 * every request before any branch runs.
	 */
	private static final ArrayList<String> getValidParamNames = new ArrayList<String>();

	static {
		getValidParamNames.add("componentType");
	}

	public SKLMHealthResource(@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		session = request.getSession();
	}

	/**
	 * Compared to componentType ignoring case, and the lowercased constant name becomes the JSON
	 * key, so IPP_SSL is answered as {"ipp_ssl": ...}.
	 */
	public static enum ComponentType {IPP, IPP_SSL, KMIP, REST, GUI, DATABASE, AGENT};
	
	@GET
	@Produces("application/json")
	@SwaggerDescription(tag = "tag.serverManagement")
	public Response systemDetails(@Context HttpHeaders hh,
			@QueryParam("componentType") String componentType) {
		String METHOD_NAME = "systemDetails";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		Response response = null;

		try {
			validateRequestParameterNames(servletRequest, getValidParamNames);
			// Overall status is chosen only when the parameter is absent and the whole query
			// string is null or blank. A request such as "?componentType=" gives an empty string
			// rather than null, so it falls to the 400 branch below.
			if (componentType == null && (servletRequest.getQueryString() == null || servletRequest.getQueryString().trim().length() == 0)) {
				Config config = TKLMUtil.getConfig();
				response = getOverallStatus(config);
			} else if (componentType == null || componentType.trim().length() <= 0) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "CTGKM6002E");
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(400, Util.errorMessage(
						new KLMException("CTGKM6002E"), locale), locale);
			} else if (!validateComponentType(componentType)) {
				return Util.errorResponse(400, Util.errorMessage(
						new KLMException("CTGKM3471E", new Object[] { componentType }), locale), locale);
			} else {
				Config config = TKLMUtil.getConfig();
				response = getComponentStatus(config, componentType);
			}

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(500, Util.errorMessage(
					new KLMException(e), locale), locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return response;
	}
	
	/**
	 * Matches against each of the seven ComponentType constants by hand, so a new constant must be
	 * added here and in getComponentStatus.
	 */
	private boolean validateComponentType(String componentType) {
		return (ComponentType.IPP.toString().equalsIgnoreCase(componentType)
				|| ComponentType.IPP_SSL.toString().equalsIgnoreCase(componentType)
				|| ComponentType.KMIP.toString().equalsIgnoreCase(componentType)
				|| ComponentType.GUI.toString().equalsIgnoreCase(componentType)
				|| ComponentType.REST.toString().equalsIgnoreCase(componentType)
				|| ComponentType.DATABASE.toString().equalsIgnoreCase(componentType)
				|| ComponentType.AGENT.toString().equalsIgnoreCase(componentType)
			);
	}
	
	/**
	 * GUI and REST are fixed at true because a request reaching this method means those layers are
	 * serving. The checks run one after another, so the database check can add up to ten seconds
	 * to the response.
	 */
	private Response getOverallStatus(Config config) {
		String METHOD_NAME = "getOverallStatus";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject message = new OrderedJSONObject();
		boolean isIPPRunning = isPortRunning(config, "TransportListener.tcp.port");
		boolean isIPPSSLRunning = isPortRunning(config, "TransportListener.ssl.port");
		boolean isKMIPRunning = isPortRunning(config, "KMIPListener.ssl.port");
		boolean isGUIRunning = true;
		boolean isRESTRunning = true;
		boolean isDBConnectionAvailable = false;
		try {
			// The read-only flag it returns is discarded. Only completing without an exception
			// counts, so a read-only database still reports as available.
			isDBReadOnly();
			isDBConnectionAvailable = true;
		} catch (KLMException e) {
			isDBConnectionAvailable = false;
		}

		boolean overallStatus = (isIPPRunning && isIPPSSLRunning && isKMIPRunning && isGUIRunning && isRESTRunning && isDBConnectionAvailable);
		message.put("overall", overallStatus);
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(message, locale);
	}
	
	private Response getComponentStatus(Config config, String componentType) {
		String METHOD_NAME = "getComponentStatus";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject message = new OrderedJSONObject();
		// The branch order mirrors validateComponentType. The caller validates first, so one
		// branch always puts a key into the message.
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
				isDBReadOnly();
				isDBConnectionAvailable = true;
			} catch (KLMException e) {
				isDBConnectionAvailable = false;
			}
			message.put(ComponentType.DATABASE.toString().toLowerCase(), isDBConnectionAvailable);
		} else if (ComponentType.AGENT.toString().equalsIgnoreCase(componentType)) {
			// The agent port is probed only inside a container. Elsewhere the agent is reported
			// false without checking any port.
			if (PropertyChecker.isRunningInContainer()) {
				message.put(ComponentType.AGENT.toString().toLowerCase(), isPortRunning(config, "AgentListener.ssl.port"));
			} else {
				message.put(ComponentType.AGENT.toString().toLowerCase(), false);
			}
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(message, locale);

	}

	/**
	 * The result is the inverse of isPortAvailable. For example, when a listener already holds
	 * port 5696, the bind fails, availability is false and the component reports running. A
	 * KLMException from the config lookup reports not running.
	 */
	private boolean isPortRunning(Config config, String portCfgName) {
		boolean isPortRunning = false;
		try {
			String portStr = (String)config.get(portCfgName);
			int port = Integer.parseInt(portStr);
			isPortRunning = !this.isPortAvailable(port);
		} catch (KLMException e) {
			isPortRunning = false;
		}
		
		return isPortRunning;
	}

	// A port counts as available if a server socket can be bound to it
	public boolean isPortAvailable(int port) {
		final String methodName = "isPortAvailable()";
		debug.entry("all", CLASS_NAME, methodName);
		boolean isPortAvailable = false;
		ServerSocket serverSock = null;
		try {
			// The socket serves only as a probe and is closed in finally, so the check itself
			// never keeps the port bound.
			serverSock = new ServerSocket(port);
			serverSock.setReuseAddress(true);
			isPortAvailable = true;
			debug.trace("all", CLASS_NAME, methodName, "isPortAvailable = " + isPortAvailable);
		} catch (BindException e) {
			debug.trace("all", CLASS_NAME, methodName, (port + " is occupied"));
		} catch (IOException e) {
			// Any other I/O failure also leaves availability false, so isPortRunning treats the
			// port as running.
			debug.trace("all", CLASS_NAME, methodName, e);
		} finally {
			if (serverSock != null) {
				try {
					serverSock.close();
				} catch (IOException e) {
				}
			}
			debug.exit("all", CLASS_NAME, methodName);
		}

		return isPortAvailable;
	}

	/**
	 * An inner class so an executor thread can run the data store check, letting the caller stop
	 * waiting if the call hangs.
	 */
	class DBChecker implements Callable<Boolean> {
		@Override
		public Boolean call() throws Exception {
			return APIUtil.getDataStore().isDBReadonly();
		}
	};

	/**
	 * Each call builds its own single-thread executor. shutdownNow in finally interrupts a task
	 * still running after the wait and releases the thread.
	 */
	public Boolean isDBReadOnly() throws KLMException {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		DBChecker sqlExecutor = new DBChecker();
		Future<Boolean> future = executor.submit(sqlExecutor);

		Boolean isDBReadOnly = null;
		try {
			// A timeout, an interruption or an exception from the check is wrapped in a
			// KLMException.
			isDBReadOnly = future.get(10L, TimeUnit.SECONDS);
			// The exception thrown here for a null result is caught by the block below and wrapped
			// a second time.
			if (isDBReadOnly == null)
				throw new KLMException();
		} catch (Exception ex) {
			throw new KLMException(ex);
		} finally {
			executor.shutdownNow();
		}
		return isDBReadOnly;
	}
}
