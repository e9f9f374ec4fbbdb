/*
 * Joins standby and node instances to a cluster run from a primary instance, one at a time,
 * through the primary's REST interface. creatMMCluster first walks the standbys held in a
 * MultiMasterDetails and then its nodes. It skips any instance whose status is 0, posts each other
 * one through addStandby or addNode, and then blocks in waitForStatus until the primary's
 * node-status listing reports every port of that instance as 0. The first add that is refused or
 * throws ends the run with false, and instances already joined stay joined. Statuses set to 0 by
 * MultiMasterDetails.updateMultiMasterDetailsStatus are what make an instance be skipped.
 */
package com.ibm.sklm.data.mig.cluster;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;

import java.util.List;

public class MMClusterHelper {
	
	static private Logger logger = Logger.getLogger();

	
	/**
	 * Returns true only when every standby and node not already marked 0 was accepted and then
	 * reached status 0. A null list is treated as empty, so details with only a primary return
	 * true without any request.
	 */
	@SuppressWarnings("unchecked")
	public static boolean creatMMCluster(MultiMasterDetails multiMasterDetails){
		KMTMultiMasterInstance primaryInstance = multiMasterDetails.getPrimaryInstance();
		try {
			
			
			List<KMTMultiMasterInstance> standbyInstances = multiMasterDetails.getStandbyInstances();
			if(standbyInstances != null ) {
				for(int i=0;i<standbyInstances.size();i++){
					KMTMultiMasterInstance standbyInstnace = standbyInstances.get(i);
					// status 0: instance is already part of the cluster
					if(standbyInstnace.getStatus() == 0){
						logger.log("SKIPPING STANDBY Instance = " + standbyInstnace);
						continue;
					}
					logger.log("Adding Standby Instance " + standbyInstnace );
					JSONObject addResponse;
					try {
						// The priority index is the list position plus one, counted before
						// skipping. If the first standby was skipped, the second is still sent
						// with index 2.
						addResponse = (JSONObject) addStandby(primaryInstance,standbyInstnace,i+1);
						logger.log("addResponse=" + addResponse);
					
						// A null response, or one without a code field, makes checkSuccessResponse
						// throw, and the catch below turns that into the same false result.
						if(!checkSuccessResponse(addResponse)){
							logger.log("Adding Standby Instance " + standbyInstnace + " Failed");
							return false;
						}
					} catch (Exception e) {
						logger.log(e);
						logger.log("Adding Standby Instance " + standbyInstnace + " Failed");
						return false;
					}
					// waitForStatus has no time limit, so the next instance is not started until
					// this one reports status 0.
					waitForStatus(primaryInstance,standbyInstnace);
					logger.log("Added Standby instance "+ standbyInstnace + " to MM Cluster");		                		              
				}
			}
			List<KMTMultiMasterInstance> nodeInstances = multiMasterDetails.getNodeInstances();
			if(nodeInstances != null ) {				
				for(int i=0;i<nodeInstances.size();i++){
					KMTMultiMasterInstance nodeInstance = nodeInstances.get(i);
					
					// Skipped nodes fall through the else branch rather than using continue, which
					// has the same effect as in the standby loop.
					if(nodeInstance.getStatus() == 0){
						logger.log("SKIPPING NODE Instance = " + nodeInstance);					
					}else{
						logger.log("Adding Node Instance " + nodeInstance );
	               		JSONObject addResponse;
						try {
							addResponse = (JSONObject) addNode(primaryInstance,nodeInstance);
							logger.log("addResponse=" + addResponse);
						
		                	if(!checkSuccessResponse(addResponse)){
		                		logger.log("Adding Standby Instance " + nodeInstance + " Failed");
		                		return false;
		                	}
						} catch (Exception e) {
							logger.log(e);
							logger.log("Adding Node Instance " + nodeInstance + " Failed");
							return false;
						}
	                	waitForStatus(primaryInstance,nodeInstance);
		                logger.log("Added Node instance "+ nodeInstance + " to MM Cluster");		                		              						
					}				
				}
			}					
		} catch (Exception e) {
			logger.log(e);
			return false;
		}
		
		return true;			
	}
	
	/**
	 * Success means the code field, read through its string form, parses to 0. For example, "0" or
	 * a numeric 0 gives true, "5" gives false, and a non-numeric code throws NumberFormatException
	 * to the caller.
	 */
	@SuppressWarnings("unchecked")
	private static boolean checkSuccessResponse(JSONObject addResponse) {
		int code = Integer.parseInt(addResponse.get("code").toString());
		if(code == 0) {
			return true; 
		}
		return false;
	}
	
