/*
 * Serves the replication configuration over REST under v1/replicationConfigProperties. It can read
 * one property, several or all, update several from a JSON body, and delete a comma-separated
 * list. Every endpoint first calls verifyUserAuthentication and, when that fails, returns the
 * exception's own response. Reads go through the ReplicationConfigService from ServiceFactory,
 * while update and delete build a new ReplicationConfigServiceImpl for each request. Update and
 * delete handle properties one at a time and return an array of per-property status objects, so a
 * property's failure is reported in its own entry and the rest still run, except for message ID
 * CTGKM3023E, which aborts the request with 500.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.tklm.server.api.ReplicationConfigService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.ReplicationConfigServiceImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * <pre>
 * REST resource to read, update and delete replication configuration properties
 * </pre>
 */

@Path("v1/replicationConfigProperties")
public class ReplicationConfigResource extends APIResource {

	/**
	 * Service used by the read paths, set once in the constructor; the update and delete paths do
	 * not use it.
	 */
	ReplicationConfigService config;
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	/**
	 * Error body shared by the methods; each path sets it just before passing it to
	 * Util.errorResponse.
	 */
	OrderedJSONObject error;


	/**
	 * The only query parameter name getMultipleProperties accepts, checked by
	 * validateRequestParameterNames.
	 */
	private static final ArrayList<String> getValidParamNames = new ArrayList<String>();

	/**
	 * The only body key deleteConfigProperty accepts.
	 */
	private static final ArrayList<String> deleteValidParamNames; /* For delete */
	

	static {

		getValidParamNames.add("properties");;

		deleteValidParamNames = new ArrayList<String>();

		deleteValidParamNames.add("propertyName");

	}

