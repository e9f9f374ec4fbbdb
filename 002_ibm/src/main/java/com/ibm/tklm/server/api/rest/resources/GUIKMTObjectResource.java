/*
 * Serves the KMIP console REST endpoints under v2/kmipconsole. Two POST handlers read required
 * fields from the JSON body, convert the object count and key length to int, and pass them to the
 * KMT object service to create symmetric keys or key pairs. A GET handler looks up every stored
 * object's key and tallies them by type. The creation handlers report their outcome in the JSON
 * body rather than the HTTP status, while handleError and the listing's error path return HTTP 200
 * error bodies. The handlers share the services held as fields and the session, locale and request
 * inherited from GUIBaseResource.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.KMTObjectOperationService;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.Result;
import com.ibm.tklm.server.api.rest.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v2/kmipconsole")
public class GUIKMTObjectResource extends GUIBaseResource {
	
	/**
	 * Fully qualified class name, passed to every debug entry, trace and exit call as the class
	 * identifier.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	
	/**
	 * Names of the JSON body fields that the creation handlers read; CODE and STATUS are the keys
	 * of the reply body.
	 */
	private static final String CLIENT_NAME = "clientName";
	private static final String NUMBER_OF_OBJECTS = "numberOfObjects";
	private static final String CRYPTO_ALGORITHM_TYPE = "algoType";
	private static final String CRYPTO_KEY_LENGTH = "keyLength";
	private static final String PREFIX_NAME = "prefixName";
	private static final String CRYPTO_USAGE_VAL = "cryptoUsageVal";
	private static final String STATUS = "status";
	private static final String CODE = "code";
	
	/**
	 * Service handles fetched from ServiceFactory each time a resource instance is built; the
	 * handlers below reach the key store through kmtService and keyService.
	 */
	ConfigService configService = ServiceFactory.getConfigService();
	ClientService clientService = ServiceFactory.getClientService();
	KMTObjectOperationService kmtService = ServiceFactory.getKMTObjectService();
	KeyOperationService keyService = ServiceFactory.getKeyOperationService();
	
	public GUIKMTObjectResource(@Context HttpHeaders headers, @Context ServletContext servletContext, @Context HttpServletRequest httpRequest) throws KLMException {
		super(headers, servletContext, httpRequest);
	}
	
	@Path("addsymmetrickey")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response addSymmetricKeyObject(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "addSymmetricKeyObject";
		debug.entry("server", CLASS_NAME, "addSymmetricKeyObject");
		
		// Reply body. The creation outcome is carried by CODE, so the response at the end is built
		// by successResponse in both the success and the KLMException branch.
		OrderedJSONObject result = new OrderedJSONObject();
		String clientName = null;
		String numberOfObjects = null;
		String algoType = null;
		String keyLength = null;
		String prefixName = null;
		String cryptoUsageMask = null;
		
		try { 
			// Fields are read in this order, and the first one the helper rejects stops the
			// request before the service is called.
			clientName = getParameterStringRequiredNonBlank(reqBody, CLIENT_NAME);
			debug.trace("server", CLASS_NAME, "addSymmetricKeyObject", "clientName : " + clientName);
			
			numberOfObjects = getParameterStringRequiredNonBlank(reqBody, NUMBER_OF_OBJECTS);
			debug.trace("server", CLASS_NAME, "addSymmetricKeyObject", "numberOfObjects : " + numberOfObjects);
			// The count arrives as a string; for example "5" becomes 5 and is passed as the number
			// of objects to create.
			int numbOfObjects = Integer.parseInt(numberOfObjects);
			
			algoType = getParameterStringRequiredNonBlank(reqBody, CRYPTO_ALGORITHM_TYPE);
			debug.trace("server", CLASS_NAME, "addSymmetricKeyObject", "AlgoType : " + algoType);
			
			keyLength = getParameterStringRequiredNonBlank(reqBody, CRYPTO_KEY_LENGTH);
			debug.trace("server", CLASS_NAME, "addSymmetricKeyObject", "Key Length : " + keyLength);
			int keyLen = Integer.parseInt(keyLength);
			
			prefixName = getParameterStringRequiredNonBlank(reqBody, PREFIX_NAME);
			debug.trace("server", CLASS_NAME, "addSymmetricKeyObject", "PrefixName : " + prefixName);
			
			cryptoUsageMask = getParameterStringRequiredNonBlank(reqBody, CRYPTO_USAGE_VAL);
			debug.trace("server", CLASS_NAME, "addSymmetricKeyObject", "CryptoUsageMask : " + cryptoUsageMask);
			
			// One service call creates all requested symmetric keys for the client, named from
			// prefixName, with the last two arguments left null.
			kmtService.addSymmetricKeyKMTObject(session, clientName, numbOfObjects, algoType, keyLen, prefixName, cryptoUsageMask, null, null);
			
			result.put(CODE, "0");
            result.put(STATUS, resource.getString("CTGKM6026I"));			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "addSymmetricKeyObject", e);
			debug.exit("server", CLASS_NAME, "addSymmetricKeyObject");
            // Failure reply: code "1" with the exception's message ID and its text under status;
            // it is still returned as a success response below.
            result.put(CODE, "1");
            result.put("MessageId", e.getMessageID());
            result.put(STATUS, e.getMessage());
		}		
		
		return Util.successResponse(result, locale);
	}
	
	@Path("addkeypair")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response addKeyPairObject(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "addKeyPairObject";
		debug.entry("server", CLASS_NAME, "addKeyPairObject");
		
		OrderedJSONObject result = new OrderedJSONObject();
		String clientName = null;
		String numberOfObjects = null;
		String algoType = null;		
		String prefixName = null;
		String cryptoUsageMask = null;
		
		try { 
			clientName = getParameterStringRequiredNonBlank(reqBody, CLIENT_NAME);
			debug.trace("server", CLASS_NAME, "addKeyPairObject", "clientName : " + clientName);
			
			numberOfObjects = getParameterStringRequiredNonBlank(reqBody, NUMBER_OF_OBJECTS);
			debug.trace("server", CLASS_NAME, "addKeyPairObject", "numberOfObjects : " + numberOfObjects);
			int numbOfObjects = Integer.parseInt(numberOfObjects);
			
			algoType = getParameterStringRequiredNonBlank(reqBody, CRYPTO_ALGORITHM_TYPE);
			debug.trace("server", CLASS_NAME, "addKeyPairObject", "AlgoType : " + algoType);				
			
			prefixName = getParameterStringRequiredNonBlank(reqBody, PREFIX_NAME);
			debug.trace("server", CLASS_NAME, "addKeyPairObject", "PrefixName : " + prefixName);
			
			cryptoUsageMask = getParameterStringRequiredNonBlank(reqBody, CRYPTO_USAGE_VAL);
			debug.trace("server", CLASS_NAME, "addKeyPairObject", "CryptoUsageMask : " + cryptoUsageMask);
			
			// Key pairs use a fixed 2048 key length and pass the same usage mask to both mask
			// arguments, with the last four arguments null; this call uses userSession rather than
			// session.
			kmtService.addKeyPairKMTObject(userSession, clientName, numbOfObjects, algoType, 2048, prefixName, cryptoUsageMask, cryptoUsageMask, null, null, null, null);
			
			result.put(CODE, "0");
            result.put(STATUS, resource.getString("CTGKM6026I"));			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "addKeyPairObject", e);
			debug.exit("server", CLASS_NAME, "addKeyPairObject");
			
			// A database cause is replaced by the fixed message CTGKM2928E instead of the driver's
			// text, and is returned as an HTTP 200 error body.
			if(e.getCause() instanceof SQLException) {
				return handleError(new KLMException(e.getLocalizedMessage()), METHOD_NAME,"error", "CTGKM2928E");
			} else {
	            result.put(CODE, "1");
	            result.put("MessageId", e.getMessageID());
	            result.put(STATUS, e.getMessage());
			}
		} catch(Exception e) {
			debug.trace("server", CLASS_NAME, "addKeyPairObject", e);
			debug.exit("server", CLASS_NAME, "addKeyPairObject");
			return handleError(e, "POST", "error", e.getLocalizedMessage());
		}
		
		return Util.successResponse(result, locale);
	}
	
	@Path("listAllKMIPObjects")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response listAllKMIPObjects() {
		final String METHOD_NAME = "listAllKMIPObjects";
		debug.entry("server", CLASS_NAME, "listAllKMIPObjects");
		String headerValue = "";
		
		JSONArray resultJSONArr = new JSONArray();
		
		try {
			// Placeholders that the loop reassigns on each pass.
			KMTObject kmtObj = new KMTObject();
			KLMKey klmKey = new KLMKey();
				
			int symmetricObjCount = 0;
			int asymmetricObjCount = 0;
			int totalObjCount = 0;
			
			String objectType = "No Key";
			
			// KMIP object types whose string forms classify each stored key; key pairs are counted
			// by comparing against the public key type.
			ObjectType symmetricObjType = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SYMMETRIC_KEY));
			ObjectType asymmetricObjType = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.PUBLIC_KEY));
			
			ArrayList<KMTObject> objects = (ArrayList<KMTObject>) kmtService.getAllObjects();
			
			Iterator<KMTObject> itrObjects = objects.iterator();
			
			OrderedJSONObject symmetricOrderedJSON = new OrderedJSONObject();
			OrderedJSONObject publicOrderedJSON = new OrderedJSONObject();			
			
			// Each stored object costs one key lookup by UUID; a type that matches neither string
			// form adds to neither count.
			while(itrObjects.hasNext()) {
				kmtObj = itrObjects.next();
				String keyUUID = kmtObj.getUuid();
				klmKey = keyService.searchKey(userSession, keyUUID);
				objectType = klmKey.getType();
				
				if(objectType.equalsIgnoreCase(symmetricObjType.toString())) {
					symmetricObjCount++;
				} else if(objectType.equalsIgnoreCase(asymmetricObjType.toString())) {
					asymmetricObjCount++;
				}
			}
			symmetricOrderedJSON.put("objectType","Symmetric Key");
			symmetricOrderedJSON.put("noOfObjects",symmetricObjCount);
			
			publicOrderedJSON.put("objectType","Key Pair");
			publicOrderedJSON.put("noOfObjects",asymmetricObjCount);
			
			// Only categories with at least one object become rows, so totalObjCount is the row
			// count (0, 1 or 2), not the number of objects; for example 3 symmetric and 0 key-pair
			// objects give one row and a total of 1.
			if (symmetricObjCount > 0) {
				totalObjCount++;
				resultJSONArr.add(symmetricOrderedJSON);
			}
			if (asymmetricObjCount > 0) {
				totalObjCount++;
				resultJSONArr.add(publicOrderedJSON);
			}
			// The header value is the request's Range value, a slash and the row count; for
			// example, a Range value R with two rows gives R/2.
			headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalObjCount);			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "listAllKMIPObjects", e);
			debug.exit("server", CLASS_NAME, "listAllKMIPObjects");
			// Rows are added only after the loop, so the array is still empty when a lookup fails.
			return Util.errorGUIResponse(200, resultJSONArr.toString(), locale);
		}
		
		return Util.successGUIResponse(resultJSONArr.toString(), locale, headerValue);
	}
	
	/**
	 * Builds the GUI error reply by looking up the text for messageId in the locale's message
	 * bundle. It wraps that text in a Result with code 1 and sends it with HTTP 200, so callers
	 * must read the body to detect the error.
	 */
	private Response handleError(Exception e, String methodName, String messageType, String messageId){
		debug.trace("console", CLASS_NAME, methodName, e);
		PropertyResource pr = new PropertyResource(locale,"com.ibm.tklm.messages.");
		String message = pr.getString(messageId);
		
		String localizedMessage = "";
		if(e instanceof KLMException){
			localizedMessage = ((KLMException) e).getMessage(locale);
		} else {
			localizedMessage = e.getMessage();
		}
		
		Result result = new Result(1, "", messageId, message);
		return Util.errorGUIResponse(200, result.toString(), locale);
	}
}
