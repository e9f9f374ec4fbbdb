/*
 * Lazily created singleton client for a scheduler: submitting a task, listing tasks by a filter
 * string, and looking up, suspending, resuming, cancelling or purging one task by its id. Every
 * method sends an operation name, an argument array and a matching type-signature array through
 * the inherited invoke. It then casts the reply to a task or task-status value object. A null
 * reply passes through as null, while a reply of another type throws ClassCastException.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMSchedulerTask;
import com.ibm.tklm.common.vobjects.KLMSchedulerTaskStatus;

import java.util.Collection;

public class TaskSchedulerService extends MBeanClient {
	private static final String SERVICE_NAME = "TaskSchedulerService";
	private static TaskSchedulerService client;
	
	private TaskSchedulerService() throws KLMException {
		super(SERVICE_NAME);
	}
	
	public static TaskSchedulerService getInstance() throws KLMException {
		// Created on first call and shared by every later caller.
		if(client == null) client = new TaskSchedulerService(); 
		return client;
	}
	
	public KLMSchedulerTaskStatus submitTask(KLMSchedulerTask task) throws KLMException {
		final String opName = "submitTask";
		// The signature names the value-object class in full, so it must be kept in step if that
		// class moves package.
		final String [] signature = { "com.ibm.tklm.common.vobjects.KLMSchedulerTask" };
		final Object [] params = { task };
		final Object result =invoke(opName, params, signature);
		return (KLMSchedulerTaskStatus)result;
	}
	
	public java.util.Collection<KLMSchedulerTaskStatus> listTasks(String containingFilter) throws KLMException {
		final String opName = "listTasks";
		final String [] signature = { "java.lang.String" };
		final String [] params = { containingFilter };
		final Object result =invoke(opName, params, signature);
		// Unchecked cast; element types are not verified until a caller reads them.
		return (java.util.Collection<KLMSchedulerTaskStatus>)result;
	}
	
	public KLMSchedulerTaskStatus purgeTask(String taskId) throws KLMException {
		final String opName = "purgeTask";
		final String [] signature = { "java.lang.String" };
		final String [] params = { taskId };
		final Object result =invoke(opName, params, signature);
		return (KLMSchedulerTaskStatus)result;
	}
	
	public KLMSchedulerTaskStatus getTaskStatus(String taskId) throws KLMException {
		final String opName = "getTaskStatus";
		final String [] signature = { "java.lang.String" };
		final String [] params = { taskId };
		final Object result =invoke(opName, params, signature);
		return (KLMSchedulerTaskStatus)result;
	}
	
	public KLMSchedulerTask getTaskInfo(String taskId) throws KLMException {
		final String opName = "getTaskInfo";
		final String [] signature = { "java.lang.String" };
		final String [] params = { taskId };
		final Object result =invoke(opName, params, signature);
		return (KLMSchedulerTask)result;
	}
	
	/**
	 * The purge flag is autoboxed to Boolean in the Object array, while its signature entry names
	 * the primitive boolean type.
	 */
	public KLMSchedulerTaskStatus cancelTask(String taskId,boolean purge) throws KLMException {
		final String opName = "cancelTask";
		final String [] signature = { "java.lang.String","boolean" };
		final Object [] params = { taskId,purge };
		final Object result =invoke(opName, params, signature);
		return (KLMSchedulerTaskStatus)result;
	}
	
	/**
	 * Suspend and resume take only the task id and return whatever status object comes back, cast
	 * without a type check.
	 */
	public KLMSchedulerTaskStatus suspendTask(String taskId) throws KLMException {
		final String opName = "suspendTask";
		final String [] signature = { "java.lang.String" };
		final String [] params = { taskId };
		final Object result =invoke(opName, params, signature);
		return (KLMSchedulerTaskStatus)result;
	}
	
	public KLMSchedulerTaskStatus resumeTask(String taskId) throws KLMException {
		final String opName = "resumeTask";
		final String [] signature = { "java.lang.String" };
		final String [] params = { taskId };
		final Object result =invoke(opName, params, signature);
		return (KLMSchedulerTaskStatus)result;
	}
	
	
}
