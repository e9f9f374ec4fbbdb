/*
 * Reports, as JSON, how far multi-master configuration has progressed for the caller's cluster.
 * After authentication it fetches the cluster's instances from MultiMasterService and maps each
 * host name to its numeric status. It returns code "0" when every instance is fully configured,
 * "1" when any is not, and "2" when there are none. The instances come from
 * getInstancesForMyCluster for the session, not from the path's clusterName.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.RestrictInContainer;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/multimaster/configuration")
public class MultiMasterConfigStatusResource extends APIResource {

	private final String CLASS_NAME = this.getClass().getCanonicalName();
	private MultiMasterService multiMasterService = ServiceFactory
			.getMultiMasterService();

	/**
	 * Numeric status levels stored on instances. This class compares only against
	 * STATUS_CONFIGURED.
	 */
	public static final int STATUS_NOT_CONFIGURED = 0;
	public static final int STATUS_NODES_CONFIGURED = 1;
	public static final int STATUS_AGENTS_CONFIGURED = 2;
	public static final int STATUS_DB2_CONFIGURED = 3;
	public static final int STATUS_WAS_CONFIGURED = 4;
	public static final int STATUS_CONFIGURED = 5;

	public MultiMasterConfigStatusResource(@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
	}

	@RestrictInContainer
	@GET
	@Path("{clusterName}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getStatusForName(@PathParam("clusterName") String clusterName) {
		final String METHOD_NAME = "getStatusForName()";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject message = new OrderedJSONObject();
		OrderedJSONObject nodes = new OrderedJSONObject();

		// Verifying valid user authentication
		try {
			 verifyUserAuthentication();
		 } catch (AuthVerificationException e) {
		 debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
		 debug.exit("server", CLASS_NAME, METHOD_NAME);
		 return e.getResponse();
		 }

		try {
			int counter = 0;
			List<KMTMultiMasterInstance> instances = multiMasterService.getInstancesForMyCluster(userSession);
			// An empty list produces a warning message with code "2" and no "nodes" entry.
			if (instances.size() == 0) {
				message.put("code", "2");
				message.put("message", resource.getFormattedString("CTGKM2947W", null));
			} else {
				for (KMTMultiMasterInstance instance : instances) {
					String ipHostname = instance.getIpHostname();
					int status = instance.getStatus();
					// Instances are keyed by host name, so two instances sharing a host leave only
					// the later status in "nodes". Both are still counted against
					// instances.size().
					nodes.put(ipHostname,status);
					if (instance.getStatus() == STATUS_CONFIGURED){
						counter++;
					}
				}
				// Every instance must have status 5 for code "0". Example: statuses 5, 5 and 2
				// give counter 2 against size 3, so the result is code "1" with all three hosts
				// listed.
				if(counter == instances.size()){
					// Success :  Status is configured
					message.put("code", "0");
					message.put("message", resource.getFormattedString("CTGKM2945I", null));
					message.put("nodes", nodes);
				} else {
					// Failure : Status is not configured
					message.put("code", "1");
					message.put("message", resource.getFormattedString("CTGKM2946E", null));
					message.put("nodes", nodes);
				}
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            e.printStackTrace();
			// Service errors are returned through errorResponse with HTTP 200, so callers must
			// inspect the body rather than the status code to detect a failure.
			return Util.errorResponse(HttpServletResponse.SC_OK,
					Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(message, locale);
	}
}