	/**
	 * Sleeps one minute before every poll, so even an instance that is already up costs at least a
	 * minute. Each poll logs in to the primary, fetches all node statuses, and reduces this
	 * instance's entry to one number through getNodeStatusForInstance. Only 0 ends the loop,
	 * including when there is no entry, which gives -1. Any throwable, such as a failed request, a
	 * non-array reply or a missing field, is logged and retried.
	 */
	public static  void  waitForStatus(KMTMultiMasterInstance primaryInstance,KMTMultiMasterInstance remoteMachineInstance){
		int status = 1;
    	while(status != 0){
            try {
    			Thread.sleep(60000);
    			JSONArtifact nodeResponse = getNodeStatus(primaryInstance);
                logger.log("nodeResponse=" + nodeResponse);
                status = getNodeStatusForInstance(remoteMachineInstance, (JSONArray)nodeResponse);
                if(status == 0){
                	break;
                }
                logger.log("As status = "+ status + " Retrying...");
            } catch (Throwable t) {
            	logger.log(t.getMessage());
                logger.log("Retrying...");
            }
    	}    	    	
	}

	// waits until node status becomes greater than or equal to zero.
	public static  void  waitForServerRestart(KMTMultiMasterInstance sklmInstance1,KMTMultiMasterInstance sklmInstance2){
		// Starting at -1 makes the loop run at least once. Because getNodeStatusForInstance
		// returns -1 only when sklmInstance2 has no entry in sklmInstance1's listing, this returns
		// as soon as the entry appears, whatever its port statuses are.
		int status = -1;
    	while(status < 0){
            try {
    			Thread.sleep(60000);
    			JSONArtifact nodeResponse = getNodeStatus(sklmInstance1);
                logger.log("nodeResponse=" + nodeResponse);
                status = getNodeStatusForInstance(sklmInstance2, (JSONArray)nodeResponse);
                if(status >= 0){
                	break;
                }
                logger.log("As status = "+ status + " Retrying...");
            } catch (Throwable t) {
            	logger.log(t.getMessage());
                logger.log("Retrying...");
            }
    	}    	    	
	}

	private static JSONArtifact getNodeStatus(KMTMultiMasterInstance primaryInstance) throws Exception {
		// Each call opens and closes its own login session on the primary through
		// executeRESTServiceWithLogin.
		return RestServiceHelper.executeRESTServiceWithLogin(primaryInstance.getIpHostname(),primaryInstance.getHttpPort(),"SKLM/rest/v1/ckms/nodes/allNodeStatus", "GET",null,primaryInstance.getSklmUserName(),primaryInstance.getSklmPassword());
	}
	
