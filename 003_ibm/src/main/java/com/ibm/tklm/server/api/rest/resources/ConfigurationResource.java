/*
 * Serves the v1/configProperties REST endpoint, which reads, updates and deletes server
 * configuration properties. Each HTTP handler first checks the caller's authentication and returns
 * the response carried by the failure unchanged. Reads go through the ConfigService taken in the
 * constructor, and every value read passes through getFilteredValue: names containing "password"
 * are hidden and the backup directory is masked. Updates and deletes go through a new
 * ConfigurationServiceImpl and report one status entry per property in a JSON array. Message
 * CTGKM3023E aborts a bulk update or delete with HTTP 500; other per-property failures are only
 * recorded in that property's entry.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.ConfigurationServiceImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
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

@Path(value = "v1/configProperties")
public class ConfigurationResource extends APIResource {

    /**
     * Service used by all read paths; set once per instance in the constructor.
     */
    ConfigService config;
    /**
     * Class name passed to every debug entry, trace and exit call.
     */
    private final String CLASS_NAME = getClass().getCanonicalName();
    /**
     * Error body shared across handlers; each handler overwrites it just before building a 4xx
     * response from it.
     */
    OrderedJSONObject error;
    private static final ArrayList<String> getValidParamNames;
    /**
     * Body keys allowed for deleteConfigProperty; they match the two keys it reads.
     */
    private static final ArrayList<String> deleteValidParamNames;
    static {
        getValidParamNames = new ArrayList<String>();
        getValidParamNames.add("properties");
        getValidParamNames.add("type");

        deleteValidParamNames = new ArrayList<String>();
        deleteValidParamNames.add("propertyName");
        deleteValidParamNames.add("type");
    }

    /**
     * Hands the injected header, servlet and request contexts to APIResource, then fetches the
     * config service.
     */
    public ConfigurationResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
        super(httpHeaders, servletContext, request);
        this.config = ServiceFactory.getConfigService();
    }

    /**
     * Get the value for the passed in configuration property
     *
     * @param propertyName The property name in the request
     * @param type The type of configuration data (SKLM, MM, Kerberos)
     * @return JSON object of the property name and value
     */
    @GET
    @Path("{propertyName}")
    @Produces({ MediaType.APPLICATION_JSON })
    @SwaggerDescription(tag = "tag.serverConfiguration")
    public Response getPropertyValue(@PathParam("propertyName") String propertyName,
                             @QueryParam("type") String type) {

        final String METHOD_NAME = "getPropertyValue";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();
        String value = null;

        try {
            // Authentication runs before any lookup, so unauthenticated callers learn nothing
            // about which properties exist.
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
        try {
            // The type query parameter is passed through as given and may be null when the caller
            // omits it.
            value = (String) this.config.getConfigEntry(userSession, propertyName, null, type);

            // A null value means the property was not found, so the response is 404 with
            // CTGKM0556E naming it.
            if (value == null) {
                error = Util.errorMessage(new KLMException("CTGKM0556E", new Object[] {propertyName}), locale);
                debug.exit("server", CLASS_NAME, METHOD_NAME);
                return Util.errorResponse(404, error, locale);
            }

            // A null result here means the property exists but its name contains "password". It is
            // reported as 400 CTGKM6227E, which differs from the 404 returned for an unknown name.
            value = getFilteredValue(propertyName, value);
            if (value == null) {
                error = Util.errorMessage(new KLMException("CTGKM6227E", new Object[] {propertyName}), locale);
                debug.exit("server", CLASS_NAME, METHOD_NAME);
                return Util.errorResponse(400, error, locale);
            }

            obj.put("property", propertyName);
            obj.put("value", value);

        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            e.printStackTrace();
            return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
        }

        debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(obj, locale);
    }

    /*
     * Hide any property whose name contains "password" (in any letter case) and mask the backup directory path.
     */
    private String getFilteredValue(String propertyName, String value) {
        // Locale.ROOT keeps lowercasing independent of the server's default locale; for example
        // "KMIP.Password.File" becomes "kmip.password.file" and is hidden by returning null, which
        // all callers treat as "do not expose".
        if (propertyName.toLowerCase(Locale.ROOT).contains("password"))
            return null;

        // Only an exact, case-insensitive match of this one name is masked; the stored value is
        // handed to the mask handler and its result is returned instead.
        if (propertyName.equalsIgnoreCase("tklm.backup.dir"))
            return SKLMDataPathMaskHandler.getInstance().mask(value);

        return value;
    }

    /**
     * Get multiple property value based on query parameter.
     *
     * @return JSONObject of the property and value
     */
    @GET
    @QueryParam("properties")
    @Produces({ MediaType.APPLICATION_JSON })
    @SwaggerDescription(tag = "tag.serverConfiguration")
    public Response getMultipleProperties(@QueryParam("properties") String properties,
                                          @QueryParam("type") String type) {
        final String METHOD_NAME = "getMultipleProperties";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        String propertyName = null;
        String propertyValue = null;
        JSONArray arrObj = new JSONArray();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
            // A KLMException from this check falls into the catch at the end of the method and
            // gives HTTP 500.
            validateRequestParameterNames(servletRequest, getValidParamNames);

            // With no properties parameter, the whole configuration is returned as one object
            // instead of an array.
            if (properties == null) {
                return getConfigProperties();
            }

            // Only the whole string is trimmed, so "a, b" yields the names "a" and " b" with its
            // leading space kept.
            String[] propertyNames = properties.trim().split(",");
            // split drops trailing empty strings, so the length is zero only for input made of
            // commas, such as ","; an empty string still yields one empty name.
            if (propertyNames.length == 0) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "Query parameter not in proper format");
                return Util.errorResponse(400, Util.errorMessage(new KLMException("CTGKM6002E"), locale), locale);
            }

            // A missing or hidden property does not fail the request; its entry gets a status
            // message under the localized CTGKM6010I key instead of "value".
            for (int i = 0; i < propertyNames.length; i++) {

                OrderedJSONObject propertyList = new OrderedJSONObject();
                propertyName = propertyNames[i];
                propertyList.put("property", propertyName);

                propertyValue = (String) this.config.getConfigEntry(userSession, propertyName, null, type);
                if (propertyValue == null) {
                    propertyList.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0556E", new Object[] {propertyName}));
                } else {
                        propertyValue = getFilteredValue(propertyName, propertyValue);
                        if (propertyValue == null) {
                            propertyList.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM6227E", new Object[] {propertyName}));
                    } else {
                        propertyList.put("value", propertyValue);
                    }
                }
                // Entries are appended in the order the names appear in the query string.
                arrObj.add(propertyList);
            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            e.printStackTrace();
            return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(arrObj, locale);
    }

    /**
     * Get the list of all configuration properties
     *
     * @return JSONObject of all properties and value
     */
    public Response getConfigProperties() {

        final String METHOD_NAME = "getConfigProperties";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject obj = new OrderedJSONObject();
        String value = null;

        try {
            // A null map is treated as a malformed request and answered with 400 CTGKM6002E.
            Map<String, String> configSet = this.config.getConfigEntries(userSession, null);
            if (configSet == null) {
                error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
                debug.exit("server", CLASS_NAME, METHOD_NAME);
                return Util.errorResponse(400, error, locale);
            }

            // Password-named keys are dropped here without any error, unlike the single-property
            // read, which answers 400 for them.
            for (String key : configSet.keySet()) {
                value = configSet.get(key);

                value = getFilteredValue(key, value);
                if (value != null) {
                    obj.put(key, value);
                }
            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            e.printStackTrace();
            return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
        } catch (ArrayIndexOutOfBoundsException e) {
            error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            e.printStackTrace();
            return Util.errorResponse(400, error, locale);
        }

        debug.trace("server", CLASS_NAME, METHOD_NAME, obj.toString());
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(obj, locale);
    }

    /**
     * Update the SKLM configuration properties value.
     *
     * @param properties JSON object containing the property names and values to be
     *                    updated
     * @return JSON array with the update status of each property
     */
    @PUT
    @Produces({ MediaType.APPLICATION_JSON })
    @SwaggerObject (
        {
            @SwaggerParam(name = "KMIPListener.ssl.port"),
        }
    )
    @SwaggerDescription(tag = "tag.serverConfiguration")
    public Response updateConfiguration(final OrderedJSONObject properties) {
        final String METHOD_NAME = "updateConfiguration";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        // Holds the result of the latest update only; it is overwritten for each property.
        boolean restartRequired=false;
        JSONArray arrobj = new JSONArray();
        String value = null, name=null;
        // Stays SKLM unless the body's "type" key switches it.
        String type = "SKLM";
        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
        try{
            // An invalid or missing JSON body returns HTTP 400 Bad Request.
            if(!JSONObject.isValidObject(properties) ||
                    properties == null) {
                debug.exit("server", CLASS_NAME, METHOD_NAME);
                error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
                return Util.errorResponse(400, error, locale);
            }

            // Updates go through this implementation object, not the config field used by the read
            // paths.
            ConfigurationServiceImpl conf = new ConfigurationServiceImpl();

            Set propertyNames = properties.keySet();
            if(propertyNames==null){
                debug.exit("server", CLASS_NAME, METHOD_NAME);
                error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
                return Util.errorResponse(400, error, locale);
            }
            // Validation is on by default and is turned off only by the skip key below.
            boolean validate = true;
            if (propertyNames.contains("MULTIMASTER.SKIP.CONFIG.VALIDATION")) {
                // String.valueOf accepts a JSON boolean or a string, so both true and "true" turn
                // validation off; a null value becomes the text "null" and leaves it on.
                value = String.valueOf(properties.get("MULTIMASTER.SKIP.CONFIG.VALIDATION"));
                if(value!=null && value.equalsIgnoreCase("true")) {
                    validate = false;
                }
            }
            // The match is exact and case-sensitive: "mm" or "kerberos" leave the type at SKLM.
            if (propertyNames.contains("type")) {
                value = (String) properties.get("type");
                if (value.equals("MM"))
                    type = "MM";
                else if (value.equals("Kerberos"))
                    type = "Kerberos";
            }

            Iterator itr = propertyNames.iterator();
            // Update each property, skipping the control entries.
            while(itr.hasNext()){
                // A fresh status object for each property, so entries never share fields.
                OrderedJSONObject status1 = new OrderedJSONObject();
                name = (String) itr.next();
                if (name.equals("MULTIMASTER.SKIP.CONFIG.VALIDATION"))
                    continue;
                if (name.equals("type"))
                    continue;

                Object rawValue = properties.get(name);
                // A null value stays null; any other JSON value is sent as its text form, so the
                // number 5696 becomes "5696".
                value = (rawValue == null) ? null : rawValue.toString();
                status1.put("property", name);

                try {
                    // The returned flag selects the status text: CTGKM0607I when a restart is
                    // needed, CTGKM0606I when it is not.
                    restartRequired = conf.updateConfig(userSession, name, value, validate, type);

                    if (restartRequired) {
                        status1.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0607I", null));
                    } else {
                        status1.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0606I", null));
                    }
                } catch (KLMException e) {
                    // This message stops the whole request with 500, and the statuses collected so
                    // far are not returned; any other error is stored as this property's status
                    // and the loop moves on.
                    if (e.getMessageID().equals("CTGKM3023E")) {
                        return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
                    }
                    status1.put(resource.getString("CTGKM6010I"), e.getLocalizedMessage());
                }

                arrobj.add(status1);
            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            e.printStackTrace();

            return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
        }

        // An empty array means the body held only the control keys, for example {"type":"MM"}, so
        // nothing was updated and the caller gets 400.
        if(arrobj.isEmpty()){
            error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
            return Util.errorResponse(400, error, locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(arrobj, locale);
    }

    /**
     * Delete the SKLM configuration property.
     *
     * @param properties JSON object with the comma-separated property names to be deleted and an optional type
     * @return JSON array with the delete status of each property
     */
    @DELETE
    @Produces({ MediaType.APPLICATION_JSON })
    @SwaggerParam(name = "propertyName")
    @SwaggerDescription(tag = "tag.serverConfiguration")
    public Response deleteConfigProperty(OrderedJSONObject properties) {
        final String METHOD_NAME = "deleteConfiguration";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        JSONArray arrobj = new JSONArray();
        boolean restartRequired=false;
        String name=null;
        String propertyList = null;
        String type = "SKLM";

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
            // Unlike the read path, parameters come from the JSON body, and validation failures in
            // this block are answered with 400 rather than 500.
            validateRequestParameterNames(properties, deleteValidParamNames);

            // propertyName must be present and non-blank; it holds a comma-separated list of
            // names.
            propertyList = getParameterStringRequiredNonBlank(properties, "propertyName");
            // This replaces the SKLM default with whatever the helper returns for the body's
            // "type" key.
            type = getParameterStringNonBlank(properties, "type");
        } catch (KLMException e) {
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
        }

        try{
            ConfigurationServiceImpl conf = new ConfigurationServiceImpl();

            // The list is not trimmed, so "a, b" deletes "a" and " b".
            String[] propertyNames = propertyList.split(",");
            if(propertyNames!=null){
                // Only a list made entirely of commas gives zero names here.
                if (propertyNames.length ==0){
                    error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
                    return Util.errorResponse(400, error, locale);
                }

                for (int i = 0; i < propertyNames.length; i++) {
                    OrderedJSONObject status1 = new OrderedJSONObject();
                    try {
                        name = propertyNames[i];
                        status1.put("property", name);
                        // Each name is deleted separately; a failure on one name is recorded in
                        // its entry and does not stop the others, except for the message checked
                        // below.
                        restartRequired = conf.deleteConfigEntry(userSession, name, null, type);
                        if (restartRequired) {
                            status1.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0607I", null));
                        } else {
                            status1.put(resource.getString("CTGKM6010I"), resource.getFormattedString("CTGKM0606I", null));
                        }
                    } catch (KLMException e) {
                        // Same abort rule as in updateConfiguration: CTGKM3023E answers 500 at
                        // once, and the statuses gathered so far are not returned.
                        if (e.getMessageID().equals("CTGKM3023E")) {
                            return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
                        }
                        status1.put(resource.getString("CTGKM6010I"), e.getLocalizedMessage());
                    }
                    arrobj.add(status1);
                }
            }
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            e.printStackTrace();

            return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
        }

        // Reached with an empty array only if no name was processed; this is answered as a bad
        // request.
        if(arrobj.isEmpty()){
            error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
            return Util.errorResponse(400, error, locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(arrobj, locale);
    }


}
