/*
 * Runs as a periodic agent service that checks the local instance's configured ports and records
 * which ones are down. performService resolves the local host name, loads that host's named ports
 * through the multi-master instance entity, and probes each one through MonitorPorts. A port that
 * can be bound locally has no listener, so it is collected as not reachable. The collected ports
 * go into one status row per instance and service name, which is updated if it exists or created
 * otherwise, and an e-mail lists them when a receiver address is set. getInterval reads the run
 * period from configuration and falls back to 600 when it cannot.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceStatusEntity;
import com.ibm.sklm.agent.notification.EmailNotification;
import com.ibm.sklm.agent.service.api.AbstractAgentService;
import com.ibm.sklm.agent.utilities.MonitorPorts;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;

import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PortMonitoringServiceImpl extends AbstractAgentService {

	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = PortMonitoringServiceImpl.class.getName();

	private static final String SERVICE_NAME = "PortMonitoringService";
	/**
	 * Fallback period returned by getInterval when the port.monitoring.svc.interval property is
	 * absent or cannot be read.
	 */
	private long interval = 600L;

	private static PortMonitoringServiceImpl portMonImpl = null;
	private static KMTMultiMasterInstanceEntity multiMasterInstanceEntity = null;
	
	/**
	 * Status code written into the column of each port found unreachable; columns for reachable
	 * ports are never set on the change object.
	 */
	private int PORT_NOT_REACHABLE = 1; 
	
	/**
	 * Mail settings handed unchanged to EmailNotification; the receiver address also decides
	 * whether performService sends mail and is stored as the recipient in the status row.
	 */
	private String SMTP_HOST;
	private String SMTP_PORT;
	private String SENDER_EMAIL_ADDRESS;
	private String SENDER_EMAIL_PASSWORD;
	private String RECEIVER_EMAIL_ADDRESS;
	/**
	 * Read once per object; when false, the host name is masked in the trace written for a missing
	 * local instance.
	 */
	private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	
	private PortMonitoringServiceImpl() {
		
	}

	/**
	 * 
	 * @return PortMonitoringServiceImpl
	 * @throws KLMException
	 */
	public static PortMonitoringServiceImpl getInstance() throws KLMException {
		// initialize runs on every call, not only the first, so the static entity reference is
		// fetched again each time while the service object itself is created once.
		initialize();
		if (portMonImpl == null) {
			portMonImpl = new PortMonitoringServiceImpl();
		}
		return portMonImpl;
	}

	/**
	 * Invoked by getInstance() to initialize the static entity reference.
	 * 
	 * @throws KLMException
	 */
	private static void initialize() throws KLMException {
		multiMasterInstanceEntity = KMTMultiMasterInstanceEntity.getInstance();
	}

	/**
	 * Checks the local instance's ports, persists the ports that are not
	 * reachable to the instance status table and notifies the receiver by
	 * e-mail when one is configured.
	 */
	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst) throws AgentException {
		final String METHOD_NAME = "performService()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		
		// Result codes: -4 when the local host name cannot be resolved, -2 without a connection,
		// -3 without the local instance record, and 0 after the status is saved. The host name is
		// resolved first, so a lookup failure returns -4 even when the connection is also null.
		String hostName = null;
		try {
			hostName = SKLMAgentUtil.getLocalHostName();
		} catch (UnknownHostException e) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Unable to get local hostName", e);
			return -4;
		}

		if (conn == null) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Unable to get DB connections, skipping execution.");
			return -2;
		}

		else if (selfInst == null) {
			if (shouldDisplaySecretTags)
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Unable to load local multi master instance object for host " + hostName);
			else
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"Unable to load local multi master instance object for host ******" );
			return -3;
		}

		// updateInstanceStatusTable recognises the keys ADMIN_PORT, AGENT_PORT, DB_PORT,
		// HADR_PORT, HTTP_PORT, KMIP_PORT, SSL_PORT and TCP_PORT; the values are port numbers.
		final Map<String, Integer> allPortsMap = getAllPorts(conn, hostName);

		Map<String, Integer> nonReachablePortsMap = new HashMap<String, Integer>();
		boolean isPortReachable = false;
		for (Map.Entry<String, Integer> port : allPortsMap.entrySet()) {

			// A true result means a server socket could be bound on the port, so no local process
			// is listening and the port counts as not reachable; for example a bindable DB_PORT
			// 1111 is stored in nonReachablePortsMap.
			isPortReachable = isPortAvailable(port.getValue());

			if (isPortReachable) {
				nonReachablePortsMap.put(port.getKey(), port.getValue());
				debug.trace("all", CLASS_NAME, METHOD_NAME,
						"nonReachablePort = " + port);
			}
		}

		try {
			// Runs even when the map is empty, so the row's time and notification fields are
			// refreshed on every pass.
			updateInstanceStatusTable(conn, selfInst.getInstanceId(), nonReachablePortsMap);
		} catch (SQLException e) {
			debug.trace("all", CLASS_NAME, METHOD_NAME,
					"SQLException while updating KMT_MM_INSTANCE_STATUS table : ", e);
			// The SQLException detail goes only to the trace; the thrown AgentException carries
			// just this message.
			throw new AgentException("SQLException while updating KMT_MM_INSTANCE_STATUS table");
		}
		
		// Mail goes out whenever a receiver is set, including when no port was unreachable, in
		// which case the listed ports are just "[]".
		if(RECEIVER_EMAIL_ADDRESS != null) {
			eMailUser(nonReachablePortsMap);
		}
		
		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return 0;
	}

	/**
	 * 
	 * @param connObj
	 * @param hostName
	 * @return
	 * @throws AgentException
	 */
	private Map<String, Integer> getAllPorts(Connection connObj, String hostName) throws AgentException {
		final String METHOD_NAME = "getAllPorts()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		
		Map<String, Integer> ports = new HashMap<String, Integer>();
		// Delegates to the static entity set by initialize, so getInstance must have run before
		// this.
		ports = multiMasterInstanceEntity.getAllPorts(connObj, hostName);
		
		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return ports;
	}
	
	/**
	 * 
	 * @param port
	 * @return
	 */
	private boolean isPortAvailable(int port) {
		final String METHOD_NAME = "isPortAvailable(port)";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		
		boolean isPortReachable = false;
		MonitorPorts monitorPorts = MonitorPorts.getInstance();
		
		isPortReachable = monitorPorts.isPortAvailable(port);
		
		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return isPortReachable;
	}
	
	private void updateInstanceStatusTable(Connection conn, String instanceId, Map<String, Integer> nonReachablePortsMap) 
			throws SQLException, AgentException {
		final String METHOD_NAME = "updateInstanceStatusTable(instanceId, nonReachablePortsMap, skipHadrPortCheck)";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		
		KMTMultiMasterInstanceStatusEntity instanceStatus = KMTMultiMasterInstanceStatusEntity.getInstance();
		// Only the columns of unreachable ports are set on this change object; the others keep
		// whatever default KMTMultiMasterInstanceStatus gives them.
		KMTMultiMasterInstanceStatus multiMasterInstanceStatusChanges = new KMTMultiMasterInstanceStatus();
		multiMasterInstanceStatusChanges.setInstanceId(instanceId);
				
		Integer hadrPortVal = 0;
		// Key matching ignores case and unrecognised keys are skipped. HADR_PORT is flagged only
		// when its value is non-null and at least 0, so HADR_PORT=-1 leaves the HADR status unset.
		for (Map.Entry<String, Integer> port : nonReachablePortsMap.entrySet()) {
			if(port.getKey().equalsIgnoreCase("ADMIN_PORT")) {
				multiMasterInstanceStatusChanges.setAdminPortStatus(PORT_NOT_REACHABLE);
			} 
			if(port.getKey().equalsIgnoreCase("AGENT_PORT")) {
				multiMasterInstanceStatusChanges.setAgentPortStatus(PORT_NOT_REACHABLE);
			}
			if(port.getKey().equalsIgnoreCase("DB_PORT")) {
				multiMasterInstanceStatusChanges.setDbPortStatus(PORT_NOT_REACHABLE);
			}
			hadrPortVal = port.getValue();
			if (hadrPortVal != null && hadrPortVal > -1 && port.getKey().equalsIgnoreCase("HADR_PORT")) {
				multiMasterInstanceStatusChanges.setHadrPortStatus(PORT_NOT_REACHABLE);
			}
			if(port.getKey().equalsIgnoreCase("HTTP_PORT")) {
				multiMasterInstanceStatusChanges.setHttpPortStatus(PORT_NOT_REACHABLE);
			}
			if(port.getKey().equalsIgnoreCase("KMIP_PORT")) {
				multiMasterInstanceStatusChanges.setKmipPortStatus(PORT_NOT_REACHABLE);
			}
			if(port.getKey().equalsIgnoreCase("SSL_PORT")) {
				multiMasterInstanceStatusChanges.setSslPortStatus(PORT_NOT_REACHABLE);
			}
			if(port.getKey().equalsIgnoreCase("TCP_PORT")) {
				multiMasterInstanceStatusChanges.setTcpPortStatus(PORT_NOT_REACHABLE);
			}
		}
		
		multiMasterInstanceStatusChanges.setService(SERVICE_NAME);
		// The notification time and recipient are stored whether or not an e-mail is sent; with no
		// receiver the recipient is null.
		multiMasterInstanceStatusChanges.setNotificationSentTime(TKLMUtil.formatDateToUTC(new Date()).toString());
		multiMasterInstanceStatusChanges.setNotificationSentTo(RECEIVER_EMAIL_ADDRESS);
		multiMasterInstanceStatusChanges.setTime(new Timestamp(getPresentUTCTimeInLong()));


		// Rows are keyed by instance id and SERVICE_NAME; a returned object whose instance id is
		// null is taken as no existing row, which selects create over update.
		KMTMultiMasterInstanceStatus existingInstanceStatus = instanceStatus.getMultiMasterStatus(conn, instanceId,
				SERVICE_NAME);
		debug.trace("all", CLASS_NAME, METHOD_NAME, "existingInstanceStatus => " + existingInstanceStatus);

		if (existingInstanceStatus.getInstanceId() != null) {
			debug.trace("all", CLASS_NAME, METHOD_NAME,
					"Updating ports status");
			instanceStatus.update(conn, multiMasterInstanceStatusChanges);
		} else {
			debug.trace("all", CLASS_NAME, METHOD_NAME,
					"Inserting ports status");
			instanceStatus.create(conn, multiMasterInstanceStatusChanges);
		}
		
		debug.exit("all", CLASS_NAME, METHOD_NAME);

	}

	@Override
	public void initService(AgentConfigHelper agentConfig, Map customProps) throws AgentException {
	}

	@Override
	public void destroyService() throws AgentException {
	}

	@Override
	public String getName() {
		return SERVICE_NAME;
	}

	@Override
	public long getInterval() {
		Config config = TKLMUtil.getConfig(true);
		String intervalStr = null;
		try {
			// A missing key or a KLMException falls back to the interval field; a value that is
			// not a whole number makes Long.parseLong throw NumberFormatException, which this
			// catch does not handle.
			intervalStr = (String) config.get("port.monitoring.svc.interval");
			if (intervalStr != null) {
				return Long.parseLong(intervalStr);
			}
		} catch (KLMException e) {
			debug.trace("AGENT", CLASS_NAME, "getInterval", "Error while reading the interval", e);
		}
		return this.interval;
	}


	private void eMailUser(Map<String, Integer> nonReachablePortsMap) {
		final String METHOD_NAME = "eMailUser(nonReachablePortsMap, receiverEmailAddress)";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		
		EmailNotification notifyOverEmail = new EmailNotification(SMTP_HOST, SMTP_PORT, SENDER_EMAIL_ADDRESS, SENDER_EMAIL_PASSWORD, RECEIVER_EMAIL_ADDRESS);
		
		// Builds the port list, e.g. {ADMIN_PORT=1111, KMIP_PORT=2222} becomes "[ADMIN_PORT: 1111;
		// KMIP_PORT: 2222; ]"; entries follow HashMap iteration order, which is not fixed.
		StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (Map.Entry<String, Integer> port : nonReachablePortsMap.entrySet()) {
        	sb.append(port.getKey() + ": " + port.getValue() + "; ");
        }
        sb.append("]");

        Object[] args = {sb};
        
        // The list is the only argument substituted into message CTGKM2944I from the English
        // bundle; the subject line is fixed.
        PropertyResource resource = new PropertyResource(Locale.ENGLISH,"com.ibm.tklm.messages.");
		
		notifyOverEmail.notifyUser("IBM Security Key Lifecycle ports not reachable", resource.getFormattedString("CTGKM2944I", args));

		debug.exit("all", CLASS_NAME, METHOD_NAME);
	}
}
