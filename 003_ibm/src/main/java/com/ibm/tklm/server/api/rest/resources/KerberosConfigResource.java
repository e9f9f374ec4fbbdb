/*
 * Exposes REST endpoints under v1/ckms/kerberos that set up, remove and read the server's Kerberos
 * configuration, and that set it up for several hosts through an agent script. Every endpoint runs
 * the same gates in the same order: authentication, then the Config permission check, then
 * validation of the body's parameter names and values, then a check on whether Kerberos is already
 * configured, which decides if the request may go on. Configure and remove delegate to
 * KerberosConfigService and then restart the WebSphere server. The multi-host endpoint packs
 * credentials and host-to-database-service pairs into Properties, encodes them as Base64 and
 * passes them to a platform-specific script. Failures map to 401, 400, 412 or 500 JSON responses,
 * with message text looked up through resource.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerParamArray;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KerberosConfigService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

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
 * Each endpoint checks both authentication and permission itself, using userSession and locale
 * inherited from APIResource, so a new endpoint must repeat both checks before it touches
 * kerberosConfigService.
 */
@Path("v1/ckms/kerberos")
public class KerberosConfigResource extends APIResource {
    /**
     * Used only as the class label in debug entry, exit and error calls.
     */
    private final String CLASS_NAME = getClass().getCanonicalName();
    /**
     * Fetched from ServiceFactory in the constructor and used by the configure, remove and read
     * endpoints; the multi-host endpoint does not use it.
     */
    KerberosConfigService kerberosConfigService;

    /**
     * Shared, static whitelist of body keys, filled once in the static block and read by
     * configureKerberos and removeKerberosConfig.
     */
    private static final ArrayList<String> validRequestParamNames = new ArrayList<String>();

    /**
     * Every endpoint passes userSession to it with KLMOperation.Config and a new KLMConfig, so all
     * four endpoints need the same Config permission.
     */
    private AuthorizationService authService = ServiceFactory.getAuthorizationService();
    public static final String INVALID_PARAM_VALUE = "CTGKM0633E";

    public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";

    static {
        // Both body-taking endpoints check against this one list, so removeKerberosConfig also
        // accepts dbServiceName, userId and password without error and simply ignores them.
        validRequestParamNames.add("dbServiceName");
        validRequestParamNames.add("userId");
        validRequestParamNames.add("password");
        validRequestParamNames.add("wasUserName");
        validRequestParamNames.add("wasUserPassword");
    }

    /**
     * Request-scoped context objects from JAX-RS go to APIResource, which builds the session and
     * locale that the endpoints use; the service lookup here can fail with KLMException, which
     * aborts construction.
     */
    public KerberosConfigResource(@Context HttpHeaders httpHeaders,
            @Context ServletContext servletContext,
            @Context HttpServletRequest servletRequest) throws KLMException {
        super(httpHeaders, servletContext, servletRequest);
        kerberosConfigService = ServiceFactory
                .getKerberosConfigService();
    }

    @POST
    @Path("configure")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    @DualClusterRestricted
    @SwaggerObject({ @SwaggerParam(name = "dbServiceName"),
            @SwaggerParam(name = "userId"),
            @SwaggerParam(name = "password"),
            @SwaggerParam(name = "wasUserName"),
            @SwaggerParam(name = "wasUserPassword") })
    @SwaggerDescription(tag = "tag.serverManagement")
    public Response configureKerberos(OrderedJSONObject reqBody) {
        final String METHOD_NAME = "configureKerberos";
        debug.entry("server", CLASS_NAME, "configureKerberos");
        OrderedJSONObject obj = new OrderedJSONObject();
        try {
            // Authentication must run first because the permission check below needs the
            // userSession that it sets up; its exception already carries the finished Response.
            verifyUserAuthentication();
        }
        catch (AuthVerificationException e) {
            debug.error("server", CLASS_NAME, "configureKerberos",
                    "Authentication Failed");
            debug.exit("server", CLASS_NAME, "configureKerberos");

            return e.getResponse();
        }

        try {
            authService.checkPermission(userSession, KLMOperation.Config,
                    new KLMConfig());
        }
        catch (KLMAuthorizationException e1) {
            debug.error("server", CLASS_NAME, "configureKerberos",
                    e1.getMessage());
            debug.exit("server", CLASS_NAME, "configureKerberos");
            return Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED,
                    Util.errorMessage(e1, locale), locale);
        }

