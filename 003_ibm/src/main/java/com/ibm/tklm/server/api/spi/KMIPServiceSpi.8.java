package com.ibm.tklm.server.api.spi;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.State;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.MachineIdentityService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.GroupServiceImpl;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Properties;

import javax.security.auth.Subject;

/**
 * Base for KMIP service operations. Certificates issued for a KMIP session are linked to the
 * client that owns the session's certificate, and DS5K devices are limited to keys in their alias
 * group.
 */
public abstract class KMIPServiceSpi {

	protected DataStoreLocal store = null;
	protected CertificateOperationService certService;

	private static
    KMSDebug debug = KMSDebug.getInstance();

    private static
        String CLASS_NAME = KMIPServiceSpi.class.getName();

	private static Subject serverSubject = null;
	
	/*----------------------------------------------------------------------------------*/
    /* KMIPServiceSpi:certify                                                            */
    /*----------------------------------------------------------------------------------*/
	/**
	 * Performs the KMIP certify request.
	 * @param publicKeyUniqueID - Unique Identifier of Public Key. Only used if we are not requesting the generation of a Key Pair.
	 * @param certificateRequestType - An enumeration defining the format of the request data.
	 * @param vNames - Names for the certificate
	 * @param tklmAttrs - TKLM specific attributes
	 * @param certificateRequest - string format for Certificate Request for PKCS#10, SPKAC, and CRM message types
	 * @param serverSuppliedAttrs - Some attributes in Specification Attribute Type.
	 * @param usrSession  - A valid UserSession object
	 *
	 * @return   KMIPObject - A {@link KMIPObject} returned by the certificate operation
     *
	 * @exception Various KLMExceptions
	 */
	
	public KMIPObject certify(String publicKeyUniqueID,
			int certificateRequestType,
			Name[] vNames,
			Attribute[] tklmAttrs,
			byte[] certificateRequest,
			ArrayList<Attribute> serverSuppliedAttrs,
			KLMUserSession usrSession) 
			throws KLMException {

		final String methodName = "certify";
        debug.entry("klmapi", CLASS_NAME, "certify");
        KMIPObject kmipObject = null;
        String certUUID = null;
        // Only a KMIP session carries the certificate UUID. For any other session type the new
        // certificate is returned without a client association.
        if (usrSession instanceof KMIPUserSession) {
        	certUUID = ((KMIPUserSession) usrSession).getCertUUID();
        }
        kmipObject = certService.certify(publicKeyUniqueID, certificateRequestType, 
				vNames, tklmAttrs, certificateRequest, serverSuppliedAttrs, usrSession);
    	if (certUUID != null) {
    		//Need to make the client (using certUUID) to be associated
    		//just like the SymmetricKey object
    		KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
    		KMTObject kmtObject = null;
    		// If no client is registered for the session certificate, only a trace is written and
    		// the certificate is still returned.
    		if (kmtClientKeyCertRelation != null) {
    			// The certificate is stored as a KMT object of CERTIFICATE type in the "KMT_KEY"
    			// table, with no name, the same way symmetric keys are tracked.
    			kmtObject = createKeyKMTObjectInstance(kmipObject, null, KMTObjectTypeEnum.CERTIFICATE.getType(), "KMT_KEY");
    			// The object row is added before the relation that refers to its UUID.
    			store.addKMTObject(kmtObject);
    			KMTObjectToClientRelation relObj = createObjectToClientRelationObject(kmtClientKeyCertRelation.getClientUUID(), kmtObject.getUuid());
    			store.addKMTObjectToClientRelation(relObj);
    			debug.trace("klmapi", CLASS_NAME, "certify", "Added Object " + kmtObject.getUuid() + " to Client " + kmtClientKeyCertRelation.getClientUUID());
    		} else {
    			debug.trace("klmapi", CLASS_NAME, "certify", "Unable to find Client for CertUUID=" + certUUID);
    		}
    	}
        debug.exit("klmapi", CLASS_NAME, "certify");
        return kmipObject;
	}

