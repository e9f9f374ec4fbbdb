package com.ibm.tklm.server.api.spi;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TooManyValuesException;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.State;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * Base class for the KMIP service operations.
 */
public abstract class KMIPServiceSpi {

	protected KeyOperationService keyService;

	protected AuthorizationService authzService = null;

	protected KMIPDataStoreLocal kmipStore = null;

	protected DataStoreLocal store = null;

	private static KMSDebug debug = KMSDebug.getInstance();

	private static String CLASS_NAME = KMIPServiceSpi.class.getName();

	/**
	 * Subject the privileged store and key service calls run as.
	 */
	private static Subject serverSubject = null;

	private ClientService clientSvc;

	/**
	 * This default device group is used when neither a client name nor device metadata supplies
	 * one.
	 */
	private static final String DEFAULT_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();

	/**
	 *
	 * @param cryptoObjectType
	 *                   the crypto object type for the input object
	 * @param originalUuid
	 *                   uuid of the object (key or sec data)
	 * @param derivationMethod
	 *                   the derived method for input
	 * @param vNames
	 *                   optional names to associate with generated key
	 * @param tklmAttrs
	 *                   optional attributes to associate with generated key & auth service
	 *
	 * @return the uuid of the new derived key
	 */
	public String derivekey(	
					ObjectType.ObjectTypes cryptoObjectType, 
					String originalUuid,
					final int derivationMethod,
					final Name[] vNames,
					final Attribute[] tklmAttrs,
					final ArrayList<Attribute> serverSuppliedAttrs,
					byte[] derivationData,
					byte[] initializationVector,
					int iteration,
					byte[]salt,
					Parameters cryptoParam,
					KLMUserSession usrSession
		) throws KMIPException {

		String methodName = "derivekey(String, Integer, KMIPDerivationParameters, Name[], Attribute[], ArrayList<Attribute>, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);

		KLMKey deriveKeyResponse = null;

		KLMOperation op = KLMOperation.KMIP_Check;

		String aName = DEFAULT_DEVICE_GROUP;

		DeviceMetadata dm = null;

		String certUUID = null;

		KMIPObject originalKey = null;
		// Only KMIP sessions carry device metadata and a certificate UUID. Other sessions keep the
		// default group.
		if (usrSession instanceof KMIPUserSession) {
			dm = ((KMIPUserSession) usrSession).getDeviceMetadata();
			certUUID = ((KMIPUserSession) usrSession).getCertUUID();
		}

		try {
			if (certUUID != null) {
				KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
				if (kmtClientKeyCertRelation != null) {
					KLMClient client = new KLMClient();
					client.setUuid(kmtClientKeyCertRelation.getClientUUID());
					Collection<KLMClient> clients = clientSvc.searchClient(client);
					// When several clients match, the first one returned supplies the name.
					if (clients != null && clients.isEmpty() == false)
						aName = clients.iterator().next().getName();
				}

			}
		} catch (KLMException ex) {
			throw new GeneralFailureException(ex.getMessageID(), ex.getTokens());
		}

		// A device group from the session's device metadata overrides the client name, so the
		// order is default group, then certificate client, then device group.
		if (dm != null) {
			aName = dm.getDeviceGroup();

		}
		// This final copy is needed because the privileged action below captures it; aName is
		// reassigned above and cannot be captured.
		final String applicationName = aName;

		// The requested type is checked before any lookup, so a wrong type fails without touching
		// the store.
		if (cryptoObjectType != ObjectType.ObjectTypes.SYMMETRIC_KEY && 
				cryptoObjectType != ObjectType.ObjectTypes.SECRET_DATA) {
			debug.trace("klmapi", CLASS_NAME, methodName,
					"bad input to derive key...object isn't a SYMMETRIC_KEY or a SECRET_DATA");
			throw new InvalidFieldException("One or more of the objects specified are not of the correct type");
		}


		try {
			// The UUID prefix chooses the lookup, not cryptoObjectType. "KEY" goes to the key
			// service and "K_SEC_DATA" to the secret data store. Any other prefix is rejected.
			// originalUuid must not be null.
			if (originalUuid.startsWith("KEY")) {
				originalKey = (KLMKey) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject,
						new PrivilegedExceptionAction<KMIPObject>() {
					@Override
					public KMIPObject run() throws Exception {
						try {
							return keyService.getKeyWithKeyMaterial(null, originalUuid);
						} catch (Exception e) {
							debug.trace("klmapi", CLASS_NAME, methodName, e);
							throw e;
						}
					}
				});

			} else if(originalUuid.startsWith("K_SEC_DATA")){
				originalKey = PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject,
						new PrivilegedExceptionAction<KMIPObject>() {
					@Override
					public KMIPObject run() throws Exception {
						try {
							return kmipStore.getSecretData(originalUuid, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
						} catch (Exception e) {
							debug.trace("klmapi", CLASS_NAME, methodName, e);
							throw e;
						}
					}

				});
			} else {
				debug.trace("klmapi", CLASS_NAME, methodName,
						"bad input to derive key...key can't be derived from the original object type");
				throw new InvalidFieldException("One or more of the objects specified are not of the correct type");
			}

			if (originalKey == null) {
				debug.trace("klmapi", CLASS_NAME, methodName,
						"bad input to derive key...object not found" );
				throw new ItemNotFoundException("Item with the specified UUID ("+originalUuid+") is not found");
			}

			// The stored object is checked on its own. It only has to be a symmetric key or secret
			// data, and it need not match the requested cryptoObjectType.
			if (originalKey.getObjectType().getObjectType() != ObjectType.ObjectTypes.SYMMETRIC_KEY &&
					originalKey.getObjectType().getObjectType()  != ObjectType.ObjectTypes.SECRET_DATA) {
				debug.trace("klmapi", CLASS_NAME, methodName,
						"bad input to derive key...object isn't a SYMMETRIC_KEY or a SECRET_DATA");
				throw new InvalidFieldException("One or more of the objects specified are not of the correct type");
			}

			// An object with no State attribute skips this check and may be derived from.
			State s = originalKey.getState2();
			if(s != null){
				State.StateValue sv = (State.StateValue) s.getValue();
				// The state's int value is compared with StateType ordinals, so this depends on
				// the enum order matching the int values.
				if(sv.getIntValue() == StateType.COMPROMISED.ordinal() || 
						sv.getIntValue() == StateType.DESTROYED.ordinal() ||
						sv.getIntValue() == StateType.DESTROYED_COMPROMISED.ordinal()){
					debug.trace("klmapi", CLASS_NAME, methodName,
							"bad input to derive key...original key is archived" );
					throw new InvalidFieldException("One or more of the objects is archived");
				}
			}

			// The lookup above ran as serverSubject, so the caller's permission on the source
			// object is checked explicitly here, and only after the type and state checks.
			authzService.checkPermission(usrSession, op, new KMIPResourceObject(originalKey));

			UsageMask usageMask = originalKey.getUsageMask();
			UsageMask.UsageMaskValue usageMaskVal = (UsageMask.UsageMaskValue) usageMask.getValue();
			usageMaskVal.getValue();

		} catch (PrivilegedActionException pae) {
			// runAsSpecified wraps checked exceptions thrown from run(). This unwraps them and
			// maps store and authorization errors to KMIP errors. KMIP errors are passed through
			// unchanged.
			Exception e = pae.getException();
			if (e instanceof ObjectDoesNotExistException) {
				throw new ItemNotFoundException("CTGKM3040E", new Object[] { originalUuid });
			} else if (e instanceof KLMAuthorizationException) {
				KLMAuthorizationException kae = (KLMAuthorizationException) e;
				throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
			} else if(e instanceof KMIPException) {
				throw (KMIPException)e;
			} else if(e instanceof KLMException) {
				KLMException klme = (KLMException)e;
				throw new GeneralFailureException(klme.getMessageID(), klme.getTokens());
			} else {
				throw new GeneralFailureException(e);
			}
		} catch (KLMAuthorizationException kae) {
			throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
		}

