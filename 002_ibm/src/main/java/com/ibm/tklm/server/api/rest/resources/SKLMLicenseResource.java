/*
 * Answers GET v1/license by calling LicenseValidator.isValidLicense() and returning the boolean as
 * isValid. A valid license adds code CTGKM6056I with its localized text, and an invalid one adds
 * CTGKM6057E. Either way the reply is a success response.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.config.SKLMSystemConfig;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.obfuscation.license.LicenseValidator;
import com.ibm.tklm.server.api.rest.Util;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 *  REST resource reporting whether the installed license is valid.
 */
@Path("v1/license")
public class SKLMLicenseResource extends APIResource {

    private final String CLASS_NAME = this.getClass().getCanonicalName();

    private SKLMSystemConfig config;

    HttpSession session;

    /** Constructor retrieves an instance of SKLMSystemConfig class */
    public SKLMLicenseResource(@Context HttpHeaders httpHeaders, @Context ServletContext context,
			@Context HttpServletRequest request) throws KLMException {
        super(httpHeaders, context, request);

        // getSession() with no argument creates a session when the request has none, so
        // constructing this resource always leaves a session attached to the request.
        session = request.getSession();

        config = SKLMSystemConfig.getInstance();
    }
    
       
    /**
     *  Reports whether the license is valid.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.serverManagement")
    public Response isValidLicense( @Context HttpHeaders hh ) {
        final String METHOD_NAME = "isValidLicense";
        
		debug.entry("server", CLASS_NAME, METHOD_NAME );
        OrderedJSONObject message = new OrderedJSONObject();
        // The check runs again on every call; this resource caches nothing.
        boolean isValid = LicenseValidator.isValidLicense();
        debug.trace("server", CLASS_NAME, METHOD_NAME, "LicenseValidator:isvalid="+isValid);
        message.put( "isValid", isValid);
        // An invalid license still comes back with a success status, so callers must read isValid
        // or the code rather than the HTTP status.
        if (isValid) {
            message.put("code", "CTGKM6056I");
            message.put("message", this.resource.getString("CTGKM6056I"));
        } else {
            message.put("code", "CTGKM6057E");
            message.put("message", this.resource.getString("CTGKM6057E"));
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse( message, this.locale );
    }
}
