/*
 * Checks which peer agents listed in the multi-master instance table answer a request, then stores
 * the list of reachable hosts as a status row for this instance. getInstance lazily creates one
 * shared object, and its constructor builds the socket config helper. On the first successful run,
 * performService uses that helper to build the SSL socket factory and keeps it for later runs.
 * Each run sends the same request to every host, closes each client, and then inserts or updates
 * the status row. getInterval reads the run period from configuration and falls back to 300.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceStatusEntity;
import com.ibm.sklm.agent.service.api.AbstractAgentService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class AgentMonitorServiceImpl extends AbstractAgentService {
	private final String CLASS_NAME = getClass().getName();
	private final String PLUGIN_NAME = "AGENT";
	private AgentLogger debug = AgentLogger.getInstance();
	/**
	 * Only loadAgentData assigns this, so loadSocketfactory depends on the constructor having
	 * completed.
	 */
	private SocketConfigHelper helper;//create this object in constructor only.
	/**
	 * Stays null until a load succeeds and is not reset afterwards, so every later run reuses the
	 * first factory built.
	 */
	private SSLSocketFactory socketFactory = null;
	private final static String SERVICE_NAME = "AgentMonitorService"; 
	private static AgentMonitorServiceImpl _instance = null;
	/**
	 * Returned by getInterval when the configuration has no value or cannot be read.
	 */
	private long interval = 300;
	/**
	 * If the helper cannot be built, the AgentException propagates out of getInstance and
	 * _instance stays null, so the next call tries again.
	 */
	private AgentMonitorServiceImpl() throws AgentException {
		loadAgentData();

	}
	private void loadAgentData() throws AgentException {
		String methodName = "loadAgentData";
		try {
			helper = new SocketConfigHelper();
		} catch (KLMException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to create SocketCofigHelper object " + e.getMessage(), e);
			throw new AgentException(e);
		}

	}
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized AgentMonitorServiceImpl getInstance() throws AgentException {
		if (_instance == null) {
			_instance = new AgentMonitorServiceImpl();
		}
		return _instance;
	}
	
	@Override
	public void initService(AgentConfigHelper agentConfig, Map customProps) throws AgentException {
		// nothing to do.
	}
	/**
	 * Does nothing once a factory exists. Otherwise it loads key managers, then trust managers,
	 * and passes both to the helper. Each of the five checked crypto exceptions is traced and
	 * rethrown as AgentException, which leaves socketFactory null so the next run retries.
	 */
	private void loadSocketfactory() throws AgentException {
		String methodName = "loadSocketfactory";
		KeyManager[] kms = null;
		TrustManager[] tms = null;
		if (socketFactory == null) {
			try {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "loading KeyManager");
				kms = SKLMAgentUtil.loadKeyManager();
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "loading TrustManager");
				tms = SKLMAgentUtil.loadTrustManager();
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "loading SSLSocketFactory");
				socketFactory = helper.getSocketFactory(kms, tms);
			} catch (UnrecoverableKeyException e) {
				debug.trace("all", CLASS_NAME, methodName, e);
				throw new AgentException("Unable to load SSLSocketFActory. " + e.getMessage(), e);
			} catch (NoSuchAlgorithmException e) {
				debug.trace("all", CLASS_NAME, methodName, e);
				throw new AgentException("Unable to load SSLSocketFActory. " + e.getMessage(), e);
			} catch (KeyStoreException e) {
				debug.trace("all", CLASS_NAME, methodName, e);
				throw new AgentException("Unable to load SSLSocketFActory. " + e.getMessage(), e);
			} catch (KeyManagementException e) {
				debug.trace("all", CLASS_NAME, methodName, e);
				throw new AgentException("Unable to load SSLSocketFActory. " + e.getMessage(), e);
			} catch (NoSuchProviderException e) {
				debug.trace("all", CLASS_NAME, methodName, e);
				throw new AgentException("Unable to load SSLSocketFActory. " + e.getMessage(), e);
			}
		}
	}
	/**
	 * Returns -2 when there is no connection and 1 when setup, a lookup or the status write
	 * throws. It returns 0 once the probe loop and the status write have finished, even if every
	 * agent was down.
	 */
	@Override
	public int performService(Connection conn, KMTMultiMasterInstance mmSelfInst) throws AgentException {
		String methodName = "performService";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		List<KMTMultiMasterInstance> hosts = null;
		String ip = null;
		int port = 0;
		int counter = 0;
		int ipsLen = 0;
		AgentClient client = null;
		int retCode = 1;
		KMTMultiMasterInstance mmInst = null;
		// Checked before the socket factory is loaded, so a missing connection leaves the socket
		// factory unchanged.
		if (conn == null) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to get DB connections, skipping execution.");
			return -2;
		}
		try {
			loadSocketfactory();
			// The object passed in supplies only the hostname key; the row read back from the DB
			// replaces it and provides the instance id stored in the status.
			mmSelfInst = KMTMultiMasterInstanceEntity.getInstance().getMultiMasterInstance(conn,
					mmSelfInst.getIpHostname());
			hosts = KMTMultiMasterInstanceEntity.getInstance().getAll(conn);
			// Hosts are logged only when secret display is allowed; otherwise the text is masked.
			// The same rule applies to every host trace below.
			if(PropertyChecker.shouldDisplaySecretTags()) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "ip  s : " + hosts);
			} else  {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "ip  s : ******");
			}
			ipsLen = hosts.size();
			KMTMultiMasterInstanceStatus mmStatus = new KMTMultiMasterInstanceStatus();
			// Each reachable host is prepended with a trailing comma. If A and then B answer, the
			// result is "B,A,".
			String reachableHosts = "";
			IAgentClientResponsePayload resPayload = null;
			counter = 0;
			// request header version "2.0", command 4
			AgentRequestHeader reqHeader = new AgentRequestHeader("2.0", 4);
			// One payload object is shared by every host in the loop.
			AgentGenericReqPayload reqPayload = new AgentGenericReqPayload();
			reqPayload.setRequestHeader(reqHeader);	
			mmStatus.setService("AgentMonitoring");
			mmStatus.setInstanceId(mmSelfInst.getInstanceId());
			// With no hosts, nothing is probed or written, yet retCode still becomes 0.
			if (ipsLen > 0) {
				for (counter = 0; counter < ipsLen; counter++) {
					mmInst = hosts.get(counter);
					ip = mmInst.getIpHostname();
					if(PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "ip : " + ip);
					} else {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "ip : ******");
					}
					port = mmInst.getAgentPort();
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "port : " + port);
					// The per-host try lets one unreachable agent be logged as down without
					// stopping the loop over the rest.
					try {
						//Below line creates Agent client and gets connection to agent.
						client = new AgentClient(ip, port, socketFactory);
						resPayload = client.processRequest(reqPayload);
						// Status 0 means the agent is up, and only that case adds the host to the
						// list. Status 2 is logged as a version mismatch, and any other status as
						// a failure to process.
						if (resPayload.getResponseHeader().getResponseStatus() == 0) {
							if(PropertyChecker.shouldDisplaySecretTags()) {
							debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent on " + ip + " using port : "
									+ port + " is up and running.");
							} else {
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent on ****** using port : "
										+ port + " is up and running.");
							}
							reachableHosts = mmInst.getIpHostname() + "," + reachableHosts;
						} else if (resPayload.getResponseHeader().getResponseStatus() == 2) {
							if(PropertyChecker.shouldDisplaySecretTags()) {
							debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent on " + ip + " using port : "
									+ port + " is having version mismatch with client.");
							} else {
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent on ****** using port : "
										+ port + " is having version mismatch with client.");
							}
						} else {
							if(PropertyChecker.shouldDisplaySecretTags()) {
							debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent on " + ip + " using port : "
									+ port + ", unable to process request.");
							} else {
								debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent on ****** using port : "
										+ port + ", unable to process request.");
							}
						}
					} catch (AgentException klmae) {
						if(PropertyChecker.shouldDisplaySecretTags()) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent on " + ip + " using port : " + port
								+ " is down.");
						} else {
							debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent on ****** using port : " + port
									+ " is down.");
						}
					} finally {
						// Nulling the reference matters: if the next AgentClient constructor
						// throws, client still holds this closed client, and without the reset the
						// finally block would close it again.
						if (client != null) {
							client.closeAgentClient();
							client = null;
						}
					}
				}
				mmStatus.setAgentsReachable(reachableHosts);
				mmStatus.setTime(new Timestamp(getPresentUTCTimeInLong()));
				// The row is matched by instance id and by the service name. Whether it exists is
				// judged by a non-null instance id on the returned object, not by a null
				// reference.
				KMTMultiMasterInstanceStatus existingInstanceStatus =
						KMTMultiMasterInstanceStatusEntity.getInstance().getMultiMasterStatus(conn, mmSelfInst.getInstanceId(), "AgentMonitoring");
				debug.trace("all", CLASS_NAME, methodName, "existingInstanceStatus => " + existingInstanceStatus);
				if(existingInstanceStatus.getInstanceId() != null) {
					if(PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("all", CLASS_NAME, methodName, "Updating agents reachable " +  mmStatus.getAgentsReachable());
					} else {
						debug.trace("all", CLASS_NAME, methodName, "Updating agents reachable ******");
					}
					KMTMultiMasterInstanceStatusEntity.getInstance().update(conn, mmStatus);
				} else {
					if(PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("all", CLASS_NAME, methodName, "Inserting agents reachable " + mmStatus.getAgentsReachable() );
					} else {
						debug.trace("all", CLASS_NAME, methodName, "Inserting agents reachable ******");
					}
					KMTMultiMasterInstanceStatusEntity.getInstance().create(conn, mmStatus);
				}
			}
			retCode = 0;
		} catch (AgentException e) {
			e.printStackTrace();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to load socket factory. "
					+ e.getMessage(), e);
		} catch (Exception e) {

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to load socket factory. "
					+ e.getMessage(), e);
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
		return retCode;
	}

	@Override
	public String getName() {
		return SERVICE_NAME;
	}
	@Override
	public void destroyService() throws AgentException {
		// nothing to do.
	}
	/**
	 * Reads "agent.monitoring.svc.interval" on every call. It falls back to the interval field
	 * when the value is absent or the read throws KLMException.
	 */
	@Override
	public long getInterval() {
		Config config = TKLMUtil.getConfig(true);
		String intervalStr = null;
		try {
			intervalStr = (String) config.get("agent.monitoring.svc.interval");
			if(intervalStr != null ) {
				return Long.parseLong(intervalStr);
			}
		} catch (KLMException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "getInterval", "Error while reading the interval", e);
		}
		return interval;//default interval for Agent monitoring service.
	}
	
}
