package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.RestrictInContainer;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Every outcome is returned through Util.successResponse, and callers tell outcomes apart by the
 * "code" field: "0" means success and a message ID means failure. Only authentication failures
 * return the exception's own response.
 */
@Path("v1/ckms/config/nodes")
public class NodeConfigResource extends AbstractMultimasterResource {

	/**
	 * Taken from the runtime class, so a subclass reports its own name.
	 */
	private final String CLASS_NAME = this.getClass().getName();
	private MultiMasterService multiMasterService = ServiceFactory.getMultiMasterService();
	private NodeService nodeService = ServiceFactory.getNodeService();
	/**
	 * These are relative paths, called on remote instances together with each instance's host name
	 * and HTTP port.
	 */
	public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";
	public static String UPDATE_CLUSTER_STATUS = "SKLM/rest/v1/ckms/config/nodes/updateClusterStatus";
	private static final ArrayList<String> CreateValidParamNamesForClusterDB2PasswordUpdate;

	@POST
	@Path("updateDB2PasswordForCluster")
	@RestrictInContainer
	@Produces("application/json")
	@DelModRestricted
	public Response updateDB2PasswordForCluster(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "updateDB2PasswordForCluster(reqBody)";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			// Authentication is checked before the request body is used.
			verifyUserAuthentication();
		} catch (AuthVerificationException e1) {
			e1.printStackTrace();
			this.log(METHOD_NAME, "Authentication Failed");
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			return e1.getResponse();
		}
				
	    String db2Password;
	    String ipHostName = null;
	    KMTMultiMasterInstance primaryInstance = null;
		try {
			// Parameter names are checked against the allowed list before any value is read.
			validateRequestParameterNames(reqBody, CreateValidParamNamesForClusterDB2PasswordUpdate);
			this.log(METHOD_NAME,"Update MultiMasterDB2Password - Validated Request parameters");
			String clusterName = getParameterStringRequiredNonBlank(reqBody, "clusterName");
			clusterName = multiMasterService.getClusterName(userSession);
			db2Password = getParameterStringRequiredNonBlank(reqBody, "newDb2Password");
		} catch(KLMException e) {
			//parameter validation failed
			obj.put("code", e.getMessageID());
			obj.put("status", e.getMessage());
			this.log(METHOD_NAME,"Update MultiMasterDB2Password -  Parameter Validation failed",e);
			return Util.successResponse(obj, locale);	
		}

		try {
			ipHostName = InetAddress.getLocalHost().getHostName();
			/* Get instances for cluster */
			List<KMTMultiMasterInstance> existingInstances = multiMasterService.getInstancesForMyCluster(userSession);
			// Every instance is decrypted first. The second loop then re-encrypts each instance
			// with its new password before saving it.
			for(KMTMultiMasterInstance instance : existingInstances) {
				MultimasterUtil.decryptPasswordsForInstance(instance);
				// HADR type is stored as an enum ordinal, so this comparison depends on the
				// declaration order of HADR_TYPE.
				if(instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal())
					primaryInstance = instance;
			}
			
			/*
			 * Set the new password on every instance, encrypt the passwords again
			 * and save each instance.
			 */
			for(KMTMultiMasterInstance instance : existingInstances) {
				instance.setDbPassword(db2Password);
				MultimasterUtil.encryptPasswordsForInstance(instance);
				// Instances are saved one at a time. If one save fails, the instances saved before
				// it keep the new password, the rest keep the old one, and the response is
				// CTGKM3015E.
				nodeService.updateNode(userSession, instance);
			}	
		} catch (Exception e) {
			APIUtil.auditMultiMasterEventFailure(this,  "Update DB password of cluster", resource.getString("CTGKM3015E"), null, null);
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			obj.put("code", "CTGKM3015E");
			obj.put("status", resource.getString("CTGKM3015E"));	
			return Util.successResponse(obj, locale);	
		}
		
