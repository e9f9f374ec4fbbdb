/*
 * Reuses the v2.0 scheduler-task migration unchanged for v1.0 source data.
 */
package com.ibm.sklm.data.mig.v10v25;

import com.ibm.sklm.data.mig.v20v25.V2SchedulerTaskDataHandler;

public class V1SchedulerTaskDataHandler extends V2SchedulerTaskDataHandler {

}
