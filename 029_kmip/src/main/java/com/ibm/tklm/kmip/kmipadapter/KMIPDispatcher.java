package com.ibm.tklm.kmip.kmipadapter;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.ThumbCredential;
import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPClientIdentification;
import com.ibm.tklm.kmip.KMIPDispatcherInterface;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.KMIPTKLMSessionContext;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.adapter.TKLMDeviceMediaInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPCredential;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.payloads.KMIPCheckResponse;
import com.ibm.tklm.kmip.payloads.KMIPCreateRequest;
import com.ibm.tklm.kmip.payloads.KMIPErrorResponse;
import com.ibm.tklm.kmip.payloads.KMIPPendingResponse;
import com.ibm.tklm.kmip.payloads.KMIPRequestPayload;
import com.ibm.tklm.kmip.payloads.KMIPResponsePayload;
import com.ibm.tklm.kmip.stub.SSLRequestProcessor;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.P2PPolicyProcessor;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The Class KMIPDispatcher provides a default implementation
 * of the KMIPDispatcherInterface by loading a class
 * that implements KLMAdapterInterface to perform KMIP
 * services requested by the inbound client.
 */
public class KMIPDispatcher implements KMIPDispatcherInterface {

    /** The logger. */
    private static Logger logger = Logger.getLogger(KMIPDispatcher.class.getName());

    // The KLM adapter.
    protected KLMAdapterInterface klmAdapter;

	/**
	 * Set by init and instantiated once per request. init must run before process or the P2P
	 * methods.
	 */
	protected Class<?> session;
    
    private String  CLASS_NAME = this.getClass().getName();
    protected DeviceService deviceService;

    private  P2PPolicyProcessor p2pPolicyProcessor;
    
    protected CertificateOperationService certOpService;
    /**
     * Read from the P2P family's attributes as the default and stored on each P2P group as that
     * group's own setting.
     */
    final String DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING = "AddNewCertsToPending";
    private static final String P2P_HOST = "Owner";
    private static final String P2P_PEER = "Partner";
    /**
     * Group attribute holding the WWNN an owner declared for its peer. Peer requests must match
     * it.
     */
    private static final String PEER_WWNN_ATTRIBUTE_NAME = "group.peer.wwnn";
    private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");



	/**
     * Instantiates a new kMIP dispatcher.
     */
    public KMIPDispatcher() {
        super();
        
        try {
			deviceService = ServiceFactory.getDeviceService();
			certOpService = ServiceFactory.getCertOperationService();
			p2pPolicyProcessor = new P2PPolicyProcessor();
        } catch (KLMException e) {
			e.printStackTrace();
        }

    }

    /**
     * Inits the KMIP dispatcher with the given properties.
     * 
     * @param props
     * 
     * @throws Exception
     */
    @Override
    public void init(Properties props) throws Exception {
    	
    	// Create instance of the KLMAdapter.
        String adapterClassName = props.getProperty("KLMAdapter");
        // The adapter class name is required. Its class must have a public no-argument constructor
        // and implement KLMAdapterInterface, or the cast fails.
        if (adapterClassName == null)
            throw new Exception(Messages.getString("KMIPDispatcher.1")); //$NON-NLS-1$
        logger.info(Messages.getString("KMIPDispatcher.2") + adapterClassName); //$NON-NLS-1$

        Class<?> k = Class.forName(adapterClassName);
        klmAdapter = (KLMAdapterInterface) k.newInstance();
        // The adapter receives the same properties, so adapter settings live in the dispatcher's
        // configuration.
        klmAdapter.init(props);

        // The session context defaults to the base KMIPSessionContext class. The P2P methods cast
        // the context to KMIPTKLMSessionContext, so they need a configured class that is one.
        String sessionContextClassName = props.getProperty(
                "KMIPSessionContext", "com.ibm.tklm.kmip.KMIPSessionContext");
        logger.info(Messages.getString("KMIPDispatcher.5") + sessionContextClassName); //$NON-NLS-1$
        session = Class.forName(sessionContextClassName);
    }

