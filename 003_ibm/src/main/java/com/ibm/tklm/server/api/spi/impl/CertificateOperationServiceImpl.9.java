package com.ibm.tklm.server.api.spi.impl;
import com.ibm.security.certclient.base.PkRejectionException;
import com.ibm.security.certclient.util.PkSsCertificate;
import com.ibm.security.pkcs10.CertificationRequest;
import com.ibm.security.pkcs10.CertificationRequestInfo;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.IllegalOperationException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.util.PkSsCertFactory;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.FreshSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.CertificateLength;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.LastChanged;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.websphere.security.WSSecurityException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.security.auth.Subject;

/**
 * KMIP certificate operations behind the CertificateOperationServiceSpi.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

	private static final String DEFAULT_PROVIDER = Crypto.getStaticProviderName();
	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private final static APIUtil util = new APIUtil();
	private AuthorizationService authService;

	/**
	 * Recertifies a stored certificate. With request bytes, it builds a new self-signed
	 * certificate for the key pair linked from the certificate and stores it as a new object
	 * linked to the old one. Without them, it rewrites the stored certificate in place from its
	 * existing material.
	 */
	@Override
	public KMIPObject recertify(String certificateUUID, int certificateRequestType, Integer offset, Name[] vNames, Attribute[] tklmAttrs, byte[] certificateRequest, ArrayList<Attribute> serverSuppliedAttrs,
			KLMUserSession usrSession) throws KLMException {
		String METHOD_NAME = "recertify";

		if (PropertyChecker.shouldDisplaySecretTags())
			debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME, (Object[]) tklmAttrs);
		else
			debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);

		KLMCertificate recertifiedCertificate = null;

		X509Certificate x509Cert = null;
		KLMCertificate oldCert = null;
		try {

			KLMCertificate cert = new KLMCertificate();
			cert = searchCertificate(certificateUUID);
			x509Cert = cert.getCertificateMaterial();

			Link link = cert.getLink();
			String sPublicKeyUUID = null;
			String sPrivateKeyUUID = null;
			if (link != null) {
				Iterator<IndexedAttributeValue> iter = link.getIterator();
				while (iter.hasNext()) {
					Link.LinkValue lv = (Link.LinkValue) iter.next().getAVI();
					// Only the old certificate gets a REPLACEMENT_OBJECT link, after a successful
					// recertify. Finding one here means this certificate was already replaced, so
					// a second recertify of it is refused.
					if (lv.getLinkType() == LinkType.REPLACEMENT_OBJECT) {
						debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "bad input to recertify...object was already recertified");
						throw new AuthorizationException();
					}

					if (lv.getLinkType() == LinkType.PUBLIC_KEY) {
						sPublicKeyUUID = lv.getUuidString();
						debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "publicKeyUUID available");
					}
				}
			}
			// Final copy so the anonymous action below can capture it.
			final String publicKeyUUID = sPublicKeyUUID;

			if (certificateRequest != null) {
				Subject serverSubject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
				final KeyOperationService keyOpSrv = ServiceFactory.getKeyOperationService();
				// Key material is fetched under the server subject, not the caller's. The caller's
				// permission is checked later against the new object, before anything is stored.
				KLMKey originalKey = (KLMKey) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject, new PrivilegedExceptionAction<KMIPObject>() {
					@Override
					public KMIPObject run() throws Exception {
						try {
							return keyOpSrv.getKeyWithKeyMaterial(null, publicKeyUUID);
						} catch (Exception e) {
							debug.trace("klmapi", CLASS_NAME, "recertify", e);
							throw e;
						}
					}
				});

				Link links = originalKey.getLink();
				if (links != null) {
					Iterator<IndexedAttributeValue> iter = links.getIterator();
					while (iter.hasNext()) {
						Link.LinkValue lv = (Link.LinkValue) iter.next().getAVI();
						if (lv.getLinkType() == LinkType.PRIVATE_KEY) {

							debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "link to the private key");
							sPrivateKeyUUID = lv.getUuidString();
						}
					}
				}
				// Final copy so the anonymous action below can capture it.
				final String privateKeyUUID = sPrivateKeyUUID;

				KLMKey privateKey = (KLMKey) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(serverSubject, new PrivilegedExceptionAction<KMIPObject>() {
					@Override
					public KMIPObject run() throws Exception {
						try {
							return keyOpSrv.getKeyWithKeyMaterial(null, privateKeyUUID);
						} catch (Exception e) {
							debug.trace("klmapi", CLASS_NAME, "recertify", e);
							throw e;
						}
					}
				});

				Key key = privateKey.getKeyMaterial();
				Key key1 = originalKey.getKeyMaterial();

				PrivateKey prvKey;
				PublicKey pubKey;
				try {
					// The private key is rebuilt from its PKCS#8 encoding and the public key from
					// its X.509 encoding, each using its own stored algorithm name.
					KeyFactory privKeyFactory = KeyFactory.getInstance(privateKey.getAlgorithm());
					prvKey = privKeyFactory.generatePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
					KeyFactory pubKeyFactory = KeyFactory.getInstance(originalKey.getAlgorithm());
					pubKey = pubKeyFactory.generatePublic(new X509EncodedKeySpec(key1.getEncoded()));
				} catch (NoSuchAlgorithmException noSuchAlgEx) {
					noSuchAlgEx.printStackTrace();
					throw new KLMException(noSuchAlgEx);
				} catch (InvalidKeySpecException e) {
					e.printStackTrace();
					throw new KLMException(e);
				}

				KeyPair kp = new KeyPair(pubKey, prvKey);

				CertificationRequest cr = null;
				CertificationRequestInfo info = null;
				@SuppressWarnings("unused")
				boolean useShortSubjectKId = false;
				List<String> subjectAltNames = null;
				List<String> kUsage = null;
				List<String> extkUsage = null;

				try {

					// From here on oldCert is non-null, which selects the new-object path: a fresh
					// UUID, links to old and new objects, and names moved across. When oldCert
					// stays null, the stored certificate is updated in place under its own UUID.
					oldCert = cert;
					// Only the subject name and the signature algorithm name are read from the
					// request. The certificate is built for the stored key pair kp, not for a key
					// carried in the request.
					cr = new CertificationRequest(certificateRequest); // builds a
																				// CertReq object
					info = cr.getCertRequestInfo(); // gets the underlying
																// CertReqInfo
																// object

					PkSsCertificate pkcsCert = PkSsCertFactory.newSsCert(originalKey.getLength(), originalKey.getType(), cr.getSignatureAlgorithm().getName(), info.getSubjectName()
							.getName(), 999, new Date(), false, subjectAltNames, kUsage, extkUsage, "IBMJCE", kp, false, DEFAULT_PROVIDER);

					x509Cert = pkcsCert.getCertificate();

				} catch (IOException e) {
					e.printStackTrace();
					throw new KLMException(e);
				} catch (PkRejectionException e) {
					e.printStackTrace();
					throw new KLMException(e);
				}
			}

			// Null when no request was given and the stored certificate has no material.
			if (x509Cert == null) {
				KLMException ex = new KLMException("CTGKM0207E");
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "bad input");
				throw ex;
			}
			APIUtil.SetAndList inputStuff = util.combineTemplatesAttrs(vNames, tklmAttrs);

			TreeSet<String> inputAttrs = inputStuff.getTreeSet();

			// Adds FreshSimulation(true) unless the caller supplied one. The list and the name set
			// are both updated so they stay in step.
			if (!inputAttrs.contains(Attribute.Types.FRESH_SIMULATION.getName())) {
				inputStuff.getList().add(new FreshSimulation(true));
				inputStuff.getSet().add(Attribute.Types.FRESH_SIMULATION.getName());
			}

			KMIPObject kmipObject = KmipApiUtil.processKmipObject(ObjectType.ObjectTypes.CERTIFICATE.ordinal(), inputStuff.getList().toArray(new Attribute[0]));

			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "starting object" + kmipObject);
			else
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "starting object ******");

			// String credentials set only createdBy. KLMClientUser credentials also set the owner
			// to the client UUID.
			Object creds = null;
			if (usrSession != null)
				creds = usrSession.getCreds();
			if ((creds != null) && (creds instanceof String)) {
				kmipObject.setCreatedBy((String) creds);
			} else if ((creds != null) && (creds instanceof KLMClientUser)) {
				KLMClientUser appUser = (KLMClientUser) creds;
				kmipObject.setOwner(appUser.getClientUUID());
				kmipObject.setCreatedBy(usrSession.getUsername());
			}

			// For a KMIP session with a certificate, the owner is replaced by the client of the
			// first matching key-cert relation. This overrides an owner taken from KLMClientUser
			// credentials.
			if (usrSession instanceof KMIPUserSession) {
				String certUUID = ((KMIPUserSession) usrSession).getCertUUID();
				if (certUUID != null) {
					Collection<KLMClientKeyCertRelation> clients = APIUtil.getDataStore().searchClientKeyCertRelationByKeyCert(certUUID);
					if ((clients != null) && (clients.iterator().hasNext())) {
						KLMClientKeyCertRelation client = clients.iterator().next();
						kmipObject.setOwner(client.getClientUUID());
					}
				}
			}

			// The permission check runs before any write, so a refused caller leaves the store
			// unchanged.
			authService.checkPermission(usrSession, KLMOperation.KMIP_Recertify, new KMIPResourceObject(kmipObject));

			byte[] material = new byte[0];
			try {
				material = x509Cert.getEncoded();
			} catch (CertificateEncodingException e) {
				KLMException ex = new KLMException("CTGKM0207E");
				throw ex;
			}

			if (material == null) {
				KLMException ex = new KLMException("CTGKM0207E");
				throw ex;
			}

			// The length is the byte count of the DER encoding.
			CertificateLength certLen = new CertificateLength(material.length);
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate Length: " + certLen.toString());

			X509CertificateIdentifier x509ID = new X509CertificateIdentifier(x509Cert.getIssuerDN().getName(), x509Cert.getSerialNumber().toString());

			Collection<List<?>> altNames = null;
			try {
				altNames = x509Cert.getIssuerAlternativeNames();
			} catch (CertificateParsingException parseEx) {
				KLMException ex = new KLMException("CTGKM0207E");
				throw ex;
			}
			java.util.ArrayList arr = new ArrayList();
			Iterator<List<?>> altNameIter = null;
			if (altNames != null) {
				altNameIter = altNames.iterator();
				while (altNameIter.hasNext()) {
					arr = (java.util.ArrayList) altNameIter.next();
				}
			}
			altNames = null;

			String issuerDN = x509Cert.getIssuerDN().getName();
			BigInteger serialNumber = x509Cert.getSerialNumber();
			Issuer issuer = new Issuer(issuerDN, serialNumber.toString(), arr);

			String subjectDN = x509Cert.getSubjectDN().getName();

			try {
				altNames = x509Cert.getSubjectAlternativeNames();
				arr = new java.util.ArrayList();
				if (altNames != null) {
					altNameIter = altNames.iterator();
					while (altNameIter.hasNext()) {
						arr = (java.util.ArrayList) altNameIter.next();
					}
				}
			} catch (CertificateParsingException e) {
				KLMException ex = new KLMException("CTGKM0207E");
				throw ex;
			}
			com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject subject = new com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject(subjectDN, arr);

			// The device type carries over from the original certificate.
			int deviceType = cert.getDeviceType();

			KLMCertificate klmCert = new KLMCertificate();

			Activation activate = null;
			Deactivation deactivate = null;

			Attribute[] attrs = inputStuff.thisList.toArray(new Attribute[0]);
			// If several Activation or Deactivation attributes are present, the last of each wins.
			for (int j = 0; j < attrs.length; j++) {
				if ((Object) attrs[j] instanceof Activation) {
					activate = (Activation) (Object) attrs[j];
				} else if ((Object) attrs[j] instanceof Deactivation) {
					deactivate = (Deactivation) (Object) attrs[j];
				}
			}			

			Activation origActivation = null;
			if (x509Cert.getNotBefore() != null) {
				origActivation = new Activation(x509Cert.getNotBefore());
			}

			long now = new Date().getTime();

			// With an offset, the new activation is now plus offset in milliseconds, and the
			// deactivation is shifted by the same amount so the validity length stays the same.
			// For example, now=1,000,000 and offset=60,000 give activation 1,060,000. With an old
			// notBefore of 400,000 the shift is 660,000, so a notAfter of 900,000 becomes
			// 1,560,000. A certificate without notBefore is rejected with
			// IllegalOperationException.
			if (offset != null) {
				String illegalAttributes = "";
				if (activate != null)
					illegalAttributes += Attribute.Types.ACTIVATION_DATE + " ";
				if (deactivate != null)
					illegalAttributes += Attribute.Types.DEACTIVATION_DATE + " ";
				if (origActivation == null) {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "bad input...recertify with offset, but original key did NOT have an ActivationDate");
					throw new IllegalOperationException();
				}
				long oldActTime = ((AttributeDate.AttributeDateValue) (Object) origActivation.getValue()).getDate().getTime();

				klmCert.setInitial(new Initial(new Date(now)));

				long newActTime = now + offset;
				long deltaTime = newActTime - oldActTime;
				klmCert.setActivation(new Activation(new Date(newActTime)));

				// Now... do the same thing for deactivation if we have it
				Deactivation notAfterDeactivation = null;
				if (x509Cert.getNotAfter() != null) {
					notAfterDeactivation = new Deactivation(x509Cert.getNotAfter());
				}
				if (notAfterDeactivation != null) {
					long daTime = ((AttributeDate.AttributeDateValue) (Object) notAfterDeactivation.getValue()).getDate().getTime();
					klmCert.setDeactivation(new Deactivation(new Date(daTime + deltaTime)));
				}
			} else {

				// Without an offset, the dates come from the caller's attributes. The deactivation
				// date is copied only when an owner has been set on the template object.
				if (kmipObject.getActivation() != null) {
					AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) (Object) kmipObject.getActivation().getValue();
					klmCert.setActivationDate(value.getDate());
				}

				if ((kmipObject.getOwner() != null) && (kmipObject.getDeactivation() != null)) {
					AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) (Object) kmipObject.getDeactivation().getValue();
					klmCert.setDeactivationDate(value.getDate());
				}
			}

			if (oldCert != null) {
				klmCert.setInitialDate(new Date(now));
			}

			Name name = kmipObject.getNames();

			// Only an in-place update reuses the stored UUID; the new-object path assigns its own
			// later.
			if (oldCert == null)
				klmCert.setUUID(cert.getUUID());

			klmCert.setCertificateType(new Type(new Type.TypeValue(Type.CertificateType.X509.ordinal())));
			klmCert.setCertificateMaterial(x509Cert);
			klmCert.setCertificateLength(material.length);
			klmCert.setDigitalSignatureAlgorithm(x509Cert.getSigAlgName());
			klmCert.setDeviceType(deviceType);
			klmCert.setX509CertificateIdentifier(x509ID);
			klmCert.setIssuer(issuer);
			klmCert.setSubject(subject);
			klmCert.setSerialNumber(serialNumber);
			klmCert.setIssuerName(issuerDN);
			klmCert.setSubjectName(subjectDN);
			klmCert.setPublicKey(x509Cert.getPublicKey());

			HashMap<String, Custom> customMap = kmipObject.getCustoms();
			if (customMap != null) {
				Iterator<Custom> iter = customMap.values().iterator();
				while (iter.hasNext()) {
					klmCert.addCustom(iter.next());
				}
			}
			AlternativeName altName = kmipObject.getAlternativeNames();
			if (altName != null) {
				klmCert.addAlternativeName(altName);
			}
			// A usage mask is required; without one the request fails with InvalidFieldException.
			UsageMask usageMask = kmipObject.getUsageMask();
			if (usageMask == null) {
				throw new InvalidFieldException("CTGKM1538E");
			}

			klmCert.setUsageMask(usageMask);

			TKLMUtil.setCertAlgAndLength(klmCert, x509Cert.getPublicKey());

			// An in-place update keeps the stored contact information and owner when present. A
			// new object takes them from the template.
			if ((oldCert == null) && (cert.getContactInformation() != null)) {
				klmCert.setContactInformation(cert.getContactInformation());
			} else {
				klmCert.setContactInformation(kmipObject.getContactInformation());
			}

			if ((oldCert == null) && (cert.getOwner() != null)) {
				klmCert.setOwner(cert.getOwner());
			} else {
				klmCert.setOwner(kmipObject.getOwner());
			}

			// An in-place update keeps the stored names and adds the template's names to them.
			if (oldCert == null)
				klmCert.addName(cert.getNames());
			klmCert.addName(name);
			Name kmipName = klmCert.getNames();

			klmCert.setDigitalSignatureAlgorithm(x509Cert.getSigAlgName());
			klmCert.setLastChanged(new LastChanged(TKLMUtil.formatDateToUTC(new Date())));

			klmCert.setVersion(1);

			// put new CERT OBJECT under SAME KEY STORE
			String keyStoreName = cert.getKeyStoreName();
			KLMKeyStore ks = new KLMKeyStore();
			ks.setKeyStoreName(keyStoreName);

			if (cert.getDigest() != null)
				klmCert.addDigest(cert.getDigest());

			// The alias is chosen from the merged names, within the key store of the original
			// certificate.
			String alias = chooseAnCertAlias(kmipName, usrSession, ks);
			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after choose alias" + klmCert);
			else
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after choose alias ******");

			klmCert.setAlias(alias);
			klmCert.setKeyStoreName(keyStoreName);
			klmCert.setKeyStoreUuid(cert.getKeyStoreUuid());

			// When no name was given anywhere, the chosen alias becomes a TEXT name. It is
			// reported back to the caller through serverSuppliedAttrs.
			if (kmipName == null) {
				kmipName = new Name(new Name.NameValue(Name.NameType.TEXT, alias));
				klmCert.addName(kmipName);

				if (serverSuppliedAttrs != null)
					serverSuppliedAttrs.add(kmipName);
			}
			KMIPDataStoreLocal kmipStore = APIUtil.getKMIPDataStore();

			// Creates a new certificate object. The UUID is generated first because the
			// REPLACED_OBJECT link, the public key's CERTIFICATE link and the name move all refer
			// to it before createCertificate runs. Any failure is wrapped in a KLMException, and
			// writes already made in this block are not undone here.
			if ((certificateRequest != null) && (oldCert != null)) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "New certificate object byte array not null");

				try {

					String uuid = UUIDFactory.getInstance().createUUID("CERTIFICATE");

					klmCert.setUUID(uuid);

					klmCert.addLink(new Link((Integer) null, new Link.LinkValue(LinkType.REPLACED_OBJECT.toString(), certificateUUID)));

					if (publicKeyUUID != null) {
						klmCert.addLink(new Link((Integer) null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), publicKeyUUID)));
						KLMKey publicKey = kmipStore.getKey(publicKeyUUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());

						if (publicKey != null) {

							Link newLink = null;
							// An existing CERTIFICATE link on the public key is repointed to the
							// new UUID at the same index. Only when the key has none is a new link
							// added.
							Link oldLink = publicKey.getLink();
							if (oldLink != null) {
								Iterator<IndexedAttributeValue> linkIter = oldLink.getIterator();
								Link.LinkValue oldAttributeValue = null;
								while (linkIter.hasNext()) {
									IndexedAttributeValue iav = linkIter.next();
									oldAttributeValue = (Link.LinkValue) iav.getAVI();
									if (oldAttributeValue.getLinkType() == LinkType.CERTIFICATE) {
										newLink = new Link(iav.getIndex(), new Link.LinkValue(LinkType.CERTIFICATE.toString(), uuid));
										break;
									}
								}
							}
							if (newLink == null) {
								newLink = (Link) kmipStore.addAttribute(KMIPObject.ATTRIBUTE_OBJECT_TYPE_PUBLIC_KEY.getObjectType(), publicKeyUUID, new Link((Integer) null, new Link.LinkValue(
										LinkType.CERTIFICATE.toString(), uuid)));
							} else
								newLink = (Link) kmipStore.modifyAttribute(KMIPObject.ATTRIBUTE_OBJECT_TYPE_PUBLIC_KEY.getObjectType(), publicKeyUUID, newLink);

							debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Public key updated with new link");
						}
					}

					// One row of old and new UUID, so the old certificate's names move to the new
					// object before it is created.
					String uuidPair[][] = { { oldCert.getUUID(), uuid } };
					kmipStore.moveNames(uuidPair);

					recertifiedCertificate = kmipStore.createCertificate(klmCert);
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "New certificate object created uuid : " + recertifiedCertificate.getUUID());

					// Written only after the new certificate exists. This link is what makes a
					// later recertify of the old certificate fail the check at the top.
					Link certLink = new Link((Integer) null, new Link.LinkValue(LinkType.REPLACEMENT_OBJECT.toString(), recertifiedCertificate.getUUID()));
					certLink = (Link) kmipStore.addAttribute(KMIPObject.ATTRIBUTE_OBJECT_TYPE_CERTIFICATE.getObjectType(), oldCert.getUUID(), certLink);

					if (serverSuppliedAttrs != null)
						serverSuppliedAttrs.add(certLink);
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Updated old cert object registered uuid : " + certificateUUID);
				} catch (Exception e) {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "ERROR!!! new cert object registered " + e.getMessage());
					e.printStackTrace();
					throw new KLMException(e);
				}
			} else {
				recertifiedCertificate = kmipStore.updateCertificate(klmCert);
			}
			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate Updated: " + klmCert);
			else
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate Updated: ******");

		} catch (KLMException e) {
			if (e instanceof KLMException)
				throw e;
			else if (e instanceof KLMAuthorizationException) {
				KLMAuthorizationException kae = (KLMAuthorizationException) e;
				throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
			} else {
				throw new GeneralFailureException(e.getMessageID(), e.getTokens());
			}
		} catch (PrivilegedActionException e) {
			// Raised by the privileged key lookups.
			e.printStackTrace();
			throw new KLMException(e);
		} catch (WSSecurityException e) {
			e.printStackTrace();
			throw new KLMException(e);
		}
		return recertifiedCertificate;
	}

}
