/*
 * Answers an authenticated GET with a JSON report on backups: whether keys and certificates need a
 * backup before serving, and when the last backup ran. The handler first checks the caller's
 * credentials. It then rejects any non-blank query string with a 400 and builds the body from one
 * configuration entry and two backup-service queries, all scoped to the current user session. A
 * KLMException raised while building the body becomes a 500 response carrying a localized error
 * message.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.BackupService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/backupInfo")
public class BackupInfoResource extends APIResource {

    /**
     * Set once in the constructor from the service factory; both backup queries below go through
     * it.
     */
    private BackupService service;
    private final String CLASS_NAME = this.getClass().getCanonicalName();

    public BackupInfoResource(@Context HttpHeaders httpHeaders,
            @Context ServletContext resources,
            @Context HttpServletRequest servletRequest) throws KLMException {
        super(httpHeaders, resources, servletRequest);
        service = ServiceFactory.getBackupService();
    }

    /**
     * This method process the REST service to return information about backup:
     * If backups are needed before serving and
     * the last backup date
     *
     * @param hh
     * @return The response message
     */
    @GET
    @RestrictAdministration
    @Produces({MediaType.APPLICATION_JSON})
    public Response backupInfo(@Context HttpHeaders hh) {

        final String METHOD_NAME = "backupInfo";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        
        // Holds the success response from getBackupInfo, returned after the exit trace; the
        // early-return paths never assign it.
        Response response = null;

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
        	debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
            // The query string is trimmed first, so a query of only spaces is accepted, while any
            // real parameter such as "x=1" gets the CTGKM6002E bad-request error.
            if (servletRequest.getQueryString() != null
                    && servletRequest.getQueryString().trim().length() != 0) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "CTGKM6002E");
                debug.exit("server", CLASS_NAME, METHOD_NAME);                
                return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
                        Util.errorMessage(new KLMException("CTGKM6002E"), locale), locale);
            }
            
            // ask if the certificate and keys need to be backup before serving
            response = getBackupInfo();
            
        } catch (KLMException e) {            
            // The exception is formatted as-is only when its message ID contains CTGKM3023E; any
            // other KLMException is wrapped in a new KLMException before formatting, and both
            // branches use status 500.
            if(e.getMessageID().contains("CTGKM3023E")){
            	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
                debug.exit("server", CLASS_NAME, METHOD_NAME);                 
                return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
            }
            else{
            	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
                debug.exit("server", CLASS_NAME, METHOD_NAME);              
            	return Util.errorResponse(500, Util.errorMessage(new KLMException(e), locale), locale);
            }
        }
        
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return response;
    }

    /**
     * Get if backup before serving is enabled or disabled
     *
     * @throws KLMException
     */
    private boolean getBackupKeyCertBeforeServing() throws KLMException {
        String value = (String) ServiceFactory.getConfigService().getConfigEntry(userSession, "backup.keycert.before.serving", null);
        // The setting defaults to enabled: a missing entry, "true" or any other text returns true,
        // and only "false" in any letter case (for example "FALSE") returns false.
        return (value == null || !value.equalsIgnoreCase("false"));
    }

    /**
     * Get last backup date
     *
     * @throws KLMException
     */
    private Date getLastBackupDate() throws KLMException {
        return service.getLastBackupDate(userSession);
    }

    private boolean existKeyCertWithNoBackup() throws KLMException {
        return service.existKeyCertWithNoBackup(userSession);
    }

    /**
     * Get information about backup: if it is needed before serving and the last backup date
     * @throws KLMException
     */
    private Response getBackupInfo() throws KLMException {
        final String METHOD_NAME = "getBackupInfo";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        
        JSONObject message = new JSONObject();
        // The && short-circuits, so when the setting is disabled the backup service is never asked
        // about unbacked keys or certificates, and the flag is false.
        boolean backupBeforeServing = (getBackupKeyCertBeforeServing() && existKeyCertWithNoBackup());
        message.put("IsBackupBeforeServing", backupBeforeServing);

        Date lastBackupDate = getLastBackupDate();
        // When no backup has been recorded, the lastBackupDate key is left out entirely and
        // clients must rely on IsLastBackupDateAvailable being false.
        if (lastBackupDate != null) {
        	message.put("IsLastBackupDateAvailable", true);
            long milli = lastBackupDate.getTime() + 15 + 16;
            message.put("lastBackupDate", milli);
        } else {
            message.put("IsLastBackupDateAvailable", false);
        }
        
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(message, locale);
    }
}
