/*
 * Central lookup for the server's services. Every getter except the KMIP template one stores the
 * service in a static field on first call. All those getters are static synchronized, so they
 * share the lock on the ServiceFactory class: a service is never built twice, and while one
 * constructor runs, every other getter waits. If a constructor throws, the field stays null and
 * the next call tries again. Most services wrap a new provider implementation, but the sign, MAC
 * and opaque-object services are built without one, the key store service is its implementation,
 * and the scheduler service wraps an existing instance.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.spi.KMIPServiceSpi;
import com.ibm.tklm.server.api.spi.KMIPrngSpi;
import com.ibm.tklm.server.api.spi.impl.AgentServiceImpl;
import com.ibm.tklm.server.api.spi.impl.AliasHandleServiceImpl;
import com.ibm.tklm.server.api.spi.impl.AppAuthorizationServiceImpl;
import com.ibm.tklm.server.api.spi.impl.AuthorizationServiceImpl;
import com.ibm.tklm.server.api.spi.impl.BackupServiceImpl;
import com.ibm.tklm.server.api.spi.impl.CertificateOperationServiceImpl;
import com.ibm.tklm.server.api.spi.impl.ChangeSetServiceImpl;
import com.ibm.tklm.server.api.spi.impl.ClientServiceImpl;
import com.ibm.tklm.server.api.spi.impl.ConfigServiceImpl;
import com.ibm.tklm.server.api.spi.impl.ConflictResolutionServiceImpl;
import com.ibm.tklm.server.api.spi.impl.DeviceServiceImpl;
import com.ibm.tklm.server.api.spi.impl.DeviceTypeKeyImpl;
import com.ibm.tklm.server.api.spi.impl.ExportServiceImpl;
import com.ibm.tklm.server.api.spi.impl.FileTransferServiceImpl;
import com.ibm.tklm.server.api.spi.impl.GroupServiceImpl;
import com.ibm.tklm.server.api.spi.impl.ImportServiceImpl;
import com.ibm.tklm.server.api.spi.impl.InfoServiceImpl;
import com.ibm.tklm.server.api.spi.impl.InstanceServiceImpl;
import com.ibm.tklm.server.api.spi.impl.KMIPEncryptDecryptImpl;
import com.ibm.tklm.server.api.spi.impl.KMIPTemplateServiceImpl;
import com.ibm.tklm.server.api.spi.impl.KMTObjectServiceImpl;
import com.ibm.tklm.server.api.spi.impl.KerberosConfigServiceImpl;
import com.ibm.tklm.server.api.spi.impl.KeyGroupServiceImpl;
import com.ibm.tklm.server.api.spi.impl.KeyOperationServiceImpl;
import com.ibm.tklm.server.api.spi.impl.KeyPairOperationServiceImpl;
import com.ibm.tklm.server.api.spi.impl.KeyServerServiceImpl;
import com.ibm.tklm.server.api.spi.impl.KeyStoreServiceImpl;
import com.ibm.tklm.server.api.spi.impl.MachineIdentityServiceImpl;
import com.ibm.tklm.server.api.spi.impl.MasterKeyMgmtServiceImpl;
import com.ibm.tklm.server.api.spi.impl.MasterKeyReceiverServiceImpl;
import com.ibm.tklm.server.api.spi.impl.MasterKeyTransmitterServiceImpl;
import com.ibm.tklm.server.api.spi.impl.MultiMasterServiceImpl;
import com.ibm.tklm.server.api.spi.impl.NodeServiceImpl;
import com.ibm.tklm.server.api.spi.impl.PendingAutoServiceImpl;
import com.ibm.tklm.server.api.spi.impl.ReplicationConfigServiceImpl;
import com.ibm.tklm.server.api.spi.impl.ReplicationServiceImpl;
import com.ibm.tklm.server.api.spi.impl.TemplateServiceImpl;
import com.ibm.tklm.server.scheduler.SchedulerService;

/**
 * Hands out the server's services. Each service is made once, over its provider implementation,
 * and the same instance is returned from then on; only the KMIP template service is made per call.
 */
public class ServiceFactory {