        String dbServiceName;
        String userId;
        String password;
        String wasUserName;
        String wasUserPassword;
        try {
            // Runs before any value is read, so a body with an extra key such as "host" is
            // rejected with 400 even if all five required values are present.
            validateRequestParameterNames(reqBody, validRequestParamNames);
            dbServiceName = getParameterStringRequiredNonBlank(reqBody,
                    "dbServiceName");
            userId = getParameterStringRequiredNonBlank(reqBody, "userId");
            password = getParameterStringRequiredNonBlank(reqBody, "password");
            wasUserName = getParameterStringRequiredNonBlank(reqBody,
                    "wasUserName");
            wasUserPassword = getParameterStringRequiredNonBlank(reqBody,
                    "wasUserPassword");
        }
        catch (KLMException e) {
            debug.error("server", CLASS_NAME, "configureKerberos",
                    e.getMessage());
            debug.exit("server", CLASS_NAME, "configureKerberos");
            return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
                    Util.errorMessage(e, locale), locale);
        }

        //	Throw Error Message if the Kerberos authentication is configured
        if (PropertyChecker.isKerberosConfigured()) {
            // This state check runs after body validation, so a malformed request gets 400 even
            // when Kerberos is already configured.
            obj.put("CTGKM3571E", resource.getString("CTGKM3571E"));
            debug.exit("server", CLASS_NAME, "configureKerberos");
            return Util.errorResponse(500, obj, locale);
        }

        try {
            // The restart is inside the same try, so it runs only when configuration succeeds; an
            // exception from either step ends in the 500 handlers below.
            kerberosConfigService.configureKerberos(userSession, dbServiceName,
                    userId, password, wasUserName, wasUserPassword);

            // The success body is built only after this returns normally, so the client's reply
            // depends on the restart having been started without an exception.
            RestartWebSphereServer.restart();
        }
        catch (KLMException e) {
            debug.error("server", CLASS_NAME, "configureKerberos",
                    e.getMessage());
            debug.exit("server", CLASS_NAME, "configureKerberos");
            TKLMUtil.auditRuntimeEventFailure(this, "Configure Kerberos",
                    "Server", e.getMessage());
            obj.put(resource.getString("CTGKM6008I"), e.getMessageID());
            obj.put(resource.getString("CTGKM6010I"), e.getMessage());
            return Util.errorResponse(
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    Util.errorMessage(e, locale), locale);
        }
        catch (Exception e) {
            debug.error("server", CLASS_NAME, "configureKerberos",
                    e.getMessage());
            debug.exit("server", CLASS_NAME, "configureKerberos");
            TKLMUtil.auditRuntimeEventFailure(this, "Configure Kerberos",
                    "Server", e.getMessage());
            // For exceptions other than KLMException there is no message ID, so the fixed code "1"
            // goes into the body next to the exception text.
            obj.put(resource.getString("CTGKM6008I"), "1");
            obj.put(resource.getString("CTGKM6010I"), e.getMessage());
            return Util.errorResponse(
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    obj, locale);
        }

        // The entry key is the localized label of CTGKM6008I and its value is the code CTGKM3561I;
        // the next entry pairs the label of CTGKM6010I with the message text.
        obj.put(resource.getString("CTGKM6008I"), "CTGKM3561I");
        obj.put(resource.getString("CTGKM6010I"),
                resource.getString("CTGKM3561I"));
        debug.exit("server", CLASS_NAME, "configureKerberos");
        return Util.successResponse(obj, locale);
    }

    @Path("remove")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    @DualClusterRestricted
    @SwaggerObject({ @SwaggerParam(name = "wasUserName"),
            @SwaggerParam(name = "wasUserPassword") })
    @SwaggerDescription(tag = "tag.serverManagement")
    public Response removeKerberosConfig(OrderedJSONObject reqBody) {
        final String METHOD_NAME = "removeKerberosConfig()";
        debug.entry("server", CLASS_NAME, "removeKerberosConfig()");

        OrderedJSONObject obj = new OrderedJSONObject();
        try {
            verifyUserAuthentication();
        }
        catch (AuthVerificationException e) {
            debug.error("server", CLASS_NAME, "removeKerberosConfig()",
                    "Authentication Failed");
            debug.exit("server", CLASS_NAME, "removeKerberosConfig()");

            return e.getResponse();
        }

        try {
            authService.checkPermission(userSession, KLMOperation.Config,
                    new KLMConfig());
        }
        catch (KLMAuthorizationException e1) {
            debug.error("server", CLASS_NAME, "removeKerberosConfig()",
                    e1.getMessage());
            debug.exit("server", CLASS_NAME, "removeKerberosConfig()");
            return Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED,
                    Util.errorMessage(e1, locale), locale);
        }

        String wasUserName;
        String wasUserPassword;
        try {
            // Body keys are checked against the shared five-name list; only wasUserName and
            // wasUserPassword are then required and non-blank.
            validateRequestParameterNames(reqBody, validRequestParamNames);
            wasUserName = getParameterStringRequiredNonBlank(reqBody,
                    "wasUserName");
            wasUserPassword = getParameterStringRequiredNonBlank(reqBody,
                    "wasUserPassword");
        }
        catch (KLMException e) {
            debug.error("server", CLASS_NAME, "removeKerberosConfig()",
                    e.getMessage());
            debug.exit("server", CLASS_NAME, "removeKerberosConfig()");
            return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
                    Util.errorMessage(e, locale), locale);
        }

        //	Throw Error Message if the Kerberos authentication is not configured
        if (!PropertyChecker.isKerberosConfigured()) {
            // Reached only after the body has passed validation; the error object uses the code
            // itself as key rather than the CTGKM6008I label.
            obj.put("CTGKM3570E", resource.getString("CTGKM3570E"));
            debug.exit("server", CLASS_NAME, "removeKerberosConfig()");
            return Util.errorResponse(500, obj, locale);
        }

        try {
            // As with configure, the restart follows only a successful removal, and audit failures
            // are recorded under the "Configure Kerberos" event name.
            kerberosConfigService.removeKerberosConfiguration(userSession,
                    wasUserName, wasUserPassword);

            RestartWebSphereServer.restart();
        }
        catch (KLMException e) {
            debug.error("server", CLASS_NAME, "removeKerberosConfig()",
                    e.getMessage());
            debug.exit("server", CLASS_NAME, "removeKerberosConfig()");
            TKLMUtil.auditRuntimeEventFailure(this, "Configure Kerberos",
                    "Server", e.getMessage());
            obj.put(resource.getString("CTGKM6008I"), e.getMessageID());
            obj.put(resource.getString("CTGKM6010I"), e.getMessage());
            return Util.errorResponse(
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    Util.errorMessage(e, locale), locale);
        }
        catch (Exception e) {
            debug.error("server", CLASS_NAME, "removeKerberosConfig()",
                    e.getMessage());
            debug.exit("server", CLASS_NAME, "removeKerberosConfig()");
            TKLMUtil.auditRuntimeEventFailure(this, "Configure Kerberos",
                    "Server", e.getMessage());
            obj.put(resource.getString("CTGKM6008I"), "1");
            obj.put(resource.getString("CTGKM6010I"), e.getMessage());
            return Util.errorResponse(
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    obj, locale);
        }

        obj.put(resource.getString("CTGKM6008I"), "CTGKM3564I");
        obj.put(resource.getString("CTGKM6010I"),
                resource.getString("CTGKM3564I"));
        debug.exit("server", CLASS_NAME, "removeKerberosConfig()");
        return Util.successResponse(obj, locale);
    }

    @Path("getConfiguration")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    @DualClusterRestricted
    @SwaggerDescription(tag = "tag.serverManagement")
    public Response getKerberosConfig() {
        final String METHOD_NAME = "getKerberosConfig()";
        debug.entry("server", CLASS_NAME, "getKerberosConfig()");

        OrderedJSONObject obj = new OrderedJSONObject();
        try {
            verifyUserAuthentication();
        }
        catch (AuthVerificationException e) {
            debug.error("server", CLASS_NAME, "getKerberosConfig()",
                    "Authentication Failed");
            debug.exit("server", CLASS_NAME, "getKerberosConfig()");

            return e.getResponse();
        }

        try {
            authService.checkPermission(userSession, KLMOperation.Config,
                    new KLMConfig());
        }
        catch (KLMAuthorizationException e1) {
            debug.error("server", CLASS_NAME, "getKerberosConfig()",
                    e1.getMessage());
            debug.exit("server", CLASS_NAME, "getKerberosConfig()");
            return Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED,
                    Util.errorMessage(e1, locale), locale);
        }

        //	Throw Error Message if the Kerberos authentication is not configured
        if (!PropertyChecker.isKerberosConfigured()) {
            // 412 Precondition Failed, unlike the 500 used by the other endpoints for the same
            // state check, signals that a read of absent settings is a client-side precondition.
            obj.put("CTGKM3565I", resource.getString("CTGKM3565I"));
            debug.exit("server", CLASS_NAME, "getKerberosConfig()");
            return Util.errorResponse(HttpServletResponse.SC_PRECONDITION_FAILED,
                    obj, locale);
        }

        Map<String, String> config = new HashMap<String, String>();
        try {
            // The empty HashMap above is replaced by the service result; it is returned only when
            // this call completes, since every catch below returns.
            config = kerberosConfigService.getKerberosConfiguration(userSession);
        }
        catch (KLMException e) {
            debug.error("server", CLASS_NAME, "getKerberosConfig()",
                    e.getMessage());
            debug.exit("server", CLASS_NAME, "getKerberosConfig()");
            TKLMUtil.auditRuntimeEventFailure(this, "Configure Kerberos",
                    "Server", e.getMessage());
            obj.put(resource.getString("CTGKM6008I"), e.getMessageID());
            obj.put(resource.getString("CTGKM6010I"), e.getMessage());
            return Util.errorResponse(
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    Util.errorMessage(e, locale), locale);
        }
        catch (Exception e) {
            debug.error("server", CLASS_NAME, "getKerberosConfig()",
                    e.getMessage());
            debug.exit("server", CLASS_NAME, "getKerberosConfig()");
            TKLMUtil.auditRuntimeEventFailure(this, "Configure Kerberos",
                    "Server", e.getMessage());
            obj.put(resource.getString("CTGKM6008I"), "1");
            obj.put(resource.getString("CTGKM6010I"), e.getMessage());
            return Util.errorResponse(
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    obj, locale);
        }

        debug.exit("server", CLASS_NAME, "getKerberosConfig()");
        // The map is passed directly to successResponse, so its keys and values become the JSON
        // body without the CTGKM6008I/CTGKM6010I wrapping used elsewhere.
        return Util.successResponse(config, locale);
    }

    @POST
    @Path("configureOnMM")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    @DualClusterRestricted
    @SwaggerParamArray({
            @SwaggerObject({ @SwaggerParam(name = "userId"),
                    @SwaggerParam(name = "password"),
                    @SwaggerParam(name = "wasUserName"),
                    @SwaggerParam(name = "wasUserPassword") }),
            @SwaggerObject({ @SwaggerParam(name = "ipHostName"),
                    @SwaggerParam(name = "dbServiceName") }) })
    @SwaggerDescription(tag = "tag.serverManagement")
    public Response configureKerberosOnMM(JSONArray reqBody) {
        final String METHOD_NAME = "configureKerberosOnMM";

        // Declared before the try so that the values read from the first element stay in scope
        // after it.
        String userId = null, password = null;

        debug.entry("server", CLASS_NAME, "configureKerberosOnMM");
        OrderedJSONObject obj = new OrderedJSONObject();
        try {
            verifyUserAuthentication();
        }
        catch (AuthVerificationException e) {
            debug.error("server", CLASS_NAME, "configureKerberosOnMM",
                    "Authentication Failed");
            debug.exit("server", CLASS_NAME, "configureKerberosOnMM");

            return e.getResponse();
        }

        try {
            authService.checkPermission(userSession, KLMOperation.Config,
                    new KLMConfig());
        }
        catch (KLMAuthorizationException e1) {
            debug.error("server", CLASS_NAME, "configureKerberosOnMM",
                    e1.getMessage());
            debug.exit("server", CLASS_NAME, "configureKerberosOnMM");
            return Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED,
                    Util.errorMessage(e1, locale), locale);
        }

        //		 Add to the properties object
        Properties agentProps = new Properties();

        try {
            // The raw Iterator is shared by the if and the while below, so the first element is
            // consumed as credentials and only the rest are treated as hosts.
            Iterator iter = reqBody.iterator();

            // An empty array skips both blocks and leaves agentProps empty, which is still
            // serialized and passed to the script.
            if (iter.hasNext()) {
                JSONObject nodeJsonObj = (JSONObject) iter.next();

                userId = getParameterStringRequiredNonBlank(nodeJsonObj,
                        "userId");
                password = getParameterStringRequiredNonBlank(nodeJsonObj,
                        "password");

                agentProps.put("userId", userId);
                agentProps.put("password", password);
                agentProps.put("wasUserName", getParameterStringRequiredNonBlank(
                        nodeJsonObj, "wasUserName"));
                agentProps.put("wasUserPassword",
                        getParameterStringRequiredNonBlank(nodeJsonObj,
                                "wasUserPassword"));
            }

            // Each later element must carry ipHostName and dbServiceName; the first missing or
            // blank one throws KLMException and the whole request fails with 400.
            while (iter.hasNext()) {
                JSONObject nodeJsonObj = (JSONObject) iter.next();

                String ipHostname = getParameterStringRequiredNonBlank(
                        nodeJsonObj, "ipHostName");
                String dbServiceName = getParameterStringRequiredNonBlank(
                        nodeJsonObj, "dbServiceName");

                // Resolve the host name of the given IP address or host
                InetAddress address = null;
                try {
                    // Accepts either an IP literal or a host name; a name that cannot be resolved
                    // becomes KLMException CTGKM3579E with the input quoted, which the outer catch
                    // turns into 400.
                    address = InetAddress.getByName(ipHostname);
                }
                catch (UnknownHostException e) {
                    debug.error("server", CLASS_NAME, "configureKerberosOnMM",
                            e.getMessage());
                    KLMException exception = new KLMException("CTGKM3579E",
                            new Object[] { ipHostname });
                    throw exception;
                }

                agentProps.put(address.getHostName(), dbServiceName);
            }
        }
        catch (KLMException e) {
            debug.error("server", CLASS_NAME, "configureKerberosOnMM",
                    e.getMessage());
            debug.exit("server", CLASS_NAME, "configureKerberosOnMM");
            return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
                    Util.errorMessage(e, locale), locale);
        }

        // If serialization throws, the error is only logged and this empty string is what gets
        // appended to the script command.
        String properties = "";
        try {
            // Base64 output has no spaces, so the serialized Properties stay one argument when
            // exec splits the command string on whitespace.
            properties = serialize(agentProps);
        }
        catch (IOException e1) {
            debug.error("server", CLASS_NAME, "configureKerberosOnMM",
                    e1.getMessage());

        }

        //      Throw Error Message if the Kerberos authentication is
        // configured
        if (PropertyChecker.isKerberosConfigured()) {
            // Unlike configureKerberos, this state check runs after host resolution and
            // serialization, so DNS lookups happen even when the request will be refused.
            obj.put("CTGKM3571E", resource.getString("CTGKM3571E"));
            debug.exit("server", CLASS_NAME, "configureKerberosOnMM");
            return Util.errorResponse(500, obj, locale);
        }

        // Stays -1 unless the script runs to completion and its exit value is read.
        int status = -1;
        // Read from the process environment and inserted as the script's first argument, before
        // the serialized properties.
        String WAS_HOME = System.getenv("WAS_HOME");
        final String AGENT_CONF_KRB_FILE_NAME = "configureKerberos";

        try {
            String agentFolderFilePath = null;
            try {
                // A KLMException from locating the scripts folder is rethrown unchanged, so the
                // outer KLMException handler turns it into a 500.
                agentFolderFilePath = MultiMasterAgentUtil
                        .getAgentScriptsFilePath();
            }
            catch (KLMException e) {
                throw e;
            }

            // Run the agent script with cmd /c script.bat or sh script.sh
            Runtime runTime = Runtime.getRuntime();
            String commandStartAgent;
            // Both branches pass WAS_HOME first and the Base64 properties second; they differ only
            // in how the script is located and started.
            if (MultiMasterAgentUtil.isWindows()) {
                // The .bat is named without a folder and is found through the working directory,
                // which exec sets to the agent folder below.
                commandStartAgent = "cmd /c "
                        + AGENT_CONF_KRB_FILE_NAME + ".bat " + "\""
                        + WAS_HOME + "\"" + " " + properties;
            }
            else {
                // The shell script is given by its full path under agentFolderFilePath/agent, so
                // it does not depend on the working directory.
                commandStartAgent = "sh "
                        + agentFolderFilePath + "/agent/"
                        + AGENT_CONF_KRB_FILE_NAME + ".sh" + " "
                        + WAS_HOME + " " + properties;
            }

            // The environment argument is null, so the child inherits this server's environment;
            // the working directory is the agent subfolder of the scripts path.
            Process process = runTime.exec(commandStartAgent, null, new File(
                    agentFolderFilePath + "/agent"));
            // Blocks the request thread until the script ends, so exitValue below cannot throw
            // IllegalThreadStateException.
            process.waitFor();

            status = process.exitValue();
            // A non-zero exit is reported with code and status keys in a success response, and the
            // restart below is skipped.
            if (status != 0) {
                debug.trace("server", CLASS_NAME, "configureKerberosOnMM",
                        "Failed to configure kerberos");
                obj.put("code", "CTGKM3577E");
                obj.put("status", resource.getString("CTGKM3577E"));
                return Util.successResponse(obj, locale);
            }

            // Reached only when the script exits with 0, so the server restarts only after the
            // agent configuration has succeeded.
            RestartWebSphereServer.restart();
        }
        catch (KLMException e) {
            debug.error("server", CLASS_NAME, "configureKerberosOnMM",
                    e.getMessage());
            debug.exit("server", CLASS_NAME, "configureKerberosOnMM");
            TKLMUtil.auditRuntimeEventFailure(this, "Configure Kerberos",
                    "Server", e.getMessage());
            obj.put(resource.getString("CTGKM6008I"), e.getMessageID());
            obj.put(resource.getString("CTGKM6010I"), e.getMessage());
            return Util.errorResponse(
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    Util.errorMessage(e, locale), locale);
        }
        catch (Exception e) {
            debug.error("server", CLASS_NAME, "configureKerberosOnMM",
                    e.getMessage());
            debug.exit("server", CLASS_NAME, "configureKerberosOnMM");
            TKLMUtil.auditRuntimeEventFailure(this, "Configure Kerberos",
                    "Server", e.getMessage());
            obj.put(resource.getString("CTGKM6008I"), "1");
            obj.put(resource.getString("CTGKM6010I"), e.getMessage());
            return Util.errorResponse(
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    obj, locale);
        }

        // Built only after the restart call returns, with code CTGKM3574I under the CTGKM6008I
        // label and its text under CTGKM6010I.
        obj.put(resource.getString("CTGKM6008I"), "CTGKM3574I");
        obj.put(resource.getString("CTGKM6010I"),
                resource.getString("CTGKM3574I"));
        debug.exit("server", CLASS_NAME, "configureKerberosOnMM");
        return Util.successResponse(obj, locale);
    }

    /** Write the object to a Base64 string. */
    private static String serialize(Serializable o) throws IOException {
        // Java serialization of the object is written into memory, so the full byte array is
        // available before encoding.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // Closing the stream before reading baos flushes ObjectOutputStream's buffered bytes;
        // reading first could return a truncated stream.
        oos.writeObject(o);
        oos.close();
        // Uses the basic Base64 alphabet with padding and no line breaks, so the result is a
        // single token.
        return Base64.getEncoder().encodeToString(baos.toByteArray());
    }
}
