/*
 * Holds the primary, standby and node instances of a multi-master cluster, read from a Properties
 * set, and marks which of them the primary already reports as members. loadAllInstances builds
 * every instance through getInstance, using key prefixes such as PRIMARY, STANDBY_1 and NODE_1. It
 * fills the lists that MMClusterHelper.creatMMCluster walks. updateMultiMasterDetailsStatus then
 * queries the primary and sets status 0 on instances already present, which makes creatMMCluster
 * skip them. The instance lists are created lazily, so their getters return null until something
 * is added or set.
 */
package com.ibm.sklm.data.mig.cluster;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MultiMasterDetails {	
	static private Logger logger = Logger.getLogger();
	/**
	 * Maps each prefix (PRIMARY, STANDBY_n, NODE_n) to its instance. It is replaced whole at the
	 * end of loadAllInstances.
	 */
	private  Map<String, KMTMultiMasterInstance> instanceMap;
	private  KMTMultiMasterInstance primaryInstance;
	private  List<KMTMultiMasterInstance> standbyInstances;
	private  List<KMTMultiMasterInstance> nodeInstances;
	public  KMTMultiMasterInstance getPrimaryInstance() {
		return primaryInstance;
	}
	public  void setPrimaryInstance(KMTMultiMasterInstance primaryInstance) {
		this.primaryInstance = primaryInstance;
	}
	public  List<KMTMultiMasterInstance> getStandbyInstances() {
		return standbyInstances;
	}
	public  void setStandbyInstances(List<KMTMultiMasterInstance> standbyInstances) {
		this.standbyInstances = standbyInstances;
	}
	public  void addStandbyInstance(KMTMultiMasterInstance instance){
		if(standbyInstances == null) {
			standbyInstances = new ArrayList<KMTMultiMasterInstance>();
		}
		standbyInstances.add(instance);	
	}
	public  List<KMTMultiMasterInstance> getNodeInstances() {
		return nodeInstances;
	}
	public  void setNodeInstances(List<KMTMultiMasterInstance> nodeInstances) {
		this.nodeInstances = nodeInstances;
	}
	public  void addNodeInstance(KMTMultiMasterInstance instance){
		if(nodeInstances == null) {
			nodeInstances = new ArrayList<KMTMultiMasterInstance>();
		}
		nodeInstances.add(instance);	
	}
	public Map<String, KMTMultiMasterInstance> getInstanceMap() {
		return instanceMap;
	}
	public void setInstanceMap(Map<String, KMTMultiMasterInstance> instanceMap) {
		this.instanceMap = instanceMap;
	}
	/**
	 * PRIMARY is always read, so its required keys must exist or getInstance throws. Standbys are
	 * read for indexes 1 to 4 and nodes for 1 to 25, and each sequence stops at the first missing
	 * _IP_HOSTNAME key. With STANDBY_1 and STANDBY_3 set, only STANDBY_1 is loaded. The lists are
	 * appended to rather than reset, so a second call on the same object duplicates entries while
	 * the map is replaced.
	 */
	public void loadAllInstances(Properties config) {
				
		Map<String,KMTMultiMasterInstance> tempInstancesMap = new HashMap<String, KMTMultiMasterInstance>();
		
		String name = "PRIMARY";
		KMTMultiMasterInstance instance = getInstance(name,config);
		// A missing, zero or negative PRIMARY_HADR_PORT falls back to a fixed default.
		if(instance.getHadrPort()<=0) {
			instance.setHadrPort(60028);
		}
		tempInstancesMap.put(name, instance);
		setPrimaryInstance(instance);
		for(int i=1;i<5; i++){
			name = "STANDBY";
			String propertyName = name + "_" + i + "_IP_HOSTNAME";
			String value = config.getProperty(propertyName);
			if(value == null) {
				break;
			}
			instance = getInstance(name+"_"+i,config);
			tempInstancesMap.put(name+"_"+i, instance);
			addStandbyInstance(instance);			
		}

		for(int i=1;i<26; i++){
			name = "NODE";
			String propertyName = name + "_" + i + "_IP_HOSTNAME";
			String value = config.getProperty(propertyName);
			if(value == null) {
				break;
			}
			instance = getInstance(name+"_"+i,config);
			tempInstancesMap.put(name+"_"+i, instance);
			addNodeInstance(instance);		
		}		
		setInstanceMap(tempInstancesMap);		
	}
	/**
	 * <prefix>_IP_HOSTNAME, _SKLM_USERNAME, _SKLM_PASSWORD and _HTTP_PORT are required. A missing
	 * one throws NullPointerException at trim, and a non-numeric port throws
	 * NumberFormatException. The WAS credentials and HADR port are optional and are left unset
	 * when absent. Both passwords are read as hex text and decrypted before use.
	 */
	public static KMTMultiMasterInstance getInstance(String prefix, Properties config) {
		String wasUserName = null;
		String wasPassword = null, sklmPassword=null, hadrPort=null;
		KMTMultiMasterInstance instance = new KMTMultiMasterInstance();
		
		wasPassword = config.getProperty(prefix+"_WAS_PASSWORD");
		sklmPassword = config.getProperty(prefix+"_SKLM_PASSWORD");
		
		// clear cacheEncryptor so that it could be reload.
		EncryptorFactory.clearEncryptorCache();
        // If decrypting the WAS password fails with EncryptionException, the value read from the
        // properties is kept. Any other failure sets it to null, so no WAS password is set on the
        // instance.
        try {
        	wasPassword = decryptString(wasPassword);
        }catch(EncryptionException e) {
        	logger.log(e);
        }
        catch (Exception e) {
			logger.log(e);
			wasPassword = null;
		}
        // For the SKLM password, both kinds of failure keep the value read from the properties.
        try {
        	sklmPassword = decryptString(sklmPassword);
        }catch(EncryptionException e) {
        	logger.log(e);
        }
        catch (Exception e) {
			logger.log(e);
		}

        
		instance.setIpHostname(config.getProperty(prefix+"_IP_HOSTNAME").trim());
		instance.setSklmUserName(config.getProperty(prefix+"_SKLM_USERNAME").trim());
		instance.setSklmPassword(sklmPassword.trim());		
		instance.setHttpPort(Integer.parseInt(config.getProperty(prefix+"_HTTP_PORT").trim()));
		wasUserName = config.getProperty(prefix+"_WAS_USERNAME");
		if(wasUserName != null) {
			instance.setWasUserName(wasUserName.trim());
		}
		if(wasPassword != null){
			instance.setWasPassword(wasPassword.trim());	
		}
		hadrPort = config.getProperty(prefix+"_HADR_PORT");
		if(hadrPort != null) {
			instance.setHadrPort(Integer.parseInt(hadrPort.trim()));
		}
				
		return instance;
	}

	/**
	 * Turns the hex string into bytes, decrypts them with the shared EncryptionManager instance,
	 * and reads the result as UTF-8.
	 */
	private static String decryptString(String base) throws EncryptionException,
	UnsupportedEncodingException {
		byte[] encrytpedBytes = TKLMUtil.hexStringToByteArray(base);		
		byte[] decrypted = EncryptionManager.getInstance().decrypt(encrytpedBytes);
		return new String (decrypted, "UTF-8");
	}	
	
	/**
	 * Marks the primary 0 unconditionally. Then it marks 0 each standby or node whose ipHostname
	 * exactly matches an entry the primary reports with status 0. Unmatched instances keep
	 * whatever status they had, so this never clears an earlier 0. It throws when the reply is not
	 * a JSON array or a status is not numeric.
	 */
	@SuppressWarnings("unchecked")
	public void updateMultiMasterDetailsStatus() throws Exception{		
		JSONArray existingNodes = (JSONArray) getNodes(primaryInstance);
		logger.log("existingNodes = " + existingNodes);
		primaryInstance.setStatus(0);
		// the first entry is skipped
		Map<String,JSONObject> existingNodesMap = new HashMap<String, JSONObject>();
		for(int i = 1; i<existingNodes.size();i++) {
			JSONObject nodeDetails = (JSONObject) existingNodes.get(i);
			String Ip = (String) nodeDetails.get("ipHostname");
			int status = Integer.parseInt(nodeDetails.get("status").toString());
			if(status == 0) {
				existingNodesMap.put(Ip, nodeDetails);
			}			
		}
		logger.log("existingNodesMap = " + existingNodesMap);
		if(standbyInstances != null) {
			for(int i = 0;i<standbyInstances.size();i++){
				KMTMultiMasterInstance sbInstance = standbyInstances.get(i);
				if(existingNodesMap.containsKey(sbInstance.getIpHostname())){
					logger.log("Found Existing Standby with IP/Hostname = " + sbInstance.getIpHostname());
					sbInstance.setStatus(0);
				}
			}
		}

		if(nodeInstances != null) {
			for(int i = 0;i<nodeInstances.size();i++){
				KMTMultiMasterInstance nInstance = nodeInstances.get(i);
				if(existingNodesMap.containsKey(nInstance.getIpHostname())){
					logger.log("Found Existing Node with IP/Hostname = " + nInstance.getIpHostname());
					nInstance.setStatus(0);				
				}
			}
		}					
	}
	
	
	/**
	 * Opens a login session on the primary, GETs the node list, and logs out again.
	 */
	private static JSONArtifact getNodes(KMTMultiMasterInstance primaryInstance) throws Exception {
		return RestServiceHelper.executeRESTServiceWithLogin(primaryInstance.getIpHostname(),primaryInstance.getHttpPort(),"SKLM/rest/v1/ckms/nodes", "GET",null,primaryInstance.getSklmUserName(),primaryInstance.getSklmPassword());
	}
}
