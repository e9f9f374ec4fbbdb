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
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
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
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.ws.security.core.ContextManagerFactory;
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

public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

	private final static String DEFAULT_PROVIDER = Crypto.getStaticProviderName();

	private final static String CLASS_NAME = CertificateOperationServiceImpl.class.getName();

	private static KMSDebug debug = APIUtil.getDebug();

	private static final APIUtil util = new APIUtil();

	private AuthorizationService authService;

	private boolean shouldDisplaySecretTags;


	@Override
	public KMIPObject recertify(String certificateUUID, int certificateRequestType, Integer offset,
			Name[] vNames, Attribute[] tklmAttrs, byte[] certificateRequest, ArrayList<Attribute> serverSuppliedAttrs,
			KLMUserSession usrSession) throws KLMException {
		final String METHOD_NAME = "recertify";
		if (shouldDisplaySecretTags) {
			debug.entry("klmapi", CLASS_NAME, METHOD_NAME, (Object[])tklmAttrs);
		} else {
			debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		}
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
					Link.LinkValue lv = (Link.LinkValue)iter.next().getAVI();
					if (lv.getLinkType() == LinkType.REPLACEMENT_OBJECT) {
						debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "bad input to recertify...object was already recertified");
						throw new AuthorizationException();
					} else if (lv.getLinkType() == LinkType.PUBLIC_KEY) {
						sPublicKeyUUID = lv.getUuidString();
						debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "publicKeyUUID available");						
					}
				}
			}

			final String publicKeyUUID = sPublicKeyUUID;

			if (certificateRequest != null) {
				Subject serverSubject = ContextManagerFactory.getInstance().getServerSubject();
				final KeyOperationService keyOpSrv = ServiceFactory.getKeyOperationService();
				KLMKey originalKey = (KLMKey) ContextManagerFactory.getInstance().runAsSpecified(serverSubject, new PrivilegedExceptionAction<KMIPObject>(){
					@Override
					public KMIPObject run() throws Exception {
						try {
							return keyOpSrv.getKeyWithKeyMaterial(null, publicKeyUUID);							
						} catch (Exception e) {
							debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
							throw e;
						}
					}
				});

				Link links = originalKey.getLink();
				if (links != null) {
					Iterator<IndexedAttributeValue> iter = links.getIterator();
					while (iter.hasNext()) {
						Link.LinkValue lv = (Link.LinkValue)iter.next().getAVI();
						if (lv.getLinkType() == LinkType.PRIVATE_KEY) {
							debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "link to the private key");
							sPrivateKeyUUID = lv.getUuidString();
						}
					}
				}

				final String privateKeyUUID = sPrivateKeyUUID;

				KLMKey privateKey = (KLMKey) ContextManagerFactory.getInstance().runAsSpecified(serverSubject, new PrivilegedExceptionAction<KMIPObject>(){
					@Override
					public KMIPObject run() throws Exception {
						try {
							return keyOpSrv.getKeyWithKeyMaterial(null, privateKeyUUID);							
						} catch (Exception e) {
							debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
							throw e;
						}
					}
				});

				Key privateKeyMaterial = privateKey.getKeyMaterial();
				Key publicKeyMaterial = originalKey.getKeyMaterial();
				PrivateKey prvKey;
				PublicKey pubKey;

				try {
					KeyFactory privateKeyFactory = KeyFactory.getInstance(privateKey.getAlgorithm());
					prvKey = privateKeyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyMaterial.getEncoded()));

					KeyFactory publicKeyFactory = KeyFactory.getInstance(originalKey.getAlgorithm());
					pubKey = publicKeyFactory.generatePublic(new X509EncodedKeySpec(publicKeyMaterial.getEncoded()));
				} catch (NoSuchAlgorithmException nsae) {
					nsae.printStackTrace();
					throw new KLMException(nsae);
				} catch (InvalidKeySpecException e) {
					e.printStackTrace();
					throw new KLMException(e);
				}

				KeyPair kp = new KeyPair(pubKey, prvKey);

				CertificationRequest cr = null;
				CertificationRequestInfo info = null;
				boolean useShortSubjectKId = false;
				List<String> subjectAltNames = null;
				List<String> kUsage = null;
				List<String> extkUsage = null;


				try {
					oldCert = cert;
					cr = new CertificationRequest(certificateRequest);
					info = cr.getCertRequestInfo();
					PkSsCertificate pkcsCert = PkSsCertFactory.newSsCert(originalKey.getLength(), originalKey.getType(), cr.getSignatureAlgorithm().getName(), info.getSubjectName().getName(), 999, new Date(), false, subjectAltNames, kUsage, extkUsage, "IBMJCE", kp, false, DEFAULT_PROVIDER);
					x509Cert = pkcsCert.getCertificate();					
				} catch (IOException e) {
					e.printStackTrace();
					throw new KLMException(e);					
				} catch (PkRejectionException e) {
					e.printStackTrace();
					throw new KLMException(e);					
				}				
			}

			if (x509Cert == null) {				
				KLMException ex = new KLMException("CTGKM0207E");
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "bad input");				
				throw (ex);				
			}

			APIUtil.SetAndList inputStuff = util.combineTemplatesAttrs(vNames, tklmAttrs);
			TreeSet<String> inputAttrs = inputStuff.getTreeSet();
			if (!inputAttrs.contains(Attribute.Types.FRESH_SIMULATION.getName())) {				
				inputStuff.getList().add(new FreshSimulation(true));
				inputStuff.getSet().add(Attribute.Types.FRESH_SIMULATION.getName());
			}

			KMIPObject kmipObject = KmipApiUtil.processKmipObject(ObjectType.ObjectTypes.CERTIFICATE.ordinal(), inputStuff.getList().toArray(new Attribute[0]));

			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "starting object" + kmipObject);	
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "starting object ******");
			}

			Object creds = null;
			if (usrSession != null) {
				creds = usrSession.getCreds();
			}
			if (creds instanceof String) {				
				kmipObject.setOwner((String)creds);				
			}
			authService.checkPermission(usrSession, KLMOperation.KMIP_Recertify, new KMIPResourceObject(kmipObject));

			//get information from x509Cert
			byte[] material = new byte[0];
			try {
				material = x509Cert.getEncoded();
			} catch (CertificateEncodingException e1) {
				KLMException ex = new KLMException("CTGKM0207E");
				throw (ex);
			}
			if (material == null) {				
				KLMException ex = new KLMException("CTGKM0207E");
				throw (ex);
			}
			CertificateLength certLen = new CertificateLength(material.length);
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate Length: " + certLen.toString());

			X509CertificateIdentifier x509ID = new X509CertificateIdentifier(x509Cert.getIssuerDN().getName(), x509Cert.getSerialNumber().toString());			
			Collection<List<?>> c = null;
			try {
				c = x509Cert.getIssuerAlternativeNames();
			} catch (CertificateParsingException cpe) {				
				KLMException ex = new KLMException("CTGKM0207E");
				throw (ex);				
			}
			ArrayList arr = new ArrayList();
			Iterator<List<?>> i = null;
			if (c != null) { 
				i = c.iterator(); 	
				while (i.hasNext()) {
					arr = (ArrayList) i.next(); 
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
					i = c.iterator(); 	
					while (i.hasNext()) {
						arr = (ArrayList) i.next(); 
					}
				}
			} catch (CertificateParsingException e) {				
				KLMException ex = new KLMException("CTGKM0207E");
				throw (ex);
			}
			com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject subject = new com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject(subjectDN, arr);
			KLMCertificate klmCert = new KLMCertificate();

			Activation activate = null;
			Deactivation deactivate = null;			
			Attribute []attrs = inputStuff.thisList.toArray(new Attribute[0]);
			for (int j=0; j<attrs.length; j++) {
				if (attrs[j] instanceof Activation)
					activate = (Activation)attrs[j];
				else if (attrs[j] instanceof Deactivation)
					deactivate = (Deactivation)attrs[j];				
			}
			Activation origActivation = null;			
			if (x509Cert.getNotBefore() != null)  
				origActivation = new Activation(x509Cert.getNotBefore());			
			long now = new Date().getTime();
			// work with the offset-data
			if (offset != null) {							
				String illegalAttributes = "";
				if (activate != null) { 
					illegalAttributes = illegalAttributes + Attribute.Types.ACTIVATION_DATE+" ";
				}
				if (deactivate != null) { 
					illegalAttributes = illegalAttributes + Attribute.Types.DEACTIVATION_DATE+" ";
				}
				if (origActivation == null) {					
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "bad input...recertify with offset, but original key did NOT have an ActivationDate");
					throw new IllegalOperationException();
				} else {									
					long oldActTime = ((AttributeDate.AttributeDateValue)origActivation.getValue()).getDate().getTime();
					klmCert.setInitial(new Initial(new Date(now)));
					long newActTime = now + offset;	
					long deltaTime = newActTime - oldActTime;
					klmCert.setActivation(new Activation(new Date(newActTime)));
					Deactivation certDeactivation = null;
					if (x509Cert.getNotAfter() != null)  {
						certDeactivation = new Deactivation(x509Cert.getNotAfter());
					}					
					if (certDeactivation != null) {
						long daTime = ((AttributeDate.AttributeDateValue)certDeactivation.getValue()).getDate().getTime();
						klmCert.setDeactivation(new Deactivation(new Date(daTime + deltaTime)));
					}
				}
			} else {				
				if (kmipObject.getActivation() != null) {
					AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue)kmipObject.getActivation().getValue();
					klmCert.setActivationDate(value.getDate());
				}
				if (kmipObject.getOwner() != null && kmipObject.getDeactivation() != null) {
					AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue)kmipObject.getDeactivation().getValue();
					klmCert.setDeactivationDate(value.getDate());
				}
			}

			if (oldCert != null) {
				klmCert.setInitialDate(new Date(now));				
			}

			Name name = kmipObject.getNames();			
			if (oldCert == null) {
				klmCert.setUUID(cert.getUUID());				
			}
			klmCert.setCertificateType(new Type((new Type.TypeValue(Type.CertificateType.X509.ordinal()))));
			klmCert.setCertificateMaterial(x509Cert);
			klmCert.setCertificateLength(material.length);			
			klmCert.setDigitalSignatureAlgorithm(x509Cert.getSigAlgName());
			klmCert.setX509CertificateIdentifier(x509ID);
			klmCert.setIssuer(issuer);
			klmCert.setSubject(subject);
			klmCert.setSerialNumber(serialNumber);
			klmCert.setIssuerName(issuerDN);
			klmCert.setSubjectName(subjectDN);
			klmCert.setPublicKey(x509Cert.getPublicKey());


			HashMap<String, Custom> customMap = kmipObject.getCustoms();
			if( customMap != null){
				Iterator<Custom> iter = customMap.values().iterator();
				while (iter.hasNext()) {
					klmCert.addCustom(iter.next());
				}
			}
			AlternativeName altName = kmipObject.getAlternativeNames();
			if (altName != null) { 
				klmCert.addAlternativeName(altName);
			}

			// validate required attributes
			UsageMask usageMask = kmipObject.getUsageMask();
			if (usageMask != null){
				klmCert.setUsageMask(usageMask);
			} else {				
				throw new InvalidFieldException("CTGKM1538E");
			}
			TKLMUtil.setCertAlgAndLength(klmCert, x509Cert.getPublicKey());

			if (oldCert == null && cert.getContactInformation() != null) {
				klmCert.setContactInformation(cert.getContactInformation());
			}else {
				klmCert.setContactInformation(kmipObject.getContactInformation());
			}

			if (oldCert == null && cert.getOwner() != null) {
				klmCert.setOwner(cert.getOwner());
			} else {
				klmCert.setOwner(kmipObject.getOwner());
			}
			if (oldCert == null) {
				klmCert.addName(cert.getNames());
			}
			klmCert.addName(name);
			Name kmipName = klmCert.getNames();
			klmCert.setDigitalSignatureAlgorithm(x509Cert.getSigAlgName());
			klmCert.setLastChanged(new LastChanged(new Date(now)));
			klmCert.setVersion(1);

			String keyStoreName = cert.getKeyStoreName();
			KLMKeyStore ks = new KLMKeyStore();
			ks.setKeyStoreName(keyStoreName);
			if (cert.getDigest() != null) {
				klmCert.addDigest(cert.getDigest());
			}

			String alias = chooseAnCertAlias(kmipName, usrSession, ks);
			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after choose alias" + klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "object after choose alias ******");
			}
			klmCert.setAlias(alias);
			klmCert.setKeyStoreName(keyStoreName);
			klmCert.setKeyStoreUuid(cert.getKeyStoreUuid());

			if (kmipName == null) {
				kmipName = new Name(new Name.NameValue(Name.NameType.TEXT, alias));
				klmCert.addName(kmipName);

				if (serverSuppliedAttrs != null) {
					serverSuppliedAttrs.add(kmipName);
				}                
			}                

			KMIPDataStoreLocal kmipStore = APIUtil.getKMIPDataStore();

			// a certificate request yields a new certificate that replaces the old one
			if (certificateRequest != null && oldCert != null) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "New certificate object byte array not null");				
				try {							
					String uuid = UUIDFactory.getInstance().createUUID("CERTIFICATE");
					klmCert.setUUID(uuid);
					klmCert.addLink(new Link((Integer) null, new Link.LinkValue((LinkType.REPLACED_OBJECT.toString()), certificateUUID)));

					if (publicKeyUUID != null ) {
						klmCert.addLink(new Link((Integer) null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), publicKeyUUID)));						
						KLMKey publicKey = kmipStore.getKey(publicKeyUUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
						if (publicKey != null) {
							Link oldLink = publicKey.getLink();
							Link newLink = null;
							if (oldLink != null){
								Iterator<IndexedAttributeValue> j =  oldLink.getIterator();
								Link.LinkValue oldAttributeValue = null;
								while (j.hasNext()) {
									IndexedAttributeValue iav = j.next();
									oldAttributeValue = (Link.LinkValue)iav.getAVI();
									if (oldAttributeValue.getLinkType() == LinkType.CERTIFICATE) {
										newLink = new Link(iav.getIndex(), new Link.LinkValue(LinkType.CERTIFICATE.toString(), uuid));
										break;
									}
								}
							}
							if (newLink == null) {
								newLink = (Link)kmipStore.addAttribute(KMIPObject.ATTRIBUTE_OBJECT_TYPE_PUBLIC_KEY.getObjectType(), publicKeyUUID, new Link((Integer) null, new Link.LinkValue(LinkType.CERTIFICATE.toString(), uuid)));
							} else {
								newLink = (Link)kmipStore.modifyAttribute(KMIPObject.ATTRIBUTE_OBJECT_TYPE_PUBLIC_KEY.getObjectType(), publicKeyUUID, newLink);
							}
							debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Public key updated with new link");
						}
					}				

					String [][] uuidPair = {{oldCert.getUUID(),uuid} };
					kmipStore.moveNames(uuidPair);

					recertifiedCertificate = kmipStore.createCertificate(klmCert);							
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "New certificate object created uuid : " + recertifiedCertificate.getUUID());				

					Link certLink = new Link((Integer) null, new Link.LinkValue((LinkType.REPLACEMENT_OBJECT.toString()), recertifiedCertificate.getUUID()));
					Link updatedCertLink = (Link)kmipStore.addAttribute(KMIPObject.ATTRIBUTE_OBJECT_TYPE_CERTIFICATE.getObjectType(), oldCert.getUUID(), certLink);					
					if (serverSuppliedAttrs != null) {
						serverSuppliedAttrs.add(updatedCertLink);
					}
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Updated old cert object registered uuid : " + certificateUUID);
				} catch(Exception e) {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "ERROR!!! new cert object registered " + e.getMessage());
					e.printStackTrace();
					throw new KLMException(e);
				}								
			} else {
				recertifiedCertificate = kmipStore.updateCertificate(klmCert);
			}

			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate Updated: " + klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate Updated: ******");
			}

			return recertifiedCertificate;
		} catch (KLMException e) {
			if (e instanceof com.ibm.tklm.common.exception.KLMException) {
				throw e;
			} else if (e instanceof KLMAuthorizationException) {
				KLMAuthorizationException kae = (KLMAuthorizationException)e;
				throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
			} else {
				throw new GeneralFailureException(e.getMessageID(), e.getTokens());
			}
		} catch (PrivilegedActionException e) {
			e.printStackTrace();	
			throw new KLMException (e);		
		} catch (WSSecurityException e) {
			e.printStackTrace();	
			throw new KLMException (e);		
		}
	}


}
