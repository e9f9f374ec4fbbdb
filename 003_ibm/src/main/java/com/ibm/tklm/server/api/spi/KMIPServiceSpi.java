package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.AttributeInstanceNotFoundException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.PreexistingAttributeException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TooManyValuesException;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.IllegalOperationException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.exception.kmip.KeyNotBackedUpException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMManagedCryptoObjectBase;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPTemplateService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.KeyPairOperationService;
import com.ibm.tklm.server.api.KeyStoreService;
import com.ibm.tklm.server.api.OpaqueObjectOperationService;
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.tklm.server.api.kmip.AuditHelper;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.TreeSet;

import javax.security.auth.Subject;

/**
 * Base for KMIP object operations. Each operation resolves the object by uuid, checks the caller's
 * permission, turns internal failures into KMIP exceptions and audits the outcome.
 */
public abstract class KMIPServiceSpi {
	private static String CLASS_NAME = KMIPServiceSpi.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();
	
	protected KeyOperationService keyService;
	protected CertificateOperationService certService;
	protected OpaqueObjectOperationService opaqueObjectService;
	protected KMIPTemplateService templService;
	protected KeyStoreService ksService;
	protected KLMKeyStore keyStore = null;
	protected AuthorizationService authzService  = null;
	protected Config config;
	protected KMIPDataStoreLocal kmipStore = null;
	protected DataStoreLocal store = null;
	private KeyPairOperationService keyPairService;
	private static Subject serverSubject = null;
	private ClientService clientSvc;
	private static final String DEFAULT_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();
	
	public KMIPServiceSpi() throws KLMException {
		init();
	}

	public KMIPObject get(String uuidS, KLMUserSession context) throws KLMException {
		return get(uuidS, context, false);
	}

