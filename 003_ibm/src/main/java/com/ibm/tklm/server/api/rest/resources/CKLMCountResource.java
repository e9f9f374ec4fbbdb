/*
 * Returns counts of pending or expiring objects over REST, either for all types at once or for a
 * comma-separated list of names given in a query or path parameter. Both endpoints verify
 * authentication, then resolve each requested name to one call on a count service. The result maps
 * each name plus "Count" to its count as a string. An unknown name anywhere in the list fails the
 * whole request with CTGKM6002E as a 400. CTGKM3023E errors give a 500 with the original message,
 * and other failures a 500 wrapping the exception.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.CountService;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Resource to retrieve count of the objects
 * 
 */
@Path("v1/ckms/counts")
public class CKLMCountResource extends APIResource {
	/**
	 * A count service is created for each resource instance, and every count call passes
	 * this.userSession.
	 */
	private CountService service = new CountService();
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	/**
	 * countType is the only query parameter name accepted by the query form of the endpoint.
	 */
	private final static ArrayList<String> getValidParamNames = new ArrayList<String>();
    
	static {
		getValidParamNames.add("countType");
    }

	public CKLMCountResource(@Context HttpHeaders hh,
			@Context ServletContext context,
			@Context HttpServletRequest request) throws KLMException {
		super(hh, context, request);
	}

