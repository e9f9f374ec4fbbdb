/*
 * Compares two scheduler tasks by start time in reverse order, falling back to ascending task id
 * when the start times are equal.
 */
package com.ibm.tklm.server.scheduler;

import com.ibm.tklm.common.vobjects.KLMSchedulerTask;

import java.util.Comparator;

/**
 * Orders scheduler tasks by start (due) time, latest first; tasks due at the same time are ordered
 * by task id so that none is lost in a sorted set.
 */
public class TaskDueDateComparator implements Comparator<KLMSchedulerTask> {

	public int compare(KLMSchedulerTask task1, KLMSchedulerTask task2) {
		// The arguments are swapped to reverse the order, so the task with the later start time
		// sorts first. With equal start times, the task ids decide, and only two tasks equal in
		// both compare as 0.
		int result = task2.getStartTime().compareTo(task1.getStartTime());
		if (result == 0) {
			result = task1.getTaskId().compareTo(task2.getTaskId());
		}
		return result;
	}
}
