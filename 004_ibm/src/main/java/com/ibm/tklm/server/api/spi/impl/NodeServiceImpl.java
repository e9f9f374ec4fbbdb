/*
 * Manages the stored list of cluster instances (nodes) and builds a cluster status view. Each
 * public method first checks the Config permission through the AuthorizationService, then reads or
 * writes instance entries in the DataStoreLocal obtained at construction. Create refuses an
 * existing id, and update, delete and lookup refuse a missing one. getAllNodesStatus picks the
 * most recently updated master that has a database and reads its comma-separated list of reachable
 * agents. It returns the status rows for those hosts with reformatted timestamps;
 * getTimeDifference and formatDateTime are its helpers for comparing and reformatting yyyy-MM-dd
 * HH:mm:ss timestamps.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceDetailsStatus;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.InstanceService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.NodeServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NodeServiceImpl implements NodeServiceSpi {

	private static final String CLASS_NAME = NodeServiceImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	private PropertyResource resource = null;

	private AuthorizationService authService;
	private InstanceService instanceService;
	private DataStoreLocal store;

	public NodeServiceImpl() throws KLMException {
		// Messages are fixed to the US locale, whatever the caller's locale.
		resource = new PropertyResource("com.ibm.tklm.messages.");
		resource.setLocale(Locale.US);
		try {
			authService = ServiceFactory.getAuthorizationService();
			instanceService = ServiceFactory.getInstanceService();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME, "BackupServiceImpl()", ex);
			throw ex;
		}
		// Both services and the store must be set before any public method runs, since each one
		// calls authService first and then store.
		store = APIUtil.getDataStore();
	}

	@Override
	public Collection<KMTMultiMasterInstance> listNodes(KLMUserSession user)
			throws KLMException {
		final String METHOD_NAME = "listNodes";
		Collection<KMTMultiMasterInstance> result = null;
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		authService.checkPermission(user, KLMOperation.Config, null);
		result = store.getAllInstanceEntries();
		debug.exit("klmapi", CLASS_NAME, METHOD_NAME, result);
		return result;
	}

	@Override
	public KMTMultiMasterInstance createNode(KLMUserSession user,
			KMTMultiMasterInstance nodeInstance) throws KLMException {
		final String METHOD_NAME = "createNode";
		KMTMultiMasterInstance result = null;
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		authService.checkPermission(user, KLMOperation.Config, null);
		// Duplicate check by instance id; a match throws CTGKM2957E with that id, and nothing is
		// written.
		KMTMultiMasterInstance instance = store
				.lookupInstanceEntry(nodeInstance.getInstanceId());
		if (instance != null) {
			throw new KLMException("CTGKM2957E",
					new Object[] { nodeInstance.getInstanceId() });
		}
		result = store.createInstanceEntry(nodeInstance);
		debug.exit("klmapi", CLASS_NAME, METHOD_NAME, result);
		return result;
	}

	@Override
	public void updateNode(KLMUserSession user,
			KMTMultiMasterInstance nodeInstance) throws KLMException {
		final String METHOD_NAME = "updateNode";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		authService.checkPermission(user, KLMOperation.Config, null);
		// Update, delete and getNodeForInstance all throw CTGKM2958E when the id is not in the
		// store.
		KMTMultiMasterInstance instance = store
				.lookupInstanceEntry(nodeInstance.getInstanceId());
		if (instance == null) {
			throw new KLMException("CTGKM2958E",
					new Object[] { nodeInstance.getInstanceId() });
		}
		// The target entry is chosen by the id carried inside nodeInstance, the same id used for
		// the lookup above.
		store.updateInstanceEntry(nodeInstance.getInstanceId(), nodeInstance);
		debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void deleteNode(KLMUserSession user, String instanceId)
			throws KLMException {
		final String METHOD_NAME = "deleteNode";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		authService.checkPermission(user, KLMOperation.Config, null);
		KMTMultiMasterInstance instance = store.lookupInstanceEntry(instanceId);
		if (instance == null) {
			throw new KLMException("CTGKM2958E", new Object[] { instanceId });
		}
		store.deleteInstanceEntry(instanceId);
		debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
	}

	@Override
	public KMTMultiMasterInstance getNodeForInstance(KLMUserSession user,
			String instanceId) throws KLMException {

		final String METHOD_NAME = "getNodeForInstance";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		authService.checkPermission(user, KLMOperation.Config, null);
		KMTMultiMasterInstance instance = store.lookupInstanceEntry(instanceId);
		if (instance == null) {
			throw new KLMException("CTGKM2958E", new Object[] { instanceId });
		}
		debug.exit("klmapi", CLASS_NAME, METHOD_NAME, instance);
		return instance;
	}

	@Override
	public void deleteAllNodes(KLMUserSession user, boolean deleteSelfInstance)
			throws KLMException {
		final String METHOD_NAME = "deleteAllNodes";
		Collection<KMTMultiMasterInstance> instances = null;
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		authService.checkPermission(user, KLMOperation.Config, null);
		String myInstanceId = null;
		// When deleteSelfInstance is false, this server's own id is fetched so the loop keeps its
		// entry. When it is true, myInstanceId stays null and every entry is deleted.
		if (!deleteSelfInstance) {
			myInstanceId = instanceService.getSKLMInstance().getInstanceId();
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					"Instance id to skip for deletion=" + myInstanceId);
		}
		instances = store.getAllInstanceEntries();
		// Entries are deleted one at a time, so an exception part-way through leaves the earlier
		// deletions done and skips the rest.
		for (KMTMultiMasterInstance instance : instances) {
			if (myInstanceId != null
					&& myInstanceId.equals(instance.getInstanceId())) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
						"skipping the instance deletion for instance id="
								+ instance.getInstanceId());
				continue;
			}
			store.deleteInstanceEntry(instance.getInstanceId());
		}
		debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
	}

	@Override
	public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesStatus(
			KLMUserSession userSession) throws KLMException {

		String methodName = "getAllNodesStatus(userSession)";
		debug.entry("server", CLASS_NAME, methodName);

		// A null session is the server's own call (the KMIP query's cluster details).
		if (userSession != null) {
			authService.checkPermission(userSession, KLMOperation.Config, null);
		}

		List<KMTMultiMasterInstanceDetailsStatus> latestUpdatedAllNodesStatus = store
				.getAllNodesLatestStatus();
		debug.trace("server", CLASS_NAME, methodName,
				"latestUpdatedAllNodesStatus => " + latestUpdatedAllNodesStatus);

		Collection<KMTMultiMasterInstance> allNodes = store
				.getAllInstanceEntries();
		debug.trace("server", CLASS_NAME, methodName, "allNodes => "
				+ allNodes);

		List<String> agentsReachable = new ArrayList<String>();
		List<KMTMultiMasterInstanceDetailsStatus> mastersWithDBs = new ArrayList<KMTMultiMasterInstanceDetailsStatus>();
		List<String> allMasterInstanceIpHostnames = new ArrayList<String>();
		Map<String, KMTMultiMasterInstanceDetailsStatus> ipInstanceMapOfReachableAgents = new HashMap<String, KMTMultiMasterInstanceDetailsStatus>();
		List<KMTMultiMasterInstanceDetailsStatus> masterStatus = new ArrayList<KMTMultiMasterInstanceDetailsStatus>();

		debug.trace("server", CLASS_NAME, methodName,
				"latestUpdatedAllNodesStatus => " + latestUpdatedAllNodesStatus);

		for (KMTMultiMasterInstance instance : allNodes) {
			allMasterInstanceIpHostnames.add(instance.getIpHostname());
		}

		debug.trace("server", CLASS_NAME, methodName,
				"allMasterInstanceIpHostnames => "
						+ allMasterInstanceIpHostnames);

		// Starts as an empty object so that, when no master with a database exists, the null
		// checks below give an empty agent list and an empty result.
		KMTMultiMasterInstanceDetailsStatus lastUpdatedMaster = new KMTMultiMasterInstanceDetailsStatus();

		// Sorts status rows by HADR type. PRIMARY, STANDBY and LOCAL rows count as masters with a
		// database. A LOCAL row also becomes the starting lastUpdatedMaster, the last such row if
		// there are several.
		for (KMTMultiMasterInstanceDetailsStatus instanceStatus : latestUpdatedAllNodesStatus) {
			if (instanceStatus.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
					.ordinal()
					|| instanceStatus.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
							.ordinal()) {
				mastersWithDBs.add(instanceStatus);
			} else if (instanceStatus.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL
					.ordinal()) {
				mastersWithDBs.add(instanceStatus);
				lastUpdatedMaster = instanceStatus;
			} // Not considering the instance without a DB for updating the Latest
			  // details from any one master with DB
		}

		debug.trace("server", CLASS_NAME, methodName,
				"mastersWithDBs => " + mastersWithDBs);

		// Pairwise scan that keeps a running winner. The first pass compares entries 0 and 1; each
		// later pass compares the current winner with entry i+1. For masters A, B, C, A against B
		// might pick B, and then B against C decides the final winner. With one or zero masters
		// the loop does not run, and lastUpdatedMaster stays as set above.
		for (int i = 0; i < mastersWithDBs.size() - 1; i++) {

			// Checks for the diff in time of two masters and assigns the latest
			// updated master with DB to the lastUpdatedMaster

			KMTMultiMasterInstanceDetailsStatus presentInstanceStatus = (i == 0) ? mastersWithDBs
					.get(i) : lastUpdatedMaster;
			KMTMultiMasterInstanceDetailsStatus nextInstanceStatus = mastersWithDBs
					.get(i + 1);

			// A positive result makes the next entry the winner; a zero or negative result keeps
			// the present one.
			if (getTimeDifference(presentInstanceStatus, nextInstanceStatus) > 0) {
				lastUpdatedMaster = nextInstanceStatus;
				debug.trace("server", CLASS_NAME, methodName,
						nextInstanceStatus.getIpHostName()
								+ " is updated later than "
								+ presentInstanceStatus.getIpHostName());
			} else {
				lastUpdatedMaster = presentInstanceStatus;
				debug.trace("server", CLASS_NAME, methodName,
						presentInstanceStatus.getIpHostName()
								+ " is updated later than "
								+ nextInstanceStatus.getIpHostName());
			}
		}

		debug.trace("server", CLASS_NAME, methodName,
				"lastUpdatedMaster => " + lastUpdatedMaster);

		// A missing or empty agent list falls back to the winner's own host name, if it has one.
		if ((lastUpdatedMaster.getAgentsReachable() == null)
				|| lastUpdatedMaster.getAgentsReachable().equals("")) {
			if (lastUpdatedMaster.getIpHostName() != null) {
				agentsReachable.add(lastUpdatedMaster.getIpHostName());
			}
		} else {
			// Splits on commas with any surrounding whitespace, so "h1 , h2" gives h1 and h2.
			agentsReachable = Arrays.asList(lastUpdatedMaster
					.getAgentsReachable().split("\\s*,\\s*"));
		}

		debug.trace("server", CLASS_NAME, methodName, "From ["
				+ lastUpdatedMaster.getIpHostName() + "] agentsReachable = "
				+ agentsReachable);

		// Each reachable host is matched against the status rows ignoring case. If several rows
		// share a host name, the last one wins in the map, and hosts with no matching row are left
		// out.
		for (String ipHostname : agentsReachable) {
			for (KMTMultiMasterInstanceDetailsStatus instance : latestUpdatedAllNodesStatus) {
				if (ipHostname.equalsIgnoreCase(instance.getIpHostName())) {
					ipInstanceMapOfReachableAgents.put(ipHostname, instance);
				}
			}
			debug.trace("server", CLASS_NAME, methodName,
					"ipInstanceMapOfReachableAgents => "
							+ ipInstanceMapOfReachableAgents);
		}

		for (String ipHostname : ipInstanceMapOfReachableAgents.keySet()) {
			debug.trace("server", CLASS_NAME, methodName, ipHostname
					+ " :: " + ipInstanceMapOfReachableAgents.get(ipHostname));
		}

		// The output keeps the order of latestUpdatedAllNodesStatus. A row is added once for each
		// map entry whose host name matches it ignoring case, and its port-monitor timestamp is
		// rewritten in place through formatDateTime.
		for (KMTMultiMasterInstanceDetailsStatus instanceStatus : latestUpdatedAllNodesStatus) {

			for (String ipHostname : ipInstanceMapOfReachableAgents.keySet()) {
				if (instanceStatus
						.getIpHostName()
						.equalsIgnoreCase(
								ipInstanceMapOfReachableAgents.get(ipHostname)
										.getIpHostName())) {
					instanceStatus
							.setPortMonLastUpdateTimeStamp(formatDateTime(instanceStatus
									.getPortMonLastUpdateTimeStamp()));
					masterStatus.add(instanceStatus);
				}
			}
		}

		debug.trace("server", CLASS_NAME, methodName, "masterStatus => "
				+ masterStatus);

		debug.exit("server", CLASS_NAME, methodName);
		return masterStatus;
	}

	/**
	 * This method is to provide the instance given IP hostname of the SKLM
	 * instance where the RESTAPI request will be executed.
	 * 
	 * @param userSession
	 *            The user session.
	 * @param ipHostName
	 *            The IP hostname of the SKLM instance.
	 * @return The instance details of the KMTMultiMasterInstance object type in
	 *         KMS store for the requested IP hostname.
	 * @exception Throws
	 *                an instance of the KLMException.
	 */
	@Override
	public KMTMultiMasterInstance getNodeForIPHostname(
			KLMUserSession userSession, String ipHostName) throws KLMException {

		String methodName = "getNodeForIPHostname(userSession, ipHostName)";
		debug.entry("server", CLASS_NAME, methodName);

		authService.checkPermission(userSession, KLMOperation.Config, null);
		// There is no not-found check here; the store's result is returned as is, whereas
		// getNodeForInstance throws on a missing id.
		KMTMultiMasterInstance instance = store
				.getInstanceForIpHostName(ipHostName);

		debug.exit("server", CLASS_NAME, methodName);

		return instance;
	}

	private long getTimeDifference(
			KMTMultiMasterInstanceDetailsStatus presentInstance,
			KMTMultiMasterInstanceDetailsStatus nextInstance)
			throws KLMException {

		String methodName = "getTimeDifference(presentInstance, nextInstance)";
		debug.entry("server", CLASS_NAME, methodName);
		long timeDifference = 0;
		// A missing timestamp is treated as the current time.
		Date presentDate = new Date();
		Date nextDate = new Date();

		// SimpleDateFormat is not thread-safe, so each call makes its own.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			if (presentInstance.getAgentMonLastUpdateTimeStamp() != null) {
				presentDate = dateFormat.parse(presentInstance
						.getAgentMonLastUpdateTimeStamp());
			}
			if (nextInstance.getAgentMonLastUpdateTimeStamp() != null) {
				nextDate = dateFormat.parse(nextInstance
						.getAgentMonLastUpdateTimeStamp());
			}

		} catch (ParseException e) {
			debug.trace("server", CLASS_NAME, methodName, e);
			throw new KLMException(e);
		}

		timeDifference = (nextDate.getTime() - presentDate.getTime()) / 60000
				% 60;

		debug.trace("server", CLASS_NAME, methodName,
				"timeDifference => " + timeDifference);

		debug.exit("server", CLASS_NAME, methodName);

		return timeDifference;
	}

	/**
	 * Returns "" for null. Otherwise it parses and re-formats with the same pattern, which turns
	 * lenient input such as single-digit fields into zero-padded form.
	 */
	private String formatDateTime(String dateStr) {
		if (dateStr == null)
			return "";
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = formatter.parse(dateStr);
		} catch (ParseException e) {
			// unparsable input falls back to the current time
		}
		return formatter.format(date);
	}

}
