/*
 * Checks HADR takeover state for this agent's own instance. performService picks a path from the
 * node's HADR type and its acting-primary flag. One shared object, built lazily by getInstance,
 * keeps the self instance, the standby map, the command utility and the acting-primary flag from
 * one run to the next. On the first performService call it loads the command utility and a map of
 * the primary plus the standbys, keyed by priority. An acting primary whose own DB cannot be
 * reached pings the other nodes' agents in key order and sends a takeover request to each until
 * one succeeds; a node that is not acting primary checks its HADR role with db2pd.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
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
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * HADRTakeoverServiceImpl Monitors HADR status of primary /standby, if
 * primary/standby is down, then takes over.
 *
 */
public class HADRTakeoverServiceImpl extends AbstractAgentService {
	/**
	 * Return code constants.
	 */
	public static final int RET_CODE_PRIMARY_RUNNING = 0;

	public static final int RET_CODE_STANDBY_ALREADY_TAKENOVER = 1;

	public static final int RET_CODE_STANDBY_NOT_READY = -2;

	public static final int RET_CODE_STANDBY_TAKEOVER_SUCCESSFUL = 3;

	public static final int RET_CODE_STANDBY_TAKENOVER_FAILED = -4;

	private static final String PLUGIN_NAME = "AGENT";

	/**
	 * performService's standby path searches the db2pd output for this exact text; if it is
	 * absent, HADR is started as standby.
	 */
	private static final String HADR_STANDBY_ROLE = "HADR_ROLE = STANDBY";

	// defines the logger to be used.
	private static AgentLogger debug = AgentLogger.getInstance();

	// defines the classname
	private static String CLASS_NAME = HADRTakeoverServiceImpl.class.getName();

	// store the instance service type
	private int instanceMode = 0;

	// defines service name
	private String serviceName = "TakeOverService";

	// defines default interval.
	private long interval = 5 * 60;

	// defines multi-master instance associated with self
	private KMTMultiMasterInstance mmInst = null;

	// defines standby instance list.
	private Map<Integer, KMTMultiMasterInstance> sortedStandByMap = null;

	// defines the command execution util instance reference.
	private AbstractAgentCmdExecUtil cmdExecUtil = null;

	// defines instance of this impl.
	private static HADRTakeoverServiceImpl _instance = null;

	// defines if primary has taken over the other node
	private boolean isActingPrimary = false;

	// defines the helper
	private AgentConfigHelper helper = AgentConfigHelper.getInstance();

	/**
	 * Set only after loadInstanceDetails completes. If loading throws, it stays false, so the next
	 * performService call tries loading again.
	 */
	private boolean isInitialized = false;

	/**
	 * Read once, when the object is built. Each trace call below checks it to decide whether host
	 * names are logged in full or masked as ******.
	 */
	private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

	/**
	 * Private constructor
	 *
	 * @throws AgentException
	 */
	private HADRTakeoverServiceImpl() throws AgentException {
		super();
	}

	/**
	 * Static method to return the instance
	 * 
	 * @return instance of HADRTakeoverServiceImpl
	 * @throws KLMException
	 */
	public static HADRTakeoverServiceImpl getInstance() throws KLMException {
		// Creates the object on the first call and returns the same object afterwards, so the
		// instance state and flags survive between service runs.
		if (_instance == null) {
			_instance = new HADRTakeoverServiceImpl();
		}
		return _instance;
	}

