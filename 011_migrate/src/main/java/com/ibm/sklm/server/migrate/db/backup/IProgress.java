/*
 * Reports a worker's current state through getProgress as one of the four State values.
 */
package com.ibm.sklm.server.migrate.db.backup;

public interface IProgress {
	/**
	 * A worker goes CREATED, then INPROGRESS, and ends SUCESSFUL or FAILED.
	 */
	public enum State {
		CREATED, INPROGRESS, SUCESSFUL, FAILED
	};

	public State getProgress();
}
