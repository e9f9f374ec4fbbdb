/*
 * Runs periodically on an HADR node to decide whether this node should hand the Db2 primary role
 * to a standby, take the role over itself, or only keep its local database in the right HADR role.
 * performService reloads this node's HADR type and acting-primary flag and reads flags from MM
 * config. It then routes to a primary-mode, standby-mode, node or standalone branch. Primary mode
 * probes the local database and either sends takeover requests to standbys in priority order or
 * pings a standby agent and goes solo when none answers. Standby mode lets the principal standby
 * ping the acting primary and run the takeover itself after repeated failures. A singleton, a
 * cached self instance, a priority-keyed standby map, the acting-primary flag and static retry
 * settings carry state between runs.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.ConnectionFactory;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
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

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Keeps per-node state between scheduled runs, so the scheduler must always call performService on
 * the one instance returned by getInstance.
 */
public class HADRTakeoverServiceImpl extends AbstractAgentService {

	/**
	 * Result codes of performService: 0 is also returned whenever nothing had to be done, and 3 is
	 * returned while the maintenance flag is set; other values such as -1 or a raw Db2 command
	 * return code can also come back from the mode branches.
	 */
	public static final int RET_CODE_PRIMARY_RUNNING 					= 0;
	public static final int RET_CODE_STANDBY_ALREADY_TAKENOVER 			= 1;
	public static final int RET_CODE_STANDBY_NOT_READY 					= -2;
	public static final int RET_CODE_STANDBY_TAKEOVER_SUCCESSFUL 		= 3;
	public static final int RET_CODE_STANDBY_TAKENOVER_FAILED			= -4;
	
	private static final String PLUGIN_NAME 		= "AGENT";
	/**
	 * Text searched for in db2pd output; when it is missing, runStandbyModeService treats the
	 * local database as not running in the HADR standby role.
	 */
	private static final String HADR_STANDBY_ROLE 	= "HADR_ROLE = STANDBY";
	
	private static AgentLogger debug = AgentLogger.getInstance();
	private static String CLASS_NAME = HADRTakeoverServiceImpl.class.getName();
	
	/**
	 * Ordinal of KMTMultiMasterInstance.HADR_TYPE for this node, refreshed by getInstanceMode at
	 * the start of every performService and compared against HADR_TYPE ordinals.
	 */
	private int instanceMode = 0;
	
	private String serviceName = "TakeOverService";
	/**
	 * Fallback returned by getInterval when the agent.takeover.svc.interval key is absent or
	 * reading the configuration throws KLMException.
	 */
	private long interval = 300;

	/**
	 * Static retry settings shared by every run: a value read from MM config replaces them only
	 * when it is above the matching minimum, and it then persists into later runs. For example, a
	 * takeoverRetryTimeInterval of 120 sets 120, while a later value of 45 keeps 120 rather than
	 * going back to 300.
	 */
	private static long TAKEOVER_CHECK_INTERVAL = 300L;
	private static long TAKEOVER_CHECK_TRIES = 3L;
	
	/**
	 * Configured values must be strictly greater than these to be used, so an interval of exactly
	 * 60 or a try count of 1 is ignored and the current static value stays.
	 */
	private static long MIN_TAKEOVER_CHECK_INTERVAL = 60L;
	private static long MIN_TAKEOVER_CHECK_TRIES = 1L;

	/**
	 * This node's own instance, taken from agent config on first use and reloaded from the
	 * database on every run; runPrimaryModeService clears its acting-primary flag in memory after
	 * a standby accepts the takeover.
	 */
	private KMTMultiMasterInstance mmInst = null;
	/**
	 * Instances keyed by priority index, with key 0 holding the configured primary; it is built
	 * once by loadInstanceDetails and not rebuilt on later runs while isInitialized stays true.
	 */
	private Map<Integer, KMTMultiMasterInstance> sortedStandByMap = null;
	
	private AbstractAgentCmdExecUtil cmdExecUtil = null;
	
	/**
	 * Single instance handed out by getInstance, so the fields below persist across scheduled
	 * runs.
	 */
	private static HADRTakeoverServiceImpl _instance = null;
	
	/**
	 * Copy of mmInst.getActingPrimary() refreshed in getInstanceMode. The mode methods change it
	 * in memory, but the next performService overwrites it from the reloaded instance.
	 */
	private boolean isActingPrimary = false;

	private AgentConfigHelper helper = AgentConfigHelper.getInstance();

	/**
	 * Set only after loadInstanceDetails succeeds, so a failed load is retried on the next
	 * performService.
	 */
	private boolean isInitialized = false;
	
	private HADRTakeoverServiceImpl() throws AgentException {}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static HADRTakeoverServiceImpl getInstance() throws KLMException {
		if(_instance == null) {
			_instance = new HADRTakeoverServiceImpl();
		}
		return _instance;
	}
	
