/*
 * Limits how many ImportFileThread instances run at once and tells a polling caller when all of
 * them have finished. Callers register each thread, ask canStartNewThread before starting another,
 * and call isProcessingComplete while waiting. Both checks first sweep the running map: successful
 * threads are dropped, and a failed one causes a KLMException. Every public method is synchronized
 * on the tracker.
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

public class ImportStatusTracker {
	private static final String CLASS_NAME = ImportStatusTracker.class
			.getName();
	private static KMSDebug debug = KMSDebug.getInstance();

	public static int numberOfThreads = 4;
	List<ImportFileThread> allThreads = new ArrayList<ImportFileThread>();
	/**
	 * Keyed by thread name. A registered thread counts against the limit even before it is
	 * started, and a second thread with the same name replaces the first.
	 */
	Map<String, ImportFileThread> runningThreads = new ConcurrentHashMap<String, ImportFileThread>();

	public synchronized void registerThread(ImportFileThread importFileThread) {
		allThreads.add(importFileThread);
		runningThreads.put(importFileThread.getName(), importFileThread);

	}

	public synchronized void deRegisterThread(
			ImportFileThread importFileThread) {
		runningThreads.remove(importFileThread.getName());
	}

	public synchronized boolean canStartNewThread() throws KLMException {
		updateRunningThreadStatus();
		// With the default limit of 4, three threads still running after the sweep allows one more
		// to start.
		if (runningThreads.size() < numberOfThreads) {
			return true;
		}
		return false;
	}

	/**
	 * Removing through the key set iterator removes the entry from the map. A thread that is
	 * FAILED, or that has ended while still INPROGRESS, is removed and reported by throwing at
	 * once, which leaves later entries for the next sweep.
	 */
	private synchronized void updateRunningThreadStatus() throws KLMException {
		Set<String> runningThreadNames = runningThreads.keySet();
		ImportFileThread importFileThread;
		IProgress.State state;
		for (Iterator<String> itRunningThreadNames = runningThreadNames
				.iterator(); itRunningThreadNames.hasNext();) {
			importFileThread = runningThreads.get(itRunningThreadNames.next());
			state = importFileThread.getProgress();
			if (state.equals(IProgress.State.FAILED)
					|| (!importFileThread.isAlive() && state
							.equals(IProgress.State.INPROGRESS))) {
				itRunningThreadNames.remove();
				throw new KLMException("Error while importing.."
						+ importFileThread.getName());
			} else if (state.equals(IProgress.State.SUCESSFUL)) {
				itRunningThreadNames.remove();
			}
		}
	}

	public synchronized void printStatus() {
		debug.trace("all", CLASS_NAME, "printStatus", "allThreads=" + allThreads);
		debug.trace("all", CLASS_NAME, "printStatus", "runningThreads="
				+ runningThreads);
	}

	public synchronized boolean isProcessingComplete() throws KLMException {
		updateRunningThreadStatus();
		printStatus();
		// Processing counts as finished only when no thread remains; a failure surfaces as the
		// exception from the sweep rather than as a false result.
		if (runningThreads.size() == 0) {
			return true;
		}
		return false;
	}
}
