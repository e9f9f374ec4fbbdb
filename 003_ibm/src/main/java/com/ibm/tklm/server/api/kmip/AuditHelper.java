/*
 * Builds and records audit events for KMIP operations through one shared Audit object. The public
 * ok and failed wrappers for attribute changes, object changes and object reads fix the outcome.
 * Private builders then put the object type, action, UUID and other details into a ResourceInfo
 * and pass it to auditThis or auditThisAsRuntime. Those two methods work out a user name, map the
 * outcome to a "success" or "failure" category, and record an event only when auditing of that
 * category is on. When no Audit instance was obtained nothing is recorded, and a KLMException
 * raised while auditing is traced but not rethrown.
 */
package com.ibm.tklm.server.api.kmip;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.AuditOutcomeType;
import com.ibm.tklm.common.audit.ResourceInfo;
import com.ibm.tklm.common.audit.ResourceMgmt_Event;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.audit.UserInfo;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.util.Iterator;

/**
 * AuditHelper
 * -  helper class to break out audit pieces.
 *
 */

public class AuditHelper {
  
  private static KMSDebug debug = APIUtil.getDebug();
  /**
   * Obtained once when the class loads; if it is null, both recording methods return at once, so
   * no wrapper records anything.
   */
  private static Audit audit = APIUtil.getAudit();
  private static final String CLASS_NAME = AuditHelper.class.getSimpleName();
  /**
   * auditThis compares the object's type name against this value to send templates to
   * resource-management events instead of runtime events.
   */
  private  static final String TEMPLATE_NAME = KMIPObject.ATTRIBUTE_OBJECT_TYPE_TEMPLATE.getTypeAsString();
  /**
   * Used when an attribute value has no index, so that entry is recorded as "0".
   */
  private static Integer zeroInt = new Integer(0);
  
  /**
   * The private constructor means the class cannot be instantiated from outside; it is used only
   * through its static methods.
   */
  private AuditHelper() {
    // no ctor
  }

  /**
   * Gets the user name from the caller id when user is null, from the credentials when they are a
   * String, and otherwise from the session's user name. A null outcome is treated as success.
   */
  public static void auditThis(Object source, KMIPObject obj, String action, AuditOutcomeType outcome,
    ResourceInfo ri, KLMUserSession user) {
    String outcomeS = "success";
    
    if (audit == null) {
      return;
    }
    try { 
      String username;
      if (user == null) {
        username = APIUtil.getCallerId();
      } else {
      Object creds = user.getCreds();
      if (creds instanceof String) {
        username = (String) creds;
      } else {
        username = user.getUsername();
      }
      }
      if (outcome == null) {
        outcome = new AuditOutcomeType(true);
      } else {
        if (!outcome.getResult()) {
          outcomeS = "failure";
        }
      }
      // A missing object or object type forces the "failure" category even when the outcome
      // reports success. The outcome object passed to the event is left unchanged.
      if (obj == null|| obj.getObjectType() == null)  {
        outcomeS = "failure";
      }
      // Templates go to resource_management events and all other types go to runtime events. Each
      // branch checks isOn with the category first, so no event is built when that category is
      // switched off.
      if ((obj != null && obj.getObjectType() != null) && TEMPLATE_NAME.equals(obj.getObjectType().getTypeAsString())) {
        if (audit.isOn("resource_management", outcomeS)) {
          ResourceMgmt_Event event = new ResourceMgmt_Event(source, action, ri, new UserInfo(username), outcome );
          audit.record(event);
        }
      } else {
        if (audit.isOn("runtime",outcomeS)) {
          Runtime_Event event = new Runtime_Event(source, action, new UserInfo(username), ri, outcome );
          audit.record(event);
        }
      }
    } catch( KLMException e) {
      debug.trace("klmapi", CLASS_NAME, "auditFailure", "Error logging Audit Event: \n" + e.getMessage(), e);
    }
  }
  