	/*----------------------------------------------------------------------------------*/
	/* KMIPServiceSpi:recertify                                                         */
	/*----------------------------------------------------------------------------------*/
	/**
	 * Performs the KMIP recertify request.
	 * @param publicKeyUniqueID - Unique Identifier of Public Key. Only used if we are not requesting the generation of a Key Pair.
	 * @param certificateRequestType - An enumeration defining the format of the request data.
	 * @param offset - Offset used for the validity dates of the new certificate
	 * @param vNames - Names for the certificate
	 * @param tklmAttrs - TKLM specific attributes
	 * @param certRequest - string format for Certificate Request for PKCS#10, SPKAC, and CRM message types
	 * @param serverSuppliedAttrs - Some attributes in Specification Attribute Type.
	 * @param usrSession  - A valid UserSession object
	 *
	 * @return   KMIPObject - A {@link KMIPObject} returned by the certificate operation
     *
	 * @exception Various KLMExceptions
	 */
	public KMIPObject recertify(String publicKeyUniqueID, int certificateRequestType, Integer offset,
			Name[] vNames, Attribute[] tklmAttrs, byte[] certRequest, ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession usrSession)
			throws KLMException {
		
		final String methodName = "recertify";
		
		String certUUID = null;
		if (usrSession instanceof KMIPUserSession) {
			certUUID = ((KMIPUserSession) usrSession).getCertUUID();
		}
		KMIPObject kmipObject = certService.recertify(publicKeyUniqueID, certificateRequestType, offset, vNames, tklmAttrs, certRequest, 
				serverSuppliedAttrs, usrSession);
		
		if (certUUID != null) {
			// Need to make the client (using certUUID) to be associated
			// just like the SymmetricKey object
			KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
			KMTObject kmtObject = null;
			if (kmtClientKeyCertRelation != null) {
				// The association here matches certify: the object is stored as CERTIFICATE in
				// "KMT_KEY", and the relation is added only after the object.
				kmtObject = createKeyKMTObjectInstance(kmipObject, null, KMTObjectTypeEnum.CERTIFICATE.getType(), "KMT_KEY");

				store.addKMTObject(kmtObject);
				KMTObjectToClientRelation relObj = createObjectToClientRelationObject(kmtClientKeyCertRelation.getClientUUID(), kmtObject
						.getUuid());
				store.addKMTObjectToClientRelation(relObj);
				debug.trace("klmapi", CLASS_NAME, methodName, "Added Object " + kmtObject.getUuid() + " to Client "
						+ kmtClientKeyCertRelation.getClientUUID());
			} else {
				// A missing client is only traced, and the recertified object is still returned.
				debug.trace("klmapi", CLASS_NAME, methodName, "Unable to find Client for CertUUID=" + certUUID);
			}
		}
		return kmipObject;
	}

