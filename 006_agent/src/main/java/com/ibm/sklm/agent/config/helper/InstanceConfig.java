package com.ibm.sklm.agent.config.helper;

import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the cluster layout: the primary and self instances, plus standby and other nodes in maps
 * keyed by host. getAllNodes merges them into one new map. The getters return the stored maps
 * themselves, so changes to them show in this object.
 */
public class InstanceConfig {
	private Map<String, KMTMultiMasterInstance> standByNodeMap;
	private Map<String, KMTMultiMasterInstance> nodeInstanceMap;
    private KMTMultiMasterInstance self;
    private KMTMultiMasterInstance primary;
    
	public Map<String, KMTMultiMasterInstance> getStandByNodeMap() {
		return standByNodeMap;
	}
	public void setStandByNodeMap(
			Map<String, KMTMultiMasterInstance> standByNodeMap) {
		this.standByNodeMap = standByNodeMap;
	}
	public Map<String, KMTMultiMasterInstance> getNodeInstanceMap() {
		return nodeInstanceMap;
	}
	public void setNodeInstanceMap(
			Map<String, KMTMultiMasterInstance> nodeInstanceMap) {
		this.nodeInstanceMap = nodeInstanceMap;
	}
	public KMTMultiMasterInstance getSelf() {
		return self;
	}
	public void setSelf(KMTMultiMasterInstance self) {
		this.self = self;
	}
	public KMTMultiMasterInstance getPrimary() {
		return primary;
	}
	public void setPrimary(KMTMultiMasterInstance primary) {
		this.primary = primary;
	}
	/**
	 * Inserts primary, then self, then standbys, then nodes, and a later entry with the same host
	 * replaces an earlier one. All four fields must be set, or a NullPointerException follows.
	 */
	public Map<String, KMTMultiMasterInstance> getAllNodes(){
		Map<String, KMTMultiMasterInstance> allNodes = new HashMap<String, KMTMultiMasterInstance>();
		allNodes.put(primary.getIpHostname(), primary);
		allNodes.put(self.getIpHostname(), self);
		allNodes.putAll(standByNodeMap);
		allNodes.putAll(nodeInstanceMap);
		
		return allNodes;
	}
}