  /**
   * Handles the user and outcome the same way as auditThis, but always records a runtime event,
   * including for templates, and attaches message only when it is non-null.
   */
  public static void auditThisAsRuntime(Object source, KMIPObject obj, String action, AuditOutcomeType outcome, String message,
    ResourceInfo ri, KLMUserSession user) {
    String outcomeS = "success";
    if (audit == null) {
      return;
    }
    try { 
      String username;
      if (user == null) {
        username = APIUtil.getCallerId();
      } else if (user instanceof KMIPUserSession) {
        // we have a kmip client so provide some context to identify the client....if possible
        DeviceMetadata dm = null;
        KMIPUserSession kus = (KMIPUserSession) user;
        dm = kus.getDeviceMetadata();
        // A KMIP client is named by the device group in its metadata, or by the string form of its
        // credentials when it has no metadata.
        username = (dm == null) ?  kus.getCreds().toString() : dm.getDeviceGroup();
      } else {
      Object creds = user.getCreds();
      if (creds instanceof String) {
        username = (String) creds;
      } else {
        username = user.getUsername();
      }
      }
      if (outcome == null) {
        outcome = new AuditOutcomeType(true);
      } else {
        if (!outcome.getResult()) {
          outcomeS = "failure";
        }
      }
      if (obj == null|| obj.getObjectType() == null)  {
        outcomeS = "failure";
      }
      if (audit.isOn("runtime",outcomeS)) {
        Runtime_Event event = new Runtime_Event(source, action, new UserInfo(username), ri, outcome );
        if (message != null) event.setAuditMsg(message);
        audit.record(event);
      }
    } catch( KLMException e) {
      debug.trace("klmapi", CLASS_NAME, "auditFailure", "Error logging Audit Event: \n" + e.getMessage(), e);
    }
  }
  
  /**
   * Object types that cannot be read are labelled UNKNOWN. Action, UUID and attribute name are
   * added only when they are non-null.
   */
  public static void auditThisAttrChange(Object source, KMIPObject kobj, AuditOutcomeType outcome, String action,
                                         String uuidS, Attribute attr, KLMUserSession context) {
    String objType = "UNKNOWN";
    if (kobj != null && kobj.getObjectType() != null) {
      objType = kobj.getObjectType().getTypeAsString();
    }
    ResourceInfo ri = new ResourceInfo(objType, "KMIP");
    if (action != null) {
      ri.setAttribute("Action", action);
    }
    if (uuidS != null) {
      ri.setAttribute("UUID", uuidS );
    }
    if (attr != null) {
      ri.setAttribute("Attribute name", attr.getAttributeName());
      Iterator<IndexedAttributeValue> iter = attr.getIterator();
      int indexCount = 0;
      // Records each value index as Index0, Index1 and so on, in iteration order. For example,
      // values with indices 2, null and 5 give Index0=2, Index1=0 and Index2=5.
      while (iter.hasNext()) {
        Integer index = iter.next().getIndex();
        if (index == null) index = zeroInt;
        ri.setAttribute("Index" + indexCount++, index.toString());
      }
    }
    auditThis(source, kobj, action, outcome, ri, context);
  }
  
  /**
   * Single-index variant: valueIndex is recorded under the single key "Index". Null arguments are
   * left out of the resource info instead of being written as empty values.
   */
  private static void auditThisAttrChange(Object source, KMIPObject kobj, AuditOutcomeType outcome, String action,
                                          String uuidS, String attrName, Integer valueIndex, KLMUserSession context) {
    String objType = "UNKNOWN";
    if (kobj != null && kobj.getObjectType() != null) {
      objType = kobj.getObjectType().getTypeAsString();
    }
    ResourceInfo ri = new ResourceInfo(objType, "KMIP");
    if (action != null) {
      ri.setAttribute("Action", action);
    }
    if (uuidS != null) {
      ri.setAttribute("UUID", uuidS );
    }
    if (attrName != null) {
      ri.setAttribute("Attribute name", attrName);
    }
    if (valueIndex != null) {
      ri.setAttribute("Index", valueIndex.toString());
    }
    auditThis(source, kobj, action, outcome, ri, context);
  }
  /**
   * Each wrapper fixes the outcome for the caller. Attribute changes go through auditThis, while
   * object changes and reads go through auditThisAsRuntime.
   */
  public static void auditThisFailedAttrChange(Object source, KMIPObject kobj, String action,
      String uuidS, Attribute attr, KLMUserSession context) {
    auditThisAttrChange(source, kobj, new AuditOutcomeType(false), action, uuidS, attr, context);
  }
  
  public static void auditThisOkAttrChange(Object source, KMIPObject kobj, String action,
      String uuidS, Attribute attr, KLMUserSession context) {
    auditThisAttrChange(source, kobj, new AuditOutcomeType(true), action, uuidS, attr, context);
  }
  
  public static void auditThisFailedAttrChange(Object source, KMIPObject kobj, String action,
      String uuidS, String attrName, Integer valueIndex, KLMUserSession context) {
    auditThisAttrChange(source, kobj, new AuditOutcomeType(false), action, uuidS, attrName, valueIndex, context);
  }
  
  public static void auditThisOkAttrChange(Object source, KMIPObject kobj, String action,
      String uuidS, String attrName, Integer valueIndex, KLMUserSession context) {
    auditThisAttrChange(source, kobj, new AuditOutcomeType(true), action, uuidS, attrName, valueIndex, context);
  }
  
