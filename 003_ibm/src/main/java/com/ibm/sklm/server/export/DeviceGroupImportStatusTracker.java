/*
 * Limits how many device group import threads run at once and reports when all have finished.
 * Callers register a thread before starting it, poll canStartNewThread for a free slot, and poll
 * isProcessingComplete for the end. Both polls first drop finished threads from the running map by
 * reading each thread's progress state, and a failed thread is dropped and turned into a
 * KLMException. Every method is synchronized on the tracker, so the two collections change under
 * one lock.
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

/**
 * Tracks the running device group import threads and limits how many run at once.
 */
public class DeviceGroupImportStatusTracker {
	private static final String CLASS_NAME = DeviceGroupImportStatusTracker.class.getName();
    private static KMSDebug debug = KMSDebug.getInstance();
    
	/**
	 * Static, so every tracker shares this slot limit; with 4, canStartNewThread returns false
	 * while four registered threads are still running.
	 */
	public static int numberOfThreads = 4;

	List<DeviceGroupImportThread> allThreads = new ArrayList<DeviceGroupImportThread>();
	/**
	 * Keyed by thread name, so two threads with the same name take one slot.
	 */
	Map<String, DeviceGroupImportThread> runningThreads = new ConcurrentHashMap<String, DeviceGroupImportThread>();

	public synchronized void registerThread(DeviceGroupImportThread deviceGroupImportThread) {
		allThreads.add(deviceGroupImportThread);
		runningThreads.put(deviceGroupImportThread.getName(), deviceGroupImportThread);
	}

	public synchronized void deRegisterThread(ImportFileThread importFileThread) {
		runningThreads.remove(importFileThread.getName());
	}

	public synchronized boolean canStartNewThread() throws KLMException {
		updateRunningThreadStatus();
		if (runningThreads.size() < numberOfThreads) {
			return true;
		}
		return false;
	}

	private synchronized void updateRunningThreadStatus() throws KLMException {
		Set<String> runningThreadNames = runningThreads.keySet();
		Iterator<String> itRunningThreadNames = runningThreadNames.iterator();
		while(itRunningThreadNames.hasNext()) {
			DeviceGroupImportThread importFileThread = runningThreads.get(itRunningThreadNames.next());
			IProgress.State state = importFileThread.getProgress();
			if (state.equals(IProgress.State.FAILED)) {
				// Removing through the key-set iterator removes the map entry. The exception ends
				// the pass, so threads after this one are only checked on the next poll.
				itRunningThreadNames.remove();
				throw new KLMException("Error while importing.." + importFileThread.getName());
			} else if (state.equals(IProgress.State.SUCESSFUL)) {
				itRunningThreadNames.remove();
			}
		}
	}

	public synchronized void printStatus() {
		debug.trace("all",CLASS_NAME, "printStatus", "allThreads="+allThreads);
		debug.trace("all",CLASS_NAME, "printStatus", "runningThreads="+runningThreads);
	}

	public synchronized boolean isProcessingComplete() throws KLMException {
		updateRunningThreadStatus();
		printStatus();
		if (runningThreads.size() == 0) {
			return true;
		}
		return false;
	}
	
}
