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
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyPair;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.KeyPairOperationService;
import com.ibm.tklm.server.api.OpaqueObjectOperationService;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;

import javax.security.auth.Subject;

public abstract class KMIPServiceSpi {
	protected KeyOperationService keyService;
	private KeyPairOperationService keyPairService;
	protected OpaqueObjectOperationService opaqueObjectService;	
	protected AuthorizationService authzService = null;
	protected DataStoreLocal       store        = null;
	private ClientService clientSvc;
	
	private static KMSDebug debug = KMSDebug.getInstance();
	private static String CLASS_NAME = KMIPServiceSpi.class.getName();
	private static Subject serverSubject=null;
	
	private static final String DEFAULT_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();
	public KMIPObject registerOpaqueObject(Integer opaqueDataType,
			Name[] templates, Attribute[] attributes, Object payload, ArrayList<Attribute> serverSuppliedAttrs,
			KLMUserSession context) throws KMIPException {

		String methodName = "registerOpaqueObject (Integer, Name[], Attribute[], Object, ArrayList, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);

		KMIPObject kmipObject = null;

		try {
			
			String groupName = DEFAULT_DEVICE_GROUP;
			DeviceMetadata dm = null;
			String certUUID = null;
			if (context instanceof KMIPUserSession) {
				dm = ((KMIPUserSession) context).getDeviceMetadata();
				certUUID = ((KMIPUserSession) context).getCertUUID();
			}
			if( (context.getCreds() != null)  && (context.getCreds() instanceof KLMClientUser) ) {
				String clientUUID = ((KLMClientUser)context.getCreds()).getClientUUID();
				KLMClient client = new KLMClient();
				client.setUuid(clientUUID);
				Collection<KLMClient> clients = clientSvc.searchClient(client);
				if( (clients != null) && (!clients.isEmpty()) ) {
					groupName = clients.iterator().next().getName();
				}
			}
			
			if(certUUID != null) {
				KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
				if (kmtClientKeyCertRelation != null) {
					KLMClient client = new KLMClient();
					client.setUuid(kmtClientKeyCertRelation.getClientUUID());
					Collection<KLMClient> clients = clientSvc.searchClient(client);
					if( (clients != null) && (!clients.isEmpty()) ) {
						groupName = clients.iterator().next().getName();
					}
				}
			}
			if(dm != null)
			    groupName = dm.getDeviceGroup();
			final String applicationName = groupName;

			kmipObject = opaqueObjectService.registerOpaqueObject(context, (byte[]) payload,  attributes, templates, getKeyStore(), applicationName, opaqueDataType, serverSuppliedAttrs);
			if (certUUID != null) {
				final String errorMsg = "registerOpaqueObject (Integer, Name[], Attribute[], Object, ArrayList, KLMUserSession)";
				KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
				KMTObject kmtObject = null;
				if (kmtClientKeyCertRelation != null) {
					kmtObject = createKeyKMTObjectInstance(kmipObject,
							null,
							KMTObjectTypeEnum.OPAQUEOBJECT
									.getType(), "KMT_KMIP_OBJECT_OPAQUE");
					store.addKMTObject(kmtObject);
					KMTObjectToClientRelation relObj = createObjectToClientRelationObject(
							kmtClientKeyCertRelation.getClientUUID(),
							kmtObject.getUuid());
					store.addKMTObjectToClientRelation(relObj);
					debug.trace(
							"klmapi",
							CLASS_NAME,
							errorMsg,
							"Added Object "
									+ kmtObject.getUuid()
									+ " to Client "
									+ kmtClientKeyCertRelation.getClientUUID());
				} else {
					debug.trace("klmapi", CLASS_NAME,
							errorMsg,
							"Unable to find Client for CertUUID=" + certUUID);
				}
			}
			
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
			if (e instanceof KMIPException)
				throw (KMIPException) e;
			else if (e instanceof DuplicateNameException)
				throw new InvalidFieldException(e.getMessageID(),
						e.getTokens());
			else if (e instanceof TooManyValuesException) 
				throw new com.ibm.tklm.common.exception.kmip.TooManyValuesException (e.getMessageID(),
						e.getTokens());
			else
				throw new GeneralFailureException(e.getMessageID(),
						e.getTokens());
		}
		debug.exit("klmapi", CLASS_NAME, methodName);
		return kmipObject;
	}

