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
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PkSsCertFactory;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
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
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TrustStore;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.ws.security.core.ContextManagerFactory;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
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
import java.security.cert.CertificateFactory;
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
 * Certificate related KMS API operations.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi
{
	/*
	 * the java crypto engine provider name
	 */
	private static final String DEFAULT_PROVIDER = Crypto
			.getStaticProviderName();

	/*
	 * the fully qualified class name
	 */
	private static final String CLASS_NAME = CertificateOperationServiceImpl.class
			.getName();

	/*
	 * the debug logger for this class
	 */
	private static KMSDebug debug = APIUtil.getDebug();
	
	/*
	 * util functions
	 */
	private static final APIUtil util = new APIUtil();
	
	/*
	 * Resource properties for common messages
	 */
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	/**
	 * Both methods call this for their permission checks without a null test, so it must be set
	 * before either method runs.
	 */
	private AuthorizationService authService;
	
	/*
	 * When false, secret data such as certificates and key objects
	 * is masked in the trace output.
	 */
	private boolean shouldDisplaySecretTags;
	
	/**
	 * Creates a certificate for the given public key and links it to that key.
	 * @return the stored certificate
	 * @throws KLMException
	 */
	@Override
	public KMIPObject certify(final String publicKeyUniqueID,
			final int certificateRequestType, Name[] vNames, Attribute[] tklmAttrs, final byte[] certificateRequest, ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession usrSession) throws KLMException
	{
		final String METHOD_NAME = "certify";
		// This empty certificate is what the method returns if a WSSecurityException or
		// PrivilegedActionException is caught at the end.
		KLMCertificate certifiedObject = new KLMCertificate();
		try
		{		
			Subject serverSubject = ContextManagerFactory.getInstance().getServerSubject();
			final KeyOperationService keyOpSrv = ServiceFactory.getKeyOperationService();
			// The key is read under the server subject, so the caller's own rights do not limit
			// this lookup. The caller is checked against KMIP_Certify further down, before
			// anything is stored. A failure inside the action is traced and rethrown.
			final KLMKey originalKey = (KLMKey) ContextManagerFactory.getInstance().runAsSpecified(serverSubject,
					new PrivilegedExceptionAction<KMIPObject>() 
					{
						@Override
						public KMIPObject run() throws Exception 
						{
							try {
								return keyOpSrv.getKeyWithKeyMaterial(null, publicKeyUniqueID);
							} catch (Exception e) {
								debug.trace("klmapi", CLASS_NAME, "certify",e);
								throw e;
							}
						}
					});
			
		
			KLMKeyStore ks = new KeyStoreServiceImpl().getKeyStoreByUuid(originalKey.getKeyStoreUuid());
			if (ks == null)
			{
				debug.trace("klmapi", CLASS_NAME, "certify", "couldn't find a keystore reference in the input KLMKey");
				throw new KLMException("CTGKM0558E", new Object[]{ks});
			}
			
			String privateKeyUUID = null;
			Link links = originalKey.getLink();
	    	if (links != null)
	    	{
	    		Iterator<IndexedAttributeValue> iter = links.getIterator();
	    		while (iter.hasNext())
	    		{
	    			Link.LinkValue lv = (Link.LinkValue)iter.next().getAVI();
	    			// A public key that already links to a certificate is refused, so each key is
	    			// certified at most once. The CERTIFICATE link added to the key at the end of
	    			// this method is what trips this check on a later call.
	    			if (lv.getLinkType() == LinkType.CERTIFICATE)
	    			{
	    				debug.trace("klmapi", CLASS_NAME, "certify", "bad input to certified...object was already referred to in certify operation");
	    				throw new AuthorizationException();
	    			}
	    			// If several PRIVATE_KEY links exist, the last one iterated wins. If there are
	    			// none, the UUID stays null and null is passed to the lookup below.
	    			if (lv.getLinkType() == LinkType.PRIVATE_KEY)
	    			{
	    				debug.trace("klmapi", CLASS_NAME, "certify", "link to the private key");
	    				privateKeyUUID = lv.getUuidString();
	    			}
	    		}
	    	}
	    	// The anonymous class can only capture effectively final locals, and privateKeyUUID is
	    	// reassigned in the loop, so a final copy is passed in.
	    	final String existingPrivUUID = privateKeyUUID;
	    	
	    	KLMKey privateKey = (KLMKey) ContextManagerFactory.getInstance().runAsSpecified(serverSubject,
					new PrivilegedExceptionAction<KMIPObject>() 
					{
						@Override
						public KMIPObject run() throws Exception 
						{
							try {
								return keyOpSrv.getKeyWithKeyMaterial(null, existingPrivUUID);
							} catch (Exception e) {
								debug.trace("klmapi", CLASS_NAME, "certify", e);
								throw e;
							}
						}
					});

			//Reconstruct a key pair in order to create a JCE Certificate object
			Key key = privateKey.getKeyMaterial();
			Key key1 = originalKey.getKeyMaterial();
			PrivateKey prvKey;
			PublicKey pubKey;
			// Rebuilds JCE key objects from the stored encodings: PKCS#8 for the private key and
			// X.509 SubjectPublicKeyInfo for the public key. Each stored algorithm name must be
			// one KeyFactory knows, or a KLMException wrapping NoSuchAlgorithmException is thrown.
			try {
				KeyFactory kf = KeyFactory.getInstance(privateKey.getAlgorithm());
				prvKey = kf.generatePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
				KeyFactory kf1 = KeyFactory.getInstance(originalKey.getAlgorithm());
				pubKey = kf1.generatePublic(new X509EncodedKeySpec(key1.getEncoded()));
			} catch (NoSuchAlgorithmException e2) {
				e2.printStackTrace();
				throw new KLMException(e2);
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
				throw new KLMException(e);
			}

			KeyPair kp = new KeyPair(pubKey, prvKey);
			X509Certificate x509Cert = null;

			//Read the certificate request and create a self-signed certificate from it
			CertificationRequest cr = null;
			CertificationRequestInfo info = null;
			PkSsCertificate	cert = null;
			boolean useShortSubjectKId = false;
			List<String> subjectAltNames = null;
			List<String> kUsage = null;
			List<String> extkUsage = null;
			// Taken once, so the certificate's start date and the initial date set on klmCert
			// further down are the same instant.
			long now = (new Date()).getTime();
			// Only the subject name and the signature algorithm name are taken from the request.
			// The certificate is built over the stored key pair, not over any key inside the
			// request.
			if (certificateRequest != null)
			{
				try {
					cr = new CertificationRequest(certificateRequest);
					info = cr.getCertRequestInfo();
					cert = PkSsCertFactory.newSsCert(originalKey.getLength(), originalKey.getType(), 
								cr.getSignatureAlgorithm().getName(), info
							.getSubjectName().getName(), 999,
							new Date(now), false, subjectAltNames, kUsage, extkUsage, "IBMJCE",
							kp, false, DEFAULT_PROVIDER);
					x509Cert = cert.getCertificate();
				} catch (IOException e) {
					e.printStackTrace();
					throw new KLMException(e);
				} catch (PkRejectionException e) {
					e.printStackTrace();
					throw new KLMException(e);
				}
			}
    	
			APIUtil.SetAndList inputStuff = util.combineTemplatesAttrs(vNames, tklmAttrs);
			TreeSet<String> inputAttrs = inputStuff.getTreeSet();
			//If the client did not supply the fresh simulation attribute,
			//add it with the value true
			if (!inputAttrs.contains(Attribute.Types.FRESH_SIMULATION.getName()))
			{
				inputStuff.getList().add(new FreshSimulation(true));
				inputStuff.getSet().add(Attribute.Types.FRESH_SIMULATION.getName());
			}
			
			//create the kmip object 
			KMIPObject kmipObject = KmipApiUtil.processKmipObject(ObjectType.ObjectTypes.PUBLIC_KEY.ordinal(), (Attribute[])inputStuff.getList().toArray(new Attribute[0]));
			if (shouldDisplaySecretTags) {				
				debug.trace("klmapi", CLASS_NAME, "certify", "starting object"+kmipObject);
			} else {
				debug.trace("klmapi", CLASS_NAME, "certify", "starting object"+" ******");
			}
			
			Object creds = null;
			if (usrSession != null)
			{
				creds = usrSession.getCreds();
			}
			
			// The owner is set only when the session credentials are a String. A null session
			// leaves the owner unset.
			if (creds instanceof String)
			{
				kmipObject.setOwner((String)creds);
			}
			
			//Do the auth check
			authService.checkPermission(usrSession, KLMOperation.KMIP_Certify, new KMIPResourceObject(kmipObject));
			
			//Object looks good, convert the attributes into other useful objects
			
			//the encoded certificate
			byte[] material = null;
			try {
				material = x509Cert.getEncoded();
			} catch (CertificateEncodingException e2) {
				e2.printStackTrace();
				KLMException ex = new KLMException("CTGKM0207E");
				APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, ks.toString(), ex);
				throw ex;
			}
			
			//compare the public key of the generated certificate with the referred key
			if (x509Cert.getPublicKey().equals(originalKey))
			{
				KLMException ex = new KLMException("CTGKS0512E");
				APIUtil.auditKeyMgmtEventFailure(this, "createCertificateMetaData", null, ks.toString(), ex);
				throw ex;
			}
			
			Collection<List<?>> c = null;
			try {
				c = x509Cert.getIssuerAlternativeNames();
			} catch (CertificateParsingException e1) {
				KLMException ex = new KLMException("CTGKM0207E");
				APIUtil.auditKeyMgmtEventFailure(this, "createCertificateMetaData", null, ks.toString(), ex);
				throw ex;
			}

			ArrayList arr = new ArrayList();
			Iterator<List<?>> i = null;
			if (c != null)
			{
				i = c.iterator();
				
				while (i.hasNext())
				{
					arr = (ArrayList)i.next();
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
				if (c != null)
				{
					i = c.iterator();

					while (i.hasNext())
					{
						arr = (ArrayList)i.next();
					}
				}
			} catch (CertificateParsingException e) {
				KLMException ex = new KLMException("CTGKM0207E");
				APIUtil.auditKeyMgmtEventFailure(this, "createCertificateMetaData", null, ks.toString(), ex);
				throw ex;
			}
			
			com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject subject = new com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject(subjectDN,arr);
			
			int deviceType = originalKey.getDeviceType();
			
			Attribute name = kmipObject.getNames();
			KmipApiUtil.validateReservedChars(name);
			KLMCertificate klmCert = new KLMCertificate();
			klmCert.setCertificateMaterial(x509Cert);
			klmCert.setCertificateType(new Type(new Type.TypeValue(Type.CertificateType.X509.ordinal())));
			APIUtil.recordDigest(null, material, klmCert, null, ks);
			UsageMask usageMask = kmipObject.getUsageMask();
			// A usage mask is required. Without one the call fails with InvalidFieldException
			// before a UUID is allocated.
			if( usageMask ==null) throw new InvalidFieldException("CTGKM1538E");
			klmCert.setUsageMask(usageMask);
			
			// The UUID is allocated before storing, so the certificate link for the public key can
			// name it.
			String uuid = UUIDFactory.getInstance().createUUID("CERTIFICATE");
			klmCert.setUUID(uuid);
			klmCert.setCertificateLength(Integer.valueOf(material.length));
			klmCert.setDigitalSignatureAlgorithm(x509Cert.getSigAlgName());
			klmCert.setX509CertificateIdentifier(originalKey.getX509CertificateIdentifier());
			klmCert.setIssuer(issuer);
			klmCert.setSubject(subject);
			klmCert.setSerialNumber(x509Cert.getSerialNumber());
			klmCert.setIssuerName(x509Cert.getIssuerDN().getName());
			klmCert.setSubjectName(x509Cert.getSubjectDN().getName());
			klmCert.setPublicKey(pubKey);
			HashMap<String,Custom> customMap = kmipObject.getCustoms();
			
			if (customMap != null)
			{
				Iterator<Custom> iter = customMap.values().iterator();
				while (iter.hasNext())
				{
					klmCert.addCustom(iter.next());
				}
			}
			
			TKLMUtil.setCertAlgAndLength(klmCert, pubKey);
			
			klmCert.setInitialDate( new Date(now));			
			klmCert.setLeaseTime(originalKey.getLeaseTime());
			if (originalKey.getApplicationSpecificInformation() != null)
			{
				klmCert.addApplicationSpecificInformation(originalKey.getApplicationSpecificInformation());
			}
			if (originalKey.getContactInformation() != null)
			{
				klmCert.setContactInformation(originalKey.getContactInformation());
			}
			
			// Copies the owner of the new object, and only when the source key has an owner.
			if (originalKey.getOwner() != null)
			{
				klmCert.setOwner(kmipObject.getOwner());
			}

			if (kmipObject.getActivation()!= null)
			{
				AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue)(Object)kmipObject.getActivation().getValue();
				klmCert.setActivationDate(value.getDate());
			}

			if (kmipObject.getDeactivation()!= null)
			{
				AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue)(Object)kmipObject.getDeactivation().getValue();
				klmCert.setDeactivationDate(value.getDate());
			}
			
			klmCert.setDeviceType(deviceType);
			klmCert.setKeyStoreUuid(ks.getKeyStoreUuid());
			klmCert.setKeyStoreName("defaultKeyStore");
			klmCert.addName((Name)name);
			
			Name kmipName = klmCert.getNames();
			// The alias is chosen from the request name if one was given. When none was given, the
			// alias becomes a TEXT name, and that name is handed back through serverSuppliedAttrs.
			String alias = chooseAnCertAlias(kmipName, usrSession, ks);
			if (shouldDisplaySecretTags) {				
				debug.trace("klmapi", CLASS_NAME, "certify", "object after choose alias"+klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, "certify", "object after choose alias"+" ******");
			}
			klmCert.setAlias(alias);
			
			// This back link from the certificate to its public key pairs with the forward link
			// added to the key after the certificate is created.
			klmCert.addLink(new Link((Integer)null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(),originalKey.getUUID())));
			
			if(kmipName == null) {
				// create a name using the alias and return it to the application
				kmipName = new Name(new Name.NameValue(Name.NameType.TEXT, alias));
				klmCert.addName(kmipName);
				if (serverSuppliedAttrs != null) serverSuppliedAttrs.add(kmipName);
			}

			Link certLink = new Link((Integer)null, new Link.LinkValue(LinkType.CERTIFICATE.toString(),uuid));
			KMIPDataStoreLocal kmipStore = APIUtil.getKMIPDataStore();
			// The certificate is stored first. The key then gets its CERTIFICATE link, and the
			// stored form of that link is returned to the client.
			certifiedObject = kmipStore.createCertificate(klmCert);
			Link updatedCertLink = (Link)kmipStore.addAttribute(
				   		KMIPObject.ATTRIBUTE_OBJECT_TYPE_PUBLIC_KEY.getObjectType(), originalKey.getUUID(), certLink); 
			
			if (serverSuppliedAttrs != null) serverSuppliedAttrs.add(updatedCertLink);
		} catch (KLMException e) {
			// KLMException is rethrown unchanged.
			if (e instanceof KLMException){
				throw e;
			} else if(e instanceof KLMAuthorizationException) {
				KLMAuthorizationException kae = (KLMAuthorizationException)e;
				throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
			}
			throw new GeneralFailureException (e.getMessageID(), e.getTokens());
		} catch (WSSecurityException e) {
			e.printStackTrace();
		} catch (PrivilegedActionException e) {
			e.printStackTrace();
		}
		return certifiedObject;
	}

	@Override
	public String importTrustedCertificate(KLMUserSession user, String certFile, String fileFormat, KLMCertificate certTemplate)
			throws KLMException {
		final String METHOD_NAME = "importTrustedCertificate";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		try {
			TrustStore tklmTrust = new TrustStore();
			// The permission check comes before any input validation. A caller without TrustStore
			// rights gets an authorization failure whatever the arguments are.
			authService.checkPermission(user, KLMOperation.TrustStore, tklmTrust);
			if (certFile == null) {
				throw new KLMException("CTGKM0526E");
			}
			if (certTemplate == null) {
				throw new KLMException("CTGKM0522E");
			}
						
			String alias = certTemplate.getAlias();	
			if (alias == null) {
				throw new KLMException("CTGKM0515E");
			}
			// Trimmed before the lookup and the store, so surrounding spaces cannot make a second
			// entry for the same alias.
			alias = alias.trim();

			X509Certificate cert = null;
			X509Certificate existingCert = null;
    		// The resolved absolute path is also what the success and failure audit records carry.
    		certFile = APIUtil.getFileAbsolutePath(certFile);
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Import file absolute path is " + certFile);

			InputStream is = null;			
			boolean isBase64 = false;
			boolean isDer = false;
			InputStream base64is = null;
			try {
				is = new FileInputStream(certFile);
				// Check whether the file holds Base64 data; otherwise reopen it as is.
				base64is = APIUtil.getBase64Data(is);
				// The Base64 probe reads from the stream, so the probe stream is closed. Parsing
				// then reads either the decoded stream or a fresh stream from the start of the
				// file.
				is.close();
				if (base64is != null){
					isBase64 = true;
					is = base64is;
				} else {
					is = new FileInputStream(certFile);
				}
			} catch(IOException ex) {
				try{
					if (is != null) is.close();
				} catch(IOException e1){};
				throw new KLMException("CTGKM0543E", new Object[]{ex.getLocalizedMessage()}, ex);
			}

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "actual file format is " + ((isBase64)?"Base64":((isDer)?"DER":"PEM")) +
					", specified file format is " + fileFormat);
			// The format is optional, and null skips this check. Otherwise it must be "Base64" or
			// "Der" in any case, and it must match the detected content: Base64 content needs
			// "Base64", and anything else needs "Der".
			if (fileFormat != null){
				if (!fileFormat.equalsIgnoreCase("Base64") &&
					!fileFormat.equalsIgnoreCase("Der") ){
							throw new KLMException("CTGKM0521E", new Object[]{fileFormat});
				} else if (	(isBase64 && !fileFormat.equalsIgnoreCase("Base64")) ||
							(!isBase64 && !fileFormat.equalsIgnoreCase("Der")) ){
								throw new KLMException("CTGKM0542E", new Object[]{fileFormat});
				}
			}


			CertificateFactory cf = null;			
			try {
				// A parse failure gives CTGKM0543E for Base64 content and CTGKM0542E with "DER"
				// otherwise.
				cf = CertificateFactory.getInstance("X.509", new Crypto().getProviderName());
				cert = (X509Certificate) cf.generateCertificate(is);
			} catch(Exception ex) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Error loading certificate data from file", ex);
				if (isBase64) {
					throw new KLMException("CTGKM0543E", new Object[]{ex.getLocalizedMessage()}, ex);
				}
				throw new KLMException("CTGKM0542E", new Object[]{"DER"}, ex);
			}
			if (shouldDisplaySecretTags) {				
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate to import: \n" + cert.toString());
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate to import: \n" + " ******");
			}

			// search truststore for alias
    		debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "search " + alias + " in trust store " + tklmTrust);
			// An existing alias is never overwritten. The import fails with CTGKM0540E instead.
			existingCert = tklmTrust.getCertificate(alias);
			if (existingCert != null) {
				if (shouldDisplaySecretTags) {				
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Found a matched truststore certificate, do not import. Keystore entry: " + existingCert);
				} else {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Found a matched truststore certificate, do not import. Keystore entry: " + " ******");
				}
				throw new KLMException("CTGKM0540E", new Object[] {alias}, null);
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "No matched truststore certificate, this is a new certificate to import");
			}
			tklmTrust.setCertificate(alias, cert);
			// The success audit is written only after the certificate is in the trust store.
			auditSuccess("addTrustStoreEntry", certFile, "tklmTruststore.jceks", pr.getString("CTGKM0504I") + alias);
			if (shouldDisplaySecretTags) {				
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "create certificate entry in database: " + cert);
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "create certificate entry in database: " + "******");
			}
			if (cert == null) {
				return null;
			}
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "successfully imported trusted certificate, alias=" + alias);
			return alias;
		} catch (KLMException e) {
			// Every KLMException is audited as a failure before it is rethrown, including
			// validation errors raised before the file is read.
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Exception: " + e.getMessage(), e);
			String localisedMessage = e.getLocalizedMessage();
			// Falls back to the stack trace text, so the audit record always has a message.
			if (localisedMessage == null) {
				StringWriter traceWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(traceWriter));
				localisedMessage = traceWriter.toString();
			}
			auditFailure("addTrustStoreEntry", certFile, "tklmTruststore.jceks",
					localisedMessage);
			throw e;
		} finally {
			debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
		}
	}

}
