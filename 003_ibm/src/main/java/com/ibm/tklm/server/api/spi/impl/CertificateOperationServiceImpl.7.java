package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.FreshSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.CertificateLength;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.DigitalSignatureAlgorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.websphere.security.WSSecurityException;
import java.math.BigInteger;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.security.auth.Subject;

/**
 * Certificate operations. Registration builds a KLMCertificate from an X509Certificate plus KMIP
 * attributes and stores it.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi
{
	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();

	private static final APIUtil util = new APIUtil();

	private AuthorizationService authService;
		
	private static final String GENERIC_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();
	
	/**
	 * Registers an X509 certificate as a KMIP certificate object. Attributes are validated first,
	 * then the linked public key is checked, ownership is set and permission is checked.
	 * Certificate fields are then copied and the object is stored.
	 */
	@Override
	public KLMCertificate registerCert(KLMUserSession user, X509Certificate x509Cert,
			Attribute[] attrs,
			Name[] templateNames,
			KLMKeyStore keyStore, String applicationName, ArrayList<Attribute> serverSuppliedAttrs) throws KLMException
	{
		String METHOD_NAME = "registerCert";
		debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME, (Object[]) attrs);
		KMIPDataStoreLocal kmipStore = APIUtil.getKMIPDataStore();
		String alias = null;
		KLMDeviceType deviceType = null;
		KLMCertificate registeredObject = null;
		KLMCertificate klmCert = null;

		// A missing certificate or application name is audited against the key store and rejected
		// before any attribute processing.
		if(x509Cert == null)
		{
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
				
		if (applicationName == null)
		{
			KLMException ex = new KLMException("CTGKM0514E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}			
		
		// The application name is resolved to a device type. Its family later decides whether a
		// default name and a default policy are added.
		deviceType = APIUtil.validateSecretKeyUsage(applicationName);
		APIUtil.SetAndList givenStuff = util.combineTemplatesAttrs(templateNames,
				attrs);
		TreeSet<String> givenAttrs = givenStuff.getTreeSet();
		TreeSet<String> allowedAttrs = com.ibm.tklm.server.api.kmip.AttributeChecker.getAllowedAttributesList(OperationType.REGISTER.ordinal(), ObjectType.ObjectTypes.CERTIFICATE.ordinal());
		// Supplied attributes and template attributes must all be allowed for registering a
		// certificate object.
		KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttrs, ObjectType.ObjectTypes.CERTIFICATE.ordinal(), user);
		
		// Fresh simulation defaults to true when it is not given. Both the list and the name set
		// are updated so that later processing sees a consistent pair.
		if(!givenAttrs.contains(Attribute.Types.FRESH_SIMULATION.getName()))
		{
			givenStuff.getList().add(new FreshSimulation(true));
			givenStuff.getSet().add(Attribute.Types.FRESH_SIMULATION.getName());	
		}
		
		KMIPObject kmipObject = KmipApiUtil.processKmipObject(ObjectType.ObjectTypes.CERTIFICATE.ordinal(), givenStuff.getList().toArray(new Attribute[] {}));
		
		// Object contents appear in the trace only when secret tags may be displayed. Otherwise
		// they are masked.
		if (PropertyChecker.shouldDisplaySecretTags())
		{
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "starting object" + kmipObject);
		}
		else
		{
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "starting object ******");
		}
		KmipApiUtil.setValidatedActivationDate(kmipObject);
	
   	    Attribute name = kmipObject.getNames();
   	    KmipApiUtil.validateReservedChars(name);
   	    Attribute objectGroup = kmipObject.getObjectGroups();
   	    KmipApiUtil.validateReservedChars(objectGroup);
	
		// check for existing link to public key
   	    String publicKeyUUID =null;
	    // If several PUBLIC_KEY links are given, the UUID of the last one is used.
	    Link links = kmipObject.getLink();
		if (links != null) {
			Iterator<IndexedAttributeValue> iter = links.getIterator();
			while(iter.hasNext()){
				Link.LinkValue lv = ((Link.LinkValue) iter.next().getAVI());
				if(lv.getLinkType() == LinkType.PUBLIC_KEY){
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "link to the public key");
					publicKeyUUID = lv.getUuidString();
				}
			}
		}

		// The linked key is checked only when the certificate yields a public key and the caller
		// supplied a PUBLIC_KEY link.
		PublicKey publicKey =x509Cert.getPublicKey();
	    if (publicKey==null) {
			debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "public key is null.");
	    }else{
	    	if (publicKeyUUID!=null) {
		    	KLMKey link = null;
		    	final String existingPubUUID=publicKeyUUID;
		    	final KLMUserSession usr=user;
		    	try {
		    		// The linked key is fetched while running as the server subject. A
		    		// KLMException raised inside is rethrown unchanged. Any other failure becomes
		    		// a generic KLMException.
		    		Subject serverSubject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
					final KeyOperationService keyOpSrv=ServiceFactory.getKeyOperationService();
		    		link = (KLMKey)PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject, 
							new PrivilegedExceptionAction<KMIPObject>() {
								public KMIPObject run() throws Exception {
									try{
										return keyOpSrv.getKeyWithKeyMaterial(usr, existingPubUUID);
									}catch(Exception e){
										debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
										throw e;
									}
								}
							}
					);
				} catch (PrivilegedActionException e) {
					e.printStackTrace();
					Exception cause = e.getException();
					if (cause instanceof KLMException) {
						throw (KLMException) cause;
					}
					throw new KLMException();
				} catch (WSSecurityException e) {
					e.printStackTrace();
					throw new KLMException();
				}   	    	

		    	// If the lookup returns null, registration goes on without any comparison.
		    	if (link==null) {
					debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "no link public key exist.");
		    	} else {
			    	// check if link output value is the same as public key value of the certificate
			    	byte[] key=link.getKeyMaterial().getEncoded();
			    	byte[] key1=publicKey.getEncoded();
			    	if (!Arrays.equals(key, key1)) {
						debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "link public key does not match with public key of certificate.");
			    		throw new KLMException();
			    	}
		    	}
	    	}
	    }

		Object creds = null;
		if(user != null)
		creds = user.getCreds();
		
		// String credentials only record the creator. A KLMClientUser also sets the owner to the
		// client UUID and records the session's username.
		if ((creds != null)&& (creds instanceof String))
			kmipObject.setCreatedBy((String)creds);
		else if ((creds != null) && (creds instanceof KLMClientUser))
		{
			KLMClientUser appUser= (KLMClientUser)creds;
			kmipObject.setOwner(appUser.getClientUUID());
			kmipObject.setCreatedBy(user.getUsername());
		}
		// For a KMIP session bound to a client certificate, the owner is replaced by the first
		// client related to that certificate. This runs after the credential-based owner is set,
		// so it takes precedence.
		if((user instanceof KMIPUserSession) && ((KMIPUserSession)user).getCertUUID() != null){
			String certUUID = ((KMIPUserSession)user).getCertUUID();
			Collection<KLMClientKeyCertRelation> clients = APIUtil.getDataStore().searchClientKeyCertRelationByKeyCert(certUUID);
			if(clients!= null && clients.iterator().hasNext()){
				KLMClientKeyCertRelation client = clients.iterator().next();
				kmipObject.setOwner(client.getClientUUID());
			}
		}
		
		// The permission check runs after the owner and creator are set, so authorization sees the
		// final ownership of the object.
		authService.checkPermission(user, KLMOperation.KMIP_Register,
				new KMIPResourceObject(kmipObject));
		
		// A caller-supplied usage mask wins. Otherwise the mask is derived from the certificate's
		// key usage bits. If neither exists, the mask stays null.
		UsageMask usageMask = (UsageMask) kmipObject.getUsageMask();
		if (usageMask == null && x509Cert.getKeyUsage() != null) {
			int cryptoUsage = calculateCryptoUsageForCertificate(x509Cert
					.getKeyUsage());
			usageMask = new UsageMask(new UsageMask.UsageMaskValue(cryptoUsage));
		}

		String da = x509Cert.getSigAlgName();
		DigitalSignatureAlgorithm digiAlg = null;

		if (da != null) {
			digiAlg = new DigitalSignatureAlgorithm(da);
		}
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
				"Digital signature algorithm: " + digiAlg);

		// Certificate Length
		byte[] material = new byte[0];
		try {
			material = x509Cert.getEncoded();
		} catch (CertificateEncodingException e) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		
		if (material == null) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		CertificateLength certLen = new CertificateLength(material.length);

		debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
				"Certificate Length: " + certLen.toString());

		// Cert Identifer
		X509CertificateIdentifier x509id = new X509CertificateIdentifier(x509Cert.getIssuerDN().getName(), x509Cert.getSerialNumber().toString());

		// Issuer Alternative Names
		Collection<List<?>>  c = null;
		try {
			c = (Collection<List<?>>) x509Cert.getIssuerAlternativeNames();
		} catch (CertificateParsingException e1) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}

		ArrayList arr = new ArrayList();
		Iterator<List<?>> i = null;
		// A certificate without the alternative-name extension yields null, leaving the list
		// empty.
		if (c != null) {
			i = c.iterator();
			while (i.hasNext()) {
				arr = (ArrayList) i.next();
			}
		}

		// Issuer Distinguished Name
		c = null;
		String issuerDN = x509Cert.getIssuerDN().getName();
		BigInteger serialNumber = x509Cert.getSerialNumber();
		Issuer issuer = new Issuer(issuerDN, serialNumber.toString(), arr);

		// Subject Alternative Names
		try {
			c = (Collection<List<?>>) x509Cert.getSubjectAlternativeNames();
		} catch (CertificateParsingException e1) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}

		arr = new ArrayList();
		if (c != null) {
			i = c.iterator();
			while (i.hasNext()) {
				arr = (ArrayList) i.next();
			}
		}

		// Subject Distinguished Name
		String subjectDN = x509Cert.getSubjectDN().getName();
		com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject subject = new com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject(subjectDN, arr);
		
	    debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "acquire backupRestoreReadLock lock");
		KLMLock.backupRestoreReadLock.tryLock();

		try {
			String uuid = UUIDFactory.getInstance().createUUID("CERTIFICATE");

			klmCert = new KLMCertificate();
			klmCert.setUUID(uuid);

			Crypto crypto = new Crypto(keyStore);
			// The short UUID is the SHA-256 digest of the UUID bytes (32 bytes), stored as a hex
			// string.
			byte[] shortuuid = crypto.calculateHashValue(uuid.getBytes(), "SHA256");
			klmCert.setShortUUID(TKLMUtil.byteArrayToHexString(shortuuid));

			klmCert.setCertificateType(new Type(new Type.TypeValue(Type.CertificateType.X509.ordinal())));

			klmCert.setCertificateMaterial(x509Cert);
			klmCert.setCertificateLength(material.length);

			APIUtil.recordDigest(null, material, klmCert, null, keyStore);
			klmCert.setDigitalSignatureAlgorithm(x509Cert.getSigAlgName());
			klmCert.setX509CertificateIdentifier(x509id);
			klmCert.setUsageMask((com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask)usageMask);
			klmCert.setIssuer(issuer);
			klmCert.setSubject(subject);
			klmCert.setSerialNumber(serialNumber);
			klmCert.setIssuerName(issuerDN);
			klmCert.setSubjectName(subjectDN);
			klmCert.setPublicKey(publicKey);

			// Determine cert algorithm and length based on the public key
			TKLMUtil.setCertAlgAndLength(klmCert, publicKey);
			
			klmCert.setOperationPolicyName(kmipObject.getOperationPolicyName());
			if (kmipObject.getLink() != null)
				klmCert.addLink(kmipObject.getLink());
			if (kmipObject.getApplicationSpecificInformation() != null)
				klmCert.addApplicationSpecificInformation(kmipObject
						.getApplicationSpecificInformation());
			if (kmipObject.getContactInformation() != null)
				klmCert.setContactInformation(kmipObject
						.getContactInformation());

			klmCert.setFresh(true);
			if (kmipObject.getOwner() != null)
				klmCert.setOwner(kmipObject.getOwner());
			if (kmipObject.getActivation() != null) {
				AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) kmipObject
						.getActivation().getValue();
				klmCert.setActivationDate(value.getDate());
			}
			// The deactivation date is copied only when an owner is set. The activation date above
			// is copied regardless.
			if (kmipObject.getOwner() != null){
				if (kmipObject.getDeactivation() != null) {
					AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue)kmipObject.getDeactivation().getValue();
					klmCert.setDeactivationDate(value.getDate());
				}
			}
			klmCert.setDeviceType(deviceType.getInstanceId());
			
			klmCert.setVersion(0);
			if (name != null)
				klmCert.addName((Name) name); //adding entered name attribute into object
 
			Name kmipName = null;
			kmipName = klmCert.getNames();
			
			HashMap<String, Custom> customMap = kmipObject.getCustoms();
			if (customMap != null) {
				Iterator<Custom> iter = customMap.values().iterator();
				while (iter.hasNext()) {
					klmCert.addCustom((Custom) iter.next());
				}
			}

			AlternativeName altName = kmipObject.getAlternativeNames();
			if (altName != null)
				klmCert.addAlternativeName(altName);

			KLMKeyStore ks = APIUtil.getKeyStore(APIUtil.getDataStore(), keyStore);

			// The alias is chosen from the names present before any default name is added.
			alias = this.chooseAnCertAlias(kmipName, user, ks);
			
			if (PropertyChecker.shouldDisplaySecretTags())
			{
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after choose alias" + klmCert);
			}
			else
			{
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after choose alias ******");
			}
			klmCert.setAlias(alias);
			
			// Devices outside the generic family always end up with a name. When none was
			// supplied, the chosen alias becomes a text Name. It is also reported in
			// serverSuppliedAttrs so the caller learns of the added attribute.
			if((deviceType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()) && (kmipName == null))
			{
					 
					kmipName = new Name(new Name.NameValue(Name.NameType.TEXT , alias));
					klmCert.addName(kmipName);
					if (serverSuppliedAttrs != null) 
						serverSuppliedAttrs.add(kmipName);
			}
			
			if (PropertyChecker.shouldDisplaySecretTags())
			{
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after setting alias " + klmCert);
			}
			else
			{
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after setting alias ******");
			}
			
			klmCert.setKeyStoreUuid(ks.getKeyStoreUuid());
			
			// Adding default operation policy if the operation policy is null
			if (user != null && user instanceof KMIPUserSession) {		
				OperationPolicyName operationPolicyName = klmCert.getOperationPolicyName();
				String operationPolicy = null;
				if (operationPolicyName != null){
					OperationPolicyName.OperationPolicyNameValue value = (OperationPolicyName.OperationPolicyNameValue) operationPolicyName.getValue();
					operationPolicy = value.getValue();
				}
				creds = user.getCreds();
				// The default policy is applied only when the policy is absent or blank, for
				// example "  ". The credentials must also be a String or DeviceMetadata in the
				// generic device group.
				if ((operationPolicy == null || operationPolicy.trim().length() == 0) 
						&& ((creds instanceof String || (creds instanceof DeviceMetadata
								&& ((DeviceMetadata) creds).getDeviceGroup().equalsIgnoreCase(GENERIC_DEVICE_GROUP))))) {	
					klmCert.setOperationPolicyName( new OperationPolicyName( "default"));
					if (serverSuppliedAttrs != null) 
						serverSuppliedAttrs.add(new OperationPolicyName("default"));
				}
			}
			// The object returned to the caller is the one produced by the store, not the local
			// klmCert.
			registeredObject = kmipStore.createCertificate(klmCert);
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "created key with uuid= " + registeredObject.getUUID());
		} finally {
		    debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "release backupRestoreReadLock lock");
			KLMLock.backupRestoreReadLock.unlock();
		}

		return registeredObject;
	
	}
}
