/*
 * Carries the identity, timing and current state of a scheduler task: id, type, name, details,
 * creation, start and next fire times, repeats left, a status code and a timer object. It is plain
 * state with unchecked getters and setters. The int constants name the values the status field is
 * meant to hold, and the field itself starts at -1, equal to INVALID. Dates are kept as the same
 * Date instances the caller passes, so changing one outside also changes the task.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.Date;

/**
 *         The following are for use with performing operations on the
 *         scheduler, monitoring or updating the task.
 */

public class KLMSchedulerTaskStatus implements Serializable {

	// Serial number for Serializable
	private static final long serialVersionUID = -3816823881723072557L;

	/**
	 * Status codes 1 to 5 for the status field; INVALID (-1) is also the value the field starts
	 * with.
	 */
	public static final int SCHEDULED = 1;

	public static final int SUSPENDED = 2;

	public static final int CANCELLED = 3;

	public static final int COMPLETE = 4;

	public static final int RUNNING = 5;

	public static final int INVALID = -1;

	private Date timeCreated = null;
	private Date startTime = null;
	private String taskId = null;
	private String taskType = null;

	private String name = null;

	private String details = null;

	private Date nextFireTime = null;

	/**
	 * Starts at -1 like status; setRepeatsLeft is its only writer in this class, so nothing here
	 * counts it down.
	 */
	private int repeatsLeft = -1;

	private int status = -1;
	/**
	 * Typed as Object so that any scheduler handle can be attached. It is left out of toString,
	 * and Java serialization of this object fails if the value held here is not itself
	 * Serializable.
	 */
	private Object timer = null;

	
	// getters and setters
	public Object getTimer() {
		return timer;
	}

	public void setTimer(Object timer) {
		this.timer = timer;
	}

	public java.lang.String getName() {
		return name;
	}

	public Date getNextFireTime() {
		return nextFireTime;
	}

	public int getRepeatsLeft() {
		return repeatsLeft;
	}

	public int getStatus() {
		return status;
	}

	public String getTaskId() {
		return taskId;
	}
	
	public Date getTimeCreated() {
		return timeCreated;
	}

	public void setName(java.lang.String name) {
		this.name = name;
	}

	public void setNextFireTime(Date nextFireTime) {
		this.nextFireTime = nextFireTime;
	}

	public void setRepeatsLeft(int repeatsLeft) {
		this.repeatsLeft = repeatsLeft;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
	public void setTimeCreated(Date timeCreated) {
		this.timeCreated = timeCreated;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * toString method
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("\n KLMScheduledTaskStatus [");

		sb.append("\n taskId = " + taskId);
		sb.append("\n taskType = " + taskType);
		sb.append("\n timeCreated = " + timeCreated);
		sb.append("\n name = " + name);
		sb.append("\n details = " + details);
		sb.append("\n nextFireTime = " + nextFireTime);  // this is when the task is going to run
		sb.append("\n startTime = " + startTime);  // This is the time that the user wants the task to run
		sb.append("\n repeatsLeft = " + repeatsLeft);
		sb.append("\n status = " + status);
		sb.append("\n ]");

		return sb.toString();
	}
}
