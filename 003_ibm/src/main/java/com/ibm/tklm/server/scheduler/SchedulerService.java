/*
 * Connects the task-scheduler SPI to the container timer service. submitTask stamps a fresh ID on
 * a task and registers it as a timer. cancelTask, getTaskInfo and listTasks walk every existing
 * timer, keep only those whose info object is a KLMSchedulerTask, and match them by task ID or by
 * a filter built from task type and details. One shared instance, reached through getInstance,
 * holds a message resource fixed to the US locale that formats trace text for failures. Failures
 * inside the try blocks are rethrown as KLMException carrying a message ID and the cause's
 * localized message. Suspend, resume, purge and status queries return null and do nothing.
 */
package com.ibm.tklm.server.scheduler;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.common.vobjects.KLMSchedulerTaskStatus;
import com.ibm.tklm.server.api.spi.TaskSchedulerServiceSpi;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.ejb.TimerServiceLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.Timer;

public class SchedulerService implements TaskSchedulerServiceSpi {
    
    private static final String CLASS_NAME = SchedulerService.class.getName(); 
    private static KMSDebug debug = KMSDebug.getDebug();
    
    /**
     * Lazily created by getInstance on first use and then reused by every later caller.
     */
    private static SchedulerService schedulerService = null;
    
    /**
     * Message identifiers for the failure paths. The same ID is passed both to the resource, to
     * format trace text, and to KLMException, which carries the ID and its arguments rather than
     * formatted text.
     */
    private static final String CTGKM1001E = "CTGKM1001E"; 
    private static final String CTGKM1002E = "CTGKM1002E";
    private static final String CTGKM1003E = "CTGKM1003E";
    private static final String CTGKM1004E = "CTGKM1004E";
    private static final String CTGKM1005E = "CTGKM1005E";
    private static final String CTGKM1006E = "CTGKM1006E";
    private static final String CTGKM1007E = "CTGKM1007E";
    private static final String CTGKM1008E = "CTGKM1008E";
    private static final String CTGKM1009E = "CTGKM1009E";
    private static final String CTGKM1010E = "CTGKM1010E";
    
    private PropertyResource resource = null;
    
    /**
     * Private so instances come only from getInstance. The locale is pinned to US, so trace
     * messages are formatted the same way whatever the server's default locale is.
     */
    private SchedulerService()  {
        resource = new PropertyResource("com.ibm.tklm.messages.");
        resource.setLocale(Locale.US);
    }
    
    public final static SchedulerService getInstance() {
        if( schedulerService == null )     {
            schedulerService = new SchedulerService();
        }
        
        return schedulerService;
    }

    /**
     * Submit a task for a scheduled execution. 
     *
     * @param  task
     *      scheduler task
     * 
     * @return task status
     * 
     * @exception KLMException
     *      thrown if failure
     */
    public KLMSchedulerTaskStatus submitTask(KLMSchedulerTask task) throws KLMException     {
        
        // Created before the try so that it can be returned after the data-store update that
        // follows the try.
        KLMSchedulerTaskStatus klmStatus = new KLMSchedulerTaskStatus();
        try     {
            TimerServiceLocal timerServiceLocal = APIUtil.getTimerService();
            // The generated ID overwrites any ID already on the caller's task object. This is the
            // value that cancelTask and getTaskInfo later compare against the IDs stored in the
            // timers.
            String uuid = UUIDFactory.getInstance().createUUID("ROLLOVER");
            task.setTaskId(uuid);
            // The task object itself becomes the timer's info, which is how the lookup methods
            // recognise scheduler timers. The returned status carries name, type, details and next
            // timeout but not the ID, which the caller reads back from the task.
            Timer timer = timerServiceLocal.createTimer(task);
            klmStatus.setName(task.getName());
            klmStatus.setTaskType(task.getTaskType());
            klmStatus.setDetails(task.getDetails());
            klmStatus.setNextFireTime(timer.getNextTimeout());
            
        } catch (Exception e)     {
            String messageId = CTGKM1003E;
            Object[] args = new Object[] { e.getLocalizedMessage() };
            debug.trace("scheduler", CLASS_NAME, "submitTask", resource.getFormattedString(messageId, args), e);
            throw new KLMException(messageId, args );
        }  
        // Runs only after the timer was created. It sits outside the try, so an exception here
        // reaches the caller unwrapped rather than as CTGKM1003E.
        APIUtil.getDataStore().updateTaskUpdateTime();
        
        debug.exit("klmapi", CLASS_NAME, "submitTask", klmStatus);
        
        return klmStatus;
    }

    /**
     * Suspending a task is not implemented; always returns null.
     *
     * @param  taskId
     *      ID of a task submitted by caller.
     * 
     * @return null
     * 
     * @exception KLMException
     *      thrown if failure
     */
    public KLMSchedulerTaskStatus suspendTask(String taskId) throws KLMException {
        
        return null;
    }

    /**
     * Resuming a task is not implemented; always returns null.
     *
     * @param  taskId
     *      ID of a task submitted by caller.
     * 
     * @return null
     * 
     * @exception KLMException
     *      thrown if failure
     */
    public KLMSchedulerTaskStatus resumeTask(String taskId) throws KLMException  {

        return null;
    }

