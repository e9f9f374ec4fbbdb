package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.SKLMAgentServiceUtil;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance.HADR_TYPE;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ChangeSetService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

/**
 * Multi-master (HADR) cluster operations: pushes role and peer lists to member servers, clears
 * HADR settings, isolates this server and rejoins it to a cluster. Every public method checks
 * Config_List before doing any work.
 */
public class MultiMasterServiceImpl implements
        MultiMasterServiceSpi {
    private static final String CLASS_NAME = MultiMasterServiceImpl.class
            .getName();
    private static KMSDebug debug = KMSDebug.getDebug();
    private PropertyResource resource;
    private AuthorizationService authService;
    private ConfigService configService;
    private ChangeSetService changeSetService;

    /**
     * Read from the environment when the object is built. If WAS_HOME is unset this is null, and
     * string concatenation puts the text "null" into the script command.
     */
    private final String WAS_HOME = System.getenv("WAS_HOME");
    public static String IMPORT_CONFLICTS_REST_URL = "SKLM/rest/v1/ckms/changeSet/importConflicts";
    public static String MERGE_CS_RECORDS_REST_URL = "SKLM/rest/v1/ckms/changeSet/mergeChangeSetRecords";
    public static String UPDATE_PROPERTIES_REST_URL = "SKLM/rest/v1/configProperties";

    /**
     * Set the multi-master role details in the configuration of the given
     * instances.
     * 
     * @param user
     * @throws KLMException
     */
    @Override
    public void setMultiMasterDetailsinConfig(KLMUserSession user,
            List<KMTMultiMasterInstance> allPopulatedInstances,
            List<KMTMultiMasterInstance> updateInstances) throws KLMException {
        String methodName = "setMultiMasterDetailsinConfig(user, allPopulatedInstances)";
        debug.serviceEntry("server", CLASS_NAME, methodName);
        // Called outside the try, so an authorization failure reaches the caller as thrown,
        // without being wrapped again in KLMException.
        authService.checkPermission(user, KLMOperation.Config_List, null);
        try {
            List<KMTMultiMasterInstance> standbyInstances = new ArrayList<KMTMultiMasterInstance>();
            KMTMultiMasterInstance primaryInstance = null;
            List<KMTMultiMasterInstance> nodeInstances = new ArrayList<KMTMultiMasterInstance>();
            for (KMTMultiMasterInstance instance : allPopulatedInstances) {
                // Roles are matched by enum ordinal, so the stored hadrType must keep the
                // HADR_TYPE declaration order. An instance that matches no role is ignored. If
                // several are PRIMARY, the last one wins.
                if (instance.getHadrType() == HADR_TYPE.STANDBY.ordinal()) {
                    standbyInstances.add(instance);
                    debug.trace("server", CLASS_NAME, methodName, HADR_TYPE.STANDBY
                            + ": " + instance.getIpHostname());
                }
                if (instance.getHadrType() == HADR_TYPE.PRIMARY.ordinal()) {
                    primaryInstance = instance;
                    debug.trace("server", CLASS_NAME, methodName, HADR_TYPE.PRIMARY
                            + ": " + instance.getIpHostname());
                }
                if (instance.getHadrType() == HADR_TYPE.NODE.ordinal()) {
                    nodeInstances.add(instance);
                    debug.trace("server", CLASS_NAME, methodName, HADR_TYPE.NODE
                            + ": " + instance.getIpHostname());
                }
            }

            debug.trace("server", CLASS_NAME, methodName, "primaryInstance="
                    + primaryInstance);
            debug.trace("server", CLASS_NAME, methodName, "standbyInstances="
                    + standbyInstances);
            debug.trace("server", CLASS_NAME, methodName, "nodeInstances="
                    + nodeInstances);

            StringBuffer standbySb = null;
            int standbySize = standbyInstances.size();
            if (standbySize > 0) {
                standbySb = new StringBuffer();
                for (int i = 0; i < standbySize; i++) {
                    KMTMultiMasterInstance instance = standbyInstances.get(i);
                    // Builds a "host:agentPort" list joined by commas with no trailing comma. For
                    // example, two standbys on port 3801 give "hostA:3801,hostB:3801".
                    standbySb.append(instance.getIpHostname()).append(":")
                            .append(instance.getAgentPort());
                    if (i < standbySize - 1) {
                        standbySb.append(",");
                    }
                }
            }

            StringBuffer nodeSb = null;
            int nodeSize = nodeInstances.size();
            if (nodeSize > 0) {
                nodeSb = new StringBuffer();
                for (int i = 0; i < nodeSize; i++) {
                    KMTMultiMasterInstance instance = nodeInstances.get(i);
                    nodeSb.append(instance.getIpHostname()).append(":")
                            .append(instance.getAgentPort());
                    if (i < nodeSize - 1) {
                        nodeSb.append(",");
                    }
                }
            }
            debug.trace("server", CLASS_NAME, methodName, "standbySb="
                    + standbySb);
            debug.trace("server", CLASS_NAME, methodName, "nodeSb=" + nodeSb);

            // Every instance being updated gets the same primary, standby and node lists. Only
            // multimasterRole differs, and it comes from each instance's own hadrType.
            for (KMTMultiMasterInstance instance : updateInstances) {
                JSONObject input = new JSONObject();
                String myMultiMasterRole = HADR_TYPE.getHADR_TYPE(
                        instance.getHadrType()).name();
                input.put("multimasterRole", myMultiMasterRole);
                // Requires a PRIMARY in allPopulatedInstances. Without one, primaryInstance is
                // null, and the NullPointerException is wrapped in KLMException before any
                // instance is updated.
                input.put("multimasterPrimary", primaryInstance.getIpHostname()
                        + ":" + primaryInstance.getAgentPort());
                // multimasterStandbys is left out of the request when there are no standbys.
                if (standbySb != null) {
                    input.put("multimasterStandbys", standbySb.toString());
                }
                if (nodeSb != null) {
                    input.put("multimasterNodes", nodeSb.toString());
                } else {
                    // multimasterNodes is always sent, as an empty string when there are no nodes.
                    input.put("multimasterNodes", "");
                }
                input.put("type", "MM");
                RestServiceHelper.executeRESTServiceWithLogin(
                        instance.getIpHostname(), instance.getHttpPort(),
                        UPDATE_PROPERTIES_REST_URL, "PUT", input,
                        instance.getSklmUserName(), instance.getSklmPassword());
            }
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, methodName,
                    e.getLocalizedMessage(), e);
            throw new KLMException(e);
        }
        debug.serviceExit("server", CLASS_NAME, methodName);
    }

    @Override
    public void unsetDb2HadrConfigurations(KLMUserSession user,
            KMTMultiMasterInstance targetInstance) throws KLMException {
        String methodName = "unsetDb2HadrConfigurations(user, targetInstance)";
        debug.serviceEntry("server", CLASS_NAME, methodName);
        String SELF_PREFIX = "SELF";
        authService.checkPermission(user, KLMOperation.Config_List, null);
        AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
        // The request goes to this server's own agent. The SELF_ properties below carry the target
        // instance's values, not this server's.
        agentServiceParameters.setType(20);
        try {
            KMTMultiMasterInstance self = this.getMyNodeInstance();
            Properties props = new Properties();
            props.put("ipHostname", targetInstance.getIpHostname());
            props.put("port", String.valueOf(targetInstance.getAgentPort()));
            props.put("agentRequestId", String.valueOf(27));

            props.put(SELF_PREFIX + "_IP_HOSTNAME", targetInstance.getIpHostname());
            props.put(SELF_PREFIX + "_HADR_PORT", "" + targetInstance.getHadrPort());
            props.put(SELF_PREFIX + "_DB_NAME", targetInstance.getDbName());
            props.put(SELF_PREFIX + "_AGENT_PORT", "" + targetInstance.getAgentPort());
            props.put(SELF_PREFIX + "_DB_PORT", "" + targetInstance.getDbPort());
            agentServiceParameters.setParams(props);

            SSLSocketFactory sf = null;
            sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
            AgentServiceResponseParameters response = SKLMAgentServiceUtil
                    .executeAgentService(self.getIpHostname(),
                            self.getAgentPort(), agentServiceParameters, sf);
            debug.trace("server", CLASS_NAME, methodName, "response="
                    + response);
            // Any non-zero agent status counts as failure.
            if (response.getStatus() != 0) {
                throw new KLMException("Unset HADR Configuration failed");
            }
        } catch (KLMException e) {
            throw e;
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, methodName,
                    e.getLocalizedMessage(), e);
            throw new KLMException(e);
        }
        debug.serviceExit("server", CLASS_NAME, methodName);
    }

    /**
     * Clear multi-master configuration properties on the given instance.
     */
    @Override
    public void clearMultiMasterDetailsinConfig(KLMUserSession user,
            KMTMultiMasterInstance populatedNewInstance) throws KLMException {
        String methodName = "clearMultiMasterDetailsinConfig(user, populatedNewInstance)";
        debug.serviceEntry("server", CLASS_NAME, methodName);
        authService.checkPermission(user, KLMOperation.Config_List, null);
        try {
            JSONObject input = new JSONObject();
            // A single DELETE removes all four properties that setMultiMasterDetailsinConfig
            // writes, passed as one comma-separated value.
            input.put("propertyName",
                    "multimasterRole,multimasterPrimary,multimasterStandbys,multimasterNodes");
            input.put("type", "MM");
            RestServiceHelper.executeRESTServiceWithLogin(
                    populatedNewInstance.getIpHostname(),
                    populatedNewInstance.getHttpPort(),
                    UPDATE_PROPERTIES_REST_URL, "DELETE", input,
                    populatedNewInstance.getSklmUserName(),
                    populatedNewInstance.getSklmPassword());
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, methodName,
                    e.getLocalizedMessage(), e);
            throw new KLMException(e);
        }
        debug.serviceExit("server", CLASS_NAME, methodName);
    }

    /**
     * Restarts the server after a short delay.
     */
    private static class RestartThread extends Thread {
        @Override
        public void run() {
            try {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    debug.trace("server", "RestartThread", "run",
                            e.getLocalizedMessage(), e);
                }
                RestartWebSphereServer.restart();
            } catch (KLMException e) {
                debug.trace("server", "RestartThread", "run",
                        e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Sets this server up as an isolated server, then restarts it.
     * 
     * @throws KLMException
     */
    @Override
    public void setupAsIsolatedServer(KLMUserSession user) throws KLMException {
        String methodName = "setupAsIsolatedServer(user)";
        debug.serviceEntry("server", CLASS_NAME, methodName);

        authService.checkPermission(user, KLMOperation.Config_List, null);

        String agentFolderFilePath = null;
        int cmdStatus = -1;
        try {
            // A failure here is thrown before the audited block, so it produces no failure audit
            // record.
            agentFolderFilePath = MultiMasterAgentUtil.getAgentScriptsFilePath();
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, methodName, e);
            throw new KLMException(e);
        }
        try {
            Runtime runTime = Runtime.getRuntime();
            String command;
            if (MultiMasterAgentUtil.isWindows()) {
                // On Windows the script is named without a path and found through the working
                // directory set in exec below. On other systems the full path is given.
                // Runtime.exec(String) splits the command on whitespace.
                command = "cmd /c setupAsReadOnly.bat " + "\""
                        + this.WAS_HOME + "\"";
            } else {
                command = "sh" + " " + agentFolderFilePath
                        + "/agent/"
                        + "setupAsReadOnly"
                        + ".sh" + " " + this.WAS_HOME;
            }
            debug.trace("server", CLASS_NAME, methodName, "command = " + command);
            Process process = runTime.exec(command, null, new File(
                    agentFolderFilePath + "/agent"));
            // Blocks with no timeout until the script exits. The exit status is only traced, and a
            // non-zero status still leads to the restart.
            cmdStatus = process.waitFor();
           
            debug.trace("server", CLASS_NAME, methodName, 
            		"Completed isolated agent service. now restarting the server. status =" +cmdStatus);
            try {
                // Waits 60 seconds before starting the restart thread, which sleeps another 10, so
                // the restart begins about 70 seconds after the script ends.
                Thread.sleep(60000*1);
            } catch (InterruptedException e) {
                debug.trace("server", "RestartThread", "run",
                        e.getLocalizedMessage(), e);
            }
            RestartThread restartThread = new RestartThread();
            restartThread.start();
            
        } catch (Exception e) {
		   APIUtil.auditMultiMasterEventFailure(this,
		            "Set master server as isolated",
		            resource.getString("CTGKM3019E")
		                    + "\n" + e.getLocalizedMessage(), null, null);
            debug.trace("server", CLASS_NAME, methodName,
                    e.getLocalizedMessage(), e);
            throw new KLMException(e);
        }
        
	    APIUtil.auditMultiMasterEventSuccess(this,
	            "Set master server as isolated",
	            resource.getString("CTGKM3018I"),
                null, null);
     
        debug.serviceExit("server", CLASS_NAME, methodName);
    }


    @Override
    public JSONObject joinBackTheCluster(KLMUserSession user)
            throws KLMException {
        String methodName = "joinBackTheCluster(user)";
        debug.serviceEntry("server", CLASS_NAME, methodName);

        authService.checkPermission(user, KLMOperation.Config_List, null);

        KMTMultiMasterInstance myInstance = null; 
        try {
        	SSLSocketFactory sf = AgentServiceUtil.loadAgentClientSocketFactory(null);
            myInstance = new KMTMultiMasterInstance();
            try {
            	// Falls back to "localhost" when the local host name cannot be resolved.
            	myInstance.setIpHostname(InetAddress.getLocalHost().getHostName());
            } catch (UnknownHostException e1) {
            	myInstance.setIpHostname("localhost");
            }
            String agentPortStr = (String) configService.getConfigEntry(user,
					"AgentListener.ssl.port", null);
            // A missing or non-numeric AgentListener.ssl.port throws NumberFormatException, which
            // is audited as a join failure.
            myInstance.setAgentPort(Integer.parseInt(agentPortStr));
        	
            // get the cluster details from online server
            MMConfig mmConfig = TKLMUtil.getMMConfig();
        	String primaryInfo = (String) mmConfig.get("multimasterPrimary");
            // The configured primary is tried first, then each standby in list order, and the
            // first non-null response is used. If multimasterStandbys is unset, split throws and
            // the join fails.
            AgentServiceResponseParameters clusterInfoResponse = this.getClusterInfo(primaryInfo, myInstance, sf);
            if( clusterInfoResponse == null) {
	        	String standbysInfo = (String) mmConfig.get("multimasterStandbys");
	        	String[] standbys = standbysInfo.split(",");
	            for(int i = 0; i < standbys.length; i++) {
	            	clusterInfoResponse = this.getClusterInfo(standbys[i], myInstance, sf);
	            	if(clusterInfoResponse != null) {
            	    	debug.trace("server", CLASS_NAME, methodName, "got response from instance="+standbysInfo);
	            		break;
	            	}
	            }
            } else {
        	    debug.trace("server", CLASS_NAME, methodName, "got response from instance="+primaryInfo);
            }
            
            if(clusterInfoResponse == null) {
        	    debug.trace("server", CLASS_NAME, methodName, "None of the cluster member is reachable.");
            	throw new Exception("None of the cluster member is reachable.");
            }
            
            Properties clusterProperties = clusterInfoResponse.getParams();
            debug.trace("server", CLASS_NAME, methodName, "clusterProperties="+clusterProperties);
            
            KMTMultiMasterInstance primaryInstance = new KMTMultiMasterInstance();
            // ACTING_PRIMARY_PREFIX is the prefix for the acting primary's keys in the response.
            // With prefix X, the host is read from "XIP_HOSTNAME".
            String PRIMARY_PREFIX = clusterProperties.getProperty("ACTING_PRIMARY_PREFIX");
            primaryInstance.setIpHostname(clusterProperties.getProperty(PRIMARY_PREFIX + "IP_HOSTNAME"));
            primaryInstance.setHttpPort(Integer.parseInt(clusterProperties.getProperty(PRIMARY_PREFIX + "HTTP_PORT")));
            primaryInstance.setSklmUserName(clusterProperties.getProperty(PRIMARY_PREFIX + "SKLM_USERNAME"));
            primaryInstance.setDbUserName(clusterProperties.getProperty(PRIMARY_PREFIX + "DB_USERNAME"));
            debug.trace("server", CLASS_NAME, methodName, "primaryInstance="+primaryInstance);
            
            // Passwords arrive as hex strings of encrypted bytes. They are converted to bytes,
            // decrypted, then read as UTF-8.
            byte[] pswd = EncryptionManager.getInstance().decrypt(
                    TKLMUtil.hexStringToByteArray(clusterProperties.getProperty(PRIMARY_PREFIX + "SKLM_PASSWORD")));
            primaryInstance.setSklmPassword(new String(pswd, "UTF-8"));
            
            byte[] dbpswd = EncryptionManager.getInstance().decrypt(
                    TKLMUtil.hexStringToByteArray(clusterProperties.getProperty(PRIMARY_PREFIX + "DB_PASSWORD")));
            primaryInstance.setDbPassword(new String(dbpswd, "UTF-8"));
            
            // Checked before anything is sent or changed locally. A mismatch returns an error
            // object and skips both the audit records and the restart.
            if(!MultimasterUtil.isSKLMVersionSameForInstance(primaryInstance, "4.1.0.4")) {
            	OrderedJSONObject responseObj = new OrderedJSONObject();
            	responseObj.put("code", "CTGKM3241E");
            	responseObj.put("status", resource.getFormattedString("CTGKM3241E",new Object[] {}));
            	return responseObj;
            }
            
        	// get the possible conflicts on this node
            JSONArray conflictChangeSets = this.getPossibleConflictsOnthisNode(user);
            debug.trace("server", CLASS_NAME, methodName, "possible conflictChangeSets size="+conflictChangeSets.size());
            debug.trace("server", CLASS_NAME, methodName, "possible conflictChangeSets="+conflictChangeSets.serialize(true));
        	// Conflicts are imported on the acting primary before any local records are merged. A
        	// non-zero code returns the primary's response unchanged, with nothing changed
        	// locally.
        	if(conflictChangeSets.size() > 0) {
                JSONObject responseObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(
                		primaryInstance.getIpHostname(),
                		primaryInstance.getHttpPort(),
                		IMPORT_CONFLICTS_REST_URL, "POST", conflictChangeSets,
                		primaryInstance.getSklmUserName(),
                		primaryInstance.getSklmPassword());

    			String code = (String) responseObj.get("code");
		        // The response must contain a numeric "code". A missing or non-numeric code throws
		        // and is audited as a failure.
		        int iCode = Integer.parseInt(code);
		        if(iCode != 0) {
		        	// return the error
		        	return responseObj;
		        }
        	}
        	
        	// get all local commited changesets to merge to online server DB.
        	List<ChangeSetRecordHolder> changesetRecords = changeSetService.getCommitedChangeSetRecords(user);
        	// The local database is backed up to the "joinback" folder before the merge. The merge
        	// is sent only after validateResponse returns.
        	if(changesetRecords != null && changesetRecords.size() > 0) {            	
                // back up the local database into the "joinback" folder first
                AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
                agentServiceParameters.setType(7);
                Properties backupParams = new Properties();
        	    backupParams.put("backupFolder", "joinback");
                agentServiceParameters.setParams(backupParams);

                AgentServiceResponseParameters response = SKLMAgentServiceUtil
                        .executeAgentService(myInstance.getIpHostname(), myInstance.getAgentPort(),
                                agentServiceParameters, sf);

        	    this.validateResponse(response);

	        	// merge
        	    JSONArray jsonChangesetRecords = getJSONCommitedChangeSetRecords(changesetRecords);

        		// add hostname as header
    		    JSONObject hostnameObj = new JSONObject();
    		    // The header object must be the first element of the array, with the changeset
    		    // records after it.
    		    hostnameObj.put("type", "Header");
        	    hostnameObj.put("hostname", myInstance.getIpHostname());
        	    
        	    JSONArray jsonRecordWithHostname = new JSONArray();
        	    jsonRecordWithHostname.add(hostnameObj);
        	    jsonRecordWithHostname.addAll(jsonChangesetRecords);
        	
                // merge the local records on the acting primary
                JSONObject responseObj = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(
                		primaryInstance.getIpHostname(),
                		primaryInstance.getHttpPort(),
                		MERGE_CS_RECORDS_REST_URL, "POST", jsonRecordWithHostname,
                		primaryInstance.getSklmUserName(),
                		primaryInstance.getSklmPassword());
                
                String code = (String) responseObj.get("code");
                int iCode = Integer.parseInt(code);
                if(iCode != 0) {
                	// return the error
                	return responseObj;
                }
        	}
        	
        	// set instance as new Node
            this.updateWASProperties(clusterInfoResponse, myInstance, sf);
            this.stopAgentService(user);
        	
            configService.updateConfig(user, "isDeleteModifyRestricted", "false", null);
            configService.updateConfig(user, "multimasterRole", HADR_TYPE.NODE.name(), null, "MM");
            
            RestartThread restartThread = new RestartThread();
            restartThread.start();         
        } catch(Exception e) {
		   APIUtil.auditMultiMasterEventFailure(this,
		            "Join back in the cluster",
		            resource.getString("CTGKM3221E")
		                    + "\n" + e.getLocalizedMessage(), myInstance==null?null:myInstance.getIpHostname(), null);
            debug.trace("server", CLASS_NAME, methodName,
                    e.getLocalizedMessage(), e);
            throw new KLMException(e);
        }
		   
        // myInstance is always set by this point, because the try assigns it before anything that
        // can throw.
        APIUtil.auditMultiMasterEventSuccess(this,
			            "Join back in the cluster",
			            resource.getString("CTGKM3220I"),
                        myInstance.getIpHostname(), null);
     
        debug.serviceExit("server", CLASS_NAME, methodName);
        // Null means the join succeeded and a restart is pending. A non-null object returned
        // earlier carries an error code, and in that case no audit record is written.
        return null;
    }
    
}
