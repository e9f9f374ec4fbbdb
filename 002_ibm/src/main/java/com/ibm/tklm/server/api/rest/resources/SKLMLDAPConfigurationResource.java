/*
 * Serves the LDAP settings under v1/ldap. A GET returns each visible setting from SKLMSystemConfig
 * as an object holding its value and its editable and mandatory flags. A POST validates a new set
 * of settings, applies them through LDAPConfigurationResourceImpl, writes the changed values back
 * to the config and restarts the server; a second POST adds a user to a group. Every handler first
 * verifies authentication and, on failure, returns the response carried by that exception. The
 * update keeps a fixed order: validate every field, configure, then persist and restart.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.config.SKLMSystemConfig;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.rest.impl.LDAPConfigurationResourceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 *  REST resource for reading and updating the LDAP configuration settings.
 */
@Path("v1/ldap")
public class SKLMLDAPConfigurationResource extends APIResource {

	/**
	 * Upper bound for LDAP_PORT: the update accepts ports from 1 to this value, so 65535 is
	 * accepted and 65536 gets a 400.
	 */
	public static final int MAX_Port = 65535;

    /**
     * Configuration shared by the handlers: read for the GET output and for the unchanged-value
     * check, and written with addOrReplace during the update.
     */
    private SKLMSystemConfig config;
    
    /**
     * Performs the actual LDAP configuration and group membership changes; both POST handlers
     * treat any nonzero result code from it as failure.
     */
    private LDAPConfigurationResourceImpl service = new LDAPConfigurationResourceImpl();

    private final String CLASS_NAME = this.getClass().getCanonicalName();
    
    /**
     * Set by getConfigProperties before it returns one of its 500 responses; the other handlers
     * build their own local error objects instead.
     */
    OrderedJSONObject error;
    
    /**
     * The GET response keeps this order, because its OrderedJSONObject is filled by iterating this
     * list. DB_REPO_NAME appears here but not in editableFields, so it is shown read-only and
     * skipped by the update.
     */
    static List<String> visibleFields = new ArrayList<String>(
        
        Arrays.asList(new String[]{ "LDAP_TYPE", "LOGIN_ID_ATTR",  "LDAP_HOST", "LDAP_PORT", 
            "GR_NAME", "PR_NAME", "GR_OBJ_CLASS", "PR_OBJ_CLASS",
            "MEM_NAME", "MEM_OBJ_CLASS", "BASE_ENTRY", "SCOPE", "DB_REPO_NAME",
            "BIND_DN", "BIND_PASSWD"})
    );
    
    /**
     * Names the update loop actually stores; a posted name outside this list is skipped with an
     * info trace. The GET marks each visible key as editable by membership here.
     */
    static List<String> editableFields = new ArrayList<String>(
        
        Arrays.asList(new String[]{"LDAP_TYPE", "LOGIN_ID_ATTR",  "LDAP_HOST", "LDAP_PORT",
            "GR_NAME", "PR_NAME", "GR_OBJ_CLASS", "PR_OBJ_CLASS", "MEM_NAME", "MEM_OBJ_CLASS", "BASE_ENTRY", "SCOPE",
            "BIND_DN", "BIND_PASSWD"})
    );
    
    /**
     * Used only to set the mandatory flag in the GET output; the update requires the same four
     * names separately through getParameterStringRequiredNonBlank, so both places must change
     * together.
     */
    static List<String> mandatoryFields = new ArrayList<String>(
        
        Arrays.asList(new String[]{"LDAP_TYPE", "LDAP_HOST", "LDAP_PORT", "BASE_ENTRY"})
    );

    /**
     * Field initialisers run after the superclass constructor and before the constructor body, so
     * getUserAuthId is called on an already initialised superclass.
     */
    KLMUserSession session = new KLMUserSession(getUserAuthId(), false);

	HttpServletRequest httpRequest;

