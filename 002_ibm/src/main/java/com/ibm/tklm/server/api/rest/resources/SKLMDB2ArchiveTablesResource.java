/*
 * Exposes a POST endpoint that archives the device audit table through ExportService once the
 * caller passes the authentication check. It answers 201 with a confirmation message, or, on
 * failure, the exception's own response code with an error message.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.ExportService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * <pre>
 * Class to handle rest request related to SKLM archival.
 * </pre>
 */

@Path("v1/archive")
public class SKLMDB2ArchiveTablesResource extends APIResource {

	private final String CLASS_NAME = this.getClass().getCanonicalName();

	/**
	 * Both services are fetched from ServiceFactory each time a resource object is created.
	 */
	ConfigService configService = ServiceFactory.getConfigService();
	ExportService exportService = ServiceFactory.getExportService();

	private static final ArrayList<String> validArchiveTableRequestParamNames = new ArrayList<String>();

	private static final String PASSWORD = "password";

	static {
		validArchiveTableRequestParamNames.add("password");
	}

	public SKLMDB2ArchiveTablesResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
	}

	/**
	 * The archive call's return value is not part of the reply; a successful archive always
	 * answers 201 with message CTGKM3437I under the key message.
	 */
	@POST
	@Path("servedData")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.servedDataArchival")
	public Response archiveDevAudit() {

		final String METHOD_NAME = "archiveDevAudit";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject result = new OrderedJSONObject();
		String passwordToProtectArchiveFile = null;
		String archivedFileName = null;

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException avex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return avex.getResponse();
		}
		
		try {
			 archivedFileName = exportService.archiveDevAuditTable(userSession);
			 debug.trace("server", CLASS_NAME, METHOD_NAME, "Archive done");
			 result.put("message", resource.getFormattedString("CTGKM3437I",null));
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			result.put("error", resource.getFormattedString("CTGKM3438E", new Object[]{ex.getMessage()}));
			return Util.errorResponse(ex.getResponseCode(), result, locale);
		}
		return Util.successResponse(201, result, locale);

	}
}
