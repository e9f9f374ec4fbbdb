/*
 * Acts as the timer callback for scheduled work and provides methods to create timers. ejbTimeout
 * branches on the timer's info object. A KLMSchedulerTask is dispatched by reflection to a handler
 * class named after its task type. A replication task starts a backup or restore runnable, and a
 * license metrics task starts an uploader runnable; both of these run on the executor obtained in
 * setSessionContext. Other info types are ignored, and ejbRemove shuts the executor down.
 */
package com.ibm.tklm.server.db.ejb;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMLicenseMatricsUploaderTask;
import com.ibm.tklm.common.vobjects.KLMReplicationTask;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.server.licenseuploader.scheduler.LicenseMatricsUploaderTaskService;
import com.ibm.tklm.server.replication.scheduler.ReplicationBackupTimer;
import com.ibm.tklm.server.replication.scheduler.ReplicationRestoreTimer;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;

import javax.annotation.Resource;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.TimedObject;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.enterprise.concurrent.ManagedExecutorService;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Implements TimedObject so the container calls ejbTimeout when a timer created through this
 * bean's TimerService expires.
 */
public class TimerServiceBean implements SessionBean,
        TimedObject {
	private static final String CLASS_NAME = TimerServiceBean.class.getName();
	private final static KMSDebug debug = KMSDebug.getDebug();

    private static final long serialVersionUID = -8357229984578786840L;

    /**
     * Message key formatted with task id, type, name and exception text whenever a scheduler task
     * handler fails.
     */
    private static final String CTGKM1000E = "CTGKM1000E";
    /**
     * Together with HANDLERS_CLASS_SUFFIX forms the handler class name: task type X resolves to
     * com.ibm.tklm.server.scheduler.handlers.XTaskHandler.
     */
    public static final String HANDLERS_PKG_NAME = "com.ibm.tklm.server.scheduler.handlers";
    public static final String HANDLERS_CLASS_SUFFIX = "TaskHandler";
	
	/**
	 * Shared by all instances and loaded once when the class initializes.
	 */
	private static PropertyResource resource = null;
    static {
         // initialize messaging resource
          resource = new PropertyResource("com.ibm.tklm.messages.");
          // need to force the locale to US in order to get English
          // messages in the server logs
          resource.setLocale(Locale.US);
    }

    /**
     * Injected by the container and also replaced in setSessionContext; every timer method reaches
     * the TimerService through it.
     */
    @Resource
    private SessionContext mySessionCtx;
    
    /**
     * Set only by the lookup in setSessionContext and stays null if that lookup fails.
     */
    private ManagedExecutorService executorService;
	/**
	 * This field and the two timer fields below hold only the most recently submitted runnable of
	 * each kind; each matching timeout overwrites them.
	 */
	LicenseMatricsUploaderTaskService licenseMatricsUploaderServiceRunnable = null;

    ReplicationBackupTimer backupTimer = null;
    ReplicationRestoreTimer restoreTimer = null;
    
	@Override
    public void ejbTimeout(Timer timer) {
        // getInfo returns the object stored when the timer was created, and its runtime type picks
        // the branch.
        if (timer.getInfo() instanceof KLMSchedulerTask) {
	        KLMSchedulerTask status = (KLMSchedulerTask)timer.getInfo();
	        final String methodName = "process";
	        debug.entry("scheduler", CLASS_NAME, methodName, new Object[]{status.getName()});
	        
	        String name = status.getName();
	        String taskId = status.getTaskId();
	        String taskType = status.getTaskType();
	        String taskName = status.getName();
	        String taskDetails = status.getDetails();
	        //remove any "|" if it was used to specify name/value pairs
	        taskDetails = taskDetails.replace("|", "");
	        
	        // By this point every '|' has been removed from taskDetails, so 'a=1|b=2' reaches the
	        // handler as 'a=1b=2'.
	        debug.trace("scheduler", CLASS_NAME, methodName, "taskId: " + taskId +
	                "\n\ttaskType: " + taskType +
	                "\n\ttaskName: " + taskName +
	                "\n\ttaskDetails: " + taskDetails);
	        
	        // TEST tasks only write a trace and run no handler.
	        if (taskType.equals(KLMSchedulerTask.TASK_TYPE.TEST.name())) {
	            debug.trace("scheduler", CLASS_NAME, methodName, "Test Task Handler" +
	                    "\n\ttaskId: " + taskId +
	                    "\n\ttaskType: " + taskType +
	                    "\n\ttaskName: " + taskName +
	                    "\n\ttaskDetails: " + taskDetails);
	        } else {
	            //this will invoke the appropriate handler and the process method/entry point as defined in 
	            //taskType. In order for this to work,all of the following must be true for the task handler:
	            //1. The class for the handler must be defined with the name {specified task type}TaskHandler,
	            //2. The class must be present in the handlers package defined as HANDLERS_PKG_NAME,
	            //3. The class must have a default constructor
	            //4. The class must have a public "process" method that takes four arguments:
	            //  1. Task ID 2. Task Type 3. Task Name and 4. Task details
	        	try {
	        		// The task type is used verbatim, so its case must match the handler class
	        		// name.
	        		Class theHandlerClass = Class.forName(HANDLERS_PKG_NAME + "." + taskType + HANDLERS_CLASS_SUFFIX);
	        		// newInstance calls the handler's no-argument constructor.
	        		Object theHandlerClassObject = theHandlerClass.newInstance();
	        		// getMethod finds only a public method, declared or inherited, with exactly
	        		// four String parameters.
	        		Method theMethod = theHandlerClass.getMethod("process", String.class, String.class, String.class, String.class);
	        		// Arguments go in the order id, type, name, details. The return value is
	        		// discarded, and exceptions thrown inside process arrive wrapped in
	        		// InvocationTargetException.
	        		theMethod.invoke(theHandlerClassObject, taskId, taskType, taskName, taskDetails);
	        	}
	        	catch(ClassNotFoundException e) {
	        		// Every catch below follows one pattern: a short trace with the task id, a
	        		// trace carrying the exception, then the CTGKM1000E message in US English.
	        		// Nothing is rethrown, so ejbTimeout returns normally and the failure shows
	        		// only in trace output.
	        		String traceMessage = "No handler class found for task with id {0}";
	        		Object[] traceObjs = {taskId};
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, traceObjs);
	        		traceMessage = "taskId: " + taskId;
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, e);
	        		traceObjs = new Object[] {taskId, taskType, taskName, e.getLocalizedMessage()};
	        		traceMessage = resource.getFormattedString(CTGKM1000E, traceObjs);
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage);
	        	} catch(IllegalAccessException e) {
	        		String traceMessage = "Invalid handler class defined for task with id {0}";
	        		Object[] traceObjs = {taskId};
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, traceObjs);
	        		traceMessage = "taskId: " + taskId;
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, e);
	        		traceObjs = new Object[] {taskId, taskType, taskName, e.getLocalizedMessage()};
	        		traceMessage = resource.getFormattedString(CTGKM1000E, traceObjs);
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage);
	        	} catch(InstantiationException e) {
	        		String traceMessage = "Invalid or missing default task handler class constructor for task with id {0}";
	        		Object[] traceObjs = {taskId};
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, traceObjs);
	        		traceMessage = "taskId: " + taskId;
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, e);
	        		traceObjs = new Object[] {taskId, taskType, taskName, e.getLocalizedMessage()};
	        		traceMessage = resource.getFormattedString(CTGKM1000E, traceObjs);
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage);
	        	} catch(SecurityException e) {
	        		String traceMessage = "Security violation while invoking task handler for task with id {0}";
	        		Object[] traceObjs = {taskId};
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, traceObjs);
	        		traceMessage = "taskId: " + taskId;
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, e);
	        		traceObjs = new Object[] {taskId, taskType, taskName, e.getLocalizedMessage()};
	        		traceMessage = resource.getFormattedString(CTGKM1000E, traceObjs);
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage);
	        	} catch(NoSuchMethodException e) {
	        		String traceMessage = "Incorrect or missing \"process\" method on task handler for task with id {0}";
	        		Object[] traceObjs = {taskId};
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, traceObjs);
	        		traceMessage = "taskId: " + taskId;
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, e);
	        		traceObjs = new Object[] {taskId, taskType, taskName, e.getLocalizedMessage()};
	        		traceMessage = resource.getFormattedString(CTGKM1000E, traceObjs);
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage);
	        	} catch(IllegalArgumentException e) {
	        		String traceMessage = "Invalid or missing argument on task handler for task with id {0}";
	        		Object[] traceObjs = {taskId};
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, traceObjs);
	        		traceMessage = "taskId: " + taskId;
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, e);
	        		traceObjs = new Object[] {taskId, taskType, taskName, e.getLocalizedMessage()};
	        		traceMessage = resource.getFormattedString(CTGKM1000E, traceObjs);
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage);
	        	} catch(InvocationTargetException e) {
	        		// The handler's own exception is the cause of e, and it reaches the log only
	        		// through the trace that carries e.
	        		String traceMessage = "Unexpected exception occurred while invoking \"process\" method on task handler for task with id {0}";
	        		Object[] traceObjs = {taskId};
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, traceObjs);
	        		traceMessage = "taskId: " + taskId;
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage, e);
	        		traceObjs = new Object[] {taskId, taskType, taskName, e.getLocalizedMessage()};
	        		traceMessage = resource.getFormattedString(CTGKM1000E, traceObjs);
	        		debug.trace("scheduler", CLASS_NAME, methodName, traceMessage);
	        	}
	        }
	        debug.exit("scheduler", CLASS_NAME, methodName);

        } else if (timer.getInfo() instanceof KLMReplicationTask) {
        	KLMReplicationTask replicationTask = (KLMReplicationTask) timer.getInfo();
        	debug.trace("scheduler", CLASS_NAME, "tejbTimeout", "Replcation task " + replicationTask);
    		// Any type other than TYPE_BACKUP is treated as a restore; only backups receive the
    		// task's incremental flag.
    		if( replicationTask.getType() == KLMReplicationTask.TYPE_BACKUP ){
    			backupTimer = new ReplicationBackupTimer(replicationTask.isIncremental());
    			// Submitting to the managed executor lets ejbTimeout return without waiting for
    			// the replication job to finish.
    			executorService.submit(backupTimer);
    		}else{
    			restoreTimer = new ReplicationRestoreTimer();
    			executorService.submit(restoreTimer);
    		}
        } else if (timer.getInfo() instanceof KLMLicenseMatricsUploaderTask) {
            KLMLicenseMatricsUploaderTask task = (KLMLicenseMatricsUploaderTask) timer.getInfo();
            
            // A new runnable is built on each timeout from the task carried in the timer.
            licenseMatricsUploaderServiceRunnable = new LicenseMatricsUploaderTaskService(task);

            executorService.submit(licenseMatricsUploaderServiceRunnable);
        }
    }

    /**
     * Nothing is saved or restored on activation or passivation.
     */
    public void ejbActivate() throws EJBException, RemoteException {

    }

    public void ejbPassivate() throws EJBException, RemoteException {

    }

    /**
     * Calls shutdownNow on the executor. Any exception, for example a container refusing lifecycle
     * calls on a managed executor, is only traced, so removal continues.
     */
    public void ejbRemove() throws EJBException, RemoteException {
    	if (executorService != null) {
			try {
				executorService.shutdownNow();
				
			} catch (Exception e) {
	            debug.trace("scheduler", CLASS_NAME, "ejbRemove","Error removing licenseMatricsUploaderServiceRunnable");
			}
		}
    	
    }

    /**
     * Stores the context and looks up the container's default managed executor by its standard
     * JNDI name. A NamingException is traced and leaves executorService null.
     */
    public void setSessionContext(SessionContext sessionCtx) throws EJBException, RemoteException {
        this.mySessionCtx = sessionCtx;
        try {
			executorService = (ManagedExecutorService) new InitialContext().lookup("java:comp/DefaultManagedExecutorService");
		} catch (NamingException e1) {
			debug.trace("scheduler", CLASS_NAME, "setSessionContext","Error in getting executor service" + e1);
		}
    }

    @SuppressWarnings("rawtypes")
    public Collection<Timer> listAllTimers() {
        // Returns the timers the TimerService associates with this bean.
        return  mySessionCtx.getTimerService().getTimers();
    }

    /**
     * Creates a timer that expires at the start time of the given task.
     *
     * @param task
     * @return
     */
    public Timer createTimer(KLMSchedulerTask task) {
        // The task itself becomes the timer's info, which sends it into the KLMSchedulerTask
        // branch of ejbTimeout when the timer expires.
        return  mySessionCtx.getTimerService().createTimer(task.getStartTime(), task);
    }

    /**
     * This timer will go off at an initialDuration offset, and then will continue to expire at an interval specified by intervalDuration.
     *
     * The object that you pass as the parameter is passed as the info argument when you initialize and triggered at the end of the interval.
     *
     * @param initialDuration
     * @param intervalDuration
     * @param infoObject
     * @return
     */
    @SuppressWarnings("hiding")
    public Timer createIntervalTimer(long initialDuration, long intervalDuration, Serializable infoObject) {
        // Non-persistent, so the timer does not outlive a server shutdown or crash; the type of
        // infoObject picks the ejbTimeout branch.
        TimerConfig config = new TimerConfig();
        config.setPersistent(false);
        config.setInfo(infoObject);
        // Example: initialDuration 60000 and intervalDuration 3600000 fire after one minute and
        // then hourly, since both are in milliseconds.
        return  mySessionCtx.getTimerService().createIntervalTimer(initialDuration, intervalDuration, config);
    }

    /**
     * This timer will only go off once, after the given delay. The info that you pass will be triggered with the actionphase of the timer
     *
     * @param delay
     * @param infoObject
     * @return
     */
    @SuppressWarnings("hiding")
    public Timer createSingleActionTimer(long delay, Serializable infoObject) {
        // Also non-persistent; the timer expires once after delay milliseconds and then ends.
        TimerConfig config = new TimerConfig();
        config.setPersistent(false);
        config.setInfo(infoObject);
        return  mySessionCtx.getTimerService().createSingleActionTimer(delay, config);
    }
}
