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
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MMConfigOperations;
import com.ibm.tklm.server.api.rest.MultiMasterConfigRollbackHandler;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/config/nodes")
public class NodeConfigResource extends AbstractMultimasterResource {
	private final String CLASS_NAME = this.getClass().getName();
	private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();
	private NodeService nodeService= ServiceFactory.getNodeService();
	/**
	 * These are the allowed parameter names passed to validateRequestArrayParameterNames for the
	 * remove-node request.
	 */
	private static final ArrayList<String> ClusterConfigValidParamNames = new ArrayList<>();
	private static final ArrayList<String> ConfigValidParamNamesForRemoveNode;
	/**
	 * Removes node from Multimaster setup
	 * @param reqBody request array holding the cluster name and the target node
	 * @return response with code and status
	 */
	@POST
	@Path("removeNode")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@DualClusterRestricted
	@RestrictInContainer
	@SwaggerParamArray(
			{
				@SwaggerObject({
					@SwaggerParam(name = "clusterName")
				}),@SwaggerObject({
					@SwaggerParam(name = "type"),
					@SwaggerParam(name = "ipHostname")
				})
			}
			)
	@SwaggerDescription(tag="tag.multiMaster")
	public Response removeNode(final JSONArray reqBody){
		final String METHOD_NAME = "removeNode";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		// Rollback instance
		MultiMasterConfigRollbackHandler rollbackHandler = null;
		// This variable is reused for each rollback step, and each queued operation receives a
		// fresh list holding only the target.
		List<KMTMultiMasterInstance> rollbackTragetInstances = null;
		//Verify if user is authenticated or not
		try {
			// Authentication runs before the request body is read, and its failure response is
			// returned as is.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			log(METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		String clusterName = null;
		String ipHostname = null;
		List<KMTMultiMasterInstance> reqBodyinstances = new ArrayList<KMTMultiMasterInstance>();
		KMTMultiMasterInstance targetInstance = null;
		List<KMTMultiMasterInstance> existingInstances = null;
		List<KMTMultiMasterInstance> standByInstances = null;
		List<KMTMultiMasterInstance> primaryInstances = null;
		List<KMTMultiMasterInstance> unreachableInstList = new ArrayList<KMTMultiMasterInstance>();
		List<KMTMultiMasterInstance> reachableExistingInstances = null;
		KMTMultiMasterInstance selfInstance = null;
		// This is set only when the last standby is removed and no NODE-type master is left. It
		// decides which of the branches below run.
		boolean isClusterBreakScenario = false;
		try {
			// Verify request parameter names
			validateRequestArrayParameterNames(reqBody, ConfigValidParamNamesForRemoveNode, ClusterConfigValidParamNames);
			// The request array is positional. The first element carries clusterName and the
			// second carries ipHostname. Further elements are ignored, and if there is only one
			// element ipHostname stays null.
			Iterator iter = reqBody.iterator();
			if(iter.hasNext()){
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				clusterName = getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
				// The request's clusterName only has to be present and non-blank. The name
				// actually used is always the one from the session's own cluster.
				clusterName = multiMasterService.getClusterName(userSession);
				log(METHOD_NAME, "ClusterName : " + clusterName);
			}
			if(iter.hasNext()){
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				ipHostname = getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
				log(METHOD_NAME, "ipHostname : " + ipHostname);
			}
			log(METHOD_NAME, "Remove Nodes - Extracted targeted Node Object from request");
			existingInstances = multiMasterService.getInstancesForMyCluster(userSession);
			for(KMTMultiMasterInstance instance : existingInstances) {
				// Passwords are decrypted in place because the login checks and remote calls below
				// need them in clear on these instances.
				MultimasterUtil.decryptPasswordsForInstance(instance);
			}

			//Fetch standby instances only
			standByInstances = MultimasterUtil.getInstancesListForHADRType(
					existingInstances, KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal(), true);
			//Fetch primary instances only
			primaryInstances = MultimasterUtil.getInstancesListForHADRType(existingInstances, KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal(), true);
			// At least one primary is required. The first one found is the HADR primary used for
			// rollback and for the HADR reset further on.
			if(primaryInstances.size() < 1) {
				obj.put("code", "CTGKM3578E");
				obj.put("status", resource.getString("CTGKM3578E"));
				log(METHOD_NAME, resource.getString("CTGKM3578E"));

				return Util.errorResponse(500, obj, locale);
			}
			// The handler is built from the standby list and the first primary as they were before
			// removal. Each completed step below queues its operation here, so a later failure can
			// undo it through doRollback.
			rollbackHandler = new MultiMasterConfigRollbackHandler(userSession, standByInstances, primaryInstances.get(0));
		} catch (KLMException e) {
			obj.put("code", "CTGKM0630E");
			obj.put("status", resource.getString("CTGKM0630E"));
			log(METHOD_NAME, resource.getString("CTGKM0630E"), e);
			// Errors from here on are returned through Util.successResponse. The outcome is
			// carried by the "code" field in the body, which is "0" only on full success.
			return Util.successResponse(obj, locale);
		}
		try {
			targetInstance = MultimasterUtil.getSingleInstanceFromList(existingInstances, ipHostname);
			unreachableInstList = multiMasterService.getAllUnreachable(userSession, targetInstance.getClusterName());
			boolean isStandalone = MultimasterUtil.isInstanceStandalone(targetInstance);
			if(isStandalone) {
				// A standalone target is handled as unreachable. Every later step guarded by
				// "target not in the unreachable list" is then skipped for it: the login check,
				// local DB switch, backup restore, config clearing, agent stop and restart.
				unreachableInstList.add(targetInstance);
			}
			for(KMTMultiMasterInstance unreachableInstance : unreachableInstList) {
				log(METHOD_NAME, "unreachableInstance : " + unreachableInstance.getIpHostname() );
			}
			// From here on existingInstances no longer holds the target.
			// reachableExistingInstances is the set of remaining reachable nodes, and it receives
			// every progress-state update.
			existingInstances = MultimasterUtil.removeInstanceFromListForMMInstances(existingInstances, targetInstance);
			reachableExistingInstances = MultimasterUtil.getReachableInstancesFromGiveList(existingInstances, unreachableInstList);
			selfInstance = multiMasterService.getMyNodeInstance(userSession);
			if(targetInstance == null) {
				obj.put("code", "CTGKM2973E");
				obj.put("status", resource.getString("CTGKM2973E"));
				log(METHOD_NAME, "Remove Nodes - Target Node : " + ipHostname + " doesn't exists in existingMasters List");
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2973E"), selfInstance.getIpHostname(), ipHostname);
				return Util.successResponse(obj, locale);
			}
			//A reachable standby target can't be removed while another standby is unreachable
			if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				// result is true when the target itself is unreachable, and then unreachable
				// standbys don't block the removal. A reachable standby target is rejected with
				// CTGKM3402E as soon as any unreachable standby is found.
				boolean result = MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance);
				for(KMTMultiMasterInstance instance : unreachableInstList) {
					if(instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() && !result) {
						String msg = resource.getFormattedString("CTGKM3402E", new Object[]{instance.getIpHostname()});
						obj.put("code", "CTGKM3402E");
						obj.put("status", msg);
						log(METHOD_NAME, msg);
						APIUtil.auditMultiMasterEventFailure(this, "Remove master server", "CTGKM3402E" + msg, selfInstance.getIpHostname(), instance.getIpHostname());
						return Util.successResponse(obj, locale);
					}
				}
			}
			if(!MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance)) {
				//Check the login credentials of the target node
				boolean isLoginValid = MultimasterUtil.verifyLoginCredentialsForTargetInstance(targetInstance, resource);
				if(!isLoginValid) {
					String msg = resource.getFormattedString("CTGKM2954E", new Object[]{targetInstance.getIpHostname(), targetInstance.getHttpPort()});
					obj.put("code", "CTGKM2954E");
					obj.put("status", msg);
					log(METHOD_NAME, msg, null);
					APIUtil.auditMultiMasterEventFailure(this, "Remove master server", "CTGKM2954E" + msg, selfInstance.getIpHostname(), targetInstance.getIpHostname());
					return Util.successResponse(obj, locale);
				}
			}
			if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				List<KMTMultiMasterInstance>reachableStandbyInstances = MultimasterUtil.getReachableInstancesFromGiveList(
						standByInstances, unreachableInstList);
				//Check login of the reachable standby nodes
				List<String> invalidLoginList = MultimasterUtil.verifyLoginCredentialsForAllInstances(
						reachableStandbyInstances, resource);
				String message = "";
				// A non-null list means at least one reachable standby failed its login. The
				// response status keeps only the last message, while the audit entry gets all of
				// them joined by newlines.
				if(invalidLoginList != null) {
					obj.put("code", "CTGKM2954E");
					for(String invalidLoginMessage : invalidLoginList) {
						obj.put("status", invalidLoginMessage);
						message = message + "\n" + invalidLoginMessage;
					}
					APIUtil.auditMultiMasterEventFailure(this, "Remove master server", "CTGKM2954E" + message, selfInstance.getIpHostname(), targetInstance.getIpHostname());
					return Util.successResponse(obj, locale);
				}
			}
			// Update setup state
			multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.REMOVE_MASTER_STARTED.name());
			reqBodyinstances.add(targetInstance);
			// A primary is never removed, whether it is the acting primary (CTGKM2974E) or a
			// demoted one (CTGKM3401E).
			if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() && targetInstance.getActingPrimary()) {
				log(METHOD_NAME, "Remove Nodes - Target Node : " + ipHostname + " is of PRIMARY TYPE. Not allowed to be removed");
				obj.put("code", "CTGKM2974E");
				obj.put("status", resource.getString("CTGKM2974E"));
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2974E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			} else if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() && !targetInstance.getActingPrimary()) {
				//Acting primary has been demoted and forbid the removal of this instance.
				log(METHOD_NAME, "Remove Nodes - Target Node : " + ipHostname + " is of Demoted PRIMARY TYPE. Not allowed to be removed");
				obj.put("code", "CTGKM3401E");
				obj.put("status", resource.getString("CTGKM3401E"));
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM3401E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			} else if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				// The target is the only standby, so removing it dissolves HADR (cluster break).
				// This is allowed only when no NODE-type master remains among the other instances;
				// otherwise the request is rejected with CTGKM3400E.
				if(standByInstances.size() == 1) {
					// Its the case of 1 cluster break. So we need to check for cluster break.
					isClusterBreakScenario = true;
					for(KMTMultiMasterInstance instance : existingInstances) {
						if(instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
							isClusterBreakScenario = false;
							break;
						}
					}
					if(!isClusterBreakScenario) {
						log(METHOD_NAME, "Remove Nodes - Single standby " + targetInstance.getIpHostname() + " is NOT ALLOWED to be removed because there exists NON HADR masters in the cluster");
						obj.put("code", "CTGKM3400E");
						obj.put("status", resource.getString("CTGKM3400E"));
						try {
							multiMasterService.setMultiMasterProgress(userSession, existingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
						} catch(Exception ex) {
							log(METHOD_NAME, ex.getMessage(), ex);
						}
						APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM3400E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
						return Util.successResponse(obj, locale);
					} else {
						List<KMTMultiMasterInstance> tempInstances = new ArrayList<KMTMultiMasterInstance>();
						for(KMTMultiMasterInstance temp : standByInstances) {
							if(!temp.getIpHostname().equals(targetInstance.getIpHostname())) {
								tempInstances.add(temp);
							}
						}
						standByInstances = tempInstances;
						tempInstances = null;
					}
				} else if(standByInstances.size() <= 1) {
					log(METHOD_NAME, "Remove Nodes - MM Cluster doesn't have multiple StandBy. Removing of standby :" + targetInstance.getIpHostname() + " is NOT ALLOWED");
					obj.put("code", "CTGKM2975E");
					obj.put("status", resource.getString("CTGKM2975E"));
					try {
						multiMasterService.setMultiMasterProgress(userSession, existingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
					} catch(Exception ex) {
						log(METHOD_NAME, ex.getMessage(), ex);
					}
					APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2975E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
						
					return Util.successResponse(obj, locale);
				} else {
					List<KMTMultiMasterInstance> tempInstances = new ArrayList<KMTMultiMasterInstance>();
					for(KMTMultiMasterInstance temp : standByInstances) {
						if(!temp.getIpHostname().equals(targetInstance.getIpHostname())) {
							tempInstances.add(temp);
						}
					}
					standByInstances = tempInstances;
					tempInstances = null;
				}
			}
		} catch (Exception e) {
			log(METHOD_NAME, e.getLocalizedMessage(), e);
			e.printStackTrace();
			obj.put("code", "CTGKM2987E");
			obj.put("status", resource.getString("CTGKM2987E"));
			try {
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
			} catch(Exception ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2987E") + "\n" + e.getLocalizedMessage(), selfInstance.getIpHostname(), targetInstance.getIpHostname());
			return Util.successResponse(obj, locale);
		}

		try {
			// The target is switched to its local database first. The step is queued as
			// WASCFG_HADRDBs so a later failure restores it.
			if(!MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance)) {
				// Update WASCfg entries for LocalDB on the target Node
				multiMasterService.updateWASCfgForLocalDB(userSession, targetInstance);
				rollbackTragetInstances = new ArrayList<KMTMultiMasterInstance>();
				rollbackTragetInstances.add(targetInstance);
				rollbackHandler.addToRollbackQueue(MMConfigOperations.WASCFG_HADRDBs, rollbackTragetInstances);
				log(METHOD_NAME, "Remove Nodes - Updated WASConfig for LocalDB");
			}
		} catch (KLMException e) {
			log(METHOD_NAME, "Remove Nodes - UpdateWASCfg failed on targetInstance : " + targetInstance.getIpHostname(), e);
			obj.put("code", "CTGKM2976E");
			obj.put("status", resource.getString("CTGKM2976E"));
			try {
				rollbackHandler.doRollback();
			} catch(KLMException ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			try {
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
			} catch(Exception ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2976E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
			return Util.successResponse(obj, locale);
		}
		try {
			log(METHOD_NAME, "Remove Nodes  - Deleting Instance Node :"+ targetInstance.getInstanceId());
			// The node row is deleted before any cluster-wide reconfiguration. DATABASE_INSERT is
			// queued so rollback can put the row back.
			nodeService.deleteNode(userSession, targetInstance.getInstanceId());
			rollbackTragetInstances = new ArrayList<KMTMultiMasterInstance>();
			rollbackTragetInstances.add(targetInstance);
			rollbackHandler.addToRollbackQueue(MMConfigOperations.DATABASE_INSERT, rollbackTragetInstances);
			log(METHOD_NAME, "Remove Nodes - Instance Node :" + targetInstance.getInstanceId() + "is deleted from Database");
		} catch (KLMException e) {
			log(METHOD_NAME, e.getLocalizedMessage(), e);
			e.printStackTrace();
			try {
				rollbackHandler.doRollback();
			} catch (KLMException e1) {
				log(METHOD_NAME, e1.getMessage(), e1);
			}
			obj.put("code", "CTGKM2987E");
			obj.put("status", resource.getString("CTGKM2987E"));
			try {
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
			} catch(Exception ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2987E") + "\n" + e.getLocalizedMessage(), selfInstance.getIpHostname(), targetInstance.getIpHostname());
			return Util.successResponse(obj, locale);
		}
		List<KMTMultiMasterInstance> allInstances = null;
		// Update WASCfg entries for HADR Databases in case of target Node is StandBy Node
		if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() && !isClusterBreakScenario) {
			log(METHOD_NAME, "Remove Nodes - Updating WASConfig in case of target Node is StandByNode : " + targetInstance.getIpHostname());
			try {
				// The node list is re-read after the deletion, so it no longer contains the
				// target.
				allInstances = (List) nodeService.listNodes(userSession);
				List<KMTMultiMasterInstance> reachableInstances = null;
				for(KMTMultiMasterInstance instance : allInstances) {
					MultimasterUtil.decryptPasswordsForInstance(instance);
				}
				for(KMTMultiMasterInstance instance : standByInstances) {
					// This renumbers the remaining standbys' priority. An index above 1, other
					// than 3, drops by one: 2 becomes 1 and 4 becomes 3, while 1 and 3 keep their
					// value. The target itself is skipped by hostname.
					int currentIndex = instance.getStandbyPriorityIndex();
					if(!instance.getIpHostname().equalsIgnoreCase(targetInstance.getIpHostname()) && 
							instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() && currentIndex > 1 && currentIndex != 3) {
						int updatedIndex = currentIndex;
						if(updatedIndex > 1)
							updatedIndex = updatedIndex - 1;
						// Update NodeTable
						instance.setStandbyPriorityIndex(updatedIndex);
						// The node row is written with encrypted passwords and then decrypted
						// again, so the same in-memory instance can still be used for logins in
						// later steps.
						MultimasterUtil.encryptPasswordsForInstance(instance);
						nodeService.updateNode(userSession, instance);
						MultimasterUtil.decryptPasswordsForInstance(instance);
						log(METHOD_NAME, "Remove Nodes - Updating Priority Index to " + updatedIndex + " for StandByNode : " + instance.getIpHostname());
					}
				}
				reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(allInstances, unreachableInstList);
				// Every reachable remaining node gets the new WAS configuration, and the same list
				// is passed as both arguments.
				multiMasterService.updateWASCfg(userSession, reachableInstances, reachableInstances);
				log(METHOD_NAME, "Remove Nodes - Updated WASConfig at all the nodes, removed STANDBY entries.");
				rollbackTragetInstances = new ArrayList<KMTMultiMasterInstance>();
				rollbackTragetInstances.add(targetInstance);
				rollbackHandler.addToRollbackQueue(MMConfigOperations.RESET_HADR, rollbackTragetInstances);
			} catch (KLMException e) {
				log(METHOD_NAME, "Remove Nodes - Update WASConfig failed in case of removing StandByNode : " + targetInstance.getIpHostname(), e);
				obj.put("code", "CTGKM2976E");
				obj.put("status", resource.getString("CTGKM2976E"));
				try {
					rollbackHandler.doRollback();
				} catch(KLMException ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2976E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			}
		}
		try {
			// Update MultiMasterConfig entries at all the nodes
			allInstances = (List) nodeService.listNodes(userSession);
			for(KMTMultiMasterInstance instance : allInstances) {
				MultimasterUtil.decryptPasswordsForInstance(instance);
			}
			List<KMTMultiMasterInstance> reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(allInstances, unreachableInstList);
			multiMasterService.setMultiMasterDetailsinConfig(userSession, allInstances, reachableInstances);
			log(METHOD_NAME, "Remove Nodes - Updated Multi Master Config entries at all the nodes");
		} catch (KLMException e) {
			log(METHOD_NAME, "Remove Nodes - Updating MultiMasterConfig entries failed for removing StandByNode : " + targetInstance.getIpHostname(), e);
			obj.put("code", "ctgkm3235e");
			obj.put("status", resource.getString("CTGKM3235E"));
			try {
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
			} catch(Exception ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM3235E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
			return Util.successResponse(obj, locale);
		}
		if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() && !isClusterBreakScenario) {
			// Reset HADR Configuration in case of target Node is StandByNode
			try {
				// HADR is reset between the first primary and the reachable standbys that remain.
				// rollbackTragetInstances still holds only the target from the previous step.
				KMTMultiMasterInstance primaryInstance = primaryInstances.get(0);
				List<KMTMultiMasterInstance> refinedStandByInstances = MultimasterUtil.removeInstanceFromListForMMInstances(standByInstances, targetInstance);
				List<KMTMultiMasterInstance> reachableStandbyInstances = MultimasterUtil.getReachableInstancesFromGiveList(refinedStandByInstances, unreachableInstList);
				multiMasterService.resetDBHADRConfiguration(userSession, primaryInstance, reachableStandbyInstances);
				rollbackHandler.addToRollbackQueue(MMConfigOperations.RESET_HADR, rollbackTragetInstances);
				log(METHOD_NAME, "Remove Nodes - Resetting HADR Succeeded in case of StandBy");
				// This is an intermediate state; SUCCESSFUL is set only after agents are stopped.
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.RESET_HADR_COMPLETE.name());
			} catch (KLMException e) {
				log(METHOD_NAME, "Remove Nodes - Resetting HADR Failed");
				obj.put("code", "CTGKM2979E");
				obj.put("status", resource.getString("CTGKM2979E"));
				try {
					rollbackHandler.doRollback();
				} catch(KLMException ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2979E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			}
		}
		if (isClusterBreakScenario) {
			// temp tracks the node being processed so the failure log can name it.
			KMTMultiMasterInstance temp = null;
			try {
				allInstances = (List) nodeService.listNodes(userSession);
				log(METHOD_NAME, "Remove Nodes - Starting Unsetting HADR in case of Cluster Break.");
				List<KMTMultiMasterInstance> reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(allInstances, unreachableInstList);
				// In a cluster break, HADR is unset on every reachable node first, and only then
				// is each node pointed at its local database.
				for(KMTMultiMasterInstance instance : reachableInstances) {
					temp = instance;
					log(METHOD_NAME, "Remove Nodes - Unsetting HADR in case of Cluster Break at : " + temp.getIpHostname());
					multiMasterService.unsetDb2HadrConfigurations(userSession, instance);
				}
			} catch (KLMException e) {
				log(METHOD_NAME, "Remove Nodes - Unsetting HADR failed in case of Cluster Break : " + temp.getIpHostname(), e);
				obj.put("code", "CTGKM2976E");
				obj.put("status", resource.getString("CTGKM2976E"));
				try {
					rollbackHandler.doRollback();
				} catch(KLMException ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2976E") + "\n" + e.getMessage(), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			}
			// Update WASCfg entries for LocalDB in case of Cluster Break Scenario of target Node is StandByNode
			log(METHOD_NAME, "Remove Nodes - Updating WASConfig to LocalDB in Cluster Break Scenario of target Node is StandByNode : " + targetInstance.getIpHostname());
			try {
				List<KMTMultiMasterInstance> reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(allInstances, unreachableInstList);
				for(KMTMultiMasterInstance instance : reachableInstances) {
					temp = instance;
					multiMasterService.updateWASCfgForLocalDB(userSession, instance);
					log(METHOD_NAME, "Remove Nodes - Updated WASConfig to LocalDB in Cluster Break Scenario of target Node is StandByNode : " + instance.getIpHostname());
				}
			} catch (KLMException e) {
				log(METHOD_NAME, "Remove Nodes - Update WASConfig for LocalDB failed in case of Cluster Break : " + temp.getIpHostname(), e);
				obj.put("code", "CTGKM2976E");
				obj.put("status", resource.getString("CTGKM2976E"));
				try {
					rollbackHandler.doRollback();
				} catch(KLMException ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2976E") + "\n" + e.getMessage(), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			}
		}
		if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
			try {
				// Restore Initial Backup in case of StandBy Node
				if(!MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance)) {
					// The initial backup is restored only on a reachable standby target.
					log(METHOD_NAME, "Remove Nodes - Restore Initial Backup Started");
					multiMasterService.restoreInitialBackup(userSession, targetInstance);
					log(METHOD_NAME, "Remove Nodes - Restore Initial Backup Succeeded in case of StandBy");
				}
				//Verify logins at the reachable nodes to clear stale connections
				List<KMTMultiMasterInstance>reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(
						existingInstances, unreachableInstList);
				List<String> invalidLogins = MultimasterUtil.verifyLoginCredentialsValidityOfSKLMUserForAllInstances(
						reachableInstances, resource);
				log(METHOD_NAME, "Remove Nodes - Cleared stale connections=" + invalidLogins);
			} catch (KLMException e1) {
				log(METHOD_NAME, "Remove Nodes - Restore Initial Backup HADR Failed");
				obj.put("code", "CTGKM3224E");
				obj.put("status", resource.getString("CTGKM3224E"));
				try {
					rollbackHandler.doRollback();
				} catch(KLMException ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				try {
					multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
				} catch(Exception ex) {
					log(METHOD_NAME, ex.getMessage(), ex);
				}
				APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM3224E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
				return Util.successResponse(obj, locale);
			}
		}
		try {
			// Clearing SKLMConfig properties from targetInstance is in case of all type of target Node
			if(!MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance)) {
				// This step is best-effort: a failure is logged and audited, but the removal
				// continues with no rollback and no FAILED state.
				multiMasterService.clearMultiMasterDetailsinConfig(userSession, targetInstance);
				multiMasterService.removeServerCertFromSKLMConfig(userSession, targetInstance);
				log(METHOD_NAME, "Remove Nodes - Passed Clearing SKLMConfig.properties");
			}
		} catch (Exception ex) {
			log(METHOD_NAME, "Remove Nodes - Clearing SKLMConfig.properties failed");
			obj.put("code", "CTGKM3224E");
			obj.put("status", resource.getString("CTGKM2987E"));
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM3224E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
		}
		// Clearing SKLMConfig properties from all Nodes in case of ClusterBreaScenario
		if(isClusterBreakScenario) {
			log(METHOD_NAME, "Remove Nodes - Cleaning MM Properties from SKLMConfig.property in ClusterBreakScenario");
			for(KMTMultiMasterInstance instance : reachableExistingInstances) {
				try {
					multiMasterService.removeMultiMasterPropertiesFromSKLMConfig(userSession, instance);
					log(METHOD_NAME, "Remove Nodes - Cleaned MM Properties from SKLMConfig.property on :" + instance.getIpHostname());
				} catch (KLMException e) {
					log(METHOD_NAME, e.getMessage(), e);
				}
			}
		}
		try {
			// Stop the Agent Services for targetInstance for all type of targetInstance
			if(!MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance)) {
				// reqBodyinstances holds only the target, so agents are stopped there alone.
				multiMasterService.stopAgentServices(userSession, reqBodyinstances);
				log(METHOD_NAME, "Remove Nodes - Agent Service is stopped at target Node");
			}
			//Stop Agent Services for allInstances in case of StandBy Node
			if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() && !isClusterBreakScenario) {
				List<KMTMultiMasterInstance>reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(allInstances, unreachableInstList);
				multiMasterService.stopAgentServices(userSession, reachableInstances);
				log(METHOD_NAME, "Remove Nodes - Agent Service is stopped at All the Nodes in case of removing StandBy Node");
			}
		} catch (KLMException e) {
			log(METHOD_NAME, "Remove Nodes - Agent Service failed to stop", e);
			e.printStackTrace();
			obj.put("code", "CTGKM2977E");
			obj.put("status", resource.getString("CTGKM2977E"));
			try {
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
			} catch (Exception ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2977E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
			return Util.successResponse(obj, locale);
		}
		try {
			// Update setup state in Nodes Successful at targetInstance
			List<KMTMultiMasterInstance>reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(reqBodyinstances, unreachableInstList);
			// The target gets the SUCCESSFUL state only if it is reachable.
			if(reachableInstances.size() > 0){
				multiMasterService.setMultiMasterProgress(userSession, reachableInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.SUCCESSFUL.name());
				log(METHOD_NAME, "Remove Nodes - MultiMaster setup state is set SUCCESSFUL on targetInstance");
			}
		}catch (Exception ex) {
			log(METHOD_NAME, ex.getMessage(), ex);
		}
		// These state and agent updates are best-effort, and failures are only logged.
		try {
			// Update setup state in AllNodes Successful
			multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.SUCCESSFUL.name());
			log(METHOD_NAME, "Remove Nodes - MultiMaster setup state is set SUCCESSFUL on all Instances");
		} catch (Exception ex) {
			log(METHOD_NAME, ex.getMessage(), ex);
		}
		try {
			multiMasterService.reconfigureAllAgents(userSession, reachableExistingInstances);
		} catch (KLMException e1) {
			log(METHOD_NAME, e1.getMessage(), e1);
		}
		if(isClusterBreakScenario) {
			// Cleaning InstanceType and HADR Type from DB in ClusterBreakScenario
			log(METHOD_NAME, "Remove Nodes - Cleaning InstanceType and HADR Type from DB in ClusterBreakScenario");
			// In a cluster break, only the remaining reachable primary instances have their type
			// cleaned in the database.
			for(KMTMultiMasterInstance instance : reachableExistingInstances) {
				try {
					if(instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
						multiMasterService.updatePrimaryInstanceInClusterBreak(userSession, instance);
						log(METHOD_NAME, "Remove Nodes - Cleaned InstanceType and HADR Type from DB on :" + instance.getIpHostname());
					}
				} catch (KLMException e) {
					log(METHOD_NAME, e.getMessage(), e);
				}
			}
		}
		try {
			// Restart Servers for targetInstance in case of any Node Type
			if(!MultimasterUtil.isInstanceExistsInGivenList(unreachableInstList, targetInstance)) {
				multiMasterService.restartServers(userSession, reqBodyinstances);
				log(METHOD_NAME, "Remove Nodes - WAS is restarted at target Node");
			}
			// Restart Servers for allNodes in case of StandBy Node
			if(targetInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				List<KMTMultiMasterInstance>reachableInstances = MultimasterUtil.getReachableInstancesFromGiveList(existingInstances, unreachableInstList);
				multiMasterService.restartServers(userSession, reachableInstances);
				log(METHOD_NAME, "Remove Nodes - WAS is restarted at all the Nodes in case of removing StandBy Node");
			}
			// Index 0 is the target. A failure removing its certificate is reported with the same
			// code as a restart failure.
			String instanceId = reqBodyinstances.get(0).getInstanceId();
			multiMasterService.removeCertificateFromAgentTrustStore(userSession, instanceId);
			log(METHOD_NAME, "Remove Nodes - Certificate removed from Agent Trust Store Successfully");
		} catch (KLMException e) {
			log(METHOD_NAME, "Remove Nodes - Restarting Servers failed", e);
			e.printStackTrace();
			obj.put("code", "CTGKM2978E");
			obj.put("status", resource.getString("CTGKM2978E"));
			try {
				multiMasterService.setMultiMasterProgress(userSession, reachableExistingInstances, MultiMasterServiceSpi.MULTIMASTER_SETUP_STATE_TYPE.FAILED.name());
			} catch(Exception ex) {
				log(METHOD_NAME, ex.getMessage(), ex);
			}
			APIUtil.auditMultiMasterEventFailure(this, "Remove master server", resource.getString("CTGKM2978E"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
			return Util.successResponse(obj, locale);
		}
		// Success is fixed here. Marking nodes out of sync afterwards can fail without changing
		// the response.
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3236I"));
		log(METHOD_NAME, "Remove Nodes - Successfully Removed the Node");

		//Mark the remaining unreachable nodes as out of sync
		try {
			// The removed target is taken out of the unreachable list so only nodes still in the
			// cluster are marked out of sync. The loop breaks straight after the removal, because
			// continuing to iterate a list changed this way would throw
			// ConcurrentModificationException.
			for(KMTMultiMasterInstance instance : unreachableInstList) {
				if(instance.getIpHostname().equalsIgnoreCase(targetInstance.getIpHostname())) {
					unreachableInstList.remove(instance);
					break;
				}
			}
			multiMasterService.updateStatus(userSession, unreachableInstList, KMTMultiMasterInstance.STATUS_TYPE.OUT_OF_SYNC.ordinal());
		} catch(KLMException ex) {
			log(METHOD_NAME, ex.getMessage(), ex);
		}
		APIUtil.auditMultiMasterEventSuccess(this, "Remove master server", resource.getString("CTGKM3236I"), selfInstance.getIpHostname(), targetInstance.getIpHostname());
		return Util.successResponse(obj, locale);
	}

}