    /** Constructor retrieves an instance of SKLMSystemConfig class */
    public SKLMLDAPConfigurationResource(@Context HttpHeaders httpHeaders, @Context ServletContext context, @Context HttpServletRequest req) throws KLMException {

        super(httpHeaders, context, req);
        httpRequest = req;

        // Fetched once per resource instance and reused by all handlers, including the update that
        // writes to it.
        config = SKLMSystemConfig.getInstance();
    }

    /** Retrieves the visible LDAP configuration settings */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.serverManagement")
    public Response getConfigProperties()
    {
        final String METHOD_NAME = "getConfigProperties";
        
		debug.entry("server", CLASS_NAME, "getConfigProperties");

		// Authentication is checked before the container check, so an unauthenticated caller gets
		// the authentication response even when not running in a container.
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "getConfigProperties", "Authentication Failed");
    		debug.exit("server", CLASS_NAME, "getConfigProperties");
			return e.getResponse();
		}

		// Outside a container the handler does not read any settings and answers 400 with message
		// CTGKM6051E.
		if (!PropertyChecker.isRunningInContainer()) {
			debug.exit("server", CLASS_NAME, "getConfigProperties");
			OrderedJSONObject error = new OrderedJSONObject();
			error.put("Message", this.resource.getString("CTGKM6051E"));
			error.put("MessageId", "CTGKM6051E");
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, error,  locale);
		}

        OrderedJSONObject obj = new OrderedJSONObject();
        OrderedJSONObject value = null;

        try {
            // A null map is treated as the internal error CTGKM6002E rather than as an empty
            // configuration.
            Map<String, String> configSet = config.getAllProperties(true);
            if (configSet == null) {
                this.error = Util.errorMessage(new KLMException("CTGKM6002E"), this.locale);
                debug.exit("server", CLASS_NAME, "getConfigProperties");
                return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), this.error, this.locale);
            }
            // Each visible key yields an entry such as LDAP_PORT -> {value: "389", editable: true,
            // mandatory: true}.
            for (String key : visibleFields) {
                value = new OrderedJSONObject();
				// BIND_PASSWD is always reported with an empty value, whatever is stored, so the
				// stored password is never sent back; failing to obtain the password handler ends
				// the call with a 500.
				if ( "BIND_PASSWD".equalsIgnoreCase(key)) {
					try {
						/*
						 * The stored password is not returned
						 */
				        PasswordHandler encryptionPasswordHandler=PasswordHandlerFactory.getInstance().getPasswordHandler(null);
				        value.put("value", "");
					}catch(Exception e) {
				            debug.error("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
				            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "localised message: error in encryption", this.locale);
					}
				} else {
					// Keys missing from the map are shown with an empty value rather than left
					// out, so a successful response always carries all fifteen visible keys.
					if (configSet.get(key) != null)
						value.put("value", configSet.get(key));
					else
						value.put ("value", "");
				}
                // For example, DB_REPO_NAME gets editable false and mandatory false, LDAP_HOST
                // gets true for both, and SCOPE gets editable true and mandatory false.
                value.put ("editable", this.editableFields.contains(key));
                value.put ("mandatory", this.mandatoryFields.contains(key));
                obj.put (key, value);
            }
        } catch (KLMException e) {
            // A KLMException raised while reading the configuration is returned as a 500 carrying
            // its own localized message.
            debug.error("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
            debug.exit("server", CLASS_NAME, "getConfigProperties");
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), Util.errorMessage(e, this.locale), this.locale);
        } catch( ArrayIndexOutOfBoundsException e ) {
            // An array index failure while building the response is reported with the same
            // CTGKM6002E message as a missing configuration.
            this.error = Util.errorMessage(new KLMException("CTGKM6002E") , this.locale);
            debug.error("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
            debug.exit("server", CLASS_NAME, "getConfigProperties");
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), this.error, this.locale);
        } 
        // Only the keys are traced
        debug.trace("server", CLASS_NAME, "getConfigProperties", obj.keySet().toString());
        debug.exit("server", CLASS_NAME, "getConfigProperties");
        return Util.successResponse(obj, this.locale);
    }
    
    /**
     * Request body names allowed by validateRequestParameterNames, one list for the update and one
     * for the add-user call, filled once in the static block.
     */
    private static final ArrayList<String> createValidParamNamesForUpdateLDAPConfiguration;
    private static final ArrayList<String> createValidParamNamesForAddLDAPUserToGroup;

    static {
        // The update list holds the same fourteen names as editableFields; its first four are the
        // ones the handler later requires to be non-blank.
        createValidParamNamesForUpdateLDAPConfiguration = new ArrayList<String>();

        createValidParamNamesForUpdateLDAPConfiguration.add("LDAP_TYPE");
        createValidParamNamesForUpdateLDAPConfiguration.add("LDAP_HOST");
        createValidParamNamesForUpdateLDAPConfiguration.add("LDAP_PORT");
        createValidParamNamesForUpdateLDAPConfiguration.add("BASE_ENTRY");

        createValidParamNamesForUpdateLDAPConfiguration.add("GR_NAME");
        createValidParamNamesForUpdateLDAPConfiguration.add("PR_NAME");
        createValidParamNamesForUpdateLDAPConfiguration.add("GR_OBJ_CLASS");
        createValidParamNamesForUpdateLDAPConfiguration.add("PR_OBJ_CLASS");
        createValidParamNamesForUpdateLDAPConfiguration.add("MEM_NAME");
        createValidParamNamesForUpdateLDAPConfiguration.add("MEM_OBJ_CLASS");
        createValidParamNamesForUpdateLDAPConfiguration.add("SCOPE");
        createValidParamNamesForUpdateLDAPConfiguration.add("LOGIN_ID_ATTR");
        createValidParamNamesForUpdateLDAPConfiguration.add("BIND_DN");
        createValidParamNamesForUpdateLDAPConfiguration.add("BIND_PASSWD");

        // The add-user call accepts only these two names, and both are required.
        createValidParamNamesForAddLDAPUserToGroup = new ArrayList<String>();

        createValidParamNamesForAddLDAPUserToGroup.add("user");
        createValidParamNamesForAddLDAPUserToGroup.add("group");
    }

    /** Configures LDAP with the given settings, stores the changed ones and restarts the server */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerObject({
        @SwaggerParam(name = "LDAP_TYPE", required = true),
        @SwaggerParam(name = "LDAP_HOST", required = true),
        @SwaggerParam(name = "LDAP_PORT", required = true),
        @SwaggerParam(name = "BASE_ENTRY", required = true),
        @SwaggerParam(name = "GR_NAME", required = false),
        @SwaggerParam(name = "PR_NAME", required = false),
        @SwaggerParam(name = "GR_OBJ_CLASS", required = false),
        @SwaggerParam(name = "PR_OBJ_CLASS", required = false),
        @SwaggerParam(name = "MEM_NAME", required = false),
        @SwaggerParam(name = "MEM_OBJ_CLASS", required = false),
        @SwaggerParam(name = "SCOPE", required = false),
        @SwaggerParam(name = "LOGIN_ID_ATTR", required = false),
        @SwaggerParam(name = "BIND_DN", required = false),
        @SwaggerParam(name = "BIND_PASSWD", required = false) 
    })
    @SwaggerDescription(tag = "tag.serverManagement")
    public Response updateLDAPConfiguration( OrderedJSONObject properties )
    {
        final String METHOD_NAME = "updateConfiguration";
        
        debug.entry("server", CLASS_NAME, "updateConfiguration");

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "updateConfiguration", "Authentication Failed");
    		debug.exit("server", CLASS_NAME, "updateConfiguration");
			return e.getResponse();
		}

        String value = null;
        String name = "";
        OrderedJSONObject status = new OrderedJSONObject();

        // Defaults used when the request omits an optional field; posted editable values overwrite
        // them. DB_REPO_NAME and LDAP_REPO_NAME are not editable, so they are always sent with
        // these values. configureLDAP receives the whole set, not just the changed fields.
        Properties ldapProperties = new Properties();
        ldapProperties.put("GR_NAME", "Group");
        ldapProperties.put("PR_NAME", "PersonAccount");
        ldapProperties.put("GR_OBJ_CLASS", "groupOfUniqueNames");
        ldapProperties.put("PR_OBJ_CLASS", "person");
        ldapProperties.put("MEM_NAME", "uniqueMember");
        ldapProperties.put("MEM_OBJ_CLASS", "groupOfUniqueNames");
        ldapProperties.put("SCOPE", "direct");
        ldapProperties.put("DB_REPO_NAME", "SKLMDBRepos");
        ldapProperties.put("LOGIN_ID_ATTR", "uid");
        ldapProperties.put("LDAP_REPO_NAME", "LDAPRepo1");



		// The same container check as the GET runs before the request body is examined, answering
		// 400 with CTGKM6051E.
		if (!PropertyChecker.isRunningInContainer()) {
			debug.exit("server", CLASS_NAME, "updateConfiguration");
			OrderedJSONObject error = new OrderedJSONObject();
			error.put("Message", this.resource.getString("CTGKM6051E"));
			error.put("MessageId", "CTGKM6051E");
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, error,  locale);
		}

		// A body that is not a valid JSON object is rejected with 400 CTGKM6053E, the generic
		// input error also used by every per-field check below.
		if (!JSONObject.isValidObject(properties) || properties == null) {
            debug.exit("server", CLASS_NAME, METHOD_NAME);
			OrderedJSONObject error = new OrderedJSONObject();
			error.put("Message",  this.resource.getString("CTGKM6053E"));
			error.put("MessageId", "CTGKM6053E");
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, error, this.locale);		
		}

            Set<String> propertyNames = properties.keySet();
			if( propertyNames == null ) {
                debug.exit("server", CLASS_NAME, METHOD_NAME);
				OrderedJSONObject error = new OrderedJSONObject();
				error.put("Message",  this.resource.getString("CTGKM6053E"));
				error.put("MessageId", "CTGKM6053E");
				return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, error, this.locale);
			}


			// Unknown names and blank mandatory fields end the call with 400 and the exception's
			// own message and id. The values returned here are discarded, because the loop below
			// reads them again.
			try {
				validateRequestParameterNames(properties, createValidParamNamesForUpdateLDAPConfiguration);
				
				getParameterStringRequiredNonBlank(properties, "LDAP_TYPE");
				getParameterStringRequiredNonBlank(properties, "LDAP_HOST");
				getParameterStringRequiredNonBlank(properties, "LDAP_PORT");
				getParameterStringRequiredNonBlank(properties, "BASE_ENTRY");

			}
			catch (KLMException ex) {
				OrderedJSONObject error = new OrderedJSONObject();
				error.put("Message", ex.getMessage());                                                                 
				error.put("MessageId", ex.getMessageID());                                                                           
				debug.trace("server", CLASS_NAME, "updateConfiguration", "Input Validation Failed");
				return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,  error, this.locale);
			}

        // The first pass checks every field and fills ldapProperties. It returns on the first bad
        // field, so nothing is configured or stored unless every field passes.
        Iterator<String> itr = propertyNames.iterator();

        while( itr.hasNext() ) {
            name = itr.next();
            if( (name == null) || (name.isEmpty()) ) {
				OrderedJSONObject error = new OrderedJSONObject();
				error.put("Message",  this.resource.getString("CTGKM6053E"));
				error.put("MessageId", "CTGKM6053E");
				return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, error, this.locale);
            }
            // Names are upper-cased before the lookup and the editable check, and that upper-cased
            // form is the key later stored.
            if(name != null)
            	name = name.toUpperCase();

            value = (String) properties.get( name );
            if ( !editableFields.contains(name) ) {
                debug.info("server", CLASS_NAME, "updateConfiguration", "ignoring field " + name + " not editable");
                continue;
            }

            // An editable field sent as an empty string is rejected, so a setting cannot be
            // cleared through this call; trimming happens only after this check.
            if( (value == null) || (value.isEmpty()) ) {
				OrderedJSONObject error = new OrderedJSONObject();
				error.put("Message",  this.resource.getString("CTGKM6053E"));
				error.put("MessageId", "CTGKM6053E");
				return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, error, this.locale);
            }
            value = value.trim();

			/*
			 * validate the request containing the port and host 
			 */
			if ("LDAP_PORT".equalsIgnoreCase(name)) {
				try {
					// The port must parse as a decimal integer from 1 to MAX_Port. For example,
					// "389" passes, while "0", "70000" and "ldap" all return 400 CTGKM6053E.
					Integer port = new Integer(value);
					if (port < 1 || port > MAX_Port) {
						OrderedJSONObject error = new OrderedJSONObject();
						error.put("Message",  this.resource.getString("CTGKM6053E"));
						error.put("MessageId", "CTGKM6053E");
						return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, error, this.locale);
					}
				} catch (NumberFormatException ex) {
					OrderedJSONObject error = new OrderedJSONObject();
					error.put("Message",  this.resource.getString("CTGKM6053E"));
					error.put("MessageId", "CTGKM6053E");
					return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, error, this.locale);
				}
			}

			if ("LDAP_HOST".equalsIgnoreCase(name)) {
				// The host may contain only letters, digits, dots and hyphens, up to 255
				// characters. A name containing an underscore or a colon fails with 400
				// CTGKM6053E.
				final String HOST_PATTERN = "^[A-Za-z0-9.-]*$";
				Pattern pattern = Pattern.compile(HOST_PATTERN);
				Matcher matcher = pattern.matcher(value );

				if (!matcher.matches() || value.length() > 255) {
					debug.trace("replication", CLASS_NAME, "updateConfiguration", "Host pattern is not valid, it must be " + HOST_PATTERN + ".");
					OrderedJSONObject error = new OrderedJSONObject();
					error.put("Message",  this.resource.getString("CTGKM6053E"));
					error.put("MessageId", "CTGKM6053E");
					return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, error, this.locale);
				}
			}
			
			// Stored under the upper-cased name, overriding any default set above.
			ldapProperties.put(name,value);
        }
        
        // The WAS_USER_ID config value and the WAS_PASSWORD value passed through operation2 go to
        // configureLDAP together with the full property set. A nonzero result code or any
        // exception returns 500 FAILURE before any config value is written.
        try {
            PasswordHandler encryptionPasswordHandler=PasswordHandlerFactory.getInstance().getPasswordHandler(null);
            String wasUsername = SKLMSystemConfig.getInstance().get("WAS_USER_ID");
            final String wasPassword = encryptionPasswordHandler.operation2(SKLMSystemConfig.getInstance().get("WAS_PASSWORD"));
    		int resultCode = this.service.configureLDAP(this.userSession, ldapProperties,wasUsername,wasPassword);
            if(resultCode !=0) {
        	debug.error("server", CLASS_NAME, "updateConfiguration", "service.configureLDAP failed with result code:"+resultCode );
                status.put( "Message","FAILURE" );
                status.put( "MessageId", "FAILURE message");
			    return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), status, this.locale);
            }
        } catch(Exception e) {
        	debug.error("server", CLASS_NAME, "updateConfiguration", "service.configureLDAP failed with exception" , e );
            status.put( "Message","FAILURE" );
            status.put( "MessageId", "FAILURE message");
			return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), status, this.locale);
        }

        // The second pass persists values only after configureLDAP has succeeded. It walks the
        // same names again, skipping non-editable ones and values equal to the stored setting.
        try {
        	itr = propertyNames.iterator();
            while( itr.hasNext() ) {
                name = itr.next();
                if(name != null)
                	name = name.toUpperCase();
                value = (String) properties.get( name );
                if ( !editableFields.contains(name) ) {
                    debug.info("server", CLASS_NAME, "updateConfiguration", "ignoring field " + name + " not editable");
                    continue;
                }
                // No empty check is needed here, because the first pass already returned on any
                // empty editable value.
                value = value.trim();
                Map<String, String> configSet = config.getAllProperties(true);
                // The comparison uses the trimmed request value, so a posted "389 " and a stored
                // "389" count as unchanged.
                if ( value.equals( configSet.get(name) ) ) {
                    debug.info("server", CLASS_NAME, "updateConfiguration", "ignoring field " + name + " not changed");
                    continue;
                }
    			// The password is passed through operation1 and the result is stored. If that step
    			// fails, the call returns 500, but fields handled earlier in this loop stay
    			// stored.
    			if ("BIND_PASSWD".equalsIgnoreCase(name)) {
    				try {
        				/*
        				 * Encrypt and put password on config.
        				 */
        				PasswordHandler encryptionPasswordHandler=PasswordHandlerFactory.getInstance().getPasswordHandler(null);                                                                  
    				    value = encryptionPasswordHandler.operation1(value);
    				}catch(Exception e) {
                        return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "localised message: error in encryption", this.locale);
    				} 
    			}
                config.addOrReplace( name, value );
			}


    		// The restart runs after every changed field has been stored, and also when nothing
    		// changed. A KLMException from this block returns 500 with its localized message.
    		RestartWebSphereServer.restart();


        } catch (KLMException e) {
            OrderedJSONObject error = new OrderedJSONObject();
			error.put("Message", e.getMessage(this.locale));
			error.put("MessageId", e.getMessageID());
            debug.exit("server", CLASS_NAME, "updateConfiguration");
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), error, this.locale);
        }
        status.put( "Message","SUCCESS" );
        status.put( "MessageId", "SUCCESS message");
        debug.exit("server", CLASS_NAME, "updateConfiguration");
        return Util.successResponse(status, this.locale);
    }
    

    /**
     * Adds an LDAP user to a group. After authentication and parameter checks, the user and group
     * are passed to the service together with the WAS_USER_ID value and the WAS_PASSWORD value
     * passed through operation2. Result 0 answers with CTGKM6058I; any other code or any exception
     * answers 500 with CTGKM6059E.
     */
    @POST
    @Path("addLDAPUserToGroup")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    @SwaggerObject({
        @SwaggerParam(name = "user", required = true),
        @SwaggerParam(name = "group", required = true)
    })	    
    @SwaggerDescription(tag = "tag.serverManagement")
    public Response addLDAPUserToGroup(OrderedJSONObject reqBody) throws KLMException {

        final String METHOD_NAME = "addLDAPUserToGroup()";

        debug.entry("server", CLASS_NAME, METHOD_NAME);

        OrderedJSONObject obj = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
    		debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}


		final String user;
		final String group;

		// Only user and group are accepted, and both must be non-blank. Validation errors here use
		// code and status keys, not the Message and MessageId keys used by the update handler.
		try {
			validateRequestParameterNames(reqBody, createValidParamNamesForAddLDAPUserToGroup);

			user = getParameterStringRequiredNonBlank(reqBody, "user");
			group = getParameterStringRequiredNonBlank(reqBody, "group");

		} catch (KLMException ex) {
			obj.put("code", ex.getMessageID());
            obj.put("status", ex.getMessage());
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Input Validation Failed");
            return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, obj, this.locale);
		}

        try {
            PasswordHandler encryptionPasswordHandler=PasswordHandlerFactory.getInstance().getPasswordHandler(null);
            String wasUsername = SKLMSystemConfig.getInstance().get("WAS_USER_ID");
            final String wasPassword = encryptionPasswordHandler.operation2(SKLMSystemConfig.getInstance().get("WAS_PASSWORD"));
    		int resultCode = this.service.addLDAPUserToGroup(this.userSession, user, group, wasUsername, wasPassword);
    		if (resultCode != 0) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "");
                obj.put("code", "1");
                obj.put("status", this.resource.getString("CTGKM6059E"));
                return Util.errorResponse(500, obj, this.locale);
    		}
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "");
            obj.put("Message", "1");
			obj.put("MessageId", this.resource.getString("CTGKM6059E"));
            return Util.errorResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), obj, this.locale);
        } 

        debug.trace("server", CLASS_NAME, METHOD_NAME, "");
        obj.put("code", "0");
        obj.put("status", this.resource.getString("CTGKM6058I"));
        return Util.successResponse(obj, this.locale);
    }

}
