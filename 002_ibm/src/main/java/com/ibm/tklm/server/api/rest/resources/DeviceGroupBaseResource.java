/*
 * Serves a JSON list of the base device families to an authenticated REST caller. The constructor
 * stores the locale-specific text for the family label and obtains the device service. Each GET
 * first checks authentication, then asks the service for the family list and turns each device
 * type into a one-field object keyed by that label text. Service errors become an HTTP 500
 * response.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/*
 * The Grouping Base resource provides the list of base supported device types.
 * Every Grouping Base resource should support a GET 
 */
@Path("v1/deviceGroups/base")
public class DeviceGroupBaseResource extends APIResource{

	/**
	 * Used only to tag debug entry, trace and exit messages.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();		
	DeviceService deviceService;
	/**
	 * Each instance holds its own map, filled at construction with that request's message text.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(1);

		
	public DeviceGroupBaseResource(
			@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext,
			@Context HttpServletRequest request)
			throws KLMException {
		super(httpHeaders, servletContext, request);
		// displayAttribute reads this map, so the label must be stored here, before any GET runs,
		// or every family object would be empty.
		labels.put(Labels.FAMILY, resource.getFormattedString("CTGKM1105I", null));
		deviceService = ServiceFactory.getDeviceService();
	}
		
	
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.deviceGroup")
    public Response getBaseDeviceGrouplist(
    		){

        final String METHOD_NAME = "getBaseDeviceGroupList";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        // getting the user info from the request and checking
        // the permission for the call
        JSONArray responseArray = new JSONArray();

	   try {
                // Authentication runs before any service call; on failure the exception's own
                // response goes back unchanged.
                verifyUserAuthentication();
            } catch (AuthVerificationException e1) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
                debug.exit("server", CLASS_NAME, METHOD_NAME);
                return e1.getResponse();
            }
	
	try {
			// A null collection is not an error: the loop is skipped and an empty JSON array is
			// returned.
			Collection<KLMDeviceType> deviceTypes = deviceService.getDeviceFamilyList(userSession, new Integer(0));
			if (deviceTypes != null) {
				for (KLMDeviceType deviceType : deviceTypes) {
	                OrderedJSONObject responseObj = new OrderedJSONObject() ;

					responseObj = displayDeviceType(deviceType) ;
					responseArray.add(responseObj);
					
				}
			}
		} catch (KLMException ex) { 
            // Any KLMException ends the request with status 500 and a localized message, and
            // entries already built are dropped.
            return Util.errorResponse(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), Util.errorMessage(ex, locale), locale);
		}
	
        return Util.successResponse(responseArray,locale);		
    }	
	
    
    /**
     * A device type named "X" becomes {"<family label text>": "X"}.
     */
    private OrderedJSONObject displayDeviceType(KLMDeviceType deviceType){
        OrderedJSONObject outputObj = new OrderedJSONObject() ;
        	
    	displayAttribute(outputObj, Labels.FAMILY,deviceType.getName());
    	
    	return(outputObj);
    }
    
    private enum Labels {
	 FAMILY
    }

    
    
    /**
     * When the label has no stored text, nothing is added, so the caller receives an empty object
     * for that device type.
     */
    private void displayAttribute(OrderedJSONObject obj, Labels label,
            String value) {
    	
        String nlsLabel = labels.get(label);
        if (nlsLabel != null) {
        	obj.put(nlsLabel,value);
        }
    }

    
}
