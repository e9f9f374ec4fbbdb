/*
 * Queues undo steps for a multi-master configuration and replays them. A caller builds the handler
 * with a session and the primary and standby instances, registers each operation with its target
 * instances through addToRollbackQueue, then calls doRollback. doRollback hands each queued
 * operation to performOperation, which calls the node or multi-master service for every target.
 * The queue holds one list per operation, and the first failure stops the replay with a
 * KLMException.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.MasterKeyTransmitterService;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiMasterConfigRollbackHandler {

	
	
	private final String CLASS_NAME = this.getClass().getName();
	protected static KMSDebug debug = KMSDebug.getDebug();
	
	private MultiMasterService multiMasterService;
	private MasterKeyTransmitterService masterKeyTransmitterService;
	private NodeService nodeService;
	
	/**
	 * Session and instance fields are set only by the four-argument constructor; RESET_HADR and
	 * WASCFG_HADRDBs need the primary and standby fields to be set.
	 */
	private KLMUserSession userSession;
	private List<KMTMultiMasterInstance> standByInstances =null;
	private KMTMultiMasterInstance primaryInstance = null;

	/**
	 * HashMap keeps no insertion order, so steps are replayed in an unspecified order, not the
	 * order they were queued.
	 */
	private Map<MMConfigOperations,List<KMTMultiMasterInstance>> rollbackQueue = new HashMap<MMConfigOperations,List<KMTMultiMasterInstance>>(); 
	
	
	/**
	 * Resolves the three services but leaves the session and instances null.
	 */
	public MultiMasterConfigRollbackHandler() throws KLMException {
		multiMasterService =  ServiceFactory.getMultiMasterService();
		masterKeyTransmitterService= ServiceFactory.getMasterKeyTransmitterService();
		nodeService = ServiceFactory.getNodeService();
	}
	
	
	public MultiMasterConfigRollbackHandler(KLMUserSession userSession, List<KMTMultiMasterInstance> standByInstances, KMTMultiMasterInstance primaryInstance) throws KLMException {
		this();
		this.userSession = userSession;
		this.primaryInstance= primaryInstance;
		this.standByInstances = standByInstances;
	}
	
	/**
	 * Always returns true when it returns at all; a failure surfaces only as an exception.
	 */
	private boolean performOperation(MMConfigOperations ops, List<KMTMultiMasterInstance> targetInstances) throws KLMException {
		final String METHOD_NAME = "performOperation";
		debug.entry("server", CLASS_NAME, METHOD_NAME);	
		
		boolean result = true;
		
		try {
		  for(KMTMultiMasterInstance instance : targetInstances) {
			  
			  // RESET_HADR matches no branch inside the loop, so the loop does nothing for it and
			  // the reset runs once after the loop.
			  if(ops.getValue().equalsIgnoreCase(MMConfigOperations.DATABASE_DELETE.getValue())) {
				  nodeService.deleteNode(userSession, instance.getInstanceId());
				  debug.trace("server", CLASS_NAME, METHOD_NAME, "MM Rollback Operation - Deleted Node Instance :" + instance.getInstanceId());
			  } else if(ops.getValue().equalsIgnoreCase(MMConfigOperations.DATABASE_INSERT.getValue())) {
				  // Passwords are encrypted on the instance object before createNode re-inserts
				  // that node.
				  MultimasterUtil.encryptPasswordsForInstance(instance);
				  nodeService.createNode(userSession, instance);
				  debug.trace("server", CLASS_NAME, METHOD_NAME, "MM Rollback Operation - Inserted Node Instance :" + instance.getInstanceId());
			  } else if(ops.getValue().equalsIgnoreCase(MMConfigOperations.WASCFG_LOCAL.getValue())) {
				   multiMasterService.updateWASCfgForLocalDB(userSession,instance);
				   debug.trace("server", CLASS_NAME, METHOD_NAME, "MM Rollback Operation - Update WAS Cfg with LocalDB :" + instance.getInstanceId());
			  } else if(ops.getValue().equalsIgnoreCase(MMConfigOperations.WASCFG_HADRDBs.getValue())) {
				 // Each target's WAS configuration is rebuilt from the full primary and standby
				 // set, not only from the target.
				 multiMasterService.updateWASCfg(userSession, primaryInstance, standByInstances, instance);
				 debug.trace("server", CLASS_NAME, METHOD_NAME, "MM Rollback Operation - Update WAS Cfg with HADRDBs :" + instance.getInstanceId());
			  } 
			  
		  }
		  
		  // The target list is not used by the reset, but it must still be non-null, because the
		  // loop above iterates it first.
		  if(ops.getValue().equalsIgnoreCase(MMConfigOperations.RESET_HADR.getValue())) { //perform this outside loop so that it can be performed once with complete list of instances.
			  if(primaryInstance==null || standByInstances==null) {
				  throw new KLMException("List of Primary and Standby Instances require for RollBack operation");
			  }
			  multiMasterService.resetDBHADRConfiguration(userSession, primaryInstance, standByInstances);
		  }
		} catch(Exception e) {
			throw new KLMException(e);
		}
		
		return result;
	}
	
	/**
	 * Queuing the same operation again replaces the earlier list rather than adding to it.
	 */
	public void addToRollbackQueue(MMConfigOperations ops, List<KMTMultiMasterInstance> targetInstances) {
		rollbackQueue.put(ops, targetInstances);
	}
	
	public void doRollback() throws KLMException {
		final String METHOD_NAME = "doRollback";
		debug.entry("server", CLASS_NAME, METHOD_NAME);	
		
		Set<MMConfigOperations> operations = rollbackQueue.keySet();
		
		// A failing operation is rethrown, so the remaining operations never run and the exit
		// trace is not logged.
		for(MMConfigOperations ops : operations) {
			List<KMTMultiMasterInstance> targetInstances = rollbackQueue.get(ops);
			try {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "MM Rollback Operation - doRollBack " + ops.getValue());
				performOperation(ops, targetInstances);
			}catch(KLMException e) {
				e.printStackTrace();
				throw e;
			}
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
	}

	
	
	
	
}