	/**
	 * Takes the first entry whose nodeIP equals the instance's ipHostname exactly, with no
	 * trimming or case folding, and returns -1 when none matches. Otherwise the result is the sum
	 * of seven port statuses, so it is 0 only when all of them are 0. For example, statuses
	 * 0,0,1,0,0,0,0 give 1.
	 */
	@SuppressWarnings("unchecked")
	private static int getNodeStatusForInstance(KMTMultiMasterInstance remoteMachineInstance, JSONArray nodeResponse){
		JSONObject statusObject = null;

		for(int i=0;i<nodeResponse.size();i++){
        	 JSONObject entry = (JSONObject) nodeResponse.get(i);
        	 Object nodeIP = entry.get("nodeIP");
        	 // An entry without nodeIP makes this throw NullPointerException, which waitForStatus
        	 // catches and retries.
        	 if(nodeIP.equals(remoteMachineInstance.getIpHostname())){
        		 statusObject = entry;
        		 break;
        	 }
        }

		int status = -1;
		if(statusObject != null){
			int ippPortStatus = Integer.parseInt(statusObject.get("ippPortStatus").toString());
			int kmipPortStatus = Integer.parseInt(statusObject.get("kmipPortStatus").toString());
			int agentPortStatus = Integer.parseInt(statusObject.get("agentPortStatus").toString());
			int sslPortStatus = Integer.parseInt(statusObject.get("sslPortStatus").toString());
			int adminPortStatus = Integer.parseInt(statusObject.get("adminPortStatus").toString());
			int dbPortStatus = Integer.parseInt(statusObject.get("dbPortStatus").toString());
			int httpPortStatus = Integer.parseInt(statusObject.get("httpPortStatus").toString());
			
			status = ippPortStatus + kmipPortStatus + agentPortStatus + sslPortStatus + adminPortStatus + dbPortStatus + httpPortStatus;
			 
			// The sum is collapsed to 1 only when all seven ports are nonzero. A mix keeps the raw
			// sum: 0,2,0,0,0,0,3 returns 5.
			if(	ippPortStatus != 0 && kmipPortStatus != 0 && agentPortStatus != 0 && sslPortStatus != 0 && adminPortStatus != 0 && dbPortStatus != 0 && httpPortStatus != 0){
				status = 1;
			 }	
		}
		return status;
	}
	/**
	 * Builds a two-element body: first a cluster descriptor carrying the primary's HADR port, then
	 * the joining instance typed as Node. Ports are sent as strings, for example httpPort 9080
	 * becomes "9080". A fresh login on the primary supplies the auth id for the addNodes post, and
	 * the reply is returned unchecked for creatMMCluster to inspect.
	 */
	private static JSONArtifact addNode(KMTMultiMasterInstance primaryInstance,KMTMultiMasterInstance remoteMachineInstance) throws Exception {		
		String              method   		= "POST";
		JSONArray instances = new JSONArray();
		JSONObject primaryObject = new JSONObject();
		primaryObject.put("clusterName", "multimaster");
		primaryObject.put("primaryHadrPort", primaryInstance.getHadrPort() + "");
		JSONObject node = new JSONObject();
		node.put("autoaccept", "on");
		node.put("httpPort", remoteMachineInstance.getHttpPort() + "");
		node.put("ipHostname", remoteMachineInstance.getIpHostname());
		node.put("sklmPassword", remoteMachineInstance.getSklmPassword());
		node.put("sklmUsername", remoteMachineInstance.getSklmUserName());
		node.put("type", "Node");
		node.put("wasUsername", remoteMachineInstance.getWasUserName());
		node.put("wasPassword",remoteMachineInstance.getWasPassword());
		instances.add(primaryObject);
		instances.add(node);

		String authId = RestServiceHelper.login(primaryInstance.getIpHostname(),primaryInstance.getHttpPort(),primaryInstance.getSklmUserName(),primaryInstance.getSklmPassword());		
		return RestServiceHelper.executeRESTService(primaryInstance.getIpHostname(),primaryInstance.getHttpPort(), "SKLM/rest/v1/ckms/config/nodes/addNodes", method, instances, authId);			
	}
	/**
	 * Builds the same body as addNode, but types the instance as Standby and adds
	 * standbyPriorityIndex as a string taken from the caller's one-based position.
	 */
	private static JSONArtifact addStandby(KMTMultiMasterInstance primaryInstance,KMTMultiMasterInstance remoteMachineInstance, int standbyConfigIndex) throws Exception {		
		String              method   		= "POST";
		JSONArray instances = new JSONArray();
		JSONObject primaryObject = new JSONObject();
		primaryObject.put("clusterName", "multimaster");
		primaryObject.put("primaryHadrPort", primaryInstance.getHadrPort() + "");
		JSONObject standbyObject = new JSONObject();
		standbyObject.put("autoaccept", "on");
		standbyObject.put("httpPort", remoteMachineInstance.getHttpPort() + "");
		standbyObject.put("ipHostname", remoteMachineInstance.getIpHostname());
		standbyObject.put("sklmPassword", remoteMachineInstance.getSklmPassword());
		standbyObject.put("sklmUsername", remoteMachineInstance.getSklmUserName());
		standbyObject.put("standbyPriorityIndex", standbyConfigIndex+"");
		standbyObject.put("type", "Standby");
		standbyObject.put("wasUsername", remoteMachineInstance.getWasUserName());
		standbyObject.put("wasPassword", remoteMachineInstance.getWasPassword());
		instances.add(primaryObject);
		instances.add(standbyObject);

		String authId = RestServiceHelper.login(primaryInstance.getIpHostname(),primaryInstance.getHttpPort(),primaryInstance.getSklmUserName(),primaryInstance.getSklmPassword());		
		return RestServiceHelper.executeRESTService(primaryInstance.getIpHostname(),primaryInstance.getHttpPort(), "SKLM/rest/v1/ckms/config/nodes/addNodes", method, instances, authId);			
	}
}
