/*
 * Runs as a periodic agent service that watches the HADR replication state of the local instance
 * and reacts according to whether this instance is configured as primary, standby, node or
 * standalone. performService is the entry point: on first use it builds a command helper and a
 * priority-keyed map of cluster members, then reloads the local instance record from the database,
 * refreshes per-instance HADR status rows by querying each primary and standby agent over TLS
 * sockets, and dispatches to a role routine unless a maintenance flag in the multi-master config
 * is set. State kept across cycles lives in the single shared instance: the cached local record,
 * its acting-primary flag, the command helper and the initialization flag. Helper methods ping
 * remote agents with protocol 2.0 requests, and checkForPrimaryConnectivity runs a takeover
 * sequence when the acting primary's agent stays unreachable.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.ConnectionFactory;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceStatusEntity;
import com.ibm.sklm.agent.notification.NotificationEvent;
import com.ibm.sklm.agent.notification.NotificationServiceImpl;
import com.ibm.sklm.agent.service.api.AbstractAgentService;
import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

/**
 * This class enables cluster auto takeover when primary DB is not reachable from
 * standby nodes.
 */
public class HADRTakeoverServiceImpl extends AbstractAgentService {
	/**
	 * Result codes for this service, with negative values marking failure states; performService
	 * itself returns 0 when HADR is connected and RET_CODE_STANDBY_TAKEOVER_SUCCESSFUL (3) while
	 * the maintenance flag is set.
	 */
	public static final int RET_CODE_PRIMARY_RUNNING = 0;
	public static final int RET_CODE_STANDBY_ALREADY_TAKENOVER = 1;
	public static final int RET_CODE_STANDBY_NOT_READY = -2;
	public static final int RET_CODE_STANDBY_TAKEOVER_SUCCESSFUL = 3;
	public static final int RET_CODE_STANDBY_TAKENOVER_FAILED = -4;
	
	private static final String PLUGIN_NAME = "AGENT";
	/**
	 * Substring searched for in the status command output to decide whether the local database
	 * already runs in the standby role; it is matched with indexOf, so the spacing must match the
	 * command output exactly.
	 */
	private static final String HADR_STANDBY_ROLE = "HADR_ROLE = STANDBY";
	private static AgentLogger debug = AgentLogger.getInstance();
	private static String CLASS_NAME = HADRTakeoverServiceImpl.class.getName();

	/**
	 * Ordinal of KMTMultiMasterInstance.HADR_TYPE for this instance, refreshed from the database
	 * by getInstanceMode at the start of every performService call.
	 */
	private int instanceMode = 0;
	private String serviceName = "TakeOverService";
	/**
	 * Fallback schedule period in seconds, returned by getInterval when
	 * agent.takeover.svc.interval is not configured or cannot be read.
	 */
	private long interval = 300;
	/**
	 * Seconds slept between primary agent pings in checkForPrimaryConnectivity; being static, it
	 * is overwritten there by a larger configured value, and that value persists for later checks.
	 */
	private static long TAKEOVER_CHECK_INTERVAL = 300;//5 mins
	/**
	 * Number of primary pings made before takeover; static and replaced in
	 * checkForPrimaryConnectivity by a configured count larger than MIN_TAKEOVER_CHECK_TRIES.
	 */
	private static long TAKEOVER_CHECK_TRIES = 3;//times
	/**
	 * Lower bounds that configured values must strictly exceed to replace the defaults, so an
	 * interval of 60 seconds or a single try leaves the current values unchanged.
	 */
	private static long MIN_TAKEOVER_CHECK_INTERVAL = 60;//seconds
	private static long MIN_TAKEOVER_CHECK_TRIES = 1;//times

	/**
	 * Cached record of this agent's own instance: read from agent config the first time it is
	 * null, then replaced by a fresh database copy on every getInstanceMode call.
	 */
	private KMTMultiMasterInstance mmInst = null;
	/**
	 * Cluster members keyed by standby priority index, with the primary stored under key 0; a
	 * standby whose index equals an existing key replaces that entry, including the primary at 0.
	 */
	private Map<Integer, KMTMultiMasterInstance> sortedStandByMap = null;
	private AbstractAgentCmdExecUtil cmdExecUtil = null;
	/**
	 * Shared instance handed out by getInstance, so the cached fields below survive from one
	 * service cycle to the next.
	 */
	private static HADRTakeoverServiceImpl _instance = null;
	/**
	 * Whether this instance currently acts as primary; loaded from the stored record by
	 * getInstanceMode and set to true in memory by runStandbyModeService after it opens a database
	 * connection.
	 */
	private boolean isActingPrimary = false;
	
	private AgentConfigHelper helper = AgentConfigHelper.getInstance();
	
	/**
	 * Set only after loadInstanceDetails succeeds; it stays false when loading throws, so the next
	 * performService call tries the setup again.
	 */
	private boolean isInitialized = false;

