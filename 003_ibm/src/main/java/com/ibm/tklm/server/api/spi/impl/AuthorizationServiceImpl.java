/*
 * Decides whether a user session may run an operation on a resource, throwing
 * KLMAuthorizationException on denial and auditing decisions, and lists a user's permissions and
 * the device-type resources an operation reaches. All state is static and shared by every
 * instance: device type maps from the data store, an operation-to-permission table parsed from a
 * bundled XML file, and per-user permissions built from the server authorization table's roles
 * plus user registry groups. init loads the device maps first because both parses resolve ids and
 * role names through them. checkPermission routes KMIP sessions and application clients to owner
 * and policy checks, resolves device-type resources, then consults a per-user decision cache
 * before evaluating roles.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Authz_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMManagedCryptoObjectBase;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.common.vobjects.KLMPermissions;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.UsernamePassword;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.KMIPPolicy;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.MachineIdentityService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TrustStore;
import com.ibm.tklm.server.api.spi.AuthorizationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.security.Result;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.ws.security.common.auth.WSPrincipalImpl;
import com.ibm.ws.security.core.ContextManagerFactory;
import com.ibm.ws.security.token.AuthenticationTokenImpl;
import com.ibm.ws.security.token.AuthorizationTokenImpl;
import com.ibm.ws.security.token.SingleSignonTokenImpl;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AuthorizationServiceImpl extends AuthorizationServiceSpi {

    private static KMSDebug debug = APIUtil.getDebug();
    /**
     * Lower-cased user name to the KLMPermissions parsed from that user's direct roles plus the
     * roles of the user's registry groups; null until loadUserRoles runs, and single entries are
     * replaced by loadUserRoles(String).
     */
    private static Hashtable userPermTable;
    /**
     * Operation name to the KLMPermissions that operation requires, built once by loadPermBundle
     * from the XML bundle; it stays an empty map when the bundle cannot be found.
     */
    private static HashMap operationPermTable;
    /**
     * User unique ID to a Hashtable that maps the concat key of an operation and resource to a
     * cached Boolean decision; entries persist until removed, for example by refreshUserId.
     */
    private static Hashtable userOpPermTable = new Hashtable();
    /**
     * Upper-cased device type role name to the device type name; parsePerms uses it to recognise
     * roles that name a device type rather than an action.
     */
    private static HashMap deviceRoles;
    /**
     * Device type name to its base device family as an Integer; lets a device type permission fall
     * back to a family-scoped operation permission and lets getDeviceTypeObjects list the types of
     * a family.
     */
    private static HashMap deviceFamilies;
    /**
     * Device type instance id to name for every type outside the INTERNAL family; it is handed to
     * each KLMPermissions built here and decides which numeric strings in the XML bundle count as
     * device type ids.
     */
    private static HashMap deviceTypeMap;
    /**
     * Upper-cased device type name to the name as stored, so lookups by name ignore case.
     */
    private static HashMap deviceTypeUname;
    /**
     * Ordinal of each of the five default types looked up in loadDeviceRoles (SPIKE, SPIKEClient,
     * SSL, SSLClient, SYSLOG) to its upper-cased name; checkPermission treats resources of these
     * types as configuration resources.
     */
    private static HashMap deviceConfigTypes;
    /**
     * Unique IDs of users whose roles have been reloaded; an ID missing here makes checkPermission
     * and getUserPermissions reload that user before deciding. The list is synchronized because
     * request threads add to it concurrently.
     */
    private static List<String> userUniqueId = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by init and by reload once the tables are loaded; while it is false the constructor and
     * getAccessibleResources call init again.
     */
    private static boolean initialized = false;
    private static String className = AuthorizationServiceImpl.class.getName();
    /**
     * Server subject captured in init; getKLMUser marks a caller privileged only when its subject
     * equals this one, and the machine affinity checks in checkKMIPPermission run their service
     * calls as this subject.
     */
    private static Subject privilegedSubject;
    /**
     * Background cache cleaner, started in the static initializer and stopped by shutdown.
     */
    private static CleanUpCache cleanUp;
    private static Audit audit = APIUtil.getAudit();
    /**
     * Fetched lazily from ServiceFactory on the first machine affinity check and reused
     * afterwards.
     */
    private static MachineIdentityService machService;
    private static DeviceService devService;
    /**
     * Server configuration, read by checkKMIPPermission for the peer-to-peer device group creation
     * flag.
     */
    protected static Config config;
    static {
        // Runs once per class load, so the cache cleaner thread is started before any instance
        // exists and runs whether or not a constructor manages to load the tables.
        debug = APIUtil.getDebug();
        debug.entry("klmapi", className, "static initalizer");
        cleanUp = CleanUpCache.getInstance();
        cleanUp.start();
        debug.exit("klmapi", className, "static initalizer");
    }

    /*
     * Constructor
     */
    public AuthorizationServiceImpl() throws KLMException {
        // Loads the shared tables on the first construction only, because initialized is static. A
        // KLMException from Config or init is traced and swallowed, leaving initialized false so
        // that a later constructor or getAccessibleResources retries init.
        debug.entry("klmapi", className, "AuthorizationServiceImpl()");

        if (!initialized) {
            try {
                config = Config.getInstance();
                init();
            } catch (KLMException ex) {
                debug.trace("klmapi", className, "AuthorizationServiceImpl()", ex);
            }
        }
        debug.exit("klmapi", className, "AuthorizationServiceImpl()");
    }

    /*
     * load device roles, permission bundle and user roles
     */
    private synchronized void init() throws KLMException {

        // Loads only what is still missing, so a retried init after a partial failure does not
        // rebuild finished tables. The order matters: parseRawPerms and parsePerms look up
        // deviceTypeMap, deviceFamilies and deviceRoles, so device roles must exist before the
        // permission bundle and the user roles are parsed. A failure to get the server subject is
        // only traced, leaving privilegedSubject null so that no caller is treated as privileged.
        debug.entry("klmapi", className, "init");

        debug.trace("klmapi", className, "init", "load device roles");

        if (deviceRoles == null || deviceRoles.isEmpty()) {
            loadDeviceRoles();
        }

        debug.trace("klmapi", className, "init", "load perm bundle");

        if (operationPermTable == null) {
            loadPermBundle();
        }

        debug.trace("klmapi", className, "init", "load user roles");


        if (userPermTable == null) {
            loadUserRoles();
        }

        try {
            privilegedSubject = ContextManagerFactory.getInstance().getServerSubject();
            debug.trace("klmapi", className, "init", "get privileged subject:" + privilegedSubject);
        } catch (WSSecurityException e) {
            debug.trace("klmapi", className, "init", e);
        }

        // Reached even when the server subject lookup failed; a KLMException from the loads above
        // skips this line and leaves the flag false.
        initialized = true;

        debug.exit("klmapi", className, "init");

    }
    /*
     * load aliases of supported devices from Klmdevicetype table
     */

    private void loadDeviceRoles() throws KLMException {

        // Rebuilds every device map from scratch on each call, so a reload also drops device types
        // that have left the data store. Called from init, from checkPermission when a resource
        // names an unknown type, and from reload when a user is first seen.
        debug.entry("klmapi", className, "loadDeviceRoles");
        deviceRoles = new HashMap();
        deviceFamilies = new HashMap();
        deviceTypeMap = new HashMap();
        deviceTypeUname = new HashMap();

        deviceConfigTypes = new HashMap();

        DataStoreLocal dataStore;
        try {
            // A data store failure is rethrown after tracing; checkPermission converts it to a
            // KLMAuthorizationException carrying the same message ID and tokens.
            dataStore = APIUtil.getDataStore();
        } catch (KLMException ex) {
            debug.trace("klmapi", className, "init", ex);
            throw ex;
        }

        // The five default configuration types are looked up by their enum ordinals, and those
        // ordinals are also the instance ids that checkPermission later compares against
        // deviceConfigTypes keys. Each lookup must return a type, since getName is called on it
        // directly.
        int SPIKE_deviceType_int = KLMDeviceType.DefaultDeviceType.SPIKE.ordinal();
        int SPIKECLIENT_deviceType_int = KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal();
        int SSL_deviceType_int = KLMDeviceType.DefaultDeviceType.SSL.ordinal();
        int SSLClient_deviceType_int = KLMDeviceType.DefaultDeviceType.SSLClient.ordinal();
        int SYSLOG_deviceType_int = KLMDeviceType.DefaultDeviceType.SYSLOG.ordinal();


        KLMDeviceType SPIKE_deviceType = dataStore.lookupDeviceType(SPIKE_deviceType_int);
        KLMDeviceType SPIKECLIENT_deviceType = dataStore.lookupDeviceType(SPIKECLIENT_deviceType_int);
        KLMDeviceType SSL_deviceType = dataStore.lookupDeviceType(SSL_deviceType_int);
        KLMDeviceType SSLClient_deviceType = dataStore.lookupDeviceType(SSLClient_deviceType_int);
        KLMDeviceType SYSLOG_deviceType = dataStore.lookupDeviceType(SYSLOG_deviceType_int);


        deviceConfigTypes.put(SPIKE_deviceType_int, SPIKE_deviceType.getName().toUpperCase());
        deviceConfigTypes.put(SPIKECLIENT_deviceType_int, SPIKECLIENT_deviceType.getName().toUpperCase());
        deviceConfigTypes.put(SSL_deviceType_int, SSL_deviceType.getName().toUpperCase());
        deviceConfigTypes.put(SSLClient_deviceType_int, SSLClient_deviceType.getName().toUpperCase());
        deviceConfigTypes.put(SYSLOG_deviceType_int, SYSLOG_deviceType.getName().toUpperCase());

        debug.trace("klmapi", className, "loadDeviceRoles", "device config types: " + deviceConfigTypes);

        try {
            // An empty KLMDeviceType serves as the search template. A null result leaves the four
            // role maps empty, and types of the INTERNAL base family are left out of all four, so
            // checkPermission treats them as unknown types.
            Collection dTypeList = APIUtil.getDataStore().searchDeviceTypeByTemplate(new KLMDeviceType());

            if (dTypeList != null) {

                debug.trace("klmapi", className, "loadDeviceRoles", "device roles as KLMDeviceType collection are " + dTypeList);

                for (Iterator it = dTypeList.iterator(); it.hasNext();) {

                    KLMDeviceType dtype = (KLMDeviceType) it.next();
                    debug.trace("klmapi", className, "loadDeviceRoles", "get a device type: " +dtype);

                    int familyId = dtype.getBaseDeviceFamily();
                    //skip the device types with base device family as INTERNAL
                    if(familyId != KLMDeviceType.BaseDeviceFamily.INTERNAL.ordinal()){
                        // Example: a type named Tape1 with role name tapeRole, instance id 7 and
                        // base family 2 yields deviceRoles TAPEROLE to Tape1, deviceFamilies Tape1
                        // to 2, deviceTypeMap 7 to Tape1 and deviceTypeUname TAPE1 to Tape1.
                        deviceRoles.put(dtype.getRoleName().toUpperCase(), dtype.getName());
                        deviceFamilies.put(dtype.getName(),new Integer(dtype.getBaseDeviceFamily()));
                        deviceTypeMap.put(new Integer(dtype.getInstanceId()),dtype.getName());
                        
                        deviceTypeUname.put(dtype.getName().toUpperCase(), dtype.getName());
                    }
                }

                debug.trace("klmapi", className, "loadDeviceRoles", "device roles are " + deviceRoles);
            }
        } catch (KLMException ex) {
            debug.trace("klmapi", className, "loadDeviceRoles", ex);
            throw ex;
        } finally {
            debug.exit("klmapi", className, "loadDeviceRoles", "deviceFamilies:"+deviceFamilies +", deviceRoles: " + deviceRoles +", deviceTypeMap: " + deviceTypeMap + ", deviceTypeUname:" + deviceTypeUname);
        }
    }

    /*
     * If there is a valid user with permission of target operation. 
     */
    @Override
    public void checkPermission(KLMUserSession user, KLMOperation operation, KLMResource resource) throws KLMAuthorizationException {

        // Works in stages: privileged callers, KMIP sessions and application clients leave first;
        // a device-type resource is then resolved by id or by name, possibly reloading the device
        // maps or turning the resource into a KLMConfig; next the user's roles are loaded on first
        // sight, security officers pass, and a cached decision is reused if present; only then are
        // the user's permissions matched against the operation's required permissions. Returning
        // normally means permitted; each denial throws KLMAuthorizationException.
        debug.entry("klmapi", className, "checkPermission");

        debug.trace("klmapi", className, "checkPermission", "operation is " + operation + ", resource is " + resource);
        // Stays true only for a device-type resource whose type was found without a reload; it
        // tells the first-sight user reload further down whether the device maps must be reloaded
        // too, so they are reloaded at most once per call.
        boolean loadDeviceRoles = true;

        // Get caller if null.
        if (user == null) {
            // The caller comes from the thread's security subject; only a subject equal to the
            // server subject is privileged and skips every other check.
            user = getKLMUser();
            // Check if privileged caller.
            if (user.isPrivilegedCaller()) {
                audit(user, "permitted", operation, resource, true, null);
                debug.exit("klmapi", className, "checkPermission", "caller is privileged caller");
                return;
            }
        } else {
            // KMIP sessions never reach the role tables; the decision rests wholly on
            // checkKMIPPermission, whose return means permitted.
            if (user instanceof KMIPUserSession) {
                checkKMIPPermission((KMIPUserSession) user, operation, resource);
                return;
            }
            // Sessions whose credentials are a KLMClientUser are application clients, judged only
            // by object ownership and the KMIP policy in checkApplicationPermission.
            if (user.getCreds() != null && (user.getCreds() instanceof KLMClientUser)) {
                checkApplicationPermission(user, operation, resource);
                return;
            }
            if (user.isPrivilegedCaller()) {// If user has set privileged flag, check if caller corresponds to this user object.
                debug.trace("klmapi", className, "checkPermission", "privileged flag is set in KLMUserSession");
                // The privileged flag on a supplied session is not taken at face value: the caller
                // is re-derived from the current subject, and the derived session replaces the
                // supplied one for the rest of the check.
                user = getKLMUser();
                if (user.isPrivilegedCaller()) {
                    audit(user, "permitted", operation, resource, true, "Caller is a privileged caller");
                    debug.exit("klmapi", className, "checkPermission", "caller is privileged caller");
                    return;
                } else {
                    debug.trace("klmapi", className, "checkPermission", "not a privileged caller, treat it as regular caller");
                    // Non-privileged caller - must continue.
                }
            }
        }

        // Device-type resources are normalised before any role check so later steps can look the
        // type up by name. A type given only by instance id is mapped to a name through
        // deviceTypeMap; a type given by name is checked against deviceTypeUname and
        // deviceConfigTypes.
        if (resource != null && resource instanceof KLMDeviceTypeObject) {
            KLMDeviceTypeObject res = (KLMDeviceTypeObject)resource;
            KLMDeviceType resDType = res.getDeviceType();
            debug.trace("klmapi", className, "checkPermission", "resource device type:"+resDType +"reDType getname:"+ resDType.getName()+"|");
            if(resDType.getName()==null){
               int resDTypeId=resDType.getInstanceId();

                // The UNKNOWN, CONFLICTED and UNSET ids get the rules in
                // checkPermissionForInternalType, which either returns true or throws, so this
                // branch always ends the check.
                if(resDTypeId==KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() || 
                   resDTypeId==KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal() ||
                   resDTypeId==KLMDeviceType.DefaultDeviceType.UNSET.ordinal()){
                    if(this.checkPermissionForInternalType(user, operation, res)){
                        return;

                    }

                }
 
                 // An id missing from deviceTypeMap may be a type added since the last load, so
                 // the maps are reloaded once; loadDeviceRoles is cleared so the first-sight user
                 // reload below does not reload them again.
                 if(deviceTypeMap.get(resDTypeId)==null){
                    debug.trace("klmapi", className, "checkPermission", "cannot find the device type, reload ");
                    try {
                        loadDeviceRoles();
                        loadDeviceRoles = false;
                        if(-1==resDTypeId){
                            return;
                        }
                        
                    } catch (KLMException ex) {
                        debug.trace("klmapi", className, "checkPermission", ex);
                        throw new KLMAuthorizationException(ex.getMessageID(), ex.getTokens());
                    }

                }
                
               
               // After the reload an id still unknown is either one of the five configuration
               // types, checked from here on as a KLMConfig resource, or unsupported: security
               // officers then pass and everyone else is denied with CTGKM3020E naming the id.
               if(deviceTypeMap.get(resDTypeId)==null){
                   if(deviceConfigTypes.containsKey(resDTypeId)){
                        debug.trace("klmapi", className, "checkPermission", "checking for access to config resource");
                        resource = new KLMConfig();
                        debug.trace("klmapi", className, "checkPermission", "set loadDeviceRoles to false");
                        loadDeviceRoles=false;
                   }else{
                       
                       if (this.isSecurityOfficer(user)){
                          return;
                       }else{
                           KLMAuthorizationException ex       = new KLMAuthorizationException("CTGKM3020E", new Object[] { resDType.getName() == null ? Integer.valueOf(resDType.getInstanceId()) : resDType.getName()});
                           audit(user, "denied", operation, resource, false, ex.getMessage());
                           throw ex;
                          
                       }

                  }
              } else{

                    if(resDTypeId==-1){
                            throw new KLMAuthorizationException("CTGKM3029E");
                     }

                    // The resolved name is set on the resource's device type and a fresh
                    // KLMDeviceTypeObject wraps it, so the cache key from concat and the
                    // deviceTypeUname lookup further down both see the name.
                    resDType.setName((String)deviceTypeMap.get(resDTypeId));
                    
                    
                    debug.trace("klmapi", className, "checkPermission", "getting device type name:"+resDType);

                    resource = new KLMDeviceTypeObject(resDType);

                }
              
                
                
            }else{
                // A named type is compared case-insensitively against the three internal type
                // names first, with the same outcome as the id path above.
                String name = resDType.getName();

                if(name.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName()) || 
                   name.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.CONFLICTED.getDeviceTypeName()) ||
                   name.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.UNSET.getDeviceTypeName())){
                    if(this.checkPermissionForInternalType(user, operation, res)){
                        return;

                    }

                }

                // Lookup order: a supported device type keeps the resource as is; a configuration
                // type name turns it into a KLMConfig; anything else triggers one reload of the
                // device maps and the same two tests again before non-officers are denied with
                // CTGKM3020E.
                if(deviceTypeUname.containsKey(resDType.getName().toUpperCase())){
                    debug.trace("klmapi", className, "checkPermission", "device type is supported"+resDType.getName());
                }else if(deviceConfigTypes.containsValue(resDType.getName().toUpperCase())){
                    debug.trace("klmapi", className, "checkPermission", "device type is one of the config type"+resDType.getName());
                    resource = new KLMConfig();
                }else{
                    debug.trace("klmapi", className, "checkPermission", "cannot find the device type name, reload ");
                    try {
                        loadDeviceRoles();
                        loadDeviceRoles = false;
                    } catch (KLMException ex) {
                        debug.trace("klmapi", className, "checkPermission", ex);
                        throw new KLMAuthorizationException(ex.getMessageID(), ex.getTokens());
                    } 
                    if(deviceTypeUname.containsKey(resDType.getName().toUpperCase())){
                        debug.trace("klmapi", className, "checkPermission", "device type is supported"+resDType.getName());
                    }else if(deviceConfigTypes.containsValue(resDType.getName().toUpperCase())){
                        debug.trace("klmapi", className, "checkPermission", "device type is one of the config type"+resDType.getName());
                        resource = new KLMConfig();
                    
                    }else{
                        if (this.isSecurityOfficer(user)){
                            return;
                        }else{
                             KLMAuthorizationException ex       = new KLMAuthorizationException("CTGKM3020E", new Object[] { resDType.getName() == null ? Integer.valueOf(resDType.getInstanceId()) : resDType.getName()});
                             audit(user, "denied", operation, resource, false, ex.getMessage());
                             throw ex;
                        }
                    }
                }

            }
        }else{
            // For any other resource the first-sight user reload below skips reloading the device
            // maps.
            debug.trace("klmapi", className, "checkPermission", "set loadDeviceRoles to false");
             loadDeviceRoles = false;
        }

        // A null operation cannot be looked up in operationPermTable, so it is denied with
        // CTGKM3021E before the user's tables are touched.
        if (operation == null) {
            KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3021E");
            audit(user, "denied", operation, resource, false, ex.getMessage());
            throw ex;
        }
       
        // When this unique ID has not been seen, or its entry was removed, the user's roles are
        // re-read from the authorization table and registry before any decision. The ID is added
        // only after reload returns; reload throws on failure, so a failed reload leaves the ID
        // out and is retried on the next call.
        if(!userUniqueId.contains(user.getUserUniqueID())){
            
            debug.trace("klmapi", className, "checkPermission", "user ids in cache: "+ userUniqueId );
            debug.trace("klmapi", className, "checkPermission", "this user id: "+ user.getUserUniqueID());
                    
        //load user onto caching list if hasn't been done.
                    reload(user.getUsername().toLowerCase(),loadDeviceRoles);
       
                    userUniqueId.add(user.getUserUniqueID());
            
        }

        //if users are SecurityOfficer, allow all permissions
        if (this.isSecurityOfficer(user)) {
            audit(user, "permitted", operation, resource, true, null);
            debug.exit("klmapi", className, "checkPermission");
            return;
        } 
                 //if it is admin destroyed list
        if (operation.equals(KLMOperation.DestroyedObj_List)){

                debug.trace("klmapi", className, "checkPermission", "this is operation on a destroyed key or certificate");
                KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3041E", new Object[] { user.getUsername() });
                audit(user, "denied", operation, resource, false, ex.getMessage());
                debug.exit("klmapi", className, "checkPermission", "throw exception " + ex.getLocalizedMessage());
                throw ex;              

        }
        //check cache hash table userOpPermTable
        Hashtable opPermTable = (Hashtable) userOpPermTable.get(user.getUserUniqueID());
        // cancat operation name and resource name
        String opString = concat(operation, resource);
        debug.trace("klmapi", className, "checkPermission", "cancat operation: " + operation + " resource " + resource + " to be " + opString);
        // The cache key joins the operation and, for device-type resources only, the resource
        // name: an operation named Op gives [operation:Op] for a null, KLMConfig or KMIP resource
        // alike, and that text followed by the resource name for a device type. A cached FALSE
        // rethrows CTGKM3022E listing the operation's required permissions.
        if (opPermTable != null) {
            debug.trace("klmapi", className, "checkPermission", "User already logged on, found user in userOpPermTable" + opPermTable);
            Boolean perm = (Boolean) opPermTable.get(opString);
            if (perm != null) {
                if (perm == Boolean.TRUE) {
                    audit(user, "permitted", operation, resource, true, null);
                    debug.exit("klmapi", className, "checkPermission", "return true");
                    return;
                } else {
                    KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3022E", new Object[] { user.getUsername(), getPermissionsInString((KLMPermissions) operationPermTable.get(operation.getName()),
                        resource) });
                    audit(user, "denied", operation, resource, false, ex.getMessage());
                    debug.exit("klmapi", className, "checkPermission", "throw exception " + ex.getLocalizedMessage());
                    throw ex;
                }
            }
            //resource not in hash table
        } else {
            // No cache yet for this user: an empty one is registered now so each decision below
            // can be stored in it.
            opPermTable = new Hashtable();
            userOpPermTable.put(user.getUserUniqueID(), opPermTable);
        }

        debug.trace("klmapi", className, "checkPermission", "print out userOpPermTable: " + userOpPermTable);
        
        //get permissions against the device resource
        KLMPermissions userPerms = this.getUserPermissions(user.getUsername());
        debug.trace("klmapi", className, "checkPermission", "perm table:"+ userPermTable);
        debug.trace("klmapi", className, "checkPermission", "this user has these permissions:" + userPerms);


        // getUserPermissions(String) tries the exact name and then a case-insensitive scan; a user
        // with no entry at all, from neither direct nor group roles, is denied with CTGKM3023E and
        // nothing is cached.
        if (userPerms == null) {
            KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3023E", new Object[] { user.getUsername() });
            audit(user, "denied", operation, resource, false, ex.getMessage());
            debug.exit("klmapi", className, "checkPermission", "throw exception " + ex.getLocalizedMessage());
            throw ex;
        }

        // The operation's required permissions come from the XML bundle; an operation absent from
        // it, or whose strings produced no permission in parseRawPerms, is denied with CTGKM3024E.
        KLMPermissions opPerms = (KLMPermissions) operationPermTable.get(operation.getName());
        debug.trace("klmapi", className, "checkPermission", "operation perm table:" + operationPermTable);

        debug.trace("klmapi", className, "checkPermission", operation.getName() + " requires these permissions " + opPerms);


        if (opPerms == null) {
            KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3024E", new Object[] { operation.getName() });
            audit(user, "denied", operation, resource, false, ex.getMessage());
            debug.exit("klmapi", className, "checkPermission", "throw exception " + ex.getLocalizedMessage());
            throw ex;
        }

        //if every one has permission on this operation, return true
        //for example, getPermission_op
        if (opPerms.hasPermission(KLMPermission.EVERYONE)) {
            // An operation marked * in the bundle is open to every user that reaches this point,
            // and the grant is cached.
            opPermTable.put(opString, Boolean.TRUE);
            audit(user, "permitted", operation, resource, true, null);
            debug.exit("klmapi", className, "checkPermission", "everyone has permission on " + operation.getName());
            return;
        }
        // Null and KLMConfig resources are judged by the user's permissions without a device type.
        // An operation that needs a device type permission cannot be met without a device type, so
        // it is refused with CTGKM3025E; License_Import is first forced onto a KLMConfig resource
        // so that userHasPermission applies its rules for configuration resources.
        if (resource == null || resource instanceof KLMConfig) {
            if (operation.equals(KLMOperation.License_Import)) {// Special case that requires admin device type permission.
                resource = new KLMConfig();
            }
            if (opPerms.requireDeviceTypePermission()) {
                KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3025E", new Object[] { operation.getName(), resource });
                audit(user, "denied", operation, resource, false, ex.getMessage());
                throw ex;
            }
            // Treat null and KLMConfig resource equally.
            if (userHasPermission(userPerms, opPerms, resource)) {
                opPermTable.put(opString, Boolean.TRUE);
                audit(user, "permitted", operation, resource, true, null);
                debug.exit("klmapi", className, "checkPermission");
                return;
            }
            // The denial is cached as FALSE before throwing, so the next identical request fails
            // from the cache without re-evaluating.
            opPermTable.put(opString, Boolean.FALSE);
            KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3022E", new Object[] { user.getUsername(), getPermissionsInString(opPerms,
                resource) });
            audit(user, "denied", operation, resource, false, ex.getMessage());
            debug.exit("klmapi", className, "checkPermission", "throw exception " + ex.getLocalizedMessage());
            throw ex;
        } else if (resource instanceof KLMDeviceTypeObject) {

            debug.trace("klmapi", className, "checkPermission", "resource is KLMDeviceTypeObject");

            KLMDeviceTypeObject deviceTypeObj = (KLMDeviceTypeObject) resource;
            
            // The resource's name is mapped case-insensitively to the stored name; a name not
            // found there gives CTGKM3026E.
            String deviceTypeName = (String) deviceTypeUname.get(deviceTypeObj.getDeviceType().getName().toUpperCase());

            if (deviceTypeName == null) {

                debug.trace("klmapi", className, "checkPermission", "device type name not found:" + deviceTypeObj.getDeviceType().getName());

                KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3026E");
                audit(user, "denied", operation, resource, false, ex.getMessage());
                debug.exit("klmapi", className, "checkPermission", "throw exception " + ex.getLocalizedMessage());
                throw ex;
            }

            // For a type with a device role, the user's own permission for that type decides when
            // the user has one; otherwise the admin device type permission decides. Both outcomes
            // are cached.
            if (deviceRoles.containsValue(deviceTypeName)) {
                debug.trace("klmapi", className, "checkPermission", "deviceRoles contains " + deviceTypeName);

                KLMDeviceType templ = new KLMDeviceType();
                templ.setName(deviceTypeName);
                KLMPermission userPerm = userPerms.getPermission(templ);

                debug.trace("klmapi", className, "checkPermission", "user permissions=" + userPerms);
                debug.trace("klmapi", className, "checkPermission", "based on device type " + deviceTypeName + "get user permission=" + userPerm);

                if (userPerm != null) {
                    
                 if(userHasPermission(userPerm, opPerms, resource)){
                        opPermTable.put(opString, Boolean.TRUE);
                        audit(user, "permitted", operation, resource, true, null);
                        debug.exit("klmapi", className, "checkPermission");
                        return;
                    } else {
                        opPermTable.put(opString, Boolean.FALSE);
                        KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3022E", new Object[] { user.getUsername(), getPermissionsInString(opPerms,
                            resource) });
                        audit(user, "denied", operation, resource, false, ex.getMessage());
                        debug.exit("klmapi", className, "checkPermission", "throw exception " + ex.getLocalizedMessage());
                        throw ex;
                    }
                }
		else if (userHasAdminDevicePermission(userPerms, opPerms)) {
                    // Reached only when the user holds no permission for this device type; holding
                    // the admin device type permission, together with the operation accepting it,
                    // then grants access.
                    opPermTable.put(opString, Boolean.TRUE);
                    audit(user, "permitted", operation, resource, true, null);
                    debug.exit("klmapi", className, "checkPermission");
                    return;

                } else {
                    opPermTable.put(opString, Boolean.FALSE);
                    KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3022E", new Object[] { user.getUsername(), getPermissionsInString(opPerms,
                        resource) });
                    audit(user, "denied", operation, resource, false, ex.getMessage());
                    debug.exit("klmapi", className, "checkPermission", "throw exception " + ex.getLocalizedMessage());
                    throw ex;
                }
                
                
            } else {

                // A supported type that has no device role is denied with CTGKM3020E, and the
                // denial is cached.
                if(this.isSecurityOfficer(user)){
                    return;
                }                
                opPermTable.put(opString, Boolean.FALSE);
                KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3020E", new Object[] { deviceTypeName });
                audit(user, "denied", operation, resource, false, ex.getMessage());
                debug.exit("klmapi", className, "checkPermission", "throw exception " + ex.getLocalizedMessage());
                throw ex;
            }

        } else if (resource instanceof KMIPResourceObject) {
            // KMIP objects reach here only for sessions that are neither KMIP sessions nor
            // application clients; secret data and templates are refused to non-officers, and
            // every other KMIP object falls through to the final permit without a cache entry.
            debug.trace("klmapi", className, "checkPermission", "resource is KMIPResourceObject");
            KMIPResourceObject kmipResourceObj = (KMIPResourceObject)resource;
            KMIPObject kmipObject = kmipResourceObj.getObject();

            //Secret data and templates are denied
            if(kmipObject instanceof SecretData || kmipObject instanceof KMIPTemplate){
                KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3022E", new Object[] { user.getUsername(), getPermissionsInString((KLMPermissions) operationPermTable.get(operation.getName()),
                                                                                                                                                   resource) });
                audit(user, "denied", operation, resource, false, ex.getMessage());
                debug.exit("klmapi", className, "checkPermission", "throw exception " + ex.getLocalizedMessage());
                throw ex;
            }

        }else if(resource!=null && resource instanceof TrustStore && operation==KLMOperation.TrustStore){
            // The trust store operation on a TrustStore resource is refused to every non-officer;
            // officers returned earlier.
            KLMAuthorizationException ex = new KLMAuthorizationException("Only security officers may access the trusted certificate store");
            audit(user,"denied",operation,resource,false,ex.getMessage());
            throw ex;
             
        }


        //Other resources are permitted
        audit(user, "permitted", operation, resource, true, null);
        // Every other resource type, and KMIP objects that are not secret data or templates, are
        // permitted here without consulting the user's roles and without caching.
        debug.exit("klmapi", className, "checkPermission");
        return;

    }
    /**
     * Judges an application client by object ownership and the KMIP policy table; resources other
     * than KMIPResourceObject return without any check. The policy value for the operation name
     * and object type selects the rule: -1 denies, 0 asks the data store whether the session's
     * user may act for the resource owner, 1 requires the object's owner to equal the client's
     * UUID, and any other value returns without an audit entry.
     */
    private void checkApplicationPermission(KLMUserSession user, KLMOperation operation, KLMResource res) throws KLMAuthorizationException {
        String methodName = "checkApplicationPermission";
        if (res != null && res instanceof KMIPResourceObject) {
            KMIPResourceObject resource = null;
            resource = (KMIPResourceObject)res;
            // An unowned resource is permitted, except a managed crypto object whose device type
            // differs from the GENERIC family ordinal, which is denied with CTGKM3090E.
            if (resource.getOwner() == null) {

                KMIPObject obj = resource.getObject();
                if (obj != null && obj instanceof KLMManagedCryptoObjectBase) {
                    if (((KLMManagedCryptoObjectBase)obj).getDeviceType() != KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()) {
                        KLMAuthorizationException wrappedEx = new KLMAuthorizationException("CTGKM3090E");
                        audit(user, "denied", operation, res, false, wrappedEx.getMessage());
                        throw wrappedEx;
                    }
                }

                return;
            }
            KLMClientUser userDetails = (KLMClientUser)user.getCreds();
            String clientId = userDetails.getClientUUID();

            // The same default policy lookup that checkKMIPPermission uses.
            KMIPPolicy policy = KMIPPolicy.getInstance(null);
            int access = policy.getPolicy(operation.getName(), resource.getObject().getObjectType());

            switch (access) {
                case -1:
                    KLMAuthorizationException wrappedEx = new KLMAuthorizationException("CTGKM3091E");
                    audit(user, "denied", operation, resource, false, wrappedEx.getMessage());
                    throw wrappedEx;

                case 0:
                    String username = user.getUsername();
                    String owner = resource.getOwner();
                    boolean allowAccess = false;
                    if (username != null) {
                        // A data store failure is only traced, so allowAccess stays false and the
                        // request is denied with CTGKM3090E.
                        try {
                            allowAccess = APIUtil.getDataStore().checkRESTClientPermission(username, owner);
                        } catch (KLMException e) {
                            debug.trace("klmapi", className, "checkApplicationPermission", "Unable to get Client for certificate");
                        }
                        if (allowAccess) {
                            audit(user, "permitted", operation, resource, true, null);
                            debug.exit("klmapi", className, "checkApplicationPermission");
                            return;
                        }
                        wrappedEx = new KLMAuthorizationException("CTGKM3090E");
                        audit(user, "denied", operation, resource, false, wrappedEx.getMessage());
                        throw wrappedEx;
                    } else {

                        // A session without a user name cannot be matched to an owner and is
                        // denied with CTGKM3089E.
                        wrappedEx = new KLMAuthorizationException("CTGKM3089E");
                        audit(user, "denied", operation, resource, false, wrappedEx.getMessage());
                        throw wrappedEx;
                    }

                case 1:
                    // This rule compares the owner recorded on the KMIP object itself, not the
                    // wrapper's owner tested above, against the client UUID from the credentials.
                    if (resource.getObject().getOwner() != null && resource.getObject().getOwner().equals(clientId)) {
                        audit(user, "permitted", operation, resource, true, null);
                        debug.exit("klmapi", className, methodName);
                        return;

                    } else {

                        wrappedEx = new KLMAuthorizationException("CTGKM3090E");
                        audit(user, "denied", operation, resource, false, wrappedEx.getMessage());
                        throw wrappedEx;
                    }

                default:
                    return;
            }


        }

    }

    /**
     * Finds the stored permissions by exact key first, then by a case-insensitive scan of every
     * key, because entries may be stored lower-cased by loadUserRoles or as given by
     * getUserPermissions(KLMUserSession); returns null when neither matches. The scan costs one
     * comparison per cached user.
     */
    private KLMPermissions getUserPermissions(String username) {


      KLMPermissions userPerms = (KLMPermissions) userPermTable.get(username);

      if (userPerms != null) {                  
          return userPerms;
      } else {

        Iterator itUsers = userPermTable.keySet().iterator();

        while(itUsers.hasNext())  {

            Object object = itUsers.next();

            if (object instanceof String ) {

                String htUserName = (String)object;   
                if(username.equalsIgnoreCase(htUserName)){
                   return (KLMPermissions) userPermTable.get(htUserName);
                }
            }

        }
      }
      return null;

    }


    /*
     * return all permissions of the user
     */
    @Override
    public Collection<KLMPermission> getPermissions(KLMUserSession user) throws KLMAuthorizationException {

        // Absent, privileged-flagged and KMIP sessions are replaced by the caller from the
        // security subject, which must itself pass Permission_Get; a truly privileged caller then
        // gets the single SecurityOfficer permission. Other sessions get the parsed permissions
        // from getUserPermissions(KLMUserSession), which may reload the user, or null when the
        // user holds no roles.
        debug.entry("klmapi", className, "getPermissions(KLMUserSession)");

        if (user == null || user.isPrivilegedCaller() || user instanceof KMIPUserSession) {
            user = getKLMUser();

            this.checkPermission(user, KLMOperation.Permission_Get, null);

            debug.trace("klmapi", className, "getPermissions(KLMUserSession)", "retrieve user from subject:" + user);

            if (user.isPrivilegedCaller()) {// If user has set privileged flag

                Collection<KLMPermission> col = new ArrayList<KLMPermission>();
                debug.trace("klmapi", className, "getPermissions(KLMUserSession)", "privileged user has all permissions");
                col.add(KLMPermission.SecurityOfficer);

                debug.exit("klmapi", className, "getPermissions(KLMUserSession)");
                return col;
            }
        }


        debug.trace("klmapi", className, "getPermissions(KLMUserSession)", "try to get permissions for user" + user);
        KLMPermissions perms = this.getUserPermissions(user);

        if (perms != null) {
            debug.exit("klmapi", className, "getPermissions(KLMUserSession)", "return permissions:" + perms.getPermissions());
            return perms.getPermissions();
        } else {
            debug.exit("klmapi", className, "getPermissions(KLMUserSession)", "return null");
            return null;
        }

    }

    /*
     * return user permission on the target device type
     */
    @Override
    public KLMPermission getPermission(KLMUserSession user, String deviceType) throws KLMAuthorizationException {

        debug.entry("klmapi", className, "getPermission(KLMUserSession, String)");

        // The device type must be known to deviceTypeUname, case-insensitively; null gives
        // CTGKM3027E and an unknown name CTGKM3020E, both before the caller is resolved.
        if (deviceType == null) {

            throw new KLMAuthorizationException("CTGKM3027E");
        }
        if (!deviceTypeUname.containsKey(deviceType.toUpperCase())) {

            throw new KLMAuthorizationException("CTGKM3020E", new Object[] { deviceType });
        }

        if (user == null || user.isPrivilegedCaller() || user instanceof KMIPUserSession) {
            user = getKLMUser();

            this.checkPermission(user, KLMOperation.Permission_Get, null);

            debug.trace("klmapi", className, "getPermission(KLMUserSession, String)", "retrieve user from subject:" + user);

            if (user.isPrivilegedCaller()) {// If user has set privileged flag
                // 31 is the OR of the five action bits 1, 2, 4, 8 and 16 that parsePerms combines,
                // so privileged callers and security officers get every combinable action on the
                // type, named by its stored spelling.
                int actions = 31;

                KLMPermission perm = new KLMPermission(actions, (String) deviceTypeUname.get(deviceType.toUpperCase()));
                debug.exit("klmapi", className, "getPermission(KLMUserSession, String)", "this is a privileged caller, return " + perm);
                return perm;
            }
        }

        KLMPermissions perms = this.getUserPermissions(user);
        if (perms != null && perms.hasPermission(KLMPermission.SecurityOfficer)) {
            int actions = 31;

            KLMPermission perm = new KLMPermission(actions, (String) deviceTypeUname.get(deviceType.toUpperCase()));
            debug.exit("klmapi", className, "getPermission(KLMUserSession, String)", "this is a security officer, return all permission on this device type" + perm);
            return perm;
        }


        // Other users get their own permission for that type, looked up by the stored name, which
        // is null when they hold none for it.
        if (perms != null) {
            KLMDeviceType dtype = new KLMDeviceType();

            dtype.setName((String) deviceTypeUname.get(deviceType.toUpperCase()));
            debug.exit("klmapi", className, "getPermission(KLMUserSession, String)", "return " + perms.getPermission(dtype));
            return perms.getPermission(dtype);
        } else {
            debug.exit("klmapi", className, "getPermission(KLMUserSession, String)", "return null");
            return null;
        }
    }

    /*
     * return all user permissions on all device types
     */
    @Override
    public Collection getDeviceTypePermissions(KLMUserSession user) throws KLMAuthorizationException {

        debug.entry("klmapi", className, "getDeviceTypePermissions");

        // Same caller resolution as getPermissions; privileged callers and security officers
        // receive a full-action permission for every device type in deviceTypeMap, other users
        // only their own device type permissions, and users with no roles get null.
        if (user == null || user.isPrivilegedCaller() || user instanceof KMIPUserSession) {
            user = this.getKLMUser();

            this.checkPermission(user, KLMOperation.Permission_Get, null);

            debug.trace("klmapi", className, "getDeviceTypePermissions", "retrieve user from subject:" + user);

            if (user.isPrivilegedCaller()) {// If user has set privileged flag
                Collection permCol = this.getAllDeviceTypePermissions();

                debug.exit("klmapi", className, "getDeviceTypePermissions", "return all permissions on all device types " + permCol);

                return permCol;
            }
        }

        KLMPermissions perms = this.getUserPermissions(user);
        if (perms != null && perms.hasPermission(KLMPermission.SecurityOfficer)) {

            Collection permCol = this.getAllDeviceTypePermissions();

            debug.exit("klmapi", className, "getDeviceTypePermissions", "return all permissions on all device types " + permCol);
            return permCol;
        }
        if (perms != null) {

            debug.exit("klmapi", className, "getDeviceTypePermissions", "return " + perms.getDeviceTypePermissions());
            return perms.getDeviceTypePermissions();
        } else {

            debug.exit("klmapi", className, "getDeviceTypePermissions", "return null");
            return null;
        }

    }

    /*
     * if the user has permission of target kms operation, return collection of accessible objects 
     */
    @Override
    public Collection<KLMResource> getAccessibleResources(KLMUserSession user, KLMOperation operation) throws KLMAuthorizationException {

        debug.entry("klmapi", className, "getAccessibleResources(KLMUserSession, KLMOperation)");

        // Validation order: a missing operation throws CTGKM3021E, the tables are loaded if the
        // constructor failed to, and an operation absent from the bundle throws CTGKM3024E, all
        // before the session is looked at.
        if (operation == null || operation.getName() == null) {
            debug.exit("klmapi", className, "getAccessibleResources(KLMUserSession, KLMOperation)", "operation is not specified, return null");
            throw new KLMAuthorizationException("CTGKM3021E");
        }

        if (!initialized) {
            debug.trace("klmapi", className, "getAccessibleResources(KLMUserSession, KLMOperation)", "not initialized, try again");

            try {
                init();
            } catch (KLMException ex) {
                throw new KLMAuthorizationException(ex.getMessageID(), ex.getTokens());
            }
        }


        KLMPermissions opPerms = (KLMPermissions) operationPermTable.get(operation.getName());

        if (opPerms == null) {
            debug.exit("klmapi", className, "getAccessibleResources(KLMUserSession, KLMOperation)", "cannot find matching operation from operation table, return null");
            throw new KLMAuthorizationException("CTGKM3024E", new Object[] { operation.getName() });
        }

        //Called only for KMIP
        if (user instanceof KMIPUserSession) {
            KMIPUserSession kmipUser = (KMIPUserSession) user;
            String deviceGroup = null;
            if (kmipUser != null) {
               DeviceMetadata dm = kmipUser.getDeviceMetadata();
               if (dm != null){
                  deviceGroup = dm.getDeviceGroup();
               }

                //Get the KLMDeviceType from the name
               if (deviceGroup != null) {
                   debug.trace("klmapi", className, "getAccessibleResources(KLMUserSession, KLMOperation", "Construct KLMResource for KMIP User ");
                   KLMDeviceType dType = null;
                   try  {
                   dType = APIUtil.getDataStore().lookupDeviceType(deviceGroup);
                   } catch (KLMException ex) {
                       debug.trace("klmapi", className, "getAccessibleResources(KLMUserSession, KLMOperation", ex);
                       throw new KLMAuthorizationException(ex.getMessageID(), ex.getTokens());
                   }

                   if (dType != null) {
                            ArrayList<KLMResource> resources = new ArrayList<KLMResource>();
                            KLMDeviceTypeObject resource = new KLMDeviceTypeObject(dType);
                            resources.add(resource);
                            return resources;

                   }
               }
            }
            return null;
        }
       
//If privilege caller
        if (user == null || user.isPrivilegedCaller()) {
            debug.trace("klmapi", className, "getAccessibleResources(KLMUserSession, KLMOperation)", "user is null or privileged flag is set in KLMUserSession");
            user = getKLMUser();
            if (user.isPrivilegedCaller()) {
                debug.trace("klmapi", className, "getAccessibleResources(KLMUserSession, KLMOperation)", "caller is privileged caller");
                Collection<KLMResource> col = getResources(operation, true);
                debug.exit("klmapi", className, "getAccessibleResources(KLMUserSession, KLMOperation)", "return all device type resources:" + col);

                // Even a privileged user is denied when the operation yields no resources.
                if (col == null || col.isEmpty()) {
                    KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3022E", new Object[] { user.getUsername(), getPermissionsInString(opPerms) });
                    throw ex;
                } else {
                    return col;
                }
            }
        }

       //If user is a SecurityOfficer
       KLMPermissions perms = this.getUserPermissions(user);
       debug.trace("klmapi", className, "getAccessibleResources(KLMUserSession, KLMOperation)", "user permission is " + perms);
        

        // getUserPermissions above has already reloaded a first-seen user, so the userPermTable
        // lookup in isSecurityOfficer sees that user's current roles.
        if (this.isSecurityOfficer(user)) {
         
            Collection<KLMResource> col = getResources(operation, true);   
            debug.exit("klmapi", className, "getAccessibleResources(KLMUserSession, KLMOperation)", "return all device type resources:" + col);

            // Even a security officer is denied when the operation yields no resources.
            if (col == null || col.isEmpty()) {
                KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3022E", new Object[] { user.getUsername(), getPermissionsInString(opPerms) });
                throw ex;
            } else {
                return col;
            }          
       }

        // Ordinary users start from the device types of the families the operation names, without
        // configuration resources; the private getAccessibleResources keeps those the user's
        // permissions allow and adds configuration resources only under its Configure rule. Users
        // without roles throw CTGKM3023E, and an empty result throws CTGKM3022E.
        Collection<KLMResource> targetRes = getResources(operation, false);

        if (perms == null) {
            throw new KLMAuthorizationException("CTGKM3023E", new Object[] { user.getUsername() });
 
                  }
                
        
        Collection<KLMResource> accessibleResources = getAccessibleResources(perms, targetRes, opPerms);
        if (accessibleResources != null && !accessibleResources.isEmpty()) {

            debug.exit("klmapi", className, "getAccessibleResources(KLMUserSession, KLMOperation)", "return accessible resources:" + accessibleResources);

            return accessibleResources;
        }

        KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3022E", new Object[] { user.getUsername(), getPermissionsInString(opPerms) });
        throw ex;

    }

    /**
     * Reloads the user's roles and the device maps on first sight, then reads userPermTable by
     * lower-cased name. When that has nothing, the user's group roles alone are fetched from the
     * registry, parsed and stored under the name as given so later lookups find them; with no
     * group roles the result is null.
     */
    private synchronized KLMPermissions getUserPermissions(KLMUserSession user) throws KLMAuthorizationException {

        debug.entry("klmapi", className, "getUserPermissions");

//load user onto caching list if hasn't been done.
        if (!userUniqueId.contains(user.getUserUniqueID())) {

            try {
                // The device maps are reloaded as well, so role names parsed here resolve against
                // current device types.
                reload(user.getUsername().toLowerCase(), true);
            } catch (KLMAuthorizationException ex) {
                debug.trace("klmapi", className, "getUserPermissions", ex);
                throw ex;
            }

                     debug.trace("klmapi", className, "parsePermTable", "user.getUserUniqueID() : " + user.getUserUniqueID());
            
                    userUniqueId.add(user.getUserUniqueID());

       

        }

        String username = user.getUsername().toLowerCase();

        if (username != null) {
            KLMPermissions perms = (KLMPermissions) userPermTable.get(username);
            if (perms != null) {
                debug.exit("klmapi", className, "getUserPermissions", "find user permission in userPermTable, return " + perms.getPermissions());
                return perms;
            }

            debug.exit("klmapi", className, "getUserPermissions", "does not find permissions in the table, look up the group");

            HashSet<String> userSet = new HashSet<String>();
            userSet.add(user.getUsername().toLowerCase());
            try {

                HashMap permMap = getUnParsedUserGroupsPerms(userSet);

                if (permMap.isEmpty()) {
                    debug.exit("klmapi", className, "getUserPermissions", "return null permission");

                    return null;
                } else {
                    // permMap holds at most the one user asked for, keyed by the lower-cased name
                    // placed in userSet.
                    List roles = (List) permMap.get(username);
                    KLMPermissions gPerms = new KLMPermissions(deviceTypeMap);
                    gPerms.add(parsePerms(roles));
                    userPermTable.put(user.getUsername(), gPerms);

                    debug.exit("klmapi", className, "getUserPermissions", "return user's group perms" + gPerms);

                    return gPerms;

                }
            } catch (KLMException ex) {
                debug.exit("klmapi", className, "getUserPermissions", ex);
                throw new KLMAuthorizationException(ex.getMessageID(), ex.getTokens());
            }
        }

        debug.exit("klmapi", className, "getUserPermissions", "return null");
        return null;
    }

    /**
     * Policy membership is not evaluated here: both overloads report false for every input.
     */
    @Override
    public boolean isInPolicy(KLMUserSession user, String policy, String operation, String uuid) throws KLMAuthorizationException {
        return false;
    }

    public boolean isInPolicy(KLMUserSession user, String policy, Collection operations, Collection uuid) throws KLMAuthorizationException {
        return false;
    }

    /**
     * Reads the operation-permission XML bundle from the class path; the dotted constant has its
     * dots replaced by slashes and .xml appended to form the resource path.
     */
    private void loadPermBundle() {

        debug.entry("klmapi", className, "loadPermBundle");

        final String PROPERTIES_FILE = "com.ibm.tklm.server.api.spi.impl.operation-perms";

        // The table is assigned an empty map first, so a missing bundle leaves operationPermTable
        // non-null and init does not retry; every operation is then denied with CTGKM3024E.
        operationPermTable = new HashMap();

        final String resName = PROPERTIES_FILE.replace('.', '/') + ".xml";

        // The class loader lookup runs in a privileged block so it is not limited by the
        // permissions of whoever triggered the load; the system class loader is the fallback when
        // the class reports no loader.
        InputStream stream = (InputStream) AccessController.doPrivileged( new PrivilegedAction() {

            @Override
            public Object run() {

                Class c = AuthorizationServiceImpl.class;

                ClassLoader loader = ( c == null ? null : c.getClassLoader() );
                if (loader != null) {
                    debug.exit("klmapi", className, "loadPermBundle", "loader is not null");

                    return loader.getResourceAsStream(resName);
                } else {
                    debug.exit("klmapi", className, "loadPermBundle", "loader is  null");

                    return ClassLoader.getSystemResourceAsStream(resName);
                }

            }

        });



        if (stream != null) {

            debug.trace("klmapi", className, "loadPermBundle", "get stream not null");
            operationPermTable = parsePermTable(stream);
        }

        debug.exit("klmapi", className, "loadPermBundle", "operationPermTable=" + operationPermTable);
    }

    /**
     * Expects an operation-perms element whose operation children carry a name attribute,
     * permission children with text values, and optional operationExt children. Each operationExt
     * name is a semicolon-separated list of suffixes appended to the operation name, and each
     * resulting operation gets the extension's own permissions plus all of the primary
     * operation's. Example: operation Key with permission A and an operationExt named _List;_Get
     * holding permission B yields Key to {A}, Key_List to {B, A} and Key_Get to {B, A}.
     * parseRawPerms then converts these string sets.
     */
    private HashMap parsePermTable(InputStream stream) {
        debug.entry("klmapi", className, "parsePermTable");
        HashMap initMap = new HashMap();
        HashMap secMap = new HashMap();


        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // external entities are not resolved
        dbf.setExpandEntityReferences(false);
        // A parser that does not know these features only traces the failure and parses with the
        // entity expansion setting above.
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ex) {
            debug.trace("klmapi", className, "parsePermTable", "get exception setFeature" + ex.toString());
        }

        DocumentBuilder db = null;

        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            debug.trace("klmapi", className, "parsePermTable", "get exception newdocumentBuilder" + ex.toString());
        }

        Document doc = null;


        try {
            // Parse errors are only traced and the document is used regardless, so the bundle must
            // be well formed.
            doc = db.parse(stream);
        } catch (Exception ex) {
            debug.trace("klmapi", className, "parsePermTable", "get exception parse xml file" + ex.toString());
        }



        // normalize merges adjacent text nodes, so getTextContent on a permission element returns
        // its whole value in one string.
        doc.getDocumentElement().normalize();


        debug.trace("klmapi", className, "parsePermTable", "Root element " + doc.getDocumentElement().getNodeName());

        // Only the first operation-perms element is read; its direct children are walked, and the
        // Element test skips text and comment nodes.
        NodeList nodeLst = doc.getElementsByTagName("operation-perms");


        debug.trace("klmapi", className, "parsePermTable", "Information of all operations:" + nodeLst.getLength());

        //get root element 
        Node root = nodeLst.item(0);

        // get child nodes from root
        NodeList opLst = root.getChildNodes();
        debug.trace("klmapi", className, "parsePermTable", "how many nodes are under root : " + opLst.getLength());
        for (int i = 0; i < opLst.getLength(); i++) {
            Node n = opLst.item(i);

            if (n instanceof Element) {
                debug.trace("klmapi", className, "parsePermTable", "find an element");

                debug.trace("klmapi", className, "parsePermTable", "node name:" + n.getNodeName());

                // Children other than operation elements are ignored.
                if (n.getNodeName().equals("operation")) {

                    // get attribute of this element, in this case, the attribute is the name of operations of primary operation.
                    NamedNodeMap attrs = n.getAttributes();

                    Node att = attrs.getNamedItem("name");

                    System.out.println("attr content: " + att.getTextContent());
                        
                    String primaryOpName = att.getTextContent();

                    //get  all child nodes of this node    
                    NodeList children = n.getChildNodes();

                    // permissions collects the primary operation's strings; oppermMaps holds one
                    // single-entry map per extended operation name, because the primary
                    // permissions can be merged into the extensions only after every child of the
                    // operation has been read.
                    HashSet permissions = new HashSet();
                    HashSet oppermMaps = new HashSet();

                    //create a hashmap from the primaryOpName and permission in the child nodes.


                    for (int j = 0; j < children.getLength(); j++) {
                        Node cn = children.item(j);
                        if (cn instanceof Element) {
                            debug.trace("klmapi", className, "parsePermTable", "find a child element");
                            debug.trace("klmapi", className, "parsePermTable", "node name: " + cn.getNodeName());

                            String nodeName = cn.getNodeName();

                            // for each child node has "permission" in nodename, get the text content the node
                            if (nodeName.equals("permission")) {
                                debug.trace("klmapi", className, "parsePermTable", "node text content: " + cn.getTextContent());

                                // Text is taken as is, so whitespace inside a permission element
                                // becomes part of the string handed to parseRawPerms.
                                permissions.add(cn.getTextContent());


                            }


                            // for each child node has "operationExt" in nodename, get its name attribute and permissions
                            if (nodeName.equals("operationExt")) {

                                NamedNodeMap extAttrs = cn.getAttributes();
                                Node extAtt = extAttrs.getNamedItem("name");
                                debug.trace("klmapi", className, "parsePermTable", "extended operation name is " + extAtt.getTextContent());
                                String extendedOpName = extAtt.getTextContent();
                                ArrayList opNames = new ArrayList();
                                //tokenlize extended op name.
                                StringTokenizer st = new StringTokenizer(extendedOpName, ";");
                                while (st.hasMoreTokens()) {
                                    String op = st.nextToken();
                                    op = primaryOpName + op;
                                    debug.trace("klmapi", className, "parsePermTable", "get a extended op name to be " + op);

                                    opNames.add(op);
                                }

                                HashSet exPerm = new HashSet();

                                NodeList extChildren = cn.getChildNodes();

                                for (int k = 0; k < extChildren.getLength(); k++) {

                                    Node extChild = extChildren.item(k);

                                    if (extChild instanceof Element) {

                                        String extNodeName = extChild.getNodeName();
                                        debug.trace("klmapi", className, "parsePermTable", "get a child node name is " + extNodeName);
                                        if (extNodeName.equals("permission")) {
                                            String extPerm = extChild.getTextContent();
                                            debug.trace("klmapi", className, "parsePermTable", "get permission name" + extPerm);

                                            exPerm.add(extPerm);
                                        }


                                    }
                                }

                                for (int l = 0; l < opNames.size(); l++) {
                                    // Every name from one operationExt maps to the same exPerm set
                                    // object, so merging the primary permissions into it once
                                    // serves all of those names.
                                    HashMap oppermMap = new HashMap();
                                    oppermMap.put(opNames.get(l), exPerm);
                                    oppermMaps.add(oppermMap);

                                }



                            }

                        }

                    }

                    // An operation element repeated with the same name replaces the earlier set.
                    initMap.put(primaryOpName, permissions);

                    // add primary permissions to each extended operation.

                    if (!oppermMaps.isEmpty()) {
                        Iterator oppermMapIt = oppermMaps.iterator();

                        while (oppermMapIt.hasNext()) {
                            HashMap oppermMap = (HashMap) oppermMapIt.next();

                            if (!oppermMap.isEmpty()) {
                                debug.trace("klmapi", className, "parsePermTable", "extended op map is not empty");

                                Set keySet = oppermMap.keySet();
                                Iterator it = keySet.iterator();
                                while (it.hasNext()) {
                                    Object key = it.next();
                                    debug.trace("klmapi", className, "parsePermTable", "get extened op is " + key);

                                    HashSet permSet = (HashSet) oppermMap.get(key);
                                    permSet.addAll(permissions);
                                    debug.trace("klmapi", className, "parsePermTable", "after adding all from primary permission set " + permSet);

                                    initMap.put(key, permSet);
                                }

                            }

                        }
                    }
                }
            }

        }

        debug.trace("klmapi", className, "parsePermTable", "get initMap " + initMap);

        secMap = parseRawPerms(initMap);

        debug.trace("klmapi", className, "parsePermTable", "get secMap " + secMap);

        debug.exit("klmapi", className, "parsePermTable");
        return secMap;

    }

    /**
     * Converts each operation's string set into a KLMPermissions. A string that parses as an
     * integer and is a key of deviceTypeMap names a device type; any other string goes through
     * KLMPermission.getAction, where the values 1, 2, 4, 8 and 16 are ORed into one action mask
     * and the values 32 through 1024 and 8192 each become a separate permission. Each named device
     * type then gets one permission carrying the mask. Operations that yield no permission at all
     * are left out of the result.
     */
    private HashMap parseRawPerms(HashMap initMap) {

        debug.entry("klmapi", className, "parseRawPerms");

        Set operations = initMap.keySet();
        Iterator it = operations.iterator();
        HashMap secMap = new HashMap();
        try {
        while (it.hasNext()) {

            String op = (String) it.next();
            HashSet permSet = (HashSet) initMap.get(op);
            debug.trace("klmapi", className, "parseRawPerms", "operation=" + op);
            debug.trace("klmapi", className, "parseRawPerms", "permission set=" + permSet);

            Iterator permIt = permSet.iterator();
            ArrayList<KLMPermission> permList = new ArrayList<KLMPermission>();

            ArrayList<String> deviceFamilyTypes = new ArrayList<String>();
            int action = 0;

            while (permIt.hasNext()) {

                String permStr = (String) permIt.next();

                debug.trace("klmapi", className, "parseRawPerms", "perm=" + permStr);

                // A * marks the operation as open to everyone: EVERYONE is added and the loop
                // stops at once, so strings not yet visited in the set are ignored.
                if (!permStr.equals("*")) {
                     Integer permInt = null;

                    try
                    {
                    permInt = new Integer(permStr);
                     }catch(NumberFormatException ex)
                    {
                      debug.trace("klmapi", className, "parseRawPerms", "Cannot convert "+permStr+" to an int");
                    }

                    // Numeric strings that are not device type ids fall through to getAction like
                    // any other string.
                    if(permInt != null && deviceTypeMap.containsKey(permInt)){


                        String familyDeviceType = (String)deviceTypeMap.get(permInt);
                        debug.trace("klmapi", className, "parseRawPerms", "using deviceTypeMap, find this family id, device family type " + familyDeviceType);   
                        deviceFamilyTypes.add(familyDeviceType);
                        continue;
                    }


                    int actionRole = getActionRole(permStr);
                    debug.trace("klmapi", className, "parseRawPerms", "get action role=" + actionRole);


                    // Example: strings that map to 1 and 4 plus the id of device type Tape1 give
                    // action 5 and one permission with action 5 for Tape1's base family.
                    switch (actionRole) {

                        case 1:
                        case 2:
                        case 4:
                        case 8:
			case 16:
                            action |= actionRole;
                            break;
                        case 32:
                        case 64:
                        case 128:
                        case 256:
                        case 512:
                        case 1024:
                        case 8192:

                            KLMPermission permission = new KLMPermission(actionRole);
                            permList.add(permission);
                            debug.trace("klmapi", className, "parseRawPerms", "add a non device type permission=" + permission);

                            break;

                    }
                } else {
                    debug.trace("klmapi", className, "parseRawPerms", "get a * for operation " + op);
                    permList.add(KLMPermission.EVERYONE);
                    break;
                }

            }
            // Device types without any action bit produce no permission, and action bits without
            // any device type are dropped as well.
            if (!deviceFamilyTypes.isEmpty() && action > 0) {
                 for (int i = 0; i < deviceFamilyTypes.size(); i++) {
                   KLMDeviceType dtype = new KLMDeviceType();
                   // Only the base family is set on the permission's device type, looked up from
                   // deviceFamilies by the type's name.
                   Integer familyTypeId =(Integer) deviceFamilies.get(deviceFamilyTypes.get(i));

                   dtype.setBaseDeviceFamily(familyTypeId);
                   KLMPermission permission = new KLMPermission(action, dtype);
                  
                    permList.add(permission);
                    debug.trace("klmapi", className, "parseRawPerms", "device type permission=" + permission);
                   

                }
            }
            if (!permList.isEmpty()) {
                debug.trace("klmapi", className, "parseRawPerms", "get operation permission list: " + permList);

                KLMPermissions perms = new KLMPermissions(deviceTypeMap);
                // A failure while adding the list is traced and the operation is still stored with
                // that KLMPermissions object.
                try{
                       perms.add(permList);
                }catch (KLMException ex) {
                    debug.trace("klmapi", className, "parseRawPerms", ex);
                }catch(Exception ex){
                  ex.printStackTrace();
                  debug.trace("klmapi", className, "parseRawPerms", ex);
                }
                secMap.put(op, perms);
            }
        }

    }catch(Exception ex){
         // Any other failure ends the whole conversion, and the operations converted so far are
         // returned.
         debug.trace("klmapi", className, "parseRawPerms", ex);
    }
        debug.exit("klmapi", className, "parseRawPerms", "return secMap=" + secMap);
        return secMap;
    }

   
    /*
     * retrieve user roles and user-group roles
     */
    private void loadUserRoles() throws KLMException {

        // Builds the whole user table in one pass: direct roles for every user the authorization
        // table lists, then registry group roles for those same users, merged per user. Users who
        // hold roles only through a group are not in the table after this; they are added one at a
        // time by loadUserRoles(String) or getUserPermissions(KLMUserSession).
        debug.entry("klmapi", className, "loadUserRoles()");

        HashMap userPermSet = new HashMap();
        userPermSet = getUnParsedUserPermSet();
        debug.trace("klmapi", className, "loadUserRoles()", "user permission set =" + userPermSet);
        Set users = userPermSet.keySet();
        //get user group
        HashMap userGroupsPerms = this.getUnParsedUserGroupsPerms(users);
        debug.trace("klmapi", className, "loadUserRoles()", "user group permission set=" + userGroupsPerms);
        userPermTable = mergeUserPermSet(userPermSet, userGroupsPerms);
        debug.exit("klmapi", className, "loadUserRoles()");
    }


    /*
     * retrieve user roles and user-group roles base on the user name
     */
    private void loadUserRoles(String username) throws KLMException {

        // Refreshes one user's entry; every caller passes a lower-cased name. With direct roles
        // the entry holds the merged direct and group roles, with only group roles those alone,
        // and with neither the user is removed so later lookups return null.
        debug.entry("klmapi", className, "loadUserRoles(String), username="+username);

        HashMap userPermSet = new HashMap();
        userPermSet = getUnparsedUserPermSet(username);
        debug.trace("klmapi", className, "loadUserRoles(String)", "user permission set =" + userPermSet);
        Set users = new HashSet();
        users.add(username);
        //get user group
        HashMap userGroupsPerms = this.getUnParsedUserGroupsPerms(users);
        debug.trace("klmapi", className, "loadUserRoles(String)", "user group permission set=" + userGroupsPerms);
        // userPermTable is still null when this runs before init has loaded it, for example
        // through reload after a failed init.
        if(userPermTable==null){
            userPermTable = new Hashtable();
        }

        if (!userPermSet.isEmpty()) {
            Hashtable temp = this.mergeUserPermSet(userPermSet, userGroupsPerms);
            userPermTable.remove(username);
            userPermTable.put(username, temp.get(username));           
            debug.trace("klmapi", className, "loadUserRoles(String)", "user "+username+" permissions are reloaded "+ userPermTable.get(username));

           
         } else if(!userGroupsPerms.isEmpty()) {
            Collection permCol = this.parsePerms((List)userGroupsPerms.get(username));
            KLMPermissions perms = new KLMPermissions(deviceTypeMap);
            perms.add(permCol);
            userPermTable.remove(username);
            userPermTable.put(username,perms);
            debug.trace("klmapi", className, "loadUserRoles(String)", "user"+username+" has no permissions, user inherits group permissions "+ userPermTable.get(username));
          
         }else{
             debug.trace("klmapi", className, "loadUserRoles(String)", "do not find user permissions or group permissions, remove user from perm table");
             userPermTable.remove(username);           
         }

         debug.trace("klmapi", className, "loadUserRoles(String)", "after loading, user perm table =" + userPermTable);
         debug.exit("klmapi", className, "loadUserRoles(String)");
    }
    /**
     * Produces one KLMPermissions per user with direct roles, built from the direct role names
     * followed by the group role names. A parse failure is traced and the user is still stored
     * with that KLMPermissions object.
     */
    private Hashtable mergeUserPermSet(HashMap userPermSet, HashMap userGroupsPerms) {

        debug.entry("klmapi", className, "mergeUserPermSet");

        Hashtable result = new Hashtable();
        Set users = userPermSet.keySet();
        Iterator it = users.iterator();

        //build up user permission table.
        while (it.hasNext()) {

            KLMPermissions perms = new KLMPermissions(deviceTypeMap);
            String user = (String) it.next();
            
            try {

                List allPermissions = new ArrayList();

                List permissions = (List) userPermSet.get(user);
                if (permissions != null) {
                    allPermissions.addAll(permissions);
                }

                //add group permissions if exists
                if (userGroupsPerms.get(user) != null) {
                    allPermissions.addAll((Collection) userGroupsPerms.get(user));
                }

                perms.add(parsePerms(allPermissions));
            } catch (KLMException ex) {
                debug.trace("klmapi", className, "mergeUserPermSet", ex);

            }
            result.put(user, perms);
        }

        debug.exit("klmapi", className, "mergeUserPermSet", "return " + result);

        return result;
    }

    /**
     * Resolves each user's groups through the UserRegistry bound in JNDI under that name and
     * collects the role names mapped to those groups. A failed JNDI lookup returns an empty map, a
     * registry failure for one user skips that user, and users whose groups carry no roles are
     * left out. Example: user u in groups g1 and g2, where only g1 has roles A and B, gives u to
     * [A, B].
     */
    private HashMap getUnParsedUserGroupsPerms(Set users) throws KLMException {

        debug.entry("klmapi", className, "getUserGroupsPerms");

        HashMap usrGrps = new HashMap();
        UserRegistry reg = null;
        try {
            InitialContext ctx = new InitialContext();
            reg = (UserRegistry) ctx.lookup("UserRegistry");

        } catch (NamingException ex) {
            debug.trace("klmapi", className, "getUserGroupsPerms", ex);

            return new HashMap();
        }

        // The group-to-role map is read once for the whole user set.
        HashMap groupPerms = getUnParsedGroupPerms();

        //get user's groups and collect perms
        for (Iterator itUserIds = users.iterator(); itUserIds.hasNext();) {

            String u = (String) itUserIds.next();

            debug.trace("klmapi", className, "getUserGroupsPerms", "get user id=" + u);
            List groups = null;
            try {
                // Every caller passes lower-cased names, so the registry is asked about the
                // lower-cased form.
                groups = reg.getGroupsForUser(u);

            } catch (Exception ex) {
                debug.trace("klmapi", className, "getUserGroupsPerms", ex);

            }

            if (groups != null && !groups.isEmpty()) {
                debug.trace("klmapi", className, "getUserGroupsPerms", "get groups for user " + u + ":" + groups);

                ArrayList pList = new ArrayList();

                for (Iterator it = groups.iterator(); it.hasNext();) {

                    // Groups that the authorization table does not mention add nothing; a role
                    // reached through two groups is listed twice.
                    List permList = (List) groupPerms.get(it.next());
                    if (permList != null) {
                        pList.addAll(permList);

                    }
                }
                //update the users with permlist
                if (!pList.isEmpty()) {
                    debug.trace("klmapi", className, "getUserGroupsPerms", "get group permission for user " + u + pList);

                    usrGrps.put(u, pList);
                }
            } else {
                debug.trace("klmapi", className, "getUserGroupsPerms", "can not find groups for user " + u);
            }
        }


        debug.exit("klmapi", className, "getUserGroupsPerms");


        return usrGrps;
    }

    private HashMap getUnParsedGroupPerms() throws KLMException {

        debug.entry("klmapi", className, "getGroupPerms");

        HashMap groupIDs = new HashMap();


        try {
            HashMap resourceRoleMap = listIDsOfAuthozGroup("groups");
            if (null != resourceRoleMap && !resourceRoleMap.isEmpty()) {
                Set roles = resourceRoleMap.keySet();
                for (Iterator rolesIt = roles.iterator(); rolesIt.hasNext();) {
                    String role = (String) rolesIt.next();
                    List groupList = (List) resourceRoleMap.get(role);
                    if (null != groupList && !groupList.isEmpty()) {
                        for (Iterator groupIt = groupList.iterator(); groupIt.hasNext();) {
                            String group = (String) groupIt.next();
                            // trim the string of "@defaultWIMFileBasedRealm".
                            if (group.endsWith("@defaultWIMFileBasedRealm")) {
                                group = group.substring(0, group.lastIndexOf("@defaultWIMFileBasedRealm"));
                            }
                            List gpRoles = (List) groupIDs.get(group);
                            if (gpRoles != null) {
                                gpRoles.add(role);
                                groupIDs.remove(group);
                                groupIDs.put(group, gpRoles);
                            } else {
                                gpRoles = new ArrayList();
                                gpRoles.add(role);
                                groupIDs.put(group, gpRoles);
                            }
                        }
                    }
                }
            }
        } catch (Exception cse) {
            debug.trace("klmapi", className, "getGroupPerms", cse);

            throw new KLMException(cse);
        }

        HashMap groupRoles = new HashMap();

        debug.trace("klmapi", className, "getGroupPerms", "get group ids and roles: " + groupIDs);

        if (groupIDs != null || !groupIDs.isEmpty()) {
            groupRoles = groupIDs;
        }

        debug.trace("klmapi", className, "getGroupPerms", "get group ids and roles: " + groupRoles);


        return groupRoles;
    }

    /*
     * Parse JAAS roles to permission collection.
     */
    private ArrayList<KLMPermission> parsePerms(List roleList) {

        // Turns role names into permissions. A role whose upper-cased name is a device role names
        // a device type; any other role goes through KLMPermission.getAction, with 1, 2, 4, 8 and
        // 16 ORed into one mask and 32 through 1024, 4096 and 8192 each becoming a permission with
        // no device type. Each named device type then gets one permission carrying the whole mask.
        // Example: roles mapping to 1 and 4 plus the device role of Tape1 give a permission with
        // action 5 on Tape1. Other values are dropped; the list must not be null.
        debug.entry("klmapi", className, "parsePerms");
        debug.trace("klmapi", className, "parsePerms", "role list =" + roleList.size());
        ArrayList<KLMPermission> permList = new ArrayList<KLMPermission>();
        ArrayList<String> deviceTypes = new ArrayList<String>();
        int action = 0;
        for (int i = 0; i < roleList.size(); i++) {

            String role = (String) roleList.get(i);
            debug.trace("klmapi", className, "parsePerms", "role is " + role);
            if (!this.isSupportedDeviceType(role.toUpperCase())) {

                int operation = this.getActionRole(role);

                debug.trace("klmapi", className, "parsePerms", "operation is " + operation + "\t action is :" + action);

                switch (operation) {

                    case 1:
                    case 2:
                    case 4:
                    case 8:
		    case 16: 
			action |= operation;
                        break;

                    case 32:
                    case 64:
                    case 128:
                    case 256:
                    case 512:
                    case 1024:
                    case 4096:
                    case 8192:

                        KLMPermission permission = new KLMPermission(operation, (String) null);
                        permList.add(permission);
                        debug.trace("klmapi", className, "parsePerms", "device type permission=" + permission);
                        break;

                }
            } else {
                // The mask is applied only after the loop, so a device role may come before or
                // after the action roles it combines with.
                deviceTypes.add((String) deviceRoles.get(role.toUpperCase()));

            }
        }

        if (!deviceTypes.isEmpty() && action > 0) {
            for (int i = 0; i < deviceTypes.size(); i++) {

                KLMPermission permission = new KLMPermission(action, deviceTypes.get(i));
                permList.add(permission);
                debug.trace("klmapi", className, "parsePerms", "device type permission=" + permission);

            }
        }

        debug.trace("klmapi", className, "parsePerms", "perms : " + permList.toString());

        debug.exit("klmapi", className, "parsePerms");

        return permList;
    }

    /**
     * Thin traced wrapper mapping a role or permission string to its action value.
     */
    private int getActionRole(String role) {
        debug.trace("klmapi", className, "getActionRole", "role =" + role);
        int actionRole = KLMPermission.getAction(role);
        debug.trace("klmapi", className, "getActionRole", "actionRole =" + actionRole);
        return actionRole;
    }

    /**
     * Expects an upper-cased name, because deviceRoles keys are upper-cased.
     */
    private boolean isSupportedDeviceType(String role) {

        if (deviceRoles.containsKey(role)) {
            return true;
        }

        return false;
    }

    /*
     * Collect the role names of each user.
     */
    private HashMap getUnParsedUserPermSet() throws KLMException {

        // Inverts the role-to-user lists from the authorization table into lower-cased user name
        // to role names, merging names that differ only in case. Example: role A listing Alice and
        // role B listing alice give alice to [A, B]. Roles with no users are skipped.
        debug.entry("klmapi", className, "getUserPermSet()");

        HashMap userPermSet = new HashMap();

        HashMap userIDs = getUserRoles();

        //organize into permission list for each user.
        Set userKey = userIDs.keySet();
        for (Iterator it = userKey.iterator(); it.hasNext();) {
            String key = (String) it.next();
            debug.trace("klmapi", className, "getUserPermSet()", "get key=" + key);

            List list = (List)userIDs.get(key);
            if(list == null || list.isEmpty())
            {
                debug.trace("klmapi", className, "getUserPermSet()", "no user id for key"+ key);
                continue;
            }
            for (Iterator userIt = list.iterator(); userIt.hasNext();) {

                String user = (String) userIt.next();

                String userLower = user.toLowerCase();
                if (userPermSet.get(userLower) == null) {
                    debug.trace("klmapi", className, "getUserPermSet()", "get a new user=" + userLower);

                    ArrayList roleList = new ArrayList();
                    roleList.add(key);
                    userPermSet.put(userLower, roleList);

                } else {

                    debug.trace("klmapi", className, "getUserPermSet()", "user is already in the hashmap=" + userLower);

                    ArrayList roleList = (ArrayList) userPermSet.get(userLower);
                    roleList.add(key);
                    userPermSet.remove(userLower);
                    userPermSet.put(userLower, roleList);

                }
            }
        }

        debug.trace("klmapi", className, "getUserPermSet()", userPermSet.toString());
        debug.exit("klmapi", className, "getUserPermSet()", "before parse perms, result=" + userPermSet);

        return userPermSet;
    }

    /*
     * Collect the role names of the given user.
     */
    private HashMap getUnparsedUserPermSet(String username) throws KLMException {

        // The same inversion restricted to one user, compared case-insensitively; the result has
        // the lower-cased name as its only key, or is empty when the user holds no direct role.
        debug.entry("klmapi", className, "getUserPermSet(String)");

        HashMap userPermSet = new HashMap();

        HashMap userIDs = getUserRoles();

        //organize into permission list for each user.
        Set userKey = userIDs.keySet();
        for (Iterator it = userKey.iterator(); it.hasNext();) {
            String key = (String) it.next();
            debug.trace("klmapi", className, "getUserPermSet(String)", "get key=" + key);

            List list = (List)userIDs.get(key);
            if(list == null || list.isEmpty())
            {
                debug.trace("klmapi", className, "getUserPermSet(String)", "no user id for key"+ key);
                continue;
            }
            for (Iterator userIt = list.iterator(); userIt.hasNext();) {

                String user = (String) userIt.next();

                String userLower = user.toLowerCase();

                if (userLower.equalsIgnoreCase(username)) {

                    if (userPermSet.get(userLower) == null) {
                        debug.trace("klmapi", className, "getUserPermSet(String)", "get a new user=" + userLower);
                        ArrayList roleList = new ArrayList();
                        roleList.add(key);
                        userPermSet.put(userLower, roleList);

                    } else {

                        debug.trace("klmapi", className, "getUserPermSet(String)", "user is already in the hashmap=" + userLower);

                        ArrayList roleList = (ArrayList) userPermSet.get(userLower);
                        roleList.add(key);
                        userPermSet.remove(userLower);
                        userPermSet.put(userLower, roleList);

                    }
                } else {
                    debug.trace("klmapi", className, "getUserPermSet(String)", "user name " + userLower + " is not " + username);

                }
            }
        }

        debug.trace("klmapi", className, "getUserPermSet(String)", userPermSet.toString());
        debug.exit("klmapi", className, "getUserPermSet(String)", "before parse perms, result=" + userPermSet);

        return userPermSet;
    }

    /**
     * Role name to user names from the authorization table; any failure is wrapped in a
     * KLMException.
     */
    private HashMap getUserRoles() throws KLMException {

        debug.entry("klmapi", className, "getUserRoles()");

        HashMap resourceRoleMap = null;
        try {
            resourceRoleMap = listIDsOfAuthozGroup("users");
        } catch (Exception cse) {
            debug.trace("klmapi", className, "getUserRoles()", cse);

            throw new KLMException(cse);
        } finally {
            debug.exit("klmapi", className, "getUserRoles()");
        }
        return resourceRoleMap;

    }

    /*
     * Retrieve the users or groups of each role from the authorization table
     */
     private HashMap listIDsOfAuthozGroup(String type) throws Exception {

        // Reads the server's authorization table through the local ConfigService and returns role
        // name to the names of entries of the given attribute type, users or groups, reading as
        // the server subject through runAsSpecified. Each role list also gets EVERYONE or
        // ALLAUTHENTICATED when the role has those special subjects. Returns null when the
        // resolved table array is empty; otherwise the six fixed role names are present, possibly
        // with empty lists.
        debug.entry("klmapi", className, "listIDsOfAuthozGroup(String)", new Object[] { type });

        Subject subject = null;

        // Permissions are read with the server subject, not the user subject.
        try {
            subject = ContextManagerFactory.getInstance().getServerSubject();

        } catch (WSSecurityException e) {
            debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", e.getMessage());
            throw new KLMException(e);
        }

        try {
            ConfigService localConfigService = ConfigServiceFactory.getConfigService();
            // With no existing ConfigService in this process a local one is created; a failure to
            // connect becomes a KLMException.
            if (localConfigService == null) {
                debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "config service is null");

                // Create ConfigService connection object
                java.util.Properties prop = new java.util.Properties();
                prop.setProperty("location", "local");
                try {
                    localConfigService = ConfigServiceFactory.createConfigService(true, prop);
                } catch (AdminException e) {
                    debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "Error connecting to WAS Admin interface locally: " + e.getMessage());
                    throw new KLMException(e);
                }
            }

            final ConfigService configService = localConfigService;

            // Create a local session object
            final Session session = new Session();
            debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "Create a new session");

            // Resolve the config object name

            String authzGrpName = null;

            // The cell is the scope in which the authorization table is resolved;
            // getCellObjectName returns null when its query fails.
            ObjectName authzGrpObjName = getCellObjectName(session, configService);
            debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "getCellObjectName, authzGrpObjName=" + authzGrpObjName);

            ObjectName[] authzTables = configService.resolve(session, authzGrpObjName, "AuthorizationTableExt");
            authzTables = (ObjectName[]) ContextManagerFactory.getInstance().runAsSpecified(subject, new PrivilegedExceptionAction() {

                @Override
                public Object run() throws Exception {
                    debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "get Authorization table in runAsSpecified block");
                    return configService.resolve(session, authzGrpObjName, "AuthorizationTableExt");
                }
            });

            if (authzTables != null && authzTables.length == 0) {
                debug.exit("klmapi", className, "listIDsOfAuthozGroup(String)", "return null");
                return null;
            }

            // Only the first authorization table found is read.
            final ObjectName authzTable = authzTables[0];
            debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "authzTable=" + authzTable);
            final HashMap resourceRoleMap = createResourceRoleMap();

            ArrayList authorizationsList = null;
            authorizationsList = (ArrayList) ContextManagerFactory.getInstance().runAsSpecified(subject, new PrivilegedExceptionAction() {

                @Override
                public Object run() throws Exception {
                    debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "get Authorization table in runAsSpecified block");
                    return (ArrayList) configService.getAttribute(session, authzTable, "authorizations", false);
                }
            });

            // Each authorization entry pairs one role with its users, groups and special subjects;
            // the anonymous action fills resourceRoleMap as a side effect and returns null.
            for (int k = 0; k < authorizationsList.size(); k++) {

                final ObjectName authz = (ObjectName) authorizationsList.get(k);
                debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "Object name authz is " + authz.toString());

                ObjectName authzRoleID = null;
                authzRoleID = (ObjectName) ContextManagerFactory.getInstance().runAsSpecified(subject, new PrivilegedExceptionAction() {

                    @Override
                    public Object run() throws Exception {

                        ObjectName authzRoleID = (ObjectName) configService.getAttribute(session, authz, "role", false);

                        // The role reference is resolved to its name by scanning the table's
                        // roles; a role outside the six fixed names gets a new empty list first.
                        String roleName = resolveRoleIDToRoleName(session, configService, authzTable, authzRoleID);
                        debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "role name is " + roleName);

                        // Get the list of ID ObjectNames.
                        ArrayList ids = (ArrayList) configService.getAttribute(session, authz, type, false);
                        debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "ids:" + ids.toString());
                        // create role ArrayList if needed.                

                        ArrayList resourcesList = (ArrayList) resourceRoleMap.get(roleName);
                        if (resourcesList == null) {
                            addResourceRoleMap(roleName, resourceRoleMap);
                        }

                        resourcesList = (ArrayList) resourceRoleMap.get(roleName);
                        if (resourcesList != null) {
                         // Resolve each ID ObjectName to its "name" attribute value...

                            for (int l = 0; l < ids.size(); l++) {
                                // For each item in the list, (a User or Group) get its "name" attribute from the local server.
                                ObjectName id = (ObjectName) ids.get(l);
                                String IDName = (String) configService.getAttribute(session, id, "name", false);
                                debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "Id name is " + IDName);
                                // Ids whose name attribute is null are skipped.
                                if (IDName != null) {
                                    resourcesList.add(IDName);
                                }
                                
                                debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "Authorization role:  " + roleName + ".  Name:  " + IDName);
                            }

                            // Are we authorizing all authenticated users or everyone?
                            ArrayList specialSubjectsids = (ArrayList) configService.getAttribute(session, authz, "specialSubjects", false);
                            for (int m = 0; m < specialSubjectsids.size(); m++) {
                                ObjectName specialSubject = (ObjectName) specialSubjectsids.get(m);
                                String specialSubjectType = ConfigServiceHelper.getConfigDataType(specialSubject);
                                // Special subjects are stored as the marker names EVERYONE and
                                // ALLAUTHENTICATED beside real names, so they appear in the role
                                // lists like ordinary names and become keys of any user table
                                // built from them.
                                if (specialSubjectType.equals("EveryoneExt")) {
                                    resourcesList.add("EVERYONE");
                                } else if (specialSubjectType.equals("AllAuthenticatedUsersExt")) {
                                    resourcesList.add("ALLAUTHENTICATED");
                                }
                            }
                        } else {

                            debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "resource list is null ");

                        }
                        return null;

                    }
                });

            }// for each Authorization attribute of the AuthorizationTableExt configuration object...

            // Discard the local session object.
            debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "discard session");
            // The session is discarded on this success path only.
            configService.discard(session);
            debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", "admin-authz.xml name is " + authzTable.getCanonicalName());
            debug.exit("klmapi", className, "listIDsOfAuthozGroup(String)", "get resource role map=" + resourceRoleMap);

            return resourceRoleMap;

        } catch (Exception cse) {
            debug.trace("klmapi", className, "listIDsOfAuthozGroup(String)", cse);
            throw cse;
        }
    }

    /**
     * Queries for objects of type Cell with no scope and takes the first; any failure, including
     * an empty result, is traced and gives null.
     */
    private ObjectName getCellObjectName(Session session, ConfigService configService) throws KLMException {

        debug.entry("klmapi", className, "getCellObjectName");

        ObjectName pattern = ConfigServiceHelper.createObjectName(null, "Cell");
        // template=null, type="Cell" - deliberately wide search!

        ObjectName cell = null;
        try {

            cell = configService.queryConfigObjects(session, // session object local to this process
                    null, // use the 'cell' scope for the search
                    pattern, // the wide open search pattern for any "Cell" type of objectname
                    null)[0]; // return the default set of attribute values from the cell object...
        } catch (Exception ex) {

            debug.trace("klmapi", className, "getCellObjectName", ex);
        }

        debug.trace("klmapi", className, "getCellObjectName", "Cell ObjectName is " + cell);
        debug.exit("klmapi", className, "getCellObjectName", cell);
        return cell;
    }

    /**
     * Pre-seeds six role lists so each of those roles appears in the result even with no members.
     */
    private HashMap createResourceRoleMap() {

        debug.entry("klmapi", className, "createResourceRoleMap");

        HashMap resourceRoleMap = new HashMap(5);
        //create role ArrayList
        ArrayList adminList = new ArrayList();
        ArrayList operatorList = new ArrayList();
        ArrayList configuratorList = new ArrayList();
        ArrayList monitorList = new ArrayList();
        ArrayList deployerList = new ArrayList();
        ArrayList asmList = new ArrayList();

        resourceRoleMap.put("administrator", adminList);
        resourceRoleMap.put("operator", operatorList);
        resourceRoleMap.put("configurator", configuratorList);
        resourceRoleMap.put("monitor", monitorList);
        resourceRoleMap.put("deployer", deployerList);
        resourceRoleMap.put("adminsecuritymanager", asmList);

        debug.exit("klmapi", className, "createResourceRoleMap", resourceRoleMap);

        return resourceRoleMap;
    }

    /*
     * Map a role ObjectName to a simple string like "administrator" so we can filter the resource names by role.
     */
    private String resolveRoleIDToRoleName(Session session, ConfigService configService, ObjectName authzTable, ObjectName roleID) throws KLMException {
        // Linear scan of the table's roles for one equal to roleID; returns null when none
        // matches.
        debug.entry("klmapi", className, "resolveRoleIDToRoleName");

        String result = null;

        // Loop through all role objects in the AuthorizationTableExt object to find the right one.

        ArrayList roleList = null;
        try {
            roleList = (ArrayList) configService.getAttribute(session, authzTable, "roles", false);
        } catch (Exception ex) {
            debug.trace("klmapi", className, "resolveRoleIDToRoleName", ex);
            throw new KLMException(ex);
        }
        for (int i = 0; i < roleList.size(); i++) {
  
            ObjectName roles = (ObjectName) roleList.get(i);

            if (roles.equals(roleID)) {
                try {
                    result = (String) configService.getAttribute(session, roles, "roleName", false);
                } catch (Exception ex) {
                    debug.trace("klmapi", className, "resolveRoleIDToRoleName", ex);
                    throw new KLMException(ex);
                }
                break;
            }
        }

        debug.exit("klmapi", className, "resolveRoleIDToRoleName");
        return result;
    }

    /**
     * Adds an empty list for a role name outside the six pre-seeded ones.
     */
    private void addResourceRoleMap(String roleName, HashMap roleMap) {
        debug.entry("klmapi", className, "createResourceRoleMap");
        roleMap.put(roleName, new ArrayList());
        debug.exit("klmapi", className, "createResourceRoleMap");

    }

    /**
     * Builds a session for the current thread's caller from the WSSubject caller subject, falling
     * back to the run-as subject. The session is privileged only when the subject equals the
     * server subject captured by init. When the subject carries a token expiration the session is
     * built with it, and a KLMException from that constructor is swallowed so null is returned.
     */
    protected KLMUserSession getKLMUser() {

        debug.entry("klmapi", className, "getKLMUser");

        boolean isPrivileged = false;
        // Attempt to get subject if on WSAS.
        Subject subject = (Subject) AccessController.doPrivileged( new PrivilegedAction() {

            @Override
            public Object run() {

                Subject subject = null;

                try {
                        // Get caller subject.                    
                    subject = WSSubject.getCallerSubject();

                    if (subject == null) {
                        debug.trace("klmapi", className, "getKLMUser", "getCallerSubject returns null");
                        // Get run as subject.                        
                        subject = WSSubject.getRunAsSubject();
                        debug.trace("klmapi", className, "getKLMUser", "getRunAsSubject returns " + subject);
                    }
                } catch (WSSecurityException wse) {
                    debug.trace("klmapi", className, "getKLMUser", wse);
                }
                debug.trace("klmapi", className, "getKLMUser", "get subject: " + subject);
                return subject;
            }
        });
        // Without a server subject no caller is ever marked privileged.
        if (privilegedSubject != null) {

            debug.trace("klmapi", className, "getKLMUser", "check if the subject is privilegedSubject");

            if (subject.equals(privilegedSubject)) {
                isPrivileged = true;
                debug.trace("klmapi", className, "getKLMUser", "subject equals privilegedSubject");
            }
        }
        String user = getSubjectUser(subject);
        long timestamp = getTimeStamp(subject);

        if (timestamp != 0) {
            KLMUserSession userSession = null;
            try {
                userSession = new KLMUserSession(user, timestamp, isPrivileged);
            } catch (KLMException e) {
            }

            debug.exit("klmapi", className, "getKLMUser", "return " + userSession);

            return userSession;
        } else {
            KLMUserSession userSession = new KLMUserSession(user, isPrivileged);

            debug.exit("klmapi", className, "getKLMUser", "return " + userSession);

            return userSession;
        }

    }

    /**
     * Takes the expiration from the first authorization or authentication token found and stops
     * there; a single sign-on token's expiration is kept only while the loop continues, so a later
     * token of any of the three kinds replaces it. Returns 0 when no such token exists, which
     * makes getKLMUser use the session constructor without a timestamp.
     */
    private long getTimeStamp(Subject subject) {
        debug.entry("klmapi", className, "getTimestamp");

        long expiration = 0;
        Set privCreds = subject.getPrivateCredentials();

        if (privCreds != null) {
                // Get the private credentials.            

            for (Iterator it = privCreds.iterator(); it.hasNext();) {

                Object credObj = it.next();

                // Get expiration based on the authorize token.
                if (credObj instanceof AuthorizationTokenImpl) {
                    debug.trace("klmapi", className, "getTimestamp", "get authorization token");
                    AuthorizationTokenImpl token = (AuthorizationTokenImpl) credObj;
                    expiration = token.getExpiration();

                    break;
                // Get expiration based on the authenticate token.
                } else if (credObj instanceof AuthenticationTokenImpl) {
                    debug.trace("klmapi", className, "getTimestamp", "get authentication token");
                    AuthenticationTokenImpl token = (AuthenticationTokenImpl) credObj;
                    expiration = token.getExpiration();

                    break;
                // Get expiration based on the single signon token.
                } else if (credObj instanceof SingleSignonTokenImpl) {
                    debug.trace("klmapi", className, "getTimestamp", "get singleSignon token");
                    SingleSignonTokenImpl token = (SingleSignonTokenImpl) credObj;
                    expiration = token.getExpiration();
                }



            }
        }
        debug.exit("klmapi", className, "getTimestamp", "time stamp is " + Long.toString(expiration));

        return expiration;

    }

    /**
     * Reads the user name of the first principal in the subject's principal set; returns null for
     * a null subject.
     */
    private String getSubjectUser(Subject subject) {
        debug.entry("klmapi", className, "getSubjectUser");
        String user = null;

        if (subject != null) {
            Set principals = subject.getPrincipals();
            if (principals != null) {

                StringBuffer sbuf = new StringBuffer();

                Iterator it = principals.iterator();
                if (it != null) {

                    WSPrincipalImpl principal = (WSPrincipalImpl) it.next();

                    user = principal.getUserName();

                }
            }
        }

        debug.exit("klmapi", className, "getSubjectUser", "return user " + user);

        return user;
    }

    /**
     * Builds the per-user cache key. Only KLMDeviceTypeObject resources add their name, so one key
     * covers an operation on null, KLMConfig and KMIP resources alike.
     */
    private String concat(KLMOperation operation, KLMResource resource) {
        if (resource != null) {
            if (resource instanceof KLMDeviceTypeObject) {

                return "[operation:" + operation.getName() + "]" + resource.getResourceName();
            } else {
                return "[operation:" + operation.getName() + "]";
            }
        } else {
            return "[operation:" + operation.getName() + "]";
        }

    }

    /**
     * Reads only the lower-cased entry of userPermTable and never reloads; callers that need
     * current roles reload the user first.
     */
    private boolean isSecurityOfficer(KLMUserSession user) {
        KLMPermissions permissions = (KLMPermissions) userPermTable.get(user.getUsername().toLowerCase());
        if (permissions != null) {
            if (permissions.hasPermission(KLMPermission.SecurityOfficer)) {
                return true;

            }
        }
        return false;
    }

    /**
     * True as soon as any single permission of the user satisfies the operation for the resource;
     * the single-permission overload holds the rules.
     */
    private boolean userHasPermission(KLMPermissions userPermissions, KLMPermissions operationPermissions, KLMResource resource) {

        debug.entry("klmapi", className, "userHasPermission(KLMPermissions, KLMPermissions, KLMResource)");

        Collection userPermSet = userPermissions.getPermissions();
        for (Iterator it = userPermSet.iterator(); it.hasNext();) {

            if (userHasPermission((KLMPermission) it.next(), operationPermissions, resource)) {
                debug.exit("klmapi", className, "userHasPermission(KLMPermissions, KLMPermissions, KLMResource)", "return true");
                return true;
            }
            
                  
        }  
       debug.exit("klmapi", className, "userHasPermission(KLMPermissions, KLMPermissions, KLMResource)", "return false");
        return false;
    }

    /**
     * A permission without a device type never grants a device-type resource; for null or
     * KLMConfig resources its action decides: 32, 128, 256 and 512 grant only a null resource and
     * only when the operation lists the matching permission, 64 grants only a KLMConfig resource
     * whose operation lists Configure, 1024 grants either, others nothing. A device type
     * permission grants only a resource of the same type, compared case-insensitively, and only
     * when the operation's permission for that type shares an action bit with it.
     */
    private boolean userHasPermission(KLMPermission userPermission, KLMPermissions operationPermissions, KLMResource resource) {
        debug.entry("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource");

        debug.trace("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "operationPermissions: " + operationPermissions + " resource: " + resource);
        String deviceType = userPermission.getDeviceTypeName();

if(deviceType==null)
        {
            if(resource != null && resource instanceof KLMDeviceTypeObject)
        {
            debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "return false");
            return false;
        }
            int action = userPermission.getAction();
         
            switch(action)
            {

            case 32:

               if(resource!=null && resource instanceof KLMConfig){

                 debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "To access config resource, but user's permission is klmAdminDeviceType, return false");

                 return false;
               }
               if(operationPermissions.hasPermission(KLMPermission.AdminDeviceType))
               {
                   debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "op has admindevice type perm,return true");

                   return true;
               }
                 break;
            case 64:

               if(resource==null){
                         debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "To access non config resource, but user's permission is config, return false");

                         return false;
               }
               if(resource instanceof KLMConfig && operationPermissions.hasPermission(KLMPermission.Configure)){

                   debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "To access config resource,and user permission is config, return true");

                   return true;
               }
               break;

            case 128:

                 if(resource!=null && resource instanceof KLMConfig){
                    
                     debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "To access config resource, but user's permission is backup, return false");

                    return false;
                 }
                 if(operationPermissions.hasPermission(KLMPermission.Backup)){
                     
                     debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "return true");

                     return true;
                 }
               break;
            case 256:

                if(resource!=null && resource instanceof KLMConfig){
                     debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "To access config resource, but user's permission is restore, return false");
                   return false;
                }
                if(operationPermissions.hasPermission(KLMPermission.Restore)){
                     debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "return true");

                      return true;
                }

               break;
        case 512:
                if(resource!=null && resource instanceof KLMConfig){
                      debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "To access config resource, but user's permission is audit, return false");
                     return false;                           
                }
                if(operationPermissions.hasPermission(KLMPermission.Audit)){
                   
                     debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "return true");

                      return true;
                }

                 break;
                case 1024:

                    debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "return true");

                     return true;
            default:
                    //no permission
                      debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "By default, return false");
                    return false;
         }

        }else{
        
            if(resource == null || 
               (resource instanceof KLMConfig)){

                         debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "Not a device type resource, but user permission is device type, return false");

                          return false;

            }else if(!deviceType.equalsIgnoreCase(((KLMDeviceTypeObject)resource).getDeviceType().getName())){

                         debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "Device type resource does not match device type of user permission, return false");

                return false;
        }

            KLMDeviceType dType = new KLMDeviceType();
            dType.setName(deviceType);
            KLMPermission opPerm = operationPermissions.getPermission(dType);

            // When the operation has no permission scoped to this type's name, the type's base
            // family from deviceFamilies is tried, matching the family-scoped permissions that
            // parseRawPerms builds.
            if (opPerm == null) {
                dType = new KLMDeviceType();
                Integer familyId = (Integer)deviceFamilies.get(deviceType);                
                if(familyId == null){ 
                
                       debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "device family ID of user permission is not found in operation permission, return false");

                return false;
                }
                dType.setBaseDeviceFamily(familyId);
                opPerm = operationPermissions.getPermission(dType);

                if (opPerm == null) {

                       debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "operation permission is not found for the family in user permission, return false");

                return false;
                }
           
            }
            if (opPerm == null) {

                       debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "operation permission not found for the device type, return false");

                return false;
            }
            int action = userPermission.getAction();
            debug.trace("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource)", "user action is " + Integer.toHexString(action));

            int opAction = opPerm.getAction();
            debug.trace("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource)", "operation action is " + Integer.toHexString(opAction));

            // Six masks are tried, 1 through 32, and a bit grants access when both actions have
            // it. Example: user action 5 (bits 1 and 4) against operation action 4: mask 1 is
            // missing from the operation, mask 2 from the user, and mask 4 is in both, so the
            // result is true.
            int mask = 1;

            for(int i = 0; i < 6; i++){

                if( (action & mask  )== (opAction & mask)  && (action & mask )==mask ){

                       debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "Action in user permission matches the action in operation permission, return true");

                          return true;
                }
                mask = mask<<1;
            }     

        } 

               debug.exit("klmapi", className, "userHasPermission(KLMPermission, KLMPermissions, KLMResource", "return false at the end");

        return false;
    }

    /**
     * Lists one device-type resource per entry of deviceTypeMap followed by the five configuration
     * resources.
     */
    private Collection<KLMResource> getAllDeviceTypeResources() {
        debug.entry("klmapi", className, "getAllDeviceTypeResources");

        Collection<KLMResource> resources = new ArrayList<KLMResource>();
        Set instanceIdSet = deviceTypeMap.keySet();
       

       KLMDeviceType type = new KLMDeviceType();

       for(Iterator it = instanceIdSet.iterator(); it.hasNext();){

           Integer id = (Integer)it.next();

           String deviceTypeName = (String) deviceTypeMap.get(id);
           type.setInstanceId(id);
           type.setName(deviceTypeName);
           resources.add(new KLMDeviceTypeObject(type));

       } 

 
        Collection<KLMResource> configRes = getConfigResources();
        resources.addAll(configRes);



        debug.exit("klmapi", className, "getAllDeviceTypeResources", "return all resources:" + resources);

        return resources;
    }

    /**
     * Returns one KLMDeviceTypeObject per default configuration type, with the ordinal as instance
     * id and the upper-cased name from deviceConfigTypes.
     */
    private Collection<KLMResource> getConfigResources() {
        debug.entry("klmapi", className, "getConfigResources");

        ArrayList resources = new ArrayList<KLMResource>();

        KLMDeviceType type = new KLMDeviceType();
        type.setInstanceId(KLMDeviceType.DefaultDeviceType.SPIKE.ordinal());
        type.setName((String) deviceConfigTypes.get(KLMDeviceType.DefaultDeviceType.SPIKE.ordinal()));
        resources.add(new KLMDeviceTypeObject(type));

        type = new KLMDeviceType();
        type.setInstanceId(KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal());
        type.setName((String) deviceConfigTypes.get(KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal()));
        resources.add(new KLMDeviceTypeObject(type));

        type = new KLMDeviceType();
        type.setInstanceId(KLMDeviceType.DefaultDeviceType.SSL.ordinal());
        type.setName((String) deviceConfigTypes.get(KLMDeviceType.DefaultDeviceType.SSL.ordinal()));
        resources.add(new KLMDeviceTypeObject(type));

        type = new KLMDeviceType();
        type.setInstanceId(KLMDeviceType.DefaultDeviceType.SSLClient.ordinal());
        type.setName((String) deviceConfigTypes.get(KLMDeviceType.DefaultDeviceType.SSLClient.ordinal()));
        resources.add(new KLMDeviceTypeObject(type));

        type = new KLMDeviceType();
        type.setInstanceId(KLMDeviceType.DefaultDeviceType.SYSLOG.ordinal());
        type.setName((String) deviceConfigTypes.get(KLMDeviceType.DefaultDeviceType.SYSLOG.ordinal()));
        resources.add(new KLMDeviceTypeObject(type));


        debug.exit("klmapi", className, "getConfigResources", "return config resources:" + resources);

        return resources;
    }

     
    /**
     * Keeps each candidate device-type resource that hasPermission allows for this user and
     * operation. Configuration resources are added when the user holds Configure and the operation
     * both has device type permissions and lists Configure.
     */
    private Collection<KLMResource> getAccessibleResources(KLMPermissions userPermissions, Collection resources, KLMPermissions opPerms) {

        debug.entry("klmapi", className, "getAccessibleResources(KLMPermissions, Collection, KLMPermissions)");

        Collection<KLMResource> col = new ArrayList<KLMResource>();

        //get user's device type permission
        Collection perms = userPermissions.getDeviceTypePermissions();

        //for each device type, collect accessible resources to col
        for (Iterator it = resources.iterator(); it.hasNext();) {
            // Candidates must be KLMDeviceTypeObject; getResources supplies only those.
            KLMDeviceTypeObject res = (KLMDeviceTypeObject) it.next();

            KLMDeviceType deviceType = res.getDeviceType();

            if (hasPermission(userPermissions, opPerms, res)) {
                col.add(res);
            }

        }

        //if configure is op permission, add config resources
        if (userPermissions.hasPermission(KLMPermission.Configure)) {
            if (!opPerms.getDeviceTypePermissions().isEmpty()) {
                if (opPerms.hasPermission(KLMPermission.Configure)) {

                    Collection configRes = getConfigResources();
                    col.addAll(configRes);
                }

            }

        }

        debug.exit("klmapi", className, "getAccessibleResources(KLMPermissions, Collection, KLMPermissions)");


        return col;
    }

    /**
     * Looks up the user's permission for the resource's device type and the operation's permission
     * for that type's base family; access needs both, plus at least one action bit shared through
     * hasAction.
     */
    private boolean hasPermission(KLMPermissions userPerms, KLMPermissions operationPerms, KLMDeviceTypeObject res) {

        debug.entry("klmapi", className, "hasPermission");

        String deviceType = res.getDeviceType().getName();

        KLMPermission userPerm = userPerms.getPermission(res.getDeviceType());

        if (userPerm == null) {
            debug.exit("klmapi", className, "hasPermission", "return false");
            return false;
        }


        debug.trace("klmapi", className, "hasPermission", "get a user permission " + userPerm + " based on target device type " + res.getDeviceType());

        KLMDeviceType dtype = new KLMDeviceType();
        dtype.setBaseDeviceFamily(res.getDeviceType().getBaseDeviceFamily());
        KLMPermission opPerm = operationPerms.getPermission(dtype);
        if (opPerm != null) {

            debug.trace("klmapi", className, "hasPermission", "get an operation permission " + opPerm);

          if (hasAction(userPerm.getAction(), opPerm.getAction())) {
            debug.exit("klmapi", className, "hasPermission", "return true");
            return true;
          }
          debug.trace("klmapi", className, "hasPermission", "user has no action that target operation requires");
        }
        

        debug.exit("klmapi", className, "hasPermission", "return false");
        return false;

    }

    /**
     * The same six-bit test as the device type branch of userHasPermission: true as soon as some
     * mask from 1 to 32 is set in both values. Example: 3 and 6 share bit 2, so true; 1 and 2
     * share none, so false.
     */
    private boolean hasAction(int userPermAction, int opPermAction) {
        debug.entry("klmapi", className, "hasAction");
       int mask = 1;

            for(int i = 0; i < 6; i++){

                if( (userPermAction & mask  )== (opPermAction & mask)  && (userPermAction & mask )==mask ){

                       debug.exit("klmapi", className, "hasAction", "return true");

                          return true;
                }
                mask = mask<<1;
            }
            debug.exit("klmapi", className, "hasAction", "return false");
                return false;

    }

    /**
     * Collects the base families named by the operation's device type permissions and returns
     * every known device type in those families; configuration resources are appended only when
     * includeConfig is set and the operation lists Configure. The operation must be in
     * operationPermTable, since its entry is used without a null test.
     */
    private Collection<KLMResource> getResources(KLMOperation operation, boolean includeConfig) {

        debug.entry("klmapi", className, "getResources");

        Collection<KLMResource> resCol = new ArrayList<KLMResource>();

        KLMPermissions opPerms = (KLMPermissions) operationPermTable.get(operation.getName());
        debug.trace("klmapi", className, "getResources", "get permissions for opertion" + operation.getName() + ":" + opPerms);

        // Only device type permissions are read here; permissions without a device type add no
        // resources.
        Collection dPerms = opPerms.getDeviceTypePermissions();

          if (dPerms != null) {
            ArrayList<Integer> familyIds = new ArrayList<Integer>();

            
                  for(Iterator it = dPerms.iterator(); it.hasNext();){

                      KLMPermission dPerm = (KLMPermission)it.next();
                      KLMDeviceType dtype = dPerm.getDeviceType();
                      int familyId = dtype.getBaseDeviceFamily();

                      debug.trace("klmapi", className, "getResources", "Get a device type from a permission:" + dtype);

                      // Negative family ids are skipped, so a permission without a family
                      // contributes nothing.
                      if(familyId>-1){
                          familyIds.add(familyId);
                      }

                  }

                  Collection<KLMDeviceTypeObject> dtypeRes = this.getDeviceTypeObjects(familyIds);
                  resCol.addAll(dtypeRes);

          }

          if(includeConfig && opPerms.hasPermission(KLMPermission.Configure)){
             resCol.addAll(this.getConfigResources());
          }

      debug.exit("klmapi", className, "getResources", "return all resources for this operation:" + resCol +", including config resources?"+includeConfig);

      return resCol;
    }

    
    /**
     * Walks deviceFamilies and builds a resource for each type whose family was requested, with
     * its instance id found by name in deviceTypeMap.
     */
    private Collection<KLMDeviceTypeObject> getDeviceTypeObjects(ArrayList familyIds){
        debug.entry("klmapi", className, "getDeviceTypeObjects");
        Collection<KLMDeviceTypeObject> dTypeRes = new ArrayList<KLMDeviceTypeObject>();

        Set deviceTypeNameSet= deviceFamilies.keySet();
        for(Iterator it = deviceTypeNameSet.iterator(); it.hasNext();){

          String deviceTypeName   =   (String) it.next();
          Integer familyId = (Integer)deviceFamilies.get(deviceTypeName);
          debug.trace("klmapi", className, "getDeviceTypeObjects", "get deviceTypeName="+deviceTypeName +", familyId="+familyId);
          if(familyIds.contains(familyId)){
            KLMDeviceType dtype = new KLMDeviceType();
            dtype.setName(deviceTypeName);
            int id = getDeviceTypeId(deviceTypeName);
            dtype.setInstanceId(id);
            dtype.setBaseDeviceFamily(familyId);
            KLMDeviceTypeObject dTypeObj = new KLMDeviceTypeObject(dtype);
            dTypeRes.add(dTypeObj);

          }
        }
        debug.exit("klmapi", className, "getDeviceTypeObjects", "return device type resource for the specified family ids" + dTypeRes);

        return dTypeRes;
    }
    /**
     * Reverse lookup of deviceTypeMap by exact name, one comparison per entry; returns -1 when the
     * name is absent.
     */
    private int getDeviceTypeId(String deviceTypeName){
      debug.entry("klmapi", className, "getDeviceTypeId");

      Set deviceIdSet= deviceTypeMap.keySet();
        for(Iterator it = deviceIdSet.iterator(); it.hasNext();){

          Integer id = (Integer)it.next();
          String dTypeName = (String)deviceTypeMap.get(id);

          debug.trace("klmapi", className, "getDeviceTypeId", "get device type ="+dTypeName +" device Id ="+id);

          if(dTypeName.equals(deviceTypeName)){
              debug.exit("klmapi", className, "getDeviceTypeId");
              return id;
          }

        }

        debug.exit("klmapi", className, "getDeviceTypeId");

        return -1;
    }

    /**
     * Refreshes one user's roles, and the device maps first when asked, wrapping a failure as
     * KLMAuthorizationException with the same message ID and tokens.
     */
    private void reload(String username, boolean loadDeviceRoles) throws KLMAuthorizationException {
        try {
            if (loadDeviceRoles) {
                loadDeviceRoles();
            }
            loadUserRoles(username.toLowerCase());
        } catch (KLMException ex) {
            throw new KLMAuthorizationException(ex.getMessageID(), ex.getTokens());
        }
        // Covers the case where init never completed: the permission bundle is loaded here and the
        // flag set, so later calls skip this step.
        if (!initialized) {
            loadPermBundle();
            initialized = true;
        }
    }

    /**
     * Grants action 31, all five combinable bits, on each device type name in deviceTypeMap.
     */
    private Collection getAllDeviceTypePermissions() {
        debug.entry("klmapi", className, "getAllDeviceTypePermissions");
        int actions = 31;
        Collection deviceTypes = deviceTypeMap.values();
        debug.trace("klmapi", className, "getAllDeviceTypePermissions", "get device type collections:" + deviceTypes);
        Collection<KLMPermission> permCol = new ArrayList<KLMPermission>();
        for (Iterator it = deviceTypes.iterator(); it.hasNext();) {
            String deviceTypeName = (String) it.next();
            permCol.add(new KLMPermission(actions, deviceTypeName));
        }
        debug.exit("klmapi", className, "getAllDeviceTypePermissions", "return all permissions on all device types " + permCol);
        return permCol;
    }

      /**
       * Package-level access to the per-user decision cache keyed by unique ID.
       */
      static Hashtable getUserCache() {
        return userOpPermTable;

    }

    /**
     * Package-level access to the list of unique IDs whose roles have been loaded.
     */
    static List getUserIds() {
        return userUniqueId;


    }

    /**
     * Forgets a user: removing the key from userUniqueId makes the next check reload that user's
     * roles, and removing it from userOpPermTable drops that user's cached decisions. The argument
     * is matched against both collections as given.
     */
    static void refreshUserId(String username) {
        int userFound = userUniqueId.indexOf(username);
        if (userFound >= 0) {
            userUniqueId.remove(username);
        }
          //removes user from cached list of users
         userOpPermTable.remove(username);
    }

    /**
     * Records one authorization event naming the user and the operation, joined with the resource
     * name as op: resource when there is one. Denials also carry the reason authzRuleUnauthorized;
     * a recording failure is only traced, so auditing never changes the decision.
     */
    private void audit(KLMUserSession user, String autType, KLMOperation operation, KLMResource resource, boolean outcome, String mesg) {
        try {
            String resString = null;
            if (operation != null) {
                resString = operation.getName();
                if (resource != null) {
                    resString = resString + ": " + resource.getResourceName();
                }
            }
            Authz_Event authzEvent =
                new Authz_Event(this, autType, new String[] { "TKLM_RBAC" }, user.getUsername(), resString, outcome);
            if (mesg != null) {
                authzEvent.setAuditMsg(mesg);
            }
            if (!outcome) {
                authzEvent.setAccessDecisionReason("authzRuleUnauthorized");
            }
            audit.record(authzEvent);
        } catch (KLMException ex) {
            debug.trace("klmapi", className, "audit", ex);
        }
    }

    /**
     * The resource argument is ignored; the text depends only on the permissions.
     */
    private String getPermissionsInString(KLMPermissions permissions, KLMResource resource) {
        return getPermissionsInString(permissions);
    }

    /**
     * Formats the device type permissions first and then the permissions whose action is one of 32
     * through 2048, comma separated, for denial messages. Example: one device type permission and
     * one action 64 permission give the device type text, a comma, then the bracketed action name
     * for 64.
     */
    private String getPermissionsInString(KLMPermissions permissions) {
        String permsStr = "";
        Collection deviceTypePerms = permissions.getDeviceTypePermissions();
        if (deviceTypePerms != null && !deviceTypePerms.isEmpty()) {
            Iterator it = deviceTypePerms.iterator();
            while (it.hasNext()) {
                KLMPermission devPerm = (KLMPermission) it.next();
                if (permsStr == "") {
                    permsStr += getDeviceTypePermissionInString(devPerm);
                } else {
                    permsStr += ", " + getDeviceTypePermissionInString(devPerm);
                }
            }
        }

        Collection perms = permissions.getPermissions();
        Iterator it = perms.iterator();

        while (it.hasNext()) {
            KLMPermission perm = (KLMPermission) it.next();
            String temp = "";
            // Only these single action values are formatted here; any other action, combined masks
            // included, adds no text.
            switch (perm.getAction()) {
                case 32:
                    temp = "[" + KLMPermission.getActionString(32) + "]";
                    break;
                case 64:
                    temp = "[" + KLMPermission.getActionString(64) + "]";
                    break;
                case 128:
                    temp = "[" + KLMPermission.getActionString(128) + "]";
                    break;
                case 256:
                    temp = "[" + KLMPermission.getActionString(256) + "]";
                    break;
                case 512:
                    temp = "[" + KLMPermission.getActionString(512) + "]";
                    break;
                case 1024:
                    temp = "[" + KLMPermission.getActionString(1024) + "]";
                    break;
                case 2048:
                    temp = "[" + KLMPermission.getActionString(2048) + "]";
                    break;
                default:
                    break;
            }
            if (temp != "") {
                if (permsStr.length() == 0) {
                    permsStr += temp;
                } else {
                    permsStr += ", " + temp;
                }
            }
        }
        return permsStr;
    }


    /**
     * Names the permission's device type by its name, else by its instance id, else by its base
     * family, the last two through deviceTypeMap, then joins its action names with a bar. Example:
     * type Tape1 with actions named A and B gives [Tape1|userdevicegroup, A|B].
     */
    private String getDeviceTypePermissionInString(KLMPermission permission) {

        debug.entry("klmapi", className, "getDeviceTypePermissionInString");

        String deviceTypeStr = null;
        if (permission.getDeviceType().getName() != null) {
            deviceTypeStr = permission.getDeviceType().getName();
        } else if (permission.getDeviceType().getInstanceId() != -1) {

            deviceTypeStr = (String) deviceTypeMap.get(permission.getDeviceType().getInstanceId());
    } else {
            deviceTypeStr = (String) deviceTypeMap.get(permission.getDeviceType().getBaseDeviceFamily());

        }

        String[] actions = permission.getActionAsString(permission.getAction());
        String action = "";
        if (actions.length == 1) {
            action = actions[0];
        } else {
            action = actions[0];
            for (int i = 1; i < actions.length; i++) {
                action = action + "|" + actions[i];
            }
        }

        String result = "[" + deviceTypeStr + "|userdevicegroup, " + action + "]";
        debug.exit("klmapi", className, "getDeviceTypePermissionInString", permission + " after format is " + result);
        return result;
    }

    /**
     * Formats a permission's action names joined by a bar inside brackets, without a device type.
     */
    private String getPermissionInString(KLMPermission permission) {
        String[] actions = permission.getActionAsString(permission.getAction());
        String action = "";
        if (actions.length == 1) {
            action = actions[0];
        } else {
            action = actions[0];
            for (int i = 1; i < actions.length; i++) {
                action = action + "|" + actions[i];
            }
        }

        return "[" + action + "]";
    }

    /**
     * True only when both the user and the operation hold the admin device type permission.
     */
    private boolean userHasAdminDevicePermission(KLMPermissions userPerms, KLMPermissions opPerms) {
        debug.entry("klmapi", className, "userHasAdminDevicePermission");

        boolean result = false;

        if (userPerms.hasPermission(KLMPermission.AdminDeviceType) && opPerms.hasPermission(KLMPermission.AdminDeviceType)) {
            result = true;

        }

        debug.exit("klmapi", className, "userHasAdminDevicePermission");
        return result;
    }

    /**
     * Judges a KMIP session by the kind of credential it carries. A String credential is checked
     * by resource owner and the default KMIP policy; DeviceMetadata is checked against the device
     * group it names, including device type matches, machine affinity for DS5K families and the
     * enableKMIPDelete property for deletes; UsernamePassword falls back to the role check for
     * that user name; any other credential is denied with CTGKM3096E.
     */
    private void checkKMIPPermission(KMIPUserSession user, KLMOperation operation,
                                     KLMResource res) throws KLMAuthorizationException {

       debug.entry("klmapi", className, "checkKMIPPermission");

        Object creds = user.getCreds();
        if (creds instanceof String) {

            debug.trace("klmapi", className, "checkKMIPPermission", "this KMIP user has String cred" + creds);

            // String credentials are valid only for KMIP object resources; anything else gives
            // CTGKM3092E.
            if (!(res instanceof KMIPResourceObject)) {
                throw new KLMAuthorizationException("CTGKM3092E");
            }
            debug.trace("klmapi", className, "checkKMIPPermission", "this is KMIPResource" + res);

            String kmipOp = null;
            String kmipObjType = null;
            KMIPResourceObject resource = null;
            resource = (KMIPResourceObject)res;
            int policy = -1;

            // Unowned objects follow the same rule as in checkApplicationPermission: permitted
            // unless a managed crypto object outside the GENERIC family.
            if (resource.getOwner() == null) {

                KMIPObject obj = resource.getObject();
                if (obj != null && obj instanceof KLMManagedCryptoObjectBase) {
                    if (((KLMManagedCryptoObjectBase)obj).getDeviceType() != KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()) {
                        KLMAuthorizationException wrappedEx = new KLMAuthorizationException("CTGKM3090E");
                        audit(user, "denied", operation, resource, false, wrappedEx.getMessage());
                        throw wrappedEx;
                    }
                }
                return;
            }
            KMIPPolicy defaultPolicy = KMIPPolicy.getInstance(null);

            kmipOp = operation.getName();
            debug.trace("klmapi", className, "checkKMIPPermission", "oerpation name is " + kmipOp);

            ObjectType targetObjType = resource.getObject().getObjectType();
            debug.trace("klmapi", className, "checkKMIPPermission", "target obj type is " + targetObjType);

            policy = defaultPolicy.getPolicy(kmipOp, targetObjType);

            // Policy -1 denies, 0 restricts access to the owner, 1 permits, and any other value
            // returns without an audit entry.
            switch (policy) {
                case -1:
                    KLMAuthorizationException wrappedEx = new KLMAuthorizationException("CTGKM3091E");
                    audit(user, "denied", operation, resource, false, wrappedEx.getMessage());
                    throw wrappedEx;

                case 0:
                    // Owners whose identifier starts with CLIENT are matched through the data
                    // store using the session's certificate UUID; a lookup failure leaves access
                    // denied, and a missing UUID gives CTGKM3089E. Other owners must equal the
                    // String credential exactly.
                    if (resource.getOwner().startsWith("CLIENT")) {
                        String certUUID = user.getCertUUID();
                        boolean allowAccess = false;
                        if (certUUID != null) {
                            try {
                                allowAccess = APIUtil.getDataStore().checkKMIPClientPermission(certUUID, resource.getOwner());
                            } catch (KLMException e) {
                                debug.trace("klmapi", className, "checkKMIPPermission", "Unable to get Client for certificate");
                            }
                        }
                        if (certUUID == null) {
                            wrappedEx = new KLMAuthorizationException("CTGKM3089E");
                            audit(user, "denied", operation, resource, false, wrappedEx.getMessage());
                            throw wrappedEx;
                        }
                        if (allowAccess) {
                            audit(user, "permitted", operation, resource, true, null);
                            debug.exit("klmapi", className, "checkKMIPPermission");
                            return;
                        }
                        wrappedEx = new KLMAuthorizationException("CTGKM3090E");
                        audit(user, "denied", operation, resource, false, wrappedEx.getMessage());
                        throw wrappedEx;
                    } else {

                        String clientCert = (String) user.getCreds();
                        if (clientCert == null) {
                            wrappedEx = new KLMAuthorizationException("CTGKM3089E");
                            audit(user, "denied", operation, resource, false, wrappedEx.getMessage());
                            throw wrappedEx;
                        }
                        if (clientCert.equals(resource.getOwner())) {
                            audit(user, "permitted", operation, resource, true, null);
                            debug.exit("klmapi", className, "checkKMIPPermission");
                            return;

                        } else {
                            wrappedEx = new KLMAuthorizationException("CTGKM3090E");
                            audit(user, "denied", operation, resource, false, wrappedEx.getMessage());
                            throw wrappedEx;
                        }
                    }

                case 1:

                    audit(user, "permitted", operation, resource, true, null);

                    debug.exit("klmapi", className, "checkKMIPPermission");
                    return;

                default:
                    return;
            }
        } else if (creds instanceof DeviceMetadata) {
           // The peer-to-peer flag defaults to true and is parsed as a boolean string from the
           // configuration; a failure reading the configuration denies the request.
           Boolean isP2PDeviceGroupCreationAllowed = true;
           try {
               String isP2PDeviceGroupCreationAllowedObj = (String)config.get("KMIP.p2p.deviceGroup.creation.allowed");
               if (isP2PDeviceGroupCreationAllowedObj != null) {
                   isP2PDeviceGroupCreationAllowed = Boolean.valueOf(isP2PDeviceGroupCreationAllowedObj);
               }
           } catch (KLMException ex) {
               throw new KLMAuthorizationException(ex.getMessage());
           }
            String deviceGroupFamily = ((DeviceMetadata) creds).getDeviceGroupFamily();
            String peerWWNNVal = ((DeviceMetadata) creds).getWorldWideName();
            String deviceTypeName = ((DeviceMetadata) creds).getDeviceGroup();
            String dsnName = ((DeviceMetadata) creds).getDeviceSerialNumber();
            String machineID = ((DeviceMetadata) creds).getMachineID();
            String machineText = ((DeviceMetadata) creds).getMachineText();
            String deviceGroupType = ((DeviceMetadata) creds).getDeviceGroupType();
            // With a device group family set: a CLIENT group of the GENERIC family asking without
            // a resource passes, a disabled flag then denies everything, and a peer world wide
            // name permits without further checks.
            if(deviceGroupFamily != null) {
                if (deviceGroupType !=null && deviceGroupType.equals(KLMDeviceType.DeviceGroupTypes.CLIENT.name()) && deviceGroupFamily.equals(KLMDeviceType.DefaultDeviceType.GENERIC.name()) && res == null ) {
                    return;
                }
                if (isP2PDeviceGroupCreationAllowed == false) {
                    throw new KLMAuthorizationException();
                }
                if(peerWWNNVal != null && isP2PDeviceGroupCreationAllowed == true) {
                    return;
               }
            }
            debug.trace("klmapi", className, "checkKMIPPermission", "device type name in device meta data cred is " + deviceTypeName);

            // Without a device group name the session cannot be tied to a device type, so it is
            // denied with CTGKM3093E.
            if (deviceTypeName == null) {
                throw new KLMAuthorizationException("CTGKM3093E");
            }

            KLMDeviceType devType = null;
            try {
                // A data store failure looking up the group is audited and denied with CTGKM3087E.
                devType = APIUtil.getDataStore().lookupDeviceType(deviceTypeName);
                debug.trace("klmapi", className, "checkKMIPPermission", "device type gotten from device meta data is " + devType);
            } catch (KLMException ex) {
                debug.trace("klmapi", className, "checkKMIPPermission getLocalizedMessage",
                            ex.getLocalizedMessage());
                KLMAuthorizationException wrappedEx = new KLMAuthorizationException("CTGKM3087E", ex);
                audit(user, "denied", operation, res, false, wrappedEx.getMessage());
                throw wrappedEx;
            }

            // A known group with a family set, no resource and no world wide name passes here.
            if (devType != null && deviceGroupFamily != null && res == null &&  peerWWNNVal == null) {
                return;
            }
                
            // For a managed crypto object, its device type, with -1 read as the GENERIC family
            // ordinal, must equal the instance id of the session's device group, else CTGKM3095E.
            if (res != null && res instanceof KMIPResourceObject) {
                KMIPResourceObject resource = (KMIPResourceObject)res;
                KMIPObject obj = resource.getObject();
                if (obj != null && obj instanceof KLMManagedCryptoObjectBase) {
                    debug.trace("klmapi", className, "checkKMIPPermission", "resource is a KLMManagedCryptoObjectBase " + obj);
                    KLMManagedCryptoObjectBase cryptoObj = (KLMManagedCryptoObjectBase) obj;
                    int deviceType = cryptoObj.getDeviceType();
                    if (deviceType == -1) {
                        deviceType = KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal();
                    }

                    if (deviceType != devType.getInstanceId()) {
                        throw new KLMAuthorizationException("CTGKM3095E");
                    }
                          
                    //If its a DS5K
                    int famDevType = devType.getBaseDeviceFamily();
                    // Machine affinity is enforced only for DS5K families and only when that
                    // family's device type attributes set device.enableMachineAffinity to true,
                    // ignoring case; the attribute and device reads run as the server subject, and
                    // failures become CTGKM3096E.
                    if (famDevType == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

                        final String enableAffinity = "device.enableMachineAffinity";
                        Properties devProps = null;
                        boolean isMachAffinity = false;
                        try {
                            if (devService == null) {
                                devService = ServiceFactory.getDeviceService();
                            }
                            devProps =(Properties)((ContextManagerFactory.getInstance()).runAsSpecified(
                                                   privilegedSubject, new PrivilegedExceptionAction() {

                                                       @Override
                                                       public Object run() throws Exception {

                                                           return devService.getDeviceTypeAttributes(null, famDevType);

                                                       }

                                                   }));

                            String machAffinity = null;
                            if (devProps != null) {
                                machAffinity = devProps.getProperty(enableAffinity);
                            }
                            debug.trace("klmapi", className, "checkKMIPPermission", "machAffinity = " + machAffinity);

                            isMachAffinity = "true".equalsIgnoreCase(machAffinity);
                        } catch (KLMException ke) {
                            debug.trace("klmapi", className, "checkKMIPPermission", "could not get the device properties..." + dsnName);
                            throw new KLMAuthorizationException("CTGKM3096E");
                        } catch (PrivilegedActionException e) {
                            debug.trace("klmapi", className, "checkKMIPPermission", "could not get the device properties..." + dsnName);
                            throw new KLMAuthorizationException("CTGKM3096E",e);
                        }

                        // With affinity on, the device is found by the serial number from the
                        // metadata; a pending machine relationship is refused with CTGKM1430E, and
                        // a machine without affinity with CTGKM1436E naming the serial number and
                        // machine id.
                        if (isMachAffinity) {

                            KLMDevice device = null;
                            boolean ok;
                            try{
                             final String dName = dsnName;
                             device = (KLMDevice)(ContextManagerFactory.getInstance()).runAsSpecified(privilegedSubject,
                                      new PrivilegedExceptionAction() {

                                          @Override
                                          public Object run() throws Exception {

                                              return devService.getDeviceEntry(null, dName);
                                          }

                                      }); 
                            ok = false;
                        } catch (PrivilegedActionException e) {
                            debug.trace("klmapi", className, "checkKMIPPermission", "could not locate device..." + dsnName);

                            throw new KLMAuthorizationException("CTGKM3096E",e);
                                                        
                        }
                        try  {
                            if (machService == null) {
                                machService = ServiceFactory.getMachineIdentityService();
                            }
                            //Check if the machine identity is pending
                            final KLMDevice deviceF = device;
                            final String machineIDF = machineID;
                            final String machineTextF = machineText;
                            ok = ((Boolean)(ContextManagerFactory.getInstance()).runAsSpecified(privilegedSubject,
                                                                                                    new PrivilegedExceptionAction() {

                                                                                                        @Override
                                                                                                        public Object run() throws Exception {

                                                                                                            return machService.isRelationshipPending(null, deviceF.getDeviceUuid(), machineIDF, machineTextF);

                                                                                                        }

                                                                                                    })).booleanValue();
                            
                           debug.trace("klmapi", className, "checkKMIPPermission", "isRelationshipPending = " + ok);
                            if (ok) {
                                throw new KLMAuthorizationException("CTGKM1430E");
                            }


                 
                            //Query if the cert is in affinity

                            ok = ((Boolean)(ContextManagerFactory.getInstance()).runAsSpecified(privilegedSubject,
                                                                                                   new PrivilegedExceptionAction() {

                                                                                                       @Override
                                                                                                       public Object run() throws Exception {

                                                                                                           return machService.isMachineAffinity(null, deviceF.getDeviceUuid(), machineIDF, machineTextF);

                                                                                                       }

                                                                                                   })).booleanValue();
                            debug.trace("klmapi", className, "checkKMIPPermission", "isMachineAffinity = " + ok);
                            if (!ok) {
                                throw new KLMAuthorizationException("CTGKM1436E", new Object[] { dsnName, machineID });
                            }

                        } catch (KLMException e) {
                            // Authorization exceptions pass through unchanged; any other failure,
                            // including the one unwrapped from PrivilegedActionException, is
                            // wrapped in a KLMAuthorizationException.
                            KLMException ke = e;
                            debug.trace("klmapi", className, "checkKMIPPermission", ke);
                            if(!(ke instanceof KLMAuthorizationException))
                                   { 
                                    ke = new KLMAuthorizationException(ke);
                                   } 
                            throw (KLMAuthorizationException)ke;
                        }catch (PrivilegedActionException e){
                            Exception ke =  e.getException();
                            debug.trace("klmapi", className, "checkKMIPPermission", ke);
                            if(!(ke instanceof KLMAuthorizationException))
                            { 
                             ke = new KLMAuthorizationException(ke);
                            } 
                            throw (KLMAuthorizationException)ke;    
                        }
                           
                      }
                  }
              }      
          } else if (res != null && res instanceof KLMDeviceTypeObject) {
                // For a device type resource, its type is re-read from the data store by instance
                // id when that is non-negative, else by name, and must have the same instance id
                // as the session's device group; a resource with neither gives CTGKM3094E and an
                // unknown type CTGKM3020E.
                KLMDeviceTypeObject resource = (KLMDeviceTypeObject)res;          
                //Get the KLMDeviceType for the resource against which the operation has to be evaluated
                KLMDeviceType resourceDevType = resource.getDeviceType();
                String resourceDeviceTypeName = resourceDevType.getName();
                int devTypeInt = resourceDevType.getInstanceId();
                if (devTypeInt >= 0) {
                    try {
                        resourceDevType = APIUtil.getDataStore().lookupDeviceType(devTypeInt);
                        debug.trace("klmapi", className, "checkKMIPPermission", "device type gotten from KLMResource is " +resourceDevType);
                    } catch (KLMException ex) {
                        debug.trace("klmapi", className, "checkKMIPPermission getLocalizedMessage",
                                            ex.getLocalizedMessage());
                        KLMAuthorizationException wrappedEx = new KLMAuthorizationException("CTGKM3087E", ex);
                        audit(user, "denied", operation, resource, false, wrappedEx.getMessage());
                        throw wrappedEx;
                    }
                } else if (devTypeInt < 0 && resourceDeviceTypeName != null) {
                    try {
                        resourceDevType = APIUtil.getDataStore().lookupDeviceType(resourceDeviceTypeName);
                        debug.trace("klmapi", className, "checkKMIPPermission", "device type gotten from KLMResource is " +resourceDevType);
                    } catch (KLMException ex) {
                        debug.trace("klmapi", className, "checkKMIPPermission getLocalizedMessage",
                                            ex.getLocalizedMessage());
                        KLMAuthorizationException wrappedEx = new KLMAuthorizationException("CTGKM3087E", ex);
                        audit(user, "denied", operation, resource, false, wrappedEx.getMessage());
                        throw wrappedEx;
                    }   
                } else {
                    KLMAuthorizationException ex = new KLMAuthorizationException("CTGKM3094E");
                    audit(user, "denied", operation, resource, false, ex.getMessage());
                    throw ex;
                }
                
                if (resourceDevType == null) {
                   throw new KLMAuthorizationException("CTGKM3020E", new Object[] { deviceTypeName });
                }

                //allow access only if the device backing the resource of operation == device type from the credentials
                if (resourceDevType.getInstanceId() != devType.getInstanceId()) {
                    throw new KLMAuthorizationException("CTGKM3095E");
                }

            }
            // Delete-like operations are allowed only when the session's device group sets the
            // extended property enableKMIPDelete to true, ignoring case; otherwise CTGKM3087E.
            // Operations not listed pass once the checks above succeed.
            if(operation == KLMOperation.Certificate_Delete ||
               operation== KLMOperation.Device_Delete ||
               operation== KLMOperation.Group_Delete ||
               operation== KLMOperation.DeviceMachine_Delete ||
               operation== KLMOperation.Group_DeleteEntry ||
               operation== KLMOperation.Key_Delete ||
               operation== KLMOperation.Machine_Delete ||
               operation== KLMOperation.RollOverLTO_Delete ||
               operation== KLMOperation.RollOverTS3592_Delete ||
               operation== KLMOperation.KMIP_Destroy ||
               operation== KLMOperation.KMIP_DeleteAttribute) {
                Properties props = devType.getExtendedProperties();
                String kmipDelete = props.getProperty("enableKMIPDelete");

                if ("true".equalsIgnoreCase(kmipDelete)) {
                   debug.exit("klmapi", className, "checkKMIPPermission","allowed to delete the object");
                    return;
                 } else {
                    KLMAuthorizationException ex=new KLMAuthorizationException("CTGKM3087E");
                    audit(user, "denied", operation, res, false, ex.getMessage());
                    throw ex;
                  }
              }
        } else if (creds instanceof UsernamePassword) {
            UsernamePassword credentials = (UsernamePassword)creds;
            String userName = credentials.getUsername();
            // A username and password credential is rechecked as an ordinary session for that user
            // name, so that user's roles decide.
            checkPermission(new KLMUserSession(userName), operation, res);
        } else {
            throw new KLMAuthorizationException("CTGKM3096E");
      }

      debug.exit("klmapi", className, "checkKMIPPermission");
      return;
  }

