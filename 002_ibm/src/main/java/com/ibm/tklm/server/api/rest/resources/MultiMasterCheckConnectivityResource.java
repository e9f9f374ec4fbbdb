/*
 * Exposes a POST endpoint that reports whether a DB2 database at the given remoteHostname and
 * remoteDBPort accepts a connection made with this node's own database settings. After
 * authentication and parameter checks, it loads the local node instance from MultiMasterService
 * and decrypts its passwords. It then opens and closes a JDBC connection to the remote host, using
 * the local database name and credentials. The outcome is always sent in a 200 body as code 0 or
 * 1, not as an HTTP error status.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.Util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

@Path("v1/ckms/multimaster/connectivity")
public class MultiMasterCheckConnectivityResource extends APIResource {

	private final String CLASS_NAME = this.getClass().getCanonicalName();
	private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();
	
	/**
	 * Only these two keys are accepted in the body, and both are also required to be non-blank.
	 */
	private static final ArrayList<String> validRequestParamNames = new ArrayList<String>();
	static {
		validRequestParamNames.add("remoteHostname");
		validRequestParamNames.add("remoteDBPort");
	}

	public MultiMasterCheckConnectivityResource(@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
	}

	@POST
	@Produces("application/json")
	public Response checkConnectivityFromIncoming(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "checkConnectivityFromIncoming()";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject response = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		String ipHostName, dbPort;
		boolean credsValid = false;
		try {
			validateRequestParameterNames(reqBody, validRequestParamNames);
			ipHostName = getParameterStringRequiredNonBlank(reqBody, "remoteHostname");
			dbPort = getParameterStringRequiredNonBlank(reqBody, "remoteDBPort");
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		try {
			KMTMultiMasterInstance selfInstance = multiMasterService.getMyNodeInstance(userSession);
			MultimasterUtil.decryptPasswordsForInstance(selfInstance);
			String jdbcUrl = "jdbc:db2://" + ipHostName + ":" + Integer.parseInt(dbPort) + "/"
					+ selfInstance.getDbName();
			Connection connectionObj = null;
			try {
				Class.forName("com.ibm.db2.jcc.DB2Driver");
				connectionObj = DriverManager.getConnection(jdbcUrl, selfInstance.getDbUserName(),
						selfInstance.getDbPassword());
				if (connectionObj != null) {
					credsValid = true;
					debug.trace("server", CLASS_NAME, METHOD_NAME, "Connection successful");
					connectionObj.close();
				}
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Exception => " + e);
				if(e.getLocalizedMessage().contains(resource.getString("CTGKM3442I"))) {
					throw new KLMException("CTGKM3237E");
				}
				else {
					credsValid = true;
				}
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
		}
		if(credsValid) {
			response.put("code", "0");
		}
		else {
			response.put("code", "1");
		}		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(response, locale);
		
	}
}
