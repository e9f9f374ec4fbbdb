/*
 * Callers register each TablePageThread and then poll: canStartNewThread before starting another
 * thread, and isProcessingComplete to wait for the end. Both polls first prune the running map by
 * each thread's progress state. allThreads keeps every registered thread for status traces, while
 * runningThreads holds only the threads that have not finished.
 */
package com.ibm.sklm.server.migrate.db.backup;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the page threads of one database backup and limits how many run at once.
 */
public class BackupStatusTracker {

	private static final String CLASS_NAME = BackupStatusTracker.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();

	/**
	 * At most four threads count as running at once: with four unfinished threads registered,
	 * canStartNewThread stays false until one of them reports SUCESSFUL.
	 */
	private static int numberOfThreads = 4;
	List<TablePageThread> allThreads = new ArrayList<TablePageThread>();
	Map<String, TablePageThread> runningThreads = new ConcurrentHashMap<String, TablePageThread>();

	/**
	 * Threads are keyed by name in the running map.
	 */
	public void registerThread(TablePageThread tablePageThread) {
		allThreads.add(tablePageThread);
		// Two threads with the same name share one map entry, and the later replaces the earlier.
		runningThreads.put(tablePageThread.getName(), tablePageThread);
	}

	public boolean canStartNewThread() throws KLMException {
		updateRunningThreadStatus();
		return runningThreads.size() < numberOfThreads;
	}

	/**
	 * Drops finished threads from the running map; the first failed one ends the backup with an
	 * exception.
	 */
	private void updateRunningThreadStatus() throws KLMException {
		Iterator<String> itRunningThreadNames = runningThreads.keySet().iterator();
		while (itRunningThreadNames.hasNext()) {
			TablePageThread tablePageThread = runningThreads.get(itRunningThreadNames.next());
			IProgress.State state = tablePageThread.getProgress();
			if (state.equals(IProgress.State.FAILED)) {
				// The failed entry is removed before the throw, so pruning stops here and other
				// finished threads stay in the map until the next call.
				itRunningThreadNames.remove();
				throw new KLMException("Error while taking the backup.");
			}
			if (state.equals(IProgress.State.SUCESSFUL)) {
				itRunningThreadNames.remove();
			}
		}
	}

	public void printStatus() {
		debug.trace("all", CLASS_NAME, "printStatus", "allThreads=" + allThreads);
		debug.trace("all", CLASS_NAME, "printStatus", "runningThreads=" + runningThreads);
	}

	public boolean isProcessingComplete() throws KLMException {
		updateRunningThreadStatus();
		printStatus();
		// True once every registered thread has reported success; a thread in any other state
		// keeps it false.
		return runningThreads.size() == 0;
	}
}