	/**
	 * All these fields start null and are read and written only inside the synchronized getters
	 * below.
	 */
	private static AgentService agentService;
	private static AliasHandleService aliasHandleService;
	private static AppAuthorizationService appAuthorizationService;
	private static AuthorizationService authorizationService;
	private static BackupService backupService;
	private static CertificateOperationService certificateOperationService;
	private static ChangeSetService changeSetService;
	private static ClientService clientService;
	private static ConfigService configService;
	private static ConflictResolutionService conflictResolutionService;
	private static DeviceService deviceService;
	private static DeviceTypeKeyService deviceTypeKeyService;
	private static ExportService exportService;
	private static FileTransferService fileTransferService;
	private static GroupService groupService;
	private static ImportService importService;
	private static InfoService infoService;
	private static InstanceService instanceService;
	private static KMIPEncryptDecryptService kmipEncryptDecryptService;
	private static KMIPRandomNumberGenerationService kmipRandomNumberGenerationService;
	/**
	 * Holds the pending map of multi-part sign and verify requests, so every caller of
	 * getKMIPSignService shares that state.
	 */
	private static KMIPSignService kmipSignService;
	private static KMIPMACService kmipMACService;
	private static KMIPService kmipService;
	private static KMTObjectOperationService kmtObjectOperationService;
	private static KerberosConfigService kerberosConfigService;
	private static KeyGroupService keyGroupService;
	private static KeyOperationService keyOperationService;
	private static KeyPairOperationService keyPairOperationService;
	private static KeyServerService keyServerService;
	private static KeyStoreService keyStoreService;
	private static MachineIdentityService machineIdentityService;
	private static MasterKeyMgmtService masterKeyMgmtService;
	private static MasterKeyReceiverService masterKeyReceiverService;
	private static MasterKeyTransmitterService masterKeyTransmitterService;
	private static MultiMasterService multiMasterService;
	private static NodeService nodeService;
	private static OpaqueObjectOperationService opaqueObjectOperationService;
	private static PendingAutoService pendingAutoService;
	private static ReplicationConfigService replicationConfigService;
	private static ReplicationService replicationService;
	private static TaskSchedulerService taskSchedulerService;
	private static TemplateService templateService;

	/**
	 * Checking the field and assigning it under the class lock means concurrent first calls all
	 * receive the same object.
	 */
	public static synchronized AgentService getAgentService() throws KLMException {
		if (agentService == null) {
			agentService = new AgentService(new AgentServiceImpl());
		}
		return agentService;
	}

	public static synchronized AliasHandleService getAliasHandleService() throws KLMException {
		if (aliasHandleService == null) {
			aliasHandleService = new AliasHandleService(new AliasHandleServiceImpl());
		}
		return aliasHandleService;
	}

	public static synchronized AppAuthorizationService getAppAuthorizationService() throws KLMException {
		if (appAuthorizationService == null) {
			appAuthorizationService = new AppAuthorizationService(new AppAuthorizationServiceImpl());
		}
		return appAuthorizationService;
	}

	/**
	 * ReplicationServiceFactory and OpaqueObjectOperationService both get the authorization
	 * service through here, so they share this instance.
	 */
	public static synchronized AuthorizationService getAuthorizationService() throws KLMException {
		if (authorizationService == null) {
			authorizationService = new AuthorizationService(new AuthorizationServiceImpl());
		}
		return authorizationService;
	}

	public static synchronized BackupService getBackupService() throws KLMException {
		if (backupService == null) {
			backupService = new BackupService(new BackupServiceImpl());
		}
		return backupService;
	}

	public static synchronized CertificateOperationService getCertOperationService() throws KLMException {
		if (certificateOperationService == null) {
			certificateOperationService = new CertificateOperationService(new CertificateOperationServiceImpl());
		}
		return certificateOperationService;
	}

	public static synchronized ChangeSetService getChangeSetService() throws KLMException {
		if (changeSetService == null) {
			changeSetService = new ChangeSetService(new ChangeSetServiceImpl());
		}
		return changeSetService;
	}

	public static synchronized ClientService getClientService() throws KLMException {
		if (clientService == null) {
			clientService = new ClientService(new ClientServiceImpl());
		}
		return clientService;
	}

	/**
	 * Separate from the ConfigService inside getReplicationConfigService, which is built over
	 * ReplicationConfigServiceImpl; the two share no provider.
	 */
	public static synchronized ConfigService getConfigService() throws KLMException {
		if (configService == null) {
			configService = new ConfigService(new ConfigServiceImpl());
		}
		return configService;
	}

	public static synchronized ConflictResolutionService getConflictResolutionService() throws KLMException {
		if (conflictResolutionService == null) {
			conflictResolutionService = new ConflictResolutionService(new ConflictResolutionServiceImpl());
		}
		return conflictResolutionService;
	}

	public static synchronized DeviceService getDeviceService() throws KLMException {
		if (deviceService == null) {
			deviceService = new DeviceService(new DeviceServiceImpl());
		}
		return deviceService;
	}

