/*
 * Configures Kerberos database authentication across a multi-master cluster when the agent
 * receives this request. run first applies the WAS data source script and the Kerberos settings on
 * this host, stops HADR here, reads every instance from KMT_MM_INSTANCE and stops with an error if
 * any agent fails a ping. It then sends each other instance an agent-service call to update its
 * data source (type 43) and one to update its Kerberos settings (type 44). Next it sends this host
 * the map of all service principals, stops WAS elsewhere, restarts HADR and starts WAS again.
 * Every helper reports failure through validateResponse, which turns a non-zero status into an
 * AgentException that run answers with CTGKM2995E.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.configuration.DBConfigurationService;
import com.ibm.sklm.agent.service.api.AgentStartStopHADRService;
import com.ibm.sklm.agent.service.api.AgentUpdateConfigService;
import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.SSLSocket;

public class AgentConfigureKerberosRequestProcessor extends AgentRequestProcessor {
    /**
     * Identifier this processor returns from getRequestId.
     */
    private final int REQUEST_ID = 42;

    /**
     * Constructor with parameters
     * 
     * @param clSocket Client socket
     * @param din Data input stream
     * @param dout Data output stream
     * @param payload Agent client request
     */

    public AgentConfigureKerberosRequestProcessor(
            SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
            IAgentClientRequestPayload payload) {
        super(clSocket, din, dout, payload);
    }

    /**
     * Run function of the thread
     */
    @Override
    public void run() {
        final String methodName = "run() - AgentConfigureKerberos";
        String message = "Configure Kerberos on MM cluster successful.";
        // Status 1 is used only for the unreachable-agent reply; the success reply builds its own
        // header with status 0.
        int responseStatus = 1;
        IAgentClientResponsePayload resPayload = null;
        AgentResponseHeader header = null;

        debug.entry("AGENT", CLASS_NAME, methodName);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        KMTMultiMasterInstance selfInst = null;
        boolean hadrStopped = false;

        // The request properties carry the DB user and password and the WAS credentials. Keyed by
        // each instance's hostname, they also carry that instance's DB service principal, and
        // those per-host entries are read throughout the run.
        Properties props = payload.getProperties();
        String userId = props.getProperty("userId");
        String password = props.getProperty("password");

        try {
            /*
             * Read the configured primary and standby instances
             */
            AgentConfigHelper helper = AgentConfigHelper.getInstance();
            // These configured values are replaced further down by ones derived from the database
            // rows, so only the later values reach startHADR.
            KMTMultiMasterInstance primaryInstance = helper.getInstanceConfig(
                    false).getPrimary();
            List<KMTMultiMasterInstance> standbyInstances = helper
                    .getInstanceConfig(false).getStandByList();

            Properties sklmProps = TKLMUtil.getSKLMProperties();
            // This host's name as recorded in the SKLM properties; it finds this host's principal
            // in the request and, compared case-insensitively, picks out this host among the
            // database rows.
            String ipHostname = sklmProps.getProperty("Hostname");

            selfInst = new KMTMultiMasterInstance();
            selfInst.setWasPassword(props.getProperty("wasUserPassword"));
            selfInst.setWasUserName(props.getProperty("wasUserName"));
            
            selfInst.setIpHostname(ipHostname);
            // getSelfAgentPort returns a string; a non-numeric value throws NumberFormatException
            // here, which the Throwable handler answers with CTGKM2996E.
            selfInst.setAgentPort(Integer.parseInt(helper.getSelfAgentPort()));
            
            /*
             * Update WAS data source configuration and set script param as
             * configureKrbInDataSource.py
             */
            configureKerberosOnSelf(props, selfInst);
            
            /* Stop HADR on current instance */
            DBConfigurationService dbConfService = DBConfigurationService.getInstance();
            // If the run ends before startHADR below has returned, the finally block asks this
            // host's agent to start HADR again.
            dbConfService.stopHadrService();
            // Set only after stopHadrService returns, so a failure in configureKerberosOnSelf or
            // in the stop itself never triggers the HADR restart in the finally block.
            hadrStopped = true;
            
            AgentStartStopHADRService agentStartStopHADRService = AgentStartStopHADRService.getInstance();
            /*
             * Fetch all instances here
             */
            List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
            // The third argument is the request property keyed by this host's name, the same value
            // used as this host's db2 service principal elsewhere in this class; the connection is
            // held until the finally block.
            conn = SKLMAgentUtil.getConnectionWithKerberosProperties(userId, password, props.getProperty(ipHostname));
            
            String sqlStatement = "SELECT * FROM KMT_MM_INSTANCE";
            debug.trace("AGENT", CLASS_NAME, methodName, "After Select Query");
            stmt = conn.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Each row becomes one instance, this host's own row included.
                instances.add(SKLMAgentUtil.processResultSet(rs));
            }
            debug.trace("AGENT", CLASS_NAME, methodName, "Instances fetched : " + instances.toString());
            
            List<String> unreachableList = new ArrayList<String>();
            boolean isAgentReachable = false;
            
            for(KMTMultiMasterInstance instance : instances){
                // Every instance is pinged, self included, before anything is changed remotely, so
                // one down agent ends the run with no remote updates done.
                isAgentReachable = SKLMAgentUtil.pingNodeAgent(instance);
                if(!isAgentReachable){
                    unreachableList.add(instance.getIpHostname());
                }
            }
            if(!unreachableList.isEmpty()) {
                // For example, two hosts down gives "...is down : hostA,hostB". The finally block
                // still starts HADR here again and closes the result set, statement and connection
                // after this return.
                message = "Agent on one or more instances is down : " + String.join(",", unreachableList);
                debug.trace("AGENT", CLASS_NAME, methodName, message);
                sendResponse(responseStatus, message);
                return;
            }
            // Primary and standbys are recomputed from the rows: the acting primary (the last one
            // seen if several rows say so) and every other row whose HADR type is not NODE.
            // allOtherInstances is every row whose hostname differs from this host's, whatever its
            // role.
            primaryInstance = null;
            standbyInstances = new ArrayList();
            List<KMTMultiMasterInstance> allOtherInstances = new ArrayList<KMTMultiMasterInstance>();
            for(KMTMultiMasterInstance inst : instances) {
                if(!inst.getIpHostname().equalsIgnoreCase(ipHostname)) {
                    allOtherInstances.add(inst);
                }
                if (inst.getActingPrimary()){
                    primaryInstance = inst;
                } else if (inst.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()) {
                    standbyInstances.add(inst);
                }
            }
            // If no row is the acting primary, primaryInstance is null and this line throws
            // NullPointerException, answered as CTGKM2996E.
            debug.trace("AGENT", CLASS_NAME, methodName, "Primary Instance : " + primaryInstance.getIpHostname());
            debug.trace("AGENT", CLASS_NAME, methodName, "Standby Instances : " + standbyInstances.toString());
            
            /*
             * Collect the DB service principal of every instance
             */
            Properties allDbServiceNames = new Properties();
            for(KMTMultiMasterInstance inst : instances) {
                // Keys take the form kerberos.db2ServicePrincipal_<hostname>, e.g.
                // kerberos.db2ServicePrincipal_hostA for row hostA. Properties rejects null
                // values, so a host with no principal in the request throws NullPointerException
                // here, before any remote instance is changed.
                allDbServiceNames.put("kerberos.db2ServicePrincipal_"+inst.getIpHostname(), props.getProperty(inst.getIpHostname()));
            }
            /*
             * Push the Kerberos configuration to every other instance
             */
            for(KMTMultiMasterInstance inst : instances) {
                debug.trace("AGENT", CLASS_NAME, methodName, "Instance for update = " + inst);
                // This host was already configured by configureKerberosOnSelf before HADR was
                // stopped, so its row is skipped; the match ignores case.
                if(inst.getIpHostname().equalsIgnoreCase(ipHostname)) {
                    continue;
                }
                /*
                 * Update WAS data source configuration and set script param as
                 * configureKrbInDataSource.py
                 */
                updateWASDataSourceForKerberos(props, inst);
                
                // On each instance the data-source update runs before the config update, and the
                // first failing instance throws, leaving later instances untouched.
                updateKerberosProperties(props, inst, allDbServiceNames);
            }
            // This host gets only the per-host principal map here, since its unsuffixed Kerberos
            // keys were stored locally at the start.
            updateKerberosPropertiesOnSelf(allDbServiceNames, selfInst);
            // WAS on the other instances is stopped before HADR restarts and started only after
            // it. hadrStopped is cleared only once startHADR returns, so a failure in stopWAS or
            // startHADR still leads to the HADR restart on this host.
            agentStartStopHADRService.stopWAS(allOtherInstances);
            agentStartStopHADRService.startHADR(primaryInstance, standbyInstances);
            hadrStopped = false;
            agentStartStopHADRService.startWAS(allOtherInstances);
            
            header = new AgentResponseHeader("2.0",
                    0, message);
            resPayload = new AgentGenericResPayload(header, null);
            dout.writeObject(resPayload);
            dout.flush();
        } catch (AgentException ie) {
            // Any AgentException, including every validateResponse failure, is reported with this
            // generic key; the remote or script message is only traced, not sent to the client.
            message = "CTGKM2995E";
            debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
            sendResponse(1,
                    resource.getFormattedString(message,
                            new Object[] { "Configure kerberos on cluster service" }));
        } catch (Throwable ie) {
            // Every other failure, such as a NullPointerException or SQLException, lands here.
            message = "CTGKM2996E";
            debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
            sendResponse(1,
                    resource.getFormattedString(message,
                            new Object[] { "Configure kerberos on cluster service" }));
        } finally {
            if (hadrStopped) {
                try {
                    // Restarts with this host as primary and no standbys; a failure here is only
                    // traced, so the closes below still run.
                    AgentStartStopHADRService.getInstance().startHADR(selfInst, new ArrayList<KMTMultiMasterInstance>());
                } catch (AgentException e) {
                    debug.trace("AGENT", CLASS_NAME, methodName, e.getMessage(), e);
                }
            }
            SKLMAgentUtil.closeResultSet(rs);
            SKLMAgentUtil.closeStatement(stmt);
            SKLMAgentUtil.closeConnection(conn);
        }
        debug.exit("AGENT", CLASS_NAME, methodName );
    }
    
    /**
     * Agent call to perform Agent Service
     * @param props
     * @param inst
     * @throws Exception
     */
    private void updateWASDataSourceForKerberos(Properties props,
            KMTMultiMasterInstance inst) throws Exception{
        final String methodName = "updateWASDataSourceForKerberos()";

        // Builds the parameters for the remote agent's data-source service: the script name, this
        // instance's principal from the request, the DB credentials and the WAS credentials held
        // on the instance object.
        Properties wasDataSourceProps = new Properties();
        wasDataSourceProps.setProperty("scriptName", "configureKrbInDataSource.py");
        wasDataSourceProps.setProperty("dbServiceName", props.getProperty(inst.getIpHostname()));
        wasDataSourceProps.setProperty("userId", props.getProperty("userId"));
        wasDataSourceProps.setProperty("password", props.getProperty("password"));
        wasDataSourceProps.setProperty("wasUsername", inst.getWasUserName());
        wasDataSourceProps.setProperty("wasPassword", inst.getWasPassword());
        
        AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();

        // agent service: update WAS data source for Kerberos
        agentServiceParameters.setType(43);
        agentServiceParameters.setParams(wasDataSourceProps);
        
        debug.trace("AGENT", CLASS_NAME, methodName, "calling was update service for IP=" + inst.getIpHostname());
        // Sent to the instance's own agent host and port; validateResponse then throws if the
        // remote status is non-zero, which stops the loop in run.
        AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(inst.getIpHostname(), inst.getAgentPort(), agentServiceParameters);
        
        debug.trace("AGENT", CLASS_NAME, methodName, "response for was update service for IP=" + inst.getIpHostname() + " is " + response);
        
        validateResponse(response);
    }
    
    /**
     * update kerberos properties
     * @param props
     * @param inst
     * @param allDbServiceNames
     * @throws Exception
     */
    private void updateKerberosProperties(Properties props, KMTMultiMasterInstance inst ,Properties allDbServiceNames) throws Exception{
        final String methodName = "updateKerberosProperties()";

        /*
         * update config service 
         * db2ServicePrincipal update
         */
        Properties krbConfigProps = new Properties();
        // The target instance gets its own principal under the unsuffixed key plus, through
        // putAll, every host's principal under suffixed keys; with rows hostA and hostB it
        // receives kerberos.db2ServicePrincipal, ..._hostA and ..._hostB.
        krbConfigProps.setProperty("kerberos.db2ServicePrincipal", props.getProperty(inst.getIpHostname()));
        krbConfigProps.setProperty("kerberos.UserId", props.getProperty("userId"));
        krbConfigProps.setProperty("kerberos.UserPassword", props.getProperty("password"));
        krbConfigProps.setProperty("kerberos.isConfigured", "true");
        krbConfigProps.putAll(allDbServiceNames);
        
        AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();

        // agent service: config update
        agentServiceParameters.setType(44);
        agentServiceParameters.setParams(krbConfigProps);
        
        debug.trace("AGENT", CLASS_NAME, methodName, "calling agent config update service for IP=" + inst.getIpHostname());
        AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(inst.getIpHostname(), inst.getAgentPort(), agentServiceParameters);
        
        debug.trace("AGENT", CLASS_NAME, methodName, "response for agent config update service for IP=" + inst.getIpHostname() + " is " + response);
        
        validateResponse(response);
    }
    
    /**
     * update kerberos properties
     * @param configProps
     * @param inst
     * @throws Exception
     */
    private void updateKerberosPropertiesOnSelf(Properties configProps, KMTMultiMasterInstance inst) throws Exception{
        final String methodName = "updateKerberosPropertiesOnSelf()";

        AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();

        // agent service: config update
        agentServiceParameters.setType(44);
        // Only the suffixed per-host principals are sent; the unsuffixed keys were written earlier
        // by configureKerberosOnSelf through AgentUpdateConfigService.
        agentServiceParameters.setParams(configProps);
        
        debug.trace("AGENT", CLASS_NAME, methodName, "calling agent config update service for IP=" + inst.getIpHostname());
        // Goes over the network to this host's own agent, using the hostname and port set on
        // selfInst in run.
        AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(inst.getIpHostname(), inst.getAgentPort(), agentServiceParameters);
        
        debug.trace("AGENT", CLASS_NAME, methodName, "response for agent config update service for IP=" + inst.getIpHostname() + " is " + response);
        
        validateResponse(response);
    }

    /**
     * This method will call different services on Self:
     * 1. updateWASForKerberos
     * 2. updateKerberosConfig
     * @param props
     * @param inst
     * @throws Exception
     */
    private void configureKerberosOnSelf(Properties props,
            KMTMultiMasterInstance inst) throws Exception {
        final String methodName = "updateKerberosPropertiesOnSelf()";

        AgentResponseHeader header = null;
        IAgentClientResponsePayload resPayload = null;

        // Update was Datasource
        // Call script to update Was Datasource
        AbstractAgentCmdExecUtil cmdExecUtil = AbstractAgentCmdExecUtil
                .newInstance();
        // WAS_HOME is read from this process's environment and passed to the script as is.
        String wasHome = System.getenv().get("WAS_HOME");

        debug.trace("AGENT", CLASS_NAME, methodName, "WAS_HOME : "
                + wasHome);
        
        int updateWAS = -1;
        // Runs the data-source script locally rather than through an agent service; a return code
        // of 0 counts as success and any other value as failure.
        updateWAS = cmdExecUtil.updateWASDatasourceForKerberos(
                "configureKrbInDataSource.py", wasHome, inst.getWasUserName(), inst.getWasPassword(),
                props.getProperty(inst.getIpHostname()),
                props.getProperty("userId"), props.getProperty("password"));

        if (updateWAS == 0) {
            header = new AgentResponseHeader(
                    "2.0",
                    0, "WAS datasource configuration completed");
            resPayload = new AgentGenericResPayload(header, null);
        } else {
            header = new AgentResponseHeader(
                    "2.0",
                    1,
                    "WAS datasource configuration failed");
            resPayload = new AgentGenericResPayload(header, null);
        }
        
        // The script result is wrapped in an AgentServiceResponseParameters so that the same
        // validateResponse check as the remote calls applies. A failing script throws
        // AgentException with "WAS datasource configuration failed".
        AgentServiceResponseParameters response = new AgentServiceResponseParameters();

        response.setStatus(resPayload.getResponseHeader().getResponseStatus());
        response.setMessage(resPayload.getResponseHeader().getMessage());
        response.setParams(resPayload.getProperties());
        
        validateResponse(response);
        
        
        /*
         * Properties to update:
         * 1.DB Service Name
         * 2.User and password for db2 service
         * 3.Is kerberos configured
         *
         */
        
        AgentUpdateConfigService configService = AgentUpdateConfigService.getInstance();
        
        /* update config service 
         * db2ServicePrincipal update
         */
        Properties configProps = new Properties();
        // Same four Kerberos keys the remote instances get in updateKerberosProperties, written
        // straight into this agent's config under the name Kerberos.
        configProps.setProperty("kerberos.db2ServicePrincipal", props.getProperty(inst.getIpHostname()));
        configProps.setProperty("kerberos.UserId", props.getProperty("userId"));
        configProps.setProperty("kerberos.UserPassword", props.getProperty("password"));
        configProps.setProperty("kerberos.isConfigured", "true");
        
        Set<String> keys = configProps.stringPropertyNames();
        // Each key is stored by its own addConfig call, in the unspecified order of the
        // property-name set.
        for (String key : keys) {
            configService.addConfig("Kerberos", key, configProps.getProperty(key));
        }

        header = new AgentResponseHeader(
                "2.0",
                0, "Kerberos properties updated");
        resPayload = new AgentGenericResPayload(header, null);
        
        response.setStatus(resPayload.getResponseHeader().getResponseStatus());
        response.setMessage(resPayload.getResponseHeader().getMessage());
        response.setParams(resPayload.getProperties());
        
        validateResponse(response);
        
    }
    /**
     * Validate response
     * @param response
     * @throws AgentException
     */
    private void validateResponse(AgentServiceResponseParameters response) throws AgentException{
        // Zero is the only success status; any other value becomes an AgentException carrying the
        // response message.
        if (response.getStatus() != 0) {
            throw new AgentException(response.getMessage());
        }
    }

    /**
     * overriding the abstract method
     */
    @Override
    public int getRequestId() {
        return REQUEST_ID;
    }

}
