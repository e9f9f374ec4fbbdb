/*
 * Accepts a POST whose body is a JSON array of objects, each holding agent or instance property
 * names and values to write into the agent configuration properties file. After authentication,
 * the array is validated against the fixed name list ConfigValidParamNames. The inherited
 * getInstances then turns it into KMTMultiMasterInstance values, and the list goes to
 * MultiMasterService.updateAgentConfigPropertiesFile. A result of 0 yields code "0" and a
 * localized message. A KLMException thrown at any of these steps stops processing and is returned
 * through Util.errorResponse.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Sets multiple properties and values in the agent configuration properties file.
 * 
 */
@Path("v1/ckms/multimaster/configuration/updateagentproperties")
public class UpdateAgentPropertiesResource extends AbstractMultimasterResource {
	
    /**
     * Identifies this class in every debug call. It comes from the runtime class.
     */
    private final String CLASS_NAME = this.getClass().getCanonicalName();
    /**
     * Looked up once per resource instance from ServiceFactory.
     */
    private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();
   
    /**
     * Filled once, when the class loads, by the static block below, then shared by all instances.
     * It is only read after that. A property key that is not added here is not among the names
     * handed to validation.
     */
    private static final ArrayList<String> ConfigValidParamNames = new ArrayList<String>();
    
	static {
		// Names for the agent's own host, ports and credentials come first. The grouping only aids
		// reading, because validation receives the whole list as one flat collection.
		ConfigValidParamNames.add("ipHostname");
		ConfigValidParamNames.add("sslPort");
		ConfigValidParamNames.add("hadrPort");
		ConfigValidParamNames.add("sklmUsername");
		ConfigValidParamNames.add("sklmPassword");
		ConfigValidParamNames.add("wasUsername");
		ConfigValidParamNames.add("wasPassword");

		//instance elements
		ConfigValidParamNames.add("instanceId");
		ConfigValidParamNames.add("name");
		ConfigValidParamNames.add("clusterName");
		ConfigValidParamNames.add("tcpPort");
		ConfigValidParamNames.add("httpPort");
		ConfigValidParamNames.add("adminPort");
		ConfigValidParamNames.add("kmipPort");
		ConfigValidParamNames.add("dbPort");
		ConfigValidParamNames.add("agentPort");
		ConfigValidParamNames.add("hadrType");
		ConfigValidParamNames.add("instanceType");
		ConfigValidParamNames.add("dbName");
		ConfigValidParamNames.add("dbUsername");
		ConfigValidParamNames.add("dbPassword");
		ConfigValidParamNames.add("agentKeystorePassword");
		ConfigValidParamNames.add("ownerEmailAddress1");
		ConfigValidParamNames.add("ownerEmailAddress2");
	
		//runtime elements
		ConfigValidParamNames.add("standbyPriorityIndex");
        // Runtime state flags are listed alongside the configuration properties, so a request may
        // set them in the same call.
        ConfigValidParamNames.add("actingPrimary");
	    ConfigValidParamNames.add("isFaulty");
	    ConfigValidParamNames.add("isServerRestartRequired");
        ConfigValidParamNames.add("status");
	}
	
    public UpdateAgentPropertiesResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
    	super(httpHeaders, servletContext, request);
    }

    /**
     * Update the multimaster configuration through REST service
     * 
     * @param reqBody  required: A JSONArray containing a list of JSONObjects, with each JSONObject
     * including key/value pairs for each of the agent properties to be updated, similar to the following:
     * <br><br><table><tr><td>[
     * <br>&nbsp;&nbsp;{
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;"instanceId": "hostname1.example-1860"
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;"dbUsername": "db2admin"
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;"dbPassword": "pa##WORD"
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;"dbName": "SKLMDB30"
     * <br>&nbsp;&nbsp;}
     * <br>]</td></tr></table>
     * The above example will update multimaster configuration with the key/value pairs for instance hostname1.example.
     * The instanceId value is required for each instance and is used to identify the instance to update.
     * <br><br>
     * Example:
     * <table>
     * <tr><td>
     * &nbsp;&nbsp;{"instanceId":"hostname1.example-1860","agentKeystorePassword":"pa##WORD"}<br>
     * </td></tr>
     * </table>
     * 
     * @return status code with message, or an error code with error message:
     * <ul>
     * <li>code=0, message=the CTGKM6026I resource message</li>
     * </ul>
     */
    
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateAgentProperties(JSONArray reqBody) {
    	final String METHOD_NAME = "updateAgentProperties()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        OrderedJSONObject status = new OrderedJSONObject();
        // Starts at -1 and is overwritten only if the service call returns without throwing.
        int reconfigurePropertiesStatus = -1;
        
        //Verify user authentication
        try {
            // On failure the exception's prepared response is returned as is, and nothing in the
            // body is read.
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
        	debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
        	debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
        
        try {
            // Validation runs before any conversion, so a body with an unlisted key is rejected
            // before getInstances or the service sees it. The third argument is passed as null.
            validateRequestArrayParameterNames(reqBody, ConfigValidParamNames, null);
            List<KMTMultiMasterInstance> instances = null;
            // Converts the validated array into one KMTMultiMasterInstance per JSON object. The
            // documentation above requires each object to carry an instanceId.
            instances = getInstances(reqBody);
            reconfigurePropertiesStatus = multiMasterService.updateAgentConfigPropertiesFile(instances);
	        // Only a 0 result fills status. Any other value leaves the object empty, and that
	        // empty object is still sent through successResponse.
	        if (reconfigurePropertiesStatus == 0) {
	        
	        	// Concatenating with an empty string turns the int into text, so the code is "0"
	        	// rather than the number 0.
	        	status.put("code",""+reconfigurePropertiesStatus);
	        	// The message text is looked up by its key through the inherited resource, so it
	        	// follows the server's localized messages.
	        	status.put("message",resource.getString("CTGKM6026I"));           
	        }

        } catch (KLMException e) {
        	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
        	// Validation, conversion and update failures all take this single path, without
        	// printing a stack trace or logging debug.exit.
        	return Util.errorResponse(HttpServletResponse.SC_OK, Util.errorMessage(e, locale), locale);
        }
        
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(status, locale);
    }
    
}