	/**
	 * Builds the priority map that runPrimaryModeService walks. The configured primary goes in
	 * first at key 0, and then each standby, reloaded from the database, goes in at its standby
	 * priority index. A standby with index 0 would replace the primary, and two standbys with the
	 * same index leave only the one iterated last. The caller reads keys 0 to size-1, so the code
	 * expects standby indices to run contiguously from 1.
	 */
	private Map<Integer, KMTMultiMasterInstance> loadSortedStandbyMap() throws AgentException {
		String methodName = "loadSortedStandbyMap()";
		
		// Standbys come from a refreshed config read (true) while the primary below uses the
		// cached one (false).
		Map<String, KMTMultiMasterInstance> standByMap = helper.getInstanceConfig(true).getStandByNodeMap();
		Map<Integer, KMTMultiMasterInstance> instSortedMap = new HashMap<>();

		KMTMultiMasterInstance mmInstStandby = null;

		KMTMultiMasterInstance mmPrimary = helper.getInstanceConfig(false).getPrimary(); 
		
		instSortedMap.put(0, mmPrimary);
		if(standByMap != null && (!standByMap.isEmpty())) {
			
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "standBy count :"+standByMap.size());

			for(Iterator<KMTMultiMasterInstance> it = standByMap.values().iterator(); it.hasNext();) {
				mmInstStandby = it.next();
				// Reloaded so the priority index used as the key comes from the database row
				// rather than the configured copy.
				mmInstStandby = reloadMMInstance(mmInstStandby);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, " Priority index :"+mmInstStandby.getStandbyPriorityIndex());

				instSortedMap.put(mmInstStandby.getStandbyPriorityIndex(), mmInstStandby);
			}
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "standBy list :"+instSortedMap.size());
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "standBy list content :"+instSortedMap);
			return instSortedMap;
		}
		return instSortedMap;
	}

	/**
	 * Returns the database row for the same host name, with this object's dbPassword copied onto
	 * it so later connections made from the returned instance keep the password held in memory. A
	 * null argument, a missing row or any exception returns the given object unchanged.
	 */
	private KMTMultiMasterInstance reloadMMInstance(KMTMultiMasterInstance inst) {
		String methodName = "reloadMMInstance(mmInst)";
		
		Connection conn = null;
		
		if(inst == null) {
			return inst;
		}
		// Host names reach the trace only when secret tags may be displayed; otherwise they are
		// masked, and the same pattern repeats throughout this class.
		if(PropertyChecker.shouldDisplaySecretTags() ) 
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "reloading multimaster instance object for Host :"+inst.getIpHostname());
		else
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "reloading multimaster instance object for Host : ******");
		
		try {
			conn = SKLMAgentUtil.getConnection();
			String dbPass = inst.getDbPassword();
			KMTMultiMasterInstance tempInst = KMTMultiMasterInstanceEntity.getInstance().getMultiMasterInstance(conn, inst.getIpHostname());
			if(tempInst != null) {
				tempInst.setDbPassword(dbPass);
				inst = tempInst;
			}
		} catch(Exception ex) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to reload instance object, Error while reloading mm instace object, returning as is");
			return inst;
		} finally {
			// Closes the lookup connection on both the success and the failure path.
			SKLMAgentUtil.closeConnection(conn);
		}
		return inst;
	}
	
	/**
	 * On first use takes this node's instance from agent config; afterwards it reuses the cached
	 * mmInst and reloads it by host name. As a side effect it refreshes isActingPrimary, which
	 * performService reads right after this call.
	 */
	private int getInstanceMode() throws AgentException {
		if(mmInst == null)
			mmInst = helper.getInstanceConfig(false).getSelf();
		
		mmInst = reloadMMInstance(mmInst);
		
		isActingPrimary = mmInst.getActingPrimary();
		return mmInst.getHadrType();
	}
	
	/**
	 * Prepares the command helper and the standby map that the mode methods use. Any failure is
	 * wrapped in AgentException and leaves isInitialized false, so performService stops for this
	 * run and retries the load next time.
	 */
	private void loadInstanceDetails() throws AgentException {
		String methodName = "loadInstanceDetails";
		try {
			cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();
			sortedStandByMap = this.loadSortedStandbyMap();
			isInitialized = true;
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "error while loading init data", e);
			throw new AgentException(e);
		}
		
	}
	
	@Override
	public String getName() {
		return serviceName;
	}

	/**
	 * Reads the interval from a refreshed Config on every call, so a change to
	 * agent.takeover.svc.interval takes effect at the next scheduling; the string is parsed as a
	 * long.
	 */
	@Override
	public long getInterval() {
		Config config = TKLMUtil.getConfig(true);
		String intervalStr = null;
		try {
			intervalStr = (String)config.get("agent.takeover.svc.interval");
			if(intervalStr != null) {
				return Long.parseLong(intervalStr);
			}
		} catch (KLMException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "getInterval", "Error while reading the interval", e);
		}
		return this.interval;
	}

	@Override
	public void initService(AgentConfigHelper agentConfig, Map customProps) throws AgentException {}

	/**
	 * Flow: initialise once, refresh mode and acting-primary flag, return 0 early when HADR
	 * reports CONNECTED, read the maintenance and password-change flags, then dispatch on the HADR
	 * type. The dispatch rule for each type is traced below.
	 */
	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst) throws AgentException {
		
		String methodName = "performService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

		int retVal = RET_CODE_PRIMARY_RUNNING;
		if(!isInitialized)
			this.loadInstanceDetails();

		// Must run before the branches below, because both instanceMode and isActingPrimary are
		// reloaded here.
		this.instanceMode = this.getInstanceMode();
		boolean isMaintenance = false;
		boolean db2PwdChange = false;
		MMConfig mmConf = TKLMUtil.getMMConfig(true);
		// A fresh command helper is used only for the HADR status query; the standby branch keeps
		// using the cached cmdExecUtil.
		AbstractAgentCmdExecUtil cmdUtil = AbstractAgentCmdExecUtil.newInstance();
		String runHADRStatusCmd = cmdUtil.getDb2HadrStatus();
		// A connected HADR pair needs no takeover: the maintenance and tracking flags are deleted
		// and MM config is written, and a failure while doing so is only traced before returning
		// 0.
		if(runHADRStatusCmd != null && runHADRStatusCmd.indexOf("HADR_CONNECT_STATUS = CONNECTED") >= 0){
			String hadrConnectionStatus = "CONNECTED";
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "hadrConnectionStatus = " + hadrConnectionStatus+" , Removing maintenance Flag from MM Config");
			try {
				mmConf.delete("maintenanceOperation");
				mmConf.delete("TakeoverChangesetTracking");
				mmConf.write();
			} catch (Exception e) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Exception while deleting the property", e);
			}
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "No Need to perform takeover service as HADR status is green");
			retVal = RET_CODE_PRIMARY_RUNNING;
			return retVal;
		}
		// Any exception while reading leaves both isMaintenance and db2PwdChange false, so the
		// normal takeover logic runs.
		try {
			String propertyValue = (String)mmConf.get("maintenanceOperation");
			if(propertyValue != null && propertyValue instanceof String && "true".equalsIgnoreCase(propertyValue.toString())) {
				isMaintenance = true;
			}
			String db2PasswordChange = (String)mmConf.get("Db2PasswordChangeActivity");
			if(db2PasswordChange != null && db2PasswordChange instanceof String && "true".equalsIgnoreCase(db2PasswordChange.toString())) {
				db2PwdChange = true;
			}
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Exception while reading the property", e);
		} 
		// Dispatch by example: a PRIMARY-type node that is acting primary runs
		// runPrimaryModeService unless a Db2 password change is in progress. A STANDBY-type node
		// that is acting primary follows the same path. A STANDBY-type node that is not acting
		// primary runs runStandbyModeService. NODE type returns 0 through runNodeService, and any
		// other type goes to runStndAloneService.
		if(!isMaintenance) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Is acting primary : "+this.isActingPrimary);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "instanceMode : "+this.instanceMode);
			if( this.instanceMode == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Running for primary node.");
				if(this.isActingPrimary) {
					if(db2PwdChange) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Do Nothing ! Password change in progress.");
					} else {
						retVal = this.runPrimaryModeService();
					}
				} else {
					Object isTrackingEnabled = null;
					try {
						// For a PRIMARY-type node that is no longer acting primary,
						// runStandbyModeService runs only when TakeoverChangesetTracking is absent
						// or not a String. Any String value skips it, and only "true" is traced.
						isTrackingEnabled = mmConf.get("TakeoverChangesetTracking");
						if(isTrackingEnabled != null && isTrackingEnabled instanceof String) {
							if("true".equalsIgnoreCase(isTrackingEnabled.toString())) {
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Do not start change role to standby as takeover was started with tracking");
							}
						} else {
							retVal = this.runStandbyModeService();
						}
					} catch (KLMException e) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Exception while reading the property", e);
					}
				}
			} else if(this.instanceMode == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Running for stand by node.");
				if(this.isActingPrimary) {
					if(db2PwdChange) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Do Nothing ! Password change in progress.");
					} else {
						retVal = this.runPrimaryModeService();
					}
				} else {
					retVal = this.runStandbyModeService();
				}
			} else if(this.instanceMode == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Running for node.");
				retVal = this.runNodeService();
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Running for stand alone.");
				retVal = this.runStndAloneService();
			}
		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "isMaintenance flag is true, skipping takeover service execution");
			// While maintenance is flagged every run returns 3 without probing anything; the flag
			// is cleared only by the CONNECTED check above.
			retVal = RET_CODE_STANDBY_TAKEOVER_SUCCESSFUL;
		}
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "exiting with return code : "+ retVal);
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
	 * Decides whether the local primary database is usable. If it is not, the method offers the
	 * primary role to standbys in priority order. If it is, the method makes sure a standby agent
	 * still answers and otherwise goes solo. The method returns 0 in every path except an
	 * unexpected exception in the handover loop, which returns -1.
	 */
	public int runPrimaryModeService() throws AgentException {
		String methodName = "runPrimaryModeService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		
		Connection dbConn = null;
		int retVal = RET_CODE_PRIMARY_RUNNING;
		boolean isPrimaryDown = false;

		int count = 0;

		KMTMultiMasterInstance standByInst = null;
		
		try {
			dbConn = SKLMAgentUtil.getConnection();
			if(dbConn == null)
				isPrimaryDown = true; //Connection failed, assume primary is down.
			else
				isPrimaryDown = ConnectionFactory.isConnectionReadonly(dbConn);
		} catch (AgentException e) {
			isPrimaryDown = true;
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Primary DB connection failed.");
		} finally {
			// The probe connection is closed right away; it is used only to test availability.
			SKLMAgentUtil.closeConnection(dbConn);
		}
		if(isPrimaryDown) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Primary Db2 down, Sending request to standby to takeover.");
				try {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Standby map : "+sortedStandByMap);
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Standby count : "+sortedStandByMap.size());

					// Walks keys 0 to size-1. Key 0 is the configured primary and is skipped when
					// its host is this node, and missing keys yield null and are skipped. For
					// example, a primary with standbys at indices 1 and 2 gives size 3 and tries
					// indices 1 and 2 in that order.
					for(count = 0; count < sortedStandByMap.size(); count++) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "count value : "+count);
						standByInst = sortedStandByMap.get(count);

						if(standByInst != null) {
							standByInst = reloadMMInstance(standByInst);
							
							// Host names are compared case-insensitively, so this node is never
							// asked to take over from itself.
							if(standByInst.getIpHostname().equalsIgnoreCase(mmInst.getIpHostname())) {
								if(PropertyChecker.shouldDisplaySecretTags() ) 
									debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "skipping takeover on "+standByInst.getIpHostname()+", as It maybe self system.");
								else
									debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "skipping takeover on ******, as It maybe self system.");
								continue;
							}
							if(PropertyChecker.shouldDisplaySecretTags() ) 
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Sending takeover request to Standby host : "+standByInst.getIpHostname());
							else
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Sending takeover request to Standby host : ******");

							// A takeover request is sent only after the standby's agent answers a
							// ping; an unreachable agent moves the loop to the next standby.
							if(this.pingNodeAgent(standByInst)) {
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Ping to standby successful");
								
								// The first standby that reports success ends the loop.
								// sendTakeoverRequest has already stored it as actingPrimary in MM
								// config, and here only the in-memory flags are cleared.
								if(this.sendTakeoverRequest(standByInst.getIpHostname(), standByInst.getAgentPort())) {
									if(PropertyChecker.shouldDisplaySecretTags() ) 
										debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover successful by "+standByInst.getIpHostname());
									else
										debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover successful by ******");

									this.mmInst.setActingPrimary(false);
									this.isActingPrimary = false;									
									break;
								}else {
									if(PropertyChecker.shouldDisplaySecretTags() ) 
										debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover failed by "+standByInst.getIpHostname()+", Rechecking if DB is accessible.");
									else
										debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover failed by ******, Rechecking if DB is accessible.");

									Connection conn = null;
									try {
										// A rejected or failed request still counts as a completed
										// takeover when the standby's own database accepts a
										// connection; otherwise the loop moves on to the next
										// standby.
										conn = SKLMAgentUtil.getDBConnectionFromMMInstance(standByInst);
										if(conn != null) {
											if(PropertyChecker.shouldDisplaySecretTags() ) 
												debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Request failed "+standByInst.getIpHostname()+",DB Connected, takeover successful.");
											else
												debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Request failed ******,DB Connected, takeover successful.");

											this.mmInst.setActingPrimary(false);
											this.isActingPrimary = false;					
											break;
										} else {
											if(PropertyChecker.shouldDisplaySecretTags() ) 
												debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover failed by "+standByInst.getIpHostname()+", trying next standby");
											else
												debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover failed by ******, trying next standby");

											continue;
										}
									} catch (AgentException ae) {
										if(PropertyChecker.shouldDisplaySecretTags() ) 
											debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover failed by "+standByInst.getIpHostname()+", trying next standby");
										else
											debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover failed by ******, trying next standby");

										continue;
									} finally {
										SKLMAgentUtil.closeConnection(conn);
									}
								}
							} else {
								if(PropertyChecker.shouldDisplaySecretTags() ) 
									debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent not reachable on "+standByInst.getIpHostname()+", trying next standby");
								else
									debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent not reachable on ******, trying next standby");

								continue;
							}
						} else {
							continue;
						}
					}
					// When no standby accepted, count ends equal to the map size and retVal stays
					// 0.
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Send takeover request loop end, count value  : "+count);
				} catch (Exception ex) {
					// Any unexpected exception in the loop gives -1, and the cached command
					// helper's last output is traced with it.
					retVal = -1;
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while sending Takeover request.");
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, cmdExecUtil.getCommandContent()+cmdExecUtil.getErrorContent());
				}
		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Primary db Up and running, check for connectivity with Standby.");

			//Primary DB is Up and Running now, ensure connectivity with spare.
			boolean isStandbyReachable = false;

			// Retry settings are read fresh from MM config; a parse error skips the remaining
			// reads and keeps the current static values.
			MMConfig mmConf = TKLMUtil.getMMConfig(true);

			long takeoverCheckIntervalLong = 0L;
			long takeoverCheckTriesLong = 0L;
			try {
				String takeoverCheckIntervalStr = (String)mmConf.get("takeoverRetryTimeInterval");
				if(takeoverCheckIntervalStr != null){
					takeoverCheckIntervalLong = Long.parseLong(takeoverCheckIntervalStr);
				}
				// For example, takeoverRetryTimeInterval=120 with takeoverRetryFrequency=4 sets
				// the interval to 120 seconds and the tries to 4.
				if(takeoverCheckIntervalLong > MIN_TAKEOVER_CHECK_INTERVAL) {
					TAKEOVER_CHECK_INTERVAL = takeoverCheckIntervalLong;
				}
				String takeoverCheckTriesStr = (String)mmConf.get("takeoverRetryFrequency");
				if(takeoverCheckTriesStr != null){
					takeoverCheckTriesLong = Long.parseLong(takeoverCheckTriesStr);
				}
				if(takeoverCheckTriesLong > MIN_TAKEOVER_CHECK_TRIES) {
					TAKEOVER_CHECK_TRIES = takeoverCheckTriesLong;
				}
			} catch (Exception e) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Exception while reading the takover property from MMConfig.properties", e);
			}
						
			int tries = 0;
			try{
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "isStandbyReachable :  "+isStandbyReachable);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "tries :  "+tries);								
				// Blocks the service thread: each failed ping is followed by a sleep of
				// TAKEOVER_CHECK_INTERVAL seconds, including after the last try. With the
				// defaults, 3 failures wait 3 × 300 = 900 seconds before going solo.
				for(tries = 1; tries <= TAKEOVER_CHECK_TRIES; tries++) {
					// Key 0 is the configured primary. If that is this node, the standby at
					// priority 1 is pinged; otherwise the configured primary at key 0 is pinged.
					if(sortedStandByMap.get(0).getIpHostname().equalsIgnoreCase(mmInst.getIpHostname())){
						isStandbyReachable = SKLMAgentUtil.pingNodeAgent(sortedStandByMap.get(1));
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Check Agent Connectivity on Standby : "+sortedStandByMap.get(1).getIpHostname());
					}
					else{
						isStandbyReachable = SKLMAgentUtil.pingNodeAgent(sortedStandByMap.get(0));
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Check Agent Connectivity on Standby : "+sortedStandByMap.get(0).getIpHostname());
					}
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Check Agent Connectivity on Standby, Try number "+tries+" .");
					if(isStandbyReachable) {
						break;
					} else {
						Thread.sleep(TAKEOVER_CHECK_INTERVAL * 1000);
					}
				}
				
				if(isStandbyReachable) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Check Agent Connectivity on Standby : Connection available");
				} else {
					// No standby answered, so this node runs on alone. It enables change-set
					// tracking and sets the maintenance flag, which makes later runs return 3
					// until HADR reports CONNECTED again. It then stops HADR, points the
					// application server at this node's own database and restarts it.
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Check Agent Connectivity on Standby : Unable to connect to Standby agent.");
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to connect to Standby agent : Enabling changeset tracking on self instance");

                    SKLMAgentUtil.enableChangeSetTracking();

					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to connect to Standby agent : updateMaintanenceFlag");

					SKLMAgentUtil.updateMaintanenceFlag();
					
					try{
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to connect to Standby agent : stopHADRAfterTakeover");

						SKLMAgentUtil.stopHADRAfterTakeover();
						
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to connect to Standby agent : updateWASAfterTakeover");

						SKLMAgentUtil.updateWASAfterTakeover(mmInst.getDbName(), mmInst.getIpHostname(), mmInst.getDbPort());
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to connect to Standby agent : restartWAS");
						SKLMAgentUtil.restartWAS();
					} catch (Exception e) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Do Nothing");
					}
			    }
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return retVal;
	}
	
	/**
	 * Sends a takeover request to one standby agent over an SSL socket and returns true only when
	 * the response header status is 0. On success it records that host as actingPrimary in MM
	 * config. A null response, a non-zero status or any exception returns false. If writing MM
	 * config throws after a status of 0, the catch resets the result to false.
	 */
	private boolean sendTakeoverRequest(String hostName, int agentPort) {
		String methodName = "sendTakeoverRequest(host,port)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		
		boolean retVal = false;
		if(PropertyChecker.shouldDisplaySecretTags() )
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Sending takeover request to host : "+hostName+" on port : "+agentPort);
		else
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Sending takeover request to host : "+"******"+" on port : "+agentPort);

		AgentClient aClient = null;

		AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
		AgentGenericResPayload resPayload = null;
		SSLSocketFactory sf = null;
		// The header carries version 1.0 and request code 16, the code this method sends for
		// takeover; pingNodeAgent sends 4 instead.
		reqPayload.setRequestHeader(new AgentRequestHeader("1.0", 16));
		try {
			sf = SKLMAgentUtil.loadSocketfactory();
			aClient = new AgentClient(hostName, agentPort, sf);
			resPayload = (AgentGenericResPayload) aClient.processRequest(reqPayload);
			
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Request process complete, checking response object.");
			
			if(resPayload != null) {
				if(PropertyChecker.shouldDisplaySecretTags() )
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover response from : "+hostName+", response status : "+resPayload.getResponseHeader().getResponseStatus()+", response message : "+resPayload.getResponseHeader().getMessage());
				else
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover response from : "+"******"+", response status : "+resPayload.getResponseHeader().getResponseStatus()+", response message : "+resPayload.getResponseHeader().getMessage());

				if(resPayload.getResponseHeader().getResponseStatus() == 0) {
					retVal = true;
					MMConfig mmConf = TKLMUtil.getMMConfig(true);
					mmConf.add("actingPrimary", hostName);
					mmConf.write();
					
					if(PropertyChecker.shouldDisplaySecretTags() )
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover done by : "+hostName+" successfully.");
					else
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover done by : "+"******"+" successfully.");
				} else {
					retVal = false;
					
					if(PropertyChecker.shouldDisplaySecretTags() )
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover by : "+hostName+" failed.");
					else
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover by : "+"******"+" failed.");
				}
			} else {
				retVal = false;
				if(PropertyChecker.shouldDisplaySecretTags() )
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover by : "+hostName+" failed.");
				else
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Takeover by : " + "******" + " failed.");
			}
		} catch (Exception ex) {
			retVal = false;
			if(PropertyChecker.shouldDisplaySecretTags() )
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : "+hostName+" failed.", ex);
			else
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : "+"******"+" failed.", ex);
		} finally {
			// The client is closed on every path, and a failure to close is only traced and does
			// not change the result.
			if(aClient != null) {
				try {
					aClient.closeAgentClient();
				} catch (AgentException e) {
					if(PropertyChecker.shouldDisplaySecretTags() )
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error in takeover request while closing connection to : "+ hostName +" .", e);
					else
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error in takeover request while closing connection to : " + "******" +" .", e);
				}
			}
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return retVal;
	}
	
	/**
	 * Runs when this node is not acting primary. The principal standby first checks the acting
	 * primary and returns at once when that check has already performed a takeover. Otherwise the
	 * method checks with db2pd that the local database runs as HADR standby. It returns 0, or the
	 * return code of the start-HADR command when it had to start the standby role.
	 */
	public int runStandbyModeService() throws AgentException {
		String methodName = "runStandbyModeService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		int retVal = RET_CODE_PRIMARY_RUNNING;
		int cmdRetCode;
		String retContent;
		
		boolean isPrincipalStandby = this.isPrincipalStandby();
		if(isPrincipalStandby) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "System is principal standby, checking connectivity with Primary.");
			// A non-zero result means checkForPrimaryConnectivity already took over, so the db2pd
			// check is skipped for this run.
			int tmpRetVal = checkForPrimaryConnectivity();
			if(tmpRetVal != RET_CODE_PRIMARY_RUNNING) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "unable to connect to primary master., retVal = " + tmpRetVal);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "checked for connectivity with primary master failed. Will takeover as primary now." + tmpRetVal);
				return tmpRetVal;
			}
		}
		try {
			cmdRetCode = this.cmdExecUtil.execDB2PD();
			retContent = cmdExecUtil.getCommandContent() + cmdExecUtil.getErrorContent();
			
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Return code for db2pd : "+cmdRetCode);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, retContent);
			
			// A db2pd return code of -1492, or output without the standby role text, triggers the
			// start-HADR-as-standby command, and that command's return code becomes the result.
			if(cmdRetCode == -1492 || (retContent != null && retContent.indexOf(HADR_STANDBY_ROLE) == -1)) {
				//Local DB is not running in the HADR standby role, try to start it as standby.
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "executing start hadr as standby");
				cmdRetCode = this.cmdExecUtil.execDB2StartHADRasStandby();
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "return code for start HADR : " + cmdRetCode);
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, this.cmdExecUtil.getCommandContent() + this.cmdExecUtil.getErrorContent());
				retVal = cmdRetCode;
			} else {
				//Running as standby: mark this node as acting primary once its DB accepts connections.
				if(!isActingPrimary) {
					Connection conn = null;
					// A successful connection to this node's own database sets isActingPrimary in
					// memory only; the next getInstanceMode replaces it from the database row.
					conn = SKLMAgentUtil.getDBConnectionFromMMInstance(mmInst);
					
					if(conn != null) {   
						SKLMAgentUtil.closeConnection(conn);
						isActingPrimary = true;
					}
				}
			}
		} catch (AgentException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to connect to local DB, OR problem starting DB hadr ");
		}
		return retVal;
	}

	/**
	 * Resolves which node is acting primary and pings its agent up to TAKEOVER_CHECK_TRIES times,
	 * announcing the coming split after the first failure. When every ping fails it performs the
	 * takeover locally and returns -1; otherwise it returns 0. The actingPrimary value from MM
	 * config wins over the configured primary. If reading it throws, the configured primary's host
	 * is used.
	 */
	private int checkForPrimaryConnectivity() throws AgentException {
		String methodName = "checkForAutotakeover()";
		int retVal = RET_CODE_PRIMARY_RUNNING;

		MMConfig mmConf = TKLMUtil.getMMConfig(true);
		Map<String, KMTMultiMasterInstance> allInstances = helper.getInstanceConfig(false).getAllHADRNodes();
		List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>(allInstances.values());
		KMTMultiMasterInstance selfInst = helper.getInstanceConfig(false).getSelf();
		KMTMultiMasterInstance primaryInst = helper.getInstanceConfig(false).getPrimary();
		String primaryHostname = null;
		try {
			primaryHostname = (String)mmConf.get("actingPrimary");
		} catch (KLMException e1) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Exception while reading the ActingPrimary property from MMConfig.properties, Setting acting primary from agentConfig.", e1);
			primaryHostname = primaryInst.getIpHostname();
		}
		//Use the HADR node matching the acting primary hostname as primary.
				
		for(KMTMultiMasterInstance inst : instances) {
			// Case-insensitive match over all HADR nodes, where the last match wins. A null or
			// unknown actingPrimary value matches nothing and leaves the configured primary in
			// place.
			if(inst.getIpHostname().equalsIgnoreCase(primaryHostname)) {
				primaryInst = inst;
				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Acting Primary set to : "+primaryHostname);
			}
		}
		
		boolean isPrimaryReachable = false;
		int tries = 0;

		long takeoverCheckIntervalLong = 0L;
		long takeoverCheckTriesLong = 0L;
		
		// Same bounded override as in runPrimaryModeService, writing into the shared static retry
		// fields.
		try {
			String takeoverCheckIntervalStr = (String)mmConf.get("takeoverRetryTimeInterval");
			if(takeoverCheckIntervalStr != null){
				takeoverCheckIntervalLong = Long.parseLong(takeoverCheckIntervalStr);
			}
			if(takeoverCheckIntervalLong > MIN_TAKEOVER_CHECK_INTERVAL) {
				TAKEOVER_CHECK_INTERVAL = takeoverCheckIntervalLong;
			}
			String takeoverCheckTriesStr = (String)mmConf.get("takeoverRetryFrequency");
			if(takeoverCheckTriesStr != null){
				takeoverCheckTriesLong = Long.parseLong(takeoverCheckTriesStr);
			}
			if(takeoverCheckTriesLong > MIN_TAKEOVER_CHECK_TRIES) {
				TAKEOVER_CHECK_TRIES = takeoverCheckTriesLong;
			}
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Exception while reading the takover property from MMConfig.properties", e);
		}
		
		try{
			debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "isPrimaryReachable :  "+isPrimaryReachable);
			debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "tries :  "+tries);								
			// For example, with an interval of 120 and 4 tries, a primary that never answers is
			// pinged 4 times, and 4 × 120 = 480 seconds of sleep pass before the takeover starts.
			for(tries = 1; tries <= TAKEOVER_CHECK_TRIES; tries++) {
				isPrimaryReachable = pingNodeAgent(primaryInst);
				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Check Agent Connectivity on Primary, Try number "+tries+" .");
				if(isPrimaryReachable) {
					break;
				} else {
					// The about-to-split event is published once per call, on the first failed
					// ping only.
					if(tries == 1) {
						this.generateAboutToSplitEvent(selfInst, primaryInst);
					}
					Thread.sleep(TAKEOVER_CHECK_INTERVAL * 1000);
				}
			}
			
			if(isPrimaryReachable) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Check Agent Connectivity on Primary : Connection available");
				retVal = RET_CODE_PRIMARY_RUNNING;
			} else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Check Agent Connectivity on Primary : Unable to connect to Primary agent.");

				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Unable to connect to Primary agent : executeTakeover");
				
				// Takeover order: run the Db2 takeover, then enable change-set tracking and set
				// the maintenance flag. Then stop HADR, pause, point the application server at
				// this node's database and restart it.
				SKLMAgentUtil.executeTakeover();

				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Unable to connect to Primary agent : enableChangeSetTracking");
                SKLMAgentUtil.enableChangeSetTracking();
                
				debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Unable to connect to Primary agent : updateMaintanenceFlag");
				SKLMAgentUtil.updateMaintanenceFlag();
				
				try{
					debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Unable to connect to Primary agent : stopHADRAfterTakeover");
					SKLMAgentUtil.stopHADRAfterTakeover();
					// Waits 10 seconds after stopping HADR before the application server
					// configuration is changed.
					Thread.sleep(10000);
					
					debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Unable to connect to Primary agent : updateWASAfterTakeover");
					// Uses this node's database name, host and port, so the application server now
					// targets the database that just took over.
					SKLMAgentUtil.updateWASAfterTakeover(mmInst.getDbName(), mmInst.getIpHostname(), mmInst.getDbPort());
					debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Unable to connect to Primary agent : restartWAS");
					SKLMAgentUtil.restartWAS();
				} catch (Exception e) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, "checkForAutotakeover()", "Do Nothing");
				}
				// -1 tells runStandbyModeService to return without its db2pd check.
				retVal = -1;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	/**
	 * Publishes a CTGKM3487I notification that carries this node's host and the estimated minutes
	 * to auto-takeover, with this node as source and the primary as target. Any exception is only
	 * traced, so a notification failure never stops the connectivity check.
	 */
	private void generateAboutToSplitEvent(KMTMultiMasterInstance selfInst, KMTMultiMasterInstance primaryInst) {
		String methodName = "generateAboutToSplitEvent";
		try {
			NotificationEvent event = new NotificationEvent();
			long autoTakeoverTime = calculateAutoTakeOverTime();
			String eventData = resource.getFormattedString("CTGKM3487I", new Object[] {selfInst.getIpHostname(), autoTakeoverTime});
			debug.trace(PLUGIN_NAME, CLASS_NAME, "generateAboutToSplitEvent", "eventData = " + eventData);
			event.setEventData(eventData);
			event.setEventCode("CTGKM3487I");
			event.setEventSourceMMInstance(selfInst);
			event.setEventTargetMMInstance(primaryInst);
			// The event time is converted to UTC and stored as the Date's string form.
			Date eventTime = TKLMUtil.formatDateToUTC(new Date());
			event.setEventDateTime(eventTime.toString());
			NotificationServiceImpl notificationServiceImpl;
				notificationServiceImpl = NotificationServiceImpl.getInstance();
				notificationServiceImpl.publishSingleEvent(event);
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "generateAboutToSplitEvent", "Unable to generate the about to split event.", e);
		}
	}
	
	/**
	 * Estimates minutes until auto-takeover from the raw MM config values, without the minimum
	 * bounds applied elsewhere. The defaults give 300 × 3 / 60 = 15, and integer division
	 * truncates, so 90 × 2 = 180 gives 3 and 50 × 1 gives 0. A parse error returns -1.
	 */
	private long calculateAutoTakeOverTime() {
		String methodName = "calculateAutoTakeOverTime()";
		MMConfig mmConf = TKLMUtil.getMMConfig(true);
		int tries = 0;
		long takeoverCheckInterval = 300l;
		long takeoverCheckTries = 3l;
		long minutes = -1l;
		try {
			String takeoverCheckIntervalStr = (String)mmConf.get("takeoverRetryTimeInterval");
			if(takeoverCheckIntervalStr != null){
				takeoverCheckInterval = Long.parseLong(takeoverCheckIntervalStr);
			}
			
			String takeoverCheckTriesStr = (String)mmConf.get("takeoverRetryFrequency");
			if(takeoverCheckTriesStr != null){
				takeoverCheckTries = Long.parseLong(takeoverCheckTriesStr);
			}
			
			minutes = (takeoverCheckInterval * takeoverCheckTries) / 60;
		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, methodName, "Exception while reading the takover property from MMConfig.properties", e);
		}
		return minutes;
	}

	
	
	private void onAutoTakeoverSuccessful() {
	}

	private void onAutoTakeoverfailed() {
	}
	/**
	 * Pings the agent of every configured node except this one and stops at the first that
	 * answers. It returns false when there are no other nodes, when none answers or when reading
	 * the node list throws AgentException. The self check here uses exact, case-sensitive host
	 * equality.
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

			if(mmNodesMap != null && mmNodesMap.size() > 0) {
				String nodeHostName = null;
				String selfHostName = null;
				
				mmInstIterator = mmNodesMap.values().iterator();
					
				selfHostName = mmInst.getIpHostname();

				while(mmInstIterator.hasNext()) {
					nodeInst = mmInstIterator.next();
					nodeHostName = nodeInst.getIpHostname();

					if(nodeHostName != null && !(nodeHostName.equals(selfHostName))) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, "isAnyAgentReachable", "Checking agent connectivity on host " + nodeHostName);

						isAnyAgentReachable = pingNodeAgent(nodeInst);

						if(isAnyAgentReachable)
							break;
					} else {
						debug.trace(PLUGIN_NAME, CLASS_NAME, "isAnyAgentReachable", "Skipping agent connectivity check, as host may be null or local host. host " + nodeHostName);
					}
				}
			}
		} catch (AgentException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "isAnyAgentReachable", "Unable to check if any agent reachable. " + e.getMessage());
		}
		
		return isAnyAgentReachable;
	}
	
	/**
	 * True for a STANDBY-type node at priority index 1 that is not acting primary. It is also true
	 * for a PRIMARY-type node that is not acting primary, that is a configured primary that has
	 * handed the role over. Only such a node runs checkForPrimaryConnectivity and may take over
	 * automatically.
	 */
	private boolean isPrincipalStandby() {
		boolean isAutoTakeoverCandidate = false;
		
		if((mmInst.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() && mmInst.getStandbyPriorityIndex() == 1 && !isActingPrimary) || 
				(mmInst.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() && !isActingPrimary))  {
			isAutoTakeoverCandidate = true;
		}
		
		return isAutoTakeoverCandidate;
	}
	
	/**
	 * Tries up to three back-to-back connections to the given instance's database with no delay
	 * between them. It returns true on the first success and closes that connection. An
	 * AgentException on any attempt ends the loop with false.
	 */
	private boolean pingNodeDatabase(KMTMultiMasterInstance mmInst) {
		boolean dbConnected = false;
		try {
			Connection conn = null;
			
			for(int count = 0; count < 3; count++) {
				conn = SKLMAgentUtil.getDBConnectionFromMMInstance(mmInst);
				if(conn != null){
					dbConnected = true;
					SKLMAgentUtil.closeConnection(conn);
					break;
				}
			}
		} catch (AgentException e) {
			dbConnected = false;
		}
		return dbConnected;
	}
	/**
	 * Sends a request with code 4 to the node's agent and treats any non-null response as
	 * reachable, whatever its status. Any exception gives false, and the client is always closed
	 * afterwards.
	 */
	private boolean pingNodeAgent(KMTMultiMasterInstance mmInst) {
		String methodName = "pingNodeAgent";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		
		boolean retVal = false;
		
		String hostName = mmInst.getIpHostname();
		int agentPort = mmInst.getAgentPort();
		if(PropertyChecker.shouldDisplaySecretTags() )
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connecting to host : "+hostName+" on port : "+agentPort);
		else
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connecting to host : "+"******"+" on port : "+agentPort);
		AgentClient aClient = null;

		AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
		AgentGenericResPayload resPayload = null;
		reqPayload.setRequestHeader(new AgentRequestHeader("1.0", 4));
		
		SSLSocketFactory sf = null;
		
		try {
			sf = SKLMAgentUtil.loadSocketfactory();
			aClient = new AgentClient(hostName, agentPort, sf);
			resPayload = (AgentGenericResPayload) aClient.processRequest(reqPayload);
			retVal = (resPayload != null);
			if(PropertyChecker.shouldDisplaySecretTags() )
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : "+hostName+" successful.");
			else
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : "+"******"+" successful.");
		} catch (Exception ex) {
			retVal = false;
			if(PropertyChecker.shouldDisplaySecretTags() )
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : "+hostName+" failed.", ex);
			else
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "connection to host : "+"******"+" failed.", ex);
		} finally {
			if(aClient != null) {
				try {
					aClient.closeAgentClient();
				} catch (AgentException e) {
					if(PropertyChecker.shouldDisplaySecretTags() )
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while closing connection to : "+ hostName +" failed.", e);
					else
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while closing connection to : " + "******" +" failed.", e);
				}
			}
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return retVal;
	}
	
	/**
	 * Plain nodes take no part in HADR takeover, so this always returns 0.
	 */
	public int runNodeService() throws AgentException {
		String methodName = "runNodeService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "No takeover required in case of node, skipping process.");
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return RET_CODE_PRIMARY_RUNNING;
	}
	
	/**
	 * A standalone instance has no partner to take over from, so this always returns 0.
	 */
	public int runStndAloneService() throws AgentException {
		String methodName = "runStndAloneService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		
		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "No takeover required in case of standalone, skipping process.");
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return RET_CODE_PRIMARY_RUNNING;
	}
}
