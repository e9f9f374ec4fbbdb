/*
 * Forwards each scheduler operation unchanged to a TaskSchedulerService that the constructor gets
 * from ServiceFactory, and returns that service's result. Any KLMException from the service
 * reaches the caller unchanged. The helper keeps no other state and checks no arguments, so null
 * tasks, ids or filters reach the service exactly as given.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.common.vobjects.KLMSchedulerTaskStatus;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TaskSchedulerService;

import java.util.Collection;

public class  TaskSchedulerServiceMBeanHelper {	
	/**
	 * Set only by the constructor and never reassigned; every method dereferences it.
	 */
	private  TaskSchedulerService taskSchedulerService = null;

	/**
	 * If ServiceFactory throws, construction fails, so no instance ever exists without a service.
	 */
	public  TaskSchedulerServiceMBeanHelper() throws KLMException {
		taskSchedulerService = ServiceFactory.getTaskSchedulerService();
	}
	
	public  KLMSchedulerTaskStatus submitTask(KLMSchedulerTask task) throws KLMException {
		return this.taskSchedulerService.submitTask(task);
	}

	/**
	 * The filter string is passed through as is; how it matches tasks is decided by the service.
	 */
	public  Collection<KLMSchedulerTaskStatus> listTasks(String containingFilter) throws KLMException {
		return this.taskSchedulerService.listTasks(containingFilter);
	}

	public  KLMSchedulerTaskStatus purgeTask(String taskId) throws KLMException {
		return this.taskSchedulerService.purgeTask(taskId);
	}

	/**
	 * This method returns the status of the scheduled task
	 * for the task identifier specified.
	 *
	 * @param taskId         The task identifier.
	 *
	 * @return the task status.
	 *
	 * @throws KLMException
	 */
	public  KLMSchedulerTaskStatus getTaskStatus(String taskId) throws KLMException {
		return this.taskSchedulerService.getTaskStatus(taskId);
	}

	/**
	 * This method returns information about the scheduled task
	 * for the task identifier specified.
	 *
	 * @param taskId         The task identifier.
	 *
	 * @return the task information.
	 *
	 * @throws KLMException
	 */
	public  KLMSchedulerTask getTaskInfo(String taskId) throws KLMException {
		return this.taskSchedulerService.getTaskInfo(taskId);
	}

	/**
	 * This method cancels the scheduled task
	 * for the task identifier specified and returns its status.
	 *
	 * @param taskId         The task identifier.
	 * @param purge          Flag to purge the task
	 *
	 * @return the task status.
	 *
	 * @throws KLMException
	 */
	public  KLMSchedulerTaskStatus cancelTask(String taskId, boolean purge) throws KLMException {
		return this.taskSchedulerService.cancelTask(taskId, purge);
	}

	public  KLMSchedulerTaskStatus suspendTask(String taskId) throws KLMException {
		return this.taskSchedulerService.suspendTask(taskId);
	}

	public  KLMSchedulerTaskStatus resumeTask(String taskId) throws KLMException {
		return this.taskSchedulerService.resumeTask(taskId);
	}
}
