package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.IllegalOperationException;
import com.ibm.tklm.common.exception.kmip.InvalidMessageException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.exception.kmip.ObjectArchivedException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.ObtainLeaseResponse;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.LeaseTime;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.LastChanged;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.ProtectStop;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPTemplateService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.KeyPairOperationService;
import com.ibm.tklm.server.api.KeyStoreService;
import com.ibm.tklm.server.api.OpaqueObjectOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.kmip.StateHelper;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.KeyStoreServiceImpl;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.security.auth.Subject;

public abstract class KMIPServiceSpi {

	protected KeyOperationService keyService;
	protected CertificateOperationService certService;
	protected OpaqueObjectOperationService opaqueObjectService;
	protected KMIPTemplateService templService; 
	protected KeyStoreService ksService;

	protected KLMKeyStore keyStore = null;
	protected AuthorizationService authzService = null;
	protected Config config;
	protected KMIPDataStoreLocal kmipStore = null;
	protected DataStoreLocal store = null;
	
	private KeyPairOperationService keyPairService;


	private static KMSDebug debug = KMSDebug.getInstance();
	
	private static String CLASS_NAME = KMIPServiceSpi.class.getName();

	private static Subject serverSubject = null;

	private ClientService clientSvc;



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
			// Archived objects are refused before the lease check, so they report
			// ObjectArchivedException rather than AuthorizationException.
			if( StateHelper.isArchived(kobj)==true ) {
				throw new ObjectArchivedException();
			}
			// Objects for which isLeaseAppropriate returns false get no lease and are refused as
			// unauthorized.
			if(isLeaseAppropriate(kobj)==false ) {
				// Lease not supported
				throw new AuthorizationException();
			}
			
			// Lease time
			LastChanged lc = kobj.getLastChanged();
			// Lease start is in whole seconds since the epoch, taken from LastChanged or from now
			// when that attribute is absent. For example, 1700000000999 ms becomes 1700000000,
			// with the fraction dropped.
			long lcSecs = (lc == null) ? (System.currentTimeMillis()/1000L) : 
					(((AttributeDate.AttributeDateValue) lc.getValue()).getDate().getTime()/1000L);
			
