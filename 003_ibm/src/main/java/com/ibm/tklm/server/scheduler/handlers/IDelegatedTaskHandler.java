/*
 * A handler receives the task's id, type, name and details as strings, and reports a failure by
 * throwing KLMException.
 */
package com.ibm.tklm.server.scheduler.handlers;

import com.ibm.tklm.common.exception.KLMException;

/**
 * A task handler the timer service calls, by name, when a scheduled task of its type fires.
 */
public interface IDelegatedTaskHandler {

	public void process(String taskId, String taskType, String taskName, String details) throws KLMException;
}
