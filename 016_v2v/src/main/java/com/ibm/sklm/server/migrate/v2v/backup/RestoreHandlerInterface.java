/*
 * Restore operations that report progress, running state and a per-task result as int codes;
 * restore takes an id, the file path and a password.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import com.ibm.tklm.common.exception.KLMException;

/**
 * A restore handler: the same-version RestoreHandler or a cross-version one, chosen by
 * RestoreHandlerAdapter.
 */
public interface RestoreHandlerInterface {

	public boolean isRunning();

	public int getProgress();

	public int getResult(String restoreTaskId);

	public String getRestoreFilePath();

	public int restore(String restoreId, String restoreFilePath, String password) throws KLMException;
}