    /**
     * Handle the KMIP request.
     * 
     * @param msg
     * @return KMIPMessage
     * @throws Exception
     */
    @Override
    public KMIPMessage process(KMIPMessage msg,
    		KMIPClientIdentification clientIdentification) throws Exception {

        // Only request messages are accepted
        if (!msg.isRequest()) 
            throw new KMIPException(4,
                    Messages.getString("KMIPDispatcher.0")); //$NON-NLS-1$

        // Each request gets a new context from the class configured in init, so no per-request
        // state is shared between calls.
        KMIPSessionContext context = (KMIPSessionContext) session.newInstance();
        context.init(msg,clientIdentification);

        KMIPMessage response = null;
        try {
            klmAdapter.startTransaction(context);
        } catch (KMIPException ke) {
            ArrayList<KMIPBatchItem> inputBatchItems = msg.getBatchItems();
            int countItems = 0;        	

            // An empty batch is rejected outright, not answered with an empty response.
            if ((inputBatchItems == null) || (inputBatchItems.size() < 1))
                throw new KMIPException(4,
                        KMIPText.getErrorFieldIsNull("KMIPText.FIELD_BATCH_ITEM")); 

            KMIPHeader header = msg.getHeader();
            countItems = inputBatchItems.size();
            ArrayList<KMIPBatchItem> responseBatchItems = new ArrayList<KMIPBatchItem>(countItems);
            Integer continuation = header.getBatchErrorContinuationOption();
            // If the header has no continuation option, it is treated as 2, stop. Only option 1
            // gives an error item for every request item. For example, 3 items with no option give
            // a single error item.
            if (continuation == null) continuation = 2;

            for (int i = 0; i < countItems; i++) {	
                KMIPBatchItem item = inputBatchItems.get(i);
                Integer op = item.getOperation();
                responseBatchItems.add(new KMIPBatchItem(op.intValue(), item
                        .getUniqueMessageID(), new KMIPErrorResponse(op
                                .intValue(), 3, ke.getResultMessage())));
                if (continuation.intValue() != 1) break;
            }
            response = new KMIPMessage(KMIPHeader.createResponseHeader(header),
                    responseBatchItems);
        }
        // processMessage runs only when the transaction started.
        try {
            if (response == null)
                response = processMessage(context, msg);
        } finally {
            // endTransaction runs for both the normal response and the error response built after a
            // failed start. It also runs, with a null response, if processMessage throws.
            klmAdapter.endTransaction(context, response);
        }
        return response;
    }
    @Override
    public int processDeviceGroupCreation(KMIPClientIdentification clientID, KMIPCredential kmipCredential, KMIPMessage msg) throws KMIPException{
        String   METHOD_NAME =  "processDeviceGroupCreation";
        logger.entry("kmipmessage", CLASS_NAME, "processDeviceGroupCreation");
    	 TKLMDeviceMediaInformation dmi = null;
         Integer op = null;
         String deviceGroup = null; 
         String deviceGroupFamily = null;
         String peerWWNNValue = null;
         int  objectType = 0;
         String   wwnInHex = null; 
         KLMDeviceType devicetype = null;
     	 // Every certificate imported by the P2P flow goes into this key store.
     	 String keyStoreName = "defaultKeyStore";
     	 KLMKeyStore keyStore = new KLMKeyStore();
		 int returnCode = 1;		 
		keyStore.setKeyStoreName(keyStoreName);  
		KMIPSessionContext context = null;
		KMIPUserSession userSession = null;
		
	       
	        try {
				context = (KMIPSessionContext) session.newInstance();
				 context.init(msg, clientID);	
				 userSession = fillInKMIPUserSession(context); 
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			}        	
	       
     
		// Group name, family and peer WWNN come from the device metadata in the KMIP credential,
		// not from the message.
		dmi = new TKLMDeviceMediaInformation(kmipCredential);
		DeviceMetadata deviceMeta = dmi.getDeviceMetadata();
		if (deviceMeta != null) {
			//get device group 
			deviceGroup = deviceMeta.getDeviceGroup();
			//get device group family 
			deviceGroupFamily = deviceMeta.getDeviceGroupFamily();
			//get peer world wide node name
			peerWWNNValue = deviceMeta.getWorldWideName();
			
		}
		
		logger.debug("processDeviceGroupCreation; deviceGroupFamily = " + deviceGroupFamily);
		logger.debug("processDeviceGroupCreation; deviceGroup = " + deviceGroup);
		logger.debug("processDeviceGroupCreation; peerWWNNValue = " + peerWWNNValue);
		// The group name is checked before the family. A request that names no family still needs
		// a group name that passes this character check.
		boolean isValidChars = APIUtil.isAlphaNumericUnderscoreOnly(deviceGroup);
		if (!isValidChars){
			throw new KMIPException(3,
    				tpr.getFormattedString("CTGKM3277E", new Object[]{deviceGroup}));
		}
		//deviceGroupFamily not found so return code = 0
		if (deviceGroupFamily == null){
			returnCode = 0;
			return returnCode;
		}
		//deviceGroupFamily is existing and it is not p2p then throw exception
		if (deviceGroupFamily != null && 
				!deviceGroupFamily.equals(KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.getFamilyName())){
			throw new KMIPException(3,
    				tpr.getString("CTGKM3267E"));
		}
		//deviceGroupFamily is existing but deviceGroup is not found then throw exception
		if (deviceGroup == null){
			throw new KMIPException(3,
    				tpr.getString("CTGKM3267E"));
		}

		// The first certificate of the client chain is the one imported into the group and read
		// for its WWN.
		X509Certificate clientCert = (X509Certificate)clientID.getCertificates()[0];
		boolean valueOfAddNewCertsToPendingP2PFamily = false;
		try {
			
			//Read value of "DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING" attribute of base device family
			Properties deviceGrpAttributes = APIUtil.getDataStore().
						getDeviceTypeAttributes(KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal());
			// The family-level flag is true when the attribute is absent or is exactly "true". Any
			// other value, including "TRUE" or "yes", makes it false.
			if (!deviceGrpAttributes.containsKey(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING) ||
				(deviceGrpAttributes.containsKey(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING) && 
				 "true".equals(deviceGrpAttributes.getProperty(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING))))
			{
				valueOfAddNewCertsToPendingP2PFamily = true;
			}
			logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, 
					"valueOfAddNewCertsToePending : " + valueOfAddNewCertsToPendingP2PFamily);
			// Reading the WWN happens inside this try, so a certificate without a usable SAN is
			// reported as CTGKM3252E.
			wwnInHex = readSANFromClientCert(clientCert);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new KMIPException(3,
    				tpr.getString("CTGKM3252E"));
		}
		
		// A failed lookup is treated the same as a missing group: devicetype stays null. The
		// create branch then makes the group, and the peer branch rejects the request.
		try {
			//look up device group for existence
			devicetype = deviceService.lookupDeviceType(userSession, deviceGroup);
		} catch (Exception ex ) {
			// The device group may not exist yet; proceed without it
			logger.debug("processDeviceGroupCreation; deviceGroup doesn't exist");
		}

		ArrayList<KMIPBatchItem> inputBatchItems = msg.getBatchItems();
        