	/**
	 * Get count of the objects whose names are in the property comma separated.
	 * Ex: counts?countType=key1,key2
	 * @param hh HttpHeader
	 * @param countTypes property names
	 * @return Response object 
	 */
	 @GET
	 @Produces({ MediaType.APPLICATION_JSON})
	 @SwaggerDescription(tag="tag.serverManagement")
	 public Response counts(@Context HttpHeaders hh, @QueryParam("countType") String countTypes) {
	
		final String METHOD_NAME = "counts";
		debug.entry("server",CLASS_NAME,METHOD_NAME);
		
		// verify the user authentication
		Response response = null;
		try { this.verifyUserAuthentication();} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		try {
			// Validate query parameter names sent on URI
			validateRequestParameterNames(servletRequest, getValidParamNames);
			// No countType and an empty query string return every count, and a non-blank countType
			// returns the listed ones. Anything else, such as "?countType=" or "?countType=%20",
			// falls through to a 400.
			if ((countTypes == null) && (servletRequest.getQueryString() == null || servletRequest.getQueryString().trim().length() == 0))
				response = getCountsAll();
			else if (countTypes != null && countTypes.trim().length() > 0)
				response = getCounts(countTypes);
			else {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "CTGKM6002E");
				debug.exit("server",CLASS_NAME,METHOD_NAME);
				return Util.errorResponse(400, Util.errorMessage(new KLMException("CTGKM6002E"), this.locale), this.locale);
			}
		} catch (KLMException e) {
			// Message IDs are matched with contains rather than equality, and the 6002E case
			// answers with a newly built exception instead of the caught one.
			if (e.getMessageID().contains("CTGKM3023E")) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(500, Util.errorMessage(e, this.locale), this.locale);
			} else if (e.getMessageID().contains("CTGKM6002E")) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "CTGKM6002E");
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(400, Util.errorMessage(new KLMException("CTGKM6002E"), this.locale), this.locale);
			}
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(500, Util.errorMessage(new KLMException(e), this.locale), this.locale);
		}
		 
		debug.exit("server",CLASS_NAME,METHOD_NAME);
		return response;
   	}
   	
   	/**
	 * Get count of the objects whose names are in the property comma separated
     * .Ex: counts/key1,key2
     * @param hh HttpHeader
     * @param countType property names
     * @return Response object 
     */
    @GET
	@Path("{countType}")
	@Produces({ MediaType.APPLICATION_JSON})
	@SwaggerDescription(tag="tag.serverManagement")
	public Response count(@Context HttpHeaders hh, @PathParam("countType") String countType) {
    	
    	final String METHOD_NAME = "count";
		debug.entry("server",CLASS_NAME,METHOD_NAME);
		
		// verify the user authentication
		Response response = null;
		try { this.verifyUserAuthentication();} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			// The path form skips parameter-name validation and the blank checks and passes the
			// segment straight to getCounts, so counts/PendingDevice,PendingClientCert returns two
			// entries.
			response = getCounts(countType);
		} catch (KLMException e) {
			if (e.getMessageID().contains("CTGKM3023E")) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(500, Util.errorMessage(e, this.locale), this.locale);
			} else if (e.getMessageID().contains("CTGKM6002E")) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "CTGKM6002E");
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(400, Util.errorMessage(new KLMException("CTGKM6002E"), this.locale), this.locale);
			}
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(500, Util.errorMessage(new KLMException(e), this.locale), this.locale);
		}
		
		debug.exit("server",CLASS_NAME,METHOD_NAME);
		return response;
	}
   	
    private Response getCountsAll() throws KLMException {
		final String METHOD_NAME = "getCountsAll";
		debug.entry("server",CLASS_NAME,METHOD_NAME);

		// The cast requires the service to return a HashMap, and its entries are returned without
		// change.
		HashMap<String, String> map = (HashMap<String, String>)service.getCountsAll(this.userSession);

		debug.exit("server",CLASS_NAME,METHOD_NAME);
		return Util.successResponse(map, this.locale);
	}

	/**
	 * Get counts of the objects whose names are in the property comma separated. 
	 * @param propertyNames property names.
	 * @return Response object with counts of the objects
	 * @throws KLMException
	 */
	private Response getCounts(String propertyNames) throws KLMException {
		final String METHOD_NAME = "getCounts";
		debug.entry("server",CLASS_NAME,METHOD_NAME);

		HashMap<String, String> map = new HashMap<String, String>();
		int count = 0;
		
		// StringTokenizer drops empty tokens but does not trim. So
		// "PendingDevice,,LowKeyKeyGroups" or "PendingDevice," works, while "PendingDevice,
		// LowKeyKeyGroups" fails on " LowKeyKeyGroups". Keys keep the caller's spelling, so
		// "pendingdevice" becomes the key "pendingdeviceCount", and a repeated name overwrites its
		// earlier entry.
		if (propertyNames.contains(",")) {
			StringTokenizer strs = new StringTokenizer(propertyNames, ",");
			String propName = null;
			
			while (strs.hasMoreElements()) {
				propName = strs.nextElement().toString();
				count = getCount(propName);
				map.put(propName+"Count", count +"");
			}
			
		} else {
			// Without a comma the whole string, spaces included, is matched as a single name.
			count = getCount(propertyNames);
			map.put(propertyNames+"Count", count+"");
		}
		
		debug.exit("server",CLASS_NAME,METHOD_NAME);
			
		return Util.successResponse(map, this.locale);
	}

	/**
	 * Get count of the objects
	 * 
	 * @param propertyName
	 * @return count of the objects
	 */
	private int getCount(String propertyName) throws KLMException {
		final String METHOD_NAME = "getCount";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		int count = 0;
		if (propertyName.equalsIgnoreCase("PendingDevice")) {
			count = service.getPendingDeviceCount(this.userSession);
		} else  if (propertyName.equalsIgnoreCase("LowKeyKeyGroups")) {
			count = service.getLowKeyKeyGroupsCount(this.userSession);
		} else if (propertyName.equalsIgnoreCase("PendingCertificates")) {
			count = service.getPendingCertificatesCount(this.userSession);
		} else if (propertyName.equalsIgnoreCase("ExpiringCertificates")) {
			count = service.getExpiringCertificatesCount(this.userSession);
		} else if (propertyName.equalsIgnoreCase("PendingClientCert")) {
			count = service.getPendingClientCertCount(this.userSession);
		} else {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "CTGKM6002E");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			throw new KLMException("CTGKM6002E");
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return count;
	}
}
