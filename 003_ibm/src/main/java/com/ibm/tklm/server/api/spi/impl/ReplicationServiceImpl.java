/*
 * Serves replication requests by checking the caller's Backup permission and then delegating to
 * the ReplicationHandler singleton, returning its results unchanged. The authorization service and
 * data store are fetched once in the constructor. The data store is used only by the guard that
 * refuses to replicate while a master key change is running or pending. replicate is the only call
 * guarded that way; start, stop and status go straight to the handler after the permission check.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.sklm.server.migrate.backup.BackupHandler;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.mbeanclient.KLMConstants;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.ReplicationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.replication.handlers.ReplicationHandler;

import java.util.ArrayList;

public class ReplicationServiceImpl implements ReplicationServiceSpi {

	private static final String CLASS_NAME = ReplicationServiceImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	private AuthorizationService authService;
    private DataStoreLocal dataStore;
	
	/**
	 * Traces and rethrows the original KLMException if either service cannot be obtained, so
	 * construction fails rather than producing an instance with these fields unset.
	 */
	public ReplicationServiceImpl() throws KLMException {
		
		try {
			authService  = ServiceFactory.getAuthorizationService();
			dataStore = APIUtil.getDataStore();
			
		} catch (KLMException ex) {
			
			debug.trace("replication", CLASS_NAME, "ReplicationServiceImpl()", ex);
			throw ex;
		}
	}
	
	@Override
	public ArrayList replicate(KLMUserSession user, String hostname, Integer port)
			throws KLMException {
		
		debug.serviceEntry("replication", CLASS_NAME,  "replicate");
		authService.checkPermission(user, KLMOperation.Backup, null);
		// Runs after the permission check and before any work. It throws instead of returning a
		// flag, so a busy key-management state aborts the call before any replication is
		// attempted.
		isDGKMOrMKMRunning();
		
		ArrayList resultArray = null;
		try {
			// A null hostname selects replicateAll. The two ifs test opposite conditions on a
			// hostname that does not change, so exactly one branch runs.
			if (hostname == null) {
				// replicate to all the child host/ports
				resultArray = ReplicationHandler.getInstance().replicateAll();
			}if (hostname != null)  {
				resultArray = ReplicationHandler.getInstance().replicateOne(hostname, port);
				// The single-target result is read by position: index 0 is the host, 1 the port, 2
				// the return code. These are traced only when all three are present, as in [hostA,
				// 443, 0].
				if (resultArray.size() >= 3) {
					String host = (String)resultArray.get(0);
					debug.trace("replication", CLASS_NAME, "replicate()", "result - host = " + host);
					int portnum = (Integer)resultArray.get(1);
					debug.trace("replication", CLASS_NAME, "replicate()", "result - port = " + portnum);
					int rc = (Integer)resultArray.get(2);
					debug.trace("replication", CLASS_NAME, "replicate()", "result - rc = " + rc);
				}
			}
		} catch (KLMException e) {
			// The exit trace records the exception before it is rethrown, so the trace shows how
			// the call ended.
			debug.serviceExit("replication", CLASS_NAME, "replicate", e);
			throw e;
		}
		
		debug.serviceExit("replication", CLASS_NAME, "replicate");
		return resultArray;
	}

	@Override
	public int startReplication(KLMUserSession user) throws KLMException {
		
		debug.serviceEntry("replication", CLASS_NAME,  "startReplication");
		authService.checkPermission(user, KLMOperation.Backup, null);
		
		int startResult = ReplicationHandler.getInstance().startReplication();
		
		debug.serviceExit("replication", CLASS_NAME, "startReplication");
		
		return startResult;
	}

	@Override
	public int stopReplication(KLMUserSession user) throws KLMException {
		
		debug.serviceEntry("replication", CLASS_NAME,  "stopReplication");
		authService.checkPermission(user, KLMOperation.Backup, null);
		
		int stopResult = ReplicationHandler.getInstance().stopReplication();
		
		debug.serviceExit("replication", CLASS_NAME, "stopReplication");
		
		return stopResult;
	}

	@Override
	public ArrayList statusReplication(KLMUserSession user) throws KLMException {
		
		debug.serviceEntry("replication", CLASS_NAME,  "statusReplication");
		authService.checkPermission(user, KLMOperation.Backup, null);
		
		ArrayList statusArray = ReplicationHandler.getInstance().statusReplication();
		
		debug.serviceExit("replication", CLASS_NAME, "statusReplication");
		
		return statusArray;
	}

	/**
	 * Takes no user session and makes no permission check; it only relays the handler's status.
	 */
	@Override
	public Boolean getReplicationStatus() throws KLMException {
		
		debug.serviceEntry("replication", CLASS_NAME,  "getReplicationStatus");
		
		Boolean status = ReplicationHandler.getInstance().getReplicationStatus();
		
		debug.serviceExit("replication", CLASS_NAME, "getReplicationStatus");
		
		return status;
	}
	
	/**
	 * Guard for replicate. It returns normally only when no device-group master key change is
	 * running and no device type has deviceTypeMasterKeyPending set to true. Master key management
	 * must also not be running, and the stored MKM entry, if any, must not be InProgress. In every
	 * other case it first marks the BackupHandler result as FAILURE and then throws, so that
	 * result is already set when the caller sees the error.
	 */
	public void isDGKMOrMKMRunning() throws KLMException {
      // A null array and an empty array both count as no pending device types.
      Integer[] devices = dataStore.getDeviceTypeIdsByAttribute("deviceTypeMasterKeyPending", Boolean.TRUE.toString());
      if (!DeviceTypeKeyImpl.isDGMKRunning() && (null == devices || devices.length <= 0)) {
       KMTMasterKeyMgmt entry = dataStore.searchMKMEntry();
       // The entry's status is held as an int, so it is compared with the ordinal of InProgress.
       if (MasterKeyMgmtServiceImpl.isMKMRunning() || (null != entry && entry.getStatus() == KMTMasterKeyMgmt.MKMstatus.InProgress.ordinal())) {
        BackupHandler.getInstance().setResult(KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal());
        throw new KLMException("CTGKM3366E");
       }
      } else {
       BackupHandler.getInstance().setResult(KLMConstants.BACKUP_RESTORE_RESULT.FAILURE.ordinal());
       throw new KLMException("CTGKM3366E");
      }
     }
}