	/*-----------------------------------------------------------------------------------------------*/
	/* KMIPServiceSpi:checkDS5KKeyAccess                                                                */
	/*-----------------------------------------------------------------------------------------------*/
	/**
	 * Verifies that a DS5K device may access the given key: the key must be a member of the
	 * group named by the device's symbolic alias and, when machine affinity is enabled, the
	 * device must be associated with the requesting machine.
	 * @param deviceMetadata - metadata of the requesting device
	 * @param keyUUID - UUID of the key being accessed
	 * @exception KLMAuthorizationException if access is not allowed
	 */
	private void checkDS5KKeyAccess(DeviceMetadata deviceMetadata, String keyUUID)
			throws KLMException {
		
		debug.entry("klmapi", CLASS_NAME, "checkDS5KKeyAccess");

		// check to see if we are dealing with DS5K or not

		String deviceGroup = deviceMetadata.getDeviceGroup();

		KLMDeviceType deviceType = null;

		if (deviceGroup != null) {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			deviceType = dataStore.lookupDeviceType(deviceGroup);
		}

		// ds5k base family is DS5K. If we are not dealing with the 
		// DS5K then there is no enforcement

		if ((deviceType != null) && (deviceType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()))
			return;

		if ((deviceGroup != null) && (deviceType != null) ) {

			try {
				final DeviceService devService = ServiceFactory.getDeviceService();
				final String dsn = deviceMetadata.getDeviceSerialNumber();
				// The device lookups run through the helper with serverSubject rather than
				// directly. Checked exceptions come back wrapped in PrivilegedActionException,
				// which the catch below unwraps.
				final KLMDevice dvc = (KLMDevice) PrivilegedExceptionActionExecutionHelper.getInstance()
		                .runAsSpecified(serverSubject, new PrivilegedExceptionAction() {
		                public Object run() throws Exception {
		                    return devService.getDeviceEntry(null, dsn);
		                    }
		                });

				final int devType = dvc.getDeviceType();
				Properties devProps = (Properties) PrivilegedExceptionActionExecutionHelper.getInstance()
		                .runAsSpecified(serverSubject, new PrivilegedExceptionAction() {
		                public Object run() throws Exception {
		                    return devService.getDeviceTypeAttributes(null, devType);
		                    }
		                });
				String tightDS5KKeyAccess = null;
		        final String tightenDSKKeyAccess = "device.tightenDS5KKeyAccess";

		        if (devProps!=null) {
		        	tightDS5KKeyAccess = devProps.getProperty(tightenDSKKeyAccess);
		        }

		        debug.trace("klmapi", CLASS_NAME, "checkDS5KKeyAccess", "tightenDSKKeyAccess = " + tightDS5KKeyAccess);

		        // if property is false, then just exit (i.e. do not enforce the DS5K key access policy)
		        if ((tightDS5KKeyAccess != null) && ("false".equals(tightDS5KKeyAccess)))
		              return;
		  			
		        String dvcSymAlias = dvc.getSymAlias();
		        
		        GroupServiceImpl grpSvcImpl = new GroupServiceImpl();
		        KLMGroup thisGroup = new KLMGroup();
		        thisGroup.setGroupName(dvcSymAlias);
		        thisGroup.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
		        
		        // The key group is found by the device's symbolic alias and the KEY group type. A
		        // device whose alias names no key group is refused with CTGKM3096E.
		        thisGroup = grpSvcImpl.getGroup(thisGroup);
		        
		        if (thisGroup == null) {
		        	// raise exception - group with device symbolic alias name is not in the database
		            debug.trace("klmapi", CLASS_NAME, "checkDS5KKeyAccess", "Cannot find Group - " + dvcSymAlias + " in the database");
		            throw new KLMAuthorizationException("CTGKM3096E");
		        }
		          
		        String thisGroupUUID = thisGroup.getUuid();
		        boolean memExists = grpSvcImpl.memberExists(keyUUID, thisGroupUUID);      
		        
		        // if there is not membership in the list throw authorization exception
		        if (!memExists) {
		        	debug.trace("klmapi", CLASS_NAME, "checkDS5KKeyAccess", "Device with DSN - " + dsn + " cannot access key with UUID = " +  keyUUID);
		        	// CTGKM3097E covers both a key outside the device's group and a failed machine
		        	// affinity check, so the two cases differ only in the trace.
		        	throw new KLMAuthorizationException("CTGKM3097E");
		        }
		        
		        // now check machine affinity property. If it is turned on, then we should verify
		        // that the device is affined to the machine specified in this request
		        String machAffinity = null;
		        final String enableAffinity = "device.enableMachineAffinity";

		        if (devProps!=null) {
		              machAffinity = devProps.getProperty(enableAffinity);
		        }

		        debug.trace("klmapi", CLASS_NAME, "checkDS5KKeyAccess", "machAffinity = " + machAffinity);


		        // Machine affinity is the opposite default: it is on only for "true" in any letter
		        // case, and off when the property is absent.
		        boolean isMachAffinity = "true".equalsIgnoreCase(machAffinity);


		        if (isMachAffinity)
		        {
		        	final MachineIdentityService machService = ServiceFactory.getMachineIdentityService();
		        	final String machineID = deviceMetadata.getMachineID();
		        	final String machineText = deviceMetadata.getMachineText();
		        	Boolean ok = (Boolean) 
		        				PrivilegedExceptionActionExecutionHelper.getInstance()
        		                .runAsSpecified(serverSubject, new PrivilegedExceptionAction() {
        		                public Object run() throws Exception {
        		                        // The device UUID comes from the entry fetched by serial
        		                        // number, and the machine ID and text come from the
        		                        // request metadata.
        		                        return machService.isMachineAffinity(null, dvc.getDeviceUuid(), 
        		                        								machineID, machineText);
        		                        }
        		                });

		        	// if it is not Machine Affined throw Authorization exception
		        	if (!ok) {
		        		debug.trace("klmapi", CLASS_NAME, "checkDS5KKeyAccess", "Device with DSN - " + dsn + " has machineAffinity turned on, but is not associated  with the machine with ID - " + machineID);
		        		throw new KLMAuthorizationException("CTGKM3097E");
		        	}
		        }



		     } catch (PrivilegedActionException e) {
                 Exception ke = e.getException();
                 debug.trace("klmapi", CLASS_NAME, "checkDS5KKeyAccess", ke);
                 if (!(ke instanceof KLMAuthorizationException)) {
                         ke = new KLMAuthorizationException(ke);
                 }
                 throw (KLMAuthorizationException) ke;
     		 } 	
		}
	}

