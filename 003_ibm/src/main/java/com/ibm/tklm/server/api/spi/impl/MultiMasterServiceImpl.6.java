package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.SKLMAgentServiceUtil;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ChangeSetService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

/**
 * Joins this HADR cluster node back into the multi-master cluster. It reaches the Primary through
 * this node's agent and the Primary's REST services, moves this node's committed change-set
 * records there, then repoints the WAS datasource and clears the local records.
 */
public class MultiMasterServiceImpl implements MultiMasterServiceSpi {

	private static final String CLASS_NAME = MultiMasterServiceImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();

	private PropertyResource resource;
	private AuthorizationService authService;
	private ConfigService configService;
	private ChangeSetService changeSetService;
	
	public static String IMPORT_CONFLICTS_REST_URL = "SKLM/rest/v1/ckms/changeSet/importConflicts";
	public static String DELETE_CHANGESET_TRACKING_REST_URL = "SKLM/rest/v1/ckms/changeSet/deleteCommitedChangeSetRecords";
	public static String IMPORT_DELETE_CONFLICTS_REST_URL = "SKLM/rest/v1/ckms/changeSet/importDeleteConflicts";
	public static String MERGE_CS_RECORDS_REST_URL = "SKLM/rest/v1/ckms/changeSet/mergeChangeSetRecords";
	
