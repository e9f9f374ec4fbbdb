/*
 * Gives callers one object for the task scheduler. A task is submitted as a KLMSchedulerTask and
 * is then addressed by a task UID string for its status, details, cancellation, suspension,
 * resumption and purging, or found through a filter string. Results, null included, and every
 * KLMException come back exactly as the provider returns or throws them, so any rules on UIDs and
 * filters belong to the provider.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.common.vobjects.KLMSchedulerTaskStatus;
import com.ibm.tklm.server.api.spi.TaskSchedulerServiceSpi;

import java.util.Collection;

/**
 * Service front over TaskSchedulerServiceSpi; every method hands its arguments to the provider unchanged.
 */
public class TaskSchedulerService implements KLMService {

	/**
	 * Set once by the package-private constructor, so instances are built only within
	 * com.ibm.tklm.server.api.
	 */
	private TaskSchedulerServiceSpi spi;

	TaskSchedulerService(TaskSchedulerServiceSpi spi) {
		this.spi = spi;
	}

	public KLMSchedulerTaskStatus submitTask(KLMSchedulerTask task) throws KLMException {
		return spi.submitTask(task);
	}

	public Collection<KLMSchedulerTaskStatus> listTasks(String filter) throws KLMException {
		return spi.listTasks(filter);
	}

	public KLMSchedulerTaskStatus purgeTask(String taskUid) throws KLMException {
		return spi.purgeTask(taskUid);
	}

	public KLMSchedulerTaskStatus getTaskStatus(String taskUid) throws KLMException {
		return spi.getTaskStatus(taskUid);
	}

	public KLMSchedulerTask getTaskInfo(String taskUid) throws KLMException {
		return spi.getTaskInfo(taskUid);
	}

	public KLMSchedulerTaskStatus cancelTask(String taskUid, boolean mayInterruptIfRunning) throws KLMException {
		return spi.cancelTask(taskUid, mayInterruptIfRunning);
	}

	public KLMSchedulerTaskStatus suspendTask(String taskUid) throws KLMException {
		return spi.suspendTask(taskUid);
	}

	public KLMSchedulerTaskStatus resumeTask(String taskUid) throws KLMException {
		return spi.resumeTask(taskUid);
	}
}