	public static synchronized DeviceTypeKeyService getDeviceTypeKeyService() throws KLMException {
		if (deviceTypeKeyService == null) {
			deviceTypeKeyService = new DeviceTypeKeyService(new DeviceTypeKeyImpl());
		}
		return deviceTypeKeyService;
	}

	public static synchronized ExportService getExportService() throws KLMException {
		if (exportService == null) {
			exportService = new ExportService(new ExportServiceImpl());
		}
		return exportService;
	}

	public static synchronized FileTransferService getFileTransferService() throws KLMException {
		if (fileTransferService == null) {
			fileTransferService = new FileTransferService(new FileTransferServiceImpl());
		}
		return fileTransferService;
	}

	public static synchronized GroupService getGroupService() throws KLMException {
		if (groupService == null) {
			groupService = new GroupService(new GroupServiceImpl());
		}
		return groupService;
	}

	public static synchronized ImportService getImportService() throws KLMException {
		if (importService == null) {
			importService = new ImportService(new ImportServiceImpl());
		}
		return importService;
	}

	public static synchronized InfoService getInfoService() throws KLMException {
		if (infoService == null) {
			infoService = new InfoService(new InfoServiceImpl());
		}
		return infoService;
	}

	public static synchronized InstanceService getInstanceService() throws KLMException {
		if (instanceService == null) {
			instanceService = new InstanceService(new InstanceServiceImpl());
		}
		return instanceService;
	}

	public static synchronized KMIPEncryptDecryptService getKMIPEncryptionDecryptionService() throws KLMException {
		if (kmipEncryptDecryptService == null) {
			kmipEncryptDecryptService = new KMIPEncryptDecryptService(new KMIPEncryptDecryptImpl());
		}
		return kmipEncryptDecryptService;
	}

	/**
	 * The provider here is a new KMIPrngSpi.
	 */
	public static synchronized KMIPRandomNumberGenerationService getKMIPRandomNumberGenerationService() throws KLMException {
		if (kmipRandomNumberGenerationService == null) {
			kmipRandomNumberGenerationService = new KMIPRandomNumberGenerationService(new KMIPrngSpi());
		}
		return kmipRandomNumberGenerationService;
	}

	/**
	 * Built with no provider argument; the service does its signing itself and keeps its
	 * multi-part state in this one object.
	 */
	public static synchronized KMIPSignService getKMIPSignService() throws KLMException {
		if (kmipSignService == null) {
			kmipSignService = new KMIPSignService();
		}
		return kmipSignService;
	}

	/**
	 * Also built with no provider argument.
	 */
	public static synchronized KMIPMACService getKMIPMACService() throws KLMException {
		if (kmipMACService == null) {
			kmipMACService = new KMIPMACService();
		}
		return kmipMACService;
	}

	/**
	 * The provider is an anonymous empty subclass, so every provider call uses the methods
	 * KMIPServiceSpi itself defines. KMIPSignService reads its keys through this instance.
	 */
	public static synchronized KMIPService getKMIPService() throws KLMException {
		if (kmipService == null) {
			kmipService = new KMIPService(new KMIPServiceSpi() {
			});
		}
		return kmipService;
	}

	/**
	 * A new instance on each call: the template service keeps the caller set by setContextInfo.
	 */
	public static KMIPTemplateService getKMIPTemplateService() throws KLMException {
		// Not synchronized and not cached: no static field is touched, and each call pairs a new
		// service with a new KMIPTemplateServiceImpl.
		return new KMIPTemplateService(new KMIPTemplateServiceImpl());
	}

	public static synchronized KMTObjectOperationService getKMTObjectService() throws KLMException {
		if (kmtObjectOperationService == null) {
			kmtObjectOperationService = new KMTObjectOperationService(new KMTObjectServiceImpl());
		}
		return kmtObjectOperationService;
	}

	public static synchronized KerberosConfigService getKerberosConfigService() throws KLMException {
		if (kerberosConfigService == null) {
			kerberosConfigService = new KerberosConfigService(new KerberosConfigServiceImpl());
		}
		return kerberosConfigService;
	}

	public static synchronized KeyGroupService getKeyGroupService() throws KLMException {
		if (keyGroupService == null) {
			keyGroupService = new KeyGroupService(new KeyGroupServiceImpl());
		}
		return keyGroupService;
	}

	public static synchronized KeyOperationService getKeyOperationService() throws KLMException {
		if (keyOperationService == null) {
			keyOperationService = new KeyOperationService(new KeyOperationServiceImpl());
		}
		return keyOperationService;
	}