	@Override
	public JSONObject mergeHADRClusters(KLMUserSession user) throws KLMException {
		final String methodName = "mergeHADRClusters(user)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		authService.checkPermission(user, KLMOperation.Config_List, null);
		try {
			SSLSocketFactory sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
			KMTMultiMasterInstance myInstance = new KMTMultiMasterInstance();
			try {
				// If the local host name cannot be resolved, "localhost" is used. This value is
				// both the agent target and the hostname sent to the Primary in the merge header.
				myInstance.setIpHostname(InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e1) {
				myInstance.setIpHostname("localhost");
			}
			String agentPortStr = (String) configService.getConfigEntry(user, "AgentListener.ssl.port", null);
			// A missing or non-numeric port throws NumberFormatException, which ends up wrapped in
			// KLMException below.
			myInstance.setAgentPort(Integer.parseInt(agentPortStr));

			/* First, get the Primary instance information from the multi-master configuration. */
			MMConfig mmConfig = TKLMUtil.getMMConfig();
			// This value must have the form "host:port". For example, "hostA:3801" is split into
			// host "hostA" and port "3801" by getClusterInfo.
			String primaryInfo = (String) mmConfig.get("multimasterPrimary");

			/*
			 * Get the cluster info through the agent of the current node.
			 */ 
			AgentServiceResponseParameters clusterInfoResponse = getClusterInfo(primaryInfo, myInstance, sf);
			if (clusterInfoResponse == null) {
				/* Report an error back to the user. */
				debug.trace("server", CLASS_NAME, methodName, "Primary  of the cluster member is reachable.");
				throw new Exception("Primary of the cluster member is reachable.");
			} else {
				debug.trace("server", CLASS_NAME, methodName, "got response from instance=" + primaryInfo);
				Properties clusterProperties = clusterInfoResponse.getParams();
				debug.trace("server", CLASS_NAME, methodName, "clusterProperties=" + clusterProperties);
				KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();

				// The Primary's property names are built from the prefix the response itself
				// reports. If the prefix is "X_", the host is read from "X_IP_HOSTNAME".
				String PRIMARY_PREFIX = clusterProperties.getProperty("ACTING_PRIMARY_PREFIX");
				primaryInstance.setIpHostname(clusterProperties.getProperty(PRIMARY_PREFIX + "IP_HOSTNAME"));
				primaryInstance.setHttpPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX + "HTTP_PORT")));
				primaryInstance.setSklmUserName(clusterProperties.getProperty(PRIMARY_PREFIX + "SKLM_USERNAME"));
				primaryInstance.setDbUserName(clusterProperties.getProperty(PRIMARY_PREFIX + "DB_USERNAME"));
				debug.trace("server", CLASS_NAME, methodName, "primaryInstance=" + primaryInstance);

				/* Decrypt the passwords */
				byte[] pswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(clusterProperties.getProperty(PRIMARY_PREFIX + "SKLM_PASSWORD")));
				primaryInstance.setSklmPassword(new String(pswd, "UTF-8"));
				byte[] dbpswd = EncryptionManager.getInstance().decrypt(TKLMUtil.hexStringToByteArray(clusterProperties.getProperty(PRIMARY_PREFIX + "DB_PASSWORD")));
				primaryInstance.setDbPassword(new String(dbpswd, "UTF-8"));
				// If the Primary's version differs, CTGKM3241E is returned before anything is sent
				// or changed on either node.
				if (!MultimasterUtil.isSKLMVersionSameForInstance(primaryInstance, "4.1.0.4")) {

					OrderedJSONObject responseObj = new OrderedJSONObject();
					responseObj.put("code", "CTGKM3241E");
					responseObj.put("status", resource.getFormattedString("CTGKM3241E", new Object[] {}));
					return responseObj;
				}
				/*
				 * Now, get list of possible conflicts on this node and send it over to the Master Primary Instance.
				 */
				JSONArray conflictChangeSets = getPossibleConflictsOnthisNode(user);
				debug.trace("server", CLASS_NAME, methodName, "possible conflictChangeSets=" + conflictChangeSets.serialize(true));
				JSONObject createConflictresponseObj = null;
				int icreateCode = 0;
				// The Primary is only called when there is something to report. With no conflicts,
				// icreateCode stays 0.
				if (conflictChangeSets.size() > 0) {
					createConflictresponseObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(primaryInstance.getIpHostname(), primaryInstance.getHttpPort(), IMPORT_CONFLICTS_REST_URL, "POST", conflictChangeSets, primaryInstance.getSklmUserName(),
							primaryInstance.getSklmPassword());

					debug.trace("server", CLASS_NAME, methodName, "createConflictresponseObj=" + createConflictresponseObj);
					String createCode = (String) createConflictresponseObj.get("code");
					// The response "code" must be a numeric string. Any nonzero value stops the
					// merge before any data moves.
					icreateCode = Integer.parseInt(createCode);
				}
				JSONArray deleteconflictChangeSets = getPossibleDeleteConflictsOnthisNode(user);
				debug.trace("server", CLASS_NAME, methodName, "possible deleteconflictChangeSets=" + deleteconflictChangeSets.serialize(true));
				int idelCode = 0;
				JSONObject delConflictResponseObj = null;
				if (deleteconflictChangeSets.size() > 0) {
					delConflictResponseObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(primaryInstance.getIpHostname(), primaryInstance.getHttpPort(), IMPORT_DELETE_CONFLICTS_REST_URL, "POST", deleteconflictChangeSets,
							primaryInstance.getSklmUserName(), primaryInstance.getSklmPassword());

					debug.trace("server", CLASS_NAME, methodName, "delConflictResponseObj=" + delConflictResponseObj);
					String delCode = (String) delConflictResponseObj.get("code");
					idelCode = Integer.parseInt(delCode);
				}
				// Both conflict lists are sent before either result is checked, so the caller sees
				// create and delete conflicts together. When both are nonzero, the delete
				// conflicts ride on the create response.
				if (icreateCode != 0) {
					if (idelCode != 0) {
						createConflictresponseObj.put("deleteConflicts", delConflictResponseObj.get("deleteConflicts"));
					}
					return createConflictresponseObj;
				} else if (idelCode != 0) {
					return delConflictResponseObj;
				} else {
					/* collect the committed change set records on this node */

					List<ChangeSetRecordHolder> changesetRecords = changeSetService.getCommitedChangeSetRecords(user);

					// With no committed records, the backup and the REST merge are skipped, but
					// the WAS update and the local delete below still run.
					if ((changesetRecords != null) && (changesetRecords.size() > 0)) {
						/*
						 * Back up the storage of this node into the joinback folder, then send the change set records to the
						 * Primary node and delete the Change Set Tracking data there through the Primary REST services.
						 */
						AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
						// The backup runs before any record is sent, so this node's storage is
						// saved into "joinback" before its records are deleted further down.
						agentServiceParameters.setType(7);
						Properties backupParams = new Properties();
						backupParams.put("backupFolder", "joinback");
						agentServiceParameters.setParams(backupParams);
						AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(myInstance.getIpHostname(), myInstance.getAgentPort(), agentServiceParameters, sf);
						validateResponse(response);
						
						
						JSONArray jsonChangesetRecords = getJSONCommitedChangeSetRecords(changesetRecords);
						JSONObject hostnameObj = new JSONObject();
						// The Primary receives a "Header" element carrying this node's hostname as
						// the first array entry, ahead of the records.
						hostnameObj.put("type", "Header"); 
						hostnameObj.put("hostname", myInstance.getIpHostname()); 
						JSONArray jsonRecordWithHostname = new JSONArray();
						jsonRecordWithHostname.add(hostnameObj);
						jsonRecordWithHostname.addAll(jsonChangesetRecords);

						JSONObject responseObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(primaryInstance.getIpHostname(), primaryInstance.getHttpPort(), MERGE_CS_RECORDS_REST_URL, "POST", jsonRecordWithHostname,
								primaryInstance.getSklmUserName(), primaryInstance.getSklmPassword());

						// The Primary's tracking data is deleted right after the merge call,
						// before the merge response code is checked, so it runs whatever that code
						// is.
						RestServiceHelper.executeRESTServiceWithLogin(primaryInstance.getIpHostname(), primaryInstance.getHttpPort(), DELETE_CHANGESET_TRACKING_REST_URL, "DELETE", null,
								primaryInstance.getSklmUserName(), primaryInstance.getSklmPassword());
						debug.trace("server", CLASS_NAME, methodName, "Deleted Change Set Tracking data on Primary");
						String code = (String) responseObj.get("code");
						int iCode = Integer.parseInt(code);
						// A nonzero merge code returns before the WAS update and the local delete,
						// so this node keeps its records.
						if (iCode != 0) {
							return responseObj;
						}
					}
					/* Update the WAS datasource properties before the Change Set data on this node is deleted. */
					updateWASProperties(clusterInfoResponse, myInstance, sf);

					/*
					 * Now, we can remove the Change Set Tracking data on this node.
					 */
					changeSetService.deleteCommitedChangeSetRecords(user);
					debug.trace("server", CLASS_NAME, methodName, "Changeset Data deleted successfully after merging the data");
				}

			}
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			throw new KLMException(e);
		}
		debug.serviceExit("server", CLASS_NAME, methodName);
		return null;
	}

	/**
	 * Each delete conflict carries "uuid" and "nameAlias" only when they are non-null. The
	 * referenced object map is decoded from bytes with the platform charset and parsed as JSON. If
	 * parsing fails, the item is still sent, just without the map.
	 */
	private JSONArray getPossibleDeleteConflictsOnthisNode(KLMUserSession user) throws KLMException { 

		JSONArray conflictChangeSets = new JSONArray(); 
		List<KLMChangeSet> changes = changeSetService.getDeleteConflictChangeSets(user);
		for (KLMChangeSet changeset : changes) {
			OrderedJSONObject changeItem = new OrderedJSONObject(); 

			
		 
			if (changeset.getReferencedUUID() != null) {
				changeItem.put("uuid", changeset.getReferencedUUID());
			}
			if (changeset.getReferencedNameAlias() != null) {
				changeItem.put("nameAlias", changeset.getReferencedNameAlias());

			}
			if(changeset.getReferencedObjectMap()!=null){	
				try {
					changeItem.put("referencedObjectMap", JSONObject.parse(new String(changeset.getReferencedObjectMap())));
				} catch (IOException e) { 
					e.printStackTrace();
				}
			}
			conflictChangeSets.add(changeItem);
		}
		return conflictChangeSets;
	}
	private static JSONArray getJSONCommitedChangeSetRecords(List<ChangeSetRecordHolder> changesetRecords) {
		JSONArray jsonRecords = new JSONArray();
		for(ChangeSetRecordHolder record : changesetRecords) {
			jsonRecords.add(record.toJSONObject());
		}
		return jsonRecords;
	}
	
	
	/**
	 * Maps each conflicting change set to a JSON item. The referenced table decides "type"; rows
	 * from any other table are still sent, but with no "type" key.
	 */
	private JSONArray getPossibleConflictsOnthisNode(KLMUserSession user) throws KLMException {
		JSONArray conflictChangeSets = new JSONArray();
		List<KLMChangeSet> changes = changeSetService.getConflictChangeSets(user);

		for (KLMChangeSet changeset : changes) {
			OrderedJSONObject changeItem = new OrderedJSONObject();
			String referencedTableName = changeset.getReferencedTableName();
			if (changeset.getReferencedUUID() != null) {
				changeItem.put("uuid", changeset.getReferencedUUID());
			}
			if (changeset.getReferencedNameAlias() != null) {
				changeItem.put("nameAlias", changeset.getReferencedNameAlias());
			}
			// Table names are compared ignoring case.
			if (referencedTableName.equalsIgnoreCase("KMT_KEYSTR_RN")) {
				changeItem.put("type", "key");
 			} else if (referencedTableName.equalsIgnoreCase("KMT_CERTSTR_RN")) {
				changeItem.put("type", "certificate");

			} else if (referencedTableName.equalsIgnoreCase("KMT_DEVICE")) {
				changeItem.put("type", "device");

			} else if (referencedTableName.equalsIgnoreCase("KMT_GROUP")) {
				changeItem.put("type", "keygroup");

			} else if (referencedTableName.equalsIgnoreCase("KMT_CLIENT")) {
				changeItem.put("type", "client");

			}else if (referencedTableName.equalsIgnoreCase("KMT_DEVICE_TYPE")) {
				changeItem.put("type", "deviceType");

			}
			conflictChangeSets.add(changeItem);
		}
		return conflictChangeSets;
	}

	/**
	 * Rebuilds the Primary and standby list from the "PRIMARY_" and "STANDBY_<i>_" properties of
	 * the cluster info. It then asks this node's agent to update the WAS datasource to point at
	 * them.
	 */
	private void updateWASProperties(AgentServiceResponseParameters clusterInfoResponse, KMTMultiMasterInstance myInstance, SSLSocketFactory sf) throws Exception, AgentException {
		final String methodName = "updateWASProperties";
		String PRIMARY_PREFIX = "PRIMARY";
		String STANDBY_PREFIX = "STANDBY";
		Properties clusterProperties = clusterInfoResponse.getParams();
		debug.trace("server", CLASS_NAME, methodName, "clusterProperties=" + clusterProperties);
		KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();
		primaryInstance.setIpHostname(clusterProperties.getProperty(PRIMARY_PREFIX + "_IP_HOSTNAME"));
		primaryInstance.setHadrPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX + "_HADR_PORT")));
		primaryInstance.setDbName(clusterProperties.getProperty(PRIMARY_PREFIX + "_DB_NAME"));
		primaryInstance.setAgentPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX + "_AGENT_PORT")));
		primaryInstance.setDbPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX + "_DB_PORT")));
		debug.trace("server", CLASS_NAME, methodName, "primaryInstance=" + primaryInstance);
		String countStr = clusterProperties.getProperty(STANDBY_PREFIX + "_COUNT");
		// STANDBY_COUNT must be present and numeric. Every index from 0 to count-1 needs all five
		// of its properties, or parseInt throws.
		int count = Integer.parseInt(countStr);
		List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
		for (int i = 0; i < count; i++) {
			KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
			instance.setIpHostname(clusterProperties.getProperty(STANDBY_PREFIX + "_" + i + "_IP_HOSTNAME"));
			instance.setHadrPort(Integer.parseInt(clusterProperties.getProperty(STANDBY_PREFIX + "_" + i + "_HADR_PORT")));
			instance.setDbName(clusterProperties.getProperty(STANDBY_PREFIX + "_" + i + "_DB_NAME"));
			instance.setAgentPort(Integer.parseInt(clusterProperties.getProperty(STANDBY_PREFIX + "_" + i + "_AGENT_PORT")));
			instance.setDbPort(Integer.parseInt(clusterProperties.getProperty(STANDBY_PREFIX + "_" + i + "_DB_PORT")));
			standbyInstances.add(instance);
		}
		debug.trace("server", CLASS_NAME, methodName, "standbyInstances=" + standbyInstances);

		String dbName = primaryInstance.getDbName();
		String primaryDbServerName = primaryInstance.getIpHostname();
		String primaryDbportNumber = "" + primaryInstance.getDbPort();
		String alternateServerName = "";
		String alternatePortNumber = "";
		int numberOfStandbys = standbyInstances.size();
		// Host and port lists stay aligned by index. Standbys hostA:50000 and hostB:50001 give
		// "hostA,hostB" and "50000,50001". With no standbys, both stay empty strings.
		for (int i = 0; i < numberOfStandbys; i++) {
			KMTMultiMasterInstance instance = standbyInstances.get(i);
			alternateServerName += instance.getIpHostname();
			/*
			 * if this is the last element, then no need to add the comma -
			 * otherwise add the comma
			 */
			if (i < (numberOfStandbys - 1)) {
				alternateServerName += ",";
			}
			alternatePortNumber += instance.getDbPort();
			if (i < (numberOfStandbys - 1)) {
				alternatePortNumber += ",";
			}
		}
		String logInstances = "primaryDbServerName: " + primaryDbServerName + ", primaryDbportNumber: " + primaryDbportNumber + ", alternateServerName: " + alternateServerName + ", alternatePortNumber: " + alternatePortNumber;
		debug.trace("server", CLASS_NAME, methodName, "logInstances: " + logInstances);

		Properties wasDatasourceProperties = new Properties();
		wasDatasourceProperties.setProperty("dbName", dbName);
		wasDatasourceProperties.setProperty("primaryDbServerName", primaryDbServerName);
		wasDatasourceProperties.setProperty("primaryDbportNumber", primaryDbportNumber);
		wasDatasourceProperties.setProperty("alternateServerName", alternateServerName);
		wasDatasourceProperties.setProperty("alternatePortNumber", alternatePortNumber);
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(12);
		agentServiceParameters.setParams(wasDatasourceProperties);
		debug.trace("server", CLASS_NAME, methodName, "calling was update service for IP=" + myInstance.getIpHostname());
		AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentService(myInstance.getIpHostname(), myInstance.getAgentPort(), agentServiceParameters, sf);
		debug.trace("server", CLASS_NAME, methodName, "response for was update service for IP=" + myInstance.getIpHostname() + " is " + response);
		validateResponse(response);
	}
	
	
	/**
	 * This method is used to get the info about the current Acting Primary Instance in the cluster.
	 * @param hostPortDetails - host:port
	 */
	
	private com.ibm.tklm.common.agent.AgentServiceResponseParameters getClusterInfo(String hostPortDetails, KMTMultiMasterInstance myInstance, SSLSocketFactory sf) {
		final String methodName = "getClusterInfo";
		// The split is on the first colon. A value without a colon makes substring throw here,
		// outside the try below, so that case propagates instead of returning null.
		String host = hostPortDetails.substring(0, hostPortDetails.indexOf(":"));  
		String port = hostPortDetails.substring(hostPortDetails.indexOf(":")+1);
		AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
		agentServiceParameters.setType(20);
		Properties props = new Properties();
		props.put("ipHostname", host);
		props.put("port" , port);
		props.put("agentRequestId" , String.valueOf(26));
		agentServiceParameters.setParams(props);
		debug.trace("server", CLASS_NAME, methodName, "calling cluster info service for IP=" + host);
		try {
			// This call uses the timeout variant so an unreachable Primary cannot block the merge.
			// Any failure, including one from validateResponse, returns null, which the caller
			// reports as an error.
			AgentServiceResponseParameters response = SKLMAgentServiceUtil.executeAgentServiceWithTimeOut(myInstance.getIpHostname() , myInstance.getAgentPort() , agentServiceParameters, sf);
			debug.trace("server", CLASS_NAME, methodName, "response for cluster info service for IP=" + host + " is " + response);
			validateResponse(response);
			return response;
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, methodName, "excpetion while calling cluster info service for IP=" + host, e);
			return null;
		}
	}

	/**
	 * Restarts the WebSphere server after a fixed delay. Failures are only traced.
	 */
	private static class RestartThread extends Thread {
		@Override
		public void run() {
			try {
				try {
					// The wait is 10000 ms, i.e. 10 seconds. If the thread is interrupted, the
					// wait ends early but the restart still runs.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					debug.trace("server", "RestartThread", "run", e.getLocalizedMessage(), e);
				}
				RestartWebSphereServer.restart();
			} catch (KLMException e) {
				debug.trace("server", "RestartThread", "run", e.getLocalizedMessage(), e);
			}
		}
	}
}