  public static void auditThisOkObjectChange(Object source, KMIPObject kobj, String action,
      String uuidS, KLMUserSession context) {
    auditThisObjectChange(source, kobj, new AuditOutcomeType(true), action, uuidS, context);
  }
  
  public static void auditThisFailedObjectChange(Object source, KMIPObject kobj, String action,
      String uuidS, KLMUserSession context) {
    auditThisObjectChange(source, kobj, new AuditOutcomeType(false), action, uuidS, context);
  }
  
  /**
   * Object changes are always recorded as runtime events with no extra message, even for
   * templates, unlike attribute changes.
   */
  private static void auditThisObjectChange(Object source, KMIPObject kobj, AuditOutcomeType outcome, String action,
                                         String uuidS, KLMUserSession context) {
    String objType = "UNKNOWN";
    if (kobj != null && kobj.getObjectType() != null) {
      objType = kobj.getObjectType().getTypeAsString();
    }
    ResourceInfo ri = new ResourceInfo(objType, "KMIP");
    if (action != null) {
      ri.setAttribute("Action", action);
    }
    if (uuidS != null) {
      ri.setAttribute("UUID", uuidS );
    }

    auditThisAsRuntime(source, kobj, action, outcome, null, ri, context);
  }

  /**
   * Carries two strings and an optional message. The base getMsg returns null, so only a subclass
   * that overrides it, such as FailureParms, supplies a message.
   */
  public static abstract class AuditParms {
    public abstract String getFirst();
    public abstract String getSecond();
	public String getMsg() { return null; }
  }
  public static class SuccessParms  extends AuditParms {
    private String firstS, secondS;
    public SuccessParms(String first, String second) {
      firstS = first;
      secondS = second;
    }
    public String getFirst() {return firstS;}
    public String getSecond() {return secondS;}
  }
  
  /**
   * Adds a message id, a free-text message and an exception for describing a failure.
   */
  public static class FailureParms  extends AuditParms {
    private String firstS, secondS, msgId, msg;
    private Exception exception;
    public FailureParms(String first, String second) {
      firstS = first;
      secondS = second;
    }
    public String getFirst() {return firstS;}
    public String getSecond() {return secondS;}
    public String getMsgId() { return msgId; }
    public String getMsg()   { return msg; }
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    /**
     * Setting a text message clears the message id. setMsgId does not clear msg, so both are set
     * only when setMsgId is called after setMsg.
     */
    public void setMsg(String msg) { this.msgId = null;  this.msg = msg; }
    public Exception getException() {
        return exception;
    }
    public void setException(Exception e) {
        this.exception = e;
    }
  }
  /**
   * A successful read passes no error text and no message.
   */
  public static void auditThisOkObjectGet(Object source, KMIPObject kobj, String action,
      String uuidS, String alias, String deviceSerial, String volSer, KLMUserSession context) {
    auditThisObjectGet(source, kobj, null, null, new AuditOutcomeType(true), action, uuidS, alias, deviceSerial, volSer, context);
  }
  
  public static void auditThisFailedObjectGet(Object source, KMIPObject kobj, String error, String message, String action,
      String uuidS, String alias, String deviceSerial, String volSer, KLMUserSession context) {
    auditThisObjectGet(source, kobj, error, message, new AuditOutcomeType(false), action, uuidS, alias, deviceSerial, volSer, context);
  }
  
  /**
   * Adds only the non-null identifiers (UUID, error, alias, device serial, volume serial) to the
   * resource info. The action and message go only to the runtime event, not to the resource info.
   */
  private static void auditThisObjectGet(Object source, KMIPObject kobj, String error, String message,
      AuditOutcomeType outcome, String action,
      String uuidS, String alias, String deviceSerial, String volSer, KLMUserSession context) {
    String objType = "UNKNOWN";
    if (kobj != null && kobj.getObjectType() != null) {
      objType = kobj.getObjectType().getTypeAsString();
    }
    ResourceInfo ri = new ResourceInfo(objType, "KMIP");

    if (uuidS != null) {
      ri.setAttribute("UUID", uuidS );
    }
    if (error != null) {
      ri.setAttribute("Error", error);
    }
    if (alias != null) {
      ri.setAttribute("Alias", alias);
    }
    if (deviceSerial != null) {
      ri.setAttribute("deviceSerial", deviceSerial);
    }
    if (volSer != null) {
      ri.setAttribute("volSer", volSer);
    }
    auditThisAsRuntime(source, kobj, action, outcome, message, ri, context);
  }


}