	public String rekey(String originalUuid, Integer offset, Name[] templates,
			Attribute[] attributes, ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession context)
			throws KMIPException {

		String methodName = "rekey(String, Integer, Name[], Attribute[], ArrayList<Attribute>, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);

		final String errorMsg = methodName;
		final String traceId = "klmapi";
		final String className = CLASS_NAME;
		
		KLMKey[] rekeyResponse = null;
		boolean hasDeviceMetadata = false;
		boolean isKmipCaller = false;
		final KLMOperation op = KLMOperation.KMIP_Rekey;
		String certUUID = null;
		
		if (context != null && context instanceof KMIPUserSession) {
			if (((KMIPUserSession) context).getDeviceMetadata() != null) {
				hasDeviceMetadata = true;
			}
			certUUID = ((KMIPUserSession) context).getCertUUID();
			isKmipCaller = true;
		}
		
		KLMKey originalKey = null;
		try {
			KMIPObject kmipObject = (KLMKey) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject, new PrivilegedExceptionAction<KMIPObject>() {
			    public KMIPObject run() throws Exception {
			        try {
			            return keyService.getKeyWithKeyMaterial(null,
                                originalUuid);
			        } catch (Exception ex) {
			            debug.trace(traceId, className, errorMsg, ex);
			            throw ex;
			        }
			    }
			});

			com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes objectType = kmipObject
					.getObjectType().getObjectType();

			if (objectType != ObjectType.ObjectTypes.SYMMETRIC_KEY) {
				debug.trace("klmapi",
						CLASS_NAME,
						"rekey(String, Integer, Name[], Attribute[], ArrayList<Attribute>, KLMUserSession)",
						"bad input to rekey...object isn't a SYMMETRIC_KEY");
				throw new AuthorizationException();
			}

			authzService.checkPermission(context, op, new KMIPResourceObject(
					kmipObject));

			originalKey = (KLMKey) kmipObject;
			
		} catch (PrivilegedActionException pae) {
			Exception e = pae.getException();
			if (e instanceof ObjectDoesNotExistException)
				throw new ItemNotFoundException(
						"CTGKM3040E",
						new Object[] {originalUuid});
			else if (e instanceof KLMAuthorizationException) {
				KLMAuthorizationException kae = (KLMAuthorizationException) e;
				throw new AuthorizationException(kae.getMessageID(),
						kae.getTokens());
			} else if (e instanceof KMIPException) {
				throw (KMIPException) e;
			} else if (e instanceof KLMException) {
				KLMException klme = (KLMException) e;
				throw new GeneralFailureException(klme.getMessageID(),
						klme.getTokens());
			} else
				throw new GeneralFailureException(e);
		} catch (KLMAuthorizationException kae) {
			throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
		} 

		try {
			final KLMKey originalKeyFinal = originalKey;
			rekeyResponse =  (KLMKey[]) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject, new PrivilegedExceptionAction<KLMKey[]>() {
			    public KLMKey[] run() throws Exception {
			        try {
			            return keyService.rekey(context,
                                originalKeyFinal, offset, templates, attributes, serverSuppliedAttrs, false);
			        } catch (Exception ex) {
			            debug.trace(traceId, className, errorMsg, ex);
			            throw ex;
			        }
			    }
			});

