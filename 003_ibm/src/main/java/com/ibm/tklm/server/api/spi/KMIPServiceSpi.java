/*
 * Provides the KMIP operations for objects identified by a UUID prefix: KEY, CERTIFICATE,
 * K_SEC_DATA, K_TEMPLATE and K_OPQ_OBJ. Each operation looks at that prefix and sends the request
 * to the matching store lookup or operation service. Lookups take one of two paths. Either
 * getInternalObject reads the object and checks the caller's permission, or a privileged action
 * reads it as the shared server subject and the permission check follows explicitly. The
 * constructor runs init, which fetches every collaborator, so services, stores and the server
 * subject must exist before any call. Create, register, rekey and derive choose an application or
 * group name by a fixed order and then link each new object to the client of the session's
 * certificate. Data store and service exceptions are mapped to KMIP exception types before they
 * leave each public method.
 */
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
import com.ibm.tklm.common.exception.kmip.InvalidMessageException;
import com.ibm.tklm.common.exception.kmip.MissingDataException;
import com.ibm.tklm.common.exception.kmip.ObjectArchivedException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.LeaseTime;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.RevocationReason;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Compromise;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.CompromiseOccurrence;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.ReasonCodeType;
import com.ibm.tklm.common.vobjects.kmip.enums.StateType;
import com.ibm.tklm.server.api.kmip.StateHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.kmip.Locatev13Response;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;
import java.util.Collection;
import java.util.Vector;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.vobjects.KLMKeyPair;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import java.security.Key;
import java.security.cert.X509Certificate;
import com.ibm.tklm.common.vobjects.kmip.ObtainLeaseResponse;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.LastChanged;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProtectStop;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.spi.impl.KeyStoreServiceImpl;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.State;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Set;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.MachineIdentityService;
import com.ibm.tklm.server.api.spi.impl.GroupServiceImpl;
import java.util.Properties;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;

public abstract class KMIPServiceSpi {
	private static String CLASS_NAME = KMIPServiceSpi.class.getName();
	private static KMSDebug debug = KMSDebug.getInstance();
	
	protected KeyOperationService keyService;
	protected CertificateOperationService certService;
	protected OpaqueObjectOperationService opaqueObjectService;
	protected KMIPTemplateService templService;
	protected KeyStoreService ksService;
	/**
	 * Filled lazily by getKeyStore with the first key store listed. Once set, it is reused for
	 * every create, register, rekey and derive call on this instance.
	 */
	protected KLMKeyStore keyStore = null;
	protected AuthorizationService authzService  = null;
	protected Config config;
	/**
	 * Assigned in init. kmipStore reads and writes KMIP objects and their attributes, while store
	 * receives the KMTObject rows and object-to-client relations added after objects are created.
	 */
	protected KMIPDataStoreLocal kmipStore = null;
	protected DataStoreLocal store = null;
	private KeyPairOperationService keyPairService;
	/**
	 * Static, so all instances share it, and each construction replaces it in init. Privileged
	 * actions run as this subject to look up, change or destroy objects whatever the caller's own
	 * rights; the caller's permission is then checked explicitly.
	 */
	private static Subject serverSubject = null;
	private ClientService clientSvc;
	/**
	 * Fallback application or group name used by create, register, rekey, derive and locate when
	 * neither a client nor device metadata supplies one.
	 */
	private static final String DEFAULT_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();
	
	/**
	 * Construction runs init, so every service, both stores and the server subject are assigned
	 * before any operation. A failure in init aborts construction with KLMException.
	 */
	public KMIPServiceSpi() throws KLMException {
		init();
	}

	/**
	 * Delegates with kmipGet false, so keys are read as the server subject rather than in the
	 * caller's own context.
	 */
	public KMIPObject get(String uuidS, KLMUserSession context) throws KLMException {
		return get(uuidS, context, false);
	}

	/**
	 * Returns the object for uuidS after type-specific lookup, device checks and a permission
	 * check, resets its Fresh flag when set, and audits success or failure. The KLMOperation used
	 * for the permission check depends on who calls: KMIP sessions and client users are checked
	 * for KMIP_Get, and other callers for a type-specific default.
	 */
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

				// A KMIP session makes the operation KMIP_Get for every object type. Device
				// metadata on that session also turns on the backup, release and device key-access
				// checks below.
				if (context != null && (context instanceof KMIPUserSession)) {
					if (((KMIPUserSession)context).getDeviceMetadata() != null) {
						hasDeviceMetadata = true;
					}
					
					op = KLMOperation.KMIP_Get;
					kmipCaller = true;
				}

				// Client-user credentials also select KMIP_Get. Otherwise op stays null until the
				// prefix branch picks a default, such as Key_List for keys or Certificate_List for
				// certificates.
				if (context != null && context.getCreds() != null && context.getCreds() instanceof KLMClientUser) {
					op = KLMOperation.KMIP_Get;
				}

