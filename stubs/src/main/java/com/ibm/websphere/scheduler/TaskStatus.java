// Stand-in for the application server's scheduler: the status of a scheduled task.
package com.ibm.websphere.scheduler;

public interface TaskStatus {

	String getTaskId();
}
