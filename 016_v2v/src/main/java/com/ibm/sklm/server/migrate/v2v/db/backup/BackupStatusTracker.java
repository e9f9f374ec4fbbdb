/*
 * Limits and monitors parallel table page threads. Callers register each thread they start, ask
 * canStartNewThread before starting another, and poll isProcessingComplete until it returns true.
 * Both queries first remove threads that report SUCESSFUL, and throw KLMException as soon as they
 * meet one that reports FAILED.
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

public class BackupStatusTracker {

	private static final String CLASS_NAME = BackupStatusTracker.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Static, so the int constructor changes the limit for every tracker, not just the new one;
	 * the default is 4.
	 */
	private static int numberOfThreads = 4;
	List<TablePageThreadV2V> allThreads = new ArrayList<TablePageThreadV2V>();
	/**
	 * Keyed by thread name, so a second thread with the same name replaces the first;
	 * ConcurrentHashMap lets the key-set iterator remove entries during the scan.
	 */
	Map<String, TablePageThreadV2V> runningThreads = new ConcurrentHashMap<String, TablePageThreadV2V>();

	public BackupStatusTracker() {
	}

	public BackupStatusTracker(int backupThreads) {
		numberOfThreads = backupThreads;
	}

	public void registerThread(TablePageThreadV2V tablePageThread) {
		// allThreads is never pruned and is kept only for printStatus.
		allThreads.add(tablePageThread);
		runningThreads.put(tablePageThread.getName(), tablePageThread);
	}

	public void deRegisterThread(TablePageThreadV2V tablePageThread) {
		runningThreads.remove(tablePageThread.getName());
	}

	public boolean canStartNewThread() throws KLMException {
		updateRunningThreadStatus();
		// For example, with a limit of 4 and four threads still INPROGRESS after pruning, this
		// returns false.
		if (runningThreads.size() < numberOfThreads) {
			return true;
		}
		return false;

	}

	private void updateRunningThreadStatus() throws KLMException {
		Set<String> runningThreadNames = runningThreads.keySet();
		Iterator<String> itRunningThreadNames = runningThreadNames.iterator();
		while (itRunningThreadNames.hasNext()) {
			TablePageThreadV2V tablePageThread = runningThreads.get(itRunningThreadNames.next());
			IProgress.State state = tablePageThread.getProgress();
			if (state.equals(IProgress.State.FAILED)) {
				// The failed thread is dropped before throwing, so threads not yet reached in this
				// pass are left unchecked.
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
		if (runningThreads.size() == 0) {
			return true;
		}
		return false;
	}
}
