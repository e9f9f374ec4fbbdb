/*
 * Exposes three authenticated REST endpoints under v1/ckms/changePassword: two change the database
 * password on a standalone or a multi-master deployment, and one runs a datasource update script
 * with a new password and application server credentials. Each handler follows the same order:
 * verify authentication, check the body's keys against a whitelist and read the required non-blank
 * values, call MultiMasterService, then fill a JSON object with "code" and "status". Validation
 * and service failures are returned in that JSON through Util.successResponse rather than as an
 * HTTP error status; only an authentication failure returns the exception's own response. Both
 * password-change paths restart the application server after success. The static whitelists are
 * filled once in a static block and shared by all instances.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.config.SKLMSystemConfig;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.Util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/changePassword")
public class PasswordChangeResource extends APIResource {

    /**
     * Runtime class name, passed as the class tag to every debug entry, trace and exit call.
     */
    private final String CLASS_NAME = this.getClass().getName();
    /**
     * Services are taken from ServiceFactory when each resource instance is built; debug,
     * resource, locale and userSession used below are inherited from APIResource.
     */
    private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();
    private NodeService nodeService = ServiceFactory.getNodeService();
    ConfigService config = ServiceFactory.getConfigService();

    /**
     * Hands the injected headers, servlet context and request to APIResource, which must be set up
     * before any handler runs.
     */
    public PasswordChangeResource(@Context HttpHeaders httpHeaders, @Context javax.servlet.ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
        super(httpHeaders, servletContext, request);
    }
    
    /**
     * Allowed body keys for the two password-change endpoints; validateRequestParameterNames is
     * given one of these lists to check the request against.
     */
    private static final ArrayList<String> CreateValidParamNamesForDB2PasswordUpdate  = new ArrayList<String>();
    private static final ArrayList<String> CreateValidParamNamesForUpdateWASDatasource  = new ArrayList<String>();
    
    static{
        CreateValidParamNamesForDB2PasswordUpdate.add("newDb2Password");
        CreateValidParamNamesForDB2PasswordUpdate.add("confirmNewUserPassword");

        // The datasource endpoint accepts the WAS credentials plus the new password, but not
        // confirmNewUserPassword.
        CreateValidParamNamesForUpdateWASDatasource.add("wasPassword");
        CreateValidParamNamesForUpdateWASDatasource.add("wasUsername");
        CreateValidParamNamesForUpdateWASDatasource.add("newDb2Password");

    }
    
    @PUT
    @Path("db2/standalone")
    @Produces({ MediaType.APPLICATION_JSON })
    @DualClusterRestricted
    @SwaggerParam(name = "newDb2Password")
    @SwaggerDescription(tag = "tag.serverManagement")
    public Response changeDB2PasswordStandalone(OrderedJSONObject reqBody) throws KLMException {
        final String METHOD_NAME = "changeDB2PasswordStandalone()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
        

        String db2Password;
        
        //preconditions
		try {
			// Key names are checked before any value is read, so a whitelist failure is reported
			// before a missing or blank password; either KLMException becomes the response's code
			// and status.
			validateRequestParameterNames(reqBody, CreateValidParamNamesForDB2PasswordUpdate);
			
			db2Password = getParameterStringRequiredNonBlank(reqBody, "newDb2Password");
			
		} catch(KLMException e) {
			obj.put("code", e.getMessageID()); 
			obj.put("status", e.getMessage()); 
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Input Validation Failed");
			// The response is built with successResponse even on failure, so callers must read
			// "code" to tell the outcome.
			return Util.successResponse(obj, locale);
		}
      
        //Change Password
                
	    try 
	    {
	    	  // A nonzero return and any exception are handled alike: each yields CTGKM3449E and
	    	  // the method returns before any restart.
	    	  int changePassword = multiMasterService.changeDB2PasswordOnStandalone(userSession,db2Password);
	    	  if (changePassword != 0) {
	    		  debug.trace("server", CLASS_NAME,METHOD_NAME, "Failed to change database password"); //$NON-NLS-1$
	    		  obj.put("code", "CTGKM3449E"); 
	    		  obj.put("status", resource.getString("CTGKM3449E")); 
	    		  return Util.successResponse(obj, locale);
	    	  }
	    }
	    catch (KLMException e) 
	    {
	    	  debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e); 
	    	  obj.put("code", "CTGKM3449E"); 
			  obj.put("status", resource.getString("CTGKM3449E")); 
			  return Util.successResponse(obj, locale);
	    }
	    catch(Exception e1)
	    {
	    	  debug.trace("server", CLASS_NAME, METHOD_NAME, e1.getLocalizedMessage(), e1);
	    	  obj.put("code", "CTGKM3449E"); 
			  obj.put("status", resource.getString("CTGKM3449E")); 
			  return Util.successResponse(obj, locale);
	    }

        //Check if running in a container
        boolean isRunningInContainer = PropertyChecker.isRunningInContainer();

        // Only inside a container is the new password tested with a live connection before
        // restarting; the password has already been changed by this point.
        if (isRunningInContainer){
		    //Verify if is able to establish connection with DB2
		    try {

		            Connection connectionObj = null;

	                    //Get ipHostname, dbPort, dbName and dbUsername
	                    String ipHostname  = SKLMSystemConfig.getInstance().get("DB2_DB_HOST");
	                    String dbPort      = SKLMSystemConfig.getInstance().get("DB2_DB_PORT");
	                    String dbName      = SKLMSystemConfig.getInstance().get("DBNAME");
	                    String dbUsername  = SKLMSystemConfig.getInstance().get("DB2_ADMIN_ID");
	                
	                    //Create jdbcUrl
	                    String jdbcUrl = "jdbc:db2://" + ipHostname + ":" + dbPort + "/" + dbName;
	                    debug.trace("server", CLASS_NAME, METHOD_NAME, "jdbcUrl => " + jdbcUrl);

		            //Load and register JDBC driver for DB2
		            Class.forName ("com.ibm.db2.jcc.DB2Driver");

		            //Create properties object to hold username, password, and connection timeout
		            Properties props = new Properties();
		            props.put("user",dbUsername);
		            // The connection uses DB2_ADMIN_ID with the new password, trimmed of
		            // surrounding whitespace.
		            props.put("password",db2Password.trim());
		            // Bounds how long the trial connection may wait, so an unreachable database
		            // fails the request instead of hanging it.
		            props.put("connectTimeout","10000");

		            //Create JDBC connection object with JDBC driver
		            connectionObj = DriverManager.getConnection(jdbcUrl,props); 
		    }
		    catch(Exception e){
		    	// Any exception here, including a failure to load the driver class, returns
		    	// CTGKM3482I and skips the restart.
		    	obj.put("code", "CTGKM3482I");
		     	obj.put("status", resource.getString("CTGKM3482I"));
		     	
		     	return Util.successResponse(obj, locale);
		    }

	    // Restart happens before the response object is filled and returned.
	    RestartWebSphereServer.restart();
      	obj.put("code", "CTGKM3448I"); 
     	obj.put("status", resource.getString("CTGKM3448I")); 
     	
     	return Util.successResponse(obj, locale);
        } else {

              // Outside a container no connection test is made; the server restarts straight after
              // a successful change.
              RestartWebSphereServer.restart();
		      debug.trace("server", CLASS_NAME, METHOD_NAME,"");
		      obj.put("code", "CTGKM3448I"); 
		      obj.put("status", resource.getString("CTGKM3448I")); 
		      return Util.successResponse(obj, locale);
	    }
    }
    
    @PUT
    @Path("db2/multimaster")
    @Produces({ MediaType.APPLICATION_JSON })
    @DelModRestricted
    @DualClusterRestricted
    @SwaggerParam(name = "newDb2Password")
    @SwaggerDescription(tag = "tag.serverManagement")
    public Response changeDB2PasswordMultimaster(OrderedJSONObject reqBody) throws KLMException {
        final String METHOD_NAME = "changeDB2PasswordMultimaster()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        
        OrderedJSONObject obj = new OrderedJSONObject();
        
        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
        

        String db2Password;

        
        //preconditions
		try {
			validateRequestParameterNames(reqBody, CreateValidParamNamesForDB2PasswordUpdate);
			
			db2Password = getParameterStringRequiredNonBlank(reqBody, "newDb2Password");
			
		} catch(KLMException e) {
			obj.put("code", e.getMessageID()); 
			obj.put("status", e.getMessage()); 
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Input Validation Failed");
			return Util.successResponse(obj, locale);
		}
      
		List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
        //Get the nodes of the Multimaster
		try
		{
		   // The new password is passed to the instance lookup; any failure returns CTGKM3451E
		   // before any node is checked or changed.
		   instances = multiMasterService.getAllInstancesFromDB(userSession,null,db2Password);
		}
		catch(Exception e)
		{
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
			obj.put("code", "CTGKM3451E");
	      	obj.put("status", resource.getString("CTGKM3451E"));
	      	return Util.successResponse(obj, locale);
		}

       try
       {
			List<String> unreachableList = new ArrayList<String>() ;
			List<String> unreachableDBList = new ArrayList<String>() ;
			
			StringBuffer stringb = new StringBuffer();

			// Stored passwords are decrypted in place on each instance, so the agent check,
			// database check and change call below all receive the decrypted list.
			for (KMTMultiMasterInstance instance : instances) {
				MultimasterUtil.decryptPasswordsForInstance(instance);
			}
			//check nodes
			unreachableList = multiMasterService.isAgentRunning(userSession,instances);
            if (!unreachableList.isEmpty()) {
            	stringb = new StringBuffer();
            	//Unreachable nodes are listed in the CTGKM3436E message
            	stringb.append(resource.getFormattedString("CTGKM3436E",new Object[] {String.join(",",unreachableList)}));
            	obj.put("code", "CTGKM3436E"); 
            	obj.put("status", stringb.toString()); 
            	return Util.successResponse(obj, locale);
            }	
			
            
          //No masters are down:check db
           unreachableDBList = multiMasterService.isDBRunning(userSession,instances);
           
           // Reached only when every agent responded; unreachable databases are reported the same
           // way under CTGKM3439E.
           if (!unreachableDBList.isEmpty()) {
           	stringb = new StringBuffer();
           	stringb.append(resource.getFormattedString("CTGKM3439E",new Object[] {String.join(",",unreachableDBList)}));
           	obj.put("code", "CTGKM3439E"); 
           	obj.put("status", stringb.toString()); 
           	return Util.successResponse(obj, locale);
           }
           
         //Change Password
           int changePassword = multiMasterService.changeDB2PasswordOnMM(userSession,db2Password,instances);
	    	  if (changePassword != 0) {
	    		  debug.trace("server", CLASS_NAME,METHOD_NAME, "Failed to change database password"); //$NON-NLS-1$
	    		  obj.put("code", "CTGKM3449E"); 
	    		  obj.put("status", resource.getString("CTGKM3449E")); 
	    		  return Util.successResponse(obj, locale);
	    	  }
	    //no exception so far
		  RestartWebSphereServer.restart();
		  debug.trace("server", CLASS_NAME, METHOD_NAME,"");
		  obj.put("code", "CTGKM3448I"); 
		  obj.put("status", resource.getString("CTGKM3448I")); 
		  return Util.successResponse(obj, locale);
	    
       }
       catch (KLMException e) 
       {
	       	  // Exceptions from decryption, the reachability checks or the change itself are all
	       	  // reported as CTGKM3449E.
	       	  debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e); 
	       	  obj.put("code", "CTGKM3449E"); 
			  obj.put("status", resource.getString("CTGKM3449E")); 
			  return Util.successResponse(obj, locale);
	    }
	    catch(Exception e1)
	    {
	    	  debug.trace("server", CLASS_NAME, METHOD_NAME, e1.getLocalizedMessage(), e1);
	    	  obj.put("code", "CTGKM3449E"); 
			  obj.put("status", resource.getString("CTGKM3449E")); 
			  return Util.successResponse(obj, locale);
	    }
    }
    
    
    @POST
    @Path("updateWASDatasource")
    @Produces({ MediaType.APPLICATION_JSON })
    @DelModRestricted
    public Response updateWASDatasource(OrderedJSONObject reqBody) throws KLMException {
        final String METHOD_NAME = "changeDB2PasswordStandalone()";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        OrderedJSONObject obj = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
        

        String db2Password;
        String wasUsername;
        String wasPassword;
        
        //preconditions
		try {
			validateRequestParameterNames(reqBody, CreateValidParamNamesForUpdateWASDatasource);
			
			db2Password = getParameterStringRequiredNonBlank(reqBody, "newDb2Password");
			wasUsername = getParameterStringRequiredNonBlank(reqBody, "wasUsername");
			// Values are read in this order, so a missing newDb2Password is reported before a
			// missing wasUsername or wasPassword.
			wasPassword = getParameterStringRequiredNonBlank(reqBody, "wasPassword");
			
		} catch(KLMException e) {
			obj.put("code", e.getMessageID()); 
			obj.put("status", e.getMessage()); 
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Input Validation Failed");
			return Util.successResponse(obj, locale);
		}
      
        //Update the datasource
                
	    try 
	    {
	    	  // This endpoint reports "code" as "1" or "0" rather than a message ID; only
	    	  // KLMException is caught, so other exceptions leave the method uncaught.
	    	  int resultCode = multiMasterService.runUpdateSKLMDatasourceScript(userSession,db2Password,wasUsername,wasPassword);
	    	  if (resultCode != 0) {
	    		  debug.trace("server", CLASS_NAME,METHOD_NAME, ""); //$NON-NLS-1$
	    		  obj.put("code", "1"); 
	    		  obj.put("status", resource.getString("CTGKM3453E")); 
	    		  return Util.successResponse(obj, locale);
	    	  }
	    }
	    catch (KLMException e) 
	    {
	    	  debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e); 
	    	  obj.put("code", "1"); 
			  obj.put("status", resource.getString("CTGKM3453E")); 
			  return Util.successResponse(obj, locale);
	    }

	    debug.trace("server", CLASS_NAME, METHOD_NAME,""); 
    	// Reached only when the script returned 0.
    	obj.put("code", "0"); 
		obj.put("status", resource.getString("CTGKM3452I")); 
		return Util.successResponse(obj, locale);
	    
    }
}
