/*
 * Serves the replication configuration over REST: reading one property, reading several or all of
 * them, updating them from a JSON body, and deleting a comma-separated list of them. Every HTTP
 * handler first calls verifyUserAuthentication and returns that exception's response if it fails.
 * Reads go through the service taken from ServiceFactory in the constructor, while updates and
 * deletes each build a new ReplicationConfigServiceImpl. The bulk operations collect one status
 * object per property, so a failure on one property does not stop the others. A KLMException with
 * ID CTGKM3023E is the exception: it ends the request at once with a 500. All results are wrapped
 * by Util.successResponse or Util.errorResponse in the caller's locale.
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
import javax.ws.rs.core.Response.Status;

@Path("v1/replicationConfigProperties")

public class ReplicationConfigResource extends APIResource {

	/**
	 * Service for the read paths, fetched once per resource instance in the constructor.
	 */
	ReplicationConfigService config;
	
	/**
	 * Canonical class name that every debug entry, trace and exit call is tagged with.
	 */
	private final String CLASS_NAME = getClass().getCanonicalName();

	/**
	 * Holds the error body that a handler builds just before returning it; each branch that reads
	 * it has written it first.
	 */
	OrderedJSONObject error;
	
	/**
	 * Query parameter names passed to validateRequestParameterNames before getMultipleProperties
	 * does any lookup.
	 */
	private static final ArrayList<String> getValidParamNames = new ArrayList<String>();
	static {
		getValidParamNames.add("properties");
	}

	/**
	 * Body keys passed to validateRequestParameterNames by deleteConfigProperty.
	 */
	private static final ArrayList<String> deleteValidParamNames = new ArrayList<String>();
	static {
		deleteValidParamNames.add("propertyName");
	}
	
	/**
	 * JAX-RS injects the request context; a KLMException from the service lookup propagates out of
	 * construction.
	 */
	public ReplicationConfigResource(@Context HttpHeaders headers, @Context ServletContext context, @Context HttpServletRequest servletRequest)
	throws KLMException 
	{
		super(headers, context, servletRequest);
		config = ServiceFactory.getReplicationConfigService();
	}
	
	/**
	 * Retrieve the value of the given property
	 * 
	 * @param propertyName
	 *            property name
	 * @return Response Object
	 */
	@GET
	@Path("{propertyName}")
    @RestrictAdministration
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag="tag.replication")
	public Response getPropertyValue(@PathParam("propertyName") String propertyName) {
		String METHOD_NAME = "getPropertyValue";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		OrderedJSONObject obj = new OrderedJSONObject();
		String value = null;
		
		
		try {
			this.verifyUserAuthentication();
		} catch(AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "getPropertyValue", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "getPropertyValue");
			return(e.getResponse());
		}
		
		try {
			// The third argument is null, and the result is cast to String; a null result is
			// treated as an absent property and gives a 404 naming it.
			value = (String) config.getReplicationConfigEntry(this.userSession, propertyName, null);
			if(value==null){
				error = Util.errorMessage(new KLMException("CTGKM0556E", new Object[]{propertyName}), this.locale);
				debug.exit("server", CLASS_NAME, "getPropertyValue");
				return Util.errorResponse(Status.NOT_FOUND.getStatusCode(), error, this.locale);
			}
			// Success body, for example {"property":"p1","value":"v1"}.
			obj.put("property",propertyName);
			obj.put("value",value);
		} catch(KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			// Service failures map to 500; this path returns without calling debug.exit.
			return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), 
					Util.errorMessage(e, this.locale), this.locale);
		}	
		
		debug.trace("server", CLASS_NAME, METHOD_NAME,obj.toString());
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return(Util.successResponse(obj, this.locale));
	}
	
	/**
	 * Get a set of properties and their values
	 * 
	 * @param properties
	 *            Comma separated list of property names
	 * @return Response Object
	 */
	@GET
    @RestrictAdministration
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag="tag.replication")
	public Response getMultipleProperties(@QueryParam("properties") String properties) {
		String METHOD_NAME = "getMultipleProperties";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		
		String[] propertyNames;
		String propertyName = null;
		String propertyValue = null;
		OrderedJSONObject propertyList;
		JSONArray arrObj= new JSONArray();
		
		
		try {
			this.verifyUserAuthentication();
		} catch(AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "getMultipleProperties", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "getMultipleProperties");
			return(e.getResponse());
		}
		
		try {
			// Validation runs before the null check, so a disallowed parameter fails even when
			// "properties" is absent; its KLMException is caught below and becomes a 500.
			this.validateRequestParameterNames(this.servletRequest, this.getValidParamNames);
			if(properties == null){
					// With no query parameter the full listing is returned, and
					// getConfigProperties logs its own entry and exit.
					return getConfigProperties();
								
			}else{
			// Only the whole string is trimmed, so "a, b" yields "a" and " b", and the second name
			// is looked up with its leading space. Length is zero only when the value is all
			// commas: ",," splits to nothing because trailing empty strings are dropped, while ""
			// splits to [""], length one.
			propertyNames = properties.trim().split(",");
			if(propertyNames.length==0){
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Query parameter not in proper format");
				return Util.errorResponse(Status.BAD_REQUEST.getStatusCode(), 
				Util.errorMessage(new KLMException("CTGKM6002E"), this.locale), this.locale);
			}
			for(int i=0; i<propertyNames.length; i++){
				propertyList = new OrderedJSONObject();
				propertyName = propertyNames[i];
				propertyList.put("property",propertyName);
				propertyValue = (String) config.getReplicationConfigEntry(this.userSession, propertyName, null);
				// An unknown name does not fail the request; its entry carries a localized
				// not-found message under the CTGKM6010I key instead of "value".
				if(propertyValue == null){
					propertyList.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0556E", new Object[]{propertyName}));
				}else{
				propertyList.put("value",propertyValue);
				}
				arrObj.add(propertyList);
		 }
			}
		} catch(KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), 
					Util.errorMessage(e, this.locale), this.locale);
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		
		return (Util.successResponse(arrObj, this.locale));
   }
	//Get the list of all properties 
	
	public Response getConfigProperties() {

		String METHOD_NAME = "getConfigProperties";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		// get replication configuration properties
		OrderedJSONObject obj= new OrderedJSONObject();
		String propertyList = null;
		
		try{
		
		// The service returns the whole configuration as text, one name=value pair per line; null
		// maps to a 400.
		propertyList = config.listReplicationConfig(this.userSession);
		if(propertyList == null){
			error = Util.errorMessage(new KLMException("CTGKM6002E"), this.locale);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(Status.BAD_REQUEST.getStatusCode(), error, this.locale);
		}else{
		String list[] = propertyList.split("\n");
		for (int i=0; i<list.length; i++){
			// The limit of 2 splits on the first '=' only, so "a=b=c" stores key "a" with value
			// "b=c". A line without '=' gives a one-element array, and parts[1] then throws, which
			// is handled below.
			String parts[] = list[i].split("=", 2);
			obj.put(parts[0],parts[1]);
		}
		}
		}catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), 
					Util.errorMessage(e, this.locale), this.locale);
		}
		catch(ArrayIndexOutOfBoundsException s){
			// A malformed listing line is reported as a 400 rather than a 500.
			error = Util.errorMessage(new KLMException("CTGKM6002E"), this.locale);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			s.printStackTrace();
			return Util.errorResponse(Status.BAD_REQUEST.getStatusCode(), error, this.locale);
		}
		
		debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, this.locale);
		
	}
	
	/**
	 * Modify the configuration
	 * 
	 * @param properties
	 *            Modify Object
	 * @return Response Object
	 */
	@PUT
    @RestrictAdministration
	@DualClusterRestricted
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject(@SwaggerParam(name="backup.ClientIP1"))
	@SwaggerDescription(tag="tag.replication")
	public Response updateConfiguration(OrderedJSONObject properties) {
		String METHOD_NAME = "updateConfiguration";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		boolean restartRequired = false;
		JSONArray arrobj= new JSONArray();
		String value = null;
		String name = null;
		
		
		try {
		
			this.verifyUserAuthentication();
		} catch(AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return(e.getResponse());
		}
		try {
		// A body that fails JSONObject.isValidObject gets a 400 before any property is touched.
		if(!JSONObject.isValidObject(properties) || properties == null) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			error = Util.errorMessage(new KLMException("CTGKM6002E"), this.locale);
			return Util.errorResponse(Status.BAD_REQUEST.getStatusCode(), error, this.locale);
		}
		
		// Updates run through a fresh implementation instance, not through the config field used
		// for reads.
		ReplicationConfigServiceImpl conf = new ReplicationConfigServiceImpl();
		@SuppressWarnings("unchecked")
		Set<String> propertyNames = (Set<String>) properties.keySet();

		if(propertyNames == null)
		{
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			error = Util.errorMessage(new KLMException("CTGKM6002E"), this.locale);
			return Util.errorResponse(Status.BAD_REQUEST.getStatusCode(), error, this.locale);
		}else {
			// The key is matched exactly as spelled. When an HSM is in use, the policy check is
			// skipped.
			String password = (String) properties.get("backup_EncryptionPasword");
			if(password !=null && !EncryptorFactory.isHSMInUse()){
				try {
					PasswordPolicyAuthority.getInstance().validate(password);
				} catch (PasswordPolicyAuthorityException e) {
					OrderedJSONObject error = new OrderedJSONObject();
					// A policy violation returns a success-status response whose body carries the
					// first ten characters of the localized message and the full message.
					error.put(resource.getString("CTGKM6008I"), e.getMessage(this.locale).substring(0, 10));
					error.put(resource.getString("CTGKM6010I"), e.getMessage(this.locale));
					return Util.successResponse(error, this.locale);
				}
			}
		
			// Each key is updated independently and gets its own status entry in iteration order.
			Iterator<String> itr = propertyNames.iterator();
		
			while (itr.hasNext()) 
			{
				OrderedJSONObject status = new OrderedJSONObject();
				name = itr.next();
				// The value is cast to String, so a non-string JSON value throws a
				// ClassCastException, which the outer catch turns into a 500.
				value = (String) properties.get(name);
				status.put("property", name);
				try {
					// The boolean returned by the service picks the status message: CTGKM0607I
					// when it is true, CTGKM0606I otherwise.
					restartRequired = conf.updateReplicationConfig(this.userSession, name, value, null);
					if(restartRequired){
						status.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0607I", null));
					} 
					else{
					status.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0606I", null));
					}
				}catch(KLMException e) {
					// This ID aborts the whole request; updates applied to earlier keys stay in
					// effect, and their statuses are discarded.
					if(e.getMessageID().equals("CTGKM3023E")){
						return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), 
								Util.errorMessage(e, this.locale), this.locale);
					}
					else {
					status.put(resource.getString("CTGKM6010I"), e.getLocalizedMessage());
					}
				}arrobj.add(status);
			 }
		}
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), 
					Util.errorMessage(new KLMException(e), this.locale), this.locale);
		}
		// An empty body such as {} produces no status entries and is answered with a 400.
		if (arrobj.isEmpty()){
			error = Util.errorMessage(new KLMException("CTGKM6002E"), this.locale);
			return Util.errorResponse(Status.BAD_REQUEST.getStatusCode(), error, this.locale);
			}
		
		debug.exit("server", CLASS_NAME, "updateConfiguration");
		return Util.successResponse(arrobj, this.locale);
	}
	
	