        // The P2P flow requires exactly one batch item. Zero or several items get the same "batch
        // item is null" error.
        if ((inputBatchItems == null) || (inputBatchItems.size() != 1))
            throw new KMIPException(4,
                KMIPText.getErrorFieldIsNull("KMIPText.FIELD_BATCH_ITEM")); 
        KMIPBatchItem item = inputBatchItems.get(0);
        op = item.getOperation();		
        logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Operation Int is : " + op);
        // Only a create carries an object type. For other operations objectType stays 0, and the
        // checks below use only the operation code.
        if (op == 1){
        	KMIPRequestPayload request = (KMIPRequestPayload)item.getPayload();
        	KMIPCreateRequest req = (KMIPCreateRequest)request;
        	objectType = req.getObjectType();
        }
        if (deviceGroupFamily != null && deviceGroup != null){
        	// In the dispatch switch below, 1 is create, 8 is locate, 10 is get and 24 is query.
        	// Per KMIP, object type 2 is a symmetric key. A create of a symmetric key by a P2P
        	// client makes this client the owner of the group.
        	if(op == 1 && objectType == 2){
        		
        		// An owner must name its peer's WWNN, except when it is the same device; that case
        		// is handled below.
        		if (peerWWNNValue == null) {
        			throw new KMIPException(3,
        				tpr.getFormattedString("CTGKM3278E", new Object[]{deviceGroup}));
        		}

        		// The policy rules run before anything is created, so a rule failure leaves no
        		// partial group or certificate.
        		checkPreDeviceGroupCreationRules(userSession, deviceGroup, P2P_HOST);

        		KLMDeviceType createdDeviceType = null;
        		try {
        			logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, 
        					"Parameters are satisfied. Need to create device group");
        			boolean isOwnerExistsForExistentDeviceGroup = false;
        			if( devicetype != null ) {
        				isOwnerExistsForExistentDeviceGroup = p2pPolicyProcessor.isOwnerExist(userSession, devicetype.getName());
        			}
        			// Because owner existence is only queried for an existing group, a new group
        			// is created exactly when the lookup above found none. An existing group with
        			// an owner is rejected. An existing group without one is reused as is.
        			if( (devicetype == null) && (!isOwnerExistsForExistentDeviceGroup) ) {
        				KLMDeviceType deviceType = new KLMDeviceType();
        				deviceType.setBaseDeviceFamily(KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal());
        				deviceType.setName(deviceGroup);
        				deviceType.setRoleName(deviceGroup);
        				Properties extendedProperties = new Properties();
        				// Groups created here are marked to allow KMIP delete.
        				extendedProperties.setProperty("enableKMIPDelete", "true");
        				deviceType.setExtendedProperties(extendedProperties);

        				createdDeviceType = deviceService.createDeviceType(userSession, deviceType);
        				logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Device Group created : "+createdDeviceType.getInstanceId());	        			
        			}
        			else if ((devicetype != null) && isOwnerExistsForExistentDeviceGroup) {
        				throw new KMIPException(3,
        						tpr.getFormattedString("CTGKM3275E", new Object[]{deviceGroup}));
        			}
        			else {
        				createdDeviceType = devicetype;
        			}

        			KLMClientCertificate klmClientCert = new KLMClientCertificate();
        			// The same certificate object is reused for the Partner import below, with
        			// only its alias changed.
        			klmClientCert.setCertificateMaterial(clientCert);
        			klmClientCert.setDeviceType(createdDeviceType.getInstanceId());
        			String certUUID = null;
        			// This string is taken before the branch and stored on the new group at the
        			// end of the block. Later peer requests then read the group's own setting (see
        			// the attribute check in the peer branch) rather than the family default at
        			// that time.
        			String valueOfAddNewCertsToPendingP2PFamilyStr = ""+ valueOfAddNewCertsToPendingP2PFamily;
        			// When pending is off, the owner certificate is imported as trusted under the
        			// alias "<group>_Owner". The device record's attributes then take that alias
        			// and the client's WWN.
        			if (valueOfAddNewCertsToPendingP2PFamily == false ){
        				klmClientCert.setAlias(deviceGroup + "_" + P2P_HOST);
        				klmClientCert.setTrusted(1);
        				certUUID = certOpService.importCertificate(userSession,
        						keyStore, klmClientCert,
        						clientCert, deviceGroup);
        				logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Certificate added as Trusted Cert");
        				KLMCertificate cert = certOpService.searchCertificate(userSession, certUUID);
        				String[] attributeTypes = {"description", "worldwideName", "aliasOne"};
        				String[] attributeValues = {"Owner", wwnInHex, cert.getAlias()};
        				boolean result = deviceService.addDevice(userSession, cert.getAlias(), 
        					deviceGroup, attributeTypes, attributeValues);
        				logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME,
        						"P2P Device Group created and Device created successfully");
        				// When the peer WWNN in the request equals the client's own WWN, the same
        				// certificate is imported a second time under the "_Partner" alias, so the
        				// group holds both ends for channel-to-channel use. Otherwise the peer
        				// WWNN is saved on the group so that a later peer request can be matched
        				// against it.
        				if(peerWWNNValue.equalsIgnoreCase(wwnInHex)){
        					klmClientCert.setAlias(deviceGroup + "_" + P2P_PEER);
        					certUUID = certOpService.importCertificate(userSession,
        							keyStore, klmClientCert,
        							clientCert, deviceGroup);
        					logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Certificate added as Trusted Cert");
        					KLMCertificate cert2 = certOpService.searchCertificate(userSession, certUUID);
        					String[] attributeTypes2 = {"description", "worldwideName", "aliasOne"};
        					String[] attributeValues2 = {"Partner", wwnInHex, cert2.getAlias()};
        					result = deviceService.addDevice(userSession, cert2.getAlias(), 
        						deviceGroup, attributeTypes2, attributeValues2);
        					logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME,"partner created for channel to channel communication");
        				}
        	            else {
        	            	int attrResult = APIUtil.
        	            		getDataStore().addDeviceTypeAttribute(createdDeviceType.getInstanceId(),
        	            				PEER_WWNN_ATTRIBUTE_NAME, peerWWNNValue);
        	            	logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "attrResult : " + attrResult);
        	            }
        				
        			} else {
        				// In pending mode the owner certificate is queued through a privileged
        				// action run as the system identity, not imported as trusted. No Owner
        				// device record is created on this path. The peer WWNN is still stored so
        				// later peer requests can be checked.
        				SSLRequestProcessor.PrivilegedCertPushAction  certPushAction = new SSLRequestProcessor.PrivilegedCertPushAction(klmClientCert);		
        				certUUID = (String)ContextManagerFactory.getInstance().runAsSystem(certPushAction);

        				logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME,
        						"P2P Device Group created and certificate added to pending : " +
        								certUUID);
    	            	// Stored in pending mode whether or not the peer WWNN equals the client's
    	            	// own WWN.
    	            	int attrResult = APIUtil.
        	            		getDataStore().addDeviceTypeAttribute(createdDeviceType.getInstanceId(),
        	            				PEER_WWNN_ATTRIBUTE_NAME, peerWWNNValue);
        	            logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "attrResult : " + attrResult);	
        			}
        			
        			//add corresponding DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING Value of the deviceType
        			APIUtil.getDataStore().addDeviceTypeAttribute(createdDeviceType.getInstanceId(),
        					DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING, valueOfAddNewCertsToPendingP2PFamilyStr);
        		} catch (Exception ex) {
        			throw new KMIPException(3,
            				tpr.getString("CTGKM3268E"));
        		}
        	} else if (op == 1 && objectType != 2) {
        		logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, 
        				"Object type must be Symmetric key to create P2P Device Group");
        		throw new KMIPException(3,
        				tpr.getString("CTGKM3271E"));
        	} else if (op == 10 || op == 8 || op == 24 ) {
        		if( devicetype == null ) {
        			//device group does not exist
        			throw new KMIPException(3,
        					tpr.getString("CTGKM3269E"));
        		}
        		// The policy check gets the WWN from this client's certificate, not the peer WWNN
        		// sent in the request.
        		checkPreDeviceAdditionRules(userSession, deviceGroup, P2P_PEER, wwnInHex);
        		try {
        			//Read value of "DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING" attribute
        			Properties attributes = APIUtil.getDataStore().
        					getDeviceTypeAttributes(devicetype.getInstanceId());
        			boolean valueOfWWNNComparison = false;
        			String peerWWNNAttrValue = null;
        			// Only groups created with a recorded peer WWNN accept peers. A group created
        			// through the same-WWN path never stores this attribute, so peers are refused
        			// there.
        			if (!attributes.containsKey(PEER_WWNN_ATTRIBUTE_NAME)){
        				throw new KMIPException(3,
        						tpr.getFormattedString("CTGKM3279E", new Object[]{deviceGroup}));
        			}
        			peerWWNNAttrValue = attributes.getProperty(PEER_WWNN_ATTRIBUTE_NAME);
        			// The peer's WWN from its certificate must match the WWNN the owner recorded,
        			// ignoring case. For example "ab12" matches a stored "AB12". The exception
        			// thrown on mismatch is caught below and rethrown with reason 3.
        			if (!peerWWNNAttrValue.equalsIgnoreCase(wwnInHex)){
        				throw new KMIPException(3,
        						tpr.getFormattedString("CTGKM3279E", new Object[]{deviceGroup}));
        			}
        			boolean valueOfAddNewCertsToPending = false;
        			// The group's own attribute wins over the family value. If the group lacks it,
        			// the family value read at the top of the method applies. If the group has it
        			// with any value other than "true", certificates are imported as trusted.
        			if (!attributes.containsKey(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING)){
        				valueOfAddNewCertsToPending = valueOfAddNewCertsToPendingP2PFamily;
        			} 
        			else if (attributes.containsKey(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING) && 
        					"true".equals(attributes.getProperty(DEV_GROUP_ATTR_ADD_NEW_CERTS_TO_PENDING))){
        				valueOfAddNewCertsToPending = true;
        			}
        			logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, 
        					"valueOfAddNewCertsToePending : " + valueOfAddNewCertsToPending);
        			KLMClientCertificate klmClientCert = new KLMClientCertificate();
        			klmClientCert.setCertificateMaterial(clientCert);
        			// The peer's certificate is tied to the existing group's instance id.
        			klmClientCert.setDeviceType(devicetype.getInstanceId());
        			String certUUID = null;
        			
    				if (valueOfAddNewCertsToPending) {
        				SSLRequestProcessor.PrivilegedCertPushAction certPushAction = new SSLRequestProcessor.PrivilegedCertPushAction(klmClientCert);
        				certUUID = (String)ContextManagerFactory.getInstance().runAsSystem(certPushAction);									
    	    			logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, 
    						"Certificate added in newly Device Group" + certUUID);
        				// The pending result is signalled by throwing, after the certificate has
        				// already been queued. The catch below rethrows it with reason 3 and the
        				// same CTGKM3370I message, so the caller never sees reason 256 from here.
        				throw new KMIPException(256,
        						tpr.getString("CTGKM3370I"));
    				} else {
    					// Without pending, the peer certificate is imported as trusted under the
    					// alias "<group>_Partner" and registered as a device with the client's
    					// WWN.
    					klmClientCert.setAlias(deviceGroup + "_" + P2P_PEER);
    					klmClientCert.setTrusted(1);
    					certUUID = certOpService.importCertificate(userSession,
    							keyStore, klmClientCert,
    							clientCert, deviceGroup);
    					logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "Certificate added as Trusted Cert");
        				KLMCertificate cert = certOpService.searchCertificate(userSession, certUUID);
        				KLMDevice device = new KLMDevice();
        				device.setKeyAlias1(cert.getAlias());
        				device.setWwn(wwnInHex);
        				device.setSerialNumber(wwnInHex);
        				device.setDeviceType(cert.getDeviceType());
        				device.setDescription(P2P_PEER);							
        				String[] attributeTypes = {"description", "worldwideName", "aliasOne"};
        				String[] attributeValues = {P2P_PEER, wwnInHex, cert.getAlias()};
        				deviceService.addDevice(userSession, cert.getAlias(),
        						deviceGroup, attributeTypes, attributeValues);
    				}
        		} catch (Exception ex) {
        			// Every failure in the peer branch, including the CTGKM3279E checks above,
        			// reaches the caller with reason 3 and the original message.
        			throw new KMIPException(3, ex.getMessage());
        		}
        	}
        	else if (op != 10 && op != 8 && op != 24) {
        		logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, 
        				"Object type must be Symmetric key to add P2P Device Group");
        		throw new KMIPException(3,
        				tpr.getString("CTGKM3271E"));
        	}
        }
        
        logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, "returnCode = " + returnCode); 
        logger.exit("kmipmessage", CLASS_NAME, "processDeviceGroupCreation");
        return returnCode;
    }
    @Override
    public boolean isDeviceExistWithGivenWWNN(KMIPClientIdentification clientID, KMIPMessage msg) throws Exception{
        String   METHOD_NAME =  "isDeviceExistWithGivenWWNN";
        logger.entry("kmipmessage", CLASS_NAME, METHOD_NAME);

        boolean result = false;
        String   wwnInHex = null;
        
        try {
			// The WWN is read through the policy processor here, not through this class's
			// readSANFromClientCert.
			X509Certificate p2pCert = (X509Certificate)clientID.getCertificates()[0];
			wwnInHex = p2pPolicyProcessor.readSANFromClientCert(p2pCert);
			KMIPSessionContext context = null;
			KMIPUserSession userSession = null;
			try {
				context = (KMIPSessionContext) session.newInstance();
				 context.init(msg, clientID);	
				 userSession = fillInKMIPUserSession(context); 
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			}
			// The lookup uses the WWN from the client certificate. Any exception above or here
			// makes the method return false instead of failing.
			List<KLMDevice> devices = p2pPolicyProcessor.getAllDevicesForGivenWWNN(userSession, wwnInHex);
			if (devices.size() > 0) {
				logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, 
					"device found with given WWNN");
				result = true;
			}
		} catch (Exception ex) {
			logger.trace("kmipmessage", CLASS_NAME, METHOD_NAME, 
					"Object type must be Symmetric key to add P2P Device Group");
		}
        logger.exit("kmipmessage", CLASS_NAME, "isDeviceExistWithGivenWWNN");
        return result;
    }

    /**
     * Policy failures are passed on with reason 3 and the policy's message.
     */
    private void checkPreDeviceGroupCreationRules(KLMUserSession user, String deviceType,  final String clientType) throws KMIPException {
	     logger.entry("kmipmessage", CLASS_NAME, "checkPreDeviceGroupCreationRules");
	     try {
         p2pPolicyProcessor.preDeviceGroupCreationRules(user, deviceType, clientType);
	     } catch (KLMException e) {
	    	 e.printStackTrace();
	         throw new KMIPException(3, e.getMessage());
	     }
	     logger.exit("kmipmessage", CLASS_NAME, "checkPreDeviceAdditionRules");
    }

    /**
     * Policy failures are passed on with reason 3 and the policy's message.
     */
    private void checkPreDeviceAdditionRules(KLMUserSession user, String deviceType,  final String clientType, String peerWWNNValue) throws KMIPException {
	     logger.entry("kmipmessage", CLASS_NAME, "checkPreDeviceAdditionRules");
	     try {
          p2pPolicyProcessor.preDeviceAdditionRules(user, deviceType, clientType, peerWWNNValue);
	     } catch (KLMException e) {
	         throw new KMIPException(3, e.getMessage());
	     }
	     logger.exit("kmipmessage", CLASS_NAME, "checkPreDeviceAdditionRules");
   }
    
    private String readSANFromClientCert(X509Certificate cert) throws Exception {
    	Collection<?> alternateNames = cert.getSubjectAlternativeNames();
    	Object alternateNames1 = alternateNames.iterator().next();
    	String   wwnInHex = null;
    	// Only the first subject alternative name is read. It is a two-element list of type and
    	// value, and its value is cast to byte[] here, so a SAN entry whose value is a String
    	// fails with ClassCastException. A certificate with no SAN makes
    	// getSubjectAlternativeNames return null, and the iterator call then throws.
    	byte[] sanInBytes = (byte[]) ((List)alternateNames1).get(1);
    	String certSANinHEX = TKLMUtil.byteArrayToHexString(sanInBytes);
    	logger.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", 
       			"SAN for P2P type device group is : " + certSANinHEX);
    	// The WWN is the hex text after the first "0C17" in the hex form of the SAN value. For
    	// example "AB0C17CD" splits into ["AB", "CD"] and "CD" is returned. If the marker occurs
    	// again, only the segment up to that second occurrence is kept. String.split drops
    	// trailing empty strings, so a value that ends with the marker also gives fewer than two
    	// parts.
    	String[] sanBreakup = certSANinHEX.split("0C17");
    	if( sanBreakup.length < 2 ) {
        	// Exception failed ID field validation
            logger.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", 
                   "Certificate doesn't have valid Subject Alternative Name");
            // Without the marker the certificate cannot give a WWN. The caller at the owner path
            // turns this into CTGKM3252E.
            throw new KMIPException(4,
                   KMIPText.getErrorFieldIsNull("KMIPText.FIELD_BATCH_ITEM")); 
    	}
    	wwnInHex = sanBreakup[1] ;
    	logger.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", 
    			"WWN for P2P type device group is : " + wwnInHex);
    	return wwnInHex;
    }
	protected KMIPUserSession fillInKMIPUserSession(KMIPSessionContext context) throws KMIPException {
		String methodName="fillInKMIPUserSession";
		logger.entry("kmipserver", CLASS_NAME, methodName);

		// Both casts require the context to be a KMIPTKLMSessionContext. Any other context class
		// makes this throw ClassCastException.
		TKLMDeviceMediaInformation dmi = ((KMIPTKLMSessionContext) context).getDeviceMediaInformation();
		ThumbCredential thumb = ((KMIPTKLMSessionContext) context).getThumbThing();
		KMIPUserSession usrContext = new KMIPUserSession();
		
		// The cert UUID is copied only when the context has a client identification.
		if(context.getClientIdentification() != null){
			usrContext.setCertUUID(context.getClientIdentification().getCertUUID());
		}

		// Device metadata takes precedence over the thumb credential. With neither, the session
		// has no credentials and only the cert UUID, if any.
		if(dmi != null && dmi.getDeviceMetadata() != null){
			logger.trace("kmipserver", CLASS_NAME, methodName, "setting devicemetadata as cred");
			DeviceMetadata dm = dmi.getDeviceMetadata();
			usrContext.setCreds(dm);
		}else if(thumb != null){
			logger.trace("kmipserver", CLASS_NAME, methodName, "setting cred as cert");
			// set user session's creds attribute to thumb's objectAsString
			usrContext.setCreds(thumb.getValueAsString());
		}else{
			logger.trace("kmipserver", CLASS_NAME, methodName, "Warning:client cert is not supplied.");
		}


		logger.exit("kmipserver", CLASS_NAME, methodName);
		return usrContext;
	}

    /**
     * KMIP dispatcher does process message.
     * 
     * @param context
     *            the context
     * @param msg
     *            the msg
     * 
     * @return the trn response
     * 
     * @throws KMIPException
     *             the kMIP exception
     */
    protected KMIPMessage processMessage(KMIPSessionContext context,
            KMIPMessage msg) throws KMIPException {

        ArrayList<KMIPBatchItem> batchItems = msg.getBatchItems();
        if (batchItems == null)
            // Generate exception
            throw new KMIPException(4,
                    KMIPText.getErrorFieldIsNull("KMIPText.FIELD_BATCH_ITEM")); //$NON-NLS-1$

        KMIPHeader header = msg.getHeader();

        // Build the response message here.
        //
        int batchItemCount = batchItems.size();
        // A header batch count that differs from the real item count is only logged. Processing
        // uses the actual list size.
        if (batchItemCount != header.getBatchCount())
            logger.error(MessageFormat.format(
                    Messages.getString("KMIPDispatcher.9"), //$NON-NLS-1$
                    batchItemCount, header.getBatchCount()));

        int batchErrorContinuation = context.getBatchErrorContinuation();
        // batch error continuation option: 1 = continue, 2 = stop, 3 = undo
        if (3 == batchErrorContinuation) checkIsUndoSupported(msg, context);

        // The batch items are passed to the KMIP adapter one at a time.
        // After a failed item the batch error continuation option decides
        // whether to stop, continue or undo.
        ArrayList<KMIPBatchItem> responseBatchItems = new ArrayList<KMIPBatchItem>(
                batchItemCount);
        for (int i = 0; i < batchItemCount; i++) {
            boolean batchItemProcessed = false;
            KMIPBatchItem bi = batchItems.get(i);
            if (bi.isRequest()) {
                try {
                    KMIPBatchItem r = processBatchItem(bi, context);
                    if (r == null) throw new Exception(Messages
                            .getString("KMIPDispatcher.7")); //$NON-NLS-1$
                    batchItemProcessed = true;
                    responseBatchItems.add(r);
                    // Result status 0 means success. On failure, option 2 stops the loop, leaving
                    // later items without a response, option 3 hands over to undo, and option 1
                    // moves on to the next item.
                    if (r.getResultStatus().intValue() == 0)
                        continue; // execute each subsequent request (if any)
                    else if (batchErrorContinuation == 2) break;
                    else if (batchErrorContinuation == 3)
                        return undo(msg, r, responseBatchItems, context);
                    // Otherwise continue
                } catch (Exception e) {
                    logger.error(MessageFormat.format(Messages
                            .getString("KMIPDispatcher.10"), bi.toString()), e); //$NON-NLS-1$
                    // The flag stops a second response for an item whose result was already added,
                    // for example when undo throws after the add.
                    if (!batchItemProcessed) {
                        if (e instanceof KMIPException) {
                            responseBatchItems.add(new KMIPBatchItem(bi
                                    .getOperation(), bi.getUniqueMessageID(),
                                    ((KMIPException) e).getResultReason(),
                                    ((KMIPException) e).getResultMessage()));
                        } else {
                            // Exceptions other than KMIPException become an item with reason 256
                            // and the exception's message.
                            responseBatchItems.add(new KMIPBatchItem(bi
                                    .getOperation(), bi.getUniqueMessageID(),
                                    256, e
                                    .getMessage()));
                        }
                    }
                    if (context.getBatchErrorContinuation() == 2)
                        break;
                }
            } else
            // A batch item that is not a request gets an error response.
            {
                String err = Messages.getString("KMIPDispatcher.11"); //$NON-NLS-1$
                logger.error(err);
                // A batch item that is not a request gets reason 7 and honours stop the same way
                // as a failed item.
                responseBatchItems.add(new KMIPBatchItem(bi.getOperation(), bi
                        .getUniqueMessageID(), 7,
                        err));
                if (context.getBatchErrorContinuation() == 2)
                    break;
            }
        }
        // Return the response with the correct header.
        return new KMIPMessage(KMIPHeader.createResponseHeader(header),
                responseBatchItems);
    }

    /**
     * KMIP dispatcher does check is undo supported.
     * 
     * @param req
     *            the req
     * @param context
     *            the context
     * 
     * @throws KMIPException
     *             the kMIP exception
     */
    protected void checkIsUndoSupported(KMIPMessage req, KMIPSessionContext context) throws KMIPException {
        throw new KMIPException(8, MessageFormat
        .format(Messages.getString("KMIPDispatcher.17"), //$NON-NLS-1$
        		"Undo in a batch"));
    }

    /**
     * KMIP dispatcher does undo.
     * 
     * @param req
     *            the req
     * @param errorResponse
     *            the error response
     * @param responseBatchItems
     *            the response batch items
     * @param context
     *            the context
     * 
     * @return the trn response
     * 
     * @throws KMIPException
     *             the kMIP exception
     */
    protected KMIPMessage undo(KMIPMessage req, KMIPBatchItem errorResponse,
            ArrayList<KMIPBatchItem> responseBatchItems, KMIPSessionContext context)
            throws KMIPException {

        // Undo is not supported by this dispatcher
        throw new KMIPException(8, MessageFormat
        .format(Messages.getString("KMIPDispatcher.17"), //$NON-NLS-1$
        		"Undo in a batch"));
    }

    /**
     * KMIP dispatcher does process batch item.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the context
     * 
     * @return the trn batch item
     * 
     * @throws KMIPException
     *             the kMIP exception
     */
    protected KMIPBatchItem processBatchItem(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException {

        int operation = bi.getOperation();
        // This runs outside the try below, so its exception reaches processMessage and becomes an
        // error item for this operation.
        checkNonAuthdOperation(operation, context);
        
        // Dispatch the operation to its handler; unrecognized operations
        // get an error response from handleUnrecognized.

        try {
            KMIPResponsePayload responsePayload = null;
            switch (operation) {
            case 1:
                responsePayload = create(bi, context);
                break;
            case 2:
                responsePayload = createKeyPair(bi, context);
                break;
            case 3:
                responsePayload = register(bi, context);
                break;
            case 4:
                responsePayload = rekey(bi, context);
                break;
            case 5:
                responsePayload = deriveKey(bi, context);
                break;
            case 6:
                responsePayload = certify(bi, context);
                break;
            case 7:
                responsePayload = recertify(bi, context);
                break;
            case 8:
                responsePayload = locate(bi, context);
                break;
            case 9:
                responsePayload = check(bi, context);
                break;
            case 10:
                responsePayload = get(bi, context);
                break;
            case 11:
                responsePayload = getAttributes(bi, context);
                break;
            case 12:
                responsePayload = getAttributeList(bi, context);
                break;
            case 13:
                responsePayload = addAttribute(bi, context);
                break;
            case 14:
                responsePayload = modifyAttribute(bi, context);
                break;
            case 15:
                responsePayload = deleteAttribute(bi, context);
                break;
            case 16:
                responsePayload = obtainLease(bi, context);
                break;
            case 17:
                responsePayload = getUsageAllocation(bi, context);
                break;
            case 18:
                responsePayload = activate(bi, context);
                break;
            case 19:
                responsePayload = revoke(bi, context);
                break;
            case 20:
                responsePayload = destroy(bi, context);
                break;
            case 21:
                responsePayload = archive(bi, context);
                break;
            case 22:
                responsePayload = recover(bi, context);
                break;
            case 23:
                responsePayload = validate(bi, context);
                break;
            case 24:
                responsePayload = query(bi, context);
                break;
            case 25:
                responsePayload = cancel(bi, context);
                break;
            case 26:
                responsePayload = poll(bi, context);
                break;
            case 27:
                responsePayload = notify(bi, context);
                break;
            case 28:
                responsePayload = put(bi, context);
                break;
            case 31:
                responsePayload = encrypt(bi, context);
                break;
            case 32:
                responsePayload = decrypt(bi, context);
                break;
            case 33:
                responsePayload = sign(bi, context);
                break;
            case 34:
                responsePayload = verify(bi, context);
                break;
            case 35:
                responsePayload = mac(bi, context);
                break;
            case 36:
                responsePayload = macVerify(bi, context);
                break;
            case 37:
                responsePayload = rngRetrieve(bi, context);
                break;
            case 38:
                responsePayload = rngSeed(bi, context);
                break;
            case 39:
                responsePayload = hash(bi, context);
                break;
            // Codes with no case, such as 29, 30 or anything above 39, get an error payload
            // instead of an exception. The batch then treats them like any failed item.
            default:
                responsePayload = handleUnrecognized(bi, context);
                break;
            }
            return new KMIPBatchItem(bi.getOperation(), bi
                    .getUniqueMessageID(), responsePayload);
        } catch (KMIPPendingException p) {
            // Return a pending response if the client supports it,
            // otherwise an error response.
            logger.debug(Messages.getString("KMIPDispatcher.14")); //$NON-NLS-1$
            return new KMIPBatchItem(bi.getOperation(), bi
                    .getUniqueMessageID(), handlePendingException(p, operation,
                    context));
        } catch (KMIPCheckException c) {
            // A failed check is returned as a check response for this item.
            logger.debug(Messages.getString("KMIPDispatcher.15")); //$NON-NLS-1$
            return new KMIPBatchItem(bi.getOperation(), bi
                    .getUniqueMessageID(), new KMIPCheckResponse(c));
        }
    }

    /**
     * Checks that the operation is allowed when the client supplied
     * no certificate; only query is allowed then.
     * 
     * @param operation
     *            the operation
     * @param context
     *            the context
     * 
     * @throws KMIPException
     *             the kMIP exception
     */
    protected void checkNonAuthdOperation(int operation, KMIPSessionContext context) throws KMIPException
    {
    	//This method is called for every batch item so keep
    	//the checks in here cheap
    	
    	if(context.getClientIdentification().getCertificates() == null )
    	{
    		// Without a client certificate only query (24) is allowed. Every other operation is
    		// refused with reason 3.
    		switch(operation) {
    		
    		case 24:
                logger.debug("Query operation allowed if client cert is not provided");                
    			//break out of switch statement and execute operation
                break;
    		default:
            //any other operation without authentication is not allowed
            logger.debug("operation "+ operation + " is not allowed if client cert is not provided");
            
    		throw new KMIPException(3, Messages.getString("KMIPDispatcher.20"));
                
        }	
    	}
    }

    /**
     * KMIP dispatcher does encrypt.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload encrypt(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.encrypt(bi, context);
    }

    /**
     * KMIP dispatcher does decrypt.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload decrypt(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.decrypt(bi, context);
    }

    /**
     * KMIP dispatcher does rng seed.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    private KMIPResponsePayload rngSeed(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        // Unlike most handlers, the two RNG handlers are private, so subclasses cannot override
        // them.
        return klmAdapter.rngSeed(bi, context);
    }

    /**
     * KMIP dispatcher does rng retrieve.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    private KMIPResponsePayload rngRetrieve(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.rngRetrieve(bi, context);
    }

    /**
     * KMIP dispatcher does sign.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload sign(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.sign(bi, context);
    }

    /**
     * KMIP dispatcher does verify.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload verify(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.verify(bi, context);
    }

    /**
     * KMIP dispatcher does hash.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload hash(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.hash(bi, context);
    }

    /**
     * KMIP dispatcher does mac.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload mac(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.mac(bi, context);
    }

    /**
     * KMIP dispatcher does mac verify.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload macVerify(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.macVerify(bi, context);
    }

    /**
     * KMIP dispatcher does create.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload create(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.create(bi, context);
    }

    /**
     * KMIP dispatcher does create key pair.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload createKeyPair(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.createKeyPair(bi, context);
    }

    /**
     * KMIP dispatcher does register.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload register(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.register(bi, context);
    }

    /**
     * KMIP dispatcher does rekey.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload rekey(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.rekey(bi, context);
    }

    /**
     * KMIP dispatcher does derive key.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload deriveKey(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.deriveKey(bi, context);
    }

    /**
     * KMIP dispatcher does certify.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload certify(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.certify(bi, context);
    }

    /**
     * KMIP dispatcher does recertify.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload recertify(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.recertify(bi, context);
    }

    /**
     * KMIP dispatcher does locate.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload locate(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.locate(bi, context);
    }

    /**
     * KMIP dispatcher does check.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     * @throws KMIPCheckException
     *             the kMIP check exception
     */
    protected KMIPResponsePayload check(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException, KMIPCheckException {
        return klmAdapter.check(bi, context);
    }

    /**
     * KMIP dispatcher does get.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload get(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.get(bi, context);
    }

    /**
     * KMIP dispatcher does get attributes.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload getAttributes(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.getAttributes(bi, context);
    }

    /**
     * KMIP dispatcher does get attribute list.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload getAttributeList(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.getAttributeList(bi, context);
    }

    /**
     * KMIP dispatcher does add attribute.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload addAttribute(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.addAttribute(bi, context);
    }

    /**
     * KMIP dispatcher does modify attribute.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload modifyAttribute(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.modifyAttribute(bi, context);
    }

    /**
     * KMIP dispatcher does delete attribute.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload deleteAttribute(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.deleteAttribute(bi, context);
    }

    /**
     * KMIP dispatcher does obtain lease.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload obtainLease(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.obtainLease(bi, context);
    }

    /**
     * KMIP dispatcher does get usage allocation.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload getUsageAllocation(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.getUsageAllocation(bi, context);
    }

    /**
     * KMIP dispatcher does activate.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload activate(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.activate(bi, context);
    }

    /**
     * KMIP dispatcher does revoke.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload revoke(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.revoke(bi, context);
    }

    /**
     * KMIP dispatcher does destroy.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload destroy(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.destroy(bi, context);
    }

    /**
     * KMIP dispatcher does archive.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload archive(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.archive(bi, context);
    }

    /**
     * KMIP dispatcher does recover.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload recover(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.recover(bi, context);
    }

    /**
     * KMIP dispatcher does validate.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload validate(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.validate(bi, context);
    }

    /**
     * KMIP dispatcher does query.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload query(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.query(bi, context);
    }

    /**
     * KMIP dispatcher does cancel.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPPendingException
     *             the kMIP pending exception
     */
    protected KMIPResponsePayload cancel(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPPendingException {
        return klmAdapter.cancel(bi, context);
    }

    /**
     * KMIP dispatcher does poll.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     * @throws KMIPCheckException
     *             the kMIP check exception
     */
    protected KMIPResponsePayload poll(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException,
            KMIPCheckException {
        return klmAdapter.poll(bi, context);
    }

    /**
     * KMIP dispatcher does notify.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     */
    protected KMIPResponsePayload notify(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException {
        return klmAdapter.notify(bi, context);
    }

    /**
     * KMIP dispatcher does put.
     * 
     * @param bi
     *            the bi
     * @param context
     *            the params
     * 
     * @return the trn response payload
     * 
     * @throws KMIPException
     *             the kMIP exception
     */
    protected KMIPResponsePayload put(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException {
        return klmAdapter.put(bi, context);
    }

    /**
     * Handles an operation that has no dedicated handler.
     */
    protected KMIPResponsePayload handleUnrecognized(KMIPBatchItem bi,
            KMIPSessionContext context) throws KMIPException {
        // Return an error response naming the unrecognized operation.
        int op = bi.getOperation();
        String opString = Utilities.getOperationAsString(op);
        logger.error(MessageFormat.format(Messages
                .getString("KMIPDispatcher.16"), //$NON-NLS-1$
                opString));
        // The unrecognized operation is answered with reason 5 and the operation's name in the
        // message.
        return new KMIPErrorResponse(op, 5,
        		MessageFormat
                .format(Messages.getString("KMIPDispatcher.17"), //$NON-NLS-1$
                		opString));
    }

    /**
     * Handle pending exception.
     * 
     * @param p
     *            the p
     * @param operation
     *            the operation
     * @param context
     *            the context
     * 
     * @return the k mip pending response
     * 
     * @throws KMIPException
     *             the k mip exception
     */
    protected KMIPResponsePayload handlePendingException(KMIPPendingException p,
            int operation, KMIPSessionContext context) throws KMIPException {
        // Send back a pending response if the client supports
        // asynchronous operations.
        if (context.clientSupportsAsynchronous())
            return new KMIPPendingResponse(p);
        logger.error(Messages.getString("KMIPDispatcher.8")); //$NON-NLS-1$
        return new KMIPErrorResponse(operation, 5,
                Messages.getString("KMIPDispatcher.18")); //$NON-NLS-1$
    }

}