/**
 * Rules for the UNKNOWN, CONFLICTED and UNSET device types. Security officers pass; deleting keys,
 * certificates or devices is refused to everyone else. Users with Configure may run operations
 * whose names start with Key or Cert. Otherwise the user's DS8K, LTO and TS3592 permissions decide
 * by action bit: export needs bit 16, list bit 1 and update bit 4 on DS8K or TS3592; device update
 * needs bit 4 on LTO or TS3592. For users with roles, the internal lookup and KMIP_Put pass.
 * Returns true or throws CTGKM3097E, never false.
 */
private boolean checkPermissionForInternalType(KLMUserSession user, KLMOperation operation, KLMDeviceTypeObject resource)
    throws KLMAuthorizationException {

        debug.entry("klmapi", className, "checkPermissionForInternalType");

        // May reload a first-seen user, so isSecurityOfficer below sees that user's current roles.
        KLMPermissions perms = getUserPermissions(user);

        //if users are SecurityOfficer, allow  permissions
        if (this.isSecurityOfficer(user)) {
            audit(user, "permitted", operation, resource, true, null);
            debug.exit("klmapi", className, "checkPermissionForInternalType");
            return true;
        }
        //deleting keys, certificates or devices of internal types is denied

        if(operation.equals(KLMOperation.Certificate_Delete) ||
           operation.equals(KLMOperation.Key_Delete) || operation.equals(KLMOperation.Device_Delete)){

           // The denial text shows the single action 1024 as the permission needed.
           String permission = "[" + KLMPermission.getActionString(1024) + "]";

           KLMAuthorizationException ex=new KLMAuthorizationException("CTGKM3022E", new Object[] {user.getUsername(), permission});
           audit(user, "denied", operation, resource, false, ex.getMessage());
           debug.exit("klmapi", className, "checkPermissionForInternalType");
           throw ex;
            
        }
        
      // A user with no permissions at all, direct or group, falls straight to CTGKM3097E.
      if(perms != null){

          //a user with configure permission may access keys and certificates
          if (perms.hasPermission(KLMPermission.Configure) 
                  && (operation.getName().startsWith("Key") || operation.getName().startsWith("Cert"))) {

                audit(user, "permitted", operation, resource, true, null);
                debug.exit("klmapi", className, "checkPermissionForInternalType");
                return true;
            }

            // Each template carries only a default type's name, so the user's permission is
            // matched by name.
            KLMDeviceType ds8kDeviceType = new KLMDeviceType();
            ds8kDeviceType.setName(KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName());
            KLMPermission ds8kPermission = perms.getPermission(ds8kDeviceType);

            KLMDeviceType ltoDeviceType = new KLMDeviceType();
            ltoDeviceType.setName(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName());
            KLMPermission ltoPermission = perms.getPermission(ltoDeviceType);
            KLMDeviceType ts3592DeviceType = new KLMDeviceType();
            ts3592DeviceType.setName(KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName());
            KLMPermission ts3592Permission = perms.getPermission(ts3592DeviceType);

            //if cert_export operation and the user has export permission on ds8k or ts3592, permit it and audit it as permitted
            if(operation.equals(KLMOperation.Certificate_Export) || operation.equals(KLMOperation.Key_Export)){
                if((ds8kPermission != null && ((ds8kPermission.getAction() & 16)==16))||
                   (ts3592Permission != null && ((ts3592Permission.getAction() & 16)==16)) ){
                   audit(user, "permitted", operation, resource, true, null);
                   debug.exit("klmapi", className, "checkPermissionForInternalType");
                   return true;
                }
            }
            if(operation.equals(KLMOperation.Certificate_List) || operation.equals(KLMOperation.Key_List)){
                if((ds8kPermission != null && ((ds8kPermission.getAction() & 1 )==1))||
                   (ts3592Permission != null && ((ts3592Permission.getAction() & 1 )==1))){
                    audit(user, "permitted", operation, resource, true, null);
                    debug.exit("klmapi", className, "checkPermissionForInternalType");
                    return true;
                }
            }
            if(operation.equals(KLMOperation.Certificate_Update) || operation.equals(KLMOperation.Key_Update)){
                 if((ds8kPermission != null && ((ds8kPermission.getAction()&4 )==4))||
                    (ts3592Permission != null && ((ts3592Permission.getAction()&4 )==4))){
                  audit(user, "permitted", operation, resource, true, null);
                  debug.exit("klmapi", className, "checkPermissionForInternalType");
                  return true;
                 }
            }
             if(operation.equals(KLMOperation.Device_List) ){
                if((ltoPermission != null && ((ltoPermission.getAction() & 1 )==1))||(ts3592Permission != null && ((ts3592Permission.getAction() & 1 )==1))){
                    audit(user, "permitted", operation, resource, true, null);
                }
                debug.exit("klmapi", className, "checkPermissionForInternalType");
                return true;
            }

               if(operation.equals(KLMOperation.Device_Update)){

                 if((ltoPermission != null && ((ltoPermission.getAction()&4 )==4))||(ts3592Permission != null && ((ts3592Permission.getAction()&4 )==4))){
                    audit(user, "permitted", operation, resource, true, null);
                    debug.exit("klmapi", className, "checkPermissionForInternalType");
                    return true;
                 }
              }
            if(operation.equals(KLMOperation.DeviceType__InternalLookup)){
                return true;
            }
            if(operation.equals(KLMOperation.KMIP_Put)){
                audit(user, "permitted", operation, resource, true, null);

                debug.exit("klmapi", className, "checkPermissionForInternalType");
                return true;
            }
        }

        
           KLMAuthorizationException ex=new KLMAuthorizationException("CTGKM3097E");
           audit(user, "denied", operation, resource, false, ex.getMessage());
           throw ex;

    }

    /**
     * Checks the cached entry first, then officers, then reloads this user's roles without the
     * device maps and checks once more; a reload failure is traced and the answer is false.
     */
    @Override
    public boolean userHasPermission(KLMUserSession user, KLMPermission perm) {

        String userLower = user.getUsername().toLowerCase();
        KLMPermissions permissions = (KLMPermissions) userPermTable.get(userLower);
        if (permissions != null && permissions.hasPermission(perm)) {
            return true;
        }

      //if the user is security officer then always allow all permissions
         if (this.isSecurityOfficer(user)) {
             return true;
         }

         try {
            reload(userLower, false);
            // Check again after reload.
           permissions = (KLMPermissions) userPermTable.get(userLower);
            if (permissions != null && permissions.hasPermission(perm)) {
                return true;
            }
        } catch (KLMAuthorizationException ex) {
            debug.trace("klmapi", className, "userHasPermission", ex);
        }
       return false;
    }

    //Lists the users assigned to a role directly or through one of its groups.
    @Override
    public List<String> listUsersOfGroup(String role) throws KLMException {

        debug.entry("klmapi", className, "listUsersOfGroup()");

        ArrayList<String> users = new ArrayList<String>();

        // Direct users of the role come from the authorization table; group members are resolved
        // through the registry with the realm suffix removed, passing 0 as the limit to
        // getUsersForGroup. Registry failures are printed and the direct users are still returned.
        HashMap userIDs = getUserRoles();

        HashMap groupIDs = null;

        List groupList = null;

        KLMPermissions perms = null;
        try {

            // An exception anywhere in this block stops adding group members; users already added
            // are kept.
            groupIDs = listIDsOfAuthozGroup("groups");

            //Get the user list from the WAS user registry.
            InitialContext ctx = new InitialContext();
            UserRegistry reg = (UserRegistry) ctx.lookup("UserRegistry");
            if (null != groupIDs && !groupIDs.isEmpty()) {
                groupList = (List) groupIDs.get(role);
                if (null != groupList && !groupList.isEmpty()) {
                    for (Object group : groupList) {
                        String groupName = (String) group;
                        // trim the string of "@defaultWIMFileBasedRealm".
                        if (groupName.endsWith("@defaultWIMFileBasedRealm")) {
                            groupName = groupName.substring(0, groupName.lastIndexOf("@defaultWIMFileBasedRealm"));
                        }

                        Result groupUsers = reg.getUsersForGroup(groupName, 0);
                        users.addAll(groupUsers.getList());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Direct users are appended after group members, so after de-duplication a user's first
        // occurrence, possibly from a group, fixes its position.
        users.addAll((List) userIDs.get(role));
        //Remove duplicate users before returning the list.
        Set<String> uniqueUser = new LinkedHashSet<String>(users);
        users.clear();
        users.addAll(uniqueUser);
        debug.exit("klmapi", className, "listUsersOfGroup()", users);
        return users;
    }

    //get list of groups of the user from registry.
    @Override
    public List<String> listGroupOfUser(KLMUserSession user) throws KLMException {
        // The registry is found by JNDI name before the caller is resolved; absent, privileged or
        // KMIP sessions are replaced by the subject's caller. A failure in either the lookup or
        // the group query becomes CTGKM3255E.
        debug.entry("klmapi", className, "listGroupOfUser");
        UserRegistry reg = null;
        try {
            InitialContext ctx = new InitialContext();
            reg = (UserRegistry) ctx.lookup("UserRegistry");
        } catch (NamingException ex) {
            debug.trace("klmapi", className, "listGroupOfUser", ex);
            throw new KLMException("CTGKM3255E");
        }
        // Get caller if null.
        if (user == null || user.isPrivilegedCaller() || (user instanceof KMIPUserSession)) {
            user = getKLMUser();
        }
        String CurrentUser = user.getUsername();
        List<String> groups = null;
        try {
            groups = reg.getGroupsForUser(CurrentUser);
        } catch (Exception ex) {
            debug.trace("klmapi", className, "listGroupOfUser", ex);
            throw new KLMException("CTGKM3255E");
        }
        return groups;
    }
    @Override
    public void shutdown () throws KLMException {
         // Stops the cache cleaner thread started in the static initializer; a failure is traced
         // and not rethrown.
         try {
                CleanUpCache.stopThread();
                debug.trace("klmapi",className,"shutdown","Stopping CleanUpCache service");
            } catch (Exception ex) {
                debug.trace("klmapi",className,"CleanCache not shutdown properly",ex);

            }    
    }
}
