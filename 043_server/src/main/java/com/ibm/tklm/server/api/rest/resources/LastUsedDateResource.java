/*
 * Serves the last used date of one key group, or of one key or certificate identified by uuid, as
 * JSON at v1/ckms/lastUsedDate and at its internal sub-path. Each request is first authenticated
 * and then checked for Key_List access. process then validates the query parameters, resolves a
 * uuid to an alias through the data store and asks LastUsedDateResourceImpl for the timestamp.
 * Parameter problems produce HTTP 400, while authorization and lookup failures produce 500.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.rest.impl.LastUsedDateResourceImpl;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

@Path("v1/ckms/lastUsedDate")
public class LastUsedDateResource extends APIResource {
	
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	/**
	 * Created for each resource instance; it runs the actual date query.
	 */
	public LastUsedDateResourceImpl service = new LastUsedDateResourceImpl();
	private AuthorizationService authService;
	/**
	 * Data store used both for the key group existence check and for the uuid-to-alias search.
	 */
	DataStoreLocal ds = APIUtil.getDataStore();
	/**
	 * The only query parameter names process accepts; the static block below fills it once.
	 */
	private static final ArrayList<String> getConfirmDeleteParams = new ArrayList<String>();
	
	static {
		getConfirmDeleteParams.add("key_group_uuid");
		getConfirmDeleteParams.add("uuid");
	}
	public LastUsedDateResource(@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext,
			@Context HttpServletRequest servletRequest) throws KLMException  {
		super(httpHeaders, servletContext,servletRequest);
		authService = ServiceFactory.getAuthorizationService();
	}
	/**
	 * This method is used to get last used date using UI.
	 * It applies the same authentication and authorization check
	 */
	@GET
	@Path("internal")
	@Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
	public Response getLastUsedDateForUi() {
		// Delegates unchanged, so the internal path gets the same authentication, authorization
		// and response shapes.
		return getLastUsedDate();
	}
	
	/**
	 * This operation is used to retrieve lastUsedDate of a AES key or a JCE certificate.
	 * @return A string containing the last used date of the given the AES key or JCE certificate.
	 */
	@GET
	@Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
	public Response getLastUsedDate(){
		final String methodName = "getLastUsedDate";
		
			try {
				// A failed check already carries the response to send, and it is returned as is.
				verifyUserAuthentication();
			} catch (AuthVerificationException e) {
				debug.trace("server", CLASS_NAME, methodName, "Authentication Failed");
				debug.exit("server", CLASS_NAME, methodName);
				return e.getResponse();
			}
		
		try {
			// check that the user is authorized to list keys
			authService.getAccessibleResources(userSession, KLMOperation.Key_List);
		} catch (KLMAuthorizationException e) {
			// The list of accessible resources is discarded; only a KLMAuthorizationException
			// matters, and it maps to 500.
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}
		return process();
	}
	
	private Response process() {
		final String methodName = "processLogicForLastUsedDate";
		debug.entry("server", CLASS_NAME, methodName);
		Timestamp timeStamp = null;
		String alias= null;
		Timestamp lastUsedDateForKeyOrCertificate = null;
		OrderedJSONObject jsonObject = new OrderedJSONObject();
		String keyGroupUUID;
		String uuid;
		try {
			
			//Validate Request parameters
			validateRequestParameterNames(servletRequest, getConfirmDeleteParams);
			
			keyGroupUUID = getParameterString(servletRequest, "key_group_uuid");
			uuid = getParameterString(servletRequest, "uuid");
			
			//Validate request parameter values
			if(keyGroupUUID != null && uuid != null) {
				// Exactly one of the two parameters must be present: both here and neither below
				// raise the same CTGKM6002E, which becomes a 400.
				throw new KLMException("CTGKM6002E");
			}
			
			if(keyGroupUUID != null || uuid != null) {			
				//Validate keygroupId
				if(keyGroupUUID != null){
					// A key group uuid is only checked for existence, and alias stays null on this
					// path.
					validateGroupId(keyGroupUUID);
				}
				else if(uuid != null){
					//validate uuid
					alias = getAlias(uuid);
				}
			}else {
				throw new KLMException("CTGKM6002E");
			}
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, methodName);
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}
		
		// For a uuid request the impl receives the alias and the uuid with keyGroupUUID null; for
		// a group request it receives only keyGroupUUID. timeStamp is still null when passed.
		try {
			//retrieve lastusedDate from DB
			lastUsedDateForKeyOrCertificate = service.getLastUsedDateForKeyOrCertificate(keyGroupUUID, alias, uuid, timeStamp);
			// A null result is not an error: the localized CTGKM6048I text is returned in place of
			// a date, with status 200.
			if(lastUsedDateForKeyOrCertificate == null){
			jsonObject.put("LastUsedDate", resource.getString("CTGKM6048I"));
			
			return Util.successResponse(jsonObject, locale);
			
		}else{
			// Date.toLocaleString formats with the JVM default locale, not the request's locale.
			jsonObject.put("LastUsedDate", lastUsedDateForKeyOrCertificate.toLocaleString());
		}
		
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, methodName);
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, methodName);
		return Util.successResponse(jsonObject, locale);
	}
	
	/**
	 * Certificates are searched before keys, so a uuid found among certificates never reaches the
	 * key search, and only the first element of a non-empty result supplies the alias. A uuid
	 * found in neither raises CTGKM0630E naming the uuid parameter, which process turns into a
	 * 400.
	 */
	private String getAlias(String uuid) throws TklmDataStoreException, KLMException{
		final String methodName =  "getAlias";
		debug.entry("server", CLASS_NAME, methodName);
		Collection result = null;
		String alias = null;

		KLMCertificate cert = new KLMCertificate();
		cert.setUUID(uuid);
		result = ds.searchCertificatesMeta(cert);
		if (result.isEmpty()) {

			KLMKey key = new KLMKey();
			key.setUUID(uuid);
			result = ds.searchKeysMeta(key);

			if (result.isEmpty()) {
				throw new KLMException("CTGKM0630E" , new Object[] {"uuid", "Invalid uuid "});
			} else {
				Iterator iter = result.iterator();
				if (iter.hasNext()) {
					KLMKey item = (KLMKey) iter.next();
					alias = item.getAlias();
				}
			}
		} else {
			Iterator iter = result.iterator();
			if (iter.hasNext()) {
				KLMCertificate item = (KLMCertificate) iter.next();
				alias = item.getAlias();
			}
		}
		debug.exit("server", CLASS_NAME, methodName);
		return alias;
	}
	
	/**
	 * This operation is used to validate the passed key group uuid.
	 * @param keyGroupUUID uuid of the key group
	 * @throws TklmDataStoreException
	 * @throws KLMException if no key group with that uuid exists
	 */	
	private void validateGroupId(String keyGroupUUID) throws TklmDataStoreException, KLMException{
		// Existence check only; the group that is looked up is not used further.
		if (ds.lookupGroup(keyGroupUUID) == null)
			throw new KLMException("CTGKM0630E" , new Object[] {"key_group_uuid", "Invalid uuid "});
	}
}
