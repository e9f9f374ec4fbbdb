package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.RestrictInContainer;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerParamArray;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.MasterKeyTransmitterService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("v1/ckms/config/nodes")
public class NodeConfigResource extends AbstractMultimasterResource {

	private final String CLASS_NAME = getClass().getName();
	private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();
	private MasterKeyTransmitterService masterKeyTransmitterService = ServiceFactory
			.getMasterKeyTransmitterService();
	private NodeService nodeService = ServiceFactory.getNodeService();
	public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";

	private static final ArrayList<String> ClusterConfigValidParamNames = new ArrayList<>();

	private static final ArrayList<String> ConfigValidParamNames;

	@POST
	@Path("addNodes")
	@Produces("application/json")
	@DelModRestricted
	@RestrictInContainer
	@DualClusterRestricted
	@SwaggerDescription(tag = "tag.multiMaster")
	@SwaggerParamArray({
			@SwaggerObject({
							@SwaggerParam(name = "clusterName"),
							@SwaggerParam(name = "primaryHadrPort", required = false) }),
			@SwaggerObject({
							@SwaggerParam(name = "type"),
							@SwaggerParam(name = "httpPort"),
							@SwaggerParam(name = "ipHostname"),
							@SwaggerParam(name = "sklmUsername"),
							@SwaggerParam(name = "sklmPassword"),
							@SwaggerParam(name = "wasUsername"),
							@SwaggerParam(name = "wasPassword"),
							@SwaggerParam(name = "standbyPriorityIndex", required = false),
							@SwaggerParam(name = "autoaccept", required = false) }) 
	})
	public Response addNodes(JSONArray reqBody) {
		final String METHOD_NAME = "addNodes";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject obj = new OrderedJSONObject();
		log(METHOD_NAME, "Add Nodes - started");
		try {
			this.verifyUserAuthentication();
		} catch (final AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String clusterName = null;
		String checkReachable = "";
		Integer primaryHadrPort = null;
		List<KMTMultiMasterInstance> newInstances = null;
		List<KMTMultiMasterInstance> existingInstances = null;
		List<KMTMultiMasterInstance> allInstances = null;
		List<String> ignorePrimarySet = new ArrayList<String>();
		List<String> ignoreStandbySet = new ArrayList<String>();
		List<String> ignoreNodeSet = new ArrayList<String>();
		List<KMTMultiMasterInstance> configurableInstances = null;
		boolean doesStandbyExist = false;
		boolean ignoreSetupHADR = false;
		boolean ignoreOSValidation = false;
		KMTMultiMasterInstance populatedNewInstance = null;
		String unreachableIP = "";
		KMTMultiMasterInstance instanceTobeAdded = null;
		try {

			// input validation
			this.validateRequestArrayParameterNames(reqBody, ConfigValidParamNames, ClusterConfigValidParamNames);

			{
				final Iterator iter = reqBody.iterator();
				if (iter.hasNext()) { // parse clusterName, primaryHadrPort
					JSONObject nodeJsonObj = (JSONObject) iter.next();
					// primaryHadrPort is optional
					clusterName = this.getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
					primaryHadrPort = this.getParameterInt(nodeJsonObj, "primaryHadrPort");
					if (primaryHadrPort != null) {
						MultimasterUtil.validatePort(primaryHadrPort, "primaryHadrPort");
					}

					String ignoreSetupHADRStr = this.getParameterString(nodeJsonObj, "ignoreSetupHADR");
					if (ignoreSetupHADRStr != null && ignoreSetupHADRStr.equalsIgnoreCase("true")) {
						ignoreSetupHADR = true;
					}
					String ignoreOSValidationStr = this.getParameterString(nodeJsonObj,
							"ignoreOSValidation");
					if (ignoreOSValidationStr != null && ignoreOSValidationStr.equalsIgnoreCase("true")) {
						ignoreOSValidation = true;
					}

				}
			}

			{
				clusterName = multiMasterService.getClusterName(this.userSession);
				existingInstances = multiMasterService.getInstancesForMyCluster(this.userSession);

				for (KMTMultiMasterInstance existingInstance : existingInstances) {
					if (existingInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
						doesStandbyExist = true;
					}
				}

				log(METHOD_NAME, "Add Nodes - existingInstances=" + existingInstances);
				newInstances = this.getNodeInstances(reqBody, true);

				String ignoreMasters = this.getParameterString(reqBody, "ignoreMasters");
				debug.trace("server", CLASS_NAME, METHOD_NAME, "ignoreMasters = " + ignoreMasters);

				log(METHOD_NAME, "Add Nodes - newInstances=" + newInstances);
				instanceTobeAdded = newInstances.get(0);

				// check for character in hostname
				if (!this.isValidIpHostName(instanceTobeAdded.getIpHostname())) {
					obj.put("code", "CTGKM0630E");
					obj.put("status",
							resource.getFormattedString("CTGKM0630E",
									new Object[] { "ipHostname", instanceTobeAdded.getIpHostname() }));
					return Util.successResponse(obj, locale);
				}

				// check for server certificate
				boolean isServerCertInUse = MultimasterUtil.isServerCertInUse();
				if (!isServerCertInUse) {
					obj.put("code", "CTGKM3369E");
					obj.put("status", resource.getString("CTGKM3369E"));
					log(METHOD_NAME, resource.getString("CTGKM2983E"));
					return Util.successResponse(obj, locale);
				}

				// While no standby exists, the instance to be added must be a standby
				if (!doesStandbyExist && (instanceTobeAdded != null && instanceTobeAdded.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())) {
					obj.put("code", "CTGKM2983E");
					obj.put("status", resource.getString("CTGKM2983E"));
					log(METHOD_NAME, resource.getString("CTGKM2983E"));
					return Util.successResponse(obj, locale);
				}
				try {
					MultimasterUtil.verifyLoginCredentialsValidity(instanceTobeAdded);
				} catch (KLMException e) {
					if (instanceTobeAdded.isAutoAccept()) {
						if (!MultimasterUtil.addTrustedCertificate(this.userSession, instanceTobeAdded.getIpHostname(),
								instanceTobeAdded.getHttpPort())) {
							throw new KLMException("CTGKM3287E");
						}
					} else {
						throw e;
					}
				}

				if (existingInstances.size() < 2) {
					// add the primary itself
					if (primaryHadrPort != null) {
						MultimasterUtil.validatePort(primaryHadrPort, "primaryHadrPort");
					} else {
						primaryHadrPort = 60028;
					}
					KMTMultiMasterInstance myNodeInstance = multiMasterService.getMyNodeInstance(this.userSession);
					MultimasterUtil.decryptPasswordsForInstance(myNodeInstance);
					myNodeInstance.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal());
					myNodeInstance.setHadrType(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal());
					myNodeInstance.setHadrPort(primaryHadrPort);
					
					try {
						MultimasterUtil.verifyLoginCredentialsValidity(myNodeInstance);
					} catch (KLMException e) {
						if (!MultimasterUtil.addTrustedCertificate(this.userSession, myNodeInstance.getIpHostname(),
								myNodeInstance.getHttpPort())) {
							throw new KLMException("CTGKM3287E");
						}
					}
					newInstances.add(myNodeInstance); // add my primary instance
				} else {
					Iterator<KMTMultiMasterInstance> i = existingInstances.iterator();
					while (i.hasNext()) {
						KMTMultiMasterInstance instance = i.next();

						// Decrypt password
						MultimasterUtil.decryptPasswordsForInstance(instance);

					}
				}

				log(METHOD_NAME, "Add Nodes - Validating new instances");
				MultimasterUtil.validateInstancesAreNew(existingInstances, newInstances);
				log(METHOD_NAME, "Add Nodes - Validated new instances");
				
				boolean isPreReqMet = true;
				List<KMTMultiMasterInstance> unreachableInstList = new ArrayList<KMTMultiMasterInstance>();
				List<String> preReqResultList = new ArrayList<String>();
				StringBuffer hostNamesSb = new StringBuffer();

				debug.trace("server", CLASS_NAME, "addNodes", "instanceTobeAdded = " + instanceTobeAdded.toString());

				unreachableInstList = this.multiMasterService.getAllUnreachable(this.userSession,
						instanceTobeAdded.getClusterName());

				if (unreachableInstList != null && !(unreachableInstList.isEmpty())) {
					ignorePrimarySet = this.multiMasterService.separateInstances(unreachableInstList,
							KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal());
					ignoreStandbySet = this.multiMasterService.separateInstances(unreachableInstList,
							KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal());
					ignoreNodeSet = this.multiMasterService.separateInstances(unreachableInstList,
							KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal());

					List<String> unreachableList = new ArrayList<String>();
					unreachableList.addAll(ignorePrimarySet);
					unreachableList.addAll(ignoreStandbySet);
					StringBuffer stringb = new StringBuffer();

					if ((!ignoreStandbySet.isEmpty() || !ignorePrimarySet.isEmpty())
							&& instanceTobeAdded.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
						stringb = new StringBuffer();
						stringb.append(resource.getFormattedString("CTGKM3383E",
								new Object[] { String.join(",", unreachableList) }));
						obj.put("code", "CTGKM3383E");
						obj.put("status", stringb.toString());
						return Util.successResponse(obj, locale);
					}

					if (instanceTobeAdded.checkReachable()
							&& (!ignoreStandbySet.isEmpty() || !ignorePrimarySet.isEmpty())) {
						stringb = new StringBuffer();
						stringb.append(resource.getFormattedString("CTGKM3384W",
								new Object[] { String.join(",", unreachableList) }));
						obj.put("code", "CTGKM3384W");
						obj.put("status", stringb.toString());
						return Util.successResponse(obj, locale);
					}
				}
				preReqResultList = this.multiMasterService.checkPreRequisite(userSession, instanceTobeAdded);
	
				if(preReqResultList != null && !preReqResultList.isEmpty()){
					StringBuffer sb = new StringBuffer();
					sb.append(resource.getFormattedString("CTGKM3229E", new Object[]{instanceTobeAdded.getIpHostname()}));
					sb.append("<br>");
							
					Iterator<String> itrKeySetPreReqResult = preReqResultList.iterator();
					while(itrKeySetPreReqResult.hasNext()){
						String strKeySetPreReqResultKey = itrKeySetPreReqResult.next();
						if(strKeySetPreReqResultKey.trim().endsWith("E")){
							isPreReqMet = false;
						}
						debug.trace("server", CLASS_NAME, "addNodes", "strKeySetPreReqResultKey = "+strKeySetPreReqResultKey);
						sb.append(resource.getFormattedString(strKeySetPreReqResultKey.toUpperCase(), new Object[]{instanceTobeAdded.getIpHostname()}));
						sb.append("<br>");
					}
					if(!isPreReqMet){
						obj.put("code", "CTGKM3229E");
						obj.put("status", sb.toString());
						return Util.successResponse(obj, locale);
					}
				}
						
				if(isPreReqMet) {
					hostNamesSb.append(instanceTobeAdded.getIpHostname());
				}

				log(METHOD_NAME, "Add Nodes - verify login credentials-" + newInstances);
				List<String> invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(newInstances,
						resource);
				if (invalidLoginList != null) {
					obj.put("code", "CTGKM2954E");
					for (String invalidLoginMessage : invalidLoginList) {
						obj.put("status", invalidLoginMessage);
					}
					return Util.successResponse(obj, locale);
				}

				log(METHOD_NAME, "Add Nodes - ignore standby set - " + ignoreStandbySet);
				log(METHOD_NAME, "Add Nodes - ignore node set - " + ignoreNodeSet);
				KMTMultiMasterInstance primaryInstance = null;
				List<KMTMultiMasterInstance> existingStandbys = null;
				List<KMTMultiMasterInstance> existingNodes = null;

				// verify existing standby to be reachable
				for (KMTMultiMasterInstance kmtMultiMasterInstance : existingInstances) {

					if (kmtMultiMasterInstance.getActingPrimary()) {
						if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
							if (ignorePrimarySet != null
									&& ignorePrimarySet.contains(kmtMultiMasterInstance.getIpHostname())) {
                                log(METHOD_NAME, "Add Nodes - ignoring node while adding node - "
                                                + kmtMultiMasterInstance);
                            } else {
                                primaryInstance = kmtMultiMasterInstance;
                            }
                            
						}
						if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
							if (ignoreStandbySet != null
									&& ignoreStandbySet.contains(kmtMultiMasterInstance.getIpHostname())) {
                                log(METHOD_NAME, "Add Nodes - ignoring node while adding node - "
                                                + kmtMultiMasterInstance);
                            } else {
                                primaryInstance = kmtMultiMasterInstance;
                            }
                            
						}
					}
					if (!kmtMultiMasterInstance.getActingPrimary()) {
						if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
							if (ignorePrimarySet != null
									&& ignorePrimarySet.contains(kmtMultiMasterInstance.getIpHostname())) {
								log(METHOD_NAME,
										"Add Nodes - ignoring node while adding node - " + kmtMultiMasterInstance);
								continue;
							}

							if (existingStandbys == null) {
								existingStandbys = new ArrayList<KMTMultiMasterInstance>();
							}
							existingStandbys.add(kmtMultiMasterInstance);
						}
						if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
							if (ignoreStandbySet != null
									&& ignoreStandbySet.contains(kmtMultiMasterInstance.getIpHostname())) {
								log(METHOD_NAME,
										"Add Nodes - ignoring node while adding node - " + kmtMultiMasterInstance);
								continue;
							}

							if (existingStandbys == null) {
								existingStandbys = new ArrayList<KMTMultiMasterInstance>();
							}
							existingStandbys.add(kmtMultiMasterInstance);
						}
					}
					if (kmtMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
						if (ignoreNodeSet != null && ignoreNodeSet.contains(kmtMultiMasterInstance.getIpHostname())) {
							log(METHOD_NAME,
									"Add Nodes - ignoring node while adding node - " + kmtMultiMasterInstance);
							continue;
						}
						if (existingNodes == null) {
							existingNodes = new ArrayList<KMTMultiMasterInstance>();
						}
						existingNodes.add(kmtMultiMasterInstance);
					}

				}
				log(METHOD_NAME, "Add Nodes - existing standbys - " + existingStandbys);
				if (existingStandbys != null) {
					invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(existingStandbys,
							resource);
					if (invalidLoginList != null) {
						log(METHOD_NAME, "Add Nodes - unable to connect to existing standbys - " + existingStandbys);
						obj.put("code", "CTGKM2954E");
						for (String invalidLoginMessage : invalidLoginList) {
							obj.put("status", invalidLoginMessage);
						}
						return Util.successResponse(obj, locale);
					}
				}
				log(METHOD_NAME, "Add Nodes - existing nodes - " + existingNodes);
				if (instanceTobeAdded.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
					if (existingNodes != null) {
						invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(existingNodes,
								resource);
						if (invalidLoginList != null) {
							log(METHOD_NAME, "Add Nodes - unable to connect to existing nodes - " + existingNodes);
							obj.put("code", "CTGKM2954E");
							for (String invalidLoginMessage : invalidLoginList) {
								obj.put("status", invalidLoginMessage);
							}
							return Util.successResponse(obj, locale);
						}
					}
				}

				// validate the given instances
				// get instance ID for new instance

				populatedNewInstance = multiMasterService.getRemoteNodeInstance(this.userSession, clusterName,
						instanceTobeAdded);

				if (existingInstances.size() < 2) {
					KMTMultiMasterInstance myPrimaryNodeInstance = multiMasterService.getMyNodeInstance(userSession);
					MultimasterUtil.validateInstanceIsNew(myPrimaryNodeInstance, populatedNewInstance);
				}
				newInstances.get(0).setInstanceId(populatedNewInstance.getInstanceId());
				allInstances = new ArrayList<KMTMultiMasterInstance>();
				allInstances.addAll(existingInstances);
				allInstances.addAll(newInstances);
				log(METHOD_NAME, "Add Nodes - allInstances=" + allInstances);
				// validate standby priority
				MultimasterUtil.validateStandbyPriorityIndexes(existingInstances, instanceTobeAdded);
				log(METHOD_NAME, "Add Nodes - validated standby priority indexes");

				// get configurable instances
				if (populatedNewInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
					configurableInstances = new ArrayList<KMTMultiMasterInstance>();
					if (primaryInstance != null) {
						configurableInstances.add(primaryInstance);
					}
					if (existingNodes != null) {
						configurableInstances.addAll(existingNodes);
					}
					configurableInstances.addAll(newInstances);

				} else {
					configurableInstances = new ArrayList<KMTMultiMasterInstance>();

					if (primaryInstance != null) {
						configurableInstances.add(primaryInstance);
					}
					if (existingStandbys != null) {
						configurableInstances.addAll(existingStandbys);
					}
					configurableInstances.addAll(newInstances);
				}
				log(METHOD_NAME, "Add Nodes - configurableInstances=" + configurableInstances);

			}
		} catch (final KLMException e1) {
			String msgId = e1.getMessageID();
			Object[] args = e1.getArguments();
			String msg = resource.getString(msgId);
			if (args != null) {
				msg = resource.getFormattedString(msgId, args);
			}
			obj.put("code", msgId);
			obj.put("status", msg);
			log(METHOD_NAME, resource.getString(msgId));
			return Util.successResponse(obj, locale);
		}

		/********************************************
		 * Adding node.
		 *********************************************/
		KMTMultiMasterInstance myNodeInstance = null;
		KMTMultiMasterInstance primaryInstance = null;
		List<KMTMultiMasterInstance> standbyInstances = null;
		List<KMTMultiMasterInstance> newStandbyInstances = null;
		List<KMTMultiMasterInstance> allPopulatedInstances = null;
		List<KMTMultiMasterInstance> configurablePopulatedInstances = null;
		boolean populatedInstances = false;
		boolean schedulersStopped = false;
		boolean stoppedAgents = false;
		boolean hadrSetupDone = false;
		boolean wasConfigDone = false;
		boolean sklmConfigDone = false;
		boolean reconfiguredAgents = false;
		try {
			log(METHOD_NAME, "Add Nodes - get my node instance");

			myNodeInstance = multiMasterService.getMyNodeInstance(this.userSession);
			if (myNodeInstance.getClusterName() == null) {
				myNodeInstance.setClusterName("");
			}
			// validate that the OS is the same for all new standbys and me
			log(METHOD_NAME, "Add Nodes - ignoreOSValidation-" + ignoreOSValidation);
			if (!ignoreOSValidation) {
				String version = TKLMUtil.getOSDetails();
				String standbyList = MultimasterUtil.areOSSameForAllStandbys(newInstances, version);
				if (standbyList != null) {
					obj.put("code", "CTGKM2971E");
					obj.put("status",
							resource.getFormattedString("CTGKM2971E", new Object[] { standbyList }));
					return Util.successResponse(obj, locale);
				}
			}
			// validate that the master key is already present
			log(METHOD_NAME, "Add Nodes - check has master key");
			if (!EncryptionManager.hasMasterKey()) {
				obj.put("code", "CTGKM2955E");
				obj.put("status", resource.getFormattedString("CTGKM2955E", null));
				return Util.successResponse(obj, locale);
			}
			{ // we are good for configuration; set configuration progress to STARTED

				this.multiMasterService.setMultiMasterProgress(this.userSession, configurableInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STARTED.name());

				log(METHOD_NAME, "Add Nodes - stop agent services");
				this.multiMasterService.stopAgentServices(this.userSession, configurableInstances);
				stoppedAgents = true;
				log(METHOD_NAME, "Add Nodes - stopped agent services");
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurableInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STOPPED_AGENTS.name());

				// send my master key to new instances
				log(METHOD_NAME, "Add Nodes - send master key to all new instances");
				if (EncryptionManager.getInstance().isHSMBased()) {
					log(METHOD_NAME, "Add Nodes - using HSM");
				} else {
					Iterator<KMTMultiMasterInstance> i = newInstances.iterator();
					while (i.hasNext()) {
						KMTMultiMasterInstance instance = i.next();
						if (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
							this.masterKeyTransmitterService.sendMasterKey(this.userSession, instance, null);
						}

					}
				}
				// Update the SKLM configuration of the new instances for the server certificate
				this.multiMasterService.updateSKLMConfigForServerCert(this.userSession, newInstances);

				this.multiMasterService.setMultiMasterProgress(this.userSession, configurableInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.MASTERKEY_SYNCHRONIZED.name());
				log(METHOD_NAME, "Add Nodes - sent master key to all new instances");

				// populate node instance details in the primary
				this.multiMasterService.populateNodeDetailsinPrimary(this.userSession, clusterName, newInstances);
				this.multiMasterService.updateStatus(this.userSession, multiMasterService.getAllUnreachable(this.userSession,  instanceTobeAdded.getClusterName()),
						KMTMultiMasterInstance.STATUS_TYPE.OUT_OF_SYNC.ordinal());
				log(METHOD_NAME, "Add Nodes - Updated OUT_OF_SYNC status in DB");
				populatedInstances = true;
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurableInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.POPULATED_NODE_DETAILS.name());
				log(METHOD_NAME, "Add Nodes - populated node details of all new instances");

				this.multiMasterService.reconfigureAllAgents(this.userSession, configurableInstances);
				reconfiguredAgents = true;
				log(METHOD_NAME, "Add Nodes - reconfigured all agents");
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurableInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.RECONFIGURED_AGENTS.name());

				allPopulatedInstances = this.multiMasterService.getPopulatedInstances(this.userSession, allInstances);
				configurablePopulatedInstances = this.multiMasterService.getPopulatedInstances(this.userSession,
						configurableInstances);
				List<KMTMultiMasterInstance> newPopulatedInstances = this.multiMasterService
						.getPopulatedInstances(this.userSession, newInstances);

				// start agents
				try {
					Thread.sleep(60 * 1000);
				} catch (InterruptedException e) {
					log(METHOD_NAME, e.getLocalizedMessage(), e);
				}
				this.multiMasterService.startAgentServices(this.userSession, configurablePopulatedInstances);
				stoppedAgents = false;
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurablePopulatedInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STARTED_AGENTS.name());
				log(METHOD_NAME, "Add Nodes - started all agents");
				try {
					// Wait for the agents to get fully reloaded.
					Thread.sleep(45 * 1000);
				} catch (InterruptedException e) {
					log(METHOD_NAME, e.getLocalizedMessage(), e);
				}
				// stop DB2 access for standby
				log(METHOD_NAME, "Add Nodes - ignoreSetupHADR=" + ignoreSetupHADR);
				if (!ignoreSetupHADR) {

					Iterator<KMTMultiMasterInstance> i = allPopulatedInstances.iterator();
					standbyInstances = new ArrayList<KMTMultiMasterInstance>();
					while (i.hasNext()) {
						KMTMultiMasterInstance instance = i.next();
						if (instance.getActingPrimary()) {
							if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
								if (ignorePrimarySet != null
										&& ignorePrimarySet.contains(instance.getIpHostname())) {
		                                log(METHOD_NAME, "Add Nodes - ignoring node while adding node - "
		                                                + instance);
		                            } else {
		                                primaryInstance = instance;
		                            }
							}
							if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
								if (ignoreStandbySet != null
										&& ignoreStandbySet.contains(instance.getIpHostname())) {
		                                log(METHOD_NAME, "Add Nodes - ignoring node while adding node - "
		                                                + instance);
		                            } else {
		                                primaryInstance = instance;
		                            }
							}
							
							continue;
						}
						if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
							if (ignorePrimarySet != null
										&& ignorePrimarySet.contains(instance.getIpHostname())) {
									log(METHOD_NAME,
											"Add Nodes - ignoring node while adding node - " + instance);
									continue;
								}
							if (standbyInstances == null) {
								standbyInstances = new ArrayList<KMTMultiMasterInstance>();
							}
							standbyInstances.add(instance);
						}
						if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
							
							if (ignoreStandbySet != null
										&& ignoreStandbySet.contains(instance.getIpHostname())) {
									log(METHOD_NAME,
											"Add Nodes - ignoring node while adding node - " + instance);
									continue;
								}
							if (standbyInstances == null) {
								standbyInstances = new ArrayList<KMTMultiMasterInstance>();
							}
							standbyInstances.add(instance);
						}
					}

					newStandbyInstances = new ArrayList<KMTMultiMasterInstance>();
					i = newPopulatedInstances.iterator();
					while (i.hasNext()) {
						KMTMultiMasterInstance instance = i.next();
						if (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
							newStandbyInstances.add(instance);

						}
					}
					log(METHOD_NAME, "Add Nodes - primaryInstance=" + primaryInstance);
					log(METHOD_NAME, "Add Nodes - standbyInstances=" + standbyInstances);
					log(METHOD_NAME, "Add Nodes - newStandbyInstances=" + newStandbyInstances);
					if (newStandbyInstances.size() > 0) {
						this.multiMasterService.stopDB2ResourcesAndSchedulers(this.userSession, newStandbyInstances);
						schedulersStopped = true;
						log(METHOD_NAME, "Add Nodes - stopped db2 resources for all new standbys");
						this.multiMasterService.setMultiMasterProgress(this.userSession, configurablePopulatedInstances,
								MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.STOPPED_DB_ACESS.name());

						// setup HADR
						log(METHOD_NAME, "Add Nodes - start HADR configuration");
						hadrSetupDone = true;

						this.multiMasterService.setupHADR(this.userSession, primaryInstance, standbyInstances,
								newStandbyInstances);
						log(METHOD_NAME, "Add Nodes - HADR configuration done");
						try {
							Thread.sleep(30 * 1000);
						} catch (InterruptedException e) {
							log(METHOD_NAME, e.getLocalizedMessage(), e);
						}
						List<String> invalidLogins = MultimasterUtil
								.verifyLoginCredentialsValidityOfSKLMUserForAllInstances(
										configurablePopulatedInstances, resource);
						log(METHOD_NAME, "Add Nodes - Cleared stale connections=" + invalidLogins);
						this.multiMasterService.setMultiMasterProgress(this.userSession, configurablePopulatedInstances,
								MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.HADR_SETUP_COMPLETE.name());
					}
				}
				// configure WAS
				log(METHOD_NAME, "Add Nodes - update WAS Configuration");
				this.multiMasterService.updateWASCfg(this.userSession, allPopulatedInstances,
						configurablePopulatedInstances);
				wasConfigDone = true;
				log(METHOD_NAME, "Add Nodes - updated WAS Configuration");
				this.multiMasterService.setMultiMasterProgress(this.userSession, configurablePopulatedInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.WAS_SETUP_COMPLETE.name());

				// Configure Multimaster details in the configuration
				this.multiMasterService.setMultiMasterDetailsinConfig(this.userSession, allPopulatedInstances,
						configurablePopulatedInstances);
				sklmConfigDone = true;

				// Configure Kerberos principal
				if (PropertyChecker.isKerberosConfigured()) {
					this.multiMasterService.addKerberosPrincipal(this.userSession, configurablePopulatedInstances);
				}
				// Set user.gui.init.config on each configured instance
				for (KMTMultiMasterInstance existingInst : configurablePopulatedInstances) {
					JSONObject input = new JSONObject();
					input.put("user.gui.init.config", "true");
					try {
						RestServiceHelper.executeRESTServiceWithLogin(existingInst.getIpHostname(),
								existingInst.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input,
								existingInst.getSklmUserName(), existingInst.getSklmPassword());
					} catch (Exception e) {
						log(METHOD_NAME, "Add Nodes - Updated property to user.gui.init.config=true ");
					}
				}

				this.multiMasterService.setMultiMasterProgress(this.userSession, configurablePopulatedInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.SUCCESSFUL.name());
				log(METHOD_NAME, "Add Nodes - Restarting servers. All configuration done");
				this.multiMasterService.restartServers(this.userSession, configurablePopulatedInstances);
				schedulersStopped = false;

			}

			APIUtil.auditMultiMasterEventSuccess(this, "Add master server", resource.getString("CTGKM3002I"),
					myNodeInstance.getIpHostname(), instanceTobeAdded.getIpHostname());

			obj.put("code", "0");
			obj.put("status", resource.getString("CTGKM3002I"));

			return Util.successResponse(obj, locale);
		} catch (final Throwable th) {
			log(METHOD_NAME, th.getMessage(), th);
			APIUtil.auditMultiMasterEventFailure(this, "Add master server",
					resource.getString("CTGKM2986E") + "\n" + th,
					myNodeInstance != null ? myNodeInstance.getIpHostname() : null,
					instanceTobeAdded.getIpHostname());
			try {
				log(METHOD_NAME, "Add Nodes - Exception - start ", th);

				// cleanup
				log(METHOD_NAME, "Add Nodes - Exception - stoppedAgents=" + stoppedAgents);
				if (stoppedAgents) { // start all agents again
					try {
						this.multiMasterService.startAgentServices(this.userSession, configurableInstances);
					} catch (KLMException ex) {
						log(METHOD_NAME, "Add Nodes - Exception - error starting the agents. Proceeding further...", ex);
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - started all agents");

				log(METHOD_NAME, "Add Nodes - Exception - schedulersStopped=" + schedulersStopped);
				// start DB2 access for standby
				if (schedulersStopped) {
					try {
						this.multiMasterService.startDB2ResourcesAndSchedulers(this.userSession, standbyInstances);
					} catch (KLMException ex) {
						log(METHOD_NAME, "Add Nodes - Exception - error starting the DB2 resources. Proceeding further...", ex);
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - started db2 and schedulers");

				log(METHOD_NAME, "Add Nodes - Exception - hadrSetupDone=" + hadrSetupDone);
				// reset HADR
				if (hadrSetupDone) {
					try {
						// Remove new instance from standby list
						List<KMTMultiMasterInstance> resetStandbyInstances = new ArrayList<KMTMultiMasterInstance>();
						for (int i = 0; i < standbyInstances.size(); i++) {
							if (!(standbyInstances.get(i).getIpHostname()
									.equalsIgnoreCase(populatedNewInstance.getIpHostname()))) {
								resetStandbyInstances.add(standbyInstances.get(i));
							}
						}
						log(METHOD_NAME,
								"Add Nodes - Exception - resetStandbyInstances=" + resetStandbyInstances);
						if (resetStandbyInstances.size() > 0) {
							this.multiMasterService.resetDBHADRConfiguration(this.userSession, primaryInstance,
									resetStandbyInstances);
						}
						// Unset database configuration for HADR
						log(METHOD_NAME, "Add Nodes - Exception - unset hadr=" + populatedNewInstance);
						this.multiMasterService.unsetDb2HadrConfigurations(this.userSession, populatedNewInstance);
						this.multiMasterService.restoreInitialBackup(userSession, populatedNewInstance);
						List<String> invalidLogins = MultimasterUtil
								.verifyLoginCredentialsValidityOfSKLMUserForAllInstances(
										configurablePopulatedInstances, resource);
						log(METHOD_NAME, "Add Nodes - Cleared stale connections=" + invalidLogins);
					} catch (KLMException ex) {
						log(METHOD_NAME, "Add Nodes - Exception - error resetting HADR. Proceeding further...",
								ex);
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - rollback of HADR done");

				log(METHOD_NAME, "Add Nodes - Exception - wasConfigDone=" + wasConfigDone);
				// revert WAS config
				// Prepare allPopulatedInstances and configurablePopulatedInstances without the new instance so that the WAS cfg can be rolled back

				List<KMTMultiMasterInstance> allPopulatedInstancesMinusNewInstance = new ArrayList<KMTMultiMasterInstance>();
				if (allPopulatedInstances != null) {
					for (int i = 0; i < allPopulatedInstances.size(); i++) {
						if (!(allPopulatedInstances.get(i).getIpHostname()
								.equalsIgnoreCase(populatedNewInstance.getIpHostname()))) {
							allPopulatedInstancesMinusNewInstance.add(allPopulatedInstances.get(i));
						}
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - allPopulatedInstancesMinusNewInstance="
						+ allPopulatedInstancesMinusNewInstance);

				List<KMTMultiMasterInstance> configurablePopulatedInstancesMinusNewInstance = new ArrayList<KMTMultiMasterInstance>();
				if (configurablePopulatedInstances != null) {
					for (int i = 0; i < configurablePopulatedInstances.size(); i++) {
						if (!(configurablePopulatedInstances.get(i).getIpHostname()
								.equalsIgnoreCase(populatedNewInstance.getIpHostname()))) {
							configurablePopulatedInstancesMinusNewInstance
									.add(configurablePopulatedInstances.get(i));
						}
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - configurablePopulatedInstancesMinusNewInstance="
						+ configurablePopulatedInstancesMinusNewInstance);

				// change status
				this.multiMasterService.updateStatus(this.userSession, multiMasterService.getAllUnreachable(this.userSession,  instanceTobeAdded.getClusterName()),
						KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED.ordinal());
				log(METHOD_NAME, "Add Nodes - Exception - changeStatus");

				if (wasConfigDone) {
					try {
						this.multiMasterService.updateWASCfgForLocalDB(this.userSession, populatedNewInstance);
					} catch (KLMException ex) {
						log(METHOD_NAME,
								"Add Nodes - Exception - error updating populated new instance for WAS cfg. Proceeding further...",
								ex);
					}
					if (allPopulatedInstancesMinusNewInstance.size() == 1) {
						try {
							this.multiMasterService.updateWASCfgForLocalDB(this.userSession,
									allPopulatedInstancesMinusNewInstance.get(0));
						} catch (KLMException ex) {
							log(METHOD_NAME,
									"Add Nodes - Exception - error updating populated new instance 1 for WAS cfg. Proceeding further...",
									ex);
						}
					} else {
						try {
							this.multiMasterService.updateWASCfg(this.userSession,
									allPopulatedInstancesMinusNewInstance,
									configurablePopulatedInstancesMinusNewInstance);
						} catch (KLMException ex) {
							log(METHOD_NAME, "Add Nodes - Exception - error updating WAS cfg. Proceeding further...",
									ex);
						}
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - update of WAS cfg done");

				log(METHOD_NAME, "Add Nodes - Exception - update Node details");
				if (myNodeInstance != null) {
					boolean updatedMyNodeInstance = false;
					if (existingInstances != null && existingInstances.size() != 0) {
						Map<String, KMTMultiMasterInstance> existingInstanceMap = new HashMap<String, KMTMultiMasterInstance>();
						for (KMTMultiMasterInstance instance : existingInstances) {
							existingInstanceMap.put(instance.getIpHostname(), instance);
						}
						log(METHOD_NAME, "Add Nodes - Exception - existingInstanceMap=" + existingInstanceMap);

						Collection<KMTMultiMasterInstance> allNodes = this.nodeService.listNodes(this.userSession);
						for (KMTMultiMasterInstance node : allNodes) {
							if (!existingInstanceMap.containsKey(node.getIpHostname())) {
								this.nodeService.deleteNode(this.userSession, node.getInstanceId());
							} else {
								this.nodeService.updateNode(this.userSession, myNodeInstance);
								updatedMyNodeInstance = true;

							}
						}
						log(METHOD_NAME, "Add Nodes - Exception - done update");
					} else {
						this.nodeService.deleteAllNodes(this.userSession, false);
						this.nodeService.updateNode(this.userSession, myNodeInstance);
						updatedMyNodeInstance = true;
						log(METHOD_NAME, "Add Nodes - Exception - deleted and updated node");
					}
					log(METHOD_NAME,
							"Add Nodes - Exception - updatedMyNodeInstance=" + updatedMyNodeInstance);
					if (!updatedMyNodeInstance && populatedInstances) {
						this.nodeService.updateNode(this.userSession, myNodeInstance);
						log(METHOD_NAME,
								"Add Nodes - Exception - populated myNodeInstance=" + myNodeInstance);
					}
				}
				log(METHOD_NAME, "Add Nodes - Exception - update Node details done");

				// Revert Multimaster details in the configuration

				if (sklmConfigDone) {
					try {
						this.multiMasterService.clearMultiMasterDetailsinConfig(this.userSession, populatedNewInstance);
					} catch (KLMException ex) {
						log(METHOD_NAME,
								"Add Nodes - Exception - error updating populated new instance for cfg. Proceeding further...",
								ex);
					}
					if (allPopulatedInstancesMinusNewInstance.size() == 1) {
						try {
							this.multiMasterService.clearMultiMasterDetailsinConfig(this.userSession,
									allPopulatedInstancesMinusNewInstance.get(0));
						} catch (KLMException ex) {
							log(METHOD_NAME,
									"Add Nodes - Exception - error updating populated new instance 1 for cfg. Proceeding further...",
									ex);
						}
					} else {
						try {
							this.multiMasterService.setMultiMasterDetailsinConfig(this.userSession,
									allPopulatedInstancesMinusNewInstance,
									configurablePopulatedInstancesMinusNewInstance);
						} catch (KLMException ex) {
							log(METHOD_NAME, "Add Nodes - Exception - error updating cfg. Proceeding further...",
									ex);
						}
					}
				}

				this.multiMasterService.setMultiMasterProgress(this.userSession, configurableInstances,
						MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());

			} catch (KLMException e) {
				log(METHOD_NAME, e.getLocalizedMessage(), e);
				obj.put("code", "CTGKM2986E");
				obj.put("status", resource.getString("CTGKM2986E"));
				return Util.successResponse(obj,locale);
			} finally {
				try {
					List<KMTMultiMasterInstance> unreachableInstList = new ArrayList<KMTMultiMasterInstance>();
					List<KMTMultiMasterInstance> reachableInstList = new ArrayList<KMTMultiMasterInstance>();
						unreachableInstList = this.multiMasterService.getAllUnreachable(this.userSession,
								populatedNewInstance.getClusterName());
					reachableInstList = MultimasterUtil.getReachableInstancesFromGiveList(allPopulatedInstances, unreachableInstList);
					// stop agents
					this.multiMasterService.stopAgentServices(this.userSession, reachableInstList);
					// reconfigure agents
					this.multiMasterService.reconfigureAllAgents(this.userSession, reachableInstList);

					// restart the servers
					this.multiMasterService.restartServers(this.session, reachableInstList);
				} catch (final KLMException e) {
					log(METHOD_NAME, e.getLocalizedMessage(), e);
				}
			}
			if (th instanceof KLMException) {
				KLMException e = (KLMException) th;
				log(METHOD_NAME, e.getLocalizedMessage(), e);
				obj.put("code", "CTGKM2986E");
				obj.put("status", resource.getString("CTGKM2986E"));
				return Util.successResponse(obj,locale);
			} else {
				log(METHOD_NAME, th.getMessage(), th);
				obj.put("code", "CTGKM2986E");
				obj.put("status", resource.getString("CTGKM2986E"));
				return Util.successResponse(obj,locale);
			}
		} finally {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				log(METHOD_NAME, e.getLocalizedMessage(), e);
			}

		}
	}

	private void updateIgnoreMasters(int masterType, HashSet<String> ignoreSet,
			Map<String, Integer> ignoreMastersMap) {
		String methodName = "updateIgnoreMasters(masterType, ignoreStandbySet, ignoreMastersMap)";
		debug.entry("server", CLASS_NAME, methodName);

		debug.trace("server", CLASS_NAME, methodName, "masterType = " + masterType);

		Set<String> ignoreMastersKeySet = ignoreMastersMap.keySet();
		Iterator<String> itr = ignoreMastersKeySet.iterator();

		while (itr.hasNext()) {

			String masterHostname = itr.next();

			debug.trace("server", CLASS_NAME, methodName, "masterHostname = " + masterHostname);

			int thisMasterType = ignoreMastersMap.get(masterHostname);

			debug.trace("server", CLASS_NAME, methodName, masterHostname + " :: " + masterType);

			if (thisMasterType == masterType) {
				debug.trace("server", CLASS_NAME, methodName, "Adding " + masterHostname + " to ignoreSet");
				ignoreSet.add(masterHostname);
			}
		}

		debug.exit("server", CLASS_NAME, methodName);
	}

	private void log(String methodName, String message) {
		debug.trace("server", this.CLASS_NAME, methodName, message);
	}

	private void log(String methodName, String message, Throwable th) {
		debug.error("server", this.CLASS_NAME, methodName, message, th);
	}
}
