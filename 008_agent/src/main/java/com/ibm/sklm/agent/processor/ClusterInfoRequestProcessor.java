/*
 * Answers a request for the cluster layout by reading every known node from the agent's instance
 * config, reloading each one from the database over a single connection, and flattening them into
 * one Properties object that is written back on the object stream. Keys are built from a role
 * prefix: PRIMARY_ for the primary, and STANDBY_<n>_ or NODE_<n>_ for the others, with a counter
 * per role giving n. STANDBY_COUNT and NODE_COUNT are also written, and ACTING_PRIMARY_PREFIX is
 * added when one record is flagged. On any failure a status 1 response with a formatted message is
 * sent instead, and the connection is closed on every path.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class ClusterInfoRequestProcessor extends AgentRequestProcessor{
	/**
	 * Request type answered here; the join processor sends this same type 26 when it asks a
	 * cluster member for its layout.
	 */
	private final int REQUEST_ID = 26;
	
	public ClusterInfoRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload){
		super(clSocket,din,dout, payload);
	}

	public void run() 
	{
		final String methodName = "run";
		debug.entry("AGENT",CLASS_NAME,methodName);
		String message = "Cluster Info";
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		Connection conn=null;
		try{            
			
			Map<String, KMTMultiMasterInstance> nodesMap = AgentConfigHelper.getInstance().getInstanceConfig(true).getAllNodes();
			
			// The map values are copied into a list, but only the host names of these entries are
			// used, because each entry is reloaded inside the loop.
			List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>(nodesMap.values());
			
			debug.trace("AGENT",CLASS_NAME,methodName,"instances="+instances);
			
			final String PRIMARY_PREFIX = "PRIMARY";
			final String STANDBY_PREFIX = "STANDBY";
			final String NODE_PREFIX = "NODE";
			
			// One connection is opened before the loop and shared by every reload; the finally
			// block closes it whether the method returns normally or from a catch.
			conn = SKLMAgentUtil.getConnection();
			// These counters grow only when an entry is written, so indexes are dense from 0 and
			// end equal to the counts; records that are null or of another HADR type use no index.
			int standbysIndex = 0;
			int nodesIndex = 0;
			String prefixAppend = null;
			String prefix = null;
			Properties clusterProperties = new Properties();
			
			String actingInstancePrefix = null;
			for(KMTMultiMasterInstance instance : instances){
				// reload the full instance record from the database
				instance = KMTMultiMasterInstanceEntity.getInstance().getMultiMasterInstance(conn,instance.getIpHostname());
				
				// A host with no database record is left out of the reply and counts toward no
				// index.
				if(instance==null) continue;
				
				// The HADR type is stored as the ordinal of the HADR_TYPE enum, so reordering that
				// enum would change which branch a stored value takes.
				if(instance.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()){
					prefix = PRIMARY_PREFIX;
					// The primary has no index, so if two records are of type PRIMARY, the later
					// one overwrites the keys of the earlier one.
					prefixAppend = prefix+"_";
					clusterProperties.setProperty(prefixAppend + "IP_HOSTNAME",instance.getIpHostname());
					clusterProperties.setProperty(prefixAppend + "HTTP_PORT", instance.getHttpPort()+"");
					clusterProperties.setProperty(prefixAppend + "HADR_PORT", instance.getHadrPort()+"");
					clusterProperties.setProperty(prefixAppend +"DB_NAME", instance.getDbName());
					clusterProperties.setProperty(prefixAppend +"AGENT_PORT", instance.getAgentPort()+"");
					clusterProperties.setProperty(prefixAppend +"DB_PORT", instance.getDbPort()+"");
					// Appending "" turns a null getter result into the text "null", since
					// Properties does not accept null values.
					clusterProperties.setProperty(prefixAppend +"SKLM_USERNAME", instance.getSklmUserName()+"");
					clusterProperties.setProperty(prefixAppend +"SKLM_PASSWORD", instance.getSklmPassword()+"");
					clusterProperties.setProperty(prefixAppend +"DB_USERNAME", instance.getDbUserName()+"");
					clusterProperties.setProperty(prefixAppend +"DB_PASSWORD", instance.getDbPassword()+"");
					
					// If several records are flagged as acting primary, the last one met in
					// iteration order wins.
					if(instance.getActingPrimary()){
						actingInstancePrefix = prefixAppend;
					}
					
				}else if(instance.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()){
					prefix = STANDBY_PREFIX;
					// For example, the first standby writes STANDBY_0_IP_HOSTNAME and the second
					// writes STANDBY_1_IP_HOSTNAME.
					prefixAppend = prefix+"_"+standbysIndex+"_";
					clusterProperties.setProperty(prefixAppend + "IP_HOSTNAME",instance.getIpHostname());
					clusterProperties.setProperty(prefixAppend + "HTTP_PORT", instance.getHttpPort()+"");
					clusterProperties.setProperty(prefixAppend + "HADR_PORT", instance.getHadrPort()+"");
					clusterProperties.setProperty(prefixAppend +"DB_NAME", instance.getDbName());					
					clusterProperties.setProperty(prefixAppend +"AGENT_PORT", instance.getAgentPort()+"");
					clusterProperties.setProperty(prefixAppend +"DB_PORT", instance.getDbPort()+"");
					clusterProperties.setProperty(prefixAppend +"SKLM_USERNAME", instance.getSklmUserName()+"");
					clusterProperties.setProperty(prefixAppend +"SKLM_PASSWORD", instance.getSklmPassword()+"");
					clusterProperties.setProperty(prefixAppend +"DB_USERNAME", instance.getDbUserName()+"");
					clusterProperties.setProperty(prefixAppend +"DB_PASSWORD", instance.getDbPassword()+"");
					// The counter is raised only after the keys are written, so the current entry
					// keeps index n.
					standbysIndex++;
					
					if(instance.getActingPrimary()){
						actingInstancePrefix = prefixAppend;
					}
					
				}else if(instance.getHadrType()==KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()){
					prefix = NODE_PREFIX;
					prefixAppend = prefix+"_"+nodesIndex+"_";
					clusterProperties.setProperty(prefixAppend + "IP_HOSTNAME",instance.getIpHostname());
					clusterProperties.setProperty(prefixAppend + "HTTP_PORT", instance.getHttpPort()+"");
					clusterProperties.setProperty(prefixAppend + "HADR_PORT", instance.getHadrPort()+"");
					clusterProperties.setProperty(prefixAppend +"DB_NAME", instance.getDbName());					
					clusterProperties.setProperty(prefixAppend +"AGENT_PORT", instance.getAgentPort()+"");
					clusterProperties.setProperty(prefixAppend +"DB_PORT", instance.getDbPort()+"");
					clusterProperties.setProperty(prefixAppend +"SKLM_USERNAME", instance.getSklmUserName()+"");
					clusterProperties.setProperty(prefixAppend +"SKLM_PASSWORD", instance.getSklmPassword()+"");
					clusterProperties.setProperty(prefixAppend +"DB_USERNAME", instance.getDbUserName()+"");
					clusterProperties.setProperty(prefixAppend +"DB_PASSWORD", instance.getDbPassword()+"");
					nodesIndex++;
				}
			}
			// The counts are written even when they are zero, so a reader can always parse them;
			// one primary and two standbys give STANDBY_COUNT=2 and NODE_COUNT=0.
			clusterProperties.setProperty(STANDBY_PREFIX + "_COUNT", standbysIndex + "");
			clusterProperties.setProperty(NODE_PREFIX + "_COUNT", nodesIndex + "");
			
			if(actingInstancePrefix != null){
				// The value is a full key prefix such as PRIMARY_ or STANDBY_1_, so a reader can
				// append a field such as IP_HOSTNAME to reach the acting primary's entries.
				clusterProperties.setProperty("ACTING_PRIMARY_PREFIX", actingInstancePrefix);
			}
			
			// only the keys are logged, the values hold passwords
			debug.trace("AGENT",CLASS_NAME,methodName,"clusterProperties="+clusterProperties.keySet());
			
			// Status 0 marks success; the error paths send status 1 through sendResponse.
			header = new AgentResponseHeader("2.0", 0, message);
			resPayload = new AgentGenericResPayload(header, clusterProperties);
			dout.writeObject(resPayload);
			dout.flush();
			
		}catch(IOException ae) {
			// Each exception class maps to its own message key, formatted with the service name;
			// the return still runs the finally block.
			message = "CTGKM2994E";
			debug.trace("AGENT", CLASS_NAME, methodName,message, ae);
			sendResponse(1,resource.getFormattedString(message,new Object[]{"get cluster info service"}));
			return;
		}catch(AgentException ae) {
			message = "CTGKM2995E";
			debug.trace("AGENT", CLASS_NAME, methodName,message, ae);
			sendResponse(1,resource.getFormattedString(message,new Object[]{"get cluster info service"}));
			return;
		}catch(Throwable ae) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName,message, ae);
			sendResponse(1,resource.getFormattedString(message,new Object[]{"get cluster info service"}));
			return;
		}finally{
			SKLMAgentUtil.closeConnection(conn);
		}
	}
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

}