		APIUtil.auditMultiMasterEventFailure(this,  "Update DB password of cluster", resource.getString("CTGKM3014I"), null, null);
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3014I"));	
		this.log(METHOD_NAME,"Update MultiMasterDB2Password  - Succesfully updated Db2 password");
		return Util.successResponse(obj, locale);
	}
	/**
	 * Reports the read only master status message
	 * @return response OrderedJSONObject
	 */
	@GET
	@Path("setupAsReadOnlyMaster")
	@RestrictInContainer
	@Produces("application/json")
	public Response setupAsReadOnlyMaster() {
		// This endpoint changes nothing and only returns the CTGKM3240I status.
		String METHOD_NAME = "setupAsReadOnlyMaster()";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
	
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3240I"));
		debug.trace("server",CLASS_NAME, METHOD_NAME, obj.toString());
		debug.exit("server",CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	/**
	 * Sets up this server as an isolated server
	 * @return response OrderedJSONObject
	 */
	@GET
	@Path("setupAsReadWriteMaster")
	@RestrictInContainer
	@Produces("application/json")
	@SwaggerDescription(tag = "tag.multiMaster")
	public Response setupAsReadWriteMaster() {
		String METHOD_NAME = "setupAsReadOnlyMaster()";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e1) {			
			debug.trace("server",CLASS_NAME, METHOD_NAME,"Authentication Failed");			
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			return e1.getResponse();
		}		
		try {
			// Any KLMException from this call is reported as CTGKM3019E.
			multiMasterService.setupAsIsolatedServer(userSession);
		} catch (KLMException e1) {
			debug.trace("server",CLASS_NAME, METHOD_NAME,e1.getLocalizedMessage(),e1);
			obj.put("code", "CTGKM3019E");
			obj.put("status", resource.getString("CTGKM3019E"));
			return Util.successResponse(obj, locale);
		}
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3018I"));
		debug.trace("server",CLASS_NAME, METHOD_NAME, obj.toString());
		debug.exit("server",CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	/**
	 * Joins this server back to its cluster
	 * @return response OrderedJSONObject
	 */
	@GET
	@Path("joinBackTheCluster")
	@RestrictInContainer
	@Produces("application/json")
	@SwaggerDescription(tag = "tag.multiMaster")
	public Response joinBackTheCluster() {
		String METHOD_NAME = "joinBackTheCluster()";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e1) {			
			debug.trace("server",CLASS_NAME, METHOD_NAME,"Authentication Failed");			
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			return e1.getResponse();
		}		
		try {
			// A non-null result is passed straight through as the body. A null result yields
			// CTGKM3220I.
			JSONObject jsonObj = multiMasterService.joinBackTheCluster(userSession);
			if(jsonObj != null) {
				debug.trace("server",CLASS_NAME, METHOD_NAME, jsonObj.toString());
				debug.exit("server",CLASS_NAME, METHOD_NAME);
				return Util.successResponse(jsonObj, locale);
			}
		} catch (KLMException e1) {
			debug.trace("server",CLASS_NAME, METHOD_NAME,e1.getLocalizedMessage(),e1);
			obj.put("code", "CTGKM3221E");
			obj.put("status", resource.getString("CTGKM3221E"));
			return Util.successResponse(obj, locale);
		}
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3220I"));
		debug.trace("server",CLASS_NAME, METHOD_NAME, obj.toString());
		debug.exit("server",CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	/**
	 * Merge the multimaster HADR cluster for any missed out events
	 * @return response OrderedJSONObject
	 */
	@GET
	@Path("mergeHADRClusters")
	@RestrictInContainer
	@Produces("application/json")
	public Response mergeHADRClusters() {
		String METHOD_NAME = "mergeHADRClusters()";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e1) {			
			debug.trace("server",CLASS_NAME, METHOD_NAME,"Authentication Failed");			
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			return e1.getResponse();
		}		
		String clusterName;
		KMTMultiMasterInstance primaryInstance = null;
		List<KMTMultiMasterInstance> existingInstances = null;
		List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
		try {
			clusterName = multiMasterService.getClusterName(userSession);
			existingInstances = multiMasterService.getInstancesForCluster(userSession, clusterName);
			this.log(METHOD_NAME,"Merge Nodes - existingInstances="+ existingInstances);
			// Passwords are decrypted here so that the SKLM credentials can be used for the REST
			// logins later in this method.
			for(KMTMultiMasterInstance existingInstance: existingInstances) {
				MultimasterUtil.decryptPasswordsForInstance(existingInstance);
				if(existingInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
					standbyInstances.add(existingInstance);
				} else if(existingInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) {
					primaryInstance = existingInstance;
				}
			}
			/* Take all the unreachable instances; if an unreachable standby instance exists, we dont proceed with merge */
			List<KMTMultiMasterInstance> unreachableInstances = multiMasterService.getAllUnreachable(userSession, clusterName);
			this.log(METHOD_NAME,"Merge Nodes - unreachableInstances="+ unreachableInstances);
			if(unreachableInstances != null && !unreachableInstances.isEmpty()) {
				boolean isBreakReq = false;
				for(KMTMultiMasterInstance unreachableInstance: unreachableInstances) {
					// Unreachable instances are dropped from existingInstances before the check
					// below, so the later agent stop and start, WAS update, flag deletion and
					// restarts reach only reachable nodes. List.remove matches by equals, and
					// isRemoved is false when no equal element is present.
					boolean isRemoved = existingInstances.remove(unreachableInstance);
					// The first unreachable standby ends the loop and the merge returns
					// CTGKM3483E. Unreachable instances listed after it are neither removed nor
					// reported to the primary.
					if(unreachableInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
						this.log(METHOD_NAME,"Merge Nodes - FOUND STANDBY UNREACHABLE"+unreachableInstance.getIpHostname());
						isBreakReq = true;
						break;
					} 
					/* Mark the unreachable instance as out of sync on the primary instance */
					JSONArray array = new JSONArray();
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("ipHostname", unreachableInstance.getIpHostname());
					// The status travels as the enum position in decimal text, so position 2 is
					// sent as "2". Reordering STATUS_TYPE changes the value the primary receives.
					jsonObj.put("clusterStatusValue", (KMTMultiMasterInstance.STATUS_TYPE.OUT_OF_SYNC.ordinal()+""));
					array.add(jsonObj);
					// A failed status update on the primary is only traced, and the loop goes on
					// to the next unreachable instance.
					try {
						RestServiceHelper.executeRESTServiceWithLogin(primaryInstance.getIpHostname(), primaryInstance.getHttpPort(), UPDATE_CLUSTER_STATUS, "POST", array, primaryInstance.getSklmUserName(), primaryInstance.getSklmPassword());
						debug.trace("server",CLASS_NAME, METHOD_NAME,"Cluster status updated on Primary Instance for instance : "+unreachableInstance.getIpHostname());
					} catch (Exception e) {
						debug.trace("server",CLASS_NAME, METHOD_NAME,resource.getString("CTGKM3485E"));
					}
					if(isRemoved) {
						this.log(METHOD_NAME,"unreachableInstance is removed from existing list");
					}
				}
				if(isBreakReq) {
					APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3483E"), null, null);
					debug.trace("server",CLASS_NAME, METHOD_NAME,resource.getString("CTGKM3483E"));
					obj.put("code", "CTGKM3483E");
					obj.put("status", resource.getString("CTGKM3483E"));
					return Util.successResponse(obj, locale);
				}
			}
			
			/*
			 * STOP AGENT INVOCATION SERVICE
			 * START
			 */
			for(KMTMultiMasterInstance existingInst:existingInstances){
				JSONObject input = new JSONObject();
				input.put("stopAgentInvocation", "true");
				try {
				 RestServiceHelper.executeRESTServiceWithLogin(existingInst.getIpHostname(), existingInst.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input, existingInst.getSklmUserName(), existingInst.getSklmPassword());
				}catch (Exception e) {
					this.log(METHOD_NAME,"Merge Nodes - Failed to update property to stopAgentInvocationService=true ");
				}
			}
			/* try to stop  the agents */
			multiMasterService.stopAgentServices(userSession, existingInstances);
			this.log(METHOD_NAME,"Sync Service - stopped agent services");
			
			/* sleep for 60 seconds */
			try {
			    // The pause between stopping and starting agents is 60000 ms, which is 60 s. An
			    // interruption cuts the wait short and is only logged, and the merge carries on.
			    Thread.sleep(60000);
			    }catch (InterruptedException e) {
			    this.log(METHOD_NAME, e.getLocalizedMessage(), e);
			}
			
			/* start the agents */
			multiMasterService.startAgentServices(userSession, existingInstances);
			this.log(METHOD_NAME,"Sync Service - Started Agent");
			/*
			 * START AGENT INVOCATION SERVICE
			 * START
			 */
			try {
			    // The wait after agents restart and before invocation is switched back on is 45000
			    // ms, which is 45 s.
			    Thread.sleep(45000);
			    }
			catch (InterruptedException e) {
			    this.log(METHOD_NAME, e.getLocalizedMessage(), e);
			}
			// This loop reverses the one above. A node whose update fails here keeps
			// stopAgentInvocation at "true".
			for(KMTMultiMasterInstance existingInst:existingInstances){
				JSONObject input = new JSONObject();
				input.put("stopAgentInvocation", "false");
				try {
				   RestServiceHelper.executeRESTServiceWithLogin(existingInst.getIpHostname(), existingInst.getHttpPort(), UPDATE_PROPERTIES_REST_URL, "PUT", input, existingInst.getSklmUserName(), existingInst.getSklmPassword());
				}catch (Exception e) {
					this.log(METHOD_NAME,"Merge Nodes - Failed to update property to stopAgentInvocationService=false  ");
				}
			}				
		} catch (KLMException exp) {
			APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3481E"), null, null);
			debug.trace("server",CLASS_NAME, METHOD_NAME,exp.getLocalizedMessage(),exp);
			obj.put("code", "CTGKM3481E");
			obj.put("status", resource.getString("CTGKM3481E"));
			return Util.successResponse(obj, locale);
		}

		try {
			// A backup is taken before merging. Both a false result and an exception stop the
			// merge with CTGKM3484E.
			boolean isBackupSuccess = multiMasterService.takeSKLMBackup(userSession);
			if(isBackupSuccess) {
				this.log(METHOD_NAME,"Merge HADR Cluster - SKLM Backup operation is successful");
			} else {
				APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3484E"), null, null);
				obj.put("code", "CTGKM3484E");
				obj.put("status", resource.getString("CTGKM3484E"));
				return Util.successResponse(obj, locale);
			}
		} catch (KLMException exp) {
				APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3484E"), null, null);
				debug.trace("server",CLASS_NAME, METHOD_NAME,exp.getLocalizedMessage(),exp);
				obj.put("code", "CTGKM3484E");
				obj.put("status", resource.getString("CTGKM3484E"));
				return Util.successResponse(obj, locale);
		}
			
		try {
			/* A non-null result holds the data conflicts found during the merge */
			JSONObject jsonObj = multiMasterService.mergeHADRClusters(userSession);
			if(jsonObj != null) {
				this.log(METHOD_NAME,"Merge Nodes - Data conflicts found");
				APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3475E"), null, null);
				debug.trace("server",CLASS_NAME, METHOD_NAME, jsonObj.toString());
				debug.exit("server",CLASS_NAME, METHOD_NAME);
				return Util.successResponse(jsonObj, locale);
			} else {
				this.log(METHOD_NAME,"Merge Nodes - Data Merged Successfully Without conflicts");
			}
		} catch (KLMException e) {
			APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3475E"), null, null);					
			debug.trace("server",CLASS_NAME, METHOD_NAME,e.getLocalizedMessage(),e);
			obj.put("code", "CTGKM3475E");
			obj.put("status", resource.getString("CTGKM3475E"));
			return Util.successResponse(obj, locale);
		}
		
		try {
			// By this point every standby in standbyInstances is reachable, because an unreachable
			// standby returns before the merge starts. The list was built before unreachable
			// primaries were filtered out.
			multiMasterService.synchDBAfterClusterMerge(userSession,primaryInstance,standbyInstances);	
			this.log(METHOD_NAME,"Merge Nodes - Data Synched Successfully");
			/* After synching the db we need to update the WAS configuration on all nodes */
			this.log(METHOD_NAME,"Merge Nodes - Starting Update WAS");
			// The same reachable list is passed as both arguments.
			multiMasterService.updateWASCfg(userSession,existingInstances,existingInstances);
			this.log(METHOD_NAME,"Merge Nodes - Completed Update WAS");
		} catch (KLMException e) {
			APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3476E"), null, null);
			debug.trace("server",CLASS_NAME, METHOD_NAME,e.getLocalizedMessage(),e);
			obj.put("code", "CTGKM3476E");
			obj.put("status", resource.getString("CTGKM3476E"));
			return Util.successResponse(obj, locale);
		}
		
		/*
		 * Delete the maintenance flags on all instances
		 */
		try {
			// Both flags are deleted in order. If the first deletion fails, the second is skipped.
			multiMasterService.updateMaintenanceFlag(userSession, existingInstances, "DELETE","TakeoverChangesetTracking");
			multiMasterService.updateMaintenanceFlag(userSession, existingInstances,"DELETE","maintenanceOperation");
		} catch (KLMException e1) {
			APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM3479I"), null, null);
			debug.trace("server",CLASS_NAME, METHOD_NAME,e1.getLocalizedMessage(),e1);
			obj.put("code", "CTGKM3479E");
			obj.put("status", resource.getString("CTGKM3479I"));
			return Util.successResponse(obj, locale);
		}
			
	    try {
	    	// Servers restart only as the final step, after the sync, the WAS update and the flag
	    	// deletion have all succeeded.
	    	multiMasterService.restartServers(userSession, existingInstances);
		} catch (KLMException e) {
			APIUtil.auditMultiMasterEventFailure(this,  "Merge clusters", resource.getString("CTGKM2978E"), null, null);
			debug.trace("server",CLASS_NAME, METHOD_NAME,e.getLocalizedMessage(),e);
			obj.put("code", "CTGKM2978E");
			obj.put("status", resource.getString("CTGKM2978E"));
			return Util.successResponse(obj, locale);
		}
			
		APIUtil.auditMultiMasterEventSuccess(this,  "Merge clusters", resource.getString("CTGKM3478I"), null, null);
		obj.put("code", "0");
		obj.put("status", resource.getString("CTGKM3478I"));
		debug.trace("server",CLASS_NAME, METHOD_NAME, obj.toString());
		debug.exit("server",CLASS_NAME, METHOD_NAME);
		return Util.successResponse(obj, locale);
	}
	
}
