package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.RestrictInContainer;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.MasterKeyTransmitterService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import java.util.ArrayList;
import java.util.List;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

// REST endpoints for stopping and reconfiguring a multi-master cluster, checking
// cluster separation, and reading or regenerating the cluster name.
@Path("v1/ckms/config/nodes")
public class NodeConfigResource extends AbstractMultimasterResource {

	private final String CLASS_NAME = getClass().getName();
	/**
	 * Service references are fetched once per resource instance and shared by all of its requests.
	 */
	private MultiMasterService multiMasterService = ServiceFactory
														.getMultiMasterService();
	private MasterKeyTransmitterService masterKeyTransmitterService = ServiceFactory
													.getMasterKeyTransmitterService();
	
	ConfigService config = ServiceFactory.getConfigService();
	
	/**
	 * Relative path on each node, called with PUT in reconfigureMMAfterRestore to update a config
	 * property there.
	 */
	public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";

	
	/**
	 * Stops every node of this node's cluster after checking that all agents, databases and
	 * servers can be reached. It audits the outcome and flags non-NODE instances for maintenance
	 * before stopping the servers.
	 */
	@POST
	@Path("stopCluster")
	@Produces("application/json")
	@DelModRestricted
	@RestrictInContainer
	@DualClusterRestricted
	@SwaggerDescription(tag = "tag.multiMaster")
	public Response stopCluster() {
		String methodName = "stopCluster()";
		debug.entry( "server",CLASS_NAME, methodName );
		OrderedJSONObject obj = new OrderedJSONObject();
		List<KMTMultiMasterInstance> allInstances = new ArrayList<KMTMultiMasterInstance>();
		int returnCode = 0;
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace( "server",CLASS_NAME, methodName,  "Authentication Failed" );
			debug.exit( "server",CLASS_NAME, methodName );
			return e.getResponse();
		}
		try {
			try {
				allInstances = multiMasterService.getInstancesForMyCluster(
																userSession);
			} catch (Exception e) {
				APIUtil.auditMultiMasterEventFailure( this, "Stop cluster",
						resource.getString("CTGKM3451E"), null, null );
				obj.put("code", "CTGKM3451E");					
				obj.put("status", resource.getString("CTGKM3451E"));	
				debug.trace( "server",CLASS_NAME, methodName, obj.toString() );
				debug.exit( "server",CLASS_NAME, methodName );
				return Util.successResponse(obj, locale);				
			}
			List<String> unreachableList = new ArrayList<String>();
			List<String> unreachableDBList = new ArrayList<String>();
			List<String> unreachableWASList = new ArrayList<String>();
			List<KMTMultiMasterInstance> getAllUnreachable = new ArrayList<KMTMultiMasterInstance>();
			StringBuffer stringb = new StringBuffer();
			
			// Passwords are decrypted on these same instance objects, which the agent check,
			// database check, stop and server stop below all receive.
			for(KMTMultiMasterInstance instance : allInstances)
			{
				MultimasterUtil.decryptPasswordsForInstance(instance);
			}
			
			unreachableList = multiMasterService.isAgentRunning(userSession,allInstances);
			
			// The checks run in order (agents, then databases, then servers the cluster lists as
			// unreachable) and the first failure returns, so nothing is stopped unless every node
			// passes all three.
			if(!unreachableList.isEmpty())
			{
				stringb = new StringBuffer();
				stringb.append(resource.getFormattedString("CTGKM3436E", new Object[] { String.join(",",unreachableList)}));
				
				APIUtil.auditMultiMasterEventFailure( this, "Stop cluster",
						resource.getString("CTGKM3436E") +"\n"+ stringb.toString(), null, null );
				obj.put("code", "CTGKM3436E");					
				obj.put("status", stringb.toString());					
				// Failures go out through successResponse with an error code in "code", so callers
				// must read "code" rather than the HTTP status.
				return Util.successResponse(obj, locale);
			}
			
			unreachableDBList = multiMasterService.isDBRunning(userSession,allInstances);
			
			if(!unreachableDBList.isEmpty())
			{
				stringb = new StringBuffer();
				stringb.append(resource.getFormattedString("CTGKM3439E", new Object[] { String.join(",",unreachableDBList)}));
				
				APIUtil.auditMultiMasterEventFailure( this, "Stop cluster",
						resource.getString("CTGKM3439E") +"\n"+ stringb.toString(), null, null );
				obj.put("code", "CTGKM3439E");					
				obj.put("status", stringb.toString());					
				return Util.successResponse(obj, locale);
			}
			KMTMultiMasterInstance selfInst = multiMasterService.getMyNodeInstance(userSession);
			getAllUnreachable = multiMasterService.getAllUnreachable(userSession,selfInst.getClusterName());
			if(!getAllUnreachable.isEmpty())
			{
				for(KMTMultiMasterInstance inst:getAllUnreachable)
				{
					unreachableWASList.add(inst.getIpHostname());
				}
				stringb = new StringBuffer();
				stringb.append(resource.getFormattedString("CTGKM3440E", new Object[] { String.join(",",unreachableWASList)}));
				
				APIUtil.auditMultiMasterEventFailure( this, "Stop cluster",
						resource.getString("CTGKM3440E") +"\n"+ stringb.toString(), null, null );
				obj.put("code", "CTGKM3440E");					
				obj.put("status", stringb.toString());					
				return Util.successResponse(obj, locale);
			}
			returnCode = multiMasterService.stopCluster( userSession, allInstances );				
			if (returnCode != 0) {
				APIUtil.auditMultiMasterEventFailure( this, "Stop cluster",
							resource.getString("CTGKM3434E"), null, null );
				obj.put("code", "CTGKM3434E");					
				obj.put("status", resource.getString("CTGKM3434E"));	
				debug.trace( "server",CLASS_NAME, methodName, obj.toString() );
				debug.exit( "server",CLASS_NAME, methodName );
				return Util.successResponse(obj, locale);
			}		
			
			APIUtil.auditMultiMasterEventSuccess( this, "Stop cluster",
					resource.getString("CTGKM3435I"), null, null );
			
			List<KMTMultiMasterInstance> hadrNodes=new ArrayList<KMTMultiMasterInstance>();
			
			// Despite the list's name, this collects every instance whose HADR type is not NODE.
			for (KMTMultiMasterInstance instanceToUpdate : allInstances) {
				if (instanceToUpdate.getHadrType()!=KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()){
					hadrNodes.add(instanceToUpdate);	
				}
				
			}
			// The maintenance flag is added only after stopCluster returned 0, and before the
			// servers are stopped.
			multiMasterService.updateMaintenanceFlag(userSession,hadrNodes,"ADD","maintenanceOperation");
			
			multiMasterService.stopServer(userSession,allInstances);
			
			obj.put("code", "CTGKM3435I");					
			obj.put("status", resource.getString("CTGKM3435I"));	
			debug.trace( "server",CLASS_NAME, methodName, obj.toString() );
			debug.exit( "server",CLASS_NAME, methodName );
			return Util.successResponse(obj, locale);
					
		} catch (KLMException e) {
			APIUtil.auditMultiMasterEventFailure( this, "Stop cluster",
					resource.getString("CTGKM3434E"), null, null );
			debug.trace( "server",CLASS_NAME, methodName, e.getLocalizedMessage(), 
					e );
			obj.put("code", "CTGKM3434E");					
			obj.put("status", resource.getString("CTGKM3434E"));	
			return Util.successResponse(obj, locale);
		}
		
	}
	
	/**
	 * Reports whether this node counts as separated from its cluster during a takeover with
	 * changeset tracking.
	 */
	@GET	
	@Path("isClusterSeparated")
	@Produces("application/json")
	@RestrictInContainer
	public Response isClusterSeparated() {
		final String METHOD_NAME = "isClusterSeparated()";
		debug.entry( "server",CLASS_NAME, "isClusterSeparated()" );	

		OrderedJSONObject obj = new OrderedJSONObject();
		
		
		boolean isClusterSeparated = false; 
		String takeoverType=null;
		try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace( "server",CLASS_NAME, "isClusterSeparated()",  "Authentication Failed" );
            debug.exit( "server",CLASS_NAME, "isClusterSeparated()" );
            return e.getResponse();
        }
	try {
		MMConfig mmConf= TKLMUtil.getMMConfig(true);
		
		takeoverType  =  (String)mmConf.get("TakeoverChangesetTracking");
		KMTMultiMasterInstance selfInst = multiMasterService.getMyNodeInstance(userSession);

		// A missing TakeoverChangesetTracking entry leaves the answer false.
		if(takeoverType!=null && takeoverType instanceof String){
			// Separation needs tracking set to "true" (any case) plus either standby priority
			// index 1 or an original primary that no longer acts as primary.
			if (("true").equalsIgnoreCase(takeoverType.toString()) && selfInst.getStandbyPriorityIndex() == 1) {
				isClusterSeparated = true;
				debug.trace( "server",CLASS_NAME, "isClusterSeparated()", "Cluster is separated" );				
			} else if (("true").equalsIgnoreCase(takeoverType.toString()) && selfInst.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()
					&& !selfInst.getActingPrimary()) {
				// original primary that is no longer the acting primary
				isClusterSeparated = true;
				debug.trace( "server",CLASS_NAME, "isClusterSeparated()", "Cluster is separated" );				
			} else {
				debug.trace( "server",CLASS_NAME, "isClusterSeparated()", "Cluster is intact and not separated or this instance is original primary" );
			}
		} 
	
	
		}
	 catch (KLMException e) {
			debug.trace( "server",CLASS_NAME, "isClusterSeparated()", e.getLocalizedMessage(), e );
			 return Util.errorResponse( Status.INTERNAL_SERVER_ERROR.getStatusCode(), Util.errorMessage(e, locale), locale );
		}
	
	// The flag goes out as the string "true" or "false", not as a JSON boolean.
	obj.put("isClusterSeparated", ""+isClusterSeparated);
		debug.trace( "server",CLASS_NAME, "isClusterSeparated()", obj.toString() );
		debug.exit( "server",CLASS_NAME, "isClusterSeparated()" );
		return Util.successResponse(obj, locale);
	}
	
	/**
	 * Re-syncs a cluster after a restore. It runs only on the acting primary and pushes the master
	 * key and SSL certificate alias to the reachable nodes. It then reconfigures and restarts
	 * their agents and restarts every server except the primary.
	 */
	@POST
	@Path("reconfig")
	@Produces("application/json")
	@DelModRestricted
	@RestrictInContainer
	@DualClusterRestricted
	@SwaggerDescription(tag = "tag.multiMaster")
	public Response reconfigureMMAfterRestore() {
		String methodName = "stopCluster()";
		debug.entry( "server",CLASS_NAME, methodName );
		OrderedJSONObject obj = new OrderedJSONObject();
		KMTMultiMasterInstance myNodeInstance = null;
		
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace( "server",CLASS_NAME, methodName,  "Authentication Failed" );
			debug.exit( "server",CLASS_NAME, methodName );
			return e.getResponse();
		}
		
		try {
			myNodeInstance = multiMasterService.getMyNodeInstance(userSession);
			// Any node that is not the acting primary gets CTGKM3498E and nothing is changed.
			if(!myNodeInstance.getActingPrimary()) {
				APIUtil.auditMultiMasterEventFailure( this, "Reconfigure cluster",
					resource.getString("CTGKM3498E"), myNodeInstance.getIpHostname(), null );
				obj.put("code", "CTGKM3498E");					
				obj.put("status", resource.getString("CTGKM3498E"));	
				return Util.successResponse(obj, locale);
			}	
		} catch (KLMException e1) {
			debug.trace( "server",CLASS_NAME, methodName, e1.getLocalizedMessage(), 
					e1 );
			obj.put("code", "CTGKM3499E");					
			obj.put("status", resource.getString("CTGKM3499E"));	
			return Util.successResponse(obj, locale);
		}
		
		String clusterName = null;
		
		KMTMultiMasterInstance primaryInstance = null;
		
		List<KMTMultiMasterInstance> existingInstances = null;
		
		try {
			clusterName = multiMasterService.getClusterName(userSession);
		
			existingInstances = multiMasterService.getInstancesForCluster(userSession, clusterName);
			log( methodName, "Merge Nodes - existingInstances=" + existingInstances );
			for (KMTMultiMasterInstance existingInstance:existingInstances) {
				MultimasterUtil.decryptPasswordsForInstance(existingInstance);
				// If several instances are marked acting primary, the last one in list order is
				// the one kept.
				if(existingInstance.getActingPrimary()) {
					primaryInstance = existingInstance;
				}
			}
			
			// filter out any unreachable instances
			List<KMTMultiMasterInstance> unreachableInstances = multiMasterService.getAllUnreachable(userSession, clusterName);
			log( methodName, "Merge Nodes - unreachableInstances=" + unreachableInstances );
			if(unreachableInstances != null && !unreachableInstances.isEmpty()){
				for (KMTMultiMasterInstance unreachableInstance:unreachableInstances){
					// Unreachable nodes are taken out of the list, so no master key, alias update,
					// agent change or restart is sent to them.
					existingInstances.remove(unreachableInstance);
				}
			}
			
			// send master key from Primary
			for (KMTMultiMasterInstance instance : existingInstances ){		
				
				// The acting primary is the sender, so it never receives its own master key.
				if(!instance.getActingPrimary()) {
					masterKeyTransmitterService.sendMasterKey(userSession, instance, 
							null);
				}
			}
			
			// The alias is read once, on this node, and the same value is sent to every other
			// node.
			String certAlias =(String) config.getConfigEntry(userSession,
					"config.keystore.ssl.certalias", null); 

			for (KMTMultiMasterInstance instance : existingInstances ){		
				if(!instance.getActingPrimary()) {
					// push the primary's SSL certificate alias to the other nodes
					JSONObject input = new JSONObject();
					input.put("config.keystore.ssl.certalias", certAlias);

					try {

						RestServiceHelper.executeRESTServiceWithLogin(
								instance.getIpHostname(), instance.getHttpPort(),
								UPDATE_PROPERTIES_REST_URL,"PUT", input, instance.getSklmUserName(),
								instance.getSklmPassword());

					} catch (Exception e) {
						// A node that rejects the alias update is only logged and keeps the rest
						// of the reconfigure going.
						log( methodName, "Error - Update property to config.keystore.ssl.certalias" );
						
					}
				}
			}
								
			multiMasterService.reconfigureAllAgents(userSession, existingInstances);
			
			multiMasterService.stopAgentServices(userSession, existingInstances);

			try {
				// Agent services stay down for 10 seconds before the restart. An interrupt is only
				// logged and the restart goes ahead.
				Thread.sleep(10000);

			} catch(InterruptedException ex) {
				log( methodName, ex.getLocalizedMessage(), ex );
			}

			multiMasterService.startAgentServices(userSession, existingInstances);

			// The acting primary is dropped only from the restart, so it still took part in the
			// agent reconfigure and the agent stop and start.
			existingInstances.remove(primaryInstance);

			multiMasterService.restartServers(userSession, existingInstances);

		} catch (KLMException e) {
			APIUtil.auditMultiMasterEventFailure( this, "Reconfigure cluster",
					resource.getString("CTGKM3499E"), myNodeInstance.getIpHostname(), null );
			debug.trace( "server",CLASS_NAME, methodName, e.getLocalizedMessage(), 
					e );
			obj.put("code", "CTGKM3499E");					
			obj.put("status", resource.getString("CTGKM3499E"));	
			return Util.successResponse(obj, locale);	
		}
		
		APIUtil.auditMultiMasterEventSuccess( this, "Reconfigure cluster",
				resource.getString("CTGKM3500I"), myNodeInstance.getIpHostname(), null );
		obj.put("code", "CTGKM3500I");					
		obj.put("status", resource.getString("CTGKM3500I"));	
		debug.trace( "server",CLASS_NAME, methodName, obj.toString() );
		debug.exit( "server",CLASS_NAME, methodName );
		return Util.successResponse(obj, locale);
		
	}
	
	
	
    
	/**
	 * Returns the cluster name only on a multi-master instance. Other instance types get
	 * CTGKM3530E in a normal response.
	 */
	@GET	
	@Path("getClusterName")
	@Produces("application/json")
	@RestrictInContainer
	@SwaggerDescription(tag = "tag.multiMaster")
	public Response getClusterName() {
		final String METHOD_NAME = "getClusterName()";
		debug.entry( "server",CLASS_NAME, METHOD_NAME );	

		OrderedJSONObject obj = new OrderedJSONObject();
		
		try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace( "server",CLASS_NAME, METHOD_NAME,  "Authentication Failed" );
            debug.exit( "server",CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }
		
		try {
			KMTMultiMasterInstance myInstance = multiMasterService.getMyNodeInstance(userSession);
			if(myInstance.getInstanceType()==KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()){	
				String clusterName = multiMasterService.getClusterName(userSession);				
				// Concatenation turns a null name into the string "null" rather than omitting the
				// field.
				obj.put("clusterName", ""+clusterName);				
				debug.trace( "server",CLASS_NAME, METHOD_NAME, obj.toString() );
				debug.exit( "server",CLASS_NAME, METHOD_NAME);
				return Util.successResponse(obj, locale);
			} else {
				obj.put("code", "CTGKM3530E");
				obj.put("status", resource.getString("CTGKM3530E"));
				log( METHOD_NAME, resource.getString("CTGKM3530E") );
				return Util.successResponse(obj, locale);
			}
		} catch (KLMException e) {
			debug.trace( "server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e );
			 return Util.errorResponse(Status.INTERNAL_SERVER_ERROR.getStatusCode(), Util.errorMessage(e, locale), locale );
		}

	}
	
	/**
	 * Generates a new cluster name and returns it, but only on a multi-master instance. Other
	 * instance types get CTGKM3530E.
	 */
	@POST
	@Path("regenerateClusterName")
	@Produces("application/json")
	@RestrictInContainer
	@SwaggerDescription(tag = "tag.multiMaster")
	public Response regenerateClusterName() {
		final String METHOD_NAME = "regenerateClusterName()";
		debug.entry( "server", CLASS_NAME, METHOD_NAME );	
			
		OrderedJSONObject obj = new OrderedJSONObject();
		
		try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace( "server",CLASS_NAME, METHOD_NAME,  "Authentication Failed" );
            debug.exit( "server",CLASS_NAME, METHOD_NAME );
            return e.getResponse();
        }
		
		try {
			KMTMultiMasterInstance myInstance = multiMasterService.getMyNodeInstance(userSession);
			if(myInstance.getInstanceType()==KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()){					
				String clusterName = multiMasterService.regenerateClusterName(userSession);				
				obj.put("clusterName", ""+clusterName);				
				debug.trace( "server", CLASS_NAME, METHOD_NAME, obj.toString() );
				debug.exit( "server", CLASS_NAME, METHOD_NAME );
				return Util.successResponse(obj, locale);
			} else {
				obj.put("code", "CTGKM3530E");
				obj.put("status", resource.getString("CTGKM3530E"));
				log( METHOD_NAME, resource.getString("CTGKM3530E") );
				return Util.successResponse(obj, locale);
			}
		} catch (KLMException e) {
			debug.trace( "server",CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e );
			 return Util.errorResponse( Status.INTERNAL_SERVER_ERROR.getStatusCode(), Util.errorMessage(e, locale), locale );
		}

	}
	
}
