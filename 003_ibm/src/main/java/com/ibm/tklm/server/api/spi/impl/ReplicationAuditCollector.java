/*
 * Records audit events for replication configuration and resource management in one of two sinks.
 * The first is the general Audit from APIUtil. The second is a ReplicationAudit singleton, set up
 * lazily with a ReplicationConfig. Each public audit method builds one event of a matching type
 * and tags it with the caller id and a success flag. It records the event only when its sink
 * exists and that sink reports the category and outcome as enabled. The sinks and the config are
 * static fields filled during class initialization, so every instance writes to the same objects.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.ConfigMgmt_Event;
import com.ibm.tklm.common.audit.ReplicationAudit;
import com.ibm.tklm.common.audit.ReplicationConfigMgmt_Event;
import com.ibm.tklm.common.audit.Replication_ResourceMgmt_Event;
import com.ibm.tklm.common.audit.ResourceMgmt_Event;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

public class ReplicationAuditCollector {

    private static KMSDebug debug = KMSDebug.getDebug();

    /**
     * This initializer must stay above the one for replicationaudit. That initializer calls
     * getReplicationConfig, and a null assignment placed after it would wipe the config it just
     * loaded.
     */
    private static ReplicationConfig config = null;

    /**
     * Filled while the class initializes, when the field is still null, so getReplicationAudit
     * takes its setup branch here. It stays null if the singleton lookup returns null.
     */
    private static ReplicationAudit replicationaudit = getReplicationAudit();

    /**
     * May be null; the methods that write to the general audit then return without recording
     * anything.
     */
    private static Audit audit = APIUtil.getAudit();

    /**
     * Returns the cached ReplicationAudit, creating it on first use. The config is loaded first
     * because init takes it. The instance is stored before init runs, so a failing init is only
     * traced and the instance is still kept and returned. A null from getInstance leaves the field
     * null, so the next call tries again.
     */
    public static ReplicationAudit getReplicationAudit() {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "ReplicationAudit()");

        if (null == replicationaudit) {

            getReplicationConfig();

            replicationaudit=ReplicationAudit.getInstance();

            if (replicationaudit !=null) {

                debug.trace("replicationaudit", "ReplicationAuditCollector", "ReplicationAudit", "replicationaudit is not null, the replication config will be initialized");

                try {

                    // config is passed as it stands, which is null when getReplicationConfig could
                    // not obtain it.
                    replicationaudit.init(config);

                } catch (Exception ex) {

                    debug.trace("replicationaudit", "ReplicationAuditCollector", "ReplicationAudit", "Exception when running replicationaudit.init()");

                    debug.trace("replicationaudit", "ReplicationAuditCollector", "ReplicationAudit", ex.getMessage());

                }
            } else {

                debug.trace("replicationaudit", "ReplicationAuditCollector", "ReplicationAudit", "replicationaudit is null");

            }
        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "getReplicationConfig()");

        return replicationaudit;
    }

    /**
     * Loads the ReplicationConfig once, by its implementation class name, and initializes it.
     * Every exception is swallowed. If the lookup throws, config stays null and the next call
     * retries. If only init throws, config keeps the instance and later calls skip loading.
     */
    public static void getReplicationConfig() {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "getReplicationConfig()");

        if (null == config) {

            try {

                config = ReplicationConfig.getInstance("com.ibm.tklm.common.config.ReplicationConfigImpl");

                config.init();

            } catch (Exception e) {

                //Do nothing

            }
        }
        debug.exit("replicationaudit", "ReplicationAuditCollector", "getReplicationConfig()");
    }

    /**
     * Records a success ConfigMgmt_Event in the general audit when its replication/success switch
     * is on. The message is method followed directly by detail with no separator; for example,
     * method "setX" and detail ":ok" give "setX:ok".
     */
    public void auditSuccess_ConfigMng(Object source, String action, String method, String detail) {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "auditSuccess_ConfigMng()");

        if (audit == null) {
            return;
        }

        try {

            // isOn is checked first, so a disabled category builds no event and does no caller-id
            // lookup.
            if (audit.isOn("replication", "success")) {

                ConfigMgmt_Event event = new ConfigMgmt_Event(source, action, APIUtil.getCallerId(), true);

                event.setAuditMsg(method + detail);

                // A KLMException from building, checking or recording is traced below and not
                // rethrown, so it does not reach the caller; other exceptions still propagate.
                audit.record(event);

            }
        } catch (KLMException e) {

            debug.trace("replicationaudit", "ReplicationAuditCollector", "auditSuccess_ConfigMng()", "Error logging Audit Event: \n" + e.getMessage(), e);

        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "auditSuccess_ConfigMng()");
    }

    /**
     * Replication counterpart of auditSuccess_ConfigMng. It writes a ReplicationConfigMgmt_Event
     * to ReplicationAudit, gated by configuration_management/success rather than by the
     * replication category.
     */
    public void auditSuccess_Replication_ConfigMng(Object source, String action, String method, String detail) {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "auditSuccess_Replication_ConfigMng()");

        if (replicationaudit == null) {
            return;
        }

        try {

            if (replicationaudit.isOn("configuration_management", "success")) {

                ReplicationConfigMgmt_Event event = new ReplicationConfigMgmt_Event(source, action, APIUtil.getCallerId(), true);

                event.setAuditMsg(method + detail);

                replicationaudit.record(event);

            }
        } catch (KLMException e) {

            debug.trace("replicationaudit", "ReplicationAuditCollector", "auditSuccess_Replication_ConfigMng()", "Error logging Audit Event: \n" + e.getMessage(), e);

        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "auditSuccess_Replication_ConfigMng()");
    }

    /**
     * Records a failed ConfigMgmt_Event. The message is detail plus the exception text, and method
     * is not included. A null excpt, or one whose message is null, adds the literal text null; for
     * example, detail "load " gives "load null".
     */
    public void auditFailure_ConfigMng(Object source, String action, String method, String detail, Exception excpt) {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "auditFailure_ConfigMng()");

        if (audit == null) {
            return;
        }

        try {

            if (audit.isOn("replication", "failure")) {

                ConfigMgmt_Event event = new ConfigMgmt_Event(source, action, APIUtil.getCallerId(), false);

                // Only a null excpt is guarded here; a null message from a real exception still
                // concatenates as null.
                String msg = (excpt !=null ? excpt.getMessage():null);

                event.setAuditMsg(detail + msg);

                audit.record(event);

            }
        } catch (KLMException e) {

            debug.trace("replicationaudit", "ReplicationAuditCollector", "auditFailure_ConfigMng()", "Error logging Audit Event: \n" + e.getMessage(), e);

        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "auditFailure_ConfigMng()");

    }

    /**
     * Same message shape as the five-argument auditFailure_ConfigMng (detail plus exception text),
     * but recorded in ReplicationAudit under configuration_management/failure.
     */
    public void auditFailure_Replication_ConfigMng(Object source, String action, String method, String detail, Exception excpt) {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "auditFailure_Replication_ConfigMng()");

        if (replicationaudit == null) {
            return;
        }

        try {

            if (replicationaudit.isOn("configuration_management", "failure")) {

                ReplicationConfigMgmt_Event event = new ReplicationConfigMgmt_Event(source, action, APIUtil.getCallerId(), false);

                String msg = (excpt !=null ? excpt.getMessage():null);

                event.setAuditMsg(detail + msg);

                replicationaudit.record(event);

            }
        } catch (KLMException e) {

            debug.trace("replicationaudit", "ReplicationAuditCollector", "auditFailure_Replication_ConfigMng()", "Error logging Audit Event: \n" + e.getMessage(), e);

        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "auditFailure_Replication_ConfigMng()");

    }

    /**
     * ResourceMgmt_Event gets the fixed string application as its third argument, which the
     * config-management events do not take.
     */
    public void auditSuccess_ResourceMng(Object source, String action, String method, String detail) {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "auditSuccess_ResourceMng()");

        if (audit == null) {
            return;
        }

        try {

            if (audit.isOn("replication", "success")) {

                ResourceMgmt_Event event = new ResourceMgmt_Event(source, action, "application", APIUtil.getCallerId(), true);

                event.setAuditMsg(method + detail);

                audit.record(event);

            }
        } catch (KLMException e) {

            debug.trace("replicationaudit", "ReplicationAuditCollector", "auditSuccess_ResourceMng()", "Error logging Audit Event: \n" + e.getMessage(), e);

        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "auditSuccess_ResourceMng()");

    }

    /**
     * Gated by the replication category of ReplicationAudit, whereas the replication
     * config-management methods use configuration_management.
     */
    public void auditSuccess_Replication_ResourceMng(Object source, String action, String method, String detail) {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "auditSuccess_Replication_ResourceMng()");

        if (replicationaudit == null) {
            return;
        }

        try {

            if (replicationaudit.isOn("replication", "success")) {

                Replication_ResourceMgmt_Event event = new Replication_ResourceMgmt_Event(source, action, APIUtil.getCallerId(), true);

                event.setAuditMsg(method + detail);

                replicationaudit.record(event);

            }
        } catch (KLMException e) {

            debug.trace("replicationaudit", "ReplicationAuditCollector", "auditSuccess_Replication_ResourceMng()", "Error logging Audit Event: \n" + e.getMessage(), e);

        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "auditSuccess_Replication_ResourceMng()");

    }

    /**
     * Unlike the five-argument config-management failure method, this message keeps method in
     * front: method, then detail, then the exception text. That text is written as null when excpt
     * or its message is null.
     */
    public void auditFailure_ResourceMng(Object source, String action, String method, String detail, Exception excpt) {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "auditFailure_ResourceMng()");

        if (audit == null) {
            return;
        }

        try {

            if (audit.isOn("replication", "failure")) {

                ResourceMgmt_Event event = new ResourceMgmt_Event(source, action, "application", APIUtil.getCallerId(), false);

                String msg = (excpt !=null ? excpt.getMessage():null);

                event.setAuditMsg(method + detail + msg);

                audit.record(event);

            }
        } catch (KLMException e) {

            debug.trace("replicationaudit", "ReplicationAuditCollector", "auditFailure_ResourceMng()", "Error logging Audit Event: \n" + e.getMessage(), e);

        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "auditFailure_ResourceMng()");

    }

    /**
     * Replication-audit twin of the method above: it records a Replication_ResourceMgmt_Event when
     * replication/failure is on, with the same three-part message.
     */
    public void auditFailure_Replication_ResourceMng(Object source, String action, String method, String detail, Exception excpt) {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "auditFailure_Replication_ResourceMng()");

        if (replicationaudit == null) {
            return;
        }

        try {

            if (replicationaudit.isOn("replication", "failure")) {

                Replication_ResourceMgmt_Event event = new Replication_ResourceMgmt_Event(source, action, APIUtil.getCallerId(), false);

                String msg = (excpt !=null ? excpt.getMessage():null);

                event.setAuditMsg(method + detail + msg);

                replicationaudit.record(event);

            }
        } catch (KLMException e) {

            debug.trace("replicationaudit", "ReplicationAuditCollector", "auditFailure_Replication_ResourceMng()", "Error logging Audit Event: \n" + e.getMessage(), e);

        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "auditFailure_Replication_ResourceMng()");

    }

    /**
     * Overload without an exception; it records the failure with only method followed by detail as
     * the message.
     */
    public void auditFailure_ResourceMng(Object source, String action, String method, String detail) {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "auditFailure_ResourceMng()");

        if (audit == null) {
            return;
        }

        try {

            if (audit.isOn("replication", "failure")) {

                ResourceMgmt_Event event = new ResourceMgmt_Event(source, action, "application", APIUtil.getCallerId(), false);

                event.setAuditMsg(method + detail);

                audit.record(event);

            }
        } catch (KLMException e) {

            debug.trace("replicationaudit", "ReplicationAuditCollector", "auditFailure_ResourceMng()", "Error logging Audit Event: \n" + e.getMessage(), e);

        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "auditFailure_ResourceMng()");

    }

    /**
     * Exception-free overload for ReplicationAudit; the message is method plus detail, so no null
     * text can appear.
     */
    public void auditFailure_Replication_ResourceMng(Object source, String action, String method, String detail) {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "auditFailure_Replication_ResourceMng()");

        if (replicationaudit == null) {
            return;
        }

        try {

            if (replicationaudit.isOn("replication", "failure")) {

                Replication_ResourceMgmt_Event event = new Replication_ResourceMgmt_Event(source, action, APIUtil.getCallerId(), false);

                event.setAuditMsg(method + detail);

                replicationaudit.record(event);

            }
        } catch (KLMException e) {

            debug.trace("replicationaudit", "ReplicationAuditCollector", "auditFailure_Replication_ResourceMng()", "Error logging Audit Event: \n" + e.getMessage(), e);

        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "auditFailure_Replication_ResourceMng()");

    }

    /**
     * Four-argument overload. Unlike the five-argument one, its message starts with method.
     */
    public void auditFailure_ConfigMng(Object source, String action,  String method, String detail) {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "auditFailure_ConfigMng()");

        if (audit == null) {
            return;
        }

        try {

            if (audit.isOn("replication", "failure")) {

                ConfigMgmt_Event event = new ConfigMgmt_Event(source, action, APIUtil.getCallerId(), false);

                event.setAuditMsg(method + detail);

                audit.record(event);

            }
        } catch (KLMException e) {

            debug.trace("replicationaudit", "ReplicationAuditCollector", "auditFailure_ConfigMng()", "Error logging Audit Event: \n" + e.getMessage(), e);

        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "auditFailure_ConfigMng()");

    }

    /**
     * Same as the five-argument replication config-management failure method, minus the exception
     * text, and with method kept at the front.
     */
    public void auditFailure_Replication_ConfigMng(Object source, String action, String method, String detail) {

        debug.entry("replicationaudit", "ReplicationAuditCollector", "auditFailure_Replication_ConfigMng()");

        if (replicationaudit == null) {
            return;
        }

        try {

            if (replicationaudit.isOn("configuration_management", "failure")) {

                ReplicationConfigMgmt_Event event = new ReplicationConfigMgmt_Event(source, action, APIUtil.getCallerId(), false);

                event.setAuditMsg(method + detail);

                replicationaudit.record(event);

            }
        } catch (KLMException e) {

            debug.trace("replicationaudit", "ReplicationAuditCollector", "auditFailure_Replication_ConfigMng()", "Error logging Audit Event: \n" + e.getMessage(), e);

        }

        debug.exit("replicationaudit", "ReplicationAuditCollector", "auditFailure_Replication_ConfigMng()");

    }
}
