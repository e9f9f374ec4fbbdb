package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.RestrictInContainer;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Cluster node operations under v1/ckms/config/nodes. Each method checks authentication first.
 * Failures still go back through Util.successResponse, so callers must read the JSON "code" field
 * rather than the HTTP status.
 */
@Path("v1/ckms/config/nodes")
public class NodeConfigResource extends AbstractMultimasterResource{

	private final String CLASS_NAME = getClass().getName() ;
	
	private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();
	private NodeService nodeService = ServiceFactory.getNodeService();
	
	private static final ArrayList<String> ClusterConfigValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> ConfigValidParamNamesForSyncService;
	@POST
	@Path("updateClusterStatus")
	@RestrictInContainer
	@Produces({"application/json"})
	@DelModRestricted
	public Response updateClusterStatus(JSONArray reqBody){
		String METHOD_NAME = "updateClusterStatus(reqBody)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,"Authentication Failed" );
			debug.exit("server", CLASS_NAME, METHOD_NAME) ;
			return e.getResponse();
		}

		List<KMTMultiMasterInstance> existingInstances = null ;
		KMTMultiMasterInstance targetInstance = null;
		Iterator iter = reqBody.iterator();

		String ipHostname = null;
		int clusterStatusValue = -1;
		try {
			existingInstances = this.multiMasterService.getInstancesForMyCluster(userSession);
			// Each entry overwrites ipHostname and clusterStatusValue, so only the last entry in
			// the array is applied. Earlier entries are read and traced only.
			while (iter.hasNext()) {
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				ipHostname = this.getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
				debug.trace("server", CLASS_NAME, METHOD_NAME, "ipHostname : "+ipHostname);
				clusterStatusValue = Integer.parseInt(this.getParameterStringRequiredNonBlank(nodeJsonObj, "clusterStatusValue"));
				debug.trace("server", CLASS_NAME, METHOD_NAME, "clusterStatusValue : "+clusterStatusValue);
			}
			// Failures here return code "1" with CTGKM3485E. Success returns code "0".
			targetInstance = MultimasterUtil.getSingleInstanceFromList(existingInstances, ipHostname);
			targetInstance.setStatus(clusterStatusValue);
			this.nodeService.updateNode(userSession, targetInstance);
			debug.trace("server", CLASS_NAME, METHOD_NAME,"targetInstance : "+ targetInstance + " status updated successfully");
		} catch (KLMException ex) {
			APIUtil.auditMultiMasterEventFailure(this, "Update cluster status", this.resource.getString("CTGKM3485E"), null, null);
			debug.trace("server", CLASS_NAME, METHOD_NAME,ex.getMessageID() );
			obj.put("code","1");
			obj.put("status", this.resource.getString("CTGKM3485E"));
			obj.put("messageId", "CTGKM3485E");
			return Util.successResponse(obj, this.locale);
		}		