	/**
	 * Private so that callers obtain the object only through getInstance.
	 */
	private HADRTakeoverServiceImpl() throws AgentException {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static HADRTakeoverServiceImpl getInstance() throws KLMException {
		if (_instance == null) {
			_instance = new HADRTakeoverServiceImpl();
		}
		return _instance;
	}

	/**
	 * Builds a map from standby priority index to instance: the configured primary goes in at key
	 * 0 (RET_CODE_PRIMARY_RUNNING), then each standby from the reloaded agent config is refreshed
	 * from the database and stored under its priority index. Example: standbys with indexes 1 and
	 * 2 give keys 0, 1 and 2. With no standbys the map holds only the primary.
	 */
	private Map<Integer, KMTMultiMasterInstance> loadSortedStandbyMap() throws AgentException {
		String methodName = "loadSortedStandbyMap()";
		Map<String, KMTMultiMasterInstance> standByMap = helper.getInstanceConfig(true).getStandByNodeMap();
		Map<Integer, KMTMultiMasterInstance> instSortedMap = new HashMap<Integer, KMTMultiMasterInstance>();
		Iterator<KMTMultiMasterInstance> it = null;
		KMTMultiMasterInstance mmInstStandby = null;
		KMTMultiMasterInstance mmPrimary = helper.getInstanceConfig(false).getPrimary();
		instSortedMap.put(RET_CODE_PRIMARY_RUNNING, mmPrimary);
        if (standByMap != null && !standByMap.isEmpty()) {
        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "standBy count :" + standByMap.size());
        	it = standByMap.values().iterator();
        	while (it.hasNext()) {
        		mmInstStandby = it.next();
        		// Refreshed from the database so the priority index used as the key is the stored
        		// one; if the reload fails, the config copy is kept and its index is used.
        		mmInstStandby = reloadMMInstance(mmInstStandby);
        		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, " Priority index :" + mmInstStandby.getStandbyPriorityIndex());
        		instSortedMap.put(mmInstStandby.getStandbyPriorityIndex(), mmInstStandby);
        	}
        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "standBy list :" + instSortedMap.size());
        	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "standBy list content :" + instSortedMap);
        	return instSortedMap;
        }

		return instSortedMap;
	}

	/**
	 * Swaps the given instance for the row found by its host name, copying the caller's database
	 * password onto the new object first. Returns the input unchanged when it is null, when no row
	 * comes back, or when any exception occurs; the connection is closed in every case.
	 */
	private KMTMultiMasterInstance reloadMMInstance(KMTMultiMasterInstance inst){
		String methodName = "reloadMMInstance(mmInst)";
		Connection conn = null;
		if(inst == null){
			return inst;
		}
		// Host names go to the trace only when secret display is enabled, otherwise a masked
		// placeholder is logged; the same pattern recurs in every method that logs a host.
		if(PropertyChecker.shouldDisplaySecretTags()){
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "reloading multimaster instance object for Host :" + inst.getIpHostname());
		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "reloading multimaster instance object for Host : ******");
		}
		try {
			conn =  SKLMAgentUtil.getConnection();
			// Captured before the lookup so the password held by the in-memory object is carried
			// over to the database copy that replaces it.
			String dbPass = inst.getDbPassword();
			KMTMultiMasterInstance tempInst = KMTMultiMasterInstanceEntity.getInstance().getMultiMasterInstance(conn, inst.getIpHostname());
			if(tempInst != null){
				tempInst.setDbPassword(dbPass);
				inst = tempInst;
			}
		} catch (Exception ex) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to reload instance object, Error while reloading mm instace object, returning as is");
		} finally {
			SKLMAgentUtil.closeConnection(conn);
		}
		return inst;
	}

	/**
	 * Returns this instance's HADR type ordinal after refreshing mmInst from the database, and
	 * updates isActingPrimary as a side effect, so it must run before that flag is read. The self
	 * record is taken from agent config only when mmInst is still null.
	 */
	private int getInstanceMode() throws AgentException {
		if(mmInst == null){
			mmInst = helper.getInstanceConfig(false).getSelf();
		}
		mmInst = reloadMMInstance(mmInst);
		isActingPrimary = mmInst.getActingPrimary();
		return mmInst.getHadrType();//self instance mode
	}

	/**
	 * One-time setup called by performService: creates the command helper used by
	 * runStandbyModeService and builds sortedStandByMap. Any failure is wrapped in an
	 * AgentException and leaves isInitialized false.
	 */
	private void loadInstanceDetails() throws AgentException {
		String methodName = "loadInstanceDetails";
		try {
			cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();
			sortedStandByMap = loadSortedStandbyMap();
			isInitialized = true;
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "error while loading init data", e);
			throw new AgentException(e);
		}
	}

	/**
	 * Returns name of the service
	 */
	@Override
	public String getName() {
		return serviceName;
	}

	/**
	 * Valid for every n number of <tt>seconds</tt>
	 */
	@Override
	public long getInterval() {
		// Reads agent.takeover.svc.interval from the reloaded config on every call and parses it
		// as seconds. When the key is absent or the read throws KLMException, the 300-second field
		// default is returned; a non-numeric value throws NumberFormatException out of this
		// method, since only KLMException is caught.
		Config config = TKLMUtil.getConfig(true);
		String intervalStr = null;
		try {
			intervalStr = (String) config.get("agent.takeover.svc.interval");
			if (intervalStr != null) {
				return Long.parseLong(intervalStr);
			}
		} catch (KLMException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "getInterval",
							"Error while reading the interval", e);
		}
		return interval;
	}

	/**
	 * Setup is done lazily on the first performService call rather than here.
	 */
	@Override
	public void initService(AgentConfigHelper agentConfig, Map customProps) throws AgentException {
		//nothing to do here
	}

	/**
	 * Runs one cycle. The order matters: lazy setup, then getInstanceMode (which sets
	 * isActingPrimary), then the HADR status check. When the local status output shows
	 * HADR_CONNECT_STATUS = CONNECTED, the maintenance and change-tracking flags are cleared and
	 * the cycle returns 0, refreshing status rows only when the passed selfInst is a primary.
	 * Otherwise status rows are refreshed, the flags are read, and the role routine is chosen from
	 * instanceMode read from the database.
	 */
	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst) throws AgentException {
		String methodName = "performService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int retVal = 0;
		
		if(!isInitialized){
			loadInstanceDetails();
		}
		instanceMode = getInstanceMode();
 	    boolean isMaintenance = false;
 	    boolean db2PwdChange = false;
        // Multi-master config, reloaded here and shared by the flag deletes and reads that follow.
        MMConfig mmConf = TKLMUtil.getMMConfig(true);
		// A fresh command helper runs the status query; the cached cmdExecUtil is the one
		// runStandbyModeService uses.
		AbstractAgentCmdExecUtil cmdUtil = AbstractAgentCmdExecUtil.newInstance();
		String runHADRStatusCmd = cmdUtil.getDb2HadrStatus();
		// A null result, or output without the connected marker, falls through to status refresh
		// and role handling below.
		if (runHADRStatusCmd != null
				&& runHADRStatusCmd.indexOf("HADR_CONNECT_STATUS = "
						+ "CONNECTED") >= 0) {
			String hadrConnectionStatus = "CONNECTED";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "hadrConnectionStatus = " + hadrConnectionStatus + " , Removing maintenance Flag from MM Config");
			try {
				// Connection is back, so flags left by an earlier takeover are removed and written
				// back; a failure here is only traced and the method still returns 0.
				mmConf.delete("maintenanceOperation");
				mmConf.delete("TakeoverChangesetTracking");
				mmConf.write();
			} catch (Exception e) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Exception while deleting the property", e);
			}
			
			if(selfInst.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()){
				getAndUpdateDBForClusterInstancesHADRStatus();
			}
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "No Need to perform takeover service as HADR status is green");
			retVal = 0;
			return retVal;
		}
		// Reached only when HADR is not reported connected; status rows are refreshed for every
		// role before any decision is made.
		getAndUpdateDBForClusterInstancesHADRStatus();
       
		try {
			String propertyValue = (String) mmConf
					.get("maintenanceOperation");
			// Only the text true, in any letter case, turns a flag on; a missing or different
			// value, or a read error, leaves it false.
			if (propertyValue != null && propertyValue instanceof String
					&& "true".equalsIgnoreCase(propertyValue.toString())) {
				isMaintenance = true;

			}
			String db2PasswordChange = (String) mmConf
					.get("Db2PasswordChangeActivity");
			if (db2PasswordChange != null && db2PasswordChange instanceof String
					&& "true".equalsIgnoreCase(db2PasswordChange.toString())) {
				db2PwdChange = true;

			}
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Exception while reading the property", e);
		}
		// Both primary and standby types run runPrimaryModeService while acting as primary, unless
		// a database password change is flagged. When not acting primary, a standby runs standby
		// handling, and a primary does so only when change-set tracking is not set. Node and any
		// other type go to routines that return 0.
		if (!isMaintenance) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Is acting primary : " + isActingPrimary);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "instanceMode : " + instanceMode);

			if (instanceMode == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
				//Primary Mode
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Running for primary node.");
				if (isActingPrimary) {
					if (db2PwdChange) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Do Nothing ! Password change in progress.");

					} else {
						retVal = runPrimaryModeService();
					}
				} else {//NOT acting primary
					// check whether it is autotakeover
		            try {
						// A primary that no longer acts as primary returns to the standby role
						// only when TakeoverChangesetTracking is absent or not a String; a value
						// of true just traces, and any other String value does nothing and leaves
						// retVal at 0.
						Object isTrackingEnabled = mmConf
								.get("TakeoverChangesetTracking");
						if (isTrackingEnabled != null
								&& isTrackingEnabled instanceof String) {
							if ("true".equalsIgnoreCase(isTrackingEnabled
									.toString())) {
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
										"Do not start change role to standby as"
												+ " takeover was started with tracking");

							}
						} else {
							retVal = runStandbyModeService();
						}
					} catch (KLMException e) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Exception while reading the property", e);
					}
				}
			} else if (instanceMode == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				//stand by mode
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Running for stand by node.");
				if (isActingPrimary) {
					if (db2PwdChange) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Do Nothing ! Password change in progress.");

					} else {

						retVal = runPrimaryModeService();
					}
				} else {
					retVal = runStandbyModeService();
				}
			} else if (instanceMode == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
				//Node Service
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"Running for node.");
				retVal = runNodeService();
			} else {
				//Stand alone service
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Running for stand alone.");
				retVal = runStndAloneService();
			}

		} else {
			// While maintenance is flagged, all role handling is skipped and the cycle reports 3
			// (RET_CODE_STANDBY_TAKEOVER_SUCCESSFUL).
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "isMaintenance flag is true, skipping takeover service execution");
			retVal = RET_CODE_STANDBY_TAKEOVER_SUCCESSFUL;
		}
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
				"exiting with return code : " + retVal);

		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return retVal;

	}

	@Override
	public void destroyService() throws AgentException {
		String methodName = "destroyService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	/**
	 * Probes the local database: a failed connection, a null connection or a read-only connection
	 * all count as primary down, and the connection is closed right after the probe. The probe
	 * result only affects tracing; the method returns 0 in every case.
	 */
	public int runPrimaryModeService() throws AgentException {
		String methodName = "runPrimaryModeService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		
		Connection dbConn = null;
		int retVal = 0;
		boolean isPrimaryDown = false;
		int count = 0;
		KMTMultiMasterInstance standByInst = null;
		
		try {
			dbConn = SKLMAgentUtil.getConnection();
			//test for readonly
			isPrimaryDown = (dbConn==null ? true: ConnectionFactory.isConnectionReadonly(dbConn));
		} catch(AgentException e) {
			isPrimaryDown = true;
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Primary DB connection failed.");
		} finally {
			SKLMAgentUtil.closeConnection(dbConn);
		}
		
		if(!isPrimaryDown) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Primary db Up and running, check for connectivity with Standby.");
		}
		
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return retVal;
	}
	

	/**
	 * Asks the agent at host and port to take over, over a TLS socket from SKLMAgentUtil. Returns
	 * true only when a response arrives with status 0, and then records that host as actingPrimary
	 * in the multi-master config. A null response, a non-zero status or any exception returns
	 * false. The client is closed in finally, and a close error is only traced.
	 */
	private boolean sendTakeoverRequest(String hostName, int agentPort) {

		String methodName = "sendTakeoverRequest(host,port)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		boolean retVal = false;
		
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Sending takeover request to host : " + hostName
							+ " on port : " + agentPort);
		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Sending takeover request to host : ****** on port : "
							+ agentPort);
		}
		AgentClient aClient = null;
		AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
		AgentGenericResPayload resPayload = null;
		SSLSocketFactory sf = null;

		// protocol version 2.0, auto takeover request
		reqPayload.setRequestHeader(new AgentRequestHeader("2.0", 16));
		try {
			sf = SKLMAgentUtil.loadSocketfactory();
			aClient = new AgentClient(hostName, agentPort, sf);
			resPayload = (AgentGenericResPayload) aClient
					.processRequest(reqPayload);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Request process complete, checking response object.");
			if (resPayload != null) {
				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Takeover response from : " + hostName
									+ ", response status : "
									+ resPayload.getResponseHeader()
											.getResponseStatus()
									+ ", response message : "
									+ resPayload.getResponseHeader()
											.getMessage());
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Takeover response from : ******"
									+ ", response status : "
									+ resPayload.getResponseHeader()
											.getResponseStatus()
									+ ", response message : "
									+ resPayload.getResponseHeader()
											.getMessage());
				}
				if (resPayload.getResponseHeader().getResponseStatus() == 0) {
					retVal = true;
					// Written so that readers of actingPrimary, such as
					// checkForPrimaryConnectivity, target the host that took over.
					MMConfig mmConf = TKLMUtil.getMMConfig(true);
					mmConf.add("actingPrimary", hostName);
					mmConf.write();
					if (PropertyChecker.shouldDisplaySecretTags()) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Takeover done by : " + hostName
										+ " successfully.");
					} else {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Takeover done by : ****** successfully.");
					}
				} else {
					retVal = false;
					if (PropertyChecker.shouldDisplaySecretTags()) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Takeover by : " + hostName + " failed.");
					} else {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Takeover by : ****** failed.");
					}
				}

			} else {
				retVal = false;
				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Takeover by : " + hostName + " failed.");
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Takeover by : ****** failed.");
				}
			}
		} catch (Exception ex) {
			retVal = false;
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"connection to host : " + hostName + " failed.", ex);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"connection to host : ****** failed.", ex);
			}
		} finally {
			if (aClient != null) {
				try {
					aClient.closeAgentClient();
				} catch (AgentException ae) {
					if (PropertyChecker.shouldDisplaySecretTags()) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Error in takeover request while closing connection to : "
										+ hostName + " .", ae);
					} else {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Error in takeover request while closing connection to : ****** .",
								ae);
					}
				}
			}
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return retVal;
	}

	//stand by 
	public int runStandbyModeService() throws AgentException {
		// Runs the status command and treats the node as already standby when its return code
		// differs from -1492 and the combined output contains the standby role line. In that case
		// a node that is not acting primary sets isActingPrimary to true in memory once it can
		// open its database connection; getInstanceMode overwrites the flag on the next cycle.
		// Otherwise HADR is started as standby and that command's return code becomes the result.
		// An AgentException is traced and 0 is returned.
		String methodName = "runStandbyModeService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int retVal = 0;

		try {
			int cmdRetCode = cmdExecUtil.execDB2PD();
			// Standard output and error output are joined so the role line is found in either
			// stream.
			String retContent = cmdExecUtil.getCommandContent()
					+ cmdExecUtil.getErrorContent();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Return code for db2pd : " + cmdRetCode);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, retContent);
			if (cmdRetCode != -1492
					&& (retContent == null
					|| retContent.indexOf(HADR_STANDBY_ROLE) != -1)) {
				// node already reports the standby role
				if(!isActingPrimary) {
					Connection conn = null;
					conn = SKLMAgentUtil.getDBConnectionFromMMInstance(mmInst);
					if (conn != null) {
						SKLMAgentUtil.closeConnection(conn);
						isActingPrimary  = true;//locally
					}
				}
			} else {
				// standby role not reported, start HADR as standby
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"executing start hadr as standby");
				cmdRetCode = cmdExecUtil.execDB2StartHADRasStandby();
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"return code for start HADR : " + cmdRetCode);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, cmdExecUtil
						.getCommandContent()
						+ cmdExecUtil.getErrorContent());
				// The start command's code is passed back to performService as the cycle's result.
				retVal = cmdRetCode;
			}
		} catch (AgentException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to connect to local DB, OR problem starting DB hadr " );
		}

		return retVal;
	}

	/**
	 * Finds the acting primary from the actingPrimary config key, falling back to the configured
	 * primary's host only when that read throws, then pings its agent up to TAKEOVER_CHECK_TRIES
	 * times, sleeping TAKEOVER_CHECK_INTERVAL seconds after each failure. If every try fails, it
	 * runs the takeover sequence and returns -1; otherwise it returns 0. Example with defaults: 3
	 * tries of 300 seconds give up to 900 seconds of waiting before takeover.
	 */
	private int checkForPrimaryConnectivity() throws AgentException {
		String methodName = "checkForAutotakeover()";
		int retVal = 0;
		MMConfig mmConf = TKLMUtil.getMMConfig(true);		
		Map<String, KMTMultiMasterInstance> allInstances =  helper.getInstanceConfig(false).getAllHADRNodes();
		List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>(allInstances.values());
		KMTMultiMasterInstance selfInst = helper.getInstanceConfig(false).getSelf();
		KMTMultiMasterInstance primaryInst = helper.getInstanceConfig(false).getPrimary();
		String primaryHostname = null;
		try {
			primaryHostname = (String) mmConf.get("actingPrimary");
		} catch (KLMException e1) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
					"Exception while reading the ActingPrimary property from MMConfig.properties,"+
					" Setting acting primary from agentConfig.",e1);
			primaryHostname = primaryInst.getIpHostname();
		}

		// Matching is case-insensitive; if actingPrimary is null or matches no HADR node,
		// primaryInst keeps the configured primary.
		for (KMTMultiMasterInstance inst : instances) {
			if(inst.getIpHostname().equalsIgnoreCase(primaryHostname) ) {
				primaryInst = inst;
				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
				"Acting Primary set to : " + primaryHostname);
			}
		}

		boolean isPrimaryReachable = false;
		int tries = 0;		
		long takeoverCheckIntervalLong = 0;
		long takeoverCheckTriesLong = 0;
		
		try {
			//get interval and tries values from the MMConfig.properties
			String takeoverCheckIntervalStr = (String) mmConf.get("takeoverRetryTimeInterval");
			if(takeoverCheckIntervalStr != null){
				takeoverCheckIntervalLong = Long.parseLong(takeoverCheckIntervalStr);
			}
			// Configured values replace the static defaults only when larger than the minimums:
			// takeoverRetryTimeInterval=120 sets 120, while 60 or 30 leaves the current value. A
			// parse failure skips the remaining reads, since both sit in one try block.
			if(takeoverCheckIntervalLong > MIN_TAKEOVER_CHECK_INTERVAL){
				TAKEOVER_CHECK_INTERVAL = takeoverCheckIntervalLong;
			}
			String takeoverCheckTriesStr = (String) mmConf.get("takeoverRetryFrequency");
			if(takeoverCheckTriesStr != null){
				takeoverCheckTriesLong = Long.parseLong(takeoverCheckTriesStr);
			}
			if(takeoverCheckTriesLong > MIN_TAKEOVER_CHECK_TRIES){
				TAKEOVER_CHECK_TRIES = takeoverCheckTriesLong;
			}
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
					"Exception while reading the takover property from MMConfig.properties",e);
		}
		//connection to Primary Agent
		try {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()","isPrimaryReachable :  "+isPrimaryReachable);
			debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()","tries :  "+tries);
			// The sleep follows every failed try, including the last, so a total failure waits
			// tries times interval seconds before takeover begins.
			for (tries=1; tries<=TAKEOVER_CHECK_TRIES; tries++) {
				isPrimaryReachable = pingNodeAgent(primaryInst);
				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
						"Check Agent Connectivity on Primary, Try number "+ tries +" .");
				if (isPrimaryReachable) {
					break;
				}

				//first failed try announces the coming auto takeover
				if(tries == 1){
					// Sent before the first sleep, so the minutes estimated by
					// calculateAutoTakeOverTime count from roughly this moment.
					generateAboutToSplitEvent(selfInst, primaryInst);
				} 
				Thread.sleep(TAKEOVER_CHECK_INTERVAL * 1000);//in millis				
			}
			if (isPrimaryReachable == true) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
						"Check Agent Connectivity on Primary : Connection available");
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
						"Check Agent Connectivity on Primary : Unable to connect to Primary agent." );

				//Execute takeover
				
				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
						"Unable to connect to Primary agent : executeTakeover" );
				// Takeover order: database takeover, audit, enable change-set tracking, set the
				// maintenance flag, audit, then stop HADR, wait 10 seconds, point WAS at this
				// instance's database and restart it. The maintenance flag set here makes later
				// performService cycles skip role handling until HADR reports connected and the
				// flag is cleared.
				SKLMAgentUtil.executeTakeover();
				KMTMultiMasterInstance inst = SKLMAgentUtil.getLocalMMInstanceObj();
				//Audit the event
				SKLMAgentUtil.auditMultiMasterEventSuccess(this, "Take over as primary", resource.getFormattedString("CTGKM3488I", new Object[] {inst.getIpHostname()}), null, null);
				
				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
						"Unable to connect to Primary agent : enableChangeSetTracking" );
				SKLMAgentUtil.enableChangeSetTracking();
				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
						"Unable to connect to Primary agent : updateMaintanenceFlag" );
				SKLMAgentUtil.updateMaintanenceFlag();
				
				SKLMAgentUtil.auditMultiMasterEventSuccess(this, "Record cluster in maintenance mode", resource.getString("CTGKM3516I"), null, null);
				
				// Errors in the stop, update and restart steps are traced and swallowed, so the
				// method still returns -1 once the database takeover has run.
				try {
					debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
							"Unable to connect to Primary agent : stopHADRAfterTakeover" );
					SKLMAgentUtil.stopHADRAfterTakeover();
					
					Thread.sleep(10000);//in millis
					debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
					"Unable to connect to Primary agent : updateWASAfterTakeover" );
					// Uses the cached mmInst, so getInstanceMode must have loaded it before this
					// point.
					SKLMAgentUtil.updateWASAfterTakeover(mmInst.getDbName(), mmInst.getIpHostname(), mmInst.getDbPort());
					debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
							"Unable to connect to Primary agent : restartWAS" );
					SKLMAgentUtil.restartWAS();
				} catch (Exception e) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()",
							"Do Nothing");
				} 
				
				retVal = -1;
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Publishes one notification with code CTGKM3487I naming this host and the estimated minutes
	 * until takeover, with this instance as source and the primary as target, then audits the same
	 * message. Any exception is traced and swallowed so the connectivity loop keeps going.
	 */
	private void generateAboutToSplitEvent(KMTMultiMasterInstance selfInst, KMTMultiMasterInstance primaryInst) {
		String methodName = "generateAboutToSplitEvent";
		try {
			NotificationEvent event = new NotificationEvent();
			long autoTakeoverTime = calculateAutoTakeOverTime();
			String eventData = resource.getFormattedString("CTGKM3487I", new Object[] {selfInst.getIpHostname(),autoTakeoverTime});
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "eventData = " + eventData);
			event.setEventData(eventData);
			event.setEventCode("CTGKM3487I");
			event.setEventSourceMMInstance(selfInst);
			event.setEventTargetMMInstance(primaryInst);
			Date eventTime = TKLMUtil.formatDateToUTC(new Date()); // this methods sets the date format to UTC
			event.setEventDateTime(eventTime.toString());
			NotificationServiceImpl notificationServiceImpl = NotificationServiceImpl.getInstance();
			notificationServiceImpl.publishSingleEvent(event);
			SKLMAgentUtil.auditMultiMasterEventSuccess(this, "Take over as primary", resource.getFormattedString("CTGKM3487I", new Object[] {selfInst.getIpHostname(),autoTakeoverTime}), selfInst.getIpHostname(), primaryInst.getIpHostname());
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to generate the about to split event." , e);
		}
	}
	
	/**
	 * Estimates minutes until takeover as interval times tries divided by 60 in integer
	 * arithmetic, from the same config keys, with defaults of 300 and 3 giving 15. No minimums are
	 * applied here, unlike in checkForPrimaryConnectivity. Example: 90 seconds and 5 tries give
	 * 450 / 60 = 7 minutes. Returns -1 if a read or parse fails.
	 */
	private long calculateAutoTakeOverTime() {
		String methodName = "calculateAutoTakeOverTime()";
		MMConfig mmConf = TKLMUtil.getMMConfig(true);		
		int tries = 0;		
		long takeoverCheckInterval = 300;
		long takeoverCheckTries = 3;
		long minutes = -1;
		try {
			//get interval and tries values from the MMConfig.properties
			String takeoverCheckIntervalStr = (String) mmConf.get("takeoverRetryTimeInterval");
			if(takeoverCheckIntervalStr != null){
				takeoverCheckInterval = Long.parseLong(takeoverCheckIntervalStr);
			}
			
			String takeoverCheckTriesStr = (String) mmConf.get("takeoverRetryFrequency");
			if(takeoverCheckTriesStr != null){
				takeoverCheckTries = Long.parseLong(takeoverCheckTriesStr);
			}
			minutes = (takeoverCheckInterval * takeoverCheckTries) / 60;
			
			
		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, methodName,
					"Exception while reading the takover property from MMConfig.properties",e);
		}
		return minutes;
	}
	
	private void onAutoTakeoverSuccessful() {
	}
	
	private void onAutoTakeoverfailed() {
	}
	
	/**
	 * Walks all configured nodes except this one and returns true at the first agent that answers
	 * a ping; returns false when none answer, the map is empty, or reading the config throws
	 * AgentException. mmInst must already be loaded, since its host name marks the entry to skip.
	 */
	private boolean isAnyAgentReachable() {
		String methodName = "isAnyAgentReachable";
		boolean isAnyAgentReachable = false;
        Map<String, KMTMultiMasterInstance> mmNodesMap = null;
        Iterator<KMTMultiMasterInstance> mmInstIterator = null;
        KMTMultiMasterInstance nodeInst = null;
        
		try {
			mmNodesMap = helper.getInstanceConfig(false).getAllNodes();
			debug.trace(PLUGIN_NAME, CLASS_NAME, "isAnyAgentReachable", "Checking agent connectivity. host count : " + mmNodesMap.size());
	        if (mmNodesMap != null && mmNodesMap.size() > 0){
	        	String nodeHostName = null; 
	        	String selfHostName = null;
	        	mmInstIterator = mmNodesMap.values().iterator();
	        	selfHostName = this.mmInst.getIpHostname();
	        	while(mmInstIterator.hasNext()) {
	        		nodeInst = mmInstIterator.next();
	        		nodeHostName = nodeInst.getIpHostname();
	        		// The comparison is case-sensitive, so the local host listed with different
	        		// letter case than mmInst would still be pinged.
	        		if (nodeHostName != null && !nodeHostName.equals(selfHostName)) {
	        			debug.trace(PLUGIN_NAME, CLASS_NAME, "isAnyAgentReachable", "Checking agent connectivity on host " + nodeHostName);
		        		isAnyAgentReachable = pingNodeAgent(nodeInst);
	        		} else {
	        			debug.trace(PLUGIN_NAME, CLASS_NAME, "isAnyAgentReachable", "Skipping agent connectivity check, as host may be null or local host. host " + nodeHostName);
	        		}
	        		
	        		if (isAnyAgentReachable)
	        			break;		        		
	        	}
	        }
		} catch (AgentException ae) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "isAnyAgentReachable", "Unable to check if any agent reachable. " + ae.getMessage());
		}
        
		return isAnyAgentReachable;
	}
	
	/**
	 * True for a standby with priority index 1 that is not acting primary, or for a configured
	 * primary that is not acting primary; false otherwise. It relies on mmInst and isActingPrimary
	 * as last set by getInstanceMode.
	 */
	private boolean isPrincipalStandby() {
		boolean isAutoTakeoverCandidate = false;
		if(mmInst.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() 
				&& mmInst.getStandbyPriorityIndex() == 1
				&& !isActingPrimary) {
			isAutoTakeoverCandidate = true;
		} else if (mmInst.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() 
				&& !isActingPrimary) {
			isAutoTakeoverCandidate = true;
		}
		return isAutoTakeoverCandidate;
	}

	/**
	 * Tries up to three times to open a connection to the given instance's database and closes the
	 * first one obtained. The parameter hides the mmInst field. Only null results lead to another
	 * try; an AgentException ends the attempts at once with false.
	 */
	private boolean pingNodeDatabase(KMTMultiMasterInstance mmInst) {
		boolean dbConnected = false;
		try {
			Connection conn = null;
			
			int count = 0;
			for (count = 0; count < 3; count++) {
				conn = SKLMAgentUtil.getDBConnectionFromMMInstance(mmInst);
				if (conn != null) {
					dbConnected = true;
					SKLMAgentUtil.closeConnection(conn);
					break;
				}
			}
		} catch (AgentException ae) {
		}
		return dbConnected;
	}
	
	/**
	 * Sends a check-connection request over TLS and returns true when any non-null response
	 * arrives; unlike sendTakeoverRequest, the response status is not checked. Any exception gives
	 * false, and the client is closed in finally whenever it was created.
	 */
	private boolean pingNodeAgent(KMTMultiMasterInstance mmInst) {
		String methodName = "pingNodeAgent";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		boolean retVal = false;
		String hostName = mmInst.getIpHostname();
		int agentPort = mmInst.getAgentPort();
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, 
					"connecting to host : " + hostName
							+ " on port : " + agentPort);
		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"connecting to host : ****** on port : " + agentPort);
		}
		AgentClient aClient = null;
		AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
		AgentGenericResPayload resPayload = null;
		// protocol version 2.0, check connection request
		reqPayload.setRequestHeader(new AgentRequestHeader("2.0", 4));

		SSLSocketFactory sf = null;
		
		try {
			sf = SKLMAgentUtil.loadSocketfactory();
			aClient = new AgentClient(hostName, agentPort, sf);
			resPayload = (AgentGenericResPayload) aClient
					.processRequest(reqPayload);
			retVal = (resPayload == null) ? false : true;
			
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"connection to host : " + hostName + " successful.");
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"connection to host : ****** successful.");
			}
		} catch (Exception e) {
			retVal = false;
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"connection to host : " + hostName + " failed.", e);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"connection to host : ****** failed.", e);
			}
		} finally {
			if (aClient != null) {
				try {
					aClient.closeAgentClient();
				} catch (AgentException ae) {
					if (PropertyChecker.shouldDisplaySecretTags()) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Error while closing connection to : " + hostName
										+ " failed.", ae);
					} else {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Error while closing connection to : ****** " +
										"failed.", ae);
					}
				}
			}
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return retVal;
		
	}

	/**
	 * Nodes have no takeover handling; the method only traces and returns 0.
	 */
	public int runNodeService() throws AgentException {
		String methodName = "runNodeService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		
		debug.trace(PLUGIN_NAME, 
						CLASS_NAME, methodName, 
						"No takeover required in case of node, skipping process.");

		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return 0;
	}

	/**
	 * Standalone instances have no takeover handling either; the method only traces and returns 0.
	 */
	public int runStndAloneService() throws AgentException {
		String methodName = "runStndAloneService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		
		debug.trace(PLUGIN_NAME, 
						CLASS_NAME, methodName, 
						"No takeover required in case of standalone, skipping process.");

		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return 0;
	}
	
	
	/************
	 * Add hadr Status
	 * @param conn
	 * @param hadrStatusProperties
	 * @throws SQLException
	 * @throws AgentException
	 **/

	private void updateInstanceHadrStatusTable(Connection conn, Properties hadrStatusProperties)
			throws SQLException, AgentException {
		// Upserts one status row per property key, each key being an instance id, under this
		// service's name and stamped with the current UTC time. An existing row is recognized by a
		// non-null instance id on the lookup result, so the lookup must return an object rather
		// than null for a missing row.
		final String METHOD_NAME = "updateInstanceStatusTable(updateInstanceHadrStatusTable, hadrStatusProperties)";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		KMTMultiMasterInstanceStatusEntity instanceStatus = KMTMultiMasterInstanceStatusEntity
				.getInstance();
		Set<String> keys = hadrStatusProperties.stringPropertyNames();
		for (String key : keys) {
			KMTMultiMasterInstanceStatus multiMasterInstanceStatusChanges = new KMTMultiMasterInstanceStatus();
				multiMasterInstanceStatusChanges.setInstanceId(key);
			// The value has the form host=status, and the primary's entry also carries a
			// #calculatedHADRStatus suffix added by getAndUpdateDBForClusterInstancesHADRStatus.
			multiMasterInstanceStatusChanges.setHadrStatus((String) hadrStatusProperties.get(key));
			multiMasterInstanceStatusChanges.setService(serviceName);
			multiMasterInstanceStatusChanges.setTime(new Timestamp(getPresentUTCTimeInLong()));
			KMTMultiMasterInstanceStatus existingInstanceStatus = instanceStatus
					.getMultiMasterStatus(conn, key, serviceName);
			debug.trace("all", CLASS_NAME, METHOD_NAME, "existingInstanceStatus => " + existingInstanceStatus);
			if (existingInstanceStatus.getInstanceId() != null) {
				debug.trace("all", CLASS_NAME, METHOD_NAME, "Updating hadr status");
				instanceStatus.update(conn, multiMasterInstanceStatusChanges);
			} else {
				debug.trace("all", CLASS_NAME, METHOD_NAME, "Inserting hadr status");
				instanceStatus.create(conn,	multiMasterInstanceStatusChanges);
			}
		}
		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}
	
	/**
	  * This service is used :
	  * 1) to retrieve the DB2 hadr_connect_status value from the agent of
	  * every primary and standby instance of the cluster
	  * 2) store the hadr_connect_status value against each instance in the HADR status table
	  * */
	 public void getAndUpdateDBForClusterInstancesHADRStatus() {
	  // For each primary or standby in the reloaded cluster config, reloads its row by host name,
	  // asks its agent for hadrConnectionStatus, and records host=status under the instance id. It
	  // then derives an overall value for the primary's entry: 0 when the primary and all standbys
	  // are connected, 2 when both sides report disconnected, 1 otherwise. All rows are then
	  // upserted. Errors are traced and never thrown to the caller.
	  String methodName = "getClusterInstancesHADRStatus()";
	  debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);	
	  String message = "Get all DB HADR status service";
	  AgentClient remoteAgentClient = null;
	  AgentGenericResPayload response = null;
	  Properties props = new Properties();
	  Connection conn = null;
	  try {
	   // protocol version 2.0, get DB2 HADR status request
	   AgentRequestHeader reqHeader = new AgentRequestHeader("2.0", 13);
	   AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
	   reqPayload.setRequestHeader(reqHeader);
	   // Read all the known cluster nodes
	   Map<String, KMTMultiMasterInstance> nodesMap =  AgentConfigHelper.getInstance().getInstanceConfig(true).getAllHADRNodes();
        List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>(nodesMap.values());
	   debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Cluster instances => "+ instances);
	   
	   SSLSocketFactory sf = null;
	
	   // One local connection serves both the per-instance lookups and the final table update; the
	   // outer finally closes it.
	   conn = SKLMAgentUtil.getConnection();

	   // -1 marks a side whose status was not classified; a side left at -1 always leads to the
	   // mixed result 1.
	   int primaryStatus = -1;
	   int standbyStatus = -1;
	   String primaryInstanceId = "";
	   
	   // Check do service on each instance and update the status of the service
	   for (KMTMultiMasterInstance instance : instances) {
	    debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Instance found -> " + instance.getIpHostname());
	     // Role and agent port come from the database row, not the config copy; if the lookup
	     // yields null, the next call throws and the outer Throwable handler ends the refresh
	     // without updating the table.
	     instance = KMTMultiMasterInstanceEntity.getInstance().getMultiMasterInstance(conn, instance.getIpHostname());

	    if((instance.getHadrType() ==  KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() || instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())){
	      
	    	debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Calling " + instance.getIpHostname() + ":/" + instance.getAgentPort());

	     try{
	    	sf =  SKLMAgentUtil.loadSocketfactory();
	      remoteAgentClient = new AgentClient(instance.getIpHostname(),
	      instance.getAgentPort(), sf);
	    
	      response = (AgentGenericResPayload) remoteAgentClient.processRequest(reqPayload);

	      String hardConnStatus = response.getProperties().getProperty("hadrConnectionStatus");
	     
	      props.put(instance.getInstanceId(), instance.getIpHostname() + "=" + hardConnStatus);
	      
	      //-- LOGIC
	     if(instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()){
	    	  
	    	  debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "**************hardConnStatus************\n" + hardConnStatus);
	       // Primary classification by substring: only _DISCONNECTED gives 2, both markers give 1,
	       // only _CONNECTED gives 0, and text with neither marker leaves the previous value.
	       // _DISCONNECTED does not contain _CONNECTED, so the two markers never overlap.
	       if(hardConnStatus.contains("_DISCONNECTED") && !hardConnStatus.contains("_CONNECTED")){
	        primaryStatus = 2;
		       debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Set primaryStatus = " + primaryStatus);
	        }else if(hardConnStatus.contains("_DISCONNECTED") && hardConnStatus.contains("_CONNECTED")){
	        primaryStatus = 1;
	       debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Set primaryStatus = " + primaryStatus);
	        }else if(hardConnStatus.contains("_CONNECTED")  && !hardConnStatus.contains("_DISCONNECTED")){
	       primaryStatus = 0;
	      debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Set primaryStatus = " + primaryStatus);
	        }
	       primaryInstanceId = instance.getInstanceId();
	      }else if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()){
	    	  
	    	  debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "**************hardConnStatus************\n" + hardConnStatus);
	       // A connected standby sets 0 only while no standby has been marked 2, and any
	       // disconnected or NOT_AVAILABLE standby sets 2, so one bad standby keeps the standby
	       // side at 2 whatever the order. Text with both markers counts as connected because
	       // _CONNECTED is checked first.
	       if(hardConnStatus.contains("_CONNECTED")){
	    	   if(standbyStatus == 0 || standbyStatus == -1){
		        standbyStatus = 0;
		        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Set standbyStatus = " + standbyStatus);
	    	   }
	        }else if(hardConnStatus.contains("_DISCONNECTED") || hardConnStatus.contains("NOT_AVAILABLE")) {
	       standbyStatus = 2;
	       debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Set standbyStatus = " + standbyStatus);
	        }
	      }
	     }catch (AgentException e) {
	    	 debug.trace(PLUGIN_NAME, CLASS_NAME,
		       methodName, "AgentException occurred while fetching HADR status of "+instance.getIpHostname(), e);
	    	 // An unreachable agent is recorded as disconnected, but the side statuses stay
	    	 // unchanged; an unreachable primary therefore leaves primaryStatus at -1 and the
	    	 // overall result at 1.
	    	 props.put(instance.getInstanceId(), instance.getIpHostname() + "=_DISCONNECTED");
	    	 if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
	    	  primaryInstanceId = instance.getInstanceId();
	    	 }
	     } finally {
	    	 if (remoteAgentClient != null) {
	    	  try {
	    	   remoteAgentClient.closeAgentClient();
	    	  } catch (AgentException ce) {
	    	   debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while closing agent client", ce);
	    	  }
	    	  // Cleared so that, when the next instance fails before a new client is assigned,
	    	  // this finally block does not close the same client again.
	    	  remoteAgentClient = null;
	    	 }
	     }
	    }
	   }
	   // Makes sure the primary entry exists before the suffix is appended; when no primary was
	   // seen, the key is the empty string.
	   if(props.get(primaryInstanceId) == null){
	    props.put(primaryInstanceId, "");
	   }
	   // Example: a primary reporting only _CONNECTED (0) with two connected standbys (0) gives
	   // host=status#calculatedHADRStatus=0, while that primary with one disconnected standby (2)
	   // gives 1.
	   if(primaryStatus == 0 && standbyStatus == 0){
		   props.put(primaryInstanceId, props.get(primaryInstanceId) + "#calculatedHADRStatus=" + 0);
	  }else if(primaryStatus == 2 && standbyStatus == 2){
		   props.put(primaryInstanceId, props.get(primaryInstanceId) + "#calculatedHADRStatus=" + 2);
	  }else{
		  props.put(primaryInstanceId, props.get(primaryInstanceId) + "#calculatedHADRStatus=" + 1);
	  }
	   debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, props.toString());
	   
	   // Update the HADR status table with the status returned by each instance
	   updateInstanceHadrStatusTable(conn, props);
	   
	  }catch (AgentException ae) {
	   message = "CTGKM2995E";
	   debug.trace(PLUGIN_NAME, CLASS_NAME,
	     methodName,
	     resource.getFormattedString(message,
	       new Object[] { "get all DB HADR status service" }));
	  }catch (Throwable ae) {
	   message = "CTGKM2996E";
	   debug.trace(PLUGIN_NAME, CLASS_NAME,
	     methodName,
	     resource.getFormattedString(message,
	       new Object[] { "get all DB HADR status service" }));
	  } finally {
	   SKLMAgentUtil.closeConnection(conn);
	  }
	 }
}
