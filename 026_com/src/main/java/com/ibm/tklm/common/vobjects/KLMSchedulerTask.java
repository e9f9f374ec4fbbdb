/*
 * Holds the settings of a scheduled task on top of the identity and run state kept by
 * KLMSchedulerTaskStatus, so one object carries both what to run and how it is progressing. Each
 * field is a plain value set and read through its own accessor with no checks; int settings start
 * at -1 and strings at null until a caller sets them. The calendar specifier alone has a non-null
 * default, the SIMPLE name, and toString puts the parent's text ahead of this class's own fields.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * Inherits taskId, status, the fire times and the timer handle, and declares no field that shadows
 * them, so the parent's getters describe the same task.
 */
public class KLMSchedulerTask extends KLMSchedulerTaskStatus implements Serializable {

	// Serial number for Serializable
	private static final long serialVersionUID = 6610476231973729785L;

	/**
	 * A value for taskExecutionOptions; that field starts at -1, so it equals this only after
	 * setTaskExecutionOptions is called.
	 */
	public static final int EXECUTION_DELAYEDUPDATE = 1;

	/**
	 * The two quality-of-service values for qOS; its starting value of -1 matches neither, so a
	 * task built without setQOS has no QoS chosen.
	 */
	public static final int QOS_ATLEASTONCE = 2;

	public static final int QOS_ONLYONCE = 1;

	private java.lang.String authenticationAlias = null;

	private boolean autoPurge = false;

	private int expectedDuration = -1;

	private int numberOfRepeats = -1;

	private int qOS = -1;

	private java.lang.String repeatInterval = null;

	private java.lang.String startByInterval = null;

	private String startTimeInterval = null;

	private int taskExecutionOptions = -1;

	private int initialState = -1;

	/**
	 * Stored as the enum constant's name string rather than the enum itself, so a caller matching
	 * it against CALENDAR_SPECIFIER has to go through name() or valueOf.
	 */
	private String calendarSpecifier = CALENDAR_SPECIFIER.SIMPLE.name();

	/**
	 * Known calendar specifiers
	 */
	public static enum CALENDAR_SPECIFIER{SIMPLE, CRON}
	
	/**
	 * Known task types
	 */
	public static enum TASK_TYPE {
		/**
		 * The only constant; the parent's taskType field is a plain String, so nothing here ties
		 * it to this enum.
		 */
		TEST
	}
	
	/**
	 * Creates a new scheduler task.
	 */
	public KLMSchedulerTask() {
		super();
	}

	public java.lang.String getAuthenticationAlias() {
		return authenticationAlias;
	}

	public boolean getAutoPurge() {
		return autoPurge;
	}

	public int getExpectedDuration() {
		return expectedDuration;
	}

	public int getNumberOfRepeats() {
		return numberOfRepeats;
	}

	public int getQOS() {
		return qOS;
	}

	public java.lang.String getRepeatInterval() {
		return repeatInterval;
	}

	public java.lang.String getStartByInterval() {
		return startByInterval;
	}

	public String getStartTimeInterval() {
		return startTimeInterval;
	}

	public int getTaskExecutionOptions() {
		return taskExecutionOptions;
	}

	public void setAuthenticationAlias(java.lang.String authenticationAlias) {
		this.authenticationAlias = authenticationAlias;
	}

	public void setAutoPurge(boolean autoPurge) {
		this.autoPurge = autoPurge;
	}

	public void setExpectedDuration(int expectedDuration) {
		this.expectedDuration = expectedDuration;
	}

	public void setNumberOfRepeats(int numberOfRepeats) {
		this.numberOfRepeats = numberOfRepeats;
	}

	public void setQOS(int qOS) {
		this.qOS = qOS;
	}

	public void setRepeatInterval(java.lang.String repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	public void setStartByInterval(java.lang.String startByInterval) {
		this.startByInterval = startByInterval;
	}

	public void setStartTimeInterval(String startTimeInterval) {
		this.startTimeInterval = startTimeInterval;
	}

	public void setTaskExecutionOptions(int taskExecutionOptions) {
		this.taskExecutionOptions = taskExecutionOptions;
	}

	public int getInitialState() {
		return initialState;
	}

	public void setInitialState(int initialState) {
		this.initialState = initialState;
	}
	
	public String getCalendarSpecifier() {
		return calendarSpecifier;
	}

	/**
	 * Takes any string, including null, without checking it against CALENDAR_SPECIFIER.
	 */
	public void setCalendarSpecifier(String calendarSpecifier) {
		this.calendarSpecifier = calendarSpecifier;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("\n KLMScheduledTask [");
		// The parent's fields are printed first, inside this class's bracket, so the output holds
		// two nested bracketed blocks.
		sb.append(super.toString());

		sb.append("\n calendarSpecifier = " + calendarSpecifier);
		sb.append("\n numberOfRepeats = " + numberOfRepeats);
		sb.append("\n authenticationAlias = " + authenticationAlias);
		sb.append("\n autoPurge = " + autoPurge);
		sb.append("\n expectedDuration = " + expectedDuration);
		sb.append("\n qOS = " + qOS);
		sb.append("\n repeatInterval = " + repeatInterval);
		sb.append("\n startByInterval = " + startByInterval);
		sb.append("\n taskExecutionOptions = " + taskExecutionOptions);
		sb.append("\n initialState = " + initialState);
		sb.append("\n ]");

		return sb.toString();
	}
}
