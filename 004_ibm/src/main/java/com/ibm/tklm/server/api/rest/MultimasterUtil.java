/*
 * Validation, lookup, credential and conversion helpers for a group of key server instances
 * described by KMTMultiMasterInstance objects. Request handlers parse a JSON request body into an
 * instance with convertJSONInstanceToMultiMasterInstance, check it with the validate methods
 * (which signal failure by throwing KLMException with a message code), and probe the remote
 * instances over REST or JDBC with the boolean check methods, which log any failure and return
 * false instead of throwing. Password fields on an instance are changed in place by the encrypt,
 * decrypt and reencrypt methods, and the instance type picks which scheme is used, so the same
 * type must be in force when a value is encrypted and when it is decrypted.
 * getJSONMuliMasterInstance turns instances back into JSON using the same string and "1"/"0"
 * conventions the parser reads. All state is static: a shared debug tracer and a message resource.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unchecked")
public class MultimasterUtil {
    /**
     * Shared tracer used by every method; most methods log their inputs, and some log the
     * responses they get back from remote calls.
     */
    protected static KMSDebug debug = KMSDebug.getDebug();
    private static final String CLASS_NAME = MultimasterUtil.class.getName();
    /**
     * Only the private constructor assigns this, and no shown method calls that constructor. The
     * methods that format messages take their own PropertyResource parameter instead of reading
     * this field.
     */
    protected static PropertyResource resource = null;

    /**
     * Private, so the class is used only through its static methods; constructing it would
     * overwrite the shared static resource field.
     */
    private MultimasterUtil() {
        resource = new PropertyResource(Locale.ENGLISH, "com.ibm.tklm.messages.");
    }

    /**
     * Accepts 0 through 65535 inclusive, so 0 passes and 65536 fails. The null check comes first
     * so that unboxing a missing port cannot throw NullPointerException. portType is passed only
     * as the message argument.
     */
    public static void validatePort(Integer httpPort, String portType) throws KLMException {
        if (httpPort == null || (httpPort < 0 || httpPort > 65535)) {
            throw new KLMException("CTGKM2950E", new Object[] { portType });
        }
    }

    /**
     * Null is rejected before the comparisons so equalsIgnoreCase is never called on null.
     * Matching ignores case, so "primary" or "NODE" pass, while "Master" or "" fail with the same
     * message code.
     */
    public static void validateTypes(String type) throws KLMException {
        if (type == null)
            throw new KLMException("CTGKM2951E", new Object[] { "type" });
        if (!(type.equalsIgnoreCase("Primary") || type.equalsIgnoreCase("Standby") || type.equalsIgnoreCase("Node"))) {
            throw new KLMException("CTGKM2951E", new Object[] { "type" });
        }
    }

    /**
     * Accepts any int between the ordinals of STANDALONE and MULTI_MASTER inclusive, so the check
     * depends on the declaration order of the enum constants; reordering them changes which
     * numbers pass.
     */
    public static void validateInstanceTypes(int type, String paramName) throws KLMException {
        if (!(type >= KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal()
                && type <= KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()))
            throw new KLMException("CTGKM2959E", new Object[] { paramName });
    }

    /**
     * Same ordinal range test as validateInstanceTypes, bounded by HADR_TYPE.LOCAL and
     * HADR_TYPE.NODE; it depends on the enum order in the same way.
     */
    public static void validateHADRTypes(int type, String paramName) throws KLMException {
        if (!(type >= KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal()
                && type <= KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()))
            throw new KLMException("CTGKM2960E", new Object[] { paramName });
    }

    /**
     * Ordinal range test bounded by STATUS_TYPE.NOT_CONFIGURED and STATUS_TYPE.CONFIGURED, both
     * inclusive.
     */
    public static void validateStatusTypes(int type, String paramName) throws KLMException {
        if (!(type >= KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED.ordinal()
                && type <= KMTMultiMasterInstance.STATUS_TYPE.CONFIGURED.ordinal()))
            throw new KLMException("CTGKM2961E", new Object[] { paramName });
    }

    /**
     * Inclusive range 0 to 29; for example 29 passes and 30 or -1 throw.
     */
    public static void validateAgentRequestTypes(int requestType, String paramName) throws KLMException {
        if (!(requestType >= 0 && requestType <= 29))
            throw new KLMException("CTGKM2962E", new Object[] { paramName });
    }

    /**
     * Inclusive range 1 to 3, so 0 is rejected here.
     */
    public static void validateStandbyPriorityIndex(int standbyPriorityIndex, String paramName) throws KLMException {
        if (!(standbyPriorityIndex >= 1 && standbyPriorityIndex <= 3))
            throw new KLMException("CTGKM2963E", new Object[] { paramName });
    }

    /**
     * Only 0 or 1 pass; this is how the flag fields travel as integers in request bodies.
     */
    public static void validateBinaryValue(int bit, String paramName) throws KLMException {
        if (!(bit == 0 || bit == 1))
            throw new KLMException("CTGKM2969E", new Object[] { paramName });
    }

    /**
     * Checks the priority index of a new standby against the standbys already present. Non-standby
     * instances return without any check. For a standby, the index must be set, must not be taken
     * by another standby, and must equal the count of existing standbys plus one, so indexes are
     * filled densely in order. Example: existing standbys at 1 and 2; a new one at 3 passes, at 2
     * fails with the collision code, and at 1 also collides. With no standbys, only 1 passes.
     */
    public static void validateStandbyPriorityIndexes(List<KMTMultiMasterInstance> existingInstances,
            KMTMultiMasterInstance instanceTobeAdded) throws KLMException {
        debug.trace("server", CLASS_NAME, "validateStandbyPriorityIndexes", "instances-" + existingInstances
                + ", instanceTobeAdded=" + instanceTobeAdded);

        // Placeholder only; it is overwritten before it is read.
        int newInstanceStandbyPriorityIndex = -1;

        if (instanceTobeAdded.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
            debug.trace("server", CLASS_NAME, "validateStandbyPriorityIndexes",
                    "New instance to be added is not a standy");
            return;
        }

        newInstanceStandbyPriorityIndex = instanceTobeAdded.getStandbyPriorityIndex();
        debug.trace("server", CLASS_NAME, "validateStandbyPriorityIndexes", "newInstanceStandbyPriorityIndex="
                + newInstanceStandbyPriorityIndex);

        // -1 marks an index that was never set, which is also the value
        // convertJSONInstanceToMultiMasterInstance leaves when standbyPriorityIndex is absent from
        // the request.
        if (newInstanceStandbyPriorityIndex == -1)
            throw new KLMException("CTGKM2964E", new Object[] { instanceTobeAdded.getIpHostname() });

        // Range gate from 0 to 3. A 0 gets past here but can never equal
        // consumedStandbyPriorityIndex + 1, which is at least 1, so it fails at the final check.
        if (!(newInstanceStandbyPriorityIndex <= 3 && newInstanceStandbyPriorityIndex >= 0)) {
            throw new KLMException("CTGKM2966E", new Object[] { newInstanceStandbyPriorityIndex });
        }

        // Counts existing standbys; this count fixes the only index a new standby may take.
        int consumedStandbyPriorityIndex = 0;
        for (KMTMultiMasterInstance instance : existingInstances) {
            if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
                int standbyPriorityIndex = instance.getStandbyPriorityIndex();
                // A collision is reported with both host names, the existing one first, before the
                // counting finishes.
                if (standbyPriorityIndex == newInstanceStandbyPriorityIndex) {
                    throw new KLMException("CTGKM2965E", new Object[] { instance.getIpHostname(),
                            instanceTobeAdded.getIpHostname() });
                }
                consumedStandbyPriorityIndex++;
            }
        }

        debug.trace("server", CLASS_NAME, "validateStandbyPriorityIndexes", "consumedStandbyPriorityIndex-"
                + consumedStandbyPriorityIndex);

        // The message carries the one index that would have been accepted. Example: two existing
        // standbys and a new index of 4 reports 3.
        if (newInstanceStandbyPriorityIndex != consumedStandbyPriorityIndex + 1) {
            throw new KLMException("CTGKM2966E", new Object[] { (consumedStandbyPriorityIndex + 1) });
        }
    }

    /**
     * Throws on the first incoming instance whose ipHostname already appears among the existing
     * instances. The HashMap lookup is exact and case-sensitive, so "HostA" and "hosta" are
     * treated as different here; validateInstanceIsNew ignores case. An empty incoming list always
     * passes.
     */
    public static void validateInstancesAreNew(List<KMTMultiMasterInstance> existingInstances,
            List<KMTMultiMasterInstance> instances) throws KLMException {
        debug.trace("server", CLASS_NAME, "validateInstancesAreNew", "existingInstances-" + existingInstances
                + " instances-" + instances);

        Map<String, KMTMultiMasterInstance> existingInstancesMap = new HashMap<String, KMTMultiMasterInstance>();
        for (KMTMultiMasterInstance instance : existingInstances) {
            // Later entries with the same host overwrite earlier ones, which does not matter
            // because only presence is tested.
            existingInstancesMap.put(instance.getIpHostname(), instance);
        }

        for (KMTMultiMasterInstance instance : instances) {
            if (existingInstancesMap.get(instance.getIpHostname()) != null) {
                throw new KLMException("CTGKM2968E", new Object[] { instance.getIpHostname() });
            }
        }

    }

    /**
     * Compares a single pair of instances by ipHostname, ignoring case, and throws the same code
     * as validateInstancesAreNew on a match.
     */
    public static void validateInstanceIsNew(KMTMultiMasterInstance existingInstance, KMTMultiMasterInstance instance)
            throws KLMException {
        debug.trace("server", CLASS_NAME, "validateInstanceIsNew", "existingInstance-" + existingInstance
                + " instance-" + instance);
        if (existingInstance.getIpHostname().equalsIgnoreCase(instance.getIpHostname())) {
            throw new KLMException("CTGKM2968E", new Object[] { instance.getIpHostname() });
        }
    }

    /**
     * Requires that the instance marked PRIMARY in the list has the same ipHostname as
     * myNodeInstance.
     */
    public static void validateThisInstanceAsPrimary(KMTMultiMasterInstance myNodeInstance,
            List<KMTMultiMasterInstance> instances) throws KLMException {
        debug.trace("server", CLASS_NAME, "validateThisInstanceAsPrimary", "myNodeInstance-" + myNodeInstance
                + " instances-" + instances);
        KMTMultiMasterInstance primaryInstance = null;
        Iterator<KMTMultiMasterInstance> it = instances.iterator();
        // The loop does not stop at the first match, so if several instances are PRIMARY, the last
        // one in the list is the one compared.
        while (it.hasNext()) {
            KMTMultiMasterInstance instance = it.next();
            if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
                primaryInstance = instance;
            }
        }

        debug.trace("server", CLASS_NAME, "validateThisInstanceAsPrimary", "primaryInstance-" + primaryInstance);

        // A missing primary is reported with an empty host name as the first message argument. The
        // host comparison here is case-sensitive.
        if (primaryInstance == null || !primaryInstance.getIpHostname().equals(myNodeInstance.getIpHostname())) {
            throw new KLMException("CTGKM2967E", new Object[] {
                    primaryInstance == null ? "" : primaryInstance.getIpHostname(),
                    myNodeInstance.getIpHostname() });
        }
    }

    /**
     * Returns a new list holding, in their original order, the instances whose HADR type equals
     * hadrType. The input list is not changed, and an empty or unmatched input gives an empty
     * list, never null. The trace names differ from the method name.
     */
    public static List<KMTMultiMasterInstance> getInstancesListForHADRType(List<KMTMultiMasterInstance> instances,
            int hadrType) throws KLMException {
        debug.entry("server", CLASS_NAME, "getStandByInstanceList");

        List<KMTMultiMasterInstance> instancesList = new ArrayList<KMTMultiMasterInstance>();
        Iterator<KMTMultiMasterInstance> it = instances.iterator();
        while (it.hasNext()) {
            KMTMultiMasterInstance instance = it.next();
            if (instance.getHadrType() == hadrType) {
                instancesList.add(instance);
            }
        }
        debug.exit("server", CLASS_NAME, "getStandByInstanceList");
        return instancesList;
    }

    /**
     * Builds a new list without every instance whose instanceId matches the target's, ignoring
     * case. All duplicates are dropped, not just the first, and the input list is left untouched.
     */
    public static List<KMTMultiMasterInstance> removeInstanceFromListForMMInstances(
            List<KMTMultiMasterInstance> instances, KMTMultiMasterInstance targetInstance) throws KLMException {
        debug.entry("server", CLASS_NAME, "removeInstanceFromListForMMInstances");

        List<KMTMultiMasterInstance> instancesList = new ArrayList<KMTMultiMasterInstance>();
        Iterator<KMTMultiMasterInstance> it = instances.iterator();
        while (it.hasNext()) {
            KMTMultiMasterInstance instance = it.next();
            if (!instance.getInstanceId().equalsIgnoreCase(targetInstance.getInstanceId())) {
                instancesList.add(instance);
            }
        }
        debug.exit("server", CLASS_NAME, "removeInstanceFromListForMMInstances");
        return instancesList;
    }

    /**
     * Linear search that returns the first instance whose ipHostname matches, ignoring case, or
     * null when none matches; callers must handle null.
     */
    public static KMTMultiMasterInstance getSingleInstanceFromList(List<KMTMultiMasterInstance> instances,
            String ipHostname) throws KLMException {
        debug.entry("server", CLASS_NAME, "getSingleInstanceFromList");
        KMTMultiMasterInstance instanceObj = null;
        Iterator<KMTMultiMasterInstance> it = instances.iterator();
        while (it.hasNext()) {
            KMTMultiMasterInstance instance = it.next();
            if (instance.getIpHostname().equalsIgnoreCase(ipHostname)) {
                instanceObj = instance;
                break;
            }
        }
        debug.exit("server", CLASS_NAME, "getSingleInstanceFromList");
        return instanceObj;
    }

    /**
     * Relative REST paths. Each is passed to RestServiceHelper.executeRESTServiceWithLogin
     * together with the target instance's host and HTTP port and its getSklmUserName credentials.
     */
    public static String GET_VERSIONINFO_REST_URL = "SKLM/rest/v1/ckms/versionInfo";
    public static String GET_AGENT_STATUS_REST_URL = "SKLM/rest/v1/ckms/multimaster/agentstatus";
    public static String GET_REMOTE_MASTER_CONFIG_REST_URL = "SKLM/rest/v1/configProperties/config.keystore.ssl.certalias";

    /**
     * Keys read from the JSON object returned by GET_VERSIONINFO_REST_URL.
     */
    private static final String OS_VERSION = "os_version";
    private static final String SKLM_VERSION = "tklm_version";

    /**
     * Returns the ipHostname of the first STANDBY instance whose reported os_version differs from
     * osVersion, ignoring case, or whose version call throws. Returns null when every standby
     * matches. Non-standby instances are never contacted. A standby that answers with no body is
     * skipped and so counts as a match.
     */
    public static String areOSSameForAllStandbys(List<KMTMultiMasterInstance> instances, String osVersion) {
        debug.trace("server", CLASS_NAME, "areOSSameForAllStandbys", "instances=" + instances + " ,osVersion="
                + osVersion);
        Iterator<KMTMultiMasterInstance> it = instances.iterator();
        while (it.hasNext()) {
            KMTMultiMasterInstance instance = it.next();
            if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
                JSONObject versionInfo = null;
                try {
                    debug.trace("server", CLASS_NAME, "areOSSameForAllStandbys", "Trying get version info of instance-"
                            + instance);
                    versionInfo = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(),
                            instance.getHttpPort(), GET_VERSIONINFO_REST_URL, "GET", null, instance.getSklmUserName(),
                            instance.getSklmPassword());
                    debug.trace("server", CLASS_NAME, "areOSSameForAllStandbys", "version info of instance-" + instance
                            + "-versionInfo=" + versionInfo);
                    // A null response does not fail the check; the loop moves on to the next
                    // instance.
                    if (versionInfo == null) {
                        continue;
                    }
                    String standbyOsVersion = (String) versionInfo.get(OS_VERSION);
                    debug.trace("server", CLASS_NAME, "areOSSameForAllStandbys", "osVersion-" + osVersion
                            + "-standbyOsVersion=" + standbyOsVersion);
                    // If the standby's response lacks os_version, equalsIgnoreCase(null) is false,
                    // so that standby is reported as different.
                    if (!osVersion.equalsIgnoreCase(standbyOsVersion)) {
                        return instance.getIpHostname();
                    }
                } catch (Exception e) {
                    debug.trace("server", CLASS_NAME, "areOSSameForAllStandbys", e.getLocalizedMessage(), e);
                    // Any failure, whether network, login or a cast of a non-string value, is
                    // logged and turned into a report of this host, not a thrown exception.
                    return instance.getIpHostname();
                }
            } /* end of if */
        } /* end of for */
        return null;
    } /* end of areOSSameForAllStandbys */

    /**
     * True only when the instance answers and its tklm_version equals sklmVersion, ignoring case.
     * A null response, a missing key, a mismatch or any exception all give false.
     */
    public static boolean isSKLMVersionSameForInstance(KMTMultiMasterInstance instance, String sklmVersion) {
        debug.trace("server", CLASS_NAME, "isSKLMVersionSameForInstance",
                "instances=" + instance + " ,sklmVersion=" + sklmVersion);

        JSONObject versionInfo = null;
        try {
            debug.trace("server", CLASS_NAME, "isSKLMVersionSameForInstance", "Trying get version info of instance-"
                    + instance);
            versionInfo = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(),
                    instance.getHttpPort(), GET_VERSIONINFO_REST_URL, "GET", null, instance.getSklmUserName(),
                    instance.getSklmPassword());
            debug.trace("server", CLASS_NAME, "isSKLMVersionSameForInstance", "version info of instance-" + instance
                    + "-versionInfo=" + versionInfo);
            if (versionInfo == null) {
                return false;
            }
            String instanceSKLMVersion = (String) versionInfo.get(SKLM_VERSION);
            debug.trace("server", CLASS_NAME, "isSKLMVersionSameForInstance", "sklmVersion-" + sklmVersion
                    + "-instanceSKLMVersion=" + instanceSKLMVersion);
            if (!sklmVersion.equalsIgnoreCase(instanceSKLMVersion)) {
                return false;
            }
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, "isSKLMVersionSameForInstance", e.getLocalizedMessage(), e);
            return false;
        }
        return true;
    } /* end of isSKLMVersionSameForInstance */

    /**
     * Both the getSklmUserName and the getWasUserName credentials must log in to the instance's
     * host and HTTP port. The first failed or throwing login returns false, so the second login is
     * not tried after the first fails.
     */
    public static boolean verifyLoginCredentialsValidity(KMTMultiMasterInstance instance) {
        try {
            debug.trace("server", CLASS_NAME, "verifyLoginCredentialsValidity", "Trying Login to instance-" + instance);
            if (!RestServiceHelper.verifyLogin(instance.getIpHostname(), instance.getHttpPort(),
                    instance.getSklmUserName(), instance.getSklmPassword())) {
                return false;
            }
            debug.trace("server", CLASS_NAME, "verifyLoginCredentialsValidity",
                    "Login tried for sklm user of instance-" + instance);
            if (!RestServiceHelper.verifyLogin(instance.getIpHostname(), instance.getHttpPort(),
                    instance.getWasUserName(), instance.getWasPassword())) {
                return false;
            }
            debug.trace("server", CLASS_NAME, "verifyLoginCredentialsValidity", "Login tried for was user of instance-"
                    + instance);
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, "verifyLoginCredentialsValidity", e.getLocalizedMessage(), e);
            return false;
        }
        return true;
    } /* end of verifyLoginCredentialsValidity */

    /**
     * Tries only the getSklmUserName credentials. A thrown exception is logged and falls through
     * to false, the same result as a rejected login.
     */
    public static boolean verifyLoginCredentialsValidityOfSKLMUser(KMTMultiMasterInstance instance) {
        try {
            debug.trace("server", CLASS_NAME, "verifyLoginCredentialsValidityOfSKLMUser", "Trying Login to instance-"
                    + instance);
            if (RestServiceHelper.verifyLogin(instance.getIpHostname(), instance.getHttpPort(),
                    instance.getSklmUserName(), instance.getSklmPassword())) {
                debug.trace("server", CLASS_NAME, "verifyLoginCredentialsValidityOfSKLMUser",
                        "Login tried for sklm user of instance-" + instance);
                return true;
            }
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, "verifyLoginCredentialsValidityOfSKLMUser", e.getLocalizedMessage(), e);
        }
        return false;
    } /* end of verifyLoginCredentialsValidityOfSKLMUser */

    /**
     * Returns null, not an empty list, when every instance logs in, so callers must check for
     * null. Otherwise it returns one formatted message per failing instance, with host and port as
     * arguments, in input order.
     */
    public static List<String> verifyLoginCredentialsValidityOfSKLMUserForAllInstances(
            List<KMTMultiMasterInstance> instances, PropertyResource resource) {
        List<String> invalidLoginList = null;
        Iterator<KMTMultiMasterInstance> it = instances.iterator();
        while (it.hasNext()) {
            KMTMultiMasterInstance instance = it.next();
            boolean valid = verifyLoginCredentialsValidityOfSKLMUser(instance);
            if (!valid) {
                if (invalidLoginList == null)
                    invalidLoginList = new ArrayList<String>();
                invalidLoginList.add(resource.getFormattedString("CTGKM2954E",
                        new Object[] { instance.getIpHostname(), instance.getHttpPort() }));
            }
        }
        return invalidLoginList;
    } /* end of verifyLoginCredentialsValidityOfSKLMUserForAllInstances */

    /**
     * Same shape as the method above, but each instance must pass both logins through
     * verifyLoginCredentialsValidity.
     */
    public static List<String> verifyLoginCredentialsForAllInstances(List<KMTMultiMasterInstance> instances,
            PropertyResource resource) {
        List<String> invalidLoginList = null;
        Iterator<KMTMultiMasterInstance> it = instances.iterator();
        while (it.hasNext()) {
            KMTMultiMasterInstance instance = it.next();
            boolean valid = verifyLoginCredentialsValidity(instance);
            if (!valid) {
                if (invalidLoginList == null)
                    invalidLoginList = new ArrayList<String>();
                invalidLoginList.add(resource.getFormattedString("CTGKM2954E",
                        new Object[] { instance.getIpHostname(), instance.getHttpPort() }));
            }
        }
        return invalidLoginList;
    } /* end of verifyLoginCredentialsForAllInstances */

    /**
     * Delegates straight to verifyLoginCredentialsValidity, so both logins are tried and failures
     * come back as false.
     */
    public static boolean verifyLoginCredentialsForTargetInstance(KMTMultiMasterInstance instance,
            PropertyResource resource) {
        boolean valid = false;
        valid = verifyLoginCredentialsValidity(instance);
        return valid;
    } /* end of verifyLoginCredentialsForTargetInstance */

    /**
     * Replaces the four stored passwords with their decrypted values, in place. The scheme is
     * chosen by the instance's own type on every call. If one decryption throws, the fields
     * already processed stay decrypted and the rest stay encrypted.
     */
    public static void decryptPasswordsForInstance(KMTMultiMasterInstance myInstance) throws KLMException,
            EncryptionException {
        String password = decryptInstancePassword(myInstance.getDbPassword(), myInstance.getInstanceType());
        myInstance.setDbPassword(password);
        password = decryptInstancePassword(myInstance.getSklmPassword(), myInstance.getInstanceType());
        myInstance.setSklmPassword(password);
        password = decryptInstancePassword(myInstance.getWasPassword(), myInstance.getInstanceType());
        myInstance.setWasPassword(password);
        password = decryptInstancePassword(myInstance.getAgentKeyStorePassword(), myInstance.getInstanceType());
        myInstance.setAgentKeyStorePassword(password);
    }

    /**
     * Encrypts every non-null password of the instance. Multi-master instances
     * are encrypted with the EncryptionManager, all others with the keystore
     * password handler.
     */
    public static void encryptPasswordsForInstance(KMTMultiMasterInstance myInstance) throws KLMException,
            EncryptionException {
        debug.entry("server", CLASS_NAME, "encryptPasswordsForInstance");
        // A null password is skipped and stays null, so an instance with only some passwords set
        // can still be processed.
        String password = myInstance.getDbPassword();
        if (password != null) {
            password = encryptPassword(password, myInstance.getInstanceType());
            myInstance.setDbPassword(password);
            debug.trace("server", CLASS_NAME, "encrypted DB password", "");
        }

        password = myInstance.getSklmPassword();
        if (password != null) {
            password = encryptPassword(password, myInstance.getInstanceType());
            myInstance.setSklmPassword(password);
            debug.trace("server", CLASS_NAME, "encrypted SKLM password", "");
        }

        password = myInstance.getWasPassword();
        if (password != null) {
            password = encryptPassword(password, myInstance.getInstanceType());
            myInstance.setWasPassword(password);
            debug.trace("server", CLASS_NAME, "encrypted WAS password", "");
        }

        password = myInstance.getAgentKeyStorePassword();
        if (password != null) {
            password = encryptPassword(password, myInstance.getInstanceType());
            myInstance.setAgentKeyStorePassword(password);
            debug.trace("server", CLASS_NAME, "encrypted AgentKeystore password", "");
        }

    }

    /**
     * Reverses encryptPassword. For MULTI_MASTER instances, the value is read as a hex string,
     * decrypted by EncryptionManager and decoded as UTF-8. For every other type, it goes through
     * the KEYSTORE handler's operation2. Any failure, including a value that is not valid hex, is
     * wrapped in KLMException.
     */
    private static String decryptInstancePassword(String password, int instanceType) throws KLMException {
        if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
            try {
                byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(password));
                return new String(pswd, "UTF-8");
            } catch (Exception e) {
                throw new KLMException("Unable to decrypt password", e);
            }
        }

        try {
            PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(
                    PasswordHandlerType.KEYSTORE);
            return passHandler.operation2(password);
        } catch (Exception e) {
            throw new KLMException("Unable to decrypt password", e);
        }
    }

    /**
     * Always uses the KEYSTORE handler's operation2, whatever the instance type, and logs the
     * failure under the caller's method name before wrapping it.
     */
    private static String decryptPassword(String password, String callingMethodName) throws KLMException {
        try {
            PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(
                    PasswordHandlerType.KEYSTORE);
            return passHandler.operation2(password);
        } catch (Exception e) {
            debug.trace(CLASS_NAME, callingMethodName, "Unable to decrypt password", e);
            throw new KLMException("Unable to decrypt password", e);
        }
    }

    /**
     * Takes a value in the KEYSTORE handler's form and returns the hex string of its
     * EncryptionManager encryption, which is the form the MULTI_MASTER branch of
     * decryptInstancePassword reads. The decrypted text is turned into bytes with the platform
     * default charset.
     */
    public static String decryptAndReencryptWithMasterKey(String password) throws KLMException, EncryptionException {
        String originalPwd = decryptPassword(password, "decryptAndReencryptWithMasterKey");
        return TKLMUtil.byteArrayToHexString(EncryptionManager.getInstance().encrypt(originalPwd.getBytes()));
    }

    /**
     * Produces the form decryptInstancePassword expects for the same instance type. MULTI_MASTER
     * gives the hex of EncryptionManager's output on the UTF-8 bytes; every other type goes
     * through the KEYSTORE handler's operation1. EncryptionException from EncryptionManager
     * propagates unwrapped.
     */
    public static String encryptPassword(String password, int instanceType) throws KLMException, EncryptionException {
        if (instanceType == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
            try {
                byte[] originalPwdInBytes = password.getBytes("UTF-8");
                return TKLMUtil.byteArrayToHexString(EncryptionManager.getInstance().encrypt(originalPwdInBytes));
            } catch (UnsupportedEncodingException e) {
                throw new KLMException(e);
            }
        }

        try {
            PasswordHandler passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(
                    PasswordHandlerType.KEYSTORE);
            return passHandler.operation1(password);
        } catch (Exception e) {
            throw new KLMException("Unable to decrypt password", e);
        }
    }

    public static void reencryptInstancePasswords(KMTMultiMasterInstance myInstance) throws KLMException,
            EncryptionException {
        // Values of MULTI_MASTER instances are already in the EncryptionManager form, so they are
        // left alone; running them through the handler again would fail or corrupt them.
        if (myInstance.getInstanceType() == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()) {
            return;
        }

        // Each field is converted from the handler form to the EncryptionManager form. The
        // instance type is not changed here, so any later decryption must be done with the type
        // the caller sets.
        String password = decryptAndReencryptWithMasterKey(myInstance.getDbPassword());
        myInstance.setDbPassword(password);
        password = decryptAndReencryptWithMasterKey(myInstance.getSklmPassword());
        myInstance.setSklmPassword(password);
        password = decryptAndReencryptWithMasterKey(myInstance.getWasPassword());
        myInstance.setWasPassword(password);
        password = decryptAndReencryptWithMasterKey(myInstance.getAgentKeyStorePassword());
        myInstance.setAgentKeyStorePassword(password);
    }

    /**
     * Missing keys become "" and present values are trimmed, so callers never get null. The cast
     * means a non-string JSON value, such as a number, raises ClassCastException.
     */
    public static String getParameterString(JSONObject requestObject, String paramName) {
        String result = (String) requestObject.get(paramName);

        if (result != null) {
            result = result.trim();
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Unlike getParameterString, this returns null for a missing key. A present value is trimmed
     * but may still come back as "".
     */
    public static String getParameterStringNonBlank(Object requestObject, String paramName) throws KLMException {
        String result = (String) ((JSONObject) requestObject).get(paramName);
        if (result != null) {
            result = result.trim();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Missing keys reach parseInt as "", which throws, so an absent required parameter fails as
     * KLMException. Example: " 8080 " is trimmed and gives 8080, while "80a" throws.
     */
    public static int getParameterIntRequired(JSONObject requestObject, String paramName) throws KLMException {
        String intStrValue = getParameterString(requestObject, paramName);
        try {
            int intValue = Integer.parseInt(intStrValue);
            return intValue;
        } catch (NumberFormatException e) {
            throw new KLMException(e);
        }
    }

    /**
     * Returns null when the key is missing, so optional numbers can be told apart from numbers
     * that were sent. A present value must still parse, so an empty string throws.
     */
    public static Integer getParameterInt(JSONObject requestObject, String paramName) throws KLMException {
        String intStrValue = getParameterStringNonBlank(requestObject, paramName);
        if (intStrValue != null) {
            try {
                int intValue = Integer.parseInt(intStrValue);
                return new Integer(intValue);
            } catch (NumberFormatException e) {
                throw new KLMException(e);
            }
        } else {
            return null;
        }
    }

    /**
     * Builds a new instance from a request body. Required integers throw KLMException when they
     * are missing or not numeric. hadrPort, standbyPriorityIndex and the two email addresses are
     * optional. String fields default to "". Passwords are copied exactly as received, with no
     * encryption or decryption here.
     */
    public static KMTMultiMasterInstance convertJSONInstanceToMultiMasterInstance(JSONObject reqBody)
            throws KLMException {
        debug.entry("server", CLASS_NAME, "convertJSONInstanceToMultiMasterInstance", new Object[] { reqBody });
        String instanceId = null;
        String name = null;
        String ipHostname = null;

        String dbName = null;
        String dbUsername = null;
        String dbPassword = null;

        String sklmUsername = null;
        String sklmPassword = null;

        String wasUsername = null;
        String wasPassword = null;

        String agentKeystorePassword = null;

        String ownerEmailAddress1 = null;
        String ownerEmailAddress2 = null;

        // These -1 defaults are all overwritten by the parameter reads below; only hadrPort may
        // end up null.
        Integer tcpPort = -1;
        Integer httpPort = -1;
        Integer adminPort = -1;
        Integer sslPort = -1;
        Integer kmipPort = -1;
        Integer dbPort = -1;
        Integer hadrPort = -1;
        Integer agentPort = -1;

        Integer hadrType = -1;
        Integer instanceType = -1;

        instanceId = getParameterString(reqBody, "instanceId");
        name = getParameterString(reqBody, "name");
        ipHostname = getParameterString(reqBody, "ipHostname");
        tcpPort = getParameterIntRequired(reqBody, "tcpPort");
        httpPort = getParameterIntRequired(reqBody, "httpPort");
        adminPort = getParameterIntRequired(reqBody, "adminPort");
        sslPort = getParameterIntRequired(reqBody, "sslPort");
        kmipPort = getParameterIntRequired(reqBody, "kmipPort");
        dbPort = getParameterIntRequired(reqBody, "dbPort");
        hadrPort = getParameterInt(reqBody, "hadrPort");
        agentPort = getParameterIntRequired(reqBody, "agentPort");
        hadrType = getParameterIntRequired(reqBody, "hadrType");
        instanceType = getParameterIntRequired(reqBody, "instanceType");

        dbName = getParameterString(reqBody, "dbName");
        dbUsername = getParameterString(reqBody, "dbUsername");
        dbPassword = getParameterString(reqBody, "dbPassword");

        sklmUsername = getParameterString(reqBody, "sklmUsername");
        sklmPassword = getParameterString(reqBody, "sklmPassword");

        wasUsername = getParameterString(reqBody, "wasUsername");
        wasPassword = getParameterString(reqBody, "wasPassword");

        agentKeystorePassword = getParameterString(reqBody, "agentKeystorePassword");

        ownerEmailAddress1 = getParameterStringNonBlank(reqBody, "ownerEmailAddress1");
        ownerEmailAddress2 = getParameterStringNonBlank(reqBody, "ownerEmailAddress2");

        // standbyPriorityIndex is optional, so when it is absent the instance keeps its own
        // default, which validateStandbyPriorityIndexes then rejects for a standby.
        Integer standbyPriorityIndex = getParameterInt(reqBody, "standbyPriorityIndex");
        Integer actingPrimary = getParameterIntRequired(reqBody, "actingPrimary");
        Integer isFaulty = getParameterIntRequired(reqBody, "isFaulty");
        Integer isServerRestartRequired = getParameterIntRequired(reqBody, "isServerRestartRequired");

        KMTMultiMasterInstance nodeInstance = new KMTMultiMasterInstance();
        nodeInstance.setInstanceId(instanceId);
        nodeInstance.setName(name);
        nodeInstance.setIpHostname(ipHostname);
        nodeInstance.setTcpPort(tcpPort);
        nodeInstance.setHttpPort(httpPort);
        nodeInstance.setAdminPort(adminPort);
        nodeInstance.setSslPort(sslPort);
        nodeInstance.setKmipPort(kmipPort);
        nodeInstance.setDbPort(dbPort);
        // A missing hadrPort leaves the instance's default rather than storing null.
        if (hadrPort != null)
            nodeInstance.setHadrPort(hadrPort);
        nodeInstance.setAgentPort(agentPort);
        if (hadrType != null)
            nodeInstance.setHadrType(hadrType);
        nodeInstance.setInstanceType(instanceType);

        nodeInstance.setDbName(dbName);
        nodeInstance.setDbUserName(dbUsername);
        nodeInstance.setDbPassword(dbPassword);

        nodeInstance.setSklmUserName(sklmUsername);
        nodeInstance.setSklmPassword(sklmPassword);

        nodeInstance.setAgentKeyStorePassword(agentKeystorePassword);
        nodeInstance.setWasUserName(wasUsername);
        nodeInstance.setWasPassword(wasPassword);

        nodeInstance.setSklmPassword(sklmPassword);
        if (standbyPriorityIndex != null)
            nodeInstance.setStandbyPriorityIndex(standbyPriorityIndex);
        // Flags arrive as integers, and only 1 means true; any other number, for example 2, gives
        // false. This matches the "1"/"0" strings that getJSONMuliMasterInstance writes.
        if (actingPrimary != null)
            nodeInstance.setActingPrimary(actingPrimary == 1 ? true : false);
        else {
            nodeInstance.setActingPrimary(false);
        }
        if (isFaulty != null)
            nodeInstance.setIsFaulty(isFaulty == 1 ? true : false);
        else {
            nodeInstance.setIsFaulty(false);
        }
        if (isServerRestartRequired != null)
            nodeInstance.setIsServerRestartRequired(isServerRestartRequired == 1 ? true : false);
        else {
            nodeInstance.setIsServerRestartRequired(false);
        }

        // Absent email addresses are not set, so the instance keeps its defaults and
        // getJSONMuliMasterInstance omits them when they are null.
        if (ownerEmailAddress1 != null)
            nodeInstance.setOwnerEmailAddress1(ownerEmailAddress1);
        if (ownerEmailAddress2 != null)
            nodeInstance.setOwnerEmailAddress2(ownerEmailAddress2);

        debug.exit("server", CLASS_NAME, "convertJSONInstanceToMultiMasterInstance", new Object[] { nodeInstance });
        return nodeInstance;
    }

    /**
     * Convenience overload that always includes the last-updated timestamp, so the node must have
     * one.
     */
    public static OrderedJSONObject getJSONMuliMasterInstance(KMTMultiMasterInstance node) {
        return getJSONMuliMasterInstance(node, true);
    }

    /**
     * Writes every number as a string by concatenation and every flag as "1" or "0", so the output
     * can be read back by convertJSONInstanceToMultiMasterInstance. Passwords are copied in
     * whatever form the node holds them at the time. A null clusterName becomes "",
     * standbyPriorityIndex is left out when it is -1, and null email addresses are left out.
     */
    public static OrderedJSONObject getJSONMuliMasterInstance(KMTMultiMasterInstance node,
            boolean includeLastupdatedTimestamp) {
        debug.entry("server", CLASS_NAME, "getJSONMuliMasterInstance", new Object[] { node });

        OrderedJSONObject nodeItem = new OrderedJSONObject();
        nodeItem.put("instanceId", node.getInstanceId());
        nodeItem.put("name", node.getName());
        nodeItem.put("clusterName", node.getClusterName() != null ? node.getClusterName() : "");
        nodeItem.put("ipHostname", node.getIpHostname());

        nodeItem.put("tcpPort", "" + node.getTcpPort());
        nodeItem.put("httpPort", "" + node.getHttpPort());
        nodeItem.put("adminPort", "" + node.getAdminPort());
        nodeItem.put("sslPort", "" + node.getSslPort());
        nodeItem.put("kmipPort", "" + node.getKmipPort());
        nodeItem.put("dbPort", "" + node.getDbPort());
        nodeItem.put("hadrPort", "" + node.getHadrPort());
        nodeItem.put("agentPort", "" + node.getAgentPort());

        nodeItem.put("hadrType", "" + node.getHadrType());
        nodeItem.put("instanceType", "" + node.getInstanceType());
        nodeItem.put("status", "" + node.getStatus());

        nodeItem.put("dbName", node.getDbName());
        nodeItem.put("dbUsername", node.getDbUserName());
        nodeItem.put("dbPassword", node.getDbPassword());

        nodeItem.put("sklmUsername", node.getSklmUserName());
        nodeItem.put("sklmPassword", node.getSklmPassword());

        nodeItem.put("wasUsername", node.getWasUserName());
        nodeItem.put("wasPassword", node.getWasPassword());

        nodeItem.put("actingPrimary", node.getActingPrimary() ? "1" : "0");
        nodeItem.put("isFaulty", node.getIsFaulty() ? "1" : "0");
        nodeItem.put("isServerRestartRequired", node.getIsServerRestartRequired() ? "1" : "0");
        nodeItem.put("agentKeystorePassword", node.getAgentKeyStorePassword());

        if (node.getStandbyPriorityIndex() != -1)
            nodeItem.put("standbyPriorityIndex", "" + node.getStandbyPriorityIndex());
        if (node.getOwnerEmailAddress1() != null)
            nodeItem.put("ownerEmailAddress1", node.getOwnerEmailAddress1());
        if (node.getOwnerEmailAddress2() != null)
            nodeItem.put("ownerEmailAddress2", node.getOwnerEmailAddress2());

        // When the flag is true, getLastUpdatedTimeStamp must be non-null or this throws
        // NullPointerException.
        if (includeLastupdatedTimestamp) {
            long timeInMilliSecs = node.getLastUpdatedTimeStamp().getTime();
            Date lastUpdatedTime = new Date(timeInMilliSecs + 15 + 16);
            // Formatted with a short date style and a full time style in the default locale, so
            // the text differs between server locales.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
            String lastUpdatedTimestamp = dateFormat.format(lastUpdatedTime);
            nodeItem.put("lastUpdateTimestamp", lastUpdatedTimestamp);
        }

        debug.exit("server", CLASS_NAME, "convertJSONInstanceToMultiMasterInstance", new Object[] { nodeItem });
        return nodeItem;
    }

    /**
     * Builds the array without timestamps, so nodes that have none can still be listed; element
     * order follows the input list.
     */
    public static JSONArray getJSONMuliMasterInstanceArray(List<KMTMultiMasterInstance> nodes) {
        debug.entry("server", CLASS_NAME, "getJSONMuliMasterInstance", new Object[] { nodes });

        JSONArray arrObj = new JSONArray();
        for (KMTMultiMasterInstance node : nodes) {
            OrderedJSONObject nodeItem = getJSONMuliMasterInstance(node, false);
            arrObj.add(nodeItem);
        }

        debug.exit("server", CLASS_NAME, "convertJSONInstanceToMultiMasterInstance", new Object[] { arrObj });
        return arrObj;
    }

    /**
     * True only when the remote instance reports both the same os_version and the same db2_version
     * as presentVersions, each compared ignoring case. The OS match sets the result to true and a
     * DB2 mismatch resets it to false, so OS match with DB2 mismatch gives false, and OS mismatch
     * with DB2 match also gives false. A thrown call or a null response gives false.
     */
    public static boolean areDBLevelsAndOSLevelsSame(KMTMultiMasterInstance instance, Versions presentVersions) {
        String methodName = "areDBLevelsAndOSLevelsSame(instance, osVersion, dbProps)";
        debug.entry("server", CLASS_NAME, methodName);
        debug.trace("server", CLASS_NAME, methodName, "presentVersions = " + presentVersions.toString());
        boolean retVal = false;
        JSONObject remoteInstanceVersionInfo = new JSONObject();
        String osVersion = "";
        String db2Version = "";
        try {
            debug.trace("server", CLASS_NAME, methodName, "Getting version info of : " + instance);
            remoteInstanceVersionInfo = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(
                    instance.getIpHostname(), instance.getHttpPort(), GET_VERSIONINFO_REST_URL, "GET", null,
                    instance.getSklmUserName(), instance.getSklmPassword());
            // The local versions are read inside the try, so if they fail, the result is false the
            // same way a failed remote call is.
            osVersion = presentVersions.getOSVersion();
            db2Version = presentVersions.getDB2Version();
            debug.trace("server", CLASS_NAME, methodName, "Version info of " + instance + " is -> "
                    + remoteInstanceVersionInfo);
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
            return retVal;
        }
        if (remoteInstanceVersionInfo != null) {
            /* Verifying OS versions of both the instances */
            String otherMasterOsVersion = (String) remoteInstanceVersionInfo.get(OS_VERSION);
            debug.trace("server", CLASS_NAME, methodName, "Present osVersion : " + osVersion
                    + " & otherMasterOsVersion : " + otherMasterOsVersion);
            // A missing os_version in the response compares as a mismatch, because
            // equalsIgnoreCase(null) is false.
            if (osVersion.equalsIgnoreCase(otherMasterOsVersion)) {
                debug.trace("server", CLASS_NAME, methodName, "OS versions matched!");
                retVal = true;
            } else {
                debug.trace("server", CLASS_NAME, methodName, "OS versions did not match!");
            }
            /* Verifying DB2 versions of both the instances */
            String otherMasterDB2Version = (String) remoteInstanceVersionInfo.get("db2_version");
            debug.trace("server", CLASS_NAME, methodName, "Present db2Version : " + db2Version
                    + " & otherMasterDB2Version : " + otherMasterDB2Version);
            if (db2Version.equalsIgnoreCase(otherMasterDB2Version)) {
                debug.trace("server", CLASS_NAME, methodName, "DB2 levels matched!");
            } else {
                debug.trace("server", CLASS_NAME, methodName, "DB2 levels did not match!");
                retVal = false;
            }
        }
        debug.exit("server", CLASS_NAME, methodName);
        return retVal;
    }

    /**
     * Tests the temp directory's permissions for the process running this code and returns true
     * only when read, write and execute are all allowed. The other branches only log which subset
     * is present; a directory that cannot be read is reported as having no access without the
     * other two being tested.
     */
    public static boolean canDb2InstanceUserAccessTempDirectory() {
        String methodName = "canDb2InstanceUserAccessTempDirectory()";
        debug.entry("server", CLASS_NAME, methodName);
        boolean retVal = false;
        String tempDirPath = FileUtil.getTempDir();
        debug.trace("server", CLASS_NAME, methodName, tempDirPath + " is the temp directory");
        File tempDir = new File(tempDirPath);
        if (tempDir.canRead()) {
            if (tempDir.canWrite()) {
                if (tempDir.canExecute()) {
                    retVal = true;
                    debug.trace("server", CLASS_NAME, methodName, "User is having read-write-execute access to the "
                            + tempDirPath + " directory");
                } else {
                    debug.trace("server", CLASS_NAME, methodName, "User is having read-write access to the "
                            + tempDirPath + " directory");
                }
            } else {
                if (tempDir.canExecute()) {
                    debug.trace("server", CLASS_NAME, methodName, "User is having read-execute access to the "
                            + tempDirPath + " directory");
                } else {
                    debug.trace("server", CLASS_NAME, methodName, "User is having only read access to the "
                            + tempDirPath + " directory");
                }
            }
        } else {
            debug.trace("server", CLASS_NAME, methodName, "User doesn't have any access to the " + tempDirPath
                    + " directory");
        }
        debug.exit("server", CLASS_NAME, methodName);
        return retVal;
    }

    /**
     * True only when the remote agentstatus response has "Agent Status" equal to AGENT_STARTED,
     * ignoring case. A null response makes the get call throw inside the try, and that, like any
     * other failure, is logged and gives false.
     */
    public static boolean isRemoteAgentAccessible(KMTMultiMasterInstance instance) {
        String methodName = "isRemoteAgentAccessible(instance)";
        debug.entry("server", CLASS_NAME, methodName);
        boolean retVal = false;
        JSONObject remoteAgentStatus = new JSONObject();
        try {
            remoteAgentStatus = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(),
                    instance.getHttpPort(), GET_AGENT_STATUS_REST_URL, "GET", null, instance.getSklmUserName(),
                    instance.getSklmPassword());
            debug.trace("server", CLASS_NAME, methodName, "remoteAgentStatus of instance-" + instance
                    + " - remoteAgentStatus = " + remoteAgentStatus);
            String agentStatus = (String) remoteAgentStatus.get("Agent Status");
            debug.trace("server", CLASS_NAME, methodName, "agentStatus = " + agentStatus);
            if ("AGENT_STARTED".equalsIgnoreCase(agentStatus)) {
                retVal = true;
            }
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, methodName, "Exception = " + e);
        }
        debug.exit("server", CLASS_NAME, methodName);
        return retVal;
    }

    /**
     * Fetches the remote value of the config.keystore.ssl.certalias property and returns true only
     * when the response has no "value" entry. A failed call returns false.
     */
    public static boolean isRemoteMasterClean(KMTMultiMasterInstance instance) {
        String methodName = "isRemoteMasterClean(instance)";
        debug.entry("server", CLASS_NAME, methodName);
        boolean retVal = false;
        JSONObject remoteMasterServerCert = new JSONObject();
        try {
            remoteMasterServerCert = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(instance.getIpHostname(),
                    instance.getHttpPort(), GET_REMOTE_MASTER_CONFIG_REST_URL, "GET", null,
                    instance.getSklmUserName(), instance.getSklmPassword());
            debug.trace("server", CLASS_NAME, methodName, "remoteMasterServerCert of instance-" + instance
                    + " - remoteMasterServerCert = " + remoteMasterServerCert);
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, methodName, "Exception = " + e);
            return retVal;
        }
        String remoteServerCertificate = (String) remoteMasterServerCert.get("value");
        debug.trace("server", CLASS_NAME, methodName, "remoteServerCertificate = " + remoteServerCertificate);
        if (remoteServerCertificate == null) {
            retVal = true;
        }
        debug.exit("server", CLASS_NAME, methodName);
        return retVal;
    }

    /**
     * Opens a JDBC connection using the new instance's host and DB port together with
     * presentNode's database name, user and password. It returns true when a connection is
     * obtained and closes that connection right away. A missing driver, refused credentials or an
     * unreachable host are all logged and give false.
     */
    public static boolean areDb2CredentialsValid(KMTMultiMasterInstance newInstance, KMTMultiMasterInstance presentNode) {
        String methodName = "areDb2CredentialsValid(newInstance, presentNode)";
        debug.entry("server", CLASS_NAME, methodName);
        boolean retVal = false;
        /* creates the JDBC URL */
        String jdbcUrl = "jdbc:db2://" + newInstance.getIpHostname() + ":" + newInstance.getDbPort() + "/"
                + presentNode.getDbName();
        debug.trace("server", CLASS_NAME, methodName, "jdbcUrl => " + jdbcUrl);
        Connection connectionObj = null;
        try {
            // Loads the DB2 JDBC driver class by name so DriverManager can find it for the
            // jdbc:db2 URL.
            Class.forName("com.ibm.db2.jcc.DB2Driver");
            connectionObj = DriverManager.getConnection(jdbcUrl, presentNode.getDbUserName(),
                    presentNode.getDbPassword());
            if (connectionObj != null) {
                retVal = true;
                debug.trace("server", CLASS_NAME, methodName,
                        "Connection object is not null, DB2 credentials of the incoming instance are valid !");
                connectionObj.close();
            }
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, methodName, "Exception => " + e);
        }
        debug.exit("server", CLASS_NAME, methodName);
        return retVal;
    }
}