	public static synchronized KeyPairOperationService getKeyPairOperationService() throws KLMException {
		if (keyPairOperationService == null) {
			keyPairOperationService = new KeyPairOperationService(new KeyPairOperationServiceImpl());
		}
		return keyPairOperationService;
	}

	public static synchronized KeyServerService getKeyServerService() throws KLMException {
		if (keyServerService == null) {
			keyServerService = new KeyServerService(new KeyServerServiceImpl());
		}
		return keyServerService;
	}

	/**
	 * KeyStoreService is an interface, so the implementation object itself is stored and returned,
	 * with no wrapper.
	 */
	public static synchronized KeyStoreService getKeyStoreService() throws KLMException {
		if (keyStoreService == null) {
			keyStoreService = new KeyStoreServiceImpl();
		}
		return keyStoreService;
	}

	/**
	 * One instance whose provider serves every caller of machine and device management.
	 */
	public static synchronized MachineIdentityService getMachineIdentityService() throws KLMException {
		if (machineIdentityService == null) {
			machineIdentityService = new MachineIdentityService(new MachineIdentityServiceImpl());
		}
		return machineIdentityService;
	}

	public static synchronized MasterKeyMgmtService getMasterKeyMgmtService() throws KLMException {
		if (masterKeyMgmtService == null) {
			masterKeyMgmtService = new MasterKeyMgmtService(new MasterKeyMgmtServiceImpl());
		}
		return masterKeyMgmtService;
	}

	public static synchronized MasterKeyReceiverService getMasterKeyReceiverService() throws KLMException {
		if (masterKeyReceiverService == null) {
			masterKeyReceiverService = new MasterKeyReceiverService(new MasterKeyReceiverServiceImpl());
		}
		return masterKeyReceiverService;
	}

	public static synchronized MasterKeyTransmitterService getMasterKeyTransmitterService() throws KLMException {
		if (masterKeyTransmitterService == null) {
			masterKeyTransmitterService = new MasterKeyTransmitterService(new MasterKeyTransmitterServiceImpl());
		}
		return masterKeyTransmitterService;
	}

	public static synchronized MultiMasterService getMultiMasterService() throws KLMException {
		if (multiMasterService == null) {
			multiMasterService = new MultiMasterService(new MultiMasterServiceImpl());
		}
		return multiMasterService;
	}

	public static synchronized NodeService getNodeService() throws KLMException {
		if (nodeService == null) {
			nodeService = new NodeService(new NodeServiceImpl());
		}
		return nodeService;
	}

	/**
	 * Built with no provider; the service reaches the data store through APIUtil itself.
	 */
	public static synchronized OpaqueObjectOperationService getOpaqueObjectOperationService() throws KLMException {
		if (opaqueObjectOperationService == null) {
			opaqueObjectOperationService = new OpaqueObjectOperationService();
		}
		return opaqueObjectOperationService;
	}

	/**
	 * One shared instance over PendingAutoServiceImpl.
	 */
	public static synchronized PendingAutoService getPendingAutoService() throws KLMException {
		if (pendingAutoService == null) {
			pendingAutoService = new PendingAutoService(new PendingAutoServiceImpl());
		}
		return pendingAutoService;
	}

	/**
	 * The ReplicationConfigServiceImpl given here is used both for the inherited configuration
	 * calls and for the replication entries.
	 */
	public static synchronized ReplicationConfigService getReplicationConfigService() throws KLMException {
		if (replicationConfigService == null) {
			replicationConfigService = new ReplicationConfigService(new ReplicationConfigServiceImpl());
		}
		return replicationConfigService;
	}

	/**
	 * One shared instance over ReplicationServiceImpl.
	 */
	public static synchronized ReplicationService getReplicationService() throws KLMException {
		if (replicationService == null) {
			replicationService = new ReplicationService(new ReplicationServiceImpl());
		}
		return replicationService;
	}

	public static synchronized TaskSchedulerService getTaskSchedulerService() throws KLMException {
		if (taskSchedulerService == null) {
			// Wraps the object returned by SchedulerService.getInstance instead of building a new
			// implementation.
			taskSchedulerService = new TaskSchedulerService(SchedulerService.getInstance());
		}
		return taskSchedulerService;
	}

	/**
	 * Same lazy pattern: the first call builds the service over a new TemplateServiceImpl, and
	 * later calls get that instance.
	 */
	public static synchronized TemplateService getTemplateService() throws KLMException {
		if (templateService == null) {
			templateService = new TemplateService(new TemplateServiceImpl());
		}
		return templateService;
	}
}
