package com.ibm.tklm.server.api.spi;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TooManyValuesException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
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
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.KMIPTemplateService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.KeyPairOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.AuditHelper;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

public abstract class KMIPServiceSpi {

    protected KeyOperationService keyService;
    protected CertificateOperationService certService;
    /**
     * The store, together with clientSvc and keyPairService, is dereferenced without null checks,
     * so all of them must be set before any method here runs.
     */
    protected DataStoreLocal store = null;

    private KeyPairOperationService keyPairService;

    private static KMSDebug debug = KMSDebug.getInstance();
    private static String CLASS_NAME = KMIPServiceSpi.class.getName();

    private ClientService clientSvc;

    /**
     * Fallback application name, used when none of the credentials, the certificate binding or the
     * device metadata supplies one.
     */
    private static final String DEFAULT_DEVICE_GROUP =
            KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();

    public KLMKey[] createKeyPair(Name[] commonTemplateNames,
            Attribute[] commonAttributes,
            Name[] privateTemplateNames,
            Attribute[] privateAttributes,
            Name[] publicTemplateNames,
            Attribute[] publicAttributes,
            ArrayList<Attribute> changedPrivate,
            ArrayList<Attribute> changedPublic,
            KLMUserSession context) throws KMIPException {
        String methodName = "createKeyPair(Name[], Attribute[], Name[], Attribute[], Name[], Attribute[], ArrayList,  ArrayList, KLMUserSession)";
        debug.entry("klmapi", CLASS_NAME, methodName);
        KLMKey[] answer = null;
        KLMKeyPair kp = null;

        try {

            /**
             * Find the application name from TKLMContext
             */
            String aName = KMIPServiceSpi.DEFAULT_DEVICE_GROUP;
            DeviceMetadata dm = null;
            String certUUID = null;
            // The application name is resolved by overriding in turn: the generic device type
            // name, then the client named by the credentials, then the client bound to the session
            // certificate, then the device group. The last source present wins, so device metadata
            // always takes precedence.
            if (context instanceof KMIPUserSession) {
                dm = ((KMIPUserSession) context).getDeviceMetadata();
                certUUID = ((KMIPUserSession) context).getCertUUID();
            }
            
            // Only KLMClientUser credentials carry a client UUID. Other credential types keep the
            // current name.
            if ((context.getCreds() != null) && (context.getCreds() instanceof KLMClientUser)){
                String clientUUID = ((KLMClientUser) context.getCreds()).getClientUUID();
				KLMClient client = new KLMClient();
				client.setUuid(clientUUID);
				// The lookup uses a template holding only the UUID, and the first match supplies
				// the name. A null or empty result leaves the earlier name in place.
				Collection<KLMClient> clients = clientSvc.searchClient(client);
				if (clients != null && !clients.isEmpty())
					aName = (clients.iterator().next()).getName();
            } 
            
            if (certUUID != null) {
                KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
                if (kmtClientKeyCertRelation != null) {
                    KLMClient client = new KLMClient();
                    client.setUuid(kmtClientKeyCertRelation.getClientUUID());
                    Collection<KLMClient> clients = clientSvc.searchClient(client);
                    if (clients != null && !clients.isEmpty())
                        aName = (clients.iterator().next()).getName();
                }
            }
            // Whatever getDeviceGroup returns replaces the name, even if earlier steps found a
            // client.
            if (dm != null) {
                aName = dm.getDeviceGroup();
            }

            String applicationName = aName;

            // The key pair is created before any client link is written, so a failure while
            // linking below surfaces as an error even though the pair already exists in the key
            // store.
            kp = keyPairService.createKeyPair(context,
                    applicationName,
                    getKeyStore(),
                    commonTemplateNames,
                    commonAttributes,
                    privateTemplateNames,
                    privateAttributes,
                    publicTemplateNames,
                    publicAttributes,
                    changedPrivate,
                    changedPublic);
            
            // The certificate's client is looked up again here rather than reused from the name
            // resolution above.
            if (certUUID != null) {
                KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
                if (kmtClientKeyCertRelation != null) {
                    // Each KMT object is stored before its relation, because the relation is built
                    // from the object's UUID. The private and public halves get separate objects
                    // and separate relations to the same client.
                    KMTObject kmtObjectPrivateKey = this.createKeyKMTObjectInstance(kp.getPrivateKLMKey(), null, KMTObjectTypeEnum.PRIVATEKEY.getType(), "KMT_KEY");
                    this.store.addKMTObject(kmtObjectPrivateKey);
                    KMTObjectToClientRelation relObj = createObjectToClientRelationObject(kmtClientKeyCertRelation.getClientUUID(), kmtObjectPrivateKey.getUuid());
                    this.store.addKMTObjectToClientRelation(relObj);
                    debug.trace("klmapi",
                            CLASS_NAME,
                            methodName,
                            "Added Object "
                                    + kmtObjectPrivateKey.getUuid()
                                    + " to Client "
                                    + kmtClientKeyCertRelation.getClientUUID());
                                              
                    KMTObject kmtObjectPublicKey = this.createKeyKMTObjectInstance(kp.getPublicKLMKey(), null, KMTObjectTypeEnum.PUBLICKEY.getType(), "KMT_KEY");
                    this.store.addKMTObject(kmtObjectPublicKey);

                    KMTObjectToClientRelation relObj2 = createObjectToClientRelationObject(kmtClientKeyCertRelation.getClientUUID(),
                            kmtObjectPublicKey.getUuid());
                    this.store.addKMTObjectToClientRelation(relObj2);
                    debug.trace("klmapi",
                            CLASS_NAME,
                            methodName,
                            "Added Object "
                                    + kmtObjectPublicKey.getUuid()
                                    + " to Client "
                                    + kmtClientKeyCertRelation.getClientUUID());                                              
                } else {
                    debug.trace("klmapi",
                            CLASS_NAME,
                            methodName,
                            "Unable to find Client for CertUUID="
                                    + certUUID);
                }
            }


        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, methodName, e);
            if (e instanceof KMIPException) {
                throw (KMIPException) e;
            } else if (e instanceof DuplicateNameException) {
                throw new InvalidFieldException(e.getMessageID(), e.getTokens());
            } else if (e instanceof TooManyValuesException) {
                throw new com.ibm.tklm.common.exception.kmip.TooManyValuesException(e.getMessageID(), e.getTokens());
            } else if (e instanceof TklmDataStoreException) {
                throw new InvalidValueException(e.getMessageID(), e.getTokens());
            } else {
                throw new GeneralFailureException(e.getMessageID(), e.getTokens());
            }
        }

