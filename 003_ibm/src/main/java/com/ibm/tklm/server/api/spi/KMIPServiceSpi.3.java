package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TooManyValuesException;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.exception.kmip.ObjectArchivedException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.Locatev13Response;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPTemplateService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.OpaqueObjectOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.AuditHelper;
import com.ibm.tklm.server.api.kmip.StateHelper;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

import javax.security.auth.Subject;

public abstract class KMIPServiceSpi {

	// the key service
	protected KeyOperationService keyService;
	// the certificate service
	protected CertificateOperationService certService;
	// the opaque object service
	protected OpaqueObjectOperationService opaqueObjectService;
	// the authorization service
	protected AuthorizationService authzService = null;
	protected KMIPDataStoreLocal kmipStore = null;
	protected DataStoreLocal store = null;

	private static KMSDebug debug = KMSDebug.getInstance();
	private static String CLASS_NAME = KMIPServiceSpi.class.getName();
	// Authenticated Server Subject used for PrivilegedAction
	private static Subject serverSubject = null;
	// client service
	private ClientService clientSvc;
	private static final String DEFAULT_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();

	public void destroy(final String uuidS, KLMUserSession context)
			throws KMIPException {
		String methodName = "destroy(String, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);
		KLMOperation op = KLMOperation.KMIPObj_Delete;

		KMIPObject obj = null;
		try {
			// The object kind is chosen by UUID prefix alone. A UUID that matches no prefix is
			// reported as item-not-found and audited as a failed change.
			if (uuidS.startsWith("KEY")) {
				KLMKey key = null;
				if (context != null && context instanceof KMIPUserSession) {
					// For KMIP sessions the lookup runs as the server subject with a null context,
					// so the caller's own rights do not limit the search. Permission is checked
					// explicitly further down.
					key = (KLMKey) PrivilegedExceptionActionExecutionHelper
							.getInstance().runAsSpecified(
									serverSubject,
									new PrivilegedExceptionAction<KLMKey>() {
										@Override
										public KLMKey run() throws Exception {
											return keyService.searchKey(null,
													uuidS);
										}
									});
				} else {
					key = keyService.searchKey(context, uuidS);
				}
				if (key == null) {
					throw new ItemNotFoundException(
							"CTGKM3040E", new Object[] { uuidS });
				}
				obj = key;
				final KLMKey keyToDestroy = key;
				if (StateHelper.isArchived(key)) {
					throw new ObjectArchivedException();
				}
				Date now = TKLMUtil.formatDateToUTC(new Date());
				StateType stateType = StateHelper.getState(key, now);
				// Only PRE_ACTIVE, DEACTIVATED or COMPROMISED keys may be destroyed. Any other
				// state raises a plain KLMException, which the catch block turns into a
				// GeneralFailureException.
				if (!(StateType.PRE_ACTIVE.equals(stateType)
						|| StateType.DEACTIVATED.equals(stateType) || StateType.COMPROMISED
						.equals(stateType))) {
					throw new KLMException("WrongKeyLifecycleState");
				}

				// op switches from KMIPObj_Delete to KMIP_Destroy only after the state checks
				// pass, so a failure audit records whichever operation was current at that point.
				op = KLMOperation.KMIP_Destroy;
				authzService.checkPermission(context, op,
						new KMIPResourceObject(key));

				// destroy the key as the server subject
				PrivilegedExceptionActionExecutionHelper
						.getInstance()
						.runAsSpecified(
								serverSubject,
								new PrivilegedExceptionAction<Object>() {
									@Override
									public Object run() throws Exception {
										keyService.destroyKey(null, keyToDestroy);
										return null;
									}
								});
			} else if (uuidS.startsWith("K_SEC_DATA")) {
				boolean kmipCaller = context != null
						&& context instanceof KMIPUserSession;
				// Non-KMIP callers are checked for KMIPObj_Delete against an empty SecretData,
				// before the object is even looked up.
				if (!kmipCaller) {
					authzService.checkPermission(context, op,
							new KMIPResourceObject(new SecretData()));
				}
				SecretData secretData = kmipStore.getSecretData(uuidS,
						KmipEntityInterface.LOOKUP_TYPE.UUID.name());
				if (secretData == null) {
					throw new ItemNotFoundException("CTGKM3040E",
							new Object[] { uuidS });
				}
				obj = secretData;
				// check KMIP destroy privileges
				if (kmipCaller) {
					if (StateHelper.isArchived(secretData)) {
						throw new ObjectArchivedException();
					}
					Date now = Calendar.getInstance().getTime();
					StateType stateType = StateHelper.getState(secretData, now);
					// A KMIP caller may destroy secret data only in DEACTIVATED or PRE_ACTIVE
					// state. Any other state is reported as an authorization failure, not a state
					// error.
					if (StateType.DESTROYED.equals(stateType)
							|| !(StateType.DEACTIVATED.equals(stateType) || StateType.PRE_ACTIVE
									.equals(stateType))) {
						throw new AuthorizationException();
					}
					op = KLMOperation.KMIP_Destroy;
					authzService.checkPermission(context, op,
							new KMIPResourceObject(secretData));
				}
				// The row is deleted before the key material. Material is removed only when the
				// secret data names a key store.
				kmipStore.delete(ObjectType.ObjectTypes.SECRET_DATA,
						secretData.getUUID());
				if (secretData.getKeyStoreId() != null) {
					APIUtil.getDataStore().removeKeyMaterial(
							secretData.getUUID());
				}
				AuditHelper.auditThisOkObjectChange(this, obj, op.getName(),
						uuidS, context);
			} else if (uuidS.startsWith("CERTIFICATE")) {
				KLMCertificate cert = null;
				if (context != null && context instanceof KMIPUserSession) {
					cert = (KLMCertificate) PrivilegedExceptionActionExecutionHelper
							.getInstance().runAsSpecified(
									serverSubject,
									new PrivilegedExceptionAction<KLMCertificate>() {
										@Override
										public KLMCertificate run()
												throws KLMException {
											return certService
													.searchCertificate(null,
															uuidS);
										}
									});
				} else {
					cert = certService.searchCertificate(context, uuidS);
				}

				if (cert == null) {
					throw new ItemNotFoundException();

				}
				// KMIP callers get the archive check, an explicit KMIP_Destroy permission check
				// and a destroy run as the server subject. Other callers destroy with their own
				// context and rights.
				if (context != null && context instanceof KMIPUserSession) {
					if (StateHelper.isArchived(cert)) {
						throw new ObjectArchivedException();
					}
					Date now = Calendar.getInstance().getTime();
					final KLMCertificate certToDestroy = cert;

					authzService.checkPermission(context,
							KLMOperation.KMIP_Destroy, new KMIPResourceObject(
									cert));
					PrivilegedExceptionActionExecutionHelper
							.getInstance()
							.runAsSpecified(
									serverSubject,
									new PrivilegedExceptionAction<Object>() {
										@Override
										public Object run() throws KLMException {
											certService.destroyCertificate(
													null, certToDestroy, true);
											return null;
										}
									});
				} else {
					certService.destroyCertificate(context, cert, true);
				}

			} else if (uuidS.startsWith("K_TEMPLATE")) {
				KMIPTemplateService kts = ServiceFactory
						.getKMIPTemplateService();
				kts.setContextInfo(context);
				kts.deleteByUuid(uuidS);
	
			} else if (uuidS.startsWith("K_OPQ_OBJ")) {
				// The opaque object is looked up with the caller's context. Only the destroy
				// itself runs as the server subject, after the permission check.
				final OpaqueObject opaqueObj = opaqueObjectService
						.getOpaqueObject(uuidS,
								KmipEntityInterface.LOOKUP_TYPE.UUID.name());
				if (opaqueObj == null) {
					throw new ItemNotFoundException("CTGKM3040E",
							new Object[] { uuidS });
				}
				op = KLMOperation.KMIP_Destroy;
				authzService.checkPermission(context, op,
						new KMIPResourceObject(opaqueObj));
				PrivilegedExceptionActionExecutionHelper
						.getInstance()
						.runAsSpecified(
								serverSubject,
								new PrivilegedExceptionAction<Object>() {
									@Override
									public Object run() throws Exception {
										opaqueObjectService
												.destroyOpaqueObject(opaqueObj);
										return null;
									}
								});

			} else {
				throw new ItemNotFoundException("CTGKM3040E", new Object[] { uuidS });
			}

		} catch (Exception caught) {
			debug.trace("klmapi", CLASS_NAME, methodName, caught);
			Exception failure = caught;
			// Work done inside runAsSpecified fails as a PrivilegedActionException. Unwrapping it
			// lets the mapping below see the real cause, such as ItemNotFoundException.
			if (failure instanceof PrivilegedActionException) {
				Throwable t = ((PrivilegedActionException) failure).getCause();
				if (t instanceof Exception)
					failure = (Exception) t;
			}
			
			// if not a key, should audit failed destroy
			if (!uuidS.startsWith("KEY")) {
				// obj is still null here if the failure came before the lookup succeeded, for
				// example with an unknown prefix.
				AuditHelper.auditThisFailedObjectChange(this, obj, op.getName(), uuidS, context);
			}
			
			// Every failure leaves as a KMIPException. Data-store not-found becomes
			// item-not-found, authorization failures keep their message ID and tokens, and
			// anything else becomes a general failure.
			if (failure instanceof ObjectDoesNotExistException) {
				throw new ItemNotFoundException("CTGKM3040E", new Object[] { uuidS });
			} else if (failure instanceof KMIPException) {
				throw (KMIPException) failure;
			} else if (failure instanceof KLMAuthorizationException) {
				KLMAuthorizationException kae = (KLMAuthorizationException) failure;
				throw new AuthorizationException(kae.getMessageID(),
						kae.getTokens());
			} else if (failure instanceof KLMException) {
				KLMException klme = (KLMException) failure;
				throw new GeneralFailureException(klme.getMessageID(),
						klme.getTokens());
			} else {
				throw new GeneralFailureException(failure);

			}
		}
		debug.exit("klmapi", CLASS_NAME, methodName);
	}