			int leaseTime = 0;
			LeaseTime lt = kobj.getLeaseTime();
			if(lt==null) {
				// The default lease is 3600 seconds, one hour, unless the "leasetime" property
				// holds a parseable integer.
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


	protected void init() throws KLMException {

		debug.entry("klmapi", CLASS_NAME, "init");

		// All services are looked up once here, and every public method depends on them. A
		// subclass must call init before serving requests.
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
			// serverSubject is static, so each init call replaces it for every instance. If it
			// cannot be obtained, init fails as a KLMException.
			serverSubject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, "init", e);
			throw new KLMException(e);
		}
	}

	protected KLMKeyStore getKeyStore() throws KLMException {

		// The key store is fetched lazily and cached after the first success. The unlocked check
		// avoids synchronizing once it is set.
		if (keyStore != null)
			return keyStore;

		synchronized (this) {

			// Checked again under the lock so that concurrent first callers fetch the list only
			// once.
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

			// If no key store exists, nothing is cached and the next call searches again.
			if (keyStore == null) {
				throw new KLMException("CTGKM0501I");
			}

			return keyStore;
		}
	}



	public KMIPObject getInternalObject(String uuidS, KLMUserSession context, KLMOperation op) throws KMIPException 
	{
		String methodName = "getObject(String, KLMUserSession, KLMOperation)";
		debug.entry("klmapi", CLASS_NAME, methodName);

		KMIPObject kmipObject = null;
		KLMResource klmResource = null;
		

		try {
			// The uuid prefix tells which kind of object to look up
			boolean kmipCaller = false;
			// KMIP sessions are authorized against the object itself. Client-user credentials get
			// the same treatment only for GetAttributeList.
			if (context != null && context instanceof KMIPUserSession) {
				kmipCaller = true;
			}
			
			if (context != null && context.getCreds() != null && context.getCreds() instanceof KLMClientUser) {
				if (op == KLMOperation.KMIP_GetAttributeList) { 
					kmipCaller = true;
				}
			}

			// The UUID prefix selects the table. An unknown prefix is reported as not found, the
			// same as a missing object.
			if (uuidS.startsWith("KEY")) {
				KLMKey tempKey = kmipStore.getKey(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
				kmipObject = tempKey;
				// Non-KMIP callers are checked against the key's device group
				if (!kmipCaller) {
					// Non-KMIP callers are checked against the object's device type, using the
					// update operation instead of the requested op.
					op = KLMOperation.Key_Update;
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId(tempKey.getDeviceType());
					klmResource = new KLMDeviceTypeObject(dType);
				}
			} else if (uuidS.startsWith("CERTIFICATE")) {
				kmipObject = kmipStore.getCertificate(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
				Issuer issuer = kmipObject.getIssuer();
				// The issuer attribute is cast without a null check, so a stored certificate is
				// expected to carry one. Its issuer and serial number are copied into the X509
				// certificate identifier.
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
				kmipObject = kmipStore.getSecretData(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			} else if (uuidS.startsWith("K_TEMPLATE")) {
				kmipObject = kmipStore.getTemplate(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			} else if (uuidS.startsWith("K_OPQ_OBJ")) {
				kmipObject = kmipStore.getOpaqueObject(uuidS, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			} else { 
				throw new ItemNotFoundException("CTGKM3040E", new Object[]{uuidS});
			} 

			// Secret data, templates, opaque objects and all KMIP callers are authorized against
			// the object itself.
			if (klmResource == null) {
				klmResource = new KMIPResourceObject(kmipObject);
			}

			authzService.checkPermission(context, op, klmResource);					

		} catch(KLMException e) { 

			// A missing object is translated before tracing, so it is not logged.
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

	public void getUsageAllocation(String uuidS,
					Long requestedAmount,
					KLMUserSession context)
					throws KMIPException
	{
		String methodName = "getUsageAllocation(String, Long, Long, KLMUserSession)";

		debug.entry("klmapi", CLASS_NAME, methodName);

		KMIPObject kmipObject = getInternalObject(uuidS, context, KLMOperation.KMIP_Get);
		// The order of checks decides which error is returned: archived, then no usage limit, then
		// a missing amount, then an inactive object, then insufficient remaining usage.
		if( StateHelper.isArchived(kmipObject)==true ) {
			throw new ObjectArchivedException();
		}
		
		UsageLimits usageLimits = kmipObject.getUsageLimits();
		// A usage-limit total of zero or less means the object cannot be allocated at all.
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
		// The object must have an Activation date and be inside the window from Activation to
		// ProtectStop. The boundaries themselves are allowed because before and after are strict.
		if(activationDate == null || currentDate.before(activationDate) 
				|| (protectStopDate != null && currentDate.after(protectStopDate))) {
			throw new IllegalOperationException();
		}
		
		UsageLimits.UsageLimitsValue usageLimitsValue = (UsageLimits.UsageLimitsValue)usageLimits.getValue();
		Long currentValue = usageLimitsValue.getCurrent();
		// Allocation subtracts from the current count. With current 100, a request of 30 stores
		// 70, while a request of 120 gives -20 and is refused.
		Long updatedValue = currentValue - requestedAmount;
		if(updatedValue < 0) {
			throw new AuthorizationException();
		}
		
		ObjectType.ObjectTypes objectType = kmipObject.getObjectType().getObjectType();
		// The new value carries the existing type and the reduced current count, with a null
		// total.
		Attribute attribute = (Attribute) new UsageLimits(new UsageLimits.UsageLimitsValue(usageLimitsValue.getType(), null, updatedValue));
		TreeSet<String> givenAttr = new TreeSet<String>();
		givenAttr.add(attribute.getAttributeName());

		// The write goes through the same allowed-attribute rules as a client Modify Attribute for
		// this object type.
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

	public Collection<KMIPObject> locateKMIPObjects(Integer maxItems, Integer storageStatusMask, Attribute [] attributes, KLMUserSession context) throws KLMException
	{
		String methodName = "locateKMIPObjects(Integer, Integer, Attribute[], KLMUserSession)";

		debug.entry("klmapi", CLASS_NAME, methodName);

		SecretData secretData = new SecretData();
		// Listing permission is checked once against a fresh SecretData resource rather than
		// against each object found.
		authzService.checkPermission(context, KLMOperation.KMIPObj_List, new  KMIPResourceObject(secretData));

		Collection<KMIPObject> kmipObjects = this.locate(maxItems, storageStatusMask, attributes, context, true);

		debug.exit("klmapi", CLASS_NAME, methodName);

		return kmipObjects;
	}
	
	/**
	 * This paged overload performs no list-permission check of its own before locate.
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

}
