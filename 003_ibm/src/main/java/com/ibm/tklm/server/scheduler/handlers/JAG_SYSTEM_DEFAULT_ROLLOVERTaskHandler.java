/*
 * Handles a scheduled task that records a certificate's alias as the "drive.default.alias1"
 * attribute of a device type. process reads the details as a certificate UUID and a device type
 * name separated by the first '&', then loads the certificate's metadata. It writes the attribute
 * only if the certificate exists, is not destroyed, passes
 * JAG_SYSTEM_PARTNER_ROLLOVERTaskHandler.isActive, and its current device group equals the
 * scheduled group or is UNKNOWN or CONFLICTED. Each outcome is traced and audited. Any Throwable
 * from the work is audited instead of thrown, and the data store bean is removed in finally,
 * including after the early returns.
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

import javax.ejb.EJBException;
import javax.ejb.RemoveException;

public class JAG_SYSTEM_DEFAULT_ROLLOVERTaskHandler implements IDelegatedTaskHandler {
    
    /**
     * Key of the device type attribute that receives the certificate alias. The partner handler
     * writes "drive.default.alias2" instead.
     */
    public static final String PROPERTY_NAME_JAG_SYSTEM_DEFAULT_ROLLOVER_ALIAS = "drive.default.alias1";
    
    private static final String CLASS_NAME = JAG_SYSTEM_DEFAULT_ROLLOVERTaskHandler.class.getName();
    private static KMSDebug debug = KMSDebug.getDebug();
    
    @Override
	public void process(String taskId, String taskType, String taskName, String details)throws KLMException  {
        
        debug.entry("scheduler", CLASS_NAME, "process", new Object[] { taskId, taskType, taskName, details } );
        // Appended to trace messages so that each log line identifies the task that produced it.
        String strTaskDetails = "Task details: " + taskId + "|" + taskType + "|" + taskName + "|" + details;
        
        DataStoreLocal dataStore = null;
        
        try     {
            // Obtained inside the try so that finally can remove it. If this call fails, dataStore
            // stays null and removal is skipped.
            dataStore = APIUtil.getDataStore();
            
            // The UUID is the text before the first '&'. For example "U1&LTO" gives "U1". Details
            // without '&' make substring throw StringIndexOutOfBoundsException, which the
            // Throwable handler audits as a failure.
            String uuid = details.substring(0, details.indexOf('&'));
            KLMCertificate templ = new KLMCertificate(); 
            templ.setUUID(uuid);
            Collection<KLMCertificate> res = dataStore.searchCertificatesMeta(templ);
        
            KLMCertificate cert = null;
            // Only the first search result is used.
            if (res != null && res.size() > 0) {
                cert = res.iterator().next();
            }
            
            // A missing or destroyed certificate ends the task with a failure audit and no
            // attribute change. The return still passes through finally, so the bean is removed.
            if ((cert == null) || 
                (cert.getState() == KeyState.DESTROYED ||
                 cert.getState() == KeyState.DESTROYED_COMPROMISED)) {
                
                debug.trace("scheduler", CLASS_NAME, "process", "Active certificate with uuid " + uuid + " does not exist - " +
                                                                       "new rollover value will not be set. " +  strTaskDetails);
                APIUtil.auditResourceMgmtEventFailure(this, "execute", "Rollover scheduler task id: " + taskId, 
                                                      "Active certificate with uuid " + uuid + " " +
                                                      "does not exist - new rollover value is not set");
                return;
            }
                        
            // Applies the partner handler's check of activation and deactivation dates and ACTIVE
            // state.
            if (!JAG_SYSTEM_PARTNER_ROLLOVERTaskHandler.isActive(cert)) {
                
                debug.trace("scheduler", CLASS_NAME, "process", "Certificate with alias " + cert.getAlias() + " is not " +
                                                                       "active - new rollover value is not set" + strTaskDetails);
                APIUtil.auditResourceMgmtEventFailure(this, "execute", "Rollover scheduler task id: " + taskId, 
                                                      "Certificate with alias " + cert.getAlias() + " " +
                                                      "is not active - new rollover value is not set");
                
                return;
            }
            
            String alias = cert.getAlias();
            // Everything after the first '&', so "U1&LTO" gives the device type name "LTO".
            String deviceTypeName = details.substring(details.indexOf('&') + 1);
            KLMDeviceType deviceType = dataStore.lookupDeviceType(deviceTypeName);
            
            int currentDeviceGroup = cert.getDeviceType();
            int scheduledDeviceGroup = deviceType.getInstanceId();
            
            // The certificate's device group as stored now is compared with the instance ID of the
            // group named when the task was scheduled. Groups 4 and 7 refuse the rollover, 7 and 7
            // allow it, and a certificate in UNKNOWN or CONFLICTED is allowed through.
            if (currentDeviceGroup != scheduledDeviceGroup &&
                currentDeviceGroup != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() && 
                currentDeviceGroup != KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal()) {
                //the current device group does not match the group when
                //the rollover task was scheduled
                
                debug.trace("scheduler", CLASS_NAME, "process", "Certificate with alias " + cert.getAlias() + "" +
                                                                       "currently belongs to device group (" + currentDeviceGroup + "), " +
                                                                       "which is not equal to the device group (" + scheduledDeviceGroup + ")" +
                                                                       " at the time this rollover task was scheduled - rollover value is not set. " +
                                                                       strTaskDetails);
                APIUtil.auditResourceMgmtEventFailure(this, "execute", "Rollover scheduler task id: " + taskId, 
                                                      "Certificate with alias " + cert.getAlias() + "" +
                                                      "currently belongs to device group (" + currentDeviceGroup + "), " +
                                                      "which is not equal to the device group at the time this " +
                                                      "rollover task was scheduled (" + scheduledDeviceGroup + ") - rollover value is not set. ");
                
            } else {
            
                // Always written to the scheduled group, not the certificate's current one. That
                // matters when the current group is UNKNOWN or CONFLICTED.
                dataStore.addDeviceTypeAttribute(scheduledDeviceGroup, PROPERTY_NAME_JAG_SYSTEM_DEFAULT_ROLLOVER_ALIAS, alias);
                
                debug.trace("scheduler", CLASS_NAME, "process", "Executed task: " + strTaskDetails );
                APIUtil.auditResourceMgmtEventSuccess(this, "execute", "Rollover scheduler task id: " + taskId +
                                                      ", Certificate alias: " + alias +
                                                      ", Device type: " + deviceTypeName);
            }
         
        } catch(Throwable th) {
            
            // Catching Throwable means errors from any step above are traced and audited but never
            // reach the scheduler caller.
            debug.trace("scheduler", CLASS_NAME, "process", "Exception: " + th.getMessage(), th);
            APIUtil.auditResourceMgmtEventFailure(this, "execute", "Rollover scheduler task id: " + taskId, th);
            
        } finally {
            // Failures to remove the bean are only printed, so they do not replace the outcome
            // already audited.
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
}
