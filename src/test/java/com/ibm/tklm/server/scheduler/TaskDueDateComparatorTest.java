package com.ibm.tklm.server.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.tklm.common.vobjects.KLMSchedulerTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * The order in which restore resubmits rollover tasks: latest due first, none lost.
 */
class TaskDueDateComparatorTest {

	private static KLMSchedulerTask task(String id, long dueTime) {
		KLMSchedulerTask task = new KLMSchedulerTask();
		task.setTaskId(id);
		task.setStartTime(new Date(dueTime));
		return task;
	}

	@Test
	void latestDueTaskComesFirstAndTasksDueTogetherAreAllKept() {
		Set<KLMSchedulerTask> sorted = new TreeSet<KLMSchedulerTask>(new TaskDueDateComparator());
		sorted.add(task("a", 1000L));
		sorted.add(task("b", 3000L));
		sorted.add(task("c", 2000L));
		sorted.add(task("d", 2000L));

		List<String> ids = new ArrayList<String>();
		for (KLMSchedulerTask t : sorted) {
			ids.add(t.getTaskId());
		}
		assertEquals(List.of("b", "c", "d", "a"), ids);
	}
}
