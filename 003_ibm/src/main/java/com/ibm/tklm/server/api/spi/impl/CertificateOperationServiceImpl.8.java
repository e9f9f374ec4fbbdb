package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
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
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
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
 * Registers an X.509 certificate as a KMIP certificate object and stores it in the KMT object
 * table.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {
	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static final APIUtil util = new APIUtil();
	private AuthorizationService authService;
	private static final String GENERIC_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();

	/**
	 * Validates the input, merges templates and attributes, and checks any linked public key
	 * against the certificate. It then fills in owner and creator and authorizes the register.
	 * Last, it derives the certificate attributes and stores the record. serverSuppliedAttrs, when
	 * not null, collects each value the server chose itself.
	 */
	@Override
	public KLMCertificate registerCertificateAsKMTObject(KLMUserSession user, final X509Certificate x509Cert, final Attribute[] attrs,
			final Name[] templateNames, final KLMKeyStore keyStore, final String applicationName,
			ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {
		final String METHOD_NAME = "registerCertificateAsKMTObject";
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME, (Object[]) attrs);
		} else {
			debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);
		}

		final KMIPDataStoreLocal kmipStore = APIUtil.getKMIPDataStore();

		String alias = null;
		KLMDeviceType deviceType = null;
		KLMCertificate registeredObject = null;
		KLMCertificate klmCert = null;

		// keyStore is dereferenced for the audit record on this and every later failure path, so
		// it must not be null there.
		if (x509Cert == null) {
			final KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}

		if (applicationName == null) {
			final KLMException ex = new KLMException("CTGKM0514E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}

		// The device type returned here decides the name defaulting and the stored device type
		// further down.
		deviceType = APIUtil.validateSecretKeyUsage(applicationName);

		// Combine the given templateNames & attrs
		final APIUtil.SetAndList givenStuff = util.combineTemplatesAttrs(templateNames, attrs);
		final TreeSet<String> givenAttrs = givenStuff.getTreeSet();
		final TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(OperationType.REGISTER.ordinal(),
				ObjectType.ObjectTypes.CERTIFICATE.ordinal());

		// check that only allowed attributes are given
		KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttrs, ObjectType.ObjectTypes.CERTIFICATE.ordinal(), user);

		// default value for fresh simulation is true
		if (!givenAttrs.contains(Attribute.Types.FRESH_SIMULATION.getName())) {
			// The list and the set are both updated so they stay in step; the set is what other
			// checks look names up in.
			givenStuff.getList().add(new FreshSimulation(true)); // default
			givenStuff.getSet().add(Attribute.Types.FRESH_SIMULATION.getName());
		}
		
		// transform the attributes into a KMIP Object
		KMIPObject kmipObject = KmipApiUtil.processKmipObject(ObjectType.ObjectTypes.CERTIFICATE.ordinal(),
				givenStuff.getList().toArray(new Attribute[0]));

		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "starting object" + kmipObject);
		} else {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "starting object ******");
		}

		// This runs on the built KMIP object, so it must come after processKmipObject.
		KmipApiUtil.setValidatedActivationDate(kmipObject);

		// check for reserved chars in names and object groups
		Attribute name = kmipObject.getNames();
		KmipApiUtil.validateReservedChars(name);
		Attribute objectGroup = kmipObject.getObjectGroups();
		KmipApiUtil.validateReservedChars(objectGroup);

		// check if link exist and link type is public key
		String publicKeyUUID = null;
		Link links = kmipObject.getLink();
		if (links != null) {
			Iterator<IndexedAttributeValue> iter = links.getIterator();
			while (iter.hasNext()) {
				Link.LinkValue lv = (Link.LinkValue) iter.next().getAVI();
				// If several links are of type public key, the last one read wins.
				if (lv.getLinkType() == LinkType.PUBLIC_KEY) {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "link to the public key");
					publicKeyUUID = lv.getUuidString();

				}
			}
		}

		// The key match below runs only when the certificate has a public key and a public-key
		// link was given; otherwise no check is made.
		PublicKey publicKey = x509Cert.getPublicKey();
		if (publicKey == null) {
			debug.trace("KLMLOCKS", CLASS_NAME, "registerCert", "public key is null.");
		} else {
			if (publicKeyUUID != null) {
				final String existingPubUUID = publicKeyUUID;
				KLMKey linkPublicKey = null;
				final KLMUserSession usr = user;
				try {
					// The linked key is read as the server subject, not as the caller. A
					// KLMException cause is rethrown as is; any other failure becomes a generic
					// KLMException.
					Subject serverSubject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();

					final KeyOperationService keyOpSrv = ServiceFactory.getKeyOperationService();
					linkPublicKey = (KLMKey) PrivilegedExceptionActionExecutionHelper.getInstance()
							.runAsSpecified(serverSubject, new PrivilegedExceptionAction<KMIPObject>() {

								@Override
								public KMIPObject run() throws Exception {
									try {
										return keyOpSrv.getKeyWithKeyMaterial(usr, existingPubUUID);
									} catch (Exception e) {
										debug.trace("klmapi", CLASS_NAME, "registerCertificateAsKMTObject", e);
										throw e;
									}

								}
							});
				} catch (PrivilegedActionException e) {
					e.printStackTrace();
					Throwable cause = e.getException();
					if (cause instanceof KLMException) {
						throw (KLMException) cause;
					}
					throw new KLMException();
				} catch (WSSecurityException e2) {
					e2.printStackTrace();
					throw new KLMException();
				}

				if (linkPublicKey == null) {
					debug.trace("KLMLOCKS", CLASS_NAME, "registerCert", "no link public key exist.");
				} else {
					// matching key materials
					byte[] key = linkPublicKey.getKeyMaterial().getEncoded();
					byte[] key1 = publicKey.getEncoded();
					// The encoded forms are compared byte for byte, so the same key in a different
					// encoding counts as a mismatch.
					if (!Arrays.equals(key, key1)) {
						debug.trace("KLMLOCKS", CLASS_NAME, "registerCert",
								"link public key does not match with public key of certificate.");
						throw new KLMException();
					}
				}
			}

		}

		// set created_by and owner from the user's credentials
		Object creds = null;
		if (user != null)
			creds = user.getCreds();
		// String credentials only set the creator. A KLMClientUser sets both owner and creator.
		if (creds != null && creds instanceof String) {
			kmipObject.setCreatedBy((String) creds);
			// nothing to set ownership with
		} else if (creds != null && creds instanceof KLMClientUser) {
			final KLMClientUser appUser = (KLMClientUser) creds;
			kmipObject.setOwner(appUser.getClientUUID());
			kmipObject.setCreatedBy(user.getUsername());

		}
		// For a KMIP session tied to a client certificate, the owner is replaced by the first
		// related client, overriding any owner set above.
		if (user instanceof KMIPUserSession) {
			final String certUUID = ((KMIPUserSession) user).getCertUUID();
			if (certUUID != null) {
				Collection<KLMClientKeyCertRelation> clients = APIUtil.getDataStore().searchClientKeyCertRelationByKeyCert(certUUID);
				if (clients != null && clients.iterator().hasNext()) { // get the first client to represent the owner
					final KLMClientKeyCertRelation client = clients.iterator().next();
					kmipObject.setOwner(client.getClientUUID());
				}
			}
		}

		// authorize
		authService.checkPermission(user, KLMOperation.KMIP_Register, new KMIPResourceObject(kmipObject));

		// Usage mask is mandatory
		UsageMask usageMask = kmipObject.getUsageMask();
		if (usageMask == null) {
			throw new InvalidFieldException("CTGKM1538E");
		}

		String da = x509Cert.getSigAlgName();
		DigitalSignatureAlgorithm digiAlg = null;
		if (da != null) {
			digiAlg = new DigitalSignatureAlgorithm(da);
		}
		debug.trace("klmapi", CLASS_NAME, "registerCert", "Digital signature algorithm: " + digiAlg);

		// The null check below is kept apart from the encoding failure; both end in the same
		// audited error.
		byte[] material = new byte[0];
		try {
			material = x509Cert.getEncoded();
		} catch (CertificateEncodingException e) {
			final KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		if (material == null) {
			final KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		
		// The length is the byte count of the encoded certificate; a 1,024-byte encoding gives
		// 1024.
		CertificateLength certLen = new CertificateLength(material.length);
		
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.trace("klmapi", CLASS_NAME, "registerCert", "Certificate Length: " + certLen.toString());
		} else {
			debug.trace("klmapi", CLASS_NAME, "registerCert", "Certificate Length: ******");
		}

		X509CertificateIdentifier x509id = new X509CertificateIdentifier(x509Cert.getIssuerDN().getName(), x509Cert.getSerialNumber().toString());

		Collection<List<?>> c = null;
		try {
			c = x509Cert.getIssuerAlternativeNames();
		} catch (CertificateParsingException e1) {
			final KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		ArrayList arr = new ArrayList<Object>();
		Iterator<List<?>> i = null;
		if (c != null) {
			i = c.iterator();
			// Only the last alternative-name entry is kept. With no entries the list stays empty.
			while (i.hasNext()) {
				Object o = i.next();
				arr = (ArrayList<?>) o;
			}
		}
		// c is cleared so the subject alternative names read next start from nothing.
		c = null;
		
		String issuerDN = x509Cert.getIssuerDN().getName();
		BigInteger serialNumber = x509Cert.getSerialNumber();
		
		Issuer issuer = new Issuer(issuerDN, serialNumber.toString(), arr);

		try {
			c = x509Cert.getSubjectAlternativeNames();
		} catch (CertificateParsingException e1) {
			final KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		arr = new ArrayList<Object>();
		if (c != null) {
			i = c.iterator();
			while (i.hasNext()) {
				arr = (ArrayList<?>)i.next();
			}
		}
		
		String subjectDN = x509Cert.getSubjectDN().getName();
		com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject subject = new com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject(subjectDN, arr);
	
		debug.trace("KLMLOCKS", CLASS_NAME, "registerCert", "acquire backupRestoreReadLock lock");
		KLMLock.backupRestoreReadLock.tryLock();

		// The finally block releases the backup/restore read lock on every exit, including a
		// failed store.
		try {
			String uuid = null;

			klmCert = new KLMCertificate();
			klmCert.setUUID(uuid);
			klmCert.setCertificateType(new Type(new Type.TypeValue(Type.CertificateType.X509.ordinal())));
			klmCert.setCertificateMaterial(x509Cert);
			klmCert.setCertificateLength(Integer.valueOf(material.length));
			APIUtil.recordDigest(null, material, klmCert, null, keyStore);
			klmCert.setDigitalSignatureAlgorithm(x509Cert.getSigAlgName());
			klmCert.setX509CertificateIdentifier(x509id);
			klmCert.setUsageMask(usageMask);
			klmCert.setIssuer(issuer);
			klmCert.setSubject(subject);
			
			klmCert.setSerialNumber(serialNumber);
			klmCert.setIssuerName(issuerDN);
			klmCert.setSubjectName(subjectDN);

			klmCert.setPublicKey(publicKey);

			TKLMUtil.setCertAlgAndLength(klmCert, publicKey);
			
			// prepare the cert for store it to the database
			klmCert.setOperationPolicyName(kmipObject.getOperationPolicyName());
			if (kmipObject.getLink() != null) {
				klmCert.addLink(kmipObject.getLink());
			}
			
			if (kmipObject.getApplicationSpecificInformation() != null) {
				klmCert.addApplicationSpecificInformation(kmipObject.getApplicationSpecificInformation());
			}
			if (kmipObject.getContactInformation() != null) {
				klmCert.setContactInformation(kmipObject.getContactInformation());
			}
			
			// Every newly registered certificate is stored as fresh, whatever FreshSimulation was
			// given.
			klmCert.setFresh(true);
			if (kmipObject.getOwner() != null)
				klmCert.setOwner(kmipObject.getOwner());

			if (kmipObject.getActivation() != null) {
				AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) (Object) kmipObject.getActivation().getValue();
				klmCert.setActivationDate(value.getDate());
			}

			// The deactivation date is copied only when an owner is set; without an owner it is
			// dropped.
			if (kmipObject.getOwner() != null && kmipObject.getDeactivation() != null) {
				AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) (Object) kmipObject.getDeactivation().getValue();
				klmCert.setDeactivationDate(value.getDate());
			}

			klmCert.setDeviceType(deviceType.getInstanceId());
			// New records always start at version 0.
			klmCert.setVersion(0);
			if (name != null) {
				klmCert.addName((Name) name);
			}
			Name kmipName = klmCert.getNames();
			
			HashMap<String,Custom> customMap = kmipObject.getCustoms();
			if(customMap!=null){
				Iterator<Custom> iter = customMap.values().iterator();
				while(iter.hasNext()){
					klmCert.addCustom(iter.next());
				}
			}
			
			final KLMKeyStore ks = APIUtil.getKeyStore(APIUtil.getDataStore(), keyStore);
			// The alias is chosen from the stored names, the user and the target key store, so any
			// given name must already be added.
			alias = chooseAnCertAlias(kmipName, user, ks);
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after choose alias" + klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after choose alias ******");
			}

			klmCert.setAlias(alias);

			// For a non-generic device family with no name, the alias becomes a Text name and is
			// reported back as server-supplied.
			if (deviceType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()) {
				if (kmipName == null) {
					kmipName = new Name(new Name.NameValue(Name.NameType.TEXT, alias));
					klmCert.addName(kmipName);

					// Return the server-supplied values of the named attribute for the Register operation
					if (serverSuppliedAttrs != null) {
						serverSuppliedAttrs.add(kmipName);
					}
				}
			}
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after setting alias" + klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after setting alias ******");
			}

			klmCert.setKeyStoreUuid(ks.getKeyStoreUuid());

			// for a KMIP session without an operation policy, set the default policy
			// when the credentials are a user name or a generic device
			if (user != null && user instanceof KMIPUserSession) {
				final OperationPolicyName operationPolicyName = klmCert.getOperationPolicyName();
				String operationPolicy = null;
				if (operationPolicyName != null) {
					final OperationPolicyName.OperationPolicyNameValue value = (OperationPolicyName.OperationPolicyNameValue) (Object) operationPolicyName.getValue();
					operationPolicy = value.getValue();
				}

				// Credentials are read again here because creds above stays null when user is
				// null.
				creds = user.getCreds();
				// The default policy applies only when the policy is missing or blank. The
				// credentials must also be a user name or device metadata in the generic device
				// group, compared without case.
				if ((operationPolicy == null || operationPolicy.trim().length() == 0)
						&& ((creds instanceof String) || (creds instanceof DeviceMetadata && ((DeviceMetadata) creds).getDeviceGroup().equalsIgnoreCase(GENERIC_DEVICE_GROUP)))) {

					klmCert.setOperationPolicyName(new OperationPolicyName("default"));
					if (serverSuppliedAttrs != null) {
						serverSuppliedAttrs.add(new OperationPolicyName("default"));
					}
				}
			}

			// The object built here is not returned; the stored object the data store hands back
			// is.
			registeredObject = kmipStore.createCertificateInKMTObjectTable(klmCert);
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "created key with uuid= " + registeredObject.getUUID());

		} finally {
			debug.trace("KLMLOCKS", CLASS_NAME, "registerCertificateAsKMTObject", "release backupRestoreReadLock lock");
			KLMLock.backupRestoreReadLock.unlock();
		}

		return registeredObject;
	}

}