    /**
     * This will rollback/remove any pending task execution. 
     * In case of periodic task, all subsequent execution will be canceled. 
     *
     * @param  taskId
     *      ID of a task submitted by caller.
     *      
     * @return task status
     * 
     * @exception KLMException
     *      thrown if failure
     */
    @SuppressWarnings("rawtypes")
    public KLMSchedulerTaskStatus cancelTask(String taskId, boolean purge) throws KLMException {
        
        // Returned with default fields if no timer matches the ID, so a caller cannot tell "not
        // found" apart from a task with empty values.
        KLMSchedulerTaskStatus klmStatus = new KLMSchedulerTaskStatus();
        try     {
            
            TimerServiceLocal timerServiceLocal = APIUtil.getTimerService();
            Collection tasks = timerServiceLocal.listAllTimers();
                    
            // A null timer collection is treated like an empty one and yields the empty status.
            if (tasks != null)  {
                for (Iterator iter = tasks.iterator(); iter.hasNext(); )     {
                    Timer task = (Timer)iter.next();
                    
                    // Timers whose info is anything other than a KLMSchedulerTask belong to other
                    // users of the timer service and are left alone.
                    if( task.getInfo() instanceof KLMSchedulerTask )  {
                    
                        KLMSchedulerTask schedulerTask = (KLMSchedulerTask)task.getInfo();
                        // The ID comparison ignores case, and the loop does not stop at a match.
                        // If several timers carry the same ID, each is cancelled and the status
                        // describes the last one visited.
                        if( schedulerTask.getTaskId().equalsIgnoreCase(taskId)) {
                            klmStatus.setTaskId(schedulerTask.getTaskId());
                            klmStatus.setTimeCreated(schedulerTask.getTimeCreated());
                            klmStatus.setNextFireTime(task.getNextTimeout());
                            klmStatus.setRepeatsLeft(schedulerTask.getRepeatsLeft());
                            // cancelTask reports the fixed status code 3. listTasks reports 1.
                            klmStatus.setStatus(3);
                            klmStatus.setTaskType(schedulerTask.getTaskType());
                            klmStatus.setName(schedulerTask.getName());
                            // Cancelling comes after all reads from the timer, because under EJB
                            // rules a cancelled timer throws NoSuchObjectLocalException on later
                            // method calls such as getNextTimeout.
                            task.cancel();
                        } 
                    }                        
                }
            }
            
            return klmStatus;

            
        } catch (Exception e)     {
            String messageId = CTGKM1006E;
            Object[] args = new Object[] { e.getLocalizedMessage() };
            debug.trace("scheduler", CLASS_NAME, "listTasks", resource.getFormattedString(messageId, args), e);
            throw new KLMException(messageId, args );
        }        
    }
    
    
    /**
     * Purging a task is not implemented; always returns null.
     *
     * @param  taskId
     *      ID of a task submitted by caller.
     * 
     * @exception KLMException
     *      thrown if failure
     */
    public KLMSchedulerTaskStatus purgeTask(String taskId) throws KLMException {

        return null;
    }

    /**
     * Getting the status of a task is not implemented; always returns null.
     *
     * @param  taskId
     *      ID of a task submitted by caller.
     * 
     * @return null
     * 
     * @exception KLMException
     *      thrown if failure
     */
    public KLMSchedulerTaskStatus getTaskStatus(String taskId) throws KLMException {
        return null;
    }

