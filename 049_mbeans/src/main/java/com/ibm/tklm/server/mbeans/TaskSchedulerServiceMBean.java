package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.common.vobjects.KLMSchedulerTaskStatus;

import java.util.Collection;

/**
 * Declares management calls for scheduled tasks: submitting one, listing them by a filter string,
 * and reading, purging, cancelling, suspending or resuming one by its ID. Every call that changes
 * a task returns its KLMSchedulerTaskStatus, while getTaskInfo returns the task itself.
 */
public interface TaskSchedulerServiceMBean {

	public KLMSchedulerTaskStatus submitTask(KLMSchedulerTask task) throws KLMException;

	public Collection<KLMSchedulerTaskStatus> listTasks(String filter) throws KLMException;

	public KLMSchedulerTaskStatus purgeTask(String taskId) throws KLMException;

	public KLMSchedulerTaskStatus getTaskStatus(String id) throws KLMException;

	public KLMSchedulerTask getTaskInfo(String id) throws KLMException;

	public KLMSchedulerTaskStatus cancelTask(String id, boolean retry) throws KLMException;

	public KLMSchedulerTaskStatus suspendTask(String id) throws KLMException;

	public KLMSchedulerTaskStatus resumeTask(String id) throws KLMException;
}