	/*-----------------------------------------------------------------------------------------------*/
	/* KMIPServiceSpi:isLeaseAppropriate                                                             */
	/*-----------------------------------------------------------------------------------------------*/
	/**
	 * Determines whether a lease applies to the given KMIPObject.
	 * @param kobj - a {@link KMIPObject} reference
	 * @return boolean - true if kobj is a key, certificate, secret data or split key object
	 *         whose state is neither compromised nor destroyed
	 */
	private boolean isLeaseAppropriate(KMIPObject kobj) {
		
		boolean answer = false;
		
		if (kobj != null) {
			ObjectType.ObjectTypes type = kobj.getObjectType().getObjectType();
			if (type.equals(ObjectType.ObjectTypes.SYMMETRIC_KEY)
					|| type.equals(ObjectType.ObjectTypes.PUBLIC_KEY)
					|| type.equals(ObjectType.ObjectTypes.PRIVATE_KEY)
					|| type.equals(ObjectType.ObjectTypes.CERTIFICATE)
					|| type.equals(ObjectType.ObjectTypes.SECRET_DATA)
					|| type.equals(ObjectType.ObjectTypes.SPLIT_KEY)) {
			    State state = kobj.getState2();
			    if (state != null) {
			    	// The state value is compared as an int against StateType ordinals. This
			    	// relies on StateType declaration order matching the state codes.
			    	State.StateValue sv = (State.StateValue) (Object) state.getValue();
			    		if (sv.getIntValue() != StateType.COMPROMISED.ordinal()
			    				&& sv.getIntValue() != StateType.DESTROYED.ordinal()
			    				&& sv.getIntValue() != StateType.DESTROYED_COMPROMISED.ordinal())
			    			answer = true;
			    		else
			    			answer = false;
			    }
			}
		}
		
		return answer;
	}
	
	/*-----------------------------------------------------------------------------------------------*/
	/* KMIPServiceSpi:addLeaseName                                                             */
	/*-----------------------------------------------------------------------------------------------*/
	/**
	 * Appends the lease time attribute name.
	 * @param  inputAttrNames  Array of currently asked for attributes.
	 * @return the new array of attribute names.
	 */

	private String[] addLeaseName(String[] inputAttrNames) {
				
		int size = 0;
		
		if (inputAttrNames != null)
			size = inputAttrNames.length;
		
		// A null input is treated as empty. For example, {"Name", "State"} becomes a 3-element
		// array ending in the lease time name, and null becomes a 1-element array. The result is
		// always a new array, and duplicates are not checked.
		String[] answer = new String[size+1];
		
		// put the lease on to the end of the array
		if (inputAttrNames != null)
			System.arraycopy(inputAttrNames, 0, answer, 0, size);
		answer[size] = Attribute.Types.LEASE_TIME.getName();
		
		return answer;
	}

	/*-----------------------------------------------------------------------------------------------*/
	/* KMIPServiceSpi:addOriginalCreationDate                                                   */
	/*-----------------------------------------------------------------------------------------------*/
	/**
	 * Appends the Original Creation Date attribute name.
	 * @param  inputAttrNames  Array of currently asked for attributes.
	 * @return the new array of attribute names.
	 */