/**
 * Delete property/properties
 */
	@DelModRestricted
	@DELETE
    @RestrictAdministration
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerParam(name="propertyName")
	@SwaggerDescription(tag="tag.replication")
	public Response deleteConfigProperty(OrderedJSONObject properties) {
		// Traces use "deleteConfiguration" rather than the Java method name.
		String METHOD_NAME = "deleteConfiguration";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		JSONArray arrobj= new JSONArray();
		
		boolean restartRequired = false;
		String propertyList = null;
		String name = null;
				
		try {
		this.verifyUserAuthentication();
		} catch(AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return(e.getResponse());
		}
		try{
			// Unknown body keys, or a missing or blank "propertyName", raise a KLMException that
			// is answered with a 400 here, before any deletion.
			this.validateRequestParameterNames(properties, this.deleteValidParamNames);
			propertyList = this.getParameterStringRequiredNonBlank(properties, "propertyName");	
			
		}catch(KLMException e) {
			debug.exit("server", CLASS_NAME, "deleteConfiguration");
			return Util.errorResponse(Status.BAD_REQUEST.getStatusCode(), 
					Util.errorMessage(e, this.locale), this.locale);
			
		}
		
		try {
		
		ReplicationConfigServiceImpl conf = new ReplicationConfigServiceImpl();
		
		// Names are not trimmed, and "a,,b" passes an empty middle name to the service. The length
		// is zero only for a value made of commas alone.
		String propertyNames[] = propertyList.split(",");
		
		 if(propertyNames != null){
				if(propertyNames.length == 0) {
					error = Util.errorMessage(new KLMException("CTGKM6002E"), this.locale);
					return Util.errorResponse(Status.BAD_REQUEST.getStatusCode(), error, this.locale);
				}
								
				for(int i=0; i<propertyNames.length; i++){
					OrderedJSONObject status = new OrderedJSONObject();
					
					try{
						name = propertyNames[i];
						status.put("property", name);
						// As with updates, the returned flag chooses between the CTGKM0607I and
						// CTGKM0606I status messages.
						restartRequired = conf.deleteReplicationConfigEntry(this.userSession, name, null);
						if(restartRequired){
							status.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0607I", null));
						} 
						else{
						status.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0606I", null));
						}
					}catch(KLMException e) { 
						// Ends the request with a 500; entries deleted before this point stay
						// deleted.
						if(e.getMessageID().equals("CTGKM3023E")){
							return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), 
									Util.errorMessage(e, this.locale), this.locale);
						} 
						else{
						status.put(resource.getString("CTGKM6010I"), e.getLocalizedMessage());
						}
					}arrobj.add(status);
				 }
		 }
		 
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, "deleteConfiguration", e.getLocalizedMessage());
			e.printStackTrace();
			return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), 
					Util.errorMessage(new KLMException(e), this.locale), this.locale);
		}				
		if (arrobj.isEmpty()){
			error = Util.errorMessage(new KLMException("CTGKM6002E"), this.locale);
			return Util.errorResponse(Status.BAD_REQUEST.getStatusCode(), error, this.locale);
			}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		// The body is a JSON array holding one status object per requested name, in request order.
		return (Util.successResponse(arrobj, this.locale));
 }
}