        debug.exit("klmapi", CLASS_NAME, methodName);
        // Callers rely on index 0 holding the private key and index 1 the public key.
        answer = new KLMKey[2];
        answer[0] = kp.getPrivateKLMKey();
        answer[1] = kp.getPublicKLMKey();
        return answer;
    }

    /**
     * Registers a key, template or certificate under the resolved application name. When the
     * session carries a certificate bound to a client, it also records the new object as owned by
     * that client. The payload must match the type: a Key for the three key types, a KMIPTemplate
     * or null for TEMPLATE, and an X509Certificate for CERTIFICATE. A mismatched cast throws
     * ClassCastException, which is not a KLMException and so bypasses the mapping below.
     */
    public KMIPObject register(ObjectType.ObjectTypes objectType,
            Name[] templates,
            Attribute[] attributes,
            Object payload,
            int keyFormat,
            ArrayList<Attribute> serverSuppliedAttrs,
            byte[] digestableBytes,
            KLMUserSession context) throws KMIPException {
        String methodName = "register(ObjectType, Name[], Attribute[], Object, ArrayList, KLMUserSession)";
        debug.entry("klmapi", CLASS_NAME, methodName);
        KMIPObject kmipObject = null;
        try {

            /**
             * Find the application name from TKLMContext
             */
            String aName = KMIPServiceSpi.DEFAULT_DEVICE_GROUP;
            DeviceMetadata dm = null;
            String certUUID = null;
            if (context instanceof KMIPUserSession) {
                dm = ((KMIPUserSession) context).getDeviceMetadata();
                certUUID = ((KMIPUserSession) context).getCertUUID();
            }
            
            if ((context.getCreds() != null) && (context.getCreds() instanceof KLMClientUser)){
                String clientUUID = ((KLMClientUser) context.getCreds()).getClientUUID();
				KLMClient client = new KLMClient();
				client.setUuid(clientUUID);
				Collection<KLMClient> clients = clientSvc.searchClient(client);
				if (clients != null && !clients.isEmpty())
					aName = (clients.iterator().next()).getName();
            } 
            
            if (certUUID != null) {
                KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
                if (kmtClientKeyCertRelation != null) {
                    KLMClient client = new KLMClient();
                    client.setUuid(kmtClientKeyCertRelation.getClientUUID());
                    Collection<KLMClient> clients = clientSvc.searchClient(client);
                    if (clients != null && !clients.isEmpty())
                        aName = (clients.iterator().next()).getName();
                }
            }
            
            if (dm != null) {
                aName = dm.getDeviceGroup();
            }
            String applicationName = aName;

            // All three key types go through the same key service call. They are told apart only
            // by objectType.
            if ((objectType == ObjectType.ObjectTypes.SYMMETRIC_KEY) || (objectType == ObjectType.ObjectTypes.PRIVATE_KEY) || (objectType == ObjectType.ObjectTypes.PUBLIC_KEY)) {
                kmipObject = keyService.register(context, objectType, (Key) payload, keyFormat, attributes, templates, getKeyStore(), applicationName, serverSuppliedAttrs, digestableBytes);
            } else if (objectType == ObjectType.ObjectTypes.TEMPLATE) {
                // A null template payload is passed through to create. Any other non-template
                // payload is rejected.
                if ((payload != null) && (!(payload instanceof KMIPTemplate))) {
                    throw new InvalidFieldException();
                }
                KMIPTemplateService kts = ServiceFactory.getKMIPTemplateService();
                kts.setContextInfo(context);
                kmipObject = kts.create(templates, attributes, (KMIPTemplate) payload, serverSuppliedAttrs);
            } else if (objectType == ObjectType.ObjectTypes.CERTIFICATE) {
                kmipObject = certService.registerCert(context, (X509Certificate) payload, attributes, templates, getKeyStore(), applicationName, serverSuppliedAttrs);

            } else {
                // A null or unsupported object type is reported under CTGKM1548E, with the type
                // name, or "NULL", as its token.
                String otype = "NULL";
                if (objectType != null)
                    otype = objectType.name();
                throw new InvalidFieldException("CTGKM1548E", new Object[]{otype});
            }      
            
            // Templates fall through every branch below with kmtObject left null, so no client
            // relation is ever recorded for them. A null result from the services also skips
            // linking.
            if ((certUUID != null) && (kmipObject != null)) {
                KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
                KMTObject kmtObject = null;
                if (kmtClientKeyCertRelation != null) {
                    // Each KMT object type matches the KMIP object type registered above, so
                    // ownership queries can filter by kind.
                    if (objectType == ObjectType.ObjectTypes.SYMMETRIC_KEY) {
                        kmtObject = this.createKeyKMTObjectInstance(kmipObject, null, KMTObjectTypeEnum.SYMMETRICKEY.getType(), "KMT_KEY");
                        
                    } else if (objectType == ObjectType.ObjectTypes.PRIVATE_KEY) {
                        kmtObject = this.createKeyKMTObjectInstance(kmipObject, null, KMTObjectTypeEnum.PRIVATEKEY.getType(), "KMT_KEY");
    
                    } else if (objectType == ObjectType.ObjectTypes.PUBLIC_KEY) {
                        kmtObject = this.createKeyKMTObjectInstance(kmipObject, null, KMTObjectTypeEnum.PUBLICKEY.getType(), "KMT_KEY");
    
                    } else if (objectType == ObjectType.ObjectTypes.CERTIFICATE) {
                        kmtObject = this.createKeyKMTObjectInstance(kmipObject, null, KMTObjectTypeEnum.CERTIFICATE.getType(), "KMT_KEY");
                        
                    }
                    if (kmtObject != null) {
                        this.store.addKMTObject(kmtObject);
                        KMTObjectToClientRelation relObj = createObjectToClientRelationObject(kmtClientKeyCertRelation.getClientUUID(), kmtObject.getUuid());
                        this.store.addKMTObjectToClientRelation(relObj);
                        debug.trace("klmapi",
                                CLASS_NAME,
                                methodName,
                                "Added Object "
                                        + kmtObject.getUuid()
                                        + " to Client "
                                        + kmtClientKeyCertRelation.getClientUUID());
                    }            
                } else {
                    debug.trace("klmapi",
                            CLASS_NAME,
                            methodName,
                            "Unable to find Client for CertUUID="
                                    + certUUID);
                }
            }

        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, methodName, e);
            // Only template failures are audited here. kmipObject may still be null if create
            // threw.
            if (objectType == ObjectType.ObjectTypes.TEMPLATE) {
                AuditHelper.auditThisFailedObjectChange(this, kmipObject, "register", null, context);
            }
            if (e instanceof KMIPException) {
                throw (KMIPException) e;
            } else if (e instanceof DuplicateNameException) {
                throw new InvalidFieldException(e.getMessageID(), e.getTokens());
            } else if (e instanceof TooManyValuesException) {
                throw new com.ibm.tklm.common.exception.kmip.TooManyValuesException(e.getMessageID(), e.getTokens());
            } else {
                throw new GeneralFailureException(e.getMessageID(), e.getTokens());
            }
        }

        debug.exit("klmapi", CLASS_NAME, methodName);
        return kmipObject;
    }

    /**
     * This api should be used to register the certificate as KMT Object instead of a KMIPObject
     */
    public KMIPObject registerCertificateAsKMTObject(ObjectType.ObjectTypes objectType,
            Name[] templates,
            Attribute[] attributes,
            Object payload,
            int keyFormat,
            ArrayList<Attribute> serverSuppliedAttrs,
            byte[] digestableBytes,
            KLMUserSession context) throws KMIPException {
        String methodName = "registerCertificateAsKMTObject(ObjectType, Name[], Attribute[], Object, ArrayList, KLMUserSession)";
        debug.entry("klmapi", CLASS_NAME, methodName);
        KMIPObject kmipObject = null;
        try {

            /**
             * Find the application name from TKLMContext
             */
            String aName = KMIPServiceSpi.DEFAULT_DEVICE_GROUP;
            DeviceMetadata dm = null;
            if (context instanceof KMIPUserSession) {
                dm = ((KMIPUserSession) context).getDeviceMetadata();
            }
            if (dm != null) {
                aName = dm.getDeviceGroup();
            }
            String applicationName = aName;
            // Only CERTIFICATE is accepted. Every other type, TEMPLATE included, throws
            // InvalidFieldException inside the try and is rethrown unchanged after the audit check
            // below.
            if (objectType == ObjectType.ObjectTypes.CERTIFICATE) {                      
                kmipObject = certService.registerCertAsKMTObject(context, 
                        (X509Certificate) payload, 
                        attributes, 
                        templates, 
                        getKeyStore(), 
                        applicationName, 
                        serverSuppliedAttrs);

            } else {
                String otype = "NULL";
                if (objectType != null)
                    otype = objectType.name();
                throw new InvalidFieldException("CTGKM1548E", new Object[]{otype});
            }      
            
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, methodName, e);
            // A TEMPLATE request reaches this point through the rejection above, so it is audited
            // with a null object.
            if (objectType == ObjectType.ObjectTypes.TEMPLATE) {
                AuditHelper.auditThisFailedObjectChange(this, kmipObject, "register", null, context);
            }
            if (e instanceof KMIPException) {
                throw (KMIPException) e;
            } else if (e instanceof DuplicateNameException) {
                throw new InvalidFieldException(e.getMessageID(), e.getTokens());
            } else if (e instanceof TooManyValuesException) {
                throw new com.ibm.tklm.common.exception.kmip.TooManyValuesException(e.getMessageID(), e.getTokens());
            } else {
                throw new GeneralFailureException(e.getMessageID(), e.getTokens());
            }
        }

        debug.exit("klmapi", CLASS_NAME, methodName);
        return kmipObject;
    }
    
    
    /**
     * Registers secret data under the resolved application name, using the same precedence as
     * register. When a client is bound to the session certificate, the result is linked to that
     * client. The payload must be a byte array, or the cast fails outside the exception mapping.
     */
    public KMIPObject registerSecretData(Integer secretDataType,
                                         Name[] templates,
                                         Attribute[] attributes,
                                         Object payload,
                                         ArrayList<Attribute> serverSuppliedAttrs,
                                         KLMUserSession context)
                                         throws KMIPException
    {
        String methodName = "registerSecretData(Integer, Name[], Attribute[], Object, ArrayList, KLMUserSession)";
        debug.entry("klmapi", CLASS_NAME, methodName);
        KMIPObject kmipObject = null;
        try {

            /**
             * Find the application name from TKLMContext
             */
            String aName = KMIPServiceSpi.DEFAULT_DEVICE_GROUP;
            DeviceMetadata dm = null;
            String certUUID = null;
            if (context instanceof KMIPUserSession) {
                dm = ((KMIPUserSession) context).getDeviceMetadata();
                certUUID = ((KMIPUserSession) context).getCertUUID();
            }
            
            if ((context.getCreds() != null) && (context.getCreds() instanceof KLMClientUser)){
                String clientUUID = ((KLMClientUser) context.getCreds()).getClientUUID();
				KLMClient client = new KLMClient();
				client.setUuid(clientUUID);
				Collection<KLMClient> clients = clientSvc.searchClient(client);
				if (clients != null && !clients.isEmpty())
					aName = (clients.iterator().next()).getName();
            } 
            
            if (certUUID != null) {
                KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
                if (kmtClientKeyCertRelation != null) {
                    KLMClient client = new KLMClient();
                    client.setUuid(kmtClientKeyCertRelation.getClientUUID());
                    Collection<KLMClient> clients = clientSvc.searchClient(client);
                    if (clients != null && !clients.isEmpty())
                        aName = (clients.iterator().next()).getName();
                }
            }
            if (dm != null) {
                aName = dm.getDeviceGroup();
            }
            String applicationName = aName;
            kmipObject = keyService.registerSecretData(context,
                    (byte[])payload,
                    attributes,
                    templates,
                    getKeyStore(),
                    applicationName,
                    secretDataType,
                    serverSuppliedAttrs);
            
            if (certUUID != null) {
                KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
                KMTObject kmtObject = null;
                if (kmtClientKeyCertRelation != null) {    
                    // Secret data is recorded with the "KMT_KMIP_OBJECT_SECRET_DATA" type string,
                    // while keys and certificates use "KMT_KEY".
                    kmtObject = this.createKeyKMTObjectInstance(kmipObject, null, KMTObjectTypeEnum.SECRETDATA.getType(), "KMT_KMIP_OBJECT_SECRET_DATA");
                    this.store.addKMTObject(kmtObject);
                    KMTObjectToClientRelation relObj = createObjectToClientRelationObject(kmtClientKeyCertRelation.getClientUUID(), kmtObject.getUuid());
                    this.store.addKMTObjectToClientRelation(relObj);
                    debug.trace("klmapi",
                            CLASS_NAME,
                            methodName,
                            "Added Object "
                                    + kmtObject.getUuid()
                                    + " to Client "
                                    + kmtClientKeyCertRelation.getClientUUID());
                } else {
                    debug.trace("klmapi",
                            CLASS_NAME,
                            methodName,
                            "Unable to find Client for CertUUID="
                                    + certUUID);
                }
            }
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, methodName, e);
            if (e instanceof KMIPException) {
                throw (KMIPException) e;
            } else if (e instanceof DuplicateNameException) {
                throw new InvalidFieldException(e.getMessageID(), e.getTokens());
            } else if (e instanceof TooManyValuesException) {
                throw new com.ibm.tklm.common.exception.kmip.TooManyValuesException(e.getMessageID(), e.getTokens());
            } else {
                throw new GeneralFailureException(e.getMessageID(), e.getTokens());
            }
        }
        debug.exit("klmapi", CLASS_NAME, methodName);
        return kmipObject;
    }
}
