/*
 * Defines the scheduler contract: a task is submitted once and yields a status, and every later
 * operation addresses it by its string uid to query, suspend, resume, cancel or purge it, each
 * returning the resulting status.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.common.vobjects.KLMSchedulerTaskStatus;

import java.util.Collection;

public interface TaskSchedulerServiceSpi {

	public KLMSchedulerTaskStatus submitTask(KLMSchedulerTask task) throws KLMException;

	/**
	 * The format of the filter string is left to the implementation.
	 */
	public Collection<KLMSchedulerTaskStatus> listTasks(String filter) throws KLMException;
	
	public KLMSchedulerTaskStatus purgeTask(String taskUid) throws KLMException;
		
	public KLMSchedulerTaskStatus getTaskStatus(String taskUid) throws KLMException;
	
	public KLMSchedulerTask getTaskInfo(String taskUid) throws KLMException;
	
	/**
	 * The boolean is handed to the implementation to decide whether a task already running may be
	 * interrupted.
	 */
	public KLMSchedulerTaskStatus cancelTask(String taskUid, boolean mayInterruptIfRunning) throws KLMException;
	
	public KLMSchedulerTaskStatus suspendTask(String taskUid) throws KLMException;
	
	public KLMSchedulerTaskStatus resumeTask(String taskUid) throws KLMException;
}
