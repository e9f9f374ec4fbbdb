/*
 * Provides POST endpoints that restart the server and start or stop database resources and
 * schedulers. Each handler first authenticates the caller, then fetches their permissions from the
 * AuthorizationService and requires the security officer action checked by
 * hasSecurityOfficerPermission. A missing permission, or a KLMException during the check, gives
 * the CTGKM3282E status. All outcomes, failures included, are sent as a JSON object with code "0"
 * or "1", a messageId and a localized status, built with the same Util.successResponse helper.
 * Clients must read code to tell success from failure.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.backup.ResourceHandler;
import com.ibm.tklm.server.replication.ReplicationStatus;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

@Path("v1/ckms/servermanagement")
public class ServerManagementResource extends APIResource {
    private final String CLASS_NAME = ServerManagementResource.class.getCanonicalName();

    public ServerManagementResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
            @Context HttpServletRequest request) throws KLMException {
        
        super(httpHeaders, servletContext, request);
        
    }

    /**
     * Restarts the server unless a non-incremental restore is in progress. A refusal or a restart
     * failure is reported with code "1" and CTGKM2937E.
     */
    @POST
    @Path("restartServer")
    @Produces("application/json")
    @SwaggerDescription(tag = "tag.serverManagement")
    public Response restart() {
        final String METHOD_NAME = "restart()";
        debug.entry("server",CLASS_NAME, METHOD_NAME);
        OrderedJSONObject restartStatus = new OrderedJSONObject();
        try {
            verifyUserAuthentication();
            AuthorizationService authService = ServiceFactory.getAuthorizationService();
            // Each element of the raw collection is cast to KLMPermission in
            // hasSecurityOfficerPermission.
            Collection permissions = authService.getPermissions(userSession);
            boolean hasSecurityOfficerPermission = hasSecurityOfficerPermission(permissions);
            debug.trace("server", CLASS_NAME, METHOD_NAME, "hasSecurityOfficerPermission : " + hasSecurityOfficerPermission);
            // This builds the same body as permissionDeniedResponse, inline, and returns before
            // any restart is attempted.
            if(!hasSecurityOfficerPermission) {
            	restartStatus.put("code", "1");
            	restartStatus.put("messageId", "CTGKM3282E");
            	restartStatus.put("status", resource.getString("CTGKM3282E"));
            	return Util.successResponse(restartStatus, locale);
            }
		} catch (AuthVerificationException e) {
			debug.trace("server",CLASS_NAME,METHOD_NAME,"Authentication Failed");
			debug.exit("server",CLASS_NAME,METHOD_NAME);
			return e.getResponse();
		} catch (KLMException e) {
			debug.trace("server",CLASS_NAME,METHOD_NAME,"User not having required permissions");
			debug.exit("server",CLASS_NAME,METHOD_NAME);
        	restartStatus.put("code", "1");
        	restartStatus.put("messageId", "CTGKM3282E");
        	restartStatus.put("status", resource.getString("CTGKM3282E"));
        	return Util.successResponse(restartStatus, locale);
		}
        try {
			
			// A restore is running and replication is not incremental, so the restart is refused.
			// The thrown exception is caught below and reported as CTGKM2937E.
			if (ReplicationStatus.getInstance().getRestoringNow() && !ReplicationStatus.getIsIncrementalReplication()) {
				throw new KLMException("CTGKM3366E");
			} else {
				// Code "0" is set only after restart returns without an exception.
				RestartWebSphereServer.restart();
                restartStatus.put("code", "0");
            	restartStatus.put("messageId", "CTGKM2936I");
            	restartStatus.put("status", resource.getString("CTGKM2936I"));
			}
		} catch (KLMException e) {
			// A refused restart and a failed restart give the same CTGKM2937E status.
			restartStatus.put("code", "1");
        	restartStatus.put("messageId", "CTGKM2937E");
			restartStatus.put("status", resource.getString("CTGKM2937E"));
			debug.trace("server",CLASS_NAME,METHOD_NAME,e);
			debug.exit("server",CLASS_NAME,METHOD_NAME);
            return Util.successResponse(restartStatus, locale);
		}
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(restartStatus, locale);
    }
    
    /**
     * Uses the same authentication and permission gate as restart, through
     * permissionDeniedResponse.
     */
    @POST
    @Path("startDB2andSchedulers")
    @Produces("application/json")
    public Response startDB2andSchedulers() {
        final String METHOD_NAME = "startDB2andSchedulers()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        try {
        	verifyUserAuthentication();
        	if(!hasSecurityOfficerPermission(ServiceFactory.getAuthorizationService().getPermissions(userSession))) {
        		debug.exit("server",CLASS_NAME,METHOD_NAME);
        		return permissionDeniedResponse();
        	}
    	} catch (AuthVerificationException e) {
    		debug.trace("server",CLASS_NAME,METHOD_NAME,"Authentication Failed");
    		debug.exit("server",CLASS_NAME,METHOD_NAME);
    		return e.getResponse();
    	} catch (KLMException e) {
    		debug.trace("server",CLASS_NAME,METHOD_NAME,"User not having required permissions");
    		debug.exit("server",CLASS_NAME,METHOD_NAME);
    		return permissionDeniedResponse();
    	}
        // On success the body carries only code and status, with no messageId, unlike restart.
        OrderedJSONObject restartStatus = new OrderedJSONObject();
        try {
			ResourceHandler.getInstance().startDB2andSchedulers();
		    restartStatus.put("code", "0");
			restartStatus.put("status", resource.getString("CTGKM6026I"));
		} catch (KLMException e) {
			restartStatus.put("code", "1");
        	restartStatus.put("messageId", "CTGKM2937E");
			restartStatus.put("status", resource.getString("CTGKM2937E"));
			debug.trace("server",CLASS_NAME,METHOD_NAME,e);     
			debug.exit("server",CLASS_NAME,METHOD_NAME);
            return Util.successResponse(restartStatus, locale);
		}
            
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(restartStatus, locale);
    }
    
    /**
     * Mirrors startDB2andSchedulers, including its CTGKM6026I success status and CTGKM2937E
     * failure status.
     */
    @POST
    @Path("stopDB2ResourcesAndScheduler")
    @Produces("application/json")
    public Response stopDB2ResourcesAndScheduler() {
        final String METHOD_NAME = "stopDB2ResourcesAndScheduler()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        try {
        	verifyUserAuthentication();
        	if(!hasSecurityOfficerPermission(ServiceFactory.getAuthorizationService().getPermissions(userSession))) {
        		debug.exit("server",CLASS_NAME,METHOD_NAME);
        		return permissionDeniedResponse();
        	}
    	} catch (AuthVerificationException e) {
    		debug.trace("server",CLASS_NAME,METHOD_NAME,"Authentication Failed");
    		debug.exit("server",CLASS_NAME,METHOD_NAME);
    		return e.getResponse();
    	} catch (KLMException e) {
    		debug.trace("server",CLASS_NAME,METHOD_NAME,"User not having required permissions");
    		debug.exit("server",CLASS_NAME,METHOD_NAME);
    		return permissionDeniedResponse();
    	}
        OrderedJSONObject restartStatus = new OrderedJSONObject();
        try {
			ResourceHandler.getInstance().stopDB2ResourcesAndScheduler();
		    restartStatus.put("code", "0");
			restartStatus.put("status", resource.getString("CTGKM6026I"));
		} catch (KLMException e) {
			restartStatus.put("code", "1");
        	restartStatus.put("messageId", "CTGKM2937E");
			restartStatus.put("status", resource.getString("CTGKM2937E"));
			debug.trace("server",CLASS_NAME,METHOD_NAME,e); 
			debug.exit("server",CLASS_NAME,METHOD_NAME);
            return Util.successResponse(restartStatus, locale);
		}
            
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(restartStatus, locale);
    }
    
    /**
     * Builds the shared refusal body: code "1" with CTGKM3282E, sent as an ordinary success
     * response.
     */
    private Response permissionDeniedResponse() {
    	OrderedJSONObject status = new OrderedJSONObject();
    	status.put("code", "1");
    	status.put("messageId", "CTGKM3282E");
    	status.put("status", resource.getString("CTGKM3282E"));
    	return Util.successResponse(status, locale);
    }
    
    /**
     * A null collection gives false. Each element must be a KLMPermission, and the first one whose
     * action equals 1024 returns true.
     */
    private boolean hasSecurityOfficerPermission(Collection permissions) {
    	if(permissions!=null) {
		Iterator itr = permissions.iterator();
		
		while(itr.hasNext()) {
			KLMPermission perm = (KLMPermission)itr.next();
			
			// 1024 is the security officer action
			if(perm.getAction()==1024) {
				return true;
			}
    		}
    	}
        return false;
    }
    
}
