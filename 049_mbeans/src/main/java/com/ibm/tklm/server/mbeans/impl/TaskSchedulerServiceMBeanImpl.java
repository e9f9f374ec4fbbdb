/*
 * Exposes task scheduling through a WebSphere runtime MBean. Tasks are submitted as
 * KLMSchedulerTask objects and then listed, inspected, suspended, resumed, cancelled or purged by
 * their id. Each call is forwarded to one TaskSchedulerService taken from ServiceFactory at
 * construction, and unlike the other MBeans in this package, no session argument is passed. Status
 * and task objects come back unchanged from the service.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.common.vobjects.KLMSchedulerTaskStatus;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TaskSchedulerService;
import com.ibm.tklm.server.mbeans.TaskSchedulerServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.util.Collection;

public class TaskSchedulerServiceMBeanImpl extends RuntimeCollaborator implements TaskSchedulerServiceMBean {

	private TaskSchedulerService taskSchedulerService = null;

	public TaskSchedulerServiceMBeanImpl()
									throws KLMException {
		// A KLMException from the factory ends construction, so every method below can rely on the
		// service being set.
		taskSchedulerService = ServiceFactory.getTaskSchedulerService();
	}

	public KLMSchedulerTaskStatus submitTask(KLMSchedulerTask task) throws KLMException {
		// Returns the status the service reports for the newly submitted task.
		return taskSchedulerService.submitTask(task);
	}

	public Collection<KLMSchedulerTaskStatus> listTasks(String filter) throws KLMException {
		// The filter string goes to the service as is, and its syntax is defined there.
		return taskSchedulerService.listTasks(filter);
	}

	@Override
	public KLMSchedulerTaskStatus purgeTask(String taskId) throws KLMException {
		return taskSchedulerService.purgeTask(taskId);
	}

	@Override
	public KLMSchedulerTaskStatus getTaskStatus(String id) throws KLMException {
		return taskSchedulerService.getTaskStatus(id);
	}

	@Override
	public KLMSchedulerTask getTaskInfo(String id) throws KLMException {
		return taskSchedulerService.getTaskInfo(id);
	}

	@Override
	public KLMSchedulerTaskStatus cancelTask(String id, boolean retry) throws KLMException {
		// retry is passed through unchanged, and what it does to the cancelled task is up to the
		// service.
		return taskSchedulerService.cancelTask(id, retry);
	}

	@Override
	public KLMSchedulerTaskStatus suspendTask(String id) throws KLMException {
		return taskSchedulerService.suspendTask(id);
	}

	@Override
	public KLMSchedulerTaskStatus resumeTask(String id) throws KLMException {
		return taskSchedulerService.resumeTask(id);
	}

}