		APIUtil.auditMultiMasterEventSuccess(this, "Update cluster status", this.resource.getString("CTGKM3486I"), null, null);
		obj.put("code","0");
		obj.put("status", this.resource.getString("CTGKM3486I"));
		obj.put("messageId", "CTGKM3486I");
		log(METHOD_NAME,"Cluster status updated Successfully");
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, this.locale);
	}

	@POST
	@Path("syncmaster")
	@RestrictInContainer
	@Produces({"application/json"})
	@DelModRestricted
	public Response syncMaster(JSONArray reqBody){
		String methodName = "syncMaster(reqBody)";
		debug.entry("server", CLASS_NAME, methodName);

		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, methodName, "Authentication Failed" );
			debug.exit("server", CLASS_NAME, methodName) ;
			return e.getResponse();
		}

		String ipHostname = null;
		String clusterName = null;
		try {
			// Parameter names are validated before the array is read by position.
			validateRequestArrayParameterNames(reqBody, ConfigValidParamNamesForSyncService, ClusterConfigValidParamNames);
			// Entries are positional. The first must carry clusterName and the second ipHostname.
			// A single-entry array leaves ipHostname null.
			Iterator iter = reqBody.iterator();
			if (iter.hasNext()) {
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				// the request must carry a cluster name, but the cluster's own name is used
				clusterName = this.getParameterStringRequiredNonBlank(nodeJsonObj, "clusterName");
				clusterName = this.multiMasterService.getClusterName(userSession);
				log(methodName, "ClusterName : "+clusterName);
			}

			if (iter.hasNext()) {
				JSONObject nodeJsonObj = (JSONObject) iter.next();
				ipHostname = this.getParameterStringRequiredNonBlank(nodeJsonObj, "ipHostname");
				log(methodName, "ipHostname : "+ipHostname);
			}
			List<KMTMultiMasterInstance> allInstances = this.multiMasterService.getInstancesForMyCluster(userSession);
			// Passwords are decrypted for every instance, not only the one being synced, because
			// allInstances is later passed to setMultiMasterDetailsinConfig and updateWASCfg.
			for(KMTMultiMasterInstance allInst:allInstances) {
				MultimasterUtil.decryptPasswordsForInstance(allInst);
			}
			KMTMultiMasterInstance instanceToSync = MultimasterUtil.getSingleInstanceFromList(allInstances, ipHostname);
			// Status is stored as a STATUS_TYPE ordinal, so reordering that enum changes which
			// stored values count as OUT_OF_SYNC. Only an out-of-sync node may be synced.
			if (instanceToSync.getStatus() != KMTMultiMasterInstance.STATUS_TYPE.OUT_OF_SYNC.ordinal()) {
				APIUtil.auditMultiMasterEventFailure(this, "Sync master server", this.resource.getString("CTGKM3391E"), null, ipHostname);
				debug.trace("server", CLASS_NAME, methodName, "Out of sync");
				obj.put("code", "CTGKM3391E");
				obj.put("status", this.resource.getString("CTGKM3391E"));
				return Util.successResponse(obj, this.locale);
			}
			String multiMasterRole =  this.multiMasterService.getMMDetailsFromConfig(userSession, ipHostname);
			// A null or empty role is reported as the node being unreachable. NODE_ISOLATED is
			// rejected with its own code, CTGKM3397E.
			if (multiMasterRole == null || multiMasterRole.isEmpty()) {
				APIUtil.auditMultiMasterEventFailure(this, "Sync master server", this.resource.getString("CTGKM3391E"), null, ipHostname);
				debug.trace("server", CLASS_NAME, methodName, "Not reachable "+ipHostname);
				obj.put("code", "CTGKM3391E");
				obj.put("status", this.resource.getString("CTGKM3391E"));
				return Util.successResponse(obj, this.locale);
			}else if(multiMasterRole.equals("NODE_ISOLATED")){
				APIUtil.auditMultiMasterEventFailure(this, "Sync master server", this.resource.getString("CTGKM3397E"), null, ipHostname);
				debug.trace("server", CLASS_NAME, methodName, "Read-write master");
				obj.put("code", "CTGKM3397E");
				obj.put("status", this.resource.getString("CTGKM3397E"));
				return Util.successResponse(obj, this.locale);
			}
			List<KMTMultiMasterInstance> instancestoSync =  new ArrayList<KMTMultiMasterInstance>();
			instancestoSync.add(instanceToSync);
			// The order is stop agents, reconfigure, wait, start, wait, and only then clear the
			// maintenance flags and rewrite config and status.
			this.multiMasterService.stopAgentServices(userSession, instancestoSync);
			log(methodName, "Sync Service - stopped agent services");
			this.multiMasterService.reconfigureAllAgents(userSession, instancestoSync);
			log(methodName, "Sync Service - Configured Agent");
			try {
				// These two fixed waits block the request thread for at least 105 seconds in total
				// (60000 ms plus 45000 ms). An interrupt cuts a wait short, is only logged, and
				// the sequence continues.
				Thread.sleep(60000L);
			} catch (InterruptedException e) {
				log(methodName, e.getLocalizedMessage(), e);
			}
			this.multiMasterService.startAgentServices(userSession, instancestoSync);
			log(methodName, "Sync Service - Started Agent");
			try {
				Thread.sleep(45000L);
			} catch (InterruptedException e) {
				log(methodName, e.getLocalizedMessage(), e);
			}
			this.multiMasterService.updateMaintenanceFlag(userSession, instancestoSync, "DELETE", "TakeoverChangesetTracking");
			log(methodName, "Sync Service - Remove changeset tracking.");
			this.multiMasterService.updateMaintenanceFlag(userSession, instancestoSync, "DELETE", "maintenanceOperation");
			log(methodName, "Sync Service - Remove maintenance operation.");
			this.multiMasterService.setMultiMasterDetailsinConfig(userSession, allInstances,instancestoSync);
			log(methodName, "Sync Service - Update SKLMConfig.properties");
			// The synced node is left as NOT_CONFIGURED, stored by ordinal.
			this.multiMasterService.updateStatus(userSession, instancestoSync, KMTMultiMasterInstance.STATUS_TYPE.NOT_CONFIGURED.ordinal());
			log(methodName, "Sync Service - Update Status");
			// The WAS configuration update and server restart apply only to NODE-type instances.
			if (instanceToSync.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
				this.multiMasterService.updateWASCfg(userSession, allInstances,instancestoSync);
				log(methodName, "Sync Service - Update WAS CFG");
				this.multiMasterService.restartServers(userSession, instancestoSync);
				log(methodName, "Sync Service - Restart Server");
			}
		}catch (KLMException e) {
			// A KLMException at any step ends the sync with CTGKM3391E. Steps already done, such
			// as stopped or reconfigured agents, are not undone here.
			APIUtil.auditMultiMasterEventFailure(this, "Sync master server", this.resource.getString("CTGKM3391E") + "\n" + e.getLocalizedMessage(), null, ipHostname);
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			obj.put("code", "CTGKM3391E");
			obj.put("status", this.resource.getString("CTGKM3391E"));
			return Util.successResponse(obj, this.locale);
		}
		APIUtil.auditMultiMasterEventSuccess(this, "Sync master server", this.resource.getString("CTGKM3392I"), null, ipHostname);
		obj.put("code", "CTGKM3392I");
		obj.put("status", this.resource.getString("CTGKM3392I"));
		debug.trace("server", CLASS_NAME, methodName, obj.toString());
		debug.exit("server", CLASS_NAME, methodName);
		return Util.successResponse(obj, this.locale);
	}
	
	@POST
	@Path("restartCluster")
	@RestrictInContainer
	@Produces({"application/json"})
	@DelModRestricted
	@DualClusterRestricted
	@SwaggerDescription(tag="tag.multiMaster")
	public Response restartCluster() {
		String methodName = "restartCluster()";
		debug.entry("server", CLASS_NAME, methodName);
		OrderedJSONObject obj = new OrderedJSONObject();
		List<KMTMultiMasterInstance> allInstances = new ArrayList<>();
		try {
			verifyUserAuthentication();
		} catch(AuthVerificationException e) {
			debug.trace("server",this.getClass().getName(),methodName,"Authentication Failed");
			debug.exit("server", CLASS_NAME, methodName);
			return e.getResponse();
		}

		/** main logic of restart cluster starts here**/
		try {
			// Any exception while loading the cluster instances ends the call with CTGKM3451E
			// before any agent is contacted.
			allInstances = this.multiMasterService.getInstancesForMyCluster(userSession);

		}catch(Exception e) {
			obj.put("code", "CTGKM3451E");
			obj.put("status", resource.getString("CTGKM3451E"));
			debug.trace("server", CLASS_NAME, methodName, obj.toString());
			debug.exit("server", CLASS_NAME, methodName);
			return Util.successResponse(obj, this.locale);
		}
		List<String> unreachableList = new ArrayList<>();
		List<String> unreachableDBList = new ArrayList<>();
		List<String> unreachableWASList = new ArrayList<>();
		List<String> unreachableNodeList = new ArrayList<>();
		List<KMTMultiMasterInstance> unreachableNodeInstances = new ArrayList<>();
		List<KMTMultiMasterInstance> getAllUnreachable = new ArrayList<>();
		StringBuffer stringb = new StringBuffer();
		try {
			for(KMTMultiMasterInstance instance: allInstances) {
				MultimasterUtil.decryptPasswordsForInstance(instance);
			}
			// The checks run in order: agents, then databases, then unreachable instances. The
			// first non-empty list ends the call and is reported comma-joined in the status.
			unreachableList = this.multiMasterService.isAgentRunning(userSession, allInstances);
			if(!unreachableList.isEmpty()) {
				stringb = new StringBuffer(); 
				stringb.append(resource.getFormattedString("CTGKM3436E", new Object[] {String.join(",", unreachableList)}));
				APIUtil.auditMultiMasterEventFailure(this, "Restart cluster", resource.getString("CTGKM3436E") + "\n" + stringb.toString(), null, null);
				obj.put("code", "CTGKM3436E");
				obj.put("status", stringb.toString());
				return Util.successResponse(obj, this.locale);
			}
			unreachableDBList = this.multiMasterService.isDBRunning(userSession, allInstances);
			if(!unreachableDBList.isEmpty()) {
				stringb = new StringBuffer(); 
				stringb.append(resource.getFormattedString("CTGKM3439E", new Object[] {String.join(",", unreachableDBList)}));
				APIUtil.auditMultiMasterEventFailure(this, "Restart cluster", resource.getString("CTGKM3439E") + "\n" + stringb.toString(), null, null);
				obj.put("code", "CTGKM3439E");
				obj.put("status", stringb.toString());
				return Util.successResponse(obj, this.locale);
			}
			KMTMultiMasterInstance selfInst = this.multiMasterService.getMyNodeInstance(userSession);								
			getAllUnreachable = this.multiMasterService.getAllUnreachable(userSession, selfInst.getClusterName());
			
			if(!getAllUnreachable.isEmpty()) {
				
				// Unreachable instances are split by HADR type. NODE-type ones are tolerated and
				// skipped. Any other type blocks the restart.
				for(KMTMultiMasterInstance inst: getAllUnreachable) {
					if(inst.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
						unreachableNodeInstances.add(inst);
						unreachableNodeList.add(inst.getIpHostname());
					}
					else {
						unreachableWASList.add(inst.getIpHostname());
					}
				}
			}
			
			
			// If any non-NODE instance is unreachable, the message lists both kinds of hosts. For
			// example, WAS hosts a,b and node host c give "a,b,c".
			if(!unreachableWASList.isEmpty()) {
				List<String> totalList = new ArrayList<>();
				totalList.addAll(unreachableWASList);
				totalList.addAll(unreachableNodeList);
				stringb = new StringBuffer(); 
				stringb.append(resource.getFormattedString("CTGKM3440E", new Object[] {String.join(",", totalList)}));
				APIUtil.auditMultiMasterEventFailure(this, "Restart cluster", resource.getString("CTGKM3440E") + "\n" + stringb.toString(), null, null);
				obj.put("code", "CTGKM3440E");
				obj.put("status", stringb.toString());
				return Util.successResponse(obj, this.locale);
			}
			// removeAll matches by equals, so the instances from getAllUnreachable must compare
			// equal to those from getInstancesForMyCluster for the skipped nodes to be left out.
			allInstances.removeAll(unreachableNodeInstances);
			int returnCode = this.multiMasterService.restartCluster(userSession, allInstances);
			// Any nonzero return code counts as failure, and restartServers is not called.
			if(returnCode!=0) {
				APIUtil.auditMultiMasterEventFailure(this, "Restart cluster", resource.getString("CTGKM3432E"), null, null);
				obj.put("code", "CTGKM3432E");
				obj.put("status", resource.getString("CTGKM3432E"));
				debug.trace("server", CLASS_NAME, methodName, obj.toString());
				debug.exit("server", CLASS_NAME, methodName);
				return Util.successResponse(obj, this.locale);
			}
			this.multiMasterService.restartServers(userSession, allInstances);
			// The buffer is reset, so the status carries only the skipped-node note. With no
			// skipped nodes the status ends in a bare newline.
			stringb = new StringBuffer(); 
			if(!unreachableNodeList.isEmpty()) {
				stringb.append(resource.getFormattedString("CTGKM3441I", new Object[] {String.join(",", unreachableNodeList)}));
			}
			obj.put("code", "CTGKM3433I");
			obj.put("status", resource.getString("CTGKM3433I") + "\n" + stringb.toString());			
			APIUtil.auditMultiMasterEventSuccess(this, "Restart cluster", resource.getString("CTGKM3433I") + "\n" + stringb.toString(), null, null);
			debug.trace("server", CLASS_NAME, methodName, obj.toString());
			debug.exit("server", CLASS_NAME, methodName);
			return Util.successResponse(obj, this.locale);
		} catch (KLMException e) {
			APIUtil.auditMultiMasterEventFailure(this, "Restart cluster", this.resource.getString("CTGKM3432E"), null, null);
			debug.trace("server", CLASS_NAME, methodName, e.getLocalizedMessage(), e);
			obj.put("code", "CTGKM3432E");
			obj.put("status", resource.getString("CTGKM3432E"));			
			return Util.successResponse(obj, this.locale);
		}
		
	}

}