	public Locatev13Response locate(Integer maxItems, final Integer storageStatusMask,
			Attribute[] attributes, Integer offset,
			KLMUserSession context) throws KLMException {
		String methodName = "locate(Integer, Integer, Attribute[], Integer, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);


		CountHolder cntHolder = new CountHolder();
		// offset and maxItems are unboxed, so a null for either throws NullPointerException.
		Collection<KMIPObject> objs = locate(maxItems, storageStatusMask,
				attributes, context, false, offset.intValue(), maxItems.intValue(), null, null, true, cntHolder);
		String[] uuids = new String[objs.size()];

		int i = 0;
		for (KMIPObject obj : objs) {
			uuids[i++] = obj.getUUID();
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
		// The total comes from cntHolder rather than from uuids.length, so it can report more
		// matches than this page holds. This overload does no per-object permission filtering.
		return new Locatev13Response(cntHolder.getCount(), uuids);

	}

	public String[] locate(Integer maxItems, final Integer storageStatusMask,
			Attribute[] attributes, KLMUserSession context)
			throws KLMException {
		String methodName = "locate(Integer, Integer, Attribute[], KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);

		Collection<KMIPObject> kmipObjects = locate(maxItems, storageStatusMask,
				attributes, context, false);

		Collection<String> uuids = new Vector<String>();

		for (Object entry : kmipObjects) {
			KMIPObject kmipObject = (KMIPObject) entry;
			debug.trace("klmapi", CLASS_NAME, methodName,
					kmipObject.toString());
			try {
				// first check permission
				authzService.checkPermission(context,
						KLMOperation.KMIP_Locate, new KMIPResourceObject(
								kmipObject));

			} catch (KLMAuthorizationException kae) {
				continue;
			}
			// for callers with device metadata, skip keys the device may not access
            DeviceMetadata deviceMetaData = null;
			if (context != null && context instanceof KMIPUserSession) {
				deviceMetaData = ((KMIPUserSession) context).getDeviceMetadata();
			}
			// Only KEY objects are filtered by device access. Other object types pass for device
			// callers.
			if (deviceMetaData != null) {
				String uuid = kmipObject.getUUID();
				if (uuid.startsWith("KEY")) {
					try {
						checkDS5KKeyAccess(deviceMetaData, uuid);
					} catch (KLMException e) {
						continue;
					}
				}
			}
			uuids.add(kmipObject.getUUID());
		}
		debug.exit("klmapi", CLASS_NAME, methodName);
		// An empty search, or one where everything is filtered out, returns an empty array, not
		// null.
		return (String[]) uuids.toArray(new String[0]);
	}

	public KLMKey create(Name[] templates, Attribute[] attributes, 
			ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession context)
					throws KMIPException {
		String methodName = "create(Name[], Attribute[], Object, ArrayList, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);
		KLMKey key = null;

		try {
			// Precedence of the application name, lowest to highest: the default device group,
			// then the client of a client user, then the client bound to the session certificate,
			// then the device group from device metadata.
			String aName = DEFAULT_DEVICE_GROUP;
			DeviceMetadata dm = null;
			String certUUID = null;
			if (context instanceof KMIPUserSession) {
				dm = ((KMIPUserSession) context).getDeviceMetadata();
				certUUID = ((KMIPUserSession) context).getCertUUID();

			}
			//If user is Client User, set application name to the Client Name
			if (context.getCreds() != null && context.getCreds() instanceof KLMClientUser) {
				String clientUUID = ((KLMClientUser)context.getCreds()).getClientUUID();
				KLMClient client = new KLMClient();
				client.setUuid(clientUUID);
				Collection<KLMClient> clients = clientSvc.searchClient(client);
				if (clients != null && !clients.isEmpty()) {
					aName = clients.iterator().next().getName();
				}
			}

            if (certUUID != null) {
            	// The certificate-to-client relation is looked up here for naming, and again after
            	// creation for linking the new key.
            	KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
    			if (kmtClientKeyCertRelation != null) {
    				KLMClient client = new KLMClient();
    				client.setUuid(kmtClientKeyCertRelation.getClientUUID());
    				Collection<KLMClient> clients = clientSvc.searchClient(client);
    				if (clients != null && !clients.isEmpty()) {
    					aName = clients.iterator().next().getName();
    				}     				
    			}
            }
            
            // Check for DS5K device group
            if (dm != null) {
                aName = dm.getDeviceGroup();
            }
			final String applicationName = aName;

            key = keyService.create(context, attributes, templates, getKeyStore(), applicationName, serverSuppliedAttrs);
            
            //If Certificate UUID exists, add relationship between created Key and the Client
    		if (certUUID != null) {
         		
    			KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
    			if (kmtClientKeyCertRelation != null) {
    				// The KMT object reuses the new key's UUID, so the relation below ties the key
    				// itself to the client.
    				KMTObject kmtObject = createSymmetricKeyKMTObjectInstance(key);
        			//Create KMT_Object for created Key
    				store.addKMTObject(kmtObject);
    				
    				KMTObjectToClientRelation relObj = createObjectToClientRelationObject(kmtClientKeyCertRelation.getClientUUID(), kmtObject.getUuid());
    				//Add Object to Client Relationship to KMT_OBJECT_TO_CLIENT table
    				store.addKMTObjectToClientRelation(relObj);
    				debug.trace("klmapi", CLASS_NAME, methodName, "Added Object " + kmtObject.getUuid() + " to Client " + kmtClientKeyCertRelation.getClientUUID());
    			}
    			else {
    				debug.trace("klmapi", CLASS_NAME, methodName, "Unable to find Client for CertUUID=" + certUUID);
    			}
    		}
            
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
			// Casting through Object lets these instanceof tests compile whatever the static
			// relation of the exception types to KLMException. Only KLMException is caught.
			// Duplicate names map to InvalidFieldException and too-many-values maps to the KMIP
			// exception of the same name.
			if ((Object) e instanceof KMIPException) {
				throw (KMIPException) (Object) e;
			} else if ((Object) e instanceof DuplicateNameException) {
				throw new InvalidFieldException(e.getMessageID(), e.getTokens());
			} else if ((Object) e instanceof TooManyValuesException) {
				throw new com.ibm.tklm.common.exception.kmip.TooManyValuesException(e.getMessageID(), e.getTokens());
			} else {
				throw new GeneralFailureException(e.getMessageID(), e.getTokens());
			}
		}
		debug.exit("klmapi", CLASS_NAME, methodName);
		return key;
	}

	private KMTObjectToClientRelation createObjectToClientRelationObject(String clientUUID, String uuid)
			throws KLMException {
		KMTObjectToClientRelation relObj = new KMTObjectToClientRelation();
		relObj.setClientUUID(clientUUID);
		relObj.setKmtObjectUUID(uuid);
		return relObj;
	}

	// returns the first client relation found for the certificate, or null
	private KLMClientKeyCertRelation getClientForCertificate(String certUUID) throws KLMException {
		KLMClientKeyCertRelation thisClientKeyCertRelation = new KLMClientKeyCertRelation();
		thisClientKeyCertRelation.setKeyCertUUID(certUUID);
		// Only the first relation is used when a certificate maps to several clients. An empty
		// result gives null.
		ArrayList<KLMClientKeyCertRelation> clientKeyCerts = (ArrayList) clientSvc.searchClientKeyCertRelation(thisClientKeyCertRelation);
		if (clientKeyCerts.size() > 0) {
			return clientKeyCerts.get(0);
		}
		return null;
	}

    private KMTObject createSymmetricKeyKMTObjectInstance(KMIPObject kmipObject) {
		
		KMTObject object = new KMTObject();
		
		object.setUuid(kmipObject.getUUID());
		object.setType(KMTObjectTypeEnum.SYMMETRICKEY.getType()); //symmetric key		
		// The type and table are fixed for a symmetric key whatever the object passed in.
		object.setTypeTable("KMT_KEY");
		object.setName(kmipObject.getFirstName());		
			
		return object;
	}
}
