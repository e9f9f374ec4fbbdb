/*
 * Answers a GET by reporting the product, build, WebSphere, DB2, Java, OS and agent versions as
 * one JSON object. After authentication, a Versions value is fetched from InfoService using the
 * inherited userSession. Its seven fields are copied under fixed keys, in a fixed order, and the
 * object is returned through Util.successResponse. A KLMException from getVersions is not caught
 * here and propagates from versionInfo, as its signature declares.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.tklm.server.api.InfoService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/versionInfo")
public class VersionInfoResource extends APIResource {
    /**
     * Assigned in the constructor and used once per request.
     */
    private InfoService infoService;
    
    /**
     * Key names for the JSON reply. Because the object is ordered, the sequence of puts below sets
     * the order of keys in the output.
     */
    private final String TKLM_VERSION = "tklm_version";
    private final String BUILD_LEVEL = "build_level";
    private final String DB2_VERSION = "db2_version";
    private final String WAS_VERSION = "was_version";
    private final String JAVA_VERSION = "java_version";
    private final String OS_VERSION = "os_version";
    private final String AGENT_VERSION = "agent_version";  
    
    private final String CLASS_NAME = this.getClass().getName();
    
    /**
     * Takes the service from ServiceFactory after the superclass has been set up with the injected
     * context.
     */
    public VersionInfoResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
        super(httpHeaders, servletContext, request);
        this.infoService = ServiceFactory.getInfoService();
    }
    
    /**
	 * Get the version 
	 * 
	 * @return the product, build, WebSphere, DB2, Java, OS and agent versions
	 */
	
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response versionInfo(@Context HttpHeaders hh) throws KLMException {
    	final String METHOD_NAME = "versionInfo()";
    	debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject message = new OrderedJSONObject();         
        
        //Verify user authentication
        try {
            // A failed check returns its prepared response before any version data is fetched.
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
        	debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
        	debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        debug.entry("server", CLASS_NAME, "versionInfo()");

		// Runs with no try block, so a KLMException leaves the method without debug.exit being
		// logged.
		Versions versions = this.infoService.getVersions(this.userSession);

        // Each getter's value is stored as returned, in the order tklm, build, was, db2, java, os,
        // agent.
        message.put(TKLM_VERSION, versions.getTKLMVersion());
        message.put(BUILD_LEVEL, versions.getBuildVersion());
        message.put(WAS_VERSION, versions.getWASVersion());
        message.put(DB2_VERSION, versions.getDB2Version());
        message.put(JAVA_VERSION, versions.getJavaVersion());
        message.put(OS_VERSION, versions.getOSVersion());
        message.put(AGENT_VERSION, versions.getAgentVersion());
    	
    	debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(message, locale);
    }
}
