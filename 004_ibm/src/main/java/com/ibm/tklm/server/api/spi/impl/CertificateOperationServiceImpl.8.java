package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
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
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.ws.security.core.ContextManagerFactory;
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
 * Registers an X.509 certificate as a KMIP certificate object and returns the object the KMIP data
 * store created for it.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();

	private static final APIUtil util = new APIUtil();

	private AuthorizationService authService;

	private static final String GENERIC_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();

	private boolean shouldDisplaySecretTags;

	/**
	 * register a X.509 certificate as a kmip certificate object in backend database
	 * 
	 * @param x509Cert
	 *            X.509 certificate to be registered as a kmip object
	 * @param keyStore
	 *            the keystore object which the certificate belongs to
	 * @return the newly created kmip object.
	 * @throws KLMException
	 */
	@Override
	public KLMCertificate registerCertificateAsKMTObject(KLMUserSession user, X509Certificate x509Cert, Attribute[] attrs, Name[] templateNames,
			KLMKeyStore keyStore, String applicationName, ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {

		final String METHOD_NAME = "registerCertificateAsKMTObject";
		// Attribute values reach the debug log only when secret tags may be shown; otherwise the
		// log is masked.
		if (shouldDisplaySecretTags) {
			debug.entry("klmapi", CLASS_NAME, METHOD_NAME, (Object[]) attrs);
		} else {
			debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		}
		KMIPDataStoreLocal kmipStore = APIUtil.getKMIPDataStore();
		String alias = null;
		KLMDeviceType deviceType = null;
		KLMCertificate registeredObject = null;
		KLMCertificate klmCert = null;

		// A missing certificate or application name fails with an audited event before any
		// attribute is processed.
		if (x509Cert == null) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		if (applicationName == null) {
			KLMException ex = new KLMException("CTGKM0514E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;

		}

		// The device type derived here sets the instance id and decides below whether the alias
		// becomes the name.
		deviceType = APIUtil.validateSecretKeyUsage(applicationName);

		APIUtil.SetAndList givenStuff = util.combineTemplatesAttrs(templateNames, attrs);
		TreeSet<String> givenAttrs = givenStuff.getTreeSet();

		// validate these
		TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(OperationType.REGISTER.ordinal(),
				ObjectType.ObjectTypes.CERTIFICATE.ordinal());

		// Attributes not allowed for registering a certificate are rejected before any object is
		// built.
		KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttrs, ObjectType.ObjectTypes.CERTIFICATE.ordinal(), user);

		// Both the attribute list and the name set get the entry so they stay in step.
		// processKmipObject reads the list and later checks read the set.
		if (!givenAttrs.contains(Attribute.Types.FRESH_SIMULATION.getName())) { // no prior and therefor a fresh sim is needed.
			givenStuff.getList().add(new FreshSimulation(true));
			givenStuff.getSet().add(Attribute.Types.FRESH_SIMULATION.getName());
		}

		KMIPObject kmipObject = KmipApiUtil.processKmipObject(ObjectType.ObjectTypes.CERTIFICATE.ordinal(), givenStuff.getList().toArray(new Attribute[0]));

		if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "starting object" + kmipObject);
		} else {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "starting object ******");
		}
		// the object needs to be in correct state before we validate some things in it.
		KmipApiUtil.setValidatedActivationDate(kmipObject);

		Attribute name = kmipObject.getNames();
		// Names and object groups are checked for reserved characters before they are copied onto
		// the certificate.
		KmipApiUtil.validateReservedChars(name);

		Attribute objectGroup = kmipObject.getObjectGroups();
		KmipApiUtil.validateReservedChars(objectGroup);

		// If a linked public key is found, its key material must match the public key of the
		// certificate to be registered.
		String publicKeyUUID = null;

		Link links = kmipObject.getLink();
		if (links != null) {
			// With several PUBLIC_KEY links, the last one found is the one checked.
			Iterator<IndexedAttributeValue> iter = links.getIterator();
			while (iter.hasNext()) {
				Link.LinkValue lv = (Link.LinkValue) iter.next().getAVI();
				if (lv.getLinkType() == LinkType.PUBLIC_KEY) {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "link to the public key");
					publicKeyUUID = lv.getUuidString();
				}
			}
		}

		PublicKey publicKey = x509Cert.getPublicKey();

		if (publicKey == null) {
			debug.trace("KLMLOCKS", CLASS_NAME, "registerCert", "public key is null.");
		} else {

			// The comparison runs only when the certificate has a public key and the request
			// carries a PUBLIC_KEY link.
			if (publicKeyUUID != null) {
				final String existingPubUUID = publicKeyUUID;
				final KeyOperationService keyOpSrv;

				KLMKey linkPublicKey = null;

				final KLMUserSession usr = user;

				try {
					Subject serverSubject = ContextManagerFactory.getInstance().getServerSubject();
					keyOpSrv = ServiceFactory.getKeyOperationService();
					// The linked key is fetched under the server subject rather than the caller's
					// identity, with the caller's session still passed to the key service.
					linkPublicKey = (KLMKey) ContextManagerFactory.getInstance().runAsSpecified(serverSubject, new PrivilegedExceptionAction<KMIPObject>() {
						@Override
						public KMIPObject run() throws Exception {
							try {
								return keyOpSrv.getKeyWithKeyMaterial(usr, existingPubUUID);
							} catch (Exception e) {
								debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
								throw e;
							}
						}
					});
				} catch (PrivilegedActionException e) {
					e.printStackTrace();
					// A KLMException from the lookup is rethrown unchanged so its message
					// survives; any other failure becomes a generic KLMException.
					if (e.getException() instanceof KLMException) {
						throw (KLMException) e.getException();
					}
					throw new KLMException();
				} catch (WSSecurityException e) {
					e.printStackTrace();
					throw new KLMException();
				}

				// With no key behind the link, registration goes on without a key comparison.
				if (linkPublicKey == null) {
					debug.trace("KLMLOCKS", CLASS_NAME, "registerCert", "no link public key exist.");
				} else {
					// check if the public key is the same with the cert's public key
					byte[] key = linkPublicKey.getKeyMaterial().getEncoded();
					byte[] key1 = publicKey.getEncoded();
					// The encoded forms of the linked key and the certificate key are compared
					// byte for byte, and any difference aborts the registration.
					if (!Arrays.equals(key, key1)) {
						debug.trace("KLMLOCKS", CLASS_NAME, "registerCert", "link public key does not match with public key of certificate.");
						throw new KLMException();
					}
				}

			}

		}

		Object creds = null;
		if (user != null) {
			creds = user.getCreds();
		}

		// set owner before so we can check ownership for checkPermission().
		if (creds instanceof String) {
			kmipObject.setOwner((String) creds);
		}

		// The permission check sees the object with its owner already set, but before the usage
		// mask and certificate fields are checked.
		authService.checkPermission(user, KLMOperation.KMIP_Register, new KMIPResourceObject(kmipObject));


		// A usage mask is required, and a missing one fails only after the permission check has
		// passed.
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

		// Any failure to get the DER encoding fails the call with the same message as a missing
		// certificate.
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
		if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME, "registerCert", "Certificate Length: " + certLen.toString());
		} else {
			debug.trace("klmapi", CLASS_NAME, "registerCert", "Certificate Length: ******");
		}

		// The identifier pairs the issuer DN with the serial number in decimal, so serial 0x1F is
		// stored as "31".
		X509CertificateIdentifier x509id = new X509CertificateIdentifier(x509Cert.getIssuerDN().getName(), x509Cert.getSerialNumber().toString());

		Collection<List<?>> c = null;
		try {
			c = x509Cert.getIssuerAlternativeNames();
		} catch (CertificateParsingException e1) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;

		}

		ArrayList arr = new ArrayList();
		Iterator<List<?>> i = null;
		if (c != null) {
			i = c.iterator();
			while (i.hasNext()) {
				arr = (ArrayList) (i.next());
			}
		}

		c = null;
		String issuerDN = x509Cert.getIssuerDN().getName();
		BigInteger serialNumber = x509Cert.getSerialNumber();

		Issuer issuer = new Issuer(issuerDN, serialNumber.toString(), arr);
		try {
			c = x509Cert.getSubjectAlternativeNames();
		} catch (CertificateParsingException e1) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;

		}

		arr = new ArrayList();
		if (c != null) {
			i = c.iterator();
			while (i.hasNext()) {
				arr = (ArrayList) (i.next());
			}
		}

		String subjectDN = x509Cert.getSubjectDN().getName();
		com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject subject = new com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject(subjectDN, arr);

		// required for initial create case
		debug.trace("KLMLOCKS", CLASS_NAME, "registerCert", "acquire backupRestoreReadLock lock");
		KLMLock.backupRestoreReadLock.tryLock();
		try {
			String uuid = null;

			klmCert = new KLMCertificate();
			klmCert.setUUID(uuid);
			klmCert.setCertificateType(new Type(new Type.TypeValue(Type.CertificateType.X509.ordinal())));
			klmCert.setCertificateMaterial(x509Cert);
			klmCert.setCertificateLength(material.length);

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
			// A new certificate record always starts fresh and at version 0.
			klmCert.setFresh(true);

			if (kmipObject.getOwner() != null) {
				klmCert.setOwner(kmipObject.getOwner());
			}

			if (kmipObject.getActivation() != null) {
				// The activation date comes from the KMIP object after setValidatedActivationDate
				// has settled it.
				AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) (Object) kmipObject.getActivation().getValue();
				klmCert.setActivationDate(value.getDate());
			}

			// the deactivation date is only taken over when an owner is set.
			if (kmipObject.getOwner() != null && kmipObject.getDeactivation() != null) {
				AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) (Object) kmipObject.getDeactivation().getValue();
				klmCert.setDeactivationDate(value.getDate());
			}
			klmCert.setDeviceType(deviceType.getInstanceId());
			klmCert.setVersion(0);

			if (name != null) {
				klmCert.addName((Name) name);
			}
			// must get name from cert object, not kmip object, which would be original value.
			Name kmipName = klmCert.getNames();

			HashMap<String, Custom> customMap = kmipObject.getCustoms();
			if (customMap != null) {
				Iterator<Custom> iter = customMap.values().iterator();
				while (iter.hasNext()) {
					klmCert.addCustom(iter.next());
				}
			}

			KLMKeyStore ks = APIUtil.getKeyStore(APIUtil.getDataStore(), keyStore);
			// The alias is chosen from the name set on the certificate and must be chosen before a
			// default name can be built from it.
			alias = chooseAnCertAlias(kmipName, user, ks);
			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after choose alias" + klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after choose alias ******");
			}
			klmCert.setAlias(alias);
			// for non-generic devices the alias is used as name if no name is supplied.
			if ((deviceType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()) && (kmipName == null)) {
				kmipName = new Name(new Name.NameValue(Name.NameType.TEXT, alias));
				klmCert.addName(kmipName);
				if (serverSuppliedAttrs != null) {
					serverSuppliedAttrs.add(kmipName);
				}
			}
			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after setting alias" + klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after setting alias ******");
			}
			// The keystore uuid comes from the stored keystore that getKeyStore resolves, not from
			// the keyStore argument.
			klmCert.setKeyStoreUuid(ks.getKeyStoreUuid());

			// A default policy applies only to KMIP sessions whose credentials are a String or
			// DeviceMetadata in the generic device group. A blank policy such as "  " counts as
			// missing.
			if (user != null && user instanceof KMIPUserSession) {
				OperationPolicyName operationPolicyName = klmCert.getOperationPolicyName();
				String operationPolicy = null;
				if (operationPolicyName != null) {
					OperationPolicyName.OperationPolicyNameValue value = (OperationPolicyName.OperationPolicyNameValue) (Object) operationPolicyName.getValue();
					operationPolicy = value.getValue();
				}

				creds = user.getCreds();
				// if the policy attribute is not specified in the KMIP object and we have client cred, this means it is a KMIP call and the policy
				// field has not been set yet, apply default policy.
				if (operationPolicy == null || (operationPolicy != null && operationPolicy.trim().length() == 0)) {
					if (creds instanceof String || (creds instanceof DeviceMetadata && ((DeviceMetadata) creds).getDeviceGroup().equalsIgnoreCase(GENERIC_DEVICE_GROUP))) {
						klmCert.setOperationPolicyName(new OperationPolicyName("default"));
						// Every value the server fills in is also added to serverSuppliedAttrs
						// when the caller passed a list, so the caller can report it.
						if (serverSuppliedAttrs != null) {
							serverSuppliedAttrs.add(new OperationPolicyName("default"));
						}
					}
				}
			}

			// The record is created while the backup/restore read lock is still held, and the
			// finally block releases it on every path.
			registeredObject = kmipStore.createCertificateInKMTObjectTable(klmCert);
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "created key with uuid= " + registeredObject.getUUID());
		} finally {
			debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "release backupRestoreReadLock lock");
			KLMLock.backupRestoreReadLock.unlock();
		}

		return registeredObject;
	}

}