				if (uuidS.startsWith("KEY")) {
					if (op == null) {
						op = KLMOperation.Key_List;
					}

					// With kmipGet set, the key is read through the single-argument service call
					// in the caller's own context. Otherwise the lookup runs as serverSubject, and
					// a failure arrives wrapped in PrivilegedActionException, which the catch
					// below unwraps.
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
						
						// For device callers a key is served only if it was created no later than
						// the last backup and, when key release is enabled, no later than the
						// release date. The two failures use KeyNotBackedUpException with
						// different message IDs.
						if (hasDeviceMetadata) {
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
						
						// Finally the device's own right to this key is checked. For DS5K-family
						// devices the key must be in the group named by the device's symbolic
						// alias.
						if (hasDeviceMetadata) {
							DeviceMetadata deviceMetadata = ((KMIPUserSession)context).getDeviceMetadata();
							checkDS5KKeyAccess(deviceMetadata, uuidS);
						}
					}
				} else if (uuidS.startsWith("K_SEC_DATA")) {
					if (op == null) {
						op = KLMOperation.KMIP_Get;
					}
					// Secret data is read directly from the KMIP store. A null result, a null
					// alias or the NOT_AN_ALIAS marker are all reported as item not found.
					SecretData secretData = kmipStore.getSecretData(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					if (secretData == null) {
						throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
					}

					alias = secretData.getAlias();
					if (alias == null || "NOT_AN_ALIAS".equals(alias))
						throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
					
					// Secret data and opaque objects are checked here, and checked again with the
					// same operation after the branch.
					authzService.checkPermission(context, op, new KMIPResourceObject(secretData));

					kmipObject = secretData;
				} else if (uuidS.startsWith("CERTIFICATE")) {
					if (op == null) {
						op = KLMOperation.Certificate_List;
					}

					// Certificates are searched as serverSubject whatever kmipGet says. Device
					// callers then face the same backup and release checks as keys, but not the
					// group access check.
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
					// Templates are read from the KMIP store with no checks other than the shared
					// permission check below.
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
					// Any other UUID prefix is treated as not found, so an unknown type is
					// indistinguishable from a missing object.
					throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
				}
				
				// The shared check uses the operation chosen above. A KMIP session is checked for
				// KMIP_Get, while an administrative caller reading a certificate is checked for
				// Certificate_List.
				authzService.checkPermission(context, op, new KMIPResourceObject(kmipObject));

			} catch (PrivilegedActionException pae) { // see runAsSpecified
				Exception e = pae.getException();
				
				// A missing object becomes ItemNotFoundException, and an authorization failure
				// becomes the KMIP AuthorizationException with the same message ID and tokens.
				// KMIP exceptions pass through, and any other failure becomes
				// GeneralFailureException.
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
			// Reading a managed crypto object whose Fresh flag is set counts as a use, so the
			// internal Fresh simulation attribute is written back as false. A later get of the
			// same object finds the flag cleared and skips this write.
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
			// The success audit records the alias and, for device callers, the device serial
			// number and media ID taken from the session metadata.
			AuditHelper.auditThisOkObjectGet(this, kmipObject, methodName, uuidS, alias, deviceSerial, volSer, context);
			debug.exit("klmapi", CLASS_NAME, methodName);
			return kmipObject;
		} catch (KMIPException e) {
			// audit the failure with the exception name minus its "Exception" suffix
			String exceptionName = e.getClass().getSimpleName();
			final String EXCEPTION = "Exception";
			String error = exceptionName;
			// Example: ItemNotFoundException is audited as ItemNotFound. A class name without the
			// suffix is used unchanged.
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
			// The same exception is rethrown after auditing, so callers see the original KMIP
			// error and its message.
			throw e;
		}
	}
	
	
	/**
	 * Lists the object's attribute names after getInternalObject has checked KMIP_GetAttributeList
	 * permission. It adds names that getAttributes can answer even when the object does not store
	 * them.
	 */
	public String[] getAttributeList(String uuidS, KLMUserSession context) throws KMIPException {
		final String methodName = "getAttributeList(String, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);

		KMIPObject kmipObject = null;

		try {
			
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
			// Lease Time is listed even when the object lacks it, because getAttributes supplies a
			// default value for it. Example: names {Name, State} become {Name, State, lease-time
			// name}.
			if (foundLease == false) {
				tempNames = addLeaseName(tempNames);
			}
			// Certificates with an issuer gain the old certificate issuer and identifier names,
			// and those with a subject gain the old subject name. Each name is appended after the
			// lease-time name.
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
		// Null is returned only when the lookup produces no object without throwing.
		return null;
	}

	/**
	 * Adds one attribute instance. Before the store is written, the value is checked for reserved
	 * characters, the object is fetched with KMIP_AddAttribute permission, the name must be in the
	 * ADD_ATTRIBUTE allow list for this object type, and any Link targets must exist.
	 */
	public Attribute addAttribute(String uuidS, Attribute attribute, KLMUserSession context) throws KMIPException {
		final String shortName = "addAttribute";
		final String methodName = "addAttribute(String, Attribute, KLMUserSession)";
		
		debug.entry("klmapi", CLASS_NAME, methodName);
		
		KMIPObject kmipObject = null;
		KLMOperation op = KLMOperation.KMIP_AddAttribute;
		Attribute response = null;
		
		try {
			KmipApiUtil.validateReservedChars(attribute);
			
			kmipObject = this.getInternalObject(uuidS, context, op);
			ObjectType.ObjectTypes objectType = kmipObject.getObjectType().getObjectType();
			
			TreeSet<String> givenAttr = new TreeSet<String>();
			givenAttr.add(attribute.getAttributeName());
			TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(OperationType.ADD_ATTRIBUTE.ordinal(), objectType.ordinal());
			KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttr, OperationType.ADD_ATTRIBUTE.ordinal(), context);
			validateLinkedObjects(attribute);
			// The attribute returned by the store, not the input, is audited and returned to the
			// caller.
			response = kmipStore.addAttribute(objectType, uuidS, attribute);
			AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, response, context);

			debug.exit("klmapi", CLASS_NAME, methodName);
			return response;
		} catch(KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
		
			// The failure audit records the input attribute. kmipObject is still null here when
			// the lookup itself failed.
			AuditHelper.auditThisFailedAttrChange(this, kmipObject, shortName, uuidS, attribute, context);
			
			if (e instanceof KMIPException) {
				throw (KMIPException)e;
			} else if (e instanceof DuplicateNameException || e instanceof PreexistingAttributeException) {
				throw new IllegalOperationException(e.getMessageID(), e.getTokens());
			} else if (e instanceof TooManyValuesException){
				throw new com.ibm.tklm.common.exception.kmip.TooManyValuesException(e.getMessageID(), e.getTokens());
			}else if (e instanceof TklmDataStoreException) {
				throw new ItemNotFoundException(e.getMessageID(), e.getTokens());
			}
			
			throw new GeneralFailureException(e.getMessageID(), e.getTokens());
		}
	}

	/**
	 * Deletes one instance of the named attribute. It applies the same permission and allow-list
	 * checks as addAttribute, with DELETE_ATTRIBUTE as the operation.
	 */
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
			// A null index selects the first instance, since idx stays 0.
			int idx = 0;
			if(index!=null){
				idx = index.intValue();
			}
			response = kmipStore.deleteAttribute(objectType, uuidS, attrType, attrName, idx);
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


    
    // Get Attributes
    /**
     * Retrieve the attributes of the object that matches the UUID.
     * Requested external names of simulated attributes are mapped to their
     * internal names; if no names are given, all attributes are returned.
     * A default lease time is added when the object has none.
     * 
     * @param uuidS
     * @param attrNames
     * @return list of attributes retrieved
     * @throws KLMException for any other error
     */
    public ArrayList<Attribute> getAttributes(String uuidS, ArrayList<String> attrNames,
                                        KLMUserSession context) throws KLMException {
    	
    	String methodName = "getAttributes(String, ArrayList, KLMUserSession)";
    	debug.entry("klmapi", CLASS_NAME, methodName);
    	
        ArrayList<Attribute> attrs = new ArrayList<Attribute>();
        try {
    	    // The object is fetched with KMIP_GetAttributes permission. A failure arrives as a
    	    // KMIPException and is rethrown by the catch at the end, after the exit trace.
    	    KMIPObject kmipObject = getInternalObject(uuidS, context, KLMOperation.KMIP_GetAttributes);
    	    
		    // The secret data override below is put into this map, so both the full listing and
		    // named requests return the overridden algorithm.
		    Map<String, Attribute> attrMap = kmipObject.getAttributeMap();

    	    // for secret data using the one time pad algorithm, report that algorithm
    	    // as the cryptographic algorithm attribute
		    
            if( kmipObject.getObjectType().getObjectType() == ObjectType.ObjectTypes.SECRET_DATA ) {
            	new Algorithm(new Algorithm.AlgorithmValue(AlgorithmType.ONE_TIME_PAD.ordinal())); 
            	// The helper returns an empty string when the custom attribute is missing, so a
            	// secret without it simply fails the OneTimePad comparison.
            	String cryptoAlgo = getCryptographicAlgorithmForSecretData(kmipObject);
            
            	if (cryptoAlgo.equalsIgnoreCase("OneTimePad")) {
            		Algorithm cryptoAlgoAttr = new Algorithm(AlgorithmType.ONE_TIME_PAD.name());
            		attrMap.put("Cryptographic Algorithm", cryptoAlgoAttr);
            	}
            }
    	    
    	    

    	    // A null or empty name list means every attribute in the map is returned, in the map's
    	    // iteration order.
    	    if (attrNames == null || attrNames.size() == 0) {
                // add all of the object's attributes
                Iterator<Map.Entry<String, Attribute>> iter = attrMap.entrySet().iterator();
                boolean foundLease = false;
                while (iter.hasNext()) {
                    Map.Entry<String, Attribute> entry = iter.next();
                    attrs.add(entry.getValue());
                    debug.trace("klmapi", CLASS_NAME, methodName, "adding " + entry.getValue().getAttributeName());
                    
                    if (entry.getValue().getAttributeName().equals(Attribute.Types.LEASE_TIME.toString())) {
                        foundLease = true;
                    }
                }
                
                // add lease time if it is missing
                if (!foundLease) {
                    // The default lease is 3600 unless the leasetime property parses as an
                    // integer. For example "7200" gives 7200, while an unparsable value is traced
                    // and 3600 is kept.
                    int defaultLeaseTime = 3600;
                    String leaseTime = TKLMUtil.getStringProperty("leasetime");
                    if (leaseTime != null) {
                        try {
                            defaultLeaseTime = Integer.parseInt(leaseTime);
                        } catch (Exception e) {
                            debug.trace("klmapi", CLASS_NAME, "init", e);
                        }
                    }
                    attrs.add(new LeaseTime(defaultLeaseTime));
                }
            } else {

                // convert names to map, throw exception if duplicate names
                Map<String, String> mapAttrNames = new HashMap<String, String>(attrNames.size());
                
                /*
                 * Return the requested attribute if that attribute is associated
                 * with the object, even if the current state of that attribute
                 * no longer allows its attribute to be operated upon.
                 * 
                 * (e.g. getAttributes() for "Activation Date" of a pre-active object
                  will succeed.)
                 */
                
                for (String entry : attrNames) {
                	// Public names of simulated attributes are mapped to their internal names
                	// before lookup. For example, Fresh becomes the FRESH_SIMULATION name, which
                	// is how the object stores it.
                	if (entry.equals("Fresh")){
                		entry=Attribute.Types.FRESH_SIMULATION.getName();
                	}
                	else if (entry.equals("Key Value Present")){
                		entry=Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName();
                	}
                	else if (entry.equals("Key Value Location")){
                		entry=Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName();
                	} 
                	else if (entry.equals("Random Number Generator")){
                		entry=Attribute.Types.RNG_SIMULATION.getName();
                	}
                    debug.trace("klmapi", CLASS_NAME, methodName, "asking for " + entry);
                    // Duplicates are detected after mapping, so asking for the same name twice, or
                    // for a public name and its internal name, fails the whole request with
                    // InvalidMessageException.
                    if (mapAttrNames.get(entry) == null) {
                       mapAttrNames.put(entry, entry);
                    }
                    else
                    	throw new InvalidMessageException();
                    // Old certificate names are accepted and checked for duplicates, but no value
                    // is returned for them, even though getAttributeList lists them.
                    if(entry.equals(Attribute.Types.OLD_CERTIFICATE_IDENTIFIER.getName()) ||
                      entry.equals(Attribute.Types.OLD_CERTIFICATE_SUBJECT.getName()) || 
                      entry.equals(Attribute.Types.OLD_CERTIFICATE_ISSUER.getName()))
                        continue; // old certificate attributes are skipped
                    
                    Object attrValue = attrMap.get(entry);
                    
                    // A lease time the object lacks is filled with the same default as the full
                    // listing. Any other name the object lacks is left out of the result without
                    // an error.
                    if (attrValue == null && entry.equals(Attribute.Types.LEASE_TIME.toString())) {
                        int defaultLeaseTime = 3600;
                        String leaseTime = TKLMUtil.getStringProperty("leasetime");
                        if (leaseTime != null) {
                            try {
                                defaultLeaseTime = Integer.parseInt(leaseTime);
                            } catch (Exception e) {
                                debug.trace("klmapi", CLASS_NAME, "init", e);
                         }
                        }
                        attrValue = new LeaseTime(defaultLeaseTime);
                    }
                    
                    if (attrValue != null) {
                        debug.trace("klmapi", CLASS_NAME, methodName, "adding " + ((Attribute)attrValue).getAttributeName() );
                        attrs.add((Attribute)attrValue);
                    }                    
                }
            }
            
        } catch (KMIPException ke) {
        	// Only KMIPExceptions are traced on exit here. Other KLMExceptions leave through the
        	// throws clause without an exit trace.
        	debug.exit("klmapi", CLASS_NAME, methodName);
            throw ke;
        }
    	debug.exit("klmapi", CLASS_NAME, methodName);
        return attrs;
    }

    // Modify Attributes
    /**
     * Change value(s) of an attribute of the object.
     * Check if the object exists and the attribute may be modified.
     * Update the attribute in the data store.
     * 
     * @param uuidS
     * @param attribute
     * @return modified attribute
     * @throws KMIPException for any KMIP error
     */

    public Attribute modifyAttribute(String uuidS, Attribute attribute, KLMUserSession context)
                                        throws KMIPException {
        String shortName = "modifyAttribute";
    	String methodName = "modifyAttribute(String, Attribute, KLMUserSession)";
    	debug.entry("klmapi", CLASS_NAME, methodName);

        KMIPObject kmipObject = null;
        
    	KLMOperation op = KLMOperation.KMIP_Modify;
        Attribute response = null;

        try {
        	KmipApiUtil.validateReservedChars(attribute);
        	
            kmipObject = getInternalObject(uuidS, context, op);
            // now is normalized to UTC before the lifecycle state is computed, matching the clock
            // basis activate uses for the same state test.
            Date now = TKLMUtil.formatDateToUTC(new Date());
            StateType stateType = StateHelper.getState(kmipObject, now);
            // Activation Date may only be changed while the object is pre-active. In any other
            // state the request fails with AuthorizationException before the allow-list check
            // runs.
            if (!StateType.PRE_ACTIVE.equals(stateType) && attribute.getAttributeName().equals("Activation Date")){
                throw new AuthorizationException();
            }
            
            // Verify that the requested attribute is allowed
            
  	       ObjectType.ObjectTypes objectType = kmipObject.getObjectType().getObjectType();
            
            TreeSet<String> givenAttr = new TreeSet<String>();
            givenAttr.add(attribute.getAttributeName());
            
            TreeSet <String> allowedAttrs =
                  AttributeChecker.getAllowedAttributesList(
                         OperationType.MODIFY_ATTRIBUTE.ordinal (),
                         objectType.ordinal ());
            // The MODIFY_ATTRIBUTE allow list for this object type gates the name, and Link values
            // must also point at existing objects before the store is touched.
            KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttr, OperationType.MODIFY_ATTRIBUTE.ordinal(), context);

            validateLinkedObjects(attribute);
            
            // save the attribute
            response = kmipStore.modifyAttribute(objectType, uuidS, attribute);
            AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, response, context);
       } catch (KLMException e) {
        	debug.trace("klmapi", CLASS_NAME, methodName, e);
        	
            AuditHelper.auditThisFailedAttrChange(this, kmipObject, shortName, uuidS, attribute, context);
            
            if (e instanceof KMIPException) { // rethrow KMIP specific exceptions
                throw (KMIPException)e; 
            } else if (e instanceof DuplicateNameException) {
                throw new IllegalOperationException(e.getMessageID(), e.getTokens());
            } else if(e instanceof AttributeInstanceNotFoundException)
            		throw new ItemNotFoundException(e.getMessageID(), e.getTokens());
            	else if (e instanceof TklmDataStoreException) {
            		// A data store failure whose message mentions SqlTransactionRollbackException
            		// is reported as a concurrent update, with a plain text message instead of a
            		// message ID. Other data store failures become InvalidFieldException.
            		if(e.getMessage().contains("SqlTransactionRollbackException")) {
            			String errorMessage="Concurrent update operation not allowed.";
            			debug.trace("kmipmessage", CLASS_NAME, "modifyAttribute", "Concurrent update is not allowed!", e);
    		            throw new GeneralFailureException(errorMessage, false);
            		}
            		else
            			throw new InvalidFieldException(e.getMessageID(), e.getTokens());
            }
            else
                throw new GeneralFailureException(e.getMessageID(), e.getTokens());
        }
        
    	debug.exit("klmapi", CLASS_NAME, methodName);
       return response;
    }


    // ACTIVATE
    /**
     * Activate a pre-active object by adding an activation date of now.
     * Templates cannot be activated.
     * 
     * @param uuidS
     * @throws KMIPException on error
     */
    public void activate(String uuidS, KLMUserSession context)
                                        throws KMIPException {
        String shortName = "activate";
    	String methodName = "activate(String, KLMUserSession)";
    	debug.entry("klmapi", CLASS_NAME, methodName);
    	

            KMIPObject kobj = null;
            // The activation date is now, normalized to UTC. The same instant serves both the
            // pre-active state test and the stored Activation attribute.
            Date now = TKLMUtil.formatDateToUTC(new Date());
            Activation activation = new Activation(now);
            
            try {
            	// Templates are rejected by prefix before any lookup, so no permission check or
            	// audit runs for them.
            	if(uuidS.startsWith("K_TEMPLATE")) {
            		throw new IllegalOperationException("CTGKM1551E",  new Object[] {OperationType.ACTIVATE.name(), ObjectType.ObjectTypes.TEMPLATE.name()});
            	}
            	else {
            		kobj = getInternalObject(uuidS, context, KLMOperation.KMIP_Activate);
            		ObjectType.ObjectTypes objectType = kobj.getObjectType().getObjectType();
            		
            		// Checks run in order: archived first, then state. Only a pre-active object
            		// can be activated; any other state yields AuthorizationException.
            		if (StateHelper.isArchived(kobj)) {
                		throw new ObjectArchivedException();
            		}
            		StateType stateType = StateHelper.getState(kobj, now);
            		if (!StateType.PRE_ACTIVE.equals(stateType)){
            			throw new AuthorizationException();
            		}                	 
            		
                        // save the attribute
            		kmipStore.addAttribute(objectType, uuidS, activation);
            		AuditHelper.auditThisOkAttrChange(this, kobj, shortName, uuidS, activation, context);
            	}
            } catch (KLMException e) {
            	debug.trace("klmapi", CLASS_NAME, methodName, e);
            	// The failure audit records the intended Activation attribute. kobj is still null
            	// when the lookup or permission check failed.
            	AuditHelper.auditThisFailedAttrChange(this, kobj, shortName, uuidS, activation, context);
            	if (e instanceof ObjectDoesNotExistException) {
            		throw new ItemNotFoundException("CTGKM3040E", new Object[] {uuidS});
            	}
            	else if (e instanceof KMIPException) { // rethrow KMIP specific exceptions
            		throw (KMIPException)e; 
            	}
            	else {
            		throw new GeneralFailureException(e.getMessageID(), e.getTokens());
            	}
            } 
    	debug.exit("klmapi", CLASS_NAME, methodName);
    }

    // REVOKE
    /**
     * Revoke an object by adding a revocation reason and a date based attribute.
     * For a key compromise, a compromise date and the compromise occurrence date are
     * added; otherwise a deactivation date of now is added, unless an existing
     * deactivation date is already in the past.
     * 
     * @param uuidS
     * @param reason
     * @param message
     * @param compromiseOcc
     * @throws KMIPException
     * 
     */
    public void revoke(String uuidS, Integer reason, String message,
                               Date compromiseOcc, KLMUserSession context)
                               		throws KMIPException {
    	String shortName = "revoke";
    	String methodName = "revoke(String, Integer, String, Date, KLMUserSession)";

    	debug.entry("klmapi", CLASS_NAME, methodName);

    	// Templates are rejected before lookup. getInternalObject then checks KMIP_Revoke
    	// permission and throws KMIP exceptions directly, outside the try below, so those failures
    	// are not audited here.
    	if(uuidS.startsWith("K_TEMPLATE")) {
        	throw new IllegalOperationException("CTGKM1551E",  new Object[] {OperationType.REVOKE.name(), ObjectType.ObjectTypes.TEMPLATE.name()});
    	}
    	else {
    		KMIPObject kmipObject = getInternalObject(uuidS, context, KLMOperation.KMIP_Revoke);
    		if (StateHelper.isArchived(kmipObject)) {
    			throw new ObjectArchivedException();
    		}
    		// Check if Revocation reason is still null.  If not, throw exception.
    		RevocationReason prevRevocation = kmipObject.getRevokeReason();
    		// An object can be revoked once only: an existing revocation reason fails with
    		// IllegalOperationException before anything is stored.
    		if (prevRevocation != null) {
    			throw new IllegalOperationException();
    		}
    		ObjectType.ObjectTypes objectType = kmipObject.getObjectType().getObjectType();
    		Attribute revocationReason = new RevocationReason(reason, message );
    		ReasonCodeType reasonCodeType = ((RevocationReason.RevocationReasonValue)revocationReason.getValue()).getReasonCodeType();

    		// Unlike activate, now here is the local clock time without UTC normalization.
    		Date now = Calendar.getInstance().getTime();
    		Attribute auditThisOnFail = null;
    		Attribute fDate;
    		// fDate is the date attribute to store: CompromiseOccurrence with the caller's date
    		// for a key compromise that supplies one, otherwise Deactivation at now. It is chosen
    		// before the try so the failure audit can record it.
    		if(ReasonCodeType.KEY_COMPROMISE.equals(reasonCodeType) && compromiseOcc != null) {
    			fDate = new CompromiseOccurrence(compromiseOcc);
    		} 
    		else
    			fDate = new Deactivation(now);

    		try {
    			// For a key compromise the occurrence date is required. The reason, a Compromise
    			// date of now and the occurrence date are then added in that order, each audited
    			// as it succeeds.
    			if(ReasonCodeType.KEY_COMPROMISE.equals(reasonCodeType)) {
    				// a key compromise requires a compromise occurrence date
    				if (compromiseOcc == null)
    					throw new MissingDataException();
    				// save Revocation Reason Attribute
    				kmipStore.addAttribute(objectType, uuidS, revocationReason);
    				AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, revocationReason, context);

    				// add an Compromise Date Attribute
    				Attribute fCompromiseDate = new Compromise(now);
    				kmipStore.addAttribute(objectType, uuidS, fCompromiseDate);
    				AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, fCompromiseDate, context);

    				// add a Date based attribute
    				kmipStore.addAttribute(objectType, uuidS, fDate);
    				AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, fDate, context);
    			}
    			else {			
    				// see if the date based revocation attribute already exists
    				Deactivation prevDeactivation = kmipObject.getDeactivation();
    				// For other reasons with no deactivation date yet, the reason and a
    				// Deactivation at now are added.
    				if (prevDeactivation == null) {

    					// save Revocation Reason Attribute
    					kmipStore.addAttribute(objectType, uuidS, revocationReason);
    					AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, revocationReason, context);

    					// add a Date based attribute
    					kmipStore.addAttribute(objectType, uuidS, fDate);
    					AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, fDate, context);
    				}
    				else {
    					// it does exist, so only replace it if it is still in the future
    					if ( ((AttributeDate.AttributeDateValue)prevDeactivation.getValue()).getDate().getTime()
    							> now.getTime() ) {

    						// save Revocation Reason attribute
    						kmipStore.addAttribute(objectType, uuidS, revocationReason);
    						AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, revocationReason, context);

    						kmipStore.modifyAttribute(objectType, uuidS, fDate);
    						AuditHelper.auditThisOkAttrChange(this, kmipObject, shortName, uuidS, fDate, context);

    					}
    					// else it is in the past, so nothing is changed

    				}   
    			}
    			return;

    		} catch (KLMException e) {
    			debug.trace("klmapi", CLASS_NAME, methodName, e);
    			// The failure audit records fDate, the date attribute, rather than the revocation
    			// reason.
    			AuditHelper.auditThisFailedAttrChange(this, kmipObject, shortName, uuidS, fDate, context);
    			if (e instanceof ObjectDoesNotExistException) {
    				throw new ItemNotFoundException("CTGKM3040E", new Object[] {uuidS});
    			}
    			else if (e instanceof KMIPException) { // rethrow KMIP specific exceptions
    				throw (KMIPException)e;
    			}
    			else {
    				throw new GeneralFailureException(e.getMessageID(), e.getTokens());
    			}
    		}
    	}
    }


	/**
	 * Destroys the object named by uuidS. Lookup, state rules and permission checks depend on the
	 * UUID prefix. op starts as KMIPObj_Delete and becomes KMIP_Destroy once a branch reaches its
	 * KMIP permission check; the failure audit uses whichever value op holds at that moment.
	 */
	public void destroy(final String uuidS, KLMUserSession context)
			throws KMIPException {
		String methodName = "destroy(String, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);
		KLMOperation op = KLMOperation.KMIPObj_Delete;

		KMIPObject obj = null;
		try {
			if (uuidS.startsWith("KEY")) {
				KLMKey key = null;
				// KMIP sessions look the key up as serverSubject. Other callers search in their
				// own context, so their search rights decide whether the key is found at all.
				if (context != null && context instanceof KMIPUserSession) {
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
				// A key can be destroyed only when pre-active, deactivated or compromised. Any
				// other state throws a plain KLMException, which the catch turns into
				// GeneralFailureException.
				if (!(StateType.PRE_ACTIVE.equals(stateType)
						|| StateType.DEACTIVATED.equals(stateType) || StateType.COMPROMISED
						.equals(stateType))) {
					throw new KLMException("WrongKeyLifecycleState");
				}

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
				// Non-KMIP callers are checked for KMIPObj_Delete against an empty SecretData
				// before the lookup. That is a check on the object type rather than on this
				// particular object.
				boolean kmipCaller = context != null
						&& context instanceof KMIPUserSession;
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
					if (StateType.DESTROYED.equals(stateType)
							|| !(StateType.DEACTIVATED.equals(stateType) || StateType.PRE_ACTIVE
									.equals(stateType))) {
						throw new AuthorizationException();
					}
					op = KLMOperation.KMIP_Destroy;
					authzService.checkPermission(context, op,
							new KMIPResourceObject(secretData));
				}
				// The row is deleted first. Stored key material is removed afterwards, and only
				// when the object records a key store id.
				kmipStore.delete(ObjectType.ObjectTypes.SECRET_DATA,
						secretData.getUUID());
				if (secretData.getKeyStoreId() != null) {
					APIUtil.getDataStore().removeKeyMaterial(
							secretData.getUUID());
				}
				// Secret data is the only branch that writes a success audit in this method.
				AuditHelper.auditThisOkObjectChange(this, obj, op.getName(),
						uuidS, context);
			} else if (uuidS.startsWith("CERTIFICATE")) {
				KLMCertificate cert = null;
				// Certificates follow the key pattern. KMIP sessions search and destroy as
				// serverSubject after an archive check and KMIP_Destroy permission; other callers
				// search and destroy in their own context with no further checks here.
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
					// This not-found carries no UUID token, unlike the other branches.
					throw new ItemNotFoundException();

				}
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
				// Templates are deleted through a template service fetched from ServiceFactory and
				// given the caller's context, not through the templService field.
				KMIPTemplateService kts = ServiceFactory
						.getKMIPTemplateService();
				kts.setContextInfo(context);
				kts.deleteByUuid(uuidS);
	
			} else if (uuidS.startsWith("K_OPQ_OBJ")) {
				// Opaque objects are looked up through the opaque object service, checked for
				// KMIP_Destroy, and destroyed as serverSubject.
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
			// A privileged action wraps the real failure, so its cause is unwrapped. The mapping
			// below then sees, for example, the ObjectDoesNotExistException thrown inside the
			// service.
			Exception failure = caught;
			if (failure instanceof PrivilegedActionException) {
				Throwable t = ((PrivilegedActionException) failure).getCause();
				if (t instanceof Exception)
					failure = (Exception) t;
			}
			
			// if not a key, should audit failed destroy
			if (!uuidS.startsWith("KEY")) {
				// Key failures are not audited here. Every other prefix records a failed object
				// change under the current op, with obj still null if the lookup failed.
				AuditHelper.auditThisFailedObjectChange(this, obj, op.getName(), uuidS, context);
			}
			
			// The mapping matches get: missing object, KMIP passthrough, authorization failure,
			// other KLMException, then any other exception as GeneralFailureException.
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


	/**
	 * Paged locate for KMIP callers. maxItems also serves as the page size, and both it and offset
	 * are unboxed, so neither may be null. The paged private locate returns the candidate objects
	 * and fills cntHolder with the total count.
	 */
	public Locatev13Response locate(Integer maxItems, final Integer storageStatusMask,
			Attribute[] attributes, Integer offset,
			KLMUserSession context) throws KLMException {
		String methodName = "locate(Integer, Integer, Attribute[], Integer, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);


		CountHolder cntHolder = new CountHolder();
		Collection<KMIPObject> objs = locate(maxItems, storageStatusMask,
				attributes, context, false, offset.intValue(), maxItems.intValue(), null, null, true, cntHolder);
		Collection<String> found = new Vector<String>();
		DeviceMetadata deviceMetaData = null;
		if (context != null && context instanceof KMIPUserSession) {
			deviceMetaData = ((KMIPUserSession) context).getDeviceMetadata();
		}
		// A candidate is kept only if the caller has KMIP_Locate on it and, for device callers, a
		// key also passes the device key-access check. Refused objects are skipped without failing
		// the request.
		for (KMIPObject obj : objs) {
			try {
				authzService.checkPermission(context,
						KLMOperation.KMIP_Locate, new KMIPResourceObject(obj));
			} catch (KLMAuthorizationException kae) {
				continue;
			}
			if (deviceMetaData != null && obj.getUUID().startsWith("KEY")) {
				try {
					checkDS5KKeyAccess(deviceMetaData, obj.getUUID());
				} catch (KLMException e) {
					continue;
				}
			}
			found.add(obj.getUUID());
		}
		String[] uuids = found.toArray(new String[0]);

		debug.exit("klmapi", CLASS_NAME, methodName);
		// The total comes from cntHolder rather than from uuids.length, so it can report more
		// matches than this page holds. Objects the caller may not locate are left out of the page.
		return new Locatev13Response(cntHolder.getCount(), uuids);

	}

	/**
	 * Unpaged locate that returns UUIDs. It calls the private locate, which has the state filter
	 * and the key-group shortcut, then drops objects the caller may not locate and, for device
	 * callers, keys the device may not access.
	 */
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
		return uuids.toArray(new String[0]);
	}

	/**
	 * Creates a symmetric key through the key service in the shared key store, under an
	 * application name chosen by precedence. It then links the key to the client of the session's
	 * certificate when one is known.
	 */
	public KLMKey create(Name[] templates, Attribute[] attributes, 
			ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession context)
					throws KMIPException {
		String methodName = "create(Name[], Attribute[], Object, ArrayList, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);
		KLMKey key = null;

		try {
			// Name precedence, lowest first: the generic default, the client of client-user
			// credentials, the client tied to the session certificate, and finally the device
			// group from device metadata. Example: client-user credentials for client A plus a
			// certificate tied to client B give B, unless device metadata names a group.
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
			// In this method DuplicateNameException maps to InvalidFieldException, not to
			// IllegalOperationException as in addAttribute.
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

	/**
	 * Builds the relation linking a KMTObject UUID to a client UUID. Nothing is stored until a
	 * caller passes it to store.
	 */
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
		ArrayList<KLMClientKeyCertRelation> clientKeyCerts = (ArrayList) clientSvc.searchClientKeyCertRelation(thisClientKeyCertRelation);
		// When several relations exist, the first element of the list is used, in whatever order
		// the client service returns them.
		if (clientKeyCerts.size() > 0) {
			return clientKeyCerts.get(0);
		}
		return null;
	}

    /**
     * Builds the unsaved KMTObject row for a symmetric key in the KMT_KEY table, named with the
     * key's first name.
     */
    private KMTObject createSymmetricKeyKMTObjectInstance(KMIPObject kmipObject) {
		
		KMTObject object = new KMTObject();
		
		object.setUuid(kmipObject.getUUID());
		object.setType(KMTObjectTypeEnum.SYMMETRICKEY.getType()); //symmetric key		
		object.setTypeTable("KMT_KEY");
		object.setName(kmipObject.getFirstName());		
			
		return object;
	}

    /**
     * Creates a key pair under the same name precedence as create and links both keys to the
     * certificate's client. It returns the private key at index 0 and the public key at index 1.
     */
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
            
            if (certUUID != null) {
                KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
                if (kmtClientKeyCertRelation != null) {
                    // The private and public keys each get their own KMTObject row, with a null
                    // name, and their own relation to the same client.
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
                // In this method a data store failure maps to InvalidValueException.
                throw new InvalidValueException(e.getMessageID(), e.getTokens());
            } else {
                throw new GeneralFailureException(e.getMessageID(), e.getTokens());
            }
        }

        debug.exit("klmapi", CLASS_NAME, methodName);
        // The result array is built only after the try, so no array exists when any step above
        // fails.
        answer = new KLMKey[2];
        answer[0] = kp.getPrivateKLMKey();
        answer[1] = kp.getPublicKLMKey();
        return answer;
    }

    /**
     * Registers caller-supplied material. Keys go to the key service, templates to the template
     * service, and certificates to the certificate service; any other type, null included, fails
     * with InvalidFieldException naming the type or NULL.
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

            if ((objectType == ObjectType.ObjectTypes.SYMMETRIC_KEY) || (objectType == ObjectType.ObjectTypes.PRIVATE_KEY) || (objectType == ObjectType.ObjectTypes.PUBLIC_KEY)) {
                // For keys the payload must be a java.security.Key, as it is cast directly, and
                // keyFormat and digestableBytes are passed through to the key service.
                kmipObject = keyService.register(context, objectType, (Key) payload, keyFormat, attributes, templates, getKeyStore(), applicationName, serverSuppliedAttrs, digestableBytes);
            } else if (objectType == ObjectType.ObjectTypes.TEMPLATE) {
                // A template payload may be null or a KMIPTemplate; anything else is rejected
                // before the template service is called.
                if ((payload != null) && (!(payload instanceof KMIPTemplate))) {
                    throw new InvalidFieldException();
                }
                KMIPTemplateService kts = ServiceFactory.getKMIPTemplateService();
                kts.setContextInfo(context);
                kmipObject = kts.create(templates, attributes, (KMIPTemplate) payload, serverSuppliedAttrs);
            } else if (objectType == ObjectType.ObjectTypes.CERTIFICATE) {
                kmipObject = certService.registerCert(context, (X509Certificate) payload, attributes, templates, getKeyStore(), applicationName, serverSuppliedAttrs);

            } else {
                String otype = "NULL";
                if (objectType != null)
                    otype = objectType.name();
                throw new InvalidFieldException("CTGKM1548E", new Object[]{otype});
            }      
            
            // Only symmetric, private and public keys and certificates get a KMTObject row.
            // Templates leave kmtObject null and are not linked to the client.
            if ((certUUID != null) && (kmipObject != null)) {
                KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
                KMTObject kmtObject = null;
                if (kmtClientKeyCertRelation != null) {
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
            // Failed template registrations are audited here; failures for other types are not
            // audited by this method.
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
            // Only device metadata can override the default name here. Client credentials and the
            // session certificate are not consulted, and no client relation is added after
            // registration.
            DeviceMetadata dm = null;
            if (context instanceof KMIPUserSession) {
                dm = ((KMIPUserSession) context).getDeviceMetadata();
            }
            if (dm != null) {
                aName = dm.getDeviceGroup();
            }
            String applicationName = aName;
            // Only certificates are accepted; any other type fails with InvalidFieldException
            // naming the type or NULL.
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
     * Registers raw bytes as secret data of the given type. The payload must be a byte array, as
     * it is cast directly. The new object is linked to the certificate's client in the secret data
     * KMT table.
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
                    // Secret data rows use the KMT_KMIP_OBJECT_SECRET_DATA table rather than
                    // KMT_KEY.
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

	/**
	 * Registers raw bytes as an opaque object through the opaque object service, under the usual
	 * name precedence, then links it to the certificate's client in the opaque-object KMT table.
	 */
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
				// errorMsg only serves as the method label in the traces below.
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

	/**
	 * Rekeys a symmetric key in two privileged steps. First the original key is read as
	 * serverSubject and checked for type and KMIP_Rekey permission. Then the key service rekeys
	 * it, also as serverSubject, and the new key's UUID is returned.
	 */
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
			// Only a KMIP session supplies the certificate UUID used for the client link after the
			// rekey.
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

			// Anything other than a symmetric key is refused with AuthorizationException, not with
			// an invalid-field error.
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
			// The rekey call receives the caller's context while running as serverSubject, so the
			// service sees who asked even though the subject grants the rights.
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
				    // Element 1 of the key service response is taken as the new key, both for the
				    // client link and for the returned UUID.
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

	/**
	 * Rekeys a key pair identified by its private key UUID. It resolves a group name, runs the key
	 * pair service as serverSubject, and returns the new private and public UUIDs in that order.
	 */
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

		// The original private key is passed as a bare KLMKey holding only its UUID, and the
		// original public key as null.
		KLMKey originalPrivateKey = new KLMKey();
		KLMKey originalPublicKey = null;

		originalPrivateKey.setUUID(existingPrivateKeyUUID);

		try {

			// Unlike create, client-user credentials are not consulted here; only the
			// certificate's client and the device group can replace the default.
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
			
			// Index 0 holds the new private key UUID and index 1 the new public key UUID.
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



	/**
	 * Grants a lease on a non-archived object that isLeaseAppropriate accepts. It reports the
	 * lease time together with the object's last change time in seconds.
	 */
	public ObtainLeaseResponse obtainLease(String uuidS,
					KLMUserSession context)
					throws KMIPException  
	{

		String shortName = "obtainLease";
		String methodName = shortName+"(String, KLMUserSession)";

		debug.entry("klmapi", CLASS_NAME, methodName);

		KMIPObject kobj = null;
		ObtainLeaseResponse resp = null;
		
		try {
			kobj = getInternalObject(uuidS, context, KLMOperation.KMIP_ObtainLease);
			if( StateHelper.isArchived(kobj)==true ) {
				throw new ObjectArchivedException();
			}
			// Objects of other types, in a compromised or destroyed state, or without a State
			// attribute are refused with AuthorizationException.
			if(isLeaseAppropriate(kobj)==false ) {
				// Lease not supported
				throw new AuthorizationException();
			}
			
			// Lease time
			LastChanged lc = kobj.getLastChanged();
			// lcSecs is the Last Changed date in whole seconds, or the current time when the
			// attribute is missing. For example, 5,250 ms gives 5.
			long lcSecs = (lc == null) ? (System.currentTimeMillis()/1000L) : 
					(((AttributeDate.AttributeDateValue) lc.getValue()).getDate().getTime()/1000L);
			
			int leaseTime = 0;
			LeaseTime lt = kobj.getLeaseTime();
			// A missing lease time falls back to the leasetime property or 3600, the same default
			// getAttributes reports.
			if(lt==null) {
				int defaultLeaseTime = 3600;
				String leasetime = TKLMUtil.getStringProperty("leasetime");
				if(leasetime != null) {
					try {
						defaultLeaseTime = Integer.parseInt(leasetime);
					}
					catch(Exception e) {
						debug.trace("klmapi", CLASS_NAME, "init", e);
					}
				}
				leaseTime = defaultLeaseTime;
				lt = new LeaseTime(leaseTime);
			} else {
				leaseTime = ((LeaseTime.LeaseTimeValue) lt.getValue()).getValue();
			}
			
			resp = new ObtainLeaseResponse(leaseTime, lcSecs);
		}
		catch(KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
			if (e instanceof ObjectDoesNotExistException) {
				throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
			} else if(e instanceof KMIPException) {
				throw (KMIPException)e;
			} else {
				throw new GeneralFailureException(e.getMessageID(), e.getTokens());
			}
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
		return resp;
	}


	/**
	 * Fetches every collaborator from ServiceFactory and APIUtil, then the server subject. The
	 * constructor calls it, so an override that skips these assignments leaves the fields null.
	 */
	protected void init() throws KLMException {

		debug.entry("klmapi", CLASS_NAME, "init");

		keyService = ServiceFactory.getKeyOperationService();
		opaqueObjectService =  ServiceFactory.getOpaqueObjectOperationService();
		keyPairService = ServiceFactory.getKeyPairOperationService();
		ksService = ServiceFactory.getKeyStoreService();
		certService = ServiceFactory.getCertOperationService();
		templService = ServiceFactory.getKMIPTemplateService();
		authzService = ServiceFactory.getAuthorizationService();
		kmipStore = APIUtil.getKMIPDataStore();
		clientSvc = ServiceFactory.getClientService();
		store = APIUtil.getDataStore();
		config = Config.getInstance();

		try {
			// serverSubject is static, so this assignment replaces it for every instance.
			serverSubject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, "init", e);
			// A failure to obtain the subject is wrapped in KLMException, which aborts the
			// constructor.
			throw new KLMException(e);
		}
	}

	/**
	 * Returns the cached key store, filling it on first use with the first store listed. The
	 * synchronized block and the second null test keep concurrent first calls from each picking
	 * one. With no key store at all, every call throws KLMException.
	 */
	protected KLMKeyStore getKeyStore() throws KLMException {

		if (keyStore != null)
			return keyStore;

		synchronized (this) {

			if (keyStore == null) {

				// Completely arbitrary pick the first one!
				KeyStoreService keyStoreService = new KeyStoreServiceImpl();

				Collection<KLMKeyStore> keystores = keyStoreService.listKeyStores();

				if (keystores != null) {
					Iterator<KLMKeyStore> it = keystores.iterator();
					if (it.hasNext()) {
						keyStore = it.next();
					}
				}

			}

			if (keyStore == null) {
				throw new KLMException("CTGKM0501I");
			}

			return keyStore;
		}
	}



	/**
	 * Loads the object for uuidS from the KMIP store and checks that the caller may perform op on
	 * it; the UUID prefix selects the store lookup. The attribute, activate, revoke, lease and
	 * usage operations all rely on it.
	 */
	public KMIPObject getInternalObject(String uuidS, KLMUserSession context, KLMOperation op) throws KMIPException 
	{
		String methodName = "getObject(String, KLMUserSession, KLMOperation)";
		debug.entry("klmapi", CLASS_NAME, methodName);

		KMIPObject kmipObject = null;
		KLMResource klmResource = null;
		

		try {
			// The uuid prefix tells which kind of object to look up
			boolean kmipCaller = false;
			// KMIP sessions count as KMIP callers. Client-user credentials count as KMIP callers
			// only for KMIP_GetAttributeList.
			if (context != null && context instanceof KMIPUserSession) {
				kmipCaller = true;
			}
			
			if (context != null && context.getCreds() != null && context.getCreds() instanceof KLMClientUser) {
				if (op == KLMOperation.KMIP_GetAttributeList) { 
					kmipCaller = true;
				}
			}

			if (uuidS.startsWith("KEY")) {
				KLMKey tempKey = kmipStore.getKey(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
				kmipObject = tempKey;
				// Non-KMIP callers are checked against the key's device group
				if (!kmipCaller) {
					// For non-KMIP callers the requested op is replaced by Key_Update and checked
					// against the key's device type. Such a caller needs update rights on that
					// device group whatever operation was asked for.
					op = KLMOperation.Key_Update;
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId(tempKey.getDeviceType());
					klmResource = new KLMDeviceTypeObject(dType);
				}
			} else if (uuidS.startsWith("CERTIFICATE")) {
				kmipObject = kmipStore.getCertificate(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
				// Certificates gain an X509 certificate identifier built from the issuer name and
				// serial number in the Issuer attribute, so that attribute must be present.
				Issuer issuer = kmipObject.getIssuer();
				Issuer.IssuerValue issuerValue = (Issuer.IssuerValue)issuer.getValue();
				X509CertificateIdentifier xid = new X509CertificateIdentifier(issuerValue.getIssuer(), issuerValue.getSerialNumber());
				kmipObject.setX509CertificateIdentifier(xid);

				// Non-KMIP callers are checked against the certificate's device group
				if (!kmipCaller) {
					op = KLMOperation.Certificate_Update;
					KLMCertificate certificate = (KLMCertificate) kmipObject;
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId(certificate.getDeviceType());
					klmResource = new KLMDeviceTypeObject(dType);
				}

			} else if (uuidS.startsWith("K_SEC_DATA")) {
				// Secret data, templates and opaque objects are checked as KMIP resources with the
				// requested op, whoever the caller is.
				kmipObject = kmipStore.getSecretData(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			} else if (uuidS.startsWith("K_TEMPLATE")) {
				kmipObject = kmipStore.getTemplate(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			} else if (uuidS.startsWith("K_OPQ_OBJ")) {
				kmipObject = kmipStore.getOpaqueObject(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			} else { 
				throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
			} 

			if (klmResource == null) {
				klmResource = new KMIPResourceObject(kmipObject);
			}

			authzService.checkPermission(context, op, klmResource);					

		} catch(KLMException e) { 

			// A missing object is mapped before the trace, so not-found cases leave no trace
			// entry.
			if (e instanceof ObjectDoesNotExistException) {
				throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
			}
			debug.trace("klmapi", CLASS_NAME, methodName, e);
			if( e instanceof KLMAuthorizationException) {
				throw new AuthorizationException(e.getMessageID(), e.getTokens());
			}
			else if(e instanceof KMIPException) {
				throw (KMIPException)e;
			} else {
				throw new GeneralFailureException(e.getMessageID(), e.getTokens());
			}
		}


		debug.exit("klmapi", CLASS_NAME, methodName);
		return kmipObject;
	}

	/**
	 * Consumes requestedAmount from the object's usage limit counter. The object must be
	 * unarchived, have a positive usage total and be inside its activation window, and the counter
	 * may not drop below zero.
	 */
	public void getUsageAllocation(String uuidS,
					Long requestedAmount,
					KLMUserSession context)
					throws KMIPException
	{
		String methodName = "getUsageAllocation(String, Long, Long, KLMUserSession)";

		debug.entry("klmapi", CLASS_NAME, methodName);

		KMIPObject kmipObject = getInternalObject(uuidS, context, KLMOperation.KMIP_Get);
		if( StateHelper.isArchived(kmipObject)==true ) {
			throw new ObjectArchivedException();
		}
		
		UsageLimits usageLimits = kmipObject.getUsageLimits();
		// A missing usage limit, or a total of zero or less, fails with IllegalOperationException
		// before the amount is even checked for null.
		if (usageLimits == null ||
				((UsageLimits.UsageLimitsValue)usageLimits.getValue()).getTotal().intValue() <= 0) {
			throw new IllegalOperationException();
		}
		
		if(requestedAmount == null) {
			throw new InvalidMessageException();
		}

		// Check the lifecycle - it must be active
		Activation activation = kmipObject.getActivation();
		Date activationDate = null;
		if (activation != null) {
			activationDate = ((AttributeDate.AttributeDateValue)activation.getValue()).getDate();
		}
		
		ProtectStop protectStop = kmipObject.getProtectStop();
		Date protectStopDate = null;
		if(protectStop !=null) {
			protectStopDate = ((AttributeDate.AttributeDateValue)protectStop.getValue()).getDate();
		}
		
		Date currentDate = Calendar.getInstance().getTime();
		// The object is usable only between its activation date and its protect stop date. No
		// activation date, an activation still ahead, or a protect stop already passed each fail
		// with IllegalOperationException; without a protect stop the window has no end.
		if(activationDate == null || currentDate.before(activationDate) 
				|| (protectStopDate != null && currentDate.after(protectStopDate))) {
			throw new IllegalOperationException();
		}
		
		UsageLimits.UsageLimitsValue usageLimitsValue = (UsageLimits.UsageLimitsValue)usageLimits.getValue();
		Long currentValue = usageLimitsValue.getCurrent();
		// Example: a current value of 100 with a request of 30 stores 70. A request of 120 would
		// give -20 and fails with AuthorizationException, leaving the counter untouched.
		Long updatedValue = currentValue - requestedAmount;
		if(updatedValue < 0) {
			throw new AuthorizationException();
		}
		
		ObjectType.ObjectTypes objectType = kmipObject.getObjectType().getObjectType();
		// The new value keeps the existing limit type, has a null total and holds the reduced
		// current count. It must pass the MODIFY_ATTRIBUTE allow list for this object type before
		// it is stored.
		Attribute attribute = (Attribute) new UsageLimits(new UsageLimits.UsageLimitsValue(usageLimitsValue.getType(), null, updatedValue));
		TreeSet<String> givenAttr = new TreeSet<String>();
		givenAttr.add(attribute.getAttributeName());

		TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(OperationType.MODIFY_ATTRIBUTE.ordinal(), objectType.ordinal());
		KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttr, OperationType.MODIFY_ATTRIBUTE.ordinal(), context);

		try {
			kmipStore.modifyAttribute(objectType, uuidS, attribute);
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
			if (e instanceof ObjectDoesNotExistException) {
				throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
			} else if(e instanceof KMIPException) {
				throw (KMIPException)e;
			} else {
				throw new GeneralFailureException(e.getMessageID(), e.getTokens());
			}
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
	}

	/**
	 * Object listing for non-KMIP clients. A type-level KMIPObj_List permission on an empty
	 * SecretData gates the call; the unpaged locate then runs with cliClient true, which skips the
	 * key-group shortcut but keeps the state filter.
	 */
	public Collection<KMIPObject> locateKMIPObjects(Integer maxItems, Integer storageStatusMask, Attribute [] attributes, KLMUserSession context) throws KLMException
	{
		String methodName = "locateKMIPObjects(Integer, Integer, Attribute[], KLMUserSession)";

		debug.entry("klmapi", CLASS_NAME, methodName);

		SecretData secretData = new SecretData();
		authzService.checkPermission(context, KLMOperation.KMIPObj_List, new  KMIPResourceObject(secretData));

		Collection<KMIPObject> kmipObjects = this.locate(maxItems, storageStatusMask, attributes, context, true);

		debug.exit("klmapi", CLASS_NAME, methodName);

		return kmipObjects;
	}
	
	/**
	 * Paged variant for the same callers. It passes sorting, filters and the count request
	 * straight to the paged locate and performs no permission check of its own.
	 */
	public Collection<KMIPObject> locateKMIPObjects(Integer maxItems, Integer storageStatusMask, Attribute [] attributes, KLMUserSession context, 
			int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException
	{
		String methodName = "locateKMIPObjects(Integer, Integer, Attribute[], KLMUserSession, int, int, String, Map, boolean, CountHolder)";
		
		debug.entry("klmapi", CLASS_NAME, methodName);
		
		Collection<KMIPObject> kmipObjects = this.locate(maxItems, storageStatusMask, attributes, context, true, offset,  count, sortCol, filters, needCount, cntHolder);
		
		debug.exit("klmapi", CLASS_NAME, methodName);
		
		return kmipObjects;
	}


	/**
	 * Finds objects matching the Locate attributes. It validates the storage mask and attribute
	 * names and answers a key-group request with the group's next key. Otherwise it searches the
	 * KMIP store, re-reads each hit in full, and keeps templates and objects whose state is
	 * compromised or earlier.
	 */
	private Collection<KMIPObject> locate(Integer maxItems,
                                          Integer storageStatusMask, Attribute[] attributes, KLMUserSession context,
                                          boolean cliClient) throws KLMException {
		String methodName = "locate(Integer, Integer, Attribute[], KLMUserSession, boolean)";
		debug.entry("klmapi", CLASS_NAME, methodName);

		boolean kmipCaller = false;

		DeviceMetadata dm = null;
		if ((context != null) && (context instanceof KMIPUserSession)) {
			dm = ((KMIPUserSession)context).getDeviceMetadata();
			kmipCaller = true;
		}

		if (cliClient) {
			kmipCaller = false;
		}
		

		// In storageStatusMask, bit 1 selects online objects and bit 2 offline ones. Null means
		// online only; 1 or 3 search normally; 2 returns an empty result; a mask with neither bit,
		// such as 0 or 4, fails with InvalidFieldException.
		boolean online = true;
		boolean offline = true;
		if (storageStatusMask == null) {
			debug.trace("klmapi", CLASS_NAME, methodName,
				"no storage status");
			offline = false;
		} else {
			int statusMask = storageStatusMask.intValue();
			if ((statusMask & 1) == 0) {
				online = false;
			} 
			if ((statusMask & 2) == 0) {
				offline = false;
			}
			if (!online && !offline) {
				debug.trace("klmapi", CLASS_NAME, methodName,
					"invalid storageStatusMask " + Integer.toHexString(statusMask));
				throw new InvalidFieldException("CTGKM1549E", new Object[] {Integer.toHexString(statusMask)});
			}
		}

		if (offline && !online) {
			return new Vector<KMIPObject>();
		}

		// A null attribute array is rejected before any name check or search.
		if (attributes == null) {
			debug.trace("klmapi", CLASS_NAME, methodName,
				"no attributes on Locate");
			throw new InvalidFieldException("CTGKM1550E");
		}


		String aName = DEFAULT_DEVICE_GROUP;
		if (dm != null) {
			aName = dm.getDeviceGroup();
		}
		final String applicationName = aName;

		// The name is non-null unless device metadata carries a null device group, which fails the
		// request.
		if (applicationName == null) {
			KLMException ex = new KLMException("CTGKM0514E");
			throw new InvalidFieldException(ex);
		}


		TreeSet<String> givenAttrs = new TreeSet<String>();
		for (int i=0; i<attributes.length; i++) {
			givenAttrs.add(attributes[i].getAttributeName());
		}
		TreeSet<String> allowedAttrs = AttributeChecker
			.getAllowedAttributesList(OperationType.LOCATE.ordinal(), -1);
		// Every given attribute name must appear in the Locate allow list, which is fetched with
		// -1 in place of an object type.
		KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttrs, OperationType.LOCATE.ordinal(), context);


		// A null maxItems means no limit, represented as Integer.MAX_VALUE.
		int maxitems = Integer.MAX_VALUE;
		if (maxItems != null) {
			maxitems = maxItems.intValue();
		}
		final Integer maxItemsF = maxitems;

		// a key group in the attributes yields the group's next key, which becomes its last active member
		if (!cliClient) {
			String keyGroupName = KmipApiUtil.getKeyGroupName(attributes,
					context);
			if (keyGroupName != null) {
				KLMKey key = KmipApiUtil.getNextKeyFromTheGroup(keyGroupName, context);
				if (key != null) {

					// A device caller receives the group's next key only if it passes the same
					// backup and release checks as get. Otherwise the whole locate fails.
					if(dm != null && !validateBackupStatus(key))
						throw new KeyNotBackedUpException(
								"CTGKM1561E", new Object[] {key.getUUID()});
				
					if(dm != null && !validateReleaseStatus(key))
						throw new KeyNotBackedUpException(
								"CTGKM1563E", new Object[] {key.getUUID()});

					KLMKeyGroup group = new KLMKeyGroup();
					group.setGroupName(keyGroupName);
					group.setLastActiveMember(key.getUUID());
					// Recording the last active member may fail on a read-only system or in a
					// multi-master cluster. There the failure is traced and the key is still
					// returned; on other systems it propagates.
					try {
											
					ServiceFactory.getGroupService().updateGroupEntry(context, null, group);
					} catch (KLMException ex) {
						if(PropertyChecker.isSystemReadOnly()||PropertyChecker.isSystemInMultiMasterCluster()) {
							debug.trace("klmapi", CLASS_NAME, methodName, ex);
							//hide the exception
						} else {
							throw ex;
						}
					}
					
					Collection<KMIPObject> keys = new Vector<KMIPObject>();
					keys.add(key);
					debug.exit("klmapi", CLASS_NAME, methodName, key.getUUID());
					return keys;
				} else {
					debug.exit("klmapi", CLASS_NAME, methodName, null);
					return new Vector<KMIPObject>();
				}
			}
		}

		// The attributes are split into exact values keyed by name and ranges, which are pairs of
		// bounds keyed by name. Both lists go to the store search.
		KmipApiUtil.ValuesAndRanges vars = KmipApiUtil.parseAttrs(attributes);

		Set<Map.Entry<String, Attribute>> valueSet = vars.getValues().entrySet();
		ArrayList<Attribute> valueSearchCriteria = new ArrayList<Attribute>();
		for (Map.Entry<String, Attribute> entry : valueSet) {
			Attribute value = entry.getValue();
			valueSearchCriteria.add(value);
		}
		final ArrayList<Attribute> valueSearchCriteriaF = valueSearchCriteria;

		KmipApiUtil.Ranges ranges = vars.getRanges();
		Set<Map.Entry<String, Attribute[]>> rangeSet = ranges.getAttrPairs().entrySet();
		Collection<Attribute[]> rangeSearchCriteria = new Vector<Attribute[]>();
		for (Map.Entry<String, Attribute[]> entry : rangeSet) {
			Attribute[] value = entry.getValue();
			rangeSearchCriteria.add(value);
		}
		final Collection<Attribute[]> rangeSearchCriteriaF = rangeSearchCriteria;



		Collection<KMIPObject> locateKmipObjects = null;

		try {
			locateKmipObjects = kmipStore.locate(
				valueSearchCriteriaF.toArray(new Attribute[0]),
				rangeSearchCriteriaF, maxItemsF.intValue());
			
			int objectCount = 0;
			if (locateKmipObjects != null) {
				objectCount = locateKmipObjects.size();
			}
			debug.trace("klmapi", CLASS_NAME, methodName,
				"found " + objectCount + " objects");
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
			if (e instanceof KMIPException) {
				throw ((KMIPException) e);
			} else if (e instanceof ObjectDoesNotExistException) {
				throw new ItemNotFoundException(e.getMessageID(),
						e.getTokens());
			} else {
				throw new GeneralFailureException(e.getMessageID(),
						e.getTokens());
			}
		}


		Collection<KMIPObject> kmipObjects = new Vector<KMIPObject>();

		if (locateKmipObjects != null) {
			KMIPObject kmipObject = null;

			Iterator<KMIPObject> iter = locateKmipObjects.iterator();
			while (iter.hasNext()) {
				KMIPObject locateKmipObject = iter.next();
				debug.trace("klmapi", CLASS_NAME, methodName,
					"KMIP object = " + locateKmipObject);
				try {
					String uuidS = locateKmipObject.getUUID();
					// The store search returns objects that are re-read in full by UUID prefix. A
					// failure or an unknown prefix drops that hit without failing the locate.
					if (uuidS.startsWith("KEY")) {
						kmipObject = kmipStore.getKey(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					} else if (uuidS.startsWith("CERTIFICATE")) {
						kmipObject = kmipStore.getCertificate(uuidS,
							KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					} else if (uuidS.startsWith("K_SEC_DATA")) {
						kmipObject = kmipStore.getSecretData(uuidS,
							KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					} else if (uuidS.startsWith("K_TEMPLATE")) {
						kmipObject = kmipStore.getTemplate(uuidS,
							KmipEntityInterface.LOOKUP_TYPE.UUID.name());
					} else if (uuidS.startsWith("K_OPQ_OBJ")) {
						kmipObject = kmipStore.getOpaqueObject(uuidS,
								KmipEntityInterface.LOOKUP_TYPE.UUID.name());							
					} else {
						// ignore other object types
						continue;
					}
				} catch (Exception e) {
					continue;
				}
				if (kmipObject != null) {
					// only objects whose state is compromised or earlier are reported
					boolean reportCurrent = false;
					if (ObjectType.ObjectTypes.TEMPLATE.equals(
							kmipObject.getObjectType().getObjectType())) {
						reportCurrent = true; // templates are always reported
					} else {
						// Objects without a State attribute are dropped. Otherwise the state's
						// integer value must not exceed the ordinal of COMPROMISED in StateType.
						State state = kmipObject.getState2();
						if (state != null) {
							State.StateValue sv = (State.StateValue) state.getValue();
							if (sv.getIntValue() <= StateType.COMPROMISED.ordinal()) {
								reportCurrent = true;
							}
						}
					}
					if (reportCurrent) {
						kmipObjects.add(kmipObject);
					}
				}
			}
		}
		int count = 0;
		if (kmipObjects != null) {
			count = kmipObjects.size();
		}
		debug.exit("klmapi", CLASS_NAME, methodName,
			"KMIP object count = " + count);
		return kmipObjects;
	}
	
	/**
	 * Paged locate. It uses the same mask, application-name and key-group handling as the unpaged
	 * version, but the store call takes offset, count, sort column, filters and the count holder,
	 * and the hits are kept without a state filter.
	 */
	private Collection<KMIPObject> locate(Integer maxItems, 
			Integer storageStatusMask, Attribute[] attributes, KLMUserSession context,
			boolean cliClient, int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount,
			CountHolder cntHolder) throws KLMException {
	
			String methodName = "locate for GUI with pagination";
			debug.entry("klmapi", CLASS_NAME, methodName);
			
			boolean kmipCaller = false;
			
			DeviceMetadata dm = null;
			if ((context != null) && (context instanceof KMIPUserSession)) {
				dm = ((KMIPUserSession) context).getDeviceMetadata();
				kmipCaller = true;
			}
			if (cliClient) {
				kmipCaller = false;
			}
			
			boolean online = true;
			boolean offline = true;
			if (storageStatusMask == null) {
				debug.trace("klmapi", CLASS_NAME, methodName,
					"no storage status");
				offline = false;
			} else {
				int statusMask = storageStatusMask.intValue();
				if ((statusMask & 1) == 0) {
					online = false;
				} 
				if ((statusMask & 2) == 0) {
					offline = false;
				}
				if (!online && !offline) {
					debug.trace("klmapi", CLASS_NAME, methodName,
						"invalid storageStatusMask " + Integer.toHexString(statusMask));
					throw new InvalidFieldException("CTGKM1549E",
							new Object[] {Integer.toHexString(statusMask)});
				}
			}

			if (offline && !online) {
				return new Vector<KMIPObject>();
			}

			String aName = DEFAULT_DEVICE_GROUP;
			if (dm != null) {
				aName = dm.getDeviceGroup();
			}

			final String applicationName = aName;

			if (applicationName == null) {
				KLMException ex = new KLMException("CTGKM0514E");
				throw new InvalidFieldException(ex);
			}



			int maxitems = Integer.MAX_VALUE;
			if (maxItems != null) {
				maxitems = maxItems.intValue();
			}
			final Integer maxItemsF = maxitems;


			if (!cliClient) {
				String keyGroupName = KmipApiUtil.getKeyGroupName(attributes,
						context);
				if (keyGroupName != null) {
					KLMKey key = KmipApiUtil.getNextKeyFromTheGroup(keyGroupName, context);
					if (key != null) {
						
						if(dm != null && !validateBackupStatus(key))
							throw new KeyNotBackedUpException(
									"CTGKM1561E", new Object[] {key.getUUID()});

						
						if(dm != null && !validateReleaseStatus(key))
							throw new KeyNotBackedUpException(
									"CTGKM1563E", new Object[] {key.getUUID()});

						
						KLMKeyGroup group = new KLMKeyGroup();
						group.setGroupName(keyGroupName);
						group.setLastActiveMember(key.getUUID());
												
						ServiceFactory.getGroupService().updateGroupEntry(context, null, group);


						Collection<KMIPObject> keys = new Vector<KMIPObject>();
						keys.add(key);
						debug.exit("klmapi", CLASS_NAME, methodName, key.getUUID());
						return keys;
					} else {
						debug.exit("klmapi", CLASS_NAME, methodName, null);
						return new Vector<KMIPObject>();
					}
				}

			}
			KmipApiUtil.ValuesAndRanges vars = KmipApiUtil.parseAttrs(attributes);

			Set<Map.Entry<String, Attribute>> valueSet = vars.getValues().entrySet();
			ArrayList<Attribute> valueSearchCriteria = new ArrayList<Attribute>();
			for (Map.Entry<String, Attribute> entry : valueSet) {
				Attribute value = entry.getValue();
				valueSearchCriteria.add(value);
			} 
			final ArrayList<Attribute> valueSearchCriteriaF = valueSearchCriteria;

			KmipApiUtil.Ranges ranges = vars.getRanges();
			Set<Map.Entry<String, Attribute[]>> rangeSet = ranges.getAttrPairs().entrySet();
			Collection<Attribute[]> rangeSearchCriteria = new  Vector<Attribute[]>();
			for (Map.Entry<String, Attribute[]> entry : rangeSet) {
				Attribute[] value = entry.getValue();
				rangeSearchCriteria.add(value);
			} 
			final Collection<Attribute[]> rangeSearchCriteriaF = rangeSearchCriteria;

			Collection<KMIPObject> locateKmipObjects = null;
			try {
				// cntHolder is handed to the store; this method never writes the count itself.
				locateKmipObjects = kmipStore.locate(valueSearchCriteriaF.toArray(new Attribute[0]), rangeSearchCriteriaF,
						maxItemsF.intValue(), offset, count, sortCol, filters, needCount, cntHolder);       

				int objectCount = 0;
				if (locateKmipObjects != null) {
					objectCount = locateKmipObjects.size();          
				}   
				debug.trace("klmapi", CLASS_NAME, methodName,
						"found " + objectCount + " objects");
			} catch (KLMException e) {
				debug.trace("klmapi", CLASS_NAME, methodName, e);
				if (e instanceof KMIPException) {
					throw ((KMIPException) e);
				} else if (e instanceof ObjectDoesNotExistException) {
					throw new ItemNotFoundException(e.getMessageID(), e.getTokens());
				} else {
					throw new GeneralFailureException(e.getMessageID(), e.getTokens());
				}
			}

			Collection<KMIPObject> kmipObjects = new Vector<KMIPObject>();
			if (locateKmipObjects != null) {
				KMIPObject kmipObject = null;
				Iterator<KMIPObject> iter = locateKmipObjects.iterator();
				while (iter.hasNext()) {
					KMIPObject locateKmipObject = iter.next();
					try {
						String uuidS = locateKmipObject.getUUID();
						if (uuidS.startsWith("KEY")) {
							kmipObject = kmipStore.getKey(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
						} else if (uuidS.startsWith("CERTIFICATE")) {
							kmipObject = kmipStore.getCertificate(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
						} else if (uuidS.startsWith("K_SEC_DATA")) {
							kmipObject = kmipStore.getSecretData(uuidS,	KmipEntityInterface.LOOKUP_TYPE.UUID.name());
						} else if (uuidS.startsWith("K_OPQ_OBJ")) {
							kmipObject = kmipStore.getOpaqueObject(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
						} else if (uuidS.startsWith("K_TEMPLATE")) {
							kmipObject = kmipStore.getTemplate(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
						} else {
							// ignore other object types
							continue;
						}
					} catch (Exception e) {
						continue;
					}
					if (kmipObject != null) {
						// Kept hits are added in the order the store returned them.
						kmipObjects.add(kmipObject);
					}
				}
			}
			return kmipObjects;
	}
	/**
	 * Checks that every object referenced by a Link attribute exists.
	 */
	private void validateLinkedObjects(Attribute attribute) throws KLMException {
		if (attribute instanceof Link) {
			Link link = (Link)attribute;
			Iterator<IndexedAttributeValue> it = link.getIterator();
			String uuid = null;
			String type = null;
			while (it.hasNext()) {
				Link.LinkValue lv = (Link.LinkValue)(it.next().getAVI());
				uuid = lv.getUuidString();
				type = lv.getLinkType().name();
				Attribute[] attributes = new Attribute[] {
					new UniqueIdentifier(uuid)	};
				Collection<Attribute[]> blank = new ArrayList<Attribute[]>();
				// Each linked UUID is searched with a UniqueIdentifier value criterion and no
				// ranges. The first link with no match fails with ItemNotFoundException naming the
				// UUID and link type; non-Link attributes pass with no search.
				Collection<KMIPObject> linkObjs = kmipStore.locate(attributes, blank, 0);
				if (linkObjs.isEmpty()) {
					throw new ItemNotFoundException("CTGKM1560E", new Object[] {uuid, type});
				}
			}
		}
	}
	
	/**
	 * Decides whether an object may be served under the key release rule. It returns true when
	 * backup-before-serving is switched off or key release is not enabled; otherwise the object's
	 * initial date must not be after release.date. A missing or unparsable release.date gives
	 * false.
	 */
	private boolean validateReleaseStatus(KLMManagedCryptoObjectBase kmipObject) throws KLMException {
			String methodName = "releaseCheck";
			String Timestamp_Format = "yyyy-MM-dd hh:mm:ss.SSS";

			// The config is re-read and stored in the shared config field, which
			// validateBackupStatus reads on its next call.
			config = TKLMUtil.getConfig(true);
			String backupKeycert = (String)config.get("backup.keycert.before.serving");
			if(backupKeycert != null && backupKeycert.equalsIgnoreCase("false")) return true;
			String enableKeyRelease = (String)config.get("enableKeyRelease");
			if ((enableKeyRelease != null) && (enableKeyRelease.equalsIgnoreCase("true"))) {
				String releaseDateS = ((String)config.get("release.date"));
				if (releaseDateS == null) {
					debug.trace("logic", CLASS_NAME, methodName, "release.date property missing from config");
					return false;
				}
				SimpleDateFormat sdf = new SimpleDateFormat(Timestamp_Format);
				Date releaseDate;
				try {
					releaseDate = sdf.parse(releaseDateS);
				} catch (ParseException e) {
					debug.trace("logic", CLASS_NAME, methodName, "unable to parse release.date property");
					return false;
				}
				
				// Example: with release.date set and an object whose initial date is a day later,
				// the result is false and the caller throws KeyNotBackedUpException.
				if(releaseDate==null || kmipObject.getInitialDate().after(releaseDate))
						return false;
			}
			
			return true;
		}

	private boolean validateBackupStatus(
			KLMManagedCryptoObjectBase kmipObject) throws KLMException {
		// backup.keycert.before.serving set to false, ignoring case, disables the check. Otherwise
		// the object must have been created no later than the data store's last backup, and a
		// store with no backup date refuses every object.
		String backupKeycert = (String)config.get("backup.keycert.before.serving");
		if(backupKeycert != null && backupKeycert.equalsIgnoreCase("false")) return true;
		Date lastBackupDate = APIUtil.getDataStore().getLastBackupDate();
		// Example: an object created after the most recent backup is refused until a newer backup
		// date is recorded.
		if(lastBackupDate==null || kmipObject.getInitialDate().after(lastBackupDate))
				return false;

		return true;
	}

	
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
        if (usrSession instanceof KMIPUserSession) {
        	certUUID = ((KMIPUserSession) usrSession).getCertUUID();
        }
        // The certificate service does the work, including its own checks. This method only adds
        // the client link, and any KLMException passes through unmapped.
        kmipObject = certService.certify(publicKeyUniqueID, certificateRequestType, 
				vNames, tklmAttrs, certificateRequest, serverSuppliedAttrs, usrSession);
    	if (certUUID != null) {
    		//Need to make the client (using certUUID) to be associated
    		//just like the SymmetricKey object
    		KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
    		KMTObject kmtObject = null;
    		if (kmtClientKeyCertRelation != null) {
    			kmtObject = createKeyKMTObjectInstance(kmipObject, null, KMTObjectTypeEnum.CERTIFICATE.getType(), "KMT_KEY");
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
		// As in certify, failures from the certificate service or the client link propagate as
		// thrown, with no mapping to KMIP exceptions.
		KMIPObject kmipObject = certService.recertify(publicKeyUniqueID, certificateRequestType, offset, vNames, tklmAttrs, certRequest, 
				serverSuppliedAttrs, usrSession);
		
		if (certUUID != null) {
			// Need to make the client (using certUUID) to be associated
			// just like the SymmetricKey object
			KLMClientKeyCertRelation kmtClientKeyCertRelation = getClientForCertificate(certUUID);
			KMTObject kmtObject = null;
			if (kmtClientKeyCertRelation != null) {
				kmtObject = createKeyKMTObjectInstance(kmipObject, null, KMTObjectTypeEnum.CERTIFICATE.getType(), "KMT_KEY");

				store.addKMTObject(kmtObject);
				KMTObjectToClientRelation relObj = createObjectToClientRelationObject(kmtClientKeyCertRelation.getClientUUID(), kmtObject
						.getUuid());
				store.addKMTObjectToClientRelation(relObj);
				debug.trace("klmapi", CLASS_NAME, methodName, "Added Object " + kmtObject.getUuid() + " to Client "
						+ kmtClientKeyCertRelation.getClientUUID());
			} else {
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

		// With no device group, deviceType stays null and neither test below succeeds, so the
		// method returns without any check. The same happens when the group names no known device
		// type.
		if (deviceGroup != null) {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			deviceType = dataStore.lookupDeviceType(deviceGroup);
		}

		// ds5k base family is DS5K. If we are not dealing with the 
		// DS5K then there is no enforcement

		if ((deviceType != null) && (deviceType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()))
			return;

		// A device type that reaches this point belongs to the DS5K base family.
		if ((deviceGroup != null) && (deviceType != null) ) {

			try {
				final DeviceService devService = ServiceFactory.getDeviceService();
				final String dsn = deviceMetadata.getDeviceSerialNumber();
				// The device is fetched by serial number as serverSubject. Its device type then
				// selects the attribute properties read below.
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

		        // Enforcement is skipped only when device.tightenDS5KKeyAccess is exactly false. A
		        // missing property, or any other value, enforces the group check.
		        debug.trace("klmapi", CLASS_NAME, "checkDS5KKeyAccess", "tightenDSKKeyAccess = " + tightDS5KKeyAccess);

		        // if property is false, then just exit (i.e. do not enforce the DS5K key access policy)
		        if ((tightDS5KKeyAccess != null) && ("false".equals(tightDS5KKeyAccess)))
		              return;
		  			
		        String dvcSymAlias = dvc.getSymAlias();
		        
		        // The key must belong to the key group whose name equals the device's symbolic
		        // alias. A missing group and a missing membership both raise
		        // KLMAuthorizationException.
		        GroupServiceImpl grpSvcImpl = new GroupServiceImpl();
		        KLMGroup thisGroup = new KLMGroup();
		        thisGroup.setGroupName(dvcSymAlias);
		        thisGroup.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
		        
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


		        // Machine affinity applies when device.enableMachineAffinity is true, ignoring
		        // case. The machine identity service must then tie the device to the machine ID
		        // and text sent in the metadata.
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
                 // Any failure inside a privileged call surfaces as KLMAuthorizationException,
                 // whatever its original type. locate then skips the key, and get reports an
                 // authorization failure.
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
			    // An object of an eligible type without a State attribute gets false.
			    if (state != null) {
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
				
		// A null input yields a one-element array holding only the lease-time name. The input
		// array itself is never modified.
		int size = 0;
		
		if (inputAttrNames != null)
			size = inputAttrNames.length;
		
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
				
		// Same copy-and-append as addLeaseName, producing a new array one longer than the input.
		int size=0;
		
		if (inputAttrNames != null)
			size = inputAttrNames.length;
		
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
				
		// Example: {Name, Lease Time} becomes {Name, Lease Time, old issuer name}; null becomes a
		// one-element array.
		int size=0;
		
		if (inputAttrNames != null)
			size = inputAttrNames.length;
		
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
				
		// Appends to a fresh copy, so an earlier array returned by the other helpers is left as it
		// was.
		int size=0;
		
		if (inputAttrNames != null)
			size = inputAttrNames.length;
		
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
				
		// A null input gives a one-element array holding only the old identifier name.
		int size=0;
		
		if (inputAttrNames != null)
			size = inputAttrNames.length;
		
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
		// Builds an unsaved KMTObject row with the given type code and table name. Every caller in
		// this class passes null as keyName, so these rows carry no name, unlike
		// createSymmetricKeyKMTObjectInstance.
		KMTObject object = new KMTObject();
		object.setUuid(kmipObject.getUUID());
		object.setType(type);
		object.setTypeTable(tableType);
		object.setName(keyName);
		return object;
	}
	

/**
 * Base class for the KMIP service operations.
 */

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

		// Derives a key from a symmetric key or secret data. The source is read as serverSubject
		// and checked for type, state and KMIP_Check permission; the key service then derives the
		// new object as serverSubject, and its UUID is returned.
		String methodName = "derivekey(String, Integer, KMIPDerivationParameters, Name[], Attribute[], ArrayList<Attribute>, KLMUserSession)";
		debug.entry("klmapi", CLASS_NAME, methodName);

		KLMKey deriveKeyResponse = null;

		KLMOperation op = KLMOperation.KMIP_Check;

		// Only the certificate's client and the device group can replace the default name here.
		String aName = DEFAULT_DEVICE_GROUP;

		DeviceMetadata dm = null;

		String certUUID = null;

		KMIPObject originalKey = null;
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
					if (clients != null && clients.isEmpty() == false)
						aName = clients.iterator().next().getName();
				}

			}
		} catch (KLMException ex) {
			throw new GeneralFailureException(ex.getMessageID(), ex.getTokens());
		}

		if (dm != null) {
			aName = dm.getDeviceGroup();

		}
		final String applicationName = aName;

		// The requested type of the derived object must be symmetric key or secret data. Other
		// types are rejected before the source is read.
		if (cryptoObjectType != ObjectType.ObjectTypes.SYMMETRIC_KEY && 
				cryptoObjectType != ObjectType.ObjectTypes.SECRET_DATA) {
			debug.trace("klmapi", CLASS_NAME, methodName,
					"bad input to derive key...object isn't a SYMMETRIC_KEY or a SECRET_DATA");
			throw new InvalidFieldException("One or more of the objects specified are not of the correct type");
		}


		try {
			// The source prefix picks the lookup: keys through the key service with their
			// material, secret data straight from the KMIP store. Any other prefix is rejected as
			// the wrong type.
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
				originalKey = (KMIPObject) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject,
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

			if (originalKey.getObjectType().getObjectType() != ObjectType.ObjectTypes.SYMMETRIC_KEY &&
					originalKey.getObjectType().getObjectType()  != ObjectType.ObjectTypes.SECRET_DATA) {
				debug.trace("klmapi", CLASS_NAME, methodName,
						"bad input to derive key...object isn't a SYMMETRIC_KEY or a SECRET_DATA");
				throw new InvalidFieldException("One or more of the objects specified are not of the correct type");
			}

			State s = originalKey.getState2();
			if(s != null){
				State.StateValue sv = (State.StateValue) s.getValue();
				// A compromised or destroyed source cannot be used, and the refusal is reported as
				// an InvalidFieldException.
				if(sv.getIntValue() == StateType.COMPROMISED.ordinal() || 
						sv.getIntValue() == StateType.DESTROYED.ordinal() ||
						sv.getIntValue() == StateType.DESTROYED_COMPROMISED.ordinal()){
					debug.trace("klmapi", CLASS_NAME, methodName,
							"bad input to derive key...original key is archived" );
					throw new InvalidFieldException("One or more of the objects is archived");
				}
			}

			// Permission is checked with KMIP_Check on the source object, after the type and state
			// tests.
			authzService.checkPermission(usrSession, op, new KMIPResourceObject(originalKey));

			UsageMask usageMask = originalKey.getUsageMask();
			UsageMask.UsageMaskValue usageMaskVal = (UsageMask.UsageMaskValue) usageMask.getValue();
			usageMaskVal.getValue();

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
		} catch (KLMAuthorizationException kae) {
			throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
		}

		try {
			final KMIPObject finalOriginalKey = originalKey;
			// getKeyStore runs inside the privileged action, so a missing key store arrives
			// wrapped in PrivilegedActionException and is mapped below.
			deriveKeyResponse = (KLMKey) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject,
					new PrivilegedExceptionAction<KLMKey>() {
				@Override
				public KLMKey run() throws Exception {

					try {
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
					// The KMT table for the client link follows the type of the derived object:
					// KMT_KEY for symmetric keys, the secret data table for secret data.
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
			// A failed lookup of the custom attribute is only traced, leaving the empty default.
			// When the attribute is present, its value at index 0 is returned.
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
			// Data store and KMIP failures are traced and swallowed, so callers get no signal that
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
			// Name precedence matches create: the default, then client-user credentials, then the
			// certificate's client, then the device group.
			String aName = DEFAULT_DEVICE_GROUP;

			DeviceMetadata dm = null;
			
			String certUUID = null;
			
			if (context instanceof KMIPUserSession) {
				dm = ((KMIPUserSession) context).getDeviceMetadata();
				certUUID = ((KMIPUserSession) context).getCertUUID();
			}
			
			if (context.getCreds() != null && context.getCreds() instanceof KLMClientUser) {

				String clientUUID = ((KLMClientUser) context.getCreds()).getClientUUID();
				KLMClient client = new KLMClient();
				client.setUuid(clientUUID);
				Collection<KLMClient> clients = clientSvc.searchClient(client);
				
				if (clients != null && clients.isEmpty() == false)
					aName = clients.iterator().next().getName();
				
			}
			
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

			if (dm != null) {
				aName = dm.getDeviceGroup();
			}
			final String applicationName = aName;

			// The secret is generated through the key service in the shared key store.
			secret = keyService.createSecret(context, attributes, templates, getKeyStore(), applicationName, serverSuppliedAttrs);
			/*
			 * Update for AssociationToUUID in KMT_Object . Retrieve
			 * KLMClientKeyCertRelation via CertUUID and create
			 * KMTObjectToClientRelation with KMT_OBJECT-Key and KMT-CLIENT-UUID
			 * via CertUUID.
			 */
			if (certUUID != null) {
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
			if((e instanceof KMIPException)) 
				throw (KMIPException)e;
			else if((e instanceof DuplicateNameException)) {
				throw new InvalidFieldException(e.getMessageID(), e.getTokens());
			}
			else if((e instanceof TooManyValuesException)) {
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
			// Returns the stored WrapData, or null when the data store fails; that failure is only
			// traced.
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
		
		ArrayList<X509Certificate> certlist = new ArrayList<X509Certificate>();
		
		
		// The walk follows PKCS_12CERTIFICATE links. Each linked certificate is fetched through
		// get, which checks permission and audits, and its material is appended. The last
		// certificate found becomes the next object to inspect.
		while(o.getLink() != null) {
			Iterator<IndexedAttributeValue> iter = o.getLink().getIterator();
			boolean advanced = false;
			while(iter.hasNext()){
				IndexedAttributeValue iav = iter.next();
				if(iav.getAVI() instanceof Link.LinkValue){
					Link.LinkValue lv = (Link.LinkValue)iav.getAVI();
					if(lv.getLinkType() == LinkType.PKCS_12CERTIFICATE) {
						// get is called without kmipGet. Linked objects that are not certificates
						// are fetched but ignored.
						KMIPObject obj = this.get(lv.getUuidString(), usrSession);	
						if(obj.getObjectType().getObjectType() == ObjectType.ObjectTypes.CERTIFICATE) {
							KLMCertificate c = (KLMCertificate)obj;
							certlist.add(c.getCertificateMaterial());
							o = obj;
							advanced = true;
						}
					}
				} 	
			}
			// stop when no further certificate link was found
			if (!advanced) {
				// A pass that finds no certificate link ends the walk. Example: a key linked to
				// cert A, A linked to cert B, and B with no link give [A, B].
				break;
			}
		}
		debug.exit("klmapi", CLASS_NAME, methodName);
		return certlist;
	}

}