    /**
     * Get information about a task.
     *
     * @param  taskId
     *      ID of a task submitted by caller.
     * 
     * @return task information 
     * 
     * @exception KLMException
     *      thrown if failure
     */
    @SuppressWarnings("rawtypes")
    public KLMSchedulerTask  getTaskInfo(String taskId) throws KLMException {
        
        // Returned unfilled when no timer carries the given ID.
        KLMSchedulerTask klmTask = new KLMSchedulerTask();
        try     {
            
            TimerServiceLocal timerServiceLocal = APIUtil.getTimerService();
            Collection tasks = timerServiceLocal.listAllTimers();
                                
            if (tasks != null)  {
                for (Iterator iter = tasks.iterator(); iter.hasNext(); )     {
                    Timer task = (Timer)iter.next();
                    
                    if( task.getInfo() instanceof KLMSchedulerTask)  {
                    
                        KLMSchedulerTask taskInfo = (KLMSchedulerTask)task.getInfo();
                        
                        if( taskInfo.getTaskId().equalsIgnoreCase(taskId)) {
                            klmTask.setTaskId(taskInfo.getTaskId());
                            klmTask.setTimeCreated(taskInfo.getTimeCreated());
                            klmTask.setStartTime(taskInfo.getStartTime());
                            // The next fire time comes from the stored task object, whereas
                            // cancelTask and listTasks ask the live timer.
                            klmTask.setNextFireTime(taskInfo.getNextFireTime());
                            klmTask.setRepeatsLeft(taskInfo.getRepeatsLeft());
                            klmTask.setStatus(taskInfo.getStatus());
                            klmTask.setName(taskInfo.getName());
                            klmTask.setTaskType(taskInfo.getTaskType());
                            String details = taskInfo.getDetails();
                            // Strips every '|' from the details. For example "X|&Y" becomes "X&Y".
                            details = details.replace("|", "");
                            klmTask.setDetails(details);
                        } 
                    }                        
                }
            }
            
            return klmTask;

            
        } catch (Exception e)     {
            String messageId = CTGKM1009E;
            Object[] args = new Object[] { e.getLocalizedMessage() };
            debug.trace("scheduler", CLASS_NAME, "getTaskInfo", resource.getFormattedString(messageId, args), e);
            throw new KLMException(messageId, args );
        }  
    }
    
    
    /**
     * List tasks whose task type (plus device type, if the filter contains "%&") equals the filter.
     *
     * @param  containingFilter
     *      filter to list specific tasks
     * 
     * @return list of tasks
     * 
     * @exception KLMException
     *      thrown if failure
     */
    @SuppressWarnings("rawtypes")
    public Collection<KLMSchedulerTaskStatus> listTasks(String containingFilter) throws KLMException {
        // Matching timers are appended in the order the timer service lists them. An empty list
        // means nothing matched.
        Collection<KLMSchedulerTaskStatus> klmStatuses = new ArrayList<>();
        
        try     {
            TimerServiceLocal timerServiceLocal = APIUtil.getTimerService();
            Collection tasks = timerServiceLocal.listAllTimers();

            for (Iterator iter = tasks.iterator(); iter.hasNext(); )     {
                Timer task = (Timer)iter.next();
                KLMSchedulerTask schedulerTask = null;
                // A timer can expire or be cancelled between listing and reading its info. getInfo
                // then throws NoSuchObjectLocalException, and that timer is skipped instead of
                // failing the whole listing.
                try {
                    if( task.getInfo() instanceof KLMSchedulerTask )  {
                        schedulerTask = (KLMSchedulerTask)task.getInfo();
                    } else {
                        continue;
                    }    
                } catch (NoSuchObjectLocalException exception) {
                    continue;
                }
                
                KLMSchedulerTaskStatus klmStatus = new KLMSchedulerTaskStatus();
                String details = schedulerTask.getDetails();
                
                String name = schedulerTask.getTaskType();
                //remove the '|' separators from the details
                details = details.replace("|", "");
                // When the filter contains "%&", the key becomes task type + "%&" + the text after
                // the first '&' in the cleaned details. Example: type "T" and details "U1|&D1"
                // give "U1&D1", device type "D1" and key "T%&D1". The filter "T%&D1" matches and
                // "T%&D2" does not. With no '&' in the details, indexOf gives -1, so the whole
                // details string is used.
                if (containingFilter.contains("%&")) {
                    //in this case, we need to get the device type as well
                    String deviceType = details.substring(details.indexOf("&") + 1);
                    name = name + "%&" + deviceType;
                }
                // Exact, case-sensitive comparison, unlike the case-insensitive ID matching
                // elsewhere. A filter without "%&" must equal the task type exactly.
                if (!containingFilter.equals(name)) {
                    continue;
                }
                
                klmStatus.setTimeCreated(schedulerTask.getTimeCreated());
                klmStatus.setStartTime(schedulerTask.getStartTime());
                klmStatus.setNextFireTime(task.getNextTimeout());
                // Filled from the task's configured number of repeats, not from getRepeatsLeft as
                // in cancelTask.
                klmStatus.setRepeatsLeft(schedulerTask.getNumberOfRepeats());
                klmStatus.setStatus(1);
                klmStatus.setTaskType(schedulerTask.getTaskType());
                klmStatus.setName(schedulerTask.getName());
                
                // The live Timer is handed back with the status, so callers can act on it
                // directly.
                klmStatus.setTimer(task);
                
                klmStatus.setTaskId(schedulerTask.getTaskId());
                
                klmStatus.setDetails(details);
                klmStatuses.add(klmStatus);
            }     
            
            return klmStatuses;
        } catch (Exception e)     {
            String messageId = CTGKM1008E;
            Object[] args = new Object[] { e.getLocalizedMessage() };
            debug.trace("scheduler", CLASS_NAME, "listTasks", resource.getFormattedString(messageId, args), e);
            throw new KLMException(messageId, args );
        }        
    }   
    
    @SuppressWarnings("unused")
    private void processsName(KLMSchedulerTaskStatus klmStatus, String name) {
        
        StringTokenizer tokenizer = new StringTokenizer(name, "|");
        
        String taskType = null;
        if( tokenizer.hasMoreTokens() ) {
            taskType = tokenizer.nextToken();
            klmStatus.setTaskType(taskType);
        }
        
        String taskName = null;
        if( tokenizer.hasMoreTokens() ) {
            taskName = tokenizer.nextToken();
            klmStatus.setName(taskName);
        }

        String taskDetails = null;
        if( tokenizer.hasMoreTokens() ) {
            taskDetails = tokenizer.nextToken();
            klmStatus.setDetails(taskDetails);
        }
    }
    
}
