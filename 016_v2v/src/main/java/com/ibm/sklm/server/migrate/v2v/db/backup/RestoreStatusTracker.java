/*
 * Limits how many restore page threads run at once and reports when all of them have finished.
 * Callers register each started thread, poll canStartNewThread before starting another, and poll
 * isProcessingComplete to wait for the end. Both polls first read each running thread's progress
 * and drop finished threads from the running map. allThreads keeps every registered thread for the
 * status trace, while runningThreads is keyed by thread name, so two threads with the same name
 * share one entry.
 */
package com.ibm.sklm.server.migrate.v2v.db.backup;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RestoreStatusTracker {

	private static final String CLASS_NAME = RestoreStatusTracker.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Static, so a value passed to the int constructor becomes the limit for every tracker in the
	 * process; the default is 2.
	 */
	private static int numberOfThreads = 2;

	List<RestorePageThread> allThreads = new ArrayList<RestorePageThread>();

	Map<String, RestorePageThread> runningThreads = new ConcurrentHashMap<String, RestorePageThread>();

	public RestoreStatusTracker() {
	}

	public RestoreStatusTracker(int restoreThreads) {
		numberOfThreads = restoreThreads;
	}

	public void registerThread(RestorePageThread tablePageThread) {
		allThreads.add(tablePageThread);
		runningThreads.put(tablePageThread.getName(), tablePageThread);
	}

	public void deRegisterThread(RestorePageThread tablePageThread) {
		runningThreads.remove(tablePageThread.getName());
	}

	/**
	 * Example: with a limit of 2 and two threads still in progress, returns false; once one
	 * reports SUCESSFUL it is dropped and this returns true.
	 */
	public boolean canStartNewThread() throws KLMException {
		updateRunningThreadStatus();

		if (runningThreads.size() < numberOfThreads) {
			return true;
		}

		return false;
	}

	/**
	 * Removing through the key set iterator deletes the entry from the map. A FAILED thread is
	 * removed and the throw ends the scan, so entries not yet visited keep their old status until
	 * the next call.
	 */
	private void updateRunningThreadStatus() throws KLMException {
		Set<String> runningThreadNames = runningThreads.keySet();
		Iterator<String> itRunningThreadNames = runningThreadNames.iterator();

		while (itRunningThreadNames.hasNext()) {
			RestorePageThread tablePageThread = runningThreads.get(itRunningThreadNames.next());
			IProgress.State state = tablePageThread.getProgress();
			if (state.equals(IProgress.State.FAILED)) {
				itRunningThreadNames.remove();
				throw new KLMException("Error while taking the backup.");
			} else if (state.equals(IProgress.State.SUCESSFUL)) {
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
		if (runningThreads.size() == 0) {
			return true;
		}
		return false;
	}
}