	private String[] addOriginalCreationDate(String[] inputAttrNames) {
				
		int size=0;
		
		if (inputAttrNames != null)
			size = inputAttrNames.length;
		
		// Like addLeaseName, a null input gives a 1-element array, and n names give n + 1 with the
		// original creation date name last.
		String[] answer = new String[size+1];
		
		// put the original creation date attribute on to the end of the array
		if (inputAttrNames != null)
			System.arraycopy(inputAttrNames, 0, answer, 0, size);
		answer[size] = Attribute.Types.ORIGINAL_CREATION_DATE.getName();
		
		return answer;
	}

	/*-----------------------------------------------------------------------------------------------*/
	/* KMIPServiceSpi:addOldCertificateIssuer                                                   */
	/*-----------------------------------------------------------------------------------------------*/
	/**
	 * Appends the Old Certificate Issuer attribute name.
	 *
	 * @param  inputAttrNames  Array of currently asked for attributes.
	 * @return the new array of attribute names.
	 */

	private String[] addOldCertificateIssuer(String[] inputAttrNames) {
				
		int size=0;
		
		if (inputAttrNames != null)
			size = inputAttrNames.length;
		
		// A null input gives a 1-element array, and n names give n + 1 with the old certificate
		// issuer name last.
		String[] answer = new String[size+1];
		
		// put the old certificate issuer attribute on to the end of the array
		if (inputAttrNames != null)
			System.arraycopy(inputAttrNames, 0, answer, 0, size);
		answer[size] = Attribute.Types.OLD_CERTIFICATE_ISSUER.getName();
		
		return answer;
	}
	
	/*-----------------------------------------------------------------------------------------------*/
	/* KMIPServiceSpi:addOldCertificateSubject                                                       */
	/*-----------------------------------------------------------------------------------------------*/
	/**
	 * Appends the Old Certificate Subject attribute name.
	 *
	 * @param  inputAttrNames  Array of currently asked for attributes.
	 * @return the new array of attribute names.
	 */

	private String[] addOldCertificateSubject(String[] inputAttrNames) {
				
		int size=0;
		
		if (inputAttrNames != null)
			size = inputAttrNames.length;
		
		// A null input gives a 1-element array, and n names give n + 1 with the old certificate
		// subject name last.
		String[] answer = new String[size+1];
		
		// put the old certificate subject attribute on to the end of the array
		if (inputAttrNames != null)
			System.arraycopy(inputAttrNames, 0, answer, 0, size);
		answer[size] = Attribute.Types.OLD_CERTIFICATE_SUBJECT.getName();
		
		return answer;
	}

	/*-----------------------------------------------------------------------------------------------*/
	/* KMIPServiceSpi:addOldCertificateIdentifier                                                       */
	/*-----------------------------------------------------------------------------------------------*/
	/**
	 * Appends the Old Certificate Identifier attribute name.
	 *
	 * @param  inputAttrNames  Array of currently asked for attributes.
	 * @return the new array of attribute names.
	 */

	private String[] addOldCertificateIdentifier(String[] inputAttrNames) {
				
		int size=0;
		
		if (inputAttrNames != null)
			size = inputAttrNames.length;
		
		// A null input gives a 1-element array, and n names give n + 1 with the old certificate
		// identifier name last.
		String[] answer = new String[size+1];
		
		// put the old certificate identifier attribute on to the end of the array
		if (inputAttrNames != null)
			System.arraycopy(inputAttrNames, 0, answer, 0, size);
		answer[size] = Attribute.Types.OLD_CERTIFICATE_IDENTIFIER.getName();
		
		return answer;
	}
	
	/*----------------------------------------------------------------------------------*/
	/* KMIPServiceSpi: createKeyKMTObjectInstance                                       */
	/*----------------------------------------------------------------------------------*/

	private KMTObject createKeyKMTObjectInstance(KMIPObject kmipObject, String keyName, int type, String tableType){
		KMTObject object = new KMTObject();
		// The KMT record reuses the KMIP object's UUID, so the stored object and its client
		// relation point at the returned object.
		object.setUuid(kmipObject.getUUID());
		object.setType(type);
		object.setTypeTable(tableType);
		object.setName(keyName);
		return object;
	}
	
}