	public ReplicationConfigResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		config = ServiceFactory.getReplicationConfigService();

	}

	/**
	 * Returns {property, value} for the one property named in the path; a null lookup result is
	 * answered with 404 and message CTGKM0556E naming the property, and a service failure with
	 * 500.
	 */
	@GET
	@Path("{propertyName}")
	@RestrictAdministration
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.replication")
	public Response getPropertyValue(@PathParam("propertyName") String propertyName) {
		final String METHOD_NAME = "getPropertyValue";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		String value = null;

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException avex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return avex.getResponse();
		}
		try {
			value = (String) config.getReplicationConfigEntry(userSession, propertyName, null);

			if (value == null) {
				error = Util.errorMessage(new KLMException("CTGKM0556E", new Object[] { propertyName }),
						locale);
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(404, error, locale);
			}
			obj.put("property", propertyName);
			obj.put("value", value);

		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage());
			ex.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(ex, locale), locale);
		}

		debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);

	}

	/**
	 * With no properties query parameter it returns the full listing from getConfigProperties;
	 * otherwise it looks up each comma-separated name and returns one object per name in request
	 * order. A missing property does not fail the request: its object carries message CTGKM0556E
	 * under the CTGKM6010I key instead of a value.
	 */
	@GET
	@QueryParam("properties")
	@RestrictAdministration
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.replication")
	public Response getMultipleProperties(@QueryParam("properties") String properties) {
		final String METHOD_NAME = "getMultipleProperties";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String propertyName = null;
		String propertyValue = null;
		JSONArray arrObj = new JSONArray();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException avex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return avex.getResponse();
		}
		try {
			// Runs before the properties value is read, so parameter names are checked even when
			// the full listing is returned.
			validateRequestParameterNames(servletRequest, getValidParamNames);
			if (properties == null) {
				return getConfigProperties();
			} else {
				// Trailing empty pieces are dropped by split, so ",," gives an empty array and a
				// 400 with CTGKM6002E, while "a,,b" gives three names including an empty one that
				// is looked up like any other. Spaces are trimmed only at the ends of the whole
				// string, not around each name.
				String[] propertyNames = properties.trim().split(",");
					if (propertyNames.length == 0) {
						debug.trace("server", CLASS_NAME, METHOD_NAME, "Query parameter not in proper format");
						return Util.errorResponse(400, Util.errorMessage(new KLMException("CTGKM6002E"), locale), locale);
					} else {
						for (int i = 0; i < propertyNames.length; i++) {
							OrderedJSONObject propertyList = new OrderedJSONObject();
							propertyName = propertyNames[i];
							propertyList.put("property", propertyName);
							propertyValue = (String) config.getReplicationConfigEntry(userSession, propertyName, null);
							if (propertyValue == null) {
								propertyList.put(resource.getString("CTGKM6010I"),
										resource.getFormattedString("CTGKM0556E",new Object[]{ propertyName }));
							} else { 
								propertyList.put("value", propertyValue);
							}
							arrObj.add(propertyList);
						}
					}
			} 
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage());
			ex.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(ex, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(arrObj, locale);

	}

	/**
	 * Builds one JSON object from the service's text listing of all replication properties; called
	 * from getMultipleProperties when no names are given.
	 */
	public Response getConfigProperties() {
		final String METHOD_NAME = "getConfigProperties";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		String propertyList = null;
		try {

			propertyList = config.listReplicationConfig(userSession);			
			// No listing at all is answered with 400 and CTGKM6002E.
			if (propertyList == null) {
				error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(400, error, locale);
			
			}
			// Each line of the listing is a name=value pair
			String[] list = propertyList.split("\n");
			for (int i = 0; i < list.length; i++) {
				// The line is split at its first '=' only, so a line "a=b=c" is stored as a -> b=c
				// and "a=" as a -> "". A line with no '=' has no parts[1]; it throws and is
				// answered below with 400.
				String[] parts = list[i].split("=", 2);
				obj.put(parts[0], parts[1]);
			}

		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage());
			ex.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(ex, locale), locale);
		}catch (ArrayIndexOutOfBoundsException ex) {
			error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			ex.printStackTrace();
			return Util.errorResponse(400, error, locale);
		}


		debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);

	}

	/**
	 * Applies each key/value pair of the JSON body as a replication property and reports one
	 * status object per key.
	 */
	@PUT
	@RestrictAdministration
	@DualClusterRestricted
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ @SwaggerParam(name = "backup.ClientIP1")

	})
	@SwaggerDescription(tag = "tag.replication")
	public Response updateConfiguration(OrderedJSONObject properties) {
		final String METHOD_NAME = "updateConfiguration";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		boolean restartRequired = false;
		JSONArray arrobj = new JSONArray();
		String value = null;
		String name = null;

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException avex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return avex.getResponse();
		}
		try {
			
            // A body that is absent or not a valid JSON object gets 400 with CTGKM6002E.
            if (JSONObject.isValidObject(properties) && properties != null) {
				
				ReplicationConfigServiceImpl conf = new ReplicationConfigServiceImpl();
				Set propertyNames = properties.keySet();
				
				if (propertyNames == null) {
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
					return Util.errorResponse(400, error, locale);
				}
				// The key is matched exactly as spelled here; only this entry goes through the
				// password policy check.
				String password = (String) properties.get("backup_EncryptionPasword");
				
				// The backup encryption password must satisfy the password policy unless an HSM is in use
				if  (password != null && !EncryptorFactory.isHSMInUse() ) {

					try {
						// The check runs before the update loop, so a rejected password leaves
						// every property in the body, including the others, unchanged.
						PasswordPolicyAuthority.getInstance().validate(password);
					} catch (PasswordPolicyAuthorityException e) {

						// This local object hides the error field; it is sent through
						// successResponse with the first ten characters of the policy message
						// under CTGKM6008I and the full message under CTGKM6010I.
						OrderedJSONObject error = new OrderedJSONObject();
						error.put(resource.getString("CTGKM6008I"), (e.getMessage(locale)).substring(0, 10));
						error.put(resource.getString("CTGKM6010I"), e.getMessage(locale));
						return Util.successResponse(error, locale);

	                   }
	                }
				
				 Iterator itr = propertyNames.iterator();

				while (itr.hasNext()) {
					OrderedJSONObject status = new OrderedJSONObject();

					name = (String) itr.next();
					// Values are cast to String, so a number or boolean value in the body throws
					// and ends the whole request with 500 from the outer catch.
					value = (String) properties.get(name);

					
					status.put("property", name);

					try {
						
						// The service reports whether the change needs a restart, which picks
						// message CTGKM0607I when true and CTGKM0606I when false for this
						// property's status.
						restartRequired = conf.updateReplicationConfig(userSession, name, value, null);

						if (restartRequired) {
						
						status.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0607I",null));				
						}
						else
						{
							status.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0606I",null));
						}
					} catch (KLMException ex) {
						
						// CTGKM3023E stops the loop and returns 500 without the statuses gathered
						// so far; any other failure is recorded in this property's status and the
						// loop goes on.
						if (ex.getMessageID().equals("CTGKM3023E")) {
							return Util.errorResponse(500, Util.errorMessage(ex, locale), locale);
						}

						status.put(resource.getString("CTGKM6010I"), ex.getLocalizedMessage());
					 }

					arrobj.add(status);

				}

				

			} else {
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
				return Util.errorResponse(400, error, locale);
			}

		} catch (Exception ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage());
			ex.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(new KLMException(ex), locale), locale);
		}
	
		// The array is empty here only when the body had no keys, e.g. {} gives 400 with
		// CTGKM6002E.
		if (arrobj.isEmpty()) {
			error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
			return Util.errorResponse(400, error, locale);
			}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(arrobj, locale);

	}

	/**
	 * Deletes each property named in the body's comma-separated propertyName value and returns one
	 * status object per name, in the listed order.
	 */
	@DelModRestricted
	@DELETE
	@RestrictAdministration
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerParam(name = "propertyName")
	@SwaggerDescription(tag = "tag.replication")
	public Response deleteConfigProperty(OrderedJSONObject properties) {
		final String METHOD_NAME = "deleteConfiguration";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		JSONArray arrobj = new JSONArray();
		boolean restartRequired = false;
		String name = null;
		
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException avex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return avex.getResponse();
		}
		String propertyList;
    	try {
    		// The body may hold only propertyName, and its value must be present and not blank;
    		// either failure is answered with 400.
    		validateRequestParameterNames(properties, deleteValidParamNames);	    		
    		propertyList = getParameterStringRequiredNonBlank(properties, "propertyName");	    		

    	} catch (KLMException ex) {
    		debug.exit("server", CLASS_NAME, METHOD_NAME);	
    		return Util.errorResponse(400, Util.errorMessage(ex, locale), locale);
    	}

		try {

			ReplicationConfigServiceImpl conf = new ReplicationConfigServiceImpl();
			
			// Split drops trailing empty pieces, so a value of "," passes the non-blank check but
			// gives zero names and a 400, while "a,b" deletes a then b. Names are not trimmed, so
			// "a, b" asks for " b".
			String[] propertyNames = propertyList.split(",");

			if (propertyNames != null) {
				if (propertyNames.length == 0) {
					error = Util.errorMessage(new KLMException("CTGKM6002E"),
							locale);
					return Util.errorResponse(400, error, locale);
				} else {
					for (int i = 0; i < propertyNames.length; i++) {
						OrderedJSONObject status = new OrderedJSONObject();
						try {
						name = propertyNames[i];


						status.put("property", name);
							
								// As in update, the returned flag picks CTGKM0607I when a restart
								// is needed and CTGKM0606I otherwise.
								restartRequired = conf.deleteReplicationConfigEntry(userSession, name, null);
								if (restartRequired) 
						        {
									status.put(resource.getString("CTGKM6010I"),
								                   resource.getFormattedString("CTGKM0607I", null));				
						             }
								else
								{  
									status.put(resource.getString("CTGKM6010I"),
						                               resource.getFormattedString("CTGKM0606I", null));
								
								}

                             }catch (KLMException ex) {
					 
						// Same rule as update: CTGKM3023E aborts with 500, and any other failure
						// goes into this name's status.
						if (ex.getMessageID().equals("CTGKM3023E")) {
							return Util.errorResponse(500, Util.errorMessage(ex, locale), locale);
						}

						status.put(resource.getString("CTGKM6010I"),ex.getLocalizedMessage());
						 }
                             arrobj.add(status);
						 
					}

				}

			}

		} catch (Exception ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage());
			ex.printStackTrace();
			return Util.errorResponse(500, Util.errorMessage(new KLMException(ex), locale), locale);
		}
		if (arrobj.isEmpty()) {
			error = Util.errorMessage(new KLMException("CTGKM6002E"),
						locale);
			return Util.errorResponse(400, error, locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(arrobj, locale);

	}

}