		try {
			final KMIPObject finalOriginalKey = originalKey;
			deriveKeyResponse = PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject,
					new PrivilegedExceptionAction<KLMKey>() {
				@Override
				public KLMKey run() throws Exception {

					try {
						// The derived object is created under the resolved application name and
						// the store returned by getKeyStore().
						return keyService.derivekey(usrSession, cryptoObjectType, finalOriginalKey, derivationMethod, vNames, tklmAttrs, serverSuppliedAttrs, false,
								derivationData, initializationVector, iteration, salt, cryptoParam, applicationName, getKeyStore());
					} catch (Exception e) {
						debug.trace("klmapi", CLASS_NAME, methodName, e);
						throw e;
					}
				}
			});
			/*
			 * Update for AssociationToUUID in KMT_Object . Retrieve
			 * KLMClientKeyCertRelation via CertUUID and create
			 * KMTObjectToClientRelation with KMT_OBJECT-Key and KMT-CLIENT-UUID
			 * via CertUUID.
			 */
			if (certUUID != null && deriveKeyResponse != null) {
				KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);

				KMTObject kmtObject = null;
				if (null != kmtClientKeyCertRelation) {
					// The derived object's type chooses the KMT object type and table name. Any
					// other type creates no KMT object and no client relation.
					if (deriveKeyResponse.getObjectType().getObjectType() == ObjectType.ObjectTypes.SYMMETRIC_KEY) {
						kmtObject = createKeyKMTObjectInstance(deriveKeyResponse, null, KMTObjectTypeEnum.SYMMETRICKEY.getType(),
								"KMT_KEY");
					} else if (deriveKeyResponse.getObjectType().getObjectType() == ObjectType.ObjectTypes.SECRET_DATA) {
						kmtObject = createKeyKMTObjectInstance(deriveKeyResponse, null, KMTObjectTypeEnum.SECRETDATA.getType(),
								"KMT_KMIP_OBJECT_SECRET_DATA");
					}
					if(null != kmtObject){
						store.addKMTObject(kmtObject);
						KMTObjectToClientRelation relObj = createObjectToClientRelationObject(kmtClientKeyCertRelation.getClientUUID(),
									kmtObject.getUuid());
						store.addKMTObjectToClientRelation(relObj);// add KMTObjectToClientRelation to store
						debug.trace("klmapi", CLASS_NAME, methodName, "Added Object " + kmtObject.getUuid() + " to Client " + kmtClientKeyCertRelation.getClientUUID());
					}
				} else {
					debug.trace("klmapi", CLASS_NAME, methodName, "Unable to find Client for CertUUID=" + certUUID);
				}
			}
		} catch (PrivilegedActionException pae) {
			Exception e = pae.getException();
			if (e instanceof ObjectDoesNotExistException) {
				throw new ItemNotFoundException("CTGKM3040E", new Object[] { originalUuid });
			} else if (e instanceof KLMAuthorizationException) {
				KLMAuthorizationException kae = (KLMAuthorizationException) e;
				throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
			} else if(e instanceof KMIPException) {
				throw (KMIPException)e;
			} else if(e instanceof KLMException) {
				KLMException klme = (KLMException)e;
				throw new GeneralFailureException(klme.getMessageID(), klme.getTokens());
			} else {
				throw new GeneralFailureException(e);
			}
		} catch (KLMException e) {
			throw new GeneralFailureException(e.getMessageID(), e.getTokens());
		}

		String newUuid = deriveKeyResponse.getUUID();
		debug.exit("klmapi", CLASS_NAME, methodName, newUuid);
		return newUuid;
	}

	/**
	 * Returns the value of the secret data's custom algorithm attribute, or an empty string if it is not set.
	 */
	private String getCryptographicAlgorithmForSecretData(KMIPObject key) throws KLMException {
		String methodName = "getCryptographicAlgorithmForSecretData(KMIPObject)";
		String retVal = "";
		Custom custAttr = null;
		try {
			// Any exception from getAttribute is treated as the attribute not being set, which
			// gives an empty result.
			custAttr = (Custom) key.getAttribute("y-secretData_cryptographic_algorithm", 0);
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, methodName, "y-secretData_cryptographic_algorithm is not set");
		}
		if (custAttr != null) {
			Custom.CustomValue custAttrValue = (Custom.CustomValue) custAttr.getValueAt(0);
			retVal = (String) custAttrValue.getValue();
		}

		return retVal;
	}

	/**
	 * Registers the given WrapData with the key service. Failures are only traced.
	 *
	 * @param keyWrapData
	 * 			the WrapData to register.
	 */
	public void registerWrapData(WrapData keyWrapData){
		String methodName = "registerWrapData(WrapData)";
		debug.entry("klmapi", CLASS_NAME, methodName);
		try {
			// Store and KMIP failures are traced and swallowed, so the caller gets no sign that
			// registration failed.
			keyService.registerWrapData(keyWrapData);
		} catch (TklmDataStoreException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
		} catch (KMIPException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
	}
	
	/**
	 * Creates new secret data and, when the session carries a certificate, associates it with the certificate's client.
	 */
	public SecretData createSecret(final Name[] templates, final Attribute[] attributes, ArrayList<Attribute> serverSuppliedAttrs,
			final KLMUserSession context) throws KMIPException {

		String methodName = "createSecret(Name[], Attribute[], Object, ArrayList, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);
		
		SecretData secret = null;
		try {
			String aName = DEFAULT_DEVICE_GROUP;

			DeviceMetadata dm = null;
			
			String certUUID = null;
			
			if (context instanceof KMIPUserSession) {
				dm = ((KMIPUserSession) context).getDeviceMetadata();
				certUUID = ((KMIPUserSession) context).getCertUUID();
			}
			
			// context must not be null, because getCreds() is called on it. A client user's own
			// client name replaces the default group.
			if (context.getCreds() != null && context.getCreds() instanceof KLMClientUser) {

				String clientUUID = ((KLMClientUser) context.getCreds()).getClientUUID();
				KLMClient client = new KLMClient();
				client.setUuid(clientUUID);
				Collection<KLMClient> clients = clientSvc.searchClient(client);
				
				if (clients != null && clients.isEmpty() == false)
					aName = clients.iterator().next().getName();
				
			}
			
			// A certificate's client name, when found, replaces the name taken from the
			// credentials.
			if (certUUID != null) {
				KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
				if(kmtClientKeyCertRelation != null){
					KLMClient client = new KLMClient();
					client.setUuid(kmtClientKeyCertRelation.getClientUUID());
					Collection<KLMClient> clients = clientSvc.searchClient(client);
					if (clients != null && clients.isEmpty() == false)
						aName = clients.iterator().next().getName();	
				}
			}

			// The device group has the last word over both client names.
			if (dm != null) {
				aName = dm.getDeviceGroup();
			}
			final String applicationName = aName;

			// This call is made directly, not as serverSubject, unlike the lookups in derivekey.
			secret = keyService.createSecret(context, attributes, templates, getKeyStore(), applicationName, serverSuppliedAttrs);
			/*
			 * Update for AssociationToUUID in KMT_Object . Retrieve
			 * KLMClientKeyCertRelation via CertUUID and create
			 * KMTObjectToClientRelation with KMT_OBJECT-Key and KMT-CLIENT-UUID
			 * via CertUUID.
			 */
			if (certUUID != null) {
				// The certificate relation is looked up again after the secret is created. If no
				// client is found, the secret stays unassociated and only a trace is written.
				KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);

				KMTObject kmtObject = null;
				if (null != kmtClientKeyCertRelation) {
					kmtObject = createKeyKMTObjectInstance(secret, null, KMTObjectTypeEnum.SECRETDATA.getType(),
							"KMT_KMIP_OBJECT_SECRET_DATA");
					store.addKMTObject(kmtObject);

					KMTObjectToClientRelation relObj = createObjectToClientRelationObject(kmtClientKeyCertRelation.getClientUUID(),
							kmtObject.getUuid());
					store.addKMTObjectToClientRelation(relObj);// add KMTObjectToClientRelation to store
					debug.trace("klmapi", CLASS_NAME, methodName, "Added Object " + kmtObject.getUuid() + " to Client " + kmtClientKeyCertRelation.getClientUUID());
				} else {
					debug.trace("klmapi", CLASS_NAME, methodName, "Unable to find Client for CertUUID=" + certUUID);
				}
			}

		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
			// KMIP errors must be tested first so they are rethrown unchanged and not wrapped as a
			// general failure.
			if((e instanceof KMIPException)) 
				throw (KMIPException)e;
			else if((e instanceof DuplicateNameException)) {
				throw new InvalidFieldException(e.getMessageID(), e.getTokens());
			}
			else if((e instanceof TooManyValuesException)) {
				// The KMIP exception is fully qualified because its simple name clashes with the
				// imported store exception.
				throw new com.ibm.tklm.common.exception.kmip.TooManyValuesException(e.getMessageID(), e.getTokens());
			}
			else
				throw new GeneralFailureException(e.getMessageID(), e.getTokens());
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
		return secret;
	}
	
	public WrapData getWrapData(String uuid){
		String methodName = "createSecret(Name[], Attribute[], Object, ArrayList, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);
		
		WrapData wrap = null;
		try {
			// Returns null when the store lookup fails. The failure is only traced.
			wrap = kmipStore.getWrapData(uuid);
		} catch (TklmDataStoreException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
		return wrap;
	}
		
	/**
	 * Follows the PKCS#12 certificate links of the object and collects the linked certificates.
	 * 
	 * @param o
	 * @param usrSession
	 * @return
	 * @throws KLMException 
	 */
	public ArrayList<X509Certificate> getCertChain(KMIPObject o, KLMUserSession usrSession) throws KLMException{
		String methodName = "getCertChain(KMIPObject, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);
		
		// The starting object's own certificate is not included. The list holds only linked
		// certificates, starting with the first hop, and is empty when there are no PKCS#12
		// certificate links.
		ArrayList<X509Certificate> certlist = new ArrayList<X509Certificate>();
		
		
		// o must not be null. Each pass moves o to the certificate found, so the chain is followed
		// one link at a time.
		while(o.getLink() != null) {
			Iterator<IndexedAttributeValue> iter = o.getLink().getIterator();
			boolean advanced = false;
			while(iter.hasNext()){
				IndexedAttributeValue iav = iter.next();
				if(iav.getAVI() instanceof Link.LinkValue){
					Link.LinkValue lv = (Link.LinkValue)iav.getAVI();
					// Links of other types are ignored, and so are PKCS#12 links whose target is
					// not a certificate.
					if(lv.getLinkType() == LinkType.PKCS_12CERTIFICATE) {
						KMIPObject obj = this.get(lv.getUuidString(), usrSession);	
						if(obj.getObjectType().getObjectType() == ObjectType.ObjectTypes.CERTIFICATE) {
							KLMCertificate c = (KLMCertificate)obj;
							certlist.add(c.getCertificateMaterial());
							// The iterator keeps walking the previous object's links. If one
							// object has several certificate links, all of them are added and the
							// last one becomes the next hop.
							o = obj;
							advanced = true;
						}
					}
				} 	
			}
			// stop when no further certificate link was found
			if (!advanced) {
				break;
			}
		}
		debug.exit("klmapi", CLASS_NAME, methodName);
		return certlist;
	}

}
