package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.InfoService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.rest.MultimasterUtil;
import com.ibm.tklm.server.api.rest.RestServiceHelper;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiMasterServiceImpl implements MultiMasterServiceSpi {
	private static final String CLASS_NAME = MultiMasterServiceImpl.class
			.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	private PropertyResource resource;
	private DataStoreLocal store;
	private AuthorizationService authService;
	private ConfigService configService;
	private InfoService infoService;
	
	
	
	/**
	 * Checks whether a new master can be added to the cluster: credentials, Kerberos,
	 * SKLM version, ports, master key, server certificate, standby setup, transport
	 * protocols, DB2 and OS levels, temp directory access, kernel parameters,
	 * cleanliness of the incoming instance, remote agent, HSM, DB2 credentials and
	 * connectivity.
	 * 
	 * @param user
	 * @param newInstance
	 * @return the message keys of the failed checks
	 * @throws KLMException
	 */
	@Override
	public List<String> checkPreRequisite(KLMUserSession user,
			KMTMultiMasterInstance newInstance) throws KLMException {
		String methodName = "checkPreRequisite(user, newInstance)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		boolean isPreReqMet = false;
		List<String> preReqResultList = new ArrayList<String>();
		boolean hasMasterKey = false;
		boolean isTempAccessible = false;
		
		String preReqCheckStr = (String)configService.getConfigEntry(user, "isMultiMasterPreReqCheckOn", null);
		
		boolean shouldCheckPreReq = true;
		KMTMultiMasterInstance selfNode=null;
		if(preReqCheckStr != null) {
			preReqCheckStr = preReqCheckStr.trim();
			if(preReqCheckStr.equalsIgnoreCase("no"))
				shouldCheckPreReq = false;
		}
		
		if(newInstance == null) {
			debug.trace("server", CLASS_NAME, methodName, "Instance to be compared is null");
			throw new KLMException("CTGKP5015E", new Object[]{"Instance to be compared is null"});
		}
		String clusterName = newInstance.getClusterName();
		String ipHostname = newInstance.getIpHostname();//using IP instead of hostname
		int sklmUIPort = newInstance.getHttpPort();
		int sklmHadrPort = newInstance.getHadrPort();
		List<KMTMultiMasterInstance> existingInstances = null;
		boolean doesStandbyExist = false;
		selfNode = getMyNodeInstance(user);
		
		if(shouldCheckPreReq) {
			//verify login credentials; on a certificate error with auto-accept, trust the certificate and retry
			boolean areCredsValid = false;
			try{
				areCredsValid = MultimasterUtil.verifyLoginCredentialsValidityForPreReqCheck(newInstance);
			}catch(KLMException e){
				APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite",e.getMessage(), selfNode.getIpHostname(), newInstance.getIpHostname());
				if(e.getMessage().contains("CTGKM3285E") || e.getMessage().contains("CTGKM3286E")){
					if(newInstance.isAutoAccept()){
						if(MultimasterUtil.addTrustedCertificate(ipHostname, sklmUIPort)){
							areCredsValid = MultimasterUtil.verifyLoginCredentialsValidityForPreReqCheck(newInstance);
						}else{
							throw new KLMException("CTGKM3287E");
						}
					}else{
						throw(e);
					}
				}else{
					throw(e);
				}
			}
			isPreReqMet = isPreReqMet && areCredsValid;
			debug.trace("server", CLASS_NAME, methodName, areCredsValid?"Credentials are valid":"Credentials are NOT valid");
			
			if(!areCredsValid){
				preReqResultList.add("CTGKM3245E");
				return preReqResultList;
			}

			if(PropertyChecker.isKerberosConfigured()){
				boolean isIncomingConfiguredWithKerberos = MultimasterUtil.isKerberosConfigured(newInstance);
				
				if(!isIncomingConfiguredWithKerberos){
					preReqResultList.add("CTGKM3570E");
					return preReqResultList;
				}
			
			}
			
			//checking if sklm version is same as required
			boolean isSklmVersionCorrect = false;
			isSklmVersionCorrect = MultimasterUtil.isSKLMVersionSameForInstance(newInstance, "4.1.0.4");
			if(!isSklmVersionCorrect) {
				APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite", resource.getString("CTGKM3241E"), selfNode.getIpHostname(), newInstance.getIpHostname());
				debug.trace("server", CLASS_NAME, methodName, "SKLM Version doesn't match between master and requested master");
				throw new KLMException("CTGKM3241E");
			}
			
			//start the agent on this master and on the incoming one
			try {
				int startStatus = startAgentService(user);
				debug.trace("server", CLASS_NAME, methodName, "Agent Start Status on Self Instance: " + startStatus);
				List<KMTMultiMasterInstance> instances = new ArrayList<KMTMultiMasterInstance>();
				instances.add(newInstance);
				startAgentServices(user, instances);
				debug.trace("server", CLASS_NAME, methodName, "Agent Start Status on Instance: " + instances.toString());
			} catch (KLMException ex) {
				APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite", ex.getLocalizedMessage(), selfNode.getIpHostname(), newInstance.getIpHostname());
				debug.trace("server", CLASS_NAME, methodName, "Fail to start agent");
				debug.trace("server", CLASS_NAME, methodName, ex.getLocalizedMessage(), ex);
			}
			
			try{
				MultimasterUtil.validatePort(sklmUIPort, "httpPort");
				if(sklmHadrPort != -1) //the HADR port is only validated when set
					MultimasterUtil.validatePort(sklmHadrPort, "hadrPort");
			}catch(KLMException e){
				APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite", resource.getFormattedString("CTGKM3230E", new Object[]{ipHostname}), selfNode.getIpHostname(), newInstance.getIpHostname());
				debug.trace("server", CLASS_NAME, methodName, e.getCause().getMessage(), e);
				throw new KLMException("CTGKM3230E", new Object[]{ipHostname});
			}
			
			existingInstances = getInstancesForCluster(user, clusterName);
			//Check if there is a master in the cluster whose hadr type is standby
			for(KMTMultiMasterInstance existingInstance : existingInstances){
				if(existingInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())
					doesStandbyExist = true;
			}
			
			
			
			if(!EncryptionManager.hasMasterKey()){
				preReqResultList.add("CTGKM2955E");
				debug.trace("server", CLASS_NAME, methodName, resource.getString("CTGKM2955E"));
			}
			
			boolean isServerCertInUse = MultimasterUtil.isServerCertInUse();
			if(!isServerCertInUse){
				preReqResultList.add("CTGKM3369E");
				debug.trace("server", CLASS_NAME, methodName, resource.getString("CTGKM3369E"));
			}
			
			
			//verify valid standby
			if(doesStandbyExist == false && newInstance!=null && newInstance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()){
				preReqResultList.add("CTGKM2983E");
				debug.trace("server", CLASS_NAME, methodName, resource.getString("CTGKM2983E"));
			}
			
			//Checking valid set of standby instance rather then simply asking for HADR Type is Standby
			try {
				MultimasterUtil.validateStandbyPriorityIndexes(existingInstances, newInstance);
			} catch (KLMException e) {
				preReqResultList.add("CTGKM2966E");
			}

			//verify transport protocol version same
			boolean isProtocolSame = MultimasterUtil.isTransportProtocolSame(newInstance);
			isPreReqMet = isPreReqMet && isProtocolSame;
			debug.trace("server", CLASS_NAME, methodName, isProtocolSame?"TransportListener.ssl.protocols versions match": "TransportListener.ssl.protocols versions do not match");
			if(!isProtocolSame)
			{
				preReqResultList.add("CTGKM3380E");// error code for TransportListener.ssl.protocols difference
			}
			
			if(newInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) {
				try {
					Versions versions = infoService.getVersions(user);
					isPreReqMet = MultimasterUtil.areDBLevelsAndOSLevelsSame(newInstance, versions);
					debug.trace("server", CLASS_NAME, methodName, isPreReqMet?"OS and DB2 levels matched!": "OS and DB2 levels did not match!");
					if(!isPreReqMet)
					{
						preReqResultList.add("CTGKM3242E");
					}
				} catch (KLMException e) {
					APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite", resource.getFormattedString("CTGKM3231E", new Object[]{ipHostname}), selfNode.getIpHostname(), newInstance.getIpHostname());
					debug.trace("server", CLASS_NAME, methodName, e.getCause().getMessage(), e);
					throw new KLMException("CTGKM3231E", new Object[]{ipHostname});
				}
			}
			
			//checking user has permissions for the temp directory
			isTempAccessible = MultimasterUtil.canDb2InstanceUserAccessTempDirectory();
			isPreReqMet = isPreReqMet && isTempAccessible;
			debug.trace("server", CLASS_NAME, methodName, isTempAccessible?"User has permission to the temp directory":"User doesn't have permission to the temp directory") ;
			if(!isTempAccessible)
			{
				preReqResultList.add("CTGKM3243E");
			}
			isTempAccessible = MultimasterUtil.isTempAccessibleByIncomingDBUsr(newInstance);
			isPreReqMet = isPreReqMet && isTempAccessible;
			debug.trace("server", CLASS_NAME, methodName, isTempAccessible?"User on Incoming master has permission to the temp directory":"User on Incoming master doesn't have permission to the temp directory") ;
			if(!isTempAccessible)
			{
				preReqResultList.add("CTGKM3243E");
			}
			
			//DB2 kernel parameter checks on both masters
			if (!MultiMasterAgentUtil.isWindows()) {
				String operatingSystem = MultimasterUtil.executeCommand(new String[]{"bash", "-c", "uname"});
				if (operatingSystem != null && operatingSystem.equalsIgnoreCase("Linux")) {	// check for validations on kernelParameters only on Linux Env
					boolean validKernelParameters = MultimasterUtil.validkernelParamertersValues();
					isPreReqMet = isPreReqMet && validKernelParameters;
					debug.trace("server", CLASS_NAME, methodName, validKernelParameters ? "Master has minimum required values of db2 kernel Parameters" : "Master doesn't has minimum required values of db2 kernel Parameters");
					if(!validKernelParameters)
					{
						if(selfNode.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal() || selfNode.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal() || selfNode.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal() )
							preReqResultList.add("CTGKM3531E");
						else
							preReqResultList.add("CTGKM3386W");
					}
				
					final String GET_VERSIONINFO_REST_URL = "SKLM/rest/v1/ckms/versionInfo";
					try{
							JSONObject remoteInstanceVersionInfo = (JSONObject) RestServiceHelper.executeRESTServiceWithLogin(newInstance.getIpHostname(), newInstance.getHttpPort(), GET_VERSIONINFO_REST_URL,"GET", null ,newInstance.getSklmUserName(), newInstance.getSklmPassword());
							if(remoteInstanceVersionInfo != null)
							{
							String osVersion = (String) remoteInstanceVersionInfo.get("os_version");
							debug.trace("server", CLASS_NAME, methodName, "Incoming osVersion : " + osVersion);
								if(osVersion.trim().contains("Linux"))
								{
									boolean validIncomingKernelParameters = MultimasterUtil.validIncomingkernelParamertersValues(newInstance);
									isPreReqMet = isPreReqMet && validIncomingKernelParameters;
									debug.trace("server", CLASS_NAME, methodName, validIncomingKernelParameters ? "Added Master has minimum required values of db2 kernel Parameters" : "Added Master doesn't has minimum required values of db2 kernel Parameters");
									if(!validIncomingKernelParameters)
									{
										if(newInstance!=null && newInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal())
											preReqResultList.add("CTGKM3532E");
										else
											preReqResultList.add("CTGKM3385W");
									}
								}
							}
					}
					catch(Exception ex)
					{
						debug.trace("server", CLASS_NAME, methodName, ex.getLocalizedMessage(), ex);
					}
				}
			}
			
			hasMasterKey = MultimasterUtil.isRemoteMasterClean(newInstance);
			isPreReqMet = isPreReqMet && hasMasterKey;
			debug.trace("server", CLASS_NAME, methodName, hasMasterKey?"Incoming instance is clean":"Incoming instance is NOT clean");
			if(!hasMasterKey)
			{
				preReqResultList.add("CTGKM3244E");
			}
			boolean isRemoteAgentAccessible = false;
			for(int tries = 0; tries < 4; tries++)//Trying 4 times
			{
				isRemoteAgentAccessible = MultimasterUtil.isRemoteAgentAccessible(newInstance);
				debug.trace("server", CLASS_NAME, methodName, "Check Remote Agent Connectivity, Try number " + tries + " .");
				if(isRemoteAgentAccessible)
				{
					break;
				}
				
				try
				{
					java.lang.Thread.sleep(5000);
				}
				catch(InterruptedException e) {e.printStackTrace();}
			}//waits 5 seconds after each failed try
			
			isPreReqMet = isPreReqMet && isRemoteAgentAccessible;
			debug.trace("server", CLASS_NAME, methodName, isRemoteAgentAccessible?"Remote agent is UP":"Remote agent is DOWN");
			if(!isRemoteAgentAccessible)
			{
				preReqResultList.add("CTGKM3246E");
			}
			
			if(EncryptorFactory.isHSMInUse()){
				boolean isRemoteHSMConfigured = MultimasterUtil.isRemoteHSMConfigured(newInstance);
				isPreReqMet = isPreReqMet && isRemoteHSMConfigured;
				debug.trace("server", CLASS_NAME, methodName, isRemoteHSMConfigured?"HSM is configured on Incoming master":"HSM is not configured on Incoming master");
				if(!isRemoteHSMConfigured)
				{
					preReqResultList.add("CTGKM3327E");
				}
			}
			
			/*
			 * For a standby or node instance, the DB2 credentials of the incoming master
			 * are compared with those of the present master.
			 */
			if (newInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
					.ordinal() 
					|| newInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE
					.ordinal()) {
				try {
					KMTMultiMasterInstance presentMaster = getMyNodeInstance(user);
					MultimasterUtil.decryptPasswordsForInstance(presentMaster);
					KMTMultiMasterInstance newMasterRemoteInstance = getRemoteNodeInstance(user, clusterName, newInstance);
					boolean areDb2CredentialsValid = MultimasterUtil.areDb2CredentialsValid(newMasterRemoteInstance,presentMaster, newInstance);
					isPreReqMet = isPreReqMet && areDb2CredentialsValid;
					debug.trace("server", CLASS_NAME, methodName, areDb2CredentialsValid?
							"DB2 credentials of the incoming master match with that of the present master" :
								"DB2 credentials of the incoming master do NOT match with that of the present master");
					
					if(!areDb2CredentialsValid)
					{
						preReqResultList.add("CTGKM3247E");
					}
				} catch (KLMException e) {
					APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite", resource.getFormattedString("CTGKM3237E", new Object[]{ipHostname}), selfNode.getIpHostname(), newInstance.getIpHostname());
					debug.trace("server", CLASS_NAME, methodName, "Exception getting present master details : " + e);
					throw new KLMException("CTGKM3237E",new Object[]{ipHostname});
					
				}

			}
			
			//check that the incoming master can reach this master's database
			String hostName=selfNode.getIpHostname();
			String dbPort = ""+String.valueOf(selfNode.getDbPort());
			boolean isConnectivity = MultimasterUtil.checkConnectivityFromIncoming(newInstance, hostName, dbPort);
			if(!isConnectivity)
			{
				preReqResultList.add("CTGKM3427E");
			}
			
		}
		StringBuffer sb = new StringBuffer();
		
		if(preReqResultList != null && !preReqResultList.isEmpty())
		{
			String strKeySetPreReqResultKey = null;
			Iterator<String> itrKeySetPreReqResult = preReqResultList.iterator();
			while(itrKeySetPreReqResult.hasNext()){
				strKeySetPreReqResultKey = itrKeySetPreReqResult.next();
				sb.append(resource.getFormattedString(strKeySetPreReqResultKey.toUpperCase(),new Object[]{newInstance.getIpHostname()} ));// append-formated text of Error Code
				sb.append("\n");
			}
			APIUtil.auditMultiMasterEventFailure(this, "Check prerequisite", resource.getFormattedString("CTGKM3229E", new Object[]{ipHostname}) + "\n" + sb.toString(), selfNode.getIpHostname(), newInstance.getIpHostname());
		}
		else
		{
			APIUtil.auditMultiMasterEventSuccess(this, "Check prerequisite", resource.getFormattedString("CTGKM3228I", new Object[]{ipHostname}), selfNode.getIpHostname(), newInstance.getIpHostname());
		}
		
		debug.serviceExit("server", CLASS_NAME, methodName);
		return preReqResultList;
	}
	
	@Override
	public List<String> separateInstances(List<KMTMultiMasterInstance> instances, int type)
			throws KLMException {
		String methodName = "separateInstances(instances, type)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		List<String> typeInst = new ArrayList<String>();
		for(KMTMultiMasterInstance inst : instances)
			if(inst.getHadrType() == type)
				typeInst.add(inst.getIpHostname());
		debug.serviceExit("server", CLASS_NAME, methodName);
		return typeInst;
	}
	
	@Override
	public List<KMTMultiMasterInstance> getAllUnreachable(KLMUserSession user,
			String clusterName) throws KLMException {
		String methodName = "getAllUnreachable(instances)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		List<KMTMultiMasterInstance> allInstances = getInstancesForCluster(user, clusterName);
		for(KMTMultiMasterInstance instance : allInstances)
			MultimasterUtil.decryptPasswordsForInstance(instance);
		List<KMTMultiMasterInstance> allUnReachable = MultimasterUtil.checkReachable(allInstances);

		debug.serviceExit("server", CLASS_NAME, methodName);
		return allUnReachable;
	}

	@Override
	public void updateStatus(KLMUserSession user,
			List<KMTMultiMasterInstance> instancesIP, int status) throws KLMException {
		String methodName = "updateIgnoredStatus(user, instancesIP)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		if(instancesIP != null)
			for(KMTMultiMasterInstance instance : instancesIP)
			{
				KMTMultiMasterInstance inst = store.getInstanceForIpHostName(instance.getIpHostname());
				inst.setStatus(status);
				store.updateInstanceEntry(inst.getInstanceId(), inst);
			}
		debug.serviceExit("server", CLASS_NAME, methodName);
	}
	
	@Override
	public void updatePrimaryInstanceInClusterBreak(KLMUserSession user, KMTMultiMasterInstance instance) throws KLMException {
		String methodName = "updateIgnoredStatus(user, instancesIP)";
		debug.serviceEntry("server", CLASS_NAME, methodName);
		
		authService.checkPermission(user, KLMOperation.Config_List, null);
		KMTMultiMasterInstance inst = store.getInstanceForIpHostName(instance.getIpHostname());
		MultimasterUtil.decryptPasswordsForInstance(inst);
			inst.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE
					.ordinal());
			inst.setHadrType(KMTMultiMasterInstance.HADR_TYPE.LOCAL.ordinal());
			inst.setClusterName("");
			MultimasterUtil.encryptPasswordsForInstance(inst);
			store.updateInstanceEntry(inst.getInstanceId(), inst);
		debug.serviceExit("server", CLASS_NAME, methodName);
	}

}
