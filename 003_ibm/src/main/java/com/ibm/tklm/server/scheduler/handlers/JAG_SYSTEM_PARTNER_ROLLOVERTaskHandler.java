/*
 * Handles a scheduled task that records a certificate's alias as the "drive.default.alias2"
 * attribute of a device type, in the same way the default-rollover handler sets alias1. process
 * parses details as certificate UUID and device type name around the first '&', rejects missing,
 * destroyed or inactive certificates and mismatched device groups, and otherwise writes the
 * attribute. Each branch is traced and audited. Throwables are absorbed into a failure audit, and
 * the data store bean is removed in finally. The static isActive check, which tests the date
 * window and then the key state, is shared with the default-rollover handler.
 */
package com.ibm.tklm.server.scheduler.handlers;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;

 public class JAG_SYSTEM_PARTNER_ROLLOVERTaskHandler implements IDelegatedTaskHandler {
    
    /**
     * Attribute key written by this handler. The default handler uses the "alias1" counterpart.
     */
    public static final String PROPERTY_NAME_JAG_SYSTEM_PARTNER_ROLLOVER_ALIAS = "drive.default.alias2";
    
    private static final String CLASS_NAME = JAG_SYSTEM_PARTNER_ROLLOVERTaskHandler.class.getName();
    private static KMSDebug debug = KMSDebug.getDebug();
    
     @Override
	public void process(String taskId, String taskType, String taskName, String details)throws KLMException  {
        
        debug.entry("scheduler", CLASS_NAME, "process", new Object[] { taskId, taskType, taskName, details } );
        // Task summary appended to trace messages so they can be tied back to the scheduled task.
        String strTaskDetails = "Task details: " + taskId + "|" + taskType + "|" + taskName + "|" + details;
        
        DataStoreLocal dataStore = null;
        
        try     {
            if ( dataStore == null) {
                // Fetched inside the try so that finally can remove the bean whether the task
                // succeeds, returns early or fails.
                dataStore = APIUtil.getDataStore();
             }
             
             // The UUID is the text before the first '&'. Details without '&' make substring
             // throw, and the failure is audited by the Throwable handler.
             String uuid = details.substring(0, details.indexOf('&'));
             KLMCertificate templ = new KLMCertificate(); 
             templ.setUUID(uuid);
             Collection<KLMCertificate> res = dataStore.searchCertificatesMeta(templ);
         
             KLMCertificate cert = null;
             // If several certificates match the UUID template, only the first returned is
             // considered.
             if (res != null && res.size() > 0) {
                 cert = res.iterator().next();
             }
             
             // A missing certificate, or one in either destroyed state, ends the task without
             // setting the alias. finally still removes the bean after this return.
             if ((cert == null) || 
                 (cert.getState() == KeyState.DESTROYED ||
                  cert.getState() == KeyState.DESTROYED_COMPROMISED)) {
                 
                 debug.trace("scheduler", CLASS_NAME, "process", "Active certificate with uuid " + uuid + " does not exist - " +
                                                                        "new rollover value will not be set, " +  strTaskDetails);
                 APIUtil.auditResourceMgmtEventFailure(this, "execute", "Rollover scheduler task id: " + taskId, 
                                                       "Active certificate with uuid " + uuid + " " +
                                                       "does not exist - new rollover value is not set");
                 return;
             }
             
             // Checked after the destroyed test, so a certificate reaching this point exists but
             // may still be outside its date window or not in ACTIVE state.
             if (!isActive(cert)) {
                 
                 debug.trace("scheduler", CLASS_NAME, "process", "Certificate with alias " + cert.getAlias() + " " +
                                                                        "is not active - new rollover value is not set. " + strTaskDetails);
                 APIUtil.auditResourceMgmtEventFailure(this, "execute", "Rollover scheduler task id: " + taskId, 
                                                       "Certificate with alias " + cert.getAlias() + " " +
                                                       "is not active - new rollover value is not set");
                 return;
             }
             
             String alias = cert.getAlias();
             // Device type name is everything after the first '&'. Its instance ID is compared
             // below with the certificate's stored device group.
             String deviceTypeName = details.substring(details.indexOf('&') + 1);
             KLMDeviceType deviceType = dataStore.lookupDeviceType(deviceTypeName);

             int currentDeviceGroup = cert.getDeviceType();
             int scheduledDeviceGroup = deviceType.getInstanceId();
             
             // The alias is refused only when the certificate now sits in a different concrete
             // group than the one scheduled. Groups 4 and 7 refuse it, while 7 and 7, or a current
             // group of UNKNOWN or CONFLICTED, allow it.
             if (currentDeviceGroup != scheduledDeviceGroup &&
                 currentDeviceGroup != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() && 
                 currentDeviceGroup != KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal()) {
                 debug.trace("scheduler", CLASS_NAME, "process", "Certificate with alias " + cert.getAlias() + "" +
                                                                        "currently belongs to device group (" + currentDeviceGroup + "), " +
                                                                        "which is not equal to the device group at the time this " +
                                                                        "rollover task was scheduled (" + scheduledDeviceGroup + ") - rollover value is not set. " +
                                                                         strTaskDetails);
                 APIUtil.auditResourceMgmtEventFailure(this, "execute", "Rollover scheduler task id: " + taskId, 
                                                       "Certificate with alias " + cert.getAlias() + "" +
                                                       "currently belongs to device group (" + currentDeviceGroup + "), " +
                                                       "which is not equal to the device group (" + scheduledDeviceGroup +     ") at the time this " +
                                                       "rollover task was scheduled - rollover value is not set. ");
                
             } else {
             
                 // The attribute goes on the scheduled group, even when the certificate's current
                 // group is UNKNOWN or CONFLICTED.
                 dataStore.addDeviceTypeAttribute(scheduledDeviceGroup, PROPERTY_NAME_JAG_SYSTEM_PARTNER_ROLLOVER_ALIAS, alias);
                 
                 debug.trace("scheduler", CLASS_NAME, "process", "Executed task: " + strTaskDetails );
                 APIUtil.auditResourceMgmtEventSuccess(this, "execute", "Rollover scheduler task id: " + taskId +
                                                       ", Certificate alias: " + alias +
                                                       ", Device type: " + deviceTypeName);
             }
            
        } catch(Throwable th) {
            
            // Every Throwable from the work above is traced and audited here instead of
            // propagating to the scheduler.
            debug.trace("scheduler", CLASS_NAME, "process", "Exception: " + th.getMessage(), th);
            APIUtil.auditResourceMgmtEventFailure(this, "execute", "Rollover scheduler task id: " + taskId, th);
            
        } finally {
            // Errors while removing the bean are printed only, so they do not alter the audited
            // result.
            try {
                if ( dataStore != null) {
                    dataStore.remove();
                }
            } catch (EJBException e1) {
                e1.printStackTrace();
            } catch (RemoveException e1) {
                e1.printStackTrace();
            } 
        }
        debug.exit("scheduler", CLASS_NAME, "process");
    }
    
    /**
     * Package-private and static so the default-rollover handler can reuse it. A certificate is
     * active only if its deactivation date is strictly after now, its activation date is at or
     * before now, and its state is ACTIVE. A null date throws NullPointerException, which process
     * catches and audits.
     */
    static boolean isActive(KLMCertificate cert) throws KLMException {
        // Captured once so both date checks compare against the same instant.
        Date now = new Date();
        
        Date expDate = cert.getDeactivationDate();
        
        // Deactivation exactly at the current millisecond already counts as expired, because the
        // test uses <=.
        if (expDate.getTime() <= now.getTime()) {
           debug.trace("scheduler", CLASS_NAME, "isActive", "Certificate is expired"); 
           return false;
        }
        
        // Now check whether certificate is activated YET
        Date actDate = cert.getActivationDate();
        
        // Activation exactly at the current millisecond passes, because only a later activation
        // date fails.
        if (actDate.getTime() > now.getTime()) {
           debug.trace("scheduler", CLASS_NAME, "isActive", "Certificate is not activated yet");
           return false;
        }
                
        int state = cert.getState();
        
        // Reached only inside the valid date window. Any state other than ACTIVE makes the
        // certificate inactive.
        if (state == KeyState.ACTIVE) {
            return true;
        } else {
            return false;
        }
    }
}