			if(certUUID != null) {
				KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
				if(kmtClientKeyCertRelation != null) { 
				    KMTObject kmtObject = createSymmetricKeyKMTObjectInstance(rekeyResponse[1]);
				    store.addKMTObject(kmtObject);
				    KMTObjectToClientRelation	relObj = createObjectToClientRelationObject(kmtClientKeyCertRelation.getClientUUID(), kmtObject.getUuid());
				    store.addKMTObjectToClientRelation(relObj);
				    debug.trace("klmapi", CLASS_NAME, errorMsg, "Added Object " + kmtObject.getUuid() + " to Client " + kmtClientKeyCertRelation.getClientUUID());
				} else {
				    debug.trace("klmapi", CLASS_NAME, errorMsg, "Unable to find Client for CertUUID=" + certUUID);
				}
			}
		} catch (PrivilegedActionException pae) {
            Exception e = pae.getException();
            if (e instanceof ObjectDoesNotExistException)
                throw new ItemNotFoundException(
                        "CTGKM3040E",
                        new Object[] {originalUuid});
            else if (e instanceof KLMAuthorizationException) {
                KLMAuthorizationException kae = (KLMAuthorizationException) e;
                throw new AuthorizationException(kae.getMessageID(),
                        kae.getTokens());
            } else if (e instanceof KMIPException) {
                throw (KMIPException) e;
            } else if (e instanceof KLMException) {
                KLMException klme = (KLMException) e;
                throw new GeneralFailureException(klme.getMessageID(),
                        klme.getTokens());
            } else
                throw new GeneralFailureException(e);
			
		} catch (KLMException klme) {
			throw new GeneralFailureException(klme.getMessageID(),
					klme.getTokens());
		}

		String newUuid = rekeyResponse[1].getUUID();
		debug.exit("klmapi", CLASS_NAME, methodName, newUuid);
		return newUuid;
	}

	public String[] rekeyKeyPair(String existingPrivateKeyUUID, Integer offset,
			Name[] commonTemplateNames, Attribute[] commonAttrs,
			Name[] privateKeyTemplateNames, Attribute[] privateKeyAttrs,
			Name[] publicKeyTemplateNames, Attribute[] publicKeyAttrs, ArrayList<Attribute> serverSuppliedAttrsPrivate,
			ArrayList<Attribute> serverSuppliedAttrsPublic, KLMUserSession context)
			throws KMIPException {

		String methodName = "rekeyKeyPair";
		String fullMethodName = "rekeyKeyPair(String, Integer, Name[], Attribute[], Name[], Attribute[],Name[], Attribute[], ArrayList<Attribute>,ArrayList<Attribute>, KLMUserSession)"; 
		debug.entry("klmapi", CLASS_NAME, fullMethodName);

		KLMKeyPair kpResponse;
		String[] response = null;

		KLMKey originalPrivateKey = new KLMKey();
		KLMKey originalPublicKey = null;

		originalPrivateKey.setUUID(existingPrivateKeyUUID);

		try {

			String groupName = DEFAULT_DEVICE_GROUP;
			DeviceMetadata dm = null;
			String certUUID = null;
			if (context instanceof KMIPUserSession) {
				dm = ((KMIPUserSession) context).getDeviceMetadata();
				certUUID = ((KMIPUserSession) context).getCertUUID();
			}
			try {
				if (certUUID != null) {
					KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
					if (kmtClientKeyCertRelation != null) {
						KLMClient client = new KLMClient();
						client.setUuid(kmtClientKeyCertRelation.getClientUUID());
						Collection<KLMClient> clients = clientSvc.searchClient(client);
						if( (clients != null) && (!clients.isEmpty()) ) {
							groupName = clients.iterator().next().getName();
						}
					}
				}
			} catch (KLMException ex) {
				throw new GeneralFailureException(ex.getMessageID(),
						ex.getTokens());
			}
			if(dm != null)
			    groupName = dm.getDeviceGroup();
			final String applicationName = groupName;
			final KLMKey originalPrivateKeyFinal = originalPrivateKey;
			final KLMKey originalPublicKeyFinal = originalPublicKey;

			KLMKeyPair kpResponseFinal = (KLMKeyPair) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject, new PrivilegedExceptionAction<KLMKeyPair>() {
			    public KLMKeyPair run() throws Exception {
			        try {
			            return keyPairService.rekey(context,
                                applicationName, originalPrivateKeyFinal,
                                originalPublicKeyFinal, offset,
                                commonTemplateNames, commonAttrs,
                                privateKeyTemplateNames, privateKeyAttrs,
                                publicKeyTemplateNames, publicKeyAttrs, 
                                serverSuppliedAttrsPrivate, serverSuppliedAttrsPublic, false);
			        } catch (Exception ex) {
			            debug.trace("klmapi", CLASS_NAME, methodName, ex);
			            throw ex;
			        }
			    }
			});


			kpResponse = kpResponseFinal;
			if(certUUID != null) {
				KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
				if(kmtClientKeyCertRelation != null) {
					KMTObject kmtObjectPrivateKey = createKeyKMTObjectInstance(kpResponse.getPrivateKLMKey(),
							null,
							KMTObjectTypeEnum.PRIVATEKEY
									.getType(), "KMT_KEY");
					store.addKMTObject(kmtObjectPrivateKey);
					KMTObjectToClientRelation relObj = createObjectToClientRelationObject(
							kmtClientKeyCertRelation.getClientUUID(),
							kmtObjectPrivateKey.getUuid());
					store.addKMTObjectToClientRelation(relObj);
					debug.trace(
							"klmapi",
							CLASS_NAME,
							methodName,
							"Added Object "
									+ kmtObjectPrivateKey.getUuid()
									+ " to Client "
									+ kmtClientKeyCertRelation.getClientUUID());
					
					KMTObject kmtObjectPublicKey = createKeyKMTObjectInstance(kpResponse.getPublicKLMKey(),
							null,
							KMTObjectTypeEnum.PUBLICKEY
							.getType(), "KMT_KEY");
					store.addKMTObject(kmtObjectPublicKey);
					KMTObjectToClientRelation relObj2 = createObjectToClientRelationObject(
							kmtClientKeyCertRelation.getClientUUID(),
							kmtObjectPublicKey.getUuid());
					store.addKMTObjectToClientRelation(relObj2);
					debug.trace(
							"klmapi",
							CLASS_NAME,
							methodName,
							"Added Object "
									+ kmtObjectPublicKey.getUuid()
									+ " to Client "
									+ kmtClientKeyCertRelation.getClientUUID());
				} else {
					debug.trace("klmapi", CLASS_NAME,
							methodName,
							"Unable to find Client for CertUUID=" + certUUID);
				}
			}
			
			response = new String[] {
					kpResponse.getPrivateKLMKey().getUUID(),
					kpResponse.getPublicKLMKey().getUUID() };
		} catch (PrivilegedActionException pae) {
			Exception e = pae.getException();
			if (e instanceof ObjectDoesNotExistException)
				throw new ItemNotFoundException(
						"CTGKM3040E",
						new Object[] { existingPrivateKeyUUID});
			else if (e instanceof KLMAuthorizationException) {
				KLMAuthorizationException kae = (KLMAuthorizationException) e;
				throw new AuthorizationException(kae.getMessageID(),
						kae.getTokens());
			} else if (e instanceof KMIPException) {
				throw (KMIPException) e;
			} else if (e instanceof KLMException) {
				KLMException klme = (KLMException) e;
				throw new GeneralFailureException(klme.getMessageID(),
						klme.getTokens());
			} else
				throw new GeneralFailureException(e);
		} catch (KLMException klme) {
			throw new GeneralFailureException(klme.getMessageID(),
					klme.getTokens());
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
		return response;

	}
}
