/*
 * Limits how many TablePageThread workers count as running at once during an export, and tells
 * when all have finished. A caller registers each thread, asks canStartNewThread before starting
 * another, and polls isProcessingComplete. Both of these calls first drop threads that report
 * SUCESSFUL and throw when one reports FAILED. Each tracker counts only the threads registered
 * with it.
 */
package com.ibm.sklm.server.export;

import com.ibm.sklm.server.migrate.db.backup.IProgress;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ExportStatusTracker {

	private static final String CLASS_NAME = ExportStatusTracker.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();


	/**
	 * At most this many page threads count as running at once.
	 */
	private static int numberOfThreads = 4; 

	/**
	 * Appended to only by registerThread and read only for tracing, so finished threads stay
	 * listed.
	 */
	List<TablePageThread> allThreads = new ArrayList<TablePageThread>();
	/**
	 * A concurrent map, so entries can be removed through its key set while it is being iterated.
	 */
	Map<String, TablePageThread> runningThreads = new ConcurrentHashMap<String, TablePageThread>();
	/**
	 * runningThreads is keyed by thread name, so two threads with the same name share one slot;
	 * allThreads keeps every thread for printStatus.
	 */
	public void registerThread(TablePageThread tablePageThread){
		allThreads.add(tablePageThread);					
		runningThreads.put(tablePageThread.getName(), tablePageThread);
	}

	public boolean canStartNewThread() throws KLMException {
		updateRunningThreadStatus();
		
		// With the limit of 4, a fifth thread may start only after at least one of the four has
		// reported SUCESSFUL.
		if (runningThreads.size() < numberOfThreads) {
			return true;
		}
		return false;			
	}
	/**
	 * Threads in any state other than FAILED or SUCESSFUL stay counted as running.
	 */
	private void updateRunningThreadStatus() throws KLMException {
		// update the status of currently running threads.
		Set<String> runningThreadNames = runningThreads.keySet();

		// Removing through the key set iterator removes the map entry; the concurrent map allows
		// this while iterating.
		for (Iterator<String> itRunningThreadNames = runningThreadNames
				.iterator(); itRunningThreadNames.hasNext();) {
			TablePageThread tablePageThread = runningThreads.get(itRunningThreadNames.next());
			// The state is polled from the thread on every pass; nothing is cached here.
			IProgress.State state = tablePageThread.getProgress();

			if (state.equals(IProgress.State.FAILED)) {
				// The failed thread is dropped and the check stops at once, so threads later in
				// this pass are not updated until the next call.
				itRunningThreadNames.remove();
				throw new KLMException("Error while taking the export.");
			} else if (state.equals(IProgress.State.SUCESSFUL)) {					
				itRunningThreadNames.remove();
			}
		}

	}
	public void printStatus() {
		// Traces the lists as they are, without updating the states first.
		debug.trace("all", CLASS_NAME, "printStatus", "allThreads=" + allThreads);	
		debug.trace("all", CLASS_NAME, "printStatus", "runningThreads=" + runningThreads);
	}
	public boolean isProcessingComplete() throws KLMException{
		updateRunningThreadStatus();
		printStatus();
		// Polling callers wait here until every registered thread has reported SUCESSFUL.
		if (runningThreads.size() == 0) {
			return true;
		}
		return false;
	}
}
