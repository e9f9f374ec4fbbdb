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
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.FreshSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type;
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

public class CertificateOperationServiceImpl extends
		CertificateOperationServiceSpi {

	private static final String DEFAULT_PROVIDER = Crypto.getStaticProviderName();

	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
    private static KMSDebug debug = APIUtil.getDebug();
    private static final APIUtil util = new APIUtil();
    private AuthorizationService authService;

	@Override
	public KMIPObject certify(String publicKeyUniqueID,
			int certificateRequestType, Name[] vNames, Attribute[] tklmAttrs,
			byte[] certificateRequest,
			ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession usrSession)
			throws KLMException {

		final String METHOD_NAME = "certify";
		KLMCertificate certifiedObject = new KLMCertificate();

		try {

			Subject serverSubject = PrivilegedExceptionActionExecutionHelper
					.getInstance().getServerSubject();
			final KeyOperationService keyOpSrv = ServiceFactory
					.getKeyOperationService();

			KLMKey originalKey = (KLMKey) PrivilegedExceptionActionExecutionHelper
					.getInstance().runAsSpecified(serverSubject, 
							new PrivilegedExceptionAction<KMIPObject>() {
								public KMIPObject run() throws Exception {
									try {
										return keyOpSrv.getKeyWithKeyMaterial(
												null, publicKeyUniqueID);
									} catch (Exception e) {
										debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
										throw e;
									}
								}
							});

			KLMKeyStore ks = new KeyStoreServiceImpl().getKeyStoreByUuid(originalKey
					.getKeyStoreUuid());


			if (ks == null) {
				debug.trace("klmapi", CLASS_NAME, 
						METHOD_NAME, "couldn't find a keystore reference in the input KLMKey");
				throw new KLMException("CTGKM0558E", new Object[]{ks});
			}

			//find the existing private key uuid from the incoming public key


			String privateKeyUUID = null;
			Link links = originalKey.getLink();
			if (links != null) {
				Iterator<IndexedAttributeValue> iter = links.getIterator();
				while (iter.hasNext()) {
					IndexedAttributeValue lLink = iter.next();
					Link.LinkValue lv = (Link.LinkValue) lLink.getAVI();
					if (lv.getLinkType() == LinkType.CERTIFICATE) {
						debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
								"bad input to certified...object was already referred to in certify operation");
						throw new com.ibm.tklm.common.exception.kmip.AuthorizationException();
					} else if (lv.getLinkType() == LinkType.PRIVATE_KEY) {
						debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "link to the private key");
						privateKeyUUID = lv.getUuidString();
					}
				}
			}

			final String existingPrivUUID = privateKeyUUID;

			KLMKey privateKey = (KLMKey) PrivilegedExceptionActionExecutionHelper
					.getInstance().runAsSpecified(serverSubject, 
							new PrivilegedExceptionAction<KMIPObject>() {
								public KMIPObject run() throws Exception {
									try {
										return keyOpSrv.getKeyWithKeyMaterial(
												null, existingPrivUUID);
									} catch (Exception e) {
										debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
										throw e;
									}
								}
							});

			Key key = privateKey.getKeyMaterial();

			Key originalKeyMaterial = originalKey.getKeyMaterial();

			PrivateKey prvKey;
			PublicKey pubKey;

			try {
				KeyFactory privateKeyFactory = KeyFactory.getInstance(privateKey.getAlgorithm());
				prvKey = privateKeyFactory.generatePrivate(
						new PKCS8EncodedKeySpec(key.getEncoded()));
				
				KeyFactory originalKeyFactory = KeyFactory.getInstance(originalKey.getAlgorithm());
				pubKey = originalKeyFactory.generatePublic(
						new X509EncodedKeySpec(originalKeyMaterial.getEncoded()));

			} catch (NoSuchAlgorithmException algEx) {
				algEx.printStackTrace();
				throw new KLMException(algEx);
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
				throw new KLMException(e);
			}

			KeyPair kp = new KeyPair(pubKey, prvKey);

			 X509Certificate x509Cert = null;
			CertificationRequest cr = null;
			CertificationRequestInfo info = null;
			PkSsCertificate cert = null;

			boolean useShortSubjectKId = false;

			List<String> subjectAltNames = null;
			List<String> kUsage = null;
			List<String> extkUsage = null;

			long now = new Date().getTime();

			if(certificateRequest != null){

				try {
					cr = new CertificationRequest(certificateRequest);
					info = cr.getCertRequestInfo();
					cert = PkSsCertFactory.newSsCert(originalKey.getLength(), 
							originalKey.getType(), 
							cr.getSignatureAlgorithm().getName(),
							info.getSubjectName().getName(), 
							999,
							new Date(now),
							false,
							subjectAltNames,
							kUsage,
							extkUsage,
							"IBMJCE",
							kp,
							false,
							DEFAULT_PROVIDER);

					x509Cert = cert.getCertificate();

				} catch (IOException e) {
					e.printStackTrace();
					throw new KLMException(e);
				} catch (PkRejectionException e) {
					e.printStackTrace();
					throw new KLMException(e);
				}
			}

			
			
			//gather the input attributes together, like a create operation
			APIUtil.SetAndList inputStuff = util.combineTemplatesAttrs(vNames, tklmAttrs);
			TreeSet<String> inputAttrs = inputStuff.getTreeSet();

			// add a fresh simulation attr if none was supplied
			if (!inputAttrs.contains(Attribute.Types.FRESH_SIMULATION.getName())) {
				inputStuff.getList().add(new FreshSimulation(true));
				inputStuff.getSet().add(Attribute.Types.FRESH_SIMULATION.getName());
			}

			KMIPObject kmipObject = KmipApiUtil.processKmipObject(ObjectType.ObjectTypes.PUBLIC_KEY.ordinal(),
					inputStuff.getList().toArray(new Attribute[0]));

			if(PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "starting object" + kmipObject);
			else
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "starting object ******");

			Object creds = null;
			if(usrSession != null){
				creds = usrSession.getCreds();
			}

			if (creds != null && creds instanceof String ) {
				kmipObject.setCreatedBy((String) creds);
			} else if (creds != null && creds instanceof KLMClientUser) {
				KLMClientUser appUser = (KLMClientUser)creds;
				kmipObject.setOwner(appUser.getClientUUID());
				kmipObject.setCreatedBy(usrSession.getUsername());
			}

			if (usrSession instanceof KMIPUserSession) {
				String certUUID = ((KMIPUserSession)usrSession).getCertUUID();
				if (certUUID != null) {
					Collection<KLMClientKeyCertRelation> clients = 
							APIUtil.getDataStore().searchClientKeyCertRelationByKeyCert(certUUID);
					if(clients != null && clients.iterator().hasNext()){
						KLMClientKeyCertRelation client = clients.iterator().next();
						kmipObject.setOwner(client.getClientUUID());
					}
				}
			}

			authService.checkPermission(usrSession, KLMOperation.KMIP_Certify, 
					new KMIPResourceObject(kmipObject));

			
			byte[] material = null;
			try {
				material = x509Cert.getEncoded();
			} catch (CertificateEncodingException encodingEx) {
				encodingEx.printStackTrace();
				KLMException ex = new KLMException("CTGKM0207E");

				APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, ks.toString(), ex);

				throw ex;
			}

			if(x509Cert.getPublicKey().equals(originalKey)){
				KLMException ex = new KLMException("CTGKS0512E");

				APIUtil.auditKeyMgmtEventFailure(this, "createCertificateMetaData", null, ks.toString(), ex);

				throw ex;

			}

			Collection<List<?>> c = null;
			try {
				c = x509Cert.getIssuerAlternativeNames();
			} catch (CertificateParsingException issuerParseEx) {
				KLMException ex = new KLMException("CTGKM0207E");

				APIUtil.auditKeyMgmtEventFailure(this, "createCertificateMetaData", null, ks.toString(), ex);

				throw ex;
			}

			ArrayList arr = new ArrayList();
			Iterator<List<?>> altNameIter = null;
			if (c != null) {
				altNameIter = c.iterator();
				while (altNameIter.hasNext()) {
					arr = (ArrayList)altNameIter.next();
				}
			}

			c = null;
			String issuerDN = x509Cert.getIssuerDN().getName();
			BigInteger serialNumber = x509Cert.getSerialNumber();
			Issuer issuer = new Issuer(issuerDN, serialNumber.toString(), arr);

			String subjectDN = x509Cert.getSubjectDN().getName();
			try {
				c = x509Cert.getSubjectAlternativeNames();
				arr = new ArrayList();
				if (c != null) {
					altNameIter = c.iterator();
					while (altNameIter.hasNext()) {
						arr = (ArrayList)altNameIter.next();
					}
				}
			} catch (CertificateParsingException e) {
				KLMException ex = new KLMException("CTGKM0207E");

				APIUtil.auditKeyMgmtEventFailure(this, "createCertificateMetaData", null, ks.toString(), ex);

				throw ex;
			}

			com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject subject =
					new com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject(subjectDN, arr);

			int deviceType = originalKey.getDeviceType();

			/* Name System Attributes below */

			Attribute name = kmipObject.getNames();
			KmipApiUtil.validateReservedChars(name);

			
			

			KLMCertificate klmCert = new KLMCertificate();
			klmCert.setCertificateMaterial(x509Cert);

			klmCert.setCertificateType(new Type(
					new Type.TypeValue(Type.CertificateType.X509.ordinal()))); //here, we make the assumption that it is x509 from within certify.

			APIUtil.recordDigest(null, material, klmCert, null, ks);


			/*
			 * Derived attrs below
			 */
			/*Usage Mask*/
			UsageMask usageMask = kmipObject.getUsageMask();
			if (usageMask  == null) {
				throw new InvalidFieldException("CTGKM1538E");
			}
			klmCert.setUsageMask(usageMask);

			String uuid = UUIDFactory.getInstance().createUUID("CERTIFICATE");
			klmCert.setUUID(uuid);

			klmCert.setCertificateLength(Integer.valueOf(material.length));
			klmCert
			.setDigitalSignatureAlgorithm(x509Cert.getSigAlgName());

			//this is forcing the issuer id to be the same as the key's ...

			klmCert.setX509CertificateIdentifier(originalKey.getX509CertificateIdentifier());

			klmCert.setIssuer(issuer);
			klmCert.setSubject(subject);

			klmCert.setSerialNumber(x509Cert.getSerialNumber());
			klmCert.setIssuerName(x509Cert.getIssuerDN().getName());
			klmCert.setSubjectName(x509Cert.getSubjectDN().getName());

			klmCert.setPublicKey(pubKey);

			HashMap<String, Custom> customMap = kmipObject.getCustoms();
			if (customMap != null) {
				Iterator<Custom> iter = customMap.values().iterator();
				while (iter.hasNext()) {
					Custom custom = iter.next();
					klmCert.addCustom(custom);
				}
			}

			TKLMUtil.setCertAlgAndLength(klmCert, pubKey);


			klmCert.setInitialDate(new Date(now));

			klmCert.setLeaseTime(originalKey.getLeaseTime());

			if (originalKey.getApplicationSpecificInformation() != null) {
				klmCert.addApplicationSpecificInformation(originalKey.getApplicationSpecificInformation());
			}

			if (originalKey.getContactInformation() != null) {
				klmCert.setContactInformation(originalKey.getContactInformation());
			}

			if (originalKey.getOwner() != null) {
				klmCert.setOwner(kmipObject.getOwner());
			}


			if (kmipObject.getActivation() != null) {
				AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) (Object) kmipObject.getActivation()
						.getValue();
				klmCert.setActivationDate(value.getDate());
			}

			if (kmipObject.getDeactivation() != null) {
				AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) (Object) kmipObject.getDeactivation()
						.getValue();
				klmCert.setDeactivationDate(value.getDate());
			}

			klmCert.setDeviceType(deviceType);
			klmCert.setKeyStoreUuid(ks.getKeyStoreUuid());

			klmCert.setKeyStoreName("defaultKeyStore");
			klmCert.addName((Name) name);

			Name kmipName = klmCert.getNames();

			String alias = chooseAnCertAlias(kmipName, usrSession, ks);

			if(PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after choose alias" + klmCert);
			else
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after choose alias ******");

			klmCert.setAlias(alias);
			
			klmCert.addLink(new Link((Integer) null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), originalKey.getUUID())));
						
			
			if (kmipName == null) {
				kmipName = new Name(new Name.NameValue(
						Name.NameType.TEXT, alias));
				klmCert.addName(kmipName);
				
				if (serverSuppliedAttrs != null)
					serverSuppliedAttrs.add(kmipName);
			}
						
			Link certLink = new Link((Integer) null, new Link.LinkValue(LinkType.CERTIFICATE.toString(), uuid));

			
			KMIPDataStoreLocal kmipStore = APIUtil.getKMIPDataStore();
			

			certifiedObject = kmipStore.createCertificate(klmCert);

			Link updatedCertLink = (Link) kmipStore.addAttribute(KMIPObject.ATTRIBUTE_OBJECT_TYPE_PUBLIC_KEY.getObjectType(), 
													originalKey.getUUID(), 
													certLink);

			if (serverSuppliedAttrs != null)
				serverSuppliedAttrs.add(updatedCertLink);

		} catch (KLMException e) {
			if (e instanceof KLMException) {
				throw e;
			} else if (e instanceof KLMAuthorizationException){
				KLMAuthorizationException kae = (KLMAuthorizationException)e;
				throw new com.ibm.tklm.common.exception.kmip.AuthorizationException(kae.getMessageID(), kae.getTokens());
			}
			
			throw new GeneralFailureException(e.getMessageID(), e.getTokens());

		} catch (WSSecurityException e) {
			e.printStackTrace();
		} catch (PrivilegedActionException e) {
			e.printStackTrace();
		}

		return certifiedObject;
	}

}