	public KMIPObject get(String uuidS, KLMUserSession context, Boolean kmipGet) throws KLMException {
		final String methodName = "get(String, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);
		
		KMIPObject kmipObject = null;
		KLMOperation op = null;
		boolean kmipCaller = false;
		boolean hasDeviceMetadata = false;
		String alias = null;
		
		try {
			try {

				// Any KMIP session forces KMIP_Get. Only sessions that carry device metadata get
				// the backup, release and DS5K checks and the serial and media ID in the audit.
				if (context != null && (context instanceof KMIPUserSession)) {
					if (((KMIPUserSession)context).getDeviceMetadata() != null) {
						hasDeviceMetadata = true;
					}
					
					op = KLMOperation.KMIP_Get;
					kmipCaller = true;
				}

				// Client-user credentials also force KMIP_Get, even without a KMIP session.
				if (context != null && context.getCreds() != null && context.getCreds() instanceof KLMClientUser) {
					op = KLMOperation.KMIP_Get;
				}

				// The uuid prefix picks the lookup path and, when the caller is neither a KMIP
				// session nor a client user, the operation checked for permission. Any prefix not
				// listed here ends in ItemNotFoundException, and a null uuid fails right here on
				// startsWith.
				if (uuidS.startsWith("KEY")) {
					if (op == null) {
						op = KLMOperation.Key_List;
					}

					// With kmipGet the key is read in the caller's own context. Otherwise it is
					// read as serverSubject, so the caller's right to the object is decided only
					// by the permission check after the branch.
					if(kmipGet){
						kmipObject = keyService.getKeyWithKeyMaterial(uuidS);
					} else {
						kmipObject = (KLMKey) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject,
							new PrivilegedExceptionAction<KMIPObject>(){
								public KMIPObject run() throws Exception{
									try{
										return keyService.getKeyWithKeyMaterial(null, uuidS);
									}catch(Exception e){
										debug.trace("klmapi", CLASS_NAME, "get(String, KLMUserSession)", e);
										throw e;
									}
								}
							}
						);
					}
					if (kmipObject != null) {
						KLMKey tempKey = (KLMKey) kmipObject;
						tempKey.getType();
						if (tempKey.getKeyMaterial() == null) {
							tempKey.getState();
						}
						alias = tempKey.getAlias();
						
						if (hasDeviceMetadata) {
							// Device requests are checked in a fixed order: backup status, then
							// release status, then DS5K access. The first two both raise
							// KeyNotBackedUpException and differ only in their message id.
							boolean alreadyBackedUp = validateBackupStatus(tempKey );
							if (!alreadyBackedUp) {
								throw new KeyNotBackedUpException("CTGKM1561E", new Object[]{uuidS});
							}
						}
						if (hasDeviceMetadata) {
							boolean alreadyReleased = validateReleaseStatus(tempKey );
							if (!alreadyReleased) {
								throw new KeyNotBackedUpException("CTGKM1563E", new Object[]{uuidS});
							}
						}
						
						if (hasDeviceMetadata) {
							DeviceMetadata deviceMetadata = ((KMIPUserSession)context).getDeviceMetadata();
							checkDS5KKeyAccess(deviceMetadata, uuidS);
						}
					}
				} else if (uuidS.startsWith("K_SEC_DATA")) {
					if (op == null) {
						op = KLMOperation.KMIP_Get;
					}
					SecretData secretData = kmipStore.getSecretData(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					if (secretData == null) {
						throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
					}

					alias = secretData.getAlias();
					// A secret with no usable alias is reported exactly like a missing one, so the
					// caller cannot tell the two cases apart.
					if (alias == null || "NOT_AN_ALIAS".equals(alias))
						throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
					
					// Secret data is permission-checked here and again after the branch.
					authzService.checkPermission(context, op, new KMIPResourceObject(secretData));

					kmipObject = secretData;
				} else if (uuidS.startsWith("CERTIFICATE")) {
					if (op == null) {
						op = KLMOperation.Certificate_List;
					}

					kmipObject = (KLMCertificate) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject,
						new PrivilegedExceptionAction<KLMCertificate>(){
							public KLMCertificate run() throws Exception{
								try{
									return certService.searchCertificate(null, uuidS);
								}catch(Exception e){
									debug.trace("klmapi", CLASS_NAME, "get(String, KLMUserSession)", e);
									throw e;
								}
							}
						}
					);

					if (kmipObject != null) {
						alias = ((KLMCertificate) kmipObject).getAlias();
		
						if (hasDeviceMetadata) {
							boolean alreadyBackedUp = validateBackupStatus((KLMCertificate)kmipObject);
							if (!alreadyBackedUp) {
								throw new KeyNotBackedUpException("CTGKM1561E", new Object[]{uuidS});
							}
						}
						if (hasDeviceMetadata) {
							boolean alreadyReleased = validateReleaseStatus((KLMCertificate)kmipObject);
							if (!alreadyReleased) {
								throw new KeyNotBackedUpException("CTGKM1563E", new Object[]{uuidS});
							}
						}
					}
				} else if (uuidS.startsWith("K_TEMPLATE")) {
					if (op == null) {
						op = KLMOperation.KMIP_Get;
					}
					kmipObject = kmipStore.getTemplate(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					
				} else if (uuidS.startsWith("K_OPQ_OBJ")) {
					if (op == null) {
						op = KLMOperation.KMIP_Get;
					}
					OpaqueObject opaqueObj = kmipStore.getOpaqueObject(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					
					if (opaqueObj == null) {
						throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
					}
					
					authzService.checkPermission(context, op, new KMIPResourceObject(opaqueObj));
					kmipObject = opaqueObj;
		
				} else {
					throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
				}
				
				// Every branch that returns normally is checked against the resolved object and
				// the caller's original context.
				authzService.checkPermission(context, op, new KMIPResourceObject(kmipObject));

			} catch (PrivilegedActionException pae) { // see runAsSpecified
				Exception e = pae.getException();
				
				if (e instanceof ObjectDoesNotExistException) {
					throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
				} else if (e instanceof KLMAuthorizationException) {
					KLMAuthorizationException kae = (KLMAuthorizationException)e;
					throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
				} else if (e instanceof KMIPException) {
					throw (KMIPException)e;
				} else if (e instanceof KLMException) {
					KLMException klme = (KLMException)e;
					throw new GeneralFailureException(klme.getMessageID(), klme.getTokens());
				} else {
					throw new GeneralFailureException(e);
				}
			} catch (ObjectDoesNotExistException odne) {
				throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
			} catch (KLMAuthorizationException kae) {
				throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
			} catch (KMIPException ke) {
				throw ke;
			} catch (KLMException e) {
				debug.trace("klmapi", CLASS_NAME, methodName, e);
				throw new GeneralFailureException(e.getMessageID(), e.getTokens());
			}

			/*
			 * Get request counts as a use event if the object has a
			 * Fresh attribute associated with it: the attribute is
			 * reset through the modify attribute operation
			 */
			String deviceSerial = null;
			if (hasDeviceMetadata) {
				deviceSerial = ((KMIPUserSession)context).getDeviceMetadata().getDeviceSerialNumber();
			}
			// The Fresh flag is cleared only after permission has passed and only for managed
			// crypto objects. If this store write throws, the KMIPException handler below audits
			// the get as failed.
			if (kmipObject instanceof KLMManagedCryptoObjectBase) {
				KLMManagedCryptoObjectBase kmcob = (KLMManagedCryptoObjectBase) kmipObject;
				if (kmcob.getFreshYesNo()) {
					Attribute fresh = new CustomServer(Attribute.Types.FRESH_SIMULATION.getName(), "false");
					kmipStore.modifyAttribute(kmipObject.getObjectType().getObjectType(), uuidS, fresh);
				}
			}
			String volSer = null;
			if (hasDeviceMetadata) {
				volSer = ((KMIPUserSession)context).getDeviceMetadata().getMediaID();
			}
			AuditHelper.auditThisOkObjectGet(this, kmipObject, methodName, uuidS, alias, deviceSerial, volSer, context);
			debug.exit("klmapi", CLASS_NAME, methodName);
			return kmipObject;
		} catch (KMIPException e) {
			// audit the failure with the exception name minus its "Exception" suffix
			String exceptionName = e.getClass().getSimpleName();
			final String EXCEPTION = "Exception";
			String error = exceptionName;
			if (error.endsWith(EXCEPTION)) {
				error = exceptionName.substring(0, exceptionName.lastIndexOf(EXCEPTION));
			}
			String deviceSerial = null;
			if (hasDeviceMetadata) {
				deviceSerial = ((KMIPUserSession)context).getDeviceMetadata().getDeviceSerialNumber();
			}
			String volSer = null;
			if (hasDeviceMetadata) {
				volSer = ((KMIPUserSession)context).getDeviceMetadata().getMediaID();
			}
			AuditHelper.auditThisFailedObjectGet(this, kmipObject, error, e.getMessage(), methodName, uuidS, alias,
					deviceSerial, volSer, context);
			throw e;
		}
	}
	
	
	public String[] getAttributeList(String uuidS, KLMUserSession context) throws KMIPException {
		final String methodName = "getAttributeList(String, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);

		KMIPObject kmipObject = null;

		try {
			
			// getInternalObject may return null, in which case this method returns null rather
			// than an attribute list.
			kmipObject = this.getInternalObject(uuidS, context, KLMOperation.KMIP_GetAttributeList);
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
			
			if (e instanceof ObjectDoesNotExistException) {
				
				throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
			} else if (e instanceof KMIPException) {
				throw (KMIPException)e;
			}
			throw new GeneralFailureException(e.getMessageID(), e.getTokens());
		}
		
		if (kmipObject != null) {

			String[] tempNames = kmipObject.getAttributeNames();
			boolean foundLease = false;
			for (int i = 0; i < tempNames.length; i++) {
				if (tempNames[i].equals("Lease Time")) {
					foundLease = true;
				}
			}
			// "Lease Time" is always reported, whether or not the object stores it.
			if (foundLease == false) {
				tempNames = addLeaseName(tempNames);
			}
			// For certificates, the legacy issuer and identifier names are added only when an
			// issuer is present. The legacy subject name is added only when a subject is present.
			if (uuidS.startsWith("CERTIFICATE")) {
				if (kmipObject.getIssuer() != null) {
					tempNames = addOldCertificateIssuer(tempNames);
					tempNames = addOldCertificateIdentifier(tempNames);
				}
				if (kmipObject.getSubject() != null) {
					tempNames = addOldCertificateSubject(tempNames);
				}
			}
			debug.exit("klmapi", CLASS_NAME, methodName);
			return tempNames;
		}
		
		debug.exit("klmapi", CLASS_NAME, methodName);
		return null;
	}

	public Attribute addAttribute(String uuidS, Attribute attribute, KLMUserSession context) throws KMIPException {
		final String shortName = "addAttribute";
		final String methodName = "addAttribute(String, Attribute, KLMUserSession)";
		
		debug.entry("klmapi", CLASS_NAME, methodName);
		
		KMIPObject kmipObject = null;
		KLMOperation op = KLMOperation.KMIP_AddAttribute;
		Attribute response = null;
		
		try {
			// Reserved characters are rejected before the object is looked up or anything is
			// written.
			KmipApiUtil.validateReservedChars(attribute);
			
			kmipObject = this.getInternalObject(uuidS, context, op);
			ObjectType.ObjectTypes objectType = kmipObject.getObjectType().getObjectType();
			
			TreeSet<String> givenAttr = new TreeSet<String>();
			givenAttr.add(attribute.getAttributeName());
			// The permitted names depend on both the operation and the object type. The check runs
			// before linked objects are validated and before the store write.
			TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(OperationType.ADD_ATTRIBUTE.ordinal(), objectType.ordinal());
			KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttr, OperationType.ADD_ATTRIBUTE.ordinal(), context);
			validateLinkedObjects(attribute);
			response = kmipStore.addAttribute(objectType, uuidS, attribute);
			AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, response, context);

			debug.exit("klmapi", CLASS_NAME, methodName);
			return response;
		} catch(KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
		
			// kmipObject is still null here if the lookup failed, so the failed audit may not
			// carry the object.
			AuditHelper.auditThisFailedAttrChange(this, kmipObject, shortName, uuidS, attribute, context);
			
			// The instanceof tests run in order, so a failure matching an earlier branch never
			// reaches the general TklmDataStoreException branch. That branch reports other store
			// failures as ItemNotFound.
			if (e instanceof KMIPException) {
				throw (KMIPException)e;
			} else if (e instanceof DuplicateNameException || e instanceof PreexistingAttributeException) {
				throw new IllegalOperationException(e.getMessageID(), e.getTokens());
			} else if (e instanceof TooManyValuesException){
				// The store's TooManyValuesException is carried over into the KMIP exception of
				// the same name, keeping its message id and tokens.
				throw new com.ibm.tklm.common.exception.kmip.TooManyValuesException(e.getMessageID(), e.getTokens());
			}else if (e instanceof TklmDataStoreException) {
				throw new ItemNotFoundException(e.getMessageID(), e.getTokens());
			}
			
			throw new GeneralFailureException(e.getMessageID(), e.getTokens());
		}
	}

	public Attribute deleteAttribute(String uuidS, String attrName, Integer index, KLMUserSession context) throws KMIPException {
		final String shortName = "deleteAttribute";
		final String methodName = "deleteAttribute(String, String, Integer, KLMUserSession)";
		
		debug.entry("klmapi", CLASS_NAME, methodName);
		
		KMIPObject kmipObject = null;
		KLMOperation op = KLMOperation.KMIP_DeleteAttribute;
		Attribute response = null;
		
		try {
			kmipObject = this.getInternalObject(uuidS, context, op);
			
			ObjectType.ObjectTypes objectType = kmipObject.getObjectType().getObjectType();
			TreeSet<String> givenAttr = new TreeSet<String>();
			givenAttr.add(attrName);
			TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(OperationType.DELETE_ATTRIBUTE.ordinal(), objectType.ordinal());
			KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttr, OperationType.DELETE_ATTRIBUTE.ordinal(), context);
			
			Attribute.Types attrType = Attribute.Types.getType(attrName);
			int idx = 0;
			// A null index means instance 0, the first value of the attribute.
			if(index!=null){
				idx = index.intValue();
			}
			response = kmipStore.deleteAttribute(objectType, uuidS, attrType, attrName, idx);
			// The audit records the index as given, so it may be null even though instance 0 was
			// deleted.
			AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, attrName, index, context);
		} catch(KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
			
			AuditHelper.auditThisFailedAttrChange(this, kmipObject, shortName, uuidS, attrName, index, context);
			
			if (e instanceof KMIPException) {
				throw (KMIPException)e;
			} else if (e instanceof AttributeInstanceNotFoundException) {
				throw new ItemNotFoundException(e.getMessageID(), e.getTokens());
			} else if (e instanceof TklmDataStoreException) {
				throw new InvalidFieldException(e.getMessageID(), e.getTokens());
			}
			
			throw new GeneralFailureException(e.getMessageID(), e.getTokens());
		}
		
		debug.exit("klmapi", CLASS_NAME, methodName);
		return response;
	}
}