	/**
	 * Loads the standby node list from configuration.
	 * 
	 * @return standby instance map
	 * @throws AgentException
	 */
	private Map<Integer, KMTMultiMasterInstance> loadSortedStandbyMap() throws AgentException {
		// The result is a HashMap, so it keeps no order of its own. The ordering comes from
		// runPrimaryModeService, which looks the keys up as 0, 1, 2 and so on.
		String methodName = "loadSortedStandbyMap()";
		Map<String, KMTMultiMasterInstance> standByMap = helper.getInstanceConfig(true).getStandByNodeMap();
		Map<Integer, KMTMultiMasterInstance> instSortedMap = new HashMap<Integer, KMTMultiMasterInstance>();
		KMTMultiMasterInstance mmInstStandby = null;

		KMTMultiMasterInstance mmPrimary = helper.getInstanceConfig(false).getPrimary();
		// keep primary at first index
		instSortedMap.put(0, mmPrimary);
		// With no standbys configured, the map holds only the primary under key 0.
		if (standByMap != null && !standByMap.isEmpty()) {

			// sort results based on priority index
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "standBy count :" + standByMap.size());
			for (Iterator<KMTMultiMasterInstance> it = standByMap.values().iterator(); it.hasNext();) {
				mmInstStandby = it.next();
				// Each standby is refreshed from the database before its priority index is read.
				// If the refresh fails, the configured object is used as it is.
				mmInstStandby = reloadMMInstance(mmInstStandby);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						" Priority index :" + mmInstStandby.getStandbyPriorityIndex());
				// Keyed by priority index. Two standbys with the same index leave only the one the
				// iteration reaches last.
				instSortedMap.put(mmInstStandby.getStandbyPriorityIndex(), mmInstStandby);
			}
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "standBy list :" + instSortedMap.size());
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "standBy list content :" + instSortedMap);
			return instSortedMap;
		}
		return instSortedMap;
	}

	/**
	 * Looks the instance up in the database by host name and returns that fresh copy, carrying
	 * over the DB password from the object passed in. A null input, no row found, or any exception
	 * returns the input unchanged.
	 */
	private KMTMultiMasterInstance reloadMMInstance(KMTMultiMasterInstance inst) {
		String methodName = "reloadMMInstance(mmInst)";
		Connection conn = null;

		if (inst == null) {
			return inst;
		}
		if (shouldDisplaySecretTags) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"reloading multimaster instance object for Host :" + inst.getIpHostname());
		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "reloading multimaster instance object for Host : ******");
		}

		try {
			conn = SKLMAgentUtil.getConnection();
			String dbPass = inst.getDbPassword();
			KMTMultiMasterInstance tempInst = KMTMultiMasterInstanceEntity.getInstance().getMultiMasterInstance(conn,
					inst.getIpHostname());
			if (tempInst != null) {
				// The password is copied from the old object onto the loaded copy, so the reloaded
				// instance can still open a DB connection with the earlier credentials.
				tempInst.setDbPassword(dbPass);
				inst = tempInst;
			}
			SKLMAgentUtil.closeConnection(conn);
		} catch (Exception ex) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to reload instance object, Error while reloading mm instace object, returning as is");
		}
		return inst;
	}

	/**
	 * Reloads the self instance, refreshes the acting primary flag and
	 * returns the HADR type of this instance.
	 * 
	 * @return HADR type of the self instance.
	 */
	private int getInstanceMode() throws AgentException {
		// The self instance comes from configuration only on the first call. Later calls reuse the
		// field and only reload it.
		if (mmInst == null) {
			mmInst = helper.getInstanceConfig(false).getSelf();
		}
		mmInst = reloadMMInstance(mmInst);
		// set local reference
		isActingPrimary = mmInst.getActingPrimary();
		return mmInst.getHadrType();
	}

	/**
	 * Loads instance details and data required for service to execute.
	 * 
	 * @throws AgentException
	 */
	private void loadInstanceDetails() throws AgentException {
		String methodName = "loadInstanceDetails";
		try {

			// instance intialization required on processing node.
			cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();

			sortedStandByMap = loadSortedStandbyMap();
			isInitialized = true;

		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "error while loading init data", e);
			throw new AgentException(e);
		}
	}

	@Override
	public String getName() {
		return this.serviceName;
	}

	@Override
	public long getInterval() {
		// When the config value is present it is parsed as a long and returned. When it is
		// missing, or reading it throws KLMException, the default of 5 * 60 = 300 is returned.
		Config config = TKLMUtil.getConfig(true);
		String intervalStr = null;
		try {
			intervalStr = (String) config.get("agent.takeover.svc.interval");
			if (intervalStr != null) {
				return Long.parseLong(intervalStr);
			}
		} catch (KLMException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "getInterval", "Error while reading the interval", e);
		}
		return interval;// default
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void initService(AgentConfigHelper agentConfig, Map customProps) throws AgentException {

	}

	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst) throws AgentException {
		String methodName = "performService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int retVal = 0;
		// Runs loadInstanceDetails only once it has succeeded. After that, the standby map and the
		// command utility are reused without being reloaded.
		if (!isInitialized) {
			loadInstanceDetails();
		}

		instanceMode = getInstanceMode();
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Is acting primary : " + isActingPrimary);
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "instanceMode : " + instanceMode);

		// PRIMARY and STANDBY nodes take the same two paths. The acting-primary flag, not the
		// configured type, decides between watching the local DB and keeping HADR in standby.
		if (instanceMode == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Running for primary node.");

			if (isActingPrimary) {
				retVal = runPrimaryModeService();
			} else {
				retVal = runStandbyModeService();
			}
		} else if (instanceMode == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Running for stand by node.");

			if (isActingPrimary) {
				retVal = runPrimaryModeService();
			} else {
				retVal = runStandbyModeService();
			}
		} else if (instanceMode == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Running for node.");
			retVal = runNodeService();
		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Running for stand alone.");
			retVal = runStndAloneService();
		}
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "exiting with return code : " + retVal);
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
	 * Checks the primary DB and, if it is down, asks the standbys in
	 * priority order to take over.
	 * 
	 * @throws AgentException
	 */
	public int runPrimaryModeService() throws AgentException {
		String methodName = "runPrimaryModeService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		Connection dbConn = null;
		int retVal = 0;
		boolean isPrimaryDown = false;
		int count = 0;
		KMTMultiMasterInstance standByInst = null;
		// validate if primary node is down
		try {
			// Reaching this instance's own DB counts as the primary being up, and the connection
			// is closed at once. Only an AgentException marks the primary down; any other
			// exception leaves this method.
			dbConn = SKLMAgentUtil.getDBConnectionFromMMInstance(mmInst);
			isPrimaryDown = false;
			SKLMAgentUtil.closeConnection(dbConn);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Primary DB connected, no action required.");
		} catch (AgentException e) {
			isPrimaryDown = true;
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Primary DB connection failed.");
		}

		if (isPrimaryDown) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Primary Db2 down, Sending request to standby to takeover.");
			try {
				// send takeover request to standbys in priority order until one succeeds
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Standby map : " + sortedStandByMap);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Standby count : " + sortedStandByMap.size());
				// Visits only keys 0 up to size - 1. For example, a primary at key 0 plus standbys
				// with indexes 1 and 2 gives size 3, so keys 0, 1 and 2 are tried in that order. A
				// standby whose index falls outside that range is never reached.
				for (count = 0; count < sortedStandByMap.size(); count++) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "count value : " + count);
					standByInst = sortedStandByMap.get(count);
					if (standByInst != null) {
						// reload latest instance
						standByInst = reloadMMInstance(standByInst);
						// Host names are compared ignoring case. When this node is itself the
						// configured primary at key 0, it is skipped rather than asked to take
						// over from itself.
						if (standByInst.getIpHostname().equalsIgnoreCase(mmInst.getIpHostname())) {
							if (shouldDisplaySecretTags) {
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "skipping takeover on " + standByInst.getIpHostname()
										+ ", as It maybe self system.");
							} else {
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "skipping takeover on ******, as It maybe self system.");
							}
						} else {
							if (shouldDisplaySecretTags) {
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
										"Sending takeover request to Standby host : " + standByInst.getIpHostname());
							} else {
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
										"Sending takeover request to Standby host : ******");
							}
							// A standby whose agent does not answer a ping is passed over without
							// a takeover request, and the loop moves to the next key.
							if (pingNodeAgent(standByInst)) {
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Ping to standby successful");
								if (sendTakeoverRequest(standByInst.getIpHostname(), standByInst.getAgentPort())) {
									if (shouldDisplaySecretTags) {
										debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover successful by " + standByInst.getIpHostname());
									} else {
										debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover successful by ******");
									}

									// The first successful takeover ends the loop. This node then
									// drops its acting-primary role in memory, so later standbys
									// are not contacted.
									mmInst.setActingPrimary(false);
									isActingPrimary = false;
									break;
								} else {
									if (shouldDisplaySecretTags) {
										debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover failed by " + standByInst.getIpHostname()
												+ ", Rechecking if DB is accessible.");
									} else {
										debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
												"Takeover failed by ******, Rechecking if DB is accessible.");
									}
									try {
										// A failed takeover request is re-checked by connecting to
										// that standby's DB. A non-null connection is treated as a
										// completed takeover, the same as a success.
										Connection conn = SKLMAgentUtil.getDBConnectionFromMMInstance(standByInst);
										if (conn != null) {
											if (shouldDisplaySecretTags) {
												debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
														"Request failed " + standByInst.getIpHostname() + ",DB Connected, takeover successful.");
											} else {
												debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
														"Request failed ******,DB Connected, takeover successful.");
											}
											mmInst.setActingPrimary(false);
											isActingPrimary = false;
											break;
										} else {
											if (shouldDisplaySecretTags) {
												debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
														"Takeover failed by " + standByInst.getIpHostname() + ", trying next standby");
											} else {
												debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
														"Takeover failed by ******, trying next standby");
											}
										}
									} catch (AgentException ae) {
										if (shouldDisplaySecretTags) {
											debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
													"Takeover failed by " + standByInst.getIpHostname() + ", trying next standby");
										} else {
											debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
													"Takeover failed by ******, trying next standby");
										}
									}
								}
							} else {
								if (shouldDisplaySecretTags) {
									debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
											"Agent not reachable on " + standByInst.getIpHostname() + ", trying next standby");
								} else {
									debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
											"Agent not reachable on ******, trying next standby");
								}
							}
						}
					}
				}

				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Send takeover request loop end, count value  : " + count);
			} catch (Exception e) {
				// Only an unexpected exception inside the loop returns -1. If the loop ends
				// without any standby taking over, the method still returns 0.
				retVal = -1;
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while sending Takeover request.");
				// Logs the output of the last command the utility ran, which may come from an
				// earlier db2pd call rather than from this loop.
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, cmdExecUtil.getCommandContent() + cmdExecUtil.getErrorContent());
			}
		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Primary db Up and running, no action required.");
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return retVal;
	}

	/**
	 * Returns true only when the remote agent replies with response status 0. A null response, a
	 * non-zero status, or any exception while connecting or processing gives false. The client is
	 * closed in finally either way.
	 */
	private boolean sendTakeoverRequest(String hostName, int agentPort) {
		String methodName = "sendTakeoverRequest(host,port)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		boolean retVal = false;

		if (shouldDisplaySecretTags) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Sending takeover request to host : " + hostName + " on port : " + agentPort);
		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Sending takeover request to host : ****** on port : " + agentPort);
		}
		AgentClient aClient = null;
		AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
		AgentGenericResPayload resPayload = null;
		SSLSocketFactory sf = null;

		// service command 16: takeover
		reqPayload.setRequestHeader(new AgentRequestHeader("1.0", 16));

		try {
			sf = SKLMAgentUtil.loadSocketfactory();
			aClient = new AgentClient(hostName, agentPort, sf);
			resPayload = (AgentGenericResPayload) aClient.processRequest(reqPayload);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Request process complete, checking response object.");
			if (resPayload != null) {
				if (shouldDisplaySecretTags) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Takeover response from : " + hostName + ", response status : " + resPayload.getResponseHeader().getResponseStatus()
									+ ", response message : " + resPayload.getResponseHeader().getMessage());
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Takeover response from : ******, response status : " + resPayload.getResponseHeader().getResponseStatus()
									+ ", response message : " + resPayload.getResponseHeader().getMessage());
				}
				if (resPayload.getResponseHeader().getResponseStatus() == 0) {
					retVal = true;
					if (shouldDisplaySecretTags) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover done by : " + hostName + " successfully.");
					} else {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover done by : ****** successfully.");
					}
				} else {
					retVal = false;
					if (shouldDisplaySecretTags) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover by : " + hostName + " failed.");
					} else {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover by : ****** failed.");
					}
				}
			} else {
				retVal = false;
				if (shouldDisplaySecretTags) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover by : " + hostName + " failed.");
				} else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover by : ****** failed.");
				}
			}
		} catch (Exception ex) {
			retVal = false;
			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : " + hostName + " failed.", ex);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : ****** failed.", ex);
			}

		} finally {
			if (aClient != null) {
				try {
					aClient.closeAgentClient();
				} catch (AgentException e) {
					if (shouldDisplaySecretTags) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error in takeover request while closing connection to : " + hostName + " .", e);
					} else {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error in takeover request while closing connection to : ****** .", e);
					}

				}
			}
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return retVal;
	}

	/**
	 * Checks the local HADR role; starts HADR as standby when the role is not
	 * standby, otherwise marks this node acting primary once its DB is
	 * reachable.
	 * 
	 * @throws AgentException
	 */
	public int runStandbyModeService() throws AgentException {
		String methodName = "runStandbyModeService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int retVal = 0;
		String retContent = null;
		try {
			int cmdRetCode = cmdExecUtil.execDB2PD();
			retContent = cmdExecUtil.getCommandContent() + cmdExecUtil.getErrorContent();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Return code for db2pd : " + cmdRetCode);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, retContent);
			// Starts HADR as standby when db2pd returns -1492 or when its output lacks the standby
			// role text. The start command's return code then becomes this method's result.
			if (cmdRetCode == -1492 || (retContent != null && retContent.indexOf(HADR_STANDBY_ROLE) == -1)) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "executing start hadr as standby");
				cmdRetCode = cmdExecUtil.execDB2StartHADRasStandby();
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "return code for start HADR : " + cmdRetCode);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, cmdExecUtil.getCommandContent() + cmdExecUtil.getErrorContent());
				retVal = cmdRetCode;

			} else {
				// The role is already standby here. If the local DB then accepts a connection,
				// this node marks itself acting primary in memory, so the next run within reach of
				// the flag takes the primary path.
				if (!isActingPrimary) {
					Connection conn = null;
					conn = SKLMAgentUtil.getDBConnectionFromMMInstance(mmInst);
					if (conn != null) {
						SKLMAgentUtil.closeConnection(conn);
						isActingPrimary = true;
					}
				}
			}
		} catch (AgentException e) {
			// Only AgentException is absorbed, leaving the return value 0. Any other exception
			// from the command utility propagates to performService.
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to connect to local DB, OR problem starting DB hadr ");
		}
		return retVal;
	}

	/**
	 * Sends a ping request to the agent of the given instance.
	 * 
	 * @param mmInst instance to ping
	 * @return true if the agent answered
	 */
	private boolean pingNodeAgent(KMTMultiMasterInstance mmInst) {
		String methodName = "pingNodeAgent";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		boolean retVal = false;
		String hostName = mmInst.getIpHostname();
		int agentPort = mmInst.getAgentPort();
		if (shouldDisplaySecretTags) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connecting to host : " + hostName + " on port : " + agentPort);
		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connecting to host : ****** on port : " + agentPort);
		}
		AgentClient aClient = null;
		AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
		AgentGenericResPayload resPayload = null;
		// service command 4: ping
		reqPayload.setRequestHeader(new AgentRequestHeader("1.0", 4));
		SSLSocketFactory sf = null;
		try {
			sf = SKLMAgentUtil.loadSocketfactory();
			aClient = new AgentClient(hostName, agentPort, sf);
			resPayload = (AgentGenericResPayload) aClient.processRequest(reqPayload);
			// Any non-null reply counts as alive; the response status is not checked. The success
			// trace is logged even when the reply is null.
			retVal = (resPayload != null);
			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : " + hostName + " successful.");
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : ****** successful.");
			}

		} catch (Exception ex) {
			retVal = false;
			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : " + hostName + " failed.", ex);
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : ****** failed.", ex);
			}

		} finally {
			if (aClient != null) {
				try {
					aClient.closeAgentClient();
				} catch (AgentException e) {
					if (shouldDisplaySecretTags) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while closing connection to : " + hostName + " failed.", e);
					} else {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while closing connection to : ****** failed.", e);
					}

				}
			}
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return retVal;
	}

	/**
	 * A plain node has no HADR partner, so there is nothing to watch; it always returns 0.
	 */
	public int runNodeService() throws AgentException {
		String methodName = "runNodeService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "No takeover required in case of node, skipping process.");

		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return 0;
	}

	/**
	 * A standalone instance has no standby to hand over to; it always returns 0 without contacting
	 * anything.
	 */
	public int runStndAloneService() throws AgentException {
		String methodName = "runStndAloneService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "No takeover required in case of standalone, skipping process.");

		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return 0;
	}

}
